/*
 * Keeps the first non-null "ssicmapi" value from the parser's data after each parse. When OSUtils
 * reports OS type "sun", it prefixes the value as "SSICMAPI=<value>". The getter returns null
 * until a value has been found.
 */
package mod.sys.backup.bex;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataHandler;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.utils.os.OSUtils;

import data.sys.backup.BuModuleConstants;

public class DataHandler_SsicmapiEnvVar extends DataHandler implements BuModuleConstants {

    private String m_bexSsicmapiEnvVar;
    
    public DataHandler_SsicmapiEnvVar(final GenericParserModule gpm, final ParserMgr parserMgr, final Callback cb)
            throws ParserNotFoundException {
        super(gpm, parserMgr, cb, "DataHandler_SsicmapiEnvVar");
    }

    protected void handleParsedData() {

        DataPath dp;

        // The assignment and null check both run inside the condition, so a path that exists but
        // holds a null value leaves the previous field value in place.
        if (((dp = m_Parser.getValueOfFirstNonNull(null, "ssicmapi")) != null) && (dp.getValue() != null)) {
            m_bexSsicmapiEnvVar = dp.getValue();
            if (OSUtils.isOSType("sun")) {
                m_bexSsicmapiEnvVar = "SSICMAPI=" + m_bexSsicmapiEnvVar;
            }
        }
        // The parser data is cleared whether or not a value was found, so the next parse starts
        // from empty data.
        m_Parser.removeAllData();

    }
    public String getBexSsicmapiEnvVar() {
        return m_bexSsicmapiEnvVar;
    }
}
