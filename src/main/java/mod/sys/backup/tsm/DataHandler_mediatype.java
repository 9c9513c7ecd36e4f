/*
 * Counts scratch volumes per media type within one library by sending a follow-up select through
 * dsmadmc for every media type found in the parsed libvolume output. The constructor creates the
 * "tsm_freetapes" command callback with hidden parser detail and binds a DataHandler_scratchCount
 * to it. It also registers a TSMFreeTapesCountContainer under the instance's repository id.
 * setLibraryName must be called before parsed data arrives, because handleParsedData reads the
 * library name from this object. It passes that name, together with each record's primary key
 * taken as the media type, into the query. The start time set on this handler is forwarded to the
 * scratch-count callback after each batch.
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
import com.tektools.datamodel.Container;
import com.tektools.utils.os.OSUtils;

import data.sys.backup.tsm.TSMFreeTapesCountContainer;
import data.sys.backup.tsm.TSMFreeTapesCountDO;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataHandler_mediatype extends DataHandler_GenericTO {

	private static final Logger m_Logger = Logger.getLogger(DataHandler_mediatype.class.getName());

	private GenericParserModule m_Gpm;

	private CommandCallback m_CmdCB_scratchcountinfo;	
	
	private String[] m_DsmadmcWin_scratchcountParams;

	private String[] m_DsmadmcUnix_scratchcountParams;

    	private String[] m_Dsmadmc_envvar;
    	
    	private TSMInstance m_TsmInstance;

	private DataHandler_scratchCount m_DH_scratchCount;

	private String CN = "DataHandler_mediatypeinfo";
	
	/**
	 * Starts empty, so without an earlier setLibraryName call the query filters on
	 * library_name=''.
	 */
	private String libraryName = "";
	
	private String m_RepositoryId;
	
	private String m_DsmadmcQuery;
	
	private String m_scratchCount_cmd = "";
	
	private long startTime;

	public DataHandler_mediatype(GenericParserModule gpm, ParserMgr parserMgr, Callback cb,
											TSMInstance tsmInstance) throws ParserNotFoundException {
		super(gpm, parserMgr, cb, "DataHandler_mediatypeinfo");		
		m_TsmInstance=tsmInstance;
		CN = CN + "(" + m_TsmInstance.getDeviceIdent()  +")";
		m_Gpm = gpm;
		m_CmdCB_scratchcountinfo = m_ParserMgr.createCommandCallback(gpm, "tsm_freetapes");
                m_RepositoryId=m_TsmInstance.getRepositoryId();
		Parser p = m_ParserMgr.getParser(m_CmdCB_scratchcountinfo);
		p.setDetailHidden(true);
		m_DH_scratchCount = new DataHandler_scratchCount(m_Gpm, m_ParserMgr, m_CmdCB_scratchcountinfo,m_TsmInstance);
		m_CmdCB_scratchcountinfo.setAlias(m_TsmInstance.getDeviceIdent().toString());
		// A one-entry definition map, from TSMFreeTapesCountDO to an array holding only that
		// class, configures the container before it is registered with the module.
		Map scratchCount_definitions = new HashMap();
        scratchCount_definitions.put(TSMFreeTapesCountDO.class, new Class[] { TSMFreeTapesCountDO.class });
        Container scratchCount_container = new TSMFreeTapesCountContainer();
        scratchCount_container.useDefinition(scratchCount_definitions);
        m_Gpm.registerContainer(scratchCount_container, m_RepositoryId); 
        m_CmdCB_scratchcountinfo.setRepositoryId(m_TsmInstance.getRepositoryId());
	}

	protected void handleParsedData() {
		DataPath dp = null;
		List dpLis = m_Parser.getValueForAllDataKeys();
		if ((dpLis != null) && (dpLis.size() > 0)) {
    		for (int x=0; x < dpLis.size(); x++){
    			dp = (DataPath)dpLis.get(x);
    			// The library name does not vary per row: every media type in this batch is paired
    			// with whatever library was last set.
    			libraryName = this.getLibraryName();
    			if (dp.getPrimaryKeyName() != null) {
    				m_Logger.debug(CN+".handleParseData() DataPath PrimaryKey is -->" + dp.getPrimaryKeyName());
    				this.executeScratchCountCommand(libraryName, dp.getPrimaryKeyName());
    			}
    		}
    	}
    	m_Parser.removeAllData();
    	m_CmdCB_scratchcountinfo.setTime(getStartTime());
	}
	
	private void executeScratchCountCommand(String libraryName, String  mediaType) {
		m_Logger.debug(CN + "Executing executeScratchCountCommand for LibraryName-->" + libraryName +" media type: " + mediaType);

		m_DsmadmcQuery = m_TsmInstance.getDsmadmcPath() + File.separator + "dsmadmc";
        // Setup the DSM environment variables...
        m_Dsmadmc_envvar = new String[] {"DSM_CONFIG=" + m_TsmInstance.getDsmConfigPath(), "DSM_DIR=" + m_TsmInstance.getDsmDirPath()};
        
        // Both values go between single quotes exactly as given; for library "LIB1" and media type
        // "LTO" the text is: select count(volume_name) as Scratch from LIBVOLUMES where
        // Status='Scratch' and mediatype='LTO' and library_name='LIB1'.
        m_scratchCount_cmd = "select count(volume_name) as Scratch "+
    			"from LIBVOLUMES "+
    			"where Status='Scratch' "+
    			"and mediatype='"+mediaType+"' "+
    			"and library_name='"+libraryName+"'";

        m_Logger.info(CN + ".executeScratchCountCommand.m_scratchCount_cmd --> " + m_scratchCount_cmd);
        m_DsmadmcUnix_scratchcountParams = new String[] {
    			"-se="+m_TsmInstance.getInstanceName(),
    			"-id="+m_TsmInstance.getUser(),
    			"-password="+m_TsmInstance.getPassword(),
    			"-DISPL=LIS",
    			(m_scratchCount_cmd)
    			};
        m_DsmadmcWin_scratchcountParams = new String[] {
    			"-se="+m_TsmInstance.getInstanceName(),
    			"-id="+m_TsmInstance.getUser(),
    			"-password="+m_TsmInstance.getPassword(),
    			"-DISPL=LIS",
    			("\"" +m_scratchCount_cmd+ "\"")
    			};		
        // The scratch-count handler is given the library and media type before the command starts,
        // so it holds the pair that the count it parses belongs to.
        m_DH_scratchCount.setLibraryName(libraryName);
        m_DH_scratchCount.setMediaType(mediaType);
		String[] params = m_DsmadmcWin_scratchcountParams;
		// On Unix the query goes as one unquoted array element; on any other OS the Windows array,
		// with the query in double quotes, is used.
		if(OSUtils.isOSUnix()) {
				params = m_DsmadmcUnix_scratchcountParams; 
		}
		CommandParser cp = m_ParserMgr.getCommandParser(m_CmdCB_scratchcountinfo);
		cp.setEnvs(m_Dsmadmc_envvar);
		cp.setFileName(m_DsmadmcQuery);
		cp.setParams(params);
		m_ParserMgr.startParser(m_CmdCB_scratchcountinfo);
		
	}
	
	public String getLibraryName() {
		return libraryName;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}
	
	@Override
	public boolean canGPMRefreshRepository(Callback cb) {
		boolean retVal = true;
		
		// Only the scratch-count callback is refused; unlike the libvolume handler, this method
		// does not pass other callbacks on to the nested handler, so every other callback gets
		// true.
		if (cb.equals(m_CmdCB_scratchcountinfo)) {
			retVal = false;
		}
		
		return retVal;
	}

	@Override
	public boolean canGPMPersistContainer(Callback cb) {
		boolean retVal = true;
		
		if (cb.equals(m_CmdCB_scratchcountinfo)) {
			retVal = false;
		}
		
		return retVal;	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
