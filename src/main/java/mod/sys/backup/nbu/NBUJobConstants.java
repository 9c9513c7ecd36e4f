/*
 * Shared string and time constants for NetBackup monitoring: display keys, command lines, literal
 * phrases found in command output, and prefixes for the status display. Time spans are in
 * milliseconds.
 */
package mod.sys.backup.nbu;

public interface NBUJobConstants
{
	// constants for backup monitor activity display
	
   public static final String NBU_ACTIVITY   = "NBUactivity";
	public static final String NBU_PROBLEMS	  = "NBUproblems";
	public static final String NBU_ACTIVE_JOBS = "NBUActiveJobs";
	
	// time constants

   public static final long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;
	
   public static final String UNKNOWN_STATUS  = "Unknown";
	/**
	 * Built at compile time from UNKNOWN_STATUS, so the message ends with "Status set to Unknown."
	 */
	public static final String UNKNOWN_WARNING = "Warning: Backup job has no activity " +
																							"within the last 24 hours. " +
																							"Status set to " + UNKNOWN_STATUS + ".";
	/**
	 * Milliseconds: 7 × 86,400,000 = 604,800,000, and THREE_DAYS is 259,200,000. Each product is
	 * computed in int, and both fit, before being widened to long.
	 */
	public static final long   SEVEN_DAYS 			= 7 * 24 * 60 * 60 * 1000;
	public static final long   THREE_DAYS       = 3 * 24 * 60 * 60 * 1000;
	// backup commands
	
   public static final String JOB_ACTIVITY_CMD = "bperror -all";
   /**
    * Each command is one string that includes its options.
    */
   public static final String JOB_PROBLEMS_CMD = "bperror -problems -L";
	public static final String JOB_BPDBJOBS_CMD = "bpdbjobs";
	
	// constants for caching backup activity 
	
	public static final String NBU_ADDED_JOB  					   = "added backup job for client";
        /**
         * This alias is a prefix of NBU_ADDED_JOB, so any text that holds the full phrase also
         * holds the alias. NBU_STARTED_JOB_ALIAS sits inside NBU_STARTED_JOB in the same way. This
         * matters for whichever phrase is tested first.
         */
        public static final String NBU_ADDED_JOB_ALIAS             = "added backup job";
        public static final String NBU_ADDED_JOB_FOR_CLIENT                 = "for client";
        public static final String NBU_RESUMED_JOB                     = "resumed backup job";
           public static final String NBU_JOB_CLASS     		 				 = "class";
	public static final String NBU_JOB_POLICY    				   = "policy";
        /**
         * Differs from NBU_JOB_POLICY only in case, so a case-sensitive search needs both.
         */
        public static final String NBU_JOB_POLICY_ALIAS                = "POLICY";
	public static final String NBU_JOB_SCHEDULE    				 = "schedule";
           public static final String NBU_JOB_SCHEDULE_ALIAS = "SCHED";
	public static final String NBU_DIFFERENTIAL   			   = "Differential-Inc";
	public static final String NBU_INCREMENTAL    			   = "Incremental";
	public static final String NBU_STARTED_JOB            = "started backup job for client";
        public static final String NBU_STARTED_JOB_ALIAS			 = "started backup job";
        public static final String NBU_STARTED_JOB_ALIAS2     = "starting backup job";        
	public static final String NBU_JOB_SUCCESSFUL 		    = "successfully wrote backup";
        /**
         * The spaces on both sides require bptm to stand as a separate word in the searched text.
         */
        public static final String NBU_BPTM_JOB_SUCCESSFUL            = " bptm ";
	public static final String NBU_JOB_FAILED     		    = "exited with status";
	public static final String NBU_FRAGMENT_ID    		      = "fragment";
	public static final String NBU_DESTINATION_PATH       = "destination path";	
	public static final String NBU_FRAGMENT_COPY  		    = "copy";
	public static final String NBU_FRAGMENT_SIZE  		    = "Kbytes at";
	public static final String NBU_FRAGMENT_THROUGHPUT 	  = "Kbytes/sec";
	public static final String NBU_SUCCESSFUL_CODE      	= "0";
	/**
	 * This token is also part of NBU_FRAGMENT_SIZE and NBU_FRAGMENT_THROUGHPUT, so a search for it
	 * alone also hits those phrases.
	 */
	public static final String NBU_FRAGMENT_SIZE_KB   		= "Kbytes";
	public static final String NBU_EXIT_STATUS    		    = "EXIT STATUS";

