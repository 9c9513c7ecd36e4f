/*
 * Tests the TSM backend end to end. Each test starts an agent from a copy of the stub directory,
 * calls the device's private query methods by reflection, and reads back the container and XML
 * archives they write to the data directory. It then passes those archives to the server-side
 * processor and queries the database tables. start must come first, because it sets m_Stub and
 * m_Backup and installs the appender that fills m_Traps. tearDown stops the parser module and
 * clears DEV's rows from TABLES, even when start failed.
 */
package mod.sys.backup.tsm;

import static java.util.Arrays.asList;
import static mod.sys.backup.BackendRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tektools.datamodel.Container;
import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.GenericDataModel;
import com.tektools.kernel.Module;
import com.tektools.kernel.trap.TrapProvider;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.tsm.TSMActivityDO;
import data.sys.backup.tsm.TSMActivityStatusDO;
import data.sys.backup.tsm.TSMEventsDO;
import data.sys.backup.tsm.TSMExceptionDO;
import data.sys.backup.tsm.TSMFailedEventsDO;
import data.sys.backup.tsm.TSMFreeTapesCountDO;
import data.sys.backup.tsm.TSMLibVolDO;
import data.sys.backup.tsm.TSMOccupancyContainer;
import data.sys.backup.tsm.TSMServerExceptionDO;
import data.sys.backup.tsm.TSMServerVersionDO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import mod.sys.backup.BackendRun;
import mod.sys.backup.Backup;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parse.sys.backup.BackupArchiveProcessor;

/**
 * The tsm backend as AgentStart builds it from stubs/tsm/agent.options, on a copy of its dsmadmc stand-in: each
 * job's query methods run once, its archives are read back, and the server side loads them behind the licence
 * gate (the data-model containers refuse in insertToDB, the XML archives load into their tables).
 */
public class TsmTest
{
   /**
    * The device id used in SQL and in cleanup; the agent key "7300" and the archive suffix "_7300"
    * carry the same number as strings.
    */
   private static final int DEV = 7300;
   /**
    * The tables tearDown clears for DEV; the entry with a dot names a column too, since
    * tsm_occupancy_sum is keyed by fkDeviceId, as occupancyJob's query shows.
    */
   private static final String[] TABLES = { "tsm_nodes", "tsm_node_name_info", "tsm_activity", "tsm_occupancy", "tsm_occupancy_sum.fkDeviceId", "tsm_tape_drives",
         "tsm_tape_drive_path", "tsm_stg_pools", "tsm_log", "tsm_db", "ent_media_tape_info", "collection_status", "sp_agent_values",
         "devices" };

   /**
    * JUnit gives each test a fresh folder and deletes it afterwards; the rewritten agent.options
    * and the module path live under it.
    */
   @Rule
   public TemporaryFolder m_Tmp = new TemporaryFolder();
   private File m_Stub;
   private Backup m_Backup;
   /**
    * Rendered trap messages in the order they were logged; JUnit builds a new test instance per
    * test, so the list starts empty each time.
    */
   private final List<String> m_Traps = new ArrayList<String>();

