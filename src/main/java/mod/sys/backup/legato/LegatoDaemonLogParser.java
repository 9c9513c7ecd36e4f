/*
 * Reads the backup daemon's activity log, resuming at a stored line number. It turns savegroup
 * start, completion, exception, shutdown and runq exit lines into updates of the job descriptors
 * in the caller's activeJobs map and of the group stats held by LegatoGroups. parseLog drives the
 * work, while the helpers split lines into group names, failed-client lists, exception parts and
 * epoch-millisecond timestamps, with "0" meaning no timestamp. Exceptions whose group is not yet
 * known wait per client in clientExceptions until a completion line names that client as failed.
 * Levels from savegrp command lines, the job map, the groups and the log position are persisted so
 * the next run continues.
 */
package mod.sys.backup.legato;

import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.kernel.persist.text.TextPersistor;
import com.tektools.utils.StringUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupTrap;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

/**
 * One shared parser, obtained through getInstance. Besides parsing, it owns the persisted
 * group/client level map and the reading and writing of the per-log position record.
 */
public class LegatoDaemonLogParser implements LegatoLogConstants, LegatoXMLConstants, BackupConstants {
    private static Logger m_logger = Logger.getLogger(LegatoDaemonLogParser.class.getName());

    /**
     * Created lazily by getInstance and reused afterwards, so clientExceptions and
     * failedClientType keep their contents from one parseLog call to the next.
     */
    static LegatoDaemonLogParser singleton = null;
    /**
     * Set to the module path plus a "data" folder. The unchanged-log branch of parseLog builds a
     * daemon.dat path from it, and getLogInfo then uses only that file's name.
     */
    String outputDir = "";

    /**
     * jobID, clientServer, outcome and exception are touched only by initializeStats and
     * dumpStats. parseLog keeps its working values in locals, and its local exception variables
     * hide this field.
     */
    String jobID;
    String clientServer;
    String outcome;
    String exception;
    /**
     * The shared LegatoGroups instance. Stats created on start lines are added here and are found
     * again by group ID and start time on completion, exception, runq and shutdown lines.
     */
    LegatoGroups groups = null;

    LegatoGroupStats jobStats;

    // unmatched exceptions per client, collected while parsing
    // the current log file

    HashMap clientExceptions = new HashMap();
    /**
     * Maps a key built by makeFailedClientKey, "-g <group> client <client>", to the level last
     * seen for that pair on a savegrp command line. The map is loaded from the "LGTfcTypeMap"
     * store in the constructor and written back by saveFailedClientType after each change.
     */
    HashMap failedClientType = new HashMap();
    /**
     * Scratch reference to the pending exception set of the client being handled. It is reassigned
     * before each use and carries nothing from one line to the next.
     */
    HashSet unmatchedExceptions;

    /**
     * 86400000 ms is 24 × 60 × 60 × 1000. getTimestamp rejects a parsed time lying more than this
     * far past the current clock.
     */
    final long TWENTY_FOUR_HOURS = 86400000;

    final String UNKNOWN_STATUS = "Unknown";
    String UNKNOWN_WARNING = "Warning: Backup job has no activity within the last 24 hours. Status set to Unknown.";

    /**
     * Pattern for the leading date of each log line. The constructor and refreshConfig replace
     * this default with the configured pattern, and getTimestamp may append a time part to a
     * date-only pattern when it first parses a line.
     */
    String m_dateTimeFormat = "MM/dd/yy HH:mm:ss";
    /**
     * Length of one formatted timestamp plus one separating space. getValidContinuedLine
     * recomputes it on every call from the current pattern.
     */
    int m_dateTimeLength = 0;

    /**
     * Read once in the constructor. When true, parseLog tests each line that passes its skip
     * filters against trapMsgs and sends the resulting trap.
     */
    private boolean isBUTrapsEnabled = false;
    /**
     * Set to true once parseLog has consumed the last log on its stack. Nothing in this class sets
     * it back to false.
     */
    private boolean daemonDataParsed = false;

    /**
     * Order matters because checkForSpecialErrorMessages takes the first entry found in the line
     * and derives the trap number from that entry's index. So "All Succeeded" at index 21 wins
     * over "Succeeded" at 22, and a line holding both "Failed" and "Hostname(s) Unresolved" is
     * reported under "Failed".
     */
    private final String[] trapMsgs = { "Cannot format database", "Cannot mount database", "Cannot scavenge",
            "Cannot unmount database", "Fatal Media Database Error", "nsrd: shutting down", "media critical", "Failed",
            "is getting full", "WISS error", "writing.  Permission denied", "No such device or address",
            "Input/output error", "Could not position", "is automatically disabled", "will expire in",
            "Hostname(s) Unresolved", "nsrd: RAP error:", "savegroup info: restarting", "savegroup info: starting",
            "nsrd: media event cleared:", "All Succeeded", "Succeeded", "nsrd: server notice: started" };

    /**
     * Sets the output folder, date pattern and trap switch from the module configuration, and a
     * failure there propagates out of the constructor. A failure while loading the stored level
     * map only is logged and reported with a device status trap, and the parser then starts with
     * an empty map.
     */
    public LegatoDaemonLogParser() throws Exception {
        groups = LegatoGroups.getInstance();
        outputDir = Module.getPath() + File.separator + "data";
        m_dateTimeFormat = LegatoAgent.getLegatoDateTimeFormat();

        try {
            DataPersistor dp = Module.getPersistorProvider().getDataPersistor("LGTfcTypeMap");
            // An empty store leaves the fresh HashMap in place. The stored object is cast to
            // HashMap, so a value of another type ends in the catch below as well.
            if (dp.getSize() > 0) {
                failedClientType = (HashMap) dp.read();
            }
            dp.close();
        } catch (Exception e) {
            m_logger.info("LegatoDaemonLogParser.cstr() Exception caught ");
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoDaemonLogParser Exception caught");
        }
        isBUTrapsEnabled = LegatoAgent.is_hidden_GHTrapsEnabled();
        m_logger.info("LegatoDaemonLogParser.cnstr Is GH trap enabled ->" + isBUTrapsEnabled);
    }

    /**
     * Returns the same object on every call after the first. If the constructor throws, the
     * exception reaches the caller and singleton stays null, so the next call tries again.
     */
    public static LegatoDaemonLogParser getInstance() throws Exception {
        if (singleton == null)
            singleton = new LegatoDaemonLogParser();
        return singleton;
    }

    /**
     * Reloads the output folder and the configured date pattern. getTimestamp can extend
     * m_dateTimeFormat in place, so this also removes any time part it appended, and the next
     * parse picks the suffix afresh. On a ConfigurationException the change is logged and the
     * previous date pattern stays.
     */
    public void refreshConfig() {
        try {
            outputDir = Module.getPath() + File.separator + "data";
            m_dateTimeFormat = LegatoAgent.getLegatoDateTimeFormat();
        } catch (ConfigurationException ce) {
            m_logger.info("LegatoDaemonLogParser.cstr() ConfigException thrown by RMAgentProperties.getInstance(). Details: "
                    + ce.getMessage());
        }
    }

    public String getOutputDir() {
        return outputDir;
    }

