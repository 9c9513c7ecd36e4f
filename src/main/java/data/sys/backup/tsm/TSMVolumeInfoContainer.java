/*
 * Writes the volume data a licensed device collected into two tables, tsm_volume_info and
 * ent_media_tape_info. isCallbackAllowed accepts a callback only when its alias equals this
 * container's device ident and its name contains "tsm_volume_info". insertToDB checks the licence,
 * takes a connection from the DataManager singleton, hands the container's GenericDataModel
 * objects to insertVolumeInfo, and releases the connection in a finally block. insertVolumeInfo
 * walks the objects twice, once per table, and builds a fresh column map for each object named
 * "tsmVolumeInfo". Before each insert in the media pass, deleteOldVolume removes earlier rows for
 * the same device and tape name.
 */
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

public class TSMVolumeInfoContainer extends Container implements BuModuleConstants 
{
	private static final long serialVersionUID = -5583515137148920744L;
	private static Logger m_Logger = Logger.getLogger(TSMVolumeInfoContainer.class.getName());
	private static final String CN = "TSMVolumeInfoContainer"; 

	/**
	 * Property keys read from each object for tsm_volume_info; insertVolumeInfo maps each key
	 * found to its own column, so the order of this array does not change the row.
	 */
	private String[] volumeInfoProperties = { "VOLUME_NAME", "STGPOOL_NAME", "DEVCLASS_NAME", "EST_CAPACITY_MB", "PCT_UTILIZED", 
											  "STATUS", "ACCESS", "WRITE_ERRORS"};
	
	/**
	 * Property keys for the ent_media_tape_info pass; VOLUME_NAME and STGPOOL_NAME are read again
	 * here but stored as tapeName and pool.
	 */
	private String[] mediaInfoProperties = {"VOLUME_NAME", "STGPOOL_NAME", "TIMES_MOUNTED", "LOCATION", "STATUS", "LAST_WRITE_DATE"};
	
	/**
	 * Abstract method definition
	 *
	 * Returns a String representing a unique archive file name for the given container.
	 *
	 * @return 	A String containing unique archive file name.
	 */
	public String getArchiveName()
	{
		// The device ident keeps names distinct per device; for example, ident "42" gives
		// "TSMVolumeInfo_42".
		return "TSMVolumeInfo_" + getDeviceIdent();
	} // end getArchiveName()

	/**
	 * Abstract method definition
	 *
	 * Accepts the callback only if the given callbackAlias equals this container's
	 * device ident and the given callbackName contains the String "tsm_volume_info".
	 *
	 * @param 	callbackName			The String to search for.
	 * @param	callbackAlias 			The callbackAlias string
	 * @return 	boolean flag indicating whether or not the callback is meant for this container.
	 */
	public final boolean isCallbackAllowed(String callbackName, String callbackAlias)
	{
		String logPrefix = CN + ".isCallbackAllowed()->";
		String allowedName = getDeviceIdent();
		boolean retVal = false;
		// A null or different alias returns false without looking at the name; the name test is a
		// substring match, so "collect_tsm_volume_info" is accepted.
		if (callbackAlias != null && callbackAlias.equals(allowedName))	{
			if (callbackName.indexOf("tsm_volume_info") != -1) {
				retVal = true;
			}
		} else {
			if(m_Logger.isDebugEnabled()) {
				m_Logger.debug(logPrefix + "(" + allowedName + ")" + " incoming callbackAlias (" + callbackAlias + ") " + 
					"does not match allowedName (" + allowedName + "), not adding data to container");
			}
		}
		return retVal;
	}
  	
