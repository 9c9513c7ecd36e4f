package mod.sys.backup.bakbone;

import com.tektools.datamodel.TekObject;

/**
 * Value bean for one row of the NetVault media report written by the TT_MEDIA_TEMPLATE. It holds
 * media, library, drive and last-write data in one flat record.
 */
public class NetVaultMediaTO implements TekObject {

	// Media record specific output from NetVault
	private String mediaLabel;
	/**
	 * The fields are grouped in the same order as the media template's FORMAT columns, from LABEL
	 * through INSTANCEID. Keep both in step when adding a field.
	 */
	private String mediaId;
	private String barcode;
	private String group;
	private String vendor;
	private String type;
	private String dataWritten;
	private String dataRead;
	private String status;

	// This is media library information
	private String libraryName;
	private String libraryProduct;
	private String controlServer;
	private String libraryId;
	private String libraryStatus;

	//This is data for particular media
	private String format;
	/**
	 * Dates, sizes and flags below are kept as raw report text. Any parsing or comparison is left
	 * to the caller.
	 */
	private String expiry;
	private String lastWrite;
	private String lastRead;
	private String offsiteLocation;
	private String spaceUsed;
	private String spaceLeft;
	private String reUse;
	private String readOnly;
	private String writeProtected;
	private String needsRecovery;
	private String unusable;

	//This is drive information
	private String driveName;
	private String driveId;
	private String slotPosition;
	private String slotStatus;
	private String blockSize;
	private String compression;
	private String lastCleaned;
	private String dataSinceClean;
	private String errorsSinceClean;
	private String logicalSlotPosition;
	private String writeErrors;

	//Data for last write
	private String jobId;
	private String jobInstance;

	/*
           (non-Javadoc)
           @see com.tektools.datamodel.TekObject#getKey()
           Stripping spaces off the media label to produce a unique key
         */
	public String getKey() {
		// A null mediaLabel throws NullPointerException here, so the label must be set before the
		// object is keyed. Trimming makes " A01 " and "A01" the same key.
		return mediaLabel.trim();
	}

	/**
	 * @return the barcode
	 */
	public final String getBarcode() {
		return barcode;
	}

	/**
	 * @param barcode the barcode to set
	 */
	public final void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * @return the blockSize
	 */
	public final String getBlockSize() {
		return blockSize;
	}

	/**
	 * @param blockSize the blockSize to set
	 */
	public final void setBlockSize(String blockSize) {
		this.blockSize = blockSize;
	}

	/**
	 * @return the compression
	 */
	public final String getCompression() {
		return compression;
	}

	/**
	 * @param compression the compression to set
	 */
	public final void setCompression(String compression) {
		this.compression = compression;
	}

	/**
	 * @return the controlServer
	 */
	public final String getControlServer() {
		return controlServer;
	}

	/**
	 * @param controlServer the controlServer to set
	 */
	public final void setControlServer(String controlServer) {
		this.controlServer = controlServer;
	}

	/**
	 * @return the dataRead
	 */
	public final String getDataRead() {
		return dataRead;
	}

	/**
	 * @param dataRead the dataRead to set
	 */
	public final void setDataRead(String dataRead) {
		this.dataRead = dataRead;
	}

	/**
	 * @return the dataSinceClean
	 */
	public final String getDataSinceClean() {
		return dataSinceClean;
	}

	/**
	 * @param dataSinceClean the dataSinceClean to set
	 */
	public final void setDataSinceClean(String dataSinceClean) {
		this.dataSinceClean = dataSinceClean;
	}

	/**
	 * @return the dataWritten
	 */
	public final String getDataWritten() {
		return dataWritten;
	}

	/**
	 * @param dataWritten the dataWritten to set
	 */
	public final void setDataWritten(String dataWritten) {
		this.dataWritten = dataWritten;
	}

	/**
	 * @return the driveId
	 */
	public final String getDriveId() {
		return driveId;
	}

