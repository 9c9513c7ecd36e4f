package mod.sys.backup.arcserve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This singleton represents a single object that contains an array of
 * ArcserveSessionStats objects. These objects are accessible via the following
 * commands: addSessionStats(ARCserveSessionStats sessionStats),
 * getSessionStats(String key), removeSessionStats(String key)
 * getKeys(). Typically the key format is a string as follows: "
 * J" + sessionStats.getJobID() + "S" + sessionStats.getSessionID() Be sure to
 * access the class by calling the static method getInstance().
 */
public class ARCserveSessions {
	static ARCserveSessions singleton;

	public static ARCserveSessions getInstance() {
		if (singleton == null)
			singleton = new ARCserveSessions();

		return singleton;
	}

	HashMap arcserveSessions;
	/**
	 * Counter for the placeholder ids of sessions with unknown ids. It is a float, so
	 * String.valueOf gives "-1.0", "-2.0" and so on. For example, the first such session of job 5
	 * gets the key "J5S-1.0".
	 */
	float failedSessions = -1;

	public ARCserveSessions() {
		arcserveSessions = new HashMap();
	}

	public void addSessionStats(ARCserveSessionStats sessionStats) {
		String key = "J" + sessionStats.getJobID() + "S"
				+ sessionStats.getSessionID();
		// Sessions with unknown ids, other than copies, get a unique negative id. Without this
		// they would all share "J<job>S0" and overwrite each other. Copy sessions with id "0" do
		// share a key, and the last one wins.
		if (sessionStats.getSessionID().equals("0")
				&& !sessionStats.getBackupType().equals("Copy")) {
			// The new id is written back to the stats object, so later lookups must use it.
			sessionStats.setSessionID(String.valueOf(failedSessions));
			key = "J" + sessionStats.getJobID() + "S"
					+ sessionStats.getSessionID();
			failedSessions--;
		}
		arcserveSessions.put(key, sessionStats);
	}
	
	/**
	 * Same as the other overload, with the client server added to the key. For example,
	 * "J5S2Cserv1". These entries can only be found with the three-argument findSessionStats.
	 */
	public void addSessionStats(ARCserveSessionStats sessionStats, String clientServer) {
		String key = "J" + sessionStats.getJobID() + "S"
				+ sessionStats.getSessionID() + "C" + clientServer;
		if (sessionStats.getSessionID().equals("0")
				&& !sessionStats.getBackupType().equals("Copy")) {
			sessionStats.setSessionID(String.valueOf(failedSessions));
			key = "J" + sessionStats.getJobID() + "S"
					+ sessionStats.getSessionID() + "C" + clientServer;
			failedSessions--;
		}
		arcserveSessions.put(key, sessionStats);
	}

	public int getNumberSessions() {
		return arcserveSessions.size();
	}

	public ARCserveSessionStats getSessionStats(String key) {
		return (ARCserveSessionStats) arcserveSessions.get(key);
	}

	public ARCserveSessionStats removeSessionStats(String key) {
		return (ARCserveSessionStats) arcserveSessions.remove(key);
	}

	public Set getKeys() {
		return arcserveSessions.keySet();
	}

	/**
	 * Matches only the key without a client suffix, so sessions added with a client server are not
	 * found here.
	 */
	public ARCserveSessionStats findSessionStats(String jobID, String sessionID) {
		String key;
		String sessionKey = "J" + jobID + "S" + sessionID;
		Set sessionKeys = arcserveSessions.keySet();
		Iterator sk = sessionKeys.iterator();
		while (sk.hasNext()) {
			key = (String) sk.next();
			if (key.compareTo(sessionKey) == 0) {
				return (ARCserveSessionStats) arcserveSessions.get(key);
			}
		}
		return null;
	}

	public ARCserveSessionStats findSessionStats(String jobID, String sessionID, String clientServer) {
		String key;
		String sessionKey = "J" + jobID + "S" + sessionID + "C" + clientServer;
		Set sessionKeys = arcserveSessions.keySet();
		Iterator sk = sessionKeys.iterator();
		while (sk.hasNext()) {
			key = (String) sk.next();
			if (key.compareTo(sessionKey) == 0) {
				return (ARCserveSessionStats) arcserveSessions.get(key);
			}
		}
		return null;
	}

	/**
	 * Filters on each session's job id, so entries of both key formats are returned. Returns an
	 * empty list when none match. The order follows the HashMap and is not fixed.
	 */
	public ArrayList findAllSessionStats(String jobID) {
		ArrayList sessions = new ArrayList();
		ARCserveSessionStats sessionStats;
		
		String key;
		Set sessionKeys = arcserveSessions.keySet();
		Iterator sk = sessionKeys.iterator();
		while (sk.hasNext()) {
			key = (String) sk.next();
			sessionStats = (ARCserveSessionStats) arcserveSessions.get(key);
			// Throws NullPointerException if jobID is null.
			if (jobID.compareTo(sessionStats.getJobID()) == 0) {
				sessions.add(sessionStats);
			}
		}
		return sessions;
	}

	/**
	 * Returns null unless the session belongs to a different, non-empty client than the current
	 * one. In that case the original entry is moved under its own client's key, and a fresh entry
	 * with the same job and session ids is registered for the current client and returned.
	 */
	public ARCserveSessionStats verifySessionStatsIsForCorrectClient(ARCserveSessionStats sessionStatsOrg, String currentclientServer) {
		ARCserveSessions sessions;
		ARCserveSessionStats retSessionStats = null;
		
		String sessionID;
		String jobID;
		String key;

		// Nothing to do without a current client server; null is returned.
		if (currentclientServer != null && !currentclientServer.equalsIgnoreCase("")) {
			// Actual client server for session is not from the current client 
			// though from a previous one. Therefore, both must be updated.
			// Remove sessionStatsOrg, AddSessionStat() for old client 
			// Create new ARCserveSessionStat and assign to current client
			if (sessionStatsOrg.getClientServer() != null &&
					!sessionStatsOrg.getClientServer().equalsIgnoreCase("") && 
					!sessionStatsOrg.getClientServer().equalsIgnoreCase(currentclientServer)) {
				sessionID = sessionStatsOrg.getSessionID();
				jobID = sessionStatsOrg.getJobID();
				key = "J"+jobID+"S"+sessionID;
				sessions = getInstance();
				// Only the key without the client suffix is removed. An existing client-suffixed
				// entry for this session is left in place.
				sessions.removeSessionStats(key);
				
				// Re-add session stats object back with original client server
				sessions.addSessionStats(sessionStatsOrg, sessionStatsOrg.getClientServer());
				
				// Clear out session stats object, and assign current client server
				sessionStatsOrg = new ARCserveSessionStats();
				sessionStatsOrg.setSessionID(sessionID);
				sessionStatsOrg.setJobID(jobID);
				sessions.addSessionStats(sessionStatsOrg, currentclientServer);
				
				// return updated session stats object 
				retSessionStats = sessionStatsOrg;
			}		
		}
		return retSessionStats;
	}
}
