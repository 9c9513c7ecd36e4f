package parse.sys.backup.buexec;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;
import parse.sys.backup.rollup.RangeCalculator;
import parse.sys.backup.utils.ExternalScripts;

/**
 * Writes sets to bexec_activity and directories to bexec_directory_info_current. Statements are
 * built by string concatenation from the field map values.
 */
public class BUEXECActivityDatabaseHandler
extends BackupDatabaseHandler 
implements BuModuleConstants
{
	private BUEXECActivityDatabaseHandler m_BUEXECActivityDataInsertor;
	
	/**
	 * The logger
	 */
	private static Logger m_Logger = 
		Logger.getLogger(BUEXECActivityDatabaseHandler.class.getName());
	
	/**
	 * These fields are static, so every instance shares them even though getInstance returns a new
	 * object each call. The map holds, per device, the cycle start whose old directory rows were
	 * last deleted.
	 */
	private static long m_cycleStartTime = 0;
	private static Map m_lastCycleStartTimeMap = new HashMap();

	private BUEXECActivityDatabaseHandler()
	{
	}//end BUEXECActivityDatabaseHandler
	
	/**
	 * 
	 * @return a new handler instance
	 */
	public static BUEXECActivityDatabaseHandler getInstance()
	{
		return new BUEXECActivityDatabaseHandler();
	}//end BUEXECActivityDatabaseHandler
	
	
	
	/**
	 * This method is used to store & retrieve data from the bexec_activity table
	 * @param buServerName
	 * @param insertFields
	 * @throws SQLException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	public void insertSetData(String buServerName , Map insertFields)
	throws 
		SQLException,
		IllegalAccessException,
		NoSuchFieldException
	{
	    

		int clientDevId;
		String msg;
		boolean duplicateClientFound = false;
		
		// The client value may carry an IP address; only the
		// host name is stored in the DB.
		String clientNameWithIP = (String)insertFields.get("client");
		
		// This receives the client value as given, possibly with an IP address, before client is
		// replaced below.
		clientDevId = getClientId(clientNameWithIP, insertFields);
		
		insertFields.put("clientDevId",new Integer(clientDevId));
		
		m_Logger.debug("BUEXECActivityDatabaseHandler.insertSetData() "
					+"clientNameWithIP " + clientNameWithIP
					+" clientName->"+BackupUtil.extractClientName(clientNameWithIP));
		
		//populate the client name without IP
		insertFields.put("client",BackupUtil.extractClientName(clientNameWithIP));
		// A set without a status Field throws NullPointerException on equalsIgnoreCase below.
		String status = (String)insertFields.get("status");
		String originalClientName = "";
		String updateClientString = "";
		
		// The check runs before this set is written. A Failed row stored by an earlier run
		// therefore stops the trap and script below from firing again.
		if(status.equalsIgnoreCase("Failed"))
		{
			if(isDuplicateClient(insertFields))
			{
				duplicateClientFound = true;
			}//end if 
		}//end if status is "Failed"
		
		DataManager dataMgr = DataManager.getInstance();
        DataConnection connection = dataMgr.getConnection();
        
        try
        {
            // Finds this device, job and setID with Time equal to this set's start or status In
            // Progress. The client must be this name, this clientDevId or ttunknown. A row first
            // stored as In Progress is then updated when its final status arrives.
            String query = 
                "select "+"Time"+", "+"client"+
                " from "+"bexec_activity"+
                " where "+
                "DeviceId"+" ="+((Integer)insertFields.get("deviceId")).intValue()+
                " AND ("+"Time"+"="+((Long)insertFields.get("time")).longValue()+
                " OR "+"status"+"='In Progress'"+
						")"+
                " AND ("+
                "Client"+"='"+((String)insertFields.get("client"))+"' OR "+
                "clientDevId"+ " = "+((Integer)insertFields.get("clientDevId")).intValue() + " OR "+
                "Client"+ " ='"+"ttunknown"+"') AND "+
                "jobName"+"='"+((String)insertFields.get("jobName"))+"'"+
                " AND "+"setID"+"='"+((String)insertFields.get("setID"))+"'"; 
            
				msg = "select query = "+query; 
				m_Logger.info(msg);                                                            
            
            
            ResultSet rs1 = connection.executeQuery(query); 
            
            // Only the first match is read, but the update below changes every matching row.
            if(rs1.next())
            {
				originalClientName = rs1.getString("client");
				m_Logger.debug("originalClientName is : "+originalClientName+" and clientname is : "+
							(String)insertFields.get("client"));
				// A ttunknown client is replaced by the real name. A known client name is left as
				// it is.
				if(originalClientName.equalsIgnoreCase("ttunknown"))
				{
					updateClientString = ", client='"+(String)insertFields.get("client")+"' ";
				}//end if 
                
				// Time and setID are not changed, so an updated In Progress row keeps its first
				// Time. totalSizeMB, endTime, files and directories must all be in the map, or
				// unboxing throws NullPointerException.
				String update1 = "update "+"bexec_activity"+
                " set "+"status"+"='"+status+"'"+
                ", "+"totalSizeMB"+"="+((Double)insertFields.get("totalSizeMB")).doubleValue()+
                ", "+"endTime"+"="+((Long)insertFields.get("endTime")).longValue()+
                ", "+"files"+"="+((Long)insertFields.get("files")).longValue()+
                ", "+"directories"+"="+((Long)insertFields.get("directories")).longValue()+
                ", "+"drive"+"='"+((String)insertFields.get("drive"))+"'"+
                ", "+"mediaLabel"+"='"+((String)insertFields.get("mediaLabel"))+"'"+
                updateClientString+
                " WHERE "+
                "DeviceId"+" ="+((Integer)insertFields.get("deviceId")).intValue()+
                " AND ("+"Time"+"="+((Long)insertFields.get("time")).longValue()+
                " OR "+"status"+"='In Progress'"+
						")"+
                " AND ("+
                "Client"+"='"+((String)insertFields.get("client"))+"' OR "+
                "clientDevId"+" = "+((Integer)insertFields.get("clientDevId")).intValue()+ " OR "+
                "Client"+ "='"+"ttunknown"+"' ) AND "+
                "jobName"+"='"+((String)insertFields.get("jobName"))+"'"+
                " AND "+"setID"+"='"+((String)insertFields.get("setID"))+"'";
				
				msg = "Update stmt = "+update1;
				m_Logger.info(msg);
				
				connection.executeUpdate(update1);
           
			 } //end if set already exists update it
				else
				{
                    // A new row takes every map entry, so clientDevId and any DeduplicationRatio
                    // are included.
                    String insert = 
                         dataMgr.buildSQLInsertStatement("bexec_activity",insertFields);
                    
					String
                    msg1 = "Insert stmt = "+insert;
				    m_Logger.info("BUEXECActivityDatabaseHandler insert query :: "+msg1);
                    connection.executeUpdate(insert);
                }//end else new record -- insert 
			 // This fires for both insert and update of a Failed set, unless isDuplicateClient
			 // found a stored Failed row.
			 if(status.equalsIgnoreCase("Failed") && duplicateClientFound == false)
			 {
				 String jobName = (String)insertFields.get("jobName");
				 String client = (String)insertFields.get("client");
				 long endTime = ((Long)insertFields.get("endTime")).longValue();
				 int deviceId = ((Integer)insertFields.get("deviceId")).intValue();
				 
				 msg = "buServerName = "+buServerName+" client = "+client+" jobName = "+jobName+
				 " endTime = "+endTime;
				 m_Logger.info(msg);
				 
				 BackupUtil.sendBackupClientFailedTrap(deviceId, buServerName, 
						 					6, client, jobName, endTime);   	

				 ExternalScripts.getInstance().runFailedBackupScript(buServerName, 
												(String)insertFields.get("jobName"), 
												(String)insertFields.get("client"), 
												((Long)insertFields.get("endTime")).longValue());
			 }//end if status is "Failed"
        
        }//end try
        finally
        {
            // The connection is released even when a query or trap fails.
            dataMgr.releaseConnection(connection);
        }//end finally
		
	}//end method insertSetData
	
	
	/**
	 * It is used to delete the temporary In Progress set in bexec_activity
	 * The temporary set is that for which
	 * status = 'In Progress' and setID = -1
	 * @param insertFields
	 * @param jobStartTime
	 * @throws SQLException
	 */
	public void deleteTemporaryInProgressSet 
	(Map insertFields, long jobStartTime) 
	throws SQLException
	{
		String logPrefix = "BUEXECActivityDatabaseHandler.deleteTemporaryInProgressSet(): ";
		
		DataManager dataMgr = DataManager.getInstance();
        DataConnection connection = dataMgr.getConnection();
        int deletedRowCount = 0;
        
        int deviceId = ((Integer)insertFields.get("deviceId")).intValue();
        String jobName = (String)insertFields.get("jobName");
        
        try{
        		
            
        	// Only the placeholder row matches: setID -1, In Progress, and Time equal to the job
        	// start. Rows for real sets are not touched.
        	String delete =
        		" delete from "+"bexec_activity"+
        		" where "+"DeviceId"+" = "+deviceId+
        		" and "+"time"+"  = "+Long.toString(jobStartTime)+
        		" and "+"jobName"+" = '"+jobName+"'"+
        		" and "+"setID"+" = '"+"-1"+"'"+ 
        		" and "+"status"+" = '"+"In Progress"+"'";
        	
        	m_Logger.debug(logPrefix+"Delete query (1) : "+delete);
        	deletedRowCount = connection.executeUpdate(delete);
        	
        	m_Logger.debug(logPrefix+"Row Count (1): "+deletedRowCount);
            
        }//end try
        finally
        {
            dataMgr.releaseConnection(connection);
        }//end finally
        
	}//end method deleteTemporaryInProgressSet
	
	/**
	 * This method is used to check if an entry with 
	 * status == "Failed" exists in DB with the time, setID, client,
	 * jobName and deviceId passed in insertFields
	 * @param insertFields
	 * @return true if such an entry exists
	 */
	private boolean isDuplicateClient(Map insertFields)
	{
		boolean isDuplicateClient = false;
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection connection = null;
		String msg;
		
		try 
		{
			connection = dataMgr.getConnection();
			
			String query = "select "+"Time"+
			" from "+"bexec_activity"+ " where "+
			"Time"+"="+((Long)insertFields.get("time")).longValue()+
			" AND "+"setID"+"='"+((String)insertFields.get("setID"))+"'"+
			" AND "+"Client"+"='"+((String)insertFields.get("client"))+"'"+
			" AND "+
			"jobName"+"='"+((String)insertFields.get("jobName"))+"'"+
			" AND "+
			"DeviceId"+" ="+((Integer)insertFields.get("deviceId")).intValue()+
			" AND "+
			"status"+" ='"+"Failed"+"'";
			
			msg = "select query = "+query; 
			m_Logger.info(msg);                                                            
			
			
			ResultSet rs = connection.executeQuery(query); 
			
			if(rs.next())
			{
				isDuplicateClient = true;
				
			}//end if duplicate entry exists(may be)
			
		}//end try
		catch(SQLException se)
		{
			// An SQL error is logged and reported as no duplicate, so the failure trap still
			// fires.
			m_Logger.error(se);
		}//end catch(SQLException se)
		
		finally
		{
			dataMgr.releaseConnection(connection);
		}//end finally
		
		return isDuplicateClient;
	}//end isDuplicateClient 
	
	/**
	 * This method is used to insert data into bexec_directory_info_current
	 * @param insertDirectoryFields
	 * @throws SQLException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	public void insertDirectoryData(Map insertDirectoryFields)
	throws 
		SQLException,
		IllegalAccessException,
		NoSuchFieldException
	{
		String CM = "BUEXECActivityDatabaseHandler.insertDirectoryData()->";

		DataManager dataMgr = DataManager.getInstance();
        DataConnection connection = dataMgr.getConnection();
        
        try
        {
        	String msg = null;
        	// The cycle start depends on the current wall clock time, not on the set's times.
        	m_cycleStartTime = calculateCycleStartTime((Integer)insertDirectoryFields.get("deviceId"));
        	Set directorySet = (HashSet)insertDirectoryFields.get("directorySet");
        	// Removed so the insert builder sees only columns. The content handler puts the Set
        	// back only when a later directoryName Field arrives.
        	insertDirectoryFields.remove("directorySet");//as it is not required to
        	//store Directory field into DB
        	if(directorySet == null)
        	{
        		//set without directory info
        		return;
        	}
            Iterator it = directorySet.iterator();
			// Directories are stored only for sets ending at or after the cycle start. Example:
			// with a cycle start of 20:00 yesterday, a set ending at 19:59 yesterday stores none.
			while (it.hasNext() && ((Long)insertDirectoryFields.get("endTime")).longValue() >= m_cycleStartTime)
			{
			    String directoryName = (String)it.next();
			    // Blank names are skipped, so no row gets an empty directoryName.
			    if(directoryName.equals("") || directoryName == null)
				{
			        // do nothing
			    }//end if directory name is blank
				else
				{
					// Each row reuses the same map with a new directoryName, so rows differ only
					// in that column.
					insertDirectoryFields.put("directoryName", directoryName);
					String insert =
                         dataMgr.buildSQLInsertStatement("bexec_directory_info_current",
                                 						insertDirectoryFields);
					msg = "Insert stmt = "+insert;
				    m_Logger.debug(CM+msg);
                    connection.executeUpdate(insert);
				    
				}//end else directoryName is not blank
			}
        }//end try
		finally{
			dataMgr.releaseConnection(connection);
		}//end finally
	}//end insertDirectoryData method
    
    //ensures only the directory info of the current backup cycle is kept in DB
    public void deleteOldDirectoryData(Map insertDirectoryFields)
    	throws SQLException
    {
        String CM = "BUEXECActivityDatabaseHandler.deleteOldDirectoryData()->";
        int deviceId = ((Integer)insertDirectoryFields.get("deviceId")).intValue();
        m_cycleStartTime = calculateCycleStartTime(deviceId);
        Integer deviceIdIntObj = new Integer(deviceId);
        long lastCycleTime = 0;
        // A missing entry counts as 0, so the first call for a device after class load always
        // deletes.
        if(m_lastCycleStartTimeMap.get(deviceIdIntObj) != null)
        {
        	lastCycleTime = ((Long)m_lastCycleStartTimeMap.get(deviceIdIntObj)).longValue();//get the previous cycle's start time
        }//end if
        
        // Example: the map holds today's 20:00 and the cycle start is still 20:00, so the delete
        // is skipped. After the next 20:00 the start moves one day on and older rows go.
        if(lastCycleTime != m_cycleStartTime)//new cycle is seen, so we delete all records with endTime lesser than the current cycle start time
        {
        	DataManager dataMgr = DataManager.getInstance();
            DataConnection connection = dataMgr.getConnection();
            try{
	        	String delete = 
	        		" delete from "+"bexec_directory_info_current"+
	        		" where " +"endTime"+" < "+m_cycleStartTime+
	        		" and "+"DeviceId"+" = "+deviceId;
	        	String msg = " Delete stmt =  "+delete;
	        	m_Logger.info(CM +msg);
	        	connection.executeUpdate(delete);
	        	
	        	// This is recorded only after the delete succeeds, so a failed delete is tried
	        	// again on the next call.
	        	m_lastCycleStartTimeMap.put(deviceIdIntObj,new Long(m_cycleStartTime));//this cycle's start time becomes the last cycle's start time
            }//end try
            finally
            {
                dataMgr.releaseConnection(connection);
            }//end finally
        }//end if new cycle is encountered

    }//end method deleteOldDirectoryData
   
    /**
     * Method to calculate the cycle start time as per the backup window start time of the server
     * @param deviceId
     * @return the start time of the current backup cycle in milliseconds
     */
    public long calculateCycleStartTime(int deviceId)
    {
    	String CM = "BUEXECActivityDatabaseHandler.calculateCycleStartTime()->";
    	long cycleStartTime = 0;
    	String javaTimeZoneId = TimeZone.getDefault().getID();
    	//first get cycle start time from system shared properties
    	int backupWindowStartHour = Integer.parseInt(getSSPValue("backupStartTime")); 
    	
    	Map backupWindowDetails = getBackupWindowDetails(deviceId);
    	
    	String deviceJavaTimeZoneString = (String)backupWindowDetails.get("backupServerTimeZoneId");
    	String deviceBackupWindowStartHour = (String)backupWindowDetails.get("backupWindowStartTime");
    	
    	if(deviceJavaTimeZoneString != null){
    		javaTimeZoneId = deviceJavaTimeZoneString;
    	}
    	
    	if(deviceBackupWindowStartHour != null){	
    		// Per-device values override the defaults. A non-numeric hour throws
    		// NumberFormatException.
    		backupWindowStartHour = new Integer(deviceBackupWindowStartHour);
    	}
    	long currentBackupWindoStarTime = 0;
    	long currentTime = 0;
    	
    	Calendar cal = Calendar.getInstance();  
		
    	/*
    	 * get current time in milliseconds
    	 */
    	cal.clear();  
    	cal.setTime(new Date(System.currentTimeMillis()));//current date
    	currentTime = cal.getTimeInMillis();
    	
    	/*
    	 * First get the midnight time for the backup server in milliseconds
    	 */
    	long midnightTimeForBackupServer = RangeCalculator.getMidnightTime(currentTime, javaTimeZoneId);
    	m_Logger.debug(CM + " midnightForBackupServer "+midnightTimeForBackupServer);
   
    	/*
    	 * Get the current backup start time for the backup server in milliseconds
    	 */
    	cal.setTimeZone(TimeZone.getTimeZone(javaTimeZoneId));
    	cal.setTime(new Date(midnightTimeForBackupServer));
    	cal.set(Calendar.HOUR_OF_DAY,backupWindowStartHour);
    	cal.set(Calendar.MINUTE,0);
    	cal.set(Calendar.SECOND,0);
    	currentBackupWindoStarTime = cal.getTimeInMillis();
    	
    	// The previous window starts one day (86,400,000 ms) before today's.
    	long previousBackupWindowStartTime = currentBackupWindoStarTime - 86400000L;
 
    	m_Logger.debug(CM + " currentBackupWindoStarTime "+currentBackupWindoStarTime);
    	m_Logger.debug(CM + "  previousBackupWindowStartTime "+previousBackupWindowStartTime);
    	
    	// Example: with start hour 20, the cycle start at 15:00 local is yesterday 20:00, and at
    	// 21:00 it is today 20:00.
    	if(currentTime < currentBackupWindoStarTime)
    	{
			cycleStartTime = previousBackupWindowStartTime; 
		}
    	else
    	{
			cycleStartTime = currentBackupWindoStarTime; 
			
		}
    	
    	return cycleStartTime;
    	
    }//end calculateCycleStartTime method
    
}//end class BUEXECActivityDatabaseHandler
