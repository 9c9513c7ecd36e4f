/*
 * Computes per-period backup server summaries for one device and saves them as rows in the
 * ent_bu_server_summary table. performRollup first sets the inherited javaTimeZoneId and
 * backupStartHour fields, then hands the timestamps to writeDailyRecords, which turns them into a
 * day count and calls writeSummaryData with the unit "Daily". writeSummaryData walks one period at
 * a time, pulls backup window and client totals from RollupMetadata, and inserts or updates the
 * matching row. Because writeSummaryData reads the two inherited fields, they must be set by
 * performRollup before it runs.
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
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import parse.sys.backup.utils.BackupMonitorRefreshTime;

/**
 * This class does the rollup calculation for Backup server
 */
public class ServerSummaryCalculator extends RollupCalculator implements BuModuleConstants {

    /**
     * The logger is created per instance and is used for the time zone and start hour trace and
     * for each SQL statement that is run.
     */
    private final Logger m_Logger = Logger.getLogger(ServerSummaryCalculator.class.getName());

    /**
     * Class construtor
     * 
     * @param buSoftwareType - Backup software type
     */
    public ServerSummaryCalculator(String buSoftwareType) {
        // The parent class stores the software type in the inherited buSoftwareType field, which
        // performRollup and the os column of every query read later.
        super(buSoftwareType);
    }

    /**
     * @see RollupCalculator.performRollup
     */
    @Override
    public void performRollup(List timeStamps, int devId) throws SQLException {
        // The handler supplies both the system-wide default start hour and the per-device backup
        // window map used below.
        CollectionDatabaseHandler cbh = new CollectionDatabaseHandler();
        // The JVM default zone is the fallback, kept unless the device supplies its own zone.
        javaTimeZoneId = TimeZone.getDefault().getID();

        // Integer.parseInt throws NumberFormatException if the stored setting is missing or not a
        // whole number, so the rollup stops before any row is written.
        backupStartHour = Integer.parseInt(cbh.getSSPValue("backupStartTime"));

        // Only these seven software types, matched without regard to case, may override the system
        // defaults with per-device settings; every other type keeps the values set above.
        if (buSoftwareType.equalsIgnoreCase("TSM") || buSoftwareType.equalsIgnoreCase("Backup Exec") || buSoftwareType.equalsIgnoreCase("NetBackup")
            || buSoftwareType.equalsIgnoreCase("Legato") || buSoftwareType.equalsIgnoreCase("CommVault Galaxy")
            || buSoftwareType.equalsIgnoreCase("Backup Express") || buSoftwareType.equalsIgnoreCase("ARCserve"))

        {
            // The map is read by key, and a key that is absent yields null, which leaves the
            // matching default in place.
            Map backupWindowDetails = cbh.getBackupWindowDetails(devId);
            String deviceJavaTimeZoneString = (String) backupWindowDetails.get("backupServerTimeZoneId");
            String deviceBackupWindowStartHour = (String) backupWindowDetails.get("backupWindowStartTime");

            if (deviceJavaTimeZoneString != null) {
                javaTimeZoneId = deviceJavaTimeZoneString;
            }
            if (deviceBackupWindowStartHour != null) {
                // A non-numeric string here throws NumberFormatException, just as the system
                // setting would.
                backupStartHour = new Integer(deviceBackupWindowStartHour).intValue();
            }
        }

        m_Logger.info("ServerSummaryCalculator.performRollup() Time Zone --> " + javaTimeZoneId + " for deviceid --> " + devId);
        m_Logger
            .info("ServerSummaryCalculator.performRollup() Backup Window Start Hour (0-24) --> " + backupStartHour + " for deviceid --> " + devId);

        // Only the daily path is driven from here, so each run writes or refreshes "Daily" rows.
        writeDailyRecords(timeStamps, devId);
    }

    /**
     * @see RollupCalculator.writeDailyRecords
     */
    @Override
    protected void writeDailyRecords(List timeStamps, int devId) throws SQLException {
        // The returned table carries loopCount and the starting year and day of year that
        // writeSummaryData reads; time stamps are bucketed in the zone chosen by performRollup.
        Hashtable param = getDayCount(timeStamps, javaTimeZoneId);
        // The unit string is used both to pick the range function and as the SummaryUnit value
        // stored in the row.
        writeSummaryData(param, "Daily", devId);
    }

