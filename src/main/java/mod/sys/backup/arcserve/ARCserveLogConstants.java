/*
 * Collects the literal text fragments of ARCserve log lines as interface constants: labels, totals
 * headings, operation names, error messages and status words. As interface fields they are
 * implicitly public, static and final, and ARCserveMonitor and any class implementing it inherit
 * them by simple name. Several values equal or are prefixes of others, and several differ only by
 * case, plural form or punctuation. Whichever comparison uses them therefore decides which lines
 * match.
 */
package mod.sys.backup.arcserve;

public interface ARCserveLogConstants {

	/* The following constants pertain only to ARCserve logs. */
	public static final String AS_JOB_ID = "Job ID";
	public static final String AS_WORKSTATION = "Workstation";
	public static final String AS_SOURCE = "Source";
	public static final String AS_TARGET = "Target";
	public static final String AS_SESSION = "Session";
	/**
	 * Differs from AS_SESSION only in case, so equalsIgnoreCase treats the two as one while equals
	 * does not.
	 */
	public static final String AS_SESSION_ALIAS = "session";
	public static final String AS_START_TIME = "Start Time";
	public static final String AS_END_TIME = "End Time";
	public static final String AS_SESSION_METHOD = "Session Method";
	public static final String AS_TOTALS_FOR = "Totals For";
	public static final String AS_TOTAL_SESSIONS = "Total Sessions";
	public static final String AS_TOTAL_DIRECTORIES = "Total Directories";
	/**
	 * Shares only its "Total File" start with AS_TOTAL_FILE below; neither contains the other, so
	 * each spelling needs its own test.
	 */
	public static final String AS_TOTAL_FILES = "Total Files";
	// Windows Log files show Total file(s) instead of Total Files
	public static final String AS_TOTAL_FILE = "Total File(s)";
	public static final String AS_TOTAL_DATABASES = "Total Databases";
	public static final String AS_TOTAL_SKIPS = "Total Skips";
	// Total Skip(s) instead of Total Skips
	public static final String AS_TOTAL_SKIP = "Total Skip(s)";
	/**
	 * This and the other parenthesised labels hold characters that are regular-expression syntax,
	 * so passing them to methods such as replaceAll or matches needs Pattern.quote.
	 */
	public static final String AS_TOTAL_SIZE_DISK = "Total Size (Disk)";
	public static final String AS_TOTAL_SIZE_MEDIA = "Total Size (Media)";
	public static final String AS_TOTAL_SIZE_DB = "Total Size (DB)";
	public static final String AS_ELAPSED_TIME = "Elapsed Time";
	public static final String AS_AVERAGE_THROUGHPUT = "Average Throughput";
	public static final String AS_TOTAL_ERRORS_WARNINGS = "Total Errors/Warnings";
	/**
	 * Prefix of AS_BACKUP_OPERATION_SUCCESSFUL and AS_BACKUP_OPERATION_FAILED; the alias below
	 * differs from it only in the case of one letter.
	 */
	public static final String AS_BACKUP_OPERATION = "Backup Operation";
	public static final String AS_BACKUP_OPERATION_ALIAS = "BackUp Operation";
	/**
	 * Contains AS_BACKUP_OPERATION and is itself contained in AS_START_ROTATION_BACKUP_OPERATION.
	 */
	public static final String AS_ROTATION_BACKUP_OPERATION = "Rotation Backup Operation";
	/**
	 * Same value as AS_SESSION_STATUS_CANCELLED.
	 */
	public static final String AS_CANCELLED = "Cancelled";