	/**
	 * @param driveId the driveId to set
	 */
	public final void setDriveId(String driveId) {
		this.driveId = driveId;
	}

	/**
	 * @return the driveName
	 */
	public final String getDriveName() {
		return driveName;
	}

	/**
	 * @param driveName the driveName to set
	 */
	public final void setDriveName(String driveName) {
		this.driveName = driveName;
	}

	/**
	 * @return the errorsSinceClean
	 */
	public final String getErrorsSinceClean() {
		return errorsSinceClean;
	}

	/**
	 * @param errorsSinceClean the errorsSinceClean to set
	 */
	public final void setErrorsSinceClean(String errorsSinceClean) {
		this.errorsSinceClean = errorsSinceClean;
	}

	/**
	 * @return the expiry
	 */
	public final String getExpiry() {
		return expiry;
	}

	/**
	 * @param expiry the expiry to set
	 */
	public final void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	/**
	 * @return the format
	 */
	public final String getFormat() {
		return format;
	}

	/**
	 * @param format the format to set
	 */
	public final void setFormat(String format) {
		this.format = format;
	}

	/**
	 * @return the group
	 */
	public final String getGroup() {
		return group;
	}

	/**
	 * @param group the group to set
	 */
	public final void setGroup(String group) {
		this.group = group;
	}

	/**
	 * @return the jobId
	 */
	public final String getJobId() {
		return jobId;
	}

	/**
	 * @param jobId the jobId to set
	 */
	public final void setJobId(String jobId) {
		this.jobId = jobId;
	}

	/**
	 * @return the jobInstance
	 */
	public final String getJobInstance() {
		return jobInstance;
	}

	/**
	 * @param jobInstance the jobInstance to set
	 */
	public final void setJobInstance(String jobInstance) {
		this.jobInstance = jobInstance;
	}

	/**
	 * @return the lastCleaned
	 */
	public final String getLastCleaned() {
		return lastCleaned;
	}

	/**
	 * @param lastCleaned the lastCleaned to set
	 */
	public final void setLastCleaned(String lastCleaned) {
		this.lastCleaned = lastCleaned;
	}

	/**
	 * @return the lastRead
	 */
	public final String getLastRead() {
		return lastRead;
	}

	/**
	 * @param lastRead the lastRead to set
	 */
	public final void setLastRead(String lastRead) {
		this.lastRead = lastRead;
	}

	/**
	 * @return the lastWrite
	 */
	public final String getLastWrite() {
		return lastWrite;
	}

	/**
	 * @param lastWrite the lastWrite to set
	 */
	public final void setLastWrite(String lastWrite) {
		this.lastWrite = lastWrite;
	}

	/**
	 * @return the libraryId
	 */
	public final String getLibraryId() {
		return libraryId;
	}

	/**
	 * @param libraryId the libraryId to set
	 */
	public final void setLibraryId(String libraryId) {
		this.libraryId = libraryId;
	}

	/**
	 * @return the libraryName
	 */
	public final String getLibraryName() {
		return libraryName;
	}

	/**
	 * @param libraryName the libraryName to set
	 */
	public final void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	/**
	 * @return the libraryProduct
	 */
	public final String getLibraryProduct() {
		return libraryProduct;
	}

	/**
	 * @param libraryProduct the libraryProduct to set
	 */
	public final void setLibraryProduct(String libraryProduct) {
		this.libraryProduct = libraryProduct;
	}

	/**
	 * @return the libraryStatus
	 */
	public final String getLibraryStatus() {
		return libraryStatus;
	}

	/**
	 * @param libraryStatus the libraryStatus to set
	 */
	public final void setLibraryStatus(String libraryStatus) {
		this.libraryStatus = libraryStatus;
	}

	/**
	 * @return the logicalSlotPosition
	 */
	public final String getLogicalSlotPosition() {
		return logicalSlotPosition;
	}

	/**
	 * @param logicalSlotPosition the logicalSlotPosition to set
	 */
	public final void setLogicalSlotPosition(String logicalSlotPosition) {
		this.logicalSlotPosition = logicalSlotPosition;
	}

