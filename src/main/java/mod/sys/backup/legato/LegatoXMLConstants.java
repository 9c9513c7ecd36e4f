/*
 * Gathers the string keys for Legato saveset, in-progress and bootstrap records into one
 * interface, and because it extends BuModuleConstants, a class implementing it sees both sets of
 * constants without qualification. Saveset key values all begin with saveset, in-progress values
 * are short plain words such as name and client, and bootstrap values mix the two styles.
 */
package mod.sys.backup.legato;

import data.sys.backup.BuModuleConstants;

public interface LegatoXMLConstants extends BuModuleConstants {
	public static final String LGT_SAVESET_NAME = "savesetName";
	public static final String LGT_SAVESET_CLIENT = "savesetClient";
	public static final String LGT_SAVESET_ID = "savesetID";
	public static final String LGT_SAVESET_STATUS = "savesetStatus";
	public static final String LGT_SAVESET_LEVEL = "savesetLevel";
	public static final String LGT_SAVESET_START_TIME = "savesetStartTime";
	public static final String LGT_SAVESET_END_TIME = "savesetEndTime";
	public static final String LGT_SAVESET_TOTAL_SIZE = "savesetTotalSize";
	public static final String LGT_SAVESET_VOLUME = "savesetVolume";
	public static final String LGT_SAVESET_LOCATION = "savesetLocation";
	public static final String LGT_SAVESET_SSFLAGS = "savesetSsFlags";
	public static final String LGT_SAVESET_VOLFLAGS = "savesetVolFlags";
	public static final String LGT_SAVESET_BROWSETIME = "savesetBrowseTime";
	public static final String LGT_SAVESET_RETENTIONTIME = "savesetRetentionTime";
	public static final String LGT_SAVESET_COPIES = "savesetCopies";
	public static final String LGT_SAVESET_NFILES = "savesetNFiles";
	public static final String LGT_SAVESET_RETRY_AMOUNT = "savesetRetryAmount";
	public static final String LGT_SAVESET_RETRY_ATTEMPTS = "savesetRetryAttempts";
	/**
	 * LGT_FAIL and TT_FAILED_SAVESET are the only values in the saveset group that do not begin
	 * with saveset.
	 */
	public static final String LGT_FAIL = "Fail";
	public static final String TT_FAILED_SAVESET = "TTFailedSaveSet";
	
	// in progress
	public static final String  LGT_INPROGRESS_NAME = "name";
	/**
	 * The in-progress values share no prefix, so they can equal text used elsewhere; for example,
	 * LGT_INPROGRESS_START_TIME is the same text as the startTime attribute LegatoXMLGroup writes.
	 */
	public static final String  LGT_INPROGRESS_CLIENT = "client";
	public static final String  LGT_INPROGRESS_LEVEL = "level";
	public static final String  LGT_INPROGRESS_START_TIME = "startTime";
	public static final String  LGT_INPROGRESS_TOTAL_SIZE = "totalSize";
	public static final String  LGT_INPROGRESS_GROUP = "group";
	
	// bootstrap
	public static final String  LGT_BOOTSTRAP_TIME = "time";
	public static final String  LGT_BOOTSTRAP_SSID = "bootstrapSsid";
	public static final String LTG_BOOTSTRAP_SAVESET_LEVEL = "bootstrapSavesetLevel";
	public static final String  LGT_BOOTSTRAP_STARTING_FILE_NUMBER = "startingFileNumber";
	public static final String  LGT_BOOTSTRAP_STARTING_RECORD_NUMBER = "startingRecordNumber";
	public static final String  LGT_BOOTSTRAP_VOLUME_NAME = "volumeName";
}
