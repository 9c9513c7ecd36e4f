/*
 * Parses an XML document of tape drive status records with SAX and passes one field map per
 * tapedriveinfo element to NBUTapeDriveInfoDatabaseHandler.insertData. Each tapedriveinfo start
 * opens a new map seeded with the device id, Field elements add typed values to it, and the
 * element's end triggers the write. Two entries are instructions for the database handler rather
 * than columns: InsertOrUpdate picks how the row is written and buServerName carries the hostname,
 * and both are removed before any SQL is built. Closing the archive element records the collection
 * status and reports skipped duplicates.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NBUTapeDriveInfoContentHandler extends DefaultHandler  implements BuModuleConstants {
	
	private static Logger m_Logger =
		Logger.getLogger(NBUActivityContentHandler.class.getName());
	
    /**
     * Database handler instance
     */
	private NBUTapeDriveInfoDatabaseHandler dbHandler = null;
    /**
     * HashMap needed for managing fields to be inserted
     */
	private Map m_InsertFields;
    /**
     * Collectible object
     */
	private Collectible m_Collectible;
	
	
	/**
	 * Last parsed copy of each field. Only the map entries are written, and a field absent from a
	 * record is absent from that record's map.
	 */
	private String m_strVersion;
	private int m_intDriveIndex;
	private String m_strDriveType;
	private String m_strStatus;
	private String m_strJobs;
	private String m_strDriveName;
	private String m_strMediaServer;
	private String m_strInsertOrUpdate;
	private long m_longStartTime;
	private long m_longEndTime;
	private String buServerName;
	/**
	 * Counts writes rejected with a "Duplicate entry" message, across all records this handler
	 * sees.
	 */
	private int m_DuplicateEntries = 0;
	
	/**
	 * Constructor used to initialize data
	 */
	public NBUTapeDriveInfoContentHandler(Collectible collectible) {
		
		// Each content handler gets its own database handler, because getInstance creates a new
		// one on every call.
		dbHandler = NBUTapeDriveInfoDatabaseHandler.getInstance();
		m_Collectible = collectible;
	}
	
	public void startElement(String url, String localName, String qname, Attributes attributes)
		throws SAXException {
		
		try {
			// Element names here and below are matched ignoring case.
			if(localName.equalsIgnoreCase("tapedriveinfo")) {
				
				// Initialize the hashmap
				m_InsertFields = new HashMap();
				// Set the device id for this element
				m_InsertFields.put(BU_CLIENT_DEVICE_COLUMN, new Integer(m_Collectible.getDeviceId()));
			}
			
			if(localName.equalsIgnoreCase("Field")) {
				// The name is not checked for null, so a Field without a name attribute throws
				// when compared, and the catch below turns that into a SAXException.
				String fieldName = attributes.getValue("name");
				m_Logger.info("NBU Media field=" + fieldName + " value = " + attributes.getValue("value"));
				
				// Keys are stored with fixed capitalisation, such as "DriveName", "Status" and
				// "StartTime", and the database handler reads them back by these exact names.
				if(fieldName.equalsIgnoreCase("Version")){
					if(attributes.getValue("value") != null) {
						m_strVersion =
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						m_InsertFields.put("Version",m_strVersion );
					} 
				}
				else if(fieldName.equalsIgnoreCase("DriveIndex")){
					if(attributes.getValue("value") != null) {
						// A non-numeric DriveIndex, StartTime or EndTime ends the parse with a
						// SAXException. Times are kept as Long because the database handler casts
						// them to Long.
						m_intDriveIndex = Integer.parseInt(attributes.getValue("value"));
						m_InsertFields.put("DriveIndex",new Integer(m_intDriveIndex));
					} 
				}
				else if(fieldName.equalsIgnoreCase("DriveType")){
					if(attributes.getValue("value") != null) {
						m_strDriveType =
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						m_InsertFields.put("DriveType",m_strDriveType );
					} 
				}
				else if(fieldName.equalsIgnoreCase("Status")){
					if(attributes.getValue("value") != null) {
						m_strStatus =
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						m_InsertFields.put("Status",m_strStatus );
					} 
				}
				else if(fieldName.equalsIgnoreCase("Jobs")){
					if(attributes.getValue("value") != null) {
						m_strJobs =
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						m_InsertFields.put("Jobs",m_strJobs );
					} 
				}
				else if(fieldName.equalsIgnoreCase("DriveName")){
					if(attributes.getValue("value") != null) {
						m_strDriveName =
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						m_InsertFields.put("DriveName",m_strDriveName );
					}  
				}
				else if(fieldName.equalsIgnoreCase("MediaServer")){
					
					if(attributes.getValue("value") != null) {
						m_strMediaServer =
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						m_InsertFields.put("MediaServer",m_strMediaServer );
					} 
				}
				else if(fieldName.equalsIgnoreCase("StartTime")){
					if(attributes.getValue("value") != null) {
						m_longStartTime = Long.parseLong(attributes.getValue("value"));
						m_InsertFields.put("StartTime",new Long(m_longStartTime));
					} 
				}
				else if(fieldName.equalsIgnoreCase("EndTime")){
					if(attributes.getValue("value") != null) {
						m_longEndTime = Long.parseLong(attributes.getValue("value"));
						m_InsertFields.put("EndTime",new Long(m_longEndTime));
					} 
				}
				else if(fieldName.equalsIgnoreCase("InsertOrUpdate")){
					// The database handler removes this entry and compares it, ignoring case, with
					// "i", "u" and "ui" to choose insert, update or both.
					if(attributes.getValue("value") != null) {
						m_strInsertOrUpdate =
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						m_InsertFields.put("InsertOrUpdate",m_strInsertOrUpdate );
					} 
				}
				else if(fieldName.equalsIgnoreCase("hostname")) {
					 if( attributes.getValue("value") != null ) {
						 buServerName = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );
						 // The hostname travels under the key buServerName, which the database
						 // handler removes before writing, so it never becomes a column.
						 m_InsertFields.put("buServerName",buServerName );
					 }
				
				}
			}
		}
		catch(Exception e) {
			m_Logger.error("NBUTapeDriveInfoContentHandler.startElement() Exception thrown : " + e.fillInStackTrace());
			throw new SAXException(e);
			
		}
		
	}
	
    public void endElement(String url, String localName, String qname)
        throws SAXException {
        
		try {
			//Update the status of the collection.
			if (localName.equalsIgnoreCase("archive") ) {
				
				// Runs once at the end of the archive, after every record in it has been handed to
				// insertData.
				dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(),BU_TABLE_TAPE_DRIVE_INFO);
				if(m_DuplicateEntries > 0)
				  m_Logger.info(m_DuplicateEntries + " duplicate entries found.Records were not inserted");
			}
			
			// Insert record into the database if ending element
			// is tapedriveinfo.
			if(localName.equalsIgnoreCase("tapedriveinfo")) {
				
				m_Logger.info("NBUTapeDriveInfoContentHandler.endElement() : Entered if block for Media") ;
				
				// These checks only log; insertData still runs when the map is null.
				if(dbHandler!=null)
					m_Logger.info("NBUTapeDriveInfoContentHandler.endElement() : dbHandler not null");
				
				if(m_InsertFields!=null)
					m_Logger.info("NBUTapeDriveInfoContentHandler.endElement()  : m_InsertFields not null");
				
			    m_Logger.info(m_InsertFields);
			    
				dbHandler.insertData(m_InsertFields);
				
			}
		}
        
		catch (SQLException se) {
			m_Logger.error("NBUTapeDriveInfoContentHandler.endElement() Exception thrown : " + se.fillInStackTrace());
			// Every SQL error is logged first. Only those whose message contains "Duplicate entry"
			// are then counted and skipped; the others stop the parse.
			if(se.getMessage().indexOf("Duplicate entry") == -1)
				throw new SAXException(se);
			else
				m_DuplicateEntries++;
		}
		catch (Exception e) {
	         m_Logger.error("NBUTapeDriveInfoContentHandler.endElement() Exception thrown : " + e.fillInStackTrace());
			throw new SAXException(e);
			
		}
		
	}
	
}
