/*
 * Holds string constants that the backup module matches against log lines, status message IDs,
 * report output and XML names, plus command words and switches for the report tool. A class that
 * implements this interface, as BEXException does, can use these names without qualifying them.
 * Because the interface extends BackupConstants, an implementer gets those constants as well. Many
 * values here are prefixes or substrings of other values, and several share one value, so any
 * contains or startsWith test has to check the longer string first.
 */
package mod.sys.backup.bex;

import mod.sys.backup.BackupConstants;

/**
 * Interface fields are implicitly public, static and final, so the written modifiers change
 * nothing; every String here is a compile-time constant copied into each class that uses it, so a
 * changed value reaches those classes only after they are rebuilt.
 */
public interface BEXConstants extends BackupConstants{
	static final String	BU_BEX_CMD_SCHEDULER	 = "sssched";
	static final String	BU_BEX_SCHEDULE_DAT      = "bexSchedule";
	static final String	BU_BEX_VERSION_FILE_SWINFO	 = ".swinfo";
	static final String	BU_BEX_VERSION_FILE_BUILD 	 = ".build";
	static final String	BU_BEX_VERSION = "bex_version";
	//Status message ID's for parsing appropriate strings to update status
	static final String	BU_BEX_STATUS_TASK_RETRYING       = "3849J";
	/**
	 * Three constants carry the retrying name with different IDs, so code that wants every retry
	 * message must test all three.
	 */
	static final String	BU_BEX_STATUS_TASK_RETRYING_ALIAS = "3850J";
	static final String	BU_BEX_STATUS_TASK_RETRYING_ALIAS_2 = "3461J";
	static final String	BU_BEX_STATUS_TASK_FAIL           = "3045E";
	static final String	BU_BEX_STATUS_TASK_STARTS         = "3257J";
	static final String	BU_BEX_STATUS_TASK_STARTS_SECOND  = "3295J";
	static final String	BU_BEX_STATUS_TASK_STARTS_1       = "648J";
	static final String	BU_BEX_STATUS_TASK_STARTS_2       = "3878J";
	/**
	 * Has the same value as BU_BEX_STATUS_RESTORE_TASK_START, so a match on this ID cannot tell a
	 * task start from a restore task start.
	 */
	static final String	BU_BEX_STATUS_TASK_STARTS_3       = "3261J";
	static final String	BU_BEX_STATUS_TASK_DONE           = "3260J";
	/**
	 * Short IDs such as this one appear inside longer prefixed IDs: "649J" is the tail of
	 * BU_BEX_SVH_TASK_ENDS_ID1, so a contains test for it also matches that longer ID.
	 */
	static final String	BU_BEX_STATUS_REPLICATION_TASK_DONE       = "649J";	
	static final String	BU_BEX_STATUS_TASK_THROUGHPUT     = "3710J";
	static final String	BU_BEX_STATUS_JOB_STARTS          = "3203J";
	static final String	BU_BEX_STATUS_JOB_STARTS1         = "3208J";
	static final String	BU_BEX_STATUS_RESTORE_JOB_STARTS  = "5607J";

	//Snapvault replication XRS	
	static final String	BU_BEX_STATUS_XRS_JOB_STARTS = "220J";
		
	//Volume Replication status msg Id
	static final String	BU_BEX_STATUS_VOLUME_REPLICATION_JOB_STARTS = "833J";
	
	static final String	BU_BEX_STATUS_JOB_DONE            = "3211J";
	static final String	BU_BEX_STATUS_JOB_DONE1           = "832J";
	/**
	 * This value is the tail of BU_BEX_SVH_JOB_FINAL_STATUS_ID ("SNBRTM5654I"), so a contains test
	 * for it matches both.
	 */
	static final String	BU_BEX_STATUS_JOB_STATUS          = "5654I";
	static final String	BU_BEX_STATUS_JOB_REPORT          = "3301J";
	static final String	BU_BEX_STATUS_CONDENSE_JOB_STARTS = "3403J";
	static final String	BU_BEX_STATUS_CONDENSE_JOB_DONE   = "3401J";
	static final String	BU_BEX_STATUS_NO_TASKS_STARTED    = "3641W";
	static final String	BU_BEX_STATUS_NO_TASKS_RAN        = "3640W";
	static final String	BU_BEX_STATUS_NO_FILES_BACKEDUP   = "3642W";
	static final String	BU_BEX_STATUS_TASK_SKIPPED        = "3206E";
	static final String	BU_BEX_STATUS_TASK_SKIPPED_SECOND = "3470E";
	static final String	BU_BEX_STATUS_NDMP_FS             = "6025J";
	static final String	BU_BEX_STATUS_RETENTION           = "3498J";
	static final String	BU_BEX_STATUS_RETENTION_ALIAS     = "3876J";
	static final String	BU_BEX_STATUS_TASK_COMPLETED      = "3308J";
	static final String	BU_BEX_STATUS_CANCEL_JOB          = "3258J";
	static final String	BU_BEX_STATUS_STOP_JOB            = "3700J";
	static final String	BU_BEX_STATUS_JOB_SKIPPED         = "5696J";
	
