/*
 * SAX handler that turns a bootstrap info document into leg_bootstrap_info rows for one device.
 * Field elements add their time or normalized string values to insertFields, and closing a
 * bootstrapInfoSet element hands the map to the database handler, then starts an empty map.
 * Closing archive records the collection status and logs the duplicate count. Errors while reading
 * fields stop the parse, while insert errors are only logged or counted.
 */
package parse.sys.backup.legato;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuDbConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LegatoBootstrapInfoContentHandler extends DefaultHandler implements BuDbConstants {
private Logger m_Logger = Logger.getLogger(LegatoBootstrapInfoContentHandler.class.getName());
private Map insertFields = null;
private Collectible m_Collectible = null;
private LegatoBootstrapInfoDatabaseHandler dbhandler = null;
private int duplicateEntries = 0;

private long time;
private String bootstrapSsid;
private String bootstrapSavesetLevel;
private String startingFileNumber;
private String startingRecordNumber;
private String volumeName;

public LegatoBootstrapInfoContentHandler(Collectible collectible)
{
	 m_Collectible = collectible;
	 insertFields = new HashMap();
	 dbhandler = LegatoBootstrapInfoDatabaseHandler.getInstance();
}

 /**
  * Any exception while reading a Field, such as a non-numeric time, is wrapped in SAXException,
  * which ends the parse.
  */
 public void startElement(String url, String localName, String qname, Attributes attributes) throws SAXException
 {
	try{
		// The device id is added on every element, so a freshly replaced map gets it again before
		// any Field value.
		insertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));

		if( localName.equalsIgnoreCase("Field") ){
			String fieldName = attributes.getValue("name");

			if(fieldName.equalsIgnoreCase("time"))
			{
				// A Field without a value attribute is skipped, so its column is left out of the
				// insert.
				if(attributes.getValue("value") != null){
					time = Long.parseLong(attributes.getValue("value"));
					insertFields.put(fieldName, new Long(time));
				}

			}
			if(fieldName.equalsIgnoreCase("bootstrapSsid"))
			{
				if(attributes.getValue("value") != null)
				{
					// String values pass through normalizeSQLString before they are placed in the
					// map and used in SQL text.
					bootstrapSsid = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put(fieldName, bootstrapSsid);
				}

			}
			if(fieldName.equalsIgnoreCase("bootstrapSavesetLevel"))
			{
				if(attributes.getValue("value") != null)
				{
					bootstrapSavesetLevel = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put(fieldName, bootstrapSavesetLevel);
				}

			}

			if(fieldName.equalsIgnoreCase("startingFileNumber"))
			{
				if(attributes.getValue("value") != null)
				{
					startingFileNumber = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put(fieldName, startingFileNumber);
				}
			}

			if(fieldName.equalsIgnoreCase("startingRecordNumber"))
			{
				if(attributes.getValue("value") != null)
				{
					startingRecordNumber = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put(fieldName, startingRecordNumber);
				}
			}

			if(fieldName.equalsIgnoreCase("volumeName"))
			{
				if(attributes.getValue("value") != null)
				{
					volumeName = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put(fieldName, volumeName);
				}
			}
		}
	}catch(Exception e)
	{
		throw new SAXException(e);
	}
 }



 public void endElement(String url, String localName, String qname) throws SAXException
 {
	try{
		if( localName.equalsIgnoreCase("archive") ){
			dbhandler.updateCollectionStatus(m_Collectible.getDeviceId(), "leg_bootstrap_info");
		
			if(duplicateEntries > 0)
				m_Logger.info(duplicateEntries+" duplicate entries found. Records were not inserted");
		}else if( localName.equalsIgnoreCase("bootstrapInfoSet") ){
			try{
				dbhandler.insertData(insertFields );
			}finally{
				// The map is replaced even when the insert throws, so values never carry over into
				// the next set.
				insertFields = new HashMap();
			}
		} 
	
	}catch(SQLException se)
	{
		// Duplicate rejections are only counted; any other SQL error is logged, and parsing
		// continues.
		if(se.getMessage().indexOf("Duplicate entry") != -1)
			duplicateEntries++;
		else
			m_Logger.error("Caught SQLException in LegatoBootstrapInfoContentHandler.endElement(): " + se );
		 
	}
	catch(Exception e)
	{
		// Other failures are logged and swallowed, including a missing deviceId or time when the
		// database handler unboxes them.
		m_Logger.error("Caught Exception: "+e);
	}
 }


}
