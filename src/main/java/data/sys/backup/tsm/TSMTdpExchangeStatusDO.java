/*
 * Carries a TDP for Exchange status record and derives its outcome from the message number.
 * ACN3516 yields Successful plus counts parsed from the status message, ACN3517 yields Failed, and
 * any other number leaves status null.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import org.apache.log4j.Logger;

public class TSMTdpExchangeStatusDO extends TSMDateTimeDO {

	private static final long serialVersionUID = -709751902695679959L;
	private Logger m_Logger = Logger.getLogger(TSMTdpExchangeStatusDO.class.getName());
	
	private String messageNo;
	private String statusMessage;
	private String status;
	private String noOfObjBackedup;
	private String bytes;
	private String elapsedTime;

	
	@Override
	public final DataModel populateFrom(TekObject obj)
	{
		DataModel dm = populate(true, obj);
		if (messageNo != null)
		{			
			if (messageNo.equals("ACN3516"))
			{
				setStatus("Successful");
				// Each value is the trimmed text after a label up to the next label; 31 is the
				// length of "Total storage groups backed up:", and 24 is the length of both "Total
				// bytes transferred:" and "Elapsed processing time:". For "Total storage groups
				// backed up: 2 Total bytes transferred: 1024 Elapsed processing time: 5.0 Secs"
				// this gives "2", "1024" and "5.0". A missing label makes substring throw.
				noOfObjBackedup = statusMessage.substring(statusMessage.indexOf("Total storage groups backed up:")+31, statusMessage.indexOf("Total bytes ")).trim();
				setNoOfObjBackedup(noOfObjBackedup);
				bytes = statusMessage.substring(statusMessage.indexOf("Total bytes transferred:")+24, statusMessage.indexOf("Elapsed processing")).trim();
				setBytes(bytes);
				elapsedTime = statusMessage.substring(statusMessage.indexOf("Elapsed processing time:")+24, statusMessage.indexOf("Secs")).trim();
				setElapsedTime(elapsedTime);
			}
			if (messageNo.equals("ACN3517"))
			{
				setStatus("Failed");
			}
		}
		return dm;
	}
	
	@Override
	public String getKey()
	{
		return null;
	}

	public String getBytes()
	{
		return bytes;
	}

	public void setBytes(String bytes)
	{
		this.bytes = bytes;
	}

	public String getElapsedTime()
	{
		return elapsedTime;
	}

	public void setElapsedTime(String elapsedTime)
	{
		this.elapsedTime = elapsedTime;
	}

	public String getNoOfObjBackedup()
	{
		return noOfObjBackedup;
	}

	public void setNoOfObjBackedup(String noOfObjBackedup)
	{
		this.noOfObjBackedup = noOfObjBackedup;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getMessageNo()
	{
		return messageNo;
	}

	public void setMessageNo(String messageNo)
	{
		this.messageNo = messageNo;
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage)
	{
		this.statusMessage = statusMessage;
	}
}
