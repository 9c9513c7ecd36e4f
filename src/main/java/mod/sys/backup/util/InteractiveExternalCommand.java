package mod.sys.backup.util;

import com.tektools.utils.os.OSUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class is a wrapper around an ExternalCommand that is interactive.
 * Instead of doing a problem.exec( <command> ) and then having the threads
 * go their merry way, it keeps a <code>Process</code> alive.  The developer
 * can write strings to the process via the <code>writeToProcess()</code>
 * method.
 *
 * Because the class maintains the process <code>InputStream</code> from the time
 * it is started, it will be required to implement the <code>parseLine()</code> method.
 *
 */
public class InteractiveExternalCommand extends ExternalCommandImpl {
    /**
     * The CRLF terminator is exposed for callers that write raw lines.
     */
    public static final char[] CRLF_CHAR_ARRAY = { '\r', '\n' };
    public static final String CRLF = new String( CRLF_CHAR_ARRAY );

	private Vector m_EnvironmentVariables;
    private Shell  m_ShellCommand;
    private boolean m_WasI18NVarsAdded;

    private Logger m_Logger = Logger.getLogger( InteractiveExternalCommand.class.getName() );

    /**
     * Construct the external command
     * @param cmd Should be platform dependent (i.e., could be cmd /k for Windows, ksh, csh, etc for Unix...)
     * @param params Can be null - what to execute from the initial cmd
     *
     */
    public InteractiveExternalCommand( String cmd, String params ) {
        this( cmd, params, null, 0, 0, 0, false );
    }

    /**
     * Construct the external command and make it a managed command
     * @param cmd Should be platform dependent (i.e., could be cmd /k for Windows, ksh, csh, etc for Unix...)
     * @param params Can be null - what to execute from the initial cmd
     *
     * @param name The name to display for this managed command
     * @param minRefreshInSecs The minimum number of seconds between refreshes
     * @param maxRefreshInSecs The maximum number of seconds between refreshes
     * @param refreshInSecs The number of seconds to wait between refreshes
     *
     */
    public InteractiveExternalCommand( String cmd,
                                       String params,
                                       String name,
                                       int minRefreshInSecs,
                                       int maxRefreshInSecs,
                                       int refreshInSecs ) {
        this( cmd, params, name, minRefreshInSecs, maxRefreshInSecs, refreshInSecs, true );
    }

    /**
     * Construct the external command and make it a managed command if indicated
     * @param cmd Should be platform dependent (i.e., could be cmd /k for Windows, ksh, csh, etc for Unix...)
     * @param params Can be null - what to execute from the initial cmd
     *
     * @param name The name to display for this managed command
     * @param minRefreshInSecs The minimum number of seconds between refreshes
     * @param maxRefreshInSecs The maximum number of seconds between refreshes
     * @param refreshInSecs The number of seconds to wait between refreshes
     * @param isManaged Is this command managed?
     *
     */
    public InteractiveExternalCommand( String cmd,
                                       String params,
                                       String name,
                                       int minRefreshInSecs,
                                       int maxRefreshInSecs,
                                       int refreshInSecs,
                                       boolean isManaged ) {
        // note that the "cmd /K" should be your initial command (differs on Unix...)
        super( cmd, params, true, name, minRefreshInSecs, maxRefreshInSecs, refreshInSecs, isManaged );

		// This field is created before exec() runs, because output arriving during exec may
		// already reach subclass code.
		m_EnvironmentVariables = new Vector( 50 );

		// The process starts inside the constructor, so subclass fields and initializers have not
		// been set when output first arrives.
		this.exec();
    }

