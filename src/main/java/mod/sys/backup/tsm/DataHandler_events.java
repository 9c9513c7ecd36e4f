package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.agent.parser.cmd.CommandCallback;
import com.tektools.agent.parser.cmd.CommandParser;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * Handles parsed event records for one TSM instance: keeps only Oracle-associated or LAN-free
 * nodes, enriches completed jobs from the summary table, and tracks in-progress jobs in a
 * persisted map.
 */
public class DataHandler_events extends DataHandler_GenericTO implements BackupConstants {
	private Logger m_Logger = Logger.getLogger(DataHandler_events.class.getName());

	private String CN = "DataHandler_events";
	
	// instance variables to be used to execute summary
	private DataHandler_summary m_DH_summary;  
	private String[] m_Dsmadmc_summaryParams;
	private String m_DsmadmcQuery;
	private String[] m_Dsmadmc_envvar;
	private CommandCallback m_CmdCB_summary;
	private Map m_ActiveOracleJobs; // active oracle jobs
	private TSMInstance m_TsmInstance;
	
	/**
	 * Zero means no in-progress job is held; getEventsTimestampToSave then substitutes now minus
	 * two hours.
	 */
	private long m_TimestampToSave;  // scheduled start time of the earliest in-progress job
	private long m_startTime = System.currentTimeMillis();
	private long m_schedstartTime = 0;
	public String ORACLE_IP_DAT_FILE_NAME = "oracleIPJobs";
	boolean hasAutoOracleClient = false;

	public DataHandler_events(GenericParserModule gpm, ParserMgr parserMgr,
			Callback cb, TSMInstance tsmInstance, DataHandler_summary dh_summary, CommandCallback cmd_summary) throws ParserNotFoundException {
		super(gpm, parserMgr, cb, "DataHandler_events");

		// Suffixing the device ident keeps log lines apart when several instances run at once.
		CN = CN + "(" + tsmInstance.getDeviceIdent() + ") ";
		m_DH_summary = dh_summary;
		
			// Slot 4 is left empty here and overwritten with the summary query before each dsmadmc
			// run.
			m_Dsmadmc_summaryParams = new String[]{"-se=" + tsmInstance.getInstanceName(), "-id=" + tsmInstance.getUser(),"-password=" + tsmInstance.getPassword(),
				"-DISPL=LIS", ""};
		m_DsmadmcQuery = tsmInstance.getDsmadmcPath().trim() + File.separator + "dsmadmc";
		
		m_Dsmadmc_envvar = new String[]{"DSM_CONFIG="+tsmInstance.getDsmConfigPath(), "DSM_DIR="+tsmInstance.getDsmDirPath()};
		m_CmdCB_summary = cmd_summary;
		m_TsmInstance = tsmInstance; //save the instance for later use 
		
		// calculate the scheduled start time 
		m_schedstartTime = System.currentTimeMillis() - m_TsmInstance.getHidden_minLookBackDays().longValue() * 24*60*60*1000;
		
		// The file name carries the device ident so each instance persists its own in-progress
		// map.
		ORACLE_IP_DAT_FILE_NAME = ORACLE_IP_DAT_FILE_NAME + "_" + tsmInstance.getDeviceIdent();		
		// Loaded in the constructor so jobs seen in progress before a restart can still be closed
		// out.
		m_ActiveOracleJobs = readOracleInProgressJobs();		
	}

