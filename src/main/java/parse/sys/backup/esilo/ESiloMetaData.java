/*
 * Builds one BackupClient summary for each client and group pair of a device, using activity and
 * exception rows whose end time falls in [startTime, endTime). getESiloClientParam drives the
 * flow: getESiloClientNames supplies the "clientDevId,group" keys, and getESiloBackupWindow merges
 * each pair's activity intervals into a start, an end, a busy time and a window text. Further
 * queries then add status, size, level, client name and exception count. Each later result is
 * matched back by rebuilding the same comma-joined key, so rows for pairs not listed first are
 * ignored. Each method takes its own pooled connection and releases it in a finally block.
 */
package parse.sys.backup.esilo;

import com.tektools.constants.bu.BuConstants;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuDbConstants;
import data.sys.backup.esilo.datamodel.constants.ESiloDbConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupClient;

public class ESiloMetaData implements ESiloDbConstants, BuDbConstants, BuConstants
{

	private static final Logger m_logger = Logger.getLogger( ESiloMetaData.class.getName() );

	/**
	 * Returns a map from each "clientDevId,group" key to its BackupClient, or an empty map when no
	 * activity ends in the range. The outer connection stays open while the helper methods borrow
	 * and release their own.
	 */
	public static HashMap getESiloClientParam( long startTime, long endTime, int deviceId ) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		HashMap backupClients = null;

