/*
 * Writes nbu_drive rows for the drive content handler. insertData builds an INSERT from a column
 * map through DataManager and runs it, and deleteExistingDrives removes every row of one device.
 * Both methods borrow a connection from DataManager and release it in a finally block.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class NBUDriveDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants{
	private NBUDriveDatabaseHandler m_NBUDriveDataInsertor;
	private static Logger m_Logger = Logger.getLogger(NBUDriveDatabaseHandler.class.getName());
	/**
	 * Returns a new handler on each call.
	 */
	public static NBUDriveDatabaseHandler getInstance()
	{
		return new NBUDriveDatabaseHandler();
	}
	
	public void insertData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException
	{
	  DataManager dataMgr = DataManager.getInstance();
	  DataConnection con = dataMgr.getConnection();
	  try {
		// Each map key becomes a column. No existence check is made, so a repeated row surfaces as
		// the database's SQLException, which the content handler may count as a duplicate.
		String insert  = dataMgr.buildSQLInsertStatement("nbu_drive",insertFields);
		String msg = "Insert stmt = "+insert;
		m_Logger.debug(msg);
		
		con.executeUpdate(insert);
		
	}
   finally {
				dataMgr.releaseConnection(con);
			}
  }
	public void deleteExistingDrives(int deviceId) throws SQLException
	{
	  DataManager dataMgr = DataManager.getInstance();
	  // Unlike insertData, getConnection is called inside the try, so the finally also runs when
	  // obtaining the connection fails, and then passes null.
	  DataConnection con = null;
	  try{
	     con = dataMgr.getConnection();
	     // Removes all of the device's drive rows regardless of their time.
	     String deleteStmt = "DELETE FROM nbu_drive WHERE DeviceId="+deviceId;
	     String msg = "DELETE stmt = "+deleteStmt;
	     m_Logger.debug(msg);
	     con.executeUpdate(deleteStmt);
	  }
	  finally {
	  	dataMgr.releaseConnection(con);
	  }

	}
   
}
