/*
 * Joins the data, database and XML constants and the backup database constants into one interface,
 * and adds esilo settings keys and polling limits. A class that implements it, such as the
 * activity container, can use every one of these names unqualified.
 */
package data.sys.backup.esilo.datamodel.constants;

import data.sys.backup.BuDbConstants;

public interface ESiloModuleConstants extends ESiloDataConstants, ESiloDbConstants,
										ESiloXmlConstants, BuDbConstants
{
	//---------------------------------------------------------------
	// Specific Configuration metric collector files and stuff
	//---------------------------------------------------------------
	public static final String CONSTANTS_ESILO_SETTINGS = "settings.esilo";
	/**
	 * Setting key suffixes, each starting with a dot; the value of the status key that means
	 * online is CONSTANTS_ESILO_STATUS_ONLINE.
	 */
	public static final String CONSTANTS_ESILO_STATUS = ".status";
	public static final String CONSTANTS_ESILO_MYSQL_HOST = ".mySQLHost";
	public static final String CONSTANTS_ESILO_MYSQL_USER_NAME = ".mySQLUsername";
	public static final String CONSTANTS_ESILO_MYSQL_PASSWORD = ".mySQLPassword";
	public static final String CONSTANTS_ESILO_MYSQL_DATABASE = ".mySQLDatabase";
	public static final String CONSTANTS_ESILO_MYSQL_PORT = ".mySQLPort";
	public static final String CONSTANTS_ESILO_HISTORY_LEVEL = ".historyLevel";
	public static final String CONSTANTS_ESILO_ACTIVITY_POLLING_FREQ = ".activityPollingFreq";
	public static final String CONSTANTS_ESILO_STATUS_ONLINE = "online";

	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes; the L suffix makes the last multiply run in long
	 * arithmetic.
	 */
	public static final long CONSTANTS_ESILO_MIN_ACTIVITY_FREQ = 5 * 60  * 1000L;
	/**
	 * 10 * 60 * 1000 = 600000 ms, ten minutes.
	 */
	public static final long CONSTANTS_ESILO_DEFAULT_ACTIVITY_FREQ = 10 * 60 * 1000L;

	public static final String ESILO_DAT_FILE = "ESILO.DAT";

	public static final String ACTIVITY_TIMESTAMP_INDICATOR = "ACTIVITY_LAST_POLL_TIME";

}
