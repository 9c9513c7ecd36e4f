/*
 * Carries a backup type and a job id; populateFrom fills them through the inherited populate(true,
 * obj), and getKey returns null. ARCserveActivityContainer reads only getBackupType of the first
 * instance.
 */
package data.sys.backup.arcserve;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

public class ARCserveBackupTypeDO extends DataModel implements TekObject
{

	private static final long serialVersionUID = -2933508693201958507L;
	private String backupType;
	private String jobId;

	@Override
	public String getKey()
	{
		return null;
	}

	@Override
	public DataModel populateFrom( TekObject obj )
	{
		DataModel dm = populate( true, obj );
		return ( dm );
	}

	public String getBackupType()
	{
		return backupType;
	}

	public void setBackupType( String backupType )
	{
		this.backupType = backupType;
	}

	public String getJobId()
	{
		return jobId;
	}

	public void setJobId( String jobId )
	{
		this.jobId = jobId;
	}
}
