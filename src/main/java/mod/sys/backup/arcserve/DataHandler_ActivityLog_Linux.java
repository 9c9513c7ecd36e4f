/*
 * Turns one Linux activity-log parse into job and session rows: it rewrites raw parser values
 * (backup type, client name with IP, times, file counts and sizes) and adds derived keys such as
 * Job ID, Session, Elapsed Time and Session Status. handleParsedData drives each pass: it records
 * restore-session details, runs handleActivityInfo when activity records are active or the parser
 * has finished, then defers to the generic handler. Sessions carry state across passes. When
 * exception details arrive before a session's end, the session values go into
 * m_TempMapSessionValues and m_ExceptionsPresentForSession is set. A later pass with the same pk
 * merges them back and sets the status, or handleSessionValuesInTempMap closes a failed backup
 * once the parser finishes.
 */
package mod.sys.backup.arcserve;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataHandler_ActivityLog_Linux extends DataHandler_ActivityLog_Generic
{
    private static final Logger m_Logger = Logger.getLogger(DataHandler_ActivityLog_Linux.class.getName());
    private static final String CN = "DH_AL_Linux";
    /**
     * Read once at construction and used for every Start Time and End Time reformat done by this
     * instance.
     */
    private String m_DateFormat = ArcServe.getArcDateFormat();
    private boolean m_PersistData;
    /**
     * Holds data key to value pairs for at most one session, because moveSessionDataToTempMap
     * clears it before filling it; its "pk", "Start Time" and "Job ID" entries are read back
     * later.
     */
    private Map m_TempMapSessionValues = new HashMap(); // to store session values if handleParsedData() detects that exceptions exist for the session
    /**
     * Set when a session's exception details are seen, and cleared once a status has been chosen
     * from it, either at that session's End Time or in handleSessionValuesInTempMap.
     */
    private boolean m_ExceptionsPresentForSession; // flag to indicate if exceptions present for a particular session
    private Map m_ClientSessionMap = new HashMap(); // map { session, client }
    /**
     * Data keys that removeAllDataExceptFor keeps when a session's other values are moved into the
     * temp map, so the exception rows stay in the parser.
     */
    private static final String []m_DksToKeepInParser = {
        "exceptionTime", "exceptionId","exceptionMessage", "groupName"};
    /**
     * Records whose mapping for the current pk is removed once a session's data has been copied
     * into arcserve_jobdetails_info; that target record is not in this list, so it survives.
     */
    private static final String []m_RecordsToRemove = {
        "arcserve_client", "arcserve_source_target", "arcserve_files_backedupamt",
        "arcserve_backup_method", "arcserve_restore_client", "arcserve_restore_job_sessionid",
        "arcserve_restore_files_restoreamt","arcserve_restore_destination",
        "arcserve_restore_source_sessionid"};

    public DataHandler_ActivityLog_Linux(GenericParserModule gpm, ParserMgr parserMgr, Callback cb)
        throws ParserNotFoundException
    {
        super(gpm, parserMgr, cb, "DataHandler_ActivityLog_Linux");
        m_ExceptionsPresentForSession = false;
        // Collections.unmodifiableMap returns a read-only view, so sessions later put into
        // m_ClientSessionMap by handleActivityInfo stay visible through it without being rebuilt.
        setClientSessionMap(Collections.unmodifiableMap(m_ClientSessionMap));
    }

    @Override
    protected void handleParsedData()
    {
        final String logPrefix = CN + ".handleParsedData():";
        m_Logger.info(" In " + CN + ".handleParsedData(): ......");
        // Reset on every pass, so isPersistData is true only after the pass in which the parser
        // reported it was finished.
        m_PersistData = false;
   
        // see if backup method is present
        DataPath dpBackupType = m_Parser.getValueOfFirstNonNull(null, "backupType");
        if(dpBackupType != null && dpBackupType.getValue() != null)
        {
            // modify backup method
            String backupTypeString = dpBackupType.getValue();
            // Only the first non-null backupType value is rewritten, in place under its own record
            // and keys.
            String backupType =  ARCserveUtil.interpretBackupType(backupTypeString);
            m_Logger.info(logPrefix + " backupType: " + backupType);
            m_Parser.updateValue(
                dpBackupType.getRecordName(), dpBackupType.getPrimaryKeyName(),
                dpBackupType.getDataKeyName(), backupType);
        }
        
        // see if restore session is present
        DataPath dpRestoreSession = m_Parser.getValueOfFirstNonNull(null, "RestoreSession");
        if(dpRestoreSession != null && dpRestoreSession.getValue() != null)
        {
            String restoreSession = dpRestoreSession.getValue();
            String restoreSource = "";
            // A missing Source leaves restoreSource as the empty string rather than null, so both
            // map entries are always present.
            DataPath dpRestoreSource = m_Parser.getValue("Source");
            if(dpRestoreSource != null && dpRestoreSource.getValue() != null)
            {
                restoreSource = dpRestoreSource.getValue();
            }
            Map tempMap = new HashMap();
            tempMap.put("Session", restoreSession);
            tempMap.put("Source",  restoreSource);
            m_Logger.info(logPrefix + " Adding restore session details to map. restoreSession: " + restoreSession + 
                " restoreSource: " + restoreSource);
            setRestoreSessionDetails(tempMap);
            
            // Remove mapping for the restore session from the parser
            m_Parser.removePkMapForRecord(dpRestoreSession.getRecordName(), dpRestoreSession.getPrimaryKeyName());
        }
        
        // Handle activity info
        String[] recordArry = m_Parser.getNamesOfActiveRecords();
        if(recordArry != null)
        {
            List recordLs = Arrays.asList(recordArry);
            m_Logger.info(logPrefix + " Printing active records");
            Iterator iter = recordLs.iterator();
            while(iter.hasNext()) m_Logger.info(logPrefix + "\t\t " + iter.next());
    
            boolean activityDataPresent = isActivityDataPresent(recordLs);
            // Activity handling also runs on the last pass even without activity records, so an
            // exception session still held in the temp map can be closed there.
            if(activityDataPresent || m_Parser.isParserFinished())
            {
                m_Logger.info(logPrefix + " About to call handleActivityInfo() ");
                handleActivityInfo(recordLs);
            }

            super.handleParsedData();
        }
        else m_Logger.info(logPrefix + " No active records parsed the data!");

        
        // Restore session details last only until the parse completes, so the next parse does not
        // inherit them.
        if(m_Parser.isParserFinished())
        {
            // flag the data to be persisted
            m_PersistData = true;
            // reset restore session info
            setRestoreSessionDetails(null);
        }
    }

    // override setter to keep a reference to the given map
    @Override
    public void setJobInfoMap(Map jobInfoMap)
    {
        // Both handleActivityInfo and handleSessionValuesInTempMap call m_JobInfoMap.get without a
        // null check, so the map has to be set before a pass that finds a pk.
        m_JobInfoMap = jobInfoMap;
    }
    
    public boolean isPersistData()
    {
        return m_PersistData;
    }

    /**
     * The unmodifiable view held by the superclass reflects this clear, because it wraps the same
     * map.
     */
    public void clearClientSessionMap()
    {
        m_ClientSessionMap.clear();
    }

    /**
     * Lets a caller mark the current session as having exceptions; the flag is consumed at that
     * session's End Time.
     */
    public void setExceptionsPresentForSession(boolean exceptionsPresentForSession)
    {
        m_ExceptionsPresentForSession = exceptionsPresentForSession;
    }
    
    public void clearTempMapSessionValues()
    {
        m_TempMapSessionValues.clear();
    }

    /***************************************************    P R I V A T E *****************************************/
    
    private void handleActivityInfo(List recordLs)
    {
        final String logPrefix = CN + ".handleActivityInfo():";
        
        if(m_Logger.isDebugEnabled())
        {
            m_Logger.info(logPrefix + "Printing the parser contents");
            m_Parser.printData(m_Logger.getEffectiveLevel().toInt(), "\t\t");
        }
        m_Logger.debug(logPrefix + "Finished printing the parser contents");

        // Update the workstation with the ip address of the client,
        // e.g. <client> ==> <client>(<ip address>)
        // Get session id from job id and add in parser
        String jobId = "";
        String sessionId = "";
        // Only the first non-null pk is handled, so each pass works on one session; all the
        // Workstation and time lookups below are keyed by its full value.
        DataPath dpPk =  m_Parser.getValueOfFirstNonNull(null,  "pk");
        if(dpPk != null && dpPk.getValue() != null)
        {
            jobId = dpPk.getValue();
            m_Logger.debug(logPrefix + " Job Id (.Session Id) : " + dpPk.getValue());
            // Example: pk "1234.5" gives jobId "1234" and sessionId "5"; with "1.2.3" the split is
            // at the first dot, giving "1" and "2.3".
            if(jobId.indexOf(".") != -1)
            {
                // has form <jobid>.<sessionid>
                sessionId = jobId.substring(jobId.indexOf(".") + 1, jobId.length()).trim();
                jobId = jobId.substring(0, jobId.indexOf(".") ).trim();
            }
            // Only the part before the first '.' is the job id; a pk with no '.' is used whole. A
            // pk whose job id is not a key of m_JobInfoMap makes ji null, and the job-level values
            // below are then left unset.
            DataHandler_JobList_Generic.JobInfo ji = (DataHandler_JobList_Generic.JobInfo) m_JobInfoMap.get(jobId);
            String sessionStartTimeMs = ji != null ? Long.toString(ji.getJobStartTime()) : null;
            String sessionEndTimeMs = ji != null ? Long.toString(ji.getJobEndTime()) : null;
            // With no JobInfo the status starts as "", and it stays "" if exceptions are present,
            // because only "Incomplete", "Cancelled" and "Failed" are remapped.
            String status = ji != null ? ji.getJobStatus() : "";
            
            DataPath dpWS = m_Parser.getValueForPkDk(dpPk.getValue(), "Workstation");
            if(dpWS != null && dpWS.getValue() != null)
            {
                String clientStr = dpWS.getValue();
                // Replaces the raw client with its name plus IP in the Workstation value, and the
                // same string is what the session-to-client map stores.
                String clientNameWithIP = ARCserveUtil.getClientNameWithIP(clientStr);
                m_Parser.updateValue(dpWS.getRecordName(),
                    dpWS.getPrimaryKeyName(), dpWS.getDataKeyName(), clientNameWithIP);
                // add data to map on this record for job status table creation
                m_Parser.addValue(dpWS.getRecordName(), dpWS.getPrimaryKeyName(),
                    "Job ID", jobId, false);
                
                if(!sessionId.equals(""))
                    m_Parser.addValue(dpWS.getRecordName(), dpWS.getPrimaryKeyName(),
                        "Session", sessionId, false);
                // "Session Method" is added only for restore jobs; the comparison ignores case, so
                // "restore" also matches.
                if(ji != null && ji.getJobType().equalsIgnoreCase("Restore"))
                    m_Parser.addValue(dpWS.getRecordName(), dpWS.getPrimaryKeyName(),
                        "Session Method", ji.getJobType(), false);
                // add session to client mapping
                if(sessionId != null && !sessionId.equals(""))
                    m_ClientSessionMap.put(sessionId, clientNameWithIP);
            }
            
            DataPath dpStartTime = m_Parser.getValueForPkDk(dpPk.getValue(), "Start Time");
            if(dpStartTime != null && dpStartTime.getValue() != null)
            {
                // reformat time if necessary and replace it in the parser
                sessionStartTimeMs = ARCserveUtil.reformatStartTime(dpStartTime.getValue(), m_DateFormat);
                m_Parser.updateValue(dpStartTime.getRecordName(),
                    dpStartTime.getPrimaryKeyName(), dpStartTime.getDataKeyName(), sessionStartTimeMs);
            }
            
            DataPath dpEndTime = m_Parser.getValueForPkDk(dpPk.getValue(), "End Time");
            if(dpEndTime != null && dpEndTime.getValue() != null)
            {
                // reformat time if necessary and replace it in the parser
                sessionEndTimeMs = ARCserveUtil.reformatStartTime(dpEndTime.getValue(), m_DateFormat);
                m_Parser.updateValue(dpEndTime.getRecordName(),
                    dpEndTime.getPrimaryKeyName(), dpEndTime.getDataKeyName(), sessionEndTimeMs);
                // add the elapsed time
                long sessionElapsedTimeMs = Long.parseLong(sessionEndTimeMs)
                    - Long.parseLong(sessionStartTimeMs != null ? sessionStartTimeMs : sessionEndTimeMs);
                m_Parser.addValue(dpEndTime.getRecordName(),
                    dpEndTime.getPrimaryKeyName(), "Elapsed Time", String.valueOf(sessionElapsedTimeMs), false);         

                // set the session status depending on whether exceptions were found for the session
                m_Logger.info(logPrefix + " Exceptions present for session boolean: "
                    + m_ExceptionsPresentForSession + " for pk: " + dpPk.getValue());
                // With exceptions: "Incomplete" becomes "Warning", "Cancelled" or "Failed" becomes
                // "Failed" and flags a failed session, and any other job status is kept as it is.
                // Without exceptions the status is always "Successful", whatever the job list
                // says.
                if(m_ExceptionsPresentForSession)
                {
                    // set to failed or warning
                    if(status.equals("Incomplete"))
                    {
                        status = "Warning";
                    }
                    else if(status.equals("Cancelled") || status.equals("Failed"))
                    {
                        status = "Failed";
                        setFailedSessionFound(true);
                    }
                    // Cleared here so the exceptions of this session do not mark the next
                    // session's status.
                    m_ExceptionsPresentForSession = false;
                }
                else status = "Successful"; 
                m_Parser.addValue(dpEndTime.getRecordName(),
                    dpEndTime.getPrimaryKeyName(), "Session Status", status, false);               
            }
            
            DataPath dpTotalFiles = m_Parser.getValueForPkDk(dpPk.getValue(), "Total File(s)");
            if(dpTotalFiles != null && dpTotalFiles.getValue() != null)
            {
                String totalFiles = dpTotalFiles.getValue();
                // remove commas in it if necessary and replace it in the parser
                totalFiles = ARCserveUtil.removeLocaleSpecificFormatting(totalFiles);
                m_Parser.updateValue(dpTotalFiles.getRecordName(),
                    dpTotalFiles.getPrimaryKeyName(), dpTotalFiles.getDataKeyName(), totalFiles);
            }
        
            DataPath dpDiskSize = m_Parser.getValueForPkDk(dpPk.getValue(), "Total Size (Disk)");
            if(dpDiskSize != null && dpDiskSize.getValue() != null)
            {
                String sessionDiskSize = dpDiskSize.getValue();
                // convert to MB
                String sessionDiskSizeMB = ARCserveUtil.getMBSize(sessionDiskSize);
                m_Parser.updateValue(dpDiskSize.getRecordName(),
                    dpDiskSize.getPrimaryKeyName(), dpDiskSize.getDataKeyName(), sessionDiskSizeMB);
            }
                
            // Exception details with neither end-of-session amount record mean the session is not
            // finished: its values are parked in the temp map, and a later pass for the same pk
            // completes it.
            if(!recordLs.contains("arcserve_files_backedupamt") && !recordLs.contains("arcserve_restore_files_restoreamt")  
                && recordLs.contains("arcserve_exception_details_2")) 
            {
                // Store session values in tempMap and remove them from parser
                m_ExceptionsPresentForSession = true;
                m_Logger.info(logPrefix + " Set exceptions present for session to: " + m_ExceptionsPresentForSession
                    + " for pk: " + dpPk.getValue() + ", will add session data to temp map.");
                moveSessionDataToTempMap(m_TempMapSessionValues);
                // if restore job was cancelled or the job failed, store the session information
                if(ji != null && ((ji.getJobType().equals("Restore") &&
                    ji.getJobStatus().equalsIgnoreCase("Cancelled")) || 
                    (ji.getJobStatus().equalsIgnoreCase("Failed"))) )
                {
                    setRestoreSessionDetails(m_TempMapSessionValues);
                }
                // Done after the values are copied to the temp map, so only the exception keys
                // remain in the parser for this pass.
                m_Parser.removeAllDataExceptFor(m_DksToKeepInParser);
            }
            else if(recordLs.contains("arcserve_files_backedupamt") || recordLs.contains("arcserve_restore_files_restoreamt"))
            {
                // always add the session values to their own record: arcserve_jobdetails_info
                String toRecord = "arcserve_jobdetails_info";
                m_Logger.info(logPrefix + " Detected end of session data. Moving data from other records to "
                    + toRecord + " in parser and removing other records ");
                moveData(toRecord, dpPk);
                m_Logger.info(logPrefix + " Getting session data from temp map if any and adding it to parser to record "
                    + toRecord);
                // pick up any session data from temp map and add to parser
                moveSessionDataFromTempMap(m_TempMapSessionValues, toRecord, dpPk);
                
                // The pk value was copied in by moveData and by the temp map merge; it is removed
                // from the consolidated record, which keeps it as its primary key.
                m_Parser.removeDataKey(toRecord, dpPk.getPrimaryKeyName(), dpPk.getDataKeyName());
            }
        }
        
        // Runs only on the last pass, when a session with exceptions was parked and never reached
        // its end in the log.
        if(m_Parser.isParserFinished() && !m_TempMapSessionValues.isEmpty() && m_ExceptionsPresentForSession)
            handleSessionValuesInTempMap();

        if(m_Logger.isDebugEnabled())
        {
            m_Logger.info(logPrefix + "Printing parser data after handling activity data");
            m_Parser.printData(m_Logger.getEffectiveLevel().toInt(), "\t\t");
            m_Logger.info(logPrefix + "Finished printing parser data after handling activity data");
        }        
    }
    
    private void handleSessionValuesInTempMap()
    {
        // Leaves everything untouched unless the parked session has both a start time and a pk and
        // its job is a failed non-restore job. In every other case the temp map and the exceptions
        // flag stay set.
        final String logPrefix = CN + ".checkSessionValuesTempMap()";
        // check if session details are in the temp map but not in the parser
        String sessionStartTimeMs = (String)m_TempMapSessionValues.get("Start Time");
        String pk = (String)m_TempMapSessionValues.get("pk");
        if(sessionStartTimeMs != null && pk != null)
        {
            String jobId = (String)m_TempMapSessionValues.get("Job ID");
            DataHandler_JobList_Generic.JobInfo ji = (DataHandler_JobList_Generic.JobInfo) m_JobInfoMap.get(jobId);
            if(ji == null)
                return;
            String sessionEndTimeMs = Long.toString(ji.getJobEndTime());
            String status = ji.getJobStatus();
            if(ji.getJobType().equalsIgnoreCase("Restore") ||
                !ji.getJobStatus().equalsIgnoreCase("Failed") )
                return;
            // Found previous backup session info, will update session info and add it to parser
            m_Logger.debug(logPrefix + " Found previous backup session info, will update session info and add it to parser");
            String toRecord = "arcserve_jobdetails_info";
            // add session ended status      
            long sessionElapsedTimeMs = Long.parseLong(sessionEndTimeMs) - Long.parseLong(sessionStartTimeMs);
            m_Parser.addValue(toRecord, pk, "Elapsed Time", String.valueOf(sessionElapsedTimeMs), false);
            m_Parser.addValue(toRecord, pk, "End Time", String.valueOf(sessionEndTimeMs), false);
            status = "Failed";
            m_Parser.addValue(toRecord, pk, "Session Status", status, false);
            setFailedSessionFound(true);
            m_ExceptionsPresentForSession = false;
            // The size is forced to "0", since the session never logged a Total Size (Disk) value.
            m_Parser.addValue(toRecord, pk, "Total Size (Disk)", "0", false);
            m_Logger.debug(logPrefix + " Getting session data from temp map and adding it to parser to record "
                + toRecord );
            // The pk built here uses "pk" as its data key, so the removeDataKey call below drops
            // the "pk" entry that the temp map merge adds.
            DataPath dpPk = new DataPath(toRecord, pk, "pk", pk); 
            // add the data contained in the temp map
            moveSessionDataFromTempMap(m_TempMapSessionValues, toRecord, dpPk);
            m_Parser.removeDataKey(toRecord, dpPk.getPrimaryKeyName(), dpPk.getDataKeyName());         
        }
    }
    
    private void moveData(String toRecord, DataPath dpPk)
    {
        // Each value keeps its own primary key when copied, and any value from
        // arcserve_backup_method is left out of the consolidated record.
        List dataPaths = m_Parser.getValueForAllDataKeys();
        if(dataPaths != null)
        {
            Iterator it = dataPaths.iterator();
            while(it.hasNext())
            {
                DataPath dp = (DataPath)it.next();
                if(!dp.getRecordName().equals("arcserve_backup_method"))
                {
                    m_Parser.addValue(toRecord, dp.getPrimaryKeyName(),
                        dp.getDataKeyName(), dp.getValue(), false);
                }
            }
            // remove all these records from the parser
            for(int i=0; i < m_RecordsToRemove.length; i++)
            {
                // Removal uses only the pk of dpPk, and it runs only when getValueForAllDataKeys
                // returned a list.
                m_Parser.removePkMapForRecord(m_RecordsToRemove[i], dpPk.getPrimaryKeyName());
            }
        }
    }
    
    private void moveSessionDataToTempMap(Map tempMap)
    {
        final String logPrefix = CN + ".moveSessionDataToTempMap():";
        // first clear temp map
        tempMap.clear();
        List dataPaths = m_Parser.getValueForAllDataKeys();
        if(dataPaths != null)
        {
            m_Logger.debug(logPrefix + "Moving session data to temp map, printing as  (key:value) below");
            Iterator it = dataPaths.iterator();
            while(it.hasNext())
            {
                DataPath dp = (DataPath)it.next();
                // Exception rows are left out because they stay in the parser through
                // m_DksToKeepInParser.
                if(!dp.getRecordName().equalsIgnoreCase("arcserve_exception_details_2"))
                {
                    m_Logger.debug("\t\t\t"+dp.getDataKeyName()+":"+dp.getValue());
                    tempMap.put(dp.getDataKeyName(), dp.getValue());
                }
            }
        }
    }
    
    private void moveSessionDataFromTempMap(Map tempMap, String toRecord, DataPath dpPk)
    {
        final String logPrefix = CN + ".moveSessionDataFromTempMap():";
        // An empty map is left alone, and a non-empty one is always cleared after this call,
        // whether or not its pk matched.
        if(tempMap.size()>0)
        {
            m_Logger.debug(logPrefix + " Moving session data from temp map into parser, printing as (key:value) below");
            m_Logger.debug(logPrefix + " jobSessionId in parser " + dpPk.getValue() + " jobSessionId in temp map "
                + (String)tempMap.get("pk"));
            // add data from temp map if the pk is the same
            if(dpPk.getValue().equals((String)tempMap.get("pk")))
            {
                Set keySet = tempMap.keySet();
                Iterator iter = keySet.iterator();
                while(iter.hasNext())
                {
                    String key = (String)iter.next();
                    String value = (String)tempMap.get(key);
                    m_Logger.debug("\t\t\t"+key+":"+value);
                    m_Parser.addValue(toRecord, dpPk.getPrimaryKeyName(), key, value, false);
                }
            }
            tempMap.clear();
        }
    }    
    
    /**
     * True when the active records include a backup client, a backup file-amount record or a
     * restore client.
     */
    private boolean isActivityDataPresent(List recordLs)
    {
        boolean retVal = false;
        
        if(recordLs.contains("arcserve_client") || recordLs.contains("arcserve_files_backedupamt"))
            retVal = true;
        else if(recordLs.contains("arcserve_restore_client"))
            retVal = true;
        
        return retVal;
    }

}
