/*
 * Writes one row into the tsm_db table from a map of column names to values, turned into an INSERT
 * by DataManager and run on a pooled connection that is released in a finally block.
 */
package parse.sys.backup.tsm;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class TSMDbDatabaseHandler extends BackupDatabaseHandler implements
		BuModuleConstants {

	private TSMDbDatabaseHandler m_TSMDbDataInsertor;
	private static Logger m_Logger = Logger
			.getLogger(TSMDbDatabaseHandler.class.getName());

	private TSMDbDatabaseHandler() {

	}

	/**
	 * The constructor is private, and each call here builds a new handler rather than reusing one.
	 */
	public static TSMDbDatabaseHandler getInstance() {
		return new TSMDbDatabaseHandler();

	}

	public void insertData(Map insertFields) throws SQLException,
			IllegalAccessException, NoSuchFieldException {
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		try {
			// Map keys become the column names.
			String insert = dataMgr.buildSQLInsertStatement("tsm_db",
					insertFields);
			String msg = "Insert stmt = " + insert;
			m_Logger.debug(msg);
			con.executeUpdate(insert);
		} finally {
			dataMgr.releaseConnection(con);
		}
	}

}
