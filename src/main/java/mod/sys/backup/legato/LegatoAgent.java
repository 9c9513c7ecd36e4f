/*
 * Runs a parser sub-module that watches a Legato backup server. The constructor seeds default
 * install paths and intervals, creates the savegroup log callback and registers a container that
 * says which transfer objects each savegroup data object holds. startSubModule loads overrides
 * from module options into static fields, then drives three periodic checks and an hourly restart
 * check from one Timer and starts the log, savegroup-log and bootstrap monitor threads;
 * stopSubModule cancels the timer and stops each of them. Other classes read the loaded settings
 * through the static getters. handleParsedData pushes a callback's parsed records to the
 * repository and then empties that parser.
 */
package mod.sys.backup.legato;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.agent.parser.Parser;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.log.LogCallback;
import com.tektools.datamodel.Container;
import com.tektools.datamodel.GenericDataModel;
import com.tektools.datamodel.GenericTekObject;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;

import data.sys.backup.legato.EndTimeTO;
import data.sys.backup.legato.GroupNameTO;
import data.sys.backup.legato.LegatoEndTimeDO;
import data.sys.backup.legato.LegatoGroupNameDO;
import data.sys.backup.legato.LegatoSavegroupExceptionDO;
import data.sys.backup.legato.LegatoSavegroupFailedClientsDO;
import data.sys.backup.legato.LegatoSavegrpActivityExpContainer;
import data.sys.backup.legato.LegatoStartTimeDO;
import data.sys.backup.legato.SavegroupExceptionTO;
import data.sys.backup.legato.SavegroupFailedClientsTO;
import data.sys.backup.legato.StartTimeTO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.apache.log4j.Logger;

public class LegatoAgent extends GenericParserSubModule {

	/**
	 * Settings are static, so every instance shares them and other classes read them through the
	 * static getters. The constructor resets the paths and intervals below to defaults, and
	 * setLegatoConfigParameters then overrides them from module options.
	 */
	private static String	_legatoInstallDir	= null;
	private static String	_legatoBinDir		= null;
	private static String	_legatoResDir		= null;
	private static String	_legatoLogDir		= null;
	private static String	_legatoMmDbDir		= null;
	private static String	_legatoIndexDbDir	= null;
	private static String	_legatoNsradminDir	= null;

	private static String	_legatoDateTimeFormat				= null;
	private static String	_legatoMminfoDateTimeFormat			= null;
	private static long		_legatoSaveSetInterval				= 0;
	private static int		_legatoFailureCheckInterval			= 0;
	private static int		_legatoQTapeThreshhold				= 0;
	private static int		_legatoDBWatcherInterval			= 0;
	/**
	 * These two day counts, and the three fields after realTimeInterval, get their defaults only
	 * when the class loads. The constructor does not reset them, so a later instance keeps
	 * whatever an earlier configuration load set.
	 */
	private static int		hidden_minLookBackDaemonDays		= 3;
	private static int		hidden_minLookBackMMinfoDays		= 3;
	
	private static long		realTimeInterval					= 0;
	private static int 		hidden_maxTimeToGoBackForInProgressJobs = 864000;
	private static long 	savegroupInterval = 0;
	private static long 	_legatoBootstrapInterval	= 0;
	private static boolean m_hidden_BUTrapsEnabled = false;
	private static boolean hasUserSAPBackups = false;
	
	private Logger			m_logger							= Logger.getLogger(LegatoAgent.class.getName());
	/**
	 * One Timer drives four periodic tasks. java.util.Timer runs them in sequence on a single
	 * thread, so a long run of one task delays the others.
	 */
	protected Timer			lgt_Timer							= null;
	private Thread 			legatoThread						= null;
	private Thread 			legatoSaveGroupThread				= null;
	private Thread 			legatoBootstrapThread				= null;
	
