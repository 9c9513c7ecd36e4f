/*
 * Holds the log parser's progress between runs: a state code, a timestamp string, line positions
 * in the mlog and dlog files, the current save group and a year string. getInstance lazily creates
 * one shared instance, though the public constructor also allows separate ones. The accessors only
 * store and return values, and dumpState logs them all at info level.
 */
package mod.sys.backup.legato;

import data.sys.backup.BuModuleConstants;

import java.util.Date;

import org.apache.log4j.Logger;

public class LegatoParserState implements LegatoLogConstants, BuModuleConstants {
    static LegatoParserState singleton;
    private Logger m_logger = Logger.getLogger(LegatoParserState.class.
                                               getName());


    int state = 0;
    String timestamp;
    long mlogLineNumber;
    long dlogLineNumber;
    String savegrp;
    String year = "0";


    public LegatoParserState() {
        // "0" acts as a marker for "no timestamp yet" and is printed literally by dumpState.
        timestamp = "0";
        dlogLineNumber = 0;
        mlogLineNumber = 0;
        savegrp = "";
    }

    /**
     * The first call creates the shared instance, and every later call returns that same object.
     */
    public static LegatoParserState getInstance() {
        if (singleton == null) {
            singleton = new LegatoParserState();
        }
        return singleton;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setMlogLineNumber(long mlogLineNumber) {
        this.mlogLineNumber = mlogLineNumber;
    }

    public void setDlogLineNumber(long dlogLineNumber) {
        this.dlogLineNumber = dlogLineNumber;
    }

    public void setSaveGroup(String savegrp) {
        this.savegrp = savegrp;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getState() {
        return state;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public long getMlogLineNumber() {
        return mlogLineNumber;
    }

    public long getDlogLineNumber() {
        return dlogLineNumber;
    }

    public String getSaveGroup() {
        return savegrp;
    }

    public String getYear() {
        return year;
    }

    public void dumpState() {

        String tab = "    ";

        m_logger.info("=> Parser state: " + state + " <=");
        m_logger.info(tab + "mlog line #: " + mlogLineNumber);
        m_logger.info(tab + "dlog line #: " + dlogLineNumber);
        m_logger.info(tab + "Savegroup: " + savegrp);
        m_logger.info(tab + "year: " + year);
        // The timestamp must be a decimal count of milliseconds since the epoch. A non-numeric
        // value makes Long.parseLong throw NumberFormatException before anything else is logged.
        Date date = new Date(Long.parseLong(timestamp));
        m_logger.info(tab + "Timestamp: " +
                      ( (!"0".equals(timestamp)) ? date.toString() : "0"));
    }
}
