/*
 * Holds one exception record as plain strings (time, message number, job ID, severity, message,
 * client name and level), each set and read through its own accessor, and writes the record to the
 * log through dumpException. By default time, number and job ID are "0", the other texts are
 * empty, and the level is BU_BEX_EXCEPTION_LEVEL_JOB.
 */
package mod.sys.backup.bex;

import java.util.Date;

import org.apache.log4j.Logger;

public class BEXException implements BEXConstants {
    String time;
    String jobID;
    String msgnum;
    String severity;
    String message;
    String clientName;
    String exceptionLevel = BU_BEX_EXCEPTION_LEVEL_JOB;

    public BEXException() {
	time = "0";
	msgnum = "0";
	jobID = "0";
	clientName = "";
	message = "";
	severity = "";
	exceptionLevel = BU_BEX_EXCEPTION_LEVEL_JOB;
    }

    public void setExceptionTime(String time) {
	this.time = time;
    }

    public void setMessageNumber(String msgnum) {
	this.msgnum = msgnum;
    }

    public void setJobID(String jobID) {
	this.jobID = jobID;
    }

    public void setSeverity(String severity) {
	this.severity = severity;
    }

    public void setMessage(String message) {
	this.message = message;
    }

    public String getExceptionTime() {
	return time;
    }

    public String getMessageNumber() {
	return msgnum;
    }

    public String getJobID() {
	return jobID;
    }

    public String getSeverity() {
	return severity;
    }

    public String getMessage() {
	return message;
    }

    public void dumpException() {
	Logger logger = Logger.getLogger(BEXException.class.getName());
	String tab = "    ";

	logger.info("=> Exception for Job " + jobID + " <=");
	logger.info(tab + "Message number: " + msgnum);
	logger.info(tab + "Severity: " + severity);
	logger.info(tab + "Exception: " +  message);
	// Long.parseLong runs before the "0" check, so a null or non-numeric time throws
	// NumberFormatException after the first four lines are logged; a numeric time is read as
	// milliseconds since the epoch.
	Date date = new Date(Long.parseLong(time));
	logger.info(tab + "Exception time: " + (!"0".equals(time) ? date.toString() : "0"));	
    }


    /**
     * @return Returns the clientName.
     */
    public String getClientName() {
        return clientName;
    }

    /**
     * @param clientName The clientName to set.
     */
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getExceptionLevel() {
        return exceptionLevel;
    }

    public void setExceptionLevel(String exceptionLevel) {
        this.exceptionLevel = exceptionLevel;
    }

}
