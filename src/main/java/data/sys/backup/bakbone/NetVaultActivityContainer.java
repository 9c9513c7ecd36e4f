package data.sys.backup.bakbone;

import com.tektools.datamodel.Container;
import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.backup.bakbone.NetVaultConstants;
import mod.sys.backup.util.BackupDBUtil;

import org.apache.log4j.Logger;

/**
 * This class is responsible for reading data from NetVaultJobDO and NetVaultJobIncludeDO,
 * transform it and loading the transformed data into appropriate destination tables.
 * 
 */
public class NetVaultActivityContainer extends Container implements NetVaultConstants {

	private static final long serialVersionUID = 3452419591638749537L;

	private Logger m_Logger                  = Logger.getLogger(NetVaultActivityContainer.class.getName());
 
	/**
	 * The collectible which contains the collected data to be processed
	 */
	private Collectible m_Collectible        = null;
	
	/**
	 * Hosts identity data object
	 */
	Map hostsIdentity    = null;
	/**
	 * BackupDBUtil instance which provides required functionality to add/modify details to
	 * enterprise DB tables
	 */
	private BackupDBUtil m_BackupDBUtil      = new BackupDBUtil();
	
	/**
	 * List of timestamps
	 */
	private List lst_timeStamps        = null;
	

    public final String getArchiveName() {
        return "netvault_activity";
    }

    /**
     * Updates the collection status of the ent_bu_activity table for the given device
     * @param deviceId
     * @throws SQLException
     */
    public static void updateCollectionStatus(int deviceId) throws SQLException{
        // Records collection status for the given device against ent_bu_activity only.
        new CollectionDatabaseHandler().updateCollectionStatus(deviceId,
                "ent_bu_activity");
    }    

