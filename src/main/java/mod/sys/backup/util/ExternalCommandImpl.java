package mod.sys.backup.util;

import mod.sys.backup.BackupConstants;

import org.apache.log4j.Logger;

/**
 * Implements the minimum methods required for working
 * with an <code>ExternalCommand</code>
 */
public class ExternalCommandImpl extends AbstractManagedCommand
{
  private String  m_Command;
  private String  m_Params;
  private ExtendedProcessUtil m_ExtendedProcessUtil;
  protected Object  m_Lock;
  protected boolean m_IsDataReady;

  private boolean m_WasExecutionSuccessful;


  //=== Logger
  private Logger m_Logger = Logger.getLogger(ExternalCommandImpl.class.getName());




  //========================
  //=== Constructor(s)
  //========================


  /**
   * Create with default params
   */
  public ExternalCommandImpl(String cmd, String params) throws IllegalArgumentException
  {
    // This form is non-interactive, so exec returns only after the whole output is parsed.
    this(cmd, params, false);
  }


  /**
   * Create with a minimal set of params
   */
  public ExternalCommandImpl(String cmd, String params, boolean interacting)
  {
    // The name is null and refresh values are 0, and the command is unmanaged.
    this(cmd,
         params,
         interacting,
         null,  //name
         0,     //min
         0,     //max
         0,     //refresh
         false  //not managed
         );
  }




  /**
   * Create with full set of params
   */
  public ExternalCommandImpl(String cmd,
                             String params,
                             boolean interacting,
                             String name,
                             int minRefreshInSecs,
                             int maxRefreshInSecs,
                             int refreshInSecs,
                             boolean isManaged) throws IllegalArgumentException
  {
    super(name,
          minRefreshInSecs,
          maxRefreshInSecs,
          refreshInSecs,
          isManaged);

    if(cmd == null)
    {
      throw new IllegalArgumentException("command cannot be null");
    }

    m_Lock = new Object();
    m_IsDataReady = false;
    // Copies the string, so later identity checks never see the caller's instance.
    m_Command = new String(cmd);

    if(params != null)
    {
      m_Params = new String(params);
    }
    else
    {
      // Null params become a single space, so getCommandToExecuteWithParams always puts a
      // separator after the command.
      m_Params = new String(" ");
    }

    try
    {
      // A failure here is only logged and leaves the helper null, so later calls through it throw
      // NullPointerException.
      m_ExtendedProcessUtil =  new ExtendedProcessUtil(this, interacting);
    }
    catch(Exception e)
    {
      m_Logger.info("Impl.cstr(): Error caught trying to execute-->" + getCommandToExecute() + "\n" +
                    "   Error-->" + e.getMessage());
    }

  }



  /**
   * Method not implemented.
   * It is up to descendant classes to handle output
   */
  public void parseLine(String line)
  {
  }




  /**
   * Method not implemented.
   * It is up to descendant classes to handle data
   */
  public void updateData()
  {
  }




  /**
   * @param s The string to write.  This string will be appended with a
   *          carriage return if it does not already have one
   */
  public void writeToProcess(String s)
  {
    if(s != null && s.length() > 0)
    {
      // Cleared before writing, so a following waitUntilDataReady blocks until parseLine or a
      // failed write signals readiness.
      m_IsDataReady = false;
      // This write is unsynchronized, while signalDataIsReady sets the flag under m_Lock.
      m_ExtendedProcessUtil.writeToProcess(s);
    }
    else
    {
      m_Logger.info("ExternalCommand.writeToProcess(1): NOT writing to process (" + getCommandToExecute() + ") " +
                                                   "since because string is either null or length 0");
    }

  }




  /**
   * @param s The strings to write.  Each string will be appended with a
   *          carriage return if it does not already have one
   */
  public final void writeToProcess(String[] s, boolean waitUntilDataIsReady)
  {
    if(s != null && s.length > 0)
    {
      // Cleared once for the whole batch; a signal caused by an early string can release the wait
      // before later ones are answered.
      m_IsDataReady = false;
      for(int x = 0; x < s.length; x++)
      {
        m_ExtendedProcessUtil.writeToProcess(s[x]);
      }

      if(waitUntilDataIsReady)
      {
        // Blocks until signalDataIsReady is called; with no signal and no interrupt this wait
        // never ends.
        waitUntilDataReady();
      }
    }
    else
    {
      m_Logger.info("ExternalCommand.writeToProcess(2): NOT writing to process (" + getCommandToExecute() + ") " +
                                                   "since because string is either null or length 0");
    }

  }



  /**
   * The command to be executed.
   * Can be modified in a descendant class
   */
  public String getCommand()
  {
    return m_Command;
  }




  /**
   * The params passed to the command.
   * Can be modified in a descendant class
   */
  public String getParams()
  {
    return m_Params;
  }




  /**
   * The command that will be executed on the command line
   */
  public String getCommandToExecute()
  {
    return getCommand();
  }



  /**
   * The command that will be executed on the command line including params
   */
  public String getCommandToExecuteWithParams()
  {
    return getCommand() + " " + getParams();
  }



