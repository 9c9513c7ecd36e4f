/*
 * A data object for one exception record: populateFrom copies the source object's values through
 * the inherited populate with the flag true, and each field has one plain getter and setter.
 * getKey returns null, so the object gives no key.
 */
package data.sys.backup.arcserve;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

/**
 * One ARCserve exception of a job, filled from the activity log record whose data keys the
 * activity log handlers write (exceptionTime in ms, groupName, taskName, exceptionId,
 * exceptionMessage, clientName as name#tt#ip, exceptionCounter); the ARCserveExceptionContainer
 * stores it in ent_bu_exceptions.
 */
public class ARCserveExceptionDO extends DataModel implements TekObject
{

	private static final long serialVersionUID = -3526154809287411530L;
	/**
	 * Boxed, like exceptionCounter, so null can stand for a value the source did not give.
	 */
	private Long exceptionTime;
	private String groupName;
	private String taskName;
	private String exceptionId;
	private Integer exceptionCounter;
	private String exceptionMessage;
	private String clientName;

	@Override
	public String getKey()
	{
		// No key here, unlike the backup client and include objects, which key on their name or
		// path.
		return null;
	}

	@Override
	public DataModel populateFrom( TekObject obj )
	{
		// Nothing is mapped by hand after populate, unlike the CommVault job object, which
		// rewrites its client name afterwards.
		DataModel dm = populate( true, obj );
		return ( dm );
	}

	public Long getExceptionTime()
	{
		return exceptionTime;
	}

	public void setExceptionTime( Long exceptionTime )
	{
		this.exceptionTime = exceptionTime;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName( String groupName )
	{
		this.groupName = groupName;
	}

	public String getTaskName()
	{
		return taskName;
	}

	public void setTaskName( String taskName )
	{
		this.taskName = taskName;
	}

	public String getExceptionId()
	{
		return exceptionId;
	}

	public void setExceptionId( String exceptionId )
	{
		this.exceptionId = exceptionId;
	}

	public Integer getExceptionCounter()
	{
		return exceptionCounter;
	}

	public void setExceptionCounter( Integer exceptionCounter )
	{
		this.exceptionCounter = exceptionCounter;
	}

	public String getExceptionMessage()
	{
		return exceptionMessage;
	}

	public void setExceptionMessage( String exceptionMessage )
	{
		this.exceptionMessage = exceptionMessage;
	}

	public String getClientName()
	{
		return clientName;
	}

	public void setClientName( String clientName )
	{
		this.clientName = clientName;
	}
}
