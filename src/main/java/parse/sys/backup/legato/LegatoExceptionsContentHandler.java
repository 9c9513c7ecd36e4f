/*
 * SAX handler that turns the lgtexceptions archive into ent_bu_exceptions rows. The start tags of
 * group, client and saveset elements set fields. Each exception start tag copies those fields into
 * a new field map, and the exception's end tag inserts that map through the database handler. The
 * archive's end tag then updates the collection status for the device, so each exception takes the
 * values of the group, client and saveset most recently opened.
 */
package parse.sys.backup.legato;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the lgtexceptions archive (legatoSaveGroups/group/client/saveset/exceptions/exception) and
 * writes one ent_bu_exceptions row per exception through LegatoExceptionsDatabaseHandler: group
 * name and ID, client, saveset as task name, exception number, time and message. The collection
 * status is updated when the archive ends.
 */
public class LegatoExceptionsContentHandler extends DefaultHandler implements BuModuleConstants {

	private Logger m_Logger = Logger.getLogger(LegatoExceptionsContentHandler.class.getName());
	private Collectible m_Collectible = null;
	private LegatoExceptionsDatabaseHandler dbHandler = null;
	private Map insertFields = null;
	/**
	 * Counts inserts rejected because the row already exists. It is only logged at the archive's
	 * end and is never reset, so a reused handler adds up across archives.
	 */
	private int duplicateEntries = 0;

	/**
	 * Context from the most recent group, client and saveset elements. A group start clears only
	 * the group fields, so the client and saveset values stay until their own next element.
	 */
	private String groupName;
	private String groupId;
	private String clientName;
	private String taskName;

	public LegatoExceptionsContentHandler(Collectible collectible)
	{
		m_Collectible = collectible;
		dbHandler = LegatoExceptionsDatabaseHandler.getInstance();
	}

	public void startElement(String url, String localName, String qname, Attributes attributes) throws SAXException
	{
		try {
			if (localName.equalsIgnoreCase("group")) {
				groupName = null;
				groupId = null;
				if (attributes.getValue("name") != null)
					groupName = DataManager.getInstance().normalizeSQLString(attributes.getValue("name"));
				if (attributes.getValue("ID") != null)
					groupId = DataManager.getInstance().normalizeSQLString(attributes.getValue("ID"));
			}
			else if (localName.equalsIgnoreCase("client")) {
				clientName = null;
				if (attributes.getValue("name") != null)
					clientName = DataManager.getInstance().normalizeSQLString(attributes.getValue("name"));
			}
			else if (localName.equalsIgnoreCase("saveset")) {
				taskName = null;
				if (attributes.getValue("name") != null)
					taskName = DataManager.getInstance().normalizeSQLString(attributes.getValue("name"));
			}
			else if (localName.equalsIgnoreCase("exception")) {
				// A fresh row per exception: the database handler changes the map it is given.
				insertFields = new HashMap();
				// Only deviceId is always set. A missing attribute leaves its key out of the map
				// instead of storing a null.
				insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
				if (groupName != null)
					insertFields.put("groupName", groupName);
				if (groupId != null)
					insertFields.put("groupId", groupId);
				if (clientName != null)
					insertFields.put("clientName", clientName);
				if (taskName != null)
					insertFields.put("taskName", taskName);
				// A number or time that is not numeric makes the constructor throw, and the catch
				// below wraps that in a SAXException that goes up to the parser.
				if (attributes.getValue("number") != null)
					insertFields.put("exceptionNum", new Integer(attributes.getValue("number")));
				if (attributes.getValue("time") != null)
					insertFields.put("time", new Long(attributes.getValue("time")));
				if (attributes.getValue("value") != null)
					insertFields.put("exceptionMessage", DataManager.getInstance().normalizeSQLString(attributes.getValue("value")));
			}
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	public void endElement(String url, String localName, String qname) throws SAXException
	{
		try {
			if (localName.equalsIgnoreCase("archive")) {
				// Runs once the whole archive has been read, after the rows of all the exceptions
				// it contains.
				dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "ent_bu_exceptions");
				if (duplicateEntries > 0)
					m_Logger.info(duplicateEntries + " duplicate entries found. Records were not inserted");
			}
			else if (localName.equalsIgnoreCase("exception")) {
				// Inserts the map built at this exception's start tag.
				dbHandler.insertData(insertFields);
			}
		} catch (SQLException se) {
			// Duplicate rows are recognised by the text of the driver's message and only counted,
			// and any other failure is logged. Neither case rethrows, so parsing goes on and later
			// exceptions are still inserted.
			if (se.getMessage().indexOf("Duplicate entry") != -1)
				duplicateEntries++;
			else
				m_Logger.error("Caught SQLException in LegatoExceptionsContentHandler.endElement(): " + se);
		} catch (Exception e) {
			m_Logger.error("Caught Exception: " + e);
		}
	}
}
