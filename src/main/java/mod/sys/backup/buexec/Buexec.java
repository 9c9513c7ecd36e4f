/*
 * Reads the sub module's settings with Module.getOption into static fields, which other classes
 * read through the static getters, and hands the database connection values to
 * SQLServerDBParameters. The constructor must run checkBuexecConfigurables before
 * isBuexecDBPollingRequired, because the latter judges the values the former stored. It then
 * creates two mock callback and parser pairs, one for missed jobs and one for media, and registers
 * a container for each. startSubModule starts the activity monitor thread on every call. When
 * polling is required and the OS type is "win", it also starts one thread each for the missed jobs
 * and media monitors, handing each its own callback and parser. stopSubModule stops whatever was
 * started, and handleParsedData refreshes the module repository from a callback, persisting it
 * once the parser reports it has finished.
 */
package mod.sys.backup.buexec;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;
import com.tektools.datamodel.Container;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;
import com.tektools.utils.os.OSUtils;

import data.sys.backup.buexec.BackupExecMediaContainer;
import data.sys.backup.buexec.BackupExecMissedJobsContainer;
import data.sys.backup.buexec.BackupExecMissedJobsDO;
import data.sys.backup.buexec.BackupExecMissedJobsExceptionDO;
import data.sys.backup.buexec.BackupExecTapeInfoDO;
import data.sys.backup.buexec.BackupExecTapeUsageDO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import mod.sys.backup.db.SQLServerDBParameters;

import org.apache.log4j.Logger;

/**
 * The BackupExec parser sub module. Reads the BackupExec configuration,
 * starts the activity monitor and, when database access is configured,
 * the missed jobs and media monitors.
 */
public class Buexec extends GenericParserSubModule implements BUEXECConstants {

  /** Logger */
	private Logger m_Logger = Logger.getLogger( Buexec.class.getName() );

	/** Backup Exec Installation directory*/
  private static String backupExecInstallDir = "";
  
  /** Backup Exec Logs Directory */
	private static String backupExecLogDir = "";
	
	/** Backup Exec version */
	private static String backupExecVersion = "";
	
	/** BackupExec log Prefix */
	private static String backupExecLogPrefix = "";
	
  /** Is a valid BackupExec Configured ?.*/
	private boolean validBackupExecTag = false;
  
	/** The BackupExec activity monitor. */
	private BUEXECActivityMonitor buexecActivity = null;
	
	/** ActivityMoniotr thread*/
	private Thread buexecActMonitorThread = null;
  
	
	/** Variables required for BackupExec Missed jobs */
	
	
	
  // Tunable parameters
	private static long backupExecDBMissedJobsPollingIntervalSecs = 300L;// polling every 5 minutes
	
	/**
	 * Default of 86400 seconds. checkBuexecConfigurables raises any smaller configured value to
	 * 86400, so the default is also the floor: a configured "3600" is parsed as 3600, found below
	 * 86400 and replaced by 86400.
	 */
	private static long backupExecDBmediaPollingIntervalSecs = 86400L;// polling every 1 day
	
  // Monitors
  private BUEXECMissedJobsMonitor buexecMissedJobs = null;
  
  /**
   * Stays null unless startSubModule creates the database monitors, which is why stopSubModule
   * checks for null before stopping it.
   */
  private BUEXECMediaMonitor buexecMediaMonitor = null;
  
  //Threads
  private Thread buexecMissedJobsThread = null;
  /**
   * Like the monitors, these threads are only created inside the Windows branch of startSubModule
   * when database polling is required.
   */
  private Thread buexecMediaMonitorThread = null;
  
  /**
   * Mock Parser for handling XML generated from synchronizing mock 
   * objects.
   */
  private MockCallback m_MissedJobsMCB;
  
  /**
   * Callback registered under the "MediaGatherer" mock name; it and its parser are passed together
   * to BUEXECMediaMonitor.
   */
  private MockCallback m_BuexecMediaMCB;
  
  /**
   * Parser fetched from ParserMgr for m_MissedJobsMCB in the constructor and handed to
   * BUEXECMissedJobsMonitor with that callback.
   */
  private MockParser m_MissedJobsMP;
  