	//Property to obtain the # of files restored
	static final String	BU_BEX_FILES_RESTORED             = "3314J";
	
	//Volser Report Message ID's
	static final String	BU_BEX_STATUS_FAILED_TASKS        = "3327J";
	static final String	BU_BEX_NO_DATA_SELECTED           = "3477J";
	/**
	 * The alias BU_BEX_VOLSERS_USED_ALIAS ends with this value, so a contains test for "3320J"
	 * accepts both forms; equals accepts only this short one.
	 */
	static final String	BU_BEX_VOLSER_PARTITION           = "3320J";
	static final String	BU_BEX_STATUS_TASK_FAILS          = "3309J";
	static final String	BU_BEX_STATUS_FILES_BACKEDUP      = "3304J";
	static final String	BU_BEX_STATUS_TOTAL_DATA_ON_TAPE  = "3313J";
	static final String	BU_BEX_RESTORE_VOLSER             = "3316J";
	static final String	BU_BEX_STATUS_SET_JOB_STATUS      = "5674J";
	static final String	BU_BEX_STATUS_SET_JOB_STATUS_ALIAS= "5705J";
	
	//Volend report - alias 
	static final String	BU_BEX_VOLSERS_USED_ALIAS         = "SNBJH_3320J";
	
	//Restore report
	static final String	BU_BEX_RESTORE_JOBS               = "restore";
	/**
	 * Shares "3261J" with BU_BEX_STATUS_TASK_STARTS_3, while the next constant is plain text
	 * rather than an ID.
	 */
	static final String	BU_BEX_STATUS_RESTORE_TASK_START  = "3261J";
	static final String	BU_BEX_STATUS_RESTORE_TASK_START1 = "Restore Task Starts";
	static final String	BU_BEX_RESTORE_DESTINATION        = "3324J";
	/**
	 * Same value as BU_BEX_FILES_RESTORED, so the two names can be used interchangeably in a
	 * comparison.
	 */
	static final String	BU_BEX_RESTORE_FILES              = "3314J";
	/**
	 * "Dumping" occurs inside BU_BEX_NDMP_FS_TEXT_ALIAS, so a contains test for this one already
	 * accepts the alias.
	 */
	static final String	BU_BEX_NDMP_FS_TEXT                 = "Dumping";
	static final String	BU_BEX_NDMP_FS_TEXT_ALIAS         = "Text(Dumping";
	static final String	BU_BEX_RENTENTION_DAYS            = "RETENTION";
	
