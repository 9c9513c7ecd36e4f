/*
 * Runs the bperror -all command, or reads a file produced by a realtime parser, from a persisted
 * start time, and turns each log line into entries in a caller-supplied map of NBUJobDescriptor
 * objects keyed by job ID. Entries carry attempts, fragments, media and drive details, exit
 * status, job state and succeeded or failed directories. The helpers getClassSchedule,
 * getFragmentInfo, getRestoreMB and getRestoreBackupId write shared instance fields, and
 * formJobDescriptor reads those fields, so a helper must run before the descriptor is formed.
 * Media and drive details from a begin line are held in l_MediaDrive until the matching
 * "successfully wrote backup" line uses them. The last parsed timestamp is persisted so the next
 * run's -d option starts there. A nested ExternalCommand subclass runs bpdbjobs to fetch job state
 * or detail fields.
 */
package mod.sys.backup.nbu;

import com.tektools.agent.parser.ParserUtils;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.PersistorEOFException;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.utils.ExternalCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * NBUActivityParser executes the 'bperror -all' command and
 * parses the output storing only the information we are
 * interested in in a NBUJobDescriptor object.
 */
public class NBUActivityParser implements NBUJobConstants, BackupConstants {

    private Logger m_Logger = Logger.getLogger(
        NBUActivityParser.class.getName());

    /**
     * Holds the shared instance that getInstance creates on its first call; it is null until then.
     */
    static NBUActivityParser singleton = null;

    // this string will be supplied externally to identify
    // where the files are supposed to be located
    String m_OutputDir = "";
    /**
     * Directory of the backup command binaries, used both to build the bperror command line and to
     * form the bpdbjobs path in BpdbJobsCommand; refreshConfig reloads it.
     */
    String m_NBUCmdDir = "";
    String m_BpDBJobsCmd = "";
    
    /**
     * gatherJobActivity calls its generateRealTime and then reads the file named by
     * settings.nbu.destinationPath, in place of running bperror, whenever settings.nbu.isRealTime
     * is present and not "false" (case ignored).
     */
    NBURealTimeActivityParser l_realtimparser = null; 


    // parsing elements
    String jobID, jobType, jobGroupID, clientID, classID, clientSchedule,
        timestamp, exitStatus, copyID, fragmentID, fragmentSize, fragmentThroughput, driveThroughput;

    // Minimum lookback days for activity
    private int hidden_minLookBackActivityDays = 3;


    private ArrayList l_arrListMediaServers=new ArrayList(); 
    /**
     * The fifth space-separated token of the current line. It is passed to NBUTapeDriveInfoStore
     * and recorded as the job's media server.
     */
    private String serverName;
    
    // media/drive info per "jobID##tt##copyID##tt##fragmentID"
    HashMap l_MediaDrive = new HashMap();
    
    
    /**
     * Initializes the parser from the module configuration.
     */
    public NBUActivityParser() {
        // Both paths are read here and again in refreshConfig. The look-back days only matter when
        // nothing has been persisted yet, because they set the fallback start time in
        // getWeekagoTimestamp.
        m_OutputDir =  Module.getPath().getAbsolutePath();
        m_NBUCmdDir = NBU.getNBUBinDir();
        hidden_minLookBackActivityDays = NBU.getHidden_minLookBackActivityDays();
        // One realtime parser is created per instance and reused on every gather call.
        l_realtimparser = new NBURealTimeActivityParser();
        m_Logger.info("NBUActivityParser Min Look back days is "+hidden_minLookBackActivityDays);
    }

    /**
     * this method returns or creates the singleton
     * for this parser class
     */
    public static NBUActivityParser getInstance() {
        // check to see if a singleton exists
        if ( singleton == null ) {
            // singleton does not exist, create a new instance
            singleton = new NBUActivityParser();
        }
        // Every later call returns this same object, so the parse fields and the l_MediaDrive map
        // keep their contents from one gatherJobActivity run to the next.
        return singleton;
    }

    /**
     * upon receiving a config update event, the parser will
     * reload all the parameters from the option set
     */
    public void refreshConfig() {
        // retrieve the descriptor options from the module
        m_OutputDir =  Module.getPath().getAbsolutePath();
        // Only the two paths are reloaded; the look-back days and the realtime parser keep their
        // values from construction.
        m_NBUCmdDir = NBU.getNBUBinDir();
    }

