/*
 * Builds the daily nbu_server_summary rows of a NetBackup device. performRollup chooses the time
 * zone and backup start hour, preferring the device's own settings over the JVM zone and the
 * backupStartTime setting. writeDailyRecords turns the time stamps into a count of backup days,
 * and writeSummaryData walks those days. For each day, writeDay reads the nbu_job rows that ended
 * in it, counts the policy/client pairs whose latest job succeeded or failed, and inserts or
 * updates the day's row. The zone and start hour are inherited fields, so performRollup must set
 * them before the days are written.
 */
package parse.sys.backup.nbu;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import parse.sys.backup.rollup.BackupRangeCalculator;
import parse.sys.backup.rollup.RollupCalculator;
import parse.sys.backup.utils.BackupMonitorRefreshTime;

/**
 * Daily NetBackup server rollup into nbu_server_summary: per backup day of the device, the jobs
 * (nbu_job rows, each holding the job's final attempt) that ended in it give the unique job,
 * policy and client counts, the first start and last end time, the amount of the final attempts,
 * and the policy/client pairs whose latest job there counts as successful (Successful or
 * Warning) or Failed, as NBUPolicyTypes.getJobStatusMsg decides.
 */
public class NBUServerSummaryCalculator extends RollupCalculator implements BuModuleConstants
{

    private final Logger m_Logger = Logger.getLogger( NBUServerSummaryCalculator.class.getName() );

    public NBUServerSummaryCalculator() {
        // Passes "NetBackup" as the backup software type to RollupCalculator.
        super( "NetBackup" );
    }

    @Override
    public void performRollup(List timeStamps, int devId) throws SQLException {
        CollectionDatabaseHandler cbh = new CollectionDatabaseHandler();
        // The device's own zone and start hour, when set, replace the JVM zone and the global
        // backupStartTime.
        javaTimeZoneId = TimeZone.getDefault().getID();
        // The setting must parse as an integer hour; otherwise NumberFormatException ends the
        // rollup before anything is written.
        backupStartHour = Integer.parseInt( cbh.getSSPValue( "backupStartTime" ) );

        Map backupWindowDetails = cbh.getBackupWindowDetails( devId );
        String deviceJavaTimeZoneString = (String) backupWindowDetails.get( "backupServerTimeZoneId" );
        String deviceBackupWindowStartHour = (String) backupWindowDetails.get( "backupWindowStartTime" );
        if ( deviceJavaTimeZoneString != null )
            javaTimeZoneId = deviceJavaTimeZoneString;
        if ( deviceBackupWindowStartHour != null )
            backupStartHour = Integer.parseInt( deviceBackupWindowStartHour );

        // Runs only after javaTimeZoneId and backupStartHour hold their final values, because the
        // day ranges read both fields.
        writeDailyRecords( timeStamps, devId );
    }

    @Override
    protected void writeDailyRecords(List timeStamps, int devId) throws SQLException {
        // getDayCount gives loopCount, the number of backup days the time stamps span, together
        // with the year and day of year of the first day.
        Hashtable param = getDayCount( timeStamps, javaTimeZoneId );
        writeSummaryData( param, "Daily", devId );
    }

    @Override
    protected void writeSummaryData(Hashtable param, String unit, int deviceId) throws SQLException {
        int loopCount = ((Integer) param.get( "loopCount" )).intValue();
        // A missing year or day of year becomes 0 instead of failing the cast.
        int currentYear = param.get( "currentYear" ) == null ? 0 : ((Integer) param.get( "currentYear" )).intValue();
        int currentDayOfYear = param.get( "currentDayOfYear" ) == null ? 0
                : ((Integer) param.get( "currentDayOfYear" )).intValue();

        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try {
            for ( int i = 0; i < loopCount; i++ ) {
                // Returns {from, to, key}. With start hour 20, day D runs from 20:00 of D-1 up to,
                // but not including, 20:00 of D, and its key is midnight of D.
                long[] range = BackupRangeCalculator.getDayRange( currentYear, currentDayOfYear, backupStartHour, 0,
                        javaTimeZoneId );
                writeDay( con, deviceId, range[0], range[1], range[2] );

                // Moves to the next day and rolls the year over. In a 365-day year, day 365
                // becomes 366, which equals 365+1, so the loop goes on at day 1 of the next year.
                currentDayOfYear++;
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone( TimeZone.getTimeZone( javaTimeZoneId ) );
                // Only the year's length is read from this calendar, so the month set here does
                // not affect the result.
                cal.set( currentYear, 1, 1, 0, 0, 0 );
                if ( currentDayOfYear == cal.getActualMaximum( Calendar.DAY_OF_YEAR ) + 1 ) {
                    currentDayOfYear = 1;
                    currentYear++;
                }
            }
        } finally {
            // A single connection serves every day and is released even if a day fails.
            dataMgr.releaseConnection( con );
        }
    }

