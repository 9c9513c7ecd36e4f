/*
 * Reads missed Backup Exec jobs from the SQL Server job history for a time window and turns each
 * row into parser records. The monitor thread constructs one instance with the shared MockParser
 * and then calls gatherMissedJobsData repeatedly with successive windows. Each row becomes a
 * missedJobInfo entry, plus a missedJobExceptionInfo entry when the row carries an error
 * description. Both entries use the same jobName|startTime key. The caller forwards both records
 * and then clears the parser.
 */
package mod.sys.backup.buexec;

import com.tektools.agent.parser.mock.MockParser;
import com.tektools.kernel.Module;
import com.tektools.utils.TimeConversions;

import data.sys.backup.BuModuleConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import mod.sys.backup.db.SQLServerDataManager;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * The only state is the shared parser. The constructor must register both records on it before any
 * gather call adds values.
 */
public class BUEXECMissedJobsGatherer implements BUEXECConstants, BuModuleConstants {

    /**
     * The private fields and methods in this class do not read this name.
     */
    private final static String CN = "BUEXECMissedJobsGatherer";

    // don't know the "Client" defaults to this string
    private final static String TT_UNKNOWN_CLIENT = "ttUknown";

    /**
     * The logger is static, so every instance writes to one logger.
     */
    private static org.apache.log4j.Logger m_Logger = org.apache.log4j.Logger
            .getLogger(BUEXECMissedJobsGatherer.class.getName());

    /**
     * Both gatherers and the monitor thread fill and clear this same parser instance, so records
     * added here stay until the monitor calls removeAllData.
     */
    private MockParser m_MockParser;
    
    /**
     * <code>BUEXECMissedJobsGatherer</code> constructor
     * 
     * @param mp
     *            the global BUEXEC <code>MockParser</code>
     */
    public BUEXECMissedJobsGatherer(MockParser mp) {

        // The parser must be assigned before the record registration below, which goes through
        // this field.
        this.m_MockParser = mp;

        // add the record to the global parser
        m_MockParser.addRecord("missedJobInfo");
        // Both record names must match the strings used in addValue and in the monitor's
        // handleParsedData calls.
        m_MockParser.addRecord("missedJobExceptionInfo");

        // set the record implementation for this Agent
        try {
            // If setting either definition fails, the error is logged and handed to
            // Module.redirectException. Construction still finishes, so the gatherer can exist
            // with records that have no object class.
            m_MockParser.setObjectDefinitionForRecord("missedJobInfo",
                    "data.sys.backup.buexec.BackupExecMissedJobsDO");
            m_MockParser.setObjectDefinitionForRecord("missedJobExceptionInfo",
                    "data.sys.backup.buexec.BackupExecMissedJobsExceptionDO");

        } catch (Exception e) {
            m_Logger
                    .error(
                            "BUEXECMissedJobsGatherer.cstr()-> Error setting object definition "
                                    + "data.sys.backup.buexec.BackupExecMissedJobsDO", e);
            // The exception is passed on here rather than thrown, so the constructor returns
            // normally.
            Module.redirectException(e);
        }
    }

