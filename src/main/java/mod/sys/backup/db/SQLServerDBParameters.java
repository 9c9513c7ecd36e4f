/*
 * Holds the MS-SQL connection settings in static fields shared by the whole process.
 * SQLServerDataManager.buildUrl reads every getter to assemble the connection URL, so these values
 * must be set before any connection is requested.
 */
package mod.sys.backup.db;

/**
 * This is just a simple class for storing some values
 */
public class SQLServerDBParameters {

	private static String dBName;
	/**
	 * buildUrl passes this value through CryptUtils.decrypt, so it is stored in the form decrypt
	 * expects.
	 */
	private static String dBPassword;
	private static String dBPort;
	private static String dBServerName;
	private static String dBUserName;
	/**
	 * Must be non-null before a connection is built, since buildUrl calls length() on it; empty or
	 * "ttnull" leaves the domain out of the URL.
	 */
	private static String windowsDomainName;

	public static String getDBName() {
		return dBName;
	}

	public static void setDBName(String newDBName) {
		dBName = newDBName;
	}

	public static String getDBPassword() {
		return dBPassword;
	}

	public static void setDBPassword(String newDBPassword) {
		dBPassword = newDBPassword;
	}

	public static String getDBPort() {
		return dBPort;
	}

	public static void setDBPort(String newDBPort) {
		dBPort = newDBPort;
	}

	public static String getDBServerName() {
		return dBServerName;
	}

	public static void setDBServerName(String newDBServerName) {
		dBServerName = newDBServerName;
	}

	public static String getDBUserName() {
		return dBUserName;
	}

	public static void setDBUserName(String newDBUserName) {
		dBUserName = newDBUserName;
	}

	public static String getWindowsDomainName() {
		return windowsDomainName;
	}

	public static void setWindowsDomainName(String newWindowsDomainName) {
		windowsDomainName = newWindowsDomainName;
	}

}
