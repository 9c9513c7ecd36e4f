/*
 * Holds one parsed exception entry: a sequence number, an identifier, a message and a client name,
 * all starting as empty strings. setExceptionStrings splits a raw line into identifier and
 * message. getMessage and getMessage1 read the same field.
 */
package mod.sys.backup.arcserve;

import java.util.StringTokenizer;

public class ARCserveException {

    String number = "";
    String exceptionId = "";
    String message = "";
    String client = "";

    public void setNumber(String number) {
        this.number = number;
    }

    // we need to parse the exception
    public void setExceptionStrings(String value) {
        StringTokenizer st = new StringTokenizer(value);
        if (st.countTokens() >= 1) {
            exceptionId = st.nextToken();
            // The first whitespace-delimited token becomes the ID and the remaining text becomes
            // the message, keeping its leading separator. For "E123 disk full" (length 14, more
            // than 4 + 2) the ID is "E123" and the message is " disk full".
            if (value.length() > (exceptionId.length() + 2)) {
                message = value.substring(exceptionId.length());
            }
        }
        // A line that starts with the word "Failed" has no ID. The word is put back onto the
        // message and the ID becomes "N/A", so "Failed to open" keeps the whole text as its
        // message.
        if (exceptionId.equalsIgnoreCase("Failed")) {
            message = exceptionId + message;
            exceptionId = "N/A";
        }
    }

    public String getExceptionId() {
        return exceptionId;
    }

    public String getMessage1() {
        return message;
    }

    public void setExceptionId(String exceptionId) {
        this.exceptionId = exceptionId;
    }

    public void setMessage1(String message) {
        this.message = message;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getClient() {
        return client;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNumber() {
        return number;
    }
}
