/*
 * Holds one exception raised during a backup activity: the activity id, time, schedule, client,
 * the failing path, the error message and an exception number. populateFrom accepts only another
 * ESiloExceptionsDO and copies it in through the inherited copyProperties helper; any other object
 * is logged as an error. Both branches return this. The key is built from the activity id and the
 * exception number together.
 */
package data.sys.backup.esilo.datamodel.dmo;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import org.apache.log4j.Logger;

public class ESiloExceptionsDO extends DataModel implements TekObject
{
	private static final long serialVersionUID = 3992454509311841875L;
	private static final String CLASS_NAME_PREFIX = "ESiloExceptionsDO: ";
	
	private Integer activityId;
	private Long time;
	private String scheduleName;
	private String clientName;
	private Integer clientDevId;
	private String errorPath;
	private String errorMsg;
	private Long exceptionNum;
	
	public DataModel populateFrom(TekObject tekObj)
	{
		Logger logger = Logger.getLogger(ESiloExceptionsDO.class.getName());

		if (tekObj instanceof ESiloExceptionsDO)
		{
			// The guard avoids building the debug string, and calling toString on the argument,
			// when debug logging is off.
			if(logger.isDebugEnabled())
				logger.debug(CLASS_NAME_PREFIX + "Received TekObject -> " + tekObj);

			ESiloExceptionsDO eSiloExceptionsDO = (ESiloExceptionsDO)tekObj;

			copyProperties(this, eSiloExceptionsDO);
		}
		else
		{
			logger.error(CLASS_NAME_PREFIX +  "Received unexpected TekObject -> " + tekObj);
		}
		
		return this;
	}
	
	/**
	 * Appends the exception number's text directly after the activity id with no separator. For
	 * example, activity 42 with exception number 3 gives "423". A null activity id throws
	 * NullPointerException, and a null exception number is rendered as "null", giving "42null".
	 */
	public String getKey()
	{
		return activityId.toString()+exceptionNum;
	}
	
	public Integer getActivityId()
	{
		return activityId;
	}

	public void setActivityId(Integer activityId)
	{
		this.activityId = activityId;
	}

	public String getClientName()
	{
		return clientName;
	}

	public void setClientName(String clientName)
	{
		this.clientName = clientName;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public void setErrorMsg(String message)
	{
		this.errorMsg = message;
	}

	public String getScheduleName()
	{
		return scheduleName;
	}

	public void setScheduleName(String scheduleName)
	{
		this.scheduleName = scheduleName;
	}

	public Long getTime()
	{
		return time;
	}

	public void setTime(Long time)
	{
		this.time = time;
	}

	public Long getExceptionNum()
	{
		return exceptionNum;
	}

	public void setExceptionNum(Long exceptionNum)
	{
		this.exceptionNum = exceptionNum;
	}

	public void setClientDevId(Integer clientDevId)
	{
		this.clientDevId = clientDevId;
	}
	
	public Integer getClientDevId()
	{
		return clientDevId;
	}

	public String getErrorPath()
	{
		return errorPath;
	}
	
	public void setErrorPath(String errorPath)
	{
		this.errorPath = errorPath;
	}
}
