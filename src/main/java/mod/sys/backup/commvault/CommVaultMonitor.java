package mod.sys.backup.commvault;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.Parser;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.agent.parser.log.LogCallback;
import com.tektools.agent.parser.log.LogParser;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;
import com.tektools.datamodel.Container;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.kernel.persist.text.TextPersistor;

import data.sys.backup.BuModuleConstants;
import data.sys.backup.commvault.CommVaultActivityContainer;
import data.sys.backup.commvault.CommVaultClientContainer;
import data.sys.backup.commvault.CommVaultClientDO;
import data.sys.backup.commvault.CommVaultExceptionContainer;
import data.sys.backup.commvault.CommVaultExceptionDO;
import data.sys.backup.commvault.CommVaultJobDetailsDO;
import data.sys.backup.commvault.CommVaultServerVersionContainer;
import data.sys.backup.commvault.CommVaultServerVersionDO;
import data.sys.backup.commvault.CommVaultStoragePolicyContainer;
import data.sys.backup.commvault.CommVaultStoragePolicyDO;
import data.sys.backup.commvault.CommVaultTapeInfoContainer;
import data.sys.backup.commvault.CommVaultTapeInfoDO;
import data.sys.backup.commvault.CommVaultTapeUsageContainer;
import data.sys.backup.commvault.CommVaultTapeUsageDO;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import mod.sys.backup.legato.LegatoUtil;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

/**
 * Polls CommVault on three independent schedules (configuration, completed activity, media) from
 * one background thread, and hands each batch of parsed data to the GPM.
 */
public class CommVaultMonitor implements Runnable, BuModuleConstants {

	private String CN = "CommVaultMonitor";
	Logger m_Logger = Logger.getLogger(CommVaultMonitor.class.getName());
	private Thread m_Thread;
	private long m_LastConfigTime;
	private long m_LastActivityTime;
	private long m_LastMediaTime;

	// BU Module specific stuff
	private GenericParserCallback m_Gpc;
	private GenericParserModule m_Gpm;
	private ParserMgr m_ParserMgr;

	private MockCallback m_mcb_client;
	private MockParser m_clientMP;
	private MockCallback m_mcb_sp;
	private MockParser m_spMP;
	private LogCallback m_LogCB_serverversion;
	private MockCallback m_cb_tapeusage;
	private MockParser m_tapeusageMP;
	private MockCallback m_cb_tapeinfo;
	private MockParser m_tapeinfoMP;
	private LogCallback m_LogCB_jobManager;

	private CommVaultConfigInfo m_commvaultConfig;

	// Stack of jobManager log names
	private Stack m_jobManagerLogs;
	// Last job manager log file's state
	private int jobLogParserState = 0;

	private CommVaultTapeUsageDataGatherer m_tapeusagedatagatherer;
	private CommVaultTapeInfoDataGatherer m_tapeinfodatagatherer;

	private MockCallback m_mcb_activity;
	private MockParser m_activityMP;
	private CommVaultActivityDataGatherer m_activitydatagatherer;
	private CommVaultClientDataGatherer m_clientdatagatherer;
	private CommVaultStoragePolicyDataGatherer m_spdatagatherer;

	// Constructor
	public CommVaultMonitor(CommVaultConfigInfo config) {
		m_commvaultConfig = config;
	}

