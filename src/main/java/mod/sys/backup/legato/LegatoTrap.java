package mod.sys.backup.legato;

import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;

import java.io.IOException;

import mod.sys.backup.util.StringUtil;

/**
 * Class for dealing with legato traps.
 */
public class LegatoTrap
{
	/** Legato message associated with this trap */
	protected LegatoMessage msg_;
	
	/** trap number from legato */
	protected int number_;
	
	/** 
	 * constructor
	 */
	public LegatoTrap(LegatoMessage msg)
	{
		msg_ = msg;
		number_ = msg.getTrapNumber();
	}
	
	/**
	 * get the log message for this trap
	 */
	public String getMessage()
	{
		return msg_.getLogMessage();
	}
	
	/**
	 * get the time info for the trap
	 */
	public String getTimeInfo()
	{
		return msg_.getTimeStampStr();
	}
	
	/** 
	 * gets the trap number.
	 */
	public int getTrapNumber()
	{
		return number_;
	}
	
	/**
	 * send a log message (as a trap) to any configured devices.
	 */
	public static void sendATrap(LegatoTrap trap) throws ConfigurationException,
			IOException
	{		
		// Quotes are stripped from the log message. A null result is sent as an empty string so
		// the varbind is never null.
		String msg = StringUtil.removeQuotes(trap.getMessage());
		if (msg == null)
			msg = "";

		// Exactly two varbinds are sent: the log message and the time stamp. Both use SNMP type 4
		// (octet string). The index i fills the parallel arrays in step.
		int nVarBinds = 2;
		String[] varBindOIDArray = new String[nVarBinds];
		byte[] varBindTypeArray = new byte[nVarBinds];
		String[] varBindStrValArray = new String[nVarBinds];

		// Log Message (type 4: octet string)
		int i = 0;
		varBindOIDArray[i] = "1.3.6.1.4.1.10089.10.1";
		varBindTypeArray[i] = 4;
		varBindStrValArray[i++] = msg;

		// Time info
		varBindOIDArray[i] = "1.3.6.1.4.1.10089.10.2";
		varBindTypeArray[i] = 4;
		varBindStrValArray[i++] = trap.getTimeInfo();

		// The trap number from the Legato message is used as the specific trap number under this
		// enterprise OID.
		Module.getTrapProvider().sendTrap(
				"1.3.6.1.4.1.10089.10",
				trap.getTrapNumber(), 
				varBindOIDArray, 
				varBindTypeArray,
				varBindStrValArray);
	}
}
