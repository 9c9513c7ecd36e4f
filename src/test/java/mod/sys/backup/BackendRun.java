package mod.sys.backup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tektools.host.ArchiveCollectible;
import com.tektools.host.ServerStart;
import com.tektools.kernel.Module;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.io.File;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import parse.sys.backup.BackupDataModelArchiveProcessor;

/**
 * Test support for the backends whose jobs send container archives: one pass of a job's thread, loading its
 * archives behind the licence gate, reading rows and removing a device's rows.
 */
public class BackendRun
{
   /** Waits until the job's thread sleeps between its passes, then interrupts it and waits for its end. */
   public static void endAtSleep(Thread t) throws InterruptedException
   {
      while (t.getState() != Thread.State.TIMED_WAITING)
      {
         assertTrue(t.getName() + " ended before its sleep", t.isAlive());
         Thread.sleep(10);
      }
      t.interrupt();
      t.join();
   }

   /**
    * Hands each archive of the module's data directory (oldest first) to the data model archive processor:
    * isLicensed (which sets the data type and refuses), then preamble, insertToDB and postamble; removes the
    * archives and returns their file names, sorted.
    */
   public static List<String> load(int deviceId) throws Exception
   {
      List<String> names = new ArrayList<String>();
      BackupDataModelArchiveProcessor p = new BackupDataModelArchiveProcessor();
      for (File f : ServerStart.archives(Module.getPersistorProvider().getDataDirectory()))
      {
         ArchiveCollectible c = new ArchiveCollectible(f, deviceId, "127.0.0.1");
         assertFalse(p.isLicensed(c, null));
         p.preamble(c);
         p.process(c, f);
         p.postamble(c);
         names.add(f.getName());
         f.delete();
      }
      names.sort(null);
      return names;
   }

   /** The rows of the query, their columns joined by '|'. */
   public static List<String> rows(String sql) throws Exception
   {
      DataConnection con = DataManager.getInstance().getConnection();
      try
      {
         List<String> rows = new ArrayList<String>();
         ResultSet rs = con.executeQuery(sql);
         ResultSetMetaData md = rs.getMetaData();
         while (rs.next())
         {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= md.getColumnCount(); i++)
               sb.append(i == 1 ? "" : "|").append(rs.getString(i));
            rows.add(sb.toString());
         }
         return rows;
      }
      finally
      {
         DataManager.getInstance().releaseConnection(con);
      }
   }

   /** Removes the rows of the device from the tables, and the client devices of the names (quoted, comma separated). */
   public static void clean(int deviceId, String clients, String... tables) throws Exception
   {
      DataConnection con = DataManager.getInstance().getConnection();
      try
      {
         for (String table : tables)
            con.executeUpdate("DELETE FROM " + table + " WHERE DeviceId=" + deviceId);
         for (String table : new String[] { "device_to_hostidentity", "device_to_backupgroups", "devicetogroups", "devices" })
            con.executeUpdate("DELETE FROM " + table + " WHERE DeviceId IN (SELECT DeviceId FROM (SELECT DeviceId FROM devices WHERE DeviceHostName IN ("
                  + clients + ")) d)");
      }
      finally
      {
         DataManager.getInstance().releaseConnection(con);
      }
   }
}
