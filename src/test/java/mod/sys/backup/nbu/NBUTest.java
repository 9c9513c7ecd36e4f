/*
 * Runs the NetBackup agent once from stubs/nbu, loads all of its archives for device 7201, and
 * checks the rows of each job. The agent runs once in the @BeforeClass method, and every test
 * except tapeUsageOfGrownJob only reads the rows it produced. tapeUsageOfGrownJob copies one job
 * to device 7204, runs the tape usage calculation twice around an added fragment, and deletes its
 * rows in finally. The sums in the assertions tie fragments, jobs and rollups together: for
 * example job 101's 2048 + 1024 MB of fragments is its 3072 MB amount.
 */
package mod.sys.backup.nbu;

import static mod.sys.backup.nbu.NBUStandIn.rows;
import static org.junit.Assert.assertEquals;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.kernel.Module;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import mod.sys.backup.BackendRun;
import parse.sys.backup.nbu.NBUTapeUsageCalculator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The NetBackup jobs as the agent runs them from the stand-in's options (stubs/nbu) for one pass, and the rows the
 * server makes of their archives behind the licence gate, for device 7201.
 */
public class NBUTest
{
   /**
    * The device the archives are loaded for. JUnit does not fix the order of tests, so no test may
    * change this device's rows.
    */
   private static final int DEV = 7201;

   @BeforeClass
   public static void runAgentAndLoadArchives() throws Exception
   {
      // Builds the module in a new temporary folder, so each run starts with an empty data and
      // replay directory.
      GenericParserModule backup = NBUStandIn.load();
      File data = Module.getPersistorProvider().getDataDirectory();
      // The agent's threads write their archives into the data directory while await polls it.
      backup.startGenericParserModule();
      // Waits for the active jobs data file and four complete archives. These are the last outputs
      // of the job monitor's first pass and of the tape drive thread, so the other archives are
      // already written by then.
      try
      {
         // the job monitor's first pass ends with its active jobs saved; the tape drive thread starts after it
         NBUStandIn.await(data, "NBUActiveJobs", "NBUtapeDriveInfo", "NBUClassClients", "NBUVersionInfo");
      }
      finally
      {
         // Runs in finally so the module also stops when await fails after 60 seconds.
         backup.stopGenericParserModule();
      }
      // Clears the device, then inserts it with time zone UTC. This makes the day rollups start at
      // 00:00 UTC.
      NBUStandIn.clean(DEV, true);
      // No archive names are given, so all ARCHIVES load in their listed order: configuration
      // first, then the job monitor's.
      NBUStandIn.loadArchives(data, DEV);
   }

   @AfterClass
   public static void clean() throws Exception
   {
      NBUStandIn.clean(DEV, false);
   }

