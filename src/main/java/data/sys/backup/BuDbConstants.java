/*
 * Holds the string names of database tables and columns, setup parameter keys, status texts and
 * fixed labels used by backup reporting code, grouped under block comments by the table they
 * belong to. Every member is an implicit public static final field; all are String compile-time
 * constants except one int parameter id. Such constants are inlined into the classes that use
 * them, so a changed value reaches another class only when that class is recompiled. Several names
 * hold the same string, and similar columns differ in spelling or letter case between tables, so
 * each constant should be used with the table it is listed under.
 */
package data.sys.backup;

import com.tektools.constants.DbConstants;

/**
 * Extending DbConstants lets an implementing class use both sets of names unqualified; a field
 * declared here with the same name as one in DbConstants hides that one for any access made
 * through this interface.
 */
public interface BuDbConstants extends DbConstants {

	/**
	 * ent_bu_client_summary Table
	 * 
	 */
	public static final String ENT_BU_CLIENT_SUMMARY = "ent_bu_client_summary";
	/**
	 * The device and time columns of ent_bu_client_summary are capitalised (DeviceId, Time), while
	 * many tables below use lower-case time or deviceId, so reuse the constant listed with each
	 * table rather than one from another block.
	 */
	public static final String ENT_BU_CLIENT_SUMMARY_DEVICEID = "DeviceId";
	public static final String ENT_BU_CLIENT_SUMMARY_TIME = "Time";
	/**
	 * Holds the same text as CLIENT_END_TIME, so the two names are interchangeable in SQL, but
	 * editing one does not change the other.
	 */
	public static final String ENT_BU_CLIENT_SUMMARY_CLIENTENDTIME = "clientEndTime";
	public static final String ENT_BU_CLIENT_SUMMARY_TOTALDURATION = "totalDuration";
	public static final String ENT_BU_CLIENT_SUMMARY_SUCCESSFULDURATION = "successfulDuration";
	/**
	 * Same text as BACKUP_TYPE and SESSIONBACKUPTYPE.
	 */
	public static final String ENT_BU_CLIENT_SUMMARY_BACKUPTYPE = "backupType";
	public static final String ENT_BU_CLIENT_SUMMARY_TOTALEXCEPTIONS = "totalExceptions";
	public static final String ENT_BU_CLIENT_SUMMARY_FINALSTATUS = "finalStatus";
	/**
	 * Same text as CLIENTDEVID, CLIENT_DEV_ID and the client device columns of many later tables;
	 * DB_NBU_JOB_CLIENT_DEV_ID differs from it by an upper-case final D.
	 */
	public static final String ENT_BU_CLIENT_SUMMARY_CLIENTDEVID = "clientDevId";
	public static final String ENT_BU_CLIENT_SUMMARY_CLIENTGROUP = "clientGroup";
	/**
	 * Capital C, unlike BEXEC_CLIENT and SESSIONCLIENT, which both hold the lower-case form.
	 */
	public static final String ENT_BU_CLIENT_SUMMARY_CLIENT = "Client";
	public static final String ENT_BU_CLIENT_SUMMARY_LASTSUCCFULLOFMONTH = "lastSuccFullOfMonth";
	public static final String ENT_BU_CLIENT_SUMMARY_LASTSUCCFULL = "lastSuccFull";
	/**
	 * Same text as EXIT_CODE, DB_NBU_JOB_EXIT_CODE and DB_NBU_STATUS_CODES_EXIT_CODE.
	 */
	public static final String ENT_BU_CLIENT_SUMMARY_EXITCODE = "exitCode";
	/**
	 * Singular includeDirectory_ prefix; INCLUDE_DIRECTORIES_SUCCEEDED and
	 * INCLUDE_DIRECTORIES_FAILED hold the plural includeDirectories_ form, so the two pairs are
	 * different strings and cannot replace one another.
	 */
	public static final String ENT_BU_CLIENT_SUMMARY_INCLUDEDIRECTORY_SUCCEEDED = "includeDirectory_Succeeded";
	public static final String ENT_BU_CLIENT_SUMMARY_INCLUDEDIRECTORY_FAILED = "includeDirectory_Failed";
	/**
	 * Same clientsMissed text as ENT_BU_SERVER_SUMMARY_CLIENTSMISSED and
	 * ENT_BU_GROUP_SUMMARY_CLIENTSMISSED; MISSED holds the status value that sits in the same
	 * family of names.
	 */
	public static final String ENT_BU_CLIENT_SUMMARY_CLIENTSMISSED = "clientsMissed";

	/*
	 * device_to_hostidentity Table
	 */
	public static final String DEVICE_TO_HOSTIDENTITY = "device_to_hostidentity";
	/**
	 * Same text as DB_DEVICE_TO_HOSTIDENTITY_HOSTIDENTITY; the table names DEVICE_TO_HOSTIDENTITY
	 * and DEVICE_TO_BACKUPGROUPS are likewise repeated as DB_DEVICE_TO_HOSTIDENTITY and
	 * DB_DEVICE_TO_BACKUPGROUPS.
	 */
	public static final String HOSTIDENTITY = "HostIdentity";

	/*
	 * device_to_backupgroups Table
	 */
	public static final String DEVICE_TO_BACKUPGROUPS = "device_to_backupgroups";

	/*
	 * database Device Table
	 */
	public static final String DB_DEVICES_SERVERVERSION = "vendorVersion";
	/*
	 * ssp_setup Parameter Id's Start
	 */
	public static final String SSP_BACKUP_START_TIME = "backupStartTime";
	/**
	 * These SSP_ strings are parameter ids listed under the ssp_setup heading, not column names;
	 * SSP_BACKUP_START_TIME and SSP_BACKUP_END_TIME share their text with the column constants
	 * BACKUP_START_TIME, BACKUPSTARTTIME, BACKUP_END_TIME and BACKUPENDTIME, so a search by value
	 * finds both kinds.
	 */
	public static final String SSP_BACKUP_END_TIME = "backupEndTime";
	public static final String SSP_BACKUP_CLIENT_MAPPING = "buClientMapping";
	/**
	 * The key is stDateFormat, a different string from the DATEFORMAT column constant.
	 */
	public static final String SSP_DATE_FORMAT = "stDateFormat";
	public static final String SSP_BACKUP_AUTOGROUP_CLIENTS = "buAutogroupClients";
	public static final String SSP_BACKUP_GROUP_REGEX = "buGroupRegEx";
	/*
	 * ssp_setup Parameter Id's End
	 */
	/*
	 * nbu_job Table
	 */
	public static final String DB_NBU_JOB = "nbu_job";
	/**
	 * The value is fkdeviceId with a lower-case d; DB_NBU_SERVER_SUMMARY_FK_DEVICEID holds
	 * fkDeviceID and the tsm_occupancy_sum and disk media constants hold fkDeviceId, so the
	 * foreign-key device column is spelled three ways.
	 */
	public static final String DB_NBU_JOB_FK_DEVICEID = "fkdeviceId";
	/**
	 * Lower-case time, unlike the capitalised Time of ent_bu_client_summary.
	 */
	public static final String DB_NBU_JOB_TIME = "time";
	/**
	 * jobID equals JOB_ID, while JOBID and several media constants hold jobId and
	 * DB_COMMVAULT_JOBS_JOBID holds jobid; the three are different strings.
	 */
	public static final String DB_NBU_JOB_JOBID = "jobID";
	/**
	 * jobGroupID equals JOB_GROUP_ID; JOBGROUPID holds jobGroupId, which differs in the final
	 * letter case.
	 */
	public static final String DB_NBU_JOB_GROUPID = "jobGroupID";
	public static final String DB_NBU_JOB_DK_CLIENT = "dkClient";
	public static final String DB_NBU_JOB_DK_POLICY = "dkPolicy";
	public static final String DB_NBU_JOB_DK_CLIENT_SCHEDULE = "dkClientSchedule";
	public static final String DB_NBU_JOB_DK_SCHEDULE_TYPE = "dkScheduleType";
	public static final String DB_NBU_JOB_DK_STORAGE_UNIT = "dkStorageUnit";
	/**
	 * clientDevID ends in an upper-case D, unlike the clientDevId used by the other client device
	 * constants.
	 */
	public static final String DB_NBU_JOB_CLIENT_DEV_ID = "clientDevID";
	public static final String DB_NBU_JOB_JOB_TYPE = "jobType";
	public static final String DB_NBU_JOB_ATTEMPT = "attempt";
	public static final String DB_NBU_JOB_END_TIME = "jobEndTime";
	public static final String DB_NBU_JOB_EXIT_CODE = "exitCode";
	/**
	 * Same amount text as AMOUNT and DB_NBU_JOB_FRAGMENT_AMOUNT.
	 */
	public static final String DB_NBU_JOB_AMOUNT = "amount";
	/**
	 * The directory columns of nbu_job use a lower-case first word and an underscore, a different
	 * shape from the include directory columns of the summary tables.
	 */
	public static final String DB_NBU_JOB_SUCCESSFUL_DIRECTORIES = "successful_Directories";
	public static final String DB_NBU_JOB_FAILED_DIRECTORIES = "failed_Directories";
	/*
	 * nbu_job_fragment Table
	 */
	public static final String DB_NBU_JOB_FRAGMENT = "nbu_job_fragment";
	public static final String DB_NBU_JOB_FRAGMENT_TIME = "time";
	/**
	 * The fragment table refers to its job through fkNbuJobId, a different string from
	 * DB_NBU_JOB_JOBID.
	 */
	public static final String DB_NBU_JOB_FRAGMENT_FK_JOBID = "fkNbuJobId";
	public static final String DB_NBU_JOB_FRAGMENT_FRAGMENT_ID = "fragmentId";
	public static final String DB_NBU_JOB_FRAGMENT_COPY_ID = "copyId";
	public static final String DB_NBU_JOB_FRAGMENT_END_TIME = "fragmentEndTime";
	public static final String DB_NBU_JOB_FRAGMENT_AMOUNT = "amount";
	public static final String DB_NBU_JOB_FRAGMENT_THROUGHPUT = "fragmentThroughput";
	/**
	 * driveIndex here starts lower-case; DB_NBU_TAPE_DRIVE_INFO_DRIVE_INDEX holds DriveIndex with
	 * a capital D.
	 */
	public static final String DB_NBU_JOB_FRAGMENT_DRIVE_THROUGHPUT = "driveThroughput";
	public static final String DB_NBU_JOB_FRAGMENT_DK_TAPE_NAME = "dkTapeName";
	public static final String DB_NBU_JOB_FRAGMENT_DK_MEDIA_SERVER = "dkMediaServer";
	public static final String DB_NBU_JOB_FRAGMENT_DK_DRIVE_NAME = "dkDriveName";
	public static final String DB_NBU_JOB_FRAGMENT_DRIVE_INDEX = "driveIndex";
	/*
	 * nbu_catalog_size Table
	 */
	public static final String DB_NBU_CATALOG_SIZE = "nbu_catalog_size";
	public static final String DB_NBU_CATALOG_SIZE_TIME = "time";
	/**
	 * The three size columns of nbu_catalog_size are capitalised, unlike its lower-case time
	 * column.
	 */
	public static final String DB_NBU_CATALOG_SIZE_AVAILMB = "AvailMB";
	public static final String DB_NBU_CATALOG_SIZE_TOTALMB = "TotalMB";
	public static final String DB_NBU_CATALOG_SIZE_FREEMB = "FreeMB";
	
	/**
	 * nbu_sum_catalog_size follows the nbu_sum_ naming used by the other summary tables below; the
	 * two catalog columns listed after it carry no nbu_catalog_size prefix.
	 */
	public static final String DB_NBU_SUM_CATALOG_SIZE = "nbu_sum_catalog_size";
	public static final String DB_NBU_SUM_CATALOG_CATFILECOUNT = "catFileCount";
	public static final String DB_NBU_SUM_CATALOG_CATDIRMB = "catDirMB";
	/*
	 * nbu_status_codes Table
	 */
	public static final String DB_NBU_STATUS_CODES = "nbu_status_codes";
	/**
	 * exitCode matches the exit code columns of the job and summary tables, and message equals
	 * MESSAGE.
	 */
	public static final String DB_NBU_STATUS_CODES_EXIT_CODE = "exitCode";
	public static final String DB_NBU_STATUS_CODES_MESSAGE = "message";

