/*
 * Turns maps of backup job descriptors into XML reports through the module's XML persistor: one
 * method writes the new exceptions of each job, grouped by class, then by client and job group,
 * and the other writes new job attempts and their fragments, grouped by job group, client, class
 * and client schedule. Both methods write only entries past each record's saved sequence number or
 * still flagged as new. They then move that number forward or clear that flag, so calling them
 * again on the same descriptors writes only what was added since. getInstance hands out one shared
 * instance whose constructor reads the module path and the bin directory once.
 */
package mod.sys.backup.nbu;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.XMLUtil;

import org.apache.log4j.Logger;

public class NBUGenerateXML implements NBUConstants, NBUXMLFileNames
{
	/**
	 * Holds the single instance that getInstance returns; it is set on the first call and reused
	 * by every later call.
	 */
	static NBUGenerateXML singleton;

	String m_OutputDir = "";
	String m_NBUCmdDir = "";
	long timestamp;
	long lastTimestamp = 0;

	HashMap messageCache;	
	HashMap actionCache;	

	private Logger m_Logger = Logger.getLogger(NBUGenerateXML.class.getName());
	

	/**
	 * The paths are read once here, so the shared instance keeps the module path and bin directory
	 * current at its first creation.
	 */
	public NBUGenerateXML() 
	{
		m_OutputDir = Module.getPath().getAbsolutePath();
		m_NBUCmdDir = NBU.getNBUBinDir();

		messageCache = new HashMap();
		actionCache = new HashMap();
	}

	public static NBUGenerateXML getInstance()
	{
		// Lazy creation: the constructor runs only when no instance exists yet.
		if(singleton==null)
		{
			singleton = new NBUGenerateXML();
		}
		return singleton;
	}

