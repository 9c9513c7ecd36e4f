/*
 * Keeps one shared registry of client-server statistics in a map keyed by a string built from the
 * job ID and the client-server ID. Stats can be stored, fetched, removed or looked up by job.
 * Callers reach the registry through getInstance, and every other method reads or changes the same
 * map. findClientServerStats rebuilds the key format that addClientServerStats writes, so the two
 * must stay in step.
 */
package mod.sys.backup.arcserve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ARCserveClientServers
{
    static ARCserveClientServers singleton;
    
    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ARCserveClientServers getInstance()
    {
        if (singleton == null)
            singleton = new ARCserveClientServers();
        return singleton;
    }

    /**
     * Raw map from a key such as "J12CS3" (job 12, client-server 3) to its stats object. Adding
     * twice with the same job and client-server replaces the earlier entry.
     */
    HashMap arcserveClientServers = new HashMap();

    public void addClientServerStats(ARCserveClientServerStats clientServerStats)
    {
        String   key;

        key = "J" + clientServerStats.getJobID() + "CS" + clientServerStats.getClientServerID();
        arcserveClientServers.put(key, clientServerStats);
    }

    public int getNumberClientServers()
    {
        return arcserveClientServers.size();
    }

    public ARCserveClientServerStats getClientServerStats(String key)
    {
	return (ARCserveClientServerStats) arcserveClientServers.get(key);
    }

    public ARCserveClientServerStats removeClientServerStats(String key)
    {
	return (ARCserveClientServerStats) arcserveClientServers.remove(key);
    }

    /**
     * Returns the map's live key view, so removing a key through it also removes the entry from
     * the registry.
     */
    public Set getKeys()
    {
	return arcserveClientServers.keySet();
    }

    /**
     * Builds the same key as addClientServerStats and scans the keys for an exact match, returning
     * null when none matches. With jobID "12" and serverID "3" it looks for "J12CS3".
     */
    public ARCserveClientServerStats findClientServerStats(String jobID, String serverID)
    {
	String                      key;
	String                      serverKey;
        Set         		    serverKeys;
        Iterator        	    sk;

	serverKey = "J" + jobID + "CS" + serverID;
        serverKeys = arcserveClientServers.keySet();
        sk = serverKeys.iterator();
        while (sk.hasNext())
        {
		key = (String)sk.next();
		if (key.compareTo(serverKey) == 0)
		{
			return (ARCserveClientServerStats)arcserveClientServers.get(key);
		}
	}
	return null;
    }

    /**
     * Compares each stored object's own job ID with jobID rather than parsing the key. It returns
     * an empty list when no entry matches.
     */
    public ArrayList findAllClientServerStats(String jobID)
    {
	String                      key;
	ArrayList		    servers;
	ARCserveClientServerStats   serverStats;
        Set         		    serverKeys;
        Iterator        	    sk;

	servers = new ArrayList();
        serverKeys = arcserveClientServers.keySet();
        sk = serverKeys.iterator();
        while (sk.hasNext())
        {
		key = (String)sk.next();
		serverStats = (ARCserveClientServerStats)arcserveClientServers.get(key);
		if (jobID.compareTo(serverStats.getJobID()) == 0)
		{
			servers.add(serverStats);
		}
	}
	return servers;
    }
}
