/*
 * Runs the BEX agent once for the class from stubs/bex/agent.options, with its data written to a
 * new temporary folder. setUp waits until both the media monitor and the activity monitor sleep,
 * then stops the agent, and the tests load chosen archives from that data directory as device 7701
 * on host bexsrv01. Other tests make their own copies of stubs/bex, either to run a second pass
 * after a job ends or to parse a changed job log directly. After each test, DEV's rows are
 * removed, so every test inserts the device row it needs.
 */
package mod.sys.backup.bex;

import static mod.sys.backup.BackendRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.host.ServerStart;
import com.tektools.kernel.Module;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mod.sys.backup.BackendRun;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import parse.sys.backup.BackupArchiveProcessor;
import parse.sys.backup.bex.BEXClientSummaryCalculator;

/**
 * Backup Express as the agent builds it from stubs/bex/agent.options: one pass of its media and activity
 * monitors over the stand-in's sample data writes the archives, and each job's archives are loaded behind the
 * licence gate (oldest first, as the server start hands them on) into the rows and rollups.
 */
public class BexTest
{
   private static final int DEV = 7701;
   private static File s_Data;

   @BeforeClass
   public static void runAgent() throws Exception
   {
      // Both threads must have ended their first pass before the stop; otherwise one monitor's
      // archives could be missing.
      GenericParserModule agent = start(BackendRun.options(new File("stubs/bex/agent.options")));
      awaitAsleep("BackupExpMedia");
      awaitAsleep("BEXActivityMonitor");
      agent.stopGenericParserModule();
      // Read after the stop and kept for every test's load.
      s_Data = Module.getPersistorProvider().getDataDirectory();
   }

   /** Starts the agent as AgentStart builds it from the options, its data in a new temporary folder. */
   private static GenericParserModule start(String text) throws Exception
   {
      File options = File.createTempFile("bex", ".options");
      options.deleteOnExit();
      // Only the value "=target/agent-bex" is redirected, so each start writes into its own
      // temporary folder.
      GenericParserModule agent = BackendRun.agent(options, text.replace("=target/agent-bex", "=" + Files.createTempDirectory("bex")));
      agent.startGenericParserModule();
      return agent;
   }

