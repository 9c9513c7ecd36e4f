/*
 * Writes one row into the tsm_stg_pools table from a map of column names to values. The shared
 * DataManager builds the INSERT text and lends the connection, and the connection is handed back
 * afterwards.
 */
package parse.sys.backup.tsm;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class TSMStgPoolsDatabaseHandler extends BackupDatabaseHandler
	implements BuModuleConstants
{
	private TSMStgPoolsDatabaseHandler	m_TSMStgPoolsDataInsertor;
	
	private static Logger m_Logger = Logger.getLogger(TSMStgPoolsDatabaseHandler.class.getName());
	
	private TSMStgPoolsDatabaseHandler(){
		
	}
	
	public static TSMStgPoolsDatabaseHandler getInstance(){
	
		// Each call returns a new handler rather than a shared one; the objects share only the
		// static logger.
		return new TSMStgPoolsDatabaseHandler();
	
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
				"tsm_stg_pools", insertFields);
			
			String msg = "Insert stmt = " + insert;
			
			m_Logger.debug(msg);
			
			con.executeUpdate(insert);
		
		}
		finally {
		
			// This runs in finally, so the connection goes back to the DataManager whether
			// building or executing the statement succeeds or throws.
			dataMgr.releaseConnection(con);
		
		}
		
	}

}
