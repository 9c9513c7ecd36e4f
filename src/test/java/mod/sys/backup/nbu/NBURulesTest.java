package mod.sys.backup.nbu;

import static mod.sys.backup.BackendRun.update;
import static mod.sys.backup.nbu.NBUStandIn.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import mod.sys.backup.BackendRun;

import org.junit.After;
import org.junit.Test;

import parse.sys.backup.nbu.NBUPolicyTypes;

/**
 * The rules the NetBackup jobs rest on: the options the start checks, a job that ends in a later pass of the job
 * monitor, and how an exit code counts. Device 7202.
 */
public class NBURulesTest
{
   private static final int DEV = 7202;

   @After
   public void clean() throws Exception
   {
      // Runs after every test, so rows a failing test left behind cannot reach the next one.
      NBUStandIn.clean(DEV, false);
   }

   @Test
   public void optionsThatAreNoDirectoryOrNoIntervalFailTheStart() throws Exception
   {
      // Each option is tried alone against otherwise valid settings, so the failure message names
      // the one option the start wrongly accepted.
      for (String option : new String[] { "settings.nbu.install_dir=stubs/nbu/none", "settings.nbu.vm_bin_dir=stubs/nbu/data/vmpool",
            "settings.nbu.realtime_interval_seconds=0", "settings.nbu.nonrealtime_interval_seconds=daily" })
      {
         try
         {
            NBUStandIn.load(option);
            fail("no ConfigurationException for " + option);
         }
         catch (ConfigurationException expected)
         {
         }
      }
      // With no overrides the load succeeds. Both bin directories are mapped to '/' separators so
      // the comparison holds on Windows too.
      NBUStandIn.load();
      assertEquals(Arrays.asList("stubs/nbu/netbackup/bin/admincmd", "stubs/nbu/volmgr/bin"),
            Arrays.asList(NBU.getNBUBinDir(), NBU.getNBUVMBinDir()).stream().map(d -> d.replace(File.separatorChar, '/'))
                  .collect(Collectors.toList()));
   }

   /** Jobs 101 and 103 run at the first pass and end before the second: the second pass reports them again. */
   @Test
   public void jobEndingInALaterPassIsReportedAgain() throws Exception
   {
      Path standIn = BackendRun.copy("stubs/nbu").toPath();
      Path bperror = standIn.resolve("data/bperror/all");
      List<String> all = Files.readAllLines(bperror);
      // Only the first 18 log lines stay, so the first pass sees jobs 101 and 103 still running.
      Files.write(bperror, all.subList(0, 18));
      NBUStandIn.load("settings.nbu.install_dir=" + standIn, "settings.nbu.realtime_interval_seconds=4",
            "settings.nbu.tapedrive_interval_seconds=0");
      File data = Module.getPersistorProvider().getDataDirectory();
      NBUJobMonitor monitor = new NBUJobMonitor();
      try
      {
         NBUStandIn.await(data, "NBUActiveJobs", "NBUbackupactivity");
         // The full log is put back so the next pass finds the lines where the two jobs end.
         Files.write(bperror, all);
         // The old active-jobs file is removed, so the wait below can only be met by a file that a
         // later pass writes.
         Files.delete(new File(data, "NBUActiveJobs.dat").toPath());
         NBUStandIn.await(data, "NBUActiveJobs", "NBUbackupactivity.1");
      }
      finally
      {
         // Stopped in finally so the monitor thread never outlives a failed wait.
         monitor.stopNBUJobs();
      }
      NBUStandIn.clean(DEV, true);
      NBUStandIn.loadArchives(data, DEV);
      // Job 102 is left out here and checked on its own below. Times are epoch milliseconds, and
      // job 103 keeps exit code 58 with no amount.
      assertEquals(Arrays.asList("101 | 1 | 1796763630000 | 1796766725000 | 0 | 3072", "103 | 2 | 1796763900000 | 1796764681000 | 58 | 0"),
            rows("SELECT jobID, attempt, time, jobEndTime, exitCode, amount FROM nbu_job WHERE fkdeviceId=? AND jobID<>102 ORDER BY jobID",
                  DEV));
   }

