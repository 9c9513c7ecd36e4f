/*
 * Loads the CommVault module settings from Module options once, in the constructor, and exposes
 * them through getters. The settings are the job log path, the install directory, the operational
 * flag, the two collection frequencies, the lookback days, the SQL Server connection parameters
 * inherited from SQLServerDBParameters, the database polling interval and a map of backup types.
 * The constructor throws CommVaultException when the job log path or install directory is missing,
 * or when the install directory is not a directory. Other settings fall back to defaults, or to
 * the placeholder "ttnull" for database parameters. Only the lookback days and polling interval
 * can be changed after construction, through their setters.
 */
package mod.sys.backup.commvault;

import com.tektools.agent.parser.ParserUtils;
import com.tektools.kernel.Module;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import mod.sys.backup.db.SQLServerDBParameters;

import org.apache.log4j.Logger;

/**
 * CommVaultConfigInfo holds information related to operational aspects i.e., frequencies data is collected etc., of
 * CommVault
 */
public class CommVaultConfigInfo extends SQLServerDBParameters {
	private String jobLogPath; // Path for jobmanager log file
	private int activityFrequencySeconds; // frequency to collect log data, in
	// seconds
	private int configFrequencySeconds; // frequency to collect backup config
	// info, in seconds
	private boolean status; // true status = operational, false status =
	// 'inoperational'
	private String installDir; // Install dir of commvault

	/**
	 * Stays null when the lookback option is absent. The constructor assigns the parsed value
	 * directly, so the setter's clamp of non-positive values to 3 does not apply at construction.
	 */
	private Integer hidden_minLookBackDays;

	/**
	 * Starts at 300; the constructor raises any configured value below 300 to 300.
	 */
	private long commvaultDBPollingIntervalSecs = 300L;
	
	/**
	 * Raw map from backup type key to its value, built from options of the form key|value.
	 */
	private Map buTypes;
	
	private String CN = "CommVaultConfigInfo";
	private Logger m_Logger = Logger.getLogger(CommVaultConfigInfo.class.getName());
	
