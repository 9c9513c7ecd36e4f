/*
 * Rolls up NetBackup client jobs into one ent_bu_client_summary row per device, client, group and
 * interval start. performRollup settles the time zone and backup-window start hour: it starts from
 * the JVM default zone and the system setting, then lets device-level values override them, and
 * stores both in the inherited javaTimeZoneId and backupStartHour fields. writeDailyRecords turns
 * the timestamps into loop parameters and calls writeSummaryData for the "Daily" unit. For each
 * interval, writeSummaryData fetches the client map from RollupMetadata and inserts or updates
 * rows, while moving the lastSuccFullOfMonth and lastSuccFull flags onto the newest successful
 * full backup. writeSummaryData reads the two inherited fields, so calling it without
 * performRollup uses whatever values they already hold.
 */
package parse.sys.backup.nbu;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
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
import parse.sys.backup.rollup.RollupMetadata;
import parse.sys.backup.utils.BackupMonitorRefreshTime;

/** class to do roll up  for BackupClient or NBUClientSummary
 */
public class NBUClientSummaryCalculator extends RollupCalculator implements
        BuModuleConstants {

    private final Logger m_Logger = Logger
            .getLogger(NBUClientSummaryCalculator.class.getName());

    /**
     * Job unique ids handed to the list constructor; stays null when the no-argument constructor
     * is used.
     */
    private List jobUniqueIds = null;
    /**
     * Set to a new empty list only by the list constructor; otherwise null.
     */
    private List additionalTimestamps = null;

    /**
     * Both constructors pass the same "NetBackup" string to RollupCalculator.
     */
    public NBUClientSummaryCalculator() {
        super("NetBackup");
    }

    /**
     * Keeps the caller's list reference as given and gives additionalTimestamps a fresh empty
     * list.
     */
    public NBUClientSummaryCalculator(List a_jobUniqueIds) {
        super("NetBackup");
        this.jobUniqueIds = a_jobUniqueIds;
        this.additionalTimestamps = new ArrayList();
    }

    /**
     * Resolves the zone and start hour that the range calculations need, then writes the daily
     * rows; an SQLException from the writes propagates to the caller.
     */
    @Override
    public void performRollup(List timeStamps, int devId) throws SQLException {
        CollectionDatabaseHandler cbh = new CollectionDatabaseHandler();
        // Default zone, used unless the device supplies its own zone id.
        javaTimeZoneId = TimeZone.getDefault().getID();
        // Integer.parseInt throws NumberFormatException if the "backupStartTime" setting is not a
        // plain integer, before any device value is consulted.
        backupStartHour = Integer
                .parseInt(cbh.getSSPValue("backupStartTime"));

        /**
         * @ Get TimeZone and BackupStartTime at device level
         */
        Map backupWindowDetails = cbh.getBackupWindowDetails(devId);
        // Both map values are cast to String, so the handler is expected to store them as strings;
        // a missing key yields null and leaves the default in place.
        String deviceJavaTimeZoneString = (String) backupWindowDetails
                .get("backupServerTimeZoneId");
        String deviceBackupWindowStartHour = (String) backupWindowDetails
                .get("backupWindowStartTime");

        // A device zone id replaces the JVM default for every range and calendar computation in
        // this run.
        if (deviceJavaTimeZoneString != null) {
            javaTimeZoneId = deviceJavaTimeZoneString;
        }
        // The device start hour overrides the system-wide setting; like the system value, it must
        // parse as an integer.
        if (deviceBackupWindowStartHour != null) {
            backupStartHour = new Integer(deviceBackupWindowStartHour)
                    .intValue();
        }
        // Only the daily unit is written from here, so the other branches in writeSummaryData are
        // reached only by calls from outside this class.
        writeDailyRecords(timeStamps, devId);
    }

    /**
     * this method calls the child write methods for summary/report data to be
     * written in ent_bu_client_summary
     * 
     * @param timeStamps -
     *            List
     * @param devId -
     *            int
     * @throws SQLException
     */
    @Override
    protected void writeDailyRecords(List timeStamps, int devId)
            throws SQLException {
        // getDayCount supplies loopCount and the starting year and day of year, computed in the
        // resolved time zone.
        Hashtable param = getDayCount(timeStamps, javaTimeZoneId);
        // deviceId is passed through unchanged and filters every query and row written below.
        writeSummaryData(param, "Daily", devId);
    }

    /**
     * rolls up the backup clients of each interval and inserts or updates
     * the corresponding records in ent_bu_client_summary
     * 
     * @param param -
     *            parameter for different intervals. It specifies the no. of
     *            loops and the necessary offsets based on which the db
     *            statement is framed.
     * @param unit -
     *            type of interval (Hourly/Daily/Weekly/Monthly/Yearly)
     * @param deviceId -
     *            variable to be incorporated in db statement
     * @exception SQLException
     */
    @Override
    protected void writeSummaryData(Hashtable param, String unit, int deviceId)
            throws SQLException {
        String METHOD_NAME = "writeSummaryData";
        DataManager dataMgr = DataManager.getInstance();
        // One connection serves all selects, updates and inserts of every interval and is released
        // in the finally block, even when a query throws.
        DataConnection con = dataMgr.getConnection();
        try {
            int currentYear = 0;
            int currentMonth = 0;
            int currentWeekOfYear = 0;
            int currentDayOfYear = 0;
            // Never read from param, so the hourly counter always starts at hour 0.
            int currentHourOfDay = 0;
            int currentDayOfMonth = 0;
            // loopCount is cast and unboxed without a null check, so param must contain it; each
            // other key falls back to 0 when absent.
            int loopCount = ((Integer) param.get("loopCount")).intValue();
            if (param.get("currentYear") != null)
                currentYear = ((Integer) param.get("currentYear")).intValue();
            if (param.get("currentMonth") != null)
                currentMonth = ((Integer) param.get("currentMonth")).intValue();
            if (param.get("currentWeekOfYear") != null)
                currentWeekOfYear = ((Integer) param.get("currentWeekOfYear"))
                        .intValue();
            if (param.get("currentDayOfYear") != null)
                currentDayOfYear = ((Integer) param.get("currentDayOfYear"))
                        .intValue();
            // Each pass handles one interval, then advances the year, month, week or day counters
            // at the bottom of the loop.
            for (int i = 0; i < loopCount; i++) {

                /*
                 * Based on unit (interval type), range holds 3 long values in
                 * the following order: from and to - the range to be checked,
                 * startTime - beginning time of the interval.
                 */
                long[] range = null;
                // Ranges are computed only for the Monthly, Weekly and Daily units, each with
                // offset 0 and the resolved start hour and zone.
                if (unit.equalsIgnoreCase("Monthly"))
                    range = BackupRangeCalculator.getMonthRange(currentYear,
                            currentMonth, backupStartHour, 0, javaTimeZoneId);
                else if (unit.equalsIgnoreCase("Weekly"))
                    range = BackupRangeCalculator.getWeekRange(currentYear,
                            currentWeekOfYear, backupStartHour, 0,
                            javaTimeZoneId);
                else if (unit.equalsIgnoreCase("Daily"))
                    range = BackupRangeCalculator.getDayRange(currentYear,
                            currentDayOfYear, backupStartHour, 0,
                            javaTimeZoneId);

                // from and to bound the client lookup; startTime becomes the row's Time column and
                // part of its identity.
                long from = range[0]; // from
                long to = range[1]; // to
                long startTime = range[2]; // startTime

                String clientName = "";
                String groupName = "";

                int clientDevId = 0;
                // Keys have the form "clientDevId,groupName", and each value is the BackupClient
                // rolled up for that pair within [from, to].
                HashMap clients = RollupMetadata.getNBUClientParam(from, to, deviceId);
                Set keys = clients.keySet();
                Iterator iter = keys.iterator();
                while (iter.hasNext()) {
                    String clientAndGroup = (String) iter.next();
                    BackupClient backupClient = (BackupClient) clients
                            .get(clientAndGroup);
                    // The key is split on commas; the first token must be an integer, or parseInt
                    // throws and aborts the rollup.
                    StringTokenizer tokenizer = new StringTokenizer(
                            clientAndGroup, ",");
                    if (tokenizer.hasMoreTokens())
                        clientDevId = Integer.parseInt(dataMgr
                                .normalizeSQLString(tokenizer.nextToken()));

                    // The group token is normalized once here and later placed into SQL text as it
                    // is.
                    if (tokenizer.hasMoreTokens())
                        groupName = dataMgr.normalizeSQLString(tokenizer
                                .nextToken());

                    long clientStartTime = 0, clientEndTime = 0;
                    double backedupMB = 0;
                    double restoredMB = 0;
                    String backupType = "";
                    String finalstatus = "";
                    String backupWindow = "";
                    String jobGroupId = "";
                    String l_strIncludeDirectories_Suc = "";
                    String l_strIncludeDirectories_Fail = "";
                    long successfulDuration = 0L;
                    int exceptionCount = 0;
                    int exitCode = 0;

                    m_Logger.debug("clientDevId = " + clientDevId
                            + " groupName = " + groupName);
                    // Keys whose device id parses to 0, or whose group is empty, are skipped
                    // without writing anything.
                    if (clientDevId != 0 && !groupName.equalsIgnoreCase("")) {
                        clientStartTime = backupClient.getClientStartTime();
                        clientEndTime = backupClient.getClientEndTime();
                        // Negative spans, such as an end time not yet set, are clamped to 0, as
                        // are the amounts and durations below.
                        long totalDuration = clientEndTime - clientStartTime;
                        if (totalDuration < 0)
                            totalDuration = 0;
                        backedupMB = backupClient.getBackedupAmount();
                        if (backedupMB < 0)
                            backedupMB = 0;
                        backupType = backupClient.getBackupType();
                        successfulDuration = backupClient.getActualDuration();
                        if (successfulDuration < 0)
                            successfulDuration = 0;
                        exceptionCount = backupClient.getTotalExceptions();
                        clientName = backupClient.getClientName();
                        finalstatus = backupClient.getFinalStatus();
                        backupWindow = backupClient.getBackupWindow();
                        restoredMB = backupClient.getRestoredMB();
                        exitCode = backupClient.getExitCode();
                        l_strIncludeDirectories_Suc = backupClient
                                .getInlcudeDirectories_Succeeded();
                        l_strIncludeDirectories_Fail = backupClient
                                .getInlcudeDirectories_Failed();
                        // Backslashes become forward slashes, so Windows paths are stored in the
                        // same form as Unix paths.
                        l_strIncludeDirectories_Suc = l_strIncludeDirectories_Suc
                                .replace('\\', '/');
                        l_strIncludeDirectories_Fail = l_strIncludeDirectories_Fail
                                .replace('\\', '/');
                        // Lists over 20001 characters are cut to the first 20000, trimmed and
                        // marked with six dots. For example, a 25000-character list becomes at
                        // most 20006 characters, while one of exactly 20001 is kept whole.
                        if (l_strIncludeDirectories_Fail != null
                                && l_strIncludeDirectories_Fail.length() > 20001) {
                            l_strIncludeDirectories_Fail = l_strIncludeDirectories_Fail
                                    .substring(0, 20000).trim();
                            l_strIncludeDirectories_Fail = l_strIncludeDirectories_Fail
                                    + "......";
                        }
                        if (l_strIncludeDirectories_Suc != null
                                && l_strIncludeDirectories_Suc.length() > 20001) {
                            l_strIncludeDirectories_Suc = l_strIncludeDirectories_Suc
                                    .substring(0, 20000).trim();
                            l_strIncludeDirectories_Suc = l_strIncludeDirectories_Suc
                                    + "......";
                        }

                        if (restoredMB < 0)
                            restoredMB = 0;
                        // Both flags stay 0 unless this job is a successful full or user backup
                        // that is at least as new as the current flag holder.
                        int lastSuccFullOfMonth = 0, lastSuccFull = 0;

                        m_Logger.debug("clientName = " + clientName
                                + " backupType = " + backupType
                                + " finalstatus = " + finalstatus);
                        // Only successful "full" or "user backup" jobs compete for the two flags;
                        // the comparisons ignore case.
                        if ((backupType.equalsIgnoreCase("full") || backupType
                                .equalsIgnoreCase("user backup"))
                                && finalstatus
                                        .equalsIgnoreCase("Successful")) {
                            // lastSuccFullOfMonth stores this month value, so the row holding the
                            // flag for a month is found by matching it.
                            int clientMonth = RollupMetadata
                                    .getMonths(clientEndTime);
                            // Looks for the row that currently holds this month's flag for the
                            // same device, client id and group, in any interval.
                            String query1 = "select clientEndTime"
                                    + " from ent_bu_client_summary where "
                                    + "DeviceId = " + deviceId + "  and "
                                    + "clientDevId = '" + clientDevId
                                    + "' and clientGroup = '"
                                    + groupName + "' and "
                                    + "lastSuccFullOfMonth = "
                                    + clientMonth;
                            String msg1 = "select query = " + query1;
                            m_Logger.debug(msg1);

                            boolean found = false;
                            ResultSet rs1 = con.executeQuery(query1);
                            if (rs1.next()) {
                                long endTime = rs1.getLong(1);
                                found = true;
                                // An equal or later end time takes the flag. Clearing it on the
                                // old rows first keeps at most one row per month flagged; an
                                // earlier end time leaves this job's flag at 0.
                                if (clientEndTime >= endTime) {
                                    String update1 = "update ent_bu_client_summary"
                                            + " set lastSuccFullOfMonth"
                                            + " = 0 where "
                                            + "lastSuccFullOfMonth = "
                                            + clientMonth + " and DeviceId"
                                            + " = " + deviceId + "  and "
                                            + "clientDevId = '"
                                            + clientDevId + "' and "
                                            + "clientGroup = '" + groupName
                                            + "'";
                                    msg1 = "Update stmt = " + update1;
                                    m_Logger.debug(msg1);
                                    con.executeUpdate(update1);
                                    lastSuccFullOfMonth = clientMonth;
                                    m_Logger
                                            .debug("lastSuccFullOfMonth NewClientEndTime is greater lastSuccFullOfMonth set to "
                                                    + clientMonth);
                                } else {
                                    m_Logger
                                            .debug("lastSuccFullOfMonth NewClientEndTime: "
                                                    + clientEndTime
                                                    + " is less than the old one "
                                                    + endTime);
                                }
                            }
                            // No row holds the flag for this month yet, so this job claims it at
                            // once.
                            if (!found) {
                                lastSuccFullOfMonth = clientMonth;
                                m_Logger
                                        .info("lastSuccFullOfMonth new Record of the month lastSuccFullOfMonth set to "
                                                + clientMonth);
                            }

                            // Same hand-over for the all-time flag: the row with lastSuccFull = 1
                            // is compared by clientEndTime.
                            query1 = "select clientEndTime from "
                                    + "ent_bu_client_summary where DeviceId"
                                    + " = " + deviceId + "  and "
                                    + "clientDevId = '" + clientDevId
                                    + "' and clientGroup = '"
                                    + groupName + "'  and lastSuccFull"
                                    + " = 1 ";
                            msg1 = "select query = " + query1;
                            m_Logger.debug(msg1);

                            found = false;
                            rs1 = con.executeQuery(query1);
                            if (rs1.next()) {
                                long endTime = rs1.getLong(1);
                                found = true;
                                // Like the monthly case, ties go to the new job, and the old
                                // holder is reset to 0 before this row is written with 1.
                                if (clientEndTime >= endTime) {
                                    String update1 = "update ent_bu_client_summary"
                                            + " set lastSuccFull"
                                            + " = 0 where lastSuccFull"
                                            + " = 1 and DeviceId = "
                                            + deviceId + "  and "
                                            + "clientDevId = '"
                                            + clientDevId + "' and "
                                            + "clientGroup = '" + groupName
                                            + "'";
                                    msg1 = "Update stmt = " + update1;
                                    m_Logger.debug(msg1);
                                    con.executeUpdate(update1);
                                    lastSuccFull = 1;
                                    found = true;
                                    m_Logger
                                            .debug("lastSuccFull new ClientEndTime greater set the lastSuccFull to 1");
                                } else {
                                    m_Logger
                                            .debug("lastSuccFull new ClientEndTime is less than the existing one: "
                                                    + endTime
                                                    + ". Hence ignore");
                                }
                            }
                            // With no current holder, this job becomes the last successful full
                            // backup.
                            if (!found) {
                                lastSuccFull = 1;
                                m_Logger
                                        .debug("lastSuccFull new Record  set to lastSucc to 1");
                            }
                        }

                        // Rows are written only when the client has a name; the row is matched on
                        // interval start, device, name, group and os.
                        if (clientName != null) {
                            // Only these text values go through normalizeSQLString; groupName was
                            // normalized when it was tokenized, and jobGroupId is always empty.
                            String clientNameText = toSQLText(dataMgr, clientName);
                            String backupWindowText = toSQLText(dataMgr, backupWindow);
                            String backupTypeText = toSQLText(dataMgr, backupType);
                            String finalStatusText = toSQLText(dataMgr, finalstatus);
                            String includeDirSucText = toSQLText(dataMgr,
                                    l_strIncludeDirectories_Suc);
                            String includeDirFailText = toSQLText(dataMgr,
                                    l_strIncludeDirectories_Fail);
                            String query = "select Time"
                                    + ", backupType from ent_bu_client_summary"
                                    + " where Time=" + startTime
                                    + " AND DeviceId =" + deviceId
                                    + " AND clientName='"
                                    + clientNameText + "'" + " AND "
                                    + "clientGroup='" + groupName + "'"
                                    + " AND os='NetBackup'";
                            String msg = "select query = " + query;
                            m_Logger.debug(msg);

                            boolean found = false;
                            String buType = "";
                            ResultSet rs1 = con.executeQuery(query);
                            // If several rows match, buType ends up holding the backup type of the
                            // last row read.
                            while (rs1.next()) {
                                found = true;
                                buType = rs1.getString(2);
                            }
                            // A new interval row gets every value, including the two flags just
                            // computed and an empty jobGroupID.
                            if (!found) {
                                String insert = "insert into ent_bu_client_summary"
                                        + "(DeviceId, Time , os , clientGroup , clientName, jobGroupID, clientStartTime, clientEndTime, totalDuration, successfulDuration, backupWindow, backedupAmount, backupType, totalExceptions, finalStatus, clientDevId, restoredMB, lastSuccFullOfMonth, lastSuccFull, exitCode,includeDirectory_Succeeded,includeDirectory_Failed"
                                        + ") values( "
                                        + deviceId
                                        + ", "
                                        + startTime
                                        + ", '"
                                        + "NetBackup"
                                        + "'"
                                        + ", '"
                                        + groupName
                                        + "'"
                                        + ", '"
                                        + clientNameText
                                        + "'"
                                        + ", '"
                                        + jobGroupId
                                        + "'"
                                        + ", "
                                        + clientStartTime
                                        + ", "
                                        + clientEndTime
                                        + ", "
                                        + totalDuration
                                        + ", "
                                        + successfulDuration
                                        + ", '"
                                        + backupWindowText
                                        + "'"
                                        + ", "
                                        + backedupMB
                                        + ", '"
                                        + backupTypeText
                                        + "'"
                                        + ", "
                                        + exceptionCount
                                        + ", '"
                                        + finalStatusText
                                        + "'"
                                        + ", "
                                        + clientDevId
                                        + ", "
                                        + restoredMB
                                        + ", "
                                        + lastSuccFullOfMonth
                                        + ", "
                                        + lastSuccFull
                                        + ", "
                                        + exitCode
                                        + ",'"
                                        + includeDirSucText
                                        + "'"
                                        + ",'"
                                        + includeDirFailText
                                        + "')";
                                msg = "Insert stmt = " + insert;
                                m_Logger.info(msg);
                                System.out.println(msg);
                                // After the write, the refresh time is set to now so that the
                                // backup monitor can see the change.
                                con.executeUpdate(insert);

                                /**
                                 * Record the time of the latest change for the backup monitor refresh
                                 */
                                BackupMonitorRefreshTime.setRefreshTime(System
                                        .currentTimeMillis());
                            } else {
                                String buTypeUpdateString = "";
                                // The two flags are only rewritten when the stored row's or the
                                // new job's backup type is full or user backup, so otherwise the
                                // row keeps its existing flag values.
                                if (buType.equalsIgnoreCase("full")
                                        || buType
                                                .equalsIgnoreCase("user backup")
                                        || backupType.equalsIgnoreCase("full")
                                        || backupType
                                                .equalsIgnoreCase("user backup")) {
                                    // Appended to the SET list so that a row's flags can also be
                                    // cleared when a non-full job replaces a full one in the same
                                    // interval.
                                    buTypeUpdateString = ", "
                                            + "lastSuccFullOfMonth=" 
                                            + lastSuccFullOfMonth + ", "
                                            + "lastSuccFull="
                                            + lastSuccFull;
                                }
                                // Overwrites the interval row with this job's values; clientName,
                                // clientGroup and os stay as the key and are not changed.
                                String update = "update ent_bu_client_summary"
                                        + " set clientStartTime="
                                        + clientStartTime + ", "
                                        + "clientEndTime=" + clientEndTime
                                        + ", totalDuration="
                                        + totalDuration + ", "
                                        + "successfulDuration="
                                        + successfulDuration + ", "
                                        + "backedupAmount=" + backedupMB
                                        + ", backupWindow='"
                                        + backupWindowText + "'" + ", "
                                        + "backupType='" + backupTypeText + "'"
                                        + ", totalExceptions="
                                        + exceptionCount + ", finalStatus"
                                        + "='" + finalStatusText + "'" + ", "
                                        + "clientDevId=" + clientDevId
                                        + ", restoredMB=" + restoredMB
                                        + ", exitCode=" + exitCode
                                        + ", "
                                        + "includeDirectory_Succeeded='"
                                        + includeDirSucText + "'"
                                        + ", includeDirectory_Failed"
                                        + "='" + includeDirFailText
                                        + "'" + buTypeUpdateString + " where "
                                        + "Time=" + startTime + " AND "
                                        + "DeviceId =" + deviceId + " AND "
                                        + "clientName='" + clientNameText + "'"
                                        + " AND clientGroup='"
                                        + groupName + "'" + " AND os='"
                                        + "NetBackup'";
                                msg = "Update stmt = " + update;
                                m_Logger.info(msg);
                                System.out.println(msg);
                                con.executeUpdate(update);

                                /**
                                 * Record the time of the latest change for the backup monitor refresh
                                 */
                                BackupMonitorRefreshTime.setRefreshTime(System
                                        .currentTimeMillis());
                            }
                            /**
                             * A client that started in an earlier cycle may still have "In Progress"
                             * records from that cycle; give them the current final status.
                             */

                            if (!finalstatus.equalsIgnoreCase("In Progress")
                                    && (clientStartTime < startTime)) {
                                /**
                                 * Get PREVIOUS CYCLE time stamps for the client/finalstatus
                                 */
                                updatePreviousCycleInProgressRecord(deviceId,
                                        startTime, clientStartTime, clientName,
                                        groupName, finalstatus);
                            }

                        }
                    }
                }
                // Advances the counters for the next interval. Months run 1 to 12 and weeks 1 to
                // 52; stepping past the end resets to 1 and increments the year.
                if (unit.equalsIgnoreCase("Yearly"))
                    currentYear++;
                else if (unit.equalsIgnoreCase("Monthly")) {
                    if (++currentMonth == 13) {
                        currentMonth = 1;
                        currentYear++;
                    }
                } else if (unit.equalsIgnoreCase("Weekly")) {
                    if (++currentWeekOfYear == 53) {
                        currentWeekOfYear = 1;
                        currentYear++;
                    }
                } else if (unit.equalsIgnoreCase("Daily")) {
                    // Advances one day and checks it against the length of currentYear in the
                    // resolved zone.
                    currentDayOfYear++;
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(TimeZone.getTimeZone(javaTimeZoneId));

                    // Calendar month 1 is February, but any date in the year gives the same
                    // DAY_OF_YEAR maximum. In a leap year noOfDays is 366, so day 367 wraps to day
                    // 1 of the next year.
                    cal.set(currentYear, 1, 1, 0, 0, 0);
                    int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                    if (currentDayOfYear == (noOfDays + 1)) {
                        currentDayOfYear = 1;
                        currentYear++;
                    }
                } else if (unit.equalsIgnoreCase("Hourly")) {
                    // Hour 23 wraps to 0 and moves to the next day, with the same year-end check
                    // as the daily case.
                    if (++currentHourOfDay == 24) {
                        currentHourOfDay = 0;
                        currentDayOfYear++;
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(TimeZone.getTimeZone(javaTimeZoneId));

                    cal.set(currentYear, 1, 1, 0, 0, 0);
                    int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                    if (currentDayOfYear == (noOfDays + 1)) {
                        currentDayOfYear = 1;
                        currentYear++;
                    }
                }
            }
        } finally {
            // Releases the shared connection whether the loop finishes or an exception escapes it.
            dataMgr.releaseConnection(con);
        }
    }

    /**
     * Gives "In Progress" rows from the past week the client's final status and returns how many
     * rows changed. Errors are logged, not thrown, so a failure returns 0 and does not stop the
     * caller's rollup.
     */
    public int updatePreviousCycleInProgressRecord(int deviceid, long startTime,
            long clientStartTime, String clientName, String groupName,
            String finalStatus) {
        String METHOD_NAME = "NBUClientSummaryCalculator.updatePreviousCycleInProgressRecord()";
        String sql = null;
        // The client name and status are normalized here; groupName is used as passed, because the
        // caller already normalized it.
        String clientNameText = toSQLText(DataManager.getInstance(), clientName);
        String finalStatusText = toSQLText(DataManager.getInstance(), finalStatus);
        /**
         * Previous cycle will be startTime minus 1 week difference
         */
        long LastWeekCycleTime = startTime - 604800000L;
        // The lower bound is startTime minus 604800000 ms, which is 7 × 24 × 3600 × 1000, or one
        // week; there is no upper bound. GROUP_CONCAT gathers the distinct Time values into one
        // comma-separated string, for example "t1,t2", which the update uses as an IN list.
        sql = " SELECT GROUP_CONCAT(DISTINCT Time) FROM "
                + "ent_bu_client_summary WHERE DeviceId=" + deviceid
                + " AND Time>=" + LastWeekCycleTime + " AND "
                + "clientName=" + "'" + clientNameText + "'" + " AND "
                + "clientGroup=" + "'" + groupName + "'" + " AND "
                + "finalStatus='In Progress'";
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con1 = null, con2 = null;
        // Never set or read.
        boolean isRecordAvailable = false;
        int updateRecordsCount = 0;
        String msg = "query = " + sql, startTimeStamps = "";
        m_Logger.info(METHOD_NAME + "   " + msg);
        try {
            con1 = dataMgr.getConnection();
            ResultSet rs = con1.executeQuery(sql);
            // An aggregate query returns one row; GROUP_CONCAT gives NULL when no row matches,
            // which leaves startTimeStamps null.
            if (rs.next()) {
                startTimeStamps = rs.getString(1);
            }

        } catch (Exception se) {
            // A failed lookup is only logged; startTimeStamps stays empty, so no update runs.
            m_Logger.error(METHOD_NAME + "  " + se.getMessage(), se);
        } finally {
            if (con1 != null) {
                dataMgr.releaseConnection(con1);
            }
        }
        try {

            // A null or empty list means there is nothing to update, so no second connection is
            // opened.
            if (startTimeStamps != null && startTimeStamps.length() > 0) {
                /**
                 * update the finalStatus based on the records available.
                 */
                String sql2 = " UPDATE ent_bu_client_summary SET finalStatus"
                        + "='" + finalStatusText + "'" + " WHERE DeviceId"
                        + "=" + deviceid + " AND Time in ("
                        + startTimeStamps + ")" + " AND clientName="
                        + "'" + clientNameText + "'" + " AND clientGroup="
                        + "'" + groupName + "'" + " AND finalStatus="
                        + "'In Progress'";
                m_Logger.info(METHOD_NAME + " update query = " + sql2);
                // A second connection is used for the update, because the first was already
                // released after the lookup.
                con2 = dataMgr.getConnection();
                // The update also requires finalStatus = 'In Progress', so rows that already
                // finished between the two queries are left alone.
                updateRecordsCount = con2.executeUpdate(sql2);
            }
        } catch (Exception se) {
            m_Logger.error(METHOD_NAME + "  " + se.getMessage(), se);
        } finally {
            if (con2 != null) {
                dataMgr.releaseConnection(con2);
            }
        }
        m_Logger.info(METHOD_NAME + "  " + updateRecordsCount
                + " records are update for following timestamps : "
                + startTimeStamps);
        // The count comes from executeUpdate and stays 0 when the lookup found nothing or either
        // step failed.
        return updateRecordsCount;
    }

    /**
     * Passes null through unchanged so that callers can test for it; any other value goes to
     * normalizeSQLString.
     */
    private static String toSQLText(DataManager dataMgr, String value) {
        return value == null ? null : dataMgr.normalizeSQLString(value);
    }
}
