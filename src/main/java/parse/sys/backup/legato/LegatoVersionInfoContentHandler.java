package parse.sys.backup.legato;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that writes the backup server version into the device's row in the devices table
 * instead of inserting a new row.
 */
public class LegatoVersionInfoContentHandler extends DefaultHandler implements BuModuleConstants {
	private static List timeStamps = new ArrayList();

		private String version;

// !!! Not currently being stored into the database
		private String backupServerName;
	private long time;

	private Map insertFields = null;
	private Collectible m_Collectible = null;
	
	private int duplicateEntries = 0;

	private StringBuffer accumulator = null;

	private LegatoVersionInfoDatabaseHandler dbHandler = null;

	private Logger m_Logger = Logger.getLogger(LegatoVersionInfoContentHandler.class.getName());

		/*************************************************************************
		 * Name: LegatoVersionInfoContentHandler
		 * Description: Constructor for the Legato version information parser
		 *
		 * @param collectible Collectible object specifying information for the device
		 **************************************************************************/
		public LegatoVersionInfoContentHandler(Collectible collectible) {
			accumulator		= new StringBuffer();
			m_Collectible	= collectible;

			dbHandler		= LegatoVersionInfoDatabaseHandler.getInstance();

			insertFields	= new HashMap();
		}

	/*******************************************************************************************
	 * Collects the time and the backup server version of the current element into the insert map.
	 * 
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */

	public void startElement(String url, String localName, String qname, Attributes attributes) {
		// Clear the buffer used to accumulate character data
		accumulator.setLength(0);

		// Add the deviceId
		insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));

			// Time is put in the map, but the update reads only version and deviceId.
			if (localName.equalsIgnoreCase("VersionInformationSet")) {
				// save time
				time = Long.parseLong(attributes.getValue("time"));
				insertFields.put("time", new Long(time));

			} else if (localName.equalsIgnoreCase("Field")) {
				String fieldName = attributes.getValue("name");

				// Matched without a trailing underscore, unlike the pool and schedule field names.
				// This is the only field kept.
				if (fieldName.equalsIgnoreCase("backupServerVersion")) {
					version = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("version", version);
				}
			}
	}


	/*******************************************************************************************
	 * Stores the collected version, or updates the collection status at the end of the archive.
	 */	
	public void endElement(String url, String localName, String qname) {
		String insert = null;

		try {
			// The map is never cleared in this class, so a later VersionInformation element reuses
			// any earlier values it does not override.
			if (localName.equalsIgnoreCase("archive")) {
				// The collection status is recorded against the devices table name.
				dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "devices");

				if (duplicateEntries > 0) {
					m_Logger.info(duplicateEntries + " duplicate entries found. Records were not inserted");
				}

			} else if (localName.equalsIgnoreCase("VersionInformation")) {
				// Write the current record to the database
				dbHandler.insertData(insertFields);
			}
				
		} catch (SQLException se) {
			// Count duplicate inserts instead of reporting them as errors
			if (se.getMessage().indexOf("Duplicate entry") != -1) {
				// Counted by message text, as in the other handlers.
				++duplicateEntries;
			} else {
				m_Logger.error("Caught SQLException in LegatoVersionInfoContentHandler.endElement(): " + se);
			}

		} catch (Exception e) {
			m_Logger.error("Caught Exception: " + e);
		}
	}
}
