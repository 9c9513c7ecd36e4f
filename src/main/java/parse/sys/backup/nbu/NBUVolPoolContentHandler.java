/*
 * SAX callback that turns the pool entries of a VolPools XML document into nbu_pool rows for the
 * collectible's device. A VolPools start tag creates a shared field map seeded with device id and
 * the document time; each pool start trims the map back to those two keys, Field tags add
 * normalised values, and each pool end hands the map to NBUVolPoolDatabaseHandler for an insert or
 * update. Closing archive calls updateCollectionStatus for nbu_pool and logs how many rows failed
 * as duplicates.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NBUVolPoolContentHandler extends DefaultHandler implements BuModuleConstants
{

    private static Logger m_Logger = Logger.getLogger(NBUVolPoolContentHandler.class
            .getName());

    private NBUVolPoolDatabaseHandler dbHandler = null;

    private Collectible m_Collectible;

    /**
     * Column-to-value map reused across pools; it stays null until a VolPools tag is seen.
     */
    private Map m_InsertFields = null;

    /**
     * Count of inserts rejected with a Duplicate entry SQL error; reported once at archive end.
     */
    private int m_DuplicateEntries = 0;

    // Time tag associated with this backup file
    private long time;

    private String num;

    private String pool;

    private String descr;

    private String host;

    private String user;

    private String poolGroup;

    public NBUVolPoolContentHandler(Collectible collectible) {

        dbHandler = NBUVolPoolDatabaseHandler.getInstance();
        this.m_Collectible = collectible;
    }

    public void startElement(String url, String localName, String qname,
            Attributes attributes) throws SAXException {

        try {

            if (localName.equalsIgnoreCase("VolPools")) {
                // The time attribute must be a number; a missing or non-numeric value throws and
                // is wrapped as a SAXException below.
                time = Long.parseLong(attributes.getValue("time"));
                m_InsertFields = new HashMap();
                m_InsertFields.put("deviceId", new Integer(m_Collectible
                        .getDeviceId()));

                m_InsertFields.put("time", new Long(time));

            }

            if (localName.equalsIgnoreCase("pool") && m_InsertFields != null) {
                // Dropping every key except deviceId and time keeps a field from one pool from
                // leaking into the next pool that omits it.
                m_InsertFields.keySet().retainAll(
                        Arrays.asList(new Object[] { "deviceId", "time" }));
            }

            if (localName.equalsIgnoreCase("Field")) {
                // Field tags need a prior VolPools tag, otherwise the put on the null map throws;
                // a Field without a value attribute leaves its key unset.
                String fieldName = attributes.getValue("name");

                if (fieldName.equalsIgnoreCase("num")) {
                    if (attributes.getValue("value") != null) {
                        num = DataManager.getInstance().normalizeSQLString(
                                attributes.getValue("value"));
                        // The key is the name attribute exactly as written, since the match
                        // ignores case, while the database handler reads lowercase keys such as
                        // num.
                        m_InsertFields.put(fieldName, num);
                    }

                }
                else if (fieldName.equalsIgnoreCase("pool")) {
                    if (attributes.getValue("value") != null) {
                        pool = DataManager.getInstance().normalizeSQLString(
                                attributes.getValue("value"));
                        m_InsertFields.put(fieldName, pool);
                    }

                }

                else if (fieldName.equalsIgnoreCase("descr")) {
                    if (attributes.getValue("value") != null) {
                        descr = DataManager.getInstance().normalizeSQLString(
                                attributes.getValue("value"));
                        m_InsertFields.put(fieldName, descr);
                    }

                }
                else if (fieldName.equalsIgnoreCase("host")) {
                    if (attributes.getValue("value") != null) {
                        host = DataManager.getInstance().normalizeSQLString(
                                attributes.getValue("value"));
                        m_InsertFields.put(fieldName, host);
                    }

                }
                else if (fieldName.equalsIgnoreCase("user")) {
                    if (attributes.getValue("value") != null) {
                        user = DataManager.getInstance().normalizeSQLString(
                                attributes.getValue("value"));
                        m_InsertFields.put(fieldName, user);
                    }
                }
                else if (fieldName.equalsIgnoreCase("group")) {
                    if (attributes.getValue("value") != null) {
                        poolGroup = DataManager.getInstance().normalizeSQLString(
                                attributes.getValue("value"));
                        // The group field is stored under poolGroup, the key the database handler
                        // reads for its update.
                        m_InsertFields.put("poolGroup", poolGroup);
                    }
                }

            }

        } catch (Exception e) {
            throw new SAXException(e);
        }

    }

    public void endElement(String url, String localName, String qname)
            throws SAXException {
        try {
            if (localName.equalsIgnoreCase("archive")) {
                dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "nbu_pool");
                if (m_DuplicateEntries > 0) {
                    m_Logger.info(m_DuplicateEntries
                            + " duplicate entries found."
                            + "Records were not inserted");
                }
            }

            else if (localName.equalsIgnoreCase("pool")) {

                dbHandler.insertData(m_InsertFields);

            }
        } catch (SQLException se) {
            // Only a Duplicate entry message is counted and skipped; any other SQL error stops
            // parsing as a SAXException.
            if (se.getMessage().indexOf("Duplicate entry") == -1)
                throw new SAXException(se);
            else
                m_DuplicateEntries++;
        } catch (Exception e) {

            throw new SAXException(e);
        }
    }

}
