/*
 * Operations a backup platform implementation exposes; the runnables in this package call
 * getBackupDBInfo and checkFailure.
 */
package mod.sys.backup.legato;

public interface BackupInterface {

    public void getBackupDBInfo();

    public void checkFailure();

    public String getBackupPlatform();

    public void getResInfo();

    public void stop();

}
