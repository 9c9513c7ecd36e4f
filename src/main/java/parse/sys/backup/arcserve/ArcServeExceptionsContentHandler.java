/*
 * Parses an ARCserve sessions XML stream with SAX and stores one row per exception element through
 * ArcServeExceptionsDatabaseHandler. The jobID comes from the root arcServeSessions element, and
 * the sessionID and startTime come from Field elements inside each session. These are held in
 * fields and copied into a new map when an exception element starts, so they must appear in the
 * document before the exceptions they apply to. The map is inserted when that exception element
 * ends. Duplicate-key failures are counted and skipped, and the closing root tag records the
 * collection status for ent_bu_exceptions.
 */
package parse.sys.backup.arcserve;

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
 * ArcServe Exceptions document handler
 *
 */
public class ArcServeExceptionsContentHandler
    extends DefaultHandler
                  implements BuModuleConstants
{
  /**
   * These values live for the whole parse and are only overwritten when a new value appears. A
   * session whose Field elements lack a value therefore passes on the previous session's sessionID
   * or startTime.
   */
  private int jobID;
  private int sessionID;
  private int clientDevId;
  private long time;
  private long startTime;
  private long exceptionNum;
  private String target;
  private String exception;
  private String dataSource;
  private String exceptionId;
  private String clientName;
  private ArcServeExceptionsDatabaseHandler dbHandler = null;
  private static Logger m_Logger = Logger.getLogger(ArcServeExceptionsContentHandler.class.getName());
  private StringBuffer accumulator = null;
  private Map insertFields = null;
  /**
   * Counts exceptions the database rejected as duplicates; the total is logged once, at the end of
   * the root element.
   */
  private int duplicateEntries = 0;
  private Collectible m_Collectible;
  public ArcServeExceptionsContentHandler(Collectible collectible)
  {
    super();
    dbHandler = ArcServeExceptionsDatabaseHandler.getInstance();
    accumulator = new StringBuffer();
    m_Collectible=collectible;
  }

  public void startElement(String namespaceURI, String localName, String qname,
                           Attributes attributes)
      throws SAXException
  {
      try
      {
      // Text buffered from an earlier element is discarded at every start tag.
      accumulator.setLength(0);
      if (localName.equalsIgnoreCase("arcServeSessions"))
      {
        if(attributes.getValue("jobID") != null)
          jobID = Integer.parseInt(attributes.getValue("jobID"));
      }
      if(localName.equalsIgnoreCase("session")){
        // This map gathers the session's values, but the next exception element replaces it before
        // any insert happens, so the exception rows get these values through the sessionID and
        // startTime fields instead.
        insertFields = new HashMap();
        insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
        insertFields.put("groupName", new Integer(jobID));
      }
      if (localName.equalsIgnoreCase("Field") )
      {
        String fieldName = attributes.getValue("name");
        // A Field element without a name attribute gives a null fieldName; the resulting exception
        // is wrapped as a SAXException by the catch below.
        if (fieldName.equalsIgnoreCase("sessionID"))
        {
          if(attributes.getValue("value") != null)
          {
            sessionID = Integer.parseInt(attributes.getValue("value"));
            insertFields.put("taskName", new Integer(sessionID));
          }
        }
        else if(fieldName.equalsIgnoreCase("startTime"))
        {   //Field name="startTime" value="1090808133"/>
          if(attributes.getValue("value") != null){
            startTime = Long.parseLong(attributes.getValue("value"));
            insertFields.put("time", new Long(startTime));
          }
        }
      }
      if (localName.equalsIgnoreCase("exception"))
      {

       // Each exception starts with a new map so one exception's attributes cannot carry over to
       // the next. An attribute that is absent leaves its key out of the insert rather than
       // storing null.
       insertFields = new HashMap();
       insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
       insertFields.put("groupName", new Integer(jobID));
       insertFields.put("taskName", new Integer(sessionID));
       insertFields.put("time", new Long(startTime));
       if(attributes.getValue("number") != null){
         exceptionNum = Long.parseLong(attributes.getValue("number"));
         insertFields.put("exceptionNum", new Long(exceptionNum));
       }
       if(attributes.getValue("message1") != null){
         exception=DataManager.getInstance().normalizeSQLString(attributes.getValue("message1"));
         insertFields.put("exceptionMessage",exception);
       }
       if(attributes.getValue("exceptionId") != null){
         exceptionId=DataManager.getInstance().normalizeSQLString(attributes.getValue("exceptionId"));
         insertFields.put("exceptionId", exceptionId);
       }
       if(attributes.getValue("client") != null){
         clientName=DataManager.getInstance().normalizeSQLString(attributes.getValue("client"));
         insertFields.put("clientName", clientName);
       }
      }

    }
    catch (Exception e)
    {
      // Any failure here, such as a non-numeric jobID, number or value attribute, is wrapped as a
      // SAXException, which ends the parse.
      throw new SAXException(e);
    }

  }

  public void endElement(java.lang.String namespaceURI, java.lang.String localName,
                         java.lang.String qName)
      throws SAXException
  {
    final String METHOD_NAME = "endElement()";
    String insert = null;
    try
    {
      if (localName.equalsIgnoreCase("arcServeSessions"))
      {
        dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "ent_bu_exceptions");
        if(duplicateEntries > 0) {
          m_Logger.info(duplicateEntries + " duplicate entries found.Records were not inserted");
        }
      }
      else if(localName.equalsIgnoreCase("exception")){
        // The map built at this exception's start tag is written as soon as its end tag arrives,
        // so each exception is inserted separately.
        dbHandler.insertData(insertFields);
      }
    }
    catch(SQLException e){
      // Only errors whose message contains "Duplicate entry" are absorbed and counted. Any other
      // SQL error aborts the parse.
      if(e.getMessage().indexOf("Duplicate entry") == -1) {
          throw new SAXException(e);
      }
      duplicateEntries ++;
      return;
    }
    catch (Exception e)
    {
      throw new SAXException(e);
    }
  }

  /**
   * Accepts only Integer values; null or any other type, such as a Long holding 5, causes an
   * IllegalStateException that names the key.
   */
  protected int getIntegerValue(Object v, String key) throws IllegalStateException{
    if(!(v instanceof Integer))
      throw new IllegalStateException("Non-Integer object " + v + "for " + key );
    int intValue = 0;
    intValue = ((Integer) v).intValue();
    return intValue;
  }

 }
