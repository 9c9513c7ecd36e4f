/*
 * Holds one NetBackup error record (time, client, class, type, severity and message) as strings
 * and writes it to the log. Despite its name it is a plain serializable bean, not a Throwable, so
 * it can be passed around but never thrown.
 */
package mod.sys.backup.nbu;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class NBUException
    implements Serializable
{
    String time;
    String klass;
    String client;
    String type;
    String severity;
    String message;

    /**
     * Every field starts non-null: the text fields are empty, and time is "0", which dumpException
     * prints literally instead of as a date.
     */
    public NBUException(){
        message = "";
        severity = "";
        type = "";
        client = "";
        klass = "";
        time = "0";
    }

    // PUBLIC SETTERS
    public void setExceptionTime (String exceptionTime) {
        time = exceptionTime;
    }
    public void setClient (String clientID) {
        client = clientID;
    }
    public void setClassID (String classID) {
        klass = classID;
    }
    public void setType (String exceptionType) {
        type = exceptionType;
    }
    public void setSeverity (String thisSev) {
        severity = thisSev;
    }
    public void setMessage (String thisMsg) {
        message = thisMsg;
    }

    // PUBLIC GETTERS
    public String getExceptionTime () {
        return time;
    }
    public String getClient () {
        return client;
    }
    public String getClassID () {
        return klass;
    }
    public String getType () {
        return type;
    }
    public String getSeverity () {
        return severity;
    }
    public String getMessage () {
        return message;
    }

    public void dumpException() {

        Logger logger = Logger.getLogger(NBUException.class.getName());
        String tab = "    ";

        logger.info ("=> Exception for client " + client +" <=");
        logger.info (tab + "Class: " + klass);
        logger.info (tab + "Type: " + type);
        logger.info (tab + "Severity: " + severity);
        logger.info (tab + "Exception: " + message);
        // time must hold a decimal count of milliseconds since the epoch. Long.parseLong throws
        // NumberFormatException for any other value, including null, and it runs before the "0"
        // check on the next line.
        Date date = new Date(Long.parseLong(time));
        // "0" is printed as-is rather than as the epoch. Any other value goes through
        // Date.toString in the default time zone; for example, "1000" prints a moment one second
        // after the epoch.
        logger.info (tab + "Exception time: " + ((!"0".equals(time)) ? date.toString() : "0" ) );

    }
}