    /**
     * creates the single bperror command and parses the output
     */
    public void gatherJobActivity(HashMap backupJobs,
                             HashMap scheduleTypes) {
        // declare the input reader stuff
        // InputStream - the InputStream described above
        // Reader - the reader converts bits to characters
        // BufferedReader - the buffer holds characters
        String lastTimestamp = "0";
        // The command carries a -d start time taken from the persisted timestamp, so each run asks
        // for log entries from where the previous run's last parsed line left off.
        String cmd = formActivityCmd();
        // In realtime mode the process, stream and reader stay null; the finally block checks each
        // one for null before closing it, and only destroys a process that was started.
        Process df = null;
        InputStream is = null;
        Reader reader = null;
        BufferedReader br = null;

        // Declare the string line
        // this will contain each line output by the
        // bperror command
        String line = "";

        // wrap the exec'ing of the bperror command and
        // the reading of its output inside of a try
        // catch clause so we can intercept exceptions
        try {
            // execute the command and grab the 
        	// input stream from the command output
            
        	if(Module.getOption("settings.nbu.isRealTime") != null && !Module.getOption("settings.nbu.isRealTime").equalsIgnoreCase("false"))
        	{
        		// Realtime path: the named file stands in for command output, so no process exists
        		// and df stays null.
        		l_realtimparser.generateRealTime(); 
                // get a fileReader from destination path
                 br = new BufferedReader(new FileReader(new File(Module.getOption("settings.nbu.destinationPath"))));	
        	}
        	else
        	{
        	// the stream is funneled through a reader         
        		m_Logger.info("NBUActivityParser.gatherJobActivity() Activity Cmd: " + m_NBUCmdDir + File.separator + cmd);
                // NBUUtil.commandLine combines the binary directory with the command text for
                // Runtime.exec; only standard output is read from the process.
                df = Runtime.getRuntime().exec(NBUUtil.commandLine(m_NBUCmdDir, cmd));
                is = df.getInputStream();
                // the reader converts bits to characters
                reader = new InputStreamReader(is);
                // the buffer holds the character data
                 br = new BufferedReader(reader);
        	}
            	

            // as long as we aren't out of data, keep reading
            // each individual line of bperror output
            while( (line = br.readLine()) != null && ! Thread.currentThread().isInterrupted()) {
                // Each line is parsed under its own try, so a short line (NoSuchElementException
                // from the tokenizer), a bad number or a missing substring is logged and skipped
                // without ending the loop. The loop also stops once the thread is interrupted.
                try {
                	 m_Logger.debug("NBUActivityParser.gatherJobActivity() Last Line Parsed (bperror output): " + line.toString());
                     // Blank lines go to the else branch and are only logged.
                     if (line.length() > 0) {
                        // tokenize out the values we will need to store

                        StringTokenizer st = new StringTokenizer(line, " ");
                        // The first token is a whole-second time; appending three zeros multiplies
                        // it by 1000 to give milliseconds, e.g. 1700000000 becomes 1700000000000.
                        // lastTimestamp follows the latest line so the finally block can persist
                        // it.
                        timestamp = lastTimestamp = st.nextToken() + "000";
                        
                        // The second token is not used.
                        st.nextToken();

                        // jobType is the doctype
                        jobType = st.nextToken();

                        // skip over NB server
                        st.nextToken();
                        
                        //Get the serverName
                        serverName=st.nextToken();
                        
                        
                        // Tokens six to nine give the job ID, the two group tokens (joined with a
                        // comma, e.g. "12" and "0" become "12,0") and the client. A line with
                        // fewer tokens throws here and is skipped by the per-line catch.
                        jobID = st.nextToken().trim();
                        
                        // group ID is made of two tokens
                        jobGroupID = st.nextToken() + "," + st.nextToken();

                        clientID = st.nextToken().trim();

                        // An "added" line always builds a fresh descriptor, and put replaces any
                        // entry already held under this job ID, together with its attempts.
                        if ((line.indexOf("added backup job for client") != -1) ||
                            (line.indexOf("added archive job") != -1)) {
                        	m_Logger.debug("NBUActivityParser.gatherJobActivity()  added line: " + line);
                        	
                            // This must run before formJobDescriptor, which reads the classID and
                            // clientSchedule fields it sets.
                            getClassSchedule(line);

                            NBUJobDescriptor jobDesc = formJobDescriptor(scheduleTypes);
                            backupJobs.put(jobID, jobDesc);
                        }
                        else if (line.indexOf("added backup job") != -1 &&
                                line.indexOf("for client") != -1) {
                        	// Catches "added backup job" lines where other text sits between that
                        	// phrase and "for client"; the first test only matches the two phrases
                        	// joined together.
                        	m_Logger.debug("NBUActivityParser.gatherJobActivity() added line: " + line);
                        	
                			getClassSchedule(line);

                            NBUJobDescriptor jobDesc = formJobDescriptor(scheduleTypes);
                            backupJobs.put(jobID, jobDesc);
                        }
            			else if (line.indexOf("starting backup job") != -1){
            				// A "starting backup job" line only creates a descriptor when none
            				// exists, so an entry made by an "added" line is kept as it is. The
            				// "started" test below does not match "starting".
            				m_Logger.debug("NBUActivityParser.gatherJobActivity() starting line: " + line);

                            NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(jobID);
                            if (jobDesc == null) {
								 getClassSchedule(line);
								 m_Logger.info("NBUActivityParser.gatherJobActivity() starting line: " + line);
								 jobDesc = formJobDescriptor(scheduleTypes);

								backupJobs.put(jobID, jobDesc);
                            }
            			}

                        // These handlers are separate if blocks, not else-if, so one line can feed
                        // several of them. A started or resumed line opens an attempt whose exit
                        // status is -1, the value the EXIT STATUS handling later replaces.
                        if ((line.indexOf("started backup job for client") != -1) ||
                            (line.indexOf("started archive job for client") != -1) 
                            || (line.indexOf("resumed backup job") != -1) 
                            || (line.indexOf("started backup job") != -1)
                             ){
                        	m_Logger.debug("NBUActivityParser.gatherJobActivity()  started line: " + line);

                            NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(jobID);
                            // A job ID of 0 or a client of *NULL* means the fixed-position tokens
                            // are unusable. In that case extractJobAndClient takes the real ID
                            // from the "(jobid=...)" text and the client from "for client ...,
                            // policy".
                            if (jobDesc == null || jobID.equals("0")) {
                            	
                            	// Extracting the Class and schedule information.
                                getClassSchedule(line);

                                if(jobID.equals("0") ||clientID.equalsIgnoreCase("*NULL*"))
                                	{
                                	   	String[] values = extractJobAndClient(line);
                                	   	jobID = values[0];
                                	   	clientID = values[1];
                                	}
                                
                                // If the Job is already added in BackupJobs Map then that object should be used to update the information
                                jobDesc = (NBUJobDescriptor)backupJobs.get(jobID);
                                if (jobDesc == null) {
                                
                                   m_Logger.info("NBUActivityParser.gatherJobActivity() started line: " + line);
                                    jobDesc = formJobDescriptor(scheduleTypes);
                                    backupJobs.put(jobID, jobDesc);
                                    m_Logger.debug("NBUActivityParser.gatherJobActivity() Creating the job descriptor :" + jobID);
                                } else {
                                	// other Jobs information filled in.  We just need to update the information....
                                   getClassSchedule(line);
                                   jobDesc.setClassID(classID);
                                   jobDesc.setClientSchedule(clientSchedule);
                                   jobDesc.setScheduleType(getScheduleType(scheduleTypes));
                                   backupJobs.put(jobID, jobDesc);
                                   m_Logger.debug("NBUActivityParser.gatherJobActivity() Updating the job descriptor :" + jobID);
                                   
                                }
                            }
                            // When a descriptor already existed under a non-zero job ID, the block
                            // above is skipped and jobDesc is that existing entry. The text after
                            // "on storage unit" becomes the storage unit, e.g. "... on storage
                            // unit stu_disk" gives "stu_disk"; lines without that phrase record
                            // Unavailable.
                            if(line.indexOf("on storage unit") != -1) {
                            	jobDesc.setStorageUnit(line.substring(
                            		line.indexOf("on storage unit")
                            		+ "on storage unit".length()).trim());
                            } else {
                            	jobDesc.setStorageUnit("Unavailable");
                            }

                            // The attempt is added only when NBUJobAttempts.equals returns false
                            // for it. That comparison is the class's own test against a single
                            // attempt, and it keeps a start that is already counted from being
                            // added twice.
                            NBUBackupStats attempt = new NBUBackupStats();
                            attempt.setJobID(jobID);
                            attempt.setJobType(jobType);
                            attempt.setStartTime(timestamp);
                            attempt.setExitStatus("-1");

                            NBUJobAttempts attempts = jobDesc.getJobAttempts();
                            if(attempts == null) {
                                attempts = new NBUJobAttempts();
                                jobDesc.setJobAttempts(attempts);
                            }

                            if (!attempts.equals(attempt))
                                attempts.addAttempt(attempt);
                            else
                            	m_Logger.info("NBUActivityParser.gatherJobActivity() started line: Attempt found. Hence not added.");

                            // The descriptor's status is set back to -1, replacing any final
                            // status left by an earlier attempt of the same job.
                            jobDesc.setExitStatus("-1");
                        }


                        if ((line.indexOf("begin reading backup id") != -1) 
                                && (line.indexOf("(restore)") != -1)
                                 ){
                            	// A restore start needs both "begin reading backup id" and
                            	// "(restore)". getRestoreBackupId stores the backup ID in classID
                            	// and sets clientSchedule to Restore, which makes
                            	// formJobDescriptor skip the schedule-type lookup.
                            	m_Logger.debug("NBUActivityParser.gatherJobActivity()  started Restore line: " + line);

                                NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(jobID);
                                if (jobDesc == null) {
                                   getRestoreBackupId(line);
                                   m_Logger.debug("NBUActivityParser.gatherJobActivity() started Restore line: " + line);
                                   jobDesc = formJobDescriptor(scheduleTypes);
                                   jobDesc.setClassID(classID);
                                   backupJobs.put(jobID, jobDesc);
                                }

                                // Unlike the backup start handler, this attempt gets no job ID or
                                // job type.
                                NBUBackupStats attempt = new NBUBackupStats();
                                attempt.setStartTime(timestamp);
                                attempt.setExitStatus("-1");

	                            NBUJobAttempts attempts = jobDesc.getJobAttempts();
	                            if(attempts == null) {
	                                attempts = new NBUJobAttempts();
	                                jobDesc.setJobAttempts(attempts);
	                            }

	                            if (!attempts.equals(attempt))
	                                attempts.addAttempt(attempt);
	                            else
	                            	m_Logger.info("NBUActivityParser.gatherJobActivity() Restore started line: Attempt found. Hence not added.");
                                jobDesc.setExitStatus("-1");
                                // The Restore category is set on every matching line, including
                                // for descriptors that already existed.
                                jobDesc.setJobCategory("Restore");
                            }

                        if (line.indexOf("successfully restored from") != -1
                        		|| line.indexOf("successfully read (restore)") != -1 )
                        {
                            // A finished restore closes the current attempt with status 0 and adds
                            // one fragment sized by getRestoreMB. If no start line was seen, a new
                            // attempt is created whose start and end are both this line's
                            // timestamp.
                            m_Logger.debug("NBUActivityParser.gatherJobActivity()  successful Restore line: " + line);

                            NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(jobID);

	                        if (jobDesc == null) {
	                        	m_Logger.warn("** NBUActivityParser.gatherJobActivity() NBU_RESTORE_STARTED jobDesc == null");
	                            // continue skips every remaining handler for this line, not only
	                            // this block.
	                            continue;
	                        }
	                        NBUJobAttempts attempts = jobDesc.getJobAttempts();
	                        NBUBackupStats attempt;
	                        if(attempts == null) {
	                        	m_Logger.info("** NBUActivityParser.gatherJobActivity() Restore NBU_SUCCESSFULLY_READ attempts == null. jobID-> " + jobID + " , line-> " + line);
	                            attempts = new NBUJobAttempts();
	                            jobDesc.setJobAttempts(attempts);
	                            attempt = new NBUBackupStats();
	                            attempt.setStartTime(timestamp);
	                            attempts.addAttempt(attempt);
	                            m_Logger.info("** NBUActivityParser.gatherJobActivity() Restore NBU_SUCCESSFULLY_READ attempt == null. jobID-> " + jobID + " , line-> " + line);
	                            m_Logger.info("** NBUActivityParser.gatherJobActivity() Restore NBU_SUCCESSFULLY_READ StartTime & EndTime will be same");
	                        } else {
	                            attempt = attempts.getCurrentAttempt();
	                        }

	                        attempt.setEndTime(timestamp);
	                        attempt.setExitStatus("0");

	                         // Overwrites the shared fragmentID, fragmentSize, copyID and
	                         // fragmentThroughput fields that the fragment below copies.
	                         getRestoreMB(line);

	                         NBUJobFragments fragments = attempt.getJobFragments();
	                         if(fragments == null) {
	                            fragments = new NBUJobFragments();
	                            attempt.setJobFragments(fragments);
	                         }

	                         NBUFragment fragment = new NBUFragment();
	                         fragment.setFragmentID(fragmentID);
	                         fragment.setCopyID(copyID);
	                         fragment.setFragmentSize(fragmentSize);
	                         fragment.setFragmentThroughput(fragmentThroughput);
	                         // Restore fragments take their start and end from the attempt. Drive
	                         // throughput is set to the fragment throughput, which getRestoreMB
	                         // always sets to 0.0.
	                         fragment.setStartTime(attempt.getStartTime());

	                         fragment.setEndTime(attempt.getEndTime());
	                         fragment.setDriveThroughput(fragmentThroughput);
	                         fragment.setFragmentSize(fragmentSize);
	                         if(!fragments.equals(fragment))
	                            fragments.addFragment(fragment);
	                         else
	                         m_Logger.info("NBUActivityParser.gatherJobActivity() Restore successful line: Fragment found. Hence not added.");

	                         jobDesc.setExitStatus("0");
                        }



                        // Success lines carry the job ID at a different position, so extractJobID
                        // replaces the fixed-position token with the token five places before
                        // "successfully".
                        if (line.indexOf("successfully wrote backup") != -1) {
                            m_Logger.info("NBUActivityParser.gatherJobActivity()  successful line: " + line);
                            jobID = extractJobID(jobID, line);
                            m_Logger.debug("NBUActivityParser.gatherJobActivity()  jobID after extracting: " + jobID);

                            NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(jobID);
                            // A descriptor with neither a class nor a schedule type is handled
                            // like a missing one, and the line is skipped with a warning.
                            if (jobDesc == null || 
								( jobDesc.getClassID() == null && jobDesc.getScheduleType() == null ) ) {
                            	m_Logger.warn("** NBUActivityParser.gatherJobActivity() NBU_JOB_SUCCESSFUL jobDescriptor is not available for jobId :[" + jobID + "]  line" +line);
                            	continue;
                            }
                            NBUJobAttempts attempts = jobDesc.getJobAttempts();
                            NBUBackupStats attempt;
                            if (attempts == null) {
                            	m_Logger.info("** NBUActivityParser.gatherJobActivity() NBU_JOB_SUCCESSFUL attempts == null. jobID-> " + jobID + " , line-> " + line);
                                attempts = new NBUJobAttempts();
                                jobDesc.setJobAttempts(attempts);
                                attempt = new NBUBackupStats();
                                attempt.setStartTime(timestamp);
                                attempts.addAttempt(attempt);
                                m_Logger.info("** NBUActivityParser.gatherJobActivity() NBU_JOB_SUCCESSFUL attempt == null. jobID-> " + jobID + " , line-> " + line);
                                m_Logger.info("** NBUActivityParser.gatherJobActivity() NBU_JOB_SUCCESSFUL StartTime & EndTime will be same");
                            } else {
                                attempt = attempts.getCurrentAttempt();
                            }

                            // Sets copyID, fragmentID, fragmentSize in MB and fragmentThroughput
                            // in MB/s. These are copied into the fragment below and also form the
                            // l_MediaDrive key.
                            getFragmentInfo(line);

                            attempt.setEndTime(timestamp);

                            NBUJobFragments fragments = attempt.getJobFragments();
                            if(fragments == null) {
                                fragments = new NBUJobFragments();

                                attempt.setJobFragments(fragments);
                            }

                            NBUFragment fragment = new NBUFragment();
                            fragment.setFragmentID(fragmentID);
                            fragment.setCopyID(copyID);
                            fragment.setFragmentSize(fragmentSize);
                            fragment.setFragmentThroughput(fragmentThroughput);
                            // The key jobID##tt##copyID##tt##fragmentID matches what the
                            // begin-line handlers store. The value holds drive index, media ID,
                            // drive name and begin timestamp, joined by ##tt##.
                            String mediaInfo = (String)l_MediaDrive.get(jobID+"##tt##"+copyID+"##tt##"+fragmentID);
                            if(mediaInfo !=null)
                            {
                            	String[] tokens = mediaInfo.split("##tt##");
                            	// The four tokens come in the order the begin-line handlers wrote
                            	// them; the fourth, the begin line's timestamp, becomes the
                            	// fragment start.
                            	fragment.setDriveIndex(Integer.parseInt(tokens[0]));
                            	fragment.setMediaID(tokens[1]);
                            	fragment.setDriveName(tokens[2]);
                            	String fragmentStartTime = tokens[3];
                            	fragment.setStartTime(fragmentStartTime);
                            	fragment.setEndTime(timestamp);
                            	// Size in MB divided by elapsed seconds; the timestamps are in
                            	// milliseconds, hence the factor 1000. Example: 512 MB written
                            	// between 1700000000000 and 1700000100000 is 100000 ms, so
                            	// 512*1000/100000 gives 5.12.
                            	driveThroughput =   String.valueOf(Double.parseDouble(fragmentSize) * 1000 / (Double.parseDouble(timestamp) - Double.parseDouble(fragmentStartTime)));
                            	// The values -1, N/A and N/A are exactly what the destination-path
                            	// handler stores, so this case only logs that the fragment went to
                            	// disk.
                            	if(fragment.getDriveIndex()==-1 && fragment.getDriveName() !=null && fragment.getDriveName().equals("N/A") 
                            			&& fragment.getMediaID()!=null && fragment.getMediaID().equals("N/A"))
                            		m_Logger.info("Disk backup found, Setting Media,Drive infos as N/A for Jobid:"+jobID);
                            	m_Logger.info("DriveThroughput value is:"+driveThroughput);
                            	fragment.setDriveThroughput(driveThroughput);
                            }
                            else
                            {
                            	// With no stored begin line the fragment gets placeholder drive
                            	// values, and its start and end are both this line's timestamp.
                            	fragment.setDriveIndex(-1);
                            	fragment.setMediaID("N/A");
                            	fragment.setDriveName("N/A");
                            	fragment.setStartTime(timestamp);
                            	fragment.setEndTime(timestamp);
                            	fragment.setDriveThroughput(fragmentThroughput);
                            }
                            fragments.addOrUpdate(fragment);
                            
                            // Only lines from the bptm process (the token with spaces on both
                            // sides) tell the tape drive store that the job ended on this media
                            // server, with the end time as a millisecond Long.
                            if(line.indexOf(" bptm ") > -1)
                            {
                            	NBUTapeDriveInfoStore.getInstance().updateJobComplete(serverName,new Long(timestamp));
                            }
                            
                            // The consumed entry is removed. An entry whose success line never
                            // arrives stays in the map across later runs of this shared instance.
                            l_MediaDrive.remove(jobID+"##tt##"+copyID+"##tt##"+fragmentID);
                        }

                        int index;

                        if ((index = line.indexOf("exited with status")) != -1) {
                            // A line with "exited with status" only sets the end time of the
                            // current or a new attempt; no exit status is recorded here, because
                            // that comes from the EXIT STATUS line. A fragment is added only when
                            // getFragmentInfo found copy, fragment, size or rate text.
                            m_Logger.info("NBUActivityParser.gatherJobActivity()  failed line: " + line);
                            NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(jobID);
                            if (jobDesc == null) {
                            	m_Logger.info("** NBUActivityParser.gatherJobActivity() NBU_JOB_FAILED jobDescriptor is not available for jobId :[" + jobID + "]  line" +line);
                            	continue;
                            }
                            NBUJobAttempts attempts = jobDesc.getJobAttempts();
                            NBUBackupStats attempt;
                            if (attempts == null) {
                                attempts = new NBUJobAttempts();
                                jobDesc.setJobAttempts(attempts);
                                attempt = new NBUBackupStats();
                                attempt.setStartTime(timestamp);
                                attempts.addAttempt(attempt);
                            } else {
                                attempt = attempts.getCurrentAttempt();
                            }

                            attempt.setEndTime(timestamp);
                            boolean hasData = getFragmentInfo(line);
                            if (hasData) {
                                NBUJobFragments fragments = attempt.getJobFragments();
                                if(fragments == null) {
                                   fragments = new NBUJobFragments();
                                   attempt.setJobFragments(fragments);
                                }

                                NBUFragment fragment = new NBUFragment();

                                fragment.setFragmentID(fragmentID);
                                fragment.setCopyID(copyID);
                                fragment.setFragmentSize(fragmentSize);
                                fragment.setFragmentThroughput(fragmentThroughput);

                                if(!fragments.equals(fragment))
                                   fragments.addFragment(fragment);
                                else
                                	m_Logger.info("NBUActivityParser.gatherJobActivity() failed line: Fragment found. Hence not added.");
                            }
                        }

                        if ((index = line.indexOf("EXIT STATUS")) != -1) {
                            NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(jobID);
                            // For a job that is not known, a descriptor is created only when the
                            // line says the backup window closed, because such a job has no start
                            // line. Every other unknown job is skipped.
                            m_Logger.debug("NBUActivityParser.gatherJobActivity()  EXIT STATUS line: " + line);
                            if (jobDesc == null) {
								if(line.indexOf("client backup was not attempted because backup window closed")== -1)
								{
								m_Logger.info("** NBUActivityParser.gatherJobActivity() NBU_EXIT_STATUS jobDescriptor is not available for jobId :[" + jobID + "]  line" +line);
                            	continue;
								}
								getClassSchedule(line);
								m_Logger.info("NBUActivityParser.gatherJombActivity() EXIT STATUS line: " + line);
								jobDesc = formJobDescriptor(scheduleTypes);
								backupJobs.put(jobID, jobDesc);
							}
                            // The status is the text between "EXIT STATUS" and the next '(' or,
                            // failing that, ':'. Example: "EXIT STATUS 156 (snapshot error)" gives
                            // "156". If neither character follows, exitStatus keeps its value from
                            // an earlier line.
                            index += "EXIT STATUS".length();
                            int endIndex = line.indexOf('(', index);
                            if (endIndex == -1)
                               endIndex = line.indexOf(':', index);

                            if (endIndex != -1) {
                               exitStatus = line.substring(index, endIndex).trim();
                            }

                            NBUJobAttempts attempts = jobDesc.getJobAttempts();
                            // parseInt throws on a non-numeric status, which sends the line to the
                            // per-line catch. A zero status on a job with attempts updates the
                            // current attempt without changing its end time.
                            if ((attempts != null) && (Integer.parseInt(exitStatus)==0)) {
                            	// For the Multiple Copy Enabled Job we cannot updating Exit status for first fragment.
                                NBUBackupStats attempt = attempts.getCurrentAttempt();
                                // getCurrentAttempt can return null, so an attempt starting at
                                // this line is added.
                                if (attempt == null) {
                                	attempt = new NBUBackupStats();
                                    attempt.setStartTime(timestamp);
                                    attempts.addAttempt(attempt);
                                }
                                NBUJobFragments fragments = attempt.getJobFragments();
                                attempt.setExitStatus(exitStatus);
								m_Logger.info("NBUActivityParser.gatherJobActivity() attempts !=null and Exit Status ==0 for the For Multiple Copy Enabled backup jobs  jobId: "+ jobID);
                                if(fragments == null) {
                                	fragments = new NBUJobFragments();
                                	attempt.setJobFragments(fragments);
                                	NBUFragment fragment = new NBUFragment();

                                	// Fragment is set to 1 with size 0 for the MultiCopy enabled job.
                                	fragment.setFragmentID("1");
                                	fragment.setCopyID("1");
                                	// The shared fragmentSize field is also overwritten, with
                                	// Float.toString(0), which is "0.0". The placeholder fragment
                                	// 1, copy 1 gives a job without fragment lines one empty
                                	// fragment.
                                	fragmentSize = Float.toString(0);
                                	fragment.setFragmentSize(fragmentSize);
                                	fragment.setFragmentThroughput("0");
         	                        fragment.setStartTime(attempt.getStartTime());
         	                        fragment.setEndTime(attempt.getEndTime());
         	                        fragment.setDriveName("N/A");
         	                        fragment.setMediaID("N/A");
         	                        fragment.setDriveIndex(-1);
         	                        fragment.setDriveThroughput("0");
         	                        fragment.setFragmentThroughput("0");
         	                        fragments.addFragment(fragment);
         	                        attempt.setJobFragments(fragments);
                                } 
                            } else {
							    // A non-zero status, or a job with no attempts yet, records both
							    // the status and this line's timestamp as the end time, on the
							    // current attempt or a newly created one.
							    NBUBackupStats attempt;
    							    if (attempts == null) {
    								attempts = new NBUJobAttempts();
    								jobDesc.setJobAttempts(attempts);
    								attempt = new NBUBackupStats();
    								attempt.setStartTime(timestamp);
    								attempts.addAttempt(attempt);
    							    } else {
    								 attempt = attempts.getCurrentAttempt();
    							    }
    							    attempt.setExitStatus(exitStatus);
    							    attempt.setEndTime(timestamp);
    							}

                            jobDesc.setExitStatus(exitStatus);
							// On these lines getClassSchedule reads the "POLICY ... SCHED ...
							// EXIT" layout to refresh the class and schedule.
							getClassSchedule(line);
							jobDesc.setClassID(classID);
							jobDesc.setClientSchedule(clientSchedule);
							// Statuses 0, 1, 150 and 63 set the state to Done directly. Any other
							// status runs bpdbjobs for this job ID and stores the State column it
							// reports, which is an empty string when none is found.
							if (!(jobDesc.getExitStatus().equals("0") ||
									jobDesc.getExitStatus().equals("1")||
									jobDesc.getExitStatus().equals("150")||
									jobDesc.getExitStatus().equals("63"))) {

								BpdbJobsCommand bpdbjobs = new BpdbJobsCommand(jobID);
								bpdbjobs.setDetailHidden(true);
								bpdbjobs.setReadStderr(true);
								bpdbjobs.startExec("bpdbjobs");

								jobDesc.setState(bpdbjobs.getJobState());
								m_Logger.info("NBUActivityParser.gatherJobActivity() after executing bpdbjobs for JobId :" + jobID
									+ "    jobState:" + bpdbjobs.getJobState()
									+ " Exit Code:" + exitStatus
									+ "  jobEndTime :" + timestamp
									);

							} else {
								jobDesc.setState("Done"); 
							}

						// Status 0 clears the failed directories, status 1 leaves both lists as
						// they are, and any other final status moves every succeeded directory to
						// failed.
						if (!jobDesc.getExitStatus().equals("-1")) {
							if (jobDesc.getExitStatus().equals("0") ||
									jobDesc.getExitStatus().equals("1")) {
								// Moving all Excluded and Failed Directories to Successfull
								// as this backup job has become a successful job
								if (!jobDesc.getExitStatus().equals("1"))
									jobDesc.clearAllFailedDirectory();
								
							} else {
								jobDesc.moveAllSucceedDirectoryToFailed();
								System.out.println("Exit status                              :"+jobDesc.getExitStatus());
								
							}
							
						}
                        }

                        // The text after the phrase and one separator character is added as a
                        // succeeded include directory, e.g. "handling path /home" adds "/home".
                        // classID and clientSchedule default to empty strings because
                        // formJobDescriptor calls equals on clientSchedule.
                        if(line.indexOf("handling path") > -1 ) {
                        	NBUJobDescriptor jobDesc = (NBUJobDescriptor) backupJobs.get(jobID);

							if (classID == null)
								classID = "";
							if (clientSchedule == null)
								clientSchedule = "";

							if (jobDesc == null)
								jobDesc = formJobDescriptor(scheduleTypes);
							jobDesc.addSuccededIncludeDirectories(line.substring(line.indexOf("handling path") +
																		"handling path".length() + 1));
							backupJobs.put(jobID, jobDesc);
                        }

                        // The path runs from after "Cannot process path " to the next ':', and is
                        // moved to failed only when the job is known.
                        if (line.indexOf("Cannot process path") > -1) {
                        	NBUJobDescriptor jobDesc = (NBUJobDescriptor) backupJobs.get(jobID);
                        	if(jobDesc != null){
								jobDesc.moveSucceedDirectoryToFailed(line.substring(line.indexOf("Cannot process path") +
																				"Cannot process path".length() + 1,
																				line.indexOf(":",line.indexOf("Cannot process path"))));
								backupJobs.put(jobID, jobDesc);
                        	}
                        }

                        // Here an unknown job gets a descriptor built from the current fields. The
                        // path runs up to the next " (" after the phrase.
                        if (line.indexOf("can't open file") > -1) {
                        	NBUJobDescriptor jobDesc = (NBUJobDescriptor) backupJobs.get(jobID);
                            if (jobDesc == null)
                                        jobDesc = formJobDescriptor(scheduleTypes);
							jobDesc.moveSucceedDirectoryToFailed(line.substring(line.indexOf("can't open file") +
																"can't open file".length() + 1,
																line.indexOf(" (",line.indexOf("can't open file"))));
							backupJobs.put(jobID, jobDesc);
                        }

                        // The substring starts right after the phrase, so it begins with the
                        // separating space, and it ends at ". Errno =". Unknown jobs are skipped.
                        if (line.indexOf("ERR - Cannot process sparse file") > -1) {
							NBUJobDescriptor jobDesc = (NBUJobDescriptor) backupJobs.get(jobID);
                                if (jobDesc != null) {
									jobDesc.moveSucceedDirectoryToFailed(line.substring(line.indexOf("ERR - Cannot process sparse file") +
																						"ERR - Cannot process sparse file".length(),
																						line.indexOf(". Errno =")));
									backupJobs.put(jobID, jobDesc);
							}
                        }

                        // Same shape as the sparse-file case: the file name lies between the fixed
                        // read-error text and ". Errno =".
                        if (line.indexOf("Read error at byte 0, reading 65536 bytes, in file") > -1) {
                           	NBUJobDescriptor jobDesc = (NBUJobDescriptor) backupJobs.get(jobID);
							if (jobDesc != null) {
								jobDesc.moveSucceedDirectoryToFailed(line.substring(line.indexOf("Read error at byte 0, reading 65536 bytes, in file") +
																"Read error at byte 0, reading 65536 bytes, in file".length(),
																line.indexOf(". Errno =")));
								backupJobs.put(jobID, jobDesc);
                           }
                        }

                        // The path lies between "TRV - Cannot lstat" and ". Errno =". Only known
                        // jobs are updated.
                        if(line.indexOf("TRV - Cannot lstat") > -1){
                           	NBUJobDescriptor jobDesc = (NBUJobDescriptor) backupJobs.get(jobID);
							if (jobDesc != null) {
						        jobDesc.moveSucceedDirectoryToFailed(line.substring(line.indexOf("TRV - Cannot lstat") +
																		"TRV - Cannot lstat".length(),
																		line.indexOf(". Errno =")));
								backupJobs.put(jobID, jobDesc);
                           }
                        }

                        // The start is found with "WRN - " but offset by the length of "TRV - ";
                        // both are six characters, so the path starts just after "WRN - ".
                        if(line.indexOf(" is on an unavailable NFS file system. Skipping.") > -1){
                           	NBUJobDescriptor jobDesc = (NBUJobDescriptor) backupJobs.get(jobID);
							if (jobDesc != null) {
								jobDesc.moveSucceedDirectoryToFailed(line.substring(line.indexOf("WRN - ") + "TRV - ".length(),
																		line.indexOf(" is on an unavailable NFS file system. Skipping.")));
								backupJobs.put(jobID, jobDesc);
                           }
                        }

                        // The path lies between "TRV - " and the socket-file message.
                        if(line.indexOf(" is a socket special file. Skipping.") > -1){
                            NBUJobDescriptor jobDesc = (NBUJobDescriptor) backupJobs.get(jobID);
							if (jobDesc != null) {
								jobDesc.moveSucceedDirectoryToFailed(line.substring(line.indexOf("TRV - ") +
																		"TRV - ".length(),
																		line.indexOf(" is a socket special file. Skipping.")));

								backupJobs.put(jobID, jobDesc);
                           }
                        }
                        
                        if(line.indexOf("media id") > -1 
								&& line.indexOf("drive index") > -1 
								&& line.indexOf("copy") > -1 
								&& line.indexOf("fragment") > -1){
							// Begin line of the form "media id X, drive index N, ..." or "media id
							// X on drive index N". If the job is unknown, not a duplicate, and its
							// group is not "0,0", client, class and schedule are copied from a
							// known job of the same group before the descriptor is formed.
							m_Logger.info("NBUActivityParser.gatherJobActivity()  bptm backup job begins line :" + line);
                            long startTime = System.currentTimeMillis();
							NBUJobDescriptor jobDesc = (NBUJobDescriptor) backupJobs.get(jobID);
					        if(jobDesc == null && line.indexOf("(duplicate)")==-1 && !jobGroupID.equals("0,0")) {

                            	// HashMap order is unspecified, so when several jobs share the
                            	// group, any one of them may supply the values. If none matches,
                            	// formJobDescriptor uses whatever the fields hold from earlier
                            	// lines.
                            	HashMap l_tempBackupJobs = new HashMap(backupJobs);

                            	// take policy, client and schedule from a job of the same group
                            	Iterator jobIdKey =  l_tempBackupJobs.keySet().iterator();
                            	NBUJobDescriptor jobDescTemp = null;

                            	while (jobIdKey.hasNext()) {
                            		String jobIDTemp = (String) jobIdKey.next();
                            		jobDescTemp = (NBUJobDescriptor) l_tempBackupJobs.get(jobIDTemp);
                            		if(jobGroupID.equals(jobDescTemp.getJobGroupID()))
                            		{
                            			clientID = jobDescTemp.getClientID(); 
                            	    	classID = jobDescTemp.getClassID();
                            	    	clientSchedule = jobDescTemp.getClientSchedule();
                            	    	m_Logger.info("NBUActivityParser.gatherJobActivity() Since jobDesc==null extracting the Policy:"+classID+" Client:"+clientID+ " Schedule :"+clientSchedule+" info from previous Same Job Group Id: "+jobGroupID+" 's  jobID:"+jobDescTemp.getJobID());
                            	    	break;
                            		}
                            	}

                            	jobDesc = formJobDescriptor(scheduleTypes);
                            	backupJobs.put(jobID, jobDesc);
                            	long endTime = System.currentTimeMillis();
                            	m_Logger.info("NBUActivityParser.gatherJobActivity() jobDesc resolved in " +  (endTime - startTime) + "ms");
							}
							if (jobDesc != null) {
								
								// Fills copyID and fragmentID, which form the l_MediaDrive key
								// below.
								getFragmentInfo(line);

								NBUTapeDriveInfoStore.getInstance().updateJobStart(serverName);

								String l_strMediaId = "";
								int l_intDriveIndex = 0;
	                            // Example for the comma form: "media id A00012, drive index 3,
	                            // copy 1, fragment 1" gives media A00012 and index 3. In the "on
	                            // drive index" form, the index runs to the end of the line.
	                            if(line.indexOf(" on drive index") > -1)
	                            {
	                            	l_strMediaId = line.substring(line.indexOf("media id") + 
	                            			"media id".length(), line.indexOf(" on drive index")).trim();
	                               l_intDriveIndex = Integer.parseInt(line.substring(
                                        line.indexOf("drive index") +
                                        "drive index".length()).trim());

	                            }
	                            else
	                            {
	                            	l_strMediaId = line.substring(line.indexOf("media id") + 
	                            			"media id".length(), line.indexOf(", drive index")).trim();
	                                int IndexStart = line.indexOf("drive index") + "drive index".length();
	                                int IndexEnd = line.indexOf(',',line.indexOf("drive index"));
	                                String driveIndex = line.substring(IndexStart,IndexEnd).trim();
	                                l_intDriveIndex = Integer.parseInt(driveIndex);
	                            }
	                            
	                            if(l_strMediaId==null)
                                	l_strMediaId = "N/A";
	                            
	                            // The drive name is looked up in the tape drive store by media
	                            // server and drive index.
	                            String DriveName = NBUTapeDriveInfoStore.getInstance().getDriveName(serverName,l_intDriveIndex,jobID);
	                            
	                            // The success handler later splits this value into index, media,
	                            // drive name and start timestamp.
	                            l_MediaDrive.put(jobID+"##tt##"+copyID+"##tt##"+fragmentID,l_intDriveIndex+"##tt##"+l_strMediaId+"##tt##"+DriveName+"##tt##"+timestamp);
	                            jobDesc.setMediaServer(serverName);
	                         
	                            backupJobs.put(jobID, jobDesc);
	                         }
						}
						else if(line.indexOf("media id") > -1 
								&& line.indexOf("drive") > -1 
								&& line.indexOf("index") > -1 
								&& line.indexOf("copy") > -1 
								&& line.indexOf("fragment") > -1){
							// Second begin-line layout, "media id X on drive NAME (index N)". The
							// drive name comes straight from the line. Example: "media id A00012
							// on drive DRV1 (index 2)" gives A00012, DRV1 and 2. This form
							// registers the media server in the tape drive store instead of
							// calling updateJobStart.
							m_Logger.info("NBUActivityParser.gatherJobActivity()  bptm backup job begins line :" + line);
                            long startTime = System.currentTimeMillis();
							NBUJobDescriptor jobDesc = (NBUJobDescriptor) backupJobs.get(jobID);
					        if(jobDesc == null && line.indexOf("(duplicate)")==-1 && !jobGroupID.equals("0,0")) {

                            	HashMap l_tempBackupJobs = new HashMap(backupJobs);

                            	// take policy, client and schedule from a job of the same group
                            	Iterator jobIdKey =  l_tempBackupJobs.keySet().iterator();
                            	NBUJobDescriptor jobDescTemp = null;

                            	while (jobIdKey.hasNext()) {
                            		String jobIDTemp = (String) jobIdKey.next();
                            		jobDescTemp = (NBUJobDescriptor) l_tempBackupJobs.get(jobIDTemp);
                            		if(jobGroupID.equals(jobDescTemp.getJobGroupID()))
                            		{
                            			clientID = jobDescTemp.getClientID(); 
                            	    	classID = jobDescTemp.getClassID();
                            	    	clientSchedule = jobDescTemp.getClientSchedule();
                            	    	m_Logger.info("NBUActivityParser.gatherJobActivity() Since jobDesc==null extracting the Policy:"+classID+" Client:"+clientID+ " Schedule :"+clientSchedule+" info from previous Same Job Group Id: "+jobGroupID+" 's  jobID:"+jobDescTemp.getJobID());
                            	    	break;
                            		}
                            	}

                            	jobDesc = formJobDescriptor(scheduleTypes);
                            	backupJobs.put(jobID, jobDesc);
                            	long endTime = System.currentTimeMillis();
                            	m_Logger.info("NBUActivityParser.gatherJobActivity() jobDesc resolved in " +  (endTime - startTime) + "ms");
							}
							if (jobDesc != null) {
								getFragmentInfo(line);

				                String l_strMediaId = line.substring(line.indexOf("media id") + 
    	                                   "media id".length(), line.indexOf(" on drive")).trim();
                                
                                String l_strDrive = line.substring(line.indexOf(" on drive") + 
                                	     " on drive".length(), line.indexOf("(index")).trim();
                                
                                int l_intDriveIndex = Integer.parseInt(line.substring(line.indexOf("(index") + 
	                                    "(index".length(), line.indexOf(")", line.indexOf("(index"))).trim());

                                l_MediaDrive.put(jobID+"##tt##"+copyID+"##tt##"+fragmentID,l_intDriveIndex+"##tt##"+l_strMediaId+"##tt##"+l_strDrive+"##tt##"+timestamp);
								jobDesc.setMediaServer(serverName);
		                        NBUTapeDriveInfoStore.getInstance().addMediaServer(serverName);
		                        backupJobs.put(jobID, jobDesc);
		                    }
						} 
						else if (line.indexOf("copy") > -1 && line.indexOf("fragment") > -1 && line.indexOf("destination path") > -1 ) {
                            // A disk destination line stores the placeholder -1, N/A, N/A with
                            // this line's timestamp, which the success handler treats as a disk
                            // backup. This is stored whether or not the job is known.
                            getFragmentInfo(line);
                            l_MediaDrive.put(jobID+"##tt##"+copyID+"##tt##"+fragmentID,"-1"+"##tt##"+"N/A"+"##tt##"+"N/A"+"##tt##"+timestamp);
						}
                        
						
						// Job that  are queued for execution has job queue time and is set to JobDescriptor
						if(line.indexOf("NetBackup scheduler work queue") != -1) {
							// The time the job entered the scheduler work queue is this line's
							// timestamp, recorded only for known jobs.
							NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(jobID);
							if (jobDesc != null) {
								jobDesc.setJobQueueTime(timestamp);
							}
						}
                     } else {
                        // blank lines are skipped
                        m_Logger.info("WARNING! Encountered blank line in bperror output. Skipping line.");
                     }
                } catch (Exception e) {
                	// The loop moves on to the next line. Parse fields keep whatever this line set
                	// before the failure, and the next line overwrites or reuses them.
                	m_Logger.info("NBUActivityParser.gatherJobActivity() Exception caught parsing --> " + line);
                	m_Logger.error(e);
                    // continue to the next line, should one exist
                    continue;
                }
            }
        // catch IOExceptions that may occur during processing
        // if a fatal exception is encountered, break immediately
        } catch (IOException ioe) {
        	// A read failure ends the whole pass and sends a device status trap through
        	// BackupUtil. The finally block still persists lastTimestamp, so lines parsed before
        	// the failure are not requested again.
        	m_Logger.info("NBUActivityParser.gatherJobActivity() inner IOException caught");
        	m_Logger.error("NBUActivityParser.gatherJobActivity() IOException caught", ioe);
        	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUActivityParser.gatherJobActivity() IOException caught while parsing bperror");
        // catch any exceptions thrown and format the output as best as possible
        } catch (Exception ex) {
        	// Any other exception thrown outside the per-line try also ends the pass and sends a
        	// trap.
        	m_Logger.info("NBUActivityParser.gatherJobActivity() Exception caught while parsing " + line);
        	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUActivityParser.gatherJobActivity() Exception caught while parsing bperror");
            m_Logger.error("NBUActivityParser.gatherJobActivity() outer Exception caught", ex);
        // as soon as we are done processing, close down the streams because
        // if the stream is left open, the sub shell that was created to
        // execute the command remains and hogs processor resources
        } finally {

            // set the timestamp to the last parsed line
            if(!lastTimestamp.equals("0"))
                saveTimestamp(lastTimestamp);

            // first, close the buffer
            if( br != null) {
                // The chain is closed from the buffer inward; errors while closing are ignored.
                try { br.close(); } catch (IOException ioe) {}
            }

            // close the reader now that the buffer is closed
            if( reader != null) {
                try { reader.close(); } catch (IOException ioe) {}
            }

            // finally, close the file input stream
            if ( is != null) {
                try { is.close(); } catch (IOException ioe) {}
            }

            // now that the chain is closed, terminate the process
            // that the Runtime exec'd and stop it
            if( df != null ) {
                // try to safely kill the process
                df.destroy();
                try {
                    // Waiting after destroy lets exitValue below return the ended process's code.
                    // If the wait is interrupted, the thread's interrupt flag is set again.
                    df.waitFor();
                } catch (InterruptedException ie) {
                     // Set interrupt flag
                     Thread.currentThread().interrupt();
                }
                // A non-zero exit code is only logged at debug level.
                if(df.exitValue() != 0)
					m_Logger.debug("Process executing command: " + m_NBUCmdDir +
								   File.separator + cmd +
								   " terminated with exit code: " +
								   df.exitValue());
            }
        }
    }

