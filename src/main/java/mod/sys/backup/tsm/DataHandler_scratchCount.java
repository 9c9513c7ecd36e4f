/*
 * Reports the free (scratch) tape count from the parsed output and raises a scratch-threshold trap
 * when the count is low. handleParsedData reads the count, tags its record with the library name
 * and media type held by the setters, and refreshes the repository. Only after that does it
 * compare the number with the instance's scratch threshold. The setters have to run before parsed
 * data is handled for the tags to carry values.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.utils.TimeConversions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import mod.sys.backup.util.BackupTrap;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class DataHandler_scratchCount extends DataHandler_GenericTO
{
    private static final Logger logger = Logger.getLogger(DataHandler_scratchCount.class.getName());
    private String CN = "DataHandler_scratchCount";
    private GenericParserModule m_Gpm;
    private Callback m_Cb;
    private String m_RepositoryId;
    /**
     * Last numeric scratch count parsed; it is left unchanged when the count is "NA".
     */
    private int m_ScratchCount;
    private TSMInstance m_TsmInputs = null;
    private String libraryName;
    private String mediaType;

    public DataHandler_scratchCount(GenericParserModule gpm, ParserMgr parserMgr, Callback cb, TSMInstance tsmInstance) throws ParserNotFoundException 
    {
        super(gpm, parserMgr, cb, tsmInstance.getDeviceIdent().toString());
        CN += "(" + tsmInstance.getDeviceIdent().toString() + ")";
        m_Gpm = gpm;
        m_TsmInputs = tsmInstance;
        m_RepositoryId = tsmInstance.getRepositoryId();
        m_Cb = cb;
    }

    protected void handleParsedData() 
    {
    	// Nothing is tagged, refreshed or trapped when the parser holds no freeTapesCount value.
    	DataPath dp = m_Parser.getValue("freeTapesCount");
    	if(dp != null && dp.getValue() != null){
	    	String freeTapeCount = dp.getValue();
	        logger.debug("DataHandler_scratchCount.handleParseData() ScratchTapeCount--> " + freeTapeCount);
	        // Both tags go on the same record and key as the count, so they are stored before the
	        // repository refresh below.
	        m_Parser.addValue(dp.getRecordName(), dp.getPrimaryKeyName(), "libraryName", getLibraryName(), false);
	        m_Parser.addValue(dp.getRecordName(), dp.getPrimaryKeyName(), "mediaType", getMediaType(), false);
	        m_Gpm.refreshRepository(m_Cb, true, m_RepositoryId);
	        // An "NA" count is still stored and refreshed but skips the threshold check.
	        if(!freeTapeCount.equals("NA")){
	        	m_ScratchCount = Integer.parseInt(freeTapeCount.toString());
	        	// The threshold is compared as a plain count; a non-numeric count or threshold
	        	// throws NumberFormatException, which is not caught here.
	        	int percentageThreshold = Integer.parseInt(m_TsmInputs.getScratchThreshold());
	        	String timeStamp = TimeConversions.formatDate(Long.parseLong("" + System.currentTimeMillis()), "EEE MM/dd/yyyy HH:mm:ss");
	        	String hostName = "localhost";
	    		try {
	    			hostName = InetAddress.getLocalHost().getHostName();
	    		} catch (UnknownHostException uhe) {
	    			logger.error("DataHandler_scratchCount.handleParsedData() unable to determine the hostname", uhe);
	    			hostName = "localhost";
	    		}
	    		// Trap when the scratch tape count drops to or below the configured threshold
	        	if(m_ScratchCount <= percentageThreshold){
	        		// Example: a count of 3 with a threshold of 5 sends a trap carrying 5, the
	        		// library name and the media type, while a count of 6 sends nothing; a send
	        		// failure is only logged.
	        		BackupTrap buTrap = new BackupTrap(hostName, timeStamp, percentageThreshold, "Scratch Count", 5, libraryName, mediaType);
					try {
		        		BackupUtil.sendTsmScratchThresholdTrap(buTrap);
		        	} catch (IOException ie) {
		        		logger.error("Exception caught while sending threshold trap for Scratch tapes and exception is :" + ie);
		        	}
	        	}
	        }
    	}
    	// The full parser data is dumped only at debug level.
    	if (logger.isDebugEnabled()) 
            m_Parser.printData();
    }

	public String getLibraryName() {
		return libraryName;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}
