/*
 * Configures and starts Backup Express collection for the backup module. The constructor copies
 * the parser callback, module and parser manager into static fields, reads the settings.bex
 * options into static fields over the built-in defaults, creates the version log callback and
 * registers the version container. startSubModule then parses the SSICMAPI file and the version
 * file and starts the media and activity monitors, which read the shared settings through the
 * static getters; stopSubModule stops both monitors and the parsers. Because the settings are
 * static, each new instance overwrites what an earlier one set.
 */
package mod.sys.backup.bex;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.agent.parser.Parser;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.agent.parser.log.LogCallback;
import com.tektools.agent.parser.log.LogParser;
import com.tektools.datamodel.Container;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;
import com.tektools.utils.CryptUtils;
import com.tektools.utils.os.OSUtils;

import data.sys.backup.BuModuleConstants;
import data.sys.backup.bex.BEXVersionContainer;
import data.sys.backup.bex.BEXVersionDO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The Bex class provides the Backup Express specific content.
 * It reads the Backup Express configuration, finds the installed version and
 * the SSICMAPI environment variable, and starts the media and activity monitors.
 * @see mod.sys.backup.bex.BexMediaMonitor
 * @see mod.sys.backup.bex.BEXActivityMonitor
 * @see mod.sys.backup.bex.BEXUtil
 * @see mod.sys.backup.util.BackupUtil
 */
