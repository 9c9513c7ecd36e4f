/*
 * SAX callback that reads a backup server's version from an XML document and writes it to the
 * devices row of the collectible's device. startElement captures the version from a VersionInfo
 * element whose name attribute is version, and endElement stores it when that element closes;
 * closing the archive element calls updateCollectionStatus for devices. The version and device id
 * are shared fields carried from the start callback to the end callback.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class NBUVersionInfoContentHandler extends DefaultHandler implements BuModuleConstants
{
    private String version = "N/A";
    private int deviceid;
    private Collectible m_Collectible = null;
    private NBUVersionInfoDatabaseHandler dbHandler = null;
    private Logger m_Logger = Logger.getLogger(NBUVersionInfoContentHandler.class
            .getName());

    public NBUVersionInfoContentHandler(Collectible collectible) {

        m_Collectible = collectible;
        dbHandler = NBUVersionInfoDatabaseHandler.getInstance();

    }

    public void startElement(String url, String localName, String qname,
            Attributes attributes) {

        // Every start tag resets the version to N/A and re-reads the device id, so a VersionInfo
        // without a value attribute stores N/A.
        version = "N/A";
        deviceid = m_Collectible.getDeviceId();
        if (localName.equalsIgnoreCase("VersionInfo")) {
            String fieldName = attributes.getValue("name");
            if (fieldName.equalsIgnoreCase("version")) {
                if (attributes.getValue("value") != null) {
                    version = DataManager.getInstance().normalizeSQLString(
                            attributes.getValue("value"));

                }
            }
        }
        m_Logger.info("NBUVersionInfoContentHandler VersionInfo startElement = "+version);
    }

    public void endElement(String url, String localName, String qname) {
        try {
            if (localName.equalsIgnoreCase("archive")) {
                dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "devices");
            }
            else if (localName.equalsIgnoreCase("VersionInfo")) {
                dbHandler.insertData(version, deviceid);
            }
        } catch (SQLException se) {
m_Logger.error("Caught SQLException in NBUVersionInfoContentHandler.endElement(): " + se);
        } catch (Exception e) {
            m_Logger.error("Caught Exception: " + e);
        }
    }

}
