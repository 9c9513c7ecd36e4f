/*
 * Reads an XML report of backup savesets, grouped under group elements, and turns it into SQL
 * delete and insert statements that are queued on a shared database handler and run when the
 * archive element closes. startElement copies attributes into fields and two maps: insertFields
 * holds the row for the current saveset and insertFields1 holds the group status row. Each saveset
 * end resolves the client id, queues deletes of earlier matching rows and then an insert, and may
 * raise a failure trap. Each group end queues group status and group summary rows. The archive end
 * runs the batch and stores the collected end times and group keys back on the collectible for a
 * later rollup. All state lives in fields, so group attributes must be seen before that group's
 * savesets and Field elements must sit inside their saveset.
 */
package parse.sys.backup.legato;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import parse.sys.backup.rollup.RangeCalculator;
import parse.sys.backup.utils.ExternalScripts;

/**
 * SAX handler for one parse of one device's saveset report; it keeps per-saveset and per-group
 * state in fields, so one instance must not parse two documents at once.
 */
public class LegatoSavesetSummaryContentHandler extends DefaultHandler implements BuModuleConstants {

	  private int clientDevId;
	  private long time;     // Saveset start time; replaced by the group's midnight time when a group ends
	  private long savesetEndTime;
	  private long groupStartTime;
	  private long groupEndTime;
	  private double savesetTotalSize;
	  private String savesetClient;
	  private String savesetLevel;
	  /**
	   * Cleared to empty at each saveset start; the status branches in endElement compare against
	   * it, so an unrecognised status leaves it empty.
	   */
	  private String savesetStatus = "";
	  private String savesetName;
	  private String groupName;
	  private String buServerName;
	  private String savesetVolume;
	  private String savesetLocation;
      private String currentClient;
	  /**
	   * Keeps the previous group's value when a later group has no ID attribute, so that group's
	   * keys reuse the old ID.
	   */
	  private String groupId = "";
	  private String groupStatus = "";
	  private String savesetID = "";
	  /**
	   * Reset at the start of every endElement call; set only when an identical failed row already
	   * exists, and it then suppresses the failure trap.
	   */
	  private boolean duplicateClientFound = false;
	  /**
	   * Set true by the first group that carries an ID attribute and not cleared afterwards, so it
	   * also selects the group-ID delete keys and the group-end work for every later group.
	   */
	  private boolean groupIdFound = false;
	  
	  /**
	   * This field and the next five are timing and count figures that are only logged at group
	   * end and then reset.
	   */
	  private long resSaveSet = 0;
	  private long resClientDevId = 0;
	  private int countSS = 0;
	  private long startGroup = 0;
	  private long startSaveSet = 0;
	  private int deviceId = 0;