    /**
     * Writes (inserts or updates) the row of one day [from, to), keyed by the day's start time. A
     * day without jobs writes nothing.
     */
    private void writeDay(DataConnection con, int deviceId, long from, long to, long startTime) throws SQLException {
        // Jobs are assigned to the day in which they ended. min(time) gives the earliest start
        // among them, and sum(amount) adds the amounts of the final attempts.
        PreparedStatement totals = con.prepareStatement( "SELECT count(DISTINCT jobID), count(DISTINCT dkPolicy),"
                + " count(DISTINCT dkClient), min(time), max(jobEndTime), sum(amount) FROM nbu_job"
                + " WHERE fkdeviceId=? AND jobEndTime>=? AND jobEndTime<?" );
        totals.setInt( 1, deviceId );
        totals.setLong( 2, from );
        totals.setLong( 3, to );
        ResultSet rs = totals.executeQuery();
        // A day with no jobs returns without touching nbu_server_summary, so any row already
        // stored for that day is kept as it was.
        if ( !rs.next() || rs.getInt( 1 ) == 0 ) {
            totals.close();
            return;
        }
        int uniqueJobIDs = rs.getInt( 1 );
        int uniquePolicies = rs.getInt( 2 );
        int uniqueClients = rs.getInt( 3 );
        long firstJobStartTime = rs.getLong( 4 );
        long lastJobEndTime = rs.getLong( 5 );
        double finalAttemptAmount = rs.getDouble( 6 );
        totals.close();

        // The latest job of each policy/client pair of the day decides the pair's final status.
        PreparedStatement pairs = con.prepareStatement( "SELECT a.dkPolicy, a.dkClient, Policy.dkValue, a.exitCode"
                + " FROM nbu_job a LEFT JOIN sys_dk_values Policy ON a.dkPolicy=Policy.dkId AND Policy.dkTypeId=18"
                + " WHERE a.fkdeviceId=? AND a.jobEndTime>=? AND a.jobEndTime<?"
                + " ORDER BY a.dkPolicy, a.dkClient, a.jobEndTime DESC, a.jobID DESC" );
        pairs.setInt( 1, deviceId );
        pairs.setLong( 2, from );
        pairs.setLong( 3, to );
        rs = pairs.executeQuery();
        int policyClientsSuccessful = 0;
        int policyClientsFailed = 0;
        String lastPair = null;
        while ( rs.next() ) {
            // Builds a key from the policy and client ids, for example "7|12"; only the first row
            // of each key is used.
            String pair = rs.getString( 1 ) + "|" + rs.getString( 2 );
            if ( pair.equals( lastPair ) )
                continue;
            lastPair = pair;
            // Each pair costs a status lookup that may read the server settings and the policy
            // category.
            String status = NBUPolicyTypes.getJobStatusMsg( rs.getInt( 4 ), rs.getString( 3 ), deviceId );
            // Warning counts as successful. In Progress is counted in neither total, so the two
            // totals can add up to less than the number of pairs.
            if ( SUCCESSFUL.equalsIgnoreCase( status ) || STATUS_WARNING.equalsIgnoreCase( status ) )
                policyClientsSuccessful++;
            else if ( FAILED.equalsIgnoreCase( status ) )
                policyClientsFailed++;
        }

        pairs.close();
        PreparedStatement find = con.prepareStatement( "SELECT time FROM nbu_server_summary WHERE fkDeviceID=? AND time=?" );
        find.setInt( 1, deviceId );
        find.setLong( 2, startTime );
        // Whether a row already exists for this device and day key decides between update and
        // insert.
        boolean found = find.executeQuery().next();
        find.close();

        // Both statements list their parameters in the same order, so the setters below serve
        // either one.
        PreparedStatement write = con.prepareStatement( found
                ? "UPDATE nbu_server_summary SET policyClientsSuccessful=?, policyClientsFailed=?, uniqueJobIDs=?,"
                        + " uniquePolicies=?, uniqueClients=?, firstJobStartTime=?, lastJobEndTime=?, finalAttemptAmount=?"
                        + " WHERE fkDeviceID=? AND time=?"
                : "INSERT INTO nbu_server_summary (policyClientsSuccessful, policyClientsFailed, uniqueJobIDs,"
                        + " uniquePolicies, uniqueClients, firstJobStartTime, lastJobEndTime, finalAttemptAmount,"
                        + " fkDeviceID, time) VALUES (?,?,?,?,?,?,?,?,?,?)" );
        write.setInt( 1, policyClientsSuccessful );
        write.setInt( 2, policyClientsFailed );
        write.setInt( 3, uniqueJobIDs );
        write.setInt( 4, uniquePolicies );
        write.setInt( 5, uniqueClients );
        write.setLong( 6, firstJobStartTime );
        write.setLong( 7, lastJobEndTime );
        write.setDouble( 8, finalAttemptAmount );
        write.setInt( 9, deviceId );
        write.setLong( 10, startTime );
        m_Logger.info( "NBUServerSummaryCalculator " + (found ? "update" : "insert") + " deviceId:" + deviceId + " time:"
                + startTime + " jobs:" + uniqueJobIDs + " policyClientsSuccessful:" + policyClientsSuccessful
                + " policyClientsFailed:" + policyClientsFailed );
        write.executeUpdate();
        write.close();
        // The refresh time is set only after a row has been written.
        BackupMonitorRefreshTime.setRefreshTime( System.currentTimeMillis() );
    }
}