    /**
     * Reads the log on top of daemonLogs through lineReader, then pops it and opens the next one
     * until the stack is empty. Line numbers count up from the stored number without skipping any
     * lines, so the reader must already be past the lines handled before. One line can match
     * several of the checks below in turn. The finally block persists activeJobs, the groups and
     * the log position whether the loop ends normally or by an exception.
     */
    public void parseLog(LineNumberReader lineReader, LegatoParserState parserState, Stack daemonLogs,
                         HashMap activeJobs) throws Exception {
        // Baseline for the finally block. A larger lineNumber at the end means new lines were read
        // and the position must be saved.
        long lastLineParsed = parserState.getDlogLineNumber();
        m_logger.info("LegatodaemonLogParser.parseLog( Last line parsed: " + lastLineParsed);
        long lineNumber = lastLineParsed;
        String line = "";
        // The two lines read before the current one. Exception lines use them to find the " -g
        // <group>" option on the command line that introduced the exception block.
        String prev1Line = "";
        String prev2Line = "";
        String dlogPath = (String) daemonLogs.peek();
        File dlog = new File(dlogPath);
        // Creation time of the current log. It is saved with the position and compared with the
        // stored value when no new lines were read.
        long logFileCreationTime = LegatoUtil.getCreationTime(dlogPath);

        // exceptionTime is the time attached to new exceptions. savegroup is the group of the
        // current exception block and keeps its value over consecutive "* " lines until a new
        // block resets it.
        String exceptionTime = "0";
        String savegroup = "";
        // Epoch-millisecond string of the latest line in this call that had a readable timestamp.
        // Lines without one, and "* " exception lines, inherit it. It is "0" until the first
        // timestamp is seen.
        String timeStampOneachLine = "0";
        // The last non-successful completion line and the last "savegroup alert:" line, kept
        // across log files within the call. Exception lines without a group use them to find one,
        // and a runq exit of the matching group clears both.
        StringBuffer savegroupCompleteLine = new StringBuffer();
        StringBuffer savegroupAlertLine = new StringBuffer();
        try {

            // do the parsing until we run out of activity logs
            while (true) {
                // Group named by the last non-successful completion line of this log file. It is
                // reset when the next file starts, and the runq exit line of that group clears it.
                String savegp = "";
                while ((line = lineReader.readLine()) != null) {
                    lineNumber++;
                    if (line.length() == 0)
                        continue;

                    // skip lines that Legato could not render
                    if (line.indexOf("Unable to render the following message") != -1)
                        continue;

                    // skip any lines that start with a space.
                    if (line.startsWith(" "))
                        continue;

                    // save the timestamp for each line
                    // except for those lines that start with a *
                    if (!line.startsWith("* ")) {
                        // getTimestamp returns "0" for lines without a readable leading date, so
                        // such lines do not move the running timestamp.
                        String timestamp = getTimestamp(line);
                        if (!(timestamp.equalsIgnoreCase("0")))
                            timeStampOneachLine = timestamp;
                    }

                    // remember the last "savegroup alert:" line
                    if (line.indexOf("savegroup alert:") != -1) {
                        savegroupAlertLine.setLength(0);
                        savegroupAlertLine.append(line);
                    }

                    // set when the line reports an aborted savegroup
                    boolean aborted = false;

                    // check for messages that raise a trap
                    if (isBUTrapsEnabled) {
                        // This runs before the group checks, so a start, completion or shutdown
                        // line that also matches trapMsgs raises its trap even if the completion
                        // branch later skips the line.
                        BackupTrap trap = checkForSpecialErrorMessages(line, timeStampOneachLine);
                        if (trap != null) {
                            BackupUtil.sendTrap(trap);
                        }
                    }

                    int endIdx;

                    // check for group completion activity
                    // *savegroup completion: group "TEST" (1) completed
                    if ((((aborted = (endIdx = line.indexOf("aborted,")) != -1) || (endIdx = line.indexOf("completed,")) != -1)
                            && (line.indexOf("savegroup") != -1)) && (line.indexOf(" already running") == -1)) {
                        int index = 0;
                        String continuedLine = line;
                        /*
                         * The failed/succeeded clients of a savegroup can be spread over more
                         * than one line, so the combined line is used for updating the failed
                         * clients.
                         */
                        if ((index = line.indexOf("nsrd: savegroup")) != -1)
                            continuedLine = getValidContinuedLine(line, index);

                        // Both indexes are taken again on continuedLine, because the trimmed line
                        // can start later than the raw one. When both words appear, "completed,"
                        // decides.
                        if (continuedLine.indexOf("aborted,") != -1)
                            endIdx = continuedLine.indexOf("aborted,");
                        if (continuedLine.indexOf("completed,") != -1)
                            endIdx = continuedLine.indexOf("completed,");

                        // skip completion lines whose client list is not complete on this line
                        if (line.indexOf('(') == -1 || line.indexOf(')') == -1) {
                            // Both history slots still shift, so a following exception block sees
                            // this line. The continue also skips the start, shutdown, exception,
                            // savegrp command and runq checks for this line, but its trap check
                            // has already run.
                            prev2Line = prev1Line;
                            prev1Line = line;
                            continue;
                        }

                        // The parser state records the kind of event as a number: 3 for an aborted
                        // line, 2 for a completed one, 1 on start lines and 5 once every log is
                        // consumed.
                        if (aborted)
                            parserState.setState(3);
                        else
                            parserState.setState(2);

                        // get the savegroup from the current line
                        // *savegroup completion: group "TEST" (1) completed
                        String savegrp;
                        // The group name lies between the "alert:" or "notice:" marker and endIdx.
                        // With neither marker, the scan walks back from endIdx to the nearest ':'
                        // and takes the text after it. Example: in "...: savegroup alert: Daily
                        // completed, ..." the text after "alert:" up to "completed," trims to
                        // "Daily".
                        if (continuedLine.indexOf("alert:") != -1) {
                            int startIdx = continuedLine.indexOf("alert:");
                            savegrp = continuedLine.substring(startIdx + "alert:".length(), endIdx).trim();
                        } else if (continuedLine.indexOf("notice:") != -1) {
                            int startIdx = continuedLine.indexOf("notice:");
                            savegrp = continuedLine.substring(startIdx + "notice:".length(), endIdx).trim();
                        } else {
                            int startIdx = endIdx - 1;
                            while (startIdx >= 0 && continuedLine.charAt(startIdx) != ':')
                                startIdx--;

                            savegrp = continuedLine.substring(startIdx + 1, endIdx).trim();
                        }

                        /*
                         * Aborted lines can carry a "Group " prefix:
                         * "*savegroup completion: Group "ihs" (1) aborted"
                         */
                        if (aborted && savegrp.startsWith("Group ")) {
                            savegrp = savegrp.substring("Group ".length()).trim();
                        }
                        parserState.setSaveGroup(savegrp);

                        // get the timestamp of the current complete line
                        String timestamp = getTimestamp(continuedLine);
                        if (timestamp.equals("0")) {
                            // no timestamp on this line, use the last one seen
                            timestamp = timeStampOneachLine;
                        }
                        // The year of the line's time, taken in the JVM's default time zone, is
                        // stored in the parser state next to the raw timestamp.
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(new Date(Long.parseLong(timestamp)));
                        String year = String.valueOf(calendar.get(Calendar.YEAR));
                        parserState.setYear(year);
                        parserState.setTimestamp(timestamp);

                        // mark the associated job descriptor and group status
                        LegatoJobDescriptor jobDesc = (LegatoJobDescriptor) activeJobs.get(savegrp);
                        LegatoGroupStats groupStats = null;
                        // Decided on the whole continued line: "savegroup notice:" gives
                        // Successful, "savegroup alert:" gives Failed, and anything else gives
                        // UNKNOWN. The branches below handle UNKNOWN like Failed.
                        String jobStatus = getJobStatus(continuedLine);
                        if (jobDesc != null) {
                            m_logger.debug("LegatoDaemonLogParser.parseLog(): Line is: " + line);
                            m_logger.debug("LegatoDaemonLogParser.parseLog(): jobDesc is not null");
                            m_logger.debug("LegatoDaemonLogParser.parseLog(): jobID = " + jobDesc.getJobID());
                            m_logger.debug("LegatoDaemonLogParser.parseLog(): startTime = " + jobDesc.getStartTime());
                            // Stats are looked up by group ID and the descriptor's start time, so
                            // the completion is credited to the run opened by the latest start
                            // line for that group.
                            groupStats = groups.findGroupStats(jobDesc.getJobID(), jobDesc.getStartTime());
                            if (jobStatus.equals("Successful")) {
                                m_logger.debug("LegatoDaemonLogParser.parseLog() Setting jobCompletion for group: " + savegrp
                                        + ", and startTime: " + jobDesc.getStartTime());
                                jobDesc.setJobCompletion(true);
                            }
                        } else {
                            m_logger.info("LegatoDaemonLogParser.parseLog() Warning: Could not find jobDesc for group: " + savegrp);
                            m_logger.info("LegatoDaemonLogParser.parseLog() Warning: Unable to set Job/Gp Completion flags or Outcome or Exceptions or Failed Clients!!!");
                        }

                        // find the group stats object for the job that just completed,
                        // if a job descriptor was found. Update the group stats object.
                        if (groupStats != null) {
                            // additional activity lines could be found already for the same job
                            // log file. So dont reset the start time and set only the Ending status
                            // to completed/aborted/Failed.
                            if (groupStats.getEndTime().equals("0")) {
                                groupStats.setOutcome(jobStatus);
                                groupStats.setEndTime(timestamp);
                            }
                            // Only a notice line completes the group here. Other lines go on to
                            // failed-client handling, where the group is completed only if the
                            // failures are unresolved hostnames alone. Otherwise the runq exit
                            // line or a shutdown line completes it later.
                            if (jobStatus.equals("Successful")) {
                                m_logger.debug("LegatoDaemonLogParser.parseLog() Setting gpCompletion for group: " + savegp
                                        + ", and startTime: " + jobDesc.getStartTime());
                                groupStats.setGroupCompletion(true);
                            } else {
                                // track the failed clients for the job that just completed,
                                // for a successful job , there wont be any failed clients. So setting
                                // the failed client list will be wrong only in case of unsuccessful
                                // savegroups
                                ArrayList failedClients = getFailedClients(continuedLine);
                                // The clients come from the parenthesised list on the line;
                                // getFailedClients holds the rules and an example.
                                groupStats.setFailedClientMap(failedClients);
                                // check if the completion line is for a Hostname failure only.
                                // Set the jobCompletion in this case
                                if (hostNameFailureOnly(line)) {
                                    m_logger.debug("LegatoDaemonLogParser.parseLog() Hostname failure only...");
                                    m_logger.debug("LegatoDaemonLogParser.parseLog() Setting jobCompletion for group: " + savegp
                                            + ", and statTime: " + jobDesc.getStartTime());
                                    jobDesc.setJobCompletion(true);
                                    m_logger.debug("LegatoDaemonLogParser.parseLog() Setting gpCompletion for group: " + savegp
                                            + ", and startTime: " + jobDesc.getStartTime());
                                    groupStats.setGroupCompletion(true);
                                }

                                m_logger.info("Failed clients size: " + failedClients.size());
                                // Each failed client either gets a failed "unknown" saveset, when
                                // no exception is pending for it, or has its pending exceptions
                                // moved into this group.
                                for (int i = 0; i < failedClients.size(); i++) {
                                    String client = (String) failedClients.get(i);
                                    m_logger.debug("LegatoDaemonLogParser.parseLog() failed client: " + client + ", savegrp: " + savegrp);
                                    // check to see if any unmatched exceptions exist for the failed client
                                    unmatchedExceptions = (HashSet) clientExceptions.get(client);
                                    if (unmatchedExceptions == null) {
                                        m_logger.debug("LegatoDaemonLogParser.parseLog() No unmatched exceptions...continuing..");
                                        // no exception was seen for this failed client; add an
                                        // unknown failed saveset so that the failure still shows up

                                        LegatoGroupSavesets lgtGpSavesets = groupStats.getGroupSavesets();
                                        if (lgtGpSavesets == null) {
                                            m_logger.debug("LegatoDaemonLogParser.parseLog() Completion line - Checking to add failed savesets and LegatoGorupSavesets is null, adding LegatoGroupSavesets");
                                            // new saveset, Create a new LegatoGroupSavesets and add saveset to it
                                            lgtGpSavesets = new LegatoGroupSavesets();
                                            groupStats.setGroupSavesets(lgtGpSavesets);
                                        } // if(lgtGpSavesets == null)

                                        // Records the client's failure as a saveset named
                                        // "unknown" with total size "0", using the latest line
                                        // time as both start and end.
                                        LegatoSaveset failedSaveSet = new LegatoSaveset();
                                        // the failed client has no saveset name, so it is named "unknown"

                                        failedSaveSet.setName("unknown");
                                        failedSaveSet.setClient(client);
                                        failedSaveSet.setSaveGroup(savegrp);

                                        failedSaveSet.setStatus("Failed");
                                        failedSaveSet.setStartTime(timeStampOneachLine);
                                        failedSaveSet.setEndTime(timeStampOneachLine);
                                        // level recorded from the savegrp command line, if any
                                        String level = getBackupType(savegrp, client);
                                        // getBackupType returns null when no savegrp command line
                                        // has been seen for this group and client, and the level
                                        // is then left empty.
                                        failedSaveSet.setLevel(level != null ? level : "");

                                        failedSaveSet.setTotalSize("0");

                                        failedSaveSet.setNewActivity(true);
                                        failedSaveSet.finalize(true);

                                        lgtGpSavesets.addSaveset(failedSaveSet);
                                        m_logger.debug("LegatoDaemonLogParser.parseLog(): Completion line - Added unknown TTFailedSaveset....");
                                        m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tgroup\t: " + savegrp);
                                        m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tclient\t: " + client);
                                        m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tname\t: unknown");
                                        m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tlevel\t: " + failedSaveSet.getLevel());
                                        m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tstTime\t: " + timeStampOneachLine);
                                        m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tendTime\t: " + timeStampOneachLine);
                                        // Recorded on the stats. The runq exit step later asks
                                        // getUnmarkedFailedClients for the clients that still need
                                        // a saveset.
                                        groupStats.markFailedClient(client);

                                        continue;
                                    } else {
                                        // this failed client has an associated unmatched exception
                                        // add this exception to the group statistics object,
                                        // and remove it from the unmatched exceptions array for
                                        // the client
                                        Iterator exceptionIter = unmatchedExceptions.iterator();
                                        // Each pending exception of this client is tagged with the
                                        // group. If the stats list the client as failed, it is
                                        // merged into a failed saveset, and in every case it is
                                        // added to the group's exception list.
                                        while (exceptionIter.hasNext()) {
                                            LegatoException exception = (LegatoException) exceptionIter.next();
                                            exception.setSaveGroup(savegrp);
                                            // Associating the failed client to its savegroup

                                            // if the client is a failed client, add the exception directly
                                            // to the groups Failed Savesets instead of a 'exception' object.
                                            if (groupStats.isFailedClient(exception.getClient())) {
                                                m_logger.debug("LegatoDaemonLogParser.parseLog() Completion line - Group " + savegrp
                                                        + ": Client " + exception.getClient() + " is a failed client");
                                                // The saveset container is created on first need and
                                                // attached to the stats, so later lookups on this
                                                // group find it.
                                                LegatoGroupSavesets lgtGpSavesets = groupStats.getGroupSavesets();
                                                if (lgtGpSavesets == null) {
                                                    m_logger.debug("LegatoDaemonLogParser.parseLog() Completion line - Checking to add failed savesets and LegatoGorupSavesets is null, adding LegatoGroupSavesets");
                                                    // new saveset, Create a new LegatoGroupSavesets and add saveset to it
                                                    lgtGpSavesets = new LegatoGroupSavesets();
                                                    groupStats.setGroupSavesets(lgtGpSavesets);
                                                } // if ( lgtGpSavesets == null )

                                                // check for the saveset
                                                LegatoSaveset lgtSaveset = lgtGpSavesets.getSaveset(exception.getSaveset(),
                                                        exception.getClient(), exception.getSaveGroup());
                                                // An existing saveset with the same name, client and
                                                // group is switched to Failed. Otherwise a new
                                                // failed saveset is built from the exception's
                                                // fields and the latest line time.
                                                if (lgtSaveset != null) {
                                                    m_logger.debug("LegatoDaemonLogParser.parseLog() Completion line - Saveset got for group: "
                                                            + exception.getSaveGroup() + ", client: " + exception.getClient()
                                                            + ", name: " + exception.getSaveset());
                                                    m_logger.debug("LegatoDaemonLogParser.parseLog() Completion line - Updating saveset to Failed status");
                                                    lgtSaveset.setStatus("Failed");
                                                    lgtSaveset.finalize(true);
                                                } else {
                                                    LegatoSaveset failedSaveSet = new LegatoSaveset();
                                                    failedSaveSet.setName(exception.getSaveset());
                                                    failedSaveSet.setClient(exception.getClient());
                                                    failedSaveSet.setSaveGroup(exception.getSaveGroup());

                                                    failedSaveSet.setStatus("Failed");
                                                    failedSaveSet.setStartTime(timeStampOneachLine);
                                                    failedSaveSet.setEndTime(timeStampOneachLine);
                                                    String level = getBackupType(exception.getSaveGroup(), exception.getClient());
                                                    failedSaveSet.setLevel(level != null ? level : "");
                                                    failedSaveSet.setTotalSize("0");
                                                    failedSaveSet.setNewActivity(true);
                                                    failedSaveSet.finalize(true);

                                                    lgtGpSavesets.addSaveset(failedSaveSet);
                                                    m_logger.debug("LegatoDaemonLogParser.parseLog(): Completion line - Added TTFailedSaveset....");
                                                    m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tgroup\t: "
                                                            + exception.getSaveGroup());
                                                    m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tclient\t: "
                                                            + exception.getClient());
                                                    m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tname\t: "
                                                            + exception.getSaveset());
                                                    m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tlevel\t: " + failedSaveSet.getLevel());
                                                    m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tstTime\t: "
                                                            + timeStampOneachLine);
                                                    m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tendTime\t: "
                                                            + timeStampOneachLine);
                                                }
                                                groupStats.markFailedClient(exception.getClient());
                                            } // if this client is also of failed client type

                                            // add the exception to the group exceptions list
                                            LegatoGroupExceptions groupExceptions = groupStats.getGroupExceptions();
                                            if (groupExceptions == null) {
                                                groupExceptions = new LegatoGroupExceptions();
                                                groupStats.setGroupExceptions(groupExceptions);
                                            }
                                            groupExceptions.addException(exception);
                                            m_logger.debug("LegatoDaemonLogParser.parseLog(): Added exception to client: "
                                                    + exception.getClient());
                                            m_logger.debug("LegatoDaemonLogParser.parseLog(): Exception message: "
                                                    + exception.getMessage());
                                        }
                                        // clean up the array of unmatched exceptions for this client
                                        clientExceptions.remove(client);
                                    } // if unmatchedExceptions == null

                                }
                                // save the line
                                savegroupCompleteLine.setLength(0);
                                // Kept so that later exception lines that carry no group of their
                                // own can be matched to this group through its failed-client list.
                                savegroupCompleteLine.append(continuedLine);
                                savegp = savegrp;
                                // Set for every non-successful completion, after the guarded
                                // update above. So the latest such line decides the outcome and
                                // the end time, and an UNKNOWN status ends as Failed.
                                groupStats.setOutcome("Failed");
                                groupStats.setEndTime(timestamp);
                            }// if---else if (jobStatus.equals("Successful")) {
                        } else {
                            // We could not find the group stats object associated with the
                            // job that just completed, dont modify the flags
                            m_logger.info("LegatoDaemonLogParser.parseLog() Warning: Could not find gpStats for group: " + savegrp);
                            m_logger.info("LegatoDaemonLogParser.parseLog() Warning: Unable to set Completion flag or Outcome or Exceptions or Failed Clients!!!");
                        }// if---else ( groupStats != null )

