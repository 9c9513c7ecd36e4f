/*
 * Copies the server version collected by the agent onto the device's row in the devices table.
 * insertToDB borrows a connection, gathers every CommVaultServerVersionDO held by this container
 * and hands them to addServerVersion, which issues one UPDATE for each non-empty version. The
 * connection is handed back in the finally block whether or not the update fails.
 */
package data.sys.backup.commvault;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class CommVaultServerVersionContainer extends Container implements BuModuleConstants
{

    private static final long serialVersionUID = -5800279123814056603L;
    private Logger m_Logger = Logger.getLogger(CommVaultServerVersionContainer.class.getName());
    private String CN = "CommVaultServerVersionContainer";

    /**
     * Names the archive folder whose collectibles this container reads.
     */
    public String getArchiveName()
    {
        return "commvaultserverversion";
    }

    /**
     * Returns true once addServerVersion finishes without an SQLException. Its own result is
     * ignored, so a collectible with no version still counts as a success. An SQLException is
     * logged and gives false, and the finally block still releases the connection.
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
            List srVerDO = this.getAllDataObjects(CommVaultServerVersionDO.class);

            addServerVersion(dataManager, connection, srVerDO, deviceid);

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

    /**
     * Every non-empty version overwrites vendorVersion on the same device row, so with several
     * data objects the last one iterated is the value that stays. Returns true once any update has
     * run, and false for a null or empty list.
     */
    private boolean addServerVersion(DataManager dataManager, DataConnection connection, List srVerDO, int deviceid)
            throws SQLException
    {

        boolean success = false;

        if (srVerDO != null && srVerDO.size() > 0)
        {
            for (Iterator iter = srVerDO.iterator(); iter.hasNext();)
            {
                CommVaultServerVersionDO serVersionDO = (CommVaultServerVersionDO) iter.next();

                String serverVersion = serVersionDO.getVersion();

                if (serverVersion != null && serverVersion.length() > 0)
                {

                    // escape the collected value before putting it into the SQL literal
                    String updateQuery = "UPDATE devices SET vendorVersion = '"
                            + serverVersion.replace("\\", "\\\\").replace("'", "''") + "' where deviceid="
                            + deviceid;
                    String msg = "Update stmt = " + updateQuery;
                    m_Logger.debug(msg);
                    // Example: a collected version of 11 'SP2' goes into the statement as 11
                    // ''SP2'', and each backslash is written as two.
                    connection.executeUpdate(updateQuery);

                    success = true;
                }

            }

        }

        return success;

    }
}
