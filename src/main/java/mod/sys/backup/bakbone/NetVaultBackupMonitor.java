/*
 * Runnable that keeps its thread busy until another thread calls setDone, then reports that it has
 * ended. run records its thread and spins on the volatile m_Done flag; setDone sets the flag,
 * interrupts that thread, and blocks on m_Lock until the finally block in run sets m_Finished and
 * notifies.
 */
package mod.sys.backup.bakbone;

import org.apache.log4j.Logger;

/**
 * Monitor thread which listens for NetVault backup agent events. 
 */
public class NetVaultBackupMonitor implements Runnable	
{
	
	private static Logger m_logger = 
    	Logger.getLogger( NetVaultBackupMonitor.class.getName() ); 
	
	/**
	 * Volatile so that the empty spin loop in run sees the write that setDone makes from another
	 * thread.
	 */
	private volatile boolean m_Done;
	private Object  m_Lock = null;
	private boolean m_Finished;
	private Thread  m_ThreadRef = null;
	
	public NetVaultBackupMonitor() 
	{
		super();
		m_Done = false;
		m_Lock = new Object();
	}
	
	public void run()
	{
		try
		{
			m_ThreadRef = Thread.currentThread();
            while( !m_Done )
            {      
                // Spin until setDone(true) is called
                while( !m_Done )
                {
                }
                break;
            }
		}
		catch( Exception e )
		{
		}
		finally
		{
			synchronized( m_Lock )
			{
				m_Finished = true;
				m_Lock.notify();
			}
			m_ThreadRef = null;
		}
	}
	
	public void setDone( boolean done )
	{
		try
		{
			m_Done = done;
			if( m_ThreadRef != null )
				m_ThreadRef.interrupt();		
			try
			{
				synchronized( m_Lock )
				{
					while( !m_Finished )
						m_Lock.wait();
				}
			}
            catch ( InterruptedException ie )
			{
                Thread.currentThread().interrupt();
			}
		}
		catch( Exception e )
		{
			m_logger.warn( "Exception caught while trying to stop "+
					"NetVaultBackupMonitor. Mesg: " + e.getMessage() );
			m_logger.error( e );
		}
	}
}
