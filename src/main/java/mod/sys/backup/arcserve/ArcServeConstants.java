package mod.sys.backup.arcserve;

import java.io.File;

import mod.sys.backup.BackupConstants;

/**
 * 
 * <p>
 * Title: ArcServeConstants
 * 
 * <p>
 * This interface declares constants pertaining
 * to ARCServe in general: message codes, a default look back value and
 * some ARCServe file names.
 */
public interface ArcServeConstants 
	extends BackupConstants {
	 
	// ARCServe parse module message types
	public static final String BU_ARC_CANCELLED_JOB = "E0247";
	/**
	 * Message codes reported by the ARCServe parse module; the values are external codes and must
	 * stay as given.
	 */
	public static final String BU_ARC_FAILED_TO_CONNECT_TO_SERVER = "E3121";
	public static final String BU_FAILED_TO_RECEIVE_DATA_FROM = "E15040";
	public static final String BU_FAILED_TO_RECEIVE_DATA_REQUEST_FROM = "E15030";
	
	// ARCserve related messages
	public static final String BU_FAILED_TO_LOGIN_TO_TSA_ON_SERVER = "E3123";
	public static final String BU_FAILED_TO_LOGOUT_OF_TSA_ON_SERVER = "E3124";
	public static final String BU_FAILED_TO_RELEASE_TSA_ON_SERVER = "E3122";
	
	// ARCserve missing file information types
	
	public static final String BU_FAILED_ARCSERVE_NOT_LOCATED_ON_NODE = "E1094";
	
	// Minimum ArcServe look back days
	public static final int BU_DEFAULT_MINIMUM_LOOKBACK_DAYS = 3;	
	// Paths to log directories
	public static final String BU_ARCSERVE_LOGS_DIR =  File.separator+"cas_user_logs";
	/**
	 * Name used when locating the ARCServe activity data.
	 */
	public static final String BU_ARCSERVE_ACTIVITY_DAT = "BrightStor";
}