   /** bperror -all, bppllist, bpdbjobs, vmoprcmd: the jobs and their fragments, and the rollups. */
   @Test
   public void jobActivity() throws Exception
   {
      // sys_dk_values is joined once for each key column: client, policy, schedule, schedule type
      // and storage unit. Job 103, exit 58 on its second attempt, has amount 0 and empty directory
      // lists.
      assertEquals(Arrays.asList(
            "101 | sydweb01 | Unix_Daily | Full | full | stu_tape_lib1 | 1 | 1796763630000 | 1796766725000 | 0 | 3072 | /etc,/home | ",
            "102 | sydweb02 | Unix_Daily | Incr | incr | stu_disk_master | 1 | 1796763800000 | 1796764005000 | 1 | 512 | /home,/var | /var/lib/mysql",
            "103 | sydora01 | Oracle_DB | Full | full | stu_tape_lib1 | 2 | 1796763900000 | 1796764681000 | 58 | 0 |  | "),
            rows("SELECT j.jobID, c.dkValue, p.dkValue, s.dkValue, t.dkValue, u.dkValue, j.attempt, j.time, j.jobEndTime, j.exitCode,"
                  + " j.amount, j.successful_Directories, j.failed_Directories FROM nbu_job j JOIN sys_dk_values c ON c.dkId=j.dkClient"
                  + " JOIN sys_dk_values p ON p.dkId=j.dkPolicy JOIN sys_dk_values s ON s.dkId=j.dkClientSchedule"
                  + " JOIN sys_dk_values t ON t.dkId=j.dkScheduleType JOIN sys_dk_values u ON u.dkId=j.dkStorageUnit"
                  + " WHERE j.fkdeviceId=? ORDER BY j.jobID", DEV));
      // Job 101's second fragment starts 1000 ms after the first one ends. Job 102 on the disk
      // unit has N/A for tape, media server and drive, and driveIndex -1.
      assertEquals(Arrays.asList(
            "101 | 1 | 1 | 2048 | 1796763700000 | 1796765700000 | A00001 | nbumedia1 | IBM.ULTRIUM-TD5.000 | 0",
            "101 | 1 | 2 | 1024 | 1796765701000 | 1796766725000 | A00002 | nbumedia1 | IBM.ULTRIUM-TD5.000 | 0",
            "102 | 1 | 1 | 512 | 1796763820000 | 1796764000000 | N/A | N/A | N/A | -1"),
            rows("SELECT j.jobID, f.copyId, f.fragmentId, f.amount, f.time, f.fragmentEndTime, t.dkValue, m.dkValue, d.dkValue, f.driveIndex"
                  + " FROM nbu_job_fragment f JOIN nbu_job j ON j.ID=f.fkNbuJobId JOIN sys_dk_values t ON t.dkId=f.dkTapeName"
                  + " JOIN sys_dk_values m ON m.dkId=f.dkMediaServer JOIN sys_dk_values d ON d.dkId=f.dkDriveName"
                  + " WHERE j.fkdeviceId=? ORDER BY j.jobID, f.fragmentId", DEV));
      long day = 1796688000000L; // 8 December 2026, 00:00 UTC
      // Every client row falls on the same day. The expected status follows the exit code: 0 is
      // Successful, 1 is Warning, 58 is Failed.
      assertEquals(Arrays.asList(day + " | Oracle_DB | sydora01 | full | Failed | 58 | 0",
            day + " | Unix_Daily | sydweb01 | full | Successful | 0 | 3072", day + " | Unix_Daily | sydweb02 | incr | Warning | 1 | 512"),
            rows("SELECT Time, clientGroup, clientName, backupType, finalStatus, exitCode, backedupAmount FROM ent_bu_client_summary"
                  + " WHERE DeviceId=? ORDER BY clientGroup, clientName", DEV));
      // finalAttemptAmount is 3072 + 512 + 0 = 3584. The first start and the last end are both job
      // 101's. Counting sydweb02's Warning as successful gives 2 successful and 1 failed.
      assertEquals(Arrays.asList(day + " | 2 | 1 | 3 | 2 | 3 | 1796763630000 | 1796766725000 | 3584"),
            rows("SELECT time, policyClientsSuccessful, policyClientsFailed, uniqueJobIDs, uniquePolicies, uniqueClients,"
                  + " firstJobStartTime, lastJobEndTime, finalAttemptAmount FROM nbu_server_summary WHERE fkDeviceID=?", DEV));
      // Bytes are fragment MB × 1048576: 2048 gives 2147483648 and 1024 gives 1073741824. Job 102
      // wrote to disk, so it has no tape rows.
      assertEquals(Arrays.asList("A00001 | sydweb01 | Unix_Daily | 101 | 2147483648", "A00002 | sydweb01 | Unix_Daily | 101 | 1073741824"),
            rows("SELECT tapeName, clientName, groupName, jobId, writtenBytes FROM ent_media_tape_usage WHERE DeviceId=? ORDER BY tapeName",
                  DEV));
      // The Busy rows span job 101's fragments: from the first fragment's start to the second
      // fragment's end.
      assertEquals(Arrays.asList("1796763700000 | 1796766725000 | IBM.ULTRIUM-TD5.000 | Busy | 101"),
            rows("SELECT min(starttime), max(endtime), DriveName, Status, Jobs FROM nbu_tape_drive_info WHERE deviceId=? AND Status='Busy'"
                  + " GROUP BY DriveName, Status, Jobs", DEV));
   }

