/*
 * Defines shared string constants, each a camel-case key naming one field of backup data:
 * job-level and server-level totals, per-session figures, and per-file client, volume and
 * backup-type details. Code that stores or looks up these fields by key gets the same spelling by
 * using the constants instead of literals. Every value in the interface is distinct, so no two
 * fields share a key.
 */
package mod.sys.backup.arcserve;

/**
 * ARCserveXMLConstants
 */
public interface ARCserveXMLConstants {

    //jobdata
    public static final String AS_DATA_SOURCE                = "dataSource";
    /**
     * Unlike the job keys below, dataSource, target, startTime and exception carry no job prefix.
     * These are compile-time String constants, so Java copies their values into each class that
     * uses them, and changing a value needs those classes recompiled too.
     */
    public static final String AS_TARGET                     = "target";
    public static final String AS_START_TIME                 = "startTime";
    public static final String AS_EXCEPTION                  = "exception";
    public static final String AS_JOB_ID                     = "jobID";
    public static final String AS_JOB_GROUP_ID               = "jobGroupID";
    public static final String AS_JOB_TAPE_ID                = "jobTapeID";
    public static final String AS_JOB_SESSIONS               = "jobSessions";
    public static final String AS_JOB_DIRECTORIES            = "jobDirectories";
    public static final String AS_JOB_FILES                  = "jobFiles";
    public static final String AS_JOB_DATABASES              = "jobDatabases";
    public static final String AS_JOB_SKIPS                  = "jobSkips";
    public static final String AS_JOB_DISK_SIZE              = "jobDiskSize";
    /**
     * Keys are case-sensitive: the value is jobDBSize with uppercase DB, not jobDbSize, and
     * serverDBSize follows the same casing.
     */
    public static final String AS_JOB_DB_SIZE                = "jobDBSize";
    public static final String AS_JOB_MEDIA_SIZE             = "jobMediaSize";
    public static final String AS_JOB_SCHEDULED_TIME         = "jobScheduledTime";
    public static final String AS_JOB_START_TIME             = "jobStartTime";
    public static final String AS_JOB_ELAPSED_TIME           = "jobElapsedTime";
    public static final String AS_JOB_AVERAGE_THROUGHPUT     = "jobAverageThroughput";
    public static final String AS_JOB_TOTAL_ERRORS           = "jobTotalErrors";
    public static final String AS_JOB_TOTAL_WARNINGS         = "jobTotalWarnings";
    public static final String AS_JOB_STATUS                 = "jobStatus";
    /**
     * The server keys mirror the job keys with a server prefix, with serverID matching jobID.
     * There are no server forms of jobGroupID, jobTapeID, jobScheduledTime or jobStatus.
     */
    public static final String AS_SERVER_ID                  = "serverID";
    public static final String AS_SERVER_START_TIME          = "serverStartTime";
    public static final String AS_SERVER_SESSIONS            = "serverSessions";
    public static final String AS_SERVER_DIRECTORIES         = "serverDirectories";
    public static final String AS_SERVER_FILES               = "serverFiles";
    public static final String AS_SERVER_DATABASES           = "serverDatabases";
    public static final String AS_SERVER_SKIPS               = "serverSkips";
    public static final String AS_SERVER_DISK_SIZE           = "serverDiskSize";
    public static final String AS_SERVER_DB_SIZE             = "serverDBSize";
    public static final String AS_SERVER_MEDIA_SIZE          = "serverMediaSize";
    public static final String AS_SERVER_ELAPSED_TIME        = "serverElapsedTime";
    public static final String AS_SERVER_AVERAGE_THROUGHPUT  = "serverAverageThroughput";
    public static final String AS_SERVER_TOTAL_ERRORS        = "serverTotalErrors";
    public static final String AS_SERVER_TOTAL_WARNINGS      = "serverTotalWarnings";

    //sessiondata
    public static final String AS_SESSION_ID                 = "sessionID";
    /**
     * The session keys are a subset of the job counters. They have no databases, DB size,
     * throughput or error and warning counts, but they add sessionEndTime.
     */
    public static final String AS_SESSION_START_TIME         = "sessionStartTime";
    public static final String AS_SESSION_ELAPSED_TIME       = "sessionElapsedTime";
    public static final String AS_SESSION_STATUS             = "sessionStatus";
    public static final String AS_SESSION_DIRECTORIES        = "sessionDirectories";
    public static final String AS_SESSION_FILES              = "sessionFiles";
    public static final String AS_SESSION_SKIPS              = "sessionSkips";
    public static final String AS_SESSION_DISK_SIZE          = "sessionDiskSize";
    public static final String AS_SESSION_MEDIA_SIZE         = "sessionMediaSize";
    public static final String AS_SESSION_END_TIME           = "sessionEndTime";

    //filedata
    public static final String AS_CLIENT                     = "client";
    public static final String AS_VOLUME                     = "volume";
    public static final String AS_BACKUP_TYPE                = "backupType";
    /**
     * Although these three constant names begin with AS_SESSION_, their values are startSet,
     * finishSet and statusSet, with no session prefix. A key built from the constant name's
     * wording would therefore not match.
     */
    public static final String AS_SESSION_START_SET          = "startSet";
    public static final String AS_SESSION_FINISH_SET         = "finishSet";
    public static final String AS_SESSION_STATUS_SET         = "statusSet";    

}
