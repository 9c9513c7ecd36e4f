/*
 * Rolls backup job data up into one row per group and day in the ent_bu_group_summary table for a
 * single device. performRollup sets the inherited time zone and backup-window start hour, first
 * from the JVM default and a stored setting and then, for the listed software types, from the
 * device's own window details. writeDailyRecords then turns the timestamps into a starting day and
 * a loop count, and writeSummaryData walks forward one period at a time. For each period it asks
 * RollupMetadata for the active groups, their window, their amounts and their client counts by
 * status, inserts or updates the summary row, and copies the group's status over from
 * ent_bu_group_status. Both inherited values must be set by performRollup before writeSummaryData
 * reads them.
 */
package parse.sys.backup.rollup;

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
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import parse.sys.backup.utils.BackupMonitorRefreshTime;

/**
 * This class is used for Group rollup process.
 */
public class GroupSummaryCalculator extends RollupCalculator implements BuModuleConstants {
    private final Logger m_Logger = Logger.getLogger(GroupSummaryCalculator.class.getName());

    /**
     * Group name and id list that is passed on to RollupMetadata only for the one software type
     * checked in writeSummaryData; it stays null when the one-argument constructor is used.
     */
    private List groupNamesAndIds = null;

    /**
     * Leaves groupNamesAndIds null, so this form suits software types that never read that list.
     */
    public GroupSummaryCalculator(String buSoftwareType) {
        super(buSoftwareType);
    }

    public GroupSummaryCalculator(String buSoftwareType, List groupNamesAndIds) {
        super(buSoftwareType);
        this.groupNamesAndIds = groupNamesAndIds;
    }

    /**
     * Method which calls the required methods for group summary rollup.
     *
     * @param timeStamps, timeStamps in Calendar objects,
     * @param devId, device id for which rollup needs to be taken i.e. for legato each blades
     * @throws SQLException
     */
    @Override
    public void performRollup(List timeStamps, int devId) throws SQLException {
        CollectionDatabaseHandler cbh = new CollectionDatabaseHandler();
        // Defaults come first: the JVM's default zone and the stored backupStartTime setting,
        // parsed as an hour. A missing or non-numeric setting makes Integer.parseInt throw
        // NumberFormatException before any rollup starts.
        javaTimeZoneId = TimeZone.getDefault().getID();
        backupStartHour = Integer.parseInt(cbh.getSSPValue("backupStartTime"));

        // Only these software types read per-device window details; any other type keeps the
        // defaults above. Because equalsIgnoreCase is used, case differences in the type string
        // still match.
        if (buSoftwareType.equalsIgnoreCase("TSM") ||
               (buSoftwareType.equalsIgnoreCase("Backup Exec")) ||
               (buSoftwareType.equalsIgnoreCase("NetBackup")) ||
               (buSoftwareType.equalsIgnoreCase("Legato")) ||
               (buSoftwareType.equalsIgnoreCase("CommVault Galaxy")) ||
               (buSoftwareType.equalsIgnoreCase("Backup Express")) ||
               (buSoftwareType.equalsIgnoreCase("ARCserve"))) {
            Map backupWindowDetails = cbh.getBackupWindowDetails(devId);
            String deviceJavaTimeZoneString = (String) backupWindowDetails.get("backupServerTimeZoneId");
            String deviceBackupWindowStartHour = (String) backupWindowDetails.get("backupWindowStartTime");

            // Each device value overrides its default on its own, so a device that has a zone but
            // no start hour keeps the stored start hour. The start-hour string is parsed by new
            // Integer and unboxed into the int field; a non-numeric value throws
            // NumberFormatException.
            if (deviceJavaTimeZoneString != null)
                javaTimeZoneId = deviceJavaTimeZoneString;
            if (deviceBackupWindowStartHour != null)
                backupStartHour = new Integer(deviceBackupWindowStartHour);
        }

        m_Logger.info("GroupSummaryCalculator.performRollup() Time Zone --> "
                       + javaTimeZoneId + " for deviceid --> " + devId);
        m_Logger.info("GroupSummaryCalculator.performRollup() Backup Window Start Hour (0-24) --> "
                        + backupStartHour + " for deviceid --> " + devId);

        // Only daily records are written here. The zone and start hour above must already be set,
        // because writeSummaryData reads them to build every period range.
        writeDailyRecords(timeStamps, devId);
    }

