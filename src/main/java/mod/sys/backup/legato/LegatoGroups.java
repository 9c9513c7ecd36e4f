package mod.sys.backup.legato;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

/*! 
    \class LegatoGroups 
    \brief La classe contiene le informazioni relative ai
           gruppi di backup effettuati dal sistema.

	La struttura e' una TreeMap di LegatoGroupStats, indicizzati dalla
    chiave composta dal nome del gruppo e dallo startTime (groupID|startTime).
 */
public class LegatoGroups
    extends TreeMap
    implements LegatoLogConstants {

    /**
     * Process-wide sorted map of group statistics, persisted through DataPersistor.
     */
    private static transient Logger m_logger = Logger.getLogger(LegatoGroups.class.getName());
    
        private static final long serialVersionUID = 9052048656236357641L;
	static LegatoGroups singleton;
	
	/**
	 * A serializable comparator so the persisted TreeMap can be read back. It gives plain String
	 * ordering.
	 */
	static class StringComparator implements Comparator, Serializable {
        private static final long serialVersionUID = 6779640812023348941L;

        @Override
        public int compare(Object o1, Object o2) {
			return ((String) o1).compareTo((String) o2);
		}
	}
	
	/*! \brief Ottiene l'unica istanza della classe.
	    Utilizza il DataPersistor dal nome LEG_GROUPS.
	    Se contiene dati, l'oggetto viene deserializzato.
	    Altrimenti viene creato un nuovo oggetto della classe.
	    I gruppi il cui nome e' della forma TT...-<numero> vengono rimossi.
	*/
	public static synchronized LegatoGroups getInstance() throws Exception {
		
		// The first call loads or creates the map. Later calls return the same instance without
		// reloading.
		if (singleton == null) {
			
			String outputDir = Module.getPath() + File.separator + "data";
			DataPersistor dp = Module.getPersistorProvider().getDataPersistor(LEG_GROUPS);

			if(dp.getSize() > 0)
				singleton = (LegatoGroups) dp.read();
			else
				singleton = new LegatoGroups(new StringComparator());;
			
			dp.close();
			
			Set gpKeys = singleton.getKeys();
			Iterator gk = gpKeys.iterator();
					
			while(gk.hasNext()) {
				String key = (String)gk.next();  
				LegatoGroupStats groupStats = singleton.getGroupStats(key);

				if (groupStats != null) {
					String groupId = groupStats.getGroupID();
					// Only group IDs that start with "TT" and contain a "-" are checked further.
					if (!groupId.startsWith("TT") || groupId.indexOf("-") == -1)
						continue;
					// The text after the first "-" is tested. "TT-Group-5" yields "Group-5" and is
					// kept; "TTx-12" yields "12" and is removed.
					String lastContent = groupId.substring(groupId.indexOf("-")+1);
					if (StringUtil.isInteger(lastContent)) {
						// Removing through the key-set iterator deletes the entry from the map
						// itself.
						gk.remove();
						m_logger.warn("LegatoGroups Group: " + groupId + " deleted.");
					}
				}
			}
		}

		return singleton;
	}
	
	protected LegatoGroups(Comparator stringComparator) {
		super(stringComparator);
	}

	/*! \brief Aggiunge le statistiche di un gruppo di backup.
	    La chiave e' groupStats.groupId + "|" + startTime.
	    \param groupStats  l'oggetto si riferisce ad un gruppo di backup (specificato dal campo groupID)
	                       avviato in startTime
	*/	
    public void addGroupStats(LegatoGroupStats groupStats)   {
    	// The key is "groupID|startTime". For group "Daily" started at "1000" the key is
    	// "Daily|1000".
    	String key = groupStats.getGroupID() + "|" + groupStats.getStartTime();
        this.put(key, groupStats);
    } 
	
    public int getNumberGroups() {
        return size();
    }

	/*! \brief returns the groups' statistics identified by a specified key.
	    
		Each groupStats is represented by a key composed by the groupID 
		and the startTime.

		\param  key	The key of the groupStats.
		\returns the groupStats identified by a specified key.
	*/
    public LegatoGroupStats getGroupStats(String key) {
        return (LegatoGroupStats) get(key);
    }

    public LegatoGroupStats removeGroupStats(String key) {
        return (LegatoGroupStats) remove(key);
    }

    /**
     * The key is built the same way as in addGroupStats, so the same pair finds the same entry.
     */
    public LegatoGroupStats deleteGroupStats(String groupID, String startTime) {
        return (LegatoGroupStats) remove(groupID + "|" + startTime);
    }
    
    public Set getKeys() {
        return keySet();
    }
    
    public LegatoGroupStats findGroupStats(String groupID, String startTime) {
    	String groupKey = groupID + "|" + startTime;
        LegatoGroupStats legatoGroupStats = (LegatoGroupStats) get(groupKey);		
		return legatoGroupStats;
    }

}
