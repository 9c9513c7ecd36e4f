/*
 * Builds per-client Backup Express summaries for one device and one time range from the
 * bex_task_summary and ent_bu_exceptions tables. getBEXClientParam drives the work: it takes the
 * distinct client, job and jobID triples from getBEXClientNames, asks getBEXBackupWindow for each
 * triple's merged run time, and works out a final status. It then adds data sizes and exception
 * counts to the same clients, matched on a "client,job,jobID" string key. getBEXDeviceIds
 * separately lists active, non-retired devices whose HostOS is bex. Each method takes its own
 * DataManager connection and releases it in a finally block.
 */
package parse.sys.backup.bex;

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

/**
 * Provide utility methods to get Backup Express related metadata
 * 
 */
public class BEXMetadata implements BuModuleConstants {
    private static final Logger m_Logger = Logger.getLogger(BEXMetadata.class.getName());

    // Get backup window and client backup time slot
    public static HashMap getBEXBackupWindow(long startTime, long endTime, 
                                                   String clientName, String clientGroup, String groupId, int deviceId)
            throws SQLException{
        final String METHOD_NAME = "getBEXBackupWindow";

        // duration sums the lengths of the merged, non-overlapping intervals, startingPoint is the
        // start of the interval being merged, backupStartTime is the first task's start, and
        // preEndTime is the latest end seen so far, which is the end of the current merged
        // interval.
        long duration = 0;
        long startingPoint = 0;
        long backupStartTime = 0;
        long preEndTime = 0;

        StringBuffer timeWindow = new StringBuffer();
        HashMap param = new HashMap();

        DataManager dataMgr = DataManager.getInstance();

        // Rows are selected by endTime in [startTime, endTime) and sorted by start time; the
        // interval merge below depends on that start order. The raw names are normalized here, so
        // callers pass them unnormalized.
        String query = "SELECT time, endTime FROM bex_task_summary WHERE endTime >= " + startTime +
                " AND " + "endTime" + " < " + endTime +
                " AND " + "DeviceId" + "=" + deviceId +
                " AND " + "Client" + "=\'" + dataMgr.normalizeSQLString(clientName) + "\'" +
                " AND " + "jobName" + "=\'" + dataMgr.normalizeSQLString(clientGroup) + "\'" +
                " AND " + "jobID" + "=\'" + dataMgr.normalizeSQLString(groupId) + "\'" +
                " ORDER BY " + "time";

        String msg = "query = " + query;
        m_Logger.debug(msg);

        DataConnection con = null;

        // Get data from database
        int counter = 0;
        try {
            con = dataMgr.getConnection();

            ResultSet rs = con.executeQuery(query);
            // Worked example with rows (100,200), (150,300), (400,450): the first row sets start
            // 100 and end 200, and the second overlaps and extends the end to 300. The third
            // starts after 300, so "100-300, " is written, duration becomes 200 and a new interval
            // starts at 400. After the loop "400-450, " is added and duration becomes 250.
            while (rs.next()) {
                long sTime = rs.getLong(1);
                long eTime = rs.getLong(2);

                // Initialize
                if (counter == 0) {
                    backupStartTime = sTime;
                    startingPoint = sTime;
                    preEndTime = eTime;
                }

                // Build window
                if (sTime > preEndTime) {
                    // A start later than every earlier end means a gap, so the finished interval
                    // is written out and its length is added before a new interval begins at
                    // sTime.
                    timeWindow.append(startingPoint).append("-").append(preEndTime).append(", ");
                    duration += preEndTime - startingPoint;
                    startingPoint = sTime;
                }
                // Overlapping or contained tasks only push the end forward and never shorten it,
                // so a short task nested inside a longer one changes nothing.
                if (eTime > preEndTime) {
                    preEndTime = eTime;
                }
                counter++;
            }

            // Last timeWindow
            duration += preEndTime - startingPoint;
            // The last interval is added even when the query returns no rows; all values then stay
            // zero, giving "0-0, " and duration 0. Every segment, the last included, ends with ",
            // ".
            timeWindow.append(startingPoint).append("-").append(preEndTime).append(", ");
            
            // Place parameters
            param.put("clientStartTime",new Long(backupStartTime));
            // clientEndTime is the latest end of any task, not the end of the last row in start
            // order.
            param.put("clientEndTime",new Long(preEndTime));
            param.put("backupDuration",new Long(duration));
            param.put("timeWindow",timeWindow.toString());
            
        } finally {
            // Disconnect
            dataMgr.releaseConnection(con);
        }
        return param;
    }