    /**
     * Writes each command and appends the "echo TEKTOOLSDONE" marker whose echo signals that the
     * command's output is complete. Sending "exit" stops the process and cancels the wait, so the
     * caller does not block forever.
     */
    public void writeToProcess( String[] strings, boolean doWriteDoneString, boolean doWait ) {
        for ( int x = 0; x < strings.length; x++ ) {
            String s = strings[x];

            m_Logger.debug("InteractiveExternalCommand.writeToProcess(2): Writing to process s[" + x + "]-->" + s );

            if ( s.equals("exit") ) {
                super.writeToProcess( s );
                super.stopExec();

                // command exits
                doWait = false;
            }
            else {
                // On Windows the marker goes as a separate line. On Unix it is chained with ";" so
                // it runs after the command on the same line.
                if ( OSUtils.isOSType( "win" ) ) {
                    // on Windows, you must write the user-generated command first then
                    // "echo TEKTOOLSDONE"
                    super.writeToProcess( s );

                    if ( doWriteDoneString ) {
                        super.writeToProcess("echo TEKTOOLSDONE");
                    }
                }
                else {

                    // append the done marker to the same command line
                    if ( doWriteDoneString ) {
                        s += ";" + "echo TEKTOOLSDONE";
                    }

                    super.writeToProcess( s );
                }
            }
        }

        // This blocks until the parser signals that the data is ready, so a parser that never
        // signals hangs the caller.
        if ( doWait ) {
            this.waitUntilDataReady();
        }
    }

    /**
     * Send this message to the process.
     * NOTE: This method assumes that you are sending only a single command.  If you
     * have expectations, use <code>writeToProcess(String[], boolean, boolean)</code>
     *
     * @param s The String to send to the process.  Do not include the <code>\r\n</code>
     */
	@Override
	public void writeToProcess( String s ) {

		m_Logger.info("InteractiveExternalCommand.writeToProcess(1): Writing single command-->" + s );

        String[] cmds = new String[1];

        cmds[0] = s;

		boolean doWriteDoneString = true;
        boolean doWait = true;

        writeToProcess( cmds, doWriteDoneString, doWait );
	}

	@Override
	public String[] getEnvironmentVariables() {
		return null;
	}

    public static void main( String[] args ) {
        try {
            Logger.getLogger( InteractiveExternalCommand.class.getName() );

            // create a continuous cmd window
            ExternalCommandImpl cmd = new InteractiveWinCmd( null, "directory listing", 1, 60, 5 );
            cmd.exec();

            CmdMgrImpl.getCmdMgr().addManagedCommand( cmd );
        }
        catch ( Exception e ) {
            System.err.println( "InteractiveWinCmd.main(): error-->" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A shell that dumps "set" and "env" output into name=value pairs, then copies them into the
     * outer environment list when the marker arrives.
     */
    private class Shell extends ExternalCommandImpl {
		private Map mi_Map;

        private Shell( String cmd, String params ) {
            super( cmd, params, true );
			mi_Map = new HashMap( 50 );
            this.exec();
			this.writeToProcess( "set" );
			this.writeToProcess( "env" );
			this.writeToProcess( "echo TEKTOOLSDONE" );
        }

        @Override
        public String[] getEnvironmentVariables() {
			return null;
        }

        @Override
        public void parseLine( String s ) {
			// indexOf > 0 demands a non-empty name. A value that itself contains "=" gives more
			// than two tokens and is dropped.
			if ( s.indexOf("=") > 0 ) {
				StringTokenizer tokenizer = new StringTokenizer( s, "=" );

				if ( tokenizer.countTokens() == 2 ) {
					String var = tokenizer.nextToken();
					String val = tokenizer.nextToken();

					mi_Map.put( var, val );
				}
			}
			else if ( s.indexOf("TEKTOOLSDONE") >= 0 ) {
				InteractiveExternalCommand.this.m_Logger.debug("InteractiveExternalCommand.Shell.parseLine(): signal-->" + s );

				// Taken under the shared lock, so waiters see the complete variable list before
				// m_IsDataReady turns true.
				synchronized( m_Lock ) {
					writeToProcess( "exit" );

					Iterator iterator = mi_Map.keySet().iterator();

					while ( iterator.hasNext() ) {
						String key = (String) iterator.next();
						InteractiveExternalCommand.this.m_EnvironmentVariables.add( key + "=" + mi_Map.get( key ) );
					}

					m_IsDataReady = true;
					m_Lock.notifyAll();
				}
			}
        }
    }
}
