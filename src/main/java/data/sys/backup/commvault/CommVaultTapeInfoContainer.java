/*
 * Records the media details collected for a device and splits them between two tables by name.
 * insertToDB borrows a connection, gathers every CommVaultTapeInfoDO and passes them to
 * addTapeInfo, which builds one column map for each data object. Names starting with CV_ are
 * inserted into commvault_disk_media_info under fkDeviceId. Any other name replaces the device's
 * existing row for that tape in ent_media_tape_info. An SQLException is logged and returned as
 * false, and the connection is released either way.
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

public class CommVaultTapeInfoContainer extends Container implements BuModuleConstants
{

    private static final long serialVersionUID = 924759605343757859L;

    private Logger m_Logger = Logger.getLogger(CommVaultTapeUsageContainer.class.getName());

    private String CN = "CommVaultTapeInfoContainer";

    public String getArchiveName()
    {

        return "commvaulttapeinfo";
    }

    /**
     * Returns true once addTapeInfo finishes. An SQLException from any delete or insert stops the
     * remaining media and gives false.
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

            List tapeInfoDO = this.getAllDataObjects(CommVaultTapeInfoDO.class);

            addTapeInfo(dataManager, connection, tapeInfoDO, deviceid);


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

    private void addTapeInfo(DataManager dataManager, DataConnection connection, List tapeInfoDO, int deviceid)
            throws SQLException
    {

        if (tapeInfoDO != null && tapeInfoDO.size() > 0)
        {
            // The map is reused for each medium and cleared after its statement runs, so columns
            // never carry over from one medium to the next.
            Map insertFields_tapeinfo = new HashMap();

            for (Iterator iter = tapeInfoDO.iterator(); iter.hasNext();)
            {
                CommVaultTapeInfoDO clDO = (CommVaultTapeInfoDO) iter.next();
                if (clDO != null)
                {
                    insertFields_tapeinfo.put("DeviceId", new Integer(deviceid));
                    insertFields_tapeinfo.put("time", clDO.getAggTime());
                    insertFields_tapeinfo.put("tapeName", clDO.getTapeName());
                    // The tape name is written to the barcode column as well.
                    insertFields_tapeinfo.put("barcode", clDO.getTapeName());
                    insertFields_tapeinfo.put("tapeDriveName", clDO.getTapeDriveName());
                    insertFields_tapeinfo.put("tapeLibraryName", clDO.getTapeLibraryName());
                    insertFields_tapeinfo.put("mediaType", clDO.getMediaType());
                    insertFields_tapeinfo.put("mounts", clDO.getMounts());
                    insertFields_tapeinfo.put("creationTime", clDO.getCreationTime());
                    insertFields_tapeinfo.put("lastWrittenTime", clDO.getLastWrittenTime());
                    insertFields_tapeinfo.put("expirationTime", clDO.getExpirationTime());
                    insertFields_tapeinfo.put("slot", clDO.getSlot());
                    insertFields_tapeinfo.put("location", clDO.getLocation());
                    insertFields_tapeinfo.put("writtenBytes", clDO.getWrittenBytes());

                    // disk media names start with "CV_" and go to the disk media table
                    if (clDO.getTapeName().startsWith("CV_"))
                    {
                        // The disk media table takes the device id under fkDeviceId rather than
                        // DeviceId, so the key is swapped before the statement is built. All other
                        // columns stay as they are for the tape table.
                        insertFields_tapeinfo.remove("DeviceId");
                        insertFields_tapeinfo.put("fkDeviceId", new Integer(deviceid));

                        // No earlier row is deleted on this path, unlike the tape branch below.
                        String insert = dataManager.buildSQLInsertStatement("commvault_disk_media_info",
                                insertFields_tapeinfo);

                        m_Logger.info(CN + ".addTapeInfo() insert query ->" + insert);
                        connection.executeUpdate(insert);
                    } else
                    {
                        // Removing the device's previous row for this tape first leaves one
                        // current row per device and tape name. For example, a tape collected
                        // twice keeps only the row from the second collection.
                        deleteOldData(connection, deviceid, "ent_media_tape_info", clDO.getTapeName());

                        String insert = dataManager.buildSQLInsertStatement("ent_media_tape_info", insertFields_tapeinfo);

                        m_Logger.info(CN + ".addTapeInfo() insert query ->" + insert);
                        connection.executeUpdate(insert);
                    }


                    insertFields_tapeinfo.clear();
                } // end of if condition


            } // end of for loop
        } // end of if condition

    }

    /**
     * tableName is put into the statement as given, while tapeName is quoted and matched exactly.
     * tapeName must be non-null.
     */
    private void deleteOldData(DataConnection connection, int deviceId, String tableName, String tapeName)
            throws SQLException
    {

        StringBuffer query = new StringBuffer();
        // escape the collected value before putting it into the SQL literal
        query.append("DELETE FROM " + tableName + " WHERE " + "DeviceId" + "=" + deviceId + " AND " + "tapeName"
                + " = '" + tapeName.replace("\\", "\\\\").replace("'", "''") + "'");
        m_Logger.info(CN + ".deleteOldData() delete query ->" + query.toString());
        connection.executeUpdate(query.toString());
    }
}