	  /**
	   * Saveset row fields, keyed by column name; it lives for the whole document, so
	   * clearSavesetFields must remove one saveset's values before the next.
	   */
	  private Map insertFields = null;
	  /**
	   * Group status row fields for ent_bu_group_status; it is never cleared, so a group without
	   * some attribute inherits that value from an earlier group.
	   */
	  private Map insertFields1 = null;
	  private StringBuffer accumulator = null;
	  private Collectible m_Collectible;
	  private LegatoSavesetSummaryDatabaseHandler dbHandler = null;
	  private Logger m_logger = Logger.getLogger(LegatoSavesetSummaryContentHandler.class.getName());
	  /**
	   * Non-zero saveset end times; this list and the next two live inside rollupParam and grow
	   * across every parse that shares the collectible.
	   */
	  private List timeStamps = null;
	  private Map rollupParam = null;
	  /**
	   * Entries of the form name|id, one per distinct group.
	   */
	  private List groupNamesAndIds = null;
	  /**
	   * Entries of the form clientDevId|groupName|groupId, one per distinct client and group pair.
	   */
	  private List clientGrpNameAndIds = null;
	  /**
	   * Read from the group element; it changes both the insert check and the delete key for
	   * savesets, and it is reset at group end only when a group ID has been seen.
	   */
	  private boolean isClientInitiated = false;
	  private int duplicateEntries = 0;
	  private String savesetSsFlags;
	  private String savesetVolFlags;
	  private long savesetBrowseTime;
	  private long savesetRetentionTime;
	  private long savesetCopies;
	  private long savesetNFiles;
	  private double savesetRetryAmount;
	  private int savesetRetryAttempts;
	  /**
	   * Raw client value as sent in the XML; the client name is extracted from it, and the raw
	   * form is what getClientId receives.
	   */
	  private String savesetIP = "";

	  
	  /**
	   * Builds the handler around a collectible that supplies the device id and may already carry
	   * a rollup map from an earlier parse.
	   */
	  public LegatoSavesetSummaryContentHandler(Collectible collectible) {
	    accumulator = new StringBuffer();
	    this.m_Collectible = collectible;
	    
	    this.dbHandler = LegatoSavesetSummaryDatabaseHandler.getInstance();
	    
	    deviceId = m_Collectible.getDeviceId();
	    
	    // The collectible's object must be a HashMap or null; any other type fails this cast with
	    // a ClassCastException.
	    rollupParam = (HashMap)this.m_Collectible.getObject();
	    
	    // First use: create the rollup map with its three empty lists so later parses can append
	    // to them.
	    if(rollupParam == null){
	    	rollupParam = new HashMap();
	    	
	    	timeStamps = new ArrayList();
	    	rollupParam.put("timeStamps", timeStamps);
	    	
	    	groupNamesAndIds = new ArrayList();
	    	rollupParam.put("groupNamesAndIds", groupNamesAndIds);
	    	
	    	clientGrpNameAndIds = new ArrayList();
	    	rollupParam.put("clientGrpNameAndIds", clientGrpNameAndIds);
	    	
	    }else {
	    	// Reuses the lists from the earlier map; if any key is missing, the matching list is
	    	// null and the first add to it throws.
	    	groupNamesAndIds = (List)rollupParam.get("groupNamesAndIds");
	    	clientGrpNameAndIds = (List)rollupParam.get("clientGrpNameAndIds");
	    	timeStamps = (List)rollupParam.get("timeStamps");
	    }
	  }

	  @Override
	  public void startDocument() {
	    // Fresh maps per document; the archive end stores only rollupParam, so these maps are not
	    // kept past the parse.
	    insertFields = new HashMap();
	    insertFields1 = new HashMap();
	  }

