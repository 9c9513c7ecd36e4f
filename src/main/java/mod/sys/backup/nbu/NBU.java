package mod.sys.backup.nbu;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.agent.parser.Parser;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;
import com.tektools.kernel.persist.PersistorEOFException;
import com.tektools.kernel.persist.data.DataPersistor;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * NetBackup sub-module. The constructor reads the settings.nbu.* options into static fields,
 * which the NetBackup collectors read through the static getters. startSubModule starts the job
 * monitor (activity, exceptions, tape drives), the configuration collector and the version
 * collector, each on its own thread; stopSubModule stops them. The active job table of the job
 * monitor is kept between runs through the "NBUActiveJobs" data persistor.
 */
public class NBU extends GenericParserSubModule
	implements NBUJobConstants
{
	private static Logger m_Logger = Logger.getLogger(NBU.class.getName());
	/**
	 * Prefix of every log line of this class.
	 */
	private static final String CN = "NBU";

	// Directory of the NetBackup installation (holds netbackup/db and volmgr/database)
	private static String m_NBUInstallDir = "/usr/openv";

	// Directory of the NetBackup admin commands (bperror, bppllist, bpdbjobs, ...)
	private static String m_NBUBinDir = "/usr/openv/netbackup/bin/admincmd";

	// Directory of the media manager commands (vmoprcmd, vmquery, tpconfig, ...)
	private static String m_NBUVMBinDir = "/usr/openv/volmgr/bin";

	// Seconds between two cycles of the job monitor (activity and exceptions)
	private static long m_NBURealtimeInterval = 600L;

	// Seconds between two runs of the configuration collector
	private static long m_NBUNonRealtimeInterval = 86400L;

	// Seconds between two polls of the tape drives; 0 or less disables the polling
	private static long m_NBUTapeDriveInterval = 120L;

	// true: clients through bpclclients and bpcoverage; false: through bppllist -allpolicies -L
	private static boolean m_ClientVersion = false;

	/**
	 * Settings read from the settings.nbu.hidden_* options; both lookbacks default to 3 days and
	 * the traps flag to false.
	 */
	private static int hidden_minLookBackActivityDays = 3;
	private static int hidden_minLookBackExceptionDays = 3;
	private static boolean m_hidden_BUTrapsEnabled = false;

	/**
	 * Null until startSubModule creates them; stopSubModule skips the ones still null.
	 */
	private NBUJobMonitor m_JobMonitor = null;
	private NetBackupRunnable m_ConfigRunnable = null;
	private NBUVersionInfo m_VersionInfo = null;

	/**
	 * Each construction resets the static settings to their defaults and reads them again from
	 * the module options, so an invalid option aborts construction with a ConfigurationException.
	 */
	public NBU(GenericParserCallback gpc, GenericParserModule gpm, ParserMgr mgr) throws Exception
	{
		super(gpm, mgr);

		// The statics are shared by every NBU instance. Resetting them first keeps an option
		// removed since an earlier construction from leaving its old value behind. The two bin
		// directories are not reset here because loadNBUConfiguration always recomputes them.
		m_NBUInstallDir = "/usr/openv";
		m_NBURealtimeInterval = 600L;
		m_NBUNonRealtimeInterval = 86400L;
		m_NBUTapeDriveInterval = 120L;
		m_ClientVersion = false;
		hidden_minLookBackActivityDays = 3;
		hidden_minLookBackExceptionDays = 3;
		m_hidden_BUTrapsEnabled = false;

		// Throws ConfigurationException on the first invalid option.
		loadNBUConfiguration();
	}

	/**
	 * Each collector starts its own thread in its constructor. The collectors read the static
	 * settings when they are created, so the configuration is loaded by then.
	 */
	@Override
	public void startSubModule()
	{
		m_Logger.info(CN + ".startSubModule(): Starting NetBackup threads");
		try
		{
			// If a constructor throws, the collectors after it are not created. Those already
			// created keep running and are still stopped by stopSubModule.
			m_JobMonitor = new NBUJobMonitor();
			m_ConfigRunnable = new NetBackupRunnable();
			m_VersionInfo = new NBUVersionInfo();
			m_Logger.info(CN + ".startSubModule(): Started NetBackup threads");
		}
		catch (Exception e)
		{
			m_Logger.error(CN + ".startSubModule() caught Exception ", e);
			Module.redirectException(e);
		}
	}

	/**
	 * Stops the collectors that were started (the job monitor also stops the tape drive thread),
	 * then all parsers.
	 */
	@Override
	public void stopSubModule()
	{
		// The fields are never cleared, so a second stop calls stop again on the same collectors.
		if (m_JobMonitor != null)
			m_JobMonitor.stopNBUJobs();
		if (m_ConfigRunnable != null)
			m_ConfigRunnable.stopNBUConfig();
		if (m_VersionInfo != null)
			m_VersionInfo.stopNBUVersion();
		m_ParserMgr.stopAllParsers();
	}

	/**
	 * The NetBackup collectors run their commands themselves and write their archives through the
	 * persistors; a parser delivering records here only gets its repository refreshed and
	 * persisted.
	 */
	public void handleParsedData(Callback cb, String[] recordNames, boolean isParserFinished)
	{
		m_Logger.info(CN + ".handleParsedData(): data parsed by " + recordNames.length + " record(s)");

		// printData dumps the whole parsed data, so it runs only when debug logging is on.
		if (m_Logger.isDebugEnabled())
		{
			Parser p = m_ParserMgr.getParser(cb);
			p.printData(m_Logger.getEffectiveLevel().toInt(), "   ");
		}

		m_GenericParserModule.refreshRepository(cb, true);
	}

	/**
	 * Directory options are optional: an absent or empty value keeps the default, a value that is
	 * not an existing directory is an error. The bin directories default to their place under the
	 * install directory. Intervals are in seconds: an absent value keeps the default, a value that
	 * is not a number is an error, and the job monitor and configuration intervals must be above 0.
	 * Every failure is rethrown as a ConfigurationException.
	 */
	private void loadNBUConfiguration() throws Exception
	{
		String logPrefix = CN + ".loadNBUConfiguration():";
		try
		{
			String installDirPath = Module.getOption("settings.nbu.install_dir");
			if (installDirPath != null && !installDirPath.equals(""))
			{
				File installDir = new File(installDirPath);
				if (!installDir.exists() || !installDir.isDirectory())
				{
					throw new ConfigurationException("BKUP_CONFIG_ERROR : Invalid NetBackup install directory. Value : " + installDirPath);
				}
				m_NBUInstallDir = installDirPath;
			}
			m_Logger.info(logPrefix + " NetBackup install directory: " + m_NBUInstallDir);

			// Must follow the install directory step, since the default is built from it. For
			// example, install_dir "/opt/nbu" gives "/opt/nbu/netbackup/bin/admincmd" on Unix.
			m_NBUBinDir = m_NBUInstallDir + File.separator + "netbackup" + File.separator + "bin" + File.separator + "admincmd";
			String binDirPath = Module.getOption("settings.nbu.bin_dir");
			if (binDirPath != null && !binDirPath.equals(""))
			{
				File binDir = new File(binDirPath);
				if (!binDir.exists() || !binDir.isDirectory())
				{
					throw new ConfigurationException("BKUP_CONFIG_ERROR : Invalid NetBackup bin directory. Value : " + binDirPath);
				}
				m_NBUBinDir = binDirPath;
			}
			m_Logger.info(logPrefix + " NetBackup bin directory: " + m_NBUBinDir);

			// Same rule as the bin directory: install_dir "/opt/nbu" gives "/opt/nbu/volmgr/bin".
			m_NBUVMBinDir = m_NBUInstallDir + File.separator + "volmgr" + File.separator + "bin";
			String vmBinDirPath = Module.getOption("settings.nbu.vm_bin_dir");
			if (vmBinDirPath != null && !vmBinDirPath.equals(""))
			{
				File vmBinDir = new File(vmBinDirPath);
				if (!vmBinDir.exists() || !vmBinDir.isDirectory())
				{
					throw new ConfigurationException("BKUP_CONFIG_ERROR : Invalid NetBackup volume manager bin directory. Value : " + vmBinDirPath);
				}
				m_NBUVMBinDir = vmBinDirPath;
			}
			m_Logger.info(logPrefix + " NetBackup volume manager bin directory: " + m_NBUVMBinDir);

			String realtimeInterval = Module.getOption("settings.nbu.realtime_interval_seconds");
			// Unlike the directory options, only an absent value keeps the default. An empty value
			// reaches parseLong and fails as not a number. Surrounding spaces are trimmed, so "
			// 600 " gives 600.
			if (realtimeInterval != null)
			{
				try
				{
					m_NBURealtimeInterval = Long.parseLong(realtimeInterval.trim());
				}
				catch (NumberFormatException nfe)
				{
					throw new ConfigurationException("BKUP_CONFIG_ERROR : NetBackup realtime interval is not a number. Value : " + realtimeInterval);
				}
				// the job monitor divides by this interval
				if (m_NBURealtimeInterval <= 0)
				{
					throw new ConfigurationException("BKUP_CONFIG_ERROR : NetBackup realtime interval must be above 0. Value : " + realtimeInterval);
				}
			}
			m_Logger.info(logPrefix + " NetBackup realtime interval: " + m_NBURealtimeInterval);

			String nonRealtimeInterval = Module.getOption("settings.nbu.nonrealtime_interval_seconds");
			if (nonRealtimeInterval != null)
			{
				try
				{
					m_NBUNonRealtimeInterval = Long.parseLong(nonRealtimeInterval.trim());
				}
				catch (NumberFormatException nfe)
				{
					throw new ConfigurationException("BKUP_CONFIG_ERROR : NetBackup non-realtime interval is not a number. Value : " + nonRealtimeInterval);
				}
				if (m_NBUNonRealtimeInterval <= 0)
				{
					throw new ConfigurationException("BKUP_CONFIG_ERROR : NetBackup non-realtime interval must be above 0. Value : " + nonRealtimeInterval);
				}
			}
			m_Logger.info(logPrefix + " NetBackup non-realtime interval: " + m_NBUNonRealtimeInterval);

			String tapeDriveInterval = Module.getOption("settings.nbu.tapedrive_interval_seconds");
			// No range check: 0 or a negative value is accepted and turns the tape drive polling
			// off.
			if (tapeDriveInterval != null)
			{
				try
				{
					m_NBUTapeDriveInterval = Long.parseLong(tapeDriveInterval.trim());
				}
				catch (NumberFormatException nfe)
				{
					throw new ConfigurationException("BKUP_CONFIG_ERROR : NetBackup tape drive interval is not a number. Value : " + tapeDriveInterval);
				}
			}
			m_Logger.info(logPrefix + " NetBackup tape drive interval: " + m_NBUTapeDriveInterval);

			// Boolean.valueOf yields true only for "true", ignoring case
			String clientVersion = Module.getOption("settings.nbu.getClientVersion");
			if (clientVersion != null)
			{
				m_ClientVersion = Boolean.valueOf(clientVersion.trim()).booleanValue();
			}

			// A non-numeric lookback value throws NumberFormatException, rewrapped below
			String minLookBackActivity = Module.getOption("settings.nbu.hidden_minLookBackActivityDays");
			// No range check on either lookback: 0 or negative day counts are kept as given.
			if (minLookBackActivity != null)
			{
				hidden_minLookBackActivityDays = Integer.parseInt(minLookBackActivity.trim());
			}

			String minLookBackException = Module.getOption("settings.nbu.hidden_minLookBackExceptionDays");
			if (minLookBackException != null)
			{
				hidden_minLookBackExceptionDays = Integer.parseInt(minLookBackException.trim());
			}

			String ghTraps = Module.getOption("settings.nbu.hidden_BUTrapsEnabled");
			if (ghTraps != null)
			{
				m_hidden_BUTrapsEnabled = Boolean.valueOf(ghTraps.trim()).booleanValue();
			}
		}
		catch (Exception e)
		{
			// Every failure is rethrown as a new ConfigurationException carrying only the message,
			// including the ones thrown above. Settings read before the failure keep their new
			// values.
			m_Logger.info(logPrefix + " Exception while loading NetBackup configuration information.ERROR");
			m_Logger.error(e.getMessage());
			throw new ConfigurationException(e.getMessage());
		}
	}

	/**
	 * Reads the active job table the job monitor saved last; an empty map when nothing is saved
	 * or the saved table cannot be read.
	 */
	public static HashMap retrieveActiveJobs()
	{
		HashMap activeJobs = null;
		try
		{
			DataPersistor dp = Module.getPersistorProvider().getDataPersistor(NBU_ACTIVE_JOBS);
			// A size of 0 means nothing was saved yet, so there is nothing to read.
			if (dp.getSize() > 0)
			{
				activeJobs = (HashMap) dp.read();
			}
			dp.close();
		}
		catch (PersistorEOFException re)
		{
			m_Logger.error(CN + ".retrieveActiveJobs(): EOF exception " + re.getMessage());
		}

		// Covers both nothing saved and an EOF while reading; the caller always gets a map.
		if (activeJobs == null)
		{
			activeJobs = new HashMap();
		}
		m_Logger.info(CN + ".retrieveActiveJobs(): active jobs retrieved: " + activeJobs.size());
		return activeJobs;
	}

	/**
	 * Saves the active job table of the job monitor, replacing the one saved before.
	 */
	public static void persistActiveJobs(HashMap activeJobs)
	{
		// A null table is ignored, so the table saved before stays in place.
		if (activeJobs != null)
		{
			m_Logger.debug(CN + ".persistActiveJobs(): active jobs size-->" + activeJobs.size());
			DataPersistor dp = Module.getPersistorProvider().getDataPersistor(NBU_ACTIVE_JOBS);
			dp.write(activeJobs);
			dp.close();
		}
	}

	public static String getNBUInstallDir()
	{
		return m_NBUInstallDir;
	}

	public static String getNBUBinDir()
	{
		return m_NBUBinDir;
	}

	public static String getNBUVMBinDir()
	{
		return m_NBUVMBinDir;
	}

	public static long getNBURealtimeInterval()
	{
		return m_NBURealtimeInterval;
	}

	public static long getNBUNonRealtimeInterval()
	{
		return m_NBUNonRealtimeInterval;
	}

	public static long getNBUTapeDriveInterval()
	{
		return m_NBUTapeDriveInterval;
	}

	public static boolean getClientVersion()
	{
		return m_ClientVersion;
	}

	public static int getHidden_minLookBackActivityDays()
	{
		return hidden_minLookBackActivityDays;
	}

	public static int getHidden_minLookBackExceptionDays()
	{
		return hidden_minLookBackExceptionDays;
	}

	/**
	 * Reads the flag that settings.nbu.hidden_BUTrapsEnabled sets.
	 */
	public static boolean is_hidden_GHTrapsEnabled()
	{
		return m_hidden_BUTrapsEnabled;
	}
}
