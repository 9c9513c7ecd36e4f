/*
 * Parses a SAX stream of TSM tape usage records into tsm_tape_usage rows, one per tape element. A
 * tape_usage element sets the shared time and, if serverName resolves to a positive device id,
 * that id; unlike the drive handlers, no existing rows are deleted first. Each tape element starts
 * a fresh map seeded with that time and id, and Field elements add names, mount and dismount times
 * and utilized seconds. The end of each tape inserts the row, and the end of tape_usage records
 * collection status and logs the duplicate count.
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

public class TSMTapeUsageContentHandler extends DefaultHandler
implements BuModuleConstants
{
	private long time;
		
	private long mountTime;
	
	private long dismountTime;
	
	private double tapeUtilizedSeconds;
	
	private String tapeName;
	
	private String volumeName;
	
	private String libraryName;
	
	private String serverName;
	
	private static Logger m_Logger = Logger.getLogger(TSMTapeUsageContentHandler.class.getName());
	
	private TSMTapeUsageDatabaseHandler dbHandler = null;
	
	private List licDeviceIds;
	
	private StringBuffer accumulator = null;
	
	private Map insertFields = null;
	
	/**
	 * Count of tape rows rejected as Duplicate entry; it is never reset, so the logged value is
	 * cumulative for this handler.
	 */
	private int duplicateEntries = 0;
	
	private Collectible m_Collectible;
	
	/**
	 * Device id from serverName and host; 0 until resolved and kept across records that lack
	 * serverName. endElement does nothing while it is not positive.
	 */
	int m_DeviceId;
	
	public TSMTapeUsageContentHandler(Collectible collectible){
		
		dbHandler = TSMTapeUsageDatabaseHandler.getInstance();
		
		accumulator = new StringBuffer();
		
		licDeviceIds = new ArrayList();
		
		this.m_Collectible = collectible;
		
	}
	
	public void startElement(
		String url, String localName, String qname,
		Attributes attributes
	)
	throws SAXException
	{
		
		try {
		
			accumulator.setLength(0);
			
			if(localName.equalsIgnoreCase("tape_usage")){
				insertFields = new HashMap();
				
				// This time is reused to seed every tape map below, so all tapes in one tape_usage
				// share it; a missing or bad value throws and becomes a SAXException.
				time = Long.parseLong(attributes.getValue("time"));
				insertFields.put("time", new Long(time));
				
				if(attributes.getValue("deviceId") != null){
				  
				}
				
								
				if(attributes.getValue("serverName") != null){
				  serverName = attributes.getValue("serverName");
				  
				  m_DeviceId = TSMMetadata.getTSMDeviceId(serverName,
					this.m_Collectible.getHost());

					if(m_DeviceId > 0){

					  insertFields.put("deviceId",
						  new Integer(m_DeviceId));
					  
					}
				
				}
				
			}
			
			
			if(localName.equalsIgnoreCase("tape") && insertFields != null){
				// Replaces the map instead of removing keys, so only time and deviceId carry over
				// from one tape to the next.
				Object deviceId = insertFields.get("deviceId");
				insertFields = new HashMap();
				insertFields.put("time", new Long(time));
				if(deviceId != null){
					insertFields.put("deviceId", deviceId);
				}
			}
			
			if(localName.equalsIgnoreCase("Field")){
				
				String fieldName = attributes.getValue("name");
				
				if(fieldName.equalsIgnoreCase("tapeName")){
					
					if(attributes.getValue("value") != null){
						
						tapeName = DataManager.getInstance()
						.normalizeSQLString(attributes.getValue("value"));
						
						// The key is the name exactly as sent, not a fixed spelling: a Field named
						// TapeName matches here and is stored under TapeName, not tapeName.
						insertFields.put(fieldName,
							tapeName);
						
					}
					
				}
				else if(fieldName.equalsIgnoreCase("volumeName")){
					
					if(attributes.getValue("value") != null){
						
						volumeName = DataManager.getInstance()
						.normalizeSQLString(attributes.getValue("value"));
						
						insertFields.put(fieldName,
							volumeName);
					
					}
					
				}
				else if(fieldName.equalsIgnoreCase("libraryName")){
					
					if(attributes.getValue("value") != null){
						
						libraryName = DataManager.getInstance()
						.normalizeSQLString(attributes.getValue("value"));
						
						insertFields.put(fieldName,
							libraryName);
					
					}
					
				}
				else if(fieldName.equalsIgnoreCase("mountTime")){
					
					if(attributes.getValue("value") != null){
						
						// The numeric fields are parsed, not normalized as strings; a non-numeric
						// value throws NumberFormatException, wrapped as a SAXException.
						mountTime = Long.parseLong(attributes.getValue("value"));
						
						insertFields.put(fieldName,
							new Long(mountTime));
					
					}
					
				}
				else if(fieldName.equalsIgnoreCase("dismountTime")){
					
					if(attributes.getValue("value") != null){
						
						dismountTime = Long.parseLong(attributes.getValue("value"));
						
						insertFields.put(fieldName,
							new Long(dismountTime));
					
					}
					
				}
				else if(fieldName.equalsIgnoreCase("tapeUtilizedSeconds")){
					
					if(attributes.getValue("value") != null){
						
						tapeUtilizedSeconds = Double.parseDouble(attributes.getValue("value"));
						
						insertFields.put(fieldName,
							new Double(tapeUtilizedSeconds));
					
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
		
		// With no resolved device id, tape rows are neither inserted nor is the status updated.
		if (m_DeviceId <= 0)
			return;		
		
		try {
		
			if(localName.equalsIgnoreCase("tape_usage")){
				
				dbHandler.updateCollectionStatus(m_DeviceId,
					"tsm_tape_usage");
				
				if(duplicateEntries > 0){
					
					m_Logger.info(
					duplicateEntries + 
						" duplicate entries found.Records were not inserted");
					
				}
				
			}
			else if(localName.equalsIgnoreCase("tape")){
				
				dbHandler.insertData(insertFields);
				
			}
			
		}
		catch(SQLException se){
			
			// Only a Duplicate entry message is absorbed and counted; any other SQL error ends the
			// parse.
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
