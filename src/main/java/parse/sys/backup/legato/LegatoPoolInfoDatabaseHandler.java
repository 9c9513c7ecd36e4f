package parse.sys.backup.legato;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

/**
 * Writes one pool record into leg_pool_info on each call.
 */
public class LegatoPoolInfoDatabaseHandler extends BackupDatabaseHandler 
												implements BuModuleConstants {
	
	/** Handle to this class */
	private	LegatoPoolInfoDatabaseHandler	m_LegatoPoolInfoDatabaseHandler=null;
	
	/** Logger for this class **/	
	private static Logger m_logger=Logger.getLogger(LegatoPoolInfoDatabaseHandler.class.getName());

	/*************************************************************************
		 * Name: LegatoPoolInfoDatabaseHandler
		 * Description: Constructor for the Legato pool information database handler
		 **************************************************************************/
	private LegatoPoolInfoDatabaseHandler() {
	}

	
	/*************************************************************************
	 * getInstance
	 * Description: Returns a new instance of this class 
     *
	 * @return LegatoPoolInfoDatabaseHandler
	 */	
	public static LegatoPoolInfoDatabaseHandler getInstance() {
		// Nothing is cached; every call returns a separate handler.
		return new LegatoPoolInfoDatabaseHandler();
	}


	/*************************************************************************
     * insertData
     *
     * Description: Inserts data into the leg_pool_info table
     *
	 * @param insertFields Map containing fields to be inserted into the 
	 * database.
	 */	
	public void insertData(Map insertFields) throws SQLException,
										   		  		IllegalAccessException,
												  		NoSuchFieldException {
		
		DataManager dataMgr = DataManager.getInstance();
		// A connection is taken for each insert and is always released in the finally, even when
		// building or running the statement throws.
		DataConnection con = dataMgr.getConnection();
		try {

			// The statement is built from every entry in the map, so the content handler decides
			// which columns are written.
			String insert = dataMgr.buildSQLInsertStatement("leg_pool_info", insertFields);
			m_logger.debug("Insert statement = " + insert);
			con.executeUpdate(insert);
		} finally {
			dataMgr.releaseConnection(con);
		}

	}
}
