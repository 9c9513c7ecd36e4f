/*
 * Carries one medium's collected attributes, all as strings, for CommVaultTapeInfoContainer to
 * write out. populateFrom fills the fields through the inherited populate and returns its result,
 * and getKey returns null. The container reads every field except time, copying each into a column
 * of the same name. It also uses tapeName to pick the target table and the row to replace.
 */
package data.sys.backup.commvault;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

public class CommVaultTapeInfoDO extends DataModel implements TekObject
{

    private static final long serialVersionUID = 5859908102734316707L;

    /**
     * A name starting with CV_ sends the record to the disk media table, and the name is also
     * stored as the barcode.
     */
    String tapeName;
    String lastWrittenTime;
    String creationTime;
    String expirationTime;
    String tapeDriveName;
    String tapeLibraryName;
    String mediaType;
    /**
     * Count-like values such as mounts and writtenBytes stay strings here and are passed straight
     * into the insert map.
     */
    String mounts;
    String slot;
    String writtenBytes;
    String location;
    /**
     * The container does not read this field; the row's time comes from getAggTime instead.
     */
    String time;

    /**
     * Returns what populate returns, with no field adjusted afterwards.
     */
    public DataModel populateFrom(TekObject obj)
    {

        DataModel dm = this.populate(true, obj);

        return dm;
    }


    /**
     * Always null, since these records have no key.
     */
    public String getKey()
    {

        return null;
    }


    public String getTapeName()
    {
        return tapeName;
    }


    public void setTapeName(String tapeName)
    {
        this.tapeName = tapeName;
    }


    public String getLastWrittenTime()
    {
        return lastWrittenTime;
    }


    public void setLastWrittenTime(String lastWrittenTime)
    {
        this.lastWrittenTime = lastWrittenTime;
    }


    public String getCreationTime()
    {
        return creationTime;
    }


    public void setCreationTime(String creationTime)
    {
        this.creationTime = creationTime;
    }


    public String getExpirationTime()
    {
        return expirationTime;
    }


    public void setExpirationTime(String expirationTime)
    {
        this.expirationTime = expirationTime;
    }


    public String getTapeDriveName()
    {
        return tapeDriveName;
    }


    public void setTapeDriveName(String tapeDriveName)
    {
        this.tapeDriveName = tapeDriveName;
    }


    public String getTapeLibraryName()
    {
        return tapeLibraryName;
    }


    public void setTapeLibraryName(String tapeLibraryName)
    {
        this.tapeLibraryName = tapeLibraryName;
    }


    public String getMediaType()
    {
        return mediaType;
    }


    public void setMediaType(String mediaType)
    {
        this.mediaType = mediaType;
    }


    public String getMounts()
    {
        return mounts;
    }


    public void setMounts(String mounts)
    {
        this.mounts = mounts;
    }


    public String getSlot()
    {
        return slot;
    }


    public void setSlot(String slot)
    {
        this.slot = slot;
    }


    public String getWrittenBytes()
    {
        return writtenBytes;
    }


    public void setWrittenBytes(String writtenBytes)
    {
        this.writtenBytes = writtenBytes;
    }


    public String getLocation()
    {
        return location;
    }


    public void setLocation(String location)
    {
        this.location = location;
    }


    public String getTime()
    {
        return time;
    }


    public void setTime(String time)
    {
        this.time = time;
    }

}
