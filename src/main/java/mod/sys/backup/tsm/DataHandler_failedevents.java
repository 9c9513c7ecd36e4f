/*
 * Rewrites each parsed TSM event record for failed or missed jobs and drops every record that fits
 * neither case. Start and end times are converted from the instance's date and time formats into
 * epoch-millisecond strings, and the status is forced to Failed or Missed. Each call of
 * handleParsedData works on the data currently held by the inherited parser. The last converted
 * start time is kept for getEventsTimestampToSave.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

public class DataHandler_failedevents extends DataHandler_GenericTO implements BackupConstants {
	private Logger m_Logger = Logger.getLogger(DataHandler_failedevents.class.getName());

	private String CN = "DataHandler_failedevents";
	/**
	 * Start time of the most recently handled record, not the earliest or the latest; stays zero
	 * until a record with a usable start is handled.
	 */
	private long m_TimestampToSave;
	private long m_startTime = System.currentTimeMillis();
	private TSMInstance m_TsmInstance;

	public DataHandler_failedevents(GenericParserModule gpm, ParserMgr parserMgr,
			Callback cb, TSMInstance tsmInstance) throws ParserNotFoundException {
		super(gpm, parserMgr, cb, "DataHandler_failedevents");

		CN = CN + "(" + tsmInstance.getDeviceIdent() + ") ";
		m_TsmInstance = tsmInstance;
	}
	

	@Override
	protected void handleParsedData() {

		// Records without a node name are returned from untouched: neither rewritten nor removed.
		DataPath ndDp = m_Parser.getValueOfFirstNonNull(null, "nodeName");
		
		// nothing to do where node name is null
		if (ndDp == null || ndDp.getValue() == null) 
			return;
		
		DataPath stDp = m_Parser.getValueOfFirstNonNull(null, "actualStartTime");
		DataPath etDp = m_Parser.getValueOfFirstNonNull(null, "completedTime");		
	    DataPath statusDp = m_Parser.getValueOfFirstNonNull(null, "status");
	    DataPath schStDp = m_Parser.getValueOfFirstNonNull(null, "schStart");
	    
	 
	    // A record with an end time and a non-null status other than Missed counts as a finished
	    // failure; a record with an end time but no status falls through to removal below.
	    if ((etDp != null && etDp.getValue() != null) && 
	    		(statusDp != null && statusDp.getValue() != null) && !(statusDp.getValue().equalsIgnoreCase("Missed"))){
	    	
			if (stDp != null && stDp.getValue() != null){
		    	String startTime = stDp.getValue();
		    	m_startTime = StringUtil.getTimeFromFormat(startTime,m_TsmInstance.getDateFormat() + " " +  m_TsmInstance.getTimeFormat());
		    	// The formatted text is replaced in place by the parsed milliseconds, so the
		    	// record carries a number rather than the server's date format.
		    	m_Parser.updateValue(stDp.getRecordName(), stDp.getPrimaryKeyName(), "actualStartTime", String.valueOf(m_startTime));
		    	m_Logger.info(CN + " startTime: " + startTime + ", m_startTime: " + m_startTime );
		    	setTimestampToSave(m_startTime);
		    }  
			
	    	
	    	String endTime = etDp.getValue();
	    	long edTime = StringUtil.getTimeFromFormat(endTime,m_TsmInstance.getDateFormat() + " " +  m_TsmInstance.getTimeFormat());
	    	m_Parser.updateValue(etDp.getRecordName(), etDp.getPrimaryKeyName(), "completedTime", String.valueOf(edTime));
	    	
	    	// Whatever status the server reported here, it is overwritten with Failed.
	    	m_Parser.updateValue(statusDp.getRecordName(), statusDp.getPrimaryKeyName(), "status", "Failed");
	    	
	    }else if (statusDp != null && statusDp.getValue() != null && statusDp.getValue().equalsIgnoreCase("Missed")){
	    	
			// A missed job has no actual start, so the scheduled start is used as actualStartTime;
			// a Missed record without schStart is kept unchanged.
			if (schStDp != null && schStDp.getValue() != null){
		    	String startTime = schStDp.getValue();
		    	m_startTime = StringUtil.getTimeFromFormat(startTime,m_TsmInstance.getDateFormat() + " " +  m_TsmInstance.getTimeFormat());
		    	m_Parser.addValue(schStDp.getRecordName(), schStDp.getPrimaryKeyName(), "actualStartTime", String.valueOf(m_startTime), false);
		    	
		    	if (etDp != null && etDp.getValue() != null) {
		    		String endTime = etDp.getValue();
		    		long edTime = StringUtil.getTimeFromFormat(endTime,m_TsmInstance.getDateFormat() + " " +  m_TsmInstance.getTimeFormat());
		    		m_Parser.updateValue(etDp.getRecordName(), etDp.getPrimaryKeyName(), "completedTime", String.valueOf(edTime));
		    	} else {
		    		// With no completion time, the job gets a zero-length span: completedTime
		    		// equals the scheduled start.
		    		m_Parser.addValue(schStDp.getRecordName(), schStDp.getPrimaryKeyName(), "completedTime", String.valueOf(m_startTime), false);
		    	}
		    	
		    	m_Parser.updateValue(statusDp.getRecordName(), statusDp.getPrimaryKeyName(), "status", "Missed");
		    	
		    	m_Logger.info(CN + " startTime: " + startTime + ", m_startTime: " + m_startTime );
		    	setTimestampToSave(m_startTime);
		    }
	    	
	    	
	    } else {
	    	// remove the data of jobs that have no end time and are not missed
			m_Parser.removeAllData();
			
			m_Logger.info(CN + " Removed all data for missed jobs" );
			
	    }	
   
	}
	
	/**
	 * Returns zero if no handled record has set a start time yet; no default is applied.
	 */
	public  long getEventsTimestampToSave(){
		return m_TimestampToSave;
	}
	
	public  void setTimestampToSave(long timestampToSave) {
		m_TimestampToSave = timestampToSave;
	}
	
	
}
