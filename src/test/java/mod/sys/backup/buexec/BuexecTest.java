/*
 * Runs the buexec backup module on the options, job logs and SQL script under stubs/buexec, then
 * checks the database rows that its archives produce. The static block runs first: it opens and
 * releases one database connection under the real os.name, then switches os.name and names the SQL
 * init script. gather starts one agent and polls until the job-log, missed-job and media archives
 * exist, then keeps their data directory in s_Data for the first three tests; two later tests
 * start agents of their own. load sends each matching archive through preamble, process and
 * postamble under a fixed device id. Each test then reads back only the rows of its own device id.
 */
package mod.sys.backup.buexec;

import static mod.sys.backup.BackendRun.rows;
import static mod.sys.backup.BackendRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.tektools.host.ArchiveCollectible;
import com.tektools.host.ServerStart;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;
import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.utils.DataManager;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.function.Predicate;

import mod.sys.backup.BackendRun;
import mod.sys.backup.Backup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import parse.sys.backup.BackupArchiveProcessor;

/**
 * Backup Exec as the host builds it from stubs/buexec/agent.options: one start gathers the job logs, the
 * missed jobs and the media of the stand-in, and each job's archives are loaded behind the licence gate,
 * each into a device of its own.
 */
public class BuexecTest
{
   /**
    * One server device id per test, so that each test's rows can be selected apart from the
    * others; all of them lie inside the 7800-7899 range that clean removes, and gather inserts a
    * devices row for each.
    */
   private static final int ACTIVITY = 7801, MISSED = 7802, MEDIA = 7803, TEXT = 7804, RUNNING = 7805;
   /**
    * Tables that cleanRange clears for the device range, both before and after the class.
    */
   private static final String[] TABLES = { "bexec_activity", "bexec_directory_info_current", "ent_bu_exceptions",
         "ent_bu_client_summary", "ent_bu_group_summary", "ent_bu_group_status", "ent_bu_server_summary", "collection_status",
         "ent_media_tape_usage", "ent_media_tape_info", "device_to_hostidentity", "device_to_backupgroups", "devicetogroups", "devices" };

   /**
    * Data directory of the agent started in gather, shared by every test that loads from that one
    * run.
    */
   private static File s_Data;

   static
   {
      // The connection has to come before os.name changes, for the reason in the comment below;
      // taking it in the class initializer puts it ahead of every agent and test.
      try
      {
         // a first socket under the real OS name: the JDK's socket layer can't start under a Windows one
         DataManager.getInstance().releaseConnection(DataManager.getInstance().getConnection());
      }
      catch (Exception e)
      {
         // Any failure here stops the class from initialising, so every test errors instead of
         // running in a half-set environment.
         throw new ExceptionInInitializerError(e);
      }
      // Code that reads os.name from here on sees a Windows server; the property is set only after
      // the first connection above.
      System.setProperty("os.name", "Windows Server 2019");
      // Names the SQL script that initialises the database the module reads; CommVaultTest sets
      // the same property to a comma-separated list of scripts.
      System.setProperty("sqlserver.init", "stubs/buexec/bedb.sql");
   }

   /**
    * Backup as the host builds it from the stand-in's options, the module in a temporary folder: the lines that
    * start with a prefix of drop are left out, the extra lines added.
    */
   private static Backup agent(String extra, String... drop) throws Exception
   {
      // Each agent gets a fresh temporary module directory, so its archives never mix with those
      // of an earlier run.
      String options = BackendRun.options(new File("stubs/buexec/agent.options"), drop)
            .replace("module.path=target/agent-buexec", "module.path=" + Files.createTempDirectory("buexec"));
      // Scratch options file for the agent, deleted when the JVM exits.
      File f = File.createTempFile("buexec", ".options");
      f.deleteOnExit();
      return (Backup) BackendRun.agent(f, options + extra);
   }