	/**
	 * Must run before start(). Each callback gets its parser set to hidden detail and a container
	 * registered with the GPM, and the data gatherers are built on the mock parsers created here.
	 */
	public void initialize(GenericParserCallback gpc,
			GenericParserModule gpm, ParserMgr parserMgr)
			throws ParserNotFoundException {

		m_Gpc = gpc;
		m_Gpm = gpm;
		m_ParserMgr = parserMgr;

		m_Logger.info(CN + " in constructor....");
		m_jobManagerLogs = new Stack();

		// MockCallback for the types in the DO
		m_mcb_client = m_ParserMgr.createMockCallback(m_Gpc, "commvault_clients");
		// MockParser for the mockcallback for client
		m_clientMP = m_ParserMgr.getMockParser(m_mcb_client);
		m_clientMP.setDetailHidden(true);

		// set the data gatherer in silent mode
		Parser clientParser = m_ParserMgr.getParser(m_mcb_client);
		clientParser.setDetailHidden(true);

		// Container we will use to hold parsed data
		Map client_definitions = new HashMap();
		client_definitions.put(CommVaultClientDO.class, new Class[] { CommVaultClientDO.class });
		Container client_container = new CommVaultClientContainer();
		client_container.useDefinition(client_definitions);

		// And register the container for this callback with the
		// GPM
		m_Gpm.registerContainer(client_container);

		// MockCallback for the types in the DO
		m_mcb_sp = m_ParserMgr.createMockCallback(m_Gpc, "commvault_sp");
		// MockParser for the mockcallback for storage policy
		m_spMP = m_ParserMgr.getMockParser(m_mcb_sp);
		m_spMP.setDetailHidden(true);

		// set the data gatherer in silent mode
		Parser spParser = m_ParserMgr.getParser(m_mcb_sp);
		spParser.setDetailHidden(true);

		// Container we will use to hold parsed data
		Map sp_definitions = new HashMap();
		sp_definitions.put(CommVaultStoragePolicyDO.class, new Class[] { CommVaultStoragePolicyDO.class });
		Container sp_container = new CommVaultStoragePolicyContainer();
		sp_container.useDefinition(sp_definitions);

		// And register the container for this callback with the
		// GPM
		m_Gpm.registerContainer(sp_container);

		// LogCallback created for the server version
		m_LogCB_serverversion = m_ParserMgr.createLogCallback(m_Gpc, "commvault_serverversion");
		// Parser for the log callback
		Parser serverVersionParser = m_ParserMgr.getParser(m_LogCB_serverversion);
		serverVersionParser.setDetailHidden(true);

		// Container we will use to hold parsed data
		Map serverversion_definitions = new HashMap();
		serverversion_definitions.put(CommVaultServerVersionDO.class, new Class[] { CommVaultServerVersionDO.class });
		Container serverversion_container = new CommVaultServerVersionContainer();
		serverversion_container.useDefinition(serverversion_definitions);

		// And register the container for this callback with the
		// GPM
		m_Gpm.registerContainer(serverversion_container);

		// LogCallback created for the Job Manager Log file
		m_LogCB_jobManager = m_ParserMgr.createLogCallback(m_Gpc, "commvault_jobmanagerlog");
		// Parser for the log callback
		Parser jobManagerParser = m_ParserMgr.getParser(m_LogCB_jobManager);
		jobManagerParser.setDetailHidden(true);

		// Container we will use to hold parsed data
		Map exceptions_definitions = new HashMap();
		exceptions_definitions.put(CommVaultExceptionDO.class, new Class[] { CommVaultExceptionDO.class });
		Container exception_container = new CommVaultExceptionContainer();
		exception_container.useDefinition(exceptions_definitions);

		// And register the container for this callback with the
		// GPM
		m_Gpm.registerContainer(exception_container);

		/*******************************
		 * activity
		 *******************************/
		// MockCallback for the activity group types in the DO
		m_mcb_activity = m_ParserMgr.createMockCallback(m_Gpc, "activity");
		// MockParser for the mockcallback for activity
		m_activityMP = m_ParserMgr.getMockParser(m_mcb_activity);
		m_activityMP.setDetailHidden(true);

		// Container we will use to hold parsed activity table data
		Map activity_definitions = new HashMap();
		activity_definitions.put(CommVaultJobDetailsDO.class, new Class[] { CommVaultJobDetailsDO.class });
		Container activity_container = new CommVaultActivityContainer();
		activity_container.useDefinition(activity_definitions);

		// And register the container for this callback with the GPM
		m_Gpm.registerContainer(activity_container);

		/*******************************
		 * jobmedia_usage_info
		 *******************************/
		// MockCallback for the tape usage types in the DO
		m_cb_tapeusage = m_ParserMgr.createMockCallback(m_Gpc, "tapeusage");
		// MockParser for the mockcallback for tape usage
		m_tapeusageMP = m_ParserMgr.getMockParser(m_cb_tapeusage);
		m_tapeusageMP.setDetailHidden(true);

		// Container we will use to hold parsed tape usage data
		Map jobmedia_definitions = new HashMap();
		jobmedia_definitions.put(CommVaultTapeUsageDO.class, new Class[] { CommVaultTapeUsageDO.class });
		Container tapeusage_container = new CommVaultTapeUsageContainer();
		tapeusage_container.useDefinition(jobmedia_definitions);

		// And register the container for this callback with the GPM
		m_Gpm.registerContainer(tapeusage_container);

		/**************************************************************
		 * TAPE INFO
		 ***************************************************************/
		// MockCallback for the tape info types in the DO
		m_cb_tapeinfo = m_ParserMgr.createMockCallback(m_Gpc, "tapeinfo");
		// MockParser for the mockcallback for media
		m_tapeinfoMP = m_ParserMgr.getMockParser(m_cb_tapeinfo);
		m_tapeinfoMP.setDetailHidden(true);

		// Container we will use to hold parsed tape info data
		Map tapeinfo_definitions = new HashMap();
		tapeinfo_definitions.put(CommVaultTapeInfoDO.class, new Class[] { CommVaultTapeInfoDO.class });
		Container tapeinfo_container = new CommVaultTapeInfoContainer();
		tapeinfo_container.useDefinition(tapeinfo_definitions);

		// And register the container for this callback with the GPM
		m_Gpm.registerContainer(tapeinfo_container);

		// instantiate all the data gatherers
		m_tapeusagedatagatherer = new CommVaultTapeUsageDataGatherer(m_tapeusageMP);
		m_tapeinfodatagatherer = new CommVaultTapeInfoDataGatherer(m_tapeinfoMP);
		m_activitydatagatherer = new CommVaultActivityDataGatherer(m_activityMP);
		m_clientdatagatherer = new CommVaultClientDataGatherer(m_clientMP);
		m_spdatagatherer = new CommVaultStoragePolicyDataGatherer(m_spMP);
	}

