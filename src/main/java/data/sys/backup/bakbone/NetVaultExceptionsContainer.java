package data.sys.backup.bakbone;

import com.tektools.datamodel.Container;
import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import mod.sys.backup.bakbone.NetVaultConstants;
import mod.sys.backup.util.BackupDBUtil;

import org.apache.log4j.Logger;

public class NetVaultExceptionsContainer extends Container implements NetVaultConstants
{
	private static final long serialVersionUID = -5235687925713101516L;
	
	private Logger m_Logger = Logger.getLogger(
			NetVaultExceptionsContainer.class.getName());
	private Collectible m_Collectible = null;
	private BackupDBUtil util = new BackupDBUtil();

	/**
	 * Provides uniqueness for this container since it is meant to
	 * be cached and retrieved on demand.
	 */
	public final String getArchiveName() {
		return "netvault_exceptions";
	}

	/**
	 * Updates the status of this collection for this device.
	 * @param nDeviceId - The device to update.
	 */
	public static void updateCollectionStatus(int nDeviceId) throws SQLException
	{
		new CollectionDatabaseHandler().updateCollectionStatus(nDeviceId, "ent_bu_exceptions");
	}
	
	/**
	 * Psuedo code:
	 * 1. Get the TimeStamp of the Exception
	 * 2. Generate the new Exception Number and Group Name. Get ClientName and ClientId
	 * 3. Check if this Exception already exists for this Job
	 * 		If it does not exist insert it into DB, but only if the
	 * 		corresponding Activity Data exists
	 * 4. Else, do not insert into the DB.
	 */
	public boolean insertToDB(Collectible collectible) 
	{
		boolean result = false;
		try 
		{
			Map insertFields_exceptions = new HashMap();
			
			m_Logger.info("*** Inserting NetVault exceptions data into DB. ***");
			m_Logger.info("NetVault Master Server DeviceId = " + collectible.getDeviceId());
			
			// NetVaultJobExceptionsContainer will have only one DO.
			m_Collectible = collectible;
			NetVaultJobExceptionDO jobExceptionDO = null;
			List lst_NetVaultJobExceptionDataObjects = getAllDataObjects(NetVaultJobExceptionDO.class);
			
			// Only exactly one NetVaultJobExceptionDO is handled. An empty list, a null list or
			// more than one object is logged as "no exceptions" and returns false.
			if( (lst_NetVaultJobExceptionDataObjects != null) && 
				(lst_NetVaultJobExceptionDataObjects.size() == 1) )
			{
				jobExceptionDO = (NetVaultJobExceptionDO)lst_NetVaultJobExceptionDataObjects.get(0); 
				if(jobExceptionDO.getJobId().intValue()==0)
				{
					// A job id of zero returns false before anything is looked up or written.
					return result;	// Exceptions with job id zero are skipped.
				}
				
				m_Logger.info("JobId = " + jobExceptionDO.getJobId() + " & JobInstance = " + jobExceptionDO.getJobInstance());
				insertFields_exceptions.put("deviceId"			, new Integer(m_Collectible.getDeviceId()));
				insertFields_exceptions.put("time"				, jobExceptionDO.getSysTime());			
				// The Group Name should be such that it is unique.
				// This is a concatenated form of Job Title + Job Id + Job Instance of that Job Id.  
				String jobTitle = getJobTitleFromEntBUActivityTable(jobExceptionDO.getJobId().intValue(), jobExceptionDO.getJobInstance().intValue())
										+ "-->" + jobExceptionDO.getJobId() + "-->" + jobExceptionDO.getJobInstance(); 
				insertFields_exceptions.put("groupName"			, jobTitle); 
				insertFields_exceptions.put("groupId"			, jobExceptionDO.getJobInstance());
				
				/* If this exception comes before the Activity record,
				 * do not insert this exception in the db.
				 */
				String clientName = getClientNameFromEntBUActivityTable(jobExceptionDO.getJobId(),
																jobExceptionDO.getJobInstance());
				insertFields_exceptions.put("clientName"		, clientName);
				// The TaskName is the Job Includes that exists in the Activity Data Record
				String jobIncludes = getJobIncludesFromEntBUActivityTable(jobExceptionDO.getJobId(), 
																		  jobExceptionDO.getJobInstance());
				insertFields_exceptions.put("taskName"			, jobIncludes);				
				// The Exception Number is the "# exceptions for this job" + 1 
				Integer exceptionNumber = new Integer(1 + getNumExceptionsFromEntBUExceptionsTable(
																		(String)insertFields_exceptions.get("groupName"),
																		(Integer)insertFields_exceptions.get("groupId")));
				insertFields_exceptions.put("exceptionNum"		, exceptionNumber);
				insertFields_exceptions.put("exceptionMessage"	, jobExceptionDO.getLogMessage());
				
				// The duplicate check and the exception number are both read before the insert.
				// Two inserts running at the same time for the same group could therefore pick the
				// same number.
				boolean exceptionExists = exceptionExistsInEntBUExceptionsTable(
															(String)insertFields_exceptions.get("groupName"),
															(Integer)insertFields_exceptions.get("groupId"),
															jobExceptionDO.getSysTime(),
															jobExceptionDO.getLogMessage());
				
				// If the correponding Activity Data for this exception exists, go ahead and insert the
				// exception in the db. If not do not insert them.
				if(clientName.equalsIgnoreCase("Client Name N/A"))
				{
					m_Logger.info("Not inserting this Exception. Corresponding Activity NOT found in table ent_bu_activity");
					result = false;
				}
				else
				{
					// The client id is resolved only after the activity row is known to exist, so
					// no id lookup is made for an unknown client.
					Integer clientDevId = new Integer(util.getClientId(clientName, insertFields_exceptions));
					insertFields_exceptions.put("clientDevId"		, clientDevId);
					m_Logger.info("Inserting this Exception. Corresponding Activity EXISTS in table ent_bu_activity");
					if(!exceptionExists)
					{
						insertNetVaultExceptionsData(insertFields_exceptions);
						insertFields_exceptions.clear();
						insertFields_exceptions = null;
						result = true;
					}
					else
					{
						m_Logger.info("Not inserting this Exception. It already exists in the database.");					
						insertFields_exceptions.clear();
						insertFields_exceptions = null;
						// A duplicate still reports true, so the caller treats it as handled, the
						// same as a new insert.
						result = true;
					}
				}
			}
			else
				m_Logger.info("No NetVault Backup Exceptions found");

		}
		catch (Exception e) {
			// Every failure, including SQL errors from the lookups, is logged and turns into
			// false. No exception reaches the caller.
			m_Logger.error("Exception caught in NetVaultExceptionsContainer" + e);
		}
		return result;
	}
	