	/**
	 * Each runnable is kept next to the timer task that wraps it, so stopLegatoAgentThreads can
	 * reach both.
	 */
	private LegatoLogMonitor			legatoLogMonitor				= null;
	private SaveSetRunnable				saveSetRunnable					= null;
	private LegatoTimerTask				lgtTimerTask_SaveSetRunnable	= null;
	private FailureCheckRunnable		failureCheckRunnable			= null;
	private LegatoTimerTask				lgtTimerTask_FailureCheckRunnable
																		= null;
	private BackupDBInfoRunnable		backupDbInfoRunnable			= null;
	private LegatoTimerTask				lgtTimerTask_BackupDbInfoRunnable
																		= null;
	private LegatoAutoRestart			lgtAutoRestart					= null;
	private LegatoTimerTask				lgtTimerTask_LegatoAutoRestart	= null;
	private LegatoSaveGroupLogMonitor	legatoSaveGroupLogMonitor		= null;
	private LegatoBootstrapMonitor		legatoBootstrapMonitor			= null;
	
	/**
	 * Created in the constructor and handed to the savegroup log monitor when that monitor is
	 * started.
	 */
	private LogCallback 	m_log_savegroup;
	/**
	 * Taken from the option log.legato_savegroup.file. It stays null unless that option is set,
	 * and then no savegroup monitor is started.
	 */
	private String 			m_savegroupFileName = null;
	protected static int	m_NumExceptionObjects	= 0;

	public LegatoAgent (GenericParserCallback gpc, GenericParserModule gpm, ParserMgr mgr) throws Exception
	{
		super (gpm, mgr);

		_legatoInstallDir = "/nsr";
		_legatoBinDir = "/nsr/bin";
		_legatoResDir = "/nsr/res";
		_legatoLogDir = "/nsr/logs";
		_legatoMmDbDir = "/nsr/mm";
		_legatoIndexDbDir = "/nsr/index";
		_legatoNsradminDir = "/nsr/bin";

		_legatoDateTimeFormat = "MM/dd/yy HH:mm:ss";
		_legatoMminfoDateTimeFormat = "MM/dd/yy HH:mm:ss";
		_legatoSaveSetInterval = 86400L;
		_legatoFailureCheckInterval = 300;
		_legatoQTapeThreshhold = 20;
		_legatoDBWatcherInterval = 10800;
		realTimeInterval = 600L;
		savegroupInterval = 600L;
		_legatoBootstrapInterval = 3600L;
		

		// The callback is named "legato_savegroup", the same name used in the
		// log.legato_savegroup.file option that points the savegroup monitor at its file.
		m_log_savegroup = m_ParserMgr.createLogCallback(gpc, "legato_savegroup");
		
		
		
		// Keys are data-object classes and each value is an array with the one transfer class that
		// data object holds; the savegroup container is configured with this map.
		Map definitions = new HashMap();
		definitions.put (LegatoGroupNameDO.class, new Class[] {GroupNameTO.class});
		definitions.put (LegatoStartTimeDO.class, new Class[] {StartTimeTO.class});
		definitions.put (LegatoEndTimeDO.class, new Class[] {EndTimeTO.class});
		definitions.put (GenericDataModel.class, new Class[] {GenericTekObject.class});
		definitions.put (LegatoSavegroupFailedClientsDO.class, new Class[] {SavegroupFailedClientsTO.class});
		definitions.put (LegatoSavegroupExceptionDO.class, new Class[] {SavegroupExceptionTO.class});
	
		Container container = new LegatoSavegrpActivityExpContainer();
		// The definitions are applied before registration, so the module receives a container that
		// is already configured.
		container.useDefinition (definitions);

		gpm.registerContainer (container);
	}

	@Override
	public void startSubModule ()
	{
		startLegatoAgentThreads();
	}
	
	@Override
	public void stopSubModule ()
	{
		stopLegatoAgentThreads();
	}
	
