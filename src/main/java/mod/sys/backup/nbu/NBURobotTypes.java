/*
 * Maps robot type numbers to descriptive names using a static map filled lazily on the first
 * lookup; the String overload parses its argument and delegates to the synchronized int overload.
 */
package mod.sys.backup.nbu;

import java.util.HashMap;
import java.util.Map;

public class NBURobotTypes 
{
	private static Map types;

    public static String getRobotType ( String ctNumber )
    {
		// Integer.parseInt throws NumberFormatException for null or non-numeric input, such as
		// "8a".
		int ctNo = Integer.parseInt ( ctNumber );
		return getRobotType ( ctNo );
    }

    public synchronized static String getRobotType ( int ctNumber )
    {
		// The null check runs inside the synchronized method, so concurrent first lookups fill the
		// map only once.
		if ( types == null ) 
		{
	    	loadTypes();
		}
		return (String) types.get ( new Integer ( ctNumber ) );	
    }
	
    protected static void loadTypes() 
    {
		types = new HashMap();
		// Key 0 maps to null, so looking up 0 returns the same null as an unmapped number like 19.
		types.put(new Integer(0), null);
		types.put(new Integer(1), "ACS - Automated Cartridge System");
		types.put(new Integer(2), "8mm Tape Stacker");
		types.put(new Integer(3), "8mm Tape Carousel");
		types.put(new Integer(4), "VHS Tape Library");
		types.put(new Integer(5), "Optical Disk Library");
		types.put(new Integer(6), "8mm Tape Library");
		types.put(new Integer(7), "4mm Tape Library");
		types.put(new Integer(8), "DLT Tape Library");
		types.put(new Integer(9), "4mm Tape Carousel");
		types.put(new Integer(10), "DLT Tape Stacker");
		types.put(new Integer(11), "1/2 inch Tape Stacker");
		types.put(new Integer(12), "1/2 inch Tape Library");
		types.put(new Integer(13), "Multimedia Tape Library");
		types.put(new Integer(14), "D2 Tape Library");
		types.put(new Integer(15), "Site Library 1");
		types.put(new Integer(16), "Site Library 2");
		types.put(new Integer(17), "Library Management Facility");
		types.put(new Integer(18), "Removable Storage Manager");
    }
}
