/*
 * Turns one activity message into a normalized value, stored in the field named after its message
 * number. populateFrom fills the fields with the inherited populate. It then strips any bracketed
 * suffix from activityValue, keeping a session id if one is present. Next it picks a conversion by
 * messageNo: plain reformatting, scaling a byte count to bytes, keeping the first field, or
 * turning elapsed time into seconds. activityValue is overwritten with the result, so afterwards
 * it matches the message field that was set.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * This is a dataholder object corresponding to a particular message
 * for activity.
 * It contains helper methods to decode relevant data into useable 
 * formats
 */

public class TSMActivityDO extends TSMDateTimeDO
{
	private static final long serialVersionUID = -7830815321040822689L;
	private Logger m_Logger = Logger.getLogger(TSMActivityDO.class.getName());
	private String messageNo;
	private String activityValue;
	
	
	/**
	 * Each holds the converted value for the message number of the same name. A single
	 * populateFrom call sets at most one of them through its if-else chain.
	 */
	private String ANE4952I;
	private String ANE4953I;
	private String ANE4954I;
	private String ANE4958I;
	private String ANE4960I;
	private String ANE4957I;
	private String ANE4970I;
	private String ANE4959I;
	private String ANE4961I;
	private String ANE4971I;
	private String ANE4963I;
	private String ANE4966I;
	private String ANE4967I;
	private String ANE4968I;
	private String ANE4964I;
	private String ANE4955I;
	
	/**
	 * Set by populateFrom when the raw value carries a "(SESSION:" suffix.
	 */
	private String sessionID;
	