    /**
     * Get backups client summary parameters
     */
    public static HashMap getBEXClientParam(long startTime, long endTime, int deviceId)
            throws SQLException {
        final String METHOD_NAME = "getBEXClientParam";

        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        HashMap backupClients = null;
        
        try {
            con = dataMgr.getConnection();
            
            // Keys are the "client,job,jobID" strings from getBEXClientNames, and values are
            // BEXBackupClient objects; the size loop below casts them to that type.
            backupClients = new HashMap();
            
            String query;
            ResultSet rs;

            String client = "";
            String group = "";
            String groupId = "";
            String rawClient = "";
            String rawGroup = "";
            String rawGroupId = "";
            long clientStartTime;
            long clientEndTime;
            long totalDuration;
            long actualDuration;
            String backupWindow;
            HashMap backupWindowParam = null;
            
            // Build a list of client and group pairs
            List clientGroupPairs = getBEXClientNames(startTime, endTime, deviceId);
            
            Iterator iter = clientGroupPairs.iterator();

            while(iter.hasNext()) {
            	// Each entry is "client,job,jobID" as built by getBEXClientNames. A value holding
            	// a comma would shift the tokens. client, group and groupId are reset per entry,
            	// so fields that are missing stay empty.
            	String clientAndGroup = (String)iter.next();
                client = ""; group = ""; groupId = "";
                StringTokenizer tokenizer = new StringTokenizer(clientAndGroup, ",");
                if (tokenizer.hasMoreTokens()) {
                	rawClient = tokenizer.nextToken();
                	// The normalized values go into this method's SQL and into the
                	// BEXBackupClient. The raw values are kept for getBEXBackupWindow, which
                	// normalizes on its own.
                	client = dataMgr.normalizeSQLString(rawClient);
                }
                if (tokenizer.hasMoreTokens()) {
                    rawGroup = tokenizer.nextToken();
                    group = dataMgr.normalizeSQLString(rawGroup);
                }
                if (tokenizer.hasMoreTokens()) {
                    rawGroupId = tokenizer.nextToken();
                    groupId = dataMgr.normalizeSQLString(rawGroupId);
                }

                // Triples missing any of the three fields get no BackupClient, so size and
                // exception rows for them are ignored later.
                if (client.equalsIgnoreCase("") || group.equalsIgnoreCase("")
                        || groupId.equalsIgnoreCase("")) {
                  continue;
                }              

                // Get client backup time window parameters
                backupWindowParam = getBEXBackupWindow(startTime, endTime, rawClient, rawGroup, rawGroupId, deviceId);
            	// The four keys read here are the ones getBEXBackupWindow always puts into its
            	// map, so the Long casts find values.
            	clientStartTime = ((Long) backupWindowParam.get("clientStartTime")).longValue();
                clientEndTime = ((Long) backupWindowParam.get("clientEndTime")).longValue();
                actualDuration = ((Long) backupWindowParam.get("backupDuration")).longValue();
                // totalDuration spans from the first start to the latest end, gaps included, while
                // actualDuration counts only merged busy time. In the example above, total is 450
                // - 100 = 350 and actual is 250.
                totalDuration = clientEndTime - clientStartTime;
                backupWindow = (String) backupWindowParam.get("timeWindow");
                
                BackupClient backupClient = new BEXBackupClient(deviceId, "Backup Express", group, client);

                backupClient.setBackupWindow( backupWindow);
                backupClient.setActualDuration(actualDuration);
                backupClient.setTotalDuration(totalDuration);
                backupClient.setClientStartTime(clientStartTime);
                // The record's time is set to the client's first task start.
                backupClient.setTime(clientStartTime);
                backupClient.setClientEndTime(clientEndTime);
                
                
                // Calculate the status
                query = "SELECT taskStatus, taskID FROM bex_task_summary WHERE " +
                "DeviceId" + "=" + deviceId +
                " AND " + "endTime" + " >= " +  startTime +
                " AND " + "endTime" + " < " +  endTime +
                " AND " + "Client" + "=\'" + client + "\'" +
                " AND " + "jobName" + "=\'" + group + "\'" +
                " AND " + "jobID" + "=\'" + groupId + "\'" +
                " ORDER BY " + "taskID" + "," + "endTime" + " DESC";

                String msg = "query = " + query;
                m_Logger.info(msg);
 
                // Rows come sorted by taskID and then by endTime descending, so the first row of
                // each task is its most recent status.
                rs = con.executeQuery(query);
                String status = "";
                String finalStatus = "";
                int taskId = -1;
                int currentTaskId = -1;
                while(rs.next()) {
                    status = rs.getString(1);
                    taskId = rs.getInt(2);

                    // Skip old status
                    if(taskId == currentTaskId) {
                        continue;
                    } 
                    // currentTaskId is set before the null check, so a task whose latest status is
                    // null is skipped whole, and its older rows are not read.
                    currentTaskId = taskId;
                    if (status == null)
                        continue;
                    // "In Progress" or "Failed" on any task ends the scan and wins. "Successful"
                    // is recorded but scanning goes on, so a later task can still override it. For
                    // example, tasks 1 Successful and 2 Failed give Failed; if no status is
                    // recognized, the result stays "".
                    if (status.equalsIgnoreCase("In Progress")) {
                        finalStatus = "In Progress";
                        break;
                    }
                    if (status.equalsIgnoreCase("Failed")) {
                        finalStatus = "Failed";
                        break;
                    }
                    if (status.equalsIgnoreCase("Successful")) {
                        finalStatus = "Successful";
                    } 
                }
                backupClient.setFinalStatus(finalStatus);
                
                // Stored under the unnormalized triple string, so the lookups below, rebuilt from
                // raw column values, can match it.
                backupClients.put(clientAndGroup, backupClient);
            }

            //  Feed client backup data size
            String sql = " SELECT " + 
                " SUM(CASE WHEN UPPER(backupType) IN ('RESTORE','COPY') THEN 0 ELSE totalSize END) , " +
                "SUM(migratedMB)" +
                ", SUM(duplicatedMB)" +
                ", clientDevId" +
                ", jobID, " +
                "Client, " + "backupType" +
                ", " + "jobName" +
                ", SUM(CASE WHEN UPPER(backupType)='RESTORE' THEN totalSize ELSE 0 END)" +
                ", SUM(CASE WHEN UPPER(backupType)='COPY' THEN totalSize ELSE 0 END)" +
                " FROM bex_task_summary WHERE " + "DeviceId" +
                "=" + deviceId + " AND " + "endTime" + " >= " +
                startTime + " AND " + "endTime" + " < " + endTime +
                " GROUP BY " + "clientDevId" + " , " + "jobName"  + " , " + "jobID";

            String msg = "query = " + sql;
            m_Logger.debug(msg);

            // Sizes are summed per clientDevId, job and jobID over the same device and time range.
            // Column 1 leaves out RESTORE and COPY totals, which come back in columns 9 and 10.
            rs = con.executeQuery(sql);
            while (rs.next()) {
                double restoredMB = rs.getDouble(9);
                double copiedMB = rs.getDouble(10);
                double backupMB = rs.getDouble(1);
                double migratedMB = rs.getDouble(2);
                double duplicatedMB = rs.getDouble(3);

                int clientDevId = rs.getInt(4);
                groupId = rs.getString(5);
                String clientName = rs.getString(6);
                String backupType = rs.getString(7);
                String groupName = rs.getString(8);
                // Restore and Copy totals are summed apart from the backed-up amount, so only other
                // backup types count as backed up.
                String clientAndGroup = clientName + ","
                        + groupName + ","
                        + groupId;

                // Rows whose rebuilt key matches no client built above, such as triples skipped
                // for empty fields, are ignored.
                BEXBackupClient backupClient = (BEXBackupClient)backupClients.get(clientAndGroup);

                if (backupClient != null) {
                    backupClient.setClientDevId(clientDevId);
                    backupClient.setBackedupAmount(backupMB);
                    backupClient.setBackupType(backupType);
                    backupClient.setJobId(groupId);
                    backupClient.setRestoredMB(restoredMB);
                    backupClient.setCopiedMB(copiedMB);
                    backupClient.setMigratedMB(migratedMB);
                    backupClient.setDuplicatedMB(duplicatedMB);
                }
            }

            //  Feed client exception count
            String sql3 = "SELECT " + 
                " COUNT(exceptionMessage) countExp, " +
                "groupName, " +
                "clientName, " +
                "groupId" +
                " FROM ent_bu_exceptions WHERE " + "DeviceId" +
                "=" + deviceId + " AND " + "time" + " >= " +
                startTime + " AND " + "time" + " < " + endTime +
                " GROUP BY " + "clientName" + " , " + "groupId" + " , " + "groupName";
            msg = "query = " + sql3;
            m_Logger.info(msg);

            // Exceptions are filtered on their own time column, using the same half-open range,
            // and grouped per client, group and group id.
            ResultSet rs3 = con.executeQuery(sql3);
            while (rs3.next()) {
              // COUNT of a column counts only non-null exceptionMessage values.
              int exceptionCount = rs3.getInt("countExp");

              String groupName = rs3.getString(2);
              String clientName = rs3.getString(3);
              groupId = rs3.getString(4);

              String clientAndGroup = clientName + ","
                    + groupName + ","
                    + groupId;

                BackupClient backupClient = (BackupClient)backupClients.get(clientAndGroup);
                // Clients with no exception rows never get setTotalExceptions called.
                if (backupClient != null)
                  backupClient.setTotalExceptions(exceptionCount);
            }
        } finally {
            // Disconnect
            dataMgr.releaseConnection(con);
        }
        // The map holds one BEXBackupClient per usable triple, keyed by the "client,job,jobID"
        // string.
        return backupClients;
    }
    
