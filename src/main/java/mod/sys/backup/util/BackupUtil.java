package mod.sys.backup.util;

import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;
import com.tektools.kernel.trap.TrapProvider;
import com.tektools.utils.TimeConversions;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.ClientStore;

import org.apache.log4j.Logger;

/**
 * Static helpers shared by every backup backend: the SNMP traps of the backup module (sent through
 * the module's trap provider), the "name#tt#ip" form of client names, file times and small string
 * helpers.
 * <p>
 * Backup traps go out under the enterprise OID of LegatoTrap with its two octet-string varbinds
 * (message and time) and, where the trap has them, the further fields below. The module's own
 * traps (alive, date format error, output directory too large) use the enterprise, numbers and
 * OIDs of TekToolsSnmpTrapTypes.
 */
public class BackupUtil {
	private static Logger m_logger = Logger.getLogger( BackupUtil.class.getName() );

	/** Enterprise OID of the backup traps (the one LegatoTrap sends under). */
	private static final String BU_TRAPS_ENTERPRISE = "1.3.6.1.4.1.10089.10";

	// Varbind OIDs of the backup traps. 1 and 2 are LegatoTrap's message and time.
	private static final String BU_TRAP_MESSAGE = BU_TRAPS_ENTERPRISE + ".1";
	private static final String BU_TRAP_TIME = BU_TRAPS_ENTERPRISE + ".2";
	private static final String BU_TRAP_SERVER_TYPE = BU_TRAPS_ENTERPRISE + ".3";
	private static final String BU_TRAP_SERVER_NAME = BU_TRAPS_ENTERPRISE + ".4";
	private static final String BU_TRAP_DEVICE_ID = BU_TRAPS_ENTERPRISE + ".5";
	private static final String BU_TRAP_CLIENT = BU_TRAPS_ENTERPRISE + ".6";
	/** Job name, group, policy, schedule or storage policy, whichever the product names the job by. */
	private static final String BU_TRAP_JOB = BU_TRAPS_ENTERPRISE + ".7";
	private static final String BU_TRAP_FILTER = BU_TRAPS_ENTERPRISE + ".8";
	private static final String BU_TRAP_LOG_SOURCE = BU_TRAPS_ENTERPRISE + ".9";
	private static final String BU_TRAP_THRESHOLD = BU_TRAPS_ENTERPRISE + ".10";
	private static final String BU_TRAP_LIBRARY = BU_TRAPS_ENTERPRISE + ".11";
	private static final String BU_TRAP_MEDIA_TYPE = BU_TRAPS_ENTERPRISE + ".12";
	private static final String BU_TRAP_JOB_ID = BU_TRAPS_ENTERPRISE + ".13";
	private static final String BU_TRAP_EXIT_CODE = BU_TRAPS_ENTERPRISE + ".14";
	private static final String BU_TRAP_JOB_STATE = BU_TRAPS_ENTERPRISE + ".15";
	private static final String BU_TRAP_SCHEDULE = BU_TRAPS_ENTERPRISE + ".16";
	private static final String BU_TRAP_MEDIA_SERVER = BU_TRAPS_ENTERPRISE + ".17";
	private static final String BU_TRAP_DRIVE = BU_TRAPS_ENTERPRISE + ".18";
	private static final String BU_TRAP_HOST = BU_TRAPS_ENTERPRISE + ".19";

	// Specific numbers of the backup traps sent from here. BackupTrap patterns use 1 to 4 and the
	// Legato log messages 100 to 199, so these start at 201.
	private static final int BU_CLIENT_FAILED_TRAP = 201;
	private static final int BU_CLIENT_FAILING_TRAP = 202;
	private static final int BU_MODULE_DEVICE_STATUS_TRAP = 203;
	private static final int BU_TAPEDRIVE_DOWN_TRAP = 204;
	private static final int BU_TSM_DB_LOG_THRESHOLD_TRAP = 205;
	private static final int BU_TSM_SCRATCH_THRESHOLD_TRAP = 206;

	/** The throttled alive trap goes out at most once in this many milliseconds (10 minutes). */
	private static final long BU_ALIVE_TRAP_INTERVAL = 10L * 60L * 1000L;

