/*
 * Runs a long-lived Bourne shell and signals readiness on each output line, choosing the shell
 * path by platform.
 */
package mod.sys.backup.util;

import com.tektools.utils.os.OSUtils;

import org.apache.log4j.Logger;

/**
 * Creates an interactive unix sh.  Use
 * writeToProcess() to send commands to it.
 */
public class InteractiveUnixSh extends InteractiveExternalCommand {
	private Logger m_Logger = Logger.getLogger( InteractiveUnixSh.class.getName() );

	public InteractiveUnixSh() {
		this( null, null, 0, 0, 0, false );
	}

	public InteractiveUnixSh( String params, String name, int minRefreshInSecs, int maxRefreshInSecs, int refreshInSecs ) {
		this( params, name, minRefreshInSecs, maxRefreshInSecs, refreshInSecs, true );
	}

	public InteractiveUnixSh( String params,
							   String name,
							   int minRefreshInSecs,
							   int maxRefreshInSecs,
							   int refreshInSecs,
							   boolean isManaged ) {

		// On Linux the shell is found at /bin/sh; every other platform uses /usr/bin/sh.
		super( OSUtils.isOSType("linux") ? "/bin/sh" : "/usr/bin/sh",
		       params, name, minRefreshInSecs, maxRefreshInSecs, refreshInSecs, isManaged );
	}

	@Override
	public void parseLine( String line ) {
		m_Logger.info("InteractiveUnixSh.parseLine(): line-->" + line );
		this.signalDataIsReady();
	}

	public static void main( String[] args ) {
		try {
			Logger.getLogger( InteractiveUnixSh.class.getName() );

			// The shell is driven from a separate thread named "test", so main returns at once
			// while the commands run.
			Runnable run = new Runnable() {
					@Override
					public void run() {

						InteractiveUnixSh shell = new InteractiveUnixSh();
						shell.exec();
						// Sends a here-document, so the lines up to EOF are fed as standard input
						// to the program that the first line starts.
						shell.writeToProcess("/opt/BackEx/bin/syncui -s, <<-EOF\n" +
											 "c s,u602,sssched\n" +
											 "sched list,2003,07,11,2003,07,18\n" +
											 "quit\n" +
											 "EOF" );
					}
				};

			Thread t = new Thread(run,"test");
			t.start();
		}
		catch( Exception e ) {

		}
	}
}
