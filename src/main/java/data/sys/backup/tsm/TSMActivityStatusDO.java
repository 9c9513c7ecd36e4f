/*
 * Holds one end-of-activity status message. After the inherited populate and date conversion, it
 * rewrites the two known job outcomes into fixed words.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

/**
 * This is a dataholder object corresponding to a particular message
 * for the END of activity status message.
 * It contains helper methods to decode the persisted data
 * into useable formats.
 */

public class TSMActivityStatusDO extends TSMDateTimeDO
{

	private static final long serialVersionUID = 4208018809277153838L;
	private String messageNo;
	private String messageType;
	private String scheduleName;
	private String jobStatus;
	private String backupType;

	public DataModel populateFrom (com.tektools.datamodel.TekObject uims)
	{
		// The parent fills the fields and converts dateTime first. If that throws
		// TTDateFormatError, jobStatus is never normalized.
		DataModel dm = super.populateFrom(uims);
		// Needed because calculateJobStatus calls equalsIgnoreCase on jobStatus and would throw on
		// null.
		if (jobStatus != null ) {
			calculateJobStatus();
		}
		return dm;
	}
	
	public void calculateJobStatus()
	{
		// Matching ignores case: "COMPLETED SUCCESSFULLY" becomes "Successful" and "failed"
		// becomes "Failed". Any other text is kept as is.
		if (jobStatus.equalsIgnoreCase("completed successfully"))
		{
			jobStatus = "Successful";
		}
		if (jobStatus.equalsIgnoreCase("failed"))
		{
			jobStatus = "Failed";
		}		
		setJobStatus(jobStatus);
	}
	
	
	public final String getJobStatus() {
		return jobStatus;
	}
	public final void setJobStatus(String inStatus) {
		jobStatus = inStatus;
	}
	public final String getMessageNo() {
		return messageNo;
	}
	public final void setMessageNo(String messageNo) {
		this.messageNo = messageNo;
	}
	public final String getMessageType() {
		return messageType;
	}
	public final void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public final String getScheduleName() {
		return scheduleName;
	}
	public final void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}
	public String getBackupType() {
		return backupType;
	}
	public void setBackupType(String backupType) {
		this.backupType = backupType;
	}	
	
	
	
}