    /**
     * Builds "bperror -all -d MM/dd/yy HH:mm:ss" from the persisted millisecond value, formatted
     * in the JVM's default time zone with a two-digit year.
     */
    private String formActivityCmd() {
        String cmd = "bperror -all";

        // retrieve the next timestamp
        long timestamp = getLastTimestamp();

        // format timestamp for the -d option
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        Date date  =  new Date(timestamp);
        StringBuffer sb1 = new StringBuffer(20);
        // format appends into sb1 and returns that same buffer.
        StringBuffer sb =  dateFormat.format(date, sb1, new FieldPosition(0));
        String dOption = sb.toString();

        return cmd + " -d " + dOption;
    }

    /**
     * Builds a new descriptor only from the shared fields, so callers must first set jobID,
     * jobGroupID, clientID, classID, jobType and clientSchedule for the current line. Exit status
     * starts at -1.
     */
    private NBUJobDescriptor formJobDescriptor(HashMap scheduleTypes) {
        NBUJobDescriptor jobDesc = new NBUJobDescriptor();
        jobDesc.setJobID(jobID);
        jobDesc.setJobGroupID(jobGroupID);
        jobDesc.setClientID(clientID);
        jobDesc.setClassID(classID);
        jobDesc.setJobType(jobType);
        
        // The schedule type defaults to the schedule name. When the map is non-empty and the
        // schedule is not Restore, the type is looked up under "class|schedule", e.g.
        // "Daily_FS|Full". A null or empty map skips the lookup.
        String scheduleType = clientSchedule;
        if (scheduleTypes != null &&
            scheduleTypes.size() > 0 &&
            !clientSchedule.equals("Restore")) {
        	m_Logger.info("NBUActivityParser.formJobDescriptor() Get Schedule Type for Policy: " +
                         classID + ", Client: " + clientID);
            scheduleType = (String)scheduleTypes.get(classID + '|' + clientSchedule);
            m_Logger.info("NBUActivityParser.formJobDescriptor() Got SchedType from MAP : " + scheduleType);
            // On a miss with a non-empty class and schedule, NBUScheduleType resolves the type and
            // a non-null result is cached in the caller's map. A miss with an empty class or
            // schedule leaves the type null.
            if(scheduleType == null && 
                    ( classID != null && classID.length() > 0) && 
                    ( clientSchedule != null && clientSchedule.length() > 0)){
                scheduleType = new NBUScheduleType().getNewScheduleType(classID, clientSchedule);
                if (scheduleType != null) {
                    scheduleTypes.put(classID + '|' + clientSchedule, scheduleType);
                }
            }
        }

        jobDesc.setClientSchedule(clientSchedule);
        jobDesc.setScheduleType(scheduleType);
        jobDesc.setExitStatus("-1");

        return jobDesc;
    }

