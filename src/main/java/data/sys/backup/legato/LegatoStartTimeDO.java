/*
 * Holds one savegroup start time and converts it from its text form into epoch milliseconds,
 * stored as a string.
 */
package data.sys.backup.legato;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class LegatoStartTimeDO extends DataModel
{

	private static final long serialVersionUID = -7250526912991248279L;	
	private String startTime;
	private Logger m_logger = Logger.getLogger(LegatoStartTimeDO.class.getName());

	/**
	 * Returns the converted millisecond value once populateFrom has run.
	 */
	public String getKey()
	{
		return startTime;
	}
	
	/**
	 * Accepts only a StartTimeTO and returns null for anything else. Fields are copied first, so
	 * the conversion works on the raw text.
	 */
	public DataModel populateFrom(TekObject tekobj)
	{
		if(tekobj instanceof StartTimeTO)
		{
			populate(true, tekobj);
			convertStartTime_to_ms();
			return this;
		}
		else
			return null;
	}
	
	/**
	 * The start time string is converted to milliseconds using SimpleDateFormat.
	 */
	public void convertStartTime_to_ms()
	{
		String stValue = this.getStartTime();
		long time=0;
		try{

			// The label "Start time:" is 11 characters, so adding 12 also skips the space after
			// it.
			if(stValue.indexOf("Start time:") != -1)
			stValue = stValue.substring(stValue.indexOf("Start time:")+12).trim();

			SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
			Date date = format.parse(stValue);
			time = date.getTime();
			m_logger.info("After conversion StartTime: "+time);
		}
		catch(Exception e)
		{
			m_logger.error("Caught Exception: "+ e );
		}
		// A parse failure or a missing value leaves time at 0, so the stored value becomes "0".
		this.setStartTime(String.valueOf(time));
		stValue ="0";
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