    /**
     * To write daily records of group summary table.
     *
     * @param timeStamps, timeStamps in Calendar objects,
     * @param devId device/creator id for which rollup needs to be taken i.e. for legato each blades
     * @throws SQLException
     */
    @Override
    protected void writeDailyRecords(List timeStamps, int devId) throws SQLException {
        // getDayCount builds the table of loop count and starting values in the chosen zone, and
        // writeSummaryData reads the loopCount, currentYear and currentDayOfYear keys from it for
        // the daily unit.
        Hashtable param = getDayCount(timeStamps, javaTimeZoneId);
        writeSummaryData(param, "Daily", devId);
    }

    /**
     * Method which calculates values for group summary table
     *
     * @param param, Hashtable which contains the loop count and the starting year, month, week and day
     * @param unit, DAILY,WEEKLY
     * @throws SQLException
     */
    @Override
    protected void writeSummaryData(Hashtable param, String unit, int deviceId) throws SQLException {
        final String METHOD_NAME = "writeSummaryData";
        DataManager dataMgr = DataManager.getInstance();
        // One connection serves the whole loop, including the insert, update and delete steps, and
        // the finally block releases it even when a query throws.
        DataConnection con = dataMgr.getConnection();
        try {
            int i = 0;
            int currentYear = 0;
            int currentMonth = 0;
            int currentWeekOfYear = 0;
            int currentDayOfYear = 0;
            int currentHourOfDay = 0;
            int currentDayOfMonth = 0;
            // loopCount must be present, since a missing key fails on unboxing. The other start
            // values fall back to 0 when their keys are absent.
            int loopCount = ((Integer) param.get("loopCount")).intValue();
            if (param.get("currentYear") != null) {
                currentYear = ((Integer) param.get("currentYear")).intValue();
            }
            if (param.get("currentMonth") != null) {
                currentMonth = ((Integer) param.get("currentMonth")).intValue();
            }
            if (param.get("currentWeekOfYear") != null) {
                currentWeekOfYear = ((Integer) param.get("currentWeekOfYear")).intValue();
            }
            if (param.get("currentDayOfYear") != null) {
                currentDayOfYear = ((Integer) param.get("currentDayOfYear")).intValue();
            }

            // Each pass handles one period, then advances the counters at the bottom. loopCount
            // consecutive periods are therefore processed, starting from the one given in param.
            while (i < loopCount) {
                long[] range = null;
                if (unit.equalsIgnoreCase("Monthly")) {
                    range = BackupRangeCalculator.getMonthRange(currentYear,
                                                            currentMonth,
                                                            backupStartHour,
                                                            0,
                                                            javaTimeZoneId);
                } else if (unit.equalsIgnoreCase("Weekly")) {
                    range = BackupRangeCalculator.getWeekRange(currentYear,
                                                            currentWeekOfYear,
                                                            backupStartHour,
                                                            0,
                                                            javaTimeZoneId);
                } else if (unit.equalsIgnoreCase("Daily")) {
                    range = BackupRangeCalculator.getDayRange(currentYear,
                                                            currentDayOfYear,
                                                            backupStartHour,
                                                            0,
                                                            javaTimeZoneId);
                }
                // range[0] and range[1] bound the period passed to every RollupMetadata query, and
                // range[2] becomes the time value that keys the summary row for this period.
                long from = range[0];
                long to = range[1];
                long startTime = range[2];

                String jobId = "";
                String groupName = "";
                //Getting groups in DateRange
                List groups = null;
                String buSoftType = getBuSoftwareType();
                // Only this one type passes the constructor's group list on. That list may be null
                // when the one-argument constructor was used.
                if (buSoftType.equalsIgnoreCase("Legato")) {
                    groups = RollupMetadata.getGroupNames(from, to, buSoftType, deviceId, groupNamesAndIds);
                } else {
                    groups = RollupMetadata.getGroupNames(from, to, buSoftType, deviceId);
                }
                Iterator iter = groups.iterator();
                while (iter.hasNext()) {
                    String groupNameAndGroupId = (String) iter.next();
                    // Each entry has the form name|id. For example, "GroupA|17" gives groupName
                    // GroupA and jobId 17, and both pass through normalizeSQLString before they
                    // are placed in SQL text.
                    StringTokenizer tokenizer = new StringTokenizer(groupNameAndGroupId, "|");
                    if (tokenizer.hasMoreTokens()) {
                        groupName = dataMgr.normalizeSQLString(tokenizer.nextToken());
                    }
                    if (tokenizer.hasMoreTokens()) {
                        jobId = dataMgr.normalizeSQLString(tokenizer.nextToken());
                    }

                    // Every metric starts at zero or an empty string, so any key missing from the
                    // maps that RollupMetadata returns is stored as 0 or ''.
                    long groupStartTime = 0L;
                    long groupEndTime = 0L;
                    long groupDuration = 0L;
                    double backupMB = 0;
                    double restoredMB = 0;
                    double copiedMB = 0;
                    double duplicatedMB = 0;
                    double migratedMB = 0;
                    String backupType = "";
                    String backupWindow = "";

                    int clientsFailed = 0;
                    int clientsInprogress = 0;
                    int clientsSuccessful = 0;
                    int clientsInactive = 0;
                    int clientsWithWarning = 0;
                    int clientsUnknown = 0;
                    int clientsMissed = 0;

                    HashMap param1 = RollupMetadata.getGroupBackupWindow(from, to, groupName, buSoftType, deviceId, jobId);
                    if (param1.get("backupStartTime") != null) {
                        groupStartTime = ((Long) param1.get("backupStartTime")).longValue();
                    }
                    if (param1.get("backupEndTime") != null) {
                        groupEndTime = ((Long) param1.get("backupEndTime")).longValue();
                    }
                    if (param1.get("backupDuration") != null) {
                        groupDuration = ((Long) param1.get("backupDuration")).longValue();
                    }
                    // A negative duration is clamped, so -5 becomes 0. Start and end times are
                    // stored exactly as returned.
                    if (groupDuration < 0) {
                        groupDuration = 0L;
                    }
                    if (param1.get("timeWindow") != null) {
                        backupWindow = dataMgr.normalizeSQLString((String) param1.get("timeWindow"));
                    }
                    // Each client status needs its own count query for the same range, group,
                    // device and job.
                    clientsSuccessful=RollupMetadata.getClientCountForGroup(from, to, groupName, deviceId, "Successful", jobId,buSoftType);

                    HashMap param2 = RollupMetadata.getbackedupMBForGroup(from, to, groupName, deviceId, jobId, buSoftType);
                    if (param2.get("backupMB") != null) {
                        backupMB = ((Double) param2.get("backupMB")).doubleValue();
                    }
                    if (param2.get("restoredMB") != null) {
                        restoredMB = ((Double) param2.get("restoredMB")).doubleValue();
                    }
                    if (param2.get("copiedMB") != null) {
                        copiedMB = ((Double) param2.get("copiedMB")).doubleValue();
                    }
                    if (param2.get("duplicatedMB") != null) {
                        duplicatedMB = ((Double) param2.get("duplicatedMB")).doubleValue();
                    }
                    if (param2.get("migratedMB") != null) {
                        migratedMB = ((Double) param2.get("migratedMB")).doubleValue();
                    }

                    clientsFailed=RollupMetadata.getClientCountForGroup(from, to, groupName, deviceId, "Failed", jobId,buSoftType);
                    clientsInprogress=RollupMetadata.getClientCountForGroup(from, to, groupName, deviceId, "In Progress", jobId,buSoftType);
                    clientsInactive=RollupMetadata.getClientCountForGroup(from, to, groupName, deviceId, "InActive", jobId,buSoftType);
                    clientsWithWarning=RollupMetadata.getClientCountForGroup(from, to, groupName, deviceId, "Warning", jobId,buSoftType);
                    clientsUnknown=RollupMetadata.getClientCountForGroup(from, to, groupName, deviceId, "Unknown", jobId,buSoftType);
                    clientsMissed=RollupMetadata.getClientCountForGroup(from,to,groupName,deviceId,"Missed",jobId,buSoftType);

                    //successfull once again includes warning clients as well
                    clientsSuccessful += clientsWithWarning;

                    if (groupName != null) {
                          if (buSoftType.equalsIgnoreCase("NetBackup")) {
                            // For this one type, in-progress rows that are older than the current
                            // period are removed before the existence check, so the check below no
                            // longer matches them.
                            deletePreviousRecord(deviceId, groupName, jobId, con, startTime);
                          }
                          // A row counts as existing when it has this period's time or still has
                          // clients in progress. A row left in progress from an earlier period is
                          // therefore updated in place instead of getting a second row, and the
                          // update below uses the same condition.
                          String str1 = "select " + "time" + " from " + "ent_bu_group_summary" + " where " + "DeviceId" + " =" + deviceId + " AND (" +
                                        "time" + "=" + startTime +
                                        "  OR " + "clientsInProgress" + " > 0 )" +
                                        " AND " + "groupName" + "='" + groupName + "'" +
                                        " AND " + "jobID"+ "='"+jobId+"'";

                        String msg = "select query in GroupSummaryCalculator : " + str1;
                        m_Logger.info(msg);
                        boolean found = false;
                        ResultSet rs1 = con.executeQuery(str1);

                        //check for already existing entry:
                        while (rs1.next()) {
                            found = true;
                        }
                        if (!found) {
                            // The insert stores the software type in the os column and the period
                            // start in time, along with every amount and count gathered above.
                            String str2 = "insert into " + "ent_bu_group_summary" + "(" + "DeviceId" + ", " +
                                        "time" + " , " + "os" + " , " + "groupName" + ", " + "groupStartTime" + ", " + "groupEndTime" + ", " +
                                        "groupDuration" + ", " + "backupWindow" +
                                        ", " + "backedupAmount" + ", " + "backupType" + ", " + "clientsSuccessful" +
                                        ", " + "clientsFailed" + ", " + "clientsInProgress" + ", " + "clientsInactive" + ", " +
                                        "clientsUnknown" + ", " + "jobID" + ", " + "restoredMB" + ", " + "clientsWithWarning" + ", " + "clientsMissed" + ", "
                                        + "copiedMB" + ", " + "duplicatedMB" + ", " + "migratedMB" + ") values( " +  deviceId + ", "
                                        + startTime + ", " + "'" + buSoftType + "'" + ", " + "'" + groupName + "'" + ", " + groupStartTime + ", " +
                                        groupEndTime + ", " + groupDuration + ", " +
                                        "'" + backupWindow + "'" + ", " + backupMB + ", " +
                                        "'" + backupType + "'" + ", " + clientsSuccessful + ", " +
                                        clientsFailed + ", " + clientsInprogress + ", " +
                                        clientsInactive + ", " + clientsUnknown + ", " + "'"+jobId+"'"+ ", " + restoredMB + ", " +
                                        clientsWithWarning + ", " + clientsMissed + ", " + copiedMB + ", " + duplicatedMB+ ","+migratedMB + ")";

                        m_Logger.info("Executing Group Rollup statement in if: " + str2);
                        con.executeUpdate(str2);
                        // The refresh time is stamped after each write so the monitor sees that
                        // summary data changed.
                        BackupMonitorRefreshTime.setRefreshTime(System.currentTimeMillis());
                    } else {
                        //update records
                        String str3 = "update " + "ent_bu_group_summary" + " set " + "groupStartTime" + "=" + groupStartTime + ", " +
                            "groupEndTime" + "=" + groupEndTime + ", " + "groupDuration" + "=" + groupDuration + ", " +
                            "backedupAmount" + "=" + backupMB + ", " + "backupWindow" + "=" +
                            "'" + backupWindow + "'" + ", " + "backupType" + "=" + "'" + backupType + "'" + ", " +
                            "clientsSuccessful" + "=" + clientsSuccessful + ", " + "clientsFailed" + "=" + clientsFailed + ", " +
                            "clientsInProgress" + "=" + clientsInprogress + ", " + "clientsInactive" + "=" + clientsInactive + ", " +
                            "clientsUnknown" + "=" + clientsUnknown + ", " + "jobID" + "=" + "'"+jobId+"'"+ ", " +
                            "restoredMB" + "=" + restoredMB + ", " + "clientsWithWarning" + "=" + clientsWithWarning + ", " +
                            "clientsMissed" + "=" + clientsMissed + ", " + "copiedMB" + "=" + copiedMB + ", "
                            + "duplicatedMB"+"="+duplicatedMB + ", " + "migratedMB" +"="+migratedMB+ " where " +
                            "DeviceId" + " =" + deviceId + " AND (" +
                            "time" +"="+startTime+" OR "+ "clientsInProgress" + " > 0 ) " +
                            " AND " + "groupName" + "='" + groupName + "'"
                            + " AND " + "jobID" + "='" + jobId + "'";

                        // The update can rewrite several rows at once, for example an earlier
                        // in-progress row and the current period's row. It does not change their
                        // time column, so an earlier in-progress row keeps its original period
                        // time.
                        m_Logger.info("Executing Group Rollup statement in else: " + str3);
                        con.executeUpdate(str3);
                        BackupMonitorRefreshTime.setRefreshTime(System.currentTimeMillis());
                    }
                    // For this type the name and id are passed to updateGroupStatus in swapped
                    // order, following the note that the two are interchanged for it.
                    if (buSoftType.equalsIgnoreCase("BakBone NetVault")) {
                        //in case of bakbone, groupName and jobID are interchanged...
                        updateGroupStatus(deviceId, jobId, groupName);
                    } else {
                        updateGroupStatus(deviceId, groupName, jobId);
                    }
                  }
                }
                if (unit.equalsIgnoreCase("Yearly")) {
                    ++currentYear;
                } else if (unit.equalsIgnoreCase("Monthly")) {
                    // Months wrap after 12: month 12 advances to 13, which resets to 1 and moves
                    // on to the next year.
                    if (++currentMonth == 13) {
                        currentMonth = 1;
                        currentYear++;
                    }
                } else if (unit.equalsIgnoreCase("Weekly")) {
                    // Weeks wrap after 52: week 52 advances to 53, which resets to week 1 of the
                    // next year.
                    if (++currentWeekOfYear == 53) {
                        currentWeekOfYear = 1;
                        currentYear++;
                    }
                } else if (unit.equalsIgnoreCase("Daily")) {
                    // The day rolls over once it passes the year's length from
                    // getActualMaximum(DAY_OF_YEAR). In a 366-day year, day 366 advances to 367,
                    // which resets to day 1 of the next year.
                    currentDayOfYear++;
                    Calendar cal = Calendar.getInstance();
                    cal.set(currentYear, 1, 1, 0, 0, 0);
                    int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                    if (currentDayOfYear == (noOfDays + 1)) {
                        currentDayOfYear = 1;
                        currentYear++;
                    }
                } else if (unit.equalsIgnoreCase("Hourly")) {
                    // The hour wraps from 23 to 0 and advances the day; the same year rollover
                    // used for daily periods then applies.
                    if (++currentHourOfDay == 24) {
                        currentHourOfDay = 0;
                        currentDayOfYear++;
                    }

                    Calendar cal = Calendar.getInstance();
                    cal.set(currentYear, 1, 1, 0, 0, 0);
                    int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                    if (currentDayOfYear == (noOfDays + 1)) {
                        currentDayOfYear = 1;
                        currentYear++;
                    }

                }
                i++;
            }
        } finally {
            // Runs whether the loop finishes or a SQLException leaves it, so the connection always
            // goes back to DataManager.
            dataMgr.releaseConnection(con);
        }
    }

