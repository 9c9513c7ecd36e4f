/*
 * Writes one parsed TSM session record to the tsm_activity table and raises failure notices for
 * failed backups. insertData first replaces the raw node name with the extracted client name and
 * adds the client device id, then looks for an existing row with the same time, device, session,
 * node and schedule. A matching row whose tableName is Summary is updated in place, a row with any
 * other tableName is left as is, and no match leads to an insert built from the map. For a Failed
 * status it sends a client-failed trap and runs the failed-backup script, unless isDuplicateClient
 * had already found a stored Failed row.
 */
package parse.sys.backup.tsm;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;
import parse.sys.backup.utils.ExternalScripts;

public class TSMActivityDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants {

	private TSMActivityDatabaseHandler m_TSMActivityDataInsertor;
	private static Logger m_Logger  = Logger.getLogger(TSMActivityDatabaseHandler.class.getName());


	private TSMActivityDatabaseHandler() {
	}

	/**
	 * Each call builds a new handler; no instance is cached or shared.
	 */
	public static TSMActivityDatabaseHandler getInstance() {
		return  new TSMActivityDatabaseHandler();
	}

	/**
	 * The map comes from the content handler and is changed here: clientDevId is added and
	 * nodeName overwritten, and the caller keeps using the same map for later sessions.
	 */
	public void insertData( String buServerName, Map insertFields )
	throws SQLException, IllegalAccessException, NoSuchFieldException {
		boolean duplicateClientFound = false;
		String clientNamewithIP = (String)insertFields.get("nodeName");
		int clientDevId = getClientId(clientNamewithIP,insertFields);
		insertFields.put("clientDevId",new Integer(clientDevId));
		String client = BackupUtil.extractClientName(clientNamewithIP);
		m_Logger.debug("TSMActivityDatabaseHandler.insertData() clientNAmeWithIP "
		    + clientNamewithIP + " clientName->" + client);
		// nodeName is replaced before the duplicate check and the select, so both match rows
		// stored under the short client name.
		insertFields.put("nodeName",client);
		String status = (String)insertFields.get("status");
		// The duplicate check must run before the write below, since after an insert the new
		// Failed row would always be found and the notice suppressed. The map must hold status, as
		// it is read without a null check.
		if (status.equalsIgnoreCase("Failed") && isDuplicateClient(insertFields)) {
			duplicateClientFound = true;
	    }
		String tsmTableName = "";
		// A matching "Summary" row is updated; if no row matches, a new one is inserted.
		String query  = "select tableName from tsm_activity where time="
							+  ((Long)insertFields.get("time")).longValue() + " AND "
							+ "DeviceId" +  " ="
							+  ((Integer)insertFields.get("deviceId")).intValue() + " AND "
							+ "sessionID" + "='" + (String)insertFields.get("sessionId") + "'"
							+ " AND " + "nodeName"  + "='" + (String)insertFields.get("nodeName") + "'"
							+ " AND " + "scheduleName"+ "='" + (String)insertFields.get("scheduleName") + "'";
		String msg = "select query = " + query;
		m_Logger.debug(msg);
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try {
		    con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery(query);

			// Only the first matching row is examined; if its tableName is anything but Summary,
			// nothing is written and the existing row stays unchanged.
			if (rs.next()) {
				tsmTableName = rs.getString(1);
				if ( tsmTableName != null && tsmTableName.equalsIgnoreCase("Summary")) {
					// Every metric key must be present with its boxed type, since each is cast and
					// unboxed while the statement is built; a missing key throws before any update
					// runs.
					query = "UPDATE tsm_activity"
							+ " SET  " + "numberOfObjectsInspected" + " = "
								+  ((Integer)insertFields.get("numberOfObjectsInspected")).intValue() + ","
							+ " "  + "numberOfObjectsBacked" + " = "
								+  ((Integer)insertFields.get("numberOfObjectsBacked")).intValue() + ","
							+ " " + "numberOfObjectsRebound" + " = "
								+  ((Integer)insertFields.get("numberOfObjectsRebound")).intValue() + ","
							+ " " + "numberOfObjectsDeleted" + " = "
								+  ((Integer)insertFields.get("numberOfObjectsDeleted")).intValue() + ","
							+ " " + "numberOfObjectsExpired" + " = "
								+  ((Integer)insertFields.get("numberOfObjectsExpired")).intValue() + ","
							+ " " + "numberOfObjectsFailed" + " = "
								+  ((Integer)insertFields.get("numberOfObjectsFailed")).intValue() + ","
							+ " " + "backupEndTime"+ " = "
								+ ((Long)insertFields.get("backupEndTime")).longValue() + ","
							+ " " + "elapsedProcessingTime" + " = "
								+ ((Long)insertFields.get("elapsedProcessingTime")).longValue() + ","
							+ " " + "filespacesName" + " = '" + (String)insertFields.get("filespacesName")+ "',"
							+ " " + "tableName" + " = '" + (String)insertFields.get("tableName") + "',"
							+ " " + "numberOfBytesTransferred" + " = "
								+  ((Double)insertFields.get("numberOfBytesTransferred")).doubleValue() + ","
							+ " " + "dataTransferTime" + " = "
								+  ((Double)insertFields.get("dataTransferTime")).doubleValue() + ","
							+ " " + "networkDataTransferRate" + " = "
								+  ((Double)insertFields.get("networkDataTransferRate")).doubleValue() + ","
							+ " " + "aggregateDataTransferRate" + " = "
								+  ((Double)insertFields.get("aggregateDataTransferRate")).doubleValue() + ","
							+ " " + "status" + " = '" + (String)insertFields.get("status") + "', "
							+ " " + "backupType" + " = '"
								+  (String)insertFields.get("backupType") + "'"
							+ " WHERE " + "time" + "="
								+  ((Long)insertFields.get("time")).longValue() + " AND "
								+ "DeviceId" +  " ="
								+  ((Integer)insertFields.get("deviceId")).intValue() + " AND "
								+ "sessionID" + "='" + (String)insertFields.get("sessionId") + "'"
								+ " AND " + "nodeName"  + "='" + (String)insertFields.get("nodeName") + "'"
								+ " AND " + "scheduleName"+ "='" + (String)insertFields.get("scheduleName") + "'"
								+ " AND " + "tableName"  + "='" + "Summary" + "'" ;
					msg = "select query = " + query;
					m_Logger.debug(msg);
					con.executeUpdate(query);
				}
			} else {
				// buildSQLInsertStatement receives the whole map, including clientDevId and the
				// shortened nodeName.
				String insert = dataMgr.buildSQLInsertStatement("tsm_activity", insertFields);
				msg = "select query = " + insert;
				m_Logger.debug(msg);
				con.executeUpdate(insert);
			}
		} finally {
		    // The connection is released whether the select, update or insert succeeds or throws.
		    dataMgr.releaseConnection(con);
		}

		// Failure notices follow the write, so they are sent even when the row was only updated or
		// left as is, but not when the write threw.
		if ( status.equalsIgnoreCase("Failed")) {
			String scheduleName = (String) insertFields.get("scheduleName");
			String clientName = (String) insertFields.get("nodeName");
			long endTime = ((Long)insertFields.get("backupEndTime")).longValue();
			int deviceId = ((Integer) insertFields.get("deviceId")).intValue();
			if (!duplicateClientFound) {
				msg = "buServerName = " + buServerName
					+ " client = " + client
					+ " scheduleName = " + scheduleName + " endTime = " + endTime;
				m_Logger.debug(msg);
				// The trap and the external script receive the same server, schedule, short client
				// name and end time.
				BackupUtil.sendBackupClientFailedTrap(deviceId, buServerName,
					5, clientName,scheduleName,endTime);
				ExternalScripts.getInstance().runFailedBackupScript(buServerName,
					(String)insertFields.get("scheduleName"),
					(String)insertFields.get("nodeName"),
					((Long)insertFields.get("backupEndTime")).longValue());
			}
		}
	}

