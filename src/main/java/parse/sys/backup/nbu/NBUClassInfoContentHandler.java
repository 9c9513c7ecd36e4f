/*
 * Turns a streamed XML report of backup class settings into one database row per ClassInfo
 * element. A ClassInfos start element supplies a time that is stamped, with the collectible's
 * device id, on every row that follows. Each ClassInfo start opens a fresh column map, and its
 * Field children fill it. Its end element hands the map to NBUClassInfoDatabaseHandler, which
 * updates or inserts the row. The closing archive element records the collection status. Rows
 * rejected with a duplicate-entry SQL error are counted rather than aborting the parse.
 */
package parse.sys.backup.nbu;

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

public class NBUClassInfoContentHandler extends DefaultHandler implements BuModuleConstants
{
  /**
   * Taken once per content handler and reused for every row and for the final status update.
   */
  private NBUClassInfoDatabaseHandler dbHandler = null;

  private static Logger m_Logger = Logger.getLogger(NBUClassInfoContentHandler.class.getName());

  private Collectible m_Collectible;

  private Map m_InsertFields = null;

  /**
   * Counts rows rejected with a duplicate-entry SQLException during this handler's parse; it is
   * only logged when the archive element ends.
   */
  private int duplicateEntries=0;

  /**
   * Last parsed value of each flag or number; true/false flags are held as 1 or 0 because that is
   * how they go into the map.
   */
  private int followNFS, compress, pri, encrypt, dr, crossMP, 
              isActive, tir, blockInc, secInfo, ifrfr, stream;


  /**
   * Set from the ClassInfos element and copied into every later row map; it stays 0 if a ClassInfo
   * arrives before any ClassInfos start.
   */
  private long time, maxJobsPerClass;


  /**
   * Text values, each passed through DataManager.normalizeSQLString before it is stored.
   */
  private String className, rcmd, bcmd, classKey, pool, residence, clientType, proxy, maxFragSize;

  public NBUClassInfoContentHandler(Collectible collectible)
  {
    super();

    dbHandler = NBUClassInfoDatabaseHandler.getInstance();

    m_Collectible = collectible;
  }
  //
  // SAX2 ContentHandler interface
  //

