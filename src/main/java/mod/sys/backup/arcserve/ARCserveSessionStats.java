/*
 * Holds the per-session values parsed from an ARCserve log, on top of the ARCserveBackupStats
 * fields. These are the session ID, status, volume and backup type, flags for errors, warnings, a
 * written session XML and a final status, and optional links to a summary and an exception list.
 * ARCserveSessions stores these keyed by job and session ID, and reads the session ID and backup
 * type while doing so.
 */
package mod.sys.backup.arcserve;

/**
 * This class is used to store information needed to be associated with each
 * ArcServe Session detected in the log.
 */
public class ARCserveSessionStats extends ARCserveBackupStats {
	// Unique members
	String sessionID;
	String sessionStatus;

	// Objects
	ARCserveBackupSummary sessionSummary = null;
	ARCserveSessionExceptions sessionExceptions = null;

	String volume;

	boolean isSessionStatusXmlWritten;
	boolean isFinalSessionStatusSet;
	boolean isWarningPresent;
	boolean isErrorsPresent;

	private String backupType;
	
	public ARCserveSessionStats() {
		// ARCserveSessions.addSessionStats treats the default "0" as no ID. Unless the backup type
		// is "Copy", it replaces the ID with a negative counter value such as "-1.0" and keys the
		// entry on that.
		sessionID = "0";
		isSessionStatusXmlWritten = false;
		isFinalSessionStatusSet = false;
		sessionStatus = "";
		volume = "";
		isWarningPresent = false;
		isErrorsPresent = false;
		// With the default "N/A" type, a session still at ID "0" is always renumbered when added.
		backupType = "N/A";
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setSessionBackupSummary(ARCserveBackupSummary summary) {
		sessionSummary = summary;
	}

	public void setSessionExceptions(ARCserveSessionExceptions exceptions) {
		sessionExceptions = exceptions;
	}

	public String getSessionID() {
		return sessionID;
	}

	public ARCserveBackupSummary getSessionBackupSummary() {
		return sessionSummary;
	}

	public ARCserveSessionExceptions getSessionExceptions() {
		return sessionExceptions;
	}

	public String getSessionStatus() {
		return sessionStatus;
	}

	public void setSessionStatus(String sessionStatus) {
		this.sessionStatus = sessionStatus;
	}

	// Volume of the session
	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	// determines whether session.xml was written
	public boolean isSessionStatusXmlWritten() {
		return isSessionStatusXmlWritten;
	}

	public void setIsSessionStatusXmlWritten(boolean isSessionStatusXmlWritten) {
		this.isSessionStatusXmlWritten = isSessionStatusXmlWritten;
	}

	// determines whether final completion code for session is set
	public boolean isFinalSessionStatusSet() {
		return isFinalSessionStatusSet;
	}

	public void setIsFinalSessionStatusSet(boolean isFinalSessionStatusSet) {
		this.isFinalSessionStatusSet = isFinalSessionStatusSet;
	}

	// Whether errors or warnings were seen for the session
	public boolean isErrorsPresent() {
		return isErrorsPresent;
	}

	public void setIsErrorsPresent(boolean isErrorsPresent) {
		this.isErrorsPresent = isErrorsPresent;
	}

	public boolean isWarningPresent() {
		return isWarningPresent;
	}

	public void setIsWarningPresent(boolean isWarningPresent) {
		this.isWarningPresent = isWarningPresent;
	}

	public String getBackupType() {
		return this.backupType;
	}

	/**
	 * Set this before adding the session to ARCserveSessions, since the "Copy" check there reads
	 * it.
	 */
	public void setBackupType(String backupType) {
		this.backupType = backupType;
	}

}
