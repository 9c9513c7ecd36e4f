/*
 * Holds the string constants the backup modules use as field keys (DK_), record ids (RECORD_),
 * class-name strings (OD_) and command or setting names (TEKCFG_), grouped by product prefix. Any
 * code that stores or looks up data receives the value, not the constant's name, so two constants
 * with the same value address the same entry. Several values are shared in this way across groups.
 * The interface has no methods or state, and BuModuleConstants extends it.
 */
package data.sys.backup;

/**
 * Package-private, so code outside data.sys.backup sees these constants through the public
 * BuModuleConstants that extends this interface; every field is implicitly public, static and
 * final whether or not the modifiers are written.
 */
interface BuDataKeys {
	
	/**
	 * Data Keys for Hourly BU Data 
	 **/
	//Exceptions  Module Keys
	public static final String DK_BU_EXCEPTIONS_EXCEPTIONNUM = "exceptionNum";
	/**
	 * The value "exceptionMessage" is also DK_BU_ARCSERVE_EXCEPTION_MESSAGE, so either constant
	 * reads or writes the same key.
	 */
	public static final String DK_BU_EXCEPTIONS_EXCEPTIONMESSAGE = "exceptionMessage";

	// BU Backup Exec SSicmapi Keys
	public static final String DK_BU_BEX_SSICMAPI = "ssicmapi";

	// BU Backup Exec version Key
	public static final String DK_BU_BEX_VERSION = "version";

	// BU ArcServe Keys
	public static final String DK_BU_ARCSERVE_JOBID = "jobId";
	/**
	 * "status" is also the value of DK_BU_BUEXEC_SET_STATUS and DK_BU_BUEXEC_STATUS, so in a
	 * single key-value map these three keys collide.
	 */
	public static final String DK_BU_ARCSERVE_STATUS = "status";
	public static final String DK_BU_ARCSERVE_JOBTYPE = "jobType";
	/**
	 * These match DK_BU_BUEXEC_START_TIME and DK_BU_BUEXEC_END_TIME ("startTime" and "endTime").
	 */
	public static final String DK_BU_ARCSERVE_STARTTIME= "startTime";
	public static final String DK_BU_ARCSERVE_ENDTIME = "endTime";
	
	/**
	 * From here to DK_BU_ARCSERVE_SESSION_TARGET the values are display-style labels with spaces,
	 * capitals and parentheses, such as "Total File(s)", unlike the camelCase keys above. "Job ID"
	 * and DK_BU_ARCSERVE_JOBID ("jobId") are two different strings, so the two job-id keys can't
	 * stand in for each other, and string comparisons must match case, spaces and the "(s)"
	 * suffixes exactly.
	 */
	public static final String DK_BU_ARCSERVE_JOB_ID= "Job ID";
	public static final String DK_BU_ARCSERVE_SESSION = "Session";
	public static final String DK_BU_ARCSERVE_SESSION_STATUS = "Session Status";
	public static final String DK_BU_ARCSERVE_SESSION_START_TIME = "Start Time";
	public static final String DK_BU_ARCSERVE_SESSION_ELAPSED_TIME = "Elapsed Time";
	public static final String DK_BU_ARCSERVE_SESSION_END_TIME = "End Time";
	public static final String DK_BU_ARCSERVE_SESSION_WORKSTATION = "Workstation";
	public static final String DK_BU_ARCSERVE_SESSION_SOURCE = "Source";
	public static final String DK_BU_ARCSERVE_SESSION_VOLUME = "Volume";
	/**
	 * The SESSION_ part of the constant names does not carry into the values. This one and
	 * SESSION_STATUS contain the word "Session", but SESSION_START_TIME, SESSION_SOURCE and the
	 * rest do not.
	 */
	public static final String DK_BU_ARCSERVE_SESSION_METHOD = "Session Method";
	public static final String DK_BU_ARCSERVE_SESSION_TOTAL_DIRECTORIES = "Total Directories";
	public static final String DK_BU_ARCSERVE_SESSION_TOTAL_FILES = "Total File(s)";
	public static final String DK_BU_ARCSERVE_SESSION_TOTAL_SKIPS = "Total Skip(s)";
	public static final String DK_BU_ARCSERVE_SESSION_TOTAL_SIZE_DISK =  "Total Size (Disk)";
	public static final String DK_BU_ARCSERVE_SESSION_TOTAL_SIZE_MEDIA = "Total Size (Media)";
	public static final String DK_BU_ARCSERVE_SESSION_TOTAL_SIZE_DB = "Total Size (DB)";
	public static final String DK_BU_ARCSERVE_SESSION_TOTAL_DATABASES = "Total Database(s)";
	public static final String DK_BU_ARCSERVE_SESSION_TOTAL_SIZE = "Total Size";
	public static final String DK_BU_ARCSERVE_SESSION_TARGET = "Target";
	
