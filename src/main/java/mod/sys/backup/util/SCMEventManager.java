package mod.sys.backup.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The one registry of the SCMEventListeners of this process; code that must react to service
 * control manager events (a stopping service) registers here for the time it runs.
 */
public class SCMEventManager {

	private static final SCMEventManager m_Instance = new SCMEventManager();

	/**
	 * A listener added twice is held twice; each remove takes out one entry.
	 */
	private final List m_Listeners = new ArrayList();

	private SCMEventManager() {
	}

	public static SCMEventManager getInstance() {
		return m_Instance;
	}

	/**
	 * Add and remove are synchronized, so threads may register and unregister concurrently.
	 */
	public synchronized void addSCMEventListener( SCMEventListener listener ) {
		m_Listeners.add( listener );
	}

	public synchronized void removeSCMEventListener( SCMEventListener listener ) {
		m_Listeners.remove( listener );
	}
}