	public void handleParsedData (Callback cb, String[] recordNames, boolean isParserFinished)
	{
		// The count logged is the number of record names passed in, not the number of rows inside
		// them.
		m_logger.info ("LegatoAgent.handleParsedData() writing lgtreport data parsed by " + recordNames.length + " records");

		// The full parser dump is printed only at debug level, at the logger's effective level,
		// because it walks all data held for this callback.
		if (m_logger.isDebugEnabled ())
		{
			Parser p = m_ParserMgr.getParser (cb);
			p.printData (m_logger.getEffectiveLevel ().toInt (), "   ");
		}

		// The push to the repository must come before the clear below, or the records would be
		// discarded unsent.
		m_GenericParserModule.refreshRepository (cb, true);
		// the records are sent now, so the next report's records start on an empty parser
		m_ParserMgr.getParser(cb).removeAllData();
	}
	
	public void startLegatoAgentThreads() {
		
		// This call sits outside the try, so a ConfigurationException it throws for a malformed
		// interval leaves this method before any timer task or thread starts.
		setLegatoConfigParameters();
		try
		{
			m_logger.info("Starting Legato threads");
			// The three periodic runnables share this one backup implementation.
			BackupInterface backup_ = new BackupLegatoImpl();
			this.lgt_Timer = new Timer();

			failureCheckRunnable = new FailureCheckRunnable(backup_);
			lgtTimerTask_FailureCheckRunnable = new LegatoTimerTask(failureCheckRunnable);
			// A delay of 0 runs each task at once and then at a fixed rate. The seconds setting is
			// turned into milliseconds, for example the default 300 s becomes 300 * 1000 = 300000
			// ms, so the failure check runs every five minutes.
			this.lgt_Timer.scheduleAtFixedRate(lgtTimerTask_FailureCheckRunnable, 0,
							this.getLegatoFailureCheckInterval()* 1000);

			saveSetRunnable = new SaveSetRunnable(backup_);
			lgtTimerTask_SaveSetRunnable = new LegatoTimerTask(saveSetRunnable);
			// The 1000L factor makes this product a long; the default 86400 s gives 86400000 ms,
			// one run a day.
			this.lgt_Timer.scheduleAtFixedRate(lgtTimerTask_SaveSetRunnable, 0,
					this.getLegatoSaveSetInterval()* 1000L);

			backupDbInfoRunnable = new BackupDBInfoRunnable(backup_);
			lgtTimerTask_BackupDbInfoRunnable = new LegatoTimerTask(backupDbInfoRunnable);
			// The default 10800 s becomes 10800000 ms, so the database watcher runs every three
			// hours.
			this.lgt_Timer.scheduleAtFixedRate(lgtTimerTask_BackupDbInfoRunnable, 0,
					this.getDBWatcherInterval() * 1000);

			String logDir = this.getLegatoLogDir();
			legatoLogMonitor = new LegatoLogMonitor (logDir);
			legatoThread = new Thread(legatoLogMonitor, "LegatoLogMonitor");
			legatoThread.start();
			// The restart task is built after the monitor thread has started and receives both the
			// thread and its runnable.
			lgtAutoRestart = new LegatoAutoRestart(legatoThread, legatoLogMonitor);
			lgtTimerTask_LegatoAutoRestart = new LegatoTimerTask(lgtAutoRestart);
			// check hourly
			this.lgt_Timer.scheduleAtFixedRate(lgtTimerTask_LegatoAutoRestart, 0,
					3600000L);
			
			// The savegroup monitor runs only when the option named a file and that file exists
			// now; otherwise legatoSaveGroupLogMonitor stays null.
			if (m_savegroupFileName != null && new File(m_savegroupFileName).exists())
			{
				legatoSaveGroupLogMonitor = new LegatoSaveGroupLogMonitor(logDir,m_savegroupFileName, m_ParserMgr,m_log_savegroup);
				legatoSaveGroupThread = new Thread(legatoSaveGroupLogMonitor,"LegatoSaveGroupLogMonitor");
				legatoSaveGroupThread.start();
			}
			else
			{
				m_logger.info("legatosavegrouplogmonitor thread didn't start");
			}
			legatoBootstrapMonitor = new LegatoBootstrapMonitor();
			legatoBootstrapThread = new Thread(legatoBootstrapMonitor, "LegatoBootstrapMonitor");
			legatoBootstrapThread.start();
			m_logger.info("Started Legato threads");
		}
		catch (Exception e)
		{
			// Any failure is only logged. Timer tasks and threads started before the failure keep
			// running, and the fields meant for the later ones stay null.
			m_logger.error(e, e);
		}
	}
	
