package mod.sys.backup.arcserve;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.agent.parser.cmd.CommandCallback;
import com.tektools.agent.parser.cmd.CommandParser;
import com.tektools.kernel.Module;

import java.io.File;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * Specialized class which parses the ca_log output on a Windows host.
 * Inherits most of the methods of DataHandler_JobList_Generic
 */
public class DataHandler_JobList_Windows extends DataHandler_JobList_Generic
{
    private final static Logger m_Logger = 
    	Logger.getLogger( DataHandler_JobList_Windows.class.getName() );
    
    private static final String CN = "DH_JobList_Windows";
    
    /**
     * The ca_log command.
     */
    private static final String CMD_CALOG = "ca_log";

    /**
     * CommandCallback for ca_log -view Job nn.log 
     */
    private CommandCallback m_CmdCB_Calog;
    
    /**
     * command parameters for ca_log -view Job nn.log
     */
    private String[] m_Calog_Params;

	/**
	 * Parses the Job<JobId>.log 
	 * @see mod.sys.backup.arcserve.DataHandler_JobDetails class
	 */
	private DataHandler_JobDetails m_DH_JobDetails;
    
    /**
     * Constructor for DataHandler_JobList_Windows class
	 * @param gpm
	 * 			GenericParserModule, preferably DataParserModule 
	 * 			implementation
	 * @param pMgr
	 * 			ParserMgr object needed to get Command parser
	 * @param cb
	 * 			Callback needed for DataPath operations
	 * @throws ParserNotFoundException
	 * 			if unable to get configured parsers from the configuration file
     */
    public DataHandler_JobList_Windows( GenericParserModule gpm,
                         ParserMgr pMgr, 
                 		 Callback cb )
    throws ParserNotFoundException
    {
        // The callback name picks the configured parser for the per-job log output.
        super( gpm, pMgr, cb, "DataHandler_JobList_Windows" );
        // The job details handler shares this callback so it receives the parsed lines of each
        // Job<ID>.log.
        m_CmdCB_Calog = pMgr.createCommandCallback( gpm, "arcserve_calog_jobidlog" );
 		m_DH_JobDetails = new DataHandler_JobDetails( gpm, 
 				pMgr, m_CmdCB_Calog ); 
    }
    
	protected void handleParsedData()
	{
	    final String logPrefix = CN+".handleParsedData():";
        if( m_Logger.isDebugEnabled() )
            m_Logger.debug( logPrefix+" In handleParsedData()...." );
        // A non-null commandError value means the command failed; the error is logged with the
        // actual text and redirected, yet generic handling still runs afterwards.
        DataPath dpCE = m_Parser.getValue( "commandError" );
        if( dpCE != null && dpCE.getValue() != null )
        {
        	ARCserveCommandException e = 
        		new ARCserveCommandException(" Error running ca_dbmgr" );
        	m_Logger.error( logPrefix +" Error running ca_dbmgr", 
        			new ARCserveCommandException( dpCE.getValue() ) ); 
	        Module.redirectException( e );        	
        }
        super.handleParsedData();
    }

	/**
	 * Parse the Windows Job<Job ID>.log for the given job.
	 * 
	 * @param jobId
	 * 		Job Id
	 */
	protected final void parseLog( String jobId )
    {
        String logPrefix = CN+".parseLog():";
        m_Logger.info( logPrefix+" In parseLog() for Job ID: "+jobId );
        if( !Thread.currentThread().isInterrupted() )
        {
        	// All per-job state in the details handler is reset so nothing from the previous job
        	// leaks into this one.
        	m_DH_JobDetails.setJobId( jobId );   
        	m_DH_JobDetails.clearVerifyLineSeenLs();
        	m_DH_JobDetails.clearClientSessionMap();
        	m_DH_JobDetails.setIncompleteSessionInfo( false );
        	m_DH_JobDetails.clearFailedSessionFlag();
        	m_DH_JobDetails.setTotalsForClientLineSeen( false );
        	m_DH_JobDetails.setTotalsForClient( null );
        	m_DH_JobDetails.setSkipDHIndicator( false );
            
	        // For job 3 the arguments are "-view Job3.log".
	        m_Calog_Params = new String[] {"-view", "Job"+jobId+".log"};
	        CommandParser cp = m_ParserMgr.getCommandParser( m_CmdCB_Calog );
	        cp.setFileName( m_CmdDir + File.separator + CMD_CALOG );
	        cp.setParams( m_Calog_Params );
	        m_ParserMgr.startParser( m_CmdCB_Calog );
	        m_Logger.info( logPrefix+" Done Parsing Job"+jobId+".log" );

	        if( m_Logger.isDebugEnabled() )
	        {
	            m_Logger.debug( logPrefix+"   Printing data in parser" );
	            cp.printData( m_Logger.getEffectiveLevel().toInt(), "\t" );
	        }
	        
	        // Parsed data is cleared after each job so the next job's run starts with an empty
	        // parser.
	        cp.removeAllData();
        }
        else                                            
            m_Logger.info( logPrefix+" Thread interrupted !" );
    }
    
    /* 
     * Sets the job info map for DataHandler_JobDetails.
     */
    protected void initialize()
    {
		// A read-only view of the job map is handed on, so the details handler cannot modify it.
		m_DH_JobDetails.setJobInfoMap( Collections.unmodifiableMap( m_JobsMap ) );
    }

	/**
	 * Looks at the CommandCallback object and returns true
	 * for the identified commands, otherwise defers to
	 * m_DH_JobDetails.canGPMPersistContainer( cb ).
	 */
	public boolean canGPMPersistContainer( Callback cb )
    {
		boolean retVal = false;
    	if( m_DH_JobDetails != null )
    	{
    		// Output of this handler's own ca_log callback is persisted when the details handler
    		// asks for it; any other callback is decided by the details handler.
    		if( cb.equals( m_CmdCB_Calog ) && 
    			m_DH_JobDetails.isPersistData() )
			{
		        m_Logger.debug( CN+".canGPMPersistContainer():" +
		        "callback equals m_CmdCB_Calog: " + cb.equals( m_CmdCB_Calog ) + 
	        	"  isPersistData: " + m_DH_JobDetails.isPersistData() );
	        	retVal =  true;
			}
			else
			{
		        m_Logger.debug( CN+".canGPMPersistContainer():" +
		        " m_DH_JobDetails.canGPMPersistContainer(cb) " 
		        + m_DH_JobDetails.canGPMPersistContainer( cb ));
		        retVal = m_DH_JobDetails.canGPMPersistContainer( cb );
			}
    	}
		return retVal;
	}
}
