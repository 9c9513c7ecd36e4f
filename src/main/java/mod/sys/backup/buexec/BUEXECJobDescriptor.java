package mod.sys.backup.buexec;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracked state of one Backup Exec job log: its file, size and modification time, the job's
 * name, status and times (epoch milliseconds as strings, "0" for not yet seen), its sets and its
 * exceptions. The parsers fill it; BUEXECGenerateXML writes what is new in it.
 */
public class BUEXECJobDescriptor implements BUEXECConstants {

    private String jobFileName;
    private String jobName;
    private String jobStatus;
    private String startTime;
    private String endTime;
    private String driveName;
    private String mediaLabel;
    private String deDuplicationRatio;
    private long jobLogSize;
    private long jobModifiedTime;

    private boolean newJob;
    private boolean isWrongDate;
    private boolean isbackup;
    private boolean jobCompletion;
    private boolean newActivity;
    private boolean jobStatusRead;

    private BUEXECJobExceptions jobExceptions;
    private BUEXECJobSets jobSets;

    /**
     * Set ID to set ID of the sets seen in the job log.
     */
    private Map setIds;

    /**
     * A new job is a backup that is "In Progress", with no name yet. Drive name and media label
     * stay null until the log names them.
     */
    public BUEXECJobDescriptor() {
        jobFileName = "";
        jobName = "";
        jobStatus = "In Progress";
        // "0" marks a start time not yet read. generateBEXECBackupActivity makes no temporary set
        // while the start is "0".
        startTime = "0";
        endTime = "0";
        deDuplicationRatio = null;
        jobLogSize = 0L;
        jobModifiedTime = 0L;
        newJob = false;
        isWrongDate = false;
        isbackup = true;
        jobCompletion = false;
        newActivity = false;
        jobStatusRead = false;
        // While this is null, generateBEXECExceptionsXML writes nothing for the job.
        jobExceptions = null;
        jobSets = null;
        // Only the set ID map exists from the start, so addSet, getSetId and removeSet work before
        // anything else is filled in.
        setIds = new HashMap();
    }

    public String getJobFileName() {
        return jobFileName;
    }

    public void setJobFileName(String jobFileName) {
        this.jobFileName = jobFileName;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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

    /**
     * The deduplication ratio read from the job log, or null when the log gave none.
     */
    public String getDeDuplicationRatio() {
        return deDuplicationRatio;
    }

    public void setDeDuplicationRatio(String deDuplicationRatio) {
        this.deDuplicationRatio = deDuplicationRatio;
    }

    public long getJobLogSize() {
        return jobLogSize;
    }

    public void setJobLogSize(long jobLogSize) {
        this.jobLogSize = jobLogSize;
    }

    public long getJobModifiedTime() {
        return jobModifiedTime;
    }

    public void setJobModifiedTime(long jobModifiedTime) {
        this.jobModifiedTime = jobModifiedTime;
    }

    public boolean isNewJob() {
        return newJob;
    }

    public void setNewJob(boolean newJob) {
        this.newJob = newJob;
    }

    public boolean isWrongDate() {
        return isWrongDate;
    }

    public void setIsWrongDate(boolean isWrongDate) {
        this.isWrongDate = isWrongDate;
    }

    /**
     * False once the log shows the job is not a backup job.
     */
    public boolean isbackup() {
        return isbackup;
    }

    public void setIsbackup(boolean isbackup) {
        this.isbackup = isbackup;
    }

    /**
     * Reads the flag written by setJobCompletion.
     */
    public boolean isJobFinished() {
        return jobCompletion;
    }

    public void setJobCompletion(boolean indicator) {
        this.jobCompletion = indicator;
    }

    public boolean isNewActivity() {
        // generateBEXECBackupActivity writes only while this is true and never clears it itself.
        return newActivity;
    }

    /**
     * Callers must clear this themselves. Writing the activity clears only the flags of the sets.
     */
    public void setNewActivity(boolean indicator) {
        this.newActivity = indicator;
    }

    /**
     * Set when the job's final status was read from the log.
     */
    public void setJobStatusRead(boolean jobStatusRead) {
        // Set by the parsers. This class offers no getter for it.
        this.jobStatusRead = jobStatusRead;
    }

    public BUEXECJobExceptions getJobExceptions() {
        return jobExceptions;
    }

    public void setJobExceptions(BUEXECJobExceptions jobExceptions) {
        this.jobExceptions = jobExceptions;
    }

    /**
     * The job's sets, or null before the first set was added.
     */
    public BUEXECJobSets getJobSets() {
        return jobSets;
    }

    /**
     * Keeps the given set collection as the job's sets; the parsers pass the collection they have
     * just added a set to.
     */
    public void addJobSets(BUEXECJobSets jobSets) {
        // Replaces the held collection; the last collection passed wins.
        this.jobSets = jobSets;
    }

    public void addSet(String key, String setId) {
        // A second put for the same key overwrites the earlier set ID.
        setIds.put(key, setId);
    }

    /**
     * Returns null for a set ID that was never added or was removed.
     */
    public String getSetId(String key) {
        return (String) setIds.get(key);
    }

    /**
     * Removing a key that was never added does nothing.
     */
    public void removeSet(String key) {
        setIds.remove(key);
    }
}
