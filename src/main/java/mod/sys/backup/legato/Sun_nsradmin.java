/*
 * Collects NetWorker resource data by writing small nsradmin input scripts into a per-instance
 * temporary directory and running nsradmin on them through the shell given to the superclass. Each
 * start…Cmd method sets m_type, writes its script once, resets m_keyValues, installs an XML
 * serializer in the inherited xs field and hands the command line to writeToProcess. Output lines
 * come back through parseLine, which feeds them to parseInfo until a line starting with
 * TEKTOOLSDONE arrives. parseInfo rebuilds "key: value;" attributes into m_keyValues and passes
 * each finished record to the matching get…Info method. At the done marker the last record is
 * handled, XML is generated and signalDataIsReady is called, so m_type must not change while a
 * command's output is still being parsed.
 */
package mod.sys.backup.legato;

import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Map;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.GeneralStorageProfilerXmlSerializer;

import org.apache.log4j.Logger;

public class Sun_nsradmin extends LegatoNsradminParser implements BackupConstants {

	private static Logger m_logger = Logger.getLogger(Sun_nsradmin.class.getName());

	/**
	 * Decides which script-file name parseInfo filters out and which get…Info handler gets a
	 * record; set by each start…Cmd before its command runs and compared ignoring case, so
	 * "client" matches "Client".
	 */
	private String m_type;
	
	/**
	 * Attributes of the record being parsed; replaced by a fresh map at each command start,
	 * cleared after every record, and returned as-is by every start…Cmd.
	 */
	Hashtable m_keyValues = null;


	private boolean m_waitingForMoreData = false;
	
	/**
	 * An output line equal to this text, ignoring case, is dropped without touching the buffer or
	 * the map.
	 */
	private String errMessage = "nsradmin: RPC error: Remote system error";
	
	public static final String _CLIENT_INFO_ = "lgtclient";
	
	private String m_key = "";

	private String m_value = "";
	
	/**
	 * Holds a partial attribute across output lines until a line containing a semicolon completes
	 * it.
	 */
	private StringBuffer m_strBuf = new StringBuffer();

	/**
	 * Volume map from BackupLegatoImpl.getMediaInfo(), which the jukebox command fills with each
	 * jukebox's volumes.
	 */
	private Map m_Volumes = null;
	
	/**
	 * Replaced in the constructor by the nsradmin path under LegatoAgent's nsradmin directory.
	 */
	private String CMD = "nsradmin";
	
	private File m_workDir = null;
	
	/**
	 * Creates the working directory lazily, once per instance: /tmp is created if absent and a
	 * uniquely named directory with prefix tt is made inside it, so all commands of one instance
	 * share one set of script files.
	 */
	private File getWorkDir() throws IOException {
		if (m_workDir == null) {
			File tmpDir = new File("/tmp");
			if (!tmpDir.exists()) {
				tmpDir.mkdir();
			}
			m_workDir = Files.createTempDirectory(tmpDir.toPath(), "tt").toFile();
			m_workDir.deleteOnExit();
		}
		return m_workDir;
	}
	
	public Sun_nsradmin() {
		// The shell is /bin/sh on Linux and /usr/bin/sh on other systems.
		super(OSUtils.isOSType("linux")? "/bin/sh":"/usr/bin/sh", null);
		CMD=LegatoAgent.getLegatoNsradminDir()+File.separator+"nsradmin";
	}

	/**
	 * Lists NSR client resources. The script is written only if the file is missing, so a second
	 * call on the same instance reuses it. If an exception occurs before the map is replaced, the
	 * previous command's map, or null, is returned.
	 */
	public Hashtable startClientCmd() {
		try {

			File destDir = getWorkDir();
			
			m_type = "client";			
			File tempFile = new File(destDir.getPath() + File.separator + "tt" + m_type + ".txt");

			if (!tempFile.exists()) {
				PrintWriter out = new PrintWriter(new FileWriter(tempFile));
				// Makes nsradmin print resource IDs along with the client attributes.
				out.println("option Resource ID");

				// On Linux and HP-UX the script ends after the print line; on other systems a quit
				// command follows on the same line.
				if (OSUtils.isOSType("linux") || OSUtils.isOSType("hpux")) {
					out.print("print type:NSR client;\n");
				} else {
					out.print("print type:NSR client; quit");
				}
				out.close();
			}

			if (tempFile.exists()) {
				m_keyValues = new Hashtable();
				
				
				xs = new GeneralStorageProfilerXmlSerializer(
				        "ClientInfomationSet",
				        "ClientInformation",
				        "id");

				// The script path is quoted so a space in the directory path does not split the
				// argument.
				writeToProcess(CMD + " -c -i " + "\"" + destDir.getPath() + File.separator + tempFile.getName() + "\"");
				
			}	    	
		} catch (Exception e) {
			// Failures are logged and reported as a backup-module device status trap instead of
			// being thrown, and the method still returns m_keyValues.
			m_logger.info("Sun_nsradmin.startNsradminCmd(): Exception caught-->" + e.toString());
			m_logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("Sun_nsradmin.startNsradminCmd() Exception caught");
		}
		return m_keyValues;
	}

