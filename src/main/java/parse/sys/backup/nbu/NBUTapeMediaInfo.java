/*
 * Plain holder for one tape media record, with one getter and one setter per value and no other
 * logic.
 */
package parse.sys.backup.nbu;

public class NBUTapeMediaInfo {
	
	/**
	 * Text fields start as the empty string and numbers as zero, so an unset field reads back as
	 * "" or 0 and not as null, unless a setter stored null.
	 */
	private String density = "";
	private long createTime = 0;
	private long lastReadTime = 0;
	private long lastWrittenTime = 0;
	private long expirationTime = 0;
	private long totalAmountStored = 0;
	private int numImages = 0;
	private int numUnexpiredImages = 0;
	private String retention = "";
	private String partnerID = "";
	private String status = "";
	
	public String getDensity() {
		return density;
	}
	public void setDensity(String density) {
		this.density = density;
	}
	public long getExpirationTime() {
		return expirationTime;
	}
	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}
	public long getLastReadTime() {
		return lastReadTime;
	}
	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}
	public long getLastWrittenTime() {
		return lastWrittenTime;
	}
	public void setLastWrittenTime(long lastWrittenTime) {
		this.lastWrittenTime = lastWrittenTime;
	}
	public int getNumImages() {
		return numImages;
	}
	public void setNumImages(int numImages) {
		this.numImages = numImages;
	}
	public int getNumUnexpiredImages() {
		return numUnexpiredImages;
	}
	public void setNumUnexpiredImages(int numUnexpiredImages) {
		this.numUnexpiredImages = numUnexpiredImages;
	}
	public String getPartnerID() {
		return partnerID;
	}
	public void setPartnerID(String partnerID) {
		this.partnerID = partnerID;
	}
	public String getRetention() {
		return retention;
	}
	public void setRetention(String retention) {
		this.retention = retention;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public long getTotalAmountStored() {
		return totalAmountStored;
	}
	/**
	 * The parameter is named capacity, but it sets the total amount stored, which
	 * getTotalAmountStored reads back.
	 */
	public void setTotalAmountStored(long capacity) {
		this.totalAmountStored = capacity;
	}
}
