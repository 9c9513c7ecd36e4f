package mod.sys.backup.esilo.misc;

/**
 * Holds the MySQL connection settings plus two numeric tuning values as given; nothing is
 * validated, and every field may be null or any value.
 */
public class ESiloConfigInfo {
    String mySqlHost;
    String mySqlUsername;
    String mySqlPassword;
    String mySqlDatabase;
    String mySqlPort;
    /**
     * historyLevel and activityPollingFreq are plain longs, so they default to whatever the caller
     * passes; no range or unit is checked here.
     */
    long historyLevel;
    long activityPollingFreq;


    /**
     * Stores each argument as passed, including nulls; the port is kept as a String, so any
     * parsing to a number happens elsewhere.
     */
    public ESiloConfigInfo(String mySqlHostIn, String mySqlUsernameIn, String mySqlPasswordIn, String mySqlDatabaseIn,
                           String mySqlPortIn, long historyLevelIn, long activityPollingFreqIn) {
        mySqlHost = mySqlHostIn;
        mySqlUsername = mySqlUsernameIn;
        mySqlPassword = mySqlPasswordIn;
        mySqlDatabase = mySqlDatabaseIn;
        mySqlPort = mySqlPortIn;
        historyLevel = historyLevelIn;
        activityPollingFreq = activityPollingFreqIn;
    }


    /**
     * @return Returns the historyLevel.
     */
    public long getHistoryLevel() {
        return historyLevel;
    }


    /**
     * @return Returns the mySqlDatabase.
     */
    public String getMySqlDatabase() {
        return mySqlDatabase;
    }


    /**
     * @param mySqlDatabase The mySqlDatabase to set.
     */
    public void setMySqlDatabase(String mySqlDatabase) {
        this.mySqlDatabase = mySqlDatabase;
    }


    /**
     * @return Returns the mySqlHost.
     */
    public String getMySqlHost() {
        return mySqlHost;
    }


    /**
     * @param mySqlHost The mySqlHost to set.
     */
    public void setMySqlHost(String mySqlHost) {
        this.mySqlHost = mySqlHost;
    }


    /**
     * @return Returns the mySqlPassword.
     */
    public String getMySqlPassword() {
        return mySqlPassword;
    }


    /**
     * @param mySqlPassword The mySqlPassword to set.
     */
    public void setMySqlPassword(String mySqlPassword) {
        // The password is held in a plain String field and returned unchanged by the getter.
        this.mySqlPassword = mySqlPassword;
    }


    /**
     * @return Returns the mySqlPort.
     */
    public String getMySqlPort() {
        return mySqlPort;
    }


    /**
     * @param mySqlPort The mySqlPort to set.
     */
    public void setMySqlPort(String mySqlPort) {
        this.mySqlPort = mySqlPort;
    }


    /**
     * @return Returns the mySqlUsername.
     */
    public String getMySqlUsername() {
        return mySqlUsername;
    }


    /**
     * @param mySqlUsername The mySqlUsername to set.
     */
    public void setMySqlUsername(String mySqlUsername) {
        this.mySqlUsername = mySqlUsername;
    }


    /**
     * @return Returns the activityPollingFreq.
     */
    public long getActivityPollingFreq() {
        return activityPollingFreq;
    }


    /**
     * @param activityPollingFreq The activityPollingFreq to set.
     */
    public void setActivityPollingFreq(long activityPollingFreq) {
        this.activityPollingFreq = activityPollingFreq;
    }


    /**
     * @param historyLevel The historyLevel to set.
     */
    public void setHistoryLevel(long historyLevel) {
        this.historyLevel = historyLevel;
    }
}
