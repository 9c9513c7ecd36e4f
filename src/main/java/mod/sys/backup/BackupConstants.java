/*
 * Shared constants for the backup sub-modules. They cover job status, type and schedule labels,
 * exception levels, severities, shell paths and environment strings for running OS commands, time
 * and byte unit sizes, look-back day counts, and integer identifiers for six backup products.
 * Implementing classes see all of these as inherited static final fields.
 */
package mod.sys.backup;

public interface BackupConstants
{
   // Status
   public static final String BU_SUCCESSFUL   = "Successful";
   public static final String BU_FAILED   = "Failed";
   public static final String BU_PARTIALLY_SUCCESSFUL = "Partially Successful";
   public static final String BU_INPROGRESS   = "In Progress";
   /**
    * Unlike the other status strings, this one has no space, so comparisons against it must use
    * the exact form.
    */
   public static final String BU_NOT_STARTED    = "NotStarted";  // NetVault status
   public static final String BU_MISSED  = "Missed";

   // Type
   public static final String BU_FULL  = "Full";
   public static final String BU_INCR  = "Incr";
   public static final String BU_DIFR  = "Diff";
   public static final String BU_CATALOG  = "Catalog";
   public static final String BU_RESTORE  = "Restore";
   public static final String BU_CONDENSE = "Condense";

   // Other type info
   public static final String BU_BACKUP   = "Backup";
   public static final String BU_DATABASE = "Database";
   public static final String BU_COPY   = "Copy";
   public static final String BU_DUPLICATE = "duplicate";
   public static final String BU_MIGRATE   = "migrate";
   public static final String BU_VOLUME_REPLICATION   = "volume replication";

   /**
    * Each of these labels joins a BACKUP_ or RESTORE_ prefix to a category name, so the backup and
    * restore forms differ only in that prefix.
    */
   public static final String BU_BACKUP_OPEN_STORAGE   = "BACKUP_ADVANCED RECOVERY OPEN STORAGE";
   public static final String BU_RESTORE_OPEN_STORAGE = "RESTORE_ADVANCED RECOVERY OPEN STORAGE" ;

   public static final String BU_BACKUP_SNAPVAULT      = "BACKUP_ADVANCED RECOVERY SNAPVAULT";
   public static final String BU_RESTORE_SNAPVAULT = "RESTORE_ADVANCED RECOVERY SNAPVAULT";

   // Schedule
   public static final String BU_WEEKLY = "Weekly";
   public static final String BU_MONTHLY = "Monthly";

   // Exception Level
   public static final String BU_EXCEPTION_LEVEL_CLIENT = "Client";
   public static final String BU_EXCEPTION_LEVEL_SERVER = "Server";
   public static final String BU_EXCEPTION_LEVEL_JOB = "Job";

   // Severity values
   public static final String BU_SEVERITY_ERROR = "Error";
   public static final String BU_SEVERITY_WARNING = "Warning";

   /**
    * This value is paired with UNKNOWN_WARNING, whose text carries the same 24-hour rule.
    */
   public static final String BU_UNKNOWN = "Unknown" ;   // When no activity has occurred in the last 24 hours
   public static final String UNKNOWN_WARNING = "Warning: Backup job has no activity within the last 24 hours. Status set to Unknown." ;

   // NBU Client Status

   public static final String BU_TT_UNKNOWN_CLIENT = "tt_unknown_client";  //used when backup client does not have a matching registered client

   public static final String BU_RESOLVEIP_DELIMITER = "#tt#";

   /**
    * Setting LANG and LC_ALL to C keeps command output in the default locale.
    * OS_ENVIRONMENT_VARIABLES repeats these two literals plus OS_ENV_PATH rather than referencing
    * them, so a change to one must be copied to the other.
    */
   public static final String [] OS_I18N_ENV_VARS = new String [] {"LANG=C","LC_ALL=C"};
   public static final String OS_ENV_PATH = "PATH=/usr/bin:/usr/sbin:.";
   public static final String [] OS_ENVIRONMENT_VARIABLES = new String [] {"LANG=C","LC_ALL=C","PATH=/usr/bin:/usr/sbin:."};
   public static final String OS_SHELL_WIN_CMD = "cmd /K";
   public static final String OS_SHELL_UNIX_KSH = "/usr/bin/ksh";
   public static final String OS_SHELL_UNIX_SH  = "/usr/bin/sh";
   public static final String OS_SHELL_LINUX_SH  = "/bin/sh";

   /**
    * Running OS_SHELL_CMD_DONE_CMD prints this signal, so the two strings must stay identical for
    * the output to be recognized.
    */
   public static final String OS_SHELL_CMD_DONE_SIGNAL = "AGENTCMDDONE";
   public static final String OS_SHELL_CMD_DONE_CMD    = "echo AGENTCMDDONE";
   public static final String OS_SHELL_EXIT_SHELL      = "exit";


   /************** Time Defn. in ms ******************************/
   public static final long TIME_SEC_IN_MS = 1000;
   /**
    * The chain multiplies out as 1000 × 60 × 60 × 24, giving 86,400,000 ms for TIME_DAY_IN_MS.
    */
   public static final long TIME_MIN_IN_MS = 60 * TIME_SEC_IN_MS;
   public static final long TIME_HR_IN_MS  = 60 * TIME_MIN_IN_MS;
   public static final long TIME_DAY_IN_MS = 24 * TIME_HR_IN_MS;

   public static final long ADAYINMILLISEC = TIME_DAY_IN_MS;

   public static final long BYTES_PER_KB = 1024 ;
   /**
    * These are long, so BYTES_PER_TB = 1024^4 = 1,099,511,627,776 fits; the same product in int
    * arithmetic would overflow.
    */
   public static final long BYTES_PER_MB = BYTES_PER_KB * BYTES_PER_KB ;
   public static final long BYTES_PER_GB = BYTES_PER_MB * BYTES_PER_KB ;
   public static final long BYTES_PER_TB = BYTES_PER_GB * BYTES_PER_KB ;

   /**
    * TSM uses a one-day minimum look-back, while other products use the default of three days.
    */
   public static final int BU_DEFAULT_MINIMUM_LOOKBACK_DAYS = 3;
   public static final int TSM_MINIMUM_LOOKBACK_DAYS = 1;

   public static final String BU_TT_UNKNOWN = "ttUnknown";

   // BACKUP TYPES
   public static final int LEGATO_NETWORKER = 1;
   public static final int VERITAS_NETBACKUP = 2;
   public static final int SYNCSORT_BACKUPEXPRESS = 3;
   public static final int CA_ARCSERVE = 4;
   public static final int IBM_TSM = 5;
   public static final int VERITAS_BACKUPEXEC = 6;

   public static final String BPERROR_COMMAND = "bperror command";
   public static final String ACTLOG_COMMAND  = "actlog command";
   public static final String DAEMON_LOG = "daemon log";
   public static final String TSM_DB = "TSM DB";
   public static final String TSM_LOG = "TSM Log";
   public static final String TSM_SCRATCH = "Scratch Count";

   /**
    * This equals TIME_DAY_IN_MS, which is 86,400,000 ms.
    */
   public static final long TWENTY_FOUR_HOURS = 24*TIME_HR_IN_MS;

   /**
    * ClientStore uses this string as the persistor name when it loads and saves its map from
    * client name to IP address.
    */
   public static final String CLIENT_NAME_IPADDRESS = "clientNameIPAddress";
}
