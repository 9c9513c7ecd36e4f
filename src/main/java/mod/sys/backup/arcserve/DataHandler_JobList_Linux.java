package mod.sys.backup.arcserve;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.agent.parser.cmd.CommandCallback;
import com.tektools.agent.parser.cmd.CommandParser;

import java.io.File;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * Specialized class which parses the ca_log output on a Linux host.
 * Inherits most of the methods of DataHandler_JobList_Generic.
 */
public class DataHandler_JobList_Linux extends DataHandler_JobList_Generic
{
    private final static Logger m_Logger =
        Logger.getLogger(
        		DataHandler_JobList_Linux.class.getName() );

    private static final String CN = "DH_JobList_Linux";

	/**
	 * The ca_log command.
	 */
	private static final String CMD_CALOG = "ca_log";
	
    /**
     * CommandCallback for ca_log -view BrightStor.log -jobID nn 
     */
    private CommandCallback m_CmdCB_Calog = null;

    /**
     * command parameters for ca_log -view BrightStor.log -jobID nn
     */
    private String[] m_Calog_Params = null;
    
    /**
     * Parses the BrightStor.log for a particular Jobid.
     */
	private DataHandler_ActivityLog_Linux m_DH_ActivityLog = null;
	
	/**
	 * ARCServe installation directory String
	 */
	private String m_InstallDir = null;
	
	/**
	 * Constructor for DataHandler_JobList_Linux class
	 * 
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
	public DataHandler_JobList_Linux(GenericParserModule gpm,
            ParserMgr pMgr, 
    		Callback cb )
    throws ParserNotFoundException
    {
    	
		// The name passed last is what the generic base receives; the install directory is read
		// here once and reused for every ca_log run.
		super( gpm, pMgr, cb, "DataHandler_JobList_Linux" );
		m_InstallDir = ArcServe.getArcInstallDir();
        // One callback is shared by the command parser and the activity log handler, so both see
        // the same ca_log output.
        m_CmdCB_Calog = pMgr.createCommandCallback( gpm, "arcserve_calog_activitylog" );
        m_DH_ActivityLog = new DataHandler_ActivityLog_Linux( gpm, pMgr, m_CmdCB_Calog );
    }

	/**
	 * Only logs, then defers to the generic handling; unlike the Windows handler it does not check
	 * for a command error.
	 */
	protected void handleParsedData()
	{
		m_Logger.info(" In DH_JobList_Linux.handleParsedData()......");
		super.handleParsedData();
    }
	
	
	/**
	 * Parse the BrightStor.log output for the Linux OS for the given job.
	 * 
	 * @param jobId
	 * 		Job Id
	 */
    protected final void parseLog( String jobId )
    {
    	String logPrefix = "DH_JobList_Linux.parseLog():";

                         
        m_Logger.info( logPrefix+" In parseLog() for Job ID: "+jobId );
        // An interrupted thread skips the run entirely, leaving the handler state from the
        // previous job untouched.
        if ( !Thread.currentThread().isInterrupted()  )
        {
        	// Initialize exception counter and failed session found flag.
            m_DH_ActivityLog.setExceptionCounter( 1 );
            m_DH_ActivityLog.setJobId(jobId);
            m_DH_ActivityLog.setFailedSessionFound( false );	
            //Reset sessionId to ClientName map in the Activity Log Parser
            m_DH_ActivityLog.clearClientSessionMap();
            m_DH_ActivityLog.setExceptionsPresentForSession( false );
            m_DH_ActivityLog.clearTempMapSessionValues();
            
        	// e.g ca_log -view BrightStor.log -jobID 3 
            m_Calog_Params = new String[] { "-view", "BrightStor.log", "-jobID", jobId };
            CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_Calog);
            cp.setFileName( m_CmdDir + File.separator + CMD_CALOG );
            cp.setParams( m_Calog_Params );
            // ca_log needs the installation lib directory on LD_LIBRARY_PATH and BAB_HOME pointing
            // at the installation; for an install directory of /opt/x the values are /opt/x/lib
            // and /opt/x.
            cp.setEnvs( new String[] {"@path.separator@LD_LIBRARY_PATH="+ m_InstallDir + File.separator + "lib",
            		                  "@path.separator@BAB_HOME=" +  m_InstallDir});
            m_ParserMgr.startParser( m_CmdCB_Calog );
            
     
            m_Logger.info( logPrefix+" Done Parsing Job"+jobId+".log" );
            // The check is on debug but the output goes out at info level.
            if( m_Logger.isDebugEnabled() )
            {
                m_Logger.info( logPrefix+"   Printing data ");
                cp.printData( m_Logger.getEffectiveLevel().toInt(), "\t" );
            }
        }
        else
            m_Logger.info( logPrefix+" Thread interrupted !" );
    }
    
    /**
     * The handler gets a read-only view of the job map, so it can read the jobs but not change
     * them.
     */
    protected void initialize()
    {
		m_DH_ActivityLog.setJobInfoMap( 
				Collections.unmodifiableMap( m_JobsMap ) );
    }

    /**
     * Persisting depends only on the activity log handler; the callback argument is ignored, and a
     * missing handler means false.
     */
    public boolean canGPMPersistContainer( Callback cb )
    {
    	boolean retVal = false;
    	if( m_DH_ActivityLog != null )
    	{
            m_Logger.info("DH_JobList_Linux.canGPMPersistContainer():" +
            		" isPersistData() " + m_DH_ActivityLog.isPersistData() );
    		if( m_DH_ActivityLog.isPersistData() )
    			retVal = true;
    	}
		return retVal;
	}

}