	/**
	 * Final, so subclasses cannot change this parsing. Message numbers not listed below leave only
	 * activityValue (bracket-stripped) changed.
	 */
	public final DataModel populateFrom (com.tektools.datamodel.TekObject uims)
	{
		// Calls populate directly rather than TSMDateTimeDO.populateFrom, so dateTime is not
		// converted to milliseconds on this path.
		DataModel dm = populate(true, uims);
		// Cut off the bracketed suffix, keeping any session id it carries
		if (activityValue != null && activityValue.indexOf("(") != -1
				&& activityValue.indexOf(")") != -1) {
			if (activityValue.indexOf("(SESSION:") != -1) {
				// 9 is the length of "(SESSION:". For "1,234 (SESSION: 77)" the text between it
				// and the last ")" is trimmed to "77".
				sessionID = activityValue.substring(activityValue.indexOf("(SESSION:")+9,
						activityValue.lastIndexOf(")")).trim();
				m_Logger.info("TSMACtivityDO sessionID: " + sessionID);
				setSessionID(sessionID);
			}

			// Cuts at the first "(", so "1,234 (SESSION: 77)" becomes "1,234".
			activityValue = activityValue.substring(0,
					activityValue.indexOf("(")).trim();
		}
		// messageNo must be non-null here, because equals on null throws NullPointerException.
		if (messageNo.equals("ANE4952I"))
		{
			// These whole-value branches pass false to convertToUSFormat; the branches that take a
			// single field pass true.
			activityValue = StringUtil.convertToUSFormat(activityValue,false);
			this.setANE4952I(activityValue);
		}
		else if (messageNo.equals("ANE4953I"))
		{
			activityValue = StringUtil.convertToUSFormat(activityValue,false);
			this.setANE4953I(activityValue);
		}
		else if (messageNo.equals("ANE4954I"))
		{
			activityValue = StringUtil.convertToUSFormat(activityValue,false);
			this.setANE4954I(activityValue);
		}
		else if (messageNo.equals("ANE4958I"))
		{
			activityValue = StringUtil.convertToUSFormat(activityValue,false);
			this.setANE4958I(activityValue);
		}
		else if (messageNo.equals("ANE4960I"))
		{
			activityValue = StringUtil.convertToUSFormat(activityValue,false);
			this.setANE4960I(activityValue);
		}
		else if (messageNo.equals("ANE4957I"))
		{
			activityValue = StringUtil.convertToUSFormat(activityValue,false);
			this.setANE4957I(activityValue);
		}
		else if (messageNo.equals("ANE4970I"))
		{
			activityValue = StringUtil.convertToUSFormat(activityValue,false);
			this.setANE4970I(activityValue);
		}
		else if (messageNo.equals("ANE4959I"))
		{
			activityValue = StringUtil.convertToUSFormat(activityValue,false);
			this.setANE4959I(activityValue);
		}
		else if (messageNo.equals("ANE4961I"))
		{
			// Field 1 is the number and field 2 is its unit; the unit may carry a bracketed tail
			// that stringBeforeBracket removes.
			String bytesValue  = StringUtil.getFieldFromString(activityValue,1, null);
			bytesValue = StringUtil.convertToUSFormat(bytesValue,true);
			String unit = StringUtil.getFieldFromString(activityValue,2, null);
			unit = stringBeforeBracket(unit);
			// Throws NumberFormatException if the converted text is not a decimal number.
			double dNumOfBytes = Double.valueOf(StringUtil.convertToUSFormat(bytesValue,true));
			// The unit match is case-sensitive. Any other unit, such as "Bytes", leaves the number
			// unscaled. For 1.5 with "MB": 1.5*1024*1024 = 1572864.0.
			if (unit.equals("KB"))
			{
				dNumOfBytes = dNumOfBytes * 1024;
			}		
			else if (unit.equals("MB"))
			{
				dNumOfBytes = dNumOfBytes * 1024 * 1024;
			}		
			else if (unit.equals("GB"))
			{
				dNumOfBytes = dNumOfBytes * 1024 * 1024 * 1024;
			}		
			else if (unit.equals("TB"))
			{
				// The expression runs left to right from a double, so no step is done in int and
				// nothing overflows. 1 TB gives 1099511627776.0.
				dNumOfBytes = dNumOfBytes  * 1024 * 1024 * 1024 * 1024;
			}						
			// Double.toString switches to exponent form at 10^7 and above. So 1 TB is stored as
			// "1.099511627776E12", while 1.5 MB stays "1572864.0".
			activityValue = String.valueOf(dNumOfBytes);
			this.setANE4961I(activityValue);
		}
		else if (messageNo.equals("ANE4971I"))
		{
			// Same byte scaling as the ANE4961I branch, stored in ANE4971I.
			String bytesValue  = StringUtil.getFieldFromString(activityValue,1, null);
			bytesValue = StringUtil.convertToUSFormat(bytesValue,true);
			String unit = StringUtil.getFieldFromString(activityValue,2, null);
			unit = stringBeforeBracket(unit);
			double dNumOfBytes = Double.valueOf(StringUtil.convertToUSFormat(bytesValue,true));
			if (unit.equals("KB"))
			{
				dNumOfBytes = dNumOfBytes * 1024;
			}
			else if (unit.equals("MB"))
			{
				dNumOfBytes = dNumOfBytes * 1024 * 1024;
			}
			else if (unit.equals("GB"))
			{
				dNumOfBytes = dNumOfBytes * 1024 * 1024 * 1024;
			}
			else if (unit.equals("TB"))
			{
				dNumOfBytes = dNumOfBytes  * 1024 * 1024 * 1024 * 1024;
			}
			activityValue = String.valueOf(dNumOfBytes);
			this.setANE4971I(activityValue);
		}
		else if (messageNo.equals("ANE4963I"))
		{
			// Only field 1 is kept; any later fields are dropped.
			String value  = StringUtil.getFieldFromString(activityValue,1, null);
			activityValue = StringUtil.convertToUSFormat(value,true);
			this.setANE4963I(activityValue);
		}
		else if (messageNo.equals("ANE4966I"))
		{
			String value  = StringUtil.getFieldFromString(activityValue,1, null);
			activityValue = StringUtil.convertToUSFormat(value,true);
			this.setANE4966I(activityValue);
		}		
		else if (messageNo.equals("ANE4967I"))
		{
			String value  = StringUtil.getFieldFromString(activityValue,1, null);
			activityValue = StringUtil.convertToUSFormat(value,true);
			this.setANE4967I(activityValue);
		}
		else if (messageNo.equals("ANE4968I"))
		{
			String value  = StringUtil.getFieldFromString(activityValue,1, null);
			activityValue = StringUtil.convertToUSFormat(value,true);
			this.setANE4968I(activityValue);
		}
		else if (messageNo.equals("ANE4964I"))
		{
			// Field 1 is read with "Secs" passed as the third argument. getSecondsFromHhmmss turns
			// it into a count of seconds.
			String elapsedProcessingString  = StringUtil.getFieldFromString(activityValue,1,"Secs");
			long iSeconds = StringUtil.getSecondsFromHhmmss(elapsedProcessingString);
			activityValue = String.valueOf(iSeconds);
			this.setANE4964I(activityValue);
		}
		else if (messageNo.equals("ANE4955I"))
		{
			activityValue = StringUtil.convertToUSFormat(activityValue,false);
			this.setANE4955I(activityValue);
		}		
		// Returns the DataModel from populate, not this object.
		return dm;
	}
	/**
	 * These holders need no key, so null is returned.
	 */
	public String getKey()
	{
		return null;
	}
	public final String getActivityValue()
	{
		return activityValue;
	}
	public final void setActivityValue(String inString)
	{
		activityValue = inString;
	}
	public final String getMessageNo() {
		return messageNo;
	}
	public final void setMessageNo(String messageNo) {
		this.messageNo = messageNo;
	}
	public String getANE4952I() {
		return ANE4952I;
	}
	public String getANE4953I() {
		return ANE4953I;
	}
	public String getANE4957I() {
		return ANE4957I;
	}
	public String getANE4958I() {
		return ANE4958I;
	}
	public String getANE4959I() {
		return ANE4959I;
	}
	public String getANE4960I() {
		return ANE4960I;
	}
	public String getANE4961I() {
		return ANE4961I;
	}
	public String getANE4963I() {
		return ANE4963I;
	}
	public String getANE4964I() {
		return ANE4964I;
	}
	public String getANE4966I() {
		return ANE4966I;
	}
	public String getANE4967I() {
		return ANE4967I;
	}
	public String getANE4968I() {
		return ANE4968I;
	}
	public String getANE4970I() {
		return ANE4970I;
	}
	public String getANE4971I() {
		return ANE4971I;
	}
	/**
	 * Get the Substring Before the opening Bracket
	 */	
	private String stringBeforeBracket(String inString)
	{
		String retString = inString;
		// For "MB(x)" the result is "MB". Without "(" the input comes back unchanged. A null input
		// throws NullPointerException.
		int index = inString.indexOf("(");
		if (index != -1)
		{
			retString = inString.substring(0,index);
		}
		return retString;
	}
	public void setANE4952I(String ane4952i) {
		ANE4952I = ane4952i;
	}
	public void setANE4953I(String ane4953i) {
		ANE4953I = ane4953i;
	}
	public void setANE4957I(String ane4957i) {
		ANE4957I = ane4957i;
	}
	public void setANE4958I(String ane4958i) {
		ANE4958I = ane4958i;
	}
	public void setANE4959I(String ane4959i) {
		ANE4959I = ane4959i;
	}
	public void setANE4960I(String ane4960i) {
		ANE4960I = ane4960i;
	}
	public void setANE4961I(String ane4961i) {
		ANE4961I = ane4961i;
	}
	public void setANE4963I(String ane4963i) {
		ANE4963I = ane4963i;
	}
	public void setANE4964I(String ane4964i) {
		ANE4964I = ane4964i;
	}
	public void setANE4966I(String ane4966i) {
		ANE4966I = ane4966i;
	}
	public void setANE4967I(String ane4967i) {
		ANE4967I = ane4967i;
	}
	public void setANE4968I(String ane4968i) {
		ANE4968I = ane4968i;
	}
	public void setANE4970I(String ane4970i) {
		ANE4970I = ane4970i;
	}
	public void setANE4971I(String ane4971i) {
		ANE4971I = ane4971i;
	}
	public void setM_Logger(Logger logger) {
		m_Logger = logger;
	}
	public String getANE4954I() {
		return ANE4954I;
	}
	public void setANE4954I(String ane4954i) {
		ANE4954I = ane4954i;
	}
	public String getANE4955I() {
		return ANE4955I;
	}
	public void setANE4955I(String ane4955i) {
		ANE4955I = ane4955i;
	}
	public String getSessionID() {
		return sessionID;
	}
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}	

}
