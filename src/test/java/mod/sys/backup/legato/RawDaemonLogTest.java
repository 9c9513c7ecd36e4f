package mod.sys.backup.legato;

import static mod.sys.backup.BackendRun.rows;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mod.sys.backup.BackendRun;

import org.junit.After;
import org.junit.Test;

/**
 * Job 4 on a NetWorker 7.4 server: the version asks for the raw daemon log, read through nsr_render_log.
 * The stand-in's daemon.log is turned into daemon.raw (its failed group's alert in the 7.4 form, the failed
 * clients named before the start time); the group runs come out as from daemon.log.
 */
public class RawDaemonLogTest
{
   @After
   public void tearDown() throws Exception
   {
      LegatoStandIn.cleanDatabase();
   }

   @Test
   public void rawDaemonLogGivesTheGroupRuns() throws Exception
   {
      File standIn = BackendRun.copy("stubs/legato");
      File res = new File(standIn, "data/nsr.res"), log = new File(standIn, "logs/daemon.log");
      // The version in nsr.res is what makes the agent read the raw log.
      Files.write(res.toPath(), new String(Files.readAllBytes(res.toPath())).replace("NetWorker 7.3.2", "NetWorker 7.4.2").getBytes());
      SimpleDateFormat f = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
      List<String> raw = new ArrayList<String>();
      // Every line of daemon.log must hold at least one character, since charAt(0) is read. A line
      // that starts with a digit is dated: its first 17 characters, "MM/dd/yy HH:mm:ss", become a
      // running number from 40000 and the epoch seconds read in the JVM's zone. Other lines pass
      // unchanged. The number grows with every line kept, dated or not.
      for (String line : Files.readAllLines(log.toPath()))
         raw.add(Character.isDigit(line.charAt(0)) ? (40000 + raw.size()) + " " + f.parse(line.substring(0, 17)).getTime() / 1000
               + line.substring(17).replace("(nw-vega Failed)", "Succeeded: nw-orion, nw-server Failed: nw-vega Start time: Mon Mar 04 21:00:01 2024") : line);
      Files.write(new File(standIn, "logs/daemon.raw").toPath(), raw);
      // With daemon.log gone, the group runs can only come from daemon.raw.
      log.delete();
      // the stand-in's logs are of 2024: nsr_render_log starts that many days back
      LegatoStandIn.load(standIn, "settings.legato.hidden_minLookBackDaemonDays=3650");

      LegatoStandIn.logMonitorPass();
      LegatoStandIn.resetDatabase();
      assertEquals(2, LegatoStandIn.serve("lgtbackupactivity"));
      assertEquals(1, LegatoStandIn.serve("lgtexceptions"));
      String dev = " WHERE deviceId=" + LegatoStandIn.DEV;
      // The Default run is Failed and the Weekly run Successful, with times in milliseconds.
      assertEquals(Arrays.asList("Default|1709586001000|1709589160000|Failed", "Weekly|1709681402000|1709687539000|Successful"),
            rows("SELECT groupName, groupStartTime, groupEndTime, groupStatus FROM ent_bu_group_status" + dev + " ORDER BY groupName"));
      assertEquals(Arrays.asList("Default|Failed|1", "Default|Successful|4", "Weekly|Successful|3"),
            rows("SELECT groupName, savesetStatus, COUNT(*) FROM leg_save_set_summary" + dev + " GROUP BY groupName, savesetStatus ORDER BY groupName, savesetStatus"));
      assertEquals(Arrays.asList("nw-vega|Default|/var/mail|1 retry attempted", "nw-vega|Default|/var/mail|save: Cannot connect to nsrmmd on nw-server"),
            rows("SELECT clientName, groupName, taskName, exceptionMessage FROM ent_bu_exceptions" + dev + " ORDER BY exceptionMessage"));
   }
}
