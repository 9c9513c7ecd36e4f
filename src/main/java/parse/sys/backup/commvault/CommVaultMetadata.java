/*
 * Summarizes CommVault job rows from commvault_jobs for one device and time range, with each
 * client keyed by the text "clientDevId,storagePolicy". getCommvaultClientParam drives the work.
 * It lists the distinct pairs through getCommvaultClientNames and builds a BackupClient for each
 * pair from getCommvaultBackupWindow and a status scan. It then adds the summed size, name and
 * type, and last the exception counts from setExceptionCountForCommvault. Jobs are chosen by an
 * endTime inside [startTime, endTime), so a job counts toward the period in which it finished.
 */
package parse.sys.backup.commvault;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupClient;

public class CommVaultMetadata implements BuModuleConstants
{
	private static final Logger m_Logger = Logger.getLogger(CommVaultMetadata.class
			.getName());

	/**
	 * Merges the client's job spans, read in start order, into phases that do not overlap. For
	 * jobs (10,20), (15,30), (40,50): the first seeds start 10 and end 20, and the second
	 * stretches the end to 30. The third starts after 30, so phase 10-30 closes. The result is
	 * timeWindow "10-30, 40-50, ", clientStartTime 10, clientEndTime 50 and backupDuration
	 * 20+10=30. With no rows, all three numbers are 0 and the window is "0-0, ".
	 */
	public static HashMap getCommvaultBackupWindow(long startTime, long endTime,
			int clientDevId, String clientGroup, int deviceId) throws SQLException
	{
		long duration = 0;
		long startingPoint = 0;
		long backupStartTime = 0;
		long preEndTime = 0;

		StringBuffer timeWindow = new StringBuffer();
		HashMap param = new HashMap();

		// Ordering by start time lets the loop below merge spans in a single pass.
		String query = "SELECT time, endTime FROM " + "commvault_jobs"
				+ " WHERE " + "endTime" + " >= " + startTime
				+ " AND " + "endTime" + " < " + endTime + " AND "
				+ "DeviceId" + "=" + deviceId + " AND "
				+ "clientDevId" + "=" + clientDevId + " AND "
				+ "storagePolicy" + "='" + clientGroup + "'"
				+ " ORDER BY " + "time"; // Order By and not Group By since we need
										// separate entries for
										// discontinuous backups

		String msg = "query = " + query;
		m_Logger.info(msg);

		// Execute query
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;

		int counter = 0;
		try
		{
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery(query);
			while (rs.next())
			{
				long sTime = rs.getLong(1); // Time is the same as start time for
											// CommVault
				long eTime = rs.getLong(2); // endTime

				// The first row seeds both the overall start and the open phase.
				if (counter == 0)
				{
					backupStartTime = sTime;
					startingPoint = sTime;
					preEndTime = eTime; // Set current end time as the first record's
										// end time
				}

				// The comparison is strict, so a job that starts exactly when the phase ends joins
				// that phase rather than opening a new one.
				if (sTime > preEndTime) // i.e. new phase in the Backup Window
				{
					timeWindow.append(startingPoint);
					timeWindow.append("-");
					timeWindow.append(preEndTime);
					timeWindow.append(", ");

					duration += (preEndTime - startingPoint);
					startingPoint = sTime; // Current start time is the new starting
											// point
				}

				// A job nested inside a longer earlier job leaves the end unchanged, so the phase
				// keeps the furthest end seen so far.
				if (eTime > preEndTime)
				{
					// Updating the endTime - in case there are records with greater
					// current end time
					preEndTime = eTime;
				}

				counter++;
			}

			// The last open phase is closed here because no later row triggers its close inside
			// the loop.
			duration += (preEndTime - startingPoint);
			timeWindow.append(startingPoint);
			timeWindow.append("-");
			timeWindow.append(preEndTime);
			timeWindow.append(", ");

			// Time Set in Param
			param.put("clientStartTime", new Long(backupStartTime));
			param.put("clientEndTime", new Long(preEndTime));
			param.put("backupDuration", new Long(duration));
			param.put("timeWindow", timeWindow.toString());
		} finally
		{
			dataMgr.releaseConnection(con);
		}

		return param;
	}

	// This will calculate BackupWindow, backedup Amount and Duration for Commvault.
	// This will also set Exception Count
	public static HashMap getCommvaultClientParam(long startTime, long endTime,
			int deviceId) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;

		HashMap backupClients = null;

