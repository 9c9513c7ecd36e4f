/*
 * Writes daily per-client ARCserve backup summaries into ent_bu_client_summary. performRollup
 * first sets the shared time zone and backup start hour, which begin as the JVM default zone and
 * the system parameter "backupStartTime" and are replaced by the device's own backup-window
 * settings when present. It then calls writeDailyRecords, which turns the timestamps into a period
 * count and a starting position. writeSummaryData walks those periods, asks ArcServeMetadata for
 * the per-client results inside each time range, and either inserts or updates one summary row per
 * client and group. The zone and hour must be set before writeSummaryData runs, because every
 * range and day-count calculation reads them.
 */
package parse.sys.backup.arcserve;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupClient;
import parse.sys.backup.rollup.BackupRangeCalculator;
import parse.sys.backup.rollup.RollupCalculator;
import parse.sys.backup.utils.BackupMonitorRefreshTime;

public class ArcServeClientSummaryCalculator
    extends RollupCalculator implements BuModuleConstants
{
    private final Logger m_Logger = Logger.getLogger(ArcServeClientSummaryCalculator.class.getName());

    public ArcServeClientSummaryCalculator() {
    	super("ARCserve");
    }

    /**
     * The order of steps matters: javaTimeZoneId and backupStartHour are read by writeSummaryData,
     * so they are settled here before writeDailyRecords is called. A device value that is null
     * leaves the system-wide default in place.
     */
    public void performRollup(List timeStamps, int devId)
    throws SQLException {
    	CollectionDatabaseHandler cbh = new CollectionDatabaseHandler();
    	javaTimeZoneId = TimeZone.getDefault().getID();
    	// Integer.parseInt throws NumberFormatException if the system parameter is not a whole
    	// number, so the rollup stops before any database work.
    	backupStartHour = Integer.parseInt(cbh.getSSPValue("backupStartTime"));
    	Map backupWindowDetails = cbh.getBackupWindowDetails(devId);
    	String deviceJavaTimeZoneString = (String)backupWindowDetails.get("backupServerTimeZoneId");
    	String deviceBackupWindowStartHour = (String)backupWindowDetails.get("backupWindowStartTime");
    	if(deviceJavaTimeZoneString != null) {
    		javaTimeZoneId = deviceJavaTimeZoneString;
    	}
    	if(deviceBackupWindowStartHour != null) {
    		// The device's start hour is a string, so a non-numeric value throws
    		// NumberFormatException here, after the time zone has already been switched.
    		backupStartHour = new Integer(deviceBackupWindowStartHour);
    	}
    	writeDailyRecords(timeStamps, devId);
    }

    /**
     * The table built by getDayCount must hold "loopCount", because writeSummaryData unboxes it
     * without a null check; the "Daily" unit makes each loop step cover one day.
     */
    protected void writeDailyRecords(List timeStamps, int devId)
    throws SQLException {
    	Hashtable param = getDayCount(timeStamps, javaTimeZoneId);
        writeSummaryData(param, "Daily", devId);
    }

    /**
     * A single pooled connection is used for every select, insert and update across all periods,
     * and it is released in the finally block. The unit string picks both the range function and
     * how the period counters advance at the end of each pass.
     */
    protected void writeSummaryData(Hashtable param, String unit, int deviceId)
     throws SQLException
    {
        String METHOD_NAME = "writeSummaryData";
            DataManager dataMgr = DataManager.getInstance();
            DataConnection con = dataMgr.getConnection();
            try
            {

              int currentYear = 0;
              int currentMonth = 0;
              int currentWeekOfYear = 0;
              int currentDayOfYear = 0;
              int currentHourOfDay = 0;
              int currentDayOfMonth = 0;
              // A missing "loopCount" key causes a NullPointerException. Each missing position key
              // leaves its counter at 0. A loopCount of 0 writes nothing.
              int loopCount = ((Integer) param.get("loopCount")
                               ).intValue();
              if (param.get("currentYear") != null)
                currentYear = ((Integer) param.get("currentYear")).intValue();
              if (param.get("currentMonth") != null)
                currentMonth = ((Integer) param.get("currentMonth")).intValue();
              if (param.get("currentWeekOfYear") != null)
                currentWeekOfYear = ( (Integer) param.get("currentWeekOfYear")).
                    intValue();
              if (param.get("currentDayOfYear") != null)
                currentDayOfYear = ( (Integer) param.get("currentDayOfYear")).
                    intValue();
              for (int i = 0; i < loopCount; i++)
              {
                long[] range = null;
                // The unit chooses the range: Monthly uses year and month, Weekly uses year and
                // week, and Daily uses year and day of year; all of them shift the boundaries by
                // backupStartHour in javaTimeZoneId.
                if (unit.equalsIgnoreCase("Monthly"))
                {
                  range = BackupRangeCalculator.getMonthRange(currentYear, currentMonth, backupStartHour,
                                                              0, javaTimeZoneId);
                }
                else if (unit.equalsIgnoreCase("Weekly"))
                {
                 range = BackupRangeCalculator.getWeekRange(currentYear,
                                                                currentWeekOfYear,backupStartHour, 0, javaTimeZoneId);
                }
                else if (unit.equalsIgnoreCase("Daily"))
                {
                   range = BackupRangeCalculator.getDayRange(currentYear,
                                                                     currentDayOfYear,backupStartHour, 0,
                                                                     javaTimeZoneId);
                }

                // The range array is read as [from, to, startTime]. from and to limit the client
                // query, and startTime becomes the row's Time key, so every client in one period
                // shares the same Time value.
                long from = range[0];
                long to = range[1];
                long startTime = range[2];
                String clientName = "";
                String groupName = "";
                int clientDevId = 0;

                // The returned map's keys are strings of the form "clientDevId,group", and each
                // maps to a BackupClient holding that client's totals for the range.
                HashMap clients = ArcServeMetadata.
                                      getASVClientParam(from, to, deviceId);

                Set keys = clients.keySet();
                Iterator iter = keys.iterator();
                while (iter.hasNext())
                {
                  String clientAndGroup =  (String) iter.next();
                  // Both values are reset for every key, so a key with fewer tokens cannot inherit
                  // the previous client's device id or group.
                  clientDevId = 0; groupName = "";
                  BackupClient backupClient = (BackupClient) clients.get(clientAndGroup);
                  // The key is split on commas. For example, "42,Nightly" gives clientDevId 42 and
                  // group "Nightly". A key of just "42" leaves the group empty, so that entry is
                  // skipped below. A non-numeric first token throws NumberFormatException.
                  StringTokenizer tokenizer = new StringTokenizer(clientAndGroup, ",");
                  if(tokenizer.hasMoreTokens())
                	  clientDevId = Integer.parseInt(tokenizer.nextToken());
                  if(tokenizer.hasMoreTokens())
                	  groupName = dataMgr.normalizeSQLString(tokenizer.nextToken());

                  long clientStartTime = 0;
                  long clientEndTime = 0;
                  double backedupMB = 0.0;
                  double restoredMB = 0.0;
                  double copiedMB = 0.0;
                  String backupType = "";
                  String finalstatus = "";
                  String backupWindow = "";
                  String jobGroupId = "";
                  long successfulDuration = 0;
                  int exceptionCount = 0;

                  // Entries without a group produce no row at all.
                  if (!groupName.equalsIgnoreCase(""))
                  {
                    clientStartTime = backupClient.getClientStartTime();
                    clientEndTime = backupClient.getClientEndTime();
                    long totalDuration = clientEndTime -
                                         clientStartTime;
                    // A negative span is clamped to zero; for example, a start of 1000 and an end
                    // of 900 is stored as totalDuration 0.
                    if (totalDuration < 0) totalDuration = 0;
                    backedupMB = backupClient.getBackedupAmount();
                    backupType = backupClient.getBackupType();
                    successfulDuration = backupClient.getActualDuration();
                    if (successfulDuration < 0)
                      successfulDuration = 0;
                    exceptionCount = backupClient.getTotalExceptions();
                    clientName = backupClient.getClientName();
                    finalstatus = backupClient.getFinalStatus();
                    backupWindow = backupClient.getBackupWindow();
                    restoredMB = backupClient.getRestoredMB();
                    copiedMB = backupClient.getCopiedMB();


                    // A row is written only when the client has a name, because clientName is part
                    // of the row's lookup key. The other text values are normalized only when they
                    // are non-null.
                    if (clientName != null)
                    {
                      clientName = dataMgr.normalizeSQLString(clientName);
                      if (backupWindow != null)
                        backupWindow = dataMgr.normalizeSQLString(backupWindow);
                      if (backupType != null)
                        backupType = dataMgr.normalizeSQLString(backupType);
                      if (finalstatus != null)
                        finalstatus = dataMgr.normalizeSQLString(finalstatus);
                	      // The existence check uses the full row identity: Time, DeviceId,
                	      // clientName, clientGroup and os fixed to 'ARCserve'. The name and group
                	      // have already gone through normalizeSQLString before they are placed in
                	      // the quoted literals.
                	      String query = "select Time from " + "ent_bu_client_summary" + " where Time=" + startTime +
                                     " AND " + "DeviceId" + " =" + deviceId +
                                     " AND " + "clientName" + "=" + "'" +
                                     clientName + "'" + " AND " + "clientGroup" +
                                     "=" +
                                     "'" + groupName + "'" + " AND " + "os" +
                                     "=" + "'" + "ARCserve" + "'";
                      String msg = "select query = " + query;
                      m_Logger.debug(msg);
                      boolean found = false;
                      ResultSet rs1 = con.executeQuery(query);
                      // The rows are only counted for existence; any match at all switches the
                      // write to an update.
                      while (rs1.next())
                      {
                        found = true;
                      }
                      if (! (found))
                      {
                        // A new row also fills jobGroupID, which is always the empty string here
                        // because jobGroupId is never reassigned in this method.
                        String insert = "insert into " + "ent_bu_client_summary" + "(" +
                                        "DeviceId"
                                        + ", " + "Time" + " , " + "os" +
                                        " , " +
                                        "clientGroup" + " , " + "clientName" +
                                        ", " +
                                        "jobGroupID" + ", " +
                                        "clientStartTime" +
                                        ", " + "clientEndTime" + ", " +
                                        "totalDuration" +
                                        ", " + "successfulDuration" + ", " +
                                        "backupWindow" +
                                        ", " + "backedupAmount" + ", " +
                                        "backupType" + ", " + "totalExceptions" +
                                        ", " + "finalStatus" + ", " +
                        				"clientDevId" + ", " + "restoredMB" + ", " + "copiedMB" +
                                        ") values( " + deviceId + ", " +
                                        startTime
                                        + ", '" + "ARCserve" + "'" + ", '" +
                                        groupName + "'" +
                                        ", '" + clientName + "'" + ", '" +
                                        jobGroupId +
                                        "'" + ", " + clientStartTime + ", " +
                                        clientEndTime +
                                        ", " + totalDuration + ", " +
                                        successfulDuration + ", '" +
                                        backupWindow + "'" + ", " + backedupMB +
                                        ", '" + backupType + "'" + ", " +
                                        exceptionCount + ", '" + finalstatus +
                                        "'" + ", " + clientDevId +
                                        ", " + restoredMB + ", " + copiedMB + ")";

                        msg = "Insert stmt = " + insert;
                        m_Logger.debug(msg);
                        con.executeUpdate(insert);
                        // The monitor refresh time is updated after every single write, so it
                        // reflects the most recent row written.
                        BackupMonitorRefreshTime.setRefreshTime(System.
                            currentTimeMillis());
                      }
                      else
                      {
                        // An existing row has its metrics and clientDevId overwritten in place.
                        // The identity columns and jobGroupID are left as they were, and the WHERE
                        // clause repeats the key used by the select.
                        String update = "update " + "ent_bu_client_summary" + " set " +
                                        "clientStartTime" + "=" +
                            clientStartTime + ", " +
                                        "clientEndTime" + "=" + clientEndTime +
                                        ", " +
                                        "totalDuration" + "=" + totalDuration +
                                        ", " +
                                        "successfulDuration" + "=" +
                                        successfulDuration +
                                        ", " + "backedupAmount" + "=" +
                            backedupMB + ", " +
                                        "backupWindow" + "='" +
                                        backupWindow + "'" +
                                        ", " + "backupType" + "='" + backupType +
                                        "'" +
                                        ", " + "totalExceptions" + "=" + exceptionCount +
                                        ", " +
                                        "finalStatus" + "='" + finalstatus +
                                        "'" +
                                        ", " + "clientDevId"  + "=" + clientDevId + ", " +
                  		                "restoredMB" + "=" + restoredMB  + ", " + "copiedMB" + "=" + copiedMB +
                                        " where " + "Time" + "=" + startTime + " AND " +
                                        "DeviceId" + " =" + deviceId + " AND " +
                                        "clientName" + "=" + "'" +
                                        clientName + "'" + " AND " +
                                        "clientGroup" + "=" + "'" +
                                        groupName + "'" + " AND " + "os" +
                                        "=" +
                                        "'" + "ARCserve" + "'";
                        msg = "Update stmt = " + update;
                        m_Logger.debug(msg);
                        con.executeUpdate(update);
                        BackupMonitorRefreshTime.setRefreshTime(System.
                            currentTimeMillis());
                      }
                    }
                  }
                }
                // The counters advance to the next period only after all clients of the current
                // period have been written.
                if (unit.equalsIgnoreCase("Yearly"))
                  currentYear++;
                else if (unit.equalsIgnoreCase("Monthly"))
                {
                  currentMonth++;
                  // For example, month 12 becomes 13, which wraps to month 1 of the next year.
                  if (currentMonth == 13)
                  {
                    currentMonth = 1;
                    currentYear++;
                  }
                }
                else if (unit.equalsIgnoreCase("Weekly"))
                {
                   currentWeekOfYear++;
                   // Weeks wrap after 52: week 52 becomes 53, which resets to week 1 and moves to
                   // the next year.
                   if(currentWeekOfYear == 53) {
                	   currentWeekOfYear = 1;
                	   currentYear++;
                	   }
                }
                else if (unit.equalsIgnoreCase("Daily"))
                {
                  currentDayOfYear++;
                  Calendar cal = Calendar.getInstance();
                  cal.setTimeZone(TimeZone.getTimeZone(javaTimeZoneId));
                  cal.set(currentYear, 1, 1, 0, 0, 0);
                  // The actual maximum of DAY_OF_YEAR depends only on the year set on the
                  // calendar, giving 365 or 366. In a leap year, day 366 advances to 367 and wraps
                  // to day 1 of the next year.
                  int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                  if (currentDayOfYear == noOfDays + 1)
                  {
                    currentDayOfYear = 1;
                    currentYear++;
                  }
                }
                else if (unit.equalsIgnoreCase("Hourly"))
                {
                   currentHourOfDay++;
                   // Hour 23 advances to 24, which wraps to hour 0 and moves on a day. The
                   // year-end check below then applies the same day-of-year wrap used by the daily
                   // unit.
                   if(currentHourOfDay == 24) {
                	   currentHourOfDay = 0;
                	   currentDayOfYear++;
                	   }
                   Calendar cal = Calendar.getInstance();
                   cal.setTimeZone(TimeZone.getTimeZone(javaTimeZoneId));
                   cal.set(currentYear, 1, 1, 0, 0, 0);
                   int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                   if (currentDayOfYear == noOfDays + 1)
                   {
                        currentDayOfYear = 1;
                        currentYear++;
                   }
                }
              }
            }
            finally
            {
              // The connection is returned to the pool even when a query, a parse or a lookup
              // throws partway through the loop.
              dataMgr.releaseConnection(con);
            }
    }
}
