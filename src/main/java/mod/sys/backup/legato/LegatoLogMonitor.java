/*
 * Runs as a polling thread that follows backup daemon logs in one directory and keeps job and
 * group state up to date. It first asks nsradmin for the installed version. For 7.4 and later it
 * uses the raw-file parser and the "daemonRaw" position store; for earlier versions it uses the
 * text-log parser and the "daemon" store. The log files to read are kept on a stack, oldest
 * selected file on top. Each cycle the chosen parser fills the shared activeJobs map and parser
 * state; the loop then gathers saveset details, writes XML, marks and prunes finished jobs and
 * groups, saves everything and sleeps. stopLegato clears the run flag, interrupts the thread and
 * waits on a lock until run() has finished.
 */
package mod.sys.backup.legato;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.kernel.persist.text.TextPersistor;
import com.tektools.utils.ExternalCommand;
import com.tektools.utils.os.OSUtils;

import data.sys.backup.BuModuleConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.StringUtil;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

public class LegatoLogMonitor implements Runnable, LegatoLogConstants, BackupConstants, BuModuleConstants {
	
	private static Logger m_logger = Logger.getLogger(LegatoLogMonitor.class.getName());
	
	/**
	 * Maps a string key to a LegatoJobDescriptor. It is loaded from the "LGTactiveJobs" store in
	 * the constructor, handed to the parsers to fill and update, and saved through
	 * saveLegatoJobInfo at the end of each active cycle.
	 */
	private HashMap activeJobs;
	private String logDir = "";
	private String outputDir = "";
	LegatoDaemonLogParser daemonLogParser;
	LegatoCommandParser commandParser;  
	/**
	 * Holds log file paths, newest at the bottom and oldest selected file on top. The parsers also
	 * receive this stack. It is emptied in the cycle's finally block and refilled after the sleep.
	 */
	Stack daemonLogs;
	LegatoParserState parserState;
	LegatoDaemonRawParser daemonRawParser;
	
	/**
	 * Set to false only by stopLegato; both the main loop and the version wait loop check it
	 * before each pass.
	 */
	private boolean m_DoRun = true;
	private Thread m_ThreadRef = null;
	/**
	 * Lock and flag used together: run() sets m_Finished and notifies under m_Lock, and stopLegato
	 * waits on the same lock until the flag is true.
	 */
	private Object m_Lock = null;
	private boolean m_Finished;
	/**
	 * Held in minutes. The default 24*60 is 1440 minutes, one day. A numeric "lgt.lookback.mins"
	 * system property replaces it.
	 */
	private static long minLookbackTime = 24*60;
	/**
	 * Default only; the constructor replaces it with the agent's configured value.
	 */
	private int minLookBackDaemonDays = 3;
	/**
	 * Sleep between cycles, in seconds; 600 is ten minutes until the static block replaces it with
	 * the agent's interval.
	 */
	private static long realtimeIntervalSeconds = 600;
	/**
	 * True while a "version:" line ended with a backslash, so the next output line is taken as the
	 * rest of the version.
	 */
	private boolean requiresAddionalLineParsing = false;
	private StringBuffer versionInformation = new StringBuffer();
	/**
	 * Set by isLegatoNetworkerAvailable when the parsed version is at least 7.4. It selects the
	 * raw parser, the raw file listing and the "daemonRaw" store throughout run().
	 */
	private boolean legato74Version = false;
	
    static {
    	// If the property is not a number, parseLong throws and the catch runs. minLookbackTime
    	// then keeps its earlier value, and realtimeIntervalSeconds is not refreshed from the
    	// agent either.
    	try{
    		String lgtLookbackMins = System.getProperty("lgt.lookback.mins");
    		if(lgtLookbackMins!=null && !lgtLookbackMins.equals("")){
    			minLookbackTime = Long.parseLong(lgtLookbackMins);
    		}
    		m_logger.info("LegatoLogMonitor minLookbackTime : " + minLookbackTime + " mins");
    		realtimeIntervalSeconds = LegatoAgent.getRealTimeInterval();
    		m_logger.info("LegatoLogMonitor Thread Sleep interval : " + realtimeIntervalSeconds + " seconds");
    	} catch(Exception e) {
    		m_logger.info("Exception caught reading System property 'lgt.lookback.mins'. Setting value to 0.");
    		m_logger.error(e,e);
    		BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoLogMonitor Exception caught");
    	}
    }
	
    /**
	 * Runs nsradmin and collects the NetWorker version reported in its output.
	 */
    private class LegatoVersionCommand extends ExternalCommand {
	  /**
	   * Stays "" until a complete "version:" entry has been seen, so callers get an empty string
	   * when nsradmin printed none.
	   */
	  private String version = "";
	    
	  /**
	   * Runs nsradmin from the agent's configured directory with "-i" and the given script path.
	   */
	  private LegatoVersionCommand(String cmd) {
        super(new File(LegatoAgent.getLegatoNsradminDir(), "nsradmin").getAbsolutePath(),
        	new String[] { "-i", cmd });
      }

	  /**
	   * Handles one output line. Single line: "version: 7.2;" gives "7.2;". Continued entry:
	   * "version: \" sets the flag and keeps "version: ". The next line, "  7.4;", is appended and
	   * clears the flag. The version then becomes the trimmed text after "version:", which is
	   * "7.4;".
	   */
	  protected void parseStdin(String line) {
		 if(line.indexOf("version: \\")!=-1){
			requiresAddionalLineParsing = true;
			line = line.substring(0,line.indexOf("\\"));
		 }
		 if(line.indexOf("version:") != -1){
		 	versionInformation.append(line);
		 }
		 if((line.indexOf("version:") == -1) && requiresAddionalLineParsing){
			versionInformation.append(line);
			requiresAddionalLineParsing = false;
		 }
		 if((!requiresAddionalLineParsing) && (versionInformation.indexOf("version:") != -1)){
			version = versionInformation.substring(versionInformation.indexOf("version:")+8).trim();
		 }
	  }
	  
	  public String getVersion(){
	  	return version;
	  }

	}
		
