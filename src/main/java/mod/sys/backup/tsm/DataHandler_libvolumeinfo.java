/*
 * Runs a detailed library-volume query for each library found in the parsed data and routes that
 * query's output to a nested media-type handler. The constructor creates the "tsm_mediatype_info"
 * command callback, hides its parser detail and binds a DataHandler_mediatype to it.
 * handleParsedData then takes each record's primary key as a library name, stores it on that
 * handler and starts dsmadmc with the query. The two canGPM methods stop the repository from being
 * refreshed or persisted for this nested callback. Through the media-type handler, they do the
 * same for the callback that handler owns.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.Parser;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.agent.parser.cmd.CommandCallback;
import com.tektools.agent.parser.cmd.CommandParser;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class DataHandler_libvolumeinfo extends DataHandler_GenericTO {

	private static final Logger m_Logger = Logger.getLogger(DataHandler_libvolumeinfo.class.getName());

	private GenericParserModule m_Gpm;

	private CommandCallback m_CmdCB_mediatype;
	
	private TSMInstance m_TsmInstance;
	
	private String[] m_DsmadmcWin_mediatypeParams;

	private String[] m_DsmadmcUnix_mediatypeParams;
	
    private String[] m_Dsmadmc_envvar;
    
    private String m_DsmadmcQuery;
    
    private String m_RepositoryId;
    
    private DataHandler_mediatype m_DH_mediaType;

    private String CN = "DataHandler_libvolumeinfo";
	
	private String m_mediaType_cmd = "";
	
	private long startTime;
	
	public DataHandler_libvolumeinfo(GenericParserModule gpm, ParserMgr parserMgr, 
										Callback cb,String instanceId,TSMInstance tsmInstance) 
	throws ParserNotFoundException {
		super(gpm, parserMgr, cb, "DataHandler_libvolumeinfo");	
		CN = CN +"(" + instanceId +")";
                m_Gpm = gpm;
		m_TsmInstance = tsmInstance;
		m_RepositoryId=m_TsmInstance.getRepositoryId();
		m_CmdCB_mediatype = m_ParserMgr.createCommandCallback(gpm, "tsm_mediatype_info");
		Parser p = m_ParserMgr.getParser(m_CmdCB_mediatype);
        p.setDetailHidden(true);
		m_DH_mediaType = new DataHandler_mediatype(m_Gpm, m_ParserMgr, m_CmdCB_mediatype,tsmInstance);
		m_CmdCB_mediatype.setAlias(m_TsmInstance.getDeviceIdent().toString());
		m_CmdCB_mediatype.setRepositoryId(m_RepositoryId);
	}

    protected void handleParsedData() {
    	DataPath dp = null;
    	List dpLis = m_Parser.getValueForAllDataKeys();
    	
    	if ((dpLis != null) && (dpLis.size() > 0)) {
    		for (int x=0; x < dpLis.size(); x++){
    			dp = (DataPath)dpLis.get(x);
    			if (dp.getPrimaryKeyName() != null) {
    				m_Logger.debug(CN+".handleParseData() DataPath PrimaryKey is -->" + dp.getPrimaryKeyName());
    				executeMediaTypeCommand(dp.getPrimaryKeyName());
    			}
    		}
    	}
    	m_Parser.removeAllData();
    	// The start time is handed to the media-type handler only after every query in the loop
    	// has been started; that handler passes it on to its own scratch-count callback.
    	m_DH_mediaType.setStartTime(getStartTime());
    }
	
	public void executeMediaTypeCommand(String libraryName) {

		m_Logger.debug(CN + "Executing executeMediaTypeCommand for " + libraryName);
		
        m_DsmadmcQuery = m_TsmInstance.getDsmadmcPath() + File.separator + "dsmadmc";
		
        // Setup the DSM environment variables...
        m_Dsmadmc_envvar = new String[] {"DSM_CONFIG=" + m_TsmInstance.getDsmConfigPath(), "DSM_DIR=" + m_TsmInstance.getDsmDirPath()};

        m_mediaType_cmd = "query libvolume "+ libraryName +" format=detailed" ;
        
        // Set before the command starts so the media-type handler knows which library its parsed
        // rows belong to; each later call overwrites it.
        m_DH_mediaType.setLibraryName(libraryName);
        
        m_DsmadmcUnix_mediatypeParams = new String[] {
    			"-se="+m_TsmInstance.getInstanceName(),
    			"-id="+m_TsmInstance.getUser(),
    			"-password="+m_TsmInstance.getPassword(),
    			"-DISPL=LIS",
    			(m_mediaType_cmd)
    			};
        // For library "LIB1" the query is "query libvolume LIB1 format=detailed"; the Windows
        // array wraps it in double quotes, while the Unix array passes the same text unquoted.
        m_DsmadmcWin_mediatypeParams = new String[] {
    			"-se="+m_TsmInstance.getInstanceName(),
    			"-id="+m_TsmInstance.getUser(),
    			"-password="+m_TsmInstance.getPassword(),
    			"-DISPL=LIS",
    			("\"" +m_mediaType_cmd+ "\"")
    			};		
        
		String[] params = m_DsmadmcWin_mediatypeParams;
       	if(OSUtils.isOSUnix()) {
       			params = m_DsmadmcUnix_mediatypeParams; 
       	}
       	CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_mediatype);
       	cp.setEnvs(m_Dsmadmc_envvar);
       	cp.setFileName(m_DsmadmcQuery);
       	cp.setParams(params);
       	m_ParserMgr.startParser(m_CmdCB_mediatype);
		
	}

	@Override
	public boolean canGPMRefreshRepository(Callback cb) {
		boolean retVal = true;
		
		// Returns false for this handler's own media-type callback, asks the media-type handler
		// about any other callback (which answers false for its scratch-count callback), and
		// otherwise defaults to true.
		if (cb.equals(m_CmdCB_mediatype)) {
			retVal = false;
		} else if (m_DH_mediaType != null) {
			retVal = m_DH_mediaType.canGPMRefreshRepository(cb);
		}
		
		return retVal;
	}

	@Override
	public boolean canGPMPersistContainer(Callback cb) {
		boolean retVal = true;
		
		if (cb.equals(m_CmdCB_mediatype)) {
			retVal = false;
		} else if (m_DH_mediaType != null) {
			retVal = m_DH_mediaType.canGPMPersistContainer(cb);
		}
		
		return retVal;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

}
