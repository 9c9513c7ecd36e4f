package mod.sys.backup.tsm;

import com.tektools.utils.TimeConversions;
import com.tektools.utils.os.OSUtils;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Map;

import mod.sys.backup.util.BackupTrap;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.ExternalCommandImpl;
import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * Runs one "select * from db" through dsmadmc in a long-lived shell and fills a TSMDb from its
 * list output, one "KEY: value" line at a time.
 */
public class TSM_Cmd_db extends ExternalCommandImpl {
	private static Logger m_Logger = Logger.getLogger(TSM_Cmd_db.class
			.getName());

	private TSMInstance m_TsmInputs = null;
	private TSMDb m_TsmDb = null;
	private Map m_TsmFieldToMemberVariableMap = null;

	private float m_pctUtilized;
	private float m_percentageThreshold;

	/**
	 * initializes a mapping between TSM column names and the corresponding java
	 * bean properties used to populate a TSMDb
	 */
	private void initTsmFieldToMemberVariableMap() {
		m_TsmFieldToMemberVariableMap = new Hashtable();

		// Map TSM column names to the matching member variable names
		m_TsmFieldToMemberVariableMap.put("AVAIL_SPACE_MB", "avilSpaceMb");
		m_TsmFieldToMemberVariableMap.put("CAPACITY_MB", "capacityMb");
		m_TsmFieldToMemberVariableMap
				.put("MAX_EXTENSION_MB", "maxExtensionMb");
		m_TsmFieldToMemberVariableMap
				.put("MAX_REDUCTION_MB", "maxReductionMb");
		m_TsmFieldToMemberVariableMap.put("PAGE_SIZE", "pageSize");
		m_TsmFieldToMemberVariableMap.put("USABLE_PAGES", "usablePages");
		m_TsmFieldToMemberVariableMap.put("USED_PAGES", "usedPages");
		m_TsmFieldToMemberVariableMap.put("PCT_UTILIZED", "pctUtilized");
		m_TsmFieldToMemberVariableMap.put("MAX_PCT_UTILIZED", "maxPctUtilized");
		m_TsmFieldToMemberVariableMap.put("PHYSICAL_VOLUMES",
				"physicalVolumes");
		m_TsmFieldToMemberVariableMap.put("BUFF_POOL_PAGES", "buffPoolPages");
		m_TsmFieldToMemberVariableMap.put("TOTAL_BUFFER_REQ", "totalBufferReq");
		m_TsmFieldToMemberVariableMap.put("CACHE_HIT_PCT", "cacheHitPct");
		m_TsmFieldToMemberVariableMap.put("CACHE_WAIT_PCT", "cacheWaitPct");
		m_TsmFieldToMemberVariableMap
				.put("BACKUP_RUNNING", "backupRunning");
		m_TsmFieldToMemberVariableMap
				.put("BACKUP_TYPE", "backupType");
		m_TsmFieldToMemberVariableMap
				.put("NUM_BACKUP_INCR", "numBackupIncr");
		m_TsmFieldToMemberVariableMap
				.put("BACKUP_CHG_MB", "backupChgMb");
		m_TsmFieldToMemberVariableMap
				.put("BACKUP_CHG_PCT", "backupChgPct");
		m_TsmFieldToMemberVariableMap
				.put("LAST_BACKUP_DATE", "lastBackupDate");
	}

	/**
	 * Initializes the TSM_Cmd_db object
	 * 
	 * @param tsmInputs -
	 *            Specified by the user via the webpage
	 */
	public TSM_Cmd_db(TSMInstance tsmInputs) {
		// getShellCommand is called twice because super must come first; both calls return the
		// same pair, and on Unix the argument is null.
		super(getShellCommand()[0], getShellCommand()[1], true);
		initTsmFieldToMemberVariableMap();
		this.m_TsmInputs = tsmInputs;
		// The shell must be running before any writeToProcess call, so exec comes after the map
		// and inputs are set.
		exec();

		// Make sure we are looking in the right place
		writeToProcess("@echo off\n");
		if (!OSUtils.isOSUnix()) {
			String driveLetter = StringUtil.getFieldFromString(m_TsmInputs
					.getDsmadmcPath(), 1, ":");
			// On Windows "cd" alone does not switch drives, so the text before the first colon of
			// the dsmadmc path is issued as a drive change first.
			writeToProcess(shellArg(driveLetter) + ":\n");
		}
		String command = "cd " + shellArg(m_TsmInputs.getDsmadmcPath()) + "\n";
		writeToProcess(command);
	}

	/**
	 * Quotes a value so that the shell passes it on as literal text
	 * 
	 * @param value
	 * @return
	 */
	private static String shellArg(String value) {
		String text = String.valueOf(value);
		// A line break would end the current shell line and start a new command, so such values
		// are rejected rather than escaped.
		if (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
			throw new IllegalArgumentException(
					"Line breaks are not allowed in TSM settings");
		}
		StringBuffer escaped = new StringBuffer();
		boolean unix = OSUtils.isOSUnix();
		if (unix) {
			escaped.append('\'');
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (unix && c == '\'') {
				// Inside single quotes nothing can be escaped, so a quote closes the string, adds
				// an escaped quote and reopens it: it's becomes 'it'\''s'.
				escaped.append("'\\''");
				continue;
			}
			// cmd.exe has no quoting that stops every metacharacter, so each one is prefixed with
			// a caret instead; other characters pass unchanged.
			if (!unix && "^&|<>()%\"!".indexOf(c) >= 0) {
				escaped.append('^');
			}
			escaped.append(c);
		}
		if (unix) {
			escaped.append('\'');
		}
		return escaped.toString();
	}

