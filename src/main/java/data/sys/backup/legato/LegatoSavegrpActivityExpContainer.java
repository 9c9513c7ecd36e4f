/*
 * Records savegroup results for one device into the ent_bu_exceptions and leg_save_set_summary
 * tables. insertToDB reads the collected data objects in three passes: typed exception objects,
 * generic models named legato_exception whose message lines are parsed, and a comma-separated
 * failed-client list. All three passes use the first group-name object and the first start-time
 * object. Before each insert, a COUNT query checks whether a matching row already exists, so
 * repeated collections skip rows already stored. Along the way it fills three lists (end times,
 * group keys and client-group keys) in a map that is stored back on the collectible.
 */
package data.sys.backup.legato;

import com.tektools.datamodel.Container;
import com.tektools.datamodel.GenericDataModel;
import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.legato.LegatoXMLConstants;
import mod.sys.backup.util.BackupDBUtil;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class LegatoSavegrpActivityExpContainer extends Container implements LegatoXMLConstants 
{
	private static final long serialVersionUID = -3525042580611546856L;
	private Logger m_Logger = Logger.getLogger(LegatoSavegrpActivityExpContainer.class.getName());
	
	/**
	 * End times in milliseconds, one added by each pass that finds a group and a start time;
	 * shared through rollupParam under the key "timeStamps".
	 */
	private List timeStamps = null;
	/**
	 * Map taken from the collectible and stored back at the end, holding the three lists under
	 * keys equal to their field names; reassigned on every insertToDB call.
	 */
	private Map rollupParam = null;
	/**
	 * Entries of the form groupName|groupId, each added once; for example, group "nightly" with
	 * groupId "123456" gives "nightly|123456".
	 */
	private List groupNamesAndIds = null;
	/**
	 * Entries of the form clientDevId|groupName|groupId, each added once.
	 */
	private List clientGrpNameAndIds = null;
	
	/**
	 * Fixed name that does not depend on the collected data.
	 */
	public final String getArchiveName()
	{
		return "lgtsavegrpactivityexp";
	}
	
	/**
	 * Stamps the last collection time for the device on both tables this class writes to, using a
	 * separate handler for each table; a SQLException from the first call prevents the second.
	 */
	public static void updateCollectionStatus(int deviceId)throws SQLException
	{
		//Update the last collection time
		//UPDATE DATE and TIME in ent_bu_exceptions
		new CollectionDatabaseHandler().updateCollectionStatus(deviceId,"ent_bu_exceptions");
	
		//Update the last collection time
		//UPDATE DATE and TIME in leg_save_set_summary
		new CollectionDatabaseHandler().updateCollectionStatus(deviceId,"leg_save_set_summary");
	}
	
	/**
	 * Inserts the savegroup exceptions and failed clients into the DB.
	 */
	
	public boolean insertToDB(Collectible collectible)
	{
		// Set to true once any insert runs in any of the three passes; stays false if nothing new
		// was found or if a SQLException ended the run before any insert.
		boolean result = false;
		// deviceId is set once and shared by every row of both tables.
		Integer deviceid = new Integer(collectible.getDeviceId());
		DataManager dataManager = DataManager.getInstance();
		BackupDBUtil util = new BackupDBUtil();
		DataConnection connection = null;
		try
		{
			connection = dataManager.getConnection();
		
			// Both field maps are reused for every row. Each row overwrites the keys it sets, and
			// keys set earlier (group, time, groupId) carry over into later rows and later passes.
			Map insertFields_ent_bu_exceptions = new HashMap();
			Map insertFields_leg_save_set_summary = new HashMap();
			insertFields_ent_bu_exceptions.put("deviceId", deviceid);
			insertFields_leg_save_set_summary.put("deviceId", deviceid);		
		
			// When the collectible holds no map yet, a new map with three empty lists is built.
			// Otherwise any missing list is added and the fields point at the map's own lists, so
			// entries from earlier calls are kept and extended.
			rollupParam = (HashMap) collectible.getObject();
		
			if (null == rollupParam) {
				rollupParam = new HashMap();
				timeStamps = new ArrayList();
				rollupParam.put("timeStamps", timeStamps);
				
				groupNamesAndIds = new ArrayList();
				rollupParam.put("groupNamesAndIds", groupNamesAndIds);
				
				clientGrpNameAndIds = new ArrayList();
				rollupParam.put("clientGrpNameAndIds", clientGrpNameAndIds);
			}
			else {
				if(rollupParam.get("groupNamesAndIds") == null) {
					groupNamesAndIds = new ArrayList();
					rollupParam.put("groupNamesAndIds", groupNamesAndIds);
					
				}
				if(rollupParam.get("clientGrpNameAndIds") == null) {
					clientGrpNameAndIds = new ArrayList();
					rollupParam.put("clientGrpNameAndIds", clientGrpNameAndIds);
				}		
				if(rollupParam.get("timeStamps") == null){
					timeStamps = new ArrayList();
					rollupParam.put("timeStamps", timeStamps);
				}
				
				groupNamesAndIds = (List)rollupParam.get("groupNamesAndIds");
				clientGrpNameAndIds = (List)rollupParam.get("clientGrpNameAndIds");
				timeStamps =(List)rollupParam.get("timeStamps");
				
			}
		
			List grps = getAllDataObjects(LegatoGroupNameDO.class);
			List sttimes = getAllDataObjects(LegatoStartTimeDO.class);
			List endtimes = getAllDataObjects(LegatoEndTimeDO.class);
			List exps = getAllDataObjects(LegatoSavegroupExceptionDO.class);
			List failedclients = getAllDataObjects(LegatoSavegroupFailedClientsDO.class);
		
			// Only the first group-name object and the first start-time object are used; if either
			// is missing, this pass is skipped entirely.
			if(grps!= null && grps.size()>0 && sttimes!= null && sttimes.size()>0)
			{
				LegatoGroupNameDO groupNameDO = (LegatoGroupNameDO)grps.get(0);
				
				insertFields_ent_bu_exceptions.put("groupName",dataManager.normalizeSQLString(groupNameDO.getGroupName()));
				insertFields_leg_save_set_summary.put("groupName",dataManager.normalizeSQLString(groupNameDO.getGroupName()));
				//Getting the start time.
				LegatoStartTimeDO starttimeDO = (LegatoStartTimeDO)sttimes.get(0);
				String startTime = starttimeDO.getStartTime();
										
				// The start time holds epoch milliseconds as a string, and groupId drops its last
				// three digits: "123456789" becomes "123456", which is whole seconds.
				insertFields_ent_bu_exceptions.put("time", new Long(startTime));
				insertFields_ent_bu_exceptions.put("groupId", startTime.substring(0, startTime.length()-3));
				
				insertFields_leg_save_set_summary.put("time", new Long(startTime));
				insertFields_leg_save_set_summary.put("groupId", startTime.substring(0, startTime.length()-3));
				// The summary map uses the start time as both the saveset end time and the group
				// start time.
				insertFields_leg_save_set_summary.put("savesetEndTime", new Long(startTime));
				insertFields_leg_save_set_summary.put("groupStartTime", new Long(startTime));
								
				// The end time falls back to the start time when there is no end-time object or
				// when its value is "0".
				LegatoEndTimeDO endtimeDO = (endtimes != null && endtimes.size()>0) ? (LegatoEndTimeDO)endtimes.get(0) : null;
				String endtime = (endtimeDO != null) ? endtimeDO.getEndTime() : startTime;
				if(endtime.equals("0"))
					endtime = startTime;
				// Every pass that reaches this point appends a value, so the same end time is
				// listed twice when both the first and second passes run.
				timeStamps.add(new Long(endtime));
				insertFields_leg_save_set_summary.put("groupEndTime", new Long(endtime));
				
				// The group is registered once per distinct name and groupId, even if no exception
				// row follows.
				String groupParam = groupNameDO.getGroupName() +"|" +startTime.substring(0, startTime.length()-3);
				if(!groupNamesAndIds.contains(groupParam))
					groupNamesAndIds.add(groupParam);
								
				Iterator iter = exps.iterator();
				// Rows from typed exception objects are numbered from 20000 upward, and rows from
				// generic models from 40000. The counter advances even when a row is skipped
				// because it already exists.
				int exceptionNum =20000;
				while(iter.hasNext())
				{
					LegatoSavegroupExceptionDO sgExpDO = (LegatoSavegroupExceptionDO)iter.next();
					
					String clientNameWithIP = sgExpDO.getClientName();		
					m_Logger.debug("LegatoSavegrpActivityExpContainer.insertToDB() clientNameWithIP "+clientNameWithIP+" clientName"+ BackupUtil.extractClientName(clientNameWithIP));
					// The stored client name goes through BackupUtil.extractClientName, while the
					// client id lookup below receives the unmodified name from the object.
					insertFields_ent_bu_exceptions.put("clientName",dataManager.normalizeSQLString(BackupUtil.extractClientName(clientNameWithIP)));				
					insertFields_ent_bu_exceptions.put("taskName",dataManager.normalizeSQLString(sgExpDO.getTaskName()));
					insertFields_ent_bu_exceptions.put("exceptionMessage",dataManager.normalizeSQLString(sgExpDO.getExceptionMessage()));
					Integer clientDevId = new Integer(util.getClientId(sgExpDO.getClientName(), insertFields_ent_bu_exceptions));
					insertFields_ent_bu_exceptions.put("clientDevId", clientDevId);
					insertFields_ent_bu_exceptions.put("exceptionNum",new Integer(exceptionNum));
					exceptionNum++;
					
					// The client key uses the looked-up clientDevId, not the client name.
					String clientParam = clientDevId + "|" + groupNameDO.getGroupName() +"|" +startTime.substring(0, startTime.length()-3);
					if(!clientGrpNameAndIds.contains(clientParam))
						clientGrpNameAndIds.add(clientParam);
										
					// The duplicate check matches on device, clientDevId, groupId, group name,
					// task and message; exceptionNum and time are not part of the match.
					if(!checkIfExceptionExists(insertFields_ent_bu_exceptions))
					{
						String insert = dataManager.buildSQLInsertStatement("ent_bu_exceptions", insertFields_ent_bu_exceptions);
						String msg = "Insert stmt = "+insert;
						m_Logger.info(msg);				
						connection.executeUpdate(insert);
						//Inserted into the DB at least once.
						result= true;
					}
				}	 //While ends
			}
		
			// The second pass repeats the group and time setup of the first pass, so it still runs
			// when there are no typed exception objects, and then reads the generic models.
			List genericDO = getAllDataObjects(GenericDataModel.class);
			if(genericDO!= null && genericDO.size()>0 && grps!= null && grps.size()>0 && sttimes!= null && sttimes.size()>0)
			{
				LegatoGroupNameDO groupNameDO = (LegatoGroupNameDO)grps.get(0);
			
				insertFields_ent_bu_exceptions.put("groupName",dataManager.normalizeSQLString(groupNameDO.getGroupName()));
				insertFields_leg_save_set_summary.put("groupName",dataManager.normalizeSQLString(groupNameDO.getGroupName()));
					
				//Getting the start time.
				LegatoStartTimeDO starttimeDO = (LegatoStartTimeDO)sttimes.get(0);
				String startTime = starttimeDO.getStartTime();
								
				insertFields_ent_bu_exceptions.put("time", new Long(startTime));
				insertFields_ent_bu_exceptions.put("groupId", startTime.substring(0, startTime.length()-3));
				
				insertFields_leg_save_set_summary.put("time", new Long(startTime));
				insertFields_leg_save_set_summary.put("groupId", startTime.substring(0, startTime.length()-3));
				insertFields_leg_save_set_summary.put("savesetEndTime", new Long(startTime));
				insertFields_leg_save_set_summary.put("groupStartTime", new Long(startTime));
								
				LegatoEndTimeDO endtimeDO = (endtimes != null && endtimes.size()>0) ? (LegatoEndTimeDO)endtimes.get(0) : null;
				String endtime = (endtimeDO != null) ? endtimeDO.getEndTime() : startTime;
				if(endtime.equals("0"))
					endtime = startTime;
				timeStamps.add(new Long(endtime));
				insertFields_leg_save_set_summary.put("groupEndTime", new Long(endtime));
				
				String groupParam = groupNameDO.getGroupName() +"|" +startTime.substring(0, startTime.length()-3);
				if(!groupNamesAndIds.contains(groupParam))
					groupNamesAndIds.add(groupParam);
				Iterator iter = genericDO.iterator();				
				while(iter.hasNext())
				{
					GenericDataModel gdm = (GenericDataModel)iter.next();
					String gdoName = gdm.getDataModelName();
					// Only models named legato_exception are read; missing taskName or clientName
					// properties default to the empty string.
					if(gdoName.equals("legato_exception"))
					{
						Map properties = gdm.getProperties();
						String taskName ="";
						String clientName="";
						if (properties != null && properties.containsKey("taskName"))
							taskName = (String) properties.get("taskName");
						if (properties != null && properties.containsKey("clientName"))
							clientName = (String) properties.get("clientName");
						if(properties != null && clientName != null && taskName!=null )
						{							
							// Each property whose key contains exceptionMessage or messageLine
							// produces at most one row.
							Set keys = properties.keySet();
							Iterator iter1 = keys.iterator();
							// The counter restarts at 40000 for every matching generic model, so
							// rows from two models can share an exceptionNum.
							int exceptionNum =40000;
							while(iter1.hasNext())
							{
								String key = (String)iter1.next();
								if(key.indexOf("exceptionMessage")!= -1 || key.indexOf("messageLine")!= -1)
								{
									String exception = (String)properties.get(key);
									if(key.indexOf("messageLine")!= -1)
									{
										// A message line is kept only if it contains "*" and
										// "level=" and no "%"; any other line is blanked and then
										// skipped below. Only the text after the first "*" is
										// used.
										if(exception.indexOf("*")!=-1 && exception.indexOf("level=")!=-1 && exception.indexOf("%")==-1)
										{
											exception = exception.substring(exception.indexOf("*")+1).trim();
											// If the line does not begin with the current client
											// name, the client is taken from the text before
											// taskName. With taskName "/data", the line
											// "hostA:/data level=full" gives client "hostA:",
											// trimmed to "hostA", and saveset "/data"; since the
											// saveset matches taskName, the row is kept. The new
											// client name stays in effect for later keys of the
											// same model.
											if(exception.startsWith(clientName)) 
												;
											else
											{
												int savesetIndex = exception.indexOf(taskName);
												if(savesetIndex!=-1)								
												{
													clientName = exception.substring(0, savesetIndex).trim();
													if(clientName.endsWith(":"))
														clientName = clientName.substring(0, clientName.length()-1);
													String saveset = exception.substring(exception.indexOf(clientName)+clientName.length()+1, exception.indexOf(taskName)+taskName.length()).trim();
													m_Logger.debug("clientName:"+clientName+", saveset:"+saveset+",taskName:"+taskName);	
													// A line whose parsed saveset differs from taskName
													// produces no row.
													if(!saveset.equals(taskName))
														continue;
												}
											}
										}
										else
											exception="";											
									}
										
									// Plain exceptionMessage values reach this point unchanged; an
									// empty or blanked message inserts nothing.
									if(exception!= null && exception.length()>0)
									{
										insertFields_ent_bu_exceptions.put("clientName",dataManager.normalizeSQLString(clientName));			
							
										insertFields_ent_bu_exceptions.put("taskName",dataManager.normalizeSQLString(taskName));
										insertFields_ent_bu_exceptions.put("exceptionMessage",dataManager.normalizeSQLString(exception));
										Integer clientDevId = new Integer(util.getClientId(clientName, insertFields_ent_bu_exceptions));
										insertFields_ent_bu_exceptions.put("clientDevId", clientDevId);
										insertFields_ent_bu_exceptions.put("exceptionNum",new Integer(exceptionNum));
										exceptionNum++;
										
										String clientParam = clientDevId + "|" + groupNameDO.getGroupName() +"|" +startTime.substring(0, startTime.length()-3);
										if(!clientGrpNameAndIds.contains(clientParam))
											clientGrpNameAndIds.add(clientParam);
										
										if(!checkIfExceptionExists(insertFields_ent_bu_exceptions))
										{
											String insert = dataManager.buildSQLInsertStatement("ent_bu_exceptions", insertFields_ent_bu_exceptions);
											String msg= "WARNING Insert stmt = "+insert;
											m_Logger.debug(msg);				
											connection.executeUpdate(insert);
											//Inserted into the DB at least once.
											result= true;
										}
									}
								}//if key ends	
							}//Inner while ends							
						} //Outer if statement ends			
					}
				} //while ends
			}
		
			// The third pass uses only the first failed-clients object, and it also requires a
			// start time.
			if(failedclients != null && failedclients.size()>0 && sttimes != null && sttimes.size()>0)
			{
				LegatoSavegroupFailedClientsDO failedClientsDO = (LegatoSavegroupFailedClientsDO)failedclients.get(0);
				String clientslist = failedClientsDO.getFailedClients();
				// The list is split on commas and each token is trimmed: "a, b" gives "a" and "b".
				StringTokenizer st = new StringTokenizer(clientslist, ","); 
			
				// groupName and groupId come from the earlier passes; if neither pass set them
				// (because there was no group-name object), no failed client is recorded.
				if(insertFields_leg_save_set_summary.get("groupName") != null && insertFields_leg_save_set_summary.get("groupId")!= null)
				{
					String groupParam = insertFields_leg_save_set_summary.get("groupName") +"|" +insertFields_leg_save_set_summary.get("groupId");
					if(!groupNamesAndIds.contains(groupParam)){
						groupNamesAndIds.add(groupParam);
						m_Logger.debug("failedclients group name and id found in xml ***** = "+groupParam);
					}
					while(st.hasMoreTokens())
					{
						String client = st.nextToken().trim();
						m_Logger.debug("LegatoSavegrpActivityExpContainer clientNameWithIP "+client+" failedclient: "+BackupUtil.extractClientName(client));
						insertFields_leg_save_set_summary.put("savesetClient",dataManager.normalizeSQLString(BackupUtil.extractClientName(client)));
						// Failed clients have no saveset data, so fixed placeholder values fill
						// the row, with status Failed.
						insertFields_leg_save_set_summary.put("savesetName","unknown");
						insertFields_leg_save_set_summary.put("savesetID","-1");
						insertFields_leg_save_set_summary.put("savesetLevel","");
						insertFields_leg_save_set_summary.put("savesetTotalSize",new Double(0.0));
						insertFields_leg_save_set_summary.put("savesetStatus","Failed");						
						insertFields_leg_save_set_summary.put("savesetVolume","");
						insertFields_leg_save_set_summary.put("savesetLocation","");
						// Existing rows are matched by device, group name, groupId, client name
						// and Failed status; clientDevId is looked up only for new rows.
						if(!checkIfFailedClientExists(insertFields_leg_save_set_summary))
						{
							Integer clientDevId = new Integer(util.getClientId(client, insertFields_leg_save_set_summary));
							insertFields_leg_save_set_summary.put("clientDevId", clientDevId);
							String clientParam = clientDevId + "|" + insertFields_leg_save_set_summary.get("groupName") +"|" +insertFields_leg_save_set_summary.get("groupId");
							if(!clientGrpNameAndIds.contains(clientParam)){
								clientGrpNameAndIds.add(clientParam);
								m_Logger.debug("failedclients client grpname and id found in xml ***** = "+clientParam);
							}
							String insert = dataManager.buildSQLInsertStatement("leg_save_set_summary", insertFields_leg_save_set_summary);
							String msg = "Insert stmt = "+insert;
							m_Logger.debug(msg);				
							connection.executeUpdate(insert);						
							//Inserted into the DB at least once.
							result= true;
						}
					}
				}
			}
			
			// Stores the map with the updated lists back on the collectible; this step is skipped
			// when a SQLException ends the run early.
			collectible.setObject(rollupParam);
			
		}
		catch(SQLException e)
		{
			// Any SQLException, including one from the existence checks, stops all remaining
			// passes; rows already inserted stay in the table.
			m_Logger.error(e.toString(),e);
		}
		finally{
			dataManager.releaseConnection(connection);
		}
		return result;
	}

	/**
	 * Opens its own connection, separate from the caller's, and counts rows matching device,
	 * clientDevId, groupId, group name, task and message; returns true when the count is above
	 * zero. The string values compared are the already-normalized ones from the field map, and a
	 * SQLException propagates to insertToDB.
	 */
	private boolean checkIfExceptionExists(Map insertFields_ent_bu_exceptions) throws SQLException 
	{
		boolean expPresent = false;		
		DataManager dataManager = DataManager.getInstance();
		DataConnection connection = null;
		ResultSet rs = null ; 
		try
		{
			connection = dataManager.getConnection();
			String query = "select COUNT(*) as count from ent_bu_exceptions where deviceId ="+(((Integer)insertFields_ent_bu_exceptions.get("deviceId")).intValue()+" AND "+
			"clientDevId"+"="+insertFields_ent_bu_exceptions.get("clientDevId")+ " AND "+
			"groupId"+"= '"+insertFields_ent_bu_exceptions.get("groupId") +"' AND "+
			"groupName"+"= '"+(String)insertFields_ent_bu_exceptions.get("groupName") +"' AND "+
			"taskName"+"='"+(String)insertFields_ent_bu_exceptions.get("taskName")+"'" +" AND "+
			"exceptionMessage"+"='"+(String)insertFields_ent_bu_exceptions.get("exceptionMessage")+"'");
			
			String msg= "select query = "+query;
			m_Logger.info(msg);
			rs = connection.executeQuery(query);
			if (rs != null && rs.next())
			{
				int col = rs.getInt("count");
				m_Logger.info("checkIfExceptionExists(): "+col);
				if(col > 0)
					expPresent = true;				
			}
		}
		finally {
			// The result set is closed before the connection is released.
			if (rs != null)
				rs.close();
			dataManager.releaseConnection(connection);
		}
		
		return expPresent;
	}

	/**
	 * Works the same way as checkIfExceptionExists, but matches on device, group name, groupId,
	 * client name and Failed status.
	 */
	private boolean checkIfFailedClientExists(Map insertFields) throws SQLException {
		
		boolean clientPresent = false;		
		DataManager dataManager = DataManager.getInstance();
		DataConnection connection = null;
		ResultSet rs = null ; 
		try
		{
			connection = dataManager.getConnection();
			String query = "select COUNT(*) as count from leg_save_set_summary where DeviceId ="+(((Integer)insertFields.get("deviceId")).intValue()+" AND "+
			"groupName" +"= '"+(String)insertFields.get("groupName") +"' AND "+
			"groupId" +"= '"+insertFields.get("groupId") +"' AND "+
			"savesetClient" +"='"+(String)insertFields.get("savesetClient")+"'"+" AND "+
			"savesetStatus" +"='Failed'");
			
			String msg= "select query = "+query;
			m_Logger.info(msg);
			rs = connection.executeQuery(query);
			if (rs != null && rs.next())
			{
				int col = rs.getInt("count");
				m_Logger.info("checkIfFailedClientExists(): "+col);
				if(col > 0)
					clientPresent = true;				
			}
		}
		finally {
			if (rs != null)
				rs.close();
			dataManager.releaseConnection(connection);
		}
		
		return clientPresent;
	}
	
}