  /**
   * Parser for the media callback, configured the same way as the missed jobs parser: detail
   * hidden, rollup off, aggregation frequency zero.
   */
  private MockParser m_BuexecMediaMP;
  
  /**
   * Holds the missed jobs and missed jobs exception data objects; it is registered with the module
   * in the constructor.
   */
  private Container m_Container;
  /**
   * Holds tape usage and tape info data objects and is registered with the module right after the
   * missed jobs container.
   */
  private Container m_Media_Container;
  
  /**
   * Replaced by the integer value of the hidden_minLookBackDays option when that option is
   * present; a non-numeric value throws NumberFormatException, which the catch block rethrows as a
   * ConfigurationException.
   */
  private static int hidden_minLookBackDays = 3;
  
  /**
   * Set once in the constructor, after the configuration has been read, and read only by
   * startSubModule.
   */
  private boolean m_DoPollBuexecDB = false; // Should we poll Backup Exec databese
	
	 /** Component name */
  private final static String CN = "Buexec";
  
  //All DateTime Formats 
	private static String  m_BackupExecJobDateTimeFormat = "ttnull";
	/**
	 * Only one of the two format groups is filled in: either the job and set formats or the legacy
	 * format, so the other group keeps "ttnull".
	 */
	private static String  m_BackupExecSetDateTimeFormat = "ttnull";
	/**
	 * Holds "MM/dd/yy" or "dd/MM/yy" only when the job or set format was missing or blank;
	 * otherwise it stays "ttnull".
	 */
	private static String  m_BackupExecHiddenLegacyDateFormat = "ttnull";
 
