package mod.sys.backup.buexec;

import java.io.File;

import mod.sys.backup.BackupConstants;

public interface BUEXECConstants extends BackupConstants {

    /**
     * Built with File.separator, so the relative path uses the host separator: "NT\Data" on
     * Windows, "NT/Data" elsewhere.
     */
    String BU_BEXEC_LOGS_DIR = "NT" + File.separator + "Data";
    String BU_BEXEC_LOGS_DIR_NETW = "LOG";

    String BU_BEXEC_SCHEDULE_DAT = "bexecJobs";
    String BU_BEXEC = "bexec";

    /**
     * bexec job name
     */
    String BU_BEXEC_JOB_NAME = "Job name:";

    /**
     * Job started:
     */
    String BU_BEXEC_JOB_STARTED = "Job started:";

    /**
     * Job Server:
     */
    String BU_BEXEC_JOB_SERVER = "Job server: ";

    /**
     * Backup operation started:
     */
    String BU_BEXEC_BACKUP_STARTED = "Backup operation started:";

    /**
     * Job ended:
     */
    String BU_BEXEC_JOB_ENDED = "Job ended:";

    /**
     * Backup operation ended:
     */
    String BU_BEXEC_BACKUP_ENDED = "Backup operation ended:";

    /**
     * Operation:
     */
    String BU_BEXEC_OPERATION = "Operation:";

    /**
     * Job Type:
     */
    String BU_BEXEC_JOB_TYPE = "Job type:";

    /**
     * Drive Name:
     */
    String BU_BEXEC_DRIVE_NAME = "Drive Name:";

    /**
     *  Media Label:
     */
    String BU_BEXEC_MEDIA_LABEL = "Media Label:";
    /**
     * Kept apart from BU_BEXEC_MEDIA_LABEL because the two label strings differ; a match on "Media
     * Label:" alone does not find this one.
     */
    String BU_BEXEC_MEDIA_CART_LABEL = "Media Cartridge Label:";

    /**
     * Backup of
     */
    String BU_BEXEC_BACKUP_OF = "Backup of";

    /**
     * Backup set
     */
    String BU_BEXEC_BACKUP_SET = "Backup set";

    /**
     * Backup Type:
     */
    String BU_BEXEC_BACKUP_TYPE = "Backup Type:";

    /**
     * Backup started on
     */
    String BU_BEXEC_BACKUP_STARTED_ON = "Backup started on";

    /**
     * Backup Set started:
     */
    String BU_BEXEC_BACKUP_SET_STARTED = "Backup set started:";

    /**
     * Backup Set description:
     */
    String BU_BEXEC_SET_DESCRIPTION = "Backup set description:";
    /**
     * Shorter form of BU_BEXEC_SET_DESCRIPTION; it is also a suffix of the long form, so a plain
     * contains check for this string matches both.
     */
    String BU_BEXEC_SET_DESCRIPTION_NET = "Set description:";

    /**
     * Backup completed....
     */
    String BU_BEXEC_BACKUP_COMPLETED_ON = "Backup completed on";

    /**
     * Backup set ended:
     */
    String BU_BEXEC_BACKUP_SET_ENDED = "Backup set ended:";

    /**
     * buexec backed up: nnn files
     */
    String BU_BEXEC_BACKED_UP = "Backed up";

    /**
     * Processed: nnn files ...
     */
    String BU_BEXEC_BACKUP_PROCESSED = "Processed";

    /**
     * Throughput rate:          nnn KBytes/min
     */
    String BU_BEXEC_BACKUP_THROUGHPUT = "Throughput rate:";

    /**
     * The "Backup Server" file in use
     */
    String BU_BEXEC_FILES_IN_USE = "in use";

    /**
     * Could not back up the item...
     */
    String BU_BEXEC_THE_ITEM = "The item";
    /**
     * Very short token; used alone it can match inside many unrelated words, so it only fits after
     * a more specific prefix such as BU_BEXEC_THE_ITEM.
     */
    String BU_BEXEC_ON = "on";

