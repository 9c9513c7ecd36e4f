package mod.sys.backup.tsm;

import org.apache.log4j.Logger;

/**
 * The TSMMediaMonitor is responsible for collecting TSM media data.
 */
public class TSMMediaMonitor
{
    /* Reference to the parent TSM Instance object */
	private TSMInstance		m_TsmInstance;
	
	/* Logging reference */
    private Logger 		   	m_Logger;
    
    /* Class name, used for self identification in the event log */
    private String 			CN = "TSMMediaMonitor";  
    
	/**
	 * Constructor for the class.
	 * @param tsmInstance The TSM Instance that maintains the TSM media that we are monitoring
	 */
	public TSMMediaMonitor(TSMInstance tsmInstance)
	{
		// The logger is named after this class, not after CN, so the instance identifier appears
		// only in the message text.
		m_Logger = Logger.getLogger(TSMMediaMonitor.class.getName());
		
		//Initialize the associated TSM Instance member variable
		m_TsmInstance = tsmInstance;
		// Adding the device identifier to CN tells apart the log lines of monitors that run for
		// different instances.
		CN += "(" + tsmInstance.getDeviceIdent() + ")";
	}
	
	/**
	 * Collects the storage pool, log and database data of the TSM server
	 * which this TSM Instance is tied to.
	 */
	public void collectMediaData()
	{
        //Do try-catch on the entire monitor process 
        try
        {
        	//Create a tape drive object for the instance
        	new TSMTapeDrive(this.m_TsmInstance);
        	
        	//Create a tape drive path object for the instance
        	new TSMTapeDrivePath(this.m_TsmInstance);
        	
        	//Run the TSM stgpools query
        	TSM_Cmd_stgpools stgpoolsCmd = new TSM_Cmd_stgpools(this.m_TsmInstance);
        	// The queries run in order: storage pools, then log, then database. If one throws, the
        	// ones after it are skipped.
        	stgpoolsCmd.executeQuery();
        	
            //Now, execute the TSM Log query
            TSM_Cmd_log logCmd = new TSM_Cmd_log(this.m_TsmInstance);
            logCmd.executeQuery();
            
            //Now, execute the TSM Db query
            TSM_Cmd_db dbCmd = new TSM_Cmd_db(this.m_TsmInstance);
            dbCmd.executeQuery();
        	
            //Perform cleanup upon return
            stgpoolsCmd.stopExec();
            logCmd.stopExec();
            dbCmd.stopExec();
            
            //Log Monitor Complete
            m_Logger.warn(CN + " media data collected");
        }
        catch(Throwable t)
        {
        	// Catching Throwable stops any failure, errors included, from leaving this method; it
        	// is only logged.
        	m_Logger.warn(CN + " Exception caught collecting media data for server " + m_TsmInstance.getInstanceName() + 
        			                   "encountered a error");
        	m_Logger.error(t);
        }
	}

    //Does nothing
    public void stopMedia(){}
    
}