	/** Form of the time varbinds, the one the TSM threshold traps are stamped with. */
	private static final String TRAP_TIME_FORMAT = "EEE MM/dd/yyyy HH:mm:ss";

	/** SNMP type of every varbind: octet string. */
	private static final byte OCTET_STRING = 4;

	/**
	 * Sends a module/device status trap: the backup module met an error it reports as a message.
	 */
	public static void sendBackupModuleDeviceStatusTrap( String msg ) {
		// Send failures are logged, not thrown, so a monitoring loop keeps going. sendTrap and the
		// two TSM threshold senders instead pass IOException to their caller.
		try {
			sendBackupTrap( BU_MODULE_DEVICE_STATUS_TRAP,
					new String[] { BU_TRAP_MESSAGE, BU_TRAP_TIME },
					new String[] { msg, now() } );
		} catch ( IOException ioe ) {
			m_logger.error( "BackupUtil.sendBackupModuleDeviceStatusTrap() " + msg, ioe );
		}
	}

	/**
	 * Sends a module/device status trap for the given backup server device.
	 */
	public static void sendBackupModuleDeviceStatusTrap( int deviceId, String msg ) {
		try {
			// The device id goes out as a decimal string in varbind .5, after the message and
			// time.
			sendBackupTrap( BU_MODULE_DEVICE_STATUS_TRAP,
					new String[] { BU_TRAP_MESSAGE, BU_TRAP_TIME, BU_TRAP_DEVICE_ID },
					new String[] { msg, now(), String.valueOf( deviceId ) } );
		} catch ( IOException ioe ) {
			m_logger.error( "BackupUtil.sendBackupModuleDeviceStatusTrap() device " + deviceId + ": " + msg, ioe );
		}
	}

	/**
	 * Sends the "backup thread alive" trap (TekToolsSnmpTrapTypes.TT_TRAP_BACKUP_THREAD_ALIVE).
	 */
	public static void sendBackupMonitorAliveTrap() {
		try {
			// The alive trap goes under the module enterprise and carries this host's name, not a
			// backup server's.
			sendModuleTrap( TekToolsSnmpTrapTypes.TT_TRAP_BACKUP_THREAD_ALIVE,
					new String[] { TekToolsSnmpTrapTypes.TRAP_TIME, TekToolsSnmpTrapTypes.TRAP_SERVER_NAME },
					new String[] { now(), getLocalHostName() } );
		} catch ( IOException ioe ) {
			m_logger.error( "BackupUtil.sendBackupMonitorAliveTrap()", ioe );
		}
	}

	/**
	 * Sends the alive trap unless one went out less than BU_ALIVE_TRAP_INTERVAL ago.
	 *
	 * @param timeOfLastNotification
	 * when the caller last sent it (milliseconds, 0 for never)
	 * @return the time to pass on the next call: now if the trap was sent, otherwise the given time
	 */
	public static long sendBackupMonitorAliveTrap( long timeOfLastNotification ) {
		long currentTime = System.currentTimeMillis();
		// For example, last sent at 1,000,000 and now 1,400,000: the 400,000 ms gap is under
		// 600,000, so nothing is sent and 1,000,000 is returned. A last time of 0 always sends. If
		// the clock went back before the last time, the gap is negative and nothing goes out until
		// ten minutes after that time.
		if ( currentTime - timeOfLastNotification < BU_ALIVE_TRAP_INTERVAL ) {
			return timeOfLastNotification;
		}
		sendBackupMonitorAliveTrap();
		// The time advances even when the send failed, because that failure is only logged inside;
		// the next attempt waits the full interval.
		return currentTime;
	}

	/**
	 * Sends a trap for a log message that matched one of the product's patterns. The specific trap
	 * number is the pattern's number.
	 */
	public static void sendTrap( BackupTrap trap ) throws IOException {
		// The specific number is the pattern's own and the time is the trap's stamp, not the
		// sending time. Null getter results go out as "".
		sendBackupTrap( trap.getNumber(),
				new String[] { BU_TRAP_MESSAGE, BU_TRAP_TIME, BU_TRAP_FILTER, BU_TRAP_LOG_SOURCE, BU_TRAP_SERVER_TYPE },
				new String[] { trap.getMsg(), trap.getTimeStamp(), trap.getFilter(), trap.getLogSource(),
						String.valueOf( trap.getBuServerType() ) } );
	}