	/**
	 * Same table text as DB_ENT_BU_EXCEPTIONS; TASKNAME, EXCEPTIONNUM, EXCEPTIONID,
	 * EXCEPTIONMESSAGE and GROUPNAME below hold the same strings as that block's INCLUDENAME,
	 * EXCEPTIONNUMBER, EXCEPTIONID, LOGMESSAGE and GROUPNAME constants.
	 */
	public static final String BACKUP_EXCEPTIONS = "ent_bu_exceptions";
	/**
	 * Same time text as DB_ENT_BU_EXCEPTIONS_TIME.
	 */
	public static final String BACKUP_EXCEPTIONS_TIME = "time";
	public static final String TASKNAME = "taskName";
	public static final String EXCEPTIONNUM = "exceptionNum";
	public static final String EXCEPTIONID = "exceptionId";
	public static final String EXCEPTIONMESSAGE = "exceptionMessage";
	public static final String GROUPNAME = "groupName";
	/**
	 * CLIENTNAME and CLIENT_NAME both hold clientName, as do DB_ENT_BU_EXCEPTIONS_CLIENTNAME and
	 * DB_ENT_TAPE_USAGE_CLIENT.
	 */
	public static final String CLIENTNAME = "clientName";
	/**
	 * Same text as BACKUPDURATION.
	 */
	public static final String BACKUP_DURATION = "backupDuration";
	public static final String TIME_WINDOW = "timeWindow";
	/**
	 * backupEndTime here is the same string as BACKUPENDTIME and the SSP_BACKUP_END_TIME key.
	 */
	public static final String BACKUP_END_TIME = "backupEndTime";
	/**
	 * Same text as CLIENTSTARTTIME.
	 */
	public static final String CLIENT_START_TIME = "clientStartTime";
	/**
	 * Same text as ENT_BU_CLIENT_SUMMARY_CLIENTENDTIME.
	 */
	public static final String CLIENT_END_TIME = "clientEndTime";
	public static final String EXIT_CODE = "exitCode";
	public static final String BACKUP_LEVEL = "backupLevel";
	public static final String AMOUNT = "amount";
	public static final String CLIENT_NAME = "clientName";
	/**
	 * Same text as CLIENTDEVID and ENT_BU_CLIENT_SUMMARY_CLIENTDEVID.
	 */
	public static final String CLIENT_DEV_ID = "clientDevId";
	/**
	 * Same text as BACKUPSTARTTIME and the SSP_BACKUP_START_TIME key.
	 */
	public static final String BACKUP_START_TIME = "backupStartTime";
	/**
	 * Plural includeDirectories_ prefix, distinct from the singular
	 * ENT_BU_CLIENT_SUMMARY_INCLUDEDIRECTORY_ constants.
	 */
	public static final String INCLUDE_DIRECTORIES_SUCCEEDED = "includeDirectories_Succeeded";
	public static final String INCLUDE_DIRECTORIES_FAILED = "includeDirectories_Failed";

	/**
	 * Holds the same table name as ENT_BU_SERVER_SUMMARY, so either constant addresses the same
	 * table.
	 */
	public static final String BACKUP_SERVERS_SUMMARY = "ent_bu_server_summary";
	public static final String BACKUP_SERVERS_SUMMARY_TIME = "time";

	/**
	 * ent_bu_server_summary Table *
	 */
	public static final String ENT_BU_SERVER_SUMMARY = "ent_bu_server_summary";
	/**
	 * BACKUPSTARTTIME and BACKUPENDTIME repeat the text of BACKUP_START_TIME and BACKUP_END_TIME.
	 */
	public static final String BACKUPSTARTTIME = "backupStartTime";
	public static final String BACKUPENDTIME = "backupEndTime";
	public static final String BACKUPWINDOW = "backupWindow";
	public static final String BACKEDUPAMOUNT = "backedupAmount";
	public static final String CLIENTSSUCCESSFUL = "clientsSuccessful";
	public static final String CLIENTSFAILED = "clientsFailed";
	public static final String CLIENTSINPROGRESS = "clientsInProgress";
	/**
	 * jobGroupId with a lower-case d; JOB_GROUP_ID and DB_NBU_JOB_GROUPID hold jobGroupID.
	 */
	public static final String JOBGROUPID = "jobGroupId";
	public static final String RESTOREDMB = "restoredMB";
	public static final String COPIEDMB = "copiedMB";
	/**
	 * Restore, Catalog and Copy are capitalised values placed among the ent_bu_server_summary
	 * columns; String.equals is case-sensitive, so text compared with them must match exactly.
	 */
	public static final String RESTORE = "Restore";
	public static final String CATALOG = "Catalog";
	public static final String COPY = "Copy";
	public static final String ENT_BU_SERVER_SUMMARY_CLIENTSMISSED = "clientsMissed";

	/**
	 * Three distinct key strings: nbuJobStatusFlag71, nbuJobStatusFlag and, further down,
	 * nbuJobFinalStatusFlag; none is a prefix match substitute for another in an exact lookup.
	 */
	public static final String NBU_JOB_STATUS_FLAG_71 = "nbuJobStatusFlag71";
	public static final String NBU_JOB_STATUS_FLAG = "nbuJobStatusFlag";

	/**
	 * The key ends in a lower-case code, unlike the exitCode column strings.
	 */
	public static final String SSP_NBU_EXCLUDE_EXITCODE = "nbuExcludeExitcode";
	
	/**
	 * Fixed label texts from here down to the last label constant; exact comparisons against them
	 * are case- and space-sensitive.
	 */
	public static final String LEGATO = "Legato";
	public static final String ARCSERVE = "ARCserve";
	/**
	 * The last word of this label is the ARCSERVE value itself, so a contains or endsWith test for
	 * ARCSERVE also matches this longer label.
	 */
	public static final String ARCSERVEVERSION = "BrightStor ARCserve";
	public static final String VVM = "Veritas VM";
	public static final String HBA = "HBA";
	public static final String NETBACKUP = "NetBackup";
	public static final String NETAPP = "NetApp";
	public static final String BACKUP_EXPRESS = "Backup Express";
	public static final String TSM = "TSM";
	public static final String NETAPP_VFILER = "VFiler";
	public static final String GENERIC_NAS = "NAS Device";
	public static final String BACKUP_EXEC = "Backup Exec";
	public static final String EMAIL_EXCHANGE= "Exchange Server";
	public static final String CONNECTED = "Connected DataProtector";
	/**
	 * Singular BackupClient with no space, unlike the spaced multiword labels around it.
	 */
	public static final String BACKUP_CLIENTS = "BackupClient";
	public static final String EMC_DATA_MOVER = "EMC Data Mover";
	
	/**
	 * BEX and NETVAULT are all lower-case, while the labels above use capitals; the bex value also
	 * equals the start of the bex_ table names below.
	 */
	public static final String BEX = "bex";
	public static final String NETVAULT = "netvault";
	public static final String COMMVAULT = "CommVault Galaxy";

	/**
	 * BEX_TASK_SUMMARY Table *
	 */

	public static final String BEX_TASK_SUMMARY = "bex_task_summary";
	/**
	 * Columns of bex_task_summary; time is lower-case here, and most of these names carry no table
	 * prefix, so they are used by their plain names.
	 */
	public static final String BEX_TASK_SUMMARY_TIME = "time";
	public static final String TASKID = "taskID";
	public static final String ENDTIME = "endTime";
	public static final String RUNTIME = "runTime";
	public static final String SOURCE = "source";
	public static final String PARTITION = "partition";
	public static final String TOTALFILES = "totalFiles";
	public static final String TOTALSIZE = "totalSize";
	public static final String FILESFAILED = "filesFailed";
	public static final String TASKSTATUS = "taskStatus";
	/**
	 * Same jobName text as BEXEC_ACTIVITY_JOB_NAME, BEXEC_JOB_NAME and DB_ENT_BU_JOBS_JOBNAME.
	 */
	public static final String JOBNAME = "jobName";
	public static final String DESTINATIONCLIENT = "destinationClient";
	public static final String DESTINATION = "destination";
	/**
	 * The column strings are migratedMB and duplicatedMB; SQL built with DATAMIGRATED or
	 * DATADUPLIACTED uses those values whatever the constant names say.
	 */
	public static final String DATAMIGRATED = "migratedMB";
	public static final String DESTINATIONVOLSER = "destinationVolser";
	public static final String DATADUPLIACTED = "duplicatedMB";

	/**
	 * TSM_ACTIVITY Table *
	 */

	public static final String TSM_ACTIVITY = "tsm_activity";
	/**
	 * deviceId is lower-case here, unlike the DeviceId of the client summary and bexec activity
	 * tables.
	 */
	public static final String DB_TSM_ACTIVITY_DEVICEID = "deviceId";
	public static final String TSM_ACTIVITY_TIME = "time";
	/**
	 * tsm_sum_activity is listed inside the tsm_activity block; the unprefixed columns that follow
	 * are shared by name and say nothing about which of the two tables holds them.
	 */
	public static final String TSM_SUM_ACTIVITY="tsm_sum_activity";
	public static final String SCHEDULENAME = "scheduleName";
	public static final String NODENAME = "nodeName";
	public static final String FILESPACESNAME = "filespacesName";
	public static final String NUMBEROFOBJECTSINSPECTED = "numberOfObjectsInspected";
	public static final String NUMBEROFOBJECTSBACKED = "numberOfObjectsBacked";
	public static final String NUMBEROFOBJECTSUPDATED = "numberOfObjectsUpdated";
	public static final String NUMBEROFOBJECTSREBOUND = "numberOfObjectsRebound";
	public static final String NUMBEROFOBJECTSDELETED = "numberOfObjectsDeleted";
	public static final String NUMBEROFOBJECTSEXPIRED = "numberOfObjectsExpired";
	public static final String NUMBEROFOBJECTSFAILED = "numberOfObjectsFailed";
	public static final String NUMBEROFBYTESTRANSFERRED = "numberOfBytesTransferred";
	public static final String DATATRANSFERTIME = "dataTransferTime";
	public static final String NETWORKDATATRANSFERRATE = "networkDataTransferRate";
	public static final String AGGREGATEDATATRANSFERRATE = "aggregateDataTransferRate";
	public static final String ELAPSEDPROCESSINGTIME = "elapsedProcessingTime";
	public static final String STATUS = "status";
	public static final String ACTIVITYLEVEL = "activityLevel";
	/**
	 * jobId here differs from JOB_ID, which holds jobID.
	 */
	public static final String JOBID = "jobId";
	public static final String TABLENAME = "tableName";
	public static final String LANFREEBYTES = "lanFreeBytes";
	public static final String RESTOREBYTES= "restoreBytes";
	public static final String NUMBEROFOBJECTSRESTORED= "numberOfObjectsRestored";

	/**
	 * sessionId with a lower-case d; SESSIONID in the session summary block holds sessionID.
	 */
	public static final String TSM_ACTIVITY_SESSIONID = "sessionId";

	/**
	 * DB_NBU_SERVER_SUMMARY Table *
	 */

	public static final String DB_NBU_SERVER_SUMMARY = "nbu_server_summary";
	/**
	 * fkDeviceID with an upper-case D; compare fkdeviceId in nbu_job and fkDeviceId in the sum and
	 * disk media tables.
	 */
	public static final String DB_NBU_SERVER_SUMMARY_FK_DEVICEID = "fkDeviceID";
	public static final String DB_NBU_SERVER_SUMMARY_PCSUCCESSFUL="policyClientsSuccessful";
	public static final String DB_NBU_SERVER_SUMMARY_PCFAILED = "policyClientsFailed";
	public static final String DB_NBU_SERVER_SUMMARY_UNIQUE_JOBIDS = "uniqueJobIDs";
	public static final String DB_NBU_SERVER_SUMMARY_UNIQUE_POLICIES = "uniquePolicies";
	/**
	 * Same uniqueClients text as UNIQUE_CLIENTS.
	 */
	public static final String DB_NBU_SERVER_SUMMARY_UNIQUE_CLIENTS = "uniqueClients";
	public static final String DB_NBU_SERVER_SUMMARY_FIRST_JOB_START_TIME = "firstJobStartTime";
	public static final String DB_NBU_SERVER_SUMMARY_LAST_JOB_END_TIME = "lastJobEndTime";
	public static final String DB_NBU_SERVER_SUMMARY_FINAL_ATTEMPT_AMOUNT = "finalAttemptAmount";
	

