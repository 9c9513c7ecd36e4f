package mod.sys.backup.legato;

import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.log.LogCallback;
import com.tektools.agent.parser.log.LogParser;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.text.TextPersistor;

import data.sys.backup.BuModuleConstants;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class LegatoSaveGroupLogMonitor extends Object implements Runnable, LegatoLogConstants, BuModuleConstants {

	private static Logger m_logger 					= Logger.getLogger(LegatoSaveGroupLogMonitor.class.getName());

	private boolean m_DoRun 						= true;
	private Thread m_ThreadRef 					= null; 
	private Object m_Lock 							= null;

	private boolean m_Finished;
	private String m_logDir 						= "";
	private String m_savegroupFileName 		= "";
	
	// parser setup and polling interval
	private ParserMgr m_ParserMgr 				= null;
	private long m_saveGroupIntervalSecs 			= 0;   // # secs to sleep thread 
	private LogCallback m_logCallback 			= null;
	
	// the minimum days of the look back to seek past the start of agent process
	private int minLookBackDaemonDays				= 3;
	
	private Stack saveGroupLogs;

	//0-parsing not finished
	//5-at end of parsing
	private int savegroupParserState 				= 0;
	
	public LegatoSaveGroupLogMonitor(String logDir, 
			String savegroupFileName, 
			ParserMgr mgr,
			LogCallback logCallBack) throws Exception {
		super();

		m_Lock = new Object();
		m_logDir = logDir;
		m_savegroupFileName = savegroupFileName;
		m_ParserMgr = mgr;
		m_saveGroupIntervalSecs = LegatoAgent.getSavegroupInterval();
		m_logCallback = logCallBack;
		minLookBackDaemonDays = LegatoAgent.getHidden_minLookBackDaemonDays();
		
		saveGroupLogs = new Stack();
	}

	public void run() {

		long creationTime = 0; //savegroup log file's creation time
		long offset = 0;   // previous offset where parser ended; if 0 then start from beginning of file
		long modifiedTime = 0;
		
		m_ThreadRef = Thread.currentThread();
		
		TextPersistor tp = Module.getPersistorProvider().getTextPersistor("LGTsavegrp-message");
		// An empty dat record means no earlier run, so logs are chosen by the look-back window
		// alone; otherwise parsing resumes from the log whose start time matches the stored
		// creation time.
		if (tp.getSize() == 0)
			getSaveGroupsLogs(false);
		else
			getSaveGroupsLogs(true);
		tp.close();
		
		while (m_DoRun) {

			if(!saveGroupLogs.isEmpty()){

				m_logger.info(" Stack size: "+saveGroupLogs.size());
				boolean moreLogs = true;
				m_savegroupFileName = (String)saveGroupLogs.peek();
				m_logger.info(" stack peek m_savegroupFileName: "+m_savegroupFileName);

				//get the log info from the dat file
				long [] dlogInfo = getLogInfo();

				creationTime = dlogInfo[0];
				offset = dlogInfo[1];
				modifiedTime = dlogInfo[2];
				long topCreationTime = getCreationTime(m_savegroupFileName);
				if (creationTime != topCreationTime) { // stored record belongs to another log
					creationTime = topCreationTime;
					offset = 0;
					modifiedTime = 0;
				}
				m_logger.debug(" Contents of the dat file");
				m_logger.debug("         CREATIONTime: " + creationTime + ", Offset: " + offset + ", MODIFIEDTIME: " + modifiedTime);

				long currentModifiedTime = new File(m_savegroupFileName).lastModified();

				// A log needs parsing when its modification time differs from the persisted one,
				// or when the previous pass did not reach state 5 (for example the first pass
				// after start).
				boolean isActivity = (currentModifiedTime != modifiedTime || savegroupParserState != 5);

				//previous parsing had no activity; pop!

				while(isActivity==false && saveGroupLogs.size() > 1){
					isActivity = true;
					saveGroupLogs.pop();
					m_logger.info("LegatoSaveGroupLogMonitor.run() No Activity in "+m_savegroupFileName+". Stack size: "+saveGroupLogs.size());
				
					m_savegroupFileName = (String)saveGroupLogs.peek();
					m_logger.info("LegatoSaveGroupLogMonitor.run() About to parse the next one in stack: "+m_savegroupFileName);
					offset = 0;
					// The offset goes back to 0 for a newly exposed log because the persisted
					// offset belongs to the log that was popped.
					creationTime = getCreationTime(m_savegroupFileName);
				}

				if(isActivity == true){
					savegroupParserState = 0;
					while(moreLogs){
						LogParser p1 = m_ParserMgr.getLogParser(m_logCallback); 	
						p1.setFileName(m_savegroupFileName, offset, true);  // true means to memorize offset
						m_logger.info("  STARTED PARSING OF ");
						m_logger.info("         m_savegroupFileName: " + m_savegroupFileName);
						m_logger.info("         offset: " + offset);
						m_ParserMgr.startParser(m_logCallback);
						// The parser's end offset is taken before the pop; if this was the last
						// stacked log it is the offset persisted below.
						offset = p1.getOffset(); // save this for dat file persisting

						// Each parsed log is popped; the next one on the stack starts from offset
						// 0 and the loop continues until the stack is empty.
						saveGroupLogs.pop();
						if(saveGroupLogs!=null && !saveGroupLogs.isEmpty()){
							m_savegroupFileName = (String)saveGroupLogs.peek();
							creationTime = getCreationTime(m_savegroupFileName);
							offset = 0;
							modifiedTime = new File(m_savegroupFileName).lastModified();
							m_logger.debug("  picked a new log file");
						}else{
							moreLogs = false;
						}
					}
					savegroupParserState = 5;
				}else{
					m_logger.info(" NO ACTIVITY ");
				}

				m_logger.debug("***************************************");
				m_logger.debug("  FINISHED PARSING");

				//update dat file in all cases; even if no activity in log
				// update with current offset and creation time
				if (creationTime == 0) // means the dat file did not exist previously
					creationTime = getCreationTime(m_savegroupFileName);

				if (modifiedTime == 0) // means the dat file did not exist previously
					modifiedTime = new File(m_savegroupFileName).lastModified();
				
				// The dat record is rewritten each cycle, active or not, so a restart resumes from
				// the last offset of the last log parsed.
				createDatFile(offset, creationTime, modifiedTime);
			}

			// SLEEP using configurable frequency
			try {
				// The interval is in seconds; 0 makes this loop poll with no pause.
				Thread.sleep(m_saveGroupIntervalSecs*1000);
			} catch (InterruptedException e) {

				m_logger.info("LegatoSavegroupLogMonitor.run(): Thread interrupted while sleeping: " + e.toString());
				// The interrupt flag is restored before returning so code further up the thread
				// can still see the stop request.
				Thread.currentThread().interrupt();
				return;
			}

			m_logger.info("   savegrouplog THREAD WOKE UP");

			// only reload the log list once all stacked logs have been parsed
			if(saveGroupLogs.isEmpty() )
				getSaveGroupsLogs(true); // true means compare creation time of dat file with creation time of log files
		}  // end while(m_DoRun)
	}

	public void stopLegatoSaveGroupThread() {

		try {

			// Clearing the flag ends the loop after its current cycle; the interrupt wakes the
			// thread from sleep so it returns at once.
			m_DoRun = false;

			if (m_ThreadRef != null) {

				m_logger.info("LegatoSaveGroupLogMonitor.stopLegatoSaveGroupThread() m_ThreadRef != null");
				m_ThreadRef.interrupt();
			}
		} catch (Exception e) {
			m_logger.info("Exception caught while trying to stop LegatoSaveGroupLogMonitor. Mesg: " + e.getMessage());
			m_logger.error(e);
		}
	}

	private boolean getSaveGroupsLogs(boolean match){

		m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs(): Start of method - getting savegroup log files");
		boolean found = false; // flag indicates whether log file with creation time that matches dat file creation time is found, if match is true
		RandomAccessFile raf = null;

		try{
			ArrayList dlogs = new ArrayList();
			m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs():    log dir-->" + m_logDir);

			File ldir = new File(m_logDir);
			if(!ldir.exists()){
				m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs(): Error, directory does not exist-->"+m_logDir);
				return found;
			}

			String [] files = ldir.list();
			if(files == null){
				m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs():    Directory listing was null...returning-->"+found);
				return found;
			}

			m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs():    num of files found-->"+files.length);

			int j;
			for(j = 0;j<files.length; j++)
			{
				// base name of the savegroup log, without extension

				String savegrpName = m_savegroupFileName.substring(m_savegroupFileName.lastIndexOf(File.separator)+1);
				if(savegrpName.indexOf(".")!=-1)
					savegrpName = savegrpName.substring(0,savegrpName.indexOf(".")).trim();
				
				m_logger.debug("savegrpName: "+savegrpName + "  files[j]: "+files[j]);
				
				if(files[j].startsWith(savegrpName))
				{
					String saveGroupLog = m_logDir + File.separator+ files[j];
					File saveGroupfile = new File(saveGroupLog);
					if(!saveGroupfile.exists()){
						m_logger.info("LegatoSaveGroupLogMonitor.getSaveGroupsLogs() saveGroupLog doesnot exists even though the file is listed:" +saveGroupLog);
						continue;
					}

					if(LegatoUtil.isTextFile(saveGroupfile)){
						m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs() Adding saveGroupfile: "+saveGroupLog);
						dlogs.add(saveGroupLog);
					}
				}

			}  // end for each file

			int n = dlogs.size();
			// Each row is {creation time as a decimal string, full path}; the time is kept as a
			// string and parsed back to long for sorting and comparison.
			String [][] logs = new String[n][2];
			String f;
			for(j=0; j<n; j++)
			{
				f = (String)dlogs.get(j);
				logs[j][0] = String.valueOf(getCreationTime(f)); // 0 - creation time of that log file
				logs[j][1] = f; 	// 1- actual file name
			}

			// After sorting, index 0 holds the newest log by parsed start time and index n-1 the
			// oldest; logs whose start time could not be read sort last with time 0.
			if (n > 0)
				qsort(logs,0,1,n);   // sort logs array in descending order of creation time 

			int k=0;  // k is the index of the last wanted log file sorted by creation time


			// look for the log whose creation time matches the one stored in the dat file
			if(match)
			{
				m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs() first match is "+ match);
				long [] logInfo = getLogInfo();
				String ct = String.valueOf(logInfo[0]);

				// ct is creation time of dat file

				for(j=0; j<n; j++)
				{
					m_logger.debug("logs[j][0]: "+logs[j][0]);
					if(logs[j][0].equals(ct))	// then we have found the log
					{

						m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs() File "+logs[j][1]+" with creation time = " + new Date(Long.parseLong(logs[j][0])).toString() + " matches daemon.dat creation time (="+new Date(Long.parseLong(ct)).toString()+")");
						found = true;
						m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs() found is "+ found);

						k=j;  // k is index of last file needed ( counting starts at k=0, k=1 etc. )
						break;
					}
				}
				// When no log matches the stored creation time, the loop leaves j == n and every
				// listed log, down to the oldest, is taken.
				if(j == n){ // no match; take the last one
					k = n-1; 
				}
			}

			if(match==false || found==false)
			{
				m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs() match is "+ match);
				m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs() found is "+ found);
				long wt = getTimestamp(minLookBackDaemonDays);
				m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs() Week ago timestamp : "+ new Date(wt).toString());

				// search from the latest log to the earliest
				// and stop at the first one created before the look-back timestamp

				for(j=0; j<n; j++)
				{
					if(Long.parseLong(logs[j][0])<=wt)	// file is older than the look-back timestamp
					{
						// stop search here 
						k=j;   //   index of last file needed ( counting starts at k=0, k=1 etc. )
						m_logger.debug("LegatoSaveGroupLogMonitor.getSaveGroupsLogs() File "+logs[j][1]+" with creation time = " + new Date(Long.parseLong(logs[j][0])).toString() + " is earlier than a week.");
						break;
					}
				}

				// If every log is newer than the look-back timestamp, all of them are stacked so
				// nothing inside the window is skipped.
				if(j == n)  k=n-1; 	// none older; take the last one
			}

			// Logs 0..k are pushed newest first, so the oldest wanted log ends on top of the stack
			// and is parsed first; parsing then moves forward in time as entries are popped.
			saveGroupLogs.removeAllElements();	//CLEAR the stack b4 pushing 
			for(j = 0;j<=k;j++){
				saveGroupLogs.push(logs[j][1]);
				m_logger.info("LegatoSaveGroupLogMonitor.getSaveGroupsLogs(): Log Stack["+j+"]" + logs[j][1])	;
			}

			// for a single log larger than 512 KB, search for a start time line within the look-back window
			if(!match && saveGroupLogs.size()==1){
				File logFile = new File((String)saveGroupLogs.peek());
				raf = new RandomAccessFile(logFile, "r");

				if(raf.length() > (1024 * 512)){
					long mid = raf.length()/2;
					boolean foundStartingPoint = readSaveGroupLog(logFile, mid, raf.length());

					// m_ThreadRef is set at the top of run() before this method is first called,
					// so the check sees a stop request made while the file is scanned.
					if(!foundStartingPoint && !m_ThreadRef.isInterrupted()){
						foundStartingPoint = readSaveGroupLog(logFile, 1, mid);
					}

					// No start line fell inside the window, so the offset is set to the file
					// length and only lines appended later will be parsed.
					if(!foundStartingPoint && !m_ThreadRef.isInterrupted()){
						long creationTime = getCreationTime(logFile.getPath());
						long modifiedTime = logFile.lastModified();
						long offset = raf.length();
						createDatFile(offset, creationTime, modifiedTime);
						m_logger.debug(" Created a dat file with last line as offset");
					}
				}
				raf.close();
			}
		}catch(Exception e){
			m_logger.info("LegatoSaveGroupLogMonitor.getSaveGroupsLogs() Exception caught");
			m_logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoSaveGroupLogMonitor.getSaveGroupsLogs() Exception caught");
		}
		finally{
			try {
				if(raf != null)
					raf.close();

			} catch(IOException ioe){}
		}

		return found;
	}

	private boolean readSaveGroupLog(File logFile, long offset, long fileSize) throws Exception{
		boolean found = false;
		RandomAccessFile raf = null;

		try{
			raf = new RandomAccessFile(logFile, "r");

			m_logger.debug("readSaveGroupLog() offset: "+offset+", filesize: "+fileSize);

			raf.seek(offset);
			String line = raf.readLine();
			while(line != null && raf.getFilePointer() <= fileSize && !m_ThreadRef.isInterrupted()){

				//parse line and check if its start time is within the look-back window
				boolean foundmatch = parseLine(line);
				if(foundmatch){
					long creationTime = getCreationTime(logFile.getPath()); // get the creation time of the log file not the line it self
					long modifiedTime = logFile.lastModified();
					offset = raf.getFilePointer();
					m_logger.debug("readSaveGroupLog() found match at line: "+line);
					createDatFile(offset, creationTime, modifiedTime);
					found = true;
					break;
				}
				line = raf.readLine();  
			}
		}
		finally{
			try {
				if(raf != null)
					raf.close();

			} catch(IOException ioe){}
		}

		return found;
	}

	private boolean parseLine(String line){

		boolean match = false;//initially assume no match

		// method parses the start time of the line
		
		if(line != null && line.indexOf("Start time:") != -1){
			try{				
				// 12 is the length of "Start time:" plus the space after it; the rest of the line
				// must match the format, e.g. "Mon Jan 05 02:15:00 2009".
				line = line.substring(line.indexOf("Start time:") + 12).trim();

				SimpleDateFormat format =
					new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);

				Date date = format.parse(line);
				long creationTime = date.getTime();

				// get min time by calculating back in time from current time
				long minLookBackDays = getTimestamp(minLookBackDaemonDays+1);
				if (minLookBackDays == 0)
					minLookBackDays = System.currentTimeMillis() - (1000*60*60*24); // 1 day
				long maxLookBackDays = System.currentTimeMillis();   // now
				m_logger.debug("currenttime: "+System.currentTimeMillis() +", minLookBackDaemonDays: "+minLookBackDaemonDays+" ");
				m_logger.debug("creationTime: "+creationTime+", minLookBackDays: "+minLookBackDays+", maxLookBackDays: "+maxLookBackDays);

				if (creationTime >= minLookBackDays && creationTime <= maxLookBackDays) 
					match = true;
			}catch(Exception e){
				m_logger.info("parseLine() Exception caught");
				match = false;
				BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoSaveGroupLogMonitor.parseLine() Exception caught");
			}
		}

		return match;

	}

	private void qsort(String[][] items, int col, int l, int r)
	{
		String[] w;
		long x;
		int i, j;

		i = l; j = r; 
		// qsort takes 1-based inclusive bounds l..r and indexes items[i - 1], so sorting an
		// n-element array is called as qsort(logs, 0, 1, n); row 0 is reached as index 1.
		x = Long.parseLong(items[(l+r) / 2 - 1][col]);
		do {
			while(Long.parseLong(items[i - 1][col]) > x) i++;
			while(x > Long.parseLong(items[j - 1][col])) j--;
			if(i <= j)
			{
				w = items[i - 1]; 
				items[i - 1] = items[j - 1]; 
				items[j - 1] = w;
				i++; 
				j--;
			}
		}while(i <= j);

		if(l < j) qsort(items, col, l, j);
		if(i < r) qsort(items, col, i, r);
	}

	private long getCreationTime(String path){

		int index = path.lastIndexOf(File.separator);

		long creationTime = 0;

		String savegrpName = m_savegroupFileName.substring(m_savegroupFileName.lastIndexOf(File.separator)+1);
		if(savegrpName.indexOf(".")!=-1)
			savegrpName = savegrpName.substring(0,savegrpName.indexOf(".")).trim();
		
		// Files that do not belong to this savegroup get creation time 0, as do logs with no
		// readable "Start time:" line.
		if(path.substring(index+1).startsWith(savegrpName))
		{   // the creation time is taken from the first "Start time:" line of the log
			m_logger.debug("LegatoSaveGroupLogMonitor.getCreationTime() Valid savegroup log file name : "+path.substring(index+1));
			LineNumberReader dlineReader = null;

			String currentLine=null;
			try
			{
				dlineReader =   new LineNumberReader(new FileReader(path));				
				currentLine=null;

				while((currentLine = dlineReader.readLine())!=null)	
				{
					currentLine = currentLine.trim();
					if(currentLine.indexOf("Start time:")!=-1)
						break;
				}

				if(currentLine==null)	// no start time line found
					return creationTime;

				currentLine = currentLine.substring(currentLine.indexOf("Start time:") + 12).trim();

				SimpleDateFormat format =
					new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
				try{
					Date date = format.parse(currentLine);
					creationTime = date.getTime();
				}
				catch(ParseException pe)
				{
					logErrorLine(path,currentLine);
					m_logger.error(pe);
				}
				
				m_logger.debug(" getCreationTime() creationTime: "+creationTime);
			}
			catch(IOException ioe)
			{
				logErrorLine(path,currentLine);
				m_logger.error(ioe);
				BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoSaveGroupLogMonitor.getCreationTime() IOException caught");
			}
			catch(NumberFormatException nfe) // number format execption may also occur here
			{
				logErrorLine(path,currentLine);
				m_logger.error(nfe);
				BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoSaveGroupLogMonitor.getCreationTime() NumberFormatException caught");
			}
			finally{
				try {
					if (dlineReader!=null) 
						dlineReader.close();
				} catch (IOException ioe) {
					m_logger.error(ioe);
				}
			}
		}else{
			creationTime = 0; // not a log of this savegroup
		}
		return creationTime;
	}

	private void logErrorLine(String path, String line){
		m_logger.info("LegatoSaveGroupLogMonitor.logErrorLine() - File Creation Time Error. Path " + path);
		m_logger.info("LegatoSaveGroupLogMonitor.logErrorLine() - File Creation Time Error. Line " + line);
	}

	private void createDatFile(long offset, long creationTime, long modifiedTime){

		TextPersistor ps = Module.getPersistorProvider().getTextPersistor("LGTsavegrp-message");
		ps.write(String.valueOf(creationTime) + "," + String.valueOf(offset) + "," + String.valueOf(modifiedTime));
		ps.close();
	}

	private long[] getLogInfo()
	{
		long [] logInfo = new long[3];
		logInfo[2] = 0;
		logInfo[1] = 0;
		logInfo[0] = 0;

		TextPersistor ps = Module.getPersistorProvider().getTextPersistor("LGTsavegrp-message");

		try
		{
			// get the content of dat file 
			if(ps.getSize()>0)
			{
				String str = (String)ps.read();
				StringTokenizer st = new StringTokenizer(str, ",");
				// The record is "creationTime,offset,modifiedTime"; missing trailing fields stay
				// 0, and an empty token list is caught and leaves all three at 0.
				logInfo[0] = Long.parseLong(st.nextToken());
				if(st.hasMoreTokens()) logInfo[1] = Long.parseLong(st.nextToken());
				if(st.hasMoreTokens()) logInfo[2] = Long.parseLong(st.nextToken());
			}
		}
		catch(NoSuchElementException npSuElmExp)
		{
			m_logger.warn("LegatoSaveGroupLogMonitor.getLogInfo() Exception caught ->"+npSuElmExp.getMessage());
			m_logger.error(npSuElmExp);
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoSaveGroupLogMonitor.getLogInfo() NoSuchElementException caught");
		}
		finally{
			if(ps != null)
				ps.close();
		}

		return logInfo;
	}

	private long getTimestamp(int noOfDays){

		SimpleDateFormat dateFormat =
			new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		StringBuffer sb1 = new StringBuffer(20);
		StringBuffer sb = new StringBuffer(20);
		long currentTime = System.currentTimeMillis();
		// The multiplication starts from 24L so large day counts are computed in long and do not
		// overflow int.
		long minLookBack = noOfDays * 24L * 60 * 60 * 1000;  // look back in ms
		m_logger.debug("LegatoSavegroupLogMonitor.getWeekagoTimestamp() Min Look Back for Daemon logs days is "+minLookBack);
		long noOfDaysAgo = currentTime - minLookBack;

		Date date = new Date(noOfDaysAgo);
		sb = dateFormat.format(date, sb1, new FieldPosition(0) );
		String ts = sb.toString();
		StringTokenizer st = new StringTokenizer(ts, " ");
		String dt = st.nextToken();
		// Formatting and then parsing with the time forced to 00:00:00 rounds the timestamp down
		// to local midnight; e.g. 3 days back from 14:30 on the 10th gives 00:00 on the 7th.
		ts = dt + " 00:00:00";

		try{
			Date d = dateFormat.parse(ts);
			long t = d.getTime();
			return t;
		}
		catch(ParseException pe)
		{
			m_logger.error(pe);
		}
		// 0 is returned when parsing fails, and callers treat it as "no timestamp".
		return 0;
	}

}
