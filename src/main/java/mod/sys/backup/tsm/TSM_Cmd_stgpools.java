/*
 * Runs the TSM admin client, dsmadmc, through a shell to select every storage pool, builds a
 * TSMStoragePools object per pool from the list-format output and passes the collected list to
 * TSMOutputter. The constructor starts the shell (cmd /K on Windows, ksh on Unix) and moves it
 * into the configured dsmadmc directory. executeQuery then writes the dsmadmc command followed by
 * an echo marker. Each output line reaches parseLine, which fills the current pool field by field
 * and stores it in m_StoragePools once CRCDATA is read. The echoed "End Of Session" line calls
 * signalDataIsReady.
 */
package mod.sys.backup.tsm;

import com.tektools.utils.os.OSUtils;

import java.util.ArrayList;
import java.util.List;

import mod.sys.backup.util.ExternalCommandImpl;
import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * Query information about storage pools from TSM and publish it
 */
public class TSM_Cmd_stgpools extends ExternalCommandImpl {

	private static Logger m_Logger = Logger.getLogger(TSM_Cmd_stgpools.class
			.getName());

	private TSMInstance m_TsmInputs = null;
	/**
	 * The pool being filled; parseLine replaces it with a new object on each STGPOOL_NAME line.
	 */
	private TSMStoragePools m_TsmStgpool = null;
	/**
	 * Completed pools in the order they were output; shared between parseLine, which fills it, and
	 * executeQuery, which publishes it.
	 */
	private List m_StoragePools = new ArrayList();