	@Override
	protected void handleParsedData() {

		DataPath ndDp = m_Parser.getValueOfFirstNonNull(null, "nodeName");
		
		// nothing to do where node name is null
		if (ndDp == null || ndDp.getValue() == null) {
			m_Logger.debug(CN + " end of handleParseData....");
			return;
		}
		boolean isLanFreeNode = m_TsmInstance.isClientLanFree(ndDp.getValue());
		
		boolean automaticOracleClientAsso = m_TsmInstance.getAutomaticOracleClientAssociation();
		String autoClientName = "";
		// Reset per record; getAutomaticClientName sets it true only when a configured key matches
		// this node.
		hasAutoOracleClient = false;
		if (automaticOracleClientAsso){
			autoClientName = getAutomaticClientName(ndDp.getValue());
			m_Logger.info(CN + ".handleParsedData() autoClientName: " + autoClientName );
		}
		
		
		// if its not a lanfree client and does not match the client association then return
		if (!(m_TsmInstance.getOracleClientAssociations() != null && 
				m_TsmInstance.getOracleClientAssociations().containsKey(ndDp.getValue())) && !isLanFreeNode && !hasAutoOracleClient){
			// removed the non oracle node's data.
			m_Parser.removeAllData();
			
			m_Logger.debug(CN + " Removed all data for non oracle and non-lan free nodes");
			m_Logger.debug(CN + " end of handleParseData....");
			return;
		}
		if (isLanFreeNode){
			m_Logger.info(CN + " NodeName: " + ndDp.getValue() + " is a lan free node" );
		}else{
			m_Logger.info(CN + " NodeName: " + ndDp.getValue() + " is a Oracle node" );
		}
		
		
		
		
		
		DataPath schStDp = m_Parser.getValueOfFirstNonNull(null, "scheduleStartTime");
		DataPath stDp = m_Parser.getValueOfFirstNonNull(null, "actualStartTime");
		DataPath etDp = m_Parser.getValueOfFirstNonNull(null, "completedTime");		
	    DataPath statusDp = m_Parser.getValueOfFirstNonNull(null, "status");
	    DataPath schDp = m_Parser.getValueOfFirstNonNull(null, "scheduleName");	    
	    
	    long stTime = 0;  // get the start time
	    if (stDp != null && stDp.getValue() != null){
	    	String startTime = stDp.getValue();
	    	// Parsed with the instance date and time formats joined by a space, so both must match
	    	// the server output.
	    	m_startTime = StringUtil.getTimeFromFormat(startTime,m_TsmInstance.getDateFormat() + " " +  m_TsmInstance.getTimeFormat());
	    	m_Logger.info(CN + " startTime: " + startTime + ", m_startTime: " + m_startTime );
	    	stTime = m_startTime;
	    }
	    long schStTime = 0; // get the scheduled start time
	    if (schStDp != null && schStDp.getValue() != null){
	    	String scStartTime = schStDp.getValue();
	    	m_schedstartTime = StringUtil.getTimeFromFormat(scStartTime,m_TsmInstance.getDateFormat() + " " +  m_TsmInstance.getTimeFormat());
	    	m_Logger.info(CN + " scStartTime: " + scStartTime + ", m_schedstartTime: " + m_schedstartTime );
	    	schStTime = m_schedstartTime;
	    }
	    
	    // if the end time is found get the summary record and 
	    // execute the actlog query
	    if ((etDp != null && etDp.getValue() != null)){  
	    	m_Logger.debug(CN + " Found EndTime:"+etDp.getValue());
	    	
	    	// A completed record without an actual start time cannot bound the summary query, so
	    	// it is dropped.
	    	if (!(ndDp != null && ndDp.getValue() != null && stDp != null && stDp.getValue() != null)) {
				// removed the data where actual start time is not there
				m_Parser.removeAllData();
				
				m_Logger.info(CN + " Removed data where actual start time is not there" );
				m_Logger.debug(CN + " end of handleParseData....");
				return;
			}
	    	
			String node = ndDp.getValue();
			// For associated Oracle nodes the summary ENTITY is the mapped client name, not the
			// node itself; a missing mapping gives null and ends processing below.
			if (!isLanFreeNode && !hasAutoOracleClient){ // if its a oracle node then use the client association to get the client name
				node = (String)m_TsmInstance.getOracleClientAssociations().get(ndDp.getValue());
			} else if (hasAutoOracleClient){ 
				node = autoClientName;
			}
			
			String endTime = etDp.getValue();
	    	long edTime = StringUtil.getTimeFromFormat(endTime,m_TsmInstance.getDateFormat() + " " +  m_TsmInstance.getTimeFormat());

	    	m_Logger.debug(CN + " node:" + node + ", stTime:" + stTime + ",endTime:" + edTime );
	    	
	    	
	    	if (node == null){
	    		m_Logger.debug(CN + " end of handleParseData....");
	    		return;
	    	}
	    	
			String[] startTimeSummary = convertTimeToSummaryFormat(stTime);
			String[] endTimeSummary = convertTimeToSummaryFormat(edTime);

			// Single quotes in the node are doubled to keep the SQL literal intact; the window is
			// bounded by the job's actual start and completion times.
			String query  = "select * from summary where ENTITY='" + 
							node.replace("'", "''") + "' and " + "start_time>='" + 
							startTimeSummary[0] + " " + startTimeSummary[1] + "' and end_time<='" + 
							endTimeSummary[0] + " " + endTimeSummary[1] + "'";
			
			m_Logger.info(CN + " About to run summaryQuery-> " + query); 
					
					
			//modify the query		
			String queryUnix = "\"" + query + "\"";
			
			// Outside Unix the query is wrapped in double quotes so it reaches dsmadmc as one
			// argument; on Unix it is passed bare.
			m_Dsmadmc_summaryParams[4] = queryUnix;
			
			if (OSUtils.isOSUnix()){
				m_Dsmadmc_summaryParams[4] = query;
			}

			// Summary values are reset before each run so a query that returns no rows leaves
			// bytes at zero rather than the previous job's values.
			m_DH_summary.initializeValues();
			CommandParser cp_summary = m_ParserMgr.getCommandParser(m_CmdCB_summary);
			cp_summary.setEnvs(m_Dsmadmc_envvar);
			cp_summary.setFileName(m_DsmadmcQuery);
			cp_summary.setParams(m_Dsmadmc_summaryParams);
			// getBytes is read right after startParser, so the summary results are expected to be
			// in place once this call returns.
			m_ParserMgr.startParser(m_CmdCB_summary);
			m_Logger.info(CN + " Final BYTES->" + m_DH_summary.getBytes() );
			
			// if bytes == 0 and node is not lanfree then dont execute actlog and remove the node data
			if (m_DH_summary.getBytes() == 0 && !isLanFreeNode) {
				// removed the data where bytes == 0
				m_Parser.removeAllData();
				
				m_Logger.info(CN + " Removed oracle nodes's data with 0 bytes" );
			} else {			
				//put the summary attributes in the event record
				DataPath acstTime = m_Parser.getValueOfFirstNonNull(null, "actualStartTime");
				
				if (acstTime != null && acstTime.getValue() != null){
					m_Parser.addValue(acstTime.getRecordName(), acstTime.getPrimaryKeyName(), "bytes", String.valueOf(m_DH_summary.getBytes()),false);
					m_Parser.addValue(acstTime.getRecordName(), acstTime.getPrimaryKeyName(), "activity", String.valueOf(m_DH_summary.getBackupType()),false);
					m_Parser.addValue(acstTime.getRecordName(), acstTime.getPrimaryKeyName(), "number", String.valueOf(m_DH_summary.getSessionId()),false);
					m_Parser.addValue(acstTime.getRecordName(), acstTime.getPrimaryKeyName(), "examined", String.valueOf(m_DH_summary.getExamined()),false);
					m_Parser.addValue(acstTime.getRecordName(), acstTime.getPrimaryKeyName(), "afftected", String.valueOf(m_DH_summary.getAffected()),false);
					m_Parser.addValue(acstTime.getRecordName(), acstTime.getPrimaryKeyName(), "failed", String.valueOf(m_DH_summary.getFailed()),false);
					m_Parser.addValue(acstTime.getRecordName(), acstTime.getPrimaryKeyName(), "sessionId", String.valueOf(m_DH_summary.getSessionId()),false);
					// Start and completion times are replaced by epoch milliseconds so later
					// consumers get numbers instead of formatted strings.
					m_Parser.updateValue(acstTime.getRecordName(), acstTime.getPrimaryKeyName(), "actualStartTime", String.valueOf(stTime));
					m_Parser.addValue(acstTime.getRecordName(), acstTime.getPrimaryKeyName(), "isNodeLanFree", String.valueOf(isLanFreeNode),false);
				}
				
				if (statusDp != null && statusDp.getValue() != null) {
					m_Logger.debug(CN+"Status value: "+statusDp.getValue());
					if (statusDp.getValue().equalsIgnoreCase("Completed")) {
						m_Parser.updateValue(statusDp.getRecordName(), statusDp.getPrimaryKeyName(),"status", "Successful");
					}
				}
				 	

				
				
				DataPath compTime = m_Parser.getValueOfFirstNonNull(null, "completedTime");
				
				if (compTime != null && compTime.getValue() != null){
					m_Parser.updateValue(compTime.getRecordName(), compTime.getPrimaryKeyName(), "completedTime", String.valueOf(edTime));
				}
				
				if (schDp != null && schDp.getValue() != null){
					String action = m_DH_summary.getScheduleType(schDp.getValue());
					m_Logger.debug(CN+" got action->"+action+" for schedule->"+schDp.getValue());
					m_Parser.addValue(schDp.getRecordName(), schDp.getPrimaryKeyName(),"backupType", action,false);
				}
				
				// execute the actlog query
				m_Logger.debug(CN+ " About to execute actlog...");

				m_DH_summary.executeActlog(String.valueOf(stTime), String.valueOf(edTime), node);
				m_Logger.info(CN+ " Finished executing actlog...");
			}
			// remove this entry from the in-progress map
			String keyVal = ndDp.getValue() + "|" + schDp.getValue() + "|" + schStTime + "|" + node;			
			
			m_Logger.debug(CN + " keyValue: " + keyVal );
			
			if (m_ActiveOracleJobs.containsKey(keyVal)){
				m_ActiveOracleJobs.remove(keyVal);
				
				// if the timestamp related to this entry is being closed out then see if 
				// another timestamp already exists in the map for this time.
				
				if (m_TimestampToSave == schStTime && !checkIfSchedTimeMatches(schStTime))  {
					
					m_TimestampToSave = getEarliestSchedTime(); // next earliest, or zero if none remain
					m_Logger.debug(CN + " removing the timestamp of the last in-progress job since it completed");
				}
			}			
		// if the the start time is there not end time in the rec then, add it to the in-progress hash and remove the data	
	    }else if (stTime != 0){
	    	m_Logger.debug(CN + " Found an In-Progress job....");
	    	// Missed and Future events carry no running job, so they are not tracked as in
	    	// progress.
	    	if (statusDp != null && statusDp.getValue() != null && 
	    				!(statusDp.getValue().equalsIgnoreCase("Missed") || statusDp.getValue().equalsIgnoreCase("Future"))){
	    		
	    		String associatedNode = ndDp.getValue();
				if (!isLanFreeNode && !hasAutoOracleClient){ // if its a oracle node then use the client association to get the client name
					associatedNode = (String)m_TsmInstance.getOracleClientAssociations().get(ndDp.getValue());
				} else if (hasAutoOracleClient){ 
					associatedNode = autoClientName;
				}
				
				// add it to the m_ActiveOracleJobs map
				String keyVal = ndDp.getValue() + "|" + schDp.getValue() + "|" + schStTime + "|" + associatedNode;
				 
				m_ActiveOracleJobs.put(keyVal,keyVal);
				m_Logger.debug(CN+" Adding to In-Progress Map key:" + keyVal);
				
				// The summary handler receives the same map instance, so later changes here are
				// visible to it.
				m_DH_summary.setActiveOracleJobs(m_ActiveOracleJobs);
				// save the map to a dat file
				saveOracleInProgressJobs();    			
				
		    	// keep the earliest scheduled start time of the active jobs
				
				m_Logger.debug(CN + " schStTime: " + schStTime + ", m_TimestampToSave: " + m_TimestampToSave);
				// Keeps the earliest nonzero scheduled start among active jobs, for example 09:00
				// wins over 11:00.
				if (m_TimestampToSave == 0){
					m_TimestampToSave = schStTime;
				} else if (schStTime != 0 && schStTime < m_TimestampToSave){
					m_TimestampToSave = schStTime;
				}
								
				// remove the timestamp 
				long oneDayAgo = System.currentTimeMillis() - (2 * 24 * 60 * 60 * 1000);
				
				//	if ts is more than two day old than don't collect that jobs status 
				if (m_TimestampToSave < oneDayAgo){
					
					m_TimestampToSave = 0; // reset
					if (m_ActiveOracleJobs.containsKey(keyVal)){
						m_ActiveOracleJobs.remove(keyVal);				
						m_Logger.debug(CN + " Timestamp is older than 48 hrs...hence close out");
					}
					
				}
				
				// data where actual start time is there but no endtime meaning its an in-progress job
				// can be removed as we have set the fields needed to close out the job later.
				m_Parser.removeAllData();
				
				m_Logger.debug(CN + " Removed all data for in-progress job");		    		
			 
	    	} 
	    	
	    } else{
	    	// Records with neither end time nor start time are kept unless marked Missed.
	    	if(statusDp != null && statusDp.getValue() != null && statusDp.getValue().equalsIgnoreCase("Missed")) {
				m_Parser.removeAllData();
				m_Logger.debug(CN + " Removed data for Missed job");
			}
	    }
	    
	    
	    m_Logger.debug(CN + " end of handleParseData....");
 
	
		
	}
	
	
	public Map getActiveOracleJobs() {
		return m_ActiveOracleJobs;
	}

