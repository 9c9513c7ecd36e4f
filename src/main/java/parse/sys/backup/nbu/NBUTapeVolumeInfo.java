/*
 * Mutable record of one tape volume's attributes: media type, creation, first-mount, last-mount
 * and assignment times, mount count and mount limit, volume group and pool, and robot type,
 * number, slot and control host. Every field has a plain getter and setter with no validation, so
 * values stay at their defaults until set.
 */
package parse.sys.backup.nbu;

public class NBUTapeVolumeInfo
{
    /**
     * Text fields start as empty strings and time and count fields as 0, so an unset value reads
     * as empty or zero rather than null.
     */
    private String mediaType = "";
    private long creationTime = 0L;
    private long firstMount = 0L;
    private long lastMounted = 0L;
    private long mounts = 0L;
    /**
     * maxMounts is a long initialised from the int literal 0, which widens to 0L, so it starts the
     * same as the other long counters.
     */
    private long maxMounts = 0;
    private String vgroup = "";
    private String vpool = "";
    private long assignedTime = 0L;
    private String robotType = "";
    /**
     * Robot number and slot start at -1, unlike the long fields, so a value of 0 stays
     * distinguishable from one that was never set.
     */
    private int robotNumber = -1;
    private int robotSlot = -1;
    private String robotControlHost = "";

    public long getAssignedTime() {
        return this.assignedTime;
    }

    public void setAssignedTime(long assignedTime) {
        this.assignedTime = assignedTime;
    }

    public long getCreationTime() {
        return this.creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getFirstMount() {
        return this.firstMount;
    }

    public void setFirstMount(long firstMount) {
        this.firstMount = firstMount;
    }

    public long getLastMounted() {
        return this.lastMounted;
    }

    public void setLastMounted(long lastMounted) {
        this.lastMounted = lastMounted;
    }

    public long getMounts() {
        return this.mounts;
    }

    public void setMounts(long mounts) {
        this.mounts = mounts;
    }

    public String getMediaType() {
        return this.mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getRobotControlHost() {
        return this.robotControlHost;
    }

    public void setRobotControlHost(String robotControlHost) {
        this.robotControlHost = robotControlHost;
    }

    public int getRobotNumber() {
        return this.robotNumber;
    }

    public void setRobotNumber(int robotNumber) {
        this.robotNumber = robotNumber;
    }

    public int getRobotSlot() {
        return this.robotSlot;
    }

    public void setRobotSlot(int robotSlot) {
        this.robotSlot = robotSlot;
    }

    public String getRobotType() {
        return this.robotType;
    }

    public void setRobotType(String robotType) {
        this.robotType = robotType;
    }

    public String getVgroup() {
        return this.vgroup;
    }

    public void setVgroup(String vgroup) {
        this.vgroup = vgroup;
    }

    public long getMaxMounts() {
        return this.maxMounts;
    }

    public void setMaxMounts(long maxMounts) {
        this.maxMounts = maxMounts;
    }

    public String getVpool() {
        return this.vpool;
    }

    public void setVpool(String vpool) {
        this.vpool = vpool;
    }

}
