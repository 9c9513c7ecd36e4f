/*
 * Parses a TSM activity XML document with SAX and turns each session element into one activity
 * record for the database handler. A TSMActivity element starts a fresh field map and resolves the
 * server's device id from its serverName attribute and the collectible's host. Field elements then
 * fill the map with normalized strings and parsed numbers, and the end of each session element
 * passes the map to TSMActivityDatabaseHandler.insertData. Backup end times are also gathered per
 * device into a map held by the Collectible, which is written back when the TSMActivity element
 * closes.
 */
package parse.sys.backup.tsm;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All parse state lives in instance fields and persists across callbacks for the life of the
 * handler, so the scalar fields keep their last parsed values from one session to the next.
 */
public class TSMActivityContentHandler extends DefaultHandler implements BuModuleConstants {
	private int numberOfObjectsInspected;
	private int numberOfObjectsBacked;
	private int numberOfObjectsUpdated;
	private int numberOfObjectsRebound;
	private int numberOfObjectsDeleted;
	private int numberOfObjectsExpired;
	private int numberOfObjectsFailed;
	private int clientDevId;
	private long time;
	private long backupEndTime;
	private long elapsedProcessingTime;
	private String scheduleName;
	private String nodeName;
	private String sessionId;
	private String filespacesName;
	private String status = "";
	private String backupType;
	private String buServerName;
	private String currentClient;
	private String tableName;
	private String serverName;

	private double numberOfBytesTransferred;
	private double dataTransferTime;
	private double networkDataTransferRate;
	private double aggregateDataTransferRate;

	private boolean duplicateClientFound = false;

	private Integer devIdObj = null;
	private TSMActivityDatabaseHandler dbHandler = null;
	private boolean foundDevId = false;
	private List licDeviceIds;

	private static Logger m_Logger = Logger.getLogger(TSMActivityContentHandler.class.getName());
	private StringBuffer accumulator = null;
	private Map insertFields = null;
	/**
	 * Counts session writes rejected with a duplicate-entry SQL error; it is never reset, so the
	 * warning at each TSMActivity end reports the running total for this handler.
	 */
	private int duplicateEntries = 0;
	private Collectible m_Collectible;
    // Backup end timestamps for each TSM server.
    // Key <deviceid>, Value <timestamps> which is a list of long objects.
    private Map m_TimeStampsMap = null;
    /**
     * Device id of the TSM server named by the latest TSMActivity element; it stays 0 until
     * resolved and gates every database write in endElement as well as the timestamp lists.
     */
    int m_DeviceId;

	/**
	 * Reuses the timestamp map the Collectible already carries, so end times from earlier parses
	 * with the same Collectible keep accumulating; a null object starts an empty map. The database
	 * handler is a new instance, since getInstance builds one per call.
	 */
	public TSMActivityContentHandler(Collectible collectible) {
		dbHandler = TSMActivityDatabaseHandler.getInstance();
		accumulator = new StringBuffer();
		licDeviceIds = new ArrayList();
		m_Collectible = collectible;

		m_TimeStampsMap = (Map)m_Collectible.getObject();
		if (m_TimeStampsMap == null) {
		    m_TimeStampsMap = new HashMap();
		}

	}

