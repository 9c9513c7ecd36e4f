/*
 * Plain holder for one tape's volser, partition and written date, each kept as a string that
 * starts empty rather than null; BEXTask collects these in its volPartitions list.
 */
package mod.sys.backup.bex;

/**
 * Used for Bex tape information
 * 
 */
public class BEXTapeInformation 
{
	String volser;
	String partition;
	String dateWritten = "";
	
	public BEXTapeInformation()
	{
		partition = "";
		volser = "";
	
	}
	
	public String getDateWritten() {
		return dateWritten;
	}

	public void setDateWritten(String dateWritten) {
		this.dateWritten = dateWritten;
	}
	
	public String getPartition() {
		return partition;
	}

	public void setPartition(String partition) {
		this.partition = partition;
	}
	
	public String getVolser() {
		return volser;
	}

	public void setVolser(String volser) {
		this.volser = volser;
	}

}