    /**
     * Get client, job name and job id triples from 'bex_task_summary' table
     */
    public static List getBEXClientNames(long startTime, long endTime, int deviceId) throws SQLException {
        final String METHOD_NAME = "getBEXClientNames";

        // Filled with one "client,job,jobID" string per distinct triple, in the order the database
        // returns them.
        List clientGroupPairs = new ArrayList();
        
        // GROUP BY on all three selected columns makes each triple unique within the device and
        // time range.
        String query = " SELECT " + 
            "Client" + " , " + "jobName" + ", " + "jobID" +
            " FROM bex_task_summary WHERE " +
            "DeviceId" + 
            "=" + deviceId +
            " AND " + "endTime" + " >= " +  startTime +
            " AND " + "endTime" + " < " +  endTime +
            " GROUP BY " +
            "Client" + " , " + "jobName" + " , " + "jobID";

        String msg = "query = " + query;
        m_Logger.info(msg);

        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;

        // Get data from database
        ResultSet rs = null;
        int clientCount = 0;
        try {
            con = dataMgr.getConnection();

            rs = con.executeQuery(query);
            while (rs.next()) {
                String client = rs.getString(1);
                String group = rs.getString(2);
                String groupId = rs.getString(3);
                // String concatenation turns a null column into the text "null", so such a field
                // is not empty and getBEXClientParam does not skip it.
                clientGroupPairs.add(client + "," + group + "," + groupId);
            }
        } finally {
            // Disconnect
            dataMgr.releaseConnection(con);
        }
        return clientGroupPairs;
    }

