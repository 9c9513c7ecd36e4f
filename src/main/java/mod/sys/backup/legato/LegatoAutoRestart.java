/*
 * Checks, once per run, whether the watched thread has died. If it has, it starts a fresh thread
 * named "LegatoAutoRestart" over the same LegatoLogMonitor runnable. run records its own thread so
 * that stopLegatoAutoRestart can interrupt it.
 */
package mod.sys.backup.legato;

import org.apache.log4j.Logger;

public class LegatoAutoRestart implements Runnable {

	private Thread lgtThread;
	private LegatoLogMonitor legatoMonitor;
	private Logger m_logger = Logger.getLogger(LegatoAutoRestart.class
			.getName());
	private Thread m_ThreadRef = null;
	private boolean m_DoRun = true;
	public LegatoAutoRestart(Thread lggtThread, LegatoLogMonitor legatoLogMonitor){
		this.lgtThread = lggtThread;
		this.legatoMonitor = legatoLogMonitor;
	}
	public void run(){
		this.m_logger.error("START LegatoAutoRestart.run()");
		m_ThreadRef = Thread.currentThread();
		if(!this.lgtThread.isAlive()){
			// The replacement is stored back into lgtThread, so the next run checks the new thread
			// instead of the dead one.
			this.lgtThread = new Thread(this.legatoMonitor,"LegatoAutoRestart");
			this.lgtThread.start();
			this.m_logger.info("LegatoThread restarted by LegatoAutoRestart");
		}
		else
			this.m_logger.info("LegatoThread still Alive");
		this.m_logger.error("END LegatoAutoRestart.run()");
	}
	
	public void stopLegatoAutoRestart(){
		try{
			m_DoRun = false;
			if (m_ThreadRef != null) 
				m_ThreadRef.interrupt();
		}
		catch(Exception e){
			m_logger.info("Exception caught while trying to stop thread LegatoAutoRestart: " + 
							  e.getMessage());
			m_logger.error(e);
		}
	}
}
