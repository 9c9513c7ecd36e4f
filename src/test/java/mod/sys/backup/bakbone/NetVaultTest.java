/*
 * Builds the NetVault agent once for the class from a copy of stubs/netvault, and runs one pass of
 * its loop in setUp. The archives from that pass are loaded as device 7500, and the tests then
 * check activity, job, group, exception, media and rollup rows. Tests run in name order, so
 * secondPassCollectsFromTheEarliestRunningJobOn comes last: it edits the copy's job history and
 * runs a second pass, which the other tests must not see. The static stub path and module are
 * shared by all the tests.
 */
package mod.sys.backup.bakbone;

import static org.junit.Assert.assertEquals;

import com.tektools.agent.parser.GenericParserModule;

import data.sys.backup.bakbone.NetVaultExceptionsContainer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import mod.sys.backup.BackendRun;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * NetVault as the agent start builds it from a copy of stubs/netvault: a pass of its loop runs nvreport with the
 * activity, exceptions and media templates, and the container archives it writes are loaded behind the licence
 * gate by the data model archive processor (insertToDB and the rollups of the postamble).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetVaultTest
{
   private static final int DEV = 7500;
   private static Path s_Stub;
   private static GenericParserModule s_Backup;

   @BeforeClass
   public static void setUp() throws Exception
   {
      // Set before any parsing, so that the epoch values expected below are the same on every
      // host.
      TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
      // Clearing first removes rows left by an earlier run; the same method also runs after the
      // class.
      clean();
      s_Stub = BackendRun.copy("stubs/netvault").toPath();
      File options = s_Stub.resolve("test.options").toFile();
      // The nvreport executable is the copy's own script. The 3600-second interval leaves the loop
      // asleep after its pass, and the 3650-day rollback reaches back far enough to take in every
      // sample record.
      s_Backup = BackendRun.agent(options, "module.backup.backupType=netvault\nmodule.path=" + s_Stub.resolve("module")
            + "\nsettings.netvault.nvreport_executable=" + s_Stub.resolve("bin/nvreport")
            + "\nsettings.netvault.activity_parser_interval_secs=3600\nsettings.netvault.default_timestamp_rollback_days=3650\n");
      // The first pass must write four activity archives, four exception archives and three media
      // archives; the names have .container removed and are sorted.
      assertEquals(Arrays.asList("netvault_activity", "netvault_activity.1", "netvault_activity.2", "netvault_activity.3",
            "netvault_exceptions", "netvault_exceptions.1", "netvault_exceptions.2", "netvault_exceptions.3", "netvault_media",
            "netvault_media.1", "netvault_media.2"), passAndLoad());
   }

   /** Runs one pass of the agent's loop (until it sleeps), then loads the archives it wrote. */
   private static List<String> passAndLoad() throws Exception
   {
      // The module is started on its own thread so that endAtSleep can watch it and end it once it
      // sleeps.
      Thread t = new Thread(s_Backup::startGenericParserModule);
      t.start();
      BackendRun.endAtSleep(t);
      List<String> names = new ArrayList<String>();
      // load returns the names of the archives it loaded for DEV, and only their base names are
      // kept.
      for (String name : BackendRun.load(DEV))
         names.add(name.replace(".container", ""));
      // Sorted in natural order, so the assertion does not depend on the order the archives were
      // loaded in.
      names.sort(null);
      return names;
   }

   private static List<String> rows(String sql) throws Exception
   {
      // Every literal DEV in the query text becomes 7500.
      return BackendRun.rows(sql.replace("DEV", String.valueOf(DEV)));
   }

   @AfterClass
   public static void clean() throws Exception
   {
      // Removes DEV's rows from these tables, with the three client names of the sample data also
      // passed in.
      BackendRun.clean(DEV, new String[] { "ent_bu_jobs", "ent_bu_activity", "ent_bu_group_status", "ent_bu_exceptions", "ent_media_master",
            "ent_bu_client_summary", "ent_bu_group_summary", "ent_bu_server_summary", "collection_status" },
            "nvclient01", "lnxclient02", "winsql03");
   }

   @Test
   public void activityRowsJobsGroupsAndRollups() throws Exception
   {
      // The reference name is the job title, the job id and the instance, joined by "-->", and the
      // instance is also stored as actReferenceId. The running job winsql03 has equal start and
      // end times and zeros for size, counts, duration and throughput.
      assertEquals(Arrays.asList(
            "Daily Files nvclient01-->12-->41|41|nvclient01|1796767200000|1796769695000|Full|Backup Completed|2560|Fixed Drives->C:->Users|Fixed Drives->D:->Data|120|3400|2495|1.03",
            "Nightly Home lnxclient02-->15-->8|8|lnxclient02|1796770800000|1796778728000|Incremental|Backup Failed|850|File System->/home|44|1210|7928|0.11",
            "Daily Files nvclient01-->12-->42|42|nvclient01|1796853600000|1796855882000|Full|Backup Completed|2150.4|Fixed Drives->C:->Users|Fixed Drives->D:->Data|118|3322|2282|0.94",
            "SQL Server Full winsql03-->17-->3|3|winsql03|1796938200000|1796938200000|Full|Running|0|SQL Server->SALES|0|0|0|0"),
            rows("SELECT actReferenceName, actReferenceId, actClientName, actStartTime, actEndTime, actLevel, actStatus, actSize, actSource,"
                  + " actDirectoryCount, actFileCount, actDuration, actThroughput FROM ent_bu_activity WHERE deviceId=DEV ORDER BY actStartTime"));
      // Job status maps from the activity: Backup Completed becomes Successful, Backup Failed
      // becomes Failed, and Running becomes In Progress.
      assertEquals(Arrays.asList("Daily Files nvclient01|41|Full|Successful", "Nightly Home lnxclient02|8|Incremental|Failed",
            "Daily Files nvclient01|42|Full|Successful", "SQL Server Full winsql03|3|Full|In Progress"),
            rows("SELECT j.jobName, j.jobReferenceId, j.jobLevel, j.jobStatus FROM ent_bu_jobs j JOIN ent_bu_activity a ON a.iJobId=j.iJobId"
                  + " WHERE j.deviceId=DEV ORDER BY j.jobStartTime"));
      // The group id is the job id and the instance, for example 12-->41.
      assertEquals(Arrays.asList("12-->41|Successful", "15-->8|Failed", "12-->42|Successful", "17-->3|In Progress"),
            rows("SELECT groupId, groupStatus FROM ent_bu_group_status WHERE DeviceId=DEV ORDER BY groupStartTime"));
      assertEquals(Arrays.asList("Daily Files nvclient01-->12-->41|nvclient01|41|2560|Full|Successful",
            "Nightly Home lnxclient02-->15-->8|lnxclient02|8|850|Incremental|Failed",
            "Daily Files nvclient01-->12-->42|nvclient01|42|2150.4|Full|Successful",
            "SQL Server Full winsql03-->17-->3|winsql03|3|0|Full|In Progress"),
            rows("SELECT clientGroup, clientName, jobGroupID, backedupAmount, backupType, finalStatus FROM ent_bu_client_summary"
                  + " WHERE DeviceId=DEV AND os='BakBone NetVault' ORDER BY clientStartTime"));
      // Four groups; 2560 + 850 + 2150.4 + 0 = 5560.4, with two clients successful, one failed and
      // one in progress.
      assertEquals(Arrays.asList("4|5560.4|2|1|1"), rows("SELECT COUNT(*), SUM(backedupAmount), SUM(clientsSuccessful), SUM(clientsFailed),"
            + " SUM(clientsInProgress) FROM ent_bu_group_summary WHERE DeviceId=DEV"));
      // The daily server rollup holds the same totals as the groups.
      assertEquals(Arrays.asList("5560.4|2|1|1"), rows("SELECT SUM(backedupAmount), SUM(clientsSuccessful), SUM(clientsFailed),"
            + " SUM(clientsInProgress) FROM ent_bu_server_summary WHERE DeviceId=DEV AND SummaryUnit='Daily'"));
   }

   @Test
   public void exceptionOfAJobWithoutActivityFindsNoOtherJob() throws Exception
   {
      // job 2 instance 41 ran nothing; "2-->41" only sits inside the reference of job 12 instance 41
      NetVaultExceptionsContainer container = new NetVaultExceptionsContainer();
      // Each lookup returns its N/A text, so a match needs the whole job and instance and not just
      // a substring of the reference.
      assertEquals(Arrays.asList("JobTitle N/A", "Client Name N/A", "Include name N/A"), Arrays.asList(
            container.getJobTitleFromEntBUActivityTable(2, 41), container.getClientNameFromEntBUActivityTable(2, 41),
            container.getJobIncludesFromEntBUActivityTable(2, 41)));
   }

   @Test
   public void exceptionsOfJobsWithActivity() throws Exception
   {
      // the exception of job 0 (no job) is not stored
      assertEquals(Arrays.asList("1796768223000|nvclient01|Daily Files nvclient01-->12-->41|41|Fixed Drives->C:->Users|Fixed Drives->D:->Data|1|Skipped 2 files in use on drive C:",
            "1796778725000|lnxclient02|Nightly Home lnxclient02-->15-->8|8|File System->/home|1|Failed to read /home/alice/.cache: Permission denied",
            "1796778728000|lnxclient02|Nightly Home lnxclient02-->15-->8|8|File System->/home|2|Job failed: data plugin exited with errors"),
            rows("SELECT time, clientName, groupName, groupId, taskName, exceptionNum, exceptionMessage FROM ent_bu_exceptions WHERE DeviceId=DEV ORDER BY time"));
   }

   /**
    * Media rows come from the media templates of the first pass.
    */
   @Test
   public void mediaRows() throws Exception
   {
      // NV-0001's last job is 12 and 42, and its lastWritten 1796855882000 equals the end time of
      // that activity row.
      assertEquals(Arrays.asList("NV-0001|NV0001L5|Daily|4710.4|1228.8|1468006.4|1804545695000|1796855882000|1796855000000|-1|5|HP LTO-5 Drive 1|262144|122880|0|12|42",
            "NV-0002|NV0002L5|Daily|850|0|1520435.2|1804545695000|1796778728000|-1|-1|6|None|262144|0|0|15|8",
            "NV-0003|NV0003L5|Weekly|0|0|1572864|-1|-1|-1|-1|0|HP LTO-5 Drive 2|0|0|1|0|0"),
            rows("SELECT media, barcode, mediaGroup, Wr_mb, Rd_mb, spaceLeft, expiration, lastWritten, lastRead, lastCleaned, slot, driveName,"
                  + " blockSize, dataSinceCleanMB, reUse, jobId, jobInstance FROM ent_media_master WHERE deviceId=DEV ORDER BY media"));
   }

   /**
    * This test runs last in name order, and its second pass depends on the windows that the first
    * pass left behind.
    */
   @Test
   public void secondPassCollectsFromTheEarliestRunningJobOn() throws Exception
   {
      // the running job has ended; the first pass moved the activity window to its start and the exceptions
      // window to the last exception, so only these come again, and they update the rows
      Path history = s_Stub.resolve("data/job_history.csv");
      // Replaces the running job's placeholder fields in the copy's job history with an end in
      // epoch seconds, a 01:15:00 duration, a completed status, sizes and counts.
      Files.write(history, new String(Files.readAllBytes(history)).replace("\"n/a\",\"unknown\",\"Running\",\"Unknown\",\"Unknown\",\"unknown\",\"unknown\"",
            "\"1796942700\",\"01:15:00\",\"Backup Completed\",\"12.00GB\",\"2.73MB\",\"3\",\"14\"").getBytes());
      // Only one activity archive and one exception archive come this time, while the three media
      // archives are written again.
      assertEquals(Arrays.asList("netvault_activity", "netvault_exceptions", "netvault_media", "netvault_media.1", "netvault_media.2"), passAndLoad());
      // The end 1796942700 s becomes 1796942700000 ms, 12.00GB becomes 12 × 1024 = 12288, and
      // 01:15:00 becomes 4500 s, which equals end minus start.
      assertEquals(Arrays.asList("1796938200000|1796942700000|Backup Completed|12288|4500"),
            rows("SELECT actStartTime, actEndTime, actStatus, actSize, actDuration FROM ent_bu_activity WHERE actReferenceId='3' AND deviceId=DEV"));
      // Still four activity rows and three exceptions, so the row was updated in place and not
      // added again; the job is now Successful.
      assertEquals(Arrays.asList("4|3|Successful"), rows("SELECT (SELECT COUNT(*) FROM ent_bu_activity WHERE deviceId=DEV),"
            + " (SELECT COUNT(*) FROM ent_bu_exceptions WHERE DeviceId=DEV), jobStatus FROM ent_bu_jobs WHERE deviceId=DEV AND jobReferenceId='3'"));
   }
}