    /**
     * The "Images Data Mart" disk drive ...
     */
    String BU_BEXEC_FILES_IN = "files in";
    /**
     * Singular forms sit beside the plural ones; "file" is a prefix of "files in", so order of
     * checks decides which is found.
     */
    String BU_BEXEC_FILE_IN = "file in";
    String BU_BEXEC_FILE = "file";

    /**
     *  "Images Data Mart" disk drive directories.
     */
    String BU_BEXEC_DIRECTORIES = "directories.";
    /**
     * Singular partner of BU_BEXEC_DIRECTORIES; the trailing period is part of both values.
     */
    String BU_BEXEC_DIRECTORY = "directory.";

    /**
     *  Processed: nnn bytes
     */
    String BU_BEXEC_PROCESSED = "Processed";
    /**
     * BU_BEXEC_PROCESSED holds the same text as BU_BEXEC_BACKUP_PROCESSED, and BU_BEXEC_IN_USE the
     * same as BU_BEXEC_FILES_IN_USE; changing one of a pair does not change the other.
     */
    String BU_BEXEC_BYTES = "bytes";

    /**
     * "&lt;file&gt;" - in use -
     */
    String BU_BEXEC_IN_USE = "in use";

    /**
     * Job completion status:    <status>
     */
    String BU_BEXEC_JOB_COMPLETION_STATUS = "Job completion status:";

    /**
     * Job completed:
     */
    String BU_BEXEC_JOB_COMPLETED = "Job completed:";

    /**
     * Unable to attach to the drive/library 1.
     */
    String BU_BEXEC_UNABLE_TO_ATTACH_TO = "Unable to attach to";

    /**
     * The backup data failed verification
     */
    String BU_BEXEC_VERIFY = "Verify";

    /**
     * This message appears when any errors occur. It appears for all backup type jobs
     */
    String BU_BEXEC_JOB_OPERATION = "Job Operation -";

    /**
     * Full message text, so a match needs the whole sentence as written here.
     */
    String BU_BEXEC_MEDIA_TERMINATED = "The media operation was terminated by the user";

    /**
     * Marker of spaced carets, compared as an exact string including the single spaces.
     */
    String BU_BEXEC_EXCEPTION_SYMBOL = "^ ^ ^ ^ ^";

    String BU_BEXEC_FILEGROUP = "filegroup";


    /**
     * "Canceled" below and BU_BEXEC_CANCELED_ALIAS "cancelled" are two spellings; checking one
     * does not cover the other.
     */
    String BU_BEXEC_ABORTED = "Aborted";

    String BU_BEXEC_CANCELED = "Canceled";

    /**
     * Same value as the default exceptionLevel in BUEXECException.
     */
    String BU_BEXEC_EXCEPTION_LEVEL_JOB = "Job";



   String BU_BEXEC_MEDIA_MOUNT_FAILED = "Media mount failed";
   String BU_BEXEC_ABORTED_VOLLIBOPER = "User aborted a Physical Volume Library operation";


    /**
     * Canceled because...
     */
    String BU_BEXEC_CANCELED_ALIAS = "cancelled";

    /**
     * Media management with error
     */
    String BU_BEXEC_MEDIA_ERROR = "With ERROR - Unknown Media Management Error";



    /*****************************************************************
     *
     *
     * Definitions for Backup Executive BACKUP notes
     ******************************************************************/
    String BU_BUEXEC_ERROR = "##ERR##";


    String BU_BEXEC_NOT_CONNECT_TO = "Could not connect to";

    String BU_BEXEC_LOGIN_CREDENTIAL = "The login credentials";

    /**
     * The trailing space is part of the token.
     */
    String BU_BEXEC_DEDUP_RATIO = "dedup: ";

    String BU_BEXEC_WITH_ERROR = "With ERROR";
    String BU_BEXEC_SUCCESSFULLY = "SUCCESSFULLY";
    String BU_BEXEC_SET = "Set";
    String BU_BEXEC_CREATED = "created";
    String BU_BEXEC_SET_NAME = "Set name:";
    String BU_BEXEC_TOTAL_DIRECTORIES = "Total directories:";
    String BU_BEXEC_TOTAL_FILES = "Total files:";
    String BU_BEXEC_THROUGHPUT = "Throughput:";
    String BU_BEXEC_TOTAL_BYTES = "Total bytes:";
    String BU_BEXEC_DRIVE = "Drive:";
    String BU_BEXEC_MEDIA_ID = "Media ID:";
    String BU_BEXEC_BACKUP_METHOD = "Backup method:";

