/*
 * Builds per-client backup summaries for one ARCserve device over a time range by querying the
 * as_sessions_summary and ent_bu_exceptions tables. getASVClientParam drives the work: it asks
 * getASVClientNames for the "clientDevId,jobID" pairs with sessions ending in the range, then
 * calls getASVBackupWindow for each pair to merge its sessions into busy windows, and fills a
 * BackupClient with timing and final status. Two grouped queries then attach sizes, backup type
 * and exception counts to those clients, matched by rebuilding the same pair key. Each helper
 * takes and releases its own DataManager connection, apart from the one getASVClientParam holds.
 */
package parse.sys.backup.arcserve;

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

public class ArcServeMetadata
    implements BuModuleConstants
{
  /**
   * Shared by the static methods below; each built query is logged at info, except the exceptions
   * query, which is logged at debug.
   */
  private static final Logger m_Logger = Logger.getLogger(ArcServeMetadata.class.getName());

  /**
   * Sweeps one client's sessions in start order and merges overlapping or touching sessions into
   * windows. It returns the earliest start, the latest end, the summed length of the windows and a
   * text list of them.
   */
  public static HashMap getASVBackupWindow(long startTime, long endTime, String clientdevId, String clientGroup, int deviceId)
      throws SQLException 
  {
      long duration = 0;
      long startingPoint = 0;
      long backupStartTime = 0;
      long preEndTime = 0;
      StringBuffer timeWindow = new StringBuffer();
      HashMap param = new HashMap();

      // Ordering by Time is what the merge sweep relies on, because a window can only be closed
      // once a later-starting session begins after every end seen so far.
      String query = "SELECT Time, sessionEndTime FROM "
                     + "as_sessions_summary WHERE DeviceId=" + deviceId + " AND sessionEndTime"
                     + " >= " + startTime + " AND sessionEndTime < " + endTime + " AND clientDevId"
                     + "='" + clientdevId + "'" + " AND jobID='" + clientGroup + "'" + " ORDER BY Time";
      String msg = "query = " + query;
      m_Logger.info(msg);
      DataManager dataMgr = DataManager.getInstance();
      DataConnection con = null;


      // Used only to tell the first row apart so that it can seed the sweep.
      int counter = 0;
      try
      {
          con = dataMgr.getConnection();
          ResultSet rs = con.executeQuery(query);
          while (rs.next())
          {
              long sTime = rs.getLong(1); // Time
              long eTime = rs.getLong(2); // sessionEndTime 
              if (counter == 0)
              {
                  // The first row seeds both the reported start and the open window; with ORDER BY
                  // Time this is the earliest session start.
                  backupStartTime = sTime;
                  startingPoint = sTime;
                  preEndTime = eTime;
              }
              // A strict comparison means a session starting exactly at the current end joins the
              // open window. Example: sessions (100,200), (150,300), (400,450) close "100-300"
              // here when 400 arrives, adding 200 to duration.
              if (sTime > preEndTime)
              { // new window found
                  timeWindow.append(startingPoint);
                  timeWindow.append("-");
                  timeWindow.append(preEndTime);
                  timeWindow.append(", ");
                  duration += (preEndTime - startingPoint);
                  startingPoint = sTime;
              }
              // Extending only on a larger end keeps a session nested inside an earlier one from
              // shrinking the window.
              if (eTime > preEndTime)
              {
                  preEndTime = eTime;
              }
              counter++;
          }
          // Closes the last open window. Continuing the example, duration becomes 200+50=250 and
          // timeWindow becomes "100-300, 400-450, " with a trailing separator. With no rows every
          // value stays 0 and the text is "0-0, ".
          duration += (preEndTime - startingPoint);
          timeWindow.append(startingPoint);
          timeWindow.append("-");
          timeWindow.append(preEndTime);
          timeWindow.append(", ");

          // clientEndTime is the latest end seen, not the end of the last row, so it can come from
          // an earlier long session.
          param.put("clientStartTime", new Long(backupStartTime));
          param.put("clientEndTime", new Long(preEndTime));
          param.put("backupDuration", new Long(duration));
          param.put("timeWindow", timeWindow.toString());
      }
      finally {
          // Runs even when the query throws, so the pooled connection is returned on failure too.
          dataMgr.releaseConnection(con);
      }
      return param;
  }
  
  
   /**
    * Lists each distinct client and job pair with a session ending in [startTime, endTime), as
    * "clientDevId,jobID" strings.
    */
   public static List getASVClientNames(long startTime, long endTime, int deviceId)
      throws SQLException
  {
      List clientGroupPairs = new ArrayList();

      // "clientDevId,jobID" pairs with sessions ending in the range
      String query = " SELECT clientDevId, jobID" 
                     + " FROM as_sessions_summary" 
                     + " WHERE DeviceId=" + deviceId + " AND sessionEndTime >= " + startTime + " AND "
                     + "sessionEndTime < " + endTime + " GROUP BY clientDevId , jobID";
      String msg = "query = " + query;
      m_Logger.info(msg);
      DataManager dataMgr = DataManager.getInstance();
      DataConnection con = null;
      int clientCount = 0;

      try
      {
          con = dataMgr.getConnection();
          ResultSet rs = con.executeQuery(query);
          while (rs.next())
          {
              // clientDevId is read as an int, so the first part is numeric text. This format must
              // match the keys rebuilt in getASVClientParam for the amount and exception rows to
              // find their client.
              clientGroupPairs.add((rs.getInt(1)) + "," + rs.getString(2));
          }
      }
      finally
      {
          dataMgr.releaseConnection(con);
      }
      return clientGroupPairs;
  }
   
   /**
    * Returns a map from the "clientDevId,jobID" key to a filled BackupClient. Pairs with an empty
    * client or group are left out.
    */
   public static HashMap getASVClientParam(long startTime, long endTime, 
                                           int deviceId)
      throws SQLException
   {
       DataManager dataMgr = DataManager.getInstance();
       DataConnection con = null;
       HashMap backupClients = null;

       try {
           // This connection serves only the status, amount and exception queries here;
           // getASVClientNames and getASVBackupWindow open and release their own.
           con = dataMgr.getConnection();
           backupClients = new HashMap();

           String client = "";
           String group = "";
           HashMap backupWindowParam = null;
           
           // HashMap with key=clientdevid,groupname and value as a BackupClient
           List clientGroupPairs = getASVClientNames(startTime, endTime, deviceId);
           for (Iterator iter = clientGroupPairs.iterator(); iter.hasNext(); ) {

               String clientAndGroup = (String) iter.next();
               client = ""; group = "";
               // Only the first two comma tokens are used, so a job ID that itself contains a
               // comma is cut at that comma.
               StringTokenizer tokenizer = new StringTokenizer(clientAndGroup, ",");
               if (tokenizer.hasMoreTokens()) {
                   client = dataMgr.normalizeSQLString(tokenizer.nextToken());
               }
               if (tokenizer.hasMoreTokens()) {
                   group = dataMgr.normalizeSQLString(tokenizer.nextToken());
               }

               // Pairs with an empty part are skipped and get no map entry, so later rows for them
               // are ignored.
               if (client.equalsIgnoreCase("") || group.equalsIgnoreCase("")) {
                   continue;
               }

               
               backupWindowParam = getASVBackupWindow(startTime, endTime, client, group, deviceId);
               long clientStartTime = ((Long) backupWindowParam.get("clientStartTime")).longValue();
               long clientEndTime = ((Long) backupWindowParam.get("clientEndTime")).longValue();
               long actualDuration = ((Long) backupWindowParam.get("backupDuration")).longValue();
               // totalDuration spans the first start to the last end including idle gaps, while
               // actualDuration counts only time inside merged windows. Example: 100..450 gives a
               // total of 350 against 250 actual.
               long totalDuration = clientEndTime - clientStartTime;
               String backupWindow = (String) backupWindowParam.get("timeWindow");
               // client came from an int column, so it parses back to the device ID.
               BackupClient backupClient = new BackupClient(deviceId,"ARCserve", group, Integer.parseInt(client));
               backupClient.setBackupWindow(backupWindow);
               backupClient.setActualDuration(actualDuration);
               backupClient.setTotalDuration(totalDuration);
               backupClient.setClientStartTime(clientStartTime);
               backupClient.setTime(clientStartTime);
               backupClient.setClientEndTime(clientEndTime);
               
                  // get finalStatus
                  String sql6 = "SELECT sessionStatus FROM " 
                                + "as_sessions_summary"
                                + " WHERE DeviceId=" + deviceId + " AND sessionEndTime"
                                + " >= " + startTime + " AND sessionEndTime < " + endTime
                                + " AND clientDevId='" + client + "'" + " AND jobID"
                                + "='" + group + "'" + " AND sessionStatus!='Successful'"
                                + " ORDER BY sessionEndTime DESC";
                  String msg = "query = " + sql6;
                  m_Logger.info(msg);
                  // Only non-Successful sessions are read, newest end first; an empty result
                  // therefore means every session in range succeeded.
                  ResultSet rs6 = con.executeQuery(sql6);
                  String status = "";
                  String finalStatus = "";
                  boolean successful = true;
                  boolean failed = false;
                  // Precedence comes out as In Progress over Failed over Warning. Example: rows
                  // Warning then Failed end as "Failed". A row set of only Cancelled or null
                  // statuses leaves finalStatus empty while successful is false.
                  while (rs6.next()) {
                      successful = false;
                      status = rs6.getString(1);
                      if (status == null) {
                          continue;
                      }

                      // Stops at the newest In Progress row, overriding any Failed already
                      // recorded from a newer row.
                      if (status.equalsIgnoreCase("In Progress")) {
                          finalStatus = "In Progress";
                          break;
                      }

                      if (status.equalsIgnoreCase("Cancelled")) {
                          continue;
                      }

                      if (status.equalsIgnoreCase("Failed")) {
                          finalStatus = "Failed";
                          failed = true;
                          continue;
                      }

                      if (status.equalsIgnoreCase("Warning")) {
                          // A Warning never replaces a Failed already seen, but a later Failed row
                          // does replace a Warning.
                          if (!failed) {
                              finalStatus = "Warning";
                          }
                          continue;
                      }

                  }
                  // successful stays true only when the loop saw no rows at all.
                  if (successful) {
                      finalStatus = "Successful";
                  }
                  backupClient.setFinalStatus(finalStatus); 
                  // Keyed by the unnormalized pair text from getASVClientNames, which is the form
                  // the grouped queries below rebuild.
                  backupClients.put(clientAndGroup, backupClient);
               }
               
                  // get backedupAmount, backupType
                  String sql = " SELECT  SUM( sessionDiskSize) , jobID, Client, clientDevId, backupType" + 
                                                " FROM as_sessions_summary" 
                                                + " WHERE DeviceId=" + deviceId + " AND sessionEndTime >= " + startTime + " AND "
                                                + "sessionEndTime < " + endTime + " GROUP BY clientDevId , jobID";
                  // Runs once after the client loop, covering all pairs for the device in one
                  // grouped query rather than one query per client.
                  String msg = "query = " + sql;
                  m_Logger.info(msg);
                  ResultSet rs = con.executeQuery(sql);

                  while (rs.next())
                   {
                       double restoredMB = 0.0;
                       double copiedMB = 0.0;
                       double backupMB = rs.getDouble(1);
                       String groupName = rs.getString(2);
                       String clientName = rs.getString(3);
                       int clientDevId = rs.getInt(4);
                       String backupType = rs.getString(5);
                       // The key is rebuilt as "clientDevId,jobID" to look up the client built
                       // above.
                       String clientAndGroup = clientDevId + "," + groupName;
                       // restored and copied amounts are kept apart from the backed up amount
                       if (backupType != null)
                        {
                           // A group whose backupType is Restore or Copy has its whole summed size
                           // moved to restoredMB or copiedMB, leaving backedupAmount at 0.
                           if (backupType.equalsIgnoreCase("Restore"))
                            {
                                restoredMB = backupMB;
                                backupMB = 0.0;
                            }
                           else if (backupType.equalsIgnoreCase("Copy"))
                            {
                                copiedMB = backupMB;
                                backupMB = 0.0;
                            }
                        }

                       BackupClient backupClient = (BackupClient) backupClients.get(clientAndGroup);
                      
                       // Rows for pairs skipped earlier, such as those with an empty group, find
                       // no client and are dropped.
                       if (backupClient != null) {
                            backupClient.setClientName(clientName);
                            backupClient.setBackedupAmount(backupMB);
                            backupClient.setRestoredMB(restoredMB);     
                            backupClient.setBackupType(backupType);
                            backupClient.setCopiedMB(copiedMB);
                            
                       }

                  }// end while

               
               // get totalExceptions
               sql = "SELECT  COUNT(exceptionMessage) countExp, groupName, clientDevId FROM "
                     + "ent_bu_exceptions WHERE DeviceId=" + deviceId + " AND time >= " + startTime
                     + " AND time < " + endTime + " GROUP BY clientDevId , groupName";

               msg = "query = " + sql;
               m_Logger.debug(msg);
               ResultSet rs3 = con.executeQuery(sql);

               while (rs3.next())
               {
                   // countExp is the alias given to COUNT(exceptionMessage), which counts only
                   // rows with a non-null message.
                   int exceptionCount = rs3.getInt("countExp");
                   String groupName = rs3.getString(2);
                   int clientDevId = rs3.getInt(3);

                   String clientAndGroup = clientDevId + "," + groupName;
                   
                      BackupClient backupClient = (BackupClient) backupClients.get(clientAndGroup);
                      if (backupClient != null) {
                            backupClient.setTotalExceptions(exceptionCount);
                      }
                      

               }

              
       }
       finally
       {
           dataMgr.releaseConnection(con);
       }
       return backupClients; 
   }



}
