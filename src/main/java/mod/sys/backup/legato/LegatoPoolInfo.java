/*
 * Holds the settings of one pool as fourteen public String fields, each with a getter and setter
 * that read or replace it without checks, and renders them as newline-separated text in toString.
 * Only the name is set at construction. Every other field stays null until its setter runs or it
 * is assigned directly, which the public fields allow.
 */
package mod.sys.backup.legato;

public class LegatoPoolInfo
{
	/**
	 * Values, including flags such as enabled_, are kept as raw Strings, and nothing here parses
	 * or validates them.
	 */
	public String autoMediaVerify_ = null;
	public String clients_ = null;
	public String name_ = null;
	public String devices_ = null;
	public String enabled_ = null;
	public String group_ = null;
	public String labelTemplate_ = null;
	public String levels_ = null;
	public String poolType_ = null;
	public String recycleFromOtherPools_ = null;
	public String recycleToOtherPools_ = null;
	public String saveSets_ = null;
	public String storeIndexEntries_ = null;
	public String volumeTypePreference_ = null;

	/**
	 * Any name is accepted, including null, which toString later prints as the text "null".
	 */
	public LegatoPoolInfo(String name)
	{
		name_ = name;
	}

	/**
	 * Getters return the stored reference as is, so they match direct reads of the public field.
	 */
	public String getClients()
	{
		return clients_;
	}
	public void setClients(String clients)
	{
		clients_ = clients;
	}

	public String getDevices()
	{
		return devices_;
	}
	public void setDevices(String devices)
	{
		devices_ = devices;
	}

	public String getEnabled()
	{
		return enabled_;
	}
	public void setEnabled(String enabled)
	{
		enabled_ = enabled;
	}

	public String getGroup()
	{
		return group_;
	}
	public void setGroup(String group)
	{
		group_ = group;
	}

	public String getLabelTemplate()
	{
		return labelTemplate_;
	}
	public void setLabelTemplate(String labelTemplate)
	{
		labelTemplate_ = labelTemplate;
	}

	public String getLevels()
	{
		return levels_;
	}
	public void setLevels(String levels)
	{
		levels_ = levels;
	}

	public String getName()
	{
		return name_;
	}
	public void setName(String name)
	{
		name_ = name;
	}

	public String getPoolType()
	{
		return poolType_;
	}
	public void setPoolType(String poolType)
	{
		poolType_ = poolType;
	}

	public String getRecycleFromOtherPools()
	{
		return recycleFromOtherPools_;
	}
	public void setRecycleFromOtherPools(String recycleFromOtherPools)
	{
		recycleFromOtherPools_ = recycleFromOtherPools;
	}

	public String getRecycleToOtherPools()
	{
		return recycleToOtherPools_;
	}
	public void setRecycleToOtherPools(String recycleToOtherPools)
	{
		recycleToOtherPools_ = recycleToOtherPools;
	}

	public String getSaveSets()
	{
		return saveSets_;
	}
	public void setSaveSets(String saveSets)
	{
		saveSets_ = saveSets;
	}

	public String getStoreIndexEntries()
	{
		return storeIndexEntries_;
	}
	public void setStoreIndexEntries(String storeIndexEntries)
	{
		storeIndexEntries_ = storeIndexEntries;
	}

	public String getVolumeTypePreference()
	{
		return volumeTypePreference_;
	}
	public void setVolumeTypePreference(String volumeTypePreference)
	{
		volumeTypePreference_ = volumeTypePreference;
	}

	public String getAutoMediaVerify()
	{
		return autoMediaVerify_;
	}
	public void setAutoMediaVerify(String autoMediaVerify)
	{
		autoMediaVerify_ = autoMediaVerify;
	}

	/**
	 * Emits fourteen lines in a fixed order: name, clients, autoMediaVerify, then the remaining
	 * fields alphabetically. This order differs from the declaration order, and any reader of this
	 * text depends on it.
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(name_);
		sb.append('\n');
		sb.append(clients_);
		sb.append('\n');
		sb.append(autoMediaVerify_);
		sb.append('\n');
		sb.append(devices_);
		sb.append('\n');
		sb.append(enabled_);
		sb.append('\n');
		sb.append(group_);
		sb.append('\n');
		sb.append(labelTemplate_);
		sb.append('\n');
		sb.append(levels_);
		sb.append('\n');
		sb.append(poolType_);
		sb.append('\n');
		sb.append(recycleFromOtherPools_);
		sb.append('\n');
		sb.append(recycleToOtherPools_);
		sb.append('\n');
		sb.append(saveSets_);
		sb.append('\n');
		sb.append(storeIndexEntries_);
		sb.append('\n');
		// No newline follows the last value. For example, a pool built with only the name p1
		// yields "p1" followed by thirteen lines reading "null".
		sb.append(volumeTypePreference_);

		return sb.toString();
	}

}
