/*
 * Parses a Backup Express exception report with SAX and writes one ent_bu_exceptions row per
 * exception element. A job element starts a new field map holding the device id and the job's id
 * and name. Each following Field element adds one value to that map, and the end of an exception
 * element hands the map to BEXExceptionDatabaseHandler for insertion. The end of the archive
 * element records the collection status for the device and logs how many rows were skipped as
 * duplicates.
 */
package parse.sys.backup.bex;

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
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Content Handler for BEX exception collection
 *
 */
public class BEXExceptionContentHandler extends DefaultHandler implements BuModuleConstants {

	private static Logger m_Logger = Logger.getLogger(BEXExceptionContentHandler.class.getName());
	
	private BEXExceptionDatabaseHandler dbHandler = null;
	private StringBuffer accumulator = null;
	/**
	 * This field map is created only on a job element and is not cleared per exception, so a value
	 * from one exception stays for the next one in the same job unless a Field overwrites it.
	 */
	private Map insertFields = null;
	/**
	 * Counts inserts rejected as duplicates; the total is logged once, at the end of the archive.
	 */
	private int duplicateEntries = 0;
	private Collectible m_Collectible;
	
	
	private int number;
	private int msgnum;
	private int clientDevId; 
    private long time;
    private String jobID;
    private String severity;
	private String message;
    private String jobName;
    private String exceptionLevel;
	private String clientName;
	private List m_TimeStamps = null;

	public BEXExceptionContentHandler(Collectible collectible) {
		dbHandler = BEXExceptionDatabaseHandler.getInstance();
		accumulator = new StringBuffer();
		m_Collectible = collectible;
		m_TimeStamps = (List)m_Collectible.getObject();
		if (m_TimeStamps == null)
			m_TimeStamps = new ArrayList();
	}
	
	@Override
	public void startElement(String url, String localName, String qname, Attributes attributes) 
	throws SAXException {
		try{
			accumulator.setLength(0);
			// Each job starts a fresh field map with the device id.
			if(localName.equalsIgnoreCase("job")) {
				insertFields = new HashMap();
				insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
				if(attributes.getValue("jobID") != null) {
					jobID = (String)DataManager.getInstance().normalizeSQLString(attributes.getValue("jobID"));
					insertFields.put("groupId", jobID);
				}
				if(attributes.getValue("jobName") != null) {
					jobName = (String)DataManager.getInstance().normalizeSQLString(attributes.getValue("jobName"));
					insertFields.put("groupName", jobName);
				}
			}              
			else if(localName.equalsIgnoreCase("Field")) {
				// A Field outside a job finds insertFields null, and a Field without a name
				// attribute gives a null fieldName; both throw NullPointerException, which the
				// catch wraps as a SAXException.
				String fieldName = attributes.getValue("name");
				if(fieldName.equalsIgnoreCase("time")) {
					if(attributes.getValue("value") != null) {
						// A non-numeric time value throws NumberFormatException, which is reported
						// as a SAXException.
						time = Long.parseLong((String)attributes.getValue("value"));
						insertFields.put("time", new Long(time));
					}
				} 
				else if(fieldName.equalsIgnoreCase("client")) {
					if(attributes.getValue("value") != null) {
						clientName = (String)DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put("clientName", clientName);
					}
				}  
				else if(fieldName.equalsIgnoreCase("exceptionLevel")) {
					// exceptionLevel and severity are stored under the name as written in the XML,
					// while the other fields are renamed to their column keys, e.g. msgnum becomes
					// exceptionId.
					if(attributes.getValue("value") != null) {
						exceptionLevel = (String)DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put(fieldName, exceptionLevel);
					}
				} 
				else if(fieldName.equalsIgnoreCase("number")) {
					if(attributes.getValue("value") != null) {
						number = Integer.parseInt((String)attributes.getValue("value"));
						insertFields.put("exceptionNum", new Integer(number));
					}
				} 
				else if(fieldName.equalsIgnoreCase("msgnum")) {
					if(attributes.getValue("value") != null) {
						msgnum = Integer.parseInt((String)attributes.getValue("value"));
						insertFields.put("exceptionId", new Integer(msgnum));
					}
				} 
				else if(fieldName.equalsIgnoreCase("severity")) {
					if(attributes.getValue("value") != null) {
						severity = (String)DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put(fieldName, severity);
					}
				} 
				else if(fieldName.equalsIgnoreCase("message")) {
					if(attributes.getValue("value") != null) {
						message = (String)DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put("exceptionMessage", message);
					}
				} 
			}
		}
		catch(Exception e){
			throw new SAXException(e);
		}
	}
	
	@Override
	public void endElement(String url, String localName, String qname) 
	throws SAXException {
		String insert = null;
		try {
			if(localName.equalsIgnoreCase("archive")) {
				dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "ent_bu_exceptions");
				if(duplicateEntries > 0)
					m_Logger.info(duplicateEntries + " duplicate entries found.Records were not inserted");
			}
			else if(localName.equalsIgnoreCase("exception")) {
				dbHandler.insertData(insertFields);
			}
		}
		catch( SQLException e ) {
			// SQL errors whose message contains "Duplicate entry" are counted and ignored so
			// parsing continues; any other failure stops the parse.
			if(e.getMessage().indexOf("Duplicate entry") == -1 )
				throw new SAXException(e);
			else
				duplicateEntries++;
		}		
		catch(Exception e) {
			throw new SAXException(e);
		}
	}
	
	protected boolean doRollup() {
		return false;
	}
	
}
