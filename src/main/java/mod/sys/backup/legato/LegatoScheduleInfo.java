/*
 * Holds a named Legato schedule with a period of "Week" or "Month", an administrator and a raw
 * action string. toString prints the action string, name and period on separate lines.
 */
package mod.sys.backup.legato;

public class LegatoScheduleInfo
{
	public static final String _SCHEDULE_WEEK_ = "Week";
	public static final String _SCHEDULE_MONTH_ = "Month";

	public String period_; /* "Week" or "Month" */
	public String name_;
	protected String[] actions_;
	public String administrator_;
	public String actionString_ = null;

	public LegatoScheduleInfo(String name, String period)
	{
		name_ = name;
		period_ = period;
		
		// The period must equal "Week" or "Month" exactly, case included; any other value leaves
		// actions_ null.
		if (LegatoScheduleInfo._SCHEDULE_WEEK_.equals(period_))
			actions_ = new String[7];
		if (LegatoScheduleInfo._SCHEDULE_MONTH_.equals(period_))
			actions_ = new String[31];
		actionString_ = null;
	}
	
	public void assignActions(String actionStr)
	{
		actionString_ = actionStr;		
	}

	public void setAdministrator(String administrator)
	{
		administrator_ = administrator;
	}

	@Override
	public String toString()
	{
		String str = new String();
		// If assignActions was never called, this writes "null" as the first line.
		str += actionString_ + "\n";
		str += name_ + "\n";
		str += period_ + "\n";
		return str;
	}
}