  /**
   * The environment variables to set before the command runs
   */
  public String [] getEnvironmentVariables()
  {
    // Every command runs with exactly this array as its environment, so any variable it needs must
    // be in it.
    return BackupConstants.OS_I18N_ENV_VARS;
  }



  /**
   * Executes the command
   */
  public void exec()
  {
    try
    {
      m_ExtendedProcessUtil.startExec();
    }
    catch(InterruptedException ie)
    {
      // Restores the interrupt flag so callers further up can still see the interruption.
      Thread.currentThread().interrupt();
    }
    catch(IllegalStateException ise)
    {
      m_Logger.info("ExternalCommand.exec(): Failed to execute-->" + getCommandToExecute());
      m_Logger.info("ExternalCommand.exec(): Error-->" + ise.getMessage());
    }
    catch(Exception e)
    {
      m_Logger.info("ExternalCommand.exec(): Failed to execute-->" + getCommandToExecute());
      m_Logger.info("ExternalCommand.exec(): Error-->" + e.getMessage());
      // Only this branch clears the flag; an IllegalStateException from a second start leaves the
      // earlier status as it was.
      m_WasExecutionSuccessful = false;
    }
  }



  /**
   * Returns true if the process was successfully executed.
   */
  public boolean wasExecutionSuccessful()
  {
    return m_WasExecutionSuccessful;
  }



  /**
   * Sets whether the process has been successfully executed
   */
  public synchronized void setExecutionStatusFlag(boolean wasSuccess)
  {
    /* Synchronized so that the status change is published to other threads */
    m_WasExecutionSuccessful = wasSuccess;
  }



  /**
   * This method will block until the data has been completely retrieved.
   * NOTE: Synchronization is needed so that this method will not interfere
   * with the <code>signalDataIsReady</code>.  Without proper
   * synchronization, both methods end up waiting on each other and
   * the thread hangs.
   *
   * NOTE: If we miss a change in state then we will wait in wait() for the
   * next notifyAll() forever.  Data ready being true or false is our state.
   * It must be checked at the same time we are waiting.
   */
  public void waitUntilDataReady()
  {
    boolean interrupted = false;

    synchronized(m_Lock)
    {
      // The loop re-checks the flag after each wakeup, which covers spurious wakeups and a signal
      // sent before wait was entered.
      while(!m_IsDataReady)
      {
        //we let go of the lock until the signal comes back
        try
        {
          m_Lock.wait();
        }
        catch (InterruptedException ie)
        {
          m_Logger.info("ExternalCommand.waitUntilDataReady(): Interrupted-->" + ie.toString());
          interrupted = true;
          // The loop is left without data being ready; callers must check isDataReady or the
          // interrupt flag.
          break;
        }
        catch (Exception e)
        {
          m_Logger.info("ExternalCommand.waitUntilDataReady(): error-->" + e.toString());
        }

      }
    }

    /* once loop exits we need to check to see if the break happened
     * from an interrupt.  Do not do this interrupted check while we are
     * locked.
     */
    if(interrupted)
    {
      Thread.currentThread().interrupt();
    }
  }




  /**
   * Signals that the data is ready.  This thread waiting on the
   * <code>waitUntilDataReady</code> method will then proceed
   */
  public void signalDataIsReady()
  {
    synchronized(m_Lock)
    {
      m_IsDataReady = true;
      // The flag is set before notifyAll, under the same lock, so a waiter never wakes without
      // seeing it true.
      m_Lock.notifyAll();
    }
  }




  /**
   * If the data is ready.  Typically used in conjunction
   * with  <code>waitUntilDataReady</code>
   */
  public boolean isDataReady()
  {
    return m_IsDataReady;
  }




  /**
   * Stops this command.
   * This will do whatever it takes to get the command to
   * stop processing.  Typically used on non-interactive commands.
   */
  public void stopExec()
  {
    m_Logger.debug("ExternalCommand.stopExec(): Request to stop process. Only stopping process if it was successfully executed-->" +
                                           wasExecutionSuccessful());
    try
    {
        m_Logger.debug("ExternalCommand.stopExec(): Stopping process-->" + getCommandToExecute());
        // Runs whether or not execution succeeded, despite the logged message.
        m_ExtendedProcessUtil.stopExec();
    }
    catch(Exception e)
    {
      m_Logger.info("ExternalCommand.stopExec(): Exception caught-->" + e.toString());
      m_Logger.info("ExternalCommand.stopExec(): Error stopping " + getCommandToExecute());
      m_Logger.error(e);
    }
  }



  /**
   * Forces the process to stop
   */
  public boolean killProcess()
  {
    m_Logger.debug("ExternalCommand.killProcess(): Request to stop process.");
    try
    {
        m_Logger.debug("ExternalCommand.killProcess(): Stopping process-->" + getCommandToExecute());
        m_ExtendedProcessUtil.stopExec();
        // True only means stopExec threw nothing; it does not confirm that the process has ended.
        return true;
    }
    catch(Exception e)
    {
      m_Logger.info("ExternalCommand.killProcess(): Exception caught-->" + e.toString());
      m_Logger.info("ExternalCommand.killProcess(): Error stopping " + getCommandToExecute());
      m_Logger.error(e);
      return false;
    }
  }

}
