/*
 * Runs the ARCserve command monitor for one pass against four clients registered through
 * ArcServeStandIn, loads every archive it wrote, and compares the resulting rows. The rows checked
 * are sessions, exceptions, the clients' known addresses and the per-client summaries. Each row is
 * a string of its columns joined by '|', so expected times are built with t. After each test,
 * teardown deletes the rows of devices 7600 to 7699, so the next test starts from empty tables.
 */
package mod.sys.backup.arcserve;

import static mod.sys.backup.arcserve.ArcServeStandIn.rows;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Job activity by command on Linux: ca_dbmgr lists the jobs, ca_log shows each job's part of
 * BrightStor.log; the sessions and exceptions go to as_sessions_summary and ent_bu_exceptions and are
 * rolled up per client.
 */
public class ArcServeCommandLinuxTest
{
   @After
   public void tearDown() throws Exception
   {
      ArcServeStandIn.clean();
   }

   /**
    * Parses in the JVM's default time zone, so the expected epoch milliseconds match the stored
    * times only when the agent reads its logs in that zone too.
    */
   private static long t(String time) throws Exception
   {
      return ArcServeStandIn.time("MM/dd/yy HH:mm:ss", time);
   }

   @Test
   public void jobsOfTheStandInBecomeSessionAndExceptionRows() throws Exception
   {
      // Names and addresses alternate, and each pair becomes the next device after 7600, which is
      // why arcweb01 rows carry clientDevId 7601 and arcmail01 rows carry 7604.
      ArcServeStandIn s = new ArcServeStandIn("arcweb01", "10.76.0.11", "arcdb01", "10.76.0.12", "arcapp01", "10.76.0.13", "arcmail01",
            "10.76.0.14");
      s.load("agent.options", "");
      // onePass polls up to 600 times at 100 ms for the named thread to sleep in its run method,
      // then stops the module.
      s.onePass("ARCserveJobActivityCommandMonitor");
      s.loadArchives();

      // job 5 is still running (N/A): its log is not read yet
      assertEquals(Arrays.asList(
            "3|1|arcweb01|7601|Successful|" + t("12/08/26 22:00:05") + "|" + t("12/08/26 22:10:35") + "|arcweb01/home|Full|4512|1234.5",
            "3|2|arcdb01|7602|Successful|" + t("12/08/26 22:10:40") + "|" + t("12/08/26 22:20:36") + "|arcdb01/var/lib/pgsql|Full|120|2048",
            "4|1|arcmail01|7604|Failed|" + t("12/08/26 23:00:03") + "|" + t("12/08/26 23:00:03") + "|null|Incr|null|0",
            "4|2|arcapp01|7603|Failed|" + t("12/08/26 23:00:06") + "|" + t("12/08/26 23:12:00") + "|arcapp01/opt/app|Incr|1024|85.2",
            "6|1|arcweb01|7601|Successful|" + t("12/09/26 09:15:04") + "|" + t("12/09/26 09:17:30") + "|null|Restore|12|3.75"),
            rows("SELECT jobID, sessionID, client, clientDevId, sessionStatus, Time, sessionEndTime, dataSource, backupType, sessionFiles,"
                  + " sessionDiskSize FROM as_sessions_summary WHERE DeviceId=${dev} ORDER BY Time"));
      assertEquals(Arrays.asList(
            t("12/08/26 23:00:03") + "|arcmail01|7604|4|1|1|E3121",
            t("12/08/26 23:04:11") + "|arcapp01|7603|4|2|2|E8604"),
            rows("SELECT time, clientName, clientDevId, groupName, taskName, exceptionNum, exceptionId FROM ent_bu_exceptions"
                  + " WHERE DeviceId=${dev} ORDER BY time"));
      // Only identities starting with 10. are listed, so the agent added no other address for
      // these clients.
      assertEquals(Arrays.asList("10.76.0.11", "10.76.0.12", "10.76.0.13", "10.76.0.14"), ArcServeStandIn.addresses());
      // Job 6 is a restore, so its 3.75 shows under restoredMB and its backedupAmount is 0; the
      // failed arcmail01 session had size 0 and adds nothing.
      assertEquals(Arrays.asList("3|arcdb01|Successful|2048|0", "3|arcweb01|Successful|1234.5|0", "4|arcapp01|Failed|85.2|0",
            "4|arcmail01|Failed|0|0", "6|arcweb01|Successful|0|3.75"),
            rows("SELECT clientGroup, clientName, finalStatus, backedupAmount, restoredMB FROM ent_bu_client_summary"
                  + " WHERE DeviceId=${dev} ORDER BY Time, clientGroup, clientName"));
   }
}
