/*
 * Writes one field map as a row of the tsm_log table. The map keys become column names when
 * DataManager builds the insert statement. The statement runs on a pooled connection that is
 * released afterward.
 */
package parse.sys.backup.tsm;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

/**
 * Inserter for tsm server log.
 *
 */
public class TSMLogDatabaseHandler extends BackupDatabaseHandler
		implements BuModuleConstants {

	private TSMLogDatabaseHandler m_TSMLogDataInsertor;
	private static Logger m_Logger = Logger.getLogger(TSMLogDatabaseHandler.class.getName());

	private TSMLogDatabaseHandler() {
	}

	/*
	 * Return a new tsm log inserter
	 * 
	 * @return
	 */
	public static TSMLogDatabaseHandler getInstance() {
		// Returns a new instance on each call; no instance is cached.
		return new TSMLogDatabaseHandler();
	}

	public void insertData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException{
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		try {
			String insert = dataMgr.buildSQLInsertStatement("tsm_log", insertFields);
			String msg = "Insert stmt = "+ insert;
			m_Logger.debug(msg);
			con.executeUpdate(insert);
		} finally {
			// The finally block releases the connection even if building or running the statement
			// throws.
			dataMgr.releaseConnection(con);
		}
	}
}
