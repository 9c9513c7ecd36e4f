/*
 * Reads one job's text log line by line and fills in the job descriptor it is given: job type,
 * start and end times, run time, retention, tape totals, a set of tasks with their clients,
 * sources, volsers, drives, sizes and statuses, and a list of exceptions. parseJobLog opens the
 * file named after the job ID, passes each line to parseLine, and then copies a final Successful
 * or Failed job status onto tasks still In Progress. parseLine first splits the line with
 * decomposeLine into shared fields (timestamp, messageID, message), then runs a long chain of
 * checks keyed on substrings of the message ID. The current task, the task ID and the two summary
 * flags live in fields and carry over from line to line, so a later line acts on the task an
 * earlier line selected. Lines whose message ID ends in E, W or F, and two other IDs, also become
 * exception records. getInstance hands out one shared instance whose fields each parseJobLog call
 * overwrites, so two parses running at once would mix their state.
 */
package mod.sys.backup.bex;

import com.tektools.kernel.Module;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.util.Cmd_Hostname;
import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * BEXConstants supplies BU_BEX_SVH_JOB_ERRORS, the list of message ID fragments that parseLine
 * reads unqualified when it decides an exception belongs to the job rather than to a client.
 */
public class BEXJobLogParser implements BEXConstants {
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    static BEXJobLogParser singleton = null;
    /**
     * Set by the constructor and refreshConfig; parseJobLog joins it with the job ID and ".log" to
     * find the file.
     */
    String m_LogDir = "";

    /**
     * Filled by decomposeLine for each line: IPaddr and module are the first two tokens, timestamp
     * is epoch milliseconds as a string (or "0" when the date fails to parse), messageID is the
     * eighth token and message is the rest of the line. Several branches of parseLine shorten
     * message in place, and later checks on the same line then see only the shortened text.
     */
    String IPaddr, module, timestamp, messageID, message;
    /**
     * Last values read from task start lines; they are not reset between lines or jobs, so a line
     * that lacks a node or disk field leaves the previous value in place, and log output of later
     * task starts can show it.
     */
    String client = "", source = "", destinationClient = "", destination = "";
    /**
     * jlogID is the descriptor's job ID, copied onto every task and exception. taskID is the ID of
     * the task most recently started or looked up; summary lines that carry no ID of their own use
     * it to find their task.
     */
    String jlogID, taskID;
    /**
     * The descriptor and its task and exception collections, bound at the start of parseJobLog.
     * jobTasks and jobExceptions can be null; parseLine creates them on demand and stores them
     * back in the descriptor so both sides refer to the same object.
     */
    BEXJobDescriptor jobDesc;
    BEXJobTasks jobTasks;
    BEXJobExceptions jobExceptions;
    /**
     * Current task, reassigned by most branches of parseLine; some handlers, such as the 3309J
     * files-failed line, write to it without a fresh lookup.
     */
    BEXTask task;
    BEXException exception;
    String destVolsers = "";
    /**
     * backupNodeName comes from a 3477J line and mountNodeName from a SNBTMM5461O line. Both are
     * cleared at the start of each parseJobLog call and are used, in that order of preference, as
     * the client of the placeholder task added for a final status line when the job has no tasks.
     */
    String backupNodeName = "";
    String mountNodeName = "";
    /**
     * jobSummary is set by a 3301J line and taskSummary by a "Task ... (" line seen while
     * jobSummary is set. Both are cleared only at the start of parseJobLog, so once set they stay
     * set for the rest of the file and gate the summary handlers in parseLine.
     */
    boolean jobSummary = false;
    boolean taskSummary = false;

    /* Used when a task has to be retried. */
    boolean retryTask = false;
    /**
     * Holds "client,source,taskID" of the task matched by a retry line, set together with
     * retryTask; nothing in this class sets retryTask back to false.
     */
    String retryValues = "";

    /* m_hostname is used in the unknown status code to indicate the clientname in the absence of any
     * other indications
     */
    private String m_HostName = "localhost";

    /* Used to identify jobs that do not show any activity after the 1st 24 hrs
     * and hence cannot have any exception information.
     */
    final long TWENTY_FOUR_HOURS = 24L * 60L * 60L * 1000L;
    /**
     * Used both inside UNKNOWN_WARNING and as the severity of the exception closeOutJob records.
     */
    final String UNKNOWN_STATUS = "Unknown";
    /**
     * Message text of the exception closeOutJob adds to a job that was closed out without final
     * log activity.
     */
    String UNKNOWN_WARNING = "Warning: Backup job has no activity within the last " +
        "24 hours. Status set to " + UNKNOWN_STATUS + ".";

    static final String LOG_SOURCE = "BEXJobLogParser";

    private static org.apache.log4j.Logger m_Logger = org.apache.log4j.Logger.getLogger(BEXJobLogParser.class.getName());
    /**
     * Prefix for log messages written by parseLine and test.
     */
    private final static String CN = "BEXJobLogParser";

    /* Used for parsing number formats in a locale specific way */
    private final static ParsePosition m_ParsePosition = new ParsePosition(0);
    /**
     * Number format for the default locale, used by removeLocaleSpecificFormatting together with
     * the shared m_ParsePosition, which that method resets to zero before each parse.
     */
    private final static NumberFormat m_Nf = NumberFormat.getNumberInstance(Locale.getDefault());

