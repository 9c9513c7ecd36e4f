/*
 * Upserts one parsed catalog-size record into nbu_catalog_size. insertData looks for a row with
 * the same time, path and DeviceId, then either rewrites that row's size columns or inserts the
 * whole field map as a new row. NBUCatalogContentHandler calls it once per dir element.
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
 * NBUCatalogDatabaseHandler performs the database operations for parsed
 * NetBackup catalog size records. Records get inserted into, or updated in,
 * the nbu_catalog_size table using this class.
 *
 */
public class NBUCatalogDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants
{
	private NBUCatalogDatabaseHandler m_NBUCatalogDataInsertor;
  	private static Logger m_Logger = Logger.getLogger(NBUCatalogDatabaseHandler.class.getName());

    // Returns a new handler on every call
    public static NBUCatalogDatabaseHandler getInstance()
    {
        return (new NBUCatalogDatabaseHandler());
    }//end getInstance()

    /**
     * The lookup needs time as a Long, deviceId as an Integer and path as a String. The update
     * branch also needs availMB, catFileCount, totalMB, catDirMB and freeMB as Longs. A missing
     * Long or Integer key throws NullPointerException when it is unboxed.
     */
    public void insertData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException
    {
    	DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		String insert = null;
		try
		{
			// For time 1200, path /cat and device 7 this builds: select time from nbu_catalog_size
			// where time=1200 AND path ='/cat' AND DeviceId =7.
			String query = "select time " 
				+ "from nbu_catalog_size where "
				+ "time=" 
				+ ((Long)insertFields.get("time")).longValue()
				+ " AND " + "path"
				+ " ='" + (String)insertFields.get("path") + "'"
				+ " AND " + "DeviceId"
				+ " =" + ((Integer) insertFields.get("deviceId")).intValue() ;
			String msg = "select query = " + query;
			m_Logger.debug(msg);
			ResultSet rs1 = con.executeQuery(query);
			// A matching row means the key already exists, so only the five size columns are
			// overwritten.
			if (rs1.next())
			{
				String update = "update nbu_catalog_size set "
					+ "AvailMB=" + ((Long)insertFields.get("availMB")).longValue() + ", "
					+ "catFileCount" + "=" + ((Long)insertFields.get("catFileCount")).longValue() + ", "
					+ "TotalMB" + "=" + ((Long)insertFields.get("totalMB")).longValue() + ", "
					+ "catDirMB" + "=" + ((Long)insertFields.get("catDirMB")).longValue() + ", "
					+ "FreeMB" + "=" + ((Long)insertFields.get("freeMB")).longValue() + " "
					+ " WHERE "
					+ "DeviceId" + " =" + ((Integer)insertFields.get("deviceId")).intValue() +  " AND "
					+ "time" + "=" + ((Long)insertFields.get("time")).longValue() +  " AND "
					+ "path" + " ='" + (String)insertFields.get("path") + "'";
				msg = "Update stmt = " + update;
				m_Logger.debug(msg);
				con.executeUpdate(update);
			}//fi
			else
			{
				// No match, so every map entry, including deviceId and time, becomes a column.
				insert = dataMgr.buildSQLInsertStatement("nbu_catalog_size", insertFields);
				msg = "Insert stmt = " + insert;
				m_Logger.debug(msg);
				con.executeUpdate(insert);
			}//else
		}//end try
	     finally
		{
			// Runs on success and on any exception, so the connection always goes back to the
			// DataManager.
			dataMgr.releaseConnection(con);
		}//end finally
    }//end insertData()
}//end class NBUCatalogDatabaseHandler
