/*
 * Builds the backup module from a temporary options file with module.type=backup and a fresh
 * temporary module.path, and checks that backupType decides the outcome. An unset or unknown value
 * makes the build throw ConfigurationException, while na gives a module whose start and stop leave
 * the persistor's data directory empty.
 */
package mod.sys.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Backup as the host builds it: the backupType option picks the backend.
 */
public class BackupTest
{
   /**
    * Extra options are appended after the fixed lines, so each call builds against a new, empty
    * module folder.
    */
   private static Backup start(String options) throws Exception
   {
      File f = File.createTempFile("agent", ".options");
      f.deleteOnExit();
      return (Backup) BackendRun.agent(f, "module.type=backup\nmodule.path=" + Files.createTempDirectory("agent") + "\n" + options);
   }

   @Test
   public void missingOrUnknownBackupTypeFails() throws Exception
   {
      // The empty string leaves backupType unset, and tape is a value the build refuses.
      for (String options : new String[] { "", "module.backup.backupType=tape\n" })
      {
         try
         {
            start(options);
            fail("no ConfigurationException for '" + options + "'");
         }
         catch (ConfigurationException expected)
         {
         }
      }
   }

   @Test
   public void naStartsAndStopsNothing() throws Exception
   {
      Backup backup = start("module.backup.backupType=na\n");
      assertEquals("na", backup.getParameterSyncNode());
      backup.startGenericParserModule();
      backup.stopGenericParserModule();
      // Zero entries in the data directory shows that the na backend wrote nothing.
      assertEquals(0, Module.getPersistorProvider().getDataDirectory().list().length);
   }
}
