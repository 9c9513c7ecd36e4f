/*
 * Writes one parsed class include/exclude record to nbu_class_includes, keyed by time, DeviceId
 * and className. insertData selects on that key, then updates include and exclude on a match, or
 * inserts the whole field map otherwise. The content handler passes include and exclude as
 * comma-joined lists gathered from the Field elements of one ClassInclude.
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
 * NBUClassIncludesDatabaseHandler performs the database operations for parsed
 * NetBackup class include/exclude records. Records get inserted into, or
 * updated in, the nbu_class_includes table using this class.
 *
 */
public class NBUClassIncludesDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants
{
	private NBUClassIncludesDatabaseHandler m_NBUClassIncludesDataInsertor;
  	private static Logger m_Logger = Logger.getLogger(NBUClassIncludesDatabaseHandler.class.getName());

    // Returns a new handler on every call
    public static NBUClassIncludesDatabaseHandler getInstance()
    {
        return (new NBUClassIncludesDatabaseHandler());
    }//end getInstance()

    /**
     * time must be a Long, deviceId an Integer and className a String. A missing time or deviceId
     * throws NullPointerException when unboxed.
     */
    public void insertData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException
    {
    	DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		String insert = null;
		try
		{
			// For time 1200, device 7 and class Daily the query is: select time from
			// nbu_class_includes where time=1200 AND DeviceId =7 AND className='Daily'.
			String query = "select time " 
				+ "from nbu_class_includes where "
				+ "time=" 
				+ ((Long)insertFields.get("time")).longValue()
				+ " AND " + "DeviceId"
				+ " =" + ((Integer) insertFields.get("deviceId")).intValue()
				+ " AND " + "className" 
				+ "='" + (String)insertFields.get("className") + "'";
			String msg = "select query = " + query;
			m_Logger.debug(msg);
			ResultSet rs1 = con.executeQuery(query);
			if (rs1.next())
			{
				// Both lists replace the stored text whole, so parsing the same batch again leaves
				// the row matching the latest parse rather than appending to it.
				String update = "update nbu_class_includes set "
					+ "include=" + "'" + (String)insertFields.get("include") + "'" + ", "
					+ "exclude" + "=" + "'" + (String)insertFields.get("exclude") + "'" + " "
					+ " WHERE "
					+ "DeviceId" + " =" + ((Integer)insertFields.get("deviceId")).intValue() +  " AND "
					+ "time" + "=" + ((Long)insertFields.get("time")).longValue() +  " AND "
					+ "className" + "='" + (String)insertFields.get("className") + "'";
				msg = "Update stmt = " + update;
				m_Logger.debug(msg);
				con.executeUpdate(update);
			}//fi
			else
			{
				// No row exists for the key yet, so every map entry, including deviceId and time,
				// becomes a column.
				insert = dataMgr.buildSQLInsertStatement("nbu_class_includes", insertFields);
				msg = "Insert stmt = " + insert;
				m_Logger.debug(msg);
				con.executeUpdate(insert);
			}//else
		}//end try
	     finally
		{
			// Releases the connection on success and on any exception.
			dataMgr.releaseConnection(con);
		}//end finally
    }//end insertData()
}//end class NBUClassIncludesDatabaseHandler
