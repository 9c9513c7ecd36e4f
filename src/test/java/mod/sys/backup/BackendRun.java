package mod.sys.backup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.host.AgentStart;
import com.tektools.host.ArchiveCollectible;
import com.tektools.host.ServerStart;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.ArchiveProcessor;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import parse.sys.backup.BackupDataModelArchiveProcessor;

/**
 * Test support for the backends: a copy of a stand-in folder, the backend as AgentStart builds it from a stand-in's
 * options, the agent in a JVM of its own, one pass of a job's thread, handing archives to the server side behind the
 * licence gate, and the rows of the database (reading them, removing a device's).
 */
public class BackendRun
{
   /** A copy of the stand-in folder (such as stubs/legato) in a new temporary folder, removed when the JVM ends. */
   public static File copy(String standIn) throws IOException
   {
      Path from = new File(standIn).toPath(), to = Files.createTempDirectory(from.getFileName().toString());
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
         try (Stream<Path> paths = Files.walk(to))
         {
            // Reverse path order puts each entry before its parent, so folders are already empty
            // when they are deleted. Failures are ignored.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
         }
         catch (IOException e)
         {
         }
      }));
      try (Stream<Path> paths = Files.walk(from))
      {
         // Files.walk yields each folder before its contents, so folders exist before their files
         // are copied. The root is skipped because the target already exists. Links are copied as
         // links.
         for (Path p : (Iterable<Path>) paths::iterator)
            if (!p.equals(from))
               Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES, LinkOption.NOFOLLOW_LINKS);
      }
      return to.toFile();
   }

   /** The lines of a stand-in's options file, each ended by '\n', less those that start with a prefix of drop. */
   public static String options(File file, String... drop) throws IOException
   {
      StringBuilder sb = new StringBuilder();
      for (String line : Files.readAllLines(file.toPath()))
         if (Arrays.stream(drop).noneMatch(line::startsWith))
            sb.append(line).append('\n');
      return sb.toString();
   }

   /** The backend as AgentStart builds it from the options, written to the file. */
   public static GenericParserModule agent(File file, String options) throws Exception
   {
      // The options are written in the platform's default charset.
      Files.write(file.toPath(), options.getBytes());
      return AgentStart.load(file);
   }

   /** Starts the agent (AgentStart) in a JVM of its own on the options file, with bin first on PATH and its output to log. */
   public static Process startAgent(File options, File bin, File log) throws IOException
   {
      // The child uses the same Java installation and class path as the running JVM.
      ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), "com.tektools.host.AgentStart", options.getPath());
      // With bin first, its programs shadow those of the same name further along PATH.
      pb.environment().put("PATH", bin.getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
      // Standard error goes into the same log, and the log is overwritten rather than appended to.
      return pb.redirectErrorStream(true).redirectOutput(log).start();
   }

   /** Waits until the job's thread sleeps between its passes, then interrupts it and waits for its end. */
   public static void endAtSleep(Thread t) throws InterruptedException
   {
      // Any timed wait passes for the sleep. This polls every 10 ms with no time limit, and fails
      // if the thread ends first.
      while (t.getState() != Thread.State.TIMED_WAITING)
      {
         assertTrue(t.getName() + " ended before its sleep", t.isAlive());
         Thread.sleep(10);
      }
      t.interrupt();
      t.join();
   }

   /**
    * Hands the archives (of the names, if any are given) to the processor as ServerStart does, for the device on the
    * host: isLicensed (which sets the data type and refuses), then preamble, process and postamble. Returns those handed.
    */
   public static List<File> serve(ArchiveProcessor processor, List<File> archives, int deviceId, String host, String... names)
         throws Exception
   {
      List<File> served = new ArrayList<File>();
      for (File f : archives)
      {
         ArchiveCollectible c = new ArchiveCollectible(f, deviceId, host);
         // Without names, every archive is handed over.
         if (names.length > 0 && !Arrays.asList(names).contains(c.getArchiveName()))
            continue;
         // The processor is expected to refuse. The call still matters because it sets the data
         // type.
         assertFalse(processor.isLicensed(c, null));
         processor.preamble(c);
         processor.process(c, f);
         processor.postamble(c);
         served.add(f);
      }
      return served;
   }

   /**
    * Hands each archive of the module's data directory (oldest first) to the data model archive processor (see
    * serve); removes the archives and returns their file names, sorted.
    */
   public static List<String> load(int deviceId) throws Exception
   {
      List<String> names = new ArrayList<String>();
      for (File f : serve(new BackupDataModelArchiveProcessor(), ServerStart.archives(Module.getPersistorProvider().getDataDirectory()),
            deviceId, "127.0.0.1"))
      {
         names.add(f.getName());
         // The result of the delete is not checked.
         f.delete();
      }
      names.sort(null);
      return names;
   }

   /** The rows of the query, its values given as parameters, their columns joined by '|'. */
   public static List<String> rows(String sql, Object... params) throws Exception
   {
      return rowsJoinedBy("|", sql, params);
   }

   /** The rows of the query, its values given as parameters, their columns joined by the separator. */
   public static List<String> rowsJoinedBy(String separator, String sql, Object... params) throws Exception
   {
      DataConnection con = DataManager.getInstance().getConnection();
      try
      {
         List<String> rows = new ArrayList<String>();
         ResultSet rs = statement(con, sql, params).executeQuery();
         ResultSetMetaData md = rs.getMetaData();
         while (rs.next())
         {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= md.getColumnCount(); i++)
               sb.append(i == 1 ? "" : separator).append(rs.getString(i));
            rows.add(sb.toString());
         }
         return rows;
      }
      finally
      {
         DataManager.getInstance().releaseConnection(con);
      }
   }

   /** Runs the statement, its values given as parameters; returns the count of rows it changed. */
   public static int update(String sql, Object... params) throws Exception
   {
      DataConnection con = DataManager.getInstance().getConnection();
      try
      {
         return statement(con, sql, params).executeUpdate();
      }
      finally
      {
         DataManager.getInstance().releaseConnection(con);
      }
   }

   private static PreparedStatement statement(DataConnection con, String sql, Object... params) throws SQLException
   {
      PreparedStatement ps = con.prepareStatement(sql);
      for (int i = 0; i < params.length; i++)
         ps.setObject(i + 1, params[i]);
      return ps;
   }

   /**
    * Removes the device's rows from the tables (from table.column the rows whose column holds the device, else those of
    * its DeviceId), and the client devices registered under the names, with their host identities and groups.
    */
   public static void clean(int deviceId, String[] tables, String... clients) throws Exception
   {
      for (String table : tables)
      {
         // An entry is "table" or "table.column", with the column defaulting to DeviceId. Table
         // and column are spliced into the SQL text; only the device id is bound.
         String[] tableAndColumn = (table.indexOf('.') < 0 ? table + ".DeviceId" : table).split("\\.");
         update("DELETE FROM " + tableAndColumn[0] + " WHERE " + tableAndColumn[1] + "=?", deviceId);
      }
      if (clients.length == 0)
         return;
      // There is one placeholder per client name.
      String registered = "FROM devices WHERE HostOS='BackupClient' AND DeviceHostName IN ("
            + String.join(",", Collections.nCopies(clients.length, "?")) + ")";
      // Link rows go first because their subquery finds the device ids in devices. Removing the
      // devices first would leave the link rows unmatched.
      for (String table : new String[] { "device_to_hostidentity", "device_to_backupgroups", "devicetogroups" })
         update("DELETE FROM " + table + " WHERE DeviceId IN (SELECT DeviceId " + registered + ")", (Object[]) clients);
      update("DELETE " + registered, (Object[]) clients);
   }

   /** Removes the rows of the devices firstDeviceId to lastDeviceId (a backend's range of device ids) from the tables. */
   public static void cleanRange(int firstDeviceId, int lastDeviceId, String... tables) throws Exception
   {
      for (String table : tables)
         update("DELETE FROM " + table + " WHERE DeviceId BETWEEN ? AND ?", firstDeviceId, lastDeviceId);
   }
}
