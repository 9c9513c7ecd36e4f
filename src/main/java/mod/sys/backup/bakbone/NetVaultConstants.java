/*
 * Shared names and limits for the NetVault collector, inherited together with BuModuleConstants by
 * any class that implements this interface. NetVaultAgent joins the file names to the module path,
 * writes the timestamp indicator into the .DAT files, and compares its per-callback counters with
 * the bean limits.
 */
package mod.sys.backup.bakbone;

import data.sys.backup.BuModuleConstants;

/**
 * Centralized storages for NetVault related constants.
 */
public interface NetVaultConstants 
    extends BuModuleConstants
{
    // File Names
    public static final String  ACTIVITY_REPORT_TEMPLATE          = "TT_ACTIVITY_TEMPLATE";
    public static final String  EXCEPTIONS_REPORT_TEMPLATE        = "TT_EXCEPTIONS_TEMPLATE";
    public static final String  MEDIA_REPORT_TEMPLATE             = "TT_MEDIA_TEMPLATE";
    
    /**
     * Each .DAT file is written as one line INDICATOR|epochSeconds; with a rollback of 2 days and
     * a current time of 1,000,000 s, the value is 1,000,000 − 172,800 = 827,200.
     */
    public static final String  ACTIVITY_DAT_FILE                 = "TT_ACTIVITY.DAT";
    public static final String  EXCEPTIONS_DAT_FILE               = "TT_EXCEPTIONS.DAT";
    
    // Bean container max settings
    public static final int MAX_EXCEPTION_OBJECTS_PER_BEAN       = 10;
	/**
	 * Compared with a pre-incremented counter using >, so the count reaches 11 before it is reset
	 * to 0.
	 */
	public static final int MAX_ACTIVITY_OBJECTS_PER_BEAN        = 10;
	public static final int MAX_MEDIA_OBJECTS_PER_BEAN           = 10;
	
	//Timestamps
	public static final String  DEFAULT_TIMESTAMP_INDICATOR       = "DEFAULT_TIMESTAMP";
	public static final String  RUNNINGJOB_TIMESTAMP_INDICATOR    = "EARLIEST_RUNNING_JOB";
	public static final String  LAST_EXCEPTION_TIME               = "LAST_EXCEPTION_TIME";
	
	// Job
	public static final String  NV_COMPLETED_JOB_INDICATOR        = "Completed";
	public static final String  NV_RUNNING_JOB_INDICATOR          = "Running";
	public static final String  NV_FAILED_JOB_INDICATOR           = "Failed";
	public static final String  NV_ABORTED_JOB_INDICATOR          = "Aborted";
			
    public static final String  JOB_TITLE_NOT_AVAILABLE           = "JobTitle N/A";
    public static final String  JOB_CLIENT_NOT_AVAILABLE          = "Client Name N/A";
    public static final String  JOB_INCLUDES_NOT_AVAILABLE        = "Include name N/A";
	
	// Size constants
    public static final String KILOBIT   = "1024";
    public static final String KILOBYTES = "KB";
    public static final String MEGABYTES = "MB";
    public static final String GIGABYTES = "GB";
    public static final String TERABYTES = "TB";
    public static final String PETABYTES = "PB";
    public static final String EXABYTES  = "EB";
}