	/**
	 * Method for inserting NetVault Backup data in the appropriate Destination enterprise tables
	 * @param collectible
	 * @return true if a job was processed and stored
	 */
	public boolean insertToDB(Collectible collectible)
	{
		boolean result                        = false;
		m_Collectible                         = collectible;
		
		// This cast runs outside the try block. If the collectible holds something other than a
		// List, the ClassCastException reaches the caller instead of producing false.
		lst_timeStamps   = (List)m_Collectible.getObject();
		
		if (lst_timeStamps == null) {
			lst_timeStamps = new ArrayList();
		}
		
		
		try{
			Map insertFields_ent_bu_activity     = new HashMap();
			Map insertFields_ent_bu_jobs         = new HashMap();
			StringBuffer sb                      = new StringBuffer();
			m_Logger.info("*** Inserting NetVault activity data into DB. ***");
			m_Logger.info("NetVault Master Server DeviceId = "+m_Collectible.getDeviceId());
			NetVaultJobDO jobDO                  = null;
			NetVaultJobIncludeDO jobIncludeDO    = null;
			List lst_NetVaultJobDataObjects      = super.getAllDataObjects(NetVaultJobDO.class);
			List lst_NetVaultJobIncludeDataObjects      = super.getAllDataObjects(NetVaultJobIncludeDO.class);
			
			/**
			 * Process only when the Container holds exactly one job and at least one include.
			 * Otherwise no records will be inserted into destination table
			 */
			if( lst_NetVaultJobDataObjects != null && lst_NetVaultJobDataObjects.size() == 1 
					&& lst_NetVaultJobIncludeDataObjects != null && lst_NetVaultJobIncludeDataObjects.size() > 0 ) {

				jobDO = (NetVaultJobDO)lst_NetVaultJobDataObjects.get(0);
				m_Logger.info("JobId = "+jobDO.getJobId()+" & JobInstance = "+jobDO.getJobInstance());
				String jobCurrentStatus = jobDO.getExitStatus();
				// Order matters here. A status containing both "Running" and "Completed" maps to
				// "In Progress". Any other non-null text maps to "Failed", and a null status stays
				// null.
				if (jobCurrentStatus != null) {
					if (jobCurrentStatus.indexOf("Running") != -1) {
						jobCurrentStatus = "In Progress";
					} else if (jobCurrentStatus.indexOf("Completed") != -1) {
						jobCurrentStatus = "Successful";
					} else {
						jobCurrentStatus = "Failed";
					}
				}
				// The title, job id and instance joined by "-->" are the one key shared by
				// ent_bu_jobs.jobPolicy, ent_bu_activity.actReferenceName and
				// ent_bu_group_status.groupName. For example, title "Nightly", id 12 and instance
				// 3 give "Nightly-->12-->3". Every lookup, update and delete below must build this
				// string the same way.
				int JobId = getJobIdFromEnterpriseJobTable(jobDO.getJobTitle() + "-->" + jobDO.getJobId() +"-->"+jobDO.getJobInstance());
				if (JobId > 0) {
					// Update the status in ent_bu_jobs table
					updateJobStatusInEntBackupJobsTable(jobCurrentStatus, jobDO.getJobTitle() + "-->" + jobDO.getJobId() +"-->"+jobDO.getJobInstance());
				} else {
					// Job does not exist, so add job to ent_bu_jobs table
					insertFields_ent_bu_jobs.put("deviceId",Integer.valueOf(m_Collectible.getDeviceId()));
					insertFields_ent_bu_jobs.put("jobName",jobDO.getJobTitle());
					insertFields_ent_bu_jobs.put("jobPolicy",jobDO.getJobTitle() + "-->" + jobDO.getJobId() +"-->"+jobDO.getJobInstance());
					insertFields_ent_bu_jobs.put("jobReferenceId",jobDO.getJobInstance());
					insertFields_ent_bu_jobs.put("jobStartTime",jobDO.getStartSystime_ms());
					insertFields_ent_bu_jobs.put("jobEndTime",jobDO.getEndSystime_ms());
					insertFields_ent_bu_jobs.put("jobType","Full/Incremental");
					insertFields_ent_bu_jobs.put("jobStatus",jobCurrentStatus);
					insertNetVaultActivityData("ent_bu_jobs",insertFields_ent_bu_jobs);
					insertFields_ent_bu_jobs.clear();
					// The row is read back to get the id the table assigned. If the insert did not
					// create a matching row, JobId stays 0.
					JobId = getJobIdFromEnterpriseJobTable(jobDO.getJobTitle() + "-->" + jobDO.getJobId() +"-->"+jobDO.getJobInstance());
				} 

				// Prepare Activity Hash Map
				insertFields_ent_bu_activity.put("iJobId",Integer.valueOf(JobId));
				insertFields_ent_bu_activity.put("deviceId",Integer.valueOf(m_Collectible.getDeviceId()));
				insertFields_ent_bu_activity.put("actReferenceName",jobDO.getJobTitle() + "-->" + jobDO.getJobId() +"-->"+jobDO.getJobInstance());
				insertFields_ent_bu_activity.put("actReferenceId",jobDO.getJobInstance());
				insertFields_ent_bu_activity.put("actClientName",jobDO.getClientName());
				// Reuse the start time if the job is already present in ent_bu_activity
				long startTime = getJobStartTimeFromActivityTable(jobDO.getJobTitle() + "-->" + jobDO.getJobId() +"-->"+jobDO.getJobInstance());
				if (startTime != 0) {
					m_Logger.info("Job found in activity table with startTime: "+startTime);
					insertFields_ent_bu_activity.put("actStartTime",new Long(startTime));
					insertFields_ent_bu_activity.put("time",new Long(startTime));
				} else {
					m_Logger.info("Job NOT found in activity table");
					insertFields_ent_bu_activity.put("actStartTime",jobDO.getStartSystime_ms());
					insertFields_ent_bu_activity.put("time",jobDO.getStartSystime_ms());
				}
				insertFields_ent_bu_activity.put("actEndTime",jobDO.getEndSystime_ms());
				insertFields_ent_bu_activity.put("actType","Full/Incr");
				insertFields_ent_bu_activity.put("actSize",jobDO.getTransferSize_mb());
				// This column takes the raw exit status. The job and group tables take the mapped
				// value.
				insertFields_ent_bu_activity.put("actStatus",jobDO.getExitStatus());
				insertFields_ent_bu_activity.put("actDirectoryCount",jobDO.getDirectoryCount_number());
				insertFields_ent_bu_activity.put("actFileCount",jobDO.getFileCount_number());
				insertFields_ent_bu_activity.put("actDuration",jobDO.getRunLength_seconds());
				insertFields_ent_bu_activity.put("actThroughput",jobDO.getTransferRate_mbps());
				insertFields_ent_bu_activity.put("actSkippedFiles","0");
				insertFields_ent_bu_activity.put("actRetries",Integer.valueOf(-2));
				insertFields_ent_bu_activity.put("clientDevId",Integer.valueOf(m_BackupDBUtil.getClientId(jobDO.getClientName(),insertFields_ent_bu_activity)));

				// If the end time is null, the unboxing throws. The exception is caught below and
				// the method returns false, but the ent_bu_jobs writes above have already been
				// made.
				if (jobDO.getEndSystime_ms().longValue() != 0) {
					lst_timeStamps.add(jobDO.getEndSystime_ms());
                    m_Logger.info("Adding this endSysTime to the timestamps List: "+jobDO.getEndSystime_ms());
				} else if (jobDO.getStartSystime_ms().longValue() != 0) {
					lst_timeStamps.add(jobDO.getStartSystime_ms());
                    m_Logger.info("Adding this startSysTime to the timestamps List: "+jobDO.getStartSystime_ms());
				}

				// Prepare the actSource string
				m_Logger.info("Number of NetVaultJobInclude data objects found in container = "+lst_NetVaultJobIncludeDataObjects.size());
				Iterator iter = lst_NetVaultJobIncludeDataObjects.iterator();
				// The guard ensures at least one include, so this first next() cannot throw. Only
				// the first include supplies actLevel and the jobs table level.
				jobIncludeDO = (NetVaultJobIncludeDO)iter.next();
				sb.append(jobIncludeDO.getIncludeName());
				insertFields_ent_bu_activity.put("actLevel",jobIncludeDO.getBackupLevel());
				updateBackupLevelInEntBackupJobsTable(jobIncludeDO.getBackupLevel(), jobDO.getJobTitle() + "-->" + jobDO.getJobId() +"-->"+jobDO.getJobInstance());
				while(iter.hasNext()) {
					jobIncludeDO = (NetVaultJobIncludeDO)iter.next();	
					// Include names are joined with "|". For example, "/etc" and "/home" become
					// "/etc|/home".
					sb.append("|"+jobIncludeDO.getIncludeName());
				}
				m_Logger.info("Job Includes = "+sb.toString());
				insertFields_ent_bu_activity.put("actSource",sb.toString());
				// Delete the existing record from ent_bu_activity table, if any
				String delete_query = "DELETE  FROM ent_bu_activity WHERE actReferenceName ='"+ escapeSql(String.valueOf(insertFields_ent_bu_activity.get("actReferenceName")))+"'";
				deleteNetVaultActivityData(delete_query);
				
				// insert new activity record into ent_bu_activity table
				insertNetVaultActivityData("ent_bu_activity",insertFields_ent_bu_activity);
			
				insertFields_ent_bu_activity.clear();


				// Prepare Group Status activity map
				insertFields_ent_bu_activity.put("deviceId",Integer.valueOf(m_Collectible.getDeviceId()));
				insertFields_ent_bu_activity.put("groupStartTime",jobDO.getStartSystime_ms());
				insertFields_ent_bu_activity.put("groupName",jobDO.getJobTitle() + "-->" + jobDO.getJobId() +"-->"+jobDO.getJobInstance());
				// Unlike groupName, the group id leaves out the title, e.g. "12-->3".
				insertFields_ent_bu_activity.put("groupId",jobDO.getJobId() + "-->" + jobDO.getJobInstance());
				insertFields_ent_bu_activity.put("groupEndTime",jobDO.getEndSystime_ms());
				insertFields_ent_bu_activity.put("groupStatus",jobCurrentStatus);
				// Delete the existing record from ent_bu_group_status table, if any
				delete_query = "DELETE  FROM ent_bu_group_status WHERE groupName = '"+ escapeSql(jobDO.getJobTitle() + "-->" + jobDO.getJobId() +"-->"+jobDO.getJobInstance()) +"'";
				deleteNetVaultActivityData(delete_query);
				delete_query = null;
				// insert new activity record into ent_bu_group_status table
				insertNetVaultActivityData("ent_bu_group_status",insertFields_ent_bu_activity);
				
				insertFields_ent_bu_activity.clear();
				insertFields_ent_bu_activity = null;
				sb = null;
				
				 m_Logger.info("Size of lst_timestamps -> "+lst_timeStamps.size());
		//		 Sort the list before passing it to the Collectible
                 Collections.sort(lst_timeStamps);
                 m_Collectible.setObject(lst_timeStamps);
                 m_Logger.info("Added timestamps (List) to this collectible object");
				 // This is set only after every write above has succeeded.
				 result = true;

			} else {
				m_Logger.info("No NetVault Backup Jobs found");
			}
		}catch(Exception e){
			// Every exception, SQLException included, is logged and swallowed here, so the method
			// returns false. Writes made before the failure are not undone.
			m_Logger.error(e);
		}
		
		return (result);
	}