	/**
	 * Needs a readable "LGTactiveJobs" store. An empty store starts a new map, and any failure
	 * from the store propagates out as the declared Exception.
	 */
	public LegatoLogMonitor (String logDir) throws Exception 
	{
		daemonLogs = new Stack();
		m_Lock = new Object();
		
		this.logDir = logDir;
		// outputDir is the module path plus "data".
		this.outputDir = Module.getPath() + File.separator + "data";
		
		minLookBackDaemonDays = LegatoAgent.getHidden_minLookBackDaemonDays();
		
		//	Read the activeJobs
		//
		DataPersistor dp = Module.getPersistorProvider().getDataPersistor("LGTactiveJobs");
		if(dp.getSize() > 0) {
			activeJobs = (HashMap) dp.read();
		} else {
			activeJobs = new HashMap();
		}
		// Closed right after reading; the map is saved again later through the parsers'
		// saveLegatoJobInfo.
		dp.close();
		
		
		// Drop persisted jobs whose ID looks like "TT...-<number>"
		Set allJobKeys = activeJobs.keySet();
		Iterator sk = allJobKeys.iterator();
		while(sk.hasNext()){
			String key = (String)sk.next();
			LegatoJobDescriptor activeJobDesc = (LegatoJobDescriptor)activeJobs.get(key);
			if(activeJobDesc!=null){
				String jobId = activeJobDesc.getJobID();
				// Example: "TT5-12" has "12" after the first dash, which is an integer, so the
				// entry is removed from activeJobs through the key-set iterator. "TTgrp-a" is
				// kept.
				if(jobId.startsWith("TT") && (jobId.indexOf("-")!=-1)){
					String lastContent = jobId.substring(jobId.indexOf("-")+1);
					if(StringUtil.isInteger(lastContent)){
						sk.remove();
						m_logger.warn("LegatoGroups ActiveJob: " + jobId + " deleted.");
					}
				}
			}
		}
		
	}
	
	/**
	 * Gets min lookback time.
	 * @return min lookback time in milliseconds
	 */
	public static long minLookbackTime(){
		// Example: the default 1440 minutes gives 1440*60*1000 = 86,400,000 ms.
		return (minLookbackTime*60*1000);			
	}

