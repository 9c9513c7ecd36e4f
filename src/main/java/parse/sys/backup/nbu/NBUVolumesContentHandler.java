/*
 * SAX callback that converts the volume entries of a Volumes XML document into nbu_volumes rows
 * and then records tape usage for the device. A Volumes start tag seeds a shared field map with
 * device id and document time; Field tags add parsed or normalised values, each volume end passes
 * the map to NBUVolumesDatabaseHandler and resets the robot and expiration keys, and each media id
 * is collected once into a list. Closing archive calls updateCollectionStatus for nbu_volumes,
 * logs duplicate rejections and hands the media id list, device id and time to
 * NBUTapeUsageCalculator.
 */
package parse.sys.backup.nbu;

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

public class NBUVolumesContentHandler extends DefaultHandler implements BuModuleConstants
{

    private static Logger m_Logger = Logger
            .getLogger( NBUVolumesContentHandler.class.getName() );

    private NBUVolumesDatabaseHandler dbHandler = null;

    private Collectible m_Collectible;

    /**
     * Column-to-value map shared by all volumes of the document; it is created at the Volumes tag
     * and never cleared, so only the keys reset at volume end start fresh.
     */
    private Map m_InsertFields = null;

    /**
     * Count of volume inserts rejected with a Duplicate entry SQL error, logged at archive end.
     */
    private int m_DuplicateEntries = 0;

    /**
     * Distinct media ids in first-seen order across the whole document; contains keeps repeats out
     * with a linear scan.
     */
    private List m_tapeNames = new ArrayList();

    // Time tag associated with this backup file
    // and attributes or other data
    private int mounts;

    /**
     * Scalar copies of the last parsed values; time holds the latest Volumes tag's time and is
     * reused at archive end.
     */
    private long time, firstMount, lastMounted, maxMounts, created, assigned,
            expiration, robotNumber, robotSlot;

    private String mediaType, vpool, vgroup, mid, robotType, robotControlHost,
            expirationStrVal;

    public NBUVolumesContentHandler(Collectible collectible) {

        dbHandler = NBUVolumesDatabaseHandler.getInstance();
        this.m_Collectible = collectible;
    }

