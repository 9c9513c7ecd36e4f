/*
 * Resolves a backup client's name, optionally tagged with its IP, to a device ID by looking it up
 * in the device_to_hostidentity table, falling back to the backup server's own device ID when
 * nothing matches. getClientId may also register an unknown client and its host identities through
 * BackupClientsMetaData and link a known client to a backup group. getClientIdFromExceptions only
 * reads. The client-mapping setting from server_setup decides whether names are cut to their first
 * dot-separated label, both when keys are built in loadHostIdentities and when a client name is
 * looked up. Each database helper releases its DataManager connection in a finally block.
 */
package mod.sys.backup.util;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import mod.sys.backup.BackupConstants;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupClientsMetaData;
import parse.sys.backup.utils.AddressFinder;

/**
 * 
 * This class is designed for performing backup related DB calls.
 *
 */

public class BackupDBUtil implements BuModuleConstants,BackupConstants,java.io.Serializable
{

	private final String CN = BackupDBUtil.class.getName();

	// log4j Logger
	private Logger	m_Logger = Logger.getLogger(BackupDBUtil.class.getName());
	/**
	 * The constructor overwrites this with the server_setup value, and getClientIdFromExceptions
	 * and loadHostIdentities read this cached copy.
	 */
	private boolean m_isClientMapEnabled = true;
	
	public BackupDBUtil() {
		m_isClientMapEnabled =  isClientMappingEnabled();
	}
   
   /** 
	* retrieves the client ID based on the client name that is specified, using
	* the backup server's device ID taken from insertFields.
	*/
	public int getClientId(String client, Map insertFields)
	{
	   // insertFields must hold an Integer under "deviceId". A missing key or a non-Integer value
	   // throws here, and nothing in this method catches it.
	   int buServerDevId = ( (Integer)insertFields.get("deviceId")).intValue(); 
	   return getClientId(client, buServerDevId);
	}
		
   /**  Gets the host identity info from the host identity table.   */
    public Map getHostIdentities() throws SQLException
    {
       // Queries the full table on every call. No result is cached between calls.
       return loadHostIdentities();
	}

