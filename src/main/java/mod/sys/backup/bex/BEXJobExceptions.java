/*
 * Keeps a job's exceptions in the order they were added and counts them by severity as they
 * arrive. A sequence number saved by the caller is compared with the list size, so the caller can
 * tell whether exceptions arrived since it last looked.
 */
package mod.sys.backup.bex;

import java.util.ArrayList;

/**
 * Collection of BEX job exceptions
 * See BEXException.java for description of BEX job exception
 */
public class BEXJobExceptions implements BEXConstants{

    ArrayList exceptions;

    int lastNum;
    int totalErrors;
    int totalFatalErrors;
    int totalWarnings = 0;

    public BEXJobExceptions(){
        exceptions = new ArrayList();
        totalFatalErrors = 0;
        totalErrors = 0;
        lastNum = 0;
    }

    /**
     * Severity is matched case-sensitively against "Error", "Fatal" and "Warning"; an exception
     * with any other or a null severity is still stored but adds to no total.
     */
    public void addException(BEXException exception){
        exceptions.add(exception);
        String severity = exception.getSeverity();
        if (severity != null) {
            if (severity.equals("Error")) {
                ++totalErrors;
            }
            else if (severity.equals("Fatal")) {
                ++totalFatalErrors;
            }
            else if (severity.equals("Warning")) {
                ++totalWarnings;
            }
        }
    }

    public int getNumberExceptions(){
        return exceptions.size();
    }

    public int getTotalErrors() {
        return totalErrors;
    }

    public int getTotalFatalErrors() {
        return totalFatalErrors;
    }

    public int getTotalWarnings() {
        return totalWarnings;
    }

    /**
     * nth is a zero-based index in order of addition, and must be below getNumberExceptions.
     */
    public BEXException getException(int nth){
        return (BEXException)exceptions.get(nth);
    }

    public int getSeqNum(){
        return lastNum;
    }

    public void saveSeqNum(int lastNum){
        this.lastNum = lastNum;
    }

    /**
     * For example, after saveSeqNum(3) and two more additions the size is 5, so this returns true
     * until the caller saves 5.
     */
    public boolean isNewException(){
        return ( exceptions.size() > lastNum ? true : false );
    }

    /**
     * Warnings alone do not count as errors here.
     */
    public boolean isErrors(){
        return (totalErrors != 0 || totalFatalErrors != 0 ? true : false);
    }

    public void dumpJobExceptions(){

        for (int i=0; i<exceptions.size(); i+=1){
            ((BEXException)exceptions.get(i)).dumpException();
        }

    }

    /**
     * Only the list is emptied; the severity totals and the saved sequence number keep their
     * values, so isNewException stays false until the list grows past that number again.
     */
    public void clearAllExceptions(){

         if (exceptions != null  && exceptions.size() > 0 ){
             exceptions.clear();
         }

    }





}
