package data.sys.backup.commvault;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import mod.sys.backup.util.BackupUtil;

/**
 * One CommVault backup job (completed or in progress) of the "activity" record, filled by
 * CommVaultActivityDataGatherer; CommVaultActivityContainer writes it to commvault_jobs. Times are
 * ms since the epoch as text.
 */
public class CommVaultJobDetailsDO extends DataModel implements TekObject {

	private static final long serialVersionUID = -1395136185001628945L;
	private String jobid;
	private String clientName;
	private String agent;
	private String backupSet;
	private String subclient;
	private String storagePolicy;
	private String type;
	private String status;
	/**
	 * Every field is kept as text, counts and times included, so a caller that needs numbers has
	 * to parse them.
	 */
	private String time;
	private String endTime;
	private String size;
	private String objects;
	private String failed;

	/**
	 * After the generic populate, the client name is passed through appendClientIP, so callers
	 * see the changed name.
	 */
	public DataModel populateFrom(TekObject obj) {
		// This must come first: appendClientIP works on whatever client name populate left in the
		// field.
		DataModel dm = populate(true, obj);
		// The name changes on every call. Calling populateFrom again on the same object without a
		// fresh name from obj passes an already changed name through appendClientIP.
		clientName = BackupUtil.appendClientIP(clientName);
		// The field already holds this value; the setter only stores it again.
		setClientName(clientName);
		return dm;
	}

	/**
	 * No key is given for this object.
	 */
	public String getKey() {
		return null;
	}

	/**
	 * @return the job id
	 */
	public String getJobid() {
		return jobid;
	}

	/**
	 * @param jobid the job id to set
	 */
	public void setJobid(String jobid) {
		this.jobid = jobid;
	}

	/**
	 * @return the client name (with the client IP appended)
	 */
	public String getClientName() {
		return clientName;
	}

	/**
	 * @param clientName the client name (with the client IP appended) to set
	 */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * @return the agent (application type)
	 */
	public String getAgent() {
		return agent;
	}

	/**
	 * @param agent the agent (application type) to set
	 */
	public void setAgent(String agent) {
		this.agent = agent;
	}

	/**
	 * @return the backup set
	 */
	public String getBackupSet() {
		return backupSet;
	}

	/**
	 * @param backupSet the backup set to set
	 */
	public void setBackupSet(String backupSet) {
		this.backupSet = backupSet;
	}

	/**
	 * @return the subclient
	 */
	public String getSubclient() {
		return subclient;
	}

	/**
	 * @param subclient the subclient to set
	 */
	public void setSubclient(String subclient) {
		this.subclient = subclient;
	}

	/**
	 * @return the storage policy
	 */
	public String getStoragePolicy() {
		return storagePolicy;
	}

	/**
	 * @param storagePolicy the storage policy to set
	 */
	public void setStoragePolicy(String storagePolicy) {
		this.storagePolicy = storagePolicy;
	}

	/**
	 * @return the backup type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the backup type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the job status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the job status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the job start time in ms
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time the job start time in ms to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return the job end time in ms
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the job end time in ms to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the written size in MB
	 */
	public String getSize() {
		return size;
	}

	/**
	 * @param size the written size in MB to set
	 */
	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * @return the number of files
	 */
	public String getObjects() {
		return objects;
	}

	/**
	 * @param objects the number of files to set
	 */
	public void setObjects(String objects) {
		this.objects = objects;
	}

	/**
	 * @return the number of failed files
	 */
	public String getFailed() {
		return failed;
	}

	/**
	 * @param failed the number of failed files to set
	 */
	public void setFailed(String failed) {
		this.failed = failed;
	}
}