   /** A completion line with copy and size but no fragment word: job 102 keeps its 512 MB as a copy 1 fragment. */
   @Test
   public void completionLineWithoutFragmentKeepsItsSize() throws Exception
   {
      Path standIn = BackendRun.copy("stubs/nbu").toPath();
      Path bperror = standIn.resolve("data/bperror/all");
      // Removes "fragment 1, " from every completion line, leaving copy and size.
      Files.write(bperror, Files.readAllLines(bperror).stream().map(l -> l.replace("copy 1, fragment 1, 524288", "copy 1, 524288"))
            .collect(Collectors.toList()));
      NBUStandIn.load("settings.nbu.install_dir=" + standIn, "settings.nbu.tapedrive_interval_seconds=0");
      File data = Module.getPersistorProvider().getDataDirectory();
      NBUJobMonitor monitor = new NBUJobMonitor();
      try
      {
         NBUStandIn.await(data, "NBUActiveJobs", "NBUbackupactivity");
      }
      finally
      {
         monitor.stopNBUJobs();
      }
      NBUStandIn.clean(DEV, true);
      NBUStandIn.loadArchives(data, DEV, "NBUbackupactivity");
      // The LEFT JOIN yields a row even when no fragment was stored, so a lost fragment shows as a
      // mismatch rather than an empty list. The size 524288 / 1024 gives the 512 in both columns.
      assertEquals(Arrays.asList("102 | 512 | 1 | 512"), rows("SELECT j.jobID, j.amount, f.copyId, f.amount FROM nbu_job j"
            + " LEFT JOIN nbu_job_fragment f ON f.fkNbuJobId=j.ID WHERE j.fkdeviceId=? AND j.jobID=102", DEV));
   }

   /** An install directory whose path holds a space: the drives still get their cleaning data from tpclean -L. */
   @Test
   public void installDirectoryWithASpace() throws Exception
   {
      Path standIn = BackendRun.copy("stubs/nbu").toPath();
      Path spaced = Files.createSymbolicLink(standIn.resolve("install dir"), standIn);
      GenericParserModule backup = NBUStandIn.load("settings.nbu.install_dir=" + spaced, "settings.nbu.tapedrive_interval_seconds=0");
      File data = Module.getPersistorProvider().getDataDirectory();
      // The whole module is started here, not a single monitor, since drive data comes from its
      // own pass.
      backup.startGenericParserModule();
      try
      {
         NBUStandIn.await(data, null, "NBUDrive");
      }
      finally
      {
         backup.stopGenericParserModule();
      }
      NBUStandIn.clean(DEV, true);
      NBUStandIn.loadArchives(data, DEV, "NBUDrive");
      assertEquals(Arrays.asList("IBM.ULTRIUM-TD5.000 | 35.4 | 11/30/2026 09:12", "IBM.ULTRIUM-TD5.001 | 212.9 | 10/02/2026 14:30"),
            rows("SELECT driveName, mountTime, lastCleaned FROM nbu_drive WHERE DeviceId=? ORDER BY driveIndex", DEV));
   }