	public void run() {
		
		try {
			// Saved so stopLegato can interrupt this thread while it sleeps; it is cleared again
			// in the finally block.
			m_ThreadRef = Thread.currentThread();
			// Blocks until a version number parses or stop is requested. It must run before the
			// parser choice below, because it sets legato74Version.
			isLegatoNetworkerAvailable();	
			
			
	        if (legato74Version) {
	        	daemonRawParser = LegatoDaemonRawParser.getInstance();
	        	daemonRawParser.refreshConfig();
	        } else{
	        	daemonLogParser = LegatoDaemonLogParser.getInstance();
	        	daemonLogParser.refreshConfig();
	        }
			
			commandParser = new LegatoCommandParser();
			parserState = LegatoParserState.getInstance();

			
			String dlogPath = logDir + File.separator + "daemon.log";
			File dlFile = new File(dlogPath);
			TextPersistor dp = null;
			
			// An empty store means no saved read position, so the file list is chosen by the
			// lookback cutoff alone and the parser state is seeded from the top file.
			if(!legato74Version){
				dp = Module.getPersistorProvider().getTextPersistor("daemon");
			} else{
				dp = Module.getPersistorProvider().getTextPersistor("daemonRaw");
			}
			
			if(dp.getSize() == 0) {
				if(!legato74Version){
					getDaemonLogs(false);
					if(!daemonLogs.isEmpty()){
						syncLogFiles((String)daemonLogs.peek());
					}
				} else{
					getDaemonRawLogs(false);
					if(!daemonLogs.isEmpty()){
						syncRawFiles((String)daemonLogs.peek());
					}
				}
				
			} else {
				if(!legato74Version){
					// With match set, the file whose creation time equals the saved one is looked
					// for. If none matches, the cutoff-based list is used and the position is
					// re-seeded from its top file.
					boolean found = getDaemonLogs(true);
					if(!found){				
						if(!daemonLogs.isEmpty()){
							m_logger.debug("LegatoLogMonitor.run(): found is false, about to synLogFiles");
							syncLogFiles((String)daemonLogs.peek());
							m_logger.debug("LegatoLogMonitor.run(): syncedLogFiles");
						}
					}
				} else{
					boolean found = getDaemonRawLogs(true);
					if(!found){				
						if(!daemonLogs.isEmpty()){
							m_logger.debug("LegatoLogMonitor.run(): found is false, about to synRawFiles");
							syncRawFiles((String)daemonLogs.peek());
							m_logger.debug("LegatoLogMonitor.run(): syncedRawFiles");
						}
					}
				}
			}
			
			
			// This store is only used for the size check above.
			dp.close();	


			while(m_DoRun) {
				m_logger.debug("LegatoLogMonitor.run(): inside while loop");
				// Sent on every cycle, including cycles with no logs to read.
				BackupUtil.sendBackupMonitorAliveTrap();
				m_logger.debug("LegatoLogMonitor.run(): sent BU moniotr alive trap");
				
				long currentTime = System.currentTimeMillis();
				
				
				if(!daemonLogs.isEmpty()){
					
	
					m_logger.debug("LegatoLogMonitor.run(): daemonLogs is not empty");
					String topDlogPath = (String)daemonLogs.peek();			
                    // get name of top daemon.log file
					
					File topDlog = new File(topDlogPath);
					long[] dlogInfo  = null;
					
					if (!legato74Version) {
					 // Get the dlog info
					  dlogInfo = daemonLogParser.getLogInfo(topDlog);
					} else {
						// Get the daemon raw log file information
						dlogInfo =daemonRawParser.getLogInfo(topDlog);
					}
					
					// dlogInfo holds the parser's saved values: [0] is the last line parsed, [1]
					// the creation time, [2] the modification time.
					long dlastLineParsed = dlogInfo[0];
					long creationTime = dlogInfo[1];
					long modifiedTime = dlogInfo[2];
					
					//currentModifiedTime for Fine tuning the Parsing
					long currentModifiedTime = (new File(topDlogPath)).lastModified();
					m_logger.info("currentModifiedTime: " + currentModifiedTime);
				
					// Check if there are any activity on the this daemon.log file by systematically examing its modification time stamp
					// (state 5 is the parser's finished state)
					boolean isActivity = ((currentModifiedTime!=modifiedTime) || (parserState.getState()!=5));
					m_logger.info("LegatoLogMonitor.run() Legato Activity: " + isActivity);
					// Example: the top file is unchanged and the parser is finished, but two files
					// are on the stack. The top one is popped, and the next newer file is read
					// from its first line. With only one file left, an idle cycle skips parsing.
					if(!isActivity && daemonLogs.size()>1){
						isActivity = true;
						m_logger.info("LegatoLogMonitor.run() No Acitivity on " + topDlogPath + ". Stack size: " + daemonLogs.size());
						daemonLogs.pop();
						topDlogPath = (String)daemonLogs.peek();
						m_logger.info("LegatoLogMonitor.run() About to parse : " + topDlogPath);
						topDlog = new File(topDlogPath);
						dlastLineParsed = 0;
					}
					
					
					try {
	
							//						 check if there are any activity on the logs
							if(isActivity){
	
								// State 0 restarts the parser; the loop below spins until a parser
								// sets state 5.
								parserState.setState(0);
					
								//	get a line reader to the top daemon.log file
								
								LineNumberReader dlineReader =  null;
								LineNumberReader mlineReader =  null;

								long dlineNumber = 0;
								long mlineNumber = 0;
								
								if (!legato74Version) {				
									dlineReader = new LineNumberReader(new FileReader(topDlog));
									while(dlineNumber < dlastLineParsed){
										dlineNumber++;
										dlineReader.readLine();
									}
									parserState.setDlogLineNumber(dlineNumber);
								}
								
								boolean daemonDataParsed = false;

								while(parserState.getState() != 5) {
									if (!legato74Version) {
										// Each pass may consume lines, move through daemonLogs and
										// change activeJobs. The flag from the last pass decides
										// whether saveset details are gathered.
										daemonLogParser.parseLog(dlineReader, parserState, daemonLogs, activeJobs);
										daemonDataParsed = daemonLogParser.isDaemonDataParsed();
									} else {
										daemonRawParser.executeCommand(parserState, daemonLogs, activeJobs);
										daemonDataParsed = daemonRawParser.isDaemonDataParsed();
										m_logger.info("LegatoLogMonitor completed parsing of daemon raw files");
									}
								}

								if(dlineReader != null){
									dlineReader.close();
								}

								// up to this point active jobs are populated correctly

								m_logger.info("LegatoLogMonitor About to call LegatoCommandParser daemonDataParsed: " + daemonDataParsed);
								if(daemonDataParsed){
									//daemonDataParsed is to avoid executing the commands on the latest day file but no new activity on the daemon file
									commandParser.gatherSavesetInfo(activeJobs);
									m_logger.info("LegatoLogMonitor Completed parsing of LegatoCommandParser");
								}							
								
								//generate the xml output files
								LegatoGenerateXML xmlGenerators = LegatoGenerateXML.getInstance();
								xmlGenerators.refreshConfig();
								xmlGenerators.generateLEGExceptionsXML();
								xmlGenerators.generateLEGActivityXML();
										
								// check the time of the last activity.dat file
								long activitydat_timestamp = commandParser.getLastTimestamp(new File("LGTactivity.dat"));

								// Never look back further than the minimum lookback time.
								currentTime = System.currentTimeMillis();
								
								// The result is never later than now minus the lookback. With a
								// one-day lookback, a timestamp from 3 hours ago becomes now minus
								// 24 hours, and one from 2 days ago is kept.
								activitydat_timestamp = (currentTime-activitydat_timestamp) > minLookbackTime() ? activitydat_timestamp : ( currentTime - minLookbackTime());
								
								// Reached only when the value is exactly 0. This falls back to now
								// minus the minimum lookback time.
								if(activitydat_timestamp == 0) {
									activitydat_timestamp = currentTime - minLookbackTime();
								}
								m_logger.info("LegatoLogMonitor all Groups which started after (" + new Date(activitydat_timestamp) + ") will be saved.");
								
								LegatoGroups groups = LegatoGroups.getInstance();
								
								Set allJobKeys = activeJobs.keySet();
								Iterator sk = allJobKeys.iterator();
								
								while(sk.hasNext()){
									String key = (String)sk.next();
									LegatoJobDescriptor activeJobDesc = (LegatoJobDescriptor)activeJobs.get(key);
									// The group is looked up by the job's ID and start time; the
									// start time is held as a millisecond string.
									LegatoGroupStats groupStats = groups.findGroupStats(activeJobDesc.getJobID(),activeJobDesc.getStartTime());
									
									// Only the day of the year is compared, so 31 December and 1
									// January differ. The job is marked complete when its group is
									// client-initiated, no longer "In Progress", and started on a
									// different day from today.
									int currentdayOfYear = commandParser.getDayOfYear(System.currentTimeMillis());
									int dayOfYear = commandParser.getDayOfYear(Long.parseLong(activeJobDesc.getStartTime()));
									
									if (groupStats != null && groupStats.isClientInitiated() && (!groupStats.getOutcome().equalsIgnoreCase("In Progress"))){
										if(currentdayOfYear!=dayOfYear){
											activeJobDesc.setJobCompletion(true);
											m_logger.info("LegatoLogMonitor Set the Group Completion flag for Client Initiated group: " + groupStats.getGroupID() + " Start Time: " + groupStats.getStartTime());
										}
									}
								}
								
								
								//This code is for Group CompletionFlag for Client Initiated backups straddling Day Boundaries.
								Set gpKeys = groups.getKeys();
								Iterator gk = gpKeys.iterator();
								
								while(gk.hasNext()){
									String key = (String)gk.next();
									LegatoGroupStats groupStats = groups.getGroupStats(key);
									
									int currentdayOfYear = commandParser.getDayOfYear(System.currentTimeMillis());
									// Same test as above, applied to every stored group.
									int dayOfYear = commandParser.getDayOfYear(Long.parseLong(groupStats.getStartTime()));
									
									if (groupStats != null && groupStats.isClientInitiated() && (!groupStats.getOutcome().equalsIgnoreCase("In Progress"))){
										if(currentdayOfYear!=dayOfYear){
											// Index 1 is the end of the start day. A group started
											// late yesterday gets yesterday's day-end as its end
											// time and is marked complete.
											long[] startEnd = LegatoCommandParser.getDayStartAndEndTimes(Long.parseLong(groupStats.getStartTime()));
											groupStats.setEndTime(String.valueOf(startEnd[1]));
											groupStats.setGroupCompletion(true);
											m_logger.info("LegatoLogMonitor Set the Group Completion flag for Client Initiated gp: " + groupStats.getGroupID() + " Start Time: " + groupStats.getStartTime());
										}
									}
								}
								//end of CompletionFlag code
								
								
								Set jobKeys = activeJobs.keySet();
								Iterator sk1 = jobKeys.iterator();
								// Both uses of currentTimeMillis cancel out, so the age test means
								// the group's end time is earlier than activitydat_timestamp. A
								// group that ended 30 hours ago is removed against a one-day
								// cutoff; one that ended 2 hours ago stays. Removal goes through
								// the key iterator of activeJobs.
								while(sk1.hasNext())
								{
									String key = (String)sk1.next();
									LegatoJobDescriptor activeJobDesc = (LegatoJobDescriptor)activeJobs.get(key);
									LegatoGroupStats gpStats = groups.findGroupStats(activeJobDesc.getJobID(), activeJobDesc.getStartTime());
									if(activeJobDesc.isJobFinished() && gpStats != null && gpStats.isGroupFinished() && (System.currentTimeMillis() - Long.parseLong(gpStats.getEndTime())) > System.currentTimeMillis() - activitydat_timestamp ) {
										
										m_logger.debug("LegatoLogMonitor.run(): CLEARING COMPLETED JOBS and GPSTATS MORE THAN " + new Date(activitydat_timestamp) + " OLD..");
										
										m_logger.debug("LegatoLogMonitor.run(): jobDesc with gp: " + activeJobDesc.getJobID() + "; and time: " + activeJobDesc.getStartTime() + "is finished!");
										m_logger.debug("LegatoLogMonitor.run(): Removing gpStats and jobDesc...");
	
										groups.deleteGroupStats(activeJobDesc.getJobID(),activeJobDesc.getStartTime());
										sk1.remove();
									}
								}
								
								Set groupKeys = groups.getKeys();										
								Iterator gk1 = groupKeys.iterator();
								while(gk1.hasNext()) {
									String key = (String) gk1.next();
									
									// 10*24*60*60*1000 is 864,000,000, which fits in an int, so
									// this is ten days in ms.
									long tenDaysAgo = currentTime - (10*24*60*60*1000);
									
									LegatoGroupStats groupStats = groups.getGroupStats(key);
									
									// Finished groups that ended before the cutoff go. Unfinished
									// groups that started more than ten days ago go. Removal uses
									// the group key iterator.
									if(groupStats.isGroupFinished() && ((System.currentTimeMillis() - Long.parseLong(groupStats.getEndTime())) > System.currentTimeMillis() - activitydat_timestamp)) {
										m_logger.debug("LegatoLogMonitor.run(): CLEARING COMPLETED GPSTATS (MORE THAN " + new Date(activitydat_timestamp) + " OLD) ONLY..");
										m_logger.debug("LegatoLogMonitor.run(): gpStats outcome: " + groupStats.getOutcome());
										m_logger.debug("LegatoLogMonitor.run(): gpStats jobID: " + groupStats.getGroupID() + "; time: " + groupStats.getStartTime());
										m_logger.debug("LegatoLogMonitor.run(): Removing gpStats only...");
										
										gk1.remove();
										
									}
									
									else if(!groupStats.isGroupFinished() && (Long.parseLong(groupStats.getStartTime()) < tenDaysAgo )) {
										m_logger.debug("LegatoLogMonitor.run(): CLEARING IN-COMPLETE GPSTATS START TIME: " + groupStats.getStartTime() + " < " + tenDaysAgo);
										m_logger.debug("LegatoLogMonitor.run(): gpStats outcome: " + groupStats.getOutcome());
										m_logger.debug("LegatoLogMonitor.run(): gpStats jobID: " + groupStats.getGroupID() + "; time: " + groupStats.getStartTime());
										m_logger.debug("LegatoLogMonitor.run(): Removing gpStats only...");
										
										gk1.remove();
									} 
								}
	
								
								
								
								// update ssid information
								DataPersistor dps = Module.getPersistorProvider().getDataPersistor("LGTssids");
								Map ssids = null;
								
								if(dps.getSize() > 0) {
									ssids = (HashMap) dps.read();

									Set keys = ssids.keySet();
									Iterator iter = keys.iterator();
									
									
									while(iter.hasNext()) {
										String key = (String)iter.next();
										String newKey = key;
										// Keys may carry a "|" suffix. Only the trimmed text
										// before it is read as a millisecond time, so "5000|x"
										// reads as 5000 and is removed. A key that is not a number
										// throws, and the catch below ends this cycle.
										if(key.indexOf("|")!= -1){
											newKey = key.substring(0, key.indexOf("|")).trim();
										}
										
										// Remove the SSIDs older than ten days.
										long tenDaysAgo = currentTime - (10*24*60*60*1000);
										if((Long.parseLong(newKey))  < tenDaysAgo) {								
											m_logger.info("LegatoLogMonitor.run(): ssid ->" + ssids.get(key) + " removed.");	
											iter.remove();
										}
									}
								
								}
								
								dps.close();
								
								commandParser.saveSSID(ssids);
								
	
								// update and save active jobs and completed jobs group stats
								if (!legato74Version) {
									daemonLogParser.saveLegatoJobInfo(activeJobs, groups);
								} else {
									daemonRawParser.saveLegatoJobInfo(activeJobs, groups);
								}
							
								if (m_logger.isDebugEnabled()) {
									m_logger.debug("LegatoLogMonitor.run(): Final contents of jobDesc");
									Set keys = activeJobs.keySet();
									Iterator sk2 = keys.iterator();
									while(sk2.hasNext()) {
										String key = (String)sk2.next();
										LegatoJobDescriptor jobDesc1 = (LegatoJobDescriptor)activeJobs.get(key);
										m_logger.debug("LegatoLogMonitor.run():    key-->" + jobDesc1.getJobID() + "+" + jobDesc1.getStartTime());
									}
									
									m_logger.debug("LegatoLogMonitor.run(): Final contents of groups");			
									// Debug-only listing of the final group keys.
									keys = groups.keySet();
									Iterator sk3 = keys.iterator();
									while(sk3.hasNext()) {
										String key = (String)sk3.next();
										m_logger.debug("LegatoLogMonitor.run():    key-->" + key);
									}
								}
							}
			
			
					} catch (IOException e) {
						m_logger.info("LegatoLogMonitor.run() IOException caught");
						m_logger.error(e, e);
						
					} 
					catch (Exception e) {
						m_logger.info("LegatoLogMonitor.run() Exception caught", e);
						m_logger.error(e, e);
					}
					
					finally {
						// Clearing the stack makes the post-sleep step rebuild the file list.
						// Forcing state 5 means the next cycle's activity test depends on the top
						// file's modification time.
						if(!daemonLogs.isEmpty()){
							daemonLogs.clear();
							m_logger.info("LegatoLogMonitor.run() Cleared all daemon logs from Stack");
						}
						parserState.setState(5);
						m_logger.info("LegatoLogMonitor.run() Setting the Parser State to Finished State");
					}
				}
				
				m_logger.info("** LegatoLogMonitor.run() Legato Thread about to sleep");
				// Example: 600 seconds gives 600,000 ms.
				long sleepInterval = realtimeIntervalSeconds*1000; // Seconds to milli seconds
				try {
					Thread.sleep(sleepInterval);
				} catch (InterruptedException ie) {
					m_logger.info("LegatoLogMonitor.run(): Thread interrupted while sleeping: " + ie.toString());
					m_logger.error(ie,ie);
					// Restores the interrupt flag; stopLegato has already cleared m_DoRun, so the
					// loop ends after this pass.
					Thread.currentThread().interrupt();
				} catch (Exception e) {
					m_logger.info("LegatoLogMonitor.run(): Exception caught sleeping: " + e.toString());
					m_logger.error(e,e);
				}
				m_logger.info("** LegatoLogMonitor.run() Legato Thread woke up");
				
				// After an active cycle the stack is always empty here, so the list is rebuilt by
				// matching the saved creation time.
				if(daemonLogs.isEmpty()){
					if(!legato74Version){
						getDaemonLogs(true);
					} else{
						getDaemonRawLogs(true);
					}
				}

			}
			commandParser.stopExec();
			
		} catch(TTDateFormatError e){
			BackupUtil.sendDateFormatErrorTrap();
			m_logger.info("LegatoLogMonitor.run() Invalid date format encountered. Exiting Legato monitoring thread.");
			m_logger.error(e, e);
		} catch (Throwable e) {
			m_logger.info("LegatoLogMonitor thread encountered a fatal error: " + e.toString());
			m_logger.error(e,e);
		} finally {
			// stopExec is called again here so the command parser is stopped even when the loop
			// ended by an exception.
			if(commandParser!=null){
				commandParser.stopExec();
			}
			// Must come last so stopLegato only returns once the thread has left its work.
			synchronized (m_Lock) {
				m_Finished = true;
				m_Lock.notify();
			}
			m_ThreadRef = null;
		}
	}

