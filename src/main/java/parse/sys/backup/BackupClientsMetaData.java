/*
 * Registers backup clients as rows in the devices table and puts them into groups. addClientDevice
 * first looks for a row it stored itself as a BackupClient. If that misses, it tries the looser
 * match in isClientPresent. Only when both miss does it insert a device and hand the new id to
 * checkAndAddClientToBackupGroup. That method follows the buAutogroupClients mode: group 4, the
 * backup server's group from getServerGroupId, or a group named by a regex over the host name.
 * Every method that runs SQL takes connections from DataManager, releases each in a finally block,
 * and logs rather than rethrows most SQLExceptions. The shared isClientMapEnabled flag, loaded at
 * class load, decides whether host names are also matched by their first dot-separated label.
 */
package parse.sys.backup;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class BackupClientsMetaData implements BuModuleConstants {

    /**
     * Defaults to true, and getClientMapping only ever lowers it to false, so a missing or
     * non-numeric buClientMapping value leaves short-name matching on.
     */
    private static boolean isClientMapEnabled = true;
    /**
     * Declared before the static block because static initializers run in textual order;
     * getClientMapping logs through this logger while that block runs.
     */
    private static Logger m_Logger = Logger.getLogger(BackupClientsMetaData.class.getName());

    private static Map hostsIdentity;


    static {
        // Runs once at class load, so a later change to buClientMapping is only seen if
        // getClientMapping is called again, and even then it can only switch short-name matching
        // off.
        isClientMapEnabled = getClientMapping();
    }

    // Escapes a value for use inside a single-quoted SQL string literal.
    private static String escapeSqlValue(String value) {
        if (value == null) {
            return null;
        }
        // Doubles backslashes and single quotes, so a\b'c becomes a\\b''c; a null stays null and
        // becomes the text null once concatenated into a query.
        return value.replace("\\", "\\\\").replace("'", "''");
    }


    /**
     * Returns true when the client ends up with a device row: already stored as a backup client,
     * matched by isClientPresent, or newly inserted with its id read back. It returns false when
     * the insert or read-back fails or the read-back finds no row; those SQLExceptions are logged,
     * not thrown. A device id of 0 is read throughout as not found.
     */
    public static boolean addClientDevice(String clientName, String clientIP,
                                          int buServerDevId)
            throws SQLException {
        boolean success = false;
        final String METHOD_NAME = "addClientDevice()";
        // Stays 0 for the whole method, so checkAndAddClientToBackupGroup always treats a device
        // inserted here as a new client.
        int ClientPresent = 0;

        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();

        try {
            int deviceId_ = 0;
            // Exact lookup: a non-retired row with the same IP and host name that was stored as a
            // BackupClient with Active and PollFlag both 0.
            String query_ = "select DeviceId from devices where Retire ='0' AND "+
				 "deviceIPAddress" + " = '" + escapeSqlValue(clientIP) + "' AND " +
				 "DeviceHostName" + " = '" + escapeSqlValue(clientName) + "' AND " +
				 "Active" + " = 0 AND " + "PollFlag" + " = 0 AND " +
                                 "HostOS" + "= '" + "BackupClient" + "'" ;
            m_Logger.info("BackupClientsMetaData.addClientDevice() query_: " + query_);
            ResultSet rs_ = con.executeQuery(query_);
            if (rs_.next()) {
                deviceId_ = rs_.getInt(1);
            }
            if (deviceId_ == 0) {
                // Falls back to the looser match, whose query does not filter on HostOS, Active or
                // PollFlag, so it can find a device that was not stored by this method.
                deviceId_ = isClientPresent(clientName, clientIP);
				
				// This means the client device is already present in the devices table
				if(deviceId_ != 0) {
					success = true;
					// updating the device to group entry
					addClientToBackupGroup(deviceId_, false);
					// The finally block still releases the connection on this early return.
					return success;
				}
                try {
                    // The client is stored with HostOS BackupClient.
                    String insert = "insert into devices (" + "deviceIPAddress" + "," + "DeviceHostName" + ","+ "Active" + "," + "PollFlag" + "," + "HostOS" + "," + "Retire" +  ") values ('"+
                        escapeSqlValue(clientIP) + "','" + escapeSqlValue(clientName) + "','" + 0 + "', '" + 0 + "', '"+ "BackupClient" + "','" + 0 + "')";

                    m_Logger.info("BackupClientsMetaData.addClientDevice() insert: " + insert);
                    // If this insert throws, the inner catch logs it and success stays false, so
                    // no grouping is attempted.
                    con.executeUpdate(insert);
					
					int deviceId = 0;
					// Getting the client's deviceId
					String query = "select DeviceId from devices where Retire ='0' AND "+
									 "deviceIPAddress" + " = '" + escapeSqlValue(clientIP) + "' AND " +
									 "DeviceHostName" + " = '" + escapeSqlValue(clientName) + "' AND " +
									 "Active" + " = 0 AND " + "PollFlag" + " = 0 AND " +
									 "HostOS" + "= '" + "BackupClient" + "'" ;
					m_Logger.info("BackupClientsMetaData.addClientDevice() query: " + query);
					// Repeats the first lookup's filters to get the id the database gave the new
					// row.
					ResultSet rs = con.executeQuery(query);
					if(rs.next()) {
						deviceId = rs.getInt(1);	
					}
                    m_Logger.debug("BackupClientsMetaData.addClientDevice() deviceId: " + deviceId);
					
					m_Logger.info("BackupClientsMetaData.addClientDevice() deviceId: " + deviceId);
					// The group the client is placed in depends on the auto-grouping setting.
					if (deviceId != 0) {
						m_Logger.info("BackupClientsMetaData.addClientDevice(): Calling checkAndAddClientToBackupGroup() with deviceId -->" + deviceId);
						checkAndAddClientToBackupGroup(deviceId, buServerDevId, ClientPresent);
						// Only reached when the new row was read back; a zero id leaves success
						// false even though the insert ran.
						success = true;
					}
                } catch (SQLException se) {
                    // Duplicates are told apart only by the driver's message text; both branches
                    // log the same way and neither rethrows.
                    if(se.getMessage().indexOf("Duplicate entry") != -1) {
                        m_Logger.info("BackupClientMetaData.addClientDevice() Duplicate Entry caught");
                        m_Logger.error(se);
                    }
                    else {
                        m_Logger.info("BackupClientMetaData.addClientDevice() SQLException caught");
                        m_Logger.error(se);
                    }
                }
            } else {
                // The client is already registered as a backup client.
                success = true;
            }
        } catch (SQLException se) {
            m_Logger.info("BackupClientMetaData.addClientDevice() SQLException caught");
            m_Logger.error(se);
        } finally {
            dataMgr.releaseConnection(con);
        }

        return success;
    }	// addClientDevice ends here


	/**
	 * Links a device to a host identity string and inserts nothing when serverName is null or
	 * empty. clientId is not checked, and a duplicate or other SQLException is logged and
	 * swallowed.
	 */
	public static void addClientToHostIdentity(int clientId, String serverName) throws SQLException {
		final String METHOD_NAME = "addClientToHostIdentity()";
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		
		try {
			if((serverName != null) && (serverName.length() > 0)) {
				String insert = "insert into device_to_hostidentity(DeviceId,HostIdentity) values ('" +
								clientId + "','" + escapeSqlValue(serverName) + "')";
				con.executeUpdate(insert);
			}	
		} catch(SQLException se) {
			if(se.getMessage().indexOf("Duplicate entry") != -1) {
				m_Logger.info("BackupClientMetaData.addClientToHostIdentity() Duplicate Entry caught");
				m_Logger.error(se);
			}
			else {
				m_Logger.info("BackupClientMetaData.addClientToHostIdentity() SQLException caught");
				m_Logger.error(se);
			}
			
		} finally {
		 dataMgr.releaseConnection(con);
		}
			
	}	// addClientToHostIdentity ends here


    /**
     * For a nonzero clientId, makes sure at least one device_to_backupgroups row exists and
     * inserts group 4 when there is none. With backupClient true it does the same for
     * devicetogroups. An existing row in either table is kept whatever its group, so an already
     * grouped client is not moved, and clientId 0 does nothing.
     */
    public static void addClientToBackupGroup(int clientId,boolean backupClient) throws SQLException {
        final String METHOD_NAME = "addClientToBackupGroup()";
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try {
            if (clientId != 0) {
                String query = "select * from device_to_backupgroups where DeviceId = " + clientId;
                boolean found = false;
                ResultSet rs = con.executeQuery(query);
                // The loop only records that a row exists; the value read is thrown away.
                while(rs.next()) {
                    rs.getInt(1);
                    found = true;
                }
                if (!found) {
                    String insertString_ = "insert into device_to_backupgroups(DeviceId,GroupId) values ('" +
                        clientId + "','" + 4 + "'" + ")";
                    m_Logger.info("BackupClientsMetaData.addClientToBackupGroup() insertString_: " + insertString_);
                    con.executeUpdate(insertString_);
                }
                // Only this path touches devicetogroups; addClientDevice calls the method with
                // false.
                if(backupClient) {
                query = "select * from devicetogroups where DeviceId = " + clientId;
                found = false;
                rs = con.executeQuery(query);
                while(rs.next()) {
                    rs.getInt(1);
                    found = true;
                }
                if (!found) {
                    String insertString = "insert into devicetogroups(DeviceId,GroupId) values ('" +
                        clientId + "','" + 4 + "'" + ")";
                    m_Logger.info("BackupClientsMetaData.addClientToBackupGroup() insertString: " + insertString);
                    con.executeUpdate(insertString);
                }
              }
            }
        } catch (SQLException se) {
            if(se.getMessage().indexOf("Duplicate entry") != -1) {
                m_Logger.info("BackupClientMetaData.addClientToBackupGroup() Duplicate Entry caught");
                m_Logger.error(se);
            }
            else {
                m_Logger.info("BackupClientMetaData.addClientToBackupGroup() SQLException caught");
                m_Logger.error(se);
            }
        } finally {
            dataMgr.releaseConnection(con);
        }
    }

    /**
     * Returns the DeviceId of the first non-retired device that matches the client by IP or host
     * name, or 0 when nothing matches or the query fails.
     */
    public static int isClientPresent(String clientName, String clientIP)
    throws SQLException {
		 final String METHOD_NAME = "isClientPresent()";
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
		int clientId = 0;
        try {
			// code to put a tokenizer to remove the dots and take values 
			// which are before the dot.
			String client = clientName;
			if(isClientMapEnabled) {
				// With mapping on only the first label is kept, so alpha.lab.local gives alpha. A
				// name with no dot is kept whole, and a name made only of dots leaves client equal
				// to clientName.
				StringTokenizer tokenizer = new StringTokenizer(clientName,".");
				if(tokenizer.hasMoreTokens()){
					client = tokenizer.nextToken();
				}
			}
			String clientStr = "";
			// Without an IP the IP clause is dropped and only host names are compared.
			if(clientIP != null && clientIP.length() > 0) {
				clientStr = "deviceIPAddress" + " = '" + escapeSqlValue(clientIP) + "' AND ";
			}
            
            // AND binds tighter than OR, so with an IP this returns rows whose IP and short name
            // both match, or whose full host name matches whatever its IP.
            String query_ = "select * from devices where Retire = '0' AND ( "+
				 clientStr +
                 "DeviceHostName" + " = '" + escapeSqlValue(client) + "' OR " +
                 "DeviceHostName" + " = '" + escapeSqlValue(clientName) + "' )" ;
               
            m_Logger.info("BackupClientsMetaData.isClientPresent() query_: " + query_);
			
			ResultSet rs_ = con.executeQuery(query_);
            
            // Rows are checked in the order returned. The first row with the same IP wins; failing
            // that, the first whose host name equals the full or short name ignoring case, or
            // starts with the short name, wins.
            while(rs_.next()) {
                int devId   = rs_.getInt("DeviceId");
                String ip   = rs_.getString("deviceIPAddress");
                String hostName = rs_.getString("DeviceHostName");
                
                if(ip != null && !ip.equals("") && ip.equals(clientIP)) {
                    clientId = devId;
                    break;
                } else if(hostName.equalsIgnoreCase(clientName) || 
                    hostName.equalsIgnoreCase(client) || hostName.toUpperCase().startsWith(client.toUpperCase())){
                    clientId = devId;
                    break;
                }
                
            }
			
		}
        catch (SQLException se) {
			m_Logger.info("BackupClientMetaData.isClientPresent() Exception caught -> "+ se.getMessage());
			m_Logger.error(se);
		}
        finally {
            dataMgr.releaseConnection(con);
        }
		return clientId;
    }	// isClientPresent ends here
	
	
	
	/**
	 * Reads buClientMapping through getSSPValue. A value of 0 clears isClientMapEnabled and any
	 * other number leaves it as it was. A read or parse failure is logged and also leaves it
	 * unchanged. Returns the resulting flag.
	 */
	public static boolean getClientMapping() {
		final String METHOD_NAME = "getClientMapping";	
		
		try {
			int value = 1;
			CollectionDatabaseHandler cbh = new CollectionDatabaseHandler();
			value = Integer.parseInt(cbh.getSSPValue("buClientMapping"));
			if(value == 0)
				isClientMapEnabled = false;
		} catch(Exception e) {
			m_Logger.info("Exception caught -> " + e.toString());
			m_Logger.error(e);
		}
		m_Logger.debug("isClientMapEnabled: " + isClientMapEnabled);
		return isClientMapEnabled;
	}

    
    
    //<synch:client_vs_group:start>
	
    public static void autoAsigngroupOff(int deviceId)  
    throws SQLException {
        // Puts the device in group 4 in both devicetogroups and device_to_backupgroups without
        // checking for existing rows. The inserts run in order, so if the first fails, for example
        // on a duplicate, the second is skipped and the error is only logged.
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try {
            String insertString_ = "insert into devicetogroups(DeviceId,GroupId) values ('" +
                deviceId + "','" + 4 + "'" + ")";
            m_Logger.info("BackupClientsMetaData.autoAsigngroupOff() insertString_: " + insertString_);
            con.executeUpdate(insertString_);

            String insertString = "insert into device_to_backupgroups(DeviceId,GroupId) values ('" +
            deviceId + "','" + 4 + "'" + ")";
            m_Logger.info("BackupClientsMetaData.autoAsigngroupOff() insertString: " + insertString);
            con.executeUpdate(insertString);
            
        } catch (SQLException se) {
            m_Logger.info("BackupClientMetaData.autoAsigngroupOff() Exception caught -> "+ se.getMessage());
            m_Logger.error(se);
        } finally {
            dataMgr.releaseConnection(con);
        } 
    }
        
    
    /**
     * Places a client in its backup server's group. A negative id from getServerGroupId, meaning
     * the server has more than two group rows, sends the client to group 4 instead. Otherwise
     * ClientPresent 0 inserts a row, 1 rewrites GroupId on every row of the device, and other
     * values do nothing. A server with no group but 1 yields 0, which is written as is.
     */
    public static void autoGroupClientsinServerGroup(int deviceId, int buServerDevId,int ClientPresent)  
    throws SQLException {
        DataManager dataMgr = DataManager.getInstance();
        int groupId = getServerGroupId(buServerDevId);
        
        if (groupId < 0){
            m_Logger.debug(" BackupServer belong to more than one group."+ "So, we can't operate AutoGrouping");
            autoAsigngroupOff(deviceId);
        } else {
            if (ClientPresent == 0) {
            DataConnection con = dataMgr.getConnection();
            try {

                String insertString = "insert into device_to_backupgroups(DeviceId,GroupId) values ('" +
                    deviceId + "','" + groupId + "'" + ")";
                m_Logger.info("BackupClientsMetaData.autoGroupClientsinServerGroup() insertString: " + insertString);
                con.executeUpdate(insertString);
                
            } catch (SQLException se) {
                m_Logger.info("BackupClientMetaData.autoGroupClientsinServerGroup() Exception caught -> "+ se.getMessage());
                m_Logger.error(se);
            } finally {
                dataMgr.releaseConnection(con);
            } } else if (ClientPresent == 1){
                    DataConnection con = dataMgr.getConnection();
                try {
                    String updateString = " update  device_to_backupgroups set GroupId = " + groupId + " where "+
                    "DeviceId" + " = " + deviceId;

                    m_Logger.info("BackupClientsMetaData.autoGroupClientsinServerGroup() insertString: " + updateString);
                    con.executeUpdate(updateString);
                } catch (SQLException se) {
                    m_Logger.info("BackupClientMetaData.autoGroupClientsinServerGroup() Exception caught -> "+ se.getMessage());
                    m_Logger.error(se);
                } finally {
                    dataMgr.releaseConnection(con);
                }
            }
        }
    }
    
    /**
     * Derives a group name from the client's host name with the buGroupRegEx pattern and puts the
     * client in that group, creating the group when GroupMetaData has none of that name. If the
     * device is missing or the lookup fails, the host name stays empty and only a pattern that
     * matches the empty string can go further.
     */
    public static void autoGroupClientsRegex(int deviceId)   {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        ResultSet result = null;
        String clientName="";
        try {
            con = dataMgr.getConnection();
            String selectString = " select  DeviceHostName from devices where DeviceId=" + deviceId;
            m_Logger.info("getting ClientName for deviceid:"+deviceId+"  in autoGroupClientsRegex  select query: " + selectString);
            result = con.executeQuery(selectString); 
            if(result.next()){
                clientName = result.getString("DeviceHostName");
            }
        } catch (SQLException se) {
            m_Logger.info("BackupClientMetaData.autoGroupClientsinServerGroup() Exception caught -> "+ se.getMessage());
            m_Logger.error(se);
        } finally {
            dataMgr.releaseConnection(con);
        }
        
        String groupName = "";
        CollectionDatabaseHandler cbh = new CollectionDatabaseHandler();
        String pattern = cbh.getSSPValue("buGroupRegEx");
        
        // The pattern is compiled on every call, and an invalid pattern throws
        // PatternSyntaxException out of this method, which catches no exception here.
        Pattern groupPattern = Pattern.compile(pattern);
        Matcher matcher = groupPattern.matcher(clientName);
        if(matcher == null) { 
               m_Logger.error("BackupClientMetaData.autoGroupClientsRegex():Entered RegEx pattern: "+pattern+" is wrong "+clientName);
              return;
        } else if (!matcher.find()) {
             m_Logger.info("BackupClientMetaData.autoGroupClientsRegex():Entered RegEx pattern: "+pattern+" is wrong "+clientName);
             return ;
        } else {
            // The pattern must have exactly one capturing group, and its trimmed text becomes the
            // group name: for pattern ^([a-z]+)- and host web-01 the name is web.
            int nCount  = matcher.groupCount();
            if( nCount != 1) {
                m_Logger.info(" BackupClientMetaData.autoGroupClientsRegex():Entered RegEx pattern is wrong "+clientName);
                return;
            } 
            groupName =matcher.group(1);
            // group(1) is null when the group took no part in the match, for example an optional
            // group; a null or blank name skips every insert below.
            groupName=groupName != null ?  groupName.trim(): null;
        }
        
        
        if((groupName!= null) &&(!groupName.trim().equals(""))) {
       
            try {        
                con = dataMgr.getConnection();
                Group grp = GroupMetaData.getGroup(groupName);
                if(grp==null){// create new group..



                    m_Logger.debug("AutoClientGrouping - Group "+groupName+" does not exist!!!");
                    // A new group gets chargeBack 0 and both backup frequencies 0, and the device
                    // id, as a string, is passed to addGroup as the only selected backup client;
                    // this branch inserts no device_to_backupgroups row itself.
                    int chargeBack = 0;
                    grp = new Group(groupName,chargeBack);
                    
                    long serverBackupFrequency = 0;
                    long clientBackupFrequency = 0;
                    grp.setServerBackupFrequency(serverBackupFrequency);
                    grp.setClientBackupFrequency(clientBackupFrequency);
                    
                    String[] selBackupClients = new String[1];
                    selBackupClients[0]= ""+deviceId;
                    
                    GroupMetaData.addGroup(grp, null, null, null,selBackupClients, null, null);

                }else {// add to the group;

                    m_Logger.debug("AutoClientGrouping - Group "+groupName+" does exists, adding client "+clientName+" to group...");
                    String insertString = "insert into device_to_backupgroups(DeviceId,GroupId) values ('" +
                                                deviceId + "','" + grp.getGroupId() + "'" + ")";
                    m_Logger.debug("BackupClientsMetaData.addClientDevice() insertString: " + insertString);
                    // A fresh connection is taken for these inserts, since the one used for the
                    // host-name lookup was already returned to DataManager.
                    con.executeUpdate(insertString);
                }
                                
                // Runs for both new and existing groups and puts the device in group 4 of
                // devicetogroups; it is skipped if an earlier statement in this try throws.
                String insertString_ = "insert into devicetogroups(DeviceId,GroupId) values ('" +
                    deviceId + "','" + 4 + "'" + ")";
                m_Logger.debug("BackupClientsMetaData.addClientDevice() insertString_: " + insertString_);
                con.executeUpdate(insertString_);
            
            } catch (SQLException se) {
                m_Logger.info("BackupClientMetaData.autoGroupClientsinServerGroup() Exception caught -> "+ se.getMessage());
                m_Logger.error(se);
            } finally {
                dataMgr.releaseConnection(con);
            } 
    
        }
    }  
    
    /**
     * A missing or non-numeric buAutogroupClients value makes Integer.parseInt throw
     * NumberFormatException, which is not caught here or in checkAndAddClientToBackupGroup.
     */
    public static int getAutoGroupType() {
        CollectionDatabaseHandler cbh = new CollectionDatabaseHandler();
        int autoGroup = Integer.parseInt(cbh.getSSPValue("buAutogroupClients"));
        return autoGroup;// 0 = off, 1 = group of the backup server, 2 = regular expression
    }
    
    
    /**
     * Returns the server's group id, skipping group 1. With more than two memberships it returns
     * -1. With two it returns the non-1 one, or the last non-1 one if neither is 1. With none, or
     * with group 1 alone, it returns 0.
     */
    private static int getServerGroupId(int buServerDevId) throws SQLException {
        int serverGroupId = 0;
        List listGroups = new ArrayList();
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try {
            String selectString = "select GroupId from devicetogroups where DeviceId=" + buServerDevId;
            m_Logger.info("BackupClientsMetaData.getServerGroupId () selectString: " + selectString);
            ResultSet rs_ = con.executeQuery(selectString); 
            // Inside the loop serverGroupId only tracks the last row read; it is replaced below,
            // but it is what gets returned if the query fails mid-loop.
            while (rs_.next())  {
                serverGroupId=rs_.getInt(1);
                listGroups.add(new Integer(serverGroupId));
            }
            if (listGroups.size() > 2) {
                serverGroupId = -1;
            } else {
                serverGroupId = 0;
                int nsize = listGroups.size();
                // The last non-1 id wins: [1, 7] gives 7, [3, 7] gives 7, [1] gives 0, and [1, 3,
                // 7] never gets here and gives -1.
                for(int i =0;i<nsize ;i++  ){
                    Integer groupID = (Integer) listGroups.get(i);
                    if (groupID != null && groupID.intValue() != 1 ) {
                        serverGroupId = groupID.intValue();
                    }
                }
            }
        } catch (SQLException se) {
            m_Logger.info("BackupClientMetaData.getServerGroupId() Exception caught -> "+ se.getMessage());
            m_Logger.error(se);
        } finally {
            dataMgr.releaseConnection(con);
        } 
        return serverGroupId;
    }
    
    
    /**
     * Applies the auto-group mode. Mode 0 puts only new clients in group 4. Mode 1 puts new
     * clients in the server's group and moves existing ones only while they sit in group 4. Mode 2
     * runs regex grouping whatever ClientPresent is, and any other mode does nothing.
     */
    public static void checkAndAddClientToBackupGroup(int deviceId, int  buServerDevId, int ClientPresent)   throws SQLException {
        int autoGroup =  getAutoGroupType();        
        switch (autoGroup){
            case 0:
                if (ClientPresent == 0) {
                   autoAsigngroupOff(deviceId);
                }
                break;
                
            case 1:
                if (ClientPresent == 0) {
                    //call auto grouping here
                    m_Logger.info("BackupClientMetaData.checkAndAddClientToBackupGroup():: adding the clients to group that backupServer belongto if Clients are not present previously");
                    autoGroupClientsinServerGroup(deviceId, buServerDevId, ClientPresent);
                } else {                    
                // A result of 0 means the client has no device_to_backupgroups row, which is not
                // 4, so such a client is left alone.
                int groupIDofClients= getGroupIdOfClients(deviceId);
                    // group 4 is the unassigned group
                    if (groupIDofClients == 4) {
                         m_Logger.info("BackupClientMetaData.checkAndAddClientToBackupGroup():: adding the clients to group that backupServer belongto if Clients already present and clients are belong to unassigned ");
                         //call auto grouping with Id
                         autoGroupClientsinServerGroup(deviceId, buServerDevId, ClientPresent);
                    } else {
                        m_Logger.info("BackupClientMetaData.checkAndAddClientToBackupGroup():: Backup clients are belong to some other group."+
                                          "So we are not performing anything ");
                    }
                } 
                break;
                
                        
            case 2:
                autoGroupClientsRegex(deviceId);
                break;   
        }        
        
    }    
    
    /**
     * Returns the GroupId of the first device_to_backupgroups row for the device, or 0 when there
     * is none or the query fails; with several rows, the database decides which comes first.
     */
    public static int getGroupIdOfClients(int deviceId) throws SQLException{
        int groupId = 0;
        DataManager dataMgr1 = DataManager.getInstance();
        DataConnection con1 = dataMgr1.getConnection();
        try {
            String selectString = "select GroupId from device_to_backupgroups where DeviceId=" + deviceId;
            m_Logger.debug("BackupClientsMetaData.getGroupIdOfClients () selectString: " + selectString);
            ResultSet rs1_ = con1.executeQuery(selectString); 
            if(rs1_.next()) {
                m_Logger.info("BackupClientsMetaData.getGroupIdOfClients () selectString: " + selectString);
                m_Logger.info("BackupClientsMetaData.getGroupIdOfClients () selectString: " + rs1_.getInt(1));
                groupId = rs1_.getInt(1);
            }
        } catch (SQLException se) {
            m_Logger.info("BackupClientsMetaData.getGroupIdOfClients () Exception caught -> "+ se.getMessage());
            m_Logger.error(se);
        } finally {
            dataMgr1.releaseConnection(con1);
        } 
        

        return groupId;
    }
    
    
    //<synch:client_vs_group:END>
	
}
