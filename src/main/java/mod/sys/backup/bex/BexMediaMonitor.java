package mod.sys.backup.bex;

import com.tektools.kernel.Module;

import org.apache.log4j.Logger;

/**
 * Continually gathers Backup Express volume information at the media
 * collection interval configured for the Bex submodule.
 */
public class BexMediaMonitor
	implements Runnable
{
	private Logger m_Logger = Logger.getLogger( BexMediaMonitor.class.getName() );

	private long m_mediaCollectionFreq		= 86400000L;		
	private boolean m_DoRun = true;

	// Thread Management
	private Thread m_ThreadRef = null;

	private static final String CN = "BexMediaMonitor";
	
	/**
	 * Constructor sets the interval when media information will be
	 * gathered and creates the thread for collecting the media info.
	 */
	public BexMediaMonitor() {
		m_mediaCollectionFreq = Bex.getMediaCollectionFreq();
		m_ThreadRef = new Thread( this, "BackupExpMedia" );
		m_ThreadRef.start();
	}
	
	/**
	 * Gathers the volume information, then sleeps for the media collection
	 * interval, until stopped or interrupted.
	 */
	public void run() 
	{
		String logPrefix = CN+".run()->";
		// Replaces the reference set by the constructor with the running thread so stop can
		// interrupt it.
		m_ThreadRef = Thread.currentThread();
		
		while( m_DoRun ) 
		{
			try
			{
				m_Logger.info(logPrefix+" Execution of CommandParser started...");
				BEXMediaParser cmdParser = BEXMediaParser.getInstance(); 
				
				// Skip this if the stop flag has been set.
				if( m_DoRun ) {
					cmdParser.gatherVolumeInfo();
				}
				m_Logger.info(logPrefix+" Execution of CommandParser ended...");
			
				try {
					m_Logger.info( CN + " Thread about to sleep for " + m_mediaCollectionFreq + "(ms)" );
					Thread.sleep( m_mediaCollectionFreq );
				} 
				catch( InterruptedException ie ) {
					m_Logger.info(logPrefix+" Thread interrupted while sleeping: "+ie.toString());
										
					// Set the interrupted flag.
					Thread.currentThread().interrupt();
					break;
				}
				catch (Exception e) {
					m_Logger.info(logPrefix+" Exception caught sleeping: "+e.toString());
				}
				
				m_Logger.info(logPrefix+" BexMediaMonitor Thread woke up");
			}
			catch (Exception e) 
			{
				// Any collection failure ends the thread for good; it is not retried at the next
				// interval.
				m_Logger.error(e);
				Module.redirectException(e);
				break;
			}
		}
		
		m_ThreadRef = null;
	}
		
	public void stopBackupExpMedia() 
	{
		try 
		{
			//Put a flag to allow us to not check media when core is being shutdown.
			m_DoRun = false;
		
			if( m_ThreadRef != null ) {
				m_ThreadRef.interrupt();
			}
		} catch (Exception e) {
			m_Logger.info("Exception caught while trying to stop BEX. Mesg: "+e.getMessage());
			m_Logger.error(e);
		}
	}

}
