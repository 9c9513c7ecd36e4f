package mod.sys.backup.bex;

import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * Helper routines for collecting the Backup Express job log and job dat files
 * and for finding the creation time of a file.
 */
public class BEXUtil
{
	private static Logger m_Logger = Logger.getLogger( BEXUtil.class.getName() );
	
	/**
	 * Looks at the files that match the "bex*.dat" format and adds every file with the
	 * correct format to the ".dat" ArrayList that is returned.
	 */
	static ArrayList getJobDatFiles( String dir )
	{
		// The list holds bare file names as returned by File.list(), not paths; callers must join
		// them with dir.
		ArrayList datFiles = new ArrayList();
	
		File fileDir = new File( dir );
		if( ! fileDir.isDirectory() )
			return datFiles;
		
		String[] files = fileDir.list();
		// File.list() returns null on an I/O error even for a directory, which would throw here
		// rather than return the empty list.
		if( files.length == 0 )
			return datFiles;
	
		for( int i = 0 ; i < files.length ; i++ ) {
			// ".dat" may appear anywhere in the name, so "bex1.dat.old" is also accepted; only the
			// "bex" prefix is anchored.
			if( (files[i].indexOf( ".dat") != -1) && (files[i].startsWith("bex")) ) {
				datFiles.add( files[i] );
			}
		}
		
		return datFiles;
	}

	/**
	 * This method looks at the Backup Express job log directory and finds all of the log files
	 * whose name before ".log" is a hexadecimal number.
	 * It then returns an ArrayList of the found log files.
	 */
	static ArrayList getJobLogFiles( String dir )
	{
		ArrayList logFiles = new ArrayList();
	
		// Check to see the dir is a valid directory.
		File fileDir = new File( dir );
		if( ! fileDir.isDirectory() )
			return logFiles;
		
		// If there are no files in the directory then return the empty list.
		String[] files = fileDir.list();
		if( files.length == 0 )
			return logFiles;
	
		// Loop through all of the files in the directory, and look for *.log files.
		for( int i = 0 ; i < files.length ; i++ ) {
			int index = files[i].indexOf( ".log" );
			if( index != -1 ) {
				try {
					// The value is parsed only to test that the prefix is hexadecimal and is then
					// discarded. "1a2f.log" passes, "job.log" does not; an empty prefix (".log")
					// throws and is skipped, as does a prefix longer than 16 hex digits.
					Long.valueOf( files[i].substring( 0, index ), 16 );
					logFiles.add( files[i] );
				}
				catch( NumberFormatException nfe ) {
					// Not a hexadecimal job log name, skip it.
				}
			}
		}
		
		return logFiles;
	}

	/**
	 * This method returns the creation time of a file.
	 * On Windows, BackupUtil.getFileTimes( String ) is called to find the
	 * file creation time.
	 * Otherwise, the first line of the log file is parsed and the time stamp found
	 * on the line is used as the file creation time.
	 */
	static long getFileCreationTime( String path )
	{
		// Stays 0 when the first line cannot be read or its timestamp is not a number, so callers
		// see 0 for "unknown".
		long creationTime = 0;
		
		// On Windows the file times can be read directly.
		if( OSUtils.isOSType("win") ) {
			long[] fileTimes = BackupUtil.getFileTimes( path );
			// Index 0 of the array from getFileTimes is taken as the creation time.
			creationTime = fileTimes[0];
		}
		// Otherwise we will need to look at the log file line and parse out a time stamp
		else {
			LineNumberReader jlineReader = null;
			
			try {
				jlineReader = new LineNumberReader( new FileReader( path ) );
				// readLine returns null for an empty file; what getTimestamp does with null
				// decides whether this ends as 0 or an exception.
				String jline = jlineReader.readLine();
				String timestamp = BEXJobLogParser.getInstance().getTimestamp( jline );
				// The timestamp is expected as a decimal long; anything else falls to the
				// NumberFormatException handler and leaves 0.
				creationTime = Long.parseLong( timestamp );
			}
			catch( IOException ioe ) {
				m_Logger.error( ioe );
			}
			catch( NumberFormatException nfe ) {
				m_Logger.error( nfe );
			}
			finally {
				// Closing in finally releases the file handle on every path, including parse
				// failures.
				try {
					if( jlineReader != null )
						jlineReader.close();
				}
				catch( IOException ioe ) {
					m_Logger.error( ioe );
				}
			}
		}
		
		return creationTime;
	}
}