	public static final String DK_BU_ARCSERVE_TOTALS_FOR = "Totals For";
	public static final String DK_BU_ARCSERVE_NODE_STATUS = "Node Status";
	
	public static final String DK_BU_ARCSERVE_TOTAL_SESSIONS = "Total Session(s)";
	public static final String DK_BU_ARCSERVE_AVERAGE_THROUGHPUT =  "Average Throughput";
	
	public static final String DK_BU_ARCSERVE_EXCEPTION_TIME = "exceptionTime";
	public static final String DK_BU_ARCSERVE_EXCEPTION_ID = "exceptionId";
	public static final String DK_BU_ARCSERVE_EXCEPTION_MESSAGE = "exceptionMessage";
	public static final String DK_BU_ARCSERVE_EXCEPTION_COUNTER = "exceptionCounter";
	
	/**
	 * "groupName" is also the value of DK_BU_BUEXEC_GROUP_NAME.
	 */
	public static final String DK_BU_ARCSERVE_GROUP_NAME = "groupName";
	public static final String DK_BU_ARCSERVE_TASK_NAME = "taskName";
	public static final String DK_BU_ARCSERVE_CLIENT_NAME = "clientName"; 
	
	
	public static final String DK_BU_ARCSERVE_VERIFY_BACKUP = "verifyBackup";
	public static final String DK_BU_ARCSERVE_VERIFY_JOBID = "verifyJobId";
	
	public static final String DK_BU_ARCSERVE_PK = "pk";
	public static final String DK_BU_ARCSERVE_BACKUP_TYPE ="backupType";
	
	/**
	 * Unlike its camelCase neighbours, this value starts with a capital, "RestoreSession"; Java
	 * string equality and hash lookups are case-sensitive, so "restoreSession" would not match.
	 */
	public static final String DK_BU_ARCSERVE_RESTORE_SESSION = "RestoreSession";
	
	public static final String DK_BU_ARCSERVE_MISSED_NODE_VOL_NAME = "missedNodeVolName";
	public static final String DK_BU_ARCSERVE_MISSED_JOBID = "missedJobId";
	public static final String DK_BU_ARCSERVE_MISSED_NODE_INDICATOR = "missedNodeIndicator";
	
	public static final String DK_BU_ARCSERVE_COMMAND_ERROR = "commandError";

	// BU ArcServe data record ids
	public static final String RECORD_BU_ARCSERVE_JOBLIST = "arcserve_joblist";
	public static final String RECORD_BU_ARCSERVE_JOBLIST_LINUX = "arcserve_joblist_linux";
	
	public static final String RECORD_BU_ARCSERVE_JOBDETAILS_INFO = "arcserve_jobdetails_info";

	public static final String RECORD_BU_ARCSERVE_EXCEPTION_DETAILS_1 = "arcserve_exception_details_1";
	public static final String RECORD_BU_ARCSERVE_EXCEPTION_DETAILS_2 = "arcserve_exception_details_2";
	
	
	public static final String RECORD_BU_ARCSERVE_VERIFY_BACKUP = "arcserve_verify_backup";
	public static final String RECORD_BU_ARCSERVE_MISSED_NODE_INFO = "arcserve_missed_node_info";
	
	public static final String RECORD_BU_ARCSERVE_TOTALSFOR_INFO = "arcserve_totalsfor_info";
	public static final String RECORD_BU_ARCSERVE_CLIENT = "arcserve_client";
	public static final String RECORD_BU_ARCSERVE_SOURCE_TARGET = "arcserve_source_target";
	
	public static final String RECORD_BU_ARCSERVE_FILES_BACKEDUPAMT = "arcserve_files_backedupamt";
	public static final String RECORD_BU_ARCSERVE_BACKUP_METHOD = "arcserve_backup_method";
	
