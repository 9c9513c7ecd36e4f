/*
 * Opens a persistent Windows command interpreter to which commands can be written one after
 * another.
 */
package mod.sys.backup.util;

/**
 * Creates an interactive Windows command line.  Use
 * writeToProcess() to send commands to it.
 */
public class InteractiveWinCmd extends InteractiveExternalCommand {

    public InteractiveWinCmd() {
        // Unmanaged, with no name and zero refresh settings.
        this( null, null, 0, 0, 0, false );
    }

    public InteractiveWinCmd( String params, String name, int minRefreshInSecs, int maxRefreshInSecs, int refreshInSecs ) {
        this( params, name, minRefreshInSecs, maxRefreshInSecs, refreshInSecs, true );
    }

    public InteractiveWinCmd( String params,
                              String name,
                              int minRefreshInSecs,
                              int maxRefreshInSecs,
                              int refreshInSecs,
                              boolean isManaged ) {

        // The /K switch keeps cmd running after the initial command, so later writes reach the
        // same session.
        super( "cmd /K", params, name, minRefreshInSecs, maxRefreshInSecs, refreshInSecs, isManaged );
    }
}
