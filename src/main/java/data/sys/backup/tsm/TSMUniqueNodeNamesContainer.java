package data.sys.backup.tsm;

import com.tektools.datamodel.Container;
import com.tektools.datamodel.GenericDataModel;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Collects TSM node names for one device. getDeviceIdent() must be a numeric string, because
 * insertToDB parses it as the DeviceId.
 */
public class TSMUniqueNodeNamesContainer extends Container implements BuModuleConstants {
	
	private static final long serialVersionUID = 254178610972285589L;
	private Logger m_Logger = Logger.getLogger(TSMUniqueNodeNamesContainer.class.getName());
	private String CN = "TSMUniqueNodeNamesContainer";
	
	private String[] uniqueNodeNamesProperties = { "NODENAME" };

	/**
	 * Abstract method definition
	 *
	 * Returns a String representing a unique archive file name for the given container.
	 *
	 * @return 	A String containing unique archive file name.
	 */
	public String getArchiveName()
	{
		return "TSMUniqueNodeNames_" + getDeviceIdent();
	} // end getArchiveName()

	/**
	 * Abstract method definition
	 *
	 * Accepts the callback only if the given callbackAlias equals this container's
	 * device ident and the given callbackName contains the String "tsm_unique_node_names".
	 *
	 * @param 	callbackName			The String to search for.
	 * @param	callbackAlias 			The callbackAlias string
	 * @return 	boolean flag indicating whether or not the callback is meant for this container.
	 */
	public final boolean isCallbackAllowed(String callbackName, String callbackAlias)
	{
		// The alias must equal the device ident exactly and case-sensitively. A null alias is
		// rejected and only logged at debug level.
		String allowedName = getDeviceIdent();
		boolean retVal = false;
		if (callbackAlias != null && callbackAlias.equals(allowedName))	{
			// callbackName is only read when the alias matches and must then be non-null. Any name
			// containing the substring is accepted.
			if (callbackName.indexOf("tsm_unique_node_names") != -1) {
				retVal = true;
			}
		} else {
			if(m_Logger.isDebugEnabled()) {
				m_Logger.debug(CN + "(" + allowedName + ")" + " incoming callbackAlias (" + callbackAlias + ") " + 
					"does not match allowedName (" + allowedName + "), not adding data to container");
			}
		}
		return retVal;
	}
  	
	/**
	 * Abstract method definition
	 *
	 * Inserts the collected unique node names into the database if the device is licensed.
	 *
	 * @return 	true if the data was inserted without an SQLException, false otherwise
	 */
	public boolean insertToDB(Collectible parentCollector)
	{
		boolean success = false;
		boolean isLicensed = false;
		// A non-numeric ident throws NumberFormatException here, before the licence check, and
		// this method does not catch it.
		int deviceid = Integer.parseInt(getDeviceIdent());

		//check if device is licensed, only if licensed do we insert data
		isLicensed = checkIfDeviceIsLicensed(String.valueOf(deviceid));
		if(isLicensed){
			DataManager dataManager = DataManager.getInstance();
			DataConnection connection = null;

			try
			{
				// get a connection
				connection = dataManager.getConnection();
				
				List genericDO = this.getAllDataObjects(GenericDataModel.class);
				
				insertUniqueNodeNames(dataManager, connection, deviceid, genericDO);
				
				success = true;
			} 
			catch (SQLException sqe)
			{
				m_Logger.error(CN + "(" + deviceid + ")" + CN + ".insertToDB() Exception caught ->", sqe);
			} 
			finally
			{
				// Runs after both success and SQLException, so the connection is always handed
				// back. It is still null if getConnection() itself threw.
				dataManager.releaseConnection(connection);
			}
		}
		else{
			m_Logger.info(CN + "." + "insertToDB() " 
					+ "(" + deviceid + ")"
					+ " is not licensed");
		}
		return success;
	}
	
	private void deleteOldUniqueNodeNames(DataConnection connection, int deviceId) 
	throws SQLException
	{
		StringBuffer delete = new StringBuffer();
		
		delete.append("DELETE FROM tsm_unique_node_names WHERE DeviceId = " + deviceId);
		
		m_Logger.info(CN + "(" + deviceId + ")" + CN + ".deleteOldUniqueNodeNames() delete query ->" + delete.toString());
		
		connection.executeUpdate(delete.toString());
	}
	
	
	private void insertUniqueNodeNames(DataManager dataManager, DataConnection connection, 
			int deviceid, List genericDO) 
	throws SQLException
	{
		// The insert is deferred by one step. Each NODENAME first writes the name held from the
		// previous model, then replaces it, and the last name is written after the loop. With
		// names A, B and C, A is written when B arrives, B when C arrives, and C at the end.
		if(genericDO != null && genericDO.size() > 0){
			
			// One map is reused for every row, so DeviceId is set once and only nodeName changes
			// between inserts.
			Map insertFields_tsmUniqueNodeNames = new HashMap();
			
			insertFields_tsmUniqueNodeNames.put("DeviceId", new Integer(deviceid));
			Iterator iter = genericDO.iterator();
			
			while(iter.hasNext()){
				GenericDataModel gdm = (GenericDataModel)iter.next();
				String gdoName = gdm.getDataModelName();
				
				// A model with another name is skipped with an error log and does not write the
				// pending name.
				if(gdoName.equalsIgnoreCase("tsmUniqueNodeNames")){
					//should always go inside here
					for(int x = 0; uniqueNodeNamesProperties != null && x < uniqueNodeNamesProperties.length; x++){
						String key = uniqueNodeNamesProperties[x];
						String value = (String)gdm.getProperties(uniqueNodeNamesProperties[x]);
						if((value != null) && (key != null)) {
							
							if(key != null && key.equalsIgnoreCase("NODENAME")){
								if(insertFields_tsmUniqueNodeNames.get("nodeName") != null){
									String insert = dataManager.buildSQLInsertStatement("tsm_unique_node_names",
											insertFields_tsmUniqueNodeNames);
									m_Logger.info(CN + "(" + deviceid + ")" + CN + ".insertClients() insert query ->" + insert);
									connection.executeUpdate(insert);
								}
								insertFields_tsmUniqueNodeNames.put("nodeName", value);	
							}
						}
					}
				}
				else{
					m_Logger.error(CN + "Error, gdoName did not match expected value of -> " + 
							"tsmUniqueNodeNames" + ", have we changed this lately?");
				}
			}
			
			if(insertFields_tsmUniqueNodeNames.get("nodeName") != null){
				// this container will insert data without regards to when the data occured
				String insert = dataManager.buildSQLInsertStatement("tsm_unique_node_names",
						insertFields_tsmUniqueNodeNames);
				m_Logger.info(CN + "(" + deviceid + ")" + CN + ".insertClients() insert query ->" + insert);
				connection.executeUpdate(insert);
			}
		}
	}
}