	/**
	 * Abstract method definition
	 *
	 * Inserts the collected volume information into the database if the device is licensed.
	 *
	 * @return 	true if the data was inserted without an SQLException, false otherwise
	 */
	public boolean insertToDB(Collectible parentCollector)
	{
		String logPrefix = CN + ".insertToDB()->";
		boolean success = false;
		boolean isLicensed = false;
		// A non-numeric device ident throws NumberFormatException here, before the licence check
		// and outside the SQLException handler.
		int deviceId = Integer.parseInt(getDeviceIdent());

		//check if device is licensed, only if licensed do we insert data
		isLicensed = checkIfDeviceIsLicensed(String.valueOf(deviceId));
		if(isLicensed){
			DataManager dm = DataManager.getInstance();
			DataConnection con = null;

			try
			{
				// get a connection
				con = dm.getConnection();
				
				List genericDO = this.getAllDataObjects(GenericDataModel.class);
				
				insertVolumeInfo(dm, con, deviceId, genericDO);
				
				// Reached only if every statement in both passes succeeded; any SQLException jumps
				// to the catch and leaves the result false.
				success = true;
			} 
			catch (SQLException sqle)
			{
				m_Logger.error(CN + "(" + deviceId + ") " + logPrefix + " Exception caught ->", sqle);
			} 
			finally
			{
				// Runs whether or not an SQLException was thrown, so the connection taken above is
				// handed back on both paths.
				dm.releaseConnection(con);
			}
		}
		else{
			m_Logger.info(CN + ".insertToDB() (" + deviceId + ")" + " is not licensed");
		}
		return success;
	}
	
