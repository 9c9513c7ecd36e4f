/*
 * Polls a storage-management server through its dsmadmc command-line client on a background thread
 * and feeds the parsed results into one data repository per device. initialize() must run first,
 * after the setters have supplied credentials, paths and formats. It registers a command callback,
 * data handler and container for each kind of query and builds the argument arrays for every
 * dsmadmc call. run() then loops every 30 seconds and fires each collection group (configuration,
 * activity, failed events, media, occupancy) once its own frequency has elapsed. The activity,
 * server-exception and event queries resume from timestamps kept in per-device persisted text
 * files, which saveExecutionTime() writes and readDatFile()/readEventsDatFile() read back.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.Parser;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.agent.parser.cmd.CommandCallback;
import com.tektools.agent.parser.cmd.CommandParser;
import com.tektools.datamodel.Container;
import com.tektools.datamodel.GenericDataModel;
import com.tektools.datamodel.GenericTekObject;
import com.tektools.kernel.Device;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.text.TextPersistor;
import com.tektools.utils.CryptUtils;
import com.tektools.utils.os.OSUtils;

import data.sys.backup.BuModuleConstants;
import data.sys.backup.tsm.TSMActivityContainer;
import data.sys.backup.tsm.TSMActivityDO;
import data.sys.backup.tsm.TSMActivityStatusDO;
import data.sys.backup.tsm.TSMEventsDO;
import data.sys.backup.tsm.TSMExceptionDO;
import data.sys.backup.tsm.TSMFailedEventsContainer;
import data.sys.backup.tsm.TSMFailedEventsDO;
import data.sys.backup.tsm.TSMLibVolContainer;
import data.sys.backup.tsm.TSMLibVolDO;
import data.sys.backup.tsm.TSMNASBackupStatusDO;
import data.sys.backup.tsm.TSMNodeContainer;
import data.sys.backup.tsm.TSMNodeNameInfoContainer;
import data.sys.backup.tsm.TSMOccupancyContainer;
import data.sys.backup.tsm.TSMScheduleContainer;
import data.sys.backup.tsm.TSMServerExceptionContainer;
import data.sys.backup.tsm.TSMServerExceptionDO;
import data.sys.backup.tsm.TSMServerVersionContainer;
import data.sys.backup.tsm.TSMServerVersionDO;
import data.sys.backup.tsm.TSMTdpExchangeDO;
import data.sys.backup.tsm.TSMTdpExchangeStatusDO;
import data.sys.backup.tsm.TSMUniqueNodeNamesContainer;
import data.sys.backup.tsm.TSMVolumeInfoContainer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.StringUtil;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

/**
 * One instance represents one configured server and owns one collection thread. Configuration
 * arrives through the setters, many of which validate their input or replace out-of-range values
 * with defaults. The parser framework calls back into canGPMPersistContainer,
 * canGPMRefreshRepository and postParsingOperations while the queries started here are being
 * parsed.
 */
public class TSMInstance extends Device implements Runnable, BuModuleConstants {
	
	private String dsmadmcPath;			//directory where dsmadmc resides
	private String dsmDirPath;		//directory passed as DSM_DIR
	private String dsmConfigPath;	    //config file passed as DSM_CONFIG
	
	/**
	 * getOperational() does not read this field; it derives the result from status.
	 */
	private Boolean operational;
	private String user;
	private String password;
	/**
	 * Number of days to look back when a timestamp file is still empty; the setter turns zero or
	 * negative values into 1.
	 */
	private Integer hidden_minLookBackDays;
	private Boolean hidden_BUTrapsEnabled;
	private String instanceName;
	private Boolean getManualJobs;
	// activityFrequencySeconds has lower limit of 60 seconds and default value of 5 minutes
	private Integer activityFrequencySeconds = new Integer(300);
	// configFrequencySeconds has lower limit of 60 seconds and default value of 24 hours
	private Integer configFrequencySeconds = new Integer(86400);  
	
	/**
	 * Java date pattern for the server's dates. Together with timeFormat it is used both to write
	 * and to parse the saved timestamps, so both sides of that round trip must use the same
	 * setting.
	 */
	private String dateFormat;  
	
	/**
	 * When true, each activity pass also runs the server activity-log query in
	 * getServerExceptionData().
	 */
	private Boolean enableServerExceptions;
	// failedEventFrequencySeconds has lower limit of 120 seconds and default value of 10 minutes
	private Integer failedEventFrequencySeconds = new Integer(600);  
	/**
	 * When true, initialize() only enables activity collection if automatic association is on or
	 * explicit associations exist, and run() collects the event-based jobs on every activity pass.
	 */
	private Boolean hasOracleClients;
	/**
	 * Node names checked by isClientLanFree(); a non-empty set also makes run() collect the
	 * event-based jobs even without Oracle clients.
	 */
	private Set lanFreeClients;
	/**
	 * Explicit client associations; initialize() only checks that the map holds at least one
	 * entry.
	 */
	private Map oracleClientAssociations;
	private Integer lanfreeFrequencySeconds = new Integer(30);
	// mediaFrequencySeconds has default value of 24 hours
	private Integer mediaFrequencySeconds = new Integer(86400);
	/**
	 * When true, the activity-log query also includes severity 'I' rows.
	 */
	private Boolean showInfoMessages;
	/**
	 * getOperational() reports true only when this equals "online", ignoring case; a null status
	 * gives false.
	 */
	private String status;
	private String timeFormat;
	/**
	 * Seconds between occupancy collections; 0 disables them in run().
	 */
	private Integer occupancyTrendFrequency = new Integer(86400);
	private Boolean automaticOracleClientAssociation;
	private String automaticOracleClientPattern;
	/**
	 * Holds the wall-clock milliseconds of the last automatic node collection, not a count of
	 * hours. Because it starts at 0, the first automatic pass always collects.
	 */
	private long numHoursSinceNodesCollection =  0;
	
	/**
	 * Identifier of the repository created in initialize(); every container and callback is bound
	 * to it.
	 */
	private String m_RepositoryId;
	private Float dbThreshold, logThreshold;
	private String scratchThreshold = "0";  // stored as a String and NOT as a Float
	/**
	 * Kept as given, except that the setter rejects null or empty values.
	 */
	private String terminatedJobStatus = "ttnull";
	
	private GenericParserCallback m_Gpc;
	private GenericParserModule m_Gpm;
	private ParserMgr m_ParserMgr;
	
	/**
	 * The collection thread; start() replaces it and stop() clears it.
	 */
	private Thread m_Thread;
	// Callbacks
	private CommandCallback m_CmdCB_nodes, m_CmdCB_summary, m_CmdCB_schedule,
	                m_CmdCB_exception_actlog, m_CmdCB_nodenameinfo,
	                m_CmdCB_filelistinginfo, m_CmdCB_uniquenodenames,
	                m_CmdCB_events, m_CmdCB_failedevents, m_CmdCB_occupancy,
	                m_CmdCB_volumeinfo,m_CmdCB_serverversion,
	                m_CmdCB_libraryvolumeinfo, m_CmdCB_libvolinfo;
	// DsmadmcParams
	private String[] m_DsmadmcUnix_nodes, m_DsmadmcWin_nodes,
	                m_Dsmadmc_envvar, m_Dsmadmc_summaryParams, 
	                m_Dsmadmc_actlogParams, m_Dsmadmc_occupancyParams,
	                m_DsmadmcUnix_schedules, m_DsmadmcWin_schedules,
	                m_DsmadmcUnix_nodeNameInfo, m_DsmadmcWin_nodeNameInfo,
	                m_DsmadmcUnix_fileListingInfo, m_DsmadmcWin_fileListingInfo,
	                m_DsmadmcUnix_uniqueNodeNames,m_DsmadmcWin_uniqueNodeNames,
	                m_DsmadmcUnix_events,
	                m_DsmadmcWin_volumeInfo,m_DsmadmcUnix_volumeInfo,
	                m_Dsmadmc_serverVersionParams, m_DsmadmcWin_libraryVolumeParams,
	                m_DsmadmcUnix_libraryVolumeParams,m_DsmadmcWin_volLib,
	                m_DsmadmcUnix_volLib;
	/**
	 * Full path of the dsmadmc executable, built in initialize() from dsmadmcPath and the platform
	 * file separator.
	 */
	private String m_DsmadmcQuery;
	
	// SQL Commands
	String m_Nodes_cmd = "select * from nodes",
	                m_Schedule_cmd = "query schedule * type=client format=detailed",
	                m_NodeNameInfo_cmd = "select nd.node_name as nodename, address as ipaddress" +
	                                " from summary su, nodes nd where su.entity=nd.node_name",
	                m_FileListingInfo_cmd = "select node_name, filespace_name, hl_name, ll_name," +
	                                " backup_date from backups where state='ACTIVE_VERSION' and " +
	                                "filespace_name != 'SYSTEM OBJECT' and node_name = ",
	                m_UniqueNodeNames_cmd ="select distinct node_name as nodename from backups" +
	                                " where filespace_name != 'SYSTEM_OBJECT' and state = 'ACTIVE_VERSION'",
	                m_VolumeInfo_cmd = "select * from volumes", m_LibraryVolumeInfo_cmd = "query libvolume",
	                m_libVol_cmd = "select * from libvolumes";
	
	/**
	 * Handlers that the parser framework feeds parsed rows into. Several are wired to each other
	 * in initialize(), for example summary to nodes and schedules.
	 */
	DataHandler_nodes m_DH_nodes;
	DataHandler_summary m_DH_summary;
	DataHandler_serverexception m_DH_serverexception;
	DataHandler_schedules m_DH_schedule;
	DataHandler_nodenameinfo m_DH_nodenameinfo;
	DataHandler_filelistinginfo m_DH_filelistinginfo;
	DataHandler_uniquenodenames m_DH_uniquenodenames;
	DataHandler_events m_DH_events;
	DataHandler_failedevents m_DH_failedevents;
	DataHandler_occupancy m_DH_occupancy;
	DataHandler_volumeinfo m_DH_volumeinfo;

