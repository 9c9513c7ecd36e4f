package parse.sys.backup;

/**
 * POJO class representing a media client.
 *
 */
public class MediaUsageClient {

	private int deviceId;
	private String groupName;
	private String clientName;
	/**
	 * Separate from deviceId, so the client device and the owning device can differ within one
	 * record.
	 */
	private int clientDevId;
	private String tapeName;
	private String tapeLibName;
	private String barcode;
	/**
	 * Stored as a long so that large byte totals do not overflow an int.
	 */
	private long writtenBytes;
	
	/**
	 * Takes every field in one call. No field is checked, so null names and negative counts are
	 * kept exactly as given.
	 */
	public MediaUsageClient(int deviceId, String groupName, String clientName, int clientDevId, String tapeName, String tapeLibName, String barcode, long writtenBytes){
		this.deviceId = deviceId;
		this.groupName = groupName;
		this.clientName = clientName;
		this.clientDevId = clientDevId;
		this.tapeName = tapeName;
		this.tapeLibName = tapeLibName;
		this.barcode = barcode;
		this.writtenBytes = writtenBytes;
	}
	
	/**
	 * @return the deviceId
	 */
	public int getDeviceId() {
		return deviceId;
	}
	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}
	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	/**
	 * @return the clientName
	 */
	public String getClientName() {
		return clientName;
	}
	/**
	 * @param clientName the clientName to set
	 */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	
	/**
	 * @return the clientDevId
	 */
	public int getClientDevId() {
		return clientDevId;
	}

	/**
	 * @param clientDevId the clientDevId to set
	 */
	public void setClientDevId(int clientDevId) {
		this.clientDevId = clientDevId;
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
	 * @return the tapeLibName
	 */
	public String getTapeLibName() {
		return tapeLibName;
	}
	/**
	 * @param tapeLibName the tapeLibName to set
	 */
	public void setTapeLibName(String tapeLibName) {
		this.tapeLibName = tapeLibName;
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
	 * @return the writtenBytes
	 */
	public long getWrittenBytes() {
		return writtenBytes;
	}
	/**
	 * @param writtenBytes the writtenBytes to set
	 */
	public void setWrittenBytes(long writtenBytes) {
		this.writtenBytes = writtenBytes;
	}
	
}
