/*
 * Carries one savegroup exception's client, task and message. Its key joins all three with "|", so
 * the same message for a different client or task gives a different key.
 */
package data.sys.backup.legato;

import com.tektools.datamodel.TekObject;

public class SavegroupExceptionTO implements TekObject
{
	private String clientName;
	private String taskName;
	private String exceptionMessage;
	
	public String getKey()
	{
		return clientName+"|"+taskName+"|"+exceptionMessage;
	}
	
	public String getClientName()
	{
		return clientName;
	}

	public void setClientName(String clientName)
	{
		this.clientName = clientName;
	}

	public String getExceptionMessage()
	{
		return exceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage)
	{
		this.exceptionMessage = exceptionMessage;
	}
	
	public String getTaskName()
	{
		return taskName;
	}

	public void setTaskName(String taskName)
	{
		this.taskName = taskName;
	}
}
