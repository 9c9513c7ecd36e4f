package mod.sys.backup.bakbone;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.cmd.CommandCallback;
import com.tektools.agent.parser.cmd.CommandParser;
import com.tektools.datamodel.Container;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;

import data.sys.backup.bakbone.NetVaultActivityContainer;
import data.sys.backup.bakbone.NetVaultExceptionsContainer;
import data.sys.backup.bakbone.NetVaultJobDO;
import data.sys.backup.bakbone.NetVaultJobExceptionDO;
import data.sys.backup.bakbone.NetVaultJobIncludeDO;
import data.sys.backup.bakbone.NetVaultMediaContainer;
import data.sys.backup.bakbone.NetVaultMediaDO;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Main agent data collection class for NetVault.
 */
public class NetVaultAgent extends GenericParserSubModule
implements NetVaultConstants
{
    /**
     * Agent that runs nvreport in a loop for activity, exceptions and media, and registers their
     * containers.
     */
    private Logger 				m_Logger = Logger.getLogger( NetVaultAgent.class.getName() );
    
    private CommandCallback		m_CmdCB_nvreport_activity;
	private CommandCallback		m_CmdCB_nvreport_exceptions;
	private CommandCallback		m_CmdCB_nvreport_media;
	
	/** NoOf Exceptions to be processed before persisting the container object to Bean**/
	protected static int m_NumExceptionObjects = 0;
	/** NoOf Activity objects to be processed before persisting the container object to Bean**/
	protected static int m_NumActivityObjects = 0;
	/** NoOf Media objects to be processed before persisting the container object to Bean**/
	protected static int m_NumMediaObjects = 0;
	
	private String m_nvreport_filename = null;
	

    /** Interval between nvreport parsers. **/
    private long m_ActivityParserInterval = 5;
    
    
	
	/**
	 * Constructor for the NetVault Agent
	 * @param gpc - if module requires notification on parser state
	 * 				use non-null value
	 * @param gpm - GenericParserModule from user module for registering
	 * 				primary data objects 
	 * @param mgr - ParserMgr for creating and starting parsers.
	 * @throws Exception
	 */
	public  NetVaultAgent(  GenericParserCallback gpc,
                            GenericParserModule gpm,
                            ParserMgr mgr ) throws Exception
	{
		super( gpm, mgr );
		setNetVaultAgentConfigParameters();

        try
        {
            // A missing or non-numeric interval aborts construction with a ConfigurationException.
            m_ActivityParserInterval = Long.parseLong( 
                    Module.getOption("settings.netvault.activity_parser_interval_secs") );
        }
        catch ( NumberFormatException nfe )
        {
            m_Logger.error( nfe );
            throw new ConfigurationException( "Invalid activity_parser_interval in config file. Value: "
                    + m_ActivityParserInterval );
        }
        
        m_nvreport_filename = Module.getOption( "settings.netvault.nvreport_executable" );
		
		// Each callback name selects the configured parser for one nvreport template.
		m_CmdCB_nvreport_activity = m_ParserMgr.createCommandCallback( gpc , "nvreport_activity" );
		m_CmdCB_nvreport_exceptions = m_ParserMgr.createCommandCallback( gpc , "nvreport_exceptions" );
		m_CmdCB_nvreport_media = m_ParserMgr.createCommandCallback( gpc , "nvreport_media" );

		// Register NetVault Activity data objects with GPM
		Map activity_container_definitions = new HashMap();
		activity_container_definitions.put( NetVaultJobDO.class, new Class[]{NetVaultJobTO.class} );
		activity_container_definitions.put( NetVaultJobIncludeDO.class, new Class[]{NetVaultJobIncludeTO.class} );
		
		Container nvActivityContainer = new NetVaultActivityContainer();
		nvActivityContainer.useDefinition( activity_container_definitions );
		gpm.registerContainer( nvActivityContainer );
		
		// Register NetVault Exceptions data objects with GPM
		Map exceptions_container_definitions = new HashMap();
		exceptions_container_definitions.put( NetVaultJobExceptionDO.class, new Class[]{NetVaultJobExceptionTO.class} );
		Container nvExceptionsContainer = new NetVaultExceptionsContainer();
		nvExceptionsContainer.useDefinition( exceptions_container_definitions );
		gpm.registerContainer( nvExceptionsContainer );

		// Register NetVault Media data objects with GPM
		Map media_container_definitions = new HashMap();
		media_container_definitions.put( NetVaultMediaDO.class, new Class[]{NetVaultMediaTO.class} );
		Container nvMediaContainer = new NetVaultMediaContainer();
		nvMediaContainer.useDefinition( media_container_definitions );
		gpm.registerContainer( nvMediaContainer );
		
	}

	/**
	 * Placeholder for optional configuration parameters; currently does nothing.
	 */
	private void setNetVaultAgentConfigParameters(){
			
	}
	

	
	/**
	 * The dat files are only created when the activity file is missing; the exceptions file is
	 * written only in that same branch, so it is never created on its own.
	 */
	private void createDatFiles(){
		long defaultTimestampRollback = 0;
		try{
			try
			{
				// A bad rollback value is turned into a ConfigurationException, which is caught
				// below and redirected.
				defaultTimestampRollback =  
					Integer.parseInt( Module.getOption("settings.netvault.default_timestamp_rollback_days"));
			}
			catch ( NumberFormatException nfe )
			{
				m_Logger.error( nfe );
				throw new ConfigurationException("BACKUP_CONFIG_ERROR: Invalid "+
						"settings.netvault.default_timestamp_rollback_days in config file. Value: "
						+ defaultTimestampRollback );
			}

			
			File f1 =  new File( Module.getPath().getAbsolutePath() + File.separator + ACTIVITY_DAT_FILE);
			File f2 =  new File( Module.getPath().getAbsolutePath() + File.separator + EXCEPTIONS_DAT_FILE);
			
			if (f1.exists())
				m_Logger.info( "File " + ACTIVITY_DAT_FILE + " exists.");
			else{
				FileWriter fw1 = new FileWriter( f1 );
				m_Logger.info( "File " + ACTIVITY_DAT_FILE + " does NOT exist. Creating new file " +
						"with default timestamp to go back (days) --> " + defaultTimestampRollback  );
				// The start timestamp is in epoch seconds, moved back by the given number of days;
				// for 2 days that is now minus 172800 seconds.
				Long l = new Long(((System.currentTimeMillis() - (defaultTimestampRollback*24*60*60*1000))/1000) );
				fw1.write(DEFAULT_TIMESTAMP_INDICATOR  + "|" + l.toString() );
				fw1.close();
				m_Logger.info( "Finished writing new activity dat file with default timestamp: " + l.toString());
			
				FileWriter fw2 = new FileWriter( f2 );
				m_Logger.info( "Creating new "+ EXCEPTIONS_DAT_FILE + " file with default timestamp.");
				fw2.write(DEFAULT_TIMESTAMP_INDICATOR  + "|" + l.toString() );
				fw2.close();
				m_Logger.info( "Finished writing new exceptions dat file with default timestamp: " + l.toString());
				
			}
		}
		catch( IOException ioe )
		{
			m_Logger.error( "IOException caught in createDatFiles()+ " + ioe );
		}
		catch( ConfigurationException cee )
		{
			 m_Logger.error( cee );			
			 Module.redirectException(cee);
		}

	}

	/**
	 * Overwrites the activity dat file with the current epoch time in seconds, but only if the
	 * file already exists.
	 */
	private void updateActivityDatFileWithCurrentTime(){
		try{
			File f1 =  new File( Module.getPath().getAbsolutePath() + File.separator + ACTIVITY_DAT_FILE);
			
			if (f1.exists()){
				m_Logger.info( "Updating " + ACTIVITY_DAT_FILE + " with current time.");
				FileWriter fw1 = new FileWriter( f1 );
				Long l = new Long((System.currentTimeMillis()/1000));
				fw1.write(DEFAULT_TIMESTAMP_INDICATOR  + "|" + l.toString() );
				fw1.close();
				m_Logger.info( "Finished updating new " + ACTIVITY_DAT_FILE + " file with default timestamp: " + l.toString());
			
			}
			
			else
				m_Logger.info("File "+ ACTIVITY_DAT_FILE +  " not found.");
		}
			
		catch( IOException ioe ) {
	
			m_Logger.error( "IOException caught in createDatFiles()+ " + ioe );
		}

	}

	/**
	 * Method to start the parsers.
	 * 
	 */
	public void startSubModule(){
		m_Logger.info( "Starting NetVaultGenericParserSubModule..." );
		// Runs until the thread is interrupted; each round rebuilds the dat and template files,
		// then runs the activity, exceptions and media parsers in turn.
		while( true )
        {  

			CommandParser p1 = m_ParserMgr.getCommandParser( m_CmdCB_nvreport_activity );

			
			//Code to create the TT_ACTIVITY and TT_EXCEPTIONS.DAT file if they don't exist
			createDatFiles();

			//Create Activity, Exceptions and Media template files
			try {
				NetVaultTemplateWriter.createActivityTemplate();
				// The current time is written after the activity template is created, so the
				// template is built from the earlier timestamp before it moves forward.
				updateActivityDatFileWithCurrentTime();
				NetVaultTemplateWriter.createExceptionsTemplate();
				NetVaultTemplateWriter.createMediaTemplate();
			} catch( IOException ioe) {
				m_Logger.error("IOException when creating NetVaultTemplateFile" + ioe);
			} catch( Exception e) {
				m_Logger.error("Exception when creating NetVaultTemplateFile" + e);
			}
			
			m_Logger.info( "Starting NetVault Activity parser" );
			p1.setFileName( m_nvreport_filename );
			p1.setParams(new String[] {"-templatefile", Module.getPath().getAbsolutePath() + File.separator + ACTIVITY_REPORT_TEMPLATE });
			
	    	m_ParserMgr.startParser( m_CmdCB_nvreport_activity );
	    	
	    	
	    	CommandParser p2 = m_ParserMgr.getCommandParser( m_CmdCB_nvreport_exceptions );
	    	m_Logger.info( "Starting NetVault Exceptions parser" );
	    	p2.setFileName( m_nvreport_filename );
	    	p2.setParams(new String[] {"-templatefile", Module.getPath().getAbsolutePath() + File.separator +  EXCEPTIONS_REPORT_TEMPLATE });
	    	
	    	m_ParserMgr.startParser( m_CmdCB_nvreport_exceptions );
	    	
	    	CommandParser p3 = m_ParserMgr.getCommandParser( m_CmdCB_nvreport_media );
	    	m_Logger.info( "Starting NetVault Media parser" );
	    	p3.setFileName( m_nvreport_filename );
	    	p3.setParams(new String[] {"-templatefile", Module.getPath().getAbsolutePath() + File.separator + MEDIA_REPORT_TEMPLATE });
	    	
	    	m_ParserMgr.startParser( m_CmdCB_nvreport_media );

			try
	        {
	            // The interval is in seconds, so 5 sleeps for 5000 ms.
	            Thread.sleep( m_ActivityParserInterval*1000 );
	        }
			catch ( InterruptedException i )
	        {
				// The interrupt flag is restored before leaving the loop, so callers can still see
				// it.
				Thread.currentThread().interrupt();
	            return;
	        } 
        }
    }

	/**
    * Method to stop the parser thread.
    */
	public void stopSubModule(){
		m_ParserMgr.stopAllParsers();
	}
	
	/**
	 * The implementation of this method should handle the data passed on by the parsers.
	 * ex. It could repackage the data into an additional data object to add to container to
	 * be sent agent. Or, move specified data into a new data object and not send the original to
	 * container at all.
	 * 
	 * All parsed data stays in the parsers until this method is called with said data.
	 * It could be used to obtain just a chunk of data on which to base a decision to
	 * stop the parsing on just part of the data.
	 * 
	 * @param cb The Callback used for the Parser in scope for this data.
	 * @param recordNames 
	 * 			Array if DataPaths used to specify the parsed data available.
	 * 			By first requesting just the DataPath names, the data objects 
	 * 			containing the values may be processed selectively.
	 * @param isParserFinished denotes whether the parser whose data is
	 * 			being handled has finished or not. 
	 */
	public void handleParsedData( Callback cb,
                                         String[] recordNames,
                                         boolean isParserFinished){
		m_Logger.info("Inside NetVaultAgent.handleParsedData()");
		m_Logger.info( "NetVaultAgent.handleParsedData() writing nvreport " +
				"data parsed by " + recordNames.length + " records"  );
		
		// Every call refreshes the repository for this callback, whatever the counter outcome.
		m_GenericParserModule.refreshRepository( cb, true );
		
		// The counter is reset only once it goes over the maximum, so with 10 the reset comes on
		// the 11th call; only a log line is written here.
		if ( cb.getName().equalsIgnoreCase("nvreport_exceptions") &&
				( ++m_NumExceptionObjects > MAX_EXCEPTION_OBJECTS_PER_BEAN ) ){
			m_Logger.info("Persisting " + MAX_EXCEPTION_OBJECTS_PER_BEAN +
					" exception objects to bean.");
			m_NumExceptionObjects = 0;
		}
		
		if ( cb.getName().equalsIgnoreCase("nvreport_activity") && 
				( ++m_NumActivityObjects > MAX_ACTIVITY_OBJECTS_PER_BEAN) ){
			m_Logger.info("Persisting " + MAX_ACTIVITY_OBJECTS_PER_BEAN +
					" activity objects to bean.");
			m_NumActivityObjects = 0;
		}
		
		if ( cb.getName().equalsIgnoreCase("nvreport_media") && 
				( ++m_NumMediaObjects > MAX_MEDIA_OBJECTS_PER_BEAN) ){
			m_Logger.info("Persisting " + MAX_MEDIA_OBJECTS_PER_BEAN +
					" media objects to bean.");
			m_NumMediaObjects = 0;
		}
		
  
	}

}
