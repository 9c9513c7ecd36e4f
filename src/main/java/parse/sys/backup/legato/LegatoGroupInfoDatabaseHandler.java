package parse.sys.backup.legato;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class LegatoGroupInfoDatabaseHandler extends BackupDatabaseHandler 
		implements BuModuleConstants 
{
	private LegatoGroupInfoDatabaseHandler m_LegatoGroupInfoDatabaseHandler = null;
	
	
	private static Logger m_logger = Logger.getLogger(LegatoExceptionsDatabaseHandler.class.getName());
	private LegatoGroupInfoDatabaseHandler()
	{
		super();
	}
	/**
	 * Each call builds a new handler; no shared instance is kept.
	 */
	public static LegatoGroupInfoDatabaseHandler getInstance()
	{
		return new LegatoGroupInfoDatabaseHandler();
	}
	/**
	 * Errors propagate to the caller, which counts duplicate-entry failures. The connection is
	 * released on every path.
	 */
	public void insertData(Map insertFields) 
		throws SQLException,IllegalAccessException,NoSuchFieldException
	{
		DataManager dataMgr = DataManager.getInstance();
		
		DataConnection con = dataMgr.getConnection();
		
		try
		{
			String insert = dataMgr.buildSQLInsertStatement("leg_group_info", insertFields);
			
			m_logger.debug("Insert statement = "+ insert);
			
			con.executeUpdate(insert);
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		
	}
	
	/**
	 * deviceId is placed unquoted in the statement, so it must be a numeric string. Every
	 * leg_group_info row for that device is removed.
	 */
	public void deleteExistingGroups(String deviceId)
		throws SQLException,IllegalAccessException,NoSuchFieldException
	{
		DataManager dataMgr = DataManager.getInstance();
		
		DataConnection con = dataMgr.getConnection();
				
		try
		{
			String delete = "DELETE FROM leg_group_info WHERE " + "DeviceId" + "="
			+ deviceId;
			
			m_logger.debug("Delete statement = "+ delete);
			
			con.executeUpdate(delete);
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		
	}
}
