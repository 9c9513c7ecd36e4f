/*
 * Value holder for one backup trap, filled in one of two shapes: a message-pattern trap (filter,
 * message and report count) or a threshold trap (server name and threshold percentage, optionally
 * with library and media type). Fields that the chosen constructor does not set keep their
 * defaults, null for strings and 0 for numbers, until a setter fills them. The log source, time
 * stamp and backup server type are set in every shape.
 */
package mod.sys.backup.util;

public class BackupTrap {
	private String filter; //Info Messge Pattern Filter
	private String msg; //Info Messge Pattern Message
	private int number; //Info Messge Pattern Number to Report Exceptions
	private String timeStamp; // Message TimeStamp
	private String logSource; // Source File Trap Generated
	private int buServerType; // Backup Server Trap Pattern Belongs
	private float thresholdPercentage; // Threshold Percentage
	private String buServerName; // Backup Server Name

	private String libraryName; //Library Name
	private String mediaType; // Media Type
	
	/**
	 * Message-pattern shape: buServerName, thresholdPercentage, libraryName and mediaType are left
	 * unset.
	 */
	public BackupTrap(String filter, String msg, int number, String timeStamp, String logSource, int buServerType) {
		this.filter = filter;
		this.msg = msg;
		this.number = number;
		this.timeStamp = timeStamp;
		this.logSource = logSource;
		this.buServerType = buServerType;
	}

	/**
	 * Threshold shape that also records which library and media type the threshold applies to;
	 * filter, msg and number stay unset.
	 */
	public BackupTrap(String serverName, String timeStamp, float thresholdpercentage, String logSource, int buServerType, String libraryName, String mediaType) {
		this.buServerName = serverName;
		this.timeStamp = timeStamp;
		this.thresholdPercentage = thresholdpercentage;
		this.logSource = logSource;
		this.buServerType = buServerType;
		this.libraryName = libraryName;
		this.mediaType = mediaType;	
	}

	/**
	 * Threshold shape without library details, so libraryName and mediaType stay null and callers
	 * reading them must allow for that.
	 */
	public BackupTrap(String serverName, String timeStamp, float thresholdpercentage, String logSource, int buServerType) {
		this.buServerName = serverName;
		this.timeStamp = timeStamp;
		this.thresholdPercentage = thresholdpercentage;
		this.logSource = logSource;
		this.buServerType = buServerType;	
	}


	public String getFilter() {
		return filter;
	}


	public void setFilter(String filter) {
		this.filter = filter;
	}


	public String getMsg() {
		return msg;
	}


	public void setMsg(String msg) {
		this.msg = msg;
	}


	public int getNumber() {
		return number;
	}


	public void setNumber(int number) {
		this.number = number;
	}



	

	public String getTimeStamp() {
		return timeStamp;
	}


	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}


	public int getBuServerType() {
		return buServerType;
	}


	public void setBuServerType(int buServerType) {
		this.buServerType = buServerType;
	}


	public String getLogSource() {
		return logSource;
	}


	public void setLogSource(String logSource) {
		this.logSource = logSource;
	}


	public float getThresholdPercentage() {
		return thresholdPercentage;
	}


	public void setThresholdPercentage(float thresholdPercentage) {
		this.thresholdPercentage = thresholdPercentage;
	}


	public String getBuServerName() {
		return buServerName;
	}


	public void setBuServerName(String buServerName) {
		this.buServerName = buServerName;
	}


	public String getLibraryName() {
		return libraryName;
	}


	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}


	public String getMediaType() {
		return mediaType;
	}


	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}




	

}