                        // drop the stored backup types of the group once it succeeded
                        if (jobStatus.equals("Successful") || hostNameFailureOnly(continuedLine)) {
                            // remove the failed clients for this group
                            removeFailedClientsInGroup(savegrp);
                        }

                        // The trimmed continued line, not the raw one, becomes the previous line
                        // for the next exception block.
                        prev2Line = prev1Line;
                        prev1Line = continuedLine;

                    }// if ( aborted , completed )

                    int startIdx;

                    // look for lines that indicate a job has just started
                    // *savegroup info: starting snapshot group (1)
                    if ((((startIdx = line.indexOf("info: starting")) != -1)
                            || ((startIdx = line.indexOf("info: restarting")) != -1))
                            && (line.indexOf("savegroup") != -1)) {
                        int index = 0;
                        String continuedLine = line;
                        // the start line can be spread over more than one line
                        if ((index = line.indexOf("nsrd: savegroup")) != -1)
                            continuedLine = getValidContinuedLine(line, index);

                        // For "info: starting snapshot group NAME", the whole phrase is skipped
                        // and NAME is kept. When "(" directly follows the phrase, only "info:
                        // starting" is skipped, so "starting snapshot group (1)" gives the name
                        // "snapshot group".
                        if ((continuedLine.indexOf("info: starting snapshot group") != -1)
                                && (continuedLine.indexOf("info: starting snapshot group (") == -1))
                            startIdx = continuedLine.indexOf("info: starting snapshot group");
                        else if (continuedLine.indexOf("info: starting") != -1)
                            startIdx = continuedLine.indexOf("info: starting");
                        else if (continuedLine.indexOf("info: restarting") != -1)
                            startIdx = continuedLine.indexOf("info: restarting");

                        // start of a new group activity
                        parserState.setState(1);

                        // The extra 1 steps over the single space after the phrase.
                        if ((continuedLine.indexOf("info: starting snapshot group") != -1)
                                && (continuedLine.indexOf("info: starting snapshot group (") == -1))
                            startIdx += "info: starting snapshot group".length() + 1;
                        else if (continuedLine.indexOf("info: starting") != -1)
                            startIdx += "info: starting".length() + 1;
                        else if (continuedLine.indexOf("info: restarting") != -1)
                            startIdx += "info: restarting".length() + 1;

                        // endIdx stops at the first '(' after the name, or at the end of the line,
                        // and the character just before it, normally a space, is cut off. Example:
                        // "savegroup info: starting Daily (with 3 client(s))" yields "Daily".
                        endIdx = startIdx + 1;
                        while (endIdx < continuedLine.length() && continuedLine.charAt(endIdx) != '(')
                            endIdx = endIdx + 1;

                        String savegrp = continuedLine.substring(startIdx, endIdx - 1).trim();
                        parserState.setSaveGroup(savegrp);

                        String timestamp = getTimestamp(continuedLine);
                        if (timestamp.equals("0")) {
                            // no timestamp on this line, use the last one seen
                            timestamp = timeStampOneachLine;
                        }
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(new Date(Long.parseLong(timestamp)));
                        String year = String.valueOf(calendar.get(Calendar.YEAR));
                        parserState.setYear(year);
                        parserState.setTimestamp(timestamp);

                        // A group already in activeJobs is reused. Its start time moves to this
                        // run and its completion flag is cleared, so later lookups by start time
                        // reach the new stats.
                        LegatoJobDescriptor jobDesc = (LegatoJobDescriptor) activeJobs.get(savegrp);
                        // restart the job descriptor for the new run of the group
                        if (jobDesc != null) {
                            m_logger.debug("LegatoDaemonLogParser.parseLog(): Line is: " + continuedLine);
                            m_logger.debug("LegatoDaemonLogParser.parseLog(): jobDesc is not null");
                            m_logger.debug("LegatoDaemonLogParser.parseLog(): jobID = " + jobDesc.getJobID());
                            m_logger.debug("LegatoDaemonLogParser.parseLog(): startTime = " + jobDesc.getStartTime());
                            jobDesc.setStartTime(timestamp);
                            jobDesc.setJobCompletion(false);
                            jobDesc.setClientInitiated(false);
                        } else {
                            m_logger.debug("LegatoDaemonLogParser.parseLog(): Line is: " + continuedLine);
                            m_logger.debug("LegatoDaemonLogParser.parseLog(): jobDesc is null!!!");
                            m_logger.debug("LegatoDaemonLogParser.parseLog(): Adding jobDesc for group: " + savegrp);
                            // First sighting of the group. The descriptor is both keyed and
                            // identified by the group name.
                            jobDesc = new LegatoJobDescriptor();
                            jobDesc.setJobID(savegrp);
                            jobDesc.setStartTime(timestamp);
                            jobDesc.setClientInitiated(false);
                            activeJobs.put(savegrp, jobDesc);
                        }// if (jobDesc != null)

                        // add the group stats in the parser state
                        m_logger.debug("LegatoDaemonLogParser.parseLog(): Adding gpStats for group: " + savegrp + "; and time: "
                                + timestamp);
                        // A fresh stats object is added on each start, so every run of a group
                        // keeps its own record, told apart by start time.
                        LegatoGroupStats groupStats = new LegatoGroupStats();
                        groupStats.setGroupID(savegrp);
                        groupStats.setStartTime(timestamp);
                        groups.addGroupStats(groupStats);

                        prev2Line = prev1Line;
                        prev1Line = continuedLine;
                    }

                    // server shutdown - mark any already started, pending groups as failed
                    if (line.indexOf("nsrd: shutting down") != -1) {
                        m_logger.debug("LegatoDaemonLogParser.parseLog() Shutdown line : " + line);
                        // iterate over all jobDescriptors and group stats objects
                        // Set all currently running to completed
                        Set jobKeys = activeJobs.keySet();
                        // Every active descriptor is marked complete. Its latest stats, if still
                        // unfinished, are completed too, and stats still showing "In Progress" are
                        // failed at the last seen line time.
                        Iterator keyIter = jobKeys.iterator();
                        while (keyIter.hasNext()) {
                            String key = (String) keyIter.next();
                            LegatoJobDescriptor lgtJobDesc = (LegatoJobDescriptor) activeJobs.get(key);
                            LegatoGroupStats lgtGroupStats = groups.findGroupStats(lgtJobDesc.getJobID(),
                                    lgtJobDesc.getStartTime());
                            if (!lgtJobDesc.isJobFinished())
                                lgtJobDesc.setJobCompletion(true);
                            if ((lgtGroupStats != null) && (!lgtGroupStats.isGroupFinished())) {
                                if (lgtGroupStats.getOutcome().equalsIgnoreCase("In Progress")) {
                                    lgtGroupStats.setOutcome("Failed");
                                    lgtGroupStats.setEndTime(timeStampOneachLine);
                                }
                                lgtGroupStats.setGroupCompletion(true);
                            }
                        }
                        m_logger.debug("LegatoDaemonLogParser.parseLog() Set jobDescriptors and groupStats to completed status.");
                    }

                    // check for the beginning of exceptions
                    if (line.startsWith("* ")) {
                        exceptionTime = timeStampOneachLine;
                        // A "* " line after a non-exception line opens a new block. The group is
                        // looked up on the two lines before it, the older one first, and is
                        // cleared when neither holds " -g ". When prev1Line is empty, as at the
                        // start of a call, the earlier group value stays.
                        if ((!prev1Line.equals("")) && (!prev1Line.startsWith("* "))) {
                            m_logger.debug("exceptionTime: " + exceptionTime);
                            // lines that have -g savegroup on prev2Lines. we need to figure out savegroup
                            String groupLine = "";
                            boolean groupOption = false;
                            if ((startIdx = prev2Line.indexOf(" -g ")) != -1) {
                                groupLine = prev2Line;
                                groupOption = true;
                            } else if ((startIdx = prev1Line.indexOf(" -g ")) != -1) {
                                groupLine = prev1Line;
                                groupOption = true;
                            }
                            if (groupOption) {
                                startIdx += "-g".length() + 1;

                                // The name runs to the end of the line or to the first space
                                // followed by '-' and a letter, so names containing spaces are
                                // kept whole. Example: "... -g Daily Backup -l full" yields "Daily
                                // Backup".
                                endIdx = startIdx + 1;
                                while (endIdx < groupLine.length()
                                        && ((groupLine.charAt(endIdx) != ' ')
                                        || ((groupLine.charAt(endIdx + 1) != '-') || (!Character
                                        .isLetter(groupLine.charAt(endIdx + 2))))))
                                    endIdx++;

                                savegroup = groupLine.substring(startIdx, endIdx).trim();

                            } else
                                savegroup = "";
                        }// if ((!prev1Line.equals("")) && (!prev1Line.startsWith("* ")))

                        // filterException returns the start of the message text, or -1 when the
                        // line matches none of its patterns and is dropped.
                        int msgIndex = filterException(line);
                        if (msgIndex != -1) {
                            // create a new exception object
                            String[] exceptionParts = decodeException(line, msgIndex);
                            // decodeException returns null when the line cannot be split, and the
                            // exception is then dropped.
                            if (exceptionParts != null) {
                                LegatoException exception = new LegatoException();
                                exception.setClient(exceptionParts[0]);
                                exception.setSaveset(exceptionParts[1]);
                                exception.setMessage(exceptionParts[2]);
                                if (!timeStampOneachLine.equals("0")) {
                                    exceptionTime = timeStampOneachLine;
                                }

                                exception.setExceptionTime(exceptionTime);

                                /*
                                 * No savegroup name on the exception line: take it from the last
                                 * completion or alert line if the exception's client is listed
                                 * there as failed.
                                 */
                                if (savegroup.equals("") || (savegroup.length() == 0)) {
                                    // With no group from the command line, the group is taken from
                                    // the last failed completion line, or else from the last alert
                                    // line. It is used only when that line lists this exception's
                                    // client among its failed clients.
                                    if ((savegroupCompleteLine != null) && (savegroupCompleteLine.length() > 0)) {
                                        // check to see if savegroup would be on previous line. It may
                                        // be a wrapped line. So, check only for complete line
                                        aborted = false;
                                        // The same name rule as the completion branch's fallback:
                                        // the text after the last ':' before "aborted," or
                                        // "completed,", without a leading "Group ".
                                        if (((aborted = (endIdx = savegroupCompleteLine.toString().indexOf("aborted,")) != -1))
                                                || (endIdx = savegroupCompleteLine.toString().indexOf("completed,")) != -1) {
                                            startIdx = endIdx - 1;
                                            while (startIdx >= 0 && savegroupCompleteLine.toString().charAt(startIdx) != ':')
                                                startIdx--;

                                            savegp = savegroupCompleteLine.toString().substring(startIdx + 1, endIdx).trim();
                                            /*
                                             * Aborted lines can carry a "Group " prefix:
                                             * "*savegroup completion: Group "ihs" (1) aborted"
                                             */
                                            if (aborted && savegp.startsWith("Group ")) {
                                                savegp = savegp.substring("Group ".length()).trim();
                                            }
                                        }
                                        // get the failed clients from complete line
                                        ArrayList failedClients = getFailedClients(savegroupCompleteLine.toString());
                                        // Client names are compared after trimming. The first
                                        // match takes the group and ends the search.
                                        for (int i = 0; i < failedClients.size(); i++) {
                                            String client = (String) failedClients.get(i);
                                            if (exceptionParts[0].equals(client.trim())) {
                                                savegroup = savegp;
                                                break;
                                            }
                                        }
                                    }// if ( ( savegroupCompleteLine != null ) && ( savegroupCompleteLine.length() > 0 )
                                    else if (savegroupAlertLine != null && savegroupAlertLine.length() > 0) {
                                        // check to see if savegroup would be on previous line.
                                        // It may be a wrapped line.
                                        if (savegroupAlertLine.toString().indexOf("completed,") != -1) {
                                            // trying to get savegroup name ONLY
                                            savegp = savegroupAlertLine.toString().substring(
                                                    savegroupAlertLine.toString().indexOf("savegroup alert:")
                                                            + "savegroup alert:".length(),
                                                    savegroupAlertLine.toString().indexOf("completed,")).trim();
                                        } else if (savegroupAlertLine.toString().indexOf("aborted,") != -1) {
                                            // trying to get savegroup name ONLY
                                            savegp = savegroupAlertLine.toString()
                                                    .substring(
                                                            savegroupAlertLine.toString().indexOf("savegroup alert:")
                                                                    + "savegroup alert:".length(),
                                                            savegroupAlertLine.toString().indexOf("aborted,")).trim();
                                        }
                                        // get the failed clients from alert line
                                        ArrayList failedClients = getFailedClients(savegroupAlertLine.toString());
                                        for (int i = 0; i < failedClients.size(); i++) {
                                            String client = (String) failedClients.get(i);
                                            if (exceptionParts[0].equals(client.trim())) {
                                                savegroup = savegp;
                                                break;
                                            }
                                        }
                                    } // if ( savegroupAlertLine != null
                                } // if ( savegroup.equals("") || ( savegroup.length() == 0 ))

                                m_logger.debug("LegatoDaemonLogParser.parseLog() Exception: savegroup: " + savegroup + ", client: " + exceptionParts[0]
                                        + ", saveset: " + exceptionParts[1] + ", message: " + exceptionParts[2] + ", exceptionTime: " + exceptionTime);
                                // if we found a savegroup, associate this exception with that group
                                // otherwise, add it to the list of clients that have unmatched exceptions
                                if (!(savegroup.equals(""))) {
                                    // With a known group, the exception goes straight to the stats
                                    // of that group's current run, found through the descriptor's
                                    // start time. With no descriptor or stats, it is only logged.
                                    exception.setSaveGroup(savegroup);
                                    LegatoJobDescriptor jobDesc = (LegatoJobDescriptor) activeJobs.get(savegroup);
                                    if (jobDesc != null) {
                                        LegatoGroupStats groupStats = groups.findGroupStats(savegroup, jobDesc.getStartTime());
                                        if (groupStats != null) {
                                            // if the client is a failed client, add the exception directly
                                            // to the groups Failed Savesets instead of a 'exception' object.
                                            if (groupStats.isFailedClient(exception.getClient())) {
                                                m_logger.debug("LegatoDaemonLogParser.parseLog() Exception line - Group " + savegroup + ": Client "
                                                        + exception.getClient() + " is a failed client");
                                                LegatoGroupSavesets lgtGpSavesets = groupStats.getGroupSavesets();
                                                if (lgtGpSavesets == null) {
                                                    m_logger.debug("LegatoDaemonLogParser.parseLog() Exception line - Checking to add failed savesets and LegatoGorupSavesets is null, adding LegatoGroupSavesets");
                                                    // new saveset, Create a new LegatoGroupSavesets and add saveset to it
                                                    lgtGpSavesets = new LegatoGroupSavesets();
                                                    groupStats.setGroupSavesets(lgtGpSavesets);
                                                } // if ( lgtGpSavesets == null )

                                                // check for the saveset
                                                LegatoSaveset lgtSaveset = lgtGpSavesets.getSaveset(exception.getSaveset(),
                                                        exception.getClient(), exception.getSaveGroup());
                                                if (lgtSaveset != null) {
                                                    m_logger.debug("LegatoDaemonLogParser.parseLog() Exception line - Saveset got for group: "
                                                            + exception.getSaveGroup() + ", client: " + exception.getClient() + ", name: "
                                                            + exception.getSaveset());
                                                    m_logger.debug("LegatoDaemonLogParser.parseLog() Exception line - Updating saveset to Failed status");
                                                    lgtSaveset.setStatus("Failed");
                                                    lgtSaveset.finalize(true);
                                                } else {
                                                    LegatoSaveset failedSaveSet = new LegatoSaveset();

                                                    failedSaveSet.setName(exception.getSaveset());
                                                    failedSaveSet.setClient(exception.getClient());
                                                    failedSaveSet.setSaveGroup(exception.getSaveGroup());

                                                    failedSaveSet.setStatus("Failed");
                                                    failedSaveSet.setStartTime(timeStampOneachLine);
                                                    failedSaveSet.setEndTime(timeStampOneachLine);
                                                    String level = getBackupType(exception.getSaveGroup(), exception.getClient());
                                                    failedSaveSet.setLevel(level != null ? level : "");
                                                    failedSaveSet.setTotalSize("0");
                                                    failedSaveSet.setNewActivity(true);
                                                    failedSaveSet.finalize(true);

                                                    lgtGpSavesets.addSaveset(failedSaveSet);
                                                    m_logger.debug("LegatoDaemonLogParser.parseLog(): Exception line - Added TTFailedSaveset....");
                                                    m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tgroup\t: "
                                                            + exception.getSaveGroup());
                                                    m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tclient\t: "
                                                            + exception.getClient());
                                                    m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tname\t: "
                                                            + exception.getSaveset());
                                                    m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tlevel\t: " + failedSaveSet.getLevel());
                                                    m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tstTime\t: "
                                                            + timeStampOneachLine);
                                                    m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tendTime\t: "
                                                            + timeStampOneachLine);
                                                }
                                                groupStats.markFailedClient(exception.getClient());
                                            } // if this is also failed client

                                            LegatoGroupExceptions groupExceptions = groupStats.getGroupExceptions();
                                            if (groupExceptions == null) {
                                                groupExceptions = new LegatoGroupExceptions();
                                                groupStats.setGroupExceptions(groupExceptions);
                                            }
                                            groupExceptions.addException(exception);

                                        } else {
                                            m_logger.info("LegatoDaemonLogParser.parseLog() Warning: Could not find gpStats for group: " + savegroup);
                                            m_logger.info("LegatoDaemonLogParser.parseLog() Warning: There will be no association for this exception, and it will be lost!!!");
                                        }// ----else ( groupStats != null )
                                    } else {
                                        LegatoGroupStats groupStats = null;
                                        m_logger.info("LegatoDaemonLogParser.parseLog() Warning: Could not find jobDesc for group: " + savegroup);
                                        m_logger.info("LegatoDaemonLogParser.parseLog() Warning: There will be no association for this exception, and it will be lost!!!");
                                    } // if ( jobDesc != null )
                                } else {
                                    // exception is unmatched, add to the client's unmatched exceptions
                                    String client = exceptionParts[0];
                                    // The exception waits here, per client, until a completion
                                    // line names that client as failed. The set is created for the
                                    // client's first pending exception.
                                    unmatchedExceptions = (HashSet) clientExceptions.get(client);
                                    if (unmatchedExceptions == null) {
                                        unmatchedExceptions = new HashSet();
                                        unmatchedExceptions.add(exception);
                                        clientExceptions.put(client, unmatchedExceptions);
                                    } else
                                        unmatchedExceptions.add(exception);
                                }// if ( savegroup
                            } // if(exceptionParts != null)
                        } // if msgIndex != -1
                        prev2Line = prev1Line;
                        prev1Line = line;
                    } // line.startsWith("* ")

                    // remember the backup level of each group and client from savegrp command lines
                    if ((startIdx = line.indexOf("savegrp: command")) != -1) {
                        /*
                         * Line typically looks like:
                         *
                         * savegrp: command (all) -g snapmirror -l full client host.example
                         * completed.
                         */
                        String grpname = null;
                        // Tracing the example above gives grpname "snapmirror", level "full" and
                        // client "host.example", stored under the key "-g snapmirror client
                        // host.example".
                        String level = "";
                        String client = null;
                        // get the group name
                        if ((endIdx = line.indexOf(" -g ")) != -1) {
                            // The group runs from after " -g " to the next " -". With no later
                            // option the name stays null and nothing is stored.
                            int closeIdx = line.indexOf(" -", endIdx + "-g".length() + 2);
                            if (closeIdx != -1)
                                grpname = line.substring(endIdx + "-g".length() + 2, line.indexOf(" -", endIdx + "-g".length() + 2));
                        }
                        // get the backup level
                        if ((endIdx = line.indexOf(" -l ")) != -1) {
                            // The level ends at the next space. If none
                            // follows, indexOf returns -1 and substring throws
                            // StringIndexOutOfBoundsException, which ends the parse.
                            level = line.substring(endIdx + "-l".length() + 2, line.indexOf(' ', endIdx + "-l".length() + 2));
                        }
                        // get the client name
                        if ((endIdx = line.indexOf(" client ")) != -1) {
                            // The client name ends at the next space, or at the end of the line.
                            int clientEnd = line.indexOf(' ', endIdx + "client".length() + 2);
                            // The offset is the index of " client " plus 8, which is the first
                            // character of the name.
                            client = line.substring(endIdx + "client".length() + 2,
                                    clientEnd != -1 ? clientEnd : line.length());
                        }
                        // Only lines that give both a group and a client are stored; the level may
                        // be empty.
                        if ((client != null) && (grpname != null)) {
                            level = level != null ? level.trim() : "";
                            saveFailedClientBackupType(grpname.trim(), client.trim(), level);
                        }
                    } // if savegrp:command

                    // check for the end of a group activity started by using 'runq: NSR group...'
                    if (((startIdx = line.indexOf("runq: NSR group")) != -1)
                            || ((startIdx = line.indexOf("runq: nsr group")) != -1)) {
                        /*
                         * Line will look like: nsrd: runq: NSR group GROUPNAME exited
                         *
                         * ---- OR
                         *
                         * nsrd: runq: nsr group GROUPNAME exited, 0 succeeded, 4 failed
                         * This line can span multiple lines in the log file.
                         */
                        int index = 0;
                        // A wrapped runq line that contains "nsrd: runq:" is cut back to the
                        // timestamp before that marker.
                        String continuedLine = line;
                        if ((index = line.indexOf("nsrd: runq:")) != -1)
                            continuedLine = getValidContinuedLine(line, index);

                        if (line.indexOf("runq: NSR group") != -1)
                            startIdx = continuedLine.indexOf("runq: NSR group");
                        if (line.indexOf("runq: nsr group") != -1)
                            startIdx = continuedLine.indexOf("runq: nsr group");

                        if ((endIdx = continuedLine.indexOf("exited")) != -1) {
                            // 15 is the length of "runq: NSR group", so the name runs from after
                            // the phrase to "exited". Example: "nsrd: runq: NSR group Daily
                            // exited, 0 succeeded, 4 failed" gives "Daily".
                            String grpname = continuedLine.substring(startIdx + 15, endIdx).trim();
                            // When the exiting group is the one whose failed completion line is
                            // remembered, both remembered lines and savegp are cleared. Later
                            // exception lines then stop taking this group.
                            if ((grpname.equals(savegp))
                                    && ((savegroupCompleteLine != null) && (savegroupCompleteLine.length() > 0)
                                    || (savegroupAlertLine != null && savegroupAlertLine.length() > 0))) {
                                savegroupCompleteLine.setLength(0);
                                savegroupAlertLine.setLength(0);
                                savegp = "";
                            }
                            // mark the corresponding descriptor as completed
                            LegatoJobDescriptor jobDesc = (LegatoJobDescriptor) activeJobs.get(grpname);
                            // The runq exit completes the descriptor and its latest stats. Stats
                            // still without an end time are failed at this line's time, or at the
                            // last seen time if this line has none.
                            if (jobDesc != null) {
                                m_logger.debug("LegatoDaemonLogParser.parseLog() Setting jobCompletion for group: " + grpname
                                        + ", and statTime: " + jobDesc.getStartTime());
                                jobDesc.setJobCompletion(true);
                                LegatoGroupStats groupStats = groups.findGroupStats(jobDesc.getJobID(), jobDesc.getStartTime());
                                if (groupStats != null) {
                                    m_logger.debug("LegatoDaemonLogParser.parseLog() Setting gpCompletion for group: " + grpname
                                            + ", and statTime: " + groupStats.getStartTime());
                                    groupStats.setGroupCompletion(true);
                                    // no end time was set by a completion line: mark the group failed
                                    if (groupStats.getEndTime().equals("0")) {
                                        groupStats.setOutcome("Failed");
                                        String timestamp = getTimestamp(continuedLine);
                                        if (timestamp.equals("0"))
                                            timestamp = timeStampOneachLine;
                                        groupStats.setEndTime(timestamp);
                                    }// if (groupStats.getEndTime().equals("0"))

                                    // add unknown failed savesets for failed clients not yet marked
                                    ArrayList failedClients = groupStats.getUnmarkedFailedClients();
                                    // Clients the stats return as failed but unmarked get an
                                    // "unknown" failed saveset, the same record the completion
                                    // branch makes for a failed client with no pending exception.
                                    for (int i = 0; i < failedClients.size(); i++) {
                                        String client = (String) failedClients.get(i);
                                        m_logger.debug("LegatoDaemonLogParser.parseLog() runq: line - Group " + grpname + ": Client "
                                                + client + " is a failed client");
                                        LegatoGroupSavesets lgtGpSavesets = groupStats.getGroupSavesets();
                                        if (lgtGpSavesets == null) {
                                            m_logger.debug("LegatoDaemonLogParser.parseLog() Completion line - Checking to add failed savesets and LegatoGorupSavesets is null, adding LegatoGroupSavesets");
                                            // new saveset, Create a new LegatoGroupSavesets and add saveset to it
                                            lgtGpSavesets = new LegatoGroupSavesets();
                                            groupStats.setGroupSavesets(lgtGpSavesets);
                                        } // if ( lgtGpSavesets == null )

                                        LegatoSaveset failedSaveSet = new LegatoSaveset();
                                        // the failed client has no saveset name, so it is named "unknown"

                                        failedSaveSet.setName("unknown");
                                        failedSaveSet.setClient(client);
                                        failedSaveSet.setSaveGroup(grpname);

                                        failedSaveSet.setStatus("Failed");
                                        failedSaveSet.setStartTime(timeStampOneachLine);
                                        failedSaveSet.setEndTime(timeStampOneachLine);
                                        String level = getBackupType(grpname, client);
                                        failedSaveSet.setLevel(level != null ? level : "");
                                        failedSaveSet.setTotalSize("0");
                                        failedSaveSet.setNewActivity(true);
                                        failedSaveSet.finalize(true);

                                        lgtGpSavesets.addSaveset(failedSaveSet);
                                        m_logger.debug("LegatoDaemonLogParser.parseLog(): Completion line - Added unknown TTFailedSaveset....");
                                        m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tgroup\t: " + grpname);
                                        m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tclient\t: " + client);
                                        m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tname\t: unknown");
                                        m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tlevel\t: " + failedSaveSet.getLevel());
                                        m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tstTime\t: " + timeStampOneachLine);
                                        m_logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tendTime\t: " + timeStampOneachLine);
                                        groupStats.markFailedClient(client);
                                    } // for ( int i = 0; i < failedClients.size(); i++ )
                                } else {
                                    m_logger.info("LegatoDaemonLogParser.parseLog() Warning: Could not find gpStats for group: " + grpname);
                                    m_logger.info("LegatoDaemonLogParser.parseLog() Warning: Unable to set Completion flag!");
                                }
                            } else {
                                m_logger.info("LegatoDaemonLogParser.parseLog() Warning: Could not find jobDesc and gpStats for group: " + grpname);
                                m_logger.info("LegatoDaemonLogParser.parseLog() Warning: Unable to set Completion flag!");
                            }// if---else ( jobDesc != null )
                            // remove the failed clients for this group
                            removeFailedClientsInGroup(grpname);
                        }
                        prev2Line = prev1Line;
                        prev1Line = continuedLine;
                    }// if ( runq: NSR group.... )
                    // Every line that reaches this point shifts the history, so the next line's
                    // prev1Line is this raw line.
                    prev2Line = prev1Line;
                    prev1Line = line;
                } // while((line = lineReader.readLine())!= null)

                // End of the current log. The reader is closed before the path is popped, and a
                // close failure is only logged.
                try {
                    if (lineReader != null)
                        lineReader.close();
                } catch (IOException ioe) {
                    m_logger.error(ioe);
                }
                daemonLogs.pop();
                // With no logs left the parse is complete. Returning still runs the finally block.
                if (daemonLogs.isEmpty()) {
                    parserState.setState(5);
                    daemonDataParsed = true;
                    // done
                    return;
                }

                // continue with the next daemon log
                lastLineParsed = 0;
                // The next log is read from its first line, and lastLineParsed is reset with it,
                // so the finally block measures progress from that log's start.
                lineNumber = 0;
                dlogPath = (String) daemonLogs.peek();
                dlog = new File(dlogPath);
                logFileCreationTime = LegatoUtil.getCreationTime(dlogPath);
                lineReader = new LineNumberReader(new FileReader(dlog));
            }// while (true)
        }// try
        finally {
            // regardless of anything else, we need to
            // persist the job info and log position
            saveLegatoJobInfo(activeJobs, groups);
            // With new lines read, the position is saved with the log's creation time and the last
            // line timestamp as the modification time. Example: reading 120 lines after a stored
            // 880 saves 1000.
            if (lineNumber > lastLineParsed) {
                // new activity logs have been parsed.
                // Save the line number
                parserState.setDlogLineNumber(lineNumber);
                // timeStampOneachLine is still "0" when no line in this call had a timestamp, and
                // 0 is then stored as the modification time.
                long currentModifiedTime = new Long(timeStampOneachLine).longValue();
                saveLogInfo(lineNumber, logFileCreationTime, currentModifiedTime, dlog);
            } else if (lineNumber == lastLineParsed) {
                // nothing new was parsed: if the stored creation time differs from the
                // log's, reset the stored line number to 0
                String ddatPath = outputDir + File.separator + "daemon" + ".dat";
                // The stored record is read through the file name "daemon.dat", which getLogInfo
                // reduces to the key "daemon".
                File ddatFile = new File(ddatPath);
                long[] dlogInfo = getLogInfo(ddatFile);
                long creationTime = dlogInfo[1];
                long modifiedTime = dlogInfo[2];
                // A different stored creation time means the record does not describe this log.
                // Its line number is then written as 0, and the stored creation and modification
                // times are written back unchanged.
                if (logFileCreationTime != creationTime) {
                    m_logger.info("LegatoDaemonLogParser.parseLog() Modified the daemon.dat. Reset the linenumber to 0");
                    saveLogInfo(0, creationTime, modifiedTime, dlog);
                }
            }
        }
    }

    /**
     * Records the level for the group and client pair, then writes the whole map to the store.
     */
    private synchronized void saveFailedClientBackupType(String group, String client, String buType) {
        String key = makeFailedClientKey(group, client);
        m_logger.debug("LegatoDaemonLogParser.saveFailedClientBackupType() key : " + key);
        failedClientType.put(key, buType);
        saveFailedClientType();
    }

    /**
     * Returns null when nothing is stored for the pair.
     */
    private synchronized String getBackupType(String group, String client) {
        return (String) failedClientType.get(makeFailedClientKey(group, client));
    }

    /**
     * Example: group "Daily" and client "hostA" give "-g Daily client hostA".
     */
    private synchronized String makeFailedClientKey(String group, String client) {
        StringBuffer sb = new StringBuffer();
        return sb.append("-g ").append(group).append(" client ").append(client).toString();
    }

    /**
     * Removes one pair and writes the map out.
     */
    private synchronized void removeFailedClient(String group, String client) {
        failedClientType.remove(makeFailedClientKey(group, client));
        saveFailedClientType();
    }

    /**
     * Deletes each stored pair whose key starts with "-g " plus the group name. It removes through
     * the iterator so the key set can change during the loop, then writes the map out.
     */
    private synchronized void removeFailedClientsInGroup(String group) {
        Set keyset = failedClientType.keySet();
        for (Iterator iter = keyset.iterator(); iter.hasNext(); ) {
            String key = (String) iter.next();
            if (key.startsWith("-g " + group)) {
                iter.remove();
            }
        }
        saveFailedClientType();
    }

    /**
     * Writes the map to "LGTfcTypeMap" only when it holds at least one entry, so an empty map is
     * never written.
     */
    private synchronized void saveFailedClientType() {
        if (failedClientType != null && failedClientType.size() > 0) {
            DataPersistor dp = Module.getPersistorProvider().getDataPersistor("LGTfcTypeMap");
            dp.write(failedClientType);
            dp.close();
        }
    }

    /**
     * Returns the comma-separated names inside the parentheses that end at "Failed)", or at the
     * last ')' when that marker is missing. Without "Failed)", a line holding "Succeeded" or
     * "Please see group completion details" yields an empty list. Example: "... (hostA, hostB
     * Failed)" gives "hostA" and "hostB".
     */
    private ArrayList getFailedClients(String line) {
        ArrayList failedClients = new ArrayList();
        int endIdx;
        // get the failed clients
        if ((endIdx = line.indexOf("Failed)")) == -1) {
            // sometimes the term 'Failed' in 'Failed)' can get clipped by
            // the line reader, so look for the closing parenthesis
            if ((endIdx = line.indexOf("Succeeded")) != -1)
                return (failedClients);
                /*
                 * Failed group completion lines can have an open bracket '(' with no
                 * closing bracket ')'.
                 */
            else if ((line.indexOf("Please see group completion details")) != -1)
                return (failedClients);
            else
                endIdx = line.lastIndexOf(')');

        }
        int startIdx = endIdx - 1;

        // A line with no ')' leaves endIdx at -1 and the list empty. The backward scan stops at
        // the nearest '(' before endIdx, or at -1, in which case the list starts at the beginning
        // of the line.
        if (endIdx >= 0 && startIdx >= 0) {
            while (startIdx >= 0 && line.charAt(startIdx) != '(')
                startIdx--;

            // extract the clientList
            String clientList = line.substring(startIdx + 1, endIdx).trim();
            StringTokenizer st = new StringTokenizer(clientList, ",");
            while (st.hasMoreTokens()) {
                // add the client to the list of failed clients
                String client = st.nextToken().trim();
                failedClients.add(client);
            }
        } // endIdx >= 0
        return (failedClients);
    }

    /**
     * Splits an exception line into client, saveset and message. The client runs from index 2,
     * after "* ", to the first ':', the saveset from there to one character before msgIndex, and
     * the message from msgIndex on. Example: "* hostA:/home save: cannot open" with msgIndex 14
     * gives "hostA", "/home" and "save: cannot open".
     */
    private String[] decodeException(String line, int msgIndex) {
        String[] parts = new String[3];
        try {
            parts[0] = "";
            parts[1] = "";
            parts[2] = "";
            int sepIdx = line.indexOf(":");
            parts[0] = line.substring(2, sepIdx);
            parts[1] = line.substring(sepIdx + 1, msgIndex - 1);
            parts[2] = line.substring(msgIndex);
            // For messages from these helpers, only the first space-separated word of the saveset
            // part is kept.
            if (parts[2].indexOf("nsrexec:") != -1 || parts[2].indexOf("savefs:") != -1
                    || parts[2].indexOf("nsrnotesv:") != -1) {
                StringTokenizer st = new StringTokenizer(parts[1], " ");
                parts[1] = st.nextToken();
            }

            return parts;
        }// try
        catch (StringIndexOutOfBoundsException e) {
            // Index and token failures are logged, reported as a device status trap, and turned
            // into null, so parseLog drops the line.
            m_logger.info("LegatoDaemonLogParser.decodeException() StringIndexOutOfBoundException caught");
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoDaemonLogParser.decodeException() StringIndexOutOfBoundException caught");
            return null;
        } catch (NoSuchElementException nsex) {
            m_logger.info("LegatoDaemonLogParser.saveFailedClientType() NoSuchElementException caught");
            m_logger.error(nsex);
            BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoDaemonLogParser.decodeException() NoSuchElementException caught");
            return null;
        }
    }

    /**
     * Returns where the message part of an exception line starts, or -1 to drop the line. Patterns
     * are tried in order and the first hit decides, so "nsrndmp_save:" is tested before "save:",
     * which it contains.
     */
    private int filterException(String line) {
        int index;
        if ((index = line.indexOf("nsrndmp_save:")) != -1)
            return (index);
        if ((index = line.indexOf("NDMP Service Log:")) != -1)
            return (index);
        if ((index = line.indexOf("save:")) != -1)
            return (index);
        if ((index = line.indexOf("Data server halted:")) != -1)
            return (index);
        if ((index = line.indexOf("Tape server halted:")) != -1)
            return (index);
        // For the MSSQL:, mssql:, msexch: and NOTES: prefixes, the message starts after the prefix
        // and one more character.
        if ((line.indexOf("MSSQL:") != -1) && ((line.indexOf("995(The I/O operation has been aborted") != -1)
                || (line.indexOf("Backing up") != -1))) {
            index = line.indexOf("MSSQL:") + "MSSQL:".length() + 1;
            return (index);
        }
        if ((index = line.indexOf("mssql:")) != -1) {
            index = line.indexOf("mssql:") + "mssql:".length() + 1;
            return (index);
        }
        if ((index = line.indexOf("msexch:")) != -1) {
            index = line.indexOf("msexch:") + "msexch:".length() + 1;
            return (index);
        }
        if (line.indexOf("NOTES:") != -1) {
            index = line.indexOf("NOTES:") + "NOTES:".length() + 1;
            return (index);
        }
        if ((index = line.indexOf("aborted")) != -1)
            return (index);
        if ((index = line.indexOf("write:")) != -1)
            return (index);
        // For "I/O" lines the message starts one past the first " /", which is at the slash
        // itself.
        if ((index = line.indexOf("I/O")) != -1)
            return (line.indexOf(" /") + 1);
        // The returned index is the offset of the second space within modline plus 3. With the "*
        // " prefix that lands on the message: in "* hostA:/x No such file" it returns 11, the 'N'.
        if ((index = line.indexOf("No such")) != -1) {
            index = line.indexOf(" ") + 1;
            String modline = line.substring(index, line.length());
            index = modline.indexOf(" ") + 3;
            return (index);
        }

        if ((index = line.indexOf("Internal system error")) != -1)
            return (index);
        if ((index = line.indexOf("Connection timed out")) != -1)
            return (index);
        if ((index = line.indexOf("Access violation")) != -1)
            return (index);
        if ((index = line.indexOf("Unknown host")) != -1)
            return (index);
        if ((index = line.indexOf("unknown host")) != -1)
            return (index);
        if ((index = line.indexOf("Host ")) != -1)
            return (index);
        if ((index = line.indexOf("MSSQL error:")) != -1)
            return (index);
        if ((index = line.indexOf("Connection refused")) != -1)
            return (index);
        if ((index = line.indexOf("has been inactive")) != -1)
            return (index);
        if ((index = line.indexOf("is being abandoned")) != -1)
            return (index);
        if ((index = line.indexOf("Cannot open")) != -1)
            return (index);
        if ((index = line.indexOf("Permission denied")) != -1)
            return (index);
        if ((index = line.indexOf("Cannot connect")) != -1)
            return (index);
        if ((index = line.indexOf("1 retry attempted")) != -1)
            return (index);
        if ((index = line.indexOf("2 retries attempted")) != -1)
            return (index);
        if ((index = line.indexOf("! no output")) != -1)
            return (index);
        if ((index = line.indexOf("savefs: Access is denied")) != -1)
            return (index);
        if ((index = line.indexOf("Backup: Cannot access nsr server")) != -1)
            return (index);
        if ((index = line.indexOf("Backup: RPC error,")) != -1)
            return (index);
        if ((index = line.indexOf("Unable to access the file")) != -1)
            return (index);
        // lines that do not have details of the exception error messages
        if ((index = line.indexOf("rcmdsrv nlm")) != -1)
            return (index);
        if ((index = line.indexOf("nsrexec:")) != -1)
            return (index);
        // RPC error, Unable to send [10054]

        if ((index = line.indexOf("RPC error, Unable to send")) != -1)
            return (index);
        if ((index = line.indexOf("can't end rec 1")) != -1)
            return (index);
        if ((index = line.indexOf("(201)")) != -1)
            return (index);

        /*
         * ### MSExchange related exception messages
         */

        if ((index = line.indexOf("Backing up")) != -1)
            return (index);

        if ((index = line.indexOf("HrBackupTruncateLogs")) != -1)
            return (index);
        if ((index = line.indexOf("svmain.c(869)")) != -1)
            return (index);
        if ((index = line.indexOf("svmain(930)")) != -1)
            return (index);
        // Backup operation finished with errors
        if ((index = line.indexOf("Backup operation finished with errors")) != -1)
            return (index);
        // Public folders that are not replicated have been excluded from the backup
        if ((index = line.indexOf("Public folders that are not replicated")) != -1)
            return (index);
        // Access is denied for
        if ((index = line.indexOf("Access is denied for")) != -1)
            return (index);

        // No pattern matched.
        return (-1);
    }

    /* returns the timestamp of the line in milliseconds since the epoch, or "0" */
    public String getTimestamp(String line) {
        // A null line is logged and treated as a line with no timestamp.
        if (line == null) {
            m_logger.info("LegatoDaemonParser.getTimestamp() line is null");
            return "0";
        }
        StringTokenizer tokenizer = new StringTokenizer(line, " ");
        // A date-only pattern is completed once from the line's third token. An AM/PM marker adds
        // a 12-hour time part, anything else a 24-hour one. Example: "03/14/09 2:05:11 PM nsrd:
        // ..." turns "MM/dd/yy" into "MM/dd/yy hh:mm:ss a". The field keeps the new pattern, so
        // later calls skip this step.
        if (m_dateTimeFormat.equals("MM/dd/yy") || m_dateTimeFormat.equals("dd/MM/yy")) {
            tokenizer.nextToken();
            tokenizer.nextToken();
            String meridiem = tokenizer.nextToken();
            if (meridiem.startsWith("AM") || meridiem.startsWith("PM")) {
                m_dateTimeFormat = m_dateTimeFormat + " hh:mm:ss a";
            } else {
                m_dateTimeFormat = m_dateTimeFormat + " HH:mm:ss";
            }
        }

        // The number of space-separated parts in the pattern tells how many leading tokens make up
        // the timestamp: 2 for "MM/dd/yy HH:mm:ss" and 3 for the AM/PM form.
        int expectedTokens = new StringTokenizer(m_dateTimeFormat, " ").countTokens();
        tokenizer = new StringTokenizer(line, " ");
        if (tokenizer.countTokens() < expectedTokens) {
            m_logger.info("LegatoDaemonParser.getTimestamp() Insufficient tokens for parsing date and time");
            m_logger.debug("LegatoDaemonParser.getTimestamp() line: " + line);
            return "0";
        }
        String timestamp = "";
        for (int i = 0; i < expectedTokens; i++) {
            timestamp += tokenizer.nextToken() + " ";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(m_dateTimeFormat);

        try {
            Date d = dateFormat.parse(timestamp.trim());
            long t = d.getTime();

            // Times up to 24 hours ahead of the clock pass. A later time raises TTDateFormatError,
            // which is not caught here and so ends the caller's parse.
            if ((t - System.currentTimeMillis()) > TWENTY_FOUR_HOURS) {
                throw new TTDateFormatError("Invalid date format." + " Line : " + line + "; Current Time : "
                        + new Date(System.currentTimeMillis()).toString());
            } else
                return Long.toString(t);
        } catch (ParseException pe) {
            // Text that does not fit the pattern counts as no timestamp.
            return "0";
        }
    }

    /**
     * The notice marker is tested first, so a line holding both markers counts as Successful.
     */
    private String getJobStatus(String line) {
        if (line.indexOf("savegroup notice:") != -1)
            return ("Successful");
        if (line.indexOf("savegroup alert:") != -1)
            return ("Failed");
        else
            return ("UNKNOWN");
    }

    /**
     * Returns the stored log statistics in an one dimensional array. Index[0] = last
     * line parsed Index[1] = creation time of the log Index[2] = time when the log was last
     * modified
     *
     * @param daemonLog
     *     : the log file; its name up to the first period selects the stored entry
     * @return results: the three numbers stored for the log, 0 where missing
     */
    public synchronized long[] getLogInfo(File daemonLog) {
        long[] results = new long[3];
        results[2] = 0;
        results[1] = 0;
        results[0] = 0;
        String logFile = null;
        int periodIndex;
        logFile = daemonLog.getName();
        periodIndex = logFile.indexOf('.');

        // The store key is the file name up to its first period, the same key getLogDatPath
        // builds, so "daemon.dat" and "daemon.log" share the key "daemon".
        String datFile = logFile.substring(0, periodIndex);
        TextPersistor ps = Module.getPersistorProvider().getTextPersistor(datFile);
        try {
            if (ps.getSize() > 0) {
                String str = (String) ps.read();
                // The record has the form "line,creation,modified", as written by saveLogInfo.
                StringTokenizer st = new StringTokenizer(str, ",");
                results[0] = Long.parseLong(st.nextToken());
                if (st.hasMoreTokens()) {
                    results[1] = Long.parseLong(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    results[2] = Long.parseLong(st.nextToken());
                }
            }
        } catch (NoSuchElementException npSuElmExp) {
            m_logger.warn("LegatoDaemonLogParser.getLogInfo() Exception caught ->" + npSuElmExp.getMessage());
            m_logger.error(npSuElmExp);
            BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoDaemonLogParser.getLogInfo() NoSuchElementException caught");
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
        return (results);
    }

    /**
     * @param lineNumber
     *     : last line parsed
     * @param creationTime
     *     : creation time of the log
     * @param modifiedTime
     *     : last modification time of the log
     * @param daemonLog
     *     : the log file
     */
    public synchronized void saveLogInfo(long lineNumber, long creationTime, long modifiedTime, File daemonLog) {
        // Overwrites the whole record under this log's key with the three comma-separated values
        // that getLogInfo reads back.
        String datPath = getLogDatPath(daemonLog);
        FileWriter fw = null;
        TextPersistor ps = Module.getPersistorProvider().getTextPersistor(datPath);
        ps.write(String.valueOf(lineNumber) + "," + String.valueOf(creationTime) + "," + String.valueOf(modifiedTime));
        ps.close();
    }

    /**
     * Writes the job map under "LGTactiveJobs" and the groups under "LGTgroups", each only when it
     * is not null. parseLog calls this from its finally block.
     */
    public void saveLegatoJobInfo(HashMap activeJobs, LegatoGroups groups) {
        if (activeJobs != null) {
            m_logger.debug("LegatoDaemonLogParser.saveLegatoJobInfo(): activeJobs size-->" + activeJobs.size());
            DataPersistor ps = Module.getPersistorProvider().getDataPersistor("LGTactiveJobs");
            ps.write(activeJobs);
            ps.close();
        }

        if (groups != null) {
            m_logger.debug("LegatoDaemonLogParser.saveLegatoJobInfo(): groups size-->" + groups.size());
            DataPersistor ps = Module.getPersistorProvider().getDataPersistor("LGTgroups");
            ps.write(groups);
            ps.close();
        }
    }

    /**
     * Builds the same key that getLogInfo builds inline: the file name up to its first period,
     * without any folder.
     */
    private String getLogDatPath(File daemonLog) {
        String datPath;
        String logFile = daemonLog.getName();
        int periodIndex = logFile.indexOf('.');
        String datFile = logFile.substring(0, periodIndex);
        datPath = datFile;
        return datPath;
    }

    /*
     * A savegroup alert line where the only failures are unresolved hostnames. Example:
     * savegroup alert: Demo started on host.example, 1 client(s), Busy,  Failed, Hostname(s)
     * Unresolved, Clients Disabled, Clients Not Backed Up, Dead Clients, Skipped,
     * 0 Succeeded, 1 Failed, 1 client skipped. Please see group completion details.
     */
    private boolean hostNameFailureOnly(String line) {
        // the count before "Hostname(s) Unresolved," is the number of unresolved hostnames,
        // the count between it and "Failed," is the number of other failed clients
        int hostNameFailureCnt = -1, failedClientsCnt = -1, unresolvedIdx;
        // Reads two counts from the line. The first lies between "client(s)," (or "Clients
        // Disabled," when present) and "Hostname(s) Unresolved,", the second between that label
        // and the first "Failed,". Example: "savegroup alert: Daily completed, 1 client(s), 1
        // Hostname(s) Unresolved, 0 Failed, ..." gives 1 and 0.
        if ((unresolvedIdx = line.indexOf("Hostname(s) Unresolved,")) != -1) {
            int clientsStart = line.indexOf("client(s),") + "client(s),".length();

            if (line.indexOf("Clients Disabled,") != -1) {
                clientsStart = line.indexOf("Clients Disabled,") + "Clients Disabled,".length();
            }
            int failedIdx = line.indexOf("Failed,");
            hostNameFailureCnt = Integer.parseInt(line.substring(clientsStart, unresolvedIdx).trim());

            if (failedIdx != -1) {
                failedClientsCnt = Integer.parseInt(line.substring(unresolvedIdx + "Hostname(s) Unresolved,".length(),
                        failedIdx).trim());
            }
        }
        // True only for an alert line with at least one unresolved hostname and zero other
        // failures. A line without the label leaves both counts at -1 and returns false.
        if (line.indexOf("savegroup alert:") != -1 && hostNameFailureCnt > 0 && failedClientsCnt == 0) {
            return (true);
        }
        return (false);
    }

    /**
     * Clears three of the text fields that dumpStats reads; clientServer is left as it is.
     */
    private void initializeStats() {
        jobID = "";
        exception = "";
        outcome = "";
    }

    /**
     * Prints a blank line, then the job ID and client server fields, to standard output.
     */
    public void dumpStats() {
        System.out.println("");
        System.out.println("Job ID: " + jobID);
        System.out.println("Client Server: " + clientServer);

    }

    // For lines that span multiple lines in the log file: cut the line back to the
    // timestamp preceding the given index.
    private String getValidContinuedLine(String line, int lastIndex) {
        // Example: "MM/dd/yy HH:mm:ss" formats to 17 characters, so the length is 18, and a marker
        // at index 60 keeps the line from index 42. That is where a timestamp and one space would
        // begin. A marker at or before that length returns the raw line, untrimmed.
        String validLine = line.trim();
        SimpleDateFormat sdf = new SimpleDateFormat(m_dateTimeFormat);
        m_dateTimeLength = sdf.format(new Date()).length() + 1;
        int firstIndex = 0;
        if (lastIndex > m_dateTimeLength) {
            firstIndex = lastIndex - m_dateTimeLength;
            validLine = line.substring(firstIndex, line.length()).trim();
            m_logger.debug("LegatoDaemonLogparser.getValidContinuedLine() validLine 1 ->" + validLine);
        } else {
            m_logger.debug("LegatoDaemonLogparser.getValidContinuedLine()  line 2 ->" + line);
            validLine = line;
        }
        return (validLine);
    }

    /**
     * Returns a trap for the first trapMsgs entry found in the line, or null. Entries 0-5 map to
     * trap number 4, 6-16 to 1, 17-18 to 2 and 19-23 to 3. The line and the matched text are
     * normalized before the trap is built with the line's timestamp.
     */
    private BackupTrap checkForSpecialErrorMessages(String line, String timeStamp) {
        String matchedFilter = "";
        boolean buildTrap = false;
        int trapNum = 0;
        BackupTrap trap = null;

        for (int i = 0; i < trapMsgs.length; i++) {
            if (line.indexOf(this.trapMsgs[i]) != -1) {
                buildTrap = true;
                matchedFilter = this.trapMsgs[i];
                m_logger.info("LegatoDaemonLogParser.checkForSpecialErrorMessages() matched pattern = "
                        + matchedFilter);
                if (i < 6)
                    trapNum = 4;
                else if (i >= 6 && i < 17)
                    trapNum = 1;
                else if (i >= 17 && i < 19)
                    trapNum = 2;
                else if (i >= 19 && i < 25)
                    trapNum = 3;

                break;
            }
        }
        if (buildTrap) {
            // normalize the strings before building the trap
            line = StringUtils.normalizeString(line);
            matchedFilter = StringUtils.normalizeString(matchedFilter);
            trap = new BackupTrap(matchedFilter, line, trapNum, timeStamp, "daemon log", 1);
        }
        return (trap);
    }

    /**
     * Tells callers whether a parse has run through to an empty log stack.
     */
    public boolean isDaemonDataParsed() {
        return daemonDataParsed;
    }
}
