/*
 * Writes one class's column map to the nbu_class_info table. It first looks up a row by time,
 * device id and class name. If a row is found, every column is overwritten, with defaults for
 * optional values. If none is found, a new row is inserted. One connection is borrowed from
 * DataManager per call and is always handed back.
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

public class NBUClassInfoDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants
{
  private NBUClassInfoDatabaseHandler  m_NBUClassInfoDataInsertor;

  private static Logger m_Logger = Logger.getLogger(NBUClassInfoDatabaseHandler.class.getName());

  /**
   * Returns a fresh handler on every call; no instance is shared between callers.
   */
  public static NBUClassInfoDatabaseHandler getInstance()
  {
    NBUClassInfoDatabaseHandler instance = new NBUClassInfoDatabaseHandler();
    return instance;
  }

  /**
   * Any SQLException from the select, update or insert goes to the caller, which counts
   * duplicate-entry failures.
   */
  public void insertData(Map insertFields)
     throws SQLException, IllegalAccessException, NoSuchFieldException
  {
    String insert;

    DataManager dataMgr = DataManager.getInstance();
    // Borrowed from the shared DataManager; the finally block below releases it on success and on
    // failure.
    DataConnection con = dataMgr.getConnection();

    try
    {

      // Requires time and deviceId in the map: if either is missing, unboxing throws a
      // NullPointerException before any SQL runs.
      String query = "select " + "time" + " from " + "nbu_class_info" +
                     " where " + "time" + "=" +
                     ((Long)insertFields.get("time")).longValue() + " AND " + 
                     "DeviceId" + " =" + 
                     ((Integer)insertFields.get("deviceId")).intValue() + " AND " + 
                     "className" + "=" + "'" + (String)insertFields.get("className") + "'"; 

      String msg = "select query = " + query;
      m_Logger.debug(msg);

      ResultSet rs1 = con.executeQuery(query);
      // A matching row means the class was already stored for this device and time, so it is
      // updated in place rather than inserted again.
      if (rs1.next())
      {
        // Absent numeric fields become 0, and absent proxy or maxFragSize become an empty string.
        // For example, a map with no compress key writes compress=0 over whatever the row held
        // before.
        String update = "update " + "nbu_class_info" + 
                      " set rcmd=" + "\'" + (String)insertFields.get("rcmd") + "\'" + ", " +
                        "bcmd" + "=" + "\'" + (String)insertFields.get("bcmd") + "\'" + ", " +
                        "classKey" + "=" + "\'" + (String)insertFields.get("classKey") + "\'" + ", " +
                        "pool" + "=" + "\'" + (String)insertFields.get("pool") + "\'" + ", " +
                        "residence" + "=" + "\'" + (String)insertFields.get("residence") + "\'" + ", " +
                        "clientType" + "=" + "\'" + (String)insertFields.get("clientType") + "\'" + ", " +
                        "followNFS" + "=" + (insertFields.get("followNFS") == null?0:((Integer)insertFields.get("followNFS")).intValue()) + ", " +
                        "compress" + "=" + (insertFields.get("compress") == null?0:((Integer)insertFields.get("compress")).intValue()) + ", " +
                        "pri" + "=" + (insertFields.get("pri") == null?0:((Integer)insertFields.get("pri")).intValue()) + ", " +
                        "proxy" + "=" + "\'" + (insertFields.get("proxy") == null?"":(String)insertFields.get("proxy")) + "\'" + ", " +

                        "encrypt" + "=" + (insertFields.get("encrypt") == null?0:((Integer)insertFields.get("encrypt")).intValue()) + ", " +
                        "dr" + "=" + (insertFields.get("dr") == null?0:((Integer)insertFields.get("dr")).intValue()) + ", " +
                        "maxJobsPerClass" + "=" + (insertFields.get("maxJobsPerClass") == null?0:((Long)insertFields.get("maxJobsPerClass")).longValue()) + ", " +
                        "crossMP" + "=" + (insertFields.get("crossMP") == null?0:((Integer)insertFields.get("crossMP")).intValue()) + ", " +
                        "maxFragSize" + "=" + "\'" + (insertFields.get("maxFragSize") == null?"":(String)insertFields.get("maxFragSize")) + "\'" + ", " +

                        "isActive" + "=" + (insertFields.get("isActive") == null?0:((Integer)insertFields.get("isActive")).intValue()) + ", " +
                        "TIR" + "=" + (insertFields.get("tir") == null?0:((Integer)insertFields.get("tir")).intValue()) + ", " +
                        "blockInc" + "=" + (insertFields.get("blockInc") == null?0:((Integer)insertFields.get("blockInc")).intValue()) + ", " +
                        "secInfo" + "=" + (insertFields.get("secInfo") == null?0:((Integer)insertFields.get("secInfo")).intValue()) + ", " +
                        "ifrfr" + "=" + (insertFields.get("ifrfr") == null?0:((Integer)insertFields.get("ifrfr")).intValue()) + ", " +
                        "stream" + "=" + (insertFields.get("stream") == null?0:((Integer)insertFields.get("stream")).intValue()) +  " " +

                        " WHERE " + "DeviceId" + " =" + 
                        ((Integer)insertFields.get("deviceId")).intValue() + " AND " + 
                        "time" + "=" + ((Long)insertFields.get("time")).longValue() +
                        " AND " + "className" + "=" + "'" + (String)insertFields.get("className") + "'"; 

         msg = "Update stmt = " + update;
         m_Logger.debug(msg);

         con.executeUpdate(update);
      }
      else
      {
      // Otherwise DataManager builds the INSERT statement from the map's keys and values.
      insert = dataMgr.buildSQLInsertStatement("nbu_class_info", insertFields);

      msg = "Insert stmt = " + insert;
      m_Logger.debug(msg);

      con.executeUpdate(insert);
      }

    } finally
    {
      // Runs whether the statement succeeds or throws, so each call holds a connection only for
      // its own duration.
      dataMgr.releaseConnection(con);
    }
  }

}
