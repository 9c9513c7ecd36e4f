/*
 * Writes job session records from a parsed collection into the as_sessions_summary table, one row
 * per "arcserve_jobdetails_info" generic model. insertToDB opens a connection, takes an optional
 * backup-type override from the first ARCserveBackupTypeDO and hands the generic models to
 * insertSessionDetails. That method turns each model's named properties into a column map, inserts
 * it and passes over rows rejected as duplicates. For a failed session not already stored as
 * failed it also raises a client-failed trap and runs the failed-backup script. Non-zero end times
 * are gathered in m_TimeStamps, sorted and put back on the collectible.
 */
package data.sys.backup.arcserve;

import com.tektools.datamodel.Container;
import com.tektools.datamodel.GenericDataModel;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.BackupDBUtil;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.utils.ExternalScripts;

public class ARCserveActivityContainer extends Container implements BuModuleConstants
{

	private static final long serialVersionUID = -6558907344693144861L;
	private static final String CN = "ARCserveActivityContainer";
	private static final Logger m_Logger =
		Logger.getLogger( ARCserveActivityContainer.class.getName() );
	/**
	 * End times for the current call; insertToDB sets it from the collectible before
	 * insertSessionDetails appends to it, so insertSessionDetails must not run before that
	 * assignment.
	 */
	private List m_TimeStamps = null;
	/**
	 * Property names read from each job-details model, in this order; the order decides which
	 * columns are already in the map when "Workstation" is reached and the map is handed to
	 * getClientId.
	 */
	private String sessionProperties[];
	/**
	 * Counts inserts rejected with "Duplicate entry"; it is never reset, so on an instance used
	 * for several insertToDB calls the logged count includes earlier calls.
	 */
	private int duplicateEntries = 0;

	public ARCserveActivityContainer()
	{
		sessionProperties =
			new String[]
			{
				"Job ID",
				"Session",
				"Session Status",
				"Start Time",
				"Elapsed Time",
				"End Time",
				"Workstation",
				"Source",
				"Volume",
				"Session Method",
				"Total Directories",
				"Total File(s)",
				"Total Skip(s)",
				"Total Size (Disk)",
				"Total Size (Media)",
				"Target" };
	}

	/**
	 * Same text as the activity name in BuXmlConstants, but not tied to that constant, which is
	 * package-private and not visible from this package.
	 */
	public String getArchiveName()
	{
		return "ARCBackupActivity";
	}

	/*
	 * Description : Inserts session data into the as_sessions_summary table
	 * in database for a particular device from an XML object. Input :
	 * Collectible collectible - the XParser data object Output : true or false
	 */
	@Override
	public boolean insertToDB( Collectible collectible )
	{
		String logPrefix = CN + ".insertToDB():";
		boolean success = false;
		DataManager dataManager = DataManager.getInstance();
		DataConnection connection = null;
		// The collectible's object must be a List or null, since it is cast unchecked; null
		// becomes an empty list so end times can still be added.
		m_TimeStamps = (List) collectible.getObject();
		if( m_TimeStamps == null )
		{
			m_TimeStamps = new ArrayList();
		}
		try
		{
			connection = dataManager.getConnection();
			int deviceid = collectible.getDeviceId();
			String backupType = "";
			// Only the first ARCserveBackupTypeDO is read; with none, backupType stays "" and each
			// row keeps its "Session Method" value as backup type.
			List backupTypeDOLs = getAllDataObjects( ARCserveBackupTypeDO.class );
			if( backupTypeDOLs.size() != 0 )
			{
				ARCserveBackupTypeDO backupTypeDO = (ARCserveBackupTypeDO) backupTypeDOLs.get( 0 );
				backupType = backupTypeDO.getBackupType();
			}

			List genericDO = getAllDataObjects( GenericDataModel.class );
			// insert data into the as_sessions_summary table
			insertSessionDetails( dataManager, connection, genericDO, deviceid, backupType );
			// Needs every element to be mutually comparable; insertSessionDetails adds only Long
			// values. Sorting and setObject are skipped when an SQLException escapes, and success
			// then stays false.
			Collections.sort( m_TimeStamps );
			//set object in collectible with sorted TimeStamps
			collectible.setObject( m_TimeStamps );
			success = true;
		}
		catch( SQLException e )
		{
			m_Logger.error( logPrefix + " Exception caught ->", e );
		}
		finally
		{
			dataManager.releaseConnection( connection );
		}
		if( duplicateEntries > 0 )
		{
			m_Logger.info( logPrefix + duplicateEntries
							+ " duplicate record(s) found. Records were not inserted" );
		}
		return ( success );
	}