    /**
     * Returns true only if at least one row was read. An empty window returns false, and the
     * monitor then neither forwards data nor advances its saved poll time, so the next pass
     * queries again from the same start.
     */
    public boolean gatherMissedJobsData(long startTime, long endTime) {
        final String MN = ".gatherMissedJobsData()->";
        // The flag is set per row, so it stays false for an empty window.
        boolean retHandle = false;

        m_Logger
                .info("BUEXECMissedJobsGatherer.gatherMissedJobsData()-> About to gather data for period between "
                        + new Date(startTime) + " and " + new Date(endTime));

        String query;


        // The local zone and DST offset is subtracted from each bound before formatting, and the
        // same offset is added back to the timestamps read below. Example: in a zone at UTC-5
        // without DST the offset is -18000000, so each bound moves five hours later.
        startTime -= calculateZoneDSTOffsetInMs(startTime);
        endTime -= calculateZoneDSTOffsetInMs(endTime);

        // The bounds use a 12-hour clock with an AM/PM marker, so the hh and a parts must stay
        // together.
        String start = TimeConversions.formatDate(startTime,
                "MM/dd/yyyy hh:mm:ss a");
        String end = TimeConversions.formatDate(endTime,
                "MM/dd/yyyy hh:mm:ss a");
        
        // The window is half-open, with EndTime >= start and EndTime < end. The monitor passes
        // each successful end as the next start, so a job ending exactly on a boundary is counted
        // once.
        query = "SELECT JobName, OriginalStartTime, EndTime, MachineName, TotalNumberOfFiles, "
                + "TotalNumberOfDirectories, FinalErrorDescription FROM JobHistorySummary "
                + "WHERE FinalJobStatus =9 AND " + "FinalErrorCategory =13 AND " 
                + "EndTime" + " >='" + start + "' AND "
                + "EndTime"
                + " <'" + end + "'";

        m_Logger.info("BUEXECMissedJobsGatherer.gatherMissedJobsData()->"
                + "About to execute the query : " + query);


        // The statement and result set are closed only on the normal path.
        Statement stmt;
        ResultSet rs;
        
        // Get a handle to the database
        SQLServerDataManager sqldm = null;
        Connection conn = null;
        try {
            // testDBConnection runs before getConnection on every call, so a bad connection shows
            // up inside this try.
            sqldm = SQLServerDataManager.getInstance();
            sqldm.testDBConnection();
            conn = sqldm.getConnection();

            stmt = conn.createStatement();
            stmt.executeQuery(query);
            m_Logger.info("BUEXECMissedJobsGatherer.gatherMissedJobsData()->"
                    + "Executed the query");

            // get the results of the query
            rs = stmt.getResultSet();

            // These holders are reassigned for each row.
            String jobName="";
            String machineName="";
            String totalNumberOfFiles="0";
            String totalNumberOfDirectories="0";
            String errorDesc="";
            long missedJobStartTime = 0;
            long missedJobEndTime = 0;
            
            while (rs.next()) {
                jobName = rs.getString(1);
                // Each timestamp's toString form is parsed back with a matching pattern. A null
                // timestamp throws NullPointerException, which the generic catch handles.
                String startTimeStamp = rs.getTimestamp(2).toString();
                missedJobStartTime = TimeConversions.parseDate(
                        startTimeStamp, "yyyy-MM-dd HH:mm:ss.S");
                // Adding the offset back reverses the shift applied to the query bounds.
                missedJobStartTime += calculateZoneDSTOffsetInMs(missedJobStartTime);
                String endTimeStamp = rs.getTimestamp(3).toString();
                missedJobEndTime = TimeConversions.parseDate(
                        endTimeStamp, "yyyy-MM-dd HH:mm:ss.S");
                missedJobEndTime += calculateZoneDSTOffsetInMs(missedJobEndTime);
                machineName = rs.getString(4);
                // The counts are read as floats, so 120 files is stored as "120.0".
                totalNumberOfFiles = new Float(rs.getFloat(5)).toString();
                totalNumberOfDirectories = new Float(rs.getFloat(6)).toString();
                errorDesc = rs.getString(7);
                String tab = "   ";
                m_Logger
                        .info("BUEXECMissedJobsGatherer.gatherMissedJobsData()->"
                                + " Printing the missed job info");
                m_Logger.info(tab + " jobName = "
                        + jobName);
                m_Logger.info(tab + " missedJobStartTime = "
                        + missedJobStartTime);
                m_Logger.info(tab + " machineName = "
                        + machineName);
                m_Logger.info(tab + " totalNumberOfFiles = "
                        + totalNumberOfFiles);
                m_Logger
                        .info(tab
                                + " totalNumberOfDirectories = "
                                + totalNumberOfDirectories);
                m_Logger.info(tab + " errorDesc = "
                        + errorDesc);

                // A job record is written for every row, even when no exception record follows.
                this.addMissedJobInfoToParser(jobName
                         ,missedJobStartTime
                         ,missedJobEndTime
                         ,machineName
                         ,totalNumberOfFiles
                         ,totalNumberOfDirectories);
                // An exception record is written only when the error description is non-null and
                // non-empty.
                if(errorDesc != null && !errorDesc.equalsIgnoreCase("")) {
                    addMissedJobExceptionInfoToParser(jobName
                            , missedJobStartTime
                            , errorDesc,machineName);
                }
                
                // If a later row fails, this stays true, and the rows already added remain in the
                // parser.
                retHandle = true;

            }
            stmt.close();
            rs.close();

        } catch (java.sql.SQLException e) {
            // The SQLState, vendor code and full query are logged to help find the failing
            // statement. A device status trap is then sent.
            m_Logger.error("BUEXECMissedJobsGatherer" + MN
                    + " SQL Exception caught ", e);
            m_Logger.error("BUEXECMissedJobsGatherer" + MN + " SQLException: "
                    + e.getMessage());
            m_Logger.error("BUEXECMissedJobsGatherer" + MN + " SQLState:     "
                    + e.getSQLState());
            m_Logger.error("BUEXECMissedJobsGatherer" + MN + " VendorError:  "
                    + e.getErrorCode());
            m_Logger.error("BUEXECMissedJobsGatherer" + MN + " Bad Query:    "
                    + query);
            BackupUtil
                    .sendBackupModuleDeviceStatusTrap("BUEXECMissedJobsGatherer"
                            + MN + " SQLException caught");
            // Any rows read before the failure are still reported through the returned value.
            return retHandle;

        } catch (Exception e) {
            m_Logger.error("BUEXECMissedJobsGatherer" + MN
                    + " Exception caught ", e);
            // The trap text says SQLException even for exceptions that are not SQL-related.
            BackupUtil
                    .sendBackupModuleDeviceStatusTrap("BUEXECMissedJobsGatherer"
                            + MN + " SQLException caught");
            return retHandle;
        } finally {
            // The connection is released on every path, including early returns from the catch
            // blocks.
            sqldm.releaseConnection(conn);
        }

        // everything went fine
        return retHandle;
    }

