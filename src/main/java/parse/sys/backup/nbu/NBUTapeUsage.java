/*
 * Mutable record of one tape-usage entry: device and job ids, client, policy, tape, library and
 * drive names, a client device id, a time and a written size, each read and replaced through its
 * own getter and setter. No method checks or derives a value, so every field keeps its initial
 * default until its setter runs.
 */
package parse.sys.backup.nbu;

public class NBUTapeUsage
{
    /**
     * Ids start at -1 and names at the empty string rather than null, so a caller can compare
     * against -1 or empty to see which fields no setter has filled.
     */
    private int deviceId = -1;
    private int jobid = -1;
    private String client = "";
    private String policy = "";
    private String tapeName = "";
    private String tapeLibraryName = "";
    private String tapeDriveName = "";
    private int clientDevId = -1;
    /**
     * Time starts at 0 and written size at 0.0; no unit is fixed for either here.
     */
    private long time = 0L;
    private double writtenSize = 0.0;

    public String getClient() {
        return this.client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public int getClientDevId() {
        return this.clientDevId;
    }

    public void setClientDevId(int clientDevId) {
        this.clientDevId = clientDevId;
    }

    public int getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getJobid() {
        return this.jobid;
    }

    public void setJobid(int jobid) {
        this.jobid = jobid;
    }

    public String getPolicy() {
        return this.policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getTapeLibraryName() {
        return this.tapeLibraryName;
    }

    public void setTapeLibraryName(String tapeLibraryName) {
        this.tapeLibraryName = tapeLibraryName;
    }

    public String getTapeName() {
        return this.tapeName;
    }

    public void setTapeName(String tapeName) {
        this.tapeName = tapeName;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getWrittenSize() {
        return this.writtenSize;
    }

    public void setWrittenSize(double writtenSize) {
        this.writtenSize = writtenSize;
    }

    public String getTapeDriveName() {
        return this.tapeDriveName;
    }

    public void setTapeDriveName(String tapeDriveName) {
        this.tapeDriveName = tapeDriveName;
    }
}
