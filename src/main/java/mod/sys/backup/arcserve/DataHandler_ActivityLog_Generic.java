/*
 * Turns parsed ARCserve activity-log exception entries into failed-session rows in the
 * "arcserve_jobdetails_info" record. Each handleParsedData call converts the entry's exception
 * time and splits its group name into job and task parts. It then resolves a client name and, for
 * a set of agent-related messages, builds a SessionDetails and writes it through
 * addFailedSessionToParser. Once the parser reports finished, a job that produced no failed
 * session and whose status is neither "Incomplete" nor "Finished" gets a session "0" row. Callers
 * feed state in through setters (job id, job info map, client and restore maps), and the flag and
 * counter carry over between calls.
 */
package mod.sys.backup.arcserve;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataHandler;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.kernel.Module;

import data.sys.backup.BuModuleConstants;

import java.util.ArrayList;
import java.util.Map;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * Abstract base for activity-log handlers; it owns the failed-session bookkeeping, while the
 * parser, callback wiring and record storage come from DataHandler.
 */
public abstract class DataHandler_ActivityLog_Generic
extends DataHandler
implements BuModuleConstants, ARCserveLogConstants
{
    private static final Logger m_Logger =
        Logger.getLogger(DataHandler_ActivityLog_Generic.class.getName());

    /**
     * Class tag prefixed to every log message.
     */
    private static final String CN = "DH_AL_Generic";
    
    /**
     * Read once at construction and used to convert each exception timestamp with
     * ARCserveUtil.reformatStartTime.
     */
    private final String m_DateFormat;
    
    /**
     * Becomes true when handleExceptionData records a failed session, which suppresses the
     * job-level session "0" row; only the setter clears it again.
     */
    private boolean m_FailedSessionFound;
    /**
     * Task name to client name with IP; it is the first place handleExceptionData looks for the
     * client.
     */
    private Map m_ClientSessionMap;
    /**
     * Written into each exception row as "exceptionCounter" and then incremented, so the first
     * entry gets "0"; only the setter resets it.
     */
    private int m_ExceptionCounter;
    private String m_JobId;
    private GenericParserModule m_Gpm;
    private Callback m_Cb;
    /**
     * Keys read here are "Session", "Workstation", "Source", "Start Time", "End Time" and
     * "Target"; when the map is non-null, failed sessions are typed "Restore".
     */
    private Map m_RestoreSessionDetails;
    /**
     * Maps job id to DataHandler_JobList_Generic.JobInfo; it must hold an entry for m_JobId by the
     * time the parser finishes, because the looked-up value is dereferenced without a check.
     */
    protected Map m_JobInfoMap;
    
    // constructors
    public DataHandler_ActivityLog_Generic(
        GenericParserModule gpm, ParserMgr parserMgr, Callback cb, String name)
        throws ParserNotFoundException
    {
        super(gpm, parserMgr, cb, name);
        
        m_Gpm = gpm;
        m_Cb = cb;
        // The record is registered before its object definition is set, and every failed-session
        // row is later written into it.
        m_Parser.addRecord("arcserve_jobdetails_info");
        
        try
        {
            m_Parser.setObjectDefinitionForRecord(
                "arcserve_jobdetails_info", "com.tektools.datamodel.GenericTekObject");

        } catch (Exception e)
        {
            // Failure is only logged and redirected, so construction goes on and m_DateFormat is
            // still assigned.
            m_Logger.error(CN + ".cstr()-> Exception caught" + e);
            Module.redirectException(e);
        }

        m_DateFormat = ArcServe.getArcDateFormat();
    }

    // methods
    protected void handleParsedData()
    {
        String logPrefix = CN + ".handleParsedData():";
        m_Logger.debug(" In DH_AL_Generic.handleParsedData(): ..... ");

        // A non-null exception time is what marks the current parsed data as an exception entry.
        DataPath dpExceptionTime =
            m_Parser.getValue("exceptionTime");

        if (dpExceptionTime != null && dpExceptionTime.getValue() != null)
        {
            m_Logger.debug(CN + ".handleParsedData(): "
                + "Exception data present, will handle the data! ");
            handleExceptionData(dpExceptionTime);
        }
        // Called on every pass, but it acts only after the parser reports that it has finished.
        checkParserStatusToAddFailedSession();

        if (!m_Parser.isEmpty()) 
        {
            m_Logger.info(CN + ".handleParsedData(): Will refresh "
                + "repository and remove data from parser!");
            // Parsed rows are pushed to the repository before the parser is cleared; when nothing
            // was parsed, both steps are skipped.
            m_Gpm.refreshRepository(m_Cb); m_Parser.removeAllData();
        }
    }

    public void setJobInfoMap(Map jobInfoMap)
    {
        m_JobInfoMap = jobInfoMap;
    }

    public boolean isFailedSessionFound()
    {
        return m_FailedSessionFound;
    }

    public void setFailedSessionFound(boolean failedSessionFound)
    {
        m_FailedSessionFound = failedSessionFound;
    }

    public int getExceptionCounter()
    {
        return m_ExceptionCounter;
    }

    public void setClientSessionMap(Map clientSessionMap)
    {
        m_ClientSessionMap = clientSessionMap;
    }

    public void setExceptionCounter(int exceptionCounter)
    {
        m_ExceptionCounter = exceptionCounter;
    }

    public void setJobId(String jobId)
    {
        m_JobId = jobId;
    }

    public String getJobId()
    {
        return m_JobId;
    }

    public Map getRestoreSessionDetails()
    {
        return m_RestoreSessionDetails;
    }

    public void setRestoreSessionDetails(Map restoreSessionDetails)
    {
        m_RestoreSessionDetails = restoreSessionDetails;
    }

    /**
     * Writes one row keyed by the session's primary key, with status fixed to "Failed" and elapsed
     * time and disk size fixed to "0".
     */
    protected void addFailedSessionToParser(SessionDetails fsDetails)
    {
        String logPrefix = CN + ".addFailedSessionToParser():";

        m_Logger.debug(CN + ".addFailedSessionToParser()" 
            + ":In addFailedSessionToParser()...... ");

        String pkToUse = fsDetails.getPKToUse();

        m_Parser.addValue("arcserve_jobdetails_info",pkToUse, 
            "Job ID", fsDetails.getJobIDOfSession(), false);

        m_Parser.addValue("arcserve_jobdetails_info",pkToUse, 
            "Session", fsDetails.getSessionID(), false);

        m_Parser.addValue("arcserve_jobdetails_info",pkToUse, 
            "Session Status", "Failed", false);

        m_Parser.addValue("arcserve_jobdetails_info",pkToUse, 
             "Start Time",
            fsDetails.getSessionStartTime(), false);

        m_Parser.addValue("arcserve_jobdetails_info",pkToUse, 
             "Elapsed Time", "0", false);

        m_Parser.addValue(
            "arcserve_jobdetails_info", pkToUse, 
            "End Time", 
            fsDetails.getSessionEndTime(), false);

        m_Parser.addValue(
            "arcserve_jobdetails_info", pkToUse, 
            "Workstation", 
            fsDetails.getClientNameWithIP(), false);

        // Source is dereferenced without a null check; both callers here pass at least "", and an
        // empty source is simply left out.
        if (!fsDetails.getSource().equals("")) 
        {
            m_Parser.addValue(
                "arcserve_jobdetails_info", pkToUse, 
                "Source", fsDetails.getSource(), false);
        }
        
        // Target may be null, as for the job-level session "0", which never calls setTarget.
        if (fsDetails.getTarget() != null && !fsDetails.getTarget().equals("")) 
        {
            m_Parser.addValue(
               "arcserve_jobdetails_info", pkToUse, 
                "Target", fsDetails.getTarget(), false);
        }

        if (fsDetails.getBackupType() == null)
        {
            // Normalising null to "" changes the passed object, so "Session Method" is always
            // written, empty for non-restore sessions.
            fsDetails.setBackupType("");
        }

        m_Parser.addValue(
            "arcserve_jobdetails_info", pkToUse, 
            "Session Method", fsDetails.getBackupType(),
            false);

        m_Parser.addValue(
            "arcserve_jobdetails_info", pkToUse, 
            "Total Size (Disk)", "0", false);
    }

    /**
     * Handles one exception entry: it rewrites the time and group name in place, adds taskName,
     * clientName and exceptionCounter to the same rows, and may add a failed session.
     */
    private void handleExceptionData(DataPath dpExceptionTime)
    {
        String logPrefix = CN + ".handleExceptionData():";
        String exceptionTimeMs = "0";

        if (dpExceptionTime != null && dpExceptionTime.getValue() != null)
        {
            String exceptionTime = dpExceptionTime.getValue();

            // The converted value replaces the raw time in the parser and is also the default
            // start and end time of any failed session built below.
            exceptionTimeMs = ARCserveUtil.reformatStartTime(
                exceptionTime, m_DateFormat);

            String groupName = ""; String taskName = ""; String pkToUse = "";

            m_Parser.updateValue(dpExceptionTime.getRecordName(),
                dpExceptionTime.getPrimaryKeyName(), 
                "exceptionTime", exceptionTimeMs);

            DataPath dpGroupName =
                m_Parser.getValue("groupName");

            if (dpGroupName != null && dpGroupName.getValue() != null)
            {
                groupName = dpGroupName.getValue();

                // The restore session number is the default task name; a dotted group name
                // overrides it.
                if (m_RestoreSessionDetails != null && 
                    m_RestoreSessionDetails.get("Session") != null)
                {
                    taskName = (String)
                        m_RestoreSessionDetails.get("Session");
                }

                if (groupName.indexOf(".") != -1)
                {
                    // Splits at the first dot: a group name "12.3" gives task "3" and group "12",
                    // and the shortened group is written back; without a dot, the group name is
                    // kept as is.
                    taskName = groupName.substring(
                        groupName.indexOf(".") + 1, groupName.length()).trim();

                    groupName = groupName.substring(0, 
                        groupName.indexOf(".")).trim();

                    m_Parser.updateValue(dpGroupName.getRecordName(),
                        dpGroupName.getPrimaryKeyName(), 
                        "groupName", groupName);
                }

                // taskName is added even when it is empty.
                m_Parser.addValue(dpGroupName.getRecordName(), 
                    dpGroupName.getPrimaryKeyName(),
                    "taskName", taskName, false);
            }

            String exceptionMessage = ""; String clientNameWithIP = "";

            DataPath dpExceptionMessage = m_Parser.getValue(
                 "exceptionMessage");

            // Client lookup order: the client session map by task name, then the restore
            // "Workstation" (which wins if present), then parsing the message if the result is
            // still empty.
            if (m_ClientSessionMap != null && 
                m_ClientSessionMap.containsKey(taskName))
            {
                clientNameWithIP = 
                    (String)m_ClientSessionMap.get(taskName);
            }

            if (m_RestoreSessionDetails != null && 
                m_RestoreSessionDetails.get("Workstation") != null)
            {
                clientNameWithIP = 
                    (String)m_RestoreSessionDetails.get("Workstation");
            }

            if (dpExceptionMessage != null && dpExceptionMessage.getValue() != null)
            {
                exceptionMessage = dpExceptionMessage.getValue();

                if (clientNameWithIP.equals("")) 
                {
                    // Parsing covers a wider message list than the failed-session test below; for
                    // a message it does not know, such as "Failed to write to destination
                    // directory", it falls back to the local host name.
                    clientNameWithIP =
                        extractClientNameWithIPAddress(exceptionMessage);
                }

                // clientName is stored only when an exception message exists.
                m_Parser.addValue(
                    dpExceptionTime.getRecordName(), 
                    dpExceptionTime.getPrimaryKeyName(),
                    "clientName", 
                    clientNameWithIP, false);

                m_Logger.debug(CN + ".handleExceptionData(): Exception Message: "
                    + exceptionMessage);

                m_Logger.debug(CN + ".handleExceptionData():"
                    + "         ClientNameWithIP: "     + clientNameWithIP
                    + " groupName:"       + groupName   + " taskName:"
                    + taskName            + " exceptionTime: " + exceptionTime);

                // add a failed session here in this case 
                // irrespective of the taskname, if the agent
                // cannot be connected 
                if (exceptionMessage.indexOf("Failed to connect with client agent") != -1 
                    || exceptionMessage.indexOf("Failed to connect to agent") != -1
                    || exceptionMessage.indexOf("Request denied by the client agent.") != -1
                    || exceptionMessage.indexOf("Failed to write to destination directory") != -1 
                    || exceptionMessage.indexOf("Failed to receive data") != -1)
                {
                    // Only these five phrases create a failed session; other messages just get the
                    // client name and counter.
                    m_Logger.info(CN + ".handleExceptionData():"
                        + " Will add failed session as valid exception message detected"
                        + " for job " + groupName + " session " + taskName );

                    // without a task name the failed session is recorded as session 0
                    if (taskName.equals(""))
                    {
                        taskName = "0";
                    }

                    // Example: group "12" with task "3" gives key "12|3"; with no task it gives
                    // "12|0".
                    pkToUse = groupName + "|" + taskName;

                    String source = ""; String backupType = "";

                    String sessionStartTime = exceptionTimeMs;
                    String sessionEndTime = exceptionTimeMs;

                    String target = "";

                    // With restore details, source, times and target come from the map where
                    // present, and the type is "Restore"; otherwise both times equal the converted
                    // exception time and target and type stay "".
                    if (m_RestoreSessionDetails != null)
                    {
                        if (m_RestoreSessionDetails.get("Source") != null)
                        {
                            source =
                                (String)m_RestoreSessionDetails.get("Source");
                        }

                        backupType = "Restore";

                        if (m_RestoreSessionDetails.get("Start Time") 
                            != null)
                        {
                            sessionStartTime = (String)m_RestoreSessionDetails.
                                get("Start Time");
                        }

                        if (m_RestoreSessionDetails.get("End Time") 
                            != null)
                        {
                            sessionEndTime = (String)m_RestoreSessionDetails.
                                get("End Time");
                        }

                        if (m_RestoreSessionDetails.get("Target") != null)
                        {
                            target = (String)m_RestoreSessionDetails.get("Target");
                        }
                    }
                    
                    SessionDetails fsDetails = new SessionDetails(taskName, 
                        clientNameWithIP, source, pkToUse, groupName, 
                        sessionStartTime, sessionEndTime);
                    
                    fsDetails.setTarget(target);
                    
                    fsDetails.setBackupType(backupType);

                    m_Logger.debug(" Failed Session Details: ");
                    m_Logger.debug(fsDetails.toString());

                    addFailedSessionToParser(fsDetails);

                    // Keeps checkParserStatusToAddFailedSession from adding a second, job-level
                    // failed session for this job.
                    m_FailedSessionFound = true;
                    
                    m_Logger.info(CN + ".handleExceptionData(): For Job ID: "
                        + m_JobId + " set the failed session found to: "
                        + isFailedSessionFound());
                }
            }

            // Added for every exception entry, whether or not a failed session was created.
            m_Parser.addValue(dpExceptionTime.getRecordName(), 
                dpExceptionTime.getPrimaryKeyName(), 
                "exceptionCounter", 
                Integer.toString(m_ExceptionCounter), false);

            m_ExceptionCounter ++;
        }
    }

    /**
     * Returns ARCserveUtil.getClientNameAppendedWithIP applied to a list holding the client name
     * and, if one was found, the IP; the name defaults to ArcServe.getHostName().
     */
    private String extractClientNameWithIPAddress(String exception)
    {
        String logPrefix = CN +
            ".extractClientNameWithIPAddress():";

        String clientName = "";
        String clientIP = "";
        ArrayList clientIPArry = new ArrayList();
        String clientNameWithIP = "";

        m_Logger.debug(CN + ".extractClientNameWithIPAddress():"
            + " Exception message is " + exception);

        // the client is only extracted for the following
        // agent related exception messages
        if (exception.indexOf("Failed to connect with client agent") != -1
            || exception.indexOf("Failed to connect to agent") != -1
            || exception.indexOf("Failed to receive data") != -1
            || exception.indexOf("Backup server TCP reconnection timeout") != -1
            || exception.indexOf("Request denied by the client agent.") != -1 
            || exception.indexOf("Failed to open file") != -1 
            || exception.indexOf("The agent encryption algorithm cannot be supported") != -1 
            || exception.indexOf("The agent is either not installed, not started, "
            + "or not configured to listen on the port.") != -1
            || exception.indexOf("Received unrecognized command from the agent") != -1)
        {
            // position of the first matching address marker
            int s1 = -1; 

            // Markers are tried in the fixed order ADDRESS=, AGENT=, Node=; the first kind present
            // wins, wherever it sits in the text.
            if ( exception.indexOf("ADDRESS=") != -1)
            {
                s1 = exception.indexOf("ADDRESS=");
            }
            else if ( exception.indexOf("AGENT=") != -1){

                s1 = exception.indexOf("AGENT=");
            }
            else if ( exception.indexOf("Node=") !=-1){

                s1 = exception.indexOf("Node=");
            }
            else if ( exception.startsWith("<") && exception.indexOf(">") != -1){
                // the client name is enclosed in <> for exception Ids starting with "AW"
                DataPath dpExceptionId = m_Parser.getValue(
                    "exceptionId");

                // s1 stays -1 in this branch, so afterwards only the bracket case below can still
                // change the client name.
                if (dpExceptionId != null && dpExceptionId.getValue() != null)
                {
                    // extract the clientname here

                    if (dpExceptionId.getValue().startsWith("AW"))
                    {
                        // Example: "<host1> ..." with an exception id starting "AW" gives client
                        // "host1".
                        clientName = exception.substring(exception.indexOf("<") + 1, exception.indexOf(">")).trim();
                    }
                }
            }

            if (s1 != -1)
            {
                // search for the next "(" and the next ")" from s1
                // and extract the substring
                int starting = exception.indexOf("(", s1);
                // Both searches start at the marker, so the first "(" and the first ")" after it
                // bound the name.
                int ending = exception.indexOf(")", s1);

                if ( (starting!=-1) && (ending!=-1)) // the account portion exists   
                {         
                    clientName = exception.substring(starting+1, ending) ;                    
                    if (clientName.indexOf("(") != -1)
                    {
                        // Nested parentheses: "(host1(x))" first gives "host1(x", which is cut to
                        // "host1".
                        clientName = clientName.substring(
                            0, clientName.indexOf("(")).trim(); 
                    }
                    // The IP is the text from just after the first "=" in the message up to the
                    // opening parenthesis.
                    clientIP = exception.substring(exception.indexOf("=") +1,starting) ;

                    if (clientIP.startsWith("@"))
                    {
                        clientIP = clientIP.substring(clientIP.indexOf("@") + 1);
                    }
                }
                else if ( exception.indexOf("AGENT=") != -1 
                    || exception.indexOf("Node") != -1) // handles the 
                    // case where there is no ( after the marker
                    // in the exception message

                {
                    // Reached when the marker has no "(" or no ")" after it; the test checks
                    // "Node" without "=", which also covers "Node=".
                    String clientNameAtIP = "";

                    int eq = exception.indexOf("=",s1); 
                    int br = exception.indexOf(")",s1);
                    int comma = exception.indexOf(",",s1);

                    if (eq != -1 && br != -1) 
                    {
                        // Text from the "=" to the next ")"; a comma found below replaces it
                        // because it is assigned second.
                        clientNameAtIP = exception.substring(eq + 1,br);
                    }

                    if (eq!=-1 && comma!=-1)  // a comma is encountered
                    {
                        clientNameAtIP = exception.substring(eq + 1, comma);
                    }

                    if (!clientNameAtIP.equals("") && clientNameAtIP.indexOf("@") == -1)
                    {
                        // Without "@", the whole text is the client name and no IP is set.
                        clientName = clientNameAtIP.trim();
                    }
                    else if (!clientNameAtIP.equals("")) 
                    {
                        clientName = clientNameAtIP.substring(
                            0, clientNameAtIP.indexOf("@")).trim();

                        clientIP = clientNameAtIP.substring(
                            clientNameAtIP.indexOf("@") + 1).trim();
                    }
                }
            }
            else if ( (exception.indexOf("Failed to connect to agent") != -1) 
                && (exception.indexOf("[") != -1)
                && (exception.indexOf("]") != -1))
            {
                // "Failed to connect to agent. [<client> <ip> <port>]"
                // the bracketed part holds both the client name and the IP address
                int firstOpenBrack = exception.indexOf("[");
                int firstCloseBrack = exception.indexOf("]");
                String extractedStr = exception.substring(
                    firstOpenBrack + 1, firstCloseBrack).trim();

                String[] arry = extractedStr.split(" ");

                clientName = arry[0];
                if (arry.length > 1)
                {
                    clientIP = arry[1];
                }
            }
        }

        if (clientName.equals("")) 
        {
            // Used when no client could be parsed, including messages outside the agent list
            // above.
            clientName = ArcServe.getHostName();
        }

        // Index 0 is always the name, and index 1 is present only when an IP was found.
        clientIPArry.add(0,clientName);

        if (!clientIP.equals(""))
        {
            clientIPArry.add(1,clientIP);
        }

        clientNameWithIP = ARCserveUtil.getClientNameAppendedWithIP(
            clientIPArry);

        m_Logger.debug(CN + ".extractClientNameWithIPAddress():"
            + " clientNameWithIP : " + clientNameWithIP);

        return clientNameWithIP;
    }

    /**
     * Adds a job-level failed session once parsing is finished, covering jobs that ended without
     * any session-level failure.
     */
    private void checkParserStatusToAddFailedSession()
    {
        String logPrefix = CN + ".checkParserStatusToAddFailedSession():";

        if (m_Parser.isParserFinished())
        {
            // check the value object in the m_JobInfo map
            // corresponding to the m_JobId
            // if at least one session failed in the record then 
            // do not create a failed session here
            // neither for an incomplete or finished job
            DataHandler_JobList_Generic.JobInfo jobInfo =
                (DataHandler_JobList_Generic.JobInfo)m_JobInfoMap.get(m_JobId);

            m_Logger.info(CN + ".checkParserStatusToAddFailedSession():"
                + " Job ID: " + m_JobId + " status: " + jobInfo.getJobStatus()
                + " isParserFinished:" + m_Parser.isParserFinished()
                + " FailedSessionFound: " + m_FailedSessionFound);

            // The inline comment names cancelled jobs as the case here; any status other than
            // "Incomplete" or "Finished" qualifies when no failed session was recorded.
            if (m_FailedSessionFound == false 
                && (!jobInfo.getJobStatus().equals("Incomplete"))
                && (!jobInfo.getJobStatus().equals("Finished")))
            {
                // handle the cancelled job id without any session also here
                String clientNameWithIP = BackupUtil.appendClientIP(
                    ArcServe.getHostName());

                // Session "0" follows the same convention handleExceptionData uses when there is
                // no task name; for example, job "12" gets key "12|0".
                String pkToUse = m_JobId + "|" + "0";

                // Job start and end times are written as the decimal strings of JobInfo's long
                // values.
                String jobStartTime = Long.toString(jobInfo.getJobStartTime());

                String jobEndTime = Long.toString(jobInfo.getJobEndTime());

                // Target and backup type are left unset, so the row gets no Target and an empty
                // "Session Method".
                SessionDetails fsDetails = new SessionDetails(
                    "0", clientNameWithIP, "", pkToUse, 
                    m_JobId, jobStartTime, jobEndTime);

                addFailedSessionToParser(fsDetails);
            }
        }
    }

    /**
     * Holds the values of one failed-session row; target and backup type are optional and set
     * after construction.
     */
    final class SessionDetails
    {
        private String m_SessionID;
        private String m_ClientNameWithIP;
        private String m_Source;
        private String m_PKToUse;
        private String m_JobIDOfSession;
        private String m_SessionStartTime;
        private String m_SessionEndTime;
        private String m_BackupType;          
        private String m_Target;          

        /**
         * In the exception path the job id argument receives the group name, and the key argument
         * receives "group|task".
         */
        SessionDetails(String sessionID, String clientNameWithIP,
            String source, String pkToUse, String jobId, 
            String sessionStartTime, String sessionEndTime)
        {
            m_SessionID = sessionID;
            m_ClientNameWithIP = clientNameWithIP; 
            m_Source = source; m_PKToUse = pkToUse;
            m_JobIDOfSession = jobId; 
            m_SessionStartTime = sessionStartTime;
            m_SessionEndTime = sessionEndTime;
        }
        private String getClientNameWithIP() 
        {
            return m_ClientNameWithIP;
        }
        private String getSource()
        { 
            return m_Source;
        }
        
        private String getTarget()
        { 
            return m_Target;
        }
        private String getPKToUse() 
        {
            return m_PKToUse; 
        }
        private String getSessionID()
        {
            return m_SessionID; 
        }
        private String getJobIDOfSession()
        { 
            return m_JobIDOfSession; 
        }
        private String getSessionStartTime() 
        {
            return m_SessionStartTime;
        }
        private String getSessionEndTime() 
        {
            return m_SessionEndTime;
        }
        private String getBackupType()
        {
            return m_BackupType;
        }
        private void setBackupType(String backupType)
        {
            m_BackupType = backupType;
        }

        private void setTarget(String target)
        {
            m_Target = target;
        }

        @Override
        public String toString()
        {
            // Multi-line text for debug logging; the primary key and target are not included.
            String eol = System.getProperty("line.separator");
            
            String retVal = eol + " Job Id : "+ m_JobIDOfSession 
                + eol + " Session Id : " + m_SessionID + eol 
                + " Session Start Time: " + m_SessionStartTime + eol 
                + " Session End Time: " + m_SessionEndTime + eol
                + " Client Name With IP Address: " + m_ClientNameWithIP + eol
                + " Session Type: " + m_BackupType + eol 
                + " Source: " + m_Source;
            return retVal; 
        }
    }
}
