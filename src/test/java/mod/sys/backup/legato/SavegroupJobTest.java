/*
 * Runs the savegroup log monitor on a copy of stubs/legato and checks the exception, saveset
 * summary and client summary rows it produces. One test uses the stubbed savegrp.log. Two others
 * overwrite that log with a single completion report: one starting at 12:15, and one with no End
 * time line. monitorPass builds the monitor from private fields of the loaded agent, read through
 * reflection. It runs the monitor on a thread until that thread sleeps, stops it, and resets the
 * database before the archives are served.
 */
package mod.sys.backup.legato;

import static mod.sys.backup.BackendRun.rows;
import static org.junit.Assert.assertEquals;

import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.log.LogCallback;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;

import mod.sys.backup.BackendRun;

import org.junit.After;
import org.junit.Test;

/**
 * Job 5: one pass of the savegroup log monitor over the stand-in's savegrp.log (a container archive per
 * completion report), loaded into ent_bu_exceptions and leg_save_set_summary.
 */
public class SavegroupJobTest
{
   @After
   public void tearDown() throws Exception
   {
      // Removes the device's rows after each test, because every test here loads into the same
      // device.
      LegatoStandIn.cleanDatabase();
   }

   @Test
   public void completionReportsReachTheirTables() throws Exception
   {
      monitorPass(BackendRun.copy("stubs/legato"));
      // Expects 2, one for each completion report in the stub's log.
      assertEquals(2, LegatoStandIn.serve("lgtsavegrpactivityexp"));
      String dev = " WHERE deviceId=" + LegatoStandIn.DEV;
      // the Default report: its exceptions and its failed client; the Weekly report has neither
      assertEquals(Arrays.asList("nw-vega|7102|Default|1709586001|/var/mail|1 retry attempted",
            "nw-vega|7102|Default|1709586001|/var/mail|save: Cannot connect to nsrmmd on nw-server"),
            rows("SELECT clientName, clientDevId, groupName, groupId, taskName, exceptionMessage FROM ent_bu_exceptions" + dev + " ORDER BY exceptionMessage"));
      // The failed client gets a single summary row whose savesetName is 'unknown', not /var/mail.
      // groupId is the start time in seconds: 1709586001000 / 1000.
      assertEquals(Arrays.asList("Default|1709586001|1709586001000|1709589160000|nw-vega|7102|unknown|Failed"),
            rows("SELECT groupName, groupId, groupStartTime, groupEndTime, savesetClient, clientDevId, savesetName, savesetStatus FROM leg_save_set_summary" + dev));
      // Time is midnight of the run's day: 1709586001000 - 1709510400000 = 75601000 ms, which is
      // 21:00:01 into the day. totalExceptions 2 counts the two exception rows above.
      assertEquals(Arrays.asList("1709510400000|Default|nw-vega|Failed|2"),
            rows("SELECT Time, clientGroup, clientName, finalStatus, totalExceptions FROM ent_bu_client_summary" + dev));
   }

   @Test
   public void aReportStartedInTheNoonHourKeepsItsTimes() throws Exception
   {
      File standIn = BackendRun.copy("stubs/legato");
      // A FileWriter without the append flag replaces the stub's savegrp.log, so this report is
      // the only one the monitor sees.
      try (FileWriter w = new FileWriter(new File(standIn, "logs/savegrp.log")))
      {
         // The blank line after the saveset list ends the report, as it does in the other tests'
         // logs.
         w.write("NetWorker savegroup: (alert) Default completed, Total 1 client(s), 1 Failed. Please see group completion details for more information.\n"
               + "Failed: nw-vega\nStart time:   Thu Mar 07 12:15:00 2024\nEnd time:     Thu Mar 07 12:40:00 2024\n--- Unsuccessful Save Sets ---\n"
               + "* nw-vega:/var/mail save: Cannot connect to nsrmmd on nw-server\n\n");
      }
      // The monitor only reads the file, so the log must be fully written and closed before this
      // call.
      monitorPass(standIn);
      assertEquals(1, LegatoStandIn.serve("lgtsavegrpactivityexp"));
      // 07/03/24 12:15:00 and 12:40:00 UTC
      assertEquals(Arrays.asList("Default|1709813700|1709813700000|1709815200000|nw-vega|Failed"),
            rows("SELECT groupName, groupId, groupStartTime, groupEndTime, savesetClient, savesetStatus FROM leg_save_set_summary WHERE deviceId=" + LegatoStandIn.DEV));
   }

