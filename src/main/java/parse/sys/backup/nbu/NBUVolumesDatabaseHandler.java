/*
 * Writes one parsed volume row into nbu_volumes by deleting the device's existing row with the
 * same mid and then inserting the map as a new row. The map's keys are used as column names.
 * deviceId must be an Integer and mid a String.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

/**
 * Writes one volume of the NBUVolumes archive (vmquery -a) into nbu_volumes. The device's earlier
 * row for the same media id is replaced, so NBUTapeUsageCalculator.getVolumeInfo reads the latest
 * values.
 */
public class NBUVolumesDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants
{

    private static Logger m_Logger = Logger.getLogger( NBUVolumesDatabaseHandler.class.getName() );

    public static NBUVolumesDatabaseHandler getInstance() {

        // Returns a new handler on every call rather than a shared one.
        return new NBUVolumesDatabaseHandler();
    }

    public void insertData(Map insertFields) throws SQLException {

        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try {
            // The delete runs first so that the insert replaces the volume's row instead of
            // duplicating it. A null mid deletes nothing, because mid=NULL is never true in SQL.
            PreparedStatement delete = con
                    .prepareStatement( "DELETE FROM nbu_volumes WHERE DeviceId=? AND mid=?" );
            delete.setInt( 1, ((Integer) insertFields.get( "deviceId" )).intValue() );
            delete.setString( 2, (String) insertFields.get( "mid" ) );
            delete.executeUpdate();

            // Every map entry becomes a column of the insert, so the map may hold only nbu_volumes
            // column names.
            String insert = dataMgr.buildSQLInsertStatement( "nbu_volumes", insertFields );
            m_Logger.debug( "Insert stmt = " + insert );
            con.executeUpdate( insert );
        } finally {
            // The connection is released whether the statements succeed or throw.
            dataMgr.releaseConnection( con );
        }
    }

}
