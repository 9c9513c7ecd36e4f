package data.sys.backup.bex;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

/**
 * The Backup Express version read from the install directory (parser key "version"); the
 * BEXVersionContainer writes it to the device's vendorVersion.
 */
public class BEXVersionDO extends DataModel implements TekObject
{

	private static final long serialVersionUID = 6034182736518877412L;
	/**
	 * Stays null until it is set or populated.
	 */
	private String version;

	@Override
	public String getKey()
	{
		return null;
	}

	@Override
	public DataModel populateFrom( TekObject obj )
	{
		// Passes the flag true and adds no mapping of its own.
		DataModel dm = populate( true, obj );
		return ( dm );
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion( String version )
	{
		this.version = version;
	}
}