   /** Starts the module and stops it once the first passes wrote the archives (the next ones are minutes away). */
   private static File run(Backup backup, Predicate<File> written) throws Exception
   {
      // Read before the start: the persistor provider set up by the agent names the directory the
      // archives will be written to.
      File data = Module.getPersistorProvider().getDataDirectory();
      backup.startGenericParserModule();
      // Polls at most 100 times at 100 ms, about 10 seconds; on timeout it still stops the module,
      // and the assertions that follow show what is missing.
      for (int i = 0; i < 100 && !written.test(data); i++)
         Thread.sleep(100);
      backup.stopGenericParserModule();
      return data;
   }

   @BeforeClass
   public static void gather() throws Exception
   {
      // Clearing first removes rows left by a run that ended before its AfterClass ran.
      clean();
      // Devices 7801-7805 are the servers the tests load into; the BackupClient rows supply the
      // host names behind the expected clientDevId values, for example BXFILE01 to 7811 and
      // BXEXCH01 to 7813.
      update("INSERT INTO devices (DeviceId, DeviceHostName, deviceIPAddress, HostOS) VALUES (7801, 'BESRV01', '', 'Windows'),"
            + " (7802, 'BESRV01', '', 'Windows'), (7803, 'BESRV01', '', 'Windows'), (7804, 'BESRV02', '', 'Windows'), (7805, 'BESRV01', '', 'Windows'),"
            + " (7811, 'BXFILE01', '', 'BackupClient'), (7812, 'BXSQL01', '', 'BackupClient'), (7813, 'BXEXCH01', '', 'BackupClient'),"
            + " (7814, 'BXNT01', '', 'BackupClient'), (7815, 'BXNT02', '', 'BackupClient'), (7819, 'ttunknown', '', 'BackupClient')");
      // media: tape usage and tape info, each written twice
      s_Data = run(agent(""), d -> count(d, "buexecexceptions") == 2 && count(d, "buexecmissedjobs") > 0 && count(d, "buexecmedia") >= 4);
   }

   @AfterClass
   public static void clean() throws Exception
   {
      // Deletes from each table the rows whose device id lies in 7800-7899, which covers both the
      // servers and the clients inserted in gather.
      BackendRun.cleanRange(7800, 7899, TABLES);
   }

   private static int count(File data, String name)
   {
      int n = 0;
      // Counts the archives whose name, derived from the file name, equals name; each file counts
      // once, so repeated writes of one kind add up, as the media count of at least 4 in gather
      // relies on.
      for (File f : ServerStart.archives(data))
         n += PersistorProvider.archiveName(f.getName()).equals(name) ? 1 : 0;
      return n;
   }

   /** Hands the archives of the name to the server side as ServerStart does, behind the licence gate. */
   private static void load(File data, String name, int deviceId) throws Exception
   {
      // One processor for every archive of the name, with each archive handled in the fixed order
      // preamble, process, postamble.
      BackupArchiveProcessor p = new BackupArchiveProcessor();
      for (File f : ServerStart.archives(data))
      {
         // Every archive is attributed to the given device id under host name BESRV01, whatever
         // that device's row says.
         ArchiveCollectible c = new ArchiveCollectible(f, deviceId, "BESRV01");
         if (!c.getArchiveName().equals(name))
            continue;
         // The gate must report no licence for these archives before they are processed.
         assertFalse(p.isLicensed(c, null));
         p.preamble(c);
         p.process(c, f);
         // The data type is set during processing, so it is checked only after process returns.
         assertEquals("Backup Exec", c.getDataType());
         p.postamble(c);
      }
   }

   /** A time of the job logs: the backup server's local time. */
   private static long local(int day, int h, int m, int s)
   {
      // Job-log times carry no zone and are read in the JVM's default zone; the year is fixed, so
      // an expected value changes only with the default zone.
      return LocalDateTime.of(2024, 5, day, h, m, s).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
   }

   /** A time of the Backup Exec database: UTC. */
   private static long utc(int day, int h, int m, int s)
   {
      // Uses the same month as local; the five-argument form below lets tape creation times fall
      // in another month.
      return utc(5, day, h, m, s);
   }

