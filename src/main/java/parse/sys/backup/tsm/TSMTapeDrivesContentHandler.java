/*
 * Parses a SAX stream of TSM tape drive records into tsm_tape_drives rows, one per drive element.
 * A tsmtapedrive element starts a field map with its time and the device id resolved from
 * serverName, and for a positive id it first deletes every stored drive row of that device. Field
 * elements fill in drive name, library name, device type and online state, the end of each drive
 * inserts the map, and the end of tsmtapedrive records collection status and logs the duplicate
 * count.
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

public class TSMTapeDrivesContentHandler extends DefaultHandler
implements BuModuleConstants
{
	private long time;
		
	private String driveName;
	
	private String libraryName;
	
	private String deviceType;
	
	private String online;
	
	private String serverName;
	
	private static Logger m_Logger = Logger.getLogger(TSMTapeDrivesContentHandler.class.getName());
	
	private TSMTapeDrivesDatabaseHandler dbHandler = null;
	
	private List licDeviceIds;
	
	private StringBuffer accumulator = null;
	
	private Map insertFields = null;
	
	/**
	 * Number of drive inserts rejected as Duplicate entry; it is never reset, so the logged figure
	 * covers every tsmtapedrive element seen by this handler.
	 */
	private int duplicateEntries = 0;
	
	private Collectible m_Collectible;
	
	/**
	 * Resolved device id; 0 until a serverName resolves, and it keeps its last value if a later
	 * record lacks serverName. endElement skips all work while it is not positive.
	 */
	int m_DeviceId;
	
	public TSMTapeDrivesContentHandler(Collectible collectible){
		
		licDeviceIds = new ArrayList();
		
		dbHandler = TSMTapeDrivesDatabaseHandler.getInstance();
		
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
		
			// Resets collected character text at each start tag so it holds only the current
			// element's text.
			accumulator.setLength(0);
			
			if(localName.equalsIgnoreCase("tsmtapedrive")){
				insertFields = new HashMap();
				
				// parseLong throws on a missing or non-numeric time, and that ends the parse as a
				// SAXException.
				time = Long.parseLong(attributes.getValue("time"));
				insertFields.put("time", new Long(time));
				
				if(attributes.getValue("deviceId") != null){
				  
				}
				
								
				if(attributes.getValue("serverName") != null){
				  serverName = attributes.getValue("serverName");
				  
				  m_DeviceId = TSMMetadata.getTSMDeviceId(serverName,
					this.m_Collectible.getHost());

					// For a zero or negative id the map gets no deviceId and old drive rows are
					// kept.
					if(m_DeviceId > 0){

					  insertFields.put("deviceId",
						  new Integer(m_DeviceId));

					  // replace any drives previously stored for this device
					  dbHandler.deleteExistingTapeDrives(
					  String.valueOf(
					  (Integer)insertFields.get("deviceId")));
					
					}
				
				}
				
			}
			
			
			// Removes the previous drive's columns while keeping time and deviceId, so an omitted
			// field is left out of the row instead of repeating the prior drive's value.
			if(localName.equalsIgnoreCase("drive") && insertFields != null){
				insertFields.remove("driveName");
				insertFields.remove("libraryName");
				insertFields.remove("deviceType");
				insertFields.remove("online");
			}
			
			if(localName.equalsIgnoreCase("Field")){
				
				String fieldName = attributes.getValue("name");
				
				// Names match ignoring case and map to fixed keys; unknown names are ignored, and
				// a Field before any tsmtapedrive or without a name throws and is wrapped as a
				// SAXException.
				if(fieldName.equalsIgnoreCase("drive_Name")){
					
					if(attributes.getValue("value") != null){
						
						driveName = DataManager.getInstance()
						.normalizeSQLString(attributes.getValue("value"));
						
						insertFields.put("driveName",
							driveName);
						
					}
					
				}
				else if(fieldName.equalsIgnoreCase("library_Name")){
					
					if(attributes.getValue("value") != null){
						
						libraryName = DataManager.getInstance()
						.normalizeSQLString(attributes.getValue("value"));
						
						insertFields.put("libraryName",
							libraryName);
						
					}
					
				}
				else if(fieldName.equalsIgnoreCase("device_Type")){
					
					if(attributes.getValue("value") != null){
						
						deviceType = DataManager.getInstance()
						.normalizeSQLString(attributes.getValue("value"));
						
						insertFields.put("deviceType",
							deviceType);
					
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
		
		// No device resolved, so neither the insert nor the status update runs.
		if (m_DeviceId <= 0)
			return;			
		
		String insert = null;
		
		
		try {
		
			if(localName.equalsIgnoreCase("tsmtapedrive")){
				
				dbHandler.updateCollectionStatus(m_DeviceId,
					"tsm_tape_drives");
				
				if(duplicateEntries > 0){
					
					m_Logger.info(
					duplicateEntries + 
						" duplicate entries found.Records were not inserted");
					
				}
				
			}
			else if(localName.equalsIgnoreCase("drive")){
				
				dbHandler.insertData(insertFields);
				
			}
			
		}
		catch(SQLException se){
			
			// A Duplicate entry error skips this drive and is counted; other SQL errors abort
			// parsing.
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
