/*
 * Writes a single tsm_free_tapes row for a licensed device from the TSMFreeTapesCountDO objects
 * gathered for the tsm_freetapes callback. insertToDB opens a connection and passes the objects to
 * insertFreeTapesInfo, which merges them into one column map and inserts it; any SQLException ends
 * in a false return.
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

public class TSMFreeTapesCountContainer extends Container implements BuModuleConstants 
{

	private static final long serialVersionUID = -2546333000478776184L;
	private static Logger m_logger = Logger.getLogger(TSMFailedEventsContainer.class.getName());
	private static String CN = "TSMFreeTapesCountContainer";

	/**
	 * Returns the file name
	 */
	public String getArchiveName() 
	{
		return "TSMFreetapes_" + getDeviceIdent();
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
		// tsm_freetapes; a null alias is rejected.
		if ((callbackAlias != null) && (callbackAlias.equals(allowedName)))
		{
			if (callbackName.indexOf("tsm_freetapes") != -1)
				retVal = true;
		}
		else
		{
			if (m_logger.isDebugEnabled())
			{
				m_logger.debug(logPrefix + "(" + allowedName + ")" +
						" incoming callbackAlias (" +
						callbackAlias + ") does not match allowedName (" +
						allowedName + "), not adding data to container");
			}
		}
		return (retVal);
	}

	/**
	 * Inserts the records into the database
	 */
	public boolean insertToDB(Collectible collectible) 
	{
		boolean success = false;
		boolean isLicensed = false;
		// A non-numeric device ident makes parseInt throw NumberFormatException, which is not
		// caught here.
		int deviceId = Integer.parseInt(this.getDeviceIdent());
		isLicensed = checkIfDeviceIsLicensed(String.valueOf(deviceId));
		if(isLicensed){
			DataManager dm = DataManager.getInstance();
			DataConnection con = null;
			try 
			{
				con = dm.getConnection();
				List freetapesCountDO = getAllDataObjects(TSMFreeTapesCountDO.class);
				insertFreeTapesInfo(dm,con,deviceId,freetapesCountDO);
				// A null or empty object list still counts as success, since nothing is inserted
				// and no exception occurs.
				success = true;
			}
			catch (SQLException se)
			{
				m_logger.error(CN + "(" + deviceId + ") " + CN + ".insertToDB()->" + " Exception caught ->" + se);
			}
			finally
			{
				dm.releaseConnection(con);
			}
		}else{
			m_logger.info(CN + ".insertToDB() " + "(" + deviceId + ")"
					+ " is not licensed");
		}
		return (success);
	}

	/**
	 * stores the records into the database
	 * @param dm the DataManager
	 * @param con the dataconnection
	 * @param deviceId the device id
	 * @param freetapesDo the list of TSMFreeTapesCountDO
	 */
	private void insertFreeTapesInfo(DataManager dm,DataConnection con, int deviceId, List freetapesDo ) throws SQLException
	{
		if(freetapesDo != null && freetapesDo.size() >0)
		{
			// One map is shared by all objects, so each non-null value overwrites the earlier one
			// and a single row is written; e.g. A(library L1, media M1, count 3) then B(media M2
			// only) gives L1, M2, 3 with A's time.
			Map insertFields_freeTapesCount = new HashMap();
			insertFields_freeTapesCount.put("DeviceId",new Integer(deviceId));
			for(Iterator iter = freetapesDo.iterator(); iter.hasNext();)
			{
				TSMFreeTapesCountDO freetapes = (TSMFreeTapesCountDO) iter.next();
				if(freetapes != null)
				{
					if(freetapes.getLibraryName()!=null)
					{
						// time is taken only from objects that have a library name, so it always
						// pairs with the last library name seen.
						insertFields_freeTapesCount.put("time",freetapes.getAggTime());
						insertFields_freeTapesCount.put("libraryName",freetapes.getLibraryName());
					}
					if(freetapes.getMediaType()!=null)
					{
						insertFields_freeTapesCount.put("mediaType",freetapes.getMediaType());
					}
					if(freetapes.getFreeTapesCount()!=null)
					{
						insertFields_freeTapesCount.put("scratchCount",freetapes.getFreeTapesCount());
					}
				}
			}
			// No row is inserted unless at least one object had a library name.
			if(insertFields_freeTapesCount.get("libraryName")!=null)
			{
				String insert = dm.buildSQLInsertStatement("tsm_free_tapes", insertFields_freeTapesCount);
				m_logger.debug(CN + "(" + deviceId + ") " + ".insertFreeTapesInfo() insert query ->" + insert);		            
				try {
					// An insert failure goes on to insertToDB, which logs it and reports failure.
					con.executeUpdate(insert);
				} catch (SQLException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}
}
