package mod.sys.backup.arcserve;

import static mod.sys.backup.arcserve.ArcServeStandIn.rows;
import static org.junit.Assert.assertEquals;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/**
 * NetWare logs: Arch$svr.log gives the sessions (ARCBackupActivity XML), the job logs of jbstatus.log the
 * exceptions and outcome of each job (ARCExceptions XML); both load into their tables.
 */
public class ArcServeNetwareTest
{
   /**
    * Removes this test's device rows after each run.
    */
   @After
   public void tearDown() throws Exception
   {
      ArcServeStandIn.clean();
   }

   /** The time of a NetWare log date without year: this year's, or last year's if that is still to come. */
   private static long nw(String time)
   {
      // The log has no year, so the current one is put in front. The English locale lets month
      // abbreviations such as Dec parse on any host.
      LocalDateTime t = LocalDateTime.parse(LocalDateTime.now().getYear() + " " + time,
            DateTimeFormatter.ofPattern("yyyy MMM-dd HH:mm:ss", Locale.ENGLISH));
      // A time still ahead of now belongs to last year; a December entry read in January must not
      // become a future time.
      return (t.isAfter(LocalDateTime.now()) ? t.minusYears(1) : t).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
   }

   @Test
   public void logsBecomeSessionAndExceptionRows() throws Exception
   {
      ArcServeStandIn s = new ArcServeStandIn("ARCNW01", "10.76.2.11", "ARCNW02", "10.76.2.12");
      // This os.name makes the backend read the NetWare logs.
      System.setProperty("os.name", "NetWare");
      s.load("agent-netware.options", "");
      s.onePass("ARCserveMonitor");
      s.loadArchives();

      // Session 22.1 failed before it wrote anything: its end equals its start and its counts are
      // 0.
      assertEquals(Arrays.asList(
            "21|1|ARCNW01|7601|Successful|" + nw("Dec-08 21:00:02") + "|" + nw("Dec-08 21:15:30") + "|SYS|Full|12345|2000",
            "21|2|ARCNW01|7601|Successful|" + nw("Dec-08 21:15:31") + "|" + nw("Dec-08 21:25:10") + "|VOL1|Full|3210|500",
            "22|1|ARCNW02|7602|Failed|" + nw("Dec-08 22:00:02") + "|" + nw("Dec-08 22:00:02") + "|SYS|Incr|0|0"),
            rows("SELECT jobID, sessionID, client, clientDevId, sessionStatus, Time, sessionEndTime, volume, backupType, sessionFiles,"
                  + " sessionDiskSize FROM as_sessions_summary WHERE DeviceId=${dev} ORDER BY Time"));
      // Each job's warning or error is timed at its first session's start.
      assertEquals(Arrays.asList(
            nw("Dec-08 21:00:02") + "|ARCNW01|7601|21|1|1|W3831",
            nw("Dec-08 22:00:02") + "|ARCNW02|7602|22|1|1|E3405"),
            rows("SELECT time, clientName, clientDevId, groupName, taskName, exceptionNum, exceptionId FROM ent_bu_exceptions"
                  + " WHERE DeviceId=${dev} ORDER BY time"));
   }
}