	/**
	 * Prefix of AS_START_TIME, AS_START_BACKUP and AS_START_ROTATION_BACKUP_OPERATION, so a
	 * startsWith or contains test on it also succeeds for those lines.
	 */
	public static final String AS_START = "Start";
	public static final String AS_FAILED_TO_CONNECT_TO_AGENT = "Failed to connect to agent";
	/**
	 * Prefix of AS_FAILED_TO_CONNECT_TO_AGENT and AS_FAILED_TO_CONNECT_WITH_AGENT, so a startsWith
	 * test on it, if run before theirs, also catches those messages.
	 */
	public static final String AS_FAILED_TO_CONNECT = "Failed to connect";
	public static final String AS_FAILED_TO_CONNECT_WITH_AGENT = "Failed to connect with client agent";
	/**
	 * Prefix of AS_FAILED_TO_RECEIVE_DATA_FROM and AS_FAILED_TO_RECEIVE_DATA_REQUEST_FROM.
	 */
	public static final String AS_FAILED_TO_RECEIVE_DATA = "Failed to receive data";
	/**
	 * Prefix of AS_FAILED_TO_LOGIN_TO_TSA_ON_SERVER, but not of AS_FAILED_TO_LOGIN_TO_DATABASE.
	 */
	public static final String AS_FAILED_TO_LOGIN_TO = "Failed to login to TSA";
	public static final String AS_FAILED_TO_LOGIN_TO_DATABASE = "Failed to login to database";
	public static final String AS_ON_SERVER = "on server";
	/**
	 * The trailing period is part of the value, as it is in AS_REQUEST_DENIED_BY_CLIENT and
	 * AS_AGENT_IS_NOT_INSTALLED.
	 */
	public static final String AS_UNABLE_TO_FIND_FILE = "Unable to find file.";
	public static final String AS_FILE = "FILE";
	public static final String AS_REQUEST_DENIED_BY_CLIENT = "Request denied by the client agent.";
	public static final String AS_INVALID_SESSION_PASSWORD = "Invalid session/encryption password";
	public static final String AS_BACKUP_SERVER_TCP_RECONNECTION_TIMEOUT = "Backup server TCP reconnection timeout";
	public static final String AS_FAILED_TO_WRITE_TO_DESTINATION_DIR = "Failed to write to destination directory";
	public static final String AS_AGENT_ENCRYPTION_CANNOT_BE_SUPPORTED = "The agent encryption algorithm cannot be supported";
	public static final String AS_AGENT_IS_NOT_INSTALLED = "The agent is either not installed, not started, or not configured to listen on the port.";
	public static final String AS_RECEIVED_UNRECOGNIZED_COMMAND_FROM_AGENT = "Received unrecognized command from the agent";
	public static final String AS_FAILED_TO_OPEN_FILE = "Failed to open file";

	/* The following constants pertain only to CommCell logs. */
	public static final String AS_TOTALS_FOR_JOB = "Job";
	/**
	 * Same value as AS_SESSION; likewise AS_TOTALS_FOR_JOB equals AS_JOB.
	 */
	public static final String AS_TOTALS_FOR_SESSION = "Session";

	/* Start Backup Constants */
	public static final String AS_RUN_BACKUP_JOB = "Run Backup Job";
	public static final String AS_SCHEDULED_FOR = "Scheduled for";
	public static final String AS_START_BACKUP = "Start Backup Operation";
	public static final String AS_START_ROTATION_BACKUP_OPERATION = "Start Rotation Backup Operation";
	/**
	 * Includes the trailing colon, as AS_JOB_TYPE and AS_MEDIA_NAME do.
	 */
	public static final String AS_DESCRIPTION = "Description:";
	public static final String AS_GROUP = "Group";
	
	/** Alias for session stats info on Summary line for ArcPathInfo.log */
	public static final String AS_VERIFY_BACKUP = "Verify Backup";
	public static final String AS_VERIFY_BACKUP_ALIAS = "Verify With CRC Backup(s)";
	
	/**
	 * Prefix of AS_CONNECTED_WITH_TSA.
	 */
	public static final String AS_CONNECTED_WITH = "Connected with";
	public static final String AS_CONNECT_TO_SERVER = "Connect to server";
	/**
	 * Occurs inside AS_RUN_BACKUP_JOB, AS_VERIFY_BACKUP and several other values, so a contains
	 * test on it is broad.
	 */
	public static final String AS_BACKUP = "Backup";
	public static final String AS_SEQUENCE = "sequence";

