/*
 * Records the TSM server version reported for a device in the devices table. insertToDB checks the
 * licence, opens a connection and hands all TSMServerVersionDO objects to insertServerVersion.
 * That method issues one UPDATE of vendorVersion per non-empty version, so with several objects
 * the last update wins.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TSMServerVersionContainer extends Container implements BuModuleConstants
{
	private static final long serialVersionUID = -802782140653393526L;

	private Logger m_Logger = Logger.getLogger(TSMServerVersionContainer.class.getName());
	private String CN = "TSMServerVersionContainer";
	
	public String getArchiveName()
	{
		return "TSMserverversion_" + getDeviceIdent();
	}
	
	/**
	 * Accepts data only when the alias equals the device ident and the callback name contains
	 * "tsm_serverversion".
	 */
	public final boolean isCallbackAllowed(String callbackName, String callbackAlias)
	{
		String allowedName = getDeviceIdent();
		boolean retVal = false;
		if (callbackAlias != null && callbackAlias.equals(allowedName))
		{
			if (callbackName.indexOf("tsm_serverversion") != -1)
				retVal = true;
		}
		else if (m_Logger.isDebugEnabled())
			m_Logger.debug(CN + "(" + allowedName + ")" + " incoming callbackAlias ("
			+ callbackAlias + ") does not match allowedName (" + allowedName + "), not adding data to container");
		return retVal;
	}
	
	public boolean insertToDB(Collectible collectible)
	{
		boolean success = false;
		boolean isLicensed = false;
		// Parsed before the licence check and outside the try, so a non-numeric device ident
		// throws NumberFormatException.
		int deviceid = Integer.parseInt(getDeviceIdent());
		isLicensed = checkIfDeviceIsLicensed(String.valueOf(deviceid));
		
		if (isLicensed)
		{
			DataManager dataManager = DataManager.getInstance();
			DataConnection connection = null;
			
			try
			{
				connection = dataManager.getConnection();
				List seVersionDO = getAllDataObjects(TSMServerVersionDO.class);
				success = insertServerVersion(dataManager, connection, deviceid, seVersionDO);
			}
			catch (SQLException e)
			{
				m_Logger.error(CN + "(" + deviceid + ")" + " insertToDB() Exception caught ->", e);
			}
			finally
			{
				dataManager.releaseConnection(connection);
			}
		}
		else
			m_Logger.info(CN + ".insertToDB() " + "(" + deviceid + ")" + " is not licensed");
		
		return success;
	}
	
	/**
	 * Returns true if at least one UPDATE ran, and null or empty versions are skipped. An
	 * SQLException stops the loop and propagates to insertToDB, which logs it and returns false.
	 */
	private boolean insertServerVersion(DataManager dataManager, DataConnection connection, int deviceid, List seVersionDO)
		throws SQLException
	{
		boolean success = false;
		if (seVersionDO != null && seVersionDO.size() > 0)
		{
			Iterator iter = seVersionDO.iterator();
			while (iter.hasNext())
			{
				TSMServerVersionDO serVersionDO = (TSMServerVersionDO) iter.next();
				String serverVersion = serVersionDO.getServerVersion();
				if (serverVersion != null && serverVersion.length() > 0)
				{
					// Backslashes and single quotes are doubled so the version fits inside the
					// quoted literal.
					String updateQuery = "UPDATE devices SET vendorVersion = '"
										+ serverVersion.replace("\\", "\\\\").replace("'", "''") + "' where deviceid="
										+ deviceid;
					String msg = "Update stmt = " + updateQuery;
					m_Logger.debug(msg);
					connection.executeUpdate(updateQuery);
					success = true;
				}
			}
		}
		return success;
	}
}
