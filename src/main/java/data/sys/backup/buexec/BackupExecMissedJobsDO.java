/*
 * Holds one missed Backup Exec job record as plain bean properties with final getters and setters.
 * The missed jobs container copies each property into a bexec_activity row. It normalizes the job
 * name, passes the client through BackupUtil.extractClientName and looks up clientDevId from the
 * client. It also adds the end time, or the start time when the end time is 0, to the
 * collectible's sorted timestamp list. getKey joins the job name and start time, and populateFrom
 * hands this object and another instance to the inherited copyProperties.
 */
package data.sys.backup.buexec;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import org.apache.log4j.Logger;

/**
 * BackupExecutive missed jobs information from log files.
 * 
 */
public class BackupExecMissedJobsDO extends DataModel implements TekObject {
    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = -3347015082037920623L;
	
    // Class name
    private static final String CN = "BackupExecMissedJobsDO";

    // Logger for instance of this class
    private static Logger m_Logger = Logger.getLogger(BackupExecMissedJobsDO.class);
    
    /**
     * Stored as the row's Time column and used in getKey, so it must be set before getKey is
     * called.
     */
    private Long startTime;
    private String setName;
    private String jobName;
    /**
     * Raw client text. The container strips it with BackupUtil.extractClientName before storing
     * it, but passes it unchanged to the client id lookup.
     */
    private String client;
    /**
     * The container calls longValue on this and treats 0 as no end time, so it must not be null
     * when the object is inserted.
     */
    private Long endTime;
    private String status;
    private String level;
    private Long files;
    private Long directories;
    private Double totalSizeMB;
    private String drive;
    private String mediaLabel;
    private String setID;
    private String setDescription;
    private String setSource;


    public BackupExecMissedJobsDO()
    {
        super();
    }
    
    // The key is composed of the job name and the start time
    public String getKey() {
    	// For job name Nightly and start time 1000 this returns Nightly|1000. A null job name
    	// gives null|1000, and a null start time throws NullPointerException.
    	return this.jobName + "|" + this.startTime.toString(); 
    }
    
    public DataModel populateFrom(TekObject obj) {
        String logPrefix = "BackupExecMissedJobsDO.populateFrom()->";
        // Any other TekObject leaves this object unchanged and is only logged at info level. This
        // object is returned in both cases.
        if (obj instanceof BackupExecMissedJobsDO) {
            BackupExecMissedJobsDO backupExecMissedJobsDO = (BackupExecMissedJobsDO) obj;
            this.copyProperties(this, backupExecMissedJobsDO);
        } else {
        	m_Logger.info("BackupExecMissedJobsDO.populateFrom()-> Received unexpected TekObject");
        }
        return this;
    }

    public final Long getStartTime() {
        return startTime;
    }
    public final void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
    public final String getSetName() {
        return setName;
    }
    public final void setSetName(String setName) {
            this.setName = setName;
    }
    public final String getJobName() {
        return jobName;
    }
    public final void setJobName(String jobName) {
        this.jobName = jobName;
    }
    public final String getClient() {
        return client;
    }
    public final void setClient(String client) {
        this.client = client;
    }
    public final Long getEndTime() {
        return endTime;
    }
    public final void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
    public final String getStatus() {
        return status;
    }
    public final void setStatus(String status) {
        this.status = status;
    }
    public final String getLevel() {
        return level;
    }
    public final void setLevel(String level) {
        this.level = level;
    }
    public final Long getFiles() {
        return files;
    }
    public final void setFiles(Long files) {
        this.files = files;
    }
    public final Long getDirectories() {
          return directories;
    }
    public final void setDirectories(Long directories) {
          this.directories = directories;
    }
    public final Double getTotalSizeMB() {
          return totalSizeMB;
    }
    public final void setTotalSizeMB(Double totalSizeMB) {
          this.totalSizeMB = totalSizeMB;
    }
    public final String getDrive() {
          return drive;
    }
    public final void setDrive(String drive) {
          this.drive = drive;
    }
    public final String getMediaLabel() {
        return mediaLabel;
    }
    public final void setMediaLabel(String mediaLabel) {
        this.mediaLabel = mediaLabel;
    }
    public final String getSetID() {
          return setID;
    }
    public final void setSetID(String setID) {
          this.setID = setID;
    }
    public final String getSetDescription() {
        return setDescription;
    }
    public final void setSetDescription(String setDescription) {
        this.setDescription = setDescription;
    }
    public final String getSetSource() {
        return setSource;
    }
    public final void setSetSource(String setSource) {
        this.setSource = setSource;
    }
}
