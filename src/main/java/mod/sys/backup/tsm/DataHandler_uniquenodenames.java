/*
 * Passes each parsed record set straight to joinData with no filtering or rewriting; the instance
 * id only marks the log prefix.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

public class DataHandler_uniquenodenames extends
    DataHandler_GenericTO {

  private String CN = "DataHandler_uniquenodenames";

  public DataHandler_uniquenodenames(GenericParserModule gpm,
      ParserMgr parserMgr, Callback cb, String instanceId)
      throws ParserNotFoundException {
    super(gpm, parserMgr, cb, "DataHandler_uniquenodenames");
    CN = CN + "(" + instanceId + ") ";

  }

  protected void handleParsedData() {
    joinData();
  }
}
