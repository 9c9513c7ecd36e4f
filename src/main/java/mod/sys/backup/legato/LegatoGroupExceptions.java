package mod.sys.backup.legato;

import java.io.Serializable;
import java.util.ArrayList;

/** The LegatoGroupExceptions class exists to keep track of Exceptions 
    in a Legato group, as well as a sequence number. Dumping starts
    at the saved sequence number. */ 
public class LegatoGroupExceptions implements Serializable
{
	private static final long serialVersionUID = 2334595041512929240L;
	
	/**
	 * Raw list; getException casts every element to LegatoException, so anything else stored here
	 * fails on the cast.
	 */
	ArrayList exceptions = new ArrayList();   //Legato Exceptions
	/**
	 * Index of the first exception to dump; every exception before it is skipped.
	 */
	int seqNum =0;                            //sequence number
	
	public void addException(LegatoException exception) {
		exceptions.add(exception);
	}
	
	public int getNumberExceptions() {
		return exceptions.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException when nth is outside 0 to size minus one.
	 */
	public LegatoException getException(int nth) {
		return (LegatoException) exceptions.get(nth);
	}
	
	public int getSeqNum() {
		return seqNum;
	}
	
	/**
	 * Nothing checks the value; a number at or above the list size makes dumpGroupSavesets log
	 * nothing, and a negative one makes it throw.
	 */
	public void saveSeqNum(int pSeqNum) {
		seqNum = pSeqNum;
	}
	
	/** Dumps group exceptions to the log. */
	public void dumpGroupSavesets() {
		// Starts at seqNum rather than 0, so exceptions already counted off are not logged again.
		for( int i = seqNum; i < exceptions.size(); i++)
			((LegatoException) exceptions.get(i)).dumpException();
	}
}
