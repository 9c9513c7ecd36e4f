/*
 * Contract for a registry of named ManagedCommand objects, together with a background refresher
 * that can be started and stopped.
 */
package mod.sys.backup.util;

public interface CmdMgr {
  public boolean addManagedCommand(ManagedCommand cmd);
  public int removeAllCommands();
  public boolean removeManagedCommand(String cmdName);
  public String[] getCommandNames();
  public String[] getNamesOfRunningCmds();
  public ManagedCommand getManagedCommand(String name);
  public void startRefresher();
  public void stopRefresher();
}
