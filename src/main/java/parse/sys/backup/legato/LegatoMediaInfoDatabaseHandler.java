/*
 * Writes the three maps built by LegatoMediaInfoContentHandler to ent_media_tape_usage,
 * ent_media_tape_info and leg_tape_info, in that order, and skips any table whose map is empty.
 * Before the tape-info row is replaced, existing rows for the same deviceId and tapeName are
 * deleted from both tape-info tables, ahead of the leg_tape_info insert. An SQL error whose
 * message contains "Duplicate entry" is counted on the instance and not rethrown; any other SQL
 * error is rethrown as a new SQLException carrying only the message.
 */
package parse.sys.backup.legato;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

/**
 * This is the database handler for Legato media info data
 */
public class LegatoMediaInfoDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants
{
	private LegatoMediaInfoDatabaseHandler m_LegatoMediaInfoDatabaseHandler = null;
	private static Logger m_logger = Logger.getLogger(LegatoMediaInfoDatabaseHandler.class.getName());	
	/**
	 * Per-instance counts of duplicate-key failures. duplicateEntries1 counts usage rows, and
	 * duplicateEntries2 counts both ent_media_tape_info and leg_tape_info failures.
	 */
	private int duplicateEntries1,duplicateEntries2,duplicateEntries3 ;

	private LegatoMediaInfoDatabaseHandler() {
 	}
    	
	/**
	 * Returns a new handler on every call, so each content handler starts with its own counters at
	 * zero.
	 */
	public static LegatoMediaInfoDatabaseHandler getInstance() {
		return new LegatoMediaInfoDatabaseHandler();
	}
	
	public void insertData(Map insertFields, Map insertFields1, Map insertFields2) throws SQLException, IllegalAccessException, NoSuchFieldException {
	        

        // One connection serves all three writes and is released in finally, even when a
        // non-duplicate SQLException escapes. An error rethrown for an earlier table means the
        // later tables are not written.
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con  = dataMgr.getConnection();
        try {
		// storageNodeDeviceId is added only when both the tape and leg maps are non-empty and the
		// tape map has a jukebox entry.
		if ((insertFields2.size() != 0) && (insertFields.size() != 0)){
			if(insertFields.get( "jukebox" ) != null) {
				// storageNodeDeviceId does not appear in legato, so this value is always 0
				int stNodeDevId = 0;
				insertFields2.put("storageNodeDeviceId", new Integer(stNodeDevId));
			}
		}
		try {
			if (insertFields1.size() != 0) {
				String	insert2 = dataMgr.buildSQLInsertStatement("ent_media_tape_usage", insertFields1);
                                m_logger.info("Insert statement = " + insert2);
				con.executeUpdate(insert2);
			}
		} catch(SQLException se) {
			// The duplicate test is a substring match on the driver message. The exception thrown
			// in its place keeps the message but not the original cause or SQL state.
			if (se.getMessage().indexOf("Duplicate entry") == -1 ) {;
				m_logger.error ("Caught SQLException in LegatoMediaInfoContentHandler.endElement() and forwared to upper class : "+ se);
				throw new SQLException(se.getMessage());
			}
			++duplicateEntries1;
		}
		try {
			
			if (insertFields.size() != 0) {
				// delete the rows from tables & insert all fresh records
				if (insertFields.get("deviceId") != null){
					int deviceId = ((Integer)insertFields.get("deviceId")).intValue();
             				m_logger.info("About to delete existing data for deviceId = " + deviceId);
					String deviceName = (String)insertFields.get("tapeName");
					m_logger.info("About to delete existing data for tapeName = " + deviceName);
					deleteExistingData(deviceId, deviceName);
				
				}
				String insert = dataMgr.buildSQLReplaceStatement("ent_media_tape_info", insertFields);
                               	m_logger.info("Replace statement = " + insert);
				con.executeUpdate(insert);
			}
		} catch(SQLException se) {
			if(se.getMessage().indexOf("Duplicate entry") == -1 ) {;
				 m_logger.error ("Caught SQLException in LegatoMediaInfoContentHandler.endElement() and forwared to upper class : "+ se);
				throw new SQLException(se.getMessage());
			}
			++duplicateEntries2;
		}
			
			try {
				if (insertFields2.size() != 0) {
					String insert1 = dataMgr.buildSQLInsertStatement("leg_tape_info", insertFields2);
					m_logger.info("Insert statement = " + insert1);
					con.executeUpdate(insert1);
				}
			} 
			catch(SQLException se) {
				if(se.getMessage().indexOf("Duplicate entry") == -1) {;
					m_logger.error ("Caught SQLException in LegatoMediaInfoContentHandler.endElement() and forwared to upper class : "+ se);
					throw new SQLException(se.getMessage());
				}
				++duplicateEntries2;
			}
	
        }
        finally {
                dataMgr.releaseConnection(con);
        }
    }
	/**
	 * Takes a connection separate from the one insertData holds, and releases it in finally only
	 * if it was obtained. The two deletes run as separate statements, so if the second fails, the
	 * first has already run.
	 */
	public void deleteExistingData(int deviceId, String tapeName) throws SQLException {
                DataManager dataMgr = DataManager.getInstance();
                DataConnection con = null;
                try {
                        con = dataMgr.getConnection();
                        // escape the tape name before putting it into the SQL literal
                        String safeTapeName = tapeName == null ? null
                                : tapeName.replace("\\", "\\\\").replace("'", "''");
                        
                        String deleteStmt1 = "DELETE FROM ent_media_tape_info WHERE DeviceId=" + deviceId +
				" AND " + "tapeName" + "='" + safeTapeName + "'"; 
			String msg = "DELETE stmt1 = " + deleteStmt1;
			m_logger.info(msg);
			m_logger.debug(msg);
                        con.executeUpdate(deleteStmt1);
                        String deleteStmt2 = "DELETE FROM leg_tape_info WHERE DeviceId=" + deviceId +
				" AND " + "tapeName" + "='" + safeTapeName + "'"; 
			String msg1 = "DELETE stmt2 = " + deleteStmt2;
			m_logger.info(msg1);
			m_logger.debug(msg1);
                        con.executeUpdate(deleteStmt2);
                }
                finally {
                        if (con != null)
                                dataMgr.releaseConnection(con);
                }
        }
}
