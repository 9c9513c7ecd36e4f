package mod.sys.backup.legato;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.GeneralStorageProfilerXmlSerializer;
import mod.sys.backup.util.StringUtil;
import mod.sys.backup.util.Writer;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class NsrFileParser implements LegatoXMLConstants, Legato{
  
  private static Logger m_logger=Logger.getLogger(NsrFileParser.class.getName());
  
  protected static final String _FILENAME_NSR_RES_ = "nsr.res";
  protected static final String _FILENAME_NSRJB_RES_ = "nsrjb.res";
  
  public static final String _TYPE_NSR_SCHEDULE_ = "NSR schedule";
  public static final String _TYPE_NSR_POOL_ = "NSR pool";
  public static final String _TYPE_NSR_CLIENT_ = "NSR client";
  public static final String _TYPE_NSR_DEVICE_ = "NSR device";
  public static final String _TYPE_NSR_GROUP_ = "NSR group";
  public static final String _TYPE_NSR_DIRECTIVE_ = "NSR directive";
  public static final String _TYPE_NSR_JUKEBOX_ = "NSR jukebox";
  
  public static final String _TYPE_NSR="NSR";
  public static final String _NSR_TYPE_ = "type";
  
  //fields of NSR
  public static final String _NSR_NAME_ = "name";
  public static final String _NSR_PERIOD_ = "period";
  public static final String _NSR_ACTION_ = "action";
  
  //fields of nsrpool
  public static final String _NSR_AUTO_MEDIA_VERIFY_ = "auto media verify";
  public static final String _NSR_CLIENTS_ ="clients";
  public static final String _NSR_DEVICES_ = "devices";
  public static final String _NSR_ENABLED_ ="enabled";
  public static final String _NSR_GROUPS_ ="groups";
  public static final String _NSR_LABEL_TEMPLATE_ = "label template";
  public static final String _NSR_LEVELS_ ="levels";
  public static final String _NSR_POOL_TYPE_ = "pool type";
  public static final String _NSR_RECYCLE_FROM_OTHER_POOLS_ = "Recycle from other pools";
  public static final String _NSR_RECYCLE_TO_OTHER_POOLS_= "Recycle to other pools";
  public static final String _NSR_SAVE_SETS_ ="save sets";
  public static final String _NSR_STORE_INDEX_ENTRIES_ = "store index entries";
  public static final String _NSR_VOLUME_TYPE_PREFERENCE_ = "volume type preference";
  public static final String _NSR_RESOURCE_IDENTIFIER_ = "resource identifier";
  
  //fields of nsrdevice
  public static final String _NSR_ACCESS_WEIGHT_ = "access weight";
  public static final String _NSR_ACCESS_ = "accesses";
  public static final String _NSR_AUTO_MEDIA_MANAGEMENT_ = "auto media management";
  public static final String _NSR_AUTODETECT_ID_ = "autodetect id";
  public static final String _NSR_CLEANING_INTERVAL_ = "cleaning interval";
  public static final String _NSR_CLEANING_REQUIRED_ = "cleaning required";
  public static final String _NSR_CONNECTION_MESSAGE_ = "connection message";
  public static final String _NSR_CONNECTION_PROCESS_ID_ = "connection process id";
  public static final String _NSR_CONNECTION_STATUS_ = "connection status";
  public static final String _NSR_CONSECUTIVE_ERRORS_ = "consecutive errors";
  public static final String _NSR_DATE_LAST_CLEANED_ = "date last cleaned";
  public static final String _NSR_DESCRIPTION_ = "description";
  public static final String _NSR_EVENT_TAG_ = "event tag";
  public static final String _NSR_HARDWARE_ID_ = "hardware id";
  public static final String _NSR_JUKEBOX_DEVICE_ = "jukebox device";
  public static final String _NSR_LOGICAL_FAMILY_ = "logical family";
  public static final String _NSR_LOGICAL_NAME_ = "logical name";
  public static final String _NSR_LOGICAL_TYPE_ = "logical type";
  public static final String _NSR_LONG_VOLUME_ID_ = "long volume id";
  public static final String _NSR_MAX_CONSECUTIVE_ERRORS_ = "max consecutive errors";
  public static final String _NSR_MEDIA_FAMILTY_ = "media family";
  public static final String _NSR_MEDIA_TYPE_ = "media type";
  public static final String _NSR_NDMP_ = "ndmp";
  public static final String _NSR_OPERATION_ARG_ = "operation arg";
  public static final String _NSR_REMOTE_USER_ = "remote user";
  public static final String _NSR_SAVE_LOCKOUT_ = "save lockout";
  public static final String _NSR_SAVE_MOUNT_TIMEOUT_ = "save mount timeout";
  public static final String _NSR_SHARED_DEVICES_ = "shared devices";
  public static final String _NSR_TARGET_SESSIONS_ = "target sessions";
  public static final String _NSR_VOLUME_BLOCK_SIZE_ = "volume block size";
  public static final String _NSR_VOLUME_DEFAULT_CAPACITY_ = "volume default capacity";
  public static final String _NSR_VOLUME_ERROR_NUMBER_ = "volume error number";
  public static final String _NSR_VOLUME_ID_ = "volume id";
  public static final String _NSR_VOLUME_NAME_ = "volume name";
  public static final String _NSR_VOLUME_POOL_ = "volume pool";
  public static final String _NSR_WRITE_ENABLED_ = "write enabled";
  public static final String _NSR_PARENT_JUKEBOX_ = "parent jukebox";
  public static final String _NSR_DEVICE_COMMENT_ = "comment";
  public static final String _NSR_MAX_SESSIONS_ = "max sessions";
  public static final String _NSR_DEDICATED_STORAGE_NODE_ = "dedicated storage node";
  public static final String _NSR_TAPE_ALERT_CRITICAL_ = "TapeAlert Critical";
  public static final String _NSR_TAPE_ALERT_WARNING_= "TapeAlert Warning";
  public static final String _NSR_TAPE_ALERT_INFORMATION_ = "TapeAlert Information";
  
  //fields of nsrclient
  public static final String NSR_HOSTNAME_ = "hostname";
  public static final String _NSR_ALIASES_ = "aliases";
  public static final String _NSR_APPLICATION_INFORMATION_ = "application information";
  public static final String _NSR_ARCHIVE_SERVICES_ = "archive services";
  public static final String _NSR_ARCHIVE_USERS_ = "archive users";
  public static final String _NSR_BACKUP_COMMAND_ = "backup command";
  public static final String _NSR_BROWSE_POLICY_ = "browse policy";
  public static final String _NSR_CLIENT_OS_TYPE_ = "client OS type";
  public static final String _NSR_CLONE_STORAGE_NODES_ = "clone storage nodes";
  public static final String _NSR_CPUS_ = "CPUs";
  public static final String _NSR_DIRECTIVE_ = "directive";
  public static final String _NSR_ENABLER_IN_USE_ = "enabler in use";
  public static final String _NSR_EXECUTABLE_PATH_ = "executable path";
  public static final String _NSR_GROUP_ = "group";
  public static final String _NSR_INDEX_PATH_ = "index path";
  public static final String _NSR_LICENSED_APPLICATIONS_ = "licensed applications";
  public static final String _NSR_NETWORKER_VERSION_ = "NetWorker version";
  public static final String _NSR_OWNER_NOTIFICATION_ = "owner notification";
  public static final String _NSR_PARALLELISM_ = "parallelism";
  public static final String _NSR_PRIORITY_ = "priority";
  public static final String _NSR_REMOTE_ACCESS_ = "remote access";
  public static final String _NSR_RETENTION_POLICY_ = "retention policy";
  public static final String _NSR_SAVE_SET_ = "save set";
  public static final String _NSR_SCHEDULE_ = "schedule";
  public static final String _NSR_SERVER_NETWORK_INTERFACE_ = "server network interface";
  public static final String _NSR_STORAGE_NODES_ = "storage nodes";
  
  //fields of nsrgroup
  public static final String _NSR_AUTORESTART_ = "autorestart";
  public static final String _NSR_ATUOSTART_ = "autostart";
  public static final String _NSR_CLIENT_RETRIES_ = "client retries";
  public static final String _NSR_CLONE_POOL_ = "clone pool";
  public static final String _NSR_CLONES_ = "clones";
  public static final String _NSR_COMPLETION_ = "completion";
  public static final String _NSR_FORCE_INCREMENTAL_ = "force incremental";
  public static final String _NSR_INACTIVITY_TIMEOUT_ = "inactivity timeout";
  public static final String _NSR_INTERVAL_ = "interval";
  public static final String _NSR_LAST_START_ = "last start";
  public static final String _NSR_LEVEL_ = "level";
  public static final String _NSR_MIGRATION_CLONE_POOL_ = "migration clone pool";
  public static final String _NSR_OPTIONS_ = "options";
  public static final String _NSR_PRINTER_ = "printer";
  public static final String _NSR_SCHEDULE_TIME_ = "schedule time";
  public static final String _NSR_SAVEGRP_PARALLELISTM_ = "savegrp parallelism";
  public static final String _NSR_START_TIME_ = "start time";
  public static final String _NSR_WORKLIST_ = "work list";
  public static final String _NSR_COMMENT_= "comment";
 
  
  //Root Elements of ScheduleInformation
  public static final String _NSR_XML_ROOT_SCHEDULE_INFORMATION_SET_ = "ScheduleInformationSet"; 
  public static final String _NSR_XML_ELE_SCHEDULE_INFORMATION_ = "ScheduleInformation";
  
  //Root Elements of PoolInformation
  public static final String _NSR_XML_ROOT_POOL_INFORMATION_SET_ = "PoolInfomationSet";
  public static final String _NSR_XML_ELE_POOL_INFORMATION_ = "PoolInformation";
  
  //Root elements of ClientInformation
  public static final String _NSR_XML_ROOT_CLIENT_INFORMATION_SET_ = "ClientInfomationSet";
  public static final String _NSR_XML_ELE_CLIENT_INFORMATION_ = "ClientInformation";
  
  // Root elements of DeviceInformation
  public static final String _NSR_XML_ROOT_DEVICE_INFORMATION_SET_ = "DeviceInformationSet";
  public static final String _NSR_XML_ELE_DEVICE_INFORMATION_ = "DeviceInformation";
  
  // Root elements of DirectiveInformation
  public static final String _NSR_XML_ROOT_DIRECTIVE_INFORMATION_SET_ = "DirectiveInformationSet";
  public static final String _NSR_XML_ELE_DIRECTIVE_INFORMATION_ = "DirectiveInformation";
  
  //Root elements of GroupInformation
  public static final String _NSR_XML_ROOT_GROUP_INFORMATION_SET_ = "GroupInformationSet";
  public static final String _NSR_XML_ELE_GROUP_INFORMATION_ = "GroupInformation";
  
  //Root elements of LegatoVersionInformation
  public static final String _NSR_XML_ROOT_VERSION_INFORMATION_SET = "VersionInformationSet";
  public static final String _NSR_XML_ELE_VERSION_INFORMATION = "VersionInformation";
  
  private static String[] invalidChars ={
    "\u0001","\u0002","\u0003","\u0004","\u0005","\u0006","\u0007","\u0008","\u0010","\u0011","\u0012",
    "\u0013","\u0014","\u0015","\u0016","\u0017","\u0018","\u0019","\u001B","\u001C","\u001D","\u001E",
    "\u001F","\u007F"};
  
  protected Vector legatoPools_ = new Vector();
  protected Vector legatoSchedules_ = new Vector();
  // These hold the actual XML for pool and schedule info in nsr.res
  protected String poolInfoXml_;
  protected String scheduleInfoXml_;
  private StringBuffer m_strBuf=new StringBuffer();
  private String m_key="";
  private String m_value="";
  private final String CN="NsrFileParser";
  private Map m_Volumes = new HashMap();

  public NsrFileParser() {
    super();
  }
  
  public String getPoolInfoXml(){
    return poolInfoXml_;
  }
  
  public String getScheduleInfoXml(){
    return scheduleInfoXml_;
  }
  
  
  public void parseNsr(File res,GeneralStorageProfilerXmlSerializer xs,String resType)throws ParseException, IOException,SAXException, ParserConfigurationException{
    String methodTag=".parseNsr(): ";
    String line="";
    LineNumberReader lineReader=null;
    int number=0;
    m_logger.debug(CN+methodTag+"start of method");
    if(res==null){
      return;
    }
    try{
      if (resType.equals(_TYPE_NSR_JUKEBOX_)){
        m_Volumes=BackupLegatoImpl.getMediaInfo();
      }
      lineReader= new LineNumberReader(new FileReader(res));
      while((line=lineReader.readLine())!=null){
        number++;
        Hashtable keyValues=new Hashtable();
        while((line!=null)&&(!line.equals(""))){
          try{
            int semicolonIndex;
            if ((semicolonIndex=line.lastIndexOf(";"))!=-1){
              m_strBuf.append(line);
              int colonIndex=m_strBuf.toString().indexOf(":");
              if(colonIndex!=-1){
                m_key=m_strBuf.substring(0,colonIndex).trim();
                m_value=cleanForUnicodeCharacters(m_strBuf.substring(colonIndex+1,m_strBuf.length()-1));
                keyValues.put(m_key,m_value.trim());
                m_logger.debug("NsrFileParser.parseNsr() m_key -> "+ m_key+", m_value -> "+m_value);
                m_value="";
                m_key="";
                m_strBuf.setLength(0);
              }//end if colonIndex
            }//end if semicolonIndex
            else{
              if(resType.equals(_TYPE_NSR_DIRECTIVE_) && (line.indexOf("<<")==-1) && (line.indexOf(">>")==-1)){
                m_strBuf.append("     "+line);
              }
              else if(resType.equals(_TYPE_NSR_CLIENT_) && (line.indexOf(_NSR_RESOURCE_IDENTIFIER_)!=-1)){ //hack for client resource identifier
                m_strBuf.append(line);
                int colonIndex=m_strBuf.toString().indexOf(":");
                if(colonIndex!=-1){
                  m_key=m_strBuf.substring(0,colonIndex).trim();
                  m_value=cleanForUnicodeCharacters(m_strBuf.substring(colonIndex+1,m_strBuf.length()));
                  keyValues.put(m_key,m_value.trim());
                  m_logger.debug("NsrFileParser.parseNsr() m_key -> "+ m_key+", m_value -> "+m_value);
                  m_value="";
                  m_key="";
                  m_strBuf.setLength(0);
                }//end if colonIndex
              }
              else{
                m_strBuf.append(line);
              }
              if (resType.equals(_TYPE_NSR_DIRECTIVE_)){
                m_strBuf.append(" \\n      ");
              }
            }//end else
            line=lineReader.readLine();
          }//end try
          catch(StringIndexOutOfBoundsException sioobe){
            m_logger.info("Exception caught at line: "+line);
            m_logger.error(sioobe);
          }
        }//end inner while loop
        String typeValue=(String)keyValues.get(_NSR_TYPE_);
        if ((_TYPE_NSR_SCHEDULE_.equals(typeValue))&&(_TYPE_NSR_SCHEDULE_.equals(resType))){
         String name=(String)keyValues.get(_NSR_NAME_);
         String period=(String)keyValues.get(_NSR_PERIOD_);
         String actionStr=(String)keyValues.get(_NSR_ACTION_);
         String resourceId=(String)keyValues.get(_NSR_RESOURCE_IDENTIFIER_);
         if ((name!=null)&&(period!=null)){
           LegatoScheduleInfo scheduleInfo=new LegatoScheduleInfo(name,period);
           scheduleInfo.assignActions(actionStr);
           xs.addObject(scheduleInfo);
         }
          
         
        }
        if ((_TYPE_NSR_POOL_.equals(typeValue))&&(_TYPE_NSR_POOL_.equals(resType))){
          String name=(String)keyValues.get(_NSR_NAME_);
          String resourceId=(String)keyValues.get(_NSR_RESOURCE_IDENTIFIER_);
          if (name!=null){
            LegatoPoolInfo poolInfo=new LegatoPoolInfo(name);
            String autoMediaVerify=(String)keyValues.get(_NSR_AUTO_MEDIA_VERIFY_);
            poolInfo.setAutoMediaVerify(autoMediaVerify);
            String clients=(String)keyValues.get(_NSR_CLIENTS_);
            poolInfo.setClients(clients);
            String device=(String)keyValues.get(_NSR_DEVICES_);
            poolInfo.setDevices(device);
            String enabled=(String)keyValues.get(_NSR_ENABLED_);
            poolInfo.setEnabled(enabled);
            String group=(String)keyValues.get(_NSR_GROUPS_);
            poolInfo.setGroup(group);
            String labelTemplate=(String)keyValues.get(_NSR_LABEL_TEMPLATE_);
            poolInfo.setLabelTemplate(labelTemplate);
            String  levels=(String)keyValues.get(_NSR_LEVELS_);
            poolInfo.setLevels(levels);
            String poolType=(String)keyValues.get(_NSR_POOL_TYPE_);
            poolInfo.setPoolType(poolType);
            String recycleFromOtherPools=(String)keyValues.get(_NSR_RECYCLE_FROM_OTHER_POOLS_);
            poolInfo.setRecycleFromOtherPools(recycleFromOtherPools);
            String recycleToOtherPools=(String)keyValues.get(_NSR_RECYCLE_TO_OTHER_POOLS_);
            poolInfo.setRecycleToOtherPools(recycleToOtherPools);
            String saveSets=(String)keyValues.get(_NSR_SAVE_SETS_);
            poolInfo.setSaveSets(saveSets);
            String storeIndex=(String)keyValues.get(_NSR_STORE_INDEX_ENTRIES_);
            poolInfo.setStoreIndexEntries(storeIndex);
            String volumeTypePreference=(String)keyValues.get(_NSR_VOLUME_TYPE_PREFERENCE_);
            poolInfo.setVolumeTypePreference(volumeTypePreference);
            xs.addObject(poolInfo);
          }
          
        }
        if ((_TYPE_NSR_DEVICE_.equals(typeValue))&&(_TYPE_NSR_DEVICE_.equals(resType))){
          String name=(String)keyValues.get(_NSR_NAME_);
          String resourceId=(String)keyValues.get(_NSR_RESOURCE_IDENTIFIER_);
          if (name!=null){
            LegatoDeviceInfo deviceInfo=new LegatoDeviceInfo(name);
            String value=(String)keyValues.get(_NSR_ACCESS_WEIGHT_);
            deviceInfo.setAccess_weight(StringUtil.parseInt(value));
            value=(String)keyValues.get(_NSR_ACCESS_);
            deviceInfo.setAccesses(StringUtil.parseInt(value));
            value=(String)keyValues.get(_NSR_AUTO_MEDIA_MANAGEMENT_);
            deviceInfo.setAuto_media_management("Yes".equals(value));
            value=(String)keyValues.get(_NSR_AUTODETECT_ID_);
            deviceInfo.setAutoDetectedId(value);
            value=(String)keyValues.get(_NSR_CLEANING_INTERVAL_);
            deviceInfo.setCleanInterval(value);
            value=(String)keyValues.get(_NSR_CLEANING_REQUIRED_);
            deviceInfo.setCleanRequired("Yes".equals(value));
            value=(String)keyValues.get(_NSR_CONNECTION_MESSAGE_);
            deviceInfo.setConnectionMessage(value);
            value=(String)keyValues.get(_NSR_CONNECTION_PROCESS_ID_);
            deviceInfo.setConnection_process_id(value);
            value=(String)keyValues.get(_NSR_CONNECTION_STATUS_);
            deviceInfo.setConnection_status(value);
            value=(String)keyValues.get(_NSR_CONSECUTIVE_ERRORS_);
            deviceInfo.setConsecutiveErrors(StringUtil.parseInt(value));
            value=(String)keyValues.get(_NSR_DATE_LAST_CLEANED_);
            deviceInfo.setDateLastCleaned(value);
            value=(String)keyValues.get(_NSR_DESCRIPTION_);
            deviceInfo.setDescription(value);
            value=(String)keyValues.get(_NSR_EVENT_TAG_);
            deviceInfo.setEventTag(value);
            value=(String)keyValues.get(_NSR_ENABLED_);
            deviceInfo.setEnabled("Yes".equals(value));
            value=(String)keyValues.get(_NSR_HARDWARE_ID_);
            deviceInfo.setHardWareId(value);
            value=(String)keyValues.get(_NSR_JUKEBOX_DEVICE_);
            deviceInfo.setJukeboxDevice("Yes".equals(value));
            value=(String)keyValues.get(_NSR_LOGICAL_FAMILY_);
            deviceInfo.setLogicFamily(value);
            value=(String)keyValues.get(_NSR_LOGICAL_NAME_);
            deviceInfo.setLogicName(value);
            value=(String)keyValues.get(_NSR_LOGICAL_TYPE_);
            deviceInfo.setLogicType(value);
            value=(String)keyValues.get(_NSR_LONG_VOLUME_ID_);
            deviceInfo.setLongVolumeId(value);
            value=(String)keyValues.get(_NSR_MAX_CONSECUTIVE_ERRORS_);
            deviceInfo.setMaxConsecutiveErr(StringUtil.parseInt(value));
            value=(String)keyValues.get(_NSR_MEDIA_FAMILTY_);
            deviceInfo.setMediaFamily(value);
            value=(String)keyValues.get(_NSR_MEDIA_TYPE_);
            deviceInfo.setMediaType(value);
            value=(String)keyValues.get(_NSR_NDMP_);
            deviceInfo.setNdmp("Yes".equals(value));
            value=(String)keyValues.get(_NSR_OPERATION_ARG_);
            deviceInfo.setOperationArg(value);
            value=(String)keyValues.get(_NSR_REMOTE_USER_);
            deviceInfo.setRemoteUser(value);
            value=(String)keyValues.get(_NSR_SAVE_LOCKOUT_);
            deviceInfo.setSaveLockout(StringUtil.parseInt(value));
            value=(String)keyValues.get(_NSR_SAVE_MOUNT_TIMEOUT_);
            deviceInfo.setSaveMountTimeout(StringUtil.parseInt(value));
            value=(String)keyValues.get(_NSR_SHARED_DEVICES_);
            deviceInfo.setSharedDevice(value);
            value=(String)keyValues.get(_NSR_TARGET_SESSIONS_);
            deviceInfo.setTargetSession(StringUtil.parseInt(value));
            value=(String)keyValues.get(_NSR_VOLUME_BLOCK_SIZE_);
            if (value!=null){
            deviceInfo.setVolume_block_size((int)(BackupLegatoImpl.byteSize(value)));
            }
            value=(String)keyValues.get(_NSR_VOLUME_DEFAULT_CAPACITY_);
            if(value!=null && value.length()>0){
            deviceInfo.setVolume_default_cap(BackupLegatoImpl.mbSize(value));
            }
            value=(String)keyValues.get(_NSR_VOLUME_ERROR_NUMBER_);
            if(value!=null && value.length()>0){
            deviceInfo.setVolume_err_number(getInteger(value));
            }
            value=(String)keyValues.get(_NSR_VOLUME_ID_);
            deviceInfo.setVolumeId(value);
            value=(String)keyValues.get(_NSR_VOLUME_NAME_);
            deviceInfo.setVolumeName(value);
            value=(String)keyValues.get(_NSR_VOLUME_POOL_);
            deviceInfo.setVolumePool(value);
            value=(String)keyValues.get(_NSR_WRITE_ENABLED_);
            deviceInfo.setWriteEnabled("Yes".equals(value));
            value=(String)keyValues.get(_NSR_DEVICE_COMMENT_);
            deviceInfo.setComment(value);
            value=(String)keyValues.get(_NSR_PARENT_JUKEBOX_);
            deviceInfo.setParentJukeBox(value);
            value=(String)keyValues.get(_NSR_DEDICATED_STORAGE_NODE_);
            deviceInfo.setDedicatedStorageNode(value);
            value=(String)keyValues.get(_NSR_TAPE_ALERT_CRITICAL_);
            deviceInfo.setTapeAlertCritical(value);
            value=(String)keyValues.get(_NSR_TAPE_ALERT_INFORMATION_);
            deviceInfo.setTapeAlertInformation(value);
            value=(String)keyValues.get(_NSR_TAPE_ALERT_WARNING_);
            deviceInfo.setTapeAlertWarning(value);
            value=(String)keyValues.get(_NSR_MAX_SESSIONS_);
            deviceInfo.setMaxSessions(StringUtil.parseInt(value));
            value=(String)keyValues.get(NSR_HOSTNAME_);
            deviceInfo.setHostName(value);
            xs.addObject(deviceInfo);
          }
        }
        if ((_TYPE_NSR_CLIENT_.equals(typeValue))&&(_TYPE_NSR_CLIENT_.equals(resType))){
          String name=(String)keyValues.get(_NSR_NAME_);
          String resourceId=(String)keyValues.get(_NSR_RESOURCE_IDENTIFIER_);
          if (name!=null){
            LegatoClientInfo clientInfo=new LegatoClientInfo(name);
            
            //this is added to associate the client name with its aliases
            String value=(String)keyValues.get(_NSR_ALIASES_);
            clientInfo.setAliases(value);
            if (value!=null) {
              LegatoClientAliases lgtClient =LegatoClientAliases.getInstance();
              StringTokenizer st= new StringTokenizer(value,",");
              while (st.hasMoreTokens()) {
                String alias=st.nextToken();
                lgtClient.addClientAlias(alias,name);
              }
            }
            
            clientInfo.setResourceId(resourceId);
            value=(String)keyValues.get(_NSR_APPLICATION_INFORMATION_);
            clientInfo.setAppInfo(value);
            value=(String)keyValues.get(_NSR_ARCHIVE_SERVICES_);
            clientInfo.setArchiveServices(value);
            value=(String)keyValues.get(_NSR_ARCHIVE_USERS_);
            clientInfo.setArchiveUsers(value);
            value=(String)keyValues.get(_NSR_BACKUP_COMMAND_);
            clientInfo.setBackupCommand(value);
            value=(String)keyValues.get(_NSR_BROWSE_POLICY_);
            clientInfo.setBrowsePolicy(value);
            value=(String)keyValues.get(_NSR_CLIENT_OS_TYPE_);
            clientInfo.setClientOSType(value);
            value=(String)keyValues.get(_NSR_CLONE_STORAGE_NODES_);
            clientInfo.setCloneStorageNodes(value);
            value=(String)keyValues.get(_NSR_CPUS_);
            clientInfo.setCPUs(value);
            value=(String)keyValues.get(_NSR_DIRECTIVE_);
            clientInfo.setDirective(value);
            value=(String)keyValues.get(_NSR_ENABLER_IN_USE_);
            clientInfo.setEnablerInUse("Yes".equals(value));
            value=(String)keyValues.get(_NSR_EXECUTABLE_PATH_);
            clientInfo.setExecutablePath(value);
            value=(String)keyValues.get(_NSR_INDEX_PATH_);
            clientInfo.setIndexPath(value);
            value=(String)keyValues.get(_NSR_LICENSED_APPLICATIONS_);
            clientInfo.setLicencedApplications(value);
            value=(String)keyValues.get(_NSR_NETWORKER_VERSION_);
            clientInfo.setNetworkerVersion(value);
            value=(String)keyValues.get(_NSR_OWNER_NOTIFICATION_);
            clientInfo.setOwnerNotify(value);
            value=(String)keyValues.get(_NSR_PARALLELISM_);
            clientInfo.setParallelism(value);
            value=(String)keyValues.get(_NSR_PRIORITY_);
            clientInfo.setPriority(StringUtil.parseInt(value));
            String grpvalue=(String)keyValues.get(_NSR_GROUP_);
            if (grpvalue==null||grpvalue.equals("")) {
              grpvalue="ttUnknown";
            }
            if (grpvalue.startsWith("\"") && grpvalue.endsWith("\"")){
              grpvalue=grpvalue.substring(1,grpvalue.length()-1);
            }
            clientInfo.setGroup(grpvalue);
            value=(String)keyValues.get(_NSR_NDMP_);
            clientInfo.setNdmp("Yes".equals(value));
            value=(String)keyValues.get(_NSR_REMOTE_ACCESS_);
            clientInfo.setRemoteAccess(value);
            value=(String)keyValues.get(_NSR_REMOTE_USER_);
            clientInfo.setRemoteUsers(value);
            value=(String)keyValues.get(_NSR_RETENTION_POLICY_);
            clientInfo.setRetentionPolicy(value);
            value=(String)keyValues.get(_NSR_SAVE_SET_);
            clientInfo.setSaveSet(value);
            value=(String)keyValues.get(_NSR_SCHEDULE_);
            clientInfo.setSchedule(value);
            value=(String)keyValues.get(_NSR_SERVER_NETWORK_INTERFACE_);
            clientInfo.setServerNetworkInterface(value);
            value=(String)keyValues.get(_NSR_STORAGE_NODES_);
            clientInfo.setStorageNodes(value);
            xs.addObject(clientInfo);
          }
        }
        
        if ((_TYPE_NSR_GROUP_.equals(typeValue))&&(_TYPE_NSR_GROUP_.equals(resType))){
          String name=(String)keyValues.get(_NSR_NAME_);
          String resourceId=(String)keyValues.get(_NSR_RESOURCE_IDENTIFIER_);
          if (name!=null){
            LegatoGroup group=new LegatoGroup(name);
            String value=(String)keyValues.get(_NSR_ATUOSTART_);
            group.setAutoStart(value);
            value=(String)keyValues.get(_NSR_AUTORESTART_);
            group.setAutoRestart(value);
            value=(String)keyValues.get(_NSR_CLIENT_RETRIES_);
            group.setClientRetries(getInteger(value));
            value=(String)keyValues.get(_NSR_CLONE_POOL_);
            group.setClonePool(value);
            value=(String)keyValues.get(_NSR_CLONES_);
            group.setClone("Yes".equals(value));
            value=(String)keyValues.get(_NSR_COMPLETION_);
            group.setCompletion(value);
            value=(String)keyValues.get(_NSR_FORCE_INCREMENTAL_);
            group.setForceIncremental("Yes".equals(value));
            value=(String)keyValues.get(_NSR_INACTIVITY_TIMEOUT_);
            group.setInactivityTimeOut(getInteger(value));
            value=(String)keyValues.get(_NSR_INTERVAL_);
            if(value!= null && value.startsWith("\"") && value.endsWith("\"")){
              value=value.substring(1,value.length()-1);
            }
            group.setInterval(value);
            value=(String)keyValues.get(_NSR_LAST_START_);
            if(value!= null && value.startsWith("\"") && value.endsWith("\"")){
              value=value.substring(1,value.length()-1);
            }
            if(value!=null){
              SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);
              Date date=dateFormat.parse(value);
              group.setLastStart(date.getTime());
            }
            value=(String)keyValues.get(_NSR_LEVEL_);
            group.setLevel(value);
            value=(String)keyValues.get(_NSR_MIGRATION_CLONE_POOL_);
            group.setMigrationClonePool(value);
            value=(String)keyValues.get(_NSR_OPTIONS_);
            group.setOptions(value);
            value=(String)keyValues.get(_NSR_PRINTER_);
            group.setPrinter(value);
            value=(String)keyValues.get(_NSR_SAVEGRP_PARALLELISTM_);
            group.setSavegrpParallelism(value);
            value=(String)keyValues.get(_NSR_SCHEDULE_);
            group.setSchedule(value);
            value=(String)keyValues.get(_NSR_SCHEDULE_TIME_);
            group.setScheduleTime(value);
            value=(String)keyValues.get(_NSR_START_TIME_);
            if(value!= null && value.startsWith("\"") && value.endsWith("\"")){
              value=value.substring(1,value.length()-1);
            }
            group.setStartTime(value);
            value=(String)keyValues.get(_NSR_WORKLIST_);
            group.setWorklist(value);
            value=(String)keyValues.get(_NSR_COMMENT_);
            if(value!= null && value.startsWith("\"") && value.endsWith("\"")){
              value=value.substring(1,value.length()-1);
            }
            group.setComment(value);
            xs.addObject(group);
          }
        }
        
        if ((_TYPE_NSR_DIRECTIVE_.equals(typeValue))&&(_TYPE_NSR_DIRECTIVE_.equals(resType))){
          String name=(String)keyValues.get(_NSR_NAME_);
          String directive=(String)keyValues.get(_NSR_DIRECTIVE_);
          if (name!=null){
            LegatoDirectiveInfo directiveInfo=new LegatoDirectiveInfo(name, directive);
            xs.addObject(directiveInfo);
          }
        }
        if ((_TYPE_NSR_JUKEBOX_.equals(typeValue))&&(_TYPE_NSR_JUKEBOX_.equals(resType))){
        	String name=(String)keyValues.get(_NSR_NAME_);
        	String volumes=(String)keyValues.get("volumes");
        	assignJukeboxToVolume(m_Volumes,name,volumes);
        }
      }
    }
    catch(StringIndexOutOfBoundsException sioobe){
      m_logger.info("NsrFileParser.parseNsr() Exception caught --> "+ sioobe.getMessage());
      m_logger.error(sioobe);
      BackupUtil.sendBackupModuleDeviceStatusTrap("NsrFileParser.parseNsr() StringIndexOutOfBoundsException caught");
    }
    catch(Exception ex){
      m_logger.info("NsrFileParser.parseNsr() Exception at line --> "+line);
      m_logger.error(ex);
      BackupUtil.sendBackupModuleDeviceStatusTrap("NsrFileParser.parseNsr() Exception caught");
    }
    finally{
      try{
        if(lineReader!=null){
          lineReader.close();
        }
      }
      catch(IOException e){
        m_logger.info("NsrFileParser.parseNsr() IOException caught --> "+ e.getMessage());
        m_logger.error(e);
      }
      m_logger.debug(CN+methodTag+"end of method");
    }
  }
  
  
 /* Used to create an XML string with the following format:
   * <ClientInformation>
   *   <name>xyz< /name>
   *   <group>New </group>
   *   ...
   * <ClientInformation>
   * ...
   * 
   */
  public static String toXmlString(GeneralStorageProfilerXmlSerializer xs) throws IOException{
    
    ByteArrayOutputStream bo=new ByteArrayOutputStream();
    Writer writer= new Writer(true);
    writer.setOutput(bo,System.getProperty("file.encoding"));
    writer.write(xs.getDocument());
   
    byte[] bytes= bo.toByteArray();
    String xmlStr = new String(bytes);
   
    bo.close();
    return xmlStr;
      
  } 
  
  
  /**
   * @param intStr the Integer value to <code>parseInt()</code> into an
   *          <code>int</code>.
   * @return the parsed value, 0 if the string is null or empty, -1 if it
   *         can not be parsed.
   */
  public static int getInteger(String intStr){
    int value=0;
    if(intStr == null){
      return 0;
    }
    intStr = intStr.trim();
    if(intStr.equals("")){
      return value;
    }
    try{
      value = Integer.parseInt(intStr);
      return value;
    }
    catch(Exception exception){
      m_logger.error(exception);
      return -1;
    }
  }
  /*
   * Reads nsr.res from the res directory, falling back to the pieces
   * in the nsrdb subdirectory if it is missing
   */
  protected String readResFile(File dir)throws FileNotFoundException, IOException{
    File resDir = new File(dir, "res");
    System.out.println(resDir.getAbsolutePath());
    System.out.flush();
    File nsrResFile = new File(resDir, _FILENAME_NSR_RES_);
    if(!nsrResFile.exists()){
      m_logger.info("Can not find resource file "+nsrResFile.getAbsolutePath()
                                              +". Trying nsrdb subdirectory");
      return readResFile(resDir, "nsrdb");
    }
    byte [] bytes= new byte[(int)nsrResFile.length()];
    FileInputStream fi = new FileInputStream(nsrResFile);
    fi.read(bytes,0,bytes.length);
    fi.close();
    String content = new String(bytes);
    return content;
  }
  
  /*
   * Reads a single piece of the resource database as a string
   */