	/**
	 * BEXEC_ACTIVITY Table *
	 */

	public static final String BEXEC_ACTIVITY = "bexec_activity";
	/**
	 * bexec_activity uses capitalised DeviceId and Time; jobName here equals BEXEC_JOB_NAME and
	 * JOBNAME.
	 */
	public static final String BEXEC_ACTIVITY_DEVICEID = "DeviceId";
	public static final String BEXEC_ACTIVITY_TIME = "Time";
	public static final String BEXEC_ACTIVITY_JOB_NAME = "jobName";
	public static final String SETNAME = "setName";
	public static final String TOTALSIZEMB = "totalSizeMB";
	public static final String DRIVE = "drive";
	public static final String SETID = "setID";
	public static final String FILES = "files";
	public static final String DIRECTORIES = "directories";
	public static final String DIRECTORYNAME = "directoryName";
	public static final String MEDIALABEL = "mediaLabel";
	/**
	 * The column string is DeduplicationRatio, capitalised, and that value is what SQL built with
	 * this constant names.
	 */
	public static final String DEDUPLICATIONRATIN = "DeduplicationRatio";
	
	
	/**
	 * bexec_directory_info_current gets the constants that follow; BEXEC_CLIENT holds client and
	 * BEXEC_CLIENTDEVID holds clientDevId.
	 */
	public static final String BEXEC_DIRECTORY_INFO_CURRENT="bexec_directory_info_current";
	public static final String BEXEC_JOB_NAME = "jobName";
	public static final String BEXEC_CLIENT = "client"; 
	public static final String BEXEC_END_TIME = "endTime";
	public static final String BEXEC_STATUS = "status";
	/**
	 * Capitalised Level, a different string from backupLevel, actLevel and the other level
	 * columns.
	 */
	public static final String LEVEL = "Level";
	public static final String SETDESCRIPTION = "setDescription";
	public static final String SETSOURCE = "setSource";
	public static final String BEXEC_CLIENTDEVID = "clientDevId";

	/**
	 * LEG_SAVE_SET_SUMMARY Table *
	 */

	public static final String LEG_SAVE_SET_SUMMARY = "leg_save_set_summary";
	/**
	 * Columns of leg_save_set_summary; DEVICEID here holds DeviceId, the same text as several
	 * other device columns, while SAVESETID equals DB_LEG_SAVE_SET_SUMMARY_SAVESETID.
	 */
	public static final String LEG_SAVE_SET_SUMMARY_TIME = "time";
	public static final String SAVESETCLIENT = "savesetClient";
	public static final String SAVESETLEVEL = "savesetLevel";
	public static final String SAVESETSTATUS = "savesetStatus";
	public static final String SAVESETNAME = "savesetName";
	public static final String SAVESETTOTALSIZE = "savesetTotalSize";
	public static final String SAVESETENDTIME = "savesetEndTime";
	/**
	 * groupStartTime and groupEndTime equal DB_ENT_BU_GROUP_STATUS_GROUPSTARTTIME and
	 * DB_ENT_BU_GROUP_STATUS_GROUPENDTIME.
	 */
	public static final String GROUPSTARTTIME = "groupStartTime";
	public static final String GROUPENDTIME = "groupEndTime";
	public static final String DEVICEID = "DeviceId";
	public static final String SAVESETID = "savesetID";
	/**
	 * Same groupId text as DB_ENT_BU_EXCEPTIONS_GROUPID and DB_ENT_BU_GROUP_STATUS_GROUPID.
	 */
	public static final String GROUPID = "groupId";

	/**
	 * LEG_EXCEPTIONS Table *
	 */
	public static final String LEG_EXCEPTIONS = "leg_exceptions";
	public static final String LEG_EXCEPTIONS_TIME = "time";
	public static final String EXCEPTION = "exception";

	/**
	 * Listed after the leg_exceptions block but without its prefix; both are plain column strings.
	 */
	public static final String TOTAL_BACKEDUP_MB = "totalBackedupMB";
	public static final String SERVER_COUNT = "serverCount";

	/*
	 * LEG_CLIENT_INFO Table
	 */
	public static final String LEG_CLIENT_INFO = "leg_client_info";

	/*
	 * LEG_CLIENT_GROUP Table
	 */
	public static final String LEG_CLIENT_GROUP = "group_";

	/*
	 * LEG_DEV_INFO Table
	 */
	public static final String LEG_DEV_INFO = "leg_dev_info";

	/*
	 * LEG_MEDIA_DB_INFO Table
	 */
	public static final String LEG_MEDIA_DB_INFO = "leg_media_db_info";

	/*
	 * LEG_DIRECTIVE_INFO Table
	 */
	public static final String LEG_DIRECTIVE_INFO = "leg_directive_info";

	/*
	 * LEG_DIRECTIVE Table
	 */
	public static final String LEG_DIRECTIVE = "directive";

	/*
	 * LEG_POOL_INFO Table
	 */
	public static final String LEG_POOL_INFO = "leg_pool_info";

	/*
	 * LEG_SCH_INFO Table
	 */
	public static final String LEG_SCH_INFO = "leg_sch_info";

	/*
	 * LEG_GROUP_INFO Table
	 */
	public static final String LEG_GROUP_INFO = "leg_group_info";

	/*
	 * LEG_MEDIA_INFO Table
	 */

	public static final String LEG_MEDIA_INFO = "ent_media_master";
	/**
	 * LEG_MEDIA_INFO resolves to ent_media_master, the same table as DB_ENT_MEDIA_MASTER; most
	 * LEG_ column strings below equal DB_ENT_MEDIA_MASTER_ ones, for example media, mediaId, pool
	 * and location.
	 */
	public static final String LEG_MEDIA_INFO_TIME = "time";
	/**
	 * Us_pc and Cap_gb are capitalised, while DB_ENT_MEDIA_MASTER_USPC and
	 * DB_ENT_MEDIA_MASTER_CAPGB hold us_pc and cap_gb; Wr_mb is identical in both blocks.
	 */
	public static final String LEG_US_PC = "Us_pc";
	public static final String LEG_WR_MB = "Wr_mb";
	public static final String LEG_CAP_GB = "Cap_gb";
	/**
	 * Capital V; VOLUME in the session block holds volume.
	 */
	public static final String LEG_VOLUME = "Volume";
	public static final String LEG_MEDIA = "media";
	public static final String LEG_STORAGE_NODE_ID = "storageNodeDeviceId";
	public static final String LEG_MEDIA_ID = "mediaId";
	public static final String LEG_MEDIA_FAMILY = "mediaFamily";
	public static final String LEG_VENDOR = "vendor";
	public static final String LEG_MEDIA_TYPE = "mediaType";
	public static final String LEG_STATUS = "status";
	public static final String LEG_POOL = "pool";
	public static final String LEG_CREATION_TIME = "creationTime";
	public static final String LEG_FIRST_MOUNT = "firstMount";
	public static final String LEG_LAST_MOUNT = "lastMount";
	public static final String LEG_NUMBER_MOUNTS = "numberMounts";
	public static final String LEG_MAX_MOUNTS = "maxMounts";
	public static final String LEG_EXPIRATION = "expiration";
	public static final String LEG_LAST_WRITTEN = "lastWritten";
	public static final String LEG_LAST_READ = "lastRead";
	public static final String LEG_LOCATION_TYPE = "locationType";
	public static final String LEG_LOCATION = "location";

	/*
	 * leg_client_info Table
	 */

	public static final String DB_LEG_CLIENT_INFO = "leg_client_info";
	/**
	 * leg_client_info uses deviceId in lower case, while the directive, group and save set tables
	 * listed next use DeviceId; DB_LEG_CLIENT_INFO equals LEG_CLIENT_INFO.
	 */
	public static final String DB_LEG_CLIENT_INFO_DEVICEID = "deviceId";

	/*
	 * leg_directive_info Table
	 */

	public static final String DB_LEG_DIRECTIVE_INFO = "leg_directive_info";
	/**
	 * DB_LEG_DIRECTIVE_INFO, DB_LEG_GROUP_INFO and DB_LEG_SAVE_SET_SUMMARY hold the same table
	 * names as their LEG_ counterparts.
	 */
	public static final String DB_LEG_DIRECTIVE_INFO_DEVICEID = "DeviceId";

	/*
	 * leg_group_info Table
	 */
	
	public static final String DB_LEG_GROUP_INFO = "leg_group_info";
	public static final String DB_LEG_GROUP_INFO_DEVICEID = "DeviceId";

	/*
	 * leg_save_set_summary Table
	 */

	public static final String DB_LEG_SAVE_SET_SUMMARY = "leg_save_set_summary";
	public static final String DB_LEG_SAVE_SET_SUMMARY_DEVICEID = "DeviceId";
	public static final String DB_LEG_SAVE_SET_SUMMARY_SAVESETID = "savesetID";
	/*
	 * LEG_BOOTSTRAP_INFO Table
	 */

	public static final String LEG_BOOTSTRAP_INFO = "leg_bootstrap_info";
	/**
	 * leg_bootstrap_info uses lower-case time and deviceId.
	 */
	public static final String LEG_BOOTSTRAP_INFO_TIME = "time";
	public static final String LEG_BOOTSTRAP_INFO_DEVICEID = "deviceId";
	public static final String LEG_BOOTSTRAP_INFO_BOOTSTRAP_SSID = "bootstrapSsid";
	public static final String LEG_BOOTSTRAP_INFO_BOOTSTRAP_SAVESETLEVEL = "bootstrapSavesetLevel";
	public static final String LEG_BOOTSTRAP_INFO_STARTING_FILE_NUMBER = "startingFileNumber";
	public static final String LEG_BOOTSTRAP_INFO_STARTING_RECORD_NUMBER = "startingRecordNumber";
	public static final String LEG_BOOTSTRAP_INFO_VOLUME_NAME = "volumeName";

	/**
	 * CONNECTED_ACTIVITY Table *
	 */

	public static final String CONNECTED_ACTIVITY = "connected_activity";
	/**
	 * Columns of connected_activity; all lower camel case with no table prefix.
	 */
	public static final String CONNECTED_ACTIVITY_TIME = "time";
	public static final String ACCOUNT = "account";
	public static final String ACTDATE = "actdate";
	public static final String NETWORKTYPE = "networkType";
	public static final String COMPRSIZE = "comprSize";
	public static final String BILLINGSIZE = "billingSize";
	public static final String NUMOFFILES = "numOfFiles";
	public static final String ORIGSIZE = "origSize";
	public static final String COLLECTED = "collected";
	public static final String CLIENTIP = "clientIP";
	public static final String SENDONCECOUNT = "sendOnceCount";
	public static final String SENDONCESIZE = "sendOnceSize";
	public static final String TRANSMISSIONSIZE = "transmissionSize";

	/**
	 * Status texts; STATUS_WARNING and UNKNOWN are values, while CLIENTSUNKNOWN is a column name.
	 */
	public static final String STATUS_WARNING = "Warning";
	public static final String UNKNOWN = "Unknown";
	public static final String CLIENTSUNKNOWN = "clientsUnknown";

	/**
	 * InActive has a capital A and In Progress contains a space, so status text must match these
	 * exactly under String.equals; CLIENTSINACTIVE, a column, is spelled clientsInactive.
	 */
	public static final String INACTIVE = "InActive";
	public static final String FAILED = "Failed";
	public static final String INPROGRESS = "In Progress";
	public static final String INCOMPLETE = "Incomplete";
	public static final String SUCCESSFUL = "Successful";
	public static final String MISSED = "Missed";

