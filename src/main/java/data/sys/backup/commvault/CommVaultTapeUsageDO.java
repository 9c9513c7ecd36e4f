package data.sys.backup.commvault;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

/**
 * This is the data object for the commvault tape usage
 * information that needs to be collected per jobId
 *
 */
public class CommVaultTapeUsageDO extends DataModel implements TekObject {

	private static final long serialVersionUID = 7004611617657946288L;
	private String barcode;
	private String tapeName;
	private String tapeLibraryName;
	private String jobId;
	/**
	 * Kept as a string; CommVaultTapeUsageContainer parses it as a long, so it must hold digits
	 * only.
	 */
	private String lastWrittenTime;
	
	/**
	 * This method is used to populate the data in this object and the
	 * objects referenced by this object with the information in the passed in tekobject.
	 *
	 * @param   obj the tekobject to populate the values in this object from.
	 * @return  DataModel the data model version of this object.
	 */
	public DataModel populateFrom( TekObject obj ) {

    	DataModel dm = populate( true, obj );
		return  ( dm );
	}
	
	/**
	 * No key is given for this object.
	 */
	public String getKey() {
		return null;
	}
	/**
	 * @return the barcode
	 */
	public String getBarcode() {
		return barcode;
	}
	/**
	 * @param barcode the barcode to set
	 */
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	/**
	 * @return the tapeName
	 */
	public String getTapeName() {
		return tapeName;
	}
	/**
	 * @param tapeName the tapeName to set
	 */
	public void setTapeName(String tapeName) {
		this.tapeName = tapeName;
	}
	/**
	 * @return the tapeLibraryName
	 */
	public String getTapeLibraryName() {
		return tapeLibraryName;
	}
	/**
	 * @param tapeLibraryName the tapeLibraryName to set
	 */
	public void setTapeLibraryName(String tapeLibraryName) {
		this.tapeLibraryName = tapeLibraryName;
	}
	/**
	 * @return the jobId
	 */
	public String getJobId() {
		return jobId;
	}
	/**
	 * @param jobId the jobId to set
	 */
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	/**
	 * @return the lastWrittenTime
	 */
	public String getLastWrittenTime() {
		return lastWrittenTime;
	}
	/**
	 * @param lastWrittenTime the lastWrittenTime to set
	 */
	public void setLastWrittenTime(String lastWrittenTime) {
		this.lastWrittenTime = lastWrittenTime;
	}

}
