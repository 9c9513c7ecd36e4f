/*
 * Refreshes the commvault_clients table from parsed CommVault client objects for one device.
 * insertToDB fetches the client objects and passes them to insertClient, which for each named
 * client deletes the device's existing row for that name and inserts a new one, so each run
 * replaces rather than accumulates rows per client. updateCollectionStatus is a separate static
 * entry that marks the table's collection status for a device through CollectionDatabaseHandler.
 */
package data.sys.backup.commvault;

import com.tektools.datamodel.Container;
import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.BackupDBUtil;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * Container(CommVaultClientContainer) for inserting data into <b>commvault_clients</b> Table
 * 
 */

public class CommVaultClientContainer extends Container implements  BuModuleConstants {

	private static final long serialVersionUID = 773733534149215425L;

	private Logger m_Logger = Logger.getLogger(CommVaultClientContainer.class.getName());

	private  String CN = "CommVaultClientContainer";
	
	 public  String getArchiveName(){
        return "commvaultclient";
	 }
	 
	 

	public boolean insertToDB(Collectible collectible) {
		boolean success = false;
		DataManager dataManager = DataManager.getInstance();
		DataConnection connection = null;
		
		try {
			
			connection = dataManager.getConnection();
			int deviceid = collectible.getDeviceId();
			List clientDO =getAllDataObjects(CommVaultClientDO.class);

			// An SQLException from any client stops the remaining ones; it is logged, the method
			// returns false, and the connection is released in either case.
			insertClient( dataManager,  connection, clientDO,  deviceid);
				                      
			success = true;
		} catch (SQLException e) {
			m_Logger.error(CN + ".insertToDB() Exception caught ->", e);
		} finally {
			dataManager.releaseConnection(connection);
		}
		return success;

	}
	
	/**Updates the collection status of the commvault_clients table for the device.
	 *
	 * @param deviceId
	 * @throws SQLException
	 */
	public static void updateCollectionStatus(int deviceId) throws SQLException {
		new CollectionDatabaseHandler().updateCollectionStatus(deviceId, "commvault_clients");
		
	}

	
	private void insertClient(DataManager dataManager, DataConnection connection,List clientDO, int deviceid) throws SQLException {
		
		if (clientDO != null && clientDO.size()>0) {
			// One map serves every client and is cleared at the end of each pass, so nothing from
			// a previous client carries over.
			Map insertFields_clients = new HashMap();
			BackupDBUtil util = new BackupDBUtil();
			
			
			Iterator iter = clientDO.iterator();
			while (iter.hasNext()) {
				m_Logger.info("picking next client");
				CommVaultClientDO clDO = (CommVaultClientDO)iter.next();
				insertFields_clients.put("DeviceId", new Integer(deviceid));
				// The lowercase deviceId entry is only for the getClientId lookup and is removed
				// after it, leaving DeviceId as the column written.
				insertFields_clients.put("deviceId", new Integer(deviceid));
				
				if (clDO != null) {
					m_Logger.info(CN + ".insertClient() clientNameWithIP "+clDO.getClientName() +" ClientName->"+BackupUtil.extractClientName(clDO.getClientName()));
					insertFields_clients.put("clientName", BackupUtil.extractClientName(clDO.getClientName()));
					// The lookup receives the unextracted client name, while the stored clientName
					// is the extracted form.
					insertFields_clients.put("clientDevId", new Integer(util.getClientId(clDO.getClientName(),insertFields_clients)));
					m_Logger.info("got clientdevid");
					insertFields_clients.remove("deviceId");
					// Time is the moment of insertion in epoch milliseconds, not a value from the
					// parsed data.
					insertFields_clients.put("Time", new Long(System.currentTimeMillis()));
					insertFields_clients.put("os", clDO.getOs());
					insertFields_clients.put("active", clDO.getActive());
				}
				// A null client object, or a null extracted name, leaves no clientName, so the
				// entry is logged as empty and skipped.
				if(insertFields_clients.get("clientName") != null){
					deleteOldClient(connection, deviceid, (String)insertFields_clients.get("clientName")) ;
					String insert = dataManager.buildSQLInsertStatement("commvault_clients", insertFields_clients);
					m_Logger.info(CN + "("+deviceid+")"+"CommVaultClientContainer.insertClients() insert query ->" + insert);
					connection.executeUpdate(insert);
				}else {
					m_Logger.info( "Client name empty");
				}
			   insertFields_clients.clear();
			}
		}
	}

private void deleteOldClient(DataConnection connection,int deviceId,String clientName) throws SQLException {

	StringBuffer query = new StringBuffer();
	// Matches by DeviceId and the normalized client name, so the insert that follows replaces that
	// client's row for this device.
	query.append("DELETE FROM commvault_clients WHERE DeviceId=" + deviceId + " AND "+"clientName" + "= '" + DataManager.getInstance().normalizeSQLString(clientName) + "'" );
	m_Logger.info(CN + "("+deviceId+")"+"CommVaultClientContainer.deleteOldClient() delete query ->" + query.toString() );
	
		connection.executeUpdate(query.toString());
	
}

}