   @Test
   public void aReportWithoutAnEndTimeStillLoads() throws Exception
   {
      File standIn = BackendRun.copy("stubs/legato");
      try (FileWriter w = new FileWriter(new File(standIn, "logs/savegrp.log")))
      {
         // The report has a Start time but no End time line. The Windows path C:\ must come
         // through as the task name.
         w.write("NetWorker savegroup: (alert) Weekly aborted, Total 1 client(s), 1 Failed. Please see group completion details for more information.\n"
               + "Failed: nw-lyra\nStart time:   Tue Mar 05 23:30:02 2024\n--- Unsuccessful Save Sets ---\n* nw-lyra:C:\\ save: Cannot connect to nsrmmd on nw-server\n\n");
      }
      monitorPass(standIn);
      assertEquals(1, LegatoStandIn.serve("lgtsavegrpactivityexp"));
      // the run ends when it starts
      assertEquals(Arrays.asList("nw-lyra|7103|Weekly|1709681402|C:\\|save: Cannot connect to nsrmmd on nw-server"),
            rows("SELECT clientName, clientDevId, groupName, groupId, taskName, exceptionMessage FROM ent_bu_exceptions WHERE deviceId=" + LegatoStandIn.DEV));
      // nw-lyra's clientDevId 7103 comes from the client resources. groupEndTime equals
      // groupStartTime, 1709681402000.
      assertEquals(Arrays.asList("Weekly|1709681402000|1709681402000|nw-lyra|Failed"),
            rows("SELECT groupName, groupStartTime, groupEndTime, savesetClient, savesetStatus FROM leg_save_set_summary WHERE deviceId=" + LegatoStandIn.DEV));
   }

   /** One pass of the savegroup log monitor of the agent built on the stand-in's copy (it runs until it sleeps, then stops), then a fresh database. */
   private static void monitorPass(File standIn) throws Exception
   {
      // load returns the agent whose settings supply the log file name, the parser manager and the
      // savegroup callback below.
      LegatoAgent agent = LegatoStandIn.load(standIn);
      // The agent keeps these three as private fields, so field() reads them by name. Renaming a
      // field in the agent breaks this test with a reflection error.
      LegatoSaveGroupLogMonitor monitor = new LegatoSaveGroupLogMonitor(LegatoAgent.getLegatoLogDir(), (String) field(agent, "m_savegroupFileName"),
            (ParserMgr) field(agent, "m_ParserMgr"), (LogCallback) field(agent, "m_log_savegroup"));
      Thread t = new Thread(monitor);
      t.start();
      // Checks every 100 ms. The loop relies on the monitor going into a timed sleep after its
      // pass; a monitor that never sleeps would keep this loop waiting.
      while (t.getState() != Thread.State.TIMED_WAITING)
         Thread.sleep(100);
      // Stopping after the sleep means the whole pass has already written its archives.
      monitor.stopLegatoSaveGroupThread();
      LegatoStandIn.resetDatabase();
   }

   /**
    * Looks for the field in the object's class first, then in each superclass in turn, so a field
    * declared in a parent class is found too.
    */
   private static Object field(Object o, String name) throws Exception
   {
      Field f = null;
      for (Class c = o.getClass(); f == null; c = c.getSuperclass())
         try
         {
            f = c.getDeclaredField(name);
         }
         catch (NoSuchFieldException e)
         {
         }
      // The fields are private, so access has to be enabled before get.
      f.setAccessible(true);
      return f.get(o);
   }
}
