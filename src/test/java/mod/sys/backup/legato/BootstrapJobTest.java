/*
 * Runs the bootstrap monitor on its own thread over a fresh copy of the test data, stops it once
 * it first sleeps, serves its one archive for device 7100 and checks the two bootstrap rows.
 */
package mod.sys.backup.legato;

import static mod.sys.backup.BackendRun.rows;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import mod.sys.backup.BackendRun;

import org.junit.After;
import org.junit.Test;

/**
 * Job 6: one pass of the bootstrap monitor (mminfo -B on the stand-in), loaded into leg_bootstrap_info.
 */
public class BootstrapJobTest
{
   @After
   public void tearDown() throws Exception
   {
      LegatoStandIn.cleanDatabase();
   }

   @Test
   public void bootstrapSavesetsReachTheTable() throws Exception
   {
      LegatoStandIn.load(BackendRun.copy("stubs/legato"));
      LegatoBootstrapMonitor monitor = new LegatoBootstrapMonitor();
      Thread t = new Thread(monitor);
      t.start();
      // TIMED_WAITING is taken as the monitor's sleep after its first pass; stopping it then and
      // joining means the thread has ended before serving.
      while (t.getState() != Thread.State.TIMED_WAITING)
         Thread.sleep(100);
      monitor.stopLegatoBootstrapMonitor();
      t.join();
      LegatoStandIn.resetDatabase();
      assertEquals(1, LegatoStandIn.serve("lgtbootstrapinfo"));
      // 03/04/24 21:50:12 and 03/06/24 01:10:02 UTC
      assertEquals(Arrays.asList("1709589012000|4168061805|full|7|0|000101", "1709687402000|4168062903|full|3|0|000103"),
            rows("SELECT time, bootstrapSsid, bootstrapSavesetLevel, startingFileNumber, startingRecordNumber, volumeName FROM leg_bootstrap_info WHERE deviceId="
                  + LegatoStandIn.DEV + " ORDER BY time"));
   }
}