    /**
     * Case differs between these: "INCREMENTAL", "FULL" and "NORMAL" are upper case,
     * "Differential" and "Copy" are not, so exact comparisons depend on case.
     */
    String BU_BEXEC_INCR = "INCREMENTAL";
    String BU_BEXEC_FULL = "FULL";
    String BU_BEXEC_NORMAL = "NORMAL";
    String BU_BEXEC_DIFFERENTIAL = "Differential";

    String BU_BEXEC_DATABASE = "DATABASE";

    String BU_BEXEC_COPY = "Copy";

    /**
     * Upper-case variant of BU_BEXEC_DIFFERENTIAL; both spellings are kept as separate values.
     */
    String BU_BEXEC_DIFFERENTIAL2 = "DIFFERENTIAL";

    /**
     * Differs from BU_BEXEC_IN_USE by the trailing " -".
     */
    String BU_BEXEC_EXP_IN_USE = "in use -";
    String BU_BEXEC_EXP_SKIPPED = "- skipped";

    String BU_BEXEC_EXP_TIMEOUT_MESSAGE = "A timeout occurred waiting for data from the agent during operation shutdown";
    String BU_BEXEC_EXP_UNABLE_TO_ATTACH_TO_DRIVE_MESSAGE = "Unable to attach";
    String BU_BEXEC_EXP_RERUN_JOB_MESSAGE = "A backup or restore job is already in progress. Rerun your job after the current job has finished";

    String BU_BEXEC_DATE_FORMAT_ALERT = "buexecDateFormatAlert";

    String BEXEC_XML_SETID = "setID";
    String BEXEC_XML_SET_SOURCE = "setSource";
    String BEXEC_XML_SET_DESCRIPTION = "setDescription";
    String BEXEC_XML_CLIENT = "client";
    String BEXEC_XML_SET_NAME = "setName";
    String BEXEC_XML_STATUS = "status";
    String BEXEC_XML_LEVEL = "level";
    String BEXEC_XML_TOTALSIZEMB = "totalSizeMB";
    String BEXEC_XML_FILES = "files";
    String BEXEC_XML_DIRECTORIES = "directories";
    String BEXEC_XML_DRIVE = "drive";
    String BEXEC_XML_MEDIA_LABEL = "mediaLabel";
    String BEXEC_XML_DEDUP_RATIO = "deDupRatio";
    String BEXEC_XML_START_TIME = "startTime";
    String BEXEC_XML_END_TIME = "endTime";
    String BEXEC_XML_JOB_NAME = "jobName";
    String BEXEC_XML_DIRECTORY_NAME = "directoryName";

    // Backup Executive database related definitions
    //

    /**
     * Polling interval for fetching missed jobs from Backup Executive database.
     * 5 minutes interval for missed jobs DAT file regular update.
     */
    long BUEXEC_DB_MISSED_JOBS_POLLING_INTERVAL_SECS = 300;

    /**
     * Polling interval for fetching media data from Backup Executive database.
     *
     */
    long BUEXEC_DB_MEDIA_POLLING_INTERVAL_SECS = 86400;

    /**
     * Name of job / set related fields/columns
     */
    String BEXEC_DB_JOBNAME = "JobName";
    /**
     * The BEXEC_DB_ and BUEXEC_DB_ prefixes both name database fields; BEXEC_DB_END_TIME and
     * BUEXEC_DB_END_TIME hold the same "EndTime".
     */
    String BEXEC_DB_JOBID = "JobID";
    String BEXEC_DB_ORIGINAL_START_TIME = "OriginalStartTime";
    String BEXEC_DB_END_TIME = "EndTime";
    String BEXEC_DB_FINAL_JOB_STATUS = "FinalJobStatus";
    String BEXEC_DB_FINAL_ERROR_CATEGORY = "FinalErrorCategory";
    String BEXEC_DB_FINAL_ERROR_DESCRIPTION = "FinalErrorDescription";
    String BEXEC_DB_MACHINE_NAME = "MachineName";
    String BEXEC_DB_TOTAL_NUMBER_OF_FILES = "TotalNumberOfFiles";
    String BEXEC_DB_TOTAL_NUMBER_OF_DIRECTORIES = "TotalNumberOfDirectories";

