package parse.sys.backup;

/**
 * Plain holder for one backup client's report fields. Every field is mutable through setters and
 * no setter validates or copies anything. Fields a constructor does not set keep the Java defaults
 * of 0, 0.0 or null.
 */
public class BackupClient {

    /**
     * Set by every constructor except the empty one, so a client built with the no-argument
     * constructor reports device id 0 until setDeviceId is called.
     */
    private int deviceId;
    private String os;
    private String clientGroup;
    private String clientName;
    private long time;
    private String jobGroupId;
    private long clientStartTime;
    private long clientEndTime;
    private long totalDuration;
    private long actualDuration;
    private String backupWindow;
    private double backedupAmount;
    private String backupType;
    private int totalExceptions;
    private String finalStatus;
    /**
     * Kept separate from deviceId; the constructor taking an int fourth argument fills this field
     * instead of clientName, which then stays null.
     */
    private int clientDevId;
    private double restoredMB;
    private String groupId;
    private int exitCode;
    /**
     * The misspelled name is part of the public getter and setter names, so renaming it changes
     * the class's API for every caller.
     */
    private String inlcudeDirectories_Succeeded;
    private String inlcudeDirectories_Failed;
    private double copiedMB;
    private double migratedMB;
    private double duplicatedMB;

    /**
     * Leaves every field at its default so it can be filled field by field through the setters.
     */
    public BackupClient() {
    }

    /**
     * Identifies a client by name; clientDevId stays 0 on this path.
     */
    public BackupClient(int deviceId, String os, String clientGroup,
            String clientName) {
        this.deviceId = deviceId;
        this.os = os;
        this.clientGroup = clientGroup;
        this.clientName = clientName;
    }

    /**
     * Identifies a client by numeric id instead of by name. This overload differs from the
     * name-based one only in the type of the fourth argument, so an int there selects it and
     * clientName stays null.
     */
    public BackupClient(int deviceId, String os, String clientGroup,
            int clientDevId) {
        this.deviceId = deviceId;
        this.os = os;
        this.clientGroup = clientGroup;
        this.clientDevId = clientDevId;
    }

    /**
     * Name-based form that also records time and jobGroupId; the start, end and duration fields
     * stay 0 until set.
     */
    public BackupClient(int deviceId, String os, String clientGroup,
            String clientName, long time, String jobGroupId) {
        this.deviceId = deviceId;
        this.os = os;
        this.clientGroup = clientGroup;
        this.clientName = clientName;
        this.time = time;
        this.jobGroupId = jobGroupId;
    }

    /**
     * @return the actualDuration
     */
    public long getActualDuration() {
        return actualDuration;
    }

    /**
     * @param actualDuration
     *            the actualDuration to set
     */
    public void setActualDuration(long actualDuration) {
        this.actualDuration = actualDuration;
    }

    /**
     * @return the backedupAmount
     */
    public double getBackedupAmount() {
        return backedupAmount;
    }

    /**
     * @param backedupAmount
     *            the backedupAmount to set
     */
    public void setBackedupAmount(double backedupAmount) {
        this.backedupAmount = backedupAmount;
    }

    /**
     * @return the backupType
     */
    public String getBackupType() {
        return backupType;
    }

    /**
     * @param backupType
     *            the backupType to set
     */
    public void setBackupType(String backupType) {
        this.backupType = backupType;
    }

    /**
     * @return the backupWindow
     */
    public String getBackupWindow() {
        return backupWindow;
    }

    /**
     * @param backupWindow
     *            the backupWindow to set
     */
    public void setBackupWindow(String backupWindow) {
        this.backupWindow = backupWindow;
    }

    /**
     * @return the clientDevId
     */
    public int getClientDevId() {
        return clientDevId;
    }

    /**
     * @param clientDevId
     *            the clientDevId to set
     */
    public void setClientDevId(int clientDevId) {
        this.clientDevId = clientDevId;
    }

    /**
     * @return the clientEndTime
     */
    public long getClientEndTime() {
        return clientEndTime;
    }

    /**
     * @param clientEndTime
     *            the clientEndTime to set
     */
    public void setClientEndTime(long clientEndTime) {
        this.clientEndTime = clientEndTime;
    }

