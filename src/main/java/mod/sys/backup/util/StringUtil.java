package mod.sys.backup.util;

import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class contains static methods and constants used for string manipulation.
 */
public class StringUtil {
	private static Logger m_logger = Logger.getLogger( StringUtil.class.getName() );

	/**
	 * Non-alphanumeric characters that isSafe accepts on Unix.
	 */
	public static final String UNIX_SAFE_CHARS = ".-_/";

	/**
	 * Non-alphanumeric characters that isSafe accepts on Windows.
	 */
	public static final String WIN_SAFE_CHARS = "\\:.-_~(),+=@!";		 // do not allow { } $ < > ; '

	/**
	 * Looks for a character pattern in a string. If found it returns the replacement
	 * string.
	 *
	 * @param orig String
	 * the string to look through
	 * @param oldSubstring String
	 * the string to look for
	 * @param newSubstring String
	 * the string to replace with
	 * @return String
	 * the new string
	 */
	public static String replace( String orig, String oldSubstring, String newSubstring ) {
		// Replaces only the first occurrence, e.g. replace("a.b.c", ".", "/") gives "a/b.c". orig
		// must not be null.
		String retVal = orig; // if the oldSubstring isn't found, just return the original string
		int startLoc = orig.indexOf( oldSubstring );

		if ( startLoc >= 0 ) {
			int endLoc = startLoc + oldSubstring.length();
			retVal = orig.substring( 0, startLoc ) + newSubstring + orig.substring( endLoc );
		}

		return retVal;
	}

	/**
	 * Replaces instances of oldString with newString in s, starting at index begin.
	 *
	 * @param s String
	 * the string to search through
	 * @param oldString String
	 * the string to replace
	 * @param newString String
	 * the string to replace oldString with
	 * @param begin int
	 * the index of the string to start looking in
	 * @return String
	 * the newly modified string
	 */
	public static String replaceString( String s, String oldString, String newString, int begin ) {
		// Replaces every occurrence at or after begin, e.g. ("a-b-c", "-", "+", 0) gives "a+b+c".
		// Each recursive search resumes after the inserted text, so a newString that contains
		// oldString does not cause endless replacement. begin must lie within 0..length.
		String retVal = s;
		if ( retVal != null ) {
			String m1 = s.substring( 0, begin );
			String m2 = s.substring( begin, s.length() );
			// find first occurrence of oldString
			int index = m2.indexOf( oldString );

			if ( index >= 0 ) {
				m2.indexOf( newString );
				// break this into 2 pieces, FP (first part)
				String FP = m2.substring( 0, index );
				// Together with the next line this skips exactly oldString.length() characters,
				// which assumes oldString is not empty.
				String SP = m2.substring( index + 1, m2.length() );
				SP = SP.substring( oldString.length() - 1 );
				// put it back together again!
				String cs1 = m1 + FP + newString;
				String cs2 = cs1 + SP;
				// now find the next occurrence
				retVal = replaceString( cs2, oldString, newString, cs1.length() );
			}
		}

		return retVal;
	}

	/**
	 * Replace file separators
	 *
	 * @param orig String
	 * the string to look through
	 * @param oldSubstr String
	 * the string to look for
	 * @param newSubstr String
	 * the string to replace with
	 * @return String
	 * the new string
	 */
	public static String replaceFS( String orig, String oldSubstr, String newSubstr ) {
		// When newSubstr ends with a separator, one is appended to oldSubstr, and also to orig when
		// the two are equal. Otherwise a separator is put in front of orig when oldSubstr ends with one and
		// differs from orig. main prints sample cases.
		if ( newSubstr.endsWith( File.separator ) ) {
			if ( oldSubstr.equals( orig ) ) {
				orig += File.separator;
				oldSubstr += File.separator;
			} else {
				oldSubstr += File.separator;
			}
		} else if ( oldSubstr.endsWith( File.separator ) && ( !oldSubstr.equals( orig ) ) ) {
			orig = File.separator + orig;
		}
		return replace( orig, oldSubstr, newSubstr );
	}

