/*
 * Parses a SAX stream of TSM tape drive path records and stores one tsm_tape_drive_path row per
 * path element. A tsmtapedrivepath element starts a new field map with its time and, once
 * serverName resolves to a positive device id, that id; at that moment every stored path row for
 * the device is deleted. Field elements inside each path add normalized column values, and the end
 * of each path inserts the map through TSMTapeDrivePathDatabaseHandler. The end of
 * tsmtapedrivepath records collection status and logs how many inserts were rejected as
 * duplicates.
 */
package parse.sys.backup.tsm;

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

public class TSMTapeDrivePathContentHandler extends DefaultHandler
implements BuModuleConstants
{
	private long time;
	
	private String sourceName;
	
	private String sourceType;
	
	private String destinationName;
	
	private String destinationType;
	
	private String online;
	
	private String serverName;
	
	private static Logger m_Logger = Logger.getLogger(TSMTapeDrivePathContentHandler.class.getName());
	
	private TSMTapeDrivePathDatabaseHandler dbHandler = null;
	
	private List licDeviceIds;
	
	private StringBuffer accumulator = null;
	
	private Map insertFields = null;
	
	/**
	 * Counts inserts rejected with a Duplicate entry error; it is never reset, so across several
	 * tsmtapedrivepath elements the logged number is cumulative.
	 */
	private int duplicateEntries = 0;
	
	private Collectible m_Collectible;
	
	/**
	 * Device id resolved from serverName and the collectible's host; it is 0 until resolution
	 * succeeds and keeps its last value when a later record has no serverName. While it is 0 or
	 * negative, endElement writes nothing.
	 */
	int m_DeviceId;
	
	public TSMTapeDrivePathContentHandler(Collectible collectible){
		
		licDeviceIds = new ArrayList();
		
		dbHandler = TSMTapeDrivePathDatabaseHandler.getInstance();
		
		accumulator = new StringBuffer();
		
		this.m_Collectible = collectible;
		
	}
	
	public void startElement(
		String url, String localName, String qname,
		Attributes attributes
	)
	throws SAXException
	{
		
		try {
		
			// Cleared at every start tag so the buffer holds only text read since the latest
			// element began.
			accumulator.setLength(0);
			
			if(localName.equalsIgnoreCase("tsmtapedrivepath")){
				insertFields = new HashMap();
				
				// A missing or non-numeric time attribute makes parseLong throw, and the catch
				// below rethrows that as a SAXException.
				time = Long.parseLong(attributes.getValue("time"));
				insertFields.put("time", new Long(time));
				
				if(attributes.getValue("deviceId") != null){
				  
				}
				
								
				if(attributes.getValue("serverName") != null){
				  serverName = attributes.getValue("serverName");
				  
				  m_DeviceId = TSMMetadata.getTSMDeviceId(serverName,
					this.m_Collectible.getHost());

					// A zero or negative id is not stored and nothing is deleted, so the device's
					// old rows stay as they were.
					if(m_DeviceId > 0){

					  insertFields.put("deviceId",
						  new Integer(m_DeviceId));

						
					  // replace any paths previously stored for this device
					  dbHandler.deleteExistingTapeDrivePath(
					  String.valueOf(
					  (Integer)insertFields.get("deviceId")));
					
					}
				
				}
				
			}
			
			
			// Drops the previous path's columns but keeps time and deviceId, so a path that omits
			// a field does not inherit that value from the path before it.
			if(localName.equalsIgnoreCase("path") && insertFields != null){
				insertFields.remove("sourceName");
				insertFields.remove("sourceType");
				insertFields.remove("destinationName");
				insertFields.remove("destinationType");
				insertFields.remove("online");
			}
			
			if(localName.equalsIgnoreCase("Field")){
				
				String fieldName = attributes.getValue("name");
				
				// Field names match ignoring case and are stored under fixed camel-case keys; an
				// unknown name is ignored, and a Field with no name attribute throws and is
				// wrapped as a SAXException.
				if(fieldName.equalsIgnoreCase("source_name")){
					
					if(attributes.getValue("value") != null){
						
						sourceName = DataManager.getInstance()
						.normalizeSQLString(attributes.getValue("value"));
						
						insertFields.put("sourceName",
							sourceName);
						
					}
					
				}
				else if(fieldName.equalsIgnoreCase("source_type")){
					
					if(attributes.getValue("value") != null){
						
						sourceType = DataManager.getInstance()
						.normalizeSQLString(attributes.getValue("value"));
						
						insertFields.put("sourceType",
							sourceType);
						
					}
					
				}
				else if(fieldName.equalsIgnoreCase("destination_name")){
					
					if(attributes.getValue("value") != null){
						
						destinationName = DataManager.getInstance()
						.normalizeSQLString(attributes.getValue("value"));
						
						insertFields.put("destinationName",
							destinationName);
					
					}
					
				}
				else if(fieldName.equalsIgnoreCase("destination_type")){
					
					if(attributes.getValue("value") != null){
						
						destinationType = DataManager.getInstance()
						.normalizeSQLString(attributes.getValue("value"));
						
						insertFields.put("destinationType",
							destinationType);
					
					}
					
				}
				else if(fieldName.equalsIgnoreCase("on_line")){
					
					if(attributes.getValue("value") != null){
						
						online = DataManager.getInstance()
						.normalizeSQLString(attributes.getValue("value"));
						
						insertFields.put("online",
							online);
					
					}
					
				}
				
			}
		
		}
		catch(Exception e){
			
			throw new SAXException(e);
			
		}
		
	}
	
	public void endElement(String url,
		String localName, String qname)
	throws SAXException
	{

		// Without a resolved device no row is inserted and no status is recorded, for every
		// element.
		if (m_DeviceId <= 0)
			return;			
		
		String METHOD_NAME = "endElement()";
		
		String insert = null;
		
		
		try {
		
			if(localName.equalsIgnoreCase("tsmtapedrivepath")){
				
				dbHandler.updateCollectionStatus(m_DeviceId,
					"tsm_tape_drive_path");
				
				if(duplicateEntries > 0){
					
					m_Logger.info(
					duplicateEntries + 
						" duplicate entries found.Records were not inserted");
					
				}
				
			}
			else if(localName.equalsIgnoreCase("path")){
				
				dbHandler.insertData(insertFields);
				
			}
			
		}
		catch(SQLException se){
			
			// Only a message containing Duplicate entry is tolerated: the row is skipped and
			// counted, and parsing continues. Any other SQL error stops the parse.
			if(se.getMessage().indexOf("Duplicate entry") == -1)
				throw new SAXException(se);
			
			duplicateEntries++;
			
		}
		catch(Exception e){
			
			throw new SAXException(e);
			
		}
		
	}
	
	public void characters(char[] buffer, int start,
	int length)
	{
		accumulator.append(buffer, start, length);

	}
	
	/**
	Always returns false; no rollup is done for this data.
	*/
	protected boolean doRollup(){
		
		return false;
		
	}

}
