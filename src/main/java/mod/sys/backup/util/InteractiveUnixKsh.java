/*
 * Runs a long-lived ksh process and treats every output line it reads as a signal that data is
 * ready. A caller waiting on a written command is released by the first line of output.
 */
package mod.sys.backup.util;

import org.apache.log4j.Logger;

/**
 * Creates an interactive unix ksh.  Use
 * writeToProcess() to send commands to it.
 */
public class InteractiveUnixKsh extends InteractiveExternalCommand {
	private Logger m_Logger = Logger.getLogger( InteractiveUnixKsh.class.getName() );

	public InteractiveUnixKsh() {
		// Unmanaged, with no name and zero refresh settings.
		this( null, null, 0, 0, 0, false );
	}

	public InteractiveUnixKsh( String params, String name, int minRefreshInSecs, int maxRefreshInSecs, int refreshInSecs ) {
		this( params, name, minRefreshInSecs, maxRefreshInSecs, refreshInSecs, true );
	}

	public InteractiveUnixKsh( String params,
							   String name,
							   int minRefreshInSecs,
							   int maxRefreshInSecs,
							   int refreshInSecs,
							   boolean isManaged ) {

		super( "/usr/bin/ksh", params, name, minRefreshInSecs, maxRefreshInSecs, refreshInSecs, isManaged );
	}

	@Override
	public void parseLine( String line ) {
		m_Logger.info("InteractiveUnixKsh.parseLine(): line-->" + line );
		// Signals on every line rather than only on a done marker, so a wait ends as soon as any
		// output arrives.
		this.signalDataIsReady();
	}

	public static void main( String[] args ) {
		try {
			InteractiveUnixKsh shell = new InteractiveUnixKsh();
			// The superclass constructor already calls exec() before this line runs.
			shell.exec();
			shell.writeToProcess("/usr/sbin/format");
			shell.writeToProcess("0");
			shell.writeToProcess( "verify" );
			shell.writeToProcess( "quit" );
		}
		catch( Exception e ) {

		}
	}
}
