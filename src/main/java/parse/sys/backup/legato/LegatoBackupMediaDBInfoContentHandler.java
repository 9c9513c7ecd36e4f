/*
 * SAX handler that turns a media database info document into rows of leg_media_db_info for one
 * device. startElement gathers the device id, the set's time and the recognised Field values into
 * insertFields. Closing an mmdbinfo element inserts that map through the database handler, and
 * closing archive records the collection status and reports how many inserts were rejected as
 * duplicates. Insert failures are logged or counted, not rethrown, so parsing carries on.
 */
package parse.sys.backup.legato;

import com.tektools.utils.Collectible;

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

public class LegatoBackupMediaDBInfoContentHandler extends DefaultHandler	implements BuModuleConstants
{
	/**
	 * Shared by every instance of this class; each new time is added and the list is sorted
	 * ascending again.
	 */
	private static List timeStamps = new ArrayList();

	public float freeDiskspaceMb_ ;
	public float indexDatabaseMb_ ;
	public float mediaDatabaseMb_ ;
	public float diskspaceMb_ ;
	public float availablSpaceMb_ ;
	
	private long time ;	
	
	
	private Map         insertFields               = null;
	private Collectible m_Collectible              = null;
	/**
	 * Counts inserts whose SQLException message contains "Duplicate entry". The total is logged
	 * when the archive element closes.
	 */
	private int               duplicateEntries         = 0;
	private StringBuffer      accumulator              = null;
	private LegatoBackupMediaDBInfoDatabaseHandler dbHandler = null;
	private Logger            m_Logger = Logger.getLogger(LegatoBackupMediaDBInfoContentHandler.class.getName());

	public LegatoBackupMediaDBInfoContentHandler( Collectible collectible )
	{
		super();
		accumulator      = new StringBuffer();
		m_Collectible = collectible;
		dbHandler = LegatoBackupMediaDBInfoDatabaseHandler.getInstance();
		insertFields     = new HashMap();
	}
	
	/**
	* Clears the accumulator and records the field values of each element
	*/
	public void startElement(String url, String localName, String qname, Attributes attributes)
	{
		accumulator.setLength(0);
	
		// The device id is put on every element, so the map already carries it by the time an
		// insert runs.
		insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
		
				
		if( localName.equalsIgnoreCase("mmdbinfo_set")){
			// A missing or non-numeric time attribute throws NumberFormatException out of this
			// callback.
			time = Long.parseLong(attributes.getValue("time"));
			insertFields.put("time", new Long(time));
			timeStamps.add(new Long(time));
			Collections.sort(timeStamps);

		}else if( localName.equalsIgnoreCase("Field")){
			
			String fieldName = attributes.getValue("name");

			// Names match case-insensitively, and a Field with any other name is ignored. Each
			// recognised value must parse as a float.
			if( fieldName.equalsIgnoreCase("freeDiskspaceMb_")){ 
				freeDiskspaceMb_=Float.parseFloat(attributes.getValue("value")); 	
				insertFields.put("freeDiskspaceMb_", new Float(freeDiskspaceMb_));
			} 
				
			if( fieldName.equalsIgnoreCase("indexDatabaseMb_")){ 
				indexDatabaseMb_=Float.parseFloat(attributes.getValue("value")); 	
				insertFields.put("indexDatabaseMb_", new Float(indexDatabaseMb_));
			} 
			
			if( fieldName.equalsIgnoreCase("mediaDatabaseMb_")){ 
				mediaDatabaseMb_=Float.parseFloat(attributes.getValue("value")); 	
				insertFields.put("mediaDatabaseMb_", new Float(mediaDatabaseMb_));
		
			} 
			
			if( fieldName.equalsIgnoreCase("diskspaceMb_")){ 
				diskspaceMb_=Float.parseFloat(attributes.getValue("value")); 	
				insertFields.put("diskspaceMb_", new Float(diskspaceMb_));
			} 
			
			 if( fieldName.equalsIgnoreCase("availablSpaceMb_")){ 
				 availablSpaceMb_=Float.parseFloat(attributes.getValue("value")); 	
				 insertFields.put("availablSpaceMb_", new Float(availablSpaceMb_));
			} 	
		}

	}

	public void endElement(String url, String localName, String qname)
	{
		String insert  = null;

		try
		{
			if( localName.equalsIgnoreCase("archive") ){ // Close archive
				m_Logger.info("Updating collection status");
				dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "leg_media_db_info");
				if( duplicateEntries > 0 )
					m_Logger.info(duplicateEntries+" duplicate entries found. Records were not inserted");

			}else if ( localName.equalsIgnoreCase("mmdbinfo") ){ // close mmdbinfo set
				// Inserts the map as it stands, including any earlier values not overwritten
				// since.
				dbHandler.insertData(insertFields);
			}

		}catch (SQLException se){
			// Duplicate rejections are only counted; any other SQL error is logged, and the next
			// set is still processed.
			if(se.getMessage().indexOf("Duplicate entry") != -1)
				duplicateEntries++;
			else
				m_Logger.error("Caught SQLException in LegatoBackupMediaDBInfoContentHandler.endElement(): " + se );

		}catch (Exception e){
			m_Logger.error("Caught Exception: " + e);
		}
	}

}