	/**
	 * Expects startLegatoAgentThreads to have completed, since every field except the savegroup
	 * monitor is used without a null check.
	 */
	public void stopLegatoAgentThreads() {
		// Cancelling first stops all further timer runs. Timer.cancel does not interrupt a task
		// that is already running, so each runnable also gets its own stop call.
		this.lgt_Timer.cancel();
		saveSetRunnable.stopSaveSetRunnable();
		failureCheckRunnable.stopFailureCheckRunnable();
		backupDbInfoRunnable.stopBackupDBInfoRunnable();
		lgtAutoRestart.stopLegatoAutoRestart();
		legatoLogMonitor.stopLegato();
		// Parsers are stopped before the savegroup monitor that feeds one of them.
		m_ParserMgr.stopAllParsers();
		// the savegroup monitor is only started when the savegroup log file exists
		if (legatoSaveGroupLogMonitor != null)
			legatoSaveGroupLogMonitor.stopLegatoSaveGroupThread();
		legatoBootstrapMonitor.stopLegatoBootstrapMonitor();
	}

	/**
	 * Reads every Legato option in a fixed order. An absent or blank option keeps the default
	 * already in its field. A bad directory is logged, handed to Module.redirectException and
	 * skipped, and reading continues with the next option.
	 */
	public void setLegatoConfigParameters() {
		try {
			// Each directory is checked on its own; the bin, res, log and other directories are
			// not derived from this one. Setting install_dir to "/opt/nsr" alone therefore leaves
			// the bin directory at "/nsr/bin".
			String str_legatoInstallDir = Module.getOption("settings.legato.install_dir");
			if (str_legatoInstallDir != null && !str_legatoInstallDir.equals("")) {
				File f_legatoInstallDir = new File(str_legatoInstallDir);
				// The path must exist and be a directory. A path to a plain file is rejected, and
				// the field keeps "/nsr".
				if (f_legatoInstallDir == null || !f_legatoInstallDir.exists() || !f_legatoInstallDir.isDirectory()) {
					throw new ConfigurationException("BACKUP_CONFIG_ERROR: Invalid Legato install directory. Value: "
							+ str_legatoInstallDir);
				} else {
					_legatoInstallDir = str_legatoInstallDir;
				}
			}
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}
		try {
			String str_legatoBinDir = Module.getOption("settings.legato.bin_dir");
			if (str_legatoBinDir != null && !str_legatoBinDir.equals("")) {
				File f_legatoBinDir = new File(str_legatoBinDir);
				if (f_legatoBinDir == null || !f_legatoBinDir.exists() || !f_legatoBinDir.isDirectory()) {
					throw new ConfigurationException("BACKUP_CONFIG_ERROR: Invalid Legato bin directory. Value: "
							+ str_legatoBinDir);
				} else {
					_legatoBinDir = str_legatoBinDir;
				}
			}
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}
		try {
			String str_legatoResDir = Module.getOption("settings.legato.res_dir");
			if (str_legatoResDir != null && !str_legatoResDir.equals("")) {
				File f_legatoResDir = new File(str_legatoResDir);
				if (f_legatoResDir == null || !f_legatoResDir.exists() || !f_legatoResDir.isDirectory()) {
					throw new ConfigurationException("BACKUP_CONFIG_ERROR: Invalid Legato res directory. Value: "
							+ str_legatoResDir);
				} else {
					_legatoResDir = str_legatoResDir;
				}
			}
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}
		try {
			String str_legatoLogDir = Module.getOption("settings.legato.log_dir");
			if (str_legatoLogDir != null && !str_legatoLogDir.equals("")) {
				File f_legatoLogDir = new File(str_legatoLogDir);
				if (f_legatoLogDir == null || !f_legatoLogDir.exists() || !f_legatoLogDir.isDirectory()) {
					throw new ConfigurationException("BACKUP_CONFIG_ERROR: Invalid Legato log directory. Value: "
							+ str_legatoLogDir);
				} else {
					_legatoLogDir = str_legatoLogDir;
				}
			}
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}
		try {
			String str_legatoMmDbDir = Module.getOption("settings.legato.mmdatabase_dir");
			if (str_legatoMmDbDir != null && !str_legatoMmDbDir.equals("")) {
				File f_legatoMmDbDir = new File(str_legatoMmDbDir);
				if (f_legatoMmDbDir == null || !f_legatoMmDbDir.exists() || !f_legatoMmDbDir.isDirectory()) {
					throw new ConfigurationException("BACKUP_CONFIG_ERROR: Invalid Legato mm db directory. Value: "
							+ str_legatoMmDbDir);
				} else {
					_legatoMmDbDir = str_legatoMmDbDir;
				}
			}
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}
		try {
			String str_legatoIndexDbDir = Module.getOption("settings.legato.indexdatabase_dir");
			if (str_legatoIndexDbDir != null && !str_legatoIndexDbDir.equals("")) {
				File f_legatoIndexDbDir = new File(str_legatoIndexDbDir);
				if (f_legatoIndexDbDir == null || !f_legatoIndexDbDir.exists() || !f_legatoIndexDbDir.isDirectory()) {
					throw new ConfigurationException("BACKUP_CONFIG_ERROR: Invalid Legato index db directory. Value: "
							+ str_legatoIndexDbDir);
				} else {
					_legatoIndexDbDir = str_legatoIndexDbDir;
				}
			}
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}
		try {
			String str_legatoNsradminDir = Module.getOption("settings.legato.nsradmin_dir");
			if (str_legatoNsradminDir != null && !str_legatoNsradminDir.equals("")) {
				File f_legatoNsradminDir = new File(str_legatoNsradminDir);
				if (f_legatoNsradminDir == null || !f_legatoNsradminDir.exists() || !f_legatoNsradminDir.isDirectory()) {
					throw new ConfigurationException("BACKUP_CONFIG_ERROR: Invalid Legato nsradmin directory. Value: "
							+ str_legatoNsradminDir);
				} else {
					_legatoNsradminDir = str_legatoNsradminDir;
				}
			}
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}
		try {
			String str_legatoDateTimeFormat = Module.getOption("settings.legato.date_format");
			// An absent or blank format is logged and raised only to be caught just below, so the
			// default "MM/dd/yy HH:mm:ss" stays. Unlike the directory checks, this case is not
			// passed to Module.redirectException.
			if (str_legatoDateTimeFormat == null || str_legatoDateTimeFormat.equals("")) {
				m_logger.info("Using default DateTime format: MM/dd/yy HH:mm:ss");
				throw new ConfigurationException(
						"BACKUP_CONFIG_ERROR: Invalid legato DateTime DateFormat. Value: "
								+ str_legatoDateTimeFormat);
			} else {
				// Surrounding whitespace is removed, so " MM/dd/yy HH:mm:ss " is stored as
				// "MM/dd/yy HH:mm:ss".
				_legatoDateTimeFormat = str_legatoDateTimeFormat.trim();
			}
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
		}
		try {
			String str_legatoMminfoDateTimeFormat = Module.getOption("settings.legato.mminfo_date_format");
			if (str_legatoMminfoDateTimeFormat == null || str_legatoMminfoDateTimeFormat.equals("")) {
				m_logger.info("Using default MMinfo DateTime format: MM/dd/yy HH:mm:ss");
				throw new ConfigurationException(
						"BACKUP_CONFIG_ERROR: Invalid legato MMinfo DateTime DateFormat. Value: "
								+ str_legatoMminfoDateTimeFormat);
			} else {
				// The mminfo format is kept separately from the general format, so the two can
				// differ.
				_legatoMminfoDateTimeFormat = str_legatoMminfoDateTimeFormat.trim();
			}
		} catch (ConfigurationException mee) {
			m_logger.error(mee, mee);
		}
		try {
			// These four interval options keep their defaults when absent. For a malformed value,
			// the parse failure is rethrown as a
			// ConfigurationException that leaves this method, so the options after it are not
			// read. The message shows the field's previous value, not the rejected text.
			String str_legatoSaveSetInterval = Module.getOption("settings.legato.saveset_interval_seconds");
			if (str_legatoSaveSetInterval != null)
				_legatoSaveSetInterval = Long.parseLong(str_legatoSaveSetInterval);
		} catch (NumberFormatException nfe) {
			m_logger.error(nfe, nfe);
			throw new ConfigurationException(
					"BACKUP_CONFIG_ERROR: Invalid _legatoSaveSetInterval. Value: "
							+ _legatoSaveSetInterval);
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}
		try {
			String str_legatoFailureCheckInterval = Module.getOption("settings.legato.failure_check_seconds");
			if (str_legatoFailureCheckInterval != null)
				_legatoFailureCheckInterval = Integer.parseInt(str_legatoFailureCheckInterval);
		} catch (NumberFormatException nfe) {
			m_logger.error(nfe, nfe);
			throw new ConfigurationException(
					"BACKUP_CONFIG_ERROR: Invalid _legatoFailureCheckInterval. Value: "
							+ _legatoFailureCheckInterval);
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}
		try {
			String str_legatoQTapeThreshhold = Module.getOption("settings.legato.qtape_threshold_value");
			if (str_legatoQTapeThreshhold != null)
				_legatoQTapeThreshhold = Integer.parseInt(str_legatoQTapeThreshhold);
		} catch (NumberFormatException nfe) {
			m_logger.error(nfe, nfe);
			throw new ConfigurationException(
					"BACKUP_CONFIG_ERROR: Invalid _legatoQTapeThreshhold. Value: "
							+ _legatoQTapeThreshhold);
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}
		try {
			String str_legatoDBWatcherInterval = Module.getOption("settings.legato.dbwatcher_interval_seconds");
			if (str_legatoDBWatcherInterval != null)
				_legatoDBWatcherInterval = Integer.parseInt(str_legatoDBWatcherInterval);
		} catch (NumberFormatException nfe) {
			m_logger.error(nfe, nfe);
			throw new ConfigurationException(
					"BACKUP_CONFIG_ERROR: Invalid _legatoDBWatcherInterval. Value: "
							+ _legatoDBWatcherInterval);
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}
		try {
			// Same pattern as the four intervals above. A malformed value ends this method with a
			// ConfigurationException that shows the earlier value.
			String realTimeIntervalString = Module.getOption("settings.legato.realtime_interval_seconds");
			if (realTimeIntervalString != null)
				realTimeInterval = Long.parseLong(realTimeIntervalString);
		} catch (NumberFormatException nfe) {
			m_logger.error(nfe, nfe);

			throw new ConfigurationException(
					"BACKUP_CONFIG_ERROR: Invalid realTimeInterval. Value: "
							+ realTimeInterval);
		} catch (ConfigurationException cee) {
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}

		try
		{
			// Only ConfigurationException is caught here. A non-numeric value throws
			// NumberFormatException from Integer.parseInt straight out of this method, and the
			// options after it are not read.
			String maxLastInProgressString = Module.getOption("settings.legato.hidden_maxTimeToGoBackForInProgressJobs");
						
			if (maxLastInProgressString != null){
				hidden_maxTimeToGoBackForInProgressJobs = Integer.parseInt(maxLastInProgressString);
			}
		}
		catch(ConfigurationException cee) {
			m_logger.error(cee,cee);
			Module.redirectException(cee);
		}
		
		try
		{
			// Same handling as the block above: an absent option keeps 3, and a non-numeric one
			// leaves the method with NumberFormatException.
			String minLookBackDaemon = Module.getOption("settings.legato.hidden_minLookBackDaemonDays");
						
			if (minLookBackDaemon != null) {
				hidden_minLookBackDaemonDays = Integer.parseInt(minLookBackDaemon);
			}
		}
		catch(ConfigurationException cee) {
			m_logger.error(cee,cee);
			Module.redirectException(cee);
		}
			
		try
		{
			// Same handling as the daemon look-back days, with the same default of 3.
			String minLookBackMminfo = Module.getOption("settings.legato.hidden_minLookBackMMinfoDays");
						
			if (minLookBackMminfo != null) {
				hidden_minLookBackMMinfoDays = Integer.parseInt(minLookBackMminfo);
			}
		}
		catch(ConfigurationException cee) {
			m_logger.error(cee,cee);
			Module.redirectException(cee);
		}
		
		// Read outside any try. The path is not checked here; startLegatoAgentThreads checks that
		// the file exists. When the option is absent, the field keeps its previous value.
		String sgFileOption = Module.getOption("log.legato_savegroup.file");
		if (sgFileOption != null)
		{
			m_savegroupFileName = sgFileOption;
		}
		
		try
		{
			// A malformed savegroup interval also leaves this method, so the bootstrap interval,
			// the trap flag and the SAP flag below are not read.
			String savegroupIntervalString = Module.getOption("settings.legato.savegroup_interval_seconds");
			if (savegroupIntervalString != null)
				savegroupInterval = Long.parseLong(savegroupIntervalString);
		}
		catch (NumberFormatException nfe)
		{
			m_logger.error(nfe, nfe);
	
			throw new ConfigurationException("BACKUP_CONFIG_ERROR: Invalid savegroupInterval. Value: " + savegroupInterval);
		}
		catch (ConfigurationException cee)
		{
			m_logger.error(cee, cee);
			Module.redirectException (cee);
		}
		
		try
		{
			String bootstrapIntervalString = Module.getOption ("settings.legato.bootstrap_interval_seconds");
			if (bootstrapIntervalString != null)
			{
				// Stored as a long; the constructor default is 3600 seconds.
				_legatoBootstrapInterval = Long.parseLong(bootstrapIntervalString);
			}
		} catch (NumberFormatException nfe)
		{
			m_logger.error(nfe, nfe);
			throw new ConfigurationException ("BACKUP_CONFIG_ERROR: Invalid bootstrapInterval. Value: " + _legatoBootstrapInterval);
		} catch (ConfigurationException cee)
		{
			m_logger.error(cee, cee);
			Module.redirectException(cee);
		}
		
		// Boolean.valueOf is true only for "true" in any letter case. For example, "TRUE" enables
		// the flag, while "yes" or "1" sets it to false.
		String ghTraps = Module.getOption ("settings.legato.hidden_BUTrapsEnabled");
		if (ghTraps != null)
		{
			m_hidden_BUTrapsEnabled = Boolean.valueOf(ghTraps).booleanValue();
		}
		
		// Parsed the same way as the trap flag, so any text other than "true" in any case turns
		// the flag off.
		String userSAPBackups = Module.getOption("settings.legato.hasUserSAPBackups");
		if (userSAPBackups != null)
		{
			hasUserSAPBackups = Boolean.valueOf(userSAPBackups).booleanValue();
		}
	}
	