	/** Returns a boolean indicating if client mapping is enabled or not */
	public boolean isClientMapEnabled() {
	   return m_isClientMapEnabled;
	}
	/** 
	* retrieves the client ID based on the client name that is specified. The client
	* is looked up in the host identity table by name and IP; an unknown client is
	* added first. If no ID is found, the Backup SERVER just goes with it and assumes
	* it is who it is.
	*  
	*/
   public int getClientId(String client, int buServerDevId) 
   {
	 m_Logger.info("Inside BackupDBUtil.getClientId() for Client: "+ client);
	  
	  // Starts as the server's ID, so any failure inside the try block still returns the server.
	  int clientDevId = buServerDevId;	  
	  m_Logger.debug("BackupDBUtils.getClientId() clientName->" + client + " and clientDevId = "+ clientDevId);
	  client = client.trim();
	  String clientIP = "";
	  if (client.indexOf("#tt#")!= -1 )
	  {	
		  String[] splitClientIP = client.split("#tt#");
		  client = splitClientIP[0];
		  if (splitClientIP.length == 2) {
		  clientIP = splitClientIP[1];
		  }
		  m_Logger.info("BackupDBUtils.getClientId(): ClientIP is Set at Agentside and ClientName = " + client + 
				  "--> ClientIP = " + clientIP);
	  }
	  // otherwise resolve the client IP on the collector side
	  else
	  {
		  clientIP = AddressFinder.getRemoteIP(client);
		  m_Logger.debug("BackupDBUtils.getClientId(): ClientIP is Set at CollectorSide and ClientName = " + client + 
				  "-->ClientIP = " + clientIP);
	  }
	  try {
		
		if (client != null && client.length() > 0) 
		{	
		  Map hosts = loadHostIdentities();
		  m_Logger.info("Number of hosts in host identity table = " + hosts.size());
		  boolean clientPresent = false;
		  String clientName = client; 
		  // Re-reads the setting from the database rather than using the cached field. With
		  // mapping on, "db01.sales.local" is compared as "db01", which matches the shortened keys
		  // that loadHostIdentities stores.
		  if (isClientMappingEnabled()) {
			 StringTokenizer tokenizer = new StringTokenizer(client, ".");
		  	 if (tokenizer.hasMoreTokens()) {
		  		clientName = tokenizer.nextToken();
		  	 }
		  }
		
		  String clientUpperCase = clientName.toUpperCase();
		  
		  // A client counts as present only when both its upper-cased name and its IP are keys. A
		  // known name seen with a new IP goes down the registration path.
		  if (hosts.size() > 0 && hosts.containsKey(clientUpperCase) && hosts.containsKey(clientIP)) 
		  {
			clientPresent = true;	 	
		  }
		                   
		  m_Logger.info("In BackupDBUtil.getClientId() clientPresent = " + clientPresent);
		  /**
		  *	Check if client is present or not..If it is not present ,we will add the Client
		  * to client devices and client to host identity.
		  */  		  
		  if (!clientPresent) 
		  {
			 // After the device is added, its new ID is looked up and both the name and the IP are
			 // recorded as host identities. The local map is updated as well, so the resolution
			 // below finds the new ID without reloading the table.
			 boolean success = BackupClientsMetaData.addClientDevice(client,clientIP, buServerDevId);
			 //add the client to host ident tables
			
			 if (success) 
			 {
				int clientId = BackupClientsMetaData.isClientPresent(client,clientIP);
				if (clientId != 0) 
				{
					BackupClientsMetaData.addClientToHostIdentity(clientId,client);
					hosts.put(client,new Integer(clientId));
					hosts.put(clientUpperCase,new Integer(clientId));
					
					if (clientIP != null && clientIP.length() > 0)
					{
						BackupClientsMetaData.addClientToHostIdentity(clientId,clientIP);
						hosts.put(clientIP,new Integer(clientId));
					}
				}
			}
		}  
		else 
		{
			// For a known client, checkAndAddClientToBackupGroup is called when the client already
			// has a row in device_to_backupgroups. Otherwise addClientToBackupGroup is called.
			// Both are skipped when the ID lookup returns 0.
			int clientId = BackupClientsMetaData.isClientPresent(client,clientIP);
			boolean isClientPresent = isClientInBuGroups(clientId);
			int ClientPresent = 1;
			m_Logger.info("In BackupDBUtil client already Present and ClientId= " + clientId);
						
			if (clientId != 0) 
			{
				if (isClientPresent) {
					BackupClientsMetaData.checkAndAddClientToBackupGroup( clientId, buServerDevId, ClientPresent);
				}
				else {
					BackupClientsMetaData.addClientToBackupGroup(clientId,false);
				} 
			}
		}
		// A name match is preferred. The IP key is used when the name is absent or maps to 0: for
		// example, name→0 and IP→42 resolves to 42.
		if ( hosts.containsKey(clientUpperCase) ) {
			clientDevId = ((Integer) hosts.get(clientUpperCase)).intValue();
		}
		if ((clientDevId == 0 || !hosts.containsKey(clientUpperCase))&& hosts.containsKey(clientIP)) 
		{
			clientDevId =((Integer)hosts.get(clientIP)).intValue();
		}
	   }
	   // Zero means no match, so the server's ID is returned instead.
	   if (clientDevId == 0){
		  clientDevId = buServerDevId; 
	   }
	  }
	  catch (SQLException se)
	  {
			// Errors are logged and swallowed. The caller gets whatever clientDevId held when the
			// failure happened, which starts as the server ID.
			m_Logger.error(se);
	  }
	  catch (Exception e)
	  {
			String msg = e.getMessage();
			m_Logger.info(msg);
			m_Logger.error(e);
	  }
	m_Logger.info("clientDevId returned by BackupDBUtil.getClientId() for " + client + ": " + clientDevId );		  
	return clientDevId;
	}	
	  	

