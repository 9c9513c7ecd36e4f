/*
 * Writes one parsed session into as_sessions_summary. insertData resolves the client to a device
 * id and reduces the client to a bare name. It then updates the row matching device, start time,
 * client, job id and session id, or inserts a new row when none matches. A Failed session also
 * raises a failure trap and runs the failed-backup script, unless isDuplicateClient found an
 * earlier Failed row under the same key. getASVClientId splits a raw client string into a name and
 * an address, registers clients not yet in the host identity map, and picks a device id for the
 * client.
 */
package parse.sys.backup.arcserve;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.StringTokenizer;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupClientsMetaData;
import parse.sys.backup.BackupDatabaseHandler;
import parse.sys.backup.utils.AddressFinder;
import parse.sys.backup.utils.ExternalScripts;

/**
 * Database handling class for Arcserve activity mechanism.
 * It is a subclass of BackupDatabaseHandler containing method definitions to 
 * insert activity record information into the database.
 * 
 *
 */
public class ArcServeActivityDatabaseHandler extends BackupDatabaseHandler implements
		BuModuleConstants,BackupConstants 
{
	private ArcServeActivityDatabaseHandler m_ArcServeActivityDataInsertor;
	private static Logger m_Logger = Logger.getLogger(ArcServeActivityDatabaseHandler.class.getName());
	
	/**
	 * Private constructor; instances are created through getInstance()
	 *
	 */
	private ArcServeActivityDatabaseHandler() 
	{
	}
	
	/**
	 * Method to get an instance to ArcServeActivityDatabaseHandler class
	 * @return instance of ArcServeActivityDatabaseHandler class
	 */
	public static ArcServeActivityDatabaseHandler getInstance()
	{
		// Returns a new object on every call, so no instance is shared between callers.
		return new ArcServeActivityDatabaseHandler();
	}
	
	/**
	 * Method to insert backup activity data into the 'as_sessions_summary' table
	 * @param buServerName Name of the backup server
	 * @param insertFields Map containing the information as a name-value pair
	 * @throws SQLException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	public void insertData(String buServerName,Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException 
	{
		boolean duplicateClientFound = false;
		//trim of hostIP from client if any
		String clientNameWithIP = (String) insertFields.get("client");
		// The raw client string is resolved before extractClientName shortens it, so the lookup
		// sees any address it carries. The shortened name is what the row stores and what the
		// queries below match on.
		int clientDevId = getClientId(clientNameWithIP,insertFields);
		m_Logger.debug("ArcServeActivityDatabaseHandler.insertData() CleintDeviceId and cleintWithIP -->"+clientDevId +"--"+clientNameWithIP);
		insertFields.put("clientDevId", new Integer(clientDevId));
		String client = BackupUtil.extractClientName(clientNameWithIP);
		insertFields.put("client",client);
		String sessionStatus = (String)insertFields.get("sessionStatus");
		
		// The map must contain sessionStatus; a session without one throws NullPointerException
		// here.
		if( sessionStatus.equalsIgnoreCase("Failed")  )
		{
			// The check runs before the write. After the update or insert below, the current
			// Failed session would always find itself.
			if( isDuplicateClient(insertFields) )
				duplicateClientFound=true;
		}
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection connection = null;
		try 
		{
			connection = dataMgr.getConnection();
			// The row key is deviceId, Time, Client, jobID and sessionID. Both time and deviceId
			// must be present for the casts to succeed.
			String query = "select Time from as_sessions_summary where deviceId =" + ((Integer) insertFields.get("deviceId")).intValue() +
					" AND " + "Time" + "=" + ((Long) insertFields.get("time")).longValue() + " AND " + "Client" + "='" +
					(String) insertFields.get("client")+ "'" + " AND " + "jobID" + "='" +
					(String) insertFields.get("jobID") + "'" + " AND " + "sessionID" + "='" +
					(String) insertFields.get("sessionID")+"'";
			String msg = "select query = "+ query;
			m_Logger.info(msg);
			ResultSet rs1 = connection.executeQuery(query);
			if( rs1.next())
			{
				// When elapsed or end time is absent, the column is assigned to itself (for
				// example "sessionEndTime=sessionEndTime"), which keeps the stored value. The
				// sizes and counts have no such guard and must be present in the map.
				String update1 = "update " + "as_sessions_summary" + " set " +
					"sessionStatus=" + "'" + sessionStatus + "'" + ", " +
					"sessionElapsedTime" + "=" + (insertFields.get("sessionElapsedTime") == null ? "sessionElapsedTime" : insertFields.get("sessionElapsedTime")) + ", " +
					"sessionEndTime" + "=" + (insertFields.get("sessionEndTime") == null ? "sessionEndTime" : insertFields.get("sessionEndTime")) + ", " +
					"sessionDiskSize" + "=" + ((Double) insertFields.get("sessionDiskSize")).doubleValue() + ", " +
					"sessionMediaSize" + "=" + ((Double) insertFields.get("sessionMediaSize")).doubleValue() + ", " +
					"sessionDirectories" + "=" + ((Integer) insertFields.get("sessionDirectories")).intValue() + ", " +
					"sessionFiles" + "=" + ((Integer) insertFields.get("sessionFiles")).intValue() + ", " +
					"sessionSkips" + "=" + ((Integer) insertFields.get("sessionSkips")).intValue() + ", " +
					"dataSource" + "=" + "'" + (String) insertFields.get("dataSource") + "'" +
					" WHERE " + "deviceId" +" ="+ ((Integer) insertFields.get("deviceId")).intValue() +
					" AND " + "Time" + "=" + ((Long) insertFields.get("time")).longValue() + " AND " + "Client" + "='" +
					(String) insertFields.get("client")+ "'" + " AND " + "jobID" + "='" +
					(String) insertFields.get("jobID") + "'" + " AND " + "sessionID" + "='" +
					(String) insertFields.get("sessionID")+"'";
				msg = "Update stmt = "+ update1;
				m_Logger.info("ArcServeActivityDatabaseHandler ::" + msg);
				connection.executeUpdate(update1);
			}
			else
			{
				// Every map entry becomes a column, including clientDevId added above, so the map
				// keys must match the table's column names.
				String insert = dataMgr.buildSQLInsertStatement("as_sessions_summary",insertFields);
				msg = "Insert stmt = "+ insert;
				m_Logger.debug(msg);
				connection.executeUpdate(insert);
			}
		} 
		finally 
		{
			// The connection is released even when a query throws. The SQLException then reaches
			// the content handler, which counts duplicate entries.
			dataMgr.releaseConnection(connection);
		}
		
		//sends backup failed trap
		if(  sessionStatus.equalsIgnoreCase("Failed") && !duplicateClientFound )
		{
			String jobID = (String) insertFields.get("jobID");
			// Falls back to the start time when no end time was parsed; for example, a missing end
			// time with a time of 1200 reports 1200.
			long sessionEndTime = insertFields.get("sessionEndTime") != null ? (Long) insertFields.get("sessionEndTime") : (Long) insertFields.get("time");
			int deviceId = (Integer) insertFields.get("deviceId");
			String msg = "buServerName = " + buServerName + 
                        	" client = " + client + 
                        	" jobID = " + jobID +
                        	" endTime = " + sessionEndTime;
                	m_Logger.debug(msg);
    			BackupUtil.sendBackupClientFailedTrap(deviceId, buServerName, 4, client, jobID, sessionEndTime);
			ExternalScripts.getInstance().runFailedBackupScript(buServerName, (String) insertFields.get("jobID"), client, sessionEndTime);
		}
	}
	

	/**
	 * Returns true when a Failed row already exists under the same five-column key. An SQL error
	 * is only logged and yields false, so the trap is then still sent.
	 */
	private boolean isDuplicateClient( Map insertFields )
	{
		boolean isDuplicateClient = false;
		DataManager dataMgr = DataManager.getInstance();
		DataConnection connection = null;
		try
		{
			connection = dataMgr.getConnection();
			String query = 	"select Time from as_sessions_summary where Time=" + ((Long) insertFields.get("time")).longValue() + " AND " + "sessionID" +
					 "='" + (String) insertFields.get("sessionID")+"'" + " AND " + "Client" +"='"+ 
					(String) insertFields.get("client") + "'" +" AND " + "jobID" +"='"+ 
					(String) insertFields.get("jobID") +"'"	+ " AND " + "DeviceId" +" ="+ ((Integer) insertFields.get("deviceId")).intValue()	+ 
					" AND " + "sessionStatus" + " ='" + "Failed" + "'";
					
			String msg = "select query = "+ query ;
			m_Logger.debug(msg);
			ResultSet rs = connection.executeQuery(query);
			if( rs.next() )
				isDuplicateClient = true;
		}
		catch( SQLException se)
		{
			m_Logger.error(se);
		}
		finally
		{
			dataMgr.releaseConnection(connection);
		}
		return isDuplicateClient;
	}
	
	
	
	/**
	 * The client is trimmed before the try, so a null client throws out of this method. The client
	 * is cut to 100 characters. The collecting device id is the default result.
	 */
	protected int getASVClientId(String client,Map insertFields )
	{
		final String METHOD_NAME = "getASVClientId";
		int clientDevId = ((Integer)insertFields.get("deviceId")).intValue();
		client = client.trim();
		if( client.length() > 100 )
			 client = client.substring(0,100);
		 try
		 {
		         if (client != null && client.length()>0)
		         {
		        	 //the incoming name may carry the ip address in brackets or be a plain machine name
		        	 //eg:machineName(192.168.2.197)/sessionName/X:\ OR /(192.168.2.197).....
		        	 //& eg:machineName/sessionName/X\ OR /......
		        	 String orgClient=client;
		        	 String clientIP="";
		        	     // With both brackets present, the name is the text before the last "("
		        	     // and the address is the text between the last "(" and the last ")". For
		        	     // example, "srv1(addr)/s/X:" gives "srv1" and "addr".
		        	     if ((client.indexOf("(") >= 0 && client.indexOf(")") >= 0))
		        	     {
		        	         int firstbracket = client.lastIndexOf("(");
		        	         int lastbracket = client.lastIndexOf(")");
		        	         client = orgClient.substring(0,firstbracket).trim();
	        	             clientIP=orgClient.substring(firstbracket+1,lastbracket).trim();
		        	     }
		        	     else if (client.indexOf("\\") >= 0)
		        	     {
		        	    	 // The delimiter set is a single backslash, and only the first segment
		        	    	 // is kept; for example, "srv1\share" gives "srv1".
		        	    	 StringTokenizer tokenizer = new StringTokenizer(client, "\\\\");
		        	    	 client=((String)(tokenizer.nextToken())).trim();		        		 
		        	     }	        	     
		        	 // Removes a lone bracket left over, such as one without its partner from the
		        	 // branches above.
		        	 if(client.indexOf("(") >= 0)
		        	 {
		        		 int firstbracket = client.lastIndexOf("(");
		        		 client = client.substring(0,firstbracket).trim();
		        	 }
		        	 else if( client.indexOf(")") >= 0)
		        	 {
		        		 int lastbracket = client.lastIndexOf(")");
		        		 client = client.substring(0,lastbracket).trim();
		        	 }
		        	 if( client.indexOf("@") >= 0)
		        	 {
		        		 // Drops only the first character; for example, "@srv1" becomes "srv1".
		        		 client = client.substring(1,client.length()).trim(); 
		        	 }
		             Map hosts = getHostsIdentity();
		             boolean clientPresent= false;
                             // An empty name is stored as "UnKnown" rather than left blank.
                             if( client == null || client.length() == 0 )
                                  client = "UnKnown";
                             if(clientIP == null || clientIP.length() == 0)
                            	 clientIP = AddressFinder.getRemoteIP(client);
 		             String clientName=client;
 		             // With client mapping on, only the first dot-separated label is used for
 		             // matching; for example, "srv1.a.b" is looked up as "SRV1".
 		             if( isClientMapEnabled() )
		             {
 		            	StringTokenizer tokenizer = new StringTokenizer(client, ".");
 		            	if ( tokenizer.hasMoreTokens() )	
 		            		clientName = tokenizer.nextToken();
		             }
		             //modify the client name to uppercase
		             String clientUpperCase = clientName.toUpperCase();
			     // The host identity map is keyed by upper-case name or by address, with Integer
			     // device ids as values.
			     if( hosts.size() > 0 )
			     {
			         int devId = 0;
			         int devId1 = 0;
			         if( hosts.containsKey(clientUpperCase) ||
			             hosts.containsKey(clientIP) )
			         {
			             clientPresent = true;
			         }
			     }
			     // An unknown client is added as a device, and its name and address are recorded
			     // as identities. A known client is put in a backup group when it is not already
			     // in one.
			     if ( !clientPresent )
			     {  
			         boolean success = BackupClientsMetaData.addClientDevice(client,clientIP,clientDevId);
			         if ( success )   
			         {
			             int clientId = BackupClientsMetaData.isClientPresent(client,clientIP);
			             if ( clientId != 0 )
			             {
			                 BackupClientsMetaData.addClientToHostIdentity(clientId,client);
			                 if( clientIP != null && clientIP.length() > 0 )
			                     BackupClientsMetaData.addClientToHostIdentity(clientId,clientIP);                                                     
			             }   
			         }
			     }
			     else
			     {
			         int clientId = BackupClientsMetaData.isClientPresent(client,clientIP);
			         boolean isClientPresent = isClientInBuGroups(clientId);
			         if( clientId != 0 )
			         {
			             if( !isClientPresent )
			             {
		                         BackupClientsMetaData.addClientToBackupGroup(clientId,true);
			             }
			         }
			     }	
			     // The name match wins. The address is tried when the name is absent or maps to 0.
			     // hosts was read before any registration above.
			     if( hosts.containsKey(clientUpperCase) )
			         clientDevId = ((Integer)hosts.get(clientUpperCase)).intValue();
			     if ( clientDevId == 0 || !hosts.containsKey(clientUpperCase) )
			     {
			         if( hosts.containsKey(clientIP) )
			         clientDevId = ((Integer)hosts.get(clientIP)).intValue();
			     }
		         }
		        // When no match gave a non-zero id, the collecting device's id is used.
		        if(clientDevId == 0)
	                 clientDevId = ((Integer)insertFields.get("deviceId")).intValue();
		      }	
		      catch (SQLException se) 
		      {
		         // Errors are only logged. The method then returns whatever id had been set when
		         // the error occurred.
		         m_Logger.error(se);
		      }
		      catch(Exception e)
				{
					String msg =  e.getMessage();
					m_Logger.info(msg);
					m_Logger.error(e);
				}
		return clientDevId;
	}
 }