    /**
     * Uses the same lookup and caching as formJobDescriptor but returns only the type. It is used
     * when an existing descriptor's schedule is refreshed.
     */
    private String getScheduleType(HashMap scheduleTypes) {
    	
        String scheduleType = clientSchedule;
        if (scheduleTypes != null &&
            scheduleTypes.size() > 0 &&
            !clientSchedule.equals("Restore")) {
        	m_Logger.info("NBUActivityParser.getScheduleType() Get Schedule Type for Policy: " +
                         classID + ", Client: " + clientID);
            scheduleType = (String)scheduleTypes.get(classID + '|' + clientSchedule);
            m_Logger.info("NBUActivityParser.getScheduleType() Got SchedType from MAP : " + scheduleType);
            if(scheduleType == null && 
                    ( classID != null && classID.length() > 0) && 
                    ( clientSchedule != null && clientSchedule.length() > 0)){
                scheduleType = new NBUScheduleType().getNewScheduleType(classID, clientSchedule);
                if (scheduleType != null) {
                    scheduleTypes.put(classID + '|' + clientSchedule, scheduleType);
                }
            }
        }

        return scheduleType;
    }

    /**
     * Sets classID to the text between " backup id " and "(restore)", or to empty when the phrase
     * is absent, e.g. "backup id host_1234 (restore)" gives "host_1234". clientSchedule is set to
     * Restore in every case.
     */
    private void getRestoreBackupId(String line) {
        classID = "";
        int index;
        if ((index = line.indexOf(" backup id ")) != -1) {
           // index points at the leading space, so adding the phrase length plus one lands on the
           // space after "id", which trim removes.
           index += "backup id".length() + 1;
           int endIndex = line.indexOf("(restore)");
           classID = line.substring(index, endIndex).trim();
        }

        clientSchedule = "Restore";

     }

