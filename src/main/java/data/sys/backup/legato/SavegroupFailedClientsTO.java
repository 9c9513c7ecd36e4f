/*
 * Carries the raw comma-separated list of failed clients, which also serves as its key; every call
 * to the setter logs the new value at info level.
 */
package data.sys.backup.legato;

import com.tektools.datamodel.TekObject;

import org.apache.log4j.Logger;

public class SavegroupFailedClientsTO implements TekObject
{
	private String failedClients;
	private Logger m_logger = Logger.getLogger(SavegroupFailedClientsTO.class.getName());
	
	public String getKey()
	{
		return failedClients;
	}
	
	public String getFailedClients()
	{
		return failedClients;
	}

	public void setFailedClients(String failedClients)
	{
		m_logger.info("SavegroupFailedClientsTO.setFailedClients(): "+failedClients);
		this.failedClients = failedClients;
	}
	
}