		try
		{
			// This connection stays held while getCommvaultClientNames and
			// getCommvaultBackupWindow each take and release another one from DataManager.
			con = dataMgr.getConnection();
			backupClients = new HashMap();
			String group = "";
			int clientDevId = 0;
			HashMap backupWindowParam = null;

			// Retrieves pairs of clientID & clientStoragePolicy attributes added as a
			// key to the resultset since they equivalently identify a Commvault client
			List clientGroupPairs = getCommvaultClientNames(startTime, endTime, deviceId);

			for (Iterator iter = clientGroupPairs.iterator(); iter.hasNext();)
			{
				String clientAndGroup = (String) iter.next();
				clientDevId = 0; group = "";

				m_Logger.info("clientAndGroup(): " + clientAndGroup);

				String temp = "";

				// The key splits on commas into the client id and the policy. parseInt throws
				// NumberFormatException on non-numeric text, and any text after a second comma is
				// dropped.
				StringTokenizer tokenizer = new StringTokenizer(clientAndGroup, ",");
				if (tokenizer.hasMoreTokens())
				{
					temp = tokenizer.nextToken();
					clientDevId = Integer.parseInt(dataMgr.normalizeSQLString(temp));
				}
				if (tokenizer.hasMoreTokens())
				{
					temp = tokenizer.nextToken();
					group = dataMgr.normalizeSQLString(temp);
				}

				// A pair without a non-zero id or a policy never enters the map, so later size and
				// exception rows for it find nothing to update.
				if (clientDevId != 0 && (!group.equalsIgnoreCase("")))
				{
					backupWindowParam = CommVaultMetadata.getCommvaultBackupWindow(
							startTime, endTime, clientDevId, group, deviceId);

					long clientStartTime = ((Long) backupWindowParam
							.get("clientStartTime")).longValue();
					long clientEndTime = ((Long) backupWindowParam.get("clientEndTime"))
							.longValue();
					long actualDuration = ((Long) backupWindowParam.get("backupDuration"))
							.longValue();
					// totalDuration spans from the first start to the last end, gaps included,
					// while actualDuration counts only the merged phases.
					long totalDuration = clientEndTime - clientStartTime;
					String backupWindow = (String) backupWindowParam.get("timeWindow");

					BackupClient backupClient = new BackupClient(deviceId,
							"CommVault Galaxy", group,
							clientDevId);
					backupClient.setBackupWindow(backupWindow);
					backupClient.setActualDuration(actualDuration);
					backupClient.setTotalDuration(totalDuration);
					backupClient.setClientStartTime(clientStartTime);
					backupClient.setTime(clientStartTime);
					backupClient.setClientEndTime(clientEndTime);

					String sql6 = "SELECT " + "status" + " FROM "
							+ "commvault_jobs" + " WHERE "
							+ "DeviceId" + "=" + deviceId + " AND "
							+ "endTime" + " >= " + startTime
							+ " AND " + "endTime" + " < "
							+ endTime + " AND " + "clientDevId"
							+ "='" + clientDevId + "'" + " AND "
							+ "storagePolicy" + "='" + group
							+ "'" + " ORDER BY " + "endTime"
							+ " DESC";

					String msg = "query = " + sql6;
					m_Logger.info(msg);
					ResultSet rs6 = con.executeQuery(sql6);
					String status = "";
					String finalStatus = "";
					// Rows arrive newest first. In Progress or Failed ends the scan. Not Run sets
					// Failed but keeps reading, so an older In Progress or Failed can still stop
					// the scan. Successful applies only while nothing is set, and null or other
					// statuses are skipped. Successful, Not Run, Successful gives Failed, and no
					// rows leaves "".
					while (rs6.next())
					{
						status = rs6.getString(1);

						if (status == null)
						{
							continue;
						} else if (status.equalsIgnoreCase("In Progress"))
						{
							// Once In Progress, remain In Progress.
							finalStatus = "In Progress";
							break;
						} else if (status.equalsIgnoreCase("Failed"))
						{
							// Failed takes precedence over Not Run & Successful
							finalStatus = "Failed";
							break;
						} else if (status.equalsIgnoreCase("Not Run"))
						{
							finalStatus = "Failed";
							continue;
						} else if (status.equalsIgnoreCase("Successful"))
						{
							if (finalStatus.equals(""))
								finalStatus = "Successful";
							continue;
						}
					}

					m_Logger.info("FinalStatus: " + finalStatus);
					backupClient.setFinalStatus(finalStatus);

					// The key is the raw pair string, which the size and exception steps rebuild
					// in the same "id,policy" form.
					backupClients.put(clientAndGroup, backupClient);
				}

			}

			// Sums job size per client and policy over the same range, then attaches the totals to
			// the clients built above.
			String sql = " SELECT  SUM( "
					+ "size"
					+ ") , "
					+ "clientDevId"
					+ ", "
					+ "storagePolicy"
					+ ", "
					+ "clientName"
					+ ","
					+ "type"
					+ " FROM "
					+ "commvault_jobs"
					+ " WHERE "
					+ "DeviceId"
					+ "="
					+ deviceId
					+ " AND "
					+ "endTime"
					+ " >= "
					+ startTime
					+ " AND "
					+ "endTime"
					+ " < "
					+ endTime
					+ " GROUP BY "
					+ "clientDevId"
					+ " , "
					+ "storagePolicy";

			String msg = "query = " + sql;
			m_Logger.info(msg);
			ResultSet rs = con.executeQuery(sql);

			while (rs.next())
			{

				double backupMB = rs.getDouble(1);
				int clientId = rs.getInt(2);
				String groupName = rs.getString(3);
				String clientName = rs.getString(4);
				String backupLevel = rs.getString(5);

				// Rebuilt as "id,policy" so it equals the stored key; a pair that was skipped or
				// not listed returns null and is ignored.
				String clientAndGroup = "" + clientId + "," + groupName;
				BackupClient backupClient = (BackupClient) backupClients
						.get(clientAndGroup);

				if (backupClient != null)
				{
					backupClient.setClientName(clientName);
					backupClient.setBackedupAmount(backupMB);
					backupClient.setBackupType(backupLevel);
				}
			}

			// Runs on the open connection, which is released only after this call returns.
			setExceptionCountForCommvault(con, backupClients, deviceId, startTime,
					endTime);

		} finally
		{
			dataMgr.releaseConnection(con);
		}

