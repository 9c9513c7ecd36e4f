/*
 * Carries one raw end-time string, which is also its key; LegatoEndTimeDO accepts only this type
 * in populateFrom.
 */
package data.sys.backup.legato;

import com.tektools.datamodel.TekObject;

public class EndTimeTO implements TekObject 
{
	private String endTime;
	
	public String getKey() 
	{
		return endTime;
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