	/**
	 * Handles free library volume counts; both container callbacks delegate to it for callbacks
	 * this class does not recognise.
	 */
	DataHandler_libvolumeinfo m_DH_libvolumeinfo;
	
	// Dat Files
	public String SUMMARY_DAT_FILE_NAME = "summary",
	                ACTLOG_DAT_FILE_NAME = "actlog",
	                EVENTS_DAT_FILE_NAME = "events",
	                FAILED_EVENTS_DAT_FILE_NAME = "failedEvents";
	
	// Last Execution Times
	private long m_LastConfigTime,
	                m_LastActivityTime,
	                m_LastMediaTime,
	                m_FailedEventTime,
	                m_LastOccupancyTime;
	/**
	 * Gate for the activity and failed-event collections, decided once in initialize() from the
	 * Oracle client settings; it stays false unless one of those branches sets it.
	 */
	private boolean m_CollectActivityData;                
	// Other Fields
	private String CN = "TSMInstance";
	/**
	 * Log lines are prefixed with CN, which initialize() extends with the device identifier.
	 */
	Logger m_Logger = Logger.getLogger(TSMInstance.class.getName());

	// Initialize
	public void initialize(GenericParserCallback gpc,
	                GenericParserModule gpm, ParserMgr parserMgr)
	                throws ParserNotFoundException {
		// These three collaborators must be stored before anything else, because every module
		// block below creates its callback and parser through them.
		m_Gpc = gpc;
		m_Gpm = gpm;
		m_ParserMgr = parserMgr;
		
		// The device identifier is appended so that each server instance keeps its own persisted
		// timestamp files. For example, "summary" becomes "summary_" followed by the identifier;
		// each call appends again, so this method runs once per instance.
		SUMMARY_DAT_FILE_NAME+="_"+getDeviceIdent();
	    ACTLOG_DAT_FILE_NAME+="_"+getDeviceIdent();
	    EVENTS_DAT_FILE_NAME+="_"+getDeviceIdent();
	    FAILED_EVENTS_DAT_FILE_NAME+="_"+getDeviceIdent();
		
		// Same suffix for the log prefix, so that log lines from several instances can be told
		// apart.
		CN+="("+getDeviceIdent()+")";
		m_Logger.info(CN+" in constructor....");	
		
		// MODULE  NODES
		// ============================================================
		m_CmdCB_nodes = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_config");
		// Each block follows the same steps: create a callback under a parser name, hide parser
		// detail, build the data handler, and alias the callback with the device identifier.
		Parser nodesParser = m_ParserMgr.getParser(m_CmdCB_nodes);
		nodesParser.setDetailHidden(true);
		// The nodes handler gets this instance so that it can consult the Oracle client settings;
		// its lists are later exposed through automaticOracleClients() and getAllNodes().
		m_DH_nodes = new DataHandler_nodes(m_Gpm, m_ParserMgr, m_CmdCB_nodes, getDeviceIdent().toString(), this);
		m_CmdCB_nodes.setAlias(getDeviceIdent().toString());
		// Create Containers
		// Nodes Container
		Map nodes_definitions = new HashMap();
		// Each definition map tells a container which data-object classes it holds; plain modules
		// use GenericTekObject under GenericDataModel.
		nodes_definitions.put(GenericDataModel.class, new Class[] { GenericTekObject.class});
		Container nodes_container = new TSMNodeContainer();
		nodes_container.useDefinition(nodes_definitions);
		// repository creation
		m_RepositoryId = m_Gpm.createRepository(getDeviceIdent().toString());
		m_Gpm.registerContainer(nodes_container, m_RepositoryId);
		
		// MODULE SCHEDULES
		// ============================================================
		m_CmdCB_schedule = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_schedule");
		Parser scheduleParser = m_ParserMgr.getParser(m_CmdCB_schedule);
		scheduleParser.setDetailHidden(true);
		m_DH_schedule = new DataHandler_schedules(m_Gpm, m_ParserMgr, m_CmdCB_schedule, getDeviceIdent().toString());
		m_CmdCB_schedule.setAlias(getDeviceIdent().toString());
		// Create Containers
		// Schedules Container
		Map scheds_definitions = new HashMap();
		scheds_definitions.put(GenericDataModel.class, new Class[] { GenericTekObject.class});
		Container sched_container = new TSMScheduleContainer();
		sched_container.useDefinition(scheds_definitions);
		m_Gpm.registerContainer(sched_container, m_RepositoryId);
		
		// MODULE ACTIVITY
		// ==========================================================
		m_CmdCB_summary = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_summary");
		Parser summaryParser = m_ParserMgr.getParser(m_CmdCB_summary);
		summaryParser.setDetailHidden(true);
		// The summary handler receives the nodes and schedule handlers, so those two must be
		// constructed before this line.
		m_DH_summary = new DataHandler_summary(m_Gpm, m_ParserMgr, m_CmdCB_summary, this, m_DH_nodes, m_DH_schedule, m_RepositoryId);
		m_CmdCB_summary.setAlias(getDeviceIdent().toString());
		// Create Containers
		// Activity Container
		Map summary_definitions = new HashMap();
		summary_definitions.put(GenericDataModel.class, new Class[] { GenericTekObject.class });
		// The activity container accepts seven specific data-object types alongside the generic
		// one, matching what the summary and event handlers produce.
		summary_definitions.put(TSMActivityDO.class, new Class[] { TSMActivityDO.class });
		summary_definitions.put(TSMActivityStatusDO.class, new Class[] { TSMActivityStatusDO.class });
		summary_definitions.put(TSMExceptionDO.class, new Class[] { TSMExceptionDO.class });
		summary_definitions.put(TSMTdpExchangeDO.class, new Class[] { TSMTdpExchangeDO.class });
		summary_definitions.put(TSMTdpExchangeStatusDO.class, new Class[] { TSMTdpExchangeStatusDO.class });
		summary_definitions.put(TSMNASBackupStatusDO.class, new Class[] { TSMNASBackupStatusDO.class });
		summary_definitions.put(TSMEventsDO.class, new Class[] { TSMEventsDO.class });
		Container summary_container = new TSMActivityContainer();	
		summary_container.useDefinition(summary_definitions);
		m_Gpm.registerContainer(summary_container, m_RepositoryId);
		
		// MODULE SERVER EXCEPTIONS
		// ===========================================================
		m_CmdCB_exception_actlog = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_exp_actlog");
		Parser exceptionActlogParser= m_ParserMgr.getParser(m_CmdCB_exception_actlog);
		exceptionActlogParser.setDetailHidden(true);
		// The server-exception handler also reads from the schedule handler, created earlier.
		m_DH_serverexception = new DataHandler_serverexception(m_Gpm, m_ParserMgr, m_CmdCB_exception_actlog, this, m_DH_schedule);
		m_CmdCB_exception_actlog.setAlias(getDeviceIdent().toString());
		// create container
		// Server exception container
		Map exception_definitions = new HashMap();
		exception_definitions.put(TSMServerExceptionDO.class, new Class[] { TSMServerExceptionDO.class });
		Container exception_container = new TSMServerExceptionContainer();	
		exception_container.useDefinition(exception_definitions);
		m_Gpm.registerContainer(exception_container, m_RepositoryId);
		
		// MODULE NODENAMEINFO
		// ===========================================================
		m_CmdCB_nodenameinfo = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_node_name_info");
		Parser nodeNameInfoParser = m_ParserMgr.getParser(m_CmdCB_nodenameinfo);
		nodeNameInfoParser.setDetailHidden(true);
		m_DH_nodenameinfo = new DataHandler_nodenameinfo(m_Gpm, m_ParserMgr, m_CmdCB_nodenameinfo, getDeviceIdent().toString());
		m_CmdCB_nodenameinfo.setAlias(getDeviceIdent().toString());
		// Create Containers
		Map nodenameinfo_definitions = new HashMap();
		nodenameinfo_definitions.put(GenericDataModel.class, new Class[] { GenericTekObject.class });
		Container nodenameinfo_container = new TSMNodeNameInfoContainer();
		nodenameinfo_container.useDefinition(nodenameinfo_definitions);
		m_Gpm.registerContainer(nodenameinfo_container, m_RepositoryId);
		
		// FILE LISTING INFO
		// ===========================================================
		m_CmdCB_filelistinginfo = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_file_listing_info");
		Parser fileListingInfoParser = m_ParserMgr.getParser(m_CmdCB_filelistinginfo);
		fileListingInfoParser.setDetailHidden(true);
		// Gets this instance so it can work with the file-listing data; its stream is closed in
		// postParsingOperations() once that parser finishes.
		m_DH_filelistinginfo = new DataHandler_filelistinginfo(m_Gpm, m_ParserMgr, m_CmdCB_filelistinginfo, this);
		// File listing has no container of its own here; canGPMPersistContainer() also leaves it
		// out, so it answers false for it.
		m_CmdCB_filelistinginfo.setAlias(getDeviceIdent().toString());
		
		// Unique NodeNames Info
		m_CmdCB_uniquenodenames = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_unique_node_names");
		Parser uniqueNodeNamesParser = m_ParserMgr.getParser(m_CmdCB_uniquenodenames);
		uniqueNodeNamesParser.setDetailHidden(true);
		m_DH_uniquenodenames = new DataHandler_uniquenodenames(m_Gpm, m_ParserMgr, m_CmdCB_uniquenodenames, getDeviceIdent().toString());
		m_CmdCB_uniquenodenames.setAlias(getDeviceIdent().toString());
		// Create Containers
		Map uniquenodenames_definitions = new HashMap();
		uniquenodenames_definitions.put(GenericDataModel.class, new Class[] { GenericTekObject.class });
		Container uniquenodenames_container = new TSMUniqueNodeNamesContainer();
		uniquenodenames_container.useDefinition(uniquenodenames_definitions);
		m_Gpm.registerContainer(uniquenodenames_container, m_RepositoryId);
		
		// Events
		m_CmdCB_events = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_events");
		Parser eventsParser = m_ParserMgr.getParser(m_CmdCB_events);
		eventsParser.setDetailHidden(true);
		// The events handler reuses the summary handler and callback, so events feed the same
		// activity container as the summary query.
		m_DH_events = new DataHandler_events(m_Gpm, m_ParserMgr, m_CmdCB_events, this, m_DH_summary, m_CmdCB_summary);
		m_CmdCB_events.setAlias(getDeviceIdent().toString());
		
		// Failed Events
		m_CmdCB_failedevents = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_failed_events");
		Parser failedEventsParser = m_ParserMgr.getParser(m_CmdCB_failedevents);
		failedEventsParser.setDetailHidden(true);
		m_DH_failedevents = new DataHandler_failedevents(m_Gpm, m_ParserMgr, m_CmdCB_failedevents, this);
		m_CmdCB_failedevents.setAlias(getDeviceIdent().toString());
		// Create containers
		Map failedEvents_definitions = new HashMap();
		failedEvents_definitions.put(TSMFailedEventsDO.class, new Class[] { TSMFailedEventsDO.class });
		Container failedEvents_container = new TSMFailedEventsContainer();
		failedEvents_container.useDefinition(failedEvents_definitions);
		m_Gpm.registerContainer(failedEvents_container, m_RepositoryId);
		
		// OCCUPANCY INFO
		// ===========================================================
		m_CmdCB_occupancy = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_occupancy");
		Parser occupancyParser = m_ParserMgr.getParser(m_CmdCB_occupancy);
		occupancyParser.setDetailHidden(true);
		m_DH_occupancy = new DataHandler_occupancy(m_Gpm, m_ParserMgr, m_CmdCB_occupancy, getDeviceIdent().toString());
		m_CmdCB_occupancy.setAlias(getDeviceIdent().toString());
		// Create Containers
		Map occupancy_definitions = new HashMap();
		occupancy_definitions.put(GenericDataModel.class, new Class[] { GenericTekObject.class });
		Container occupancy_container = new TSMOccupancyContainer();
		occupancy_container.useDefinition(occupancy_definitions);
		m_Gpm.registerContainer(occupancy_container, m_RepositoryId);
		
		// VOLUME INFO
		// ===========================================================
		m_CmdCB_volumeinfo = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_volume_info");
		Parser volumeInfoParser = m_ParserMgr.getParser(m_CmdCB_volumeinfo);
		volumeInfoParser.setDetailHidden(true);
		m_DH_volumeinfo = new DataHandler_volumeinfo(m_Gpm, m_ParserMgr, m_CmdCB_volumeinfo, getDeviceIdent().toString());
		m_CmdCB_volumeinfo.setAlias(getDeviceIdent().toString());
		// Create Containers
		Map volumeInfo_definitions = new HashMap();
		volumeInfo_definitions.put(GenericDataModel.class, new Class[] { GenericTekObject.class });
		Container volumeInfo_container = new TSMVolumeInfoContainer();
		volumeInfo_container.useDefinition(volumeInfo_definitions);
		m_Gpm.registerContainer(volumeInfo_container, m_RepositoryId);
		
		// Vol Library INFO 
		// ===========================================================
		m_CmdCB_libvolinfo = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_volume_libinfo");
		Parser libVolInfoParser = m_ParserMgr.getParser(m_CmdCB_libvolinfo);
		libVolInfoParser.setDetailHidden(true);
		// Library-volume and server-version callbacks get no dedicated handler here; only their
		// containers are registered.
		m_CmdCB_libvolinfo.setAlias(getDeviceIdent().toString());
				
		// Create Containers
		Map libVol_definitions = new HashMap();
		libVol_definitions.put(TSMLibVolDO.class, new Class[] {TSMLibVolDO.class });
		Container libVol_container = new TSMLibVolContainer();
		libVol_container.useDefinition(libVol_definitions);
		m_Gpm.registerContainer(libVol_container, m_RepositoryId);

		// SERVER VERSION DETAILS
		m_CmdCB_serverversion = m_ParserMgr.createCommandCallback(m_Gpc, "tsm_serverversion");
		Parser serverVersionParser = m_ParserMgr.getParser(m_CmdCB_serverversion);
		serverVersionParser.setDetailHidden(true);
		m_CmdCB_serverversion.setAlias(getDeviceIdent().toString());
		// Create Containers
		Map serverVersion_definitions = new HashMap();
		serverVersion_definitions.put(TSMServerVersionDO.class, new Class[] {TSMServerVersionDO.class });
		Container serverversion_container = new TSMServerVersionContainer();
		serverversion_container.useDefinition(serverVersion_definitions);
		m_Gpm.registerContainer(serverversion_container, m_RepositoryId);

		//Free Library Volumes
		m_CmdCB_libraryvolumeinfo = m_ParserMgr.createCommandCallback(m_Gpc,"tsm_libvolume_info");
		Parser libraryVolumeInfoParser = m_ParserMgr.getParser(m_CmdCB_libraryvolumeinfo);
		libraryVolumeInfoParser.setDetailHidden(true);
		// This handler decides for its own callback whether the framework persists or refreshes,
		// as used in canGPMPersistContainer() and canGPMRefreshRepository().
		m_DH_libvolumeinfo = new DataHandler_libvolumeinfo(m_Gpm, m_ParserMgr, m_CmdCB_libraryvolumeinfo, getDeviceIdent().toString(), this);
		m_CmdCB_libraryvolumeinfo.setAlias(getDeviceIdent().toString());			
		
		// Set Command Parameters
		m_DsmadmcUnix_nodes = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", m_Nodes_cmd };

		// Every argument array carries server name, user id, the decrypted password and list
		// display mode, captured when initialize() runs; later setter calls do not change them.
		// Windows arrays wrap the query in double quotes, Unix arrays pass it bare.
		m_DsmadmcWin_nodes = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", "\"" + m_Nodes_cmd + "\""};

