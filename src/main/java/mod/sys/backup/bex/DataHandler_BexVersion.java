/*
 * Keeps the Backup Express version from a parse of the version file: handleParsedData stores the
 * first non-null value found at the path "version", and Bex.findBexVersion reads it through
 * getBexVersion after starting the parser.
 */
package mod.sys.backup.bex;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataHandler;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

import data.sys.backup.BuModuleConstants;

/**
 * This data handler keeps the Bex version parsed from the version file.
 */

public class DataHandler_BexVersion extends DataHandler implements BuModuleConstants
{
	private String m_bexVersion;
	
	public DataHandler_BexVersion(GenericParserModule gpm, ParserMgr parserMgr, Callback cb)
		throws ParserNotFoundException
	{
		super(gpm, parserMgr, cb, "DataHandler_BexVersion");
	}
	
	protected void handleParsedData() 
	{
		DataPath dpVersion = m_Parser.getValueOfFirstNonNull(null, "version");

		// When no version value was parsed, the field keeps its earlier value, which is null until
		// a version is found.
		if(dpVersion != null && dpVersion.getValue() != null)
		{
			m_bexVersion = dpVersion.getValue();
		}
	}

	public String getBexVersion() 
	{
		return m_bexVersion;
	}
}
