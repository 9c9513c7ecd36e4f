package mod.sys.backup.arcserve;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.PersistorEOFException;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.StringUtil;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

/**
 * Instance fields hold parse state carried from one line to the next within a run. The static
 * fields outlive a run and are shared by every instance, and format is overwritten by each
 * constructor call.
 */
public class ARCserveActivityLogParser
implements ARCserveLogConstants,
BackupConstants
{
  File outputDir = null;
  /**
   * Date-format selector read by the static getNetwareSchTime, which recognizes only "MM/dd/yy"
   * and "dd/MM/yy", compared without regard to case.
   */
  static String format = "MM/dd/yy";
  /**
   * Maps job id to ARCserveJobDescriptor. It is rebuilt on each parseLogFile call, and its values
   * become that call's result.
   */
  HashMap activeJobs;
  /**
   * Most recently created or looked-up descriptor; wrong-date flags raised while parsing a line
   * are set on whatever this refers to at that moment.
   */
  ARCserveJobDescriptor activeJobDesc;
  String jobID;
  String arcserveServer;
  String startTime;
  /**
   * Epoch milliseconds as a string; "0" means no scheduled time is known, and "-1" is checked as
   * the marker of a mismatched date format.
   */
  String scheduledTime; //epoch
  String groupID;
  /**
   * jobType and jobIDTemp are set together by a "Custom ... Backup" line; jobType is later copied
   * only onto descriptors whose id equals jobIDTemp.
   */
  String jobType="N/A";
  String jobIDTemp="";
  boolean setDatFile = false;
  Process find;
  private static String schTimeStatic="";
  /**
   * Job id of the latest summary or session line. It is written into the progress record with the
   * line number and reused by the "Backup Status:" handling.
   */
  private static String currentJobString="";
  private static String currentSessionNoString="";
  private static String currentVolString="";
  private static String currentClientString="";
  private static String currentSourceString="";
  private static String currentJobSummaryTimeString="";
  /**
   * Session start time and client IP taken from the latest "Connect to node" line; they are
   * applied to the session built from a following "sent by agent @" line.
   */
  private static String sessionStartTimeWindowsClient="";
  private static String clientIPWindowsClient="";
  /**
   * Job and session ids read back from the progress record; the "Backup Status:" block falls back
   * to them when no job or session has been seen yet in this run.
   */
  private String jobFromDat="";
  private String sessionFromDat="";
  /**
   * Once set, saveLogInfo writes nothing, so the same lines are parsed again on the next call; it
   * is cleared at the start of each parseLogFile call.
   */
  boolean isWrongDate = false;
  
  private static Logger m_Logger =
    Logger.getLogger(ARCserveActivityLogParser.class.getName());

  /**
   * Assigns the static format, which changes date parsing for every instance and for the static
   * getNetwareSchTime.
   */
  public ARCserveActivityLogParser(String arcDateFormat)
  {
    super();
    outputDir = Module.getPath();
    format = arcDateFormat;
  }

  /**
   * Returns null when the path is not a regular file and an empty list when size and modified time
   * match the saved record. Otherwise it returns every descriptor collected in activeJobs, in
   * HashMap iteration order. File and I/O errors are logged and reported through a trap, and
   * whatever was collected is still saved and returned.
   */
  public ArrayList parseLogFile(File activityLog)
  {
    
    if(!activityLog.isFile())
    {
      return null;
    }

    activeJobs = new HashMap();
    LineNumberReader lineReader = null;
    long lineNumber=0, lastLineParsed=0, creationTime=0, modifiedTime=0, currentModifiedTime=0;
    long fileSize=0, currentFileSize=0;
    ArrayList jobs = new ArrayList(); 
    isWrongDate = false;
  
    try
    {
      lineReader = new LineNumberReader(new FileReader(activityLog));
      // The array holds, in order: last parsed line, creation time, modified time, job id, session
      // id and file size; all are 0 when no record exists.
      long[] logInfo = getLogInfo(activityLog);
      lastLineParsed = logInfo[0];
      creationTime   = logInfo[1];
      modifiedTime   = logInfo[2];
      // Job and session ids are stored as numbers, so an empty id was saved as "0" and comes back
      // as "0".
      jobFromDat = String.valueOf(logInfo[3]);
      sessionFromDat = String.valueOf(logInfo[4]);
      fileSize =logInfo[5];
      currentModifiedTime = BackupUtil.getFileModifiedTime(activityLog.getPath());
      currentFileSize = activityLog.length();

      // by comparing current modifiedTime and filesize with
      // the records values,  check if there is any update in log
      if ((currentModifiedTime == modifiedTime)&&(currentFileSize == fileSize))
      {
        m_Logger.info("***  No Activity found in " +
        activityLog.getPath() + ". Hence no parsing.");
        return jobs;
      }

      // A creation time of 0 is treated as unavailable, and the saved offset is then kept rather
      // than reset.
      long ctime = BackupUtil.getFileCreationTime(activityLog.getPath());
      //if creation times differ,  file was recreated
      if (ctime != 0 && creationTime != ctime)
      {
        lastLineParsed = 0;
        creationTime = ctime;
      }

      // skip the lines that were already parsed
      while(lineNumber < lastLineParsed)
      {
        lineNumber++;
        String line = lineReader.readLine();
        if(line == null) break;
      }
      //reset lineReader
      if (lineNumber != lastLineParsed)
      {
        try
        {
          if(lineReader != null)
          lineReader.close();
        }
        catch(IOException e)
        {
          m_Logger.error(e);
        }
        // lastLineParsed is also reset to 0, so the finally block saves progress as soon as at
        // least one line has been read.
        lineReader = new LineNumberReader(new FileReader(activityLog));
        lineNumber = 0;
        lastLineParsed = 0;
      }
      m_Logger.info("***  Started parsing ARCH$SVR.LOG (in run()/ARCserveActivityLogParser.java) from line number:"+lastLineParsed);
      String line;
      while((line = lineReader.readLine()) != null)
      {
        lineNumber++;
        if(OSUtils.isOSType("netware"))
        {
          // parseNetwareLine can read extra lines from the same reader, so the reader's own count
          // replaces the local increment to keep the saved position exact.
          setDatFile = parseNetwareLine(line, lineReader);
          lineNumber = lineReader.getLineNumber();
          
           // Progress is saved after every NetWare line, so a later failure does not cause the
           // lines already handled to be processed again.
           saveLogInfo(lineNumber, creationTime, currentModifiedTime, activityLog,currentJobString, currentSessionNoString);

        }
        else
        {
          parseLine(line);
        }
      }

      // Re-read after the loop so that the saved modified time is the file's time at the end of
      // parsing.
      currentModifiedTime = BackupUtil.getFileModifiedTime(activityLog.getPath());
    }
    catch(FileNotFoundException e)
    {
      m_Logger.error(e);
      BackupUtil.sendBackupModuleDeviceStatusTrap("ArcServeActivityLogParser.parseLogFile() FileNotFoundException thrown");

    }
    catch(IOException e)
    {
      m_Logger.error(e);
      BackupUtil.sendBackupModuleDeviceStatusTrap("ArcServeActivityLogParser.parseLogFile() IOException thrown");
    }
    finally
    {
      //close the stream
      try
      {
        if(lineReader != null)
        lineReader.close();
      }
      catch(IOException e)
      {
        m_Logger.error(e);
      }
      // Saves only when progress was made. Both branches write the same record: line count,
      // creation time, modified time, current job and current session.
      if(lineNumber > lastLineParsed)
      {
      if(OSUtils.isOSType("netware"))
      {
        saveLogInfo(lineNumber, creationTime, currentModifiedTime, activityLog,currentJobString, currentSessionNoString);
      }
      else
      {
        saveLogInfo(lineNumber, creationTime, currentModifiedTime, activityLog,currentJobString, currentSessionNoString);
      }
      }
      // Every descriptor is returned, whether or not a completion line was seen for it.
      Set jobKeys = activeJobs.keySet();
      Iterator sk = jobKeys.iterator();
      while(sk.hasNext())
      {
        String key = (String)sk.next();
        activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(key);
        jobs.add(activeJobDesc);
      }
    }
    return jobs;
  }

  /**
   * Handles the non-NetWare log format. The four checks are independent, so one line can update a
   * descriptor in more than one of them.
   */
  private void parseLine(String line)
  {
    m_Logger.debug("ARCServeActivityLogParser.parseLine() line: "+ line);
    // A "Run Backup Job" line names the job before the marker and, optionally, the scheduled time
    // after "Scheduled for".
    int index = line.indexOf("Run Backup Job");
    if(index != -1)
    {
      jobID = extractJobID(line.substring(0, index-1).trim());

      index = line.indexOf("Scheduled for");
      if(index != -1)
      {
    	  // The text runs from the end of "Scheduled for" up to, but not including, the line's
    	  // final character, and is converted to epoch form using the configured format.
    	  scheduledTime = line.substring(index+"Scheduled for".length(), line.length()-1).trim();
    	  scheduledTime = ARCserveUtil.reformatStartTime(scheduledTime, format);
    	  // The wrong-date flag goes to the descriptor that was current before this line, because
    	  // the lookup for this line's job happens afterwards.
    	  if(scheduledTime.equals("-1") && activeJobDesc!=null){
		      m_Logger.debug("ARCServeActivityLogParser.parseLine() caught wrong dateFormat");
    		  activeJobDesc.setIsWrongDate(true);
	      		isWrongDate = true;
	      }
      }
      else
      {
        scheduledTime = "0";
      }
      activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(jobID);
      // A repeated "Run Backup Job" line for a known job does not overwrite the scheduled time
      // stored the first time.
      if(activeJobDesc == null)
      {
        activeJobDesc = new ARCserveJobDescriptor();
        activeJobDesc.setJobID(jobID);
        activeJobDesc.setScheduledTime(scheduledTime);
        activeJobs.put(jobID, activeJobDesc);
      }
    }

    index = line.indexOf("Start Backup Operation");
    if(index != -1)
    {
      jobID = extractJobID(line.substring(0, index-1).trim());
      // The timestamp is the text between the first '[' and the first ','. It is parsed with the
      // pattern MM/dd/yyyy-HH:mm:ss into epoch milliseconds, which fill a local that hides the
      // startTime field.
      String dateTimeStamp = line.substring(line.indexOf('[')+1, line.indexOf(','));
      long startTime = StringUtil.getTimeFromFormat(dateTimeStamp, "MM/dd/yyyy-HH:mm:ss");
      activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(jobID);
      if(activeJobDesc == null)
      {
        activeJobDesc = new ARCserveJobDescriptor();
        activeJobDesc.setJobID(jobID);
        activeJobDesc.setStartTime(new Long(startTime).toString());
        m_Logger.debug("ARCServeActivityLogParser.parseLine()  :- activeJobDesc.setStartTime = " + (startTime) );
        activeJobs.put(jobID, activeJobDesc);
      }
      else
      {
    	  activeJobDesc.setStartTime(new Long(startTime).toString());
    	  m_Logger.debug("ARCServeActivityLogParser.parseLine()  :- activeJobDesc.setStartTime = " + (startTime));
      }
   }

    if(line.startsWith("Description:"))
    {
      index = line.indexOf("Description:");
      // A line that starts with "Description:" has that marker at index 0, so no text precedes
      // it and the job id falls back to extractJobID's default.
      if(index != -1)
      {
        jobID = extractJobID(line.substring(0, index).trim());
        // The group id is the run of digits after "Group", as collected by extractGroupID.
        groupID = extractGroupID(line.substring(index).trim());
        activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(jobID);
        if(activeJobDesc != null)activeJobDesc.setGroupID(groupID);
      }
    }

    // "Start Backup Operation" also contains "Backup Operation", so the extra check for "Start"
    // keeps start lines from being counted as completions.
    index = line.indexOf("Backup Operation");
    if(index != -1 && line.indexOf("Start") == -1)
    {
      jobID = extractJobID(line.substring(0, index-1).trim());
      activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(jobID);
      if(activeJobDesc != null)activeJobDesc.setJobCompletion(true);
    }
  }
  
 
  /**
   * Handles one line of a NetWare activity log and updates both the job map and the shared
   * ARCserveSessions / ARCserveJobs singletons. Matching is by substring and the checks run in a
   * fixed order. Several blocks can fire for one line until a block returns. Some blocks read the
   * following line from lineReader, which consumes it, so the caller never sees that line; the
   * line count in parseLogFile is taken from lineReader. The return value is true only
   * for the start-operation lines and after a "Backup Status:" line has been handled; every
   * exception is logged and turned into false.
   */
  private boolean parseNetwareLine(String line, LineNumberReader lineReader)
  {
    m_Logger.debug("parseNetwareLine line: "+ line);
    String nextline;

    try
    {
      // Reset for every line; the connect and TSA blocks below fill it from the current line's
      // timestamp when they need a time.
      scheduledTime = "0";
      int index = line.indexOf("Start Backup Operation");
      
      // Start-operation lines only compute a time and return true; none of the later blocks run
      // for them.
      if(index != -1)
      {
        scheduledTime = getNetwareSchTime(line);
	      if(scheduledTime.equals("-1") && activeJobDesc!=null){
    		activeJobDesc.setIsWrongDate(true);
	      	isWrongDate = true;
	      }
        return true;
      }


      index = line.indexOf("Start Rotation Backup Operation");

      if(index != -1)
      {
        scheduledTime = getNetwareSchTime(line);
        if(scheduledTime.equals("-1") && activeJobDesc!=null){
    		activeJobDesc.setIsWrongDate(true);
	      	isWrongDate = true;
	      }
         
       return true;
      }

      // A "Connected with" line always replaces any existing descriptor for the job id, which is
      // field 3 as ARCserveUtil.getFieldFromString splits the line.
      index = line.indexOf("Connected with");
      if(index != -1)
      {
        String jobString = ARCserveUtil.getFieldFromString(line, 3);
        activeJobDesc = new ARCserveJobDescriptor();
        activeJobDesc.setJobID(jobString);
        if(jobIDTemp.equals(jobString))
        {
          activeJobDesc.setJobType(jobType);
        }
        if(scheduledTime.equals("0")) {
          scheduledTime = getNetwareSchTime(line);
        }
        activeJobDesc.setScheduledTime(scheduledTime);
        activeJobDesc.setGroupID("0");
        activeJobs.put(jobString, activeJobDesc);
      }
      // Unlike the other connect variants, "Connect to server" does not read the line's timestamp,
      // so the descriptor's scheduled time stays "0".
      index = line.indexOf("Connect to server");
      if(index != -1)
      {
        String jobString = ARCserveUtil.getFieldFromString(line, 3);
        activeJobDesc = new ARCserveJobDescriptor();
        activeJobDesc.setJobID(jobString);
        if(jobIDTemp.equals(jobString))
        {
          activeJobDesc.setJobType(jobType);
        }
        activeJobDesc.setScheduledTime(scheduledTime);
        activeJobDesc.setGroupID("0");
        activeJobs.put(jobString, activeJobDesc);
      }
      // "Connect to node" keeps an existing descriptor and records the client name, client IP and
      // session start time for a later "sent by agent @" line.
      index = line.indexOf("Connect to node");
      if(index != -1)
      {        
        String jobString = ARCserveUtil.getFieldFromString(line, 3);

		  activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(jobString);
		  if(activeJobDesc == null)
		  {
		    activeJobDesc = new ARCserveJobDescriptor();
		    activeJobDesc.setJobID(jobString);
          if(jobIDTemp.equals(jobString))
		        activeJobDesc.setJobType(jobType);
          if(scheduledTime.equals("0")) {
            scheduledTime = getNetwareSchTime(line);
          }
		        activeJobDesc.setScheduledTime(scheduledTime);
		        activeJobDesc.setGroupID("0");
		        activeJobs.put(jobString, activeJobDesc);
		  }
		  
          // Client fields are counted from the marker itself: field 4 is the client name and token
          // 6 is the IP.
          String clientString = line.substring(index);          
          currentClientString = ARCserveUtil.getFieldFromString(clientString, 4);
          clientIPWindowsClient = ARCserveUtil.getTokenFromString(clientString, 6);
          
          sessionStartTimeWindowsClient = getNetwareSchTime(line);          
	 }

      // Always creates a new descriptor, using the line's own timestamp as its scheduled time.
      if(line.indexOf("Connection Established with") != -1)
      {

        String jobIDString = ARCserveUtil.getFieldFromString(line, 3);
        activeJobDesc = new ARCserveJobDescriptor();
        activeJobDesc.setJobID(jobIDString);
        scheduledTime = getNetwareSchTime(line);
        activeJobDesc.setScheduledTime(scheduledTime);
        activeJobDesc.setGroupID("0");
        activeJobs.put(jobIDString, activeJobDesc);

      }

      // A TSA login failure makes sure a descriptor exists for the job, so the failure is reported
      // even without an earlier connect line.
      index = line.indexOf("Failed to login to TSA");
      if(index != -1)
      {
        String jobString = ARCserveUtil.getFieldFromString(line, 3);
        activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(jobString);
        if(activeJobDesc == null)
        {
          activeJobDesc = new ARCserveJobDescriptor();
          activeJobDesc.setJobID(jobString);
          if(scheduledTime.equals("0")) {
            scheduledTime = getNetwareSchTime(line);
          }
          activeJobDesc.setScheduledTime(scheduledTime);
          activeJobDesc.setGroupID("0");
          activeJobs.put(jobString, activeJobDesc);
        }
      }

      // Any line containing both words qualifies. Field 3 is remembered as the job and field 5 is
      // mapped through interpretBackupType.
      if((line.indexOf("Custom") != -1) && (line.indexOf("Backup") != -1))
      {
        jobIDTemp = ARCserveUtil.getFieldFromString(line, 3);
        String backupTypeString = ARCserveUtil.getFieldFromString(line, 5);
        jobType = interpretBackupType(backupTypeString);
      }

      // Agent summary line. The third space-separated token is "job.session", and the session part
      // goes through Integer.parseInt, so "12.003" gives session "3"; a non-numeric part throws,
      // and the outer catch logs it.
      if(line.indexOf("sent by agent @") != -1)
      {
        jobID = ARCserveUtil.getFieldFromString(line, 3);
        String sessionId = "";
        // This local hides the static currentJobString, so this block leaves the shared current
        // job unchanged.
        String currentJobString ="";
        StringTokenizer st = new StringTokenizer(line," ");
        if(st.countTokens() >= 3)
        {
           st.nextToken();
           st.nextToken();
           String jobSessionId = st.nextToken();
           if(jobSessionId.indexOf(".") != -1)
           {
             //update the jobId and sessionId String
             currentJobString = jobSessionId.substring(0,jobSessionId.indexOf("."));
             sessionId = String.valueOf(Integer.parseInt(jobSessionId.substring(jobSessionId.indexOf(".")+1, jobSessionId.length())));
           }
        }
        if(sessionId != null && sessionId.length() > 0)
        {
          ARCserveSessionStats sessionStats = null;
          ARCserveSessions sessions = ARCserveSessions.getInstance();

          if (sessions != null)
          {
			sessionStats = sessions.findSessionStats(jobID, sessionId);
			if (sessionStats == null)
			{
			  sessionStats = new ARCserveSessionStats();
			  sessionStats.setJobID(jobID);
			  sessionStats.setSessionID(sessionId);
			}

        String sessionEndTime = getNetwareSchTime(line);
        if(sessionEndTime.equals("-1") && activeJobDesc!=null){
        	activeJobDesc.setIsWrongDate(true);
	      	isWrongDate = true;
        }
         
        if(sessionStartTimeWindowsClient.equals("-1") && activeJobDesc!=null){
        	activeJobDesc.setIsWrongDate(true);
	      	isWrongDate = true;
        }
        
        // The start time from the last "Connect to node" line is used only while the session has
        // none ("0").
        if(sessionStats.getStartTime().equals("0"))	sessionStats.setStartTime(sessionStartTimeWindowsClient);
			sessionStats.setEndTime(sessionEndTime);

			// The file count starts four characters after "jobID.", which skips a three-character
			// session field. In "... 12.003 1,234 file(s) ..." it starts after "12.003", and the
			// text up to "file(s)" trims to "1,234".
			int length = line.indexOf(jobID + ".") + jobID.length() + 4;
			String files = line.substring(length, line.indexOf("file(s)")).trim();

			// The amount runs from "file(s)" to the first "MB", or else the first "KB", and is
			// stored without unit conversion.
			int amountLength = 0;
			if (line.indexOf("MB") != -1)
			  amountLength = line.indexOf("MB");
			else if (line.indexOf("KB") != -1)
			  amountLength = line.indexOf("KB");
			
			String backedup = line.substring(line.indexOf("file(s)") + "file(s)".length(), amountLength).trim();
			String  client = line.substring(line.indexOf("sent by agent @"), line.length()).trim();
			//build the Summary Obj for the session
			sessions.addSessionStats(sessionStats);
			ARCserveBackupSummary sessionSummary = sessionStats.getSessionBackupSummary();
			if(sessionSummary == null)
			  sessionSummary = new ARCserveBackupSummary();
			// Commas are removed and the value goes through Float: "1,234" becomes "1234" and then
			// "1234.0" for both disk size and media size.
			sessionSummary.setTotalFiles(stripCommaSeparator(files));
			backedup = stripCommaSeparator(backedup);
			// have to set both disksize and media size
			sessionSummary.setTotalDiskSize(String.valueOf(Float.valueOf(backedup).floatValue()));
			sessionSummary.setTotalMediaSize(String.valueOf(Float.valueOf(backedup).floatValue()));
			sessionStats.setSessionBackupSummary(sessionSummary);
			sessionStats.setClientServer(currentClientString);
			sessionStats.setClientServerIP(clientIPWindowsClient);
          
          }
        }
      }

      // Same group-id handling as in parseLine, except that here the marker may appear anywhere in
      // the line.
      index = line.indexOf("Description:");
      if(index != -1)
      {
        jobID = extractJobID(line.substring(0, index-1).trim());
        groupID = extractGroupID(line.substring(index).trim());
        activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(jobID);
        if(activeJobDesc != null)activeJobDesc.setGroupID(groupID);
      }

      // Completion also accepts the "BackUp" spelling, but only on lines that say "Successful" or
      // "Cancelled" and do not contain "Start".
      index = line.indexOf("Backup Operation");
      if(index == -1)
      {
    	  index = line.indexOf("BackUp Operation");
      }
      
      if((index != -1) && line.indexOf("Start") == -1 && ((line.indexOf("Successful") != -1)||(line.indexOf("Cancelled") != -1)))
      {
        jobID = ARCserveUtil.getFieldFromString(line, 3);
        activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(jobID);
		    if(activeJobDesc != null){
				activeJobDesc.setJobCompletion(true);
				activeJobDesc.setJobID(jobID);
				if(jobIDTemp.equals(jobID))
          activeJobDesc.setJobType(jobType);
        // The descriptor's start time is overwritten with the completion line's own timestamp.
        activeJobDesc.setStartTime(getNetwareSchTime(line));
        activeJobDesc.setGroupID("0");
      }
      else{
    	  // Creates and completes a descriptor when no connect line was seen for this job.
    	  activeJobDesc =  new ARCserveJobDescriptor();
   		  activeJobDesc.setJobID(jobID);
   		  if(jobIDTemp.equals(jobID))
 		      activeJobDesc.setJobType(jobType);
   		     activeJobDesc.setStartTime(getNetwareSchTime(line));
   		  activeJobDesc.setGroupID("0");
          activeJobs.put(jobID, activeJobDesc);
	    	  activeJobDesc.setJobCompletion(true);
      }
    }
     // Media line: if the current job's type is still "N/A", token 6 is read and the text before
     // its '-' is mapped, so "F-..." gives "Full"; the value "NA" is skipped.
     if(line.indexOf("Job Type:") != -1 && line.indexOf("Media Name:") != -1){
    	 activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(currentJobString);
     	if(activeJobDesc != null)
     	{
     	      if(activeJobDesc.getJobType().equals("N/A"))
     	      {
     	    	     String targetString = ARCserveUtil.getTokenFromString(line, 6);
     	      	       
     	    	     if (!targetString.equals("NA"))
     	    	     {
     	    	        String backupTypeString = targetString.substring(0,targetString.indexOf("-"));
     	    	        activeJobDesc.setJobType(interpretBackupType(backupTypeString));
     	    	     }
     	      }
      }
     }
    
    
     // Job summary line. Field 2, counted from "Job", is the job id, and its last character is
     // removed only when it contains ':' (for example "12:" gives "12"). The job's stats are then
     // marked as having reached the main-log summary.
     if(line.indexOf("Job") != -1 && line.indexOf("Summary") != -1 && line.indexOf(":") != -1)
     {
    	 int pos = line.indexOf("Job");
    	 currentJobString = ARCserveUtil.getFieldFromString(line.substring(pos), 2);
    	 currentJobSummaryTimeString = getNetwareSchTime(line);


    	
    	 if(currentJobString.indexOf(":") != -1)
    	 {
    		 currentJobString = currentJobString.substring(0,currentJobString.length()-1);
    		 ARCserveJobs jobs = ARCserveJobs.getInstance();
    		 ARCserveJobStats jobStats = jobs.findJobStats(currentJobString);
    		 if(jobStats == null)
    		 {
    			 jobStats = new ARCserveJobStats();
    			 jobStats.setIsMainLogSummaryLineReached(true);
    			 jobs.addJobStats(jobStats);
    			 // Both paths return false, so none of the later blocks run for a summary line.
    			 return false;
    		 }
    			 jobStats.setIsMainLogSummaryLineReached(true);
    	 }
    	 return false;
     }
     
    // Source/session summary line. In "Source: SRV1/VOL1: Session No: 3" the client is "SRV1" and
    // the volume "VOL1"; without a '/', both are empty. The "Backup Status:" block uses these
    // values.
    if(line.indexOf("Source:") != -1 && line.indexOf("Session No:") != -1)
   	{
    	 int pos = line.indexOf("Session No:");
    	 currentSessionNoString = ARCserveUtil.getFieldFromString(line.substring(pos), 3);
    	     	 
    	 int sourcePos = line.indexOf("Source:");
    	 int sessionPos = line.indexOf("Session No");
    	 String sourceFromSummary = line.substring(sourcePos+"Source:".length(),sessionPos).trim();
    	 int clientEndPos = sourceFromSummary.indexOf("/");
    	 String clientNameFromSummary = "";
    	 String volNameFromSummary = "";
    	 if(clientEndPos != -1)
    	 {
    		 clientNameFromSummary = sourceFromSummary.substring(0,clientEndPos).trim();
    		 volNameFromSummary = sourceFromSummary.substring(sourceFromSummary.indexOf("/")+1, sourceFromSummary.length());
    		 if(volNameFromSummary.indexOf(":") != -1) volNameFromSummary = volNameFromSummary.substring(0,volNameFromSummary.indexOf(":"));
    	 }
    	 
    	 currentClientString = clientNameFromSummary;
    	 currentVolString = volNameFromSummary;
    	 currentSourceString = sourceFromSummary;
    	 return false;
    	 
   	}
    
       // Session totals line. Job and session come from token 3 ("job.session"). If that token has
       // no '.', the cleared session id makes the block return false with no update.
       if(line.indexOf("files") != -1 && line.indexOf("written to") != -1)
       {
    	   	String sessionEndTime = getNetwareSchTime(line);
    	   	if(sessionEndTime.equals("-1") && activeJobDesc!=null){
    		    activeJobDesc.setIsWrongDate(true);
	      		isWrongDate = true;
    	    }
	      	
	      	StringTokenizer st = new StringTokenizer(line," ");
	      	boolean isSession = false;
	      	currentSessionNoString = "";
	      	if(st.countTokens() >= 3)
   	        {
   	           st.nextToken();
   	           st.nextToken();
   	           String jobSessionId = st.nextToken();
   	           if(jobSessionId.indexOf(".") != -1)
   	           {
   	             //update the jobId and sessionId String
   	        	   currentJobString = jobSessionId.substring(0,jobSessionId.indexOf("."));
   	        	   currentSessionNoString = String.valueOf(Integer.parseInt(jobSessionId.substring(jobSessionId.indexOf(".")+1, jobSessionId.length())));
   	        	   isSession = true;
   	           }
   	        }
   	    
   	        if((currentSessionNoString == null) || (currentSessionNoString.length()==0))
   	        	return false;
       		
       		String totalFiles = ARCserveUtil.getFieldFromString(line,4);
       		
       		totalFiles = ARCserveUtil.stripCommaSeparator(totalFiles);
	      	
       		// The media size is the text between "files" and "KB", with commas removed, divided by
       		// 1024 to get MB: "2,048" becomes "2.0".
       		String totalSizeMediaString = StringUtil.getStringBetweenStrings(line,"files", "KB" );
       		totalSizeMediaString = ARCserveUtil.stripCommaSeparator(totalSizeMediaString);

       		
    		//convert to MB
       		String totalSizeMedia = String.valueOf(
       				                Float.valueOf(totalSizeMediaString).floatValue()/1024);

    		// The following line is consumed here. When it contains "@" and "KB/min", the text
    		// before "@" is the target and the text between them is the throughput; otherwise the
    		// target is the first field after "written to".
    		nextline = StringUtil.getNextLine(lineReader, true);
    		String target = "", throughput = "";
    		if(nextline != null && nextline.indexOf("KB/min") != -1 && nextline.indexOf("@") != -1)
    		{
    			target = nextline.substring(0, nextline.indexOf("@")).trim();
    			throughput =  nextline.substring(nextline.indexOf("@")+1, nextline.indexOf("KB/min")).trim();
    		}
    		if(target.equals("") || target.equalsIgnoreCase("null"))
    		{
    			target =  StringUtil.getStringBetweenStrings(line, "written to", null);
			  	target = ARCserveUtil.getFieldFromString(target, 1);
    		}
    		
	      		
			ARCserveSessions sessions = ARCserveSessions.getInstance();
			ARCserveSessionStats sessionStats = sessions.findSessionStats(currentJobString, currentSessionNoString);

			// A new session gets this line's time as both start and end. An existing one keeps its
			// start time and gets a fresh summary, target and end time.
			if(sessionStats == null)
			{
				sessionStats = new ARCserveSessionStats();
				sessionStats.setJobID(currentJobString);
				ARCserveBackupSummary summary = new ARCserveBackupSummary();
				summary.setTotalMediaSize(totalSizeMedia);
				summary.setTotalDiskSize(totalSizeMedia);
				summary.setAverageThroughput(throughput);
				summary.setTotalFiles(totalFiles);
				sessionStats.setSessionBackupSummary(summary);
				sessionStats.setSessionID(currentSessionNoString);
				sessionStats.setTarget(target);
				sessionStats.setStartTime(sessionEndTime);
				sessionStats.setEndTime(sessionEndTime);
				sessions.addSessionStats(sessionStats);
				m_Logger.debug("ARCserveActivityLogParser.parseNetwareLine -->Creating and Printing the session stats ");
				m_Logger.debug(" Total Files ->"+summary.getTotalFiles()+" Total Media size ->"+summary.getTotalMediaSize()+" Total Disk size -> "+summary.getTotalDiskSize());
			}
			 else
			 {
				 ARCserveBackupSummary summary = new ARCserveBackupSummary();
				 summary.setTotalMediaSize(totalSizeMedia);
				 summary.setTotalDiskSize(totalSizeMedia);
				 summary.setAverageThroughput(throughput);
				 summary.setTotalFiles(totalFiles);
				 sessionStats.setSessionBackupSummary(summary);
				 sessionStats.setTarget(target);
				 sessionStats.setEndTime(sessionEndTime);
				 sessions.addSessionStats(sessionStats);
				 m_Logger.debug("ARCserveActivityLogParser.parseNetwareLine --> Printing the existing session stats");
				 m_Logger.debug(" Total Files ->"+summary.getTotalFiles()+" Total Media size ->"+summary.getTotalMediaSize()+" Total Disk size -> "+summary.getTotalDiskSize());
			 }
			return false;
      }

     // Every line with "Backup" and "to" consumes the next line, whether or not it turns out to be
     // a session start, so that next line is never handled on its own.
     if(line.indexOf("Backup") != -1 && line.indexOf("to") != -1 )
     {
    	 	nextline = StringUtil.getNextLine(lineReader, true);
    	 	
        	if((line.indexOf("sequence") != -1 || nextline.indexOf("sequence") != -1) && (nextline.indexOf("session") != -1 || line.indexOf("session") != -1))
        	{
        		// The data source is the text between "Backup" and the first "to" found anywhere
        		// in the line.
        		String dataSource = line.substring(line.indexOf("Backup")+"Backup".length(), line.indexOf("to")).trim();
        		
    	      	StringTokenizer st = new StringTokenizer(line," ");
    	      	currentSessionNoString = "";
    	      	if(st.countTokens() >= 3)
       	        {
       	           st.nextToken();
       	           st.nextToken();
       	           String jobSessionId = st.nextToken();
       	           if(jobSessionId.indexOf(".") != -1)
       	           {
       	             //update the jobId and sessionId String
       	        	   currentJobString = jobSessionId.substring(0,jobSessionId.indexOf("."));
       	        	   currentSessionNoString = String.valueOf(Integer.parseInt(jobSessionId.substring(jobSessionId.indexOf(".")+1, jobSessionId.length())));
       	           }
       	           else
       	          	  currentJobString = jobSessionId;
       	        
       		        // The session id from the next line wins whenever it differs from the token's.
       		        // It is the text after "session " or a line made only of digits; an empty next
       		        // line gives "", which skips the block.
       		        String sessionIdFromNextLine = "";
       		        if(nextline.indexOf("session") != -1)
       		        {
	       		        sessionIdFromNextLine = nextline.substring(nextline.indexOf("session")+"session".length() + 1);
       		        }
       		        else
       		        {
       		        	boolean isOnlySessionNo = true;
       		        	nextline = nextline.trim();
    	        		if(nextline.length() > 0) 
    	        		{
    	        			for(int i=0;i<nextline.length();i++)
    	        			{
    	        				char c = nextline.charAt(i);
    	        				if(!Character.isDigit(c))
    	        				{
    	        					isOnlySessionNo = false;
    	        					break;
    	        				}
    	        			}
    	        		}
    	        		if(isOnlySessionNo)
    	        		{
    	        			sessionIdFromNextLine = nextline;
    	        		}
       		        }
	       		    if(!currentSessionNoString.equals(sessionIdFromNextLine))
	       			{
       		    	    currentSessionNoString = sessionIdFromNextLine.trim();
	       			}
       	        
       	        }
        		        	        		
       	        if(currentSessionNoString == null)
       	        	return false;
  	      		if(currentSessionNoString.length()>0)
	      		{
  	      			ARCserveSessions sessions = ARCserveSessions.getInstance();
  	      			ARCserveSessionStats sessionStats;
  	        		sessionStats = sessions.findSessionStats(currentJobString, currentSessionNoString);
  	        		if(sessionStats == null)
  	        		{
  	        			sessionStats =  new ARCserveSessionStats();
  	        			sessionStats.setJobID(currentJobString);
  	        			sessionStats.setSessionID(currentSessionNoString);
  	        		}
  	        		// The session start is this line's timestamp. The client is the text before
  	        		// '/', and the volume runs from '/' to ':', or is "NA" without '/'.
  	        		String sessionStartTime = getNetwareSchTime(line);
  	        		if(sessionStartTime.equals("-1") && activeJobDesc!=null){
  		      	      	activeJobDesc.setIsWrongDate(true);
  	      			isWrongDate = true;
  		        	}
  	        		sessionStats.setStartTime(sessionStartTime);
  	        		String volume ="";
  	        		if(dataSource.indexOf("/") != -1)
  	        		{
  	        			sessionStats.setClientServer(dataSource.substring(0,dataSource.indexOf("/")));
  	        			volume = dataSource.substring(dataSource.indexOf("/") + 1, dataSource.length());
  	        			if(volume.indexOf(":") != -1) volume = volume.substring(0,volume.indexOf(":"));
  	        		}
  	        		else
  	        			volume = "NA";
  	        		
  	        		sessionStats.setDataSource(dataSource);
  	        		sessionStats.setVolume(volume);
  	        		
  	        		//set the target
  	        		String target =  StringUtil.getStringBetweenStrings(line, "to", null);
  				  	target = ARCserveUtil.getFieldFromString(target, 1);
  				  	sessionStats.setTarget(target);
				  	// Cleared so that the later "Backup Status:" line can write this session's
				  	// status.
				  	sessionStats.setIsSessionStatusXmlWritten(false);
					sessions.addSessionStats(sessionStats);
  	            }
	      	}
        	
     }
     
     // Receive failure: the text between "job." and the marker must be exactly three characters,
     // as in "003", which gives session "3". Only an already known session gets its end time
     // updated.
     if(line.indexOf("E15030 Failed to receive data/request from") != -1)
     {
    	 currentJobString = ARCserveUtil.getFieldFromString(line, 3);
    	 String session = StringUtil.getStringBetweenStrings(line, currentJobString+".", "E15030 Failed to receive data/request from");
    	 String sessionId ="";
    	 if(session != null && session.length() == 3) {
    	 	sessionId = 
    		String.valueOf(Integer.parseInt(session));
    	  	ARCserveSessions sessions = ARCserveSessions.getInstance();
			ARCserveSessionStats sessionStats = sessions.findSessionStats(currentJobString, sessionId);
			if(sessionStats != null)
			{
				String sessionEndTime = getNetwareSchTime(line);
				if(sessionEndTime.equals("-1") && activeJobDesc!=null){
		      		activeJobDesc.setIsWrongDate(true);
	      			isWrongDate = true;
	        		}
				sessionStats.setEndTime(sessionEndTime);
			}
    	 }

     }
     
      // Final status line. Field 3 is normalized: Unknown and Cancelled become Failed, Incomplete
      // becomes Warning, and any other value is kept as written.
      if(line.indexOf("Backup Status:") != -1 && line.indexOf("Reason:") != -1 )
      {
    	String status = ARCserveUtil.getFieldFromString(line , 3);
        if(status.equalsIgnoreCase("Unknown") || status.equalsIgnoreCase("Cancelled"))
        		status = "Failed";
        else if(status.equalsIgnoreCase("Incomplete"))
        		status = "Warning";
        
	    ARCserveSessions sessions = ARCserveSessions.getInstance();
	    // When this run has not yet seen a job or session, the ids from the progress record are
	    // used, which covers a status line that arrives right after a restart.
	    if (currentJobString.equalsIgnoreCase(""))
	    	currentJobString=jobFromDat;

	    if (currentSessionNoString.equalsIgnoreCase(""))
	    	currentSessionNoString=sessionFromDat;
	    
	    // "0" is what saveLogInfo writes for an empty session, so it is turned into "-1", meaning
	    // no session.
	    if (currentSessionNoString.equals("0")) {
	    	//no session found in log. So -1.
	    	currentSessionNoString="-1";

	    }
		  // For a failed session whose client is all digits and dots, a reverse lookup keeps the
		  // first label of the host name, so "srv1.corp.local" becomes "srv1".
		  if ( isIPAddress(currentClientString) && status.equals("Failed"))
		  {
			   //resolve dns
			   String dnsName = resolveIP(currentClientString);
			   if(!dnsName.equals("") && !isIPAddress(dnsName))
			   {
				   StringTokenizer tokenizer = new StringTokenizer(dnsName,".");
				   if(tokenizer.hasMoreTokens())
				   		currentClientString = tokenizer.nextToken();
			   }
		  }




		// Lookup by job and session first, then by job, session and client.
		ARCserveSessionStats sessionStats = sessions.findSessionStats(currentJobString, currentSessionNoString);
		ARCserveJobDescriptor currentactiveJob = (ARCserveJobDescriptor)activeJobs.get(currentJobString);
		if(sessionStats == null)
		{
			  sessionStats = sessions.findSessionStats(currentJobString, currentSessionNoString, currentClientString);
		}

		//create new sessionstats
		if (sessionStats == null)
		{
			sessionStats = new ARCserveSessionStats();
			sessionStats.setJobID(currentJobString);
            if(currentSessionNoString.equals("-1"))
                  sessionStats.setSessionID("-1");
            else
            	sessionStats.setSessionID(currentSessionNoString);
            if(sessionStats.getStartTime().equals("0"))
            {
              	if(currentactiveJob != null) {
                 if(currentactiveJob.getScheduledTime().equals("0"))
                      sessionStats.setStartTime(currentactiveJob.getStartTime());
                 else
                      sessionStats.setStartTime(currentactiveJob.getScheduledTime());
              	}
              	else
              	{
              		sessionStats.setStartTime(currentJobSummaryTimeString);
              	}
            }
            
			sessionStats.setSessionStatus(status);
			sessionStats.setClientServer(currentClientString);
			
			sessionStats.setDataSource(currentSourceString);
			if(currentactiveJob!=null){
                sessionStats.setBackupType(currentactiveJob.getJobType());
			}
						
			sessions.addSessionStats(sessionStats);
		}
		else
		{
			//sessionstats exists - update
			 if(!sessionStats.getClientServer().equalsIgnoreCase(currentClientString) && !sessionStats.getClientServerIP().equalsIgnoreCase(currentClientString))
			 {

				 if(!sessionStats.getClientServer().equals(""))
				 {
					 String key = "J"+currentJobString+"S"+currentSessionNoString;
					 sessions.removeSessionStats(key);
					 sessions.addSessionStats(sessionStats, sessionStats.getClientServer());
					 //create a new sessionstats object for the additional client
					 sessionStats =  new ARCserveSessionStats();
					 if(sessionStats.getStartTime().equals("0"))
			         {
			              if(currentactiveJob != null) {
			                 if(currentactiveJob.getScheduledTime().equals("0"))
			                      sessionStats.setStartTime(currentactiveJob.getStartTime());
			                 else
			                      sessionStats.setStartTime(currentactiveJob.getScheduledTime());
			            }
			            else
			            {
			              sessionStats.setStartTime(currentJobSummaryTimeString);
			            }
			         }
					 if(currentSessionNoString.equals("-1"))
		                  sessionStats.setSessionID("-1");
					 else
						 sessionStats.setSessionID(currentSessionNoString);
					 sessionStats.setJobID(currentJobString);
					 
					 sessionStats.setSessionStatus(status);
					  sessionStats.setClientServer(currentClientString);
					  sessionStats.setDataSource(currentSourceString);
					    if(currentactiveJob!=null){
	                        sessionStats.setBackupType(currentactiveJob.getJobType());
					    }
					  sessions.addSessionStats(sessionStats, currentClientString);
				 }
				 else
				 {
					  sessionStats.setSessionStatus(status);
					  sessionStats.setClientServer(currentClientString);
					  sessionStats.setDataSource(currentSourceString);
					    if(currentactiveJob!=null){
	                        sessionStats.setBackupType(currentactiveJob.getJobType());
					    }
				 }

			 }
			 else
			 {
				 // Same client: for an already failed session a different source is appended after
				 // a comma, and an empty source is simply filled in.
				 if(!sessionStats.getDataSource().equals(""))
				 {
					if(!sessionStats.getDataSource().equalsIgnoreCase(currentSourceString))
					{
						if(sessionStats.getSessionStatus().equalsIgnoreCase("Failed"))
						{
						 	String sourceString = sessionStats.getDataSource()+","+currentSourceString;
							sessionStats.setDataSource(sourceString);
						}
					}
				}
				else
					sessionStats.setDataSource(currentSourceString);
				 if(sessionStats.getStartTime().equals("0"))
			      {
			         if(currentactiveJob != null) {
			                if(currentactiveJob.getScheduledTime().equals("0"))
			                  sessionStats.setStartTime(currentactiveJob.getStartTime());
			                else
			                  sessionStats.setStartTime(currentactiveJob.getScheduledTime());
			          }
			          else
			          {
			            sessionStats.setStartTime(currentJobSummaryTimeString);
			          }
			     }
				 sessionStats.setSessionStatus(status);
				 if(currentactiveJob!=null){
                      sessionStats.setBackupType(currentactiveJob.getJobType());
				 }
			 }
		}
		
		sessionStats.setIsFinalSessionStatusSet(true);
		ARCserveJobs jobs = ARCserveJobs.getInstance();
		
		m_Logger.debug("*** in ARCserveActivityLogParser/netwareParseLine, WRITE XML after parsing Backup Status line  FOR JOB:" + currentJobString + " session:" + currentSessionNoString + " sessionStats.isSessionStatusXmlWritten:" + sessionStats.isSessionStatusXmlWritten + " sessionStats.getStartTime().equalsIgnoreCase(0):" + sessionStats.getStartTime().equalsIgnoreCase("0"));
		// Output happens only while this session's flag is false and it has a start time, and
		// never once a wrong date has been detected.
		if(!sessionStats.isSessionStatusXmlWritten && !sessionStats.getStartTime().equalsIgnoreCase("0"))
		{
			if((currentactiveJob == null || !currentactiveJob.isWrongDate()) && !isWrongDate)
			{
                // Sessions numbered 0 or -1, and failed sessions, are output with the flag left
                // false, so a later status line can output them again.
                if(sessionStats.getSessionID().equals("0") || sessionStats.getSessionID().equals("-1") || sessionStats.getSessionStatus().equals("Failed"))
                {
                		m_Logger.debug("ARCserveActivityLogparser.parseNetwareLine GENERATING XMLS and will set the sessionStatusXMLWritten to false");
						ArcBackupActivityOutputter.outputArcBackupActivity("statusSet", currentJobString, currentSessionNoString);
						sessionStats.setIsSessionStatusXmlWritten(false);
                }
				else
				{
					// Other sessions are output only with a known client and nonzero disk and
					// media sizes; the flag is then set, which stops repeat output.
					if((!sessionStats.getClientServer().equalsIgnoreCase("null") && !sessionStats.getClientServer().equalsIgnoreCase(""))
					      && (sessionStats.getSessionBackupSummary() != null && (!sessionStats.getSessionBackupSummary().getTotalDiskSize().equalsIgnoreCase("0")
							&& !sessionStats.getSessionBackupSummary().getTotalMediaSize().equalsIgnoreCase("0"))))
					{		
						m_Logger.debug("ARCserveActivityLogParser.parseNetwareLine -> Printing the Session stats");
						m_Logger.debug(" Total Files ->"+sessionStats.getSessionBackupSummary().getTotalFiles()+" Total Media size ->"+sessionStats.getSessionBackupSummary().getTotalMediaSize()+" Total Disk size -> "+ sessionStats.getSessionBackupSummary().getTotalDiskSize() + " Total Elapsed time ->" + sessionStats.getSessionBackupSummary().getElapsedTime());               
						m_Logger.debug("ARCserveActivityLogparser.parseNetwareLine GENERATING XMLS and will set the sessionStatusXMLWritten to true");
						ArcBackupActivityOutputter.outputArcBackupActivity("statusSet", currentJobString, currentSessionNoString);
						sessionStats.setIsSessionStatusXmlWritten(true);
					}
				}
			}
			try{
               Thread.sleep(1);
			}catch(InterruptedException e){
        	  		m_Logger.info("InterruptedException in parseNetwareLine in ARCserveAvtivityLogParser");
        	  	}
		}
		return true;
	  }
    }catch(Exception ex)
    {
    	m_Logger.info("ARCserveActivityLogParser.parseNetwareLine() Exception caught while parsing line: "+line);
    	m_Logger.error(ex);
		BackupUtil.sendBackupModuleDeviceStatusTrap("ArcServeActivityLogParser.parseNetwareLine() Exception thrown");
    }
    return false;
  }

  /**
   * Bracketed input returns the third comma-separated token, trimmed, so "[t,h,42,x]" gives "42";
   * with fewer than three tokens it returns "". Otherwise it returns the last whitespace-separated
   * word, dropping its first character when that is not a digit ("Job #42" gives "42"), or "0"
   * when there is no whitespace.
   */
  public String extractJobID(String s)
  {
    String retString = "";

    if(s.startsWith("[") && s.indexOf("]") != -1)
    {

       StringTokenizer st = new StringTokenizer(s,",");
       if(st.countTokens() > 2)
       {
           st.nextToken();
           st.nextToken();
           retString = st.nextToken();
       }

       m_Logger.info("ARCserveActivityLogParser.extractJobID() JobId: "+retString);
       return retString.trim();
    }

    for(int k=s.length()-1; k>=0; k--)
    {

      if(Character.isWhitespace(s.charAt(k)))
      {
        retString = s.substring(k+1);
        if(!Character.isDigit(retString.charAt(0)))
          retString = retString.substring(1);
        m_Logger.info("ARCserveActivityLogParser.extractJobID() JobId: "+retString);
        return retString;
      }
    }
    return "0";
  }

  /**
   * Collects the digits after "Group", skipping whitespace and stopping at the first other
   * character: "Group 7 nightly" gives "7". Returns "0" without "Group" and "" when no digits
   * follow it.
   */
  private String extractGroupID(String s)
  {
    int k = s.indexOf("Group");
    if(k == -1)return "0";
    String groupID = "";
    for(int i=k+"Group".length(); i<s.length(); i++)
    {
      char c = s.charAt(i);
      if(Character.isWhitespace(c))
        continue;
      if(Character.isDigit(c))
        groupID += c;
      else
        return groupID;
    }
    return groupID;
  }

  /**
   * Takes the first two whitespace tokens as date and time, inserts the current year between them
   * and parses the result into epoch milliseconds as a string. It returns "0" for null, empty or
   * short lines.
   */
  public static String getNetwareSchTime(String line)
  {

    if(line == null || line.equalsIgnoreCase(""))  return "0";
    StringTokenizer st = new StringTokenizer(line);
    String dateString = null, timeString = null, scheduledTime="0";
    if(st.countTokens() > 2)
    {
      dateString = st.nextToken();
      timeString = st.nextToken();
    }
    else
    {
      return "0";
    }
    
    int year = ARCserveUtil.getCurrentYear();
    SimpleDateFormat dateFormat =null;
    // Neither pattern includes a year, so the year is concatenated in; month names are parsed
    // using the default locale of SimpleDateFormat.
    if (format.equalsIgnoreCase("MM/dd/yy"))
    {
    	dateFormat = new SimpleDateFormat ("MMM-ddyyyyHH:mm:ss");
    }
    else if (format.equalsIgnoreCase("dd/MM/yy"))
    {
    	dateFormat = new SimpleDateFormat ("dd-MMMyyyyHH:mm:ss");
    }
    	
    try{
      Date date = dateFormat.parse(dateString+year+timeString);
      long time = date.getTime();
      long timeNow = System.currentTimeMillis();
      // the log has no year, so a time in the future belongs to the previous year
      if(time > timeNow)
      {
        year--;
        date = dateFormat.parse(dateString+year+timeString);
        time = date.getTime();
      }
      schTimeStatic = Long.toString(time);
      scheduledTime = schTimeStatic;

      // a time more than two minutes ahead means the date format does not match the log
      if (Long.parseLong(scheduledTime) > (System.currentTimeMillis() + 120000))
      {
    	  BackupUtil.sendDateFormatErrorTrap();
    	  throw new TTDateFormatError("Invalid dateformat job log time: " +dateString+" "+year+" "+timeString+ " current time: " + new Date(System.currentTimeMillis()).toString());
      }
    }
    catch(ParseException pe)
    {
    throw new TTDateFormatError("Invalid dateformat: "+pe);
    }

    return scheduledTime;

  }
  private long[] getLogInfo(File activityLog)
  {
    long[] logInfo = new long[6];
    logInfo[5] = 0;
    logInfo[4] = 0;
    logInfo[3] = 0;
    logInfo[2] = 0;
    logInfo[1] = 0;
    logInfo[0] = 0;
    String logInfoString = null;

    try
    {
      String logFile = activityLog.getName();
      int periodIndex = logFile.indexOf('.');
      // The record is named after the log file up to its first '.', so "ARCH$SVR.LOG" is stored
      // under "ARCH$SVR".
      String datFile = logFile.substring(0,periodIndex);

      DataPersistor dp = Module.getPersistorProvider().getDataPersistor(datFile);
      if(dp.getSize() == 0)
      {
        dp.close();
        return logInfo;
      }
      logInfoString = (String)dp.read();
      if(dp!=null)
        dp.close();
    }
    catch(PersistorEOFException re)
    {
      m_Logger.error("EOF exception" + re.getMessage());
      return logInfo;
    }
    StringTokenizer st = new StringTokenizer(logInfoString,",");
    logInfo[0] = Long.parseLong(st.nextToken());
    if(st.hasMoreTokens())logInfo[1] = Long.parseLong(st.nextToken());
    if(st.hasMoreTokens())logInfo[2] = Long.parseLong(st.nextToken());
    if(st.hasMoreTokens())logInfo[3] = Long.parseLong(st.nextToken());
    if(st.hasMoreTokens())logInfo[4] = Long.parseLong(st.nextToken());
    if(st.hasMoreTokens())logInfo[5] = Long.parseLong(st.nextToken());
    return logInfo;
  }

  /**
   * Writes "line,creation,modified,job,session,size", saving empty job and session ids as "0". The
   * size is measured at save time, not passed in.
   */
  public void saveLogInfo(long lineNumber, long creationTime, long modifiedTime, File activityLog,String currentJobId, String currentSessionSet)
  {
    if(isWrongDate){
    	m_Logger.info("ARCserveActivityLogParser.saveLogInfo() "+activityLog.getName()+" .dat file not saved because of wrong dateFormat");
    	return;
    }
    String logFile = activityLog.getName();
    int periodIndex = logFile.indexOf('.');
    String datFile = logFile.substring(0,periodIndex);
    if (currentJobId!= null && currentJobId.length() == 0)
        currentJobId = "0";
    if (currentSessionSet!= null && currentSessionSet.length() == 0)
        currentSessionSet = "0";
    
    long fileSize = activityLog.length();
    DataPersistor dp = Module.getPersistorProvider().getDataPersistor(datFile);
    dp.write(lineNumber+","+creationTime+","+modifiedTime+","+currentJobId+","+currentSessionSet+","+fileSize);
    dp.close();
  }

  /**
   * Removes every comma: "1,234,567" gives "1234567".
   */
  public static String stripCommaSeparator(String number)
  {
		StringTokenizer tokenizer = new StringTokenizer(number, ",");
		StringBuffer sb = new StringBuffer();
		while(tokenizer.hasMoreTokens()){
			sb.append(tokenizer.nextToken());
		}
		return sb.toString();
  }
  
/**
 * True for any string made only of digits and dots, including an empty one; octet ranges and dot
 * count are not checked.
 */
public boolean isIPAddress(String ipaddress)
  {
	  boolean bIPAddress = true;
	  if(ipaddress.length() > 0) 
	  {
		for(int i=0;i<ipaddress.length();i++)
		{
			char c = ipaddress.charAt(i);
			if(!Character.isDigit(c) && c != '.')
			{
				bIPAddress = false;
				break;
			}
		}
	  }
	  return bIPAddress;
  }
  
/**
 * Reverse lookup through InetAddress.getHostName, which gives back the address text itself when no
 * name is found. Returns "" on UnknownHostException and logs how long the lookup took.
 */
public String resolveIP(String ipaddress)
{
	String dnsName="";
	String CN = "ARCserveActivityLogParser.resolveIP()->";
	try
	{
		long startTime = System.currentTimeMillis();
		InetAddress address = InetAddress.getByName(ipaddress);
		dnsName = address.getHostName();
		long endTime = System.currentTimeMillis();
		long delay = endTime - startTime;
		m_Logger.info(CN + "Time taken to get the dns name ("+ dnsName + ") of " + ipaddress + " is " + delay + "ms");
	}catch(UnknownHostException unkownHost)
	{
		m_Logger.error(CN + "Could not get the dns name of " + ipaddress);
		m_Logger.error(CN + unkownHost);
	}
	
	return dnsName;
}
 /**
  * Case-insensitive mapping: F/Full to "Full", I/Incremental to "Incr", D/Differential to "Diff",
  * W to "Weekly", M to "Monthly", and anything else to "N/A".
  */
 public String interpretBackupType(String backupTypeString)
 {
 	String retVal = "N/A";
 	if(backupTypeString.equalsIgnoreCase("F") || backupTypeString.equalsIgnoreCase("Full"))
	     retVal = "Full";
	else if(backupTypeString.equalsIgnoreCase("I") || backupTypeString.equalsIgnoreCase("Incremental"))
	     retVal = "Incr";
	else if(backupTypeString.equalsIgnoreCase("D") || backupTypeString.equalsIgnoreCase("Differential"))
	     retVal = "Diff";
	else if(backupTypeString.equalsIgnoreCase("W"))
	     retVal = "Weekly";
	else if(backupTypeString.equalsIgnoreCase("M"))
	     retVal = "Monthly";
	else
	     retVal = "N/A";
    
	return retVal;
 }
}//ARCserveActivityLogParser
