package data.sys.backup.tsm;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

/**
 * One TSM library volume from "select * from libvolumes": the volume with its library and media
 * type, which TSMLibVolContainer copies onto the tape's ent_media_tape_info row.
 */
public class TSMLibVolDO extends DataModel implements TekObject
{
	private static final long serialVersionUID = 5933635832713085347L;

	/**
	 * The volume name tells which tape the values belong to; only the library name and media type
	 * are the values copied.
	 */
	private String volumeName;
	/**
	 * As with the other fields, this stays null until it is populated or set.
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
	 * Returns the volume name
	 * @return the volume name
	 */
	public String getVolumeName()
	{
		return volumeName;
	}

	/**
	 * Sets the volume name
	 * @param volumeName the volume name
	 */
	public void setVolumeName(String volumeName)
	{
		this.volumeName = volumeName;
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
