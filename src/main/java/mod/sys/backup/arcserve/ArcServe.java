package mod.sys.backup.arcserve;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.agent.parser.Parser;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserUtils;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * 
 * <p>
 * Title: ArcServe
 * 
 * <p>
 * Module for running ArcServe services.
 * This module does device-specific processing, and extends GenericParserSubModule.
 * GenericParserSubModule provides call backs for handling parsed data and errors.
 */

public class ArcServe 
	extends GenericParserSubModule {
		
	// Logging for this class
	private static Logger m_Logger = Logger.getLogger(ArcServe.class.getName());
	private static final String CN = "ArcServe";

	/**
	 * Static, so the value loaded by the most recent instance applies to all users of
	 * getArcDateFormat().
	 */
	private static String m_arcDateFormat = "MM/dd/yy";
	
	private static String m_arcCaDateTimeFormat = "MM/dd/yyyy hh:mm:ss a";  
	
	// Directory for ARCServe logs
	private String m_arcLogsDir = "";
	
	// Frequecy in secs for ARCServe activity
	private static int m_ArcserveActivityFreqSecs;
	
	// Directory of ARCServe Installation
	private static String m_ArcInstallDir = "";
	
	// Directory of ARCServe Installation bin
	private static String m_ArcBinDir = "";
	
	// Directory of the ARCServe commands
	private static String m_CmdDir = "";
	
	// Flag for valid configuration of ARCServe
	private boolean m_validArcServeTag = false;
	
	// The ARCServeMonitor
	private ARCserveMonitor m_arcServeMonitor = null;
	
	private Thread m_arcServeThread = null;
	
	// Number of days to look back
	private static int hidden_minLookBackDays = 3;

	// The ARCServeJobActivityCommandMonitor
	private ARCserveJobActivityCommandMonitor m_ArcServeCommandMonitor;
	
	// The GenericParserCallback for refreshing repository
	private GenericParserCallback m_gpc;
	
	// Hostname where tektool is installed
	private static String m_HostName;
	
	// Flag to run commands for data instaed of parsing data file
	private boolean m_DoRunCommands;
	
	/**
	 * ArcServe constructor
	 * @param gpc
	 * @param gpm
	 * @param mgr
	 * @throws Exception
	 */
	public ArcServe(GenericParserCallback gpc, GenericParserModule gpm,ParserMgr mgr)
		throws Exception {
		// Configuration is loaded after the superclass is built, so a bad option aborts
		// construction with a ConfigurationException.
		super(gpm,mgr);

		// Set the gpc for this service
		m_gpc = gpc;
		
		// Load the configuration for ARCServe
		loadArcServeConfiguration();
	}
	
	/**
	 * Starts the SubModule. Spins off a monitor thread that either watches
	 * the logs/activity depending on the OS type or runs the ARCServe commands
	 */
	@Override
	public void startSubModule() {
		String logPrefix = CN + ".startSubModule():";
		String threadName = "ARCserveMonitor";
	
		m_Logger.info(CN + ".startSubModule(): Attempting to start ARCServe");
		
		// If no commands are to be run - spin off a log/activity monitor
		if (!m_DoRunCommands) {
			
			// Log monitor on Netware, activity monitor on Windows
			if (OSUtils.isOSType("netware")) {
				m_arcServeMonitor = new ARCserveLogMonitor(m_arcLogsDir, m_arcDateFormat);			
			} else if (OSUtils.isOSType("win")) {
				m_arcServeMonitor = new ARCserveActivityMonitor(m_arcLogsDir, m_arcDateFormat);							
			}
			
		} else {

			if (OSUtils.isOSType("win")) {
				// On Windows commands are run from the install directory, on Linux from its bin
				// subdirectory; on other OSes m_CmdDir keeps its last value.
				m_CmdDir = m_ArcInstallDir;
			} else if (OSUtils.isOSType("linux")) {
				m_CmdDir = m_ArcBinDir;
			}
			
			// Create the monitor for periodic command execution
			try {
				threadName = "ARCserveJobActivityCommandMonitor";
				// On failure the exception is only logged and redirected, leaving the command
				// monitor null.
				m_ArcServeCommandMonitor = new ARCserveJobActivityCommandMonitor(m_gpc, m_GenericParserModule,m_ParserMgr);
			} catch (Exception e) {
				m_Logger.error(CN + ".startSubModule():--> caught exception ",e);
				Module.redirectException(e);
			}
		}

		// The log/activity monitor takes precedence if both references are set, which happens only
		// when an earlier start left one behind.
		if (m_arcServeMonitor != null) {
			m_arcServeThread = new Thread(m_arcServeMonitor, threadName);
		} else if (m_ArcServeCommandMonitor != null) {
			m_arcServeThread = new Thread(m_ArcServeCommandMonitor, threadName);
		}
			
		// If neither monitor was created (an OS that is not Netware, Windows or Linux, or the
		// command monitor constructor failed), m_arcServeThread is still null here and no
		// monitor thread is started.
		if (m_arcServeThread == null) {
			m_Logger.error(logPrefix + " No ARCserve monitor was created; ArcServe not started");
			return;
		}
		m_arcServeThread.start();

		m_Logger.info(CN + ".startSubModule():--> Started ArcServe");
	}
	
	/**
	 * Stops the ArcServe Module - stops the running monitor, and for the
	 * command monitor also stops all parsers
	 *  
	 */
	@Override
	public void stopSubModule() {
		if (m_arcServeMonitor != null)
			m_arcServeMonitor.stopArcServe();
		
		if(m_ArcServeCommandMonitor != null){
			// Parsers are stopped before the command monitor so no parse completes while the
			// monitor is shutting down.
			m_ParserMgr.stopAllParsers();
			m_ArcServeCommandMonitor.stopArcServe();
		}
	}
	
	/**
	 * Call back method for parsed data.
	 * @param cb Callback for whom parsed data is handled.
	 * @param recordName Names of the parsed records.
	 * @param isParserFinished True, if the parser is finished parsing. This
	 * will be true only if the Parser is set to parse in non-repetitive mode.
	 */
	public void handleParsedData(Callback cb, String[] recordName, boolean isParserFinished) {
		String logPrefix = CN + ".handleParsedData():";
		
		Parser p = m_ParserMgr.getParser(cb);

		if(m_Logger.isDebugEnabled()) {
			m_Logger.debug(logPrefix + " Attempting to refresh and persist repository for callback " + cb.getName());
			// Print the raw data
			p.printData(m_Logger.getEffectiveLevel().toInt(), "   ");	
		}

		// Dereferences the command monitor, so this callback path assumes startSubModule ran in
		// command mode; in log/activity mode m_ArcServeCommandMonitor is null.
		if(m_ArcServeCommandMonitor.canGPMPersistContainer(cb)){
			// Update state and send to core 
			m_GenericParserModule.refreshRepository(cb, true);
			
			// Clear the parsed data of the job id log callback once it is persisted
			if(cb.getName().equals("arcserve_calog_jobidlog")){
				if(m_Logger.isDebugEnabled())
					m_Logger.debug(logPrefix + " Will remove data for callback " + cb.getName());
				// The job id log data is cleared after each persist so the next refresh does not
				// resend records already delivered.
				p.removeAllData();				
			}
		}
		
	}
	public void handleErrorData(Callback cb, String line, Exception e) {
		m_Logger.info("Arcserve.handleErrorData() line ->"+line);
	}
	
	/**
	 * Loads ARCServe directories from the config file. Any invalid value
	 * results in a ConfigurationException.
	 *
	 * Also loads on-the-node lookback days and the activity frequency for
	 * the ARCServe device.
	 * 
	 * @throws Exception
	 */
	private void loadArcServeConfiguration() throws Exception {

		String logPrefix = CN + ".loadArcServeConfiguration():";
		
		try {
			// Depending on the OS type, decide whether commands are run
			if (OSUtils.isOSType("netware")) {
				// This logs the value before it is assigned, so it shows the field's prior value
				// (false on a new instance), not the decision.
				m_Logger.info(CN + ".loadArcServeConfiguration(): OS is Netware , m_DoRunCommands: " + m_DoRunCommands);
				m_DoRunCommands = false;
			} else if (OSUtils.isOSType("linux")) {
				m_Logger.info(CN + ".loadArcServeConfiguration(): OS is Linux, m_DoRunCommands: " + m_DoRunCommands); 
				m_DoRunCommands = true;
			} else if (OSUtils.isOSType("win")) {
				
				String arcserveVersion = Module.getOption("settings.arcserve.version");
				if (arcserveVersion != null) {
					arcserveVersion = arcserveVersion.trim();
				}
				
				m_Logger.info(CN + ".loadArcServeConfiguration():--> Arcserve Version got from config: " + arcserveVersion);
				
				// Commands are run on Windows only when the option matches "12 or above" exactly
				// after trimming; any other text, or no option, falls back to reading logs.
				if((arcserveVersion != null) && arcserveVersion.equals("12 or above")) {
					m_DoRunCommands = true;
				} else {
					m_DoRunCommands = false;
				}
				
				m_Logger.info(CN + ".loadArcServeConfiguration(): OS is Windows, m_DoRunCommands: " + m_DoRunCommands);
			} 
			
			if(m_DoRunCommands) {
				String installDirPath = Module.getOption("settings.arcserve.installDir");
				if (installDirPath != null && !installDirPath.equals("")) {
					// Check if installation directory exists
					File installDir = new File(installDirPath);
					if ((installDir == null) || !installDir.exists() || !installDir.isDirectory()) {
						// Throw error
					    throw new ConfigurationException(
								"ArcServe.loadArcServeConfiguration(): BKUP_CONFIG_ERROR : Invalid ArcServe install directory. Value : "
										+ installDirPath);
					}
					m_ArcInstallDir = installDirPath;
				}
				
				// If OS is linux then we also need to check for a separte bin directory 
				// under the installation directory
				if (OSUtils.isOSType("linux")) {
					// If installDir is absent or empty, installDirPath is "null" or "" here,
					// giving a path like "null/bin" or "/bin" that is checked instead of a real
					// install path.
					String binDirPath = installDirPath + File.separator + "bin";
					File binDir = new File(binDirPath);
					if ((binDir == null) || !binDir.exists() || !binDir.isDirectory()) {
						// Throw error
					    throw new ConfigurationException(
								"ArcServe.loadArcServeConfiguration(): BKUP_CONFIG_ERROR : Invalid ArcServe bin directory. Value : "
										+ binDirPath);
					}
					m_ArcBinDir = binDirPath;
				}
				
			} else {
				String logDirPath = Module.getOption("settings.arcserve.logDir");
				if (logDirPath != null && !logDirPath.equals("")) {
					// Check if log directory exists
					File logDir = new File(logDirPath);
					if ((logDir == null) || !logDir.exists() || !logDir.isDirectory()) {
						// Throw error
						m_validArcServeTag = false;
						throw new ConfigurationException(
								"BKUP_CONFIG_ERROR : Invalid ArcServe logs directory. Value : "
										+ logDirPath);
					}
					m_arcLogsDir = logDirPath;
				}
			}
			
			String dateFormat = Module.getOption("settings.arcserve.dateFormat");
			if (dateFormat != null && !dateFormat.equalsIgnoreCase("null") && dateFormat.trim().length() >0) {
				
				// The trimmed value must match one of three exact patterns; case and separators
				// matter, so "mm/dd/yy" is rejected.
				if (!dateFormat.trim().equals("MM/dd/yy") && 
						!dateFormat.trim().equals("dd/MM/yy") && !dateFormat.trim().equals("yy/MM/dd")) {
					m_validArcServeTag = false;
					throw new ConfigurationException(
							"BKUP_CONFIG_ERROR : Date format should be one of either 'MM/dd/yy' or 'dd/MM/yy' or 'yy/MM/dd'. Invalid ArcServe date format. Value : "
							+ dateFormat.trim());		
				}
				
				m_arcDateFormat = dateFormat.trim();
			}
			
			// Check for a valid CA DateTimeFormat in config
			String caDateTimeFormat = Module.getOption("settings.arcserve.caDateTimeFormat");
			if (caDateTimeFormat != null && !caDateTimeFormat.equalsIgnoreCase("null") && caDateTimeFormat.trim().length() >0) {
				
				// For CA date format, we only care about prefix
				if (!caDateTimeFormat.startsWith("MM/dd/yyyy") && 
						!caDateTimeFormat.startsWith("dd/MM/yyyy") && !caDateTimeFormat.startsWith("yyyy/MM/dd")) {
					m_validArcServeTag = false;
					throw new ConfigurationException(
							"BKUP_CONFIG_ERROR : CA Date Time format should be one of either 'MM/dd/yyyy' or 'dd/MM/yyyy' or 'yyyy/MM/dd'. Invalid ArcServe date format. Value : "
							+ caDateTimeFormat.trim());		
				}
				
				m_arcCaDateTimeFormat = caDateTimeFormat.trim();
			}

			// Get the on-the-node lookback days
			String minLookBack = Module.getOption("settings.arcserve.hidden_minLookBackDays");
			if (minLookBack != null) {
				// A non-numeric value throws NumberFormatException, which the outer catch rewraps
				// as a ConfigurationException.
				hidden_minLookBackDays = Integer.parseInt(minLookBack);
			}
			
			// Get the frequency of checking ARCserve activity in secs.
			// If the configuration value is 0, then we need to exit immediately, since there is no default set.
			m_ArcserveActivityFreqSecs = ParserUtils.to_int(Module.getOption("settings.arcserve.activityFrequencySeconds"));
			// Zero is the only rejected value; negative frequencies pass this check.
			if(m_ArcserveActivityFreqSecs == 0) {
			    throw new ConfigurationException(
						"BKUP_CONFIG_ERROR : Arcserve activity frequency is 0.");
			}
			
			m_Logger.info(CN + ".loadArcServeConfiguration(): Arcserve activity frequecy: " + m_ArcserveActivityFreqSecs + " seconds");
			
			try {
				// Determine the local host name
				m_HostName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException uhe) {
				m_Logger.error(CN + ".loadArcServeConfiguration():unable to determine hostname "+uhe.getMessage());
				// A placeholder keeps getHostName() non-null when the local name cannot be
				// resolved.
				m_HostName = "ttUknonwn";
			}
					
		} catch (Exception e) {
			m_Logger
					.info(CN + ".loadArcServeConfiguration(): Exception while loading ArcServe configuration information."
							+ "ERROR");
			m_validArcServeTag = false;
			m_Logger.error(e.getMessage());
			// Every failure, including the ConfigurationExceptions above, is rethrown with only
			// its message, so the original type and stack are dropped.
			throw new ConfigurationException(e.getMessage());
		}

	}
	
	public static String getArcDateFormat() {
		return m_arcDateFormat;
	}

	public static String getArcCaDateTimeFormat() {
		return m_arcCaDateTimeFormat;
	}
	
	public static void setArcCaDateTimeFormat(String m_arcCaDateTimeFormat) {
		ArcServe.m_arcCaDateTimeFormat = m_arcCaDateTimeFormat;
	}

	public void setArcDateFormat(String arcDateFormat) {
		m_arcDateFormat = arcDateFormat;
	}

	public String getm_arcLogsDir() {
		return m_arcLogsDir;
	}

	public void setm_arcLogsDir(String m_arcLogsDir) {
		this.m_arcLogsDir = m_arcLogsDir;
	}
	
	public static int getHidden_minLookBackDays() {
		return hidden_minLookBackDays;
	}

	public static void setHidden_minLookBackDays(int hidden_minLookBackDays) {
		ArcServe.hidden_minLookBackDays = hidden_minLookBackDays;
	}
	
	public static String getArcInstallDir() {
		return m_ArcInstallDir;
	}
	
	public static int getArcserveActivityFreqSecs() {
		return m_ArcserveActivityFreqSecs;
	}
	
	/**
	 * Get the host name where tektool is installed
	 * 
	 * @return host name where tektool is installed
	 */
	public static String getHostName() {
		return m_HostName;
	}

	/**
	 * Set the host name where tektool is installed
	 *  
	 */
	public static void setHostName(String hostName) {
		m_HostName = hostName;
	}
	
	public static String getArcBinDir() {
		return m_ArcBinDir;
	}
	
	public static String getCmdDir() {
		return m_CmdDir;
	}
}