		// Index 4 is left empty and is filled with a time-bounded query on every activity pass.
		m_Dsmadmc_summaryParams = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS",
		                "" };

		// Index 4 is rewritten by getServerExceptionData() on each pass.
		m_Dsmadmc_actlogParams = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS",
		                "" };
		
		// Schedules
		m_DsmadmcUnix_schedules = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", m_Schedule_cmd };

		m_DsmadmcWin_schedules = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", 
		                "\"" + m_Schedule_cmd + "\""};
		// Nodename Info
		m_DsmadmcUnix_nodeNameInfo = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", m_NodeNameInfo_cmd };

		m_DsmadmcWin_nodeNameInfo = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", 
		                "\"" + m_NodeNameInfo_cmd + "\""};
		// File Listing Info
		m_DsmadmcUnix_fileListingInfo = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", m_FileListingInfo_cmd };

		// Only the opening quote is added here. getFileListingInfoData() replaces this last
		// element with a fully quoted query for each node before use.
		m_DsmadmcWin_fileListingInfo = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS",
		                "\"" + m_FileListingInfo_cmd};
		// Unique Node Names Info
		m_DsmadmcUnix_uniqueNodeNames = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", m_UniqueNodeNames_cmd };

		// The quoted and unquoted unique-node-name arrays differ only in the wrapping of the
		// query.
		m_DsmadmcWin_uniqueNodeNames = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", 
		                "\"" + m_UniqueNodeNames_cmd + "\"" };
		
		// occupancy info
		m_Dsmadmc_occupancyParams = new String[] {
				"-se=" + getInstanceName(),
				"-id=" + getUser(),
				"-password=" + getPassword(),
				"-DISPL=LIS",
				""};

		// Server Version Params 
		m_Dsmadmc_serverVersionParams = new String[] {
				"-se=" + getInstanceName(),
				"-id=" + getUser(),
				"-password=" + getPassword(),
				"-DISPL=LIS",
				""};

		// Events Params
		m_DsmadmcUnix_events = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", "" };

		// Volume Info
		m_DsmadmcUnix_volumeInfo = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", m_VolumeInfo_cmd };

		// The volume, library-volume and server-version arrays follow the same layout, with the
		// query in the fifth slot.
		m_DsmadmcWin_volumeInfo = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", 
		                "\"" + m_VolumeInfo_cmd + "\"" };
		
		// Set query path
		m_DsmadmcQuery = getDsmadmcPath().trim() + File.separator + "dsmadmc";

		// Set Environment Variables
		m_Dsmadmc_envvar = new String[] {
		                "DSM_CONFIG=" + getDsmConfigPath(),
		                "DSM_DIR=" + getDsmDirPath() };

		// Same layout for the query that feeds the free-library-volume handler.
		m_DsmadmcWin_libraryVolumeParams = new String[] {
				"-se=" + getInstanceName(),
				"-id=" + getUser(),
				"-password=" + getPassword(),
				"-DISPL=LIS",
				"\"" + m_LibraryVolumeInfo_cmd + "\""};
		
		m_DsmadmcUnix_libraryVolumeParams = new String[] {
				"-se=" + getInstanceName(),
				"-id=" + getUser(),
				"-password=" + getPassword(),
				"-DISPL=LIS",
				m_LibraryVolumeInfo_cmd};
		
		// Unix variant of the libvolumes select used by getLibVolInfo().
		m_DsmadmcUnix_volLib =  new String[]{
				"-se=" + getInstanceName(),
		        "-id=" + getUser(),
		        "-password=" + getPassword(),
		        "-DISPL=LIS",
		        m_libVol_cmd};
		
		// Windows variant of the same libvolumes select, wrapped in double quotes.
		m_DsmadmcWin_volLib = new String[] {
		                "-se=" + getInstanceName(),
		                "-id=" + getUser(),
		                "-password=" + getPassword(),
		                "-DISPL=LIS", 
		                "\"" + m_libVol_cmd + "\"" };

		// OracleClient enabled?
		if(getHasOracleClients()){
			// Worked cases: no Oracle clients gives true; Oracle clients with automatic
			// association gives true; Oracle clients with an empty or null association map leaves
			// the field false, which disables activity and failed-event collection.
			if(getAutomaticOracleClientAssociation()) 
				m_CollectActivityData = true;
			else{
				if(oracleClientAssociations != null && oracleClientAssociations.size()>=1) 
					m_CollectActivityData = true;
			}
		}
		else m_CollectActivityData = true;
					
		// The logged value is the gate run() checks before the activity and failed-event groups.
		m_Logger.info(CN + " Final m_CollectActivityData: " + m_CollectActivityData);
		//The repository should be set from now on
		m_CmdCB_nodes.setRepositoryId(m_RepositoryId);
		// Callbacks are bound to the repository only after all containers are registered, so every
		// callback points at the complete repository.
		m_CmdCB_occupancy.setRepositoryId(m_RepositoryId);
		m_CmdCB_failedevents.setRepositoryId(m_RepositoryId);
		m_CmdCB_events.setRepositoryId(m_RepositoryId);
		m_CmdCB_schedule.setRepositoryId(m_RepositoryId);
		m_CmdCB_summary.setRepositoryId(m_RepositoryId);
		m_CmdCB_exception_actlog.setRepositoryId(m_RepositoryId);
		m_CmdCB_nodenameinfo.setRepositoryId(m_RepositoryId);
		m_CmdCB_filelistinginfo.setRepositoryId(m_RepositoryId);
		m_CmdCB_uniquenodenames.setRepositoryId(m_RepositoryId);
		m_CmdCB_volumeinfo.setRepositoryId(m_RepositoryId);
		m_CmdCB_serverversion.setRepositoryId(m_RepositoryId);
		m_CmdCB_libraryvolumeinfo.setRepositoryId(m_RepositoryId);
		m_CmdCB_libvolinfo.setRepositoryId(m_RepositoryId);
	}
	
	/**
	 * Tells the framework whether parsed output for a callback goes into its container. All module
	 * callbacks answer true except the free-library-volume one. An unrecognised callback is passed
	 * to the free-library-volume handler when that handler exists, and the method still returns
	 * false for it.
	 */
	public boolean canGPMPersistContainer(Callback cb){
		boolean retVal=false;
		if(cb.equals(m_CmdCB_nodes)){
			retVal=true;
		}else if(cb.equals(m_CmdCB_summary)){
			retVal=true;
		}else if(cb.equals(m_CmdCB_exception_actlog)){
			retVal=true;
		}else if(cb.equals(m_CmdCB_schedule)){
			retVal=true;
		}else if(cb.equals(m_CmdCB_nodenameinfo)){
			retVal=true;
		}else if(cb.equals(m_CmdCB_uniquenodenames)){
			retVal=true;
		}else if(cb.equals(m_CmdCB_events)){
			retVal=true;
		}else if(cb.equals(m_CmdCB_failedevents)){
			retVal=true;
		}else if(cb.equals(m_CmdCB_occupancy)){
			retVal=true;
		}else if(cb.equals(m_CmdCB_volumeinfo)){
			retVal=true;
		}else if(cb.equals(m_CmdCB_serverversion)){
			retVal=true;	
		}else if(cb.equals(m_CmdCB_libraryvolumeinfo)){
			retVal = false ;
		}else if(cb.equals(m_CmdCB_libvolinfo)){
			retVal=true;
		}else if(m_DH_libvolumeinfo != null){
			m_DH_libvolumeinfo.canGPMPersistContainer(cb);
		}
		return retVal;
	}
	
	/**
	 * Thread body that runs until interrupted or until an exception ends it. Every last-run time
	 * starts at 0, so the first pass runs every group that is enabled.
	 */
	@Override
	public void run() {
	
		// A status other than "online" skips the loop entirely and the thread ends straight away.
		if (getOperational()) {
			
			m_Logger.info(CN + " TSM instance running");
			try {
				// Each group re-checks the interrupt flag, so stop() takes effect between groups
				// as well as during the sleep.
				while (isThreadRunnable()) {
					// One timestamp is taken per pass and stored as each group's last-run time, so
					// intervals count from the start of the pass. For example, with activity at
					// 300 s, a pass that started at t runs activity again on the first pass after
					// t + 300,000 ms.
					long currentTime = System.currentTimeMillis();
					if (isThreadRunnable()
					                && (currentTime - m_LastConfigTime) > getConfigFrequencySeconds().longValue()*1000L) {
						// Configuration group: nodes, schedules, node-name info, unique node names
						// and server version, in that order, each timed for the log.
						long startTime = System.currentTimeMillis();
						getNodesData();
						m_LastConfigTime = currentTime;
						long endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather nodes data-->" + (endTime - startTime) + " ms");
						
						startTime = System.currentTimeMillis();
						getSchedulesData();
						m_LastConfigTime = currentTime;
						endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather schedules data-->" + (endTime - startTime) + " ms");
						 
						startTime = System.currentTimeMillis();
						getNodeNameInfoData();
						m_LastConfigTime = currentTime;
						endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather node name info data-->" + (endTime - startTime) + " ms");
						
						startTime = System.currentTimeMillis();
						getUniqueNodeNamesData();
						m_LastConfigTime = currentTime;
						endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather unique node names data-->" + (endTime - startTime) + " ms");
						// Get Server Version
						startTime = System.currentTimeMillis();
						getServerVersion();
						m_LastConfigTime = currentTime;
						endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather Server Version data-->" + (endTime - startTime) + " ms");
					}
					
					//Activity Info
					if (isThreadRunnable()
					                && (currentTime - m_LastActivityTime) > getActivityFrequencySeconds().longValue()*1000L 
									&& m_CollectActivityData) {
						// The alive trap is sent on every activity pass, before any query runs.
						BackupUtil.sendBackupMonitorAliveTrap();
						m_Logger.debug(CN + ".run(): sent BU monitor alive trap");
						// Activity Info
						m_Logger.info(CN + " ABOUT TO COLLECT DATA...");
						long startTime = System.currentTimeMillis();
						// The event-based jobs run when Oracle clients are configured or at least
						// one LAN-free client is listed; otherwise only the summary query runs.
						Set lanFreeNodes = getLanFreeClients();
						if(getHasOracleClients() || (lanFreeNodes!=null && lanFreeNodes.size()>0)){
							getOracleActivityJobs();
						}
						m_LastActivityTime = currentTime;
						long endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather oracle data-->"+(endTime-startTime) + " ms");
						startTime = System.currentTimeMillis();
						getActivityData();
						m_LastActivityTime = currentTime;
						endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather activity data-->"+(endTime-startTime) + " ms");
						startTime = System.currentTimeMillis();
						
						// Server Exception Info 
						if(getEnableServerExceptions()){
							getServerExceptionData();
						}
						m_LastActivityTime = currentTime;
						endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather server exception data-->"+(endTime-startTime) + " ms");
					}
					
					//Failed Event Info
					if (isThreadRunnable()
					                && (currentTime - m_FailedEventTime) > getFailedEventFrequencySeconds().longValue()*1000L 
									&& m_CollectActivityData) {
						// Failed events use their own interval, with a 120 s floor set in the
						// setter, and the same activity gate.
						long startTime = System.currentTimeMillis();
						getFailedEvents();
						m_FailedEventTime = currentTime;
						long endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather failed events data-->"+(endTime-startTime) + " ms");
					}
					
					//Volume Info
					if (isThreadRunnable()
					                && (currentTime - m_LastMediaTime) > getMediaFrequencySeconds().longValue()*1000L) {
						long startTime = System.currentTimeMillis();
						// The volume and library-volume callbacks are stamped with one start time
						// before their parsers run, so both results of a pass share it.
						m_CmdCB_volumeinfo.setTime(startTime);
						getVolumeInfo();
						m_CmdCB_libvolinfo.setTime(startTime);
						getLibVolInfo();
						m_LastMediaTime = currentTime;
						long endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather volume data-->"+(endTime-startTime) + " ms");
						
						startTime = System.currentTimeMillis();
						getMediaData();
						m_LastMediaTime = currentTime;
						endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather media data-->"+(endTime-startTime) + " ms");
						startTime = System.currentTimeMillis();
						// The free-volume handler needs the start time before getLibraryInfo()
						// runs its parser.
						m_DH_libvolumeinfo.setStartTime(startTime);
						getLibraryInfo();
						m_LastMediaTime = currentTime;
						endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather free tapes count data-->"+(endTime-startTime) + " ms");
					}
					
					//occupancy Info
					if (isThreadRunnable()
					                && (currentTime - m_LastOccupancyTime) > getOccupancyTrendFrequency().longValue()*1000L && getOccupancyTrendFrequency().longValue() != 0) {
						// Occupancy also requires a non-zero frequency. With 0, the elapsed-time
						// test alone would fire on every pass, so the extra check disables it.
						long startTime = System.currentTimeMillis();
						m_CmdCB_occupancy.setTime(startTime);
						getOccupancyData();
						m_LastOccupancyTime = currentTime;
						long endTime = System.currentTimeMillis();
						m_Logger.warn(CN + " time taken to gather occupancy data-->"+(endTime-startTime) + " ms");
					}
					
					// Covers the whole pass, measured from the timestamp taken at its start.
					long endTime = System.currentTimeMillis();
					m_Logger.warn(CN + " total time taken to gather total data-->"+(endTime-currentTime) + " ms");
					//sampling
					m_Logger.info(CN + " Thread about to sleep");
					// Fixed 30 s pause between passes. No group can run more often than about
					// every 30 s plus the collection time, whatever its configured frequency.
					Thread.sleep(30000L);
					m_Logger.info(CN + " Thread woke up");
				}
			} catch (InterruptedException ie) {
				// stop() interrupts the thread; an interrupt during the sleep lands here and the
				// thread ends.
				m_Logger.error(CN + " TSMInstance interrupted");
			} catch (Exception e) {
				// Any other exception from a collection ends the loop after it is passed to the
				// module's exception redirection, so collection stops until start() is called
				// again.
				m_Logger.error(CN + " TSMInstance exception caught.", e);
				Module.redirectException(e);
			} catch (TTDateFormatError dfe) {
				m_Logger.error(CN + " TSMInstance DateFormatError caught", dfe);
				// Fire SNMP trap and do not attempt any further collections
				// for this module
				BackupUtil.sendDateFormatErrorTrap();
				Module.redirectException(dfe);
			}
		} // end about online check
		m_Logger.warn(CN + " thread dead");
	}

	/**
	 * Replaces any previous thread: the old one is interrupted first, then a new thread named
	 * after the device identifier runs this object.
	 */
	public void start() {

		if (m_Thread != null) {
			stop();
		}
		m_Thread = new Thread(this, "TSMInstance_" + getDeviceIdent());
		m_Thread.start();
	}

	/**
	 * The thread only notices the interrupt at its next flag check or sleep, so a running parser
	 * call finishes first.
	 */
	public void stop() {
		if (m_Thread != null) {
			m_Thread.interrupt();
			m_Thread = null;
		}
	}

	/**
	 * Returns true while the calling thread is not interrupted. It checks the current thread, so
	 * it is meant to be called from run().
	 */
	private boolean isThreadRunnable() {
		boolean retVal = false;
		if (Thread.currentThread() != null
				&& !Thread.currentThread().isInterrupted()) {
			retVal = true;
		}
		return retVal;
	}

	// Get Nodes data
	private void getNodesData() {
		// The Windows arguments are the default and Unix replaces them. Only the assignment
		// belongs to the if; the indented lines after it run on every platform.
		String[] params = m_DsmadmcWin_nodes;
		if (OSUtils.isOSUnix())
			params = m_DsmadmcUnix_nodes;
			// Each query follows the same steps: fetch the command parser for the callback, set
			// the environment, the executable and the arguments, then start the parser.
			CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_nodes);
			cp.setEnvs(m_Dsmadmc_envvar);
			cp.setFileName(m_DsmadmcQuery);
			cp.setParams(params);
			// Start Nodes parser
			m_ParserMgr.startParser(m_CmdCB_nodes);
		
		// Logs the Oracle clients the nodes handler found in the output just parsed.
		m_DH_nodes.printOracleClients();
	}

	// Get schedules data
	private void getSchedulesData() {
		String[] params = m_DsmadmcWin_schedules;
		if (OSUtils.isOSUnix()){
			params = m_DsmadmcUnix_schedules;
		}
			
		CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_schedule);
		cp.setEnvs(m_Dsmadmc_envvar);
		cp.setFileName(m_DsmadmcQuery);
		cp.setParams(params);
		// Start Schedules parser
		m_ParserMgr.startParser(m_CmdCB_schedule);
		// Logs the schedules the handler collected, after the schedule parser has run.
		m_DH_schedule.printSchedulesWithAction();
	}
	
	// Get NodeNameInfo data
	private void getNodeNameInfoData() {
		// Same pattern as getNodesData(); again only the assignment is conditional.
		String[] params = m_DsmadmcWin_nodeNameInfo;
		if (OSUtils.isOSUnix())
			params = m_DsmadmcUnix_nodeNameInfo;
			CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_nodenameinfo);
			cp.setEnvs(m_Dsmadmc_envvar);
			cp.setFileName(m_DsmadmcQuery);
			cp.setParams(params);
			
			// Start NodeNameInfo parser
			m_ParserMgr.startParser(m_CmdCB_nodenameinfo);
	}
	
	// Get UniqueNodeNames data
	private void getUniqueNodeNamesData() {
		// Unique node names use the same platform choice and parser steps.
		String[] params = m_DsmadmcWin_uniqueNodeNames;
		if (OSUtils.isOSUnix())
			params = m_DsmadmcUnix_uniqueNodeNames;
			CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_uniquenodenames);
			cp.setEnvs(m_Dsmadmc_envvar);
			cp.setFileName(m_DsmadmcQuery);
			cp.setParams(params);
			// Start UniqueNodeNames parser
			m_ParserMgr.startParser(m_CmdCB_uniquenodenames);
	}
	
	// gets NodeNames and ActivityData
	private void getOracleActivityJobs(){
		// Collects scheduled events since the saved events timestamp and stores a new timestamp
		// afterwards.
		String eventQuery = "";
		
		m_Logger.info("getOracleActivityJobs()");
		
		//Check if the nodes should be collected automatically 
		if(getAutomaticOracleClientAssociation()){
			//Poll the nodes once a day to get the latest info
			long hoursSinceNodesCollection = (System.currentTimeMillis()-numHoursSinceNodesCollection)/(1000*60*60);
			if(hoursSinceNodesCollection>24){
				// The collection time is stored before getNodesData() runs, so an exception there
				// still delays the next attempt by a day.
				numHoursSinceNodesCollection = System.currentTimeMillis();
				getNodesData();
				m_Logger.info(CN + ".getOracleActivityJobs() Collected Nodes data for Automatic Oracle Clients");
			}
		}
		// The "oracle" type also seeds the events handler with the stored timestamp.
		String[] dateTime = readEventsDatFile(EVENTS_DAT_FILE_NAME, "oracle");
		// The begin date and time come from the saved file, and the end is the server's current
		// moment.
		eventQuery = "q eve * * begind=" + dateTime[0] + " begint=" + dateTime[1] + " endd=today endt=now Format=Detailed";
		m_Logger.info(CN + " getOracleActivityJobs(): "+eventQuery);	
		// The Unix events array is used on every platform here, and its fifth slot is shared with
		// getFailedEvents(), which overwrites it before its own call.
		m_DsmadmcUnix_events[4] = eventQuery;
		CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_events);
		cp.setEnvs(m_Dsmadmc_envvar);
		cp.setFileName(m_DsmadmcQuery);
		cp.setParams(m_DsmadmcUnix_events);
		// Start the events parser
		m_ParserMgr.startParser(m_CmdCB_events);
		// use DH_events.getEventsTimestampToSave() and pass the value to saveExecutionTime method to
		// update events dat file
		long timestamp = m_DH_events.getEventsTimestampToSave();
		// saveExecutionTime() ignores 0, so a handler that reports no timestamp leaves the events
		// file unchanged.
		m_Logger.info(CN + " getOracleActivityJobs() timestamp to SAVE: " + timestamp);
		// The next call resumes from the timestamp the handler reports.
		saveExecutionTime(timestamp, EVENTS_DAT_FILE_NAME);
	}
	

	// Get Activity data
	// TO get summary and attributes
	private void getActivityData() {
		// Collects summary rows whose end_time falls between the saved timestamp and now, then
		// saves the handler's latest timestamp.
		m_Logger.info(CN + "In getActivityData()...");
		// Returns date and time as two strings in the "yyyy-MM-dd HH.mm.ss" layout that the query
		// compares against.
		String[] dateTime = readDatFile(SUMMARY_DAT_FILE_NAME);
		// The end of the window is the current time, formatted the same way as the begin.
		Date newDate = new Date(System.currentTimeMillis());
		String requiredFormat = "yyyy-MM-dd HH.mm.ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(requiredFormat);
		String newDateString = dateFormat.format(newDate);
		String[] endTime = StringUtil.getFieldSetFromString(newDateString, 2, null);
		
		// Both bounds are inclusive, which is why readDatFile() adds one second to the saved time.
		String summaryQuery = "select * from summary " +
			"where end_time>='" + dateTime[0] + " " + dateTime[1] + "' and " +
			"end_time<='" + endTime[0]+" "+endTime[1] + "'";
		
		// Windows gets the quoted query and Unix overwrites it with the bare one.
		m_Dsmadmc_summaryParams[4] = "\"" + summaryQuery + "\"";
		// No quotation marks for UNIX
		if(OSUtils.isOSUnix())
			m_Dsmadmc_summaryParams[4]=summaryQuery;
		
		CommandParser cp_summary = m_ParserMgr.getCommandParser(m_CmdCB_summary);
		cp_summary.setEnvs(m_Dsmadmc_envvar);
		cp_summary.setFileName(m_DsmadmcQuery);
		cp_summary.setParams(m_Dsmadmc_summaryParams);
		// Start summary parser
		m_ParserMgr.startParser(m_CmdCB_summary);
		
		// Update the summary dat file
		long timestamp = m_DH_summary.getSummaryTimestamp();
		// A timestamp of 0 from the handler is skipped by saveExecutionTime(), keeping the
		// previous begin time.
		m_Logger.info(CN +" timestamp to SAVE: "+timestamp);
		saveExecutionTime(timestamp, SUMMARY_DAT_FILE_NAME);
	
		m_Logger.info(CN + " Finished activity collection");
	}

	// Get Server Exceptions
	private void getServerExceptionData(){
		// Same begin and end window as getActivityData(), taken from the activity-log timestamp
		// file.
		String[] dateTime1 = readDatFile(ACTLOG_DAT_FILE_NAME);
		Date newDate = new Date(System.currentTimeMillis());
		String requiredFormat = "yyyy-MM-dd HH.mm.ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(requiredFormat);
		String newDateString = dateFormat.format(newDate);
		String[] endTime = StringUtil.getFieldSetFromString(newDateString, 2, null);
		// By default only severities E, W, D and S from the server are selected.
		String actlogQuery = "select * from actlog " +
		"where severity in ('E','W','D','S') and " +
		"originator='SERVER' and " +
		"date_time>='" + dateTime1[0] + " " + dateTime1[1] + "' and " +
		"date_time<='" + endTime[0]+" " + endTime[1] + "'";
		
		// The query is rebuilt with 'I' added; otherwise it is identical.
		if(getShowInfoMessages()){
			actlogQuery = "select * from actlog " +
			"where severity in ('E','W','D','S','I') and " +
			"originator='SERVER' and " +
			"date_time>='" + dateTime1[0] + " " + dateTime1[1] + "' and " +
			"date_time<='" + endTime[0]+" " + endTime[1] + "'";
		}

		// Quoted for Windows, bare for Unix, as for the other SQL queries.
		m_Dsmadmc_actlogParams[4] = "\"" + actlogQuery + "\"";
		// No quotation marks for UNIX
			if(OSUtils.isOSUnix())
				m_Dsmadmc_actlogParams[4]=actlogQuery;
		
		
		// The counter is cleared before the parse and totalled after it, so each pass counts only
		// its own rows.
		CommandParser cp_actlog = m_ParserMgr.getCommandParser(m_CmdCB_exception_actlog);
		cp_actlog.setEnvs(m_Dsmadmc_envvar);
		cp_actlog.setFileName(m_DsmadmcQuery);
		cp_actlog.setParams(m_Dsmadmc_actlogParams);
		// reset the exception counter before parsing
		m_DH_serverexception.clearExceptionCounter();
		// Start Server Exception Parser
		m_ParserMgr.startParser(m_CmdCB_exception_actlog);
		// The totals are added before the repository refresh so that the refresh includes them.
		m_DH_serverexception.addExceptionCountData();
		// The repository is refreshed explicitly for the exception callback after its data is
		// complete.
		m_Gpm.refreshRepository(m_CmdCB_exception_actlog, m_RepositoryId);
		
		// save the actlog timestamp to ACTLOG_DAT_FILE
		long actlogtimeestamp = m_DH_serverexception.getActlogTimestamp();
		// A 0 timestamp from the handler is not saved, so the next pass repeats the same begin
		// time.
		saveExecutionTime(actlogtimeestamp, ACTLOG_DAT_FILE_NAME);
		
	}
	
	/**
	 * Queries exception events between the saved failed-events timestamp and two minutes before
	 * now.
	 */
	private void getFailedEvents(){
		// begin time comes from the failed events dat file
		String[] begindateTime = readEventsDatFile(FAILED_EVENTS_DAT_FILE_NAME, "failedevents");
		// end time is two minutes before the current time
		long endtime = System.currentTimeMillis() - 120000;
		// The end is now minus 120,000 ms, that is two minutes earlier.
		Date newDate = new Date(endtime);
		// choose the date format matching the configured one
		String dateFormatString = "MM/dd/yyyy HH:mm:ss";
		// If the configured date pattern contains "dd/MM/yy", day-first output is used; any other
		// pattern gives month-first. readEventsDatFile() makes the same choice.
		String dateFormat = getDateFormat() +" "+ getTimeFormat();		
		if(dateFormat.indexOf("dd/MM/yy") != -1){
			dateFormatString = "dd/MM/yyyy HH:mm:ss";
		}
		// The format must match the one used for the begin time, so that both dates in the query
		// use the same order.
		SimpleDateFormat df = new SimpleDateFormat(dateFormatString);
		String newDateString = df.format(newDate);
		String[] endateTime = StringUtil.getFieldSetFromString(newDateString, 2, null);
		// "exception=yes" limits the result to events that did not complete normally.
		String failedEventQuery = "q eve * * begind="+begindateTime[0]+" begint="+begindateTime[1]+
		                " endd="+endateTime[0]+" endt="+endateTime[1]+ " exception=yes Format=Detailed";
		m_Logger.info(CN + " getFailedEvents(): "+ failedEventQuery);
				
		// Overwrites the shared fifth slot that getOracleActivityJobs() also uses.
		m_DsmadmcUnix_events[4] = failedEventQuery;
		CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_failedevents);
		cp.setEnvs(m_Dsmadmc_envvar);
		cp.setFileName(m_DsmadmcQuery);
		cp.setParams(m_DsmadmcUnix_events);
		// Start Failed Events Parser
		m_ParserMgr.startParser(m_CmdCB_failedevents);
		// When the handler reports no timestamp, the saved begin moves to 30 minutes ago, that is
		// now minus 1,800,000 ms.
		long timestamp = m_DH_failedevents.getEventsTimestampToSave();
		if(timestamp == 0){
			timestamp = System.currentTimeMillis() - (30*60*1000); // 30 minutes with respect to current time
		}
		m_Logger.info(CN + " getFailedEvents() timestamp to SAVE: "+timestamp);
		saveExecutionTime(timestamp, FAILED_EVENTS_DAT_FILE_NAME);
	}

	// Get Volume Info
	private void getVolumeInfo(){

		// Runs "select * from volumes" for the volume-info container.
		m_Logger.info("In getVolumeInfo()");
		String[] params = m_DsmadmcWin_volumeInfo;
		if(OSUtils.isOSUnix())
			params = m_DsmadmcUnix_volumeInfo;
		
		CommandParser cp_volumeInfo = m_ParserMgr.getCommandParser(m_CmdCB_volumeinfo);
		cp_volumeInfo.setEnvs(m_Dsmadmc_envvar);
		cp_volumeInfo.setFileName(m_DsmadmcQuery);
		cp_volumeInfo.setParams(params);
		// Start volumeinfo
		m_ParserMgr.startParser(m_CmdCB_volumeinfo);
		m_Logger.info("Done getVolumeInfo()");
	}
	
	/**
	 * Runs the libvolumes select, with the argument array chosen by platform.
	 */
	private void getLibVolInfo(){
		String[] params = m_DsmadmcWin_volLib ;
		if(OSUtils.isOSUnix())
			params = m_DsmadmcUnix_volLib ;
		
		CommandParser cp_libVol = m_ParserMgr.getCommandParser(m_CmdCB_libvolinfo);
		cp_libVol.setEnvs(m_Dsmadmc_envvar);
		cp_libVol.setFileName(m_DsmadmcQuery);
		cp_libVol.setParams(params);
		// Start volume lib info
		m_ParserMgr.startParser(m_CmdCB_libvolinfo);
	}
	
	/**
	 * Runs "query libvolume" for the free-volume handler; the framework neither persists nor
	 * refreshes the container for this callback.
	 */
	private void getLibraryInfo(){
		String[] params = m_DsmadmcWin_libraryVolumeParams;
		if(OSUtils.isOSUnix()){
			params = m_DsmadmcUnix_libraryVolumeParams;
		}
		CommandParser cp_libVolumeInfo = m_ParserMgr.getCommandParser(m_CmdCB_libraryvolumeinfo);
		cp_libVolumeInfo.setEnvs(m_Dsmadmc_envvar);
		cp_libVolumeInfo.setFileName(m_DsmadmcQuery);
		cp_libVolumeInfo.setParams(params);
		m_ParserMgr.startParser(m_CmdCB_libraryvolumeinfo);
		
	}
	
	/**
	 * Returns the begin bound for the SQL windows as [date, time] in "yyyy-MM-dd HH.mm.ss".
	 */
	private String[] readDatFile(String datFileName){
		
		TextPersistor tp = Module.getPersistorProvider().getTextPersistor(datFileName);
		long time = System.currentTimeMillis();
		// A non-empty persistor means a timestamp was saved before; an empty one means first use.
		if(tp.getSize() > 0 ){
			String[] datFileArray = getLastTimestamp(datFileName);
				
				String dateTime = datFileArray[0] + " " + datFileArray[1];
				// Parsed with the configured date and time format, the same format
				// saveExecutionTime() writes with.
				time = StringUtil.getTimeFromFormat(dateTime, getDateFormat() + " " + getTimeFormat());
				
				// One second is added so rows stamped exactly at the saved time are not selected
				// again by the inclusive lower bound.
				time+=1000;
				m_Logger.debug(CN + " readDatFile() time->"+time);
		}else{
			// The multiplication is done in long, so large look-back values do not overflow int.
			// For example, 3 days is 259,200,000 ms before now.
			time = System.currentTimeMillis() - ((getHidden_minLookBackDays().longValue())*24*60*60*1000);
		}
		
		Date newDate = new Date(time);
		String requiredFormat = "yyyy-MM-dd HH.mm.ss";
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(requiredFormat);
		String newDateString = dateFormat.format(newDate);
		
		// Splitting at the space yields the date part and the time part for the query.
		String[] fields =  StringUtil.getFieldSetFromString(newDateString, 2, null);
		m_Logger.info(CN + " readDatFile() fields[0]: " + fields[0] + ", field[1]: " + fields[1]);
		
		if(tp!=null) tp.close();
		return fields;
	}
	
	
	/**
	 * Works like readDatFile() but adds no extra second, and formats the result for the event
	 * query's begind and begint options.
	 */
	private String[] readEventsDatFile(String datFileName, String type){
		
		TextPersistor tp = Module.getPersistorProvider().getTextPersistor(datFileName);
		long time = System.currentTimeMillis();
		if(tp.getSize() > 0 ){
			String[] datFileArray = getLastTimestamp(datFileName);
			
			String dateTime = datFileArray[0] + " " + datFileArray[1];
			time = StringUtil.getTimeFromFormat(dateTime, getDateFormat() + " " + getTimeFormat());
			m_Logger.debug(CN + " readEventsDatFile() time->"+time);
			
				// Any type other than "oracle" seeds the failed-events handler instead.
				if(type.equals("oracle")){
					m_DH_events.setTimestampToSave(time);
				} else {
					m_DH_failedevents.setTimestampToSave(time);
				}
		}else{
			// With no saved file, the window opens minHookBackDays earlier, computed in long as in
			// readDatFile().
			time = System.currentTimeMillis() - ((getHidden_minLookBackDays().longValue())*24*60*60*1000);
		}
		
		/*Convert millisec to Date*/
		Date newDate = new Date(time);
		// choose the date format matching the configured one
		String dateFormatString = "MM/dd/yyyy HH:mm:ss";
		String dateFormat = getDateFormat() +" "+ getTimeFormat();		
		// Same day-first or month-first choice as in getFailedEvents().
		if(dateFormat.indexOf("dd/MM/yy") != -1){
			dateFormatString = "dd/MM/yyyy HH:mm:ss";
		}
		SimpleDateFormat df = new SimpleDateFormat(dateFormatString);
		String newDateString = df.format(newDate);
		String[] fields = StringUtil.getFieldSetFromString(newDateString, 2, null);
		m_Logger.info(CN + " readEventsDatFile() fields[0]: " + fields[0] + ", field[1]: " + fields[1]);
		
		if(tp!=null) tp.close();
		return fields;
	}
	
	// Get Media Information
	private void getMediaData(){
		// A new media monitor is built on every media pass and reads this instance's settings.
		TSMMediaMonitor mm = new TSMMediaMonitor(this);
		mm.collectMediaData();
	}
	
	/**
	 * Executes the File Listing info command
	 */
	public void getFileListingInfoData(String nodeName) {
		// Runs the file listing for one node and is public so other code can call it per node.
		CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_filelistinginfo);
		cp.setFileName( m_DsmadmcQuery );
		cp.setEnvs(m_Dsmadmc_envvar);
		// Only the last array element is replaced, keeping server and credential arguments. For
		// node N1 the query ends with node_name = 'N1', and on Windows the whole query is also
		// wrapped in double quotes.
		if (OSUtils.isOSUnix()) {
			// the query is the last element in the list
			String newString = m_FileListingInfo_cmd + "'" + nodeName + "'";
			// The same array is reused for every call, so calls must not overlap.
			m_DsmadmcUnix_fileListingInfo[m_DsmadmcUnix_fileListingInfo.length - 1] = newString;
			cp.setParams(m_DsmadmcUnix_fileListingInfo);
		} else {
			String newString = "\"" + m_FileListingInfo_cmd + "'" + nodeName + "'\"";
			m_DsmadmcWin_fileListingInfo[m_DsmadmcWin_fileListingInfo.length - 1] = newString;
			cp.setParams(m_DsmadmcWin_fileListingInfo);

		}
		m_ParserMgr.startParser(m_CmdCB_filelistinginfo);
	}
	
	/*
	 * get last timestamp
	 */
	public String[] getLastTimestamp(String datFileName){
		// Returns the stored date and time. Both are null when the file is empty.
		String[] logInfo=new String[2];
		TextPersistor tp = Module.getPersistorProvider().getTextPersistor(datFileName);
		try{
			// The stored text is "date,time" and the first two comma-separated tokens are used. A
			// value without a comma makes the second nextToken throw NoSuchElementException, which
			// is not caught here.
			if ( tp.getSize() > 0 ) {
				String str=(String)tp.read();
				logInfo[0]=null;
				logInfo[1]=null;
				StringTokenizer st= new StringTokenizer(str,",");
				logInfo[0]=st.nextToken();
				logInfo[1]=st.nextToken();
			}
		}catch(NumberFormatException nfe){
			// Only NumberFormatException is logged here; other runtime exceptions propagate to the
			// caller.
			m_Logger.warn(CN+" Exception caught ->"+nfe.getMessage());
			m_Logger.error(nfe);
		}finally{
			if(tp!=null) tp.close();
		}
		return logInfo;
	}
	
	/*
	 * method that saves an execution time into a dat file
	 */
	private void saveExecutionTime(long executionTime, String datFileName) {
		// Stores a timestamp as "date,time" in the configured formats so the read methods can
		// parse it back.
		m_Logger.debug(CN + "saveExecutionTime() executionTime: " + executionTime);
		// nothing to save when no timestamp is available
		if(executionTime == 0)
			return;
		
		// A 0 value is treated as no timestamp and nothing is written.
		Date newDate = new Date(executionTime);
		
		// changed the millisecond to specific date format
		SimpleDateFormat dateFormat = new SimpleDateFormat(getDateFormat() + " " + getTimeFormat());
		// Formatting with the configured date and time format keeps writing and later parsing in
		// the same pattern.
		String newDateString = dateFormat.format(newDate);
		
		String[] lastDate =  StringUtil.getFieldSetFromString(newDateString, 2, null);
		
		String theDate = lastDate[0];
		String theTime = lastDate[1];
		// The write is skipped only when both parts are null.
		if(theDate == null && theTime == null) return;
		
		m_Logger.debug(CN + "saveExecutionTime() theDate: " + theDate + " theTime: "+theTime);
		TextPersistor ps = Module.getPersistorProvider().getTextPersistor(datFileName);
		// Each write replaces what the text persistor holds for this file, so only the latest
		// timestamp matters to getLastTimestamp().
		ps.write(theDate+","+theTime);
		ps.close();
	}
	
	/**
	 * Repository identifier created in initialize(); it is null before that call.
	 */
	public String getRepositoryId() {
		return m_RepositoryId;
	}
	
	/**
	 * Called by the framework after parsing; once the file-listing parser has finished, its
	 * handler closes its gzip stream.
	 */
	public void postParsingOperations(Callback cb, boolean isParserFinished){
		if(cb.equals(m_CmdCB_filelistinginfo) && isParserFinished){
			m_DH_filelistinginfo.closeGZipStream();
		}
	}

	/**
	 * Returns false for a null node name or when no LAN-free set is configured; otherwise checks
	 * membership in the set.
	 */
	public boolean isClientLanFree(String nodeName) {
		// is this client reporting lan free activity
		boolean isPresent = false;
		m_Logger.debug(CN + " isClientLanFree()");
		if (nodeName != null && getLanFreeClients() != null){
			isPresent =  getLanFreeClients().contains(nodeName);
			m_Logger.info(CN + " IS Node->"+nodeName +" Lan free-> " +isPresent);
			}
		return isPresent;
	}

	public Integer getActivityFrequencySeconds() {
		return activityFrequencySeconds;
	}

	/**
	 * Values below 60 are replaced by the default 300, not raised to 60. For example, 59 becomes
	 * 300 while 60 is kept.
	 */
	public void setActivityFrequencySeconds(Integer activityFrequencySeconds) {
		if(activityFrequencySeconds.intValue() < 60)
			activityFrequencySeconds = new Integer(300);
		this.activityFrequencySeconds = activityFrequencySeconds;
	}

	public Integer getConfigFrequencySeconds() {
		return configFrequencySeconds;
	}

	/**
	 * Values below 60 become 86,400 seconds, the one-day default.
	 */
	public void setConfigFrequencySeconds(Integer configFrequencySeconds) {
		if(configFrequencySeconds.intValue() < 60)
			configFrequencySeconds = new Integer(86400);
		this.configFrequencySeconds = configFrequencySeconds;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * Null or empty input throws the unchecked TSMInstanceInfoException.
	 */
	public void setDateFormat(String dateFormat) {

		if (dateFormat != null && dateFormat.length() > 0)
			this.dateFormat = dateFormat;
		else
			throw new TSMInstanceInfoException("Dateformat is required.");
	}

	
	 public String getDsmadmcPath()
	{
	    return this.dsmadmcPath;
	}

	
	/**
	 * Requires a non-empty path to an existing directory; the executable path is later built from
	 * it in initialize().
	 */
	public void setDsmadmcPath(String dsmadmcPath)
	{
		if((dsmadmcPath == null) || (dsmadmcPath.equals("")))  // minimum validation required
		{
					throw new TSMInstanceInfoException("dsmadmc path required -> " + dsmadmcPath);
		}
		else
		{
			File tsmQueryPathDir = new File(dsmadmcPath);
								
			if((tsmQueryPathDir == null) || (!tsmQueryPathDir.exists()) || (!tsmQueryPathDir.isDirectory())) // check if the dir exist and is actually a directory
			{
				throw new TSMInstanceInfoException("Invalid dsmadmc path specified -> " + dsmadmcPath);
			}
			
			this.dsmadmcPath = dsmadmcPath;
		}
	}
	
	public String getDsmConfigPath() {
		return dsmConfigPath;
	}

	/**
	 * The path must exist; only existence is checked, not whether it is a regular file.
	 */
	public void setDsmConfigPath(String dsmConfigPath) {
		if (dsmConfigPath != null && dsmConfigPath.length() > 0) {
			File f = new File(dsmConfigPath);
			if (!f.exists())
				throw new TSMInstanceInfoException(
						"Dsm Config file doesn't exists.");
			else
				this.dsmConfigPath = dsmConfigPath;
		} else
			throw new TSMInstanceInfoException("Dsm Config path is required.");
	}

	public String getDsmDirPath() {
		return dsmDirPath;
	}

	/**
	 * The path must be an existing directory, otherwise the setter throws.
	 */
	public void setDsmDirPath(String dsmDirPath) {
		if (dsmDirPath != null && dsmDirPath.length() > 0) {
			File f = new File(dsmDirPath);
			if (!f.isDirectory())
				throw new TSMInstanceInfoException(
						"Dsm Dir path is not a directory.");
			else
				this.dsmDirPath = dsmDirPath;
		} else
			throw new TSMInstanceInfoException("Dsm Dir path is required.");
	}

	public Boolean getEnableServerExceptions() {
		return enableServerExceptions;
	}

	public void setEnableServerExceptions(Boolean enableServerExceptions) {
		this.enableServerExceptions = enableServerExceptions;
	}

	public Integer getFailedEventFrequencySeconds() {
		return failedEventFrequencySeconds;
	}

	/**
	 * Values below 120 become 600, so 119 yields 600 while 120 is kept.
	 */
	public void setFailedEventFrequencySeconds(Integer failedEventFrequencySeconds) {
		if(failedEventFrequencySeconds.intValue() < 120)
			failedEventFrequencySeconds = new Integer(600);
		this.failedEventFrequencySeconds = failedEventFrequencySeconds;
	}

	public Boolean getGetManualJobs() {
		return getManualJobs;
	}

	public void setGetManualJobs(Boolean getManualJobs) {
		this.getManualJobs = getManualJobs;
	}

	public Boolean getHasOracleClients() {
		return hasOracleClients;
	}

	public void setHasOracleClients(Boolean hasOracleClients) {
		this.hasOracleClients = hasOracleClients;
	}
	
	public Boolean getHidden_BUTrapsEnabled() {
		return hidden_BUTrapsEnabled;
	}

	public void setHidden_BUTrapsEnabled(Boolean hidden_BUTrapsEnabled) {
		this.hidden_BUTrapsEnabled = hidden_BUTrapsEnabled;
	}

	public Integer getHidden_minLookBackDays() {
		return hidden_minLookBackDays;
	}

	/**
	 * Zero or negative values become 1, so empty timestamp files always look back at least one
	 * day.
	 */
	public void setHidden_minLookBackDays(Integer hidden_minLookBackDays) {
		if(hidden_minLookBackDays.intValue() <= 0)
			hidden_minLookBackDays = new Integer(1);
		this.hidden_minLookBackDays = hidden_minLookBackDays;
	}

	public String getInstanceName() {
		return instanceName;
	}

	/**
	 * The name is passed to dsmadmc as its -se argument.
	 */
	public void setInstanceName(String instanceName) {

		if (instanceName != null && instanceName.length() > 0)
			this.instanceName = instanceName;
		else
			throw new TSMInstanceInfoException("ServerName is required.");
	}

	public Set getLanFreeClients() {
		return lanFreeClients;
	}

	public void setLanFreeClients(Set lanFreeClients) {
		this.lanFreeClients = lanFreeClients;
	}

	public Integer getLanfreeFrequencySeconds() {
		return lanfreeFrequencySeconds;
	}

	public void setLanfreeFrequencySeconds(Integer lanfreeFrequencySeconds) {
		this.lanfreeFrequencySeconds = lanfreeFrequencySeconds;
	}

	public Integer getMediaFrequencySeconds() {
		return mediaFrequencySeconds;
	}

	public void setMediaFrequencySeconds(Integer mediaFrequencySeconds) {
		if(mediaFrequencySeconds.intValue() < 60)
			mediaFrequencySeconds = new Integer(86400);
		this.mediaFrequencySeconds = mediaFrequencySeconds;
	}

	/**
	 * Derived from status and not from the operational field; null or any text other than "online"
	 * gives false.
	 */
	public Boolean getOperational() {

		return "online".equalsIgnoreCase(getStatus());
	}

	public Map getOracleClientAssociations() {
		return oracleClientAssociations;
	}

	public void setOracleClientAssociations(Map oracleClientAssociations) {
		this.oracleClientAssociations = oracleClientAssociations;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The input is decrypted with CryptUtils before validation, and the decrypted value is stored
	 * and later placed into every dsmadmc argument array.
	 */
	public void setPassword(String password) {

		if (password != null)
			password = CryptUtils.decrypt(password);
		if (password != null && password.length() > 0)
			this.password = password;
		else
			throw new TSMInstanceInfoException("Password is required.");
	}

	public Boolean getShowInfoMessages() {
		return showInfoMessages;
	}

	public void setShowInfoMessages(Boolean showInfoMessages) {
		this.showInfoMessages = showInfoMessages;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	/**
	 * Like the date format, it is required and is used for both writing and parsing timestamps.
	 */
	public void setTimeFormat(String timeFormat) {
		if (timeFormat != null && timeFormat.length() > 0)
			this.timeFormat = timeFormat;
		else
			throw new TSMInstanceInfoException("Timeformat is required.");
	}

	public String getUser() {
		return user;
	}

	/**
	 * The user name is passed as the -id argument; it must be non-empty.
	 */
	public void setUser(String user) {
		if (user != null && user.length() > 0)
			this.user = user;
		else
			throw new TSMInstanceInfoException("Username is required.");
	}
	
	// method to get occupancy data
	private void getOccupancyData(){
		// A fixed select of node, filespace, type, physical and logical size, and storage pool for
		// every occupancy row.
		String occupancyQuery = "select node_name,filespace_name,type,physical_mb,logical_mb, stgpool_name from occupancy";
		m_Dsmadmc_occupancyParams[4] = "\"" + occupancyQuery + "\"";
		// No quotation marks for UNIX
			if(OSUtils.isOSUnix())
				m_Dsmadmc_occupancyParams[4]=occupancyQuery;
		
		CommandParser cp_occupancy = m_ParserMgr.getCommandParser(m_CmdCB_occupancy);
		cp_occupancy.setEnvs(m_Dsmadmc_envvar);
		cp_occupancy.setFileName(m_DsmadmcQuery);
		cp_occupancy.setParams(m_Dsmadmc_occupancyParams);
		// Start Occupancy Parser
		m_ParserMgr.startParser(m_CmdCB_occupancy);
	}
	
	// get Occupancy TRend Frequency
	public Integer getOccupancyTrendFrequency() {
		return occupancyTrendFrequency;
	}
	
	/**
	 * Input 1 maps to 86,400 seconds and 0 stays 0, which disables collection; any other value is
	 * stored unchanged.
	 */
	public void setOccupancyTrendFrequency(Integer occupancyTrendFrequency) {
		if(occupancyTrendFrequency.intValue() == 1)
			occupancyTrendFrequency = new Integer(86400);
		else if(occupancyTrendFrequency.intValue() == 0)
			occupancyTrendFrequency = new Integer(0);
		
		this.occupancyTrendFrequency = occupancyTrendFrequency;
	}
	
	// method to get Server Version Details
		private void getServerVersion(){
			// "q status" is sent quoted on Windows and bare on Unix, as with the SQL queries.
			String serverVersionQuery = "q status";
			m_Dsmadmc_serverVersionParams[4] = "\"" + serverVersionQuery + "\"";
			// No quotation marks for UNIX 
				if(OSUtils.isOSUnix())
					m_Dsmadmc_serverVersionParams[4]=serverVersionQuery;
			
			CommandParser cp_serverversion = m_ParserMgr.getCommandParser(m_CmdCB_serverversion);
			cp_serverversion.setEnvs(m_Dsmadmc_envvar);
			cp_serverversion.setFileName(m_DsmadmcQuery);
			cp_serverversion.setParams(m_Dsmadmc_serverVersionParams);
			// Start Server Version Parser
			m_ParserMgr.startParser(m_CmdCB_serverversion);
		}
		
	/**
	 * Refresh is allowed by default. The free-library-volume callback is refused, and other
	 * callbacks defer to that handler when it exists.
	 */
	public boolean canGPMRefreshRepository(Callback cb){
		boolean retVal=true;
		if(cb.equals(m_CmdCB_libraryvolumeinfo)){
			retVal=false;		
		}else if(m_DH_libvolumeinfo!=null){
			retVal=m_DH_libvolumeinfo.canGPMRefreshRepository(cb);
		}
		
		return retVal;
	}
	
	public Boolean getAutomaticOracleClientAssociation() {
		return automaticOracleClientAssociation;
	}

	public void setAutomaticOracleClientAssociation(Boolean automaticOracleClientAssociation) {
		this.automaticOracleClientAssociation = automaticOracleClientAssociation;
	}

	public String getAutomaticOracleClientPattern() {
		return automaticOracleClientPattern;
	}

	public void setAutomaticOracleClientPattern(String automaticOracleClientPattern) {
		this.automaticOracleClientPattern = automaticOracleClientPattern;
	}
	
	// Calls the DataHandler_nodes for returning the List of Oracle Clients of this TSM Instance
	public Map automaticOracleClients(){		
		// The result comes from the nodes handler and is only filled once a nodes query has been
		// parsed.
		return m_DH_nodes.getOracleClients();
	}
	
	// Calls the DataHandler_nodes for returning the List of All the other Nodes which are not Listed as oracle clients of this TSM Instance
	public ArrayList getAllNodes(){
		// Node list from the nodes handler, populated by the most recent nodes parse.
		return m_DH_nodes.getAllNodes();
	}

	public Float getDbThreshold() {
	
		return dbThreshold;
	}

	public void setDbThreshold(Float dbThreshold) {
		this.dbThreshold = dbThreshold;
	}

	public Float getLogThreshold() {
	
		return logThreshold;
	}

	public void setLogThreshold(Float logThreshold) {
		this.logThreshold = logThreshold;
	}
	
	public String getScratchThreshold() {
		
		return scratchThreshold;
	}

	/**
	 * Stored as text without validation.
	 */
	public void setScratchThreshold(String scratchThreshold) {
		this.scratchThreshold = scratchThreshold;
	}

	public String getTerminatedJobStatus() {
		return terminatedJobStatus;
	}

	/**
	 * Null or empty input throws; otherwise the value replaces the "ttnull" default.
	 */
	public void setTerminatedJobStatus(String terminatedJobStatus) {
		if (terminatedJobStatus != null && terminatedJobStatus.length() > 0)
			this.terminatedJobStatus = terminatedJobStatus;
		else
			throw new TSMInstanceInfoException(
					"Terminated Flag setting is required.");
	}


}
