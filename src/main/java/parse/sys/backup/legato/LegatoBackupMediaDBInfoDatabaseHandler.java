/*
 * Writes one leg_media_db_info row from a column-to-value map, using a pooled connection that is
 * released whether or not the insert succeeds.
 */
package parse.sys.backup.legato;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class LegatoBackupMediaDBInfoDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants
{
	private LegatoBackupMediaDBInfoDatabaseHandler  m_LegatoBackupMediaDBInfoDatabaseHandler  = null;
	private static Logger                       m_logger = Logger.getLogger(LegatoBackupMediaDBInfoDatabaseHandler.class.getName());

	private LegatoBackupMediaDBInfoDatabaseHandler() { }

	/**
	 * Returns a new handler on each call; insertData keeps its state in local variables only.
	 */
	public static LegatoBackupMediaDBInfoDatabaseHandler getInstance()
	{
		return new LegatoBackupMediaDBInfoDatabaseHandler();
	}

	public void insertData(final Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException{
		DataManager     dataMgr    = DataManager.getInstance();
		DataConnection  con        = dataMgr.getConnection();

		try{
			// DataManager builds the SQL text from the map's keys and values. An SQLException from
			// the execute goes to the caller, which counts duplicate entries.
			String insert =  dataMgr.buildSQLInsertStatement("leg_media_db_info", insertFields);
			m_logger.debug("Insert statement = "+insert);
			con.executeUpdate(insert);

		}finally{ dataMgr.releaseConnection(con); }  // release the connection to the connection pool
	}


}
