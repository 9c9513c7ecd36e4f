/*
 * Reads a Legato directive XML stream through SAX and refreshes the leg_directive_info rows of one
 * device. When DirectiveInformationSet opens, the device's existing rows are deleted. Each
 * DirectiveInformation close then inserts the name and directive collected from its Field
 * elements. The closing archive element records the collection status and logs how many inserts
 * were rejected as duplicates. All values flow through the shared insertFields map.
 */
package parse.sys.backup.legato;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;
import com.tektools.utils.StringUtils;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LegatoDirectiveInfoContentHandler
  extends DefaultHandler
  implements BuModuleConstants    
{
  private String name;
  private String directive;
  private long   time;

  private Map insertFields = null;
  private Collectible m_Collectible = null;
  private int duplicateEntries = 0;
  private StringBuffer accumulator = null;
  private LegatoDirectiveInfoDatabaseHandler dbHandler = null; 
  private Logger m_Logger;
  
  public LegatoDirectiveInfoContentHandler(Collectible collectible) {
    super(); 
    m_Logger = Logger.getLogger(LegatoDirectiveInfoContentHandler.class.getName());
    accumulator = new StringBuffer();
    m_Collectible = collectible;
    dbHandler = LegatoDirectiveInfoDatabaseHandler.getInstance();
    insertFields = new HashMap();
  } 

  public void startElement(String url, String localName, String qname, Attributes attributes)
  {
    accumulator.setLength(0);
    // Put on every start tag, so the map always holds deviceId before any insert.
    insertFields.put( "deviceId", new Integer(m_Collectible.getDeviceId()) );

    if ( localName.equalsIgnoreCase("DirectiveInformationSet") ){
       time = Long.parseLong( attributes.getValue("time") );
      
       insertFields.put("time", new Long(time));
       // Deleting before any insert makes each archive replace the device's previous directives
       // rather than add to them. A failure is logged and parsing goes on, so the new rows are
       // then inserted alongside the old ones.
       try {
          dbHandler.deleteExistingDirectives(String.valueOf( (Integer) insertFields.get("deviceId") ));
       }
       catch (NoSuchFieldException ne){
          m_Logger.error(ne);
       }
       catch (SQLException se){
          m_Logger.error(se);
       }
       catch (Exception e){
          m_Logger.error(e);
       }
    }
    else if ( localName.equalsIgnoreCase("Field") ) {
       // The map is never cleared in this handler, so a DirectiveInformation that lacks a name or
       // directive Field reuses the previous record's value.
       String fieldName = (String) attributes.getValue("name");
            
       if ( fieldName.equalsIgnoreCase("name") ){
          name = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put("name",name);
       }
       if ( fieldName.equalsIgnoreCase("directive") ){
          directive = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          // Turns each two-character backslash-n sequence into a real line break; for example,
          // "a\nb" written literally in the XML becomes two lines.
          directive = StringUtils.replaceString(directive,"\\n","\n");
          insertFields.put("directive",directive);
       }      
    } //End of Field
  }

  public void endElement(String url, String localName, String qname)
  {
    String insert = null;
    
    try {
      // Duplicates are counted by the "Duplicate entry" message text, and other errors are logged,
      // so one failed insert does not stop the parse.
      if ( localName.equalsIgnoreCase("archive") ) {
        dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(),"leg_directive_info");
        if ( duplicateEntries > 0 ) {
          m_Logger.info( duplicateEntries + " duplicate entries found. Records were not inserted");
        }
      }
      else if ( localName.equalsIgnoreCase("DirectiveInformation") ) {
        dbHandler.insertData(insertFields);
      }
    }
    catch (SQLException se){
      if ( (se.getMessage()).indexOf("Duplicate entry") != -1 ) {
        duplicateEntries++;
      }
      else {
        m_Logger.error("Caught SQLException in LegatoDirectiveInfoContentHandler.endElement(): " + se);
      }
    }
    catch (Exception e){
      m_Logger.error("Caught Exception: " + e);
    }
  }
}