   /**
    * Job 101's first fragment (2048 MB on A00001) copied to device 7204, its tape usage worked out, then the job grown by a
    * 512 MB fragment on the same tape with a later end time and worked out again: the usage is the job's whole sum.
    */
   @Test
   public void tapeUsageOfGrownJob() throws Exception
   {
      // A separate device, so the writes below leave device 7201's rows as the other tests expect
      // them.
      int dev = 7204;
      String fragment = "fkNbuJobId, copyId, fragmentId, time, fragmentEndTime, amount, dkTapeName, dkMediaServer, dkDriveName, driveIndex";
      try
      {
         // Copies only the columns the calculator reads, keeping job 101's times and amount.
         BackendRun.update("INSERT INTO nbu_job (fkdeviceId, jobID, dkClient, dkPolicy, clientDevID, time, jobEndTime, amount)"
               + " SELECT ?, jobID, dkClient, dkPolicy, clientDevID, time, jobEndTime, amount FROM nbu_job WHERE fkdeviceId=? AND jobID=101",
               dev, DEV);
         // A list of one ID, the copy. The finally block removes it, so the next run again finds
         // only one.
         List<String> ids = rows("SELECT ID FROM nbu_job WHERE fkdeviceId=?", dev);
         // Only fragment 1 is copied: 2048 MB on A00001.
         BackendRun.update("INSERT INTO nbu_job_fragment (" + fragment + ") SELECT ?, copyId, fragmentId, f.time, fragmentEndTime, f.amount,"
               + " dkTapeName, dkMediaServer, dkDriveName, driveIndex FROM nbu_job_fragment f JOIN nbu_job j ON j.ID=f.fkNbuJobId"
               + " WHERE j.fkdeviceId=? AND j.jobID=101 AND f.fragmentId=1", ids.get(0), DEV);
         NBUTapeUsageCalculator.peformTapeUsageCalc(ids);
         // The WHERE matches the single copied fragment, so exactly one row is added: fragment 3,
         // 512 MB, on the same tape, ending 1000 ms later.
         BackendRun.update("INSERT INTO nbu_job_fragment (" + fragment + ") SELECT fkNbuJobId, copyId, 3, time, fragmentEndTime + 1000, 512,"
               + " dkTapeName, dkMediaServer, dkDriveName, driveIndex FROM nbu_job_fragment WHERE fkNbuJobId=?", ids.get(0));
         // Moves the job's end time forward to match the new fragment.
         BackendRun.update("UPDATE nbu_job SET jobEndTime=jobEndTime + 1000 WHERE fkdeviceId=?", dev);
         NBUTapeUsageCalculator.peformTapeUsageCalc(ids);
         // A single row of (2048 + 512) MB × 1048576 = 2684354560 bytes. The second calculation
         // must give the job's total, not add a second row for the grown job.
         assertEquals(Arrays.asList("A00001 | 2684354560"), rows("SELECT tapeName, writtenBytes FROM ent_media_tape_usage WHERE DeviceId=?", dev));
      }
      finally
      {
         // Fragments are deleted first, because their subquery finds the IDs only while the
         // nbu_job rows still exist.
         BackendRun.update("DELETE FROM nbu_job_fragment WHERE fkNbuJobId IN (SELECT ID FROM nbu_job WHERE fkdeviceId=?)", dev);
         BackendRun.update("DELETE FROM nbu_job WHERE fkdeviceId=?", dev);
         BackendRun.update("DELETE FROM ent_media_tape_usage WHERE DeviceId=?", dev);
      }
   }