	public static final String RECORD_BU_ARCSERVE_RESTORE_CLIENT = "arcserve_restore_client";
	public static final String RECORD_BU_ARCSERVE_RESTORE_JOB_SESSIONID = "arcserve_restore_job_sessionid";
	/**
	 * The value ends in "files_restoreamt" while the constant name ends in FILES_AMT, so search by
	 * the value string when tracing this record.
	 */
	public static final String RECORD_BU_ARCSERVE_RESTORE_FILES_AMT = "arcserve_restore_files_restoreamt";
	public static final String RECORD_BU_ARCSERVE_RESTORE_DESTINATION = "arcserve_restore_destination";
	public static final String RECORD_BU_ARCSERVE_RESTORE_SOURCE_SESSIONID = "arcserve_restore_source_sessionid";
	
	// ArcServe ODD
	public static final String OD_BU_ARCSERVE_JOB_DETAILS_DO = "com.tektools.datamodel.GenericTekObject";
	
	/** IBM TSM Keys */
	public static final String DK_BU_TSM_SESSION_ID = "tsm_session_id";
	public static final String DK_BU_TSM_START_SESSION_INFO = "tsm_start_session_info";
	public static final String DK_BU_TSM_END_SESSION_INFO = "tsm_end_session_info";

	public static final String DK_BU_TSM_FREETAPES_COUNT = "freeTapesCount";
	/**
	 * "mediaType" is also the value of DK_BU_BUEXEC_MEDIA_TYPE.
	 */
	public static final String DK_BU_TSM_MEDIATYPE = "mediaType";
	/**
	 * The constant name ends in LIBRARY_INFO, but the value is "libraryName".
	 */
	public static final String DK_BU_TSM_LIBRARY_INFO = "libraryName";
	
	// BU Backup Exec Keys.
	public static final String DK_BU_BUEXEC_JOB_NAME = "jobName";
	public static final String DK_BU_BUEXEC_START_TIME = "startTime";
	public static final String DK_BU_BUEXEC_END_TIME = "endTime";
	
	/**
	 * This is the only key in this group whose value has a buexec_ prefix.
	 */
	public static final String DK_BU_BUEXEC_ERROR_DESCRIPTION = "buexec_error_description";
	
	public static final String DK_BU_BUEXEC_SET_STATUS = "status";
	public static final String DK_BU_BUEXEC_SET_ID = "setID";
	public static final String DK_BU_BUEXEC_SET_SOURCE = "setSource";
	public static final String DK_BU_BUEXEC_SET_DESCRIPTION = "setDescription";
	public static final String DK_BU_BUEXEC_SET_NAME = "setName";
	
	public static final String DK_BU_BUEXEC_LEVEL = "level";
	public static final String DK_BU_BUEXEC_FILES = "files";
	public static final String DK_BU_BUEXEC_TOTALSIZEMB = "totalSizeMB";
	public static final String DK_BU_BUEXEC_DRIVE = "drive";
	public static final String DK_BU_BUEXEC_MEDIA = "mediaLabel";
	public static final String DK_BU_BUEXEC_MEDIA_ID = "mediaID";
	public static final String DK_BU_BUEXEC_TAPE_NAME = "tapeName";
	public static final String DK_BU_BUEXEC_TAPE_ID = "tapeId";
	public static final String DK_BU_BUEXEC_MEDIA_TYPE = "mediaType";
	public static final String DK_BU_BUEXEC_DIRECTORIES = "directories";
	
	/**
	 * This is the same string as RECORD_BU_COMMVAULT_CLIENT, though that one is a record id and
	 * this one is a field key.
	 */
	public static final String DK_BU_BUEXEC_CLIENT = "client";
	public static final String DK_BU_BUEXEC_BARCODE = "barcode";
	public static final String DK_BU_BUEXEC_TAPE_LIB_NAME = "tapeLibraryName";
	public static final String DK_BU_BUEXEC_TAPE_DRIVE_NAME = "tapeDriveName";
	
	/**
	 * The value is "Time" with a capital T, distinct from "startTime" and "endTime".
	 */
	public static final String DK_BU_BUEXEC_MEDIA_TAPE_TIME = "Time";
	
	// BU Backup Exec Keys
	public static final String DK_BU_BUEXEC_DEVICE_ID = "deviceId";
	public static final String DK_BU_BUEXEC_CLIENT_DEV_ID = "clientDevId";
	public static final String DK_BU_BUEXEC_GROUP_NAME = "groupName";
	public static final String DK_BU_BUEXEC_JOB_ID = "jobID";
	public static final String DK_BU_BUEXEC_JOB = "jobName";
	public static final String DK_BU_BUEXEC_POOL = "pool";
	public static final String DK_BU_BUEXEC_SLOT = "slot";
	public static final String DK_BU_BUEXEC_MOUNTS = "mounts";
	public static final String DK_BU_BUEXEC_STATUS = "status";
	public static final String DK_BU_BUEXEC_LOCATION = "location";
	public static final String DK_BU_BUEXEC_CREATE_TIME = "creationTime";
	public static final String DK_BU_BUEXEC_LAST_WRITE_TIME = "lastWrittenTime";
	public static final String DK_BU_BUEXEC_EXPIRATION_TIME = "expirationTime";
	

