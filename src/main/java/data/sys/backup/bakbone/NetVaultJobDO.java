/*
 * Holds one NetVault job record and turns its text fields into numbers for storage. populateFrom
 * accepts only a NetVaultJobTO. After populate fills the raw fields, it updates the
 * TT_ACTIVITY.DAT marker file and then runs each populate_* conversion; each conversion writes a
 * numeric field and sets its text source to null. The order follows from shared state:
 * updateActivityDatFile reads startSystime in seconds before populate_StartSystime_ms clears it,
 * and populate_EndSystime_ms can fall back to startSystime_ms. The marker file keeps the earliest
 * start time among running jobs, replacing a default entry or any later one.
 */
package data.sys.backup.bakbone;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;
import com.tektools.kernel.Module;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.StringTokenizer;

import mod.sys.backup.bakbone.NetVaultConstants;
import mod.sys.backup.bakbone.NetVaultJobTO;

import org.apache.log4j.Logger;

public class NetVaultJobDO extends DataModel implements NetVaultConstants
{
	private static final long serialVersionUID = -6527068927793603213L;
	private static Logger m_logger = Logger.getLogger(NetVaultJobDO.class.getName());
	private String clientName;
	private String directoryCount;
	private String endSystime;
	private String exitStatus;
	private String fileCount;
	private Integer jobId;
	private Integer jobInstance;
	private String jobTitle;
	private String policyName;
	private String runLength;
	/**
	 * Start time in seconds, kept as a Long so updateActivityDatFile can compare it with the
	 * stored timestamp; it becomes null once converted to milliseconds.
	 */
	private Long startSystime;
	private String targetMediaId;
	private String transferRate;
	private String transferSize;
	
	/**
	 * Numeric forms filled by the populate_* methods, each once, from the text field of the same
	 * name, which is then null.
	 */
	private Integer directoryCount_number;
	private Integer fileCount_number;
	
	/**
	 * Millisecond and MB values derived from the text fields above; the end time may copy the
	 * start time.
	 */
	private Long endSystime_ms;
	private Long startSystime_ms;
	private Integer runLength_seconds;
	private Double transferSize_mb;
	private Double transferRate_mbps;	
	
	/* (non-Javadoc)
	 * @see com.tektools.datamodel.DataModel#getKey()
	 */
	public String getKey() {
		// Joins job id and instance with a dot, e.g. job 12 instance 3 gives "12.3"; a null part
		// prints as "null".
		return (jobId + "." + jobInstance).trim();
	}

	/* (non-Javadoc)
	 * @see com.tektools.datamodel.DataModel#populateFrom(com.tektools.datamodel.TekObject)
	 */
	public DataModel populateFrom(TekObject tekobj)
	{
		// Any other TekObject type leaves this object untouched and yields null.
		if(tekobj instanceof NetVaultJobTO)
		{
			NetVaultJobTO nvTO = (NetVaultJobTO)tekobj;
			populate(true, tekobj);
			
			try
			{
				m_logger.error("Calling NetVaultJobDO.updateActivityDatFile()...");
				// Must run before populate_StartSystime_ms, which sets startSystime to null; an
				// IOException is logged and the conversions still run.
				updateActivityDatFile();
			}
			catch(IOException ioe)
			{
				m_logger.error("IOException in NetVaultJobDO.updateActivityDatFile() " + ioe);
			}
			// Start must be converted before end, since an end time of "n/a" copies
			// startSystime_ms.
			populate_StartSystime_ms();
			populate_EndSystime_ms();
			populate_RunLength_seconds();
			populate_TransferSize_mb();
			populate_TransferRate_mbps();
			populate_DirectoryCount_number();
			populate_FileCount_number();
			
			return this;
		}
		return null;
	}
	public final String getClientName()
	{
		return clientName;
	}
	
	public final void setClientName(String clientName) {
		this.clientName = clientName;
	}
	
	public final String getDirectoryCount() {
		return directoryCount;
	}
	
	public final void setDirectoryCount(String directoryCount) {
		this.directoryCount = directoryCount;
	}
	
	public final String getEndSystime() {
		return endSystime;
	}
	
	public final void setEndSystime(String endSystime) {
		this.endSystime = endSystime;
	}
	
	public final String getExitStatus() {
		return exitStatus;
	}
	
	public final void setExitStatus(String exitStatus)	{
		this.exitStatus = exitStatus;
	}
	
	public final String getFileCount() {
		return fileCount;
	}
	
	public final void setFileCount(String fileCount)	{
		this.fileCount = fileCount;
	}
	
	public final Integer getJobId()	{
		return jobId;
	}
	
	public final void setJobId(Integer jobId) {
		this.jobId = jobId;
	}
	