	/**
	 * Sends the trap of the module's date format error (TekToolsSnmpTrapTypes.TT_DATE_FORMAT_ERROR):
	 * a date in the product's output could not be read with the configured format.
	 */
	public static void sendDateFormatErrorTrap() {
		try {
			sendModuleTrap( TekToolsSnmpTrapTypes.TT_DATE_FORMAT_ERROR,
					new String[] { TekToolsSnmpTrapTypes.TRAP_TIME, TekToolsSnmpTrapTypes.TRAP_SERVER_NAME },
					new String[] { now(), getLocalHostName() } );
		} catch ( IOException ioe ) {
			m_logger.error( "BackupUtil.sendDateFormatErrorTrap()", ioe );
		}
	}

	/**
	 * Sends the trap of a failed backup of a client.
	 *
	 * @param deviceId
	 * device id of the backup server
	 * @param buServerName
	 * host name of the backup server
	 * @param buServerType
	 * backup type (BackupConstants: 1 Legato, 3 Backup Express, 4 ARCserve, 5 TSM, 6 Backup Exec; 8 CommVault)
	 * @param client
	 * the client name
	 * @param jobName
	 * the job, group, schedule or storage policy the client was backed up by
	 * @param endTime
	 * end of the backup in milliseconds
	 */
	public static void sendBackupClientFailedTrap( int deviceId, String buServerName, int buServerType, String client,
			String jobName, long endTime ) {
		try {
			// The time varbind is the backup's end time, not the sending time. A null job name is
			// sent as "".
			sendBackupTrap( BU_CLIENT_FAILED_TRAP,
					new String[] { BU_TRAP_MESSAGE, BU_TRAP_TIME, BU_TRAP_DEVICE_ID, BU_TRAP_SERVER_NAME,
							BU_TRAP_SERVER_TYPE, BU_TRAP_CLIENT, BU_TRAP_JOB },
					new String[] { "Backup of client " + client + " failed", formatTime( endTime ), String.valueOf( deviceId ),
							buServerName, String.valueOf( buServerType ), client, jobName } );
		} catch ( IOException ioe ) {
			m_logger.error( "BackupUtil.sendBackupClientFailedTrap() client " + client, ioe );
		}
	}

	/**
	 * Sends the trap of a client backup that failed and waits to be retried (taskState says so).
	 * The arguments are those of sendBackupClientFailedTrap plus the job state.
	 */
	public static void sendBackupClientFailingTrap( int deviceId, String buServerName, int buServerType, String client,
			String jobName, long endTime, String taskState ) {
		try {
			sendBackupTrap( BU_CLIENT_FAILING_TRAP,
					new String[] { BU_TRAP_MESSAGE, BU_TRAP_TIME, BU_TRAP_DEVICE_ID, BU_TRAP_SERVER_NAME,
							BU_TRAP_SERVER_TYPE, BU_TRAP_CLIENT, BU_TRAP_JOB, BU_TRAP_JOB_STATE },
					new String[] { "Backup of client " + client + " is failing (" + taskState + ")", formatTime( endTime ),
							String.valueOf( deviceId ), buServerName, String.valueOf( buServerType ), client, jobName,
							taskState } );
		} catch ( IOException ioe ) {
			m_logger.error( "BackupUtil.sendBackupClientFailingTrap() client " + client, ioe );
		}
	}

	/**
	 * Sends the failed trap of a NetBackup job.
	 *
	 * @param jobId
	 * the job id
	 * @param client
	 * the client name
	 * @param policy
	 * the policy
	 * @param schedule
	 * the schedule of the policy
	 * @param buServerName
	 * the master server
	 * @param mediaServer
	 * the media server
	 * @param exitCode
	 * the job's exit status
	 * @param state
	 * the job's state
	 * @param endTime
	 * end of the job in milliseconds
	 * @param deviceId
	 * device id of the master server
	 */
	public static void sendNbuBackupClientFailedTrap( int jobId, String client, String policy, String schedule,
			String buServerName, String mediaServer, int exitCode, String state, long endTime, int deviceId ) {
		// The server type is always VERITAS_NETBACKUP here; sendNbuTrap fills it in, so callers
		// pass none.
		sendNbuTrap( BU_CLIENT_FAILED_TRAP, "Backup of client " + client + " failed with exit code " + exitCode, jobId,
				client, policy, schedule, buServerName, mediaServer, exitCode, state, endTime, deviceId );
	}

