/*
 * Names database tables and their columns, plus a JDBC driver class name. Each table constant is
 * followed by the constants for its columns: a poll status table, a reports table, a report errors
 * table and a user table.
 */
package data.sys.backup.esilo.datamodel.constants;

/**
 * Interface holding all DB constants for the module
 */
public interface ESiloDbConstants
{
	//----------------------------------------------------------------------
	// Database constants
	//----------------------------------------------------------------------
	public static final String MYSQL_JDBC_DRIVER = "org.gjt.mm.mysql.Driver";

	/**
	 * Poll status table, with a device id column, a last poll time column and a type column.
	 */
	public static final String DB_ESILO_POLL_STATUS = "connected_poll_status";
	public static final String DB_ESILO_POLL_STATUS_DEVICEID = "DeviceId";
	public static final String DB_ESILO_POLL_STATUS_LAST_POLL_TIME = "lastPollTime";
	public static final String DB_ESILO_POLL_STATUS_TYPE = "type";

	public static final String DB_ESILO_REPORTS = "reports";

	/**
	 * Report columns cover the schedule name, destination path, total size, error flag and
	 * up-to-date and transferred file counts, next to the id, user id and the start and end times.
	 */
	public static final String DB_ESILO_REPORTS_ID 						= "id";
	public static final String DB_ESILO_REPORTS_USER_ID 				= "user_id";
	public static final String DB_ESILO_REPORTS_START_TIME 				= "start_time";
	public static final String DB_ESILO_REPORTS_END_TIME 				= "end_time";
	public static final String DB_ESILO_REPORTS_SCHEDNAME 				= "schedname";
	public static final String DB_ESILO_REPORTS_DESTPATH 				= "destpath";
	public static final String DB_ESILO_REPORTS_TOTAL_SIZE 				= "total_size";
	public static final String DB_ESILO_REPORTS_HAVE_ERRORS 			= "have_errors";
	public static final String DB_ESILO_REPORTS_FILES_UP2DATE 			= "files_up2date";
	public static final String DB_ESILO_REPORTS_FILES_TRANSFERED 		= "files_transferred";

	/**
	 * Report errors table; each row holds a report id, a path and the error text, the last in a
	 * column named error.
	 */
	public static final String DB_ESILO_REPORT_ERRORS = "report_errors";

	public static final String DB_ESILO_REPORT_ERRORS_REPORT_ID 		= "report_id";
	public static final String DB_ESILO_REPORT_ERRORS_PATH 				= "path";
	public static final String DB_ESILO_REPORT_ERRORS_MSG 				= "error";

	public static final String DB_ESILO_USER = "user";

	public static final String DB_ESILO_USER_ID 				= "id";
	public static final String DB_ESILO_USER_USEWRNAME 			= "username";

}
