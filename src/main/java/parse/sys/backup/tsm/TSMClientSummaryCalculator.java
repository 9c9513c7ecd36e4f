/*
 * Rolls up per-client TSM backup results into daily rows of the ent_bu_client_summary table for
 * one backup device. performRollup picks the time zone and the backup window start hour, using the
 * global setting unless the device has its own values, then hands off through writeDailyRecords to
 * writeSummaryData. writeSummaryData walks the periods one by one, fetches each client's metrics
 * for a period from TSMMetadata, and updates or inserts one row keyed by period start, device,
 * client, group and os 'TSM'. The inherited fields javaTimeZoneId and backupStartHour drive every
 * range computation, so performRollup must set them before any write method runs.
 */
package parse.sys.backup.tsm;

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

public class TSMClientSummaryCalculator extends RollupCalculator implements BuModuleConstants {
	private final Logger m_Logger = Logger
			.getLogger(TSMClientSummaryCalculator.class.getName());

	public TSMClientSummaryCalculator() {
		// Hands the product label "TSM" to the base rollup calculator.
		super("TSM");
	}

	/**
	 * The timeStamps list is not read here; it is passed unchanged to getDayCount, which decides
	 * which days get rolled up.
	 */
	public void performRollup(List timeStamps, int devId) throws SQLException {

		CollectionDatabaseHandler cbh = new CollectionDatabaseHandler();
		javaTimeZoneId = TimeZone.getDefault().getID();
		// Integer.parseInt throws NumberFormatException if the global setting is missing or not
		// numeric, and the device override below cannot prevent that.
		backupStartHour = Integer.parseInt(cbh.getSSPValue("backupStartTime"));

		// determine if we have to override the above values with device
		// specific values
		// extract the device specific time zone and backup window start time
		// from our collection database.
		Map backupWindowDetails = cbh.getBackupWindowDetails(devId);
		String deviceJavaTimeZoneString = (String) backupWindowDetails
				.get("backupServerTimeZoneId");
		String deviceBackupWindowStartHour = (String) backupWindowDetails
				.get("backupWindowStartTime");
		// Each device value wins only when present, so a device with just a time zone still uses
		// the global start hour.
		if (deviceJavaTimeZoneString != null) {
			this.javaTimeZoneId = deviceJavaTimeZoneString;
		}
		if (deviceBackupWindowStartHour != null) {
			// A non-numeric device start hour throws NumberFormatException, and no rows are
			// written.
			this.backupStartHour = new Integer(deviceBackupWindowStartHour)
					.intValue();
		}
		writeDailyRecords(timeStamps, devId);

	}

	protected void writeDailyRecords(List timeStamps, int devId)
			throws SQLException {
		// The returned table must hold loopCount, the number of days to process; the starting year
		// and day-of-year keys are optional and default to 0 in writeSummaryData.
		Hashtable param = getDayCount(timeStamps, javaTimeZoneId);
		writeSummaryData(param, "Daily", devId);
	}