	/**
	 * Both this constant and the next are "writtenBytes", so tape-usage and tape-info data share
	 * one key name for bytes written.
	 */
	public static final String DK_BU_BUEXEC_MEDIA_TAPE_USAGE_WRITTENBYTES = "writtenBytes";
	public static final String DK_BU_BUEXEC_MEDIA_TAPE_INFO_WRITTENBYTES = "writtenBytes";
	 
	 
	/**
	 * Data Records for Hourly BU Data 
	 **/

	// BU Backup Exec records
	public static final String RECORD_BU_BUEXEC_MISSED_JOB_INFO = "missedJobInfo";
	public static final String RECORD_BU_BUEXEC_MISSED_JOB_EXCEPTION_INFO = "missedJobExceptionInfo";
	public static final String RECORD_BU_BUEXEC_MEDIA_TAPE_USAGE = "mediaTapeUsage";
	public static final String RECORD_BU_BUEXEC_MEDIA_TAPE_INFO = "mediaTapeInfo";
	
	// BU Backup Exec ODD 
	public static final String OD_BU_BUEXEC_MISSED_JOB_INFO = "data.sys.backup.buexec.BackupExecMissedJobsDO";
	public static final String OD_BU_BUEXEC_MISSED_JOB_EXCEPTION_INFO = "data.sys.backup.buexec.BackupExecMissedJobsExceptionDO"; 
	public static final String OD_BU_BUEXEC_MEDIA_TAPE_USAGE = "data.sys.backup.buexec.BackupExecTapeUsageDO";
	public static final String OD_BU_BUEXEC_MEDIA_TAPE_INFO = "data.sys.backup.buexec.BackupExecTapeInfoDO";
	
	/**
	 * Other BU constants
	 **/ 
	
	// BU NetVault Specific defintion
	
	public static final String TEKCFG_CMD_NVREPORT_ACTIVITY	= "nvreport_activity"; 
	public static final String TEKCFG_CMD_NVREPORT_EXCEPTIONS = "nvreport_exceptions";
	public static final String TEKCFG_CMD_NVREPORT_MEDIA = "nvreport_media";
	
	public static final String TEKCFG_NVREPORT_EXECUTABLE = "settings.netvault.nvreport_executable";
	/**
	 * The key string ends in default_timestamp_rollback_days, so it names a count of days even
	 * though the constant name says HISTORICAL_DATA.
	 */
	public static final String TEKCFG_DEFAULT_HISTORICAL_DATA = "settings.netvault.default_timestamp_rollback_days";
	public static final String TEKCFG_ACTIVITY_PARSER_INTERVAL_SECS = "settings.netvault.activity_parser_interval_secs";
	
	
	// BU Commvault Backup Data record ids
	public static final String RECORD_BU_COMMVAULT_TAPE_USAGE = "tapeUsage";
	public static final String RECORD_BU_COMMVAULT_TAPE_INFO = "tapeInfo";
	public static final String RECORD_BU_COMMVAULT_ACTIVITY = "activity";
	public static final String RECORD_BU_COMMVAULT_CLIENT = "client";
	public static final String RECORD_BU_COMMVAULT_STORAGE_POLICY = "storagepolicy";
	
	// BU Commvault OID
	
	public static final String OD_BU_COMMVAULT_TAPE_USAGE = "data.sys.backup.commvault.CommVaultTapeUsageDO";
	public static final String OD_BU_COMMVAULT_TAPE_INFO = "data.sys.backup.commvault.CommVaultTapeInfoDO";
	public static final String OD_BU_COMMVAULT_ACTIVITY = "data.sys.backup.commvault.CommVaultJobDetailsDO";
	public static final String OD_BU_COMMVAULT_CLIENT = "data.sys.backup.commvault.CommVaultClientDO";
	public static final String OD_BU_COMMVAULT_STORAGE_POLICY = "data.sys.backup.commvault.CommVaultStoragePolicyDO";
}