	/**
	 * Blocks until run() reaches its finally block, so run() is expected to be running on another
	 * thread. The interrupt cuts short the cycle sleep or a version-retry sleep.
	 */
	public void stopLegato() {
		try{
			m_DoRun = false;
			if (m_ThreadRef != null) {
				m_ThreadRef.interrupt();
			}
	        try {
	            synchronized (m_Lock) {
	                while (!m_Finished) {
	                    m_Lock.wait();
	                }
	            }
	        } catch (InterruptedException ie) {
	            // If the waiting caller is interrupted, it stops waiting and keeps its interrupt
	            // flag.
	            Thread.currentThread().interrupt();
	        }
		} catch(Exception e) {
			m_logger.info("Exception caught while trying to stop LegatoLogMonitor. Mesg: " + e.getMessage());
			m_logger.error(e,e);
		}
	}
	
	/**
	 * Left-pads the number to three digits: 1 gives ".001", 12 gives ".012", and 1234 gives
	 * ".1234", because the loop does not run.
	 */
	private String formLogExtention(int sn)
	{
		String n = Integer.toString(sn);
		int len = n.length();
		String ext = "";
		for(int i = (3 - len); i > 0; i--) {
			ext += "0";
		}
		ext = "." + ext + n;

		return ext;
	}
	
