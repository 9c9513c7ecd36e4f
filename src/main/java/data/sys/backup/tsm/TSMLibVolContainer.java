/*
 * Copies tape-library and media-type values from TSMLibVolDO objects onto a licensed device's
 * existing ent_media_tape_info rows for the tsm_volume_libinfo callback. insertToDB opens a
 * connection and hands the objects to insertVolLibInfo, which runs one UPDATE per object that has
 * a volume name. No rows are inserted; only rows matched by DeviceId and tapeName change.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.Container;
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

public class TSMLibVolContainer extends Container implements BuModuleConstants 
{
	private static final long serialVersionUID = -977752770482342754L;
	private static Logger m_Logger =  Logger.getLogger(TSMLibVolContainer.class.getName());
	private static final String CN = "TSMLibVolContainer";

	/**
	 * Returns the file name
	 */
	public String getArchiveName()
	{
		return "TSMVolumeLib_" + getDeviceIdent();
	}

	/**
	 * Evaluates whether the callback should create data
	 */
	public final boolean isCallbackAllowed(String callbackName, String callbackAlias)
	{
		String logPrefix = CN + ".isCallbackAllowed()->";
		String allowedName = getDeviceIdent();      
		boolean retVal = false;      
		// Accepts only callbacks whose alias equals the device ident and whose name contains
		// tsm_volume_libinfo; a null alias is rejected and logged at debug level.
		if ((callbackAlias != null) && (callbackAlias.equals(allowedName)))      
		{      
			if(callbackName.indexOf("tsm_volume_libinfo") != -1)              
				retVal = true;      
		}      
		else       
		{     
			if(m_Logger.isDebugEnabled())
			{
				m_Logger.debug(logPrefix + "(" + allowedName + ")" +      
						" incoming callbackAlias (" + callbackAlias + ") does not match allowedName (" +      
						allowedName + "), not adding data to container");      
			}
		}     
		return (retVal);      
	}

	/**
	 * Stores the records into the database
	 */
	public boolean insertToDB(Collectible collectible)
	{
		String logPrefix = CN + ".insertToDB()" + "->";
		boolean success = false;
		boolean isLicensed = false;
		// A non-numeric device ident makes parseInt throw NumberFormatException, which is not
		// caught here.
		int deviceId = Integer.parseInt(this.getDeviceIdent());
		isLicensed = checkIfDeviceIsLicensed(String.valueOf(deviceId));
		if(isLicensed)
		{
			DataManager dm = DataManager.getInstance();
			DataConnection con = null;
			try
			{
				con = dm.getConnection();
				List libVolDO = getAllDataObjects(TSMLibVolDO.class);
				insertVolLibInfo(dm, con, deviceId, libVolDO);
				success = true;
			}
			catch (SQLException sqle)
			{
				// An SQLException from any update ends the loop, so later objects are skipped and
				// false is returned; updates that already ran are not undone here.
				m_Logger.error(CN + "(" + deviceId + ") " + logPrefix + " Exception caught ->", sqle);
			}
			finally
			{
				dm.releaseConnection(con);
			}
		}
		else
		{
			m_Logger.info(CN + ".insertToDB() " + "(" + deviceId + ")" + " is not licensed");
		}	
		return(success);
	}

	private static String escapeSql(Object value)
	{
		// Doubles each single quote so values can sit inside SQL literals, e.g. a'b becomes a''b;
		// null stays null.
		return value == null ? null : value.toString().replace("'", "''");
	}

	/**
	 * Updates the tape library and media type of the tapes in the database
	 * @param dm the DataManager
	 * @param con the DataConnection
	 * @param deviceId the deviceid
	 * @param libVolDO the list of TSMLibVolDO
	 * @throws SQLException
	 */
	private void insertVolLibInfo(DataManager dm, DataConnection con, int deviceId, List libVolDO ) throws SQLException
	{
		String logPrefix = CN + ".insertVolLibInfo()" + "->";
		if(libVolDO != null && libVolDO.size() >0)
		{
			// The map is reused for each object and its four values are overwritten on every pass,
			// so each UPDATE reflects only the current object.
			Map insertFields_libVol = new HashMap();
			insertFields_libVol.put("DeviceId",new Integer(deviceId));
			for(Iterator iter = libVolDO.iterator(); iter.hasNext();)
			{
				TSMLibVolDO libVol = (TSMLibVolDO) iter.next();
				if(libVol != null)
				{
					insertFields_libVol.put("volumeName",libVol.getVolumeName());
					insertFields_libVol.put("time",libVol.getAggTime());
					insertFields_libVol.put("tapeLibraryName",libVol.getLibraryName());
					insertFields_libVol.put("mediaType",libVol.getMediaType());
		
					// Objects without a volume name are skipped because the tape row is matched on
					// tapeName; a null library or media type is written as the text null, because
					// escapeSql returns null.
					if(libVol.getVolumeName()!=null)
					{
						String updateQuery = "UPDATE " + "ent_media_tape_info" 
						+ " SET " + "tapeLibraryName" 
						+ " = '" + escapeSql(insertFields_libVol.get("tapeLibraryName")) + "'," + "mediaType" + 
						" = '" + escapeSql(insertFields_libVol.get("mediaType")) + "'" 
						+ " where "  + "DeviceId" + "=" + deviceId 
						+ " and " + "tapeName" + "= '" + escapeSql(insertFields_libVol.get("volumeName")) + "'";	        
		
						m_Logger.info(CN + "(" + deviceId + ") " + logPrefix + " update query ->" + updateQuery);		            
						// Under standard SQL, a volume with no matching row updates nothing and
						// raises no error.
						con.executeUpdate(updateQuery);
					}
				}
			}
		}
	}
}