  /**
   * False unless the option is present; Boolean.valueOf gives true only for "true" in any letter
   * case, so any other text also gives false.
   */
  private static boolean hidden_RemoveInvalidXMLChar = false;
  private static boolean hidden_GetDirectoryNames = false;
  
  
  /**
   * Configuration is read before anything else, so an invalid setting throws before any mock
   * callback, parser or container is created or registered.
   */
  public Buexec( GenericParserCallback gpc, GenericParserModule gpm, ParserMgr mgr ) throws Exception {
  	super( gpm, mgr );
  	// Must come before isBuexecDBPollingRequired, which reads the SQLServerDBParameters values
  	// this call stores.
  	checkBuexecConfigurables();
  	
  	//Should we poll?
  	m_DoPollBuexecDB = isBuexecDBPollingRequired();
  	
    /*
     * Create module with a mock hooks
     * We specify what mocks we respond to.
     */
    m_MissedJobsMCB = m_ParserMgr.createMockCallback( m_GenericParserModule, "MissedJobsGatherer" );
    
    // The mock names decide which mock objects each callback answers to.
    m_BuexecMediaMCB = m_ParserMgr.createMockCallback( m_GenericParserModule, "MediaGatherer" );
 
    /*
     * Cache the mock parser for later use
     */
    m_MissedJobsMP = m_ParserMgr.getMockParser( m_MissedJobsMCB );
    m_BuexecMediaMP = m_ParserMgr.getMockParser( m_BuexecMediaMCB );
    
    
    /*
     * disable callbacks
     */
     m_MissedJobsMP.setDetailHidden( true );
     // Both parsers get detail hidden before their settings are changed below.
     m_BuexecMediaMP.setDetailHidden( true );
     
    /*
     * Configure rollup
     */
     m_MissedJobsMP.getConfigParserSettings().setIsRollupOn( false );
     // Rollup is off and the aggregation frequency is zero for both parsers, so neither parser
     // aggregates records.
     m_MissedJobsMP.getConfigParserSettings().setAggregationFreqInSecs( 0 );
     m_BuexecMediaMP.getConfigParserSettings().setIsRollupOn( false );
     m_BuexecMediaMP.getConfigParserSettings().setAggregationFreqInSecs( 0 );     
    
    //Create Container for BackupExec and register with parser
    
    Map definition =new HashMap();
    // Each data object class maps to an array holding only that same class; the container takes
    // this map as its definition before it is registered.
    definition.put(BackupExecMissedJobsDO.class, new Class[]{BackupExecMissedJobsDO.class});
    definition.put(BackupExecMissedJobsExceptionDO.class, new Class[]{BackupExecMissedJobsExceptionDO.class});
  	m_Container = new BackupExecMissedJobsContainer();
  	m_Container.useDefinition(definition);
    
    //2. Register container
    m_GenericParserModule.registerContainer(m_Container);
    
    //Media Monitor Container
    Map mediaDef =new HashMap();
    mediaDef.put(BackupExecTapeUsageDO.class, new Class[]{BackupExecTapeUsageDO.class});
    mediaDef.put(BackupExecTapeInfoDO.class, new Class[]{BackupExecTapeInfoDO.class});
   
    // Built the same way as the missed jobs container, with the tape usage and tape info classes
    // as its definition.
    m_Media_Container = new BackupExecMediaContainer();
    m_Media_Container.useDefinition(mediaDef);
    
    //2. Register container
    m_GenericParserModule.registerContainer(m_Media_Container);

  } // BUEXEC
  
  
  /**
   * started by module. Starts the activity monitor thread and,
   * on Windows with database polling configured, the missed jobs and media monitor threads.
   */
  @Override
  public void startSubModule() {
  	
  	/*Start BackupExec activity monitoring*/
  	buexecActivity = new BUEXECActivityMonitor();
		
		// Started whatever the database settings are; only the two database monitors depend on
		// m_DoPollBuexecDB.
		buexecActMonitorThread = new Thread(buexecActivity, "BUEXECActivity");
		buexecActMonitorThread.start();
  	
		//Start polling only if all the BackupExec DB access parameters are configured
		if(m_DoPollBuexecDB){
			// The missed jobs and media monitors are started only on Windows. On other systems a
			// full DB configuration starts no monitor and logs nothing.
			if(OSUtils.isOSType("win")){
	   
		    	// Each monitor gets the module and its own callback and parser, so missed jobs and
		    	// media data arrive through separate mock parsers.
		    	buexecMissedJobs = new BUEXECMissedJobsMonitor(m_GenericParserModule,m_MissedJobsMCB,m_MissedJobsMP);
		        
		    	buexecMissedJobsThread = new Thread(buexecMissedJobs, "BUEXECMissedJobsMonitor");
		    	m_Logger.info("Buexec.startSubModule()-> Starting MissedJobs Monitor Thread");
		    	buexecMissedJobsThread.start();

		    	// Created only after the missed jobs thread has started; both run on their own
		    	// named threads.
		    	buexecMediaMonitor = new BUEXECMediaMonitor(m_GenericParserModule,m_BuexecMediaMCB,m_BuexecMediaMP);
		    	buexecMediaMonitorThread = new Thread(buexecMediaMonitor, "BUEXECMediaMonitor");
		    	m_Logger.info("Buexec.startSubModule()-> Starting Media Monitor Thread");
		    	buexecMediaMonitorThread.start();
		    }
		}else{
			// This branch also leaves the media monitor unstarted, since both database monitors
			// depend on the same polling flag.
			m_Logger.warn("Buexec.startSubModule()-> Not starting the MissedJobs Monitor Thread as one or more BackupExec DB config params had value(s) of ttnull");
	  }
  }

  /**
   * stopped by module.
   */
  @Override
  public void stopSubModule() {
  	
  	// Null checks cover a sub module that was stopped without starting, or whose database monitors
  	// were never created. The activity monitor is stopped first, then every parser through
  	// ParserMgr, then the two database monitors.
  	if(buexecActivity != null)
  		buexecActivity.stopBackupExec();
  	
	    // Stop all mock parsers.
  	m_ParserMgr.stopAllParsers();
  	
  	if(buexecMissedJobs != null)
  		buexecMissedJobs.stopMissedJobsMonitorThread();
  	
  	if(buexecMediaMonitor != null)
  		buexecMediaMonitor.stopMediaMonitorThread();
  		
 
  }

