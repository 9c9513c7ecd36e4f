/*
 * Stores one configuration snapshot map into nbu_config as an upsert keyed on time and DeviceId. A
 * select first checks for an existing row; if one is found, every column is updated, and otherwise
 * DataManager builds an INSERT from the map. Each call borrows a connection from DataManager and
 * releases it in a finally block.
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

public class NBUConfigDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants{
	private NBUConfigDatabaseHandler m_NBUConfigDataInsertor;
	private static Logger m_Logger = Logger.getLogger(NBUConfigDatabaseHandler.class.getName());
	/**
	 * Returns a new handler on each call, so callers share no instance state.
	 */
	public static NBUConfigDatabaseHandler getInstance()
	{
		return new NBUConfigDatabaseHandler();
	}
	
	public void insertData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException
	{
	  DataManager dataMgr = DataManager.getInstance();
	  DataConnection con = dataMgr.getConnection();
	  String insert = null;
	  try{
	  	// The time and deviceId keys must hold a Long and an Integer, as the content handler puts
	  	// them. For example, time 1700 and device 5 give "select time from nbu_config where
	  	// time=1700 AND DeviceId =5".
	  	String query = "select time from nbu_config where time="+((Long)insertFields.get("time")).longValue()+" AND " + "DeviceId" +" ="+((Integer)insertFields.get("deviceId")).intValue();
	  	String msg = "select query = "+query;
	  	m_Logger.debug(msg);
	  	ResultSet rs1 = con.executeQuery(query);
	  	// an existing row for this device and time is updated, otherwise a new one is inserted
	  	if(rs1.next()){
			  // This branch requires every listed column key to be present, because each Integer
			  // is unboxed with intValue(). String columns are concatenated between single quotes,
			  // so they rely on having been normalized beforehand.
			  String update = "update nbu_config set wakeup="+((Integer)insertFields.get("wakeup")).intValue()+", period"+"="+((Integer)insertFields.get("period")).intValue()+", Email"+"='"+((String)insertFields.get("email"))+"'"+", maxSim"+"="+((Integer)insertFields.get("maxSim")).intValue()+", tries"+"="+((Integer)insertFields.get("tries")).intValue()+", keepLogs"+"="+((Integer)insertFields.get("keepLogs")).intValue()+", maxD"+"="+((Integer)insertFields.get("maxD")).intValue()+", compI"+"='"+((String)insertFields.get("compI"))+"'"+", mmto"+"='"+((String)insertFields.get("mmto"))+"'"+", mmmto"+"='"+((String)insertFields.get("mmmto"))+"'"+", post"+"='"+((String)insertFields.get("post"))+"'"+", reports"+"="+((Integer)insertFields.get("reports")).intValue()+", keeptir"+"="+((Integer)insertFields.get("keeptir")).intValue()+", pre"+"="+((Integer)insertFields.get("pre")).intValue()+"  WHERE "+"DeviceId" +" ="+((Integer)insertFields.get("deviceId")).intValue()+" AND "+"time"+"="+((Long)insertFields.get("time")).longValue();
			  msg = "Update stmt = "+update;
			  m_Logger.debug(msg);
			  con.executeUpdate(update);
		 }
		 else{
			 // The whole map is passed here, including the deviceId and time keys, so the builder
			 // receives every column that was read.
			 insert  = dataMgr.buildSQLInsertStatement("nbu_config",insertFields);
			 msg = "Insert stmt = "+insert;
			 m_Logger.debug(msg);
			 con.executeUpdate(insert);
		 	}
	  	}
	  finally {
				// The connection is released whether the select, update or insert succeeds or
				// throws.
				dataMgr.releaseConnection(con);
			}
	}
}
