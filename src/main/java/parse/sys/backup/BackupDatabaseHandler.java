/*
 * Looks up backup hosts and clients, mostly by handing each call to one BackupDBUtil helper built
 * in the constructor. The exception is isClientInBuGroups, which queries the
 * device_to_backupgroups table directly through a pooled connection from DataManager. That
 * connection is returned in a finally block.
 */
package parse.sys.backup;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import mod.sys.backup.util.BackupDBUtil;

import org.apache.log4j.Logger;

public class BackupDatabaseHandler extends CollectionDatabaseHandler implements BuModuleConstants{
	
	/**
	 * The single helper behind every delegating method here; it is created once per handler, so
	 * all calls on one handler share it.
	 */
	private BackupDBUtil m_BackupDbUtil=null;
    
	private static Logger m_Logger = Logger.getLogger(BackupDatabaseHandler.class.getName()); 
        
	public BackupDatabaseHandler() {  	    	    
	    
		m_BackupDbUtil=new BackupDBUtil();

	  }

	protected Map getHostsIdentity()throws SQLException{
		return m_BackupDbUtil.getHostIdentities();
	}
		
	/**
	 * Returns true when device_to_backupgroups holds at least one row for the device and false
	 * when it has none. An SQLException is logged and not rethrown, so a failed query also yields
	 * false despite the throws clause.
	 */
	protected boolean isClientInBuGroups(int clientDevId) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
	    DataConnection con = dataMgr.getConnection();
	    
	    boolean isClientPresent = false;
	    try{
	    	String queryString = "SELECT *  FROM device_to_backupgroups where DeviceId = "+clientDevId;
	    	String msg = "queryString = "+queryString;
	    	m_Logger.debug(msg);
			ResultSet rs = con.executeQuery(queryString);
			// Every row is stepped through, but any single row is enough to set the flag.
			while(rs.next()){
				isClientPresent = true;
			}
	    } catch(SQLException se) {
	    	String msg = se.getMessage();
	        m_Logger.info(msg);
	        m_Logger.error(se);
		} finally {
			// The release sits in finally so the pooled connection goes back on both the success
			// and the logged-error paths.
			dataMgr.releaseConnection(con);
		}
	    
		return isClientPresent;
	}
	
	public boolean isClientMapEnabled(){
		return m_BackupDbUtil.isClientMapEnabled();
	}

	protected int getClientIdFromExceptions(String client,Map insertFields){
		return m_BackupDbUtil.getClientIdFromExceptions(client,insertFields);
	}

	public int getClientId(String client,Map insertFields){
		return m_BackupDbUtil.getClientId(client,insertFields);

	}	
}
