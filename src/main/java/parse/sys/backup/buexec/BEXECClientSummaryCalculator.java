/*
 * Rolls up Backup Exec client activity for one device into daily rows of ent_bu_client_summary.
 * performRollup settles the time zone and the backup start hour and stores them in inherited
 * fields that every later range and day-of-year step reads. It then hands the timestamps to
 * writeDailyRecords, which turns them into a starting day and a loop count through getDayCount.
 * writeSummaryData walks those periods one at a time and asks BEXECMetadata for the per-client
 * figures in each range. For each client and group it clears 'ttunknown' In Progress placeholders,
 * then inserts or updates one summary row. All statements of one call share a single pooled
 * connection, which is released in a finally block.
 */
package parse.sys.backup.buexec;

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
import parse.sys.backup.utils.BackupMonitorRefreshTime;

public class BEXECClientSummaryCalculator extends RollupCalculator implements
		BuModuleConstants {

	private final Logger m_logger = Logger.getLogger(BEXECClientSummaryCalculator.class.getName());

	public BEXECClientSummaryCalculator() {
		// The label passed up matches the literal used as the os column value in every statement
		// below.
		super("Backup Exec");
	}

	/**
	 * Device settings override the global ones. The time zone starts as the JVM default and the
	 * start hour as the backupStartTime system setting. Each is replaced only when the device's
	 * backup window map holds a non-null value. Both must be set before writeDailyRecords runs.
	 */
	public void performRollup(List timeStamps, int devId)
			throws SQLException {

		CollectionDatabaseHandler cdbHandler = new CollectionDatabaseHandler();
		javaTimeZoneId = TimeZone.getDefault().getID();
		// Integer.parseInt throws NumberFormatException if the setting is absent or not numeric,
		// before any rows are touched.
		backupStartHour = Integer.parseInt(cdbHandler
				.getSSPValue("backupStartTime"));

		Map backupWindowDetails = cdbHandler.getBackupWindowDetails(devId);

		String deviceJavaTimeZoneString = (String) backupWindowDetails
				.get("backupServerTimeZoneId");
		String deviceBackupWindowStartHour = (String) backupWindowDetails
				.get("backupWindowStartTime");
		if (deviceJavaTimeZoneString != null) {
			javaTimeZoneId = deviceJavaTimeZoneString;
		}
		if (deviceBackupWindowStartHour != null) {
			// The device value is parsed as a decimal string, so a non-numeric value also throws
			// NumberFormatException here.
			backupStartHour = new Integer(deviceBackupWindowStartHour);
		}

		writeDailyRecords(timeStamps, devId);
	}

	/**
	 * writeSummaryData reads loopCount, and optionally currentYear and currentDayOfYear, from the
	 * table getDayCount returns, so that table must at least hold loopCount.
	 */
	protected void writeDailyRecords(List timeStamps, int devId)
			throws SQLException {
		Hashtable param = getDayCount(timeStamps, javaTimeZoneId);
		writeSummaryData(param, "Daily", devId);
	}

	/**
	 * Each loop pass handles one period. range[0] and range[1] bound the activity lookup, and
	 * range[2] is the Time key written to every row of that period.
	 */
	protected void writeSummaryData(Hashtable param, String unit, int deviceId)
			throws SQLException {

		final String METHOD_NAME = "writeSummaryData";
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();

		try {
			int currentYear = 0;
			int currentMonth = 0;
			int currentWeekOfYear = 0;
			int currentDayOfYear = 0;
			int currentHourOfDay = 0;
			int currentDayOfMonth = 0;
			// loopCount is mandatory, while the other current values fall back to 0 when absent.
			// currentHourOfDay and currentDayOfMonth always start at 0.
			int loopCount = ((Integer) param.get("loopCount")).intValue();

			if (param.get("currentYear") != null) {
				currentYear = ((Integer) param.get("currentYear")).intValue();
			}

			if (param.get("currentMonth") != null) {
				currentMonth = ((Integer) param.get("currentMonth")).intValue();
			}

			if (param.get("currentWeekOfYear") != null) {
				currentWeekOfYear = ((Integer) param.get("currentWeekOfYear"))
						.intValue();
			}

			if (param.get("currentDayOfYear") != null) {
				currentDayOfYear = ((Integer) param.get("currentDayOfYear"))
						.intValue();
			}

			for (int i = 0; i < loopCount; i++) {
				long[] range = null;

				if (unit.equalsIgnoreCase("Monthly")) {
					range = BackupRangeCalculator.getMonthRange(currentYear,
							currentMonth, backupStartHour, 0, javaTimeZoneId);

				} else if (unit.equalsIgnoreCase("Weekly")) {
					range = BackupRangeCalculator.getWeekRange(currentYear,
							currentWeekOfYear, backupStartHour, 0,
							javaTimeZoneId);

				} else if (unit.equalsIgnoreCase("Daily")) {
					range = BackupRangeCalculator.getDayRange(currentYear,
							currentDayOfYear, backupStartHour, 0,
							javaTimeZoneId);

				}

				// Only the Monthly, Weekly and Daily units assign a range here.
				long from = range[0];
				long to = range[1];
				long startTime = range[2];

				String clientDevId = "";
				String groupName = "";
				String clientName = "";
				// Keys have the form 'clientDevId,group'. For example, '17,Nightly' splits into
				// clientDevId 17 and group Nightly.
				HashMap clients = BEXECMetadata.getBEXECClientParam(from, to, deviceId);
				Set keys = clients.keySet();
				Iterator iter = keys.iterator();
				List groupsLs = new ArrayList();
				while (iter.hasNext()) {

					String clientAndGroup = (String) iter.next();
					BackupClient backupClient = (BackupClient) clients
							.get(clientAndGroup);

					StringTokenizer tokenizer = new StringTokenizer(
							clientAndGroup, ",");
					if (tokenizer.hasMoreTokens()) {
						clientDevId = dataMgr.normalizeSQLString(tokenizer
								.nextToken());
					}
					if (tokenizer.hasMoreTokens()) {
						groupName = dataMgr.normalizeSQLString(tokenizer
								.nextToken());
					}
					
					
					// delete temporary In Progress rows of this group until one delete succeeds
					if(!groupsLs.contains(groupName))
					{
						m_logger.debug("BEXECClientSummaryCalculator.writeSummaryData():  Will delete temporary in progress data for group : " + groupName);
						// A group is remembered only when rows were actually removed, so a group
						// with nothing to delete is tried again for each of its clients.
						int count = deleteTemporaryInProgressClient(con, deviceId, groupName, startTime);
						if(count > 0)
							groupsLs.add(groupName);
					}
					
					long clientStartTime = 0;
					long clientEndTime = 0;
					double backedupMB = 0;
					String backupType = "";
					String finalstatus = "";
					String backupWindow = "";
					String jobGroupId = "";
					long successfulDuration = 0;
					int exceptionCount = 0;

					// Keys missing either part are skipped before any summary row is read or
					// written.
					if (clientDevId.equalsIgnoreCase("")
							|| groupName.equalsIgnoreCase(""))
						continue;

					clientStartTime = backupClient.getClientStartTime();
					clientEndTime = backupClient.getClientEndTime();
					// A negative span, such as end 100 before start 150, is stored as 0. The same
					// clamping applies to the successful duration below.
					long totalDuration = clientEndTime - clientStartTime;

					if (totalDuration < 0) {
						totalDuration = 0;
					}

					backedupMB = backupClient.getBackedupAmount();
					backupType = backupClient.getBackupType();
					if (backupType != null) {
						backupType = dataMgr.normalizeSQLString(backupType);
					}
					successfulDuration = backupClient.getActualDuration();

					if (successfulDuration < 0) {
						successfulDuration = 0;
					}

					exceptionCount = backupClient.getTotalExceptions();
					clientName = backupClient.getClientName();
					finalstatus = backupClient.getFinalStatus();
					backupWindow = backupClient.getBackupWindow();
					if (backupWindow != null) {
						backupWindow = dataMgr.normalizeSQLString(backupWindow);
					}
					if (finalstatus != null) {
						finalstatus = dataMgr.normalizeSQLString(finalstatus);
					}

					// A row is written only when the client name is non-null. A client that got no
					// name from the size query is passed over.
					if (clientName != null) {
						clientName = dataMgr.normalizeSQLString(clientName);

						// Matches a row for this period, or any still In Progress row, of the same
						// device, group and os. The row must also carry this client's name or
						// clientDevId, or be a 'ttunknown' placeholder.
						String query = 
							"select " +
								"Time, " +
								"clientName " +
							"from ent_bu_client_summary " +
							"where " +
							"(" + "Time" + "=" + startTime + " OR " + "finalStatus" + " = 'In Progress' )" + " AND " +
							 "DeviceId" + " =" + deviceId + " AND (" + 
							 "clientName" + "='" + clientName + "'" + " OR " + 
							 "clientDevId" + "=" + clientDevId + " OR " + 
							 "clientName" + "='ttunknown') " + " AND " +
							 "clientGroup" + "='" + groupName + "'" + " AND " + 
							 "os" + "='" + "Backup Exec" + "'";

						String msg = "select query = " + query;
						m_logger.debug(msg);

						boolean found = false;
						String originalClientName = "";
						// A single space keeps the update text valid when no rename is needed.
						String updateClientName = " ";
						ResultSet rs1 = con.executeQuery(query);
						// Only existence and the name of the last row read matter, so with several
						// matches the last one decides whether the name gets replaced.
						while (rs1.next()) {
							found = true;
							originalClientName = rs1.getString("clientName");
						}

						m_logger.debug("originalClientName is : "+originalClientName+" and client name is : "+clientName);

						if (!found) {
							// jobGroupId is still the empty string here, so new rows get an empty
							// jobGroupID.
							String insert = "insert into ent_bu_client_summary(DeviceId, Time , os , clientGroup , clientName, jobGroupID, clientStartTime, clientEndTime, totalDuration, successfulDuration, backupWindow, backedupAmount, backupType, totalExceptions, finalStatus, clientDevId) values( "
									+ deviceId
									+ ", "
									+ startTime
									+ ", '"
									+ "Backup Exec"
									+ "'"
									+ ", '"
									+ groupName
									+ "'"
									+ ", '"
									+ clientName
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
									+ backupWindow
									+ "'"
									+ ", "
									+ backedupMB
									+ ", '"
									+ backupType
									+ "'"
									+ ", "
									+ exceptionCount
									+ ", '"
									+ finalstatus
									+ "'"
									+ ", "
									+ clientDevId + ")";

							msg = "Insert stmt = " + insert;
							m_logger.debug(msg);
							con.executeUpdate(insert);
							
							// Stamps the monitor refresh time after each write; the update branch
							// does the same.
							BackupMonitorRefreshTime.setRefreshTime(System.currentTimeMillis());
							continue;
						} else {

							// a placeholder row gets the real client name
							if (originalClientName
									.equalsIgnoreCase("ttunknown")) {
								updateClientName = ", clientName='"
										+ clientName + "' ";
							}

							// Uses the same match condition as the select, so every matching row
							// is rewritten. Time is not in the set list, so a row that was In
							// Progress under an earlier Time keeps that Time while taking the new
							// figures.
							String update = "update ent_bu_client_summary set clientStartTime="
									+ clientStartTime
									+ ", "
									+ "clientEndTime"
									+ "="
									+ clientEndTime
									+ ", "
									+ "totalDuration"
									+ "="
									+ totalDuration
									+ ", "
									+ "successfulDuration"
									+ "="
									+ successfulDuration
									+ ", "
									+ "backedupAmount"
									+ "="
									+ backedupMB
									+ ", "
									+ "backupWindow"
									+ "='"
									+ backupWindow
									+ "'"
									+ ", "
									+ "backupType"
									+ "='"
									+ backupType
									+ "'"
									+ ", "
									+ "totalExceptions"
									+ "="
									+ exceptionCount
									+ ", "
									+ "finalStatus"
									+ "='"
									+ finalstatus
									+ "'"
									+ ", "
									+ "clientDevId"
									+ "=" + clientDevId + updateClientName
									+ " where (" + "Time" + "=" + startTime + " OR "
									+ "finalStatus" + " = 'In Progress' ) AND " +
									"DeviceId" + " =" + deviceId + " AND (" + 
									"clientName" + "='" + clientName + "'" + " OR " + 
									"clientDevId" + "=" + clientDevId + " OR " + 
									"clientName" + "='ttunknown' ) " + " AND " +
									"clientGroup" + "='" + groupName + "'" +
									" AND " + "os" + "='" + "Backup Exec" + "'";

							msg = "Update stmt = " + update;
							m_logger.debug(msg);
							con.executeUpdate(update);
							
							BackupMonitorRefreshTime.setRefreshTime(System.currentTimeMillis());
						}
					}

				} // end inner while

				// Advances to the next period in the unit's own terms. Month 12 rolls to month 1
				// of the next year, and week 52 rolls to week 1.
				if (unit.equalsIgnoreCase("Yearly")) {
					currentYear++;
				} else if (unit.equalsIgnoreCase("Monthly")) {
					currentMonth++;
					if (currentMonth == 13) {
						currentMonth = 1;
						currentYear++;
					}
				} else if (unit.equalsIgnoreCase("Weekly")) {
					currentWeekOfYear++;
					if (currentWeekOfYear == 53) {
						currentWeekOfYear = 1;
						currentYear++;
					}
				} else if (unit.equalsIgnoreCase("Daily")) {
					currentDayOfYear++;
					Calendar cal = Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone(javaTimeZoneId));
					cal.set(currentYear, 1, 1, 0, 0, 0);
					// getActualMaximum(DAY_OF_YEAR) gives 365 or 366 for currentYear, so day 366
					// of a 365-day year rolls to day 1 of the next year.
					int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
					if (currentDayOfYear == noOfDays + 1) {
						currentDayOfYear = 1;
						currentYear++;
					}
				} else if (unit.equalsIgnoreCase("Hourly")) {
					currentHourOfDay++;
					if (currentHourOfDay == 24) {
						currentHourOfDay = 0;
						currentDayOfYear++;
					}

					Calendar cal = Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone(javaTimeZoneId));
					cal.set(currentYear, 1, 1, 0, 0, 0);
					int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
					if (currentDayOfYear == noOfDays + 1) {
						currentDayOfYear = 1;
						currentYear++;
					}
				}

			}

		} finally {
			// The connection is returned even when a statement throws.
			dataMgr.releaseConnection(con);
		}
	}

	/**
	 * Removes only placeholder rows: client 'ttunknown' with status In Progress, for this group,
	 * device, os and exact Time. The returned count tells the caller whether to stop retrying the
	 * group.
	 */
	private int deleteTemporaryInProgressClient(DataConnection connection, int deviceId, String jobName, long time) throws SQLException
	{
		String logPrefix = "BEXECClientSummaryCalculator.deleteTemporaryInProgressClient():";
		
		String delete =
			" delete from ent_bu_client_summary " +
			"where " +
			"DeviceId" + " = " + Integer.toString(deviceId) + " and " +
			"Time" + " = " + Long.toString(time) + " and " +
			"clientName" + " = 'ttunknown' and " + 
			"clientGroup" + " = '" + jobName + "' and "+ 
			"os" + " = '" + "Backup Exec" + "' and " + 
			"finalStatus" + " = '" + "In Progress" + "'";

		m_logger.debug(logPrefix + ": Delete query (2) : " + delete);
		int deletedRowCount = connection.executeUpdate(delete);
		m_logger.debug(logPrefix + " Row Count (2) : " + deletedRowCount);
		return deletedRowCount;
	}

}
