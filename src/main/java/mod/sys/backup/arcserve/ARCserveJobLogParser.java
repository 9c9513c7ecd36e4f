package mod.sys.backup.arcserve;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.PersistorEOFException;
import com.tektools.kernel.persist.data.DataPersistor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.StringUtil;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

/**
 * Parses ARCserve job logs incrementally: the Windows job logs ("J0000042.LOG", lines prefixed
 * "[MM/dd/yyyy-HH:mm:ss ,queue,job,...]") and the NetWare job status logs
 * ("jbstatus.log/0000042.log", lines prefixed "Mon-dd hh:mm:ss job[.session]"). From each log it
 * keeps the job's stats in ARCserveJobs (scheduled and start time, group, client, exceptions and
 * outcome) and the sessions of its summary blocks ("Session ...... 1", "Workstation ...... name",
 * ...) in ARCserveSessions. On Windows a session is written out through ArcBackupActivityOutputter
 * when its block ends; on NetWare the activity log parser writes the sessions. The position
 * reached in a log is kept in a data persistor named after the log ("J0000042") as
 * "line,modifiedTime,scheduledTime,groupID".
 */
public class ARCserveJobLogParser implements ARCserveLogConstants
{
    private static final String CN = "ARCserveJobLogParser";
    private static final String AS_SESSION_STATUS = "Session Status";
    private static final String AS_TOTAL_DATABASE = "Total Database(s)";
    private static Logger m_Logger = Logger.getLogger(ARCserveJobLogParser.class.getName());

    /**
     * Session summary properties, longer names before the names they start with.
     */
    private static final String[] SESSION_PROPERTIES = {
        AS_SESSION_METHOD,
        AS_SESSION_STATUS,
        AS_SESSION,
        AS_WORKSTATION,
        AS_SOURCE,
        AS_TARGET,
        AS_START_TIME,
        AS_END_TIME,
        AS_ELAPSED_TIME,
        AS_AVERAGE_THROUGHPUT,
        AS_TOTALS_FOR,
        AS_TOTAL_SESSIONS,
        AS_TOTAL_DIRECTORIES,
        AS_TOTAL_FILE,
        AS_TOTAL_FILES,
        AS_TOTAL_DATABASE,
        AS_TOTAL_DATABASES,
        AS_TOTAL_SKIP,
        AS_TOTAL_SKIPS,
        AS_TOTAL_SIZE_DISK,
        AS_TOTAL_SIZE_MEDIA,
        AS_TOTAL_SIZE_DB,
        AS_TOTAL_ERRORS_WARNINGS_ALIAS,
        AS_TOTAL_ERRORS_WARNINGS };

    /**
     * Only returned by getOutputDir; the parser itself writes nothing to it.
     */
    private File m_OutputDir;
    private String m_DateFormat;
    private String m_HostName;

    /**
     * Job ID to the state of the job that has to outlive one parse of its log: the job
     * descriptors are made afresh by the monitors.
     */
    private Map m_JobStates = new HashMap();

    // State of the log being parsed
    private ARCserveJobDescriptor m_JobDesc;
    private ARCserveJobStats m_JobStats;
    private JobState m_JobState;
    private boolean m_Output;
    /**
     * m_Output is false during a replay, so sessions are marked written without writing them.
     * m_WriteSessions is true only for a Windows parse that is not a replay.
     */
    private boolean m_WriteSessions;
    /**
     * Reset for every parse. The wrong-date mark that lasts across parses is kept on the job stats
     * and the descriptor.
     */
    private boolean m_WrongDate;

    public ARCserveJobLogParser(String arcDateFormat)
    {
        m_OutputDir = Module.getPath();
        m_DateFormat = arcDateFormat;
        try
        {
            // This host name is the client for job exceptions when the log has named no client.
            m_HostName = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException uhe)
        {
            m_Logger.error(CN + ".cstr(): unable to determine the hostname", uhe);
            m_HostName = "localhost";
        }
    }

    public File getOutputDir()
    {
        return m_OutputDir;
    }

    /**
     * Parses the lines added to a Windows job log since the last call and writes the sessions
     * whose summary block ended.
     */
    public void parseJobLog(File jobLog, ARCserveJobDescriptor jobDesc)
    {
        parse(jobLog, jobDesc, false, false);
    }

    /**
     * Parses the lines added to a NetWare job status log since the last call.
     */
    public void parseNetwareJobLog(File jobLog, ARCserveJobDescriptor jobDesc)
    {
        parse(jobLog, jobDesc, true, false);
    }

    /**
     * Reads a Windows job log again up to the saved position, after a restart, to rebuild the
     * job's stats and sessions. Nothing is written and no position is saved: what was read before
     * counts as reported.
     */
    public void reparseJobLog(File jobLog, ARCserveJobDescriptor jobDesc)
    {
        parse(jobLog, jobDesc, false, true);
    }

