package mod.sys.backup.legato;

import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Timer task that starts its Runnable on a thread of its own at each firing, so that a long run
 * (the resource collection can wait hours for NetWorker to answer) does not hold up the other
 * tasks of the agent's shared Timer. A firing that comes while the previous run is still alive is
 * skipped.
 */
public class LegatoTimerTask extends TimerTask {

	private static Logger m_logger = Logger.getLogger(LegatoTimerTask.class.getName());

	private Runnable m_Runnable = null;
	private Thread m_Thread = null;

	public LegatoTimerTask(Runnable runnable) {
		m_Runnable = runnable;
	}

	public void run() {
		// The new thread is named after the Runnable's simple class name, so each collector's
		// thread can be told apart in logs and thread dumps.
		String name = m_Runnable.getClass().getSimpleName();
		// m_Thread holds only the last thread started. A java.util.Timer calls run from its one
		// thread, so this check and the start below need no lock.
		if (m_Thread != null && m_Thread.isAlive()) {
			m_logger.info("LegatoTimerTask.run() " + name + " is still running, this run is skipped");
			return;
		}
		m_Thread = new Thread(m_Runnable, name);
		m_Thread.start();
	}
}