    /**
     * Name of job history related fields/columns
     */
    String BEXEC_DB_JOB_HISTORY_SUMMARY_TABLE = "JobHistorySummary";

    /**
     * Name of media related fields/columns
     */
    String BUEXEC_DB_MEDIA_TABLE = "Media";
    /**
     * BUEXEC_DB_MEDIA_SET and BUEXEC_DB_MEDIA_SET_TABLE below both hold "MediaSet".
     */
    String BUEXEC_DB_JOB_HISTORY_DETAIL = "JobHistoryDetail";
    String BUEXEC_DB_MEDIA_SET = "MediaSet";
    String BUEXEC_DB_SLOT = "Slot";

    /**
     * Name of devices related fields/columns
     */
    String BUEXEC_DB_DEVICE = "Device";
    String BUEXEC_DB_DEVICE_POOL_DEVICE = "DevicePool_Device";

    /**
     * Name of changers related fields/columns
     */
    String BUEXEC_DB_CHANGER = "Changer";
    /**
     * Name of misc related fields/columns
     */
    String BUEXEC_DB_WRITTENBYTES = "DataSizeBytes";
    String BUEXEC_DB_TOTAL_WRITE_BYTES = "TotalWriteBytes";
    String BUEXEC_DB_TOTAL_CAPACITY_BYTES = "TotalCapacityBytes";
    String BUEXEC_DB_SETNAME = "SetName";
    String BUEXEC_DB_MEDIALABEL = "MediaLabel";
    /**
     * Lower-case first letter here and in changerID and locationID, unlike the other names.
     */
    String BUEXEC_DB_BARCODE = "barcode";
    String BUEXEC_DB_CHANGER_ID = "changerID";
    String BUEXEC_DB_CREATION_TIME = "CreationDateTime";
    String BUEXEC_DB_MODIFIED_TIME = "ModifiedDateTime";
    String BUEXEC_DB_RECYCLE_TIME = "RecycleDateTime";
    String BUEXEC_DB_DEVICE_NAME = "DeviceName";
    String BUEXEC_DB_END_TIME = "EndTime";
    String BUEXEC_DB_DEVICE_ID = "DeviceId";
    String BUEXEC_DB_MEDIA_TYPE = "MediaType";
    String BUEXEC_DB_DEVICE_POOL_ID = "DevicePoolID";
    String BUEXEC_DB_TOTAL_MOUNTS = "TotalMounts";
    String BUEXEC_DB_SLOT_NUMBER = "SlotNumber";
    String BUEXEC_DB_LOCATION_ID = "locationID";

    /**
     * Media job correlation fields / columns
     */
    String BUEXEC_DB_JOB_HISTORY_ID = "JobHistoryID";
    String BUEXEC_DB_MEDIA_ID = "MediaID";
    String BUEXEC_DB_MEDIA_SET_TABLE = "MediaSet";
    String BUEXEC_DB_MEDIA_SET_ID = "MediaSetID";
    String BUEXEC_DB_MEDIA_SET_NAME = "MediaSetName";


    /**
     * Names of DAT files to pick up info from for Backup Exec.
     */
    String BU_BEXEC_MISSED_JOBS_DAT = "bexecMissedJobs";
    /**
     * Missed-jobs data refreshes every 300 seconds (5 minutes), media data every 86400 seconds (24
     * hours).
     */
    String BU_BEXEC_MEDIA_USAGE_DAT = "bexecMediaUsage";
    String BU_BEXEC_MEDIA_INFO_DAT = "bexecMediaInfo";

}
