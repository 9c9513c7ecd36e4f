/*
 * Replaces a device's rows in the bex_media table with the volumes read from a SAX stream. A
 * bexmedia element deletes the device's old rows and starts a map holding its time attribute and
 * the device id. It also adds that time to the collectible's sorted list of time stamps. Each
 * volume element trims the map back to those two keys and adds its volser. Field children then add
 * jukebox, slot, pool, last_written, status and state, and the close of the volume element inserts
 * the row. When archive closes, the handler records collection status, stores the list and logs
 * the duplicate count.
 */
package parse.sys.backup.bex;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BEXMediaContentHandler   extends DefaultHandler
    implements BuModuleConstants
{
    private static Logger m_Logger = Logger.getLogger(BEXMediaContentHandler.class.getName());

    /**
     * The -1 start value never reaches the database. slot enters the map only when a Field named
     * slot carries a value, so a volume without one has no slot column.
     */
    private int slot = -1;
    private long time;
    private long last_written;
    private String volser;
    private String jukebox;
    private String pool;
    private String status;
    private String state;
    private BEXMediaDatabaseHandler dbHandler = null;
    private StringBuffer accumulator=null;

    private Map insertFields = null;

    private int duplicateEntries = 0;

    private Collectible m_Collectible;

    /**
     * When the collectible already holds a list, this field points to that same list, so additions
     * made here change it directly.
     */
    private java.util.List m_TimeStamps = null;

    public  BEXMediaContentHandler(Collectible collectible)
    {
        dbHandler = BEXMediaDatabaseHandler.getInstance();

        accumulator=new StringBuffer();

        m_Collectible = collectible;

        m_TimeStamps = (java.util.List)m_Collectible.getObject();

        if (m_TimeStamps == null)
        {
            // When no list was stored, a new one is created. setObject at the close of archive is
            // what attaches it to the collectible.
            m_TimeStamps = new  java.util.ArrayList();
        }
    }


        public void startElement(String url, String localName, String qname,Attributes attributes) throws SAXException
        {
            try
            {
                //refresh the word accumulator
                accumulator.setLength(0);

                 if( localName.equalsIgnoreCase("bexmedia") )
                 {
                    insertFields = new java.util.HashMap();

                    //Delete all the old media info of this device
                    dbHandler.deleteOldMediaInfo(m_Collectible.getDeviceId());

                    // The delete above has already run, so a missing or non-numeric time attribute
                    // still removes the device's old rows before NumberFormatException is thrown
                    // and wrapped.
                    time = Long.parseLong( attributes.getValue("time") );

                    insertFields.put("time",new Long(time));

                    m_TimeStamps.add(new Long(time));
                    // The list is kept in ascending order. For example, [100, 300] plus 200
                    // becomes [100, 200, 300].
                    java.util.Collections.sort(m_TimeStamps);

                    insertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));
                 }
                 else if(  localName.equalsIgnoreCase("volume") )
                 {
                    // The map is trimmed back to time and deviceId so that columns from the
                    // previous volume do not carry over. For example, after a volume with slot 3,
                    // a following volume without a slot Field gets no slot column.
                    insertFields.keySet().retainAll(java.util.Arrays.asList(new Object[]{"time","deviceId"}));

                    if(  attributes.getValue("volser") != null)
                    {
                        volser = DataManager.getInstance().normalizeSQLString( attributes.getValue("volser") );

                        insertFields.put("volser",volser);
                    }
                 }
                 else  if( localName.equalsIgnoreCase("Field") )
                 {
                    // A missing name attribute leaves fieldName null and throws. Unknown names are
                    // skipped, and a Field without a value adds no column.
                    String fieldName = attributes.getValue("name");

                    if( fieldName.equalsIgnoreCase("jukebox") )
                    {
                        if(  attributes.getValue("value") != null)
                        {
                            jukebox = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                            insertFields.put(fieldName,jukebox);
                        }
                    }
                    else  if( fieldName.equalsIgnoreCase("slot") )
                    {
                        if(  attributes.getValue("value") != null)
                        {
                            // slot must fit in an int, and last_written below must fit in a long.
                            // Any other text throws NumberFormatException, which is wrapped as a
                            // SAXException.
                            slot = Integer.parseInt( attributes.getValue("value") );

                            insertFields.put(fieldName,new Integer(slot));
                        }

                    }
                    else  if( fieldName.equalsIgnoreCase("pool") )
                    {
                        if(  attributes.getValue("value") != null)
                        {
                            pool = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                            insertFields.put(fieldName,pool);
                        }

                    }
                    else  if( fieldName.equalsIgnoreCase("last_written") )
                    {
                        if(  attributes.getValue("value") != null)
                        {
                            last_written = Long.parseLong( attributes.getValue("value") );

                            insertFields.put(fieldName,new Long(last_written));
                        }
                    }
                    else  if( fieldName.equalsIgnoreCase("status") )
                    {
                        if(  attributes.getValue("value") != null)
                        {
                            status = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                            insertFields.put(fieldName,status);
                        }

                    }
                    else  if( fieldName.equalsIgnoreCase("state") )
                    {
                        if(  attributes.getValue("value") != null)
                        {
                            state = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                            insertFields.put(fieldName,state);
                        }

                    }

                 }

            }
            catch (Exception e)
             {
                throw new SAXException(e);
             }
        }

    public void endElement(String url, String localName, String qname) throws SAXException
      {
            String insert = null;

            try
            {
                if ( localName.equalsIgnoreCase("archive") )
                {
                    dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(),"bex_media");

                    //Time stamps must be setted
                    m_Collectible.setObject(m_TimeStamps);

                    if (duplicateEntries > 0)
                    {
                        m_Logger.info(duplicateEntries+" duplicate entries found.Records were not inserted");
                    }
                }
                else if ( localName.equalsIgnoreCase("volume") )
                {
                    // One row is inserted when each volume closes, from the shared time and
                    // deviceId plus the columns gathered inside that volume.
                    dbHandler.insertData(insertFields);
                }
            }
            catch (java.sql.SQLException e)
            {
                // Only a Duplicate entry message is tolerated: that row is skipped and counted.
                // Any other SQL error ends the parse.
                if (e.getMessage().indexOf("Duplicate entry") == -1)
                {
                    throw new SAXException(e);
                }
                else
                {
                    duplicateEntries++;
                }
            }
            catch(Exception e)
            {
                throw new SAXException(e);
            }
    }






    /**
     * Returns a fixed false. This handler performs no rollup.
     */
    protected boolean doRollup()
    {
        return false;
    }

}