    /**
     * Returns type of backup software, for eg TSM,BACKUP_EXEC,NETBACKUP etc.
     * This method can be overriden if bu software type needs to be specifc
     * for each blade in case of legato.
     */
    @Override
    public String getBuSoftwareType() {
        // writeSummaryData calls this for each period instead of reading the field directly, so an
        // override can change the type that the group lookup, branches and os column use.
        return buSoftwareType;
    }

    /**
     * sets type of backup software, for eg TSM,BACKUP_EXEC,NETBACKUP etc.
     * This method can be overriden if bu software type needs to be specifc
     * for each blade in case of legato.
     */
    @Override
    public void setBuSoftwareType(String buSoftwareType) {
        // Replaces the type that performRollup and writeSummaryData read, so it needs to be set
        // before a rollup begins.
        this.buSoftwareType = buSoftwareType;
    }

    /**
     * Update the overall status for a backup software for a particular group.
     * @param deviceId
     * @param groupName
     * @param groupId
     */
    private void updateGroupStatus(int deviceId, String groupName, String groupId) {
        final String METHOD_NAME = "updateGroupStatus";
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;

        try {
            // Looks up the stored status for this device, id and name. Only the first row is used,
            // and nothing is written when no row exists.
            String s1 = "select " + "groupStatus" + " from " + "ent_bu_group_status" + " where " + "DeviceId" + " =" + deviceId + " AND " +
                        "groupId" + "=" + "'" + groupId + "'" + " AND " + "groupName" + "=" + "'" + groupName + "'";
            String msg = "select query = " + s1;
            m_Logger.debug(msg);
            con = dataMgr.getConnection();
            ResultSet rs1 = con.executeQuery(s1);

            if (rs1.next()) {
                String groupStatus = rs1.getString("groupStatus");
                if (groupStatus != null) {
                    groupStatus = dataMgr.normalizeSQLString(groupStatus);
                }
                //update group status
                String s2 = "update " + "ent_bu_group_summary" + " set " + "groupStatus" + "=" + "'" + groupStatus + "'" + " WHERE " + "DeviceId" + " =" +
                            deviceId +
                            " AND " + "jobID" + "=" + "'" + groupId + "'" + " AND " + "groupName" + "=" + "'" + groupName + "'";
                // The update matches every summary row for this group and job on the device,
                // across all periods, so each of them takes the current status.
                m_Logger.info("Executing Group Rollup statement: " + s2);
                con.executeUpdate(s2);
            }
        } catch (SQLException se) {
            m_Logger.error(se);
        } finally {
            // Releases the connection this method took itself, separately from the caller's
            // connection in writeSummaryData.
            dataMgr.releaseConnection(con);
        }
    }