	/**
	 * Returns the shell and its argument for the current OS
	 * 
	 * @return
	 */
	private static String[] getShellCommand() {
		String[] result = new String[2];

		result[0] = "cmd"; // Default - assume Windows;
		result[1] = "/K";

		if (OSUtils.isOSUnix()) {
			result[0] = "/usr/bin/ksh";
			result[1] = null;
		}

		return result;
	}

	/**
	 * runs the db query, sends a threshold trap if needed and publishes the
	 * result
	 * 
	 */
	public void executeQuery() {
		String instancePrefix = "";
		String query = "";

		// Append the -se parameter to each query command
		instancePrefix = " -se=" + shellArg(m_TsmInputs.getInstanceName()) + " ";

		if (OSUtils.isOSUnix()) {
			// On Unix the select is double quoted so ksh passes the words and the asterisk as one
			// argument; cmd needs no quotes here.
			query = instancePrefix + "\"select * from db\"";
		} else {
			query = instancePrefix + "select * from db";
		}

		String[] cmds = new String[2];
		// the dsmadmc of dsmadmcPath, the directory the shell changed to
		cmds[0] = "." + java.io.File.separator + "dsmadmc -id=" + shellArg(m_TsmInputs.getUser()) + " -password="
				+ shellArg(m_TsmInputs.getPassword()) + " -DISPL=LIS " + query + "\n";
		// The echoed marker tells parseLine the dsmadmc output is over; it must match the string
		// parseLine compares against exactly.
		cmds[1] = "echo End Of Session\n";
		// The true flag is passed along with the commands; the fields read below are expected to
		// be filled by parseLine once signalDataIsReady has been called.
		writeToProcess(cmds, true);
		m_Logger.warn("In TSM_Cmd_db.parseLine() ... done executing query");

		// Publish the TSM data structure to a XML file
		if (m_TsmDb != null) {

			// Float.parseFloat throws on a null or non-numeric value, so a row without
			// PCT_UTILIZED ends the method before anything is written.
			m_pctUtilized = Float.parseFloat(m_TsmDb.getPctUtilized());
			// get the user configured percentage
			m_percentageThreshold = Float.parseFloat(m_TsmInputs
					.getDbThreshold().toString());
			m_Logger.info("TSM_Cmd_db.executeQuery() m_pctUtilized "
					+ m_pctUtilized
					+ "percentageThreshold set in the TSM configuration page is :"
					+ m_percentageThreshold);

			String timeStamp = TimeConversions.formatDate(Long.parseLong(""
					+ System.currentTimeMillis()), "EEE MM/dd/yyyy HH:mm:ss");
			// The check is inclusive: with a threshold of 80, a utilization of exactly 80.0 sends
			// the trap.
			if (m_pctUtilized >= m_percentageThreshold) {

				String hostName = "localhost";

				try {
					hostName = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException uhe) {
					m_Logger.error(
							"TSM_Cmd_db.executeQuery() unable to determine the hostname",
							uhe);
					// The trap is still sent when the host name cannot be found, carrying
					// "localhost" instead.
					hostName = "localhost";
				}

				// create the BackupTrap for the event
				BackupTrap buTrap = new BackupTrap(hostName, timeStamp,
						m_percentageThreshold, "TSM DB", 5);
				try {
					// send the trap
					BackupUtil.sendTsmDBandLOGThresholdTrap(buTrap);
				} catch (IOException ie) {
					m_Logger
							.error("IOException caught in TSM_Cmd_db class");
				}
			}

			// write out the output to file.
			TSMOutputter.writeDbXml(m_TsmDb, m_TsmInputs.getInstanceName());
		}
	}

	/**
	 * Tells ExternalCommandImpl that we don't want any environment variables
	 * set.
	 * 
	 */
	public String[] getEnvironmentVariables() {
		return (null);
	}

	/**
	 * parses the line and process accordingly
	 * 
	 */
	public void parseLine(String line) {
		// parseLine() - assumes the only lines we are getting are from this
		// specific query

		if (line.compareTo("End Of Session") == 0) {
			signalDataIsReady();
		} else if (StringUtil.stringHasCountFields(line, 2, ":")) {
			int colonIndex = line.indexOf(":");
			String key = StringUtil.getFieldFromString(line, 1, ":").trim();
			String value = line.substring(colonIndex + 1).trim();

			try {
				if (key.equals("AVAIL_SPACE_MB")) {
					// AVAIL_SPACE_MB is taken as the first column of a row, so it starts a new
					// TSMDb; lines seen before it are dropped because m_TsmDb is still null.
					m_TsmDb = new TSMDb();
				} else if (key.equals("LAST_BACKUP_DATE") && !value.equals("")) {
					// The date is stored as milliseconds in text form; an empty date is passed on
					// as an empty string.
					long dateTime = StringUtil.getTimeFromFormat(value,
							"yyyy-MM-dd HH:mm:ss.SSSSSS");
					value = String.valueOf(dateTime);
				}

				// Invokes setter method on TSMDb object
				String memberVariableName = (String) m_TsmFieldToMemberVariableMap
						.get(key);
				// Keys not in the map are skipped silently, as are reflection failures in the
				// setter below.
				if (m_TsmDb != null && memberVariableName != null) {
					m_TsmDb.setMemberVariable(memberVariableName, value);
				}
			} catch (IllegalAccessException ie) {
			} catch (IntrospectionException oe) {
			} catch (InvocationTargetException ve) {
			}
		}

	}

}
