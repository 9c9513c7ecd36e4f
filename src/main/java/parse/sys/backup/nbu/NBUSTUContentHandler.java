/*
 * Parses an XML document of STU records with SAX and writes one database row per STU element
 * through NBUSTUDatabaseHandler. A STUs element supplies the timestamp that every following STU
 * shares. Each STU start opens a fresh field map seeded with the device id and that timestamp,
 * Field elements add named values to it, and the STU end hands the map to insertData. Closing the
 * archive element marks the collection as updated and reports how many writes were rejected as
 * duplicates. The map and timestamp live in fields between callbacks, so the elements must arrive
 * in that order.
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

/**
 * All parse state lives in instance fields and none of it is reset after a document, so the
 * duplicate count keeps growing if one handler parses several documents.
 */
public class NBUSTUContentHandler extends DefaultHandler  implements BuModuleConstants {
	
	private static Logger m_Logger =
		Logger.getLogger(NBUSTUContentHandler.class.getName());

	// HashMap needed for managing fields to be inserted
	private Map m_InsertFields;
    // Collectible object
	private Collectible m_Collectible;
	// Database handler instance
	private NBUSTUDatabaseHandler dbHandler = null;
	/**
	 * Counts SQL failures whose message contains "Duplicate entry"; those rows are skipped instead
	 * of aborting the parse.
	 */
	private int m_DuplicateEntries = 0;
	/**
	 * Last parsed value of each field. Only the map entries reach the database, and a field
	 * missing from an STU is absent from that STU's map rather than copied from the previous unit.
	 */
	private String label;
	private String media;
	private String host;
	private String path;
	private String maxFragSize;
	private String density;
	private String robot;
	private String ndmp;
	private int conjobs;
	private int iMPX;
	private int onDemand;
	private int mMPX;
	private int robotNo;
	/**
	 * Timestamp read from the STUs element and copied into every STU map; it stays zero if no STUs
	 * element precedes the first STU.
	 */
	private long time;
	
	/**
	 * Constructor used to initialize data
	 */
	public NBUSTUContentHandler(Collectible collectible) {
		
		// getInstance builds a new database handler on every call, so this handler has its own
		// instance.
		dbHandler = NBUSTUDatabaseHandler.getInstance();
		m_Collectible = collectible;
	}
	
