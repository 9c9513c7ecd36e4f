/*
 * Collects tape volume data by running an external report tool four times and merging the output
 * into one shared BEXVolumes list, which is then passed to BEXGenerateXML. gatherVolumeInfo drives
 * each pass: it resets the list, loads credentials into a shared parameter array, and runs one
 * ExternalCommand subclass per report type through gatherBexMediaInfo. Each subclass parses the
 * tool's stdout line by line into m_volumes. Each also sends stderr to handleStderrMessage, which
 * reports two login failures as configuration errors.
 */
package mod.sys.backup.bex;

import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;
import com.tektools.utils.CryptUtils;
import com.tektools.utils.ExternalCommand;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class BEXMediaParser
	implements BEXConstants
{
	/**
	 * Created lazily by getInstance and then reused, so the volume list, credentials and parameter
	 * array carry over between gatherVolumeInfo calls.
	 */
	static BEXMediaParser singleton = null;
	
	// Command to run - user env
	String m_bexRptCmd = "";

	/**
	 * Defaults only: setUserPermissions overwrites the username on every run and the password
	 * whenever decryption succeeds.
	 */
	String m_bexUsername = "sysadmin";
	String m_bexPassword = "sysadmin";	
	
	/**
	 * Created on the first gatherVolumeInfo call and emptied on later ones; the all-report parser
	 * adds volumes, and the other three parsers change their state by volser.
	 */
	BEXVolumes m_volumes=null;
	BEXVolume m_volume;
	
	long m_timestamp;
	long m_lastTimestamp=0;
	
	private Logger m_Logger = Logger.getLogger(BEXMediaParser.class.getName());	

	private BEXRptAllCommand m_BexRptAllCommand;
	private BEXRptOffsiteCommand m_BexRptOffsiteCommand;
	private BEXRptOnsiteCommand m_BexRptOnsiteCommand;
	private BEXRptScratchCommand m_BexRptScratchCommand;
	/**
	 * Flag/value pairs for the report tool: index 1 holds the username, 3 the password and 5 the
	 * report type. The same array goes to all four commands, and slot 5 is rewritten before each
	 * one is built.
	 */
	private String[] m_BexRptCommandParams;

    private static final String CN = "BEXMediaParser";
    private String[] envVars;

    /** 
     * Sets the command to the installation directory of the BEX command
	 */
	public BEXMediaParser()throws Exception
	{
		m_Logger.debug("BEXMediaParser Constructor()...");
        m_bexRptCmd = Bex.getBexRptDir() + File.separator + "bexrpt";
	    // On Windows the whole path is wrapped in double quotes so that a directory containing
	    // spaces stays one command token.
	    if(OSUtils.isOSType("win")) {
	        m_bexRptCmd = "\"" + Bex.getBexRptDir() + File.separator + "bexrpt" + "\"";
	    }
        // The empty values are placeholders, filled by setUserPermissions and gatherVolumeInfo
        // before any command runs.
        m_BexRptCommandParams = new String[] {"-u", "", "-p", "", "-r", ""};
	}

	/** 
	 * Get class instance for singleton class use
	 */
	public static BEXMediaParser getInstance()throws Exception
	{
		if ( singleton == null )
		{
			singleton = new BEXMediaParser();
		}
		
		return singleton;
	}
	
	/**
	 * Set the user's permissions
	 * 
	 */
	public void setUserPermissions()
	{

		m_bexUsername = Bex.getBexUsername();
		try {
		    // The configured password is stored encrypted. If decrypting fails, the old
		    // m_bexPassword stays in place, the failure is logged and a status trap is sent, and
		    // the method still copies both values into the parameter array.
		    m_bexPassword = CryptUtils.decrypt(Bex.getBexPassword());
		} catch (Exception e) {
		    m_Logger.info("Exception caught while decoding the BEX Password");                    
		    m_Logger.error(e);
		    BackupUtil.sendBackupModuleDeviceStatusTrap("BEXMediaParser.setUserPermissions() Exception caught decoding password");
		}
		m_BexRptCommandParams[1] = m_bexUsername;
		m_BexRptCommandParams[3] = m_bexPassword;
	}
	
	/** 
	 * Gather Bex Volumes information
	 */
	public void gatherVolumeInfo()
	{		
		m_Logger.info("New Bex header info has updated ");
		// If volumes class is null, create it, if not, empty it
		if ( m_volumes == null )
		{
			m_volumes = new BEXVolumes();
		}
		else
		{
			m_volumes.empty();
		}

		// Credentials are reloaded on every pass, so changed settings apply without recreating the
		// singleton.
		setUserPermissions();
		
		// May be null; it is passed as-is to every command.
		envVars = getEnvironmentVariables();

		// The all report must run first: its parser creates the volumes that the offsite, onsite
		// and scratch parsers look up by volser, and those parsers ignore lines for any other
		// volser.
		m_BexRptCommandParams[5] = "all";
        m_BexRptAllCommand = new BEXRptAllCommand(m_bexRptCmd, m_BexRptCommandParams, envVars);
        gatherBexMediaInfo(m_BexRptAllCommand);

        // Now get the other information

        m_BexRptCommandParams[5] = "jb_offsite";
        m_BexRptOffsiteCommand = new BEXRptOffsiteCommand(m_bexRptCmd, m_BexRptCommandParams, envVars);
        gatherBexMediaInfo(m_BexRptOffsiteCommand);

        m_BexRptCommandParams[5] = "onsite";
        m_BexRptOnsiteCommand = new BEXRptOnsiteCommand(m_bexRptCmd, m_BexRptCommandParams, envVars);
        gatherBexMediaInfo(m_BexRptOnsiteCommand);
        
        // Scratch runs after onsite and offsite because its parser combines the location state
        // they set into SCRATCH_ONSITE or SCRATCH_OFFSITE.
        m_BexRptCommandParams[5] = "scratch";
        m_BexRptScratchCommand = new BEXRptScratchCommand(m_bexRptCmd, m_BexRptCommandParams, envVars);
        gatherBexMediaInfo(m_BexRptScratchCommand);


        m_Logger.info("Done parsing, gen xml for volumes-->"+m_volumes.getNumberVolumes());
		m_Logger.info("Is volumes empty-->"+m_volumes.isEmpty());                
		
		// No XML is generated when no volume was parsed; a failure while generating is logged and
		// reported by trap rather than thrown.
		if (!m_volumes.isEmpty()) {
		    try {
		        BEXGenerateXML.getInstance().generateBEXMediaXML(m_volumes);
		    } catch(Exception e) {
	            m_Logger.info("Exception caught while generating the media xml");                    
	            m_Logger.error(e);
	            BackupUtil.sendBackupModuleDeviceStatusTrap("BEXMediaParser.gatherVolumeInfo() Exception caught generating media xml");
		    }
		}		                
	}
	
	/**
	 * Invoke bexrpt command and get media information ! 
	 */ 
	public void gatherBexMediaInfo(ExternalCommand externalCommand)
	{
	    String logPrefix = "BEXMediaParser.gatherBexMediaInfo()->";  

	    // The runtime class name labels the log lines and is also passed to startExec.
	    String commandClass = externalCommand.getClass().toString();
	    
		try
		{               
		    // Execute the command.
		    m_Logger.info(logPrefix + "Running bexrpt command (" + commandClass + ")");

		    // start ExternalCommand processing
		    long start = System.currentTimeMillis();
            // Stderr reading is switched on so that the parseStderr overrides, and through them
            // handleStderrMessage, receive the tool's error output.
            externalCommand.setDetailHidden(true);
            externalCommand.setReadStderr(true);
            externalCommand.startExec(commandClass);
            long duration = System.currentTimeMillis() - start;
            m_Logger.info(logPrefix + "bexrpt command(" + commandClass + ") took " + duration + " (ms) to complete");
		}
		
		catch (IOException ioe)
		{
		    // Only IOException is caught here; any other exception from the command propagates out
		    // of gatherVolumeInfo.
		    m_Logger.error(logPrefix + " error when executing bexrpt command(" + commandClass + ")");
			m_Logger.error(logPrefix + ioe);
            BackupUtil.sendBackupModuleDeviceStatusTrap("BEXMediaParser.gatherBexMediaInfo() Exception caught executing bexrpt command");
		}
	}

	/**
	 * Converts a report date and time to epoch milliseconds as a decimal string, parsed in the JVM
	 * default time zone. Results before the epoch become "0", a ParseException reaches the caller,
	 * and any other exception is logged and also yields "0".
	 */
	private String time2Milli(String pTime)
	throws ParseException
	{
		SimpleDateFormat dateFormat;
		
        // The time may come with or without an AM/PM marker, so pick the
        // matching format; otherwise, ParseException is thrown
        if ((pTime.indexOf("AM") == -1) && (pTime.indexOf("PM") == -1))
            dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm");
        else
            dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a");

		try
		{
		    // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
		    // over instead of failing, and two-digit years are placed in a window around the
		    // current date.
		    Date d = dateFormat.parse(pTime);
            long t = d.getTime();
            // Pre-1970 values are clamped to "0", the same value returned below when conversion
            // fails.
            if (t<0) {
                return "0";
            }
            return Long.toString(t);
		}
		catch ( ParseException pe )
		{
			// Let it throw by the calling method
            throw pe;
		}
		catch (Exception e)
		{
			m_Logger.error(e);		
		}
        // Dont return empty string, just 0
	    return "0";	
	}
	
		

	/**
     * Dedicated Class to BEX  rpt all command
     */
    private class BEXRptAllCommand extends ExternalCommand
    {
        private BEXRptAllCommand(String cmd, String[] cmdParams, String[] envVars)
        {
            super(cmd, cmdParams, envVars);
        }
    
        /**
         * Called with each stdout line of the all report; every data line produces one new
         * BEXVolume.
         */
        public void parseStdin(String line)
        {
            parseBexrptAll(line);
        }
    
        public void parseStderr(String line)
        {
        	// Stderr lines from every report type go through the shared handleStderrMessage.
        	handleStderrMessage(line);        	
        }

        /**
         * Parse the output from the system command and dump the information to
         * the log file.
         */
    	private void parseBexrptAll(String line)
    	{
    		if ( line != null )
    		{
                m_Logger.debug("parseBexrptAll line: " + line);
    	        StringTokenizer tokenizer;
    			try
    			{
                    // Lines containing either banner string, the column header text or a dashed
                    // separator are skipped before tokenizing.
                    if ((line.indexOf("Backup Express") != -1) || (line.indexOf("BEX") != -1)) {
                        return;
                    }
                    if (line.indexOf("Last-Written") != -1) {
                        return;
                    }
                    if (line.indexOf("------") != -1) {
                        return;
                    }
		            tokenizer = new StringTokenizer(line, " ");
		            int cnt = tokenizer.countTokens();
		            m_Logger.debug(" BEXMediaParser.parseBexrptAll(): Parsing line: # of tokens-->"+cnt);
		            // A one-token line carries no volume record and is dropped.
		            if (cnt == 1) {
                        return;
                    }
		            
		            BEXVolume volume = new BEXVolume();		            		            
		            volume.setVolser(tokenizer.nextToken());
		            volume.setPool(tokenizer.nextToken());
		            // More than five tokens means the line includes jukebox and slot, read as
		            // volser, pool, jukebox, slot, date, time, status; otherwise the layout is
		            // volser, pool, date, time, status.
		            if (cnt > 5) {
                        volume.setJukebox(tokenizer.nextToken());
                        volume.setSlot(tokenizer.nextToken());
                    }
		            // If the expected date and time columns do not parse, the line is re-read
		            // without them. Trace for "V1 P1 JB1 3 OFFLINE": it has five tokens, so
		            // date="JB1" and time="3" fail to parse, and the retry sees cnt 5 > 3 and
		            // reads jukebox JB1, slot 3, status OFFLINE.
		            try {
                        String date = tokenizer.nextToken();
                        String time = tokenizer.nextToken();
                        volume.setLastWritten(time2Milli(date+" "+time));                    
                        volume.setStatus(tokenizer.nextToken());
                    } catch (Exception e) {
                        // check for state = offline etc or empty slot, don't change state
                        tokenizer = new StringTokenizer(line, " ");
                        cnt = tokenizer.countTokens();
                        // A fresh tokenizer restarts at the first column, so volser and pool are
                        // set again from the same tokens.
                        volume.setVolser(tokenizer.nextToken());
                        volume.setPool(tokenizer.nextToken());
                        // In the retry layout, more than three tokens means jukebox and slot come
                        // before the status; with exactly three, the line is volser, pool, status.
                        if (cnt > 3) {
                            volume.setJukebox(tokenizer.nextToken());
                            volume.setSlot(tokenizer.nextToken());
                        }
                        volume.setStatus(tokenizer.nextToken());
                    }
		            
                    // Add the volume information
                    m_volumes.addVolume(volume);             
		            
		            m_Logger.info("   New volume added to volumes of size-->"+m_volumes.getNumberVolumes());		            
		            m_Logger.debug("   line>"+line);
		            m_Logger.debug("   Volume info parsed");
		            m_Logger.debug("      volSer-->"+volume.getVolser());
		            m_Logger.debug("      pool-->"+volume.getPool());
		            m_Logger.debug("      jukebox-->"+volume.getJukebox());
		            m_Logger.debug("      slot-->"+volume.getSlot());
		            m_Logger.debug("      lastWritten-->"+volume.getLastWritten());
		            m_Logger.debug("      status-->"+volume.getStatus());
    			}
    			catch (Exception e)
    			{
    				// Any other failure, such as running out of tokens in the retry path, drops
    				// this line's volume, logs the error and sends a trap.
    				m_Logger.error(e);
                    BackupUtil.sendBackupModuleDeviceStatusTrap("BEXMediaParser.parseBptAllexr() Exception caught ");
    			}				
    		}		
    	}

    }


    /**
     * Dedicated Class to BEX  rpt offsite command
     */
    private class BEXRptOffsiteCommand extends ExternalCommand
    {
        private BEXRptOffsiteCommand(String cmd, String[] cmdParams, String[] envVars)
        {
            super(cmd, cmdParams, envVars);
        }
    
        public void parseStdin(String line)
        {
            parseBexrptOffsite(line);
        }
    
        public void parseStderr(String line)
        {
            handleStderrMessage(line);          
        }

        /**
         * Parse the output from the system command and mark the listed
         * volume as offsite.
         */
    	private void parseBexrptOffsite(String line)
    	{
    		if ( line != null )
    		{
                m_Logger.debug("bexrpt-offsite line: " + line);
                // Offsite lines need at least three tokens because the volser is the third column.
                if (new StringTokenizer(line, " ").countTokens() < 3) {
                    return;
                }
    	        StringTokenizer tokenizer;
                if ((line.indexOf("Backup Express") != -1) || (line.indexOf("BEX") != -1)) {
                    return;
                }
                // A column header is recognized by containing both Volser and Pool.
                if ((line.indexOf("Volser") != -1) && (line.indexOf("Pool") != -1)) {
                    return;
                }
                if (line.indexOf("------") != -1) {
                    return;
                }
                tokenizer = new StringTokenizer(line, " ");                 
                tokenizer.nextToken();
                tokenizer.nextToken();
                String volser = tokenizer.nextToken();                 

                // Only volumes already created by the all report are updated; other volsers are
                // ignored without logging.
                BEXVolume volume = m_volumes.getVolume(volser);
                if (volume != null) {
                    volume.setState("OFFSITE");
                }
    		}		
    	}

    }

    
    /**
     * Dedicated Class to BEX  rpt onsite command
     */
    private class BEXRptOnsiteCommand extends ExternalCommand
    {
        private BEXRptOnsiteCommand(String cmd, String[] cmdParams, String[] envVars)
        {
            super(cmd, cmdParams, envVars);
        }
    
        public void parseStdin(String line)
        {
            parseBexrptOnsite(line);
        }
    
        public void parseStderr(String line)
        {
            handleStderrMessage(line);          
        }

        /**
         * Parse the output from the system command and mark the listed
         * volume as onsite.
         */
    	private void parseBexrptOnsite(String line)
    	{
    		if ( line != null )
    		{
                m_Logger.debug("bexrpt-onsite line: " + line);
                // Blank or whitespace-only lines are skipped; in this report the volser is the
                // first column.
                if (!new StringTokenizer(line, " ").hasMoreTokens()) {
                    return;
                }
    	        StringTokenizer tokenizer;
                if ((line.indexOf("Backup Express") != -1) || (line.indexOf("BEX") != -1)) {
                    return;
                }
                if ((line.indexOf("Volser") != -1) && (line.indexOf("Pool") != -1)) {
                    return;
                }
                if (line.indexOf("------") != -1) {
                    return;
                }
                tokenizer = new StringTokenizer(line, " ");                 
                String volser = tokenizer.nextToken();                 

                BEXVolume volume = m_volumes.getVolume(volser);
                if (volume != null) {
                    volume.setState("ONSITE");
                }
    		}		
    	}

    }


    /**
     * Dedicated Class to BEX  rpt scratch command
     */
    private class BEXRptScratchCommand extends ExternalCommand
    {
        private BEXRptScratchCommand(String cmd, String[] cmdParams, String[] envVars)
        {
            super(cmd, cmdParams, envVars);
        }
    
        public void parseStdin(String line)
        {
            parseBexrptScratch(line);
        }
    
        public void parseStderr(String line)
        {
            handleStderrMessage(line);          
        }

        /**
         * Parse the output from the system command and mark the listed
         * volume as scratch.
         */
    	private void parseBexrptScratch(String line)
    	{
            m_Logger.info("Number of volumes to check-->"+m_volumes.getNumberVolumes());
    		if ( line != null )
    		{
                m_Logger.debug("bexrpt-scratch line: " + line);
                if (!new StringTokenizer(line, " ").hasMoreTokens()) {
                    return;
                }
    	        StringTokenizer tokenizer;
                if ((line.indexOf("Backup Express") != -1) || (line.indexOf("BEX") != -1)) {
                    return;
                }
                if ((line.indexOf("Volser") != -1) && (line.indexOf("Pool") != -1)) {
                    return;
                }
                if (line.indexOf("------") != -1) {
                    return;
                }                
                tokenizer = new StringTokenizer(line, " ");                 
                String volser = tokenizer.nextToken();  
                BEXVolume volume = m_volumes.getVolume(volser);
                if ( volume != null )
                {
                    // The scratch flag is merged with the location state set by the onsite or
                    // offsite run, and a volume with neither state becomes plain SCRATCH.
                    if (volume.getState().equals("ONSITE")) {
                        volume.setState("SCRATCH_ONSITE");
                    } else if (volume.getState().equals("OFFSITE")) {
                        volume.setState("SCRATCH_OFFSITE");
                    } else {
                        volume.setState("SCRATCH");
                    }                    
                    m_Logger.info("volume status changed-->"+volume.getVolser()+" status-->"+volume.getStatus());
                } else {
                    m_Logger.info("Invalid line-->" + line);
                }
    		}		
    	}

    }

	public void handleStderrMessage(String line)
	{
		try {
    		if (line != null) {
                // Each of the two login-failure return codes becomes a ConfigurationException that
                // is handed to Module.redirectException. The first match wins, and any other
                // stderr line is ignored.
                if (line.indexOf("Login failure - RC = 3049") != -1) {
	                throw new ConfigurationException("BKUP_CONFIG_ERROR : Invalid Backup Express username resulting in Login failure - RC = 3049");
	            }
	            if (line.indexOf("Login failure - RC = 3047") != -1) {
	                throw new ConfigurationException("BKUP_CONFIG_ERROR : Invalid Backup Express password resulting in Login failure - RC = 3047");
	            }
	            // TBD other login failure possibilities: user definitions find out 
    		}
		} catch (ConfigurationException cee) {
		    Module.redirectException(cee);
		}
    }

    /**
     * To get environment variables which are required while
     * running bexrpt command.
     * 
     * Only on Windows and Solaris, and only when a Bex SSICMAPI
     * environment variable is configured.
     *
     * @return the environment variables, or null if none apply
     */
    private String[] getEnvironmentVariables() {
        String[] envs = null;
    
        if (OSUtils.isOSType("win") || OSUtils.isOSType("sun")) {
        		if (Bex.getBexSsicmapiEnvVar() != null) {
        			// The configured value becomes the single environment entry for every command.
        			envs = new String[] { Bex.getBexSsicmapiEnvVar() };        			
        		}	
        } 
            
        return envs; 
    }
}