	/**
	 * Sends the failing trap of a NetBackup job that waits to be retried; the arguments are those of
	 * sendNbuBackupClientFailedTrap.
	 */
	public static void sendNbuBackupClientFailingTrap( int jobId, String client, String policy, String schedule,
			String buServerName, String mediaServer, int exitCode, String state, long endTime, int deviceId ) {
		// Same varbinds as the failed trap; only the specific number and the message differ.
		sendNbuTrap( BU_CLIENT_FAILING_TRAP, "Backup of client " + client + " is failing (" + state + ") with exit code "
				+ exitCode, jobId, client, policy, schedule, buServerName, mediaServer, exitCode, state, endTime, deviceId );
	}

	/**
	 * Sends the trap of a tape drive found down.
	 *
	 * @param driveName
	 * the drive
	 * @param hostName
	 * the host that found it (this agent's host)
	 * @param mediaServer
	 * the media server the drive belongs to
	 */
	public static void sendTapedriveDownTrap( String driveName, String hostName, String mediaServer ) {
		try {
			sendBackupTrap( BU_TAPEDRIVE_DOWN_TRAP,
					new String[] { BU_TRAP_MESSAGE, BU_TRAP_TIME, BU_TRAP_DRIVE, BU_TRAP_HOST, BU_TRAP_MEDIA_SERVER },
					new String[] { "Tape drive " + driveName + " of media server " + mediaServer + " is down", now(),
							driveName, hostName, mediaServer } );
		} catch ( IOException ioe ) {
			m_logger.error( "BackupUtil.sendTapedriveDownTrap() drive " + driveName, ioe );
		}
	}

	/**
	 * Sends the trap of a TSM database or recovery log whose use reached the threshold. The trap
	 * carries the server, time, threshold and log source ("TSM DB" or "TSM Log").
	 */
	public static void sendTsmDBandLOGThresholdTrap( BackupTrap trap ) throws IOException {
		// Callers get the IOException and decide themselves whether a failed send matters.
		sendBackupTrap( BU_TSM_DB_LOG_THRESHOLD_TRAP,
				new String[] { BU_TRAP_MESSAGE, BU_TRAP_TIME, BU_TRAP_SERVER_NAME, BU_TRAP_SERVER_TYPE, BU_TRAP_LOG_SOURCE,
						BU_TRAP_THRESHOLD },
				new String[] { trap.getLogSource() + " utilization reached the threshold of " + trap.getThresholdPercentage() + "%",
						trap.getTimeStamp(), trap.getBuServerName(), String.valueOf( trap.getBuServerType() ),
						trap.getLogSource(), String.valueOf( trap.getThresholdPercentage() ) } );
	}

	/**
	 * Sends the trap of a TSM library whose scratch tapes of a media type fell to the threshold.
	 */
	public static void sendTsmScratchThresholdTrap( BackupTrap trap ) throws IOException {
		// Library and media type appear both in the message and as their own varbinds .11 and .12.
		sendBackupTrap( BU_TSM_SCRATCH_THRESHOLD_TRAP,
				new String[] { BU_TRAP_MESSAGE, BU_TRAP_TIME, BU_TRAP_SERVER_NAME, BU_TRAP_SERVER_TYPE, BU_TRAP_LOG_SOURCE,
						BU_TRAP_THRESHOLD, BU_TRAP_LIBRARY, BU_TRAP_MEDIA_TYPE },
				new String[] { "Scratch tapes of library " + trap.getLibraryName() + " (" + trap.getMediaType()
						+ ") fell to the threshold of " + trap.getThresholdPercentage(), trap.getTimeStamp(),
						trap.getBuServerName(), String.valueOf( trap.getBuServerType() ), trap.getLogSource(),
						String.valueOf( trap.getThresholdPercentage() ), trap.getLibraryName(), trap.getMediaType() } );
	}

