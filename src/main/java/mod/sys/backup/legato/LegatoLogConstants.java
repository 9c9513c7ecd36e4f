/*
 * Collects string literals and durations for work on Legato logs and data. The strings are file
 * names and prefixes, names of persisted stores, and fragments of log text. Interface fields are
 * implicitly public static final, so a class that implements the interface, such as LegatoGroups,
 * uses them unqualified. For example, LEG_GROUPS is the name of the DataPersistor that
 * LegatoGroups.getInstance reads.
 */
package mod.sys.backup.legato;

   /*! \interface LegatoLogConstants
        \brief Interfaccia per contenere una serie di costanti usate
               nell'analisi dei log e dei dati di Legato.
    */
public interface LegatoLogConstants {

    String LEG_MESSAGE_LOG	   		  	  				 = "messages";
	String LEG_DAEMON_LOG					  			 = "daemon.log";
    /**
     * "daemon" is a prefix of LEG_DAEMON_LOG, LEG_DAEMON_LOG_PREFIX and LEG_DAEMON_RAW_PREFIX, so
     * any name that starts with one of those also starts with this one.
     */
    String LEG_DAEMON_PREFIX                             = "daemon";
    String LEG_DAEMON_LOG_PREFIX                         = "daemon.";
    String LEG_ACTIVITY                 			     = "LGTactivity";
    String LEG_MEDIA_USAGE               			     = "LGTmediausage";
    String LEG_MEDIA_INFO								 = "LGTmediainfo";
	String LEG_MMINFO								     = "LGTmminfo";
	String LEG_MMINFO_SORTED							 = "mminfoSorted";
	String FAILED_CLIENT_TYPE_MAP						 = "LGTfcTypeMap";
	String LEG_INPROGRESS                                = "LGTInprogress";
	String LEG_ACTIVEJOBS                                = "LGTactiveJobs";
    /**
     * This is the store name that LegatoGroups.getInstance passes to getDataPersistor. Renaming it
     * stops the previously saved groups from being read.
     */
    String LEG_GROUPS                                    = "LGTgroups";
    String LEG_SAVEGRP_MESSAGE                           = "LGTsavegrp-message";
    String LEG_DAEMON_RAW_PREFIX                         = "daemonRaw";
    String LEG_SSIDS                                     = "LGTssids";
    String LEG_START_TIME                                = "Start time:";
    String LEG_END_TIME                                  = "End time:";
    String LEG_CLONE_TIME                                = "Clone Start:";
    /**
     * The trailing comma is part of the value. "aborted," contains LEG_ABORT_EXCEPTION ("aborted")
     * but differs in case from LEG_ABORTED_STATUS ("Aborted").
     */
    String LEG_COMPLETED                                 = "completed,";
    String LEG_ABORTED									 = "aborted,";
    String LEG_SUCCEEDED                                 = "Succeeded";
    /**
     * This equals the literal "Failed" that LegatoGroupSavesets.removeFailedSaveset compares
     * against. Because that method uses its own literal, changing this constant does not change
     * it. LEG_FAILED_2 adds a trailing comma.
     */
    String LEG_FAILED                                    = "Failed";
    String LEG_ABORTED_STATUS							 = "Aborted";
    /**
     * This value is lower case, while LEG_MESSAGES_SAVEGROUP is capitalized. A case-sensitive test
     * for one does not match the other.
     */
    String LEG_DAEMON_SAVEGROUP                          = "savegroup";
    String LEG_NSRD                                      = "nsrd:";
    String LEG_MESSAGES_SAVEGROUP                        = "Savegroup";
    /**
     * "info: starting" is a prefix of LEG_DAEMON_STARTING_SNAPSHOT_GROUP, so text that starts with
     * the snapshot form also starts with this one.
     */
    String LEG_DAEMON_STARTING                           = "info: starting";
    String LEG_DAEMON_STARTING_SNAPSHOT_GROUP            = "info: starting snapshot group";
    String LEG_DAEMON_RESTARTING                         = "info: restarting";
    String LEG_MESSAGES_STARTING                         = ": (info) starting";
    String LEG_GROUP_OPTION                              = "-g";
    String LEG_LEVEL_OPTION                              = "-l";
    String LEG_CLIENT_OPTION                             = "client";
    /**
     * The trailing space here, and the leading space in LEG_ALREADY_RUNNING, are part of the
     * values.
     */
    String LEG_GROUP                                     = "Group ";
    String LEG_ALREADY_RUNNING                           = " already running";
    /**
     * This is the same text as LEG_SERVER_SHUTDOWN_ALIAS except for the colon after "nsrd".
     * LEG_NSRD_ALIAS likewise is LEG_NSRD without its colon.
     */
    String LEG_SERVER_SHUTDOWN                           = "nsrd: shutting down";
    String LEG_ALERT                            	     = "alert";
	String LEG_NOTICE									 = "notice";
    String LEG_HOSTNAMES_UNRESOLVED                      = "Hostname(s) Unresolved,";
    String LEG_CLIENTS                                   = "client(s),";
    String LEG_FAILED_2              					 = "Failed,";
    String LEG_RUNQ                                      = "runq:";
	String LEG_PUBLIC_FOLDERS								= "Public folders that are not replicated";
	String LEG_ACCESS_DENIED								= "Access is denied for";
    String LEG_RAW_SUCCESS_WITH_WARNING                  = "Succeeded with warning(s):";
    String LEG_RAW_SUCCESS_WARNING                       = "";
    String LEG_RAW_CLIENTS_DISABLED                      = "Clients disabled,";
    String LEG_CLIENTS_DISABLED                          = "Clients Disabled,";
    String LEG_NSRD_ALIAS							     = "nsrd";
    String LEG_GROUP_COMPLETION                          = "Please see group completion details";
    /**
     * This is an asterisk followed by a space. LEG_EXCEPTION_ALIAS ends with an asterisk that has
     * no space after it.
     */
    String LEG_EXCEPTION                                 = "* ";
    String LEG_NDMP_SAVE_EXCEPTION                       = "nsrndmp_save:";
    String LEG_NDMP_SERVICE_LOG                          = "NDMP Service Log:";
    String LEG_SAVE_EXCEPTION                            = "save:";
    String LEG_DATA_SERVER_HALTED_EXCEPTION              = "Data server halted:";
    String LEG_TAPE_SERVER_HALTED_EXCEPTION              = "Tape server halted:";
    String LEG_ABORT_EXCEPTION                           = "aborted";
    String LEG_WRITE_EXCEPTION                           = "write:";
    String LEG_IO_EXCEPTION                              = "I/O";
    String LEG_FILE_DIR_EXCEPTION                        = "No such";
    String LEG_SYSTEM_EXCEPTION                          = "Internal system error";
    String LEG_TIMED_OUT_EXCEPTION                       = "Connection timed out";
    String LEG_CONNECTION_EXCEPTION                      = "Connection refused";
    String LEG_ACCESS_EXCEPTION                          = "Access violation";
    /**
     * These three host strings differ in case and wording. LEG_HOST3_EXCEPTION ends with a space,
     * so a test for it requires that space.
     */
    String LEG_HOST_EXCEPTION                            = "Unknown host";
    String LEG_HOST2_EXCEPTION                           = "unknown host";
    String LEG_HOST3_EXCEPTION                           = "Host ";
    String LEG_MSSQL_EXCEPTION                           = "MSSQL error:";
    String LEG_NSREXEC                                   = "nsrexec:";
    String LEG_SAVEFS                                    = "savefs:";
    String LEG_NSRNOTESV								 = "nsrnotesv:";
	String LEG_WARNING                                   = "Warning";
    String LEG_INACTIVE                                  = "has been inactive";
    String LEG_ABANDONED                                 = "is being abandoned";
    String LEG_CANNOT_OPEN                               = "Cannot open";
    String LEG_PERMISSION_DENIED                         = "Permission denied";
    String LEG_CANNOT_CONNECT                            = "Cannot connect";
    /**
     * Each retry phrase is a fixed literal, so a message that reports any other retry count
     * matches neither.
     */
    String LEG_ONE_RETRY_ATTEMPTED                       = "1 retry attempted";
    String LEG_TWO_RETRIES_ATTEMPTED                     = "2 retries attempted";
    String LEG_NO_OUTPUT                                 = "! no output";
	/**
	 * This value contains LEG_ALERT, and LEG_SAVEGROUP_NOTICE contains LEG_NOTICE.
	 * LEG_SAVEFS_ACCESS_DENIED begins with LEG_SAVEFS.
	 */
	String LEG_SAVEGROUP_ALERT                           = "savegroup alert:";
	String LEG_SAVEGROUP_NOTICE                          = "savegroup notice:";
	String LEG_SAVEFS_ACCESS_DENIED                      = "savefs: Access is denied";
	String LEG_NO_NSR_ACCESS                             = "Backup: Cannot access nsr server";
	String LEG_RPC_ERROR                                 = "Backup: RPC error,";
	String LEG_NO_ACCESS_FILE                            = "Unable to access the file";
	String LEG_RCMDSRV                                   = "rcmdsrv nlm";
	/**
	 * This shares "RPC error," with LEG_RPC_ERROR but lacks the "Backup: " prefix, so it also
	 * matches text where that prefix is absent.
	 */
	String LEG_RPC_ERROR_2												 = "RPC error, Unable to send";
	String LEG_BACKUP_CANT_END											= "can't end rec 1";
	String LEG_201_ERROR                                 = "(201)";
	String LEG_BACKING_UP                                = "Backing up";
	String LEG_BACKUP_TRUNCATE_LOGS                      = "HrBackupTruncateLogs";
	String LEG_869_ERROR                                 = "svmain.c(869)";
	String LEG_930_ERROR                                 = "svmain(930)";
	String LEG_BU_FINISHED_WITH_ERRORS                   = "Backup operation finished with errors";
	String LEG_MSSQL_EXCEPTION2						    = "MSSQL:";
	String LEG_IO_EXCEPTION_2						    = "995(The I/O operation has been aborted";
	String LEG_NOTES_EXCEPTION						    = "NOTES:";
	/**
	 * This is the lower-case form of the "MSSQL" prefix used in LEG_MSSQL_EXCEPTION and
	 * LEG_MSSQL_EXCEPTION2. The three constants cover different capitalizations.
	 */
	String LEG_MSSQL_EXCEPTION3					        = "mssql:";
	String LEG_MSEXCH_EXCEPTION					        = "msexch:";
	String LEG_EXCEPTION_ALIAS						    = "Error rendering message: *";
	String LEG_SERVER_SHUTDOWN_ALIAS                    = "nsrd shutting down";
	String LEG_UNKNOWN_STATUS	                        = "Cannot determine status of backup process.  Use mminfo to determine job status.";
    /**
     * The two group-completion markers differ only in the case of "NSR", so text in either case is
     * covered.
     */
    String LEG_GROUP_COMPLETE                            = "runq: NSR group";
    String LEG_GROUP_COMPLETE_2                          = "runq: nsr group";
    String LEG_GROUP_EXITED                              = "exited";
	String LEG_SAVEGRP_COMMAND                           = "savegrp: command";
	