    /**
     * The size is the text between the last comma and "kbytes" or "Kbytes", divided by 1024, e.g.
     * ", 2048 Kbytes" gives 2.0. A line with neither spelling throws, and the caller's per-line
     * catch skips it. The fragment ID is always 1 and the throughput 0.0.
     */
    private void getRestoreMB(String line) {
        fragmentID = "1";
        fragmentSize = "0";
        int index1 = line.indexOf("kbytes");
        if(index1 == -1){
            index1 = line.indexOf("Kbytes");
        }
        String kbSize = line.substring(line.lastIndexOf(",") + 1, index1).trim();

        float mbValue;
        if (kbSize.indexOf('.') == -1)
        {
           // Whole numbers are parsed as long and divided as float; text with a decimal point goes
           // through Float.
           mbValue = (float) Long.parseLong(kbSize)/1024;
        }
        else
        {
           mbValue = (new Float(kbSize).floatValue()) / 1024;
        }
        fragmentSize = Float.toString(mbValue);

        copyID = "0";
        int index;
        if ((index = line.indexOf("copy")) != -1) {
           // copyID is the text after "copy " up to the next comma, and stays 0 when "copy" is
           // absent.
           index += "copy".length() + 1;
           int endIndex = line.indexOf(',', index);
           copyID = line.substring(index, endIndex).trim();
        }

        fragmentThroughput = "0.0";
     }

