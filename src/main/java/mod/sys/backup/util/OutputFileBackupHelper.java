package mod.sys.backup.util;

import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;

import java.io.File;

import org.apache.log4j.Logger;

public class OutputFileBackupHelper {
	private static Logger m_logger = Logger.getLogger( OutputFileBackupHelper.class.getName() );
	
	String outFileName;
	long lastBackup = 0;
	/**
	 * The field is static, so the 6-hour notification throttle is shared by every helper in this
	 * JVM.
	 */
	static long lastOutDirTooLargeTime = 0;
	     /**
		  * Construct new OutputFileBackupHelper.
		  */
		 public OutputFileBackupHelper( String outFileName ) {
			
			this.outFileName = outFileName;
		 }

		/**
	     * checks if an output file exists
	     * @return true if output file exists,false otherwise
	     * @throws SecurityException if it can't access the files
	     */
	    public boolean checkOutputFileExistence() throws SecurityException {
		boolean fileExists = false;
		try {
				// The existence check looks in the legato install directory, while the backup and
				// size checks use Module.getPath()/data.
				String outputDir = Module.getOption("settings.legato.legato_install_dir");
				String filename = outputDir + File.separator + outFileName;
				File fileObject = new File(filename);
				fileExists = fileObject.exists();
			} catch (ConfigurationException ce) {
				m_logger.error (ce);
			} catch (SecurityException se) {
				m_logger.error (se);
			}
		return fileExists;
	}

	/**
	 * Backs up the output file, if it is valid XML, to a time-stamped file name.
	 */
	public void backupOutputFile() {
		try {
			String outputDir = Module.getPath() + File.separator + "data";
			long 		fileIndex = getFileIndex();
			int lastDot = outFileName.lastIndexOf(".");
			// The name must contain a dot; otherwise lastIndexOf gives -1 and substring throws.
			// The backup always gets an ".xml" extension: "out.xml" at 1700000000000 becomes
			// "out1700000000000.xml".
			String realFilename = outFileName.substring (0 , lastDot);
			
			File orgFile = new File(outputDir + File.separator + outFileName);
			m_logger.info("OutputFileBackupHelper.backupOutputFile(): Checking file-->" + orgFile.getAbsolutePath() );
			if ( orgFile.exists() ) {
				if ( XMLValidator.getInstance().validateFile( orgFile.getAbsolutePath(), true ) == false ) {
					m_logger.info( "OutputFileBackupHelper.backupOutputFile(): Invalid XML file-->" + orgFile.getName() );
				}
				else {
					// The suffix is the current time in milliseconds, so two backups in the same
					// millisecond would collide and renameTo would fail.
					File newFile = new File(outputDir + File.separator + realFilename + fileIndex+".xml");
					if ( orgFile.renameTo( newFile ) == false ) {
						m_logger.info("OutputFileBackupHelper.backupOutputFile(): Error backing "+outFileName+" to "+realFilename+fileIndex+".xml");
					} else {
						// This is set only after a successful rename, so failures are retried on
						// the next check.
						lastBackup = System.currentTimeMillis();
						m_logger.info("OutputFileBackupHelper.backupOutputFile(): "+outFileName+" backed up to "+realFilename+fileIndex+".xml");
					}
				}			
			}
		} catch (ConfigurationException ce) {
			m_logger.error (ce);
		}
		// The size check runs even when nothing was backed up.
		checkSize();
	}
	
	/**
	 * Checks if the total size of output files are too large 
	 * Does not send trap if it was sent withing 6 hours already
	 */
	public void checkSize() {
		try {
			String outDir = Module.getPath() + File.separator + "data";

			long sizeMB = getDirectorySizeMB();
			long limit = 50;
			// Whole hours by integer division, so 6 hours 59 minutes counts as 6 and does not yet
			// pass "> 6". At first use the value is zero, so the hours since the epoch make the
			// first trap fire at once.
			long numHoursSinceNotification = (System.currentTimeMillis() - lastOutDirTooLargeTime) / 60L / 60L / 1000L;//hrs.
			m_logger.info ("sizeMB" + sizeMB);
			m_logger.info ("limit" + limit);
			m_logger.info ("numHoursSinceNotification" + numHoursSinceNotification);
			// 6 hours
			if ( sizeMB > limit && numHoursSinceNotification > 6 ) {
				lastOutDirTooLargeTime = System.currentTimeMillis();
				BackupUtil.sendOPDirTooLargeTrap (outDir, sizeMB);
			}
		} catch (com.tektools.kernel.config.ConfigurationException ce) {
				m_logger.error(ce);
		}
	}

	/**
	 * gets total size of output files in the dir in mega-bytes
	 * @return total size of files in mega-bytes
	 */
	private long getDirectorySizeMB() {
		long totalSizeBytes = 0;

		try {
			String outDir = Module.getPath() + File.separator + "data";
			File dir = new File ( outDir );
			String[] files = dir.list();

			if  (files != null) {
				int filesLen = files.length;
				for (int i = 0; i < filesLen; i++ ) {
					File f = new File (outDir + File.separator + files[i]);
					// Only top-level entries are summed; for subdirectories, File.length gives no
					// content size.
					totalSizeBytes += f.length();
				}
			}
		} catch (Exception e) {
			m_logger.error (e);
		}

		// Truncates to whole megabytes, so 50.9 MB counts as 50 and does not exceed the limit.
		return totalSizeBytes/1024/1024;
	}

	/**
	 * gets a suffix - a number which should be unique for the new parsed file
	 * @return time in milliseconds
	 */
	private long getFileIndex() {
		//using time could be problematic is time is set back
		long fileIndex = System.currentTimeMillis();

		return fileIndex;
	}

	/**
	 * Backups the output file if statsInterval or time since last backup is more than 1 hour
	 * @param statsInterval the number of minutes since the backup handler was last called 
	 * @param priority not used
	 */
	public void backUpIfRequired(long statsInterval, int priority) {
		// Until the first backup lastBackup is 0, so this gap is huge and the first call always
		// backs up.
		long timeSinceLastBackupMinutes = (System.currentTimeMillis() - this.getLastBackup()) / 60 / 1000; //minutes
		try {
			long outputBU = 1 * 60;//minutes
			m_logger.debug ("statsInterval" + statsInterval);
			// Backs up when either the stats interval or the time since the last backup is over 60
			// minutes; exactly 60 does not count.
			if (statsInterval > outputBU || timeSinceLastBackupMinutes > outputBU) {
				this.backupOutputFile();
			}
		} catch (com.tektools.kernel.config.ConfigurationException ce ) {
			m_logger.error( ce );
		}
	}
	
	public long getLastBackup() {
		return lastBackup;
	}
}
