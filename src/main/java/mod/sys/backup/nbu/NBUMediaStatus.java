package mod.sys.backup.nbu;

/**
 * Holds the flags decoded from a numeric media status value; toString lists the set flags
 * comma-separated.
 */
public class NBUMediaStatus
{
	private boolean multiplex = false;
	private boolean imported = false;
	private boolean multi_retention_levels = false;
	private boolean full = false;
	private boolean suspended = false;
	private boolean frozen = false;
	private boolean active = false;

	/**
	 * Decodes a numeric media status bit field.
	 * 
	 * @param statusStr
	 */
	public NBUMediaStatus(String statusStr)
	{
		// A non-numeric string throws NumberFormatException.
		int status = Integer.parseInt(statusStr);
		multiplex = (status & 0x200) == 0x200;
		imported = (status & 0x80) == 0x80;
		;
		multi_retention_levels = (status & 0x40) == 0x40;
		// Each of the low four bits is a flag of its own: 8 full, 4 none, 2 suspended, 1 frozen;
		// with none of them set the media is active. For example 17 has low bits 1, giving Frozen,
		// and 9 gives Full and Frozen.
		int low = (status & 0x0F);
		if ((low & 0x08) == 0x08)
		{
			full = true;
		}
		if ((low & 0x02) == 0x02)
		{
			suspended = true;
		}
		if ((low & 0x01) == 0x01)
		{
			frozen = true;
		}
		if (low == 0)
			active = true;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		if (multiplex)
		{
			sb.append("Multiplexed");
			first = false;
		}
		if (imported)
		{
			if (!first)
				sb.append(",");
			else
				first = false;
			sb.append("Imported");
		}
		if (multi_retention_levels)
		{
			if (!first)
				sb.append(",");
			else
				first = false;
			sb.append("Multiple Retention Levels");
		}
		if (full)
		{
			if (!first)
				sb.append(",");
			else
				first = false;
			sb.append("Full");
		}
		if (suspended)
		{
			if (!first)
				sb.append(",");
			else
				first = false;
			sb.append("Suspended");
		}
		if (frozen)
		{
			if (!first)
				sb.append(",");
			else
				first = false;
			sb.append("Frozen");
		}
		if (active)
		{
			if (!first)
				sb.append(",");
			else
				first = false;
			sb.append("Active");
		}

		return sb.toString();
	}

	public static void main(String[] args)
	{
		NBUMediaStatus ms = new NBUMediaStatus("128");
		System.out.println(ms.toString());
		ms = new NBUMediaStatus("1024");
		System.out.println(ms.toString());
		ms = new NBUMediaStatus("17");
		System.out.println(ms.toString());
	}
}
