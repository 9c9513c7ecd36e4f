/*
 * Maps a numeric media type code to a display name using a 28-entry table filled on the first
 * lookup. The String overload parses the code and delegates to the int overload, which is
 * synchronized so the table is checked and loaded under the class lock.
 */
package mod.sys.backup.nbu;

public class NBUMediaTypes
{

	private static String types[];

	public static String getMediaType(String ctNumber)
	{
		// Non-numeric or empty text throws NumberFormatException.
		int ctNo = Integer.parseInt(ctNumber);
		return getMediaType(ctNo);
	}

	public static synchronized String getMediaType(int ctNumber)
	{

		if (types == null)
			loadTypes();
		// Codes above 27 give text such as "Unknown # 30"; a negative code is not caught here and
		// makes the array access throw.
		if (ctNumber > 27)
			return "Unknown # " + ctNumber;
		return types[ctNumber];
	}

	protected static void loadTypes()
	{
		types = new String[28];
		types[0] = "DEFAULT";
		types[1] = "Rewritable optical disk";
		types[2] = "WORM";
		types[3] = "T120";
		types[4] = "8MM";
		types[5] = "8MM cleaning tape";
		types[6] = "1/2 inch cartridge tape";
		types[7] = "1/2 inch reel-to-reel tape";
		types[8] = "QIC";
		types[9] = "4MM";
		types[10] = "4MM cleaning tape";
		types[11] = "DLT";
		types[12] = "DLT cleaning tape";
		types[13] = "1/2 inch cleaning tape";
		types[14] = "1/2 inch cartridge tape 2";
		types[15] = "1/2 inch cleaning tape 2";
		types[16] = "DLT2";
		types[17] = "DLT2 cleaning tape";
		types[18] = "8MM2";
		types[19] = "8MM2 cleaning tape";
		types[20] = "D2 cartridge tape";
		types[21] = "D2 cleaning tape";
		types[22] = "DTF cartridge tape";
		types[23] = "DTF cleaning tape";
		types[24] = "1/2 inch cartridge tape 3";
		types[25] = "1/2 inch cleaning tape 3";
		types[26] = "DLT3";
		types[27] = "DLT3 cleaning tape";

	}

}
