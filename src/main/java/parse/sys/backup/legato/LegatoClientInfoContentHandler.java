/*
 * Turns the client-information XML of a backup device into rows of the leg_client_info table as
 * the SAX parser reports elements. A ClientInfomationSet start reads the set's time and deletes
 * the device's existing rows. Each ClientInformation start clears the shared insertFields map down
 * to that time. Each Field start adds one named value to the map, and the ClientInformation end
 * passes the map to LegatoClientInfoDatabaseHandler.insertData. The archive end records the
 * collection status and reports how many inserts failed as duplicates.
 */
package parse.sys.backup.legato;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * LegatoClientInfoContentHandler.java
 * <p>
 * 
 * Description: contains the content handler for the client information 
 * 				block. Existing client information of the device is deleted
 * 				before the new data is inserted.
 *
 */
public class LegatoClientInfoContentHandler extends DefaultHandler implements BuModuleConstants {

	private StringBuffer accumulator = null;
	private String aliases_				= null;
	private String appInfo_				= null;
	private String archiveServices_		= null;
	private String archiveUsers_		= null;
	private String backupCommand_		= null;
	private String browsePolicy_ 		= null;
	private String clientOSType_		= null;
	private String cloneStorageNodes_	= null;
	private String CPUs_				= null;
	private String directive_			= null;
	private String enablerInUse_		= null;
	private String executablePath_		= null;
	private String group_				= null;
	private String indexPath_			= null;
	private String licencedApplications_ = null;
	private String ndmp_				= null;
	private String networkerVersion_	= null;
	private String ownerNotify_			= null;
	private String parallelism_			= null;
	private int priority_				= 0;
	private String remoteAccess_		= null;
	private String remoteUsers_			= null;
	private String retentionPolicy_		= null;
	private String saveSet_				= null;
	private String schedule_			= null;
	private String serverNetworkInterface_ = null;
	private String storageNodes_		= null;
	private String name					= null;
	private String resourceId_			= null;
	private long time					= 0;
	private int clientDevId				= 0;
	/**
	 * Column-name-to-value map shared by every callback. It lives across client blocks, so the key
	 * set is trimmed at each ClientInformation start rather than the map being replaced.
	 * insertData also writes into it, adding clientDevId and replacing name and group_.
	 */
	private Map insertFields			= null;
	private Collectible m_Collectible	= null;

	/**
	 * Counts inserts rejected with a "Duplicate entry" SQL message. It is reported once, at the
	 * archive end, instead of logging an error for each rejected insert.
	 */
	private int duplicateEntries		= 0;
	/**
	 * getInstance builds a new handler on each call, so this handler keeps its own instance for
	 * the whole parse.
	 */
	private LegatoClientInfoDatabaseHandler dbHandler = null;
	private Logger m_Logger = null;
	/**
	 * Constructor
	 */
	public LegatoClientInfoContentHandler(Collectible collectible){
		super();
		m_Logger = Logger.getLogger(LegatoClientInfoContentHandler.class.getName());
		accumulator 	= new StringBuffer();
		m_Collectible 	= collectible;
		dbHandler 		= LegatoClientInfoDatabaseHandler.getInstance();
		insertFields 	= new HashMap();
	}
	
