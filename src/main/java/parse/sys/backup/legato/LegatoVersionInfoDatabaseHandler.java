package parse.sys.backup.legato;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

/**
 * Despite the name of insertData, this class updates an existing devices row and never inserts
 * one.
 */
public class LegatoVersionInfoDatabaseHandler extends BackupDatabaseHandler 
												implements BuModuleConstants {
	
	/** Handle to this class */
	private	LegatoVersionInfoDatabaseHandler	m_LegatoVersionInfoDatabaseHandler=null;
	
	/** Logger for this class **/	
	private static Logger m_logger=Logger.getLogger(LegatoVersionInfoDatabaseHandler.class.getName());

	/*************************************************************************
		 * Name: LegatoVersionInfoDatabaseHandler
		 * Description: Constructor for the Legato version information database handler
		 **************************************************************************/
	private LegatoVersionInfoDatabaseHandler() {
	}

	
	/*************************************************************************
	 * getInstance
	 * Description: Returns a new instance of this class 
     *
	 * @return LegatoVersionInfoDatabaseHandler
	 */	
	public static LegatoVersionInfoDatabaseHandler getInstance() {
		// Nothing is cached; every call returns a separate handler.
		return new LegatoVersionInfoDatabaseHandler();
	}


	/*************************************************************************
     * insertData
     *
     * Description: Updates the vendor version of the device in the devices table
     *
	 * @param insertFields Map containing the version and the device id
	 */	
	public void insertData(Map insertFields) throws SQLException,
										   		  		IllegalAccessException,
												  		NoSuchFieldException {
		
		DataManager dataMgr = DataManager.getInstance();
		// The connection is released in the finally, even when the update throws.
		DataConnection con = dataMgr.getConnection();
		try {

			// Build an update to fill out the server version
			String update =	"UPDATE devices " +
							"SET vendorVersion = " +
							"'" + (String)insertFields.get("version") + "'" +
							" WHERE " +
							"DeviceId" +
							"=" +
							((Integer)insertFields.get("deviceId")).intValue(); 


			// deviceId must be an Integer in the map. If it is missing, the update is never run
			// and the connection is still released.
			m_logger.debug("Update statement = " + update);
			// If no device has that id, the update changes no rows and raises no error.
			con.executeUpdate(update);
		} finally {
			dataMgr.releaseConnection(con);
		}

	}
}
