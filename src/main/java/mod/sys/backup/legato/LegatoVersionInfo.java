package mod.sys.backup.legato;

/**
 * Holds the name and version of one backup server. The version stays null until
 * setBackupServerVersion is called.
 */
public class LegatoVersionInfo {
  public String backupServerName = null;;
  public String backupServerVersion = null;
  
  public LegatoVersionInfo(String serverName) {
    backupServerName = serverName;
  }
  
  /**
   * Prints the name and then the version, each followed by a newline. An unset value prints as the
   * text "null".
   */
  public String toString()  {
    StringBuffer sb = new StringBuffer();
    sb.append(backupServerName );
    sb.append('\n');
    sb.append(backupServerVersion );
    sb.append('\n');
    return sb.toString();
  }

  /**
   * @return Returns the backupServerName.
   */
  public String getBackupServerName() {
    return backupServerName;
  }
  /**
   * @param backupServerName The backupServerName to set.
   */
  public void setBackupServerName(String backupServerName) {
    this.backupServerName = backupServerName;
  }
  /**
   * @return Returns the backupServerVersion.
   */
  public String getBackupServerVersion() {
    return backupServerVersion;
  }
  /**
   * @param backupServerVersion The backupServerVersion to set.
   */
  public void setBackupServerVersion(String backupServerVersion) {
    this.backupServerVersion = backupServerVersion;
  }
}