	//Errors    
	static final String	BU_BEX_TSKRETRY                   = "TSKRETRY";
	/**
	 * BU_BEX_TSKRETRY is a prefix of this value, so a startsWith or contains test for TSKRETRY
	 * also accepts TSKRETRYWAIT; test this longer one first if the two must be told apart.
	 */
	static final String	BU_BEX_TSKRETRYWAIT                   = "TSKRETRYWAIT";
	static final String	BU_BEX_ERROR_WRONG_TAPE           = "5406O";
	static final String	BU_BEX_ERROR_TAPE_REJECTED        = "5440J";
	/**
	 * These state names are all upper case, so a case-sensitive equals will not match mixed-case
	 * texts such as BEX_JOB_STATUS_COMPLETED ("Completed(0)").
	 */
	static final String	BU_BEX_JOBS_WAITING               = "WAITING";  
	static final String	BU_BEX_JOBS_FAILED                = "FAILED";  
	static final String	BU_BEX_JOBS_COMPLETED             = "COMPLETED";  
	static final String	BU_BEX_JOBS_CANCELLED             = "CANCELLED";  
	static final String	BU_BEX_JOBS_RUNNING               = "RUNNING";  
	static final String	BU_BEX_JOBS_ABORTED               = "ABORTED";
	static final String	BU_BEX_TASK_WAITING_TO_RETRY      = "Waiting-to-retry";
	static final String	BU_BEX_TYPE_BACKUP_BASE           = "backup_base";
	static final String	BU_BEX_TYPE_BACKUP_CATALOG        = "backup_catalog";
	static final String	BU_BEX_TYPE_BACKUP_DIFR           = "backup_difr";   
	static final String	BU_BEX_TYPE_BACKUP_INCR           = "backup_incr"; 
	static final String	BU_BEX_TYPE_DRIVE_CLEAN           = "drive_clean"; 
	/**
	 * Upper-case type codes; "DIFR" and "INCR" also occur at the end of BU_BEX_SVH_DIFR and
	 * BU_BEX_SVH_INCR, so a contains test for them matches those types as well.
	 */
	static final String	BU_BEX_TYPE_DIFR                  = "DIFR";   
	static final String	BU_BEX_TYPE_INCR                  = "INCR"; 
	static final String	BU_BEX_TYPE_BASE                  = "BASE"; 
	static final String	BU_BEX_TYPE_VOLUME_REPLICATION    = "VOLUME_REPLICATION"; 
	static final String	BU_BEX_TYPE_BACKUP_XRS            = "Backup_XRS"; 
	static final String	BU_BEX_TYPE_RESTORE_XRS           = "Restore_XRS"; 
	/**
	 * These two values equal BU_BEX_SVH_BASE and BU_BEX_SVH_RESTORE, and BU_BEX_SVH_INCR and
	 * BU_BEX_SVH_DIFR start with this one, so startsWith on it accepts all three backup variants.
	 */
	static final String	BU_BEX_TYPE_BACKUP_OSSV           = "BACKUP_SNAPVAULT";
	static final String	BU_BEX_TYPE_RESTORE_OSSV          = "RESTORE_SNAPVAULT";
	static final String	BU_BEX_BACKUP_EXPRESS             = "Backup Express";
	//Log header
	static final String	BU_BEX_NEW_HEADER                 = "BEX";
	/**
	 * Hyphenated and capitalised, unlike BEX_XML_LAST_WRITTEN ("last_written"), so the two cannot
	 * be swapped in a comparison.
	 */
	static final String	BU_BEX_LAST_WRITTEN           		= "Last-Written";
	/**
	 * Six dashes, while task markers such as BEX_TASK_START start with five dashes and a space, so
	 * a contains test for this line does not match "----- Task".
	 */
	static final String	BU_BEX_LINE               = "------";   
	
	//Volser report related strings
	static final String	BU_BEX_VOLSER                     = "Volser";
	/**
	 * The same two spellings are defined again as BEX_VOLSER and BEX_VOLSER_LOWERCASE, and
	 * "volser" is also BEX_XML_VOLSER.
	 */
	static final String	BU_BEX_VOLSER1                    = "volser";
	static final String	BU_BEX_POOL                       = "Pool";
	/**
	 * BEXException uses this value as the default exception level.
	 */
	static final String	BU_BEX_EXCEPTION_LEVEL_JOB        = "Job";
	
	//Condense report related strings
	static final String	BU_BEX_CONDENSE                   	= "BE_CONDENSE";
	/**
	 * Differs from BU_BEX_ATTEMPT_MOUNT_DRIVE only in its last digit before the letter.
	 */
	static final String	BU_BEX_MOUNT_DRIVE                	= "SNBTMM5461O";
	
