/*
 * Holds one NetVault job record as a TekObject: job id and instance number as Integers, start time
 * as a Long, and every other report field as an unconverted string, each reached through a final
 * getter and setter. The field order follows the column order written in the activity template's
 * FORMAT line, from JOBDEFINITIONID through TARGETMEDIAID.
 */
package mod.sys.backup.bakbone;

import com.tektools.datamodel.TekObject;

/**
 * Value Bean for individual jobs run on the NetVault system
 * Each item represents one line in the NetVault activity report
 */
public class NetVaultJobTO implements TekObject {

	/**
	 * Together with jobInstance this forms the key returned by getKey, so two records with the
	 * same id and instance get the same key.
	 */
	private Integer jobId;
	private Integer jobInstance;
	private String jobTitle;
	private String policyName;
	private String clientName;
	/**
	 * Only this time field is numeric; the end time stays a raw string, so comparing or sorting by
	 * end time needs parsing first.
	 */
	private Long startSystime;
	private String endSystime;
	private String runLength;
	private String exitStatus;
	private String transferSize;
	private String transferRate;
	private String directoryCount;
	private String fileCount;
	private String targetMediaId;

	/*
	   (non-Javadoc)
	   @see com.tektools.datamodel.TekObject#getKey()
	   Concatenate the jobId and jobInstance with a '.' to produce a unique key for each job
	 */
	public String getKey() {
		// Builds the key by string concatenation of the two boxed numbers, so jobId 12 and
		// jobInstance 3 give "12.3"; a null part is rendered as the text "null" rather than
		// throwing, e.g. "null.3".
		return (jobId + "." + jobInstance).trim();
	}

	public final String getClientName() {
		return clientName;
	}

	public final void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public final String getDirectoryCount() {
		return directoryCount;
	}

	public final void setDirectoryCount(String directoryCount) {
		this.directoryCount = directoryCount;
	}

	public final String getEndSystime() {
		return endSystime;
	}

	public final void setEndSystime(String endSystime) {
		this.endSystime = endSystime;
	}

	public final String getExitStatus() {
		return exitStatus;
	}

	public final void setExitStatus(String exitStatus) {
		this.exitStatus = exitStatus;
	}

	public final String getFileCount() {
		return fileCount;
	}

	public final void setFileCount(String fileCount) {
		this.fileCount = fileCount;
	}

	public final Integer getJobId() {
		return jobId;
	}

	public final void setJobId(Integer jobId) {
		this.jobId = jobId;
	}

	public final Integer getJobInstance() {
		return jobInstance;
	}

	public final void setJobInstance(Integer jobInstance) {
		this.jobInstance = jobInstance;
	}

	public final String getJobTitle() {
		return jobTitle;
	}

	public final void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public final String getPolicyName() {
		return policyName;
	}

	public final void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public final String getRunLength() {
		return runLength;
	}

	public final void setRunLength(String runLength) {
		this.runLength = runLength;
	}

	public final Long getStartSystime() {
		return startSystime;
	}

	/**
	 * No null or range check is made here; whatever is set is returned unchanged by
	 * getStartSystime.
	 */
	public final void setStartSystime(Long startSystime) {
		this.startSystime = startSystime;
	}

	public final String getTargetMediaId() {
		return targetMediaId;
	}

	public final void setTargetMediaId(String targetMediaId) {
		this.targetMediaId = targetMediaId;
	}

	public final String getTransferRate() {
		return transferRate;
	}

	public final void setTransferRate(String transferRate) {
		this.transferRate = transferRate;
	}

	public final String getTransferSize() {
		return transferSize;
	}

	public final void setTransferSize(String transferSize) {
		this.transferSize = transferSize;
	}

}
