package mod.sys.backup.nbu;

import static mod.sys.backup.nbu.NBUStandIn.rows;
import static org.junit.Assert.assertEquals;

import com.tektools.kernel.Module;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.Arrays;

import mod.sys.backup.BackendRun;

import org.junit.After;
import org.junit.Test;

/**
 * Job 4, the catalog sizes: the agent (AgentStart) on a copy of the stand-in, run with the stand-in's bin folder
 * first on PATH as the README's line has it (the Solaris df), and its NBUCatalog archive in nbu_catalog_size for
 * device 7203.
 */
public class NBUCatalogJobTest
{
   private static final int DEV = 7203;

   @After
   public void clean() throws Exception
   {
      NBUStandIn.clean(DEV, false);
   }

   @Test
   public void catalogSizesReachTheTable() throws Exception
   {
      Path standIn = BackendRun.copy("stubs/nbu").toPath();
      // the file list of an image, 3 MB
      try (RandomAccessFile f = new RandomAccessFile(standIn + "/netbackup/db/images/sydweb01/1796000000/Unix_Daily_1796763630_FULL.f", "rw"))
      {
         // 3 << 20 = 3145728 bytes, which reads as catDirMB 3 for the db folder.
         f.setLength(3 << 20);
      }
      NBUStandIn.load("settings.nbu.install_dir=" + standIn);
      File data = Module.getPersistorProvider().getDataDirectory();
      // The agent runs as its own process with the copy's bin folder, so its df is the one found
      // there.
      Process agent = BackendRun.startAgent(new File(Module.getPath(), "agent.options"), standIn.resolve("bin").toFile(),
            new File(Module.getPath(), "agent.log"));
      try
      {
         NBUStandIn.await(data, null, "NBUCatalog");
      }
      finally
      {
         // Killed and waited for, so no agent writes to the data directory while the archives
         // load.
         agent.destroyForcibly().waitFor();
      }
      NBUStandIn.clean(DEV, true);
      // 12582912 × 512 bytes = 6144 MB, 33554432 × 512 = 16384 MB, 12247040 × 512 = 5980 MB.
      NBUStandIn.loadArchives(data, DEV, "NBUCatalog");
      // df -g: 12582912 free, 33554432 total and 12247040 available blocks of 512 bytes on /; 18 files and folders in db
      assertEquals(Arrays.asList(standIn + "/netbackup/db | 6144 | 16384 | 5980 | 3 | 18", standIn + "/volmgr/database | 6144 | 16384 | 5980 | 0 | 2"),
            rows("SELECT path, FreeMB, TotalMB, AvailMB, catDirMB, catFileCount FROM nbu_catalog_size WHERE DeviceId=? ORDER BY path", DEV));
   }
}
