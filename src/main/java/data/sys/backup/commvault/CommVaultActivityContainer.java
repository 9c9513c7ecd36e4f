/*
 * Writes parsed CommVault job records into the commvault_jobs table and raises an alert for each
 * newly seen failure. insertToDB sets up a timestamp list inside the collectible's rollup map,
 * then addJobs walks the job objects, builds a column map per job and records its end time in that
 * list. For a failed job not yet stored as failed it sends a trap and runs the failed-backup
 * script. It then inserts the job, updates a row still "In Progress", or leaves an existing row
 * alone; isDuplicateClient and sqlNumber support these steps.
 */
package data.sys.backup.commvault;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.BackupDBUtil;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.utils.ExternalScripts;

public class CommVaultActivityContainer  extends Container implements  BuModuleConstants {

	private static final long serialVersionUID = -6473668562557754451L;

	private Logger m_Logger = Logger.getLogger(CommVaultActivityContainer.class.getName());

	private  String CN = "CommVaultActivityContainer";
	
	private Map insertFields_activity;

	private Map rollupParam = null;

	/**
	 * End times gathered during a run; this is the same list object stored under "timeStamps" in
	 * rollupParam, so additions reach the collectible.
	 */
	private List m_TimeStamps = null;
	
	public  String getArchiveName(){
		return "commvaultbackupactivity";
	}
	
public boolean insertToDB(Collectible collectible) {
	boolean success = false;
	DataManager dataManager = DataManager.getInstance();
	DataConnection connection = null;
	
	try {
		
		connection = dataManager.getConnection();
		int deviceid = collectible.getDeviceId();
		List jobDetailDO =getAllDataObjects(CommVaultJobDetailsDO.class);
		
		// The collectible carries the rollup map from earlier runs; when none is present a new map
		// with an empty "timeStamps" list is created, otherwise the existing list is reused and
		// appended to.
		rollupParam= (HashMap)collectible.getObject();
		
		if (rollupParam == null) {
			rollupParam = new HashMap<String,Object>();
			m_TimeStamps = new ArrayList<Long>();
			rollupParam.put("timeStamps", m_TimeStamps);
		} else {
			m_TimeStamps = (List) rollupParam.get("timeStamps");
		}
		insertFields_activity = new HashMap();
		
		
		addJobs( dataManager,  connection,  deviceid,  jobDetailDO);
		
		success = true;
		// The map is stored back only after addJobs completes; an SQLException skips this and
		// makes the method return false, while the connection is released in either case.
		collectible.setObject(rollupParam);
	} catch (SQLException e) {
		m_Logger.error(CN + ".insertToDB() Exception caught ->", e);
	} finally {
		dataManager.releaseConnection(connection);
	}

	return success;
}

/*******************************************
 * Parses the CommVault Jobs Details data objects 
 * and stores them in the commvault_jobs table.
* @param dataManager
* @param connection
* @param deviceid
* @param jobDetailDO
* @throws SQLException 
 */
private void addJobs(DataManager dataManager, DataConnection connection, int deviceid,List jobDetailDO) throws SQLException {
	m_Logger.info(CN+".addJobs()");
	if (jobDetailDO != null && jobDetailDO.size()>0) {
		
		Iterator iter = jobDetailDO.iterator();
		while (iter.hasNext()) {
			CommVaultJobDetailsDO jobDetDO = (CommVaultJobDetailsDO)iter.next();
			// A fresh map per job keeps one job's optional columns (objects, failed, size) from
			// leaking into the next.
			insertFields_activity = new HashMap();
			boolean  duplicateClientFound = false;
			
			if (jobDetDO != null) {
					m_Logger.info(CN + ".addJobs() Parsing jobid: " + jobDetDO.getJobid());
					insertFields_activity.put("DeviceId", new Integer(deviceid));
					// End time falls back to the job's time when absent; the text is parsed into
					// the timestamp list, so a non-numeric value throws NumberFormatException,
					// which insertToDB does not catch.
					if (jobDetDO.getEndTime()!= null) {
						insertFields_activity.put("endTime", jobDetDO.getEndTime());
						m_Logger.info("if endTime: " +  jobDetDO.getEndTime());
						m_TimeStamps.add(new Long(jobDetDO.getEndTime()));
					} else if (jobDetDO.getTime()!= null){
						insertFields_activity.put("endTime", jobDetDO.getTime());
						m_Logger.info("else endTime: " +  jobDetDO.getTime());
						m_TimeStamps.add(new Long(jobDetDO.getTime()));
					}
					insertFields_activity.put("jobid", jobDetDO.getJobid());
					insertFields_activity.put("status", jobDetDO.getStatus());
					insertFields_activity.put("type", jobDetDO.getType());
					insertFields_activity.put("agent", jobDetDO.getAgent());
					insertFields_activity.put("backupSet", jobDetDO.getBackupSet());
					insertFields_activity.put("subclient", dataManager.normalizeSQLString(jobDetDO.getSubclient()));
					insertFields_activity.put("storagePolicy", jobDetDO.getStoragePolicy());
					insertFields_activity.put("clientName", BackupUtil.extractClientName(jobDetDO.getClientName()));
					// The lowercase deviceId entry exists only for the getClientId lookup, which
					// receives the unextracted client name and the map; it is removed right after,
					// so only DeviceId is written as a column.
					insertFields_activity.put("deviceId", new Integer(deviceid));
					BackupDBUtil util = new BackupDBUtil();
					insertFields_activity.put("clientDevId", new Integer(util.getClientId(jobDetDO.getClientName(),insertFields_activity)));
					insertFields_activity.remove("deviceId");
					insertFields_activity.put("time", jobDetDO.getTime());
							if (jobDetDO.getObjects() != null) {
								insertFields_activity.put("objects", jobDetDO.getObjects());
							}
							if (jobDetDO.getFailed() != null) {
								insertFields_activity.put("failed", jobDetDO.getFailed());
							}
							if (jobDetDO.getSize() != null) {
								insertFields_activity.put("size", jobDetDO.getSize());
							}
							String status = (String) insertFields_activity.get("status");
							m_Logger.info("status: " + status);
							// Failure matching ignores case here, but isDuplicateClient only finds
							// rows stored with exactly "Failed".
							if (status != null && status.equalsIgnoreCase("Failed")) {
								
								
								if (isDuplicateClient(insertFields_activity)) {
									//Failed entry already present in the data store
									duplicateClientFound =true;
								}
								m_Logger.info(CN+" isDuplicateClientFound: "+duplicateClientFound);
								//sendFailedBackupTrap
								/**resolving StoragePolicy and client**/
								String storagePolicy = "";
								if(insertFields_activity.get("storagePolicy")!= null){
										storagePolicy = (String)insertFields_activity.get("storagePolicy");
								}
								String clientName = (String) insertFields_activity.get("clientName");
								// Throws NumberFormatException if endTime is not numeric; with no
								// endTime no trap is sent.
								String endTimeText = (String)insertFields_activity.get("endTime");
								long endTime = (endTimeText != null) ? Long.parseLong(endTimeText) : 0L;
								int deviceId = ((Integer) insertFields_activity.get("DeviceId")).intValue();;
								
								// Both alerts fire only for a failure not already recorded and
								// that has an end time; e.g. a failed job already stored as Failed
								// with the same time, device, job id and client triggers nothing.
								if(!duplicateClientFound && endTimeText != null){
									String buServerName = util.getHostName(deviceId);
									String msg1 = "buServerName = "+ buServerName + " client = " + clientName + " storagePolicy = " +storagePolicy+ " endTime = " + endTime;
									m_Logger.info(CN + " Sending Failed Trap for -> " +  msg1);
									BackupUtil.sendBackupClientFailedTrap(deviceId, buServerName, 8, clientName, storagePolicy, endTime);
									ExternalScripts.getInstance().runFailedBackupScript(buServerName, storagePolicy, clientName, endTime);
								}
								
							}
			try {
				String jobid = (String) insertFields_activity.get("jobid");
				// Only the first returned row's status is read to decide between update, no change
				// and insert.
				String query = "select status from commvault_jobs where jobid ='" + dataManager.normalizeSQLString(jobid) + "'";
				boolean jobPresent = false; 
				String msg = "select query = " + query;
		        m_Logger.info(msg);
		        ResultSet rs = connection.executeQuery(query );
		        if(rs != null){
		        	if (rs.next()) {
		        		String jobstatus = rs.getString("status");
		        		
		        			// A row still "In Progress" is brought up to date with the new status,
		        			// end time and counts; sqlNumber writes SQL null for any count the job
		        			// lacks and throws on non-numeric text. A row with any other status is
		        			// left unchanged but still counts as present, so no insert follows.
		        			if(jobstatus.equals("In Progress")) {
		        				String update = "update commvault_jobs set status= '"+dataManager.normalizeSQLString((String) insertFields_activity.get("status"))+"',"
		        				+  "endTime" 	+"= "+ sqlNumber(insertFields_activity.get("endTime"))+","
		        				+  "objects"    + "="+ sqlNumber(insertFields_activity.get("objects"))+","
		        				+  "failed"   	+ "="+ sqlNumber(insertFields_activity.get("failed"))+","
		        				+  "size"       + "="+ sqlNumber(insertFields_activity.get("size")) +" where "
		        				+  "jobid"      +" ='" + dataManager.normalizeSQLString(jobid) + "'";
		        				
		        				msg = "update query = " + update;
		        				m_Logger.info(msg);
		        				connection.executeUpdate(update );
		        				jobPresent = true;
		        			}else {
		        				jobPresent = true;
		        			}
		        			
		        	}       	
		        }
		        m_Logger.info("jobPresent: " + jobPresent);
		        // Only a job with no existing row is inserted, using every column in the map
		        // including DeviceId and clientDevId.
		        if(!jobPresent){
			        	String insertExp = dataManager.buildSQLInsertStatement("commvault_jobs",
								insertFields_activity);
				
						String insertMsg = "Insert stmt = " + insertExp;
				        m_Logger.info(insertMsg);
						connection.executeUpdate(insertExp);
		        }
		        	if (insertFields_activity.get("status").equals("Not Run")) {
									insertFields_activity.put("status", "Failed");
					}
			} catch (SQLException e) {
				String state = e.getSQLState();
                int error = e.getErrorCode();
                // duplicate key entry
                if("23000".equals(state) && error == 1062){
                	m_Logger.error(CN + "("+deviceid+")"+"Duplicate entry caught ->", e);
                }else{
                	throw e;
                }
				
			}
		} 
	}
	}
  }
/**
 * Asks, on its own connection, whether commvault_jobs already holds a Failed row with the same
 * time, DeviceId, job id and client name. A missing time becomes "time=null", which matches no
 * row, and any SQL error, including a non-numeric time rejected by sqlNumber, is logged and
 * reported as false, so the caller treats the failure as new.
 */
private boolean  isDuplicateClient(Map insertFields){
	boolean isDuplicateClient =  false;
	DataManager dataMgr = DataManager.getInstance();
	DataConnection con = null;	
	
	try {
		con = dataMgr.getConnection();
		String query = "select * from commvault_jobs where time="  +
		 	 sqlNumber((String)insertFields.get("time"))+ " AND " +
		     "DeviceId"+" ="+               ((Integer)insertFields.get("DeviceId")).intValue()+ " AND " +
		     "jobid"+"='"+                  dataMgr.normalizeSQLString((String)insertFields.get("jobid"))+"'"+ " AND " +
		     "clientName"+"='"+             dataMgr.normalizeSQLString((String)insertFields.get("clientName"))+"'"+" AND " + "status" + " ='" + "Failed" + "'";
		
		String msg = "select query = " + query;
		m_Logger.debug(msg);
		ResultSet rs = con.executeQuery(query);
		if(rs.next()) {
			isDuplicateClient = true;
		}
		
	}catch (SQLException se) {
		m_Logger.error(se);
	}finally {
		dataMgr.releaseConnection(con);
	}

	
	return 	isDuplicateClient;
	
}

/**
 * Renders a value as a numeric SQL literal: null becomes the keyword null, anything else is
 * trimmed and must parse as a BigDecimal, e.g. " 1024 " gives "1024" and "1e3" passes through
 * unchanged, while "abc" raises SQLException.
 */
private static String sqlNumber(Object value) throws SQLException {
	if (value == null) {
		return "null";
	}
	String text = value.toString().trim();
	try {
		new java.math.BigDecimal(text);
	} catch (NumberFormatException e) {
		throw new SQLException("Invalid numeric value: " + text);
	}
	return text;
}

}