	public final Integer getJobInstance() {
		return jobInstance;
	}
	
	public final void setJobInstance(Integer jobInstance) {
		this.jobInstance = jobInstance;
	}
	
	public final String getJobTitle() 	{
		return jobTitle;
	}
	
	public final void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}
	
	public final String getPolicyName()	{
		return policyName;
	}
	
	public final void setPolicyName(String policyName)	{
		this.policyName = policyName;
	}
	
	public final String getRunLength()	{
		return runLength;
	}
	
	public final void setRunLength(String runLength) {
		this.runLength = runLength;
	}
	
	public final Long getStartSystime()	{
		return startSystime;
	}
	
	/**
	 * The Start Time is in seconds since Jan 01 1970.
	 * @param startSystime
	 */
	public final void setStartSystime(Long startSystime) {
		this.startSystime = startSystime;
	}

	/**
	 * Multiplies seconds by 1000, e.g. 90 becomes 90000, then clears startSystime; a second call,
	 * or a call before the start is set, throws NullPointerException.
	 */
	public final void populate_StartSystime_ms() {
		long l = (startSystime.longValue()*1000);	// Seconds to milliseconds
		startSystime_ms = new Long(l);
		startSystime = null;
	}
	
	public final String getTargetMediaId() {
		return targetMediaId;
	}
	
	public final void setTargetMediaId(String mediaLabel) 	{
		this.targetMediaId = mediaLabel;
	}
	
	public final String getTransferRate()	{
		return transferRate;
	}
	
	public final void setTransferRate(String transferRate)	{
		this.transferRate = transferRate;
	}
	
	public final String getTransferSize()	{
		return transferSize;
	}
	
	
	public final void setTransferSize(String transferSize)	{
		this.transferSize = transferSize;
	}
	
	public final Integer getRunLength_seconds() 	{
		return runLength_seconds;
	}
		
	// Populate Integer/Double values from string values
	public final void populate_RunLength_seconds() 	{
		// first value is hours
		// seond value is minutes
		// third value is seconds
		if(!runLength.equalsIgnoreCase("unknown"))
		{
			// Expects hours:minutes:seconds, e.g. "01:02:03" gives 3600 + 120 + 3 = 3723; fewer
			// than three parts throws NoSuchElementException and a non-number throws
			// NumberFormatException.
			StringTokenizer st = new StringTokenizer(runLength, ":");
			int token_hours = (Integer.parseInt(st.nextToken())*60*60);
			int token_minutes = (Integer.parseInt(st.nextToken())*60);
			int token_seconds = Integer.parseInt(st.nextToken());
			runLength_seconds = new Integer(token_hours + token_minutes + token_seconds);
		}
		else
			runLength_seconds = new Integer(0);
		// Cleared on both branches, so calling this again throws on the null string.
		runLength = null;
	}
	
	public final Double getTransferRate_mbps() 	{
		return transferRate_mbps;
	}	
	
	public final void populate_TransferRate_mbps()
	{
		// "Unknown" in any case maps to 0.0; otherwise the last two characters are dropped as the
		// unit, so the number must sit directly before them.
		if(transferRate.equalsIgnoreCase("Unknown"))
		{
			transferRate_mbps = new Double(0.00);
			transferRate = null;
		}		
		else
		{
			transferRate_mbps = new Double(transferRate.substring(0, transferRate.length()-2));
			transferRate = null;
		}
		transferRate = null;
	}
	
	public final Double getTransferSize_mb() {
		return transferSize_mb;
	}	
	
	
	public final void populate_TransferSize_mb()
	{
		m_logger.info("TransferSize before conversion to MB --> " + transferSize);
		if(transferSize.equalsIgnoreCase("unknown"))
		{
			transferSize_mb = new Double(0.0);	
		}		
		else
		{
			// Units are tested in this order and the last two characters are always cut off, so
			// the unit must end the string; values are scaled by powers of 1024 toward megabytes.
			if(transferSize.indexOf("KB") != -1)
			{
				// String has captions KB, MB, GB TB, PB, EB - Above is Kilo
				transferSize_mb = new Double(transferSize.substring(0, transferSize.length()-2));
				// e.g. "2048KB" gives 2048 / 1024 = 2.0 MB.
				transferSize_mb = new Double(transferSize_mb.doubleValue() / (new Double(Math.pow(2, 10))).doubleValue());
			}
			else if(transferSize.indexOf("MB") != -1)
			{
				// String has captions KB, MB, GB TB, PB, EB - Above is Mega
				transferSize_mb = new Double(transferSize.substring(0, transferSize.length()-2));				
			}
			else if(transferSize.indexOf("GB") != -1)
			{
				// String has captions KB, MB, GB TB, PB, EB - Above is Giga
				transferSize_mb = new Double(transferSize.substring(0, transferSize.length()-2));
				// e.g. "1.5GB" gives 1.5 * 1024 = 1536.0 MB.
				transferSize_mb = new Double(transferSize_mb.doubleValue() * new Double(Math.pow(2, 10)).doubleValue());
			}
			else if(transferSize.indexOf("TB") != -1)
			{
				// String has captions KB, MB, GB TB, PB, EB - Above is Tera
				transferSize_mb = new Double(transferSize.substring(0, transferSize.length()-2));
				// TB, PB and EB scale by 1024 squared, cubed and to the fourth, e.g. "2TB" gives 2
				// * 1048576 = 2097152.0 MB.
				transferSize_mb = new Double(transferSize_mb.doubleValue() * new Double(Math.pow(2, 20)).doubleValue());
			}
			else if(transferSize.indexOf("PB") != -1)
			{
				// String has captions KB, MB, GB TB, PB, EB - Above is Peta
				transferSize_mb = new Double(transferSize.substring(0, transferSize.length()-2));
				transferSize_mb = new Double(transferSize_mb.doubleValue() * new Double(Math.pow(2, 30)).doubleValue());
			}
			else if(transferSize.indexOf("EB") != -1)
			{
				// String has captions KB, MB, GB TB, PB, EB - Above is Exa
				transferSize_mb = new Double(transferSize.substring(0, transferSize.length()-2));
				transferSize_mb = new Double(transferSize_mb.doubleValue() * new Double(Math.pow(2, 40)).doubleValue());
			}
			else
			{
				// Unrecognised unit
				m_logger.info("***WARNING*** Transfer size returned by NetVault is neither KB/MB/GB/TB/PB/EB. Setting to 0.0");
				// Any other text, such as a bare number, becomes 0.0 rather than throwing.
				transferSize_mb = new Double(0.0);
			}
		}
		m_logger.info("TransferSize after conversion to MB --> " + transferSize_mb);
		transferSize = null;
	}
	
	public final Integer getDirectoryCount_number() 	{
		return directoryCount_number;
	}
	
	public final void populate_DirectoryCount_number() {
		// "unknown" in any case maps to 0; any other text must be a plain integer or parseInt
		// throws NumberFormatException.
		if(directoryCount.equalsIgnoreCase("unknown"))
		{
			directoryCount_number = new Integer(0);
		}
		else 
			directoryCount_number = new Integer(Integer.parseInt(directoryCount));
		directoryCount = null;
	}
	
	public final void populate_EndSystime_ms()	{
		if(endSystime.equalsIgnoreCase("n/a"))
		{
			// A job with no end time gets its start time, so populate_StartSystime_ms must already
			// have run or this stays null.
			endSystime_ms = startSystime_ms;
		}
		else 
		{
			// e.g. "120" seconds becomes 120000 ms.
			long l = (Long.parseLong(endSystime)*1000);	// Seconds to milliseconds
			endSystime_ms = new Long(l);
			l = 0l;
		}
		endSystime = null;
	}
	
	public final Integer getFileCount_number() 	{
		return fileCount_number;
	}
	
	public final void populate_FileCount_number() 	{
		if(fileCount.equalsIgnoreCase("unknown"))
		{
			fileCount_number = new Integer(0);
		}
		else 
			fileCount_number = new Integer(Integer.parseInt(fileCount));
		fileCount = null;
	}

	public final void setDirectoryCount_number(Integer directoryCount_number) {
		this.directoryCount_number = directoryCount_number;
	}	
	
	public final void setFileCount_number(Integer fileCount_number) {
		this.fileCount_number = fileCount_number;
	}
		
	public final void setRunLength_seconds(Integer runLength_seconds) 	{
		this.runLength_seconds = runLength_seconds;
	}	
	
	public final void setTransferRate_mbps(Double transferRate_mbps) {
		this.transferRate_mbps = transferRate_mbps;
	}
	
	public final void setTransferSize_mb(Double transferSize_mb) {
		this.transferSize_mb = transferSize_mb;
	}
	
	public final Long getEndSystime_ms() {
		return endSystime_ms;
	}
	
	public final void setEndSystime_ms(Long endSystime_ms) {
		this.endSystime_ms = endSystime_ms;
	}
	
	public final Long getStartSystime_ms() {
		return startSystime_ms;
	}
	
	public final void setStartSystime_ms(Long startSystime_ms) {
		this.startSystime_ms = startSystime_ms;
	}
	
	public void updateActivityDatFile() throws IOException
	{
		// Get the TT_ACTIVITY.DAT file and check for DEFAULT_TIMESTAMP.
		// If found then, this is a fresh start
		// Get the exit status of this Job
		// If exitstatus is running, 
		// 	Update the file with "EARLIEST_RUNNING_JOB|start_time"
		// Else 
		// 	get the timestamp from the file; for a running job whose start
		// 	time is earlier, update the file with it
		File f = new File(Module.getPath().getAbsolutePath() + File.separator+"TT_ACTIVITY.DAT");
		m_logger.info("****************************");
		try
		{
			// A missing file is only logged; nothing is created.
			if( f.exists() )
			{
				m_logger.info("NetVaultJobDO.updateActivityDatFile() File TT_ACTIVITY.DAT exists");
				BufferedReader br = new BufferedReader(new FileReader(f));
				// Only the first line is read, as "type|timestamp"; an empty file gives a null
				// line, the tokenizer throws, and the catch below logs it with the file unchanged.
				String line = br.readLine();
				br.close();
				m_logger.info("NetVaultJobDO.updateActivityDatFile() line: " + line);
				StringTokenizer st = new StringTokenizer(line,"|");
				// Trimmed values are what get written back, so spaces around either part are lost
				// on rewrite.
				String ts_type = st.nextToken().trim();
				String timestamp = st.nextToken().trim();
				// The new content is built in memory first. The file is only rewritten once it is
				// complete, so an exception before then leaves the file as it was.
				StringWriter fw = new StringWriter();
				boolean fileUpdated = false;
				m_logger.info("Exit Status of this job is: " + exitStatus);
				
				if(ts_type.equalsIgnoreCase("DEFAULT_TIMESTAMP"))
				{
					m_logger.info("Found DEFAULT_TIMESTAMP in TT_ACTIVITY.DAT file: " + timestamp);
					// Compared case-insensitively; a job in any other state leaves the default
					// line in place.
					if(exitStatus.equalsIgnoreCase("running"))
					{
						m_logger.info("This is a Running Job");
						m_logger.info("Start time of this Running job is: " + startSystime.longValue());
						m_logger.info("ts_type in TT_ACTIVITY.DAT --> " + ts_type);
						// Parsing here means a non-numeric timestamp throws before anything is
						// written, leaving the file as it was.
						m_logger.info("timestamp in TT_ACTIVITY.DAT --> " + Long.parseLong(timestamp));
						fw.write("EARLIEST_RUNNING_JOB|" + startSystime.toString());
						fileUpdated = true;
						m_logger.info("Updated TT_ACTIVITY.DAT file with EARLIEST_RUNNING_JOB --> " 
													+ startSystime.toString());
					}
				}
				else
				{
					m_logger.info("This is NOT a default TT_ACTIVITY.DAT file. Timestamp --> " + timestamp);					
					if(exitStatus.equalsIgnoreCase("running"))
					{
						m_logger.info("This is a Running Job");
						m_logger.info("Start time of this Running job is: " + startSystime.longValue());
						m_logger.info("timestamp in TT_ACTIVITY.DAT --> " + Long.parseLong(timestamp));
						m_logger.info("ts_type in TT_ACTIVITY.DAT --> " + ts_type);
						
						// Both values are seconds; e.g. stored 500 and start 400 writes
						// "EARLIEST_RUNNING_JOB|400", while start 600 keeps the stored line.
						if(startSystime < new Long(timestamp))
						{
							fw.write("EARLIEST_RUNNING_JOB|" + startSystime.toString());
							fileUpdated = true;
							m_logger.info("Updated TT_ACTIVITY.DAT file with EARLIEST_RUNNING_JOB --> " + startSystime.toString());
						}
					}
				}
				if(!fileUpdated)
				{
					m_logger.info("File TT_ACTIVITY.DAT was NOT updated");
					// The original line is written back, because the file is rewritten whole
					// below.
					fw.write(ts_type + "|" + timestamp);					
				}
				fw.close();
				// FileWriter truncates the file on opening, so it is opened only after the full
				// content exists.
				FileWriter out = new FileWriter(f);
				try
				{
					out.write(fw.toString());
				}
				finally
				{
					out.close();
				}
				m_logger.info("FileWriter closed.");
				timestamp = null;
				m_logger.info("timestamp set to null.");
			}
			else
			{
				m_logger.error("NetVaultJobDO.updateActivityDatFile TT_ACTIVITY.DAT file not found");
			}
		}catch(Exception e)
		{
			// Any failure inside, including NumberFormatException or NullPointerException, is only
			// logged and does not reach the caller.
			m_logger.error("Exception caught in updateActivityDatFile()" + e);			
		}  
		m_logger.info("****************************");
	}
}