    /**
     * Reads the log directory and the host name once. The host name becomes the client of
     * placeholder tasks and job-level exceptions, so a null or empty result falls back to
     * "localhost".
     */
    public BEXJobLogParser() {
        m_LogDir = Bex.getBexLogsDir();
        m_HostName = new Cmd_Hostname().getHostname();
        if (m_HostName == null || m_HostName.equals("")) {
            m_HostName = "localhost";
        }
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object, and
     * callers use refreshConfig to pick up a changed log directory.
     */
    public static BEXJobLogParser getInstance() {
        if (singleton == null) {
            singleton = new BEXJobLogParser();

        }

        return singleton;
    }

    /**
     * Re-reads only the log directory; the host name keeps the value found by the constructor.
     */
    public void refreshConfig() {
        m_LogDir = Bex.getBexLogsDir();
    }

    /** Parse logs for a job specified by the job ID.
     *
     * @param jobID  job ID for the job to parse
     * @param jobDesc Object containing the job descriptor created by BEXMonitor
     */

    public void parseJobLog(String jobID, BEXJobDescriptor jobDesc) throws Exception {
    	
        // For example, a log directory "/logs" and job ID "00A1" give the file "/logs/00A1.log".
        File jobLog = new File(m_LogDir + File.separator + jobID + ".log");
        
        m_Logger.info(" Log directory " + m_LogDir + File.separator + jobID + ".log");
        // Cleared before the file check, so a missing file still drops node names left over from
        // the previous job.
        backupNodeName = "";
        mountNodeName = "";
        // This return happens before the try block, so for a missing file the descriptor is left
        // untouched and setNewActivity in the finally block is not called.
        if (!jobLog.isFile()) {
            m_Logger.warn("BEXJobLogParser.parseJobLog():" + jobLog +
                " does not exist");
            return;
        }

        // Binding the descriptor's collections here lets parseLine add tasks and exceptions to
        // them directly; when they are null, parseLine creates and attaches new ones.
        this.jobDesc = jobDesc;
        jlogID = jobDesc.getJobID();
        jobTasks = jobDesc.getJobTasks();
        jobExceptions = jobDesc.getJobExceptions();

        m_Logger.info("About to parse logID: " + jlogID);

        LineNumberReader lineReader = null;
        // Summary flags from the previous job must not carry over, since they gate handlers that
        // act on the current task.
        taskSummary = false;
	 jobSummary = false;

        String line = "";

        try {
            lineReader = new LineNumberReader(new FileReader(jobLog));

            // Reading stops at end of file or when the thread is interrupted; after an interrupt
            // the remaining lines are skipped but the status propagation below and the finally
            // block still run.
            while (((line = lineReader.readLine()) != null) &&
                    !Thread.currentThread().isInterrupted()) {
               // A per-line catch keeps one malformed line, such as one whose substring bounds or
               // number parse fail, from ending the parse; the error is logged and the next line
               // is read.
               try {

                    parseLine(line);
                } catch (Exception e) {
                    m_Logger.warn("Error occured while parsing jlogID:" +
                        jlogID);
                    m_Logger.error("Error occured while parsing jlogID: ", e);
                }
            } // while


            // Propagates the final job status to the tasks still in progress.
            if (jobDesc != null &&
                    (jobDesc.getJobStatus().equals("Successful") ||
                                                    jobDesc.getJobStatus().equals("Failed"))) {
                // Only the exact statuses "Successful" and "Failed" are copied; any other job
                // status leaves In Progress tasks as they are.
                String finalStatus = jobDesc.getJobStatus();

                BEXJobTasks tasks = jobDesc.getJobTasks();
		                    		
                if (tasks != null) {
                    Set keys = tasks.getKeys();
                    Iterator iter = keys.iterator();

                    while (iter.hasNext()) {
                        // This local task hides the task field, so the current task used by
                        // parseLine is not changed here.
                        BEXTask task = tasks.getTask((String) iter.next());
                        String taskStatus = task.getTaskStatus();
                        if (taskStatus.equals("In Progress")) {
                            task.setTaskStatus(finalStatus);
                        }

                    }
                }
            }


        } catch (FileNotFoundException e) {
            // Open and read errors are logged and not rethrown, and the broad catch below also
            // absorbs anything else, so the parse ends quietly with whatever was collected so far.
            m_Logger.error(e);
        } catch (IOException e) {
            m_Logger.error(e);
        } catch(Exception e){
            m_Logger.warn("Error occured while parsing jlogID:"  + jlogID);
            m_Logger.error(e);
        }finally {
            try {
                if (lineReader != null) {
                    lineReader.close();
                }
            } catch (IOException e) {
                m_Logger.error(e);
            }
            // Runs on every path that got past the file check, including read errors, so the
            // descriptor is always flagged as having new activity after a parse attempt.
            jobDesc.setNewActivity(true);

            m_Logger.debug("Completed Parsing job log: " + jlogID);
        }
    }




    /** Parses each line of the Job log file looking for specific messages
     * @param line A message from the Job Log File
     *
     * */

    private void parseLine(String line) throws Exception {
        String logPrefix = CN + ".parseLine()->";
        m_Logger.debug(CN + ".parseLine()->line: " + line);

        // Empty lines carry no tokens and are skipped before decomposeLine would reject them.
        if (line == null || line.length() <= 0) {
            return;
        }

        try {
            // decomposeLine must run first because every check below reads the timestamp,
            // messageID and message fields it sets; a line with fewer than eight tokens is logged
            // and skipped.
            decomposeLine(line);
        } catch (UnexpectedLogLineException e) {
            m_Logger.warn(CN + ".java : Unexpected Job Log Line - " +
                e.getMessage());

            return;
        }

        // drive_clean is a BEX internal process, so its job log is ignored.
        if (jobDesc != null && jobDesc.getJobType().equals("drive_clean")) {
            return;
        }

        // Matching is by substring, so an ID such as SNBSVH_220J also contains "220J" and enters
        // this branch as well as the SVH type branch further down, which runs later and sets the
        // job type last.
        if ((messageID.indexOf("3203J") != -1) ||
                (messageID.indexOf("3208J") != -1) ||
                (messageID.indexOf("220J") != -1) || (messageID.indexOf("833J") != -1)) {
            // 220J Job Backup Base started ... remote freeze simulated.
            // 3203J Job Backup Incr started on 09/24/07 at 16:53 using device
            // 3208J Job Restore started on 01/01/08 at 08:26 using device
            // 833J Job Freeze at Begin Job Operations
            boolean jobType1 = false;
            // The type is taken after "job type" or, when that label is absent, after "type:", and
            // ends at the next ")". For example "(job type backup_incr)" gives "backup_incr",
            // which is then mapped to "Incr". jobType1 records which label matched so the right
            // number of characters is skipped.
            int start = message.indexOf("job type");

            if (start == -1) {
                start = message.indexOf("type:");
                jobType1 = true;
            }

            // When neither label is found start is -1, and the check below then skips the whole
            // branch even if a ")" exists.
            int end = message.indexOf(")", start);

            if ((start != -1) && (end != -1)) {
                String backupType = message.substring(start +
                        "job type".length(), end).trim();

                if (jobType1) {
                    backupType = message.substring(start +
                            "type:".length(), end).trim();
                }

                // Raw type names are mapped to display names, some case-sensitively and some not;
                // a value that matches none of them is stored unchanged. A type of "drive_clean"
                // is stored as is, which makes the early return above skip every later line of the
                // job.
                if (backupType.equals("backup_base")) {
                    backupType = "Full";
                }

                if (backupType.equals("backup_catalog")) {
                    backupType = "Catalog";
                }

                if (backupType.equals("backup_incr")) {
                    backupType = "Incr";
                }

                if (backupType.equals("backup_difr")) {
                    backupType = "Diff";
                }

                if (backupType.equalsIgnoreCase("restore")) {
                    backupType = "Restore";
                }
                
                if (backupType.equals("drive_clean")) {
                    m_Logger.warn("BEXJobLogParser.parseLine() backupType is " +
                        backupType + ". So ignore this job log");
                    backupType = "drive_clean";
                }

                if (backupType.equals("VOLUME_REPLICATION")) {
                    backupType = "volume replication";
                } 
                
                if (backupType.equalsIgnoreCase("Backup_XRS")) {
                	backupType = "BACKUP_ADVANCED RECOVERY OPEN STORAGE";
                } 

                if (backupType.equalsIgnoreCase("Restore_XRS")) {
                	backupType = "RESTORE_ADVANCED RECOVERY OPEN STORAGE";
                }
                
                if(backupType.equalsIgnoreCase("BACKUP_SNAPVAULT")){
                	backupType = "BACKUP_ADVANCED RECOVERY SNAPVAULT";
                }
                
                if(backupType.equalsIgnoreCase("RESTORE_SNAPVAULT")){
                	backupType = "RESTORE_ADVANCED RECOVERY SNAPVAULT";
                }

                m_Logger.info("Backup type " + backupType);
                // The job's start time is the timestamp of this start line, in epoch milliseconds.
                jobDesc.setJobType(backupType);

                jobDesc.setStartTime(timestamp);
            }
        } else if (messageID.indexOf("3211J") != -1) {
            // 3211J finished: backup on 09/25/07. run time 0 00:00:52

            m_Logger.info("Job finished " + timestamp);
            // The end time is set before the run time is parsed, so a run time that fails to parse
            // still leaves the end time recorded.
            jobDesc.setEndTime(timestamp);
            int start = message.indexOf("run time");
            // The run time is read as whole seconds between "run time" and "sec" and stored in
            // milliseconds; for example "run time 52 sec" gives 52 * 1000 = 52000. Text that is
            // not a plain integer throws and is caught by parseJobLog's per-line handler.
            int end = message.indexOf("sec");

            if (start != -1 && end != -1) {
                long runTime;
                runTime = (new Long(message.substring(start + "run time".length(),
                                               end).trim())).longValue();
                runTime *= 1000;
                m_Logger.info("Backup finished runtime " + runTime);

                jobDesc.setRunTime(String.valueOf(runTime));
            }

        } else if (messageID.indexOf("832J") != -1) {
            // 832J Job Release at Cleanup Job Operations

            m_Logger.info("Job finished " + timestamp);
            // This release line records only the end time; the run time stays as set by any
            // earlier line.
            jobDesc.setEndTime(timestamp);
        } else if (messageID.indexOf("SNBTMM5461O") != -1) {
            // SNBTMM5461O TMM: Node(TS0004195424) drive(0:2) volser(195424) partition(0) mount start, rc=(0)

            String volser=null, partition=null, drive="NA", rcNumber=null;

            // Get the client from here.
             int start = message.indexOf("Node(");
             // For the sample line this yields the client TS0004195424, drive 0:2, volser 195424,
             // partition 0 and rc 0, so the mapping key is "195424-->0" with drive "0:2". A field
             // whose markers are missing keeps its default: null, or "NA" for the drive.
             int end = message.indexOf(") drive(");

             if (start != -1 && end != -1) {
                 client = message.substring(start+"Node(".length(), end).trim();
                }

             m_Logger.info("Client name in mount drive is : " + client);
            // Taken even when no Node( marker was found, in which case it holds the client left by
            // an earlier line.
            mountNodeName = client;

            // Get drive number from here.
             start = message.indexOf("drive(");
             end = message.indexOf(") volser(");
             if (start != -1 && end != -1) {
                drive = message.substring(start+"drive(".length(), end).trim();
             }



                // Find volser number from here.
                 start = message.indexOf("volser(");
                 end = message.indexOf(") partition(");

                 if(start != -1 && end != -1){
                 volser = message.substring(start+"volser(".length(), end).trim();
                 }

               // Find partition number from here.
                 start = message.indexOf("partition(");
                 end = message.indexOf(") mount");

                 if(start != -1 && end != -1){
                 partition = message.substring(start+"partition(".length(), end).trim();
                 }

                 /* An rc number other than zero indicates a mount error, so the
                  * volser-to-drive mapping is only recorded for an rc number of zero.
                  */

                 start = message.indexOf("rc=(");

                 if(start != -1 && end != -1){
                 // The rc value is everything after "rc=(" minus the last character of the
                 // message, so the closing ")" must end the message.
                 String rcStatusTemp = message.substring(start+"rc=(".length());
                 rcNumber = rcStatusTemp.substring(0,rcStatusTemp.length()-1);
                 }


                 if(rcNumber.equals("0")){
                 m_Logger.info("Setting volser-->partition-->drive mapping for Job " + jobDesc.getJobID() + ": " + volser + "-->" + partition + "-->" + drive);
                 // The 3320J Volser/Partition handler later reads this map with the same
                 // "volser-->partition" key to find the drive a tape was written on.
                 jobDesc.addTapeToDriveMap(volser+"-->"+partition, drive);
                 }else{
                 m_Logger.info("Not setting the volser-->partition-->drive mapping for Job " + jobDesc.getJobID() + " as the rc number is non-zero which indicates mount error");
                 }

        } else if (messageID.indexOf("SNBTMM5462O") != -1) {
            // SNBTMM5462O TMM: node(0000.00000.000000) drive(0:one) mount starts

            int start = message.indexOf("node(");
            int end = message.indexOf(") drive(");

            if (start != -1 && end != -1) {
                // Only the client field changes; no task or mapping is created for this line.
                client = message.substring(start+"node(".length(), end).trim();
            }
        } else if (messageID.indexOf("3301J") != -1) {
            // 3301J

            jobSummary = true;
        } else if ((messageID.indexOf("5654I") != -1) ||
                (messageID.indexOf("5674J") != -1) ||
                (messageID.indexOf("5705J") != -1)) {
            // 5674J Job Final Status Failed due to
            // 5705J Job Final Status Successful


            String taskstatus = jobDesc.getJobStatus();
            m_Logger.info("inside if taskstatus " + taskstatus);

            // Becomes true when any task ends up Failed, whether it was already Failed or just
            // took the Failed job status; only then is no placeholder added.
            boolean isFailedTaskPresent = false;
            BEXJobTasks tasks = jobDesc.getJobTasks();

            if (tasks != null) {
                Set keys = tasks.getKeys();
                Iterator iter = keys.iterator();

                while (iter.hasNext()) {
                    BEXTask task = tasks.getTask((String) iter.next());

                    String taskstatus1 = task.getTaskStatus();
                    m_Logger.info("inside the while loop taskstatus " + taskstatus1);
                    if (taskstatus1.equals("In Progress")) {
                        task.setTaskStatus(taskstatus);
                        if (task.getTaskStatus().equals("Failed")) {
                            // if one of the tasks has failedStatus then no need for dummy task.
                            isFailedTaskPresent = true;
                        }
                    } else if(taskstatus1.equals("Failed")){
                       isFailedTaskPresent = true;
                    }
                }


                // A Failed job whose tasks all ended in another status gets a placeholder task "0"
                // marked Failed, with the host name as its client, so the failure is shown against
                // a task.
                if (!isFailedTaskPresent && taskstatus.equals("Failed") ) {

                    taskID = "0";
                    task = new BEXTask();
                    task.setTaskID(taskID);
                    task.setJobID(jlogID);
                    task.setStartTime(timestamp);
                    task.setBackupType(jobDesc.getJobType());
                    task.setJobName(jobDesc.getJobName());
                    task.setTaskStatus(taskstatus);
                    task.setClient(m_HostName);
                    task.setDrive(jobDesc.getDrives());
                    // Registers the log's task ID against the jobTasks key; later lines look the
                    // key up with getTaskId before calling getTask. Placeholder tasks use the same
                    // ID for both.
                    jobDesc.addTask(taskID, taskID);
                    // jobTasks is created and attached to the descriptor only when first needed;
                    // the same pattern recurs wherever a task is added.
                    if (jobTasks == null) {
                       jobTasks = new BEXJobTasks();
                        jobDesc.setJobTasks(jobTasks);
                    }
                    jobTasks.addTask(task);
                    m_Logger.info("Added fake failed task " + taskID + "  " +
                                                                    jlogID + " " +
                                                                     timestamp + " " + "Failed" + " " +m_HostName);
                }
            }  else {
                // With no tasks at all, a placeholder task "0" is always added, whatever the job
                // status.
                taskID = "0";
                task = new BEXTask();
                task.setTaskID(taskID);
                task.setJobID(jlogID);
                task.setStartTime(timestamp);
                task.setBackupType(jobDesc.getJobType());
                task.setJobName(jobDesc.getJobName());


                if(taskstatus.equals("")||taskstatus==null){
                    task.setTaskStatus("Failed");
                }else{
                    task.setTaskStatus(taskstatus);
                }
                // The client prefers the node from a 3477J line, then the node from a mount line,
                // then the local host name.
                if(backupNodeName !=null && !backupNodeName.equals("")){
                    task.setClient(backupNodeName);
                }else if(mountNodeName!= null && !mountNodeName.equals("")){
                    task.setClient(mountNodeName);
                }else{    
                    task.setClient(m_HostName);
                }
                task.setDrive(jobDesc.getDrives());
                jobDesc.addTask(taskID, taskID);
                if (jobTasks == null) {
                    jobTasks = new BEXJobTasks();
                    jobDesc.setJobTasks(jobTasks);
                }
                jobTasks.addTask(task);
                m_Logger.info("added a dummy task " + taskID + "  " + jlogID + " " + timestamp + " " +
                                                                                    "Failed" + " " +task.getClient());
            }
        }

        int pos;

        if (jobSummary &&
                ((pos = message.indexOf("files failed:")) != -1) &&
                (messageID.indexOf("3309J") != -1)) {
            // 3309J Backup Job summary. No files failed during backup operation
            // 3309J Restore Job Summary. No files failed during restore operation
            String fileFailed = message.substring(0, pos).trim();
            m_Logger.info(" fileFailed " + fileFailed);
            task.setFilesFailed(fileFailed);
        }

        if (taskSummary &&
                ((pos = message.indexOf("Files backed up:")) != -1) &&
                (messageID.indexOf("3304J") != -1)) {
            // 3304J End backup of [datasource]

            task = jobTasks.getTask(taskID);

            task.setTotalFiles(message.substring(pos +
                    "Files backed up:".length()).trim());


            m_Logger.info(" Total Files " + message.substring(pos +
                    "Files backed up:".length()).trim());
        }

        if (messageID.indexOf("3314J") != -1) {
            // 3314J Restore Job summary. Files restored: 6. Files failed during the restore operation :0.
            task = jobTasks.getTask(taskID);
            pos = message.indexOf("Files restored:");

            // Everything after "Files restored:" up to the end of the message is stored, not only
            // the number.
            if (task != null && pos != -1) {
                task.setTotalFiles(message.substring(pos +
                        "Files restored:".length(),
                        message.length()).trim());
            }
        }

        if ((messageID.indexOf("3257J") != -1) ||
                (messageID.indexOf("3295J") != -1) ||
                (messageID.indexOf("648J") != -1) ||
                (messageID.indexOf("3878J") != -1) ||
                (messageID.indexOf("3261J") != -1)) {
            // 3257J Backup Task Starts
            // 3295J Restore Task Starts


            // ----- Task (2:11) Backup D: [2] starts at 09/28/07 3:11 PM using device TSB_POOL.
            // ----- Task (2:17) Restore C: [2] starts at 09/28/07 3:18 PM using device TSB_POOL.
            // Logic to separate the Task ID - skip the "----- Task " and take string upto "("
            int end = message.indexOf("(");
            // The task ID is the text after "----- Task " up to the first "("; for 648J it is
            // instead the text up to the first "of".
            taskID = message.substring((("----- Task").length()) + 1, end).trim();

            if (messageID.indexOf("648J") != -1) {
                taskID = message.substring((("----- Task").length()) + 1,
                                            message.indexOf("of")).trim();
            }

            // Each start line creates a new task, with the job's current type, name and drives,
            // and makes it the current task.
            task = new BEXTask();
            task.setTaskID(taskID);
            task.setJobID(jlogID);
            task.setStartTime(timestamp);
            task.setBackupType(jobDesc.getJobType());
            task.setJobName(jobDesc.getJobName());
            task.setDrive(jobDesc.getDrives());

            // Add the client name to the task as we will be displaying it in the log
            // sidelist if we detect an exception

            int start = message.indexOf("node");
            end = message.indexOf(",");

            if (start != -1 && end != -1) {
                client = message.substring(start + "node".length(), end).trim();
                task.setClient(client);
            }

            // Add the "disk" or "data source" to the task as it is needed for display
            // in the log sidelist

            start = message.indexOf("disk");
            end = message.lastIndexOf(")");

            if (start != -1 && end != -1) {
                source = message.substring(start + "disk".length(), end).trim();
                task.setDataSource(source);
            }

            String volser = "";
            String partition = "";

            if (messageID.indexOf("3878J") != -1) {
               // The volser runs from just after "volser" to the first comma and is not trimmed;
               // the partition runs from one character past "partition(s)" to the next ")". These
               // start lines have no client, so "N/A" is stored.
               int startIndex = message.indexOf("volser") + ("volser").length();
                    volser = message.substring(startIndex, message.indexOf(","));
                    int startIndex1 = message.indexOf("partition(s)") +
                            "partition(s)".length();
                    partition = message.substring(startIndex1 + 1,
                            message.indexOf(")", startIndex1));
                    task.setVolser(volser);
                    task.setPartition(partition);
                    task.setClient("N/A");
            }

            if (messageID.indexOf("3261J") != -1) {
                int startIndex = message.indexOf("volser") + ("volser").length();
                    volser = message.substring(startIndex, message.indexOf(")"));
                    task.setVolser(volser);
                    task.setClient("N/A");
            }



            // Volume Replication:
            // ----- Task (to replicate  E: [ARCHIVE]:7 => to replicate  ) starts at 07/17/08 7:02 PM using device ...

            if (messageID.indexOf("648J") != -1) {
                // For the sample above, the text before "=>" is "to replicate  E: [ARCHIVE]:7",
                // which gives client "E" and source "[ARCHIVE]:7". The destination side is split
                // the same way, on its first ":" and first "(".
                int toReplicateIndex = message.indexOf("to replicate");
                m_Logger.debug("toReplicateIndex = " + toReplicateIndex);

                if (toReplicateIndex != -1) {
                    int separatorIndex = message.indexOf("=>");
                    source = message.substring(toReplicateIndex, separatorIndex).trim();

                    m_Logger.debug("source String = " + source);

                    client = source.substring("to replicate".length(), source.indexOf(":")).trim();
                    source = source.substring(source.indexOf(":") + 1).trim();

                    m_Logger.debug("client = " + client + "source = " + source);

                    destination = message.substring(separatorIndex + 2).trim();
                    m_Logger.debug("destination String = " + destination);

                    destinationClient = destination.substring(0, destination.indexOf(":")).trim();
                    destination = destination.substring(destination.indexOf(":") + 1, destination.indexOf("(")).trim();

                    m_Logger.debug("destinationClient = " + destinationClient + "destination = " + destination);
                    task.setClient(client);
                    task.setDataSource(source);
                    task.setDestinationClient(destinationClient);
                    task.setDestination(destination);
                }
            }

            m_Logger.info(" added task " + taskID +" "+jlogID+" " +
                timestamp + " " + client + " " + source+destinationClient+" "+destination);

            if (jobTasks == null) {
                m_Logger.info(" jobtask is null");
                jobTasks = new BEXJobTasks();
                jobDesc.setJobTasks(jobTasks);
            }

            // Both the jobTasks entry and the ID registration are needed: later lines find the
            // task through getTaskId(taskID) and then getTask.
            jobTasks.addTask(task);
            jobDesc.addTask(taskID, taskID);
        }

        if ((messageID.indexOf("3261J") != -1) && (messageID.indexOf("Restore Task Starts") != -1)) {
            // SNBJH_3261J Restore Task Starts
            // ----- Task (Restore D: [] on [media server]) starts at 04/16/08 4:03 PM using device D:64kbounce.
            int end = message.indexOf("(");

            String m = message;
            taskID = message.substring((("----- Task").length()) + 1, end).trim();

            task = new BEXTask();
            task.setTaskID(taskID);
            task.setJobID(jlogID);

            task.setStartTime(timestamp);

            task.setBackupType(jobDesc.getJobType());
            task.setJobName(jobDesc.getJobName());
            task.setDrive(jobDesc.getDrives());

            int start = m.indexOf("volser");
            end = m.indexOf(")");
            task.setVolser(m.substring(start +
                "volser".length(), end).trim());

            if (jobTasks == null) {
                jobTasks = new BEXJobTasks();
                jobDesc.setJobTasks(jobTasks);
            }
            m_Logger.info("Restore tasks "+taskID+  " " + jlogID + " " + timestamp);
            jobTasks.addTask(task);
            jobDesc.addTask(taskID, taskID);
        }

        if ((messageID.indexOf("3258J") != -1) ||
                (messageID.indexOf("3700J") != -1) ||
                (messageID.indexOf("5696J") != -1)) {
            // 3258J Wrong tape in drive
            // 3700J Timeout failure to stage/destage
            // 5696J Access failure on a drive

            BEXJobTasks tasks = jobDesc.getJobTasks();

            // With no tasks yet, a placeholder task "0" marked Failed is added with the host name
            // as its client.
            if (tasks == null) {
                taskID = "0";
                task = new BEXTask();
                task.setTaskID(taskID);
                task.setJobID(jlogID);

                task.setStartTime(timestamp);

                task.setBackupType(jobDesc.getJobType());
                task.setJobName(jobDesc.getJobName());
                task.setDrive(jobDesc.getDrives());
                task.setTaskStatus("Failed");
                task.setClient(m_HostName);
                jobDesc.addTask(taskID, taskID);

                if (jobTasks == null) {
                    jobTasks = new BEXJobTasks();
                    jobDesc.setJobTasks(jobTasks);
                }
                m_Logger.info("job 1039816800 " + taskID+  " " + jlogID +
                                    " " + timestamp);
                jobTasks.addTask(task);
            } else {
                // Otherwise every task still In Progress is marked Failed, and a task whose drive
                // is still "NA" first gets the job's drives.
                Set keys = tasks.getKeys();
                Iterator iter = keys.iterator();

                while (iter.hasNext()) {
                    BEXTask task = tasks.getTask((String) iter.next());

                    if ((task != null) &&
                            task.getTaskStatus().equals("In Progress")) {
                        if (task.getDrive().equals("NA")) {
                            task.setDrive(jobDesc.getDrives());
                        }

                        task.setTaskStatus("Failed");
                    }
                }
            }
        }

        if ((messageID.indexOf("3849J") != -1) ||
            (messageID.indexOf("3850J") != -1)) {
           // Task (Retrying Backup C: on <node> started at 12/24/08 2:49 PM using device Dd64kb.00001)
           int end = message.indexOf("(");
           // The retry task ID is the first word after "----- Task " and before the first "("; the
           // client and source are read as on start lines, except that the source ends at the
           // first ")" rather than the last.
           taskID = message.substring((("----- Task").length()) + 1, end).trim();
           StringTokenizer st=new StringTokenizer(taskID, " ");
           if(st.hasMoreTokens())
           taskID=st.nextToken();

        
           int start = message.indexOf("node");
           end = message.indexOf(",");

           // These locals hide the client and source fields, so a retry line does not change the
           // values carried over for later lines.
           String client = "";
           if (start != -1 && end != -1) {
               client = message.substring(start + "node".length(), end).trim();
           }

           start = message.indexOf("disk");
           end = message.indexOf(")");

           String source = "";
           if (start != -1 && end != -1) {
               source = message.substring(start + "disk".length(), end).trim();
           }

           boolean taskFound = false;
           BEXJobTasks tasks = jobDesc.getJobTasks();

            // Reuse the first existing task with the same client/source,
            // otherwise create a new task

            if (tasks != null) {
                Set keys = tasks.getKeys();
                Iterator iter = keys.iterator();

                while (iter.hasNext()) {
                    BEXTask task = tasks.getTask((String) iter.next());

                    // Only the first task whose client and source both match is reused; its new
                    // log task ID is registered against the old task's key, so later lines with
                    // the new ID update the same task.
                    if (task.getClient().equals(client) &&
                            task.getDataSource().equals(source)) {

                        retryTask = true;
                        retryValues = client + "," + source + "," +
                                      task.getTaskID();
                        taskFound = true;
                        // gets the previous retried task ID.
                        String previousTaskId = task.getTaskID();

                        jobDesc.addTask(taskID, previousTaskId);
                        task.setTaskStatus(
                            "In Progress");
                        // The counter grows with each retry and is compared with the job's
                        // TSKRETRY value when a 3045E failure line arrives.
                        task.setRetryCounter(task.getRetryCounter()+1);
                        m_Logger.debug("BEXJobLogParser.parseLine()-> Resetting task state to empty ");
                        // Clearing the state removes a "Waiting-to-retry" mark left by an earlier
                        // failure.
                        task.setTaskState("");
                        break;
                        }
                }
                
            }



           // A retry with no matching task becomes a new task with a counter one above the new
           // task's starting value, and is recorded as the job's last task.
           if (!taskFound) {
                jobDesc.setLastTask(taskID);

                if (jobTasks == null) {
                    jobTasks = new BEXJobTasks();
                    jobDesc.setJobTasks(jobTasks);
                }
                task = new BEXTask();
                task.setTaskID(taskID);
                task.setJobID(jlogID);
                task.setStartTime(timestamp);
                task.setClient(client);
                task.setDataSource(source);
                task.setBackupType(jobDesc.getJobType());
                task.setJobName(jobDesc.getJobName());
                task.setDrive(jobDesc.getDrives());
                task.setRetryCounter(task.getRetryCounter()+1);
                jobDesc.addTask(taskID, taskID);
                m_Logger.info("Retrying task \"" + taskID + "\" was not found. So adding to jobTasks");
                jobTasks.addTask(task);
            }
        }
        
        if ((messageID.indexOf("3461J") != -1)) {
        // 3461J ... node <> disk <> of job ...
        	
        	int start=message.indexOf("node");
        	// The client lies between "node" and "disk", and the source between "disk" and "of
        	// job".
        	int end=message.indexOf("disk");
        	String client = "";
                 if(start!=-1 && end!=-1){
                 client = message.substring(start+"node".length(), end).trim();
                 }

                 start=message.indexOf("disk");
                 end=message.indexOf("of job");
                String source = "";
                if(start!=-1 && end!=-1){
                source = message.substring(start+"disk".length(), end).trim();
                }

        	BEXJobTasks tasks = jobDesc.getJobTasks();
    
        	if (tasks != null) {
                    Set keys = tasks.getKeys();
                    Iterator iter = keys.iterator();

                    while (iter.hasNext()) {
                        BEXTask task = tasks.getTask((String) iter.next());

                        // Only the first task matching both client and source is touched; it gets
                        // one more retry count and the retry fields are set, and no task is
                        // created.
                        if (task.getClient().equals(client) &&
                                task.getDataSource().equals(source)) {
					task.setRetryCounter(task.getRetryCounter()+1);
                        
                         retryTask = true;
                          retryValues = client + "," + source + "," +
                          task.getTaskID();
                        break;
                        }
                    }
                }
        }                           
        if ((messageID.indexOf("3327J") != -1)) {
            StringTokenizer st = new StringTokenizer(message, " ");
            String client = "";
            String source = "";
            // The first word is taken as the client and the second as the source. Every such line
            // adds a Failed task under the same ID "ttFake".
            if(st.hasMoreTokens()){
            client = st.nextToken();
            source = st.nextToken();
            task = new BEXTask();
            taskID = "ttFake";
            task.setTaskID(taskID);
            task.setJobID(jlogID);
            task.setStartTime(timestamp);
            task.setClient(client);
            task.setDataSource(source);
            task.setBackupType(jobDesc.getJobType());
            task.setJobName(jobDesc.getJobName());
            task.setDrive(jobDesc.getDrives());
            task.setTaskStatus("Failed");
            jobDesc.addTask(taskID, taskID);
            if (jobTasks == null) {
                    jobTasks = new BEXJobTasks();
                    jobDesc.setJobTasks(jobTasks);
            }
            jobTasks.addTask(task);
            }
        }

        if ((messageID.indexOf("3260J") != -1)) {
            // 3260J Done task Backup D: [2] of job ... in ... The status was "Successful" ...

            pos = message.indexOf("of");
            // The log task ID lies between "----- Done task " and the first "of"; for example
            // "----- Done task Backup D: [2] of job" gives "Backup D: [2]". After the lookup,
            // taskID holds the stored key.
            taskID = message.substring((("----- Done task").length()) + 1, pos).trim();

            String taskObj = jobDesc.getTaskId(taskID);
            task = jobTasks.getTask(taskObj);
            taskID = task.getTaskID();
            task.setEndTime(timestamp);
            m_Logger.info(" Done task timestamp " + timestamp);
        }

        if ((messageID.indexOf("3710J") != -1)) {
            // 3710J Task D: backup recorded statistics - ... KB transferred and 112 objects backed up. Task time was 12 s.

            pos = message.indexOf(":");
            // The log task ID lies between "Task " and the first ":", so "Task D: backup recorded"
            // gives "D".
            taskID = message.substring(("Task ").length(), pos).trim();

            String taskObj = jobDesc.getTaskId(taskID);
            task = jobTasks.getTask(taskObj);
            taskID = task.getTaskID();

            pos = message.indexOf("KB transferred");

            int end = message.indexOf("Task time");

            if (pos != -1 && end != -1) {
                String sizeInKB = (message.substring(pos +
                        "KB transferred".length(),
                        end).trim());

                 // The size is converted from KB to MB by dividing by 1024, so 2048 KB becomes
                 // 2.0.
                 String sizeInMB = String.valueOf((new Float(sizeInKB)).floatValue()/1024f);

                // For duplicate, migrate and volume replication jobs the size is parsed but not
                // stored as the task's total size.
                if (!jobDesc.getJobType().equals("duplicate") &&
                        !jobDesc.getJobType().equals("migrate") &&
                        !jobDesc.getJobType().equals("volume replication")) {
                    task.setTotalSize(sizeInMB);
                    m_Logger.info("Task backup MB " + sizeInMB + "" + sizeInMB);
                }
            }

            // Task time is whole seconds before "s.". For example, "Task time was 12 s." gives
            // 12000 ms. The last word between "Task time" and "s." is read as the number, so a
            // word such as "was" is skipped.
            pos = message.indexOf("s.");

            if (pos != -1 && end != -1) {
                long runTime;
                String taskTime = message.substring(end + "Task time".length(), pos).trim();
                runTime = ((new Long(taskTime.substring(taskTime.lastIndexOf(" ") + 1))).longValue())
                                                             * 1000;
                task.setRunTime(String.valueOf(runTime));
                m_Logger.info("Task backup runtime " + runTime);
            }

            // Drives are filled in before the status is set; the status is set last, so an
            // exception thrown by either parse above leaves the task's status unchanged.
            if (task.getDrive().equals("NA")) {
                task.setDrive(jobDesc.getDrives());
            }

            task.setTaskStatus("Successful");
        }

        if (jobSummary && message.trim().startsWith("Task ")) {
            // Task C: backup (5932) - Backup - Normal. Backup of local  is 95% complete

           pos = message.trim().indexOf("(");

            if (pos != -1) {
                // The ID runs from "Task " to the first "("; for example "Task C: backup (5932) -
                // Backup" gives "C: backup". Even when no key is registered, taskSummary is
                // switched on and the previous taskID stays current.
                taskID = message.substring(("Task ").length(),
                                            pos).trim();

                String taskObj = jobDesc.getTaskId(taskID);

                if (taskObj != null) {
                    task = jobTasks.getTask(taskObj);
                    taskID = task.getTaskID();
                }

                taskSummary = true;
            }
        }

        if (taskSummary && message.indexOf("Destination volser") != -1) {
            // Destination volser 215873, Partition 1

            task = jobTasks.getTask(taskID);

            int index = message.indexOf("Destination volser");
            // Everything after the label is stored, so "Destination volser 215873, Partition 1"
            // stores "215873, Partition 1".
            String destVolser = message.substring(index +
                    "Destination volser".length() + 1).trim();
            task.setDestinationVolser(destVolser);
            m_Logger.debug(" Destination Volser =  "+destVolser);

       }
       m_Logger.debug(" message is : --"+message+"--< and messageID is :--"+ messageID);
       if (taskSummary && messageID.indexOf("SNBJH_3320J") != -1) {
           // Volser 215873, Partition 1 changes on 14 May 2008

           task = jobTasks.getTask(taskID);

           int index = message.indexOf("Volser");
           String tempString = message.substring(index +
                   "Volser".length() + 1).trim();
           m_Logger.debug(" tempString is :"+ tempString +"---");
           // The volser is the first word after "Volser ", so "Volser 215873, Partition 1 changes"
           // gives "215873," with the comma kept.
           String destVolser = tempString.substring(0,tempString.indexOf(" "));
           m_Logger.debug(" tempString is :"+ destVolser +"---");
           task.setDestinationVolser(destVolser);

      }
        if (taskSummary && message.indexOf("Data migrated") != -1) {
            // Data migrated: 0 KB

            task = jobTasks.getTask(taskID);
            pos = message.indexOf("Data migrated");
            int pos2 = message.indexOf("KB");
            if (pos != -1 && pos2 != -1) {
                // The number lies between the label plus its colon and the first "KB"; "Data
                // migrated: 2048 KB" gives "2048", stored as 2048 / 1024 = 2.0 MB.
                String sizeInKB = (message.substring(pos +
                        "Data migrated".length() + 1,
                        pos2).trim());
                String sizeInMB = String.valueOf((new Float(sizeInKB)).floatValue()/1024f);
                task.setDataMigrated(sizeInMB);
                m_Logger.debug("Task Data Migrated = " + sizeInMB);
            }
        }
        if (taskSummary && message.indexOf("Data duplicated") != -1) {
           // Data duplicated: 0 KB

           task = jobTasks.getTask(taskID);
           pos = message.indexOf("Data duplicated");
           int pos2 = message.indexOf("KB");
           if (pos != -1 && pos2 != -1) {
               // Same rule as the migrated size: "Data duplicated: 512 KB" is stored as 0.5 MB.
               String sizeInKB = (message.substring(pos +
                       "Data duplicated".length() + 1,
                       pos2).trim());
               String sizeInMB = String.valueOf((new Float(sizeInKB)).floatValue()/1024f);
               task.setDataDuplicated(sizeInMB);
               m_Logger.debug("Task Data Duplicated = " + sizeInMB);
           }
        }

        if (taskSummary && message.indexOf("Destination tape") != -1) {
            // Destination tape 1, barcode NBU1, Container 1, Partition 1

            task = jobTasks.getTask(taskID);

            int index = message.indexOf("Destination tape");
            // As with Destination volser, the whole remainder after the label is stored.
            String destVolser = message.substring(index +
                    "Destination tape".length() + 1).trim();
            task.setDestinationVolser(destVolser);
            m_Logger.debug(" Destination Volser =  "+destVolser);

       }

        if ((messageID.indexOf("3324J") != -1)) {
            // SNBJH_3324J  [Backup client ...] type(free) scheduling to use remote backup device ...

            String taskObj = jobDesc.getTaskId(taskID);

            // The task is the one found through the current taskID, not one named on this line.
            task = jobTasks.getTask(taskObj);

            pos = message.indexOf(" ");

            if (pos != -1) {
                // The first word of the message is the client and the rest the data source; a
                // message with no space sets the client to "Restore" and leaves the source
                // unchanged.
                task.setClient(message.substring(0,pos));
                task.setDataSource(message.substring(pos,message.length()).trim());
            }else{
                task.setClient("Restore");
            }
        }

        if (jobSummary &&
                ((pos = message.indexOf("Total data on tape:")) != -1) &&
                (messageID.indexOf("3313J") != -1)) {
            // SNBJH_3313J Backup Job summary - Total data on tape: 7326 KB

            int end = message.indexOf("KB");

            String sizeInKB = (message.substring(pos +
                                                       "Total data on tape:".length(),
                                                       end).trim());
            // For the sample, 7326 KB becomes 7326 / 1024, about 7.15 MB, stored as the job's
            // total on tape.
            String sizeInMB = String.valueOf((new Float(sizeInKB)).floatValue()/1024f);
            jobDesc.setTotalTape(sizeInMB);
        }
        
        
//          Volser 252830, Partition 1 changes on 10 Jun 2008.
        int end;
        // Both labels are required; for "Volser 252830, Partition 1 changes", the volser is the
        // text between them with the comma removed, "252830", and the partition is the first word
        // after "Partition", "1".
        if (jobSummary &&
        		((pos = message.indexOf("Volser")) != -1) && 
        		((end = message.indexOf("Partition")) != -1)){
        	
        		if (messageID.indexOf("3320J") != -1){
                    task = jobTasks.getTask(taskID);

                    
                    if (pos != -1 && end != -1) {
                    	String volser = message.substring(pos + "Volser".length(), end).trim().replace(",", "").trim();
                    	String partition = message.substring(end + "Partition".length()).trim().split("\\s+")[0];
                    	// The drive comes from the map filled by the mount lines under the key
                    	// "252830-->1" for the example; without a mount record it is "NA".
                    	String drive = jobDesc.getDrive(volser+"-->"+partition);

                        if (drive == null) {
                            drive = "NA";
                        }
                        
                        m_Logger.debug("Setting drive for task " + task.taskID + " of Job " + jobDesc.getJobID() +
                            " --> " + drive);
                        task.addVolPartitionDrive(volser, partition, drive);

                        // After the triple is added, the task's volser, partition and drive are
                        // set from elements 0, 1 and 2 of the array getVolPartitionDrive returns,
                        // which need not be the values from this line.
                        String[] volPartitionDriveArry = task.getVolPartitionDrive();
                        String volserToSet = volPartitionDriveArry[0];
                        String partitionToSet = volPartitionDriveArry[1];
                        String driveToSet = volPartitionDriveArry[2];

                        // A tape record with this line's timestamp is kept on the task for each
                        // volser/partition line.
                        BEXTapeInformation tape = new BEXTapeInformation();
                        tape.setDateWritten(timestamp);
                        tape.setVolser(volser);
                        tape.setPartition(partition);
                        task.addVolPartition(tape);

                        task.setVolser(volserToSet);

                        task.setPartition(partitionToSet);
                        m_Logger.info("Setting drive for task " + task.taskID + " of Job " + jobDesc.getJobID() +
                            " --> " + drive+" timestamp "+timestamp);
                        task.setDrive(driveToSet);
                    }
                }
        	}
        else if (jobSummary &&
                (messageID.indexOf("3316J") != -1)) {
            // SNBJH_3316J  Volser EAG781L3 changes on 03 Jul 2008.

                    pos = message.indexOf("volser");
                    // The volser lies between "volser" and the last ")"; the drive and partition
                    // then come from the two-element lookup getDrivePartFromVolser returns, drive
                    // first.
                    int pos2 = message.lastIndexOf(")");
                    task = jobTasks.getTask(taskID);

                    if (pos != -1 && pos2 != -1 && task!=null) {
                        String volser = message.substring(pos +
                                                           "volser".length(),
                                                           pos2).trim();
                        String[] drPart = jobDesc.getDrivePartFromVolser(volser);

                        m_Logger.info("Setting drive for timestamp "+timestamp+" task " + task.taskID + " of Job " + jobDesc.getJobID() +
                            " --> " + drPart[0]);
                        BEXTapeInformation tape = new BEXTapeInformation();
                        tape.setDateWritten(timestamp);
                        tape.setVolser(volser);
                        tape.setPartition(drPart[1]);
                        task.addVolPartition(tape);

                        task.setVolser(volser);

                        task.setDrive(drPart[0]);
                        task.setPartition(drPart[1]);
                    }

        }

        if ((messageID.indexOf("3045E") != -1)) {
            // 3045E Task <id> of job ... failed ...

            pos = message.indexOf("Task ");
            int pos2 = message.indexOf("of job");
            // The log task ID lies between "Task " and "of job". This line also ends in E, so the
            // exception capture at the end of parseLine records it as well.
            taskID = message.substring(pos + "Task ".length(), pos2).trim();

            String taskObj = jobDesc.getTaskId(taskID);

            task = jobTasks.getTask(taskObj);
            m_Logger.debug("BEXJobLogParser.parseLine()->Task retry counter : " + task.getRetryCounter() + " Task retry defined for job: " + jobDesc.getTskRetry());

            // While the retry counter is below the job's TSKRETRY value, the task is also marked
            // as waiting for a retry; its status becomes Failed either way.
            if(task.getRetryCounter() < (jobDesc.getTskRetry())){
                        // set status to waiting for retry
            task.setTaskState("Waiting-to-retry");
            m_Logger.info("BEXJobLogParser.parseLine()->Task state : " + task.getTaskState());
            }

            task.setTaskStatus("Failed");

        }

        if ((messageID.indexOf("3642W") != -1) &&
                ((jobDesc.getJobType().equalsIgnoreCase("Restore")) ||
                (jobDesc.jobType.equalsIgnoreCase("Copy")))) {
            // SNBJH_3642W Task skipped since another computer is currently running it.

	BEXJobTasks tasks = jobDesc.getJobTasks();
            // This line carries no task ID, so the current taskID from an earlier line is used
            // when the job has tasks and that ID does not start with a letter; otherwise a
            // placeholder task "0" marked Failed is added.
            if( tasks != null && !Character.isLetter(taskID.charAt(0))){
        	    
        	    String taskObj = jobDesc.getTaskId(taskID);

                task = jobTasks.getTask(taskObj);

                task.setTaskStatus("Failed");
                
        	    }		
            
            else{
                taskID = "0";
                task = new BEXTask();
                task.setTaskID(taskID);
                task.setJobID(jlogID);
                task.setStartTime(timestamp);
                task.setBackupType(jobDesc.getJobType());
                task.setJobName(jobDesc.getJobName());
                task.setDrive(jobDesc.getDrives());
                task.setTaskStatus("Failed");
                task.setClient(m_HostName);
                jobDesc.addTask(taskID, taskID);

                if (jobTasks == null) {
                    jobTasks = new BEXJobTasks();
                    jobDesc.setJobTasks(jobTasks);
                }

                jobTasks.addTask(task);
            }
        }

        if ((messageID.indexOf("6025J") != -1)) {
            // SNBJH_6025J Job: Text(Dumping <source> ...) ...
            // SNBJH_6025J Job: Dumping <source> ...
            boolean sourceFound = false;
            String source = "";
            if ((pos = message.indexOf("Text(Dumping")) != -1) {
                 // The source is the first word after the label; for example "Job: Dumping /data
                 // now" gives "/data". message is overwritten here, so the exception capture
                 // further down sees only the shortened text.
                 message = message.substring(pos + "Text(Dumping".length(), message.length()).trim();
                 int pos2 = message.indexOf(" ");
                 source = message.substring(0, pos2);
                 sourceFound = true;
              } else if ((pos = message.indexOf("Dumping")) != -1) {
                  message = message.substring(pos + "Dumping".length(), message.length()).trim();
                  int pos2 = message.indexOf(" ");
                  source = message.substring(0, pos2);
                  sourceFound = true;
              }

            if(sourceFound){
            jobDesc.getJobTasks();
            // The source is written to the task found through the current taskID.
            String taskObj = jobDesc.getTaskId(taskID);

            task = jobTasks.getTask(taskObj);

            task.setDataSource(source);
            }
        }

        if ((messageID.indexOf("3498J") != -1)) {
            // SNBEHD_3498J ... RETENTION "7 WEEKS";SQLCKDB "XXXX";...

            pos = message.indexOf("RETENTION");

            if (pos != -1) {
                // Gets the value after the RETENTION key
                message = message.substring(pos + "RETENTION".length(),
                                            message.length());

                // Find where the next semi-colon is
                int pos2 = message.indexOf(";");

                 jobDesc.setRetentionDays(message.substring(0, pos2).trim());
            }

            // The TSKRETRY value is only taken when no TSKRETRYWAIT parameter is present

            pos = message.indexOf("TSKRETRY");
            int pos2 = message.indexOf("TSKRETRYWAIT");

            if(pos2 == -1 && pos != -1) {
                // The retry count is the text up to the next ";", parsed as an int; for example
                // "TSKRETRY 3;" gives 3.
                message = message.substring(pos + "TSKRETRY".length(),
                                                            message.length());

                 pos2 = message.indexOf(";");
                 String retryValue = message.substring(0, pos2).trim();
                 jobDesc.setTskRetry(Integer.parseInt(retryValue));
            }
            m_Logger.debug("BEXJobLogParser.parseLine()->Task retry defined for the job: " + jobDesc.getTskRetry());
        }
        if ((messageID.indexOf("3876J") != -1)) {
            // SNBEHD_3876J A copy of this backup image will be saved and will be retained for 2 days.

            pos = message.indexOf("will be retained for");
            int daysIndex = message.indexOf("days");
            if (pos != -1 && daysIndex != -1) {
                // For the sample, the text between "will be retained for" and "days" is "2";
                // message is overwritten with it.
                message = message.substring(pos + "will be retained for".length(),daysIndex);
                jobDesc.setRetentionDays(message.trim());

                 m_Logger.info("BEXJobLogParser.parseJobLog(): retention days for job id" + jobDesc.getJobID() + " is " + jobDesc.getRetentionDays());
             }
        }

        if ((messageID.indexOf("3477J") != -1)) {
            // 3477J No data selected under node

            m_Logger.info(" message is : "+message);
            pos = message.indexOf("No data selected under node");
            m_Logger.info(" s1 is : "+pos);
            if (pos != -1) {
                // The node is the first word after the label; it is kept in backupNodeName for the
                // placeholder task a later final status line may add.
                message = message.substring(pos +
                        "No data selected under node".length(), message.length()).trim();
                m_Logger.info(" message in nested if is : "+message);
                int pos2 = message.indexOf(" ");
                m_Logger.info(" s2 is : "+pos2);
                backupNodeName = message.substring(0, pos2).trim();
                m_Logger.info(" backupNodeName is : "+backupNodeName);
            }
        }

        if ((messageID.indexOf("3403J") != -1)) {
            // 3403J Job Condense Tape started on 09/24/07 at 04:03 using
            // device ... in slots ...

            jobDesc.setJobType("Condense");

            BEXJobTasks tasks = jobDesc.getJobTasks();

            // A condense job with no tasks gets a placeholder task "0" with the host name as
            // client; unlike other placeholders it gets no status here.
            if (tasks == null) {
                taskID = "0";
                task = new BEXTask();
                task.setTaskID(taskID);
                task.setJobID(jlogID);
                task.setStartTime(timestamp);
                task.setBackupType(jobDesc.getJobType());
                task.setJobName(jobDesc.getJobName());
                task.setDrive(jobDesc.getDrives());
                task.setClient(m_HostName);
                jobDesc.addTask(taskID, taskID);

                if (jobTasks == null) {
                    jobTasks = new BEXJobTasks();
                    jobDesc.setJobTasks(jobTasks);
                }

                jobTasks.addTask(task);
                m_Logger.info(" level23 " + timestamp);
            }
        }

        if ((messageID.indexOf("3401J") != -1)) {
            // 3401J Job Condense Tape Final status: Completed.
            jobDesc.setEndTime(timestamp);

            m_Logger.info(" level231 " + timestamp);

            String finalStatus = jobDesc.getJobStatus();
            BEXJobTasks tasks = jobDesc.getJobTasks();

            if (tasks != null) {
                Set keys = tasks.getKeys();
                Iterator iter = keys.iterator();

                while (iter.hasNext()) {
                    String taskKey = (String) iter.next();
                    BEXTask task = tasks.getTask(taskKey);

                    if (task != null) {
                        task.setEndTime(timestamp);
                        m_Logger.info(" level233 " + timestamp);

                        String taskStatus = task.getTaskStatus();

                        if (taskStatus.equals("In Progress")) {
                            // status of in progress for task - set to final status
                            task.setTaskStatus(finalStatus);
                        }
                    }
                }
            }
        }

        // SVH messages
        if ((messageID.indexOf("SNBSVH_220J") != -1)) {
        	// SVH_220J Job Backup BACKUP_SNAPVAULT started ... 
            pos = message.indexOf("type:");
            // The type runs from "type:" to the next ")". Since the "220J" branch near the top
            // also matched this ID, this later setJobType decides the final job type.
            int pos2 = message.indexOf(")",pos);
            if ((pos != -1) && (pos2 != -1)) {
                String backupType = message.substring(pos + "type:".length(), pos2).trim();
                
                m_Logger.info(" level 22 backuptype = " + backupType);
                
                if (backupType.equals("BACKUP_SNAPVAULT_INCR")) { 
                backupType = "Incr";
                }
                if (backupType.equals("BACKUP_SNAPVAULT_DIFR")) {
                    backupType = "Diff";
                }
        
            if (backupType.equalsIgnoreCase("Backup_XRS")) {
            	backupType = "BACKUP_ADVANCED RECOVERY OPEN STORAGE";
            } 

            if (backupType.equalsIgnoreCase("Restore_XRS")) {
            	backupType = "RESTORE_ADVANCED RECOVERY OPEN STORAGE";
            }

            
            if(backupType.equalsIgnoreCase("BACKUP_SNAPVAULT")){
            	backupType = "BACKUP_ADVANCED RECOVERY SNAPVAULT";
            }
            
            if(backupType.equalsIgnoreCase("RESTORE_SNAPVAULT")){
            	backupType = "RESTORE_ADVANCED RECOVERY SNAPVAULT";
            }

            m_Logger.info(" level23 backuptype " + backupType);
            
            jobDesc.setJobType(backupType);
            }
        }
        
        if ((messageID.indexOf("SNBSVH_230J") != -1)) {
            // SVH_230J ----- Task (E: ARCHIVE:7 of job <job name>) starts at 07/29/08 12:50 AM using remote backup device ...
        	
        	pos = message.indexOf("of job");
        	// The ID runs from "----- Task " to "of job"; the sample gives "(E: ARCHIVE:7", with
        	// the "(" kept.
        	taskID = message.substring((("----- Task").length()) + 1, pos).trim();
              task = new BEXTask();
              task.setTaskID(taskID);
              task.setJobID(jlogID);
              task.setStartTime(timestamp);
              task.setBackupType(jobDesc.getJobType());
              task.setJobName(jobDesc.getJobName());
              task.setDrive(jobDesc.getDrives());

              pos = message.indexOf("node:");
              int pos2 = message.indexOf(",");
              
              if (pos != -1 && pos2 != -1) {
                  // Adding one past "node" also skips the ":" of "node:"; the disk value below is
                  // read the same way.
                  client = message.substring(pos + "node".length()+1, pos2).trim();
                  task.setClient(client);
              }
              
              m_Logger.info(" Task on  " + timestamp + " taskid " + taskID + " client " + client);
              
              pos = message.indexOf("disk:");
              pos2 = message.indexOf(")");

              if (pos != -1 && pos2 != -1) {
                  source = message.substring(pos + "disk".length()+1, pos2).trim();
                  task.setDataSource(source);
              }

              if (jobTasks == null) {
                  jobTasks = new BEXJobTasks();
                  jobDesc.setJobTasks(jobTasks);
              }

              jobTasks.addTask(task);
              jobDesc.addTask(taskID, taskID);
        }
        
        if ((messageID.indexOf("SNBSVH_231J") != -1) || (messageID.indexOf("SNBDPH_649J") != -1)) {
        	// SVH_231J Task (E: ARCHIVE:7 of job <job name>) finished  in 46.698 s.
        	  
           pos = message.indexOf("of");
           // The prefix length here omits the trailing space, which trim makes harmless; the ID
           // ends at the first "of".
           taskID = message.substring((("----- Task").length()), pos).trim();
           String taskObj = jobDesc.getTaskId(taskID);
           task = jobTasks.getTask(taskObj);
        	if(task != null){
        	  taskID = task.getTaskID();
        	  task.setEndTime(timestamp);
        	  m_Logger.info("Task  end " + timestamp);
        	}
        	
        }
            
        
        if ((messageID.indexOf("SNBSVH_232J") != -1)) {
        	//SVH_232J Task E: ARCHIVE:7: 
        	//Completed successfully; Data volume size is 1.000 GiB (1000 MiB); Throughput was 5187 MB/min;
        	//Run time is 23 s; Completion status 0.

        	pos = message.indexOf(":");
        	// The log task ID lies between "Task " and the first ":".
        	taskID = message.substring(("Task ").length(), pos).trim();
            String taskObj = jobDesc.getTaskId(taskID);
            task = jobTasks.getTask(taskObj);
       taskID = task.getTaskID();
        	
        	pos = message.indexOf("Data volume");
        	int pos2 = message.indexOf("; Throughput");

        	if (pos != -1 && pos2 != -1) {
                String size = (message.substring(pos + "Data volume".length(), pos2).trim());
                // Leading words are dropped and binary units such as "GiB" are read as "GB"
                // before the size is passed to getMBSize().
                size = size.replaceFirst("^\\D*", "").replace("iB", "B");
                task.setTotalSize(getMBSize(size));
            }
       
            pos = message.indexOf("Run time");
            pos2 = message.indexOf(";", pos);

            if (pos != -1 && pos2 != -1) {
                String rtime = message.substring(pos + "Run time".length(),pos2).trim();
                // "is 23 s" in the documented sample is read as "0:0:23".
                rtime = rtime.replaceFirst("^\\D*", "").replaceFirst("^(\\d+) s$", "0:0:$1");
                // convertRunTime turns "0:0:23" into 23000 milliseconds.
                task.setRunTime(String.valueOf(convertRunTime(rtime)));
            }
               
           // Completion status is the number that follows its label. Codes 1, 4, 8 and 16 mean
           // failure. Any other non-zero code leaves the status unchanged.
           pos = message.indexOf("Completion status");
           pos2 = message.length();

            if (pos != -1 && pos2 != -1) {
                // The status is the run of digits right after the label; for example " 0." gives
                // "0".
                String status = (message.substring(pos + "Completion status".length(),pos2).trim()).replaceFirst("\\D.*$", "");
                if (status.equals("0")) {
                    task.setTaskStatus("Successful");
                }
                else if(status.equals("1") || status.equals("4") || status.equals("8") || status.equals("16")) {
                	//1=Block verification operation failed
                	//4=Disk Read Error
                	//8=Host Unavailable
                	//16=Internal Error
                    task.setTaskStatus("Failed");
                }
            }
        }
        
        if ((messageID.indexOf("SNBSVH_254J") != -1)) {
        	// Task AI_Archive:8(Archive) completed with status 0

        	pos = message.indexOf("(");
        	// The ID runs from "Task " to the first "("; the sample gives "AI_Archive:8". An ID
        	// that is not yet registered gets a new task under that ID.
        	taskID = message.substring((("Task ").length()), pos).trim();
                String taskObj = jobDesc.getTaskId(taskID);
                if(taskObj != null){
                task = jobTasks.getTask(taskObj);
                taskID = task.getTaskID();
                }else{
                    task = new BEXTask();
                    task.setTaskID(taskID);
                    task.setJobID(jlogID);
                    task.setStartTime(timestamp);
                    task.setBackupType(jobDesc.getJobType());
                    task.setJobName(jobDesc.getJobName());
                    task.setDrive(jobDesc.getDrives());

                    pos = message.indexOf("node:");
                    int pos2 = message.indexOf(",");

                    if (pos != -1 && pos2 != -1) {
                        client = message.substring(pos + "node".length()+1, pos2).trim();
                        task.setClient(client);
                    }

                    pos = message.indexOf("disk:");
                    pos2 = message.indexOf(")");

                    if (pos != -1 && pos2 != -1) {
                        source = message.substring(pos + "disk".length()+1, pos2).trim();
                        task.setDataSource(source);
                    }

                    if (jobTasks == null) {
                        jobTasks = new BEXJobTasks();
                        jobDesc.setJobTasks(jobTasks);
                    }

                    jobTasks.addTask(task);
                    jobDesc.addTask(taskID, taskID);
                }
        	
        	pos = message.indexOf("completed with status");
            

        if (pos != -1) {
            // The whole remainder after "completed with status" must equal a code exactly; any
            // other value leaves the status unchanged.
            String status = (message.substring(pos + "completed with status".length()).trim());
            if (status.equals("0")) {
                task.setTaskStatus("Successful");
            }
            else if(status.equals("1") || status.equals("4") || status.equals("8") || status.equals("16")) {
            	//1=Block verification operation failed
            	//4=Disk Read Error
            	//8=Host Unavailable
            	//16=Internal Error
                task.setTaskStatus("Failed");
            }
            }
        	}
        
        // Matching is by substring of the messageID token, which holds no spaces.
        if ((messageID.indexOf("SVH_253J") != -1)) {
        	// SVH_253J Total data volume is 403 MiB (403 MB).
        	
        		pos = message.indexOf("Total data volume");
        		if (pos != -1) {
        			String size = (message.substring(pos + "Total data volume".length()).trim());
        			// For the sample, "is 403 MiB (403 MB)." becomes "403 MB (403 MB).", which
        			// getMBSize reads as "403", stored as the job's total on tape.
        			size = size.replaceFirst("^\\D*", "").replace("iB", "B");
        			jobDesc.setTotalTape(getMBSize(size));
        			}
        }
        
        if ((messageID.indexOf("SVH_239") != -1)) {
            // 'Task AI_Archive:9(Archive) terminated: Writing files to multiple tapes is not allowed.'
            jobDesc.getJobTasks();
            pos = message.indexOf("of job");

            if(pos!=-1 ){
            // The ID runs from "Task " to "of job"; a line without "of job" changes nothing.
            taskID = message.substring(("Task ").length(), pos).trim();
            String taskObj = jobDesc.getTaskId(taskID);
            if(taskObj != null){
            task = jobTasks.getTask(taskObj);
            taskID = task.getTaskID();
            task.setTaskStatus("Failed");
            }
            }
        }
        
      if(messageID.indexOf("SNBSVH_355W")!=-1){
            //SNBSVH_355W Cannot create sequential backup device for node(<>) partition(<>). BACKUP_ADVANCED RECOVERY SNAPVAULT Job will be canceled.

                   taskID = "0";
    task = new BEXTask();
    task.setTaskID(taskID);
    task.setJobID(jlogID);
    task.setStartTime(timestamp);
    task.setBackupType(jobDesc.getJobType());
    task.setJobName(jobDesc.getJobName());
    task.setDrive(jobDesc.getDrives());
    task.setTaskStatus("Failed");
    
    // The client is read from the whole line, between "for node(" and the first ")" of the line,
    // not from message.
    String client = line.substring(
           line.indexOf("for node(") + ("for node(").length(),
           line.indexOf(")"));
    task.setClient(client);
    jobDesc.addTask(taskID, taskID);

    if (jobTasks == null) {
        jobTasks = new BEXJobTasks();
        jobDesc.setJobTasks(jobTasks);
    }

    jobTasks.addTask(task);
}
if(messageID.indexOf("SNBSVH_222J")!=-1){
    //Job will proceed without catalog backup but all database files will be checkpointed,XXXX),SQLCKDB="NO",SOFBCK="YES",RETENT_DI="NO",RETENT_D="1 WEEKS";
    //need to display the RETENT_D parameter. 1 WEEKS.

    pos = message.indexOf("RETENT_D=");
    // Searching for "RETENT_D=" with the "=" skips the "RETENT_DI=" key; the sample stores "\"1
    // WEEKS\"" with its quotes.
    int pos2 = message.indexOf(";", pos);
    if (pos != -1 && pos2 != -1) {
        message = message.substring(pos + "RETENT_D".length()+1, pos2).trim();
        jobDesc.setRetentionDays(message);
    }
}
if(messageID.indexOf("SNBSVH_221J")!=-1){
     //setJobEndTime.
    jobDesc.setEndTime(timestamp);
    m_Logger.info(" Endtime 1232 " + timestamp);
}


/***************Capturing exception messages *****************/

            int pos2 = messageID.length()-1;
            // Only the last character of the ID is tested for E, W or F; the 5406O and 5440J IDs
            // are captured too and keep the default severity "Error".
            if ((messageID.indexOf("E", pos2) != -1)  ||
                (messageID.indexOf("W", pos2) != -1)  ||
                (messageID.indexOf("F", pos2) != -1) ||
                messageID.indexOf("5406O")!=-1 ||
                messageID.indexOf("5440J")!=-1) {
                // An exception list is attached to the descriptor only when a capturable line
                // appears.
                if (jobExceptions == null) {
                    jobExceptions = new BEXJobExceptions();
                    jobDesc.setJobExceptions(jobExceptions);
                }

                boolean clientPresent = false;
                String exceptionClient = "";
                String exceptionLevel = "Job";
                String severity = "Error";

                if (messageID.charAt(pos2) == 'E') 	{
                    severity = "Error";
                } else if (messageID.charAt(pos2) == 'W') {
                    severity = "Warning";
                } else if (messageID.charAt(pos2) == 'F') {
                    severity = "Fatal";
                }

                /* The exception number follows the first underscore of the messageID.
                 * Without an underscore, the messageID is scanned serially and the
                 * number starts at the first digit.
                 */

                pos = messageID.indexOf("_");

                // The number sits between the first "_" and the last character: SNBJH_3045E gives
                // "3045". Without an underscore, SNBEHD4215E scans to the first digit at index 6,
                // steps back to 5, and gives "4215".
                if (pos == -1) {
                    pos = 0;
                    while (!Character.isDigit(messageID.charAt(pos))) {
                        pos++;
                    }
                    pos--;
                }

                String exceptionNumber = messageID.substring(pos + 1,
                                                             pos2).trim();

                 // Set by the SVH branches below once pos and pos2 frame a task ID inside message;
                 // the ID is resolved after the job-error check.
                 boolean extractException = false;

                // the task id follows "task (" or "Task ("
                if ((messageID.indexOf("SVH_152E") != -1) ||
                    (messageID.indexOf("SVH_153E") != -1) ||
                    (messageID.indexOf("SVH_154E") != -1) ||
                    (messageID.indexOf("SVH_402E") != -1) ||
                    (messageID.indexOf("SVH_403E") != -1) ||
                    (messageID.indexOf("SVH_442E") != -1)) {
                    String taskConstant = "";
                    // With neither spelling present taskConstant stays empty and the search is for
                    // a bare "(".
                    if (message.indexOf("task ") != -1) {
                        taskConstant = "task ";
                    } else if (message.indexOf("Task ") != -1) {
                        taskConstant = "Task ";
                    }

                    pos = message.indexOf(taskConstant + "(");
                    pos2 = message.lastIndexOf(")");

                    // For these two IDs the ID ends at the first ")" instead of the last.
                    if ((messageID.indexOf("SVH_403E") != -1) || (messageID.indexOf("SVH_442E") != -1)) {
                        pos2 = message.indexOf(")");
                    }

                    if (pos != -1 && pos2 != -1) {
                        // Skips the task word and its "(", so pos points at the first character of
                        // the ID.
                        pos = pos + taskConstant.length() + 1;
                        extractException = true;
                    }
                } else if ((messageID.indexOf("SVH_273E") != -1)) {
                    pos = message.indexOf("task ");
                    pos2 = message.indexOf("because other");

                    if (pos != -1 && pos2 != -1) {
                        pos += ("task ").length();
                        extractException = true;
                    }
                }
               /** SVH exceptions messages *****************/

                else if ((messageID.indexOf("SVH_274E") != -1)||
                		(messageID.indexOf("SVH_276E") != -1)){
                	// SVH_276E Task Task Backup <> cannot be started because other tasks failed or were canceled.
                	pos = message.indexOf("Task ");
                    pos2 = message.indexOf("cannot ");

                    if (pos != -1 && pos2 != -1) {
                        pos += ("Task ").length();
                        extractException = true;
                    }
                	
                }
                else if ((messageID.indexOf("SVH_459W") != -1)){
//                	SNBSVH_459W Task(Task AI_ARCHIVE14(Restore) number 193. **) 
//                	          completed but selection
//                	contained files not present in the backup images.
                    pos = message.indexOf("Task (");
                    pos2 = message.indexOf(")");

                    if (pos != -1 && pos2 != -1) {
                        // pos + 6 skips the whole "Task (" marker.
                        pos = pos + ("Task ").length()+1;
                        extractException = true;
                    }
                }
 
                else if ((messageID.indexOf("SVH_238W") != -1)){
//                SNBSVH_238W Task Task AI_Archive:6(Archive) (file history selected) completed - 6 file(s) not found for backup.
                    pos = message.indexOf("Task ");
                    pos2 = message.indexOf("file history");

                    if (pos != -1 && pos2 != -1) {
                        pos = pos + ("Task ").length();
                        extractException = true;
                    }
                }
                
                
                else if ((messageID.indexOf("SVH_275W") != -1)){
//              SVH_275W Task Task Backup <> using BASE backup type failed at snapshot creation with error 0X8004230F: The VSS snapshot set has been aborted before it could be committed.
                    pos = message.indexOf("Task ");
                    pos2 = message.indexOf(" using BASE");

                    if (pos != -1 && pos2 != -1) {
                        pos = pos + ("Task ").length();
                        extractException = true;
                    }
                }
                
   // for job messages
                else if (((pos2 = message.indexOf("task ")) == -1 && (pos2 = message.indexOf("Task ")) == -1)
                        || message.indexOf("task skipped") != -1) {
                    if ((pos2 = message.indexOf("node")) != -1) {
                        // The client is the first word after "node" plus one character; for
                        // example "node <srv1>, disk" gives "<srv1>,", the comma cut gives
                        // "<srv1>", and the angle brackets are removed to give "srv1".
                        String message1 = message.substring(pos2+("node").length()+1, message.length());
                        int spaceIndex = message1.indexOf(" ");

                        if (spaceIndex != -1) {
                            String clsnt = message1.substring(0, spaceIndex).trim();
                            int closeIndex;

                            if ((pos2 = clsnt.indexOf(",")) != -1) {
                                clsnt = clsnt.substring(0, pos2);
                            } else if ((pos2 = clsnt.indexOf("(")) != -1
                                    && (closeIndex = clsnt.indexOf(")")) != -1) {
                                clsnt = clsnt.substring(pos2 + 1, closeIndex);
                            }

                            clsnt = clsnt.replace('<', ' ').trim();
                            clsnt = clsnt.replace('>', ' ').trim();

                            exceptionClient = clsnt;
                            exceptionLevel = "Client";
                            clientPresent = true;
                        }
                    } else if ((pos2 = message.indexOf("Warning: No tasks started in job"))!=-1) {
                		// This warning is recorded against the local host at job level.
                		exceptionClient = m_HostName;
					exceptionLevel = "Job";
                		clientPresent = true;
                    }
                } else {
                    // The ID is the two characters after the task word, with "]" or "." removed;
                    // for example "Task 7. failed" gives "7". Only IDs that start with a
                    // non-letter are looked up, and clientPresent becomes true even when no task
                    // is found, leaving the client empty.
                    taskID=message.substring(pos2+("task ").length(), pos2+("task ").length()+2).trim();

                    if (taskID.indexOf("]") != -1) {
                        taskID = StringUtil.replace(taskID, "]", " ").trim();
                    }
                    
                    if (taskID.indexOf(".") != -1) {
                        taskID = StringUtil.replace(taskID, ".", " ").trim();
                    }
                    char firstChar = taskID.charAt(0);
                    if (!Character.isLetter(firstChar)) {
                        String taskObj = jobDesc.getTaskId(taskID);

                        task = jobTasks.getTask(taskObj);
                        if(task !=null)
                        {
                        String clsnt = task.getClient();
                        exceptionClient = clsnt;
                        exceptionLevel = "Client";
                        }
                        //set client
                        clientPresent = true;
                    }
                }

                // job level errors are reported against the media server
                for (int i = 0; i < BU_BEX_SVH_JOB_ERRORS.length; i++) {
                    if (messageID.indexOf(BU_BEX_SVH_JOB_ERRORS[i]) != -1) {
                        exceptionClient = m_HostName;
                        exceptionLevel = "Job";
                        clientPresent = true;
                    }
                }

if (extractException) {
    // The ID between pos and pos2 is resolved only when it starts with a non-letter and a task is
    // found; only then does the exception get that task's client.
    taskID = message.substring(pos, pos2).trim();

        char firstChar = taskID.charAt(0);

        if (!Character.isLetter(firstChar)) {
            String taskObj = jobDesc.getTaskId(taskID);
            task = jobTasks.getTask(taskObj);

            if (task != null) {
                String clsnt = task.getClient();
                exceptionClient = clsnt;
                exceptionLevel = "Client";
                clientPresent = true;
            }
        }
    }

                // Lines for which no client or job level was settled are not recorded. For the
                // three IDs below, an exception is recorded only once the job status is no longer
                // "In Progress"; all others are recorded as soon as they are read.
                if (clientPresent) {

                	if(messageID.indexOf("SNBEHD4215E") != -1 || messageID.indexOf("SNBEHD4281E") != -1 || messageID.indexOf("SNBEHD4247E") != -1){
                		if(!jobDesc.getJobStatus().equals("In Progress")){
                	
                       exception = new BEXException();
                        exception.setSeverity(severity);
                        exception.setExceptionTime(timestamp);
                        exception.setJobID(jlogID);
                        exception.setMessage(message);
                        exception.setMessageNumber(exceptionNumber);
                        exception.setClientName(exceptionClient);
                        exception.setExceptionLevel(exceptionLevel);
                        
                         jobExceptions.addException(exception);
                     
                        }

                	}else{

                	exception = new BEXException();
                    exception.setSeverity(severity);
                    exception.setExceptionTime(timestamp);
                    exception.setJobID(jlogID);
                    exception.setMessage(message);
                    exception.setMessageNumber(exceptionNumber);
                    exception.setClientName(exceptionClient);
                    exception.setExceptionLevel(exceptionLevel);
                    
                     jobExceptions.addException(exception);
                }
               }
            }
            
       }

    /**
     *
     * @param line Line to parse
     * @throws UnexpectedLogLineException if the line has fewer tokens than expected
     *
     */

    private void decomposeLine(String line) throws UnexpectedLogLineException {
        // sample string
        // 156 bexsvc 2590252528 221 Job BACKUP_FULL_00003 started on 10/06/07 at 13:54 using device TSB Pool.
        m_Logger.info("in decomposeline : " + line);

        // Tokens are split on single spaces; the offset arithmetic below assumes exactly one space
        // between each of the first eight tokens, since the message is cut from the original line
        // at that offset.
        StringTokenizer tokenizer = new StringTokenizer(line, " ");

        final int EXPECTED_TOKENS = 8;

        // Eight tokens are needed: two leading tokens, weekday, month, day, time, year and the
        // message ID.
        if (tokenizer.countTokens() < EXPECTED_TOKENS) {
            throw new UnexpectedLogLineException(line);
        }

        int start = 0;

        IPaddr = tokenizer.nextToken();
        start += IPaddr.length()+1;

        module = tokenizer.nextToken();
        start += module.length()+1;

        String wday = tokenizer.nextToken();
        start += wday.length()+1;

        String month = tokenizer.nextToken();
        start += month.length()+1;

        String day = tokenizer.nextToken();
        start += day.length()+1;

        String time = tokenizer.nextToken();
        start += time.length()+1;

        String year = tokenizer.nextToken();
        start += year.length()+1;

        // The date tokens are reordered into "MMM dd yyyy HH:mm:ss", the pattern time2milli
        // parses.
        timestamp = time2milli(month + " " + day + " " + year + " " +
                time);

        messageID = tokenizer.nextToken();
        start += messageID.length()+1;

        // The message is everything after the message ID, trimmed.
        message=line.substring(start).trim();

	m_Logger.info( " 8 tokens 1:"+ IPaddr+" 2:"+  module+ " 3:"+  wday+ " 4:"+ month+
                                " 5: "+ day+  " 6:"+  time+" 7:"+  year+ " 8:"+messageID);
        	 m_Logger.info("message " + message);

    } // decomposeLine

    /**
     * Thrown for job log lines that do not have the expected number of tokens.
     */

    private class UnexpectedLogLineException extends Exception {
        /**
         * The exception carries the rejected line as its message, which parseLine logs before
         * skipping it.
         */
        private static final long serialVersionUID = -8542626910916295924L;

        private UnexpectedLogLineException(String line) {
            super(line);
        } // UnexpectedLogLineException
    }

    /** Generates an exception when a job is abruptly closed out
     */

    public void closeOutJob(BEXJobDescriptor jobDesc) {
        try {
        	// Marks the job complete and as having new activity, then adds an exception with
        	// severity "Unknown", number "0", no client and the job's start time, creating the
        	// exception list when the descriptor has none.
        	jobDesc.setJobCompletion(true);
            jobDesc.setNewActivity(true);
            BEXException exception = new BEXException();
            exception.setMessage(UNKNOWN_WARNING);
            exception.setExceptionTime(jobDesc.getStartTime());
            exception.setSeverity(UNKNOWN_STATUS);
            exception.setMessageNumber("0");
            BEXJobExceptions jobExceptions = jobDesc.getJobExceptions();

            if (jobExceptions == null) {
                jobExceptions = new BEXJobExceptions();
                jobDesc.setJobExceptions(jobExceptions);
            }

            jobExceptions.addException(exception);
        } catch (Exception e) {
            m_Logger.warn("Exception caught in closeOutJob()");
            m_Logger.error(e);
        }
    }

    // Converts a start time in the MM/dd/yy hh:mm a format to milliseconds
    private String reformatStartTime(String startTime) {
        // Parses in the default locale and time zone; an unparsable time is logged and returned as
        // "0".
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a");

        try {
            Date date = dateFormat.parse(startTime);
            long time = date.getTime();
            return Long.toString(time);
        } catch (ParseException pe) {
            m_Logger.error(pe);
        }

        return "0";
    }

    private String stripCommaSeparator(String number) {
        // Removes every comma, so "1,234,567" becomes "1234567"; it does not look at the locale.
        StringTokenizer tokenizer = new StringTokenizer(number, ",");
        StringBuffer sb = new StringBuffer();

        while (tokenizer.hasMoreTokens()) {
            sb.append(tokenizer.nextToken());
        }

        return sb.toString();
    }

    /** Converts a size which can be in terms of TB, GB, MB, KB, B or bytes to MB */

    private String getMBSize(String size) {
        // 1MB = 1024 * 1024 bytes, 1KB = 1024 bytes
        int unitIndex = size.indexOf("TB");
        if (unitIndex != -1) {
            String gbSize = size.substring(0, unitIndex).trim();
			gbSize = removeLocaleSpecificFormatting(gbSize);
            // For example "2 TB" gives 2 * 1024 * 1024 = "2097152.0".
            float mbValue = (new Float(gbSize)).floatValue() * 1024f * 1024f;
            m_Logger.debug("After removing locale settings gbSize = " + gbSize +
				" After converting to MB = " + mbValue);
            return Float.toString(mbValue);
        }

        unitIndex = size.indexOf("GB");
        if (unitIndex != -1) {
            String gbSize = size.substring(0, unitIndex).trim();
			// A number the locale cannot fully parse becomes "0", so the result is then "0.0".
			gbSize = removeLocaleSpecificFormatting(gbSize);
            float  mbValue = (new Float(gbSize)).floatValue() * 1024f;
            m_Logger.debug("After removing locale settings gbSize = " + gbSize +
                " After converting to MB = " + mbValue);
            return Float.toString(mbValue);
        }
	
	unitIndex = size.indexOf("MB");
        if (unitIndex != -1) {
            String mbSize = size.substring(0, unitIndex).trim();
			// The MB branch returns the cleaned number without a float conversion, so "1,024 MB"
			// gives "1024" in a locale that uses commas for grouping.
			mbSize = removeLocaleSpecificFormatting(mbSize);
            
            m_Logger.debug("After removing locale settings mbValue = " + mbSize +
                " After converting to MB = " + mbSize);
            return mbSize;
        }

        unitIndex = size.indexOf("KB");
        if (unitIndex != -1) {
            String kbSize = size.substring(0, unitIndex).trim();
            kbSize = removeLocaleSpecificFormatting(kbSize);
            // For example "512 KB" gives 512 / 1024 = "0.5".
            float mbValue = (new Float(kbSize)).floatValue() / 1024f;
            m_Logger.debug("After removing locale settings kbSize = " + kbSize +
                " After converting to MB = " + mbValue);
            return Float.toString(mbValue);
        }

        unitIndex = size.indexOf("B");
        if (unitIndex != -1) {
            String bSize = size.substring(0, unitIndex).trim();
            bSize = removeLocaleSpecificFormatting(bSize);
            float mbValue = (new Float(bSize)).floatValue() / (1024f * 1024f);
            m_Logger.debug("After removing locale settings bSize = " + bSize +
                " After converting to MB = " + mbValue);
            return Float.toString(mbValue);
        }

        unitIndex = size.indexOf("bytes");
        if (unitIndex != -1) {
            String bSize = size.substring(0, unitIndex).trim();
            bSize = removeLocaleSpecificFormatting(bSize);
            float mbValue = (new Float(bSize)).floatValue() / (1024f * 1024f);
            m_Logger.debug("After removing locale settings bSize = " + bSize +
                " After converting to MB = " + mbValue);
            return Float.toString(mbValue);
        }

        // A size with none of the units gives "0".
        return "0";
    }
    // End of getMBSize


    /** Converts a throughput given in MB/min or KB/min into MB/sec
     *
     * @param throughput The throughput followed by its unit
     * @return Returns the throughput in MB/sec
     *
     * */

    private String convertThroughput(String throughput) {
        int unitIndex = throughput.indexOf("MB/min");

        if (unitIndex != -1) {
            String rate = throughput.substring(0, unitIndex).trim();

            // Commas are dropped whatever the locale before the number is parsed.
            if(rate.indexOf(',')!=-1) {
            rate = stripCommaSeparator(rate);
            }


            float mbPerSec;

            // Whole numbers are parsed as long and decimals as float; for example "600 MB/min"
            // gives 600 / 60 = "10.0".
            if(rate.indexOf('.')==-1) {
              mbPerSec=(float)Long.parseLong(rate)/60f;
            }
            else {
                mbPerSec = (new Float(rate)).floatValue() / 60f;
            }

            return Float.toString(mbPerSec);
        }

        unitIndex = throughput.indexOf("KB/min");

        if (unitIndex != -1) {
            String rate = throughput.substring(0, unitIndex).trim();

            if(rate.indexOf(',')!=-1) {
                rate = stripCommaSeparator(rate);
            }

            float mbPerSec;

            if(rate.indexOf('.')==-1) {
              // For example "1,200 KB/min" gives 1200 / (60 * 1024) = "0.01953125".
              mbPerSec=(float)Long.parseLong(rate)/(60f * 1024f);
            }
            else {
                mbPerSec = (new Float(rate)).floatValue() / (60f * 1024f);
            }

            return Float.toString(mbPerSec);
        }

        // A throughput with neither unit gives "0".
        return "0";
    }

    // End of convertThroughput

    /** Converts run time in hours/minutes/seconds to milliseconds
     *
     * @param rtime A string indicating the run time in terms of hrs:mins:secs
     *
     * @return A conversion of run time to milliseconds
     */

    private String convertRunTime(String rtime) {
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        StringTokenizer st = new StringTokenizer(rtime, ":");

        // Only a value with exactly three colon-separated parts is converted; anything else gives
        // "0". Non-numeric parts throw NumberFormatException.
        if (st.countTokens() == 3) {
            hours = Integer.parseInt(st.nextToken());
            minutes = Integer.parseInt(st.nextToken());

            seconds = Integer.parseInt(st.nextToken());
        }

        long totalTime = 0;
        // "1:02:03" gives (3600 + 120 + 3) * 1000 = 3723000. The sum is done in int before
        // widening, so totals above about 596 hours overflow.
        totalTime = ((hours * 3600) + (minutes * 60) + (seconds)) * 1000;

        return Long.toString(totalTime);
    }

    // End of convertRunTime

    public String time2milli(String ts) {
        // Month names are read in English whatever the default locale, in the default time zone; a
        // date that fails to parse is logged and gives "0", which then becomes the timestamp of
        // the line.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MMM dd yyyy HH:mm:ss", Locale.US);

        try {
            Date d = dateFormat.parse(ts);
            long t = d.getTime();

            return Long.toString(t);
        } catch (ParseException pe) {
            m_Logger.error(pe);
        }

        return "0";
    }


    public String getTimestamp(String line) {
    	
        // Skips three tokens and reads month, day, time and year from tokens four to seven, as
        // decomposeLine does. Unlike time2milli it parses in the default locale, so month names
        // must match that locale; fewer than seven tokens throws NoSuchElementException.
        StringTokenizer tokenizer = new StringTokenizer(line, " ");

        tokenizer.nextToken();
        tokenizer.nextToken();
        tokenizer.nextToken();

        String month = tokenizer.nextToken();
        String day = tokenizer.nextToken();
        String time = tokenizer.nextToken();
        String year = tokenizer.nextToken();

        String date = month + " " + day + " " + year + " " + time;
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MMM dd yyyy HH:mm:ss");

        try {
            Date d = dateFormat.parse(date);
            long t = d.getTime();

            return Long.toString(t);
        } catch (ParseException pe) {
            m_Logger.error(pe);
        }

        return "0";
    }

    public static void test() {
        try {
            Map m_allJobs = new HashMap();
            List allJobs = new ArrayList();
            // Uses a fixed directory, and if the directory does not exist list returns null and
            // the outer catch logs the failure.
            File fileDir = new File("c:\\bex\\logs");
            String[] files = fileDir.list();
            //Array of all files
            for (int i = 0; i < files.length; i++) {
                int index = files[i].indexOf(".log");
                //just the log files
                if (index != -1) {
                    try {
                        // try to convert to Long, if it can't be converted, its not a log
                        Long.valueOf(files[i].substring(0, index),16);
                        m_Logger.warn("Adding " + files[i] + " to list");
                        allJobs.add(files[i].substring(0, 8));
                    } catch (NumberFormatException nfe) {
                        m_Logger.error(CN + ".test()->NumberFormatException caught: " + nfe);
                    }
                }
            }

            m_Logger.warn("Array size: " + allJobs.size());

            Iterator iter = allJobs.iterator();
            while (iter.hasNext()) {
                // logfile is the Log File Name
                String logfile = (String) iter.next();

                // Every file uses the shared instance; refreshConfig re-reads the log directory
                // before each parse.
                BEXJobLogParser jobParser = BEXJobLogParser.getInstance();
                jobParser.refreshConfig();

                BEXJobDescriptor bexJob = new BEXJobDescriptor();
                String keyName = logfile;
                bexJob.setJobID(keyName);

                // Each job starts as Successful, so parseJobLog's final step marks every task
                // still In Progress as Successful unless a log line changes the job status.
                bexJob.setJobStatus("Successful");
                bexJob.setExpireDate(0L);

                m_allJobs.put(keyName, bexJob);

                try {
                    m_Logger.warn("About to parse  jobId: " +keyName);
                    jobParser.parseJobLog(keyName, bexJob);
                    // After each parse, the exception and activity XML are generated from the
                    // filled descriptor; a failure for one job is logged and the loop moves on.
                    BEXGenerateXML xmlGenerators = BEXGenerateXML.getInstance();
                    xmlGenerators.generateBEXExceptionsXML(bexJob);
                    xmlGenerators.generateBEXActivityXML(bexJob);

                } catch (Exception e) {
                    m_Logger.error(CN + ".test()->Exception(1) caught : " + e);
                }

            }

        } catch (Exception e) {
            m_Logger.error(CN + ".test()->Exception(2) caught : " + e);
        }
    }


    /** This method removes locale specific formatting for numbers that have
     * two kinds of characters - Digits (integer or decimal places) and Non-Digit
     * characters (Periods and commas that have locale specific meaning). What
     * this method does is to enable the parsing of the input string by using
     * the number format corresponding to the system's locale setting.
     * @param number String representation of a number that contains locale
     * specific non-Digit characters
     * @return String representation of the same number after removing the
     * locale characters. For example, 1,024.05 is turned into 1024.05. This is
     * done so that the returned number can be manipulated further such as by
     * parsing it using the standard Java API constructors. Returns "0" if the
     * number cannot be parsed completely.
     */

    static String removeLocaleSpecificFormatting(String number){
        String logPrefix = "BEXJobLogParser.removeLocaleSpecificFormatting():";
		String retVal = "0";

        // Initialize the parsing position
        m_ParsePosition.setIndex(0);

        try {
            Number n = m_Nf.parse(number, m_ParsePosition);
            // The whole string must be consumed: "12abc" stops at index 2 of 5 and is rejected,
            // while "1,024.05" in a locale with comma grouping is fully consumed.
            if (number.length() != m_ParsePosition.getIndex() || n == null) {
                throw new ParseException(logPrefix +
                " Exception when parsing number " + number +
                " due to string length (" + number.length() + ")" +
                " and ParsePosition index (" + m_ParsePosition.getIndex() +
                ") mismatch ", number.length());
            }
			// Parsed again and printed with the standard toString, so "1,024.05" becomes "1024.05"
			// and "1,024" becomes "1024", a form Float and Long can read.
			retVal = m_Nf.parse(number).toString();
        } catch (ParseException pe) {
            m_Logger.error(logPrefix +
                " Exception caught when parsing " + number, pe);
			// On failure the result is "0" and the exception is both logged and passed to
			// Module.redirectException.
			retVal = "0";
            Module.redirectException(pe);
        }
		return retVal;
    }
}
