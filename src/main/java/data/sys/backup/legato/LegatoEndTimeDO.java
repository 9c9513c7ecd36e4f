/*
 * Holds a savegroup end time that populateFrom receives as raw text from an EndTimeTO. It then
 * rewrites that text in place as epoch milliseconds. The same field, and so the key, holds either
 * the raw text or the millisecond string, depending on whether the conversion succeeded.
 */
package data.sys.backup.legato;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class LegatoEndTimeDO extends DataModel 
{
	private static final long serialVersionUID = 3475567230097942703L;
	private String endTime;
	private Logger m_logger = Logger.getLogger(LegatoEndTimeDO.class.getName());

	public String getKey() 
	{
		return endTime;
	}

	public DataModel populateFrom(TekObject tekobj) 
	{
		// Any type other than EndTimeTO yields null rather than this object.
		if (tekobj instanceof EndTimeTO) 
		{
			populate(true, tekobj);
			convertEndTime_to_ms();
			return this;
		}
		else
		{
			return null;
		}
	}

	/**
	 * A null end time throws NullPointerException at indexOf, and the catch block below logs it.
	 */
	public void convertEndTime_to_ms() 
	{
		String endValue = getEndTime();
		long time = 0;
		try
        {
			if (endValue.indexOf("End time:") != -1) 
			{
	            // Keeps only the trimmed text after the 9-character "End time:" marker.
	            endValue = endValue.substring(endValue.indexOf("End time:") + 9).trim();
	        }
			
			// Pattern uses the 24-hour HH field, and English governs day and month names.
			SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
			// The parsed date is read in the JVM's default time zone, because the format has no
			// zone set.
			Date date = format.parse(endValue);
	        time = date.getTime();
	        m_logger.info("After conversion EndTime: "+time);
	        setEndTime(String.valueOf(time));
        }
        catch (Exception e)
        {
	        // On any failure the field keeps its unconverted text.
	        m_logger.error("Caught Exception: "+e);
        }    		
	}

	public String getEndTime() 
	{
		return endTime;
	}

	public void setEndTime(String endTime) 
	{
		this.endTime = endTime;
	}
}
