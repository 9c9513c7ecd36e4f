/*
 * Holds the running state of one backup group: its id, start and end times, outcome text, a
 * completion flag, the group's saveset and exception collections, and a table of failed clients,
 * each with a handled flag. The setters for id, times and outcome raise newActivity.
 * hasNewActivity also reports activity when any attached saveset has new activity. LegatoGroups
 * stores these objects under the key groupID + "|" + startTime, so changing either value after
 * insertion leaves the object under its old key.
 */
package mod.sys.backup.legato;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import mod.sys.backup.BackupConstants;

import org.apache.log4j.Logger;

public class LegatoGroupStats
    implements BackupConstants, Serializable {
    
        private static final long serialVersionUID = 8921301179224508867L;

    private static transient Logger m_logger = Logger.getLogger(LegatoCommandParser.class.getName());
    
	String	 			 groupID;
	String	 		     startTime;
	String               endTime;
	String	     		 outcome;
    boolean              groupCompletion;       
	LegatoGroupSavesets  groupSavesets;
    LegatoGroupExceptions		 groupExceptions;
	/**
	 * Maps a client name to a Boolean that is false until markFailedClient sets it to true.
	 */
	HashMap				 failedClientMap;
	boolean				 newActivity;
    boolean              isClientInitiated = false;

	/**
	 * newActivity starts true, so a new group reports activity before any setter runs. The saveset
	 * and exception holders stay null until they are set, which is why hasNewActivity checks for
	 * null.
	 */
	public LegatoGroupStats() {
		groupID         = "";
		this.outcome    = "In Progress";
		groupSavesets   = null;
		groupExceptions = null;
		endTime         = "0";
		startTime		= "0";
		failedClientMap = new HashMap();
		newActivity     = true;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
        newActivity = true;
	}

    public void setStartTime(String startTime) {
        this.startTime = startTime;
        newActivity = true;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        newActivity = true;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
        newActivity = true;
    }

    /**
     * Unlike the id, time and outcome setters, this one leaves newActivity unchanged.
     */
    public void setGroupCompletion(boolean indicator) {
        groupCompletion = indicator;
    }

	public void setNewActivity(boolean newActivity) {
		this.newActivity = newActivity;
	}

	public void setGroupSavesets(LegatoGroupSavesets savesets) {
		groupSavesets = savesets;
	}

	public void setGroupExceptions(LegatoGroupExceptions exceptions) {
		groupExceptions = exceptions;
	}

	/**
	 * Adds each client as unmarked. A client that is already present is reset to false by put, and
	 * entries that are not in the list are kept.
	 */
	public void setFailedClientMap(ArrayList failedClients) {

		for (int i = 0; i < failedClients.size(); i++) {
			String client = (String) failedClients.get(i);
			failedClientMap.put(client, new Boolean(false));
		}
	}

	public String getGroupID() {
		return groupID;
	}
    
    public String getStartTime() {
        return startTime;
    }
    
    public String getEndTime() {
        return endTime;
    }
    
    public String getOutcome() {
        return outcome;
    }

    public boolean isGroupFinished() {
        return groupCompletion;
    }
    
	/**
	 * For example, after setNewActivity(false) this still returns true if any saveset in
	 * groupSavesets is flagged as new.
	 */
	public boolean hasNewActivity() {
		return newActivity || (getGroupSavesets() != null && getGroupSavesets().hasNewSavesetActivity());
	}

	public LegatoGroupSavesets getGroupSavesets() {
		return groupSavesets;
	}

	public LegatoGroupExceptions getGroupExceptions() {
		return groupExceptions;
	}

	/**
	 * Compares every key without regard to case, whatever its mark is. For example, "db01" matches
	 * a stored "DB01".
	 */
	public boolean isFailedClient(String client) {
		
		Set		 keys	  = failedClientMap.keySet();
		Iterator iter      = keys.iterator();

		while (iter.hasNext()) {
            if (client.equalsIgnoreCase((String) iter.next()))
                return true;
		}
			
		return false;
	}

	/**
	 * Uses the exact string as the key. Marking "db01" when "DB01" is stored adds a second entry,
	 * and "DB01" is still returned by getUnmarkedFailedClients.
	 */
	public void markFailedClient(String client) {
		failedClientMap.put(client, new Boolean(true));
	}

	/**
	 * The result follows HashMap iteration order, which is not defined.
	 */
	public ArrayList getUnmarkedFailedClients() {
		ArrayList  unmarkedFailedClients = new ArrayList();
		Set		 keys					 = failedClientMap.keySet();
		Iterator iter					 = keys.iterator();
		String   client				     = null;
		Boolean  marked					 = null;

		while (iter.hasNext()) {
			client = (String) iter.next();
			marked = (Boolean) failedClientMap.get(client);

			if (! marked)
				unmarkedFailedClients.add(client);
		}

		return unmarkedFailedClients;
	}

    public boolean isClientInitiated() {
        return isClientInitiated;
    }

    public void setClientInitiated(boolean isClientInitiated) {
        this.isClientInitiated = isClientInitiated;
    }
}