   private static long utc(int month, int day, int h, int m, int s)
   {
      // The zone here is UTC, unlike in local, so utc and local given the same clock reading
      // differ by the default zone's offset.
      return LocalDateTime.of(2024, month, day, h, m, s).toInstant(ZoneOffset.UTC).toEpochMilli();
   }

   @Test
   public void jobLogsBecomeSetsExceptionsAndClientRollups() throws Exception
   {
      // Both job-log archives go to the same server device, and the exceptions share the jobs'
      // group names and set start times.
      load(s_Data, "buexecbackupactivity", ACTIVITY);
      load(s_Data, "buexecexceptions", ACTIVITY);
      // Each set of a job is a row of its own, keyed by job name and setID, so the nightly job
      // yields #1 and #2 with separate clients and counts; Time and endTime are the set's local
      // start and end.
      assertEquals(Arrays.asList(
            "Daily Incremental - Exchange|#3|BXEXCH01|7813|Failed|Incr|316|27|1024|IBM 0002|000117L4|" + local(7, 1, 0, 31) + "|" + local(7, 1, 6, 12),
            "Nightly Full - Servers|#1|BXFILE01|7811|Successful|Full|48213|5120|12288|IBM 0001|000104L4|" + local(6, 23, 0, 35) + "|" + local(6, 23, 18, 42),
            "Nightly Full - Servers|#2|BXSQL01|7812|Successful|Full|9871|402|20480|IBM 0001|000104L4|" + local(6, 23, 18, 55) + "|" + local(6, 23, 41, 10)),
            rows("SELECT jobName, setID, client, clientDevId, status, Level, files, directories, totalSizeMB, drive, mediaLabel, Time, endTime"
                  + " FROM bexec_activity WHERE DeviceId=" + ACTIVITY + " ORDER BY jobName, setID"));
      // Each exception row carries the start time of its set: BXFILE01's time is set #1's start,
      // local(6, 23, 0, 35).
      assertEquals(Arrays.asList(
            "Daily Incremental - Exchange|BXEXCH01|7813|1|" + local(7, 1, 0, 31) + "|Access denied to directory \\\\BXEXCH01\\E:\\Exchsrvr\\mdbdata.",
            "Nightly Full - Servers|BXFILE01|7811|1|" + local(6, 23, 0, 35) + "|Unable to open the item \\\\BXFILE01\\C:\\Windows\\System32\\config\\SAM - skipped."),
            rows("SELECT groupName, clientName, clientDevId, exceptionNum, time, exceptionMessage FROM ent_bu_exceptions WHERE DeviceId=" + ACTIVITY
                  + " ORDER BY groupName"));
      // One summary row per job and client, whose backedupAmount equals the set's totalSizeMB
      // (12288 for BXFILE01) and whose backupType equals the set's Level.
      assertEquals(Arrays.asList(
            "Daily Incremental - Exchange|BXEXCH01|Failed|1024|Incr",
            "Nightly Full - Servers|BXFILE01|Successful|12288|Full",
            "Nightly Full - Servers|BXSQL01|Successful|20480|Full"),
            rows("SELECT clientGroup, clientName, finalStatus, backedupAmount, backupType FROM ent_bu_client_summary WHERE DeviceId=" + ACTIVITY
                  + " AND os='Backup Exec' ORDER BY clientGroup, clientName"));
   }