	public CommVaultConfigInfo() throws CommVaultException {
		// check if logging dir is specified
		this.jobLogPath = Module.getOption("log.commvault_jobmanagerlog.file");
		// Every setting below is read only when the job log path is non-null and non-empty;
		// otherwise the final else branch throws.
		if ((this.jobLogPath != null) && (this.jobLogPath.equals("") == false)) {
			// check if required directory exists - install dir
			this.installDir = Module.getOption("settings.commvault.installDir");
			if ((this.installDir == null) || (this.installDir.length() <= 0)) {
				throw new CommVaultException("Install Dir is required.");
			}

			// Checked on the local file system, so a path to a regular file or a nonexistent path
			// fails here.
			if (!(new File(this.installDir)).isDirectory()) {
				throw new CommVaultException("Install Dir path is not a directory.");
			}

			// check for status, default is operational module (status =
			// true)
			this.status = true;
			String isOp = Module.getOption("settings.commvault.operational");
			if ((isOp != null) && (isOp.length() > 0)) {
				this.status = ParserUtils.to_boolean(isOp);
			}

			// how often to pull config info, in terms of seconds. default is
			// once a day
			this.configFrequencySeconds = (new Integer(Module.getOption("settings.commvault.configFrequencySeconds"))).intValue();
			// A configured value under 60, e.g. 30, becomes 86400 (one day); 60 or more is kept. A
			// non-numeric option makes the Integer constructor above throw NumberFormatException
			// out of this constructor.
			if (this.configFrequencySeconds < 60) {
				// anything less than 1 minute doesn't make sense
				this.configFrequencySeconds = 24 * 60 * 60; // 1 day; 86400
				// seconds
			}

			// how often to pull activity log info, in terms of seconds. default
			// is once in 5 minutes
			this.activityFrequencySeconds = (new Integer(Module.getOption("settings.commvault.activityFrequencySeconds"))).intValue();
			// Same rule as the config frequency: 45 becomes 300 (five minutes), while 600 stays
			// 600.
			if (this.activityFrequencySeconds < 60) {
				// anything less than 1 minute doesn't make sense
				this.activityFrequencySeconds = 5 * 60;
			}

			// get the min lookback days for activity data
			String minLookBack = Module.getOption("settings.commvault.hidden_minLookBackActivityDays");
			if (minLookBack != null) {
				// Taken as given, without the positivity check in setHidden_minLookBackDays;
				// non-numeric text throws NumberFormatException.
				this.hidden_minLookBackDays = new Integer(minLookBack);
			}

			// get database info for CommVault
			String dbServerName = Module.getOption("settings.commvault.dbServerName");
			// A missing option or the literal text "null" in any case is replaced by "ttnull" with
			// a warning. The same pattern repeats for each database setting below.
			if (dbServerName != null && !dbServerName.equalsIgnoreCase("null")) {
				setDBServerName(dbServerName);
			}
			else {
				m_Logger.warn(CN + ".CommVaultConfigInfo()-> dbServerName was " +
							dbServerName + ", will set it to ttnull");
				setDBServerName("ttnull");
			}

			String dbUserName = Module.getOption("settings.commvault.dbUserName");
			if (dbUserName != null && !dbUserName.equalsIgnoreCase("null")) {
				setDBUserName(dbUserName);
			}
			else {
				m_Logger.warn(CN + ".CommVaultConfigInfo()-> dbUserName was " +
						dbUserName + ", will set it to ttnull");
				setDBUserName("ttnull");
			}

			String dbPassword = Module.getOption("settings.commvault.dbPassword");
			if (dbPassword != null && !dbPassword.equalsIgnoreCase("null")) {
				setDBPassword(dbPassword);
			}
			else {
				m_Logger.warn(CN + ".CommVaultConfigInfo()-> dbPassword was " +
						dbPassword + ", will set it to ttnull");
				setDBPassword("ttnull");
			}

			String domainName = Module.getOption("settings.commvault.domainName");
			if (domainName != null && !domainName.equalsIgnoreCase("null")) {
				setWindowsDomainName(domainName);
			}
			else {
				m_Logger.warn(CN + ".CommVaultConfigInfo()-> domainName was " +
						domainName + ", will set it to ttnull");
				setWindowsDomainName("ttnull");
			}
			m_Logger.info(CN + ".CommVaultConfigInfo()-> domain name set as : " + getWindowsDomainName());

			String dbPort = Module.getOption("settings.commvault.dbPort");
			if (dbPort != null && !dbPort.equalsIgnoreCase("null")) {
				setDBPort(dbPort);
			}
			else {
				m_Logger.warn(CN + ".CommVaultConfigInfo()-> dbPort was " +
						dbPort + ", will set it to ttnull");
				setDBPort("ttnull");
			}

			String dbName = Module.getOption("settings.commvault.dbName");
			if (dbName != null && !dbName.equalsIgnoreCase("null")) {
				setDBName(dbName);
			}
			else {
				m_Logger.warn(CN + ".CommVaultConfigInfo()-> dbName was " +
						dbName + ", will set it to ttnull");
				setDBName("ttnull");
			}

			String dbPollingIntervalSecs = Module.getOption("settings.commvault.dbPollingIntervalSecs");
			if (dbPollingIntervalSecs != null && !dbPollingIntervalSecs.equalsIgnoreCase("null")) {
				// Trimmed before parsing so surrounding spaces are accepted, e.g. " 600 " parses
				// as 600.
				dbPollingIntervalSecs = dbPollingIntervalSecs.trim();
				this.commvaultDBPollingIntervalSecs = Long.parseLong(dbPollingIntervalSecs);

				// Values below the floor, e.g. 120, are raised to 300.
				if (this.commvaultDBPollingIntervalSecs < 300L) {
					m_Logger.warn(CN +
							".CommVaultConfigInfo()->Database polling frequency was less than the minimum, will use default" +
							" of " + 300 + " milliseconds");
					this.commvaultDBPollingIntervalSecs = 300L;
				}
			}
			else {
				// In this branch the field keeps its initial 300.
				m_Logger.warn(CN + ".CommVaultConfigInfo()-> dbPollingIntervalSecs was " +
						dbPollingIntervalSecs +
						", will use the default value" +
						" of " + 300 + " milliseconds");
			}
			
			String[] backupTypes = Module.getMultiOption("settings.commvault.buTypes.buType");
			buTypes = new HashMap();
			for(int i = 0; i < backupTypes.length; i++) {
				// split takes a regular expression, so the pipe is escaped. "FULL|Full Backup"
				// yields two fields and is stored. Entries without a pipe, with extra pipes, or
				// ending in a pipe (whose trailing empty field split drops) are skipped. A
				// repeated key keeps its last value.
				String[] fields = backupTypes[i].split("\\|");
				// skip if incorrect format
				if(fields.length == 2) {
					buTypes.put(fields[0], fields[1]);
					m_Logger.info(CN + ".CommVaultConfigInfo() backup Type Key->" + fields[0] +
							", Value->" + fields[1]);
				}
			}
		}
		else {
			throw new CommVaultException("jobLog path required -> " + jobLogPath);
		}
	}

