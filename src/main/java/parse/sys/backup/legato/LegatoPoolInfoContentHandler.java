/*
 * Parses backup pool XML with SAX and writes one row per pool into leg_pool_info. startElement
 * puts the device id into a shared insertFields map, takes the timestamp from the set element, and
 * adds each recognised Field attribute to the map. endElement inserts the map through the database
 * handler when a PoolInformation element closes, then cuts the map back to the time so the next
 * record starts fresh. When the archive element closes, it updates the collection status and logs
 * how many inserts were rejected as duplicates. The map therefore carries state between the set,
 * record and field callbacks, and it depends on the time coming before the records.
 */
package parse.sys.backup.legato;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LegatoPoolInfoContentHandler extends DefaultHandler implements BuModuleConstants {
	/**
	 * Static, so every handler instance in the JVM shares it. It grows by one entry per set
	 * element and is re-sorted into ascending order after each add.
	 */
	private static List timeStamps = new ArrayList();

		private String autoMediaVerify;
		private String clients;
		private String name;    
		private String devices;
		private String enabled;
		private String group;
		private String labelTemplate;
		private String levels;
		private String poolType;
		private String recycleFromOtherPools;
		private String recycleToOtherPools;
		private String saveSets;
		private String storeIndexEntries;
		private String volumeTypePreference;

	private long time;

	/**
	 * Keys are the column names passed to buildSQLInsertStatement. Values are Integer (deviceId),
	 * Long (time) or normalized Strings.
	 */
	private Map insertFields = null;
	private Collectible m_Collectible = null;
	
	/**
	 * Counted per handler instance. It is only reported when the archive element closes.
	 */
	private int duplicateEntries = 0;

	private StringBuffer accumulator = null;

	private LegatoPoolInfoDatabaseHandler dbHandler = null;

	private Logger m_Logger = Logger.getLogger(LegatoPoolInfoContentHandler.class.getName());

		/*************************************************************************
		 * Name: LegatoPoolInfoContentHandler
		 * Description: Constructor for the Legato pool information parser
		 *
		 * @param collectible Collectible object specifying information for the device
		 **************************************************************************/
		public LegatoPoolInfoContentHandler(Collectible collectible) {
			accumulator		= new StringBuffer();
			m_Collectible	= collectible;

			// getInstance builds a new object on every call, so each content handler has its own
			// database handler.
			dbHandler		= LegatoPoolInfoDatabaseHandler.getInstance();

			insertFields	= new HashMap();
		}

	/*******************************************************************************************
	 * Collects the time and the pool fields of the current element into the insert map.
	 * 
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */

	public void startElement(String url, String localName, String qname, Attributes attributes) {
		// Clear the buffer used to accumulate character data
		accumulator.setLength(0);

		// Add the deviceId
		insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));

			// Element names are matched case-insensitively. A set element without a time attribute
			// makes Long.parseLong throw, and startElement does not catch that.
			if (localName.equalsIgnoreCase("PoolInfomationSet")) {
				// save time
				time = Long.parseLong(attributes.getValue("time"));
				// The time stays in the map across records, because endElement keeps only this
				// key.
				insertFields.put("time", new Long(time));

				// Add to timeStamps list
				timeStamps.add(new Long(time));

				// Sort the Legato timeStamps
				Collections.sort(timeStamps);

			} else if (localName.equalsIgnoreCase("Field")) {
				// A Field without a name attribute makes the equalsIgnoreCase calls below throw
				// NullPointerException.
				String fieldName = attributes.getValue("name");

				// Each value goes through normalizeSQLString before it is stored. The map key is
				// the field name without its trailing underscore. Field names that match no branch
				// are ignored.
				if (fieldName.equalsIgnoreCase("autoMediaVerify_")) {
					autoMediaVerify = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("autoMediaVerify", autoMediaVerify);
				} else if (fieldName.equalsIgnoreCase("clients_")) {
					clients = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("clients", clients);
				} else if (fieldName.equalsIgnoreCase("name_")) {
					name = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("name", name);
				} else if (fieldName.equalsIgnoreCase("devices_")) {
					devices = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("devices", devices);
				} else if (fieldName.equalsIgnoreCase("enabled_")) {
					enabled = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("enabled", enabled);
				} else if (fieldName.equalsIgnoreCase("group_")) {
					group = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					// Stored under "groupname", not "group", so the key names the target column.
					insertFields.put("groupname", group);
				} else if (fieldName.equalsIgnoreCase("labelTemplate_")) {
					labelTemplate = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("labelTemplate", labelTemplate);
				} else if (fieldName.equalsIgnoreCase("levels_")) {
					levels = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("levels", levels);
				} else if (fieldName.equalsIgnoreCase("poolType_")) {
					poolType = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("poolType", poolType);
				} else if (fieldName.equalsIgnoreCase("recycleFromOtherPools_")) {
					recycleFromOtherPools = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("recycleFromOtherPools", recycleFromOtherPools);
				} else if (fieldName.equalsIgnoreCase("recycleToOtherPools_")) {
					recycleToOtherPools = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("recycleToOtherPools", recycleToOtherPools);
				} else if (fieldName.equalsIgnoreCase("saveSets_")) {
					saveSets = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("saveSets", saveSets);
				} else if (fieldName.equalsIgnoreCase("storeIndexEntries_")) {
					storeIndexEntries = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("storeIndexEntries", storeIndexEntries);
				} else if (fieldName.equalsIgnoreCase("volumeTypePreference_")) {
					volumeTypePreference = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("volumeTypePreference", volumeTypePreference);
				}
			}
	}


	/*******************************************************************************************
	 * Stores the collected pool record, or updates the collection status at the end of the archive.
	 */	
	public void endElement(String url, String localName, String qname) {
		String insert = null;

		try {
			if (localName.equalsIgnoreCase("archive")) {
				// Runs once per document, when the archive element closes.
				dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "leg_pool_info");

				if (duplicateEntries > 0) {
					m_Logger.info(duplicateEntries + " duplicate entries found. Records were not inserted");
				}

			} else if (localName.equalsIgnoreCase("PoolInformation")) {
				// Insert the current record into the database
				try {
					// The finally block trims the map even when the insert throws, so one record's
					// fields never reach the next. For example, if record A sets levels and record
					// B does not, B's row would otherwise reuse A's levels. The trimming runs
					// before the catch blocks below handle the exception.
					dbHandler.insertData(insertFields);
				} finally {
					// Start the next record with only the set-level time
					insertFields.keySet().retainAll(Collections.singleton("time"));
				}
			}
				
		} catch (SQLException se) {
			// Count duplicate inserts instead of reporting them as errors
			if (se.getMessage().indexOf("Duplicate entry") != -1) {
				// A duplicate is recognised only by "Duplicate entry" in the driver message.
				// Parsing continues with the next record.
				++duplicateEntries;
			} else {
				m_Logger.error("Caught SQLException in LegatoPoolInfoContentHandler.endElement(): " + se);
			}

		} catch (Exception e) {
			// Covers the IllegalAccessException and NoSuchFieldException declared by insertData,
			// among others. Each is logged and the parse carries on.
			m_Logger.error("Caught Exception: " + e);
		}
	}
}
