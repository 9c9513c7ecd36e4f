/*
 * Turns the SAX events of a media list into one nbu_media row per media element. The medialist
 * element's time attribute is kept in a field and stamped, with the device id, into a fresh map at
 * each media start. Each Field element inside that media adds its name and value to the map. At
 * the media's end, NBUMediaDatabaseHandler.insertData writes the map. At the archive's end, the
 * collection status is updated. The handler depends on element order: medialist before media, and
 * media before its Fields, since time and the map carry over between events.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the NBUMedia archive (medialist/medias/media/Field, one media per line of
 * bpmedialist -l): each media element becomes one nbu_media row of the device, stamped with the
 * medialist time.
 */
public class NBUMediaContentHandler extends DefaultHandler implements BuModuleConstants
{

    private static Logger m_Logger = Logger.getLogger( NBUMediaContentHandler.class
            .getName() );

    /** Times in ms and the amount in MB. */
    private static final List LONG_FIELDS = Arrays.asList( new String[] { "alloc", "lw",
            "exp", "lr", "mb" } );

    /** Image counts and the number of restores. */
    private static final List INT_FIELDS = Arrays.asList( new String[] { "ni", "unexp", "res" } );

    /**
     * Created once per handler through getInstance, which returns a new object on every call.
     */
    private NBUMediaDatabaseHandler dbHandler = null;

    private Collectible m_Collectible;

    /**
     * Holds the row of the media being read; a Field arriving before any media would find it null,
     * and the put would fail as a SAXException.
     */
    private Map m_InsertFields = null;

    /**
     * Counts inserts rejected with a "Duplicate entry" message; it is only reported when the
     * archive ends.
     */
    private int m_DuplicateEntries = 0;

    // Time tag associated with this media list
    private long time;

    public NBUMediaContentHandler(Collectible collectible) {

        dbHandler = NBUMediaDatabaseHandler.getInstance();
        this.m_Collectible = collectible;
    }

    public void startElement(String url, String localName, String qname,
            Attributes attributes) throws SAXException {

        try {
            // Matching uses localName, which SAX fills only when the parser is namespace aware.
            if ( localName.equalsIgnoreCase( "medialist" ) ) {
                // A missing or non-numeric time attribute throws NumberFormatException, which
                // surfaces as a SAXException at the catch below.
                time = Long.parseLong( attributes.getValue( "time" ) );
            }
            else if ( localName.equalsIgnoreCase( "media" ) ) {
                // A fresh map per media, so an omitted field (mb) does not carry over.
                m_InsertFields = new HashMap();
                // Stored as Integer because NBUMediaDatabaseHandler.insertData casts deviceId to
                // Integer for the delete.
                m_InsertFields.put( "deviceId", new Integer( m_Collectible.getDeviceId() ) );
                m_InsertFields.put( "time", new Long( time ) );
            }
            else if ( localName.equalsIgnoreCase( "Field" ) ) {
                String fieldName = attributes.getValue( "name" );
                String value = attributes.getValue( "value" );

                // A Field without a value attribute is skipped, so that column is left out of the
                // insert altogether.
                if ( value != null ) {
                    // For example, mb="2048" becomes Long 2048, ni="3" becomes Integer 3, and any
                    // other name, such as mid, becomes a normalized SQL string; a non-numeric
                    // value in a numeric field aborts the parse.
                    if ( LONG_FIELDS.contains( fieldName ) )
                        m_InsertFields.put( fieldName, new Long( Long.parseLong( value ) ) );
                    else if ( INT_FIELDS.contains( fieldName ) )
                        m_InsertFields.put( fieldName, new Integer( Integer.parseInt( value ) ) );
                    else
                        m_InsertFields.put( fieldName, DataManager.getInstance()
                                .normalizeSQLString( value ) );
                }
            }
        } catch ( Exception e ) {
            throw new SAXException( e );
        }
    }

    public void endElement(String url, String localName, String qname)
            throws SAXException {
        try {
            if ( localName.equalsIgnoreCase( "archive" ) ) {
                // Runs once, after every media of the archive has been written.
                dbHandler.updateCollectionStatus( m_Collectible.getDeviceId(), "nbu_media" );
                if ( m_DuplicateEntries > 0 ) {
                    m_Logger.info( m_DuplicateEntries + " duplicate entries found."
                            + "Records were not inserted" );
                }
            }
            else if ( localName.equalsIgnoreCase( "media" ) ) {
                // Written at the media's end so that all of its Fields are already in the map.
                dbHandler.insertData( m_InsertFields );
            }
        } catch ( SQLException se ) {
            // Duplicate-key failures are counted and the parse goes on; any other SQL error stops
            // it.
            if ( se.getMessage().indexOf( "Duplicate entry" ) == -1 )
                throw new SAXException( se );
            else
                m_DuplicateEntries++;
        } catch ( Exception e ) {
            throw new SAXException( e );
        }
    }

}
