/*
 * Turns the parsed job-detail records of one ARCserve job into per-session rows, persists them,
 * and runs the activity log command for that job once parsing ends. Each handleParsedData call
 * checks the record's Job ID against the one given to setJobId. It then normalises the session's
 * times, sizes, counts and status through ARCserveUtil, regroups the property/value pairs under a
 * JobId|SessionId|Client key in joinData, and refreshes the repository. TotalsForClient sums the
 * sessions seen for a client since the last "Totals For" line, so a backup session with no status
 * of its own can later be given the difference between the reported client totals and those sums.
 * setJobId and setJobInfoMap must be called before parsing, and the skip, verify and
 * failed-session state carries over between calls until a setter or clear method resets it.
 */
package mod.sys.backup.arcserve;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataHandler;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.agent.parser.cmd.CommandCallback;
import com.tektools.agent.parser.cmd.CommandParser;

import data.sys.backup.BuModuleConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.backup.BackupConstants;

import org.apache.log4j.Logger;

public class DataHandler_JobDetails extends DataHandler implements
		BuModuleConstants, ARCserveLogConstants, BackupConstants {
	private static final Logger m_Logger = Logger.getLogger(DataHandler_JobDetails.class.getName());
	private static final String CN = "DH_JobDetails";

	/**
	 * Command file name, resolved under m_CmdDir by parseActivityLog.
	 */
	private static final String CMD_CALOG = "ca_log";
	/**
	 * Callback for the activity log command; canGPMPersistContainer accepts this callback and no
	 * other.
	 */
	private CommandCallback m_CmdCB_Calog;
	private String[] m_Calog_Params;
	/**
	 * Handler for the activity log output; this class feeds it the job info, client map and
	 * failed-session flag before the log is parsed.
	 */
	private DataHandler_ActivityLog_Windows m_DH_ExceptionDetails;
	/**
	 * Date format used to convert a session's "Start Time" to milliseconds; read once when the
	 * handler is built.
	 */
	private String m_DateFormat = ArcServe.getArcDateFormat();
	private String m_CmdDir = ArcServe.getCmdDir();

	/**
	 * Job ID this handler expects; a record with any other Job ID turns on m_SkipDHIndicator.
	 */
	private String m_JobId;
	/**
	 * JobId|SessionId|Client key of the current session, reset to empty on every call; the
	 * repository is refreshed only when it was filled.
	 */
	private String m_PKToSet;
	/**
	 * True only when the parser reported finished during the latest handleParsedData call.
	 */
	private boolean m_PersistData;
	/**
	 * Session ID to client-name-with-IP, filled across calls until clearClientSessionMap and
	 * passed read-only to the activity log handler.
	 */
	private Map m_ClientSessionMap;
	private GenericParserModule m_Gpm; 
	private Callback m_Cb;
	/**
	 * Job ID to JobInfo; must be set before the first call, as session start time, type and status
	 * come from it.
	 */
	private Map m_JobInfoMap;
	/**
	 * Job IDs whose verify line was seen; later sessions of those jobs are neither updated nor
	 * persisted.
	 */
	private List m_VerifyLineSeenLs;
	/**
	 * Running sums for the current client, replaced by a fresh object after a "Totals For" line.
	 */
	private TotalsForClient m_TotalsForClient;
	/**
	 * True while a backup session row waits for its "Totals For" line; while set, the parser data
	 * is kept at the end of each call.
	 */
	private boolean m_IncompleteSessionInfo;
	/**
	 * Set when a "Totals For" line is handled, so the next session starts new client totals.
	 */
	private boolean m_TotalsForClientLineSeen; 
	/**
	 * Once true, every later call discards its parsed data; only setSkipDHIndicator turns it off.
	 */
	private boolean m_SkipDHIndicator;

	public DataHandler_JobDetails(GenericParserModule gpm,ParserMgr parserMgr, Callback cb) throws ParserNotFoundException
	{
		super(gpm, parserMgr, cb, "DataHandler_JobDetails");
		// The activity log gets its own command callback and handler, so its records are kept
		// apart from the job-detail records in m_Parser.
		m_CmdCB_Calog = m_ParserMgr.createCommandCallback(gpm, "arcserve_calog_activitylog");
		m_DH_ExceptionDetails = new DataHandler_ActivityLog_Windows(gpm,parserMgr,m_CmdCB_Calog);
		m_ClientSessionMap = new HashMap();
		m_VerifyLineSeenLs = new ArrayList();
		m_Gpm = gpm;
		m_Cb = cb;	
		m_TotalsForClientLineSeen = false;
		m_SkipDHIndicator = false;
	}

	/**
	 * @see com.tektools.agent.parser.DataHandler#handleParsedData()
	 */

	@Override
	protected void handleParsedData()
	{
		String logPrefix = CN + ".handleParsedData():";
		String jobId = "";
		String verifyJobId = "";
		// Cleared on each call so an earlier session's key or finished state cannot leak into this
		// one.
		m_PKToSet = "";
		m_PersistData = false;

		// In skip mode the whole batch is dropped without looking at it.
		if (m_SkipDHIndicator)
		{
			m_Logger.info(CN + ".handleParsedData(): (1) Not handling master job log (:"+m_JobId+"), " +
					"will parse the sub job log");
			m_Parser.removeAllData();	       
		}
		else
		{
			if(m_Logger.isDebugEnabled())
			{        
				m_Logger.debug(CN+".handleParsedData(): Printing data in parser");        
				m_Parser.printData(m_Logger.getEffectiveLevel().toInt(), "\t");
			}
			// Three independent lookups: the session's Job ID, a verify marker and a client
			// "Totals For" line; one batch may hold any mix of them.
			DataPath dpJobID = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Job ID",false);  
			DataPath dpVerifyJobId = m_Parser.getValueOfFirstNonNull(null,"verifyJobId");      
			DataPath dpTotalsFor = m_Parser.getValueOfFirstMatching("arcserve_totalsfor_info", "propertyValue",
					"property", "Totals For",false);


			m_Logger.debug(CN+".handleParsedData(): dpJobID: "+ dpJobID +" dpVerifyJobId: "+ dpVerifyJobId+
					" dpTotalsFor: "+dpTotalsFor);

			// Resetting the incomplete flag here means a new session abandons any earlier session
			// still waiting for its totals.
			if(dpJobID != null && dpJobID.getValue() != null)
			{   
				m_IncompleteSessionInfo = false;
				jobId = dpJobID.getValue(); 

				// A different Job ID means this log belongs to a master job whose sub job is
				// parsed separately; skip mode then stays on until reset from outside.
				if(!jobId.equals(m_JobId))
				{
					m_Logger.info(CN + ".handleParsedData(): (2) Not handling master job" +
							"(:"+m_JobId+") as sub job found(:" +jobId+")" +
							",will parse the sub job log");
					m_SkipDHIndicator = true;	    
					m_Parser.removeAllData();
					return;
				}
				else
				{
					DataPath dpST = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Start Time",false);    
					DataPath dpWS = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Workstation",false);
					// Sessions without both a start time and a workstation are left as they are
					// and removed below with the rest of the batch.
					if(dpST!= null && dpST.getValue() != null && dpWS != null && dpWS.getValue() != null)
					{           
						DataHandler_JobList_Generic.JobInfo ji = (DataHandler_JobList_Generic.JobInfo)m_JobInfoMap.get(jobId);

						m_Logger.debug(CN+".handleParsedData(): For Job ID: "+ jobId +
								" verify line seen: " + m_VerifyLineSeenLs.contains(ji.getJobId()));
						// The check uses the JobInfo's own ID, so the verify list must hold IDs in
						// the same form as the job info map keys.
						if(!m_VerifyLineSeenLs.contains(ji.getJobId()))
						{
							// The "Totals For" flag from earlier calls is passed in and then
							// cleared, so only the first session after a totals line starts fresh
							// client sums.
							updateSessionValues(dpST,ji,m_TotalsForClientLineSeen);
							m_TotalsForClientLineSeen = false;
							// Must follow updateSessionValues, which fills m_PKToSet; joinData
							// re-adds every row under that key.
							joinData();

							// A session marked incomplete is not refreshed now; it stays in the
							// parser and is completed when its client's "Totals For" line arrives.
							if(!m_PKToSet.equals("") && !m_IncompleteSessionInfo)
							{
								m_Logger.info(CN+".handleParsedData(): Will refresh and remove data from parser " +
										"for JobId|SessionId|Client: " + m_PKToSet);
								m_Gpm.refreshRepository(m_Cb);				    
							}
							else
							{
								m_Logger.info(CN + ".handleParsedData(): Not refreshing the repository as " +
										"primary key : "+ m_PKToSet + " incomplete session was present:  "+m_IncompleteSessionInfo);
							}
						} 
						else
						{
							m_Logger.info(CN + ".handleParsedData(): Not adding new dps to Parser " +
									"as verify data line was seen");
						}

					} 
					else
					{
						m_Logger.info(CN + ".handleParsedData(): Session start time/Workstation not present, will not update session values!");
					}   
				}  
			}

			if(dpTotalsFor != null && dpTotalsFor.getValue() != null)
			{
				String totalsForClient = dpTotalsFor.getValue();
				// Completes the held session only if the totals line names the same client.
				if(m_IncompleteSessionInfo)
				{
					if(m_Logger.isDebugEnabled())
					{     
						m_Logger.debug(CN+".handleParsedData(): Printing Totals For and Previous "+
								"Session Info that was not persisted from the parser");        
						m_Parser.printData(m_Logger.getEffectiveLevel().toInt(), "\t");
					}
					// After joinData the held session's "Workstation" entry sits under its
					// JobId|SessionId|Client key, so this lookup returns that row.
					DataPath dpPreviousIncompleteSession = m_Parser.getValue("Workstation");
					if(dpPreviousIncompleteSession != null && dpPreviousIncompleteSession.getValue() != null)
					{
						// Only the part before the first "#tt#" separator is compared; the totals
						// line must start with that client name.
						String arry[] = dpPreviousIncompleteSession.getValue().split("#tt#");
						String previousSessionClient = arry[0].trim();		

						if(totalsForClient.startsWith(previousSessionClient))
						{
							updateIncompleteSessionInfo(dpPreviousIncompleteSession);
						} 
					}    	 
					// Cleared even when the client names differ, so a held session is completed by
					// the next totals line or dropped.
					m_IncompleteSessionInfo = false;
				}
				// The next session therefore starts new TotalsForClient sums.
				m_TotalsForClientLineSeen = true;
			}

			if(dpVerifyJobId != null && dpVerifyJobId.getValue() != null)
			{
				verifyJobId = dpVerifyJobId.getValue();      
				if(!verifyJobId.equals(""))
				{
					// Sessions of this job handled from now on are not persisted, through the
					// check on m_VerifyLineSeenLs above.
					m_VerifyLineSeenLs.add(verifyJobId);
					m_Logger.info(CN + ".handleParsedData():Added Job ID: " + verifyJobId + "  to" +
							" Verify Line Seen list. m_VerifyLineSeenLs.contains(verifyJobId):" + 
							m_VerifyLineSeenLs.contains(verifyJobId));
				} 
			} 
			// The job's detail log is done: flag it for persistence and run the activity log for
			// the same job ID.
			if (m_Parser.isParserFinished())  
			{
				m_PersistData = true;
				m_Logger.info(CN + ".handleParsedData(): For Job ID : " + m_JobId + " parser finished, will parse activity log and persist data");
				// The activity log handler must get the job map, job ID and client map before the
				// command runs.
				initializeExceptionDetails();
				parseActivityLog(m_JobId);
			}
			// Data for a session still waiting on its totals is kept; everything else is removed
			// so the next batch starts empty.
			if(!m_IncompleteSessionInfo)
				m_Parser.removeAllData();
		}
	}

	/**
	 * Clears the list so verify markers from one job do not suppress sessions of the next.
	 */
	public void clearVerifyLineSeenLs(){
		m_VerifyLineSeenLs.clear();
	}   

	public void setJobId(String jobId)
	{
		m_JobId = jobId;
	}

	public void clearClientSessionMap()
	{
		m_ClientSessionMap.clear();
	}

	/** 
	 * @return Returns the m_PersistData.
	 */
	public boolean isPersistData()
	{
		return m_PersistData;
	}

	/**
	 * Returns a read-only view backed by the live map, so later changes to it are still visible.
	 */
	public Map getJobInfoMap()
	{
		return Collections.unmodifiableMap(m_JobInfoMap);
	}

	public void setJobInfoMap(Map jobInfoMap)
	{
		m_JobInfoMap = jobInfoMap;
	}

	/**
	 * Lets the caller clear or set the held-session state between jobs, which also decides whether
	 * handleParsedData removes parser data.
	 */
	public void setIncompleteSessionInfo(boolean incompleteSessionInfo)
	{
		this.m_IncompleteSessionInfo = incompleteSessionInfo;
	}

	/**
	 * Resets the activity log handler's failed-session flag, which failed session statuses here
	 * set to true.
	 */
	public void clearFailedSessionFlag()
	{
		m_DH_ExceptionDetails.setFailedSessionFound(false);
	}

	public void setTotalsForClient(TotalsForClient totalsForClient)
	{
		m_TotalsForClient = totalsForClient;
	}
	public void setTotalsForClientLineSeen(boolean totalsForClientLineSeen)
	{
		m_TotalsForClientLineSeen = totalsForClientLineSeen;
	}

	/**
	 * Only the activity log container may be persisted by the generic parser module; job-detail
	 * data goes through refreshRepository instead.
	 */
	@Override
	public boolean canGPMPersistContainer(Callback cb)
	{
		boolean retVal = false;
		if(cb.equals(m_CmdCB_Calog))
		{
			retVal = true;
		} 
		return retVal;
	}

	/**
	 * Rewrites the current session's job-detail values in place as normalised values, adds the
	 * values a session lacks, adds its numbers to m_TotalsForClient and builds m_PKToSet. It may
	 * also mark the session incomplete or failed.
	 */
	private void updateSessionValues(DataPath dpST, DataHandler_JobList_Generic.JobInfo ji, boolean isTotalsForClientSeen)
	{
		String logPrefix = CN + ".updateSessionValues():";

		String sessionStartTimeMs = Long.toString(ji.getJobStartTime());
		DataPath dpWS = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Workstation",false);
		DataPath dpSId = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Session", false); 
		String clientNameWithIP = "";
		String sId = "";

		if(dpWS != null && dpWS.getValue() != null)
		{
			String clientStr = dpWS.getValue();
			// The workstation value is replaced by the client-name-with-IP form, which is also the
			// client part of the key.
			clientNameWithIP = ARCserveUtil.getClientNameWithIP(clientStr);

			if(dpSId != null && dpSId.getValue() != null){	      
				m_ClientSessionMap.put(dpSId.getValue(), clientNameWithIP);
				sId = dpSId.getValue();
			}	 
			// New sums start for the first session handled or right after a "Totals For" line;
			// otherwise the session adds to the current client's sums.
			if(m_TotalsForClient == null || isTotalsForClientSeen)
			{
				m_TotalsForClient = new TotalsForClient(clientStr); 
			} 
			m_Parser.updateValue(dpWS.getRecordName(), dpWS.getPrimaryKeyName(), dpWS.getDataKeyName(), clientNameWithIP);
		}
		String sessionStartTime = dpST.getValue();
		// The start time becomes an epoch-milliseconds string, which the end-time sum below parses
		// as a long.
		sessionStartTimeMs = ARCserveUtil.reformatStartTime(sessionStartTime, m_DateFormat);
		m_Parser.updateValue(dpST.getRecordName(), dpST.getPrimaryKeyName(), dpST.getDataKeyName(), sessionStartTimeMs);

		// Stays "0" when no elapsed time is present, so the end time then equals the start time.
		String sessionElapsedTimeMs = "0";
		DataPath dpET = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Elapsed Time",false);
		if(dpET != null && dpET.getValue() != null){

			String sessionElapsedTime = dpET.getValue();
			sessionElapsedTimeMs = ARCserveUtil.convertElapsedTime(sessionElapsedTime);
			m_Parser.updateValue(dpET.getRecordName(), dpET.getPrimaryKeyName(), dpET.getDataKeyName(), sessionElapsedTimeMs);	
			m_TotalsForClient.updateElapsedTimeMs(Long.parseLong(sessionElapsedTimeMs));
		}
		// Example: start 1000000 and elapsed 60000 give an "End Time" of 1060000, added as a new
		// property/value pair.
		long sessionEndTimeMs = Long.parseLong(sessionStartTimeMs) + Long.parseLong(sessionElapsedTimeMs);
		m_Parser.addValue(dpST.getRecordName(), "End Time", "property", "End Time",false);
		m_Parser.addValue(dpST.getRecordName(), "End Time", "propertyValue", String.valueOf(sessionEndTimeMs),false);

		DataPath dpSM = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Session Method",false);
		if(dpSM != null && dpSM.getValue() != null)
		{
			String backupType = dpSM.getValue();
			backupType = ARCserveUtil.interpretBackupType(backupType);	   
			m_Parser.updateValue(dpSM.getRecordName(), dpSM.getPrimaryKeyName(), dpSM.getDataKeyName(), backupType);
		}
		else
		{	      	 
			// Restore and copy sessions carry no "Session Method"; the job type is used as the
			// method instead.
			if(ji.getJobType().equalsIgnoreCase("Restore") || ji.getJobType().equalsIgnoreCase("Copy")) //restore&COPY session need to be handled specially
			{
				m_Parser.addValue(dpST.getRecordName(), "Session Method", "property", "Session Method",false);
				m_Parser.addValue(dpST.getRecordName(), "Session Method", "propertyValue", ji.getJobType(),false);
			}
		} 

		DataPath dpSS = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Session Status",false); 
		String sessionStatus = "";
		if(dpSS != null && dpSS.getValue() != null){
			sessionStatus = dpSS.getValue();
		}
		else
		{  
			// Here the job type is compared case-sensitively, unlike the "Session Method" check
			// above.
			if(ji.getJobType().equals("Restore") || ji.getJobType().equals("Copy")) //restore&COPY session need to be handled specially
			{
				sessionStatus = ji.getJobStatus();
			}
			else
			{
				// A backup session without its own status in a cancelled or failed job is treated as incomplete.
				if(ji.getJobType().startsWith("Backup")
						&& ( ji.getJobStatus().equals("Cancelled") || ji.getJobStatus().equals("Canceled")
								|| ji.getJobStatus().equals("Failed") ) )
				{
					m_Logger.debug(logPrefix + " Setting the m_IncompleteSessionInfo to true");
					m_IncompleteSessionInfo = true;
				}  
			}

		}	    

		// Maps the status: "Finished" becomes "Successful", "Incomplete" becomes "Warning", and
		// "Cancelled", "Canceled", "Unknown" or "Failed" become "Failed"; any other value passes
		// through unchanged.
		if(sessionStatus.equalsIgnoreCase("Finished"))
		{
			sessionStatus = "Successful";
		}
		else if(sessionStatus.equalsIgnoreCase("Incomplete"))
		{
			sessionStatus = "Warning";
		}
		else if(sessionStatus.equalsIgnoreCase("Cancelled") || sessionStatus.equalsIgnoreCase("Canceled") || sessionStatus.equalsIgnoreCase("Unknown")||
				sessionStatus.equalsIgnoreCase("Failed"))
		{
			sessionStatus = "Failed";
			// A failed session tells the activity log handler that a failed session was found in
			// this job.
			m_DH_ExceptionDetails.setFailedSessionFound(true);
			m_Logger.info(logPrefix + " For Job ID: " + m_JobId + " m_DH_ExceptionDetails." + "isFailedSessionFound()" + 
					m_DH_ExceptionDetails.isFailedSessionFound());
		}

		// Restore and copy sessions get a new status pair, since their records have none to
		// update.
		if(ji.getJobType().equals("Restore") || ji.getJobType().equals("Copy"))  //restore&COPY session need to be handled specially
		{
			m_Parser.addValue(dpST.getRecordName(), "Session Status", "property", "Session Status",false);
			m_Parser.addValue(dpST.getRecordName(), "Session Status", "propertyValue", sessionStatus,false);
		}
		else
		{
			if(dpSS != null && dpSS.getValue()!= null)
			{
				m_Parser.updateValue(dpSS.getRecordName(), dpSS.getPrimaryKeyName(), dpSS.getDataKeyName(), sessionStatus);
			}
		}

		DataPath dpDiskSize = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Total Size (Disk)",false);
		if(dpDiskSize != null && dpDiskSize.getValue() != null){
			String sessionDiskSize = dpDiskSize.getValue();	 
			String sessionDiskSizeMB = ARCserveUtil.getMBSize(sessionDiskSize);
			DataPath dpDbSize = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Total Size (DB)",false);
			if(dpDbSize != null && dpDbSize.getValue() != null){
				String sessionDBSize = dpDbSize.getValue();
				String sessionDBSizeMB = ARCserveUtil.getMBSize(sessionDBSize);
				// Disk and database sizes are both converted to MB and summed; for example 10.5
				// and 2.0 store "12.5" as the disk size.
				sessionDiskSizeMB = String.valueOf(Float.parseFloat(sessionDiskSizeMB) + Float.parseFloat(sessionDBSizeMB));
			}
			m_TotalsForClient.updateTotalSizeDisk(Float.parseFloat(sessionDiskSizeMB));
			m_Parser.updateValue(dpDiskSize.getRecordName(), dpDiskSize.getPrimaryKeyName(), dpDiskSize.getDataKeyName(), sessionDiskSizeMB);
		}

		DataPath dpMediaSize = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Total Size (Media)",false);
		if(dpMediaSize != null && dpMediaSize.getValue() != null)
		{
			String sessionMediaSize = dpMediaSize.getValue();
			String sessionMediaSizeMB = ARCserveUtil.getMBSize(sessionMediaSize);
			m_TotalsForClient.updateTotalSizeMedia(Float.parseFloat(sessionMediaSizeMB));		
			m_Parser.updateValue(dpMediaSize.getRecordName(), dpMediaSize.getPrimaryKeyName(), dpMediaSize.getDataKeyName(), sessionMediaSizeMB);
		}  

		// A copy session reports a single "Total Size", renamed here to "Total Size (Disk)" in MB;
		// its session ID is forced to "0", so the key becomes JobId|0|Client.
		if(ji.getJobType().equals("Copy"))
		{ 
			String copySize = "0";        
			String sessionDiskSizeMB = "0";
			DataPath dpSize = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Total Size",false);
			if(dpSize != null && dpSize.getValue() != null)
			{
				copySize = dpSize.getValue();
				sessionDiskSizeMB = ARCserveUtil.getMBSize(copySize);
				m_Parser.addValue(dpSize.getRecordName(), "Total Size (Disk)", "property", "Total Size (Disk)",false);
				m_Parser.addValue(dpSize.getRecordName(), "Total Size (Disk)", "propertyValue", sessionDiskSizeMB,false);
				m_Parser.removeDataKey(dpSize.getRecordName(), "Total Size", "property");
				m_Parser.removeDataKey(dpSize.getRecordName(), "Total Size", "propertyValue");
			}        
			m_Parser.addValue(dpST.getRecordName(), "Session", "property", "Session",false);
			m_Parser.addValue(dpST.getRecordName(), "Session", "propertyValue", "0",false); 
			sId = "0";        

		}

		DataPath dpTD = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Total Directories",false);
		DataPath dpTF = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Total File(s)",false);
		DataPath dpSk = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Total Skip(s)",false);

		if(dpTD != null && dpTD.getValue() != null){
			String totalDirs = dpTD.getValue();    
			// Counts are stripped of locale formatting before Integer.parseInt reads them.
			totalDirs = ARCserveUtil.removeLocaleSpecificFormatting(totalDirs);
			m_Parser.updateValue(dpTD.getRecordName(), dpTD.getPrimaryKeyName(), dpTD.getDataKeyName(), totalDirs);
			m_TotalsForClient.updateTotalDir(Integer.parseInt(totalDirs));
		}

		String totalFiles = "0";
		if(dpTF != null && dpTF.getValue() != null){
			totalFiles = dpTF.getValue();
			totalFiles = ARCserveUtil.removeLocaleSpecificFormatting(totalFiles);
			m_Parser.updateValue(dpTF.getRecordName(), dpTF.getPrimaryKeyName(), dpTF.getDataKeyName(), totalFiles);
			m_TotalsForClient.updateTotalFile(Integer.parseInt(totalFiles));
		} 

		DataPath dpDBs = m_Parser.getValueOfFirstMatching("arcserve_jobdetails_info", "propertyValue", "property", "Total Database(s)",false);
		if(dpDBs != null && dpDBs.getValue() != null){
			String totalDbs = dpDBs.getValue();
			totalDbs = ARCserveUtil.removeLocaleSpecificFormatting(totalDbs);
			// Databases are counted as files: 40 files and 3 databases store 43, added as a new
			// pair when no file count exists.
			totalFiles = String.valueOf(Integer.parseInt(totalDbs) + Integer.parseInt(totalFiles));
			if(dpTF == null)
			{
				m_Parser.addValue(dpST.getRecordName(), "Total File(s)", "property", "Total File(s)",false);
				m_Parser.addValue(dpST.getRecordName(), "Total File(s)", "propertyValue", totalFiles,false);
			}
			else
			{
				m_Parser.updateValue(dpTF.getRecordName(), dpTF.getPrimaryKeyName(), dpTF.getDataKeyName(), totalFiles);	 
			}
			// Only the database count is added here, as files were already added above to the
			// running total.
			m_TotalsForClient.updateTotalFile(Integer.parseInt(totalDbs));
		} 

		if(dpSk != null && dpSk.getValue() != null){
			String totalSkips = dpSk.getValue();
			totalSkips = ARCserveUtil.removeLocaleSpecificFormatting(totalSkips);
			m_Parser.updateValue(dpSk.getRecordName(), dpSk.getPrimaryKeyName(), dpSk.getDataKeyName(), totalSkips);
			m_TotalsForClient.updateTotalSkips(Integer.parseInt(totalSkips));
		} 
		// Example: job 12, session 3 and client name "clientA" give "12|3|clientA"; without a
		// session ID or client the key stays empty and handleParsedData does not refresh.
		if(!sId.equals("") && !clientNameWithIP.equals("")){
			m_PKToSet = ji.getJobId() + "|" + sId + "|" + clientNameWithIP;
		}  

		m_Logger.debug(logPrefix + " Print Totals For Client" +
				" ( got by adding the values for all sessions" +
				" so far for this client: " + clientNameWithIP +")" );
		m_Logger.debug(m_TotalsForClient.toString());


	}

	/**
	 * Builds the values of a session that lacked its own status from the client's "Totals For"
	 * line. Each value is the reported total minus the sums already counted for that client, or
	 * zero when the total is not larger. The result is written into the held session row, which is
	 * marked failed, the totals rows are removed and the repository is refreshed.
	 */
	private void updateIncompleteSessionInfo(DataPath dpIncompleteSessionInfo)
	{
		String logPrefix = CN + ".updateIncompleteSession():";

		DataPath dpTotalDirs = m_Parser.getValueOfFirstMatching("arcserve_totalsfor_info", "propertyValue", "property", "Total Directories",false);
		DataPath dpTotalFiles = m_Parser.getValueOfFirstMatching("arcserve_totalsfor_info", "propertyValue", "property", "Total File(s)",false);
		DataPath dpTotalSkips = m_Parser.getValueOfFirstMatching("arcserve_totalsfor_info", "propertyValue", "property", "Total Skip(s)",false);
		DataPath dpTotalMediaSize = m_Parser.getValueOfFirstMatching("arcserve_totalsfor_info", "propertyValue", "property", "Total Size (Media)",false);
		DataPath dpTotalDiskSize = m_Parser.getValueOfFirstMatching("arcserve_totalsfor_info", "propertyValue", "property", "Total Size (Disk)",false);
		DataPath dpTotalElapsedTime = m_Parser.getValueOfFirstMatching("arcserve_totalsfor_info", "propertyValue", "property", "Elapsed Time",false);

		int totalDirs = 0;
		int totalFiles = 0;
		int totalSkips = 0;
		float totalMediaSize = 0;
		float totalDiskSize  = 0;
		long totalElapsedTime = 0;     

		int netDirs = 0;
		int netFiles = 0;
		int netSkips = 0;
		float netDiskSize = 0;
		float netMediaSize = 0;
		long netElapsedTimeMs = 0;


		if(dpTotalDirs != null && dpTotalDirs.getValue() != null)
		{
			totalDirs = Integer.parseInt(ARCserveUtil.removeLocaleSpecificFormatting(dpTotalDirs.getValue()));
			// Example: the totals line reports 120 files and 100 were already counted, so the
			// session gets 20; a total of 100 or less gives 0.
			if(totalDirs > m_TotalsForClient.getTotalDirs())
			{
				netDirs = totalDirs - m_TotalsForClient.getTotalDirs();
			}
			// Each totals row is removed once read, so only the completed session row remains in
			// the parser for the refresh.
			m_Parser.removePkMapForRecord("arcserve_totalsfor_info", dpTotalDirs.getPrimaryKeyName());
		}
		if(dpTotalFiles != null && dpTotalFiles.getValue() != null)
		{
			totalFiles = Integer.parseInt(ARCserveUtil.removeLocaleSpecificFormatting(dpTotalFiles.getValue()));
			if(totalFiles > m_TotalsForClient.getTotalFiles())
			{
				netFiles = totalFiles - m_TotalsForClient.getTotalFiles();
			}
			m_Parser.removePkMapForRecord("arcserve_totalsfor_info", dpTotalFiles.getPrimaryKeyName());
		}

		if(dpTotalSkips != null && dpTotalSkips.getValue() != null)
		{
			totalSkips = Integer.parseInt(ARCserveUtil.removeLocaleSpecificFormatting(dpTotalSkips.getValue()));
			if(totalSkips > m_TotalsForClient.getTotalSkips())
			{
				netSkips = totalSkips - m_TotalsForClient.getTotalSkips();
			}
			m_Parser.removePkMapForRecord("arcserve_totalsfor_info", dpTotalSkips.getPrimaryKeyName());
		}

		if(dpTotalMediaSize != null && dpTotalMediaSize.getValue() != null)
		{
			totalMediaSize = Float.parseFloat(ARCserveUtil.getMBSize(dpTotalMediaSize.getValue()));
			if(totalMediaSize > m_TotalsForClient.getTotalSizeMedia()) {
				netMediaSize = totalMediaSize - m_TotalsForClient.getTotalSizeMedia();
			}
			m_Parser.removePkMapForRecord("arcserve_totalsfor_info", dpTotalMediaSize.getPrimaryKeyName());
		}

		if(dpTotalDiskSize != null && dpTotalDiskSize.getValue() != null)
		{
			totalDiskSize  = Float.parseFloat(ARCserveUtil.getMBSize(dpTotalDiskSize.getValue()));
			if(totalDiskSize > m_TotalsForClient.getTotalSizeDisk()) {
				netDiskSize = totalDiskSize - m_TotalsForClient.getTotalSizeDisk();
			}
			m_Parser.removePkMapForRecord("arcserve_totalsfor_info", dpTotalDiskSize.getPrimaryKeyName());
		}     

		if(dpTotalElapsedTime != null && dpTotalElapsedTime.getValue() != null)
		{
			String totalElapsedTimeMs = ARCserveUtil.convertElapsedTime(dpTotalElapsedTime.getValue());
			totalElapsedTime = Integer.parseInt(totalElapsedTimeMs);
			if(totalElapsedTime > m_TotalsForClient.getElapsedTimeMs()) {
				netElapsedTimeMs = totalElapsedTime - m_TotalsForClient.getElapsedTimeMs();
			}
			m_Parser.removePkMapForRecord("arcserve_totalsfor_info", dpTotalElapsedTime.getPrimaryKeyName());
		}

		DataPath dpStartTime = m_Parser.getValue(dpIncompleteSessionInfo.getRecordName(),
				dpIncompleteSessionInfo.getPrimaryKeyName(), "Start Time");

		if(dpStartTime != null && dpStartTime.getValue() != null)
		{
			// The held start time is already in milliseconds, so the end time is that start plus
			// the net elapsed time.
			long startTime = Long.parseLong(dpStartTime.getValue());
			m_Parser.updateValue(dpIncompleteSessionInfo.getRecordName(), dpIncompleteSessionInfo.getPrimaryKeyName(),
					"End Time", Long.toString(startTime+netElapsedTimeMs));
		}

		// Values go straight onto the held row's key, matching the one-row layout joinData
		// produced.
		m_Parser.addValue(dpIncompleteSessionInfo.getRecordName(), dpIncompleteSessionInfo.getPrimaryKeyName(),
				"Total Directories", Integer.toString(netDirs),false); 
		m_Parser.addValue(dpIncompleteSessionInfo.getRecordName(), dpIncompleteSessionInfo.getPrimaryKeyName(),
				"Total File(s)", Integer.toString(netFiles),false);      
		m_Parser.addValue(dpIncompleteSessionInfo.getRecordName(), dpIncompleteSessionInfo.getPrimaryKeyName(),
				"Total Skip(s)", Integer.toString(netSkips),false);      
		m_Parser.addValue(dpIncompleteSessionInfo.getRecordName(), dpIncompleteSessionInfo.getPrimaryKeyName(),
				"Total Size (Disk)", Float.toString(netDiskSize),false); 
		m_Parser.addValue(dpIncompleteSessionInfo.getRecordName(), dpIncompleteSessionInfo.getPrimaryKeyName(),
				"Total Size (Media)", Float.toString(netMediaSize),false);
		m_Parser.addValue(dpIncompleteSessionInfo.getRecordName(), dpIncompleteSessionInfo.getPrimaryKeyName(),
				"Elapsed Time", Long.toString(netElapsedTimeMs),false);
		m_Parser.addValue(dpIncompleteSessionInfo.getRecordName(), dpIncompleteSessionInfo.getPrimaryKeyName(),
				"Session Status","Failed",false);

		// The remaining totals rows are removed too, so they are not persisted with the session.
		m_Parser.removePkMapForRecord("arcserve_totalsfor_info","Total Session(s)");
		m_Parser.removePkMapForRecord("arcserve_totalsfor_info","Average Throughput");
		m_Parser.removePkMapForRecord("arcserve_totalsfor_info","Node Status");
		m_Parser.removePkMapForRecord("arcserve_totalsfor_info","Totals For");

		if(m_Logger.isDebugEnabled())
		{  
			m_Logger.debug(logPrefix + " Updated Session Values for Incomplete Session. Printing values:");
			m_Parser.printData(m_Logger.getEffectiveLevel().toInt(), "\t");
		}  

		m_Logger.info(logPrefix + " Will refresh respository for JobId|SessionId|Client: " 	+ dpIncompleteSessionInfo.getPrimaryKeyName());
		m_Gpm.refreshRepository(m_Cb);
		// A session completed this way always counts as failed for the activity log handler.
		m_DH_ExceptionDetails.setFailedSessionFound(true);

	}

	/**
	 * Regroups the parser's property/value records so that each property becomes a data key under
	 * the single key in m_PKToSet; for example, "Session"/"3" and "Workstation"/"clientA" become
	 * two values in one row.
	 */
	private void joinData()
	{
		List newDps = null;
		List dps = m_Parser.getValueForAllDataKeys();
		if(dps!= null && dps.size()>0)
		{ 
			newDps = new ArrayList();
			for(int x = 0; x<dps.size();x++)
			{
				DataPath propValue = (DataPath) dps.get(x);
				// Only value entries are collected; each is paired with the "property" entry under
				// the same record and primary key for its name.
				if(propValue.getDataKeyName().indexOf("propertyValue")>=0)
				{
					DataPath prop = m_Parser.getValue(propValue.getRecordName(), propValue.getPrimaryKeyName(), "property");
					newDps.add(new DataPath(propValue.getRecordName(),propValue.getRecordName(),
							prop.getValue(),propValue.getValue()));
				}
			}
			// The old layout is cleared before the pairs are re-added, so no row remains under its
			// original keys.
			m_Parser.removeAllData();
			Iterator it = newDps.iterator();
			while(it.hasNext())
			{
				DataPath newDp = (DataPath) it.next();            
				m_Parser.addValue(newDp.getRecordName(), m_PKToSet, newDp.getDataKeyName(),newDp.getValue(),false); 
			}
		}  
	} 

	private void initializeExceptionDetails()
	{
		m_DH_ExceptionDetails.setJobInfoMap(getJobInfoMap());     
		// Exception numbering for the activity log starts at 1 for each job.
		m_DH_ExceptionDetails.setExceptionCounter(1);
		m_DH_ExceptionDetails.setJobId(m_JobId);
		m_DH_ExceptionDetails.setClientSessionMap(Collections.unmodifiableMap(m_ClientSessionMap));
	} 

	private void parseActivityLog(String jobID)
	{
		String logPrefix = CN + ".parseActivityLog():";
		m_Logger.info(logPrefix + " In parseActivityLog() for job id: " + jobID);
		// Arguments ask the command to view the activity log filtered to this job ID.
		m_Calog_Params = new String[]
		                            {"-view",
				"Activity.log",
				"-jobID",
				jobID
		                            };    

		CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_Calog);
		// The command is run from the directory read from ArcServe at construction.
		cp.setFileName(m_CmdDir + File.separator + CMD_CALOG);
		cp.setParams(m_Calog_Params);   
		m_ParserMgr.startParser(m_CmdCB_Calog);
		m_Logger.info(logPrefix + " Done Parsing activity log for Job ID:" + jobID);
		if(m_Logger.isDebugEnabled())
		{
			m_Logger.debug(logPrefix + " Printing data ");
			cp.printData(m_Logger.getEffectiveLevel().toInt(), "\t");
		}      
	}  

	/**
	 * Sums of a client's session counts, sizes in MB and elapsed time since the last "Totals For"
	 * line; updateIncompleteSessionInfo subtracts them from that line's totals.
	 */
	private final class TotalsForClient
	{
		private int m_TotalDirs;
		private int m_TotalFiles;
		private int m_TotalSkips;
		private float m_TotalSizeDisk;
		private float m_TotalSizeMedia;
		private long m_ElapsedTimeMs;
		private String m_ClientName;


		/**
		 * All sums start at zero; the name is the raw workstation value of the first session.
		 */
		private TotalsForClient(String clientName)
		{
			m_TotalDirs  = 0;
			m_TotalFiles = 0;
			m_TotalSkips = 0;
			m_TotalSizeDisk = 0;
			m_TotalSizeMedia = 0;
			m_ElapsedTimeMs = 0;
			m_ClientName = clientName;

		}

		public int getTotalDirs()
		{
			return m_TotalDirs;
		}

		public int getTotalFiles()
		{
			return m_TotalFiles;
		}

		public int getTotalSkips()
		{
			return m_TotalSkips;
		}

		public float getTotalSizeDisk()
		{
			return m_TotalSizeDisk;
		}

		public float getTotalSizeMedia()
		{
			return m_TotalSizeMedia;
		}

		public long getElapsedTimeMs()
		{
			return m_ElapsedTimeMs;
		}

		public String getClientName()
		{
			return m_ClientName;
		}

		/**
		 * Multi-line, indented text used only in debug logging.
		 */
		public String toString()
		{
			String eol = System.getProperty("line.separator") + "\t\t\t";
			String retVal = eol + " Client Name : " + m_ClientName +
			eol + " Total Dir  : " + m_TotalDirs+
			eol + " Total Files: " + m_TotalFiles +
			eol + " Total Skips: " + m_TotalSkips +
			eol + " Total Size Disk: " + m_TotalSizeDisk +
			eol + " Total Size Media: " + m_TotalSizeMedia +
			eol + " Total Elapsed Time: " + m_ElapsedTimeMs;

			return retVal;
		}

		/**
		 * The update methods only add, so each sum grows until a new object replaces this one.
		 */
		private void updateTotalDir(int totalDirs)
		{
			m_TotalDirs += totalDirs;
		}

		private void updateTotalFile(int totalFiles)
		{
			m_TotalFiles += totalFiles;
		}
		private void updateTotalSkips(int totalSkips)
		{
			m_TotalSkips  += totalSkips;
		}

		private void updateTotalSizeDisk(float totalSizeDisk)
		{
			m_TotalSizeDisk += totalSizeDisk;
		}
		private void updateTotalSizeMedia(float totalSizeMedia)
		{
			m_TotalSizeMedia += totalSizeMedia;
		}

		private void updateElapsedTimeMs(long elapsedTimeMs)
		{
			m_ElapsedTimeMs += elapsedTimeMs;
		}
	}

	/**
	 * Only this setter turns skip mode off once a mismatched Job ID has turned it on.
	 */
	public void setSkipDHIndicator(boolean skipDHIndicator)
	{
		m_SkipDHIndicator = skipDHIndicator;
	}    
}
