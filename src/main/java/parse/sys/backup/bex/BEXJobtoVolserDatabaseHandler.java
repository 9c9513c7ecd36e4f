/*
 * Writes one parsed job-to-volume row into bex_job_to_volser through a DataManager connection. The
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

public class BEXJobtoVolserDatabaseHandler extends BackupDatabaseHandler
    implements BuModuleConstants
{
    private  BEXJobtoVolserDatabaseHandler m_BEXJobtoVolserDataInsertor;


    private BEXJobtoVolserDatabaseHandler()
    {
    }

        private static Logger m_Logger = Logger.getLogger(BEXJobtoVolserDatabaseHandler.class.getName());

        public static BEXJobtoVolserDatabaseHandler getInstance()
        {
            return new BEXJobtoVolserDatabaseHandler();
        }

        /**
         * Builds the INSERT text for bex_job_to_volser from the column map, logs it at debug level
         * and executes it. The finally block releases the connection whether or not an exception
         * occurs. The SQLException reaches the content handler, which checks it for a duplicate
         * entry.
         */
        public void insertData(Map insertFields)
        throws java.sql.SQLException,IllegalAccessException,NoSuchFieldException
        {
            DataManager dataMgr = DataManager.getInstance();

            DataConnection con = dataMgr.getConnection();


            try
            {
                String insert = dataMgr.buildSQLInsertStatement("bex_job_to_volser", insertFields);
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