    /**
     * Ends a job whose log is gone: it is complete, with the outcome "Unknown" unless the log
     * gave one.
     */
    public void closeOutJob(ARCserveJobDescriptor jobDesc)
    {
        m_Logger.info(CN + ".closeOutJob(): closing out job " + jobDesc.getJobID());
        // An unknown job ID gets new stats added to ARCserveJobs here.
        ARCserveJobStats jobStats = getJobStats(jobDesc.getJobID());
        if (jobStats.getOutcome().equals(""))
        {
            jobStats.setOutcome(AS_SESSION_STATUS_UNKNOWN);
        }
        jobDesc.setJobStatus(jobStats.getOutcome());
        jobDesc.setJobCompletion(true);
        // Dropping the state also drops any kept exceptions and the open session, so a later parse
        // under this ID starts with a new state.
        m_JobStates.remove(jobDesc.getJobID());
    }

    /**
     * Returns the saved position of a job log: [0] line number, [1] modification time of the log,
     * [2] scheduled time and [3] group ID of the job; all 0 when nothing is saved.
     */
    public long[] getLogInfo(File jobLog)
    {
        // Tokens that are missing or not numbers stay 0, so "120,5000,0,12" gives {120, 5000, 0,
        // 12}.
        long[] logInfo = new long[4];
        DataPersistor dp = Module.getPersistorProvider().getDataPersistor(getDatName(jobLog));
        try
        {
            if (dp.getSize() > 0)
            {
                String logInfoString = (String) dp.read();
                StringTokenizer st = new StringTokenizer(logInfoString, ",");
                for (int i = 0; i < logInfo.length && st.hasMoreTokens(); i++)
                {
                    logInfo[i] = toLong(st.nextToken());
                }
            }
        }
        catch (PersistorEOFException pe)
        {
            // The zeros are still returned, so the log is read from its first line.
            m_Logger.error(CN + ".getLogInfo(): unable to read the position of " + jobLog.getName() + ": " + pe.getMessage());
        }
        finally
        {
            dp.close();
        }
        return logInfo;
    }

