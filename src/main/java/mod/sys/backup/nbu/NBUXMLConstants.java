/*
 * Shared constants for NetBackup job data: two bperror command prefixes for looking up job status
 * messages and recommended actions, plus the key names used for client, class, job, fragment and
 * message values.
 */
package mod.sys.backup.nbu;

public interface NBUXMLConstants
{

    // job status messages
    public static final String JOB_STATUS_MSG_CMD = "bperror -S ";
    /**
     * Both command prefixes end in a space so the caller can append the argument directly; -r asks
     * bperror for the recommended action instead of the message.
     */
    public static final String JOB_STATUS_ACTION_CMD = "bperror -r -S ";

    /**
     * Key names for job identity: client, job group, class, schedule and job ID.
     */
    public static final String NBU_CLIENT_ID = "clientID";
    public static final String NBU_JOB_GROUP_ID = "jobGroupID";

    public static final String NBU_CLASS_ID = "classID";
    public static final String NBU_CLIENT_SCHEDULE = "clientSchedule";
    public static final String NBU_JOB_ID = "jobID";

    public static final String NBU_JOB_TYPE = "jobType";
    public static final String NBU_JOB_ATTEMPT = "attempt";
    public static final String NBU_JOB_START_TIME = "jobStartTime";
    public static final String NBU_JOB_END_TIME = "jobEndTime";
    public static final String NBU_JOB_STATUS = "jobStatus";
    public static final String NBU_JOB_STATUS_MSG = "jobStatusMsg";
    public static final String NBU_JOB_STATUS_ACTION = "jobStatusAction";

    /**
     * Key names for per-fragment values of a job.
     */
    public static final String NBU_FRAGMENT_ID = "fragmentID";
    public static final String NBU_FRAGMENT_THROUGHPUT = "fragmentThroughput";
    public static final String NBU_FRAGMENT_SIZE = "fragmentSize";

    /**
     * Generic keys for time, type, severity, number and message text of an entry.
     */
    public static final String NBU_TIME = "time";
    public static final String NBU_TYPE = "type";
    public static final String NBU_SEVERITY = "severity";
    public static final String NBU_NUMBER = "number";
    public static final String NBU_MESSAGE = "message";
}