	//Bex Exception report related Strings
	static final String	BU_BEX_NODE_INDICATOR             = "Node(";
	/**
	 * Each indicator ends with an opening parenthesis, so it matches only where a value in
	 * parentheses follows the word, not the bare word.
	 */
	static final String	BU_BEX_VOLSER_INDICATOR           = "volser(";
	static final String	BU_BEX_PARTITION_INDICATOR        = "partition(";
	/**
	 * BU_BEX_PARTITION_INDICATOR is a prefix of this value, so test "partition(s)" first or the
	 * singular test also takes the plural.
	 */
	static final String	BU_BEX_PARTITION_INDICATOR1       = "partition(s)";
	static final String	BU_BEX_DEST_VOLSER_INDICATOR 	  =	"Destination volser";
	static final String	BU_BEX_DEST_TAPE_INDICATOR 	  =	"Destination tape";
	static final String	BU_BEX_DRIVE_INDICATOR            = "drive(";
	static final String	BU_BEX_MOUNT_INDICATOR            = "mount";
	static final String	BU_BEX_RC_INDICATOR               = "rc=(";
	static final String	BU_BEX_NO_DATA_SELECTED_INDICATOR = "No data selected under node";
	static final String	BU_BEX_ATTEMPT_MOUNT_DRIVE        = "SNBTMM5462O";
	/**
	 * Differs from BU_BEX_NODE_INDICATOR only in case; a case-sensitive search needs both.
	 */
	static final String	BU_BEX_NODE_INDICATOR_LOWER_CASE  = "node(";
	static final String	BU_BEX_VOLUME_REPLICATION_INDICATOR  = "to replicate";
	static final String	BU_BEX_DATA_DUPLICATED_INDICATOR  = "Data duplicated";
	static final String	BU_BEX_DATA_MIGRATED_INDICATOR    = "Data migrated";
	
	//Error Forcast News related strings
	static final String	BU_BEX_SCHED_FILE                 = "Sched";

	//SyncUI script file names
	static final String	BU_BEX_SYNCUI_BAT 			 	  = "syncui.bat";
	static final String	BU_BEX_SYNCUI_SH 			 	  = "syncui.sh";
	
	//Dummy task name
	static final String	BU_BEX_FAKE_TASK 			 	  = "ttFake";
	
	//Bexrpt related Strings
	static final String BEXRPT = "bexrpt";
	/**
	 * These hold only the switch text, with no value attached.
	 */
	static final String BEX_REPORT_OPTION = "-r";
	static final String BEX_USERNAME_OPTION = "-u";
	static final String BEX_PASSWORD_OPTION = "-p";
	static final String BEX_VOLUMES_CMD = "all";
	/**
	 * The command words do not map to the state names by changing case: this one is "jb_offsite"
	 * while BEX_OFFSITE is "OFFSITE".
	 */
	static final String BEX_OFFSITE_CMD = "jb_offsite";
	static final String BEX_ONSITE_CMD = "onsite";
	static final String BEX_SCRATCH_CMD = "scratch";

	static final String BEX_ACTIVE = "ACTIVE";
	static final String BEX_OFFSITE = "OFFSITE";	
	static final String BEX_ONSITE = "ONSITE";
	/**
	 * "SCRATCH" is a prefix of BEX_SCRATCH_OFFSITE and BEX_SCRATCH_ONSITE, and "ONSITE" is the
	 * tail of BEX_SCRATCH_ONSITE, so equals is needed to tell these states apart.
	 */
	static final String BEX_SCRATCH = "SCRATCH";
	static final String BEX_SCRATCH_OFFSITE = "SCRATCH_OFFSITE";
	static final String BEX_SCRATCH_ONSITE = "SCRATCH_ONSITE";

	/**
	 * The two login messages differ only in the RC number at the end.
	 */
	static final String BEX_MEDIA_COMMAND_LOGIN_USERNAME_ERROR_MSG = "Login failure - RC = 3049";
	static final String BEX_MEDIA_COMMAND_LOGIN_PASSWD_ERROR_MSG = "Login failure - RC = 3047";

	//Exception Level Status

	static final String	BEX_ERROR                 = "Error";
	static final String	BEX_FATAL_ERROR           = "Fatal";
	/**
	 * BEX_NO_TASK_STARTED begins with this word, so a startsWith test for "Warning" also takes the
	 * no-tasks line.
	 */
	static final String	BEX_WARNING               = "Warning";   