    /**
     * @see RollupCalculator.writeSummaryData
     */
    @Override
    protected void writeSummaryData(Hashtable param, String unit, int deviceId) throws SQLException {

        String METHOD_NAME = "writeSummaryData"; //$NON-NLS-1$
        int currentYear = 0;
        int currentMonth = 0;
        int currentWeekOfYear = 0;
        int currentDayOfYear = 0;
        int currentHourOfDay = 0;
        int currentDayOfMonth = 0;
        int loopCount;

        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try {

            // this value tell the total no of records which to be added
            loopCount = ((Integer) param.get("loopCount")).intValue(); //$NON-NLS-1$

            if (param.get("currentYear") != null) { //$NON-NLS-1$
                currentYear = ((Integer) param.get("currentYear")).intValue(); //$NON-NLS-1$
            }

            if (param.get("currentMonth") != null) { //$NON-NLS-1$
                currentMonth = ((Integer) param.get("currentMonth")).intValue(); //$NON-NLS-1$
            }

            if (param.get("currentWeekOfYear") != null) { //$NON-NLS-1$
                currentWeekOfYear = ((Integer) param.get("currentWeekOfYear")).intValue(); //$NON-NLS-1$
            }

            if (param.get("currentDayOfYear") != null) { //$NON-NLS-1$
                currentDayOfYear = ((Integer) param.get("currentDayOfYear")).intValue(); //$NON-NLS-1$
            }

            for (int i = 0; i < loopCount; i++) {
                long[] range = null;

                // Each range function gets the same start hour and zone, so a "day" runs from
                // backupStartHour to backupStartHour on the next day rather than midnight to
                // midnight; index 0 and 1 bound the queries and index 2 is the row's time key.
                if (unit.equalsIgnoreCase("Monthly")) {
                    range = BackupRangeCalculator.getMonthRange(currentYear, currentMonth, backupStartHour, 0, javaTimeZoneId);
                } else if (unit.equalsIgnoreCase("Weekly")) {
                    range = BackupRangeCalculator.getWeekRange(currentYear, currentWeekOfYear, backupStartHour, 0, javaTimeZoneId);
                } else if (unit.equalsIgnoreCase("Daily")) {
                    range = BackupRangeCalculator.getDayRange(currentYear, currentDayOfYear, backupStartHour, 0, javaTimeZoneId);
                }

                long from = range[0];
                long to = range[1];
                long startTime = range[2];

                // The backup type is always written as an empty string.
                String backupType = ""; //$NON-NLS-1$
                String buSoftType = getBuSoftwareType();

                long backupStartTime = 0;
                long backupEndTime = 0;
                long backupDuration = 0;
                double backupMB = 0;
                double restoredMB = 0;
                double copiedMB = 0;
                double duplicatedMB = 0;
                double migratedMB = 0;

                String finalstatus = "";
                String backupWindow = ""; //$NON-NLS-1$
                int clientsFailed = 0;
                int clientsInprogress = 0;
                int clientsSuccessful = 0;
                int noOfClients = 0;
                int clientsInactive = 0;
                int clientsWithWarning = 0;
                int clientsUnknown = 0;
                int clientsMissed = 0;

                /* This query is used for fetching the backup window data for Server */
                HashMap param1 = RollupMetadata.getServerBackupWindow(from, to, buSoftType, deviceId);

                if (param1.get("backupStartTime") != null) { //$NON-NLS-1$
                    backupStartTime = ((Long) param1.get("backupStartTime")).longValue(); //$NON-NLS-1$
                }
                if (param1.get("backupEndTime") != null) { //$NON-NLS-1$
                    backupEndTime = ((Long) param1.get("backupEndTime")).longValue(); //$NON-NLS-1$
                }
                if (param1.get("backupDuration") != null) { //$NON-NLS-1$
                    backupDuration = ((Long) param1.get("backupDuration")).longValue(); //$NON-NLS-1$
                }
                // A negative duration is clamped to 0 before it is stored.
                if (backupDuration < 0) {
                    backupDuration = 0;
                }

                if (param1.get("timeWindow") != null) { //$NON-NLS-1$
                    backupWindow = (String) param1.get("timeWindow"); //$NON-NLS-1$
                }

                HashMap param2 = RollupMetadata.getServerParam(from, to, deviceId);

                if (param2.get("ClientsFailed") != null) { //$NON-NLS-1$
                    clientsFailed = ((Integer) param2.get("ClientsFailed")).intValue(); //$NON-NLS-1$
                }
                if (param2.get("ClientsInProgress") != null) { //$NON-NLS-1$
                    clientsInprogress = ((Integer) param2.get("ClientsInProgress")).intValue(); //$NON-NLS-1$
                }
                if (param2.get("ClientsSuccessful") != null) { //$NON-NLS-1$
                    clientsSuccessful = ((Integer) param2.get("ClientsSuccessful")).intValue(); //$NON-NLS-1$
                }

                if (param2.get("clientsInactive") != null) { //$NON-NLS-1$
                    clientsInactive = ((Integer) param2.get("clientsInactive")).intValue();
                }
                if (param2.get("clientsWithWarning") != null) { //$NON-NLS-1$
                    clientsWithWarning = ((Integer) param2.get("clientsWithWarning")).intValue();
                }
                if (param2.get("clientsUnknown") != null) { //$NON-NLS-1$
                    clientsUnknown = ((Integer) param2.get("clientsUnknown")).intValue();
                }

                // The backed-up amount is read under the key backedMB but written to the
                // backedupAmount column.
                if (param2.get("backedMB") != null) { //$NON-NLS-1$
                    backupMB = ((Double) param2.get("backedMB")).doubleValue(); //$NON-NLS-1$
                }
                if (param2.get("restoredMB") != null) { //$NON-NLS-1$
                    restoredMB = ((Double) param2.get("restoredMB")).doubleValue(); //$NON-NLS-1$
                }
                if (param2.get("totalClients") != null) { //$NON-NLS-1$
                    noOfClients = ((Integer) param2.get("totalClients")).intValue(); //$NON-NLS-1$
                }

                if (param2.get("clientsMissed") != null) { //$NON-NLS-1$
                    clientsMissed = ((Integer) param2.get("clientsMissed")).intValue(); //$NON-NLS-1$
                }

                if (param2.get("copiedMB") != null) { //$NON-NLS-1$
                    copiedMB = ((Double) param2.get("copiedMB")).doubleValue(); //$NON-NLS-1$
                }

                if (param2.get("duplicatedMB") != null) { //$NON-NLS-1$
                    duplicatedMB = ((Double) param2.get("duplicatedMB")).doubleValue(); //$NON-NLS-1$
                }

                if (param2.get("migratedMB") != null) { //$NON-NLS-1$
                    migratedMB = ((Double) param2.get("migratedMB")).doubleValue(); //$NON-NLS-1$
                }

                // adding up clients with warning % Along with success clients
                clientsSuccessful += clientsWithWarning;

                // A period with no clients writes nothing, so an existing row for that period is
                // left unchanged rather than zeroed.
                if (noOfClients > 0) {
                    /** query to find any existing time series entries for this server of particular time unit */
                    String query = "select time from ent_bu_server_summary" + " where time=" + startTime + "" + " AND " + "SummaryUnit"
                        + "='" + unit + "'" + " AND " + "DeviceId" + " =" + deviceId + " AND " + "os" + "='" + buSoftType
                        + "'";

                    String msg = "select query = " + query;
                    m_Logger.debug(msg);

                    boolean found = false;
                    ResultSet rs1 = con.executeQuery(query);

                    // Any returned row marks the period as already present; the loop only tests
                    // for existence and reads no column.
                    while (rs1.next()) {
                        found = true;
                    }

                    // insert entry in table if not found existing row of same time unit.
                    if (!found) {
                        String insert = "insert into ent_bu_server_summary(DeviceId, time , SummaryUnit, backupStartTime, backupDuration, "
                            + "backupWindow, backedupAmount, clientsSuccessful, clientsFailed, clientsInProgress, backupEndTime, os, backupType, "
                            + "uniqueClients, clientsInactive, clientsUnknown, restoredMB, clientsWithWarning, clientsMissed, copiedMB, "
                            + "duplicatedMB, migratedMB"

                            + ") values( " + deviceId + ", " + startTime + ", '" + unit + "'" + ", " + backupStartTime + ", " + backupDuration + ", "
                            + "'" + backupWindow + "'" + ", " + backupMB + ", " + clientsSuccessful + ", " + clientsFailed + ", " + clientsInprogress
                            + ", " + backupEndTime + ", " + "'" + buSoftType + "'" + ", " + "'" + backupType + "'" + ", " + noOfClients + ", "
                            + clientsInactive + ", " + clientsUnknown + ", " + restoredMB + ", " + clientsWithWarning + ", " + clientsMissed + ", "
                            + copiedMB + ", " + duplicatedMB + "," + migratedMB + ")";

                        m_Logger.info("Executing Server Rollup statement: " + insert);
                        // After each insert or update the refresh time is set to the current time
                        // so that readers of BackupMonitorRefreshTime can see that new rollup data
                        // exists.
                        con.executeUpdate(insert);
                        BackupMonitorRefreshTime.setRefreshTime(System.currentTimeMillis()); // indicating that
                        // new rollup done
                        // for backup
                        // software
                    } else {
                        // update existing row

                        String update = "update ent_bu_server_summary set " + "backupDuration" + "=" + backupDuration + ", "
                            + "backupWindow" + "=" + "'" + backupWindow + "'" + ", " + "backupStartTime" + "="
                            + backupStartTime + ", " + "backupEndTime" + "=" + backupEndTime + ", "
                            + "backedupAmount" + "=" + backupMB + ", " + "clientsSuccessful" + "=" + clientsSuccessful
                            + ", " + "clientsFailed" + "=" + clientsFailed + ", " + "clientsInProgress" + "="
                            + clientsInprogress + ", " + "clientsInactive" + "=" + clientsInactive + ", "
                            + "clientsUnknown" + "=" + clientsUnknown + ", " + "uniqueClients" + "=" + noOfClients
                            + ", " + "restoredMB" + "=" + restoredMB + ", " + "clientsWithWarning" + "="
                            + clientsWithWarning + ", " + "clientsMissed" + "=" + clientsMissed + ", " + "copiedMB"
                            + "=" + copiedMB + ", " + "duplicatedMB" + "=" + duplicatedMB + ", " + "migratedMB" + "="
                            + migratedMB + "" + "  WHERE " + "DeviceId" + " =" + deviceId + " AND " + "time" + "="
                            + startTime + " AND " + "SummaryUnit" + "=" + "'" + unit + "'" + " AND " + "os" + "=" + "'"
                            + buSoftType + "'";

                        m_Logger.info("Executing Server Rollup statement: " + update);
                        con.executeUpdate(update);
                        BackupMonitorRefreshTime.setRefreshTime(System.currentTimeMillis()); // indicating that
                        // new rollup done
                        // for backup
                        // software

                    }
                }

                // correct the time if block spans year,month,week,day Years
                if (unit.equalsIgnoreCase("Yearly")) {
                    currentYear++;
                }

                // Months
                else if (unit.equalsIgnoreCase("Monthly")) {
                    // Months run 1 to 12 here; moving past December (12 becomes 13) resets to 1
                    // and advances the year.
                    currentMonth++;
                    if (currentMonth == 13) {
                        currentMonth = 1; // january
                        currentYear++;
                    }
                }

                // Weeks
                else if (unit.equalsIgnoreCase("Weekly")) {
                    currentWeekOfYear++;
                    // Weeks wrap after 52, so 52 becomes 53, which resets to week 1 of the next
                    // year.
                    if (currentWeekOfYear == 53) {
                        currentWeekOfYear = 1;
                        currentYear++;
                    }
                }

                // Days
                else if (unit.equalsIgnoreCase("Daily")) {
                    currentDayOfYear++;

                    // so that february has correct no of days
                    Calendar cal = Calendar.getInstance();
                    // Calendar months are zero-based, so month 1 is February; setting any date in
                    // the target year lets getActualMaximum return that year's length, 365 or 366.
                    cal.set(currentYear, 1, 1, 0, 0, 0); // make Feb 1st
                    int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);

                    // In a 365-day year day 365 advances to 366, which equals 365 plus 1, so the
                    // counter resets to day 1 of the next year; in a leap year the reset happens
                    // one step later.
                    if (currentDayOfYear == (noOfDays + 1)) {
                        currentDayOfYear = 1;
                        currentYear++;
                    }
                }

                // Hours
                else if (unit.equalsIgnoreCase("Hourly")) {
                    // The hour counter starts at 0 and is not taken from the parameter table;
                    // every 24 steps it rolls the day forward, and the day then wraps into the
                    // next year as in the daily case.
                    currentHourOfDay++;
                    if (currentHourOfDay == 24) {
                        currentHourOfDay = 0;
                        currentDayOfYear++;
                    }

                    // so that february has correct no of days
                    Calendar cal = Calendar.getInstance();
                    cal.set(currentYear, 1, 1, 0, 0, 0); // make Feb 1st
                    int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);

                    if (currentDayOfYear == (noOfDays + 1)) {
                        currentDayOfYear = 1;
                        currentYear++;

                    }
                }

            }
        } finally {
            // The connection is released in finally, so it goes back to the manager even when a
            // query or update throws SQLException.
            dataMgr.releaseConnection(con);
        }
    }

    /**
     * Returns the inherited software type, which writeSummaryData uses as the os value in every
     * query and insert.
     */
    @Override
    public String getBuSoftwareType() {
        return buSoftwareType;
    }

    /**
     * Replacing the type changes the os value used by later rollups and, on the next
     * performRollup, whether per-device window settings are read.
     */
    @Override
    public void setBuSoftwareType(String buSoftwareType) {
        this.buSoftwareType = buSoftwareType;
    }
}
