/*
 * Checks the group and server rollups against per-day client summary rows. setUp clears DEV's rows
 * and inserts four rows across two backup days. The test runs GroupSummaryCalculator and then
 * ServerSummaryCalculator over two timestamps and reads back one group row per day and group and
 * one server row per day. clean runs both before and after each test, so leftover rows never add
 * to the sums.
 */
package parse.sys.backup.rollup;

import static org.junit.Assert.assertEquals;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import mod.sys.backup.BackendRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The group and server rollups of the postamble, behind the licence gate, over client summary rows of
 * two backup days of a device whose days start at 06:00 Tokyo time.
 */
public class RollupTest
{
   private static final int DEV = 9301;
   private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");
   private static final String[] TABLES = { "devices", "ent_bu_client_summary", "ent_bu_group_summary", "ent_bu_server_summary" };

   /**
    * Epoch milliseconds of a day of March 2026 at the hour in Tokyo; tokyo(10, 0) is 10 March
    * midnight Tokyo time.
    */
   private static long tokyo(int day, int hour)
   {
      return LocalDateTime.of(2026, 3, day, hour, 0).atZone(TOKYO).toInstant().toEpochMilli();
   }

   @Before
   public void setUp() throws Exception
   {
      // Clearing first keeps rows left by an aborted earlier run out of the totals asserted below.
      clean();
      // backupWindowStartTime '6' is the hour backup days start, as the test's name and the
      // comment on its timestamps say.
      BackendRun.update("INSERT INTO devices (DeviceId, backupServerTimeZoneId, backupWindowStartTime) VALUES (" + DEV + ", 'Asia/Tokyo', '6')");
      // backup day 10 March: G1 with c1 and c2, G2 with c3; backup day 11 March: G1 with c1
      client(tokyo(10, 0), "G1", "c1", "Successful", 100, tokyo(9, 22), tokyo(9, 23));
      client(tokyo(10, 0), "G1", "c2", "Failed", 50, tokyo(9, 23), tokyo(10, 1));
      client(tokyo(10, 0), "G2", "c3", "Successful", 30, tokyo(10, 2), tokyo(10, 5));
      client(tokyo(11, 0), "G1", "c1", "Successful", 70, tokyo(10, 6), tokyo(10, 7));
   }

   private void client(long day, String group, String client, String status, double mb, long start, long end) throws Exception
   {
      // os 'ARCserve' matches the calculators' constructor argument; jobGroupID is left empty.
      BackendRun.update("INSERT INTO ent_bu_client_summary (DeviceId, Time, os, clientGroup, clientName, jobGroupID,"
            + " clientStartTime, clientEndTime, finalStatus, backedupAmount) VALUES (?,?,'ARCserve',?,?,'',?,?,?,?)", DEV, day, group, client,
            start, end, status, mb);
   }

   @After
   public void clean() throws Exception
   {
      BackendRun.clean(DEV, TABLES);
   }

   private static List<String> rows(String sql) throws Exception
   {
      return BackendRun.rowsJoinedBy(" ", sql);
   }

   @Test
   public void groupAndServerDaysStartAtTheDeviceWindowHour() throws Exception
   {
      // 05:00 on 10 March belongs to backup day 10 March, 07:00 to backup day 11 March
      List timeStamps = Arrays.asList(tokyo(10, 5), tokyo(10, 7));
      new GroupSummaryCalculator("ARCserve").performRollup(timeStamps, DEV);
      new ServerSummaryCalculator("ARCserve").performRollup(timeStamps, DEV);

      // Traced for day 10: G1 has c1 (100, successful) and c2 (50, failed), giving 150, one
      // successful, one failed, from tokyo(9,22) to tokyo(10,1). The server row has three clients,
      // two successful, one failed, and 100+50+30=180.
      long d10 = tokyo(10, 0), d11 = tokyo(11, 0);
      assertEquals(Arrays.asList(
            d10 + " G1 1 1 150 " + tokyo(9, 22) + " " + tokyo(10, 1),
            d10 + " G2 1 0 30 " + tokyo(10, 2) + " " + tokyo(10, 5),
            d11 + " G1 1 0 70 " + tokyo(10, 6) + " " + tokyo(10, 7)),
            rows("SELECT time, groupName, clientsSuccessful, clientsFailed, backedupAmount, groupStartTime, groupEndTime FROM ent_bu_group_summary"
                  + " WHERE DeviceId=" + DEV + " ORDER BY time, groupName"));
      assertEquals(Arrays.asList(d10 + " Daily 3 2 1 180", d11 + " Daily 1 1 0 70"),
            rows("SELECT time, SummaryUnit, uniqueClients, clientsSuccessful, clientsFailed, backedupAmount FROM ent_bu_server_summary"
                  + " WHERE DeviceId=" + DEV + " ORDER BY time"));
   }
}
