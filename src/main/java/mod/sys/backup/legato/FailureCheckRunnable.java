/*
 * Runs the wrapped backup's failure check once on the thread that executes it, logging start and
 * end and printing any exception from checkFailure. The thread is recorded so
 * stopFailureCheckRunnable can interrupt it; called before run starts, the stop interrupts
 * nothing.
 */
package mod.sys.backup.legato;

import org.apache.log4j.Logger;

public class FailureCheckRunnable extends BackupRunnable implements Runnable
{
	private static Logger m_logger = Logger.getLogger(FailureCheckRunnable.class.getName());

	private Thread m_ThreadRef = null;
    private boolean m_DoRun = true;

	public FailureCheckRunnable(BackupInterface backup)
	{
        super(backup);
	}

	public void run()
	{
		m_logger.info("START FailureCheckRunnable.run()");

        // Captured before the check begins so a stop request made during checkFailure reaches this
        // thread.
        m_ThreadRef = Thread.currentThread();

		try {
			backup_.checkFailure();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		m_logger.error("END FailureCheckRunnable.run()");
	}

    public void stopFailureCheckRunnable() {
    	try {
 	        m_DoRun = false;
 	        if(m_ThreadRef != null)
 	        	m_ThreadRef.interrupt();
    	} catch(Exception e) {
    		m_logger.info("Exception caught while trying to stop thread FailureCheckRunnable: " + e.getMessage());
    		m_logger.error(e);
    	}
    }
}
