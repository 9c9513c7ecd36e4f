/*
 * Streams an activity report through SAX. An arcServeJobs element records the backup server host
 * name, and each session element starts a fresh field map seeded with the collectible's device id.
 * Each Field child then adds one typed, normalized value to that map. When a session closes, the
 * map goes to the database handler together with the server name. When arcServeJobs closes, the
 * collection status is updated and the gathered session end times are stored back on the
 * collectible. The collectible is both input (device id, earlier timestamps) and output.
 */
package parse.sys.backup.arcserve;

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
 * SAX content handler used in the Arcserve activity parsing. It reads the
 * session records of the xml report files and hands them to the database handler.
 *
 */
public class ArcServeActivityContentHandler extends DefaultHandler implements BuModuleConstants
{
	private static Logger m_Logger = Logger.getLogger(ArcServeActivityContentHandler.class.getName());
	private int sessionDirectories,sessionFiles,sessionSkips;
	private long time,sessionElapsedTime,sessionEndTime;
	/**
	 * The scalar fields hold only the last value parsed; insertFields is what carries a session to
	 * the database.
	 */
	private String jobID,sessionID,sessionStatus="",dataSource,target,client,volume,buServerName,currentClient,backupType;
	private double sessionDiskSize,sessionMediaSize;
	private int clientDevId=0;
	private boolean duplicateClientFound=false;
	private ArcServeActivityDatabaseHandler dbHandler=null;
	private StringBuffer accumulator=null;
	/**
	 * Field elements must sit inside a session, because this map is created only when a session
	 * element starts.
	 */
	private Map insertFields=null;
	/**
	 * Counts sessions whose write failed with a "Duplicate entry" SQL error; it is logged once
	 * arcServeJobs closes.
	 */
	private int duplicateEntries=0;
	private Collectible m_Collectible;
	/**
	 * Session end times, appended as they are parsed and handed back to the collectible at the end
	 * of the report.
	 */
	private List m_TimeStamps = null;
	
