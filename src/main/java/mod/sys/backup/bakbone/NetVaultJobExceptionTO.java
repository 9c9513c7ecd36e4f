package mod.sys.backup.bakbone;

import com.tektools.datamodel.TekObject;

import org.apache.log4j.Logger;

/**
 * NetVault Job Exception details. 
 * Represents the data identified during DataPath-Repository binding.
 */
public class NetVaultJobExceptionTO implements TekObject
{

	/**
	 * Transfer object for one NetVault job exception row, keyed by job ID and instance.
	 */
	private Logger m_Logger = 
    	Logger.getLogger( NetVaultJobExceptionTO.class.getName() );
	
    private Integer jobId;
    private Integer jobInstance;
    private Long    sysTime;
    private String  clientName;
    private String  logMessage;
    
    
	/**
     * Gets the key for the object, built from job ID and job instance.
	 */
	public String getKey() 
	{
		// For job 12, instance 3 the key is "12.3"; if either is null the text "null" appears in
		// the key.
		return (this.jobId + "." +this.jobInstance ).trim();		
	}
	
	/**
	 * @return String indicating the client name
	 */
	public final String getClientName()
    {
        return clientName;
    }

	/**
	 * @param clientName - String The client name
	 */
	public final void setClientName( String clientName )
    {
        this.clientName = clientName;
    }

	/**
	 * @return Integer jobId 
	 */
	public final Integer getJobId()
    {
        return jobId;
    }

	/**
	 * @param jobId Integer The job ID
	 */
	public final void setJobId( Integer jobId )
    {
        this.jobId = jobId;
    }

	/**
	 * Returns job Instance
	 * @return Integer job instance
	 */
	public final Integer getJobInstance() 
	{
		return jobInstance;
	}

	/**
	 * Sets job Instance
	 * @param jobInstance - Integer The job instance Id
	 */
	public final void setJobInstance( Integer jobInstance ) 
	{
		this.jobInstance = jobInstance;
	}

    /**
     * @return String for the log message
     */
	public final String getLogMessage()
    {
        return logMessage;
    }

	/**
	 * @param logMessage - String The log message
	 */
	public final void setLogMessage( String logMessage )
    {
        this.logMessage = logMessage;
    }

	/**
	 * @return sysTime
	 */
	public final Long getSysTime() 
	{
		return sysTime;
	}

	/**
	 * @param sysTime - Long The systemTime 
	 */
	public final void setSysTime( Long sysTime ) 
	{
		this.sysTime = sysTime;
	}
}
