package mod.sys.backup.legato;

import static mod.sys.backup.BackendRun.update;

import com.tektools.host.ServerStart;
import com.tektools.kernel.Module;

import java.io.File;
import java.lang.reflect.Field;
import java.util.TimeZone;

import mod.sys.backup.Backup;
import mod.sys.backup.BackendRun;
import parse.sys.backup.BackupArchiveProcessor;

/**
 * Test helper: the legato backend on a copy of its stand-in (stubs/legato), built by AgentStart from
 * the stand-in's options, and the server side behind the licence gate, on device 7100 whose backup
 * clients are registered as devices 7101-7104.
 */
public class LegatoStandIn
{
   public static final int DEV = 7100;
   private static final String[] CLIENTS = { "nw-orion", "nw-vega", "nw-lyra", "nw-server" };
   private static final String[] TABLES = { "leg_client_info", "leg_pool_info", "leg_dev_info", "leg_sch_info", "leg_directive_info",
         "leg_group_info", "leg_media_db_info", "leg_bootstrap_info", "leg_tape_info", "leg_save_set_summary", "ent_media_tape_info",
         "ent_media_tape_usage", "ent_media_tape_usage_sum", "ent_bu_exceptions", "ent_bu_group_status", "ent_bu_group_summary",
         "ent_bu_client_summary", "ent_bu_server_summary", "collection_status", "device_to_hostidentity", "device_to_backupgroups",
         "devicetogroups", "devices" };

   /** The backend as AgentStart builds it from the stand-in's options pointed at the copy, plus further options. */
   public static LegatoAgent load(File standIn, String... options) throws Exception
   {
      // the stand-in's times are read in the default zone; the expected values are UTC
      TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
      // The paths are pointed at the copy, so the agent reads and writes the copy's files and not
      // stubs/legato.
      String text = BackendRun.options(new File(standIn, "agent.options")).replace("stubs/legato", standIn.getPath())
            .replace("target/agent-legato", new File(standIn, "agent").getPath());
      // test.options is written here; runAgentUntil later starts the agent process on it.
      Backup backup = (Backup) BackendRun.agent(new File(standIn, "test.options"), text + String.join("\n", options) + "\n");
      // The sub-module is read from a private field of Backup through reflection, so the field
      // name must match.
      Field sub = Backup.class.getDeclaredField("m_GenericParserSubModule");
      sub.setAccessible(true);
      // A backup type other than legato would fail this cast.
      LegatoAgent agent = (LegatoAgent) sub.get(backup);
      agent.setLegatoConfigParameters();
      return agent;
   }

   /**
    * Runs the agent (AgentStart) on the options load wrote, with the stand-in's bin folder first on PATH as
    * the README's line has it, until an archive of the name is written.
    */
   public static void runAgentUntil(File standIn, String archiveName) throws Exception
   {
      Process agent = BackendRun.startAgent(new File(standIn, "test.options"), new File(standIn, "bin"), new File(standIn, "agent.log"));
      try
      {
         // The wait is at most 600 × 100 ms = 60 s for the archive; the extra 500 ms follows once
         // the file exists.
         for (int i = 0; i < 600 && !new File(dataDir(), archiveName + ".xml").exists(); i++)
            Thread.sleep(100);
         Thread.sleep(500);
      }
      finally
      {
         // The agent process is always killed, even when the archive never appeared; the caller's
         // serve then finds fewer archives.
         agent.destroyForcibly().waitFor();
      }
   }

   /** One pass of the log monitor (LegatoLogMonitor) of the agent load built: it runs until it sleeps, then stops. */
   public static void logMonitorPass() throws Exception
   {
      LegatoLogMonitor monitor = new LegatoLogMonitor(LegatoAgent.getLegatoLogDir());
      Thread t = new Thread(monitor);
      t.start();
      // TIMED_WAITING marks the end of the first pass; the thread is stopped but not joined.
      while (t.getState() != Thread.State.TIMED_WAITING)
         Thread.sleep(100);
      monitor.stopLegato();
   }

   public static File dataDir()
   {
      return Module.getPersistorProvider().getDataDirectory();
   }

   /** Hands each archive of the name in the data directory to the server side, behind the licence gate. */
   public static int serve(String archiveName) throws Exception
   {
      // The return value is the number of archives of that name handed to the server side.
      return BackendRun.serve(new BackupArchiveProcessor(), ServerStart.archives(dataDir()), DEV, "127.0.0.1", archiveName).size();
   }

   /** Removes the rows of devices 7100-7199 and registers the backup clients of the stand-in's data. */
   public static void resetDatabase() throws Exception
   {
      // Cleaning first keeps a second reset from inserting the same device ids twice.
      cleanDatabase();
      update("INSERT INTO devices (DeviceId, DeviceHostName, HostOS) VALUES (" + DEV + ", 'nw-server', 'SunOS')");
      for (int i = 0; i < CLIENTS.length; i++)
      {
         // The clients get ids DEV + 1 + i: nw-orion 7101, nw-vega 7102, nw-lyra 7103, nw-server
         // 7104.
         update("INSERT INTO devices (DeviceId, deviceIPAddress, DeviceHostName, HostOS) VALUES (" + (DEV + 1 + i) + ", '', '" + CLIENTS[i]
               + "', 'BackupClient')");
         update("INSERT INTO device_to_hostidentity VALUES (" + (DEV + 1 + i) + ", '" + CLIENTS[i].toUpperCase() + "')");
      }
   }

   public static void cleanDatabase() throws Exception
   {
      // The range 7100-7199 covers the server device and all its client devices.
      BackendRun.cleanRange(7100, 7199, TABLES);
   }
}
