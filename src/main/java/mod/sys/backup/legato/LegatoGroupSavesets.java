package mod.sys.backup.legato;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import mod.sys.backup.BackupConstants;

import org.apache.log4j.Logger;

/**
 * Ordered list of the savesets seen for one backup group, plus a sequence number that marks where
 * dumping starts.
 */
public class LegatoGroupSavesets
    implements    LegatoXMLConstants,
                  BackupConstants,
                  Serializable {

    private static transient Logger m_logger = Logger.getLogger(LegatoGroupSavesets.class.getName());
    
    private static final long serialVersionUID = -1691722173171453002L;
	ArrayList savesets;
	int seqNum;

	public LegatoGroupSavesets() {
		savesets = new ArrayList();
		seqNum = 0;
	}

	public void addSaveset(LegatoSaveset saveset) {
		// Every saveset added or replaced is flagged as new activity, so hasNewSavesetActivity
		// reports it until something clears the flag.
		saveset.setNewActivity(true);
		savesets.add(saveset);
	}

	/**
	 * Replaces an existing saveset with the given one. It removes at most one old entry, then
	 * appends the new one at the end of the list.
	 */
	public void updateSaveset(LegatoSaveset saveset,
							  boolean				isClientInitiated) {

        // NB: se name e' MSSQL, individuo cercando di eseguire un backup
        // online di un database.  Se il database fa parte di un cluster,
        // posso ritrovarmi piu' volte in un backup per MSSQL , e quindi
        // la mappa che contiene tutte i savesets del gruppo puo' contenere
        // piu' di un saveset per migrare i database del cluster.
        // La stessa cosa puo' accadere per NDMP, e nel caso 
        // LGTMULTIPLE ritrovarsi piu' volte l'entita' da salvare, comunque
        // con taglie diverse

        // NB 2: in questi casi la rimozione per nome, client e gruppo
        // cancellerebbe anche sessioni di backup precedenti andate a buon fine;
        // per questo si rimuove il saveset tramite il suo SSID.

        if (saveset.getName().startsWith("MSSQL") ||
            saveset.getName().indexOf("rman/") != -1  ||
            saveset.getName().indexOf("rman\\") != -1  ||
            saveset.getName().startsWith("backint:") ||
            saveset.getSaveGroup().startsWith("TT-Client-Initiated") ||
            isClientInitiated ||
            saveset.getName().indexOf("oracle") != -1) {
            // For database, client-initiated and similar savesets the same name, client and group
            // can occur more than once in a group, so only the entry with the same SSID is
            // replaced. Matching by name would drop an earlier successful session.
            removeSaveset(saveset.getSSID());
        }
        else
            removeSaveset(saveset.getName(), saveset.getClient(), saveset.getSaveGroup());

        // This runs even when nothing was removed, so an unknown saveset is simply added.
        addSaveset(saveset);
	}

	/**
	 * Removes only the first entry whose SSID matches, ignoring case. It returns false if none
	 * matches. A null ssID throws.
	 */
	public boolean removeSaveset(String ssID) {

		Iterator		 iter    = savesets.iterator();
		LegatoSaveset	 saveset = null;

		LegatoSaveset	 savesetNull = null;
		boolean removedSaveset = false;

		while (iter.hasNext()) {
			saveset = (LegatoSaveset) iter.next();

			if (ssID.equalsIgnoreCase(saveset.getSSID())) {
				iter.remove();
				removedSaveset = true;

				break;
			}
		}

		return removedSaveset;
	}

	/**
	 * Removes only the first saveset matching name, client and group, ignoring case. Any further
	 * duplicates stay in the list.
	 */
	public boolean removeSaveset(String name, String client, String groupId) {

		Iterator	     iter    = savesets.iterator();
		LegatoSaveset	 saveset = null;

		LegatoSaveset	 savesetNull = null;
		boolean removedSaveset = false;

		while (iter.hasNext()) {
			saveset = (LegatoSaveset) iter.next();
			
			if (name.equalsIgnoreCase(saveset.getName()) &&
				client.equalsIgnoreCase(saveset.getClient()) &&
				groupId.equalsIgnoreCase(saveset.getSaveGroup())) {
				iter.remove();
				removedSaveset = true;

				break;
			}
		}

		return removedSaveset;
	}

    /**
     * Like the three-key removal, but the start time must match as well, so one run among several
     * with the same name can be chosen.
     */
    public boolean removeSaveset(String name,
								 String client,
								 String groupId,
								 String startTime) {

		Iterator         iter    = savesets.iterator();
		LegatoSaveset	 saveset = null;

		LegatoSaveset	 savesetNull = null;
		boolean removedSaveset = false;

		while (iter.hasNext()) {
			saveset = (LegatoSaveset) iter.next();
			
			if (name.equalsIgnoreCase(saveset.getName()) &&
				client.equalsIgnoreCase(saveset.getClient()) &&
				groupId.equalsIgnoreCase(saveset.getSaveGroup()) &&
                startTime.equalsIgnoreCase(saveset.getStartTime())) {
				iter.remove();
				removedSaveset = true;

				break;
			}
		}

		return removedSaveset;
	}

	public int getNumberSavesets() {
		return savesets.size();
	}

	/**
	 * The index is zero-based. Out-of-range values throw IndexOutOfBoundsException.
	 */
	public LegatoSaveset getSaveset(int nth) {
		return (LegatoSaveset) savesets.get(nth);
	}

	public int getSeqNum() {
		return seqNum;
	}

	/**
	 * The value is stored as given; dumpGroupSavesets starts from this index.
	 */
	public void saveSeqNum(int l_seqNum) {
		seqNum = l_seqNum;
	}

	public void clearSaveset() {
        if (savesets != null &&
			savesets.size() > 0)
            savesets.clear();
	}

	/**
	 * Drops every saveset whose status is exactly "Failed", with case counted. The iterator's
	 * remove avoids a ConcurrentModificationException. A null status throws.
	 */
	public void removeFailedSaveset() {
		Iterator	     iter    = savesets.iterator();
		LegatoSaveset	 saveset = null;

		while (iter.hasNext()) {
			saveset = (LegatoSaveset) iter.next();
			
			if (saveset.getStatus().equals("Failed"))
				iter.remove();
		}
	}

	/**
	 * The lookup key is chosen by the same rule as updateSaveset, so a lookup finds the entry that
	 * an update would replace.
	 */
	public LegatoSaveset getSaveset(LegatoSaveset saveset,
									boolean isClientInitiated) {

        // se name e' MSSQL, individuo cercando di eseguire un backup
        // online di un database.  Se il database fa parte di un cluster,
        // posso ritrovarmi piu' volte in un backup per MSSQL , e quindi
        // la mappa che contiene tutte i savesets del gruppo puo' contenere
        // piu' di un saveset per migrare i database del cluster.

        if (saveset.getName().startsWith("MSSQL") ||
            saveset.getName().indexOf("rman/") != -1 ||
            saveset.getName().indexOf("rman\\") != -1 ||
            saveset.getName().startsWith("backint:") ||
            saveset.getSaveGroup().startsWith("TT-Client-Initiated") ||
            isClientInitiated ||
            saveset.getName().indexOf("oracle") != -1)
            return getSaveset(saveset.getSSID());
        else
            return getSaveset(saveset.getName(), saveset.getClient(), saveset.getSaveGroup());
	}

	/**
	 * Returns the first saveset whose SSID matches ignoring case, or null if none does.
	 */
	public LegatoSaveset getSaveset(String ssID) {

		Iterator		 iter    = savesets.iterator();
		LegatoSaveset	 saveset = null;

		LegatoSaveset	 savesetNull = null;
		boolean			 savesetFound = false;

		while (iter.hasNext()) {
			saveset = (LegatoSaveset) iter.next();
			String id = saveset.getSSID();

            if (ssID.equalsIgnoreCase(id)) {
				savesetFound = true;
				break;
			}
		}
			
		if (savesetFound)
			return saveset;
		else
			return savesetNull;
	}

	/**
	 * Returns the first match on name, client and group, ignoring case, or null.
	 */
	public LegatoSaveset getSaveset(String name, String client, String groupId) {

		Iterator		 iter    = savesets.iterator();
        LegatoSaveset	 saveset = null;
        
		LegatoSaveset	 savesetNull  = null;
		boolean			 savesetFound = false;

		while (iter.hasNext()) {
			saveset = (LegatoSaveset) iter.next();
            String ssName = saveset.getName();

            if (name.equalsIgnoreCase(ssName) &&
                client.equalsIgnoreCase(saveset.getClient()) &&
                groupId.equalsIgnoreCase(saveset.getSaveGroup())) {
				savesetFound = true;
				break;
			}
		}
			
		if (savesetFound)
			return saveset;
		else
			return savesetNull;
	}

	/**
	 * Same as the three-key lookup, with the start time also required to match.
	 */
	public LegatoSaveset getSaveset(String name,
									String client,
									String groupId,
                                    String startTime) {

		Iterator		 iter    = savesets.iterator();
        LegatoSaveset	 saveset = null;
        
		LegatoSaveset	 savesetNull  = null;
		boolean			 savesetFound = false;

		while (iter.hasNext()) {
			saveset = (LegatoSaveset) iter.next();
            String ssName = saveset.getName();

            if (name.equalsIgnoreCase(ssName) &&
                client.equalsIgnoreCase(saveset.getClient()) &&
                groupId.equalsIgnoreCase(saveset.getSaveGroup()) &&
                startTime.equalsIgnoreCase(saveset.getStartTime())) {
				savesetFound = true;
				break;
			}
		}
			
		if (savesetFound)
			return saveset;
		else
			return savesetNull;
	}

	private int getSavesetIndex(LegatoSaveset saveset) {
		return savesets.indexOf(saveset);
	}

	/**
	 * True as soon as any saveset carries the new-activity flag. False for an empty list.
	 */
	public boolean hasNewSavesetActivity() {
		
		Iterator		 iter    = savesets.iterator();
		LegatoSaveset	 saveset = null;

		boolean newActivity = false;
		
		while (iter.hasNext()) {
			saveset = (LegatoSaveset) iter.next();

			if (saveset.isNewActivity()) {
				newActivity = saveset.isNewActivity();
				break;
			}
		}

		return newActivity;
	}

	/**
	 * Dumps only the entries from index seqNum onward. With seqNum 2 and 5 savesets, indices 2 to
	 * 4 are dumped. If seqNum is at or past the size, nothing is dumped.
	 */
	public void dumpGroupSavesets() {
		for (int i = seqNum; i < savesets.size(); i++)
			((LegatoSaveset) savesets.get(i)).dumpSaveset();
	}
}
