/*
 * Holds one backup activity record: start and end times, schedule, client, destination path,
 * megabytes backed up, status and two file counts, keyed by the activity id. populateFrom fills
 * this object from another ESiloActivityDO through the inherited copyProperties helper. Any other
 * TekObject is only logged as an error and leaves the fields as they were. Both branches return
 * this.
 */
package data.sys.backup.esilo.datamodel.dmo;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import org.apache.log4j.Logger;

public class ESiloActivityDO extends DataModel implements TekObject 
{
	private static final long serialVersionUID = -3556518579978339252L;
	private static final String CLASS_NAME_PREFIX = "ESiloActivityDO: ";
	
	/**
	 * Must be set before getKey is called, because getKey calls toString on it and a null id
	 * throws NullPointerException.
	 */
	private Integer activityId;				/* Table primary key (Primary key) */
	private Long actStartTime;
	private Long actEndTime;
	private String scheduleName;
	private String clientName;
	private Integer clientDevId;
	private String destPath;
	private Double backedupMB;
	private String status;
	private Long filesUp2Date;
	private Long filesTranferred;
	
	/**
	 * The caller always gets this object back, even when the argument was of the wrong type, so a
	 * mismatch shows only in the error log.
	 */
	public DataModel populateFrom(TekObject tekObj)
	{
		Logger logger = Logger.getLogger(ESiloActivityDO.class.getName());

		if (tekObj instanceof ESiloActivityDO)
		{
			// The guard skips building the message, and calling toString on the argument, when
			// debug logging is off.
			if(logger.isDebugEnabled())
				logger.debug(CLASS_NAME_PREFIX + "Received TekObject -> " + tekObj);

			ESiloActivityDO eSiloActivityDO = (ESiloActivityDO)tekObj;

			// The copying itself is done by the inherited DataModel helper, with this passed first
			// and the source object second.
			copyProperties(this, eSiloActivityDO);
		}
		else
		{
			logger.error(CLASS_NAME_PREFIX +  "Received unexpected TekObject -> " + tekObj);
		}
		
		return this;
	}
	
	public String getKey()
	{
		// The key is the id in decimal text, so an activity id of 42 gives the key "42".
		return activityId.toString();
	}
	
	public Long getActEndTime()
	{
		return actEndTime;
	}

	public void setActEndTime(Long actEndTime)
	{
		this.actEndTime = actEndTime;
	}

	public Integer getActivityId()
	{
		return activityId;
	}

	public void setActivityId(Integer activityId)
	{
		this.activityId = activityId;
	}

	public Long getActStartTime()
	{
		return actStartTime;
	}

	public void setActStartTime(Long actStartTime)
	{
		this.actStartTime = actStartTime;
	}

	public Double getBackedupMB()
	{
		return backedupMB;
	}

	public String getClientName()
	{
		return clientName;
	}

	public void setClientName(String clientName)
	{
		this.clientName = clientName;
	}

	public String getDestPath()
	{
		return destPath;
	}

	public void setDestPath(String destPath)
	{
		this.destPath = destPath;
	}

	public Long getFilesTranferred()
	{
		return filesTranferred;
	}

	public void setFilesTranferred(Long filesTranferred)
	{
		this.filesTranferred = filesTranferred;
	}

	public Long getFilesUp2Date()
	{
		return filesUp2Date;
	}

	public void setFilesUp2Date(Long filesUp2Date)
	{
		this.filesUp2Date = filesUp2Date;
	}

	public String getScheduleName()
	{
		return scheduleName;
	}

	public void setScheduleName(String scheduleName)
	{
		this.scheduleName = scheduleName;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public Integer getClientDevId()
	{
		return clientDevId;
	}

	public void setClientDevId(Integer clientDevId)
	{
		this.clientDevId = clientDevId;
	}

	public void setBackedupMB(Double backedupMB)
	{
		this.backedupMB = backedupMB;
	}	
}
