/*
 * Stores TSM schedule records collected for one device in the tsm_schedules table. A callback
 * feeds this container only when its alias equals the container's device ident and its name
 * contains "tsm_schedule". insertToDB checks the device licence and opens a connection, then
 * passes the container's GenericDataModel objects to insertSchedules. insertSchedules maps each
 * "tsmschedInfo" model's display labels to column keys, deletes the earlier row for the same
 * device and schedule name, and inserts the new row. The connection is released through finally
 * once the attempt ends, whether or not it throws.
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

public class TSMScheduleContainer extends Container implements BuModuleConstants
{
	private static final long serialVersionUID = 1033513362761207504L;
	
	private Logger m_Logger = Logger.getLogger(TSMScheduleContainer.class.getName());
	private String CN = "TSMScheduleContainer";
	
	/**
	 * These are the labels read from each model; a label not listed here is never stored. Each
	 * label is matched by name, so their order does not matter. The trailing comma adds no
	 * element, leaving 19 labels.
	 */
	private String schedsProperties[] = new String[]{"Policy Domain Name", "Schedule Name","Description","Action", "Options", "Objects", "Priority", "Start Date/Time", "Duration", "Schedule Style", "Period", "Day of Week", "Month", "Day of Month", "Week of Month", "Expiration", "Last Update by (administrator)", "Last Update Date/Time", "Managing profile",};
	
	public String getArchiveName()
	{
		// For example, device ident "42" gives "TSMSchedules_42".
		return "TSMSchedules_" + getDeviceIdent();
	}
	
	
	public final boolean isCallbackAllowed( String callbackName, String callbackAlias ) 
	{
		
		// For example, with ident "42", alias "42" and name "get_tsm_schedules", the substring
		// test passes and the method returns true; alias "43" returns false and is logged at debug
		// level. A null alias is always rejected, and callbackName is read only after the alias
		// matches.
		final String allowedName = getDeviceIdent();
		
		// this is used to determine if your plugin will be allowed to use each container during callback
		boolean retVal = false;
	
		if( ( callbackAlias != null ) && callbackAlias.equals(allowedName)) 
		{
			if(callbackName.indexOf("tsm_schedule") != -1)
				retVal = true;
		} 
		else 
		{
			if ( m_Logger.isDebugEnabled() ) 
			{
				m_Logger.debug(CN + "(" + allowedName + ")" +" incoming callbackAlias (" + callbackAlias + ") does not match allowedName (" + allowedName + "), not adding data to container");
			}
		}
		return retVal;
	}

	public boolean insertToDB( Collectible collectible )
	{
		boolean success = false;
		boolean isLicensed = false;
		// An unlicensed device writes nothing, logs at info level and returns false.
		isLicensed = checkIfDeviceIsLicensed(getDeviceIdent());
		if( isLicensed )
		{
		// The ident is parsed outside the try, so a non-numeric ident throws NumberFormatException
		// before any connection is taken.
		int deviceid = Integer.parseInt( getDeviceIdent() );
		DataManager dataManager	= DataManager.getInstance();
		DataConnection connection = null;
		try
		{
			connection = dataManager.getConnection();
			List genericDO = getAllDataObjects(GenericDataModel.class);
			insertSchedules(dataManager, connection, deviceid, genericDO);
			// This is reached only if every delete and insert ran without SQLException; an
			// exception partway leaves the rows already written in place. A NumberFormatException
			// from Priority is not caught here and leaves the method, though finally still
			// releases the connection.
			success = true;
		}
		catch ( SQLException e ) 
		{
			m_Logger.error(CN + "("+deviceid+")"+" insertToDB() Exception caught ->", e );
		}
		finally
		{
			dataManager.releaseConnection(connection);
		}
		}
		else
		{
			m_Logger.info(CN+"."+"insertToDB() "+"("+getDeviceIdent()+")" + " is not licensed");
		}
		return success;
	}
	
	private void insertSchedules(DataManager dataManager, DataConnection connection, int deviceid, List genericDO) throws SQLException 
	{
		if(genericDO != null && genericDO.size() > 0 )
		{
			for(Iterator iter = genericDO.iterator(); iter.hasNext();)
			{
				GenericDataModel gdm = (GenericDataModel) iter.next();
				// Only models named "tsmschedInfo", in any letter case, become rows; all others
				// are skipped.
				String gdoName	= gdm.getDataModelName();
				if(gdoName.equalsIgnoreCase("tsmschedInfo"))
				{
					Map insertFields_tsm_schedules = new HashMap();
					insertFields_tsm_schedules.put("deviceId", new Integer(deviceid));
					// The timestamp is taken as each row is built, so rows from one batch can
					// carry slightly different times.
					insertFields_tsm_schedules.put("time", new Long(System.currentTimeMillis()));
					for(int x = 0; schedsProperties != null && x < schedsProperties.length; x++)
					{
						String key = schedsProperties[x];
						// When a label is absent, its column key is left out of the map rather
						// than being stored as null.
						String value = (String)gdm.getProperties(schedsProperties[x]);
						if(value != null)
						{
							if(key != null && key.equalsIgnoreCase("Policy Domain Name")){insertFields_tsm_schedules.put("policyDomainName", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Schedule Name")){insertFields_tsm_schedules.put("schName", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Description")){insertFields_tsm_schedules.put("des", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Action")){insertFields_tsm_schedules.put("action", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Options")){insertFields_tsm_schedules.put("opt", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Objects")){insertFields_tsm_schedules.put("objects", dataManager.normalizeSQLString(value));}
							// Priority is the only numeric column: "5" becomes Integer 5, and a
							// non-numeric value throws NumberFormatException.
							if(key != null && key.equalsIgnoreCase("Priority")){insertFields_tsm_schedules.put("priority", new Integer(value));}
							if(key != null && key.equalsIgnoreCase("Start Date/Time")){insertFields_tsm_schedules.put("stTime", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Duration")){insertFields_tsm_schedules.put("duration", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Schedule Style")){insertFields_tsm_schedules.put("schStyle", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Period")){insertFields_tsm_schedules.put("period", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Day of Week")){insertFields_tsm_schedules.put("dayOfWeek", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Month")){insertFields_tsm_schedules.put("month", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Day of Month")){insertFields_tsm_schedules.put("dayOfMonth", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Week of Month")){insertFields_tsm_schedules.put("weekOfMonth", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Expiration")){insertFields_tsm_schedules.put("exp", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Last Update by (administrator)")){insertFields_tsm_schedules.put("lastUpdateBy", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Last Update Date/Time")){insertFields_tsm_schedules.put("lastUpdateTime", dataManager.normalizeSQLString(value));}
							if(key != null && key.equalsIgnoreCase("Managing profile")){insertFields_tsm_schedules.put("mangProfile", dataManager.normalizeSQLString(value));}
						}
					}
					// A model with no schedule name produces no row, because the delete step has
					// no name to match on.
					if(insertFields_tsm_schedules.get("schName") != null)
					{
						// The delete runs before the insert on the same connection, so a repeated
						// collection replaces the device's earlier row for that schedule name
						// instead of adding a second one.
						deleteOldSchedule(connection, deviceid, (String)insertFields_tsm_schedules.get("schName"));
						String insert = dataManager.buildSQLInsertStatement("tsm_schedules", insertFields_tsm_schedules);
						m_Logger.info(CN + "(" + deviceid + ")" + "TSMScheduleContainer.insertSchedules() insert query ->" + insert);
						connection.executeUpdate(insert);
					}
				}
			}

		}
	}
	
	private void deleteOldSchedule(DataConnection connection, int deviceId, String schedule) throws SQLException
	{
		StringBuffer query = new StringBuffer();
		// The schName compared here is the normalized value, the same form that insertSchedules
		// writes, so rows inserted by this class match exactly.
		query.append("DELETE FROM "+"tsm_schedules"+" WHERE " + "DeviceId=" + deviceId + " AND ");
		query.append("schName"+"= '" + schedule + "'");
		m_Logger.info(CN + "("+deviceId+")"+"TSMScheduleContainer.deleteOldSchedule() delete query ->" + query.toString());	
		connection.executeUpdate(query.toString());
	}
}
