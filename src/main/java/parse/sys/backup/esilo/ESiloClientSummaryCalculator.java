/*
 * Writes per-client eSilo backup summaries into ent_bu_client_summary, one row per client, group
 * and period. performRollup loads the configured backup start hour and passes the timestamps to
 * the inherited writeDailyRecords. writeSummaryData walks loopCount consecutive periods, starting
 * from the year, month, week or day given in its parameter table. For each period it fetches the
 * clients from ESiloMetaData.getESiloClientParam, then updates the matching row or inserts a new
 * one. backupStartHour is the inherited state shared by both methods and is passed to every range
 * calculation.
 */
package parse.sys.backup.esilo;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.esilo.datamodel.constants.ESiloDbConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupClient;
import parse.sys.backup.rollup.BackupRangeCalculator;
import parse.sys.backup.rollup.RollupCalculator;

public class ESiloClientSummaryCalculator extends RollupCalculator implements
		ESiloDbConstants
{
	private final Logger m_logger = Logger
			.getLogger(ESiloClientSummaryCalculator.class.getName());

	public ESiloClientSummaryCalculator(String buSoftwareType)
	{
		super(buSoftwareType);
	}

	@Override
	public void performRollup(List timeStamps, int devId) throws SQLException
	{
		CollectionDatabaseHandler cdbHandler = new CollectionDatabaseHandler();
		// The backupStartTime setting must parse as an integer; otherwise NumberFormatException
		// ends the rollup before writeDailyRecords runs.
		backupStartHour = Integer.parseInt(cdbHandler
				.getSSPValue("backupStartTime"));

		writeDailyRecords(timeStamps, devId);
	}

	/**
	 * param must hold loopCount as an Integer, and the current* entries are optional, defaulting
	 * to 0. SQLException and ClassCastException are logged rather than rethrown, so a failure
	 * skips the remaining periods while the caller sees a normal return. The connection is
	 * released in the finally block in every case.
	 */
	@Override
	protected void writeSummaryData(Hashtable param, String unit, int deviceId)
			throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();

		try
		{

			int currentYear = 0;
			int currentMonth = 0;
			int currentWeekOfYear = 0;
			int currentDayOfYear = 0;
			// The hour is not read from param; it starts at 0 and only the Hourly branch advances
			// it.
			int currentHourOfDay = 0;
			int currentDayOfMonth = 0;

			// Query
			String query3 = null;
			String query4 = null;

			long from;
			long to;

			int loopCount = ((Integer) param.get("loopCount")).intValue();

			if (param.get("currentYear") != null)
			{
				currentYear = ((Integer) param.get("currentYear")).intValue();
			}

			if (param.get("currentMonth") != null)
			{
				currentMonth = ((Integer) param.get("currentMonth")).intValue();
			}

			if (param.get("currentWeekOfYear") != null)
			{
				currentWeekOfYear = ((Integer) param.get("currentWeekOfYear")).intValue();
			}

			if (param.get("currentDayOfYear") != null)
			{
				currentDayOfYear = ((Integer) param.get("currentDayOfYear")).intValue();
			}

			// Get Back up Start Time
			CollectionDatabaseHandler cdbHandler = new CollectionDatabaseHandler();
			// Read again here so the hour is set even when this method is reached without
			// performRollup.
			backupStartHour = Integer.parseInt(cdbHandler
					.getSSPValue("backupStartTime"));

			m_logger.info("Backup start hour: " + backupStartHour);
			m_logger.info("Unit: " + unit);

			// Each pass handles one period, then advances the counters for the next one.
			for (int i = 0; i < loopCount; i++)
			{
				long[] range = null;
				// Only these three units produce a range. The range holds the query bounds at
				// indexes 0 and 1 and the period start at index 2, which becomes the Time key of
				// the summary row.
				if (unit.equalsIgnoreCase("Monthly"))
				{

					range = BackupRangeCalculator.getMonthRange(currentYear, currentMonth,
							backupStartHour, 0);
				} else if (unit.equalsIgnoreCase("Weekly"))
				{
					range = BackupRangeCalculator.getWeekRange(currentYear,
							currentWeekOfYear, backupStartHour, 0);
				} else if (unit.equalsIgnoreCase("Daily"))
				{
					range = BackupRangeCalculator.getDayRange(currentYear, currentDayOfYear,
							backupStartHour, 0);
				}

				from = range[0];
				to = range[1];

				// Start time of the day
				long startTime = range[2];

				String clientName = "";
				String groupName = "";
				String clientDevId = "";

				m_logger
						.info("Calling ESiloMetadata.getESiloClientParam(from,to,deviceid) on deviceid: "
								+ deviceId);
				// The clients come back keyed by "id,group" text, and each key maps to a filled
				// BackupClient.
				HashMap clients = ESiloMetaData.getESiloClientParam(from, to, deviceId);

				m_logger.info("Total number of ESilo clients: " + clients.size());

				for (Iterator iter = clients.keySet().iterator(); iter.hasNext();)
				{

					String clientAndGroup = (String) iter.next();
					clientDevId = ""; groupName = "";
					BackupClient backupClient = (BackupClient) clients.get(clientAndGroup);
					String temp = "";

					// The first token is the client id and the second the group, which is
					// normalized for SQL while the id is used as is.
					StringTokenizer tokenizer = new StringTokenizer(clientAndGroup, ",");
					if (tokenizer.hasMoreTokens())
					{
						temp = tokenizer.nextToken();
						clientDevId = temp;
					}
					if (tokenizer.hasMoreTokens())
					{
						temp = tokenizer.nextToken();
						groupName = dataMgr.normalizeSQLString(temp);
					}

					long clientStartTime = 0;
					long clientEndTime = 0;
					long totalDuration = 0;
					double backedupMB = 0;
					String backupType = "";
					String finalstatus = "";
					String backupWindow = "";
					String jobGroupId = "";
					long successfulDuration = 0;
					int exceptionCount = 0;

					// Keys that lack either part are skipped and write nothing for this period.
					if (!clientDevId.equalsIgnoreCase("") && !groupName.equalsIgnoreCase(""))
					{
						clientStartTime = backupClient.getClientStartTime();
						clientEndTime = backupClient.getClientEndTime();
						totalDuration = (clientEndTime - clientStartTime);
						// A span whose end is before its start is stored as 0 rather than as a
						// negative value.
						if (totalDuration < 0)
							totalDuration = 0;

						backedupMB = backupClient.getBackedupAmount();
						// normalizeText keeps nulls as null, so the clientName test below can
						// detect a missing name.
						backupType = normalizeText(dataMgr, backupClient.getBackupType());
						successfulDuration = backupClient.getActualDuration();
						if (successfulDuration < 0)
							successfulDuration = 0;

						exceptionCount = backupClient.getTotalExceptions();
						clientName = normalizeText(dataMgr, backupClient.getClientName());
						finalstatus = normalizeText(dataMgr, backupClient.getFinalStatus());
						backupWindow = normalizeText(dataMgr, backupClient.getBackupWindow());

						if (clientName != null)
						{

							// Check whether the client summary already exists
							String query2 = "SELECT " + "Time" + " from "
									+ "ent_bu_client_summary" + " WHERE "
									+ "Time" + "=" + startTime + " AND "
									+ "DeviceId" + " =" + deviceId + " AND "
									+ "clientDevId" + "=" + "'" + clientDevId
									+ "'" + " AND " + "clientGroup" + "=" + "'"
									+ groupName + "'" + " AND " + "os" + "="
									+ "'" + buSoftwareType + "'";

							m_logger
									.info("SQL query used to check if client exists in ent_bu_client_summary table");
							m_logger.info("select query = " + query2);
							boolean found = false;
							ResultSet rs1 = con.executeQuery(query2);
							// Any returned row counts as found; the row values themselves are not
							// read.
							while (rs1.next())
							{
								found = true;
							}

							if (found)
							{
								m_logger
										.info("Client was found. Updating ESilo client summary for: "
												+ groupName);

								query3 = "update " + "ent_bu_client_summary"
										+ " set " + "clientStartTime" + "="
										+ clientStartTime + ", " + "clientEndTime"
										+ "=" + clientEndTime + ", "
										+ "totalDuration" + "=" + totalDuration
										+ ", " + "successfulDuration" + "="
										+ successfulDuration + ", "
										+ "backedupAmount" + "=" + backedupMB
										+ ", " + "backupWindow" + "=" + "'"
										+ backupWindow + "'" + ", "
										+ "backupType" + "=" + "'" + backupType
										+ "'" + ", " + "totalExceptions" + "="
										+ exceptionCount + ", " + "finalStatus"
										+ "=" + "'" + finalstatus + "'" + " where "
										+ "Time" + "=" + startTime + " AND "
										+ "DeviceId" + " =" + deviceId + " AND "
										+ "clientDevId" + "=" + "'" + clientDevId
										+ "'" + " AND " + "clientGroup" + "=" + "'"
										+ groupName + "'" + " AND " + "os" + "="
										+ "'" + buSoftwareType + "'";

								m_logger
										.info("Updating ESilo Clients data in DB table: ent_bu_client_summary");
								m_logger.info("Executing Client Rollup (UPDATE) statement: "
										+ query3);
								con.executeUpdate(query3);
							} else
							{
								// Record Backed up client's data into DB for Rollup
								m_logger
										.info("Client NOT found. Inserting ESilo client summary for: "
												+ groupName);

								// The column order here must match the VALUES order below, with
								// clientDevId last in both lists.
								query4 = "INSERT INTO "
										+ "ent_bu_client_summary" + "("
										+ "DeviceId" + ", "
										+ "Time" + " , " + "os"
										+ " , " + "clientGroup" + " , "
										+ "clientName" + ", "
										+ "clientStartTime" + ", "
										+ "clientEndTime" + ", "
										+ "totalDuration" + ", "
										+ "successfulDuration" + ", "
										+ "backupWindow" + ", "
										+ "backedupAmount" + ", "
										+ "backupType" + ", "
										+ "totalExceptions" + ", "
										+ "finalStatus" + ", "
										+ "clientDevId" + ")" + " VALUES( "
										+ deviceId + ", " + startTime + ", " + "'"
										+ buSoftwareType + "'" + ", " + "'" + groupName + "'"
										+ ", " + "'" + clientName + "'" + ", "
										+ clientStartTime + ", " + clientEndTime + ", "
										+ totalDuration + ", " + successfulDuration + ", "
										+ "'" + backupWindow + "'" + ", " + backedupMB + ", "
										+ "'" + backupType + "'" + ", " + exceptionCount + ", "
										+ "'" + finalstatus + "'" + ", " + clientDevId + ")";

								m_logger
										.info("Inserting new ESilo Clients data into DB table: ent_bu_client_summary");
								m_logger.info("Executing Client Rollup (INSERT) statement: "
										+ query4);
								con.executeUpdate(query4);
							}
						}
					}
				}

				// Updating parameters for the next loop
				if (unit.equalsIgnoreCase("Yearly"))
					currentYear++;
				else if (unit.equalsIgnoreCase("Monthly"))
				{
					if (++currentMonth == 13)
					{
						currentMonth = 1;
						currentYear++;
					}
				} else if (unit.equalsIgnoreCase("Weekly"))
				{
					if (++currentWeekOfYear == 53)
					{
						currentWeekOfYear = 1;
						currentYear++;
					}
				} else if (unit.equalsIgnoreCase("Daily"))
				{
					currentDayOfYear++;
					Calendar cal = Calendar.getInstance();
					// Calendar month 1 is February, but the DAY_OF_YEAR maximum is the length of
					// the whole year, 365 or 366. In 2024 (366 days), day 366 advances to 367,
					// which equals 366+1, so the counter resets to day 1 of 2025.
					cal.set(currentYear, 1, 1, 0, 0, 0);
					int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
					if (currentDayOfYear == noOfDays + 1)
					{
						currentDayOfYear = 1;
						currentYear++;
					}
				} else if (unit.equalsIgnoreCase("Hourly"))
				{
					// Hours wrap at 24 into the next day, and the day then wraps into the next
					// year by the same year-length check.
					if (++currentHourOfDay == 24)
					{
						currentHourOfDay = 0;
						currentDayOfYear++;
					}
					Calendar cal = Calendar.getInstance();
					cal.set(currentYear, 1, 1, 0, 0, 0);
					int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
					if (currentDayOfYear == noOfDays + 1)
					{
						currentDayOfYear = 1;
						currentYear++;
					}
				}
			}
		} catch (SQLException sqle)
		{
			// Logged and swallowed: the periods after the failing one are not written.
			m_logger
					.error("Caught SQLException in ESiloClientSummaryCalculator.writeSummaryData(): "
							+ sqle);
		} catch (ClassCastException cce)
		{
			m_logger.error("Caught ClassCastException in ESiloClientSummaryCalculator.writeSummaryData(): " + 
							cce + " LMsg: " + cce.getLocalizedMessage() + " Msg: " + 
							cce.getMessage() + " Cause: " + cce.getCause() + 
							" Class: " + cce.getClass());
		} finally
		{
			dataMgr.releaseConnection(con);
		}

	} // end public void writeSummaryData(Hashtable param, String unit, int deviceId)
		// throws SQLException

	private static String normalizeText(DataManager dataMgr, String value)
	{
		return value == null ? null : dataMgr.normalizeSQLString(value);
	}

}
