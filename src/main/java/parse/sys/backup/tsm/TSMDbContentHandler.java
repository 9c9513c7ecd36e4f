/*
 * Turns a TSM database-status XML document into rows of the tsm_db table, one row per db element.
 * A db start tag opens a new column map with the sample time and looks up the device from the
 * serverName attribute and the collectible's host. Each following Field element adds one named
 * value, parsed as a Long, Float or Integer, or as a string normalized for SQL. At the db end tag
 * the map is inserted through TSMDbDatabaseHandler and the collection status is updated, unless no
 * positive device id was found. SQL errors that report a duplicate entry are counted instead of
 * raised.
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

public class TSMDbContentHandler extends DefaultHandler implements
		BuModuleConstants {
	/**
	 * These fields keep the last value parsed for each metric, but only insertFields is sent to
	 * the database.
	 */
	private float pctUtilized;
	private float maxPctUtilized;
	private float buffPoolPages;
	private float totalBufferReq;
	private float cacheHitPct;
	private float cacheWaitPct;
	private float backupChgMb;
	private float backupChgPct;
	private int numBackupIncr;
	private long time;
	private long availSpaceMb;
	private long capacityMb;
	private long maxExtensionMb;
	private long maxReductionMb;
	private long pageSize;
	private long usablePages;
	private long usedPages;
	private long physicalVolumes;
	private long lastBackupDate;
	private String backupRunning;
	private String backupType;
	private String serverName;

	private TSMDbDatabaseHandler dbHandler = null;
	private static Logger m_Logger = Logger
			.getLogger(TSMDbContentHandler.class.getName());

	/**
	 * Cleared at every start tag and filled by characters.
	 */
	private StringBuffer accumulator = null;
	private Map insertFields = null;
	/**
	 * Counts duplicate inserts over the whole document, not per db element.
	 */
	private int duplicateEntries = 0;
	private boolean foundDevId = false;
	private List licDeviceIds = new ArrayList();
	private Collectible m_Collectible;
	/**
	 * Set only when a db element carries serverName; otherwise the value from an earlier element
	 * stays. It starts at 0, so endElement skips the element.
	 */
	int m_DeviceId;

	public TSMDbContentHandler(Collectible collectible) {
		dbHandler = TSMDbDatabaseHandler.getInstance();
		accumulator = new StringBuffer();
		m_Collectible = collectible;
	}

	public void startElement(String url, String localName, String qname,
			Attributes attributes) throws SAXException {
		try {
			accumulator.setLength(0);
			if ((localName.equalsIgnoreCase("db"))) {
				insertFields = new HashMap();
				// The time attribute is required: a missing or non-numeric value throws, and the
				// catch below wraps that in a SAXException.
				this.time = Long.parseLong(attributes.getValue("time"));
				insertFields.put("time", new Long(time));
				if ((attributes.getValue("deviceId")) != null) {
					;// do nothing
				}
				if ((attributes.getValue("serverName")) != null) {
					serverName = attributes.getValue("serverName");
					// The device id is added to the row only when positive; otherwise endElement
					// later drops the whole element.
					m_DeviceId = TSMMetadata.getTSMDeviceId(serverName,
							m_Collectible.getHost());
					if (m_DeviceId > 0)
						insertFields.put("deviceId", new Integer(m_DeviceId));
				}
			}
			// Field elements add to the map created by the enclosing db element; a Field before
			// any db fails with NullPointerException. Names are matched ignoring case, but each
			// key is stored exactly as spelled in the XML.
			if ((localName.equalsIgnoreCase("Field"))) {
				String fieldName = attributes.getValue("name");
				if ((fieldName.equalsIgnoreCase("availSpaceMb"))) {
					// A Field without a value attribute is skipped, and the column is left out of
					// the insert.
					if ((attributes.getValue("value")) != null) {
						this.availSpaceMb = Long.parseLong(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(availSpaceMb));
					}
				} else if ((fieldName.equalsIgnoreCase("capacityMb"))) {
					if ((attributes.getValue("value")) != null) {
						this.capacityMb = Long.parseLong(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(capacityMb));
					}
				} else if ((fieldName.equalsIgnoreCase("maxExtensionMb"))) {
					if ((attributes.getValue("value")) != null) {
						this.maxExtensionMb = Long.parseLong(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(maxExtensionMb));
					}
				} else if ((fieldName.equalsIgnoreCase("maxReductionMb"))) {
					if ((attributes.getValue("value")) != null) {
						this.maxReductionMb = Long.parseLong(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(maxReductionMb));
					}
				} else if ((fieldName.equalsIgnoreCase("pageSize"))) {
					if ((attributes.getValue("value")) != null) {
						this.pageSize = Long.parseLong(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(pageSize));
					}
				} else if ((fieldName.equalsIgnoreCase("usablePages"))) {
					if ((attributes.getValue("value")) != null) {
						this.usablePages = Long.parseLong(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(usablePages));
					}
				} else if ((fieldName.equalsIgnoreCase("usedPages"))) {
					if ((attributes.getValue("value")) != null) {
						this.usedPages = Long.parseLong(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(usedPages));
					}
				} else if ((fieldName.equalsIgnoreCase("pctUtilized"))) {
					if ((attributes.getValue("value")) != null) {
						this.pctUtilized = Float.parseFloat(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Float(pctUtilized));
					}
				} else if ((fieldName.equalsIgnoreCase("maxPctUtilized"))) {
					if ((attributes.getValue("value")) != null) {
						this.maxPctUtilized = Float.parseFloat(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Float(maxPctUtilized));
					}
				} else if ((fieldName.equalsIgnoreCase("physicalVolumes"))) {
					if ((attributes.getValue("value")) != null) {
						this.physicalVolumes = Long.parseLong(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(physicalVolumes));
					}
				} else if ((fieldName.equalsIgnoreCase("buffPoolPages"))) {
					if ((attributes.getValue("value")) != null) {
						this.buffPoolPages = Float.parseFloat(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Float(buffPoolPages));
					}
				} else if ((fieldName.equalsIgnoreCase("totalBufferReq"))) {
					if ((attributes.getValue("value")) != null) {
						this.totalBufferReq = Float.parseFloat(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Float(totalBufferReq));
					}
				} else if ((fieldName.equalsIgnoreCase("cacheHitPct"))) {
					if ((attributes.getValue("value")) != null) {
						this.cacheHitPct = Float.parseFloat(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Float(cacheHitPct));
					}
				} else if ((fieldName.equalsIgnoreCase("cacheWaitPct"))) {
					if ((attributes.getValue("value")) != null) {
						this.cacheWaitPct = Float.parseFloat(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Float(cacheWaitPct));
					}
				} else if ((fieldName.equalsIgnoreCase("backupRunning"))) {
					if ((attributes.getValue("value")) != null) {
						// String values are normalized because the insert statement is built from
						// the map values.
						this.backupRunning = DataManager.getInstance()
								.normalizeSQLString(
										attributes.getValue("value"));
						insertFields.put(fieldName, backupRunning);
					}
				} else if ((fieldName.equalsIgnoreCase("backupType"))) {
					if ((attributes.getValue("value")) != null) {
						this.backupType = DataManager.getInstance()
								.normalizeSQLString(
										attributes.getValue("value"));
						insertFields.put(fieldName, backupType);
					}
				} else if ((fieldName.equalsIgnoreCase("numBackupIncr"))) {
					if ((attributes.getValue("value")) != null) {
						this.numBackupIncr = Integer.parseInt(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Integer(numBackupIncr));
					}
				} else if ((fieldName.equalsIgnoreCase("backupChgMb"))) {
					if ((attributes.getValue("value")) != null) {
						this.backupChgMb = Float.parseFloat(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Float(backupChgMb));
					}
				} else if ((fieldName.equalsIgnoreCase("backupChgPct"))) {
					if ((attributes.getValue("value")) != null) {
						this.backupChgPct = Float.parseFloat(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Float(backupChgPct));
					}
				} else if ((fieldName.equalsIgnoreCase("lastBackupDate"))) {
					if ((attributes.getValue("value")) != null) {
						this.lastBackupDate = Long.parseLong(attributes
								.getValue("value"));
						insertFields.put(fieldName, new Long(lastBackupDate));
					}
				}
			}

		} catch (Exception e) {
			// Every parse or lookup failure reaches the parser as a SAXException, which stops the
			// parse.
			throw new SAXException(e);
		}
	}

	public void endElement(String url, String localName, String qname)
			throws SAXException {

		// While no positive device id is known, end tags do nothing, so no row and no status
		// update are written.
		if (m_DeviceId <= 0) {
			return;
		}

		try {
			if ((localName.equalsIgnoreCase("db"))) {

				// The collection status is updated only after the insert succeeds, because a
				// failed insert jumps straight to the catch.
				dbHandler.insertData(insertFields);
				dbHandler.updateCollectionStatus(m_DeviceId, "tsm_db");

				// The counter is incremented in the catch below, which skips this check, so the
				// warning reports duplicates from earlier db elements.
				if (duplicateEntries > 0) {
					m_Logger.warn(duplicateEntries
							+ " duplicate entries found."
							+ "Records were not inserted");
				}
			}
		} catch (SQLException e) {
			// Duplicates are recognized only by the text "Duplicate entry" in the driver message;
			// any other SQL error aborts the parse.
			if (e.getMessage().indexOf("Duplicate entry") == -1) {
				throw new SAXException(e);
			} else {
				duplicateEntries++;
			}
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	public void characters(char[] buffer, int start, int length) {
		accumulator.append(buffer, start, length);
	}

	/**
	 * Always returns false.
	 */
	protected boolean doRollup() {
		return false;
	}
}
