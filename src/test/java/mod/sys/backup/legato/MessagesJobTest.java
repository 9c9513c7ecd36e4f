package mod.sys.backup.legato;

import static org.junit.Assert.assertEquals;

import com.tektools.kernel.trap.TrapProvider;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mod.sys.backup.BackendRun;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * Job 3: passes of the failure check (FailureCheckRunnable) over the stand-in's messages log. The first
 * pass of a new agent only finds the end of the log; failures logged after it are sent as traps (each
 * when the next message begins).
 */
public class MessagesJobTest
{
   @Test
   public void failuresLoggedAfterTheFirstPassAreTrapped() throws Exception
   {
      List<String> traps = traps();
      File standIn = BackendRun.copy("stubs/legato");
      LegatoStandIn.load(standIn);
      FailureCheckRunnable check = new FailureCheckRunnable(new BackupLegatoImpl());
      // The first pass only finds the end of the existing log, so no traps are sent.
      check.run();
      assertEquals(0, traps.size());

      try (FileWriter w = new FileWriter(new File(standIn, "logs/messages"), true))
      {
         // The notice line sends no trap of its own, but its start completes the second error
         // message.
         w.write("Mar  6 21:20:44 nw-server root: [ID 702911 daemon.error] nw-vega.example.com:/var/mail: Cannot connect to nsrmmd on nw-server\n"
               + "Mar  6 21:31:05 nw-server root: [ID 702911 daemon.error] nw-server.example.com:/dev/rmt/1cbn: No such device or address\n"
               + "Mar  6 21:52:40 nw-server root: [ID 702911 daemon.notice] nsrd: savegroup alert: Default completed, Total 3 client(s), 3 Succeeded.\n");
      }
      check.run();
      // The double space after "Mar" is gone in the trap values.
      assertEquals(Arrays.asList("181 values=[nw-vega.example.com:/var/mail: Cannot connect to nsrmmd on nw-server, Mar 6 21:20:44]",
            "130 values=[nw-server.example.com:/dev/rmt/1cbn: No such device or address, Mar 6 21:31:05]"), traps);
   }

   @Test
   public void failuresOfARotatedLogAreTrapped() throws Exception
   {
      List<String> traps = traps();
      File standIn = BackendRun.copy("stubs/legato");
      LegatoStandIn.load(standIn);
      FailureCheckRunnable check = new FailureCheckRunnable(new BackupLegatoImpl());
      check.run();
      // the log starts anew, shorter than the offset the first pass reached
      try (FileWriter w = new FileWriter(new File(standIn, "logs/messages")))
      {
         // The rewritten log is shorter than the saved offset, so it is read from its start; the
         // notice line completes the single error.
         w.write("Mar  7 01:20:44 nw-server root: [ID 702911 daemon.error] nw-vega.example.com:/var/mail: Cannot connect to nsrmmd on nw-server\n"
               + "Mar  7 01:52:40 nw-server root: [ID 702911 daemon.notice] nsrd: savegroup alert: Default completed, Total 3 client(s), 3 Succeeded.\n");
      }
      check.run();
      assertEquals(Arrays.asList("181 values=[nw-vega.example.com:/var/mail: Cannot connect to nsrmmd on nw-server, Mar 7 01:20:44]"), traps);
   }

   /** The backup traps (specific type and values) that the trap provider logs from now on. */
   private static List<String> traps()
   {
      final List<String> traps = new ArrayList<String>();
      Logger trapLog = Logger.getLogger(TrapProvider.class);
      // INFO is needed, or the trap lines would not reach the appender.
      trapLog.setLevel(Level.INFO);
      trapLog.addAppender(new AppenderSkeleton()
      {
         protected void append(LoggingEvent e)
         {
            String m = e.getRenderedMessage();
            // The match includes "specific=1", so only specific types starting with 1 are
            // collected.
            if (m.contains("1.3.6.1.4.1.10089.10 specific=1"))
               traps.add(m.substring(m.indexOf("specific=") + 9, m.indexOf(" oids")) + " " + m.substring(m.indexOf("values=")));
         }

         public boolean requiresLayout()
         {
            return false;
         }

         public void close()
         {
         }
      });
      return traps;
   }
}