	/**
	 * The m_Last*Time fields start at 0, so the first pass gathers every data set. After that,
	 * each set is gathered only once its frequency has elapsed. Because of the 30 second sleep, no
	 * set is gathered more often than about every 30 seconds.
	 */
	public void run() {
		boolean retHandle = false;

		m_Logger.info("run() m_commvaultConfig.isOperational(): " + m_commvaultConfig.isOperational());
		if (m_commvaultConfig.isOperational()) {
			try {

				// The loop ends when stop() clears m_Thread or interrupts it. An interrupt during
				// sleep ends it through InterruptedException instead.
				while (isThreadRunnable()) {
					//tell the BackupUtil that we are alive
					BackupUtil.sendBackupMonitorAliveTrap();
					m_Logger.debug(CN + ".run(): sent BU monitor alive trap");					
					
                    long currentTime = System.currentTimeMillis();
                    long startTime;
                    long endTime;

					/********************************
					 * Configuration gathering
					 ********************************/
					if (isThreadRunnable()
							&& (currentTime - m_LastConfigTime > (m_commvaultConfig.getConfigFrequencySeconds() * 1000))) {

						/**************************************
						 * CLIENTS 
						 **************************************/
						startTime = System.currentTimeMillis();						
						// Data is handed to the GPM only when the gatherer reports success.
						// removeAllData() then empties the mock parser so the next cycle does not
						// send the same rows again.
						retHandle = m_clientdatagatherer.getClientData();
						if (retHandle) {
							m_Gpm.handleParsedData(m_mcb_client, new String[] {"client"});
							m_clientMP.removeAllData();
						}

						// Stamped with the time the cycle started, not the time gathering ended,
						// so the time spent gathering does not push back the next run.
						m_LastConfigTime = currentTime;
						
						endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather clients data-->" + (endTime - startTime) + " ms");

						/**************************************
						 * Storage Policy 
						 **************************************/
						startTime = System.currentTimeMillis();
						retHandle = m_spdatagatherer.getStoragePolicyData();
						if (retHandle) {
							m_Gpm .handleParsedData(m_mcb_sp, new String[] {"storagepolicy"});
							m_spMP.removeAllData();
						}

						m_LastConfigTime = currentTime;
						
						endTime = System.currentTimeMillis();		
						m_Logger.warn(CN + " time taken to gather Storage Policy data-->" + (endTime - startTime) + " ms");

						/**************************************
						 * Server Version 
						 **************************************/
						startTime = System.currentTimeMillis();
						getServerVersionData();

						m_LastConfigTime = currentTime;
						
						endTime = System.currentTimeMillis();		
						m_Logger.warn(CN + " time taken to gather Server Version data-->" + (endTime - startTime) + " ms");

					} // end of if (Configuration Frequency)

					/********************************
					 * Completed Activity
					 ********************************/
					if (isThreadRunnable() && (currentTime - m_LastActivityTime > (m_commvaultConfig.getActivityFrequencySeconds() * 1000))) {
					
						/**************************************
						 * Activity 
						 **************************************/
						startTime = System.currentTimeMillis();						
						retHandle = m_activitydatagatherer.getJobDetails(m_commvaultConfig);
						if (retHandle) {
							m_Gpm.handleParsedData(m_mcb_activity, new String[] {"activity" });
							m_activityMP.removeAllData();
						}
						// Both job queries feed the same activity callback. The parser is emptied
						// after each hand-off so the second batch does not include the first.
						retHandle = m_activitydatagatherer.getIPJobs(m_commvaultConfig);
						if (retHandle) {
							m_Gpm.handleParsedData(m_mcb_activity, new String[] {"activity"});
							m_activityMP.removeAllData();
						}

						m_LastActivityTime = currentTime;
						
						endTime = System.currentTimeMillis();		
						m_Logger.warn(CN + " time taken to gather Activity data-->" + (endTime - startTime) + " ms");

						/**************************************
						 * Exceptions 
						 **************************************/
						startTime = System.currentTimeMillis();
						getJobsList();

						m_LastActivityTime = currentTime;
						
						endTime = System.currentTimeMillis();		
						m_Logger.warn(CN + " time taken to gather Exception data-->" + (endTime - startTime) + " ms");

						/********************************  
						 * Tape Usage
						 ********************************/
						retHandle = m_tapeusagedatagatherer.getTapeUsageByJob();
						if (retHandle) {
							m_Gpm.handleParsedData(m_cb_tapeusage, new String[] { "tapeUsage" });
							m_tapeusageMP.removeAllData();
						}
						//clean up old jobs
						closeOutOldJobs();

					}					

					/********************************
					 * Tape Info (Media)
					 ********************************/
					if (isThreadRunnable() && (currentTime - m_LastMediaTime > (m_commvaultConfig.getCommvaultDBPollingIntervalSecs() * 1000L))) {
						startTime = System.currentTimeMillis();
						// The tape info callback is stamped with the start of this gathering pass.
						m_cb_tapeinfo.setTime(startTime);	
						
						retHandle = m_tapeinfodatagatherer.getTapeInfo();
						m_Logger.info(CN + " got Tape Info retHandle: " + retHandle);
						if (retHandle) {
							m_Gpm.handleParsedData(m_cb_tapeinfo, new String[] {"tapeInfo" });
							m_tapeinfoMP.removeAllData();
						}

						m_LastMediaTime = currentTime;
						endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather Activity data-->" + (endTime - startTime) + " ms");
					}

					m_Logger.info(CN + " Thread about to sleep");					
					Thread.sleep(1000 * 30);
					m_Logger.info(CN + " Thread woke up");
				}

            } catch (InterruptedException ie) {
                m_Logger.error(CN + " thread interrupted");
            } catch (Exception e) {
                m_Logger.error(CN +" thread exception caught.", e);
                Module.redirectException(e);
            } catch (TTDateFormatError dfe) {
                m_Logger.error(CN +" DateFormatError caught", dfe);
                BackupUtil.sendDateFormatErrorTrap();
                Module.redirectException(dfe);
            }

		}
		m_Logger.warn(CN + " thread dead");
	}