   @Test
   public void missedJobsBecomeMissedSetsWithTheirReason() throws Exception
   {
      load(s_Data, "buexecmissedjobs", MISSED);
      // Missed jobs come from the database, so their times are UTC, setID is 0, and Time and
      // endTime span the job's time window.
      assertEquals(Arrays.asList(
            "Daily Incremental - Exchange|0|BXEXCH01|7813|Missed|" + utc(8, 1, 0, 0) + "|" + utc(8, 3, 0, 0),
            "Lunchtime Log Backup - SQL|0|BXSQL01|7812|Missed|" + utc(8, 12, 15, 0) + "|" + utc(8, 12, 45, 0)),
            rows("SELECT jobName, setID, client, clientDevId, status, Time, endTime FROM bexec_activity WHERE DeviceId=" + MISSED + " ORDER BY jobName"));
      // Each missed job also yields one exception that holds the reason, timed at the window's
      // start.
      assertEquals(Arrays.asList(
            "Daily Incremental - Exchange|BXEXCH01|1|" + utc(8, 1, 0, 0) + "|The job was missed because no drive was available in its time window.",
            "Lunchtime Log Backup - SQL|BXSQL01|1|" + utc(8, 12, 15, 0) + "|The job was missed because its time window closed before it could start."),
            rows("SELECT groupName, clientName, exceptionNum, time, exceptionMessage FROM ent_bu_exceptions WHERE DeviceId=" + MISSED + " ORDER BY groupName"));
      // The summary marks both clients Missed, the same status the set rows carry.
      assertEquals(Arrays.asList("Daily Incremental - Exchange|BXEXCH01|Missed", "Lunchtime Log Backup - SQL|BXSQL01|Missed"),
            rows("SELECT clientGroup, clientName, finalStatus FROM ent_bu_client_summary WHERE DeviceId=" + MISSED + " ORDER BY clientGroup"));
   }

   @Test
   public void mediaBecomesTapeUsagePerJobAndTapeInfo() throws Exception
   {
      load(s_Data, "buexecmedia", MEDIA);
      // One usage row per job and tape, with a barcode equal to the tape name and Time in UTC;
      // 1073741824 bytes is 1024 MB, the Exchange set's totalSizeMB.
      assertEquals(Arrays.asList(
            "000104L4|000104L4|6F1D2C3B-0A11-4E52-9C3D-1B2A3C4D5E01|Nightly Full - Servers|BXFILE01|7811|21474836480|" + utc(6, 23, 41, 10),
            "000117L4|000117L4|6F1D2C3B-0A11-4E52-9C3D-1B2A3C4D5E02|Daily Incremental - Exchange|BXEXCH01|7813|1073741824|" + utc(7, 1, 6, 12),
            "000117L4|000117L4|6F1D2C3B-0A11-4E52-9C3D-1B2A3C4D5E03|Lunchtime Log Backup - SQL|BXSQL01|7812|268435456|" + utc(7, 12, 20, 33)),
            rows("SELECT tapeName, barcode, jobId, groupName, clientName, clientDevId, writtenBytes, Time FROM ent_media_tape_usage WHERE DeviceId=" + MEDIA
                  + " ORDER BY tapeName, jobId"));
      // One tape info row per tape; the five-argument utc puts the creation times in an earlier
      // month.
      assertEquals(Arrays.asList(
            "000104L4|IBM 0001|14|" + utc(3, 1, 8, 0, 0) + "|" + utc(6, 23, 41, 10) + "|" + utc(6, 3, 23, 41, 10),
            "000117L4|IBM 0002|6|" + utc(3, 15, 8, 0, 0) + "|" + utc(7, 12, 20, 33) + "|" + utc(14, 12, 20, 33)),
            rows("SELECT tapeName, tapeDriveName, mounts, creationTime, lastWrittenTime, expirationTime FROM ent_media_tape_info WHERE DeviceId="
                  + MEDIA + " ORDER BY tapeName"));
   }

