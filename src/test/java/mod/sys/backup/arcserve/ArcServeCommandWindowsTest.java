/*
 * Runs the ARCserve command monitor for one pass with the os.name property set to a Windows name,
 * against five clients registered as devices 7601 to 7605. It then loads the archives and checks
 * session rows, known addresses and exception rows. The session rows are ordered by Time and then
 * client, because two missed-node rows of job 8 share the same start time.
 */
package mod.sys.backup.arcserve;

import static mod.sys.backup.arcserve.ArcServeStandIn.rows;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Job activity by command on Windows (version 12 or above): ca_dbmgr lists the jobs, ca_log shows each
 * job's log (sessions, client totals) and its part of Activity.log (exceptions, missed nodes).
 */
public class ArcServeCommandWindowsTest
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
   public void jobLogsAndActivityLogBecomeSessionAndExceptionRows() throws Exception
   {
      ArcServeStandIn s = new ArcServeStandIn("ARCFS01", "10.76.1.21", "ARCSQL01", "10.76.1.22", "ARCSRV06", "10.76.1.26", "ARCSRV07",
            "10.76.1.27", "ARCSRV08", "10.76.1.28");
      // Set before load so that the module is built as on a Windows host; the property is not
      // restored and stays set for later tests in the same JVM.
      System.setProperty("os.name", "Windows Server 2019");
      s.load("agent-windows.options", "");
      s.onePass("ARCserveJobActivityCommandMonitor");
      // Every archive in the data directory goes to BackupArchiveProcessor as device 7600 from
      // 127.0.0.1.
      s.loadArchives();

      // job 8 was cancelled: its second session is completed from the client's totals, its missed nodes fail
      assertEquals(Arrays.asList(
            "7|1|ARCFS01|7601|Successful|" + t("12/09/26 01:00:00") + "|" + t("12/09/26 01:10:30") + "|\\\\ARCFS01\\C:|Full|24512|8120.25",
            "7|2|ARCFS01|7601|Warning|" + t("12/09/26 01:10:00") + "|" + t("12/09/26 01:20:14") + "|\\\\ARCFS01\\D:|Full|5230|2048",
            "7|3|ARCSQL01|7602|Successful|" + t("12/09/26 01:21:00") + "|" + t("12/09/26 01:31:20")
                  + "|\\\\ARCSQL01\\Microsoft SQL Server|Full|4|3072",
            "8|1|ARCSRV06|7603|Successful|" + t("12/09/26 02:05:00") + "|" + t("12/09/26 02:13:20") + "|\\\\ARCSRV06\\C:|Incr|2000|4000",
            "8|0|ARCSRV07|7604|Failed|" + t("12/09/26 02:05:01") + "|" + t("12/09/26 02:30:01") + "|D$||null|0",
            "8|0|ARCSRV08|7605|Failed|" + t("12/09/26 02:05:01") + "|" + t("12/09/26 02:30:01") + "|C$||null|0",
            "8|2|ARCSRV06|7603|Failed|" + t("12/09/26 02:14:00") + "|" + t("12/09/26 02:30:37") + "|\\\\ARCSRV06\\D:|Incr|1400|9500"),
            rows("SELECT jobID, sessionID, client, clientDevId, sessionStatus, Time, sessionEndTime, dataSource, backupType, sessionFiles,"
                  + " sessionDiskSize FROM as_sessions_summary WHERE DeviceId=${dev} ORDER BY Time, client"));
      // The missed nodes ARCSRV07 and ARCSRV08 keep their registered addresses, like the clients
      // that ran sessions.
      assertEquals(Arrays.asList("10.76.1.21", "10.76.1.22", "10.76.1.26", "10.76.1.27", "10.76.1.28"), ArcServeStandIn.addresses());
      // Each exception carries the job as groupName and the session as taskName, so W8607 belongs
      // to session 2 of job 7 and E8604 belongs to session 2 of job 8.
      assertEquals(Arrays.asList(
            t("12/09/26 01:14:02") + "|ARCFS01|7601|7|2|1|W8607",
            t("12/09/26 02:25:40") + "|ARCSRV06|7603|8|2|1|E8604"),
            rows("SELECT time, clientName, clientDevId, groupName, taskName, exceptionNum, exceptionId FROM ent_bu_exceptions"
                  + " WHERE DeviceId=${dev} ORDER BY time"));
   }
}
