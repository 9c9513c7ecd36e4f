/*
 * Runs as a polling thread that follows backup job logs in the log directory and turns them into
 * exception and activity XML output. At start, run() rebuilds activeJobs from the job list and
 * .dat files persisted under the module path, and reparses or closes out each job. It then repeats
 * every two minutes: it sends an alive trap, adds new or changed logs found by getNewJobs(),
 * parses each new unfinished job with the XML or text parser, persists it, generates the XML and
 * purges finished jobs. run() and getNewJobs() share activeJobs and firstTimeParsing.
 * stopBackupExec() ends the loop from another thread.
 */
package mod.sys.backup.buexec;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.text.TextPersistor;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class BUEXECActivityMonitor implements Runnable, BUEXECConstants {
    private Logger m_Logger = Logger.getLogger(BUEXECActivityMonitor.class.getName());

    private String m_version = "";

    private String m_logPrefix = "";
    private String m_os = "";
    private String m_installDir = "";
    private String m_logDir = "";
    private boolean m_DoRun = true;
    private Thread m_ThreadRef = null;
    private String m_outputDir = null;
    /**
     * Maps log file name (with extension) to its BUEXECJobDescriptor; getNewJobs() also removes
     * changed entries from this map.
     */
    private HashMap activeJobs = new HashMap();
    private HashMap ignoreJobs = new HashMap();
    /**
     * Set only when the persisted job list starts empty; while true, getNewJobs() skips logs older
     * than the look-back window.
     */
    private boolean firstTimeParsing = false;
    /**
     * Fed into each alive-trap call and replaced by its return value.
     */
    private long timeOfLastBUNotification = 0L;
    
    /**
     * Overwritten in the constructor; measured in days against file modification times.
     */
    private int hidden_minLookBackDays = 3;
    
    /**
     * Reads version, log prefix and directories from Buexec once, so later changes there are not
     * seen by this instance. m_os stays "" on other systems, which leaves only the 8.x branch in
     * getNewJobs() able to add jobs.
     */
    public BUEXECActivityMonitor() {
        m_version = Buexec.getBuexecVersion();
        m_logPrefix = Buexec.getBuexecLogPrefix();
        m_installDir = Buexec.getBuexecInstallDir();
        m_logDir = Buexec.getBackupExecLogDir();
        if (OSUtils.isOSType("win")) {
            m_os = "win";
        } else if (OSUtils.isOSType("netware")) {
            m_os = "netware";
        }        

        // The module path is where the job list and .dat files are read and written by BUEXECUtil.
        m_outputDir = Module.getPath().getAbsolutePath();
        hidden_minLookBackDays = Buexec.getHidden_minLookBackDays();
        m_Logger.info("BUEXECActivityMonitor Min Look Back days is " + hidden_minLookBackDays);
    }

    @Override
    public void run() {
        // Kept so stopBackupExec() can interrupt this thread while it sleeps.
        m_ThreadRef = Thread.currentThread();
        BUEXECJobLogParser jobLogParser = BUEXECJobLogParser.getInstance();
        jobLogParser.refreshConfig();

        m_Logger.debug("BUEXECActivityMonitor.run() m_installDir:" + m_installDir);
        
        // re-establish backup exec jobs
        activeJobs = BUEXECUtil.getJobListFiles(m_outputDir);
        
        // re-establish backup exec jobs
        Map jobDatFiles = BUEXECUtil.getJobDatFiles(m_outputDir);
        
        m_Logger.info("BUEXECActivityMonitor.run() jobDatFiles size: " + jobDatFiles.size());
        
        // If there is no job in the activeJobs list,
        // that means that this is the firstTimeParsing.
        if((activeJobs != null) && (activeJobs.size() == 0))
        {
            firstTimeParsing = true;
        }
        // Descriptors from .dat files overwrite list entries with the same key.
        if(!jobDatFiles.isEmpty())
        {
            // jobFileName, set it to the activeJobs persistent map
            Set keys = jobDatFiles.keySet();
            Iterator iter = keys.iterator();
            while(iter.hasNext())
            {
                String jobFileName = (String) iter.next();
                BUEXECJobDescriptor jobDesc = (BUEXECJobDescriptor) jobDatFiles.get(jobFileName);
                activeJobs.put(jobFileName, jobDesc);
            }
            // Now re-establish the job stats
            Set jobKeys = jobDatFiles.keySet();
            Iterator sk = jobKeys.iterator();
            while (sk.hasNext()) {
                String key = (String) sk.next();
                m_Logger.debug("BUEXECActivityMonitor.run() RE_ESTABLISH jobs: " + key);
                BUEXECJobDescriptor jobDesc = (BUEXECJobDescriptor) activeJobs.get(key);
                String jobLogFile = jobDesc.getJobFileName();
                String extension ="";
                // Any version string containing "8." uses a .txt log and all others use .xml.
                if(m_version.indexOf("8.") != -1)
                  extension = ".txt";
                else 
                  extension = ".xml";
                
                // For example, log dir "C:\logs" and job file "BEX01" on version 9 give
                // "C:\logs\BEX01.xml".
                String logPath = m_logDir + File.separator + jobLogFile + extension;
                
                m_Logger.debug("BUEXECActivityMonitor.run() re-establish job stats logPath: " + logPath);
                
                File jlf = new File(logPath);
                // A present log is reparsed to restore the job's stats, while a missing one is
                // closed out because it can no longer be read.
                if(jlf.exists() && jlf.isFile())
                {
                    jobLogParser.getLogInfo(jlf);
                    jobLogParser.reparseJobLog(jlf, jobDesc);
                } else {
                    // Need to close out this job since the log is not there
                    jobLogParser.closeOutJob(jobDesc);
                }
            }
        }
        
        while (m_DoRun) {

            // Used below to line each cycle up with a two-minute step from this start.
            long startTime = System.currentTimeMillis();
            try {

                timeOfLastBUNotification = BackupUtil.sendBackupMonitorAliveTrap(timeOfLastBUNotification);

                // backup exec 9.0, log is a xml file
                // backup exec 8.0, log is a regular file
                long jobModifiedTime = 0L;
                // Each entry is "name,modifiedTime". For example, "BEX_01.xml,5000" gives name
                // "BEX_01.xml" and time 5000.
                List currentJobs = getNewJobs();
                if (currentJobs != null && !currentJobs.isEmpty()) {
                    for (int i = 0; i < currentJobs.size(); i++) {
                        String jobFileName = "";
                        String value = (String) currentJobs.get(i);
                        if(value.indexOf(",") != -1)
                        {
                          jobFileName = value.substring(0, value.indexOf(","));
                          // jobModifiedTime lives outside the loop, so an entry without a comma
                          // reuses the previous entry's time (0 for the first).
                          jobModifiedTime = new Long(value.substring(value.indexOf(",")+1, value.length())).longValue();
                        }
                        else
                          jobFileName = value;

                        BUEXECJobDescriptor activeJobDesc = new BUEXECJobDescriptor();
                        activeJobDesc.setJobFileName(jobFileName.substring(0, jobFileName.length()));
                        activeJobDesc.setNewJob(true);
                        activeJobDesc.setJobModifiedTime(jobModifiedTime);
                        m_Logger.debug("BUEXECActivityMonitor.run() New Job " + jobFileName + " added to activeJobs ");
                        // Replaces any existing descriptor with the same key, so a changed log
                        // restarts as a fresh new job.
                        activeJobs.put(jobFileName,activeJobDesc);
                    }
                }
                
                //After the first parsing, we should set FirstTimeParsing to false
                if(firstTimeParsing && (activeJobs.size() > 0))
                {
                    firstTimeParsing = false;
                }
                
                Set jobKeys = activeJobs.keySet();
                m_Logger.info("BUEXECActivityMonitor.run() Total jobs size: " + jobKeys.size());
                Iterator sk = jobKeys.iterator();
                while (sk.hasNext()) {
                    String key = (String) sk.next();
                    BUEXECJobDescriptor activeJobDesc = (BUEXECJobDescriptor) activeJobs.get(key);
                    m_Logger.debug("BackupExecMonitor.run() activeJobDesc.getJobName() ***** = " + activeJobDesc.getJobName());
                    
                    String jobFileName = activeJobDesc.getJobFileName();
                    // The activity flag is reset each cycle before the parsers may set it again.
                    activeJobDesc.setNewActivity(false);
                    // Only new, unfinished jobs are parsed; other entries are kept as they are.
                    if (activeJobDesc.isNewJob() && (! activeJobDesc.isJobFinished()))
                    {
                        // The key is the log file name including its extension, so no extension is
                        // appended here.
                        String filePath = (m_logDir + File.separator + key);
                        File jlf = new File(filePath);
                        // Versions other than 8.x (except on NetWare) write an xml job log
                        if ((m_version.indexOf("8.") == -1) &&(! OSUtils.isOSType("netware"))) 
                        {
                            BUEXECJobXmlParser jobXmlParser = new BUEXECJobXmlParser();
                            jobXmlParser.parseJobXml(jlf, activeJobDesc);                        
                        } 
                        else 
                        {
                            jobLogParser.parseJobLog(jlf, activeJobDesc);
                        }
                    
                        // A job still "In Progress" stays new and is parsed again next cycle.
                        if(! activeJobDesc.getJobStatus().equals("In Progress"))
                        {
                            activeJobDesc.setNewJob(false);
                        }
                        // Put the activeJob to the persistent store only if
                        // the wrongDate is not set; that is even if one backupEvent has wrong date format, the whole job has wrong dateFormat
                        // So we will not store the jobId to the persistent store
                        if(! activeJobDesc.isWrongDate())
                        {
                            // Persists the descriptor into the job list in the output dir, which
                            // run() reloads after every sleep.
                            BUEXECUtil.setJobListFile(activeJobDesc, m_outputDir, activeJobs);
                        } else {
                            m_Logger.info("BUEXECActivityMonitor.run() Since wrong dateFormat is entered. JobId: " + filePath + " not stored in .dat file");                        	
                        }                        
                        m_Logger.debug("BUEXECActivityMonitor.run() About to generate xmls");
                        // Generate backupExceptions.xml and backupActivity.xml files for the activeJob 
                    
                        BUEXECGenerateXML xmlGenerators = BUEXECGenerateXML.getInstance();
                        // Config is refreshed before every job's generation, so settings changes
                        // take effect on the next job.
                        xmlGenerators.refreshConfig();
                        boolean isExceptions = false;
                        boolean isActivity = false;

                        isExceptions = xmlGenerators.generateBEXECExceptionsXML(activeJobDesc);
                        isActivity = xmlGenerators.generateBEXECBackupActivity(activeJobDesc);
                        m_Logger.debug("BUEXECActivityMonitor.run() isExceptions: " + isExceptions + " isActivity: " + isActivity);
                        
                         // If anything was generated and the job is finished or its log is gone, purge the activeJob from activeJobs
                        if (isExceptions || isActivity) 
                        {
                            boolean jobComplete = false;
                            // Re-read from activeJobs by key, so the purge works on whatever
                            // descriptor the map holds now.
                            activeJobDesc = (BUEXECJobDescriptor) activeJobs.get(key);
                            jobFileName = activeJobDesc.getJobFileName();
                            String logPath = m_logDir + File.separator + key;
                            File jlf_ = new File(logPath);

                            // The purge applies when the job is finished or its log is no longer a
                            // regular file.
                            if (activeJobDesc.isJobFinished() || (!jlf_.isFile())) 
                            {
                                // strip the extension from the job file name
                                if(jobFileName.indexOf(".") != -1 && (! OSUtils.isOSType("netware")))
                                {
                                    jobFileName = jobFileName.substring(0, jobFileName.lastIndexOf("."));
                                }
                                
                                jobComplete = true;
    
                                // The per-job persistor is deleted only when the "bexec.*" lookup
                                // returns a list, even an empty one.
                                List persistors = Module.getPersistorProvider().getTextPersistors("bexec.*");
                                if(persistors != null)
                                {
                                    TextPersistor ps = Module.getPersistorProvider().getTextPersistor("bexec" + jobFileName);
                                    ps.delete();
                                    m_Logger.info("***** BUEXECActivityMonitor.run() Deleted file: bexec" + jobFileName);
                                    ps.close();
                                }   
                            }
                            
                            try {
                                if (jobComplete && (activeJobDesc != null)) {
                                    m_Logger.info("BUEXECActivityMonitor.run() Removing Job: " + key);
                                    // This should take care of Job Level Stuff
                                    sk.remove();
                                    // Now we should take care of Job Set level
                                    BUEXECJobSets jobSets = activeJobDesc.getJobSets();
                                    if (jobSets != null) {
                                        Set setKeys = jobSets.getKeys();
                                        Iterator ak = setKeys.iterator();
                                        while (ak.hasNext()) {
                                            String setkey = (String) ak.next();
                                            BUEXECJobSet jobSet = jobSets.getSet(setkey);
                                            // Sets with a non-empty status are dropped, while sets
                                            // whose status is "" stay in the job's set map.
                                            if (!jobSet.getSetStatus().equals("")) {
                                                m_Logger.info("BUEXECActivityMonitor.run() Removing Job Set: " + setkey);
                                                ak.remove();
                                            }
    
                                        }
                                    }
                                    // Remove the job's exceptions, from the last sequence number down
                                    BUEXECJobExceptions jobExceptions = activeJobDesc.getJobExceptions();
                                    if (jobExceptions != null) {
                                        int numExceptions = jobExceptions.getNumberExceptions();
                                        int seqNum = 0;
                                        seqNum = jobExceptions.getSeqNum();
                                        
                                        m_Logger.debug("BUEXECActivityMonitor.run() No of Exceptions: " + numExceptions + " seqNum: " + seqNum);
                                        
                                        // Walks indexes from seqNum-1 down to 0. For example,
                                        // seqNum 3 removes exceptions 2, 1 and 0, and skips any
                                        // index with no exception. The decrement of seqNum only
                                        // changes the local copy.
                                        for (int ak = seqNum - 1; ak >= 0; ak--) {
                                            BUEXECException jobException = jobExceptions.getException(ak);
                                            m_Logger.info("BUEXECActivityMonitor.run() Removing Job Exception #: " + ak);
                                            if (jobException != null) {
                                                jobExceptions.removeException(ak);
                                            }
                                            seqNum--;
                                        }
                                    }                                    
                                }
                            } catch (Exception e) {
                                m_Logger.info("BUEXECActivityMonitor.run() Exception caught while purging the jobDesc and Job Exp", e);
                            }
                            jobComplete = false;
                        }
                    }
                }
            } catch (Exception e) {
                m_Logger.info("BUEXECActivityMonitor.run() Exception caught", e);
            }
            
            m_Logger.info("BUEXECActivityMonitor.run() Bexec Thread About to sleep");
            long endTime = System.currentTimeMillis();
            // The cycle time is subtracted modulo two minutes. A 30000 ms cycle sleeps 120000 -
            // 30000 = 90000 ms. A 130000 ms cycle gives 130000 % 120000 = 10000, so it sleeps
            // 110000 ms.
            long sleepInterval = (120000L - Math.abs((endTime - startTime) % 120000L));               
            try {
                Thread.sleep(sleepInterval /* 2 minutes */);
            } catch (final InterruptedException ie) {
                m_Logger.info("BUEXECActivityMonitor.run(): Thread interrupted while sleeping: " + ie.toString());
                // Restoring the interrupt flag and breaking out is how stopBackupExec() ends a
                // sleeping thread.
                Thread.currentThread().interrupt();
                break;
            } catch (final Exception e) {
                m_Logger.info("BUEXECActivityMonitor.run(): Exception caught sleeping: " + e.toString());
            }
            m_Logger.info("BUEXECActivityMonitor.run() Bexec Thread woke up");
            // activeJobs is rebuilt from the persisted job list, replacing the in-memory map
            // before the next scan.
            activeJobs = BUEXECUtil.getJobListFiles(m_outputDir);
        }
        // Cleared so stopBackupExec() no longer interrupts a thread that has left the loop.
        m_ThreadRef = null;
    }

    /**
     * Clearing m_DoRun stops the loop at its next check, and the interrupt wakes the thread from
     * its sleep.
     */
    public void stopBackupExec() {
        try {
            m_DoRun = false;
            if (m_ThreadRef != null)
                m_ThreadRef.interrupt();
        } catch (final Exception e) {
            m_Logger.info("Exception caught while trying to stop BackupExec. Mesg: " + e.getMessage());
            m_Logger.error(e);
        }
    }  
       
    /**
     * Scans the log dir for names that start with the log prefix and contain a dot, and returns
     * "name,modifiedTime" entries for logs that are new or changed. A known log whose time differs
     * is removed from activeJobs and counts as not old, while an unchanged one counts as old. An
     * unknown log is old if modified before the look-back window. Old logs are never added, and
     * the version/OS branches decide which of the rest are added.
     */
    private List getNewJobs() {
        List jobs = new ArrayList();
        boolean isFileOld = true;
        long modifiedTime = 0L;
        
        // backup exec 9.0 on windows and netware then the log is a xml file
        // backup exec 8.0 on windows and netware then the log is a regular file
        String logsDir = m_logDir;
        String[] logDirFiles = (new File(logsDir)).list();
        m_Logger.debug("BUEXECActivityMonitor.getNewJobs() logDirFiles.length: " + logDirFiles.length + ", logsDir-> " + logsDir + " , firstTimeParsing-> " + firstTimeParsing);
        for (int x = 0; x < logDirFiles.length; x++) {
            String fileName = logDirFiles[x].trim();
            m_Logger.debug("BUEXECActivityMonitor.getNewJobs() fileName-> " + fileName);
            if (fileName.startsWith(m_logPrefix) 
                && fileName.lastIndexOf(".") != -1) 
            {
                File file = new File(logsDir + File.separator + fileName);
                // The comparison uses exact millisecond equality against the time stored when the
                // job was added.
                if (activeJobs.containsKey(fileName)) 
                {
                    BUEXECJobDescriptor jobDesc = (BUEXECJobDescriptor) activeJobs.get(fileName);
                    //Check if the previous file is the same as the current one to remove it from the activeJobs list
                    long jobModifiedTime = jobDesc.getJobModifiedTime();
                    modifiedTime = BackupUtil.getFileModifiedTime(file.getPath());
                    m_Logger.debug("BUEXECActivityMonitor.getNewJobs() New modifiedTime-> " + modifiedTime + " Old->" + jobModifiedTime + " for File->" + fileName);
                    if (jobModifiedTime != modifiedTime) {
                        isFileOld = false;
                        activeJobs.remove(fileName);
                    } else {
                        isFileOld = true;
                    }
                } 
                else 
                {
                    m_Logger.debug("BUEXECActivityMonitor.getNewJobs() New Job log found-> " + fileName);
                    modifiedTime = BackupUtil.getFileModifiedTime(file.getPath());
                    isFileOld = checkFileModifiedTime(modifiedTime);
                 }
                //Check the file's modified time
                if(firstTimeParsing)
                {						
                    m_Logger.debug("BUEXECActivityMonitor.getNewJobs() Checking the File ModifiedTime: " + file.getName());
                    if(isFileOld)
                    {
                        m_Logger.debug("BUEXECActivityMonitor.getNewJobs()\tFile is Old. So IGNORE");
                        continue;				
                    }
                }
                // The branches are: a non-8.x ".xml" log on Windows, any log for an 8.x version,
                // and a version containing "9." on NetWare.
                if (((m_version.indexOf("8.") == -1) && fileName.endsWith(".xml")) 
                    && (m_os.equalsIgnoreCase("win"))
                    && (! isFileOld))
                {
                    jobs.add(fileName + "," + modifiedTime); 
                    m_Logger.debug("BUEXECActivityMonitor.getNewJobs() 9.0 Adding job: " + fileName + " to list");
                } else if ((m_version.indexOf("8.") != -1)
                    && (!isFileOld)) {
                    jobs.add(fileName + "," + modifiedTime); 
                    m_Logger.debug("BUEXECActivityMonitor.getNewJobs() Adding job: " + fileName + " to list");
                } else if ((m_version.indexOf("9.") != -1)
                		&& (m_os.equalsIgnoreCase("netware")) 
                		&& (!isFileOld)) {
                	
                	jobs.add(fileName + "," + modifiedTime);
                	m_Logger.debug("BUEXECActivityMonitor.getNewJobs() Adding job: " + fileName + " to list");
                }            
            }
            // Reset so each file starts as old unless its checks above say otherwise.
            isFileOld = true;
        } 

        return jobs;
    }
    
    /**
     * Returns false when modifiedTime falls within the last hidden_minLookBackDays days. With 3
     * days, the window is 3*24*60*60*1000 = 259200000 ms, so a file modified 2 days ago is not old
     * and one modified 4 days ago is. The 24L keeps the product in long arithmetic; 30 days is
     * 2592000000 ms, which exceeds Integer.MAX_VALUE.
     */
    private boolean checkFileModifiedTime(long modifiedTime) {
        boolean isFileOld = true;
        long defaultInitialTime = System.currentTimeMillis() - (hidden_minLookBackDays * 24L * 60 * 60 * 1000);        
        
        try 
        {
            if (modifiedTime >= defaultInitialTime) {
                isFileOld = false;
            }
            m_Logger.debug("BUEXECActivityMonitor.checkFileCreationTime(): modifiedTime-> " + modifiedTime + " , isFileOld-> " + isFileOld);
        } 
        catch (final Exception e) 
        {
            m_Logger.info("BUEXECActivityMonitor.checkFileCreationTime(): Exception caught");
            m_Logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("BUEXECActivityMonitor.checkFileCreationTime() Exception caught");
        }

        return isFileOld;
    }  

}
