/*
 * Queries the backup database for each client's name, status and operating system, and feeds every
 * row with a non-null name into the mock parser's "client" record, keyed by client name. The
 * constructor registers that record and its object definition, which getClientData relies on.
 * getClientData returns true when at least one client was added.
 */
package mod.sys.backup.commvault;

import com.tektools.agent.parser.mock.MockParser;
import com.tektools.kernel.Module;

import data.sys.backup.BuModuleConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mod.sys.backup.db.SQLServerDataManager;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class CommVaultClientDataGatherer implements BuModuleConstants{
	private MockParser m_MockParser;
	private String CN = "CommVaultClientDataGatherer";
	private Logger m_Logger = Logger.getLogger(CommVaultClientDataGatherer.class.getName());

	public CommVaultClientDataGatherer(MockParser mediaMP) {
		m_MockParser = mediaMP;
		m_MockParser.addRecord("client");
		try {
			m_MockParser.setObjectDefinitionForRecord("client", 
					"data.sys.backup.commvault.CommVaultClientDO");
		} catch (Exception e) {
			m_Logger.error(CN + ".cstr()-> Error setting object definition " +
					"data.sys.backup.commvault.CommVaultClientDO",e);
			Module.redirectException(e);
		}
	}

	/**
	 * Returns false both when the query yields no usable rows and when it fails. Failures are
	 * logged and reported through BackupUtil.sendBackupModuleDeviceStatusTrap instead of being
	 * thrown.
	 */
	public boolean getClientData() {
		m_Logger.info(CN + ".getClientData() ");
		SQLServerDataManager sqldm = null;
		Connection conn = null;
		String query = "";
		boolean retHandle = false;
		try {
			sqldm = SQLServerDataManager.getInstance();
			SQLServerDataManager.testDBConnection();
			m_Logger.info(CN + ".getTapeInfo() tested connection...");
			conn = (Connection) sqldm.getConnection();		
			
			// Clients named 'No CLIENT' are left out, and only clients with matching rows in both
			// joined OS tables are returned.
			query = "select c.name,c.status, os.name from app_client c join simsystemos sos on c.simsystemosid = sos.id " +
					"join simos os on sos.simosid = os.id where c.name <> 'No CLIENT'" ;
			
			Statement stmt = conn.createStatement();
		    stmt.executeQuery(query);
		    m_Logger.info(CN + ".getClientData()  Execute the query: " + query);
		    ResultSet rs = stmt.getResultSet();
		    String name = "", status = "", os = "";
		    
		    while (rs.next()) {
		       name = rs.getString(1);
			   status = rs.getString(2);
			   os = rs.getString(3);
			   // Status is reduced to two values: null and "0" pass through unchanged, and any
			   // other value, such as "4", becomes "1".
			   if(status != null && !status.equals("0"))
			   	status = "1";
			   // Rows with a null name are skipped, since the name serves as the parser key.
			   if(name != null) {
			   	 m_Logger.info(CN + ".getClientData() Clientname: " + name);
			   	 addClientToParser(name, status, os);
			   	 retHandle = true;
				}
		    }
		    stmt.close();
		    rs.close();
		}
		catch (SQLException e){
			m_Logger.error(CN + " SQL Exception caught ", e);
			m_Logger.error(CN + " SQLException: " + e.getMessage());
			m_Logger.error(CN + " SQLState:     " + e.getSQLState());
			m_Logger.error(CN + " VendorError:  " + e.getErrorCode());
			m_Logger.error(CN + " Bad Query:    " + query);
			BackupUtil.sendBackupModuleDeviceStatusTrap(
					"SQLException thrown while parsing " + CN + ".getClientData()");
		}
		catch (Exception e) 
		{
			m_Logger.error(CN + " Exception caught ", e);
			BackupUtil.sendBackupModuleDeviceStatusTrap(
					"Exception thrown while parsing " + CN + ".getClientData()");
		}
		finally
		{
			sqldm.releaseConnection(conn);
		}
		return retHandle;
		}
	
	private void addClientToParser(String name, String status, String os) {
		// client name is pkname
		String pkName = name;
		m_MockParser.addValue("client", pkName, "clientName", name, false);
		m_MockParser.addValue("client", pkName, "active", status, false);
		m_MockParser.addValue("client", pkName, "os", os, false);
		m_Logger.info(CN + ".addClientToParser() Added ClientName: " + name);
	}
}
