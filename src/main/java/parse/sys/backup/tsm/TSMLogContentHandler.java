/*
 * Turns a TSM server log XML document into rows of the tsm_log table as a SAX parse runs. A log
 * element starts a fresh field map holding its time and, when serverName resolves for the
 * collectible's host, the device id. Each Field element after it adds one named value to that map.
 * When the log element closes, the map is inserted through TSMLogDatabaseHandler and the
 * collection status is updated. The map, device id and duplicate count live in fields, so each
 * Field must follow a log start, and a log with no usable device writes nothing.
 */
package parse.sys.backup.tsm;

import com.tektools.utils.Collectible;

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
 * Xml ContentHandler implementation for TSM server log xml data.
 */
public class TSMLogContentHandler extends DefaultHandler implements
		BuModuleConstants {
	/**
	 * These numeric fields hold only the most recent parsed value; the row content comes from
	 * insertFields.
	 */
	private float pctUtilized;
	private float maxPctUtilized;
	private float logPoolPctUtil;
	private float logPoolPctWait;
	private long time;
	private long availSpaceMb;
	private long capacityMb;
	private long maxExtensionMb;
	private long maxReductionMb;
	private long pageSize;
	private long usablePages;
	private long usedPages;
	private long physicalVolumes;
	private long logPoolPages;
	private long consumptionDate;
	private double consumptionMb;
	private String serverName;
	private static Logger m_Logger = Logger
			.getLogger(TSMLogContentHandler.class.getName());
	private TSMLogDatabaseHandler dbHandler = null;
	private List licDeviceIds;
	/**
	 * Text between tags collects here; each startElement clears it, so it holds only text since
	 * the latest start tag.
	 */
	private StringBuffer accumulator = null;
	private Map insertFields = null;
	/**
	 * Counts duplicate-key insert failures over the handler's whole life; it is never reset, so
	 * each log message reports a running total.
	 */
	private int duplicateEntries = 0;
	private Collectible m_Collectible;
	/**
	 * Stays 0 until a serverName resolves; endElement does nothing while it is 0 or below.
	 */
	int m_DeviceId;

	public TSMLogContentHandler(Collectible p_Collectible) {
		super();
		licDeviceIds = new ArrayList();
		dbHandler = TSMLogDatabaseHandler.getInstance();
		// initialize the string buffer for reuse
		accumulator = new StringBuffer();
		m_Collectible = p_Collectible;
	}

	/**
	 * Start element callback for sax ContentHandler.
	 * 
	 * @param p_Uri
	 * @param p_LocalName
	 * @param p_QName
	 * @param p_Attributes
	 * @throws SAXException
	 */
	@Override
	public void startElement(String p_Uri, String p_LocalName, String p_QName,
			Attributes p_Attributes) throws SAXException {

		// Any failure here is wrapped as a SAXException, which stops the parse; this includes a
		// number that will not parse or a null map.
		try {
			// initialize string buffer
			accumulator.setLength(0);

			if (p_LocalName.equalsIgnoreCase("log")) {
				insertFields = new HashMap();

				// The time attribute is required: if it is absent, Long.parseLong(null) throws
				// NumberFormatException and the parse aborts.
				time = Long.parseLong(p_Attributes.getValue("time"));
				insertFields.put("time", new Long(time));

				if (p_Attributes.getValue("deviceId") != null) {
					// the deviceId attribute is not used; the device is resolved from serverName
				}
				// Without serverName, m_DeviceId keeps its earlier value (0 at first), so no
				// deviceId key is added and endElement skips the row.
				if (p_Attributes.getValue("serverName") != null) {
					serverName = p_Attributes.getValue("serverName");
					m_DeviceId = TSMMetadata.getTSMDeviceId(serverName,
							m_Collectible.getHost());
					// A non-positive id leaves deviceId out of the map and turns off the insert
					// when the element ends.
					if (m_DeviceId > 0)
						// Place in hash for bulk insert
						insertFields.put("deviceId", new Integer(m_DeviceId));
				}
			}

			// Names match case-insensitively, but the key is the name as written. For example,
			// name="USEDPAGES" value="1200" is stored under "USEDPAGES" as Long 1200. An unknown
			// name is ignored, a missing value attribute skips the field, and a missing name
			// attribute throws.
			if (p_LocalName.equalsIgnoreCase("Field")) {
				String fieldName = p_Attributes.getValue("name");

				if (fieldName.equalsIgnoreCase("availSpaceMb")) {
					if (p_Attributes.getValue("value") != null) {
						availSpaceMb = Long.parseLong(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(availSpaceMb));
					}
				} else if (fieldName.equalsIgnoreCase("capacityMb")) {
					if (p_Attributes.getValue("value") != null) {
						capacityMb = Long.parseLong(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(capacityMb));
					}
				} else if (fieldName.equalsIgnoreCase("maxExtensionMb")) {
					if (p_Attributes.getValue("value") != null) {
						maxExtensionMb = Long.parseLong(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(maxExtensionMb));
					}
				} else if (fieldName.equalsIgnoreCase("maxReductionMb")) {
					if (p_Attributes.getValue("value") != null) {
						maxReductionMb = Long.parseLong(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(maxReductionMb));
					}
				} else if (fieldName.equalsIgnoreCase("pageSize")) {
					if (p_Attributes.getValue("value") != null) {
						pageSize = Long.parseLong(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(pageSize));
					}
				} else if (fieldName.equalsIgnoreCase("usablePages")) {
					if (p_Attributes.getValue("value") != null) {
						usablePages = Long.parseLong(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(usablePages));
					}
				} else if (fieldName.equalsIgnoreCase("usedPages")) {
					if (p_Attributes.getValue("value") != null) {
						usedPages = Long.parseLong(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(usedPages));
					}
				} else if (fieldName.equalsIgnoreCase("pctUtilized")) {
					// Percent fields parse as floats, so value="87.5" becomes Float 87.5. Integer
					// fields use Long.parseLong and would reject that text.
					if (p_Attributes.getValue("value") != null) {
						pctUtilized = Float.parseFloat(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Float(pctUtilized));
					}
				} else if (fieldName.equalsIgnoreCase("maxPctUtilized")) {
					if (p_Attributes.getValue("value") != null) {
						maxPctUtilized = Float.parseFloat(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Float(maxPctUtilized));
					}
				} else if (fieldName.equalsIgnoreCase("physicalVolumes")) {
					if (p_Attributes.getValue("value") != null) {
						physicalVolumes = Long.parseLong(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(physicalVolumes));
					}
				} else if (fieldName.equalsIgnoreCase("logPoolPages")) {
					if (p_Attributes.getValue("value") != null) {
						logPoolPages = Long.parseLong(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(logPoolPages));
					}
				} else if (fieldName.equalsIgnoreCase("logPoolPctUtil")) {
					if (p_Attributes.getValue("value") != null) {
						logPoolPctUtil = Float.parseFloat(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Float(logPoolPctUtil));
					}
				} else if (fieldName.equalsIgnoreCase("logPoolPctWait")) {
					if (p_Attributes.getValue("value") != null) {
						logPoolPctWait = Float.parseFloat(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Float(logPoolPctWait));
					}
				} else if (fieldName.equalsIgnoreCase("consumptionMb")) {
					// consumptionMb is the only field kept as a Double.
					if (p_Attributes.getValue("value") != null) {
						consumptionMb = Double.parseDouble(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Double(consumptionMb));
					}
				} else if (fieldName.equalsIgnoreCase("consumptionDate")) {
					if (p_Attributes.getValue("value") != null) {
						consumptionDate = Long.parseLong(p_Attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(consumptionDate));
					}
				}
			}

		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	/**
	 * End element callback for sax ContentHandler.
	 * 
	 * @param p_Uri
	 * @param p_LocalName
	 * @param p_QName
	 * @throws SAXException
	 */
	@Override
	public void endElement(String p_Uri, String p_LocalName, String p_QName)
			throws SAXException {

		// With no resolved device, every end event, including the one for log, is ignored.
		if (m_DeviceId <= 0)
			return;
		try {
			// The insert runs before the status update. If the insert fails as a duplicate, the
			// status update and the log line are both skipped, and only the counter moves.
			if (p_LocalName.equalsIgnoreCase("log")) {
				// insert data
				dbHandler.insertData(insertFields);
				dbHandler.updateCollectionStatus(m_DeviceId,"tsm_log");
				if(duplicateEntries>0){
					m_Logger.info(duplicateEntries+" duplicate entries found."+
					"Records were not inserted");
				}
			}
		} catch (SQLException se) {
			// Duplicates are spotted by the "Duplicate entry" text in the driver message. Any
			// other SQL error aborts the parse.
			if (se.getMessage().indexOf("Duplicate entry") == -1)
				throw new SAXException(se);
			else
				duplicateEntries++;
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	/**
	 * Character callback for sax ContentHandler.
	 * 
	 * @param p_Buffer
	 * @param p_Start
	 * @param p_Length
	 */
	@Override
	public void characters(char[] p_Buffer, int p_Start, int p_Length) {
		// The parser may deliver text in several chunks, so chunks are appended, not replaced.
		accumulator.append(p_Buffer, p_Start, p_Length);
	}

	protected boolean doRollup() {
		return false;
	}

}
