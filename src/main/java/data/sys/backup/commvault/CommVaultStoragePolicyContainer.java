/*
 * Stores the storage policy names collected for a device in commvault_storagepolicy. insertToDB
 * borrows a connection, gathers every CommVaultStoragePolicyDO and passes them to insertSP. For
 * each named policy, insertSP first deletes that device's row with the same name and then inserts
 * a new one stamped with the current time. An SQLException is logged and reported as false.
 */
package data.sys.backup.commvault;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CommVaultStoragePolicyContainer extends Container implements BuModuleConstants
{
    private static final long serialVersionUID = -2598764115559430658L;
    private Logger m_Logger = Logger.getLogger(CommVaultStoragePolicyContainer.class.getName());
    private String CN = "CommVaultStoragePolicyContainer";


    public String getArchiveName()
    {
        return "commvaultstoragepolicy";
    }

    /**
     * Returns false only on SQLException. Such an exception stops the loop, so the remaining
     * policies in the list are not processed in this call.
     */
    public boolean insertToDB(Collectible collectible)
    {
        boolean success = false;
        DataManager dataManager = DataManager.getInstance();
        DataConnection connection = null;

        try
        {
            connection = dataManager.getConnection();
            // get device Id from collectible
            int deviceid = collectible.getDeviceId();
            List storagepolicyDO = this.getAllDataObjects(CommVaultStoragePolicyDO.class);

            insertSP(dataManager, connection, storagepolicyDO, deviceid);

            success = true;
        } catch (SQLException e)
        {
            m_Logger.error(CN + ".insertToDB() Exception caught ->", e);
            return success;
        } finally
        {
            dataManager.releaseConnection(connection);
        } // end of try-catch

        return success;
    }

    private void insertSP(DataManager dataManager, DataConnection connection, List storagepolicyDO, int deviceid)
            throws SQLException
    {
        if (storagepolicyDO != null && storagepolicyDO.size() > 0)
        {
            // One map is reused for every policy and cleared at the end of each pass, so no value
            // from one policy carries into the next.
            Map insertFields_sp = new HashMap();
            for (Iterator iter = storagepolicyDO.iterator(); iter.hasNext();)
            {
                CommVaultStoragePolicyDO spDO = (CommVaultStoragePolicyDO) iter.next();
                // DeviceId is put in before the null check, but a null data object leaves spName
                // unset, so no row is written for it.
                insertFields_sp.put("DeviceId", new Integer(deviceid));
                if (spDO != null)
                {
                    insertFields_sp.put("spName", spDO.getSpName());
                    insertFields_sp.put("Time", new Long(System.currentTimeMillis()));

                }
                // A policy whose name is null is skipped, and no delete or insert runs for it.
                if (insertFields_sp.get("spName") != null)
                {

                    // Deleting before inserting keeps one current row per device and policy name.
                    // For example, collecting SP1 twice leaves a single row carrying the later
                    // Time.
                    deleteOldSPName(connection, deviceid, (String) insertFields_sp.get("spName"));
                    String insert = dataManager.buildSQLInsertStatement("commvault_storagepolicy", insertFields_sp);
                    m_Logger.info(CN + "(" + deviceid + ")" + "CommVaultStoragePolicyContainer.insertSP() insert query ->"
                            + insert);
                    connection.executeUpdate(insert);
                }
                insertFields_sp.clear();

            }
        }
    }

    /**
     * Removes only rows that match both this device and the exact policy name, so rows of other
     * devices with the same name stay. spName must be non-null, which insertSP checks before
     * calling.
     */
    private void deleteOldSPName(DataConnection connection, int deviceId, String spName) throws SQLException
    {
        StringBuffer query = new StringBuffer();
        // escape the collected value before putting it into the SQL literal
        query.append("DELETE FROM commvault_storagepolicy WHERE DeviceId=" + deviceId + " AND " + "spName" + "= '"
                + spName.replace("\\", "\\\\").replace("'", "''") + "'");
        m_Logger.info(CN + "(" + deviceId + ")" + "CommVaultClientContainer.deleteOldClient() delete query ->"
                + query.toString());
        connection.executeUpdate(query.toString());
    }
}
