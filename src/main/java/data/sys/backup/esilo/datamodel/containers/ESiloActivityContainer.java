/*
 * Writes collected esilo backup data into the database: each activity object becomes a row in
 * ent_bu_activity and each exception object a row in ent_bu_exceptions, both tagged with the
 * collectible's device id. insertToDB is the entry point; it reads a timestamp list from the
 * collectible, and insertActivityData adds one time per activity, sorts the list and stores it
 * back on the collectible. Activities are written before exceptions. A device id of zero skips
 * both inserts.
 */
package data.sys.backup.esilo.datamodel.containers;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.esilo.datamodel.constants.ESiloModuleConstants;
import data.sys.backup.esilo.datamodel.dmo.ESiloActivityDO;
import data.sys.backup.esilo.datamodel.dmo.ESiloExceptionsDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.BackupDBUtil;

import org.apache.log4j.Logger;

/**
 * Container object for esilo activity data
 */
public class ESiloActivityContainer extends Container implements ESiloModuleConstants
{
	/****************************************
	 * Private data members
	 ****************************************/
	private static final long serialVersionUID = -4929453672615520900L;
	private static final String CLASS_NAME_PREFIX = "ESiloActivityContainer: ";
	private Logger m_Logger = Logger.getLogger(ESiloActivityContainer.class.getName());
	/**
	 * Set on each insertToDB call; insertActivityData writes the sorted timestamps back into it,
	 * so that method must run after it is set.
	 */
	protected Collectible m_Collectible;
	/**
	 * Timestamp list taken from the collectible's object; after activities are inserted it holds
	 * one sorted time per activity that has a nonzero end or start time.
	 */
	private List m_timeStamps = null;
	/**
	 * Used here only in the log message for a zero device id.
	 */
	private String m_hostIP = null;
	private BackupDBUtil m_BackupDBUtil = new BackupDBUtil();

	public final String getArchiveName()
	{
		return XML_ESILO_ACTIVITY_INFO;
	}

	/**
	 * Inserts data into the database
	 * @param collectible	The daata being inserted
	 */
	public final boolean insertToDB(Collectible collectible)
	{
		m_Collectible = collectible;

		if (m_Collectible != null)
		{
			// The collectible's object must be a List or this cast fails; earlier timestamps in it
			// are kept and new ones are added to them.
			m_timeStamps = (List)m_Collectible.getObject();

			if(m_timeStamps == null)
			{
				m_timeStamps = new ArrayList();
			}

			List activityInfoObjs = null;
			int deviceID = collectible.getDeviceId();
			//If we receive a device ID of zero, that means that a call to identify the host failed. There ought to be logic added
			//to handle this situation. Right now, no data will be inserted for this device.
			if (deviceID != 0)
			{
				m_Logger.info("ESiloActivityContainer: DeviceId = " + deviceID);

				// getAllDataObjects is inherited from Container and is given the data object class
				// to collect.
				activityInfoObjs = getAllDataObjects(ESiloActivityDO.class);

				if (activityInfoObjs != null)
				{
					m_Logger.info("ESiloActivityContainer: About to collect acticity objects = " + deviceID);
					// When the activity list is null this call is skipped, so the timestamp list
					// is not written back to the collectible.
					insertActivityData(activityInfoObjs, new Integer(deviceID));
				}
				else
				{
					m_Logger.error(CLASS_NAME_PREFIX + "Error, activityInfoObjs was null.");
				}
				
				// Exceptions are inserted even when no activity objects were found.
				List excpetionsInfoObjs = getAllDataObjects(ESiloExceptionsDO.class);

				if (excpetionsInfoObjs != null)
				{
					insertExcpetionsData(excpetionsInfoObjs, new Integer(deviceID));
				}
				else
				{
					m_Logger.error(CLASS_NAME_PREFIX + "Error, excpetionsInfoObjs was null.");
				}
			}
			else
			{
				m_Logger.error(CLASS_NAME_PREFIX + "Error, a device ID of 0 was returned, no configuration data will be inserted into the DB for this device (" + m_hostIP + ").");
			}
		}
		else
		{
			m_Logger.error(CLASS_NAME_PREFIX + "The collectible was null.");
		}

		// Returns true in every case, including a null collectible and a zero device id, so
		// callers cannot learn from the result whether rows were written.
		return true;

	}