	/**
	 * Sends the trap of an output directory grown too large (TekToolsSnmpTrapTypes.OUTPUT_DIR_TOO_LARGE).
	 */
	public static void sendOPDirTooLargeTrap( String outDir, long sizeMB ) {
		try {
			// The size goes out as a decimal string of megabytes.
			sendModuleTrap( TekToolsSnmpTrapTypes.OUTPUT_DIR_TOO_LARGE,
					new String[] { TekToolsSnmpTrapTypes.TRAP_TIME, TekToolsSnmpTrapTypes.TRAP_SERVER_NAME,
							TekToolsSnmpTrapTypes.TRAP_OUT_DIR_PATH, TekToolsSnmpTrapTypes.TRAP_OUT_DIR_SIZE_MB },
					new String[] { now(), getLocalHostName(), outDir, String.valueOf( sizeMB ) } );
		} catch ( IOException ioe ) {
			m_logger.error( "BackupUtil.sendOPDirTooLargeTrap() " + outDir, ioe );
		}
	}

	/**
	 * Appends the client's IP address to its name: "name#tt#ip", or "name#tt#" when the name does
	 * not resolve. The address comes from the ClientStore, which resolves each name once for all
	 * backends. The server splits the string again (BackupDBUtil.getClientId).
	 *
	 * @return the joined string, null for a null name
	 */
	public static String appendClientIP( String clientName ) {
		if ( clientName == null ) {
			return null;
		}
		// A round trip through extractClientName gives the name back only when the name itself has
		// no delimiter, since that method cuts at the first one.
		return clientName + BackupConstants.BU_RESOLVEIP_DELIMITER + ClientStore.getInstance().getClientIP( clientName );
	}

	/**
	 * The client name of a "name#tt#ip" string (what appendClientIP made); a string without the
	 * delimiter is returned as it is.
	 */
	public static String extractClientName( String clientNameWithIP ) {
		if ( clientNameWithIP == null ) {
			return null;
		}
		// Cuts at the first occurrence, so everything from the first delimiter on is dropped.
		int index = clientNameWithIP.indexOf( BackupConstants.BU_RESOLVEIP_DELIMITER );
		if ( index == -1 ) {
			return clientNameWithIP;
		}
		return clientNameWithIP.substring( 0, index );
	}

	/**
	 * @return the last modification time of the file in milliseconds, 0 if it does not exist or
	 * cannot be read
	 */
	public static long getFileModifiedTime( String path ) {
		return new File( path ).lastModified();
	}

	/**
	 * @return the creation time of the file in milliseconds, 0 when it is unknown
	 */
	public static long getFileCreationTime( String path ) {
		return getFileTimes( path )[0];
	}

	/**
	 * @return the creation, last access and last modification times of the file in milliseconds,
	 * in that order; all 0 when the file cannot be read. Where the file system keeps no creation
	 * time, the JDK gives the epoch (0) or the modification time for it.
	 */
	public static long[] getFileTimes( String path ) {
		long[] fileTimes = new long[3];
		try {
			// Paths.get throws InvalidPathException for a malformed path string; it is caught too,
			// so every failure gives three zeros and nothing is thrown.
			BasicFileAttributes attrs = Files.readAttributes( Paths.get( path ), BasicFileAttributes.class );
			fileTimes[0] = attrs.creationTime().toMillis();
			fileTimes[1] = attrs.lastAccessTime().toMillis();
			fileTimes[2] = attrs.lastModifiedTime().toMillis();
		} catch ( IOException | InvalidPathException e ) {
			m_logger.debug( "BackupUtil.getFileTimes() unable to read the times of " + path + ": " + e );
		}
		return fileTimes;
	}

	/**
	 * Pads a number with leading zeros to the given width, e.g. zerofill(7, 2) gives "07". Longer
	 * numbers are not cut.
	 */
	public static String zerofill( int value, int width ) {
		// A width of 0 or less, or a number already wide enough, leaves it unchanged:
		// zerofill(123, 2) gives "123".
		StringBuffer sb = new StringBuffer( String.valueOf( value ) );
		while ( sb.length() < width ) {
			sb.insert( 0, '0' );
		}
		return sb.toString();
	}