	/**
	 * Each static getter returns the value from the most recent constructor and configuration
	 * load.
	 */
	public static String getLegatoInstallDir() {
		return _legatoInstallDir;
	}

	public static String getLegatoBinDir() {
		return _legatoBinDir;
	}

	public static String getLegatoResDir() {
		return _legatoResDir;
	}

	public static String getLegatoLogDir() {
		return _legatoLogDir;
	}

	public static String getLegatoMMDBDir() {
		return _legatoMmDbDir;
	}

	public static String getLegatoIndexDBDir() {
		return _legatoIndexDbDir;
	}

	public static String getLegatoNsradminDir() {
		return _legatoNsradminDir;
	}

	public static String getLegatoDateTimeFormat() {
		return _legatoDateTimeFormat;
	}

	/**
	 * Returns the format loaded from settings.legato.mminfo_date_format, or "MM/dd/yy HH:mm:ss".
	 */
	public static String get_legatoMminfoDateTimeFormat() {
		return _legatoMminfoDateTimeFormat;
	}

	/**
	 * The value is in seconds; startLegatoAgentThreads multiplies it by 1000 when scheduling.
	 */
	public static long getLegatoSaveSetInterval() {
		return _legatoSaveSetInterval;
	}

	public static int getLegatoFailureCheckInterval() {
		return _legatoFailureCheckInterval;
	}