public class Bex extends GenericParserSubModule
	implements BuModuleConstants
{
	private Logger m_Logger 						= Logger.getLogger( Bex.class.getName() );
	private static final String CN					= "Bex";
	private boolean backupExp 						= false;
	/**
	 * The three directory paths below are built from this default when the class loads, so
	 * configuring only the install directory does not move them unless their own option is set.
	 */
	private static String bexInstallDir				= "/opt/BackEx";
	private static String m_BexLogsDir				= bexInstallDir+File.separator+"logs";
	private static String m_BexSyncuiDir			= bexInstallDir+File.separator+"bin";
	private static String m_BexRptDir				= bexInstallDir+File.separator+"bin";
	
	/**
	 * Intervals are stored in seconds and converted to milliseconds by the getters.
	 */
	private static int bexRealtimeInterval			= 300;
	private static long bexMediaInterval			= 86400L;
	private static String bexUsername				= "sysadmin";
	/**
	 * The default password is kept in encrypted form, while a password read from
	 * settings.bex.password replaces it exactly as read.
	 */
	private static String bexPassword				= CryptUtils.encrypt( "sysadmin" );//to be decrypted
	private static String backupExpHostname			= "";
	private boolean validBackupExpTag				= false;

	private BEXActivityMonitor bexActivity			= null;
	private BexMediaMonitor bexMedia				= null;
	
	private static int hidden_minLookBackDays		= 3;
	
	private LogCallback m_LogCB_version				= null;
	private LogCallback m_LogCB_SsicmapiEnvVar		= null;

	/**
	 * Filled in by startSubModule; each stays null when its file is missing or the OS check skips
	 * it.
	 */
	private static String bexSsicmapiEnvVar			= null;
	private static String bexVersion				= null;
	
	/**
	 * Static copies of the constructor arguments, so the private parsing helpers called from
	 * startSubModule can reach the manager and module.
	 */
	private static GenericParserCallback m_Gpc		=	null;
	private static ParserMgr m_ParserMgr	 		= null;
	private static GenericParserModule m_Gpm	 	= null;
	
	public Bex(GenericParserCallback gpc,GenericParserModule gpm,ParserMgr mgr) throws Exception
	{
		super(gpm,mgr);
		m_Gpc = gpc;
		m_ParserMgr = mgr;
		m_Gpm = gpm;

		// Configuration is read before any callback or container is created, so an invalid option
		// aborts construction with a ConfigurationException and nothing is registered.
		this.checkBexConfigurables();
		
		// The version callback is created up front and reused by findBexVersion, whereas the
		// SSICMAPI callback is created only once its file is found.
		m_LogCB_version = m_ParserMgr.createLogCallback(gpc, "bex_version");
		
		//Register containers
		//	Register BEXVersionContainer
		Map definition = new HashMap();
		definition.put(BEXVersionDO.class, new Class[] {BEXVersionDO.class});
		Container container = new BEXVersionContainer();
		container.useDefinition(definition);
		gpm.registerContainer(container); 
	}

	public void startSubModule()
	{
		try
		{
			// If setBexSsicmapiEnvVar throws, findBexVersion is skipped; the exception is logged
			// and passed to Module.redirectException, and the monitors below are still started.
			setBexSsicmapiEnvVar();
			findBexVersion();
		} 
		catch (Exception e)
		{
			m_Logger.error("Bex.startSubModule() caught Exception ",e);
			Module.redirectException(e);
		}
		
		m_Logger.info( "Will start BEX threads !" );
		// Each monitor starts its thread in its constructor, and BexMediaMonitor reads
		// getMediaCollectionFreq only at this point, so later interval changes are not seen by it.
		bexMedia = new BexMediaMonitor();
		bexActivity = new BEXActivityMonitor();
	}

	public void stopSubModule()
	{
		// Dereferences the monitors created in startSubModule, so this must only run after
		// startSubModule, then stops the parsers through the shared manager.
		bexMedia.stopBackupExpMedia();
		bexActivity.stopBackupExp();
		m_ParserMgr.stopAllParsers();
	}
	
	/**
	 * Only the repository tied to the given callback is refreshed; the parser's stored data is
	 * printed only when debug logging is enabled.
	 */
	public void handleParsedData(Callback cb, String[] recordNames, boolean isParserFinished)
	{
		String logPrefix = CN+".handleParsedData():";
		//get the records parsed by the data handler and log an info message.
		m_Logger.info(logPrefix+" writing bex version parsed by "+recordNames.length+" record(s)");
		
		//if a debug level is set,then print the data stored in the Parser.
		if(m_Logger.isDebugEnabled())
		{
			Parser p = m_ParserMgr.getParser(cb);
			p.printData(m_Logger.getEffectiveLevel().toInt(),"   ");
		}
		
		//Update repository of only the specified Callback.
		m_GenericParserModule.refreshRepository(cb, true);
	}
	
	/**
	 * The install directory is read first because the ttnull defaults for the logs, syncui and
	 * bexrpt directories are built from it. Any exception, including the ConfigurationExceptions
	 * thrown inside, is caught at the end and rethrown as a new ConfigurationException carrying
	 * only the message.
	 */
	private void checkBexConfigurables() throws Exception
	{
		String logPrefix = CN+".checkBexConfigurables():";
		try 
		{
            // An unset or empty option keeps the current default, but a value that is not an
            // existing directory is rejected rather than ignored.
            String installDirPath = Module.getOption("settings.bex.installDir");
            if(installDirPath != null && ! installDirPath.equals("")){
                File installDir = new File(installDirPath);
                if (installDir != null && installDir.exists() && installDir.isDirectory()){
    				bexInstallDir = installDirPath;
    				m_Logger.info(logPrefix+" Backup Express install directory: "+bexInstallDir);
                } else {
	                validBackupExpTag = false;
	                throw new ConfigurationException("BKUP_CONFIG_ERROR : Invalid Backup Express install directory. Value : "+installDirPath);
                }
            }
			
            String logsDirPath = Module.getOption("settings.bex.logsDir");
            if(logsDirPath != null && ! logsDirPath.equals("")){
				// The word ttnull, in any case, selects logs under the install directory just
				// read; for example, an install directory of /data/bex gives /data/bex/logs.
				if(logsDirPath.equalsIgnoreCase("ttnull"))
				{
					logsDirPath = bexInstallDir+File.separator+"logs";
				}
                File logsDir = new File(logsDirPath);
                if (logsDir != null && logsDir.exists() && logsDir.isDirectory()){
        			m_BexLogsDir = logsDirPath;
        			m_Logger.info(logPrefix+" Backup Express logs directory: "+m_BexLogsDir);
                } else {
	                validBackupExpTag = false;
	                throw new ConfigurationException("BKUP_CONFIG_ERROR : Invalid Backup Express logs directory. Value : "+logsDirPath);
                }
            }

            String syncuiPath = Module.getOption("settings.bex.syncuiDir");
            if(syncuiPath != null && ! syncuiPath.equals("")){
				// Same rules as the logs directory, with bin under the install directory as the
				// ttnull default.
				if(syncuiPath.equalsIgnoreCase("ttnull"))
				{
					syncuiPath = bexInstallDir+File.separator+"bin";
				}
				File syncuiDir = new File(syncuiPath);
                if (syncuiDir != null && syncuiDir.exists() && syncuiDir.isDirectory()){
                	m_BexSyncuiDir = syncuiPath;
        			m_Logger.info(logPrefix+" Path to syncui: "+m_BexSyncuiDir);
                } else {
	                throw new ConfigurationException("BKUP_CONFIG_ERROR : Invalid Backup Express syncui directory. Value : "+syncuiPath);
                }
            }
            
            String bexrptPath = Module.getOption("settings.bex.bexrptDir");
            if(bexrptPath != null && ! bexrptPath.equals("")){
				if(bexrptPath.equalsIgnoreCase("ttnull"))
				{
					// Unlike syncui, the bexrpt default depends on the OS: tools on Windows, bin
					// elsewhere.
					if(OSUtils.isOSType("win")){
						bexrptPath = bexInstallDir+File.separator+"tools";
					} else {
						bexrptPath = bexInstallDir+File.separator+"bin";
					}
				}
				File bexrptDir = new File(bexrptPath);
                if (bexrptDir != null && bexrptDir.exists() && bexrptDir.isDirectory()){
                	m_BexRptDir = bexrptPath;
        			m_Logger.info(logPrefix+" Path to bexrpt: "+m_BexRptDir);
                } else {
	                throw new ConfigurationException("BKUP_CONFIG_ERROR : Invalid Backup Express bexrpt directory. Value : "+bexrptPath);
                }
            }
			
            try 
			{
				// There is no fallback here: a value that does not parse as an int, including a
				// null option value, throws NumberFormatException and ends configuration.
				bexRealtimeInterval = (new Integer( Module.getOption("settings.bex.realTimeInterval") ));
				m_Logger.info("backupExpRealtimeInterval: "+bexRealtimeInterval);
			} 
			catch(NumberFormatException e) 
			{
				validBackupExpTag = false;
				throw new ConfigurationException("BKUP_CONFIG_ERROR : Backup Express realtime interval is not a number. Value : "+bexRealtimeInterval);
			}

			try 
			{
				// The value is parsed as a long, narrowed with intValue and raised to at least
				// 3600 seconds; for example, 600 becomes 3600, which getMediaCollectionFreq
				// returns as 3,600,000 ms.
				bexMediaInterval = (new Long( Module.getOption("settings.bex.mediaInterval") )).intValue();
				m_Logger.info("backupExpNonRealtimeInterval: "+bexMediaInterval);
				// Media is collected at most once an hour.
				if(bexMediaInterval < 3600L )
				{
					bexMediaInterval = 3600L;
				}
			} 
			catch(NumberFormatException e) 
			{
				validBackupExpTag = false;
				throw new ConfigurationException("BKUP_CONFIG_ERROR : Backup Express non-realtime interval is not a number. Value : "+bexMediaInterval);
			} 

			String user = Module.getOption("settings.bex.user");
			// An unset or empty option, or the word null in any case, keeps the default user name.
			if(user != null && !user.equalsIgnoreCase("null") && !user.equals("")){
				bexUsername = user;
			}
			
			String passwd = Module.getOption("settings.bex.password");
			// Unlike the user name, an empty password is accepted and replaces the default.
			if(passwd != null && !passwd.equalsIgnoreCase("null")){
				bexPassword = passwd;
			}
			
			String hostname = Module.getOption("settings.bex.hostname");
			// The hostname defaults to the empty string; any value other than null or the word
			// null, including an empty one, is stored.
			if(hostname != null && !hostname.equalsIgnoreCase("null")){
				backupExpHostname = hostname;
			}
			
			String minLookBack = Module.getOption("settings.bex.hidden_minLookBackDays");
			if(minLookBack != null)
			{
				// A non-numeric value throws NumberFormatException, which the outer catch turns
				// into a ConfigurationException; an unset option keeps the default of 3 days.
				hidden_minLookBackDays = Integer.parseInt(minLookBack);
			}
			
		} 
		catch (Exception e) 
		{
			m_Logger.info("Exception while loading Backup Express configuration information.ERROR");
			validBackupExpTag = false;
			m_Logger.error(e.getMessage());
			throw new ConfigurationException( e.getMessage() );
		}
	}
	
	public static String getBexLogsDir()
	{
		return m_BexLogsDir;
	} 

	public static String getBexInstallDir() 
	{
		return bexInstallDir;
	}
	
	public static String getBexUsername() {
		return bexUsername;
	}

	public static String getBexPassword() {
		return bexPassword;
	}

	public static int getRealTimeCollectionFreq() {
		// For example, 300 seconds gives 300000 ms; the product is an int, so intervals above
		// 2,147,483 seconds overflow.
		return bexRealtimeInterval * 1000;
	}
	
	public static long getMediaCollectionFreq() {
		// bexMediaInterval is a long, so the product is computed as a long; the default of 86400
		// seconds gives 86,400,000 ms.
		return bexMediaInterval * 1000;
	}

    public static String getBexHostname (){
    	return backupExpHostname;
    }
    
    /**
     * @return the hidden_minLookBackDays
     */
    public static int getHidden_minLookBackDays() {
        return hidden_minLookBackDays;
    }

	public static String getBexSyncuiDir() {
		return m_BexSyncuiDir;
	}

	public static String getBexRptDir() {
		return m_BexRptDir;
	}

	public static String getBexSsicmapiEnvVar() {
		return bexSsicmapiEnvVar;
	}

	public static String getBexVersion() {
		return bexVersion;
	}

	/**
	 * Returns setenv.bat under tools on Windows or misc/SSICMAPI on Solaris, or null when that
	 * file does not exist; setBexSsicmapiEnvVar calls it only on those two OS types.
	 */
	private String getSsicmapiFilePath() 
	{
		String logPrefix 			= "Bex.getSetEnvBatFilePath():";
		String ssicmapiFilePath 	= "";
		
		if( OSUtils.isOSType("win") ) 
		{	
			ssicmapiFilePath = getBexInstallDir()+File.separator+"tools"+File.separator+"setenv.bat";
		} 
		else if( OSUtils.isOSType("sun") ) 
		{
			ssicmapiFilePath = getBexInstallDir()+File.separator+"misc"+File.separator+"SSICMAPI";
		}

		//check if the file exists
		File ssicmapiFile = new File(ssicmapiFilePath);
		if(ssicmapiFile.exists())
		{
			m_Logger.info(logPrefix+" file path containing SSICMAPI env variable: "+ssicmapiFilePath);
		}
		else
		{
			ssicmapiFilePath = null;
			m_Logger.info(logPrefix+" Not able to find the file containing SSICMAPI env variable, will not set the SSICMAPI variable");
		}
		
		return ssicmapiFilePath;
	}
	
	/**
	 * Method to set the BEX SSICMAPI environment variable parsed from the
	 * SSICMAPI file on Windows and Solaris.
	 * 	
     * @throws ParserNotFoundException
     */
	private void setBexSsicmapiEnvVar() throws ParserNotFoundException
	{
		// On any other OS the parse is skipped and bexSsicmapiEnvVar stays null.
		if( OSUtils.isOSType("win") || OSUtils.isOSType("sun") )
		{
			String ssicmapiFile = getSsicmapiFilePath();
			if( ssicmapiFile != null )
			{
				//	The file exist, call the SsicmapiEnvVar parser.
				m_LogCB_SsicmapiEnvVar 			= m_ParserMgr.createLogCallback(m_Gpc, "bex_ssicmapi");
				// The handler is bound to the same callback as the parser; the file name is set
				// before startParser, and the handler's value is read once startParser returns.
				DataHandler_SsicmapiEnvVar dh 	= new DataHandler_SsicmapiEnvVar(m_Gpm,m_ParserMgr,m_LogCB_SsicmapiEnvVar);
				LogParser logParser 			= m_ParserMgr.getLogParser(m_LogCB_SsicmapiEnvVar);
				
				logParser.setFileName(ssicmapiFile);
				m_ParserMgr.startParser(m_LogCB_SsicmapiEnvVar);
				bexSsicmapiEnvVar = dh.getBexSsicmapiEnvVar();
				m_Logger.info("Bex.setBexSsicmapiEnvVar():bexSsicmapiEnvVar to use: "+bexSsicmapiEnvVar);
			}
		}
	}
	
	/**
	 * Method to find the current BEX version from the .swinfo or .build file.
	 * 	
     * @throws ParserNotFoundException
     */
	private void findBexVersion() throws ParserNotFoundException
	{
		// Uses the callback created in the constructor; when neither version file exists, nothing
		// is parsed and bexVersion stays null.
		String versionFile = getVersionFilePath();
		if(versionFile != null)
		{
			//	The file exist, call the BexVersion parser
			LogParser logParser 					= m_ParserMgr.getLogParser(m_LogCB_version);
			DataHandler_BexVersion dhVersion 		= new DataHandler_BexVersion(m_Gpm,m_ParserMgr,m_LogCB_version);
						
			logParser.setFileName(versionFile);
			m_ParserMgr.startParser(m_LogCB_version);
			bexVersion 	= dhVersion.getBexVersion();
			m_Logger.info("Bex.findBexVersion():bexVersion found: "+bexVersion);
		}
	}

	private String getVersionFilePath()
	{
		String logPrefix 		= "Bex.getVersionFilePath():";
		String versionFilePath 	= null;
		String swinfoFilePath 	= getBexInstallDir()+File.separator+".swinfo";
		String buildFilePath  	= getBexInstallDir()+File.separator+".build";
	
		//check if the file exists.
		File swinfoFile = new File(swinfoFilePath);
		File buildFile = new File(buildFilePath);

		// .swinfo is preferred, and .build is used only when .swinfo is absent.
		if(swinfoFile.exists())
		{
			versionFilePath = swinfoFilePath;
			m_Logger.info(logPrefix+" Version file: "+versionFilePath);
		}
		else if(buildFile.exists())
		{	
			versionFilePath = buildFilePath ;
			m_Logger.info(logPrefix+" Version file: "+versionFilePath);
		}
		else
		{
			m_Logger.warn(logPrefix+" Not able to find the version file : .swinfo (or) .build, will not get the version information");
		}
		return versionFilePath;
	}
}
