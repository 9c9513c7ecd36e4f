/*
 * Callback interface whose one method receives an SCMEvent.
 */
package mod.sys.backup.util;

public interface SCMEventListener {

	public void handleSCMEvent( SCMEvent event );
}
