package mod.sys.backup.nbu;

import static org.junit.Assert.assertTrue;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.host.AgentStart;
import com.tektools.host.ArchiveCollectible;
import com.tektools.host.ServerStart;
import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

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

   private static final String CLIENTS = "('sydweb01','sydweb02','sydora01')";

   /** Builds the module from stubs/nbu/agent.options with its module directory in a new temporary folder. */
   public static GenericParserModule load(String... options) throws Exception
   {
      File dir = Files.createTempDirectory("nbu").toFile();
      StringBuilder sb = new StringBuilder(new String(Files.readAllBytes(new File("stubs/nbu/agent.options").toPath()),
            StandardCharsets.UTF_8));
      sb.append("\nmodule.path=").append(dir).append("\nsettings.nbu.destinationPath=").append(new File(dir, "replay")).append('\n');
      for (String o : options)
         sb.append(o).append('\n');
      File f = new File(dir, "agent.options");
      Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
      return AgentStart.load(f);
   }

   /** Waits until the data directory holds the data persistor (if one is named) and the complete XML archives named. */
   public static void await(File data, String persistor, String... archives) throws Exception
   {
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
         if (!f.exists() || !new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).endsWith("</archive>\n"))
            return false;
      }
      return true;
   }

   /** Loads the archives of the data directory (those named, else all) for the device: preamble, content handler, postamble. */
   public static void loadArchives(File data, int deviceId, String... names) throws Exception
   {
      BackupArchiveProcessor p = new BackupArchiveProcessor();
      for (String name : names.length > 0 ? names : ARCHIVES)
         for (File f : ServerStart.archives(data))
            if (name.equals(PersistorProvider.archiveName(f.getName())))
            {
               ArchiveCollectible c = new ArchiveCollectible(f, deviceId, "nbumaster");
               // what isLicensed sets before it asks the licence
               c.setDataType("NetBackup");
               p.preamble(c);
               p.process(c, f);
               p.postamble(c);
            }
   }

   /** Deletes the device's rows and the sample's client devices; adds the device with its day from 00:00 UTC. */
   public static void clean(int deviceId, boolean add) throws Exception
   {
      String clients = "SELECT DeviceId FROM devices WHERE HostOS='BackupClient' AND DeviceHostName IN " + CLIENTS;
      update("DELETE FROM nbu_job_fragment WHERE fkNbuJobId IN (SELECT ID FROM nbu_job WHERE fkdeviceId=?)", deviceId);
      for (String t : new String[] { "device_to_hostidentity", "device_to_backupgroups", "devicetogroups" })
         update("DELETE FROM " + t + " WHERE DeviceId IN (" + clients + ")");
      update("DELETE FROM devices WHERE HostOS='BackupClient' AND DeviceHostName IN " + CLIENTS);
      for (String t : new String[] { "nbu_job.fkdeviceId", "nbu_server_summary.fkDeviceID", "nbu_tape_drive_info.deviceId",
            "nbu_catalog_size", "nbu_config", "nbu_class_includes", "nbu_class_info", "nbu_class_clients", "nbu_storage_tape_units",
            "nbu_pool", "nbu_media", "nbu_volumes", "nbu_drive", "nbu_tape_info", "ent_bu_exceptions", "ent_bu_client_summary",
            "ent_bu_group_summary", "ent_bu_group_status", "ent_bu_server_summary", "ent_media_tape_info", "ent_media_tape_usage",
            "ent_media_tape_usage_sum", "collection_status", "devices" })
      {
         String[] tc = (t.indexOf('.') < 0 ? t + ".DeviceId" : t).split("\\.");
         update("DELETE FROM " + tc[0] + " WHERE " + tc[1] + "=?", deviceId);
      }
      if (add)
         update("INSERT INTO devices (DeviceId, DeviceHostName, backupServerTimeZoneId, backupWindowStartTime) VALUES (?, 'nbumaster', 'UTC', '0')",
               deviceId);
   }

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

   /** The rows of the query, each its columns joined by " | ". */
   public static List<String> rows(String sql, Object... params) throws Exception
   {
      DataConnection con = DataManager.getInstance().getConnection();
      try
      {
         ResultSet rs = statement(con, sql, params).executeQuery();
         List<String> rows = new ArrayList<String>();
         while (rs.next())
         {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
               sb.append(i == 1 ? "" : " | ").append(rs.getString(i));
            rows.add(sb.toString());
         }
         return rows;
      }
      finally
      {
         DataManager.getInstance().releaseConnection(con);
      }
   }

   private static PreparedStatement statement(DataConnection con, String sql, Object... params) throws Exception
   {
      PreparedStatement ps = con.prepareStatement(sql);
      for (int i = 0; i < params.length; i++)
         ps.setObject(i + 1, params[i]);
      return ps;
   }
}
