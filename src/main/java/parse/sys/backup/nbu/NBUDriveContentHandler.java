/*
 * Replaces a device's drive list with the drives listed in a SAX stream. A "Drives" element
 * records the snapshot time and deletes the device's existing nbu_drive rows. Each "Drive" element
 * starts a fresh column map with deviceId and that time, "Field" elements fill it, and the end of
 * each Drive inserts one row. When "archive" ends, the "nbu_drive" collection status is updated.
 * Numbers that fail to parse are logged and stored as 0; SQL errors mentioning "Duplicate entry"
 * are counted, and other failures are rethrown as SAXException.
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

public class NBUDriveContentHandler extends DefaultHandler implements BuModuleConstants
{
	private static Logger m_Logger = Logger.getLogger(NBUDriveContentHandler.class.getName());
	private NBUDriveDatabaseHandler dbHandler = null;
	private Collectible m_Collectible;
	/**
	 * Holds the columns of the drive currently being read; it is replaced at every Drive start.
	 */
	private Map m_InsertFields = null;
	
	private int m_DuplicateEntries = 0;
	/**
	 * Holds the time shared by all rows of one Drives element. Only Drives sets it, so a Drive
	 * read before any Drives element is stored with the default value 0.
	 */
	private long time;
	private int driveIndex;
	private int frequency;
	private double mountTime;
	private String driveName;
	private String nonRewindDrivePath;
	private String type;
	private String status;
	private String sharedAccess;
	private String definition;
	private String lastCleaned;
	private String comment;
   
	public NBUDriveContentHandler(Collectible collectible)
	{
	  dbHandler = NBUDriveDatabaseHandler.getInstance();
	  m_Collectible = collectible;
	}
	
	public void startElement(String url,String localName,String qname,Attributes attributes) throws SAXException
	{
		try
		{
			if(localName.equalsIgnoreCase("Drives"))
			{
				time = Long.parseLong(attributes.getValue("time"));
				m_InsertFields = new HashMap();
				m_InsertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));
				m_InsertFields.put("time",new Long(time));
				// The delete runs before any Drive row is inserted, so the device's rows end up
				// being only the drives that follow in this document.
				dbHandler.deleteExistingDrives(m_Collectible.getDeviceId());
			}
			if(localName.equalsIgnoreCase("Drive"))
			{
				// A fresh map per drive keeps values from the previous drive out of this row; for
				// example, a drive with no comment Field gets no comment key at all.
				m_InsertFields = new HashMap();
				m_InsertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));
				m_InsertFields.put("time",new Long(time));
			}
			if(localName.equalsIgnoreCase("Field"))
			{
				String fieldName = attributes.getValue("name");
				if(fieldName.equalsIgnoreCase("driveIndex"))
				{
					if(attributes.getValue("value") != null)
					{
						try
						{
						   // Only driveIndex is trimmed. A value of " 4" therefore gives
						   // driveIndex 4, while the same text for frequency makes
						   // Integer.parseInt throw, so 0 is stored for it.
						   driveIndex=Integer.parseInt(attributes.getValue("value").trim());
						}
						catch(NumberFormatException nfe)
						{
						   
						   m_Logger.info("ERROR: NumberFormatExeption on driveIndex  ",nfe);
						   // Falling back to 0 keeps the row insertable instead of aborting the
						   // whole document, as a rethrow would.
						   driveIndex = 0;
						   
						}
						m_InsertFields.put(fieldName,(new Integer(driveIndex)));
					}
				}
				else if(fieldName.equalsIgnoreCase("frequency"))
				{
					if(attributes.getValue("value") != null)
					{
						try
						{
						   frequency=Integer.parseInt(attributes.getValue("value"));
						}
						catch(NumberFormatException nfe)
						{
						   m_Logger.info("ERROR: NumberFormatExeption on frequency  ",nfe);
						   frequency = 0;
						}
						m_InsertFields.put(fieldName,(new Integer(frequency)));
					}
				}
				else if(fieldName.equalsIgnoreCase("mountTime"))
				{
					if(attributes.getValue("value") != null)
					{
						try
						{
						   mountTime=Double.parseDouble(attributes.getValue("value"));
						}
						catch(NumberFormatException nfe)
						{
						   
						   m_Logger.info("ERROR: NumberFormatExeption on mountTime  ",nfe);
						   mountTime = 0;
						}
						m_InsertFields.put(fieldName,(new Double(mountTime)));
					}
				}
				else if(fieldName.equalsIgnoreCase("driveName"))
				{
					if(attributes.getValue("value") != null)
					{
						// String columns are normalized before storage because the database
						// handler builds SQL text from the map.
						driveName=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,driveName);
					}
				}
				else if(fieldName.equalsIgnoreCase("nonRewindDrivePath"))
				{
					if(attributes.getValue("value") != null)
					{
						nonRewindDrivePath=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,nonRewindDrivePath);
					}
				}
				else if(fieldName.equalsIgnoreCase("type"))
				{
					if(attributes.getValue("value") != null)
					{
						type=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,type);
					}
				}
				else if(fieldName.equalsIgnoreCase("status"))
				{
					if(attributes.getValue("value") != null)
					{
						status=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,status);
					}
				}
				else if(fieldName.equalsIgnoreCase("sharedAccess"))
				{
					if(attributes.getValue("value") != null)
					{
						sharedAccess=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,sharedAccess);
					}
				}
				else if(fieldName.equalsIgnoreCase("definition"))
				{
					if(attributes.getValue("value") != null)
					{
						definition=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,definition);
					}
				}
				else if(fieldName.equalsIgnoreCase("lastCleaned"))
				{
					if(attributes.getValue("value") != null)
					{
						lastCleaned=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,lastCleaned);
					}
				}
				else if(fieldName.equalsIgnoreCase("comment"))
				{
					if(attributes.getValue("value") != null)
					{
						comment=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,comment);
					}
				}
			}
		}
		catch(Exception e)
		{
			throw new SAXException(e);
		}
	}

	public void endElement(String url,String localName,String qname) throws SAXException
	{
		try{
			if(localName.equalsIgnoreCase("archive"))
			{	
				
				// Rows were already inserted at each Drive end, so the end of archive only records
				// the collection status.
				dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(),"nbu_drive");
				if(m_DuplicateEntries > 0)
					m_Logger.info(m_DuplicateEntries+" duplicate entries found.Records were not inserted");
			}
			else if(localName.equalsIgnoreCase("Drive"))
			{
			   	// One row is inserted per Drive. A duplicate here is counted by the catch below
			   	// and parsing continues with the next drive.
			   	dbHandler.insertData(m_InsertFields);
			}
		}
		catch(SQLException se)
		{
		   // A duplicate is recognized only by this substring of the driver's message; any other
		   // SQLException stops the parse.
		   if(se.getMessage().indexOf("Duplicate entry") == -1)
						throw new SAXException(se);
		   else
			m_DuplicateEntries++;
		}
		catch(Exception e)
		{
			throw new SAXException(e);
		}
	}
}
