package mod.sys.backup.arcserve;

import static org.junit.Assert.assertFalse;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.host.AgentStart;
import com.tektools.host.ArchiveCollectible;
import com.tektools.host.ServerStart;
import com.tektools.kernel.Module;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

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
      m_Dir = Files.createTempDirectory("arcserve").toFile();
      Path src = new File("stubs/arcserve").toPath();
      try (Stream<Path> paths = Files.walk(src))
      {
         for (Path p : (Iterable<Path>) paths::iterator)
            Files.copy(p, m_Dir.toPath().resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING,
                  StandardCopyOption.COPY_ATTRIBUTES, LinkOption.NOFOLLOW_LINKS);
      }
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
      String options = new String(Files.readAllBytes(new File(m_Dir, optionsFile).toPath()));
      File f = new File(m_Dir, "test.options");
      Files.write(f.toPath(), (options.replace("target/agent-", m_Dir + "/agent-").replace("stubs/arcserve", m_Dir.getPath()) + more).getBytes());
      return m_Module = AgentStart.load(f);
   }

   /** Starts the module, waits until its monitor sleeps after its first pass, and stops it. */
   void onePass(String threadName) throws Exception
   {
      m_Module.startGenericParserModule();
      for (int i = 0; i < 600 && !sleeping(threadName); i++)
         Thread.sleep(100);
      m_Module.stopGenericParserModule();
   }

   private static boolean sleeping(String threadName)
   {
      for (Thread t : Thread.getAllStackTraces().keySet())
         if (t.getName().equals(threadName) && t.getState() == Thread.State.TIMED_WAITING)
            return true;
      return false;
   }

   /** Hands each archive of the agent's data directory to the server side, behind the licence gate. */
   List<String> loadArchives() throws Exception
   {
      List<String> names = new ArrayList<String>();
      BackupArchiveProcessor processor = new BackupArchiveProcessor();
      for (File a : ServerStart.archives(Module.getPersistorProvider().getDataDirectory()))
      {
         ArchiveCollectible c = new ArchiveCollectible(a, DEV, "127.0.0.1");
         assertFalse(processor.isLicensed(c, null));
         processor.preamble(c);
         processor.process(c, a);
         processor.postamble(c);
         names.add(c.getArchiveName());
      }
      return names;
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

   static List<String> rows(String sql) throws Exception
   {
      List<String> rows = new ArrayList<String>();
      DataConnection con = DataManager.getInstance().getConnection();
      try
      {
         ResultSet rs = con.executeQuery(sql.replace("${dev}", String.valueOf(DEV)));
         while (rs.next())
         {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
               sb.append(i == 1 ? "" : "|").append(rs.getString(i));
            rows.add(sb.toString());
         }
      }
      finally
      {
         DataManager.getInstance().releaseConnection(con);
      }
      return rows;
   }

   private static void update(String sql) throws Exception
   {
      DataConnection con = DataManager.getInstance().getConnection();
      try
      {
         con.executeUpdate(sql);
      }
      finally
      {
         DataManager.getInstance().releaseConnection(con);
      }
   }

   /** Deletes the rows of the devices 7600-7699. */
   static void clean() throws Exception
   {
      for (String table : TABLES)
         update("DELETE FROM " + table + " WHERE DeviceId BETWEEN " + DEV + " AND " + (DEV + 99));
   }
}
