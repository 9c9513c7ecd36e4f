/*
 * Writes one tape drive record into the table named by BU_TABLE_TAPE_DRIVE_INFO, in the mode given
 * by the record's InsertOrUpdate entry. Mode "i" inserts the map as a new row. Mode "u" extends
 * the matching earlier row by setting its endtime. Mode "ui" extends the earlier row of the
 * opposite status and then inserts the new row. Modes match ignoring case, and a missing or
 * unknown mode writes nothing. All statements share one connection, released in finally.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class NBUTapeDriveInfoDatabaseHandler extends BackupDatabaseHandler  implements BuModuleConstants {
	
	private NBUTapeDriveInfoDatabaseHandler m_NBUVMMediaDataInsertor;
	private static Logger m_Logger = Logger.getLogger( NBUMediaDatabaseHandler.class.getName() );
    
	/**
     * Single method to get instance of the current class.
     * 
     * @return NBUTapeDriveInfoDatabaseHandler handler instance.
     */
    public static NBUTapeDriveInfoDatabaseHandler getInstance() {
		
		// Each call returns a new handler; no instance is shared.
		return ( new NBUTapeDriveInfoDatabaseHandler() );
	}
	
	/**
	 * Insert or update data in the nbu_tape_drive_info table.
	 * @param insertFields
	 * @throws SQLException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	public void insertData( Map insertFields )
		throws SQLException, IllegalAccessException, NoSuchFieldException {
		
        // Data manager
		DataManager dataMgr = DataManager.getInstance();
		String insert = null;
		String msg = "";
		
		// Data connection
		// Only one connection is required for the duration
		// of this function.
		DataConnection con = dataMgr.getConnection();
		
		try {
			
			// The mode and server name are removed from the caller's own map before any SQL is
			// built, so neither reaches the INSERT and the caller's map loses both entries.
			String insertofReplace = (String)insertFields.get("InsertOrUpdate");
			insertFields.remove("InsertOrUpdate");
			insertFields.remove("buServerName");
			
			// A missing mode becomes "N/A", which matches no branch, so nothing is written for the
			// record.
			if(insertofReplace==null)
				insertofReplace = "N/A";
			
			if(insertofReplace.equalsIgnoreCase("i")) {
				insert = dataMgr.buildSQLInsertStatement(BU_TABLE_TAPE_DRIVE_INFO, insertFields);
				
				msg = "Insert query :";
				m_Logger.info("Executing the INSERT query :" + msg);
				
				con.executeUpdate(insert);
				m_Logger.info("Successfully INSERTED "+ insert);
				
			}else if(insertofReplace.equalsIgnoreCase("u")) {
				
				// Targets the earlier row whose endtime equals this record's StartTime and that
				// has the same drive, server, status and device. For example, StartTime 500 and
				// EndTime 900 move that row's endtime from 500 to 900, joining the two periods.
				String update="UPDATE "+BU_TABLE_TAPE_DRIVE_INFO+
				" set endtime="+((Long)insertFields.get("EndTime")).longValue();
				
				update = update +" WHERE DriveName='"+((String)insertFields.get("DriveName")) + "'"+
				                  " AND "+
				                 "MediaServer"+"='"+((String)insertFields.get("MediaServer"))+ "'"+
				                  " AND "+
				                 "Status"+"='"+((String)insertFields.get("Status"))+ "'"+
				                  " AND "+
				                 "endtime"+"="+((Long)insertFields.get("StartTime")).longValue()+
				                  " AND "+
				                 "deviceId"+"="+((Integer)insertFields.get("deviceId")).intValue();
				m_Logger.info("Executing the UPDATE query :" + update);
				con.executeUpdate(update);
				m_Logger.info("Successfully UPDATED: "+ update);
			}
			else if(insertofReplace.equalsIgnoreCase("ui")) {
				m_Logger.info("2222");
				String update="UPDATE "+BU_TABLE_TAPE_DRIVE_INFO+
				" set endtime="+((Long)insertFields.get("EndTime")).longValue();
				// Status "Up" matches the earlier "Down" row, and any other status, including
				// "Down", matches an "Up" row. A null Status throws here.
				update= update +" WHERE DriveName='"+((String)insertFields.get("DriveName")) + "'"+
				                  " AND "+
				                 "MediaServer"+"='"+((String)insertFields.get("MediaServer"))+ "'"+
				                  " AND "+
				                  "Status"+"='"+
				                     (((String)insertFields.get("Status")).equals("Up")?"Down":"Up") + "'"+
				                  " AND "+
				                 "endtime"+"="+((Long)insertFields.get("StartTime")).longValue()+
				                  " AND "+
				                 "deviceId"+"="+((Integer)insertFields.get("deviceId")).intValue();
				m_Logger.info("Executing the (UPDATE N INSERT)- UPDATE query  :" + update);
				con.executeUpdate(update);
				m_Logger.info("Successfully (UPDATE N INSERT)-- UPDATING: "+ update);
				
				// The insert after the update uses the same map, which no longer holds the two
				// removed entries.
				insert = dataMgr.buildSQLInsertStatement(BU_TABLE_TAPE_DRIVE_INFO, insertFields);
				
				m_Logger.info("Executing (UPDATE N INSERT) INSERT query :" + insert);
				con.executeUpdate(insert);
				m_Logger.info("Successfully (UPDATE N INSERT) INSERTING: "+ insert);
			}
		}catch(SQLException e){
			m_Logger.info("Exception thrown in NBUTapeDriveInfoDatabaseHandler.insertData()..."+e);
			throw e;
		}catch(Exception e){
			m_Logger.info("Exception thrown in NBUTapeDriveInfoDatabaseHandler.insertData()..."+e.fillInStackTrace());
		}finally {
			dataMgr.releaseConnection(con);
		}
		
		// Reached only when no SQLException was rethrown.
		m_Logger.info("End of  NBUTapeDriveInfoDatabaseHandler.insertData()...");
	}
}
