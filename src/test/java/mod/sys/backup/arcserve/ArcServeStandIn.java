package mod.sys.backup.arcserve;

import static mod.sys.backup.BackendRun.update;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.host.ServerStart;
import com.tektools.kernel.Module;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mod.sys.backup.BackendRun;
import parse.sys.backup.BackupArchiveProcessor;

/**
 * Runs the ARCserve backend on a copy of its stand-in (stubs/arcserve) as the host starts it, and loads
 * the archives it wrote behind the licence gate, as backup server device 7600 whose clients are
 * registered as devices 7601...
 */
class ArcServeStandIn
{
   static final int DEV = 7600;
   private static final String[] TABLES = { "as_sessions_summary", "ent_bu_exceptions", "ent_bu_client_summary", "ent_bu_group_summary",
         "ent_bu_server_summary", "collection_status", "devices", "device_to_hostidentity", "device_to_backupgroups", "devicetogroups" };

   final File m_Dir;
   GenericParserModule m_Module;

   /** A copy of the stand-in folder; the backup server device and its clients (name and address). */
   ArcServeStandIn(String... clients) throws Exception
   {
      m_Dir = BackendRun.copy("stubs/arcserve");
      clean();
      update("INSERT INTO devices (DeviceId, DeviceHostName, HostOS, backupServerTimeZoneId, backupWindowStartTime) VALUES ("
            + DEV + ", 'arcserve01', 'ARCserve', 'UTC', '0')");
      for (int i = 0; i < clients.length; i += 2)
      {
         int id = DEV + 1 + i / 2;
         update("INSERT INTO devices (DeviceId, deviceIPAddress, DeviceHostName, HostOS) VALUES (" + id + ", '" + clients[i + 1] + "', '"
               + clients[i] + "', 'BackupClient')");
         update("INSERT INTO device_to_hostidentity VALUES (" + id + ", '" + clients[i] + "'), (" + id + ", '" + clients[i + 1] + "')");
         update("INSERT INTO device_to_backupgroups VALUES (" + id + ", 4)");
      }
   }

   /** Builds the module from an options file of the stand-in, its paths pointed at the copy, and more options. */
   GenericParserModule load(String optionsFile, String more) throws Exception
   {
      String options = BackendRun.options(new File(m_Dir, optionsFile));
      return m_Module = BackendRun.agent(new File(m_Dir, "test.options"),
            options.replace("target/agent-", m_Dir + "/agent-").replace("stubs/arcserve", m_Dir.getPath()) + more);
   }

   /** Starts the module, waits until its monitor sleeps after its first pass, and stops it. */
   void onePass(String threadName) throws Exception
   {
      m_Module.startGenericParserModule();
      for (int i = 0; i < 600 && !sleeping(threadName); i++)
         Thread.sleep(100);
      m_Module.stopGenericParserModule();
   }

   /** The thread sleeps between passes: its run method is in Thread.sleep (the NetWare parser also pauses within a pass). */
   private static boolean sleeping(String threadName)
   {
      for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
         if (t.getKey().getName().equals(threadName) && t.getKey().getState() == Thread.State.TIMED_WAITING && Arrays.stream(t.getValue())
               .filter(f -> !f.getClassName().equals(Thread.class.getName())).findFirst().map(f -> f.getMethodName().equals("run")).orElse(false))
            return true;
      return false;
   }

   /** Hands each archive of the agent's data directory to the server side, behind the licence gate. */
   void loadArchives() throws Exception
   {
      BackendRun.serve(new BackupArchiveProcessor(), ServerStart.archives(Module.getPersistorProvider().getDataDirectory()), DEV, "127.0.0.1");
   }

   /** The addresses the clients are known by: those they were registered with, unless the agent gave others. */
   static List<String> addresses() throws Exception
   {
      return rows("SELECT HostIdentity FROM device_to_hostidentity WHERE DeviceId BETWEEN ${dev} + 1 AND ${dev} + 99"
            + " AND HostIdentity LIKE '10.%' ORDER BY HostIdentity");
   }

   static long time(String pattern, String text) throws Exception
   {
      return new SimpleDateFormat(pattern).parse(text).getTime();
   }

   /** The rows of the query (${dev} standing for the device), their columns joined by '|'. */
   static List<String> rows(String sql) throws Exception
   {
      return BackendRun.rows(sql.replace("${dev}", String.valueOf(DEV)));
   }

   /** Deletes the rows of the devices 7600-7699. */
   static void clean() throws Exception
   {
      BackendRun.cleanRange(DEV, DEV + 99, TABLES);
   }
}
