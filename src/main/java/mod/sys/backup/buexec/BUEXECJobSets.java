package mod.sys.backup.buexec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * simple hashmap repository for jobsets.
 */
public class BUEXECJobSets {
    
	/** hash map containing all the sets */
    HashMap jobSets;

    /**
     * default cstr
     */
    public BUEXECJobSets () {
        jobSets = new HashMap();
    }
    
    /**
     * adds a set to the hashmap repository
     * @param set BUEXECJobSet to add to repository
     */
    public void addSet(BUEXECJobSet set) {
		// Keyed by set ID, not by name; adding a second set with the same ID replaces the first
		// one.
		jobSets.put(set.getSetID(), set);
    }

    /**
     * gets a count of all sets in the repository
     * @return count of all sets in repository
     */
    public int getNumberSets() {
        return jobSets.size();
    }

    /**
     * return a specific set
     * @param key set's name
     * @return BUEXECJobSet set
     */
    public BUEXECJobSet getSet(String key) {
        // Returns null when no set has this ID.
        return (BUEXECJobSet)jobSets.get(key);
    }
    
	/**
	 * Removes a specific set from the repository 
	 * 
	 * @param key set's name
	 * @return BUEXECJobSet setRemoved
	 */
public BUEXECJobSet removeSet(String key) {
		return (BUEXECJobSet)jobSets.remove(key);
	}
    
    /**
     * return the set of keys
     * @return Set set of the sets
     */
    public Set getKeys() {
        // This is a live view of the map's keys: removing a key from it removes that set.
        return jobSets.keySet();
    }
    
    /**
     * iterates thru each job and dumps it to the logger. 
     * used primarily for debugging. potentialy expensive call
     * depending on number of sets.
     */
    public void dumpJobSets () {
        Set setKeys = jobSets.keySet();
        Iterator tk = setKeys.iterator();
        
        while(tk.hasNext()) {
            // Each set logs several lines, so the cost of a dump grows with the number of sets.
            BUEXECJobSet set = (BUEXECJobSet)jobSets.get(tk.next());
            set.dumpSet();
        }
    }
}
