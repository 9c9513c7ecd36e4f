/*
 * Holds one backup saveset record, mostly as strings, with a sorted set of volume names and two
 * flags: new activity and finalized. Setters for status, total size, retry attempts and retry
 * backed-up number also set the new-activity flag; it stays set until a caller passes false to
 * setNewActivity. The three comparison methods compare the same nine fields case-insensitively,
 * using the comma-joined volume string, and differ only in how they treat location. Instances are
 * Serializable, so the non-transient fields, including the volume set, take part in Java
 * serialization.
 */
package mod.sys.backup.legato;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Logger;

import mod.sys.backup.BackupConstants;

/**
 * container object for a legato saveset
 */
public class LegatoSaveset implements BackupConstants, Serializable
{

	private static final long serialVersionUID = 2685499801554324187L;
	
	/**
	 * Fields have package access, so code in this package can assign them directly; such writes do
	 * not touch the new-activity flag.
	 */
	String name;
	String client;
	String saveGroup; 
	String status;
	String level;
	String startTime;
	String endTime;
	String totalSize;
	/**
	 * Raw TreeSet of String volume names, kept sorted and free of duplicates, so getVolume gives
	 * the same text whatever order volumes were added in.
	 */
	TreeSet volume;
	String location;
	String ssID = "-1";  // saveset ID
	/**
	 * Starts false in both constructors unless the full constructor is given true.
	 */
	boolean newActivity;
	boolean finalized = false;

	String pssID = "0";
	String ssFlags ; //saveset flags
	String volFlags ; //volume flags
	String browseTime ;
	String retentionTime ;
	String copies ;
	String retrybackedupnumber = "0.0";
	int retryAttempts = 0;
	String nfiles;
	
	/**
	 * Blank fields become "" or "0", and status starts as "In Progress"; pssID and the retry
	 * fields keep their field initializers.
	 */
	public LegatoSaveset() 
	{
		this.level = "";
		this.saveGroup = "";
		this.client = "";
		this.name = "";
		this.status = "In Progress";
		this.location = "";
		this.volume = new TreeSet();
		// Start and end times are millisecond counts held as text; dumpSaveset parses them with
		// Long.parseLong.
		this.endTime = "0";
		this.startTime = "0";
		this.totalSize = "0.0";
		
		this.ssFlags = "";
		this.volFlags = "";
		this.browseTime = "0";
		this.retentionTime = "0";
		this.copies = "0";
		this.nfiles = "0";
	}