    /**
     * @return the clientGroup
     */
    public String getClientGroup() {
        return clientGroup;
    }

    /**
     * @param clientGroup
     *            the clientGroup to set
     */
    public void setClientGroup(String clientGroup) {
        this.clientGroup = clientGroup;
    }

    /**
     * @return the clientName
     */
    public String getClientName() {
        return clientName;
    }

    /**
     * @param clientName
     *            the clientName to set
     */
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * @return the clientStartTime
     */
    public long getClientStartTime() {
        return clientStartTime;
    }

    /**
     * @param clientStartTime
     *            the clientStartTime to set
     */
    public void setClientStartTime(long clientStartTime) {
        this.clientStartTime = clientStartTime;
    }

    /**
     * @return the deviceId
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * @param deviceId
     *            the deviceId to set
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return the finalStatus
     */
    public String getFinalStatus() {
        return finalStatus;
    }

    /**
     * @param finalStatus
     *            the finalStatus to set
     */
    public void setFinalStatus(String finalStatus) {
        this.finalStatus = finalStatus;
    }

    /**
     * @return the jobGroupId
     */
    public String getJobGroupId() {
        return jobGroupId;
    }

    /**
     * @param jobGroupId
     *            the jobGroupId to set
     */
    public void setJobGroupId(String jobGroupId) {
        this.jobGroupId = jobGroupId;
    }

    /**
     * @return the os
     */
    public String getOs() {
        return os;
    }

    /**
     * @param os
     *            the os to set
     */
    public void setOs(String os) {
        this.os = os;
    }

    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }

    /**
     * @param time
     *            the time to set
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return the totalDuration
     */
    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * @param totalDuration
     *            the totalDuration to set
     */
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * @return the totalExceptions
     */
    public int getTotalExceptions() {
        return totalExceptions;
    }

    /**
     * @param totalExceptions
     *            the totalExceptions to set
     */
    public void setTotalExceptions(int totalExceptions) {
        this.totalExceptions = totalExceptions;
    }

    /**
     * @return the restoredMB
     */
    public double getRestoredMB() {
        return restoredMB;
    }

    /**
     * @param restoredMB
     *            the restoredMB to set
     */
    public void setRestoredMB(double restoredMB) {
        this.restoredMB = restoredMB;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param groupId
     *            the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the exitCode
     */
    public int getExitCode() {
        return exitCode;
    }

    /**
     * @param exitCode
     *            the exitCode to set
     */
    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    /**
     * @return the inlcudeDirectories_Succeeded
     */
    public String getInlcudeDirectories_Succeeded() {
        return inlcudeDirectories_Succeeded;
    }

    /**
     * @param inlcudeDirectories_Succeeded
     *            the inlcudeDirectories_Succeeded to set
     */
    public void setInlcudeDirectories_Succeeded(
            String inlcudeDirectories_Succeeded) {
        this.inlcudeDirectories_Succeeded = inlcudeDirectories_Succeeded;
    }

    /**
     * @return the inlcudeDirectories_Failed
     */
    public String getInlcudeDirectories_Failed() {
        return inlcudeDirectories_Failed;
    }

    /**
     * @param inlcudeDirectories_Failed
     *            the inlcudeDirectories_Failed to set
     */
    public void setInlcudeDirectories_Failed(String inlcudeDirectories_Failed) {
        this.inlcudeDirectories_Failed = inlcudeDirectories_Failed;
    }

    /**
     * @return the copiedMB
     */
    public double getCopiedMB() {
        return copiedMB;
    }

    /**
     * @param copiedMB
     *            the copiedMB to set
     */
    public void setCopiedMB(double copiedMB) {
        this.copiedMB = copiedMB;
    }

    /**
     * @return the migratedMB
     */
    public double getMigratedMB() {
        return migratedMB;
    }

    /**
     * @param migratedMB
     *            the migratedMB to set
     */
    public void setMigratedMB(double migratedMB) {
        this.migratedMB = migratedMB;
    }

    /**
     * @return the duplicatedMB
     */
    public double getDuplicatedMB() {
        return duplicatedMB;
    }

    /**
     * @param duplicatedMB the duplicatedMB to set
     */
    public void setDuplicatedMB(double duplicatedMB) {
        this.duplicatedMB = duplicatedMB;
    }

}
