package mod.sys.backup.util;

/**
 * Minimal interface for an external command to behave
 */
public interface ExternalCommand
{

  /**
   * Parse a line of output
   * @param line A line from stdio of the running process
   */
  public void parseLine(String line);


  /**
   * The command to be executed
   */
  public String getCommand();


  /**
   * Sets the execution status of this object.  It is true if successfully executed, false otherwise
   * @param wasSuccess True if command was successfully executed, false otherwise
   */
  public void setExecutionStatusFlag(boolean wasSuccess);

  /**
   * The params to be passed to this command
   */
  public String getParams();


  /**
   * If the data is ready.  Typically used in conjunction
   * with  <code>waitUntilDataReady</code>
   */
  public boolean isDataReady();

  /**
   * This method will block until the data has been completely retrieved
   */
  public void waitUntilDataReady();


  /**
   * Signals that the data is ready.  This thread waiting on the
   * <code>waitUntilDataReady</code> method will then proceed
   */
  public void signalDataIsReady();


  /**
   * The command that will be executed on the command line
   */
  public String getCommandToExecute();

  /**
   * The command that will be executed on the command line including params
   */
  public String getCommandToExecuteWithParams();


  /**
   * The environment variables to set before the system command runs
   */
  public String [] getEnvironmentVariables();


  /**
   * Executes the command
   */
  public void exec();


  /**
   * Stops this command.
   * This will do whatever it takes to get the command to
   * stop processing.  Typically used on non-interactive commands.
   */
  public void stopExec();


  /**
   * Writes the data to the command
   */
  public void writeToProcess(String s);


  /**
   * Returns true if the process was successfully executed.
   */
  boolean wasExecutionSuccessful();


  /**
   * Forcefully kills the process; returns true if it was stopped
   */
  boolean killProcess();

}