        public static final String NBU_ADDED_ARCHIVE_JOB        = "added archive job";
        public static final String NBU_STARTED_ARCHIVE_JOB      = "started archive job for client";
	public static final String NBU_SCHEDULE_TYPE            = "Type:";
	public static final String NBU_SCHEDULE_NAME            = "Schedule:";
        public static final String NBU_POLICY_NAME              = "Policy Name:";
    public static final String NBU_HW_OS_CLIENT     = "HW/OS/Client";
	public static final String NBU_HANDLING_PATH    		    = "handling path";
        public static final String NBU_CANNOT_PROCESS_PATH      = "Cannot process path";
        public static final String NBU_CANNOT_OPEN_FILE         = "can't open file";
	public static final String NBU_MEDIA_ID  		    	  	= "media id";
	/**
	 * Contains both NBU_INDEX and NBU_DRIVE, so those shorter phrases also match drive-index text.
	 */
	public static final String NBU_DRIVE_INDEX     			    = "drive index";
	public static final String NBU_INDEX           				  = "index";
        public static final String NBU_DRIVE            = "drive";
	/**
	 * Ends with NBU_BACKUP_ID, so text that holds this phrase also matches that shorter one.
	 */
	public static final String NBU_BPTM_BEGIN	            = "bptm begin writing backup id";
        public static final String NBU_STORAGE_UNIT	            = "on storage unit";
        public static final String NBU_JOB_QUEUED_TIME	        = "NetBackup scheduler work queue";
	public static final String NBU_CANNOT_PROCESS_SPARSE_FILE	        = "ERR - Cannot process sparse file";
        /**
         * Starts with NBU_INVALID_TRV, so the general TRV prefix also matches this message.
         */
        public static final String NBU_CANNOT_LSTAT	        				= "TRV - Cannot lstat";
	public static final String NBU_INVALID_ARGUMENT	 = "Read error at byte 0, reading 65536 bytes, in file";
	/**
	 * The leading period and space before Errno are part of the match.
	 */
	public static final String NBU_INVALID_ERRORNO	 = ". Errno =";
	public static final String NBU_INVALID_WRN			 = "WRN - ";
	public static final String NBU_INVALID_TRV         = "TRV - ";
	/**
	 * Both skip-message suffixes begin with a space and end with a period.
	 */
	public static final String NBU_INVALID_UNAVL_NFS_SKIPPING = " is on an unavailable NFS file system. Skipping.";
	public static final String NBU_INVALID_SOCKET_FILE_SKIPPING = " is a socket special file. Skipping.";

	// constants for backup status display
	
	public static final String NBU_UNKNOWN_CLIENT   = "C:?";
	/**
	 * UNKNOWN_CLASS and UNKNOWN_SCHEDULE share the value "?". NBU_UNKNOWN_CLIENT is NBU_CLIENT
	 * followed by that same mark.
	 */
	public static final String UNKNOWN_CLASS   			= "?";
        public static final String UNKNOWN_SCHEDULE   			= "?";
	public static final String NBU_CLIENT           = "C:";
	public static final String NBU_JOB              = "J:";
	public static final String NBU_JOB_GROUP        = "U:";

	// constants for restore status display

	public static final String NBU_RESTORE                = "(restore)";
	public static final String NBU_RESTORE_STARTED        = "begin reading backup id";
	public static final String NBU_SUCCESSFULLY_READ      = "successfully restored from";
	public static final String NBU_BACKUP_ID							= "backup id";

	/**
	 * Contains NBU_RESTORE, so text holding this phrase also matches "(restore)".
	 */
	public static final String NBU_SUCCESSFULLY_READ_2    = "successfully read (restore)";
	
	// duplication display
	
	public static final String NBU_DUPLICATE              = "(duplicate)";
        
        /**
         * The two entries differ only in the name that comes before "*NULL*".
         */
        public static final String NBU_NBJM_NULL    = "nbjm *NULL*";
        public static final String NBU_NBPEM_NULL    = "nbpem *NULL*";
}
