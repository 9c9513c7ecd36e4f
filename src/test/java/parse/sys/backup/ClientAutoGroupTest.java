package parse.sys.backup;

import static mod.sys.backup.BackendRun.rows;
import static mod.sys.backup.BackendRun.update;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import mod.sys.backup.BackendRun;
import mod.sys.backup.util.BackupDBUtil;

import org.junit.After;
import org.junit.Test;

/**
 * A client the server registers while it loads a backup server's archive, with auto-grouping by the backup server's
 * group (buAutogroupClients 1). Device 9302.
 */
public class ClientAutoGroupTest
{
   private static final int DEV = 9302;
   private static final String CLIENT = "autogroup01";

   @After
   public void clean() throws Exception
   {
      BackendRun.clean(DEV, new String[] { "devicetogroups", "devices" }, CLIENT);
   }

   /** A backup server that is in group 1 alone has no group to hand on: its new client is not put in group 1. */
   @Test
   public void aServerInGroupOneAloneLeavesItsNewClientOutOfGroupOne() throws Exception
   {
      String saved = rows("SELECT ssValue FROM server_setup WHERE ssName='buAutogroupClients'").get(0);
      update("INSERT INTO devices (DeviceId, DeviceHostName) VALUES (?, 'autogroupsrv')", DEV);
      update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (?, 1)", DEV);
      update("UPDATE server_setup SET ssValue='1' WHERE ssName='buAutogroupClients'");
      try
      {
         int client = new BackupDBUtil().getClientId(CLIENT + "#tt#10.0.0.1", DEV);
         assertEquals(Arrays.asList("0"), rows("SELECT GroupId FROM device_to_backupgroups WHERE DeviceId=?", client));
      }
      finally
      {
         update("UPDATE server_setup SET ssValue=? WHERE ssName='buAutogroupClients'", saved);
      }
   }
}
