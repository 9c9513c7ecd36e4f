/*
 * Holds the per-job values parsed from an ARCserve log, on top of the fields it inherits from
 * ARCserveBackupStats. These are the scheduled time, group and tape IDs, outcome, end time, two
 * progress flags, and optional links to a backup summary and an exception list. ARCserveJobs
 * stores instances keyed by the inherited job ID, so that ID must be set before a job is added.
 */
package mod.sys.backup.arcserve;

/**
 * This class is used to store information needed to be associated with each
 * ArcServe Job detected in the log.
 */
public class ARCserveJobStats extends ARCserveBackupStats {
	// Unique members
	String scheduledTime;
	String groupID;
	String tapeID;
	String outcome;
	boolean isMainLogSummaryLineReached;
	boolean isWrongDate;
	
	String endTime;
	// Objects
	ARCserveBackupSummary jobSummary = null;
	ARCserveSessionExceptions jobExceptions = null;
	
	public ARCserveJobStats() {
		// The string IDs and the scheduled time default to "0" and the outcome to empty.
		// jobSummary and endTime stay null until their setters run, so readers must check them for
		// null.
		scheduledTime = "0";
		tapeID = "0";
		groupID = "0";
		outcome = "";
		jobExceptions = null;
		isMainLogSummaryLineReached = false;
		isWrongDate = false;
	}

	public void setScheduledTime(String scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void setTapeID(String tapeID) {
		this.tapeID = tapeID;
	}

	public void setOutcome(String outcome) {
		this.outcome = outcome;
	}

	public void setJobBackupSummary(ARCserveBackupSummary summary) {
		jobSummary = summary;
	}

	public void setJobExceptions(ARCserveSessionExceptions exceptions) {
		jobExceptions = exceptions;
	}

	public String getScheduledTime() {
		return scheduledTime;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getTapeID() {
		return tapeID;
	}

	public String getOutcome() {
		return outcome;
	}

	public ARCserveBackupSummary getJobBackupSummary() {
		return jobSummary;
	}

	public ARCserveSessionExceptions getJobExceptions() {
		return jobExceptions;
	}

	public boolean isMainLogSummaryLineReached() {
		return isMainLogSummaryLineReached;
	}

	public void setIsMainLogSummaryLineReached(boolean isMainLogSummaryLineReached) {
		this.isMainLogSummaryLineReached = isMainLogSummaryLineReached;
	}

	public boolean isWrongDate() {
		return isWrongDate;
	}
	
	public void setIsWrongDate(boolean isWrongDate) {
		this.isWrongDate = isWrongDate;
	}

	/**
	 * Overrides the inherited accessor so that it reads this class's own endTime field.
	 */
	@Override
	public String getEndTime() {
		return endTime;
	}

	@Override
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