	public static final String AS_SESSION_NO = "Session No";
	public static final String AS_JOB = "Job";
	public static final String AS_SUMMARY = "Summary";
	public static final String AS_BACKUP_STATUS = "Backup Status";
	public static final String AS_REASON = "Reason";
	public static final String AS_SESSION_IN_PROGRESS ="In Progress";
	public static final String AS_SESSION_FILES = "files";
	public static final String AS_SESSION_WRITTEN_TO = "written to";
	public static final String AS_SESSION_RESTORED_TO = "restored to";
	
	/* NetWare specific Totals for job constants. */
	public static final String AS_NETWARE_TOTAL_SIZE_DISK = "Total KB (Disk)";
	public static final String AS_NETWARE_TOTAL_SIZE_TAPE = "Total KB (Tape)";
	public static final String AS_FILES = "file(s)";
	/**
	 * Occurs inside many other values, such as AS_SESSION_WRITTEN_TO, so a contains test on it
	 * matches far more than this word alone.
	 */
	public static final String AS_TO = "to";
	/**
	 * Prefix of AS_KB_PER_MIN and of the "KBytes" constants.
	 */
	public static final String AS_KB = "KB";

	/* NetWare specific backup status lines */
	public static final String AS_BACKUP_OPERATION_SUCCESSFUL = "Backup Operation Successful";
	
	public static final String AS_BACKUP_OPERATION_FAILED = "Backup Operation Failed";

	/* Windows specific constants */
	public static final String AS_CONNECT_TO_NODE = "Connect to node";

	/* These constants closely resemble constants from the database and
	 * other agent types; however, not the same. */
	public static final String AS_KB_PER_MIN = "KB/min";
	
	// Misc Entities & Symbols so we get exact replacement behaviour.
	public static final String AS_AT = "@";
	/**
	 * One character shorter than AS_SESSION_ALIAS_3 and a prefix of it; each dot is a
	 * regular-expression wildcard unless quoted.
	 */
	public static final String AS_SESSION_ALIAS_2 = "Session......................";
	public static final String AS_SESSION_ALIAS_3 = "Session.......................";
	
	/**
	 * Alias for Custom backup on Summary line for ArcPathInfo.log
	 */
	public static final String AS_CUSTOM = "Custom";
	
	/* Some field names. */
	public static final String AS_JOB_TYPE = "Job Type:";
	public static final String AS_MEDIA_NAME = "Media Name:";

	/* Session and job statuses */
	public static final String AS_SESSION_STATUS_SUCCESSFUL = "Successful";
	public static final String AS_SESSION_STATUS_FAILED = "Failed";
	public static final String AS_SESSION_STATUS_WARNING = "Warning";
	public static final String AS_SESSION_STATUS_CANCELLED = "Cancelled";
	/**
	 * Second spelling of AS_SESSION_STATUS_CANCELLED with one L; an equals check on either value
	 * alone misses the other.
	 */
	public static final String AS_SESSION_STATUS_CANCELED = "Canceled";
	public static final String AS_SESSION_STATUS_UNKNOWN = "Unknown";
	public static final String AS_SESSION_STATUS_INCOMPLETE = "Incomplete";
	public static final String AS_SESSION_STATUS_FINISHED = "Finished";
	
