/*
 * Base for timestamped message holders. populateFrom fills the fields, then rewrites dateTime from
 * text into epoch milliseconds using dateTimeFormatString, and rejects times too far ahead.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import java.util.Date;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.StringUtil;
import mod.sys.backup.util.TTDateFormatError;

public abstract class TSMDateTimeDO extends DataModel implements TekObject, BackupConstants
{	
	private String dateTime;
	private String dateTimeFormatString;
	
	public DataModel populateFrom (com.tektools.datamodel.TekObject uims)
	{
		// populate must run first so that dateTime and dateTimeFormatString are set before the
		// conversion reads them.
		DataModel dm = populate(true, uims);
		calculateDateTime();
		return dm;
	}
	public String getKey()
	{
		return null;
	}
	public String getDateTime()
	{
		return dateTime;
	}
	public void setDateTime(String inStr)
	{
		dateTime = inStr;
	}
	private void calculateDateTime()
	{
		// dateTime must be non-null. After this line it holds the millisecond count as text.
		dateTime = String.valueOf(StringUtil.getTimeFromFormat(dateTime.toString(),dateTimeFormatString));
		long l = Long.parseLong(dateTime);
		
		// Rejects times more than a day ahead. With now = 1000000000000, l = 1000100000000 exceeds
		// it by 100000000 > 86400000 and throws.
		if (Math.abs(l)-System.currentTimeMillis()>86400000/*1 day in millis*/)
			throw new TTDateFormatError("Invalid date format. dateTime : "+dateTime+"; Current Time : "+new Date(System.currentTimeMillis()).toString());
	}
	public String getDateTimeFormatString() {
		return dateTimeFormatString;
	}
	public void setDateTimeFormatString(String dateTimeFormatString) {
		this.dateTimeFormatString = dateTimeFormatString;
	}
	
	
	

}