  /** Receive notification of the start of an element. */
  public void startElement(String url, String localName, String qname, Attributes attributes)
   throws SAXException
  {
    try {

      // A missing time attribute makes Long.parseLong throw, which the catch below turns into a
      // SAXException. A map is also opened here, so a Field outside any ClassInfo still has
      // somewhere to go.
      if(localName.equalsIgnoreCase("ClassInfos"))
      {
        time = Long.parseLong(attributes.getValue("time"));
        m_InsertFields = new HashMap();

        m_InsertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
        m_InsertFields.put("time", new Long(time));
      }

      if(localName.equalsIgnoreCase("ClassInfo"))
      {
        // A new map per class keeps one class's fields out of the next; columns whose Field is
        // absent are simply missing keys, and the database handler fills defaults for many of
        // them.
        m_InsertFields = new HashMap();

        m_InsertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
        m_InsertFields.put("time", new Long(time));
      }

      if(localName.equalsIgnoreCase("Field"))
      {
        // A Field with no name attribute throws a NullPointerException here, which is wrapped
        // below. Names match case-insensitively, the first matching branch wins, unknown names are
        // ignored, and a missing value attribute leaves that key out of the map.
        String fieldName = attributes.getValue("name");
        if(fieldName.equalsIgnoreCase("class"))
        {
          if(attributes.getValue("value") != null)
          {
            className = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
            // Stored under className, one of the keys the database handler uses to find an
            // existing row.
            m_InsertFields.put( "className", className);
          }
        } 
      
        else if(fieldName.equalsIgnoreCase("rcmd"))
        {
          if(attributes.getValue("value") != null)
          {
            rcmd = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
            m_InsertFields.put(fieldName, rcmd);
          }
        } 
        else if(fieldName.equalsIgnoreCase("bcmd"))
        {
          if(attributes.getValue("value") != null)
          {
            bcmd = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
            m_InsertFields.put(fieldName, bcmd);
          }
        } 
        else if(fieldName.equalsIgnoreCase("key"))
        {    
          if(attributes.getValue("value") != null)
          {
            classKey = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
            // The incoming name key is stored under the classKey column name.
            m_InsertFields.put("classKey", classKey);
          }
        } 
        else if(fieldName.equalsIgnoreCase("pool"))
        {
          if(attributes.getValue("value") != null)
          {
            pool = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
            m_InsertFields.put(fieldName, pool);
          }
        } 
        else if(fieldName.equalsIgnoreCase("residence"))
        {
          if(attributes.getValue("value") != null)
          {
            residence = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
            m_InsertFields.put(fieldName, residence);
          }
        } 
        else if(fieldName.equalsIgnoreCase("clientType"))
        {
          if(attributes.getValue("value") != null)
          {
            clientType = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
            m_InsertFields.put(fieldName, clientType);
          }
        } 
        else if(fieldName.equalsIgnoreCase("followNFS"))
        {
          if(attributes.getValue("value") != null)
          {
            // Only "true", in any case, gives 1: "TRUE" becomes 1, while "false", "yes" or "1"
            // become 0. The other flag branches below use the same rule.
            if(attributes.getValue("value").equalsIgnoreCase("true"))
              followNFS = 1;
            else
              followNFS = 0;
            m_InsertFields.put(fieldName, new Integer(followNFS));
          }
        } 
        else if(fieldName.equalsIgnoreCase("compress"))
        {
          if(attributes.getValue("value") != null)
          {
            if(attributes.getValue("value").equalsIgnoreCase("true"))
              compress = 1;
            else
              compress = 0;
            m_InsertFields.put(fieldName, new Integer(compress));
          }
        } 
        else if(fieldName.equalsIgnoreCase("pri"))
        {
          if(attributes.getValue("value") != null)
          {
            // A non-numeric value such as "high" throws NumberFormatException, which ends the
            // parse as a SAXException.
            pri = Integer.parseInt(attributes.getValue("value"));
            m_InsertFields.put(fieldName, new Integer(pri));
          }
        } 
        else if(fieldName.equalsIgnoreCase("proxy"))
        {
          if(attributes.getValue("value") != null)
          {
            proxy = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
            m_InsertFields.put(fieldName, proxy);
          }
        } 
        else if(fieldName.equalsIgnoreCase("encrypt"))
        {
          if(attributes.getValue("value") != null)
          {
            if(attributes.getValue("value").equalsIgnoreCase("true"))
              encrypt = 1;
            else
              encrypt = 0;
            m_InsertFields.put(fieldName, new Integer(encrypt));
          }
        } 
        else if(fieldName.equalsIgnoreCase("dr"))
        {
          if(attributes.getValue("value") != null)
          {
            dr = Integer.parseInt(attributes.getValue("value"));
            m_InsertFields.put(fieldName, new Integer(dr));
          }
        } 
        else if(fieldName.equalsIgnoreCase("maxJobsPerClass"))
        {
          if(attributes.getValue("value") != null)
          {
            // Parsed as a long, so the database handler reads it back as a Long.
            maxJobsPerClass = Long.parseLong(attributes.getValue("value"));
            m_InsertFields.put(fieldName, new Long(maxJobsPerClass));
          }
        } 
        else if(fieldName.equalsIgnoreCase("crossMP"))
        {
          if(attributes.getValue("value") != null)
          {
            if(attributes.getValue("value").equalsIgnoreCase("true"))
              crossMP = 1;
            else
              crossMP = 0;
            m_InsertFields.put(fieldName, new Integer(crossMP));
          }
        } 
        else if(fieldName.equalsIgnoreCase("maxFragSize"))
        {
          if(attributes.getValue("value") != null)
          {
            // Kept as normalized text rather than parsed as a number.
            maxFragSize = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
            m_InsertFields.put(fieldName, maxFragSize);
          }
        } 
        else if(fieldName.equalsIgnoreCase("active"))
        {
          if(attributes.getValue("value") != null)
          {
            if(attributes.getValue("value").equalsIgnoreCase("true"))
              isActive = 1;
            else
              isActive = 0;
            // The incoming active field is stored under the isActive column name.
            m_InsertFields.put("isActive", new Integer(isActive));
          }
        } 
        else if(fieldName.equalsIgnoreCase("TIR"))
        {
          if(attributes.getValue("value") != null)
          {
            if(attributes.getValue("value").equalsIgnoreCase("true"))
              tir = 1;
            else
              tir = 0;
            m_InsertFields.put(fieldName, new Integer(tir));
          }
        } 
        else if(fieldName.equalsIgnoreCase("blockInc"))
        {
          if(attributes.getValue("value") != null)
          {
            if(attributes.getValue("value").equalsIgnoreCase("true"))
              blockInc = 1;
            else
              blockInc = 0;
            m_InsertFields.put(fieldName, new Integer(blockInc));
          }
        } 
        else if(fieldName.equalsIgnoreCase("secInfo"))
        {
          if(attributes.getValue("value") != null)
          {
            if(attributes.getValue("value").equalsIgnoreCase("true"))
              secInfo = 1;
            else
              secInfo = 0;
            m_InsertFields.put(fieldName, new Integer(secInfo));
          }
        } 
        else if(fieldName.equalsIgnoreCase("ifrfr"))
        {
          if(attributes.getValue("value") != null)
          {
            if(attributes.getValue("value").equalsIgnoreCase("true"))
              ifrfr = 1;
            else
              ifrfr = 0;
            m_InsertFields.put(fieldName, new Integer(ifrfr));
          }
        } 
        else if(fieldName.equalsIgnoreCase("stream"))
        {
          if(attributes.getValue("value") != null)
          {
            if(attributes.getValue("value").equalsIgnoreCase("true"))
              stream = 1;
            else
              stream = 0;
            m_InsertFields.put(fieldName, new Integer(stream));
          }
        } 
      }
    }catch(Exception e)
    {
      // Every failure, including parse and null errors, is rethrown as a SAXException so the SAX
      // parser stops and reports it.
      throw new SAXException(e);
    }
  }

  /**
   * Process the end of the element.
   */
  public void endElement(String url, String localName, String qname)
    throws SAXException
  {
    String insert = null;

    try
    {
      // The archive end marks the nbu_class_info collection as done for this device, after every
      // ClassInfo row has been handled.
      if (localName.equalsIgnoreCase("archive"))
      {
        dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "nbu_class_info");
        if (duplicateEntries > 0)
        {
          m_Logger.info(duplicateEntries + " duplicate entries found." +
                        "Records were not inserted");
        }
      } else  if (localName.equalsIgnoreCase("ClassInfo"))
      {
        // Writes the class collected since the matching ClassInfo start; a Field seen after this
        // but before the next ClassInfo would land in the same map.
        dbHandler.insertData(m_InsertFields);
      
      }
    }
   catch(SQLException se)
    {
      // Duplicates are recognised only by the text "Duplicate entry" in the driver's message. They
      // are counted and parsing goes on; any other SQL error aborts the parse.
      if (se.getMessage().indexOf("Duplicate entry") == -1)
        throw new SAXException(se);
      else
        duplicateEntries++;
    }

   catch(Exception e)
    {
      throw new SAXException(e);
    }
  }
}
