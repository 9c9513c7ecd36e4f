/*
 * Runs the log monitor over a fresh copy of the test data, serves the archives it writes for
 * device 7100 and checks the saveset, group status, exception and summary rows they load. One test
 * rewrites daemon.log to wrap a savegrp command line and checks that the group results hold.
 * Another appends a saveset after a first pass and checks that the second pass's activity archives
 * hold only that saveset. tearDown clears devices 7100-7199 after each test, and resetDatabase
 * runs after the pass so the clients are registered before the archives are served.
 */
package mod.sys.backup.legato;

import static mod.sys.backup.BackendRun.rows;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import mod.sys.backup.BackendRun;

import org.junit.After;
import org.junit.Test;

/**
 * Job 4: one pass of the log monitor (LegatoLogMonitor) over the stand-in's daemon.log and mminfo, its
 * saveset activity and group exceptions loaded into the tables and rolled up; a second pass sends only
 * the saveset created since the first (mminfo -t).
 */
public class ActivityJobTest
{
   @After
   public void tearDown() throws Exception
   {
      LegatoStandIn.cleanDatabase();
   }

   @Test
   public void savesetsAndExceptionsReachTheirTables() throws Exception
   {
      LegatoStandIn.load(BackendRun.copy("stubs/legato"));
      LegatoStandIn.logMonitorPass();
      // Registers the clients as devices 7101-7104 before serving, which is where the clientDevId
      // values below come from.
      LegatoStandIn.resetDatabase();
      assertEquals(1, LegatoStandIn.serve("lgtexceptions"));
      assertEquals(2, LegatoStandIn.serve("lgtbackupactivity"));
      String dev = " WHERE deviceId=" + LegatoStandIn.DEV;
      // the savesets of both group runs from mminfo; the failed client's saveset failed (daemon.log: nw-vega Failed)
      assertEquals(Arrays.asList("Default|1709586001|nw-orion|7101|/|Successful|2048|000101", "Default|1709586001|nw-orion|7101|/var|Successful|512|000101",
            "Default|1709586001|nw-vega|7102|/export/home|Successful|10240|000101", "Default|1709586001|nw-vega|7102|/var/mail|Failed|1024|000101",
            "Default|1709586001|nw-server|7100|bootstrap|Successful|50|000101", "Weekly|1709681402|nw-vega|7102|/export/home|Successful|409600|000102,000103",
            "Weekly|1709681402|nw-lyra|7103|C:\\|Successful|23552|000103", "Weekly|1709681402|nw-server|7100|bootstrap|Successful|51|000103"),
            rows("SELECT groupName, groupId, savesetClient, clientDevId, savesetName, savesetStatus, savesetTotalSize, savesetVolume FROM leg_save_set_summary"
                  + dev + " ORDER BY time"));
      // groupStartTime is the groupId in milliseconds (1709586001 × 1000); Default is Failed
      // because one of its savesets failed.
      assertEquals(Arrays.asList("Default|1709586001000|1709589160000|Failed", "Weekly|1709681402000|1709687539000|Successful"),
            rows("SELECT groupName, groupStartTime, groupEndTime, groupStatus FROM ent_bu_group_status" + dev + " ORDER BY groupName"));
      // Both exception rows belong to the failed saveset and carry the Default group's end time.
      assertEquals(Arrays.asList("nw-vega|7102|Default|/var/mail|1 retry attempted|1709589160000", "nw-vega|7102|Default|/var/mail|save: Cannot connect to nsrmmd on nw-server|1709589160000"),
            rows("SELECT clientName, clientDevId, groupName, taskName, exceptionMessage, time FROM ent_bu_exceptions" + dev + " ORDER BY exceptionMessage"));
      // rollups of the backup days 4 and 6 March 2024 (UTC)
      assertEquals(Arrays.asList("1709510400000|Default|nw-orion|Successful|2560|0", "1709510400000|Default|nw-server|Successful|50|0",
            "1709510400000|Default|nw-vega|Failed|11264|2", "1709683200000|Weekly|nw-lyra|Successful|23552|0", "1709683200000|Weekly|nw-server|Successful|51|0",
            "1709683200000|Weekly|nw-vega|Successful|409600|0"),
            rows("SELECT Time, clientGroup, clientName, finalStatus, backedupAmount, totalExceptions FROM ent_bu_client_summary" + dev + " ORDER BY Time, clientName"));
      // 2560 + 50 + 11264 = 13874, over two successful clients and one failed.
      assertEquals(Arrays.asList("1709510400000|2|1|13874|Failed"),
            rows("SELECT time, clientsSuccessful, clientsFailed, backedupAmount, groupStatus FROM ent_bu_group_summary" + dev + " AND groupName='Default'"));
      // The Weekly day: 409600 + 23552 + 51 = 433203 from three clients, all successful.
      assertEquals(Arrays.asList("1709510400000|3|2|1|13874", "1709683200000|3|3|0|433203"),
            rows("SELECT time, uniqueClients, clientsSuccessful, clientsFailed, backedupAmount FROM ent_bu_server_summary" + dev + " ORDER BY time"));
   }