	/**
	 * Same flow as startClientCmd for NSR pool resources, without the resource-ID option.
	 */
	public Hashtable startPoolCmd() {
		try {

			File destDir = getWorkDir();
			
			m_type = "pool";			
			File tempPoolFile = new File(destDir.getPath() + File.separator + "ttpool.txt");

			if (!tempPoolFile.exists()) {
				PrintWriter out = new PrintWriter(new FileWriter(tempPoolFile));

				if (OSUtils.isOSType("linux") || OSUtils.isOSType("hpux")) {
					out.print("print type:NSR pool;\n");
				} else {
					out.print("print type:NSR pool; quit");
				}
				out.close();
			}

			if (tempPoolFile.exists()) {
				m_keyValues = new Hashtable();

				xs = new GeneralStorageProfilerXmlSerializer(
				        "PoolInfomationSet",
				        "PoolInformation",
				        "id");
				
				writeToProcess(CMD + " -c -i " + "\"" + destDir.getPath() + File.separator + tempPoolFile.getName() + "\"");
				
			}	    	

			System.out.println("Sun_nsradmin.startNsradminCmd(): END of Pool Info ");
		} catch (Exception e) {
			m_logger.info("Sun_nsradmin.startNsradminCmd(): Exception caught-->" + e.toString());
			m_logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("Sun_nsradmin.startPoolCmd() Exception caught");
		}

		return m_keyValues;
	}

	/**
	 * Device listing; the script first sets the Hidden and Dynamic options so those attributes are
	 * printed too.
	 */
	public Hashtable startDeviceCmd() {
		try {

			File destDir = getWorkDir();
			
			m_type = "device";			
			File tempDeviceFile = new File(destDir.getPath() + File.separator + "ttdeviceHiddenDynOption.txt");

			if (!tempDeviceFile.exists()) {
				PrintWriter out = new PrintWriter(new FileWriter(tempDeviceFile));

				if (OSUtils.isOSType("linux") || OSUtils.isOSType("hpux")) {
					out.print("option Hidden;Dynamic \n print type:NSR device;\n");
				} else {
					out.print("option Hidden;Dynamic \n print type:NSR device; quit");
				}
				out.close();
			}

			if (tempDeviceFile.exists()) {
				m_keyValues = new Hashtable();
				
				xs = new GeneralStorageProfilerXmlSerializer(
				        "DeviceInformationSet",
				        "DeviceInformation",
				        "id");
				
				writeToProcess(CMD + " -c -i " + "\"" + destDir.getPath() + File.separator + tempDeviceFile.getName() + "\"");
				
			}
			
		} catch (Exception e) {
			m_logger.info("Sun_nsradmin.startDeviceCmd(): Exception caught-->" + e.toString());
			m_logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("Sun_nsradmin.startDeviceCmd() Exception caught");
		}

		return m_keyValues;
	}

	/**
	 * Schedule listing, following the same flow as startPoolCmd.
	 */
	public Hashtable startScheduleCmd() {
		try {
			File destDir = getWorkDir();
			
			m_type = "schedule";			
			File tempScheduleFile = new File(destDir.getPath() + File.separator + "ttschedule.txt");

			System.out.println("tempScheduleFile: "+tempScheduleFile.getPath());

			if (!tempScheduleFile.exists()) {
				PrintWriter out = new PrintWriter(new FileWriter(tempScheduleFile));

				if (OSUtils.isOSType("linux") || OSUtils.isOSType("hpux")) {
					out.print("print type:NSR schedule;\n");
				} else {
					out.print("print type:NSR schedule; quit");
				}
				out.close();
			}

			if (tempScheduleFile.exists()) {
				m_keyValues = new Hashtable();
				
				xs = new GeneralStorageProfilerXmlSerializer(
				        "ScheduleInformationSet",
				        "ScheduleInformation",
				        "id");
				
				writeToProcess(CMD + " -c -i " + "\"" + destDir.getPath() + File.separator + tempScheduleFile.getName() + "\"");
				
			}
			
			
			System.out.println("Sun_nsradmin.startScheduleCmd(): END of Schedule Info ");
		} catch (Exception e) {
			m_logger.info("Sun_nsradmin.startScheduleCmd(): Exception caught-->" + e.toString());
			m_logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("Sun_nsradmin.startScheduleCmd() Exception caught");
		}


		return m_keyValues;
	}