   /** Copies the stand-in, starts the backend (its device offline, so its collector thread ends at once). */
   private TSMInstance start(String... options) throws Exception
   {
      // The copy lets a test append to the stub's data files (actlog.tsv in
      // actlogKeepsFiftyMessagesOfANumber) without touching the shared stub directory.
      m_Stub = BackendRun.copy("stubs/tsm");
      // The replacements are plain text: every "=stubs/tsm" is redirected, so any option whose
      // value starts with the stub path follows the copy.
      String text = BackendRun.options(new File(m_Stub, "agent.options")).replace("=stubs/tsm", "=" + m_Stub)
            .replace("module.path=target/agent-tsm", "module.path=" + m_Tmp.getRoot() + "/agent").replace("status=online", "status=offline");
      // Each extra option becomes a device setting line, e.g. "lanFreeClients=WEB01|WEB02" appends
      // "settings.tsm.Devices.7300.lanFreeClients=WEB01|WEB02"; the first one starts its own line
      // only if the loaded text ends with a line break.
      for (String o : options)
         text += "settings.tsm.Devices.7300." + o + "\n";
      // Backup is the type that offers getDevice, the parser module calls and
      // REMOTE_queryActiveFiles used below.
      m_Backup = (Backup) BackendRun.agent(m_Tmp.newFile("agent.options"), text);
      m_Backup.startGenericParserModule();
      // The trap logger is set to INFO so threshold alerts are recorded, and additivity is turned
      // off so they reach only this appender, not the root appenders.
      Logger traps = Logger.getLogger(TrapProvider.class);
      traps.setLevel(Level.INFO);
      traps.setAdditivity(false);
      traps.addAppender(new AppenderSkeleton()
      {
         protected void append(LoggingEvent e)
         {
            // The assertions search this formatted message text with contains, so any wording
            // change in a trap breaks them.
            m_Traps.add(e.getRenderedMessage());
         }

         public void close()
         {
         }

         public boolean requiresLayout()
         {
            // Only the raw message is kept, so no layout is needed.
            return false;
         }
      });
      // The device is looked up by its configured key; the cast fails if the backend built another
      // type for it.
      return (TSMInstance) m_Backup.getDevice("7300");
   }

   /** Runs the named query methods of the device, as its thread does on a pass. */
   private void run(String... jobs) throws Exception
   {
      for (String job : jobs)
      {
         // getDeclaredMethod finds private no-argument methods declared on TSMInstance itself. The
         // jobs run in the given order on the same device object, so state one job leaves is seen
         // by the next, and failures arrive wrapped in InvocationTargetException.
         Method m = TSMInstance.class.getDeclaredMethod(job);
         m.setAccessible(true);
         m.invoke(m_Backup.getDevice("7300"));
      }
   }

   /** The archives of the name in the order they were written. */
   private List<File> files(String name)
   {
      List<File> result = new ArrayList<File>();
      File dir = Module.getPersistorProvider().getDataDirectory();
      // Archives are numbered name, name.1, name.2 and so on, and the scan stops at the first gap;
      // with name, name.1 and name.3 present, only the first two are returned.
      for (int n = 0; new File(dir, name + (n == 0 ? "" : "." + n) + ".container").exists(); n++)
         result.add(new File(dir, name + (n == 0 ? "" : "." + n) + ".container"));
      // An XML archive of the same name, if present, is put after all containers.
      if (new File(dir, name + ".xml").exists())
         result.add(new File(dir, name + ".xml"));
      return result;
   }

   /**
    * The raw Class lets callers pass any model class; only that class's objects come back from the
    * container.
    */
   private static List<DataModel> models(File archive, Class c) throws Exception
   {
      return Container.read(archive).getAllDataObjects(c);
   }

   /** The models of the class in the archives of the name, in order. */
   private List models(String name, Class c) throws Exception
   {
      // The list is raw, so callers can assign it to a List of a concrete model type without a
      // cast.
      List result = new ArrayList();
      for (File f : files(name))
         result.addAll(models(f, c));
      return result;
   }

   /**
    * One entry per GenericDataModel across all archives of the name, in archive order, so the
    * assertions compare whole ordered lists.
    */
   private List<Object> values(String name, String property) throws Exception
   {
      List<Object> result = new ArrayList<Object>();
      for (Object m : models(name, GenericDataModel.class))
         result.add(((GenericDataModel) m).getProperties(property));
      return result;
   }

   private static long time(String mdy) throws Exception
   {
      // The date is parsed in the JVM's default time zone; assertions compare String.valueOf of
      // the result with model fields, e.g. time("12/10/2024 22:15:48").
      return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(mdy).getTime();
   }

   /** Hands the archives to the server side behind the licence gate, which refuses them. */
   private void load(String name) throws Exception
   {
      // The archives are served in files() order for DEV as if sent from 127.0.0.1.
      BackendRun.serve(new BackupArchiveProcessor(), files(name), DEV, "127.0.0.1");
   }

   private static List<String> rows(String sql) throws Exception
   {
      // Each row's columns are joined by one space, e.g. "LIB1 DRIVE01 LTO Yes"; a SQL NULL shows
      // as "null".
      return BackendRun.rowsJoinedBy(" ", sql);
   }