   /** Waits until the monitor thread sleeps, its first pass done. */
   private static void awaitAsleep(String thread) throws InterruptedException
   {
      // Gives up after 600 × 50 ms, about 30 s; a thread counts as asleep when it is
      // TIMED_WAITING, without any check of where it waits.
      for (int i = 0; i < 600; i++)
      {
         for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals(thread) && t.getState() == Thread.State.TIMED_WAITING)
               return;
         Thread.sleep(50);
      }
      fail(thread + " did not end its pass");
   }

   /** Hands the archives of the names to the server side as ServerStart does (oldest first), behind the licence gate. */
   private static void load(String... archiveNames) throws Exception
   {
      // Only archives whose names are given are loaded, in the order ServerStart.archives returns
      // them.
      BackendRun.serve(new BackupArchiveProcessor(), ServerStart.archives(s_Data), DEV, "bexsrv01", archiveNames);
   }

   private static List<String> rows(String sql) throws Exception
   {
      // Columns are joined by single spaces, so an empty value shows as two spaces in a row, as
      // with the failed task's missing volser.
      return BackendRun.rowsJoinedBy(" ", sql);
   }

   /** Local time of the stand-in's logs and reports, as the agent reads them. */
   private static long at(int month, int day, int hour, int minute, int second)
   {
      // The year is fixed at 2026, and the time is read in the JVM's zone, to match how the agent
      // reads the sample logs.
      return LocalDateTime.of(2026, month, day, hour, minute, second).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
   }

   @After
   public void clean() throws Exception
   {
      // The two client names of the sample data are passed in along with DEV and the tables.
      BackendRun.clean(DEV, new String[] { "devices", "bex_task_summary", "bex_job_to_volser", "bex_media", "ent_bu_exceptions",
            "ent_bu_group_status", "ent_bu_group_summary", "ent_bu_client_summary", "ent_bu_server_summary", "collection_status" },
            "acctwin01", "pgsql02");
   }

   @Test
   public void versionFileGivesTheDeviceVersion() throws Exception
   {
      // The device row must exist before loading, or the version would have no row to land in.
      update("INSERT INTO devices (DeviceId, DeviceHostName) VALUES (" + DEV + ", 'bexsrv01')");
      load("bexversion");
      assertEquals(Arrays.asList("3.1.2.21"), rows("SELECT vendorVersion FROM devices WHERE DeviceId=" + DEV));
   }

   @Test
   public void activityGivesTasksGroupsExceptionsTapesAndRollups() throws Exception
   {
      // The server's zone is the JVM's own, so stored times agree with at().
      update("INSERT INTO devices (DeviceId, DeviceHostName, backupServerTimeZoneId) VALUES (" + DEV + ", 'bexsrv01', '"
            + ZoneId.systemDefault().getId() + "')");
      load("bexbackupactivity", "bexexceptions", "bexjobtotape");
      // The failed /var task stored size 0, file count 0, two failed files and no volser.
      assertEquals(Arrays.asList(
            "6B1861C0 Nightly 1 acctwin01 C: Successful Incr 1024 15230 0 000123 " + at(12, 8, 20, 0, 15) + " " + at(12, 8, 20, 10, 16),
            "6B1861C0 Nightly 2 acctwin01 D: Successful Incr 512 4210 0 000123 " + at(12, 8, 20, 10, 20) + " " + at(12, 8, 20, 19, 51),
            "6B19CF60 Weekly 1 pgsql02 /home Successful Full 3072 88120 0 000124 " + at(12, 9, 22, 0, 20) + " " + at(12, 9, 22, 30, 41),
            "6B19CF60 Weekly 2 pgsql02 /var Failed Full 0 0 2  " + at(12, 9, 22, 30, 45) + " " + at(12, 9, 22, 40, 11)),
            rows("SELECT jobID, jobName, taskID, client, source, taskStatus, backupType, totalSize, totalFiles, filesFailed, volser, time,"
                  + " endTime FROM bex_task_summary WHERE DeviceId=" + DEV + " ORDER BY jobID, taskID"));
      // Each group spans its tasks, for example Nightly from 20:00:02 to 20:20:05 around tasks
      // running from 20:00:15 to 20:19:51.
      assertEquals(Arrays.asList("6B1861C0 Nightly Successful " + at(12, 8, 20, 0, 2) + " " + at(12, 8, 20, 20, 5),
            "6B19CF60 Weekly Failed " + at(12, 9, 22, 0, 3) + " " + at(12, 9, 22, 41, 5)),
            rows("SELECT groupId, groupName, groupStatus, groupStartTime, groupEndTime FROM ent_bu_group_status WHERE DeviceId=" + DEV
                  + " ORDER BY groupId"));
      assertEquals(Arrays.asList("Weekly 6B19CF60 pgsql02 3522 Warning Client", "Weekly 6B19CF60 pgsql02 3045 Error Client"),
            rows("SELECT groupName, groupId, clientName, exceptionId, severity, exceptionLevel FROM ent_bu_exceptions WHERE DeviceId=" + DEV
                  + " ORDER BY time"));
      // Only tasks that wrote to a tape get a volser row, so the failed /var task has none.
      assertEquals(Arrays.asList("6B1861C0 1 acctwin01 C: 000123 1 14", "6B1861C0 2 acctwin01 D: 000123 1 14",
            "6B19CF60 1 pgsql02 /home 000124 1 28"),
            rows("SELECT jobID, taskID, client, filesystem, volser, `partition`, daystoexpiration FROM bex_job_to_volser WHERE DeviceId="
                  + DEV + " ORDER BY jobID, taskID"));
      // Nightly's 1536 is 1024 + 512; Weekly counts only the successful /home task's 3072, and the
      // failed task makes the group Failed.
      assertEquals(Arrays.asList("Nightly 6B1861C0 1 0 1536 Successful", "Weekly 6B19CF60 0 1 3072 Failed"),
            rows("SELECT groupName, jobID, clientsSuccessful, clientsFailed, backedupAmount, groupStatus FROM ent_bu_group_summary"
                  + " WHERE DeviceId=" + DEV + " ORDER BY groupName"));
      // the exceptions came after the activity's own rollup: the day's next rollup counts them for the client
      new BEXClientSummaryCalculator().performRollup(new ArrayList(Arrays.asList(at(12, 9, 22, 40, 11))), DEV);
      // pgsql02 now shows totalExceptions 2, the warning and the error, while acctwin01 has none.
      assertEquals(Arrays.asList("acctwin01 Nightly 6B1861C0 Successful 1536 0", "pgsql02 Weekly 6B19CF60 Failed 3072 2"),
            rows("SELECT clientName, clientGroup, jobGroupID, finalStatus, backedupAmount, totalExceptions FROM ent_bu_client_summary"
                  + " WHERE DeviceId=" + DEV + " ORDER BY clientName"));
   }

   @Test
   public void jobEndedInALaterPassUpdatesItsTasks() throws Exception
   {
      // Works on a fresh copy, so editing the schedule and the log leaves stubs/bex untouched.
      File stub = BackendRun.copy("stubs/bex"), sched = new File(stub, "data/sched.txt"), log = new File(stub, "logs/6B1861C0.log");
      // Today's date, in the comma-separated form the schedule line starts with.
      String day = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy,MM,dd"));
      List<String> lines = Files.readAllLines(log.toPath());
      // The job is listed as RUNNING, and its log is cut to its first four lines for the first
      // pass.
      Files.write(sched.toPath(), Arrays.asList(day + " B Nightly-INCR 12/08 20:00 RUNNING sysadmin 00:05 1796760000"));
      Files.write(log.toPath(), lines.subList(0, 4));
      // Paths point at the copy, and realTimeInterval drops from 300 to 5, so the next pass comes
      // within the wait below.
      GenericParserModule agent = start(BackendRun.options(new File(stub, "agent.options")).replace("=stubs/bex", "=" + stub)
            .replace("realTimeInterval=300", "realTimeInterval=5"));
      awaitAsleep("BEXActivityMonitor");
      // The job is now COMPLETED, with its full log back in place.
      Files.write(sched.toPath(), Arrays.asList(day + " B Nightly-INCR 12/08 20:00 12/08 20:20 COMPLETED sysadmin 00:20 1796760000 0"));
      Files.write(log.toPath(), lines);
      File data = Module.getPersistorProvider().getDataDirectory();
      // Waits up to 300 × 50 ms for a second bexbackupactivity archive, which is the one from the
      // pass that saw the end.
      for (int i = 0; i < 300 && ServerStart.archives(data).stream().filter(f -> f.getName().startsWith("bexbackupactivity")).count() < 2; i++)
         Thread.sleep(50);
      agent.stopGenericParserModule();
      // Loaded oldest first, so the later archive updates the tasks stored from the earlier one.
      BackendRun.serve(new BackupArchiveProcessor(), ServerStart.archives(data), DEV, "bexsrv01", "bexbackupactivity");
      // Both tasks end Successful with the end times of the full log, not the state the running
      // job had.
      assertEquals(Arrays.asList("1 C: Successful 1024 " + at(12, 8, 20, 10, 16), "2 D: Successful 512 " + at(12, 8, 20, 19, 51)),
            rows("SELECT taskID, source, taskStatus, totalSize, endTime FROM bex_task_summary WHERE DeviceId=" + DEV + " ORDER BY taskID"));
   }

   @Test
   public void taskTimeWithAWordBeforeTheNumberIsTheTaskRunTime() throws Exception
   {
      File log = new File(BackendRun.copy("stubs/bex"), "logs/6B1861C0.log");
      // Puts a word between "Task time" and the number in the copy's log.
      Files.write(log.toPath(), new String(Files.readAllBytes(log.toPath())).replace("Task time 600 s.", "Task time was 600 s.").getBytes());
      BEXJobLogParser parser = new BEXJobLogParser();
      // The log folder is set directly on the field, and parseJobLog reads the job's log from
      // there.
      parser.m_LogDir = log.getParent();
      BEXJobDescriptor job = new BEXJobDescriptor();
      job.setJobID("6B1861C0");
      parser.parseJobLog("6B1861C0", job);
      // 600 s is read as 600000 ms despite the inserted word.
      assertEquals("600000", job.getJobTasks().getTask(job.getTaskId("1")).getRunTime());
   }

   @Test
   public void mediaReportsGiveTheVolumes() throws Exception
   {
      // Loads the media archive with no device row inserted.
      load("bexmedia");
      // 000090 has an empty jukebox, shown as two spaces, and slot -1; the scratch tape 000125 has
      // last_written 0.
      assertEquals(Arrays.asList(
            "000090 TAPEPOOL1  -1 " + at(11, 20, 23, 5, 0) + " FULL OFFSITE",
            "000123 TAPEPOOL1 JB01 3 " + at(12, 8, 20, 20, 0) + " FULL ONSITE",
            "000124 TAPEPOOL1 JB01 4 " + at(12, 9, 22, 41, 0) + " APPEND ONSITE",
            "000125 TAPEPOOL1 JB01 5 0 SCRATCH SCRATCH_ONSITE"),
            rows("SELECT volser, pool, jukebox, slot, last_written, status, state FROM bex_media WHERE DeviceId=" + DEV + " ORDER BY volser"));
   }
}
