/*
 * Inserts one parsed exception record into ent_bu_exceptions. insertData resolves the client
 * device id from the raw client name and then replaces that name in the map with BackupUtil's
 * extracted client name. It then builds and runs the insert on a connection that is released in
 * finally.
 */
package parse.sys.backup.bex;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class BEXExceptionDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants {	
	private BEXExceptionDatabaseHandler m_BEXExceptionDataInsertor;
	private static Logger m_Logger = Logger.getLogger(BEXExceptionDatabaseHandler.class.getName());
	
	
	private BEXExceptionDatabaseHandler() {}
	
	/**
	 * Returns a new handler on every call rather than a shared one.
	 */
	public static BEXExceptionDatabaseHandler getInstance() {
		return new BEXExceptionDatabaseHandler();		
	}
	
	/*
	 * inserting data into ent_bu_exceptions
	 */
	public void insertData(Map insertFields) throws SQLException,IllegalAccessException, NoSuchFieldException {
		
		String clientNameWithIP = (String)insertFields.get("clientName");
		// This must run before the clientName entry is overwritten, because the lookup uses the
		// original value; the caller's map is changed in place.
		int clientDevId = getClientIdFromExceptions(clientNameWithIP, insertFields);
		insertFields.put("clientDevId", new Integer(clientDevId));
		m_Logger.debug("BEXExceptionDatabaseHandler.insertData():clientNameWithIP "+clientNameWithIP+
				        "ClientName->"+BackupUtil.extractClientName(clientNameWithIP));
		insertFields.put("clientName", BackupUtil.extractClientName(clientNameWithIP));
		
		DataManager dataMgr = DataManager.getInstance(); 
		DataConnection con = dataMgr.getConnection();
		
		try {
			String insert = dataMgr.buildSQLInsertStatement("ent_bu_exceptions", insertFields);
			String msg =  "Insert stmt = "+insert; 
			m_Logger.debug(msg); 
			con.executeUpdate(insert);
		} finally { dataMgr.releaseConnection(con); }
	}
}
