/*
 * Upserts one nbu_pool row from a field map built by NBUVolPoolContentHandler. insertData first
 * selects on time, DeviceId and num; when a row exists it updates the descriptive columns,
 * otherwise it builds an INSERT from the whole map with DataManager. Each call takes and releases
 * its own connection, and getInstance returns a new object every time.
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

public class NBUVolPoolDatabaseHandler extends BackupDatabaseHandler implements
        BuModuleConstants
{

    private NBUVolPoolDatabaseHandler m_NBUVolPoolDataInsertor;

    private static Logger m_Logger = Logger.getLogger(NBUVolPoolDatabaseHandler.class
            .getName());

    public static NBUVolPoolDatabaseHandler getInstance() {

        return new NBUVolPoolDatabaseHandler();

    }

    /**
     * The map must hold time as a Long and deviceId as an Integer; a missing or differently typed
     * value fails with a NullPointerException or ClassCastException before any SQL runs.
     */
    public void insertData(Map insertFields) throws SQLException,
            IllegalAccessException, NoSuchFieldException {

        String query, update, msg;
        // Access the Database
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        String insert = null;
        try {
            // For time 1000, deviceId 7 and num 3 the query reads select time from nbu_pool where
            // time=1000 AND DeviceId =7 AND num='3'; an absent num is concatenated as the text
            // null.
            query = "select time from nbu_pool where " + "time" + "="
                    + ((Long) insertFields.get("time")).longValue() + " AND "
                    + "DeviceId" + " =" + ((Integer)insertFields.get( "deviceId" )).intValue()
                    + " AND " + "num" + "=" + "'"
                    + (String) insertFields.get("num") + "'";
            msg = "select query = " + query;
            m_Logger.debug(msg);
            ResultSet rs1 = con.executeQuery(query);
            if (rs1.next()) {
                // Only pool, descr, host, user and poolGroup are rewritten; the key columns stay
                // as matched, and any absent string key is written as the literal 'null'.
                update = "update nbu_pool set pool="
                        + "'"
                        + (String) insertFields.get("pool")
                        + "'"
                        + ", "
                        + "descr"
                        + "="
                        + "'"
                        + (String) insertFields.get("descr")
                        + "'"
                        + ", "
                        + "host"
                        + "="
                        + "'"
                        + (String) insertFields.get("host")
                        + "'"
                        + ", "
                        + "user"
                        + "="
                        + "'"
                        + (String) insertFields.get("user")
                        + "'"
                        + ", "
                        + "poolGroup"
                        + "="
                        + "'"
                        + (String) insertFields.get("poolGroup")
                        + "'"
                        + "  WHERE "
                        + "DeviceId"
                        + " ="
                        + ((Integer)insertFields.get( "deviceId" )).intValue()
                        + " AND "
                        + "time"
                        + "="
                        + ((Long) insertFields.get("time"))
                                .longValue()
                        + " AND "
                        + "num"
                        + "="
                        + "'"
                        + (String) insertFields.get("num")
                        + "'";
                msg = "Update stmt = " + update;
                m_Logger.debug(msg);

                con.executeUpdate(update);
            }
            else {
                // The whole map, deviceId and time included, goes to buildSQLInsertStatement with
                // the table name.
                insert = dataMgr.buildSQLInsertStatement("nbu_pool",
                        insertFields);

                msg = "Insert stmt = " + insert;
                m_Logger.debug(msg);

                con.executeUpdate(insert);
            }
        } finally { // release the connection
            dataMgr.releaseConnection(con);
        }

    }

}