	private void insertVolumeInfo(DataManager dm, DataConnection con, 
			int deviceId, List genericDO) 
	throws SQLException
	{
		String logPrefix = CN + ".insertVolumeInfo()->";
		
		//insert data into tsm_volume_info
		if(genericDO != null && genericDO.size() > 0){
			
			Map insertFields_tsmVolInfo = new HashMap();
			
			insertFields_tsmVolInfo.put("DeviceId", new Integer(deviceId));
			Iterator iter = genericDO.iterator();
			
			while(iter.hasNext()){
				GenericDataModel gdm = (GenericDataModel)iter.next();
				String dataModelName = gdm.getDataModelName();
				
				// The comparison is case-sensitive; objects with any other name are skipped in
				// this pass without logging.
				if(dataModelName.equals("tsmVolumeInfo")){
					//should always go inside here
					insertFields_tsmVolInfo = new HashMap();
					// A new map per object keeps values from the previous volume out of this row;
					// only DeviceId is carried into every row.
					insertFields_tsmVolInfo.put("DeviceId", new Integer(deviceId));
					for(int i = 0; volumeInfoProperties != null && i < volumeInfoProperties.length; i++){
						String key = volumeInfoProperties[i];
						String value = (String)gdm.getProperties(key);
						
						// A property the object lacks is left out of the map, so its column is
						// simply absent from the generated INSERT.
						if(value != null){
							if(key != null && key.equalsIgnoreCase("VOLUME_NAME")){
								insertFields_tsmVolInfo.put("volumeName", value);	
								// The row's time is the object's aggregation time and is only set
								// when VOLUME_NAME is present.
								insertFields_tsmVolInfo.put("time", gdm.getAggTime());
							}
							
							if(key != null && key.equalsIgnoreCase("STGPOOL_NAME")){
								insertFields_tsmVolInfo.put("storagepoolName", value);	
							}
							
							if(key != null && key.equalsIgnoreCase("EST_CAPACITY_MB")){
								insertFields_tsmVolInfo.put("estimatedCapacityMB", value);	
							}
							
							if(key != null && key.equalsIgnoreCase("PCT_UTILIZED")){
								insertFields_tsmVolInfo.put("pctUtil", value);	
							}
							
							if(key != null && key.equalsIgnoreCase("DEVCLASS_NAME")){
								insertFields_tsmVolInfo.put("deviceClassName", value);	
							}
							
							if(key != null && key.equalsIgnoreCase("STATUS")){
								insertFields_tsmVolInfo.put("volumeStatus", value);	
							}
							
							if(key != null && key.equalsIgnoreCase("ACCESS")){
								insertFields_tsmVolInfo.put("volumeAccess", value);	
							}
							
							if(key != null && key.equalsIgnoreCase("WRITE_ERRORS")){
								insertFields_tsmVolInfo.put("writeErrors", value);	
							}
						}
					}
					
					// Objects without VOLUME_NAME produce no row; one with only STGPOOL_NAME and
					// STATUS writes nothing to tsm_volume_info.
					if(insertFields_tsmVolInfo.get("volumeName") != null){
						
						String insert = dm.buildSQLInsertStatement("tsm_volume_info",
								insertFields_tsmVolInfo);
						m_Logger.info(CN + "(" + deviceId + ") " + logPrefix + " insert query ->" + insert);
						con.executeUpdate(insert);
					}
				}
			}
		}
		
		//insert/update data into ent_media_tape_info
		if(genericDO != null && genericDO.size() > 0){
			
			// The second pass starts only after every volume row was written, because an
			// SQLException in the first pass ends the method before this point.
			Map insertFields_entMediaInfo = new HashMap();
			
			insertFields_entMediaInfo.put("DeviceId", new Integer(deviceId));
			Iterator iter = genericDO.iterator();
			
			while(iter.hasNext()){
				GenericDataModel gdm = (GenericDataModel)iter.next();
				String dataModelName = gdm.getDataModelName();
				
				if(dataModelName.equals("tsmVolumeInfo")){
					//should always go inside here
					insertFields_entMediaInfo = new HashMap();
					insertFields_entMediaInfo.put("DeviceId", new Integer(deviceId));
					for(int i = 0; mediaInfoProperties != null && i < mediaInfoProperties.length; i++){
						String key = mediaInfoProperties[i];
						String value = (String)gdm.getProperties(key);
						
						if(value != null){
							if(key != null && key.equalsIgnoreCase("VOLUME_NAME")){
								// The volume name becomes the tape key that deleteOldVolume later
								// matches on, and the aggregation time is stored beside it.
								insertFields_entMediaInfo.put("tapeName", value);	
								insertFields_entMediaInfo.put("time", gdm.getAggTime());
							}
							
							if(key != null && key.equalsIgnoreCase("LOCATION")){
								insertFields_entMediaInfo.put("location", value);	
							}
							
							if(key != null && key.equalsIgnoreCase("STGPOOL_NAME")){
								insertFields_entMediaInfo.put("pool", value);	
							}
							
							if(key != null && key.equalsIgnoreCase("TIMES_MOUNTED")){
								insertFields_entMediaInfo.put("mounts", value);	
							}
							
							if(key != null && key.equalsIgnoreCase("STATUS")){
								insertFields_entMediaInfo.put("status", value);	
							}
							
							if(key != null && key.equalsIgnoreCase("LAST_WRITE_DATE")){
								// The last write date is stored as the raw string read from the
								// object, with no parsing.
								insertFields_entMediaInfo.put("lastWrittenTime", value);	
							}
						}
					}
					
					// Only objects with a volume name reach the delete and insert; others leave
					// ent_media_tape_info untouched.
					if(insertFields_entMediaInfo.get("tapeName") != null){
						// Deleting first means a tape collected again replaces its row rather than
						// adding one; if tape "A00001" appears twice, the second insert follows a
						// delete of the first.
						deleteOldVolume(con, deviceId, (String)insertFields_entMediaInfo.get("tapeName"));
						String insert = dm.buildSQLInsertStatement("ent_media_tape_info",
								insertFields_entMediaInfo);
						m_Logger.info(CN + "(" + deviceId + ") " + logPrefix + " insert query ->" + insert);
						con.executeUpdate(insert);
					}
				}
			}
		}
	}
	
	private void deleteOldVolume(DataConnection con, int devId, String volumeName) 
	throws SQLException
	{
		// The device id is numeric and goes in unquoted, while the tape name is quoted; for
		// example, VOL'1 becomes 'VOL''1' in the statement.
		StringBuffer query = new StringBuffer();
		
		// quotes in the volume name are doubled so they stay inside the SQL literal
		query.append("DELETE FROM " + "ent_media_tape_info" + " WHERE " + 
				"DeviceId" + "="  + devId + 
				" AND " + "tapeName" + "= '" + 
				volumeName.replace("'", "''") + "'");
		
		// The full statement is logged at info level before it runs, so a failing delete can be
		// traced from the log.
		m_Logger.info(CN + "(" + devId + ")" + CN + ".deleteOldVolume() delete query ->" + query.toString());
		
		con.executeUpdate(query.toString());
	}
}
