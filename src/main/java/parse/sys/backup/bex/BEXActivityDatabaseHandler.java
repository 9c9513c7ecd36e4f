/*
 * Records Backup Express group and task activity in database tables. insertGroupData upserts the
 * ent_bu_group_status row for a device, job ID and job name, then writes a per-day row to
 * ent_bu_group_summary. insertTaskData resolves the client's device ID, strips the client name,
 * then updates the matching bex_task_summary row or inserts a new one. For a failed task not
 * already recorded as failed, it also sends a trap and may run an external script. Both public
 * methods change the caller's maps, and each borrows a DataManager connection that it releases in
 * a finally block.
 */
package parse.sys.backup.bex;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;
import parse.sys.backup.rollup.RangeCalculator;
import parse.sys.backup.utils.ExternalScripts;

public class BEXActivityDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants
{

	private BEXActivityDatabaseHandler m_BEXActivityDataInsertor;

	private static Logger m_Logger	= Logger.getLogger(BEXActivityDatabaseHandler.class.getName());
	
	 private BEXActivityDatabaseHandler()
	 {
	 }
	 
	 /**
	  * Builds a new handler on every call rather than reusing one. The private constructor makes
	  * this the only way to get an instance.
	  */
	 public static BEXActivityDatabaseHandler getInstance()
	 {
	 return new BEXActivityDatabaseHandler();
	 }
	
	/**
	 * insertFields must hold deviceId as an Integer plus jobID and jobName. groupFields must hold
	 * groupStatus, and groupStartTime and groupEndTime as Longs, or the casts and unboxing below
	 * throw. Both maps are changed: taskState and retCode are removed, and groupFields may gain
	 * deviceId.
	 */
	public void insertGroupData(String buServerName, Map insertFields, Map groupFields)
	throws  SQLException, IllegalAccessException, NoSuchFieldException
	{
		/**
		 * UPDATE and INSERT the real time ent_bu_group_status information.
		 * Also INSERT the summary of group status information.
		 */
		DataManager		dataMgr	= DataManager.getInstance();
		
		 //Remove the fields from the 'insertFields' Map.
		insertFields.remove("taskState");
		
		// Remove the fields from the 'groupFields' Map.
		groupFields.remove("retCode");

		// Declared outside the try so the finally block can hand it back.
		DataConnection 	connection = null;
		try {

			connection				= dataMgr.getConnection();
			// Check whether a status row already exists for this group.
			String query = "select groupStartTime from ent_bu_group_status where DeviceId =" + 
				((Integer)insertFields.get("deviceId")).intValue()+ " AND " +
				"groupId" + "='" +
				sqlText((String)insertFields.get("jobID"))+ "'" + " AND " +
				"groupName" + "='" +
				sqlText(insertFields.get("jobName"))+ "'";

			String msg = "select query = " + query;
			m_Logger.debug(msg);

			//execute the query
			ResultSet rs =  connection.executeQuery(query);
			String		insert		= "";
			// A row already exists for this device, group ID and group name, so only the status
			// and the two times are overwritten. The key columns stay as they are.
			if(rs.next()) {
				String updateStmt	= "";
				updateStmt 			= "update " + "ent_bu_group_status" + " set " + "groupStatus" + "='" +
					(sqlText(groupFields.get("groupStatus")) + "'")+ ", " +
					"groupStartTime" + "=" +
					((Long)groupFields.get("groupStartTime")).longValue()+ ", " +
					"groupEndTime" + "=" +
					((Long)groupFields.get("groupEndTime")).longValue()+ " WHERE " +
					"DeviceId" + " =" + ((Integer)insertFields.get("deviceId")).intValue()+ " AND " +
					"groupId" + "='" +
					sqlText((String)insertFields.get("jobID"))+ "'" + " AND " +
					"groupName" + "='" +
					sqlText(insertFields.get("jobName"))+ "'";
				msg 		= "Update stmt = " + updateStmt;
				m_Logger.debug(msg);
				connection.executeUpdate(updateStmt);
			}
			else {
				// The insert is built from groupFields alone, and later lookups match on DeviceId.
				// So deviceId is copied in from insertFields before the statement is built.
				groupFields.put("deviceId", new Integer((int)((Integer)insertFields.get("deviceId")).intValue()));
				insert		= dataMgr.buildSQLInsertStatement("ent_bu_group_status", groupFields);		
				msg  		= "Insert stmt = " + insert;
				m_Logger.debug(msg);
				connection.executeUpdate(insert);
			}

			//Insert into ent_bu_group_summary table.
			   long time = RangeCalculator.calculateMidnightTime((Long)groupFields.get("groupStartTime"),(Integer)insertFields.get("deviceId"));
			   // Runs after both the update and the insert branches, so every call writes a
			   // summary. The time column is the midnight value that RangeCalculator derives from
			   // groupStartTime and the device, and os is always "Backup Express". If the table's
			   // unique key matches an existing row, the ON DUPLICATE KEY UPDATE clause only
			   // replaces groupStatus. For example, two reports for the same group and day leave
			   // one row holding the later status.
			   String updateStmt	= "insert into "+"ent_bu_group_summary"+"("+
					                  "DeviceId" + ", "+
					                  "time" + " , "+
					                  "os" + " , "+
					                  "groupName" + ", "+
					                  "groupStartTime" + ", "+
					                  "jobID" + "," +
					                  "groupStatus" +") values( "+
					                  ((Integer)insertFields.get("deviceId")).intValue()+", "
					                  +time+ ", '"+
					                  "Backup Express"+"'" +
					                  ", '"+sqlText(insertFields.get("jobName"))+ "'" +
					                  ", "+((Long)groupFields.get("groupStartTime")).longValue() + ", '"+
					                  sqlText((String)insertFields.get("jobID"))+"'"+", '"+
					                  sqlText(groupFields.get("groupStatus"))+"'"+")"+
					                  " ON DUPLICATE KEY UPDATE " + "groupStatus" + "='" +
					                  (sqlText(groupFields.get("groupStatus"))+ "'");
					            msg 		= "Insert stmt = " + updateStmt;
					            m_Logger.debug(msg);
						          connection.executeUpdate(updateStmt);
				
		}								
		finally {
			// Runs even when a query or update throws SQLException, so the connection is always
			// handed back to DataManager.
			dataMgr.releaseConnection(connection);
		}
	}

