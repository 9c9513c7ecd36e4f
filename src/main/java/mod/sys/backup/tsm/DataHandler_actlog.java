/*
 * Handles each batch of parsed TSM activity log output. When a dateTime arrives with other
 * records, the dateTime and its format string are copied onto the first data record and a
 * backupType is added from the schedule's action. Selected message numbers raise traps when traps
 * are enabled. Exceptions are counted per message number across calls, and once one number passes
 * the limit, further batches of it are dropped. addExceptionCountData later writes one summary
 * record per such number; clearExceptionCounter starts the count again.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataHandler;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.Parser;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.utils.StringUtils;

import data.sys.backup.BuModuleConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mod.sys.backup.util.BackupTrap;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * 
 *         Class which manages the callbacks when the parser completes
 *         parsing the output.
 */



public class DataHandler_actlog extends DataHandler implements BuModuleConstants
{
    /**
     * Log prefix; the constructor appends the device ident, so each TSM instance logs under its
     * own tag.
     */
    private String CN = DataHandler_actlog.class.getSimpleName();

    private Logger m_Logger = Logger.getLogger(DataHandler_actlog.class.getName());
    
    private TSMInstance m_TsmInstance;
    private boolean m_IsDB2Data;
    private Map m_ExceptionCounter;
    /**
     * A message number is over the limit at its 51st occurrence, because the check below is
     * strictly greater than.
     */
    private int m_ExpLimit=50;
    private DataHandler_schedules m_DH_schedules;
    /**
     * Read once at construction; later changes on the instance are not seen by this handler.
     */
    private boolean m_isBUTrapsEnabled=false;
    public DataHandler_actlog(GenericParserModule gpm, ParserMgr parserMgr, Callback cb, Parser summaryParser, TSMInstance tsmInstance, DataHandler_schedules dh_schedules)
            throws ParserNotFoundException
    {
     
        super(gpm, parserMgr, cb, "DataHandler_actlog");
        m_TsmInstance = tsmInstance;
        m_IsDB2Data = true;
        m_ExceptionCounter = new HashMap();
        m_DH_schedules = dh_schedules;
        this.CN = CN  + "(" + tsmInstance.getDeviceIdent() + ") ";
        m_isBUTrapsEnabled = m_TsmInstance.getHidden_BUTrapsEnabled();
     }

    protected void handleParsedData()
    {

        // A batch without a non-null dateTime is left untouched.
        DataPath dateTimeDp = m_Parser.getValueOfFirstNonNull(null, "dateTime");
		if (dateTimeDp != null && dateTimeDp.getValue() != null)
		{
            DataPath dpToAddDataTo = null;
            // More than one active record means the dateTime came separately and must be merged
            // into a data record. A single record is handled by the else branch.
            if (m_Parser.getNamesOfActiveRecords().length> 1)
            {
				// The dateTime record's key mapping is dropped before all data keys are fetched to
				// pick the target record.
				m_Parser.removePkMapForRecord(dateTimeDp.getRecordName(),dateTimeDp.getPrimaryKeyName());
	            
	            
				
				List dps = m_Parser.getValueForAllDataKeys();
				if (dps != null && dps.size()>0)
				{
					dpToAddDataTo = (DataPath) dps.get(0);
				}
			
				DataPath schedNameDp = m_Parser.getValueOfFirstNonNull(null,"scheduleName");
				if (schedNameDp != null && schedNameDp.getValue() != null)
				{
					// The schedule's action is stored as backupType on the record that carried the
					// schedule name.
					String action = m_DH_schedules.getActionFromSchedule(schedNameDp.getValue());
					m_Logger.debug(CN + " got action->" + action + " for schedule->" + schedNameDp.getValue());                    
					m_Parser.addValue(schedNameDp.getRecordName(),schedNameDp.getPrimaryKeyName(),"backupType",action,false);
				}
				
                if (dpToAddDataTo != null){

	                m_Parser.addValue(dpToAddDataTo.getRecordName(), dpToAddDataTo.getPrimaryKeyName(), dateTimeDp.getDataKeyName(), dateTimeDp.getValue(), false);	                
	                // Date and time formats are joined with one space; for example, MM/dd/yyyy and
	                // HH:mm:ss give "MM/dd/yyyy HH:mm:ss".
	                m_Parser.addValue(dpToAddDataTo.getRecordName(), dpToAddDataTo.getPrimaryKeyName(), "dateTimeFormatString", m_TsmInstance.getDateFormat() + " " + m_TsmInstance.getTimeFormat(), false);
                    
	                DataPath expMessage = m_Parser.getValue(dpToAddDataTo.getRecordName(), dpToAddDataTo.getPrimaryKeyName(), "exceptionMessage");
	                if (expMessage != null && expMessage.getValue() != null)
	                {
		                DataPath expNo = m_Parser.getValue(dpToAddDataTo.getRecordName(), dpToAddDataTo.getPrimaryKeyName(), "messageNo");
		                if (expNo != null && expNo.getValue() != null)
		                {
		                	
		                	if(m_isBUTrapsEnabled){
		                	// Only these two message numbers raise traps. Their time is converted
		                	// with the same date and time format into milliseconds sent as a
		                	// string.
		                	if(expNo.getValue().equals("ANE4993E") || expNo.getValue().equals("ACN3502") ){
		                		String dateformat = m_TsmInstance.getDateFormat() + " " + m_TsmInstance.getTimeFormat();		                		
			                	String expTime= dateTimeDp.getValue();
			                	long stdateTime= StringUtil.getTimeFromFormat(expTime, dateformat);
			                	expTime=new Long(stdateTime).toString ();
			                	sendTrap(expMessage, expNo.getValue(), expTime, 1);
		                	}
		                	}
		                	// Counting runs for every message number, trap or not. Once a number's
		                	// count passes the limit, all data of this batch is removed, leaving
		                	// the summary record to represent it.
		                	if (getExceptionCount(expNo.getValue(), dateTimeDp.getValue()) > m_ExpLimit)
		                		m_Parser.removeAllData();
		                }
	                }
	            }
	        }
            else
		    {
            dpToAddDataTo = dateTimeDp;
			// With a single record, only nas_status data can be dropped, and only when both its
			// date time and backup status fields are missing.
			if (dateTimeDp.getRecordName().equals("nas_status"))
			    {
					// if both fields are missing then delete the data
					DataPath dp1=null;
					DataPath dp2=null;
					dp1 = m_Parser.getValueOfFirstNonNull(null, "actlog_datetimeInfo");
					dp2 = m_Parser.getValueOfFirstNonNull(null, "actlog_nasbackupStatus");
					if(dp1==null && dp2==null){
						m_Parser.removeAllData();
					
					m_Logger.info("  " + CN + " else if blk It is only DateTime record...so Removed all unwanted Data");
			    }
            }
			else
				{
				m_Logger.info("  " + CN + " else else blk It is NOT DateTime record...so Keep the data");
				}
		    }

        }

    }