	/**
	 * ENT_BU_GROUP_SUMMARY Table *
	 */

	public static final String ENT_BU_GROUP_SUMMARY = "ent_bu_group_summary";
	/**
	 * Lower-case time for ent_bu_group_summary.
	 */
	public static final String ENT_BU_GROUP_SUMMARY_TIME = "time";

	/**
	 * The summary table puts sum after ent_, unlike the nbu_sum_ and tsm_sum_ names.
	 */
	public static final String ENT_SUM_BU_GROUP_SUMMARY = "ent_sum_bu_group_summary";
	public static final String GROUPDURATION = "groupDuration";
	public static final String ENT_BU_GROUP_SUMMARY_CLIENTSMISSED = "clientsMissed";

	/**
	 * Same table name as DB_ENT_BU_GROUP_STATUS, and GROUPSTATUS equals
	 * DB_ENT_BU_GROUP_STATUS_GROUPSTATUS.
	 */
	public static final String ENT_BU_GROUP_STATUS = "ent_bu_group_status";
	public static final String GROUPSTATUS = "groupStatus";

	/**
	 * AS_SESSIONS_SUMMARY Table *
	 */
	public static final String AS_SESSIONS_SUMMARY = "as_sessions_summary";

	/**
	 * as_sum_sessions_summary precedes the session columns; AS_SESSIONS_SUMMARY_TIME is
	 * capitalised Time and AS_SESSION_DEVICEID is lower-case deviceId.
	 */
	public static final String AS_SUM_SESSIONS_SUMMARY = "as_sum_sessions_summary";
	public static final String SESSIONID = "sessionID";
	public static final String AS_SESSIONS_SUMMARY_TIME = "Time";
	public static final String SESSIONSTARTTIME = "sessionStartTime";
	public static final String SESSIONELAPSEDTIME = "sessionElapsedTime";
	public static final String SESSIONENDTIME = "sessionEndTime";
	public static final String SESSIONDIRECTORIES = "sessionDirectories";
	public static final String SESSIONFILES = "sessionFiles";
	public static final String SESSIONSKIPS = "sessionSkips";
	/**
	 * The value is dataSource, without the session prefix of its neighbours; SESSIONTARGET and
	 * SESSIONCLIENT likewise hold target and client.
	 */
	public static final String SESSIONDATASOURCE = "dataSource";
	public static final String SESSIONDISKSIZE = "sessionDiskSize";
	public static final String SESSIONMEDIASIZE = "sessionMediaSize";
	public static final String SESSIONSTATUS = "sessionStatus";
	/**
	 * jobID here equals DB_NBU_JOB_JOBID.
	 */
	public static final String JOB_ID = "jobID";
	public static final String STARTTIME = "startTime";
	public static final String AS_SESSION_DEVICEID = "deviceId";
	public static final String SESSIONTARGET = "target";
	public static final String SESSIONCLIENT = "client";
	public static final String SESSIONBACKUPTYPE = "backupType";
	public static final String VOLUME = "volume";

	/**
	 * Common BU Fields *
	 */
	public static final String CLIENTDEVID = "clientDevId";
	/**
	 * Capitalised summary period labels; exact comparisons must use this case.
	 */
	public static final String YEARLY = "Yearly";
	public static final String MONTHLY = "Monthly";
	public static final String WEEKLY = "Weekly";
	public static final String DAILY = "Daily";
	public static final String HOURLY = "Hourly";

	/**
	 * CLIENTSWITHWARNING and CLIENTSINACTIVE are column names, unlike STATUS_WARNING and INACTIVE,
	 * which hold status values.
	 */
	public static final String CLIENTSWITHWARNING = "clientsWithWarning";
	public static final String CLIENTSINACTIVE = "clientsInactive";
	public static final String BACKUP_TYPE = "backupType";
	/**
	 * Same text as DB_NBU_SERVER_SUMMARY_UNIQUE_CLIENTS.
	 */
	public static final String UNIQUE_CLIENTS ="uniqueClients";
	/**
	 * Same text as DB_COMMVAULT_CLIENTS_OS.
	 */
	public static final String OS ="os";
	
	/**
	 * SummaryUnit with a capital S; DB_TSM_OCCUPANCY_SUM_SUMMARY_UNIT holds summaryUnit.
	 */
	public static final String SUMMARY_UNIT ="SummaryUnit";
	public static final String BACKUPDURATION = "backupDuration";
	public static final String CLIENTSTARTTIME = "clientStartTime";
	
	public static final String JOB_GROUP_ID= "jobGroupID";
	/**
	 * TSM_EXCEPTIONS Table *
	 */

	public static final String TSM_EXCEPTIONS = "tsm_exceptions";

	/*
	 * TSM_TAPE_USAGE
	 */
	public static final String TSM_TAPE_USAGE = "tsm_tape_usage";
	/**
	 * tapeName matches DB_ENT_TAPE_USAGE_TAPE_NAME, and libraryName matches DB_TSM_LIBRARYNAME and
	 * DB_ENT_MEDIA_MASTER_LIBRARYNAME.
	 */
	public static final String TAPENAME = "tapeName";
	public static final String LIBRARYNAME = "libraryName";
	public static final String MOUNTTIME = "mountTime";
	public static final String DISMOUNTTIME = "dismountTime";
	public static final String TAPEUTILIZEDSECONDS = "tapeUtilizedSeconds";

	/*
	 * tsm_db
	 */
	public static final String TSM_DB = "tsm_db";
	/**
	 * tsm_db columns end in Mb with a lower-case b, while most other tables use MB.
	 */
	public static final String AVAILSPACEMB = "availSpaceMb";
	public static final String CAPACITYMB = "capacityMb";
	public static final String MAXEXTENSIONMB = "maxExtensionMb";
	public static final String MAXREDUCTIONMB = "maxReductionMb";
	public static final String PAGESIZE = "pageSize";
	public static final String USABLEPAGES = "usablePages";
	public static final String USEDPAGES = "usedPages";
	/**
	 * pctUtilized differs from PCTUTIL, which holds pctUtil.
	 */
	public static final String PCTUTILIZED = "pctUtilized";
	public static final String MAXPCTUTILIZED = "maxPctUtilized";
	public static final String PHYSICALVOLUMES = "physicalVolumes";
	public static final String BUFFPOOLPAGES = "buffPoolPages";
	public static final String TOTALBUFFERREQ = "totalBufferReq";
	public static final String CACHEHITPCT = "cacheHitPct";
	public static final String CACHEWAITPCT = "cacheWaitPct";
	public static final String BACKUPRUNNING = "backupRunning";
	public static final String NUMBACKUPINCR = "numBackupIncr";
	public static final String BACKUPCHGMB = "backupChgMb";
	public static final String BACKUPCHGPCT = "backupChgPct";
	public static final String LASTBACKUPDATE = "lastBackupDate";

	/*
	 * TSM_LOG
	 */
	public static final String TSM_LOG = "tsm_log";
	/**
	 * tsm_sum_log is listed with the tsm_log block; the log pool and consumption columns below
	 * carry no table prefix.
	 */
	public static final String TSM_SUM_LOG = "tsm_sum_log";
	public static final String LOGPOOLPAGES = "logPoolPages";
	public static final String LOGPOOLPCTUTIL = "logPoolPctUtil";
	public static final String LOGPOOLPCTWAIT = "logPoolPctWait";

	public static final String CONSUMPTIONMB = "consumptionMb";
	public static final String CONSUMPTIONDATE = "consumptionDate";
	
	/*
	 * tsm_stg_pools
	 */
	public static final String TSM_STG_POOLS = "tsm_stg_pools";
	/**
	 * STGPOOLNAME holds stgpoolName, a different string from the stgPoolName of the occupancy
	 * tables and the storagepoolName of the volume tables.
	 */
	public static final String TSM_SUM_STG_POOLS = "tsm_sum_stg_pools";
	public static final String STGPOOLNAME = "stgpoolName";
	public static final String POOLTYPE = "poolType";
	public static final String DEVCLASS = "devClass";
	public static final String ESTCAPACITYMB = "estCapacityMb";
	public static final String PCTMIGR = "pctMigr";
	public static final String PCTLOGICAL = "pctLogical";
	public static final String HIGHMIG = "highMig";
	public static final String LOWMIG = "lowMig";
	public static final String MIGPROCESS = "migProcess";
	public static final String NEXTSTGPOOL = "nextStgPool";
	public static final String MAXSIZE = "maxSize";
	public static final String ACCESS = "access";
	public static final String OVFLOCATION = "ovfLocation";
	public static final String CACHE = "cache";
	public static final String COLLOCATE = "collocate";
	public static final String RECLAIM = "reclaim";
	public static final String MAXSCRATCH = "maxScratch";
	public static final String REUSEDELAY = "reuseDelay";
	public static final String MIGRRUNNING = "migrRunning";
	public static final String MIGRMB = "migrMb";
	public static final String MIGRSECONDS = "migrSeconds";
	public static final String RECLRUNNING = "reclRunning";
	public static final String RECLVOLUME = "reclVolume";
	public static final String CHGTIME = "chgTime";
	public static final String CHGADMIN = "chgAdmin";
	public static final String RECLAIMSTGPOOL = "reclaimStgPool";
	public static final String MIGDELAY = "migDelay";
	public static final String MIGCONTINUE = "migContinue";
	/**
	 * dateFormat, distinct from the stDateFormat setup key.
	 */
	public static final String DATEFORMAT = "dateFormat";
	public static final String COPYSTGPOOLS = "copyStgPools";
	public static final String COPYCONTINUE = "copyContinue";
	public static final String CRCDATA = "crcData";

	/*
	 * tsm_free_tapes
	 */
	public static final String TSM_FREE_TAPES = "tsm_free_tapes";
	/**
	 * The scratch volume columns belong to tsm_free_tapes, the same table as DB_TSM_FREETAPES,
	 * whose block lists further columns.
	 */
	public static final String SCRATCHVOLUMENAME = "scratchVolumeName";
	public static final String SCRATCHVOLUMEVALUE = "scratchVolumeValue";
	
	/*
	 * tsm_tape_drives
	 */
	public static final String TSM_TAPE_DRIVES = "tsm_tape_drives";
	public static final String DEVICETYPE = "deviceType";
	public static final String ONLINE = "online";
	
	/*
	 * tsm_tape_drive_path
	 */
	public static final String TSM_TAPE_DRIVE_PATH = "tsm_tape_drive_path";
	/**
	 * Source and destination columns of tsm_tape_drive_path.
	 */
	public static final String SOURCENAME = "sourceName";
	public static final String SOURCETYPE = "sourceType";
	public static final String DESTINATIONNAME = "destinationName";
	public static final String DESTINATIONTYPE = "destinationType";
	
	/*
	 * tsm_readonly_unavail_tapes
	 */
	public static final String TSM_READONLY_UNAVAIL_TAPES = "tsm_readonly_unavail_tapes";
	/**
	 * These five strings equal the DB_TSM_VOLUME_INFO_ constants for storagepoolName,
	 * deviceClassName, estimatedCapacityMB, pctUtil and volumeStatus.
	 */
	public static final String STORAGEPOOLNAME = "storagepoolName";
	public static final String DEVICECLASSNAME = "deviceClassName";
	public static final String ESTIMATEDCAPACITYMB = "estimatedCapacityMB";
	public static final String PCTUTIL = "pctUtil";
	public static final String VOLUMESTATUS = "volumeStatus";
	public static final String TAPESTATUS = "tapeStatus";
	public static final String PATH = "path";

	/**
	 * Listed after tsm_readonly_unavail_tapes without a table prefix.
	 */
	public static final String FREEFILES = "freeFiles";
	public static final String USEDFILES = "usedFiles";

	/*
	 * 
	 * tsm_node_info Table
	 */

	public static final String DB_TSM_NODE_INFO = "tsm_node_info";
	/**
	 * tsm_node_info; DB_TSM_NODE_NAME_INFO is a different table whose three column strings are the
	 * same.
	 */
	public static final String DB_TSM_NODE_INFO_DEVICEID = "DeviceId";
	public static final String DB_TSM_NODE_INFO_IPADDRESS = "ipAddress";
	public static final String DB_TSM_NODE_INFO_NODENAME = "nodeName";

