/*
 * Runs a resource-information query on a worker thread and lets another thread cancel it. run
 * records the thread it executes on, calls getResInfo on the backup object inherited from
 * BackupRunnable, and logs any exception instead of letting it escape. It clears the thread
 * reference when done. stopSaveSetRunnable first asks the backup object to stop, then interrupts
 * the recorded thread if run is still in progress.
 */
package mod.sys.backup.legato;

import org.apache.log4j.Logger;

public class SaveSetRunnable extends BackupRunnable {

   private static Logger m_logger = Logger.getLogger( SaveSetRunnable.class.getName() );
   private Thread       m_ThreadRef = null;
   private boolean      m_DoRun = true;
   private Object       m_Lock = null;
   private boolean      m_Finished;

   public SaveSetRunnable(BackupInterface backup)
   {
      super(backup);
      m_Lock = new Object();
   }
   
   public void run() 
   {
       m_logger.info( "START SaveSetRunnable.run()" );
       // Saved so that stopSaveSetRunnable, called from another thread, knows which thread to
       // interrupt; it is cleared in finally so a late stop does not interrupt a thread that has
       // moved on to other work.
       m_ThreadRef = Thread.currentThread();
       try 
       {
         backup_.getResInfo();
       }
       catch(Exception e)
       {
          m_logger.error(e);
       }
       finally
       {
          m_ThreadRef = null;
       }
       
       m_logger.error( "END SaveSetRunnable.run()" );
  }
   
   public void stopSaveSetRunnable() 
   {
      try 
      {
         if ( backup_ != null )
         {
            m_logger.info( "SaveSetRunnable.stopSaveSetRunnable() about to call stop()" );
            // The backup object is told to stop before the thread is interrupted; each step is
            // skipped when its target is null.
            backup_.stop();
            m_logger.info( "SaveSetRunnable.stopSaveSetRunnable() finished stop()" );
         }
         if ( m_ThreadRef != null )
            m_ThreadRef.interrupt();
      } 
      catch (Exception e) 
      {
         m_logger.info("Exception caught while trying to stop thread " + SaveSetRunnable.class.getSimpleName() + ": " + e.getMessage());
         m_logger.error(e);
      }
  }

}
