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
 * Query the log summary from TSM and publish it
 */
public class TSM_Cmd_log extends ExternalCommandImpl {
	/**
	 * Same flow as the db query, but for "select * from log" into a TSMLog.
	 */
	private static Logger m_Logger = Logger.getLogger(TSM_Cmd_log.class
			.getName());

	private TSMLog m_TsmLog = null;
	private TSMInstance m_TsmInputs = null;
	private Map m_TsmFieldToMemberVariableMap = null;

	private float m_pctUtilized;
	private float m_percentageThreshold;

	/**
	 * initializes a mapping between TSM column names and the corresponding java
	 * bean properties used to populate a TSMLog
	 */
	private void initTsmFieldToMemberVariableMap() {
		m_TsmFieldToMemberVariableMap = new Hashtable();

		// Map TSM column names to the matching member variable names
		m_TsmFieldToMemberVariableMap.put("AVAIL_SPACE_MB", "availSpaceMb");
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
		m_TsmFieldToMemberVariableMap.put("LOG_POOL_PAGES", "logPoolPages");
		m_TsmFieldToMemberVariableMap
				.put("LOG_POOL_PCT_UTIL", "logPoolPctUtil");
		m_TsmFieldToMemberVariableMap
				.put("LOG_POOL_PCT_WAIT", "logPoolPctWait");
		m_TsmFieldToMemberVariableMap
				.put("CONSUMPTION_MB", "consumptionMb");
		// CONSUMPTION_DATE arrives as text and is turned into milliseconds by parseLine before
		// this setter is reached.
		m_TsmFieldToMemberVariableMap.put("CONSUMPTION_DATE",
				"consumptionDate");
	}

	/**
	 * Initializes the TSM_Cmd_log object
	 * 
	 * @param tsmInputs -
	 *            Specified by the user via the webpage
	 */
	public TSM_Cmd_log(TSMInstance tsmInputs) {
		// getShellCommand is called twice because super must come first; on Unix the argument is
		// null.
		super(getShellCommand()[0], getShellCommand()[1], true);
		// build the map of columns --> member variables
		initTsmFieldToMemberVariableMap();
		m_TsmInputs = tsmInputs;
		// The shell must be running before any writeToProcess call.
		exec();

		// Make sure we are looking in the right place
		writeToProcess("@echo off\n");
		if (!OSUtils.isOSUnix()) {
			String driveLetter = StringUtil.getFieldFromString(m_TsmInputs
					.getDsmadmcPath(), 1, ":");
			// On Windows "cd" does not change drives, so the part before the first colon of the
			// path is issued as a drive change first.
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
		// A line break would start a new shell command, so such values are rejected.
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
				// A single quote closes the quoted string, adds an escaped quote and reopens it:
				// it's becomes 'it'\''s'.
				escaped.append("'\\''");
				continue;
			}
			// cmd.exe metacharacters are each escaped with a caret.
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
	 * runs the log query, sends a threshold trap if needed and publishes the
	 * result
	 * 
	 */
	public void executeQuery() {

		String instancePrefix = "";
		String query = "";

		// Append the -se parameter to each query command
		instancePrefix = " -se=" + shellArg(m_TsmInputs.getInstanceName()) + " ";

		if (OSUtils.isOSUnix()) {
			// On Unix the select is double quoted so ksh keeps it as one argument, asterisk
			// included.
			query = instancePrefix + "\"select * from log\"";
		} else {
			query = instancePrefix + "select * from log";
		}

		String[] cmds = new String[2];
		// the dsmadmc of dsmadmcPath, the directory the shell changed to
		cmds[0] = "." + java.io.File.separator + "dsmadmc -id=" + shellArg(m_TsmInputs.getUser()) + " -password="
				+ shellArg(m_TsmInputs.getPassword()) + " -DISPL=LIS " + query + "\n";
		// The marker must match what parseLine tests for, or the end of the data is never
		// signalled.
		cmds[1] = "echo End Of Session\n";
		writeToProcess(cmds, true);
		m_Logger.warn("In TSM_Cmd_log.parseLine() ... done executing query");

		// publish to a XML file
		if (m_TsmLog != null) {
			// Float.parseFloat throws on a null or non-numeric value, which ends the method before
			// the XML is written.
			m_pctUtilized = Float.parseFloat(m_TsmLog.getPctUtilized());
			// get the user configured percentage
			m_percentageThreshold = Float.parseFloat(m_TsmInputs
					.getLogThreshold().toString());

			m_Logger.info("TSM_Cmd_log.executeQuery() m_pctUtilized "
					+ m_pctUtilized
					+ "percentageThreshold set in the TSM configuration page is :"
					+ m_percentageThreshold);

			String timeStamp = TimeConversions.formatDate(Long.parseLong(""
					+ System.currentTimeMillis()), "EEE MM/dd/yyyy HH:mm:ss");
			// Inclusive check: a utilization equal to the threshold sends the trap.
			if (m_pctUtilized >= m_percentageThreshold) {

				String hostName = "localhost";

				try {
					hostName = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException uhe) {
					m_Logger
							.error(
									"TSM_Cmd_log.executeQuery() unable to determine the hostname",
									uhe);
					hostName = "localhost";
				}

				// create the BackupTrap for the event
				BackupTrap buTrap = new BackupTrap(hostName, timeStamp,
						m_percentageThreshold, "TSM Log", 5);
				try {
					// send the trap
					BackupUtil.sendTsmDBandLOGThresholdTrap(buTrap);
				} catch (IOException ie) {
					m_Logger
							.error("IOException caught in TSM_Cmd_log class");
				}
			}
			// The XML is written whether or not a trap was sent.
			TSMOutputter.writeLogXml(m_TsmLog, m_TsmInputs
					.getInstanceName());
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
					// AVAIL_SPACE_MB starts a new TSMLog; lines before it are ignored because
					// m_TsmLog is still null.
					m_TsmLog = new TSMLog();
				} else if (key.equals("CONSUMPTION_DATE") && !value.equals("")) {
					long dateTime = StringUtil.getTimeFromFormat(value,
							"yyyy-MM-dd HH:mm:ss.SSSSSS");
					value = String.valueOf(dateTime);
				}

				// Invokes setter method on TSMLog object
				String memberVariableName = (String) m_TsmFieldToMemberVariableMap
						.get(key);
				// Unmapped keys and reflection failures are skipped silently.
				if (m_TsmLog != null && memberVariableName != null) {
					m_TsmLog.setMemberVariable(memberVariableName, value);
				}
			} catch (IllegalAccessException ie) {
			} catch (IntrospectionException oe) {
			} catch (InvocationTargetException ve) {
			}
		}
	}

}
