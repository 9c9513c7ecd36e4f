/*
 * Replaces a leg_bootstrap_info row. Any existing row with the same device id, time and bootstrap
 * ssid is deleted, then the map is inserted. Both steps run on one pooled connection that is
 * released in a finally block.
 */
package parse.sys.backup.legato;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuDbConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class LegatoBootstrapInfoDatabaseHandler extends BackupDatabaseHandler implements BuDbConstants
{
private static Logger m_Logger = Logger.getLogger(LegatoBootstrapInfoDatabaseHandler.class.getName());

	private LegatoBootstrapInfoDatabaseHandler( ) { }

	public static LegatoBootstrapInfoDatabaseHandler getInstance()
	{ return new LegatoBootstrapInfoDatabaseHandler(); }

	/**
	 * Needs deviceId as an Integer and time as a Long in the map. A missing entry throws
	 * NullPointerException on unboxing, and a wrong type throws ClassCastException, both before
	 * any SQL runs.
	 */
	public void insertData( final Map insertFields ) throws SQLException,	IllegalAccessException,	NoSuchFieldException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();

		try
		{
			String bootstrapSsid = (String)insertFields.get("bootstrapSsid");
			// An absent ssid goes into the delete as the literal NULL rather than as a quoted
			// string.
			String ssidLiteral = (bootstrapSsid == null) ? "NULL" : "'" + bootstrapSsid + "'";
			String deleteStmt = "DELETE FROM leg_bootstrap_info WHERE deviceId = "+((Integer)insertFields.get("deviceId")).intValue()+
			" AND time = "+((Long)insertFields.get("time")).longValue()+" AND bootstrapSsid = "+ssidLiteral;
			m_Logger.info("Delete statement = "+deleteStmt);
			// Deleting first lets re-parsed data replace its earlier row instead of adding a
			// second one.
			con.executeUpdate(deleteStmt);

			String insert =  dataMgr.buildSQLInsertStatement("leg_bootstrap_info", insertFields);
			m_Logger.info("Insert statement = "+insert);
			con.executeUpdate(insert);
		}
		finally
		{ dataMgr.releaseConnection(con); }  // release the connection to the connection pool
	}
}
