/*
 * Writes a device's backup version string into the vendorVersion column of its row in the devices
 * table. insertToDB borrows a connection from the DataManager singleton, collects the BEXVersionDO
 * objects held by this container and hands them to insertBexVersion, then gives the connection
 * back.
 */
package data.sys.backup.bex;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A version collectible can only have one object in it.
 *
 */
public class BEXVersionContainer extends Container implements BuModuleConstants {
    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = -2545439623573895346L;
    private Logger m_Logger = Logger.getLogger(BEXVersionContainer.class.getName());
    private String CN = "BEXVersionContainer";
       
    public BEXVersionContainer() {
        super(); 
    }
        
    public String getArchiveName() {
        return "bexversion";
    }
    
        
    /**
     * Returns true whenever no SQLException escapes, even when nothing was written because the
     * container held no version object or more than one. On SQLException it logs the error and
     * returns false.
     */
    public boolean insertToDB(Collectible item) {
        String logPrefix = CN + ".insertToDB():";
        boolean success = false;
        int deviceId = item.getDeviceId();
        DataManager dm = DataManager.getInstance();
        DataConnection conn = null;
        try {
            conn = dm.getConnection();
            List lsVersionDO = this.getAllDataObjects(BEXVersionDO.class);
            this.insertBexVersion(dm, conn, deviceId, lsVersionDO);
            success = true;
        } catch (SQLException sqle) {
            m_Logger.error(logPrefix + " Exception caught ->", sqle);
        } finally {
            // Runs in finally, so the connection goes back to the DataManager on both the success
            // path and the failure path.
            dm.releaseConnection(conn);
        }
        return success;
    }
    
    /**
     * Writes the version info into the vendorVersion column of the device's row
     * in the devices table.
     */
    private void insertBexVersion(DataManager dataManager, DataConnection connection, int deviceId, List lsVersionDO)
        throws SQLException {
        String logPrefix = CN + ".insertBexVersion():";
        // Only a list of exactly one object is written. With zero objects, or with several, the
        // method returns without updating and without logging.
        if (lsVersionDO != null && lsVersionDO.size() == 1) {
            for (Iterator iter = lsVersionDO.iterator(); iter.hasNext();) {
                BEXVersionDO versionDO = (BEXVersionDO) iter.next();
                // Escape single quotes so the version cannot break out of the SQL literal
                String version = String.valueOf(versionDO.getVersion()).replace("'", "''");
                // For version 12.5 and device 7 this builds UPDATE devices SET
                // vendorVersion='12.5'  WHERE DeviceId=7. The device id is an int and goes in
                // unquoted.
                String update = "UPDATE devices SET vendorVersion='" 
                    + version 
                    + "' " 
                    + " WHERE " + "DeviceId" + "=" + deviceId;
                m_Logger.info(logPrefix + " update query ->" + update);
                connection.executeUpdate(update);
                return;
            }
        }
    }

}