	/**   
	 * retrieves the client ID based on the client name that is specified.     
	*   
	* The client is looked up in the host identity table by name, then by IP.
	* If it is not found, we just assume it to be the BackupServer,
	* so in that case, just return the server ID.
	*/
	
   public int getClientIdFromExceptions(String client, Map insertFields) { 
	   String METHOD_NAME = "getClientIdFromExceptions";
	
	   int clientDevId = ((Integer)insertFields.get("deviceId")).intValue();
	   client = client.trim();
	   // client names are limited to 100 characters
	   if (client.length() > 100) {
		   client = client.substring(0, 100);
		}
	   String clientIP = "";
	   m_Logger.debug("BackupDBUtil.getClientIdFromExceptions() client = " + client);
	   if (client.indexOf("#tt#")!= -1 )
	   {	
		  String[] splitClientIP = client.split("#tt#");
		 
		  client = splitClientIP[0];
		  if (splitClientIP.length == 2) {
		  	clientIP = splitClientIP[1];
		  }
		  
		  m_Logger.debug("BackupDBUtil.getClientIdFromExceptions(): ClientIP is Set at Agentside and ClientName = "
				  + client + "-->ClientIP = " + clientIP);
	   }
	   else
	   {
		  clientIP = AddressFinder.getRemoteIP(client);
		  m_Logger.debug("BackupDBUtil.getClientIdFromExceptions(): ClientIP is Set at CollectorSide and ClientName = "
				  + client + "-->ClientIP = " + clientIP);
	   }
	   
	  try 
	  {	    
		if (client != null && client.length() > 0) 
		{  		  		            
		  // Unlike getClientId, this never adds devices, identities or group links, and it uses
		  // the cached mapping flag.
		  Map hosts = getHostIdentities();
		  String clientName = client; 
		  if (isClientMapEnabled()) 
		  {
			 StringTokenizer tokenizer = new StringTokenizer(client, ".");
			 if (tokenizer.hasMoreTokens()) {
				clientName = tokenizer.nextToken();
			 }
		  }
		           
		  String clientUpperCase = clientName.toUpperCase();
		  if ( hosts.containsKey(clientUpperCase) ) {
			clientDevId = ((Integer) hosts.get(clientUpperCase)).intValue();
		  }
		  if ((clientDevId == 0 || !hosts.containsKey(clientUpperCase)) && hosts.containsKey(clientIP)) 
		  {
			clientDevId =((Integer)hosts.get(clientIP)).intValue();
		  }
		}
		// An unresolved or zero ID falls back to the server's device ID from insertFields.
		if (clientDevId == 0)
		{
			clientDevId = ((Integer)insertFields.get("deviceId")).intValue();
		}
	  }

      catch (SQLException se)
	  {
		m_Logger.error(se);
	  }
	  catch (Exception e)
	  {
		m_Logger.error(e);
	  }	  
	  return clientDevId;
	}	
    
   public String getHostName(int deviceId){
		// Returns null when no device row matches or when the query fails.
		String queryString = "SELECT DeviceHostName  FROM devices " + "WHERE DeviceId = " + deviceId;
	      
	      DataManager dataMgr = DataManager.getInstance();
	      
	      DataConnection connection = null;
	      String hostname = null;

	      try{
	         connection = dataMgr.getConnection();
	         ResultSet rs = connection.executeQuery(queryString);
	         
	        if (rs.next()) {
	        	hostname = rs.getString("DeviceHostName");

	        }
	        rs.close();
	      }
	      catch (SQLException e)
	      {
	         m_Logger.error(e);
	      }
	      finally
	      {
	         dataMgr.releaseConnection(connection);
	      }
		return hostname;
	}
   
