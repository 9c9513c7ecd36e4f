/*
 * Collects a job's exceptions in arrival order and uses a saved count as a watermark:
 * isNewException is true while more exceptions are stored than the last saved count. Example: with
 * 3 stored, saveSeqNum(3) makes it false, and one more addException makes it true.
 */
package mod.sys.backup.nbu;

import java.io.Serializable;
import java.util.ArrayList;

public class NBUJobExceptions implements Serializable
{
	ArrayList exceptions;
	int lastNum;
	
 	public NBUJobExceptions ()
	{
		exceptions = new ArrayList();
		lastNum = 0;
	}
	
	public void addException(NBUException exception)
	{
		exceptions.add(exception);
	}
	
	public int getNumberExceptions() { return exceptions.size(); }
	
	public NBUException getException(int nth)
	{
		return (NBUException) exceptions.get(nth);
	}
	
	public int getSeqNum() { return lastNum; }
		
	public void saveSeqNum(int lastNum) { this.lastNum = lastNum; }
	
	public boolean isNewException() { return (exceptions.size() > lastNum); }
	
	public void dumpJobExceptions()
	{
		for(int i=0; i<exceptions.size(); i++)
			((NBUException) exceptions.get(i)).dumpException();
	}
        
        public void clearException()
        {
            // Clearing leaves lastNum as it was, so after a clear isNewException stays false until
            // the list grows past the saved count again.
            if(exceptions != null && exceptions.size() > 0)
                exceptions.clear();
        }
}