    /**
     * Resets classID and clientSchedule, then reads them from " class " or " policy " up to the
     * next comma, or from " POLICY " up to "SCHED". Example: "policy Daily_FS, schedule Full"
     * gives Daily_FS and Full.
     */
    private void getClassSchedule(String line) {
        classID = "";
        int index;
        if ((index = line.indexOf(" class ")) != -1) {
            // indexOf hit the leading space, so index plus length plus one lands on the trailing
            // space, which trim removes.
            index += "class".length() + 1;
            int endIndex = line.indexOf(',', index);
            classID = line.substring(index, endIndex).trim();
        } else if ((index = line.indexOf(" policy ")) != -1) {
            index += "policy".length() + 1;
            int endIndex = line.indexOf(',', index);
            classID = line.substring(index, endIndex).trim();
        } else if ((index = line.indexOf(" POLICY ")) != -1) {
            // Adding 2 skips both the leading space that indexOf matched and the trailing space,
            // landing on the policy name, which ends at the first "SCHED".
            index += "POLICY".length() + 2;
            int endIndex = line.indexOf("SCHED");
            classID = line.substring(index, endIndex).trim();
        }

        clientSchedule = "";
        // "schedule" has no surrounding spaces here, so its first occurrence anywhere wins. The
        // name runs to the next space, or to the end of the line when no space follows.
        if ((index = line.indexOf("schedule")) != -1) {
            index += "schedule".length() + 1;
            int endIndex = line.indexOf(' ', index);
            if (endIndex > 0)
               clientSchedule = line.substring(index, endIndex).trim();
            else
               clientSchedule = line.substring(index).trim();
        } else if ((index = line.indexOf(" SCHED ")) != -1) {
            // In EXIT STATUS lines the schedule lies between " SCHED " and the first "EXIT".
            index += "SCHED".length() + 2;
            int endIndex = line.indexOf("EXIT");
            clientSchedule = line.substring(index, endIndex).trim();
        }
    }

