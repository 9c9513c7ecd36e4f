/*
 * Handles the database side of the directive import: it removes a device's rows from
 * leg_directive_info and inserts new rows built from a column map. Each call borrows a DataManager
 * connection and releases it in a finally block.
 */
package parse.sys.backup.legato;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class LegatoDirectiveInfoDatabaseHandler
   extends BackupDatabaseHandler
   implements BuModuleConstants

{
    private LegatoDirectiveInfoDatabaseHandler m_LegatoDirectiveInfoDatabaseHandler = null;
    private static Logger m_logger = Logger.getLogger(LegatoDirectiveInfoDatabaseHandler.class.getName());
    
    private LegatoDirectiveInfoDatabaseHandler() {
    }

    public static LegatoDirectiveInfoDatabaseHandler getInstance()    {
       // Returns a new handler on each call.
       return new LegatoDirectiveInfoDatabaseHandler();
    }

    public void insertData(Map insertFields)
       throws SQLException, IllegalAccessException, NoSuchFieldException {

      DataManager dataMgr = DataManager.getInstance();
      DataConnection con = dataMgr.getConnection();

		  try {
            String insert = dataMgr.buildSQLInsertStatement("leg_directive_info", insertFields);
          
            m_logger.debug("Insert statement = " + insert);
	  	    con.executeUpdate(insert);        
      }
      finally {
          dataMgr.releaseConnection(con);
      }
    }  
    
    /**
     * Removes every leg_directive_info row whose DeviceId equals the given text. The caller passes
     * the device id converted with String.valueOf, so 42 becomes "DeviceId=42".
     */
    public void deleteExistingDirectives(String deviceId)
       throws SQLException, IllegalAccessException, NoSuchFieldException {

      DataManager dataMgr = DataManager.getInstance();
      DataConnection con = dataMgr.getConnection();
      String queryString = null;
      
		  try {
		      String delete = "DELETE FROM leg_directive_info WHERE DeviceId=" + String.valueOf(deviceId);

            m_logger.debug("Delete statement = " + delete);
	  	      con.executeUpdate(delete);        
      }
      finally {
          // Runs even when executeUpdate throws, so the connection is returned before the
          // SQLException reaches the caller, which logs it.
          dataMgr.releaseConnection(con);
      }
    }

 
}
