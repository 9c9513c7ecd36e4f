/*
 * Processes one parsed activity-summary record per call and routes it by node. Nodes found in the
 * instance's Oracle client maps only add their BYTES, EXAMINED, AFFECTED and FAILED values to
 * running counters, and their record is then dropped. Other nodes need a start time, an end time,
 * no lan-free setting and a place in the node list. For those, the times are converted to
 * milliseconds and an actlog query for that window is run through a second command parser. The
 * record is then joined and given extra derived properties. The counters keep growing across calls
 * until initializeValues resets them, and callers read them through the getters.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.Parser;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.agent.parser.cmd.CommandCallback;
import com.tektools.agent.parser.cmd.CommandParser;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

public class DataHandler_summary extends DataHandler_GenericTO {
  
  /**
   * Used only for debug and info output; every message is prefixed with CN.
   */
  private Logger m_Logger = Logger.getLogger(DataHandler_summary.class.getName());
  private String CN = "DataHandler_summary";
    
  private DataHandler_nodes m_DH_nodes;
  private DataHandler_schedules m_DH_schedules;
  private CommandCallback m_CmdCB_actlog;
  private CommandCallback m_CmdCB_events;
  
  private TSMInstance m_TsmInstance;

  private DataHandler_actlog m_DH_actlog;
  private GenericParserModule m_Gpm;

  /**
   * Holds the end of the last actlog window whose time was not in the future; callers read it
   * through getSummaryTimestamp.
   */
  private long m_SummaryTimestamp;

  private String m_DsmadmcQuery;
  private boolean m_isLanFreeClient;
  /**
   * Sets DSM_CONFIG and DSM_DIR in the environment of each dsmadmc run, so the client reads the
   * configuration of this instance.
   */
  private String[] m_Dsmadmc_envvar;
  private String[] m_Dsmadmc_actlogParams;
  private String m_RepositoryId;
  /**
   * Running totals for Oracle-client records, summed across handleParsedData calls; they are reset
   * only by initializeValues.
   */
  private long m_Bytes;
  private long m_examined;
  private long m_affected;
  private long m_failed;
  private String m_backupType;
  private String m_sessionId;
  private Map m_activeOracleJobs;
  private Map m_OracleSessionIdRead;
  private String[] m_DsmadmcUnix_events;
  private boolean m_gotOracleData; 
  
  /**
   * Together these give the MM/dd/yyyy and HH:mm:ss forms used for the BEGINDATE, BEGINTIME,
   * ENDDATE and ENDTIME arguments of the actlog query.
   */
  private static final String TSM_ACTLOG_QUERY_DATE_FORMAT = "MM/dd/yyyy";
  private static final String TSM_ACTLOG_QUERY_TIME_FORMAT = "HH:mm:ss";

  public DataHandler_summary(GenericParserModule gpm,
      ParserMgr parserMgr, Callback cb, TSMInstance tsmInstance, DataHandler_nodes dh_nodes, DataHandler_schedules dh_schedules, String repositoryId)
  throws ParserNotFoundException {
    
    super(gpm, parserMgr, cb, "DataHandler_summary");
    
    m_DH_nodes = dh_nodes;
    
    // Appends the device ident so that log lines from several instances can be told apart.
    CN = CN + "(" + tsmInstance.getDeviceIdent() + ") ";
    
    m_TsmInstance = tsmInstance;
    m_Gpm = gpm;
    
    m_DH_schedules = dh_schedules;
    
    m_CmdCB_actlog = parserMgr.createCommandCallback(gpm, "tsm_actlog");
    Parser p = parserMgr.getParser(m_CmdCB_actlog);
    // Output of the actlog parser is marked detail-hidden before any run.
    p.setDetailHidden(true);
    
    m_CmdCB_actlog.setAlias(tsmInstance.getDeviceIdent().toString());
    
    // The actlog handler receives this handler's own parser, which lets actlog results and summary
    // data end up in the same parser.
    m_DH_actlog = new DataHandler_actlog(gpm, parserMgr, m_CmdCB_actlog,m_Parser, tsmInstance, m_DH_schedules);

    m_Dsmadmc_envvar = new String[] { "DSM_CONFIG=" + m_TsmInstance.getDsmConfigPath(), "DSM_DIR=" + m_TsmInstance.getDsmDirPath() };
    // The last element is an empty slot that executeActlog overwrites with the query text before
    // each run; the other elements stay fixed.
    m_Dsmadmc_actlogParams = new String[] { "-se=" + m_TsmInstance.getInstanceName(), "-id=" + m_TsmInstance.getUser(), "-password=" + m_TsmInstance.getPassword(), "-DISPL=LIS", "" };
    m_OracleSessionIdRead = new HashMap();
    
    // Same layout as the actlog parameters: the fifth slot takes the events query.
    m_DsmadmcUnix_events = new String[] { "-se=" + m_TsmInstance.getInstanceName(),
        "-id=" + m_TsmInstance.getUser(),
        "-password=" + m_TsmInstance.getPassword(),
        "-DISPL=LIS", "" };
    
    m_CmdCB_events = parserMgr.createCommandCallback(gpm, "tsm_events");

    m_RepositoryId = repositoryId;
    // Both command callbacks are tagged with the same repository id that refreshRepository later
    // uses.
    m_CmdCB_actlog.setRepositoryId(m_RepositoryId);
    m_CmdCB_events.setRepositoryId(m_RepositoryId);
  }



  protected void handleParsedData() {
    // ACTIVITY marks a usable summary record; if it is missing or has no value, the whole parser
    // content is discarded.
    DataPath dp = m_Parser.getValueOfFirstMatching(null, "propertyValue",
        "property", "ACTIVITY", false);
    // Reset on every call, so hasOracleData reports on the latest record only.
    m_gotOracleData = false;
    if(dp == null || dp.getValue()== null){
      m_Logger.debug(CN + "Removing all Invalid activity Data");
      m_Parser.removeAllData();
    }else{
      String activityType = dp.getValue();
      if (activityType != null && activityType.length() > 0) {
        DataPath stDp = m_Parser.getValueOfFirstMatching(null, "propertyValue", "property", "START_TIME", false);
        DataPath etDp = m_Parser.getValueOfFirstMatching(null, "propertyValue", "property", "END_TIME", false);
        DataPath noDp = m_Parser.getValueOfFirstMatching(null, "propertyValue", "property", "ENTITY", false);
        DataPath sessionDp = m_Parser.getValueOfFirstMatching(null,	"propertyValue", "property", "NUMBER", false);
        m_Parser.getValueOfFirstMatching(null, "propertyValue", "property", "SCHEDULE_NAME", false);

        m_gotOracleData = false;
        if (noDp != null && noDp.getValue() != null) {
          String entityName = noDp.getValue();
          m_Logger.info(CN + " NodeName ->" + entityName);
          boolean isOracle = false;
          boolean isAvaliableInNodeList = false;

          // Checks lan-free status for this node alone; lan-free nodes take the ignore branch
          // below.
          boolean m_isLanFreeClient = m_TsmInstance.isClientLanFree(entityName);
          Map oracleClientAssociations = m_TsmInstance.getOracleClientAssociations();
          // A node counts as Oracle if it appears as a value in either the configured association
          // map or the automatic map.
          if(oracleClientAssociations != null && oracleClientAssociations.containsValue(entityName)){
            isOracle=true;
          }

          Map auOracleClients = m_TsmInstance.automaticOracleClients();
          if(auOracleClients != null && auOracleClients.containsValue(entityName)){
            isOracle = true;
          }

          ArrayList allNodesList = m_TsmInstance.getAllNodes();
          if(allNodesList != null && allNodesList.contains(entityName)){
            isAvaliableInNodeList = true;
          }
          m_Logger.info(CN + " Is this node "+ entityName +" a Oracle client ->"+isOracle+", m_isLanFreeClient: "+m_isLanFreeClient+"   isAvaliableInNodeList:"+isAvaliableInNodeList);

          // The actlog path runs only when both timestamps are present and the node is not Oracle,
          // not lan-free and found in getAllNodes; any other case lands here.
          if (stDp == null || stDp.getValue() == null
              || etDp == null	|| etDp.getValue() == null	|| isOracle 	|| m_isLanFreeClient || (!isAvaliableInNodeList)) { // -lan-free clients must be ignored
            if(isOracle){ // handle only Oracle data. ignore the rest
              m_Logger.info(CN + " combining RMAN piece");
              m_gotOracleData = true;
              // The session id is kept only when NUMBER is present; otherwise the previous value
              // stays.
              if (sessionDp != null && sessionDp.getValue() != null) {
                m_sessionId = sessionDp.getValue();
              }
              
              DataPath byDp = m_Parser.getValueOfFirstMatching(null,"propertyValue", "property", "BYTES", false);
              if (byDp != null && byDp.getValue() != null) {
                // Long.parseLong throws NumberFormatException on non-numeric text, and that stops
                // the remaining counters from being added for this record.
                long b = Long.parseLong(byDp.getValue());
                m_Bytes += b;
              }

              DataPath exDp = m_Parser.getValueOfFirstMatching(null,"propertyValue", "property", "EXAMINED", false);
              if (exDp != null && exDp.getValue() != null) {
                long ex = Long.parseLong(exDp.getValue());
                m_examined += ex;
              }

              DataPath affDp = m_Parser.getValueOfFirstMatching(null,"propertyValue", "property", "AFFECTED", false);
              if (affDp != null && affDp.getValue() != null) {
                long aff = Long.parseLong(affDp.getValue());
                m_affected += aff;
              }

              DataPath failDp = m_Parser.getValueOfFirstMatching(null,"propertyValue", "property", "FAILED", false);
              if (failDp != null && failDp.getValue() != null) {
                long fail = Long.parseLong(failDp.getValue());
                m_failed += fail;
              }

              // The activity type of the latest Oracle record becomes the value returned by
              // getBackupType.
              m_backupType = activityType;
              // Oracle pieces are only summed, never joined, so their raw records are cleared
              // here.
              m_Parser.removeAllData();
              m_Logger.info(CN + " Removed all Oracle data");
            }else{
              m_Logger.info(CN + " Not a Oracle data, not available in the Nodes list");
              m_Parser.removeAllData();
            }
          } else {
            // Returns the start and end as millisecond strings, which executeActlog parses back
            // into longs.
            String[] startAndEndTime = getDateTimeForActlog(stDp.getValue(),
                etDp.getValue(), entityName);
            // execute actlog
            executeActlog(startAndEndTime[0], startAndEndTime[1], entityName);  

            // The join happens after the actlog run and before the extra attributes are added, so
            // the added properties land on records the join has already placed.
            super.joinData();
            
            addExtraAttributesToParser(startAndEndTime);
          }
        } else {
          m_Logger.warn(CN + "No Nodename(" + noDp + ")");
        }
      }
    }
  }

  /**
   * Each property is attached to the record and primary key of the first non-null match for its
   * source property, so in a record set with several records only the first matching record gets
   * it.
   */
  private void addExtraAttributesToParser(String[] startAndEndTime)
  {
     // see if there are any records for node already existing in 
    // the parser
    DataPath newDp = m_Parser.getValueOfFirstNonNull(null, "ACTIVITY");
    
    if(newDp != null && newDp.getValue() != null)
    {

      // add the dateTimeFormatString property to the parser
      m_Parser.addValue(newDp.getRecordName(), newDp.getPrimaryKeyName(), 
          "dateTimeFormatString", 
          m_TsmInstance.getDateFormat() + " " + m_TsmInstance.getTimeFormat(), false);
      
      // add the isNodeLanFree value
      m_Parser.addValue(newDp.getRecordName(), newDp.getPrimaryKeyName(),
          "isNodeLanFree",
           String.valueOf(m_isLanFreeClient), false);
    }
    
    // add the timestamps back in
    DataPath stTimeDp = m_Parser.getValueOfFirstNonNull(null, "START_TIME");
    
    if(stTimeDp != null && stTimeDp.getValue() != null)
    {
      // add the START_TIME_MS property to the parser
      m_Parser.addValue(stTimeDp.getRecordName(), stTimeDp.getPrimaryKeyName(), "START_TIME_MS", String.valueOf(startAndEndTime[0]), false);
    }
    
    DataPath endTimeDp = m_Parser.getValueOfFirstNonNull(null, "END_TIME");    
    if(endTimeDp != null && endTimeDp.getValue() != null)
    {
      // add the END_TIME_MS property to the parser
      m_Parser.addValue(endTimeDp.getRecordName(), endTimeDp.getPrimaryKeyName(), "END_TIME_MS", String.valueOf(startAndEndTime[1]), false);
    }
    
    DataPath schedNameDp = m_Parser.getValueOfFirstNonNull(null, "SCHEDULE_NAME");    
    if(schedNameDp != null && schedNameDp.getValue() != null)
    {
      // The schedule name is mapped to an action by the schedules handler, and that action is
      // stored as backupType.
      String action = getScheduleType(schedNameDp.getValue());
      m_Logger.debug(CN + " got action->" + action + " for schedule->" + schedNameDp.getValue());
      // add the backupType property to the parser
      m_Parser.addValue(schedNameDp.getRecordName(), schedNameDp.getPrimaryKeyName(), "backupType", action, false);
    }
    
    DataPath acDp = m_Parser.getValueOfFirstNonNull(null, "ENTITY");    
    if(acDp != null && acDp.getValue() != null)
    {
      // The ENTITY_IP value comes from BackupUtil.appendClientIP applied to the node name.
      String nodeNameWithIP = BackupUtil.appendClientIP(acDp.getValue());
      
      // add the ENTITY_IP property to the parser
      m_Parser.addValue(acDp.getRecordName(), acDp.getPrimaryKeyName(), "ENTITY_IP", nodeNameWithIP, false);
    }
  }

  /**
   * Converts the start and end times to millisecs and records whether
   * this node is a lan-free client
   * 
   * @param startTime formatted correctly for the TSM instance
   * @param endTime formatted correctly for the TSM instance
   * @return an array of {startTime,endTime} in millisecs
   * 
   */
  public String[] getDateTimeForActlog(String startTime,
      String endTime, String nodeName) {
    m_Logger.debug(CN + " in getDateTimeForActlog()....");

    // Cleared first so that a lan-free result for an earlier node does not carry over.
    m_isLanFreeClient = false;
    String[] standEndTime = new String[2];

    // dateFormatString will be used to constuct a simple date format from
    // the start and end times
    String dateFormatString = "yyyy-MM-dd HH:mm:ss.SSSSSS";	// default format

    // retrieve the date format from the INSTANCE
    String dateFormat = m_TsmInstance.getDateFormat() + " " + m_TsmInstance.getTimeFormat();

    // The comparison ignores case; only this exact day-first instance format switches the parse
    // pattern to year-day-month, and any other format keeps the year-month-day default.
    if (dateFormat.equalsIgnoreCase("dd/MM/yyyy HH:mm:ss")) {
      dateFormatString = "yyyy-dd-MM HH:mm:ss.SSSSSS";
    }
    //************* start time ******************
    long stdateTime = StringUtil.getTimeFromFormat(startTime, dateFormatString);
    m_Logger.debug(CN + " startTime: " + startTime+ ", stdateTime: " + stdateTime);
    startTime = new Long(stdateTime).toString(); // updated start time in millisecs
    standEndTime[0] = startTime; //setting to the array

    //********************* end time **********************
    long endateTime = StringUtil.getTimeFromFormat(endTime, dateFormatString);
    m_Logger.debug(CN + " endTime: " + endTime+ ", endateTime: " + endateTime);
    endTime = new Long(endateTime).toString(); // updated end time in millisecs
    standEndTime[1] = endTime;

    // For a lan-free node the flag is set and a local end time is pushed later by
    // getLanfreeFrequencySeconds times 1000 ms, so 60 seconds adds 60000.
    if (m_TsmInstance.isClientLanFree(nodeName)) 
    {
      m_isLanFreeClient = true;
      endateTime += m_TsmInstance.getLanfreeFrequencySeconds().longValue() * 1000;
      endTime = new Long(endateTime).toString();
    }
    return standEndTime;
  }

  /**
   * Both times must be decimal millisecond strings, because Long.parseLong throws on anything else
   * before any query is built.
   */
  public void executeActlog(String startTime, String endTime, String nodeName) 
  {
    m_Logger.debug(CN + " in executeActlog()....");
    m_Logger.info(CN + "Executing actlog on " + nodeName + " , Start Time->"+ startTime + ", End Time->"+endTime);

    String[] startFields = getDateTimeFields(Long.parseLong(startTime));
    String[] endFields = getDateTimeFields(Long.parseLong(endTime));
    
    // The two query strings differ only in the case of the command keyword; the Unix form replaces
    // the Windows form when OSUtils reports a Unix host.
    String actlogQueryWin = "query actlog originator=All search="
      + nodeName + " BEGINDATE=" + startFields[0] + " BEGINTIME="
      + startFields[1] + " ENDDATE=" + endFields[0] + " ENDTIME="
      + endFields[1];
    
    String actlogQueryUnix = "QUERY ACTLOG originator=All search="
      + nodeName + " BEGINDATE=" + startFields[0] + " BEGINTIME="
      + startFields[1] + " ENDDATE=" + endFields[0] + " ENDTIME="
      + endFields[1];
    
    // The dsmadmc executable is looked up in the instance's configured directory and is run with
    // no search path.
    m_DsmadmcQuery = m_TsmInstance.getDsmadmcPath() + File.separator + "dsmadmc";

    m_Dsmadmc_actlogParams[4] = actlogQueryWin;
    if(OSUtils.isOSUnix())
    {
      m_Dsmadmc_actlogParams[4] = actlogQueryUnix;
    }


    m_Logger.info(CN + " m_Dsmadmc_actlogParams->" + m_Dsmadmc_actlogParams[4]);
    
    // set the cp up
    CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_actlog);
    // Environment, executable and parameters must all be set on the command parser before
    // startParser, since each run reuses the same callback.
    cp.setEnvs(m_Dsmadmc_envvar);
    cp.setFileName(m_DsmadmcQuery);
    cp.setParams(m_Dsmadmc_actlogParams);

    // reset the exception counter for this parser
    m_DH_actlog.clearExceptionCounter();
    // now re-execute parser
    m_ParserMgr.startParser(m_CmdCB_actlog);

    // add the exception count data
    m_DH_actlog.addExceptionCountData();

    // After the run, the repository is refreshed with the output of the actlog callback.
    m_Gpm.refreshRepository(m_CmdCB_actlog, m_RepositoryId);
    
    // The end of the queried window becomes the summary timestamp unless it lies in the future.
    setSummaryTimestamp(Long.parseLong(endTime));
  }

  
  private void executeEvents(String startTime, String endTime, String nodeName) 
  {
    // A dd/MM/yy fragment anywhere in the instance format switches the pattern to day-first;
    // otherwise it stays month-first.
    String dateFormatString = "MM/dd/yyyy HH:mm:ss";

    // retrieve the date format from the INSTANCE
    String dateFormat = m_TsmInstance.getDateFormat() + " " + 
       m_TsmInstance.getTimeFormat();

    if (dateFormat.indexOf("dd/MM/yy") != -1) {
      dateFormatString = "dd/MM/yyyy HH:mm:ss";
    }
    SimpleDateFormat df = new SimpleDateFormat(dateFormatString);
    String newDateString = df.format(startTime);
    String[] stfields = StringUtil.getFieldSetFromString(newDateString, 2, null);
    String edString = df.format(endTime);
    String[] edfields = StringUtil.getFieldSetFromString(edString, 2, null);
    // Builds a detailed event query for the node that covers the same begin and end window.
    String eventQuery = "q eve * * begind="+stfields[0]+" begint="+stfields[1]+" endd="+edfields[0]+"endt="+edfields[1]+"node="+nodeName+" Format=Detailed";
    m_Logger.info(CN + " executeEvents(): "+eventQuery);
    m_DsmadmcUnix_events[4] = eventQuery;
    if(OSUtils.isOSUnix())
    {
      m_DsmadmcUnix_events[4] = eventQuery;
    }
    // set the cp up
    CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_events);
    cp.setEnvs(m_Dsmadmc_envvar);
    cp.setFileName(m_DsmadmcQuery);
    cp.setParams(m_DsmadmcUnix_events);
    m_ParserMgr.startParser(m_CmdCB_events);
  }


  /**
   * Times at or after the current clock are ignored, so a future end time leaves the previous
   * value in place.
   */
  public void setSummaryTimestamp(long edTime) {
    if(edTime < System.currentTimeMillis())
    {
      m_SummaryTimestamp = edTime;
    }
  }

  public long getSummaryTimestamp() {
    return m_SummaryTimestamp;
  }

  
  /**
   * Formats epoch milliseconds with the default time zone as MM/dd/yyyy HH:mm:ss and splits the
   * result into two fields: date first, then time.
   */
  public String[] getDateTimeFields(long time)
  {
    Date newDate = new Date(time);
    String requiredFormat = TSM_ACTLOG_QUERY_DATE_FORMAT + " " + TSM_ACTLOG_QUERY_TIME_FORMAT;

    SimpleDateFormat dateFormat = new SimpleDateFormat(requiredFormat);
    String newDateString = dateFormat.format(newDate);

    String[] fields = StringUtil.getFieldSetFromString(newDateString, 2, null);	
    m_Logger.info(CN + " contructActlogQuery() fields[0]: "+ fields[0] + ", fields[1]: "+ fields[1]);

    return fields;
  }


  public CommandCallback getCmdCB_actlog(){return m_CmdCB_actlog;}

  public long getBytes(){return m_Bytes;}

  public Map getActiveOracleJobs(){return m_activeOracleJobs;}
  public void setActiveOracleJobs(Map activeOracleJobs){this.m_activeOracleJobs = activeOracleJobs;}

  /**
   * Returns true when any active job key names this node, compared without case, and has a start
   * time later than the given start once that start is parsed to milliseconds.
   */
  private boolean isNodeInProgress(String node, String startTime){
    
    String dateFormatString = "yyyy-MM-dd HH:mm:ss.SSSSSS";	// default format
    // retrieve the date format from the INSTANCE
    String dateFormat = m_TsmInstance.getDateFormat() + " " + m_TsmInstance.getTimeFormat();
    if (dateFormat.equalsIgnoreCase("dd/MM/yyyy HH:mm:ss")) {
      dateFormatString = "yyyy-dd-MM HH:mm:ss.SSSSSS";
    }
    long stdateTime = StringUtil.getTimeFromFormat(startTime, dateFormatString);
    m_Logger.info(CN + "isNodeInProgress() startTime: " + startTime+ ", stdateTime: " + stdateTime);

    Map jobs = getActiveOracleJobs();
    String key;
    if(jobs != null && jobs.size() > 0)
    {
      Set set = jobs.keySet();
      Iterator iter = set.iterator();

      while(iter.hasNext())
      {
        key = (String) iter.next();
        //formatting the key into it's fields
        StringTokenizer st = new StringTokenizer(key, "|");
        while(st.hasMoreTokens())
        {
          String num = st.nextToken();
          String type = st.nextToken();
          String stTime = st.nextToken();
          String associatedNode = st.nextToken();
          m_Logger.info(CN + "isNodeInProgress() checking for any in-progress jobs");
          if(node.equalsIgnoreCase(associatedNode) && new Long(stTime).longValue() > new Long(stdateTime).longValue())
          {
            return true;
          }
        }
      }
    }

    m_Logger.info(CN + "isNodeInProgress() false");
    return false;
  }

  public Map getOracleSessionIdRead(){return m_OracleSessionIdRead;}
  /**
   * A later put with the same key replaces the earlier value.
   */
  public void addOracleSessionId(String key, String value){
    m_OracleSessionIdRead.put(key, value);
  }

  public String getSessionId() {
    return m_sessionId;
  }

  public String getBackupType() {
    return m_backupType;
  }

  public long getExamined() {return m_examined;}

  public long getAffected() {return m_affected;}

  public long getFailed() {return m_failed;}
  
  public String getScheduleType(String scheduleName){
    String action = m_DH_schedules.getActionFromSchedule(scheduleName);
    return action;
  }
  
  public boolean isClientLanFree(){
    return m_isLanFreeClient;
  }

  /**
   * Resets the running totals and the session id; backupType is left unchanged.
   */
  public void initializeValues(){
    m_examined =0;
    m_Bytes = 0;
    m_affected = 0;
    m_failed = 0;
    m_sessionId = "";
  }



  public boolean hasOracleData() {
    return m_gotOracleData;
  }
}