    // valori in millisecondi: 24 ore, 7 giorni, 5 giorni
    long   TWENTY_FOUR_HOURS                             = 86400000L;
    /**
     * 7 × 86400000 = 604800000.
     */
    long   SEVEN_DAYS                                    = 604800000L;
    /**
     * 5 × 86400000 = 432000000, which is the same as 24 × 60 × 60 × 1000 × 5.
     */
    long   FIVE_DAYS                                     = 432000000L;

    String LEG_MMINFO_OUTPUT                             = "mminfo.out";
    String LEG_MMINFO_MESSAGE							= "media database not responding";
    String LEG_MMINFO_NO_MATCH_MESSAGE					= "no matches found for the query";
	String LEG_MMINFO_NOT_FOUND_MESSAGE					= "Please check the mminfo path";
	String LEG_MMINFO_NOT_FOUND_ERROR_MESSAGE			= "is not recognized as an internal or external command";
	String LEG_FILE_NOT_FOUND_ERROR_MESSAGE				= "cannot find the file specified";
    /**
     * These three strings are plain lower-case words, so a case-sensitive search can also find
     * them inside longer words.
     */
    String LEG_MMINFO_BOOTSTRAP_DATE					= "date";
    String LEG_MMINFO_BOOTSTRAP_TIME				   	= "time";
    String LEG_MMINFO_BOOTSTRAP_LEVEL				   	= "level";
}
