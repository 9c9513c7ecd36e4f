/*
 * Parses a backup activity XML stream with SAX and writes each backup set it describes to the
 * database through BUEXECActivityDatabaseHandler. A job element opens a fresh field map, Field
 * elements fill that map and collect directory names, and the end of each set element stores the
 * set row and then its directory rows. The end of the archive element records the collection and
 * hands the gathered end times back to the Collectible. It then clears directory rows from older
 * cycles and, when a real set was seen, deletes the job's placeholder In Progress set.
 */
package parse.sys.backup.buexec;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fields keep state from element to element and are never reset at document start, so the
 * duplicate count, the In Progress flag and the timestamp list carry over if one instance parses
 * twice.
 */
public class BUEXECActivityContentHandler 
extends DefaultHandler 
implements 
BuModuleConstants
{	
	/**
	 * The logger
	 */
	private static Logger m_Logger = 
		Logger.getLogger(BUEXECActivityContentHandler.class.getName());
	private BUEXECActivityDatabaseHandler dbHandler = null;
	private StringBuffer accumulator = null;
	
	private Map insertFields = null;
	
	private Map insertDirectoryFields = null;
	
	/**
	 * Counts database errors whose message contains Duplicate entry; logged once at archive end,
	 * so a count of 2 logs "2 duplicate entries found."
	 */
	private int duplicateEntries = 0;
	
	private Collectible m_Collectible;
	private long time;
	private long endTime;
	private long files;
	private long directories;
	private double totalSizeMB;
	private String setName;
	private String jobName;
	private String client;
	private String status;
	private String level;
	private String drive;
	private String setSource;
	private String setDescription;
	private String mediaLabel;
	private String buServerName;
	private String setID;
	private String directoryName;
	private String deDupRatio;
	
	protected Map insertFields1;
	private List m_TimeStamps = null;
	
	/**
	 * Directory names of the current set; this same Set object is placed in insertDirectoryFields,
	 * and both are cleared when a setID field arrives.
	 */
	private Set directorySet = null;
	
	/**
	 * Start time of the current job, used to find its temporary In Progress set.
	 */
	private long jobStartTime = 0;
	
	/**
	 * Flag to indicate if we need to delete the InProgress set with
	 * set status = In Progress and setID = -1
	 */
	private boolean deleteIPSet = false;

	/**
	 * Takes the timestamp list stored on the Collectible so this parse appends to it, or starts an
	 * empty one when none is stored; a stored object that is not a List fails the cast here.
	 */
	public BUEXECActivityContentHandler(Collectible collectible)
	{
		
		dbHandler = BUEXECActivityDatabaseHandler.getInstance();
		accumulator = new StringBuffer();
		m_Collectible = collectible;
		m_TimeStamps = (List)m_Collectible.getObject();
		if(m_TimeStamps == null)
			m_TimeStamps = new ArrayList();
		
		insertDirectoryFields = new HashMap();
		directorySet = new HashSet();
			
		
	}//end constructor
	/**
	 		 * 
	 		 * @param url
	 		 * @param localName
	 		 * @param qname
	 		 * @param attributes
	 		 */
	@Override
	public void startElement(
			String 		url, 
			String 		localName, 
			String 		qname, 
			Attributes  attributes) 
	throws 
			SAXException 
	{
		
		try
		{
			accumulator.setLength(0);
			
			if(localName.equalsIgnoreCase("backupActivity"))
			{
				// The hostname becomes the server name passed to every insertSetData call; if it
				// is absent, buServerName stays null.
				if (attributes.getValue("hostname") != null) 
				{
				    buServerName =
				        DataManager.getInstance().normalizeSQLString(attributes.getValue("hostname"));
				    
				}
			}//end if localName.equalsIgnoreCase("backupActivity")
			else if(localName.equalsIgnoreCase("job"))
			{
				// A new map per job drops the previous job's values; all sets of one job share
				// this map, so a field missing from a later set keeps the earlier set's value.
				insertFields = new HashMap();
				insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
				
				if (attributes.getValue("name") != null) 
				{
				    jobName =
				        DataManager.getInstance().normalizeSQLString(attributes.getValue("name"));
				    insertFields.put("jobName",jobName);
				}
				if(attributes.getValue("startTime") != null){
					// Separate from the set's startTime field; it is the time used at archive end
					// to find the job's In Progress placeholder row. A non-numeric value surfaces
					// as SAXException.
					jobStartTime = Long.parseLong(attributes.getValue("startTime"));
				}
				if (attributes.getValue("deDupRatio") != null) 
				{
				    deDupRatio = DataManager.getInstance().normalizeSQLString(attributes.getValue("deDupRatio"));
				    m_Logger.info("BUEXECActivityContentHandler :: Deduplication Ratio Value :: "+deDupRatio);
				    insertFields.put("DeduplicationRatio",deDupRatio);
				    
				}
				
			} 
			
			else if(localName.equalsIgnoreCase("Field"))
			{
				
				String fieldName = attributes.getValue("name");
				
				// A Field without a name, or one arriving before any job element, throws
				// NullPointerException here or at the put, which becomes a SAXException; unknown
				// names are ignored.
				if(fieldName.equalsIgnoreCase("setName"))
				{
					if (attributes.getValue("value") != null) 
					{
					    setName = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					    insertFields.put(fieldName,setName);
					}
				}
				else if(fieldName.equalsIgnoreCase("setSource"))
				{
					if (attributes.getValue("value") != null) 
					{
					    setSource = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					    insertFields.put(fieldName,setSource);
					}
				}
				
				else if(fieldName.equalsIgnoreCase("setDescription"))
				{
					if (attributes.getValue("value") != null) 
					{
					    setDescription = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					    insertFields.put(fieldName,setDescription);
					}
				}
				else if(fieldName.equalsIgnoreCase("setID"))
				{
					// A setID field starts a new directory list, so the previous set's directory
					// names are not stored again under this set.
					insertDirectoryFields.clear();
					directorySet.clear();
					if (attributes.getValue("value") != null) 
					{
					    setID = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					    insertFields.put(fieldName,setID);
					}
				}
				else if(fieldName.equalsIgnoreCase("client"))
				{
					
					if (attributes.getValue("value") != null) 
					{
					    client = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					    insertFields.put(fieldName,client);
					}
				}
				else if(fieldName.equalsIgnoreCase("startTime"))
				{
					
					if (attributes.getValue("value") != null) 
					{
					    time = Long.parseLong(attributes.getValue("value"));
					    insertFields.put("time",new Long(time));
					    
					}
				}
				else if(fieldName.equalsIgnoreCase("endTime"))
				{
					
					if (attributes.getValue("value") != null) 
					{
					    // An endTime of 0 is replaced by the last startTime seen, so startTime
					    // must come first; for example, startTime 1000 and endTime 0 give endTime
					    // 1000.
					    endTime = Long.parseLong(attributes.getValue("value"));
					    //if endtime is zero, we consider endtime = starttime
					    if(endTime == 0)
					    	endTime = time;
					    insertFields.put(fieldName,new Long(endTime));
					    // Every set's end time is appended, repeats included.
					    m_TimeStamps.add(new Long(endTime));
					}
				}
				else if(fieldName.equalsIgnoreCase("status"))
				{
					
					if (attributes.getValue("value") != null) 
					{
					    status = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					    insertFields.put(fieldName,status);
					}
				}else if(fieldName.equalsIgnoreCase("level"))
				{
					
					if (attributes.getValue("value") != null) 
					{
					    level = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					    insertFields.put(fieldName,level);
					}
				}
				else if(fieldName.equalsIgnoreCase("files"))
				{
					
					if (attributes.getValue("value") != null) 
					{
					    files = Long.parseLong(attributes.getValue("value"));
					    insertFields.put(fieldName,new Long(files));
					}
				}
				else if(fieldName.equalsIgnoreCase("directories"))
				{
					
					if (attributes.getValue("value") != null) 
					{
					    directories = Long.parseLong(attributes.getValue("value"));
					    insertFields.put(fieldName,new Long(directories));
					}
				}
				
				else if(fieldName.equalsIgnoreCase("totalSizeMB"))
				{
					
					if (attributes.getValue("value") != null) 
					{
					    totalSizeMB = Double.parseDouble(attributes.getValue("value"));
					    insertFields.put(fieldName,new Double(totalSizeMB));
					}
				}
				else if(fieldName.equalsIgnoreCase("drive"))
				{
					
					if (attributes.getValue("value") != null) 
					{
					    drive = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					    insertFields.put(fieldName,drive);
					}
				}
				else if(fieldName.equalsIgnoreCase("mediaLabel"))
				{
					
					if (attributes.getValue("value") != null) 
					{
					    mediaLabel = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					    insertFields.put(fieldName,mediaLabel);
					}
				}
				else if(fieldName.equalsIgnoreCase("directoryName"))
				{
					
					if (attributes.getValue("value") != null) 
					{
					    directoryName = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					    directorySet.add(directoryName);
					    // insertDirectoryData removes this key before building rows, so it is
					    // never written as a column.
					    insertDirectoryFields.put("directorySet", directorySet);
					    
					}
				}
				
			}//end if localName.equalsIgnoreCase("Field")
			
		}//end try
		
		catch(Exception exception)
		{
			throw new SAXException(exception);
		}//end catch
		
	}//end method startElement
	
	
	/**
	 * @param url
	 * @param localName
	 * @param qname
	 */
	@Override
	public void endElement(String url, String localName,String qname) 
	throws 
		SAXException 
	{
		try
		{ 	
			if(localName.equalsIgnoreCase("archive"))
			{
				// Runs after all sets; a failure here skips the cleanups below.
				dbHandler.updateCollectionStatus(
							m_Collectible.getDeviceId(), 
							"bexec_activity");
				m_Logger.debug("m_Collectible.timestamps size -> " + m_TimeStamps.size());
				m_Collectible.setObject(m_TimeStamps);
				if (duplicateEntries>0) {
					m_Logger.info(duplicateEntries + " duplicate entries found." +
					"Records were not inserted");
				}
				//remove directory info from previous backup cycles
				if (!insertDirectoryFields.isEmpty()) 
				{
					// The map is non-empty once any set was stored, because job keys were copied
					// into it; its deviceId selects directory rows ending before the current
					// backup cycle for deletion.
					dbHandler.deleteOldDirectoryData(insertDirectoryFields);
				}
				
				if (deleteIPSet) 
				{
					//Delete the temporary In Progress set with setID -1 for this job
					String jobName = (String)insertFields.get("jobName");
					m_Logger.debug(
						    "BUEXECActivityContentHandler.endElement():"
					+"Deleting set with setID -1 and status In Progress for jobName: "+jobName);
					// Uses the field map and start time of the job parsed last, deleting only that
					// job's row with setID -1 and status In Progress.
					dbHandler.deleteTemporaryInProgressSet(insertFields,
				    			   jobStartTime);
				}
			} //end if localName.equalsIgnoreCase("archive")
			else if(localName.equalsIgnoreCase("set"))
			{
				
				
				
					String setId = (String)insertFields.get("setID");
					// A set with setID -1 is the placeholder itself and does not set the flag; a
					// set lacking setID throws NullPointerException here. Once set, the flag stays
					// true.
					if (! setId.equals("-1"))
					{
						//we have at least one valid setID,
						//so the In Progress set with setID = -1 must be deleted
						if(!deleteIPSet)
							deleteIPSet  = true;
					}
						
						
					// Updates a matching existing row or inserts a new one, and also adds
					// clientDevId and rewrites client in insertFields, which later sets of the job
					// then see.
					dbHandler.insertSetData(buServerName, insertFields);
					/*
					 *the job fields are copied into the directory map,
					 *one row per distinct directory is stored in the directory table
					*/
					populateDirectoryFieldsMap(insertFields, insertDirectoryFields);
					
					// Writes one row per non-blank directory name, only while the set's endTime is
					// not before the current cycle start.
					dbHandler.insertDirectoryData(insertDirectoryFields);
				
			}//end if localName.equalsIgnoreCase("set")
			
			
		}//end try
		catch(SQLException exception)
		{
			// Only duplicate-key errors are tolerated: they are counted and parsing continues, but
			// the rest of that element is skipped, for example the directory insert after a
			// duplicate set insert.
			if(exception.getMessage().indexOf("Duplicate entry") == -1){
				throw new SAXException(exception);
			}//end if non-duplicate entry exception
			else
			{
				++this.duplicateEntries;
			}//end else duplicate entry exception
		}//end catch duplicate entry -- SQLException
		catch(Exception exception)
		{
			throw new SAXException(exception);
		}//end catch
		
		
	}//end method endElement
	
	/**
	 * Copies the five job keys that directory rows need, overwriting the previous set's values;
	 * the directorySet entry stays in the map for insertDirectoryData.
	 */
	private void populateDirectoryFieldsMap(Map insertFields, Map insertDirectoryFields)
	{
	    insertDirectoryFields.put("jobName",insertFields.get("jobName"));
		insertDirectoryFields.put("setID",insertFields.get("setID"));
		insertDirectoryFields.put("deviceId",insertFields.get("deviceId"));
		insertDirectoryFields.put("time",insertFields.get("time"));
		insertDirectoryFields.put("endTime",insertFields.get("endTime"));
		
	}//end method populateDirectoryFieldsMap
	
	
}//end class BUEXECActivityContentHandler