    public void startElement(String url, String localName, String qname,
            Attributes attributes) throws SAXException {

        try {

            if ( localName.equalsIgnoreCase( "Volumes" ) ) {
                // A missing or non-numeric time attribute throws and surfaces as a SAXException.
                time = Long.parseLong( attributes.getValue( "time" ) );
                m_InsertFields = new HashMap();
                m_InsertFields.put( "deviceId", new Integer( m_Collectible
                        .getDeviceId() ) );

                m_InsertFields.put( "time", new Long( time ) );

             }

            if ( localName.equalsIgnoreCase( "Field" ) ) {
                // Field tags need a prior Volumes tag or the put on the null map throws; keys are
                // the name attribute as written, and a Field without a value attribute changes
                // nothing.
                String fieldName = attributes.getValue( "name" );

                if ( fieldName.equalsIgnoreCase( "mid" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        mid = DataManager.getInstance().normalizeSQLString(
                                attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, mid );
                        // Recording the id here, not at volume end, lists a tape even if its row
                        // is later rejected as a duplicate.
                        if ( !m_tapeNames.contains( mid ) )
                            m_tapeNames.add( mid );
                    }

                }
                else if ( fieldName.equalsIgnoreCase( "mediaType" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        mediaType = DataManager.getInstance().normalizeSQLString(
                                attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, mediaType );
                    }

                }
                else if ( fieldName.equalsIgnoreCase( "vpool" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        vpool = DataManager.getInstance().normalizeSQLString(
                                attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, vpool );
                    }

                }

                else if ( fieldName.equalsIgnoreCase( "mounts" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        // mounts is parsed as an int while the other numeric fields are longs, so
                        // a value above Integer.MAX_VALUE, such as 3000000000, fails the whole
                        // parse.
                        mounts = Integer.parseInt( attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, new Integer( mounts ) );
                    }

                }
                else if ( fieldName.equalsIgnoreCase( "firstMount" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        firstMount = Long.parseLong( attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, new Long( firstMount ) );
                    }
                }
                else if ( fieldName.equalsIgnoreCase( "lastMounted" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        lastMounted = Long.parseLong( attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, new Long( lastMounted ) );
                    }
                }
                else if ( fieldName.equalsIgnoreCase( "maxMounts" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        maxMounts = Long.parseLong( attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, new Long( maxMounts ) );
                    }
                }

                else if ( fieldName.equalsIgnoreCase( "vgroup" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        vgroup = DataManager.getInstance().normalizeSQLString(
                                attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, vgroup );
                    }

                }
                else if ( fieldName.equalsIgnoreCase( "created" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        created = Long.parseLong( attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, new Long( created ) );
                    }
                }
                else if ( fieldName.equalsIgnoreCase( "assigned" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        assigned = Long.parseLong( attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, new Long( assigned ) );
                    }
                }
                else if ( fieldName.equalsIgnoreCase( "expiration" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        expirationStrVal = attributes.getValue( "value" );
                        // Any value not exactly 13 characters long is stored as 0: 1234567890
                        // becomes 0, while a 13-digit value is parsed unchanged; a 13-character
                        // value that is not a number still throws.
                        if ( expirationStrVal.length() != 13 ) {
                            expirationStrVal = "0";
                        }
                        expiration = Long.parseLong( expirationStrVal );
                        m_InsertFields
                                .put( fieldName, new Long( expiration ) );
                    }
                }
                else if ( fieldName.equalsIgnoreCase( "robotType" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        robotType = DataManager.getInstance().normalizeSQLString(
                                attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, robotType );
                    }
                }
                else if ( fieldName.equalsIgnoreCase( "robotNumber" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        robotNumber = Long.parseLong( attributes.getValue( "value" ) );
                        m_InsertFields
                                .put( fieldName, new Long( robotNumber ) );
                    }
                }
                else if ( fieldName.equalsIgnoreCase( "robotSlot" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        robotSlot = Long.parseLong( attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, new Long( robotSlot ) );
                    }
                }
                else if ( fieldName.equalsIgnoreCase( "robotControlHost" ) ) {
                    if ( attributes.getValue( "value" ) != null ) {
                        robotControlHost = DataManager.getInstance().normalizeSQLString(
                                attributes.getValue( "value" ) );
                        m_InsertFields.put( fieldName, robotControlHost );
                    }
                }

            }

        } catch ( Exception e ) {
            // Every parse or map failure, NumberFormatException included, is wrapped so the SAX
            // parser stops.
            throw new SAXException( e );
        }

    }

    public void endElement(String url, String localName, String qname)
            throws SAXException {
        try {
            if ( localName.equalsIgnoreCase( "archive" ) ) {
                // If the status update throws, the tape usage step below is skipped.
                dbHandler.updateCollectionStatus( m_Collectible.getDeviceId(),
                        "nbu_volumes" );
                if ( m_DuplicateEntries > 0 ) {
                    m_Logger.info( m_DuplicateEntries
                            + " duplicate entries found."
                            + "Records were not inserted" );
                }
                // Runs once per document with the full list of media ids and the time of the last
                // Volumes tag.
                NBUTapeUsageCalculator.insertTapeInfo(m_tapeNames,m_Collectible
                .getDeviceId(),time);
            }

            else if ( localName.equalsIgnoreCase( "volume" ) ) {

                // A Duplicate entry error here jumps to the catch and skips the reset below, so
                // that volume's robot and expiration values stay in the map.
                dbHandler.insertData( m_InsertFields );
                // Robot fields and expiration are reset to empty or 0 so a following volume that
                // omits them does not inherit them; other keys such as mediaType or vgroup are not
                // reset and carry over.
                robotType = "";
                robotControlHost = "";
                robotNumber = 0L;
                robotSlot = 0L;
                expiration = 0L;
                m_InsertFields.put( "robotType", robotType );
                m_InsertFields.put( "robotNumber", new Long( robotNumber ) );
                m_InsertFields.put( "robotControlHost", robotControlHost );
                m_InsertFields.put( "robotSlot", new Long( robotSlot ) );
                m_InsertFields.put( "expiration", new Long( expiration ) );

            }
        } catch ( SQLException se ) {

            // Only a Duplicate entry message is counted and skipped; any other SQL error ends
            // parsing as a SAXException.
            if ( se.getMessage().indexOf( "Duplicate entry" ) == -1 )
                throw new SAXException( se );
            else
                m_DuplicateEntries++;
        } catch ( Exception e ) {

            throw new SAXException( e );
        }
    }

}