	/**
	 * insertFields must hold taskStatus (non-null), time, endTime, runTime, totalFiles and
	 * filesFailed as Longs, taskID and deviceId as Integers, and migratedMB and duplicatedMB as
	 * Doubles. The duplicate check runs before any write, so it sees the table as it was before
	 * this report.
	 */
	public void insertTaskData(String buServerName, Map insertFields, Map taskFields)
	throws  SQLException, IllegalAccessException, NoSuchFieldException
	{
		/**
		 * Inserts or updates the task row in bex_task_summary.
		 * For a failed task that is not a duplicate, a trap is sent and,
		 * unless the task is waiting to retry, the failed backup script is run.
		 */
		 m_Logger.info(" insertTaskData buServerName: "+buServerName +" insertFields "+insertFields);
		// Can only become true for a Failed task. It decides whether the trap and script step
		// below runs.
		boolean duplicateClientFound = false;
		//Extracting the TT-IP and ClientName to get unique client.
                String clientNameWithIP =   (String)insertFields.get("client");
                // The device ID is resolved from the raw client value, before the next lines
                // replace it. It is stored as clientDevId so the lookups can match a row by ID as
                // well as by name.
                int    clientDevId =getClientId(clientNameWithIP,insertFields);
                insertFields.put("clientDevId",new Integer((int)clientDevId));
      		String originalClientName="";
		String updateClientString ="";
		m_Logger.debug("BEXActivityDatabaseHandler.insertTaskData() clienNameWithIP "+clientNameWithIP +"clientName->"+ BackupUtil.extractClientName(clientNameWithIP));
                // From here on, every query, insert, trap and script argument uses the extracted
                // name rather than the raw value.
                insertFields.put("client",BackupUtil.extractClientName(clientNameWithIP));
		
		String taskStatus 		= (String) insertFields.get("taskStatus");
		// taskState and retCode are read, with "N/A" when absent, before they are removed from the
		// maps. They are still needed for the trap and the script, but the removal keeps them out
		// of the insert built from insertFields.
		String taskState		= (insertFields.get("taskState") == null) ? "N/A" : (String)insertFields.get("taskState");
		String retCode			= (taskFields.get("retCode") == null) ? "N/A" : (String)taskFields.get("retCode");
			
		//Remove the fields from the 'insertFields' Map.
		insertFields.remove("taskState");
		
		// Remove the fields from the 'taskFields' Map.
		taskFields.remove("retCode");
		
		// Check whether this failed task is already recorded for the client
		if (taskStatus.equalsIgnoreCase("Failed")) {
			// Opens its own connection, and it compares the already extracted client name.
			if (isDuplicateClient(insertFields))
				duplicateClientFound = true;
		}

		DataManager		dataMgr	= DataManager.getInstance();
		DataConnection 	connection = null;

		try {
		        connection	= dataMgr.getConnection();
			String backupType         =  (String) insertFields.get("backupType");
			// Restore tasks are written only when the status is not exactly "In Progress" (a
			// case-sensitive compare) and the client is non-empty. For example, a Restore report
			// that is "In Progress" writes nothing, though the alert step below still runs. Other
			// backup types are written whatever their status.
			if(backupType != null && backupType.equalsIgnoreCase("Restore")){
				String client		  =  (String) insertFields.get("client");
				if(!taskStatus.equals("In Progress") && 
                 			client != null && client.length() > 0) {
			            // The lookup below finds a row with the same time or still marked In
			            // Progress, for the same taskID, jobID and DeviceId. Its client must be
			            // this name, this clientDevId, or the placeholder 'ttunknown'. This lets a
			            // later report complete a row first stored while running or under an
			            // unknown client.
			            m_Logger.info("client deviceid in BEX Activity DB Handler : "+((Integer)insertFields.get("clientDevId")).intValue());
				    /* Look up the entry by client name or client device id; if it exists
				     update it with the new details, otherwise insert it. */				
		
				    String query = "select " + 
				    	"time"+ "," +
				    	"Client"+ " from "+
				    	"bex_task_summary" + " where (" +
					    "time" + "=" +
					    ((Long)insertFields.get("time")).longValue()+ " OR " +
					    "taskStatus" + "="+
					   "\'In Progress\'" + ")" + " AND " +
					   "taskID" + "="+
					    "\'" + ((Integer)insertFields.get("taskID")).intValue() + "\'" + " AND (" +
					    "Client"+"="+
					    "\'"+sqlText(insertFields.get("client"))+"\' OR "+
					    "clientDevId"+" = "+
					    ((Integer)insertFields.get("clientDevId")).intValue()+" OR "+
   					    "Client"+" ="+
					    "\'ttunknown\') AND " +
	                                    "jobID" + "="+
		                            "\'"+sqlText((String)insertFields.get("jobID")) + "\'" + " AND " +
					    "DeviceId" + " =" +
					    ((Integer)insertFields.get("deviceId")).intValue();
				    String msg = "select query in BEX Activity DB handler is = " + query;
				    m_Logger.info(msg);
				    //execute the query
				    ResultSet rs =  connection.executeQuery(query);
				    // Only the first match is read here. The update's WHERE repeats the select's
				    // condition, so it changes every row that matches.
				    if(rs.next()) { 
					    String updateStmt	= "";
					    originalClientName = rs.getString("client");	
					    m_Logger.info("originalClientName is : "+originalClientName +" and clientname is : "+(String)insertFields.get("client"));
    					    // The stored client name is replaced only when it was the 'ttunknown'
    					    // placeholder. For example, a stored 'ttunknown' with a new client
    					    // "hostA" adds client='hostA' to the SET list. Otherwise
    					    // updateClientString stays empty and the stored name is kept.
    					    if(originalClientName.equalsIgnoreCase("ttunknown")){
                                                     updateClientString = ", "+
                                                       "client"+"=\'"+sqlText((String)insertFields.get("client"))+"\' ";
                                               } 
					    m_Logger.info("updateClientString is: "+updateClientString);
			
					    // totalSize is concatenated as the map value's string form without quotes,
					    // while the text fields go through sqlText inside single quotes.
					    updateStmt = "update " + "bex_task_summary" + " set " + "taskStatus" + "=" +
						         "\'" + sqlText(taskStatus)+ "\'" +
						   ", " + "totalSize" + "=" +
						         insertFields.get("totalSize") +  ", " +
						   "endTime" + "=" +
						         ((Long)insertFields.get("endTime")).longValue()+ ", " +
						   "source" + "=" +
						   "\'" + sqlText(insertFields.get("source")) + "\'" + ", " +
                                                   "`partition`" + "=" +
                                                   "\'" + sqlText(insertFields.get("partition")) + "\'" + ", " +
						   "totalFiles" + "=" +
						         ((Long)insertFields.get("totalFiles")).longValue()+ ", " +
						   "filesFailed" + "=" +
						         ((Long)insertFields.get("filesFailed")).longValue()+ ", " +

						   "volser" + "=" +
						   "\'" + sqlText(insertFields.get("volser")) + "\'" + ", " +
						   "drive" + "=" +
						   "\'" + sqlText(insertFields.get("drive")) + "\'" + ", " +
						   "runTime" + "=" +
						         ((Long)insertFields.get("runTime")).longValue()+ ", " +
						   //Migration fields
						   "destinationClient" + "=" +
						   "\'" + sqlText(insertFields.get("destinationClient")) + "\'" + ", " +
						   "destination" + "=" +
						   "\'" + sqlText(insertFields.get("destination")) + "\'" + ", " +

						   "destinationVolser" + "=" +
						   "\'" + sqlText(insertFields.get("destinationVolser")) + "\'" + ", " +
						   "migratedMB" + "=" +
						         ((Double)insertFields.get("migratedMB")).doubleValue()+ ", " +
						   "duplicatedMB" + "=" +
						         ((Double)insertFields.get("duplicatedMB")).doubleValue() +  updateClientString+" WHERE (" +
						   "time" + "=" +
						         ((Long)insertFields.get("time")).longValue()+ " OR " +
						         "taskStatus" + "="+
					                 "\'In Progress\'" + ")" + " AND " +
						         "taskID" + "="+
					   		 "\'" + ((Integer)insertFields.get("taskID")).intValue() + "\'" + " AND (" +
						         "Client"+"=" +
					   	         "\'"+sqlText(insertFields.get("client"))+"\' OR "+
					                 "clientDevId"+" = "+
					                 ((Integer)insertFields.get("clientDevId")).intValue()+" OR "+
	   					         "Client"+"="+
					                 "\'ttunknown\' ) AND " +
	                                         "jobID" + "="+
		                                 "\'"+sqlText((String)insertFields.get("jobID")) + "\'" + " AND " +
						         "DeviceId" + " =" +
						         ((Integer)insertFields.get("deviceId")).intValue();
		
						msg 								= "Update stmt = " + updateStmt;
						m_Logger.info(msg);
						connection.executeUpdate(updateStmt);
					    }
					else {
					    //if resultset found empty. then insert it into the table

					        //insert the information into the BEX_task_summary table.
					        String  insert		= dataMgr.buildSQLInsertStatement("bex_task_summary", insertFields);
					        // No row matched, so a new row is built from every entry left in
					        // insertFields. By now these include clientDevId and the extracted
					        // client name, and taskState has been removed.
					        msg  		= "Insert stmt = " + insert;
					        m_Logger.info(msg);
				                connection.executeUpdate(insert);
					}
                                }
                        }
                        else {
                                // For non-Restore tasks the lookup runs for any status. An "In
                                // Progress" report therefore inserts a row, and a later report
                                // with the same taskID, jobID and device finds it through the In
                                // Progress clause and updates it.
                                String query = "select " +
                                        "time"+ "," +
                                        "Client"+ " from "+
                                        "bex_task_summary" + " where (" +
				        "time" + "=" +
				        ((Long)insertFields.get("time")).longValue()+ " OR " +
				        "taskStatus" + "="+
					       "\'In Progress\'" + ")" + " AND " +
					"taskID" + "="+
					       "\'" + ((Integer)insertFields.get("taskID")).intValue() + "\'" + " AND (" +
					"Client"+"="+
					       "\'"+sqlText(insertFields.get("client"))+"\' OR "+
					"clientDevId"+" = "+
					       ((Integer)insertFields.get("clientDevId")).intValue()+" OR "+
   					"Client"+" ="+
					       "\'ttunknown\') AND " +
	                                "jobID" + "="+
		                               "\'"+sqlText((String)insertFields.get("jobID")) + "\'" + " AND " +
					"DeviceId" + " =" +
					       ((Integer)insertFields.get("deviceId")).intValue();
				String msg = "select query in else block= " + query;
				m_Logger.info(msg);
				//execute the query
				ResultSet rs =  connection.executeQuery(query);
				if(rs.next()) {
					String updateStmt	= "";
					originalClientName = rs.getString("client");
					m_Logger.info("originalClientName is : "+originalClientName +" and clientname is : "+(String)insertFields.get("client"));
    					// Same placeholder rule as in the Restore branch: the client name is
    					// rewritten only when the stored row holds 'ttunknown'.
    					if(originalClientName.equalsIgnoreCase("ttunknown")){
	                                          updateClientString = ", "+
        	                                  "client"+"=\'"+sqlText((String)insertFields.get("client"))+"\' ";
                	                        } 
	                                m_Logger.info("updateClientString is: "+updateClientString);
					// Sets the same columns as the Restore branch, in a different order, with the
					// same WHERE condition as the select above.
					updateStmt		= "update " + "bex_task_summary" + " set " + "taskStatus" + "=" +
						"\'" + sqlText(taskStatus)+ "\'" +
					     ", " + "totalSize" + "=" +
						   insertFields.get("totalSize") + ", " +
					     "endTime" + "=" +
						   ((Long)insertFields.get("endTime")).longValue()+ ", " +
					     "source" + "=" +
					     "\'" + sqlText(insertFields.get("source")) + "\'" + ", " +
                                             "`partition`" + "=" +
                                             "\'" + sqlText(insertFields.get("partition")) + "\'" + ", " +
					     "drive" + "=" +
					     "\'" + sqlText(insertFields.get("drive")) + "\'" + ", " +
					     "totalFiles" + "=" +
						   ((Long)insertFields.get("totalFiles")).longValue()+ ", " +
					     "filesFailed" + "=" +
						   ((Long)insertFields.get("filesFailed")).longValue()+ ", " +


					     "volser" + "=" +
					     "\'" + sqlText(insertFields.get("volser")) + "\'" + ", " +
					     "runTime" + "=" +
						   ((Long)insertFields.get("runTime")).longValue()+ ", " +
					     //Migration fields
					     "destinationClient" + "=" +
					     "\'" + sqlText(insertFields.get("destinationClient")) + "\'" + ", " +
					     "destination" + "=" +
					     "\'" + sqlText(insertFields.get("destination")) + "\'" + ", " +

					     "destinationVolser" + "=" +
					     "\'" + sqlText(insertFields.get("destinationVolser")) + "\'" + ", " +
					     "migratedMB" + "=" +
						   ((Double)insertFields.get("migratedMB")).doubleValue()+ ", " +
					     "duplicatedMB" + "=" +
						   ((Double)insertFields.get("duplicatedMB")).doubleValue() + updateClientString+" WHERE (" +
					     "time" + "=" +
						   ((Long)insertFields.get("time")).longValue()+ " OR " +
				             "taskStatus" + "="+
					             "\'In Progress\'" + ")" + " AND " +
					     "taskID" + "="+
				                     "\'" + ((Integer)insertFields.get("taskID")).intValue() + "\'" + " AND (" +
					     "Client"+"=" +
				                     "\'"+sqlText(insertFields.get("client"))+"\' OR "+
					     "clientDevId"+" = "+
					             ((Integer)insertFields.get("clientDevId")).intValue()+" OR "+
   					     "Client"+"="+
					             "\'ttunknown\' ) AND " +
	                                     "jobID" + "="+
		                             "\'"+sqlText((String)insertFields.get("jobID")) + "\'" + " AND " +
					     "DeviceId" + " =" +
					             ((Integer)insertFields.get("deviceId")).intValue();
		
					msg 								= "Update stmt = " + updateStmt;
					m_Logger.info(msg);
					connection.executeUpdate(updateStmt);
				}
				else {
					//insert the information into the BEX_task_summary table.
					String  insert		= dataMgr.buildSQLInsertStatement("bex_task_summary", insertFields);
					// Reached when no row matched in the non-Restore branch, so the task is stored
					// as a new row.
					msg  		= "Insert stmt = " + insert;
					m_Logger.info(msg);
					connection.executeUpdate(insert);
				}
			}
			// Runs after the write in either branch. It is skipped when an identical Failed row
			// was found before the write. For example, the same failed report delivered twice
			// sends only one trap.
			if(taskStatus.equalsIgnoreCase("Failed") && duplicateClientFound == false) {
				String jobName = (String) insertFields.get("jobName");
				String client  = (String) insertFields.get("client");
				long endTime =((Long)insertFields.get("endTime")).longValue();
				int deviceId = ((Integer)insertFields.get("deviceId")).intValue();
				String msg = "buServerName = "+buServerName+ " client = "+client + " jobName = "+jobName + " endTime = "+ endTime + " taskState = " + taskState + 
				" retCode =  " + retCode; 
				m_Logger.info(msg);
		
				//Check the "taskState" to find out the correct event to send out the queue.
				//sending trap's
				if(taskState.equalsIgnoreCase("Waiting-to-retry")) {
		       				// For a task waiting to retry, only this trap is sent, and no script
		       				// is run.
		       				BackupUtil.sendBackupClientFailingTrap(deviceId, buServerName,3,client,jobName, endTime, taskState);
m_Logger.info(" BEXActivityDatabaseHandler.insertData() taskState ->"+taskState);
					}
				else {
					// For any other failed state, the failed trap is sent and then the external
					// failed-backup script runs with the job, client, end time, job ID and the
					// retCode captured earlier.
					BackupUtil.sendBackupClientFailedTrap(deviceId,buServerName,3,client,jobName, endTime);
					//Make the call to execute the shell script.
					ExternalScripts.getInstance().runFailedBackupScript(buServerName, (String)insertFields.get("jobName"),
							(String)insertFields.get("client"), ((Long)insertFields.get("endTime")).longValue(),
							(String)insertFields.get("jobID"), retCode, "N/A" );
				}
			}
		} finally {
		  // Releases the connection even if a statement or a trap call throws.
		  dataMgr.releaseConnection(connection);
		}
	}

