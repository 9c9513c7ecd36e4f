/*
 * Writes one collection cycle of backup activity for a device into the tsm_activity table, with
 * its exception messages going to ent_bu_exceptions. insertToDB is the entry point: it checks the
 * device licence, gathers the collected data objects by class and passes them to
 * insertLanActivityData. That method merges summary, event, activity status and actlog values into
 * one shared column map in that order, so a later source overwrites an earlier one for the same
 * key. The column maps, the two node flags and the per-device list of end timestamps are instance
 * fields shared by these helpers, so they are only valid inside one insert call. A failed job not
 * already stored as failed raises a trap and runs an external script, and then the row is replaced
 * by a delete followed by an insert.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.Container;
import com.tektools.datamodel.GenericDataModel;
import com.tektools.kernel.trap.SnmpTrapConstants;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import mod.sys.backup.util.BackupDBUtil;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.utils.ExternalScripts;

public class TSMActivityContainer extends Container
                               implements BuModuleConstants, SnmpTrapConstants
{

  private static final long serialVersionUID = 8212825793299079520L;

  /**
   * Instance logger; every message is prefixed with CN and usually with the device id in
   * parentheses.
   */
  private Logger m_Logger = Logger.getLogger(TSMActivityContainer.class.getName());

  /**
   * Prefix used in log messages only.
   */
  private String CN = "TSMActivityContainer";

  /**
   * Property keys read from each tsmsumInfo model in getSummaryData. Keys are matched with
   * equalsIgnoreCase, so the lowercase backupType entry matches its branch just as the uppercase
   * ones do.
   */
  private String summaryProperties[] = new String[]{
      "START_TIME_MS", "END_TIME_MS", "ACTIVITY", "ENTITY_IP", "SCHEDULE_NAME",
      "BYTES", "SUCCESSFUL", "NUMBER", "backupType", "EXAMINED", "AFFECTED", "FAILED"
  };

  /**
   * Column-to-value map for the single tsm_activity row being built. Each insert method creates a
   * fresh map, the getSummaryData and getEventsData helpers fill it, and insertException reads
   * from it before it is cleared.
   */
  private Map m_insertFields_activity;
  /**
   * Column map for one ent_bu_exceptions row, refilled and cleared for each exception object.
   */
  private Map m_insertFields_exceptions;
  /**
   * Maps a device id (Integer) to a List of end times as Long milliseconds. It comes from the
   * collectible, is appended to during parsing and is handed back to the collectible afterwards.
   */
  private Map m_TimeStampsMap;
  /**
   * Set from summary or event data. Together with m_isNodeOracle it decides how elapsed time is
   * derived in insertLanActivityData.
   */
  private boolean m_isNodeLanFree;
  /**
   * Set when an event carries a node name and that event is not LAN-free. While true, activity
   * status merging and the actlog byte count are skipped.
   */
  private boolean m_isNodeOracle;

  public TSMActivityContainer ()
  {
    super ();
  }

  /**
   * Archive name is the fixed prefix plus the device ident, for example ident 17 gives
   * TSMbackupactivity_17.
   */
  public String getArchiveName()
  {
    return "TSMbackupactivity_" + getDeviceIdent();
  }


  /**
   * Accepts a callback only when its alias equals this container's device ident and its name
   * contains one of three fixed substrings. For example, alias 17 with name x_tsm_events_y is
   * accepted on device 17, while alias 18 is rejected and logged at debug level.
   */
  public final boolean isCallbackAllowed(String callbackName, String callbackAlias)
  {
    String allowedName = getDeviceIdent();

    boolean retVal = false;

    if( (callbackAlias != null) && callbackAlias.equals(allowedName) )
    {
      // A matching alias with a name that contains none of the substrings returns false without
      // logging.
      if( (callbackName.indexOf("tsm_summary") != -1) ||
          (callbackName.indexOf("tsm_actlog") != -1) ||
          (callbackName.indexOf("tsm_events") != -1)    )
      {
        retVal = true;
      }
    }

    else
    {
      // Reached for a null alias as well as for a different alias.
      if(m_Logger.isDebugEnabled())
        m_Logger.debug( CN + "("+ allowedName +")" +
                        " incoming callbackAlias (" + callbackAlias + ")" +
                        " does not match allowedName (" + allowedName + ")" +
                        ", not adding data to container" );

    }

    return retVal;
  }


  /**
   * Returns true once the LAN path finishes without an SQLException, whether or not that path
   * inserted a row. It returns false when the device is unlicensed or when an SQLException
   * escapes. The collectible's object is replaced with the updated timestamp map only on success.
   */
  public boolean insertToDB(Collectible collectible)
  {
    boolean success = false;
    // Both node flags are reset here so that values from an earlier call cannot leak into this one
    // before the parsing helpers set them again.
    m_isNodeLanFree = false;
    m_isNodeOracle = false;
    boolean isLicensed = false;

    // The device ident must be a decimal integer; any other text throws NumberFormatException
    // before anything is written.
    int deviceid  = Integer.parseInt(getDeviceIdent());
    isLicensed = checkIfDeviceIsLicensed(String.valueOf(deviceid));

    if(isLicensed)
    {
      m_Logger.info(CN + " insertToDB..." );

      // The collectible carries the timestamp map from one call to the next; a null object starts
      // a new, empty map.
      m_TimeStampsMap = (Map)collectible.getObject();

      if (m_TimeStampsMap == null)
      {
        m_TimeStampsMap = new HashMap();
      }
      // Ensures this device has a list, so getSummaryData and getEventsData can append end times
      // without checking for a missing entry.
      if (m_TimeStampsMap.get(new Integer(deviceid)) == null)
      {
        List timeStamps = new ArrayList();
        m_TimeStampsMap.put(new Integer(deviceid),timeStamps);
      }

      // A single pooled connection is shared by every delete and insert in this call. The
      // duplicate check and the time-zone lookup open their own connections.
      DataManager dataManager = DataManager.getInstance();
      DataConnection connection = null;
      try
      {
        connection = dataManager.getConnection();

        // Each list holds the collected objects of one class; a null or empty list means that kind
        // of data did not arrive this cycle.
        List genericDO = getAllDataObjects(GenericDataModel.class);
        List tsmActivityDO = getAllDataObjects(TSMActivityDO.class);
        List tsmActivityStatusDO = getAllDataObjects(TSMActivityStatusDO.class);
        List tsmEventsDO = getAllDataObjects(TSMEventsDO.class);
        List tsmExceptionDO = getAllDataObjects(TSMExceptionDO.class);
        getAllDataObjects(TSMTdpExchangeDO.class);
        getAllDataObjects(TSMTdpExchangeStatusDO.class);
        getAllDataObjects(TSMNASBackupStatusDO.class);

        // The LAN path runs only when exactly one summary model or exactly one event object
        // arrived. For example, two summary models and no events skip it entirely, and success
        // still becomes true.
        if( (genericDO != null && genericDO.size() == 1) ||
            (tsmEventsDO != null && tsmEventsDO.size() == 1) )
        {
          success = insertLanActivityData(dataManager, connection,deviceid, genericDO,
                                          tsmActivityDO, tsmActivityStatusDO,tsmExceptionDO,
                                          tsmEventsDO);

        }
        // Set after the try body completes, so it overrides the value returned by
        // insertLanActivityData.
        success = true;
        // Returns the map, now holding any end times appended during parsing, for use by the next
        // cycle.
        collectible.setObject(m_TimeStampsMap);
      }
      catch( SQLException e )
      {
        // Only exceptions whose message contains Duplicate entry are logged here; any other
        // SQLException leaves success false with nothing logged.
        if(e.getMessage().indexOf("Duplicate entry") != -1)
        {
          m_Logger.error(CN +"("+deviceid+")"+
                         "TSMSummaryContainer.insertToDB() Exception caught ->", e);
        }
      }
      finally
      {
        // Runs on success and on failure, so the pooled connection is always returned.
        dataManager.releaseConnection(connection);
      }
    }
    else
    {
      m_Logger.info("TSMSummaryContainer.insertToDB() " +
                    "("+deviceid+")"+
                    " is not licensed");
    }

    return success;
  }

  /**
   * Builds one tsm_activity row from every source and writes it with delete-then-insert, then
   * writes the exception rows. It returns true when the activity row was written. SQLExceptions
   * from the delete, the insert or a non-duplicate exception insert propagate to insertToDB.
   */
  private boolean insertLanActivityData(final DataManager dataManager,
                                        final DataConnection connection,
                                        final int deviceid,
                                        final List genericDO,
                                        final List tsmActivityDO,
                                        final List tsmActivityStatusDO,
                                        final List tsmExceptionDO,
                                        final List tsmEventsDO) throws SQLException
  {
    boolean result = false;
    boolean duplicateClientFound = false;
    // Fresh maps per call; getSummaryData and getEventsData write into these fields, so they must
    // exist before either helper runs.
    m_insertFields_activity = new HashMap();
    m_insertFields_exceptions = new HashMap();
    String sessionIdFromActivityDO = null;
    m_Logger.info(CN + " insertLanActivityData....");

    if(genericDO != null && genericDO.size() >0)
    {
      getSummaryData(genericDO,deviceid);
    }
    // Events are merged after the summary, so their time, status, bytes and counts overwrite
    // summary values with the same key.
    if(tsmEventsDO != null && tsmEventsDO.size() >0)
    {
      getEventsData(tsmEventsDO,deviceid);
    }

    // Status objects are merged only for nodes not flagged Oracle. Across several objects the last
    // non-null status and backup type win.
    if(tsmActivityStatusDO != null && tsmActivityStatusDO.size() > 0 &&
       !m_isNodeOracle)
    {
      Iterator iter = tsmActivityStatusDO.iterator();
      while(iter.hasNext())
      {
        TSMActivityStatusDO actStatusDO = (TSMActivityStatusDO)iter.next();
        String status = actStatusDO.getJobStatus();
        if(status != null)
        {
          m_insertFields_activity.put("status",status);
        }

        if(actStatusDO.getScheduleName() != null)
        {
          // Fills the schedule name only when summary and event data left it null or empty, so an
          // existing name is never replaced from this source.
          String schName = (String)m_insertFields_activity.get("scheduleName");
          if(schName == null || schName.length() == 0)
          {
            m_insertFields_activity.put("scheduleName",actStatusDO.getScheduleName());
          }
        }
        if(actStatusDO.getBackupType() != null)
        {
          m_insertFields_activity.put("backupType",actStatusDO.getBackupType());
        }
      } //while
    }

    // Actlog objects are merged last. Each non-null getter overwrites the key, so across several
    // objects the last value present wins.
    if(tsmActivityDO != null && tsmActivityDO.size() > 0)
    {
      Iterator iter = tsmActivityDO.iterator();
      while(iter.hasNext())
      {
        TSMActivityDO actDO = (TSMActivityDO) iter.next();
        if(actDO != null)
        {
          if(actDO.getANE4952I() != null)
            m_insertFields_activity.put("numberOfObjectsInspected", actDO.getANE4952I());

          if(actDO.getANE4953I() != null)
            m_insertFields_activity.put("numberOfObjectsBacked", actDO.getANE4953I());

          // Writes the same key as the line above, so when both getters return values,
          // getANE4954I's value is the one kept.
          if(actDO.getANE4954I() != null)
            m_insertFields_activity.put("numberOfObjectsBacked", actDO.getANE4954I());

          if(actDO.getANE4958I() != null)
            m_insertFields_activity.put("numberOfObjectsUpdated", actDO.getANE4958I());

          if(actDO.getANE4960I() != null)
            m_insertFields_activity.put("numberOfObjectsRebound", actDO.getANE4960I());

          if(actDO.getANE4957I() != null)
            m_insertFields_activity.put("numberOfObjectsDeleted", actDO.getANE4957I());

          if(actDO.getANE4970I() != null)
            m_insertFields_activity.put("numberOfObjectsExpired", actDO.getANE4970I());

          if(actDO.getANE4959I() != null)
            m_insertFields_activity.put("numberOfObjectsFailed", actDO.getANE4959I());

          // Oracle-flagged nodes keep the byte count from summary or events instead of the actlog
          // value.
          if( (actDO.getANE4961I() != null) && !m_isNodeOracle )
            m_insertFields_activity.put("numberOfBytesTransferred",actDO.getANE4961I() );

          if(actDO.getANE4963I() != null)
            m_insertFields_activity.put("dataTransferTime", actDO.getANE4963I());

          if(actDO.getANE4966I() != null)
            m_insertFields_activity.put("networkDataTransferRate", actDO.getANE4966I());

          if(actDO.getANE4967I() != null)
            m_insertFields_activity.put("aggregateDataTransferRate", actDO.getANE4967I());

          if(actDO.getANE4964I() != null)
          {
            // For Oracle or LAN-free nodes, elapsed time is end minus start in seconds, taken by
            // dropping the last three digits of each millisecond string. For example, end 9876543
            // and start 9870543 give 9876 - 9870 = 6. This needs both backupEndTime and a String
            // time already in the map.
            if( m_isNodeOracle  || m_isNodeLanFree )
            {
              String endTime = String.valueOf(m_insertFields_activity.get("backupEndTime"));
              endTime = endTime.substring(0, endTime.length()-3);
              String stTime = (String) m_insertFields_activity.get("time");
              stTime = stTime.substring(0, stTime.length()-3);
              long elapsedTime = Long.parseLong(endTime) - Long.parseLong(stTime);
              m_insertFields_activity.put("elapsedProcessingTime", new Long(elapsedTime));
            }
            else
            {
              // Other nodes use the actlog value unchanged.
              m_insertFields_activity.put("elapsedProcessingTime", actDO.getANE4964I());
            }
          }

          if(actDO.getANE4971I() != null)
            m_insertFields_activity.put("lanFreeBytes", actDO.getANE4971I() );

          if(actDO.getANE4955I() != null)
            m_insertFields_activity.put("numberOfObjectsRestored", actDO.getANE4955I() );

          // Overwrites the Summary or Events marker whenever at least one non-null actlog object
          // was seen.
          m_insertFields_activity.put("tableName","Actlog");

          if(actDO.getSessionID() != null)
            sessionIdFromActivityDO = actDO.getSessionID();
        }
      } //while
    } //if actDO

    // Runs after both summary/events and actlog values are merged, so a restore moves whatever
    // byte count won last into restoreBytes and zeroes the transferred count. A missing
    // "activityLevel" counts as not a restore.
    if( m_insertFields_activity.get("numberOfObjectsRestored") != null ||
        "RESTORE".equals(m_insertFields_activity.get("activityLevel")) )
    {
       m_insertFields_activity.put("restoreBytes",
                                 m_insertFields_activity.get("numberOfBytesTransferred"));

      // Stored as the String 0 rather than a number; the previous byte value now lives only in
      // restoreBytes.
      m_insertFields_activity.put("numberOfBytesTransferred","0");
    }

    boolean insertRecord = true;

    // Applies only when a schedule name is present but empty; a null schedule name is left null.
    // The generated name is Manual-, then the node name, then the start time formatted in the
    // device's time zone. For example, node hostA with time 0 gives Manual-hostA-N/A.
    if( (m_insertFields_activity.get("scheduleName") != null) &&
        (m_insertFields_activity.get("scheduleName").toString().length() == 0)  )
    {
      // Holds the millisecond start string, which is passed to convertToDateTime unchanged.
      String timeInSecs = (String)m_insertFields_activity.get("time");

      TimeZone tz = getTimeZone(deviceid);
      m_insertFields_activity.put("scheduleName","Manual-"+
                                   m_insertFields_activity.get("nodeName")+ "-"+
                                   convertToDateTime(Long.parseLong(timeInSecs), tz));
    }
    m_Logger.info(CN + " insertRecord->"  + insertRecord);

    if(insertRecord)
    {
      String status = (String)m_insertFields_activity.get("status");
      // Status is compared case-insensitively, so FAILED and failed also take this branch.
      if( (status != null) && (status.equalsIgnoreCase("Failed")) )
      {
        // Runs before the delete below, so it still sees a Failed row stored by an earlier cycle
        // for the same job. This keeps a job that is collected again from raising a second trap.
        if(isDuplicateClient(m_insertFields_activity))
        {
          duplicateClientFound = true;
        }
        m_Logger.info(CN + " isDuplicateClientFound: " + duplicateClientFound);

        String scheduleName = (String)m_insertFields_activity.get("scheduleName");
        String clientName = (String)m_insertFields_activity.get("nodeName");
        // Both values must already be in the map from summary or event data. backupEndTime may be
        // a String or a Long, and toString handles either.
        String endTimeStr = m_insertFields_activity.get("backupEndTime").toString();
        String deviceIdStr = m_insertFields_activity.get("deviceId").toString();

        long endTime = Long.parseLong(endTimeStr);
        int deviceId = Integer.parseInt(deviceIdStr);

        // Notifications go out only for a failure that is not yet stored as Failed: first the
        // trap, then the external script, both with the same server, client, schedule and end
        // time.
        if(!duplicateClientFound)
        {
          BackupDBUtil util = new BackupDBUtil();
          String buServerName = util.getHostName(deviceId);
          String msg = "buServerName = " + buServerName +
                       " client = "  + clientName +
                       " scheduleName = " + scheduleName +
                       " endTime = " + endTime;
          m_Logger.info(CN + " Sending Failed Trap for -> " + msg);
          BackupUtil.sendBackupClientFailedTrap( deviceId, buServerName,5,
                                                 clientName, scheduleName,
                                                 endTime);

          ExternalScripts.getInstance().runFailedBackupScript(buServerName,
                                                              scheduleName,
                                                              clientName,
                                                              endTime);
        }
      }

      // Removes any row with the same device, schedule, node, start time and session, so
      // re-collecting a job replaces its row instead of adding a second one. Text values pass
      // through escapeSql, and time passes through sqlNumber, which throws NumberFormatException
      // for non-numeric text.
      String delete = "delete  from tsm_activity where deviceId ="+
                        m_insertFields_activity.get("deviceId") + " AND " +
                        "scheduleName" + "='" +
                        escapeSql(m_insertFields_activity.get("scheduleName")) + "'"+
                        " AND " +
                        "nodeName" + "='" +
                        escapeSql(m_insertFields_activity.get("nodeName")) + "'"+
                        " AND " +
                        "time" + "=" +
                        sqlNumber(m_insertFields_activity.get("time")) +
                        " AND " +
                        "sessionID" + "='" +
                        escapeSql(m_insertFields_activity.get("sessionId")) +"'";

      m_Logger.info(CN + "TSMActivityContainer.insertLanActivityData() delete query ->" + delete);
      connection.executeUpdate(delete);

      // The insert follows the delete on the same connection, so an earlier row with the same key
      // is already gone.
      String insert = dataManager.buildSQLInsertStatement("tsm_activity",m_insertFields_activity);
      String msg = "Insert stmt = " +insert;
      m_Logger.info(msg);
      connection.executeUpdate(insert);
      result = true;
    }

    // Runs while the activity map is still populated, because each exception row copies
    // scheduleName, nodeName, clientDevId and jobId from it.
    insertException(dataManager, connection, tsmExceptionDO,deviceid);

    // Cleared only after the exceptions have read from it; an SQLException thrown earlier leaves
    // the map filled.
    m_insertFields_activity.clear();
    return result;
  }

  /**
   * Builds a tsm_activity row from summary data plus the first exchange object and the first
   * exchange status object. The row is inserted only when the status object supplied at least one
   * field. There is no delete before the insert here.
   */
  private boolean insertTdpExchangeData(final DataManager dataManager,
                                        final DataConnection connection,
                                        final int deviceid,
                                        final List tsmTdpExchangeDO,
                                        final List tsmTdpExchangeStatusDO,
                                        final List genericDO) throws SQLException
  {
    boolean success = false;
    m_insertFields_activity = new HashMap();
    m_Logger.info(CN + " insertTdpExchangeData....");
    getSummaryData(genericDO,deviceid);
    // Incr is the default and is replaced when the first exchange object exists.
    m_insertFields_activity.put("backupType","Incr");
    boolean hasTdpData = false;

    if(tsmTdpExchangeDO != null && tsmTdpExchangeDO.size() > 0)
    {
      // Only element 0 of each list is read; further elements are ignored.
      TSMTdpExchangeDO tdpAct = (TSMTdpExchangeDO)tsmTdpExchangeDO.get(0);
      if(tdpAct != null)
      {
        m_insertFields_activity.put("backupType",tdpAct.getBackupType());
      }
    }
    if(tsmTdpExchangeStatusDO != null && tsmTdpExchangeStatusDO.size() > 0)
    {
      TSMTdpExchangeStatusDO tdpStatus = (TSMTdpExchangeStatusDO)tsmTdpExchangeStatusDO.get(0);
      if(tdpStatus != null)
      {
        if(tdpStatus.getStatus() != null)
        {
          m_insertFields_activity.put("status",tdpStatus.getStatus());
          hasTdpData = true;
        }
        if(tdpStatus.getNoOfObjBackedup() != null)
        {
          m_insertFields_activity.put("numberOfObjectsBacked",tdpStatus.getNoOfObjBackedup());
          hasTdpData = true;
        }
        if(tdpStatus.getBytes() != null)
        {
          m_insertFields_activity.put("numberOfBytesTransferred",tdpStatus.getBytes());
          hasTdpData = true;
        }
        if(tdpStatus.getElapsedTime() != null)
        {
          m_insertFields_activity.put("elapsedProcessingTime",tdpStatus.getElapsedTime());
          hasTdpData = true;
        }

      }
    }

    // Requires getSummaryData to have put a scheduleName; an empty one is replaced with the same
    // Manual- name built in insertLanActivityData.
    if( (m_insertFields_activity.get("scheduleName").toString().length() == 0) )
    {
      String timeInSecs = (String)m_insertFields_activity.get("time");

      TimeZone tz = getTimeZone(deviceid);
      m_insertFields_activity.put("scheduleName","Manual-"+
                                   m_insertFields_activity.get("nodeName")+ "-"+
                                   convertToDateTime(Long.parseLong(timeInSecs), tz));
    }

    // The backup type alone does not count as data, so a lone exchange object with no status
    // fields inserts nothing.
    if(hasTdpData)
    {
      String insert = dataManager.buildSQLInsertStatement("tsm_activity",m_insertFields_activity);
      String msg = "Insert stmt = " +insert;
      m_Logger.info(msg);
      connection.executeUpdate(insert);
      success = true;
    }

    return success;
  }

  /**
   * Builds a tsm_activity row from summary data plus the first NAS status object. Elapsed time is
   * always derived from the end and start times, and the row is inserted only when the status
   * object supplied a backup type, byte count or status.
   */
  private boolean insertNASBackupData(final DataManager dataManager,
                                      final DataConnection connection,
                                      final int deviceid,
                                      final List tsmNasBackupStatusDO,
                                      final List genericDO) throws SQLException
  {
    boolean success = false;
    m_insertFields_activity = new HashMap();
    m_Logger.info(CN + " insertNASBackupData....");

    getSummaryData(genericDO, deviceid);        //for client name,  IP, ID

    // Kept unless the NAS object supplies a non-null backup type.
    m_insertFields_activity.put("backupType","Incr");   //default
    boolean hasNASData = false;

    if(tsmNasBackupStatusDO != null && tsmNasBackupStatusDO.size() > 0)
    {
      TSMNASBackupStatusDO nasAct = (TSMNASBackupStatusDO)tsmNasBackupStatusDO.get(0);
      if(nasAct != null)
      {
        if(nasAct.getBackupType() != null)
        {
          m_insertFields_activity.put("backupType",nasAct.getBackupType());
          hasNASData = true;
        }
        if(nasAct.getBytes() != null)
        {
          m_insertFields_activity.put("numberOfBytesTransferred",nasAct.getBytes());
          hasNASData = true;
        }
        if(nasAct.getStatus() != null)
        {
          m_insertFields_activity.put("status",nasAct.getStatus());
          hasNASData = true;
        }
      }
    }

    // Requires summary data to have set scheduleName, as in the other insert paths.
    if( (m_insertFields_activity.get("scheduleName").toString().length() == 0) )
    {
      String timeInSecs = (String)m_insertFields_activity.get("time");

      TimeZone tz = getTimeZone(deviceid);
      m_insertFields_activity.put("scheduleName","Manual-"+
                                   m_insertFields_activity.get("nodeName")+ "-"+
                                   convertToDateTime(Long.parseLong(timeInSecs), tz));
    }

    // Computed without checking the node flags, so both backupEndTime and time must be present
    // here. For example, 5000 and 2000 give 5 - 2 = 3 seconds.
    String endTime = String.valueOf(m_insertFields_activity.get("backupEndTime"));
    endTime = endTime.substring(0, endTime.length()-3);
    String stTime = (String) m_insertFields_activity.get("time");
    stTime = stTime.substring(0, stTime.length()-3);
    long elapsedTime = Long.parseLong(endTime) - Long.parseLong(stTime);
    m_insertFields_activity.put("elapsedProcessingTime", new Long(elapsedTime));

    if(hasNASData)
    {
      String insert = dataManager.buildSQLInsertStatement("tsm_activity",m_insertFields_activity);
      String msg = "Insert stmt = " +insert;
      m_Logger.info(msg);
      connection.executeUpdate(insert);
      success = true;
    }

    return success;
  }


  /**
   * Inserts one ent_bu_exceptions row per non-null exception object that has a non-empty message,
   * numbering them from 1 in list order. A duplicate-key failure is logged and the loop moves on;
   * any other SQLException stops the loop and propagates. Returns true if at least one row was
   * inserted.
   */
  private boolean insertException(final DataManager dataManager,
                                  final DataConnection connection,
                                  final List tsmExceptionDO,
                                  final int deviceid )throws SQLException
  {
    boolean result = false;
    if(tsmExceptionDO != null && tsmExceptionDO.size() > 0)
    {
      Iterator iter = tsmExceptionDO.iterator();
      // Counts only non-null objects, but a row skipped for an empty message still uses up its
      // number. For example, messages a, empty and c become rows 1 and 3.
      int counter = 1;
      while(iter.hasNext())
      {
        TSMExceptionDO expDO = (TSMExceptionDO) iter.next();
        if(expDO != null)
        {
          // All group and client columns come from the activity map, so this method must run
          // before that map is cleared.
          m_insertFields_exceptions.put("deviceId", new Integer(deviceid));
          m_insertFields_exceptions.put("time", expDO.getDateTime());
          m_insertFields_exceptions.put("groupName", m_insertFields_activity.get("scheduleName"));
          m_insertFields_exceptions.put("clientName", m_insertFields_activity.get("nodeName"));
          m_insertFields_exceptions.put("clientDevId", m_insertFields_activity.get("clientDevId"));
          m_insertFields_exceptions.put("exceptionNum", new Integer(counter));
          m_insertFields_exceptions.put("exceptionMessage",
                                         dataManager.normalizeSQLString(expDO.getExceptionMessage()));
          m_insertFields_exceptions.put("groupId", m_insertFields_activity.get("jobId"));
          m_insertFields_exceptions.put("exceptionLevel", "Client");
          m_insertFields_exceptions.put("exceptionId", expDO.getMessageNo());

          if( expDO.getExceptionMessage() != null && expDO.getExceptionMessage().length() > 0)
          {
            try
            {
              String insertExp = dataManager.buildSQLInsertStatement("ent_bu_exceptions",m_insertFields_exceptions);
              String insertMsg = "Insert stmt = " +insertExp;
              m_Logger.info(insertMsg);
              connection.executeUpdate(insertExp);
              result = true;
            }
            catch(SQLException e)
            {
              String state = e.getSQLState();
              int error = e.getErrorCode();
              // Only this SQL state and vendor error code pair is treated as a duplicate entry and
              // logged; everything else is rethrown.
              if( "23000".equals(state) && (1062 == error) )
              {
                m_Logger.error(CN +"("+deviceid+")"+ "Duplicate entry caught ->", e);
              }
              else
              {
                throw(e);
              }
            }

          }
          // Cleared after every object, inserted or not, so no value carries over to the next row.
          m_insertFields_exceptions.clear();
          counter++;
        }
      }
    }
    return result;
  }

  /**
   * Copies every event that has an actual start time into the activity map; where several events
   * qualify, the last one's values win. Non-zero completion times are appended to the device's
   * timestamp list, and the node flags are set from the event.
   */
  private void getEventsData(List tsmEventsDO, int deviceid)
  {
    m_Logger.info(CN + " getEventsData...");

    if(tsmEventsDO != null && tsmEventsDO.size() > 0 )
    {
      BackupDBUtil util = new BackupDBUtil();
      // Sets the device id and the Events marker as soon as the list is non-empty, even if no
      // event has a start time.
      m_insertFields_activity.put("deviceId", new Integer(deviceid));
      m_insertFields_activity.put("tableName","Events");
      Iterator iter = tsmEventsDO.iterator();
      while(iter.hasNext())
      {
        TSMEventsDO event = (TSMEventsDO)iter.next();
        if(event != null && event.getActualStartTime() != null)
        {
          m_insertFields_activity.put("time", event.getActualStartTime());
          // jobId is the start string with its last three characters dropped. For example, 1234567
          // gives 1234, which is the same rule getSummaryData uses.
          m_insertFields_activity.put("jobId",event.getActualStartTime().substring(0, event.getActualStartTime().length()-3));
          // The completed time must be numeric text; a null or non-numeric value throws
          // NumberFormatException.
          long dateTime = new Long(event.getCompletedTime()).longValue();
          m_insertFields_activity.put("backupEndTime", new Long(event.getCompletedTime()));
          // A zero completion time is stored as backupEndTime but is not added to the timestamp
          // list.
          if (dateTime != 0)
          {
            List timeStamps = (List)m_TimeStampsMap.get(new Integer(deviceid));
            if (timeStamps != null)
            {
              timeStamps.add(new Long(dateTime));
            }
          }
          m_insertFields_activity.put("activityLevel", event.getActivity());

          if(event.getNodeName() != null)
          {
            String nodeNameWithIP = event.getNodeName();

            m_Logger.debug("TSMActivityContainer.getEventsData() " +
                           "clientNameWithIP " + nodeNameWithIP +
                           " nodeName->"       + BackupUtil.extractClientName(nodeNameWithIP));

            m_insertFields_activity.put("nodeName", BackupUtil.extractClientName(nodeNameWithIP));
            m_insertFields_activity.put("clientDevId",
                                        new Integer(util.getClientId(event.getNodeName(), m_insertFields_activity))
                                       );
            // Any event with a node name flags the node as Oracle unless that event reports
            // LAN-free. For example, true gives LAN-free with no Oracle flag, while false or null
            // gives the Oracle flag only.
            m_isNodeOracle = true;
            m_isNodeLanFree = new Boolean(event.getIsNodeLanFree()).booleanValue();

            if(m_isNodeLanFree)
              m_isNodeOracle = false;
          }

          if(event.getScheduleName() != null)
            m_insertFields_activity.put("scheduleName", event.getScheduleName());

          if(event.getBytes() != null)
            m_insertFields_activity.put("numberOfBytesTransferred", event.getBytes());

          if(event.getStatus() != null)
            m_insertFields_activity.put("status", event.getStatus());

          if(event.getNumber() != null)
            m_insertFields_activity.put("sessionId", event.getNumber());

          if(event.getBackupType() != null)
            m_insertFields_activity.put("backupType", event.getBackupType());

          // When both are present, the event's session id overwrites the value taken from
          // getNumber just above.
          if(event.getSessionId() != null)
            m_insertFields_activity.put("sessionId", event.getSessionId());

          if(event.getExamined() != null)
            m_insertFields_activity.put("numberOfObjectsInspected", event.getExamined());

          if(event.getAfftected() != null)
            m_insertFields_activity.put("numberOfObjectsBacked", event.getAfftected());

          if(event.getFailed() != null)
            m_insertFields_activity.put("numberOfObjectsFailed", event.getFailed());

        }
      }
    }
  }

  /**
   * Fills the activity map from each summary model named tsmsumInfo, compared case-insensitively.
   * Other model names are skipped, and a missing property leaves its key untouched.
   */
  private void getSummaryData(List genericDO, final int deviceid)
  {
    m_Logger.info(CN + " getSummaryData...");

    if(genericDO != null && genericDO.size() > 0)
    {
      BackupDBUtil util = new BackupDBUtil();
      m_insertFields_activity.put("deviceId", new Integer(deviceid));
      m_insertFields_activity.put("tableName","Summary");
      Iterator iter = genericDO.iterator();
      while(iter.hasNext())
      {
        GenericDataModel gdm = (GenericDataModel)iter.next();
        String gdoName = gdm.getDataModelName();

        if(gdoName.equalsIgnoreCase("tsmsumInfo"))
        {
          Map properties = gdm.getProperties();
          if(properties != null)
          {
            // Updates the LAN-free flag only when the property exists; any text other than true,
            // ignoring case, sets it to false.
            if(properties.containsKey("isNodeLanFree"))
            {
              m_isNodeLanFree = new Boolean((String)properties.get("isNodeLanFree")).booleanValue();
            }
          }
          for(int x = 0; (summaryProperties != null) && (x< summaryProperties.length); x++)
          {
            String key = summaryProperties[x];
            String value = (String)gdm.getProperties(summaryProperties[x]);
            if(value != null)
            {
              if(key != null && key.equalsIgnoreCase("START_TIME_MS"))
              {
                m_insertFields_activity.put("time", value);
                // Keeps the full millisecond string as time, and its seconds part as jobId, by
                // dropping the last three characters.
                m_insertFields_activity.put("jobId",value.substring(0, value.length()-3));
              }
              if(key != null && key.equalsIgnoreCase("END_TIME_MS"))
              {
                // Stored here as a String, while getEventsData stores a Long; the elapsed-time
                // code reads either form through String.valueOf.
                m_insertFields_activity.put("backupEndTime", new Long(value).toString());
                // An end time of exactly 0 is stored but not added to the device's timestamp list.
                if (value != null && !(value.equals("0")))
                {
                  List timeStamps = (List) m_TimeStampsMap.get(new Integer(deviceid));
                  if (timeStamps != null)
                  {
                    timeStamps.add(new Long(value));
                  }
                }
              }
              if(key != null && key.equalsIgnoreCase("ACTIVITY"))
                m_insertFields_activity.put("activityLevel", value);

              if(key != null && key.equalsIgnoreCase("ENTITY_IP"))
              {
                String nodeNameWithIP = value;

                m_Logger.debug("TSMNodeContainer.getSummaryData() " +
                             "clientNameWithIP " + nodeNameWithIP +
                             "clientName ->"           + BackupUtil.extractClientName(nodeNameWithIP));

                m_insertFields_activity.put("nodeName",  BackupUtil.extractClientName(nodeNameWithIP));
                m_insertFields_activity.put("clientDevId",
                                             new Integer(util.getClientId(value, m_insertFields_activity))
                                           );
              }
              if(key != null && key.equalsIgnoreCase("SCHEDULE_NAME"))
                m_insertFields_activity.put("scheduleName", value);
              if(key != null && key.equalsIgnoreCase("BYTES"))
              {
                m_insertFields_activity.put("numberOfBytesTransferred", value);
              }
              // YES and NO, in any case, become Successful and Failed; any other value is stored
              // unchanged.
              if(key != null && key.equalsIgnoreCase("SUCCESSFUL"))
              {
                if(value.equalsIgnoreCase("YES"))
                  value = "Successful";
                else if(value.equalsIgnoreCase("NO"))
                  value = "Failed";

                m_insertFields_activity.put("status", value);
              }
              if(key != null && key.equalsIgnoreCase("NUMBER"))
              {
                m_insertFields_activity.put("sessionId", value);
              }
              if(key != null && key.equalsIgnoreCase("backupType"))
                m_insertFields_activity.put("backupType", value);

              if(key != null && key.equalsIgnoreCase("EXAMINED"))
                m_insertFields_activity.put("numberOfObjectsInspected", value);

              if(key != null && key.equalsIgnoreCase("AFFECTED"))
                m_insertFields_activity.put("numberOfObjectsBacked", value);

              if(key != null && key.equalsIgnoreCase("FAILED"))
                m_insertFields_activity.put("numberOfObjectsFailed", value);
            }
          }  //summaryProperties
        } //if gdoName
      } //iter

    } //genericDO

  }


  /**
   * Formats epoch milliseconds as day name, month, day, time, zone and year in the given zone.
   * Zero or negative input returns N/A, which is how a missing start time shows up in Manual-
   * schedule names.
   */
  public String convertToDateTime(long time, TimeZone tz)
  {
    if(time <= 0)
      return "N/A";

    // A new formatter is made on every call, and its zone is set before formatting.
    SimpleDateFormat  formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
    formatter.setTimeZone(tz);

    Date d = new Date(time);

    return formatter.format(d);
  }

  /**
   * Looks up the device's stored time-zone id on its own pooled connection. It falls back to the
   * JVM default when there is no row or the query fails.
   */
  public TimeZone getTimeZone(int deviceId)
  {
    String queryString =
       "SELECT backupServerTimeZoneId FROM devices WHERE DeviceId = " +
       deviceId + " AND " +
       "backupServerTimeZoneId" + " IS NOT NULL";

    DataManager dataMgr = DataManager.getInstance();
    DataConnection connection = null;
    TimeZone tz = TimeZone.getDefault();
    try
    {
      connection = dataMgr.getConnection();
      ResultSet rs = connection.executeQuery(queryString);
      if (rs.next()) {
        // TimeZone.getTimeZone returns GMT for an id it does not recognise rather than failing.
        tz = TimeZone.getTimeZone(rs.getString("backupServerTimeZoneId"));
      }
    }
    catch(SQLException e)
    {
      m_Logger.error(e);
    }
    finally
    {
      dataMgr.releaseConnection(connection);
    }
    return tz;
  }

  /**
   * Returns true when tsm_activity already holds a Failed row with the same start time, device,
   * session, node and schedule. Query errors are logged and count as no duplicate, so the trap is
   * still sent.
   */
  private boolean isDuplicateClient(Map insertFields)
  {
    boolean isDuplicateClient = false;
    DataManager dataMgr = DataManager.getInstance();
    DataConnection con = null;
    try
    {
      // Uses its own connection from the pool, separate from the one doing the delete and insert.
      con = dataMgr.getConnection();
      String query =
            "select time from tsm_activity where time=" +
            sqlNumber((String) insertFields.get("time")) + " AND " +
            "DeviceId" + " ="
            + ((Integer) insertFields.get("deviceId")).intValue()  +
            " AND " + "sessionID" + "=" +
            "'" + escapeSql((String) insertFields.get("sessionId")) + "'" +
            " AND " + "nodeName" + "=" +
            "'" + escapeSql((String) insertFields.get("nodeName")) + "'" +
            " AND " + "scheduleName" + "=" +
            "'" + escapeSql((String) insertFields.get("scheduleName")) + "'" +
            " AND " +  "status" + " =" + "'" + "Failed" + "'";

      String msg = "select query = " + query;
      m_Logger.debug(msg);
      // Only the existence of a row matters; its column value is never read.
      ResultSet rs = con.executeQuery(query);
      if(rs.next())
      {
        isDuplicateClient = true;
      }
    }
    catch(SQLException se)
    {
      m_Logger.error(se);
    }
    finally
    {
      dataMgr.releaseConnection(con);
    }
    return isDuplicateClient;
  }

  // Escapes a value for use inside a single-quoted SQL literal; null stays null.
  private static String escapeSql(Object value)
  {
    if(value == null)
      return null;
    // Backslashes are doubled first and quotes second, so the backslashes added by quoting are not
    // doubled again. For example, a'b\c becomes a''b\\c.
    return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
  }

  // Renders a value as an unquoted SQL integer literal; null stays null.
  private static String sqlNumber(Object value)
  {
    if(value == null)
      return null;
    // Round-trips through Long.parseLong so only a plain integer reaches the query. For example, "
    // 42 " becomes 42, and non-numeric text throws NumberFormatException.
    return String.valueOf(Long.parseLong(String.valueOf(value).trim()));
  }


}