	/**
	 * Receive notification of the start of an element.
	 * Define the attributes
	 * @param url
	 * @param localName
	 * @param qname
	 * @param attributes
	 * 	attributes: a reference to an attribute object containing the name/value pairs of the attributes
	 */
	public void startElement(String url, String localName, String qname, Attributes attributes){
				
		accumulator.setLength(0);
		
		if (localName.equalsIgnoreCase("ClientInformation")){
			// Drops every key except time, so values from the previous client (including
			// clientDevId and the rewritten name added by insertData) cannot leak into the next
			// row. For example, {time, deviceId, name, group_, clientDevId} becomes {time}. This
			// must run before deviceId is put back below.
			insertFields.keySet().retainAll(Collections.singleton("time"));
		}
		//deviceId has to be included in the insertFields.
		insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
		if (localName.equalsIgnoreCase("ClientInfomationSet")){
			// The time attribute must be a decimal long. A missing or non-numeric value throws
			// NumberFormatException here, before the try block, so it leaves startElement
			// uncaught.
			time = Long.parseLong(attributes.getValue("time"));
			insertFields.put("time", new Long(time) );
			try {
				// Runs once per set, before any ClientInformation insert, so the set replaces the
				// device's rows rather than adding to them. The id is read back from the map,
				// where it was stored just above as an Integer. A failure is only logged, and
				// parsing and inserting go on over the old rows.
				dbHandler.deleteExistingClients(String.valueOf(((Integer)insertFields.get("deviceId")).intValue()));
			} catch (NoSuchFieldException ne) {
				m_Logger.error(ne);
			} catch (SQLException se) {
				m_Logger.error(se);
			} catch (Exception e) {
				m_Logger.error(e);
			}
		}
		else if (localName.equalsIgnoreCase("Field")){
				// The field's name attribute selects the map key. A Field element without a name
				// attribute throws NullPointerException on the comparisons below.
				String fieldName = attributes.getValue("name");
				// Matching ignores case, and the names tested are distinct, so at most one of
				// these independent ifs fires for a given Field. A name that matches none is
				// ignored.
				if ( fieldName.equalsIgnoreCase("aliases_")) {
					aliases_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("aliases_", aliases_);
				}
				if ( fieldName.equalsIgnoreCase("appInfo_")) {
					appInfo_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("appInfo_", appInfo_);
				}
				if ( fieldName.equalsIgnoreCase("archiveServices_")) {
					archiveServices_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("archiveServices_", archiveServices_);
				}
				if ( fieldName.equalsIgnoreCase("archiveUsers_")) {
					archiveUsers_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("archiveUsers_", archiveUsers_);
				}
				if ( fieldName.equalsIgnoreCase("backupCommand_")) {
					backupCommand_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("backupCommand_", backupCommand_);
				}
				if ( fieldName.equalsIgnoreCase("browsePolicy_")) {
					browsePolicy_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("browsePolicy_", browsePolicy_);
				}
				if ( fieldName.equalsIgnoreCase("clientOSType_")) {
					clientOSType_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("clientOSType_", clientOSType_);
				}
				if ( fieldName.equalsIgnoreCase("cloneStorageNodes_")) {
					cloneStorageNodes_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("cloneStorageNodes_", cloneStorageNodes_);
				}
				if ( fieldName.equalsIgnoreCase("CPUs_")) {
					CPUs_			= DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("CPUs_", CPUs_);
				}
				if ( fieldName.equalsIgnoreCase("directive_")) {
					directive_		= DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("directive_", directive_);
				}
				if ( fieldName.equalsIgnoreCase("enablerInUse_")) {
					enablerInUse_	= DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("enablerInUse_", enablerInUse_);
				}
				if ( fieldName.equalsIgnoreCase("executablePath_")) {
					executablePath_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("executablePath_", executablePath_);
				}
				if ( fieldName.equalsIgnoreCase("group_")) {
					// Stored raw, unlike the other strings. insertData splits this value into
					// group names and normalizes each one on its own, after stripping its
					// surrounding quotes.
					group_ = attributes.getValue("value");
					insertFields.put("group_", group_);
				}
				if ( fieldName.equalsIgnoreCase("indexPath_")) {
					indexPath_ 		= DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("indexPath_", indexPath_);
				}
				if ( fieldName.equalsIgnoreCase("licencedApplications_")) {
					licencedApplications_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("licencedApplications_", licencedApplications_);
				}
				if ( fieldName.equalsIgnoreCase("ndmp_")) {
					ndmp_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("ndmp_", ndmp_);
				}
				if ( fieldName.equalsIgnoreCase("networkerVersion_")) {
					networkerVersion_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("networkerVersion_", networkerVersion_);
				}
				if ( fieldName.equalsIgnoreCase("ownerNotify_")) {
					ownerNotify_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("ownerNotify_", ownerNotify_);
				}
				if ( fieldName.equalsIgnoreCase("parallelism_")) {
					parallelism_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("parallelism_", parallelism_);
				}
				if ( fieldName.equalsIgnoreCase("priority_")) {
					// Kept as an Integer rather than a normalized string. A non-numeric value
					// throws NumberFormatException out of startElement.
					priority_ = Integer.parseInt( attributes.getValue("value") );
					insertFields.put("priority_", new Integer(priority_));
				}
				if ( fieldName.equalsIgnoreCase("remoteAccess_")) {
					remoteAccess_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("remoteAccess_", remoteAccess_);
				}
				if ( fieldName.equalsIgnoreCase("remoteUsers_")) {
					remoteUsers_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("remoteUsers_", remoteUsers_);
				}
				if ( fieldName.equalsIgnoreCase("retentionPolicy_")) {
					retentionPolicy_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("retentionPolicy_", retentionPolicy_);
				}
				if ( fieldName.equalsIgnoreCase("saveSet_")) {
					saveSet_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("saveSet_", saveSet_);
				}
				if ( fieldName.equalsIgnoreCase("schedule_")) {
					schedule_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("schedule_", schedule_);
				}
				if ( fieldName.equalsIgnoreCase("serverNetworkInterface_")) {
					serverNetworkInterface_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("serverNetworkInterface_",serverNetworkInterface_);
				}
				if ( fieldName.equalsIgnoreCase("storageNodes_")) {
					storageNodes_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("storageNodes_", storageNodes_);
				}
				// The attribute "name_" is stored under the key "name", which insertData reads to
				// derive clientDevId and the extracted client name.
				if ( fieldName.equalsIgnoreCase("name_")) {
					name = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("name", name);
				}
				if ( fieldName.equalsIgnoreCase("resourceId_")) {
					resourceId_ = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					// Stored under "resourceId" without the trailing underscore, unlike most other
					// keys.
					insertFields.put("resourceId", resourceId_);
				}
		}
	}
	
	/**
	 * Receive notification of the end of an element.
	 * Collect data 
	 */
	public void endElement(String url, String localName, String qname) {	
		
		String insert = null;
		try {
			//if tag is archive, then update collection status
			if (localName.equalsIgnoreCase("archive")){
				// Reached once the whole archive has been parsed, after all client inserts, and
				// marks leg_client_info as collected for this device.
				dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "leg_client_info");
				if (duplicateEntries > 0){
					m_Logger.info(duplicateEntries + " duplicate entries found. Records were not inserted");
				}
			}else if (localName.equalsIgnoreCase("ClientInformation")){
				// Writes one row per group listed in group_. If group_ was never set, the
				// splitting step receives null and fails, and the Exception branch below logs it.
				dbHandler.insertData(insertFields);
			};
		}catch (SQLException se) {
			// Duplicates are recognized only by this substring of the driver's message. They are
			// counted, not logged one by one, and that client's row is skipped.
			if (se.getMessage().indexOf("Duplicate entry") != -1){
				duplicateEntries++;
			}else{
				m_Logger.error("Caught SQLException in LegatoClientInfoContentHandler.endElement(): " + se);
			}
		}catch (Exception e) {
			// Any other failure, including runtime errors from insertData, is logged and parsing
			// continues with the next element.
			m_Logger.error("Caught Exception: " + e);
		}//end try/catch
	}

}
