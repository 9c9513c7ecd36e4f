/*
 * Writes one file path per parsed listing record into a gzip-compressed text file in the module's
 * data directory. Each call to handleParsedData joins the parsed data and reads NODE_NAME. It then
 * reads the FILESPACE_NAME, HL_NAME and LL_NAME values of the same record, appends their
 * concatenation plus a newline to the stream, and clears the parser. The stream is opened lazily
 * on the first path and stays open across calls until closeGZipStream finishes it. The next path
 * after that opens and overwrites the same file.
 */
package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.kernel.Module;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

public class DataHandler_filelistinginfo extends DataHandler_GenericTO {

    private Logger			        m_Logger 			= Logger.getLogger(DataHandler_filelistinginfo.class.getName());
    private String  		        CN				    = "DataHandler_filelistinginfo";
    /**
     * Null until the first path is written and again after closeGZipStream; handleParsedData
     * treats null as the signal to open the file.
     */
    private GZIPOutputStream		m_GZipOutputStream;
    private TSMInstance 		    m_TSMInstance;

    public DataHandler_filelistinginfo(GenericParserModule gpm, ParserMgr parserMgr, Callback cb, TSMInstance tsmInstance) throws ParserNotFoundException { 
        super(gpm, parserMgr, cb, "DataHandler_filelistinginfo");
        m_TSMInstance = tsmInstance;
        CN = CN + "(" + m_TSMInstance.getDeviceIdent() + ") ";
    }

    protected void handleParsedData() {
        // Join To Objects...
        joinData();
        
        DataPath dp = m_Parser.getValueOfFirstNonNull(null, "NODE_NAME");
        if (dp != null) {
            if (dp.getValue() != null) {
            	DataPath filespaceNameDP = m_Parser.getValue(dp.getRecordName(), dp.getPrimaryKeyName(), "FILESPACE_NAME");
            	String filespaceName = filespaceNameDP.getValue();
            	DataPath hlNameDP = m_Parser.getValue(dp.getRecordName(), dp.getPrimaryKeyName(), "HL_NAME");
            	String hlName = hlNameDP.getValue();
            	DataPath llNameDP = m_Parser.getValue(dp.getRecordName(), dp.getPrimaryKeyName(), "LL_NAME");
            	String llName = llNameDP.getValue();
            	
            	// The parts are joined with no separator, so each part must carry its own
            	// delimiters: filespace "/home", HL "/user/" and LL "a.txt" give
            	// "/home/user/a.txt".
            	String filePath = filespaceName+hlName+llName;
            	if (m_Logger.isDebugEnabled()) m_Logger.debug(CN + "filePath -> " + filePath);
            	
            	try {
            		// If opening fails the stream stays null, the write throws, and the error is
            		// logged for this path; the next record tries to open the file again.
            		if (m_GZipOutputStream == null)  openGZipStream();
            		m_GZipOutputStream.write((filePath+"\n").getBytes());
            	} catch (Exception e) {
            		m_Logger.error(CN + "Unexpected exception caught, while writing out filePath -> "+filePath+": ", e);
            	}
            }
        }
        
        m_Parser.removeAllData();
    }
    
    private void openGZipStream() {
    	try {
        	File gzipOutputFile = new File(Module.getLoader().getLoadRecord(Module.getType()).getDataDirectory(), "TSMfilesys_ls_"+m_TSMInstance.getDeviceIdent() + ".gz");
            FileOutputStream fos= new FileOutputStream(gzipOutputFile); 
            m_GZipOutputStream = new GZIPOutputStream(new BufferedOutputStream(fos));
    	} catch (Exception e) {
    		m_Logger.error(CN + "Unexpected exception caught: ", e);
    	}
    }
    
    public void closeGZipStream() {
    	if (m_GZipOutputStream != null) {
    		try { m_GZipOutputStream.close(); } catch (IOException ioe ) { /* Dont worry about it. */ }
    		// the next listing opens a new file
    		m_GZipOutputStream = null;
    	}
    }
}
