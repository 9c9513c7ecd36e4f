/*
 * Keeps job stats in one HashMap keyed by "J" plus the job ID, shared through the instance that
 * getInstance creates on first call. The public constructor still allows separate, unshared maps.
 */
package mod.sys.backup.arcserve;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ARCserveJobs {
	static ARCserveJobs singleton;

	public static ARCserveJobs getInstance() {
		if (singleton == null) {
			singleton = new ARCserveJobs();
		}
		return singleton;
	}

	HashMap arcserveJobs;

	public ARCserveJobs() {
		arcserveJobs = new HashMap();
	}

	public void addJobStats(ARCserveJobStats jobStats) {
		// Job ID "42" gives the key "J42"; adding the same ID again replaces the earlier entry.
		String key = "J" + jobStats.getJobID();
		arcserveJobs.put(key, jobStats);
	}

	public int getNumberJobs() {
		return arcserveJobs.size();
	}

	/**
	 * Takes the full key with its "J" prefix, unlike deleteJobStats and findJobStats, which add
	 * the prefix themselves.
	 */
	public ARCserveJobStats getJobStats(String key) {
		return (ARCserveJobStats) arcserveJobs.get(key);
	}

	public ARCserveJobStats removeJobStats(String key) {
		return (ARCserveJobStats) arcserveJobs.remove(key);
	}

	public ARCserveJobStats deleteJobStats(String jobID) {
		return (ARCserveJobStats) arcserveJobs.remove("J" + jobID);
	}

	public Set getKeys() {
		return arcserveJobs.keySet();
	}

	public ARCserveJobStats findJobStats(String jobID) {
		String key;
		String jobKey = "J" + jobID;
		Set jobKeys = arcserveJobs.keySet();
		Iterator sk = jobKeys.iterator();
		while (sk.hasNext()) {
			key = (String) sk.next();
			if (key.compareTo(jobKey) == 0) {
				return (ARCserveJobStats) arcserveJobs.get(key);
			}
		}
		return null;
	}
}
