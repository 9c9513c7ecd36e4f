/*
 * Writes exception records from a parsed collection into the ent_bu_exceptions table, one row per
 * ARCserveExceptionDO. insertToDB opens a connection and passes the objects to
 * insertExceptionData, which copies each object's fields into a column map, resolves the client's
 * device id and inserts the row. Rows rejected as duplicates are counted and skipped; any other
 * SQL error stops the remaining rows, is logged, and makes insertToDB return false.
 */
package data.sys.backup.arcserve;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.BackupDBUtil;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class ARCserveExceptionContainer extends Container implements BuModuleConstants
{

	private static final long serialVersionUID = 4430518827007504580L;
	private Logger m_Logger = Logger.getLogger( ARCserveExceptionContainer.class.getName() );
	private String CN = "ARCserveExceptionContainer";
	/**
	 * Never reset, so a reused instance logs a running total across insertToDB calls.
	 */
	private int duplicateEntries = 0;

	@Override
	public String getArchiveName()
	{
		// Same text as the exceptions name in BuXmlConstants, but not tied to that package-private
		// constant.
		return "ARCExceptions";
	}

	/*
	 * Description : Inserts data into ent_bu_exceptions table Input - Collectible collectible = the
	 * XParser data object Output - boolean
	 */
	@Override
	public boolean insertToDB( Collectible collectible )
	{
		String logPrefix = CN + ".insertToDB():";
		boolean success = false;
		int deviceId = collectible.getDeviceId();
		DataManager dm = DataManager.getInstance();
		DataConnection conn = null;
		try
		{
			conn = dm.getConnection();

			// Null or an empty list is accepted: insertExceptionData then inserts nothing and
			// insertToDB still returns true.
			List lsExceptionDO = getAllDataObjects( ARCserveExceptionDO.class );

			// build insert query to insert data into 'ent_bu_exceptions' table and execute
			insertExceptionData( dm, conn, deviceId, lsExceptionDO );

			success = true;
		}
		catch( SQLException sqle )
		{
			m_Logger.error( logPrefix + " Exception caught ->", sqle );
		}
		finally
		{
			dm.releaseConnection( conn );
		}
		if( duplicateEntries > 0 )
		{
			m_Logger.info( logPrefix + duplicateEntries
							+ " duplicate record(s) found. Records were not inserted" );
		}
		return ( success );
	}

	/*
	 * Description : construct insert query and insert into 'ent_bu_exceptions' table Input - 1.
	 * dataManager : Object of datamanager 2. connection : SQL Connection 3. deviceId : Device ID
	 * 4. lsExceptionDO : exception data objects Output - None Throws SQLException
	 */
	private void insertExceptionData( DataManager dataManager, DataConnection connection,
										int deviceId, List lsExceptionDO ) throws SQLException
	{
		String logPrefix = CN + ".insertExceptionData():";
		BackupDBUtil util = new BackupDBUtil();
		if( ( lsExceptionDO != null ) && ( lsExceptionDO.size() > 0 ) )
		{
			Iterator iter = lsExceptionDO.iterator();
			while( iter.hasNext() )
			{
				Map insertFields_ent_bu_exceptions = new HashMap();
				ARCserveExceptionDO exceptionDO = (ARCserveExceptionDO) iter.next();
				insertFields_ent_bu_exceptions.put( "deviceId", new Integer( deviceId ) );
				// Time, group, task, id and counter go in as the getters return them; only the
				// message and client name pass through normalizeSQLString.
				insertFields_ent_bu_exceptions.put( "time", exceptionDO.getExceptionTime() );
				insertFields_ent_bu_exceptions.put( "groupName", exceptionDO.getGroupName() );
				insertFields_ent_bu_exceptions.put( "taskName", exceptionDO.getTaskName() );
				insertFields_ent_bu_exceptions.put( "exceptionId", exceptionDO.getExceptionId() );
				insertFields_ent_bu_exceptions
						.put( "exceptionNum", exceptionDO.getExceptionCounter() );
				insertFields_ent_bu_exceptions.put( "exceptionMessage", dataManager
						.normalizeSQLString( exceptionDO.getExceptionMessage() ) );
				// The short extracted name is stored, while getClientId receives the raw client
				// name plus the map built so far.
				String clientName = BackupUtil.extractClientName( exceptionDO.getClientName() );
				insertFields_ent_bu_exceptions.put( "clientName", dataManager.normalizeSQLString( clientName ) );
				
				insertFields_ent_bu_exceptions.put( "clientDevId", new Integer( util.getClientId( exceptionDO.getClientName(), insertFields_ent_bu_exceptions)));
				
				// build 'ent_bu_exceptions' insert query and execute
				try
				{
					String insert =
						dataManager.buildSQLInsertStatement( "ent_bu_exceptions",
																insertFields_ent_bu_exceptions );
					m_Logger.info( logPrefix + " insert query ->" + insert );
					connection.executeUpdate( insert );
				}
				// ignore duplicate entries
				catch( SQLException sqle )
				{
					// A "Duplicate entry" message moves on to the next object; any other error is
					// rethrown, so later objects are not inserted while earlier inserts have
					// already been executed.
					if( sqle.getMessage().indexOf( "Duplicate entry" ) != -1 )
					{
						duplicateEntries++;
						continue;
					}
					else
					{
						throw sqle;
					}
				}
			}

		}

	}

}
