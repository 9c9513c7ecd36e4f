/*
 * Reads a Legato device-information XML stream through SAX callbacks and writes one leg_dev_info
 * row for each DeviceInformation element. startElement collects column values into the shared
 * insertFields map. The DeviceInformationSet element seeds time and deviceId, each
 * DeviceInformation start trims the map back to those two keys, and each recognised Field adds one
 * value. endElement sends the map to LegatoDeviceInfoDatabaseHandler when a DeviceInformation
 * closes and counts inserts rejected as duplicates. On the closing archive element it records the
 * collection status and logs that count. The set element must open before any DeviceInformation so
 * that every row carries time and deviceId.
 */
package parse.sys.backup.legato;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LegatoDeviceInfoContentHandler
  extends DefaultHandler
  implements BuModuleConstants    
{
  /**
   * Holds the last value parsed for each recognised Field. Each one is overwritten by the next
   * device that supplies it and keeps the previous device's value when a device omits it. The row
   * itself is built from insertFields, not from these fields.
   */
  private float volume_default_cap_;
  private int targetSession_;
  private int volume_err_number_;
  private int accesses_;
  private int access_weight_;
  private int consecutiveErrors_;
  private int maxConsecutiveErr_;
  private int saveLockout_;
  private int saveMountTimeout_;
  private int volume_block_size_;
  private long time;
  private String mediaType_;
  private String enabled_;
  private String readOnly_;
  private String mediaFamily_;
  private String message_;
  private String volumeName_;
  private String writeEnabled_;
  private String volumePool_;
  private String volumeId_;
  private String cleanRequired_;
  private String cleanInterval_;
  private String dateLastCleaned_;
  private String auto_media_management_;
  private String autoDetectedId_;
  private String connectionMessage_;
  private String connection_process_id_;
  private String connection_status_;
  private String description_;
  private String eventTag_;
  private String hardWareId_;
  private String jukeboxDevice_;
  private String logicName_;
  private String logicFamily_;
  private String logicType_;
  private String longVolumeId_;
  private String ndmp_;
  private String operationArg_;
  private String sharedDevice_;
  private String remoteUser_;
  private String name;
  private String comment;
  private int maxSessions;
  private String parentJukeBox;
  private String dedicatedStorageNode;
  private String tapeAlertCritical;
  private String tapeAlertWarning;
  private String tapeAlertInformation;

  private String hostName;

  /**
   * Maps column names to values for the row being built. startElement fills it and endElement
   * hands it to the database handler, so it is state shared across callbacks and across rows, with
   * time and deviceId kept for the whole set.
   */
  private Map insertFields = null;
  private Collectible m_Collectible;
  /**
   * Counts DeviceInformation inserts whose SQLException message contained "Duplicate entry". It
   * only grows during the handler's life and is reported when archive closes.
   */
  private int duplicateEntries = 0;
  private StringBuffer accumulator = null;
  /**
   * Obtained once in the constructor. getInstance builds a new handler on each call, so this
   * content handler has its own.
   */
  private LegatoDeviceInfoDatabaseHandler dbHandler = null; 
  private Logger m_Logger;
  
  /**
   * The collectible's getDeviceId supplies the deviceId column of every row. It is read in
   * startElement and again when archive closes.
   */
  public LegatoDeviceInfoContentHandler(Collectible collectible) {
    super(); 
    m_Logger = Logger.getLogger(LegatoDeviceInfoContentHandler.class.getName());
    accumulator = new StringBuffer();
    m_Collectible = collectible;
    dbHandler = LegatoDeviceInfoDatabaseHandler.getInstance();
    insertFields = new HashMap();
  } 

  /**
   * Dispatches on the local name, compared case-insensitively, so "deviceinformation" and
   * "DeviceInformation" are treated alike. Elements with any other name leave the map untouched.
   */
  public void startElement(String url, String localName, String qname, Attributes attributes)
  {
    accumulator.setLength(0);
    
    if ( localName.equalsIgnoreCase("DeviceInformationSet") ){
      // The time attribute must be present and numeric. Long.parseLong throws
      // NumberFormatException on null or non-numeric text, nothing here catches it, and the parse
      // stops.
      time = Long.parseLong( attributes.getValue("time") );
      
      // These two keys survive the per-device reset below, so every row in the set shares this
      // time and deviceId. A second DeviceInformationSet replaces both.
      insertFields.put("time", new Long(time));
      insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
    }
    
    if ( localName.equalsIgnoreCase("DeviceInformation") ){
      // retainAll on the live key set removes every key except time and deviceId from the map
      // itself, so values from the previous device do not carry over. Example: device A supplied
      // volumeName_ and device B does not; after this line the map holds only time and deviceId,
      // and B's row has no volumeName_ column.
      insertFields.keySet().retainAll(Arrays.asList(new String[] {"time", "deviceId"}));
    }
    
    if ( localName.equalsIgnoreCase("Field") ) {
      // A Field without a name attribute yields null here, and the equalsIgnoreCase call below
      // then throws NullPointerException.
      String fieldName = (String) attributes.getValue("name");
            
      // Each branch matches the name case-insensitively but stores it under fieldName exactly as
      // written in the XML, so a Field named "MediaType_" goes into the map under "MediaType_". A
      // branch runs only when the value attribute exists; otherwise the key stays absent for this
      // device. Names that match no branch are ignored.
      if ( fieldName.equalsIgnoreCase("mediaType_") ){
        if( attributes.getValue("value") != null ){
          // String values go through DataManager.normalizeSQLString before they are stored; the
          // numeric fields below skip that step.
          mediaType_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,mediaType_);
        }
      }
      else if ( fieldName.equalsIgnoreCase("enabled_") ){ 
        if( attributes.getValue("value") != null ) {
          enabled_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,enabled_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("readOnly_") ){  
        if( attributes.getValue("value") != null ) { 
          readOnly_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,readOnly_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("targetSession_") ){  
        if( attributes.getValue("value") != null ) {  
          // Integer fields are parsed with Integer.parseInt, so a value such as "12.5" or ""
          // throws NumberFormatException out of startElement.
          targetSession_ = Integer.parseInt( attributes.getValue("value") );
          insertFields.put(fieldName,new Integer(targetSession_));
        }
      } 
      else if ( fieldName.equalsIgnoreCase("mediaFamily_") ){  
        if( attributes.getValue("value") != null ) { 
          mediaFamily_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,mediaFamily_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("message_") ){
        if( attributes.getValue("value") != null ) {   
          message_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,message_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("volumeName_") ){ 
        if( attributes.getValue("value") != null ) {   
          volumeName_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,volumeName_);
        }
      }
      else if ( fieldName.equalsIgnoreCase("writeEnabled_") ){   
        if( attributes.getValue("value") != null ) { 
          writeEnabled_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,writeEnabled_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("volumePool_") ){ 
        if( attributes.getValue("value") != null ) {   
          volumePool_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,volumePool_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("volumeId_") ){   
        if( attributes.getValue("value") != null ) { 
          volumeId_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,volumeId_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("volume_block_size_") ){
        if( attributes.getValue("value") != null ) {   
          volume_block_size_ = Integer.parseInt( attributes.getValue("value") );
          insertFields.put(fieldName,new Integer(volume_block_size_));
        }
      } 
      else if ( fieldName.equalsIgnoreCase("volume_default_cap_") ){ 
        if( attributes.getValue("value") != null ) {   
          // This is the only floating-point column. Float.parseFloat accepts "1.5" and also "2",
          // which is stored as 2.0.
          volume_default_cap_ = Float.parseFloat( attributes.getValue("value") );
          insertFields.put(fieldName,new Float(volume_default_cap_));
        }
      } 
      else if ( fieldName.equalsIgnoreCase("volume_err_number_") ){
        if( attributes.getValue("value") != null ) {   
          volume_err_number_ = Integer.parseInt( attributes.getValue("value") );
          insertFields.put(fieldName,new Integer(volume_err_number_));
        }
      } 
      else if ( fieldName.equalsIgnoreCase("cleanRequired_") ){
        if( attributes.getValue("value") != null ) {   
          cleanRequired_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,cleanRequired_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("cleanInterval_") ){ 
        if( attributes.getValue("value") != null ) {    
          cleanInterval_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,cleanInterval_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("dateLastCleaned_") ){ 
        if( attributes.getValue("value") != null ) {    
          dateLastCleaned_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,dateLastCleaned_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("accesses_") ){ 
        if( attributes.getValue("value") != null ) { 
          accesses_ = Integer.parseInt( attributes.getValue("value") );
          insertFields.put(fieldName,new Integer(accesses_));
        }
      } 
      else if ( fieldName.equalsIgnoreCase("access_weight_") ){  
        if( attributes.getValue("value") != null ) {
          access_weight_ = Integer.parseInt( attributes.getValue("value") );
          insertFields.put(fieldName,new Integer(access_weight_));
        }
      } 
      else if ( fieldName.equalsIgnoreCase("auto_media_management_") ){ 
        if( attributes.getValue("value") != null ) {   
          auto_media_management_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,auto_media_management_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("autoDetectedId_") ){ 
        if( attributes.getValue("value") != null ) {   
          autoDetectedId_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,autoDetectedId_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("connectionMessage_") ){ 
        if( attributes.getValue("value") != null ) {   
          connectionMessage_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,connectionMessage_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("connection_process_id_") ){ 
        if( attributes.getValue("value") != null ) {   
          connection_process_id_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,connection_process_id_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("connection_status_") ){ 
        if( attributes.getValue("value") != null ) {   
          connection_status_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,connection_status_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("consecutiveErrors_") ){ 
        if( attributes.getValue("value") != null ) { 
          consecutiveErrors_ = Integer.parseInt( attributes.getValue("value") );
          insertFields.put(fieldName,new Integer(consecutiveErrors_));
        }
      } 
      else if ( fieldName.equalsIgnoreCase("description_") ){ 
        if( attributes.getValue("value") != null ) {   
          description_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,description_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("eventTag_") ){ 
        if( attributes.getValue("value") != null ) {   
          eventTag_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,eventTag_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("hardWareId_") ){ 
        if( attributes.getValue("value") != null ) {   
          hardWareId_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,hardWareId_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("jukeboxDevice_") ){ 
        if( attributes.getValue("value") != null ) {   
          jukeboxDevice_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,jukeboxDevice_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("logicName_") ){  
        if( attributes.getValue("value") != null ) {  
          logicName_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,logicName_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("logicFamily_") ){ 
        if( attributes.getValue("value") != null ) {   
          logicFamily_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,logicFamily_); 
        }
      } 
      else if ( fieldName.equalsIgnoreCase("logicType_") ){ 
        if( attributes.getValue("value") != null ) {   
          logicType_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,logicType_); 
        }
      } 
      else if ( fieldName.equalsIgnoreCase("longVolumeId_") ){ 
        if( attributes.getValue("value") != null ) {   
          longVolumeId_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,longVolumeId_); 
        }
      } 
      else if ( fieldName.equalsIgnoreCase("maxConsecutiveErr_") ){ 
        if( attributes.getValue("value") != null ) { 
          maxConsecutiveErr_ = Integer.parseInt( attributes.getValue("value") );
          insertFields.put(fieldName,new Integer(maxConsecutiveErr_));
        }
      } 
      else if ( fieldName.equalsIgnoreCase("ndmp_") ){ 
        if( attributes.getValue("value") != null ) {   
          ndmp_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,ndmp_); 
        }
      } 
      else if ( fieldName.equalsIgnoreCase("operationArg_") ){ 
        if( attributes.getValue("value") != null ) {   
          operationArg_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,operationArg_); 
        }
      } 
      else if ( fieldName.equalsIgnoreCase("saveLockout_") ){ 
        if( attributes.getValue("value") != null ) { 
          saveLockout_ = Integer.parseInt( attributes.getValue("value") );
          insertFields.put(fieldName,new Integer(saveLockout_));
        }
      } 
      else if ( fieldName.equalsIgnoreCase("saveMountTimeout_") ){ 
        if( attributes.getValue("value") != null ) { 
          saveMountTimeout_ = Integer.parseInt( attributes.getValue("value") );
          insertFields.put(fieldName,new Integer(saveMountTimeout_));
        }
      } 
      else if ( fieldName.equalsIgnoreCase("sharedDevice_") ){ 
        if( attributes.getValue("value") != null ) {   
          sharedDevice_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,sharedDevice_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("remoteUser_") ){ 
        if( attributes.getValue("value") != null ) {   
          remoteUser_ = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,remoteUser_);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("name_") ){ 
        if( attributes.getValue("value") != null ) {   
          name = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put("name",name);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("comment") ){ 
        if( attributes.getValue("value") != null ) {   
          comment = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,comment);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("parentJukeBox") ){ 
        if( attributes.getValue("value") != null ) {   
          parentJukeBox = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,parentJukeBox);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("dedicatedStorageNode") ){ 
        if( attributes.getValue("value") != null ) {   
          dedicatedStorageNode = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,dedicatedStorageNode);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("tapeAlertCritical") ){ 
        if( attributes.getValue("value") != null ) {   
          tapeAlertCritical = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,tapeAlertCritical);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("tapeAlertWarning") ){ 
        if( attributes.getValue("value") != null ) {   
          tapeAlertWarning = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,tapeAlertWarning);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("tapeAlertInformation") ){ 
        if( attributes.getValue("value") != null ) {   
          tapeAlertInformation = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName,tapeAlertInformation);
        }
      } 
      else if ( fieldName.equalsIgnoreCase("maxSessions") ) {
        if( attributes.getValue("value") != null ) {
          maxSessions = Integer.parseInt(attributes.getValue("value"));
          insertFields.put(fieldName, new Integer(maxSessions));
        }
      } 
      else if ( fieldName.equalsIgnoreCase("hostName") ) {
        if( attributes.getValue("value") != null ) {
          hostName = (String) DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
          insertFields.put(fieldName, hostName);
        }
      }
    } //End of Field
  }

  /**
   * Acts on two closing tags: DeviceInformation inserts the current row, and archive finishes the
   * run. Exceptions from either are caught here, so a failed insert skips only that device and
   * parsing continues.
   */
  public void endElement(String url, String localName, String qname)
  {
    String insert = null;
    
    try {
      if ( localName.equalsIgnoreCase("archive") ) {
        // Called with this table's name once the whole archive has been read. It runs even when
        // some inserts failed.
        dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(),"leg_dev_info");
        // The count covers every DeviceInformation seen in this handler's lifetime, so with three
        // rejected rows the log reads "3 duplicate entries found. Records were not inserted".
        if ( duplicateEntries > 0 ) {
          m_Logger.info( duplicateEntries + " duplicate entries found. Records were not inserted");
        }
      }
      else if ( localName.equalsIgnoreCase("DeviceInformation") ) {
        // The map is passed as it is and reset only when the next DeviceInformation starts. The
        // row therefore contains exactly the values added by Fields since that start, plus time
        // and deviceId.
        dbHandler.insertData(insertFields);
      }
    }
    catch (SQLException se){
      // Duplicates are recognised only by the text "Duplicate entry" in the driver's message. Any
      // other SQLException, including other constraint failures, is logged as an error instead of
      // being counted.
      if ( (se.getMessage()).indexOf("Duplicate entry") != -1 ) {
        duplicateEntries++;
      }
      else {
        m_Logger.error("Caught SQLException in LegatoDeviceInfoContentHandler.endElement(): " + se);
      }
    }
    catch (Exception e){
      // Catches everything else thrown by the handler calls, such as the IllegalAccessException or
      // NoSuchFieldException declared by insertData, and logs it without rethrowing.
      m_Logger.error("Caught Exception: " + e);
    }
  }
}
