/*
 * Parses daemon log lines by cutting away the text before a recognised time field, or a leading
 * asterisk when none is found, and then handing the rest to the LogFileParser base. prepareParsing
 * gives the base parser a single element description.
 */
package mod.sys.backup.legato;

import java.io.File;
import java.util.Vector;

public class DaemonLogParser extends LogFileParser {
  private String      currentCmd_ = null;
  private String      currentSrv_ = null;
  /**
   * Static, so every instance shares this scratch buffer; parseInputLine clears it at the start of
   * each call.
   */
  private static Vector outputBuffer_ = new java.util.Vector();
  
  public DaemonLogParser(File f, int lineNumber, boolean firstTime) {
    super(f, lineNumber, firstTime);
  }

  public void prepareParsing() {
    elements_ = new Vector();
    LogDefElement logMsgEle = new LogDefElement(false, 4);
    elements_.addElement(logMsgEle);
  }
  
  public void parseInputLine(String lineIn) {
    outputBuffer_.removeAllElements();
    // A result of -1 takes the trim-and-strip path; any other value is used as the start index of
    // the text passed to the base parser.
    int posi = findTimeField(lineIn, outputBuffer_);
    String strIn;
    if (posi == -1) {
      strIn = lineIn.trim();
      // Only one leading asterisk is removed, and only after trimming, so "  *msg" becomes "msg".
      if (strIn.startsWith("*")) {
        strIn = strIn.substring(1);
      }
      super.parseInputLine(strIn);
    }
    else {
      strIn = lineIn.substring(posi);
      super.parseInputLine(strIn);
    }
  }

  public static void main(String[] args) {
    Vector outputBuffer = new Vector();
    DaemonLogParser simpleParser = new DaemonLogParser(new File("E:\\work\\java\\RMAgent\\tst"), 0, false);
    simpleParser.readFile();
  }

}
