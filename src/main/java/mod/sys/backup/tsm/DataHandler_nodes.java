/*
 * Collects node names from parsed node records and can also pick out the names that match a
 * configured pattern. Each call to handleParsedData reads the first NODE_NAME property and adds it
 * once to the all-nodes list. When automatic client association is enabled for the instance, the
 * name is tested against the instance's pattern and matches are recorded in m_oracleClients. In
 * that case the parsed NODE_NAME is also replaced with the result of BackupUtil.appendClientIP
 * before the data is joined. Callers read the collected names through getAllNodes and
 * getOracleClients.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class DataHandler_nodes extends DataHandler_GenericTO {

	private Logger			        m_Logger 			= Logger.getLogger(DataHandler_nodes.class.getName());
	private String  		        CN					= "DataHandler_nodes";
	/**
	 * Used as a set: each key and its value are the same node name, so a repeated node is stored
	 * once.
	 */
	private Map										m_oracleClients;
    private ArrayList                               m_allNodes;
	private TSMInstance 							m_TsmInstance;

	public DataHandler_nodes(GenericParserModule gpm, ParserMgr parserMgr,Callback cb, String instanceId,TSMInstance tsmInstance) 
	throws ParserNotFoundException { 
		super(gpm, parserMgr, cb, "DataHandler_nodes");
		CN = CN +"(" + instanceId + ") ";
		m_oracleClients = new HashMap();
        m_allNodes      = new ArrayList();
		m_TsmInstance = tsmInstance;
		m_Logger.info(CN +" inside constructors of DataHandler_nodes: ");
	}
	
    protected void handleParsedData() {
    	
    	DataPath dp = m_Parser.getValueOfFirstMatching(null, "propertyValue", "property", "NODE_NAME", false);
    	if (dp != null) {
    		if (dp.getValue() != null) {
    			String nodeName = dp.getValue();
    			m_Logger.info(CN + " Inside handle parsed Data for nodeName :" + nodeName);
                // Add every node to the all nodes list
                if(!m_allNodes.contains(nodeName)){
                    m_Logger.info(CN + " Adding nodeName to the All Nodes list :" + nodeName);
                    m_allNodes.add(nodeName);
                }
    			if(m_TsmInstance.getAutomaticOracleClientAssociation()) {
    				String pattern = m_TsmInstance.getAutomaticOracleClientPattern();
    				// The pattern is compiled on every call; a pattern that fails to compile
    				// throws PatternSyntaxException out of this method.
    				Pattern groupPattern = Pattern.compile(pattern);						
					Matcher matcher = groupPattern.matcher(nodeName);
					if (matcher.find()) {
					   // groupCount counts the capturing groups in the pattern itself, not in the
					   // matched text, so "(db)\\d+" gives 1 for every node it matches.
					   int nCount  = matcher.groupCount();
					   m_Logger.info(CN+" nCount -> " + nCount);
					   
					   if (nCount == 1) {  // Only a pattern with exactly one group is accepted.
					        m_oracleClients.put(nodeName, nodeName);
					        m_Logger.info(CN + " Adding nodeName to oracle Client list -> "+nodeName +" for pattern :"+pattern);
					   }
					   else
					       m_Logger.info(CN + " Adding nodeName to oracle Client list because nCount!=1 -> "+nodeName +" for pattern :"+pattern);
					}
	    			else 
	    				m_Logger.info(CN + " not Adding nodeName to oracle Client list because matcher.find() == false-> "+nodeName +" for pattern :"+pattern);
	    			// Adding ipaddress to the client name
	                String nodeNameWithIP = BackupUtil.appendClientIP(nodeName);
	    			// Only reached with automatic association on; otherwise the parsed NODE_NAME
	    			// is joined unchanged.
	    			m_Parser.updateValue(dp.getRecordName(), dp.getPrimaryKeyName(), dp.getDataKeyName(), nodeNameWithIP);
    			}
    		}
    	}
    	joinData();
    }
    
    public void printOracleClients() {
    	m_Logger.warn(CN  + "Printing " + m_oracleClients.size() + " oracle clients.....");
    	Set keys = m_oracleClients.keySet();
    	Iterator iter = keys.iterator();
    	while (iter.hasNext()) {
    		String key = (String)iter.next();
    		m_Logger.debug(CN+ "Oracle Client -> " + key);
    	}
    }

	public Map getOracleClients() {
		return m_oracleClients;
	}

    public ArrayList getAllNodes() {
        return m_allNodes;
    }

    public void setAllNodes(ArrayList m_allNodes) {
        this.m_allNodes = m_allNodes;
    }
	
}