protected String readResFilePieces(File filePieces)throws FileNotFoundException, IOException{
    
    byte [] bytes= new byte[(int)filePieces.length()];
    FileInputStream fi = new FileInputStream(filePieces);
    fi.read(bytes,0,bytes.length);
    fi.close();
    String content = new String(bytes);
    return content;
  }

  public String readResFile(File resDir,String resDbDir){
  	File dbDir=new File(resDir,resDbDir);
  	if(!dbDir.exists()){
  		m_logger.info("Can't find "+dbDir.getAbsolutePath());
  		return null;
  	}
  	Stack dirStack = new Stack();
  	StringBuffer bf=new StringBuffer();
    if(dbDir.isDirectory()){
      dirStack.push(dbDir);
    }
    int fileNumber=0;
    while(!dirStack.empty()){
      File dir = (File)dirStack.pop();
      String files[] = dir.list();
      for(int i=0;i<files.length;i++){
        File f=new File(dir,files[i]);   
        if(f.isFile()){
          fileNumber++;
          try{
            bf.append(this.readResFilePieces(f));
            bf.append(System.getProperty("line.separator"));
            bf.append(System.getProperty("line.separator"));
          }
          catch(FileNotFoundException exception){
            m_logger.error(exception);
          }
          catch(IOException exception){
            m_logger.error(exception);
          }
        }
        else{
          dirStack.push(f);
        }
      }
    }
    return bf.toString();
  }

  public static String cleanForUnicodeCharacters(String value) {
    try{
      for(int x=0;x<invalidChars.length;x++){
        value = StringUtil.replaceString(value,invalidChars[x],"",0);
      }
    }
    catch(Exception e){
      m_logger.info("NsrFileParser.cleanForUnicodeCharacters() Exception caught --> "+ e.getMessage()); 
      m_logger.error(e); 
    }
    return value;
  }
  
  private void assignJukeboxToVolume(Map volumes, String jukeboxName, String volumeNames){
  	if (volumes !=null && volumes.size()>0){
  		int s1=0;
  		if (jukeboxName !=null && jukeboxName.indexOf("rd=")!=-1){
  			jukeboxName=jukeboxName.substring(jukeboxName.indexOf(":")+1,jukeboxName.lastIndexOf("\""));
  		}
  		
  		if (volumeNames !=null){
  		    StringTokenizer st= new StringTokenizer(volumeNames,",");
  		    int count=1;
		    while (st.hasMoreTokens()) {
			   String volName = st.nextToken().trim();
			    String volumeKey="";
			    Set volumeKeys = volumes.keySet();
			    Iterator iter = volumeKeys.iterator();
			    while(iter.hasNext()){
			      String key=(String) iter.next();
			      if (key.startsWith(volName)){
			          volumeKey=key;
			          if (volumeKey!=null){
			          	MediaInfo media=(MediaInfo)volumes.get(volumeKey);
			          	media.setSlot(count);
			          	media.setJukeboxName(jukeboxName);
			          }
			      }
			    }
			    count++;
		    }
  		}
  	}
  }
  
  public Map getMediaVolumes(){
  	return m_Volumes;
  }
}
