/*
 * Remembers the action of each parsed schedule so other code can look it up by schedule name.
 * handleParsedData pairs the first Action property with the first Schedule Name property in the
 * parsed data, stores them in m_actions and then joins the data. getActionFromSchedule reads that
 * map later.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataHandler_schedules extends DataHandler_GenericTO {

	private Logger			        m_Logger 			= Logger.getLogger(DataHandler_schedules.class.getName());
	private Map						m_actions;
	private String  		        CN				    = "DataHandler_schedules";

	public DataHandler_schedules(GenericParserModule gpm, ParserMgr parserMgr, Callback cb, String instanceId) 
	throws ParserNotFoundException { 
		super(gpm, parserMgr, cb, "DataHandler_schedules");
		m_actions 	= new HashMap();
		CN = CN + "(" + instanceId + ") ";
	}

    protected void handleParsedData() {
    	
    	DataPath dp = m_Parser.getValueOfFirstMatching(null, "propertyValue", "property", "Action", false);
        if (dp != null) {
        	if (dp.getValue() != null) {
        		String action = dp.getValue();
        		// A record with an Action but no Schedule Name adds nothing, and a repeated
        		// schedule name overwrites its earlier action.
        		dp = m_Parser.getValueOfFirstMatching(null, "propertyValue", "property", "Schedule Name", false);
        		if (dp != null) {
            		if (dp.getValue() != null) {
            			m_actions.put(dp.getValue(), action);
            			m_Logger.debug(CN + "Adding action -> " + action + " for Schedule -> " + dp.getValue());
            		}
        		}
        	}
        }
        
    	joinData();
    }
    
    public void printSchedulesWithAction() {
    	// The count is logged at warn level, but the individual entries only at debug level.
    	m_Logger.warn(CN + "Printing " + m_actions.size() + " schedules.....");
    	Set keys = m_actions.keySet();
    	Iterator iter = keys.iterator();
    	while (iter.hasNext()) {
    		String key = (String)iter.next();
    		m_Logger.debug(CN + "Schedule -> " + key + ", Action ->" + m_actions.get(key));
    	}
    }
    
    public String getActionFromSchedule(String scheduleName) {
    	// Falls back to "N/A" for a null or unknown name: with {"DAILY" -> "Incremental"} stored,
    	// "DAILY" returns "Incremental" and "WEEKLY" returns "N/A".
    	String action = "N/A";
    	if ((scheduleName != null) && (m_actions != null) && m_actions.containsKey(scheduleName)) {
    		action = (String)m_actions.get(scheduleName);
    		m_Logger.debug(CN+ " Got Action->" + action + " for Schedule-> "+scheduleName);   		
    	}
    	return action;
    }
}