	/**
	 * Same value as AS_SESSION_STATUS_FINISHED.
	 */
	public static final String AS_JOB_STATUS_FINISHED = "Finished";
	public static final String AS_RESTORE_JOBS = "Restore Operation";
	/**
	 * Prefix of AS_RESTORE_JOBS, and it occurs inside AS_RESTORE_LINE.
	 */
	public static final String AS_RESTORE = "Restore";
	public static final String AS_RESTORE_LINE = "BrightStor ARCserve Backup -- Restore";
	public static final String AS_MERGE_OPERATION = "Merge Operation";
	/**
	 * Prefix of AS_MERGE_OPERATION.
	 */
	public static final String AS_MERGE = "Merge";
	/**
	 * Starts with an extra token, followed by the same text as
	 * AS_FAILED_TO_RECEIVE_DATA_REQUEST_FROM.
	 */
	public static final String AS_FAILED_TO_RECEIVE = "E15030 Failed to receive data/request from";
	/**
	 * Ends with the same "@" as AS_AT.
	 */
	public static final String AS_SENT_BY_AGENT = "sent by agent @";
	public static final String AS_MB = "MB";
	/**
	 * Plural-marked spelling of AS_TOTAL_ERRORS_WARNINGS; it holds parentheses, like the other
	 * "(s)" spellings.
	 */
	public static final String AS_TOTAL_ERRORS_WARNINGS_ALIAS = "Total Error(s)/Warning(s)";
	public static final String AS_FAILED_TO_ACCESS = "Failed to access";
	
	public static final String AS_CONNECTED_WITH_TSA = "Connected with TSA";
	/**
	 * Holds the same text as AS_FAILED_TO_LOGOUT_OF_TSA_ON_SERVER.
	 */
	public static final String AS_FAILED_TO_CONNECT_OF_TSA = "Failed to logout of TSA on server";
	public static final String AS_FAILED_TO_RECEIVE_DATA_FROM = "Failed to receive data from";
	public static final String AS_FAILED_TO_RECEIVE_DATA_REQUEST_FROM = "Failed to receive data/request from";
	public static final String AS_SERVER_SPECIFIC_INFORMATION = "Server Specific Information";
	public static final String AS_FOR_SESSION = "for session";
	public static final String AS_MULTIPLEXING_BACKUP = "Multiplexing Backup";
	public static final String AS_MULTISTREAMING_BACKUP = "Multistream Backup";

	// ARC Raven/Falcon misc statements
	public static final String AS_FAILED_TO_LOGIN_TO_TSA_ON_SERVER = "Failed to login to TSA on server";
	public static final String AS_FAILED_TO_LOGOUT_OF_TSA_ON_SERVER = "Failed to logout of TSA on server";
	public static final String AS_FAILED_TO_RELEASE_TSA_ON_SERVER = "Failed to release TSA on server";
	public static final String AS_ARCSERVE_AGENT_NOT_LOCATED_ON_NODE = "BrightStor ARCserve NetWare Agent was not located on node";
	// Copy operation statements
	public static final String AS_COPY_CONNECTION_ESTABLISHED = "Connection Established with";
	/**
	 * Same value as AS_KBYTES.
	 */
	public static final String AS_COPY_KBYTES = "KBytes";
	public static final String AS_COPY_DIRECTORIES = "Directories";
	/**
	 * Differs from AS_SESSION_FILES only in case.
	 */
	public static final String AS_COPY_FILES = "Files";
	public static final String AS_COPIED_TO_DESTINATION = "Copied to Destination";
	
	public static final String AS_COPY_OPERATION = "Copy Operation";
	public static final String AS_COPY_FILES_COPIED = "Files Will Be Copied";
	public static final String AS_COPY_COPIED = "Copied";
	public static final String AS_KBYTES = "KBytes";
	public static final String AS_SOURCE_DIRECTORY = "Source Directory";
	public static final String AS_DESTINATION_DIRECTORY = "Destination Directory";
	/**
	 * A lone parenthesis is an unbalanced group in a regular expression, so replaceAll or split
	 * with it throws unless quoted.
	 */
	public static final String AS_OPEN_BRACKET = "(";
	/**
	 * Same text as the backup type that ARCserveSessions exempts from session renumbering, and a
	 * prefix of AS_COPY_OPERATION.
	 */
	public static final String AS_COPY = "Copy";
	/**
	 * Prefix of AS_TOTAL_SIZE_DISK, AS_TOTAL_SIZE_MEDIA and AS_TOTAL_SIZE_DB.
	 */
	public static final String AS_TOTAL_SIZE = "Total Size";
}