    /**
     * This method deletes in-progress records of the group once an older record exists
     *
     * @param deviceId, deviceid of the device
     * @param groupName, group name of the device
     * @param jobId, jobId of particular backup
     * @param con, open db connection
     * @param currentmidnightTime, start time of the period being rolled up
     * @throws SQLException
     */
    private void deletePreviousRecord(int deviceId, String groupName, String jobId, DataConnection con, long currentmidnightTime) throws SQLException {

        // Reads every row for the group and job, newest time first, using the caller's open
        // connection. This method does not release that connection; the caller does.
        String str6 = "select * from " + "ent_bu_group_summary" + " where " + "DeviceId" + " =" + deviceId + " AND " +"groupName" + "=" + "'" + groupName + "'" +
                      " AND " + "jobID" + "=" + "'" + jobId + "'" + " order by " + "time" + " DESC";

        String msg = "select query = " + str6;
        m_Logger.info("deletePreviousRecord(): "+msg);
        ResultSet rs = con.executeQuery(str6);

        // Every row older than the current period start runs the same delete, which removes all
        // in-progress rows of that group and job whatever their time. For example, with rows at
        // 100 and 200 and a period start of 300, the delete runs twice, and the second run finds
        // nothing more to remove.
        while (rs.next()) {
              long time = rs.getLong("time");
              if(currentmidnightTime>time){
              String str7 = "delete from " + "ent_bu_group_summary" + " where "+ "jobID"+"=" +"'"+jobId+"'"+" AND "+
                            "DeviceId" + " =" + deviceId + " AND " +"groupName" +"="+ "'" + groupName + "'" + " AND "
                            +"clientsInProgress"+" > 0";

             msg = "delete query = " + str7;
             m_Logger.info("deletePreviousRecord() delete query: "+ msg);
             con.executeUpdate(str7);
            }
        }
    }
}