	/**
	 * Called when XML element starts.  This function builds out the insert
	 * statement one field at a time.
	 * 
	 * @param url the namespace
	 * @param localName the local name of the element
	 * @param qname the qualified name of the element
	 * @throws SAXException
	 */
	public void startElement(String url, String localName, String qname, Attributes attributes)
		throws SAXException {
		
		try {
			// Long.parseLong throws on a missing or non-numeric time attribute, and the catch
			// below turns that into a SAXException that stops the parse.
			if(localName.equals("STUs")) {
				
				// We want to set the timestamp for this record.
				time = Long.parseLong(attributes.getValue("time"));
				
				// Initialize the hashmap
				m_InsertFields = new HashMap();
				// Set the device id and timestamp for this element
				m_InsertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
				m_InsertFields.put(("time"), new Long(time));
			}
			
			if(localName.equalsIgnoreCase("STU")) {
				
				// Start each unit with its own fields
				m_InsertFields = new HashMap();
				m_InsertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
				m_InsertFields.put(("time"), new Long(time));
			}
			
			if(localName.equalsIgnoreCase("Field")) {
				// Field elements need a STUs or STU start before them, because the map only exists
				// from then on. A Field without a name attribute is ignored, and so is any name
				// that matches none of the branches below.
				String fieldName = attributes.getValue("name");
				
				// If this is not null, at least we know that the field is not a child element
				// of another.
				
				if(attributes.getValue("name") != null) {
					
					if(fieldName.equalsIgnoreCase("label")){
						
						if(attributes.getValue("value") != null) {
						// Text values go through DataManager.normalizeSQLString before storage;
						// the database handler later places them inside single quotes in its SQL.
						label =
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						    m_InsertFields.put(fieldName, label);
						   }
						  
					}  
					else if(fieldName.equalsIgnoreCase("media")) {
                         
						if(attributes.getValue("value") != null) {
						media =
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						    m_InsertFields.put(fieldName, media);
						   }
						   
					}  
					else if(fieldName.equalsIgnoreCase("host")) {
						
						if(attributes.getValue("value") != null) {
						host =
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						    m_InsertFields.put(fieldName, host);
						   }
						  
					} 
					else if(fieldName.equalsIgnoreCase("conjobs")) {
						
						if(attributes.getValue("value") != null) {
							// Integer.parseInt rejects empty or non-numeric values with
							// NumberFormatException, which ends the parse as a SAXException.
							// Numbers are stored as Integer objects because the database handler
							// casts them to Integer.
							conjobs = Integer.parseInt( attributes.getValue( "value" ) );
						    m_InsertFields.put(fieldName, new Integer( conjobs ) );
						   }
						  
					}
				
					else if(fieldName.equalsIgnoreCase("iMPX")) {
						
						if(attributes.getValue("value") != null) {
							iMPX = Integer.parseInt( attributes.getValue( "value" ) );
						    m_InsertFields.put(fieldName,  new Integer( iMPX ) );
						   }
						
					}
					else if(fieldName.equalsIgnoreCase("path")) {
						
						if(attributes.getValue("value") != null) {
						path =
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						    m_InsertFields.put(fieldName, path);
						   }
						   
					}
				
					else if(fieldName.equalsIgnoreCase("onDemand")) {
						
						if(attributes.getValue("value") != null) {
							
						    // "true" in any case gives 1 and every other value gives 0; for
						    // example "TRUE" stores 1 and "yes" stores 0.
						    if(attributes.getValue("value").equalsIgnoreCase("true"))
						    	onDemand = 1;
						    else
						    	onDemand = 0; 	
							m_InsertFields.put(fieldName, new Integer( onDemand ) );
					     }
						   
					}
					
					else if(fieldName.equalsIgnoreCase("mMPX")) {
						
						if(attributes.getValue("value") != null) {
							mMPX = Integer.parseInt( attributes.getValue( "value" ) );
						    m_InsertFields.put(fieldName, new Integer( mMPX ) );
						   }
						   
					}
				
					else if( fieldName.equalsIgnoreCase( "maxFragSize" ) ) {
						
						if(attributes.getValue("value") != null) {
						maxFragSize =
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						    m_InsertFields.put(fieldName, maxFragSize);
						   }
						  
					}
				
					else if(fieldName.equalsIgnoreCase("density")) {
				
						if(attributes.getValue("value") != null) {
						density = 
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						    m_InsertFields.put(fieldName, density);
						   }
						   
					}
				
					else if(fieldName.equalsIgnoreCase("robot")) {
						
						if(attributes.getValue("value") != null) {
						    robot = 
							DataManager.getInstance().normalizeSQLString(
								attributes.getValue("value"));
						    m_InsertFields.put(fieldName, robot);
						   }
						   
					}
				
					else if(fieldName.equalsIgnoreCase("robotNo")) {
					
						if(attributes.getValue("value") != null) {
							robotNo = Integer.parseInt( attributes.getValue( "value" ) );
						    m_InsertFields.put(fieldName, new Integer( robotNo ) );
						   }
					}
					else if(fieldName.equalsIgnoreCase("ndmphost")) {
						
						if( attributes.getValue( "value" ) != null ) {
							ndmp = DataManager.getInstance().normalizeSQLString( attributes.getValue( "value" ) );
							// Stored under the key "ndmp", not under the attribute name
							// "ndmphost".
							m_InsertFields.put( "ndmp", ndmp );
						}
					}
				}
			}
		}
		
		catch(Exception e) {
		
			// Catch every exception at this level
			throw new SAXException(e);
		}
    }
	
	public void endElement(String url, String localName, String qname)
		throws SAXException {
		
		try {
			
			//Update the status of the collection.
			if( localName.equalsIgnoreCase( "archive" ) ) {

				// Runs once the whole archive element has closed, after all of its STU rows have
				// been written.
				dbHandler.updateCollectionStatus( m_Collectible.getDeviceId(), "nbu_storage_tape_units" );
				
				if( m_DuplicateEntries > 0 )
					m_Logger.info( m_DuplicateEntries + " duplicate entries found.Records were not inserted" );
			}
			
			// Each STU close writes the map built since its start; insertData either updates a
			// matching row or inserts a new one.
			if( localName.equalsIgnoreCase( "stu" ) ) {
				
				dbHandler.insertData( m_InsertFields );	
			}
		}
		catch( SQLException se ) {
			
			// Only failures whose message contains "Duplicate entry" are counted and skipped; any
			// other SQL error aborts the parse.
			if( se.getMessage().indexOf( "Duplicate entry" ) == -1 ) {
				
				throw new SAXException( se );
			}
			else {
				
				m_DuplicateEntries++;
			}
		}
		catch( Exception e ) {
			
			throw new SAXException( e );
		}
	}
}