	/*
	 * DB_NBU_CONFIG Table
	 */

	public static final String DB_NBU_CONFIG = "nbu_config";
	/**
	 * Short column names of nbu_config, used as given.
	 */
	public static final String DB_NBU_CONFIG_TIME = "time";
	public static final String DB_NBU_CONFIG_WAKEUP = "wakeup";
	public static final String DB_NBU_CONFIG_PERIOD = "period";
	public static final String DB_NBU_CONFIG_MAXSIM = "maxSim";
	public static final String DB_NBU_CONFIG_TRIES = "tries";
	public static final String DB_NBU_CONFIG_KEEPLOGS = "keepLogs";
	public static final String DB_NBU_CONFIG_MAXD = "maxD";
	public static final String DB_NBU_CONFIG_COMPI = "compI";
	public static final String DB_NBU_CONFIG_MMTO = "mmto";
	public static final String DB_NBU_CONFIG_MMMTO = "mmmto";
	public static final String DB_NBU_CONFIG_POST = "post";
	public static final String DB_NBU_CONFIG_REPORTS = "reports";
	public static final String DB_NBU_CONFIG_KEEPTIR = "keeptir";
	public static final String DB_NBU_CONFIG_PRE = "pre";

	/*
	 * DB_NBU_CLASS_INCLUDES Table
	 */

	public static final String DB_NBU_CLASS_INCLUDES = "nbu_class_includes";
	/**
	 * Each class table below is paired with an nbu_sum_ table and a lower-case time column.
	 */
	public static final String DB_NBU_CLASS_INCLUDES_TIME = "time";
	public static final String DB_NBU_SUM_CLASS_INCLUDES = "nbu_sum_class_includes";
	public static final String DB_NBU_CLASS_INCLUDES_INCLUDE = "include";
	public static final String DB_NBU_CLASS_INCLUDES_EXCLUDE = "exclude";
	public static final String DB_NBU_CLASS_INCLUDES_CLASSNAME = "className";

	/*
	 * DB_NBU_CLASS_CLIENT Table
	 */

	public static final String DB_NBU_CLASS_CLIENTS = "nbu_class_clients";
	public static final String DB_NBU_CLASS_CLIENTS_TIME = "time";
	public static final String DB_NBU_SUM_CLASS_CLIENTS = "nbu_sum_class_clients";
	public static final String DB_NBU_CLASS_CLIENTS_HW = "hw";

	/*
	 * DB_NBU_CLASS_INFO Table
	 */

	public static final String DB_NBU_CLASS_INFO = "nbu_class_info";
	public static final String DB_NBU_CLASS_INFO_TIME = "time";
	public static final String DB_NBU_SUM_CLASS_INFO = "nbu_sum_class_info";
	public static final String DB_NBU_CLASS_INFO_RCMD = "rcmd";
	public static final String DB_NBU_CLASS_INFO_BCMD = "bcmd";
	/**
	 * classKey and the other class info columns carry no prefix in their values, so lookups must
	 * use these exact strings.
	 */
	public static final String DB_NBU_CLASS_INFO_CLASSKEY = "classKey";
	public static final String DB_NBU_CLASS_INFO_POOL = "pool";
	public static final String DB_NBU_CLASS_INFO_RESIDENCE = "residence";
	public static final String DB_NBU_CLASS_INFO_CLIENTTYPE = "clientType";
	public static final String DB_NBU_CLASS_INFO_FOLLOWNFS = "followNFS";
	public static final String DB_NBU_CLASS_INFO_COMPRESS = "compress";
	public static final String DB_NBU_CLASS_INFO_PRI = "pri";
	public static final String DB_NBU_CLASS_INFO_PROXY = "proxy";
	public static final String DB_NBU_CLASS_INFO_ENCRYPT = "encrypt";
	public static final String DB_NBU_CLASS_INFO_DR = "dr";
	public static final String DB_NBU_CLASS_INFO_MAXJOBSPERCLASS = "maxJobsPerClass";
	public static final String DB_NBU_CLASS_INFO_CROSSMP = "crossMP";
	public static final String DB_NBU_CLASS_INFO_MAXFRAGSIZE = "maxFragSize";
	public static final String DB_NBU_CLASS_INFO_TIR = "TIR";
	public static final String DB_NBU_CLASS_INFO_BLOCKINC = "blockInc";
	public static final String DB_NBU_CLASS_INFO_SECINFO = "secInfo";
	public static final String DB_NBU_CLASS_INFO_IFRFR = "ifrfr";
	public static final String DB_NBU_CLASS_INFO_STREAM = "stream";
	public static final String DB_NBU_CLASS_INFO_ISACTIVE = "isActive";

	/*
	 * DB_NBU_MEDIA Table
	 */

	public static final String DB_NBU_MEDIA = "nbu_media";
	/**
	 * nbu_sum_media is listed before the nbu_media columns; the short values are used as given.
	 */
	public static final String DB_NBU_SUM_MEDIA = "nbu_sum_media";
	public static final String DB_NBU_MEDIA_MID = "mid";
	public static final String DB_NBU_MEDIA_PID = "pid";
	public static final String DB_NBU_MEDIA_VER = "ver";
	public static final String DB_NBU_MEDIA_DENSITY = "density";
	public static final String DB_NBU_MEDIA_ALLOC = "alloc";
	public static final String DB_NBU_MEDIA_LW = "lw";
	public static final String DB_NBU_MEDIA_EXP = "exp";
	public static final String DB_NBU_MEDIA_LR = "lr";
	public static final String DB_NBU_MEDIA_MB = "mb";
	public static final String DB_NBU_MEDIA_NI = "ni";
	public static final String DB_NBU_MEDIA_UNEXP = "unexp";
	public static final String DB_NBU_MEDIA_RET = "ret";
	public static final String DB_NBU_MEDIA_RES = "res";
	public static final String DB_NBU_MEDIA_HSIZE = "hsize";
	public static final String DB_NBU_MEDIA_SSIZE = "ssize";
	public static final String DB_NBU_MEDIA_LOFFSET = "loffset";
	public static final String DB_NBU_MEDIA_PSIZE = "psize";
	public static final String DB_NBU_MEDIA_POLICY = "policy";
	public static final String DB_NBU_MEDIA_POOL = "pool";
	public static final String DB_NBU_MEDIA_STATUS = "status";

	/*
	 * DB_NBU_TAPE_DRIVE_INFO Table
	 */

	public static final String DB_NBU_TAPE_DRIVE_INFO = "nbu_tape_drive_info";
	/**
	 * Lower-case deviceId, starttime and endtime, while the remaining drive info columns are
	 * capitalised.
	 */
	public static final String DB_NBU_TAPE_DRIVE_INFO_DEVICE_ID = "deviceId";
	public static final String DB_NBU_TAPE_DRIVE_INFO_START_TIME="starttime";
	public static final String DB_NBU_TAPE_DRIVE_INFO_END_TIME="endtime";
	public static final String DB_NBU_TAPE_DRIVE_INFO_DRIVE_INDEX = "DriveIndex";
	public static final String DB_NBU_TAPE_DRIVE_INFO_DRIVE_NAME = "DriveName";
	public static final String DB_NBU_TAPE_DRIVE_INFO_MEDIA_SERVER = "MediaServer";
	public static final String DB_NBU_TAPE_DRIVE_INFO_DRIVE_TYPE = "DriveType";
	public static final String DB_NBU_TAPE_DRIVE_INFO_STATUS = "Status";
	public static final String DB_NBU_TAPE_DRIVE_INFO_JOBS = "Jobs";
	public static final String DB_NBU_TAPE_DRIVE_INFO_VERSION = "Version";

	
	

	/*
	 * DB_NBU_EXPR_TAPES Table
	 */

	public static final String DB_NBU_EXPR_TAPES = "nbu_expr_tapes";
	/**
	 * nbu_sum_expr_tapes follows the same nbu_sum_ form; the two columns use lower camel case.
	 */
	public static final String DB_NBU_SUM_EXPR_TAPES = "nbu_sum_expr_tapes";
	public static final String DB_NBU_EXPR_TAPES_EXPRTIME = "exprTime";
	public static final String DB_NBU_EXPR_TAPES_EXPTAPECNT = "exptapeCnt";

	/*
	 * DB_NBU_STORAGE_TAPE_UNITS Table
	 */

	public static final String DB_NBU_STORAGE_TAPE_UNITS = "nbu_storage_tape_units";
	/**
	 * Storage tape unit columns; time is lower-case and iMPX and mMPX mix letter case inside the
	 * value.
	 */
	public static final String DB_NBU_STORAGE_TAPE_UNITS_TIME = "time";
	public static final String DB_NBU_SUM_STORAGE_TAPE_UNITS = "nbu_sum_storage_tape_units";
	public static final String DB_NBU_STORAGE_TAPE_UNITS_LABEL = "label";
	public static final String DB_NBU_STORAGE_TAPE_UNITS_MEDIA = "media";
	public static final String DB_NBU_STORAGE_TAPE_UNITS_HOST = "host";
	public static final String DB_NBU_STORAGE_TAPE_UNITS_CONJOBS = "conjobs";
	public static final String DB_NBU_STORAGE_TAPE_UNITS_IMPX = "iMPX";
	public static final String DB_NBU_STORAGE_TAPE_UNITS_ONDEMAND = "onDemand";
	public static final String DB_NBU_STORAGE_TAPE_UNITS_MMPX = "mMPX";
	public static final String DB_NBU_STORAGE_TAPE_UNITS_DENSITY = "density";
	public static final String DB_NBU_STORAGE_TAPE_UNITS_ROBOT = "robot";
	public static final String DB_NBU_STORAGE_TAPE_UNITS_ROBOTNO = "robotNo";
	public static final String DB_NBU_STORAGE_TAPE_UNITS_NDMP = "ndmp";

	/*
	 * DB_NBU_POOL Table
	 */

	public static final String DB_NBU_POOL = "nbu_pool";
	public static final String DB_NBU_POOL_TIME = "time";

	/**
	 * nbu_sum_pool is declared after DB_NBU_POOL_TIME; both pool table constants share the pool
	 * columns below.
	 */
	public static final String DB_NBU_SUM_POOL = "nbu_sum_pool";
	public static final String DB_NBU_POOL_NUM = "num";
	public static final String DB_NBU_POOL_DESCR = "descr";
	public static final String DB_NBU_POOL_USER = "user";
	public static final String DB_NBU_POOL_POOLGROUP = "poolGroup";

	/*
	 * DB_NBU_VOLUME Table
	 */

	public static final String DB_NBU_VOLUMES = "nbu_volumes";

	/**
	 * Seven of these strings, such as firstMount, lastMounted, mounts, maxMounts, vgroup,
	 * robotType and robotControlHost, are repeated in the DB_NBU_TAPE_INFO_ block.
	 */
	public static final String DB_NBU_VOLUMES_MEDIATYPE = "mediaType";
	public static final String DB_NBU_VOLUMES_VPOOL = "vpool";
	public static final String DB_NBU_VOLUMES_MOUNTS = "mounts";
	public static final String DB_NBU_VOLUMES_FIRSTMOUNT = "firstMount";
	public static final String DB_NBU_VOLUMES_LASTMOUNTED = "lastMounted";
	public static final String DB_NBU_VOLUMES_MAXMOUNTS = "maxMounts";
	public static final String DB_NBU_VOLUMES_VGROUP = "vgroup";
	public static final String DB_NBU_VOLUMES_CREATED = "created";
	public static final String DB_NBU_VOLUMES_ASSIGNED = "assigned";
	public static final String DB_NBU_VOLUMES_EXPIRATION = "expiration";
	public static final String DB_NBU_VOLUMES_ROBOTTYPE = "robotType";
	public static final String DB_NBU_VOLUMES_ROBOTNUMBER = "robotNumber";
	public static final String DB_NBU_VOLUMES_ROBOTSLOT = "robotSlot";
	public static final String DB_NBU_VOLUMES_ROBOTCONTROLHOST = "robotControlHost";