		return backupClients;
	}

	/**
	 * Retrieves exception counts for the Commvault BackupClients list.
	 */
	public static void setExceptionCountForCommvault(DataConnection con,
			HashMap backupClients, int deviceId, long startTime, long endTime)
			throws SQLException
	{
		final String METHOD_NAME = "setExceptionCountForCommvault";

		m_Logger.info("setExceptionCountForCommvault Map backupClient size: "
				+ backupClients.size());

		// Counts non-null exception messages per client and group whose time falls in the range.
		// The caller's connection is used and is left open.
		String sql = "SELECT  COUNT(" + "exceptionMessage"
				+ ") countExp, " + "groupName" + ", "
				+ "clientDevId" + " FROM "
				+ "ent_bu_exceptions" + " WHERE "
				+ "DeviceId" + "=" + deviceId + " AND " + "time" + " >= "
				+ startTime + " AND " + "time" + " < " + endTime + " GROUP BY "
				+ "clientDevId" + " , " + "groupName";

		String msg = "query = " + sql;
		m_Logger.info(msg);
		ResultSet rs3 = con.executeQuery(sql);
		while (rs3.next())
		{
			int exceptionCount = rs3.getInt("countExp");

			String groupName = rs3.getString(2);
			String clientDevId = rs3.getString(3);
			// Built as "id,group" to match the keys created by getCommvaultClientParam.
			String clientAndGroup = clientDevId + "," + groupName;

			BackupClient backupClient = (BackupClient) backupClients.get(clientAndGroup);

			// Clients without exception rows keep whatever total they already had.
			if (backupClient != null)
			{
				backupClient.setTotalExceptions(exceptionCount);
			}
		}
	}

	/**
	 * Retrieves and returns appropriate Rollup Clients List with clientID &
	 * clientStoragePolicy identification based on rollup list.
	 */
	public static List getCommvaultClientNames(long startTime, long endTime,
			int deviceId) throws SQLException
	{
		List clientGroupPairs = new ArrayList();
		String groupId = "";
		String clientId = "";
		String groupName = "";
		String clientGrpNameAndId = null;

		// GROUP BY makes each client and policy pair appear once in the list.
		String query = " SELECT " + "clientDevId" + ", "
				+ "storagePolicy" + " FROM "
				+ "commvault_jobs" + " WHERE " + "DeviceId"
				+ "=" + deviceId + " AND " + "endTime" + " >= "
				+ startTime + " AND " + "endTime" + " < " + endTime
				+ " GROUP BY " + "clientDevId" + " , "
				+ "storagePolicy";

		String msg = "query = " + query;
		m_Logger.info(msg);

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;

		try
		{
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery(query);
			while (rs.next())
			{
				clientId = rs.getString(1);
				groupName = rs.getString(2);

				// A null column concatenates as the text "null", so each entry still has two
				// comma-separated parts.
				clientGrpNameAndId = "" + clientId + "," + groupName;
				clientGroupPairs.add(clientGrpNameAndId);
				m_Logger.info("clientGrpNameAndId Added to rollup List ***** = "
						+ clientGrpNameAndId);
			}
		} finally
		{
			dataMgr.releaseConnection(con);
		}

		return clientGroupPairs;
	}

}