    /**
     * Fills copyID, fragmentID, fragmentSize and fragmentThroughput from one line and returns true
     * if any of them was found. KB values are divided by 1024, e.g. "copy 1, fragment 2, 1024
     * Kbytes at 2048.000 Kbytes/sec" gives copy 1, fragment 2, 1.0 MB and 2.0 MB/s.
     */
    private  boolean getFragmentInfo(String line) {
        int index;
        int endIndex = 0;
        boolean gotData = false;

        try {
        	// "copy" is matched anywhere in the line and the ID runs to the next comma; without a
        	// following comma, substring throws into the catch below.
        	copyID = "0";
        	if ((index = line.indexOf("copy")) != -1) {
        		index += "copy".length() + 1;
        		endIndex = line.indexOf(',', index);
        		copyID = line.substring(index, endIndex).trim();
        		gotData = true;
        	}

        	fragmentID = "0";
        	if ((index = line.indexOf("fragment")) != -1) {
        		index += "fragment".length() + 1;
        		// the fragment ID is followed either by a comma or,
        		// when no comma follows, by a space; parse up to
        		// whichever applies
        		if (line.indexOf(',', index) > -1) {
        			endIndex = line.indexOf(',', index);
        		} else {
        			endIndex = line.indexOf(' ', index);
        		}
        		fragmentID = line.substring(index, endIndex).trim();
        		gotData = true;
        	}

        	fragmentSize = "0";
        	// "Kbytes at" is tested before plain "Kbytes" because the shorter text also matches
        	// it. When there is no fragment, the size runs from the comma after the copy number
        	// to "Kbytes at".
        	if ((index = line.indexOf("Kbytes at")) != -1){

        		if(line.indexOf("fragment") > -1){

        			String fragment = "fragment";
        			// The number starts after the comma that follows "fragment"; for "fragment 2,
        			// 1024 Kbytes at" that is " 1024 ".
        			index = line.indexOf(',',line.indexOf(fragment)) + 1;
        			endIndex = line.indexOf("Kbytes at");
        		}else{

        			String copy = "copy";
        			index = line.indexOf(',', line.indexOf(copy)) + 1;
        			endIndex = line.indexOf("Kbytes at");
        		}

        		String kbSize = line.substring(index,endIndex).trim();

        		// parses the number, then
        		// divides by 1024 to translate into MB
        		float mbValue;
        		if (kbSize.indexOf('.') == -1)
        			{
        			   mbValue = (float) Long.parseLong(kbSize)/1024;
        			}
        		else
        			{
        			   mbValue = (new Float(kbSize).floatValue()) / 1024;
        			}
        		// converts the float back into a string
        		fragmentSize = Float.toString(mbValue);
        		gotData = true;
        	}else if((index = line.indexOf("Kbytes")) != -1){

        		if(line.indexOf("fragment") > -1){

        			String fragment = "fragment";
        			index = line.indexOf(',',line.indexOf(fragment)) + 1;
        			endIndex = line.indexOf("Kbytes");
        		}else{

        			String copy = "copy";
        			index = line.indexOf(',', line.indexOf(copy)) + 1 ;
        			endIndex = line.indexOf("Kbytes");
        		}

        		String kbSize = line.substring(index,endIndex).trim();

        		// parses the number, then
        		// divides by 1024 to translate into MB
        		float mbValue;
        		if (kbSize.indexOf('.') == -1)
        			{
        			   mbValue = (float) Long.parseLong(kbSize)/1024;
        			}
        		else
        			{
        			   mbValue = (new Float(kbSize).floatValue()) / 1024;
        			}
        		// converts the float back into a string
        		fragmentSize = Float.toString(mbValue);

        		// A plain "Kbytes" line with no fragment number counts as fragment 1.
        		if(fragmentID.equals("0"))
    				fragmentID = "1";
        		gotData = true;
        	}

        	fragmentThroughput = "0.0";
        	// The rate lies between the size unit, "Kbytes at" or else "Kbytes", and "Kbytes/sec".
        	// Only IndexOutOfBoundsException is caught here; a NumberFormatException reaches the
        	// caller's per-line catch.
        	if ((endIndex = line.indexOf("Kbytes/sec")) != -1) {

        		if(line.indexOf("Kbytes at") > 0)
        			index = line.indexOf("Kbytes at") + "Kbytes at".length();
        		else
        			index = line.indexOf("Kbytes") + "Kbytes".length();

        		String rate = line.substring(index, endIndex).trim();

        		float mbPerSec;
        		if (rate.indexOf('.') == -1)
        		{
        		   mbPerSec = (float) Long.parseLong(rate)/1024;
        		}
        		else
        		{
        		   mbPerSec = (new Float(rate).floatValue()) / 1024;
        		}
        		fragmentThroughput = Float.toString(mbPerSec);
        		gotData = true;
        	}
        	m_Logger.info("NBUActivityPraser.getFragmentInfo() copyID:"+copyID
        			+"  fragmentID:"+fragmentID
        			+"   fragmentSize:"+fragmentSize
        			+" fragmentThroughput:"+fragmentThroughput);
        } catch (IndexOutOfBoundsException ex) {
        	// A missing delimiter surfaces here. Fields set before the failure keep their values,
        	// the return value reflects what was parsed so far, and a device status trap is sent.
        	m_Logger.info("NBUActivityPraser.getFragmentInfo() Exception caught while parsing "+ line);
        	m_Logger.error(ex);
        	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUActivityParser.getFragmentInfo() IndexOutOfBoundException caught while parsing fragments data");
        }
        return gotData;
    }

