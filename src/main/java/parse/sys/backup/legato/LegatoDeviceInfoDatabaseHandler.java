/*
 * Writes one leg_dev_info row from a map of column names to values, borrowing a connection from
 * DataManager and returning it afterwards.
 */
package parse.sys.backup.legato;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class LegatoDeviceInfoDatabaseHandler
   extends BackupDatabaseHandler
   implements BuModuleConstants

{
    private LegatoDeviceInfoDatabaseHandler m_LegatoDeviceInfoDatabaseHandler = null;
    private static Logger m_logger = Logger.getLogger(LegatoDeviceInfoDatabaseHandler.class.getName());
    
    private LegatoDeviceInfoDatabaseHandler() {
    }

    public static LegatoDeviceInfoDatabaseHandler getInstance()    {
       // Builds a fresh handler on every call; the private constructor makes callers come through
       // here.
       return new LegatoDeviceInfoDatabaseHandler();
    }

    public void insertData(Map insertFields)
       throws SQLException, IllegalAccessException, NoSuchFieldException {

      DataManager dataMgr = DataManager.getInstance();
      DataConnection con = dataMgr.getConnection();

		  try {
            // The statement text comes from DataManager.buildSQLInsertStatement, given the table
            // name and the caller's map. Exceptions from it or from executeUpdate propagate to the
            // caller.
            String insert = dataMgr.buildSQLInsertStatement("leg_dev_info", insertFields);
          
            m_logger.debug("Insert statement = " + insert);
	  	    con.executeUpdate(insert);        
      }
      finally {
          // Runs whether or not the build or the update throws, so the borrowed connection goes
          // back even on a duplicate-key failure.
          dataMgr.releaseConnection(con);
      }
    }  
 
}
