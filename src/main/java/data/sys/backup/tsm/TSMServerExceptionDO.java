/*
 * Holds one activity-log exception record and normalises it after generic population. populateFrom
 * converts the date text to a millisecond value and expands one-letter severities. For schedule
 * messages it also pulls the schedule name, node name, status and session id out of the message
 * text, and the node name then passes through BackupUtil.appendClientIP.
 * TSMServerExceptionContainer reads the resulting getters to build its database rows.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import java.util.Date;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.Cmd_Hostname;
import mod.sys.backup.util.StringUtil;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

public class TSMServerExceptionDO extends DataModel implements TekObject
{
	private static final long serialVersionUID = 1118656175696232349L;
	private Logger m_Logger = Logger.getLogger(TSMServerExceptionDO.class.getName());
	
	private String dateTime;
	private String severity;
	private String messageNo;
	private String message;
	/**
	 * Date pattern reported with the record; only the value "dd/MM/yyyy HH:mm:ss" changes parsing
	 * in calculateDateTime.
	 */
	private String dateTimeFormatString;
	private String nodeName;
	private String exceptionNum;
	private String scheduleName;
	private String status;
	private String backupType;
	private String sessionId;

	
	public DataModel populateFrom(TekObject obj)
	{
		DataModel dm = populate(true, obj);
		calculateDateTime();
		// Only "E" and "W" are mapped, to Error and Warning; any other severity is kept as is.
		if (severity.equals("E")){
			severity = "Error";
			setSeverity(severity);
		}
		else if(severity.equals("W")){
			severity = "Warning";
			setSeverity(severity);
		}
		// The node name defaults to the host name returned by Cmd_Hostname and is overwritten only
		// for the schedule messages below.
		Cmd_Hostname hostname = new Cmd_Hostname();
		setNodeName(hostname.getHostname());
		if (messageNo != null)
		{
			if (messageNo.equals("ANR2579E"))
			{
				if (message.indexOf("Schedule") != -1)
				{
					// The schedule name is the trimmed text between "Schedule" (its 8 characters
					// skipped) and "in domain". The node name is the text between "for node" and
					// "failed". The message must contain all of these markers in that order, or
					// substring throws.
					setScheduleName(message.substring(message.indexOf("Schedule")+8,message.indexOf("in domain")).trim());
					setNodeName(message.substring(message.indexOf("for node")+8, message.indexOf("failed")).trim());
					setStatus("Failed");
				}
				if (message.indexOf("SESSION:") != -1)
				{
					// The session id is everything after "SESSION:" up to the last closing
					// parenthesis.
					int lastIndex = message.lastIndexOf(")");
					sessionId = message.substring(message.indexOf("SESSION:")+8, lastIndex).trim();
					setSessionId(sessionId);
				}
			}
			if (messageNo.equals("ANR2578W") && message.indexOf("Schedule") != -1)
			{
				setScheduleName(message.substring(message.indexOf("Schedule")+8,message.indexOf("in domain")).trim());
				setNodeName(message.substring(message.indexOf("for node")+8, message.indexOf("has missed")).trim());
				setStatus("Missed");
			}
		}
		setNodeName(BackupUtil.appendClientIP(getNodeName()));
		return dm;
	}
	
	/**
	 * Parses dateTime with a fixed pattern, or with a year-day-month pattern when the record's
	 * format string is day-first, and replaces dateTime with the parsed number as text. A value
	 * whose magnitude exceeds the current time by more than 86,400,000 ms (24*60*60*1000, one day)
	 * raises TTDateFormatError; earlier values pass.
	 */
	private void calculateDateTime(){
		String dateFormatSt = "yyyy-MM-dd HH:mm:ss.SSSSSS";
		if (dateTimeFormatString.equalsIgnoreCase("dd/MM/yyyy HH:mm:ss"))
			dateFormatSt = "yyyy-dd-MM HH:mm:ss.SSSSSS";
		
		dateTime = String.valueOf(StringUtil.getTimeFromFormat(dateTime.toString(), dateFormatSt));
		long l = Long.parseLong(dateTime);
		if(Math.abs(l) - System.currentTimeMillis() > 24*60*60*1000)
				throw new TTDateFormatError("Invalid date format. dateTime : "+dateTime+"; Current Time : "+new Date(System.currentTimeMillis()).toString());
	}
	
	public String getDateTime()
	{
		return dateTime;
	}

	public void setDateTime(String dateTime)
	{
		this.dateTime = dateTime;
	}
	
	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getMessageNo()
	{
		return messageNo;
	}

	public void setMessageNo(String messageNo)
	{
		this.messageNo = messageNo;
	}

	public String getSeverity()
	{
		return severity;
	}

	public void setSeverity(String severity)
	{
		this.severity = severity;
	}
	
	public String getKey()
	{
		return null;
	}

	public String getDateTimeFormatString()
	{
		return dateTimeFormatString;
	}

	public void setDateTimeFormatString(String dateTimeFormatString)
	{
		this.dateTimeFormatString = dateTimeFormatString;
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}
	
	public String getExceptionNum()
	{
		return exceptionNum;
	}

	public void setExceptionNum(String exceptionNum)
	{
		this.exceptionNum = exceptionNum;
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
	
	public String getBackupType()
	{
		return backupType;
	}
	
	public String getSessionId()
	{
		return sessionId;
	}
	
	public void setBackupType(String backupType)
	{
		this.backupType = backupType;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}
}
