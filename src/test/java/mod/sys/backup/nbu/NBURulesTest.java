package mod.sys.backup.nbu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tektools.kernel.config.ConfigurationException;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The rules the NetBackup jobs rest on: the options the start checks.
 */
public class NBURulesTest
{
   @Test
   public void optionsThatAreNoDirectoryOrNoIntervalFailTheStart() throws Exception
   {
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
      NBUStandIn.load();
      assertEquals(Arrays.asList("stubs/nbu/netbackup/bin/admincmd", "stubs/nbu/volmgr/bin"),
            Arrays.asList(NBU.getNBUBinDir(), NBU.getNBUVMBinDir()).stream().map(d -> d.replace(File.separatorChar, '/'))
                  .collect(Collectors.toList()));
   }
}
