/*
 * Stores one TSM failed-event record per collection in the tsm_activity table for a licensed
 * device. When a failure is new, it also sends a backup-client-failed trap and runs the
 * failed-backup script. insertToDB loads the collectible's map of device id to end-time list into
 * m_TimeStampsMap, and addFailedEvent then builds a column map from the first TSMFailedEventsDO
 * and appends its nonzero completion time to that list. addFailedEvent asks
 * checkIfFailedClientExists whether a matching activity row is already present; if none is,
 * isDuplicateClient decides whether to notify, and the row is inserted. insertToDB must set
 * m_TimeStampsMap before addFailedEvent runs, and getHostName supplies the server name for every
 * notification.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.Container;
import com.tektools.kernel.trap.SnmpTrapConstants;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.BackupDBUtil;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.utils.ExternalScripts;

public class TSMFailedEventsContainer extends Container implements
		BuModuleConstants,SnmpTrapConstants {

	private static final long serialVersionUID = 341913665079004239L;

	private Logger m_Logger = Logger.getLogger(TSMFailedEventsContainer.class
			.getName());

	private String CN = "TSMFailedEventsContainer";

	/**
	 * Maps an Integer device id to a List of Long completion times; it is the Collectible's
	 * object, loaded in insertToDB, appended to in addFailedEvent and then stored back.
	 */
	private Map m_TimeStampsMap;
	/**
	 * Column-name-to-value map for one tsm_activity row, rebuilt at the start of each
	 * addFailedEvent call and emptied at its end.
	 */
	private Map m_insertFields_activity;

	/**
	 * Returns the data file name
	 */
	public String getArchiveName() {
		return "TSMfailedevents_" + getDeviceIdent();
	}

	/**
	 * Returns true if TSM failed events info is being created else false.
	 * 
	 * @param callbackName
	 *            the callback created
	 * @param callbackAlias
	 *            the alias name
	 * @return true if allowed
	 */
	public final boolean isCallbackAllowed(final String callbackName,
			final String callbackAlias) {
		final String allowedName = getDeviceIdent();
		boolean retVal = false;
		// Only callbacks addressed to this device (alias equal to the device ident) whose name
		// contains tsm_failed_events are accepted; any other alias, including null, is rejected
		// and logged at debug level.
		if (callbackAlias != null && callbackAlias.equals(allowedName)) {
			if (callbackName.indexOf("tsm_failed_events") != -1)
				retVal = true;
		} else {
			if (m_Logger.isDebugEnabled()) {
				m_Logger.debug(CN + "(" + allowedName + ")"
						+ " incoming callbackAlias (" + callbackAlias
						+ ") does not match allowedName (" + allowedName
						+ "), not adding data to container");
			}
		}
		return retVal;
	}

	/**
	 * Inserts the TSM Failed Events info into the database
	 * 
	 * @param collectible
	 *            the Collectible
	 * @return true if stored to the DB else false
	 */
	public boolean insertToDB(Collectible collectible) {
		boolean success = false;
		boolean isLicensed = false;
		// The device ident must be a decimal integer, otherwise parseInt throws
		// NumberFormatException, which this method does not catch.
		int deviceid = Integer.parseInt(this.getDeviceIdent());
		isLicensed = checkIfDeviceIsLicensed(String.valueOf(deviceid));
		if (isLicensed) {
				m_Logger.info(CN + " insertToDB...");
				m_TimeStampsMap = (Map) collectible.getObject();
				// A missing map is replaced by an empty one so the device entry below can always
				// be created.
				if (m_TimeStampsMap == null)
					m_TimeStampsMap = new HashMap();
				m_Logger.info(CN + " deviceid: " + deviceid);
				// Makes sure a list exists for this device, because addFailedEvent appends end
				// times to it without creating one.
				if (m_TimeStampsMap.get(new Integer(deviceid)) == null) {
					List timeStamps = new ArrayList();
					m_TimeStampsMap.put(new Integer(deviceid), timeStamps);
				}

				DataManager dataManager = DataManager.getInstance();
				DataConnection connection = null;
				try {
					connection = dataManager.getConnection();
					List tsmFailedEventsDO = this
							.getAllDataObjects(TSMFailedEventsDO.class);

					addFailedEvent(dataManager, connection, tsmFailedEventsDO,
							deviceid);

					// success is true whenever no SQLException occurs, even when addFailedEvent
					// inserted nothing and returned false.
					success = true;
					// The map is stored back in the collectible only on this path, not after an
					// SQLException.
					collectible.setObject(m_TimeStampsMap);

				} catch (SQLException e) {
					m_Logger.error(CN + "(" + deviceid + ")"
							+ "TSMFailedEventsContainer.insertToDB() Exception caught ->", e);
				} finally {
					dataManager.releaseConnection(connection);
				}
		} else {
			m_Logger.info(CN + ".insertToDB() " + "(" + deviceid + ")"
					+ " is not licensed");
		}
		return (success);
	}

	/**
	 * Method to check if a particular failed client exists in the database
	 * 
	 * @param m_insertFields_activity the activity fields
	 * @param tsmFailedEventsDO the failed event
	 * @param dataManager the DataManager
	 * @param connection the DataConnection
	 * @return true if the client's activity is already recorded as failed
	 * @throws SQLException
	 */
	private boolean checkIfFailedClientExists(Map m_insertFields_activity,
			TSMFailedEventsDO tsmFailedEventsDO, DataManager dataManager,
			DataConnection connection) throws SQLException {
		boolean present = false;

		ResultSet rs = null;
		// Matches rows whose end time lies up to 30000 below the incoming one; e.g. backupEndTime
		// 1000000 gives the inclusive range 970000 to 1000000.
		long endTime1 = Long
				.parseLong((String) m_insertFields_activity.get("backupEndTime")) - 30000;

		// String values pass through escapeSql so that embedded single quotes are doubled and do
		// not end the SQL literal.
		String query = "select status,jobId from " + "tsm_activity"
				+ " where " + "deviceId" + " ="
				+ ((Integer) m_insertFields_activity.get("deviceId"))
				+ " AND " + "scheduleName" + "= '"
				+ escapeSql(m_insertFields_activity.get("scheduleName"))
				+ "' AND " + "nodeName" + "='"
				+ escapeSql(m_insertFields_activity.get("nodeName")) + "'"
				+ " AND " + "backupEndTime" + ">= " + endTime1 + " and "
				+ "backupEndTime" + " <= "
				+ m_insertFields_activity.get("backupEndTime");

		String msg = "select query = " + query;
		m_Logger.info(msg);
		rs = connection.executeQuery(query);

		// Only the first matching row is examined.
		if (rs != null && rs.next()) {

			String status = rs.getString("status");
			String jobid = rs.getString("jobId");

			m_Logger.info(CN + " checkIfFailedClientExists(): " + status);

			// A matching row with any other non-null status is turned into a failure: the trap and
			// script run first, then the row with that jobId is set to Failed and true is
			// returned, so the caller does not insert.
			if (status != null && !status.equalsIgnoreCase("Failed")
					&& !status.equalsIgnoreCase("Missed")) {
				String update = "update " + "tsm_activity "
						+ "set status = 'Failed' where " + "deviceId" + " = "
						+ ((Integer) m_insertFields_activity.get("deviceId"))
						+ " AND " + "scheduleName" + "= '"
						+ escapeSql(m_insertFields_activity.get("scheduleName"))
						+ "' AND " + "nodeName" + "='"
						+ escapeSql(m_insertFields_activity.get("nodeName"))
						+ "'" + " AND " + "jobId" + "= " + jobid;

				String updatemsg = "update query = " + update;

				String scheduleName = (String) m_insertFields_activity
						.get("scheduleName");
				String clientName = (String) m_insertFields_activity
						.get("nodeName");

				long jobendTime = Long
						.parseLong((String) m_insertFields_activity
								.get("backupEndTime"));

				int deviceId = ((Integer) m_insertFields_activity
						.get("deviceId")).intValue();

				String buServerName = getHostName(deviceId);

				String msg1 = "buServerName = " + buServerName + " client = "
						+ clientName + " scheduleName = " + scheduleName
						+ " endTime = " + jobendTime;

				m_Logger.info(CN + " Sending Failed Trap for -> " + msg1);
				BackupUtil.sendBackupClientFailedTrap(deviceId, buServerName,
						5, clientName, scheduleName, jobendTime);

				ExternalScripts.getInstance().runFailedBackupScript(
						buServerName, scheduleName, clientName, jobendTime);

				m_Logger.info(updatemsg);
				connection.executeUpdate(update);
				present = true;
			} else if (status != null
					&& (status.equalsIgnoreCase("Failed") || status
							.equalsIgnoreCase("Missed"))) {
				present = true;
			}
		}
		return present;
	}

	/**
	 * Adds failed event info to the database
	 * 
	 * @param dataManager
	 *            the DataManager
	 * @param connection
	 *            the DataConnection
	 * @param tsmFailedEventDO
	 *            the list of TSMFailedEventsDO
	 * @param deviceid
	 *            the device id
	 * @return true if added else false
	 * @throws SQLException
	 */
	private boolean addFailedEvent(DataManager dataManager,
			DataConnection connection, List tsmFailedEventDO, int deviceid)
			throws SQLException {
		boolean result = false;
		boolean duplicateClientFound = false;
		// Only the first data object in the list is processed; a null or empty list leaves result
		// false.
		if (tsmFailedEventDO != null && tsmFailedEventDO.size() > 0) {
			m_insertFields_activity = new HashMap();
			TSMFailedEventsDO failedEventDO = (TSMFailedEventsDO) tsmFailedEventDO
					.get(0);
			if (failedEventDO != null) {
				m_insertFields_activity.put("deviceId", new Integer(deviceid));
				BackupDBUtil util = new BackupDBUtil();

				m_insertFields_activity.put("status",
						failedEventDO.getStatus());
				m_insertFields_activity.put("scheduleName",
						failedEventDO.getScheduleName());
				m_insertFields_activity.put("tableName", "Event");

				String stTime = failedEventDO.getActualStartTime();
				// time is kept as a Long because isDuplicateClient casts it back to Long; a
				// non-numeric start time throws NumberFormatException here.
				m_insertFields_activity.put("time", new Long(stTime));
				// jobId is the start time with its last three characters dropped, e.g.
				// "1500000000123" becomes "1500000000"; a start time shorter than three characters
				// makes substring throw.
				m_insertFields_activity.put("jobId", stTime.substring(0,
						stTime.length() - 3));

				String endTime = failedEventDO.getCompletedTime();
				// Parsing and re-formatting normalises the value (e.g. "0042" becomes "42") and
				// stores it as a String, which checkIfFailedClientExists and the code below read
				// with Long.parseLong.
				m_insertFields_activity.put("backupEndTime", new Long(endTime)
						.toString());
				// A completion time of "0" is still stored in the row but is not added to the
				// device's timestamp list.
				if (!endTime.equals("0"))
				{
					List timeStamps = (List) m_TimeStampsMap.get(new Integer(
							deviceid));
					if (timeStamps != null)
						timeStamps.add(new Long(endTime));
				}
				String nodeNameWithIP=failedEventDO.getNodeName();
				m_Logger.debug("TSMFailedEventsContainer.addFailedEvent() clientNameWithIP "+nodeNameWithIP+" nodeName->"+
						BackupUtil.extractClientName(nodeNameWithIP));
				// The stored nodeName is the client name extracted from the raw node name, while
				// getClientId below receives the raw value together with this map.
				m_insertFields_activity.put("nodeName", BackupUtil.extractClientName(nodeNameWithIP));

				m_insertFields_activity.put("clientDevId", new Integer(util
						.getClientId(failedEventDO.getNodeName(),
								m_insertFields_activity)));
				m_insertFields_activity.put("activityLevel", "N/A");
				m_insertFields_activity.put("backupType", "N/A");

				// A new row is written only when no matching activity row is present; notification
				// then depends on the incoming status being Failed.
				if (!checkIfFailedClientExists(m_insertFields_activity,
						failedEventDO, dataManager, connection)) {
					String status = (String) m_insertFields_activity
							.get("status");

					if (status != null && status.equalsIgnoreCase("Failed")) {
						if (isDuplicateClient(m_insertFields_activity)) {
							duplicateClientFound = true;
						}
						m_Logger.info(CN + " isDuplicateClientFound: "
								+ duplicateClientFound);
						String scheduleName = (String) m_insertFields_activity
								.get("scheduleName");
						String clientName = (String) m_insertFields_activity
								.get("nodeName");

						long jobendTime = Long
								.parseLong((String) m_insertFields_activity
										.get("backupEndTime"));

						int deviceId = ((Integer) m_insertFields_activity
								.get("deviceId")).intValue();

						// An existing Failed row with the same time, device, session, node and
						// schedule suppresses the trap and script, but the insert below still
						// runs.
						if (!duplicateClientFound) {
							String buServerName = getHostName(deviceId);

							String msg = "buServerName = " + buServerName
									+ " client = " + clientName
									+ " scheduleName = " + scheduleName
									+ " endTime = " + jobendTime;

							m_Logger.info(CN + " Sending Failed Trap for -> "
									+ msg);
							BackupUtil.sendBackupClientFailedTrap(deviceId,
									buServerName, 5, clientName,
									scheduleName, jobendTime);

							ExternalScripts.getInstance()
									.runFailedBackupScript(buServerName,
											scheduleName, clientName,
											jobendTime);
						}
					}

					// The whole column map, including the fixed N/A values, goes to
					// buildSQLInsertStatement; an SQLException here propagates to insertToDB.
					String insert = dataManager.buildSQLInsertStatement(
							"tsm_activity", m_insertFields_activity);
					String msg = "Insert stmt = " + insert;
					m_Logger.info(msg);
					connection.executeUpdate(insert);

					result = true;
				}
				// The field is emptied after each call so no values remain between collections.
				m_insertFields_activity.clear();
			}
		}
		return result;
	}

	/**
	 * Uses its own connection rather than the caller's; an SQLException is logged and treated as
	 * no duplicate, so notification then proceeds.
	 */
	private boolean isDuplicateClient(final Map insertFields) {
		boolean isDuplicateClient = false;
		final DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;

		try {
			con = dataMgr.getConnection();
			String query = "select " + "time" + " from " + "tsm_activity"
					+ " where " + "time" + "="
					+ ((Long) insertFields.get("time")).longValue()
					+ " AND " + "DeviceId" + " =" + ((Integer)insertFields.get("deviceId")).intValue()
					+ " AND " + "sessionID" + "=" + "'" + escapeSql(insertFields.get("sessionId")) + "'"
					+ " AND " + "nodeName" + "=" + "'" + escapeSql(insertFields.get("nodeName")) + "'"
					+ " AND " + "scheduleName" + "=" + "'" + escapeSql(insertFields.get("scheduleName")) + "'"
					+ " AND " + "status" + " =" + "'" + "Failed" + "'";

			String msg = "select query = " + query;
			m_Logger.debug(msg);
			ResultSet rs = con.executeQuery(query);
			if (rs.next()) {
				isDuplicateClient = true;
			}
		} catch (SQLException se) {
			m_Logger.error(se);
		} finally {
			dataMgr.releaseConnection(con);
		}
		return isDuplicateClient;
	}

	private static String escapeSql(Object value) {
		// Doubles each single quote, e.g. a'b becomes a''b; null stays null and is concatenated as
		// the text null.
		return value == null ? null : value.toString().replace("'", "''");
	}

	/**
	 * Returns DeviceHostName from the first devices row for the id, or null when no row matches or
	 * the query fails; it takes and releases its own connection.
	 */
	public String getHostName(int deviceId) {
        String queryString = "SELECT " + "DeviceHostName"+" " + " FROM "
				+ "devices" + " WHERE " + "DeviceId" + " = " + deviceId;
		DataManager dataMgr = DataManager.getInstance();
        DataConnection connection = null;
        String hostname = null;

		try
        {
				connection = dataMgr.getConnection();
				ResultSet rs = connection.executeQuery(queryString);
				if(rs.next())
				{
				 hostname = rs.getString("DeviceHostName");
				}
				rs.close();
        }
        catch(SQLException e)
        {
			m_Logger.error(e);
        }
        finally
        {
        	dataMgr.releaseConnection(connection);
        }
        return hostname;
	}

}