	/**
	 * @return the mediaId
	 */
	public final String getMediaId() {
		return mediaId;
	}

	/**
	 * @param mediaId the mediaId to set
	 */
	public final void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	/**
	 * @return the mediaLabel
	 */
	public final String getMediaLabel() {
		return mediaLabel;
	}

	/**
	 * @param mediaLabel the mediaLabel to set
	 */
	public final void setMediaLabel(String mediaLabel) {
		this.mediaLabel = mediaLabel;
	}

	/**
	 * @return the needsRecovery
	 */
	public final String getNeedsRecovery() {
		return needsRecovery;
	}

	/**
	 * @param needsRecovery the needsRecovery to set
	 */
	public final void setNeedsRecovery(String needsRecovery) {
		this.needsRecovery = needsRecovery;
	}

	/**
	 * @return the offsiteLocation
	 */
	public final String getOffsiteLocation() {
		return offsiteLocation;
	}

	/**
	 * @param offsiteLocation the offsiteLocation to set
	 */
	public final void setOffsiteLocation(String offsiteLocation) {
		this.offsiteLocation = offsiteLocation;
	}

	/**
	 * @return the readOnly
	 */
	public final String getReadOnly() {
		return readOnly;
	}

	/**
	 * @param readOnly the readOnly to set
	 */
	public final void setReadOnly(String readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * @return the reUse
	 */
	public final String getReUse() {
		return reUse;
	}

	/**
	 * @param reUse the reUse to set
	 */
	public final void setReUse(String reUse) {
		this.reUse = reUse;
	}

	/**
	 * @return the slotPosition
	 */
	public final String getSlotPosition() {
		return slotPosition;
	}

	/**
	 * @param slotPosition the slotPosition to set
	 */
	public final void setSlotPosition(String slotPosition) {
		this.slotPosition = slotPosition;
	}

	/**
	 * @return the slotStatus
	 */
	public final String getSlotStatus() {
		return slotStatus;
	}

	/**
	 * @param slotStatus the slotStatus to set
	 */
	public final void setSlotStatus(String slotStatus) {
		this.slotStatus = slotStatus;
	}

	/**
	 * @return the spaceLeft
	 */
	public final String getSpaceLeft() {
		return spaceLeft;
	}

	/**
	 * @param spaceLeft the spaceLeft to set
	 */
	public final void setSpaceLeft(String spaceLeft) {
		this.spaceLeft = spaceLeft;
	}

	/**
	 * @return the spaceUsed
	 */
	public final String getSpaceUsed() {
		return spaceUsed;
	}

	/**
	 * @param spaceUsed the spaceUsed to set
	 */
	public final void setSpaceUsed(String spaceUsed) {
		this.spaceUsed = spaceUsed;
	}

	/**
	 * @return the status
	 */
	public final String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public final void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the type
	 */
	public final String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public final void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the unusable
	 */
	public final String getUnusable() {
		return unusable;
	}

	/**
	 * @param unusable the unusable to set
	 */
	public final void setUnusable(String unusable) {
		this.unusable = unusable;
	}

	/**
	 * @return the vendor
	 */
	public final String getVendor() {
		return vendor;
	}

	/**
	 * @param vendor the vendor to set
	 */
	public final void setVendor(String vendor) {
		this.vendor = vendor;
	}

	/**
	 * @return the writeErrors
	 */
	public final String getWriteErrors() {
		return writeErrors;
	}

	/**
	 * @param writeErrors the writeErrors to set
	 */
	public final void setWriteErrors(String writeErrors) {
		this.writeErrors = writeErrors;
	}

	/**
	 * @return the writeProtected
	 */
	public final String getWriteProtected() {
		return writeProtected;
	}

	/**
	 * @param writeProtected the writeProtected to set
	 */
	public final void setWriteProtected(String writeProtected) {
		this.writeProtected = writeProtected;
	}

}
