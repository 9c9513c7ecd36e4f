/*
 * Summarises TSM backup activity in the tsm_activity table for one device over the range from
 * startTime up to but not including endTime, where rows are selected by backupEndTime.
 * getTSMClientParam drives the work. It takes the client and schedule pairs from
 * getTSMClientNames, merges each pair's run intervals through getTSMBackupWindow and derives a
 * final status. It then adds byte totals and client details per pair before passing the map to
 * RollupMetadata. Pairs travel as "clientDevId,scheduleName" strings, and the same strings key the
 * returned map, so both formats must stay identical.
 */
package parse.sys.backup.tsm;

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

public class TSMMetadata implements BuModuleConstants{
	private static final Logger m_Logger = Logger.getLogger(TSMMetadata.class.getName());	
	
	/**
	 * Merges the time to backupEndTime intervals of one client and schedule into disjoint windows.
	 * It returns the first start, the latest end, the summed window length and the windows as
	 * text. Rows come sorted by start, so a row that starts after the furthest end seen so far
	 * opens a new window, while a row starting exactly at that end joins the current one. Example:
	 * (100,200), (150,300), (400,500) give "100-300, 400-500, ", a duration of 200+100=300,
	 * clientStartTime 100 and clientEndTime 500.
	 */
	public static HashMap getTSMBackupWindow(long startTime, long endTime,int clientDevId,
			String clientGroup,int deviceId) throws SQLException{
		
		long duration = 0l;
		long startingPoint = 0l;
		long backupStartTime=0l;
		long preEndTime=0l;
		StringBuffer timeWindow = new StringBuffer();
		HashMap param = new HashMap();
		
		String query = "SELECT time, backupEndTime" +
	      " FROM tsm_activity" + 
	      " WHERE backupEndTime" + 
	      " >= " + startTime 
	      + " AND backupEndTime" + " < " + endTime
	      + " AND DeviceId" + "=" + deviceId +
	      " AND clientDevId" + "=" + clientDevId +
	      " AND scheduleName" + "='" + clientGroup + "'" +
          " ORDER BY time";
		
		String msg = "query = " + query;
		m_Logger.info(msg);
		
		DataManager dataMgr=DataManager.getInstance();
		
		DataConnection con=null;
		int counter=0;
		try{
			
			con = dataMgr.getConnection();
			ResultSet rs=con.executeQuery(query);
			
		    while(rs.next()){
		    	long sTime=rs.getLong(1);
		    	long eTime=rs.getLong(2);
		    	
		    	// The first row seeds both the reported start and the current window, so the
		    	// overlap test below never splits on it.
		    	if(counter==0){
		    		backupStartTime =sTime;
		    		startingPoint=sTime;
		    		preEndTime = eTime;
		    	}
		    	
		    	//since records are order by startTime,then startTime of current
		    	//record can be equal or greater then startTime of any previous record
		    	if(sTime>preEndTime){
		    		//non overlap, new window
		    		timeWindow.append(startingPoint);
		    		timeWindow.append("-");
		    		timeWindow.append(preEndTime);
		    		timeWindow.append(", ");
		    		
		    		duration+=(preEndTime - startingPoint);
		    		startingPoint = sTime;
		    	}
		    	
		    	//update the end time
		    	if(eTime>preEndTime)
		    		preEndTime =eTime;
		    	
		    	
		    	counter++;
		    }
		    
		    // Closes the last open window, which the loop never flushes. With no rows every value
		    // stays 0, giving a duration of 0 and the text "0-0, ". The text always ends with ",
		    // ".
		    duration+=(preEndTime - startingPoint);
    		timeWindow.append(startingPoint);
    		timeWindow.append("-");
    		timeWindow.append(preEndTime);
    		timeWindow.append(", ");
		    
		    // Values are boxed Longs under fixed keys that getTSMClientParam unboxes without a
		    // null check, so renaming a key here breaks that caller.
		    param.put("clientStartTime",new Long(backupStartTime));
		    param.put("clientEndTime",new Long(preEndTime));
		    param.put("backupDuration",new Long(duration));
		    param.put("timeWindow",timeWindow.toString());
		    
		}finally{
			dataMgr.releaseConnection(con);
		}
		return param;
	}	
	
	
	/**
	 * Builds one BackupClient per client and schedule pair seen in the range, keyed by its
	 * "clientDevId,scheduleName" string. The connection taken here stays open for the whole loop
	 * while getTSMClientNames and getTSMBackupWindow take and release their own, so two
	 * connections are held at once.
	 */
	public static HashMap getTSMClientParam(long startTime, long endTime,int deviceId) throws SQLException{
		
		DataManager dataMgr=DataManager.getInstance();
		DataConnection con=null;
		
		HashMap backupClients = null;
		try{
			con=dataMgr.getConnection();
			backupClients = new HashMap();
			String group ="";
			int clientDevId = 0;
			HashMap backupWindowParam = null;
			List clientGroupPairs = getTSMClientNames(startTime, endTime,deviceId);
			Iterator iter = clientGroupPairs.iterator();
			while(iter.hasNext()){
				String clientAndGroup = (String) iter.next();
				StringTokenizer tokenizer = new StringTokenizer(clientAndGroup,",");
				group = "";
				
				if(tokenizer.hasMoreTokens())
					clientDevId = Integer.parseInt(dataMgr.normalizeSQLString(tokenizer.nextToken()));
				
				if(tokenizer.hasMoreTokens())
					group = dataMgr.normalizeSQLString(tokenizer.nextToken());
				
				// A pair with client id 0 or an empty schedule gets no map entry, so its byte
				// totals from the later query find no client and are dropped.
				if(clientDevId == 0|| group.equalsIgnoreCase("")){
					continue;
				}
				
				backupWindowParam = getTSMBackupWindow(startTime, endTime,clientDevId, group,deviceId);
				
				//actual duration
				long clientStartTime = ((Long)backupWindowParam.get("clientStartTime")).longValue(); 
				long clientEndTime = ((Long)backupWindowParam.get("clientEndTime")).longValue();
				// actualDuration leaves out the gaps between windows, while totalDuration below
				// spans from the first start to the last end. For the windows 100-300 and 400-500
				// that is 300 against 400.
				long actualDuration = ((Long)backupWindowParam.get("backupDuration")).longValue();
				
				
				//total duration				
				long totalDuration = clientEndTime - clientStartTime;
				
				//back up windows
				String backupWindow = (String)backupWindowParam.get("timeWindow");
				
					
					BackupClient backupClient = new BackupClient(deviceId,"TSM",group,clientDevId);
					backupClient.setBackupWindow(backupWindow);
					backupClient.setActualDuration(actualDuration);
					backupClient.setTotalDuration(totalDuration);
					backupClient.setClientStartTime(clientStartTime);
					backupClient.setTime(clientStartTime);
					backupClient.setClientEndTime(clientEndTime);
					
					//final client status
					//final status will be failed if we see any
					//non-successful records in the backup window
					//in other words, for successful records, status
					//remains success in the final status. Failed status
					//has higher precedence then successful
					String sql6 = "SELECT status" +
					" FROM tsm_activity" +
					" WHERE DeviceId"+"="  + deviceId +
					" AND backupEndTime" + " >= " + startTime +
					" AND backupEndTime" + " < " + endTime +
					" AND clientDevId"  + "='" + clientDevId + "'" +
					" AND scheduleName"  + "='" + group + "'" +
					" AND status" + "!='Successful'" + 
					" ORDER BY backupEndTime" + " DESC";

					String msg = "query = " + sql6;			
					m_Logger.info(msg);
					
					ResultSet rs6=con.executeQuery(sql6);
					String status="";
					String finalStatus="";
					boolean successful = true;
					// Any row returned clears successful, even one whose status is null or
					// unrecognised, in which case finalStatus can stay empty. Rows come newest end
					// first. InActive or In Progress stops the scan at once, while Failed, Unknown
					// and Missed overwrite each other, so the oldest of those three wins. Example:
					// Failed then Missed yields Missed; Failed then In Progress yields In
					// Progress.
					while(rs6.next()){
						successful = false;
						status=rs6.getString(1);
						if(status==null)
							continue;
						if(status.equalsIgnoreCase("InActive")){
							finalStatus="InActive";
							break;
						}else if(status.equalsIgnoreCase("In Progress")){
							finalStatus="In Progress";
							break;
						}else if(status.equalsIgnoreCase("Failed")){
							finalStatus="Failed";
						}else if(status.equalsIgnoreCase("Unknown")){
							finalStatus="Unknown";
						}else if(status.equalsIgnoreCase("Missed")){
							finalStatus="Missed";
						}
					}
					
					if(successful){
						finalStatus="Successful";
					}
					
					backupClient.setFinalStatus(finalStatus);
					backupClients.put(clientAndGroup,backupClient);
					
			}//end of while	
			
			//other parameters which are not dependent
			String sql = " SELECT " + " SUM( numberOfBytesTransferred)" +
			" , clientDevId" + ", scheduleName" + ", nodeName" + ", backupType" + ", restoreBytes" + 
			" FROM tsm_activity" +
			" WHERE DeviceId"+"="  + deviceId +
			" AND backupEndTime" + " >= " + startTime +
			" AND backupEndTime" + " < " + endTime +
			" GROUP BY clientDevId" + " , scheduleName";

		
			String msg = "query = " + sql;			
			m_Logger.info(msg);
			
			ResultSet rs=con.executeQuery(sql);
			
	
			
			while(rs.next()){
				// Bytes become MB by dividing by 1024*1024, so 52428800 bytes gives 50.0.
				double backupMB=(rs.getDouble(1)/(1024*1024));
				int clientId=rs.getInt(2);
				String groupName = rs.getString(3);
				String clientName=rs.getString(4);
				String backupType=rs.getString(5);
				double restoredMB=rs.getDouble(6);
				
				// Restored bytes are scaled only when positive, so zero stays zero.
				if(restoredMB>0){
					restoredMB=restoredMB/(1024*1024);
				}

				// Rebuilds the key in the exact format of getTSMClientNames so that the lookup
				// finds the client made in the loop.
				String clientAndGroup = clientId + "," + groupName ;
				BackupClient backupClient = (BackupClient)backupClients.get(clientAndGroup);
				if(backupClient!=null){
					backupClient.setClientDevId(clientId);
					backupClient.setBackedupAmount(backupMB);
					backupClient.setBackupType(backupType);
					backupClient.setClientName(clientName);
					backupClient.setRestoredMB(restoredMB);
				}
				
			}
			  // Receives the filled map while the shared connection is still open, before the
			  // finally block releases it.
			  RollupMetadata.setExceptionCount(con,backupClients, deviceId,startTime,endTime);			  
			  
		}finally{
			dataMgr.releaseConnection(con);
		}		
		
		return backupClients;
	}	
	
