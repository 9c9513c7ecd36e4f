package mod.sys.backup.arcserve;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

import data.sys.backup.BuModuleConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * This is the DataHandler Class which handles the caumac output on Windows
 * systems 
 */

public class DataHandler_ActivityLog_Windows extends DataHandler_ActivityLog_Generic implements BuModuleConstants, ArcServeConstants,
	ARCserveLogConstants {

    private static final Logger m_Logger = Logger.getLogger(DataHandler_ActivityLog_Windows.class.getName());

    private static final String CN = "DH_AL_Windows";

    /**
     * Required fields which need to be kept in parser when all data needs to be
     * removed from parser
     */
    private static final String[] m_DksToKeepInParser = { "exceptionTime", "exceptionId", "exceptionMessage", 
    	"groupName" };

    public DataHandler_ActivityLog_Windows(GenericParserModule gpm, ParserMgr parserMgr, Callback cb)
    throws ParserNotFoundException {

	super(gpm, parserMgr, cb, "DataHandler_ActivityLog_Windows");

    } // end constructor
    

    /**
     * This method handles the parsed data and calls handleMissedNodesVol() if missedNodeIndicator
     * is present in the caumac output
     */
    protected void handleParsedData () {
	
	String logPrefix = CN + "handleParsedData():";
	/* Check is their is a missed node in the log */
	DataPath dpMissedNodeIndicator = m_Parser.getValue("missedNodeIndicator");
	DataPath dpMissedJobId = m_Parser.getValueOfFirstNonNull(null,"missedJobId");
	
	boolean isMissedNodeDataPresent = true;
	
	
	// A missed job id without the indicator means the missed node records cannot be trusted, so
	// only exception and group data are kept.
	if ( ( dpMissedJobId != null ) && ( dpMissedNodeIndicator == null ) ) {
		
		m_Parser.removeAllDataExceptFor(m_DksToKeepInParser);
		if (m_Logger.isDebugEnabled()) {
	    m_Logger.debug(logPrefix + " Missed Node Indicator was not found."
				    + "Removed all data except for exception data");
	    m_Parser.printData();
		}
		isMissedNodeDataPresent = false;		 
		
	}
	

	/* check in m_JobInfoMap whether job id exists corresponding to m_Parser missedJobId */
	
    String jobIdParam =  super.getJobId(); 
    // Both sides are trimmed before comparing, so surrounding whitespace in either id never causes
    // a mismatch.
    jobIdParam = jobIdParam.trim();
    
    boolean isJobIdEqual = false;
    	
	if ( isMissedNodeDataPresent && dpMissedJobId != null && dpMissedJobId.getValue() != null ) {
	    	
	
		String missedJobId = dpMissedJobId.getValue();
		missedJobId = missedJobId.trim();
		if  ( missedJobId.equals(jobIdParam) ) {
			isJobIdEqual = true;
		}
		m_Logger.debug(logPrefix + " missedJobId: " + missedJobId +  " jobIdParam: " + jobIdParam +  " isJobIdEqual: " + isJobIdEqual ) ;
		if ( isJobIdEqual ) {
	    	
    		/* Need to handle failed sessions as well */
    		DataHandler_JobList_Generic.JobInfo jobInfo = (DataHandler_JobList_Generic.JobInfo)m_JobInfoMap.get(missedJobId);
    		// Missed nodes are only handled as failed sessions when the job was canceled
    		if ( jobInfo.getJobStatus().equals("Canceled") || jobInfo.getJobStatus().equals("Cancelled") ) {
    			handleMissedNodesVol(); 
    		}
    		else {
    			m_Logger.info(CN +  ".handleParsedData(): Did not handle missed data as the Job status was not canceled. Job Id: " + jobInfo.getJobId() + " Job Status: " + jobInfo.getJobStatus());
    		}
    		
    		// The primary key map of the missed job record is dropped here, after any failed
    		// sessions were added, whether or not the status was canceled.
    		m_Parser.removePkMapForRecord(dpMissedJobId.getRecordName(), dpMissedJobId.getPrimaryKeyName());
    	}
	}
    	
    	DataPath dpGroupName = m_Parser.getValue("groupName");
    	if ( dpGroupName != null && dpGroupName.getValue() != null ) {
    		String groupName = dpGroupName.getValue();
    		// Only the part before the first dot is compared, so a group name of "123.4" matches
    		// job id "123".
    		if ( groupName.indexOf(".") != -1) {	
    			groupName = groupName.substring(0,groupName.indexOf(".")).trim();
    		}
    		if ( groupName.equals(jobIdParam) ) {
 	    		isJobIdEqual = true;
 	    	}
    		m_Logger.debug("groupName: " + groupName + " jobIdParam: " + jobIdParam +  " isJobIdEqual: " + isJobIdEqual ) ;
    		
    	}
    	
    	// Data for another job is discarded, but only while the parser is still running.
    	if ( (!isJobIdEqual) && (!m_Parser.isParserFinished()) ) {
    		m_Logger.debug(logPrefix + " Job Id from activity log not equal to Job Id parameter, will remove data");
    		m_Parser.removeAllData();
    	}
    	
    	else {
    		 super.handleParsedData(); 
    	}
    	

     
    } // end handleParsedData() method
    
  
    /**
     * set the m_JobInfoMap in this class 
     */
    public void setJobInfoMap(Map jobInfoMap) {
    	m_JobInfoMap = jobInfoMap;	
    }
    
    /**
	 * This function is called to handle the missed nodes reported in the
	 * caumac
	 */
	private void handleMissedNodesVol() {

		String logPrefix = CN + ".handleMissedNodesVol():";

		// Every missed node volume entry across all primary keys of the missed node record is
		// collected.
		DataPath [] dpMissedNodeVolArry = m_Parser.getValueForAllPKs(
				"arcserve_missed_node_info", "missedNodeVolName");
		
		DataPath dpJobID = m_Parser.getValueOfFirstNonNull(null, "missedJobId");
		
		String missedJobId = ""; 
		if ( dpJobID != null && dpJobID.getValue() != null ) {
			missedJobId = dpJobID.getValue().trim();
		}

		String clientNameWithIP = "";
    	String volume = "";
    	// Volumes of each missed client, keyed by client name with IP
    	Map missedNodeMap = new HashMap();
       	String[] missedNodeVolArry;

		if ( dpMissedNodeVolArry != null && dpMissedNodeVolArry.length > 0 ) {
	      	
			for (int i = 0; i < dpMissedNodeVolArry.length; i++) {
				
		    	// A null entry ends the loop just like an interrupt does, so entries after it are
		    	// not read.
		    	if ( dpMissedNodeVolArry[i] == null ||
		    			dpMissedNodeVolArry[i].getValue() == null ||
		    			Thread.currentThread().isInterrupted() ) {
		    		m_Logger.info(CN +  ".handleMissedNodesVol(): Thread was interrupted, will exit!");
		    		break;
		    	}

		    	String missedNodeVolStr = dpMissedNodeVolArry[i].getValue();
		    	
		    	missedNodeVolArry = extractMissedNodeVolume(missedNodeVolStr);
		    	clientNameWithIP = missedNodeVolArry[0];
		    	volume = missedNodeVolArry[1];
		    	
		    	// Volumes are merged per client. For example, entries "C$", "" and "D$" for one
		    	// client give "C$,D$"; an empty volume is replaced by the first non-empty one and
		    	// is otherwise ignored.
		    	if ( !missedNodeMap.containsKey(clientNameWithIP) ) {
		    		missedNodeMap.put(clientNameWithIP, volume );
		    	}
		    	else {
		    		String missedVol = (String)missedNodeMap.get(clientNameWithIP);
		    		if ( missedVol.equals("")) {
		    			missedNodeMap.put(clientNameWithIP, volume );
		    		}
		    		else if (!volume.equals("")) {
		    			StringBuffer volumeBufr = new StringBuffer(missedVol);
		    			volumeBufr.append(",");
		    			volumeBufr.append(volume);
		    			missedNodeMap.put(clientNameWithIP, volumeBufr.toString() ); 
		    		}
		    	}

			}
		}

		/**
		 * All missed nodes are now stored in a map. Remove all the data from
		 * the parser as failed session info objects will be created from the
		 * map. If we don't remove the data, it will be persisted in the parser
		 * multiple times!
		 */
		m_Parser.removeAllData();
		
		// Every missed node gets session id "0", so the client name alone keeps the primary keys
		// apart within one job.
		String sessionID = "0";
		String pkToUse = "";

		/**
		 * Add each missed node as a failed session to the parser, using a PK
		 * made of the job id, the session id and the client name.
		 */
		

		Set keySet = missedNodeMap.keySet();
		Iterator iter = keySet.iterator();
		while ( iter.hasNext() && !Thread.currentThread().isInterrupted() ) {
			
			String key = (String)iter.next();
			String volumes = (String)missedNodeMap.get(key);
			// Primary key layout: job id, session id and client, joined by "|", for example
			// "42|0|node1#tt#ip".
			pkToUse = missedJobId + "|" + sessionID + "|" + key;
			DataHandler_JobList_Generic.JobInfo jobInfo = (DataHandler_JobList_Generic.JobInfo) m_JobInfoMap.get(missedJobId);
			// Start and end times are passed on as millisecond strings taken from the job list,
			// not from the activity log.
			String jobStartTime = Long.toString(jobInfo.getJobStartTime());
			String jobEndTime = Long.toString(jobInfo.getJobEndTime());
			SessionDetails fsDetails = new SessionDetails(sessionID, key, volumes,
					pkToUse, missedJobId, jobStartTime, jobEndTime);
			
			addFailedSessionToParser(fsDetails);
			
			
			setFailedSessionFound(true);
			m_Logger.info(CN + ".handleMissedNodesVol(): Job ID: "
					+ missedJobId + " failed session found set to:"
					+ isFailedSessionFound());
			
		} // End loop over missed nodes


	}
	
	/**
	 * Returns a two-element array, {client name with IP, volume}; the volume is "" when the entry
	 * has none.
	 */
	private String[] extractMissedNodeVolume(String missedNodeVolStr) {

		// missed node should be of the format similar to the following:
		// missedNode1\E$
		// missedNode2\C$
		// missedNode3\D$
		// etc....

		String missedNode = "";
		String missedNodeIP = "";
		String missedVol = "";
		String missedNodeIPStr = "";
		String clientNameWithIP = "";

		// Splits on a single backslash. For example, "node1\E$" gives ["node1", "E$"], and
		// "\\srv\C$" gives ["", "", "srv", "C$"], which is the length 4 case.
		String[] mArry = missedNodeVolStr.split("\\\\"); // split it w.r.t.
															// backward slash

		if (mArry.length == 1) {
			missedNode = mArry[0];
	    	if ( missedNodeVolStr.indexOf("(") != -1 && missedNodeVolStr.indexOf(")") != -1 ) {	
	    		missedNodeIPStr = mArry[0];
				// missed node should be of the format similar to the following:
				// missedNode(10.20.20.20)
				missedNode = missedNodeIPStr.substring(0, missedNodeVolStr
						.indexOf("("));
				missedNode = missedNode.trim();
				missedNodeIP = missedNodeIPStr.substring(
						missedNodeVolStr.indexOf("(") + 1, missedNodeVolStr.indexOf(")"));
				missedNodeIP = missedNodeIP.trim();
				
			}
		} 
		else if (mArry.length == 2) {
			missedNodeIPStr = mArry[0];
			missedVol = mArry[1];
			if ( missedNodeVolStr.indexOf("(") != -1 && missedNodeVolStr.indexOf(")") != -1 ) {	
				// missed node should be of the format similar to the following:
				// missedNode(10.20.20.20)
				missedNode = missedNodeIPStr.substring(0, missedNodeVolStr
						.indexOf("("));
				missedNode = missedNode.trim();
				missedNodeIP = missedNodeIPStr.substring(
						missedNodeVolStr.indexOf("(") + 1, missedNodeVolStr.indexOf(")"));
				missedNodeIP = missedNodeIP.trim();
			} else {
				missedNode = missedNodeIPStr;
			}
		} 
		else if (mArry.length == 4) {
			// In the UNC form the host name is the third element and the volume is the fourth.
			missedNode = mArry[2];
			missedVol = mArry[3];
		}

		// append node and IP
		if ( !missedNodeIP.equals("") ) {
			clientNameWithIP = missedNode +  "#tt#" + missedNodeIP;
		}
		else {
			clientNameWithIP = BackupUtil.appendClientIP(missedNode);
		}
		
		String[] missedNodeVolArry = { clientNameWithIP, missedVol };
		
		return missedNodeVolArry;

	} // End extractMissedNodeVolume() function


} // end class