		try
		{
			con = dataMgr.getConnection();
			backupClients = new HashMap();

			// Get All Client Names

			String clientDevId = "";
			String group = "";
			HashMap backupWindowParam = null;

			List clientGroupPairs = getESiloClientNames( startTime, endTime, deviceId );

				//BackupWindow
			
				Iterator iter = clientGroupPairs.iterator();
				while (iter.hasNext())
				{
					String clientAndGroup = (String)iter.next();
					// Both parts are reset for each pair, so a key missing a part is skipped
					// instead of reusing the previous pair's values.
					clientDevId = ""; group = "";

					StringTokenizer tokenizer = new StringTokenizer(clientAndGroup, ",");
					if ( tokenizer.hasMoreTokens() )
					{
						clientDevId = tokenizer.nextToken();
					}
					if ( tokenizer.hasMoreTokens() )
					{
						// Only the group is normalized, for use inside SQL text. The map key keeps
						// the raw clientAndGroup string, so later lookups built from raw column
						// values still match.
						group = dataMgr.normalizeSQLString( tokenizer.nextToken() );
					}
				

				// StringTokenizer returns no empty tokens, so a key such as ",grp" or "5," leaves
				// one part empty and the pair is skipped.
				if ( clientDevId.equalsIgnoreCase( "" ) || group.equalsIgnoreCase( "" ) )
				{
					continue;
				}

				// A non-numeric client id makes parseInt throw NumberFormatException, which leaves
				// this method after the connection is released.
				backupWindowParam = getESiloBackupWindow( startTime, endTime, Integer.parseInt( clientDevId ), group, deviceId );

				// Get Start Time

				long clientStartTime = ( (Long)backupWindowParam.get( "clientStartTime" ) ).longValue();

				// Get End Time

				long clientEndTime = ( (Long)backupWindowParam.get( "clientEndTime" ) ).longValue();

				//Get Backup Duration
				long actualDuration = ( (Long)backupWindowParam.get( "backupDuration" ) ).longValue();

				//Get Total Duration
				long totalDuration = clientEndTime - clientStartTime;

				//backup window
				String backupWindow = (String)backupWindowParam.get( "timeWindow" );

				BackupClient backupClient = new BackupClient( deviceId, "eSilo Backup", group, clientDevId );
				backupClient.setBackupWindow( backupWindow );
				backupClient.setActualDuration( actualDuration );
				// Total duration spans the first start to the last end, gaps included, while
				// actual duration counts only merged busy time. With windows 100-300 and 400-500
				// they are 400 and 300.
				backupClient.setTotalDuration( totalDuration );
				backupClient.setClientStartTime( clientStartTime );
				// The report time is the client's earliest activity start from the window query.
				backupClient.setTime( clientStartTime );
				backupClient.setClientEndTime( clientEndTime );

				// final status: any non-successful activity marks the client as failed
				String sql6 = "SELECT actStatus FROM ent_bu_activity WHERE deviceId=" + deviceId
						+ " AND actEndTime >= " + startTime + " AND actEndTime < " + endTime + " AND "
						+ "clientDevId='" + clientDevId + "'" + " AND actReferenceName='" + group + "'" + " AND "
						+ "actStatus!='Successful' ORDER BY actEndTime DESC";

				m_logger.info( "query = " + sql6 );
				ResultSet rs6 = con.executeQuery( sql6 );
				String status = "";
				String finalStatus = "";
				boolean successful = true;
				// The query returns only rows whose status is not Successful, so any returned row
				// with a non-null status marks the pair Failed. When no rows come back, the pair
				// stays Successful.
				while ( rs6 != null && rs6.next() )
				{
					status = rs6.getString( 1 );
					if ( status != null )
					{
						finalStatus = "Failed";
						successful = false;
					}
				}
				if ( successful ) finalStatus = "Successful";
				m_logger.info( "Setting final status for this job to: " + finalStatus );
				backupClient.setFinalStatus( finalStatus );
				// The raw key is stored so that the size and exception passes below can find this
				// client.
				backupClients.put( clientAndGroup, backupClient );
			}

			// Get Total Amount

			String sql = " SELECT  SUM( actSize) , clientDevId, actReferenceName, actClientName, actLevel FROM ent_bu_activity WHERE deviceId=" + deviceId
					+ " AND actEndTime >= " + startTime + " AND actEndTime < " + endTime + " GROUP BY clientDevId , actReferenceName";

			String msg = "query = " + sql;
			m_logger.info( msg );
			ResultSet rs = con.executeQuery( sql );
			// Each row holds the summed actSize for one pair, with the name and level read from
			// that grouped row. Pairs absent from the map are skipped, so their totals are
			// dropped.
			while ( rs.next() )
			{
				double backupMB = rs.getDouble( 1 );
				int clientId = rs.getInt( 2 );
				String groupName = rs.getString( 3 );
				String clientName = rs.getString( 4 );
				String backupLevel = rs.getString( 5 );

				// The key is rebuilt in the same "client,group" form used by getESiloClientNames.
				String clientAndGroup = clientId + "," + groupName;

				BackupClient backupClient = (BackupClient)backupClients.get( clientAndGroup );
				if ( backupClient != null )
				{
					backupClient.setClientName( clientName );
					backupClient.setBackedupAmount( backupMB );
					backupClient.setBackupType( backupLevel );
				}
			}

			//Get The total Number of Exceptions
			String sql3 = "SELECT  COUNT(exceptionMessage) countExp, groupName, clientDevId FROM ent_bu_exceptions WHERE deviceId=" + deviceId
					+ " AND time >= " + startTime + " AND time < " + endTime + " GROUP BY clientDevId , groupName";
			msg = "query = " + sql3;
			m_logger.info( msg );
			ResultSet rs3 = con.executeQuery( sql3 );
			while ( rs3.next() )
			{
				// COUNT over exceptionMessage counts only non-null messages. The key is built
				// client first even though the columns arrive group first.
				int exceptionCount = rs3.getInt( "countExp" );
				String groupName = rs3.getString( 2 );
				clientDevId = rs3.getString( 3 );
				String clientAndGroup = clientDevId + "," + groupName;
				BackupClient backupClient = (BackupClient)backupClients.get( clientAndGroup );
				if ( backupClient != null )
				{
					backupClient.setTotalExceptions( exceptionCount );
					m_logger.info( "Total exceptions for this Client = " + exceptionCount );
				}
			}
		}
		finally
		{
			// Released even when a query or parse throws; the SQLException still reaches the
			// caller.
			dataMgr.releaseConnection( con );
		}

