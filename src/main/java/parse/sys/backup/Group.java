package parse.sys.backup;

import java.util.List;

/**
 * This POJO class represents a group entity.
 *
 */
public class Group {
	
	private String groupName;
	private int groupId;
	private int userDefined;
	/**
	 * Zero is the default when no super group id is given.
	 */
	private int superGroupId = 0;
	/**
	 * Stays null unless a constructor or setSubGroups supplies a list, so callers must handle
	 * null.
	 */
	private List subGroups = null;
	private long chargeBack;
	private long serverBackupFrequency;
	private long clientBackupFrequency;
	
	/**
	 * Constructor for group having id and name.
	 * @param groupId
	 * @param groupName
	 */
	public Group(int groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}
	
	/**
	 * Constructor for group having id, name and charge back.
	 * @param groupId
	 * @param groupName
	 * @param chargeBack
	 */
	public Group(int groupId, String groupName, long chargeBack) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.chargeBack = chargeBack;
	}

	/**
	 * Constructor for group having id.
	 * @param groupId
	 */
	public Group(int groupId) {
		// Name stays null here, and user-defined and charge back stay zero.
		this.groupId = groupId;
	}
	
	/**
	 * Constructor for group having name.
	 * @param groupName
	 */
	public Group(String groupName) {
		// Group id stays zero here, so any two groups built from a name alone are equal under
		// equals.
		this.groupName = groupName;
	}
	
	/**
	 * Constructor for group having name and charge back.
	 * @param groupName
	 * @param chargeBack
	 */
	public Group(String groupName, long chargeBack) {
		this.groupName = groupName;
		this.chargeBack = chargeBack;
	}
	
	/**
	 * Constructor for group.
	 * @param groupId
	 * @param groupName
	 * @param userDefined
	 */
	public Group(int groupId, String groupName, int userDefined) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.userDefined = userDefined;
	}
	
	/**
	 * Constructor for group having id, name and sub groups.
	 * @param groupId
	 * @param groupName
	 * @param subGroups
	 */
	public Group(int groupId, String groupName, List subGroups) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.subGroups = subGroups;
	}
	
	/**
	 * Constructor for group having id, name, userDefined and superGroupId.
	 * @param groupId
	 * @param groupName
	 * @param userDefined
	 * @param superGroupId
	 */
	public Group(int groupId, String groupName, int userDefined, int superGroupId) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.userDefined = userDefined;
		this.superGroupId = superGroupId;
	}
	
	public Group(int groupId, String groupName, int userDefined, int superGroupId, long chargeBack) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.userDefined = userDefined;
		this.superGroupId = superGroupId;
		this.chargeBack = chargeBack;
	}
	
	/**
	 * Returns the group id.
	 * @return
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * Returns the group name.
	 * @return
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * Return the flag denoting whether group is user defined or not.
	 * @return
	 */
	public int getUserDefined() {
		return userDefined;
	}

	/**
	 * Sets whether the group is user defined or not.
	 * @param userDefined
	 */
	public void setUserDefined(int userDefined) {
		this.userDefined = userDefined;
	}

	/**
	 * Returns list of sub groups.
	 * @return
	 */
	public List getSubGroups() {
		return subGroups;
	}

	/**
	 * Sets the list of sub groups for group.
	 * @param subGroups
	 */
	public void setSubGroups(List subGroups) {
		this.subGroups = subGroups;
	}

	/**
	 * Returns the super group id for group.
	 * @return
	 */
	public int getSuperGroupId() {
		return superGroupId;
	}

	/**
	 * Sets the super group id for group.
	 * @param superGroupId
	 */
	public void setSuperGroupId(int superGroupId) {
		this.superGroupId = superGroupId;
	}
	
	/**
	 * Overrides equals method for Group class.
	 */
	@Override
	public boolean equals(Object group) {
		// Equality uses only the group id, so two groups with different names but the same id are
		// equal. The cast throws ClassCastException for a non-Group argument and
		// NullPointerException for null. hashCode is not overridden, so hashed collections will
		// not treat equal groups as the same key.
		if(((Group)group).getGroupId() == this.groupId) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the chargeBack
	 */
	public long getChargeBack() {
		return chargeBack;
	}

	/**
	 * @param chargeBack the chargeBack to set
	 */
	public void setChargeBack(long chargeBack) {
		this.chargeBack = chargeBack;
	}

	/**
	 * @return the serverBackupFrequency
	 */
	public long getServerBackupFrequency() {
		return serverBackupFrequency;
	}

	/**
	 * @param serverBackupFrequency the serverBackupFrequency to set
	 */
	public void setServerBackupFrequency(long serverBackupFrequency) {
		this.serverBackupFrequency = serverBackupFrequency;
	}

	/**
	 * @return the clientBackupFrequency
	 */
	public long getClientBackupFrequency() {
		return clientBackupFrequency;
	}

	/**
	 * @param clientBackupFrequency the clientBackupFrequency to set
	 */
	public void setClientBackupFrequency(long clientBackupFrequency) {
		this.clientBackupFrequency = clientBackupFrequency;
	}
	
}