   /** bperror -problems -L: the exceptions of the jobs, by policy and client. */
   @Test
   public void jobExceptions() throws Exception
   {
      // Ordered by time. The expected times go through local(), because the parsed times depend on
      // the JVM's zone.
      assertEquals(Arrays.asList(
            local(21, 5, 5) + " | sydweb02 | Unix_Daily | 102,0 | bpbrm | Warning"
                  + " | from client sydweb02: WRN - Cannot process path /var/lib/mysql: Permission denied. Skipping.",
            local(21, 9, 0) + " | sydora01 | Oracle_DB | 103,0 | bpbrm | Error | cannot connect on socket",
            local(21, 18, 1) + " | sydora01 | Oracle_DB | 103,0 | nbjm | Error"
                  + " | CLIENT sydora01  POLICY Oracle_DB  SCHED Full  EXIT STATUS 58 (can't connect to client)"),
            rows("SELECT time, clientName, groupName, taskName, exceptionType, severity, exceptionMessage FROM ent_bu_exceptions"
                  + " WHERE DeviceId=? ORDER BY time", DEV));
   }

   /** bperror -problems -L prints local times. */
   private static long local(int hour, int minute, int second)
   {
      // Turns a wall-clock time on the sample's day into epoch milliseconds in the JVM's default
      // zone, so the expectation matches on machines in any zone.
      return LocalDateTime.of(2026, 12, 8, hour, minute, second).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
   }

   /** vmoprcmd -h nbumedia1 -xdraw: every drive of the media server the jobs wrote through. */
   @Test
   public void tapeDriveStatus() throws Exception
   {
      // Status<>'Busy' leaves out the per-job rows checked in jobActivity, so only the drive
      // list's own rows are compared.
      assertEquals(Arrays.asList("DRIVESTATUS | 0 | nbumedia1 | IBM.ULTRIUM-TD5.000 | hcart3 | Up",
            "DRIVESTATUS | 1 | nbumedia1 | IBM.ULTRIUM-TD5.001 | hcart3 | Down"),
            rows("SELECT Version, DriveIndex, MediaServer, DriveName, DriveType, Status FROM nbu_tape_drive_info"
                  + " WHERE deviceId=? AND Status<>'Busy' ORDER BY DriveIndex", DEV));
   }

