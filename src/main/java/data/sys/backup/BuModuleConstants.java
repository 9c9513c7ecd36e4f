/*
 * Gathers the backup constant interfaces into one public interface. It adds time intervals in
 * milliseconds, data-model and property names for TSM query results, parser state codes and data
 * file names. Every time value is derived in a chain from AWEEKINMILLISEC, so changing that one
 * constant changes all the others.
 */
package data.sys.backup;

import com.tektools.constants.bu.BuConstants;

/**
 * By extending the package-private BuDataKeys and BuDataSourceConstants, this public interface
 * makes their constants reachable from other packages.
 */
public interface BuModuleConstants extends BuConstants, BuDataKeys, BuDataSourceConstants, BuDbConstants, BuXmlConstants {
	
	
	/** TIME CONSTANTS **/
	public static final long AWEEKINMILLISEC = (1000 * 60 * 60 * 24 * 7);  // is one week
	/**
	 * 604,800,000 / 7 = 86,400,000 ms. ONE_HOUR is then 3,600,000, and the shorter intervals
	 * divide that: /12 gives 300,000, /60 gives 60,000, and /120 gives 30,000.
	 */
	public static final long ADAYINMILLISEC = (AWEEKINMILLISEC / 7);
	public static final long ONE_HOUR = (ADAYINMILLISEC / 24); // One Hour Interval in milliseconds
	public static final long MINUTES_5 = (ONE_HOUR / 12); // Five Minutes Interval in milliseconds
	public static final long MINUTES_10 = (ONE_HOUR / 6); // Ten Minutes Interval in milliseconds
	public static final long MINUTES_15 = (ONE_HOUR / 4); // Fifteen Minutes Interval in milliseconds
	public static final long MINUTE_1  = (ONE_HOUR / 60);// 1 Minute Interval in milliseconds
	public static final long MINUTE_2  = (ONE_HOUR / 30);// 2 minute in milliseconds
	public static final long SECONDS_30 = (ONE_HOUR / 120); // 30 seconds
	
	
	
	/**
	 * Constants for Additional DOs
	 */
	// Constants for TSM DB Models
	public static final String TSM_NODE_NAME_INFO_DATA_MODEL_NAME = "tsmNodeNameInfo";	
	/**
	 * NODENAME is also the value of PROPERTY_TSM_UNIQUE_NODE_NAMES_NODENAME.
	 */
	public static final String PROPERTY_TSM_NODE_NAME_INFO_NODENAME = "NODENAME";
	public static final String PROPERTY_TSM_NODE_NAME_INFO_IPADDRESS = "IPADDRESS";

	// File name for TSM file listing query results
	public static final String CONSTANTS_TSM_FILESYS_LS_FILE = "TSMfilesys_ls";
	// Property keys for TSM file listing info
	public static final String PROPERTY_TSM_FILE_LISTING_INFO_NODE_NAME = "NODE_NAME";
	public static final String PROPERTY_TSM_FILE_LISTING_INFO_FILESPACE_NAME = "FILESPACE_NAME";
	public static final String PROPERTY_TSM_FILE_LISTING_INFO_HL_NAME = "HL_NAME";
	public static final String PROPERTY_TSM_FILE_LISTING_INFO_LL_NAME = "LL_NAME";
	public static final String PROPERTY_TSM_FILE_LISTING_INFO_BACKUP_DATE = "BACKUP_DATE";

	// Unique node names that appear in the backed up files
	public static final String TSM_UNIQUE_NODE_NAMES_DATA_MODEL_NAME = "tsmUniqueNodeNames";
	public static final String PROPERTY_TSM_UNIQUE_NODE_NAMES_NODENAME = "NODENAME";
	
	public static final String TSM_VOLUME_INFO_DATA_MODEL_NAME = "tsmVolumeInfo";
	public static final String PROPERTY_TSM_VOLUME_INFO_VOLUME_NAME = "VOLUME_NAME";
	public static final String PROPERTY_TSM_VOLUME_INFO_STGPOOL_NAME = "STGPOOL_NAME";
	/**
	 * The value is the shorter "DEVCLASS_NAME", and PROPERTY_TSM_VOLUME_INFO_MOUNTS below is
	 * "TIMES_MOUNTED"; only the string values are compared, not the constant names.
	 */
	public static final String PROPERTY_TSM_VOLUME_INFO_DEVICECLASS_NAME = "DEVCLASS_NAME";
	public static final String PROPERTY_TSM_VOLUME_INFO_EST_CAPACITY_MB = "EST_CAPACITY_MB";
	public static final String PROPERTY_TSM_VOLUME_INFO_PCT_UTILIZED = "PCT_UTILIZED";
	public static final String PROPERTY_TSM_VOLUME_INFO_STATUS = "STATUS";
	public static final String PROPERTY_TSM_VOLUME_INFO_ACCESS = "ACCESS";
	public static final String PROPERTY_TSM_VOLUME_INFO_WRITE_ERRORS = "WRITE_ERRORS";
	public static final String PROPERTY_TSM_VOLUME_INFO_MOUNTS = "TIMES_MOUNTED";
	public static final String PROPERTY_TSM_VOLUME_INFO_LOCATION = "LOCATION";

	/**
	 * Unlike the other data-model names, this value mixes an underscore with camelCase:
	 * "tsm_libVolumeInfo".
	 */
	public static final String TSM_LIB_VOL_INFO_DATA_MODEL_NAME = "tsm_libVolumeInfo";
	public static final String PROPERTY_TSM_VOLUME_LIB_INFO_LIBRARY_NAME = "LIBRARY_NAME";
	public static final String PROPERTY_TSM_VOLUME_LIB_INFO_MEDIA_TYPE = "MEDIATYPE";
	public static final String PROPERTY_TSM_VOLUME_LIB_INFO_LAST_WRITTEN_DATE = "LAST_WRITE_DATE";
	
	// Parser States
	
	public static final int PARSER_START_STATE = 0 ;
	public static final int PARSER_STARTING_STATE = 1;
	public static final int PARSER_COMPLETED_STATE = 2; 
	public static final int PARSER_ABORTED_STATE = 3;
	public static final int PARSER_EXCEPTION_STATE = 4;
	public static final int PARSER_FINISHED_STATE = 5;
	
	// Filenames
	public static final String ACTIVE_JOBS_DAT_FILE = "activeJobs";
	/**
	 * The constant name is spelled STORAGEPOLIVY, and its value is "jobToSP".
	 */
	public static final String JOBS_TO_STORAGEPOLIVY_DAT_FILE = "jobToSP";
	public static final String JOB_LOG_TXTFILE = "jobLog";
	/**
	 * "activity" is also the value of RECORD_BU_COMMVAULT_ACTIVITY in BuDataKeys, so the two
	 * constants are equal strings.
	 */
	public static final String ACTIVITY = "activity";
	 
	
}
