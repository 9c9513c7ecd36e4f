package data.sys.backup.tsm;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

/**
 * The version of a TSM server as reported by "q status"; TSMServerVersionContainer writes it to
 * the device's vendorVersion.
 */
public class TSMServerVersionDO extends DataModel implements TekObject
{
	private static final long serialVersionUID = 4199375212124868180L;

	/**
	 * Kept as the text reported; it stays null until it is populated or set.
	 */
	private String serverVersion;

	/**
	 * Copies the parsed values into this object
	 */
	public DataModel populateFrom(TekObject obj)
	{
		// Passes the flag true and adds no mapping of its own.
		DataModel dm = this.populate(true, obj);
		return dm;
	}

	/**
	 * Returns the key
	 */
	public String getKey()
	{
		// No key is defined for these records.
		return null;
	}

	/**
	 * Returns the server version
	 * @return the server version
	 */
	public String getServerVersion()
	{
		return serverVersion;
	}

	/**
	 * Sets the server version
	 * @param serverVersion the server version
	 */
	public void setServerVersion(String serverVersion)
	{
		this.serverVersion = serverVersion;
	}
}