   @Test
   public void version8TextLogsBecomeSets() throws Exception
   {
      // Reads text logs from logs-8x as version 8.6; dropping the version, logDir and db lines
      // lets the added lines replace them, and with no db line the run waits only for one
      // exceptions archive.
      File data = run(agent("settings.buexec.version=8.6\nsettings.buexec.logDir=stubs/buexec/logs-8x\n", "settings.buexec.version",
            "settings.buexec.logDir", "settings.buexec.db"), d -> count(d, "buexecexceptions") == 1);
      // Loads into device 7804, while load still names the host BESRV01.
      load(data, "buexecbackupactivity", TEXT);
      load(data, "buexecexceptions", TEXT);
      // Only the legacy job is selected; its two sets share one drive and one medium.
      assertEquals(Arrays.asList(
            "#1|BXNT01|Successful|Full|20311|1822|4096|HP 1|000033|" + local(6, 22, 30, 41) + "|" + local(6, 22, 50, 12),
            "#2|BXNT02|Successful|Full|3120|211|1536|HP 1|000033|" + local(6, 22, 50, 30) + "|" + local(6, 22, 58, 2)),
            rows("SELECT setID, client, status, Level, files, directories, totalSizeMB, drive, mediaLabel, Time, endTime FROM bexec_activity WHERE DeviceId="
                  + TEXT + " AND jobName='Nightly Backup - Legacy NT' ORDER BY setID"));
      // The one skipped item on BXNT02 becomes a single exception, timed at set #2's start.
      assertEquals(Arrays.asList("BXNT02|1|" + local(6, 22, 50, 30) + "|Unable to open the item \\\\BXNT02\\D:\\Data\\orders.mdb - skipped."),
            rows("SELECT clientName, exceptionNum, time, exceptionMessage FROM ent_bu_exceptions WHERE DeviceId=" + TEXT));
   }

   @Test
   public void aRunningJobIsUpdatedWhenItEnds() throws Exception
   {
      // The complete job log, written below in two stages.
      String log = new String(Files.readAllBytes(new File("stubs/buexec/logs/BEX_BESRV01_00101.xml").toPath()));
      // A fresh log directory, so this single job log is the only one the module sees.
      File logs = Files.createTempDirectory("logs").toFile(), jobLog = new File(logs, "BEX_BESRV01_00101.xml");
      // Both runs use this same options string, with one module path and one log directory, so the
      // second start reads the same log and writes into the same module directory.
      String options = "module.path=" + Files.createTempDirectory("buexec") + "\nsettings.buexec.logDir=" + logs + "\n";
      // the log as Backup Exec has written it while the first set runs, then the whole log, at a later restart
      Files.write(jobLog.toPath(), log.substring(0, log.indexOf("<file_skipped>")).getBytes());
      // Waits for the first activity archive, which is written from the log cut off before the
      // first <file_skipped>.
      File data = run(agent(options, "settings.buexec.logDir", "settings.buexec.db"), d -> count(d, "buexecbackupactivity") == 1);
      load(data, "buexecbackupactivity", RUNNING);
      String select = "SELECT setID, client, status, files, endTime FROM bexec_activity WHERE DeviceId=" + RUNNING + " ORDER BY setID";
      // With the log cut off before the end of the first set, set #1 is In Progress, with 0 files
      // and an endTime equal to its start.
      assertEquals(Arrays.asList("#1|BXFILE01|In Progress|0|" + local(6, 23, 0, 35)), rows(select));
      // Deleting the first run's archives makes the next predicate count only the archive of the
      // second run.
      for (File f : ServerStart.archives(data))
         f.delete();
      long written = jobLog.lastModified();
      Files.write(jobLog.toPath(), log.getBytes());
      // Moves the modification time 2000 ms past the first version's, so the rewritten file does
      // not carry the time the first run saw.
      jobLog.setLastModified(written + 2000);
      // Loaded into the same device, the second archive updates set #1 in place and adds set #2,
      // instead of leaving a second #1 row.
      load(run(agent(options, "settings.buexec.logDir", "settings.buexec.db"), d -> count(d, "buexecbackupactivity") == 1), "buexecbackupactivity", RUNNING);
      assertEquals(Arrays.asList("#1|BXFILE01|Successful|48213|" + local(6, 23, 18, 42), "#2|BXSQL01|Successful|9871|" + local(6, 23, 41, 10)),
            rows(select));
   }

   @Test
   public void aJobDateFormatIsRequired() throws Exception
   {
      try
      {
         // Building the agent without the job date format line must throw ConfigurationException;
         // reaching the next line fails the test, and any other exception type errors it.
         agent("", "settings.buexec.jobDateTimeFormat");
         fail("no ConfigurationException without the job date format");
      }
      catch (ConfigurationException expected)
      {
      }
   }
}