	public int getActivityFrequencySeconds() {
		return activityFrequencySeconds;
	}

	public int getConfigFrequencySeconds() {
		return configFrequencySeconds;
	}

	public boolean isOperational() {
		return status;
	}

	public String getJobLogPath() {
		return jobLogPath;
	}

	public String getInstallDir() {
		return installDir;
	}

	public Integer getHidden_minLookBackDays() {
		return hidden_minLookBackDays;
	}

	/**
	 * Non-positive input such as 0 or -2 is stored as 3; a null argument throws
	 * NullPointerException from intValue.
	 */
	public void setHidden_minLookBackDays(Integer hidden_minLookBackDays) {
		if (hidden_minLookBackDays.intValue() <= 0) {
			// anything not positive doesn't make sense
			// 3 is used instead
			hidden_minLookBackDays = new Integer(3);
		}
		this.hidden_minLookBackDays = hidden_minLookBackDays;
	}

	public String getQloginPath() {
		// Appends the platform separator and "Base" to the install directory, e.g. "C:\CV" becomes
		// "C:\CV\Base" on Windows.
		return getInstallDir() + File.separator + "Base";
	}
	
	/**
	 * Dumps the operational settings at warn level so they appear even when info logging is off.
	 */
	void logInfo() {
		m_Logger.warn(this.CN + " contents");
		m_Logger.warn("   " + this.CN + " JobLogPath      -->" + getJobLogPath());
		m_Logger.warn("   " + this.CN + " Install Dir     -->" + getInstallDir());
		m_Logger.warn("   " + this.CN + " Status          -->" + isOperational());
		m_Logger.warn("   " + this.CN + " config Freq     -->" + getConfigFrequencySeconds());
		m_Logger.warn("   " + this.CN + " activity Freq   -->" + getActivityFrequencySeconds());
		m_Logger.warn("   " + this.CN + " min lookbackdays-->" + getHidden_minLookBackDays());
	}

	public long getCommvaultDBPollingIntervalSecs() {
		return commvaultDBPollingIntervalSecs;
	}

	/**
	 * Stores the value as given; unlike the constructor, it applies no 300 floor.
	 */
	public void setCommvaultDBPollingIntervalSecs(long commvaultDBPollingIntervalSecs) {
		this.commvaultDBPollingIntervalSecs = commvaultDBPollingIntervalSecs;
	}

	public Map getBuTypes() {
		return buTypes;
	}
}
