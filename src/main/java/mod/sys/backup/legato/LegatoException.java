/*
 * Records one exception raised for a save set: its time, client, save group and message. The
 * record is Serializable, and dumpException writes it to the log as indented lines.
 */
package mod.sys.backup.legato;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

/** Legato exception record */
public class LegatoException implements Serializable
{
	private static final long serialVersionUID = -8014290369743555531L;
	
	/**
	 * A static field is not serialized anyway, so each JVM uses its own logger.
	 */
	private transient static Logger	m_logger = Logger.getLogger(LegatoException.class.getName());
	
	String time;                //time stamped
	String saveset, client;
	String saveGroup;
	String message = "";        //exception message
	
	public LegatoException()
	{
		saveGroup = "";
		client = "";
		saveset = "";
		// "0" marks an unset time; any other value must be a millisecond count, because
		// dumpException parses it with Long.parseLong.
		time = "0";
	}
	
	public void setExceptionTime(String pTime) {time = pTime;}
	public void setSaveset(String pSaveset) {saveset = pSaveset;}
	public void setClient(String pClient ) {client = pClient;}
	public void setSaveGroup(String pSaveGroup) {saveGroup = pSaveGroup;}
	public void setMessage(String pMessage) {message = pMessage;}
	
	public String getExceptionTime() {return time;}
	public String getSaveset() {return saveset;}
	public String getClient() {return client;}
	public String getSaveGroup() {return saveGroup;}
	public String getMessage() {return message;}
	
	/** Dumps the exception to the log. */
	public void dumpException() {
		String tab = "    ";
		
		m_logger.info("=> Exception for save set " + saveset+ " <=");
		m_logger.info(tab + "Client: " + client);
		m_logger.info(tab + "Save Group: "+ saveGroup);
		m_logger.info(tab + "Exception: " + message);
		// The parse runs even for "0", where it gives the epoch, and it throws
		// NumberFormatException for text that is not numeric.
		Date date = new Date(Long.parseLong(time));
		// The date is printed only when time is not "0"; otherwise the literal "0" is logged.
		m_logger.info(tab + "Exception time: " + (!"0".equals(time) ? date.toString() : "0"));
	}
}
