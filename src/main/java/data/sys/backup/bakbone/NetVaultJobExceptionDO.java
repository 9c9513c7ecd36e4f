package data.sys.backup.bakbone;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;
import com.tektools.kernel.Module;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import mod.sys.backup.bakbone.NetVaultConstants;
import mod.sys.backup.bakbone.NetVaultJobExceptionTO;

import org.apache.log4j.Logger;

/**
 * Holds one job exception record; populateFrom fills it and then rewrites sysTime and logMessage,
 * so those fields are only final after that call.
 */
public class NetVaultJobExceptionDO extends DataModel implements NetVaultConstants
{
	private static final long serialVersionUID = -7918637114415432667L;
	private Logger m_logger = Logger.getLogger(NetVaultJobExceptionDO.class.getName());
	
	
    private Integer jobId;
    private Integer jobInstance;
    private Long sysTime;
    private String clientName;
    private String logMessage;

	public String getKey()
	{
		// Key is "jobId.jobInstance", e.g. 12 and 3 give "12.3"; a null field shows as "null" in
		// the key.
		return (jobId + "." + jobInstance).trim();
	}
	
    public DataModel populateFrom(final TekObject tekobj)
	{
    	if (tekobj instanceof NetVaultJobExceptionTO)
    	{
    		NetVaultJobExceptionTO nvExceptionTO = (NetVaultJobExceptionTO) tekobj;
    		
    		// Fields must be copied first, because the dat file update reads sysTime while it is
    		// still in seconds.
    		populate(true,tekobj);
    		
    		// record the time of this exception in TT_EXCEPTIONS.DAT
    		//	if it is more recent than the stored timestamp
    		try {
    			m_logger.error("Calling NetVaultJobExceptionDO.updateExceptionsDatFile()...");
    			// Runs before the conversion to ms, so TT_EXCEPTIONS.DAT always holds seconds;
    			// moving this later would mix units with older entries.
    			updateExceptionsDatFile();
    			
    		} catch (IOException ioe) {
        		m_logger.error("Caught Exception: " + ioe);
        	}
    		
    		 // a call here to convert time from (long) seconds to (long) ms
    		 // we should get correct date/time when using java Calendar & Date classes
    		convertSysTime_to_ms();
    		// Throws NullPointerException if the log message was never set.
    		removeSingleQuotesFromExceptionMessage();
    		
    		return this;
    	}
    	// Any other object type yields null rather than this model.
    	return null;
    }
    
	public void removeSingleQuotesFromExceptionMessage()
	{
		String s = this.getLogMessage(); 
		this.setLogMessage(s.replace('\'', ' '));
	}
	
	/**
	 * Not idempotent: each call multiplies by 1000 again, e.g. 1700000000 becomes 1700000000000,
	 * so call it once per populate.
	 */
	public void convertSysTime_to_ms()
	{
		// java time calls use milliseconds since the epoch
		long lng = sysTime * 1000L;
		this.setSysTime(new Long(lng));
		
		lng = 0;
	}
	
	
	// getters/setters section
	final public String getClientName() {
		return clientName;
	}
	
	final public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	
	final public Integer getJobId() {
		return jobId;
	}
	
	final public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}
	
	final public Integer getJobInstance() {
		return jobInstance;
	}
	
	final public void setJobInstance(Integer jobInstance) {
		this.jobInstance = jobInstance;
	}
	
	final public String getLogMessage() {
		return logMessage;
	}
	
	final public void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}
	
	final public Long getSysTime() {
		return sysTime;
	}
	
	final public void setSysTime(Long sysTime) {
		this.sysTime = sysTime;
	}
	
	// helper methods
	// this method is only responsible for updating the TT_EXCEPTIONS.DAT file. 
	@SuppressWarnings("deprecation")
	public void updateExceptionsDatFile() throws IOException
	{
		// The file sits in the module directory and is expected to exist already; this method
		// never creates it.
		File f = new File(Module.getPath().getAbsolutePath() + File.separator + "TT_EXCEPTIONS.DAT");
		try {
			if (f.exists())
			{
				m_logger.info("File TT_EXCEPTIONS.DAT exists"); 
				// exception dat file exists
				// check timestamps
				BufferedReader br = new BufferedReader(new FileReader(f));
				String line = br.readLine();
				br.close();
				m_logger.info("TT_EXCEPTIONS.DAT line is --> "+line);
				// Only the first line is read; an empty file gives a null line and the tokenizer
				// throws, which the catch below logs.
				StringTokenizer st = new StringTokenizer(line,"|");
				// line format: label|timestamp
				String ts_type = st.nextToken().trim(); // label
				String timestamp = st.nextToken().trim(); // this is our timestamp

				m_logger.info("Time of current exception: "+sysTime);
				m_logger.info("Timestamp in TT_EXCEPTIONS.DAT --> "+timestamp); 	

				// was it more Recent?
				if (ts_type.equalsIgnoreCase("DEFAULT_TIMESTAMP") || sysTime > new Long(timestamp).longValue() )
				{
					// FileWriter truncates, so the file always ends up as one
					// "LAST_EXCEPTION_TIME|seconds" line.
					FileWriter fw = new FileWriter(f);
					fw.write("LAST_EXCEPTION_TIME"+"|"+sysTime.toString());
					fw.close();
					m_logger.info("TT_EXCEPTIONS.DAT file updated with timestamp --> "+sysTime); 
				}
				else
				{
					m_logger.info("TT_EXCEPTIONS.DAT file was NOT updated. Timestamp was more recent");
				}
			}
			else
			{
				// this should never happen. If so, check setup.
				m_logger.error("TT_EXCEPTIONS.DAT was not found. Please check your setup/configuration.");
			}
		} catch(Exception e){
			// All failures, including a bad number in the file, are logged here, so the
			// IOException the caller catches is never reached from this body.
			m_logger.error("Caught Exception: " + e);			
		}
	}
}
