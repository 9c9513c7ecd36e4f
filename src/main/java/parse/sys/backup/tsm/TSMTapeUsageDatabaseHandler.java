/*
 * Inserts one tsm_tape_usage row built by DataManager from a map of column names to values. It
 * borrows a connection for the single statement and returns it afterwards. Each getInstance call
 * returns a new handler.
 */
package parse.sys.backup.tsm;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class TSMTapeUsageDatabaseHandler extends BackupDatabaseHandler
	implements BuModuleConstants
{
	private TSMTapeUsageDatabaseHandler	m_TSMTapeUsageDataInsertor;
	
	private static Logger m_Logger = Logger.getLogger(TSMTapeUsageDatabaseHandler.class.getName());
	
	private TSMTapeUsageDatabaseHandler(){
		
				
	}
	
	public static TSMTapeUsageDatabaseHandler getInstance(){
	
		return new TSMTapeUsageDatabaseHandler();
	
	}
	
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
				"tsm_tape_usage", insertFields);
			
			String msg = "Insert stmt = " + insert;
			
			m_Logger.debug(msg);
			
			con.executeUpdate(insert);
		
		}
		finally {
		
			// Released in finally, so a failed build or execute still returns the connection to
			// DataManager.
			dataMgr.releaseConnection(con);
		
		}
		
	}

}
