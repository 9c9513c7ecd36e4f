/*
 * Builds per-client backup summaries for one device and time range from the ent_bu_activity and
 * ent_bu_exceptions tables. getNetVaultClientParam drives the work: it takes the distinct client,
 * group name and group id triples from getNetVaultClientNames, asks getNetVaultBackupWindow for
 * each triple's merged activity window, and builds a BackupClient with the latest status. It then
 * overlays summed sizes and exception counts onto clients already in the map. Every step keys on
 * the same "clientDevId,groupName,groupId" string, so the key built in each query loop must keep
 * that exact format. Each method opens and releases its own connection, so the nested calls hold
 * several connections at once.
 */
package parse.sys.backup.bakbone;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import mod.sys.backup.bakbone.NetVaultConstants;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupClient;

public class NetVaultMetadata implements NetVaultConstants
{
  private static final Logger m_logger = Logger.getLogger(NetVaultMetadata.class.getName());
  /**
   * This function gets a database connection and then gets the various
   * params required for NetVault Specific parsing
   *
   * @param startTime
   * @param endTime
   * @param deviceId
   * @return the backup clients keyed by "clientDevId,groupName,groupId"
   * @throws SQLException
   */
  public static HashMap getNetVaultClientParam(long startTime, long endTime, int deviceId) throws SQLException
  {
    DataManager dataMgr = DataManager.getInstance();
    DataConnection con = null;
    HashMap backupClients = null;
    try
    {
      // This connection stays open for the whole method, including while the helper calls below
      // take and release their own.
      con = dataMgr.getConnection();
      backupClients = new HashMap();
  
      String clientDevId = "";
      String group = "";
      String groupId = "";
      HashMap backupWindowParam = null;
      List clientGroupPairs = getNetVaultClientNames(startTime, endTime, deviceId);

      //We'll need to get a comma sepearated Client and Group names from the list
      // and pass them along to the correct function for further processing
      Iterator iter = clientGroupPairs.iterator();
      while (iter.hasNext())
      {
        String clientAndGroup = (String)iter.next();
        // Reset for every entry so a missing token does not inherit the previous entry's value.
        // StringTokenizer drops empty tokens, so an entry "12,,7" yields clientDevId 12, group "7"
        // and an empty groupId, and an entry with fewer than two tokens is skipped by the check
        // below.
        clientDevId = ""; group = ""; groupId = "";
        StringTokenizer tokenizer = new StringTokenizer(clientAndGroup, ",");
        if (tokenizer.hasMoreTokens())
          clientDevId = tokenizer.nextToken();
        if (tokenizer.hasMoreTokens())
          group = (dataMgr.normalizeSQLString(tokenizer.nextToken()));
        if (tokenizer.hasMoreTokens())
          groupId = (dataMgr.normalizeSQLString(tokenizer.nextToken()));

        if (    !clientDevId.equalsIgnoreCase("")
             && !group.equalsIgnoreCase(""))
        {
          // Integer.parseInt throws NumberFormatException for a non-numeric client id such as the
          // text null, and nothing here catches it, so one such row ends the whole method with an
          // exception.
          backupWindowParam = getNetVaultBackupWindow(startTime, endTime, Integer.parseInt(clientDevId), group, groupId, deviceId);

          // getNetVaultBackupWindow puts all four keys whenever it returns, so these casts never
          // meet null; with no matching rows every value is zero.
          long clientStartTime = ((Long)backupWindowParam.get("clientStartTime")).longValue();
          long clientEndTime   = ((Long)backupWindowParam.get("clientEndTime")).longValue();
  
          long actualDuration = ((Long)backupWindowParam.get("backupDuration")).longValue();
          // Total duration spans the first start to the last end including gaps, while the actual
          // duration counts only covered time: windows 100-200 and 300-350 give a total of 250 and
          // an actual of 150.
          long totalDuration = (clientEndTime - clientStartTime);
          String backupWindow = (String)backupWindowParam.get("timeWindow");
      
          BackupClient backupClient = new BackupClient(deviceId, "BakBone NetVault", group, clientDevId);

          backupClient.setGroupId(groupId);
          backupClient.setBackupWindow(backupWindow);
          backupClient.setActualDuration(actualDuration);
          backupClient.setTotalDuration(totalDuration);
      
          backupClient.setClientStartTime(clientStartTime);
          backupClient.setTime(clientStartTime);
          backupClient.setClientEndTime(clientEndTime);

          // Need "actStatus"

          String statusQuery = "SELECT actStatus" +
            " FROM " + "ent_bu_activity" +
            " WHERE " + "deviceId" + "=" + deviceId +
            " AND " + "actEndTime"     + " >= " + startTime +
            " AND " + "actEndTime"     + " < "  + endTime   +
            " AND " + "clientDevId" + "='" + clientDevId + "'" +
            " AND " + "actReferenceName" + "='" + group + "'" +
            " AND " + "actReferenceId" + "=" + "'" + groupId + "'" +
            " ORDER BY " + "actEndTime" + " DESC";


          String msg = "query = " + statusQuery;
          m_logger.info(msg);

          ResultSet statusRs = con.executeQuery(statusQuery);
          String status = "";
          String finalStatus = "";
          
          // Rows come newest first, so the loop takes the status of the most recent activity with
          // a non-null actStatus and stops. The checks run in order, so a status containing both
          // Running and Completed becomes In Progress; if every status is null or there are no
          // rows, the final status stays empty.
          while (statusRs != null && statusRs.next())
          {
            status = statusRs.getString(1);
            if (status != null)
            {
              m_logger.info("Status from table: " + "ent_bu_activity" + " --> " + status );
              if (status.indexOf("Running") != -1)
                finalStatus = "In Progress";
              else if (status.indexOf("Completed") != -1)
                finalStatus = "Successful";            
              else
                finalStatus = "Failed";
              break;
            }
          }
          m_logger.info("Setting final status for this job to: " + finalStatus);
          backupClient.setFinalStatus(finalStatus);

          // The key is the unmodified list entry, not the normalized group values, so the size and
          // exception loops must rebuild it from raw column values.
          backupClients.put(clientAndGroup, backupClient);  
        }
      }

      //Now, since we got data corresponding to the client and group, we'll press on with
      // data collection for that particular client and group.
      
      // Getting the total backup size, taking into account a particular client and group name
      
      String sizeQuery = 
      " SELECT  SUM( actSize) , " + 
      "clientDevId, actReferenceId, actReferenceName, actClientName, actLevel" + 
      " FROM " + "ent_bu_activity" +
      " WHERE deviceId=" + deviceId +
      " AND " + "actEndTime"  + " >= " + startTime +
      " AND " + "actEndTime"  + " < "  + endTime +
      " GROUP BY " + "clientDevId" + " , " + "actReferenceName" + ", " +  "actReferenceId";

      String msg = "query = " + sizeQuery;
      m_logger.info(msg);

      // actClientName and actLevel are not in the GROUP BY, so which row of each group supplies
      // them is left to the database.
      ResultSet sizeRs = con.executeQuery(sizeQuery);
  
      while (sizeRs.next())
      {
        double backupMB = sizeRs.getDouble(1);
        int clientId    = sizeRs.getInt(2);
        String sizeGroupId = sizeRs.getString(3);
        String groupName = sizeRs.getString(4);
        String clientName = sizeRs.getString(5);
        String backupLevel = sizeRs.getString(6);
        // The client id is read as an int and turned back into text, which must equal the text
        // form from getNetVaultClientNames for the lookup to succeed.
        String clientAndGroup = clientId + "," + groupName + "," + sizeGroupId;
  
        // Triples with size rows but no entry from the first loop are ignored.
        BackupClient backupClient = (BackupClient)backupClients.get(clientAndGroup);
        if (backupClient != null)
        {
          backupClient.setClientName(clientName);
          backupClient.setBackedupAmount(backupMB);
          backupClient.setBackupType(backupLevel);
        }
      }
      
      //Get the total number of exceptions for this particular client
      String exceptionQuery =
      "SELECT  COUNT(exceptionMessage) countExp, groupName, clientDevId, groupId" +
      " FROM " + "ent_bu_exceptions" +
      " WHERE deviceId="   + deviceId +
      " AND " + "time"  + " >= " + startTime +
      " AND " + "time"  + " < "  + endTime +
      " GROUP BY " + "clientDevId" + " , " + "groupName" + " , " + "groupId";

      msg = "query = " + exceptionQuery;
      m_logger.info(msg);

      ResultSet exceptionRs = con.executeQuery(exceptionQuery);
      // Only clients already collected above get their exception count set;
      //  exceptions for any other client and group are ignored.
      while (exceptionRs.next())
      {
        // COUNT of a column skips rows whose exceptionMessage is null, so those exceptions are not
        // counted.
        int exceptionCount = exceptionRs.getInt("countExp");
        String groupName   = exceptionRs.getString(2);
        clientDevId        = exceptionRs.getString(3);
        String exceptionGroupId = exceptionRs.getString(4);
        String clientAndGroup = clientDevId + "," + groupName + "," + exceptionGroupId; 

        BackupClient backupClient = (BackupClient)backupClients.get(clientAndGroup);
        if (backupClient != null)
        {
          backupClient.setTotalExceptions(exceptionCount);
          m_logger.info("Total exceptions for this Client = " + exceptionCount);
        }
      }
    }
    finally
    { dataMgr.releaseConnection(con); }

    return backupClients;
  }
  