	/*
	 * NBU_POLICY_TYPES Table
	 */

	public static final String DB_NBU_POLICY_TYPES = "nbu_policy_types";

	/**
	 * Capitalised column names for nbu_policy_types.
	 */
	public static final String DB_NBU_POLICY_TYPES_KEY = "PolicyKey";
	public static final String DB_NBU_POLICY_TYPES_POLICY_TYPE  = "PolicyType";
	public static final String DB_NBU_POLICY_TYPES_POLICY_CATEGORY = "PolicyCategory";
	
	

	/**
	 * BEX_MEDIA *
	 */

	public static final String BEX_MEDIA = "bex_media";
	/**
	 * jukebox and slot equal the DB_ENT_MEDIA_MASTER_ constants of the same names; last_written
	 * uses an underscore, unlike lastWritten there.
	 */
	public static final String JUKEBOX = "jukebox";
	public static final String SLOT = "slot";
	public static final String LAST_WRITTEN = "last_written";
	public static final String STATE = "state";

	/**
	 * BEX_EXCEPTIONS *
	 */

	public static final String BEX_EXCEPTIONS = "bex_exceptions";
	public static final String NUMBER = "number";
	public static final String MSGNUM = "msgnum";
	/**
	 * Same message text as DB_NBU_STATUS_CODES_MESSAGE.
	 */
	public static final String MESSAGE = "message";

	/**
	 * BEX_JOB_TO_VOLSER *
	 */

	public static final String BEX_JOB_TO_VOLSER = "bex_job_to_volser";
	/**
	 * Column strings are all lower case in bex_job_to_volser.
	 */
	public static final String DATEWRITTEN = "datewritten";
	public static final String DAYSTOEXPIRATION = "daystoexpiration";
	public static final String VOLSER = "volser";

	/**
	 * BEX_JOB_SUMMARY Table *
	 */

	public static final String BEX_JOB_SUMMARY = "bex_job_summary";
	public static final String TOTALTAPE = "totalTape";

	/**
	 * NBU_DRIVE Table *
	 */

	public static final String NBU_DRIVE = "nbu_drive";

	/*
	 * ENT_BU_JOBS
	 */
	public static final String DB_ENT_BU_JOBS = "ent_bu_jobs";
	/**
	 * ent_bu_jobs uses lower-case deviceId; its iJobId column is the same string as
	 * DB_ENT_BU_ACTIVITY_IJOBID.
	 */
	public static final String DB_ENT_BU_JOBS_IJOBID = "iJobId";
	public static final String DB_ENT_BU_JOBS_SDEVICEID = "deviceId";
	public static final String DB_ENT_BU_JOBS_JOBNAME = "jobName";
	public static final String DB_ENT_BU_JOBS_JOBPOLICY = "jobPolicy";
	public static final String DB_ENT_BU_JOBS_JOBSCHEDULE = "jobSchedule";
	public static final String DB_ENT_BU_JOBS_JOBREFERENCEID = "jobReferenceId";
	public static final String DB_ENT_BU_JOBS_JOBSTARTTIME = "jobStartTime";	
	public static final String DB_ENT_BU_JOBS_JOBENDTIME = "jobEndTime";
	public static final String DB_ENT_BU_JOBS_JOBLEVEL = "jobLevel";
	public static final String DB_ENT_BU_JOBS_JOBTYPE = "jobType";
	public static final String DB_ENT_BU_JOBS_JOBSTATUS = "jobStatus";
	public static final String DB_ENT_BU_JOBS_JOBEXITCODE = "jobExitCode";
	public static final String DB_ENT_BU_JOBS_JOBDAY2 = "jobDay2";
		
	/*
	 * ENT_BU_ACTIVITY
	 */
	public static final String DB_ENT_BU_ACTIVITY = "ent_bu_activity";
	/**
	 * DB_ENT_BU_ACTIVITY_STIME holds lower-case time; the act-prefixed columns that follow name
	 * activity fields by their exact values.
	 */
	public static final String DB_ENT_BU_ACTIVITY_IACTIVITYID = "iActivityId";
	public static final String DB_ENT_BU_ACTIVITY_IJOBID = "iJobId";
	public static final String DB_ENT_BU_ACTIVITY_STIME = "time";
	public static final String DB_ENT_BU_ACTIVITY_SDEVICEID = "deviceId";
	public static final String DB_ENT_BU_ACTIVITY_SCLIENTDEVID = "clientDevId";
	public static final String DB_ENT_BU_ACTIVITY_ACTREFERENCEID = "actReferenceId";
	public static final String DB_ENT_BU_ACTIVITY_ACTREFERENCENAME = "actReferenceName";
	public static final String DB_ENT_BU_ACTIVITY_ACTCLIENTNAME = "actClientName";
	public static final String DB_ENT_BU_ACTIVITY_ACTSTARTTIME = "actStartTime";
	public static final String DB_ENT_BU_ACTIVITY_ACTENDTIME = "actEndTime";
	public static final String DB_ENT_BU_ACTIVITY_ACTLEVEL = "actLevel";
	public static final String DB_ENT_BU_ACTIVITY_ACTTYPE = "actType";
	public static final String DB_ENT_BU_ACTIVITY_ACTSIZE = "actSize";
	public static final String DB_ENT_BU_ACTIVITY_ACTSTATUS = "actStatus";
	public static final String DB_ENT_BU_ACTIVITY_ACTSOURCE = "actSource";
	public static final String DB_ENT_BU_ACTIVITY_ACTDIRECTORYCOUNT = "actDirectoryCount";
	public static final String DB_ENT_BU_ACTIVITY_ACTFILECOUNT = "actFileCount";
	public static final String DB_ENT_BU_ACTIVITY_ACTDURATION = "actDuration";
	public static final String DB_ENT_BU_ACTIVITY_ACTTHROUGHPUT = "actThroughput";
	public static final String DB_ENT_BU_ACTIVITY_ACTSKIPPEDFILES = "actSkippedFiles";
	public static final String DB_ENT_BU_ACTIVITY_ACTRETRIES = "actRetries";
	public static final String DB_ENT_BU_ACTIVITY_ACTGROUPNAME = "actGroupName";
	public static final String DB_ENT_BU_ACTIVITY_ACTDESTPATH = "actDestPath";
	
	/*
	 * ENT_MEDIA_MASTER
	 */
	public static final String DB_ENT_MEDIA_MASTER = "ent_media_master";
	/**
	 * ent_media_master columns; cap_gb and us_pc are lower-case while Wr_mb and Rd_mb are
	 * capitalised.
	 */
	public static final String DB_ENT_MEDIA_MASTER_DEVICEID = "deviceId";
	public static final String DB_ENT_MEDIA_MASTER_MEDIA = "media";
	public static final String DB_ENT_MEDIA_MASTER_TIME = "time";
	public static final String DB_ENT_MEDIA_MASTER_STORAGENODEDEVICEID = "storageNodeDeviceId";
	public static final String DB_ENT_MEDIA_MASTER_MEDIAID = "mediaId";
	public static final String DB_ENT_MEDIA_MASTER_BARCODE = "barcode";
	public static final String DB_ENT_MEDIA_MASTER_MEDIAFAMILY = "mediaFamily";
	public static final String DB_ENT_MEDIA_MASTER_VENDOR = "vendor";
	public static final String DB_ENT_MEDIA_MASTER_MEDIATYPE = "mediaType";
	public static final String DB_ENT_MEDIA_MASTER_CAPGB = "cap_gb";
	public static final String DB_ENT_MEDIA_MASTER_WRMB = "Wr_mb";
	public static final String DB_ENT_MEDIA_MASTER_RDMB = "Rd_mb";
	public static final String DB_ENT_MEDIA_MASTER_STATUS = "status";
	public static final String DB_ENT_MEDIA_MASTER_USPC = "us_pc";
	public static final String DB_ENT_MEDIA_MASTER_JUKEBOX = "jukebox";
	public static final String DB_ENT_MEDIA_MASTER_POOL = "pool";
	public static final String DB_ENT_MEDIA_MASTER_CREATIONTIME = "creationTime";
	public static final String DB_ENT_MEDIA_MASTER_FIRSTMOUNT = "firstMount";
	public static final String DB_ENT_MEDIA_MASTER_LASTMOUNT = "lastMount";
	public static final String DB_ENT_MEDIA_MASTER_NUMBERMOUNTS = "numberMounts";
	public static final String DB_ENT_MEDIA_MASTER_MAXMOUNTS = "maxMounts";
	public static final String DB_ENT_MEDIA_MASTER_EXPIRATION = "expiration";
	public static final String DB_ENT_MEDIA_MASTER_LASTWRITTEN = "lastWritten";
	public static final String DB_ENT_MEDIA_MASTER_LASTREAD = "lastRead";
	public static final String DB_ENT_MEDIA_MASTER_LOCATIONTYPE = "locationType";
	public static final String DB_ENT_MEDIA_MASTER_LOCATION = "location";
	public static final String DB_ENT_MEDIA_MASTER_MOVEDATE = "moveDate";
	public static final String DB_ENT_MEDIA_MASTER_RETURNDATE = "returnDate";	
	public static final String DB_ENT_MEDIA_MASTER_CONTAINERID = "containerID";
	public static final String DB_ENT_MEDIA_MASTER_SLOT = "slot";
	public static final String DB_ENT_MEDIA_MASTER_PARTITIONS = "partitions";
	public static final String DB_ENT_MEDIA_MASTER_LIBRARYID = "libraryId";
	
	/**
	 * The column string is blockSize, which is what SQL built with this constant names.
	 */
	public static final String DB_ENT_MEDIA_MASTER_BLOCKSIE = "blockSize";
	public static final String DB_ENT_MEDIA_MASTER_COMPRESSION = "compression";
	public static final String DB_ENT_MEDIA_MASTER_CONTROLSERVER = "controlServer";
	public static final String DB_ENT_MEDIA_MASTER_DATASINCECLEANMB = "dataSinceCleanMB";
	public static final String DB_ENT_MEDIA_MASTER_DRIVEID = "driveId";
	public static final String DB_ENT_MEDIA_MASTER_DRIVENAME = "driveName";
	public static final String DB_ENT_MEDIA_MASTER_ERRORSSINCECLEAN = "errorsSinceClean";
	public static final String DB_ENT_MEDIA_MASTER_FORMAT = "format";
	public static final String DB_ENT_MEDIA_MASTER_MEDIAGROUP = "mediaGroup";
	public static final String DB_ENT_MEDIA_MASTER_JOBID = "jobId";
	public static final String DB_ENT_MEDIA_MASTER_JOBINSTANCE = "jobInstance";
	public static final String DB_ENT_MEDIA_MASTER_LASTCLEANED = "lastCleaned";
	public static final String DB_ENT_MEDIA_MASTER_LIBRARYNAME = "libraryName";
	public static final String DB_ENT_MEDIA_MASTER_LIBRARYPRODUCT = "libraryProduct";
	public static final String DB_ENT_MEDIA_MASTER_LIBRARYSTATUS = "libraryStatus";
	public static final String DB_ENT_MEDIA_MASTER_LOGICALSLOTPOSITION = "logicalSlotPosition";
	public static final String DB_ENT_MEDIA_MASTER_NEEDSRECOVERY = "needsRecovery";
	public static final String DB_ENT_MEDIA_MASTER_OFFSITELOCATION = "offsiteLocation";
	public static final String DB_ENT_MEDIA_MASTER_READONLY = "readOnly";
	public static final String DB_ENT_MEDIA_MASTER_REUSE = "reUse";
	public static final String DB_ENT_MEDIA_MASTER_SLOTSTATUS = "slotStatus";
	public static final String DB_ENT_MEDIA_MASTER_SPACELEFT = "spaceLeft";
	public static final String DB_ENT_MEDIA_MASTER_SPACEUSED = "spaceUsed";
	public static final String DB_ENT_MEDIA_MASTER_UNUSABLE = "unusable";
	public static final String DB_ENT_MEDIA_MASTER_WRITEERRORS = "writeErrors";
	public static final String DB_ENT_MEDIA_MASTER_WRITEPROTECTED = "writeProtected";
	
	
	/*
	 * ENT_BU_EXCEPTIONS Tables 
	 */
	public static final String DB_ENT_BU_EXCEPTIONS="ent_bu_exceptions";
	/**
	 * DB_ENT_BU_EXCEPTIONS_INCLUDENAME holds taskName and DB_ENT_BU_EXCEPTIONS_LOGMESSAGE holds
	 * exceptionMessage, equal to TASKNAME and EXCEPTIONMESSAGE.
	 */
	public static final String DB_ENT_BU_EXCEPTIONS_DEVICEID="deviceId";
	public static final String DB_ENT_BU_EXCEPTIONS_TIME="time";
	public static final String DB_ENT_BU_EXCEPTIONS_GROUPNAME="groupName";
	public static final String DB_ENT_BU_EXCEPTIONS_CLIENTNAME="clientName";
	public static final String DB_ENT_BU_EXCEPTIONS_CLIENTDEVID="clientDevId";
	public static final String DB_ENT_BU_EXCEPTIONS_INCLUDENAME="taskName";
	public static final String DB_ENT_BU_EXCEPTIONS_EXCEPTIONNUMBER="exceptionNum";
	public static final String DB_ENT_BU_EXCEPTIONS_LOGMESSAGE="exceptionMessage";
	public static final String DB_ENT_BU_EXCEPTIONS_GROUPID="groupId";
	public static final String DB_ENT_BU_EXCEPTIONS_SOURCE="exceptionSource";
	public static final String DB_ENT_BU_EXCEPTIONS_SEVERITY="severity";
	public static final String DB_ENT_BU_EXCEPTIONS_EXCEPTIONLEVEL="exceptionLevel";
	public static final String DB_ENT_BU_EXCEPTIONS_EXCEPTIONID="exceptionId";
	

