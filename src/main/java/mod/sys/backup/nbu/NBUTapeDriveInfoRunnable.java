/*
 * Polls tape drive state on a background thread named TapeDrive. Each cycle asks
 * NBUTapeDriveInfoStore for all media servers, runs the shared parser's gatherTapeDriveInfo for
 * each non-blank one, then sleeps for the configured interval. The thread is created in the
 * constructor but runs only after startTapeDriveThread, and stopNBUVmParser ends the loop.
 */
package mod.sys.backup.nbu;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class NBUTapeDriveInfoRunnable implements Runnable {
	private Logger m_Logger;

	private long m_tapeDrivefreq = 120000;
	
	private Thread m_ThreadRef = null;

	private boolean m_DoRun = false;

	public NBUTapeDriveInfoRunnable() {
		m_Logger = Logger.getLogger(NBUMediaList.class.getName());
		// The configured interval is in seconds, so 120 becomes 120000 ms; zero or a negative
		// value leaves m_DoRun false and run returns at once.
		m_tapeDrivefreq = NBU.getNBUTapeDriveInterval() * 1000L;
		if(m_tapeDrivefreq == 0)
		{
			m_DoRun = false;
		}
		else
		{
			if (m_tapeDrivefreq > 0)
				m_DoRun = true;
		}
		
		m_ThreadRef = new Thread(this, "TapeDrive");
		
	}

	public void startTapeDriveThread() {
		m_ThreadRef.start();
	}

	public void run() {
		m_Logger.info("NBUTapeDriveInfo's Thread started ");
		while (m_DoRun) {
			try {
				String l_strMediaServer;

				NBUTapeDriveInfoParser l_vmMediaParser = null;
				
				Iterator l_MediaList = NBUTapeDriveInfoStore.getInstance().getAllMediaServer().iterator();

				m_Logger.info("Inside NBUTapeDriveInfoRunnable.run() Starting the Thread..........");

				while (l_MediaList.hasNext()) {
					l_strMediaServer = (String) l_MediaList.next();
					m_Logger.info("Inside NBUTapeDriveInfoRunnable.run() Starting for the Media Server.........."+l_strMediaServer);
					if (l_strMediaServer != null && !l_strMediaServer.trim().equals("")) {
						l_vmMediaParser = NBUTapeDriveInfoParser.getInstance();
						
						l_vmMediaParser.gatherTapeDriveInfo(l_strMediaServer);

					}
				}
				long sleepInterval =  m_tapeDrivefreq;

				m_Logger.info("NBUTapeDriveInfo thread about to sleep for: " + sleepInterval + " millisecs");
				Thread.sleep(sleepInterval); 

			} catch (InterruptedException ie) {
				m_ThreadRef.interrupt();
				m_Logger.error(Thread.currentThread().getName()
						+ " interrupted while waiting 10 seconds before next read was performed");

				break;
			}
			m_Logger.info("NBUTapeDriveInfo's Thread restarted ");
		}
	}

	public void stopNBUVmParser() {
		m_Logger.warn("Stopping NBUTapeDriveInfo Thread");
		m_DoRun = false;
		m_ThreadRef.interrupt();
		m_Logger.warn("NBUTapeDriveInfo Thread Stopped");
	}
}
