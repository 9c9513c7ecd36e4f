/*
 * Reads eSilo backup reports from a MySQL database and loads them into the shared mock parser.
 * Each report whose end_time falls in a time window becomes an activity record, and each error
 * text on it also becomes an exception record. Both tables are then handed to the parser module
 * and the mock parser is cleared. getData picks the window from the last poll time in ESILO.DAT: a
 * zero time walks the configured history day by day through the base class, and any other time
 * queries once from that time to now. Afterwards maxEndTime is written back to the file as the
 * next poll time.
 */
package mod.sys.backup.esilo.datagatherers;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;
import com.tektools.utils.CryptUtils;
import com.tektools.utils.TimeConversions;

import data.sys.backup.BuDbConstants;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import mod.sys.backup.esilo.misc.ESiloConfigInfo;
import mod.sys.backup.util.BackupDBUtil;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * ESiloActivityDataGatherer will be in charge of retrieving all activity and exceptions that have
 * happened since the last timestamp in ESILO.DAT. It adds activity rows and, where errors exist
 * for an activity, exception rows to the mock parser.
 */
public class ESiloActivityDataGatherer extends ESiloDataGatherer
	implements BuDbConstants {
	
	// Classs Constants
	private static final String CLASS_NAME_PREFIX = "ESiloActivityDataGatherer: ";
	
	// Logging Variables
	private static Logger m_Logger = Logger.getLogger(ESiloActivityDataGatherer.class.getName());
	/**
	 * End time of the last row read by the latest query that returned rows. It stays 0 when no
	 * query found rows, and updateActivityDatFile then leaves ESILO.DAT unchanged.
	 */
	private long maxEndTime = 0;
	private BackupDBUtil m_BackupDBUtil = null;
	
	public ESiloActivityDataGatherer( GenericParserModule gpm, MockCallback mc, MockParser mp, ESiloConfigInfo eSiloConfigInfo ) {
		super(gpm, mc, mp, eSiloConfigInfo);
                m_BackupDBUtil = new BackupDBUtil();
	}
	
	/**
	 * A stored time of 0 means no poll has completed yet. super.getData then calls gatherData once
	 * per day of history. Otherwise gatherData(0,0) makes one query from the stored time to now.
	 * Either way maxEndTime is saved afterwards, so the next poll resumes after the newest report
	 * seen.
	 */
	public boolean getData() throws Exception {
		String METHOD_NAME = "getData";
		
		m_LastPollTime = getLastPollTime();
                
		if( m_LastPollTime == 0) {
			m_retDataToHandle = super.getData();
                } else {
			m_retDataToHandle = gatherData(0,0);
                }
            updateActivityDatFile(maxEndTime);
          
		return m_retDataToHandle;
	}
	
	public boolean gatherData(long startTime, long endTime) {
		return gatherActivityAndExceptionsData(startTime, endTime);
	}
	
	/**
	 * A startTime of 0 selects the window from m_LastPollTime to now, so getData must have set
	 * m_LastPollTime first. The window excludes its start and includes its end, so a report ending
	 * exactly at the last saved time is not read twice. Returns true only when at least one row
	 * was read.
	 */
	public boolean gatherActivityAndExceptionsData(long startTime, long endTime) {
		m_retDataToHandle = false;
		long methodStartTime = System.currentTimeMillis();
		//This can be called fron the getData method or from 
		// individual data gatherer classes
		if( startTime == 0 ) {
			startTime = m_LastPollTime;
			endTime = System.currentTimeMillis();
		}
		String msg = " About to get Data for period between " + new Date( startTime ) + " and " + new Date( endTime );
		m_Logger.info(CLASS_NAME_PREFIX + msg);
		Connection conn = null;
		
		// The 12-hour pattern with its AM/PM marker matches the %h and %p of the format given to
		// STR_TO_DATE below.
		String start = TimeConversions.formatDate( startTime, "MM/dd/yyyy hh:mm:ss a" );
		String end = TimeConversions.formatDate( endTime, "MM/dd/yyyy hh:mm:ss a" );
		// The left join gives one row per error, so a report with three errors arrives as three
		// rows with the same id. A report with no errors arrives as one row with null path and
		// error. Ordering by end_time keeps the rows of one report together in practice and makes
		// the last row the latest.
		String query = "SELECT " 
			+ "user.username," 
			+ "reports.id," 
			+ "schedname," 
			+ "start_time," 
			+ "end_time,"  
			+ "destpath,"
			+ "total_size,"
			+ "have_errors,"
			+ "files_up2date,"
			+ "files_transferred,"
			+ "path,"
			+ "error "
			+ "FROM user " 
			+ "Inner Join reports "
			+ "ON user.id = reports.user_id "
			+ "Left Join report_errors "
			+ "ON reports.id = report_errors.report_id" 
			+ " WHERE end_time > STR_TO_DATE('" + start + "', '%m/%d/%Y %h:%i:%s %p') AND "
			+ "end_time<= STR_TO_DATE('" + end + "', '%m/%d/%Y %h:%i:%s %p') "
			+ "ORDER BY end_time"; 
			
		m_Logger.info(CLASS_NAME_PREFIX + "Excecuted activity query : " + query);
		try {
			// Host, port and database come from the config. The stored password is decrypted only
			// when the connection is opened.
			String url = "jdbc:mysql://" + m_ESiloConfigInfo.getMySqlHost() + ":"
					    + m_ESiloConfigInfo.getMySqlPort().toString() + "/"
					    + m_ESiloConfigInfo.getMySqlDatabase(); // URL of Database 
			// Build connection to database
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();
			conn = DriverManager.getConnection (url, m_ESiloConfigInfo.getMySqlUsername(), 
					CryptUtils.decrypt(m_ESiloConfigInfo.getMySqlPassword()));
			//create statement and query
			Statement statement = conn.createStatement();		
			statement.executeQuery( query );
			// get result set set from query
			ResultSet rs = statement.getResultSet();
                        ArrayList activityIds = new ArrayList();
                        ArrayList exceptionsIds = new ArrayList();
                        int count = 0;
                        // Position of the current row within its report, counted from 1. For rows
                        // with ids 7, 7, 8 it takes the values 1, 2, 1, because the first row
                        // raises it from 0 and a change of id resets it to 1.
                        int exceptionNum = 0;
			int currentActivityId = 0;
			String status = null;
			// create activity and error info objects
			while (rs.next()) {
                                exceptionNum++;
				//Get all data
				String username = rs.getString( 1 );
				int activityId = rs.getInt( 2 );
				if( rs.isFirst() ) {
					currentActivityId = activityId;
				} else {
					if( activityId != currentActivityId ) {
						currentActivityId = activityId;
						exceptionNum = 1;
					}
				}
				String scheduleName = rs.getString( 3 ); 
				// Timestamp.toString drops trailing zeros from the fraction, so "2020-01-01
				// 10:00:00.5" is padded to "2020-01-01 10:00:00.500" to fit the SSS pattern. A
				// null start_time or end_time is read as 0.
				long actStartTime = 0;
				if( rs.getTimestamp( 4 ) != null ) {
					String stTimestamp  = rs.getTimestamp( 4 ).toString();
					while( stTimestamp.length() < 23 ) {
						stTimestamp = stTimestamp + "0";
					}
					actStartTime = TimeConversions.parseDate( stTimestamp, "yyyy-MM-dd HH:mm:ss.SSS" );
				}
				
				long actEndTime = 0;
				if( rs.getTimestamp( 5 ) != null ) {
					String endTimestamp = rs.getTimestamp( 5 ).toString();
					while( endTimestamp.length() < 23 ) {
						endTimestamp = endTimestamp + "0";
					}
					actEndTime = TimeConversions.parseDate( endTimestamp, "yyyy-MM-dd HH:mm:ss.SSS" );
				}
				// A zero end time falls back to the start time. Together with the fallback below,
				// a row with only one of the two times uses that time for both, and a row with
				// neither keeps 0.
				if( actEndTime == 0 ) {
					actEndTime = actStartTime;
				}
				// A zero start time falls back to the end time.
				if( actStartTime == 0 ) {
					actStartTime = actEndTime;
				}
				String destPath = rs.getString( 6 );
				// Bytes to megabytes: 3,500,000 bytes gives 3.34.
				double totalSize = rs.getLong( 7 ) / 1048576.0;
				int haveErrors = rs.getInt( 8 );
				// Any nonzero have_errors value marks the report as Failed.
				if( haveErrors == 0 ) {
					status = "Successful";
				} else {
					status = "Failed";
				}
				long filesUp2Date = rs.getLong( 9 );
				long filesTranferred = rs.getLong( 10 );
				String errorPath = rs.getString( 11 );
				String error = rs.getString( 12 );
 
				//Print Data from DB
				m_Logger.debug( CLASS_NAME_PREFIX + "============================================================" );
				m_Logger.debug( CLASS_NAME_PREFIX + " --- username = " + username + " activityId = " + activityId + " scheduleName = " + scheduleName + " actEndTime = " + actEndTime + " actStartTime = " + actStartTime + " filesTranferred = " + filesTranferred + " filesUp2Date = " + filesUp2Date
						+ " total_size = " + totalSize + " have_errors = " + haveErrors + " destPath = " + destPath + " errorPath = " + errorPath + " error = " + error );
				m_Logger.debug( "============================================================");
				
				// Because rows are sorted by end_time, the last row holds the latest end time in
				// the window.
				if( rs.isLast() ) {
					maxEndTime = actEndTime;
					msg = "maxEndTime = " + actEndTime;
					m_Logger.info( CLASS_NAME_PREFIX + msg );
				}
				count++;
				// Activity records are keyed by report id alone. Every row of a report with
				// several errors therefore writes the same activity values again under the same
				// key.
				String primaryKey = new Integer(activityId).toString();
				//add values to mock parser
				m_MockParser.addValue( "esilo_activity_info", primaryKey, "activityId", new Integer(activityId).toString(), /*inject*/ false );
				m_MockParser.addValue( "esilo_activity_info", primaryKey, "actStartTime", new Long(actStartTime).toString(), /*inject*/ false );
				m_MockParser.addValue( "esilo_activity_info", primaryKey, "actEndTime", new Long(actEndTime).toString(), /*inject*/ false );
				m_MockParser.addValue( "esilo_activity_info", primaryKey, "scheduleName", scheduleName, /*inject*/ false );
				m_MockParser.addValue( "esilo_activity_info", primaryKey, "clientName", username, /*inject*/ false );
				m_MockParser.addValue( "esilo_activity_info", primaryKey, "destPath", destPath, /*inject*/ false );
				m_MockParser.addValue( "esilo_activity_info", primaryKey, "backedupMB", new Double(totalSize).toString(), /*inject*/ false );
				m_MockParser.addValue( "esilo_activity_info", primaryKey, "status", status, /*inject*/ false );
				m_MockParser.addValue( "esilo_activity_info", primaryKey, "filesUp2Date", new Long(filesUp2Date).toString(), /*inject*/ false );
				m_MockParser.addValue( "esilo_activity_info", primaryKey, "filesTranferred", new Long(filesTranferred).toString(), /*inject*/ false );
                
				// Rows whose error is null, or the text "null" in any letter case, add no
				// exception record.
				if (error != null && !error.equalsIgnoreCase( "Null" )) {
					// The key is the report id with the row position appended. For example, report
					// 12's second error row gets the key "122".
					primaryKey = new Integer(activityId).toString() + exceptionNum;   //Need a unique key
					m_MockParser.addValue( "esilo_exceptions_info", primaryKey, "activityId", new Integer(activityId).toString(), /*inject*/ false );
					m_MockParser.addValue( "esilo_exceptions_info", primaryKey, "scheduleName", scheduleName, /*inject*/ false );
					m_MockParser.addValue( "esilo_exceptions_info", primaryKey, "clientName", username, /*inject*/ false );
					m_MockParser.addValue( "esilo_exceptions_info", primaryKey, "time", new Long(actEndTime).toString(), /*inject*/ false );
					m_MockParser.addValue( "esilo_exceptions_info", primaryKey, "errorPath", errorPath, /*inject*/ false );
					m_MockParser.addValue( "esilo_exceptions_info", primaryKey, "errorMsg", error, /*inject*/ false );
					m_MockParser.addValue( "esilo_exceptions_info", primaryKey, "exceptionNum", new Integer(exceptionNum).toString(), /*inject*/ false );
				}
            	// Set on every row, so it is true exactly when the query returned at least one
            	// row.
            	m_retDataToHandle = true;
			}
                        
			rs.close();
			statement.close();
			m_Logger.info( CLASS_NAME_PREFIX + " : " + count + " rows were retrieved" );
			// Hand-off happens only when rows were read. The mock parser is then emptied so the
			// next window starts with no leftover records.
			if( m_retDataToHandle ) {
				m_GPM.handleParsedData(m_MockCallback, new String[] {"esilo_activity_info", "esilo_exceptions_info"});
				m_MockParser.removeAllData();
			}
                        
		} catch( Exception e ) {
			m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught while processing Acivity and excpeions", e);
			BackupUtil.sendBackupModuleDeviceStatusTrap(CLASS_NAME_PREFIX + "Exception caught");
		} finally {
			// The connection is closed on every path, and errors while closing are ignored.
			if( conn != null ) {
				try {
					conn.close();
				} catch(Exception e) {
					//Do nothing
				}
			}
		}
		
		m_Logger.info( CLASS_NAME_PREFIX + "Total execution time for gatherActivityAndExceptionsData method -> " + (System.currentTimeMillis() - methodStartTime) + " milliseconds." );
		return m_retDataToHandle;
	}
 
}
