/*
 * Keeps the ordered list of backup attempts for one job, so the newest attempt is always last.
 * Adding an attempt raises a job-level activity flag, which callers lower with
 * setNewActivity(false). isNewActivity reports activity when that flag or any stored attempt's own
 * flag is set. Attempts are held in an untyped list and cast back to NBUBackupStats when read.
 */
package mod.sys.backup.nbu;

import java.io.Serializable;
import java.util.ArrayList;

public class NBUJobAttempts implements Serializable
{
	ArrayList attempts;
	boolean newActivity;
	
 	public NBUJobAttempts ()
	{
		attempts = new ArrayList();
		newActivity = false;
	}
	
	public void addAttempt(NBUBackupStats attempt)
	{
		attempts.add(attempt);
		newActivity = true;
	}
	
	public void setNewActivity(boolean indicator) { newActivity = indicator; }
	
	public int getNumberAttempts() { return attempts.size(); }
	
	public NBUBackupStats getAttempt(int nth)
	{
		return (NBUBackupStats) attempts.get(nth);
	}
        
        public NBUBackupStats getCurrentAttempt()
        {
            // Returns the most recently added attempt, or null when none have been added.
            if(attempts != null && attempts.size() > 0)
                return (NBUBackupStats) attempts.get(attempts.size() - 1);
            return null;
        }
        
	public boolean isNewActivity() 
	{
		boolean             attemptActivity = false; 
		NBUBackupStats      backupStats; 
		
		// Lowering only the job-level flag does not hide activity: any attempt that is still
		// flagged keeps the result true. The loop stops at the first flagged attempt.
		for(int i=0; i<attempts.size(); i++)
		{
			backupStats = (NBUBackupStats) attempts.get(i);
			if(backupStats.isNewActivity())
			{
				attemptActivity = true;
				break;
			}
		}
		
		return (newActivity || attemptActivity);
	}
	
	public void dumpJobAttempts()
	{
			for(int i=0; i<attempts.size(); i++)
				((NBUBackupStats) attempts.get(i)).dumpBackupStats();
	}
	
    public ArrayList getAttempts(){
        return attempts;
    }
	
	/**
	 * Takes an NBUBackupStats, so it overloads rather than overrides Object.equals. It is true
	 * when a stored attempt has the same job ID, job type, start time and exit status as
	 * currentAttempt, which must not be null. Null entries in the list are skipped.
	 */
	public boolean equals(NBUBackupStats currentAttempt)
	{
		boolean attemptFound = false;
		if(attempts != null)
		{
			for(int i=0; i<attempts.size(); i++)
			{
				NBUBackupStats backupStats = (NBUBackupStats) attempts.get(i);
				if(backupStats != null)
					if(currentAttempt.getJobID().equals(backupStats.getJobID()))
						if(currentAttempt.getJobType().equals(backupStats.getJobType()))
							if(currentAttempt.getStartTime().equals(backupStats.getStartTime()))
								if(currentAttempt.getExitStatus().equals(backupStats.getExitStatus()))
								{
									attemptFound = true;
									break;
								}
			}
		}
		return attemptFound;
	}
}
