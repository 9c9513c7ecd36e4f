/*
 * Writes and clears rows of bex_media through DataManager connections. The content handler calls
 * deleteOldMediaInfo once for each bexmedia element, before it inserts any of that element's
 * volumes, and calls insertData once per volume. The constructor is private, and getInstance
 * returns a new object on each call.
 */
package parse.sys.backup.bex;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class BEXMediaDatabaseHandler extends BackupDatabaseHandler
    implements BuModuleConstants
{
    private  BEXMediaDatabaseHandler m_BEXMediaDataInsertor;


   private BEXMediaDatabaseHandler()
   {
   }

   private static Logger m_Logger = Logger.getLogger(BEXMediaDatabaseHandler.class.getName());

   public static BEXMediaDatabaseHandler getInstance()
   {
       return new BEXMediaDatabaseHandler();
   }

   /**
    * Builds the INSERT text for bex_media from the column map, logs it at debug level and executes
    * it. The finally block releases the connection even if building or executing fails, and the
    * SQLException passes to the caller.
    */
   public void insertData(Map insertFields)
         throws java.sql.SQLException,IllegalAccessException,NoSuchFieldException
   {
          DataManager dataMgr = DataManager.getInstance();

          DataConnection con = dataMgr.getConnection();


          try
          {
              String insert = dataMgr.buildSQLInsertStatement("bex_media", insertFields);

              String msg = "Insert stmt = "+insert;
              m_Logger.debug(msg);

              con.executeUpdate(insert);
          }
          finally
          {
            dataMgr.releaseConnection(con);
          }
      }

    /**
     * Deletes every bex_media row for the given device. deviceId is an int, so the text it adds to
     * the statement is only an optional minus sign and digits. For example, 42 gives DELETE FROM
     * bex_media WHERE DeviceId =42.
     */
    public void deleteOldMediaInfo(int deviceId)
        throws java.sql.SQLException
    {
        DataManager dataMgr = DataManager.getInstance();

        // con starts as null so that the finally block can refer to it. If getConnection throws,
        // releaseConnection receives null.
        DataConnection con = null;

        try
        {
            con = dataMgr.getConnection();

            String deleteStmt = "DELETE FROM bex_media WHERE DeviceId ="+deviceId;
            String msg = "DELETE stmt = "+deleteStmt;

            m_Logger.debug(msg);

            con.executeUpdate(deleteStmt);
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }
    }

}
