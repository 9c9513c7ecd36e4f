package mod.sys.backup.legato;

import com.tektools.host.AgentStart;
import com.tektools.host.ArchiveCollectible;
import com.tektools.host.ServerStart;
import com.tektools.kernel.Module;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Stream;

import mod.sys.backup.Backup;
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

   /** A copy of the stand-in in a temporary folder, so that a test can change its data. */
   public static File copy() throws Exception
   {
      Path from = new File("stubs/legato").toPath(), to = Files.createTempDirectory("legato");
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
         try (Stream<Path> paths = Files.walk(to))
         {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
         }
         catch (Exception e)
         {
         }
      }));
      try (Stream<Path> paths = Files.walk(from))
      {
         for (Path p : (Iterable<Path>) paths::iterator)
            if (!p.equals(from))
               Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
      }
      return to.toFile();
   }

   /** The backend as AgentStart builds it from the stand-in's options pointed at the copy, plus further options. */
   public static LegatoAgent load(File standIn, String... options) throws Exception
   {
      // the stand-in's times are read in the default zone; the expected values are UTC
      TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
      String text = new String(Files.readAllBytes(new File(standIn, "agent.options").toPath()));
      text = text.replace("stubs/legato", standIn.getPath()).replace("target/agent-legato", new File(standIn, "agent").getPath());
      File f = new File(standIn, "test.options");
      Files.write(f.toPath(), (text + String.join("\n", options) + "\n").getBytes());
      Backup backup = (Backup) AgentStart.load(f);
      Field sub = Backup.class.getDeclaredField("m_GenericParserSubModule");
      sub.setAccessible(true);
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
      ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), "com.tektools.host.AgentStart", new File(standIn, "test.options").getPath());
      pb.environment().put("PATH", new File(standIn, "bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
      pb.redirectErrorStream(true).redirectOutput(new File(standIn, "agent.log"));
      Process agent = pb.start();
      try
      {
         for (int i = 0; i < 600 && !new File(dataDir(), archiveName + ".xml").exists(); i++)
            Thread.sleep(100);
         Thread.sleep(500);
      }
      finally
      {
         agent.destroyForcibly().waitFor();
      }
   }

   public static File dataDir()
   {
      return Module.getPersistorProvider().getDataDirectory();
   }

   /** Hands each archive of the name in the data directory to the server side, behind the licence gate. */
   public static int serve(String archiveName) throws Exception
   {
      int n = 0;
      BackupArchiveProcessor processor = new BackupArchiveProcessor();
      for (File f : ServerStart.archives(dataDir()))
      {
         ArchiveCollectible c = new ArchiveCollectible(f, DEV, "127.0.0.1");
         if (!archiveName.equals(c.getArchiveName()) || processor.isLicensed(c, null))
            continue;
         processor.preamble(c);
         processor.process(c, f);
         processor.postamble(c);
         n++;
      }
      return n;
   }

   /** Removes the rows of devices 7100-7199 and registers the backup clients of the stand-in's data. */
   public static void resetDatabase() throws Exception
   {
      cleanDatabase();
      update("INSERT INTO devices (DeviceId, DeviceHostName, HostOS) VALUES (" + DEV + ", 'nw-server', 'SunOS')");
      for (int i = 0; i < CLIENTS.length; i++)
      {
         update("INSERT INTO devices (DeviceId, deviceIPAddress, DeviceHostName, HostOS) VALUES (" + (DEV + 1 + i) + ", '', '" + CLIENTS[i]
               + "', 'BackupClient')");
         update("INSERT INTO device_to_hostidentity VALUES (" + (DEV + 1 + i) + ", '" + CLIENTS[i].toUpperCase() + "')");
      }
   }

   public static void cleanDatabase() throws Exception
   {
      for (String table : TABLES)
         update("DELETE FROM " + table + " WHERE DeviceId BETWEEN 7100 AND 7199");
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

   /** The rows of a query, each as its values joined by "|". */
   public static List<String> rows(String sql) throws Exception
   {
      List<String> rows = new ArrayList<String>();
      DataConnection con = DataManager.getInstance().getConnection();
      try
      {
         ResultSet rs = con.executeQuery(sql);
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
}
