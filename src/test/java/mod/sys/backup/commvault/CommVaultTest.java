/*
 * Runs the commvault backend module on SQL scripts and copies of the JobManager logs from
 * stubs/commvault, then checks the rows its archives produce under device 7401. firstPass runs
 * once for the class: it copies the logs into a temporary install directory, names the init
 * scripts in sqlserver.init, runs one monitor pass and keeps its archives in s_FirstPass.
 * secondPass runs lazily, at most once: it appends a log line and a script that completes job
 * 41007, runs another pass and keeps only the new archives. clean runs before and after each test,
 * so each test sees only the archives it loads itself.
 */
package mod.sys.backup.commvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tektools.datamodel.Container;
import com.tektools.host.ServerStart;
import com.tektools.kernel.persist.PersistorProvider;

import data.sys.backup.commvault.CommVaultExceptionDO;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mod.sys.backup.BackendRun;
import mod.sys.backup.Backup;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import parse.sys.backup.BackupDataModelArchiveProcessor;

/**
 * The CommVault backend as AgentStart builds it from stubs/commvault/agent.options: one pass of its monitor on
 * the CommServe stand-in (stubs/commvault/commserve.sql with the sample rows) and a copy of its JobManager logs,
 * then its archives loaded behind the licence gate into the rows of device 7401.
 */
public class CommVaultTest
{
   private static final int DEV = 7401;
   private static final String STUB = "stubs/commvault";
   /**
    * Host names of the sample clients; clean also removes the client device rows registered under
    * them.
    */
   private static final String[] CLIENTS = { "cvcs01", "cvfs01", "cvsql01", "cvlnx01", "cvweb01" };
   /**
    * Tables that clean clears for the device; in the last entry the part after the dot names the
    * device column, fkDeviceId, which is also the column tapeAndDiskMedia queries.
    */
   private static final String[] TABLES = { "commvault_clients", "commvault_storagepolicy", "commvault_jobs", "ent_bu_exceptions",
         "ent_media_tape_usage", "ent_media_tape_usage_sum", "ent_media_tape_info", "ent_bu_client_summary", "ent_bu_group_summary",
         "ent_bu_group_status", "ent_bu_server_summary", "collection_status", "device_to_hostidentity", "device_to_backupgroups", "devicetogroups",
         "devices", "commvault_disk_media_info.fkDeviceId" };

   /**
    * Temporary root shared by both passes: install holds the log copies and data holds the
    * archives.
    */
   private static Path s_Dir;
   /**
    * Archives of the first pass, and the ones only the second pass added; s_SecondPass stays null
    * until secondPass runs.
    */
   private static List<File> s_FirstPass, s_SecondPass;

   @BeforeClass
   public static void firstPass() throws Exception
   {
      s_Dir = Files.createTempDirectory("commvault");
      // These paths must match the installDir and log file lines that agent adds.
      Files.createDirectories(s_Dir.resolve("install/Log Files"));
      for (String log : new String[] { "JobManager.log", "JobManager_1.log" })
         Files.copy(Paths.get(STUB, "Log Files", log), s_Dir.resolve("install/Log Files/" + log));
      // A comma-separated list of SQL scripts: the schema first, then the sample rows.
      System.setProperty("sqlserver.init", STUB + "/commserve.sql," + STUB + "/data/commserve-rows.sql");
      onePass(agent(s_Dir, "CommServ", ""));
      // Listed only after the pass has stopped, so the list is complete; the archives sit under
      // module.path/data.
      s_FirstPass = ServerStart.archives(s_Dir.resolve("data").toFile());
   }