	//BEX Log parsing strings
	static final String	BEX_VERSION               = "Backup Express version";
	/**
	 * These mark section boundaries with five equals signs; BEX_CONDENSE_JOB_STARTS shares that
	 * prefix, so a test on "=====" alone matches new, done and condense jobs alike.
	 */
	static final String	BEX_JOB_START             = "===== New Job";
	static final String	BEX_JOB_END               = "===== Done Job";
	static final String	BEX_JOB_SUMMARY           = "Job Report for job";
	static final String	BEX_JOB_TYPE              = "job type";
	/**
	 * Same value as BU_BEX_SVH_TYPE.
	 */
	static final String	BEX_JOB_TYPE1             = "type:";
	static final String	BEX_JOB_TASK              = "of job";
	static final String	BEX_JOB_DURATION          = "run time";
	static final String	BEX_TASK                  = "Task ";
	/**
	 * Differs from BEX_TASK only in case, and both end with a space, so "Tasks" does not match
	 * "Task ".
	 */
	static final String	BEX_TASK_LOWERCASE        = "task ";
	static final String	BEX_TASK_START            = "----- Task";
	static final String	BEX_TASK_DONE             = "----- Done task";
	/**
	 * Equal to BEX_TASK_START; "----- Done task" does not start with it, so a done-task line is
	 * not taken as a task start by startsWith.
	 */
	static final String	BEX_TASK_DONE1            = "----- Task";
	static final String	BEX_TASKS_COMPLETED       = "Tasks completed:";
	/**
	 * BEX_TASK_STATUS_COMPLETED ("completed") occurs inside both this value and
	 * BEX_TASKS_COMPLETED, so a contains test for it also matches those lines.
	 */
	static final String	BEX_TASK_COMPLETED        = "completed.";
	static final String	BEX_TASK_DURATION         = "Task time";
	static final String	BEX_CLIENT                = "node";
	static final String	BEX_SOURCE                = "disk";
	static final String	BEX_TRANSFERRED           = "KB transferred";
	static final String	BEX_FILES_BACKED_UP       = "Files backed up:";
	static final String	BEX_TOTAL_BACKED_UP       = "Total data backed up:";
	static final String	BEX_TOTAL_ON_TAPE         = "Total data on tape:";
	static final String	BEX_VOLSER                = "Volser";
	static final String	BEX_VOLSER_LOWERCASE      = "volser";
	static final String	BEX_PARTITION             = "Partition";
	static final String	BEX_VOLSERS_USED          = "Volsers used:";
	static final String	BEX_JOB_FILES_FAILED      = "Files failed:";
	/**
	 * Differs from BEX_JOB_FILES_FAILED only in the case of the first letter.
	 */
	static final String	BEX_TASK_FILES_FAILED     = "files failed:";
	static final String	BEX_JOB_STATUS            = "Job status:";
	/**
	 * Includes the "(0)" suffix, so it matches only that exact completed form and not "Completed"
	 * followed by another value.
	 */
	static final String	BEX_JOB_STATUS_COMPLETED  = "Completed(0)";
	static final String	BEX_JOB_STATUS_CANCELLED  = "Cancelled";
	static final String	BEX_JOB_STATUS_NOT_STARTED= "Not started";
	static final String	BEX_JOB_STATUS_FAILURE    = "Job failure";
	static final String	BEX_TASK_STATUS_RETRIED   = "retried";
	static final String	BEX_TASK_STATUS_COMPLETED = "completed";
	static final String	BEX_TASK_STATUS_FAILED    = "failed";
	static final String	BEX_IGNORE_RESTORE        = "RESTORE";
	static final String	BEX_FOR_JOB               = "for job";
	static final String	BEX_CONDENSE_JOB_STARTS   = "===== Start Condense Job";
	static final String	BEX_TASK_SKIPPED          = "task skipped";
	static final String	BEX_FILES_RESTORED        = "Files restored:";
	static final String	BEX_SKIPPING              = "Skipping";
	static final String	BEX_NO_TASK_STARTED       = "Warning: No tasks started in job";
	/**
	 * The phrase and BEX_DAYS are kept apart, so the text between them is not part of either
	 * constant.
	 */
	static final String	BEX_WILL_BE_RETAINED      = "will be retained for";
	static final String	BEX_DAYS                  = "days";    
	/**
	 * "realtimeinterval" is the tail of BACKUPEXP_NON_REALTIME_INTERVAL, so a contains or endsWith
	 * test for it matches both keys.
	 */
	static final String	BACKUPEXP_REALTIME_INTERVAL  = "realtimeinterval";
	static final String	BACKUPEXP_NON_REALTIME_INTERVAL  = "nonrealtimeinterval";
	
