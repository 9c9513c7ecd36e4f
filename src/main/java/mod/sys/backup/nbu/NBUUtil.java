package mod.sys.backup.nbu;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class NBUUtil implements NBUConstants {

	/**
	 * Converts "0" to "false" and anything else to "true".
	 * @param s
	 * @return "true" or "false"
	 */
	public static String convertToBoolean(String s) {
		// The initial value is always overwritten. A null argument throws NullPointerException.
		String bool = "FALSE";
		
		if (s.equals("0")) {
			bool = "false";
		} else {
			bool = "true";
		}
		return bool;
	}

	/**
	 * Converts "0" to "true" and anything else to "false".
	 * @param s
	 * @return "true" or "false"
	 */
	public static String convertToReverseBoolean(String s) {
		String bool = "FALSE";
		
		if (s.equals("0")) {
			bool = "true";
		} else {
			bool = "false";
		}
		return bool;
	}
		
	/**
	 * Converts time in seconds to milliseconds
	 * @param s
	 * @return time in milliseconds
	 */
	public static long convertTime(String s) {
		long l = Long.parseLong(s);
		// For example, "90" gives 90000. Non-numeric input throws NumberFormatException.
		return l*1000;
	}

	/**
	 * Converts a string tokenizer to a csv, skipping "*NULL*" tokens.
	 * @param st
	 * @return the csv, or null if no tokens remain
	 */
	public static String convertToCSV(StringTokenizer st) {
		List residences = new ArrayList();
		while (st.hasMoreTokens()) {
			String res = (String) st.nextToken();
			if (!res.equals("*NULL*")) {
				residences.add(res);
			}
        }
		// Starts as null so that empty input, or input with only "*NULL*" tokens, returns null
		// rather than "".
		String res = null;
		Iterator iter = residences.iterator();
		boolean first = true;
		while (iter.hasNext()) {
			if (!first) {
				res += ",";
			} else {
				first = false;
				res = "";
			}
			res += (String) iter.next();
		}
		return res;
	}
	
	/**
	 * Splits a command line at its spaces and puts the directory before the program, so a directory
	 * holding spaces stays one argument.
	 */
	public static String[] commandLine(String dir, String cmd) {
		String[] cmdParts = cmd.split(" ");
		cmdParts[0] = dir + File.separator + cmdParts[0];
		return cmdParts;
	}
	
	/**
	 * Returns the size of the contents of a folder including its 
	 * subfolders and their content (descendant folder recursively).
	 */
	public static long getDirSize(String dirName) {
		long total = 0;

		File dir = new File(dirName);
		String[] files = dir.list();
		if (files == null)
			return 0;
            
		int numFiles = files.length;

		for (int i = 0; i < numFiles; i++) {
			String fname = dirName + File.separator + files[i];
			File f = new File(fname);
			// For a directory entry, f.length() is platform dependent and is added along with its
			// contents. The recursion follows whatever dir.list() returns.
			total += f.length();
			if (f.isDirectory()) {
				total += getDirSize(fname);
			}
        }
		return total;
	}
	
	/**
	 * Gets the file count in a folder including its descendant 
	 * files recursively.
	 */
	public static long getFileCount(String dirName) {
		long total = 0;
        
		File dir = new File(dirName);
		String[] files = dir.list();
		if (files == null)
			return 0;

		int numFiles = files.length;

		for (int i = 0; i < numFiles; i++) {
			String fname = dirName + File.separator + files[i];
			File f = new File(fname);
			// Directories are counted as entries too, so for example a folder holding one
			// subfolder with two files gives 3.
			total += 1;
			if (f.isDirectory()) {
				total += getFileCount(fname);
			}
        }
		return total;
	}

}