	/**
	 * Finds the first savegroup line that starts or completes a group and records its group name.
	 * "info: starting grp1 (..." reads up to "(" and gives "grp1". ": grp1 completed," walks back
	 * from "completed," to the colon. The saved line count is one less than the matched line, so
	 * the run loop's skip leaves that line to be read next.
	 */
	private void syncLogFiles(String dlogPath) {
		long lineNumber = 0;
		String line = "";
		String savegrp = "";
		String msgPhrase = "";
		boolean starting = true;
		LineNumberReader lineReader = null;
		try{
			lineReader = new LineNumberReader(new FileReader(dlogPath));
			while((line = lineReader.readLine()) !=  null) {
				lineNumber++;

				int s2;
				if((s2 = line.indexOf("info: starting")) != -1) {
					if(line.indexOf("savegroup") == -1) {
						continue;
					}
					int s1 = s2 + "info: starting".length() + 1;
					for(s2 = s1; s2 < line.length(); s2++) {
						if(line.charAt(s2) == '(') {
							break;
						}
					}
					savegrp = line.substring(s1, s2);
					break;
				} else if((s2 = line.indexOf("completed,")) != -1) {
					if(line.indexOf("savegroup") == -1) {
						continue;
					}
					int s1 = s2 - 1;
					while(s1 >= 0) {
						if(line.charAt(s1) == ':') {
							break;
						}
						s1--;
					}
					savegrp = line.substring(s1 + 1, s2);
					starting = false;
					break;
				}
			}
		}
		catch(FileNotFoundException e){
			m_logger.error(e,e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoLogMonitor.syncLogFiles() FileNotFoundException caught");
		}
		catch(IOException e){
			m_logger.error(e,e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoLogMonitor.syncLogFiles() Exception caught");
		}
		finally
		{
			try {
				if(lineReader!=null){
					lineReader.close();
				}
			} catch (IOException e) {
				m_logger.error(e,e);
			}
		}
		// The trimmed name drops the spaces around it, such as the one before "(".
		savegrp = savegrp.trim();

		parserState.setSaveGroup(savegrp);
		parserState.setDlogLineNumber(lineNumber-1);

		// The file's modification time is passed for both time arguments.
		daemonLogParser.saveLogInfo(lineNumber-1, 
									LegatoUtil.getFileModifiedTime(dlogPath), 
									LegatoUtil.getFileModifiedTime(dlogPath), 
									new File(dlogPath));

		String year;

		String timestamp1 = daemonLogParser.getTimestamp(line);
		GregorianCalendar calendar = new GregorianCalendar();
		// The matched line's timestamp string is parsed as ms, and its calendar year is stored
		// with it in the parser state.
		calendar.setTime(new Date(Long.parseLong(timestamp1)));
		year = String.valueOf(calendar.get(Calendar.YEAR));

		parserState.setYear(year);
		parserState.setTimestamp(timestamp1);
		parserState.setState(0);
	}
	
	/**
	 * Reads the first non-blank line, takes its second whitespace token as seconds and appends
	 * "000" to make ms. For example, "x 1234 ..." gives "1234000". The time stays "0" when nothing
	 * is read.
	 */
	private void syncRawFiles(String dlogPath) {
		m_logger.info("In syncRawFiles()..");
		String line = "";
		LineNumberReader lineReader = null;
		String timestamp = "0";
		try {
			lineReader = new LineNumberReader(new FileReader(dlogPath));
			while((line = lineReader.readLine()) !=  null) {
				StringTokenizer st = new StringTokenizer(line);
				if(st.hasMoreTokens()) {
					st.nextToken();
					timestamp = st.nextToken();
					timestamp = timestamp+"000";
					break;
				}  
			}	
		}
		catch(FileNotFoundException e){
			m_logger.error(e,e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoLogMonitor.syncRawFiles() FileNotFoundException caught");
		}
		catch(IOException e){
			m_logger.error(e,e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoLogMonitor.syncRawFiles() IOException caught");
		}
		finally
		{
			try {
				if(lineReader!=null){
					lineReader.close();
				}
			} catch (IOException e) {
				m_logger.error(e,e);
			}
		}
	
		// The raw parser's position is that timestamp, not a line count, along with the raw
		// creation and modification times.
		daemonRawParser.saveLogInfo(Long.parseLong(timestamp),
				LegatoUtil.getCreationTimeForLegatoRawLogs(dlogPath),
				LegatoUtil.getFileModifiedTime(dlogPath) 
				);

		String year;

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(new Date(Long.parseLong(timestamp)));
		year = String.valueOf(calendar.get(Calendar.YEAR));

		parserState.setYear(year);
		parserState.setTimestamp(timestamp);
		parserState.setState(0);
	}
	
	
	/**
	 * Lists daemon.log, then daemon.001, daemon.002 and so on until one is missing; daemon.log
	 * ends up at the bottom.
	 */
	private Stack getAllDaemonLogs()
	{
		String dlogPath;
		Stack daemonLogs = new Stack();

		dlogPath = logDir + File.separator + "daemon.log";
		File df = new File(dlogPath);
		if(!df.isFile()){
			return daemonLogs;
		}

		daemonLogs.push(dlogPath);
		int i = 1;
		while(true) {
			String ext = formLogExtention(i);
			dlogPath = logDir + File.separator + "daemon" + ext;
			File dif = new File(dlogPath);
			if(!dif.isFile()){
				break;
			}
			daemonLogs.push(dlogPath);

			i++;
		}
		return daemonLogs;
	}

	/**
	 * Keeps text files named "daemon.*", sorted newest first by creation time, and pushes entries
	 * 0..k so entry k is on top. Example: the order is T5,T4,T3,T2,T1, with T3 at or before the
	 * cutoff and T4 after it. Then k is 2, and T3 is read first. If no file qualifies, all are
	 * pushed. With no files, k is -1 and the stack is empty.
	 */
	private boolean getDaemonLogs(boolean match) 
	{
		m_logger.debug("LegatoLogMonitor.getDaemonLogs(): Start of method - getting daemon log files");
		String dlogPath;
		boolean found = false;

		try {
			ArrayList dlogs = new ArrayList();
			m_logger.debug("LegatoLogMonitor.getDaemonLogs():    log dir-->" + logDir );
			File ldir = new File(logDir);
			if(!ldir.exists()) {	// can't see directory
				m_logger.debug("LegatoLogMonitor.getDaemonLogs(): Error, directory does not exist-->" + logDir);
				return found;
			}
			
			String[] files = ldir.list();
			if(files == null) {
				m_logger.debug("LegatoLogMonitor.getDaemonLogs():    Directory listing was null...returning-->" + found);
				return found;
			}
			m_logger.debug("LegatoLogMonitor.getDaemonLogs():    num of files found-->" + files.length);
	
			int j;
			for(j = 0; j < files.length; j++) {
				if(files[j].startsWith("daemon.")){
					String daemonLog = (logDir + File.separator + files[j]);
					File daemonfile = new File(daemonLog);
					if(!daemonfile.exists()){
						m_logger.info("LegatoLogMonitor.getDaemonLogs() daemonLog doesnot exists even though the file is listed:" + daemonLog);
					} else if(LegatoUtil.isTextFile(daemonfile)){
						m_logger.debug("LegatoLogMonitor.getDaemonLogs() Adding daemonfile: " + daemonLog);
						dlogs.add(daemonLog);
					}
				}
			}
			
			int n = dlogs.size();
			String[][] logs = new String[n][2];
			for(j = 0; j < n; j++) {
				String f = (String)dlogs.get(j);
				logs[j][0] = String.valueOf(LegatoUtil.getCreationTime(f));
				logs[j][1] = f;
			}
	
			qsort(logs, 0, 1, n);

			int k = 0;

			// The saved creation time is read from the parser's info for daemon.log. A file with
			// an equal creation time becomes the top of the stack.
			if(match) {
				m_logger.debug("LegatoLogMonitor.getDaemonLogs() match is " + match);
				dlogPath = logDir + File.separator + "daemon.log";
				File dlf = new File(dlogPath);
				long logInfo[] = daemonLogParser.getLogInfo(dlf);
				String ct = String.valueOf(logInfo[1]);
				for(j = 0; j < n; j++) {
					if(logs[j][0].equals(ct)) {
						m_logger.debug("LegatoLogMonitor.getDaemonLogs() File " + logs[j][1] + " with creation time = " + 
									(new Date(Long.parseLong(logs[j][0])).toString()) + " matches daemon.dat creation time (=" +
									(new Date(Long.parseLong(ct))).toString() + ")");
						found = true;
						m_logger.debug("LegatoLogMonitor.getDaemonLogs() found is " + found);
						break;

					}
				}

				if(j == n){
					k = n - 1;
				} else {
					k = j;
				}
			}

			// Files are scanned newest first, and the first one created at or before the cutoff
			// bounds the stack. When none is that old, every file is kept.
			if(!match || !found) {
				m_logger.debug("LegatoLogMonitor.getDaemonLogs() match is " + match);
				m_logger.debug("LegatoLogMonitor.getDaemonLogs() found is " + found);
				
				long wt = getWeekagoTimestamp();
				m_logger.debug("LegatoLogMonitor.getDaemonLogs() Week ago timestamp : " + (new Date(wt)).toString());
				for(j = 0; j < n; j++) {
					if(Long.parseLong(logs[j][0]) > wt){
						continue;
					}
					m_logger.debug("LegatoLogMonitor.getDaemonLogs() File " + logs[j][1] + " with creation time = " + 
							(new Date(Long.parseLong(logs[j][0])).toString()) + " is earlier than a week.");
					break;
				}
				if(j == n){
					k = n - 1;
				} else {
					k = j;
				}
			}

			daemonLogs.removeAllElements();
			for(j = 0; j <= k; j++) {
				daemonLogs.push(logs[j][1]);
				m_logger.info("LegatoLogMonitor.getDaemonLogs(): Log Stack[" + j + "]" + logs[j][1]);
			}


			return found;
		} catch (Exception e) {	
			m_logger.info("LegatoLogMonitor.getDaemonLogs() Exception caught");
			m_logger.error(e, e);	
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoLogMonitor.getDaemonLogs() Exception caught");
		}
		return found;
	}
	
	
	/**
	 * Same selection as getDaemonLogs, but for "daemon*.raw" files with no text check and the raw
	 * creation time. The saved creation time still comes from the daemon.log path through the raw
	 * parser.
	 */
	private boolean getDaemonRawLogs(boolean match) 
	{
		m_logger.debug("LegatoLogMonitor.getDaemonRawLogs(): Start of method - getting daemon raw log files");
		String dlogPath;
		boolean found = false;

		try {
			ArrayList dlogs = new ArrayList();
			m_logger.debug("LegatoLogMonitor.getDaemonRawLogs():    log dir-->" + logDir );
			File ldir = new File(logDir);
			if(!ldir.exists()) {	// can't see directory
				m_logger.debug("LegatoLogMonitor.getDaemonRawLogs(): Error, directory does not exist-->" + logDir);
				return found;
			}
			
			String[] files = ldir.list();
			if(files == null) {
				m_logger.debug("LegatoLogMonitor.getDaemonRawLogs():    Directory listing was null...returning-->" + found);
				return found;
			}
			m_logger.debug("LegatoLogMonitor.getDaemonRawLogs():    num of files found-->" + files.length);
	
			int j;
			for(j = 0; j < files.length; j++) {
				if(files[j].startsWith("daemon") && files[j].endsWith(".raw")){
					String daemonLog = (logDir + File.separator + files[j]);
					File daemonfile = new File(daemonLog);
					if(!daemonfile.exists()){
						m_logger.info("LegatoLogMonitor.getDaemonRawLogs() daemon raw file doesnot exists even though the file is listed:" + daemonLog);
					}else{
						m_logger.debug("LegatoLogMonitor.getDaemonRawLogs() Adding daemonfile: " + daemonLog);
						dlogs.add(daemonLog);
					}	
					
				}
			}
			
			int n = dlogs.size();
			String[][] logs = new String[n][2];
			for(j = 0; j < n; j++) {
				String f = (String)dlogs.get(j);
				logs[j][0] = String.valueOf(LegatoUtil.getCreationTimeForLegatoRawLogs(f));
				logs[j][1] = f;
			}
	
			qsort(logs, 0, 1, n);

			int k = 0;

			if(match) {
				m_logger.debug("LegatoLogMonitor.getDaemonRawLogs() match is " + match);
				dlogPath = logDir + File.separator + "daemon.log";
				File dlf = new File(dlogPath);
				long logInfo[] = daemonRawParser.getLogInfo(dlf);
				String ct = String.valueOf(logInfo[1]);
				for(j = 0; j < n; j++) {
					if(logs[j][0].equals(ct)) {
						m_logger.debug("LegatoLogMonitor.getDaemonRawLogs() File " + logs[j][1] + " with creation time = " + 
									(new Date(Long.parseLong(logs[j][0])).toString()) + " matches daemon.dat creation time (=" +
									(new Date(Long.parseLong(ct))).toString() + ")");
						found = true;
						m_logger.debug("LegatoLogMonitor.getDaemonRawLogs() found is " + found);
						break;

					}
				}

				if(j == n){
					k = n - 1;
				} else {
					k = j;
				}
			}

			if(!match || !found) {
				m_logger.debug("LegatoLogMonitor.getDaemonRawLogs() match is " + match);
				m_logger.debug("LegatoLogMonitor.getDaemonRawLogs() found is " + found);
				
				long wt = getWeekagoTimestamp();
				m_logger.debug("LegatoLogMonitor.getDaemonRawLogs() Week ago timestamp : " + (new Date(wt)).toString());
				for(j = 0; j < n; j++) {
					if(Long.parseLong(logs[j][0]) > wt){
						continue;
					}
					m_logger.debug("LegatoLogMonitor.getDaemonRawLogs() File " + logs[j][1] + " with creation time = " + 
							(new Date(Long.parseLong(logs[j][0])).toString()) + " is earlier than a week.");
					break;
				}
				if(j == n){
					k = n - 1;
				} else {
					k = j;
				}
			}

			daemonLogs.removeAllElements();
			for(j = 0; j <= k; j++) {
				daemonLogs.push(logs[j][1]);
				m_logger.info("LegatoLogMonitor.getDaemonRawLogs(): Log Stack[" + j + "]" + logs[j][1]);
			}


			return found;
		} catch (Exception e) {	
			m_logger.info("LegatoLogMonitor.getDaemonRawLogs() Exception caught");
			m_logger.error(e, e);	
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoLogMonitor.getDaemonRawLogs() Exception caught");
		}
		return found;
	}
	
	
	// Sorts rows l..r (1-based) by column col in descending numeric order.
	private void qsort(String[][] items, int col, int l, int r)
	{
		if(l > r){
			return;
		}
		int i = l;
		int j = r;
		long x = Long.parseLong(items[(l + r) / 2 - 1][col]);

		for(;;) {
			while(Long.parseLong(items[i - 1][col]) > x){
				i++;
			}
			while(x > Long.parseLong(items[j - 1][col])){
				j--;
			}
			if(i <= j) {
				String[] w = items[i - 1];
				items[i- 1] = items[j - 1];
				items[j - 1] = w;
				i++;
				j--;
			}
			if(i > j){
				break;
			}
		}

		if(l < j){
			qsort(items, col, l, j);
		}
		if(i < r){
			qsort(items, col, i, r);
		}
	}

	/**
	 * Despite the name, the span is minLookBackDaemonDays days. The result is cut to local
	 * midnight by formatting, replacing the time with 00:00:00 and parsing again. With 3 days at
	 * 15:20 on day D, it returns the start of day D-3. A parse failure returns 0.
	 */
	private long getWeekagoTimestamp()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		StringBuffer sb1 = new StringBuffer(20);
		StringBuffer sb = new StringBuffer(20);
		
		long currentTime = System.currentTimeMillis();
		// The final multiplication by 1000L makes the product a long, so the day span does not
		// overflow int at ms scale.
		long minLookBack = minLookBackDaemonDays*24*60*60*1000L;
		m_logger.info("LegatoLogMonitor.getWeekagoTimestamp() Min Look Back for Daemon logs days is " + minLookBackDaemonDays);
		long noOfDaysAgo = currentTime - minLookBack;
		
		Date date = new Date(noOfDaysAgo);
		sb = dateFormat.format(date, sb1, new FieldPosition(0));
		String ts = sb.toString();
		StringTokenizer st = new StringTokenizer(ts, " ");
		String dt = st.nextToken();
		ts = dt + " 00:00:00";

		try {
			Date d = dateFormat.parse(ts);
			long t = d.getTime();
			return t;
		}
		catch(ParseException pe){
			m_logger.error(pe,pe);
		}
		return 0;
	}
	
	/**
	 * Logs each active job descriptor between start and end markers.
	 */
	private void dumpJobDescriptors()
	{
		Logger logger = Logger.getLogger(LegatoLogMonitor.class.getName());
		
		Set jobKeys = activeJobs.keySet();

		logger.info("<<<< Start debug info ....");

		Iterator sk = jobKeys.iterator();
		while(sk.hasNext()) {
			String key = (String)sk.next();
			LegatoJobDescriptor activeJobDesc = (LegatoJobDescriptor)activeJobs.get(key);
			activeJobDesc.dumpDescriptor();
		}

		logger.info(".... End debug info >>>>");
	}
	
	
	
	
	
	/**
	 * Gets current Version of legato.
	 * @return version
	 * @throws Exception exception
	 */	
	
  private String getVersion() throws Exception{
	
	File destDir = null;
	File tempVersionFile = null;
   
    if(OSUtils.isOSUnix()){
		
    	destDir = new File("/tmp");
		if(!destDir.exists()){
			destDir.mkdir();
		}
		
		tempVersionFile = File.createTempFile("ttversion", ".txt", destDir);
		
		PrintWriter out = new PrintWriter(new FileWriter(tempVersionFile));
		if(OSUtils.isOSType("linux") || OSUtils.isOSType("hpux")){
			out.print("show type; version;name \n" + " print type: NSR;\n");
		} else{
			out.print("show type; version;name \n" + " print type: NSR; quit");
		}
		out.close();
		
    }else{
    	
    	destDir = new File("C:\\temp");
		if(!destDir.exists()){
			destDir.mkdir();
		}
		
		tempVersionFile = File.createTempFile("ttversion", ".txt", destDir);
		
		PrintWriter out = new PrintWriter(new FileWriter(tempVersionFile));
		out.print("show type; version;name \n" + " print type: NSR; quit");
		out.close();
    	
    }
		
		// Rebuilds the temp file's path from its directory and name.
		String cmd = destDir.getPath() + File.separator + tempVersionFile.getName();
		LegatoVersionCommand versionCmd = new LegatoVersionCommand(cmd);
				
		versionCmd.setDetailHidden(true);
	    versionCmd.setReadStderr(true);
		try {
			versionCmd.startExec("nsradmin");
		} finally {
			tempVersionFile.delete();
		}
		String version  = versionCmd.getVersion();
		
		return version;
	}
  
  /**
		 * checks if legato networker is available.
		 * @throws Exception exception
		 */
  
    
  public void isLegatoNetworkerAvailable() throws Exception{
	  
		long startTime = System.currentTimeMillis();
		boolean isTrapSent = false;
		
	  	while(m_DoRun){
		    String legatoVersion = getVersion();
			m_logger.info("LegatoLogMonitor legatoVersion from nsradmin Command is " + legatoVersion);
		
			if(legatoVersion.indexOf("NetWorker ") != -1){
				legatoVersion = legatoVersion.substring(legatoVersion.indexOf("NetWorker") + 10, legatoVersion.indexOf("NetWorker") + 13).trim();
				
			} else if(legatoVersion.trim().startsWith("7.")){
				legatoVersion = legatoVersion.substring(0,3);
			}
			
			try {
				double version = Double.parseDouble(legatoVersion);
				if (version >= 7.4) {
					legato74Version = true;
				}
				m_logger.info("LegatoLogMonitor legato version is " + version);
				return;
			
			} catch (NumberFormatException exception) {
//				 Check the currentTime with startTime, if it is different by 30 minutes then frame error and send the trap
				if(System.currentTimeMillis() > (startTime + 30*60*1000)){
					
					String errMessage = "LegatoLogMonitor: Unable to retrieve Legato Networker version information. Exception caught in BackupLegatoImpl.isLegatoNetworkerAvailable(): " + exception.getMessage();
					BackupUtil.sendBackupModuleDeviceStatusTrap(errMessage);
					m_logger.info("LegatoLogMonitor: Issue in retrieving Legato Networker version information. Will retry to retrieve in 1 hour.");
					m_logger.error("LegatoLogMonitor: Unable to retrieve Legato Networker version information. Exception caught in BackupLegatoImpl.isLegatoNetworkerAvailable(): " + exception, exception);
//					 Check for connection once in an hour
					Thread.sleep(1*60*60*1000);
					continue;
				}
				
				if(!isTrapSent){
					String errMessage = "LegatoLogMonitor: Unable to retrieve Legato Networker version information. Exception caught in BackupLegatoImpl.isLegatoNetworkerAvailable(): " + exception.getMessage();
					BackupUtil.sendBackupModuleDeviceStatusTrap(errMessage);
					isTrapSent = true;
				} 
				
				m_logger.info("LegatoLogMonitor: Issue in retrieving Legato Networker version information. Will retry to retrieve in 1 minute.");
				m_logger.error("LegatoLogMonitor: Unable to retrieve Legato Networker version information. Exception caught in BackupLegatoImpl.isLegatoNetworkerAvailable(): " + exception, exception);
//				 Check for connection once in every 1 minute
				Thread.sleep(1*60*1000);
				
			}
			
	  }
	  
  }
	  

}