    /**
     * Get a list of backup servers
     * 
     * @return a List element that contains backup server DeviceId
     */
    public static List getBEXDeviceIds() {
        final String METHOD_NAME = "getBEXDeviceIds";

        List bexServers = new ArrayList();

        long currentTime = System.currentTimeMillis();

        // Only devices with Active=1, HostOS 'bex' and Retire=0 are returned.
        String sql = " SELECT " + "DeviceId" + " FROM " + "devices" +
            " WHERE " + "Active" + "=1 AND " +
            "HostOS" + "=\'" + "bex" + "\'" + " AND " +  "Retire"  + " =0";

        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;

        String msg = "query = " + sql;
        m_Logger.debug(msg);
        try {
            con = dataMgr.getConnection();

            ResultSet rs = con.executeQuery(sql);
            while (rs.next()) {
                // Each DeviceId is stored as a boxed Integer, so callers must unbox it from the
                // raw List.
                bexServers.add(new Integer(rs.getInt(1)));
            }
        } catch (SQLException e) {
          // A SQLException is only logged, not rethrown, so the caller gets whatever IDs were read
          // before the failure, possibly an empty list.
          m_Logger.warn(e.getMessage());
        } finally {
          // The connection is released only if one was obtained, so a failure inside getConnection
          // never passes null to releaseConnection.
          if(con!= null)
            dataMgr.releaseConnection(con);
        }
        return bexServers;
    }

}