   /**
    * Called with a callback holding parsed data: the repository is refreshed from it on every
    * call, but it is written out only when isParserFinished is true.
    */
   public void handleParsedData( Callback cb, String[] recordNames, boolean isParserFinished ) {
      /*
       * Refresh repository with mock data
       */
   	 m_GenericParserModule.refreshRepository( cb );

      // call persist on the agent repository if we're finished
      if( isParserFinished ) {
       m_GenericParserModule.persistRepository();
      }	
  }

	
	   /** Reads and verifies BackupExec config parameters */
   private void checkBuexecConfigurables() throws Exception {
        
        // Any exception in this block, including a NumberFormatException from the numeric options,
        // is caught below, logged, and rethrown as a ConfigurationException with the same message.
        try {
        	
        	String installDirPath = Module.getOption("settings.buexec.installDir");
        	// A missing or empty option skips the directory check and leaves the install directory
        	// as the empty string.
        	if(installDirPath != null && !installDirPath.equals("")){
        	    File installDir = new File(installDirPath);
          
               // A path that does not exist, or names a file rather than a directory, fails
               // configuration.
               if ( installDir == null || ! installDir.exists() || !installDir.isDirectory()) {
            	   validBackupExecTag = false;
                   throw new ConfigurationException("BKUP_CONFIG_ERROR : Invalid Backup Exec install directory. Value : " + installDirPath);
               }
               backupExecInstallDir = installDirPath;
        	}
          

            
   		String logDirPath = Module.getOption("settings.buexec.logDir");
   		// Same rule as the install directory: an empty or absent option is skipped and the stored
   		// value stays empty.
   		if(logDirPath != null && !logDirPath.equals("")){
	            File logDir = new File(logDirPath);
	            
	            if ( logDir == null || ! logDir.exists() || !logDir.isDirectory() ) {
	            	validBackupExecTag = false;
	                throw new ConfigurationException("BKUP_CONFIG_ERROR : Invalid Backup Exec logs directory. Value : " + logDir);
	            }
	            backupExecLogDir = logDirPath;
   		}
   		
     		String version = Module.getOption("settings.buexec.version");
     		
     		// Skipped when absent, the word "null" in any letter case, or blank. Otherwise the
     		// text must contain "8.", "9.", "10." or "11."; for example "12.0" contains none of
     		// them and throws. The stored value is trimmed.
     		if(version != null && !version.equalsIgnoreCase("null") && (!(version.trim().length() <= 0))){
	    		if(version.indexOf("9.") == -1 && version.indexOf("8.") == -1 && version.indexOf("10.") == -1 && version.indexOf("11.") == -1){
	    			validBackupExecTag = false;
	    			throw new ConfigurationException("BKUP_CONFIG_ERROR : Version should be either '8.x', '9.x', '10.x' or '11.x'. Invalid Backup Exec version. Value : " + version.trim());
	    		}
	    		
	    		backupExecVersion = version.trim();
     		}
    		
    		String logPrefix = Module.getOption("settings.buexec.logPrefix");
    		
    		// Stored untrimmed; an empty string is accepted, and only null or the word "null"
    		// keeps the previous value.
    		if(logPrefix != null && !logPrefix.equalsIgnoreCase("null"))
    			backupExecLogPrefix = logPrefix;
    		 		
    		String jobDateTimeFormat = Module.getOption("settings.buexec.jobDateTimeFormat");
    	    String setDateTimeFormat = Module.getOption("settings.buexec.setDateTimeFormat");
    	    String hiddenLegacyDateFormat = Module.getOption("settings.buexec.hiddenLegacyDateFormat");
    	   
    	    // Priority is always JobDateTime and SetDateTime formats; the hidden legacy format
    	    // is only used when they are missing or empty.
    	    
    	    if(jobDateTimeFormat!= null &&  setDateTimeFormat != null && jobDateTimeFormat.trim().length() > 0 && setDateTimeFormat.trim().length() > 0){
    	    		m_BackupExecJobDateTimeFormat = jobDateTimeFormat.trim();
    	    		m_BackupExecSetDateTimeFormat = setDateTimeFormat.trim();
    	    		
    	    		m_Logger.warn("Buexec.checkBuexecConfigurables()-> Job DateTime Format: " + m_BackupExecJobDateTimeFormat + " and Set DateTime Format : " + m_BackupExecSetDateTimeFormat);
    	    }
    	    else{
    	    	// Reached when either the job or the set format is missing or blank, even if the
    	    	// other is set. The legacy value is accepted only if, after trimming, it equals
    	    	// "MM/dd/yy" or "dd/MM/yy"; anything else fails configuration.
    	    	if(hiddenLegacyDateFormat == null || hiddenLegacyDateFormat.equalsIgnoreCase("null") || hiddenLegacyDateFormat.trim().length() <= 0 || (!hiddenLegacyDateFormat.trim().equals("MM/dd/yy") && !hiddenLegacyDateFormat.trim().equals("dd/MM/yy")))
    	    		throw new ConfigurationException("BKUP_CONFIG_ERROR : Invalid Backup Exec Job and Set datetime format. Job DateTime Format Value: " + jobDateTimeFormat + 
    	    			" Set DateTime Format Value : " + setDateTimeFormat);
    	    	else{
    	    		m_BackupExecHiddenLegacyDateFormat = hiddenLegacyDateFormat.trim();
    	    		m_Logger.warn("Buexec.checkBuexecConfigurables()-> Using hiddenLegacyDateFormat:" + m_BackupExecHiddenLegacyDateFormat);
    	    	}
	    	}
    	    
    	    String minLookBack = Module.getOption("settings.buexec.hidden_minLookBackDays");
    	    
    	    if(minLookBack != null)
    	    	hidden_minLookBackDays = Integer.parseInt(minLookBack);
    	    
    	    // Each database value follows the same rule: null or the word "null" in any case is
    	    // stored as "ttnull" with a warning; anything else is stored untrimmed.
    	    String dbServerName = Module.getOption("settings.buexec.dbServerName");
    	    
    	    if(dbServerName != null && !dbServerName.equalsIgnoreCase("null"))
    	    	SQLServerDBParameters.setDBServerName(dbServerName);
	    	else{
	    		m_Logger.warn("Buexec.checkBuexecConfigurables()-> dbServerName was " + dbServerName + ", will set it to ttnull" );	
	    		SQLServerDBParameters.setDBServerName("ttnull");
	    	}
    	    
    	    String dbUserName = Module.getOption("settings.buexec.dbUserName");
    	    if(dbUserName != null && !dbUserName.equalsIgnoreCase("null"))
    	    	SQLServerDBParameters.setDBUserName(dbUserName);
	    	else{
	    		m_Logger.warn("Buexec.checkBuexecConfigurables()-> dbUserName was " + dbUserName + ", will set it to ttnull" );	
	    		SQLServerDBParameters.setDBUserName("ttnull");
	    	}

    	    String dbPassword = Module.getOption("settings.buexec.dbPassword");
    	    if(dbPassword != null && !dbPassword.equalsIgnoreCase("null"))
    	    	SQLServerDBParameters.setDBPassword(dbPassword);
	    	else{
	    		m_Logger.warn("Buexec.checkBuexecConfigurables()-> dbPassword was " + dbPassword + ", will set it to ttnull" );	
	    		SQLServerDBParameters.setDBPassword("ttnull");
	    	}

    	    // The domain name is not one of the values isBuexecDBPollingRequired checks, so it can
    	    // be "ttnull" while polling still goes ahead.
    	    String domainName = Module.getOption("settings.buexec.domainName");
    	    if(domainName != null && !domainName.equalsIgnoreCase("null"))
    	    	SQLServerDBParameters.setWindowsDomainName(domainName);
	    	else{
	    		m_Logger.warn("Buexec.checkBuexecConfigurables()-> domainName was " + domainName + ", will set it to ttnull" );	
	    		SQLServerDBParameters.setWindowsDomainName("ttnull");
	    	}

    	    String dbPort = Module.getOption("settings.buexec.dbPort");
    	    if(dbPort != null && !dbPort.equalsIgnoreCase("null"))
    	    	SQLServerDBParameters.setDBPort(dbPort);
	    	else{
	    		m_Logger.warn("Buexec.checkBuexecConfigurables()-> dbPort was " + dbPort + ", will set it to ttnull" );	
	    		SQLServerDBParameters.setDBPort("ttnull");
	    	}

    	    String dbName = Module.getOption("settings.buexec.dbName");
   		    if(dbName != null && !dbName.equalsIgnoreCase("null"))
   		    	SQLServerDBParameters.setDBName(dbName);
	    	else{
	    		m_Logger.warn("Buexec.checkBuexecConfigurables()-> dbName was " + dbName + ", will set it to ttnull" );	
	    		SQLServerDBParameters.setDBName("ttnull");
	    	}
    	    
    	    String missedJobsPollingIntervalSecs = Module.getOption("settings.buexec.missedJobsPollingIntervalSecs");
   		    
    	    // The value is trimmed and parsed. Below 300 it is replaced by 300; if the option is
    	    // absent, the current static value is kept, which is 300 unless a setter changed it.
    	    if(missedJobsPollingIntervalSecs != null && !missedJobsPollingIntervalSecs.equalsIgnoreCase("null")){
    	    	missedJobsPollingIntervalSecs = missedJobsPollingIntervalSecs.trim();
    	    	backupExecDBMissedJobsPollingIntervalSecs = Long.parseLong(missedJobsPollingIntervalSecs);
    	    	
    	    	if(backupExecDBMissedJobsPollingIntervalSecs < 300L){
    	    		m_Logger.warn("Buexec.checkBuexecConfigurables()->Database polling frequency for missed jobs was less than the minimum, will use default of 300 milliseconds");
    	    		backupExecDBMissedJobsPollingIntervalSecs = 300L;
    	    	}
    	    	
    	    }else{
    	    	m_Logger.warn("Buexec.checkBuexecConfigurables()-> missedJobsPollingIntervalSecs was " + missedJobsPollingIntervalSecs + ", will use the default value of " + 300L + " milliseconds" );	
    	    }
    	    
    	    String mediaPollingIntervalSecs = Module.getOption("settings.buexec.mediaPollingIntervalSecs");
    		    
     	    // Same handling as the missed jobs interval, with 86400 as both the floor and the
     	    // default.
     	    if(mediaPollingIntervalSecs != null && !mediaPollingIntervalSecs.equalsIgnoreCase("null")){
     	    	mediaPollingIntervalSecs = mediaPollingIntervalSecs.trim();
     	    	backupExecDBmediaPollingIntervalSecs = Long.parseLong(mediaPollingIntervalSecs);
     	    	
     	    	if(backupExecDBmediaPollingIntervalSecs < 86400L){
     	    		m_Logger.warn("Buexec.checkBuexecConfigurables()->Database polling frequency for media was less than the minimum, will use default of 86400 milliseconds");
     	    		backupExecDBmediaPollingIntervalSecs = 86400L;
     	    	}
     	    	
     	    }else{
     	    	m_Logger.warn("Buexec.checkBuexecConfigurables()-> mediaPollingIntervalSecs was " + mediaPollingIntervalSecs + ", will use the default value of " +  86400L + " milliseconds" );	
     	    }
    	    
    	    
    	    //Incase there are issues with RemoveInvalidXMLChar i.e. if it is converting already valid characters to something else or if it is filtering
    	    //out something else, we can programatically disable it. By default it is false.
    	    
    	    String removeInvalidChar = Module.getOption("settings.buexec.hidden_RemoveInvalidXMLChar");
    	    
    	    // Only a present option changes the flag, so an absent option keeps the current static
    	    // value.
    	    if(removeInvalidChar != null){
    	    	hidden_RemoveInvalidXMLChar = Boolean.valueOf(removeInvalidChar);
    	    	m_Logger.warn("Buexec.checkBuexecConfigurables()-> hidden_RemoveInvalidXMLChar "+ hidden_RemoveInvalidXMLChar);
    	    }
    	    
    	    String getDirectoryNames = Module.getOption("settings.buexec.hidden_GetDirectoryNames");
    	    
     	    if(getDirectoryNames != null){
     	    	hidden_GetDirectoryNames = Boolean.valueOf(getDirectoryNames);
     	    	m_Logger.warn("Buexec.checkBuexecConfigurables()-> hidden_GetDirectoryNames "+ hidden_GetDirectoryNames);
     	    }
           	
        } catch (Exception e) {
            m_Logger.info( "Exception while loading Backup Exec configuration information.ERROR" );
            
            validBackupExecTag = false;
            
            m_Logger.error(e.getMessage());
            
            // Callers see only ConfigurationException, and only the message of the original
            // exception is carried over.
            throw new ConfigurationException(e.getMessage());
        }
    }
   /**
    * Returns true only when none of the server, user, password, database name or port values
    * equals "ttnull". For example, with no dbPort option the port is stored as "ttnull" and the
    * result is false. These values are never null here, because checkBuexecConfigurables always
    * sets each of them.
    */
   private boolean isBuexecDBPollingRequired(){
    	  boolean doPollBuexecDB = false;
 	     if(SQLServerDBParameters.getDBServerName().equals("ttnull") ||  
 	    		SQLServerDBParameters.getDBUserName().equals("ttnull") ||
 	    		SQLServerDBParameters.getDBPassword().equals("ttnull") ||
 	    		SQLServerDBParameters.getDBName().equals("ttnull") || 
 	    		SQLServerDBParameters.getDBPort().equals("ttnull")){
 	    	 doPollBuexecDB = false;
 	     }else{
 	    	 doPollBuexecDB = true;
 	     }
 	     
 	     return doPollBuexecDB;
   }

