/*
 * Defines the string tokens the backup module uses as keys and labels for NetBackup data. They
 * cover storage-unit space figures, policy and client attributes, disk volume, pool, media and
 * drive statistics, master-server configuration and the fields of job XML records. Constants are
 * grouped by the kind of record they describe, and several groups reuse the same literal, so a
 * token names one field only within its own group. Two entries are command prefixes rather than
 * keys. Classes reach the constants by implementing the interface, which also brings in everything
 * declared in BackupConstants.
 */
package mod.sys.backup.nbu;

import mod.sys.backup.BackupConstants;

/**
 * Fields of an interface are implicitly public, static and final, so the explicit modifiers on
 * every line below add nothing. A class that implements this interface can use the names
 * unqualified.
 */
public interface NBUConstants
    extends BackupConstants
{
    public static final String _BKUP_LEGATO_NETWORKER_ = "Legato_networker";
    public static final String CATALOG_DIR_SIZE = "catDirMB";
    public static final String CATALOG_FILE_COUNT = "catFileCount";
    // NetBackup STU obj tokens
    public static final String FREE_MB = "FreeMB"; 	// Free space in MB;
    public static final String AVAIL_MB = "AvailMB"; // Available space in MB;
    public static final String TOTAL_MB = "TotalMB";// Total space in MB;
    public static final String FREE_FILES = "FreeFiles"; 	// Number of free files;
    public static final String USED_FILES = "UsedFiles"; 	// Number of used files;

    // General NetBackup tokens
    public static final String CLIENT = "client";
    public static final String CLASS = "class";
    public static final String HARDWARE = "hw";
    public static final String OS = "os";
    public static final String INCLUDE = "include";
    public static final String EXCLUDE = "exclude";
    /**
     * NETBACKUP_NULL is the bare *NULL* marker, and the next constant is the same marker wrapped
     * in literal double quotes. Code that checks for an empty NetBackup field therefore has two
     * spellings to compare against.
     */
    public static final String NETBACKUP_NULL = "*NULL*";
    public static final String NETBACKUP_NULL_ALIAS = "\"*NULL*\"";
    public static final String RCMD = "rcmd";
    public static final String BCMD = "bcmd";
    public static final String KEY = "key";
    /**
     * The literal "pool" is shared by POOL, VOLUME_POOL and POOL_NAME, so these three collide if
     * used as keys in one map. Media statistics use "vpool" (VOLUME_POOL2) instead, which keeps
     * them apart.
     */
    public static final String POOL = "pool";
    public static final String RESIDENCE = "residence";
    public static final String CLIENT_TYPE = "clientType";
    /**
     * Same value as FOLLOW_NFS in the master-server group, so either name reads and writes the
     * same key.
     */
    public static final String FOLLOW_NFS_MOUNTS = "followNFS";
    public static final String CLIENT_COMPRESS = "compress";
    public static final String PRIORITY = "pri";
    public static final String PROXY_CLIENT = "proxy";
    public static final String CLIENT_ENCRYPT = "encrypt";
    public static final String DISASTER_RECOVERY = "dr";
    public static final String MAX_JOBS_PER_CLASS = "maxJobsPerClass";
    public static final String CROSS_MOUNT_POINTS = "crossMP";
    public static final String MAX_FRAG_SIZE = "maxFragSize";
    public static final String ACTIVE = "active";
    public static final String COLLECT_TIR_INFO = "TIR";
    public static final String BLOCK_INCREMENT = "blockInc";
    public static final String EXT_SEC_INFO = "secInfo";
    public static final String IND_FILE_RESTORE_FROM_RAW = "ifrfr";
    public static final String STREAMING = "stream";
    public static final String EMAIL = "email";
    public static final String WAKEUP = "wakeup";
    public static final String TIME_PERIOD = "period";
    public static final String MAX_SIM_JOBS_PER_CLIENT = "maxSim";
    public static final String TRIES_PER_PERIOD = "tries";
    public static final String KEEP_LOGS = "keepLogs";
    public static final String MAX_DRIVES = "maxD";
    public static final String COMPRESS_INTERVAL = "compI";
    public static final String MEDIA_MOUNT_TIMEOUT = "mmto";
    public static final String MULTI_MEDIA_MOUNT_TIMEOUT = "mmmto";
    public static final String POSTPROCESS_INTERVAL = "post";
    public static final String DISPLAY_REPORTS = "reports";
    public static final String KEEP_TIR_INFO = "keeptir";
    public static final String PREPROCESSING_INTERVAL = "pre";
    public static final String LABEL = "label";
    /**
     * MEDIA_TYPE ("media") and MEDIA_TYPE2 ("mediaType") are different literals, so a value stored
     * under one is not found under the other.
     */
    public static final String MEDIA_TYPE = "media";
    /**
     * Same literal as POOL_HOST, so client and pool host entries share a key within any single
     * map.
     */
    public static final String HOST = "host";
    public static final String ROBOT_TYPE = "robot";
    public static final String ROBOT_NUM = "robotNo";
    public static final String DENSITY = "density";
    public static final String CONCURRENT_JOBS = "conjobs";
    public static final String INITIAL_MPX = "iMPX";
    public static final String PATH = "path";
    public static final String ON_DEMAND_ONLY = "onDemand";
    public static final String MAX_MPX = "mMPX";
    public static final String NDMP_ATTACH_HOST = "ndmphost";
    // Disk volume tokens
    public static final String MEDIA_ID = "mid";

    public static final String PARTNER_ID = "pid";

    public static final String VERSION = "ver";
    /**
     * These short disk-volume time tokens differ from the media-statistics time tokens created,
     * assigned and expiration further down, so the two record kinds never collide on their time
     * keys.
     */
    public static final String TIME_ALLOCATED = "alloc";
    public static final String TIME_LAST_WRITTEN = "lw";
    public static final String TIME_EXPIRATION = "exp";
    public static final String TIME_LAST_READ = "lr";
    public static final String MB = "mb";
    public static final String NIMAGES = "ni";
    public static final String UNEXPIRED_IMAGES = "unexp";
    public static final String RETENTION_LEVEL = "ret";
    public static final String VOLUME_POOL = "pool";
    public static final String NO_RESTORES = "res";
    public static final String H_SIZE = "hsize";
    public static final String S_SIZE = "ssize";
    public static final String L_OFFSET = "loffset";
    public static final String P_SIZE = "psize";
    /**
     * Shares the literal "status" with DRIVE_STATUS, so disk-volume and drive status use the same
     * key.
     */
    public static final String STATUS = "status";
    // Pool statistics tokens
    public static final String POOL_NUMBER = "num";
    public static final String POOL_NAME = "pool";
    public static final String POOL_DESCRIPTION = "descr";
    public static final String POOL_HOST = "host";
    public static final String POOL_USER = "user";
    public static final String POOL_GROUP = "group";
    public static final String VOLUME_GROUP = "vgroup";
    public static final String MOUNTS = "mounts";
    public static final String FIRST_MOUNTED = "firstMount";
    public static final String LAST_MOUNTED = "lastMounted";
    public static final String MAX_MOUNTS = "maxMounts";
    public static final String MEDIA_TYPE2 = "mediaType";
    // media Statistics tokens
    public static final String TIME_CREATED = "created";
    public static final String TIME_ASSIGNED = "assigned";
    public static final String TIME_EXPIRE = "expiration";
    public static final String VOLUME_POOL2 = "vpool";
    public static final String POLICY = "policy";
    public static final String VOLUME_ROBOT_TYPE = "robotType";
    public static final String ROBOT_NUMBER = "robotNumber";
    public static final String ROBOT_SLOT = "robotSlot";
    public static final String ROBOT_CONTROL_HOST = "robotControlHost";
    // drive status tokens
    public static final String DRIVE_NAME = "driveName";
    public static final String DRIVE_INDEX = "driveIndex";
    public static final String NON_REWIND_DRIVE_PATH = "nonRewindDrivePath";
    /**
     * Shares the literal "type" with NBU_XML_TYPE in the job XML group.
     */
    public static final String DRIVE_TYPE = "type";
    public static final String DRIVE_STATUS = "status";
    public static final String DRIVE_SHARED_ACCESS = "sharedAccess";
    public static final String DRIVE_DEFN = "definition";
    public static final String DRIVE_MOUNT_TIME = "mountTime";
    public static final String DRIVE_FREQ = "frequency";
    public static final String DRIVE_LAST_CLEANED = "lastCleaned";
    public static final String DRIVE_COMMENT = "comment";

    // NBU configuration object
    // Master Server tokens
    public static final String MASTER_SERVER = "masterServer";
    public static final String BACKEDUP_DIRECTORIES = "backedupDirectories";
    public static final String FOLLOW_NFS = "followNFS";
    public static final String FULL_SCHEDULE = "fullSchedule";
    public static final String DIFF_SCHEDULE = "fiffSchedule";
    public static final String RETENTIONS = "retentions";
    public static final String PREVIOUS_MEDIA_SERVER = "NBUMediaservers";

    // NBU XML format
    public static final String JOB_XML_STATUS_MSG_CMD = "bperror -S ";
    /**
     * Both command prefixes end in a space, so an argument can be concatenated straight onto them.
     * The second differs from the first only by the extra -r flag.
     */
    public static final String JOB_XML_STATUS_ACTION_CMD = "bperror -r -S ";

    public static final String NBU_XML_CLIENT_ID = "clientID";
    public static final String NBU_XML_JOB_GROUP_ID = "jobGroupID";
    public static final String NBU_XML_CLASS_ID = "classID";
    public static final String NBU_XML_CLIENT_SCHEDULE = "clientSchedule";
    public static final String NBU_XML_SCHEDULE_TYPE = "scheduleType";
    public static final String NBU_XML_JOB_ID = "jobID";
    public static final String NBU_XML_JOB_TYPE = "jobType";
    public static final String NBU_XML_JOB_ATTEMPT = "attempt";
    public static final String NBU_XML_JOB_START_TIME = "jobStartTime";
    public static final String NBU_XML_JOB_END_TIME = "jobEndTime";
    public static final String NBU_XML_JOB_STATUS = "jobStatus";
    public static final String NBU_XML_JOB_STATUS_MSG = "jobStatusMsg";
    public static final String NBU_XML_JOB_STATUS_ACTION = "jobStatusAction";
    /**
     * From State onward the job tokens begin with a capital letter, unlike the camel-case keys
     * above them, so any string comparison must use this exact spelling.
     */
    public static final String NBU_XML_JOB_STATE = "State";
    public static final String NBU_XML_INCLUDE_DIRECTORY_SUCCEEDED = "includeDirectory_Succeeded";
    public static final String NBU_XML_INCLUDE_DIRECTORY_FAILED = "includeDirectory_Failed";
    public static final String NBU_XML_MEDIA_ID = "MediaID";
    public static final String NBU_XML_DRIVE_INDEX = "DriveIndex";
    public static final String NBU_XML_STORAGE_UNIT = "StorageUnit";
    public static final String NBU_XML_JOB_QUEUED_TIME = "JobQueuedTime";
    public static final String NBU_XML_MEDIA_SERVER = "MediaServer";
    public static final String NBU_XML_DRIVE_NAME = "DriveName";

    /**
     * The fragment tokens match the field names of NBUFragment, but nothing here binds them
     * together; renaming one side leaves the other unchanged.
     */
    public static final String NBU_XML_FRAGMENT_ID = "fragmentID";
    public static final String NBU_XML_FRAGMENT_THROUGHPUT = "fragmentThroughput";
    public static final String NBU_XML_FRAGMENT_SIZE = "fragmentSize";
    public static final String NBU_XML_DRIVE_THROUGHPUT = "driveThroughput";
    /**
     * These record tokens line up with the time, type, severity and message fields kept by
     * NBUException.
     */
    public static final String NBU_XML_TIME = "time";
    public static final String NBU_XML_TYPE = "type";
    public static final String NBU_XML_SEVERITY = "severity";
    public static final String NBU_XML_NUMBER = "number";
    public static final String NBU_XML_MESSAGE = "message";

}