	/** Make the appropriate NBUexceptions XML file using the information in the NBUJobDescriptor 
		passed in. */
	public boolean generateNBUExceptionsXML(HashMap backupJobs)
	{ 
		/** Create the XML Persistor for the exceptions **/
		XmlPersistor xml=null;
		String classID=null;
		String clientId=null;
		String jobGroupId=null;
		String jkey=null;
		
		
		// Two-level grouping: the class ID maps to an inner map whose key is clientId|jobGroupId
		// and whose value lists the descriptors with new exceptions. For example, class A, client
		// c1 and group 7 give key "c1|7" under "A".
		HashMap classToClients = new HashMap();
		HashMap clientToJobDesc = null;
		Set jobKeys = backupJobs.keySet();
		
		Iterator jk = jobKeys.iterator();
		while(jk.hasNext())
		{
			jkey = (String)jk.next();
			NBUJobDescriptor jobDesc = (NBUJobDescriptor) backupJobs.get(jkey);
			NBUJobExceptions jobExceptions = jobDesc.getJobExceptions();
			// Only descriptors that have an exceptions record flagged as new are grouped; this
			// method does not clear that flag.
			if(jobExceptions != null)
			{
				if(jobExceptions.isNewException())
				{
					classID = jobDesc.getClassID();
					clientId = jobDesc.getClientID();
					jobGroupId = jobDesc.getJobGroupID();
					
					// A class seen before reuses its inner map, so all clients of one class end up
					// under one class element.
					if(classToClients.containsKey(classID) == false)
					{
						clientToJobDesc = new HashMap();
					}
					else
					{
						clientToJobDesc = (HashMap)classToClients.get(classID);
					}
					
					List jobDescriptors = (ArrayList)clientToJobDesc.get(clientId+"|"+jobGroupId);
					if(jobDescriptors==null)
					{
						jobDescriptors = new ArrayList();
					}
					// The contains check, based on equals, keeps one descriptor from being listed
					// twice under the same client and group.
					if(jobDescriptors.contains(jobDesc)==false)
					{
						jobDescriptors.add(jobDesc);
					}
					// Putting both maps back is needed for maps created just above and changes
					// nothing for ones that already exist.
					clientToJobDesc.put((clientId+"|"+jobGroupId),jobDescriptors);
					classToClients.put(classID,clientToJobDesc);
					

				}
			}
		}
		

		/** Did we find anything worth writing to an xml file? **/
		boolean noExceptions = classToClients.isEmpty();

		// The persistor is opened only when something was grouped. Otherwise xml stays null, the
		// loop below has no entries to visit, and the method returns false before touching xml.
		if(noExceptions==false)
		{
			xml = Module.getPersistorProvider().getXmlPersistor("NBUexceptions");
			xml.startDocument();

			/** Mark the opening of the module tags **/
			xml.writeStartElement("netbackupClasses");
		}
		

		/** Create the new section in the xml file for each classID **/
		int number = 0;
		String jobGroupID="";
		String clientID="";
		// The key set is reused here to walk the class IDs of the grouping map.
		jobKeys = classToClients.keySet();
		Iterator sk = jobKeys.iterator();		
		while(sk.hasNext())
		{
			String className = (String)sk.next();
			clientToJobDesc = (HashMap) classToClients.get(className);	
			
			Map classAtts = new HashMap();
			classAtts.put("name", className);
			xml.writeStartElement("class", classAtts);
		
			/** Output the new exceptions recorded for each client and job group of the class **/

			m_Logger.debug("NBUGenerateXML.generateNBUExceptionsXML() $$$$$$$$$$$$ Generating exceptions for Class  "+className);
			
			Set clientAndJobGrpIds = clientToJobDesc.keySet();
			Iterator sk1 = clientAndJobGrpIds.iterator();
			while(sk1.hasNext())
			{
				String clientAndJobGrpId = (String)sk1.next();
				// The composite key is split at its first bar, so "c1|7" yields client "c1" and
				// job group "7".
				String client = clientAndJobGrpId.substring(0,clientAndJobGrpId.indexOf("|"));
				String jobGrpId = clientAndJobGrpId.substring(clientAndJobGrpId.indexOf("|")+1);
				Map clientAtts = new HashMap();
				// The client name written to the attribute is the one returned by appendClientIP,
				// not the raw client ID.
				String clientNameWithIP=BackupUtil.appendClientIP(client);
				m_Logger.debug("NBUGenerateXML.generateNBUExceptionsXML clientNameWithIP = " +clientNameWithIP);
				clientAtts.put("name", clientNameWithIP);
				clientAtts.put("jobGroupID",jobGrpId);
				xml.writeStartElement("client",clientAtts);

				m_Logger.debug("NBUGenerateXML.generateNBUExceptionsXML() $$$$$$$$$$$$ Generating exceptions for Client  "+client+ " jobGroupId = "+jobGrpId);

				List jobDescriptors = (ArrayList)clientToJobDesc.get(clientAndJobGrpId);
				for(int k=0; k<jobDescriptors.size(); k++)
				{
					NBUJobDescriptor activeJobDesc = (NBUJobDescriptor)jobDescriptors.get(k);

					NBUJobExceptions jobExceptions = activeJobDesc.getJobExceptions();
		
					// seqNum is the index of the first exception not yet written. With seqNum 3
					// and 5 exceptions, only indices 3 and 4 are written.
					int seqNum = jobExceptions.getSeqNum();
					int numExceptions = jobExceptions.getNumberExceptions();

					xml.writeStartElement("exception");
					for(int ak = seqNum; ak < numExceptions; ++ak)	
					{
						NBUException jobException = jobExceptions.getException(ak);
			
						/** Start of Exception time field **/
						Map timeFieldAtts = new HashMap();
						timeFieldAtts.put("name", "time");
						timeFieldAtts.put("value", jobException.getExceptionTime());
						xml.writeStartElement("Field", timeFieldAtts);
						xml.writeEndElement("Field");
						/** End of Exception time field **/
			
						/** Start of Exception type field **/
						Map typeFieldAtts = new HashMap();	
						typeFieldAtts.put("name", "type");
						typeFieldAtts.put("value", jobException.getType());
						xml.writeStartElement("Field", typeFieldAtts);
						xml.writeEndElement("Field");
						/** End of Exception type field **/
				
						/** Start of Exception severity field **/
						Map sevFieldAtts = new HashMap();
						sevFieldAtts.put("name", "severity");
						sevFieldAtts.put("value", jobException.getSeverity());
						xml.writeStartElement("Field", sevFieldAtts);
						xml.writeEndElement("Field");
						/** End of Exception severity field **/
			

						/** Start of Exception number field. This is a meaningless number. It will change 
							every time the algorithm is run. **/	
						Map numFieldAtts = new HashMap();	
						numFieldAtts.put("name", "number");
						// The counter runs across the whole document and starts at 1, because it
						// is incremented before use.
						numFieldAtts.put("value", new Integer(++number).toString());
						xml.writeStartElement("Field", numFieldAtts);
						xml.writeEndElement("Field");
						/** End of Exception number field **/


						Map msgFieldAtts = new HashMap();	
						msgFieldAtts.put("name", "message");
							// The message is first passed through cleanForXML and then
							// cleanForUnicodeCharacters before it becomes an attribute value.
							msgFieldAtts.put("value", 
							XMLUtil.cleanForUnicodeCharacters(
							XMLUtil.cleanForXML(jobException.getMessage())));
						xml.writeStartElement("Field", msgFieldAtts);
						xml.writeEndElement("Field");
						seqNum++;
					}
					// Saving the advanced sequence number (5 in the example above) makes the next
					// call start after the last exception written here.
					jobExceptions.saveSeqNum(seqNum);
					xml.writeEndElement("exception");
				}
				xml.writeEndElement("client");
			}
			xml.writeEndElement("class");

		}

		// This is the only path that returns false. It is reached with xml still null, so no end
		// element is written.
		if(noExceptions) return false;

		xml.writeEndElement("netbackupClasses");

		/** Mark the end of the document **/
		xml.endDocument();

		return true;
	}
	

