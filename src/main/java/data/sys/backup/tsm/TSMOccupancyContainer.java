/*
 * Stores TSM occupancy data for one device in two tables. When the device is licensed, insertToDB
 * takes every GenericDataModel object in the container and turns each one named tsmoccupancyInfo
 * into a map of column values. Each such row first replaces its match in tsm_occupancy. It is then
 * rewritten as a Daily row, with its time moved to the device's backup-window day start, and
 * replaces its match in tsm_occupancy_sum. One connection from DataManager serves every statement
 * and is released in a finally block.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.Container;
import com.tektools.datamodel.GenericDataModel;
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
import java.util.TimeZone;

import org.apache.log4j.Logger;

import parse.sys.backup.rollup.BackupRangeCalculator;
import parse.sys.backup.rollup.RangeCalculator;

public class TSMOccupancyContainer extends Container implements BuModuleConstants 
{
	private static final long serialVersionUID = -4987660957720890289L;
	
	private Logger m_Logger = Logger.getLogger(TSMOccupancyContainer.class.getName());
	/**
	 * Prefix used in every log message of this class.
	 */
	private String CN = "TSMOccupancyContainer";
	
	/**
	 * Property names read from each model object; a name added here is ignored unless addOccupancy
	 * also gets a branch mapping it to a column.
	 */
	private String occupancyProperties[] = new String[]{"NODE_NAME", "TYPE","PHYSICAL_MB","LOGICAL_MB", "STGPOOL_NAME", "FILESPACE_NAME"};
	
	
	public String getArchiveName()
	{
		return "TSMOccupancy_" + getDeviceIdent();
	}
	
	
	/**
	 * Returns true only when the alias equals this device's ident and the callback name contains
	 * "tsm_occupancy". A null or different alias logs at debug level and returns false, while a
	 * matching alias with another name returns false silently.
	 */
	public final boolean isCallbackAllowed( String callbackName, String callbackAlias ) 
	{
		
		final String allowedName = getDeviceIdent();
		
		// this is used to determine if your plugin will be allowed to use each container during callback
		boolean retVal = false;
	
		if( ( callbackAlias != null ) && callbackAlias.equals(allowedName)) 
		{
			if(callbackName.indexOf("tsm_occupancy") != -1)
				retVal = true;
		} 
		else 
		{
			if (  m_Logger.isDebugEnabled() ) 
			{
				m_Logger.debug(CN + "(" + allowedName + ")" +" incoming callbackAlias (" + callbackAlias + ") does not match allowedName (" + allowedName + "), not adding data to container");
			}
		}
		return retVal;
	}

	/**
	 * Returns true only when the device is licensed and every delete and insert ran without
	 * SQLException. On an SQLException the error is logged and false is returned, and rows written
	 * before the failure stay because this method issues no rollback.
	 */
	public boolean insertToDB(Collectible collectible) 
	{
		boolean success = false;
		boolean isLicensed = false;
		isLicensed = checkIfDeviceIsLicensed(getDeviceIdent());
		if( isLicensed )
		{
		// The device ident must be numeric; a NumberFormatException from parseInt is not caught
		// here.
		int deviceid = Integer.parseInt( getDeviceIdent() );
		DataManager dataManager	= DataManager.getInstance();
		DataConnection connection = null;
		try
		{
			connection = dataManager.getConnection();
			List genericDO = getAllDataObjects(GenericDataModel.class);
			addOccupancy(dataManager, connection, deviceid, genericDO);
			success = true;
		}
		catch ( SQLException e ) 
		{
			m_Logger.error(CN + "("+deviceid+")"+"TSMOccupancyContainer.insertToDB() Exception caught ->", e );
		}
		finally
		{
			// Runs on both the success and the SQLException path, so the connection goes back to
			// DataManager either way.
			dataManager.releaseConnection(connection);
		}
		}
		else
		{
			m_Logger.info(CN+"."+"insertToDB() "+"("+getDeviceIdent()+")" + " is not licensed");
		}
		return success;
	}
	
	/**
	 * Each model object yields at most one tsm_occupancy row and one tsm_occupancy_sum row, and
	 * the two are written in that order.
	 */
	private void addOccupancy(DataManager dataManager, DataConnection connection, int deviceid, List genericDO) throws SQLException 
	{
		if(genericDO != null && genericDO.size() > 0 )
		{
			for(Iterator iter = genericDO.iterator(); iter.hasNext();)
			{
				// A fresh map per object keeps values from one object out of the next.
				Map insertFields_tsm_occupancy = new HashMap();
				insertFields_tsm_occupancy.put("deviceId", new Integer(deviceid));
				GenericDataModel gdm = (GenericDataModel) iter.next();
				String gdoName	= gdm.getDataModelName();
				if(gdoName.equalsIgnoreCase("tsmoccupancyInfo"))
				{
					for(int x = 0; occupancyProperties != null && x < occupancyProperties.length; x++)
					{
						String key = occupancyProperties[x];
						// The cast assumes string properties; a property that is absent is simply
						// left out of the map.
						String value = (String)gdm.getProperties(occupancyProperties[x]);
						if(value != null)
						{
							if(key != null && key.equalsIgnoreCase("NODE_NAME"))
							{
								insertFields_tsm_occupancy.put("nodeName", dataManager.normalizeSQLString(value));
								// Time is only set together with nodeName, so every row that
								// passes the nodeName check below carries a Time.
								insertFields_tsm_occupancy.put("Time", gdm.getAggTime());
							}
							if(key != null && key.equalsIgnoreCase("STGPOOL_NAME"))
							{
								insertFields_tsm_occupancy.put("stgPoolName", dataManager.normalizeSQLString(value));
							}
							if(key != null && key.equalsIgnoreCase("TYPE"))
							{
								insertFields_tsm_occupancy.put("type", dataManager.normalizeSQLString(value) );
							}
							if(key != null && key.equalsIgnoreCase("PHYSICAL_MB"))
							{
								// Both size columns take the raw string, without
								// normalizeSQLString.
								insertFields_tsm_occupancy.put("physicalMB", value);
							}
							if(key != null && key.equalsIgnoreCase("LOGICAL_MB"))
							{
								insertFields_tsm_occupancy.put("logicalMB", value);
							}
							if(key != null && key.equalsIgnoreCase("FILESPACE_NAME"))
							{
								insertFields_tsm_occupancy.put("filespaceName", dataManager.normalizeSQLString(value));
							}
						}
					}
				}
				// Objects with another model name, or with no NODE_NAME, have no nodeName and are
				// skipped.
				if(insertFields_tsm_occupancy.get("nodeName") != null)
				{	
					// Deleting first keeps a single row per device, node, pool, type and filespace
					// combination.
					deleteOldOccupancy(connection, deviceid, insertFields_tsm_occupancy);
					String insert = dataManager.buildSQLInsertStatement("tsm_occupancy", insertFields_tsm_occupancy);
					m_Logger.info(CN + "(" + deviceid + ")" + "TSMOccupancyContainer.addOccupancy() insert query ->" + insert);	
					connection.executeUpdate(insert);
				
					// the same values are also stored as a daily summary row, keyed by the backup-window day start
					insertFields_tsm_occupancy.remove("deviceId");
					// The summary table names its device column fkDeviceId instead of deviceId.
					insertFields_tsm_occupancy.put("fkDeviceId", new Integer(deviceid));
					insertFields_tsm_occupancy.put("summaryUnit", "Daily");
					long time = ((Long)insertFields_tsm_occupancy.get("Time")).longValue();
					insertFields_tsm_occupancy.put("Time", new Long(getMidnightTimestamp(time,deviceid)));
					// This delete also matches on the day-start time. That keeps one summary row
					// per combination per backup day while earlier days remain.
					deleteOldOccupancySum(connection, deviceid, insertFields_tsm_occupancy);
					insert = dataManager.buildSQLInsertStatement("tsm_occupancy_sum", insertFields_tsm_occupancy);
					m_Logger.info(CN + "(" + deviceid + ")" + "TSMOccupancyContainer.addOccupancy() insert query ->" + insert);	
					connection.executeUpdate(insert);
				}
	
			}
		}
	}
	
	private void deleteOldOccupancy(DataConnection connection, int deviceId, Map insertFields) throws SQLException 
	{
		StringBuffer query = new StringBuffer();
		query.append("DELETE FROM "+"tsm_occupancy"+" WHERE " + "DeviceId=" + deviceId + " AND ");
		query.append(columnMatch("nodeName", insertFields.get("nodeName")) + " AND ");
		query.append(columnMatch("stgPoolName", insertFields.get("stgPoolName")) + " AND ");
		query.append(columnMatch("type", insertFields.get("type")) + " AND ");
		query.append(columnMatch("filespaceName", insertFields.get("filespaceName")));
		
		m_Logger.info(CN + "("+deviceId+")"+"TSMOccupancyContainer.deleteOldOccupancy() delete query ->" + query.toString());	
		connection.executeUpdate(query.toString());
	}
	
	private void deleteOldOccupancySum(DataConnection connection, int deviceId, Map insertFields) throws SQLException 
	{
		StringBuffer query = new StringBuffer();
		query.append("DELETE FROM tsm_occupancy_sum WHERE " + "fkDeviceId=" + deviceId + " AND ");
		query.append(columnMatch("nodeName", insertFields.get("nodeName")) + " AND ");
		query.append(columnMatch("stgPoolName", insertFields.get("stgPoolName")) + " AND ");
		query.append(columnMatch("type", insertFields.get("type")) + " AND ");
		query.append(columnMatch("filespaceName", insertFields.get("filespaceName")) + " AND ");
		// The time is appended unquoted as a number.
		query.append("time"+" = "+ insertFields.get("Time"));
		m_Logger.info(CN + "("+deviceId+")"+"TSMOccupancyContainer.deleteOldOccupancySum() delete query ->" + query.toString());	
		connection.executeUpdate(query.toString());
	}

	/**
	 * A null value becomes IS NULL, because a comparison with NULL never matches in SQL. For
	 * example, ("type", null) gives "type IS NULL", while ("type", "X") gives "type= 'X'".
	 */
	private String columnMatch(String column, Object value)
	{
		return value == null ? column + " IS NULL" : column + "= '" + value + "'";
	}

	/**
	 * Starts from the system default zone and the backupStartTime setting. The device's own zone
	 * and window start hour override these when present. The method returns element 2 of the range
	 * that getDayRange builds for the year and day of year of time in that zone.
	 */
	private long getMidnightTimestamp(long time, int deviceId)
	{
		long midnightTime=0L;
		CollectionDatabaseHandler cdbHandler = new CollectionDatabaseHandler();
		
		
		String javaTimeZoneId = TimeZone.getDefault().getID();
		// This setting is parsed before any device override, so it must be numeric even for
		// devices that supply their own start hour.
		int backupStartHour = Integer.parseInt(cdbHandler.getSSPValue("backupStartTime"));
		
		Map backupWindowDetails = cdbHandler.getBackupWindowDetails(deviceId);
		String deviceJavaTimeZoneString = (String)backupWindowDetails.get("backupServerTimeZoneId");
		String deviceBackupWindowStartHour = (String)backupWindowDetails.get("backupWindowStartTime");
		
		if(deviceJavaTimeZoneString != null)
		{
			javaTimeZoneId = deviceJavaTimeZoneString;
		}
		
		if(deviceBackupWindowStartHour != null)
		{
			backupStartHour = new Integer(deviceBackupWindowStartHour);
		}
		
		m_Logger.info("getMidnightTimestamp()..javaTimeZoneId: " + javaTimeZoneId + ", backupStartHour: " + backupStartHour);
		
		// Elements 4 and 6 of the converted date are used as the year and the day of year.
		int[] result = RangeCalculator.convertDate(time, javaTimeZoneId);
		int currentYear = result[4];
		int currentDayOfYear = result[6];
		
		m_Logger.info("getMidnightTimestamp()..currentYear: " + currentYear + ", currentDayOfYear: " + currentDayOfYear);
		
		long[] range = null;
		
		range = BackupRangeCalculator.getDayRange(currentYear, currentDayOfYear, backupStartHour, 0, javaTimeZoneId);             
		midnightTime = range[2];
		m_Logger.info(CN + "("+deviceId+")"+ " TSMOccupancyConatiner.getMidnightTimestamp() midnightTime: " + midnightTime);
		return midnightTime;
	}
}