	/**
	 * Escapes single quotes so the value can be embedded in a quoted SQL literal
	 * @param value
	 * @return escaped value, or null if value is null
	 */
	private static String escapeSql(String value) {
		// Doubling single quotes keeps a value inside its quoted literal, so "it's" becomes
		// "it''s". A null result concatenated into a query becomes the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Method which farwards data to the utility dealing with DB inserts
	 * @param str_TableName
	 * @param insertFields
	 */
	private void insertNetVaultActivityData(String str_TableName,Map insertFields) {
		updateDbInsert(str_TableName,insertFields);
	}
	
	
	/**
	 * Method which deletes a row/rows from a table
	 * @param delete_query
	 * @throws SQLException
	 */
	private void deleteNetVaultActivityData(String delete_query) throws SQLException {
		// Runs a complete DELETE statement. The finally block releases the connection even if the
		// update throws.
		DataManager dataMgr               = DataManager.getInstance();
		DataConnection con                = null;
		try {
			con = dataMgr.getConnection();
			m_Logger.info("Delete Query: "+delete_query);
			int delete_count = con.executeUpdate(delete_query);
			m_Logger.info("Number of rows deleted: "+delete_count);
		} finally {
			dataMgr.releaseConnection(con);
		}
	}

	/**
	 * Method which counts the ent_bu_activity rows of a job that are not completed
	 * @param actReferenceName
	 * @return number of matching rows
	 * @throws SQLException
	 */
	@SuppressWarnings("unused")
	private int getNumRows(String actReferenceName) throws SQLException {
		int numRows                       = 0;
		DataManager dataMgr               = DataManager.getInstance();
		DataConnection con                = null;
		ResultSet rs                      = null;
		try
		{
			con = dataMgr.getConnection();
			// Counts the rows for this reference name whose status does not contain "Backup
			// Completed".
			String queryString = "SELECT COUNT(*) as count FROM ent_bu_activity where actReferenceName = '"+escapeSql(actReferenceName)+"' AND actStatus NOT LIKE "+"'%Backup Completed%'";
			m_Logger.info("Select query: "+queryString);
			rs                            = con.executeQuery(queryString);
			

			if (rs != null && rs.next()) {
				numRows = rs.getInt("count");		
				rs.close();
			} else {
				numRows = 0;
			}
		} finally {
			dataMgr.releaseConnection(con);
		}
		return (numRows);
	}

	/**
	 * Method which fetches jobId from ent_bu_jobs table 
	 * @param actReferenceName
	 * @return
	 */
	private int getJobIdFromEnterpriseJobTable(String actReferenceName) throws SQLException {
		// Returns 0 when no row matches. If several rows match, only the first is read.
		int jobId                         = 0;
		String select_query               = null;
		select_query = "SELECT iJobId as jobId FROM ent_bu_jobs WHERE jobPolicy = '"+escapeSql(actReferenceName)+"'";
		DataManager dataMgr               = DataManager.getInstance();
		DataConnection con                = null;
		ResultSet rs                      = null;
		
		try
		{
			m_Logger.info("Select query: "+select_query);
			con = dataMgr.getConnection();
			rs  = con.executeQuery(select_query);
			if(rs!=null && rs.next())
				jobId = rs.getInt("jobId");
		} finally {
			if (rs != null)
				rs.close();
			dataMgr.releaseConnection(con);
		}
		return (jobId);
	}
	
	/**
	 * Method which fetches the start time from ent_bu_activity table
	 * @param actReferenceName
	 * @return startTime
	 * @throws SQLException
	 */
	private long getJobStartTimeFromActivityTable(String actReferenceName) throws SQLException {
		// Returns 0 both when no row matches and when the stored start time is 0. Callers cannot
		// tell these two cases apart.
		long startTime                         = 0;
		String select_query               = null;
		select_query = "SELECT actStartTime as startTime FROM ent_bu_activity WHERE actReferenceName = '"+escapeSql(actReferenceName)+"'";
		DataManager dataMgr               = DataManager.getInstance();
		DataConnection con                = null;
		ResultSet rs                      = null;
		
		try
		{
			m_Logger.info("Select query: "+select_query);
			con = dataMgr.getConnection();
			rs  = con.executeQuery(select_query);
			if(rs!=null && rs.next())
				startTime = rs.getLong("startTime");
		} finally {
			if (rs != null)
				rs.close();
			dataMgr.releaseConnection(con);
		}
		m_Logger.info("NetVaultActivityContainer.getJobStartTimeFromActivityTable() Returning: "+startTime);
		return (startTime);
	}
	
	/**
	 * Updates job status in ent_bu_jobs table, if job already exists in the table
	 * @param jobStatus
	 * @param jobName
	 * @throws SQLException
	 */
	private void updateJobStatusInEntBackupJobsTable(String jobStatus, String jobName) throws SQLException {
		String update_query                   = null;
		// Only rows whose jobPolicy matches the composite key change. If none match, nothing is
		// updated and no error is raised.
		update_query = "UPDATE ent_bu_jobs SET jobStatus = '"+escapeSql(jobStatus) + "' WHERE jobPolicy = '"+escapeSql(jobName)+"'";
		DataManager dataMgr                   = DataManager.getInstance();
		DataConnection con                    = null;
		try {
			m_Logger.info("Update query: "+update_query);
			con = dataMgr.getConnection();
			con.executeUpdate(update_query);
		} finally {
			dataMgr.releaseConnection(con);
		}
	}
	
	/**
	 * Updates Backup Level in ent_bu_jobs table, if job already exists in the table
	 * @param jobLevel
	 * @param jobName
	 * @throws SQLException
	 */
	private void updateBackupLevelInEntBackupJobsTable(String jobLevel, String jobName) throws SQLException {
		String update_query                   = null;
		// The backup level comes from the first include only. If no row matches, nothing changes.
		update_query = "UPDATE ent_bu_jobs SET jobLevel = '"+escapeSql(jobLevel) + "' WHERE jobPolicy = '"+escapeSql(jobName)+"'";
		DataManager dataMgr                   = DataManager.getInstance();
		DataConnection con                    = null;
		try {
			m_Logger.info("Update query: "+update_query);
			con = dataMgr.getConnection();
			con.executeUpdate(update_query);
		} finally {
			dataMgr.releaseConnection(con);
		}
	}
}