	/**
	 * Same as StringUtil.isInteger: the first token of the string consists of digits only.
	 */
	public static boolean isInteger( String inString ) {
		return StringUtil.isInteger( inString );
	}

	/**
	 * Sends a backup trap under BU_TRAPS_ENTERPRISE.
	 */
	private static void sendBackupTrap( int specificTrap, String[] varBindOids, String[] varBindValues )
			throws IOException {
		send( BU_TRAPS_ENTERPRISE, specificTrap, varBindOids, varBindValues );
	}

	/**
	 * Sends one of the module's own traps under the enterprise of this platform.
	 */
	private static void sendModuleTrap( int specificTrap, String[] varBindOids, String[] varBindValues )
			throws IOException {
		send( TekToolsSnmpTrapTypes.getTrapsEnterprise(), specificTrap, varBindOids, varBindValues );
	}

	/**
	 * Hands a trap to the module's trap provider. Every varbind is an octet string; a null value is
	 * sent as "". Without a trap provider (no module context) the trap is only logged.
	 */
	private static void send( String enterpriseOid, int specificTrap, String[] varBindOids, String[] varBindValues )
			throws IOException {
		// Every varbind is typed octet string. Null values are replaced with "" in the caller's
		// array; each caller builds fresh arrays, so no shared data changes.
		byte[] varBindTypes = new byte[varBindOids.length];
		for ( int i = 0; i < varBindValues.length; i++ ) {
			varBindTypes[i] = OCTET_STRING;
			if ( varBindValues[i] == null ) {
				varBindValues[i] = "";
			}
		}

		// Checked on every send, so traps start going out once a trap provider exists, with no
		// restart of this code.
		TrapProvider trapProvider = Module.getTrapProvider();
		if ( trapProvider == null ) {
			// The first value is the message at every caller, so the log shows what would have
			// been sent.
			m_logger.warn( "BackupUtil.send() no trap provider, trap " + enterpriseOid + "/" + specificTrap
					+ " not sent: " + varBindValues[0] );
			return;
		}
		try {
			// A ConfigurationException is logged here; only IOException reaches callers.
			trapProvider.sendTrap( enterpriseOid, specificTrap, varBindOids, varBindTypes, varBindValues );
		} catch ( ConfigurationException ce ) {
			m_logger.error( "BackupUtil.send() trap " + enterpriseOid + "/" + specificTrap + " not sent", ce );
		}
	}

	private static void sendNbuTrap( int specificTrap, String msg, int jobId, String client, String policy,
			String schedule, String buServerName, String mediaServer, int exitCode, String state, long endTime,
			int deviceId ) {
		try {
			sendBackupTrap( specificTrap,
					new String[] { BU_TRAP_MESSAGE, BU_TRAP_TIME, BU_TRAP_DEVICE_ID, BU_TRAP_SERVER_NAME,
							BU_TRAP_SERVER_TYPE, BU_TRAP_CLIENT, BU_TRAP_JOB, BU_TRAP_SCHEDULE, BU_TRAP_MEDIA_SERVER,
							BU_TRAP_JOB_ID, BU_TRAP_EXIT_CODE, BU_TRAP_JOB_STATE },
					new String[] { msg, formatTime( endTime ), String.valueOf( deviceId ), buServerName,
							String.valueOf( BackupConstants.VERITAS_NETBACKUP ), client,
							policy, schedule, mediaServer, String.valueOf( jobId ), String.valueOf( exitCode ), state } );
		} catch ( IOException ioe ) {
			m_logger.error( "BackupUtil.sendNbuTrap() job " + jobId, ioe );
		}
	}

	private static String now() {
		return formatTime( System.currentTimeMillis() );
	}

	private static String formatTime( long millis ) {
		return TimeConversions.formatDate( millis, TRAP_TIME_FORMAT );
	}

	private static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch ( UnknownHostException uhe ) {
			m_logger.error( "BackupUtil.getLocalHostName() unable to determine the hostname", uhe );
			// Falls back to "localhost" so the trap still carries a server name. The error is
			// logged on every call that fails.
			return "localhost";
		}
	}
}