	private void insertNetVaultExceptionsData(Map insertFileds)
	{	
		updateDbInsert("ent_bu_exceptions", insertFileds);
	}
	
	/**
	 * The query is run exactly as given. A connection that was obtained is always released, even
	 * when the update throws.
	 */
	private void deleteNetVaultExceptionsData(String delete_query) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		
		try
		{
			con = dataMgr.getConnection();
			m_Logger.info("Delete Query: "+delete_query);
	        int delete_count = con.executeUpdate(delete_query);
	        m_Logger.info("Rows deleted: "+delete_count);	        
		}
		finally 
		{
			dataMgr.releaseConnection(con);
		}
	}
	
	/*
	 * Escapes single quotes so a value can be placed inside a quoted SQL literal.
	 */
	private static String escapeSqlLiteral(String value)
	{
		if(value == null)
			return null;
		return value.replace("'", "''");
	}
	
	/*
	 * Returns true when the reference holds "jobId-->jobInstance" after the job title and
	 * not as part of a longer job id or instance number.
	 */
	private static boolean referenceMatches(String reference, String subString)
	{
		if(reference == null)
			return false;
		int from = reference.indexOf("-->");
		from = (from < 0) ? 0 : from + 3;
		int idx = reference.indexOf(subString, from);
		while(idx >= 0)
		{
			int end = idx + subString.length();
			boolean startOk = (idx == 0) || !Character.isDigit(reference.charAt(idx - 1));
			boolean endOk = (end == reference.length()) || !Character.isDigit(reference.charAt(end));
			if(startOk && endOk)
				return true;
			idx = reference.indexOf(subString, idx + 1);
		}
		return false;
	}
	
	/*
	 * Returns the number of exceptions for this particular GroupName (Job) and
	 * GroupId (Job Instance).
	 */
	public int getNumExceptionsFromEntBUExceptionsTable(
								String groupName,
								Integer groupId) throws SQLException
	{
		DataManager    dataMgr = DataManager.getInstance();
		DataConnection con     = null;
		ResultSet      rs      = null;
		int 		   numExceptions = 0;
		
		try 
		{
			con = dataMgr.getConnection();
			// MAX(exceptionNum), not COUNT(*), so the next number stays above any earlier one even
			// after rows are removed. A group with no rows gives SQL NULL, which getInt reads as
			// 0, so the first exception of a job gets number 1.
			String queryString = "SELECT MAX(exceptionNum) AS count FROM ent_bu_exceptions " +
									 "WHERE " +
									 "groupId = " + "'" + groupId.intValue() + "'" + " AND " +
									 "groupName" + " = '" + escapeSqlLiteral(groupName) + "'"; 
			m_Logger.info("Executing query: " + queryString);
			rs = con.executeQuery(queryString);
			if(rs != null && rs.next()) 
			{
				numExceptions = rs.getInt("count");
				m_Logger.info("rs != null && rs.next() --> numExceptions = " + numExceptions);				
			}
			else
			{
				numExceptions = 0;
				m_Logger.info("rs IS null OR !rs.next() --> numExceptions = " + numExceptions);
			}
		}
		finally 
		{
			if(rs != null)
				rs.close();
			dataMgr.releaseConnection(con);
		}
		m_Logger.info("Exceptions returned by NetVaultExceptionsContainer" +
					  ".getNumExceptionsFromEntBUExceptionsTable(): " + numExceptions);
		return numExceptions;
	}
	
	/*
	 *  SELECT actSource AS includename
	 *  FROM ent_bu_activity 
	 *  WHERE actReferenceName like %jobId-->jobInstance%
	 */
	public String getJobIncludesFromEntBUActivityTable( int jobId, 
														int jobInstance)  throws SQLException
	{
		DataManager    dataMgr = DataManager.getInstance();
		DataConnection con     = null;
		ResultSet      rs      = null;
		String 		   jobIncludes  = null;
		// The pattern "jobId-->jobInstance" sits inside a LIKE with wildcards on both sides, so
		// rows of references such as "11-->2" or "1-->23" are skipped for job 1 instance 2.
		String		   jobTitleSubString = jobId + "-->" + jobInstance;
		try 
		{
			con = dataMgr.getConnection();
			String queryString = "SELECT actSource AS includename, actReferenceName AS refName FROM ent_bu_activity " +
									 "WHERE " +
									 "actReferenceName LIKE '%" + jobTitleSubString + "%'"; 
			m_Logger.info("Executing query: " + queryString);	
			rs = con.executeQuery(queryString);			
			boolean found = false;
			while(!found && rs != null && rs.next()) 
			{
				if(!referenceMatches(rs.getString("refName"), jobTitleSubString))
					continue;
				found = true;
				jobIncludes = rs.getString("includename");
			}
			if(!found)
			{
				// This fallback is stored as the task name; callers do not check for it.
				jobIncludes = "Include name N/A";
			}
		}
		finally 
		{
			if(rs != null)
				rs.close();
			dataMgr.releaseConnection(con);
		}
		m_Logger.info("Job Includes returned by NetVaultExceptionsContainer" +
					  ".getJobIncludesFromEntBUActivityTable(): " + jobIncludes);
		return jobIncludes;
	}
	
	/*
	 *  SELECT actReferenceName AS jobname
	 *  FROM ent_bu_activity 
	 *  WHERE actReferenceName like %jobId-->jobInstance%
	 */
	public String getJobTitleFromEntBUActivityTable( int jobId, 
													 int jobInstance)  throws SQLException
	{
		DataManager    dataMgr = DataManager.getInstance();
		DataConnection con     = null;
		ResultSet      rs      = null;
		String 		   jobTitle  = null;
		String		   jobNameSubString = jobId + "-->" + jobInstance;
		try 
		{
			con = dataMgr.getConnection();
			String queryString = "SELECT actReferenceName AS jobname FROM ent_bu_activity " +
									 "WHERE " +
									 "actReferenceName LIKE '%" + jobNameSubString + "%'"; 
			m_Logger.info("Executing query: " + queryString);	
			rs = con.executeQuery(queryString);			
			while(jobTitle == null && rs != null && rs.next()) 
			{
				if(!referenceMatches(rs.getString("jobname"), jobNameSubString))
					continue;
				
				jobTitle = rs.getString("jobname");				
				// The actReference Name is "JobTitle--> Job id--> Job instance--> 
				StringTokenizer st = new StringTokenizer(jobTitle, ">");
				String token = st.nextToken();
				if(token.endsWith("--"))
					token = token.substring(0, token.length()-2);
				jobTitle = token;
			}
			if(jobTitle == null)
			{
				jobTitle = "JobTitle N/A";
			}

		}
		finally 
		{
			if(rs != null)
				rs.close();
			dataMgr.releaseConnection(con);
		}
		m_Logger.info("Job Title returned by NetVaultExceptionsContainer" +
					  ".getJobTitleFromEntBUActivityTable(): " + jobTitle);
		return jobTitle;
	}
	
	/**
	 * Returns true when a row matches group, instance, time and message exactly. If the query
	 * returns no row, the result is false.
	 */
	public boolean exceptionExistsInEntBUExceptionsTable(
												String groupName,
												Integer groupId,
												Long exceptionTime,
												String logMessage) throws SQLException
	{
		boolean existsInDB = false;
		String select_query = null;
	    // Try to find this Exception in the database.
		select_query =
			"SELECT COUNT(*) AS count" +   
			" FROM ent_bu_exceptions WHERE " +
			"groupName" + " = '" + escapeSqlLiteral(groupName) + "' AND " +
			"groupId" + " = '" + groupId.intValue() + "' AND " +
			"time" + " = '" + exceptionTime + "' AND " +
			"exceptionMessage" + " = '" + escapeSqlLiteral(logMessage) + "'";

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		ResultSet   rs     = null;
		try 
		{
			con = dataMgr.getConnection();
			rs  = con.executeQuery(select_query);
			if(rs != null && rs.next())
			{
				if(rs.getInt("count") > 0)
					existsInDB = true;
			}
		} 
		finally 
		{
			if(rs != null)
				rs.close();
			dataMgr.releaseConnection(con);
		}
		m_Logger.info("NetVaultExceptionsContainer.exceptionExistsInEntBUExceptionsTable() returned: " + existsInDB);
		return existsInDB;
	}
	
	/*
	 * Gets the ClientName from ent_bu_activity table for a particular
	 * NetVault job.
	 */
	public String getClientNameFromEntBUActivityTable( int jobId, 
													   int jobInstance)  throws SQLException
	{
		DataManager    dataMgr = DataManager.getInstance();
		DataConnection con     = null;
		ResultSet      rs      = null;
		String 		   clientName  = null;
		String		   jobTitleSubString = jobId + "-->" + jobInstance;
		try 
		{
			con = dataMgr.getConnection();
			String queryString = "SELECT actClientName AS clientName, actReferenceName AS refName FROM ent_bu_activity " +
									 "WHERE " +
									 "actReferenceName LIKE '%" + jobTitleSubString + "%'"; 
			m_Logger.info("Executing query: " + queryString);	
			rs = con.executeQuery(queryString);			
			boolean found = false;
			while(!found && rs != null && rs.next()) 
			{
				// Here we assume that for a particular job and job instance, there is a single
				// record in ent_bu_activity.
				if(!referenceMatches(rs.getString("refName"), jobTitleSubString))
					continue;
				found = true;
				clientName = rs.getString("clientName");
			}
			if(!found)
			{
				clientName = "Client Name N/A";
			}
		}
		finally 
		{
			if(rs != null)
				rs.close();
			dataMgr.releaseConnection(con);
		}
		m_Logger.info("Client Name returned by NetVaultExceptionsContainer" +
					  ".getClientNameFromEntBUActivityTable(): " + clientName);
		return clientName;
	}
}
