/*
 * Runs ifconfig -a when constructed and collects the address that follows "inet" on each output
 * line, skipping loopback.
 */
package mod.sys.backup.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class Cmd_ifconfig extends ExternalCommandImpl {
  private static Logger m_logger = Logger.getLogger(Cmd_ifconfig.class.getName());
  
  private ArrayList m_IPs;

  public Cmd_ifconfig() {
    super("/usr/sbin/ifconfig", "-a");
    // Created before exec() so that any parseLine call made during it finds the list.
    m_IPs = new ArrayList();
    exec();
  }

  public void parseLine(String line) {
    m_logger.info("ip line = "+line);
    line = line.trim();
    // The trailing space in "inet " leaves out lines that begin with "inet6".
    if (line.startsWith("inet ")) {
      //The loopback address 127.0.0.1 is always listed by ifconfig, so it is not collected.
      if (line.indexOf("127.0.0.1") < 0) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        // Discards the "inet" keyword, so the next token is the address.
        tokenizer.nextToken();
        m_IPs.add(new String(tokenizer.nextToken()));  
      } 
    }
  }
  
  public List getIPs() {
    return m_IPs; 
  }
  
  public static void main(String[] args) {
    Cmd_ifconfig ipCmd = new Cmd_ifconfig();
    List ips = ipCmd.getIPs();
    for (int x = 0; x < ips.size(); x++) {
      System.out.println("IP-->"+(String)ips.get(x));
    }
  }

}