   @After
   public void tearDown() throws Exception
   {
      // m_Backup stays null when start threw before the agent was built, as in
      // emptyRequiredOptionStopsTheStart.
      if (m_Backup != null)
         m_Backup.stopGenericParserModule();
      // Cleanup runs whether or not a backend started, so rows inserted with update() never reach
      // the next test.
      BackendRun.clean(DEV, TABLES);
   }

   @Test
   public void configurationJob() throws Exception
   {
      start();
      // Node and schedule data come before the node-name jobs in the same order as a device pass.
      run("getNodesData", "getSchedulesData", "getNodeNameInfoData", "getUniqueNodeNamesData", "getServerVersion");
      assertEquals(asList("WEB01", "WEB02", "DB01", "ORADB1", "ORADB1_ORA"), values("TSMNodes_7300", "NODE_NAME"));
      assertEquals(asList("Linux x86-64", "Linux x86-64", "WinNT", "AIX", "TDP Oracle AIX"), values("TSMNodes_7300", "PLATFORM_NAME"));
      assertEquals(asList("DAILY_INCR", "WEEKLY_SEL", "ORA_RMAN"), values("TSMSchedules_7300", "Schedule Name"));
      assertEquals(asList("Incremental", "Selective", "Command"), values("TSMSchedules_7300", "Action"));
      // the summary's addresses without their ports, one per summary row of a node
      assertEquals(asList("WEB01", "WEB02", "ORADB1_ORA", "ORADB1_ORA", "DB01"), values("TSMNodeNameInfo_7300", "NODENAME"));
      assertEquals(asList("10.20.1.11", "10.20.1.12", "10.20.2.31", "10.20.2.31", "10.20.2.21"), values("TSMNodeNameInfo_7300", "IPADDRESS"));
      assertEquals(asList("WEB01", "WEB02", "DB01", "ORADB1_ORA"), values("TSMUniqueNodeNames_7300", "NODENAME"));
      // get(0) is the first version model found across the version archives.
      assertEquals("Version 5, Release 5, Level 4.0", ((TSMServerVersionDO) models("TSMserverversion_7300", TSMServerVersionDO.class).get(0))
            .getServerVersion());

      // This seeded row makes the load observable: without it, the empty result below would hold
      // even if loading never touched the table.
      update("INSERT INTO tsm_node_name_info (DeviceId, nodeName, ipAddress) VALUES (" + DEV + ", 'OLD01', '10.9.9.9')");
      for (String name : new String[] { "TSMNodes_7300", "TSMSchedules_7300", "TSMNodeNameInfo_7300", "TSMUniqueNodeNames_7300",
            "TSMserverversion_7300" })
         load(name);
      // the preamble clears the device's node addresses; the refused containers write none
      assertEquals(asList(), rows("SELECT nodeName FROM tsm_node_name_info WHERE DeviceId=" + DEV));
      assertEquals(asList(), rows("SELECT nodeName FROM tsm_nodes WHERE DeviceId=" + DEV));
   }

