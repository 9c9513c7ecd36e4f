/*
 * Checks the rules of the ARCserve backend. Each of a set of bad options must stop the build with
 * ConfigurationException, and so must a missing log directory for old Windows. A noon time without
 * AM or PM must keep its hour 12. Across two agent starts, a finished job must be read only once,
 * and a running job only after it has ended. The second check counts archives before and after the
 * second pass, and then checks that each job gives exactly one session row.
 */
package mod.sys.backup.arcserve;

import static mod.sys.backup.arcserve.ArcServeStandIn.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tektools.host.ServerStart;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the ARCserve jobs rest on: the options the backend refuses, and the job list kept between
 * passes (a job is read once, a running job when it has ended).
 */
public class ArcServeRulesTest
{
   @After
   public void tearDown() throws Exception
   {
      ArcServeStandIn.clean();
   }

   @Test
   public void wrongOptionsRefuseTheStart() throws Exception
   {
      ArcServeStandIn s = new ArcServeStandIn();
      // Each string is loaded on its own, and every one of them must fail: a zero frequency, an
      // installDir inside the copy's data folder, a lower-case dateFormat, a caDateTimeFormat in
      // another order, and a look-back that is not a number.
      String[] wrong = { "settings.arcserve.activityFrequencySeconds=0\n", "settings.arcserve.installDir=${dir}/data\n",
            "settings.arcserve.dateFormat=mm/dd/yy\n", "settings.arcserve.caDateTimeFormat=yy/MM/dd HH:mm\n",
            "settings.arcserve.hidden_minLookBackDays=three\n" };
      for (String options : wrong)
      {
         try
         {
            // ${dir} becomes the copy's folder, so the installDir names a real path inside it.
            s.load("agent.options", options.replace("${dir}", s.m_Dir.getPath()));
            fail("started with " + options);
         }
         catch (ConfigurationException expected)
         {
         }
      }
      // on Windows before version 12 the log directory must exist
      System.setProperty("os.name", "Windows 2000");
      try
      {
         // The none subfolder is never created, so the directory is missing.
         s.load("agent-windows-logs.options", "settings.arcserve.logDir=" + s.m_Dir + "/none\n");
         fail("started without its log directory");
      }
      catch (ConfigurationException expected)
      {
      }
   }

   @Test
   public void aNoonTimeWithoutMeridianKeepsItsHour() throws Exception
   {
      // reformatStartTime returns epoch milliseconds as a string; for this test to pass, 12:30
      // must come out as the same instant as the 24-hour parse of 12:30.
      assertEquals(String.valueOf(ArcServeStandIn.time("MM/dd/yy HH:mm", "12/09/25 12:30")),
            ARCserveUtil.reformatStartTime("12/09/25 12:30", "MM/dd/yy"));
   }

   private static String at(String pattern, long time)
   {
      return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time));
   }

   /**
    * Builds one BrightStor.log line for session 1 of a job, for example "<MM/dd/yy HH:mm:ss> 11.1
    * End Backup Session: ...".
    */
   private static String session(int job, long time, String what)
   {
      return at("MM/dd/yy HH:mm:ss", time) + " " + job + ".1 " + what + "\n";
   }

   @Test
   public void aJobIsReadOnceAndARunningJobWhenItHasEnded() throws Exception
   {
      ArcServeStandIn s = new ArcServeStandIn("arcweb01", "10.76.0.11");
      long now = System.currentTimeMillis(), hour = 3600000;
      String ca = "MM/dd/yyyy hh:mm:ss a", job11 = "11 Backup Finished " + at(ca, now - 2 * hour) + " " + at(ca, now - hour) + "\n";
      File jobs = new File(s.m_Dir, "data/jobs.txt"), log = new File(s.m_Dir, "data/BrightStor.log");
      Files.write(jobs.toPath(), (job11 + "12 Backup N/A " + at(ca, now - hour / 2) + " N/A\n").getBytes());
      Files.write(log.toPath(), (session(11, now - 2 * hour, "Start Backup Session: Workstation arcweb01(10.76.0.11)")
            + session(11, now - hour, "End Backup Session: 10 File(s), 1.00 MB")
            + session(12, now - hour / 2, "Start Backup Session: Workstation arcweb01(10.76.0.11)")).getBytes());
      s.load("agent.options", "settings.arcserve.hidden_minLookBackDays=1\n");
      s.onePass("ARCserveJobActivityCommandMonitor");
      File data = Module.getPersistorProvider().getDataDirectory();
      // The archive count after the first pass is the baseline for the second pass.
      int archives = ServerStart.archives(data).size();

      // job 12 ends: the next start of the agent reads it, and only it
      Files.write(jobs.toPath(), (job11 + "12 Backup Finished " + at(ca, now - hour / 2) + " " + at(ca, now - 60000) + "\n").getBytes());
      // The end of job 12's session is appended, so the log now holds job 11 complete and job 12
      // complete.
      Files.write(log.toPath(), session(12, now - 60000, "End Backup Session: 20 File(s), 2.00 MB").getBytes(), StandardOpenOption.APPEND);
      // Builds the module again with the same options, as a new start of the agent would.
      s.load("agent.options", "settings.arcserve.hidden_minLookBackDays=1\n");
      s.onePass("ARCserveJobActivityCommandMonitor");
      // Exactly one more archive: job 12 now, and job 11 not again.
      assertEquals(archives + 1, ServerStart.archives(data).size());

      s.loadArchives();
      // One row per job, with 10 and 20 files taken from the End lines, so job 11 was stored only
      // once.
      assertEquals(Arrays.asList("11|1|arcweb01|Successful|10", "12|1|arcweb01|Successful|20"),
            rows("SELECT jobID, sessionID, client, sessionStatus, sessionFiles FROM as_sessions_summary WHERE DeviceId=${dev} ORDER BY jobID"));
   }
}