    /**
     * method that add missed jobs information into the generic parser. Called
     * from gatherMissedJobsData
     */
    private void addMissedJobInfoToParser(String jobName,
            long missedJobStartTime,
            long missedJobEndTime,
            String machineName,
            String totalNumberOfFiles,
            String totalNumberOfDirectories
            ) {

        // Fills one missedJobInfo entry. Fields that the history row does not supply get fixed
        // values.
        final String MN = ".addMissedJobInfoToParser()->";
        m_Logger.info("BUEXECMissedJobsGatherer" + MN
                + " Adding Missed Jobs Info to parser");

        // The key joins the job name and the adjusted start time, for example
        // "Nightly|1700000000000". A second row with the same name and start writes to the same
        // key.
        String pkName = jobName+"|"+ (new Long(missedJobStartTime)).toString();
    
        m_MockParser.addValue("missedJobInfo", pkName, "jobName",
                jobName,
                false);
        m_MockParser.addValue("missedJobInfo", pkName, 
                "startTime", (new Long(missedJobStartTime)).toString(),
                false);
        m_MockParser.addValue("missedJobInfo", pkName, 
                "endTime", (new Long(missedJobEndTime)).toString(),
                false);
        // don't know the "Client" defaults to TT_UNKNOWN_CLIENT
        // Don't know machineName
        if(machineName == null || machineName.equalsIgnoreCase("")){
            // A null or empty machine name becomes the unknown-client marker with a "#tt#" suffix.
            m_MockParser.addValue("missedJobInfo", pkName, "client",
                    TT_UNKNOWN_CLIENT + "#tt#",
                    false);
        } else {
            m_MockParser.addValue("missedJobInfo", pkName, "client", machineName, false);
        }
        // The status is always "Missed", because the query selects only missed rows.
        m_MockParser.addValue("missedJobInfo", pkName, "status",
                "Missed" ,
                false);
        //don't know
        m_MockParser.addValue("missedJobInfo", pkName, "setID",
                "0" ,
                false);
        // setID "0", setName "Backup set #0" and totalSizeMB "0" are constants. The row does not
        // supply these values.
        m_MockParser.addValue("missedJobInfo", pkName, "setName",
                "Backup set #0",
                false);
        m_MockParser.addValue("missedJobInfo", pkName, "setDescription",
                "",
                false);
        m_MockParser.addValue("missedJobInfo", pkName, "setSource",
                "",
                false);
        m_MockParser.addValue("missedJobInfo", pkName, "directories",
                totalNumberOfDirectories,
                false);
        m_MockParser.addValue("missedJobInfo", pkName, "files",
                totalNumberOfFiles,
                false);
        // Size, drive, media label and level stay empty or zero for missed jobs.
        m_MockParser.addValue("missedJobInfo", pkName, "totalSizeMB",
                "0",
                false);
        m_MockParser.addValue("missedJobInfo", pkName, "drive",
                "",
                false);
        m_MockParser.addValue("missedJobInfo", pkName, "mediaLabel",
                "",
                false);
        m_MockParser.addValue("missedJobInfo", pkName, "level",
                "" ,
                false);
    }

