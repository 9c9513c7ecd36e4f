/*
 * Holds what is known about one backup job while a log is parsed: text fields that start at "0",
 * "", "In Progress", "Unknown" or "N/A", a collection of exceptions, a collection of tasks, a map
 * of task keys to ids and a map of tapes to drives. The setters for start, end and run time and
 * for total tape also raise newActivity, and only setNewActivity clears it, so a caller can set it
 * false after reporting and later see whether any of those four values changed. isNewTaskActivity
 * asks the same of each task. Descriptors compare and hash by jobID alone, so they can serve as
 * keys or set members.
 */
package mod.sys.backup.bex;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class BEXJobDescriptor {

    String jobID;               // BEX job id-number
    String jobName;             // job name
    String jobType;             // job type
    String startTime;           // job start time
    String endTime;             // job end time
    String runTime;             // job run time
    String totalTape;           // total data on tapes by job
    String lastTask;            // last active task

    String jobStatus;
    String retentionDays;
    /**
     * Kept as a number, unlike the text time fields, and 0 until setExpireDate is called.
     */
    long expireDate;       // date and time when this job expires
    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Set when the parser reads in the log file that the job was finished
     */
    boolean jobCompletion;

    boolean newActivity;


    BEXJobExceptions jobExceptions;
    BEXJobTasks      jobTasks;
    /**
     * Keys are tape identifiers, either a bare volser or "volser --> partition" text, and values
     * are drive names; getDrives and getDrivePartFromVolser both read this map.
     */
    private Map tapeToDriveMap = null;
    /**
     * Maps a caller's task key to a task id string; read by getTaskId and removeTask.
     */
    Map tasksId = null;
    private int tskRetry; // for showing if a copy job failed and retried after that
    private String retCode; // for terminated job the return code

    private Logger m_Logger = Logger.getLogger(BEXJobDescriptor.class.getName());

    public BEXJobDescriptor(){
        totalTape = "0";
        lastTask =  "0";
        runTime =   "0";
        endTime =   "0";
        startTime = "0";
        jobID =     "0";
        jobType =   "";
        jobName =   "";
        jobExceptions = null;
        jobTasks = null;
        jobCompletion = false;
        newActivity = false;
        jobStatus = "In Progress";
        expireDate = 0;
        tasksId = new HashMap();
        retentionDays = "Unknown";
        tapeToDriveMap = new HashMap();
        tskRetry = 0;
        retCode = "N/A";
    }
    //
    // set methods
    //
    public void setJobID(String jobID){
        this.jobID = jobID;
    }

    public void setJobName(String jobName){
        this.jobName = jobName;
    }

    public void setJobType(String jobType){
        this.jobType = jobType;
    }

    public void setStartTime(String startTime){
        this.startTime = startTime;
        newActivity = true;
    }

    public void setEndTime(String endTime){
        this.endTime = endTime;
        newActivity = true;
    }

    public void setRunTime(String runTime){
        this.runTime = runTime;
        newActivity = true;
    }

    public void setTotalTape(String totalTape){
        this.totalTape = totalTape;
        newActivity = true;
    }

    public void setLastTask(String lastTask){
        this.lastTask = lastTask;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public void setJobCompletion(boolean indicator){
        jobCompletion = indicator;
    }

    public void setNewActivity(boolean indicator){
        newActivity = indicator;
    }

    public void setJobExceptions(BEXJobExceptions exceptions){
        jobExceptions = exceptions;
    }

    public void setJobTasks(BEXJobTasks tasks){
        jobTasks = tasks;
    }

    //
    // get methods
    //
    public String getJobID(){
        return jobID;
    }

    public String getJobName(){
        return jobName;
    }

    public String getJobType(){
        return jobType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime(){
        return endTime;
    }

    public String getRunTime(){
        return runTime;
    }

    public String getTotalTape(){
        return totalTape;
    }

    public String getLastTask(){
        return lastTask;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public boolean isJobFinished(){
        return jobCompletion;
    }

    public boolean isNewActivity(){
        return newActivity;
    }

    /**
     * Returns true as soon as any task reports new activity, and false when there are no tasks at
     * all or none has any.
     */
    public boolean isNewTaskActivity() {
        if (jobTasks == null) {
            return false;
        }
        Set taskKeys = jobTasks.getKeys();
        Iterator ak = taskKeys.iterator();
        while (ak.hasNext()) {
            String tkey = (String) ak.next();
            if (jobTasks.getTask(tkey).isNewActivity()) {
                return true;
            }
        }
        return false;


    }

    public BEXJobExceptions getJobExceptions(){
        return jobExceptions;
    }

    public BEXJobTasks getJobTasks(){
        return jobTasks;
    }

    public void dumpDescriptor(){

        String tab = "    ";

        m_Logger.info("=> Job descriptor for " + jobID + " <=");
        m_Logger.info(tab + "Job name: " + jobName);
        m_Logger.info(tab + "Job type: " + jobType);
        m_Logger.info(tab + "Job status: " + jobStatus);
        m_Logger.info(tab + "Total data on tape: " + totalTape);
        m_Logger.info(tab + "Last task: " + lastTask);
        // startTime and endTime must hold decimal epoch milliseconds, since both are parsed before
        // the "0" check; "0" still prints as "0" rather than as the 1970 date.
        Date date = new Date(Long.parseLong(startTime));
        m_Logger.info(tab + "Start time: " + (!"0".equals(startTime) ? date.toString() : "0"));
        date = new Date(Long.parseLong(endTime));
        m_Logger.info(tab + "End time: " + (!"0".equals(endTime) ? date.toString() : "0"));
        m_Logger.info(tab + "Run time: " + runTime);

        // dump exceptions if there are any
        if (jobExceptions != null) {
            jobExceptions.dumpJobExceptions();
        }
        // dump tasks if there are any
        if (jobTasks != null) {
            jobTasks.dumpJobTasks();
        }
    }

    @Override
    public boolean equals(Object obj) {

        // Two descriptors are equal only by jobID; any other argument, including null, is not
        // equal, and hashCode follows jobID to match.
        if (!(obj instanceof BEXJobDescriptor)) {
            return false;
        }
        BEXJobDescriptor job = (BEXJobDescriptor) obj;

        // Two descriptors whose jobIDs are both null also count as equal.
        if (jobID != null ? jobID.equals(job.getJobID()) : job.getJobID() == null){
            return true;
        }
        else{
            return false;
        }

    }

    @Override
    public int hashCode() {
        return jobID != null ? jobID.hashCode() : 0;
    }

    public void addTask(String key, String value) {
        tasksId.put(key, value);
    }

    /**
     * A key that is not present gives null from the map, not the "" default.
     */
    public String getTaskId(String key) {
        String value = "";
        if (tasksId != null) {
            value = (String) tasksId.get(key);
        }
        return value;
    }

    public String getRetentionDays() {
        return retentionDays;
    }

    public void setRetentionDays(String retentionDays) {
        this.retentionDays = retentionDays;
    }

    public int getTskRetry() {
        return tskRetry;
    }

    public void setTskRetry(int tskRetry) {
        this.tskRetry = tskRetry;
    }

    /**
     * A key is removed only when it maps to a non-empty id, so a key mapped to "" stays in the
     * map.
     */
    public void removeTask(String key) {
        String taskID = getTaskId(key);

        if(taskID != null && taskID.length() > 0) {
            tasksId.remove(key);
        }
    }

    /**
     * A second call with the same tape key replaces its earlier drive.
     */
    public void addTapeToDriveMap(String volser_partition, String drive) {
        tapeToDriveMap.put(volser_partition, drive);
    }

    public String getDrive(String volser_partition) {
        return (String) tapeToDriveMap.get(volser_partition);
    }

    // Returns the distinct drives as a comma-separated list, or "NA" if there are none
    public String getDrives() {
        String drivesStr = "NA";
        StringBuffer drivesStrBuff = new StringBuffer();
        HashSet tapeToDriveSetNoDup = new HashSet();
        Set keys =  tapeToDriveMap.keySet();
        Iterator iter = keys.iterator();

        while(iter.hasNext()) {
            String key = (String) iter.next();
            tapeToDriveSetNoDup.add(tapeToDriveMap.get(key));
        }
        if (tapeToDriveSetNoDup.size() > 0) {
            iter = tapeToDriveSetNoDup.iterator();
            while(iter.hasNext()) {
                String key = (String) iter.next();
                drivesStrBuff = drivesStrBuff.append(key + ",");
            }
            drivesStrBuff.deleteCharAt(drivesStrBuff.length() - 1);
            drivesStr = drivesStrBuff.toString();
        }
        return drivesStr;
    }

    // This method returns either the drive num or part num or both in array[0], array[1] respectively
    public String[] getDrivePartFromVolser(String volser) {
        String drive = "NA";
        String part = "";
        String [] drpart = new String [2];
        drpart[0] = drive;
        drpart[1] = part;
        Set keys =  tapeToDriveMap.keySet();
        Iterator iter = keys.iterator();

        while(iter.hasNext()) {
            String key = (String) iter.next();
            // This is a prefix match, so "ert04" also matches "ert045 --> 1"; when several keys
            // match, the one returned depends on the map's iteration order.
            if(key.startsWith(volser)) {
                drive = (String) tapeToDriveMap.get(key);
                // The drive is trimmed because tape keys and drive values may carry spaces around
                // the "-->" separator.
                drpart[0] = drive.trim();
                // VOLSER --> /var/tmp/partion
                if(key.indexOf("-->") != -1) {
                    // Everything after "-->" is the partition; for the key "ert045 --> 1" this
                    // gives "1", and a bare "ert045" key leaves the partition "".
                    drpart[1] = key.substring(key.indexOf("-->") + 3).trim();
                }
                return drpart;
            }
        }
        // With no matching key the result is {"NA", ""}.
        return drpart;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }



}
