/*
 * Turns an XML report of jobs and tasks, read through SAX, into database rows written by
 * BEXActivityDatabaseHandler. Job element attributes fill the group map insertFields1, while task
 * and Field elements fill the task map insertFields, which is cleared at each task start except
 * for deviceId, jobID and jobName. Ending a task inserts a task row from both maps, ending a job
 * inserts a group row once a jobID has been seen, and ending archive updates the collection status
 * and hands the collected end times back to the Collectible. Duplicate-key failures are counted
 * and skipped; any other error stops parsing as a SAXException.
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
  * The content handler class used with the SAX parser
  * which skips records rejected as duplicate entries
  * 
  */

  public class BEXActivityContentHandler extends DefaultHandler implements BuModuleConstants
  {
    private static Logger m_Logger = Logger.getLogger(BEXActivityContentHandler.class.getName());
    private int taskID;
    private long time;
    private long endTime;
    private long runTime;
    private long totalFiles;
    private long filesFailed;
    private long groupStartTime;
    private long groupEndTime;
    private double totalSize;
    private double duplicatedMB;
    private double migratedMB;
    private String jobID;
    private String client;
    private String source;
    private String buServerName;
    private String volser;
    /**
     * Starts empty rather than null; each taskStatus Field overwrites it, and the value is not
     * reset between tasks.
     */
    private String taskStatus = "";
    private String partition;
    private String backupType;
    private String jobName;
    private String currentClient;
    private String groupStatus;
    private String drive;
    private String retCode;
    private String destinationClient;
    private String destination;
    private String destinationVolser;
    private int clientDevId = 0;
    private boolean duplicateClientFound = false;
    /**
     * Group-level values from job attributes (groupId, groupName, group times, status, retCode).
     * It is created once per document and never cleared, so a job without one of these attributes
     * keeps the previous job's value for that key.
     */
    protected Map insertFields1;
    /**
     * Set when a job carries a jobID and never reset by this handler.
     */
    private boolean groupIdFound = false;
     
    /**
     * Shared instance returned by BEXActivityDatabaseHandler.getInstance(); every insert and
     * status update goes through it.
     */
    private BEXActivityDatabaseHandler dbHandler = null;
    private StringBuffer  accumulator = null;
    /**
     * Task-level values for the task being parsed, keyed mostly by the Field name as written in
     * the document.
     */
    private Map insertFields = null;  
    /**
     * Counts inserts rejected with a Duplicate entry message; logged when archive ends.
     */
    private int duplicateEntries = 0; 
    private Collectible m_Collectible;
    /**
     * End times of parsed tasks, shared with the Collectible: an existing list from it is appended
     * to, otherwise a new one is written back when archive ends.
     */
    private List m_TimeStamps = null;
    private String taskState;
    
  
    /**
    * Creates a handler for the given collectible.
    */
    
    public BEXActivityContentHandler(Collectible collectible)
    {
      dbHandler = BEXActivityDatabaseHandler.getInstance();
      accumulator = new StringBuffer();
      m_Collectible = collectible;
      // Throws ClassCastException if the collectible holds something other than a List; a null
      // object gets a fresh list.
      m_TimeStamps = (List)m_Collectible.getObject();
      if(m_TimeStamps == null)
        m_TimeStamps = new ArrayList();
  
    } // end of ContentHandler()
  
  
    /**
    *
    * 
    * This event is occurs at the beginning of the document.
    * where we instantiate the hash table into which the
    * parsed data is stored.
    */
        
    public void startDocument()
    {
      // Both maps are created here, so startDocument must run before any element event, and
      // nothing carries over from a previous document parsed by the same handler.
      insertFields = new HashMap();
      insertFields1 = new HashMap();
    } // end of startDocument()
  
  
    /**
    * This event is called at the start of an XML element.
    * 
    * @param uri The unique name space prefix. This is 
    *            not used in this implementation.
    * @param localName The namespace local name. This is the 
    *                  Xml element tag name in our case.
    * @param qname The qualified name. This is not 
    *              used in this implementation.
    * @param attributes The attributes list for the Xml element
    */
    
    public void startElement(String uri, String localName, String qname, Attributes attributes) 
      throws SAXException {
      
      try 
      {
        // Empty the buffer of text found within the current element.
        
        accumulator.setLength(0);
        // deviceId is put on every element start, so it is present whatever element a row is
        // inserted after.
        insertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));
        if(localName.equalsIgnoreCase("bexJobs"))
        {
          // The host name is kept in a field, not a map, and is passed with every task and group
          // insert; it stays null if no bexJobs hostname arrives first.
          if(attributes.getValue("hostname")!= null)
            buServerName = DataManager.getInstance().normalizeSQLString(attributes.getValue("hostname"));
        }
        else if(localName.equalsIgnoreCase("job"))
        {
          if(attributes.getValue("jobID")!= null)
          {
            jobID = DataManager.getInstance().normalizeSQLString(attributes.getValue("jobID"));
            m_Logger.info(" in content handler jobid "+ jobID);
            // The job id is stored in both maps under different keys: jobID for task rows and
            // groupId for the group row.
            insertFields.put("jobID", jobID);
            insertFields1.put("groupId", jobID);
            groupIdFound = true;    
          }
          if(attributes.getValue("jobName") != null)
          {
            jobName = DataManager.getInstance().normalizeSQLString(attributes.getValue("jobName"));
            m_Logger.info(" in content handler jobName "+ jobName);
            insertFields.put("jobName", jobName);
            insertFields1.put("groupName", jobName);
          }
          if(attributes.getValue("startTime") != null)
          {
            // A non-numeric time makes Long.parseLong throw, which the catch below wraps in a
            // SAXException, and parsing stops.
            groupStartTime = Long.parseLong(attributes.getValue("startTime"));
            m_Logger.info(" in content handler groupStartTime "+ groupStartTime);
            insertFields1.put("groupStartTime", new Long(groupStartTime));
          }
          if(attributes.getValue("endTime") != null)
          {
            groupEndTime = Long.parseLong(attributes.getValue("endTime"));
            m_Logger.info(" in content handler groupEndTime "+ groupEndTime);
            insertFields1.put("groupEndTime", new Long(groupEndTime));
          }
          if(attributes.getValue("status") != null)
          {
            groupStatus =  DataManager.getInstance().normalizeSQLString(attributes.getValue("status"));
            insertFields1.put("groupStatus",groupStatus);
          }
          if(attributes.getValue("retCode") != null)
          {
            retCode = DataManager.getInstance().normalizeSQLString(attributes.getValue("retCode"));
            insertFields1.put("retCode", retCode);
          }
        }
        else if(localName.equalsIgnoreCase("task"))
        {
          // Keeps the enclosing job's id and name across the reset so each task row still carries
          // them; for example a job 42 with two tasks gives both task maps jobID 42 but no fields
          // from the first task.
          Object jobIdValue = insertFields.get("jobID");
          Object jobNameValue = insertFields.get("jobName");
          insertFields.clear();
          insertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));
          if(jobIdValue != null)
            insertFields.put("jobID", jobIdValue);
          if(jobNameValue != null)
            insertFields.put("jobName", jobNameValue);
          if(attributes.getValue("taskID")!= null)
          {
            taskID = Integer.parseInt(attributes.getValue("taskID"));              
            m_Logger.info(" in content handler taskid "+ taskID);
            insertFields.put("taskID", new Integer(taskID));
          }
        }
        else if (localName.equalsIgnoreCase("Field"))
        { 
          // A Field without a name attribute makes the comparisons below throw
          // NullPointerException, which becomes a SAXException.
          String fieldName = attributes.getValue("name");
  
          if(fieldName.equalsIgnoreCase("taskID"))
          {
            if (attributes.getValue("value") != null) 
            {
                                   
            }
          }
          else if(fieldName.equalsIgnoreCase("startTime"))
          {
            if (attributes.getValue("value") != null) 
            {
              // The start time is also kept in the time field, because a later endTime of zero
              // falls back to it.
              time = Long.parseLong(attributes.getValue("value"));
              m_Logger.info(" in content handler Field startTime "+ time);
              // Stored under the key time, not startTime.
              insertFields.put("time", new Long(time));  
            }
          }
          else if(fieldName.equalsIgnoreCase("endTime"))
          {
            if (attributes.getValue("value") != null) 
            {
              endTime = Long.parseLong(attributes.getValue("value"));
              m_Logger.info(" in content handler field endTime "+ endTime);
              // A zero end time is replaced by the latest startTime seen, e.g. startTime 1000 and
              // endTime 0 store 1000; this relies on startTime coming before endTime in the task,
              // otherwise the previous task's start or 0 is used.
              if(endTime==0)
                endTime = time;
              // The key is the name attribute as written, because matching is case-insensitive: a
              // Field named EndTime is stored under EndTime. The same holds for the other Field
              // branches.
              insertFields.put(fieldName, new Long(endTime));
              // Every end time, including a substituted one, is recorded for the Collectible.
              m_TimeStamps.add(new Long(endTime));
            }
          }
          else if(fieldName.equalsIgnoreCase("runTime"))
          {
            if (attributes.getValue("value") != null) 
            {
              runTime = Long.parseLong(attributes.getValue("value"));
              m_Logger.info(" in content handler field runTime "+ runTime);
              insertFields.put(fieldName, new Long(runTime));
            }
          }
          else if(fieldName.equalsIgnoreCase("client"))
          {
            if(attributes.getValue("value") != null)
            {
              client =  DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
              m_Logger.info(" in content handler field client "+ client);
              insertFields.put(fieldName, client);
            }
          }
          else if(fieldName.equalsIgnoreCase("source"))
          {
            if(attributes.getValue("value") != null)
            {
              source = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
              insertFields.put(fieldName, source);
            }
          }
          else if(fieldName.equalsIgnoreCase("volser"))
          {            
            if(attributes.getValue("value") != null)
            {
              volser = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
              insertFields.put(fieldName,volser); 
            }
          }
          else if(fieldName.equalsIgnoreCase("partition"))
          {
            if(attributes.getValue("value") != null)
            {
              partition = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
              insertFields.put(fieldName, partition);
            }
          }
          else if(fieldName.equalsIgnoreCase("drive"))
          {            
            if(attributes.getValue("value") != null)
            {
              drive = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
              insertFields.put(fieldName, drive);
            }
          }
          else if(fieldName.equalsIgnoreCase("totalFiles"))
          {            
            if(attributes.getValue("value") != null)
            {
              totalFiles = Long.parseLong(attributes.getValue("value"));
              insertFields.put(fieldName, new Long(totalFiles));
            }
          }
          else if(fieldName.equalsIgnoreCase("totalSize"))
          {            
            if(attributes.getValue("value") != null)
            {
              totalSize = Double.parseDouble(attributes.getValue("value"));
              insertFields.put(fieldName, new Double(totalSize));
            }
          }
          else if(fieldName.equalsIgnoreCase("filesFailed"))
          {            
            if(attributes.getValue("value") != null)
            {
              filesFailed = Long.parseLong(attributes.getValue("value"));
              insertFields.put(fieldName, new Long(filesFailed));
            }
          }
          else if(fieldName.equalsIgnoreCase("taskStatus"))
          {            
            if(attributes.getValue("value") != null)
            {
              taskStatus = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
              insertFields.put(fieldName, taskStatus);
            }
          }
          else if(fieldName.equalsIgnoreCase("jobName"))
          {            
              
          }
          else if(fieldName.equalsIgnoreCase("backupType"))
          {            
            if(attributes.getValue("value") != null)
            {
              backupType = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
              m_Logger.info(" in content handler field backuptype "+ backupType);
              insertFields.put(fieldName, backupType);
            }
          }
          else if(fieldName.equalsIgnoreCase("taskState"))
          {            
            if(attributes.getValue("value") != null)
            {
              // taskState and the destination values are stored as read, without
              // normalizeSQLString.
              taskState = attributes.getValue("value");
              insertFields.put(fieldName, taskState);
            }
          }
          else if(fieldName.equalsIgnoreCase("destination"))
          {
            if(attributes.getValue("value") != null)
            {
              destination = attributes.getValue("value");
              insertFields.put(fieldName, destination);
            }
          }
          else if(fieldName.equalsIgnoreCase("destinationClient"))
          {
            if(attributes.getValue("value") != null)
            {
              destinationClient = attributes.getValue("value");
              insertFields.put(fieldName, destinationClient);
            }
          }
          else if(fieldName.equalsIgnoreCase("destinationVolser"))
          {
            if(attributes.getValue("value") != null)
            {
              destinationVolser = attributes.getValue("value");
              insertFields.put(fieldName, destinationVolser);
            }
          }
          else if(fieldName.equalsIgnoreCase("migratedMB"))
          {
            if(attributes.getValue("value") != null)
            {
              migratedMB = Double.parseDouble(attributes.getValue("value"));
              insertFields.put(fieldName, new Double(migratedMB));
            }
          }
          else if(fieldName.equalsIgnoreCase("duplicatedMB"))
          {
            if(attributes.getValue("value") != null)
            {
              duplicatedMB = Double.parseDouble(attributes.getValue("value"));
              insertFields.put(fieldName, new Double(duplicatedMB));
            }
          }
        }
      } 
      catch(Exception e)
      { throw new SAXException(e); }
    } // end of startElement()
   
  
    /** 
    * This event is called at the end of an XML element.
    * This is where we insert the task and job data into the database.
    * 
    * @param  uri               This is the unique name space prefix.
    * @param  localName         This is the namespace local name. This
    *                           is the Xml element tag name in our case.
    * @param  qname             This is a qualified name.
    * @exception  SAXException
    */
   
    public void endElement(String uri, String localName, String qname) throws SAXException 
    {
      duplicateClientFound = false;
      String insert = null;
      try 
      {
        // The archive end closes the document's collection: status is updated under
        // bex_task_summary and the end-time list is stored back on the Collectible so the caller
        // can read it.
        if(localName.equalsIgnoreCase("archive"))
        {
          dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(),"bex_task_summary");
          m_Logger.debug("m_Collectible.timestamps size -> "+ m_TimeStamps.size()); 
          m_Collectible.setObject(m_TimeStamps);
          if(duplicateEntries > 0)
            m_Logger.info(duplicateEntries+" duplicate entries found."+"Records were not inserted");
        }
        else if(localName.equalsIgnoreCase("task"))
        {
        
          // Both maps are passed, so a task row can draw on the enclosing job's group values.
          dbHandler.insertTaskData(buServerName, insertFields, insertFields1); 
                                
        }
        else if(localName.equalsIgnoreCase("job"))
        {
          // Group rows are written only after a jobID has appeared; since the flag is never
          // cleared, later jobs without a jobID also reach the insert.
          if(groupIdFound)
            dbHandler.insertGroupData(buServerName, insertFields,insertFields1);
        }
        
      } 
      catch (SQLException e) 
      {
        // Only errors whose message contains Duplicate entry are tolerated; the row is skipped and
        // parsing continues with the next element.
        if (e.getMessage().indexOf("Duplicate entry") == -1)
          throw new SAXException(e);
      
        // The count is only reported when archive ends, not per row.
        duplicateEntries++;
      }
      catch (Exception e) 
      { throw new SAXException(e); }
      
    } // endElement()
  }
