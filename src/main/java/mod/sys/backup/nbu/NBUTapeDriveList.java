/*
 * Runs tpconfig -dl once, during construction, from the directory NBU.getNBUVMBinDir() returns,
 * and parses its output into two maps: drive name to NBUTapeDrive, and drive index to drive name.
 * Each output line goes through processLine, which keeps labelled values in pending fields until a
 * blank line turns them into one NBUTapeDrive and clears them. Read or parse failures are logged
 * and raised as a device status trap through BackupUtil, and the maps keep whatever drives were
 * finished before the failure.
 */
package mod.sys.backup.nbu;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 *  @description  : This class gets the data from the NBUVMBINDIR using the tpconfig -dl CMD.  
 */
public class NBUTapeDriveList implements NBUConstants, NBUXMLFileNames {

	private Logger m_Logger = Logger.getLogger(NBUTapeDriveList.class.getName());

	/**
	 * String buffer that contains the xml.
	 */
	private StringBuffer xml = new StringBuffer();

	/**
	 * The tpconfig drive list command.
	 */
	public static final String CMD = "tpconfig -dl";
	/**
	 * Keyed by drive name, so a second block with the same name replaces the first.
	 */
	private Map drives = null;
	private boolean haveData = false;
	/**
	 * Stays null between blocks, which is what stops blank lines from producing a drive when no
	 * "Drive Name" line has been read.
	 */
	private String driveName;
	private String index;
	private String nonRewindDrivePath;
	private String type;
	private String status;
	private String sharedAccess;
	private String defn;
	private Map indexToDriveName = null;

	public NBUTapeDriveList() {
		// call exec here
		Process df = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
		String line = null;
		haveData = false;
		drives = new HashMap();
		indexToDriveName = new HashMap();
		try {
			String nbuBinDir = NBU.getNBUVMBinDir();
			System.out.println("NetBackup Tape Drive");
			// The command is passed as an argument array from NBUUtil.commandLine, so a directory
			// holding spaces stays a single argument.
			df = Runtime.getRuntime().exec(NBUUtil.commandLine(nbuBinDir, CMD));
            m_Logger.info("TapeDriveList CMD -> "+nbuBinDir + File.separator + CMD);
			is = df.getInputStream();
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
			driveName = null;
			index = "";
			nonRewindDrivePath = "";
			type = "";
			status = "";
			sharedAccess = "";
			defn = "";
			while ((line = br.readLine()) != null) {
				processLine(line.trim());
			}
			// a final blank line ends the last drive's block if the output lacked one
			processLine("");
		} catch (NoSuchElementException nsee) {
			m_Logger.warn("Line parsing when error occurred: " + line);
			m_Logger.error(nsee);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUTapeDriveList NoSuchElementException caught");
		} catch (IOException ioe) {
			m_Logger.error(ioe);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUTapeDriveList IOException caught");
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
			}
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			if (df != null)
				df.destroy();
		}
	}

	/**
	 * Each offset skips the label plus one separator character, e.g. "Index   3" gives
	 * substring(6) = "  3", then trim gives "3". A line holding only a label, such as "Index",
	 * makes substring throw; the catch below logs it and raises a trap, and parsing goes on with
	 * the next line.
	 */
	private void processLine(String line) {
		try {
			m_Logger.debug("NBUTapeDriveList.processLine() line -> " + line);
			int s1 = 0;
			// Branches are tested in order, so a line starting with an earlier label is never
			// checked for "Definition".
			if (line.startsWith("Drive Name")) {
				driveName = line.substring(11).trim();
			} else if (line.startsWith("Index")) {
				index = line.substring(6).trim();
			} else if (line.startsWith("NonRewindDrivePath")) {
				nonRewindDrivePath = line.substring(19).trim();
			} else if (line.startsWith("Type")) {
				type = line.substring(5).trim();
			} else if (line.startsWith("Status")) {
				status = line.substring(7).trim();
			} else if (line.startsWith("Shared Access")) {
				sharedAccess = line.substring(14).trim();
			} else if ((s1 = line.indexOf("Definition")) != -1) {
				// the label may be preceded by variable padding, so take
				// everything after wherever it is found
				defn = line.substring(s1 + "Definition".length()).trim();
			}

			// a blank line ends the current drive's block
			if (line != null && line.length() == 0 && driveName != null && driveName.length() > 0) {
				NBUTapeDrive drive = new NBUTapeDrive();
				drive.setDriveName(driveName);
				drive.setIndex(index);
				drive.setNonRewindDrivePath(nonRewindDrivePath);
				drive.setSharedAccess(sharedAccess);
				drive.setStatus(status);
				drive.setDefinition(defn);
				drive.setType(type);

				drives.put(driveName, drive);
				System.out.println("Drive name from drives map = " + driveName);
				// The index key goes through trimTabs, which strips only leading tab characters.
				indexToDriveName.put(trimTabs(index), driveName);

				driveName = null;
				index = "";
				nonRewindDrivePath = "";
				type = "";
				status = "";
				sharedAccess = "";
				defn = "";
			}
		} catch (Exception e) {
			m_Logger.warn("Line parsing when error occurred: " + line);
			m_Logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUTapeDriveList.processLine() Exception caught");
		}
	}

	/**
	 * Strips only leading space characters and returns the rest.
	 */
	public String trim(String s) {
		s.trim();
		int loc = 0;
		while (loc < s.length() && s.charAt(loc) == ' ')
			++loc;
		return s.substring(loc);

	}

	public String trimTabs(String s) {
		s.trim();
		int loc = 0;
		while (loc < s.length() && s.charAt(loc) == '\t')
			++loc;
		return s.substring(loc);

	}

	/**
	 * @return map of drive name to NBUTapeDrive
	 */
	public Map getDrives() {
		// Returns the live map, not a copy.
		return drives;
	}

	public Map getIndexToDriveName() {
		return indexToDriveName;
	}

	/**
	 * Replaces the index map wholesale; later calls to getIndexToDriveName return this map.
	 */
	public void setIndexToDriveName(Map indexToDriveName) {
		this.indexToDriveName = indexToDriveName;
	}

}
