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

/**
 * SAX handler that turns each ScheduleInformation element into one leg_sch_info row. The row is
 * built up in insertFields and written when the element ends.
 */
public class LegatoScheduleInfoContentHandler extends DefaultHandler implements BuModuleConstants {
	/**
	 * Static, so every instance of this handler in the JVM adds to the same list, which is
	 * re-sorted after each add.
	 */
	private static List timeStamps = new ArrayList();

		private String scheduleWeek;
		private String scheduleMonth;
		private String period;
		private String name;    
		private String actions;
		private String administrator;
		private String actionString;

	private long time;

	private Map insertFields = null;
	private Collectible m_Collectible = null;
	
	private int duplicateEntries = 0;

	private StringBuffer accumulator = null;

	private LegatoScheduleInfoDatabaseHandler dbHandler = null;

	private Logger m_Logger = Logger.getLogger(LegatoScheduleInfoContentHandler.class.getName());

		/*************************************************************************
		 * Name: LegatoScheduleInfoContentHandler
		 * Description: Constructor for the Legato schedule information parser
		 *
		 * @param collectible Collectible object specifying information for the device
		 **************************************************************************/
		public LegatoScheduleInfoContentHandler(Collectible collectible) {
			accumulator		= new StringBuffer();
			m_Collectible	= collectible;

			dbHandler		= LegatoScheduleInfoDatabaseHandler.getInstance();

			insertFields	= new HashMap();
		}

	/*******************************************************************************************
	 * Collects the time and the schedule fields of the current element into the insert map.
	 * 
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */

	public void startElement(String url, String localName, String qname, Attributes attributes) {
		// Clear the buffer used to accumulate character data
		accumulator.setLength(0);

		// Add the deviceId
		insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));

			// The set element carries the time that all of its schedule records share.
			if (localName.equalsIgnoreCase("ScheduleInformationSet")) {
				// save time
				time = Long.parseLong(attributes.getValue("time"));
				// Time stays in the map across records until the next set element replaces it.
				insertFields.put("time", new Long(time));

				// Add to timeStamps list
				timeStamps.add(new Long(time));

				// Sort the Legato timeStamps
				Collections.sort(timeStamps);

			} else if (localName.equalsIgnoreCase("Field")) {
				String fieldName = attributes.getValue("name");

				// The week and month field names have underscores on both sides, while the others
				// have a trailing one only. The map keys drop them. Unlisted names are ignored.
				if (fieldName.equalsIgnoreCase("_SCHEDULE_WEEK_")) {
					scheduleWeek = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("scheduleWeek", scheduleWeek);
				} else if (fieldName.equalsIgnoreCase("_SCHEDULE_MONTH_")) {
					scheduleMonth = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("scheduleMonth", scheduleMonth);
				} else if (fieldName.equalsIgnoreCase("period_")) {
					period = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("period", period);
				} else if (fieldName.equalsIgnoreCase("name_")) {
					name = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("name", name);
				} else if (fieldName.equalsIgnoreCase("actions_")) {
					actions = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("actions", actions);
				} else if (fieldName.equalsIgnoreCase("administrator_")) {
					administrator = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("administrator", administrator);
				} else if (fieldName.equalsIgnoreCase("actionString_")) {
					// Gets the same normalization as the other fields, done in two steps.
					actionString = attributes.getValue("value");
					actionString = DataManager.getInstance().normalizeSQLString(actionString);
					insertFields.put("actionString", actionString);
				}
			}
	}


	/*******************************************************************************************
	 * Stores the collected schedule record, or updates the collection status at the end of the archive.
	 */	
	public void endElement(String url, String localName, String qname) {
		String insert = null;

		try {
			if (localName.equalsIgnoreCase("archive")) {
				// Runs once per document, after all the schedule records.
				dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "leg_sch_info");

				if (duplicateEntries > 0) {
					m_Logger.info(duplicateEntries + " duplicate entries found. Records were not inserted");
				}

			} else if (localName.equalsIgnoreCase("ScheduleInformation")) {
				// Insert the current record into the database
				try {
					// deviceId is always present here. Time is present only once a set element has
					// been seen.
					dbHandler.insertData(insertFields);
				} finally {
					// Start the next record with only the set-level time
					insertFields.keySet().retainAll(Collections.singleton("time"));
				}
			}
				
		} catch (SQLException se) {
			// Count duplicate inserts instead of reporting them as errors
			if (se.getMessage().indexOf("Duplicate entry") != -1) {
				// A duplicate record is counted and skipped, and parsing continues.
				++duplicateEntries;
			} else {
				m_Logger.error("Caught SQLException in LegatoScheduleInfoContentHandler.endElement(): " + se);
			}

		} catch (Exception e) {
			m_Logger.error("Caught Exception: " + e);
		}
	}
}
