package mod.sys.backup.nbu;

import static mod.sys.backup.nbu.NBUStandIn.rows;
import static org.junit.Assert.assertEquals;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.kernel.Module;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The NetBackup jobs as the agent runs them from the stand-in's options (stubs/nbu) for one pass, and the rows the
 * server makes of their archives behind the licence gate, for device 7201.
 */
public class NBUTest
{
   private static final int DEV = 7201;

   @BeforeClass
   public static void runAgentAndLoadArchives() throws Exception
   {
      GenericParserModule backup = NBUStandIn.load();
      File data = Module.getPersistorProvider().getDataDirectory();
      backup.startGenericParserModule();
      try
      {
         NBUStandIn.await(data, "NBUActiveJobs", "NBUClassClients", "NBUVersionInfo");
      }
      finally
      {
         backup.stopGenericParserModule();
      }
      NBUStandIn.clean(DEV, true);
      NBUStandIn.loadArchives(data, DEV);
   }

   @AfterClass
   public static void clean() throws Exception
   {
      NBUStandIn.clean(DEV, false);
   }

   /** The daily configuration: master server, policies, storage units, pools, media, volumes, drives, clients. */
   @Test
   public void configuration() throws Exception
   {
      assertEquals(Arrays.asList("backup-admin@example.com | 600 | 12 | 2 | no compression | unlimited | immediate"),
            rows("SELECT Email, wakeup, period, tries, compI, mmto, post FROM nbu_config WHERE DeviceId=?", DEV));
      assertEquals(Arrays.asList("Oracle_DB | /oracle/scripts/hot_backup.sh", "Unix_Daily | /etc,/home,/var"),
            rows("SELECT className, include FROM nbu_class_includes WHERE DeviceId=? ORDER BY className", DEV));
      assertEquals(Arrays.asList("Oracle_DB | 4 | 1 | 10 | 2 | 1 | stu_tape_lib1 | DB_Pool",
            "Unix_Daily | 0 | 0 | 0 | 2147483647 | 1 | stu_tape_lib1 | NetBackup"),
            rows("SELECT className, clientType, compress, pri, maxJobsPerClass, isActive, residence, pool FROM nbu_class_info"
                  + " WHERE DeviceId=? ORDER BY className", DEV));
      assertEquals(Arrays.asList("stu_disk_master | DEFAULT | nbumaster | N/A | /disk/stu_disk_master | 4",
            "stu_tape_lib1 | 1/2 inch cartridge tape 3 | nbumedia1 | DLT Tape Library | N/A | 2"),
            rows("SELECT label, media, host, robot, path, conjobs FROM nbu_storage_tape_units WHERE DeviceId=? ORDER BY label", DEV));
      assertEquals(Arrays.asList("0 | None | ANY", "1 | NetBackup | ANY", "2 | DB_Pool | oracle", "3 | Scratch | ANY"),
            rows("SELECT num, pool, user FROM nbu_pool WHERE DeviceId=? ORDER BY num", DEV));
      assertEquals(Arrays.asList("A00001 | NetBackup | Active | 2048", "A00002 | NetBackup | Active | 1024",
            "A00003 | DB_Pool | Full | 4096", "A00004 | DB_Pool | Frozen | 3072"),
            rows("SELECT mid, pool, status, mb FROM nbu_media WHERE DeviceId=? ORDER BY mid", DEV));
      assertEquals(Arrays.asList("A00001 | NetBackup (1) | 1 | 1 | 1796763700000", "A00002 | NetBackup (1) | 1 | 2 | 1796765701000",
            "A00003 | DB_Pool (2) | 6 | 3 | " + LocalDateTime.of(2026, 11, 10, 11, 46, 40).atZone(ZoneId.systemDefault()).toInstant()
                  .toEpochMilli()),
            rows("SELECT mid, vpool, mounts, robotSlot, lastMounted FROM nbu_volumes WHERE DeviceId=? ORDER BY mid", DEV));
      assertEquals(Arrays.asList("IBM.ULTRIUM-TD5.000 | 0 | UP | 35.4 | 11/30/2026 09:12", "IBM.ULTRIUM-TD5.001 | 1 | DOWN | 212.9 | 10/02/2026 14:30"),
            rows("SELECT driveName, driveIndex, status, mountTime, lastCleaned FROM nbu_drive WHERE DeviceId=? ORDER BY driveIndex", DEV));
      assertEquals(Arrays.asList("sydora01 | Solaris | Oracle_DB", "sydweb01 | Linux | Unix_Daily", "sydweb02 | Linux | Unix_Daily"),
            rows("SELECT client, hw, policy FROM nbu_class_clients WHERE DeviceId=? ORDER BY client", DEV));
   }

   /** bpgetconfig -x versioninfo: the device's vendor version. */
   @Test
   public void version() throws Exception
   {
      assertEquals(Arrays.asList("8.1.2"), rows("SELECT vendorVersion FROM devices WHERE DeviceId=?", DEV));
   }
}
