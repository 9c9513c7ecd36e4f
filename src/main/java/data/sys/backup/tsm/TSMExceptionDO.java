package data.sys.backup.tsm;

/**
 * This is a dataholder object corresponding to a particular message
 * for error conditions accompanied at the END of some scheduleJob messages
 */

public class TSMExceptionDO extends TSMDateTimeDO
{
	/**
	 * This class adds no decoding of its own and relies on the base populateFrom for the time
	 * conversion.
	 */
	private static final long serialVersionUID = -125117684848149502L;
	private String messageNo;
	private String exceptionMessage;
	
	public final String getExceptionMessage()
	{
		return exceptionMessage;
	}
	public final void setExceptionMessage(String inString)
	{
		exceptionMessage = inString;
	}
	public final String getMessageNo() {
		return messageNo;
	}
	public final void setMessageNo(String messageNo) {
		this.messageNo = messageNo;
	}
	
	
}
