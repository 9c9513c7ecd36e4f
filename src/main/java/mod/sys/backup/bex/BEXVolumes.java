package mod.sys.backup.bex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds the complete list of Backup Express volumes.
 */

public class BEXVolumes {

	/**
	 * Keyed by volser, so volumes sharing a volser overwrite each other and only the last added is
	 * kept.
	 */
	HashMap volumes;

	public BEXVolumes() {
		volumes = new HashMap();
	}
	
	public void addVolume( BEXVolume volume ) {
		String key = volume.getVolser();
		// A null volser is stored under a null key, which HashMap allows.
		volumes.put(key, volume);
	}
	
	public int getNumberVolumes() {
		return volumes.size();
	}
	
	public BEXVolume getVolume( String key ) {
		return (BEXVolume) volumes.get(key);
	}
	
	public Set getKeys() {
		// Returns the live key set; changes through it alter this collection.
		return volumes.keySet();
	}
	
	public void empty() {
		volumes.clear();
	}
	
	public boolean isEmpty() {
		return(volumes.isEmpty());
	}
	
	public void dumpMediaVolumes() {
		
		// Get all of the volume keys and iterate through the keys.
		Set volumeKeys = volumes.keySet();
		Iterator vk = volumeKeys.iterator();
		while( vk.hasNext() ) {
			String key = (String) vk.next();
			((BEXVolume) volumes.get(key)).dumpVolume();
		}
	}
	
}