   /** The daily media jobs: a status of two flags (9, full and frozen) keeps both, and volume output that ends without a
    * separator line keeps its last volume. */
   @Test
   public void mediaStatusOfTwoFlagsAndALastVolumeWithoutSeparator() throws Exception
   {
      Path standIn = BackendRun.copy("stubs/nbu").toPath();
      Path medialist = standIn.resolve("data/bpmedialist"), vmquery = standIn.resolve("data/vmquery");
      // Only the A00004 line changes, its status field turning from 1 to 9.
      Files.write(medialist, Files.readAllLines(medialist).stream().map(l -> l.startsWith("A00004") ? l.replace(" 5 2 0 1 0 ", " 5 2 0 9 0 ") : l)
            .collect(Collectors.toList()));
      List<String> volumes = Files.readAllLines(vmquery);
      // Drops the last line, so the output ends right after the last volume.
      Files.write(vmquery, volumes.subList(0, volumes.size() - 1));
      NBUStandIn.load("settings.nbu.install_dir=" + standIn);
      File data = Module.getPersistorProvider().getDataDirectory();
      NetBackupRunnable config = new NetBackupRunnable();
      try
      {
         NBUStandIn.await(data, null, "NBUMedia", "NBUVolumes");
      }
      finally
      {
         config.stopNBUConfig();
      }
      NBUStandIn.clean(DEV, true);
      NBUStandIn.loadArchives(data, DEV, "NBUVolPool", "NBUMedia", "NBUVolumes");
      assertEquals(Arrays.asList("A00003 | Full", "A00004 | Full,Frozen"),
            rows("SELECT mid, status FROM nbu_media WHERE DeviceId=? AND mid>='A00003' ORDER BY mid", DEV));
      // All three volumes are kept, A00003 included, although no separator follows it.
      assertEquals(Arrays.asList("A00001", "A00002", "A00003"), rows("SELECT mid FROM nbu_volumes WHERE DeviceId=? ORDER BY mid", DEV));
   }

   @Test
   public void exitCodesCountAsTheServerSettingsSay() throws Exception
   {
      // Ordering by name gives nbuExcludeExitcode, nbuJobStatusFlag, nbuJobStatusFlag71, the same
      // order setFlags takes, so index 0 to 2 restores each value to its own row.
      List<String> saved = rows("SELECT ssValue FROM server_setup WHERE ssName IN ('nbuJobStatusFlag','nbuJobStatusFlag71','nbuExcludeExitcode')"
            + " ORDER BY ssName");
      NBUStandIn.clean(DEV, true);
      // Two policies at device 7202: 'Oracle_DB' with clientType 4 and 'Unix_Daily' with
      // clientType 0.
      update("INSERT INTO nbu_class_info (DeviceId, time, className, clientType) VALUES (?, 1, 'Oracle_DB', '4'), (?, 1, 'Unix_Daily', '0')",
            DEV, DEV);
      try
      {
         setFlags("", "0", "0");
         // With nothing excluded and both flags 0, -1 is In Progress, 0 Successful, 1 Warning, and
         // 71 and 196 Failed.
         assertEquals("In Progress Successful Warning Failed Failed", status(-1, 0, 1, 71, 196));
         setFlags("150, 196", "1", "1");
         // With 150 and 196 excluded and both flags 1, codes 1, 71 and 196 count as Successful,
         // while 58, which is not excluded, stays Failed.
         assertEquals("Successful Successful Failed Successful", status(1, 71, 58, 196));
         // the flags do not count for database policies
         assertEquals("Warning Failed", status("Oracle_DB", 1, 71));
      }
      finally
      {
         // Restores the saved values even when an assertion fails, since server_setup is shared
         // with other tests.
         setFlags(saved.get(0), saved.get(1), saved.get(2));
      }
   }

   private static void setFlags(String exclude, String flag, String flag71) throws Exception
   {
      update("UPDATE server_setup SET ssValue=? WHERE ssName='nbuExcludeExitcode'", exclude);
      update("UPDATE server_setup SET ssValue=? WHERE ssName='nbuJobStatusFlag'", flag);
      update("UPDATE server_setup SET ssValue=? WHERE ssName='nbuJobStatusFlag71'", flag71);
   }

   private static String status(int... exitCodes)
   {
      // 'Unix_Daily' is the policy with clientType 0 inserted by the test above.
      return status("Unix_Daily", exitCodes);
   }

   private static String status(String policy, int... exitCodes)
   {
      StringBuilder sb = new StringBuilder();
      // Statuses are joined by single spaces with none in front; no exit codes give an empty
      // string.
      for (int e : exitCodes)
         sb.append(sb.length() == 0 ? "" : " ").append(NBUPolicyTypes.getJobStatusMsg(e, policy, DEV));
      return sb.toString();
   }
}
