/*
 * Carries a TDP for Exchange record's message number and backup type on top of TSMDateTimeDO.
 * populateFrom only runs the generic populate and does no parsing of its own, and getKey returns
 * null.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import org.apache.log4j.Logger;

public class TSMTdpExchangeDO extends TSMDateTimeDO {

	private static final long serialVersionUID = -4166118724900576709L;
	private Logger m_Logger = Logger.getLogger(TSMTdpExchangeDO.class.getName());
	
	private String messageNo;
	private String backupType;
	
	@Override
	public final DataModel populateFrom(TekObject obj)
	{
		DataModel dm = populate(true, obj);
		return dm;
	}
	
	@Override
	public String getKey()
	{
		return null;
	}

	public String getBackupType()
	{
		return backupType;
	}

	public void setBackupType(String backupType)
	{
		this.backupType = backupType;
	}

	public String getMessageNo()
	{
		return messageNo;
	}

	public void setMessageNo(String messageNo)
	{
		this.messageNo = messageNo;
	}
}