  /**
   * This function gets each client id, referenceName and referenceId, separated by a ","
   *
   * @param startTime
   * @param endTime
   * @param deviceId
   * @return list of "clientDevId,actReferenceName,actReferenceId" entries
   * @throws SQLException
   */
  public static List getNetVaultClientNames(long startTime, long endTime, int deviceId) throws SQLException
  {
    List lst_Clients = new ArrayList();
    
    String groupId = "";
    String clientId = "";
    String groupName = "";

    // GROUP BY makes each triple appear once even when a client ran many activities in the range;
    // the end bound is exclusive.
    String query = "SELECT clientDevId,actReferenceName,actReferenceId" +
      " FROM " + "ent_bu_activity" +
      " WHERE " + "deviceId" + " = " + deviceId +
      " AND " +  "actEndTime" + " >= " + startTime + 
      " AND " + "actEndTime" + " < " + endTime +
      " GROUP BY " + "clientDevId" + "," + "actReferenceName" + "," + "actReferenceId";

    String msg = "query = " + query;
    m_logger.info(msg);  

    DataManager dataMgr = DataManager.getInstance();
    DataConnection con = null;

    int clientCount = 0;

    try
    {
      con = dataMgr.getConnection();
      ResultSet rs = con.executeQuery(query);
      while (rs.next())
      {
        clientId = rs.getString(1);
        groupName = rs.getString(2);
        groupId = rs.getString(3);
        
        // Values are joined with string concatenation, so a null column becomes the text null and
        // a comma inside a group name adds an extra token for the caller's tokenizer.
        lst_Clients.add(clientId + "," + groupName + "," + groupId);
      }
    }
    finally
    { dataMgr.releaseConnection(con); }

    m_logger.info("NetVaultMetadata.getNetVaultClientNames() lst_Clients.size() = " + lst_Clients.size());
  
    return lst_Clients;
  }
  
