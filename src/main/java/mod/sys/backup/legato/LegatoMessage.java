package mod.sys.backup.legato;

import org.apache.log4j.Logger;

/**
 * The instance of this object will represent a Legato message.
 * It will store:
 * 1. timeStamp
 * 2. serverName
 * 3. logMessage
 * 4. saveGrp
 * 5. logMsgType
 * 6. logInfo
 * 
 * 
 */
public class LegatoMessage {
    private static Logger m_logger = Logger.getLogger(LegatoMessage.class.getName());

    private String timeStampStr_;

    /** Name of the server that wrote the message. */
    private String serverName_;
    private String userId_;
    private String logInfo_;

    /** The message text */
    private String logMessage_;
    
    /** Will be set when the message in error */
    private boolean errorMark_ = false;
    
    private String hostName_;
    
    private String pathName_;
    
    private String saveGrp_;
    private String logMsgType_;

    /** Start line number in the log file */
    private int lineNumber_;
    
    /** The error code from the logMessage */
    private int trapNumber_ = -1;
    
    /** Number of lines in the log file for this error */
    private int lineSpan = 1;
    
    
    /**
     * Shared instance, reused for each message and cleared via resetState().
     */
    static LegatoMessage singleton = null; 
        
    
    /**
     * Clears the per-message values of the shared instance so that values
     * from a previous message are not used incorrectly.
     */
    public void resetState() {
        // Only the per-message flags and positions are cleared here; timestamp, server, user, save
        // group, type, info and message text keep their old values until a setter overwrites them.
        singleton.errorMark_ = false;
        singleton.hostName_ = null;
        singleton.pathName_ = null;
        singleton.lineNumber_ = 0;
        // -1 means no error code was found in the message.
        singleton.trapNumber_ = -1;
        // A message starts out spanning one line, and each appended line adds one.
        singleton.lineSpan = 1;
    }
    
    /**
     * Returns an instance of this singleton
     * 
     */
    public static LegatoMessage getInstance() {
        // Creation is not synchronized, so two threads calling this at first use could each create
        // an instance.
        if (singleton == null) {
            singleton = new LegatoMessage();
        }
            
        return singleton;
    }
    
    /** Sets the timestamp string. */
    public void setTimeStampStr(String date) {
        timeStampStr_ = date;
    }

    /** Gets the timestamp string. */
    public String getTimeStampStr() {
        return timeStampStr_;
    }
    
    public void setServerName(String serverName) {
        this.serverName_ = serverName;
    }
    /**
     * @param userId The userId_ to set.
     */
    public void setUserId(String userId) {
        this.userId_ = userId;
    }
    /**
     * @param logInfo The logInfo_ to set.
     */
    public void setLogInfo(String logInfo) {
        this.logInfo_ = logInfo;
    }
    /**
     * @param logMessage The logMessage_ to set.
     */
    public void setLogMessage(String logMessage) {
        this.logMessage_ = logMessage;
    }
    /**
     * @return Returns the logMessage_.
     */
    public String getLogMessage() {
        return logMessage_;
    }
    /**
     * Set the errorMark_ value - set true if there is a warning
     * or error in the message
     */
    public void setErrorMark(boolean errorMark) {
        this.errorMark_ = errorMark;
    }
    /**
     * @param hostName The hostName_ to set.
     */
    public void setHostName(String hostName) {
        this.hostName_ = hostName;
    }
    /**
     * @return Returns the hostName_.
     */
    public String getHostName() {
        return hostName_;
    }
    
    public String getPathName() {
        return pathName_;
    }
    
    public void setPathName(String pathName) {
        pathName_ = pathName;
    }
    
    /**
     * @param saveGroup The name of savegroup that wrote this message.
     */
    public void setSaveGroup(String saveGroup) {
        saveGrp_ = saveGroup;
    }
    /**
     * The name of savegroup that wrote this message.
     * 
     * @return The name of savegroup that wrote this message.
     */
    public String getSaveGroup() {
        return saveGrp_;
    }
    /**
     * @param logMsgType The logMsgType_ to set.
     */
    public void setLogMsgType(String logMsgType) {
        this.logMsgType_ = logMsgType;
    }
    /**
     * @return Returns the logMsgType_.
     */
    public String getLogMsgType() {
        return logMsgType_;
    }
    
    /**
     * @param lineNumber The line number of the start of this message 
     * in the log file.
     */
    public void setLineNumber(int lineNumber) {
        lineNumber_ = lineNumber;
    }
    
    /**
     * @return Returns the line number of the start of this message 
     * in the log file.
     */
    public int getLineNumber() {
        return lineNumber_;
    }
    
    @Override
    public String toString() {
        // The format is "line : timestamp server:message", and fields that were never set print as
        // "null".
        StringBuffer bf = new StringBuffer();
        bf.append(lineNumber_);
        bf.append(" : ");
        bf.append(timeStampStr_);
        bf.append(' ');
        bf.append(serverName_);
        bf.append(':');
        bf.append(logMessage_);
        return bf.toString();
    }
    
    public void appendToLogMessage(String additionalLine) {
        if (logMessage_ == null) {
            logMessage_ = "";
        }
        // Each call counts one more log line, so call this once for each continuation line and not
        // for the first line.
        lineSpan++;
        // The line is added as given, with no separator, so any spacing or newline must already be
        // in additionalLine; a null argument adds the text "null".
        logMessage_ = logMessage_ + additionalLine;
    }
    
    public void dumpLogMessage() {
        String tab = "    ";
        // Everything is written at debug level, so nothing appears unless debug logging is enabled
        // for this class.
        m_logger.debug("=> Log Message for line # " + lineNumber_ + " <=");
        m_logger.debug(tab + "timeStamp: " + timeStampStr_);
        m_logger.debug(tab + "serverName: " + serverName_);
        m_logger.debug(tab + "saveGroup: " + saveGrp_);
        m_logger.debug(tab + "hostName: " + hostName_);
        m_logger.debug(tab + "userID: " + userId_);
        m_logger.debug(tab + "logMsgType: " + logMsgType_);
        m_logger.debug(tab + "logInfo: " + logInfo_);
        m_logger.debug(tab + "logMessage: " + logMessage_);
        m_logger.debug(tab + "pathName: " + pathName_);
        m_logger.debug(tab + "errorMark: " + errorMark_);
    }
    
    /**
     * Gets the trapNumber_ of the error code from the logMessage if one exists
     * 
     * @return int representing the error code number
     */
    public int getTrapNumber() {
        return trapNumber_;
    }
    /**
     * Sets the trapNumber_ of the error code from the logMessage if one exists
     * 
     * @param trapNumber int representing the error code number
     */
    public void setTrapNumber(int trapNumber) {
        trapNumber_ = trapNumber;
    }
    /**
     * Gets the number of lines in the log file for this message
     * 
     * @return int Number of lines in the log file for this message
     */
    public int getLineSpan() {
        return lineSpan;
    }
}
