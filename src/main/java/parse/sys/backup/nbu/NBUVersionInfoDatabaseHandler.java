/*
 * Writes a device's vendor version into the devices table through one UPDATE built by string
 * concatenation, using a connection taken from DataManager. getInstance returns a fresh object on
 * each call.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class NBUVersionInfoDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants
{

    private NBUVersionInfoDatabaseHandler m_NBUVersionInfoDatabaseHandler = null;
    private static Logger m_logger = Logger
            .getLogger(NBUVersionInfoDatabaseHandler.class.getName());

    private NBUVersionInfoDatabaseHandler() {

    }

    public static NBUVersionInfoDatabaseHandler getInstance() {

        return new NBUVersionInfoDatabaseHandler();

    }

    /**
     * With version 7.5 and deviceid 12 the statement is UPDATE devices SET vendorVersion = '7.5'
     * WHERE DeviceId=12; the version is placed between quotes exactly as passed, so the caller
     * normalises it first, as the content handler does.
     */
    public void insertData(String version, int deviceid) throws SQLException,
            IllegalAccessException, NoSuchFieldException {

        String update = null;


        // Access the Database
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try {
         update = "UPDATE devices"+
                             " SET " + "vendorVersion" + " = '" + version + "' WHERE "+
                             "DeviceId" + "=" + deviceid;
            m_logger.info("Update statement = "+update);

                con.executeUpdate(update);

        } finally { // release the connection
            dataMgr.releaseConnection(con);
        }

    }

}
