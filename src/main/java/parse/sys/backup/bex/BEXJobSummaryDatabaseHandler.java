/*
 * Writes one parsed job summary row into bex_job_summary through a DataManager connection. The
 * constructor is private, so callers obtain instances through getInstance. Each call to
 * getInstance creates a new object; no instance is shared.
 */
package parse.sys.backup.bex;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class BEXJobSummaryDatabaseHandler extends BackupDatabaseHandler
    implements BuModuleConstants
{
    private  BEXJobSummaryDatabaseHandler m_BEXJobSummaryDataInsertor;


   private BEXJobSummaryDatabaseHandler()
   {
   }

   private static Logger m_Logger = Logger.getLogger(BEXJobSummaryDatabaseHandler.class.getName());

   public static BEXJobSummaryDatabaseHandler getInstance()
   {
       return new BEXJobSummaryDatabaseHandler();
   }

   /**
    * Builds the INSERT text from the column map, logs it at debug level and executes it. The
    * finally block releases the connection even if building or executing throws. The SQLException
    * passes to the caller, and the content handler uses it to count duplicates.
    */
   public void insertData(Map insertFields)
         throws java.sql.SQLException,IllegalAccessException,NoSuchFieldException
   {
          DataManager dataMgr = DataManager.getInstance();

          DataConnection con = dataMgr.getConnection();


          try
          {
              String insert = dataMgr.buildSQLInsertStatement("bex_job_summary", insertFields);

              String msg = "Insert stmt = "+insert;
              m_Logger.debug(msg);

              con.executeUpdate(insert);
          }
          finally
          {
            dataMgr.releaseConnection(con);
          }
      }


}