    /**
     * Resets every message number's count and first time, so limits and summaries start over.
     */
    public void clearExceptionCounter()
    {
        if (m_ExceptionCounter != null)
            m_ExceptionCounter.clear();
    }

    /**
     * The first call for a message number creates its entry with count 1 and keeps that call's
     * dateTime; each later call adds one. For example, three calls for the same number return 1, 2
     * and 3.
     */
    public int getExceptionCount(String messageType, String dateTime)
    {
        int retVal = 0;

        if (m_ExceptionCounter != null)
        {
            ExceptionInfo exceptionInfo = (ExceptionInfo)m_ExceptionCounter.get(messageType);

            if (exceptionInfo == null)
            {
                exceptionInfo = new ExceptionInfo(dateTime);
                m_ExceptionCounter.put(messageType, exceptionInfo);
            }
            else
                exceptionInfo.mi_ExceptionCount++;

            retVal = exceptionInfo.mi_ExceptionCount;
        }

        return retVal;
    }


    /**
     * For each message number over the limit, adds one actlog_exceptionInfo record keyed by that
     * number, with the total, the first occurrence time and the format string. A count of 51 for
     * number X gives "Found total of 51 X Exceptions".
     */
    public void addExceptionCountData()
    {
        if (m_ExceptionCounter != null)
        {
            Set keys = m_ExceptionCounter.keySet();

            Iterator iter = keys.iterator();

            while (iter.hasNext())
            {
                String expNo = (String)iter.next();

                ExceptionInfo exceptionInfo = (ExceptionInfo)m_ExceptionCounter.get(expNo);

                //only add in number of exceptions if greater than threshold
                if (exceptionInfo != null && exceptionInfo.mi_ExceptionCount > m_ExpLimit)
                {
                    m_Parser.addValue("actlog_exceptionInfo", expNo, "exceptionMessage", "Found total of " + exceptionInfo.mi_ExceptionCount + " " + expNo + " Exceptions", false);
                    m_Parser.addValue("actlog_exceptionInfo", expNo, "messageNo", expNo, false);
                    m_Parser.addValue("actlog_exceptionInfo", expNo, "dateTime", exceptionInfo.mi_DataTime, false);
                    m_Parser.addValue("actlog_exceptionInfo", expNo, "dateTimeFormatString", m_TsmInstance.getDateFormat() + " " + m_TsmInstance.getTimeFormat(), false);
                }
            }
        }
    }

    public boolean isDB2Data()
    {
        return m_IsDB2Data;
    }

    /**
     * Nothing in this class sets the flag except this setter; the constructor starts it at true.
     */
    public void setM_IsDB2Data(boolean isDB2Data)
    {
        m_IsDB2Data = isDB2Data;
    }

    /**
     * Class used to keep track of number of exceptions. Will add data to record
     * iff number exceeds threshold
     */
    private class ExceptionInfo
    {
        /**
         * Keeps track of number of exceptions with this type
         */
        private int mi_ExceptionCount = 1;

        /**
         * This is the datatime of the first exception that occured. This
         * is used when adding summary data to the record
         */
        private String mi_DataTime;

        /**
         * The count field starts at 1 because creating the entry already records the first
         * occurrence.
         */
        private ExceptionInfo(String dateTime)
        {
            this.mi_DataTime = dateTime;
        }
    }
    /**
     * Sends a trap only when the message text is present. Text and number are normalized first,
     * and the source is tagged "actlog command". A send failure is logged, not thrown, so parsing
     * goes on.
     */
    private void sendTrap(DataPath exceptionMessage, String expMessageNo,String timeStamp, int trapNum)
    {
    	
     if (exceptionMessage != null && exceptionMessage.getValue() != null){
     	String line=StringUtils.normalizeString(exceptionMessage.getValue());
     	expMessageNo=StringUtils.normalizeString(expMessageNo);
    	BackupTrap trap= new BackupTrap(expMessageNo, line, trapNum, timeStamp, "actlog command", 5);
    	if(trap!=null){
    		try{
    		BackupUtil.sendTrap(trap);	
    		}
    		catch (IOException ioe)
            {
    			
                m_Logger.error(ioe);
            }
    	}
     }
    }
}
