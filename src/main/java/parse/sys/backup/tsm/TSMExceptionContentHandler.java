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
 * Xml ContentHandler implementation for TSM client events.
 */
public class TSMExceptionContentHandler extends DefaultHandler implements BuModuleConstants {
	private long time;
    private long exceptionNum;
    private String nodeName;
    private String scheduleName;
    private String exceptionSeverity;
    private String exceptionMessage;
    private String exceptionLevel;
    private String exceptionId;
    private String severity;
	private String serverName;
	private int clientDevId;
	private Map insertCommonFields;
	private List timeStamps;
	private List licDeviceIds;
	private TSMExceptionsDatabaseHandler dbHandler = null;
	private static Logger m_Logger = Logger.getLogger(TSMExceptionContentHandler.class.getName());
	private StringBuffer accumulator = null;
	private Map insertFields = null;
	private int duplicateEntries = 0;
	private Collectible m_Collectible;
	int m_DeviceId;


	/**
	 * Each handler builds its own database inserter, because getInstance returns a new object on
	 * every call, and it keeps the collectible whose host is used to resolve the device.
	 */
	public TSMExceptionContentHandler(Collectible p_Collectible) {
		super();
		dbHandler = TSMExceptionsDatabaseHandler.getInstance();
		accumulator = new StringBuffer();
		timeStamps = new ArrayList();
		licDeviceIds = new ArrayList();
		m_Collectible = p_Collectible;
	}

	/**
	* Start element callback for sax ContentHandler.
	* @param p_Uri
	* @param p_LocalName
	* @param p_QName
	* @param p_Attributes
	* @throws SAXException
	*/
	@Override
	public void startElement(String p_Uri, String p_LocalName, String p_QName, Attributes p_Attributes)
			throws SAXException {

		// The text buffer is cleared at each start tag. Text collected by characters therefore
		// belongs only to the most recent element.
		try {
			// initialize string buffer
			accumulator.setLength(0);

			// A fresh map is created once per exceptions element. Client, group and device values
			// placed here are shared by every exception row inside it.
			if (p_LocalName.equalsIgnoreCase("exceptions")) {
				insertFields = new HashMap();
				// get the values from attributes
                if (p_Attributes.getValue("nodeName") != null) {
					nodeName = DataManager.getInstance().normalizeSQLString(p_Attributes.getValue("nodeName"));
					// Place in hash for bulk insert
					insertFields.put("clientName", nodeName);
				}
                if (p_Attributes.getValue("scheduleName") != null) {
					scheduleName = DataManager.getInstance().normalizeSQLString(p_Attributes.getValue("scheduleName"));
					// Place in hash for bulk insert
					insertFields.put("groupName", scheduleName);
				}
                if (p_Attributes.getValue("deviceId") != null) {
                	// the deviceId attribute is not used; the device is resolved from serverName
                }
				if (p_Attributes.getValue("serverName") != null) {
					serverName = p_Attributes.getValue("serverName");
					// The device is looked up from the server name together with the collectible's
					// host. The same server name on another host can therefore map to a different
					// device.
					m_DeviceId = TSMMetadata.getTSMDeviceId(serverName,m_Collectible.getHost());
					if(m_DeviceId > 0)
						// Place in hash for bulk insert
						insertFields.put("deviceId", new Integer(m_DeviceId));
				}

			}

			// This branch writes into the map created by the enclosing exceptions element. An
			// exception element that appears without that parent fails with a
			// NullPointerException, which is wrapped as a SAXException. Attributes from an earlier
			// sibling are cleared from the map before each exception is read.
			if (p_LocalName.equalsIgnoreCase("exception")) {
				insertFields.remove("exceptionNum");
				insertFields.remove("time");
				insertFields.remove("exceptionLevel");
				insertFields.remove("exceptionMessage");
				insertFields.remove("exceptionId");
				insertFields.remove("severity");
				// get the values from attributes
                if (p_Attributes.getValue("exceptionNum") != null) {
                    // A non-numeric exceptionNum or exceptionTime throws NumberFormatException,
                    // which the catch below turns into a SAXException.
                    exceptionNum = Long.parseLong(p_Attributes.getValue("exceptionNum"));
                    // Place in hash for bulk insert
                    insertFields.put("exceptionNum", new Long(exceptionNum));
                }
				if (p_Attributes.getValue("exceptionTime") != null) {
					time = Long.parseLong(p_Attributes.getValue("exceptionTime"));
					// Place in hash for bulk insert
					insertFields.put("time", new Long(time));
				}
                if (p_Attributes.getValue("exceptionLevel") != null) {
                    exceptionLevel = DataManager.getInstance().normalizeSQLString(p_Attributes.getValue("exceptionLevel"));
                    // Place in hash for bulk insert
                    insertFields.put("exceptionLevel", exceptionLevel);
                }
                if (p_Attributes.getValue("exceptionMessage") != null) {
                    exceptionMessage = DataManager.getInstance().normalizeSQLString(p_Attributes.getValue("exceptionMessage"));
                    // Place in hash for bulk insert
                    insertFields.put("exceptionMessage", exceptionMessage);
                }
                if (p_Attributes.getValue("exceptionId") != null) {
                    exceptionId = DataManager.getInstance().normalizeSQLString(p_Attributes.getValue("exceptionId"));
                    // Place in hash for bulk insert
                    insertFields.put("exceptionId", exceptionId);
                }
                if (p_Attributes.getValue("severity") != null) {
                    severity = DataManager.getInstance().normalizeSQLString(p_Attributes.getValue("severity"));
                    // Place in hash for bulk insert
                    insertFields.put("severity", severity);
                }
			}
		} catch (Exception e) {
			// Wrapping the exception keeps the SAX signature and carries the original cause.
			throw new SAXException(e);
		}
	}

	/**
	* End element callback for sax ContentHandler.
	* @param p_Uri
	* @param p_LocalName
	* @param p_QName
	* @throws SAXException
	*/
	@Override
	public void endElement(String p_Uri, String p_LocalName, String p_QName)
			throws SAXException {

		// A non-positive device id means the serverName did not resolve to a device, or the
		// attribute was absent. Both inserts and the status update are then skipped for every
		// element, including the closing exceptions element.
		if(m_DeviceId <= 0)
			return;
		try {
			if (p_LocalName.equalsIgnoreCase("exceptions")) {
				dbHandler.updateCollectionStatus(m_DeviceId, "ent_bu_exceptions");
				// The count covers the whole document, because duplicateEntries is never reset.
				if(duplicateEntries>0){
					m_Logger.info(duplicateEntries+" duplicate entries found."+
				 	"Records were not inserted");
				}
			}else if (p_LocalName.equalsIgnoreCase("exception")) {
				// Insert the exception data
				dbHandler.insertData(insertFields);
			}

		} catch (SQLException se) {
			// Only a SQLException whose message contains "Duplicate entry" is counted and
			// swallowed, so that one repeated row does not abort the parse. Any other SQL error
			// stops it.
			if (se.getMessage().indexOf("Duplicate entry")==-1)
				throw new SAXException(se);
			else
				duplicateEntries++;
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	/**
	* Character callback for sax ContentHandler.
	* @param p_Buffer
	* @param p_Start
	* @param p_Length
	*/
	@Override
	public void characters(char[] p_Buffer, int p_Start, int p_Length) {
		// SAX can deliver one text node in several chunks, so the chunks are appended rather than
		// replacing what is there.
		accumulator.append(p_Buffer, p_Start, p_Length);
	}

	protected boolean doRollup() { return false; }

}
