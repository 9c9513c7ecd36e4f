package data.sys.backup.legato;

import com.tektools.datamodel.TekObject;

/**
 * Transfer object holding the raw start time text; the text itself is the key.
 */
public class StartTimeTO implements TekObject 
{
	private String startTime;
	
	public String getKey() 
	{
		// Stays null until setStartTime is called, so the key is null too.
		return startTime;
	}

	public String getStartTime() 
	{
		return startTime;
	}

	public void setStartTime(String startTime) 
	{
		this.startTime = startTime;
	}	
}
