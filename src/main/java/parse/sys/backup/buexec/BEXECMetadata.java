/*
 * Reads bexec_activity rows of one device and turns them into BackupClient objects for a time
 * range. getBEXECClientNames lists the distinct clientDevId and jobName pairs whose endTime falls
 * in [startTime, endTime). getBEXECClientParam visits each pair and calls getBEXECBackupWindow for
 * its merged activity windows. It derives a final status from the pair's non-successful rows and
 * fills name, size and level from a grouped sum query. It then passes the map to
 * RollupMetadata.setExceptionCount. The map is keyed by 'clientDevId,jobName', the form
 * BEXECClientSummaryCalculator splits. Each method takes its own pooled connection.
 */
package parse.sys.backup.buexec;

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
import parse.sys.backup.rollup.RollupMetadata;

public class BEXECMetadata implements BuModuleConstants {

	private static final Logger m_Logger = Logger.getLogger(BEXECMetadata.class.getName());
	
	/**
	 * Rows arrive sorted by Time, and a row starting after the current window's end closes that
	 * window. For example, rows 10-20, 15-30 and 40-50 give the text '10-30, 40-50, ', a duration
	 * of 20 + 10 = 30, clientStartTime 10 and clientEndTime 50.
	 */
	public static HashMap getBEXECBackupWindow(long startTime, long endTime, int clientDevId, String clientGroup, int deviceId) throws SQLException {

		long duration = 0;
		long startingPoint = 0;
		long backupStartTime = 0;
		long preEndTime = 0;
		StringBuffer timeWindow = new StringBuffer();
		
		HashMap param = new HashMap();
		 
		String query = 
				"SELECT Time, endTime FROM bexec_activity WHERE endTime >= " + startTime + 
				" AND " + "endTime" + " < " + endTime + 
				" AND " + "DeviceId" + "=" + deviceId +
				" AND " + "clientDevId" + "='" + clientDevId + "'" +
				" AND " + "jobName" + "=" + "'" + clientGroup + "'" +
				" ORDER BY " +"Time";
			m_Logger.debug(query);

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		int counter = 0;
		try  {
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery(query);
			// merge overlapping activity intervals into windows and sum their lengths
			while (rs.next()) {
				long sTime = rs.getLong(1);
				long eTime = rs.getLong(2);
				if (counter == 0) {
					backupStartTime = sTime;
					startingPoint = sTime;
					preEndTime = eTime;
				}
				
				if (sTime > preEndTime) {
					timeWindow.append(startingPoint);
					timeWindow.append("-");
					timeWindow.append(preEndTime);
					timeWindow.append(", ");
					duration = duration + preEndTime - startingPoint; 
					startingPoint = sTime;
				}
				
				if (eTime > preEndTime) {
					preEndTime = eTime;
				}
				counter++;
				
				
			}
			// Closes the last open window after the loop. With no rows, this yields duration 0,
			// start and end 0, and the text '0-0, '.
			duration = duration + preEndTime - startingPoint;
			timeWindow.append(startingPoint);
			timeWindow.append("-");
			timeWindow.append(preEndTime);
			timeWindow.append(", ");
			param.put("clientStartTime", new Long(backupStartTime));
			param.put("clientEndTime", new Long(preEndTime));
			param.put("backupDuration", new Long(duration));
			param.put("timeWindow", timeWindow.toString());
		}
		finally {
			dataMgr.releaseConnection(con);
		}
		
		return param;
		
	}

