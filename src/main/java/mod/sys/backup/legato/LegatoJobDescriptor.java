/*
 * Records one backup job: its id, its start time as a string of epoch milliseconds, and flags for
 * completion, new activity and client initiation. None of the setters changes newActivity by
 * itself, unlike LegatoGroupStats. dumpDescriptor writes these fields to the log at info level.
 */
package mod.sys.backup.legato;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class LegatoJobDescriptor
    implements Serializable {

    private static transient Logger m_logger = Logger.getLogger(LegatoJobDescriptor.class.getName());
    
        private static final long serialVersionUID = 748607202225832398L;

	String jobID;
	/**
	 * "0" means the start time is not known, and dumpDescriptor prints it as "0" instead of a
	 * date.
	 */
	String startTime = "0";
    boolean jobCompletion;
    boolean newActivity;
    boolean isClientInitiated;

    public LegatoJobDescriptor() {
        jobID         = "0";
        newActivity   = false;
        jobCompletion = false;
        isClientInitiated = false;
    }

//setters
	public void setJobID(String jobID) {
        this.jobID = jobID;
	}

	public void setStartTime(String startTime) {
        this.startTime = startTime;
	}

	public void setJobCompletion(boolean indicator) {
        jobCompletion = indicator;
	}

	public void setNewActivity(boolean indicator) {
        newActivity = indicator;
	}

//getters
	public String getJobID() {
        return jobID;
	}
    
    public String getStartTime() {
        return startTime;
    }

    public boolean isJobFinished() {
        return jobCompletion;
    }
    
    public boolean isNewActivity() {
        return newActivity;
    }

//utility function(s)
	public void dumpDescriptor() {

	  	String tab = "    ";

		m_logger.info("=> Job descriptor for " + jobID + " <=");
		m_logger.info(tab + "Finished: " + jobCompletion);
		m_logger.info(tab + "New activity: " + newActivity);
  	  	// The parse runs before the "0" test, so startTime must always hold a decimal long. Any
  	  	// other text makes Long.parseLong throw NumberFormatException.
  	  	java.util.Date date = new java.util.Date(Long.parseLong(startTime));
    	m_logger.info(tab + "Start time: " + (!startTime.equals("0")?date.toString():"0")); 
	}

    public boolean isClientInitiated() {
        return isClientInitiated;
    }

    public void setClientInitiated(boolean isClientInitiated) {
        this.isClientInitiated = isClientInitiated;
    }
}
