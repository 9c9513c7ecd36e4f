/*
 * Carries one group name, which also serves as its key.
 */
package data.sys.backup.legato;

import com.tektools.datamodel.TekObject;

import org.apache.log4j.Logger;

public class GroupNameTO implements TekObject
{
	private String groupName;
	private Logger 	m_logger = Logger.getLogger(GroupNameTO.class.getName());
	public String getKey() 
	{
		return groupName;
	}

	public String getGroupName() 
	{
		return groupName;
	}

	public void setGroupName(String groupName) 
	{
		// Every set is logged at info level, including null values.
		m_logger.info("GroupNameTo groupName: "+groupName);
		this.groupName = groupName;
	}
}