	/**
	 * Returns each distinct client and schedule pair with activity in the range as
	 * "clientDevId,scheduleName". getTSMClientParam splits this format and also uses it as its map
	 * key.
	 */
	public static List getTSMClientNames(long startTime, long endTime,int deviceId) throws SQLException{
		
		List clientGroupPairs= new ArrayList();
		
		String query = " SELECT clientDevId" + ", scheduleName" + 
		" FROM tsm_activity" +
		" WHERE DeviceId"+"="  + deviceId +
		" AND backupEndTime" + " >= " + startTime +
		" AND backupEndTime" + " < " + endTime +
		" GROUP BY clientDevId" + " , scheduleName";

     	String msg = "query = " + query;			
        m_Logger.info(msg);
		
        DataManager dataMgr=DataManager.getInstance();
		DataConnection con=null;
		int clientCount=0;
		try{
	        
			con=dataMgr.getConnection();
			
			ResultSet rs=con.executeQuery(query);
			while(rs.next()){
				clientGroupPairs.add((rs.getInt(1))+","+rs.getString(2));
			}
			
		}finally{
			dataMgr.releaseConnection(con);
		}
        
        return clientGroupPairs;
	}
	
	/**
	 * Looks up an active, non-retired TSM device whose agent value for the fixed paramId equals
	 * the server name and whose IP address matches. Only the first row is used. No match, or any
	 * SQLException (which is logged and not rethrown), leaves -1.
	 */
	public static int getTSMDeviceId(String serverName,String ipAddress)throws SQLException{
    	int deviceId=-1;
    	DataManager dataMgr=DataManager.getInstance();
    	DataConnection con=null;

    	String sql = " SELECT " + " b.DeviceId" +
    	" FROM "  + "sp_agent_values " + " a, " + "devices" + " b " + 
		" WHERE " + "a.deviceId" + "=" + "b.DeviceId" + 
    	" AND paramId"  + " = " + "'" + "2103" +"'" + " AND deviceValue" + " = " + "'" + dataMgr.normalizeSQLString(serverName) + "'" +
		" AND Active"  + "=" + 1 + " AND HostOS" + "=" + "'" + "TSM" + "'" +
		" AND Retire" + " =" + 0 + " AND deviceIPAddress" + " =" + "'" + dataMgr.normalizeSQLString(ipAddress)  + "'";
    	try{
    		m_Logger.debug("About to execute query: " + sql);
    		con=dataMgr.getConnection();
    		ResultSet rs=con.executeQuery(sql);
    		if(rs.next()){
    			deviceId=rs.getInt(1);
    		}
    		
    	}catch(SQLException e){
    		m_Logger.info(e.getMessage());
    	}finally{
    		m_Logger.debug("Closing DB connection.");
    		dataMgr.releaseConnection(con);
    	}
    	
    	return deviceId;
	}	
	
	
	
}
