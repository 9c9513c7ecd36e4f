package parse.sys.backup.tsm;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

/**
 * Reads and writes the tsm_tape_drive_path table.
 */
public class TSMTapeDrivePathDatabaseHandler extends BackupDatabaseHandler
	implements BuModuleConstants
{
	private TSMTapeDrivePathDatabaseHandler	m_TSMTapeDrivePathDataInsertor;
	
	private static Logger m_Logger = Logger.getLogger(TSMTapeDrivePathDatabaseHandler.class.getName());
	
	private TSMTapeDrivePathDatabaseHandler(){
		
	}
	
	/**
	 * Returns a new handler on every call.
	 */
	public static TSMTapeDrivePathDatabaseHandler getInstance(){
	
		return new TSMTapeDrivePathDatabaseHandler();
	
	}
	
	/**
	 * Builds an INSERT for tsm_tape_drive_path from the map and runs it, releasing the connection
	 * in all cases.
	 */
	public void insertData(Map insertFields)
	throws SQLException,
		IllegalAccessException,
		NoSuchFieldException
	{
		String insert = null;
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		
		try {
		
			insert = dataMgr.buildSQLInsertStatement(
				"tsm_tape_drive_path", insertFields);
			
			String msg = "Insert stmt = " + insert;
			
			m_Logger.debug(msg);
			
			con.executeUpdate(insert);
		
		}
		finally {
		
			dataMgr.releaseConnection(con);
		
		}
		
	}
	
	/** Performs a connection to the database to delete rows that match the
	specified device id.
	*/
	public void deleteExistingTapeDrivePath(String deviceId)
	throws SQLException, IllegalAccessException, NoSuchFieldException{
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		
		try {
		
			String delete = "DELETE FROM tsm_tape_drive_path WHERE deviceId=" 
				+ deviceId;
			
			m_Logger.debug("Delete statement = " + delete);
									
			con.executeUpdate(delete);
		
		}
		finally {
		
			// Releases the connection whether or not the delete succeeds.
			dataMgr.releaseConnection(con);
		
		}
		
	}

}
