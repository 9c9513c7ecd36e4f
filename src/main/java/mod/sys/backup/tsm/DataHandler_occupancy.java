/*
 * Passes parsed records straight to the inherited join step without changing them; the instance id
 * only extends the CN label.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

public class DataHandler_occupancy extends DataHandler_GenericTO {
	private String CN				= "DataHandler_occupancy";
	
	public DataHandler_occupancy(GenericParserModule gpm, ParserMgr parserMgr,
									Callback cb, String instanceId) 
	throws ParserNotFoundException { 
		super(gpm, parserMgr, cb, "DataHandler_occupancy");
		CN = CN + "(" + instanceId + ") ";
	}

    protected void handleParsedData() {
    	joinData();
    }
}
