package parse.sys.backup.bex;

import parse.sys.backup.BackupClient;

/**
 * Backup client entry that also carries the id of the job it belongs to.
 */
public class BEXBackupClient extends BackupClient
{
	
	/**
	 * Null until setJobId is called; neither constructor sets it.
	 */
	private String jobId;
	
	public BEXBackupClient()
	{
	}
	
	public BEXBackupClient(int deviceId, String os, String clientGroup, String clientName)
	{
		super(deviceId, os, clientGroup, clientName);
	}

 /**
   * Getter method for jobId attribute.
   * 
   * @return the jobId
   */
  public String getJobId( )
  {
    return jobId;
  }
 
  /**
   * Setter method for jobId property.
   * 
   * @param jobId the jobId to set.
   */
  public void setJobId(String jobId)
  {
    this.jobId = jobId;
  }

}
