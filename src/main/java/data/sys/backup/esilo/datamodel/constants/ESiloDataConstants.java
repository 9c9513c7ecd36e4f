/*
 * Defines the esilo record names, the fully qualified classes of their data objects, and the key
 * strings for each field of those records. Activity and exception records use the same key strings
 * for the activity id and the client name.
 */
package data.sys.backup.esilo.datamodel.constants;

/**
 * Interface holding all relevant data constants for  the module
 */
public interface ESiloDataConstants
{

	//-----------------------------------------
	// Data Object Record name constants
	//-----------------------------------------
	
	public static final String RECORD_ESILO_ACTIVITY_INFO = "esilo_activity_info";
	public static final String RECORD_ESILO_EXCEPTIONS_INFO = "esilo_exceptions_info";
												
	//-----------------------------------------
	// Data Object class constants
	//-----------------------------------------
	
	public static final String OD_ESILO_ACTIVITY_INFO = "data.sys.backup.esilo.datamodel.dmo.ESiloActivityDO";
	public static final String OD_ESILO_EXCEPTIONS_INFO = "data.sys.backup.esilo.datamodel.dmo.ESiloExceptionsDO";

	//---------------------
	// Data Object Keys
	//---------------------
	
	public static final String DK_ESILO_ACTIVITY_ID = "activityId";
	public static final String DK_ESILO_ACTIVITY_START_TIME = "actStartTime";
	public static final String DK_ESILO_ACTIVITY_END_TIME = "actEndTime";
	public static final String DK_ESILO_ACTIVITY_SCHEDNAME = "scheduleName";
	public static final String DK_ESILO_ACTIVITY_CLIENTNAME = "clientName";
	public static final String DK_ESILO_ACTIVITY_DESTPATH = "destPath";
	/**
	 * The total size key is the string backedupMB; the container reads this value with
	 * getBackedupMB and stores it as actSize.
	 */
	public static final String DK_ESILO_ACTIVITY_TOTAL_SIZE = "backedupMB";
	/**
	 * The have-errors key is the plain string status, and the container writes that value as
	 * actStatus.
	 */
	public static final String DK_ESILO_ACTIVITY_HAVE_ERRORS = "status";
	public static final String DK_ESILO_ACTIVITY_FILES_UP2DATE = "filesUp2Date";
	public static final String DK_ESILO_ACTIVITY_FILES_TRANSFERED = "filesTranferred";
	public static final String DK_ESILO_ACTIVITY_CLIENTDEVID = "clientDevId";

	public static final String DK_ESILO_EXCEPTIONS_PATH = "errorPath";
	public static final String DK_ESILO_EXCEPTIONS_MSG = "errorMsg";
	public static final String DK_ESILO_EXCEPTIONS_NUM = "exceptionNum";
	public static final String DK_ESILO_EXCEPTIONS_TIME = "time";
	/**
	 * Same string as DK_ESILO_ACTIVITY_CLIENTNAME, so a client name has one key in both record
	 * types.
	 */
	public static final String DK_ESILO_EXCEPTIONS_CLIENT = "clientName";
	/**
	 * Same string as DK_ESILO_ACTIVITY_ID, which lets an exception carry the id of its activity
	 * under the shared key.
	 */
	public static final String DK_ESILO_EXCEPTIONS_ID = "activityId";

}
