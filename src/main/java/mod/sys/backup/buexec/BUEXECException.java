package mod.sys.backup.buexec;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * A single BUEXEC exception entry.
 *
 */
public class BUEXECException implements BUEXECConstants {

    /**
     * Per-instance logger, used only by dumpException.
     */
    private Logger m_Logger = Logger.getLogger(BUEXECException.class.getName());

    // Time of the exception, in milliseconds
    String time;
    /**
     * All fields are strings, including the numeric ones, and are package-visible without private.
     */
    String setID;
    String msgnum;
    String severity;
    String message;

    // Name of client
    String clientName;

    // Source of this file
    String source;

    // Level of exception, could be Job or Set
    String exceptionLevel = "Job";

    /**
     * Defaults are "0" for time, message number and set ID and "" for text fields, so getters
     * never return null unless a setter was given null.
     */
    public BUEXECException() {
        time = "0";
        msgnum = "0";
        setID = "0";
        source = "";
        clientName = "";
        message = "";
        severity = "";
        exceptionLevel = "Job";
    }

    /**
     * Expected as epoch milliseconds in decimal text, because dumpException parses it with
     * Long.parseLong.
     */
    public void setExceptionTime(String time) {
        this.time = time;
    }

    public void setMessageNumber(String msgnum) {
        this.msgnum = msgnum;
    }

    public void setSetID(String setID) {
        this.setID = setID;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExceptionTime() {
        return this.time;
    }

    public String getMessageNumber() {
        return this.msgnum;
    }

    public String getSetID() {
        return this.setID;
    }

   public String getSeverity() {
       return this.severity;
   }

   public String getMessage() {
        return this.message;
   }

   public void dumpException() {

       String tab = "    ";

        m_Logger.info("=> Exception for Set " + setID + " <=");

        m_Logger.info(tab + "Message number: " + msgnum);
        m_Logger.info(tab + "Severity: " + severity);
        m_Logger.info(tab + "Exception: " + message);

        // Parsed before the "0" check, so a time that is not a decimal long, such as "", throws
        // NumberFormatException even when the other lines were logged. "0" parses to the epoch but
        // prints as "0".
        Date exceptionDate = new Date(Long.parseLong(this.time));
        m_Logger.info(tab + "Exception time: " + (!"0".equals(time) ? exceptionDate.toString() : "0"));
    }

    /**
     * Get name of client this exception pertains to.
     * @return Returns the clientName.
     */
    public String getClientName() {
        return clientName;
    }

    /**
     * Set name of client this exception pertains to.
     * @param clientName The client name to set.
     */
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Returns the exceptionLevel - Job/Set.
     * @return Returns the exceptionLevel.
     */
    public String getExceptionLevel() {
        return exceptionLevel;
    }

    /**
     * Set an exception level for this exception entry.
     * We could have either a Job or Set level.
     * @param exceptionLevel Sets the exceptionLevel to the value passed.
     */
    public void setExceptionLevel(String exceptionLevel) {
        // Nothing limits the value to "Job" or "Set"; any string is kept.
        this.exceptionLevel = exceptionLevel;
    }

    /**
     * Get source file from which exception was parsed.
     * @return Returns the source.
     */
    public String getSource() {
        return source;
    }

    /**
     * Set source file from which exception was parsed.
     * @param source The source file name to set.
     */
    public void setSource(String source) {
        this.source = source;
    }

}
