/*
 * Writes one exception row to ent_bu_exceptions from a column map. It resolves the client's device
 * id from the raw client name, adds it as clientDevId, replaces clientName with the name extracted
 * by BackupUtil, then has DataManager build and run the insert on a pooled connection. The
 * caller's map is changed in place. getInstance returns a new handler on each call.
 */
package parse.sys.backup.buexec;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class BUEXECExceptionDatabaseHandler extends BackupDatabaseHandler
									 implements BuModuleConstants 
{
	
	private BUEXECExceptionDatabaseHandler m_BUEXECExceptionDataInsertor;
	private static Logger m_Logger = Logger.getLogger(BUEXECExceptionDatabaseHandler.class.getName());

	
	private BUEXECExceptionDatabaseHandler()
	{
		
	}
	
	public static BUEXECExceptionDatabaseHandler getInstance()
	{
		return new BUEXECExceptionDatabaseHandler();
	}
	
	public void insertData(Map insertFields)
		throws SQLException,IllegalAccessException,
			NoSuchFieldException
		{
			DataManager dataMgr = DataManager.getInstance();
			DataConnection con = dataMgr.getConnection();
			try
			{
				String clientNameWithIP = (String)insertFields.get("clientName");
				// This runs before clientName is overwritten below, so the lookup receives the
				// unextracted value.
				int clientDevId		    = getClientIdFromExceptions(clientNameWithIP,insertFields);
				
				insertFields.put("clientDevId",new Integer(clientDevId));
				
				m_Logger.debug("BUEXECExceptionDatabaseHandler.insertData() clientNameWithIP " + clientNameWithIP + 
								" clientName->" + BackupUtil.extractClientName(clientNameWithIP));
				// The map is modified in place, so afterwards the caller's map holds the extracted
				// name and clientDevId.
				insertFields.put("clientName",BackupUtil.extractClientName(clientNameWithIP));
				
				String insert = dataMgr.buildSQLInsertStatement("ent_bu_exceptions",insertFields);	
				String msg = "Insert stmt = " + insert;
				m_Logger.debug(msg);
				con.executeUpdate(insert);
			}
			finally
			{
				// Returns the pooled connection whether the insert succeeds or throws.
				dataMgr.releaseConnection(con);
			}
		}
}
