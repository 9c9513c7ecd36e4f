/*
 * Holds what is gathered about one backup job: identifiers, client, class and schedule, completion
 * and exit status, its attempts and exceptions, and two include-directory lists split by outcome.
 * The attempts and exceptions holders start null and are attached later through their setters, so
 * every reader must check them for null, as dumpDescriptor and printAll do. The include-directory
 * methods store trimmed strings without repeats, and a success takes a directory out of the failed
 * list. Both dump methods write to the log4j logger for this class.
 */
package mod.sys.backup.nbu;

import java.io.Serializable;
import java.util.ArrayList;

import mod.sys.backup.BackupConstants;

import org.apache.log4j.Logger;

public class NBUJobDescriptor implements BackupConstants, Serializable
{

    /**
     * Identifiers are kept as strings; the constructor seeds jobID with "0" and jobGroupID with
     * "0,0".
     */
    String jobID;
    String jobGroupID;
    String clientID;
    String classID;
    String clientSchedule;
    boolean jobCompletion;
    String jobType;
    NBUJobAttempts jobAttempts;
    NBUJobExceptions jobExceptions;
    /**
     * Stays "-1" until an exit status is set.
     */
    String exitStatus;
    String jobCategory;
    String scheduleType;
    /**
     * Holds trimmed directory strings; each add method stores a given string at most once per
     * list.
     */
    private ArrayList m_arrIncludeDirectories_Succeeded;
    private ArrayList m_arrIncludeDirectories_Failed;
    private String StorageUnit;
    private String JobQueueTime;
    private String MediaServer;
    private String state;

    /**
     * @return the MediaServer
     */
    public String getMediaServer() {
        return MediaServer;
    }

    /**
     * @param MediaServer the MediaServer to set
     */
    public void setMediaServer(String MediaServer) {
        // Null becomes an empty string, so getMediaServer does not return null after this setter
        // runs. The other setters store null as given.
        if(MediaServer == null)
            MediaServer = "";
        this.MediaServer = MediaServer;
    }
    
    
    /**
     * @return the JobQueueTime
     */
    public String getJobQueueTime() {
        return JobQueueTime;
    }

    /**
     * @param JobQueueTime the JobQueueTime to set
     */
    public void setJobQueueTime(String JobQueueTime) {
        this.JobQueueTime = JobQueueTime;
    }

    
    /**
     * @return the StorageUnit
     */
    public String getStorageUnit() {
        return StorageUnit;
    }

    /**
     * @param StorageUnit the StorageUnit to set
     */
    public void setStorageUnit(String StorageUnit) {
        this.StorageUnit = StorageUnit;
    }
    
    

    /**
     * jobType, jobAttempts and jobExceptions stay null here. Every other field gets a non-null
     * default, with "Backup" as the category and "N/A" as the state.
     */
    public NBUJobDescriptor()
    {
        jobID = "0";
        jobGroupID = "0,0";
        classID = "";
        clientID = "";
        clientSchedule = "";
        jobExceptions = null;
        jobAttempts = null;
        jobCompletion = false;
        exitStatus = "-1";
        jobCategory = "Backup";
        scheduleType = "";
        m_arrIncludeDirectories_Succeeded = new ArrayList();
        m_arrIncludeDirectories_Failed = new ArrayList();
        
        this.StorageUnit = "";
        this.JobQueueTime = "";
        this.MediaServer = "";
        state = "N/A";
    }

    public void setJobID(String jobID)
    {
        if(jobID.equals("861"))
            System.out.println("Setting job id ...");
        this.jobID = jobID;
    }

    public void setJobGroupID(String jobGroupID)
    {
        this.jobGroupID = jobGroupID;
    }

    public void setClientID(String clientID)
    {
        this.clientID = clientID;
    }

    public void setClassID(String classID)
    {
        this.classID = classID;
    }

    public void setClientSchedule(String clientSchedule)
    {
        this.clientSchedule = clientSchedule;
    }

    public void setJobCompletion(boolean indicator)
    {
        jobCompletion = indicator;
    }

    public void setJobAttempts(NBUJobAttempts attempts)
    {
        jobAttempts = attempts;
    }

    public void setJobExceptions(NBUJobExceptions exceptions)
    {
        jobExceptions = exceptions;
    }

    public String getJobID()
    {
        return jobID;
    }

    public String getJobGroupID()
    {
        return jobGroupID;
    }

    public String getClientID()
    {
        return clientID;
    }

    public String getClassID()
    {
        return classID;
    }

    public String getClientSchedule()
    {
        return clientSchedule;
    }

    /**
     * Reports only the flag set by setJobCompletion; it does not look at attempts or the exit
     * status.
     */
    public boolean isJobFinished()
    {
        return jobCompletion;
    }

    public NBUJobAttempts getJobAttempts()
    {
        return jobAttempts;
    }

    public NBUJobExceptions getJobExceptions()
    {
        return jobExceptions;
    }

