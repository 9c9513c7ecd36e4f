/*
 * Converts the first LAST_WRITE_DATE property of a parsed record from text to epoch milliseconds,
 * then joins the record as usual.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

public class DataHandler_volumeinfo extends
   DataHandler_GenericTO {
  
  private Logger m_Logger = Logger.getLogger(DataHandler_volumeinfo.class.getName());
  private String CN = "DataHandler_volumeinfo";

  public DataHandler_volumeinfo(GenericParserModule gpm,
      ParserMgr parserMgr, Callback cb, String instanceId)
  throws ParserNotFoundException {
    super(gpm, parserMgr, cb, "DataHandler_volumeinfo");
    CN = CN + "(" + instanceId +")";
  }

  protected void handleParsedData() {
    
    DataPath dp = m_Parser.getValueOfFirstMatching(null, "propertyValue", "property", "LAST_WRITE_DATE", false);
    if(dp != null && dp.getValue() != null){
      String lastWrittenDate = dp.getValue();
      if(lastWrittenDate != null){
        // The text is parsed as yyyy-MM-dd HH:mm:ss, and the millisecond count replaces it under
        // the same record, primary key and data key.
        long writtenTime = StringUtil.getTimeFromFormat(lastWrittenDate, "yyyy-MM-dd HH:mm:ss");
        m_Parser.updateValue(dp.getRecordName(), dp.getPrimaryKeyName(), dp.getDataKeyName(),
            String.valueOf(writtenTime));
      }
    }
    
    // The join runs even when no LAST_WRITE_DATE was found, so the record is always passed on.
    joinData();
  }
}
