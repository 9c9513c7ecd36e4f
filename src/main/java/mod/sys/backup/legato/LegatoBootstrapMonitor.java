/*
 * Periodically runs mminfo -B through a long-lived shell and turns its output into a map of
 * LegatoBootstrapInfo records keyed by ssid and timestamp. Each cycle passes that map to
 * LegatoGenerateBootstrapXml. gatherBootstrapInfo resets the map and writes the command to the
 * shell. The command's output comes back line by line through parseLine, which drops noise,
 * tokenizes data rows and normalises their dates. A TEKTOOLSDONE line calls signalDataIsReady.
 * stopLegatoBootstrapMonitor clears the run flag and interrupts the thread saved by run.
 */
package mod.sys.backup.legato;

import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.InteractiveExternalCommand;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

public class LegatoBootstrapMonitor extends InteractiveExternalCommand
		implements Runnable, BackupConstants, LegatoLogConstants {
	private static final String CN = "LegatoBootstrapMonitor";
	private final String MMINFO = "mminfo";
	/**
	 * The leading space matters because this flag is appended directly after the binary path.
	 */
	private final String LGT_BOOTSTRAP_CMD = " -B";

	private Logger m_Logger = Logger.getLogger(LegatoBootstrapMonitor.class
			.getName());

	String m_mminfoBinPath = "";
	/**
	 * Seconds between cycles. The constructor replaces this default with the value from
	 * LegatoAgent, and run multiplies it by 1000 for Thread.sleep.
	 */
	private long m_bootstrapInterval = 3600;

	private Thread m_ThreadRef = null;
	private boolean m_DoRun = true;
	/**
	 * Raw map from "ssid|timestamp" keys to LegatoBootstrapInfo. gatherBootstrapInfo replaces it
	 * with a new map each cycle, so records never carry over between cycles.
	 */
	private HashMap m_BootstrapInfo = null;
	
	/**
	 * Matches a two-digit-year date with 12-hour time and a single trailing a or p, e.g. "3/07/21
	 * 9:05:33p". handleUnsupportedDateFormat rewrites such values into the configured format.
	 */
	private String[] unsupportedDataFormatPatterns = {
			 "((0?[1-9]|1[012])/(0?[1-9]|[12][0-9]|3[01])/\\d\\d) (1[012]|0?[1-9]):[0-5][0-9]:[0-5][0-9](a|p)"
		    }; 
	
	public LegatoBootstrapMonitor() {

		// Uses /bin/sh on Linux, /usr/bin/sh on other Unix systems and "cmd /K" elsewhere. /K
		// keeps cmd open, so commands can be written to the same shell on every cycle.
		super(OSUtils.isOSUnix() ? (OSUtils.isOSType("linux") ? "/bin/sh"
				: "/usr/bin/sh") : "cmd /K", null);
		String log_Prefix = CN + ".cstr()->";
		this.m_mminfoBinPath = LegatoAgent.getLegatoBinDir();
		this.m_bootstrapInterval = LegatoAgent.get_legatoBootstrapInterval();

		m_Logger
				.info(log_Prefix + " New " + CN
						+ " constructed");
	}

	/**
	 * This routine uses the commands -B to gather the Bootstrap Info running at
	 * specific intervals
	 */
	public void run() {

		String log_Prefix = CN + ".run()-> ";

		/*
		 * Forming the mminfo -B command Linux:: mminfo -B Windows:: "PATH
		 * NAME\\" -B
		 */
		String cmd = "";
		// The command is built once before the loop, so the bin directory read in the constructor
		// is used for the whole run.
		cmd = formBootstrapCmd();
		m_ThreadRef = Thread.currentThread();
		try {
			// The loop ends when stopLegatoBootstrapMonitor clears m_DoRun or interrupts this
			// thread. An interrupt that arrives during the sleep ends in the InterruptedException
			// handler instead.
			while (m_DoRun && !m_ThreadRef.isInterrupted()) {
				// Gather the bootstrapInfo and store it into a map object
				gatherBootstrapInfo(cmd);

				// Call the method to generate lgtbootstrapinfo.xml file
				LegatoGenerateBootstrapXml lgtbootstrapXml = LegatoGenerateBootstrapXml
						.getInstance();
				boolean isBootstrapXmlGenerated = lgtbootstrapXml
						.generateLEGBootstrapXML(this.m_BootstrapInfo);

				if (isBootstrapXmlGenerated)
					m_Logger.info("The lgtbootstrapinfo.xml was generated");
				else
					m_Logger
							.info("The lgtbootstrapinfo.xml was not generated");

				// With the default of 3600 seconds, this gives a sleep of 3,600,000 ms.
				long sleepInterval = this.m_bootstrapInterval * 1000;
				m_Logger.info(log_Prefix + " Legato Thread about to sleep for "
						+ sleepInterval + "ms");
				Thread.sleep(sleepInterval);
				m_Logger.info(log_Prefix + " Legato Thread woke up");

			}
		} catch (InterruptedException ie) {
			m_Logger.info(log_Prefix
					+ " Thread interrupted while sleeping: " + ie.toString());
			// Throwing InterruptedException cleared the interrupt status, so this restores it for
			// code further up the stack.
			Thread.currentThread().interrupt();
			return;
		} catch (Exception e) {
			m_Logger.info(log_Prefix + " Exception caught sleeping: "
					+ e.toString());
			return;
		} finally {
			m_Logger.info(log_Prefix + " Calling stopExec");
			// The finally block runs on every exit path, including the returns in both catch
			// blocks, so stopExec is called however the loop ends.
			stopExec();
		}
	}

	/*
	 * This routine uses the specified cmd to gather the Bootstrap Info
	 */
	private void gatherBootstrapInfo(String cmd) {

		// Because the map is new each cycle, the XML reflects only the rows parsed since this
		// cycle's command was sent.
		m_BootstrapInfo = new HashMap();

		String log_Prefix = "LegatoBootstrapMonitor.gatherBootstrapInfo()->";
		try {
			// Send the cmd to the shell; its output is handled by parseLine
			m_Logger.info(log_Prefix + "Bootstrap Command "+cmd);
			// A failure here is logged and reported through a trap but does not end the loop. The
			// generator is still called with whatever the new map holds.
			writeToProcess(cmd);

		} catch (Exception e) {
			m_Logger.info(log_Prefix
					+ "Exception caught while trying to gather the Bootstrap Info");
			m_Logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap(log_Prefix
					+ "Exception caught while trying to gather Bootstrap Info");
		}
	}

	/*
	 * This routine forms the mminfo -B command Linux:: mminfo -B Windows::
	 * "PATH NAME\\" -B
	 */
	private String formBootstrapCmd() {
		String log_Prefix = CN + ".formBootstrapCmd()->";
		// On Windows the quotes keep a bin directory that contains spaces together as one program
		// path for cmd.
		String cmd = "";
		// For windows we need to put the whole path and the mminfo -B cmd in
		// double quotes.
		if (OSUtils.isOSType("win"))
			cmd = "\"" + m_mminfoBinPath + File.separator + MMINFO + "\""
					+ LGT_BOOTSTRAP_CMD;
		// Linux command is straight forward
		else
			cmd = m_mminfoBinPath + File.separator + MMINFO + LGT_BOOTSTRAP_CMD;

		m_Logger.info(log_Prefix  + cmd);
		return cmd;
	}

	public void parseLine(String line) {
		String log_Prefix = CN + ".parseLine()->";
		try {
			// TEKTOOLSDONE is a marker line rather than data. It ends the batch through
			// signalDataIsReady and is never parsed as a row.
			if (line.indexOf("TEKTOOLSDONE") >= 0) {
				m_Logger.info(log_Prefix
						+ " : DONE parsing bootstrap info.");
				this.signalDataIsReady();
			} else
				parseMMinfoBootstrapOutput(line);
		} catch (Exception e) {
			m_Logger.info(log_Prefix
					+ " : Caught Exception at line: " + line);
			m_Logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap(log_Prefix
					+ "Exception caught");
		}
	}
	
	/*
	 * This routine parses the mminfo -B output line by line and gathers the
	 * Bootstrap Info
	 */
	public void parseMMinfoBootstrapOutput(String line) {
		
		String log_Prefix = CN + ".parseMMinfoBootstrapOutput()-> ";
		
		try {
			
			if(line == null || line.length() <= 0)
				return;

			line = line.trim();
			
			// Skips the echoed command line itself, which contains " -B".
			if(line.indexOf(" -B") != -1)
				return;
			
			// Known error messages from the shell or mminfo are logged and dropped, and the map is
			// left unchanged.
			if(line.indexOf("media database not responding") != -1){
				m_Logger.info(log_Prefix+ "media database not responding");
				return;
			}
			
			if(line.indexOf("no matches found for the query") != -1){
				m_Logger.info(log_Prefix+ "no matches found for the query");
				return;
			}
			
			if(line.indexOf("is not recognized as an internal or external command") != -1){
				m_Logger.info(log_Prefix+"Please check the mminfo path");
				return;
			}
			
			if(line.indexOf("cannot find the file specified") != -1){
				m_Logger.info(log_Prefix+ "cannot find the file specified");
				return;
			}
			
			// "date       time    level   ssid      file    record  volume"
			if(line.indexOf("date") != -1 && 
				line.indexOf("time") != -1 &&
				line.indexOf("level") != -1){
				m_Logger.info(log_Prefix + " Column names line");
				return;
			}
				
			// Any line that contains "exit" anywhere is treated as the shell's exit echo and
			// dropped.
			if(line.indexOf("exit") != -1){
				m_Logger.info(log_Prefix + " Exit Shell");				
				return;
			}
			
			try{
				StringTokenizer tokenizer = new StringTokenizer(line, " ");
                
				this.m_Logger.debug(log_Prefix + " The bootstrap line is "+ line);
                
				// Data rows have 7 tokens (date, time, level, ssid, file, record, volume), or 8
				// when an AM/PM token follows the time. Any other count is logged and skipped.
				// StringTokenizer treats a run of spaces as one separator, so column padding does
				// not change the count.
				if(tokenizer.countTokens() == 7 || tokenizer.countTokens() == 8 ) {	
					
					String date = tokenizer.nextToken();
					String time = tokenizer.nextToken();
					String meridiem = "";
					// an extra token after date and time is the AM/PM marker
					if(tokenizer.countTokens() == 6)
						meridiem = tokenizer.nextToken();
					// With 7 tokens the meridiem is empty, which leaves a trailing space here.
					// That space is trimmed before the date is normalised.
					String datetime = date + " " + time + " " + meridiem;
					String level 	= tokenizer.nextToken();
					String ssid 	= tokenizer.nextToken();
					String file 	= tokenizer.nextToken();
					String record 	= tokenizer.nextToken();
					String volume 	= tokenizer.nextToken();
					
					this.m_Logger.debug(log_Prefix + "mminfo bootstrap output is ");
		            this.m_Logger.debug("\t\t\t\t\t\t\t\tdate\t: " + date);
		            this.m_Logger.debug("\t\t\t\t\t\t\t\ttime\t: " + time);
		            this.m_Logger.debug("\t\t\t\t\t\t\t\tmeridiem : " + meridiem);
		            this.m_Logger.debug("\t\t\t\t\t\t\t\tlevel\t: " + level);
		            this.m_Logger.debug("\t\t\t\t\t\t\t\tssid\t: " + ssid);
		            this.m_Logger.debug("\t\t\t\t\t\t\t\tfile\t: " + file);
		            this.m_Logger.debug("\t\t\t\t\t\t\t\trecord\t: " + record);
		            this.m_Logger.debug("\t\t\t\t\t\t\t\tvolume\t: " + volume);
		            this.m_Logger.debug("\t\t\t\t\t\t\t\tdatetime : " + datetime);
		            
		            // Order matters here: the compact "9:05:33p" form must be rewritten into the
		            // configured format before time2Milli parses it with that same format.
		            datetime = handleUnsupportedDateFormat(datetime.trim());
		            
					String timestamp = time2Milli(datetime);
					// The key joins ssid and epoch millis, e.g. "4021|1615151133000". A repeated
					// row with the same key keeps the first record object, which is simply put
					// back under that key.
					String key = ssid +"|"+timestamp;
					LegatoBootstrapInfo legBootstrapInfo = null;
					if((legBootstrapInfo = (LegatoBootstrapInfo)this.m_BootstrapInfo.get(key))==null){
						this.m_Logger.debug("Forming the bootstrapinfo object");
						legBootstrapInfo = new LegatoBootstrapInfo(ssid, timestamp, level, file, record, volume);
					}
					this.m_BootstrapInfo.put(key, legBootstrapInfo);
					
					this.m_Logger.debug("Printing the key for bootstrapInfo map object" + key);					
					this.m_Logger.debug("Printing the bootStrapInfo map object");
					this.m_Logger.debug("timestamp " + legBootstrapInfo.getTimestamp());
					this.m_Logger.debug("level " + legBootstrapInfo.getLevel());
					this.m_Logger.debug("ssid " + legBootstrapInfo.getSsid());
					this.m_Logger.debug("file " + legBootstrapInfo.getFile());
					this.m_Logger.debug("record " + legBootstrapInfo.getRecord());
					this.m_Logger.debug("volume " + legBootstrapInfo.getVolume());
					
				}
				else {				
					m_Logger.info(log_Prefix + " The No. of tokens does not match the expected no., so returning");
					return;
				}
			} catch (Exception e) {
				m_Logger.info(log_Prefix + " : Exception caught while parsing mminfo -B");
				m_Logger.info(log_Prefix + " : at line: " + line);
				m_Logger.info(log_Prefix + " : Exception message: " + e.toString());
				return;
			}
			
		} catch (Exception e) {
			m_Logger.info(log_Prefix + " : Caught Exception at line: " + line);
			m_Logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap(log_Prefix
					+ "Exception caught");
		}
	}

	public void stopLegatoBootstrapMonitor() {

		String log_Prefix = CN + ".stopLegatoBootstrapMonitor()-> ";

		m_Logger.info(log_Prefix + " Stopping Legato BootstrapMonitor");

		// The flag alone takes effect only at the next loop check. The interrupt cuts a sleep
		// short.
		m_DoRun = false;

		// m_ThreadRef stays null until run starts; before that, only the flag is set.
		if (m_ThreadRef != null) 
			m_ThreadRef.interrupt();

	}

	/**
	 * Parses a normalised date string with the format from LegatoAgent and returns epoch
	 * milliseconds as a decimal string. "undefined", in any case, maps to "0", and a
	 * ParseException is rethrown as TTDateFormatError.
	 */
	private String time2Milli(String time){
	    String log_Prefix = CN + ".time2Milli()";
	    try{
	    	SimpleDateFormat dateFormat = new SimpleDateFormat(LegatoAgent.get_legatoMminfoDateTimeFormat());
	      
	      if(time.equalsIgnoreCase("undefined"))
	    	  return "0";
	      
	      Date d = dateFormat.parse(time);
	      long t = d.getTime();
	      // The limit is 1000*60*60*24 = 86,400,000 ms. The test is strictly greater, so a time
	      // exactly 24 hours ahead passes, and past times of any age pass.
	      if((t - (System.currentTimeMillis()))> 1000 * 60 * 60 * 24) // tolerate up to 24 hours ahead of the current time
	    	  throw new TTDateFormatError("Invalid date format. mminfo Time : " + time + 
						"; Current Time : " + new Date(System.currentTimeMillis()).toString());
	      return Long.toString(t);
	    }
	    catch(ParseException pe){
	    	throw new TTDateFormatError("Invalid dateformat: " + pe);
	    }
	}  
	
	/**
	 * Returns the input unchanged unless it matches one of unsupportedDataFormatPatterns. A match
	 * to pattern 0 is expanded to "MM/dd/yy hh:mm:ss a" form and then reformatted into the
	 * configured mminfo format.
	 */
	private String handleUnsupportedDateFormat(String time){
		String log_Prefix = CN+".handleUnsupportedDateFormat()-> ";
		int matchedPattern = -1;
		StringBuffer timeBuffer = new StringBuffer();
		for(int i =0; i < this.unsupportedDataFormatPatterns.length;i++)
	    {
				Pattern pattern = Pattern.compile(this.unsupportedDataFormatPatterns[i]);
				Matcher matcher = pattern.matcher(time);
				if ( matcher.matches())
				{
					 matchedPattern= i;
					 break;
				}
	    }
		if(matchedPattern == -1)
			timeBuffer.append(time);	
		if(matchedPattern == 0)
		{
			try
			{
				int length = time.length();
			    StringBuffer tempBuffer = new StringBuffer();
			    // For example, "3/07/21 9:05:33p" becomes "3/07/21 9:05:33 PM": the last character
			    // is dropped and the full marker is appended. The pattern guarantees that last
			    // character is a or p.
			    tempBuffer.append(time.substring(0, length- 1));
			    tempBuffer.append(" ");
			    if((time.substring(length - 1)).equals("a"))
			    	tempBuffer.append("AM");
			    else if((time.substring(length - 1)).equals("p"))
			    	tempBuffer.append("PM");
			    SimpleDateFormat sFormat = new SimpleDateFormat("MM/dd/yy hh:mm:ss a");
				SimpleDateFormat dFormat = new SimpleDateFormat(LegatoAgent.get_legatoMminfoDateTimeFormat());
				timeBuffer.append(dFormat.format(sFormat.parse(tempBuffer.toString())));
			}
			catch(ParseException e){
		    	  m_Logger.info(log_Prefix + " : Caught Exception while parsing datetime: "
		  				+ time);
		    	  // On a parse failure the original string is passed on, and time2Milli then
		    	  // decides whether it can be parsed.
		    	  timeBuffer.append(time);
		    }
		}
		return timeBuffer.toString();
	}
}