	  @Override
	  public void startElement(String uri, String localName, String qName, Attributes attrs) {
	    // Resets the text buffer at each element start.
	    accumulator.setLength(0);
	    String fieldName = null;
	    // Put on every element so each row built later always has the device id, even after
	    // clearSavesetFields.
	    insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));

	    // Root element: the hostname becomes the server name passed to the failure trap and the
	    // failure script.
	    if(localName.equalsIgnoreCase("legatoSavesets")){
	        if (attrs.getValue("hostname") != null){
	        	buServerName = DataManager.getInstance().normalizeSQLString(attrs.getValue("hostname"));
	        }

	      }else if (localName.equalsIgnoreCase("group")) {
	    	 // Start of group timing; it is logged and cleared at group end.
	    	 startGroup = System.currentTimeMillis();

	        if(attrs.getValue("name") != null){
	        	groupName = DataManager.getInstance().normalizeSQLString(attrs.getValue("name"));
	        	insertFields.put("groupName",groupName);
	        	insertFields1.put("groupName",groupName);
	        }
	        if(attrs.getValue("startTime") != null){
	        	// Times are parsed as longs; a non-numeric value throws NumberFormatException,
	        	// which endElement's SQLException handler does not cover.
	        	groupStartTime = Long.parseLong(attrs.getValue("startTime"));
	        	insertFields.put("groupStartTime",new Long(groupStartTime));
	        	insertFields1.put("groupStartTime",new Long(groupStartTime));
	        }
	        if(attrs.getValue("endTime") != null){
	        	groupEndTime = Long.parseLong(attrs.getValue("endTime"));
	        	insertFields.put("groupEndTime",new Long(groupEndTime));
	        	insertFields1.put("groupEndTime",new Long(groupEndTime));
	        }
	        if(attrs.getValue("ID") != null){
	        	groupIdFound = true;
	        	groupId = DataManager.getInstance().normalizeSQLString(attrs.getValue("ID"));
	        	insertFields.put("groupId",groupId);
	        	insertFields1.put("groupId",groupId);
	        }
	        if(attrs.getValue("status") != null){
	        	groupStatus = DataManager.getInstance().normalizeSQLString(attrs.getValue("status"));
	        	// Group status goes only to the group status row and not to saveset rows.
	        	insertFields1.put("groupStatus",groupStatus);
	        }
	        
	        	// Key is name|id, for example group Daily with ID 42 gives Daily|42; a group with
	        	// no name attribute reuses the previous name, or null if none has been seen.
	        	String groupParam = groupName + "|" + groupId;
		        if(!groupNamesAndIds.contains(groupParam)){
		        	groupNamesAndIds.add(groupParam);
					m_logger.info("group name and id found in xml ***** = " + groupParam);
		        }
	        if(attrs.getValue("isClientInitiated") != null){	        	
	        	// Boolean parsing yields true only for the text true in any case; any other text
	        	// yields false.
	        	isClientInitiated = new Boolean(attrs.getValue("isClientInitiated")).booleanValue();
	        }
	    }else if (localName.equalsIgnoreCase("Field")){

	      // Accepts either casing of the attribute; a Field with neither leaves fieldName null,
	      // and the comparison below then throws NullPointerException.
	      fieldName = attrs.getValue("name");
	      if(fieldName == null){
	    	  fieldName = attrs.getValue("Name");
	      }
	      // Each branch accepts a long name and a short name for the same column, for example
	      // savesetLevel or level.
	      if(fieldName.equalsIgnoreCase("savesetClient") || fieldName.equalsIgnoreCase("client")){
	    	   if (attrs.getValue("value") != null){
		    	   // The raw value is kept for the client-id lookup, while only the extracted
		    	   // client name is stored in the row.
		    	   savesetIP = DataManager.getInstance().normalizeSQLString(attrs.getValue("value"));
		    	   savesetClient = BackupUtil.extractClientName(savesetIP);
		    	   m_logger.debug("LegatoSavesetSummaryContentHandler.startElement saveSetNamewithIP "+savesetIP+" savesetName "+BackupUtil.extractClientName(savesetIP))	;		    	   
			       insertFields.put("savesetClient",BackupUtil.extractClientName(savesetIP));
	    	   }
	      }else if(fieldName.equalsIgnoreCase("savesetLevel") || fieldName.equalsIgnoreCase("level")){
		        if (attrs.getValue("value") != null){
			      	savesetLevel = DataManager.getInstance().normalizeSQLString(attrs.getValue("value"));
			      	insertFields.put("savesetLevel",savesetLevel);
		        }
	      }else if(fieldName.equalsIgnoreCase("savesetStatus") || fieldName.equalsIgnoreCase("status")){
			        if (attrs.getValue("value") != null){
				      	String statusValue = DataManager.getInstance().normalizeSQLString(attrs.getValue("value"));
				      	// The vF test runs first, so any value containing both a lowercase v and
				      	// an uppercase F counts as Successful before the exact names are tried; a
				      	// value that matches nothing keeps the status already set, which is empty
				      	// after a saveset start.
				      	if (statusValue.trim().indexOf("v") != -1 && statusValue.trim().indexOf("F") != -1){
				      		savesetStatus = "Successful";
				      	}else if (statusValue.equalsIgnoreCase("Failed")){
				      		savesetStatus = "Failed";
				      	}else if (statusValue.equalsIgnoreCase("Successful")){
				      		savesetStatus = "Successful";
				      	}else if (statusValue.equalsIgnoreCase("In Progress")){
				      		savesetStatus = "InProgress";
				      	}else if (statusValue.equalsIgnoreCase("Fail")){
				      		savesetStatus = "Failed";
				      	}else if (statusValue.trim().indexOf("i") != -1){
				      		savesetStatus = "Incomplete";
				      	}
				      	insertFields.put("savesetStatus",savesetStatus);
			        }	        	
	      }else if(fieldName.equalsIgnoreCase("savesetName") || fieldName.equalsIgnoreCase("name")){
		        if (attrs.getValue("value") != null){
		        	savesetName = DataManager.getInstance().normalizeSQLString(attrs.getValue("value"));
		        	insertFields.put("savesetName",savesetName);
		       	}
	      }else if(fieldName.equalsIgnoreCase("savesetTotalSize") || fieldName.equalsIgnoreCase("size_mb")){
		        if (attrs.getValue("value") != null){
		        	savesetTotalSize = Double.parseDouble(attrs.getValue("value"));	
		        	insertFields.put("savesetTotalSize",new Double(savesetTotalSize));
		        } 
	      }else if(fieldName.equalsIgnoreCase("savesetStartTime") || fieldName.equalsIgnoreCase("start_time")) {
		        if (attrs.getValue("value") != null){
		        	// The start time also becomes part of several delete keys and the
		        	// duplicate-failure lookup.
		        	time = Long.parseLong(attrs.getValue("value"));	        	
					insertFields.put("time",new Long(time));	
		        } 
	      }else if(fieldName.equalsIgnoreCase("savesetEndTime") || fieldName.equalsIgnoreCase("comp_time")) {
		        if (attrs.getValue("value") != null){
		        	// The start-time fallback works only if the start_time Field came earlier in
		        	// the same saveset; if both times are zero, 0 is stored and no timestamp is
		        	// added.
		        	savesetEndTime = Long.parseLong(attrs.getValue("value"));
		        	
		        	// A missing end time falls back to the start time
		        	if (savesetEndTime != 0){
		        		// These end times feed the rollup and are sorted when the archive closes.
		        		timeStamps.add(new Long(savesetEndTime));
		        	}else if(time != 0){
		        		savesetEndTime = time;
		        		timeStamps.add(new Long(savesetEndTime));
		        	}
		        	insertFields.put("savesetEndTime",new Long(savesetEndTime));
		        }
	      }else if(fieldName.equalsIgnoreCase("group")){
	        	// A group Field overrides the group name for the saveset row and for the delete
	        	// keys, but not for the group status row; this branch and the ones below do not
	        	// check for a missing value.
	        	groupName = DataManager.getInstance().normalizeSQLString(attrs.getValue("value"));
	        	insertFields.put("groupName",groupName);
	      }else if(fieldName.equalsIgnoreCase("savesetVolume")){
	        	savesetVolume = DataManager.getInstance().normalizeSQLString(attrs.getValue("value"));
	        	insertFields.put("savesetVolume",savesetVolume);
	      }else if(fieldName.equalsIgnoreCase("savesetLocation")){
	        	savesetLocation = DataManager.getInstance().normalizeSQLString(attrs.getValue("value"));
	        	insertFields.put("savesetLocation",savesetLocation);
	      }else if(fieldName.equalsIgnoreCase("savesetID")){
	    	    savesetID = DataManager.getInstance().normalizeSQLString(attrs.getValue("value"));
	        	insertFields.put("savesetID",savesetID);
	      }else if(fieldName.equalsIgnoreCase("savesetSsFlags")){
	    	    savesetSsFlags = DataManager.getInstance().normalizeSQLString(attrs.getValue("value"));
	        	insertFields.put("savesetSsFlags",savesetSsFlags);
	      }else if(fieldName.equalsIgnoreCase("savesetVolFlags")){
	    	    savesetVolFlags = DataManager.getInstance().normalizeSQLString(attrs.getValue("value"));
	        	insertFields.put("savesetVolFlags",savesetVolFlags);
	      }else if(fieldName.equalsIgnoreCase("savesetBrowseTime")){
	    	    // Numeric Fields from here on are parsed directly, so a missing or non-numeric
	    	    // value throws.
	    	    savesetBrowseTime = Long.parseLong(attrs.getValue("value"));
	        	insertFields.put("savesetBrowseTime",new Long(savesetBrowseTime));
	      }else if(fieldName.equalsIgnoreCase("savesetRetentionTime")){
	    	    savesetRetentionTime = Long.parseLong(attrs.getValue("value"));
	        	insertFields.put("savesetRetentionTime",new Long(savesetRetentionTime));
	      }else if(fieldName.equalsIgnoreCase("savesetCopies")){
	    	    savesetCopies = Long.parseLong(attrs.getValue("value"));
	        	insertFields.put("savesetCopies",new Long(savesetCopies));
	      }else if(fieldName.equalsIgnoreCase("savesetNFiles")){
	    	    savesetNFiles = Long.parseLong(attrs.getValue("value"));
	        	insertFields.put("savesetNFiles",new Long(savesetNFiles));
	      }else if(fieldName.equalsIgnoreCase("savesetRetryAmount")){
	    	    savesetRetryAmount = Double.parseDouble(attrs.getValue("value"));
	        	insertFields.put("savesetRetryAmount",new Double(savesetRetryAmount));
	        	m_logger.info("savesetRetryAmount: "+savesetRetryAmount);
	      }else if(fieldName.equalsIgnoreCase("savesetRetryAttempts")){
	    	    savesetRetryAttempts = Integer.parseInt(attrs.getValue("value"));
	        	insertFields.put("savesetRetryAttempts",new Integer(savesetRetryAttempts));
	        	m_logger.info("savesetRetryAttempts: "+savesetRetryAttempts);
	      }	      	      

	    }else if(localName.equalsIgnoreCase("saveset")){
	    	// Clears the previous saveset's values before this saveset's Fields arrive.
	    	startSaveSet = System.currentTimeMillis();
	    	clearSavesetFields();
	    }
	  }

	  /**
	   * Removes every per-saveset key, while group keys and deviceId stay for the next row; it
	   * resets status and both times because the delete keys, the duplicate check and the
	   * timestamp fallback read them, whereas name, client and ID fields keep their old values
	   * until overwritten.
	   */
	  private void clearSavesetFields() {
		  String[] keys = {"savesetClient", "savesetLevel", "savesetStatus", "savesetName", "savesetTotalSize", "time",
				  "savesetEndTime", "savesetVolume", "savesetLocation", "savesetID", "savesetSsFlags", "savesetVolFlags",
				  "savesetBrowseTime", "savesetRetentionTime", "savesetCopies", "savesetNFiles", "savesetRetryAmount",
				  "savesetRetryAttempts", "clientDevId"};
		  for (int i = 0; i < keys.length; i++) {
			  insertFields.remove(keys[i]);
		  }
		  savesetStatus = "";
		  time = 0;
		  savesetEndTime = 0;
	  }

	  @Override
	  public void endElement(String uri, String localName, String qName) {
		     // The flag is per saveset, so it is cleared before any branch can read it.
		     duplicateClientFound = false;
		     String insert = null;
		     try{
		     // Archive end: run every queued statement, then mark collection done, then hand the
		     // sorted timestamps and group lists back through the collectible.
		     if (localName.equalsIgnoreCase("archive")) { 
		    	m_logger.info("Found end tag \"archive\"");  
		    	long startTekTools = System.currentTimeMillis();		   
			    dbHandler.executeBatchStatements();			   
				long endTekTools = System.currentTimeMillis();
				m_logger.debug("PERF TekTools tag end :" + (endTekTools - startTekTools));
				dbHandler.updateCollectionStatus(this.m_Collectible.getDeviceId(), "leg_save_set_summary");
		    
				m_logger.info("m_Collectible.timestamps size -> " + timeStamps.size());
				Collections.sort(timeStamps);
				m_Collectible.setObject(rollupParam);
				
				if(duplicateEntries > 0){
					m_logger.info(duplicateEntries+" duplicate entries found. Records were not inserted");
				}
				
				m_logger.debug("TESTING LegatoSaveSetSummary End of XML parsing");
							

				return;
		    } else if (localName.equalsIgnoreCase("saveset")) {
		    	// Saveset end: all Fields are now collected, so the row can be completed and
		    	// queued.
		    	countSS++;
		    	insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
		    	long startClientDevId = System.currentTimeMillis();
		    	// Resolves the client's device id from the raw client value and the collected
		    	// fields, and stores it as a column of the row.
		    	clientDevId = dbHandler.getClientId(savesetIP, insertFields);
		    	long endClientDevId = System.currentTimeMillis();
		    	resClientDevId += endClientDevId - startClientDevId;
		    	insertFields.put("clientDevId", new Integer(clientDevId));
		    	boolean insertRecord = true;
		    	
		    	// A completed client-initiated saveset is skipped when a matching record already
		    	// exists; InProgress and Incomplete savesets are always written so their state can
		    	// be replaced.
		    	if(isClientInitiated && !savesetStatus.equalsIgnoreCase("InProgress") && !savesetStatus.equalsIgnoreCase("Incomplete")){
		    		if(dbHandler.checkRecordExistsForClientInitiatedBu(insertFields)){
		    			insertRecord = false;
		    		}
		    	}
		    	
		    	if(insertRecord){
		    		// Records the client, group name and group ID triple once for the rollup, for
		    		// example 17|Daily|42.
		    		String clientParam = clientDevId + "|" + groupName + "|" + groupId;
					if(!clientGrpNameAndIds.contains(clientParam)){
			        	clientGrpNameAndIds.add(clientParam);
						m_logger.info("clientDevId, group name and id found in xml ***** = " + clientParam);
			        }
		    		
			    		// Only failed savesets are checked against stored failed rows; a match
			    		// stops the trap from being sent again for the same failure.
			    		if(savesetStatus.equalsIgnoreCase("Failed")) {
			    			
			    			if(isDuplicateClient()) {
			    				duplicateClientFound = true;
			    			}
			    		}
				    String query = "";
				    String query1 = "";
				    String query3 = "";
				    if(groupIdFound){
				    	  // Database-style savesets (MSSQL, rman paths, backint, names containing
				    	  // oracle) and client-initiated groups are matched by saveset ID; all
				    	  // others are matched by client and saveset name.
				    	  if(savesetName.startsWith("MSSQL") || savesetName.indexOf("rman/") != -1 || savesetName.indexOf("rman\\") != -1 || savesetName.startsWith("backint:") || groupName.startsWith("TT-Client-Initiated") || isClientInitiated || savesetName.indexOf("oracle") != -1){
						   query = "delete  from leg_save_set_summary where DeviceId =" + deviceId + " AND " + "groupName" + "=" + "'" + groupName + "'"  + 
				          			" AND " + "groupId" + "=" + "'" + groupId + "'"+  " AND " + "savesetID" + "=" + "'" + savesetID + "'";
				    	  }else{
				    		   query = "delete  from leg_save_set_summary where DeviceId =" + deviceId + " AND " + "groupName" + "=" + "'" + groupName + "'"  + 
				    				   " AND " + "groupId" + "=" + "'" + groupId + "'"+  " AND " + "savesetClient" + "=" + "'" + savesetClient + "'" + " AND " +
				    				   "savesetName" + "=" + "'" + savesetName + "'" ;
				    	  }

						   // Client-initiated groups also drop rows stored under the per-client
						   // group name TT<client>-<time>.
						   if(groupName.equalsIgnoreCase("TT-Client-Initiated")){
							   String oldGroupName = "TT" + savesetClient + "-" + time;
					    	   	 String oldGroupId = "0" ;
					  	    	if(time != 0){
					  	    		 // That group ID is the start time without its last three
					  	    		 // digits, for example 1700000000123 gives 1700000000; with no
					  	    		 // start time it stays 0.
					  	    		 oldGroupId = String.valueOf(time).substring(0, String.valueOf(time).length() - 3);
					  	    	}				    	   	 
							   query3 = "delete  from leg_save_set_summary where DeviceId =" + deviceId + " AND " + "groupName" + "=" + "'" + oldGroupName + "'"  + 
				    				   " AND " + "groupId" + "=" + "'" + oldGroupId + "'"+ " AND " + "savesetClient" + "=" + "'" + savesetClient + "'" + " AND " +
				    				   "savesetName" + "=" + "'" + savesetName + "'" + 
				    				   " AND " +  "time" + "=" +  time;

							   	 String delete1 = "DELETE  FROM ent_bu_group_status where DeviceId =" + deviceId +
				    			" AND " + "groupId" + "=" + "'" + oldGroupId + "'" +
				    			" AND " + "groupName" + "=" + "'" + oldGroupName + "'" ;

				    	    	String delete2 = "DELETE  FROM ent_bu_client_summary where DeviceId =" + deviceId +
				    			" AND " + "jobGroupId" + "=" + "'" + oldGroupId + "'" +
				    			" AND " + "clientGroup" + "=" + "'" + oldGroupName + "'";

				    	    	String delete3 = "DELETE  FROM ent_bu_group_summary where DeviceId =" + deviceId +
				    			" AND " + "groupName" + "=" + "'" + oldGroupName + "'";

				    	    	String delete4 = "DELETE  FROM ent_bu_exceptions where DeviceId =" + deviceId +
				    			" AND " + "groupName" + "=" + "'" + oldGroupName + "'";

				    	    	// The older per-client group is removed from the saveset, group
				    	    	// status, client summary, group summary and exception tables.
				    	    	dbHandler.addStatementToList2(query3);
				    	    	dbHandler.addStatementToList2(delete1);
				    	    	dbHandler.addStatementToList2(delete2);
				    	    	dbHandler.addStatementToList2(delete3);
				    	    	dbHandler.addStatementToList2(delete4);
							   
						   }
								// For ordinary groups, rows written earlier with an empty group ID
								// for the same client, name and time are replaced; failed savesets
								// also drop the TTFailedSaveSet placeholder row.
								if(!groupName.equalsIgnoreCase("TT" + savesetClient + "-" + time) && !groupName.startsWith("TT-Client-Initiated")){
										if (savesetStatus.equalsIgnoreCase("Successful")) {
							   	         	query1 = "delete  from leg_save_set_summary where DeviceId =" + deviceId + " AND " + "groupName" + "=" + "'" + groupName + "'"  + 
										  	      	" AND " + "groupId" + "=" + "''" +  " AND " + "savesetClient" + "=" + "'" + savesetClient + "'" +
										  	      	" AND " + "savesetName" + "=" + "'" + savesetName + "'" + 
										  	      " AND " +  "time" + "=" +  time;
										    dbHandler.addStatementToList2(query1);
										} else if (savesetStatus.equalsIgnoreCase("Failed")) {
							   	            query1 = "delete  from leg_save_set_summary where DeviceId =" + deviceId + " AND " + "groupName" + "=" + "'" + groupName + "'"  + 
										  	      	" AND " + "groupId" + "=" + "''" +  " AND " + "savesetClient" + "=" + "'" + savesetClient + "'" +
										  	      	" AND " + "savesetName" + " IN ('TTFailedSaveSet'," + "'" + savesetName + "')" + 
										  	      	" AND " +  "time" + "=" +  time;    
										    
										    dbHandler.addStatementToList2(query1);
										}

								}else{
					    		   	 // Otherwise rows filed under the ttUnknown group name for the
					    		   	 // same client, name and time are removed.
					    		   	 query1 = "delete  from leg_save_set_summary where DeviceId =" + deviceId + " AND " + "groupName" + "=" + "'" + "ttUnknown" + "'"  + 
					    		   	      " AND " + "groupId" + "=" + "''" +  " AND " + "savesetClient" + "=" + "'" + savesetClient + "'" +
					    		   	      " AND " + "savesetName" + "=" + "'" + savesetName + "'" +
					    		   	      " AND " +  "time" + "=" +  time;
								    dbHandler.addStatementToList2(query1);
								}
					}else{
				    	   // Without group IDs the row is identified by time, client, saveset name
				    	   // and group name.
				    	   query = "delete  from leg_save_set_summary where DeviceId =" + deviceId + " AND " + "time" + "=" +  time +
		        		" AND " + "savesetClient" + "=" + "'" + savesetClient + "'" +
		        		" AND " + "savesetName" + "=" + "'" + savesetName + "'" + " AND " +
		        		"groupName" + "=" + "'" + groupName + "'" ;
					}
				    // The delete is queued before the insert so a re-parsed saveset replaces its
				    // row instead of adding a second one.
				    dbHandler.addStatementToList2(query);
				    insert = dbHandler.buildInsertStatement("leg_save_set_summary",insertFields);
				    dbHandler.addStatementToList2(insert);
					
					// A failed saveset sends a trap and runs the failed-backup script once, unless
					// the same failure is already stored.
					if(savesetStatus.equalsIgnoreCase("Failed")) {
						m_logger.info("savesetStatus = failed");
						if(!duplicateClientFound){
							String msg1 = "About to send backup client failed trap for buServerName = " + buServerName;
				 			msg1 = msg1 + " client = "  + savesetClient;
				 			msg1 = msg1 + " jobName = "  + groupName;
				 			msg1 = msg1 + " endTime = "  + savesetEndTime;
							m_logger.info(msg1);
							BackupUtil.sendBackupClientFailedTrap( deviceId, buServerName, 1, savesetClient, groupName, savesetEndTime );
							ExternalScripts.getInstance().runFailedBackupScript(buServerName, groupName, savesetClient, savesetEndTime);
						}
					}
					    
				    // Only savesets that were inserted add to the saveset timing total.
				    long endSaveSet = System.currentTimeMillis();
					resSaveSet += endSaveSet -startSaveSet;
		    	}

		    } else if(localName.equalsIgnoreCase("group")){ 
		    	// Group rows are written only once a group ID has been seen; otherwise the group's
		    	// timing and flags carry into the next group.
		    	if (groupIdFound){
					// Delete then insert, so the group status row is replaced on each parse.
					String query = "DELETE  FROM ent_bu_group_status where DeviceId =" + deviceId +
					" AND " + "groupId" + "=" + "'" + groupId + "'" +
					" AND " + "groupName" + "=" + "'" + groupName + "'" ;
					dbHandler.addStatementToList4(query);
		
					 insertFields1.put("deviceId", new Integer(m_Collectible.getDeviceId()));
					 insert = dbHandler.buildInsertStatement("ent_bu_group_status",insertFields1);
					 dbHandler.addStatementToList4(insert);
					
					 // Reuses time for the group's midnight; a result of zero skips the summary
					 // row.
					 time = RangeCalculator.calculateMidnightTime(groupStartTime, deviceId);

					 if (time != 0){
					 	String grpDurationStr = " ";
					 	String grpDurationColName = " ";
					 	String grpDurationColVal = " ";
					 	
					 	// Duration is added only when an end time exists, for example start 1000
					 	// and end 4600 give 3600 in both the insert and the update part.
					 	if (groupEndTime != 0){
					 		long groupDuration = groupEndTime - groupStartTime;						 			
					 		grpDurationStr = ", groupDuration= " + groupDuration;
					 		grpDurationColName = ", groupDuration";
					 		grpDurationColVal = ", " + groupDuration ;
					 	}
					 	
					 	// Upsert keyed by the table's unique key: a new group inserts a row, while
					 	// an existing one gets its status, end time and duration updated.
					 	String insert1 = "insert into ent_bu_group_summary(DeviceId, time , os , groupName, groupStartTime, jobID,groupStatus,groupEndTime" +  grpDurationColName +
						 ")" +  " values( "  + deviceId + ", " + time + ", " + "'" + "Legato" + "'"  + ", " + "'" + groupName + "'" + ", " + groupStartTime + ", " + "'" + groupId + "'" + ", " + "'" + groupStatus + "'" +
						 ", " + groupEndTime + grpDurationColVal + ")" +
						 " ON DUPLICATE KEY UPDATE " + "groupStatus" + "=" + "'" + groupStatus + "'"  + ", " + "groupEndTime" + "= " +  groupEndTime + grpDurationStr;
									
					  	 dbHandler.addStatementToList6(insert1);
						
					 }

					long endGroup = System.currentTimeMillis();
					long resGroup = endGroup - startGroup;
					m_logger.debug("PERF Group tag end :" + countSS + "\t" + resClientDevId + "\t" + resSaveSet + "\t" + resGroup );
			    	// Resets per-group counters and the client-initiated flag so the next group
			    	// starts clean.
			    	countSS = 0;
			    	resClientDevId = 0;
			    	resSaveSet = 0;
			    	resGroup = 0;
					startGroup = 0;
					startSaveSet = 0;
					isClientInitiated = false;
		    	}
				 	    }
		     }catch (SQLException se) {
			     m_logger.error("Caught SQLException in LegatoSavesetSummaryContentHandler.endElement(): " + se, se);
			 }
	  }
	  /**
	   * Returns true when a Failed row with the same device, start time, saveset name, client and
	   * group already exists; a query error is logged and gives false, and the connection is
	   * always released in the finally block.
	   */
	  private boolean isDuplicateClient() throws SQLException{
		  
		  	DataManager dataMgr = DataManager.getInstance();
		    DataConnection con = dataMgr.getConnection();		   
		    String METHOD_NAME ="isDuplicateClient";
		  String query = null;
		  boolean isDuplicateClient = false;
            
			 try{ 	 
					query = "SELECT time FROM leg_save_set_summary where DeviceId =" + deviceId + " AND " + "time" + "=" +  time + " AND " + "savesetName" + "=" + "'" + savesetName + "'" + " AND "
					 		  + "savesetClient" + "="  + "'" + savesetClient + "'"  + " AND " + "groupName" + "=" + "'" + groupName  + "'" + " AND " + "savesetStatus" + " =" + "'" + "Failed" + "'" ;
				
						ResultSet rs = null;
						m_logger.info("Executing SELECT query: " + query);
						
						rs =  con.executeQuery(query);
						
						if (rs.next()) {
							isDuplicateClient = true;
						}
						else {
							isDuplicateClient = false;
						}
			  }catch(SQLException se){
					m_logger.error("Caught SQLException LegatoSavesetSummaryContentHandler.isDuplicateClient(): " + se,se); 
			  }finally {
				      dataMgr.releaseConnection(con);
			}
			 return isDuplicateClient;
		  }

}