	//returns true if the client is has duplicate status, else returns false.
	private boolean isDuplicateClient(Map insertFields) {
		// Unlike the task lookups, this one needs an exact time match with status Failed, along
		// with the same taskID, client, jobID and DeviceId. An In Progress row therefore never
		// counts as a duplicate.
		boolean isDuplicateClient = false;
		DataManager	dataMgr				= DataManager.getInstance();


		DataConnection 		connection 	= null;
		try {
			connection	= dataMgr.getConnection();

	
		String query = "select " + 
			"time"+ " from "+
			"bex_task_summary" + " where " +
			"time" + "=" +
			((Long)insertFields.get("time")).longValue()+ " AND " +
			"taskID" + "="+
			"\'" + ((Integer)insertFields.get("taskID")).intValue() + "\'" + " AND " +
			"Client"+"=" +
			"\'"+sqlText((String)insertFields.get("client"))+ "\'" + " AND " +
			"jobID" + "="+
			"\'"+sqlText((String)insertFields.get("jobID")) + "\'" + " AND " +
			"DeviceId" + " =" +
			((Integer)insertFields.get("deviceId")).intValue() + " AND " +
			"taskStatus" + " =" +
			"\'" + "Failed"+ "\'";
		String msg = "select query = " + query;
		m_Logger.debug(msg);
		ResultSet rs =  connection.executeQuery(query);
		// Any matching row is enough; the row itself is not read.
		if(rs.next()) {
			isDuplicateClient = true;
		}
		}
		catch(SQLException se) {
			m_Logger.error(se);
			// A database error is logged and reported as "not a duplicate", so the caller goes on
			// to send the trap.
			return isDuplicateClient;
		}
		finally {
			dataMgr.releaseConnection(connection);
		}
		return isDuplicateClient;
	}

	// Escapes a value for use inside a single-quoted SQL string literal.
	private static String sqlText(Object value) {
		// String.valueOf turns null into the text "null". Backslashes are then doubled and single
		// quotes doubled. For example, O'Neil\x becomes O''Neil\\x.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
}