	/**
	 * Reports whether a Failed row with the same time, device, session, node and schedule is
	 * already stored. A SQL error is logged and yields false, so the failure notices are then
	 * sent.
	 */
	private boolean isDuplicateClient(Map insertFields) {
		final String METHOD_NAME = "isDuplicateClient";
		boolean isDuplicateClient = false;
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try {
			con = dataMgr.getConnection();
			String query  = "select time from tsm_activity where time="
							+  ((Long)insertFields.get("time")).longValue() + " AND "
							+ "DeviceId" +  " ="
							+  ((Integer)insertFields.get("deviceId")).intValue() + " AND "
							+ "sessionID" + "='" + (String)insertFields.get("sessionId") + "'"
							+ " AND " + "nodeName"  + "='" + (String)insertFields.get("nodeName") + "'"
							+ " AND " + "scheduleName"+ "='" + (String)insertFields.get("scheduleName") + "'"
							+ " AND " + "status" + " ='" + "Failed"  + "'";
			String msg = "select query = " + query;
			m_Logger.debug(msg);
			ResultSet rs = con.executeQuery(query);
			if (rs.next())
				isDuplicateClient = true;
		} catch (SQLException se) {
			m_Logger.error(se);
		} finally {
			dataMgr.releaseConnection(con);
		}
		return isDuplicateClient;
	}
}
