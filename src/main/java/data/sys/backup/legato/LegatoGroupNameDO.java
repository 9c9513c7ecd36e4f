/*
 * Holds a group name, which is also its key. It is filled from a TekObject through the inherited
 * populate helper, which is called with false.
 */
package data.sys.backup.legato;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import org.apache.log4j.Logger;

public class LegatoGroupNameDO extends DataModel 
{
	private static final long serialVersionUID = 7343598284833225803L;
	private String groupName;
	private Logger m_logger = Logger.getLogger(LegatoGroupNameDO.class.getName());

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
		this.groupName = groupName;
	}

	public DataModel populateFrom(TekObject tekobj) 
	{
		// The result of populate is returned as it is.
		return populate(false, tekobj);
	}

	public void extractGroupName() 
	{
		// A null group name throws NullPointerException at the indexOf call below.
		String gpName = getGroupName();
		if (gpName.indexOf(")") != -1) 
		{
			setGroupName(gpName);
			m_logger.info("In LegatoGroupNameDO extractGroupName(): " + gpName);
		}
	}
}