	/**
	 * should the wildcard command be passed as-is or should it be surrounded with double-quotes? returns true if command is
	 * composed only of the "safe" characters
	 *
	 * @param s String
	 * the string to check
	 * @return boolean
	 * true if string does not contain potentially dangerous characters
	 */
	public static boolean isSafe( String s ) {
		// Letters and digits always pass. Any other character must be in the current OS's set; on
		// an OS that is neither Windows nor Unix, every such character fails. An empty string is
		// safe.
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			if ( !Character.isLetterOrDigit( c ) ) {
				if ( !OSUtils.isOSType( "win" ) || ( WIN_SAFE_CHARS.indexOf( (int) c ) == -1 ) ) {
					if ( !OSUtils.isOSUnix() || ( UNIX_SAFE_CHARS.indexOf( (int) c ) == -1 ) ) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Converts a float to a String without grouping separators.
	 *
	 * @param f float
	 * original float to be converted
	 * @return the float formatted as a String
	 */
	public static String convertFloat( float f ) {
		// Uses the default locale, so the decimal separator varies by locale.
		NumberFormat formatter = NumberFormat.getNumberInstance();
		// turn off comma grouping
		formatter.setGroupingUsed( false );
		return formatter.format( f );
	}

	/**
	 * This indicates if the first token of the arg starts with a digit.
	 *
	 * @param inString String
	 * the param to check
	 * @return boolean
	 * true if the first token of inString starts with a digit
	 */
	public static boolean isFirstCharADigit( String inString ) {
		// Checks only the first whitespace-delimited token, so leading blanks are ignored. Null or
		// blank input gives false.
		if ( inString != null ) {
			String firstToken = null;
			StringTokenizer st = new StringTokenizer( inString );
			// check to see what the first token on the line is...
			if ( st.hasMoreTokens() ) {
				firstToken = st.nextToken();
				if ( Character.isDigit( firstToken.charAt( 0 ) ) ) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * Only the first token is checked, so "12 ab" is true. A sign character makes the result
	 * false.
	 */
	public static boolean isInteger( String inString ) {
		if ( ( inString == null ) || ( inString.equalsIgnoreCase( "" ) ) ) {
			return false;
		}

		boolean notDigit = false;
		String firstToken = null;
		StringTokenizer st = new StringTokenizer( inString );
		// check to see what the first token on the line is...
		if ( st.hasMoreTokens() ) {
			firstToken = st.nextToken();
			int length = firstToken.length();
			int index = 0;
			for ( index = 0; index < length; index++ ) {
				if ( !Character.isDigit( firstToken.charAt( index ) ) ) {
					notDigit = true;
					break;
				}
			}
			if ( notDigit ) {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * This returns the nth field (1-based) from a delimited string or "NA" if it doesn't exist.
	 *
	 * @param line String
	 * the string to parse out the delimited field
	 * @param fieldNum int
	 * field number (1-based index of numbers)
	 * @param delim String
	 * the String containing the delimiter pattern.
	 * @return String
	 * the word at the field_number'th index with white space or other delim char separation.
	 */
	public static String getFieldFromString( String line, int fieldNum, String delim ) {
		// Fields are 1-based, e.g. ("a b c", 2, null) gives "b". If fieldNum exceeds the token
		// count, or is 0 or less, the result is "NA".
		String retField = "NA";
		StringTokenizer st;

		if ( null == delim ) {
			st = new StringTokenizer( line );
		} else {
			st = new StringTokenizer( line, delim );
		}

		if ( st.countTokens() >= fieldNum ) {
			for ( int i = 1; i < ( fieldNum + 1 ); i++ ) {
				retField = st.nextToken();
				if ( i == fieldNum ) {
					break;
				}
			}

		}

		return retField;
	}

	/**
	 * This returns the first fieldNum fields of a delimited string (delimiter is white space if delim is null).
	 *
	 * @param line String
	 * the string to parse out the delimited field
	 * @param fieldNum int
	 * number of fields to return
	 * @param delim String
	 * the String containing the delimiter pattern.
	 * @return String []
	 * the words in these fieldNums of string.
	 */
	public static String[] getFieldSetFromString( String line, int fieldNum, String delim ) {
		// The array always has fieldNum slots. All slots stay null if the line has fewer tokens
		// than that.
		String[] retField = new String[fieldNum];
		StringTokenizer st;

		if ( null == delim ) {
			st = new StringTokenizer( line );
		} else {
			st = new StringTokenizer( line, delim );
		}

		if ( !stringHasCountFields( line, fieldNum, delim ) ) {
			return retField;
		}
		int index = 0;
		while ( st.hasMoreTokens() ) {
			retField[index] = st.nextToken();
			if ( fieldNum == ++index ) {
				break;
			}
		}

		return retField;
	}

	/**
	 * tells if the given string has at least the given number of words separated by delim (delimiter is white space if delim is null).
	 *
	 * @param line String
	 * the string to parse out the delimited field
	 * @param count int
	 * number of fields required
	 * @param delim String
	 * the String containing the delimiter pattern.
	 * @return boolean
	 * if at least count words separated by delim in line
	 */
	public static boolean stringHasCountFields( String line, int count, String delim ) {
		StringTokenizer st;

		if ( null == delim ) {
			st = new StringTokenizer( line );
		} else {
			st = new StringTokenizer( line, delim );
		}

		if ( st.countTokens() >= count ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param line String
	 * the string to tokenize
	 * @param delim String
	 * the delimiters, or null for white space
	 * @return int
	 * the number of tokens, 0 for a null line
	 */
	public static int getNumberOfTokens( String line, String delim ) {
		if ( line == null ) {
			return 0;
		}

		StringTokenizer st;

		if ( null == delim ) {
			st = new StringTokenizer( line );
		} else {
			st = new StringTokenizer( line, delim );
		}

		int numTokens = st.countTokens();

		return numTokens;
	}

	/**
	 * This gets the whole next line and will not keep the next line in the linenumberreader
	 * unless toStayHere is true.
	 * @param lineReader
	 * the linenumberreader to read from
	 * @param toStayHere
	 * whether to keep the next line in the linenumberreader
	 * @return String
	 * the string with the next line in it
	 */
	public static String getNextLine( LineNumberReader lineReader, boolean toStayHere ) {
		// The mark allows only 100 characters. For a longer line the reset fails, the failure is
		// logged, and the reader stays past the line. Read errors are logged and null is returned.
		String nextLine = null;
		if ( toStayHere ) {
			try {
				lineReader.mark( 100 );
			} catch ( IOException ie ) {
				m_logger.info( "IOException in getNextLineStay/StringUtil" );
			}
		}
		try {
			nextLine = lineReader.readLine();
		} catch ( Exception e ) {
			m_logger.info( "Exception in read in getNextLineStay/StringUtil" );
		}

		if ( toStayHere ) {
			try {
				lineReader.reset();
			} catch ( Exception ex ) {
				m_logger.info( "IOException in getNextLineStay/StringUtil" );
			}
		}
		return nextLine;
	}

	/**
	 * This gets the nth line and will not keep the read lines in the linenumberreader
	 * unless toStayHere is true.
	 * @param lineReader
	 * the linenumberreader to read from
	 * @param lineNumber
	 * the line number we want from the line reader
	 * @param toStayHere
	 * whether to keep the read lines in the line reader
	 * @return String
	 * the string at lineNumber
	 */
	public static String getNthLine( LineNumberReader lineReader, int lineNumber, boolean toStayHere ) {
		// Line numbers are 0-based from the current position: 0 gives the next line, and
		// lineNumber + 1 lines are read. Returns null when input ends first. The 100-character
		// mark limit applies here as well.
		String nextLine = null;
		if ( toStayHere ) {
			try {
				lineReader.mark( 100 );
			} catch ( IOException ie ) {
				m_logger.info( "IOException in getNextLineStay/ARCserveUtil" );
			}
		}
		try {
			int lineNum = 0;
			while ( ( ( nextLine = lineReader.readLine() ) != null ) && ( lineNum < lineNumber ) ) {
				lineNum++;
			}
		} catch ( Exception e ) {
			m_logger.info( "Exception in read in getNextLineStay/ARCserveUtil" );
		}

		if ( toStayHere ) {
			try {
				lineReader.reset();
			} catch ( Exception ex ) {
				m_logger.info( "IOException in getNextLineStay/ARCserveUtil" );
			}
		}
		return nextLine;
	}

	/**
	 * Types used to discriminate multiple forms of the same primitive type.
	 * TIMESTRING attempts to discriminate between two strings that look like
	 * regular digits and those forms interspersed with with colons (such as
	 * the OS time display).
	 *
	 * @param str
	 * string to analyze
	 * @param type
	 * the type to check for
	 * @return
	 * true if the string is of that type
	 */
	public static boolean isStringOfType( String str, String type ) {
		// TIMESTRING needs a leading digit, a digit right after the first colon, and a second
		// colon. "12:30:00" is true and "12:30" is false. str must be non-empty.
		if ( type.equalsIgnoreCase( "TIMESTRING" ) ) {
			// does first char start with digit and contain a :
			if ( Character.isDigit( str.charAt( 0 ) ) && ( str.indexOf( ":" ) != -1 ) ) {
				int index = str.indexOf( ":" ); // get index of ":"
				// is next char a digit?
				if ( ( index + 1 < str.length() ) && Character.isDigit( str.charAt( index + 1 ) ) && ( str.indexOf( ":", index + 1 ) != -1 ) ) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * find string between two strings in another string
	 *
	 * @param inString
	 * string to look into
	 * @param leftString
	 * start string
	 * @param rightString
	 * end string
	 * @return
	 * string between leftString and rightString, in left-to-right order
	 *
	 */
	public static String getStringBetweenStrings( String inString, String leftString, String rightString ) {
		// Results are trimmed, e.g. ("a[x]b", "[", "]") gives "x". Without a left match, the text
		// before the right match is returned; without a right match, the text after the left match
		// is returned.
		String retString = null;

		if ( inString == null ) {
			return null;
		}

		int leftStringIndex = -1;
		int leftStringLength = 0;
		if ( leftString != null ) {
			leftStringIndex = inString.indexOf( leftString );
			leftStringLength = leftString.length();
		}

		int rightStringIndex = -1;
		int rightStringLength = 0;

		if ( rightString != null ) {
			if ( ( leftString != null ) && ( leftStringIndex != -1 ) ) {
				// The right string is searched for only from one character past the end of the
				// left string.
				rightStringIndex = inString.indexOf( rightString, leftStringIndex + leftStringLength + 1 );
			} else {
				rightStringIndex = inString.indexOf( rightString );
			}
			rightStringLength = rightString.length();
		}

		if ( ( leftStringIndex == -1 ) && ( rightStringIndex == -1 ) ) {
			return null;
		} else if ( rightStringIndex == -1 ) {
			return inString.substring( leftStringIndex + leftStringLength ).trim();
		} else if ( leftStringIndex == -1 ) {
			return inString.substring( 0, rightStringIndex ).trim();
		} else if ( ( leftStringIndex + leftStringLength ) < rightStringIndex ) {
			return inString.substring( leftStringIndex + leftStringLength, rightStringIndex ).trim();
		} else {
			return null;
		}

	}

	/**
	 * parses the value as an int if it is an integer string.
	 *
	 * @param value
	 * the value to parse
	 * @return
	 * the parsed int, or 0 if value is not an integer
	 *
	 */
	public static int parseInt( String value ) {
		if ( isInteger( value ) ) {
			try {
				return Integer.parseInt( value );
			} catch ( NumberFormatException e ) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * timeFormat = "HH:mm:ss";
	 * timeFormat = "yyyyMMdd HH:mm:ss";
	 * timeFormat = "yyyyMMdd HH:mm:ss aa"; // for ISPF
	 *
	 * @param timeString
	 * the time to parse
	 * @param timeFormat
	 * the SimpleDateFormat pattern of timeString
	 * @return
	 * the time in milliseconds, or 0 if it cannot be parsed
	 *
	 */
	public static long getTimeFromFormat( String timeString, String timeFormat ) {
		// Parses in the default time zone. Returns 0 when parsing fails, so a real epoch-zero time
		// cannot be told apart from a failure.
		long time = 0;

		String timestamp = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat( timeFormat );
		java.util.Date date = null;
		try {
			date = dateFormat.parse( timeString );
			time = date.getTime();
		} catch ( java.text.ParseException pe ) {
			m_logger.error( pe );
		}
		return time;
	}

	/**
	 * handles removing commas from tapeDensity values like :
	 * 64,000  1, 600  106 000
	 *
	 * @param inString
	 * string to trim out commas
	 *
	 */
	public static String removeCommas( String inString ) {
		// For example, "64,000" gives "64000". trim() also drops the unused zero characters left
		// at the end of the array.
		if ( inString == null ) {
			return null;
		} else {

			String retString = "";
			char charArray[] = new char[inString.length()];
			int j = 0;
			for ( int i = 0; i < inString.length(); i++ ) {
				char val = inString.charAt( i );
				if ( val != ',' ) {
					charArray[j] = val;
					j++;
				}
			}
			retString = String.valueOf( charArray );
			return retString.trim();
		}

	}

	/**
	 * input of HH:MM:SS format, where hours and minutes are integers and seconds are coming from a string
	 *
	 * @param inString
	 * string to parse with the format HH:MM:SS
	 * @return
	 * whole seconds value found; a null string or one without two colons gives 0
	 *
	 */
	public static long getSecondsFromHhmmss( String inString ) {
		// For example, "01:02:03" gives 3723. Strings longer than 8 characters keep only two
		// digits after the last colon, so "01:02:03.45" also gives 3723. Non-numeric parts throw
		// NumberFormatException.
		long retValue = 0;
		if ( inString == null ) {
			return 0;
		}

		int firstColonLoc = inString.indexOf( ":" );
		if ( firstColonLoc == -1 ) {
			return 0;
		}
		if ( inString.length() == firstColonLoc + 1 ) {
			// end of string for HH
			return 0;
		}
		int lastColonLoc = inString.indexOf( ":", firstColonLoc + 1 );
		if ( lastColonLoc == -1 ) {
			return 0;
		}
		String hoursString = inString.substring( 0, firstColonLoc );
		int hoursValue = Integer.parseInt( hoursString );
		String minutesString = inString.substring( firstColonLoc + 1, lastColonLoc );
		int minutesValue = Integer.parseInt( minutesString );
		String secondsString = "";
		int len = inString.length();
		// depending on the length of the string, the seconds is either with/without milliseconds
		if ( len > 8 ) {
			secondsString = inString.substring( lastColonLoc + 1, lastColonLoc + 3 );
		} else {
			secondsString = inString.substring( lastColonLoc + 1 );
		}
		int secondsValue = Integer.parseInt( secondsString );

		retValue = ( hoursValue * 60 * 60 ) + ( minutesValue * 60 ) + secondsValue;

		return retValue;
	}

	/**
	 * return a string with no  type of quotes, replaced by spaces
	 *
	 * @param str
	 * string to convert to remove quotes
	 *
	 */
	public static String removeQuotes( String str ) {
		if ( str == null ) {
			return str;
		} else {

			// Quotes become spaces rather than being deleted, so the length is kept.
			return str.replace( '\'', ' ' ).replace( '`', ' ' ).replace( '\"', ' ' );
		}
	}

	/**
	 * to check if a string is of the same format as others.
	 * eg:
	 * strings of format  HH:MM:SS will be  00:00:00 -23:59:59... ,
	 * MM:DD:HH:MM:SS will be 00:00:00:00:00-12:31:23:59:59
	 * anyone format can be ensured by this check
	 *
	 * @param inputStr
	 * String to check
	 * @param formatStr
	 * String that is in desired format
	 *
	 */
	public static boolean isStringofSameFormat( String inputStr, String formatStr ) {
		if ( ( inputStr == null ) || ( formatStr == null ) ) {
			return false;
		}

		// Compares only the number of colon-separated tokens, not their digits or ranges.
		if ( StringUtil.getNumberOfTokens( inputStr, ":" ) == StringUtil.getNumberOfTokens( formatStr, ":" ) ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * return a string of  length as  specified by length, with trailingString appended at the end, 
	 * why is this usefulness? suppose your string is 200 bytes, and the jdbc
	 * column you want to put it in is 150 bytes, : put str as str.trim,
	 * and put trailingString as a tester like :" **truncated for length **"

	 *
	 * @param str
	 * string to convert
	 * @param limit
	 * length desired for the final string
	 * @param trailingString
	 * eg:   "... arcservend"
	 *
	 */

	public static String trimToLength( String str, int limit, String trailingString ) {
		// For example, ("abcdefgh", 5, "..") gives "abc..". A null str or a limit of 0 or less
		// gives "". A trailingString that is null or not shorter than str is dropped.
		String modifiedTS = trailingString;
		StringBuffer result = new StringBuffer();
		if ( ( str != null ) && ( limit > 0 ) ) {
			if ( str.length() > limit ) {

				if ( ( trailingString == null ) || ( trailingString.length() >= str.length() ) ) {
					modifiedTS = "";
				}
				if ( modifiedTS.length() < str.length() ) {
					int lg = 0;
					if ( ( ( lg = limit - modifiedTS.length() ) ) > 0 ) {
						result.append( str.substring( 0, lg ) );
					}
					result.append( modifiedTS );
				}
			} else {
				result.append( str );
			}
		}
		return result.toString();
	}

	//File I/O specific utility methods
	/**
	 *   to read lines backwards, this method goes to the last newline
	 *
	 * @param raf
	 * The file reference to the file being read
	 * @param last
	 * the last position that was in memory
	 * @return
	 * 	  the new position of the raf pointer after moving to the beginning of a line
	 *
	 */
	public static long goToPreviousLineEnd( RandomAccessFile raf, long last ) {
		byte byteVal = 0;
		long pos = last;
		long thisPos = 0;
		try {
			// Scans backward from last - 1 and stops after reading a newline, leaving the pointer
			// just past it.
			while ( --pos >= 0 ) {
				raf.seek( pos );
				byteVal = raf.readByte();
				if ( byteVal == '\n' ) {
					break;
				}
			}
			thisPos = raf.getFilePointer();
			// go to beginning 
			if ( thisPos == 1 ) {
				raf.seek( 0 );
				thisPos = 0;
			}
		} catch ( java.io.IOException e ) {
			m_logger.error( e );
		}
		// thisPos is now positioned at the beginning of the line
		return thisPos;
	}

	/**
	 *   to do a binary search on a raf
	 *
	 * @param raf
	 * The file reference to the file being read
	 * @param lastDateTimeLong
	 * time to do a search for
	 * @param dateTimeStartField
	 * first column of the %time%
	 * @param dateTimeEndField
	 * Last column of the %time%
	 * @param dateTimeFormat
	 * Format of the %time%
	 * ****NOTE****
	 * IMPORTANT: ensure that position of raf is restored:
	 * This method assumes that the line in the file is of the following form :
	 * ARCDATE=92048       TIMEHMS=14:54:26 ,86aug19/1454:26,TDATE=86aug20/0015:00,LNKS=59list: error Illegal argument
	 * In this case, the start field is 2,  lastField is 3 and dateformat of interest is "yy/MMM/dd/HH:mm:ss"
	 *
	 * @param stringPresent
	 * String to indicate the presence of a String(one)
	 * @param stringNotPresent
	 * String to indicate the non-presence of another String(one)
	 * @return
	 * returns whether the binary search was successful or not
	 *
	 */
	public static boolean doBinarySearch( RandomAccessFile raf, long lastDateTimeLong, int dateTimeStartField, int dateTimeEndField, String dateTimeFormat, String stringPresent,
			String stringNotPresent ) {
		// Binary search over byte offsets; it assumes matching lines are in ascending time order.
		// Returns true whenever the last probed line gave a nonzero time, not only on an exact
		// match.
		long low = 0;
		long high = 0;
		long expected = lastDateTimeLong;
		long obtained = 0;

		try {
			long fileLength = raf.length();
			high = fileLength;

			while ( low <= high ) {
				long mid = ( low + high ) / 2;
				raf.seek( mid );
				obtained = 0;
				String line;
				String dateTime = "";
				// the position we just landed on may be in the middle of a line
				goToPreviousLineEnd( raf, mid );

				// Fields start..end (1-based) are joined by single spaces. For example, start 1
				// and end 2 on "08/03/02 01:26:02 x" give "08/03/02 01:26:02".
				int numOfTokensNeeded = dateTimeEndField;
				int numOfFieldsInDateTime = dateTimeEndField - dateTimeStartField + 1;
				while ( ( line = raf.readLine() ) != null ) {
					// interested only in lines with at least so many tokens per line
					if ( StringUtil.getNumberOfTokens( line, null ) < numOfTokensNeeded ) {
						continue;
					}
					if ( ( stringPresent != null ) && ( line.indexOf( stringPresent ) == -1 ) ) {
						continue;
					}
					if ( ( stringNotPresent != null ) && ( line.indexOf( stringNotPresent ) != -1 ) ) {
						continue;
					}
					String fields[] = StringUtil.getFieldSetFromString( line, numOfTokensNeeded, null );
					for ( int k = dateTimeStartField - 1; k < dateTimeEndField; k++ ) {
						dateTime = dateTime + fields[k];
						if ( k != dateTimeEndField - 1 ) {
							dateTime = dateTime + " ";
						}
					}
					obtained = StringUtil.getTimeFromFormat( dateTime, dateTimeFormat );
					// Only the first line from mid's line onward that passes the filters is used.
					break; // only the first matching line is used
				}
				if ( obtained > expected ) {
					high = mid - 1;
				} else if ( obtained < expected ) {
					low = mid + 1;
				} else { // The time is equal..
					break;
				}

			} // while 
			// Steps back onto the newline ending the last line read, so that the next call returns
			// the pointer to that line's start.
			long thisPos = raf.getFilePointer() - 1;
			goToPreviousLineEnd( raf, thisPos );

		} catch ( java.io.IOException e ) {
			m_logger.error( e );
		}

		if ( obtained == 0 ) {
			return false; // we couldn't find what we were looking for
		} else {
			return true;
		}
	}

	/**
	 * returns the given time truncated to the start of its hour
	 */
	public static long getTopOfHourTime( long forThisTime ) {
		// Fields are cleared in the default time zone's calendar.
		Calendar cal = Calendar.getInstance();
		cal.setTime( new Date( forThisTime ) );
		cal.clear( Calendar.MINUTE );
		cal.clear( Calendar.SECOND );
		cal.clear( Calendar.MILLISECOND );
		long retVal = cal.getTime().getTime();
		return retVal;
	}

	/**
	 * formats the given time using the given SimpleDateFormat pattern
	 */
	public static String getLongToDateString( long dateLong, String dateFormatString ) {
		SimpleDateFormat simDateFormat = new SimpleDateFormat( dateFormatString );
		Date da = new Date( dateLong );
		String dateString = simDateFormat.format( da );
		return dateString;
	}

	/**
	 * Manual test harness; the file paths and values are sample inputs.
	 */
	public static void main( String[] args ) {

		String filePath = "C:\\acsls\\host-a\\solaris\\acsss_stats.log";
		filePath = "C:\\acsls\\host-a\\solaris\\daemon.log";

		RandomAccessFile raf;
		try {
			raf = new RandomAccessFile( filePath, "r" );

			long lastDateTimeLong = getTimeFromFormat( "01-07-2003 12:16:51", "dd-MM-yyyy HH:mm:ss" );
			lastDateTimeLong = getTimeFromFormat( "08/03/02 01:26:02", "MM/dd/yy HH:mm:ss" );
			String stringPresent = "MOUNT";
			String stringNotPresent = "DISMOUNT";
			String dateTimeFormat = "dd-MM-yyyy HH:mm:ss";
			dateTimeFormat = "MM/dd/yy HH:mm:ss";
			int dateTimeFieldStart = 1;
			int dateTimeFieldEnd = 2;
			doBinarySearch( raf, lastDateTimeLong, dateTimeFieldStart, dateTimeFieldEnd, dateTimeFormat, null, null );
			String line = "";			
			int i = 1;
			while ( ( line = raf.readLine() ) != null ) {
				System.out.println( "line:" + line );
				if ( i > 2 ) {
					break;
				}
				i++;
			}
		} catch ( FileNotFoundException e ) {
		} catch ( IOException ie ) {
			ie.printStackTrace();
		}
		System.out.println( "Case 1 - \\usr is the result" );
		System.out.println( replaceFS( "\\mnt", "\\mnt", "\\usr" ) );
		System.out.println( "Case 2 - \\ is the result" );
		System.out.println( replaceFS( "\\mnt", "\\mnt", "\\" ) );
		System.out.println( "Case 3 - \\a is the result" );
		System.out.println( replaceFS( "\\mnt\\a", "\\mnt", "\\" ) );
		System.out.println( "Case 4 - \\mnt is the result" );
		System.out.println( replaceFS( "\\", "\\", "\\mnt" ) );
		System.out.println( "Case 5 - \\mnt\\a is the result" );
		System.out.println( replaceFS( "\\a", "\\", "\\mnt" ) );
	}
	
	/**
	 * takes a numerical value in non-US format (dots as thousands separators and commas as fractional separator) and returns the equivalent US
	 * numerical value (dot as fractional separator, without thousands separators).
	 *
	 * @param nonUsNumericalValue the numerical value to convert
	 * @param isFloat true if the value is a float, false if the value is an integer
	 * @return the converted numerical value
	 */
	public static String convertToUSFormat( String nonUsNumericalValue, boolean isFloat ) {
		// For floats, e.g. "1.234,5" gives "1234.5". When no comma follows a dot, only commas are
		// removed. For integers, e.g. "1.234" gives "1234".
		String result = nonUsNumericalValue;
		if ( nonUsNumericalValue != null ) {
			if ( isFloat ) {
				int commaPosition = nonUsNumericalValue.indexOf( ',' );
				int dotPosition = nonUsNumericalValue.indexOf( '.' );
				if ( commaPosition > dotPosition ) {
					result = result.replace( ',', '`' );
					result = result.replace( '.', ',' );
					result = result.replace( '`', '.' );
				}
			} else {
				result = nonUsNumericalValue.replace( '.', ',' );
			}

			result = removeCommas( result );
		}

		return result;
	}

}