	/**
	 * Directive listing; parseInfo keeps the indentation of directive body lines, as its directive
	 * branch shows.
	 */
	public Hashtable startDirectiveCmd() {
		try {

			File destDir = getWorkDir();
			
			m_type = "directive";			
			File tempDirectiveFile = new File(destDir.getPath() + File.separator + "ttdirective.txt");

			System.out.println("tempDirectiveFile: "+tempDirectiveFile.getPath());

			if (!tempDirectiveFile.exists()) {
				PrintWriter out = new PrintWriter(new FileWriter(tempDirectiveFile));

				if (OSUtils.isOSType("linux") || OSUtils.isOSType("hpux")) {
					out.print("print type:NSR directive;\n");
				} else {
					out.print("print type:NSR directive; quit");
				}
				out.close();
			}

			if (tempDirectiveFile.exists()) {
				m_keyValues = new Hashtable();
				
				xs = new GeneralStorageProfilerXmlSerializer(
				        "DirectiveInformationSet",
				        "DirectiveInformation",
				        "id");
				
				writeToProcess(CMD + " -c -i " + "\"" + destDir.getPath() + File.separator + tempDirectiveFile.getName() + "\"");
				
			}
			
			
			System.out.println("Sun_nsradmin.startScheduleCmd(): END of Directive Info ");
		} catch (Exception e) {
			m_logger.info("Sun_nsradmin.startDirectiveCmd(): Exception caught-->" + e.toString());
			m_logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("Sun_nsradmin.startDirectiveCmd() Exception caught");
		}


		return m_keyValues;
	}

	/**
	 * Fetches the media map first so that parseLine can attach each jukebox's volumes to it. No
	 * serializer is installed here, and the done marker ends with getVolumeInfo instead of
	 * generateXml.
	 */
	public Hashtable startJukeboxCmd() {
		try {
			m_Volumes = BackupLegatoImpl.getMediaInfo();

			File destDir = getWorkDir();
			
			m_type = "jukebox";			
			File tempJukeboxFile = new File(destDir.getPath() + File.separator + "ttjukebox.txt");

			System.out.println("tempJukeboxFile: "+tempJukeboxFile.getPath());

			if (!tempJukeboxFile.exists()) {
				PrintWriter out = new PrintWriter(new FileWriter(tempJukeboxFile));

				if (OSUtils.isOSType("linux") || OSUtils.isOSType("hpux")) {
					// Hidden attributes are requested before the jukebox resources are printed.
					out.print("option Hidden \n print type:NSR jukebox;\n");
				} else {
					out.print("option Hidden \n print type:NSR jukebox; quit");
				}
				out.close();
			}

			if (tempJukeboxFile.exists()) {
				m_keyValues = new Hashtable();
				writeToProcess(CMD + " -c -i " + "\"" + destDir.getPath() + File.separator + tempJukeboxFile.getName() + "\"");
				
			}
			
			
			System.out.println("Sun_nsradmin.startJukeboxCmd(): END of Jukebox Info ");
		} catch (Exception e) {
			m_logger.warn("Sun_nsradmin.startJukeboxCmd(): Exception caught-->" + e.toString());
			m_logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("Sun_nsradmin.startJukeboxCmd() Exception caught");
		}

		return m_keyValues;
	}

	
	
	/**
	 * Group listing, following the same flow as startPoolCmd.
	 */
	public Hashtable startGroupCmd() {
		try {

			File destDir = getWorkDir();
			
			m_type = "group";			
			File tempGroupFile = new File(destDir.getPath() + File.separator + "ttgroup.txt");

			if (!tempGroupFile.exists()) {
				PrintWriter out = new PrintWriter(new FileWriter(tempGroupFile));

				if (OSUtils.isOSType("linux") || OSUtils.isOSType("hpux")) {
					out.print("print type:NSR group;\n");
				} else {
					out.print("print type:NSR group; quit");
				}
				out.close();
			}

			if (tempGroupFile.exists()) {
				m_keyValues = new Hashtable();

				xs = new GeneralStorageProfilerXmlSerializer(
				        "GroupInformationSet",
				        "GroupInformation",
				        "id");
				
				writeToProcess(CMD + " -c -i " + "\"" + destDir.getPath() + File.separator + tempGroupFile.getName() + "\"");				
			}

			m_logger.info("Sun_nsradmin.startGroupCmd(): END of Group Info ");
		} catch (Exception e) {
			m_logger.info("Sun_nsradmin.startGroupCmd(): Exception caught-->" + e.toString());
			m_logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("Sun_nsradmin.startGroupCmd() Exception caught");
		}

		return m_keyValues;
	}
	
