/*
 * Names the data sources the backup modules draw on. FILE_ constants name files, CMD_ constants
 * name commands and LOG_ constants name logs, each as a short lowercase or camelCase identifier
 * grouped by product prefix. Like BuDataKeys, the interface is package-private, and code in other
 * packages reaches it through BuModuleConstants.
 */
package data.sys.backup;

interface BuDataSourceConstants {
	
	// BU Keys
	public static final String FILE_BEX_SSICMAPI = "bex_ssicmapi";
	public static final String CMD_ARCSERVE_CADBMGR = "arcserve_cadbmgr";
	public static final String CMD_ARCSERVE_CALOG_JOBIDLOG = "arcserve_calog_jobidlog";
	public static final String CMD_ARCSERVE_CALOG_ACTIVITYLOG = "arcserve_calog_activitylog";

	// TSM KEYS
	public static final String FILE_TSM_ACTLOG = "actLog";

	// TSM COMMANDS
	public static final String CMD_TSM_CONFIG = "tsm_config";
	public static final String CMD_TSM_SUMMARY = "tsm_summary";
	/**
	 * "tsm_actlog" is distinct from FILE_TSM_ACTLOG ("actLog"): one names a command, the other a
	 * file.
	 */
	public static final String CMD_TSM_ACTLOG = "tsm_actlog";
	public static final String CMD_TSM_EXP_ACTLOG = "tsm_exp_actlog";
	public static final String CMD_TSM_SCHED = "tsm_schedule";
	public static final String CMD_TSM_NODE_NAME_INFO = "tsm_node_name_info";
	public static final String CMD_TSM_FILE_LISTING_INFO = "tsm_file_listing_info";
	public static final String CMD_TSM_UNIQUE_NODE_NAMES = "tsm_unique_node_names";
	public static final String CMD_TSM_EVENTS = "tsm_events";
	public static final String CMD_TSM_FAILED_EVENTS = "tsm_failed_events";
	public static final String CMD_TSM_OCCUPANCY = "tsm_occupancy";
	public static final String CMD_TSM_VOLUME_INFO = "tsm_volume_info";
	public static final String CMD_TSM_SERVERVERSION = "tsm_serverversion";
	public static final String CMD_TSM_LIBRARYVOLUMEINFO = "tsm_libvolume_info";
	public static final String CMD_TSM_MEDIATYPEINFO = "tsm_mediatype_info";
	public static final String CMD_TSM_FREETAPES = "tsm_freetapes";
	public static final String CMD_TSM_VOLUME_LIBRARYINFO = "tsm_volume_libinfo";
	
	// Commvault COMMANDS
	public static final String CMD_COMMVAULT_CLIENTS = "commvault_clients";
	/**
	 * The value is abbreviated to "commvault_sp", and CMD_COMMVAULT_JOB_SP below is
	 * "commvault_jobsp"; these are two different sources.
	 */
	public static final String CMD_COMMVAULT_STORAGEPOLICY  = "commvault_sp";
	public static final String LOG_COMMVAULT_JOBMANAGER = "commvault_jobmanagerlog";
	public static final String CMD_COMMVAULT_DATA_AGENT	= "commvault_dataagent";
	public static final String CMD_COMMVAULT_JOB_SP = "commvault_jobsp";
	public static final String CMD_COMMVAULT_INSTANCE = "commvault_instance";
	
	/**
	 * This server-version source has a LOG_ prefix, whereas the TSM server-version source above is
	 * the CMD_ constant CMD_TSM_SERVERVERSION.
	 */
	public static final String LOG_COMMVAULT_SERVERVERSION = "commvault_serverversion";
}