   @Test
   public void aSavegrpCommandLineEndingInTheClientNameKeepsTheGroupRuns() throws Exception
   {
      File standIn = BackendRun.copy("stubs/legato");
      File log = new File(standIn, "logs/daemon.log");
      String text = new String(Files.readAllBytes(log.toPath()));
      // at is the index just after the newline that ends the line containing starting Default; the
      // new lines are inserted there.
      int at = text.indexOf('\n', text.indexOf("starting Default")) + 1;
      // the command line wrapped right after the client name
      Files.write(log.toPath(), (text.substring(0, at) + "03/04/24 21:00:02 nsrd: savegrp: command (all) -g Default -l full client nw-vega\n"
            + "completed.\n" + text.substring(at)).getBytes());
      LegatoStandIn.load(standIn);
      LegatoStandIn.logMonitorPass();
      LegatoStandIn.resetDatabase();
      assertEquals(2, LegatoStandIn.serve("lgtbackupactivity"));
      assertEquals(Arrays.asList("Default|Failed", "Weekly|Successful"),
            rows("SELECT groupName, groupStatus FROM ent_bu_group_status WHERE deviceId=" + LegatoStandIn.DEV + " ORDER BY groupName"));
   }

   @Test
   public void aSecondPassSendsOnlyTheSavesetCreatedSinceTheFirst() throws Exception
   {
      File standIn = BackendRun.copy("stubs/legato");
      LegatoStandIn.load(standIn);
      LegatoStandIn.logMonitorPass();
      // Removes the first pass's activity archives so serve sees only what the second pass writes.
      for (File f : LegatoStandIn.dataDir().listFiles((d, name) -> name.startsWith("lgtbackupactivity")))
         f.delete();
      // The current time in the log's date format, read in the default zone (UTC after load), so
      // the new saveset counts as created after the first pass.
      String now = new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date());
      try (FileWriter w = new FileWriter(new File(standIn, "data/savesets"), true))
      {
         // One tab-separated saveset line; 104857600 bytes is the 100 MB shown in a later field.
         w.write("4168063001\t0\tnw-orion\t\t/home/adm\t" + now + "\t" + now + "\t104857600\tmanual\tvF\t" + now + "\t" + now + "\t1\t812\t000101\tcb\t100 MB\t8\t0\n");
      }
      LegatoStandIn.logMonitorPass();
      LegatoStandIn.resetDatabase();
      LegatoStandIn.serve("lgtbackupactivity");
      assertEquals(Arrays.asList("nw-orion|/home/adm"), rows("SELECT savesetClient, savesetName FROM leg_save_set_summary WHERE deviceId=" + LegatoStandIn.DEV));
   }
}