   /**
    * A setting that is missing or not an integer makes parseInt throw, so the result is false. Any
    * integer other than 0 turns mapping on.
    */
   private boolean isClientMappingEnabled() {
   	boolean bRetVal = false;
   	try
   	{
   		int value = 1;
    	value = Integer.parseInt(getSSPValue("buClientMapping"));
   	
   		if (value == 0) 
   		{
   			bRetVal = false;
   		}  
   		else 
   		{
   			bRetVal = true;
   		}
   	} catch (Exception e) {
	   m_Logger.info("Exception caught -> " + e.toString());
	   m_Logger.error(e);
   	}
   	m_Logger.info("isClientMapEnabled: " + m_isClientMapEnabled); 
   	return bRetVal;
   }
   
   
	private Map loadHostIdentities() throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
      	DataConnection con = null;
      	Map hostsIdentity = new HashMap();
		try
		{
	        con=  dataMgr.getConnection();
			String queryString = "SELECT * FROM device_to_hostidentity";	
			m_Logger.info("QueryString = " + queryString);
			
			ResultSet rs = con.executeQuery(queryString);
			while (rs.next())
			{
				// Columns are read by position: the first is the device ID and the second is the
				// identity text.
				int devId = rs.getInt(1);
				String hostIdentity = rs.getString(2);
				String orghostIdentity = hostIdentity;
				
				if (m_isClientMapEnabled) {
					 boolean foundLetter = false;
					 // Scans only until the first letter is found. Identities made only of digits
					 // and dots never reach the tokenizer.
					 for (int i=0; i<orghostIdentity.length(); i++) {
						char ch = orghostIdentity.charAt(i);
						foundLetter = Character.isLetter(ch);
                        if (!foundLetter) {
                        	continue;
                        }
                        StringTokenizer tokenizer = new StringTokenizer(hostIdentity, ".");					
					    if (tokenizer.hasMoreTokens()) {
					        hostIdentity = tokenizer.nextToken();
					    }	
						break;
					 }
					 hostIdentity = hostIdentity.toUpperCase();
				}

				orghostIdentity = orghostIdentity.toUpperCase();

				if (m_isClientMapEnabled) {
				   hostsIdentity.put(hostIdentity,new Integer(devId));
				}
				hostsIdentity.put(orghostIdentity,new Integer(devId));
			}
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		return hostsIdentity;
	}
	
	/**
	 * Returns ssValue from the first matching server_setup row. When there is no row or the query
	 * fails, the fallback at the end is returned instead.
	 */
	private String  getSSPValue(String ssName){
		String sspValue = null;

	   // get the data manager
	   DataManager dataManager = DataManager.getInstance();

	   // declare as null variables
	   DataConnection connection = null;   
	   try
	   {      
	      // try and get a connection
	      connection = dataManager.getConnection();

	      ResultSet rs = connection.executeQuery(" SELECT  ssValue FROM server_setup WHERE ssName='"+ssName+"'");      
	      if(rs.next()){
	    	  sspValue = rs.getString(1);
	      }
	   }
	   catch (SQLException sqlEx)
	   {
	      Logger.getLogger(CollectionDatabaseHandler.class.getName()).error(sqlEx);
	   }
	   finally
	   {
	      dataManager.releaseConnection(connection);
	   }

	  
	   return  (sspValue != null?sspValue:"");
		
	}
	

private boolean isClientInBuGroups(int clientDevId) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		// The connection is taken outside the try block, so a failure to get one propagates as
		// SQLException, while query errors are caught below and yield false.
		DataConnection con = dataMgr.getConnection();
		boolean bRetVal = false;
		try
		{
			String queryString = "SELECT *  FROM device_to_backupgroups " +
									"WHERE DeviceId = " + clientDevId;
			String msg = "queryString = " + queryString;
			m_Logger.info(msg);
			ResultSet rs = con.executeQuery(queryString);
			// Any row at all makes the result true. Rows are only counted, never read.
			while (rs.next())
			{
				bRetVal = true;
			}
		}
		catch (SQLException se)
		{
			String msg = se.getMessage();
			m_Logger.info(msg);
			m_Logger.error(se);
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		m_Logger.info("BackupDBUtil.isClientInBuGroups returning bRetValue:" + bRetVal);
		return bRetVal;
	}
}