	/**
	 * Reads the server's NSR resource; the show line limits output to type, version and name, and
	 * m_type is "NSR" to match parseLine's dispatch. Unlike the other commands, the nsradmin path
	 * itself is quoted, -c is not passed, and stopExec is called once writeToProcess returns.
	 */
	public Hashtable startVersionCmd() {
		try {
			File destDir = getWorkDir();
			
			m_type = "NSR";			
			
			File tempVersionFile = new File(destDir.getPath() + File.separator + "ttversion.txt");

			if (!tempVersionFile.exists()) {
				PrintWriter out = new PrintWriter(new FileWriter(tempVersionFile));

				if (OSUtils.isOSType("linux") || OSUtils.isOSType("hpux")) {
					out.print("show type; version;name \n print type: NSR;\n");
				} else {
					out.print("show type; version;name \n print type: NSR; quit");
				}
				out.close();
			}

			if (tempVersionFile.exists()) {
				m_keyValues = new Hashtable();
				
				xs = new GeneralStorageProfilerXmlSerializer(
				        "VersionInformationSet",
				        "VersionInformation",
				        "id");
				
				writeToProcess("\"" + CMD + "\"" + " -i " + "\"" + destDir.getPath() + File.separator + tempVersionFile.getName() + "\"");
				
			}
			
			stopExec();
			
			m_logger.info("Sun_nsradmin.startVersionCmd(): Done parsing Version Info ");
		} catch (Exception e) {
			m_logger.info("Sun_nsradmin.startVersionCmd(): Exception caught-->" + e.toString());
			m_logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("Sun_nsradmin.startVersionCmd() Exception caught");
		}
			
		return m_keyValues;
	}
	
	/**
	 * Receives each output line. A line starting with TEKTOOLSDONE finishes the command: the
	 * record still in m_keyValues goes to its handler, XML is generated under an lgt… tag and
	 * signalDataIsReady is called. Any other line goes to parseInfo.
	 */
	public void parseLine(String aLine) {
		try {
			
			if (aLine.startsWith("TEKTOOLSDONE")) {
				m_logger.info("Sun_nsradmin.parseLine(): DONE parsing nsradmin.");

				if (m_type.equalsIgnoreCase("Pool")) {
					getPoolInfo(m_keyValues);
					generateXml("lgtpool");
				} else if (m_type.equalsIgnoreCase("Client")) {
					getClientInfo(m_keyValues);
					generateXml("lgtclient");
				}  else if (m_type.equalsIgnoreCase("Device")) {
					getDeviceInfo(m_keyValues);
					generateXml("lgtdevice");
				} else if (m_type.equalsIgnoreCase("Schedule")) {
					getScheduleInfo(m_keyValues);
					generateXml("lgtschedule");
				} else if (m_type.equalsIgnoreCase("Directive")) {
					getDirectiveInfo(m_keyValues);
					generateXml("lgtdirective");
				} else if (m_type.equalsIgnoreCase("Jukebox")) {
					// name and volumes come from the last jukebox record; those volumes are
					// assigned to that jukebox in m_Volumes, then getVolumeInfo processes the
					// whole map.
					String name = (String)m_keyValues.get("name");
					String volumes = (String)m_keyValues.get("volumes");
					assignJukeboxToVolume(m_Volumes, name, volumes);
					getVolumeInfo(m_Volumes);
				} else if (m_type.equalsIgnoreCase("Group")) {
					getGroupInfo(m_keyValues);
					generateXml("lgtgroup");
				} else if (m_type.equalsIgnoreCase("NSR")) {
					getVersionInfo(m_keyValues);
					generateXml("lgtversion");
				}
				
				signalDataIsReady();
			} else {
				parseInfo(aLine);
			}
		} catch (Exception e) {
			m_logger.info("Sun_nsradmin.parseLine(): Exception caught-->" + e.toString());
			m_logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("Sun_nsradmin.parseLine() Exception caught");
		}
	}