	//BEX xml format strings
	static final String	BEX_XML_TIME              = "time";
	/**
	 * These names mix camelCase with all-lower-case forms such as "daystoexpiration" and
	 * "last_written", so each must be spelled exactly as here wherever it is matched.
	 */
	static final String	BEX_XML_NUMBER            = "number";
	static final String	BEX_XML_SEVERITY          = "severity";
	static final String	BEX_XML_MSGNUM            = "msgnum";
	static final String	BEX_XML_MESSAGE           = "message";
	static final String	BEX_XML_EXCEPTION_LEVEL   = "exceptionLevel";
	static final String	BEX_XML_START_TIME        = "startTime";
	static final String	BEX_XML_END_TIME          = "endTime";
	static final String	BEX_XML_RUN_TIME          = "runTime";   
	static final String	BEX_XML_CLIENT            = "client";
	static final String	BEX_XML_SOURCE            = "source";
	static final String	BEX_XML_DEST_CLIENT       = "destinationClient";
	static final String	BEX_XML_DESTINATION       = "destination";
	/**
	 * Same value as BEX_VOLSER_LOWERCASE and BU_BEX_VOLSER1.
	 */
	static final String	BEX_XML_VOLSER            = "volser";
	static final String	BEX_XML_PARTITION         = "partition";
	static final String	BEX_XML_TOTAL_FILES       = "totalFiles";
	static final String	BEX_XML_TOTAL_SIZE        = "totalSize";
	static final String	BEX_XML_FILES_FAILED      = "filesFailed";
	static final String	BEX_XML_TASK_STATUS       = "taskStatus";
	static final String	BEX_XML_BACKUP_TYPE       = "backupType";
	static final String	BEX_XML_TASKID            = "taskID";
	static final String	BEX_XML_DRIVE             = "drive";
	static final String	BEX_XML_TASK_STATE        = "taskState";
	static final String	BEX_XML_DESTINATION_VOLSER= "destinationVolser";
	static final String	BEX_XML_MIGRATED_MB       = "migratedMB";
	static final String	BEX_XML_DUPLICATED_MB     = "duplicatedMB";
	static final String	BEX_XML_JOB_NAME          = "jobName";
	static final String	BEX_XML_JOB_TYPE          = "jobType";
	static final String	BEX_XML_TOTAL_TAPE           = "totalTape";
	static final String	BEX_XML_JOB_STATUS        	= "jobStatus";
	static final String	BEX_XML_JOB_TAPE_RETENTION	= "daystoexpiration";
	static final String	BEX_XML_JOB_FILESYSTEM 		= "filesystem";
	static final String	BEX_XML_JOB_DATE_WRITTEN 	= "datewritten";
	static final String	BEX_XML_JUKEBOX 			= "jukebox";
	static final String	BEX_XML_SLOT 				= "slot";
	static final String	BEX_XML_POOL 				= "pool";
	static final String	BEX_XML_LAST_WRITTEN 		= "last_written";
	static final String	BEX_XML_STATUS 				= "status";
	static final String	BEX_XML_STATE 				= "state";

	
	/*=======SnapVault Backup Specific Xml Parse Constants=========*/
	
	static final String	BU_BEX_SNB_4215_E   = "SNBEHD4215E";
	/**
	 * All three IDs share the "SNBEHD" prefix and the trailing E; only the four digits differ.
	 */
	static final String	BU_BEX_SNB_4281_E   = "SNBEHD4281E";
	static final String	BU_BEX_SNB_4247_E   = "SNBEHD4247E";		
	
    //Snapvault Helper job status
    static final String	BU_BEX_SVH_TASK_STARTS_ID               = "SNBSVH_230J"; //Task Starts
    static final String	BU_BEX_SVH_TASK_ENDS_ID                 = "SNBSVH_231J"; //Done Task
    /**
     * Uses the "SNBDPH_" prefix rather than "SNBSVH_", so a test on "SNBSVH_" alone misses it.
     */
    static final String	BU_BEX_SVH_TASK_ENDS_ID1                 = "SNBDPH_649J"; //Done Task
    static final String	BU_BEX_SVH_TASK_STATUS_ID				= "SNBSVH_254J"; //Task Restored
    static final String	BU_BEX_SVH_TASK_SUMMARY_ID              = "SNBSVH_232J"; //Task Summary
    /**
     * Has no trailing letter, so a contains test for it matches "SVH_239" followed by any letter.
     */
    static final String	BU_BEX_SVH_TASK_CANCELLED_ID            = "SVH_239";
    /**
     * Unlike the other IDs it has a space before the letter, so it matches only text with that
     * exact spacing.
     */
    static final String	BU_BEX_SVH_DATA_VOLUME_ID				= "SVH_253 J";
    