	protected void writeSummaryData(Hashtable param, String unit, int deviceId)
			throws SQLException {

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;

		try {
			con = dataMgr.getConnection();
			int currentYear = 0, currentMonth = 0, currentWeekOfYear = 0, currentDayOfYear = 0, currentHourOfDay = 0, currentDayOfMonth = 0;
			// loopCount is mandatory: if the key is absent, unboxing the null throws
			// NullPointerException. A value of 0 writes nothing.
			int loopCount = ((Integer) param.get("loopCount")).intValue();

			if (param.get("currentYear") != null) {
				currentYear = ((Integer) param.get("currentYear")).intValue();
			}
			if (param.get("currentMonth") != null) {
				currentMonth = (((Integer) param.get("currentMonth")))
						.intValue();
			}
			if (param.get("currentWeekOfYear") != null) {
				currentWeekOfYear = ((Integer) param.get("currentWeekOfYear"))
						.intValue();
			}
			if (param.get("currentDayOfYear") != null) {
				currentDayOfYear = ((Integer) param.get("currentDayOfYear"))
						.intValue();
			}

			// Each pass handles one period of the given unit, then advances the calendar counters
			// at the bottom of the loop.
			for (int i = 0; i < loopCount; i++) {
				long[] range = null;
				if ((unit.equalsIgnoreCase("Monthly"))) {
					range = BackupRangeCalculator.getMonthRange(currentYear,
							currentMonth, backupStartHour, 0, this.javaTimeZoneId);
				} else if ((unit.equalsIgnoreCase("Weekly"))) {
					range = BackupRangeCalculator.getWeekRange(currentYear,
							currentWeekOfYear, backupStartHour, 0,
							this.javaTimeZoneId);
				} else if ((unit.equalsIgnoreCase("Daily"))) {
					range = BackupRangeCalculator.getDayRange(currentYear,
							currentDayOfYear, backupStartHour, 0,
							this.javaTimeZoneId);
				}
				// from and to bound the metadata query for the period, while startTime becomes the
				// Time key of the summary row.
				long from = range[0];
				long to = range[1];
				long startTime = range[2];

				String clientName = "";
				String groupName = "";

				HashMap clients = TSMMetadata.getTSMClientParam(from, to,
						deviceId);
				Set keys = clients.keySet();
				for (Iterator iter = keys.iterator(); iter.hasNext();) {
					String clientAndGroup = (String) iter.next();
					BackupClient backupClient = (BackupClient) clients
							.get(clientAndGroup);

					// Keys have the form "client,group"; for example "NODE1,DAILY" gives the
					// client NODE1 and the group DAILY, and any further tokens are ignored.
					StringTokenizer tokenizer = new StringTokenizer(
							clientAndGroup, ",");
					if (tokenizer.hasMoreTokens()) {
						clientName = (dataMgr.normalizeSQLString(tokenizer
								.nextToken()));
					}
					if (tokenizer.hasMoreTokens()) {
						groupName = (dataMgr.normalizeSQLString(tokenizer
								.nextToken()));
					}

					long clientStartTime = 0, clientEndTime = 0, totalDuration = 0, successfulDuration = 0;
					double backedupMB = 0.0, restoredMB = 0.0;
					String backupType = "", finalstatus = "", backupWindow = "", jobGroupId = "";

					int exceptionCount = 0, clientDevId = 0;

					// Entries whose key yields an empty client or group are skipped, so no row is
					// written for them.
					if (clientName.equalsIgnoreCase("")
							|| groupName.equalsIgnoreCase(""))
						continue;

					else {
						clientStartTime = backupClient.getClientStartTime();
						clientEndTime = backupClient.getClientEndTime();
						// A negative span is clamped, so a start of 1000 and an end of 900 gives
						// -100, which is stored as 0.
						totalDuration = clientEndTime - clientStartTime;
						if (totalDuration < 0)
							totalDuration = 0L;
						backedupMB = backupClient.getBackedupAmount();
						backupType = backupClient.getBackupType();
						successfulDuration = backupClient.getActualDuration();
						if (successfulDuration < 0) {
							successfulDuration = 0;
						}
						exceptionCount = backupClient.getTotalExceptions();
						clientDevId = backupClient.getClientDevId();
						finalstatus = backupClient.getFinalStatus();
						backupWindow = backupClient.getBackupWindow();
						// From here on the client name comes from the BackupClient, while the
						// group still comes from the key; the key's client token only decided the
						// skip above.
						clientName = backupClient.getClientName();
						restoredMB = backupClient.getRestoredMB();

						// A client with a null name gets no row.
						if (clientName != null) {
							// the name goes into SQL literals below
							clientName = dataMgr.normalizeSQLString(clientName);
							if (backupWindow != null) {
								backupWindow = dataMgr.normalizeSQLString(backupWindow);
							}
							if (backupType != null) {
								backupType = dataMgr.normalizeSQLString(backupType);
							}
							if (finalstatus != null) {
								finalstatus = dataMgr.normalizeSQLString(finalstatus);
							}
							// Looks for an existing row for the same period, device, client, group
							// and os, so that reruns update that row instead of adding another.
							String query = "select Time from ent_bu_client_summary where Time="
									+ startTime
									+ " AND "
									+ "DeviceId"
									+ " ="
									+ deviceId
									+ " AND "
									+ "clientName"
									+ "='"
									+ clientName
									+ "'"
									+ " AND "
									+ "clientGroup"
									+ "='"
									+ groupName
									+ "'"
									+ " AND " + "os" + "='" + "TSM" + "'";
							String msg = "select query = " + query;
							m_Logger.debug(msg);
							boolean found = false;
							ResultSet rs = con.executeQuery(query);
							while (rs.next()) {
								found = true;
							}

							// New rows store an empty jobGroupID.
							if (!found) {
								String insert = "insert into ent_bu_client_summary(DeviceId, Time , os , clientGroup , clientName, jobGroupID, clientStartTime, clientEndTime, totalDuration, successfulDuration, backupWindow, backedupAmount, backupType, totalExceptions, finalStatus, clientDevId, restoredMB) values( "
										+ deviceId
										+ ", "
										+ startTime
										+ ", '"
										+ "TSM"
										+ "'"
										+ ", '"
										+ groupName
										+ "'"
										+ ", '"
										+ clientName
										+ "'"
										+ ", '"
										+ "'"
										+ ", "
										+ clientStartTime
										+ ", "
										+ clientEndTime
										+ ", "
										+ totalDuration
										+ ", "
										+ successfulDuration
										+ ", "
										+ "'"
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
										+ clientDevId
										+ ", " + restoredMB + ")";

								msg = "select query = " + insert;
								m_Logger.debug(msg);
								con.executeUpdate(insert);
								// The monitor refresh time is bumped after every row written,
								// whether by insert or by update.
								BackupMonitorRefreshTime
										.setRefreshTime(System
												.currentTimeMillis());
							} else {
								// The update overwrites every metric column and leaves the key
								// columns unchanged.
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
										+ "="
										+ "'"
										+ backupWindow
										+ "'"
										+ ", "
										+ "backupType"
										+ "="
										+ "'"
										+ backupType
										+ "'"
										+ ", "
										+ "totalExceptions"
										+ "="
										+ exceptionCount
										+ ", "
										+ "finalStatus"
										+ "="
										+ "'"
										+ finalstatus
										+ "'"
										+ ", "
										+ "clientDevId"
										+ "="
										+ clientDevId
										+ ", "
										+ "restoredMB"
										+ "="
										+ restoredMB
										+ " where "
										+ "Time"
										+ "="
										+ startTime
										+ " AND "
										+ "DeviceId"
										+ " ="
										+ deviceId
										+ " AND "
										+ "clientName"
										+ "='"
										+ clientName
										+ "'"
										+ " AND "
										+ "clientGroup"
										+ "='"
										+ groupName
										+ "'"
										+ " AND "
										+ "os" + "=" + "'" + "TSM" + "'";

								msg = "select query = " + update;
								m_Logger.debug(msg);
								con.executeUpdate(update);
								BackupMonitorRefreshTime
										.setRefreshTime(System
												.currentTimeMillis());
							}
						}
					}
				}
				// Advances the counters to the next period; each unit rolls over into the next
				// year at its own limit.
				if (unit.equalsIgnoreCase("Yearly")) {
					currentYear = currentYear + 1;
				} else if (unit.equalsIgnoreCase("Monthly")) {
					currentMonth = currentMonth + 1;
					if (currentMonth == 13) {
						currentMonth = 1;
						currentYear = currentYear + 1;
					}
				} else if (unit.equalsIgnoreCase("Weekly")) {
					currentWeekOfYear = currentWeekOfYear + 1;
					// Week numbers run 1 to 52; week 52 advances to 53, which wraps to week 1 of
					// the next year.
					if (currentWeekOfYear == 53) {
						currentWeekOfYear = 1;
						currentYear = currentYear + 1;
					}
				} else if (unit.equalsIgnoreCase("Daily")) {
					currentDayOfYear = currentDayOfYear + 1;
					Calendar cal = Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone(this.javaTimeZoneId));
					cal.set(currentYear, 1, 1, 0, 0, 0);
					// noOfDays is the actual maximum DAY_OF_YEAR of the calendar set for
					// currentYear in the chosen zone. With 365, day 365 becomes 366, which equals
					// noOfDays + 1, so the count wraps to day 1 of the next year.
					int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
					if (currentDayOfYear == noOfDays + 1) {
						currentDayOfYear = 1;
						currentYear = currentYear + 1;
					}
				} else if (unit.equalsIgnoreCase("Hourly")) {
					// Hour 23 wraps to 0 and moves to the next day, and that day then goes through
					// the same year-end check as the daily unit.
					currentHourOfDay = currentHourOfDay + 1;
					if (currentHourOfDay == 24) {
						currentHourOfDay = 0;
						currentDayOfYear = currentDayOfYear + 1;
					}
					Calendar cal = Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone(this.javaTimeZoneId));
					cal.set(currentYear, 1, 1, 0, 0, 0);
					int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
					if (currentDayOfYear == noOfDays + 1) {
						currentDayOfYear = 1;
						currentYear = currentYear + 1;
					}
				}
			}
		} finally {
			// The connection is released on every exit, including when a query or update throws.
			dataMgr.releaseConnection(con);
		}
	}

}
