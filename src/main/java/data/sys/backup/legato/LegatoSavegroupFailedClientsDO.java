/*
 * Holds a comma-separated list of failed savegroup clients, which is also its key. populateFrom
 * accepts only a SavegroupFailedClientsTO. It fills the field, strips any "Failed:" label, and
 * then rewrites each client name through BackupUtil.appendClientIP.
 */
package data.sys.backup.legato;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class LegatoSavegroupFailedClientsDO extends DataModel
{
	private static final long serialVersionUID = -6174158426887966556L;
	private String failedClients;
	private Logger m_logger = Logger.getLogger(LegatoSavegroupFailedClientsDO.class.getName());

	public String getKey() 
	{
		return failedClients;
	}

	public DataModel populateFrom(TekObject tekobj) 
	{
		if (tekobj instanceof SavegroupFailedClientsTO) 
		{
			populate(true, tekobj);
			extractFailedClients();
			return this;
		}
		else
		{
			// Any type other than SavegroupFailedClientsTO yields null.
			return null;
		}
	}

	public String getFailedClients() 
	{
		return failedClients;
	}

	public void setFailedClients(String failedClients) 
	{
		this.failedClients = failedClients;
	}

	public void extractFailedClients() 
	{
		String clientlist = getFailedClients();
		// A null list throws NullPointerException here.
		if (clientlist.indexOf("Failed:") != -1) 
		{
			// Drops everything up to the 7-character "Failed:" label and trims the rest. For
			// example, "Failed: hostA, hostB" becomes "hostA, hostB".
			failedClients = clientlist.substring(clientlist.indexOf("Failed:") + 7).trim();
			setFailedClients(failedClients);
			m_logger.info("In LegatoSavegroupFailedClientsDO extractFailedClients(): " + failedClients);
		}
		appendFailedClientsWithIP(failedClients);
	}

	public void appendFailedClientsWithIP(String failedClients) 
	{
		// Splitting on commas keeps any leading spaces, so "hostA, hostB" yields "hostA" and "
		// hostB". An empty string still yields one empty entry, so the buffer is never empty after
		// the loop.
		String[] splitfailedClients = failedClients.split("\\,");
	    String[] failedclientNames = new String[splitfailedClients.length];
		StringBuffer failedClientsWithIP = new StringBuffer();
		for (int i = 0; i < splitfailedClients.length; i++) 
		{
			failedclientNames[i] = BackupUtil.appendClientIP(splitfailedClients[i])+",";
			failedClientsWithIP.append(failedclientNames[i]);
		}
		// Removes the trailing comma that the loop adds after the last entry.
		failedClientsWithIP.deleteCharAt(failedClientsWithIP.length()-1);
		setFailedClients(failedClientsWithIP.toString());
		m_logger.debug("In LegatoSavegroupFailedClientsDO appendFailedClientsWithIP(): failedClients-->"+failedClients);
	}
}
