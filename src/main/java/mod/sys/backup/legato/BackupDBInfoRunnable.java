/*
 * Runs the wrapped backup's database-info collection once on the thread that executes it, logging
 * start and end and printing any exception. That thread is recorded so stopBackupDBInfoRunnable
 * can interrupt it; called before run starts, the stop finds no thread and interrupts nothing.
 */
package mod.sys.backup.legato;

import org.apache.log4j.Logger;

public class BackupDBInfoRunnable extends BackupRunnable {
    private static Logger m_logger = Logger.getLogger(BackupDBInfoRunnable.class.getName());

    private Thread m_ThreadRef = null;
    private boolean m_DoRun = true;


    public BackupDBInfoRunnable(BackupInterface backup) {
        super(backup);
    }


    public void run() {
        m_logger.info("START BackupDBInfoRunnable.run()");

        // Captured before the collection begins so a stop request made during getBackupDBInfo
        // reaches this thread.
        m_ThreadRef = Thread.currentThread();

        try {
            backup_.getBackupDBInfo();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        m_logger.error("END BackupDBInfoRunnable.run()");
    }


    public void stopBackupDBInfoRunnable() {
        try {
            m_DoRun = false;
            if (m_ThreadRef != null) {
                m_ThreadRef.interrupt();
            }
        }
        catch (Exception e) {
            m_logger.info("Exception caught while trying to stop thread BackupDBInfoRunnable: " + e.getMessage());
            m_logger.error(e);
        }
    }
}
