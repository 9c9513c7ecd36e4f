/*
 * Loads the agent from copies of the test options to check its settings, and drives a
 * LegatoTimerTask directly to check that a firing is skipped while the last run is still blocked.
 */
package mod.sys.backup.legato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tektools.kernel.config.ConfigurationException;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import mod.sys.backup.BackendRun;

import org.junit.Test;

/**
 * The agent's settings and timers: a required interval left empty stops the start, a directory option
 * that names no directory keeps the default, and a timer firing while the last run still works is skipped.
 */
public class LegatoAgentTest
{
   @Test
   public void emptyIntervalStopsTheStartAndABadDirectoryKeepsTheDefault() throws Exception
   {
      File standIn = BackendRun.copy("stubs/legato");
      try
      {
         // An empty interval value must make the load throw ConfigurationException; reaching fail
         // means it did not.
         LegatoStandIn.load(standIn, "settings.legato.dbwatcher_interval_seconds=");
         fail("no ConfigurationException");
      }
      catch (ConfigurationException expected)
      {
      }
      LegatoStandIn.load(standIn, "settings.legato.bin_dir=" + new File(standIn, "no-such-dir"));
      assertEquals("/nsr/bin", LegatoAgent.getLegatoBinDir());
   }

   @Test
   public void anAbsentIntervalKeepsItsDefault() throws Exception
   {
      File standIn = BackendRun.copy("stubs/legato");
      File options = new File(standIn, "agent.options");
      // Rewrites the options without the saveset interval key, so the 86400-second (one day)
      // default applies.
      Files.write(options.toPath(), BackendRun.options(options, "settings.legato.saveset_interval_seconds").getBytes());
      LegatoStandIn.load(standIn);
      assertEquals(86400L, LegatoAgent.getLegatoSaveSetInterval());
   }

   @Test
   public void aFiringWhileTheLastRunWorksIsSkipped() throws Exception
   {
      final CountDownLatch release = new CountDownLatch(1);
      final AtomicInteger runs = new AtomicInteger();
      LegatoTimerTask task = new LegatoTimerTask(() -> {
         runs.incrementAndGet();
         try
         {
            release.await();
         }
         catch (InterruptedException e)
         {
         }
      });
      // task.run returns while the runnable still waits on release, so the work runs off this
      // thread; otherwise countDown would never be reached.
      task.run();
      Thread.sleep(200);
      // Fires while the first run is still blocked, so it must be skipped.
      task.run();
      release.countDown();
      Thread.sleep(200);
      // After release the first run ends and this firing runs, making two runs in all.
      task.run();
      Thread.sleep(200);
      assertEquals(2, runs.get());
   }
}