   @Test
   public void activityJob() throws Exception
   {
      start();
      run("getNodesData", "getSchedulesData", "getOracleActivityJobs", "getActivityData");
      // Four archives are written: the container and its .1 to .3 siblings, or an XML archive
      // counted last, in the order the existing comments describe.
      List<File> archives = files("TSMbackupactivity_7300");
      assertEquals(4, archives.size());
      // the event of ORADB1, with the totals of the RMAN sessions of its client ORADB1_ORA
      TSMEventsDO event = (TSMEventsDO) models(archives.get(0), TSMEventsDO.class).get(0);
      assertEquals("ORADB1", BackupUtil.extractClientName(event.getNodeName()));
      // Statuses, byte counts and times are compared as strings; times are epoch milliseconds.
      assertEquals(asList("Successful", "8589934592", "Command", String.valueOf(time("12/10/2024 23:00:05")),
            String.valueOf(time("12/10/2024 23:21:10"))),
            asList(event.getStatus(), event.getBytes(), event.getBackupType(), event.getActualStartTime(), event.getCompletedTime()));
      // WEB01's summary row with its actlog statistics and the end of its schedule
      GenericDataModel web01 = (GenericDataModel) models(archives.get(1), GenericDataModel.class).get(0);
      assertEquals(asList("WEB01", "Incremental", String.valueOf(time("12/10/2024 22:01:12")), String.valueOf(time("12/10/2024 22:40:05"))),
            asList(BackupUtil.extractClientName((String) web01.getProperties("ENTITY_IP")), web01.getProperties("backupType"),
                  web01.getProperties("START_TIME_MS"), web01.getProperties("END_TIME_MS")));
      List<String> stats = new ArrayList<String>();
      for (DataModel m : models(archives.get(1), TSMActivityDO.class))
         stats.add(((TSMActivityDO) m).getMessageNo() + "=" + ((TSMActivityDO) m).getActivityValue());
      // containsAll allows further statistics in the archive; the second value is compared in
      // Double.toString form.
      assertTrue(stats.toString(), stats.containsAll(asList("ANE4952I=48201", "ANE4961I=1.29922760704E9", "ANE4964I=2329")));
      assertEquals("Successful", ((TSMActivityStatusDO) models(archives.get(1), TSMActivityStatusDO.class).get(0)).getJobStatus());
      // WEB02 failed with an error of the client
      assertEquals("Failed", ((TSMActivityStatusDO) models(archives.get(2), TSMActivityStatusDO.class).get(0)).getJobStatus());
      TSMExceptionDO error = (TSMExceptionDO) models(archives.get(2), TSMExceptionDO.class).get(0);
      assertEquals(asList("ANE4007E", String.valueOf(time("12/10/2024 22:10:14"))), asList(error.getMessageNo(), error.getDateTime()));
      // DB01 backed up by hand; the server's expiration process (no node) left no archive
      GenericDataModel db01 = (GenericDataModel) models(archives.get(3), GenericDataModel.class).get(0);
      assertEquals(asList("DB01", "", "N/A"), asList(db01.getProperties("ENTITY"), db01.getProperties("SCHEDULE_NAME"), db01.getProperties("backupType")));
      // Exactly one generic model in the last archive shows the expiration process added no row of
      // its own.
      assertEquals(1, models(archives.get(3), GenericDataModel.class).size());
      // The summary file holds a date and time separated by a comma; trim drops the trailing line
      // break.
      assertEquals("12/11/2024,09:20:31", new String(Files.readAllBytes(new File(Module.getPersistorProvider().getDataDirectory(), "summary_7300.txt")
            .toPath())).trim());

      load("TSMbackupactivity_7300");
      // An empty table after the load shows the refused containers wrote nothing.
      assertEquals(asList(), rows("SELECT nodeName FROM tsm_activity WHERE DeviceId=" + DEV));
   }

   @Test
   public void serverExceptionJob() throws Exception
   {
      start();
      run("getSchedulesData", "getServerExceptionData");
      // This is an unchecked assignment from the raw list; every element is a TSMServerExceptionDO
      // because models filters by that class.
      List<TSMServerExceptionDO> exceptions = models("TSMExceptions_7300", TSMServerExceptionDO.class);
      List<String> got = new ArrayList<String>();
      for (TSMServerExceptionDO e : exceptions)
         got.add(e.getMessageNo() + " " + e.getSeverity() + " " + BackupUtil.extractClientName(e.getNodeName()) + " " + e.getScheduleName() + " "
               + e.getStatus() + " " + e.getBackupType() + " " + e.getExceptionNum());
      // server messages of severity E, W, D and S only (showInfoMessages=false); the schedule's failure and miss
      // name their node and schedule
      assertEquals(asList("ANR2579E Error WEB02 DAILY_INCR Failed Incremental 1", "ANR2578W Warning DB01 DAILY_INCR Missed null 2"),
            got.subList(0, 2));
      // The third and fourth exceptions carry no node or schedule, so only their message numbers
      // are checked.
      assertEquals(asList("ANR1405W", "ANR8944E"), asList(exceptions.get(2).getMessageNo(), exceptions.get(3).getMessageNo()));
      assertEquals(String.valueOf(time("12/10/2024 22:15:48")), exceptions.get(0).getDateTime());
      // The hardware error also raised a trap, recorded by the appender start installed.
      assertTrue(m_Traps.toString(), m_Traps.toString().contains("ANR8944E Hardware or media error"));
      load("TSMExceptions_7300");
      assertEquals(asList(), rows("SELECT nodeName FROM tsm_activity WHERE DeviceId=" + DEV));
   }

