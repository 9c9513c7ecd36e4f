/*
 * Stores one parsed exception in ent_bu_exceptions. It first resolves the client's device id from
 * the name as received, then replaces the name with the part before the address delimiter, then
 * builds the insert statement from the map.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

/**
 * Writes one exception of the NBUexceptions archive (bperror -problems) into ent_bu_exceptions,
 * with the client's device id looked up from its "name(ip)" form and the name stored without the
 * address.
 */
public class NBUExceptionsDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants
{

    private static Logger m_Logger = Logger.getLogger( NBUExceptionsDatabaseHandler.class.getName() );

    /**
     * Returns a new handler on each call rather than a shared instance.
     */
    public static NBUExceptionsDatabaseHandler getInstance() {

        return new NBUExceptionsDatabaseHandler();
    }

    public void insertData(Map insertFields) throws SQLException {

        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try {
            // The lookup must use the name with its address before the put below overwrites it.
            // The map is changed in place, so the caller sees the new values.
            String clientNameWithIP = (String) insertFields.get( "clientName" );
            int clientDevId = getClientIdFromExceptions( clientNameWithIP, insertFields );

            insertFields.put( "clientDevId", new Integer( clientDevId ) );
            insertFields.put( "clientName", BackupUtil.extractClientName( clientNameWithIP ) );

            String insert = dataMgr.buildSQLInsertStatement( "ent_bu_exceptions", insertFields );
            m_Logger.debug( "Insert stmt = " + insert );
            con.executeUpdate( insert );
        } finally {
            // The connection goes back to the manager even when the lookup or the insert throws.
            dataMgr.releaseConnection( con );
        }
    }

}
