package data.sys.backup.tsm;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

/**
 * The number of scratch (free) tapes of one TSM library and media type, as counted by the
 * tsm_freetapes query; TSMFreeTapesCountContainer writes it to tsm_free_tapes.
 */
public class TSMFreeTapesCountDO extends DataModel implements TekObject
{
	private static final long serialVersionUID = -9040167304901393221L;

	/**
	 * The count is kept as the parsed text. Nothing here checks that it is a number.
	 */
	private String freeTapesCount;
	/**
	 * The library name and media type tell which count this is; getKey gives no key to tell
	 * records apart.
	 */
	private String libraryName;
	private String mediaType;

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
	 * Returns the number of scratch tapes
	 * @return the free tapes count
	 */
	public String getFreeTapesCount()
	{
		return freeTapesCount;
	}

	/**
	 * Sets the number of scratch tapes
	 * @param freeTapesCount the free tapes count
	 */
	public void setFreeTapesCount(String freeTapesCount)
	{
		this.freeTapesCount = freeTapesCount;
	}

	/**
	 * Returns the library name
	 * @return the library name
	 */
	public String getLibraryName()
	{
		return libraryName;
	}

	/**
	 * Sets the library name
	 * @param libraryName the library name
	 */
	public void setLibraryName(String libraryName)
	{
		this.libraryName = libraryName;
	}

	/**
	 * Returns the media type
	 * @return the media type
	 */
	public String getMediaType()
	{
		return mediaType;
	}

	/**
	 * Sets the media type
	 * @param mediaType the media type
	 */
	public void setMediaType(String mediaType)
	{
		this.mediaType = mediaType;
	}
}
