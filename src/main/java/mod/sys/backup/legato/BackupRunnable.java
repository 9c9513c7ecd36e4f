/*
 * Base for Runnable wrappers whose run method delegates to the backup implementation held in
 * backup_.
 */
package mod.sys.backup.legato;

public abstract class BackupRunnable implements Runnable {
    protected BackupInterface backup_;

    public BackupRunnable(BackupInterface bkup) {
        backup_ = bkup;
    }
}
