/*
 * Builds one daily summary row per backup client and job group in ent_bu_client_summary for a
 * Backup Express device. performRollup first resolves the time zone and backup window start hour,
 * preferring the device's own settings over the system-wide defaults. writeDailyRecords then turns
 * the collected timestamps into a day count and hands it to writeSummaryData. For each day,
 * writeSummaryData asks BEXMetadata for the clients backed up in that window and either inserts a
 * new row or updates the matching one, marking the monitor refresh time after each write. The time
 * zone and start hour are shared fields, so they must be set before any range is computed.
 */
package parse.sys.backup.bex;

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

import parse.sys.backup.rollup.BackupRangeCalculator;
import parse.sys.backup.rollup.RollupCalculator;
import parse.sys.backup.utils.BackupMonitorRefreshTime;

/**
 * <code>BEXClientSummaryCalculator</code> is a class that creates
 * a summary recordset of all backups done by a particular client 
 * for a particular job , in the given time span. This class is subclass
 * of RollupCalculator class 
 */ 

public class BEXClientSummaryCalculator extends RollupCalculator implements BuModuleConstants {

	private final Logger m_Logger = Logger.getLogger(BEXClientSummaryCalculator.class.getName());

	/**
	 * Constructor for the BEXClientSummaryCalculator object
	 */
	public BEXClientSummaryCalculator()	{
		super("bex");
	}
	/**
	 * Resolves the backup time zone and backup window start hour for the device
	 * and creates the daily client summary records.
	 * @throws SQLException
	 */
	@Override
	public void performRollup(List timeStamps, int devId) throws SQLException {
		CollectionDatabaseHandler cbh = new CollectionDatabaseHandler(); 
		// The defaults are the JVM's own time zone and the system-wide start hour; both are
		// replaced below when the device's backup window details supply a value.
		javaTimeZoneId        = TimeZone.getDefault().getID();	
		// Integer.parseInt throws NumberFormatException when the stored value is null or not a
		// whole number, which aborts the rollup before any record is written.
		backupStartHour       = Integer.parseInt(cbh.getSSPValue("backupStartTime"));
		
		Map backupWindowDetails = cbh.getBackupWindowDetails(devId);
		String deviceJavaTimeZoneString = (String)backupWindowDetails.get("backupServerTimeZoneId");
		String deviceBackupWindowStartHour = (String)backupWindowDetails.get("backupWindowStartTime");
		// A null entry in the device details keeps the default; a non-numeric device start hour
		// makes new Integer throw NumberFormatException.
		if(deviceJavaTimeZoneString != null) {
			javaTimeZoneId = deviceJavaTimeZoneString;
		}
		if(deviceBackupWindowStartHour != null) 
		{
			backupStartHour = new Integer(deviceBackupWindowStartHour);
		}
		// This must run after both fields are resolved, since every range computed in
		// writeSummaryData reads them.
		writeDailyRecords(timeStamps, devId);
	}
	/** 
	 * Calls getDayCount to get the day range
	 * for which a summary has to be created
	 * @throws SQLException
	 */ 
	@Override
	protected void writeDailyRecords(List timeStamps, int devId) throws SQLException {
		// The day count is taken in the resolved time zone; writeSummaryData reads loopCount and
		// the starting year and day of year from the returned table.
		Hashtable param = getDayCount(timeStamps, javaTimeZoneId);
		writeSummaryData(param, "Daily", devId);
	}
	/*
	 * Overrides writeSummaryData of RollupCalculator
	 */
	@Override
	protected void writeSummaryData(Hashtable param, String unit, int deviceId) throws SQLException {
		final String METHOD_NAME="writeSummaryData";
		m_Logger.info(" BEXClient writeSummaryData unit "+unit +" deviceid "+deviceId+" param "+param);
		DataManager dataMgr = DataManager.getInstance();
		// One connection serves every select, insert and update in the loop and is released in the
		// finally block, even when a statement fails.
		DataConnection con = dataMgr.getConnection();

		try {

			int currentYear = 0,  currentMonth = 0, currentWeekOfYear = 0, currentDayOfYear = 0, currentHourOfDay = 0, currentDayOfMonth=0;
			// loopCount is required, because a missing key makes the cast value null and the
			// unboxing throws NullPointerException; the start values below are optional and stay 0
			// when absent.
			int loopCount = ((Integer) param.get("loopCount")).intValue();

			if (param.get("currentYear") != null)
				currentYear = ((Integer) param.get("currentYear")).intValue();

			if (param.get("currentMonth") != null)
				currentMonth = ((Integer) param.get("currentMonth")).intValue();

			if (param.get("currentWeekOfYear") != null)
				currentWeekOfYear = ((Integer) param.get("currentWeekOfYear")).intValue();

			if (param.get("currentDayOfYear") != null)
				currentDayOfYear = ((Integer) param.get("currentDayOfYear")).intValue();
			m_Logger.info("currentYear "+currentYear+" currentMonth "+currentMonth+" currentDayOfYear "+currentDayOfYear+" loopCount "+loopCount);

			// Each pass covers one period of the given unit and then advances the counters at the
			// bottom of the loop; a loopCount of 0 writes nothing.
			for(int i = 0; i < loopCount; i++) {
				long[] range = null; 
				if(unit.equalsIgnoreCase("Monthly")) 
					range = BackupRangeCalculator.getMonthRange(currentYear, currentMonth, backupStartHour,0,javaTimeZoneId);
				else if(unit.equalsIgnoreCase("Weekly")) 
					range = BackupRangeCalculator.getWeekRange(currentYear, currentWeekOfYear, backupStartHour,0,javaTimeZoneId); 
				else if(unit.equalsIgnoreCase("Daily")) 
					range = BackupRangeCalculator.getDayRange(currentYear, currentDayOfYear, backupStartHour,0,javaTimeZoneId); 
				// from and to bound the window used to select clients; range[2] is the window
				// start, stored as the row's Time value and used to find an existing row.
				long from = range[0];
				long to = range[1];
				long startTime = range[2];
				m_Logger.info("from "+from+" to "+to+" startTime "+startTime + " backupStartHour "+backupStartHour);
				
				// Declared outside the client loop and reset for each key, so a key with fewer
				// comma-separated tokens leaves the missing name, group or id empty.
				String clientName = "" , groupName ="", groupId="";
				// Keys are "client,group,groupId" strings mapped to a BEXBackupClient.
				// StringTokenizer drops empty tokens, so a key such as "c,,7" yields client "c"
				// and group "7" with an empty group id.
				HashMap clients = 
					BEXMetadata.getBEXClientParam(from,to,deviceId);
				
				Set keys = clients.keySet();
				Iterator iter = keys.iterator();
				while(iter.hasNext()) {
					String clientAndGroup = (String)iter.next();
					clientName = ""; groupName = ""; groupId = "";
					BEXBackupClient backupClient = (BEXBackupClient)clients.get(clientAndGroup);
					StringTokenizer tokenizer = new StringTokenizer(clientAndGroup, ",");
					if(tokenizer.hasMoreTokens())
						clientName = dataMgr.normalizeSQLString(tokenizer.nextToken());
					if(tokenizer.hasMoreTokens())
						groupName  = dataMgr.normalizeSQLString(tokenizer.nextToken());
					if(tokenizer.hasMoreTokens())
						groupId    = dataMgr.normalizeSQLString(tokenizer.nextToken());
					long   clientStartTime = 0, clientEndTime = 0;
					long totalDuration;
					String backupType = "",finalstatus = "",backupWindow ="",jobName = "";
					long successfulDuration = 0;
					double backedupMB = 0.0, restoredMB = 0.0, copiedMB = 0.0, migratedMB = 0.0, duplicatedMB = 0.0;
					int exceptionCount = 0;
					int clientDevId = 0;	
					// Keys that lack a client or group name are skipped, so no row is written for
					// them.
					if(!clientName.equalsIgnoreCase("") && !groupName.equalsIgnoreCase("")) {
						clientStartTime    = backupClient.getClientStartTime();
						clientEndTime      = backupClient.getClientEndTime();
						totalDuration      = clientEndTime - clientStartTime;
						// Negative spans are clamped, e.g. start 500 and end 0 give -500, which is
						// stored as 0.
						if(totalDuration < 0 )
							totalDuration = 0;
						
						backedupMB         = backupClient.getBackedupAmount();
						backupType         = backupClient.getBackupType();
						if(backupType != null)
							backupType     = dataMgr.normalizeSQLString(backupType);
						successfulDuration = backupClient.getActualDuration();
						if(successfulDuration < 0 )
							successfulDuration = 0;	
						exceptionCount     = backupClient.getTotalExceptions();
						clientDevId        = backupClient.getClientDevId(); 
						finalstatus        = backupClient.getFinalStatus();
						if(finalstatus != null)
							finalstatus    = dataMgr.normalizeSQLString(finalstatus);
						backupWindow       = backupClient.getBackupWindow();
						if(backupWindow != null)
							backupWindow   = dataMgr.normalizeSQLString(backupWindow);
						restoredMB         = backupClient.getRestoredMB();
						copiedMB           = backupClient.getCopiedMB();
						migratedMB         = backupClient.getMigratedMB();
						duplicatedMB       = backupClient.getDuplicatedMB();
						
						if(clientName != null )
						{
							// rows recorded under 'ttunknown' are matched too, so their client name can be corrected
							String query = "select Time, clientName "+
							" from ent_bu_client_summary where (Time="+startTime+
							" OR finalStatus = 'In Progress' ) AND DeviceId ="+
							deviceId+" AND (clientName="+"'"+clientName+"'"+
							" OR clientDevId="+clientDevId+" OR clientName"+
							"='ttunknown') "+" AND clientGroup="+"'"+groupName+"'"+
							" AND jobGroupId="+"'"+groupId+"'"+" AND os="+"'"+"Backup Express"+"'";
							
							String msg = "select query in BEXSummaryCalculator is :  "+query;
							m_Logger.info(msg);
							// If several rows match, originalClientName keeps the clientName of
							// the last row read; found alone decides between insert and update.
							boolean found = false;
							String originalClientName = "";
							String updateClientName = " ";
							ResultSet resultSet = con.executeQuery(query);
							while(resultSet.next()) {
								found = true;
								originalClientName = resultSet.getString("clientName");
							}
							m_Logger.info("originalClientName is : "+originalClientName + " and client name is : "+clientName);

							// No row matches this window, client and group yet, so one is inserted
							// with Time set to the window start.
							if(!found) {
								String insert = "insert into ent_bu_client_summary(" 
									+"DeviceId, Time , os , clientGroup , clientName, clientStartTime"
									+", clientEndTime, totalDuration, successfulDuration, backupWindow, backedupAmount" 
									+", backupType, totalExceptions, finalStatus, clientDevId, jobGroupId, restoredMB, copiedMB" 
									+", duplicatedMB, migratedMB"
									+") "
									+"values( "+deviceId+", "+startTime+", '"+ "Backup Express" +"'" +", '"+
									groupName +"'" +", '"+clientName +"'" +", "+clientStartTime+", "+
									clientEndTime+", "+totalDuration+", "+successfulDuration+", '"+
									backupWindow + "'"+", "+backedupMB+", '"+backupType +"'"+", "+
									exceptionCount+", '"+finalstatus +"'"+", "+clientDevId+", '"+
									groupId+"', "+restoredMB+", "+ copiedMB + ", " +duplicatedMB+ ","+ migratedMB + 
									")";

								msg = "Insert stmt = "+insert;
								m_Logger.info(msg);	
								con.executeUpdate(insert);	           
								// Marks the refresh time after each write, so the change can be
								// picked up on refresh.
								BackupMonitorRefreshTime.setRefreshTime(System.currentTimeMillis());
							}
							else {
								// When the matched row was recorded under 'ttunknown', the real
								// client name is written back; otherwise the appended text is a
								// single space and the name is left unchanged.
								if(originalClientName.equalsIgnoreCase("ttunknown")) {
									updateClientName	= ", clientName="+"'"+clientName+"' ";
								}
								// The update uses the same conditions as the select, so every
								// matched row is overwritten, including any 'In Progress' row for
								// this client and group from an earlier window.
								String update = "update ent_bu_client_summary "+
								"set clientStartTime="+clientStartTime+", clientEndTime="+
								clientEndTime+", totalDuration="+totalDuration+", "+
								"successfulDuration="+successfulDuration+", backedupAmount"+
								"="+backedupMB+", backupWindow="+"'"+backupWindow+"'"+", "+
								"backupType="+"'"+backupType+"'"+", totalExceptions="+
								exceptionCount+", finalStatus="+"'"+finalstatus + "'"+", "+
								"clientDevId="+clientDevId+", restoredMB="+restoredMB+", "+
								"copiedMB="+copiedMB+", duplicatedMB="+duplicatedMB+", "+
								"migratedMB=" + migratedMB + updateClientName + 
								" where (Time="+startTime+" OR finalStatus = 'In Progress' ) AND "+
								"DeviceId ="+deviceId+" AND (clientName="+"'"+clientName+"'"+" OR "
								+ "clientDevId=" + clientDevId + " OR "
								+ "clientName='ttunknown' ) "+
								" AND clientGroup="+"'"+groupName+"'"+
								" AND jobGroupId="+"'"+groupId+"'"+
								" AND os="+"'"+"Backup Express"+"'";

								msg = "Update stmt = "+update;
								m_Logger.info(msg);
								con.executeUpdate(update);
								BackupMonitorRefreshTime.setRefreshTime(System.currentTimeMillis());
							}
						}

					}
				}
				// Advances to the next period: month 12 becomes month 1 of the next year, and week
				// 52 becomes week 1 of the next year.
				if(unit.equalsIgnoreCase("Yearly"))
					currentYear++;

				else if(unit.equalsIgnoreCase("Monthly")) {	
					currentMonth++;
					if(currentMonth == 13) {
						currentMonth = 1;
						currentYear++;
					}
				}
				else if(unit.equalsIgnoreCase("Weekly")) {	
					currentWeekOfYear++;
					if(currentWeekOfYear == 53) {
						currentWeekOfYear = 1;
						currentYear++;
					}
				}	
				else if(unit.equalsIgnoreCase("Daily")) {	
					// getActualMaximum(DAY_OF_YEAR) gives the length of currentYear. With 365
					// days, day 365 advances to 366, which equals 365 + 1, so it rolls over to day
					// 1 of the next year.
					currentDayOfYear++;
					Calendar cal = Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone(javaTimeZoneId));
					cal.set(currentYear,  1, 1, 0, 0, 0);
					int noOfDays = cal.getActualMaximum(cal.DAY_OF_YEAR);
					if(currentDayOfYear == noOfDays + 1) {
						currentDayOfYear = 1;
						currentYear++;
					}
				}
				else if(unit.equalsIgnoreCase("Hourly")) {	
					// Hour 23 wraps to 0 and moves to the next day, and then the same year
					// rollover check as in the daily case applies.
					currentHourOfDay++; 
					if(currentHourOfDay == 24) {
						currentHourOfDay = 0;
						currentDayOfYear++;
					}
					Calendar cal = Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone(javaTimeZoneId));
					cal.set(currentYear, 1, 1, 0, 0, 0);
					int noOfDays = cal.getActualMaximum(cal.DAY_OF_YEAR);
					if(currentDayOfYear == noOfDays + 1) {
						currentDayOfYear = 1;
						currentYear++;
					}
				}

			} 
		} finally {  dataMgr.releaseConnection(con);    }

	}
}
