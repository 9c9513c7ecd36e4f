/*
 * Runs the hostname command when constructed and keeps its output line, trimmed, as the host name.
 */
package mod.sys.backup.util;

public class Cmd_Hostname extends ExternalCommandImpl {
  public static final String CMD = "hostname";
  private String m_Hostname;
  
  public Cmd_Hostname() {
    super(CMD, null);
    exec();
  }
  public void parseLine(String line) {
    if (line != null) {
      // Each non-null line replaces the previous value, so the last line read wins.
      m_Hostname = line.trim();
    }
  }

  public String getHostname() {
    return m_Hostname;
  }
}
