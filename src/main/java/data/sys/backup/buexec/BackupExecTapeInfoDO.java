/*
 * Holds one Backup Exec tape's descriptive fields as a data object that can be keyed and filled
 * from another parsed object of the same type. Every attribute except the written byte count is
 * kept as text, so nothing is parsed or checked here. Callers read and write through the plain
 * accessors, use getKey to identify the tape, and call populateFrom to copy a parsed instance's
 * values into this one.
 */
package data.sys.backup.buexec;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import org.apache.log4j.Logger;

public class BackupExecTapeInfoDO extends DataModel implements
		TekObject {
	
	private static final long serialVersionUID = -3347015082037920623L;

	private static final String CN = "BackupExecTapeInfoDO";
	
	private static Logger m_Logger = Logger.getLogger(BackupExecTapeInfoDO.class);
	
	
	/**
	 * All text fields start as null and stay null unless a setter or populateFrom assigns them.
	 */
	private String tapeName = null;
	private String tapeId = null;
	private String tapeDriveName = null;
	private String tapeLibraryName = null;
	private String barcode = null;
	private String mediaType = null;
	private String pool = null;
	private String mounts = null;
	private String creationTime = null;
	private String lastWrittenTime = null;
	private String expirationTime = null;
	private String slot = null;
	private String location = null;
	private String status = null;
	/**
	 * Byte count held as a double, 0 until set.
	 */
	private double writtenBytes = 0;
	
	/**
	 * Returns the key of this tape entry
	 * @return Key of the tape
	 */
	public String getKey(){
		// Joins the tape name, a pipe, then the drive and library names with nothing between them;
		// e.g. tape "T1", drive "D1", library "L1" gives "T1|D1L1". String concatenation turns an
		// unset field into the text "null", so a tape with no drive or library yields
		// "T1|nullnull".
		return tapeName + "|" + tapeDriveName + tapeLibraryName;
	}
	
	/**
	 * Method to copy all to-be-inserted data fields from a parsed BackupExecTapeInfoDO 
	 * object to this BackupExecTapeInfoDO object.
	 * 
	 * @param obj Parsed TekObject
	 * @return DataModel
	 */
	public DataModel populateFrom(TekObject obj){
		final String logPrefix = "BackupExecTapeInfoDO.populateFrom()->";
		
		if(obj instanceof BackupExecTapeInfoDO){
			BackupExecTapeInfoDO backupExecTapeInfoDO = (BackupExecTapeInfoDO)obj;
			// Hands this object and the parsed one to the inherited copyProperties; only a
			// same-type source reaches this call.
			copyProperties(this, backupExecTapeInfoDO);
		}else{
			// Any other type is only logged at info level; the fields stay unchanged and this
			// object is still returned.
			m_Logger.info("BackupExecTapeInfoDO.populateFrom()-> Received unexpected TekObject");
		}
		
		return this;
	}

	public String getTapeName() {
		return tapeName;
	}

	public void setTapeName(String tapeName) {
		this.tapeName = tapeName;
	}

	public String getTapeId() {
		return tapeId;
	}

	public void setTapeId(String tapeId) {
		this.tapeId = tapeId;
	}

	public String getTapeDriveName() {
		return tapeDriveName;
	}

	public void setTapeDriveName(String tapeDriveName) {
		this.tapeDriveName = tapeDriveName;
	}

	public String getTapeLibraryName() {
		return tapeLibraryName;
	}

	public void setTapeLibraryName(String tapeLibraryName) {
		this.tapeLibraryName = tapeLibraryName;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getPool() {
		return pool;
	}

	public void setPool(String pool) {
		this.pool = pool;
	}

	public String getMounts() {
		return mounts;
	}

	public void setMounts(String mounts) {
		this.mounts = mounts;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public String getLastWrittenTime() {
		return lastWrittenTime;
	}

	public void setLastWrittenTime(String lastWrittenTime) {
		this.lastWrittenTime = lastWrittenTime;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getSlot() {
		return slot;
	}

	public void setSlot(String slot) {
		this.slot = slot;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getWrittenBytes() {
		return writtenBytes;
	}

	public void setWrittenBytes(double writtenBytes) {
		this.writtenBytes = writtenBytes;
	}
	
	
	
}