	/**
	 * DEVICE_TO_HOSTIDENTITY Table *
	 */
	public static final String DB_DEVICE_TO_HOSTIDENTITY = "device_to_hostidentity";
	/**
	 * Both strings repeat HOSTIDENTITY and DEVICE_TO_BACKUPGROUPS.
	 */
	public static final String DB_DEVICE_TO_HOSTIDENTITY_HOSTIDENTITY = "HostIdentity";
	public static final String DB_DEVICE_TO_BACKUPGROUPS = "device_to_backupgroups";
	
	/**
	 * ENT_BU_GROUP_STATUS Table *
	 */
	public static final String DB_ENT_BU_GROUP_STATUS="ent_bu_group_status";
	/**
	 * ent_bu_group_status uses lower-case deviceId.
	 */
	public static final String DB_ENT_BU_GROUP_STATUS_DEVICEID ="deviceId";
	public static final String DB_ENT_BU_GROUP_STATUS_GROUPSTARTTIME="groupStartTime";
	public static final String DB_ENT_BU_GROUP_STATUS_GROUPNAME="groupName";
	public static final String DB_ENT_BU_GROUP_STATUS_GROUPID="groupId";
	public static final String DB_ENT_BU_GROUP_STATUS_GROUPENDTIME="groupEndTime";
	public static final String DB_ENT_BU_GROUP_STATUS_GROUPSTATUS="groupStatus";
	/**
	 * A key string distinct from nbuJobStatusFlag and nbuJobStatusFlag71.
	 */
	public static final String NBU_JOB_FINAL_STATUS_FLAG="nbuJobFinalStatusFlag";
	
	// TSM Constants
	public static final int TSM_AGENTSETUP_SERVERNAME_PARAMID = 2103;

	/**
	 * tsm_nodes uses capitalised DeviceId and Time; many values are shortened forms, so SQL must
	 * use these strings rather than the constant names.
	 */
	public static final String DB_TSM_NODES = "tsm_nodes";
	public static final String DB_TSM_NODES_DEVICEID = "DeviceId";
	public static final String DB_TSM_NODES_TIME = "Time";
	public static final String DB_TSM_NODES_NODE_NAME = "nodeName";
	public static final String DB_TSM_NODES_PLATFORM = "platform";
	public static final String DB_TSM_NODES_DOMAIN_NAME = "domainName";
	public static final String DB_TSM_NODES_PWSET_TIME = "pwsetTime";
	public static final String DB_TSM_NODES_INVALID_PW_COUNT = "invalidPwCount";
	public static final String DB_TSM_NODES_CONTACT = "contact";
	public static final String DB_TSM_NODES_COMPRESSION = "compression";
	public static final String DB_TSM_NODES_ARCH_DELETE = "archDelete";
	public static final String DB_TSM_NODES_BACK_DELETE = "backDelete";
	public static final String DB_TSM_NODES_LOCKED = "locked";
	public static final String DB_TSM_NODES_LASTACC_TIME = "lastAccTime";
	public static final String DB_TSM_NODES_REG_TIME = "regTime";
	public static final String DB_TSM_NODES_REG_ADMIN = "regAdmin";
	public static final String DB_TSM_NODES_LASTSESS_COMMMETH = "lastSessCom";
	public static final String DB_TSM_NODES_LASTSESS_RECVD = "lastSessRec";
	public static final String DB_TSM_NODES_LASTSESS_SENT = "lastSessSent";
	public static final String DB_TSM_NODES_LASTSESS_DURATION = "lastSessDur";
	public static final String DB_TSM_NODES_LASTSESS_IDLEWAIT = "lastSessIdWa";
	/**
	 * The value is lastSuccComm, not a lastSess form like its neighbours, and that is the column
	 * SQL built with this constant targets.
	 */
	public static final String DB_TSM_NODES_LASTSESS_COMMWAIT = "lastSuccComm";
	public static final String DB_TSM_NODES_LASTSESS_MEDIAWAIT = "lastSessMdWa";
	public static final String DB_TSM_NODES_CLIENT_VERSION = "clientVersion";
	public static final String DB_TSM_NODES_CLIENT_RELEASE = "clientRelease";
	public static final String DB_TSM_NODES_CLIENT_LEVEL = "clientLevel";
	public static final String DB_TSM_NODES_CLIENT_SUBLEVEL = "clientSubLevel";
	public static final String DB_TSM_NODES_CLIENT_OSLEVEL = "clientOSLevel";
	public static final String DB_TSM_NODES_OPTION_SET = "optionSet";
	public static final String DB_TSM_NODES_AGGREGATION = "agg";
	public static final String DB_TSM_NODES_URL = "url";
	public static final String DB_TSM_NODES_NODETYPE = "nodeType";
	public static final String DB_TSM_NODES_PASSEXP = "passExp";
	public static final String DB_TSM_NODES_KEEP_MP = "keepMP";
	public static final String DB_TSM_NODES_MAX_MP_ALLOWED = "maxMPAllowed";
	public static final String DB_TSM_NODES_AUTO_FS_RENAME = "autoFsRena";
	public static final String DB_TSM_NODES_VALIDATEPROTOCOL = "validPro";
	public static final String DB_TSM_NODES_TCP_NAME = "tcpName";
	public static final String DB_TSM_NODES_TCP_ADDRESS = "tcpAddress";
	public static final String DB_TSM_NODES_GUID = "guid";
	public static final String DB_TSM_NODES_TXNGROUPMAX = "txnGrpMax";
	public static final String DB_TSM_NODES_DATA_WRITE_PATH = "dataWritePath";
	public static final String DB_TSM_NODES_DATA_READ_PATH = "dataReadPath";
	public static final String DB_TSM_NODES_SESSION_INITIATION = "sessInit";
	public static final String DB_TSM_NODES_CLIENT_HLA = "clHla";
	public static final String DB_TSM_NODES_CLIENT_LLA = "clLla";
	public static final String DB_TSM_NODES_CLIENT_DEVID = "clientDevId";

	/**
	 * tsm_schedules uses capitalised DeviceId and Time; opt, stTime and exp are the actual column
	 * values.
	 */
	public static final String DB_TSM_SCHEDULES = "tsm_schedules";
	public static final String DB_TSM_SCHEDULES_DEVICEID = "DeviceId";
	public static final String DB_TSM_SCHEDULES_TIME = "Time";
	public static final String DB_TSM_SCHEDULES_SCHNAME = "schName";
	public static final String DB_TSM_SCHEDULES_POLICY_DOMAIN_NAME = "policyDomainName";
	public static final String DB_TSM_SCHEDULES_DES = "des";
	public static final String DB_TSM_SCHEDULES_ACTION = "action";
	public static final String DB_TSM_SCHEDULES_OPTION = "opt";
	public static final String DB_TSM_SCHEDULES_OBJECTS = "objects";
	public static final String DB_TSM_SCHEDULES_PRIORITY = "priority";
	public static final String DB_TSM_SCHEDULES_STARTTIME = "stTime";
	public static final String DB_TSM_SCHEDULES_DURATION = "duration";
	public static final String DB_TSM_SCHEDULES_SCH_STYLE = "schStyle";
	public static final String DB_TSM_SCHEDULES_PERIOD = "period";
	public static final String DB_TSM_SCHEDULES_DAY_OF_WEEK = "dayOfWeek";
	public static final String DB_TSM_SCHEDULES_MONTH  = "month";
	public static final String DB_TSM_SCHEDULES_DAYOFMONTH = "dayOfMonth";
	public static final String DB_TSM_SCHEDULES_WEEK_OF_MONTH = "weekOfMonth";
	public static final String DB_TSM_SCHEDULES_EXPIRATION = "exp";
	public static final String DB_TSM_SCHEDULES_LAST_UPDATE_BY = "lastUpdateBy";
	public static final String DB_TSM_SCHEDULES_LAST_UPDATE_TIME = "lastUpdateTime";
	public static final String DB_TSM_SCHEDULES_MANAGING_PROFILE = "mangProfile";
	


	/**
	 * tsm_node_name_info shares DeviceId, ipAddress and nodeName with the tsm_node_info constants.
	 */
	public static final String DB_TSM_NODE_NAME_INFO = "tsm_node_name_info";
	public static final String DB_TSM_NODE_NAME_INFO_DEVICEID = "DeviceId";
	public static final String DB_TSM_NODE_NAME_INFO_IPADDRESS = "ipAddress";
	public static final String DB_TSM_NODE_NAME_INFO_NODENAME = "nodeName";
	
	/**
	 * The unique node names table uses capitalised DeviceId.
	 */
	public static final String DB_TSM_UNIQUE_NODE_NAMES = "tsm_unique_node_names";
	public static final String DB_TSM_UNIQUE_NODE_NAMES_DEVICEID = "DeviceId";
	public static final String DB_TSM_UNIQUE_NODE_NAMES_NODENAME = "nodeName";
	
	/**
	 * Same table name as DB_ENT_MEDIA_TAPE_USAGE; it uses capitalised Time, while
	 * ent_media_tape_info uses time.
	 */
	public static final String DB_ENT_TAPE_USAGE = "ent_media_tape_usage";
	public static final String DB_ENT_TAPE_USAGE_DEVICEID = "DeviceId";
	public static final String DB_ENT_TAPE_USAGE_TIME = "Time";
	public static final String DB_ENT_TAPE_USAGE_TAPE_NAME = "tapeName";
	public static final String DB_ENT_TAPE_USAGE_BARCODE = "barcode";
	public static final String DB_ENT_TAPE_USAGE_TAPE_LIB_NAME = "tapeLibraryName";
	public static final String DB_ENT_TAPE_USAGE_CLIENT = "clientName";
	public static final String DB_ENT_TAPE_USAGE_CLIENT_DEV_ID = "clientDevId";
	public static final String DB_ENT_TAPE_USAGE_GROUP = "groupName";
	public static final String DB_ENT_TAPE_USAGE_JOBID = "jobId";
	public static final String DB_ENT_TAPE_USAGE_JOB_NAME = "jobName";
	/**
	 * writtenBytes equals DB_ENT_TAPE_INFO_WRITTEN_BYTES and DB_ENT_MEDIA_TAPE_USAGE_WRITTENBYTES.
	 */
	public static final String DB_ENT_TAPE_USAGE_WRITTEN_BYTES = "writtenBytes";
	public static final String DB_ENT_TAPE_USAGE_LAST_WRITTEN_TIME = "lastWrittenTime";
	
