/*
 * Runs the older ARCserveMonitor with a Windows Server 2003 os.name, so the job logs are read from
 * files and not by command. The archives it writes are then loaded and compared as session and
 * exception rows. The volume column is checked in place of dataSource, and plain drive names such
 * as C: are expected there.
 */
package mod.sys.backup.arcserve;

import static mod.sys.backup.arcserve.ArcServeStandIn.rows;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Job logs on Windows before version 12: the J*.LOG files of cas_user_logs give the ARCBackupActivity
 * and ARCExceptions XML archives, which load into as_sessions_summary and ent_bu_exceptions.
 */
public class ArcServeJobLogTest
{
   @After
   public void tearDown() throws Exception
   {
      ArcServeStandIn.clean();
   }

   private static long t(String time) throws Exception
   {
      return ArcServeStandIn.time("MM/dd/yy HH:mm:ss", time);
   }

   @Test
   public void jobLogsBecomeSessionAndExceptionRows() throws Exception
   {
      // Three clients become devices 7601, 7602 and 7603, in the order given.
      ArcServeStandIn s = new ArcServeStandIn("ARCFS01", "10.76.1.21", "ARCSQL01", "10.76.1.22", "ARCSRV06", "10.76.1.26");
      System.setProperty("os.name", "Windows Server 2003");
      s.load("agent-windows-logs.options", "");
      // The thread polled here is ARCserveMonitor, not the command monitor used on newer versions.
      s.onePass("ARCserveMonitor");
      // Loaded as device 7600.
      s.loadArchives();

      // session 2 of job 8 ends without a status: its error (E8604, written before its block) makes it fail
      assertEquals(Arrays.asList(
            "7|1|ARCFS01|7601|Successful|" + t("12/09/26 01:00:00") + "|" + t("12/09/26 01:10:30") + "|C:|Full|24512|8120.25",
            "7|2|ARCFS01|7601|Warning|" + t("12/09/26 01:10:00") + "|" + t("12/09/26 01:20:14") + "|D:|Full|5230|2048",
            "7|3|ARCSQL01|7602|Successful|" + t("12/09/26 01:21:00") + "|" + t("12/09/26 01:31:20") + "|Microsoft SQL Server|Full|4|3072",
            "8|1|ARCSRV06|7603|Successful|" + t("12/09/26 02:05:00") + "|" + t("12/09/26 02:13:20") + "|C:|Incr|2000|4000",
            "8|2|ARCSRV06|7603|Failed|" + t("12/09/26 02:14:00") + "|" + t("12/09/26 02:14:00") + "|D:|Incr|0|0"),
            rows("SELECT jobID, sessionID, client, clientDevId, sessionStatus, Time, sessionEndTime, volume, backupType, sessionFiles,"
                  + " sessionDiskSize FROM as_sessions_summary WHERE DeviceId=${dev} ORDER BY Time"));
      // Ordered by time and then exceptionNum; the E0247 row has taskName 0 because it belongs to
      // no session of job 8.
      assertEquals(Arrays.asList(
            t("12/09/26 01:10:00") + "|ARCFS01|7601|7|2|1|W8607",
            t("12/09/26 02:05:01") + "|ARCSRV06|7603|8|0|1|E0247",
            t("12/09/26 02:14:00") + "|ARCSRV06|7603|8|2|1|E8604"),
            rows("SELECT time, clientName, clientDevId, groupName, taskName, exceptionNum, exceptionId FROM ent_bu_exceptions"
                  + " WHERE DeviceId=${dev} ORDER BY time, exceptionNum"));
   }
}
