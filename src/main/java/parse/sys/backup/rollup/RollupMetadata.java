package parse.sys.backup.rollup;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupClient;
import parse.sys.backup.nbu.NBUPolicyTypes;

/**
 * Reads what the group and server rollups need from the client rollup's rows in
 * ent_bu_client_summary (a period's rows are those whose Time lies in [startTime, endTime)), builds
 * the NetBackup clients of a period from nbu_job, and sets the exception counts of clients.
 * Group names and job ids handed in by GroupSummaryCalculator are already escaped for SQL text
 * (normalizeSQLString); they are turned back before they are bound as parameters.
 */
public class RollupMetadata implements BuModuleConstants
{
	private static final Logger m_Logger = Logger.getLogger(RollupMetadata.class.getName());

	/**
	 * The range is half-open, so a row whose Time equals endTime belongs to the next period.
	 * setPeriod binds these four placeholders in this order, so any condition appended after them
	 * numbers its parameters from 5.
	 */
	private static final String CLIENT_SUMMARY_PERIOD = " FROM ent_bu_client_summary WHERE DeviceId=? AND os=? AND Time >= ? AND Time < ?";

	/**
	 * Returns the groups of the period as "groupName|jobGroupID" (jobGroupID is empty for the
	 * software types that have no group ids).
	 */
	public static List getGroupNames(long startTime, long endTime, String buSoftwareType, int deviceId) throws SQLException
	{
		List groups = new ArrayList();
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try
		{
			con = dataMgr.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT clientGroup, jobGroupID" + CLIENT_SUMMARY_PERIOD
					+ " GROUP BY clientGroup, jobGroupID");
			setPeriod(ps, deviceId, buSoftwareType, startTime, endTime);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				// A NULL column is concatenated as the text "null". Entries must be built exactly
				// like the "groupName|groupId" strings that the overload below compares against.
				groups.add(rs.getString(1) + "|" + rs.getString(2));
			}
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		m_Logger.info("getGroupNames() deviceId: " + deviceId + " " + buSoftwareType + " groups: " + groups);
		return groups;
	}

	/**
	 * As getGroupNames, but keeps only the groups that appear in groupNamesAndIds
	 * ("groupName|groupId" entries of the archive just processed).
	 */
	public static List getGroupNames(long startTime, long endTime, String buSoftwareType, int deviceId, List groupNamesAndIds) throws SQLException
	{
		List groups = new ArrayList();
		for (Iterator iter = getGroupNames(startTime, endTime, buSoftwareType, deviceId).iterator(); iter.hasNext();)
		{
			String groupNameAndId = (String) iter.next();
			// The match is exact and case-sensitive on the whole "name|id" string. An empty
			// groupNamesAndIds gives an empty list.
			if (groupNamesAndIds.contains(groupNameAndId))
				groups.add(groupNameAndId);
		}
		return groups;
	}

	/**
	 * Returns the backup window of a group in the period: backupStartTime, backupEndTime,
	 * backupDuration (the time covered by its clients' backups, gaps left out) and timeWindow
	 * ("start-end, " per continuous stretch). The map is empty when the group has no client there.
	 */
	public static HashMap getGroupBackupWindow(long startTime, long endTime, String groupName, String buSoftwareType, int deviceId, String jobId) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try
		{
			con = dataMgr.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT clientStartTime, clientEndTime" + CLIENT_SUMMARY_PERIOD
					+ " AND clientGroup=? AND jobGroupID=? ORDER BY clientStartTime");
			setPeriod(ps, deviceId, buSoftwareType, startTime, endTime);
			// groupName and jobId must not be null, since unescape reads their length. Their SQL
			// escaping is undone because bound parameters take the raw text.
			ps.setString(5, unescape(groupName));
			ps.setString(6, unescape(jobId));
			// getBackupWindow merges rows in the order it reads them, so it relies on the ORDER BY
			// clientStartTime.
			return getBackupWindow(ps.executeQuery());
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
	}

	/**
	 * Returns the backup window of all clients of the software type on the device in the period,
	 * with the keys of getGroupBackupWindow.
	 */
	public static HashMap getServerBackupWindow(long startTime, long endTime, String buSoftwareType, int deviceId) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try
		{
			con = dataMgr.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT clientStartTime, clientEndTime" + CLIENT_SUMMARY_PERIOD
					+ " ORDER BY clientStartTime");
			setPeriod(ps, deviceId, buSoftwareType, startTime, endTime);
			return getBackupWindow(ps.executeQuery());
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
	}

	/**
	 * Returns how many clients of the group ended the period with the given final status
	 * (Successful, Failed, In Progress, InActive, Warning, Unknown or Missed).
	 */
	public static int getClientCountForGroup(long startTime, long endTime, String groupName, int deviceId, String status, String jobId, String buSoftwareType) throws SQLException
	{
		int count = 0;
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try
		{
			con = dataMgr.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT COUNT(*)" + CLIENT_SUMMARY_PERIOD
					+ " AND clientGroup=? AND jobGroupID=? AND finalStatus=?");
			setPeriod(ps, deviceId, buSoftwareType, startTime, endTime);
			ps.setString(5, unescape(groupName));
			ps.setString(6, unescape(jobId));
			// The status is bound as given, without unescape, unlike the group name and job id.
			ps.setString(7, status);
			ResultSet rs = ps.executeQuery();
			// COUNT(*) without GROUP BY always returns one row, so count is 0 when no client
			// matches.
			if (rs.next())
				count = rs.getInt(1);
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		return count;
	}

	/**
	 * Returns the group's amounts in the period (Double backupMB, restoredMB, copiedMB,
	 * duplicatedMB, migratedMB), the sums over its clients.
	 */
	public static HashMap getbackedupMBForGroup(long startTime, long endTime, String groupName, int deviceId, String jobId, String buSoftwareType) throws SQLException
	{
		HashMap param = new HashMap();
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try
		{
			con = dataMgr.getConnection();
			// Without GROUP BY the sums come back as one row even for an empty group. SUM over no
			// rows is NULL, which getDouble reads as 0, so all five keys are always present. The
			// key is backupMB here but backedMB in getServerParam.
			PreparedStatement ps = con.prepareStatement("SELECT SUM(backedupAmount), SUM(restoredMB), SUM(copiedMB), SUM(duplicatedMB), SUM(migratedMB)"
					+ CLIENT_SUMMARY_PERIOD + " AND clientGroup=? AND jobGroupID=?");
			setPeriod(ps, deviceId, buSoftwareType, startTime, endTime);
			ps.setString(5, unescape(groupName));
			ps.setString(6, unescape(jobId));
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				param.put("backupMB", new Double(rs.getDouble(1)));
				param.put("restoredMB", new Double(rs.getDouble(2)));
				param.put("copiedMB", new Double(rs.getDouble(3)));
				param.put("duplicatedMB", new Double(rs.getDouble(4)));
				param.put("migratedMB", new Double(rs.getDouble(5)));
			}
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		return param;
	}

	/**
	 * Returns the device's figures for the period over all its client rows: Integer totalClients
	 * (distinct client names) and, per final status, the number of distinct clients with it
	 * (ClientsSuccessful, ClientsFailed, ClientsInProgress, clientsInactive, clientsWithWarning,
	 * clientsUnknown, clientsMissed); Double backedMB, restoredMB, copiedMB, duplicatedMB,
	 * migratedMB.
	 */
	public static HashMap getServerParam(long startTime, long endTime, int deviceId) throws SQLException
	{
		HashMap param = new HashMap();
		String[][] statusKeys = {
				{SUCCESSFUL, "ClientsSuccessful"},
				{FAILED, "ClientsFailed"},
				{INPROGRESS, "ClientsInProgress"},
				{INACTIVE, "clientsInactive"},
				{STATUS_WARNING, "clientsWithWarning"},
				{UNKNOWN, "clientsUnknown"},
				{MISSED, "clientsMissed"}};
		// Every status key is present, and holds 0 when no client had that status in the period.
		for (int i = 0; i < statusKeys.length; i++)
			param.put(statusKeys[i][1], new Integer(0));

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try
		{
			con = dataMgr.getConnection();
			// There is no os condition here, so the figures cover every software type of the
			// device.
			String period = " FROM ent_bu_client_summary WHERE DeviceId=? AND Time >= ? AND Time < ?";

			// A client with rows of two different final statuses is counted under both, so these
			// counts can add up to more than totalClients.
			PreparedStatement ps = con.prepareStatement("SELECT finalStatus, COUNT(DISTINCT clientName)" + period + " GROUP BY finalStatus");
			ps.setInt(1, deviceId);
			ps.setLong(2, startTime);
			ps.setLong(3, endTime);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				String status = rs.getString(1);
				for (int i = 0; i < statusKeys.length; i++)
				{
					// Matching ignores case. Statuses not in the table, and NULL, are ignored.
					if (statusKeys[i][0].equalsIgnoreCase(status))
						param.put(statusKeys[i][1], new Integer(rs.getInt(2)));
				}
			}

			ps = con.prepareStatement("SELECT COUNT(DISTINCT clientName), SUM(backedupAmount), SUM(restoredMB), SUM(copiedMB), SUM(duplicatedMB), SUM(migratedMB)" + period);
			ps.setInt(1, deviceId);
			ps.setLong(2, startTime);
			ps.setLong(3, endTime);
			rs = ps.executeQuery();
			if (rs.next())
			{
				param.put("totalClients", new Integer(rs.getInt(1)));
				param.put("backedMB", new Double(rs.getDouble(2)));
				param.put("restoredMB", new Double(rs.getDouble(3)));
				param.put("copiedMB", new Double(rs.getDouble(4)));
				param.put("duplicatedMB", new Double(rs.getDouble(5)));
				param.put("migratedMB", new Double(rs.getDouble(6)));
			}
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		m_Logger.debug("getServerParam() deviceId: " + deviceId + " param: " + param);
		return param;
	}

	/**
	 * Builds the NetBackup clients of the period from the jobs (nbu_job, one row per job holding
	 * its final attempt) that ended in it, keyed "clientDevId,policy". Per client and policy: the
	 * first start and last end, the backup window, the amount of the backup jobs (restores,
	 * schedule type "Restore", give restoredMB), the schedule type ("full" only when every job is
	 * full, else the first other type), the final status and exit code of the latest job (as
	 * NBUPolicyTypes.getJobStatusMsg decides), the include directories that succeeded and failed,
	 * and the exception count.
	 */
	public static HashMap getNBUClientParam(long startTime, long endTime, int deviceId) throws SQLException
	{
		HashMap backupClients = new HashMap();
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try
		{
			con = dataMgr.getConnection();
			// Jobs with no matching row in either inner join are left out. The schedule type join
			// is outer, so that value may be null. A job belongs to the period by its end time,
			// not its start. Ordering by time and then jobID gives the start order that the window
			// merge below needs, with ties in a fixed order.
			PreparedStatement ps = con.prepareStatement("SELECT a.clientDevID, Policy.dkValue, Client.dkValue, ScheduleType.dkValue,"
					+ " a.time, a.jobEndTime, a.exitCode, a.amount, a.successful_Directories, a.failed_Directories"
					+ " FROM nbu_job a"
					+ " INNER JOIN sys_dk_values Client ON a.dkClient=Client.dkId AND Client.dkTypeId=17"
					+ " INNER JOIN sys_dk_values Policy ON a.dkPolicy=Policy.dkId AND Policy.dkTypeId=18"
					+ " LEFT JOIN sys_dk_values ScheduleType ON a.dkScheduleType=ScheduleType.dkId AND ScheduleType.dkTypeId=20"
					+ " WHERE a.fkdeviceId=? AND a.jobEndTime >= ? AND a.jobEndTime < ?"
					+ " ORDER BY a.time, a.jobID");
			ps.setInt(1, deviceId);
			ps.setLong(2, startTime);
			ps.setLong(3, endTime);
			ResultSet rs = ps.executeQuery();

			// The jobs of each client and policy, in start order.
			Map jobsByClient = new LinkedHashMap();
			while (rs.next())
			{
				// The key has the "clientDevId,groupName" form that setExceptionCount looks up,
				// with the policy as the group.
				String clientAndGroup = rs.getString(1) + "," + rs.getString(2);
				List jobs = (List) jobsByClient.get(clientAndGroup);
				if (jobs == null)
				{
					jobs = new ArrayList();
					jobsByClient.put(clientAndGroup, jobs);
				}
				// Layout: 0 clientDevID, 1 policy, 2 client name, 3 schedule type, 4 start, 5 end,
				// 6 exit code, 7 amount, 8 succeeded and 9 failed directories.
				jobs.add(new Object[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
						new Long(rs.getLong(5)), new Long(rs.getLong(6)), new Integer(rs.getInt(7)),
						new Double(rs.getDouble(8)), rs.getString(9), rs.getString(10)});
			}

			for (Iterator iter = jobsByClient.keySet().iterator(); iter.hasNext();)
			{
				String clientAndGroup = (String) iter.next();
				List jobs = (List) jobsByClient.get(clientAndGroup);
				// A list is created only when a job is added to it, so it is never empty.
				Object[] first = (Object[]) jobs.get(0);
				String policy = (String) first[1];
				// clientDevID must parse as an int, otherwise NumberFormatException ends the whole
				// call. The client name is taken from the first job.
				BackupClient backupClient = new BackupClient(deviceId, NETBACKUP, policy, Integer.parseInt((String) first[0]));
				backupClient.setClientName((String) first[2]);

				// Jobs are in start order, so the first job's start is the client's earliest
				// start.
				long clientStartTime = ((Long) first[4]).longValue();
				long clientEndTime = 0;
				long duration = 0;
				long startingPoint = clientStartTime;
				long preEndTime = 0;
				StringBuffer timeWindow = new StringBuffer();
				double backedupMB = 0;
				double restoredMB = 0;
				String backupType = "";
				boolean foundFull = false, foundOther = false;
				long latestEnd = -1;
				String finalStatus = "";
				int exitCode = 0;
				StringBuffer succeeded = new StringBuffer();
				StringBuffer failed = new StringBuffer();

				for (int i = 0; i < jobs.size(); i++)
				{
					Object[] job = (Object[]) jobs.get(i);
					String scheduleType = (String) job[3];
					long sTime = ((Long) job[4]).longValue();
					long eTime = ((Long) job[5]).longValue();
					int jobExitCode = ((Integer) job[6]).intValue();
					double amount = ((Double) job[7]).doubleValue();

					// backup window: continuous stretches of the jobs
					if (i == 0)
						preEndTime = eTime;
					// Example: jobs 100-200, 150-300 and 400-500 give the window "100-300,
					// 400-500, ", an actual duration of 200 + 100 = 300 and a total duration of
					// 500 - 100 = 400. A job starting exactly at the previous end joins the
					// current stretch.
					if (sTime > preEndTime)
					{
						timeWindow.append(startingPoint).append("-").append(preEndTime).append(", ");
						duration += preEndTime - startingPoint;
						startingPoint = sTime;
					}
					if (eTime > preEndTime)
						preEndTime = eTime;
					if (eTime > clientEndTime)
						clientEndTime = eTime;

					// A null schedule type counts as a backup.
					if (RESTORE.equalsIgnoreCase(scheduleType))
						restoredMB += amount;
					else
						backedupMB += amount;

					// The first non-full type is kept for good. Null schedule types count as
					// neither, so a client whose jobs all lack one gets "".
					if (scheduleType != null && !foundOther)
					{
						if (scheduleType.equalsIgnoreCase("full"))
							foundFull = true;
						else
						{
							foundOther = true;
							backupType = scheduleType;
						}
					}

					// the latest job decides the final status
					if (eTime >= latestEnd)
					{
						// latestEnd starts at -1, so the first job is always taken. With >=, the
						// later job in start order wins a tie on end time.
						latestEnd = eTime;
						exitCode = jobExitCode;
						finalStatus = NBUPolicyTypes.getJobStatusMsg(jobExitCode, policy, deviceId);
					}

					// Directories are merged over all jobs without repeats. The same directory can
					// appear in both lists.
					appendDirectories(succeeded, (String) job[8]);
					appendDirectories(failed, (String) job[9]);
				}
				// Closes the last stretch, which always exists because the list holds at least one
				// job.
				timeWindow.append(startingPoint).append("-").append(preEndTime).append(", ");
				duration += preEndTime - startingPoint;
				if (foundFull && !foundOther)
					backupType = "full";

				backupClient.setClientStartTime(clientStartTime);
				backupClient.setTime(clientStartTime);
				backupClient.setClientEndTime(clientEndTime);
				// Total duration spans the gaps between stretches, while actual duration leaves
				// them out.
				backupClient.setTotalDuration(clientEndTime - clientStartTime);
				backupClient.setActualDuration(duration);
				backupClient.setBackupWindow(timeWindow.toString());
				backupClient.setBackedupAmount(backedupMB);
				backupClient.setRestoredMB(restoredMB);
				backupClient.setBackupType(backupType);
				backupClient.setFinalStatus(finalStatus);
				backupClient.setExitCode(exitCode);
				backupClient.setInlcudeDirectories_Succeeded(succeeded.toString());
				backupClient.setInlcudeDirectories_Failed(failed.toString());
				backupClients.put(clientAndGroup, backupClient);
			}

			// Runs on the same connection, before it is released.
			setExceptionCount(con, backupClients, deviceId, startTime, endTime);
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		m_Logger.info("getNBUClientParam() deviceId: " + deviceId + " clients: " + backupClients.keySet());
		return backupClients;
	}

	/**
	 * Returns the calendar month of the time (JVM default zone) as a running number of months,
	 * January 1970 being 1, so that each month of each year has its own value.
	 */
	public static int getMonths(long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Calendar.MONTH counts from 0. Example: a time in month index 2 of 1971 gives (1971 -
		// 1970) * 12 + 2 + 1 = 15. Months before 1970 give 0 or less.
		return (cal.get(Calendar.YEAR) - 1970) * 12 + cal.get(Calendar.MONTH) + 1;
	}

	/**
	 * Sets the exception count of the clients (keyed "clientDevId,groupName") from the device's
	 * ent_bu_exceptions rows in [startTime, endTime).
	 */
	public static void setExceptionCount(DataConnection con, HashMap backupClients, int deviceId, long startTime, long endTime) throws SQLException
	{
		m_Logger.info("setExceptionCount Map backupClient size: " + backupClients.size());

		// COUNT(exceptionMessage) skips rows whose message is NULL.
		PreparedStatement ps = con.prepareStatement("SELECT COUNT(exceptionMessage) countExp, groupName, clientDevId"
				+ " FROM ent_bu_exceptions WHERE DeviceId=? AND time >= ? AND time < ? GROUP BY clientDevId, groupName");
		ps.setInt(1, deviceId);
		ps.setLong(2, startTime);
		ps.setLong(3, endTime);
		ResultSet rs3 = ps.executeQuery();
		while (rs3.next())
		{
			int exceptionCount = rs3.getInt("countExp");
			String groupName = rs3.getString(2);
			String clientDevId = rs3.getString(3);
			// This must match the keys of getNBUClientParam exactly. Rows of clients not in the
			// map are dropped, and clients without rows are not touched. The connection belongs to
			// the caller and is left open.
			String clientAndGroup = clientDevId + "," + groupName;

			BackupClient backupClient = (BackupClient) backupClients.get(clientAndGroup);
			if (backupClient != null)
			{
				backupClient.setTotalExceptions(exceptionCount);
			}
		}
	}

	private static void setPeriod(PreparedStatement ps, int deviceId, String buSoftwareType, long startTime, long endTime) throws SQLException
	{
		// The order must match the placeholders of CLIENT_SUMMARY_PERIOD: DeviceId, os, start,
		// end.
		ps.setInt(1, deviceId);
		ps.setString(2, buSoftwareType);
		ps.setLong(3, startTime);
		ps.setLong(4, endTime);
	}

	/**
	 * Merges rows of (start, end), ordered by start, into continuous stretches.
	 */
	private static HashMap getBackupWindow(ResultSet rs) throws SQLException
	{
		HashMap param = new HashMap();
		long duration = 0;
		long startingPoint = 0;
		long backupStartTime = 0;
		long preEndTime = 0;
		StringBuffer timeWindow = new StringBuffer();
		int counter = 0;
		while (rs.next())
		{
			long sTime = rs.getLong(1);
			long eTime = rs.getLong(2);
			// The first row opens the first stretch. Rows must come ordered by start.
			if (counter == 0)
			{
				backupStartTime = sTime;
				startingPoint = sTime;
				preEndTime = eTime;
			}
			// Only a start strictly after the furthest end so far opens a new stretch, so touching
			// or overlapping rows merge. Example: (10,20), (20,30), (40,50) give "10-30, 40-50, ",
			// a duration of 20 + 10 = 30 and a backupEndTime of 50.
			if (sTime > preEndTime)
			{
				timeWindow.append(startingPoint).append("-").append(preEndTime).append(", ");
				duration += preEndTime - startingPoint;
				startingPoint = sTime;
			}
			if (eTime > preEndTime)
				preEndTime = eTime;
			counter++;
		}
		// With no rows the map stays empty.
		if (counter > 0)
		{
			timeWindow.append(startingPoint).append("-").append(preEndTime).append(", ");
			duration += preEndTime - startingPoint;
			param.put("backupStartTime", new Long(backupStartTime));
			param.put("backupEndTime", new Long(preEndTime));
			param.put("backupDuration", new Long(duration));
			param.put("timeWindow", timeWindow.toString());
		}
		return param;
	}

	/**
	 * Adds the comma separated directories that are not there yet.
	 */
	private static void appendDirectories(StringBuffer directories, String jobDirectories)
	{
		// A null list adds nothing. Names are trimmed, and empty ones are skipped.
		if (jobDirectories == null)
			return;
		String[] names = jobDirectories.split(",");
		for (int i = 0; i < names.length; i++)
		{
			String name = names[i].trim();
			// Wrapping both sides in commas matches whole names only, so "/a" is not found in
			// "/a/b,/c".
			if (name.length() == 0 || ("," + directories + ",").indexOf("," + name + ",") != -1)
				continue;
			if (directories.length() > 0)
				directories.append(",");
			directories.append(name);
		}
	}

	/**
	 * Reverses DataManager.normalizeSQLString: doubled quotes and backslashes become single again.
	 */
	private static String unescape(String sqlText)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < sqlText.length(); i++)
		{
			char c = sqlText.charAt(i);
			text.append(c);
			// Each doubled quote or backslash becomes one: "it''s" gives "it's". Pairs are taken
			// from the left, so "'''" gives "''". sqlText must not be null.
			if ((c == '\'' || c == '\\') && i + 1 < sqlText.length() && sqlText.charAt(i + 1) == c)
				i++;
		}
		return text.toString();
	}
}
