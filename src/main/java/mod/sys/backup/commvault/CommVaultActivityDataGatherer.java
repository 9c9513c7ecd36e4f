/*
 * Collects backup job activity from the backup database and feeds it into the mock parser's
 * "activity" record, keyed by job id. getJobDetails reads finished-job statistics from a saved or
 * configured point in time. getIPJobs reads the jobs listed as running and marks them "In
 * Progress". Two maps, job id to "status|startMillis" and job id to storage policy, are loaded
 * from data persistors in the constructor and rewritten to disk after each change.
 * nextExecutionTime links the two queries: getJobDetails sets it, and saveTimestamp stores only
 * start times earlier than it, so before getJobDetails has run, getIPJobs stores a start time only
 * in its no-rows case.
 */
package mod.sys.backup.commvault;

import com.tektools.agent.parser.mock.MockParser;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.kernel.persist.text.TextPersistor;

import data.sys.backup.BuModuleConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.db.SQLServerDataManager;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class CommVaultActivityDataGatherer implements BuModuleConstants, BackupConstants {
	private MockParser m_MockParser;
	/**
	 * Maps job id to "status|startMillis", for example "Successful|1700000000000". It is mirrored
	 * to the "activeJobs" data persistor.
	 */
	private Map activeJobs;
	/**
	 * Maps job id to storage policy name, mirrored to the "jobToSP" data persistor.
	 */
	private Map jobToSP;
	/**
	 * Start of the current query window in milliseconds. It stays 0 until getJobDetails runs, or
	 * until getIPJobs finds no rows.
	 */
	private long nextExecutionTime = 0;
	private static final String CN = "CommVaultActivityDataGatherer";
	private static Logger m_Logger = Logger.getLogger(CommVaultActivityDataGatherer.class.getName());

	public CommVaultActivityDataGatherer(MockParser activityMP) {
		m_MockParser = activityMP;
		// Both maps are read from disk before the record is registered, so entries saved by
		// earlier runs are carried forward.
		activeJobs = readActiveJobs();
		jobToSP = readJobsToSP();
		m_MockParser.addRecord("activity");
		try {
			m_MockParser.setObjectDefinitionForRecord("activity",
					"data.sys.backup.commvault.CommVaultJobDetailsDO");
		} catch (Exception e) {
			m_Logger.error(CN + ".cstr()-> Error setting object definition " +
					"data.sys.backup.commvault.CommVaultJobDetailsDO",e);
			Module.redirectException(e);
		}
	}

	public boolean getJobDetails(CommVaultConfigInfo commvaultConfig) 
	{
		m_Logger.info(CN + ".getJobDetails() ");
		SQLServerDataManager sqldm = null;
		Connection conn = null;
		String query = "";
		boolean retHandle = false;
		try 
		{
			sqldm = SQLServerDataManager.getInstance();
			SQLServerDataManager.testDBConnection();
			m_Logger.info(CN + ".getTapeInfo() tested connection...");
			conn = (Connection) sqldm.getConnection();
			
			// getTimeStamp returns seconds. The value is held here in milliseconds and divided
			// back to seconds for the query: 1699395200 s becomes 1699395200000 ms, then
			// 1699395200 again in the WHERE clause.
			nextExecutionTime = getTimeStamp(commvaultConfig) * 1000;
			
			// Columns are read by position below, so their order must match getString indexes 1 to
			// 15. Jobs under the archive group named 'CV_DEFAULT' are excluded, and only jobs
			// whose servStartDate is at or after the window start are returned.
			query = "select jobid, c.name,t.name,i.name,b.name,app.subclientName,a.name,bkplevel,bkst.status,bkst.failurereason,servStartDate, " +
					"servEndDate,totalCompBytes,totalnumofFiles,backupFileFailures from JMBkpstats bkst join app_application app on " +
					"bkst.appId = app.id join app_client c on c.id = app.clientid join APP_iDAType t on t.type = app.appTypeId " +
					"join APP_InstanceName i on i.id = app.instance join APP_BackupSetName b on b.id = app.backupset " +
					"join archgroup a on app.dataarchgrpId = a.id and a.name <> 'CV_DEFAULT' where servStartDate >= " + (nextExecutionTime / 1000);
			
			Statement stmt = conn.createStatement();
		    stmt.executeQuery(query);
		    m_Logger.info(CN + ".getJobDetails()  Execute the query: " + query);
		    ResultSet rs = stmt.getResultSet();
		    
		    String jobid = "";
		    String client = "";
		    String applicationtype = "";
		    String instanceName = "";
		    String backupSet = "";
		    String subClientName = "";
		    String storagePolicy = "";
		    String backupLevel = "";
		    String status = "";
		    String failureReason = "";
		    String jobStartTime = "";
		    String jobEndTime = "";
		    String writtenBytes = "";
		    String noOfFiles = "";
		    String failedFiles = "";
		    
		    while (rs.next()) 
		    {
		       jobid = rs.getString(1);
			   client = rs.getString(2);
			   applicationtype = rs.getString(3);
			   instanceName = rs.getString(4);
			   backupSet = rs.getString(5);
			   subClientName = rs.getString(6);
			   storagePolicy = rs.getString(7);
			   backupLevel = rs.getString(8);
			   status = rs.getString(9);
			   failureReason = rs.getString(10);
			   jobStartTime = rs.getString(11);
			   jobEndTime = rs.getString(12);
			   writtenBytes = rs.getString(13);
			   noOfFiles = rs.getString(14);
			   failedFiles = rs.getString(15);
			   
			   // Rows with job id "0" are skipped. Every other job is added to the parser, and its
			   // storage policy is recorded, with the whole jobToSP map rewritten to disk for each
			   // row.
			   if(!jobid.equals("0"))
			   {
				   m_Logger.info(CN + ".getJobDetails() jobId: " + jobid);
				   addJobDetailToParser(jobid, client, applicationtype, instanceName, backupSet, subClientName, 
						 storagePolicy, backupLevel, status, failureReason, jobStartTime, jobEndTime, writtenBytes, 
						 noOfFiles, failedFiles, commvaultConfig);
				   retHandle = true;
				   jobToSP.put(jobid, storagePolicy);
				   saveJobsToSP(jobToSP);
			   }
		    }
		    stmt.close();
		    rs.close();
		}
		catch (SQLException e)
		{
			// Any failure is logged and reported through a device-status trap rather than thrown.
			// retHandle keeps whatever the rows processed before the failure set it to.
			m_Logger.error(CN + " SQL Exception caught ", e);
			m_Logger.error(CN + " SQLException: " + e.getMessage());
			m_Logger.error(CN + " SQLState:     " + e.getSQLState());
			m_Logger.error(CN + " VendorError:  " + e.getErrorCode());
			m_Logger.error(CN + " Bad Query:    " + query);
			BackupUtil.sendBackupModuleDeviceStatusTrap(
					"SQLException thrown while parsing " + CN + ".getJobDetails()");
		}
		catch (Exception e) 
		{
			m_Logger.error(CN + " Exception caught ", e);
			BackupUtil.sendBackupModuleDeviceStatusTrap(
					"Exception thrown while parsing " + CN + ".getJobDetails()");
		}
		finally
		{
			// The connection is handed back to the data manager whether the query succeeded or
			// failed.
			sqldm.releaseConnection(conn);
		}
		return retHandle;
	}
	
	/**
	 * Writes one job's fields under its job id as the parser key. It also records the job's final
	 * status and start time in activeJobs.
	 */
	private void addJobDetailToParser(String jobid, String client, String agent, String instanceName,
	    String backupSet, String subclient, String storagePolicy, String backuptype, 
	    String status, String failureReason, String Time, String endTime,
	    String writtenBytes, String objects, String failed, CommVaultConfigInfo config) 
	{
		// job id is pkname
		String pkName = jobid;
		m_MockParser.addValue("activity", pkName, "jobid", jobid, false);
		m_MockParser.addValue("activity", pkName, "clientName", client, false);
		m_MockParser.addValue("activity", pkName, "agent", agent, false);	    
		m_MockParser.addValue("activity", pkName, "backupSet", backupSet, false);
		m_MockParser.addValue("activity", pkName, "subclient", subclient, false);
		m_MockParser.addValue("activity", pkName, "storagePolicy", storagePolicy, false);
		m_MockParser.addValue("activity", pkName, "type", getType(backuptype, config, agent), false);
		// Status codes map as follows: "1" to Successful, "3" to Partially Successful and "9" to
		// Not Run. Null and every other code fall back to Failed.
		String jobstatus = "Failed";
		if (status != null && status.equals("1"))
			jobstatus = "Successful";
		else if (status != null && status.equals("3"))
			jobstatus = "Partially Successful";
		else if (status != null && status.equals("9"))
			jobstatus = "Not Run";
		String jobStartTime = convertToMilliSecs(Time);
		// Overwrites any "In Progress" entry that getIPJobs left for the same job, and the whole
		// map is saved to disk each time.
		activeJobs.put(jobid, jobstatus + "|" + jobStartTime);
		m_Logger.info(CN + ".addJobDetailToParser() Updated JobId: " + jobid +
				" with Status: " + jobstatus + ", jobStartTime: " + jobStartTime);
		// save it to disk
		saveActiveJobs(activeJobs);
		
		m_MockParser.addValue("activity", pkName, "status", jobstatus, false);
		m_MockParser.addValue("activity", pkName, "time", jobStartTime, false);
		m_MockParser.addValue("activity", pkName, "endTime", convertToMilliSecs(endTime), false);
		// Bytes become mebibytes by dividing by 1048576, so "5242880" gives 5.0. A null or
		// non-numeric value throws, which ends the row loop in the caller's catch.
		double size = new Double(writtenBytes)/1048576;
		m_MockParser.addValue("activity", pkName, "size", String.valueOf(size), false);
		m_MockParser.addValue("activity", pkName, "objects", objects, false);
		m_MockParser.addValue("activity", pkName, "failed", failed, false);
		
		m_Logger.info(CN + ".addJobDetailToParser() Added jobid: " + jobid + " to Parser");
	}
	
	/**
	 * Turns a seconds string into a milliseconds string: "0" stays "0", and "1700000000" becomes
	 * "1700000000000". A null argument throws NullPointerException, and a non-numeric one throws
	 * NumberFormatException.
	 */
	private String convertToMilliSecs(String timeInSecs) 
	{
		long timeInMilli = 0;
		if(!(timeInSecs.equals("0")))
			timeInMilli = Long.parseLong(timeInSecs)*1000;
	    return String.valueOf(timeInMilli);
	}
	
	/**
	 * Returns the window start in seconds. With an empty "activity" text persistor it goes back
	 * the configured minimum look-back days from now; 7 days subtracts 604800000 ms. Otherwise it
	 * reads the stored value, which saveTimestamp writes in milliseconds, and divides it by 1000.
	 */
	private long getTimeStamp(CommVaultConfigInfo commvaultConfig)
	{
		long timestamp = 0;
		TextPersistor tp = Module.getPersistorProvider().getTextPersistor("activity");
		if(tp.getSize() == 0)
		{
			//This is first execution, so use the configured timespan
			timestamp = System.currentTimeMillis() - 
			commvaultConfig.getHidden_minLookBackDays().longValue()*86400000;
			timestamp /= 1000;
		}
		else
		{
			//use the stored timestamp
			timestamp = Long.parseLong((String) tp.read());
			m_Logger.info(CN + ".getTimestamp() timestamp from txt is " + timestamp);
			timestamp /= 1000;
		}
		tp.close();
		return timestamp;
	}
	
	/**
	 * Reads every job in the joined job tables, since the WHERE clause adds no filter, and records
	 * each one as "In Progress" in activeJobs, jobToSP and the parser. Returns true if at least
	 * one job other than "0" was added.
	 */
	public boolean getIPJobs(CommVaultConfigInfo config) 
	{
		m_Logger.info(CN + ".getIPJobs() ");
		SQLServerDataManager sqldm = null;
		Connection conn = null;
		String query = "";
		boolean retHandle = false;
		boolean hasIPJobs = false;
		try 
		{
			sqldm = SQLServerDataManager.getInstance();
			SQLServerDataManager.testDBConnection();
			m_Logger.info(CN + ".getIPJobs() tested connection...");
			conn = (Connection) sqldm.getConnection();
			
			// Only positions 1 to 3, 8 and 12 to 17 are read below, so adding or reordering
			// columns before position 17 shifts those indexes. When attemptStartTime is positive,
			// the elapsed-time columns add the time passed since attemptStartTime.
			query = "SELECT jobID = JMJobInfo.jobId," + 
			"bkpLevel,jobStartTime, " +
			"elapsedTime = CASE WHEN attemptStartTime > 0 " +
			"THEN dbo.GetUnixTime(GETUTCDATE()) - attemptStartTime + elapsedTime " +
			"ELSE elapsedTime " +
			"END," +
			"jobElapsedTime = " +
			"CASE " +
			"WHEN " +
			"attemptStartTime > 0 " +
			"THEN" +
			" dbo.GetUnixTime(GETUTCDATE()) - attemptStartTime + jobElapsedTime " +
			"ELSE " +
			"jobElapsedTime " +
			"END," +
			"errorType," +
			"uncompBytes," +
			"compBytes," +  //elem#8
			"currentThroughput," +
			"averageThroughput," +
			"timeToComplete," +
			"currentPolicyName = CASE " +
			"WHEN " +
			"APP_Application.appTypeId = 47 OR APP_Application.appTypeId = 50 " +
			"THEN " +
			"ISNULL((SELECT name FROM QRPolicy WHERE id = currentPolicy)," +
			"'Unavailable')" +
			"WHEN " +
			"currentPolicy = 0 " +
			"THEN " +
			"'' " +
			"ELSE " +
			"ISNULL((SELECT name FROM archGroup WITH (READUNCOMMITTED) " +
			"WHERE id = currentPolicy)," +
			"'Unavailable')" +
			"END," +  //elem#12
			"clientName = (SELECT name FROM APP_Client WITH (READUNCOMMITTED) " +
			"WHERE id = APP_Application.clientId), " +
			"appTypeName = (SELECT name FROM APP_iDAType WITH (READUNCOMMITTED) " +
			"WHERE type = APP_Application.appTypeId), " +
			"instanceName = (SELECT name FROM APP_InstanceName " +
			"WITH (READUNCOMMITTED) WHERE id = APP_Application.instance), " +
			"backupSetName = (SELECT name FROM APP_BackupSetName WITH (READUNCOMMITTED) " +
			"WHERE id = APP_Application.backupSet), " +  //elem#16
			"APP_Application.subclientName, " +
			"libraryList," +
			"driveList," +
			"failureReason, " +
			"currentPhaseName," +
			"mediaAgentName " +
			"FROM JMJobInfo " +
			"INNER JOIN JMBkpJobInfo ON JMBkpJobInfo.jobId = JMJobInfo.jobId " +
			"INNER JOIN APP_Application ON JMBkpJobInfo.applicationId = APP_Application.id " +
			"WHERE 0 = 0";
					
			Statement stmt = conn.createStatement();
		    stmt.executeQuery(query);
		    m_Logger.info(CN + ".getIPJobs()  Execute the query: " + query);
		    ResultSet rs = stmt.getResultSet();
		    
		    String jobid = "";
		    String backupLevel = "";
		    String jobStartTime = "";
		    String writtenBytes = "";
		    String storagePolicy = "";
		    String client = "";
		    String applicationtype = "";
		    String instanceName = "";
		    String backupSet = "";
		    String subClientName = "";
		    
		    while (rs.next()) 
		    {
		       hasIPJobs = true;
		       jobid = rs.getString(1);
			   backupLevel = rs.getString(2);
			   jobStartTime = rs.getString(3);
			   writtenBytes = rs.getString(8);
			   storagePolicy = rs.getString(12);
			   
			   client = rs.getString(13);
			   applicationtype = rs.getString(14);
			   instanceName = rs.getString(15);
			   backupSet = rs.getString(16);
			   subClientName = rs.getString(17);
			   
			   // Runs before the job-id check, so even a "0" row can move the stored window start.
			   // Each row older than nextExecutionTime overwrites the previous write, so the last
			   // such row in result order wins.
			   saveTimestamp(Long.parseLong(convertToMilliSecs(jobStartTime)));
			   
			   if(!jobid.equals("0"))
			   {
				   activeJobs.put(jobid, "In Progress|" + convertToMilliSecs(jobStartTime));
				   m_Logger.info(CN + " adding JobId for First Time: " + jobid);	
				   // save it to disk
				   saveActiveJobs(activeJobs);
				   jobToSP.put(jobid, storagePolicy);
				   saveJobsToSP(jobToSP);
				   m_Logger.info(CN + ".getIPJobs() jobId: " + jobid);
				   addIPJobToParser(jobid, backupLevel, jobStartTime, writtenBytes, storagePolicy,
				           client, applicationtype, instanceName, backupSet, subClientName, config);
				   retHandle = true;
			   }
		    }
		    m_Logger.info("hasIPJobs(): " + hasIPJobs);
		    // With no running jobs, the window start becomes now and the stored timestamp becomes
		    // one hour (3600000 ms) earlier, so the next getTimeStamp starts one hour before this
		    // call.
		    if (!hasIPJobs) 
		    {
		    	nextExecutionTime = System.currentTimeMillis();
		    	saveTimestamp(System.currentTimeMillis() - 3600000);
		    }
		    stmt.close();
		    rs.close();
		}
		catch (SQLException e)
		{
			m_Logger.error(CN + " SQL Exception caught ", e);
			m_Logger.error(CN + " SQLException: " + e.getMessage());
			m_Logger.error(CN + " SQLState:     " + e.getSQLState());
			m_Logger.error(CN + " VendorError:  " + e.getErrorCode());
			m_Logger.error(CN + " Bad Query:    " + query);
			BackupUtil.sendBackupModuleDeviceStatusTrap(
					"SQLException thrown while parsing " + CN + ".getIPJobs()");
		}
		catch (Exception e) 
		{
			m_Logger.error(CN + " Exception caught ", e);
			BackupUtil.sendBackupModuleDeviceStatusTrap(
					"SQLException thrown while parsing " + CN + ".getIPJobs()");
		}
		finally
		{
			sqldm.releaseConnection(conn);
		}
		return retHandle;
	}
	
	/**
	 * Works like addJobDetailToParser, but the status is fixed to "In Progress" and no end time,
	 * object count or failure count is written.
	 */
	private void addIPJobToParser(String jobid, String backupLevel, String jobStartTime, 
	        String writtenBytes, String storagePolicy, String client, String applicationtype, 
	        String instanceName, String backupSet, String subClientName, CommVaultConfigInfo config) 
	{
		// job id is pkname
		String pkName = jobid;
		m_MockParser.addValue("activity", pkName, "jobid", jobid, false);
		m_MockParser.addValue("activity", pkName, "clientName", client, false);
		m_MockParser.addValue("activity", pkName, "agent", applicationtype, false);
		m_MockParser.addValue("activity", pkName, "backupSet", backupSet, false);
		m_MockParser.addValue("activity", pkName, "subclient", subClientName, false);
		m_MockParser.addValue("activity", pkName, "storagePolicy", storagePolicy, false);
		m_MockParser.addValue("activity", pkName, "type", getType(backupLevel, config, applicationtype), false);
		m_MockParser.addValue("activity", pkName, "status", "In Progress", false);
		m_MockParser.addValue("activity", pkName, "time", convertToMilliSecs(jobStartTime), false);
		double size = new Double(writtenBytes)/1048576;
		m_MockParser.addValue("activity", pkName, "size", String.valueOf(size), false);
		
		m_Logger.info(CN + ".addIPJobToParser() Added jobid: " + jobid + " to Parser");
	}
	
	/**
	 * Assigns the field as well as returning it, so a later call replaces the in-memory map with
	 * the disk copy. An empty persistor yields a new empty map.
	 */
	private Map readActiveJobs()
	{
		DataPersistor dp = Module.getPersistorProvider().getDataPersistor("activeJobs");
		if(dp.getSize() > 0)
		{
			activeJobs = (Map) dp.read();
			m_Logger.info(CN + " readActiveJobs() map size: " + activeJobs.size());
		}
		else
			activeJobs = new HashMap();
		dp.close();
		return activeJobs;
	}
	
	/**
	 * A null map is ignored; otherwise the whole map is written to the persistor.
	 */
	private void saveActiveJobs(Map activeJobs)
	{
		if(activeJobs == null)
			return;
		
		DataPersistor dp = Module.getPersistorProvider().getDataPersistor("activeJobs");
		dp.write(activeJobs);
		dp.close();
	}
	
	private void saveTimestamp(long timestamp)
	{
		m_Logger.info(CN + ".saveTimestamp() timestamp: " + timestamp + 
		", nextExecutionTime: " + nextExecutionTime);
		// Zero, which convertToMilliSecs produces for "0", is ignored. Other values are stored
		// only when they are earlier than nextExecutionTime.
		if(timestamp == 0)
			return;
		
		if(timestamp < nextExecutionTime)
		{
			TextPersistor ps = Module.getPersistorProvider().getTextPersistor("activity");
			ps.write(new Long(timestamp));
			ps.close();
			m_Logger.info(CN + ".saveTimestamp() timestamp saved to activity.txt is " + timestamp);
		}
	}
	
	/**
	 * Reloads activeJobs from disk, which also replaces the field, and returns true as soon as any
	 * entry's status is "In Progress". The jobid argument is only logged. Entries that do not
	 * split into exactly two fields count as having no status.
	 */
	private boolean generateData(String jobid) {
	    boolean generateData = false;
	    
	    Map activeJobs = readActiveJobs();
	    Set keys = activeJobs.keySet();
	    Iterator iter = keys.iterator();
	    while(iter.hasNext())
	    {
	    	String jobId = (String)iter.next();
	    	String value = (String) activeJobs.get(jobId);
	    	String[] fields = value.split("\\|");
	    	
	    	String jobStatus = "";
	    	if(fields.length == 2)
	    		jobStatus = fields[0];
	    	
	    	//any job still in progress is enough
	    	if (jobStatus.equals("In Progress")) {
	    		generateData = true;
	    		m_Logger.info(CN + ".generateData() Generate data for jobid: " + jobid + ", status: " + jobStatus);
	    		break;
	    	}
	    }
	    return generateData;
	}
	
	/**
	 * Looks up the backup level in the configured type map. Returns "" when that map is null or
	 * empty, and null when the level is missing from it. Level "2" with an agent name containing
	 * "SQL" gives "Transaction Log", and a null agent at level "2" throws.
	 */
	private String getType(String backupLevel, CommVaultConfigInfo config, String agent) {
	    String backupType = "";
	    
	    Map types = config.getBuTypes();
	    if (types != null && types.size() > 0) {
	        backupType = (String)types.get(backupLevel);
	        
	        if (backupLevel != null && backupLevel.equals("2") && agent.indexOf("SQL") != -1)
	            backupType = "Transaction Log";
	    }
	    return backupType;
	}
	/**
	 * Follows the same pattern as readActiveJobs for the "jobToSP" persistor, including assigning
	 * the field.
	 */
	private Map readJobsToSP()
	{
		DataPersistor dp = Module.getPersistorProvider().getDataPersistor("jobToSP");
		if(dp.getSize() > 0)
		{
			jobToSP = (Map) dp.read();
			m_Logger.info(CN + " readJobToSp() map size: " + jobToSP.size());
		}
		else
			jobToSP = new HashMap();
		dp.close();
		return jobToSP;
	}
	
	private void saveJobsToSP(Map jobToSP)
	{
		if(jobToSP == null)
			return;
		
		DataPersistor dp = Module.getPersistorProvider().getDataPersistor("jobToSP");
		dp.write(jobToSP);
		dp.close();
	}	
}