    /**
     * Applies the same first-token-plus-"000" conversion that gatherJobActivity does inline.
     */
    private String getTimestamp(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line, " ");
        String timestamp = tokenizer.nextToken();
        return timestamp + "000";
    }

    private long getWeekagoTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        StringBuffer sb1 = new StringBuffer(20);
        StringBuffer sb = new StringBuffer(20);

        long currentTime = System.currentTimeMillis();
        // Goes back hidden_minLookBackActivityDays days of 86400000 ms each, e.g. 3 days is
        // 259200000 ms. The long literal keeps the product in long arithmetic.
        long sevenDaysAgo = currentTime - ( hidden_minLookBackActivityDays * 86400000L) ;
        Date date  =  new Date(sevenDaysAgo);
        sb =  dateFormat.format(date,  sb1, new FieldPosition(0));

        String ts = sb.toString();
        StringTokenizer st = new StringTokenizer(ts, " ");
        String dt = st.nextToken();
        // Keeping only the date part and reparsing it with 00:00:00 gives local midnight at the
        // start of that day. A parse failure returns 0.
        ts = dt + " 00:00:00";

        try {
            Date d = dateFormat.parse(ts);
            long t = d.getTime();
            return t;
        } catch (ParseException pe) {
        	m_Logger.error(pe);
        }

        return 0;
    }

    private long getLastTimestamp() {
        long timestamp = 0;

        try {
            // The "NBUactivity" persistor holds one millisecond timestamp as text. When it is
            // empty, the look-back midnight is used. An EOF exception is logged and 0 is returned,
            // which formActivityCmd formats as the epoch start.
            DataPersistor ps = Module.getPersistorProvider().getDataPersistor("NBUactivity");
            if (ps.getSize() > 0) {
                String tmp = (String)ps.read();
                timestamp = ParserUtils.to_long(tmp);
            } else {
                timestamp = getWeekagoTimestamp();
            }

            ps.close();
        } catch (PersistorEOFException re) {
            m_Logger.error("EOF exception" + re.getMessage());
        }

        return timestamp;
    }

    private void saveTimestamp(String timestamp) {
        // Overwrites the stored value with the last parsed line's timestamp. The finally block
        // calls this only when at least one line set it.
        DataPersistor ps = Module.getPersistorProvider().getDataPersistor("NBUactivity");
        ps.write(timestamp);
        ps.close();
    }

    /**
     * Returns the token five places before the first "successfully", e.g. "1234 a b c d
     * successfully wrote backup" gives 1234. With fewer than five tokens before it, the negative
     * index throws and the passed-in job ID is returned.
     */
    private String extractJobID(String jobID, String line) {
        String orgJobId = jobID;
        try {
            // the job id is the fifth token before "successfully"
            if(line.indexOf("successfully wrote backup") != -1){
                StringTokenizer tokenizer = new StringTokenizer(line, " ");
                // The array is sized by character count, which is at least the token count because
                // every token has at least one character.
                String[] retField = new String[line.length()];
                int index = 0;
                while(tokenizer.hasMoreTokens()){
                    String tokenValue = tokenizer.nextToken();
                    retField[index] = tokenValue;
                    if(tokenValue.equals("successfully")){
                        String jobId = retField[index - 5];
                        return jobId;
                    }
                    index++;
                }
                return orgJobId;
            }else{
                return orgJobId;
            }
        } catch (Exception e) {
        	m_Logger.info("NBUActivityParser.extractJobID(): Exception caught");
        	m_Logger.error(e);
        	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUActivityParser.extractJobID() Exception caught while extracting job id");
            return orgJobId;
        }
    }

    private String[] extractJobAndClient(String line) {
        String[] values = new String[2];
        // 7 is the length of "(jobid="; the ID runs to the first ')' in the line, and commas are
        // removed later, e.g. "(jobid=1,234)" gives "1234".
        String jobId = line.substring(line.indexOf("(jobid=") + 7, line.indexOf(")"));
        try {

            // The parse only checks the value and its result is discarded. On failure the same
            // text is kept, after a log entry and a device status trap.
            if(jobId !=null)
                Integer.parseInt(StringUtil.removeCommas(jobId));

        }catch (NumberFormatException ie){
            jobId = line.substring(line.indexOf("(jobid=") + 7, line.indexOf(")"));
            m_Logger.info("NBUActivityParser.extractJobAndClient(): JobId format is different checking for the space after jobid :" + jobId) ;
            BackupUtil.sendBackupModuleDeviceStatusTrap("NBUActivityParser.extractJobAndClient() NumberFormatException caught while extracting job and Client");

        }

        jobId = StringUtil.removeCommas(jobId);
        // 11 is the length of "for client "; the client name ends at ", policy".
        String clientId = line.substring(line.indexOf("for client ") + 11, line.indexOf(", policy"));

        values[0] = jobId;
        values[1] = clientId;

        return values;

    }

        /**
         * Runs bpdbjobs with -gdm for the current jobID and copies its policy, schedule name and
         * exit code into classID, clientSchedule and exitStatus. An IOException is logged and
         * leaves those fields unchanged.
         */
        private void getBpdbjobsJobInfo(){
            try
            {

                BpdbJobsCommand bpdbjobs = new BpdbJobsCommand(jobID,"-gdm");
                bpdbjobs.setDetailHidden(true);
                bpdbjobs.setReadStderr(true);
                bpdbjobs.startExec("bpdbjobs");

                m_Logger.info("NBUActivityParset.getClassScheduleUsingBpdbjobs ::  JobId:" +jobID
                              + "     bpdbjobs.getPolicy()  is -->" + bpdbjobs.getPolicy()
                              + "  bpdbjobs.getScheduleName() -->" + bpdbjobs.getScheduleName()
                              + "   bpdbjobs.getExitCode()  is -->" + bpdbjobs.getExitCode() );

				classID = bpdbjobs.getPolicy();
				clientSchedule = bpdbjobs.getScheduleName();
				exitStatus = bpdbjobs.getExitCode();

            } catch (IOException io){
                m_Logger.error("Exception thrown in NBUActivityParset.getClassScheduleUsingBpdbjobs..." + io.getMessage(), io);
            }
 }

    /**
     * Runs bpdbjobs from the configured binary directory for one job ID and collects values from
     * its output lines through parseStdin. Table output gives jobState from the State column;
     * single-token lines are read as comma-separated -gdm records.
     */
    private class BpdbJobsCommand extends ExternalCommand {
       /**
        * Defaults returned when no output line matches: empty strings, size 0 and exit code -1.
        */
       private  String jobState = "";
       private  String policy = "";
       private  String client = "";
       private  String scheduleName = "";
       private  String fragmentSize = "0";
       private  String exitCode = "-1";
       /**
        * Position of the State column in the header; data rows are ignored while it is still -1.
        */
       private int indexState = -1;
    
        private BpdbJobsCommand(String jobId) {
            super(new File(m_NBUCmdDir, "bpdbjobs").getAbsolutePath(),
                                new String[] { "-jobid", jobId });
        }
        
        /**
         * The extra option comes first, giving e.g. "-gdm -jobid 1234".
         */
        private BpdbJobsCommand(String jobId,String gdm) {
            super(new File(m_NBUCmdDir, "bpdbjobs").getAbsolutePath(),
                    new String[] { gdm,"-jobid", jobId });
        }
   
        /**
         * Lines are split on runs of spaces. Example: the header "JobID Type State Status" sets
         * indexState to 2, so a later row "1234 Backup Done 0" gives jobState "Done". Each later
         * row overwrites it.
         */
        protected void parseStdin(String line) {
            String[] tokens = line.trim().split(" +");
            if(tokens.length > 1){
            	m_Logger.info("NBUActivityParser.getJobState() line: " + line);
                if(line.indexOf(" State ")>-1){
                    for(int i=0; i<tokens.length;i++){
                        if(tokens[i].equalsIgnoreCase("State")){
                        	m_Logger.info("NBUActivityParser.getJobState() index: " + i);
                            indexState=i;
                            return;
                        }
                    }
                } else {
                	if((indexState!=-1)&&(indexState<tokens.length)){
                        jobState = tokens[indexState];
                        m_Logger.info("NBUActivityParser.getJobState() jobState: " + jobState + " index : "+ indexState);
                    }
                }
           } else { // To handle the -gdm getDetails from bpdbjobs
        		   // A line with no spaces counts as one -gdm record. Only records of exactly 19
        		   // comma-separated fields are read, taking zero-based fields 3, 4, 5, 6 and 16
        		   // as exit code, policy, schedule, client and size.
        		   m_Logger.info("NBUActivityParser.getBpdbjobsJobInfo() line: " + line);
        				   String[] tokensFrag = line.trim().split(",");
        								   if(tokensFrag.length == 19 )  {
        									   exitCode = tokensFrag[3];
        									   policy = tokensFrag[4];
        									   scheduleName = tokensFrag[5];
        									   client = tokensFrag[6];
        									   fragmentSize = tokensFrag[16];

        													   m_Logger.info("NBUActivityParser.getBpdbjobsJobInfo() "+
        															   "Policy: " + policy    
        															   + "    Client: " + client 
        															   + "   ScheduleName: "+ scheduleName			           
        															   + "   Amount/FragmentSize:" + fragmentSize
        															   + "   ExitCode:" +exitCode);
    												              
        								   } 
           }
          }

        /**
         * Empty until a data row follows a header that contains State.
         */
        public String getJobState() {
            return jobState;
        }
        public String getFragmentSize() {
            return fragmentSize;
        }
        public String getPolicy() {
        	return policy;
        }
        public String getClient() {
        	return client;
        }
        public String getScheduleName() {
        	return scheduleName;
        }

        public String getExitCode() {
        	return exitCode;
        }
    }
     }