	public void startElement(String url, String localName, String qname,
		Attributes attributes) throws SAXException {
		try {
			// Text collected by characters() is cleared at every start tag, so it only ever holds
			// the text since the most recently opened element.
			accumulator.setLength(0);
			if (localName.equalsIgnoreCase("TSMActivity")) {
				// The field map is replaced only here, not per session, so a session that omits a
				// Field keeps the previous session's value for that key.
				insertFields = new HashMap();
				if (attributes.getValue("tableName") != null ) {
					tableName 		 = DataManager.getInstance().normalizeSQLString(attributes.getValue("tableName"));
					insertFields.put("tableName",tableName);
				}
				if (attributes.getValue("deviceId") != null ) {
				}
				if (attributes.getValue("serverName") != null ) {
				    serverName = attributes.getValue("serverName");
				    // A result of zero or less leaves deviceId out of the map and, through the
				    // check at the top of endElement, suppresses every insert and status update.
				    m_DeviceId = TSMMetadata.getTSMDeviceId(serverName, m_Collectible.getHost());
                    m_Logger.info("deviceid --> " + m_DeviceId + " for TSM server name --> "+serverName+" on host --> "+m_Collectible.getHost());
				    if (m_DeviceId > 0) {
				        insertFields.put("deviceId", new Integer(m_DeviceId));
				        // The list is created once per device; a list already present from the
				        // Collectible is kept and appended to.
				        if (m_TimeStampsMap.get(new Integer(m_DeviceId))==null) {
				            List timeStamps = new ArrayList();
				            m_TimeStampsMap.put(new Integer(m_DeviceId), timeStamps);
				        }
				    }
				}
			}
			// This is a separate if rather than an else-if, but an element named TSMActivity never
			// matches session or Field, so at most one branch acts.
			if ( localName.equalsIgnoreCase("session")) {
				if (attributes.getValue("hostname") != null ) {
					buServerName  = DataManager.getInstance().normalizeSQLString(attributes.getValue("hostname"));
				}
			}
			else if ( localName.equalsIgnoreCase("Field") ) {
				// A Field without a name attribute leaves fieldName null, so the comparison below
				// throws and the catch rewraps it as a SAXException.
				String fieldName = attributes.getValue("name");
				if ( fieldName.equalsIgnoreCase("scheduleName")  ) {
					if (attributes.getValue("value") != null ) {
						scheduleName = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put("scheduleName", scheduleName);
					}
				} else if ( fieldName.equalsIgnoreCase("nodeName")  ) {
					if (attributes.getValue("value") != null ) {
						nodeName = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put("nodeName", nodeName);
					}
				} else if ( fieldName.equalsIgnoreCase("sessionId")  ) {
					if (attributes.getValue("value") != null ) {
						sessionId = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put("sessionId", sessionId);
					}
				} else if ( fieldName.equalsIgnoreCase("filespacesName")  ) {
					if (attributes.getValue("value") != null ) {
						filespacesName = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put("filespacesName", filespacesName);
					}
				} else if ( fieldName.equalsIgnoreCase("backupStartTime")  ) {
					if (attributes.getValue("value") != null ) {
						// Numeric fields use the plain parse methods, so a malformed value aborts
						// the whole parse with a wrapped NumberFormatException.
						time = Long.parseLong(attributes.getValue("value"));
						insertFields.put("time",new Long(time));
					}
				} else if ( fieldName.equalsIgnoreCase("backupEndTime")  ) {
					if (attributes.getValue("value") != null ) {
						// The start-time fallback reads the time field, so it only sees this
						// session's start if the backupStartTime Field came earlier. For example,
						// start 1000 then end 0 stores and records 1000, while start 0 and end 0
						// stores 0 and records nothing.
						backupEndTime = Long.parseLong(attributes.getValue("value"));
						// An end time of 0 is replaced with the start time
						// (when the start time is known).
						if (backupEndTime != 0)  {
						    // End times are recorded only when the device's list exists, that is,
						    // after a device id above zero was resolved.
						    List timeStamps = (List)m_TimeStampsMap.get(new Integer(m_DeviceId));
						    if (timeStamps != null) {
						        timeStamps.add(new Long(backupEndTime));
						    }

						} else if (time !=0) {
						    // use the start time as the end time
						    backupEndTime = time;
						    List timeStamps = (List)m_TimeStampsMap.get(new Integer(m_DeviceId));
						    if (timeStamps != null) {
						        timeStamps.add(new Long(backupEndTime));
						    }
						}
						// The map always receives backupEndTime once the attribute is present,
						// even when it stays 0.
						insertFields.put("backupEndTime",new Long(backupEndTime));
					}
				} else if ( fieldName.equalsIgnoreCase("numberOfObjectsInspected")  ) {
					if (attributes.getValue("value") != null ) {
						numberOfObjectsInspected = Integer.parseInt(attributes.getValue("value"));
						insertFields.put("numberOfObjectsInspected", new Integer(numberOfObjectsInspected));
					}
				} else if ( fieldName.equalsIgnoreCase("numberOfObjectsBacked")  ) {
					if (attributes.getValue("value") != null ) {
						numberOfObjectsBacked = Integer.parseInt(attributes.getValue("value"));
						insertFields.put("numberOfObjectsBacked", new Integer(numberOfObjectsBacked));
					}
				} else if ( fieldName.equalsIgnoreCase("numberOfObjectsUpdated")  ) {
					if (attributes.getValue("value") != null ) {
						numberOfObjectsUpdated = Integer.parseInt(attributes.getValue("value"));
						insertFields.put("numberOfObjectsUpdated", new Integer(numberOfObjectsUpdated));
					}
				} else if ( fieldName.equalsIgnoreCase("numberOfObjectsRebound")  ) {
					if (attributes.getValue("value") != null ) {
						numberOfObjectsRebound = Integer.parseInt(attributes.getValue("value"));
						insertFields.put("numberOfObjectsRebound", new Integer(numberOfObjectsRebound));
					}
				} else if ( fieldName.equalsIgnoreCase("numberOfObjectsDeleted")  ) {
					if (attributes.getValue("value") != null ) {
						numberOfObjectsDeleted = Integer.parseInt(attributes.getValue("value"));
						insertFields.put("numberOfObjectsDeleted", new Integer(numberOfObjectsDeleted));
					}
				} else if ( fieldName.equalsIgnoreCase("numberOfObjectsExpired")  ) {
					if (attributes.getValue("value") != null ) {
						numberOfObjectsExpired = Integer.parseInt(attributes.getValue("value"));
						insertFields.put("numberOfObjectsExpired", new Integer(numberOfObjectsExpired));
					}
				} else if ( fieldName.equalsIgnoreCase("numberOfObjectsFailed")  ) {
					if (attributes.getValue("value") != null ) {
						numberOfObjectsFailed = Integer.parseInt(attributes.getValue("value"));
						insertFields.put("numberOfObjectsFailed", new Integer(numberOfObjectsFailed));
					}
				} else if ( fieldName.equalsIgnoreCase("numberOfBytesTransferred")  ) {
					if (attributes.getValue("value") != null ) {
						numberOfBytesTransferred = Double.parseDouble(attributes.getValue("value"));
						insertFields.put("numberOfBytesTransferred", new Double(numberOfBytesTransferred));
					}
				} else if ( fieldName.equalsIgnoreCase("dataTransferTime")  ) {
					if (attributes.getValue("value") != null ) {
						dataTransferTime = Double.parseDouble(attributes.getValue("value"));
						insertFields.put("dataTransferTime", new Double(dataTransferTime));
					}
				} else if ( fieldName.equalsIgnoreCase("networkDataTransferRate")  ) {
					if (attributes.getValue("value") != null ) {
						networkDataTransferRate = Double.parseDouble(attributes.getValue("value"));
						insertFields.put("networkDataTransferRate", new Double(networkDataTransferRate));
					}
				} else if ( fieldName.equalsIgnoreCase("aggregateDataTransferRate")  ) {
					if (attributes.getValue("value") != null ) {
						aggregateDataTransferRate = Double.parseDouble(attributes.getValue("value"));
						insertFields.put("aggregateDataTransferRate", new Double(aggregateDataTransferRate));
					}
				} else if ( fieldName.equalsIgnoreCase("elapsedProcessingTime")  ) {
					if (attributes.getValue("value") != null ) {
						elapsedProcessingTime = Long.parseLong(attributes.getValue("value"));
						insertFields.put("elapsedProcessingTime", new Long(elapsedProcessingTime));
					}
				} else if ( fieldName.equalsIgnoreCase("status")  ) {
					if (attributes.getValue("value") != null ) {
						status = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put("status", status);
					}
				} else if ( fieldName.equalsIgnoreCase("BackupType")  ) {
					if (attributes.getValue("value") != null ) {
						backupType = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						insertFields.put("backupType", backupType);
					}
				}
			}
  		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	public void endElement(String url, String localName, String qname)
	throws SAXException {
	    // With no resolved device, closing tags do nothing, so sessions for an unknown server are
	    // dropped without an error.
	    if (m_DeviceId <= 0)
	        return;
		duplicateClientFound = false;
		try {
			if (localName.equalsIgnoreCase("TSMActivity")) {
			    // Closing the TSMActivity element marks the collection done for this device and
			    // hands the updated timestamp map back to the Collectible.
			    dbHandler.updateCollectionStatus(m_DeviceId, "tsm_activity");
			    m_Collectible.setObject(m_TimeStampsMap);
				if (duplicateEntries > 0) {
					m_Logger.warn(duplicateEntries + " duplicate entries found." +
					    "Records were not inserted");
				}
			} else if ( localName.equalsIgnoreCase("session")) {
				// Each session closing writes one row from the map as filled so far; buServerName
				// comes from the session's hostname attribute and carries over from an earlier
				// session if absent.
				dbHandler.insertData(buServerName, insertFields);
			}
		} catch (SQLException e) {
			// A duplicate-key SQL error is counted and skipped so the remaining sessions still
			// load; any other SQL error stops the parse.
			if (e.getMessage().indexOf("Duplicate entry") == -1) {
				throw new SAXException(e);
			} else
				duplicateEntries++;
		} catch (Exception e) {
			throw new SAXException(e);
		}
   }

	public void characters (char buffer [], int start, int length) {
        // Text is appended rather than assigned because a parser may deliver one element's content
        // over several calls.
        accumulator.append(buffer,start,length);
    }

}
