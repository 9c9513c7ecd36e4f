package mod.sys.backup.buexec;

import java.util.ArrayList;

/**
 * The exceptions of one Backup Exec job, in the order they were added. seqNum counts the
 * exceptions already written to the exceptions XML, so only those from seqNum on are new.
 */
public class BUEXECJobExceptions implements BUEXECConstants {

    ArrayList exceptions;

    /**
     * Indexes below seqNum count as written. It is set only through saveSeqNum, which is not
     * checked against the list size.
     */
    int seqNum;

    public BUEXECJobExceptions() {
        exceptions = new ArrayList();
        seqNum = 0;
    }

    public void addException(BUEXECException exception) {
        exceptions.add(exception);
    }

    public int getNumberExceptions() {
        return exceptions.size();
    }

    /**
     * Returns null when nth is not the index of a held exception.
     */
    public BUEXECException getException(int nth) {
        if (nth < 0 || nth >= exceptions.size()) {
            return null;
        }
        return (BUEXECException) exceptions.get(nth);
    }

    /**
     * Removes the exception at index nth; the ones after it move down by one.
     */
    public void removeException(int nth) {
        // Removing an exception below seqNum shifts an unwritten one down into the written range.
        if (nth >= 0 && nth < exceptions.size()) {
            exceptions.remove(nth);
        }
    }

    public int getSeqNum() {
        return seqNum;
    }

    public void saveSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }
}
