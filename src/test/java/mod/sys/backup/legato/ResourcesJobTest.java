/*
 * Checks the Legato resource and media collection from start to finish. A copy of stubs/legato is
 * loaded, SaveSetRunnable runs once on the test thread, and each of its eight archives is served
 * into the database. The assertions then read back the client, pool, device, schedule, directive,
 * group and version rows, and the tape tables with their per-saveset and per-day usage. Every
 * query is limited to the one device of LegatoStandIn.
 */
package mod.sys.backup.legato;

import static mod.sys.backup.BackendRun.rows;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import mod.sys.backup.BackendRun;

import org.junit.After;
import org.junit.Test;

/**
 * Job 1: one pass of the resource and media collection (SaveSetRunnable) on the stand-in, its archives
 * loaded into the tables and the media usage rolled up.
 */
public class ResourcesJobTest
{
   /**
    * This is a WHERE prefix, so the tape usage queries below add their filters with AND rather
    * than a second WHERE.
    */
   private static final String DEV = " WHERE deviceId=" + LegatoStandIn.DEV;

   @After
   public void tearDown() throws Exception
   {
      // Removes this test's rows after it runs, so another test's counts do not include them.
      LegatoStandIn.cleanDatabase();
   }

   @Test
   public void resourcesAndMediaReachTheirTables() throws Exception
   {
      LegatoStandIn.load(BackendRun.copy("stubs/legato"));
      // run() is called directly, not on a new thread, so the collection pass ends before the
      // database is reset and the archives are served.
      new SaveSetRunnable(new BackupLegatoImpl()).run();
      LegatoStandIn.resetDatabase();
      // serve must give 1 for each archive. The archive name is the assertion message, so a
      // failure names the archive that did not load.
      for (String archive : new String[] { "lgtclient", "lgtpool", "lgtdevice", "lgtschedule", "lgtdirective", "lgtgroup", "lgtversion", "lgtmedia" })
         assertEquals(archive, 1, LegatoStandIn.serve(archive));

      // a client row per group; a resource has only the attributes nsradmin printed for it
      assertEquals(Arrays.asList("nw-lyra|7103|Weekly|/|", "nw-orion|7101|Default|All|/usr/ucb/mail -s \"nw-orion' index truncated\" root",
            "nw-vega|7102|Default|/export/home, /var/mail|", "nw-vega|7102|Weekly|/export/home, /var/mail|"),
            rows("SELECT name, clientDevId, group_, saveSet_, ownerNotify_ FROM leg_client_info" + DEV + " ORDER BY name, group_"));
      assertEquals(Arrays.asList("Default|Yes|Yes|", "Weekly Full|No|Yes|Weekly"),
            rows("SELECT name, recycleFromOtherPools, recycleToOtherPools, groupname FROM leg_pool_info" + DEV + " ORDER BY name"));
      // The two columns treat a missing value differently: an absent volume name is an empty
      // string, but an absent default capacity is SQL null, printed as 'null'.
      assertEquals(Arrays.asList("/dev/rmt/0cbn|000101|131072|0|null", "/dev/rmt/1cbn||65536|2|409600"),
            rows("SELECT name, volumeName_, volume_block_size_, consecutiveErrors_, volume_default_cap_ FROM leg_dev_info" + DEV + " ORDER BY name"));
      // Each actionString holds seven levels, one per day of the schedule.
      assertEquals(Arrays.asList("Default|full incr incr incr incr incr incr", "Full Every Friday|incr incr incr incr incr full incr"),
            rows("SELECT name, actionString FROM leg_sch_info" + DEV + " ORDER BY name"));
      assertEquals(Arrays.asList("Mail spool directives", "Unix standard directives"), rows("SELECT name FROM leg_directive_info" + DEV + " ORDER BY name"));
      assertEquals(Arrays.asList("Default|21:00|nightly backup", "Weekly|23:30|"), rows("SELECT groupname, startTime, comment FROM leg_group_info" + DEV + " ORDER BY groupname"));
      // The version comes from the lgtversion archive with its build suffix still attached.
      assertEquals(Arrays.asList("NetWorker 7.3.2.Build.390"), rows("SELECT vendorVersion FROM devices" + DEV));

      // tapes: library slot, pool and state from mminfo -a, what each saveset wrote from mminfo -av
      assertEquals(Arrays.asList("000099||0|Default|E,0%|0", "000101|HP@3.0.0|1|Default|4%|15032385536", "000102|HP@3.0.0|2|Weekly Full|full,full|429496729600",
            "000103|HP@3.0.0|3|Weekly Full|6%|26843545600"),
            rows("SELECT tapeName, tapeLibraryName, slot, pool, status, writtenBytes FROM ent_media_tape_info" + DEV + " ORDER BY tapeName"));
      // usedPC follows the percentage in the status column above. A status of "full,full" gives
      // 100, and "E,0%" gives 0.
      assertEquals(Arrays.asList("000099|0", "000101|4", "000102|100", "000103|6"), rows("SELECT tapeName, usedPC FROM leg_tape_info" + DEV + " ORDER BY tapeName"));
      // One saveset can give a row per tape. Job 4168062901 wrote 427349245952 bytes to 000102 and
      // 2147483648 bytes to 000103.
      assertEquals(Arrays.asList("000101|4168061803|7102|Default|/export/home|10737418240", "000101|4168061804|7102|Default|/var/mail|1073741824",
            "000102|4168062901|7102|Weekly|/export/home|427349245952", "000103|4168062901|7102|Weekly|/export/home|2147483648"),
            rows("SELECT tapeName, jobId, clientDevId, groupName, jobName, writtenBytes FROM ent_media_tape_usage" + DEV
                  + " AND clientName='nw-vega' ORDER BY tapeName, jobId"));
      // Rows add up per day, tape, client and group. On 000101 the two savesets give 10737418240 +
      // 1073741824 = 11811160064. The two days are 172800000 ms apart, which is two days.
      assertEquals(Arrays.asList("1709510400000|000101|7102|Default|11811160064", "1709683200000|000102|7102|Weekly|427349245952",
            "1709683200000|000103|7102|Weekly|2147483648"),
            rows("SELECT time, tapeName, clientDevId, groupName, writtenBytes FROM ent_media_tape_usage_sum" + DEV + " AND clientDevId=7102 ORDER BY time, tapeName"));
   }
}
