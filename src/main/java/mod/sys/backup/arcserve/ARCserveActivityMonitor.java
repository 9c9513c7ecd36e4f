/*
 * Polls ARCserve job logs on a fixed period and hands them to ARCserveJobLogParser. At startup,
 * run rebuilds a descriptor for each job .dat file in the parser's output directory and reparses
 * that job's log. It then loops: getActiveJobs calls getNewJobs to scan for J*.LOG files newer
 * than the stored high-water time, and new or changed logs get fresh descriptors in activeJobs.
 * Each job whose log path is known is then parsed, or dropped if it is finished and its file is
 * gone, and performCleanUp purges jobs that have an outcome. activeJobs and jobLogsMap are shared
 * by all these steps and must use matching key forms, and stopArcServe ends the loop from another
 * thread.
 */
package mod.sys.backup.arcserve;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class ARCserveActivityMonitor implements ARCserveMonitor, ArcServeConstants {

	

	ARCserveJobLogParser jobLogParser = null;
	
	/**
	 * Job descriptors keyed by log file name plus ".log", e.g. "J0000042.log"; startup builds keys
	 * with formJobLogName and getActiveJobs with the log's base name, so both forms must agree.
	 */
	private HashMap activeJobs = new HashMap();
	private String logDir = "";
	private String arcDateFormat = "";
	private String outputDir = "";
	/**
	 * Maps a log's base name (text before the first '.', e.g. "J0000042") to its full path;
	 * getNewJobs adds entries and performCleanUp removes those of completed jobs.
	 */
	private HashMap jobLogsMap = new HashMap();
	/**
	 * Returned by sendBackupMonitorAliveTrap and passed back in on the next cycle.
	 */
	private long timeOfLastBUNotification = 0;
	//set a boolean to indicate it should continue execution
	private boolean m_DoRun = true;
	/**
	 * Thread running run(), set on entry; stopArcServe interrupts it, so stopArcServe must not be
	 * called before run has started.
	 */
	private Thread m_ThreadRef = null;
	
	private boolean firstTimeParsing = false;
	
	/**
	 * Days of history admitted when no high-water time is stored; the constructor replaces this
	 * default with ArcServe's setting.
	 */
	private int hidden_minLookBackDays=3;

	private Logger m_Logger = Logger.getLogger(ARCserveActivityMonitor.class.getName());

	private static final String CN = "ARCserveActivityMonitor";
	
	
	public ARCserveActivityMonitor(String logDir, String arcDateFormat){
		this.logDir = logDir;
		this.arcDateFormat = arcDateFormat;
		jobLogParser = new ARCserveJobLogParser(arcDateFormat);
		outputDir = jobLogParser.getOutputDir().getPath();
		hidden_minLookBackDays = ArcServe.getHidden_minLookBackDays();
	}
	public void run(){
		String logPrefix = "ARCserveActivityMonitor.run()->";
		
		m_ThreadRef = Thread.currentThread();
		
		// Still zero during startup, so getNewJobs there uses the look-back window rather than a
		// stored time.
		long maxJobLogModTime = 0L;
		m_Logger.info("ARCserveActivityMonitor.run()-> outputDir:" + outputDir);
		ArrayList datFiles = ARCserveUtil.getJobDatFiles(outputDir);
		m_Logger.info("ARCserveActivityMonitor.run()-> number of job dat files:" + datFiles.size());
		if (!datFiles.isEmpty()) {
			for (int i = 0; i < datFiles.size(); i++) {
				ARCserveJobDescriptor jobDesc = new ARCserveJobDescriptor();
				String datFile = (String) datFiles.get(i);
				// Seeds one descriptor per .dat file, e.g. "J0000042.dat" gives ID "42" and key
				// "J0000042.log".
				String jobID = extractJobID(datFile);
				jobDesc.setJobID(jobID);
				activeJobs.put(formJobLogName(jobID) + ".log", jobDesc);
			}// end for..
			  Set jobKeys = activeJobs.keySet();		
			  Iterator sk = jobKeys.iterator();		 
			  while(sk.hasNext())
			  {	
			  	String key = (String) sk.next();
				ARCserveJobDescriptor jobDesc = (ARCserveJobDescriptor)activeJobs.get(key);
				if ( jobDesc.isJobFinished()) 
				{
					continue;
				}
				String jobID = jobDesc.getJobID();
				String logFile = formJobLogName(jobID)+".log";
				// The log is first looked for directly in logDir; failing that, in the
				// per-subdirectory layout under cas_user_logs.
				String logPath = logDir+File.separator + logFile; 
				File logfile = new File(logPath);
				if (!logfile.exists()) {

					String logsDir = logDir + File.separator + "cas_user_logs";
					//Arc9 directory structure exists 
					//is collection of sub dirs
					File arc9Dir = new File(logsDir);
					if (arc9Dir.isDirectory()) {
						//get job logs for each sub directory
						String jobName = formJobLogName(jobID);
						// jobLogsMap keys have no extension, so the lookup uses formJobLogName
						// alone; on a miss the directory is rescanned once before the job is
						// skipped.
						logPath = (String) jobLogsMap.get(jobName);
						if (logPath == null) {
							jobLogsMap = getNewJobs(logsDir,
									maxJobLogModTime);
							logPath = (String) jobLogsMap.get(jobName);
							if (logPath == null) {
								continue;
							}
						}// end if..

					} else {
						continue;
					}// end if..else..
				}
				File jlf = new File(logPath);
				// A path that no longer names a regular file closes the job out instead of parsing
				// it.
				if(!jlf.exists()|| !jlf.isFile())
				{
					jobLogParser.closeOutJob(jobDesc);
					
				}
				else{
					// Only elements 1 to 3 of the returned array are used: modified time,
					// scheduled time and group ID.
					long[] logInfo = jobLogParser.getLogInfo(jlf);
					jobDesc.setJobModifiedTime(logInfo[1]);
					jobDesc.setScheduledTime(Long.toString(logInfo[2]));
					jobDesc.setGroupID(Long.toString(logInfo[3]));
					// A failure reparsing one log is logged and does not stop startup for the
					// remaining jobs.
					try{
						jobLogParser.reparseJobLog(jlf, jobDesc);
					}catch(Exception e){
						m_Logger.error(logPrefix + " Exception\t caught->" + e.getMessage());			
					    m_Logger.error(e);
					}
				}
				
			  }// end while...
		}// if
		
		String logPath = null;
		while(m_DoRun)
		{
			long startTime = System.currentTimeMillis();	
			
			try {

				
				
				timeOfLastBUNotification = BackupUtil
						.sendBackupMonitorAliveTrap(timeOfLastBUNotification);
				
				String jobFileName;
				long jobModifiedTime=0L;
				m_Logger.debug(logPrefix
						+ " About to get new jobs");

				// High-water time read from outputDir; getNewJobs adds only logs strictly newer
				// than it, or uses the look-back window when it is zero.
				maxJobLogModTime = ARCserveUtil.getActivityTxtFile(outputDir);

				List currentJobs = getActiveJobs(maxJobLogModTime);
				m_Logger.info(logPrefix
						+ " New Jobs = "+ currentJobs.size());

				if (currentJobs != null && !currentJobs.isEmpty()) {
					for (int i = 0; i < currentJobs.size(); i++) {
						String value = (String)currentJobs.get(i);

						// Entries look like "J0000042.log,5000": the text before the first comma
						// becomes the key and the rest the log's modified time.
						if(value.indexOf(",")!=-1)
						{
							jobFileName = value.substring(0, value.indexOf(","));
							jobModifiedTime = new Long(value.substring(value.indexOf(",")+1, value.length())).longValue();
						}else{
							jobFileName = value;
						}
						
						// A fresh descriptor replaces any existing one under the same key, so a
						// changed log is tracked as a new job.
						ARCserveJobDescriptor activeJobDesc = new ARCserveJobDescriptor();
						activeJobDesc.setJobFileName(jobFileName.substring(0, jobFileName.length()));
						activeJobDesc.setNewJob(true);
						activeJobDesc.setJobModifiedTime(jobModifiedTime);
						m_Logger.info(logPrefix + " New Job "+jobFileName+" added to activeJobs ");
						activeJobs.put(jobFileName, activeJobDesc);
					}// end for ...
				}// end if...
				
				Set jobKeys = activeJobs.keySet();			
				m_Logger.info(logPrefix + " Total jobs size: " + jobKeys.size());
				ARCserveJobDescriptor activeJobDesc = null;
				Iterator sk = jobKeys.iterator();
				while (sk.hasNext()) {
					String key = (String) sk.next();

					m_Logger.debug(logPrefix + " key:" + key);
					activeJobDesc = (ARCserveJobDescriptor) activeJobs.get(key);	
					// The key up to the first '.' is the jobLogsMap key; "J0000042.log" gives
					// "J0000042" and numeric ID 42, while a key not starting with J or j gives ID
					// 0.
					String jobID = key.substring(0,key.indexOf("."));
					logPath = (String)jobLogsMap.get(jobID);
					m_Logger.debug(logPrefix + " logpath : " + logPath);
					int jobId = 0;
					if (jobID.startsWith("J") ||jobID.startsWith("j") ){
						jobId = Integer.parseInt(jobID.substring(1));
					}
					activeJobDesc.setJobID(new Integer(jobId).toString());					
					// A job rebuilt at startup whose log is not in jobLogsMap has no path yet.
					if (logPath == null)
						continue;
					File jlf = new File(logPath);
					// Removing through the iterator, not the map, avoids a
					// ConcurrentModificationException while walking the key set.
					if (activeJobDesc.isJobFinished()&& !jlf.isFile()) {
						sk.remove();
						continue;
					}// end if..
					jobLogParser.parseJobLog(jlf, activeJobDesc);	
					

				} // while...

					// Runs after every job has been parsed, so the XML and the cleanup see this
					// cycle's outcomes.
					generateExceptionsXml();
					performCleanUp();
				
			} catch (Exception e) {
				
				// Any failure in a cycle is logged and the loop carries on at the next period.
				m_Logger.info(logPrefix + " Exception caught->" + e.getMessage(),e);
			}// end try..catch...

			
			
			
			m_Logger.info(logPrefix + " ARCserve thread about to sleep");
			
			long endTime = System.currentTimeMillis();
			// Sleeps to the next multiple of the period counted from startTime: with 60 s (60000
			// ms) and 7500 ms of work it sleeps 52500 ms, and after 65000 ms it sleeps 55000. The
			// setting must be positive, since the remainder divides by it.
			int activityFreq = ArcServe.getArcserveActivityFreqSecs()* 1000;
			long sleepInterval = activityFreq-Math.abs((endTime - startTime)% activityFreq);
			
			try{
				Thread.sleep(sleepInterval);
			}catch(InterruptedException e)
			{
				// An interrupt, as sent by stopArcServe, restores the interrupt flag and ends run.
				m_ThreadRef.interrupt();
				
				m_Logger.info("");
				return;
				
			}
			m_Logger.info(logPrefix + " ARCserve thread woke up");
			
		}// end while...
		
		
		
	}
	
	/**
	 * Clears the loop flag and interrupts the thread so a sleeping run() returns at once instead
	 * of after the interval.
	 */
	public void stopArcServe()
	{
		
		m_Logger.warn("Stopping ARCserveActivityMonitor Thread");
		m_DoRun = false;
		m_ThreadRef.interrupt();
		
		
		m_Logger.warn("ARCserveActivityMonitor Thread Stopped");
		
	}
	/**
	 * Builds the log base name: "J" (or "0" on NetWare) plus the ID left-padded with zeros to
	 * seven characters, e.g. "42" gives "J0000042"; IDs of seven or more characters get no
	 * padding.
	 */
	private String formJobLogName(String jobID) {
		String zeros = "";
		String prefixString = null;
		if(OSUtils.isOSType("netware"))
		{
			prefixString = "0";
		}else
		{
			prefixString = "J";
		}
		for (int i = 0; i < 7 - jobID.length(); i++) 
		{
			zeros = zeros + "0";
		}
		return ( prefixString + zeros + jobID );
	}

	/**
	 * Removes a completed job's stats from ARCserveJobs, then sessions and client/server entries
	 * whose job ID matches exactly, then the persisted data named by formJobLogName.
	 */
	private void purgeCompletedJobStats(String jobID) {

		ARCserveJobs jobs = ARCserveJobs.getInstance();
		ARCserveClientServers servers = ARCserveClientServers.getInstance();
		ARCserveSessions sessions = ARCserveSessions.getInstance();

		jobs.deleteJobStats(jobID);

		// Entries are removed through the iterators of the key sets these stores return.
		Set sessionKeys = sessions.getKeys();
		Iterator sk = sessionKeys.iterator();
		String key;
		while (sk.hasNext()) {
			key = (String) sk.next();
			ARCserveSessionStats sessionStats = sessions.getSessionStats(key);
			if (sessionStats.getJobID().compareTo(jobID) == 0) {
				sk.remove();
			}
		}// while

		Set serverKeys = servers.getKeys();
		Iterator sk1 = serverKeys.iterator();

		while (sk1.hasNext()) {
			key = (String) sk1.next();
			ARCserveClientServerStats serverStats = servers
					.getClientServerStats(key);
			if (serverStats.getJobID().compareTo(jobID) == 0) {
				sk1.remove();
			}
		}// while

		String datFile = formJobLogName(jobID);

		DataPersistor dp = Module.getPersistorProvider().getDataPersistor(
				datFile);

		dp.delete();

		m_Logger.info("***** " + "ARCserveActivityMonitor.run()"
				+ " Deleted file: " + datFile);
		dp.close();
	}

	/**
	 * Turns a job file name into its ID without leading zeros, e.g. "J0000042.dat" gives "0000042"
	 * and then "42". Off NetWare it takes the text between the first 'J' and the first '.'; on
	 * NetWare the name must start with '0' and it takes the text before the first '.'. Without
	 * these characters it returns "0".
	 */
	private String extractJobID(String jobFile) {
		int jIndex = jobFile.indexOf('J');
		int dotIndex = jobFile.indexOf('.');
		boolean startsWithZero = false;
		if(jobFile.startsWith("0"))
		{
			startsWithZero = true;
		}
		String s = null;
		if(OSUtils.isOSType("netware") )
		{
			if(!startsWithZero)
			{
				return "0";
			} 
			else
			{
				if(dotIndex != -1)
				{
					s= jobFile.substring(0, dotIndex);
				}else{
					return "0";
				}
			}
		}else
		{	
			if (jIndex == -1 || dotIndex == -1) 
			{
				return "0";
			}
			s = jobFile.substring(jIndex + 1, dotIndex);
		}
		
		int k=0;
		// Stops one short of the end so an all-zero ID such as "0000000" keeps a single "0".
		for (k = 0; s.charAt(k) == '0' && k != s.length() - 1; k++) {
		}

		return s.substring(k);

	}

	/**
	 * Scans logsDir and its immediate subdirectories for files named J*.LOG (upper-case
	 * extension), adds their base names and paths to jobLogsMap, and returns that map. With a
	 * stored high-water time only strictly newer logs are added; with none, logs modified within
	 * the look-back window are added.
	 */
	private HashMap getNewJobs(String logsDir, long maxJobLogModTime) {
		String logPrefix = "ARCserveActivityMonitor.getNewJobs()->" ;
		
		// E.g. 3 days is 3*24*60*60*1000 = 259200000 ms before now; 24L keeps the product in long
		// arithmetic.
		long defaultInitialTime = System.currentTimeMillis() - (hidden_minLookBackDays*24L*60*60*1000);
		
		
		m_Logger.info(logPrefix + " maxJobLogModTime = "+ new Date(maxJobLogModTime).toString()+" defaultInitialTime "+new Date(defaultInitialTime).toString() );
		
		if (jobLogsMap == null)
			jobLogsMap = new HashMap();
		
		List jobModTimes  = new ArrayList();
		String[] logDirFiles = (new File(logsDir)).list();
		int fileCount = 0;
		for (int x = 0; x < logDirFiles.length; x++) {
			File subDir = new File(logsDir, logDirFiles[x]);
			
			// Subdirectories are searched one level deep; plain files at the top level are checked
			// by the same rules.
			if(subDir.isDirectory())
			{
				String[] allFiles = subDir.list();
				
				for (int i = 0; i < allFiles.length; i++) {
					File file = new File(subDir, allFiles[i]);
					fileCount++;
					File logFile = new File(file.toString());
					String logFileName = logFile.getName();
					
					if (logFileName.startsWith("J") && logFileName.endsWith(".LOG")) {
						m_Logger.info(logPrefix + " Found " + "logFile = "+logFileName);
						long modifiedTime = BackupUtil.getFileModifiedTime(logFile
								.getPath());	
						
						m_Logger.info(logPrefix + " modifiedTime = " + modifiedTime);
						jobModTimes.add(new Long(modifiedTime));
					
						if(maxJobLogModTime > 0){
							if(modifiedTime > maxJobLogModTime)
							{
								// The key is the name before the first '.', so "J0000042.LOG"
								// gives "J0000042", matching formJobLogName's form.
								jobLogsMap.put(logFileName.substring(0, logFileName
								    .indexOf(".")), logFile.getPath());
								m_Logger.info(logPrefix + logFileName	+ " path= " + logFile.getPath() + " Added to jobsMap");
							}
						}else{
							if( modifiedTime >= defaultInitialTime	)
							{
								jobLogsMap.put(logFileName.substring(0, logFileName
										.indexOf(".")), logFile.getPath());
								m_Logger.info(logPrefix + logFileName	+ " path= " + logFile.getPath() + " Added to jobsMap using default min. days criterion.");
							}
						}//end else..
					}//end if...
				}
			}else{
			
				if (subDir.getName().startsWith("J") && subDir.getName().endsWith(".LOG")) {
					m_Logger.info(logPrefix + " Found " + "logFile = "+subDir.getName());
					long modifiedTime = BackupUtil.getFileModifiedTime(subDir
							.getPath());	
					
					m_Logger.info(logPrefix + " modifiedTime = " + modifiedTime);
					jobModTimes.add(new Long(modifiedTime));
					if(maxJobLogModTime > 0){				
						if(modifiedTime > maxJobLogModTime)
						{
							jobLogsMap.put(subDir.getName().substring(0, subDir.getName()
									    .indexOf(".")), subDir.getPath());
							m_Logger.info(logPrefix + subDir.getName()	+ " path=" + subDir.getPath() + " Added to jobsMap");
						}
					}else{
						if( modifiedTime >= defaultInitialTime	)
						{
							jobLogsMap.put(subDir.getName().substring(0, subDir.getName()
									.indexOf(".")), subDir.getPath());
							m_Logger.info(logPrefix + subDir.getName()	+ " path=" + subDir.getPath() + " Added to jobsMap using default min. days criterion.");
						}
					}//end else..
				}//end if...
			}//end else...
		}// end for..
		// When no matching log exists, nothing is stored.
		if (!jobModTimes.isEmpty()) {
			// The maximum covers every matched log, added or not, so the threshold read next cycle
			// moves past all of them.
			long maxJobModTime = ((Long)Collections.max(jobModTimes)).longValue();
			m_Logger.info("jobModTimes.size() = "+jobModTimes.size()+" maxJobModTime = "+maxJobModTime+" written to BrightStor.txt");
			ARCserveUtil.setActivityTxtFile(maxJobModTime,outputDir);
		}
		return jobLogsMap;
	}

	private void dumpJobDescriptors() {
		Set jobKeys = activeJobs.keySet();
		String key;
		Iterator sk = jobKeys.iterator();
		while (sk.hasNext()) {
			key = (String) sk.next();
			ARCserveJobDescriptor activeJobDesc = (ARCserveJobDescriptor) activeJobs
					.get(key);
			activeJobDesc.dumpDescriptor();
		}
		m_Logger.info(".... End debug info >>>>");

	}

	/**
	 * Asks the ARCserveGenerateXML singleton to produce the exceptions XML once per cycle.
	 */
	private void generateExceptionsXml()
	{
		ARCserveGenerateXML xmlGenerators = ARCserveGenerateXML.getInstance();
		
		boolean isExceptions = false;
		boolean isSummary = false;
		boolean isActivity = false;	
		
		isExceptions = xmlGenerators.generateASExceptionsXML();		
		if(((!isExceptions) && !OSUtils.isOSType("win")) || isExceptions)
		{
		}		
	}
	
	/**
	 * Purges the stats, sessions and client/server entries of completed jobs
	 * and removes those jobs from the active jobs.
	 */
	private void performCleanUp(){
		
		ARCserveJobDescriptor activeJobDesc = null;
		Set jobKeys = activeJobs.keySet();		
		Iterator sk = jobKeys.iterator();
		
		while(sk.hasNext())
		{
			String key = (String) sk.next();
			activeJobDesc = (ARCserveJobDescriptor) activeJobs.get(key);
			String jobID = activeJobDesc.getJobID();
			ARCserveJobs jobs = ARCserveJobs.getInstance();
			ARCserveJobStats jobStats = jobs.findJobStats(jobID);
			// A job counts as completed once findJobStats returns stats for it and its outcome
			// passes this test.
			if(jobStats !=null && (jobStats.getOutcome()!= ""))
			{
				purgeCompletedJobStats(jobID);	
				sk.remove();
				
				// The key is rebuilt from the numeric ID ("42" gives "J0000042"); once it is
				// dropped, the log is looked up again only if getNewJobs adds it back.
				if(jobLogsMap.get(formJobLogName(jobID))!=null){
					jobLogsMap.remove(formJobLogName(jobID));
				}
				
			}//iff..
		}//while..
	
	}//end performCleanUp..
	
	/**
	 * Lists logs that are new or changed as "J0000042.log,<modified time>" strings. A tracked log
	 * whose current modified time differs from its descriptor's is removed from activeJobs and
	 * listed. A tracked log with an unchanged time is skipped, and an untracked log is always
	 * listed.
	 */
	private List getActiveJobs(long maxJobLogModTime)
	{
		String logPrefix ="ARCserveActivityMonitor.getActiveJobs()->";
		List jobs = new ArrayList();
		boolean isFileOld = true;
		long modifiedTime=0L;

		String logsDir = logDir + File.separator + "cas_user_logs";
		//Arc9 directory structure exists 
		//is collection of sub dirs
		File logFile= new File(logsDir);
		
		// Uses the cas_user_logs layout when that directory exists, otherwise logDir itself.
		if(!logFile.exists())
		{
			m_Logger.info(logPrefix + " logsDir = "+logDir);
			logsDir = logDir;
		}else{
			m_Logger.info(logPrefix + " logsDir = "+logsDir);
		}
		
		jobLogsMap = getNewJobs(logsDir,maxJobLogModTime);
		String jobID = null;
		
		Set jobIds = jobLogsMap.keySet();
		Iterator iter = jobIds.iterator();
		while(iter.hasNext())
		{
			jobID = (String)iter.next();
			String logpath = (String)jobLogsMap.get(jobID);
			if(activeJobs.containsKey(jobID + ".log"))
			{
				ARCserveJobDescriptor jobDesc = (ARCserveJobDescriptor)activeJobs.get(jobID + ".log");
				long jobModifiedTime = jobDesc.getJobModifiedTime();
				
				modifiedTime = BackupUtil.getFileModifiedTime(logpath);
				m_Logger.debug(logPrefix + " New modifiedTime-> "+modifiedTime+" Old->" +jobModifiedTime+ " for File->"+jobID);
				if(jobModifiedTime!=modifiedTime)
				{	
					isFileOld=false;
					activeJobs.remove(jobID + ".log");
					
				}else
				{
					isFileOld = true;
				}
				
			}else{			
				m_Logger.debug(logPrefix + " New Job log found-> "+jobID);
				isFileOld=false;
				
			}
			if(!isFileOld)
			{
					jobs.add(jobID+".log"+","+modifiedTime);	
					m_Logger.debug(logPrefix + " Adding job: "+jobID+".log"+" to list");
			
			}
		}//end while...
		
		return jobs;
	}
	
}//end ARCserveActivityMonitor.java