	/**
	 * Starts the volume set with the single given volume. A null volume throws NullPointerException,
	 * as the sorted set takes no null; the callers pass a trimmed report column, never null.
	 */
	public LegatoSaveset(String name, String client, String saveGroup,
			String status, String level, String startTime, String endTime,
			String totalSize, String volume, String location, String ssID,
			boolean newActivity, String ssFlags, String volFlags, String browseTime, 
			String retentionTime, String copies, String nfiles) 
	{
		// Fields this constructor does not take keep their defaults: pssID "0",
		// retrybackedupnumber "0.0", retryAttempts 0 and finalized false.
		this.name = name;
		this.client = client;
		this.saveGroup = saveGroup;
		this.status = status;
		this.level = level;
		this.startTime = startTime;
		this.endTime = endTime;
		this.totalSize = totalSize;
		this.volume = new TreeSet();
		this.volume.add(volume);
		this.location = location;
		this.ssID = ssID;
		this.newActivity = newActivity;

		this.ssFlags = ssFlags;
		this.volFlags = volFlags;
		this.browseTime = browseTime;
		this.retentionTime = retentionTime;
		this.copies = copies;
		this.nfiles = nfiles;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public void setClient(String client) 
	{
		this.client = client;
	}

	public void setSaveGroup(String saveGroup)
	{
		this.saveGroup = saveGroup;
	}

	public void setStatus(String status) 
	{
		this.status = status;
		// A status change counts as new activity.
		this.setNewActivity(true);
	}

	public void setLevel(String level)
	{
		this.level = level;
	}

	public void setStartTime(String startTime) 
	{
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) 
	{
		this.endTime = endTime;
	}

	public void setTotalSize(String totalSize) 
	{
		this.totalSize = totalSize;
		// A size change counts as new activity.
		this.setNewActivity(true);
	}

	public void setSSID(String SSID) 
	{
		this.ssID = SSID;
	}

	public void setNewActivity(boolean newActivity) 
	{
		this.newActivity = newActivity;
	}

	/**
	 * Takes a boolean, so it overloads Object.finalize() rather than overriding it, and the
	 * garbage collector never calls it.
	 */
	public void finalize(boolean isFinalized) 
	{
		this.finalized = isFinalized;
	}

	public String getName() 
	{
		return name;
	}

	public String getClient() 
	{
		return client;
	}

	public String getSaveGroup() 
	{
		return saveGroup;
	}

	public String getStatus() 
	{
		return status;
	}

	public String getLevel() 
	{
		return level;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public String getEndTime() 
	{
		return endTime;
	}

	public String getTotalSize() 
	{
		return totalSize;
	}

	public String getSSID() 
	{
		return ssID;
	}

	public boolean isNewActivity() 
	{
		return newActivity;
	}

	public boolean isFinalized() 
	{
		return finalized;
	}

	public String getVolume() 
	{
		// Joins the names in sorted order; for example, volumes added as "B2" then "A1" give
		// "A1,B2", and an empty set gives "".
		Iterator iter = volume.iterator();
		String volStr = "";
		while(iter.hasNext()) 
		{
			if(!volStr.equals("")) 
			{
				volStr += ",";
			}
			volStr += (String)iter.next();
		}
		return volStr;
	}

	/** 
	 *	Add a volume to the volume list.
	 */
	public void setVolume(String volume) 
	{
		// Adds to the set rather than replacing it, and a name already present is ignored.
		this.volume.add(volume);
	}

	public String getLocation() 
	{
		return location;
	}

	public void setLocation(String location) 
	{
		this.location = location;
	}
	
	/**
	 *  Debug method to dump saveset info to a logger.
	 */
	public void dumpSaveset() 
	{
		Logger logger = Logger.getLogger(LegatoSaveset.class.getName());
		String tab = "    ";
		logger.info("=> Stats for save set " + name + " <=");
		logger.info(tab + "Client: " + client);
		logger.info(tab + "Save Group: " + saveGroup);
		logger.info(tab + "Status: " + status);
		logger.info(tab + "Level: " + level);
		logger.info(tab + "Total Size (MB): " + totalSize);
		// Parsing happens before the "0" check, so a start or end time that is not a long throws
		// NumberFormatException out of this method.
		Date date = new Date(Long.parseLong(startTime));
		logger.info(tab + "Start time: " + ((!"0".equals(startTime)) ? date.toString() : "0"));
		date = new Date(Long.parseLong(endTime));
		logger.info(tab + "End time: " + ((!"0".equals(endTime)) ? date.toString() : "0"));
	}

	/**
	 * Compares all fields of both savesets, ignoring case.
	 */
	public boolean equals(LegatoSaveset saveset) 
	{
		// Overloads rather than overrides Object.equals, so collections that call equals(Object)
		// or hashCode do not use it. A null argument throws NullPointerException. ssID, flags,
		// retention, copies, nfiles and the retry fields are not compared.
		boolean equal = (this.name.equalsIgnoreCase(saveset.getName()) && this.client.equalsIgnoreCase(saveset.getClient()) 
				&& this.saveGroup.equalsIgnoreCase(saveset.getSaveGroup()) && this.status.equalsIgnoreCase(saveset.getStatus()) 
				&& this.level.equalsIgnoreCase(saveset.getLevel()) && this.startTime.equalsIgnoreCase(saveset.getStartTime()) 
				&& this.endTime.equalsIgnoreCase(saveset.getEndTime()) && this.totalSize.equalsIgnoreCase(saveset.getTotalSize()) 
				&& this.getVolume().equalsIgnoreCase(saveset.getVolume()) && this.location.equalsIgnoreCase(saveset.getLocation()));
		return equal;
	}

	public String getPssID() {
		return pssID;
	}

	public void setPssID(String pssID) {
		this.pssID = pssID;
	}

	public String getSsFlags() {
		return ssFlags;
	}

	public void setSsFlags(String ssFlags) {
		this.ssFlags = ssFlags;
	}

	public String getVolFlags() {
		return volFlags;
	}

	public void setVolFlags(String volFlags) {
		this.volFlags = volFlags;
	}

	public String getBrowseTime() {
		return browseTime;
	}

	public void setBrowseTime(String browseTime) {
		this.browseTime = browseTime;
	}

	public String getRetentionTime() {
		return retentionTime;
	}

	public void setRetentionTime(String retentionTime) {
		this.retentionTime = retentionTime;
	}

	public String getCopies() {
		return copies;
	}

	public void setCopies(String copies) {
		this.copies = copies;
	}

	public String getRetrybackedupnumber() {
		return retrybackedupnumber;
	}

	public void setRetrybackedupnumber(String retrybackedupnumber) {
		this.retrybackedupnumber = retrybackedupnumber;
		// Changing the retry backed-up number counts as new activity.
		this.setNewActivity(true);
	}
		

	public int getRetryAttempts() {
		return retryAttempts;
	}

	public void setRetryAttempts(int retryAttempts) {
		this.retryAttempts = retryAttempts;
		// Changing the retry count counts as new activity.
		this.setNewActivity(true);
	}

	public boolean hasLocationChanged(LegatoSaveset saveset) 
	{
		// Compares the same nine fields as hasOtherParamsChanged.
		boolean equal = (this.name.equalsIgnoreCase(saveset.getName()) && this.client.equalsIgnoreCase(saveset.getClient()) 
				&& this.saveGroup.equalsIgnoreCase(saveset.getSaveGroup()) && this.status.equalsIgnoreCase(saveset.getStatus()) 
				&& this.level.equalsIgnoreCase(saveset.getLevel()) && this.startTime.equalsIgnoreCase(saveset.getStartTime()) 
				&& this.endTime.equalsIgnoreCase(saveset.getEndTime()) && this.totalSize.equalsIgnoreCase(saveset.getTotalSize()) 
				&& this.getVolume().equalsIgnoreCase(saveset.getVolume()));
		boolean locationChange = equal;
		// Location is compared only when those nine fields match. The result is therefore true
		// only if all ten fields match, which is the same result equals gives.
		if(equal)
		{
			locationChange = this.location.equalsIgnoreCase(saveset.getLocation());
		}
		
		return locationChange;
	}
	public boolean hasOtherParamsChanged(LegatoSaveset saveset) 
	{
		// Returns true when the nine fields other than location all match, case-insensitively;
		// location is ignored.
		boolean equal = (this.name.equalsIgnoreCase(saveset.getName()) && this.client.equalsIgnoreCase(saveset.getClient()) 
				&& this.saveGroup.equalsIgnoreCase(saveset.getSaveGroup()) && this.status.equalsIgnoreCase(saveset.getStatus()) 
				&& this.level.equalsIgnoreCase(saveset.getLevel()) && this.startTime.equalsIgnoreCase(saveset.getStartTime()) 
				&& this.endTime.equalsIgnoreCase(saveset.getEndTime()) && this.totalSize.equalsIgnoreCase(saveset.getTotalSize()) 
				&& this.getVolume().equalsIgnoreCase(saveset.getVolume()));
		return equal;
	}

	public String getNfiles() {
		return nfiles;
	}

	public void setNfiles(String nfiles) {
		this.nfiles = nfiles;
	}
}