    /**
     * Called only when the error description is non-empty. It writes a missedJobExceptionInfo
     * entry that shares its key with the job entry.
     */
    private void addMissedJobExceptionInfoToParser(String jobName,
            long missedJobStartTime,
            String errorDesc,
            String machineName) {
        final String MN = ".addMissedJobExceptionInfoToParser()->";
        m_Logger.info("BUEXECMissedJobsGatherer" + MN
                + " Adding Missed Jobs Exception Info to parser");

        // This key must be built exactly as in addMissedJobInfoToParser so the two records stay
        // linked.
        String pkName = jobName + "|" + (new Long(missedJobStartTime)).toString();
    
        m_MockParser.addValue("missedJobExceptionInfo", pkName, "startTime",
                (new Long(missedJobStartTime)).toString(), 
                false);
        m_MockParser.addValue("missedJobExceptionInfo", pkName, "jobName",
                jobName, 
                false);
        // don't know the "Client" defaults to TT_UNKNOWN_CLIENT
        // Don't know machineName
        if(machineName == null || machineName.equalsIgnoreCase("")){
            // The client fallback matches the one used for the job record.
            m_MockParser.addValue("missedJobExceptionInfo", pkName, "client",
                    TT_UNKNOWN_CLIENT + "#tt#",
                    false);
        } else {
            m_MockParser.addValue("missedJobExceptionInfo", pkName, "client", machineName, false);
        }
        // exceptionNum is always "1", since each row carries a single error description.
        m_MockParser.addValue("missedJobExceptionInfo", pkName, "exceptionNum",
                "1", 
                false);
        m_MockParser.addValue("missedJobExceptionInfo", pkName, "exceptionMessage",
                errorDesc, 
                false);
    }

    /**
     *  Calculates time zone plus daylight saving offset
     */
    static public long calculateZoneDSTOffsetInMs(long time) {
	
	// The calendar is cleared, then set to the instant, then given the default zone. Changing the
	// zone keeps the instant, so the returned offsets apply to that moment.
	Calendar     cal 	= Calendar.getInstance();
	cal.clear();
	cal.setTime(new Date(time));
	cal.setTimeZone(TimeZone.getDefault());
	// The result is the zone offset plus the DST offset in effect at the given time. Example: a
	// UTC+1 zone during DST returns 3600000 + 3600000 = 7200000.
	return cal.get(Calendar.ZONE_OFFSET) + 
               cal.get(Calendar.DST_OFFSET);
    }

}
