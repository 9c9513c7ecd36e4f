/*
 * Follows the backup software's main activity log and its per-job log files on a background
 * thread, turning their contents into job descriptors and job statistics. run() first rebuilds the
 * active-job table from the per-job .dat files left in the parser's output directory and reparses
 * each job's log. It then picks the activity log and, when no position file exists for it yet,
 * calls syncLogFiles or nwSyncLogFiles to decide where reading starts. After that it loops until
 * stopArcServe clears m_DoRun: merge new activity entries into activeJobs, parse each job log,
 * generate exception XML, purge jobs whose outcome is known, then sleep to the next frequency
 * boundary. The "netware" OS type uses its own file names, directory layout and parsing calls at
 * every step.
 */
package mod.sys.backup.arcserve;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * Class monitors the ARCserver activity and system logs.
 */


public class ARCserveLogMonitor 
    implements ARCserveMonitor
{
    /**
     * Both parsers are built with the same date format: activityLogParser reads the main activity
     * log, and jobLogParser reads the per-job logs and supplies outputDir.
     */
    ARCserveActivityLogParser activityLogParser = null;
    ARCserveJobLogParser jobLogParser = null;
    /**
     * Maps a job ID, with leading zeros stripped (e.g. "123"), to its descriptor. It is filled at
     * startup from .dat files and on each activity-log pass, and it shrinks when a finished job
     * has no log left or its outcome is recorded.
     */
    private HashMap activeJobs = new HashMap();
    private String logDir = "";
    private String arcDateFormat = "";    
    private String outputDir = "";
    /**
     * Caches job log base names (e.g. "J0000123") against full paths for logs kept in the
     * subdirectories of cas_user_logs. getJoblogs refills it whenever a lookup misses, and a
     * purged job's entry is removed.
     */
    private HashMap jobLogsMap = new HashMap();
    /**
     * On each pass this value is passed to BackupUtil.sendBackupMonitorAliveTrap, and the value
     * returned is stored for the next call.
     */
    private long timeOfLastBUNotification = 0L;
    
    /**
     * Loop flag for run(); stopArcServe clears it and then interrupts m_ThreadRef, which run()
     * records when it starts.
     */
    private boolean m_DoRun = true;  
    private Thread m_ThreadRef = null;
	/**
	 * Names of the activity logs: off netware, run() tries AS_ACTIVITY_LOG_ARC9, then
	 * AS_ACTIVITY_LOG_ARC9_EB, then AS_ACTIVITY_LOG. The matching prefix names the .dat position
	 * file in outputDir.
	 */
	public final String AS_ACTIVITY_LOG = "Arcserve.log";
    public final String AS_ACTIVITY_LOG_ARC9 = "BrightStor.log";
    public final String AS_ACTIVITY_LOG_ARC9_PREFIX = "BrightStor";
    public final String AS_ACTIVITY_LOG_ARC9_EB = "BrightStorEB.log";
    public final String AS_ACTIVITY_LOG_ARC9_EB_PREFIX = "BrightStorEB";
    public final String AS_ACTIVITY_PREFIX = "Arcserve";
    public final String NW_AS_ACTIVITY_LOG = "Arch$svr.log";
    public final String NW_AS_ACTIVITY_PREFIX = "Arch$svr";
    /**
     * On the "netware" OS type this name is a directory under logDir holding one job log per job,
     * not a single file.
     */
    public final String NW_JBSTATUS_LOG = "jbstatus.log";
    private Logger m_Logger = Logger.getLogger(ARCserveLogMonitor.class.getName());
    
    /**
     * outputDir is the directory reported by the job-log parser, so the startup .dat scan and the
     * activity .dat file both use it.
     */
    public ARCserveLogMonitor(String logDir, String arcDateFormat)
    {
        this.logDir = logDir;
        this.arcDateFormat = arcDateFormat;
        activityLogParser = new ARCserveActivityLogParser(arcDateFormat);
        jobLogParser = new ARCserveJobLogParser(arcDateFormat);
        outputDir = jobLogParser.getOutputDir().getPath();        
    }
    
    @Override
    public void run()
    {
        m_Logger.info("In ARCserveLogMonitor.run()");
        // Recorded so stopArcServe can interrupt this thread; stopArcServe called before this
        // point finds it null.
        m_ThreadRef = Thread.currentThread();
        m_Logger.info("*** run()/ARCserveLogMoniror.java outputDir:" + outputDir );
        
        // Startup recovery: each .dat file in outputDir stands for a tracked job and becomes a
        // fresh descriptor keyed by the ID extracted from its name. A repeated ID replaces the
        // earlier descriptor.
        ArrayList datFiles = ARCserveUtil.getJobDatFiles(outputDir);

        if (!datFiles.isEmpty()) {
            for (int i = 0; i < datFiles.size(); i++) {
                ARCserveJobDescriptor jobDesc = new ARCserveJobDescriptor();
                String datFile = (String)datFiles.get(i);
                String jobID = extractJobID(datFile);
                jobDesc.setJobID(jobID);
                activeJobs.put(jobID, jobDesc);
            }

            Set jobKeys = activeJobs.keySet();

            Iterator sk = jobKeys.iterator();

            while (sk.hasNext()){			
                String key = (String) sk.next();
                ARCserveJobDescriptor jobDesc = (ARCserveJobDescriptor) activeJobs.get(key);

                if(jobDesc.isJobFinished()==true) {
                    // job is already completed or aborted, nothing more to check
                    continue;		
                }			

                String jobID = jobDesc.getJobID();		
                // The log name is the ID padded back to seven digits, e.g. ID "123" gives
                // "J0000123.log" (prefix "0" on netware).
                String logFile = formJobLogName(jobID);
                logFile = logFile + ".log";

                String logPath = null;

                // On netware the job logs sit inside the jbstatus.log directory; elsewhere logDir
                // is tried first, with the cas_user_logs tree as the fallback.
                if (OSUtils.isOSType("netware")) { 
                    logPath = logDir + File.separator + NW_JBSTATUS_LOG + File.separator + logFile;
                } else {
                    logPath = logDir + File.separator + logFile;
                    File logfile = new File(logPath);

                    if (!logfile.exists()) {

                        String logsDir = logDir + File.separator + "cas_user_logs";

                        //Open the logs directory
                        File arc9Dir = new File(logsDir);
                        // Without the cas_user_logs directory there is nowhere else to look, so
                        // the job is skipped for now and its descriptor stays as it is.
                        if (!arc9Dir.isDirectory()) {
                            continue;
                        }

                        //Look the job log up, reloading the job logs map when it is unknown
                        String jobName = formJobLogName(jobID);
                        logPath = (String)jobLogsMap.get(jobName);
                        if (logPath == null) {
                            jobLogsMap = getJoblogs(logsDir, jobName);
                            logPath = (String)jobLogsMap.get(jobName);
                            if (logPath == null) // not found
                                continue;
                        }
                    }
                }

                File jlf = new File(logPath);

                if (!jlf.exists() || !jlf.isFile()) {
                    // no job log for this job, so close it out
                    jobLogParser.closeOutJob(jobDesc);				
                } else {

                    long[] logInfo = jobLogParser.getLogInfo(jlf);
                    // assigning scheduled time and group id
                    jobDesc.setScheduledTime(Long.toString(logInfo[2]));
                    jobDesc.setGroupID(Long.toString(logInfo[3]));

                    // Startup uses reparseJobLog rather than the parseJobLog used in the loop, so
                    // each recovered job is read from its log again. A failure for one job is
                    // logged, and the remaining jobs are still processed.
                    try {                             
                        if (OSUtils.isOSType("netware")) {
                            m_Logger.info("*** run()/ARCserveLogMonitor.java\t 1. start parsing job log for job id:" + jobID);
                            jobLogParser.parseNetwareJobLog(jlf, jobDesc);
                        } else {
                            jobLogParser.reparseJobLog(jlf, jobDesc);
                        }
                    }
                    catch (Exception e) {
                        m_Logger.error("ARCserveLogMonitor.run() Exception\t caught->" + e.getMessage());
                        m_Logger.error(e);
                    }
                }
            }
        }

        // The first of AS_ACTIVITY_LOG_ARC9 and AS_ACTIVITY_LOG_ARC9_EB that exists is used,
        // otherwise AS_ACTIVITY_LOG even if it is absent. The two flags carry that choice to the
        // .dat name below.
        boolean isArcServe9 = false;
        boolean isArcServe9EB = false;
        String logPath = null;
        //get log path
        if (OSUtils.isOSType("netware")) {
            logPath = logDir + File.separator + NW_AS_ACTIVITY_LOG;
            m_Logger.info("*** run()/ARCserveLogMonitor.java arcserve main log file location:"+logPath);
        } else {
            logPath = logDir + File.separator + AS_ACTIVITY_LOG_ARC9;
            File logfile = new File(logPath);

            if (logfile.exists()) {
                isArcServe9 = true;
            } else {
                // Try the ARCserve 9 EB log
                logPath = logDir + File.separator + AS_ACTIVITY_LOG_ARC9_EB;
                logfile = new File(logPath);
                if (logfile.exists()) {
                    isArcServe9EB = true;
                } else {
                    // Fall back to the older activity log
                    logPath = logDir + File.separator + AS_ACTIVITY_LOG;
                }
            }
        }
        m_Logger.info("ARCserveLogMoniror.run() logPath: " + logPath);

        //building a file object
        File alf = new File(logPath);

        // The position file is the chosen log's prefix plus ".dat" in outputDir, e.g.
        // AS_ACTIVITY_LOG_ARC9 pairs with AS_ACTIVITY_LOG_ARC9_PREFIX + ".dat".
        String datPath = null;
        //dat file location
        if (OSUtils.isOSType("netware")) {
            datPath = outputDir + File.separator + NW_AS_ACTIVITY_PREFIX + ".dat";
            m_Logger.info("*** run()/ARCserveLogMoniror.java\t arcserve main dat file location:" + datPath);
        } else {
            datPath = outputDir + File.separator + AS_ACTIVITY_PREFIX + ".dat";
            if (isArcServe9) {
                datPath = outputDir + File.separator + AS_ACTIVITY_LOG_ARC9_PREFIX + ".dat";
            }
            if (isArcServe9EB) {			
                datPath = outputDir + File.separator + AS_ACTIVITY_LOG_ARC9_EB_PREFIX + ".dat";
            }
        }
        m_Logger.info("ARCserveLogMoniror.run() datPath: " + datPath);

        //building a file object
        File adf = new File(datPath);
        // A missing position file marks a first run for this log. The sync methods then look for
        // the activity entry of the earliest backup job log and save that starting line, so older
        // history is not replayed. When the file already exists, no sync is done.
        if (adf.isFile() == false) {
            if (OSUtils.isOSType("netware")) {
                nwSyncLogFiles(logPath);
            } else {
                syncLogFiles(logPath);
            }		
        } 

        // Each pass sits in one try block, so a failure anywhere in it is logged and the thread
        // still sleeps and runs again.
        while (m_DoRun) {		
            long startTime = System.currentTimeMillis();	
            try 
            {
                timeOfLastBUNotification = BackupUtil.sendBackupMonitorAliveTrap(timeOfLastBUNotification);

                //parse the main activity log
                ArrayList currentJobs = activityLogParser.parseLogFile(alf);

                //Merge new or updated descriptor into the list of
                //active descriptors
                m_Logger.debug("*** ARCserveLogMonitor-5 currentJobs.size():" + currentJobs.size());

                if ((currentJobs != null) && (!currentJobs.isEmpty())) {
                    for (int i=0; i < currentJobs.size(); i++) {

                        ARCserveJobDescriptor jobDesc = (ARCserveJobDescriptor)currentJobs.get(i);
                        String jobID = jobDesc.getJobID();	 
                        m_Logger.debug("*** ARCserveLogMonitor-6 jobID:" + jobID);

                        // check in the active jobs to see if this already exist
                        ARCserveJobDescriptor activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(jobID);
                        if (activeJobDesc != null) {
                            mergeJobDescriptors(activeJobDesc, jobDesc);
                        }
                        else{ 
                            activeJobs.put(jobID, jobDesc);
                        }
                    }
                } 

                // jobKeys is a live view of activeJobs, so removing through its iterator, here and
                // in the purge below, removes the job from activeJobs.
                Set jobKeys = activeJobs.keySet();
                m_Logger.info("ARCserveLogMonitor.run() Total jobs size: " + jobKeys.size());
                //Iterate through the active jobs and check each of
                //the jobs job (.LOG) files
                Iterator sk = jobKeys.iterator();
                while (sk.hasNext()) {
                    String key = (String) sk.next();
                    ARCserveJobDescriptor activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(key);
                    String jobID = activeJobDesc.getJobID();

                    // The job log is located exactly as at startup, and jobs whose log cannot be
                    // found are skipped for this pass.
                    String logName = formJobLogName(jobID);

                    if (OSUtils.isOSType("netware")){ 
                        logPath = logDir + File.separator + NW_JBSTATUS_LOG + File.separator + logName + ".log";                  	 
                    } else {
                        logPath = logDir + File.separator + logName + ".log";
                        File logFile = new File(logPath);

                        if (!logFile.exists()) {		    

                            String logsDir = logDir + File.separator + "cas_user_logs";

                            //Open the logs directory
                            File arc9Dir = new File(logsDir);
                            if (!arc9Dir.isDirectory()) {
                                continue;
                            }

                            logPath = (String)jobLogsMap.get(logName);

                            if (logPath == null) {
                                jobLogsMap = getJoblogs(logsDir, logName);
                                logPath = (String)jobLogsMap.get(logName);						 	
                                if (logPath == null) {
                                    continue;
                                }
                            } 
                        }
                    }

                    File jlf = new File(logPath);

                    // A finished job is dropped only once its log is gone. While the log still
                    // exists it is parsed again through parseJobLog.
                    if (activeJobDesc.isJobFinished()==true && jlf.isFile()==false) {
                        // Remove job from active list
                        sk.remove();  
                    } else {
                        if (OSUtils.isOSType("netware")) {
                            m_Logger.info("*** run()/ARCserveLogMonitor.java\t 2. start parsing job log for job id:"+jobID);
                            jobLogParser.parseNetwareJobLog(jlf, activeJobDesc);
                        }
                        else{ 
                            jobLogParser.parseJobLog(jlf, activeJobDesc); 
                        }
                    }//--> end else
                }//--> end of while

                // generateASExceptionsXML runs on every pass. Its result, or running on the
                // netware or win OS types, decides whether the purge below runs.
                ARCserveGenerateXML xmlGenerators = ARCserveGenerateXML.getInstance();
                boolean isExceptions = false;
                boolean isSummary = false;
                boolean isActivity = false;

                //we always want to check for new ArcServe exceptions.
                isExceptions = xmlGenerators.generateASExceptionsXML();

                if(isExceptions || OSUtils.isOSType("netware") || OSUtils.isOSType("win")){
                    //check if the latest active job descriptors   			
                    Iterator sk1 = jobKeys.iterator();
                    while (sk1.hasNext()) {
                        String key = (String) sk1.next();
                        ARCserveJobDescriptor activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(key);
                        String jobID = activeJobDesc.getJobID();
                        ARCserveJobs jobs = ARCserveJobs.getInstance();
                        ARCserveJobStats jobStats = jobs.findJobStats(jobID);
                        // A job whose stats carry an outcome is complete. Its stats, sessions,
                        // client-server entries and persisted data are purged, and it leaves
                        // activeJobs and jobLogsMap, so later passes no longer track it.
                        if(jobStats!=null){
                            if (jobStats.getOutcome() != ""){
                                purgeCompletedJobStats(jobID);
                                sk1.remove();
                                //cleanup jobLogMap as well
                                if(jobLogsMap.get(formJobLogName(jobID)) != null){
                                    jobLogsMap.remove(formJobLogName(jobID));
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                m_Logger.info("ARCserveLogMonitor.run() Exception caught->" + e.getMessage(),e);
            }

            m_Logger.info("ARCserveLogMonitor.run() ARCserve thread about to sleep");
 
            // Sleeps to the next multiple of the frequency counted from this pass's start. With 60
            // s (60000 ms) and a 7500 ms pass it sleeps 52500 ms; a 65000 ms pass gives 65000 %
            // 60000 = 5000, so it sleeps 55000 ms. The frequency must be positive, since zero
            // makes the modulo throw ArithmeticException outside the try block.
            long endTime = System.currentTimeMillis();
            int activityFreq = ArcServe.getArcserveActivityFreqSecs() * 1000;
            long sleepInterval = activityFreq - Math.abs((endTime - startTime) % activityFreq);
            try {
                Thread.sleep(sleepInterval);
            } catch (InterruptedException e) {
                // An interrupt, such as the one stopArcServe sends, ends run(). The thread's
                // interrupt flag is set again before returning.
                m_ThreadRef.interrupt();
                m_Logger.info("");
                return;
            }
            m_Logger.info("ARCserveLogMonitor.run() ARCserve thread woke up");
        }  
    }
    
    @Override
    public void stopArcServe()
    {
        m_Logger.warn("Stopping ARCserveLogMonitor Thread");
        m_DoRun = false;
        m_ThreadRef.interrupt();
        m_Logger.warn("ARCserveLogMonitor Thread Stopped");
    }
    
    private void syncLogFiles(String alogPath)    
    {
	    try{ 
		    //Get list of job logs
		    String logsDir = logDir;

		    boolean isArcServe9 = false;
		    HashMap allLogs = new HashMap();
		    String[] logFiles = null;

		    // With a cas_user_logs directory, the candidates are the full paths of every file one
		    // level down in its subdirectories; otherwise they are the bare file names in logDir.
		    File logfile = new File(logDir + File.separator + "cas_user_logs");
		    if (logfile.exists()) {

		     logsDir = logDir + File.separator + "cas_user_logs";

		     String[] logDirFiles = new File(logsDir).list();
		     isArcServe9 = true;
		     int fileCount = 0;
		     for(int x=0; x < logDirFiles.length; x++) {
			  File subDir = new File(logsDir, logDirFiles[x]);
   			  if (subDir.isDirectory()) {
				String[] allFiles = subDir.list();			      
				   for(int i=0; i < allFiles.length; i++) {
				    File file = new File(subDir, allFiles[i]);
				    fileCount++;
		    		    allLogs.put(file.toString(), new Integer(fileCount));
				   }
			   }
		     }
		     logFiles = new String[allLogs.size()];
		     logFiles = (String[])allLogs.keySet().toArray(logFiles);
		     
		    } else {
		    	logFiles = new File(logsDir).list();
		    }
		    // Sorting compares only base names, e.g. J0000009.LOG before J0000010.LOG whatever
		    // subdirectory holds them, so with zero-padded names the lowest job number comes
		    // first.
		    Arrays.sort(logFiles, new Comparator<String>() {
			    public int compare(String a, String b) {
				    return new File(a).getName().compareTo(new File(b).getName());
			    }
		    });

		    if (logFiles.length == 0) {
			    m_Logger.info("ARCserveLogMonitor.syncLogFiles() No Logs found in directory: " + logDir);
		    }
		
		    String jlogFile = "";
		    String line = "";
		    LineNumberReader lineReader = null;
		    String jlogPath = "";
			
		    //loop through the jobs to find the smallest job id in the logs directory
		    //we set the main dat file thru that job id
		    /*
		    * Start of checking for the min log file.
		    */		
		    for (int i = 0; i < logFiles.length; i++) {
				
			    String jlog = logFiles[i];

			    if (isArcServe9) {
				    File jobFile = new File(logFiles[i]);
				    jlog = jobFile.getName();
		    		jlogPath = jobFile.getPath();
		    	}
			    m_Logger.info("** ARCserveLogMonitor.syncLogFiles() jlog: " + jlog);

			    // Only J*.LOG files count as job logs; any other name is skipped.
			    if (!jlog.startsWith("J") || !jlog.endsWith(".LOG")) {
				    continue;
			    }

			    if (!isArcServe9)
			    {
				    // In the logDir layout, jlogFile keeps the smallest name seen so far, which in
				    // the sorted list is normally the current one. The path is rebuilt from
				    // logsDir.
				    if (jlogFile.equals("") || jlog.compareTo(jlogFile) < 0) {
					    jlogFile = jlog;
				    } 
				
			    	m_Logger.debug("** ARCserveLogMonitor.syncLogFiles(): min jlog: " + jlogFile);
				
			    	jlogPath = logsDir + File.separator + jlogFile;
	    		} else {
			    // In the cas_user_logs layout files are taken in sorted file name order, which is
			    // job order.
			    jlogFile = jlog;			    
	    	    }
				
			    m_Logger.debug("** ARCserveLogMonitor.syncLogFiles(): jlogPath: " + jlogPath);
	
			    LineNumberReader br = new LineNumberReader(new FileReader(new File(jlogPath)));
				    
			    String firstLine = "";
			    // grab least first job log file:
			    if((firstLine = br.readLine()) != null){
			    	firstLine.trim();	
			    	// A job log whose first line lacks "Backup" cannot anchor the position, so the
			    	// next candidate is tried.
			    	if(firstLine.indexOf("Backup") == -1){
				    	jlogFile = "";	
				    	continue;
				    }
		    	}		
	 		
 		    /*
     		    * Start of get the start time of the min job log file.
     		    */
		
		    m_Logger.info("** ARCserveLogMonitor.syncLogFiles() Found the min log file: " + jlogPath);
		    try {
			    // Reads forward to the first line containing "Start Time"; line is left holding
			    // that line, or null when the log has none.
			    lineReader = new LineNumberReader(new FileReader(new File(jlogPath)));
	 		while ( (line=lineReader.readLine()) != null && line.indexOf("Start Time")==-1);
		    } catch (FileNotFoundException e) {

	    	        m_Logger.info("ARCserveLogMonitor.syncLogFiles() FileNotFoundException caught");
	    	        m_Logger.error(e);
		
	    	    }
		    catch (IOException e) {
			    m_Logger.info("ARCserveLogMonitor.syncLogFiles() IOException caught");
			    m_Logger.error(e);
		    }
    		    finally {
			    try {
				    if (lineReader != null) {
 		    		        lineReader.close();
					}			

		   	     } catch (IOException e) {
				    m_Logger.info("ARCserveLogMonitor.syncLogFiles() IOException caught");
				    m_Logger.error(e);
	    		    }
    		    }
	
		    // A found start line ends the search with jlogFile naming this log; otherwise the
		    // candidate is dropped and the next one is tried.
		    if (line != null && line.length() > 0) {
			    break;
		    }
		    jlogFile = "";
	    }//for-loop all

		    m_Logger.debug("ARCserveLogMonitor.syncLogFiles(): line: " + line);
		    // The start date is the first space-separated token after the last '.', parsed as
		    // MM/dd/yy into epoch milliseconds at local midnight, so only the day counts. If no
		    // log qualified, line is null or empty and these calls throw into the outer catch.
		    int lastDotIndex = line.lastIndexOf('.');
		    String startTime = line.substring(lastDotIndex+1).trim();

		    StringTokenizer tokenizer = new StringTokenizer(startTime, " ");
		    String startDate = tokenizer.nextToken();

		    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

		    // Parse start date of the file
		    try {
			    Date date = dateFormat.parse(startDate);
	    		    long time = date.getTime();
		    	startDate = Long.toString(time);
	    	    } catch (ParseException pe) {
			    // On a parse failure startDate keeps its raw text, which no successfully parsed
			    // activity timestamp can equal.
			    m_Logger.info("ARCserveLogMonitor.syncLogFiles(): ParseException");
			    m_Logger.error(pe);
		    }

		    /*
		    * Start Parsing out the first activity entry with the same ID and date as the min log file.  That will be the end
		    * of the activity log we wont parse.
		    */
		
		    String jobID1 = extractJobID(jlogFile);
		
		    // jobID1 is the job log's ID without prefix or padding, e.g. "J0000123.LOG" gives
		    // "123".
		    m_Logger.debug("ARCserveLogMonitor.syncLogFiles(): jobID1: " + jobID1 + ", startDate: " + startDate);
		
		    boolean match = false;
		    // lineNumber counts every line read, so on a match it holds the 1-based number of the
		    // matching entry.
		    int lineNumber = 0;
		    int index;
		
		    File alf = new File(alogPath);
		    String timestamp = "";

		    try{
		    	lineReader = new LineNumberReader(new FileReader(alf));
	    		while ((line=lineReader.readLine()) != null) {

			    lineNumber++;	

			    // Only "Run Backup Job" entries are candidates, and the job ID is taken from the
			    // text before that phrase.
			    if ((index = line.indexOf("Run Backup Job")) != -1)
			    {
				    String jobID2 = activityLogParser.extractJobID(line.substring(0, index-1).trim());
				    if (jobID2.equals(jobID1)) {
					    // The timestamp is the line's first space-delimited token, with everything
					    // up to and including a '[' dropped.
					    index = line.indexOf(" ");
				    	    timestamp = line.substring(0, index);
					    if (timestamp.indexOf("[") >= 0)
					        timestamp = timestamp.substring(timestamp.indexOf("[")+1, timestamp.length());
				
					    // The old log has yyyyMMdd timestamps and the cas_user_logs layout has
					    // MM/dd/yyyy-hh:mm:ss; only the date part of each is compared, as epoch
					    // milliseconds, with the job log start date.
					    if (!isArcServe9)
					        dateFormat = new SimpleDateFormat("yyyyMMdd");
				    	else 
				    	    dateFormat = new SimpleDateFormat("MM/dd/yyyy");
				
					    try {
					        Date date = dateFormat.parse(timestamp);
				            	    long time = date.getTime();
						    timestamp = Long.toString(time);
					    } catch (ParseException pe) {
				    		m_Logger.error(pe);
					    }
					
					    m_Logger.debug("ARCserveLogMonitor.syncLogFiles(): jobID2: " + jobID2 + ", timestamp: " + timestamp);
				
					    if (timestamp.equals(startDate)) {
					    // Found a match - Break out of loop
	        			        match = true;
    				        	break;
				            }				
			        }
			    }
	        }
		    } catch (FileNotFoundException e) {
			    m_Logger.info("ARCserveLogMonitor.syncLogFiles(): FileNotFoundException caught");
	    		    m_Logger.error(e);
			    BackupUtil.sendBackupModuleDeviceStatusTrap( "ArcServeLogMonitor.syncLogFiles()" + 
                                                                    " FileNotFoundException thrown");
    		    } catch (IOException e) {
			    m_Logger.info("ARCserveLogMonitor.syncLogFiles(): IOException caught");
    		    	    m_Logger.error(e);
			    BackupUtil.sendBackupModuleDeviceStatusTrap( "ArcServeLogMonitor.syncLogFiles()" + 
                                                                    " IOException thrown");
    	    	    }
		    finally {
			    try {
		    		if (lineReader != null) {
	        			lineReader.close();
				}
			    } catch (IOException e) {
		    		m_Logger.error(e);
			    }
		    }

		    if (match) {
			    // Check for the timestamp to be earlier than current date
			    if (Long.parseLong(timestamp) <= System.currentTimeMillis()) {			
			        activityLogParser.saveLogInfo((lineNumber - 1), BackupUtil.getFileCreationTime(alogPath), 0L, alf, "", "");
			    } else {
		        	    m_Logger.info("ARCserveLogMonitor.syncLogFiles DateFormat is wrong so Activity.dat file was not created");
			    }
		    }
			
	    } catch (Exception e) {
		    //In case of an exception sync with the first line of the Activity Log file
		    m_Logger.info("ARCserveLogMonitor.syncLogFiles() Exception caught-> " + e.getMessage());
		    m_Logger.error(e);
		    try {
			    m_Logger.info("ARCserveLogMonitor.syncLogFiles() Set the dat file to start from the first line since Exception was thrown");
			    m_Logger.info("ARCserveLogMonitor.syncLogFiles() Log directory path -> " + logDir);
			    File alf = new File(alogPath);
			    activityLogParser.saveLogInfo(1L, BackupUtil.getFileCreationTime(alogPath), 0L, alf, "", "");
		    } catch (Exception ex) {
			    m_Logger.info("ARCserveLogMonitor.syncLogFiles() Exception caught while creating the .dat file -> " + ex.getMessage());
			    m_Logger.error(ex);
		    }
	    }
    }	
    
    
    /**
     * Netware counterpart of syncLogFiles. Candidates are names in the jbstatus.log directory that
     * start with "0". The earliest whose first line holds "Backup Operation" and that has a
     * "Connected with TSA" line supplies a time through
     * ARCserveActivityLogParser.getNetwareSchTime, and the first activity-log connect entry with
     * the same time fixes the saved position.
     */
    private void nwSyncLogFiles(String alogPath) {
	   try{ 
	    //Get list of job logs
	    String[] logFiles = new File(logDir + File.separator + NW_JBSTATUS_LOG).list();
	    // A plain name sort; with zero-padded names this puts the lowest job number first.
	    Arrays.sort(logFiles);
		m_Logger.debug("*** ARCserveLogMonitor/nwSyncLogFiles logFiles.length:"+logFiles.length);
	    if (logFiles.length == 0) {
		    m_Logger.info("ARCserveLogMonitor.nwSyncLogFiles() No Logs found in directory: " + logDir);
	    }
		
	    String jlogFile = "";
	    String line = "";
	    LineNumberReader lineReader = null;
		
	    //loop through the jobs to find the smallest job id in the logs directory
	    //we set the main dat file thru that job id
	    /*
	    * Start of checking for the min log file.
	    */		
	    for (int i = 0; i < logFiles.length; i++) {
		    String jlog = logFiles[i];
		    m_Logger.debug("ARCserveLogMonitor.nwSyncLogFiles() jlog: " + jlog);
		    // Only names starting with "0" are treated as job logs here.
		    if (!jlog.startsWith("0")) {
			    continue;
		    }
		    // A failure reading the first line is logged, and the current candidate still goes on
		    // to the connect-line search.
		    try{ 	    
			    LineNumberReader br = new LineNumberReader(new FileReader(new File(logDir + File.separator + NW_JBSTATUS_LOG + File.separator + jlog)));
		    	
			    String firstLine = "";
			    // grab least first job log file
			    if((firstLine = br.readLine()) != null){	
    				firstLine.trim();	
                      
				// A "Backup Operation" first line makes this log a candidate, kept only if its
				// name sorts below the current one.
				if(firstLine.indexOf("Backup Operation") != -1) {
					// this might be our log file:
					if(jlogFile.equals("") || jlog.compareTo(jlogFile) < 0) {
						jlogFile = jlog;
					}
				} else {
					// A first line without it marks a log that is not a candidate.
					continue;
				}
			}
	    } catch (Exception ex) {
			m_Logger.info("ARCserveLogMonitor.nwSyncLogFiles(): Exception caught");
	    		m_Logger.error(ex);
		}
			
	    	/*
		* Start of get the start time of the min job log file.
	    	*/
	
		m_Logger.info("ARCserveLogMonitor.nwSyncLogFiles(): min jlog: " + jlogFile);
		m_Logger.debug("*** ARCserveLogMonitor/nwSyncLogFiles jlogFile:"+jlogFile);
	
		String jlogPath = logDir + File.separator + NW_JBSTATUS_LOG + File.separator + jlogFile;
    
	//start try-1
	try {
	    	lineReader = new LineNumberReader(new FileReader(new File(jlogPath)));

		    // Stops at the first "Connected with TSA" line; line is null when none is found.
		    while((line=lineReader.readLine()) != null) {		    		
		    if(line.indexOf("Connected with TSA") != -1) {
			m_Logger.debug("ARCserveLogMonitor.nwSyncLogFiles() line-> "+ line );
			break;
		    }
	}
	/*end while*/
    	} catch (FileNotFoundException e) {
		m_Logger.info("ARCserveLogMonitor.nwSyncLogFiles(): FileNotFoundException caught");
		m_Logger.error(e);
    	} catch (IOException e) {
		m_Logger.info("ARCserveLogMonitor.nwSyncLogFiles(): IOException caught");
		m_Logger.error(e);
    	}
	finally {
	    try {
		if (lineReader != null) {
		        lineReader.close();
		}
	    }catch (IOException e) {
	    	m_Logger.error(e);
	    	}
	}
	// end of try-1
	
	if (line != null && line.length() > 0) {
	    // A connect line ends the search. Otherwise jlogFile and line are reset and the next
	    // candidate is tried, so after a fruitless loop line is empty.
	    break;
	}		
		jlogFile="";		
		line = "";
		m_Logger.debug( "ARCserveLogMonitor.nwSyncLogFiles() Final line: " + line);
	}//for-loop all	

	/*
    	* Start of get the connect > Time
    	*/
	String startDate = ARCserveActivityLogParser.getNetwareSchTime(line);
	
    	// startDate is the time getNetwareSchTime reads from the connect line. A result of "-1"
    	// means there is no usable time, and then no search is made and nothing is saved.
    	boolean match = false;
    	int lineNumber = 0;
    
    	File alf = new File(alogPath);

	//start of parsing all of the main-logs ,find out the first matching 'Connect >' time with job.dat.

	 if(startDate.equals("-1") == false) {

		extractJobID(jlogFile);

	//start of try-2
		try {
			lineReader = new LineNumberReader(new FileReader(alf));
			while ((line=lineReader.readLine()) != null) {	                    
                    
				lineNumber++;	
				String timestamp1 = "";
				String conSer = "Connected with" ; 
				//check for if it's either connect to a server or time to schedule.
				if((line.indexOf(conSer) != -1) || (line.indexOf("Connect to server") != -1)) {					
					timestamp1 = ARCserveActivityLogParser.getNetwareSchTime(line);
					
					//check for time-stamp matching the first job's connect time-stamp
					if (timestamp1.equals(startDate)) {
					// Found a match - Break out of loop
						match = true;
						break;
					}
				}
			} /* end while */
		} catch (FileNotFoundException e) {
			m_Logger.info("ARCserveLogMonitor.nwSyncLogFiles(): FileNotFoundException caught");
    			m_Logger.error(e);
    		} catch (IOException e) {
			m_Logger.info("ARCserveLogMonitor.nwSyncLogFiles(): IOException caught");
    			m_Logger.error(e);
    		}
		finally {
			try {
				if (lineReader != null) {
		    			lineReader.close();
				}
    			} catch (IOException e) {
    	    			m_Logger.error(e);
      			}
   		}
	} else {
		m_Logger.info("*** ARCserveLogMonitor.nwSyncLogFiles DateFormat is wrong so Activity.dat file was not created");
	}
	//end of try-2
    
	if (match) {
		// As in syncLogFiles, the saved position is the number of lines before the matching entry.
		activityLogParser.saveLogInfo((lineNumber - 1), BackupUtil.getFileCreationTime(alogPath), 0L, alf, "", "");		
		m_Logger.debug("*** ARCserveLogMonitor.nwSyncLogFiles lineNumber:"+lineNumber);
	}
    
    } catch (Exception e) {
		//In case of an exception sync with the first line of the Activity Log file
    m_Logger.info("ARCserveLogMonitor.syncLogFiles() Exception caught-> " + e.getMessage(),e);
	    // Unlike syncLogFiles, this fallback also raises a device status trap before saving
	    // position 1.
	    BackupUtil.sendBackupModuleDeviceStatusTrap( "ArcServeLogMonitor.nwSyncLogFiles() Exception thrown" );
    try {
	    m_Logger.info("ARCserveLogMonitor.nwSyncLogFiles() Set the dat file to start from the first line since Exception was thrown");
	    m_Logger.info("ARCserveLogMonitor.nwSyncLogFiles() Log directory path -> " + logDir);
	    File alf = new File(alogPath);
	    activityLogParser.saveLogInfo(1L, BackupUtil.getFileCreationTime(alogPath), 0L, alf, "", "");
    } catch (Exception ex) {
	    m_Logger.info("ARCserveLogMonitor.nwSyncLogFiles() Exception caught while creating the .dat file -> " + ex.getMessage());
	    m_Logger.error(ex);
    }
    }
    }
    
    private void mergeJobDescriptors(ARCserveJobDescriptor activeJobDesc, 
                                     ARCserveJobDescriptor jobDesc)
    {
        // Folds a freshly parsed activity-log descriptor into the one already tracked for the same
        // job ID. State built up from job logs stays in activeJobDesc, while the start time,
        // scheduled time, group and server fields are refreshed from jobDesc.
        String info;
        info = jobDesc.getStartTime();
        
        if (info != "0") {
            activeJobDesc.setStartTime(info);
        }

        info = jobDesc.getScheduledTime();

        if (info != "0") {
          activeJobDesc.setScheduledTime(info);
        }

        info = jobDesc.getGroupID();
        if (info != "0") {
            activeJobDesc.setGroupID(info);
        }
        
        info = jobDesc.getARCserveServer();
        if (info != "") {
            activeJobDesc.setARCserveServer(info);
        }
        
	    // Completion moves only one way: a tracked job that is finished stays finished even if the
	    // newer descriptor is not.
	    if (jobDesc.isJobFinished()) {
            activeJobDesc.setJobCompletion(true);
        }
    }
    
    /**
     * Convert a Job id (e.g shortened to strip off preceeding zeros) to a LOG file
     * name.
     */
    private String formJobLogName(String jobID)
    {
        // Pads the ID with zeros to seven digits behind a prefix of "J", or "0" on netware: "123"
        // gives "J0000123" or "00000123". An ID of seven or more characters gets no padding, e.g.
        // "12345678" gives "J12345678".
        String zeros = "";
	String prefixString = null;
	if(OSUtils.isOSType("netware")) {	
		prefixString = "0";
	} else {
		prefixString = "J";
	}
        
        for (int i = 0; i < 7 - jobID.length(); i++) {
            zeros = zeros + "0";
        }
        
        return prefixString + zeros + jobID;
    }
    
    
    private void purgeCompletedJobStats(String jobID)
    {
       	 // Removes everything held for a completed job: its entry in ARCserveJobs, every session
       	 // and client-server stat carrying the same job ID, and the data persisted under the
       	 // padded name, e.g. "J0000123" for job "123".
       	 ARCserveJobs jobs = ARCserveJobs.getInstance();
         ARCserveClientServers servers = ARCserveClientServers.getInstance();
         ARCserveSessions sessions = ARCserveSessions.getInstance();
        
        //delete job stats for this job
        jobs.deleteJobStats(jobID);
        
        //delete the session stats
        Set sessionKeys = sessions.getKeys();
        // Entries are removed through the key-set iterators, so the scan continues while deleting.
        Iterator sk = sessionKeys.iterator();
        
        while (sk.hasNext()) {
            String key = (String) sk.next();
            ARCserveSessionStats sessionStats = sessions.getSessionStats(key);
            if (sessionStats.getJobID().compareTo(jobID) == 0) {
                sk.remove();
            }
        }
        
        //Delete the client server statistics
        Set serverKeys = servers.getKeys();
        Iterator sk1 = serverKeys.iterator();
        
        while (sk1.hasNext()) {
            String key = (String) sk1.next();
            ARCserveClientServerStats serverStats = servers.getClientServerStats(key);
            if (serverStats.getJobID().compareTo(jobID) == 0) {
                sk1.remove();
            }
        }
        
        String datFile = formJobLogName(jobID);
        
        //delete the job dat file
        DataPersistor dp = Module.getPersistorProvider().getDataPersistor(datFile);
        dp.delete();
        m_Logger.info("***** ARCserveLogMonitor.run() Deleted file: " + datFile);
        dp.close();
    }
    
    
    /**
     * Extract the job ID
     */
    private String extractJobID(String jobFile)
    {
        // Turns a job file name into the unpadded ID. Off netware it takes the text between the
        // first 'J' and the first '.', e.g. "J0000123.LOG" gives "123". On netware the name must
        // start with "0", and the text before the first '.' is used, e.g. "00000123.log" gives
        // "123". Names that do not fit return "0".
        String s = null;
        int k;

        int i1 = jobFile.indexOf('J');
        int i2 = jobFile.indexOf('.');
		boolean startsWithZero = false;
		if (jobFile.startsWith("0")) {
			startsWithZero = true;
		}
        if (OSUtils.isOSType("netware")) {
        			if(!startsWithZero || i2 == -1){
        			return "0";
        			}
        			s = jobFile.substring(0, i2);
        	} else {
                if(i1 == -1 || i2 == -1) {
                    return "0";
                }
                s = jobFile.substring(i1+1, i2);
            }                

        //Remove leading zeroes
        for (k = 0; s.charAt(k) == '0' && k != s.length() - 1; k++);

        // The zero-stripping loop stops at the last character, so an all-zero ID such as "0000000"
        // yields "0" rather than an empty string.
        return s.substring(k);
    }
    
    private HashMap getJoblogs(String logsDir, String jobID) {
        // Scans each subdirectory of logsDir and records every J*.LOG file in jobLogsMap under its
        // name before the first '.', mapped to its full path; a later file with the same key
        // replaces an earlier one. Finding a file named exactly jobID stops the scan of that
        // subdirectory only. The same map is filled in place and returned, and callers store it
        // back.
        if (jobLogsMap == null)
            jobLogsMap = new HashMap();
            
            // logsDir must be a directory, as both callers check beforehand, because File.list()
            // returns null otherwise.
            String[] logDirFiles = new File(logsDir).list();
            int fileCount = 0;
            for(int x=0; x < logDirFiles.length; x++) {
		      File subDir = new File(logsDir, logDirFiles[x]);
		      if (subDir.isDirectory()) {
				 String[] allFiles = subDir.list();
				   for(int i=0; i < allFiles.length; i++) {
					    File file = new File(subDir, allFiles[i]);
					    fileCount++;
					
			     		File logFile = new File(file.toString());
					    String logFileName = logFile.getName();
					    if ((logFileName.startsWith("J")) && (logFileName.endsWith(".LOG"))) {
			    		    if (jobID != null && logFileName.equals(jobID)) {
					        jobLogsMap.put(logFileName.substring(0, logFileName.indexOf(".")), logFile.getPath());
						        break;
				    	    }
					    jobLogsMap.put(logFileName.substring(0, logFileName.indexOf(".")), logFile.getPath());
       					    }
       			    	}
               }
       }
       return jobLogsMap;
   }
   
    private void dumpJobDescriptors()
    {               
     	// Asks each tracked descriptor to dump itself, then logs an end marker.
     	Set jobKeys = activeJobs.keySet();

		Iterator sk = jobKeys.iterator();

		while (sk.hasNext()){
    		String key = (String) sk.next();
			ARCserveJobDescriptor activeJobDesc = (ARCserveJobDescriptor)activeJobs.get(key);
			activeJobDesc.dumpDescriptor();
		} 

        m_Logger.info(".... End debug info >>>>");  
     }
}