	public void setActiveOracleJobs(Map activeOracleJobs) {
		m_ActiveOracleJobs = activeOracleJobs;
	}
	
	// separate date and time out within the time stamp
	private String[] convertTimeToSummaryFormat(long time){
		Date newDate = new Date(time);
		String requiredFormat = "yyyy-MM-dd HH.mm.ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(requiredFormat);
		String newDateString = dateFormat.format(newDate);
		String[] fields = StringUtil.getFieldSetFromString(newDateString, 2, null);

		return fields;
		
	}
	
	public  long getEventsTimestampToSave(){
		// With nothing held, or no active jobs, the timestamp falls back to now minus 2 hours
		// (7200000 ms).
		if (m_TimestampToSave == 0){
			m_TimestampToSave = System.currentTimeMillis()- (2 * 1000 * 60 *60); //ts is two hours old
		} else if (m_ActiveOracleJobs != null && m_ActiveOracleJobs.size() == 0){
			m_TimestampToSave = System.currentTimeMillis()- (2 * 1000 * 60 *60);
		}
		return m_TimestampToSave;
	}

	public  void setTimestampToSave(long timestampToSave) {
		m_TimestampToSave = timestampToSave;
	}
	
	private void saveOracleInProgressJobs() {
	  	   // Rewrites the whole map to the per-instance data file on each change.
	  	   DataPersistor dp = Module.getPersistorProvider().getDataPersistor(ORACLE_IP_DAT_FILE_NAME);   
	       dp.write(m_ActiveOracleJobs);
	       dp.close();    	
	}

