/*
 * Pairs a java.util.TimeZone with a display string; both are set only in the constructor, and with
 * no setters they are read back unchanged.
 */
package data.sys.backup;

import java.util.TimeZone;

public class TekTimeZone
{

	private TimeZone tz;
	private String tekDisplayName;

	public TekTimeZone( TimeZone tz, String tekDisplayName )
	{
		this.tz = tz;
		this.tekDisplayName = tekDisplayName;
	}

	public TimeZone getTimeZone()
	{
		return tz;
	}

	public String getTekDisplayName()
	{
		return tekDisplayName;
	}
}
