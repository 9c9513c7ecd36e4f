/*
 * Stores one parsed TSM client exception as a row of ent_bu_exceptions. insertData adds a client
 * id under "clientDevId", replaces the raw client name with its extracted form, builds the SQL
 * from the map and runs it on a pooled connection.
 */
package parse.sys.backup.tsm;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

/**
 * Inserter for tsm client events.
 *
 */
public class TSMExceptionsDatabaseHandler extends BackupDatabaseHandler
		implements BuModuleConstants {

	private TSMExceptionsDatabaseHandler m_TSMExcepionsDataInsertor;
	private static Logger m_Logger = Logger.getLogger(TSMExceptionsDatabaseHandler.class.getName());

	private TSMExceptionsDatabaseHandler() {

	}

	/**
	 * Each call builds a new handler, so callers never share one.
	 */
	public static TSMExceptionsDatabaseHandler getInstance() {
		return new TSMExceptionsDatabaseHandler();
	}

	public void insertData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException{
		
		String clientNameWithIP = (String) insertFields.get("clientName");

		// Resolve the client id before inserting
		int clientDevId = this.getClientIdFromExceptions(clientNameWithIP, insertFields);
		// These writes change the caller's map, so a caller that reuses it sees the new
		// "clientDevId" and the replaced "clientName".
		insertFields.put("clientDevId", new Integer(clientDevId));
		m_Logger.debug("TSMExceptionsDatabaseHandler.insertData() clientNameWithIP "+
		clientNameWithIP+" clientName->"+
		BackupUtil.extractClientName(clientNameWithIP));
		// Client Name
		insertFields.put("clientName", BackupUtil.extractClientName(clientNameWithIP));
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		try {
			String insert = dataMgr.buildSQLInsertStatement("ent_bu_exceptions", insertFields);
			String msg = "Insert stmt = "+ insert;
			m_Logger.debug(msg);
			con.executeUpdate(insert);
		} finally {
			// The finally block returns the connection even when executeUpdate throws.
			dataMgr.releaseConnection(con);
		}
	}
}
