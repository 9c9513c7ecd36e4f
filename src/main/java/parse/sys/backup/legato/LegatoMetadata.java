/*
 * Builds per-client Legato backup rollups for one device over the half-open range [startTime,
 * endTime), reading save-set, client-summary and exception tables. getLGTClientParam is the main
 * path. It takes the "clientDevId|groupName|groupId" keys from getLGTClientNames, builds a
 * BackupClient for each from getLGTBackupWindow and its own status and level queries, and then
 * adds size and exception counts by rebuilding the same key from later rows. The count methods
 * each run a single aggregate query. Every method takes a connection from the DataManager
 * singleton and releases it in a finally block.
 */
package parse.sys.backup.legato;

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
 * Holds no instance state besides the static logger. getLGTClientParam keeps one connection open
 * while the helpers it calls open their own, so it can hold two connections at once.
 */
public class LegatoMetadata implements BuModuleConstants
{
	private static final Logger m_logger = Logger.getLogger(LegatoMetadata.class.getName());

	/**
	 * Merges the save sets of one client/group/groupId into disjoint time intervals. For example,
	 * rows (100,200), (150,300), (400,500) give timeWindow "100-300, 400-500, ", clientStartTime
	 * 100, clientEndTime 500 and backupDuration 200+100=300. With no rows, all three numbers are 0
	 * and timeWindow is "0-0, ".
	 */
	public static HashMap getLGTBackupWindow(long startTime, long endTime, int clientDevId, String clientGroup,String groupId, 
			int deviceId) throws SQLException
	{
		long duration = 0;
		long startingPoint = 0;
		long backupStartTime = 0;
		long preEndTime = 0;

		StringBuffer timeWindow = new StringBuffer();
		HashMap param = new HashMap();
		// Rows are filtered on savesetEndTime but ordered by start time, which the merge below
		// relies on. getLGTClientParam passes group and groupId through normalizeSQLString before
		// calling, and they are placed inside quotes here.
		String query = "SELECT "+
		"time"+", "+
		"savesetEndTime"+
		" FROM leg_save_set_summary WHERE " +
		"DeviceId="+deviceId+" AND "+ 
		"savesetEndTime"+" >= "+startTime+" AND "+ 
		"savesetEndTime"+" < "+endTime+" AND " +
		"clientDevId"+
		"='"+clientDevId+"'"+" AND "+ 
		"groupName"+
		"='"+clientGroup+"'"+" AND "+ 
		"groupId"+
		"='"+groupId+"'"+" ORDER BY "+
		"time";

		String msg = "query = "+query;
		m_logger.debug(msg);

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		int counter = 0;
		try {
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery(query);
			while(rs.next()){
				long sTime = rs.getLong(1);
				long eTime = rs.getLong(2);

				// The first row seeds the interval start, the reported start time and the running
				// end.
				if(counter == 0){
					backupStartTime = sTime;
					startingPoint = sTime; 
					preEndTime = eTime;  
				}

				// A save set that starts after the running end closes the current interval and
				// adds its length to duration. A set that starts exactly at the running end, or
				// overlaps it, stays in the same interval.
				if(sTime > preEndTime){
					timeWindow.append(startingPoint);
					timeWindow.append("-");
					timeWindow.append(preEndTime);
					timeWindow.append(", ");
					duration += (preEndTime - startingPoint);
					startingPoint = sTime;
				}
				// The end only grows, so a save set nested inside the current interval does not
				// shorten it.
				if(eTime > preEndTime)
					preEndTime = eTime;

				counter++;
			}
			// Closes the last open interval. This runs even when there were no rows, which is
			// where the "0-0, " entry comes from.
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
		{
			dataMgr.releaseConnection(con);
		}
		return param;
	}


	/**
	 * Returns the DeviceIds, as Integers, of active, non-retired devices whose HostOS is Legato. A
	 * SQLException is logged at info level instead of thrown, and the caller then gets whatever
	 * ids were read before the failure, possibly none.
	 */
	public static List getLGTDeviceIds(){

		List legatoServers = new ArrayList();
		// check for devices that are Legato , active and not retired
		long currTime = System.currentTimeMillis();
		String sql =  " SELECT "+"DeviceId"+" FROM "+"devices"+" WHERE "+
		"Active"+"=1"+" AND " +"HostOS"+"='"+"Legato"+"'" +" AND "+"Retire"+" =0" ;

		String msg = "query = "+sql;
		m_logger.debug(msg);

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con= null;
		try{
			con = dataMgr.getConnection();		
			ResultSet rs = con.executeQuery(sql);
			while(rs.next())
			{
				legatoServers.add(new Integer( rs.getInt(1)));				
			}		

		}
		catch(SQLException e)
		{
			m_logger.info("SQLException caught: " + e.getMessage());
		}
		finally
		{
			if (con != null)
			{
				dataMgr.releaseConnection(con);
			}
		}	
		return legatoServers;	
	}

	/**
	 * Counts client-summary rows for this device whose final status is "In Progress", whose os is
	 * Legato and whose clientEndTime falls in the range.
	 */
	public static int getLGTInProgressClientCount(long startTime, long endTime, int deviceId) throws SQLException
	{
		String query = "SELECT  COUNT(*) FROM "+
		"ent_bu_client_summary"+
		" WHERE "+ "DeviceId"+"="+deviceId+" AND "+
		"clientEndTime"
		+" >= "+startTime+" AND "+
		"clientEndTime"
		+" < "+endTime+" AND "+
		"finalStatus"+"='"+
		"In Progress"+"'"+" AND "+ 
		"os"+"='"+"Legato"+"'";
		int serverCount = 0;

		String msg = "query = "+query;
		m_logger.debug(msg);

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try{
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery(query);
			// COUNT(*) without GROUP BY returns exactly one row, so the loop reads that value
			// once.
			while(rs.next()){
				serverCount = rs.getInt(1);
			}

		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		return serverCount;
	}

	/**
	 * Same count as getLGTInProgressClientCount, but for rows whose final status is "Failed".
	 */
	public static int getLGTFailedClientCount(long startTime, long endTime, int deviceId) throws SQLException
	{
		String query = "SELECT  COUNT(*) FROM "+
		"ent_bu_client_summary"+
		" WHERE "+ "DeviceId"+"="+deviceId+" AND "+
		"clientEndTime"
		+" >= "+startTime+" AND "+
		"clientEndTime"
		+" < "+endTime+" AND "+
		"finalStatus"+"='"+
		"Failed"+"'"+" AND "+ 
		"os"+"='"+"Legato"+"'";
		String msg = "query = "+query;
		m_logger.debug(msg);

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		int serverCount = 0;
		try{
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery(query);
			while(rs.next()){
				serverCount = rs.getInt(1);
			}

		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		return serverCount;

	}
	/**
	 * Returns a map with "serverCount" (Integer) and "totalBackedupMB" (Float) for successful
	 * Legato client rows in the range.
	 */
	public static HashMap getLGTSuccessfulClientCount(long startTime, long endTime, int deviceId) throws SQLException
	{
		HashMap backupSumParam = new HashMap();
		float sumBackedMB = 0; 
		String query = "SELECT  COUNT(*), SUM("+"backedupAmount"+") FROM "+
		"ent_bu_client_summary"+
		" WHERE "+ "DeviceId"+"="+deviceId+" AND "+
		"clientEndTime"
		+" >= "+startTime+" AND "+"clientEndTime"
		+" < "+endTime+" AND "+
		"finalStatus"+"='"+
		"Successful"+"'"+" AND "+ 
		"os"+"='"+"Legato"+"'"+
		" GROUP BY "+"DeviceId";
		String msg = "query = "+query;
		m_logger.debug(msg);

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		int serverCount = 0;
		try{
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery(query);
			// Because the query uses GROUP BY on a single filtered DeviceId, there is at most one
			// row. With no matching rows there is no row at all, so both values stay 0.
			while(rs.next()){
				serverCount = rs.getInt(1);
				sumBackedMB = rs.getFloat(2);
			}
			backupSumParam.put("serverCount", new Integer(serverCount));
			backupSumParam.put("totalBackedupMB",new Float(sumBackedMB));

		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		return backupSumParam;
	}

	/**
	 * Returns a map from each "clientDevId|group|groupId" key to a filled-in BackupClient. Only
	 * keys that both occur in the range and appear in clientGrpNameAndIds are included.
	 */
	public static HashMap getLGTClientParam(long startTime, long endTime, int deviceId, List clientGrpNameAndIds) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		HashMap backupClients = null;
		try{			
			con = dataMgr.getConnection();
			backupClients = new HashMap();	
			String clientDevId="";
			String group="";
			String groupId="";
			HashMap backupWindowParam = null;
			
			List clientGroupPairs = getLGTClientNames(startTime, endTime, deviceId, clientGrpNameAndIds);
			for(Iterator iter = clientGroupPairs.iterator(); iter.hasNext();){
				String clientAndGroup = (String)iter.next();
				// Resetting the fields each pass keeps a key with missing parts from inheriting
				// values from the previous key.
				clientDevId = ""; group = ""; groupId = "";
				// StringTokenizer collapses adjacent delimiters, so a key with an empty group
				// name, such as "5||7", yields group "7" and an empty groupId.
				StringTokenizer tokenizer = new StringTokenizer(clientAndGroup, "|");
								
				if(tokenizer.hasMoreTokens()) 
					clientDevId = tokenizer.nextToken();

				if(tokenizer.hasMoreTokens())
					group = dataMgr.normalizeSQLString(tokenizer.nextToken()); 

				if(tokenizer.hasMoreTokens())
					groupId = dataMgr.normalizeSQLString(tokenizer.nextToken());

				// Keys without a client id or group are skipped. Integer.parseInt throws
				// NumberFormatException if the client id is not numeric.
				if(!clientDevId.equalsIgnoreCase("") && !group.equalsIgnoreCase(""))
				{
					backupWindowParam = getLGTBackupWindow(startTime, endTime, Integer.parseInt(clientDevId), group, groupId, deviceId);
					long clientStartTime = ((Long)backupWindowParam.get("clientStartTime")).longValue();
					long clientEndTime = ((Long)backupWindowParam.get("clientEndTime")).longValue();
					long actualDuration = ((Long)backupWindowParam.get("backupDuration")).longValue();
					// totalDuration spans from the first start to the last end, including gaps.
					// With the intervals 100-300 and 400-500, totalDuration is 400 while
					// actualDuration is 300.
					long totalDuration = clientEndTime - clientStartTime;

					String backupWindow = (String)backupWindowParam.get("timeWindow");
					BackupClient backupClient = new BackupClient(deviceId,"Legato",group, clientDevId);
					backupClient.setGroupId(groupId);
					backupClient.setBackupWindow(backupWindow);
					backupClient.setActualDuration(actualDuration);
					backupClient.setTotalDuration (totalDuration);
					backupClient.setClientStartTime(clientStartTime);
					backupClient.setTime(clientStartTime);
					backupClient.setClientEndTime(clientEndTime);

					// Selects this key's non-successful save sets, newest end time first.
					String statusSql = "SELECT "+"savesetStatus"+" FROM "+"leg_save_set_summary"+
					" WHERE "+"DeviceId"+"="+deviceId+" AND " +
					"savesetEndTime"+" >= "+startTime+" AND "+ 
					"savesetEndTime"+" < "+endTime+" AND "+ 
					"clientDevId"+ 
					"='"+clientDevId+"'"+" AND "+
					"groupName"+
					"='"+group+"'"+" AND "+
					"groupId"+
					"='"+groupId+"'"+" AND "+
					"savesetStatus"
					+"!='Successful'"+ 
					" ORDER BY "+
					"savesetEndTime"+" DESC";

					String msg = "query = "+statusSql;
					m_logger.info(msg);
					ResultSet rs2 = con.executeQuery(statusSql);
					String status= "";
					String finalStatus = "";
					boolean successful = true;
					// Any row, even one with a null status, means the client is not marked
					// "Successful". "InProgress" stops the scan. "Failed" is recorded, but
					// scanning continues so that a later "InProgress" row can override it. If the
					// only rows have other statuses, finalStatus stays empty.
					while(rs2.next()){
						successful = false;
						status = rs2.getString(1);
						if(status == null)
							continue;
						if(status.equalsIgnoreCase("InProgress")){
							finalStatus = "In Progress";
							break;
						}
						else if(status.equalsIgnoreCase("Failed")){
							finalStatus = "Failed";
							continue;
						}
					}
					if(successful)
						finalStatus = "Successful";
					backupClient.setFinalStatus(finalStatus);

					// This query has no ORDER BY, so the order in which levels are scanned is the
					// order in which the database returns them.
					String levelSql = "SELECT "+"savesetLevel"
					+" FROM "+"leg_save_set_summary"
					+" WHERE "+"DeviceId"+"="+deviceId+" AND " +  
					"savesetEndTime"+" >= "+startTime+" AND "+ 
					"savesetEndTime"+" < "+endTime+" AND "+ 
					"clientDevId"+
					"='"+clientDevId+"'"+" AND "+
					"groupName"+
					"='"+group+"'"+" AND "+
					"groupId"+
					"='"+groupId+"'";

					msg = "query = "+levelSql;
					m_logger.info(msg);
					ResultSet rs3 = con.executeQuery(levelSql);
					String backupLevel="";
					boolean foundFull = false, foundOther = false;
					// The first non-null level other than "full" ends the scan and becomes the
					// backup type. Null levels are skipped, and "full" rows only set a flag.
					while(rs3.next()){
						backupLevel = rs3.getString(1);

						System.out.println("backupType from rs7= " +backupLevel);

						if(backupLevel == null)
							continue;
						else if(!backupLevel.equals("full")){
							foundOther = true;
							break;
						}
						else{
							foundFull = true;
							continue;	
						}
					}
					// When only "full" levels were seen, the type is "full". When no rows matched,
					// it is the empty string. Otherwise it is the last value read.
					if(foundFull && !foundOther)
						backupLevel = "full";
					backupClient.setBackupType(backupLevel);	
					// The map key is the unmodified string from getLGTClientNames. The later loops
					// must rebuild exactly this format to find the client.
					backupClients.put(clientAndGroup, backupClient);
				}
			}				

			//Set Total backup size of each client
			String sql = " SELECT "+ " SUM( "+ "savesetTotalSize"+") , "+
			"clientDevId"+", "+
			"groupId"+", "+
			"groupName"+", "+
			"savesetClient"+
			" FROM "+"leg_save_set_summary"
			+" WHERE "+ "DeviceId"+"="+deviceId+" AND " +
			"savesetEndTime"+" >= "+startTime+" AND "+ 
			"savesetEndTime"+" < "+endTime+
			" GROUP BY " +"clientDevId"+" , " +
			"groupName" +
			", "+"groupId" ;	
			String msg = "query = "+sql;
			m_logger.info(msg);
			ResultSet rs = con.executeQuery(sql);
			// Sums save-set sizes per client/group/groupId. Only keys already in the map are
			// updated. Rows for clients that were filtered out or skipped are ignored.
			while(rs.next()){
				double backupMB = rs.getDouble(1);
				int clientId = rs.getInt(2);
				String summaryGroupId = rs.getString(3);
				String groupName = rs.getString(4);
				String clientName = rs.getString(5);
				
				// The client id is read as an int and concatenated back into the key, so the key
				// matches only when the stored id has the same text as its integer form.
				String clientAndGroup = clientId + "|" + groupName+ "|"+summaryGroupId;
				BackupClient backupClient = (BackupClient) backupClients.get(clientAndGroup);
				if(backupClient != null)
				{
					backupClient.setClientName(clientName);
					backupClient.setBackedupAmount(backupMB);
				}			
			}

			//Set exception count for each client
			String exceptionSql = "SELECT "+" COUNT("+ "exceptionMessage"+")"+
			" countExp, "+"groupName"+", "+"clientDevId"+", "+"groupId"+
			" FROM "+"ent_bu_exceptions"
			+" WHERE "+ "DeviceId"+"="+deviceId+" AND "+
			"time" +" >= "+startTime+" AND "+ 
			"time"+" < "+endTime+
			" GROUP BY " +"clientDevId"+" , " +"groupName" +
			" , "+"groupId" ;	

			msg = "query = "+exceptionSql;
			m_logger.info(msg);
			ResultSet rs4 = con.executeQuery(exceptionSql);
			
			String exceptionGroupId;
			// Exception counts come from ent_bu_exceptions grouped by client, group and groupId.
			// They are first matched on the exact key.
			while(rs4.next()){
				int exceptionCount = rs4.getInt("countExp");		
				String groupName = rs4.getString(2);
				clientDevId = rs4.getString(3);
				exceptionGroupId = rs4.getString(4);
				
				String clientAndGroup = clientDevId + "|" + groupName + "|"+ exceptionGroupId;
				m_logger.info("clientAndGroup #1 = "+clientAndGroup);				
				BackupClient backupClient = (BackupClient) backupClients.get(clientAndGroup);
				if(backupClient != null)
				{
					backupClient.setTotalExceptions(exceptionCount);
					m_logger.info("Found backupclient #1");
					// The key matched, so the group-id correction below is not needed for this
					// row.
					continue;
				}			
				
				//Couldn't find this client by groupId, otherwise find correct ID
				exceptionGroupId = findCorrectGroupId(clientDevId, exceptionGroupId, groupName); 
				clientAndGroup = clientDevId + "|" + groupName + "|"+exceptionGroupId;
				m_logger.info("clientAndGroup #2 = "+clientAndGroup);				
				backupClient = (BackupClient) backupClients.get(clientAndGroup); 
				if(backupClient != null){
					backupClient.setTotalExceptions(exceptionCount);
					m_logger.info("Found backupclient #2");
				}
			}
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		return backupClients;
	}

	/**
	 * Lists the distinct "clientDevId|groupName|groupId" strings from save sets ending in the
	 * range, keeping only those that clientGrpNameAndIds contains. The match is an exact,
	 * case-sensitive string comparison, and results keep the query's row order.
	 */
	public static List getLGTClientNames(long startTime, long endTime, int deviceId, List clientGrpNameAndIds) throws SQLException
	{
		List clientGroupPairs = new ArrayList();
		String groupId = "";
		String clientId = "";
		String groupName = "";
		String clientGrpNameAndId = null;
		String query = " SELECT "+
		"clientDevId" +", "+"groupName"+","+"groupId"+
		" FROM "+"leg_save_set_summary"+" WHERE "+ "DeviceId"+"="+deviceId+" AND "+
		"savesetEndTime"
		+" >= "+startTime+" AND "+
		"savesetEndTime"
		+" < "+endTime+
		" GROUP BY " +"clientDevId"+" , " +"groupName" +
		", "+"groupId";

		String msg = "query = "+query;
		m_logger.info(msg);

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		int clientCount = 0;
		try{
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery(query);
			while(rs.next()){
				clientId = rs.getString(1);
				groupName = rs.getString(2);
				groupId = rs.getString(3);
				clientGrpNameAndId = clientId + "|" + groupName+ "|"+groupId;
				m_logger.info("clientGrpNameAndId found in DB ***** = "+clientGrpNameAndId);
				// The caller's list must hold strings built in the same "id|name|id" format for
				// any key to be kept.
				if(clientGrpNameAndIds.contains(clientGrpNameAndId))
				{		
					clientGroupPairs.add(clientGrpNameAndId);
					m_logger.info("clientGrpNameAndId Added to rollup List ***** = "+clientGrpNameAndId);					
				}
			}
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		return clientGroupPairs;
	}

	/**
	 * Returns a map from "client,groupName" to an Integer exception count from leg_exceptions in
	 * the range. It uses a comma-separated key, not the "|" keys used elsewhere in this class.
	 */
	public static HashMap getExceptionCount(long startTime, long endTime, int deviceId) throws SQLException
	{
		HashMap exceptions = new HashMap();

		String exceptionSql = "SELECT "+" COUNT("+ "exception"+")"+
		" countExp, "+"groupName"+", "+"Client"+
		" FROM "+"leg_exceptions"
		+" WHERE "+ "DeviceId"+"="+deviceId+" AND "+
		"time" +" >= "+startTime+" AND "+ 
		"time"+" < "+endTime+
		" GROUP BY " +"Client"+" , " +"groupName" ;	
		
		String msg = "query = "+exceptionSql;
		m_logger.info(msg);
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try{
			con = dataMgr.getConnection();
			ResultSet rs4 = con.executeQuery(exceptionSql);
			while(rs4.next()){
				int exceptionCount = rs4.getInt("countExp");		
				String groupName = rs4.getString(2);
				String clientName = rs4.getString(3);
				// A client and group pair appears at most once here because the query groups on
				// both columns.
				String clientAndGroup = clientName + ","+ groupName;
				exceptions.put(clientAndGroup, new Integer(exceptionCount));
			}
		}
		finally
		{
			dataMgr.releaseConnection(con);

		}
		return exceptions;
	}
	
	/**
	 * Treats groupId as a whole number of seconds and searches save sets of the same client and
	 * group whose groupStartTime is within 10 seconds of it but not equal to it. It returns the
	 * last groupId read, or the input groupId unchanged when none match. A non-numeric groupId
	 * throws NumberFormatException.
	 */
	public static String findCorrectGroupId(String clientDevId, String groupId, String groupName) throws SQLException
	{
		String correctGroupId = "";
		
		// Since the actual group id will be in complete seconds, we need to find greater or smaller long values of backup start time in seconds  
		long groupStartTime = (Long.parseLong(groupId))*1000; // convert it into milliseconds
		// The search window is ±10000 ms. For groupId "1000", groupStartTime is 1,000,000 ms and
		// the window runs from 990,000 to 1,010,000, with 1,000,000 itself excluded.
		long grpSrtLowerLmt = groupStartTime - 10000;
		long grpSrtUpperLmt = groupStartTime + 10000;
		
		DataManager dataMgr = DataManager.getInstance();
		String groupIdSql = " SELECT "+" groupId" +
		" FROM "+"leg_save_set_summary"
		+" WHERE "+ 
		"clientDevId"+" = '"+dataMgr.normalizeSQLString(clientDevId)+"'"+" AND "+
		"groupName"+" = '"+dataMgr.normalizeSQLString(groupName)+"'"+
		" AND "+"groupStartTime"+" >= "+grpSrtLowerLmt+
		" AND "+"groupStartTime"+" <= "+grpSrtUpperLmt+
		" AND "+"groupStartTime"+" != "+groupStartTime;
		
		String msg = "query = "+groupIdSql;
		m_logger.info(msg);
		
		DataConnection con = null;
		try{
			con = dataMgr.getConnection();
			ResultSet groupIdRs = con.executeQuery(groupIdSql);
			// With several matches and no ORDER BY, which groupId ends up last depends on the
			// database's row order.
			while(groupIdRs.next()){
				groupId = groupIdRs.getString(1);					
			}
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}			
		return groupId;
	}
}