	/**
	 * Builds one BackupClient per usable pair, keyed exactly as getBEXECClientNames formed it. The
	 * start, end, durations and window come from getBEXECBackupWindow, and the status from a
	 * second query. While that helper runs, this method still holds its own connection.
	 */
	public static HashMap getBEXECClientParam(long startTime, long endTime, int deviceId) throws SQLException {
		
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		HashMap backupClients = null;
		try {
			con = dataMgr.getConnection();
			backupClients = new HashMap();
			
			String clientDevId = "";
			String group = "";
			HashMap backupWindowParam = null;
			// collect all client/group pairs of the range first
			List clientGroupPairs = getBEXECClientNames(startTime, endTime, deviceId);
			Iterator iter = clientGroupPairs.iterator();
			while (iter.hasNext()) {
				String clientAndGroup = (String) iter.next();
				clientDevId = ""; group = "";
				
				StringTokenizer tokenizer = new StringTokenizer(clientAndGroup, ",");
                if (tokenizer.hasMoreTokens()) {
                     clientDevId = dataMgr.normalizeSQLString(tokenizer.nextToken());
                }
                if (tokenizer.hasMoreTokens()) {
                    group = dataMgr.normalizeSQLString(tokenizer.nextToken());
                }
				
				if((clientDevId.equalsIgnoreCase("") || group.equalsIgnoreCase("")))
				{
					continue;
				}
				
				// A non-numeric clientDevId throws NumberFormatException and aborts the whole
				// call.
				backupWindowParam = getBEXECBackupWindow(startTime, endTime, Integer.parseInt(clientDevId), group, deviceId);
				
				long clientStartTime = ((Long) backupWindowParam.get("clientStartTime")).longValue();
				long clientEndTime = ((Long) backupWindowParam.get("clientEndTime")).longValue();
				long actualDuration = ((Long) backupWindowParam.get("backupDuration")).longValue();
				long totalDuration = clientEndTime - clientStartTime;
				
				String backupWindow = (String) backupWindowParam.get("timeWindow");
				BackupClient backupClient = new BackupClient(deviceId, "Backup Exec", group, clientDevId);
				backupClient.setBackupWindow(backupWindow);
				backupClient.setActualDuration(actualDuration);
				backupClient.setTotalDuration(totalDuration);
				backupClient.setClientStartTime(clientStartTime);
				backupClient.setTime(clientStartTime);
				backupClient.setClientEndTime(clientEndTime);
			
			
			String sql6 = 
				"SELECT status FROM bexec_activity" +
				" WHERE DeviceId=" + deviceId + " AND " + 
				"endTime" + " >= " + startTime + " AND " + "endTime" + " < " + endTime + " AND " + "clientDevId" + "='" + clientDevId + "'" + " AND " + "jobName" + "='" + group + "'" + " AND " + "status" + "!='Successful' ORDER BY endTime DESC";
			
			m_Logger.debug(sql6);
			ResultSet rs6 = con.executeQuery(sql6);
			String status = "";
			String finalStatus = "";
			boolean successful = true;
			// Rows come newest first. In Progress wins at once; otherwise each later row
			// overwrites the status, so the oldest non-null status chooses between Missed and
			// Failed. Any row, even one with a null status, clears successful, so all-null
			// statuses leave finalStatus empty.
			while (rs6.next()) {
			
				successful = false;
				status = rs6.getString(1);

				if (status == null) {
					continue;
				}
				else if (status.equalsIgnoreCase("In Progress")) {
					finalStatus = "In Progress";
					break;
				}
				else if (status.equalsIgnoreCase("Missed")) {
					finalStatus = "Missed";
				}
				else {
					finalStatus = "Failed";
				}
			}
			
			if (successful) {
				finalStatus = "Successful";
			}
			
			backupClient.setFinalStatus(finalStatus);
			backupClients.put((clientAndGroup), backupClient);
			
			} // end while
			
			
			// Client and Level are outside the GROUP BY, so each pair gets whatever single row's
			// values the database returns for that group. The key is rebuilt from the int
			// clientDevId and jobName.
			String sql =
				" SELECT  SUM( totalSizeMB) , clientDevId, jobName, Client, Level FROM bexec_activity " +
				"WHERE DeviceId=" + deviceId + " AND " + "endTime" + " >= " + startTime + " AND " + "endTime" + " < " + endTime + " GROUP BY " +  "clientDevId " +", " + "jobName";
			m_Logger.debug(sql);
			ResultSet rs = con.executeQuery(sql);
			while (rs.next()) {
				double backupMB = rs.getDouble(1);
				int clientId = rs.getInt(2);
				String groupName = rs.getString(3);
				String clientName = rs.getString(4);
				String backupLevel = rs.getString(5);
				String clientAndGroup = clientId + "," + groupName;
				BackupClient backupClient = (BackupClient) backupClients.get(clientAndGroup);
                
				// Pairs skipped earlier have no entry, so their sums are dropped here.
				if (backupClient != null) {
					backupClient.setClientName(clientName);
					backupClient.setBackedupAmount(backupMB);
					backupClient.setBackupType(backupLevel);
				}
				
			}
			
			// Hands the finished map, range and still-open connection to
			// RollupMetadata.setExceptionCount.
			RollupMetadata.setExceptionCount(con, backupClients, deviceId, startTime, endTime);
		}
		finally {
			dataMgr.releaseConnection(con);
		}
		return backupClients;
		
	}
	
	/**
	 * Returns one 'clientDevId,jobName' string per distinct pair with endTime in [startTime,
	 * endTime), or an empty list when there are none.
	 */
	public static List getBEXECClientNames(long startTime, long endTime, int deviceId) throws SQLException {
		List clientGroupPairs = new ArrayList();
		String query =
			" SELECT clientDevId, jobName FROM bexec_activity " +
			"WHERE DeviceId=" + deviceId + " AND " + "endTime" + " >= " + startTime + " AND " + "endTime" + " < " + endTime + " GROUP BY " +  "clientDevId " +", " + "jobName";
		m_Logger.debug(query);
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		int clientCount = 0;
		try {
                con = dataMgr.getConnection();
                ResultSet rs = con.executeQuery(query);

                while (rs.next()) {

						clientGroupPairs.add(rs.getString(1) + "," + rs.getString(2));
                }
		}
		finally {
				dataMgr.releaseConnection(con);
		}
		return clientGroupPairs;
	}
	
	
}
