package mod.sys.backup.buexec;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Each job consists of one or more sets and they each have their
 * own stats and status.
 */
public class BUEXECJobSet implements BUEXECConstants {

	/** logger */
	private Logger m_Logger = Logger.getLogger(BUEXECJobSet.class.getName());

	/**
	 * Every field is held as a String, numbers and times included; dumpSet parses startTime and
	 * endTime with Long.parseLong, so those two must always hold decimal millisecond text.
	 */
	private String setID, setName,setSource, setDescription = "", client, level,
	startTime, endTime, totalFiles, directories, totalSizeMB, setStatus,
	jobName;
	
	boolean newActivity;
	
	private String driveName;
	
	private String mediaLabel;
	
	private Set directoryNameSet;
	
	private boolean isEndSetReached;
	
	public BUEXECJobSet() {
		setSource = "";
		setID = "";
		level = "";
		client = "";
		setName = "";
		// "0" doubles as "not yet known": dumpSet prints the raw "0" for it instead of a date, and
		// the default has to stay parseable because the parse runs before that check.
		endTime = "0";
		startTime = "0";
		
		directories = "0";
		totalFiles = "0";
		totalSizeMB = "0";
		// A new set starts as "In Progress" until a caller sets another status through
		// setSetStatus.
		setStatus = "In Progress";
		
		newActivity = false;
		driveName = "";
		mediaLabel = "";
		// Raw HashSet with no element type, so callers cast whatever they take out of it.
		directoryNameSet = new HashSet();
		isEndSetReached = false;
	}
	
	/**
	 * @return Returns the client.
	 */
	public String getClient() {
		return client;
	}
	/**
	 * @param client The client to set.
	 */
	public void setClient(String client) {
		this.client = client;
	}
	/**
	 * @return Returns the directories.
	 */
	public String getDirectories() {
		return directories;
	}
	/**
	 * @param directories The directories to set.
	 */
	public void setDirectories(String directories) {
		this.directories = directories;
	}
	/**
	 * @return Returns the endTime.
	 */
	public String getEndTime() {
		return endTime;
	}
	/**
	 * @param endTime The endTime to set.
	 */
	public void setEndTime(String endTime) {
		// Recording an end time, a file count or a size marks the set as changed; the other
		// setters leave newActivity alone.
		this.endTime = endTime;
		newActivity = true;
	}
	/**
	 * @return Returns the level.
	 */
	public String getLevel() {
		return level;
	}
	/**
	 * @param level The level to set.
	 */
	public void setLevel(String level) {
		this.level = level;
	}
	/**
	 * @return Returns the name.
	 */
	public String getSetName() {
		return setName;
	}
	/**
	 * @param setName The name to set.
	 */
	public void setSetName(String setName) {
		this.setName = setName;
	}
	/**
	 * @return Returns the startTime.
	 */
	public String getStartTime() {
		return startTime;
	}
	/**
	 * @param startTime The startTime to set.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * @return Returns the totalFiles.
	 */
	public String getTotalFiles() {
		return totalFiles;
	}
	/**
	 * @param totalFiles The totalFiles to set.
	 */
	public void setTotalFiles(String totalFiles) {
		this.totalFiles = totalFiles;
		newActivity = true;
	}
	/**
	 * @return Returns the totalSizeMB.
	 */
	public String getTotalSizeMB() {
		return totalSizeMB;
	}
	/**
	 * @param totalSizeMB The totalSizeMB to set.
	 */
	public void setTotalSizeMB(String totalSizeMB) {
		this.totalSizeMB = totalSizeMB;
		newActivity = true;
	}
    
    /**
     * dumps the set stats to the log4j logger
     */
	public void dumpSet () {
		String tab = "    ";
		
		m_Logger.info("=> Stats for Set " + setName + " <=");
		m_Logger.info(tab + "Client (node): " + client);
		m_Logger.info(tab + "level: " + level);
		
		m_Logger.info(tab + "directories: " + directories);
		m_Logger.info(tab + "Total size (MB): " + totalSizeMB);
		m_Logger.info(tab + "Files: " + totalFiles);
		
		// A non-numeric startTime or endTime throws NumberFormatException here and stops the dump
		// partway through.
		Date date = new Date (Long.parseLong(startTime));
		m_Logger.info(tab + "Start time: " + (!"0".equals(startTime) ? date.toString() : "0"));
		date = new Date (Long.parseLong(endTime));
		m_Logger.info(tab + "End time: "+ (!"0".equals(endTime) ? date.toString() : "0"));
		m_Logger.info(tab + "Set Status: "+ setStatus );
	}

    /**
     * returns the status of the set
     */
    public String getSetStatus() {
        return setStatus;
    }

    /**
     * set the status of the set
     */
    public void setSetStatus(String setStatus) {
        this.setStatus = setStatus;
    }

    /**
     * @return Returns the setID.
     */
    public String getSetID() {
        return setID;
    }
    
    /**
     * @param setID The setID to set.
     */
    public void setSetID(String setID) {
        // The ID is the key BUEXECJobSets files this set under, so changing it after the set has
        // been added leaves it stored under the old key.
        this.setID = setID;
    }
    
    /**
     * @return Returns the setDescription.
     */
    public String getSetDescription() {
        return setDescription;
    }
    
    /**
     * @param setDescription The setDescription to set.
     */
    public void addSetDescription(String setDescription) {
        // This replaces the description rather than adding to it, despite the name.
        this.setDescription = setDescription;
    }
    
    /**
     * @return Returns the setSource.
     */
    public String getSetSource() {
        return setSource;
    }
    
    /**
     * @param setSource The setSource to set.
     */
    public void setSetSource(String setSource) {
        this.setSource = setSource;
    }
    
    /**
     * @param indicator The newActivity to set.
     */
    public void setNewActivity(boolean indicator ) {
        // Callers clear the flag with false once they have handled the activity; the end-time,
        // file and size setters raise it again.
        this.newActivity = indicator;
    }

    public boolean isNewActivity () {
        return this.newActivity;
    }

    public String getDriveName() {
        return driveName;
    }

    public void setDriveName(String driveName) {
        this.driveName = driveName;
    }

    public String getMediaLabel() {
        return mediaLabel;
    }

    public void setMediaLabel(String mediaLabel) {
        this.mediaLabel = mediaLabel;
    }

	public Set getDirectoryNameSet() {
		// The live set is returned, not a copy, so changes made by the caller show up in this
		// object.
		return directoryNameSet;
	}

	public void setDirectoryNameSet(Set directoryNameSet) {
		this.directoryNameSet = directoryNameSet;
	}

	public boolean isEndSetReached() {
		return isEndSetReached;
	}

	public void setEndSetReached(boolean isEndSetReached) {
		this.isEndSetReached = isEndSetReached;
	}
    
    
}