    /**
     * Parses a job log from the saved position (replay: from the start up to it). A log that is
     * shorter than the saved position was started again and is parsed from its first line.
     */
    private void parse(File jobLog, ARCserveJobDescriptor jobDesc, boolean netware, boolean replay)
    {
        String logPrefix = CN + ".parse():";
        // A log that is gone, or is a directory, is left alone, and no position is saved for it.
        if (!jobLog.isFile())
        {
            return;
        }

        long[] logInfo = getLogInfo(jobLog);
        long lastLineParsed = logInfo[0];
        // This is read before parsing. A write during the parse changes the file's time, so the
        // log is read again next call from the saved line.
        long currentModifiedTime = BackupUtil.getFileModifiedTime(jobLog.getPath());

        // Nothing was saved, so nothing was reported before and there is nothing to rebuild.
        if (replay && lastLineParsed == 0)
        {
            return;
        }
        if (!replay && lastLineParsed > 0 && currentModifiedTime == logInfo[1])
        {
            m_Logger.info(logPrefix + " No change in job log " + jobLog.getName());
            return;
        }

        // Output happens only outside a replay; sessions are written only for Windows logs outside
        // a replay.
        startJob(jobDesc, !replay, !netware && !replay);

        LineNumberReader lineReader = null;
        long lineNumber = 0;
        try
        {
            lineReader = new LineNumberReader(new FileReader(jobLog));
            String line = null;
            if (!replay)
            {
                // The count is tested before readLine. The other order would consume one line past
                // the saved position and that line would never be parsed.
                while (lineNumber < lastLineParsed && (line = lineReader.readLine()) != null)
                {
                    lineNumber++;
                }
                if (lineNumber < lastLineParsed)
                {
                    m_Logger.info(logPrefix + " " + jobLog.getName() + " is shorter than before, parsing it from the start");
                    lineReader.close();
                    lineReader = new LineNumberReader(new FileReader(jobLog));
                    lineNumber = 0;
                }
            }
            m_Logger.info(logPrefix + " Parsing " + jobLog.getName() + " of job " + jobDesc.getJobID() + " from line " + lineNumber);

            while ((line = lineReader.readLine()) != null)
            {
                lineNumber++;
                parseLine(line, netware);
                // A replay stops at the saved line. The lines after it are left to the next normal
                // parse, which skips exactly that many.
                if (replay && lineNumber >= lastLineParsed)
                {
                    break;
                }
            }
        }
        catch (FileNotFoundException e)
        {
            m_Logger.error(logPrefix + " FileNotFoundException caught", e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("ARCserveJobLogParser.parse() FileNotFoundException thrown");
        }
        catch (IOException e)
        {
            m_Logger.error(logPrefix + " IOException caught", e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("ARCserveJobLogParser.parse() IOException thrown");
        }
        finally
        {
            try
            {
                if (lineReader != null)
                {
                    lineReader.close();
                }
            }
            catch (IOException e)
            {
                m_Logger.error(e);
            }
        }

        // This also runs after a read error, so the position saved is the line reached before the
        // error.
        if (replay)
        {
            markReported();
        }
        else
        {
            // The descriptor gets the size and time even when a wrong date stops the position from
            // being saved.
            jobDesc.setJobLogSize(jobLog.length());
            jobDesc.setJobModifiedTime(currentModifiedTime);
            saveLogInfo(jobLog, lineNumber, currentModifiedTime);
        }
    }

    /**
     * Sets up the parse of one job's log.
     */
    private void startJob(ARCserveJobDescriptor jobDesc, boolean output, boolean writeSessions)
    {
        m_JobDesc = jobDesc;
        // Stats and state are looked up by job ID because they outlive this descriptor.
        m_JobStats = getJobStats(jobDesc.getJobID());
        m_JobState = (JobState) m_JobStates.get(jobDesc.getJobID());
        if (m_JobState == null)
        {
            m_JobState = new JobState();
            m_JobStates.put(jobDesc.getJobID(), m_JobState);
        }
        m_Output = output;
        m_WriteSessions = writeSessions;
        // A job found with a wrong date in an earlier parse stays marked through its descriptor,
        // which finishSession checks.
        m_WrongDate = false;
        if (m_JobStats.isWrongDate())
        {
            jobDesc.setIsWrongDate(true);
        }
    }

    /**
     * The stats of the job, added to ARCserveJobs when the job is new.
     */
    private ARCserveJobStats getJobStats(String jobID)
    {
        ARCserveJobs jobs = ARCserveJobs.getInstance();
        ARCserveJobStats jobStats = jobs.findJobStats(jobID);
        if (jobStats == null)
        {
            jobStats = new ARCserveJobStats();
            jobStats.setJobID(jobID);
            jobs.addJobStats(jobStats);
        }
        return jobStats;
    }

    /**
     * Handles one line. Errors are logged and the line is skipped; a date that does not match the
     * configured date format marks the job, so that nothing of it is written.
     */
    private void parseLine(String line, boolean netware)
    {
        try
        {
            String text = line.trim();
            long lineTime = 0;
            String sessionID = "";

            if (netware)
            {
                StringTokenizer st = new StringTokenizer(text);
                // A NetWare line such as "Mar-05 10:15:30 42.003 E3121 text" gives session "3" and
                // the text "E3121 text". Lines with fewer than three tokens keep their whole text.
                if (st.countTokens() > 2)
                {
                    String dateToken = st.nextToken();
                    String timeToken = st.nextToken();
                    if (dateToken.indexOf('-') != -1 && timeToken.indexOf(':') != -1)
                    {
                        // A time that is not a number throws here. The catch below then skips the
                        // whole line and sends a trap.
                        lineTime = Long.parseLong(ARCserveActivityLogParser.getNetwareSchTime(text));
                        text = text.substring(text.indexOf(timeToken) + timeToken.length()).trim();
                        String jobToken = st.nextToken();
                        // A third token that does not start with a digit is no job number, so it
                        // stays in the text.
                        if (Character.isDigit(jobToken.charAt(0)))
                        {
                            if (jobToken.indexOf('.') != -1)
                            {
                                sessionID = toSessionID(jobToken.substring(jobToken.indexOf('.') + 1));
                            }
                            text = text.substring(jobToken.length()).trim();
                        }
                    }
                }
            }
            else if (text.startsWith("[") && text.indexOf(']') != -1)
            {
                String prefix = text.substring(1, text.indexOf(']'));
                text = text.substring(text.indexOf(']') + 1).trim();
                int comma = prefix.indexOf(',');
                if (comma != -1)
                {
                    // The time is read only when a comma follows it in the prefix; otherwise
                    // lineTime stays 0.
                    lineTime = StringUtil.getTimeFromFormat(prefix.substring(0, comma).trim(), "MM/dd/yyyy-HH:mm:ss");
                }
                String[] fields = prefix.split(",");
                // The fourth field must be a positive number. For "0", "000" or text no session is
                // set, and an exception on the line goes to the job.
                if (fields.length > 3 && fields[3].trim().matches("0*[1-9][0-9]*"))
                {
                    sessionID = toSessionID(fields[3]);
                }
            }

            // A line holding only its prefix is ignored.
            if (text.length() == 0)
            {
                return;
            }

            int index;
            // This test must come before parseProperty. "Source: ... Session No: 3" also starts
            // with the Source property and would otherwise be read as one.
            if ((index = text.indexOf(AS_SOURCE + ":")) != -1 && text.indexOf(AS_SESSION_NO) > index)
            {
                // NetWare job summary: "Source: SRV1/SYS:\DATA Session No: 3"
                String source = text.substring(index + AS_SOURCE.length() + 1, text.indexOf(AS_SESSION_NO)).trim();
                if (source.indexOf('/') != -1)
                {
                    setCurrentClient(source.substring(0, source.indexOf('/')).trim());
                }
                return;
            }

            // Property lines stop here, so a summary value is never taken as a schedule, outcome
            // or exception line.
            if (parseProperty(text))
            {
                return;
            }

            if ((index = text.indexOf(AS_SCHEDULED_FOR)) != -1 && text.indexOf(AS_RUN_BACKUP_JOB) != -1)
            {
                String scheduledTime = stripTrailingDot(text.substring(index + AS_SCHEDULED_FOR.length()).trim());
                scheduledTime = ARCserveUtil.reformatStartTime(scheduledTime, m_DateFormat);
                m_JobStats.setScheduledTime(scheduledTime);
                m_JobDesc.setScheduledTime(scheduledTime);
            }
            else if (text.indexOf(AS_START) != -1 && isOperationLine(text))
            {
                // A line without a time keeps the start time seen before.
                if (lineTime > 0)
                {
                    m_JobStats.setStartTime(Long.toString(lineTime));
                    m_JobDesc.setStartTime(Long.toString(lineTime));
                }
                // A backup start line leaves jobType as it was; a new state begins with "N/A".
                if (text.indexOf(AS_RESTORE_JOBS) != -1)
                {
                    m_JobState.jobType = AS_RESTORE;
                }
                else if (text.indexOf(AS_COPY_OPERATION) != -1)
                {
                    m_JobState.jobType = AS_COPY;
                }
                else if (text.indexOf(AS_MERGE_OPERATION) != -1)
                {
                    m_JobState.jobType = AS_MERGE;
                }
                m_JobDesc.setJobType(m_JobState.jobType);
            }
            else if ((index = text.indexOf(AS_DESCRIPTION)) != -1)
            {
                String groupID = extractGroupID(text.substring(index));
                m_JobStats.setGroupID(groupID);
                m_JobDesc.setGroupID(groupID);
            }
            else if ((index = text.indexOf(AS_CONNECT_TO_NODE)) != -1)
            {
                String node = text.substring(index);
                String client = ARCserveUtil.getFieldFromString(node, 4);
                String clientIP = ARCserveUtil.getTokenFromString(node, 6);
                // "(ip)" is added only when the sixth token is made of digits and dots, giving
                // "name(ip)".
                if (isIPAddress(clientIP))
                {
                    client = client + "(" + clientIP + ")";
                }
                setCurrentClient(client);
            }
            else if (isOperationLine(text) && getOutcome(text) != null)
            {
                endJob(getOutcome(text), lineTime);
            }
            else if (isExceptionLine(text))
            {
                addException(text, sessionID);
            }
        }
        catch (TTDateFormatError de)
        {
            // The rest of the line is skipped. Setting m_WrongDate stops session output and
            // position saving for this parse. The stats flag carries the mark to later parses.
            m_Logger.error(CN + ".parseLine(): date does not match the date format, job " + m_JobDesc.getJobID() + ": " + de.getMessage());
            m_WrongDate = true;
            m_JobDesc.setIsWrongDate(true);
            m_JobStats.setIsWrongDate(true);
        }
        catch (Exception e)
        {
            // Any other failure skips only this line, and a trap is sent for each such line.
            m_Logger.info(CN + ".parseLine(): Exception caught while parsing line: " + line);
            m_Logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("ARCserveJobLogParser.parseLine() Exception thrown");
        }
    }

    /**
     * Handles a summary property line such as "Total File(s) ........ 1,024" or "Session: 3".
     *
     * @return false when the text is no property line
     */
    private boolean parseProperty(String text)
    {
        String name = null;
        String value = null;
        // The first property the text starts with decides. The break below stops the search even
        // when no dot or colon follows, so "Session started" is not a property.
        for (int i = 0; i < SESSION_PROPERTIES.length; i++)
        {
            if (!text.startsWith(SESSION_PROPERTIES[i]))
            {
                continue;
            }
            String rest = text.substring(SESSION_PROPERTIES[i].length()).trim();
            if (rest.startsWith(".") || rest.startsWith(":"))
            {
                name = SESSION_PROPERTIES[i];
                int k = 0;
                // Skips the leader dots, colons and spaces, so "Total File(s) ........ 1,024"
                // gives "1,024".
                while (k < rest.length() && (rest.charAt(k) == '.' || rest.charAt(k) == ':' || Character.isWhitespace(rest.charAt(k))))
                {
                    k++;
                }
                value = rest.substring(k).trim();
            }
            break;
        }
        if (name == null)
        {
            return false;
        }

        if (name.equals(AS_SESSION))
        {
            // A new Session line ends the block before it. That session is written only if its
            // block gave a status.
            finishSession(currentSession(), false);
            String sessionID = toSessionID(ARCserveUtil.getTokenFromString(value, 1));
            m_JobState.openSession = sessionID;
            ARCserveSessions sessions = ARCserveSessions.getInstance();
            ARCserveSessionStats sessionStats = sessions.findSessionStats(m_JobDesc.getJobID(), sessionID);
            // A session already known, after a replay or a restarted log, keeps its stats. Only a
            // new one takes the job type current at this point.
            if (sessionStats == null)
            {
                sessionStats = new ARCserveSessionStats();
                sessionStats.setJobID(m_JobDesc.getJobID());
                sessionStats.setSessionID(sessionID);
                sessionStats.setSessionBackupSummary(new ARCserveBackupSummary());
                sessionStats.setBackupType(m_JobState.jobType);
                sessions.addSessionStats(sessionStats);
                m_JobState.openSession = sessionStats.getSessionID();
            }
            return true;
        }
        if (name.equals(AS_TOTALS_FOR))
        {
            // The properties after a totals line belong to no session and are dropped below.
            finishSession(currentSession(), false);
            m_JobState.openSession = null;
            return true;
        }

        ARCserveSessionStats sessionStats = currentSession();
        if (sessionStats == null)
        {
            // a property of a totals block
            return true;
        }
        ARCserveBackupSummary summary = sessionStats.getSessionBackupSummary();
        if (summary == null)
        {
            summary = new ARCserveBackupSummary();
            sessionStats.setSessionBackupSummary(summary);
        }

        if (name.equals(AS_WORKSTATION))
        {
            sessionStats.setClientServer(value);
            setCurrentClient(value);
            // The kept lines are removed before they are handed on. If the client is still empty,
            // addException puts them back under the session.
            ArrayList kept = (ArrayList) m_JobState.keptExceptions.remove(sessionStats.getSessionID());
            for (int i = 0; kept != null && i < kept.size(); i++)
            {
                addException((String) kept.get(i), sessionStats.getSessionID());
            }
        }
        else if (name.equals(AS_SOURCE))
        {
            sessionStats.setDataSource(value);
            sessionStats.setVolume(extractVolume(value));
        }
        else if (name.equals(AS_TARGET))
        {
            sessionStats.setTarget(value);
        }
        else if (name.equals(AS_SESSION_METHOD))
        {
            // The session method overrides the job type the session was given when it was made.
            sessionStats.setBackupType(ARCserveUtil.interpretBackupType(value));
        }
        else if (name.equals(AS_START_TIME))
        {
            sessionStats.setStartTime(ARCserveUtil.reformatStartTime(value, m_DateFormat));
        }
        else if (name.equals(AS_END_TIME))
        {
            sessionStats.setEndTime(ARCserveUtil.reformatStartTime(value, m_DateFormat));
        }
        else if (name.equals(AS_ELAPSED_TIME))
        {
            summary.setElapsedTime(ARCserveUtil.convertElapsedTime(value));
        }
        else if (name.equals(AS_TOTAL_DIRECTORIES))
        {
            summary.setTotalDirectories(toCount(value));
        }
        else if (name.equals(AS_TOTAL_FILE) || name.equals(AS_TOTAL_FILES))
        {
            summary.setTotalFiles(toCount(value));
        }
        else if (name.equals(AS_TOTAL_DATABASES) || name.equals(AS_TOTAL_DATABASE))
        {
            summary.setTotalDatabases(toCount(value));
        }
        else if (name.equals(AS_TOTAL_SKIP) || name.equals(AS_TOTAL_SKIPS))
        {
            summary.setTotalSkips(toCount(value));
        }
        else if (name.equals(AS_TOTAL_SIZE_DISK))
        {
            summary.setTotalDiskSize(ARCserveUtil.getMBSize(value));
        }
        else if (name.equals(AS_TOTAL_SIZE_MEDIA))
        {
            summary.setTotalMediaSize(ARCserveUtil.getMBSize(value));
        }
        else if (name.equals(AS_TOTAL_SIZE_DB))
        {
            summary.setTotalDBSize(ARCserveUtil.getMBSize(value));
        }
        else if (name.equals(AS_AVERAGE_THROUGHPUT))
        {
            summary.setAverageThroughput(value);
            summary.setSeenAverageThroughputLine(true);
        }
        else if (name.equals(AS_SESSION_STATUS))
        {
            sessionStats.setSessionStatus(toStatus(ARCserveUtil.getTokenFromString(value, 1)));
            // Setting the status lets finishSession write the session at the next Session or
            // totals line, or at the job's end.
            sessionStats.setIsFinalSessionStatusSet(true);
        }
        return true;
    }

    /**
     * The session whose summary block is being read, or null.
     */
    private ARCserveSessionStats currentSession()
    {
        if (m_JobState.openSession == null)
        {
            return null;
        }
        return ARCserveSessions.getInstance().findSessionStats(m_JobDesc.getJobID(), m_JobState.openSession);
    }

    /**
     * Writes a session whose summary block ended, once. Its end time, when the block gave none,
     * is the start time plus the elapsed time. A block without a status (the session was cut
     * short) waits for the end of the job, which gives the outcome. Nothing is written for a job
     * with a wrong date.
     */
    private void finishSession(ARCserveSessionStats sessionStats, boolean jobEnded)
    {
        // Each session is written at most once. A session without a status is written only when
        // the job ends.
        if (sessionStats == null || sessionStats.isSessionStatusXmlWritten()
            || (!jobEnded && !sessionStats.isFinalSessionStatusSet()))
        {
            return;
        }
        // On a replay the session was written before the restart, so it is only marked.
        if (!m_Output)
        {
            sessionStats.setIsSessionStatusXmlWritten(true);
            return;
        }
        // Here the session is neither written nor marked. For NetWare logs this always holds,
        // since their sessions are written elsewhere.
        if (!m_WriteSessions || m_WrongDate || m_JobDesc.isWrongDate())
        {
            return;
        }
        ARCserveBackupSummary summary = sessionStats.getSessionBackupSummary();
        // An end time of "0" means the block gave none. A start of 1000000 with an elapsed time of
        // 90000 gives 1090000.
        if (sessionStats.getEndTime().equals("0") && !sessionStats.getStartTime().equals("0") && summary != null)
        {
            long endTime = Long.parseLong(sessionStats.getStartTime()) + Long.parseLong(summary.getElapsedTime());
            sessionStats.setEndTime(Long.toString(endTime));
        }
        m_Logger.info(CN + ".finishSession(): writing session " + sessionStats.getSessionID() + " of job " + sessionStats.getJobID());
        ArcBackupActivityOutputter.outputArcBackupActivity("statusSet", sessionStats.getJobID(), sessionStats.getSessionID());
        // The session is marked only after a successful write. If the outputter throws, the mark
        // is not set and a later call tries again.
        sessionStats.setIsSessionStatusXmlWritten(true);
    }

    /**
     * The job's operation ended: the exceptions still kept for sessions go to the job, the
     * sessions not written yet are written (with the job's outcome when they gave no status) and
     * the job is complete.
     */
    private void endJob(String outcome, long lineTime)
    {
        String jobID = m_JobDesc.getJobID();
        m_Logger.info(CN + ".endJob(): job " + jobID + " ended, outcome: " + outcome);
        m_JobState.openSession = null;
        // These are exception lines whose session never gave a client. An empty session ID sends
        // them to the job against the current client or this host.
        for (Iterator it = m_JobState.keptExceptions.values().iterator(); it.hasNext();)
        {
            ArrayList kept = (ArrayList) it.next();
            for (int i = 0; i < kept.size(); i++)
            {
                addException((String) kept.get(i), "");
            }
        }
        m_JobState.keptExceptions.clear();
        ArrayList jobSessions = ARCserveSessions.getInstance().findAllSessionStats(jobID);
        for (int i = 0; i < jobSessions.size(); i++)
        {
            ARCserveSessionStats sessionStats = (ARCserveSessionStats) jobSessions.get(i);
            // A session without a status takes the job's outcome only when it had no errors or
            // warnings. A session that had them keeps its empty status.
            if (m_WriteSessions && sessionStats.getSessionStatus().equals("")
                && !sessionStats.isErrorsPresent() && !sessionStats.isWarningPresent())
            {
                sessionStats.setSessionStatus(outcome);
            }
            finishSession(sessionStats, true);
        }
        // A line without a time gives the end time "0".
        String endTime = Long.toString(lineTime);
        m_JobStats.setEndTime(endTime);
        m_JobStats.setOutcome(outcome);
        m_JobDesc.setEndTime(endTime);
        m_JobDesc.setJobStatus(outcome);
        m_JobDesc.setJobCompletion(true);
        // Later lines of the same log start with a new state.
        m_JobStates.remove(jobID);
    }

    /**
     * Keeps an exception as "id message|client". It goes to the session named on the line when
     * that session has a client; a line of a session whose block has not given its client yet is
     * kept until it does (or the job ends). Other lines go to the job, against the client last
     * seen in the log or this backup server.
     */
    private void addException(String text, String sessionID)
    {
        String client = m_JobState.currentClient;
        if (client == null || client.length() == 0)
        {
            client = m_HostName;
        }

        ARCserveSessionStats sessionStats = null;
        if (sessionID.length() > 0)
        {
            sessionStats = ARCserveSessions.getInstance().findSessionStats(m_JobDesc.getJobID(), sessionID);
        }
        if (sessionStats != null && sessionStats.getClientServer().length() > 0)
        {
            ARCserveSessionExceptions sessionExceptions = sessionStats.getSessionExceptions();
            if (sessionExceptions == null)
            {
                sessionExceptions = new ARCserveSessionExceptions();
                sessionStats.setSessionExceptions(sessionExceptions);
            }
            sessionExceptions.addException(text + "|" + sessionStats.getClientServer());
            // "W" and "AW" IDs are warnings; anything else, "E", "AE" and "Failed" included,
            // counts as an error.
            if (text.startsWith("W") || text.startsWith("AW"))
            {
                sessionStats.setIsWarningPresent(true);
            }
            else
            {
                sessionStats.setIsErrorsPresent(true);
            }
        }
        else if (sessionID.length() > 0)
        {
            // The line is kept under its session until a Workstation line gives that session a
            // client, or until the job ends.
            ArrayList kept = (ArrayList) m_JobState.keptExceptions.get(sessionID);
            if (kept == null)
            {
                kept = new ArrayList();
                m_JobState.keptExceptions.put(sessionID, kept);
            }
            kept.add(text);
        }
        else
        {
            ARCserveSessionExceptions jobExceptions = m_JobStats.getJobExceptions();
            if (jobExceptions == null)
            {
                jobExceptions = new ARCserveSessionExceptions();
                m_JobStats.setJobExceptions(jobExceptions);
            }
            jobExceptions.addException(text + "|" + client);
        }
        m_Logger.debug(CN + ".addException(): job " + m_JobDesc.getJobID() + " session " + sessionID + ": " + text);
    }

    /**
     * After a replay, the exceptions read count as reported.
     */
    private void markReported()
    {
        ARCserveSessionExceptions jobExceptions = m_JobStats.getJobExceptions();
        if (jobExceptions != null)
        {
            jobExceptions.saveSeqNum(jobExceptions.getNumberExceptions());
        }
        ArrayList jobSessions = ARCserveSessions.getInstance().findAllSessionStats(m_JobDesc.getJobID());
        for (int i = 0; i < jobSessions.size(); i++)
        {
            ARCserveSessionExceptions sessionExceptions = ((ARCserveSessionStats) jobSessions.get(i)).getSessionExceptions();
            if (sessionExceptions != null)
            {
                sessionExceptions.saveSeqNum(sessionExceptions.getNumberExceptions());
            }
        }
    }

    /**
     * Saves the position reached; nothing is saved for a log with a wrong date, so it is read
     * again.
     */
    private void saveLogInfo(File jobLog, long lineNumber, long modifiedTime)
    {
        if (m_WrongDate)
        {
            m_Logger.info(CN + ".saveLogInfo(): position of " + jobLog.getName() + " not saved because of a wrong date format");
            return;
        }
        DataPersistor dp = Module.getPersistorProvider().getDataPersistor(getDatName(jobLog));
        // For example "250,5000,0,12". A scheduled time or group ID that is not a number is saved
        // as 0.
        dp.write(lineNumber + "," + modifiedTime + "," + toLong(m_JobStats.getScheduledTime()) + "," + toLong(m_JobStats.getGroupID()));
        dp.close();
    }

    private void setCurrentClient(String client)
    {
        // "NA" and empty names are not clients. The first real client becomes the job's client and
        // is never replaced.
        if (client == null || client.length() == 0 || client.equals("NA"))
        {
            return;
        }
        m_JobState.currentClient = client;
        if (m_JobStats.getClientServer().equals(""))
        {
            m_JobStats.setClientServer(client);
        }
    }

    /**
     * A line that ends (or starts) a backup, restore, copy or merge operation.
     */
    private boolean isOperationLine(String text)
    {
        return text.indexOf(AS_BACKUP_OPERATION) != -1 || text.indexOf(AS_BACKUP_OPERATION_ALIAS) != -1
            || text.indexOf(AS_RESTORE_JOBS) != -1 || text.indexOf(AS_COPY_OPERATION) != -1
            || text.indexOf(AS_MERGE_OPERATION) != -1;
    }

    /**
     * The outcome named on an operation's end line, or null.
     */
    private String getOutcome(String text)
    {
        // The first word found decides, so this order settles a line that names two.
        String[] words = { AS_SESSION_STATUS_SUCCESSFUL, AS_SESSION_STATUS_FINISHED, AS_SESSION_STATUS_INCOMPLETE,
            AS_SESSION_STATUS_FAILED, AS_SESSION_STATUS_CANCELLED, AS_SESSION_STATUS_CANCELED, AS_SESSION_STATUS_UNKNOWN };
        for (int i = 0; i < words.length; i++)
        {
            if (text.indexOf(words[i]) != -1)
            {
                return toStatus(words[i]);
            }
        }
        return null;
    }

    /**
     * Finished and Successful are "Successful", Incomplete is "Warning", Failed, Cancelled and
     * Unknown are "Failed"; anything else is kept.
     */
    private String toStatus(String status)
    {
        // The trailing dot goes first, so "Failed." matches; the comparison ignores case.
        status = stripTrailingDot(status);
        if (status.equalsIgnoreCase(AS_SESSION_STATUS_FINISHED) || status.equalsIgnoreCase(AS_SESSION_STATUS_SUCCESSFUL))
        {
            return AS_SESSION_STATUS_SUCCESSFUL;
        }
        if (status.equalsIgnoreCase(AS_SESSION_STATUS_INCOMPLETE))
        {
            return AS_SESSION_STATUS_WARNING;
        }
        if (status.equalsIgnoreCase(AS_SESSION_STATUS_FAILED) || status.equalsIgnoreCase(AS_SESSION_STATUS_CANCELLED)
            || status.equalsIgnoreCase(AS_SESSION_STATUS_CANCELED) || status.equalsIgnoreCase(AS_SESSION_STATUS_UNKNOWN))
        {
            return AS_SESSION_STATUS_FAILED;
        }
        return status;
    }

    /**
     * An exception line starts with a message ID such as "E3121", "W3831" or "AE0011", or with
     * "Failed".
     */
    private boolean isExceptionLine(String text)
    {
        String id = ARCserveUtil.getTokenFromString(text, 1);
        // Only the first token counts. "E3121", "AE0011" and "W3831" match; "Error" does not.
        return id.matches("A?[EW][0-9]+") || id.equals("Failed");
    }

    /**
     * The digits after "Group", as in "Description: ... Group 12"; "0" without them.
     */
    private String extractGroupID(String text)
    {
        int k = text.indexOf(AS_GROUP);
        String groupID = "";
        if (k != -1)
        {
            // Spaces and colons after "Group" are skipped and digits are collected up to the next
            // other character. "Group: 12 x" gives "12" and "Group A" gives "0".
            for (int i = k + AS_GROUP.length(); i < text.length(); i++)
            {
                char c = text.charAt(i);
                if (Character.isWhitespace(c) || c == ':')
                {
                    continue;
                }
                if (!Character.isDigit(c))
                {
                    break;
                }
                groupID += c;
            }
        }
        return groupID.length() == 0 ? "0" : groupID;
    }

    /**
     * The volume of a session source: "C:" of "\\SERVER1\C:\DATA", "SYS" of "SRV1/SYS:\DATA",
     * else "NA".
     */
    private String extractVolume(String source)
    {
        // The Java literal holds two backslashes.
        if (source.startsWith("\\\\"))
        {
            StringTokenizer st = new StringTokenizer(source, "\\");
            if (st.countTokens() > 1)
            {
                st.nextToken();
                // The first token is the server and the second is the volume.
                return st.nextToken();
            }
        }
        else if (source.indexOf('/') != -1)
        {
            String volume = source.substring(source.indexOf('/') + 1);
            if (volume.indexOf(':') != -1)
            {
                volume = volume.substring(0, volume.indexOf(':'));
            }
            return volume;
        }
        return "NA";
    }

    /**
     * A session number without leading zeros: "003" gives "3".
     */
    private String toSessionID(String number)
    {
        // A value that is not a number throws, and parseLine then skips the line. "0042." gives
        // "42".
        return String.valueOf(Integer.parseInt(stripTrailingDot(number.trim())));
    }

    /**
     * The first number of a count value, without the locale's separators: "1,024 (2 MB)" gives
     * "1024".
     */
    private String toCount(String value)
    {
        return ARCserveUtil.removeLocaleSpecificFormatting(ARCserveUtil.getTokenFromString(value, 1));
    }

    private boolean isIPAddress(String text)
    {
        // This holds for any text of only digits and dots with at least one dot.
        return text.indexOf('.') != -1 && text.matches("[0-9.]+");
    }

    private static String stripTrailingDot(String text)
    {
        if (text.endsWith("."))
        {
            return text.substring(0, text.length() - 1).trim();
        }
        return text;
    }

    private static long toLong(String text)
    {
        try
        {
            return Long.parseLong(text.trim());
        }
        catch (NumberFormatException nfe)
        {
            // Text that is not a number counts as 0, just like a missing position.
            return 0;
        }
    }

    /**
     * The persistor of a job log is named after the log up to its first dot: "J0000042".
     */
    private static String getDatName(File jobLog)
    {
        String logFile = jobLog.getName();
        int periodIndex = logFile.indexOf('.');
        // Only the file name counts, so "J0000042.LOG" gives "J0000042" and logs with the same
        // name in different directories share one persistor.
        return periodIndex == -1 ? logFile : logFile.substring(0, periodIndex);
    }

    /**
     * What is kept of a job between parses of its log.
     */
    private static class JobState
    {
        /** Session whose summary block is being read, null outside one. */
        String openSession = null;
        /** Client last named in the log. */
        String currentClient = null;
        /** "N/A" for a backup, else Restore, Copy or Merge. */
        String jobType = "N/A";
        /** Session ID to the exception lines kept until its block gives its client. */
        Map keptExceptions = new HashMap();
    }
}