	/**
	 * Initializes the TSM_Cmd_stgpools object
	 * 
	 * @param tsmInputs -
	 *            Specified by the user via the webpage
	 */
	public TSM_Cmd_stgpools(TSMInstance tsmInputs) {
		// getShellCommand builds a fresh array on each call; on Unix the second element is null.
		super(getShellCommand()[0], getShellCommand()[1], true);

		m_TsmInputs = tsmInputs;
		// The shell is started before anything is written to it, because writeToProcess feeds the
		// running process.
		exec();

		// Make sure we are looking in the right place
		writeToProcess("@echo off\n");
		if (!OSUtils.isOSUnix()) {
			// For a path such as C:\tsm\bin, field 1 split on ":" is "C", so "C:" is sent to
			// switch drives; cmd's plain cd does not change the current drive.
			String driveLetter = StringUtil.getFieldFromString(m_TsmInputs
					.getDsmadmcPath(), 1, ":");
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
		// Each write is one shell line, so a line break inside a value would end the command early
		// and start another one.
		if (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
			throw new IllegalArgumentException(
					"Line breaks are not allowed in TSM settings");
		}
		StringBuffer escaped = new StringBuffer();
		boolean unix = OSUtils.isOSUnix();
		// On Unix the value is wrapped in single quotes, and each embedded quote becomes '\''
		// (close, escaped quote, reopen), so O'Neil becomes 'O'\''Neil'.
		if (unix) {
			escaped.append('\'');
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (unix && c == '\'') {
				escaped.append("'\\''");
				continue;
			}
			// On Windows a caret goes before each cmd metacharacter, so a&b becomes a^&b; a null
			// value has already become the text "null" through String.valueOf.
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

		// ksh gets no argument, so it reads its commands from standard input.
		if (OSUtils.isOSUnix()) {
			result[0] = "/usr/bin/ksh";
			result[1] = null;
		}

		return result;
	}

	/**
	 * runs the storage pool query and publishes the result
	 * 
	 */
	public void executeQuery() {

		String instancePrefix = "";
		String query = "";

		// Append the -se parameter to each query command
		instancePrefix = " -se=" + shellArg(m_TsmInputs.getInstanceName()) + " ";

		// Under ksh the select is wrapped in double quotes so it reaches dsmadmc as one argument
		// and * is not expanded as a file pattern.
		if (OSUtils.isOSUnix()) {
			query = instancePrefix + "\"select * from stgpools\"";
		} else {
			query = instancePrefix + "select * from stgpools";
		}

		String[] cmds = new String[2];
		// the dsmadmc of dsmadmcPath, the directory the shell changed to
		cmds[0] = "." + java.io.File.separator + "dsmadmc -id=" + shellArg(m_TsmInputs.getUser()) + " -password="
				+ shellArg(m_TsmInputs.getPassword()) + " -DISPL=LIS " + query + "\n";
		// The output of this echo is the line that parseLine matches to signal that the data is
		// complete.
		cmds[1] = "echo End Of Session\n";
		writeToProcess(cmds, true);
		m_Logger
				.warn("In TSM_Cmd_stgpools.parseLine() ... done executing query. Number of storage pools --> "
						+ m_StoragePools.size());

		// Write out the data structure to file.
		TSMOutputter.writeStgpoolsXml(m_StoragePools, m_TsmInputs
				.getInstanceName());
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
	 * parses one output line into the current storage pool; a pool is
	 * complete once its CRCDATA field has been read
	 * 
	 */
	public void parseLine(String line) {

		if (line.compareTo("End Of Session") == 0) {
			signalDataIsReady();
		} else if (StringUtil.stringHasCountFields(line, 2, ":")) {
			int colonIndex = line.indexOf(":");
			String key = StringUtil.getFieldFromString(line, 1, ":").trim();
			// The value is everything after the first colon, not field 2, so a value that has its
			// own colons, such as a time, stays whole.
			String value = line.substring(colonIndex + 1).trim();

			// A STGPOOL_NAME line starts a new pool, so every later field belongs to that pool
			// until the next name appears.
			if (key.equals("STGPOOL_NAME")) {
				m_TsmStgpool = new TSMStoragePools();
				m_Logger.info("In TSM_Cmd_stgpools.parseLine() "
						+ m_TsmInputs.getInstanceName()
						+ ":: Found storage pool " + value);
				m_TsmStgpool.setStgpoolName(value);
			} else if (key.equals("POOLTYPE")) {
				m_TsmStgpool.setPoolType(value);
			} else if (key.equals("DEVCLASS")) {
				m_TsmStgpool.setDevClass(value);
			} else if (key.equals("EST_CAPACITY_MB")) {
				m_TsmStgpool.setEstCapacityMb(value);
			} else if (key.equals("PCT_UTILIZED")) {
				m_TsmStgpool.setPctUtilized(value);
			} else if (key.equals("PCT_MIGR")) {
				m_TsmStgpool.setPctMigr(value);
			} else if (key.equals("PCT_LOGICAL")) {
				m_TsmStgpool.setPctLogical(value);
			} else if (key.equals("HIGHMIG")) {
				m_TsmStgpool.setHighMig(value);
			} else if (key.equals("LOWMIG")) {
				m_TsmStgpool.setLowMig(value);
			} else if (key.equals("MIGPROCESS")) {
				m_TsmStgpool.setMigProcess(value);
			} else if (key.equals("NEXTSTGPOOL")) {
				m_TsmStgpool.setNextStgPool(value);
			} else if (key.equals("MAXSIZE")) {
				m_TsmStgpool.setMaxSize(value);
			} else if (key.equals("ACCESS")) {
				m_TsmStgpool.setAccess(value);
			} else if (key.equals("DESCRIPTION")) {
				m_TsmStgpool.setDescription(value);
			} else if (key.equals("OVFLOCATION")) {
				m_TsmStgpool.setOvfLocation(value);
			} else if (key.equals("CACHE")) {
				m_TsmStgpool.setCache(value);
			} else if (key.equals("COLLOCATE")) {
				m_TsmStgpool.setCollocate(value);
			} else if (key.equals("RECLAIM")) {
				m_TsmStgpool.setReclaim(value);
			} else if (key.equals("MAXSCRATCH")) {
				m_TsmStgpool.setMaxScratch(value);
			} else if (key.equals("REUSEDELAY")) {
				m_TsmStgpool.setReuseDelay(value);
			} else if (key.equals("MIGR_RUNNING")) {
				m_TsmStgpool.setMigrRunning(value);
			} else if (key.equals("MIGR_MB")) {
				m_TsmStgpool.setMigrMb(value);
			} else if (key.equals("MIGR_SECONDS")) {
				m_TsmStgpool.setMigrSeconds(value);
			} else if (key.equals("RECL_RUNNING")) {
				m_TsmStgpool.setReclRunning(value);
			} else if (key.equals("RECL_VOLUME")) {
				m_TsmStgpool.setReclVolume(value);
			} else if (key.equals("CHG_TIME")) {
				String dateTimeString = "";
				// An empty CHG_TIME is stored as an empty string without parsing. Any other value
				// is stored as the decimal text of the long returned by getTimeFromFormat.
				if (!value.equals("")) {
					long dateTime = StringUtil.getTimeFromFormat(value,
							"yyyy-MM-dd HH:mm:ss.SSSSSS");
					dateTimeString = String.valueOf(dateTime);
				}
				m_TsmStgpool.setChgTime(dateTimeString);
			} else if (key.equals("CHG_ADMIN")) {
				m_TsmStgpool.setChgAdmin(value);
			} else if (key.equals("RECLAIMSTGPOOL")) {
				m_TsmStgpool.setReclaimStgPool(value);
			} else if (key.equals("MIGDELAY")) {
				m_TsmStgpool.setMigDelay(value);
			} else if (key.equals("MIGCONTINUE")) {
				m_TsmStgpool.setMigContinue(value);
			} else if (key.equals("DATAFORMAT")) {
				m_TsmStgpool.setDateFormat(value);
			} else if (key.equals("COPYSTGPOOLS")) {
				m_TsmStgpool.setCopyStgPools(value);
			} else if (key.equals("COPYCONTINUE")) {
				m_TsmStgpool.setCopyContinue(value);
			} else if (key.equals("CRCDATA")) {
				m_TsmStgpool.setCrcData(value);
				// A pool is added only when its CRCDATA line arrives. A pool whose output has no
				// CRCDATA line is never published.
				m_StoragePools.add(m_TsmStgpool);
				m_Logger
						.warn("In TSM_Cmd_stgpools.parseLine() "
								+ m_TsmInputs.getInstanceName()
								+ ":: Added new storage pool to m_StoragePools");
			}
		}
	}
}