	/**
	 * These values are static, so every part of the program sees whatever the most recently
	 * constructed instance read from the configuration.
	 */
	public static String getBuexecInstallDir() {
		return backupExecInstallDir;
	}

	public static String getBuexecVersion() {
		return backupExecVersion;
	}

	public static String getBuexecLogPrefix() {
		return backupExecLogPrefix;
	}
	
	/**
	 * Holds 3 unless the hidden_minLookBackDays option supplied another integer.
	 */
	public static int getHidden_minLookBackDays() {
		return hidden_minLookBackDays;
	}


	public static String getBackupExecLogDir() {
		return backupExecLogDir;
	}

	/**
	 * Setters overwrite the values read from the configuration for every reader of these static
	 * fields.
	 */
	public static void setBackupExecLogDir(String backupExecLogDir) {
		Buexec.backupExecLogDir = backupExecLogDir;
	}

	public static long getbackupExecDBMissedJobsPollingIntervalSecs() {
		return backupExecDBMissedJobsPollingIntervalSecs;
	}

	public static void setbackupExecDBMissedJobsPollingIntervalSecs(
			long backupExecDBMissedJobsPollingIntervalSecs) {
		Buexec.backupExecDBMissedJobsPollingIntervalSecs = backupExecDBMissedJobsPollingIntervalSecs;
	}

