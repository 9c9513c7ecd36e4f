/*
 * Turns the activity-log exception records collected for one backup server device into database
 * rows, but only after the device passes a licence check. insertToDB takes the
 * TSMServerExceptionDO objects from the container, and addException builds an ent_bu_exceptions
 * row from the first one. When that record carries a schedule name and a status,
 * updateFailedActivity first writes or merges a tsm_activity row and, for failures, sends a trap
 * and runs the failed-backup script. A map of device id to timestamp list travels on the
 * Collectible: it is read at the start, extended by updateFailedActivity and stored back after a
 * successful run.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.Container;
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

public class TSMServerExceptionContainer extends Container implements BuModuleConstants
{
	private static final long serialVersionUID = 5798618109643953288L;

	private Logger m_Logger = Logger.getLogger(TSMServerExceptionContainer.class.getName());
	private String CN = "TSMServerExceptionContainer";
	
	/**
	 * Per-device list of activity timestamps, taken from and returned to the Collectible in
	 * insertToDB and appended to by updateFailedActivity, so it must be set before
	 * updateFailedActivity runs.
	 */
	private Map m_TimeStampsMap;
	private Map m_insertFields_exceptions;
	private Map m_insertFields_activity;
	
	public String getArchiveName()
	{
		return "TSMExceptions_" + getDeviceIdent();
	}
	
	/**
	 * Accepts data only when the callback alias equals this container's device ident and the
	 * callback name contains "tsm_exp_actlog"; a mismatched alias is logged at debug level and
	 * rejected.
	 */
	public final boolean isCallbackAllowed(String callbackName, String callbackAlias)
	{
		String allowedName = getDeviceIdent();
		boolean retVal = false;
		if (callbackAlias != null && callbackAlias.equals(allowedName))
		{
			if (callbackName.indexOf("tsm_exp_actlog") != -1)
				retVal = true;
		}
		else if (m_Logger.isDebugEnabled())
			m_Logger.debug(CN + "(" + allowedName + ")" + " incoming callbackAlias ("
			+ callbackAlias + ") does not match allowedName (" + allowedName + "), not adding data to container");
		return retVal;
	}
	
	public boolean insertToDB(Collectible collectible)
	{
		boolean success = false;
		boolean isLicensed = false;
		isLicensed = checkIfDeviceIsLicensed(getDeviceIdent());
		
		if (isLicensed)
		{
			m_Logger.info(CN + " insertToDB...");
			// The collectible's object is cast to a Map keyed by Integer device id; a missing map
			// is replaced so the put below and the later timestamp appends have somewhere to go.
			m_TimeStampsMap = (Map) collectible.getObject();
			if (m_TimeStampsMap == null)
				m_TimeStampsMap = new HashMap();
			// Parsed outside the try, so a non-numeric device ident throws NumberFormatException
			// out of insertToDB instead of returning false.
			int deviceid = Integer.parseInt(getDeviceIdent());
			m_Logger.info(CN + " deviceid: " + deviceid);
			// Guarantees a timestamp list exists for this device, so updateFailedActivity finds
			// one to append to.
			if (m_TimeStampsMap.get(new Integer(deviceid)) == null)
			{
				List timeStamps = new ArrayList();
				m_TimeStampsMap.put(new Integer(deviceid), timeStamps);
			}
			DataManager dataManager = DataManager.getInstance();
			DataConnection connection = null;

			try
			{
				connection = dataManager.getConnection();

				List tsmServerExceptionDO = getAllDataObjects(TSMServerExceptionDO.class);
				addException(dataManager, connection, tsmServerExceptionDO, deviceid);

				success = true;
				
				// Written back only when addException finished without SQLException, so timestamps
				// added during a failed run are not returned.
				collectible.setObject(m_TimeStampsMap);
			}
			catch (SQLException e)
			{
				m_Logger.error(CN + "(" + deviceid + ")" + "SQLException caught ->", e);
			}
			finally
			{
				dataManager.releaseConnection(connection);
			}
		}
		else
			m_Logger.info(CN + ".insertToDB() " + "(" + getDeviceIdent() + ")" + " is not licensed");
		
		return success;
	}
	
	/**
	 * Only element 0 of the list is used. By default the row is Server level and its clientDevId
	 * is the server's own device id. ANR2579E or ANR2578W with a schedule name turns it into a
	 * Client-level row whose clientDevId comes from BackupDBUtil.getClientId. Returns true only
	 * when the insert ran. An empty message skips the insert, and a duplicate-key error is logged
	 * and swallowed, while any other SQLException propagates.
	 */
	private boolean addException(DataManager dataManager, DataConnection connection, List tsmServerExceptionDO, int deviceid)
		throws SQLException
	{
		boolean result = false;
		if (tsmServerExceptionDO != null && tsmServerExceptionDO.size() > 0)
		{
			m_insertFields_exceptions = new HashMap();
			TSMServerExceptionDO expDO = (TSMServerExceptionDO) tsmServerExceptionDO.get(0);
			if (expDO != null){
				m_insertFields_exceptions.put("deviceId", new Integer(deviceid));
				m_insertFields_exceptions.put("time", expDO.getDateTime());
				m_insertFields_exceptions.put("exceptionLevel", "Server");
				m_insertFields_exceptions.put("clientDevId", new Integer(deviceid));
				String nodeNameWithIP = expDO.getNodeName();
				m_Logger.debug("TSMServerExceptionContainer.addException() nodeNAmeWithIP "+nodeNameWithIP+" nodeName->"+BackupUtil.extractClientName(nodeNameWithIP));
				m_insertFields_exceptions.put("clientName", BackupUtil.extractClientName(nodeNameWithIP));
				m_Logger.info(CN + " expNum:" + expDO.getMessageNo() + ", schName: " + expDO.getScheduleName() + ", dateTime: "+expDO.getDateTime());
				if (expDO.getMessageNo().equalsIgnoreCase("ANR2579E") || expDO.getMessageNo().equalsIgnoreCase("ANR2578W"))
					if (expDO.getScheduleName() != null){
						m_insertFields_exceptions.put("groupName", expDO.getScheduleName());
						m_insertFields_exceptions.put("exceptionLevel", "Client");
						// groupId is the numeric dateTime string with its last three digits
						// removed, e.g. "12345678" becomes "12345"; a dateTime shorter than three
						// characters would throw.
						m_insertFields_exceptions.put("groupId", expDO.getDateTime().substring(0, expDO.getDateTime().length()-3));
						BackupDBUtil util = new BackupDBUtil();
						m_insertFields_exceptions.put("clientDevId", new Integer(util.getClientId(expDO.getNodeName(), m_insertFields_exceptions)));
					}				
				m_insertFields_exceptions.put("exceptionNum", expDO.getExceptionNum());
				m_insertFields_exceptions.put("exceptionMessage", dataManager.normalizeSQLString(expDO.getMessage()));
				m_insertFields_exceptions.put("severity", expDO.getSeverity());
				m_insertFields_exceptions.put("exceptionId", expDO.getMessageNo());
				// Runs before the exception insert, so an SQLException from the activity write
				// propagates and the exception row is never inserted.
				if (expDO.getScheduleName() != null && expDO.getScheduleName().length() > 0 && expDO.getStatus() != null && expDO.getStatus().length() > 0)
					updateFailedActivity(dataManager, connection, deviceid, tsmServerExceptionDO);

				if (expDO.getMessage() != null && expDO.getMessage().length() > 0)
				{
					try
					{
						String insertExp = dataManager.buildSQLInsertStatement("ent_bu_exceptions", m_insertFields_exceptions);
						String insertMsg = "Insert stmt = " + insertExp;
						m_Logger.info(insertMsg);
						connection.executeUpdate(insertExp);
						result = true;
					}
	
					catch (SQLException e)
					{
						String state = e.getSQLState();
						int error = e.getErrorCode();
	
						// SQLState 23000 with vendor code 1062 is MySQL's duplicate-key error, and
						// only that case is tolerated.
						if ("23000".equals(state) && error == 1062)
							m_Logger.error(CN + "(" + deviceid + ")" + "Duplicate entry caught ->", e);
						else
							throw e;
					}
				}
				// Cleared so the field map keeps no values from this record between calls.
				m_insertFields_exceptions.clear();
			}
		}
		return result;
	}
	
	/**
	 * Uses the same first list element as addException. Builds a tsm_activity row whose time and
	 * backupEndTime come from the numeric dateTime, so a non-numeric value throws
	 * NumberFormatException; jobId is dateTime without its last three digits. A non-"0" timestamp
	 * is appended to this device's list in m_TimeStampsMap. For Failed or Missed records, an
	 * existing matching row suppresses the insert. After a new Failed row is inserted, a
	 * client-failed trap is sent and the failed-backup script runs with the server host name.
	 */
	private void updateFailedActivity(DataManager dataManager, DataConnection connection, int deviceid, List failedDO)
		throws SQLException
	{
		String nodeNameWoIP = null;
		
		if (failedDO != null && failedDO.size() > 0)
		{
			TSMServerExceptionDO failedActivity = (TSMServerExceptionDO) failedDO.get(0);
			if (failedActivity != null){
				m_insertFields_activity = new HashMap();
				BackupDBUtil util = new BackupDBUtil();
				m_insertFields_activity.put("deviceId", new Integer(deviceid));
				m_insertFields_activity.put("status", failedActivity.getStatus());
				m_insertFields_activity.put("scheduleName", failedActivity.getScheduleName());
				m_insertFields_activity.put("tableName", "Actlog");
				String stTime = failedActivity.getDateTime();
				m_insertFields_activity.put("time", new Long(stTime));
				m_insertFields_activity.put("jobId",stTime.substring(0,stTime.length()-3));
				m_insertFields_activity.put("sessionID",failedActivity.getSessionId());
				m_insertFields_activity.put("backupEndTime", new Long(stTime).toString());
				if (!stTime.equals("0"))
				{
					List timeStamps = (List) m_TimeStampsMap.get(new Integer(deviceid));
					if (timeStamps != null)
						timeStamps.add(new Long(stTime));
				}
				String nodeNameWithIP = failedActivity.getNodeName();
				m_Logger.debug("TSMServerExceptionContainer.updateFailedActivity() nodeNameWithIP "+nodeNameWithIP + " nodeName --> "+BackupUtil.extractClientName(nodeNameWithIP));
				nodeNameWoIP = BackupUtil.extractClientName(nodeNameWithIP);
				m_insertFields_activity.put("nodeName", nodeNameWoIP);
				m_insertFields_activity.put("clientDevId", new Integer(util.getClientId(nodeNameWithIP, m_insertFields_activity)));
				m_insertFields_activity.put("activityLevel", "N/A");
				m_insertFields_activity.put("backupType", failedActivity.getBackupType());
						
				boolean insertRecord = true;
				// Status values other than Failed and Missed always insert without checking for an
				// existing row.
				if ((failedActivity.getStatus().equals("Failed") || failedActivity.getStatus().equals("Missed")))
					if (checkIfFailedClientExists(m_insertFields_activity, failedActivity, dataManager, connection))
						insertRecord = false;

				if (insertRecord)
				{
					String insert = dataManager.buildSQLInsertStatement("tsm_activity", m_insertFields_activity);
					String msg = "Insert stmt = " + insert;
					m_Logger.info(msg);
					connection.executeUpdate(insert);

					if (failedActivity.getStatus().equals("Failed"))
					{
						// The host name is fetched on a separate connection. It is null if the
						// devices row is missing or the lookup fails, and that null is passed on
						// to the trap and the script.
						String buServerName = getHostName(deviceid);
						String msg1 = "buServerName = " + buServerName + " client = " + nodeNameWoIP + " scheduleName = " + failedActivity.getScheduleName() + " endTime = " + stTime;
						m_Logger.info(CN + " Sending Failed Trap for -> " + msg1);
                        BackupUtil.sendBackupClientFailedTrap(deviceid, buServerName, 5, nodeNameWoIP,
						        failedActivity.getScheduleName(), new Long(stTime));

						// Run the external script configured for failed backups
						ExternalScripts.getInstance().runFailedBackupScript(buServerName,failedActivity.getScheduleName(), nodeNameWoIP,new Long(stTime).longValue());
					}
				}
				m_insertFields_activity.clear();
			}
		}
	}
	
	
	/**
	 * Looks up tsm_activity by device id, schedule name, node name and session id, and inspects
	 * only the first row. A row whose status is anything other than Failed or Missed is rewritten
	 * to Failed, even for a Missed record, and true is returned. A row already Failed or Missed
	 * also returns true. No row or a null status returns false, so the caller inserts. The map
	 * parameter hides the field of the same name.
	 */
	private boolean checkIfFailedClientExists(Map m_insertFields_activity, TSMServerExceptionDO serExpDO, DataManager dataManager, DataConnection connection)
		throws SQLException
	{
		boolean present = false;
		ResultSet rs = null;
		
		String query = "select status from tsm_activity where deviceId =" + ((Integer) m_insertFields_activity.get("deviceId")).intValue() + " AND " +
					"scheduleName" + "= '" + escapeSQL((String) m_insertFields_activity.get("scheduleName")) + "' AND " +
					"nodeName" + "='" + escapeSQL((String) m_insertFields_activity.get("nodeName")) + "'" + " AND " +
					"sessionID" + "= '" + escapeSQL(serExpDO.getSessionId()) + "'";

		String msg = "select query = " + query;
		m_Logger.info(msg);
		rs = connection.executeQuery(query);
		if (rs != null && rs.next()){
			String status = rs.getString("status");
			m_Logger.info(CN + " checkIfFailedClientExists(): " + status);
			if (status != null && (!status.equalsIgnoreCase("Failed") && !status.equalsIgnoreCase("Missed"))){
				String update = "update tsm_activity set status = 'Failed' where deviceId = " + ((Integer) m_insertFields_activity.get("deviceId")).intValue() + " AND " +
							"scheduleName" + "= '" + escapeSQL((String) m_insertFields_activity.get("scheduleName")) + "' AND " +
							"nodeName" + "='" + escapeSQL((String) m_insertFields_activity.get("nodeName")) + "'" + " AND " +
							"sessionID" + "= '" + escapeSQL(serExpDO.getSessionId()) + "'";
			
				String updatemsg = "update query = " + update;
				m_Logger.info(updatemsg);
				connection.executeUpdate(update);
				present = true;
			}
			else if (status != null && (status.equalsIgnoreCase("Failed") || status.equalsIgnoreCase("Missed")))
				present = true;
		}
		return present;
	}

	// Escapes backslashes and single quotes for use inside a quoted SQL literal
	private static String escapeSQL(String value)
	{
		// A null value stays null and becomes the text null inside the quoted literal.
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Returns the DeviceHostName of the first matching devices row, or null when there is none or
	 * the query throws.
	 */
	private String getHostName(int deviceId)
	{
		String queryString = "SELECT DeviceHostName  FROM devices WHERE DeviceId = " + deviceId;
		ResultSet rs = null;
		DataManager dataMgr = DataManager.getInstance();
		DataConnection connection = null;
		String hostname = null;
		
		try
		{
			connection = dataMgr.getConnection();
			rs = connection.executeQuery(queryString);
			if (rs.next())
				hostname = rs.getString("DeviceHostName");
			rs.close();
		}
		catch (SQLException e)
		{
			m_Logger.error(e);
			return hostname;
		}
		finally
		{
			dataMgr.releaseConnection(connection);
		}
		return hostname;
	}
}