    static final String	BU_BEX_SVH_JOB_STARTS_ID                = "SNBSVH_220J"; //Job Starts
    static final String	BU_BEX_SVH_JOB_SUMMARY_ID               = "SNBSVH_251J"; //Job Summary
    static final String	BU_BEX_SVH_JOB_CANCELLED_ID             = "SNBSVH_226J";
    static final String	BU_BEX_SVH_JOB_STATUS_ID                = "SNBSVH_225J"; //Job status
    /**
     * Contains BU_BEX_SVH_308_W, which is also listed in BU_BEX_SVH_JOB_ERRORS, so a line with
     * this ID can match both checks.
     */
    static final String	BU_BEX_SVH_NO_TASKS_ID                  = "SNBSVH_308W";
    static final String	BU_BEX_SVH_JOB_OPTIONS_ID               = "SNBSVH_222J"; //Job Options
    static final String	BU_BEX_SVH_JOB_FINAL_STATUS_ID			= "SNBRTM5654I"; //Job final status
    static final String	BU_BEX_SVH_JOB_ENDS                     = "SNBSVH_221J"; //Job Ends
    /**
     * Its "SVH_355W" tail is also an entry of BU_BEX_SVH_JOB_ERRORS.
     */
    static final String	BU_BEX_SVH_FAILED_JOB           		     = "SNBSVH_355W"; //Failed Job

    static final String	BU_BEX_SVH_NAME                         = "name:";
    static final String	BU_BEX_SVH_TYPE							= "type:";
    static final String	BU_BEX_SVH_DATA_VOLUME					= "Data volume";
    static final String	BU_BEX_SVH_BYTES						= "bytes";
    /**
     * Capitalised, while BEX_JOB_DURATION is "run time", so a case-sensitive search needs the
     * right one.
     */
    static final String	BU_BEX_SVH_RUN_TIME						= "Run time";
    static final String	BU_BEX_SVH_COMPLETION_STATUS			= "Completion status";
    /**
     * Two wordings with different case; a match on either one alone misses the other.
     */
    static final String	BU_BEX_SVH_COMPLETION_STATUS_ALIAS			= "completed with status";
    /**
     * Lower-case "data", so a case-sensitive contains test for BU_BEX_SVH_DATA_VOLUME ("Data
     * volume") does not match this total line.
     */
    static final String	BU_BEX_SVH_TOTAL_DATA_VOLUME			= "Total data volume";
    static final String	BU_BEX_SVH_RETENTION					= "RETENT_D";
    static final String	BU_BEX_SVH_THROUGHPUT					= "Throughput";
    
    //Task Status Messages of snapvault helper
    static final String	BU_BEX_SVH_TASK_STATUS_0				= "0";
    /**
     * These are decimal text, not numbers; "1" is a prefix of "16", so startsWith on "1" also
     * accepts "16", and only equals tells them apart.
     */
    static final String	BU_BEX_SVH_TASK_STATUS_1				= "1";
    static final String	BU_BEX_SVH_TASK_STATUS_4				= "4";
    static final String	BU_BEX_SVH_TASK_STATUS_8				= "8";
    static final String	BU_BEX_SVH_TASK_STATUS_16				= "16";
    
    //Snapvault Helper job types
    static final String	BU_BEX_SVH_INCR                         = "BACKUP_SNAPVAULT_INCR";
    /**
     * BU_BEX_SVH_BASE is a prefix of BU_BEX_SVH_INCR and BU_BEX_SVH_DIFR, so startsWith on it
     * takes all three; test the longer types first.
     */
    static final String	BU_BEX_SVH_RESTORE                      = "RESTORE_SNAPVAULT";
    static final String	BU_BEX_SVH_BASE                         = "BACKUP_SNAPVAULT";
    static final String	BU_BEX_SVH_DIFR                         = "BACKUP_SNAPVAULT_DIFR";

