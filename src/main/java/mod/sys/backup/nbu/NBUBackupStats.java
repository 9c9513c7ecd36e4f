package mod.sys.backup.nbu;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * One attempt of a NetBackup job: job id and type, start and end time (epoch milliseconds as
 * text, "0" when unknown), exit status ("" until one is known, "-1" while running) and the
 * fragments written. Setting the times, the exit status or the fragments marks the attempt as
 * new activity, which the activity XML writes once and then clears.
 */
public class NBUBackupStats
    implements Serializable
{
    String jobID;
    String jobType;
    String startTime;
    String endTime;
    String exitStatus;
    NBUJobFragments jobFragments;

    // Flag to indicate whether the attempt changed since it was last written
    boolean newActivity;

    public NBUBackupStats() {
        jobID = "0";
        jobType = "";
        startTime = "0";
        endTime = "0";
        // "" until a status is known; the class comment gives "-1" for a running attempt.
        exitStatus = "";
        jobFragments = null;
        // A new attempt is not new activity until a time, status or fragments are set.
        newActivity = false;
    }

    // PUBLIC SETTERS
    public void setJobID (String jobID) {
        // Setting the job id or type does not mark new activity.
        this.jobID = jobID;
    }

    public void setJobType (String jobType) {
        this.jobType = jobType;
    }

    public void setStartTime (String time) {
        startTime = time;
        // Every call marks new activity, even when the value is unchanged.
        newActivity = true;
    }

    public void setEndTime (String time) {
        endTime = time;
        newActivity = true;
    }

    public void setExitStatus (String status) {
        exitStatus = status;
        newActivity = true;
    }

    public void setJobFragments (NBUJobFragments fragments) {
        jobFragments = fragments;
        newActivity = true;
    }

    public void setNewActivity (boolean indicator) {
        // The only setter that can clear the flag, once the activity has been written.
        newActivity = indicator;
    }

    // PUBLIC GETTERS
    public String getJobID () {
        return jobID;
    }

    public String getJobType () {
        return jobType;
    }

    public String getStartTime () {
        return startTime;
    }

    public String getEndTime () {
        return endTime;
    }

    public String getExitStatus () {
        return exitStatus;
    }

    public NBUJobFragments getJobFragments () {
        return jobFragments;
    }

    public boolean isNewActivity () {
        return newActivity;
    }

    public void dumpBackupStats() {

        // The fields are package-private, so code in this package can change them directly without
        // setting newActivity.
        Logger logger = Logger.getLogger(NBUBackupStats.class.getName());
        String tab = "    ";
        logger.info ("=> Backup stats for job " + jobID);
        logger.info (tab + "Job type: " + jobType);
        logger.info (tab + "StartTime: " + startTime);
        logger.info (tab + "Endtime: " + endTime);
        logger.info (tab + "Exit status: " + exitStatus);
        logger.info (tab + "New activity: " + newActivity);
        // Fragments stay null until setJobFragments is called; the dump then skips them.
        if (jobFragments != null)
            jobFragments.dumpJobFragments();
    }
}
