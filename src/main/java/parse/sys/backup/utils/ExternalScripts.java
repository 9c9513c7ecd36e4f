/*
 * Runs an optional shell script, failedBackup.sh in the process's working directory, to report a
 * failed backup. The script gets server, group, client, time, job ID, error code and exception
 * message as seven positional arguments. Callers take the shared instance from getInstance and
 * call either overload of runFailedBackupScript; the shorter one fills the last three arguments
 * with "N/A". If the file is absent only a debug line is logged, and an IOException while running
 * it is logged and swallowed, so callers never see a failure.
 */
package parse.sys.backup.utils;

import com.tektools.utils.ExternalCommand;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ExternalScripts 
{
    private static final String CLASS_NAME = "ExternalScripts";
    private static final String COMMAND_NAME = "failedBackup.sh";    
    protected static ExternalScripts singleton = null;
    
    private Logger m_Logger;
    
    protected boolean isSolaris = false;
    
    private Command m_Command;

    protected ExternalScripts()
    {
        m_Logger = Logger.getLogger( ExternalScripts.class.getName() );
        
        // Exact case-insensitive match on the os.name value.
        isSolaris = System.getProperty( "os.name" ).equalsIgnoreCase( "Solaris" );
    }
    
	public static ExternalScripts getInstance()
	{
	    // Created on the first call; every later call returns that same object.
	    if( singleton == null )
	        singleton = new ExternalScripts();
	    
		return singleton;
	}    
    
    public void runFailedBackupScript( String buServerName, String buGroupName, String buClientName, long buTime )
    {
        runFailedBackupScript( buServerName, buGroupName, buClientName, buTime, "N/A", "N/A", "N/A" );
    }
    
    public void runFailedBackupScript( String buServerName, String buGroupName, String buClientName, long buTime,
                                       String jobID, String errorCode, String exceptionMessage )
    {
        String logPrefix = CLASS_NAME + "runFailedBackupScript()->";
        
        String scriptName = System.getProperty( "user.dir" ) + File.separator + COMMAND_NAME;

        String arg0 = buServerName;
        String arg1 = buGroupName;
        String arg2 = buClientName;
        // The time becomes its decimal text, e.g. 1500 gives "1500".
        String arg3 = "" + buTime;
        String arg4 = jobID;
        String arg5 = errorCode;
        String arg6 = exceptionMessage;
        
        // The script path goes to Command separately, so these seven values are the script's
        // arguments in this fixed order.
        String[] command = {arg0, arg1, arg2, arg3, arg4, arg5, arg6};
            
		File f = new File( scriptName );
        if( f.exists() )
        {
            try
            {
                long start = System.currentTimeMillis();
                // A new Command is built for each run and replaces the one held from the previous
                // call.
                m_Command = new Command( scriptName, command, null );
                m_Command.setCloseStdoutImmediately(true);
                m_Command.setReadStderr(false);
                m_Logger.info( logPrefix + " Calling  " + COMMAND_NAME + " with arguments: " + arg0 + "|" + arg1 + 
                               "|" + arg2 + "|" + arg3 + "|" + arg4 + "|" + arg5 + "|" + arg6 );
                m_Command.startExec(COMMAND_NAME);
                // Measured from before Command is built until startExec returns.
                long duration = System.currentTimeMillis() - start;
                m_Logger.debug( logPrefix + COMMAND_NAME + " took " + duration + " (ms) to complete" );
            }
            catch( IOException ioe )
            {
                m_Logger.error( logPrefix + " error when executing " + COMMAND_NAME );
                m_Logger.error( logPrefix + ioe );
            }
        }
        else
        {
            m_Logger.debug( logPrefix + COMMAND_NAME  + " not found " );
        }
        
    }

    /**
     * Exists only so this class can construct an ExternalCommand through its constructor.
     */
    private class Command extends ExternalCommand
    {
        private Command( String cmd, String[] cmdParams, String[] envVars )
        {
            super(cmd, cmdParams, envVars);
        }
    }     

}