    public void dumpDescriptor()
    {
        Logger logger = Logger.getLogger(NBUJobDescriptor.class.getName());

        String tab = "    ";

        // Logs the identifiers, then hands off to the attempts and exceptions holders, skipping
        // each one that is null.
        logger.info("=> Job descriptor for " + jobID + " <=");
        logger.info(tab + "Job Group ID: " + jobGroupID);
        logger.info(tab + "Client ID: " + clientID);
        logger.info(tab + "Class ID: " + classID);
        logger.info(tab + "Client Schedule: " + clientSchedule);

        if (jobAttempts != null)
        {
            jobAttempts.dumpJobAttempts();
        }
        if (jobExceptions != null)
        {
            jobExceptions.dumpJobExceptions();
        }
    }

    public String getExitStatus()
    {
        return exitStatus;
    }

    public void setExitStatus(String exitStatus)
    {
        this.exitStatus = exitStatus;
    }

    public String getJobCategory()
    {
        return jobCategory;
    }

    public void setJobCategory(String jobCategory)
    {
        this.jobCategory = jobCategory;
    }

    public String getScheduleType()
    {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType)
    {
        this.scheduleType = scheduleType;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the trimming and repeat
     * checks below.
     */
    public ArrayList getSuccededIncludeDirectories()
    {
        return m_arrIncludeDirectories_Succeeded;
    }

    public ArrayList getFailedIncludeDirectories()
    {
        return m_arrIncludeDirectories_Failed;
    }

    /**
     * Marks a directory as succeeded: the trimmed value is added once and removed from the failed
     * list. Example: after addFailedIncludeDirectories(" /home "), calling this with "/home"
     * leaves succeeded as [/home] and failed as [].
     */
    public void addSuccededIncludeDirectories(String a_strIncludeDirectory)
    {
        if (!m_arrIncludeDirectories_Succeeded.contains(a_strIncludeDirectory.trim()))
        {
            m_arrIncludeDirectories_Succeeded.add(a_strIncludeDirectory.trim());
        }
        m_arrIncludeDirectories_Failed.remove(a_strIncludeDirectory.trim());
    }

    /**
     * Does not touch the succeeded list, so a directory can sit in both lists until it succeeds
     * again or is moved.
     */
    public void addFailedIncludeDirectories(String a_strIncludeDirectory)
    {
        if (!m_arrIncludeDirectories_Failed.contains(a_strIncludeDirectory.trim()))
        {
            m_arrIncludeDirectories_Failed.add(a_strIncludeDirectory.trim());
        }
    }

    public void moveSucceedDirectoryToFailed(String a_strIncludeDirectory)
    {
        m_arrIncludeDirectories_Succeeded.remove(a_strIncludeDirectory.trim());

        if (!m_arrIncludeDirectories_Failed.contains(a_strIncludeDirectory.trim()))
        {
            m_arrIncludeDirectories_Failed.add(a_strIncludeDirectory.trim());
        }
    }

    /**
     * Appends every succeeded entry in order, then empties the succeeded list. Unlike the
     * single-entry move, it does not first check the failed list for the same string.
     */
    public void moveAllSucceedDirectoryToFailed()
    {
        m_arrIncludeDirectories_Failed.addAll(m_arrIncludeDirectories_Succeeded);
        m_arrIncludeDirectories_Succeeded.clear();
    }

    public void clearAllFailedDirectory()
    {
        m_arrIncludeDirectories_Failed.clear();
    }

    /**
     * Logs the identifiers, the exception count or null, and then each attempt's fragments before
     * that attempt's numbered header and exit status. It ends with both directory lists.
     */
    public void printAll() throws Exception
    {
        Logger logger = Logger.getLogger(NBUJobDescriptor.class.getName());

        logger.info("jobID\t:" + jobID);
        logger.info("jobGroupID\t:" + jobGroupID);
        logger.info("clientID\t:" + clientID);
        logger.info("clientSchedule\t:" + clientSchedule);
        logger.info("scheduleType:" + scheduleType);
        logger.info("classID:" + classID);
        logger.info("StorageUnit [" + this.StorageUnit +"]");
        logger.info("setJobQueueTime [" + JobQueueTime +"]");

        if (jobExceptions != null)
        {
            logger.info("jobExceptions\t:" + jobExceptions.getNumberExceptions());
        } else
        {
            logger.info("jobExceptions\t:" + jobExceptions);
        }


        if (jobAttempts != null)
        {
            ArrayList a_arrList = jobAttempts.getAttempts();
            // Attempts are numbered from 1 in the log; an attempt with no fragments holder prints
            // only its header lines.
            for (int i = 0; i < a_arrList.size(); i++)
            {
                NBUBackupStats l_jobAttempts = (NBUBackupStats) a_arrList.get(i);
                NBUJobFragments fragments = l_jobAttempts.getJobFragments();
                if(fragments != null)
                {
                    fragments.printJobFragments();
                }
                logger.info("      Job Attempt-------------" + (i + 1));
                logger.info("      Exit Status -------------" + l_jobAttempts.getExitStatus());
            }
        }
        logger.info("m_arrIncludeDirectories_Succeeded :" + m_arrIncludeDirectories_Succeeded);
        logger.info("m_arrIncludeDirectory_Failed :" + m_arrIncludeDirectories_Failed);
    }

    public String getJobType()
    {
        return jobType;
    }

    public void setJobType(String jobType)
    {
        this.jobType = jobType;
    }
}
