/*
 * Holds the state tracked for one backup job: identifiers, a server name, times stored as strings
 * of epoch milliseconds, status flags, and details of the job's log file such as its name, size,
 * modified time and start line. The constructor sets IDs and times to "0", the server to empty,
 * the flags to false and the type to "N/A". endTime, jobFileName and jobStatus start null.
 * dumpDescriptor writes a readable summary to the log.
 */
package mod.sys.backup.arcserve;

import java.util.Date;

import org.apache.log4j.Logger;

public class ARCserveJobDescriptor
{
    /**
     * These fields have package access, so classes in the same package can read or change them
     * without the setters.
     */
    String jobID;
    String arcserveServer;
    String startTime;
    String scheduledTime;
    String groupID;
    String lastSession;
    /**
     * jobCompletion is what isJobFinished reports.
     */
    boolean jobCompletion;
    boolean newActivity;
    boolean isWrongDate;
    private String jobFileName;
    private String jobStatus;
    private long jobLogSize;
    private long jobModifiedTime;
    private boolean newJob;
    /**
     * Line in the job log where this job begins. It stays 0 until setJobStartLineNumber is called.
     */
    private long jobStartLineNumber;
    String endTime;
    private String jobType;
    
    private Logger m_Logger = Logger.getLogger(ARCserveJobDescriptor.class.getName());

    public ARCserveJobDescriptor()
    {
        lastSession = "0";
        groupID = "0";
        scheduledTime = "0";
        startTime = "0";
        jobID = "0";
        arcserveServer = "";
        newActivity = false;
        jobCompletion = false;
        isWrongDate = false;
        jobType = "N/A";
        
        // Need to record job start line number
        jobStartLineNumber = 0;
    }

    public void setARCserveServer(String arcserveServer)
    {
        this.arcserveServer = arcserveServer;
    }

    public void setJobID(String jobID)
    {
        this.jobID = jobID;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setScheduledTime(String scheduledTime)
    {
        this.scheduledTime = scheduledTime;
    }

    public void setGroupID(String groupID)
    {
        this.groupID = groupID;
    }

    public void setLastSession(String lastSession)
    {
        this.lastSession = lastSession;
    }

    public void setJobCompletion(boolean indicator)
    {
        jobCompletion = indicator;
    }

    public void setNewActivity(boolean indicator)
    {
        newActivity = indicator;
    }

    public String getARCserveServer()
    {
        return arcserveServer;
    }

    public String getJobID()
    {
        return jobID;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getScheduledTime()
    {
        return scheduledTime;
    }
    
    public String getGroupID()
    {
        return groupID;
    }

    public String getLastSession()
    {
        return lastSession;
    }

    public boolean isJobFinished()
    {
        return jobCompletion;
    }

    public boolean isNewActivity()
    {
        return newActivity;
    }

    public boolean isWrongDate()
    {
        return this.isWrongDate;
    }

    public void setIsWrongDate(boolean isWrongDate)
    {
        this.isWrongDate = isWrongDate;
    }
    
    /**
     * Logs the fields at info level. startTime and scheduledTime must hold digits, because
     * Long.parseLong throws NumberFormatException on null or any non-numeric text.
     */
    public void dumpDescriptor()
    {
        String   tab = "    ";
        Date     date;
        
        m_Logger.info("=> Job descriptor for " + jobID + " <=");
        m_Logger.info(tab + "Finished: " + jobCompletion);
        m_Logger.info(tab + "New activity: " + newActivity);  
        m_Logger.info(tab + "ARCserve server: " + arcserveServer);        
        m_Logger.info(tab + "Last session: " + lastSession);
        
        // A value of "0" prints as "0" instead of the epoch date, although the Date is still built
        // first. Any other number prints as the Date's toString in the local time zone.
        date = new Date(Long.parseLong(startTime));
        m_Logger.info(tab + "Start time: " + ((!"0".equals(startTime)) ? date.toString() : "0"));
        
        date = new Date(Long.parseLong(scheduledTime));
        m_Logger.info(tab + "Scheduled time: " + ((!"0".equals(scheduledTime)) ? date.toString() : "0"));  
        // The summary leaves out end time, status, type and all log-file details.
        m_Logger.info(tab + "Group ID: " + groupID);
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public long getJobModifiedTime()
    {
        return jobModifiedTime;
    }

    public String getJobFileName()
    {
        return jobFileName;
    }

    public void setJobFileName(String jobFileName)
    {
        this.jobFileName = jobFileName;
    }

    public long getJobLogSize()
    {
        return jobLogSize;
    }

    public void setJobLogSize(long jobLogSize)
    {
        this.jobLogSize = jobLogSize;
    }

    public String getJobStatus()
    {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus)
    {
        this.jobStatus = jobStatus;
    }

    public void setJobModifiedTime(long jobModifiedTime)
    {
        this.jobModifiedTime = jobModifiedTime;
    }

    public boolean isNewJob()
    {
        return newJob;
    }

    public void setNewJob(boolean newJob)
    {
        this.newJob = newJob;
    }

    public String getJobType()
    {
        return jobType;
    }

    public void setJobType(String jobType)
    {
        this.jobType = jobType;
    }

    public long getJobStartLineNumber()
    {
        return jobStartLineNumber;
    }

    public void setJobStartLineNumber(long jobStartLineNumber)
    {
        this.jobStartLineNumber = jobStartLineNumber;
    }
}
