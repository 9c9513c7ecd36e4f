/*
 * Handles one activity-log server exception record per call. It turns the record's timestamp into
 * epoch milliseconds, numbers the record, decides whether to send a backup trap, drops records
 * whose message number has repeated past a limit, and adds the backup type to ANR2579E schedule
 * messages. Per-number counts in m_ExceptionCounter and the running record number both grow across
 * calls until clearExceptionCounter resets them. addExceptionCountData turns counts above the
 * limit into summary records.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataHandler;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.utils.StringUtils;

import data.sys.backup.BuModuleConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import mod.sys.backup.util.BackupTrap;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

public class DataHandler_serverexception extends DataHandler implements BuModuleConstants 
{
   private String CN = "DataHandler_serverexception";
   private Logger m_Logger = Logger.getLogger(DataHandler_serverexception.class.getName());
   private TSMInstance m_TsmInstance;
   private Map m_ExceptionCounter;
   /**
    * Repeat limit per message number: the 51st and later occurrences of one number are dropped and
    * summarised instead.
    */
   private int m_ExpLimit = 50;
   private long  m_ActlogTimestamp;
   /**
    * Running number written as exceptionNum on each record; it restarts at 1 after a reset.
    */
   private int m_exceptionCounterForBean;
   private DataHandler_schedules m_DH_schedules;
   private boolean m_isBUTrapsEnabled = false;

   /**
    * Substring filters tried in order; the first one found in a message decides the trap, so the
    * order of entries matters.
    */
   private final String[] trapMsgs = 
	{
		"ANR8792E Unrecoverable drive failures",
		"ANR1497W Drive",
		"ANR1497W Database has reached the configured threshold value of",
		"ANR1497W The number of scratch tapes",
		"ANR2997W The server log",
		"ANR1405W Scratch volume mount",
		"ANR8441E Initialization failed for SCSI library",
		"ANR0314W Recovery log usage exceeds",
		"ANR8446W Manual intervention required",
		"ANR4578E",
		"ANR8948S"
	};
   private final String[] noTrapList =
	{
		"ANR0852E","ANR2022E","ANR2380E","ANR2166E","ANR2457E","ANR6691E","ANR2351E","ANR2908E","ANR1696E","ANR0944E","ANR2034E","ANR2621E",
		"ANR2000E","ANR2914E","ANR2906E","ANR2904E","ANR2021E","ANR2146E","ANR2617E","ANR2141E","ANR2003E","ANR8403E","ANR4923E","ANR2568E",
		"ANR8345E","ANR2624E","ANR2147E","ANR3605E","ANR2169E","ANR1590E","ANR8409E","ANR2940E","ANR2414E","ANR2150E","ANR2035E","ANR2939E",
		"ANR2305E","ANR0942E","ANR1450E","ANR1455E","ANR8348E","ANR2023E","ANR2002E","ANR2706E","ANR2020E","ANR2168E","ANR1463E","ANR2401E",
		"ANR2613E","ANR2600E","ANR2390E","ANR2416E","ANR8447E","ANR1726E","ANR2608E","ANR2625E","ANR2916E","ANR2469E","ANR2910E","ANR4922E",
		"ANR1135E","ANR2716E","ANR2716E","ANR2004E","ANR2382E","ANR8366E","ANR2171E","ANR1093E","ANR2938E","ANR2165E","ANR4706W","ANR0484W",
		"ANR6922W","ANR6915W","ANR0482W","ANR6918W","ANR0483W","ANR1423W","ANR0480W","ANR0568W","ANR1695W","ANR0422W","ANR6913W","ANR2841W",
		"ANR9678W","ANR8848W","ANR2111W","ANR0425W","ANR2232W","ANR8218W"
	};
   
   
   
    public DataHandler_serverexception(GenericParserModule gpm, ParserMgr parserMgr, Callback cb, TSMInstance tsmInstance, DataHandler_schedules dh_schedules) throws ParserNotFoundException 
    {
        super(gpm, parserMgr, cb, "DataHandler_serverexception");
        m_TsmInstance = tsmInstance;
        m_ExceptionCounter = new HashMap();
        m_DH_schedules=dh_schedules;
        CN+="("+tsmInstance.getDeviceIdent()+") ";
        m_isBUTrapsEnabled = tsmInstance.getHidden_BUTrapsEnabled(); 
        m_Logger.info(CN+" is GH traps enabled ->"+m_isBUTrapsEnabled);
    }

    protected void handleParsedData()
    {
    	DataPath dateTimeDp = m_Parser.getValueOfFirstNonNull(null, "dateTime");
    	if (dateTimeDp != null && dateTimeDp.getValue() != null)
    	{
    		// The parse pattern starts with the year either way; only the configured format
    		// dd/MM/yyyy HH:mm:ss swaps day and month, giving yyyy-dd-MM.
    		String dateFormatString = "yyyy-MM-dd HH:mm:ss.SSSSSS";
    		String dateFormat = m_TsmInstance.getDateFormat() + " " +  m_TsmInstance.getTimeFormat();
    		if (dateFormat.equalsIgnoreCase("dd/MM/yyyy HH:mm:ss")) {
    			dateFormatString = "yyyy-dd-MM HH:mm:ss.SSSSSS";
    		}	
    		String startTime=(String)dateTimeDp.getValue();
    		long stdateTime = StringUtil.getTimeFromFormat(startTime, dateFormatString);
   	        // startTime now holds epoch milliseconds as text, and this, not the raw value, is the
   	        // timestamp passed to traps.
   	        startTime=new Long(stdateTime).toString();
   	        setActlogTimestamp(Long.parseLong(startTime));
    		m_Parser.addValue(dateTimeDp.getRecordName(), dateTimeDp.getPrimaryKeyName(), dateTimeDp.getDataKeyName(), dateTimeDp.getValue(), false);
    		m_Parser.addValue(dateTimeDp.getRecordName(),dateTimeDp.getPrimaryKeyName(),"dateTimeFormatString",m_TsmInstance.getDateFormat() + " " +  m_TsmInstance.getTimeFormat(),false);
    		m_exceptionCounterForBean++;
    		m_Parser.addValue(dateTimeDp.getRecordName(), dateTimeDp.getPrimaryKeyName(), "exceptionNum", String.valueOf(m_exceptionCounterForBean), false);
    		
    		BackupTrap buTrap = null;
    		DataPath expNo = m_Parser.getValue(dateTimeDp.getRecordName(), dateTimeDp.getPrimaryKeyName(), "messageNo");
    		DataPath  expMessage = m_Parser.getValue(dateTimeDp.getRecordName(), dateTimeDp.getPrimaryKeyName(), "message");
    		DataPath  severity = m_Parser.getValue(dateTimeDp.getRecordName(), dateTimeDp.getPrimaryKeyName(), "severity");
    		// Message, severity and message number are all required; if any is missing, the whole
    		// parsed data is removed.
    		if (expMessage != null && expMessage.getValue() != null && severity != null && severity.getValue() != null && expNo != null && expNo.getValue() != null)
    		{
    			String expSeverity = severity.getValue().trim();
    			String expMessageNo = expNo.getValue().trim();
    			if (m_isBUTrapsEnabled) {
    				// A severity ending in I, or a message containing any code from noTrapList,
    				// makes the record ineligible for every trap.
    				boolean isValidTrap = checkForValidTrap(expMessage.getValue(), severity.getValue());
    				// A message matching a trapMsgs filter gets a trap built from that filter and
    				// sent with the raw message text.
    				buTrap = checkForSpecialErrorMessages(expMessage.getValue(), startTime);
					if (buTrap != null && isValidTrap) {
						try {
							buTrap.setMsg(expMessage.getValue());
							BackupUtil.sendTrap (buTrap);
						}
						catch (IOException ioe)  {
							m_Logger.error(ioe);
						} 

					}
					else if (buTrap == null && isValidTrap) {
						checkForSpecialMessageNumbers(expMessage, expSeverity, expMessageNo, startTime);
					}   				
    			}
				// Drop the record once the same message number has been seen more than m_ExpLimit times
				if(expNo != null && expNo.getValue() != null && !expNo.getValue().equalsIgnoreCase("ANR2578W") && !expNo.getValue().equalsIgnoreCase("ANR2579E") && getExceptionCount(expNo.getValue(), dateTimeDp.getValue()) > m_ExpLimit){
					// ANR2578W and ANR2579E are never counted because the && chain stops before
					// getExceptionCount. Example: the 51st occurrence of one other number returns
					// 51, which exceeds 50, so that record is removed.
					m_Parser.removeAllData();
				}
				
				if(expNo != null && expNo.getValue() != null && expNo.getValue().equalsIgnoreCase("ANR2579E")){
					String message = expMessage.getValue();
					// Takes the trimmed text between "Schedule" (8 characters long) and "in
					// domain", so "Schedule NIGHTLY in domain X" yields NIGHTLY; the message is
					// expected to contain both markers.
					String schName = message.substring(message.indexOf("Schedule")+8,message.indexOf("in domain")).trim();
					// The backup type comes from the schedules handler given at construction and
					// is added to the same record.
					String action = m_DH_schedules.getActionFromSchedule(schName);
					m_Logger.info(CN+" got action->"+action+" for schedule->"+schName);
					m_Parser.addValue(expNo.getRecordName(), expNo.getPrimaryKeyName(), "backupType", action, false);
				}
    		}else{
    			m_Parser.removeAllData();
    			m_Logger.info(CN+" Removed invalid server exception....");
    		}
    	}
    }
    
    public void setActlogTimestamp (long stTime)
    {
    	m_ActlogTimestamp = stTime;
    }
    
    public long getActlogTimestamp()
    {
    	return m_ActlogTimestamp;
    }
    
    /**
     * Resets both the per-number counts and the record numbering; summaries from
     * addExceptionCountData have to be taken before this or they are lost.
     */
    public void clearExceptionCounter(){
    	if (m_ExceptionCounter != null){
    		m_ExceptionCounter.clear();
    	}
    	m_exceptionCounterForBean=0;
    }

    /**
     * The first call for a number stores its dateTime and returns 1, and each later call adds 1
     * and returns the new total; 0 comes back only when the map is null.
     */
    public int getExceptionCount(String messageType, String dateTime){
    	int retVal = 0;
    	if(m_ExceptionCounter != null){
    		ServerExceptionInfo exceptionInfo = (ServerExceptionInfo)m_ExceptionCounter.get(messageType);
    		if (exceptionInfo == null){
    			exceptionInfo = new ServerExceptionInfo(dateTime);
    			m_ExceptionCounter.put(messageType,exceptionInfo);
    		}else{
    			exceptionInfo.mi_ExceptionCount++;
    		}
    		retVal =  exceptionInfo.mi_ExceptionCount;
    	}
    	return retVal;
    }
    
    /**
     * Adds a warning summary record under actlog_ser_expInfo, keyed by message number, for each
     * number whose count exceeds m_ExpLimit, dated with its first occurrence.
     */
    public void addExceptionCountData(){
    	if(m_ExceptionCounter != null){
    		Set keys = m_ExceptionCounter.keySet();
    		ServerExceptionInfo  exceptionInfo = null;
    		Iterator iter = keys.iterator();
    		while (iter.hasNext()){
    			String expNo = (String)iter.next();
    			exceptionInfo = (ServerExceptionInfo)m_ExceptionCounter.get(expNo);
    			if(exceptionInfo != null && exceptionInfo.mi_ExceptionCount > m_ExpLimit){
    				m_Parser.addValue("actlog_ser_expInfo", expNo, "message", "Found total of "+exceptionInfo.mi_ExceptionCount+" "+expNo+" Exceptions",false);
    				m_Parser.addValue("actlog_ser_expInfo", expNo, "messageNo",expNo,false);
    				m_Parser.addValue("actlog_ser_expInfo", expNo, "severity","W",false);
    				m_Parser.addValue("actlog_ser_expInfo", expNo, "dateTime", exceptionInfo.mi_DataTime, false);
    				m_Parser.addValue("actlog_ser_expInfo",expNo,"dateTimeFormatString",m_TsmInstance.getDateFormat() + " " +  m_TsmInstance.getTimeFormat(),false);    				
    			}
    		}
    	}
    }

	/**
	 * Occurrence count and first raw dateTime for one message number; the count starts at 1
	 * because the object is created on the first occurrence.
	 */
	private class ServerExceptionInfo {
		private int mi_ExceptionCount = 1;
		private String mi_DataTime;
        private ServerExceptionInfo (String dateTime) {
        	mi_DataTime = dateTime;
        }
    }

	private BackupTrap checkForSpecialErrorMessages(String line, String timeStamp)
	{
		String matchedFilter = "";
		boolean buildTrap = false;
		int trapNum = 0;
		BackupTrap trap = null;
		int i = 0;
		while (i < trapMsgs.length) {
			if (line.indexOf(trapMsgs[i]) == -1) {
				i++;
				continue;
			}
			else {
				buildTrap = true;
				matchedFilter = trapMsgs[i];
				m_Logger.info("matched pattern = " + matchedFilter);
				if (i <= 10)
					trapNum = 1;
				else if (i == 11)
					trapNum = 2;
				break;
			}
		}
		if (buildTrap) {
			// Both the message and the filter are normalised before the trap is built; when
			// nothing matches, null is returned.
			line = StringUtils.normalizeString(line);
			matchedFilter = StringUtils.normalizeString(matchedFilter);
			trap = new BackupTrap(matchedFilter, line, trapNum, timeStamp, "actlog command", 5);
		}
		return trap;
	}

	/**
	 * Like the filter-based trap, but the message number stands where the filter would; nothing is
	 * sent when the message value is null, and a send failure is only logged.
	 */
	private void sendTrap (DataPath exceptionMessage, String expMessageNo, String timeStamp, int trapNum) {
		if (exceptionMessage != null && exceptionMessage.getValue() != null) {
			String line = StringUtils.normalizeString(exceptionMessage.getValue());
			expMessageNo = StringUtils.normalizeString(expMessageNo);
			BackupTrap trap = new BackupTrap(expMessageNo, line, trapNum, timeStamp, "actlog command", 5);
			if (trap != null) {
				try {
					BackupUtil.sendTrap (trap);
				}
				catch (IOException ioe)  {
					m_Logger.error(ioe);
				} 	
			}
		}			
	}	
	
	private boolean checkForValidTrap(String exceptionMessage, String expSeverity) {
		boolean isTrapValid = true;
		if (expSeverity != null && expSeverity.endsWith("I")) {
			isTrapValid = false;
			return isTrapValid;
		}		
		for (int i = 0; i < noTrapList.length; i++) {
			if (exceptionMessage.indexOf(noTrapList[i]) != -1) {
				isTrapValid = false;
				return isTrapValid;
			}
		}
		return isTrapValid;
	}	

	/**
	 * The severity's last letter picks the trap number: S gives 4, E gives 1, W gives 2, and any
	 * other letter sends nothing; at most one trap goes out.
	 */
	private void checkForSpecialMessageNumbers(DataPath expMessage, String expSeverity, String expMessageNo, String timeStamp) {
		if (expSeverity != null && expSeverity.endsWith("S")) {
			sendTrap (expMessage, expMessageNo, timeStamp, 4);
		}

		if (expSeverity != null && expSeverity.endsWith("E")) {
			sendTrap (expMessage, expMessageNo, timeStamp, 1);
		}

		if (expSeverity != null && expSeverity.endsWith("W")) {
			sendTrap (expMessage, expMessageNo, timeStamp, 2);
		}
	}	
	
}