   /** The backend on the stand-in's options, with the module, its logs and the database given here; the option leftOut (if named) left out. */
   private static Backup agent(Path dir, String db, String leftOut) throws Exception
   {
      // Lines starting with each prefix are dropped so that the lines below can replace them; with
      // leftOut empty, the last prefix is just "=".
      String options = BackendRun.options(new File(STUB, "agent.options"), "module.path=", "log.commvault_jobmanagerlog.file=",
            "settings.commvault.installDir=", "settings.commvault.dbName=", leftOut + "=");
      List<String> lines = new ArrayList<String>(Arrays.asList("module.path=" + dir, "settings.commvault.installDir=" + dir.resolve("install"),
            "log.commvault_jobmanagerlog.file=" + dir.resolve("install/Log Files/JobManager.log"), "settings.commvault.dbName=" + db));
      // Also removes the added line for leftOut, so that option is missing altogether; with
      // leftOut empty, the prefix "=" matches none of the four added lines.
      lines.removeIf(l -> l.startsWith(leftOut + "="));
      // The options file sits in dir, beside the module's data.
      return (Backup) BackendRun.agent(dir.resolve("agent.options").toFile(), options + String.join("\n", lines) + "\n");
   }

   /** Starts the backend, lets its monitor run its first pass (to its sleep) and stops it. */
   private static void onePass(Backup backup) throws Exception
   {
      backup.startGenericParserModule();
      Thread monitor = null;
      // Polls up to 600 times at 100 ms, about a minute, until the monitor found on an earlier
      // poll is in a timed wait inside a sleep method, which marks the end of its first pass.
      for (int i = 0; i < 600 && (monitor == null || monitor.getState() != Thread.State.TIMED_WAITING
            || !monitor.getStackTrace()[0].getMethodName().startsWith("sleep")); i++)
      {
         Thread.sleep(100);
         // Each poll rescans all threads and keeps the last live one named CommVaultMonitor.
         for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("CommVaultMonitor") && t.isAlive())
               monitor = t;
      }
      // The module is stopped before the join, which waits up to 10 s for the monitor to end, so
      // the next pass does not run beside it.
      backup.stopGenericParserModule();
      monitor.join(10000);
   }

   /** A second pass, once: a line added to the JobManager log, and the running job 41007 completed. */
   private static synchronized List<File> secondPass() throws Exception
   {
      // Being synchronized, the null check runs the pass only once, however many tests ask for it
      // and in whatever order.
      if (s_SecondPass == null)
      {
         // The appended line follows every line the first pass read, so the second pass should
         // read only this one.
         Files.write(s_Dir.resolve("install/Log Files/JobManager.log"), ("2816  f10   12/11 03:05:44 41007 Error: Client [cvsql01]"
               + " Application [SQL Server]: the VSS writer did not respond.\n").getBytes(), StandardOpenOption.APPEND);
         Path done = s_Dir.resolve("done.sql");
         // Empties the running-job tables and records 41007 as finished; its times of 1796956200
         // and 1796959800 seconds become the 1796956200000 start and 1796959800000 endTime
         // expected in milliseconds.
         Files.write(done, ("DELETE FROM JMJobInfo; DELETE FROM JMBkpJobInfo;"
               + " INSERT INTO JMBkpStats VALUES (41007, 12, 1, 1, '', 1796956200, 1796959800, 4294967296, 9, 0);").getBytes());
         // Adds done.sql as the last script; the property keeps it after this pass.
         System.setProperty("sqlserver.init", System.getProperty("sqlserver.init") + "," + done);
         // A database name the first pass did not use.
         onePass(agent(s_Dir, "CommServ2", ""));
         s_SecondPass = ServerStart.archives(s_Dir.resolve("data").toFile());
         // Both passes write into the same data directory, so removing the first pass's files
         // leaves only the second pass's.
         s_SecondPass.removeAll(s_FirstPass);
      }
      return s_SecondPass;
   }

   /** Loads the archives of the names, in their order, as the server does behind the licence gate. */
   private static void load(List<File> archives, String... names) throws Exception
   {
      // One processor serves every name, and the names are loaded in the order given.
      BackupDataModelArchiveProcessor processor = new BackupDataModelArchiveProcessor();
      for (String name : names)
         BackendRun.serve(processor, archives, DEV, "cvcs01", name);
   }

   @Before
   public void setUp() throws Exception
   {
      // Clearing here as well as after each test also covers rows left by an aborted run.
      clean();
      // With zone UTC and window start 0, the expected summary days fall on UTC midnights:
      // 1796860800000 and 1796947200000 are both multiples of 86400000 and exactly one day apart.
      BackendRun.update("INSERT INTO devices (DeviceId, backupServerTimeZoneId, backupWindowStartTime) VALUES (?, 'UTC', '0')", DEV);
   }

   /** Removes the rows of the device and the client devices that its sample clients were registered as. */
   @After
   public void clean() throws Exception
   {
      // Deletes the device's rows from each table and the client device rows of the named hosts.
      BackendRun.clean(DEV, TABLES, CLIENTS);
   }

   /** The rows of the query about the device (its one parameter), their columns joined by '|'. */
   private static List<String> rows(String sql) throws Exception
   {
      // Binds DEV to the query's single ? parameter.
      return BackendRun.rows(sql, DEV);
   }

   /** The time of a JobManager log line (MM/dd HH:mm:ss of the latest year that is not ahead). */
   private static long logTime(int month, int day, int hour, int minute, int second)
   {
      // Log lines carry no year, so the current year is used unless that puts the time ahead of
      // now, in which case the previous year is used.
      LocalDateTime t = LocalDateTime.of(LocalDateTime.now().getYear(), month, day, hour, minute, second);
      if (t.isAfter(LocalDateTime.now()))
         t = t.minusYears(1);
      return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
   }

   @Test
   public void clients() throws Exception
   {
      load(s_FirstPass, "commvaultclient");
      // cvweb01 is the only inactive client; the rows come in name order, not in the order of
      // CLIENTS.
      assertEquals(Arrays.asList("cvcs01|Windows Server 2008 R2 Enterprise Edition|1", "cvfs01|Windows Server 2008 R2 Enterprise Edition|1",
            "cvlnx01|Red Hat Enterprise Linux Server 5.5|1", "cvsql01|Windows Server 2008 R2 Enterprise Edition|1",
            "cvweb01|Red Hat Enterprise Linux Server 5.5|0"),
            rows("SELECT clientName, os, active FROM commvault_clients WHERE DeviceId=? ORDER BY clientName"));
   }

   @Test
   public void storagePolicies() throws Exception
   {
      load(s_FirstPass, "commvaultstoragepolicy");
      assertEquals(Arrays.asList("SP_Daily_Tape", "SP_Disk_Short", "SP_Monthly_Tape"),
            rows("SELECT spName FROM commvault_storagepolicy WHERE DeviceId=? ORDER BY spName"));
   }

   @Test
   public void serverVersion() throws Exception
   {
      load(s_FirstPass, "commvaultserverversion");
      // The server version is written to the device's own row in devices.
      assertEquals(Arrays.asList("9.0.0(BUILD84)"), rows("SELECT vendorVersion FROM devices WHERE DeviceId=?"));
   }

   @Test
   public void jobsAndTheirRollups() throws Exception
   {
      load(s_FirstPass, "commvaultbackupactivity");
      // Times are in epoch milliseconds; 41006, Not Run, has an endTime equal to its start, and
      // 41007, still running, has null objects and failed.
      assertEquals(Arrays.asList(
            "41001|cvfs01|Windows File System|defaultBackupSet|default|SP_Daily_Tape|Incremental|Successful|1796940000000|1796942730000|5120|18234|0",
            "41002|cvsql01|SQL Server|SQLBackupSet|default|SP_Daily_Tape|Transaction Log|Successful|1796941800000|1796942472000|1024|3|0",
            "41003|cvlnx01|Linux File System|defaultBackupSet|default|SP_Disk_Short|Full|Partially Successful|1796943600000|1796950360000|30720|412655|12",
            "41004|cvfs01|Windows File System|defaultBackupSet|UserShares|SP_Monthly_Tape|Full|Failed|1796944500000|1796944810000|0|0|0",
            "41006|cvfs01|Windows File System|defaultBackupSet|default|SP_Daily_Tape|Differential|Not Run|1796950800000|1796950800000|0|0|0",
            "41007|cvsql01|SQL Server|SQLBackupSet|default|SP_Daily_Tape|Full|In Progress|1796956200000|1796956200000|2048|null|null"),
            rows("SELECT jobid, clientName, agent, backupSet, subclient, storagePolicy, type, status, time, endTime, size, objects, failed"
                  + " FROM commvault_jobs WHERE DeviceId=? ORDER BY jobid"));
      // backup days (UTC) of 10 and 11 December 2026
      assertEquals(Arrays.asList("1796860800000|SP_Daily_Tape|cvfs01|Incremental|Successful|5120",
            "1796860800000|SP_Daily_Tape|cvsql01|Transaction Log|Successful|1024", "1796860800000|SP_Monthly_Tape|cvfs01|Full|Failed|0",
            "1796947200000|SP_Daily_Tape|cvfs01|Differential|Failed|0", "1796947200000|SP_Daily_Tape|cvsql01|Full|In Progress|2048",
            "1796947200000|SP_Disk_Short|cvlnx01|Full||30720"),
            rows("SELECT Time, clientGroup, clientName, backupType, finalStatus, backedupAmount FROM ent_bu_client_summary"
                  + " WHERE DeviceId=? AND os='CommVault Galaxy' ORDER BY Time, clientGroup, clientName"));
      // On the first day SP_Daily_Tape has cvfs01 and cvsql01 successful, with 5120 + 1024 = 6144
      // MB. The expected client rows put 41003, which started before the 1796947200000 boundary
      // and ended after it at 1796950360000, on the second day, and they show 41006's Not Run as
      // Failed.
      assertEquals(Arrays.asList("1796860800000|SP_Daily_Tape|2|0|0|6144", "1796860800000|SP_Monthly_Tape|0|1|0|0",
            "1796947200000|SP_Daily_Tape|0|1|1|2048", "1796947200000|SP_Disk_Short|0|0|0|30720"),
            rows("SELECT time, groupName, clientsSuccessful, clientsFailed, clientsInProgress, backedupAmount FROM ent_bu_group_summary"
                  + " WHERE DeviceId=? ORDER BY time, groupName"));
      // On the second day three clients back up 30720 + 2048 = 32768 MB with one failure; 41003,
      // which was partially successful, counts as neither successful nor failed.
      assertEquals(Arrays.asList("1796860800000|2|2|1|6144", "1796947200000|3|0|1|32768"),
            rows("SELECT time, uniqueClients, clientsSuccessful, clientsFailed, backedupAmount FROM ent_bu_server_summary"
                  + " WHERE DeviceId=? AND SummaryUnit='Daily' ORDER BY time"));
      // Loading activity records commvault_jobs in collection_status for the device.
      assertEquals(Arrays.asList("commvault_jobs"), rows("SELECT tableName FROM collection_status WHERE DeviceId=?"));
   }

   @Test
   public void exceptions() throws Exception
   {
      load(s_FirstPass, "commvaultbackupexception");
      // The server-level exception is attributed to the machine running the test and has neither a
      // group nor a job.
      String host = new mod.sys.backup.util.Cmd_Hostname().getHostname();
      // Client exceptions take the job's storage policy as groupName and its job id as groupId,
      // for example 41004 under SP_Monthly_Tape.
      assertEquals(Arrays.asList(logTime(12, 9, 23, 40, 2) + "|" + host + "|null|null|Server|Failed to reach MediaAgent [cvma01]: the network name cannot be found.",
            logTime(12, 10, 23, 20, 10) + "|cvfs01|SP_Monthly_Tape|41004|Client|Error: Client [cvfs01] Application [Windows File System]"
                  + " Subclient [UserShares]: backup failed. Unable to open the file system snapshot.",
            logTime(12, 11, 0, 52, 40) + "|cvlnx01|SP_Disk_Short|41003|Client|Failure: Client [cvlnx01] Application [Linux File System]:"
                  + " 12 files failed to back up."),
            rows("SELECT time, clientName, groupName, groupId, exceptionLevel, exceptionMessage FROM ent_bu_exceptions WHERE DeviceId=? ORDER BY time"));
   }

   @Test
   public void tapeUsageOfEachJob() throws Exception
   {
      // Activity is loaded before tape usage; each usage row pairs one volume with one job, and
      // 41001 has two volumes.
      load(s_FirstPass, "commvaultbackupactivity", "commvaulttapeusage");
      // 41003 wrote 30720 MB, and 30720 × 1048576 = 32212254720 bytes on its disk volume.
      assertEquals(Arrays.asList("V_5001|000101L4|Library01|41001|cvfs01|SP_Daily_Tape|5368709120|1796942730000",
            "V_5002|000102L4|Library01|41001|cvfs01|SP_Daily_Tape|5368709120|1796942730000",
            "V_5003|000101L4|Library01|41002|cvsql01|SP_Daily_Tape|1073741824|1796942472000",
            "V_5004|CV_MAGNETIC_001|DiskLib01|41003|cvlnx01|SP_Disk_Short|32212254720|1796950360000"),
            rows("SELECT tapeName, barcode, tapeLibraryName, jobId, clientName, groupName, writtenBytes, Time FROM ent_media_tape_usage"
                  + " WHERE DeviceId=? ORDER BY tapeName"));
      // The sum rows use the same summary days, with 41003's disk volume on the second day.
      assertEquals(Arrays.asList("1796860800000|V_5001|cvfs01|5368709120", "1796860800000|V_5002|cvfs01|5368709120",
            "1796860800000|V_5003|cvsql01|1073741824", "1796947200000|V_5004|cvlnx01|32212254720"),
            rows("SELECT time, tapeName, clientName, writtenBytes FROM ent_media_tape_usage_sum WHERE DeviceId=? ORDER BY time, tapeName"));
   }

   @Test
   public void tapeAndDiskMedia() throws Exception
   {
      load(s_FirstPass, "commvaulttapeinfo");
      // Tapes only; the offsite tape has 0 for lastWrittenTime and expirationTime.
      assertEquals(Arrays.asList("000101L4|Drive1|TS3310_Lib01|Ultrium V4|14|null|Library01|6442975232|1780300800000|1796942700000|1828483200000",
            "000102L4|null|TS3310_Lib01|Ultrium V4|9|7|Library01|2147483648|1780300800000|1796942730000|1828483200000",
            "000103L4|null|TS3310_Lib01|Ultrium V4|2|null|Offsite Vault|0|1793610000000|0|0"),
            rows("SELECT barcode, tapeDriveName, tapeLibraryName, mediaType, mounts, slot, location, writtenBytes, creationTime, lastWrittenTime,"
                  + " expirationTime FROM ent_media_tape_info WHERE DeviceId=? ORDER BY tapeName"));
      // The magnetic disk medium goes to a table of its own, keyed by fkDeviceId.
      assertEquals(Arrays.asList("CV_MAGNETIC_001|DiskLib01|Magnetic Disk|32212254720|1796950360000"),
            rows("SELECT tapeName, tapeLibraryName, mediaType, writtenBytes, lastWrittenTime FROM commvault_disk_media_info WHERE fkDeviceId=?"));
   }

   @Test
   public void aTapeWithoutAMediaSideKeepsTheOtherTapes() throws Exception
   {
      // A separate directory holding only the first JobManager log, so this pass shares no
      // archives with firstPass.
      Path dir = Files.createTempDirectory("commvault"), unwritten = dir.resolve("unwritten.sql");
      Files.createDirectories(dir.resolve("install/Log Files"));
      Files.copy(Paths.get(STUB, "Log Files", "JobManager.log"), dir.resolve("install/Log Files/JobManager.log"));
      // a new tape in the library, no side of it known yet
      Files.write(unwritten, "INSERT INTO MMMedia VALUES (100, '000100L4', 0, 1796860800, 0, 1, 1, 'Library01');".getBytes());
      // The previous script list is restored in finally, so even a failed pass does not leave the
      // extra script for later tests.
      String init = System.getProperty("sqlserver.init");
      System.setProperty("sqlserver.init", STUB + "/commserve.sql," + STUB + "/data/commserve-rows.sql," + unwritten);
      try
      {
         // A database name the other passes do not use.
         onePass(agent(dir, "CommServ3", ""));
      }
      finally
      {
         System.setProperty("sqlserver.init", init);
      }
      load(ServerStart.archives(dir.resolve("data").toFile()), "commvaulttapeinfo");
      // The new tape 000100L4 has a null writtenBytes, while the three other tapes keep their
      // values.
      assertEquals(Arrays.asList("000100L4|Library01|null", "000101L4|Library01|6442975232", "000102L4|Library01|2147483648",
            "000103L4|Offsite Vault|0"), rows("SELECT barcode, location, writtenBytes FROM ent_media_tape_info WHERE DeviceId=? ORDER BY tapeName"));
   }

   @Test
   public void theJobManagerLogsAreReadOnWhereThePassBeforeStopped() throws Exception
   {
      List<String> read = new ArrayList<String>();
      // Reads the second pass's exception archives directly, without the database, so only the
      // exceptions in those archives are compared.
      for (File f : secondPass())
         if (PersistorProvider.archiveName(f.getName()).equals("commvaultbackupexception"))
            for (Object o : Container.read(f).getAllDataObjects(CommVaultExceptionDO.class))
            {
               CommVaultExceptionDO e = (CommVaultExceptionDO) o;
               read.add(e.getExceptionTime() + "|" + e.getClient() + "|" + e.getGroupName() + "|" + e.getMessage());
            }
      // Exactly one exception is expected, from the line appended in secondPass, so lines the
      // first pass read are not read again; its group SP_Daily_Tape is 41007's policy.
      assertEquals(Arrays.asList(logTime(12, 11, 3, 5, 44) + "|cvsql01#tt#|SP_Daily_Tape|Error: Client [cvsql01] Application [SQL Server]:"
            + " the VSS writer did not respond."), read);
   }

   @Test
   public void aRunningJobIsCompletedByTheNextPassOfItsCommServe() throws Exception
   {
      // Both passes load into the same device, so the second pass's rows replace those of the same
      // jobs.
      load(s_FirstPass, "commvaultbackupactivity");
      load(secondPass(), "commvaultbackupactivity");
      // jobid is compared as a string, which orders correctly here because every id has five
      // digits.
      String sql = "SELECT jobid, status, endTime FROM commvault_jobs WHERE DeviceId=? AND jobid > '41005' ORDER BY jobid";
      // 41007 becomes Successful with the endTime from done.sql, and 41006 keeps its row even
      // though the second pass's database has no running-job rows.
      assertEquals(Arrays.asList("41006|Not Run|1796950800000", "41007|Successful|1796959800000"), rows(sql));
   }

   @Test
   public void withoutTheJobManagerLogNothingIsCollected() throws Exception
   {
      Path dir = Files.createTempDirectory("commvault");
      Files.createDirectories(dir.resolve("install"));
      // The module starts without the JobManager log file option; the checks run straight after
      // the start.
      agent(dir, "CommServ", "log.commvault_jobmanagerlog.file").startGenericParserModule();
      // No live monitor thread may exist right after the start.
      for (Thread t : Thread.getAllStackTraces().keySet())
         assertFalse(t.getName().equals("CommVaultMonitor") && t.isAlive());
      // The data directory must exist, since list() would otherwise return null, and it must hold
      // no entries.
      assertEquals(0, dir.resolve("data").toFile().list().length);
   }
}