   /** The daily configuration: master server, policies, storage units, pools, media, volumes, drives, clients. */
   @Test
   public void configuration() throws Exception
   {
      // One row of master server settings for the device.
      assertEquals(Arrays.asList("backup-admin@example.com | 600 | 12 | 2 | no compression | unlimited | immediate"),
            rows("SELECT Email, wakeup, period, tries, compI, mmto, post FROM nbu_config WHERE DeviceId=?", DEV));
      assertEquals(Arrays.asList("Oracle_DB | /oracle/scripts/hot_backup.sh", "Unix_Daily | /etc,/home,/var"),
            rows("SELECT className, include FROM nbu_class_includes WHERE DeviceId=? ORDER BY className", DEV));
      // Unix_Daily's maxJobsPerClass, 2147483647, is Integer.MAX_VALUE.
      assertEquals(Arrays.asList("Oracle_DB | 4 | 1 | 10 | 2 | 1 | stu_tape_lib1 | DB_Pool",
            "Unix_Daily | 0 | 0 | 0 | 2147483647 | 1 | stu_tape_lib1 | NetBackup"),
            rows("SELECT className, clientType, compress, pri, maxJobsPerClass, isActive, residence, pool FROM nbu_class_info"
                  + " WHERE DeviceId=? ORDER BY className", DEV));
      // Fields that do not apply to a unit hold N/A: the disk unit has no robot, and the tape unit
      // has no path.
      assertEquals(Arrays.asList("stu_disk_master | DEFAULT | nbumaster | N/A | /disk/stu_disk_master | 4",
            "stu_tape_lib1 | 1/2 inch cartridge tape 3 | nbumedia1 | DLT Tape Library | N/A | 2"),
            rows("SELECT label, media, host, robot, path, conjobs FROM nbu_storage_tape_units WHERE DeviceId=? ORDER BY label", DEV));
      assertEquals(Arrays.asList("0 | None | ANY", "1 | NetBackup | ANY", "2 | DB_Pool | oracle", "3 | Scratch | ANY"),
            rows("SELECT num, pool, user FROM nbu_pool WHERE DeviceId=? ORDER BY num", DEV));
      // A00004 appears here as Frozen but not in the volume or tape lists below.
      assertEquals(Arrays.asList("A00001 | NetBackup | Active | 2048", "A00002 | NetBackup | Active | 1024",
            "A00003 | DB_Pool | Full | 4096", "A00004 | DB_Pool | Frozen | 3072"),
            rows("SELECT mid, pool, status, mb FROM nbu_media WHERE DeviceId=? ORDER BY mid", DEV));
      // A00001 and A00002 were last mounted at job 101's fragment start times. A00003's time is
      // wall-clock, so it goes through the default zone.
      assertEquals(Arrays.asList("A00001 | NetBackup (1) | 1 | 1 | 1796763700000", "A00002 | NetBackup (1) | 1 | 2 | 1796765701000",
            "A00003 | DB_Pool (2) | 6 | 3 | " + LocalDateTime.of(2026, 11, 10, 11, 46, 40).atZone(ZoneId.systemDefault()).toInstant()
                  .toEpochMilli()),
            rows("SELECT mid, vpool, mounts, robotSlot, lastMounted FROM nbu_volumes WHERE DeviceId=? ORDER BY mid", DEV));
      // lastCleaned is kept as the text printed, not converted to epoch time.
      assertEquals(Arrays.asList("IBM.ULTRIUM-TD5.000 | 0 | UP | 35.4 | 11/30/2026 09:12", "IBM.ULTRIUM-TD5.001 | 1 | DOWN | 212.9 | 10/02/2026 14:30"),
            rows("SELECT driveName, driveIndex, status, mountTime, lastCleaned FROM nbu_drive WHERE DeviceId=? ORDER BY driveIndex", DEV));
      assertEquals(Arrays.asList("sydora01 | Solaris | Oracle_DB", "sydweb01 | Linux | Unix_Daily", "sydweb02 | Linux | Unix_Daily"),
            rows("SELECT client, hw, policy FROM nbu_class_clients WHERE DeviceId=? ORDER BY client", DEV));
      // the tapes of the media list, with their volumes, as the job activity's rollup records them
      assertEquals(Arrays.asList("A00001 | NetBackup (1) | 1 | Active | 2147483648", "A00002 | NetBackup (1) | 2 | Active | 1073741824",
            "A00003 | DB_Pool (2) | 3 | Full | 4294967296"),
            rows("SELECT tapeName, pool, slot, status, writtenBytes FROM ent_media_tape_info WHERE DeviceId=? ORDER BY tapeName", DEV));
      // Has the same three tapes as ent_media_tape_info above, with the density and retention
      // level of each.
      assertEquals(Arrays.asList("A00001 | hcart3 - 1/2 Inch Cartridge | 3", "A00002 | hcart3 - 1/2 Inch Cartridge | 3",
            "A00003 | hcart3 - 1/2 Inch Cartridge | 5"),
            rows("SELECT tapeName, density, retention FROM nbu_tape_info WHERE DeviceId=? ORDER BY tapeName", DEV));
   }

   /** bpgetconfig -x versioninfo: the device's vendor version. */
   @Test
   public void version() throws Exception
   {
      // The device row inserted by clean gets the version from the NBUVersionInfo archive.
      assertEquals(Arrays.asList("8.1.2"), rows("SELECT vendorVersion FROM devices WHERE DeviceId=?", DEV));
   }
}