	/**
	 * Creates an instance of ArcServeActivityContentHandler
	 * 
	 * @param collectible instance of Collectible containing the 
	 * criteria for collecting the activity information.
	 */
	public ArcServeActivityContentHandler(Collectible collectible)
	{
		dbHandler=ArcServeActivityDatabaseHandler.getInstance();
		accumulator=new StringBuffer();
		m_Collectible = collectible;
		// Reuses the list the collectible already holds, so new end times are appended to what it
		// contains; a null object starts an empty list.
		m_TimeStamps = (List)m_Collectible.getObject();
		if(m_TimeStamps==null)
			m_TimeStamps = new ArrayList();
	}
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String url, String localName, String qname, Attributes attributes) throws SAXException 
	{
		try 
		{
			accumulator.setLength(0);
			String fieldName;
			if(localName.equalsIgnoreCase("arcServeJobs"))
			{
				// If the attribute is missing, buServerName stays null and is passed as null to
				// insertData.
				if(attributes.getValue("hostname")!=null)
					buServerName  = DataManager.getInstance().normalizeSQLString(attributes.getValue("hostname"));
			}
			else if(localName.equalsIgnoreCase("session"))
			{
				insertFields=new HashMap();
				// Every session row is tied to the collecting device through this entry.
				insertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));
			}
			else if(localName.equalsIgnoreCase("Field"))
			{
				fieldName = attributes.getValue("name");
				// A Field without a name attribute throws NullPointerException here, which the
				// catch below turns into a SAXException.
				if(fieldName.equalsIgnoreCase("jobID"))
				{
					if(attributes.getValue("value")!=null)
					{
						jobID  = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put(fieldName,jobID);
					}
				}
				else if(fieldName.equalsIgnoreCase("sessionStatus"))
				{
					if(attributes.getValue("value")!=null)
					{
						sessionStatus  = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put(fieldName,sessionStatus);
					}
				}
				else if(fieldName.equalsIgnoreCase("sessionID"))
				{
					if(attributes.getValue("value")!=null)
					{
						sessionID = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put(fieldName,sessionID);
					}
				}
				else if(fieldName.equalsIgnoreCase("sessionStartTime"))
				{
					if(attributes.getValue("value")!=null)
					{
						// Stored under "time" rather than the field name. It is also the fallback
						// used for a zero end time, so sessionStartTime must come before
						// sessionEndTime for that fallback to use this session's start.
						time = Long.parseLong(attributes.getValue("value"));
						insertFields.put("time",new Long(time));
					}
				}
				else if(fieldName.equalsIgnoreCase("sessionElapsedTime"))
				{
					if(attributes.getValue("value")!=null)
					{
						sessionElapsedTime = Long.parseLong(attributes.getValue("value"));
						insertFields.put(fieldName,new Long(sessionElapsedTime));
					}
				}
				else if(fieldName.equalsIgnoreCase("sessionEndTime"))
				{
					// An empty value is skipped here. In the other numeric fields an empty string
					// would make the parse throw.
					if(attributes.getValue("value")!=null && attributes.getValue("value").length()!=0)
					{
						sessionEndTime = Long.parseLong(attributes.getValue("value"));
						// a zero end time falls back to the session start time
						if(sessionEndTime == 0)
							sessionEndTime = time;
						insertFields.put(fieldName,new Long(sessionEndTime));
						// The value recorded here may be the fallback; for example, an end time of
						// 0 with a start of 1200 appends 1200.
						m_TimeStamps.add(new Long(sessionEndTime));
					}
				}
				else if(fieldName.equalsIgnoreCase("dataSource"))
				{
					if(attributes.getValue("value")!=null)
					{
						dataSource  = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put(fieldName,dataSource);
					}
				}
				else if(fieldName.equalsIgnoreCase("target"))
				{
					if(attributes.getValue("value")!=null)
					{
						target  = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put(fieldName,target);
					}
				}
				else if(fieldName.equalsIgnoreCase("volume"))
				{
					if(attributes.getValue("value")!=null)
					{
						volume  = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put(fieldName,volume);
					}
				}
				else if(fieldName.equalsIgnoreCase("client"))
				{
					if(attributes.getValue("value")!=null)
					{
						client  = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put(fieldName,client);
					}
				}
				else if(fieldName.equalsIgnoreCase("sessionDirectories"))
				{
					if(attributes.getValue("value")!=null)
					{
						sessionDirectories = Integer.parseInt(attributes.getValue("value"));
						insertFields.put(fieldName,new Integer(sessionDirectories));
					}
				}
				else if(fieldName.equalsIgnoreCase("sessionFiles"))
				{
					if(attributes.getValue("value")!=null)
					{
						sessionFiles = Integer.parseInt(attributes.getValue("value"));
						insertFields.put(fieldName,new Integer(sessionFiles));
					}
				}
				else if(fieldName.equalsIgnoreCase("sessionSkips"))
				{
					if(attributes.getValue("value")!=null)
					{
						sessionSkips = Integer.parseInt(attributes.getValue("value"));
						insertFields.put(fieldName,new Integer(sessionSkips));
					}
				}
				else if(fieldName.equalsIgnoreCase("sessionDiskSize"))
				{
					if(attributes.getValue("value")!=null)
					{
						sessionDiskSize = Double.parseDouble(attributes.getValue("value"));
						insertFields.put(fieldName,new Double(sessionDiskSize));
					}
				}
				else if(fieldName.equalsIgnoreCase("sessionMediaSize"))
				{
					if(attributes.getValue("value")!=null)
					{
						sessionMediaSize = Double.parseDouble(attributes.getValue("value"));
						insertFields.put(fieldName,new Double(sessionMediaSize));
					}
				}
				else if(fieldName.equalsIgnoreCase("backupType"))
				{
					if(attributes.getValue("value")!=null)
					{
						backupType = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put(fieldName,backupType);
					}
				}
			}
		} 
		catch (Exception e) 
		{
			// Any parse failure, such as a non-numeric value, aborts the whole SAX parse.
			throw new SAXException(e);
		}
	
	}	
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String url, String localName, String qname) throws SAXException
	{
		duplicateClientFound=false;
		try 
		{
			if(localName.equalsIgnoreCase("arcServeJobs"))
			{
				// Marks collection of as_sessions_summary for this device once the whole report
				// has been read.
				dbHandler.updateCollectionStatus(
											m_Collectible.getDeviceId(),
											"as_sessions_summary");
				m_Logger.debug("m_Collectible.timestamps size -> "+m_TimeStamps.size());
				// Writes the list back so the caller can read the end times gathered in this
				// parse.
				m_Collectible.setObject(m_TimeStamps);
				if(duplicateEntries > 0)
				{
					m_Logger.info(duplicateEntries + " duplicate entries found."+"Records were not inserted");
				}
			}
			else if(localName.equalsIgnoreCase("session"))
			{
				
				// Each session is written as soon as it closes, so all of its Field elements must
				// come before its end tag.
				dbHandler.insertData(buServerName,insertFields);
			}
		}
		catch (SQLException e) 
		{			
			// A duplicate-key failure is counted and parsing goes on; any other SQL error aborts
			// the parse.
			if(e.getMessage().indexOf("Duplicate entry") == -1)
				throw new SAXException(e);
			else
				duplicateEntries++;
		}
		catch (Exception e) 
		{
			throw new SAXException(e);
		}
		
	}
}
