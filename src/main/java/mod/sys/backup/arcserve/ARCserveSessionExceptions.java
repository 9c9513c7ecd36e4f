package mod.sys.backup.arcserve;

import java.util.ArrayList;

/**
 * This class encapsulates an array of exception messages that occurred during
 * the backup of a single session. Each message contained in the ArrayList is a
 * string of an exception. This is in comparison to ARCserveBackupSummary class
 * fields.
 */
public class ARCserveSessionExceptions {
	// Unique members
	ArrayList exceptionMessages;
	/**
	 * Stays 0 until saveSeqNum is called. Nothing in this class changes it otherwise.
	 */
	int seqNum;

	public ARCserveSessionExceptions() {
		exceptionMessages = new ArrayList();
		seqNum = 0;
	}

	public void addException(String exception) {
		exceptionMessages.add(exception);
	}

	public int getNumberExceptions() {
		return exceptionMessages.size();
	}

	/**
	 * nth is zero-based. A value outside 0 to getNumberExceptions()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public String getException(int nth) {
		return (String) exceptionMessages.get(nth);
	}

	public int getSeqNum() {
		return seqNum;
	}

	public void saveSeqNum(int seqNum) {
		this.seqNum = seqNum;
	}
}
