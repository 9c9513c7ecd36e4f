/*
 * Reads and writes the backup monitor refresh time kept in the server_refresh_times table. Each
 * call takes a connection from the DataManager instance and returns it in a finally block, so it
 * is released whether the statement succeeds or throws.
 */
package parse.sys.backup.utils;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

public class BackupMonitorRefreshTime implements BuModuleConstants
{
    private Logger logger = Logger.getLogger( BackupMonitorRefreshTime.class.getName() );    
    
    public static long getRefreshTime() throws SQLException
    {
        String query = "select backup_monitor_refresh_time from server_refresh_times";
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        try
        {
            con = dataMgr.getConnection();
            ResultSet rs = con.executeQuery( query );
            // An empty table yields 0 instead of an error, so a stored zero and a missing row look
            // the same to callers.
            if( !rs.next() )
                return 0L;
            
            return rs.getLong( 1 );
        }
        finally
        {
            dataMgr.releaseConnection( con );
        }        
    }
    
    public static void setRefreshTime( long time ) throws SQLException
    {
        // With no WHERE clause every row gets the new value; on an empty table nothing is written
        // and getRefreshTime keeps returning 0.
        String update = "update server_refresh_times set backup_monitor_refresh_time=\"" + time + "\"";
        
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        try
        {
            con = dataMgr.getConnection();
            con.executeUpdate( update );
        }
        finally
        {
            dataMgr.releaseConnection( con );
        }
    }
}