	/** Make the appropriate NBUactivity XML file using the information in 
	    the NBUJobDescriptors passed in. 
	 **/

	public boolean generateNBUActivityXML(HashMap backupJobs)
	{
	// The whole body runs in a try block. Any exception is logged and reported by trap, and the
	// method returns true either way, including when nothing was written.
	try{	

		m_Logger.info("**** NBUGenerateXML.generateNBUActivityXML() Generate activity XML");


		Set jobKeys = backupJobs.keySet();
		
		//List to remove from the Hashmap all the jobIds which are already written into the xml.
		HashMap activeJobs = new HashMap();
			
		Iterator jk = jobKeys.iterator();
		while(jk.hasNext())
		{
			String jkey = (String)jk.next();
			NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(jkey);
			NBUJobAttempts jobAttempts = jobDesc.getJobAttempts(); 
			if(jobAttempts != null )
			{

				// A descriptor qualifies only if it has attempts flagged as new activity and
				// neither its class ID nor its client schedule is "?".
				if(jobAttempts.isNewActivity()&&!"?".equals(jobDesc.getClassID())&&!"?".equals(jobDesc.getClientSchedule()))
				{
						 // A key containing a bar is rebuilt as jobID|classID, so one job ID under
						 // two classes stays as two entries. Otherwise the job ID alone is the
						 // key, and a later descriptor with the same job ID replaces the earlier
						 // one.
						 if(jkey.indexOf("|")!=-1)
						 	activeJobs.put((jobDesc.getJobID()+"|"+jobDesc.getClassID()), jobDesc);
						 else	
						 	activeJobs.put(jobDesc.getJobID(), jobDesc);
				}
			}
		}

		/** Did we find anything worth writing to an xml file? **/
		boolean noActivity = activeJobs.isEmpty();
				
		// Each pass removes one group from activeJobs and writes a complete document for it.
		// Because the first entry of every pass is always removed, the loop ends.
		while(!activeJobs.isEmpty())
		{
//      write the activity if any changed happened in the class,client and the client entries to the xml

		String jobGroupID="";
		String clientID="";
		String classID="";
		String clientSchedule="";

		ArrayList clientJobs = new ArrayList();	
		jobKeys = activeJobs.keySet();
		Iterator sk = jobKeys.iterator();
		while(sk.hasNext())
		{
			String key = (String)sk.next();
			NBUJobDescriptor activeJobDesc = (NBUJobDescriptor)activeJobs.get(key);

			// An empty jobGroupID means no group is chosen yet. The first entry visited fixes the
			// group, client, class and schedule that the others must match.
			if(jobGroupID.equals(""))
			{
				jobGroupID = activeJobDesc.getJobGroupID();
				clientID = activeJobDesc.getClientID();
				classID = activeJobDesc.getClassID();
				clientSchedule = activeJobDesc.getClientSchedule();
				clientJobs.add(activeJobDesc);
				// Removing through the iterator is what allows the map to shrink while it is being
				// walked.
				sk.remove();
			}
			else if(jobGroupID.equals(activeJobDesc.getJobGroupID()))
			{
				// The client comparison accepts two null client IDs as equal instead of calling
				// equals on null.
				if(clientID == null ? activeJobDesc.getClientID() == null : clientID.equals(activeJobDesc.getClientID()))
				{
					if(classID.equals(activeJobDesc.getClassID()))
					{
						if(clientSchedule.equals(activeJobDesc.getClientSchedule()))
						{
							clientJobs.add(activeJobDesc);
							sk.remove();
						}
					}
				}
			}

		}


		/** Create the XML Persistor for the backup activity **/
		XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor("NBUbackupactivity");
		

		// A fresh document is started on every pass, so two groups in one call start the
		// "NBUbackupactivity" persistor twice.
		xml.startDocument();


		m_Logger.info("**** NBUGenerateXML.generateNBUActivityXML() Starting the Document");
	  Map atts = new HashMap();
    try
    {
      // The hostname attribute is added only when the local host lookup succeeds. On failure the
      // element is written without it.
      atts.put("hostname", InetAddress.getLocalHost().getHostName());
    }
    catch
      (UnknownHostException uhe)
    {
      m_Logger.error("Unable to determine hostname", uhe);
    }
    xml.writeStartElement("netbackupClients", atts);
    
		// All client-level fields come from the first descriptor. Group, client, class and
		// schedule are shared by the whole group, but schedule type, directories, storage unit,
		// queue time and job type are those of this descriptor alone.
		NBUJobDescriptor activeJobDesc = (NBUJobDescriptor)clientJobs.get(0);
		xml.writeStartElement("client");

		m_Logger.info("NBUGenerateXML.generateNBUActivityXML() Details Job :"+activeJobDesc.getJobID());
		m_Logger.info("                  JobGroupID: "+activeJobDesc.getJobGroupID()+" Policy: "+
				activeJobDesc.getClassID() + " Client: "+activeJobDesc.getClientID());
		m_Logger.info("                  ScheduleType: "+activeJobDesc.getScheduleType()+" StorageUnit: "+
				activeJobDesc.getStorageUnit());
		m_Logger.info("                  JobQueuedTime: "+activeJobDesc.getJobQueueTime()+" MediaServer: "+
				activeJobDesc.getMediaServer());
		m_Logger.info("                  State: "+activeJobDesc.getState()+" Exit status : "+
				activeJobDesc.getExitStatus()		+"  jobType: "+activeJobDesc.getJobType());
		m_Logger.info("                  SucceededDirectories : "+activeJobDesc.getSuccededIncludeDirectories()+
				" FailedDirecotries: "+activeJobDesc.getFailedIncludeDirectories());
		
	
  	// Start of client field field 
  	
  	if(activeJobDesc.getClientID()==null)
  		m_Logger.info("activeJobDesc.getClientID() is null ************************************************* ");
  	Map clientIdAtts = new HashMap();
		clientIdAtts.put("name", "clientID");
		// A null or blank client ID is written as "N/A"; any other value goes through
		// appendClientIP.
		if(activeJobDesc.getClientID() != null && !activeJobDesc.getClientID().trim().equals("") )
    {
      String clientNameWithIP = BackupUtil.appendClientIP(activeJobDesc.getClientID());
      m_Logger.debug("NBUGenerateXML.generateNBUActivityXML ClientNamewithIP " +clientNameWithIP);
      clientIdAtts.put("value", clientNameWithIP);
	   }
		else
		clientIdAtts.put("value", "N/A");
  	xml.writeStartElement("Field", clientIdAtts);
		xml.writeEndElement("Field");
    // end of clientID	

		// Start of jobgroupField
		Map groupIdAtts = new HashMap();
		groupIdAtts.put("name", "jobGroupID");
		groupIdAtts.put("value", activeJobDesc.getJobGroupID());
		xml.writeStartElement("Field", groupIdAtts);
		xml.writeEndElement("Field");
		
  	// Start of ClassID field 
		
		Map classIdAtts = new HashMap();
		classIdAtts.put("name", "classID");
		// The remaining text fields follow the same rule: null or blank after trimming becomes
		// "N/A".
		if(activeJobDesc.getClassID() != null && !activeJobDesc.getClassID().trim().equals("") )
			classIdAtts.put("value", activeJobDesc.getClassID()); 
		else
		{
  		m_Logger.info("activeJobDesc.getClassID() is null ************************************************* ");
			classIdAtts.put("value", "N/A"); 			
		}	 
		xml.writeStartElement("Field", classIdAtts);
  	xml.writeEndElement("Field");
  	// end of classID
  	

  	// Start of ClientSchedule 
  	
  	Map clientSchAtts = new HashMap();
		clientSchAtts.put("name", "clientSchedule");
		if(activeJobDesc.getClientSchedule() != null && !activeJobDesc.getClientSchedule().trim().equals("") )
			clientSchAtts.put("value", activeJobDesc.getClientSchedule());
		else
		{
  		m_Logger.info("activeJobDesc.getClientSchedule() is null ************************************************* ");
  		clientSchAtts.put("value", "N/A");
		}
		xml.writeStartElement("Field", clientSchAtts);
  	xml.writeEndElement("Field");
  	//end of Client Schedule
  	
  	// start of ScheduleType
  	
  	Map SchTypesAtts = new HashMap();
		SchTypesAtts.put("name", "scheduleType");
		if(activeJobDesc.getScheduleType() != null && !activeJobDesc.getScheduleType().trim().equals("") )
			SchTypesAtts.put("value", activeJobDesc.getScheduleType());
		else
		{
		  SchTypesAtts.put("value", "N/A");
  		m_Logger.info("activeJobDesc.getScheduleType() is null ************************************************* ");
		}	
		xml.writeStartElement("Field", SchTypesAtts);
  	xml.writeEndElement("Field");
  	// end of scheduleType
  	
  		
  	// start of includeDirSuccededAtts
  	
  	Iterator l_ite =  activeJobDesc.getSuccededIncludeDirectories().iterator();
  	
  	// The directories are joined with commas and no trailing separator, so ["/a","/b"] becomes
  	// "/a,/b".
  	StringBuffer l_strBuffer = new StringBuffer();
  	boolean l_boolIsFirst =  true;
  	
  	while(l_ite.hasNext())
  	{
  			if(l_boolIsFirst)
  			{
  				l_strBuffer.append( (String)l_ite.next());
  				l_boolIsFirst =  false;
  		  }
  		else
  			l_strBuffer.append(",").append( (String)l_ite.next());
  	}
  	
  	// An empty list, or entries that trim to nothing, gives the value "N/A".
  	if(l_strBuffer.toString().trim().equals(""))
		 	l_strBuffer.append( "N/A");
  	
  	Map IncludeDirSuccededAtts = new HashMap();
		IncludeDirSuccededAtts.put("name", "includeDirectory_Succeeded");
		IncludeDirSuccededAtts.put("value", l_strBuffer.toString());
		xml.writeStartElement("Field", IncludeDirSuccededAtts);
  	xml.writeEndElement("Field");
  	
  	//end of IncludeDirSuccededAtts
  	
  	// start of  IncludeDirFailedAtts
  	
  	
  	l_ite =  activeJobDesc.getFailedIncludeDirectories().iterator();
  	
  	l_strBuffer = new StringBuffer();
  	l_boolIsFirst =  true;
  	
  	while(l_ite.hasNext())
  	{
  			if(l_boolIsFirst)
  			{
  				l_strBuffer.append( (String)l_ite.next());
  				l_boolIsFirst = false;
  		  }
  		else
  			l_strBuffer.append(",").append( (String)l_ite.next());	
  	}
  	
  	if(l_strBuffer.toString().trim().equals(""))
		 	l_strBuffer.append( "N/A");
  	
  	Map IncludeDirFailedAtts = new HashMap();
		IncludeDirFailedAtts.put("name", "includeDirectory_Failed");
		IncludeDirFailedAtts.put("value", l_strBuffer.toString());
		xml.writeStartElement("Field", IncludeDirFailedAtts);
  	xml.writeEndElement("Field");
  	
  	// end of IncludeDirFailedAtts
  	 	
	  	
  	
  	// start of StorageUnit
  	
  	Map StorageUnitAtts = new HashMap();
		StorageUnitAtts.put("name", "StorageUnit");
		if(activeJobDesc.getStorageUnit() != null && !activeJobDesc.getStorageUnit().trim().equals("") )
			StorageUnitAtts.put("value", activeJobDesc.getStorageUnit());
		else
		{
  		m_Logger.info("activeJobDesc.getStorageUnit() is null ************************************************* ");
			StorageUnitAtts.put("value", "N/A");	
		}
		xml.writeStartElement("Field", StorageUnitAtts);
  	xml.writeEndElement("Field");
  	// end of StorageUnitA
  	
  	
  	
  	// start of JobQueueTime
  	
  	Map JobQueueAtts = new HashMap();
		JobQueueAtts.put("name", "JobQueuedTime");
		// A missing queue time is written as "0" rather than "N/A".
		if(activeJobDesc.getJobQueueTime() != null && !activeJobDesc.getJobQueueTime().trim().equals("") )
			JobQueueAtts.put("value", activeJobDesc.getJobQueueTime());
		else
			JobQueueAtts.put("value", "0");
		xml.writeStartElement("Field", JobQueueAtts);
  	xml.writeEndElement("Field");
  	//end of JobQueueTime
  	

  	// start of jobType
  	
  	Map jobTypeAtts = new HashMap();
		jobTypeAtts.put("name", "jobType");
		// Unlike the fields above, the job type is not trimmed, so a value made only of spaces is
		// written as it is.
		if(activeJobDesc.getJobType() != null && !activeJobDesc.getJobType().equals("") )
			jobTypeAtts.put("value", activeJobDesc.getJobType());
		else
		{
  		m_Logger.info("activeJobDesc.getJobType() is null ************************************************* ");
  		jobTypeAtts.put("value", "N/A");	
		}
		xml.writeStartElement("Field", jobTypeAtts);
  	xml.writeEndElement("Field");
  	// end of jobype.
  		
	
		xml.writeStartElement("jobs");
		// Each job in the group gets its attempts written inside the single jobs element.
		for(int k=0;  k<clientJobs.size(); k++)
		{
			activeJobDesc = (NBUJobDescriptor)clientJobs.get(k);
     	 	m_Logger.info("generateNBUActivityXML : backupJob Active jobIDS:"+activeJobs.keySet());


		NBUJobAttempts jobAttempts = activeJobDesc.getJobAttempts();
		m_Logger.info("generateNBUActivityXML : backupJob no of Attempts  jobIDS:"+jobAttempts.getNumberAttempts());
		
				/** Output data on each backup attempt recorded for each job in the job list **/
				for(int ak = 0; ak < jobAttempts.getNumberAttempts(); ++ak)	
				{
					NBUBackupStats attempt = jobAttempts.getAttempt(ak);
			
					// Only attempts still flagged as new produce a job element; attempts written
					// in earlier calls are skipped.
					if(attempt.isNewActivity() == true)
					{	
            xml.writeStartElement("job"); // adding job entry 

						/** Start of jobID field **/
						Map jobIdAtts = new HashMap();
						jobIdAtts.put("name", "jobID");
						jobIdAtts.put("value", activeJobDesc.getJobID());
						xml.writeStartElement("Field", jobIdAtts);
						xml.writeEndElement("Field");
						/** End of jobID field **/

	
						/** Start of attempt field **/
						Map jobAttmptAtts = new HashMap();
						jobAttmptAtts.put("name", "attempt");
						// The attempt number is written 1-based, so index 0 appears as "1".
						jobAttmptAtts.put("value", String.valueOf(ak+1));
						xml.writeStartElement("Field", jobAttmptAtts);
						xml.writeEndElement("Field");
						/** End of attempt field **/


						/** Start of jobStartTime field **/					
						Map jobStTimeAtts = new HashMap();
						jobStTimeAtts.put("name", "jobStartTime");
						jobStTimeAtts.put("value", attempt.getStartTime());
						xml.writeStartElement("Field", jobStTimeAtts);
						xml.writeEndElement("Field");
						/** End of jobStartTime field **/
				

						/** Start of jobEndTime field **/
						Map jobEndTimeAtts = new HashMap();
						jobEndTimeAtts.put("name", "jobEndTime");
						jobEndTimeAtts.put("value", attempt.getEndTime());
						xml.writeStartElement("Field", jobEndTimeAtts);
						xml.writeEndElement("Field");
						/** End of jobEndTime field **/

				
						/** Start of jobStatus field **/
						Map jobStatusAtts = new HashMap();
						jobStatusAtts.put("name", "jobStatus");
						jobStatusAtts.put("value", attempt.getExitStatus());
						xml.writeStartElement("Field", jobStatusAtts);
						xml.writeEndElement("Field");
						/** End of jobStatus field **/

				
						/** Start of State field **/
						Map jobStateAtts = new HashMap();    
						jobStateAtts.put("name", "State");
						// State and media server are taken from the descriptor, so every attempt
						// of a job gets the same values.
						jobStateAtts.put("value", activeJobDesc.getState());
						xml.writeStartElement("Field", jobStateAtts);
						xml.writeEndElement("Field");
						/** End of State field **/

						/** Start of MediaServer field **/
						Map MediaServerAtts = new HashMap();    
						MediaServerAtts.put("name", "MediaServer");
						if(activeJobDesc.getMediaServer() != null && !activeJobDesc.getMediaServer().trim().equals("") )
							MediaServerAtts.put("value", activeJobDesc.getMediaServer());
						else
						{
	  					m_Logger.info("activeJobDesc.getMediaServer() is null ************************************************* ");
	  					MediaServerAtts.put("value", "N/A");		
						}	
						
						xml.writeStartElement("Field", MediaServerAtts);
						xml.writeEndElement("Field");
						/** End of MediaServer field **/
	 	
	 	m_Logger.info("NBUGenerateXML.generateNBUActivityXML() Details Job Attempt :"+activeJobDesc.getJobID());
		m_Logger.info("                  attempt:"+String.valueOf(ak+1)+" StartTime : "+attempt.getStartTime()+"  EndTime: "
							+ attempt.getEndTime() );
		m_Logger.info("                    Attempt.ExitStatus: " + attempt.getExitStatus());
		m_Logger.info("                  Job State: "+activeJobDesc.getState());	
		m_Logger.info("                  MediaServer: "+activeJobDesc.getMediaServer());	
		

						/** Mark this job as having been output already **/
						attempt.setNewActivity(false);


						// Fragments are written only when the attempt has a fragments record
						// flagged as new. This method does not clear that flag.
						NBUJobFragments jobFragments = attempt.getJobFragments();
						if(jobFragments != null) 
						{
							if(jobFragments.isNewFragment())
							{
								xml.writeStartElement("fragments");
		
								// As with exceptions, only fragments from the saved sequence
								// number up to the count are written. With seqNum 2 and 4
								// fragments, indices 2 and 3 are written.
								int seqNum = jobFragments.getSeqNum();
								int numFragments = jobFragments.getNumberFragments();	
								jobFragments.dumpJobFragments();
       								m_Logger.info("generateNBUActivityXML : backupJob no of Fragments  jobIDS:"+numFragments);
								/** Write the attempt fragment info in the xml file **/
								for(int j = seqNum; j < numFragments; ++j)
								{
									NBUFragment jobFragment = jobFragments.getFragment(j);
									Map fragAtts = new HashMap();
									m_Logger.info("NBUGenerateXML.generateNBUActivityXML()   FragmentId: "+jobFragment.getFragmentID()+
												" FragmentSize: "+jobFragment.getFragmentSize());
									// Null start time, end time and drive throughput become "0";
									// an empty or null media ID or drive name becomes "N/A".
									fragAtts.put("copyID", jobFragment.getCopyID());
									fragAtts.put("fragmentID", jobFragment.getFragmentID());
									fragAtts.put("fragmentSize", jobFragment.getFragmentSize());
									fragAtts.put("fragmentThroughput", jobFragment.getFragmentThroughput());
									// start of other fragment fields
									if(jobFragment.getStartTime() == null)
										fragAtts.put("fragmentStartTime", "0");
									else 
									  fragAtts.put("fragmentStartTime", jobFragment.getStartTime());
									
									if(jobFragment.getEndTime() == null)
										fragAtts.put("fragmentEndTime", "0");
									else 
									  fragAtts.put("fragmentEndTime", jobFragment.getEndTime());
									
									if(jobFragment.getDriveThroughput() == null)
									{
										fragAtts.put("driveThroughput", "0");
									}
									else 
									fragAtts.put("driveThroughput", jobFragment.getDriveThroughput());
									
									if(jobFragment.getMediaID() != null  && !jobFragment.getMediaID().equals("") )
									{	
									fragAtts.put("MediaID", jobFragment.getMediaID());
									}
									else
									{
									fragAtts.put("MediaID", "N/A");
									}	
									
									// Both branches produce the index as a decimal string, with -1
									// included.
									if(jobFragment.getDriveIndex() == -1  )
									{	
									fragAtts.put("DriveIndex", "-1");
									}
									else
									{
									fragAtts.put("DriveIndex", ""+jobFragment.getDriveIndex());
									}	
									
									if(jobFragment.getDriveName() != null && !jobFragment.getDriveName().equals("")   )
									{	
									fragAtts.put("DriveName", jobFragment.getDriveName());
									}
									else
									{
									fragAtts.put("DriveName", "N/A");
									}	
								
									xml.writeStartElement("fragment", fragAtts);
									xml.writeEndElement("fragment");
									// After the loop, seqNum equals the fragment count, and that
									// value is saved so the next call starts after these
									// fragments.
									seqNum++;
								}
	
								/** End of the fragments **/
								jobFragments.saveSeqNum(seqNum);
								xml.writeEndElement("fragments");
								
								// Every branch closes the job element, so each job start written
								// above has a matching end.
								xml.writeEndElement("job");
								// The log prints the 0-based index, while the attribute above
								// holds the 1-based number.
								m_Logger.info(" JobId:"+activeJobDesc.getJobID()+"  Exited with status: "+ attempt.getExitStatus()+ 
										" in Attempt no :"+ak);
							}
							else
							{
								xml.writeEndElement("job");
							}
				
						}
						else
						{
							xml.writeEndElement("job");
						}
					/** End of the job attempt **/
					}
				}
				// Clearing the descriptor's flag makes the filter at the top skip this job on
				// later calls for as long as the flag stays false.
				jobAttempts.setNewActivity(false);
		}

			// The elements are closed in reverse order of opening: jobs, client, then the root.
			xml.writeEndElement("jobs"); 	
        	xml.writeEndElement("client"); 

		/** Mark the end of the document **/
			xml.writeEndElement("netbackupClients");
			xml.endDocument();
	
	}	
	
	return true;
}
catch(Exception e)
{
	// The message of the exception is appended directly to the log text, and the exception itself
	// is passed along for its stack trace.
	m_Logger.error("Exception thrown in NBUGenerateXML.generateNBUActivityXML()" +e.getMessage(),e);
	//Send Device status trap for exception thrown in generateNBUActivityXML
	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUGenerateXML.generateNBUActivityXML() Exception caught generating Activity data");
}
	// Reached only after the catch block, so a failed run still reports true to the caller.
	return true;
	}
}
