package mod.sys.backup.util;

/**
 * An event of the Windows service control manager, as handed to SCMEventListeners. The id tells
 * what happened (1: the service is stopping).
 */
public class SCMEvent {

	private int m_ID;

	/**
	 * Any id is accepted; nothing here checks it against known events.
	 */
	public SCMEvent( int id ) {
		m_ID = id;
	}

	public int getID() {
		return m_ID;
	}
}
