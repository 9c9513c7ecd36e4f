package mod.sys.backup.bakbone;

import com.tektools.datamodel.TekObject;

/**
 * NetVaultJobInclude details. 
 * Represents the data identified during DataPath-Repository binding.
 */
public class NetVaultJobIncludeTO implements TekObject
{
    /**
     * Transfer object for one include entry of a job.
     */
    private String includeName;
    
	/**
     * Gets the key for the object, which is the include name.
	 */
	public String getKey() 
	{
		// The include name is the key, so entries with the same name share a key; a null name
		// gives a null key.
		return includeName;
	}

	/**
	 * Returns includeName
	 * @return String
	 */
	public String getIncludeName() 
	{
		return includeName;
	}

	/**
	 * Sets includeName
	 * @param includeName String The includeName
	 */
	public void setIncludeName( String includeName )
    {
        this.includeName = includeName;
    }

}