	/**
	 * The value in seconds, never below 86400 after configuration is read, unless the setter below
	 * lowers it.
	 */
	public static long getBackupExecDBmediaPollingIntervalSecs() {
		return backupExecDBmediaPollingIntervalSecs;
	}

	public static void setBackupExecDBmediaPollingIntervalSecs(
			long backupExecDBmediaPollingIntervalSecs) {
		Buexec.backupExecDBmediaPollingIntervalSecs = backupExecDBmediaPollingIntervalSecs;
	}


	public static boolean isHidden_RemoveInvalidXMLChar() {
		return hidden_RemoveInvalidXMLChar;
	}


	public static void setHidden_RemoveInvalidXMLChar(
			boolean hidden_RemoveInvalidXMLChar) {
		Buexec.hidden_RemoveInvalidXMLChar = hidden_RemoveInvalidXMLChar;
	}


	public static boolean isHidden_GetDirectoryNames() {
		return hidden_GetDirectoryNames;
	}


	public static void setHidden_GetDirectoryNames(boolean hidden_GetDirectoryNames) {
		Buexec.hidden_GetDirectoryNames = hidden_GetDirectoryNames;
	}


	/**
	 * Returns "ttnull" when the legacy date format was used instead;
	 * getBackupExecHiddenLegacyDateFormat then holds the format in effect.
	 */
	public static String getBackupExecJobDateTimeFormat() {
		return m_BackupExecJobDateTimeFormat;
	}


	public static String getBackupExecSetDateTimeFormat() {
		return m_BackupExecSetDateTimeFormat;
	}


	public static String getBackupExecHiddenLegacyDateFormat() {
		return m_BackupExecHiddenLegacyDateFormat;
	}
	
}