	/**
	 * An attribute may span several lines and is complete only when a line contains a semicolon.
	 * Example: "volumes: a," then "b;" build " volumes: a, b;", which splits at the first colon
	 * into key "volumes" and value "a, b". A blank line after a stored record, with nothing
	 * pending in the buffer, ends that record.
	 */
	private void parseInfo(String aLine) {
		try {
			m_logger.debug("parseInfo: "+aLine);
			
			//Skips the remote RPC error line
			if(aLine.equalsIgnoreCase(errMessage)){
				return;
			}
					
			int s2 = 0;

			// Lines naming this command's script file are skipped, and empty lines add nothing to
			// the buffer; they only act as record separators below.
			if (aLine.indexOf("tt"+m_type+".txt") == -1 && aLine != null && aLine.length() > 0) {
			    // A semicolon anywhere in the line completes the pending attribute.
			    if ((s2 = aLine.lastIndexOf(";")) != -1) {

					m_strBuf.append(" " + aLine.trim());

					// Only the first colon splits, so later colons stay in the value; for " name:
					// foo;" the colon is at index 5, giving key "name".
					int s1 = m_strBuf.toString().indexOf(":");
					if (s1 != -1) {
						m_key = m_strBuf.substring(0, s1).trim();
						// Ending at length minus one drops the last buffered character, the
						// semicolon when the line ends with one; for " name: foo;" this yields "
						// foo", trimmed to "foo" when stored.
						m_value = NsrFileParser.cleanForUnicodeCharacters(m_strBuf
								.substring(s1 + 1, m_strBuf.length() - 1));

						// A version value starting with a backslash loses it after trimming; an
						// empty value makes charAt throw, which the catch below logs and reports.
						if (m_key.equalsIgnoreCase("version")) {
							m_value = m_value.trim();
							if (m_value.charAt(0) == '\\') {
								m_value = m_value.substring(1);
							}
						}

						m_keyValues.put(m_key, m_value.trim());
						m_logger.debug("Sun_nsradmin.parseInfo() m_key -> " + m_key
								+ ", m_value -> " + m_value);

						// Reset so the next line starts a new attribute.
						m_value = "";
						m_key = "";
						m_strBuf.setLength(0);
					}
				} else {
					// Directive body lines without << or >> keep their leading whitespace behind
					// five spaces, and each unfinished directive line is followed by a literal
					// backslash-n and spaces, so the stored directive text keeps its line layout.
					if (m_type.equals("directive") && aLine.indexOf("<<") == -1 && aLine.indexOf(">>") == -1) {
						m_strBuf.append("     " + aLine);
					} else {
						m_strBuf.append(" " + aLine.trim());
					}
					
					if (m_type.equals("directive"))
						m_strBuf.append(" \\n      ");
				}
			}

			// A blank line closes a record only when something has been stored and no attribute is
			// pending, so repeated blank lines do nothing once the map has been cleared.
			if (aLine != null && aLine.length() == 0 && m_keyValues.size() > 0 && m_strBuf.length() == 0) {

				if (m_type.equalsIgnoreCase("Pool")) {
					getPoolInfo(m_keyValues);
				} else if (m_type.equalsIgnoreCase("Client")) {
					getClientInfo(m_keyValues);
				}  else if (m_type.equalsIgnoreCase("Device")) {
					getDeviceInfo(m_keyValues);
				} else if (m_type.equalsIgnoreCase("Schedule")) {
					getScheduleInfo(m_keyValues);
				} else if (m_type.equalsIgnoreCase("Directive")) {
					getDirectiveInfo(m_keyValues);
				} else if (m_type.equalsIgnoreCase("Jukebox")) {
					// For jukeboxes a record only updates m_Volumes; getVolumeInfo runs once, at
					// the done marker.
					String name = (String)m_keyValues.get("name");
					String volumes = (String)m_keyValues.get("volumes");
					assignJukeboxToVolume(m_Volumes, name, volumes);
				} else if (m_type.equalsIgnoreCase("Group")) {
					getGroupInfo(m_keyValues);
				} else if (m_type.equalsIgnoreCase("NSR")) {
					getVersionInfo(m_keyValues);
				}
				// Cleared so the next record starts empty; the map object stays the one returned
				// by start…Cmd.
				m_keyValues.clear();
			}
		} catch (Exception e) {
			m_logger.info("Sun_nsradmin.parseInfo(): Exception caught-->" + e.toString());
			m_logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("Sun_nsradmin.parseInfo() Exception caught");
		}
	}
}