    //Error/Warnings Id for SnapVaultHelper
    static final String	BU_BEX_SVH_152_E                        = "SVH_152E";
    static final String	BU_BEX_SVH_153_E                        = "SVH_153E";
    static final String	BU_BEX_SVH_154_E                        = "SVH_154E";
    static final String	BU_BEX_SVH_273_E                        = "SVH_273E";
    static final String	BU_BEX_SVH_274_E                        = "SVH_274E";
    static final String	BU_BEX_SVH_276_E                        = "SVH_276E";
    static final String	BU_BEX_SVH_402_E                        = "SVH_402E";
    static final String	BU_BEX_SVH_403_E                        = "SVH_403E";
    static final String	BU_BEX_SVH_442_E                        = "SVH_442E";
    /**
     * Of the named E codes, only 923, 924, 955, 964, 977 and 982 are also entries of
     * BU_BEX_SVH_JOB_ERRORS; 152, 153, 154, 273, 274, 276, 402, 403 and 442 are not.
     */
    static final String	BU_BEX_SVH_923_E                        = "SVH_923E";
    static final String	BU_BEX_SVH_924_E                        = "SVH_924E";
    static final String	BU_BEX_SVH_955_E                        = "SVH_955E";
    static final String	BU_BEX_SVH_964_E                        = "SVH_964E";
    static final String	BU_BEX_SVH_977_E                        = "SVH_977E";
    static final String	BU_BEX_SVH_982_E                        = "SVH_982E";

    /**
     * Of these warnings only BU_BEX_SVH_308_W is an entry of BU_BEX_SVH_JOB_ERRORS.
     */
    static final String	BU_BEX_SVH_238_W                        = "SVH_238W";
    static final String	BU_BEX_SVH_275_W                        = "SVH_275W";
    static final String	BU_BEX_SVH_308_W                        = "SVH_308W";
    static final String	BU_BEX_SVH_459_W                        = "SVH_459W";
    
    /**
     * One flat, unordered list of E and W codes, with a few codes using the SNP and APH_ prefixes,
     * so a lookup has to scan it from start to end. The array field is final, but its elements can
     * still be assigned. Each entry carries its trailing letter, so an exact match needs the full
     * code.
     */
    static final String []BU_BEX_SVH_JOB_ERRORS = {
		"SVH_101E",
		"SVH_103E",
		"SVH_123E",
		"SVH_124E",
		"SVH_151E",
		"SVH_237E",
		"SVH_302E",
		"SVH_303E",
		"SVH_313E",
		"SVH_314E",
		"SVH_315E",
		"SVH_316E",
		"SVH_385E",
		"SVH_521E",
		"SVH_522E",
		"SVH_525E",
		"SVH_920E",
		"SVH_921E",
		"SVH_922E",
		"SVH_925E",
		"SVH_926E",
		"SVH_927E",
		"SVH_928E",
		"SVH_949E",
		"SVH_950E",
		"SVH_951E",
		"SVH_952E",
		"SVH_953E",
		"SVH_954E",
		"SVH_956E",
		"SVH_957E",
		"SVH_958E",
		"SVH_959E",
		"SVH_960E",
		"SVH_961E",
		"SVH_962E",
		"SVH_963E",
		"SVH_965E",
		"SVH_966E",
		"SVH_967E",
		"SVH_968E",
		"SVH_969E",
		"SVH_970E",
		"SVH_971E",
		"SVH_972E",
		"SVH_973E",
		"SVH_974E",
		"SVH_975E",
		"SVH_976E",
		"SVH_978E",
		"SVH_979E",
		"SVH_980E",
		"SVH_981E",
		"SVH_983E",
		"SVH_984E",
		"SVH_985E",
		"SVH_986E",
		"SVH_987E",
		"SVH_988E",
		"SVH_989E",
		"SVH_990E",
		"SVH_991E",
		"SVH_992E",
		"SVH_993E",
		"SVH_994E",
		"SVH_995E",
		"SVH_999E",
		BU_BEX_SVH_923_E,
		BU_BEX_SVH_924_E,
		BU_BEX_SVH_955_E,
		BU_BEX_SVH_964_E,
		BU_BEX_SVH_977_E,
		BU_BEX_SVH_982_E,
		"SVH_104W",
		"SVH_317W",
		"SVH_318W",
		"SVH_322W",
		"SVH_365W",
		"SVH_366W",
		"SVH_367W",
		"SVH_382W",
		"SVH_383W",
		"SVH_384W",
		"SVH_427W",
		"SVH_438W",
		"SVH_443W",
		"SVH_444W",
		"SVH_456W",
		"SVH_457W",
		"SVH_494W",
		"SVH_526W",
		BU_BEX_SVH_308_W,
		"SVH_355W",
		"SNP3069E",
		"APH_381E",
		"APH_168E",
		"APH_126E",
		"APH_163E",
    };
}
