/*
 * Holds one savegroup exception as client name, task name and message. The key joins all three
 * with "|". populateFrom fills the fields and then passes the client name through
 * BackupUtil.appendClientIP. extractTaskNameFromException splits the raw message into a task name
 * and the remaining text, so the key changes after it runs.
 */
package data.sys.backup.legato;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class LegatoSavegroupExceptionDO extends DataModel
{
	private static final long serialVersionUID = -5737825520075233423L;
	private String clientName;
	private String exceptionMessage;
	private String taskName;
	private Logger m_logger = Logger.getLogger(LegatoSavegroupExceptionDO.class.getName());

	public String getKey() 
	{
		// Null fields appear as "null" in the key.
		return clientName + "|" + taskName + "|" + exceptionMessage;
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

	public DataModel populateFrom(TekObject tekobj) 
	{
		// The return value of populate is ignored, and this is always returned whatever type was
		// passed in.
		populate(false, tekobj);
		String client = getClientName();
		client = BackupUtil.appendClientIP(client);
		setClientName(client);
		return this;
	}

	/**
	 * Nothing changes when the message is null.
	 */
	public void extractTaskNameFromException() 
	{
		String expLine = getExceptionMessage();
		if (expLine != null) 
		{
			String expMessage = "ttnull";
			// Splits only at the first space. For example, "savefs cannot connect" becomes task
			// "savefs" with message "cannot connect".
			if (expLine.indexOf(" ") != -1) 
			{
				setTaskName(expLine.substring(0, expLine.indexOf(" ")));
				expMessage = expLine.substring(expLine.indexOf(" ") + 1);
				setExceptionMessage(expMessage);
				exceptionMessage = expMessage;
			}
			else
			{
				// With no space the whole line becomes the task name, and the message becomes the
				// marker "ttnull".
				setTaskName(expLine);
				setExceptionMessage(expMessage);
				exceptionMessage = expMessage;
			}
			m_logger.info("extractTaskNameFromException() CLIENT: " + clientName + ", EXCEPTION MESSAGE: " + exceptionMessage);
		}			
	}
}