   @Test
   public void failedEventsJob() throws Exception
   {
      start();
      run("getFailedEvents");
      List<TSMFailedEventsDO> events = models("TSMfailedevents_7300", TSMFailedEventsDO.class);
      List<String> got = new ArrayList<String>();
      for (TSMFailedEventsDO e : events)
         got.add(BackupUtil.extractClientName(e.getNodeName()) + " " + e.getScheduleName() + " " + e.getStatus() + " " + e.getActualStartTime() + " "
               + e.getCompletedTime());
      // a missed schedule starts and ends at its scheduled start
      assertEquals(asList("WEB02 DAILY_INCR Failed " + time("12/10/2024 22:02:30") + " " + time("12/10/2024 22:15:48"),
            "DB01 DAILY_INCR Missed " + time("12/10/2024 22:00:00") + " " + time("12/10/2024 22:00:00")), got);
      load("TSMfailedevents_7300");
      assertEquals(asList(), rows("SELECT nodeName FROM tsm_activity WHERE DeviceId=" + DEV));
   }

   @Test
   public void mediaJob() throws Exception
   {
      start();
      run("getVolumeInfo", "getLibVolInfo", "getMediaData", "getLibraryInfo");
      assertEquals(asList("/tsmdata/disk01.dsm", "A00001L4", "A00002L4", "A00007L4"), values("TSMVolumeInfo_7300", "VOLUME_NAME"));
      assertEquals(String.valueOf(time("12/10/2024 23:21:02")), values("TSMVolumeInfo_7300", "LAST_WRITE_DATE").get(1));
      // Index 8 is the ninth library volume read across the TSMVolumeLib_7300 archives.
      TSMLibVolDO libVol = (TSMLibVolDO) models("TSMVolumeLib_7300", TSMLibVolDO.class).get(8);
      assertEquals(asList("A00006L4", "LIB2", "LTO-4"), asList(libVol.getVolumeName(), libVol.getLibraryName(), libVol.getMediaType()));
      List<String> free = new ArrayList<String>();
      for (Object o : models("TSMFreetapes_7300", TSMFreeTapesCountDO.class))
         free.add(((TSMFreeTapesCountDO) o).getLibraryName() + " " + ((TSMFreeTapesCountDO) o).getMediaType() + " "
               + ((TSMFreeTapesCountDO) o).getFreeTapesCount());
      // The counts are per library and media type, so LIB2 appears once for each of its two media
      // types.
      assertEquals(asList("LIB1 LTO-4 3", "LIB2 LTO-5 1", "LIB2 LTO-4 1"), free);
      // the database (55.1%) is past its threshold (50), the log (2.9%) not past its own (80); LIB2's scratch
      // tapes are at the threshold (2)
      String traps = m_Traps.toString();
      assertTrue(traps, traps.contains("TSM DB utilization reached the threshold of 50.0%"));
      assertFalse(traps, traps.contains("TSM Log utilization"));
      assertTrue(traps, traps.contains("Scratch tapes of library LIB2 (LTO-5)") && !traps.contains("library LIB1"));

      // The device and agent-value rows give the loader context; the server name 'TSMSRV1' under
      // paramId 2103 shows up as sourceName in tsm_tape_drive_path below.
      update("INSERT INTO devices (DeviceId, deviceIPAddress, HostOS, Active, Retire) VALUES (" + DEV + ", '127.0.0.1', 'TSM', 1, 0)");
      update("INSERT INTO sp_agent_values (deviceId, paramId, deviceValue) VALUES (" + DEV + ", '2103', 'TSMSRV1')");
      // Names without the device suffix are looked up the same way in the data directory, as
      // container or XML archives.
      for (String name : new String[] { "TSMTapeDrives", "TSMTapeDrivePath", "TSMstgpools", "TSMlog", "TSMdb", "TSMVolumeInfo_7300",
            "TSMVolumeLib_7300", "TSMFreetapes_7300" })
         load(name);
      assertEquals(asList("LIB1 DRIVE01 LTO Yes", "LIB1 DRIVE02 LTO No", "LIB2 DRIVE03 LTO Yes"),
            rows("SELECT libraryName, driveName, deviceType, online FROM tsm_tape_drives WHERE deviceId=" + DEV + " ORDER BY driveName"));
      assertEquals(asList("TSMSRV1 SERVER DRIVE02 DRIVE No", "TSMSRV1 SERVER LIB2 LIBRARY Yes"), rows("SELECT sourceName, sourceType,"
            + " destinationName, destinationType, online FROM tsm_tape_drive_path WHERE deviceId=" + DEV + " AND destinationName IN ('DRIVE02','LIB2')"));
      assertEquals(asList("COPYPOOL COPY 38.4 null", "DISKPOOL PRIMARY 62.5 TAPEPOOL", "TAPEPOOL PRIMARY 41.7 null"), rows(
            "SELECT stgpoolName, poolType, pctUtilized, nextStgPool FROM tsm_stg_pools WHERE deviceId=" + DEV + " ORDER BY stgpoolName"));
      // The expected consumption date is parsed in the default time zone, like time().
      assertEquals(asList("2.9 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-11-20 10:00:00").getTime()),
            rows("SELECT pctUtilized, consumptionDate FROM tsm_log WHERE deviceId=" + DEV));
      assertEquals(asList("55.1 FULL 4"), rows("SELECT pctUtilized, backupType, physicalVolumes FROM tsm_db WHERE deviceId=" + DEV));
      // An empty tape table shows the volume containers were refused at the gate.
      assertEquals(asList(), rows("SELECT tapeName FROM ent_media_tape_info WHERE DeviceId=" + DEV));
   }

   @Test
   public void occupancyJob() throws Exception
   {
      start();
      run("getOccupancyData");
      assertEquals(asList("WEB01", "WEB01", "WEB02", "DB01", "DB01", "ORADB1_ORA"), values("TSMOccupancy_7300", "NODE_NAME"));
      assertEquals(asList("/", "/var", "/", "\\\\db01\\c$", "SYSTEM OBJECT", "/adsmorc"), values("TSMOccupancy_7300", "FILESPACE_NAME"));
      assertEquals(asList("10240.55", "9870.12", "TAPEPOOL", "Bkup"), asList(values("TSMOccupancy_7300", "PHYSICAL_MB").get(0),
            values("TSMOccupancy_7300", "LOGICAL_MB").get(0), values("TSMOccupancy_7300", "STGPOOL_NAME").get(0), values("TSMOccupancy_7300", "TYPE").get(0)));
      load("TSMOccupancy_7300");
      assertEquals(asList(), rows("SELECT nodeName FROM tsm_occupancy WHERE DeviceId=" + DEV));
      // behind the licence check: what insertToDB calls after it
      Method add = TSMOccupancyContainer.class.getDeclaredMethod("addOccupancy", DataManager.class, DataConnection.class, int.class, List.class);
      add.setAccessible(true);
      // One connection is borrowed for all archives and released after the loop.
      DataConnection c = DataManager.getInstance().getConnection();
      for (File f : files("TSMOccupancy_7300"))
      {
         Container container = Container.read(f);
         add.invoke(container, DataManager.getInstance(), c, DEV, container.getAllDataObjects(GenericDataModel.class));
      }
      DataManager.getInstance().releaseConnection(c);
      // Local midnight of the day the test runs, in epoch milliseconds: the summary row is stamped
      // with today, not with any date in the archives.
      long day = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
      // Only WEB01's "/" row is checked; its megabytes match the first occupancy model asserted
      // above.
      assertEquals(asList(day + " Daily WEB01 / TAPEPOOL 10240.55 9870.12"), rows("SELECT Time, summaryUnit, nodeName, filespaceName, stgPoolName,"
            + " physicalMB, logicalMB FROM tsm_occupancy_sum WHERE fkDeviceId=" + DEV + " AND nodeName='WEB01' AND filespaceName='/'"));
   }

   @Test
   public void lanFreeClientsComeFromTheirEvents() throws Exception
   {
      // The extra option makes WEB01 and WEB02 lan-free clients of device 7300.
      start("lanFreeClients=WEB01|WEB02");
      run("getNodesData", "getSchedulesData", "getOracleActivityJobs", "getActivityData");
      List<String> got = new ArrayList<String>();
      for (File f : files("TSMbackupactivity_7300"))
         for (DataModel m : models(f, TSMEventsDO.class))
            got.add(BackupUtil.extractClientName(((TSMEventsDO) m).getNodeName()) + " " + ((TSMEventsDO) m).getStatus() + " "
                  + ((TSMEventsDO) m).getIsNodeLanFree() + " " + models(f, TSMActivityDO.class).size());
      // their events with the actlog statistics of their session; no summary row of theirs is kept
      assertEquals(asList("WEB01 Successful true 13", "WEB02 Failed true 5", "ORADB1 Successful false 0"), got);
      // DB01's is the only generic summary row left once the lan-free clients are reported through
      // events.
      assertEquals(asList("DB01"), values("TSMbackupactivity_7300", "ENTITY"));
   }

   @Test
   public void actlogKeepsFiftyMessagesOfANumber() throws Exception
   {
      start();
      List<String> lines = new ArrayList<String>();
      // Sixty lines: i%50 gives seconds 10 to 59 for i 0 to 49, then 10 to 19 again for i 50 to
      // 59; each line names a different file, f0 to f59.
      for (int i = 0; i < 60; i++)
         lines.add("2024-12-10 22:11:" + (10 + i % 50) + ".000000\t4007\tE\tANE4007E (Session: 4712, Node: WEB02)  Error processing '/var/lib/app/f" + i
               + "': access to the object is denied  (SESSION: 4712)\tCLIENT\tWEB02\tDAILY_INCR\t4712");
      // The lines are appended to the copy made by start, so this must follow start.
      Files.write(new File(m_Stub, "data/actlog.tsv").toPath(), lines, StandardOpenOption.APPEND);
      run("getNodesData", "getSchedulesData", "getActivityData");
      List<String> errors = new ArrayList<String>();
      for (DataModel m : models(files("TSMbackupactivity_7300").get(1), TSMExceptionDO.class))
         errors.add(((TSMExceptionDO) m).getExceptionMessage());
      // The 51 are 50 messages kept one by one plus one summary entry; its total of 61 is the 60
      // appended lines plus one the stub data already holds.
      assertEquals(51, errors.size());
      assertEquals("Found total of 61 ANE4007E Exceptions", errors.get(50));
   }

   @Test
   public void emptyRequiredOptionStopsTheStart() throws Exception
   {
      try
      {
         // The empty value is appended after the stub's options, so the device sees an empty
         // dsmadmc path; start must throw before fail is reached.
         start("dsmadmcPath=");
         fail("no TSMInstanceInfoException");
      }
      catch (TSMInstanceInfoException expected)
      {
         // The message ends with " -> " followed by the empty value.
         assertEquals("dsmadmc path required -> ", expected.getMessage());
      }
   }

   private static List<String> gunzip(File f) throws Exception
   {
      List<String> lines = new ArrayList<String>();
      // The whole gzip file is read as lines in the default charset; try-with-resources closes the
      // stream chain even when reading fails.
      try (BufferedReader r = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(f)))))
      {
         for (String line; (line = r.readLine()) != null;)
            lines.add(line);
      }
      return lines;
   }

   @Test
   public void activeFilesOnRequest() throws Exception
   {
      start();
      // The result maps each device key to the path of a gzip file of that node's active files.
      Map files = m_Backup.REMOTE_queryActiveFiles("WEB01");
      File gz = new File((String) files.get("7300"));
      // the active versions of the node's files; filespace, path and name joined as the server keeps them
      assertEquals(asList("//etc/hosts", "//etc/passwd", "/var/www/html/index.html"), gunzip(gz));
      files = m_Backup.REMOTE_queryActiveFiles("DB01");
      // The second query reuses the same path, so the file now holds only DB01's entry.
      assertEquals(gz.getPath(), files.get("7300"));
      assertEquals(asList("\\\\db01\\c$\\DATA\\sales.mdf"), gunzip(gz));
   }
}