	/**
	 * Inserts collected activity data into the database
	 * @param int deviceID	The id for this device
	 * @param activityInfoObjs	List of activity info objects to be inserted
	 */
	private void insertActivityData(List activityInfoObjs, Integer deviceID)
	{
		Iterator activityInfoObjsIter = activityInfoObjs.iterator();
		// One map is reused for every row and cleared before each fill, so each updateDbInsert
		// call must use its content before the next iteration.
		Map fieldsMap = new HashMap();
		ESiloActivityDO eSiloActivityDO;
		DataManager dataMgr = DataManager.getInstance();

		while (activityInfoObjsIter.hasNext() )
		{
			m_Logger.info(CLASS_NAME_PREFIX + "Inserting esilo activity info object.");

			eSiloActivityDO = (ESiloActivityDO)activityInfoObjsIter.next();
			
			if (eSiloActivityDO != null)
			{
				fieldsMap.clear();

				fieldsMap.put("deviceId", deviceID );
				// The row time is the activity's start time, which is also written as
				// actStartTime.
				fieldsMap.put("time", eSiloActivityDO.getActStartTime() );
				fieldsMap.put("actReferenceId", eSiloActivityDO.getActivityId());
				// Free-text fields are passed through normalizeSQLString, while ids, times, counts
				// and sizes are put as they are.
				fieldsMap.put("actClientName", dataMgr.normalizeSQLString(eSiloActivityDO.getClientName()));
				// Looks up the client's device id from its name and the device it was collected
				// from.
				fieldsMap.put("clientDevId", new Integer(m_BackupDBUtil.getClientId( eSiloActivityDO.getClientName(), deviceID.intValue())));
				fieldsMap.put("actReferenceName", dataMgr.normalizeSQLString(eSiloActivityDO.getScheduleName()));
				fieldsMap.put("actDestPath", dataMgr.normalizeSQLString(eSiloActivityDO.getDestPath()));
				fieldsMap.put("actStartTime", eSiloActivityDO.getActStartTime());
				fieldsMap.put("actEndTime", eSiloActivityDO.getActEndTime());
				fieldsMap.put("actStatus", eSiloActivityDO.getStatus());
				fieldsMap.put("actSize", eSiloActivityDO.getBackedupMB());
				fieldsMap.put("actFileCount", eSiloActivityDO.getFilesTranferred());
				fieldsMap.put("actSkippedFiles", eSiloActivityDO.getFilesUp2Date());

				// The end time is preferred over the start time; for example, end 0 and start 1200
				// adds 1200, and if both are 0 nothing is added but the row is still inserted.
				if(eSiloActivityDO.getActEndTime().longValue() != 0)
				{
					m_timeStamps.add(eSiloActivityDO.getActEndTime());
					m_Logger.info("Adding this endTime to the timestamps List: " + eSiloActivityDO.getActEndTime());
				}
				else if(eSiloActivityDO.getActStartTime().longValue() != 0)
				{
					m_timeStamps.add(eSiloActivityDO.getActStartTime());
					m_Logger.info("Adding this startTime to the timestamps List: " + eSiloActivityDO.getActStartTime());
				}

				updateDbInsert("ent_bu_activity", fieldsMap);

			}

		}

		m_Logger.info("Size of lst_timestamps -> " +m_timeStamps.size());
		// Sorting is ascending, so the last element is the latest time; the elements must be
		// mutually comparable, as the Long-like times here are.
		Collections.sort(m_timeStamps);
		// Hands the sorted list back to the caller through the same collectible.
		m_Collectible.setObject(m_timeStamps);
		m_Logger.info("Added timestamps (List) to this collectible object");
	}

	/**
	 * Inserts collected exception data into the database
	 * @param int deviceID	The id for this device
	 * @param activityInfoObjs	List of exception objects to be inserted
	 */
	private void insertExcpetionsData(List activityInfoObjs, Integer deviceID)
	{
		// The list parameter holds exception objects despite its name, so each element is cast to
		// ESiloExceptionsDO.
		Iterator activityInfoObjsIter = activityInfoObjs.iterator();
		Map fieldsMap = new HashMap();
		ESiloExceptionsDO eSiloExceptionsDO;
		DataManager dataMgr = DataManager.getInstance();

		while (activityInfoObjsIter.hasNext() )
		{
			if (m_Logger.isDebugEnabled())
			{
				m_Logger.debug(CLASS_NAME_PREFIX + "Inserting server configuration info object.");
			}

			eSiloExceptionsDO = (ESiloExceptionsDO)activityInfoObjsIter.next();

			if (eSiloExceptionsDO != null)
			{
				fieldsMap.clear();

				fieldsMap.put("deviceId", deviceID );
				fieldsMap.put("time", eSiloExceptionsDO.getTime() );
				// The schedule name is stored as groupName and the error path as exceptionSource.
				fieldsMap.put("groupName", dataMgr.normalizeSQLString( eSiloExceptionsDO.getScheduleName() ) );
				fieldsMap.put("clientName", dataMgr.normalizeSQLString( eSiloExceptionsDO.getClientName() ) );
				fieldsMap.put("clientDevId", new Integer(m_BackupDBUtil.getClientId( eSiloExceptionsDO.getClientName(), deviceID.intValue())));
				//The activity id is stored as the task name of the exception.
				fieldsMap.put("taskName", eSiloExceptionsDO.getActivityId());
				fieldsMap.put("exceptionNum", eSiloExceptionsDO.getExceptionNum());
				fieldsMap.put("exceptionMessage", dataMgr.normalizeSQLString(eSiloExceptionsDO.getErrorMsg()));
				fieldsMap.put("exceptionSource", dataMgr.normalizeSQLString(eSiloExceptionsDO.getErrorPath()));

				// Rows are inserted one at a time; null elements are skipped.
				updateDbInsert("ent_bu_exceptions", fieldsMap);
			}
		}
	}

	public String getM_hostIP()
	{
		return m_hostIP;
	}

	public void setM_hostIP(String m_hostip)
	{
		m_hostIP = m_hostip;
	}



}
