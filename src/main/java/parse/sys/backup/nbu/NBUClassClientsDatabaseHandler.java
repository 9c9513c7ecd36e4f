/*
 * Writes one parsed class-client record to nbu_class_clients, keyed by time, DeviceId and Client.
 * insertData first selects on that key, then updates the matching row or inserts the whole field
 * map. NBUClassClientsContentHandler calls it once per ClassClient element and counts a Duplicate
 * entry SQLException as a skipped row.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

/**
 * NBUClassClientsDatabaseHandler performs the database operations for parsed
 * NetBackup class client records. Records get inserted into, or updated in,
 * the nbu_class_clients table using this class.
 *
 */
public class NBUClassClientsDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants
{
	private NBUClassClientsDatabaseHandler m_NBUClassClientsDataInsertor;
  	private static Logger m_Logger = Logger.getLogger(NBUClassClientsDatabaseHandler.class.getName());

    // Returns a new handler on every call
    public static NBUClassClientsDatabaseHandler getInstance()
    {
        return (new NBUClassClientsDatabaseHandler());
    }//end getInstance()

    /**
     * The map must hold time as a Long, deviceId as an Integer and client as a String. A missing
     * time or deviceId throws NullPointerException when unboxed.
     */
    public void insertData(Map insertFields)
			throws SQLException, IllegalAccessException, NoSuchFieldException {
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		String insert = null;
		try {
			// With time 1200, device 7 and client host1 the query reads: select time from
			// nbu_class_clients where time=1200 AND DeviceId =7 AND Client='host1'.
			String query = "select time " 
					+ "from nbu_class_clients where "
					+ "time=" 
					+ ((Long)insertFields.get("time")).longValue()
					+ " AND " + "DeviceId" + " ="
					+ ((Integer) insertFields.get("deviceId")).intValue()
					+ " AND " + "Client" + "='"
					+ (String) insertFields.get("client") + "'";
			String msg = "select query = " + query;
			m_Logger.debug(msg);
			ResultSet rs1 = con.executeQuery(query);
			if (rs1.next()) {
				// Only hw, os, ver and policy are rewritten; columns such as masterServer keep the
				// values stored by the first insert.
				String update = "update nbu_class_clients set "
						+ "hw='"
						+ (String) insertFields.get("hw") + "'" + ", "
						+ "os" + "='"
						+ (String) insertFields.get("os") + "'" + ", "
						+ "ver" + "='"
						+ (String) insertFields.get("ver") + "'" + ", "
					+ "policy" + "='"
					+ (String) insertFields.get("policy") + "'" + " "
					+ " WHERE "
					+ "DeviceId" + " ="
					+ ((Integer)insertFields.get("deviceId")).intValue() + " AND "
					+ "time" + "=" 
					+ ((Long)insertFields.get("time")).longValue() + " AND "
					+ "Client" + "='" + (String)insertFields.get("client") + "'";
				msg = "Update stmt = " + update;
				m_Logger.debug(msg);
				con.executeUpdate(update);
			}//fi
			else
			{
				// Every map entry becomes a column, so the column names follow the field names in
				// the parsed document.
				insert = dataMgr.buildSQLInsertStatement("nbu_class_clients", insertFields);
				msg = "Insert stmt = " + insert;
				m_Logger.debug(msg);
				con.executeUpdate(insert);
			}//else
		}//end try
	     finally
		{
			// Returns the connection whether the statements succeed or throw.
			dataMgr.releaseConnection(con);
		}//end finally
    }//end insertData()
}//end class NBUClassClientsDatabaseHandler
