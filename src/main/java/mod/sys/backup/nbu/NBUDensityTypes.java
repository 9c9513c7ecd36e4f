/*
 * Maps NetBackup numeric density codes 0 to 21 to readable media descriptions, building the table
 * lazily on the first lookup. The String overload parses its argument and delegates to the
 * synchronized int overload. That overload is the only shown caller of loadTypes, so the table is
 * built once even when threads race.
 */
package mod.sys.backup.nbu;

import java.util.HashMap;
import java.util.Map;

public class NBUDensityTypes
{
    /**
     * Stays null until the first lookup; afterwards it holds a raw map from Integer codes to
     * description strings.
     */
    private static Map types = null;

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric input. For
     * example, "6" yields the hcart description, but "6a" throws before any lookup.
     */
    public static String getDensityType(String ctNumber)
    {
        int ctNo = Integer.parseInt(ctNumber);
        return getDensityType(ctNo);
    }

    public static synchronized String getDensityType(int ctNumber)
    {
        if (types == null)
        {
            loadTypes();
        }

        // Codes outside 0 to 21 have no entry and return null; for example, 22 or -1.
        return (String)types.get(new Integer(ctNumber));
    }

    protected static void loadTypes()
    {
        types = new HashMap();
        // Codes 7, 11 and 16 all map to "8mm Cartridge", so a description cannot be turned back
        // into one unique code.
        types.put(new Integer(0), "qscsi - 1/4 Inch Cartridge");
        types.put(new Integer(1), "hc8mm Cartridge");
        types.put(new Integer(2), "800bpi - 1/2 Inch Reel");
        types.put(new Integer(3), "1600bpi - 1/2 Inch Reel");
        types.put(new Integer(4), "3200bpi - 1/2 Inch Reel");
        types.put(new Integer(5), "6250bpi - 1/2 Inch Reel");
        types.put(new Integer(6), "hcart - 1/2 Inch Cartridge");
        types.put(new Integer(7), "8mm Cartridge");
        types.put(new Integer(8), "t120 - VHS Cartridge");
        types.put(new Integer(9), "Rewritable Optional");
        types.put(new Integer(10), "WORM");
        types.put(new Integer(11), "8mm Cartridge");
        types.put(new Integer(12), "4mm Cartridge");
        types.put(new Integer(13), "DLT");
        types.put(new Integer(14), "hcart2 - 1/2 Inch Cartridge");
        types.put(new Integer(15), "DLT2");
        types.put(new Integer(16), "8mm Cartridge");
        types.put(new Integer(17), "8mm Cartridge alternate");
        types.put(new Integer(18), "D2 Cartridge");
        types.put(new Integer(19), "DTF Cartridge");
        types.put(new Integer(20), "hcart3 - 1/2 Inch Cartridge");
        types.put(new Integer(21), "DLT3");
    }
}
