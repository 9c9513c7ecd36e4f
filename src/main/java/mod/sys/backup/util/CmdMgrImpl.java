/*
 * Keeps one process-wide registry of ManagedCommand objects keyed by name, plus a background
 * thread that refreshes each command whose refresh interval has elapsed. Registry methods lock the
 * manager itself. The refresher copies the registry under that same lock and then calls into the
 * commands without holding it, so a slow refresh never blocks add or remove. The thread starts
 * when getCmdMgr first builds the singleton, and it ends when stopRefresher sets the stop flag and
 * interrupts its sleep.
 */
package mod.sys.backup.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class CmdMgrImpl implements CmdMgr {
  /**
   * Pause between refresher passes, so a command is checked at most about once a second however
   * short its own interval.
   */
  private static long REFRESHER_FREQ_IN_MS = 1000;
  private static final String CN = "CmdMgrImpl";
  /**
   * Keyed by command name, so two commands with the same name cannot both be registered.
   */
  private Map m_Cmds;
  private Map m_ActiveCmds;
  private static CmdMgr m_Singleton;
  private Refresher m_Refresher;
  private Logger m_Logger = Logger.getLogger(CmdMgrImpl.class.getName());
  
  private CmdMgrImpl() {
    m_Cmds = new HashMap();
    m_ActiveCmds=new HashMap();
    m_Refresher = new Refresher();
    // The refresher runs from construction, so commands added later are picked up on its next pass
    // without any extra call.
    startRefresher();
  }
  
  /**
   * Synchronized so concurrent first callers cannot build two managers, each with its own
   * refresher thread.
   */
  public static synchronized CmdMgr getCmdMgr() {
    if (m_Singleton == null) {
      m_Singleton = new CmdMgrImpl();
    }
    
    return m_Singleton;
  }
  
  public synchronized boolean addManagedCommand(ManagedCommand cmd) {
    boolean retVal = false;
    if (cmd != null) {
      if (cmd.isCommandManaged()) {
        // A name already present is logged and left alone; the first command registered under a
        // name is kept.
        if (m_Cmds.get(cmd.getName()) == null) {
          m_Cmds.put(cmd.getName(), cmd);
        } else {
          m_Logger.info(CN+".addManagedCommand(): Not adding command because it is already managed-->"+cmd.getName());
        }
      } else {
        m_Logger.info(CN+".addManagedCommand(): Not adding command because it is already managed-->"+cmd.getName());
      }
    }
    return retVal;
  }
  
  public synchronized int removeAllCommands() {
    // The count is read before clear, so the caller learns how many commands were dropped.
    int retVal = m_Cmds.size();
    m_Cmds.clear();
    return retVal;
  }
  
  public synchronized boolean removeManagedCommand(String cmdName) {
    boolean retVal = false;
    Object o = m_Cmds.remove(cmdName);
    if (o != null) {
      retVal = true;
    }
    return retVal;
  }
  
  /** Return the names of all the commands being managed.
   */
  public synchronized String[] getCommandNames() {
    String[] retVal = null;
    
    // An empty registry yields null, not an empty array, so callers must check for null; the order
    // of names follows the map's iteration order.
    if (m_Cmds.size() > 0) {
      retVal = new String[m_Cmds.size()]; 
      Iterator it = m_Cmds.values().iterator();
      ManagedCommand cmd = null;
      int x = 0;
      while (it.hasNext()) {
        cmd = (ManagedCommand)it.next();
        retVal[x++] = cmd.getName();
      }
    }
    
    return retVal;
  }
  
  public synchronized String[] getNamesOfRunningCmds() {
    return null;
  }
  
  public synchronized ManagedCommand getManagedCommand(String name) {
    return ((ManagedCommand)m_Cmds.get(name));
  }
  
  public void startRefresher() {
    m_Refresher.start();
  }
  
  public void stopRefresher() {
    m_Logger.info(CN+".stopRefresher(): Requested to stop Refresher thread-->"+Thread.currentThread().getName());
    m_Refresher.stopRefresher();
    // Setting the flag alone would leave the thread asleep for up to a second; the interrupt ends
    // the sleep at once, so the loop re-checks the flag and exits.
    m_Refresher.interrupt();
  }
  
  private class Refresher extends Thread {
    private boolean m_IsStopped;
    private final String CN = "CmdMgrImpl.Refresher";
    
    private Refresher() {
      super("CommandManager_Refresher");
      // Starts out true so that start() sees a not-yet-running thread and launches it.
      m_IsStopped = true;
    }
    
    public void run() {
      while (!m_IsStopped) {
        try {
          //Iterate through the list of commands and see if we need to refresh any, 
          //based on the last refresh time.
          Iterator cmds;
          synchronized (CmdMgrImpl.this) {
            // Iterating a copy keeps adds and removes made during a pass from disturbing this
            // iteration, and keeps the manager's lock held only for the copy.
            cmds = new HashMap(m_Cmds).entrySet().iterator();
          }
          Map.Entry mapEntry = null;
          ManagedCommand cmd = null;
          long curTime;
          long lastRefreshTime;
          long refreshFreq;
          while (cmds.hasNext()) {
            mapEntry = (Map.Entry)cmds.next();
            cmd = (ManagedCommand)mapEntry.getValue();
            curTime = System.currentTimeMillis();
            lastRefreshTime = cmd.getLastRefreshTimeInMS();
            // Converts seconds to milliseconds: a 30-second interval gives 30000, so with a last
            // refresh at 100000 and a current time of 130000 the difference is 30000 and the
            // command is refreshed; an interval of 0 refreshes it on every pass.
            refreshFreq = cmd.getRefreshFreqInSecs()*1000;
            
            if ((curTime - lastRefreshTime) >= refreshFreq) {
              //It is time to refresh some data
              if (cmd.isRefreshing()) {
                m_Logger.info(CN+".run(): Time to refresh command, but it was in the middle of refreshing-->"+cmd.getName());
                cmd.logRefreshStats();
              } else {
                try {
                  //It's not currently executing (or refreshing), so lets execute it.
                  if (cmd.wasExecutionSuccessful()) {
                    m_Logger.debug(CN+".run(): Command ready for refresh-->"+cmd.getName());
                    cmd.refresh();
                  } else {
                    m_Logger.info(CN+".run(): Command("+cmd.getName()+" - "+cmd.getCommandToExecute()+") NOT refreshed, because it was not successfully executed");
                  }
                } catch (Exception e) {
                  m_Logger.info(CN+".run(): Exception caught refreshing command-->"+cmd.getName());
                  m_Logger.error(e);
                }
              }
            }
          }
          
          // An InterruptedException thrown here is caught inside the loop, so the thread exits
          // only when m_IsStopped is true.
          Thread.sleep(REFRESHER_FREQ_IN_MS);
        } catch (java.lang.InterruptedException ie) {
          m_Logger.info(CN+".run(): Refresher stopped");
        }
      }
      m_Logger.info(CN+".run(): Refresher thread dead!");
    }
    
    public void start() {
      // The flag check keeps repeated start calls from launching the thread a second time.
      if (m_IsStopped) {
        m_IsStopped = false;
        super.start();
      }
    }
    
    public void stopRefresher() {
      m_Logger.info(CN+".stopRefresher(): Interrupting Refresher thread-->"+this.getName());
      if (!m_IsStopped) {
        m_IsStopped = true;
      }
    }
  }
  
  public static void main(String[] args) {
  }
}