	/**
	 * Same table name as DB_ENT_MEDIA_TAPE_INFO; tapeName, tapeLibraryName, barcode, writtenBytes
	 * and lastWrittenTime match the usage table's strings.
	 */
	public static final String DB_ENT_TAPE_INFO = "ent_media_tape_info";
	public static final String DB_ENT_TAPE_INFO_DEVICEID = "DeviceId";
	public static final String DB_ENT_TAPE_INFO_TIME = "time";
	public static final String DB_ENT_TAPE_INFO_TAPE_NAME = "tapeName";
	public static final String DB_ENT_TAPE_INFO_TAPE_ID = "tapeId";
	public static final String DB_ENT_TAPE_INFO_TAPE_DRIVE_NAME = "tapeDriveName";
	public static final String DB_ENT_TAPE_INFO_TAPE_LIB_NAME = "tapeLibraryName";
	public static final String DB_ENT_TAPE_INFO_BARCODE = "barcode";
	public static final String DB_ENT_TAPE_INFO_MEDIA_TYPE = "mediaType";
	public static final String DB_ENT_TAPE_INFO_POOL = "pool";
	public static final String DB_ENT_TAPE_INFO_MOUNTS = "mounts";
	public static final String DB_ENT_TAPE_INFO_CREATE_TIME = "creationTime";
	public static final String DB_ENT_TAPE_INFO_LAST_WRITTEN_TIME = "lastWrittenTime";
	public static final String DB_ENT_TAPE_INFO_EXPR_TIME= "expirationTime";
	public static final String DB_ENT_TAPE_INFO_SLOT = "slot";
	public static final String DB_ENT_TAPE_INFO_LOCATION= "location";
	public static final String DB_ENT_TAPE_INFO_STATUS= "status";
	public static final String DB_ENT_TAPE_INFO_WRITTEN_BYTES = "writtenBytes";
	
	/**
	 * nbu_tape_info shares several column strings with the nbu_volumes constants.
	 */
	public static final String DB_NBU_TAPE_INFO = "nbu_tape_info";
	public static final String DB_NBU_TAPE_INFO_DEVICEID = "DeviceId";
	public static final String DB_NBU_TAPE_INFO_TIME = "time";
	public static final String DB_NBU_TAPE_INFO_TAPE_NAME = "tapeName";
	public static final String DB_NBU_TAPE_INFO_TAPE_DRIVE_NAME = "tapeDriveName";
	public static final String DB_NBU_TAPE_INFO_TAPE_LIB_NAME = "tapeLibraryName";
	public static final String DB_NBU_TAPE_INFO_DENSITY= "density";
	public static final String DB_NBU_TAPE_INFO_FIRST_MOUNT = "firstMount";
	public static final String DB_NBU_TAPE_INFO_LAST_MOUNTED= "lastMounted";
	public static final String DB_NBU_TAPE_INFO_MOUNT = "mounts";
	public static final String DB_NBU_TAPE_INFO_MAX_MOUNT = "maxMounts";
	public static final String DB_NBU_TAPE_INFO_VGROUP = "vgroup";
	public static final String DB_NBU_TAPE_INFO_ASSIGNED_TIME = "assignedTime";
	public static final String DB_NBU_TAPE_INFO_LAST_READ_TIME= "lastReadTime";
	public static final String DB_NBU_TAPE_INFO_NUM_IMAGES = "numImages";
	public static final String DB_NBU_TAPE_INFO_NUM_UNEXPR_IMAGES= "numUnexpiredImages";
	public static final String DB_NBU_TAPE_INFO_ROBOT_TYPE= "robotType";
 	public static final String DB_NBU_TAPE_INFO_ROBOT_CTRL_HOST = "robotControlHost";		
 	public static final String DB_NBU_TAPE_INFO_RETENTION = "retention";
 	/**
 	 * The column string is partnerId, which is what SQL built with this constant names.
 	 */
 	public static final String DB_NBU_TAPE_INFO_PARENTID = "partnerId";
 	
 	/**
 	 * Table name only; no leg_tape_info column constants appear with it.
 	 */
 	public static final String DB_LEG_TAPE_INFO ="leg_tape_info";
 	
 	public static final String DB_ENT_MEDIA_TAPE_INFO= "ent_media_tape_info";
 	public static final String DB_ENT_MEDIA_TAPE_USAGE="ent_media_tape_usage";
 	/**
 	 * ent_media_tape_usage_sum; the two columns listed next repeat writtenBytes and
 	 * tapeLibraryName from the usage table.
 	 */
 	public static final String DB_ENT_MEDIA_TAPE_USAGE_SUM= "ent_media_tape_usage_sum";
 	public static final String DB_ENT_MEDIA_TAPE_USAGE_WRITTENBYTES = "writtenBytes";
 	public static final String DB_ENT_MEDIA_TAPE_USAGE_TAPELIBRARYNAME = "tapeLibraryName";
 	/**
 	 * Table names with no column constants beside them.
 	 */
 	public static final String DB_SERVER_REFRESH_TIMES = "server_refresh_times";
	public static final String DB_BACKUP_MONITOR_REFRESH_TIME = "backup_monitor_refresh_time";
 	
	/**
	 * Occupancy columns use capitalised DeviceId and Time; stgPoolName has a capital P.
	 */
	public static final String DB_TSM_OCCUPANCY = "tsm_occupancy";
	public static final String DB_TSM_OCCUPANCY_DEVICEID = "DeviceId";
	public static final String DB_TSM_OCCUPANCY_TIME = "Time";
	public static final String DB_TSM_OCCUPANCY_NODE_NAME = "nodeName";
	public static final String DB_TSM_OCCUPANCY_STGPOOLNAME = "stgPoolName";
	public static final String DB_TSM_OCCUPANCY_TYPE ="type";
	public static final String DB_TSM_OCCUPANCY_PHYSICAL_MB = "physicalMB";
	public static final String DB_TSM_OCCUPANCY_LOGICAL_MB= "logicalMB";
	public static final String DB_TSM_OCCUPANCY_FILESPACENAME = "filespaceName";
	
	/**
	 * Volume info columns; writeErrors equals DB_ENT_MEDIA_MASTER_WRITEERRORS.
	 */
	public static final String DB_TSM_VOLUME_INFO = "tsm_volume_info";
	public static final String DB_TSM_VOLUME_INFO_DEVICEID = "DeviceId";
	public static final String DB_TSM_VOLUME_INFO_TIME = "time";
	public static final String DB_TSM_VOLUME_INFO_VOLUME_NAME = "volumeName";
	public static final String DB_TSM_VOLUME_INFO_STGPOOL_NAME = "storagepoolName";
	public static final String DB_TSM_VOLUME_INFO_DEVCLASS_NAME ="deviceClassName";
	public static final String DB_TSM_VOLUME_INFO_ESTCAPACITY_MB ="estimatedCapacityMB";
	public static final String DB_TSM_VOLUME_INFO_PCTUTIL = "pctUtil" ;
	public static final String DB_TSM_VOLUME_INFO_VOLUME_STATUS = "volumeStatus";
	public static final String DB_TSM_VOLUME_INFO_VOLUME_ACCESS = "volumeAccess" ;
	public static final String DB_TSM_VOLUME_INFO_WRITE_ERRORS = "writeErrors";
	
	/**
	 * The sum table repeats the occupancy columns but uses fkDeviceId, lower-case time and an
	 * extra summaryUnit column.
	 */
	public static final String DB_TSM_OCCUPANCY_SUM = "tsm_occupancy_sum";
	
	public static final String DB_TSM_OCCUPANCY_SUM_DEVICEID = "fkDeviceId";
	public static final String DB_TSM_OCCUPANCY_SUM_TIME = "time";
	/**
	 * summaryUnit, lower-case s, unlike SUMMARY_UNIT.
	 */
	public static final String DB_TSM_OCCUPANCY_SUM_SUMMARY_UNIT= "summaryUnit";
	public static final String DB_TSM_OCCUPANCY_SUM_NODE_NAME = "nodeName";
	public static final String DB_TSM_OCCUPANCY_SUM_STGPOOLNAME = "stgPoolName";
	public static final String DB_TSM_OCCUPANCY_SUM_TYPE ="type";
	public static final String DB_TSM_OCCUPANCY_SUM_PHYSICAL_MB = "physicalMB";
	public static final String DB_TSM_OCCUPANCY_SUM_LOGICAL_MB= "logicalMB";
	public static final String DB_TSM_OCCUPANCY_SUM_FILESPACENAME = "filespaceName";

 	 	
	/**
	 * The client and storage policy tables use DeviceId and Time; the DB_COMMVAULT_JOBS_ block
	 * uses lower-case time.
	 */
	public static final String DB_COMMVAULT_CLIENTS = "commvault_clients";
	public static final String DB_COMMVAULT_CLIENTS_CLIENT_NAME = "clientName";
	public static final String DB_COMMVAULT_CLIENTS_OS = "os";
	public static final String DB_COMMVAULT_CLIENTS_ACTIVE = "active";
	public static final String DB_COMMVAULT_CLIENTS_CLIENTDEVID = "clientDevId";
	public static final String DB_COMMVAULT_CLIENTS_TIME = "Time";
	public static final String DB_COMMVAULT_CLIENTS_DEVICEID = "DeviceId";
	public static final String DB_COMMVAULT_STORAGEPOLICY = "commvault_storagepolicy";
	public static final String DB_COMMVAULT_STORAGEPOLICY_DEVICEID="DeviceId";
	public static final String DB_COMMVAULT_STORAGEPOLICY_TIME="Time";
	public static final String DB_COMMVAULT_STORAGEPOLICY_NAME = "spName";
	public static final String DB_COMMVAULT_JOBS = "commvault_jobs";
	public static final String DB_COMMVAULT_JOBS_DEVICEID="DeviceId";
	public static final String DB_COMMVAULT_JOBS_TIME="time";
	/**
	 * jobid is all lower case, unlike jobID and jobId elsewhere.
	 */
	public static final String DB_COMMVAULT_JOBS_JOBID = "jobid";
	public static final String DB_COMMVAULT_JOBS_CLIENTNAME = "clientName";
	public static final String DB_COMMVAULT_JOBS_STORAGEPOLICY = "storagePolicy";
	public static final String DB_COMMVAULT_JOBS_ENDTIME = "endTime";
	public static final String DB_COMMVAULT_JOBS_SIZE = "size";
	public static final String DB_COMMVAULT_JOBS_STATUS = "status";
	public static final String DB_COMMVAULT_JOBS_AGENT = "agent";
	public static final String DB_COMMVAULT_JOBS_INSTANCE = "instance";
	public static final String DB_COMMVAULT_JOBS_BACKUPSET = "backupSet";
	public static final String DB_COMMVAULT_JOBS_SUBCLIENT = "subclient";
	public static final String DB_COMMVAULT_JOBS_TYPE = "type";
	public static final String DB_COMMVAULT_JOBS_CLIENTDEVID = "clientDevId";
	public static final String DB_COMMVAULT_JOBS_OBJECTS = "objects";
	public static final String DB_COMMVAULT_JOBS_FAILED = "failed";
	
	/**
	 * Same table name as TSM_FREE_TAPES; libraryName, mediaType and scratchCount are its columns
	 * here.
	 */
	public static final String DB_TSM_FREETAPES = "tsm_free_tapes";
	public static final String DB_TSM_FREETAPES_DEVICEID = "DeviceId";
	public static final String DB_TSM_FREETAPES_TIME = "time";
	public static final String DB_TSM_LIBRARYNAME ="libraryName";
	public static final String DB_TSM_MEDIATYPE = "mediaType";
	public static final String DB_TSM_SCRATCHCOUNT = "scratchCount";
	public static final String DB_COMMVAULT_DISK_MEDIA_INFO = "commvault_disk_media_info";
	/**
	 * fkDeviceId here equals DB_TSM_OCCUPANCY_SUM_DEVICEID.
	 */
	public static final String DB_COMMVAULT_DISK_MEDIA_INFO_FKDEVICEID = "fkDeviceId";
}
