package mod.sys.backup.legato;

import static mod.sys.backup.BackendRun.rows;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import mod.sys.backup.BackendRun;

import org.junit.After;
import org.junit.Test;

/**
 * How the log monitor's mminfo pass (LegatoCommandParser) places savesets that daemon.log has no run for:
 * a saveset of no group starts a client-initiated run; one still in progress in a group run that has
 * ended takes the run's outcome and end.
 */
public class SavesetMergeTest
{
   @After
   public void tearDown() throws Exception
   {
      LegatoStandIn.cleanDatabase();
   }

   @Test
   public void savesetsWithoutAGroupRunAreStillReported() throws Exception
   {
      File standIn = BackendRun.copy("stubs/legato");
      // Appends two tab-separated savesets. The first has an empty group field; the second has
      // group Default, no end and no size.
      try (FileWriter w = new FileWriter(new File(standIn, "data/savesets"), true))
      {
         w.write("4168062001\t0\tnw-orion\t\t/home/adm\t03/05/24 14:02:11\t03/05/24 14:03:40\t104857600\tmanual\tvF\t04/05/24 14:02:11\t03/05/25 23:59:59\t1\t812\t000101\tcb\t100 MB\t8\t0\n"
               + "4168061806\t0\tnw-orion\tDefault\t/opt\t03/04/24 21:30:00\tundefined\t0\tincr\tvI\tundefined\tundefined\t1\t0\t000101\ti\t0 KB\t9\t0\n");
      }
      LegatoStandIn.load(standIn);
      LegatoStandIn.logMonitorPass();
      LegatoStandIn.resetDatabase();
      // Only the table rows are checked, not the count serve returns.
      LegatoStandIn.serve("lgtbackupactivity");
      // The Default saveset takes the run's Failed status and its end. The other forms a
      // TT-Client-Initiated run whose groupId is its start in seconds; it ends 89 s later.
      assertEquals(Arrays.asList("Default|1709586001|nw-orion|/opt|Failed|1709589160000",
            "TT-Client-Initiated|1709647331|nw-orion|/home/adm|Successful|1709647420000"),
            rows("SELECT groupName, groupId, savesetClient, savesetName, savesetStatus, savesetEndTime FROM leg_save_set_summary WHERE deviceId="
                  + LegatoStandIn.DEV + " AND savesetName IN ('/home/adm', '/opt') ORDER BY time"));
   }
}