	/**
	 * Defaults to 20 unless settings.legato.qtape_threshold_value is given.
	 */
	public static int getLegatoQTapeThreshold() {
		return _legatoQTapeThreshhold;
	}

	public static int getDBWatcherInterval() {
		return _legatoDBWatcherInterval;
	}

	public static void main(String[] args) {
	}

	public static int getHidden_minLookBackDaemonDays() {
		return hidden_minLookBackDaemonDays;
	}

	public static int getHidden_minLookBackMMinfoDays() {
		return hidden_minLookBackMMinfoDays;
	}
	
	/**
	 * Loaded from settings.legato.realtime_interval_seconds, default 600 seconds.
	 */
	public static long getRealTimeInterval(){
		return realTimeInterval;
	}
	
	/**
	 * Loaded from settings.legato.hidden_maxTimeToGoBackForInProgressJobs, default 864000.
	 */
	public static int getHidden_maxTimeToGoBackForInProgressJobs() {
		return hidden_maxTimeToGoBackForInProgressJobs;
	}
	
	/**
	 * Loaded from settings.legato.savegroup_interval_seconds, default 600 seconds.
	 */
	public static long getSavegroupInterval(){
		return savegroupInterval;
	}
	
	public static long get_legatoBootstrapInterval ()
	{
		return _legatoBootstrapInterval;
	}
	
	/**
	 * Reports the flag loaded from settings.legato.hidden_BUTrapsEnabled.
	 */
	public static boolean is_hidden_GHTrapsEnabled ()
	{
		return m_hidden_BUTrapsEnabled;
	}
	
	/**
	 * Overrides the loaded value for every reader. The next constructor call resets it to 3600,
	 * and a later configuration load replaces it if the option is present.
	 */
	public static void set_legatoBootstrapInterval (long bootstrapInterval)
	{
		_legatoBootstrapInterval = bootstrapInterval;
	}
	
	/**
	 * Overrides the trap flag. A later configuration load replaces it only when the option is
	 * present.
	 */
	public static void set_hidden_GHTrapsEnabled (boolean traps)
	{
		m_hidden_BUTrapsEnabled = traps;
	}

	public static boolean isUserSAPBackupsEnabled() {
		return hasUserSAPBackups;
	}

	/**
	 * The parameter shadows the field, so the assignment names the class to reach the static
	 * field.
	 */
	public static void setHasUserSAPBackups(boolean hasUserSAPBackups) {
		LegatoAgent.hasUserSAPBackups = hasUserSAPBackups;
	}
}
