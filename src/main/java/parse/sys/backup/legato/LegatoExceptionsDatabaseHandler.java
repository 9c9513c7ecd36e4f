package parse.sys.backup.legato;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

/**
 * This class will write the Legato exceptions data to the database
 * inside the method insertData()
 *
 */

public class LegatoExceptionsDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants
{
	private LegatoExceptionsDatabaseHandler m_LegatoExceptionsDatabaseHandler = null;
	
	private static Logger m_Logger = Logger.getLogger(LegatoExceptionsDatabaseHandler.class.getName());
	
	private LegatoExceptionsDatabaseHandler()
	{
		super();
	}
	
	/**
	 * Each call builds a new handler; no shared instance is kept.
	 */
	public static LegatoExceptionsDatabaseHandler getInstance()
	{
		return new LegatoExceptionsDatabaseHandler();
	}
	
	/**
	 * @param insertFields Map of the column names and values of one exception
	 * @throws SQLException,IllegalAccessException,NoSuchFieldException
	 */
	
	public void insertData(Map insertFields)
		throws SQLException, IllegalAccessException,NoSuchFieldException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		String msg = "";
		try
		{
			
			// The map must hold clientName as a String; the raw value may still carry the client's
			// IP.
			String clientNameWithIP = (String)insertFields.get("clientName");
			// The client id is looked up from the raw name before the name is trimmed, so the
			// lookup sees the original value.
			int clientDevId = getClientIdFromExceptions(clientNameWithIP, insertFields);
			insertFields.put("clientDevId" , new Integer(clientDevId));
			m_Logger.debug("LegatoExceptionsDatabaseHandler.insertData() clientNameWithIP " + clientNameWithIP
					+ " clientName->" + BackupUtil.extractClientName(clientNameWithIP));
			// This overwrites entries in the caller's map, and the caller keeps these changes
			// after the method returns.
			insertFields.put("clientName",BackupUtil.extractClientName(clientNameWithIP));
			// A row is inserted only when no row has the same device, client, group, task and
			// message, so a repeated exception is stored once.
			if(!checkIfExceptionExists(insertFields))
			{
				String insert = dataMgr.buildSQLInsertStatement("ent_bu_exceptions",insertFields);
				m_Logger.info("Inserting Legato Exceptions data into DB table: ent_bu_exceptions");
				msg = "Executing Insert stmt: " +insert;
				m_Logger.info(msg);
				con.executeUpdate(insert);
			}
			
			
		}
		catch (SQLException sqle)
		{
		 m_Logger.error("Caught SQLException in LegatoExceptionsDatabaseHandler.insertData(): " + sqle);
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		
	}
	
	/**
	 * 
	 * @param Map of all the key and values which will be inserted into the database
	 * @return boolean value 
	 * 		   true if passed value is already present in the database
	 * 		   false if passed value is not present in the database
	 */
	
	private boolean checkIfExceptionExists(Map insertFields_ent_bu_exceptions) throws SQLException
	{
		boolean expPresent = false;
		DataManager dataManager = DataManager.getInstance();
		DataConnection connection = null;
		ResultSet rs = null;
		try
		{
		connection = dataManager.getConnection();
		
		String query = "select COUNT(*) as count from ent_bu_exceptions " +
																			"where deviceId =" + ((Integer)insertFields_ent_bu_exceptions.get("deviceId")).intValue()
																			+ " AND " +
																			"clientDevId" +" =" + ((Integer)insertFields_ent_bu_exceptions.get("clientDevId")).intValue()
																			+ " AND " +
																			"groupId" + "= '" + insertFields_ent_bu_exceptions.get("groupId")
																			+ "' AND " +
																			"groupName" + "= '" + (String)insertFields_ent_bu_exceptions.get("groupName") 
																			+ "' AND " +
																			"taskName" + "='" + (String)insertFields_ent_bu_exceptions.get("taskName")
																			+ "'" +
																			" AND " +
																			"exceptionMessage" + "='" + (String)insertFields_ent_bu_exceptions.get("exceptionMessage")
																			+ "'";
		String msg = "select query = " + query;
		m_Logger.info(msg);
		rs = connection.executeQuery(query);
		// COUNT(*) returns one row, so only the first row is read. A null result set leaves the
		// answer false.
		if(rs != null && rs.next())
		{
			int col = rs.getInt("count");
			m_Logger.info("checkIfExceptionExists(): "+col);
			if(col > 0)
			{
				expPresent = true;
			}
		}
		}
		finally
		{
			if(rs != null)
			{
				rs.close();
			}
			dataManager.releaseConnection(connection);
		}
		return expPresent;
	}
	
}
