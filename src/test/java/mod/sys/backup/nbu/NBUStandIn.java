package mod.sys.backup.nbu;

import static org.junit.Assert.assertTrue;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.host.ServerStart;
import com.tektools.kernel.persist.PersistorProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import mod.sys.backup.BackendRun;
import parse.sys.backup.BackupArchiveProcessor;

/**
 * The NetBackup backend on its stand-in (stubs/nbu) for the tests: the agent as AgentStart builds it from the
 * stand-in's options, the server loading its archives behind the licence gate, and the rows of a device.
 */
public class NBUStandIn
{
   /** The archives in the order the server takes them: the configuration, then the job monitor's. */
   public static final String[] ARCHIVES = { "NBUVersionInfo", "NBUCatalog", "NBUConfig", "NBUClassIncludes", "NBUClassInfo",
         "NBUSTU", "NBUVolPool", "NBUMedia", "NBUVolumes", "NBUDrive", "NBUClassClients", "NBUbackupactivity", "NBUexceptions",
         "NBUtapeDriveInfo" };

   /**
    * The sample's clients, whose client devices clean also removes.
    */
   private static final String[] CLIENTS = { "sydweb01", "sydweb02", "sydora01" };

   /** Builds the module from stubs/nbu/agent.options with its module directory in a new temporary folder. */
   public static GenericParserModule load(String... options) throws Exception
   {
      // A new folder per call, so no files of an earlier load remain.
      File dir = Files.createTempDirectory("nbu").toFile();
      StringBuilder sb = new StringBuilder(BackendRun.options(new File("stubs/nbu/agent.options")));
      // Module path and destination come after the base options and before the caller's.
      sb.append("module.path=").append(dir).append("\nsettings.nbu.destinationPath=").append(new File(dir, "replay")).append('\n');
      for (String o : options)
         sb.append(o).append('\n');
      return BackendRun.agent(new File(dir, "agent.options"), sb.toString());
   }

   /** Waits until the data directory holds the data persistor (if one is named) and the complete XML archives named. */
   public static void await(File data, String persistor, String... archives) throws Exception
   {
      // At most 60 s, checked every 200 ms; past the deadline the test fails with the folder
      // named.
      long end = System.currentTimeMillis() + 60000;
      while (!complete(data, persistor, archives))
      {
         assertTrue("archives not written in " + data, System.currentTimeMillis() < end);
         Thread.sleep(200);
      }
   }

   private static boolean complete(File data, String persistor, String[] archives) throws Exception
   {
      if (persistor != null && !new File(data, persistor + PersistorProvider.DATA_SUFFIX).exists())
         return false;
      for (String a : archives)
      {
         File f = new File(data, a + PersistorProvider.XML_SUFFIX);
         // An archive counts only once it ends with its closing tag and a newline, so a file still
         // being written is not taken.
         if (!f.exists() || !new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).endsWith("</archive>\n"))
            return false;
      }
      return true;
   }

   /** Loads the archives of the data directory (those named, else all) for the device, behind the licence gate. */
   public static void loadArchives(File data, int deviceId, String... names) throws Exception
   {
      BackupArchiveProcessor p = new BackupArchiveProcessor();
      // With no names, every archive is loaded, in ARCHIVES order.
      for (String name : names.length > 0 ? names : ARCHIVES)
         BackendRun.serve(p, ServerStart.archives(data), deviceId, "nbumaster", name);
   }

   /** Deletes the device's rows and the sample's client devices; adds the device with its day from 00:00 UTC. */
   public static void clean(int deviceId, boolean add) throws Exception
   {
      // Fragments go first: they are found through nbu_job's IDs, which are gone once nbu_job is
      // cleaned.
      BackendRun.update("DELETE FROM nbu_job_fragment WHERE fkNbuJobId IN (SELECT ID FROM nbu_job WHERE fkdeviceId=?)", deviceId);
      BackendRun.clean(deviceId, new String[] { "nbu_job.fkdeviceId", "nbu_server_summary.fkDeviceID", "nbu_tape_drive_info.deviceId",
            "nbu_catalog_size", "nbu_config", "nbu_class_includes", "nbu_class_info", "nbu_class_clients", "nbu_storage_tape_units",
            "nbu_pool", "nbu_media", "nbu_volumes", "nbu_drive", "nbu_tape_info", "ent_bu_exceptions", "ent_bu_client_summary",
            "ent_bu_group_summary", "ent_bu_group_status", "ent_bu_server_summary", "ent_media_tape_info", "ent_media_tape_usage",
            "ent_media_tape_usage_sum", "collection_status", "devices" }, CLIENTS);
      // The device row has zone UTC and window start '0', so its days begin at 00:00 UTC.
      if (add)
         BackendRun.update("INSERT INTO devices (DeviceId, DeviceHostName, backupServerTimeZoneId, backupWindowStartTime)"
               + " VALUES (?, 'nbumaster', 'UTC', '0')", deviceId);
   }

   /** The rows of the query, each its columns joined by " | ". */
   public static List<String> rows(String sql, Object... params) throws Exception
   {
      return BackendRun.rowsJoinedBy(" | ", sql, params);
   }
}