	/*
	 * Asked by the GPM for each processed callback; returns true for the
	 * job manager log, tape usage and tape info callbacks.
	 */
	public boolean canGPMPersistContainer(Callback cb) {
		boolean retVal = false;
		if (cb.equals(m_LogCB_jobManager)) {
			retVal = true;
		}
		if (cb.equals(m_cb_tapeusage)) {
			retVal = true;
		} else if (cb.equals(m_cb_tapeinfo)) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Calling start() again interrupts and drops the current thread before a new one is created,
	 * so at most one thread stays attached to this monitor.
	 */
	public void start() {

		if (m_Thread != null) {
			stop();
		}

		m_Thread = new Thread(this, "CommVaultMonitor");
		m_Thread.start();
	}

	/**
	 * Clearing m_Thread also makes isThreadRunnable() false for the old thread, because the check
	 * reads this field rather than the current thread.
	 */
	public void stop() {

		if (m_Thread != null) {
			m_Thread.interrupt();
			m_Thread = null;
		}

	}

	private boolean isThreadRunnable() {
		boolean retVal = false;

		if ((m_Thread != null) && (!m_Thread.isInterrupted())) {
			retVal = true;
		}

		return retVal;
	}

	/*******************************
	 * General
	 *******************************/
	private void getJobsList() throws Exception {		
		boolean moreLogs = true;
		long creationTime = 0, modifiedTime=0;
		boolean isActivity = false;
		boolean logLost = false;
		String fileName;
		long offset= 0;
		LogParser logParser;
		m_Logger.info("CommVault.getActivityData()...");
		
		// with no saved state pick the logs by look back time,
		// otherwise match the last log seen under the jobManager log folder
		TextPersistor tp = Module.getPersistorProvider().getTextPersistor("jobLog");
		// An empty "jobLog" store means no earlier run saved a position, so logs are chosen by
		// look back days instead of by the saved creation time.
		if (tp.getSize() == 0) {
			getJobManagerLogs(false);
		} else {
			logLost = !getJobManagerLogs(true);
		}		
		tp.close();
		
		if (!m_jobManagerLogs.isEmpty()) {
			
			fileName = (String)m_jobManagerLogs.peek();
			
			// Returns {creation time, offset, modified time} from the last saved state. Any
			// missing value is 0.
			long dlogInfo[] = getLogInfo();
			creationTime = dlogInfo[0];
			offset = dlogInfo[1];
			modifiedTime = dlogInfo[2];			
			// the saved state belongs to a log that is no longer listed
			if (logLost) {
				creationTime = 0;
				offset = getOffset(fileName);
				modifiedTime = 0;
			}
			
			long currentModifiedTime = new File(fileName).lastModified();
			
			//check if it was modified last time or not
			if (currentModifiedTime != modifiedTime || jobLogParserState != 5)
				isActivity = true;
			else
				isActivity = false;
			
			m_Logger.info("CommVault.getActivityData() isACtivity: " + isActivity);
			// force the read until you have reached the last logs stored in folder
			if (!isActivity && m_jobManagerLogs.size() > 1) {
				isActivity = true;
				m_Logger.info("CommVault.getActivityData() No Activity on "+ fileName + ", hence forcing the agent to read the rest of the logs. Stack size: " + m_jobManagerLogs.size());
			}
				
			if (isActivity) {
				//reset parse flag on new activity
				jobLogParserState = 0;
				// parse every log left on the stack
				while (moreLogs) {
					logParser = m_ParserMgr.getLogParser(m_LogCB_jobManager);
					logParser.setDetailHidden(true);

					// Only the first log resumes from the saved offset. Each later log starts at
					// 0.
					logParser.setFileName(fileName, offset, true);
					m_Logger.info("  STARTED PARSING OF ");
					m_Logger.info("         m_savegroupFileName: " + fileName);
					m_Logger.info("         offset: " + offset);
					m_ParserMgr.startParser(m_LogCB_jobManager);
						
					// After the last log, offset is where that log's parsing stopped, and this
					// value is what gets saved.
					offset = logParser.getOffset();
					m_jobManagerLogs.pop();
	
					if (m_jobManagerLogs == null || m_jobManagerLogs.isEmpty()) {
						moreLogs = false;
					} else {
						fileName = (String) m_jobManagerLogs.peek();
						creationTime = getCreationTime(fileName);
						offset = 0;
						modifiedTime = new File(fileName).lastModified();
						m_Logger.info("  picked a new log file");
					}
				}
				jobLogParserState = 5;
			}
			
			if (creationTime == 0) {
				creationTime = getCreationTime(fileName);
			}
			if (modifiedTime == 0) {
				modifiedTime = new File(fileName).lastModified();
			}
			// The creation and modified times saved here belong to the last log parsed, which the
			// match step of getJobManagerLogs() looks for next time.
			saveJobLogOffset(creationTime, offset, modifiedTime);
		}
		
	}

	// Save the state of the parser, offset, status etc...
	private void saveJobLogOffset(long creationTime, long offset,
			long modifiedTime) {
		m_Logger.info(CN + "saveJobLogOffset() offset: " + offset);
		// An offset of 0 leaves the store untouched. An empty store therefore keeps the look back
		// selection active on the next run.
		if (offset == 0)
			return; // dont write to disk when the offset is 0
		TextPersistor ps = Module.getPersistorProvider().getTextPersistor(
				"jobLog");
		ps.write(creationTime + "|" + offset + "|" + modifiedTime);

		ps.close();
	}

	// find all jobManager log files under the commvault job manager directory
	private boolean getJobManagerLogs(boolean match) {
		m_Logger.info(CN + ".getJobManagerLogs() Start of method - getting all jobManager log files");
		boolean found = false;
		RandomAccessFile raf = null;

		try {
			int i = 0;
			int j = 0;
			int k = 0;
			ArrayList dlogs = new ArrayList();
			String jobLog = null;

			// loop thru the commvault installdir and add the jobManager log
			// files to an arraylist
			String logDir = m_commvaultConfig.getInstallDir() + File.separator + "Log Files";
			m_Logger.info(CN + ".getJobManagerLogs():    log dir-->" + logDir);

			File ldir = new File(logDir);
			if (!ldir.exists()) {
				m_Logger.info(CN + ".getJobManagerLogs() Error, directory does not exist-->" + logDir);
				return found;
			}

			String files[] = ldir.list();

			if (files == null) {
				m_Logger.info(CN + ".getJobManagerLogs()    Directory listing was null...returning-->" + found);
				return found;
			}

			m_Logger.info(CN + ".getJobManagerLogs()    num of files found-->" + files.length);
			for (i = 0; i < files.length; i++) {
				m_Logger.debug(CN + ".getJobManagerLogs() Analyzing file-->" + files[i]);
				String jobLogName = "JobManager.log";
				// Only the part before the first dot is kept, so any file starting with
				// "JobManager" counts, including rolled copies with a suffix.
				if (jobLogName.indexOf(".") != -1) {
					jobLogName = jobLogName.substring(0, jobLogName.indexOf(".")).trim();
				}
				m_Logger.debug("jobLogName: " + jobLogName + "  files[j]: " + files[i]);
				if (files[i].startsWith(jobLogName)) {
					jobLog = logDir + File.separator + files[i];
					File jobLogFile = new File(jobLog);
					if (!jobLogFile.exists()) {
						m_Logger.info(CN + ".getJobManagerLogs(): jobManagerlog doesnot exists even though the file is listed:" + jobLog);
					} else if (LegatoUtil.isTextFile(jobLogFile)) {
						m_Logger.info(CN + ".getJobManagerLogs(): Adding jobLogfile: " + jobLog);
						dlogs.add(jobLog);
					}
				}
			}

			int n = dlogs.size();

			// loop thru the dlog arraylist and sort them
			// logs is a string array where the first col represents the jobManager log creation time
			// and the second col represents the file name/path.
			String logs[][] = new String[n][2];
			for (i = 0; i < n; i++) {
				String f = (String) dlogs.get(i);

				// set file creation time for later selecting only the specified jobManager logs files
				logs[i][0] = String.valueOf(getCreationTime(f));
				logs[i][1] = f;
			}
			// After sorting, index 0 holds the newest log. For example, creation times 100, 300,
			// 200 become 300, 200, 100.
			qsort(logs, 0, 1, n);
			k = 0;
			if (match) {
				m_Logger.info(CN + ".getJobManagerLogs() first match is " + match);
				long logInfo[] = getLogInfo();
				String ct = String.valueOf(logInfo[0]);
				for (j = 0; j < n; j++) {
					m_Logger.info("logs[j][0]: " + logs[j][0]);
					// Creation times are compared as decimal strings. This works because both
					// sides come from String.valueOf of a long.
					if (logs[j][0].equals(ct)) {
						m_Logger.info(CN + ".getJobManagerLogs() File " + logs[j][1]
						     								+ " with creation time = " + new Date(Long.parseLong(logs[j][0])).toString()
						     								+ " matches the dat creation time (="
						     								+ new Date(Long.parseLong(ct)).toString() + ")");
						found = true;
						m_Logger.info(CN + ".getJobManagerLogs() found is " + found);
						
						break;
					}
				}
				// k is the index of the matching log, so the stack holds that log and every newer
				// one.
				k = (j == n ? n - 1 : j);
			}
			// Runs when there is no saved state or the saved log is gone. k becomes the first log
			// created at or before midnight of the look back day, so that log and all newer ones
			// are kept. If every log is newer than that, all n are kept.
			if (!match || !found) {
				m_Logger.info(CN + ".getJobManagerLogs() match is " + match);
				m_Logger.info(CN + ".getJobManagerLogs() found is " + found);
				long wt = getTimestamp(m_commvaultConfig.getHidden_minLookBackDays());
				m_Logger.info(CN + ".getJobManagerLogs() Week ago timestamp : " + new Date(wt).toString());
				// stop at the first log created before the look back timestamp
				for (j = 0; j < n; j++) {
					if (Long.parseLong(logs[j][0]) > wt) { 
						continue;
					} else {
						m_Logger.info(CN + ".getJobManagerLogs() File " + logs[j][1] + " with creation time = "
								+ new Date(Long.parseLong(logs[j][0])).toString() + " is earlier than a week.");
						break;
					}
				}
				k = (j == n ? n - 1 : j);
			}

			// add the first k + 1 jobManager log names to the jobmanager stack
			m_jobManagerLogs.removeAllElements();
			for (j = 0; j <= k; j++) {
				m_jobManagerLogs.push(logs[j][1]);
				m_Logger.info(CN + ".getJobManagerLogs() Log Stack[" + j + "]" + logs[j][1]);
			}

			// create an parser dat file
			m_Logger.info(CN + ".getJobManagerLogs() About to create a dat file");
			TextPersistor tp = Module.getPersistorProvider().getTextPersistor("jobLog");
			// On the very first run, a starting offset is saved inside the oldest selected log so
			// that getJobsList() does not parse lines older than the look back window.
			if (tp.getSize() == 0) {
				String oldjobLog = (String) m_jobManagerLogs.peek();
				long offset = getOffset(oldjobLog);
				m_Logger.info(CN + ".getJobManagerLogs() OFFSET: "+ offset);
				saveJobLogOffset(getCreationTime(oldjobLog), offset, LegatoUtil.getFileModifiedTime(oldjobLog));
			}
			tp.close();
			m_Logger.info(CN + ".getJobManagerLogs() Created a dat file");
		} catch (Exception e) {
			m_Logger.info(CN + ".getJobManagerLogs() Exception caught");
			m_Logger.error(e);

		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ioe) {
				}
			}
		}
		return found;
	}

	/*
	 * Returns the time of the first line starting with a digit in the
	 * jobManager log file, or 0 if the file name does not match.
	 */
	private long getCreationTime(String path) {
		m_Logger.info(CN + ".getCreationTime() path: " + path);
		long creationTime = 0;
		LineNumberReader dlineReader = null;
		String currentLine = null;
		int index = path.lastIndexOf(File.separator);
		
		String jobLogName = "JobManager.log";
		if (jobLogName.indexOf(".") != -1) {
			jobLogName = jobLogName.substring(0, jobLogName.indexOf(".")).trim();
		}
		if (path.substring(index + 1).startsWith(jobLogName)) {
			m_Logger.info(CN + ".getCreationTime() Valid jobManager log file name : "+ path.substring(index + 1));
			
			try {
				dlineReader = new LineNumberReader(new FileReader(path));

				// read line from the file until it finds a line with time
				// or till the file ends
				while (((currentLine = dlineReader.readLine()) != null) && (!(currentLine.length() > 0) || !Character.isDigit(currentLine.charAt(0))));

				creationTime = getTime(currentLine); 

			} catch (IOException ioe) {
				// will be using for debugging
				logErrorLine(path, currentLine);
				m_Logger.error(ioe);

			} catch (NumberFormatException nfe) {
				logErrorLine(path, currentLine);
				m_Logger.error(nfe);

			} finally {
				try {
					if (dlineReader != null) {
						dlineReader.close();
					}
				} catch (IOException ioe) {
					m_Logger.error(ioe);
				}
			}

		} else {
			creationTime = 0;
		}
		return creationTime;
	}

	private void logErrorLine(String path, String line) {
		m_Logger.info(CN + ".logErrorLine() - File Creation Time Error. Path " + path);
		m_Logger.info(CN + ".logErrorLine() - File Creation Time Error. Line " + line);
	}

	// helper function used to get the server's machine date
	private int getCurrentYear() {
		Calendar calen =Calendar.getInstance();
		long timeNow = System.currentTimeMillis();
		Date dat = new Date(timeNow);
		calen.setTime(dat);
		int year= calen.get(Calendar.YEAR);
		return year;
	}

	// sorts rows l..r (1-based) descending by the numeric value in column col
	private void qsort(String items[][], int col, int l, int r) {
		int i = l, j = r;
		long x = Long.parseLong(items[(l + r) / 2 - 1][col]);
		String t2[];

		do {
			while (Long.parseLong(items[i - 1][col]) > x)
				i++;
			while (x > Long.parseLong(items[j - 1][col]))
				j--;
			if (i <= j) {
				t2 = items[i - 1];
				items[i - 1] = items[j - 1];
				items[j - 1] = t2;
				i++;
				j--;
			}
		} while (i <= j);
		if (l < j)
			qsort(items, col, l, j);
		if (i < r)
			qsort(items, col, i, r);
	}

	// Get the log information from the dat files
	private long[] getLogInfo() {
		String logLine = null;

		// where the returning values are places
		long[] logInfo = new long[3];
		logInfo[2] = 0;
		logInfo[1] = 0;
		logInfo[0] = 0;
		
		// persistor for the saved data
		TextPersistor ps = Module.getPersistorProvider().getTextPersistor("jobLog");
		try {
			if (ps.getSize() > 0) {
				logLine = (String)ps.read();

				//log date of the last offset read 
				//and the offset value
				StringTokenizer st = new StringTokenizer(logLine,"|");

				//read the file creation date, its offset and
				//modified time
				logInfo[0] = Long.parseLong(st.nextToken());

				if (st.hasMoreTokens()) {
					logInfo[1] = Long.parseLong(st.nextToken());
				}
				if (st.hasMoreTokens()) {
					logInfo[2] = Long.parseLong(st.nextToken());
				}
			}
		} catch (NoSuchElementException npSuElmExp) {
			m_Logger.warn("LegatoSaveGroupLogMonitor.getLogInfo() Exception caught ->" + npSuElmExp.getMessage());
			m_Logger.error(npSuElmExp);
			return logInfo;
		}finally{
			if(ps!=null){
				ps.close();
			}
		}
		
		return logInfo;
	}
	
	 //generic method for building timestamps.  Will get timestamp based on number of days.  Normalized to midnight of that day
	private long getTimestamp(int noOfDays) {
        // set up dateformatter
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        StringBuffer sb1 = new StringBuffer(20);
        StringBuffer sb = new StringBuffer(20);
        
        // calc timeset for number of days
        long currentTime = System.currentTimeMillis();
        // The multiplication is done in long so large day counts do not overflow int.
        long minLookBack = (long)noOfDays * 24L * 60L * 60L * 1000L;
        m_Logger.info(CN +".getTimestamp() Min Look Back days is " + minLookBack);
        long noOfDaysAgo = currentTime - minLookBack;
        
        //format into MM/dd/yy HH:mm:ss
        Date date = new Date(noOfDaysAgo);
        sb = dateFormat.format(date, sb1, new FieldPosition(0));
        String ts = sb.toString();
        StringTokenizer st = new StringTokenizer(ts, " ");
        String dt = st.nextToken();

        //add 12am time stamp and parse to get the long time needed
        ts = dt + " 00:00:00";
        try {
          Date d = (Date)dateFormat.parse(ts);
          long t = d.getTime();
          return t;
        } catch (ParseException pe) {
        	m_Logger.error(pe);
        }
        return 0;    		
	}

	// this method is used to get the offset line of the Log file
	private long getOffset(String jobFile) throws Exception {
		long offset = 0;
		RandomAccessFile raf = null;
		try {
			long lookBack = System.currentTimeMillis() - (m_commvaultConfig.getHidden_minLookBackDays().longValue() * 24L * 60L * 60L * 1000L);

			raf = new RandomAccessFile(jobFile, "r");
			String line = "";
			long timeOnEachLine = 0;

			while (((line = raf.readLine()) != null) && !m_Thread.isInterrupted()) {
				if (line.length() > 0 && Character.isDigit(line.charAt(0))) {
					timeOnEachLine = getTime(line);

					// getTime() returns 0 when a line has no parsable date, and such lines are
					// never chosen.
					if (timeOnEachLine >= lookBack && timeOnEachLine != 0) {
						m_Logger.info(CN + ".getOffset(): lookBack: "+ lookBack + ", timeOnEachLine: " + timeOnEachLine);
						
						offset = raf.getFilePointer();
						break;
					}
				}
			}
		} finally {
			if (raf != null) {
				raf.close();
			}
		}
		return offset;
	}

	// Return the timestamp of a JobManager log line
	private long getTime(String currentLine) {
		StringTokenizer st = null;
		SimpleDateFormat dateFormat;
		Date date;
		String dateString = null;
		String timeString = null;
		long creationTime = 0;

		if(currentLine == null || currentLine.length() == 0){
			return creationTime;
		}

		st = new StringTokenizer(currentLine);
		// date and time are the third and fourth tokens
		if (st.countTokens() >= 4) {

			st.nextToken();
			st.nextToken();
			dateString = st.nextToken();
			timeString = st.nextToken();

			int year = getCurrentYear();  
			dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			try {
				date = dateFormat.parse(dateString + "/" + year + " "+ timeString);
				creationTime = date.getTime();

				long timeNow = System.currentTimeMillis();
				// A date later than now must belong to last year. For example, "12/31 23:00:00"
				// read on January 2 would fall in the future, so it is parsed again with the
				// previous year.
				if (creationTime > timeNow) {
					year = year - 1;
					date = dateFormat.parse(dateString + "/" + year+ " " + timeString);
					creationTime = date.getTime();
				}

				//verify the time
				if((Math.abs(creationTime) - System.currentTimeMillis()) > (1000 * 60 * 60 * 24)){//24 hours
					throw new TTDateFormatError("Invalid date format. dateTime : "+ creationTime+"; Current Time : "+(new Date(System.currentTimeMillis())).toString());
				}

			} catch (ParseException pe) {
				m_Logger.error(pe);
			}          
		}
		
		return creationTime;

	}

	/**
	 * Close out and remove active jobs that started more than five days ago
	 */
	private void closeOutOldJobs() {

		//read storage using datapersistor
        Map activeJobs = new HashMap();
        DataPersistor dp = Module.getPersistorProvider().getDataPersistor("activeJobs");
        if (dp.getSize() > 0) {
        	activeJobs = (Map)dp.read();
        	m_Logger.info(CN + " closeOutOldJobs() map size: " + activeJobs.size());
        }
        dp.close();
        
		//check if here is anything in the map/storage
		if (activeJobs != null && activeJobs.size() > 0) {
			Set keys = activeJobs.keySet();
    		Iterator iter = keys.iterator();
    		//set timestamp to 5 days for now
    		long fiveDaysTimestamp = getTimestamp(5);
    		
    		while (iter.hasNext()) {
    			String jobId = (String)iter.next();
    			String value = (String)activeJobs.get(jobId);
    			if (value != null) {
        			//try to see what is in the value
        			String[] fields = value.split("\\|");
        			String jobStartTime = "";
        			if (fields.length == 2) {
        				jobStartTime = fields[1];
        				m_Logger.info(CN +" .closeOutOldJobs() jobStartTime: " + jobStartTime + ", 5daysBack: " + fiveDaysTimestamp);
        				if (Long.parseLong(jobStartTime) < fiveDaysTimestamp) {
        					// Entries are removed through the iterator, which is the only safe way
        					// to remove them while walking the key set.
        					iter.remove();
        					m_Logger.info(CN +" .closeOutOldJobs() Removed JobID :"+ jobId);
        				}
        			}
    			}
    		}
    		
    		//cleanup is done so lets store it again
    		saveActiveJobs(activeJobs);
		}
	}
	
    private void saveActiveJobs(Map activeJobs) {
    	if(activeJobs == null){
    		return;
    	}
    	DataPersistor dp = Module.getPersistorProvider().getDataPersistor("activeJobs");        	        	
    	dp.write(activeJobs);
    	dp.close();
    }

	/**
	 * Parses the file at getJobLogPath() from the start (offset 0) on every configuration cycle.
	 */
	private void getServerVersionData() {
		LogParser logParser = m_ParserMgr.getLogParser(m_LogCB_serverversion);
		logParser.setDetailHidden(true);

		logParser.setFileName(m_commvaultConfig.getJobLogPath(), 0, true);
		m_Logger.info(CN +".getServerVersionData()  STARTED PARSING OF " + m_commvaultConfig.getJobLogPath());
		m_ParserMgr.startParser(m_LogCB_serverversion);				  	
	}    
    
}
