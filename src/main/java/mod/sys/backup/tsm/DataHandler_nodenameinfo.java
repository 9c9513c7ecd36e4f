/*
 * Rewrites the first IPADDRESS property value in the parsed data to drop a trailing port, then
 * joins the data as usual.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

public class DataHandler_nodenameinfo extends DataHandler_GenericTO {
	private String CN				= "DataHandler_nodenameinfo";
	
	public DataHandler_nodenameinfo(GenericParserModule gpm, ParserMgr parserMgr,
									Callback cb, String instanceId) 
	throws ParserNotFoundException { 
		super(gpm, parserMgr, cb, "DataHandler_nodenameinfo");
		CN = CN + "(" + instanceId + ") ";
	}

    protected void handleParsedData() {
    	// Keep only the part of IPADDRESS before the first ':' and write it back
    	// into the parser data.
    	DataPath dp = m_Parser.getValueOfFirstMatching(null, "propertyValue", "property", "IPADDRESS", false);
        if (dp != null) {
        	if (dp.getValue() != null) {
        		String ipAddressWithPort = dp.getValue();
        		int colonIndex = ipAddressWithPort.indexOf(":");
        		if (colonIndex >= 0) {
        			String ipAddress = ipAddressWithPort.substring(0, colonIndex);
        			m_Parser.updateValue(dp.getRecordName(), dp.getPrimaryKeyName(), dp.getDataKeyName(), ipAddress);
        		}
        	}
        }
        
    	// Runs after the rewrite so the joined data carries the address without the port.
    	joinData();
    }
}