  /**
   * This function calculates a client's Backup window
   *
   * @param startTime
   * @param endTime
   * @param clientDevId
   * @param clientGroup
   * @param groupId
   * @param deviceId
   * @return the start time, end time, duration and time window of the backup
   * @throws SQLException
   */
  public static HashMap getNetVaultBackupWindow(long startTime, long endTime, int clientDevId, String clientGroup, String groupId, int deviceId) throws SQLException
  {
    long  duration = 0;
    long  startingPoint = 0;
    long  backupStartTime = 0;
    long  preEndTime = 0;
    StringBuffer timeWindow = new StringBuffer();

    HashMap param = new HashMap();
    
    // Rows are read in time order, and the merge below decides whether each row extends or follows
    // the current window using only the latest end time seen so far.
    String query = "SELECT actStartTime,actEndTime" +
      " FROM " + "ent_bu_activity" +
      " WHERE " + "deviceId" + " = " + deviceId +
      " AND " + "actEndTime" + " >= " + startTime + 
      " AND " + "actEndTime" + " < " + endTime +
      " AND " + "clientDevId" + " = " + clientDevId +
      " AND " + "actReferenceName" + " = '" + clientGroup + "'" +
      " AND " + "actReferenceId" + " = '" + groupId + "'" +
      " ORDER BY " + "time";

    String msg = "query = " + query;
    m_logger.info(msg);  

    DataManager dataMgr = DataManager.getInstance();
    DataConnection con = null;
    
    int counter = 0;
    
    try
    {
      con = dataMgr.getConnection();
      ResultSet rs = con.executeQuery(query);
      while(rs.next())
      {
        long sTime = rs.getLong(1);
        long eTime = rs.getLong(2);

        // The first row seeds both the reported start time and the first window.
        if (counter == 0)
        {
          backupStartTime = sTime;
          startingPoint   = sTime;
          preEndTime      = eTime;
        }

        // A gap between activities closes the current window
        if (sTime > preEndTime)
        {
          timeWindow.append(startingPoint);
          timeWindow.append("-");
          timeWindow.append(preEndTime);
          timeWindow.append(", ");

          // Only the covered part of the closed window is added, so gaps never count toward the
          // duration.
          duration += (preEndTime - startingPoint);

          startingPoint = sTime;
        }

        // An activity that ends inside the current window does not shrink it; for rows 100-200
        // then 150-180 the window stays 100-200.
        if (eTime > preEndTime)
          preEndTime = eTime;

        counter++;
      }
    
      // Closes the last open window. For rows 100-200, 150-250 and 300-350 the result is a
      // duration of 200 and the text "100-250, 300-350, ", which keeps a trailing separator; with
      // no rows it is "0-0, " and all times are zero.
      duration += (preEndTime - startingPoint);
      timeWindow.append(startingPoint);
      timeWindow.append("-");
      timeWindow.append(preEndTime);
      timeWindow.append(", ");
      param.put("clientStartTime", new Long(backupStartTime));
      param.put("clientEndTime", new Long(preEndTime));
      param.put("backupDuration", new Long(duration));
      param.put("timeWindow", timeWindow.toString());
    }
    finally
    { dataMgr.releaseConnection(con); }

    return param;
  }
}
