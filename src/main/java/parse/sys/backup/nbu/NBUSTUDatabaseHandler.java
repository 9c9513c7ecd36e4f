/*
 * Writes one STU record into the table named by BU_TABLE_NBU_STORAGE_TAPE_UNITS as an
 * update-or-insert. insertData first selects by timestamp, device and label. If a row matches, it
 * rewrites the remaining columns with an UPDATE; otherwise it has DataManager build an INSERT from
 * the whole map. Every statement is built by string concatenation and runs on one connection,
 * which is released in the finally block, and any SQLException goes back to the caller.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class NBUSTUDatabaseHandler extends BackupDatabaseHandler  implements BuModuleConstants {
	
	private NBUSTUDatabaseHandler m_NBUSTUDataInsertor;
	private static Logger m_Logger = Logger.getLogger( NBUSTUDatabaseHandler.class.getName() );
  
	/**
     * Single method to get instance of the current class.
     * 
     * @return NBUSTUDatabaseHandler handler instance.
     */
    public static NBUSTUDatabaseHandler getInstance() {
		
		// Each call returns a new handler; no instance is shared.
		return ( new NBUSTUDatabaseHandler() );
	}
	
	/**
	 * The map must hold a Long timestamp, an Integer device id and a label under the keys the
	 * queries read. A missing number makes the unboxing throw NullPointerException, and a value of
	 * the wrong type throws ClassCastException.
	 */
	public void insertData( Map insertFields )
		throws SQLException, IllegalAccessException, NoSuchFieldException {
		
        // Data manager
		DataManager dataMgr = DataManager.getInstance();
		
		// Data connection
		// Only one connection is required for the duration
		// of this function.
		DataConnection con = dataMgr.getConnection();
		
		// "select time" query
		String query = null;
		String insert = null;
        
		ResultSet rs1 = null;
        
		try {
		        
		        // Timestamp, device id and label identify the row. For example, timestamp 1000,
		        // device 7 and label A1 give the conditions timestamp column =1000, device column
		        // =7 and label column ='A1'.
		        query = new StringBuilder().append("select time from " +
		        							 BU_TABLE_NBU_STORAGE_TAPE_UNITS + " where " +
		        							 TS_COLUMN + "=" + ( ( Long ) insertFields.get(TS_COLUMN) ).longValue() + " AND " +
		        							 BU_NBU_ST_CLIENT_DEVICE_COLUMN + " =" + ( ( Integer ) insertFields.get(BU_CLIENT_DEVICE_COLUMN) ).intValue() + " AND " +
		        							 BU_NBU_ST_LABEL_COLUMN + "='" + ( String ) insertFields.get(BU_NBU_ST_LABEL_COLUMN) + "'" ).toString();
				
		        String msg = "select query = " + query;
				
				m_Logger.debug(msg);
		        
				m_Logger.debug(msg);
				// Execute query to check whether the record already exists.
				rs1 = con.executeQuery( query );
			
				// Any matching row switches to UPDATE; the select only checks that a row exists
				// and does not use the returned value.
				if( rs1.next() ) {
					
					String roboMsg = "";
					// The robot and robot number are set only when a robot string is present, and
					// a present robot then also needs an Integer robot number in the map.
					if((String) insertFields.get( BU_NBU_ST_ROBOT_COLUMN ) != null)
						roboMsg = new StringBuilder().append(", "+BU_NBU_ST_ROBOT_COLUMN+"='"+
									 						( String ) insertFields.get( BU_NBU_ST_ROBOT_COLUMN )+"'" + ", "+
									 			BU_NBU_ST_ROBOTNO_COLUMN+"="+( ( Integer ) insertFields.get( BU_NBU_ST_ROBOTNO_COLUMN ) ).intValue() ).toString();
						
					// Every non-key column is rewritten. A text field absent from the map is
					// concatenated as the word null inside quotes, and an absent numeric field
					// throws.
					String update = new StringBuilder().append("update " + BU_TABLE_NBU_STORAGE_TAPE_UNITS + " set "+
								 BU_NBU_ST_MEDIA_COLUMN+"='" + ( String ) insertFields.get( BU_NBU_ST_MEDIA_COLUMN )+"'" + ", "+
								 BU_NBU_ST_HOST_COLUMN+"='" + ( String ) insertFields.get( BU_NBU_ST_HOST_COLUMN )+"'" + ", "+
								 BU_NBU_ST_CON_JOB_COLUMN+"=" + ( ( Integer ) insertFields.get( BU_NBU_ST_CON_JOB_COLUMN ) ).intValue() + ", "+
								 BU_NBU_ST_IMPX_COLUMN+"=" + ( ( Integer ) insertFields.get( BU_NBU_ST_IMPX_COLUMN ) ).intValue() + ", "+
								 BU_NBU_ST_PATH_COLUMN+"='" + ( String ) insertFields.get(  BU_NBU_ST_PATH_COLUMN  )+"'" + ", "+
								 BU_NBU_ST_ONDEMAND_COLUMN+"=" + ( ( Integer ) insertFields.get(  BU_NBU_ST_ONDEMAND_COLUMN ) ).intValue() + ", "+
								 BU_NBU_ST_MMPX_COLUMN+"=" + ( ( Integer ) insertFields.get(  BU_NBU_ST_MMPX_COLUMN ) ).intValue() + ", "+
								 BU_NBU_ST_MAXFRAG_COLUMN+"='" + ( String ) insertFields.get( BU_NBU_ST_MAXFRAG_COLUMN) +"'" + ", "+
								 BU_NBU_ST_DENSITY_COLUMN+"='" + ( String ) insertFields.get(   BU_NBU_ST_DENSITY_COLUMN )+"'" +
								 roboMsg+ ", "+
								 BU_NBU_ST_NDMP_HOST_COLUMN+"='" + ( String ) insertFields.get(BU_NBU_ST_NDMP_HOST_COLUMN )+"'" + "  WHERE " +
								 BU_NBU_ST_CLIENT_DEVICE_COLUMN + " =" + ( ( Integer ) insertFields.get(BU_CLIENT_DEVICE_COLUMN) ).intValue() + " AND " +
								 TS_COLUMN + "=" + ( ( Long ) insertFields.get(TS_COLUMN) ).longValue() + " AND " +
								 BU_NBU_ST_LABEL_COLUMN + "='" + ( String ) insertFields.get(BU_NBU_ST_LABEL_COLUMN) + "'").toString();
					// Update related record
					
					msg = "Update stmt = " + update;
		            m_Logger.debug( update );
		            m_Logger.debug(msg);
		            
		            con.executeUpdate( update );
				}
				else {
					
					// The insert is built from the full map, including the identity values that
					// the update path keeps only in its WHERE clause.
					insert = dataMgr.buildSQLInsertStatement(BU_TABLE_NBU_STORAGE_TAPE_UNITS, insertFields);
		            msg = "Insert stmt = " + insert;
		            
					// Insert new record
		            m_Logger.debug( msg );
		            
		            con.executeUpdate(insert);
				}
		}
		finally {
		
			// Releasing in finally returns the connection on both success and failure.
			dataMgr.releaseConnection(con);
		}
	}
}
