/*
 * Holds one exception record of a missed Backup Exec job: job name, client, start time, exception
 * number and message. The missed jobs container writes each record into ent_bu_exceptions. It
 * stores the normalized job name in the groupName column, the start time in the time column, and
 * the client name extracted by BackupUtil along with its looked-up clientDevId. getKey and
 * populateFrom work the same way as in BackupExecMissedJobsDO.
 */
package data.sys.backup.buexec;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import org.apache.log4j.Logger;

/**
 * BackupExecutive missed jobs exception information from log files.
 * 
 */
public class BackupExecMissedJobsExceptionDO extends DataModel implements TekObject {
    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = -4545033862893227866L;
	
    // Class name
    private static final String CN = "BackupExecMissedJobsExceptionDO";

    // Logger for instance of this class
    private static Logger m_Logger = Logger.getLogger(BackupExecMissedJobsExceptionDO.class);
    
    private Long startTime;
    private String jobName;
    private String client;
    private Integer exceptionNum;
    private String exceptionMessage;


    public BackupExecMissedJobsExceptionDO()
    {
        super();
    }
    
    // The key is composed of the job name and the start time
    public String getKey() {
    	// Uses the same key form as the missed job, job name then "|" then start time, so a null
    	// start time throws NullPointerException here.
    	return this.jobName + "|" + this.startTime.toString(); 
    }
    
    public DataModel populateFrom(TekObject obj) {
        String logPrefix = "BackupExecMissedJobsExceptionDO.populateFrom()->";
        // A TekObject of another type is logged and ignored, and the unchanged object is returned.
        if (obj instanceof BackupExecMissedJobsExceptionDO) {
            BackupExecMissedJobsExceptionDO backupExecMissedJobsExceptionDO = (BackupExecMissedJobsExceptionDO) obj;
            this.copyProperties(this, backupExecMissedJobsExceptionDO);
        } else {
        	m_Logger.info("BackupExecMissedJobsExceptionDO.populateFrom()-> Received unexpected TekObject");
        }
        return this;
    }

    public final Long getStartTime() {
        return startTime;
    }
    public final void setStartTime(Long startTime) {
        this.startTime = startTime;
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
    public final Integer getExceptionNum() {
        return exceptionNum;
    }
    public final void setExceptionNum(Integer exceptionNum) {
            this.exceptionNum = exceptionNum;
    }
    public final String getExceptionMessage() {
            return exceptionMessage;
    }
    public final void setExceptionMessage(String exceptionMessage) {
            this.exceptionMessage = exceptionMessage;
    }
}