	/*
	 * Description : insert fields into 'as_sessions_summary' table Input - 1.
	 * dataManager DataManager Instance 2. connection SQL Connection 3. genericDO
	 * Generic Data Object vector 4. deviceId Device id Output - No return Args.
	 * Throws SQLException
	 */
	private void insertSessionDetails( DataManager dataManager, DataConnection connection,
										List genericDO, int deviceId, String backupType )
			throws SQLException
	{
		String logPrefix = CN + ".insertSessionDetails():";
		if( ( genericDO != null ) && ( genericDO.size() > 0 ) )
		{
			BackupDBUtil util = new BackupDBUtil();
			Iterator iter = genericDO.iterator();
			while( iter.hasNext() )
			{
				// A fresh map per model, seeded with deviceId; a model with another name keeps
				// only deviceId and any override, and the jobID/Time/sessionStatus check below
				// then drops it.
				Map insertFields_session_details = new HashMap();
				insertFields_session_details.put( "deviceId", new Integer( deviceId ) );
				GenericDataModel gdm = (GenericDataModel) iter.next();
				String gdoName = gdm.getDataModelName();
				if( gdoName.equalsIgnoreCase( "arcserve_jobdetails_info" ) )
				{
					for( int x = 0 ; ( ( sessionProperties != null ) && ( x < sessionProperties.length ) ) ;
							x++ )
					{
						String key = sessionProperties[ x ];
						String value = (String) gdm.getProperties( sessionProperties[ x ] );

						m_Logger.debug( logPrefix + " key ->" + key + " value ->" + value );
						if( value != null )
						{
							if( ( key != null ) && ( key.equalsIgnoreCase( "Job ID" ) ) )
							{
								// Numeric properties are parsed directly; a non-numeric value
								// throws NumberFormatException, not an SQLException, so it leaves
								// insertToDB uncaught once the finally block has released the
								// connection.
								int jobID = Integer.parseInt( value );
								insertFields_session_details.put( "jobID", new Integer( jobID ) );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Start Time" ) ) )
							{
								long startTime = Long.parseLong( value );
								insertFields_session_details.put( "Time", new Long( startTime ) );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Elapsed Time" ) ) )
							{
								long elapsedTime = Long.parseLong( value );
								insertFields_session_details.put( "sessionElapsedTime",
																	new Long( elapsedTime ) );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "End Time" ) ) )
							{
								long endTime = Long.parseLong( value );
								// A zero end time is stored in the row but not collected; ends 0
								// and 1500 give two rows with sessionEndTime 0 and 1500 but only
								// 1500 in m_TimeStamps.
								if( endTime != 0 ){
									m_TimeStamps.add( new Long( endTime ) );
								}
								insertFields_session_details.put( "sessionEndTime", new Long( endTime ) );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Source" ) ) )
							{
								insertFields_session_details.put( "dataSource",
										DataManager.getInstance().normalizeSQLString( value ) );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Volume" ) ) )
							{
								insertFields_session_details.put( "volume",
										DataManager.getInstance().normalizeSQLString( value ) );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Target" ) ) )
							{
								insertFields_session_details.put( "target",
										DataManager.getInstance().normalizeSQLString( value ) );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Workstation" ) ) )
							{
								// The short name goes into the "client" column and is later used
								// by the trap and the duplicate query, while getClientId receives
								// the raw Workstation value plus the map built so far: deviceId,
								// jobID, sessionID, sessionStatus and the three times.
								String clientName = BackupUtil.extractClientName( value );
								insertFields_session_details.put( "client",
										DataManager.getInstance().normalizeSQLString( clientName ) );
								
								insertFields_session_details.put("clientDevId", new Integer(util.getClientId(value, insertFields_session_details)));
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Session" ) ) )
							{
								int sessionID = Integer.parseInt( value );
								insertFields_session_details.put( "sessionID", new Integer( sessionID ) );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Session Method" ) ) )
							{
								insertFields_session_details.put( "backupType", value );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Session Status" ) ) )
							{
								insertFields_session_details.put( "sessionStatus", value );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Total Directories" ) ) )
							{
								int totalDir = Integer.parseInt( value );
								insertFields_session_details.put( "sessionDirectories", new Integer( totalDir ) );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Total File(s)" ) ) )
							{
								int totalFiles = Integer.parseInt( value );
								insertFields_session_details.put( "sessionFiles", new Integer( totalFiles ) );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Total Skip(s)" ) ) )
							{
								int totalSkips = Integer.parseInt( value );
								insertFields_session_details.put( "sessionSkips", new Integer( totalSkips ) );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Total Size (Disk)" ) ) )
							{
								double totalSizeDisk = Double.parseDouble( value );
								insertFields_session_details.put( "sessionDiskSize",
											new Double( totalSizeDisk ) );
							}
							if( ( key != null ) && ( key.equalsIgnoreCase( "Total Size (Media)" ) ) )
							{
								double totalSizeMedia = Double.parseDouble( value );
								insertFields_session_details.put( "sessionMediaSize",
											new Double( totalSizeMedia ) );
							}
						}
					}
				}
				boolean duplicateClientFound = false;
				// A non-empty override replaces any "Session Method" value for every model; with
				// override "Full" and method "Incremental" the row stores "Full".
				if( backupType.equals( "" ) == false )
				{
					insertFields_session_details.put( "backupType", backupType );
				}

				// A row is written only when it has a job id, start time and status; any other
				// property that is absent is simply left out of the insert.
				if( ( insertFields_session_details.get( "jobID" ) != null )
					&& ( insertFields_session_details.get( "Time" ) != null )
					&& ( insertFields_session_details.get( "sessionStatus" ) != null ) )
				{
					String sessionStatus =
						(String) insertFields_session_details.get( "sessionStatus" );
					// The lookup runs before this session's own insert, so it only finds a failed
					// row stored earlier with the same Time, sessionID, client, jobID and
					// deviceId.
					if( ( sessionStatus.equalsIgnoreCase( "Failed" ) )
						&& ( isDuplicateClient( insertFields_session_details ) ) )
					{
						duplicateClientFound = true;
					}
					// build 'as_sessions_summary' insert query and execute
					try
					{
						String insert =
							dataManager.buildSQLInsertStatement( "as_sessions_summary",
																	insertFields_session_details );
						m_Logger.info( logPrefix + " insert query ->" + insert );
						connection.executeUpdate( insert );
					}
					// ignore duplicate entries
					catch( SQLException sqle )
					{
						// Only errors whose message contains "Duplicate entry" are counted and
						// passed over; any other SQLException ends the loop and reaches
						// insertToDB, leaving later models unprocessed. A duplicate rejection
						// still falls through to the failed-session step.
						if( sqle.getMessage().indexOf( "Duplicate entry" ) == -1 )
						{
							throw sqle;
						}
						duplicateEntries++;
					}
					// A failed session raises the trap and runs the script unless
					// isDuplicateClient matched, so a failure already stored is not reported
					// again.
					if( ( sessionStatus.equalsIgnoreCase( "Failed" ) ) && ( !duplicateClientFound ) )
					{
						String jobID =
							( (Integer) insertFields_session_details.get( "jobID" ) ).toString();
						// The value is unboxed to long, so a failed session reaching here needs an
						// End Time property or a NullPointerException ends the call.
						long sessionEndTime = (Long) insertFields_session_details.get( "sessionEndTime" );
						String buServerName = util.getHostName( deviceId );
						String client = (String) insertFields_session_details.get( "client" );
						String msg1 =
							" buServerName = " + buServerName + " client = " + client + " jobID = " + jobID
									+ " endTime = " + sessionEndTime;
						m_Logger.debug( logPrefix + msg1 );
						BackupUtil.sendBackupClientFailedTrap( deviceId, buServerName,
								4, client, jobID, sessionEndTime );
						ExternalScripts.getInstance().runFailedBackupScript( buServerName, jobID, client,
								sessionEndTime );
					}
				}
			}
		}
	}

	/**
	 * Looks for a stored failed row matching the map's Time, sessionID, client, jobID and deviceId
	 * on its own connection from DataManager. Time, jobID and deviceId must be present since they
	 * are cast and unboxed; sessionID and client are concatenated as they stand.
	 */
	private boolean isDuplicateClient( Map insertFields )
	{
		String logPrefix = CN + "isDuplicateClient():";
		boolean isDuplicateClient = false;
		String query = "";
		DataManager dataMgr = DataManager.getInstance();
		DataConnection connection = null;

		try
		{
			connection = dataMgr.getConnection();
			query =
				"select " + "Time" + " from " + "as_sessions_summary" + " where "
						+ "Time" + "=" + ( (Long) insertFields.get( "Time" ) ).longValue()
						+ " AND " + "sessionID" + "="
						+ insertFields.get( "sessionID" ) + " AND "
						+ "Client" + "='" + ( (String) insertFields.get( "client" ) + "'")
						+ " AND " + "jobID" + "="
						+ ( (Integer) insertFields.get( "jobID" ) ).intValue() + " AND "
						+ "DeviceId" + " =" + ( (Integer) insertFields.get( "deviceId" ) ).intValue()
						+ " AND " + "sessionStatus" + " ='" + ( "Failed") + "'";

			String msg = " select query = " + query;
			m_Logger.debug( logPrefix + msg );
			ResultSet rs = connection.executeQuery( query );
			if( rs.next() )
			{
				isDuplicateClient = true;
			}
		}
		catch( SQLException se )
		{
			// An SQL error is logged and the answer is false, so the caller sends the trap as it
			// would for a first failure.
			m_Logger.error( se );
		}
		finally
		{
			dataMgr.releaseConnection( connection );
		}
		return isDuplicateClient;
	}

}
