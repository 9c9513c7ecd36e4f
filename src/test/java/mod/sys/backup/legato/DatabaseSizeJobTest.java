package mod.sys.backup.legato;

import static mod.sys.backup.BackendRun.rows;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import mod.sys.backup.BackendRun;

import org.junit.After;
import org.junit.Test;

/**
 * Job 2: the agent's first pass of the media and index database watcher (df from the stand-in, the sizes
 * of the stand-in's mm and index folders), loaded into leg_media_db_info.
 */
public class DatabaseSizeJobTest
{
   @After
   public void tearDown() throws Exception
   {
      LegatoStandIn.cleanDatabase();
   }

   @Test
   public void diskAndDatabaseSizesReachTheTable() throws Exception
   {
      File standIn = BackendRun.copy("stubs/legato");
      LegatoStandIn.load(standIn);
      // The whole agent process runs here until the lgtbackupdb archive appears, e.g. 16777216 ×
      // 512 / 1048576 = 8192 MB of disk.
      LegatoStandIn.runAgentUntil(standIn, "lgtbackupdb");
      LegatoStandIn.resetDatabase();
      assertEquals(1, LegatoStandIn.serve("lgtbackupdb"));
      // 16777216, 6291456 and 5996544 blocks of 512 bytes; 27648 bytes in mm, 45056 in index
      assertEquals(Arrays.asList("8192|3072|2928|0.026|0.043"), rows("SELECT diskspaceMb_, freeDiskspaceMb_, availablSpaceMb_, ROUND(mediaDatabaseMb_, 3),"
            + " ROUND(indexDatabaseMb_, 3) FROM leg_media_db_info WHERE deviceId=" + LegatoStandIn.DEV));
   }
}