		return backupClients;
	}

	/**
	 * Lists each distinct client and group pair with activity ending in [startTime, endTime), as
	 * "clientDevId,group" strings in the order the database returns them.
	 */
	public static List getESiloClientNames( long startTime, long endTime, int deviceId ) throws SQLException
	{
		List lst_Clients = new ArrayList();

		String groupId = "";
		String clientId = "";
		String groupName = "";

		String query = "SELECT clientDevId,actReferenceName FROM ent_bu_activity WHERE deviceId = "
				+ deviceId + " AND actEndTime >= " + startTime + " AND actEndTime < " + endTime + " GROUP BY "
				+ "clientDevId,actReferenceName";

		String msg = "query = " + query;
		m_logger.info( msg );

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		int clientCount = 0;

		try
		{
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery( query );

			while ( rs.next() )
			{
				clientId = rs.getString( 1 );
				groupName = rs.getString( 2 );

				lst_Clients.add( clientId + "," + groupName );
			}
		}
		finally
		{
			dataMgr.releaseConnection( con );
		}

		m_logger.info( "ESiloMetadata.getESiloClientNames() lst_Clients.size() = " + lst_Clients.size() );
		return lst_Clients;
	}

	/**
	 * Merges the pair's activity intervals, in query order, into busy spans. For rows
	 * (100,200),(150,300),(400,500), the second row extends the span end to 300. The third starts
	 * after 300, so "100-300, " is appended and 200 is added to duration; the last span then adds
	 * 100. The result is start 100, end 500, duration 300 and window "100-300, 400-500, ".
	 */
	public static HashMap getESiloBackupWindow( long startTime, long endTime, int clientDevId, String clientGroup, int deviceId )
			throws SQLException
	{
		long duration = 0;
		long startingPoint = 0;
		long backupStartTime = 0;
		long preEndTime = 0;
		StringBuffer timeWindow = new StringBuffer();
		HashMap param = new HashMap();

		//Time Window
		String query = "SELECT actStartTime,actEndTime FROM ent_bu_activity WHERE deviceId = "
				+ deviceId + " AND actEndTime >= " + startTime + " AND actEndTime < " + endTime + " AND "
				+ "clientDevId = " + clientDevId + " AND actReferenceName = '" + clientGroup + "'" + " ORDER BY time";

		String msg = "query = " + query;
		m_logger.info( msg );

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		int counter = 0;

		try
		{
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery( query );

			while ( rs.next() )
			{
				long sTime = rs.getLong( 1 );
				long eTime = rs.getLong( 2 );

				// The first row seeds the reported start, the current span start and the current
				// span end.
				if ( counter == 0 )
				{
					backupStartTime = sTime;
					startingPoint = sTime;
					preEndTime = eTime;
				}

				//Calculate backupWindow
				if ( sTime > preEndTime )
				{
					// A row starting after the current span's end closes that span: it is written
					// out and its length added before a new span starts here. A start equal to the
					// end stays merged.
					timeWindow.append( startingPoint );
					timeWindow.append( "-" );
					timeWindow.append( preEndTime );
					timeWindow.append( ", " );
					duration = duration + ( preEndTime - startingPoint );
					startingPoint = sTime;
				}

				if ( eTime > preEndTime )
				{
					// The span end only grows, so a row lying inside the span leaves it unchanged.
					preEndTime = eTime;
				}

				counter++;
			}

			// The last open span is always flushed. With no rows, every value stays 0 and the
			// window is "0-0, ".
			duration = duration + ( preEndTime - startingPoint );

			timeWindow.append( startingPoint );
			timeWindow.append( "-" );
			timeWindow.append( preEndTime );
			timeWindow.append( ", " );

			// getESiloClientParam reads these four keys and casts the first three to Long.
			param.put( "clientStartTime", new Long( backupStartTime ) );
			param.put( "clientEndTime", new Long( preEndTime ) );
			param.put( "backupDuration", new Long( duration ) );
			param.put( "timeWindow", timeWindow.toString() );

		}
		finally
		{
			dataMgr.releaseConnection( con );
		}

		return param;
	}
}
