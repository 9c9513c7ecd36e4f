package parse.sys.backup.legato;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

/**
 * 
 * LegatoClientInfoDatabaseHandler.java
 * <p>
 * 
 * Description: Database class for populating the 
 * 				leg_client_info table in the Backup module.
 *
 */
public class LegatoClientInfoDatabaseHandler extends BackupDatabaseHandler implements BuModuleConstants {
	
	/**
	 * Logger for this class
	 */
	private static Logger m_logger = Logger.getLogger(LegatoExceptionsDatabaseHandler.class.getName());
	
	private LegatoClientInfoDatabaseHandler(){};
	
	/**
	 * Each call returns a new object, not a shared instance.
	 */
	public static LegatoClientInfoDatabaseHandler getInstance(){
		return new LegatoClientInfoDatabaseHandler();
	}
	
	/**
	 * One row is inserted per group in group_, so group_ must be present. The caller's map is
	 * changed in place: clientDevId is added, name is replaced, and group_ ends up holding the
	 * last group.
	 */
	public void insertData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException {	
		String clientNameWithIP = (String)insertFields.get("name");
		// The client id is looked up with the name that still carries the IP, so this must run
		// before name is replaced below.
		int clientDevId = getClientId(clientNameWithIP, insertFields);
		insertFields.put("clientDevId", new Integer(clientDevId));
		m_logger.debug("LegatoClientInfoDatabaseHandler.insertData() clientNameWithIP " + clientNameWithIP + " clientName->"+ BackupUtil.extractClientName(clientNameWithIP));
		insertFields.put("name", BackupUtil.extractClientName(clientNameWithIP));
		List groupLs = splitGroupString((String)insertFields.get("group_"));

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		try {
				//loop through group list and insert into DB
				for(Iterator iter = groupLs.iterator();iter.hasNext();){
					// Trim first so that quotes kept by splitGroupString sit at the very ends and
					// are stripped.
					String groupName = ((String)iter.next()).trim();
					//strip quote characters beginning and ending the String
					if ( groupName.startsWith("\"") && groupName.endsWith("\"") ){ groupName = groupName.substring(1,groupName.length()-1); }
					//mysql special characters escaped
					groupName = DataManager.getInstance().normalizeSQLString(groupName);
					//place in map
					insertFields.put("group_", groupName);
					//build insert statement
					String insert = dataMgr.buildSQLInsertStatement("leg_client_info", insertFields);
					m_logger.debug("Insert statement = " + insert);
					// Each group is a separate statement. If one fails, the groups already
					// inserted stay and the exception goes to the caller, while finally still
					// releases the connection.
					con.executeUpdate(insert);
				}		
		} finally {
			dataMgr.releaseConnection(con);
		}
	}
	
	/**
	 * Method: 		deleteExistingClients
	 * Description: Deletes existing client information rows from leg_client_info table
	 * @param deviceId
	 * @throws SQLException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	public void deleteExistingClients(String deviceId) throws SQLException, IllegalAccessException, NoSuchFieldException {
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		try {
			// The id is concatenated into the SQL. The caller passes String.valueOf of an int.
			String delete = "DELETE FROM leg_client_info WHERE deviceId=" + deviceId;
			m_logger.debug("Delete statement = " + delete);
			con.executeUpdate(delete);
		} finally {
			dataMgr.releaseConnection(con);
		}
	}
	
	/**
	 * Method: 		splitGroupString()
	 * Description:	splits legato group string in different scenarios 
	 * @param group_
	 * @return
	 */
	private List splitGroupString(String group_){
		//check the entire string is a group name
		//if string contains comma.				
		List groupLs = new ArrayList();
		// A string with no comma is one group even if it is quoted. Any surrounding quotes are
		// removed later in insertData.
		if (group_.indexOf(",") == -1){
			groupLs.add(group_);					
		}else if (group_.indexOf(",") != -1 && group_.indexOf("\"") == -1 ){
			//if string contains comma but no quote
			String[] groupArry = group_.split(",");
			// Example: "a, b" gives ["a", " b"]. Trimming is left to insertData. The list is
			// fixed-size, but nothing is added to it afterwards.
			groupLs = Arrays.asList(groupArry);
		}else if (group_.indexOf(",") != -1 && group_.indexOf("\"") != -1 ) {
			//quoted group names are collected first, then replaced by a placeholder
			String regexPattern = "(\".*?\")";
			// Quoted names are swapped for this marker so their inner commas do not split them. An
			// unquoted group with exactly this text would be dropped.
			String replace = "ttReplace&String";
			//Generate Pattern class by compiling the regex pattern given
			Pattern p = Pattern.compile(regexPattern);
			//use the matcher attributes
			Matcher m = p.matcher(group_);
			//use the group count and loop all the occurrences
			while ( m.find() ){
				// groupCount() is 1, so only group(0), the whole match with its quotes, is taken.
				for(int i = 0; i < m.groupCount(); i++) { 
					String group = m.group(i).trim();
					//add group names to list
					groupLs.add(group);
				}
			}
			// Example: "\"x, y\",z" gives ["\"x, y\"", "z"]. Quoted groups come first in the list,
			// whatever their position in the string.
			String modifiedGroupString = m.replaceAll(replace);
			//split the string
			String[] groupArry =  modifiedGroupString.split(",");
			for(int i=0;i<groupArry.length;i++){
				String group = groupArry[i].trim();
				if (!group.equals(replace)){
					groupLs.add(group);
				}
			}	
		}
		return groupLs;
	}

}