	private Map readOracleInProgressJobs() {
	    DataPersistor dp = Module.getPersistorProvider().getDataPersistor(ORACLE_IP_DAT_FILE_NAME);   

	    // An empty or new file yields a fresh empty map.
	    if (dp.getSize() > 0) {
		 	m_ActiveOracleJobs = (Map)dp.read();
		 	m_Logger.info(CN + " readOracleInProgressJobs() map size: " + m_ActiveOracleJobs.size() );
		} else {
		 	m_ActiveOracleJobs = new HashMap();
		}
		dp.close();
		return m_ActiveOracleJobs;
	  }
	
	private boolean checkIfSchedTimeMatches(long time){
		
		boolean isPresent = false;
		Set keys = m_ActiveOracleJobs.keySet();
		Iterator iter = keys.iterator();
		while(iter.hasNext()) {
			String key = (String)iter.next();
			// Keys are node|schedule|scheduledStart|client; the third token must parse as a long,
			// and a schedule name containing "|" would shift the fields.
			StringTokenizer st = new StringTokenizer(key,"|");
			while(st.hasMoreTokens()){
				String nodeName = st.nextToken();
				String schedName = st.nextToken();
				long scTime = Long.parseLong(st.nextToken().trim());
				if (scTime == time){
					isPresent = true;
					return isPresent;
				}
				String assocNdName = st.nextToken();
			}
			
		}
		
		m_Logger.info(CN + " checkIfSchedTimeMatches() time: " + time + " isPresent: " +isPresent );
		return isPresent;
	}
	
	// earliest nonzero scheduled start time among the active jobs, or zero if none
	private long getEarliestSchedTime(){
		long earliest = 0;
		Iterator iter = m_ActiveOracleJobs.keySet().iterator();
		while(iter.hasNext()) {
			StringTokenizer st = new StringTokenizer((String)iter.next(),"|");
			st.nextToken();
			st.nextToken();
			long scTime = Long.parseLong(st.nextToken().trim());
			if (scTime != 0 && (earliest == 0 || scTime < earliest)){
				earliest = scTime;
			}
		}
		return earliest;
	}
	
	
	private String getAutomaticClientName(String nodeName){
		String autoClient = "";
		
		
		Map auOracleClients = m_TsmInstance.automaticOracleClients();
		
		if (auOracleClients != null) {
			Set keys = auOracleClients.keySet();
			Iterator iter = keys.iterator();
			while(iter.hasNext()) {
				String key = ((String)iter.next()).trim();
				// Matches when the node starts with a configured key or the key contains the node;
				// the first match in map iteration order wins.
				if (nodeName.startsWith(key) || key.indexOf(nodeName) != -1){
					hasAutoOracleClient = true;
					autoClient = key;
					return autoClient;
				}
			}					
		}
		
		
		return autoClient;
	}

}
