/*
 * Holds one tape drive's descriptive values and its cleaning values, all as strings, with a getter
 * and setter for each.
 */
package mod.sys.backup.nbu;

/**
 * Holds the properties of a single NetBackup tape drive.
 */
public class NBUTapeDrive
{
  /**
   * Descriptive values, written out as Field elements by NBUTapeCleaningList.buildXML.
   */
  private String driveName;
  private String index;
  private String nonRewindDrivePath;
  private String type;
  private String status;
  private String sharedAccess;
  private String definition;
  /**
   * Cleaning values, filled in by NBUTapeCleaningList.processLine when the drive appears in the
   * cleaning list output.
   */
  private String mountTime = null;
  private String frequency = null;
  private String lastCleaned = null;
  private String comment = null;
  
  /**
   * Sets every field to the empty string, so a getter returns null only after a setter has been
   * given null; a drive missing from the cleaning list keeps empty cleaning values, and buildXML
   * then leaves out its mountTime and frequency Fields.
   */
  public NBUTapeDrive()
  {
    driveName = "";
    index = "";
    nonRewindDrivePath = "";
    type = "";
    status = "";
    sharedAccess = "";
    definition = "";
    mountTime = "";
    frequency = "";
    lastCleaned = "";
    comment = "";
  }

  public String getDriveName()
  {
    return driveName;
  }

  /**
   * Setters store the value as given, with no trimming or checks.
   */
  public void setDriveName(String driveName)
  {
    this.driveName = driveName;
  }

  public String getIndex()
  {
    return index;
  }

  public void setIndex(String index)
  {
    this.index = index;
  }

  public String getNonRewindDrivePath()
  {
    return nonRewindDrivePath;
  }

  public void setNonRewindDrivePath(String nonRewindDrivePath)
  {
    this.nonRewindDrivePath = nonRewindDrivePath;
  }

  public String getSharedAccess()
  {
    return sharedAccess;
  }

  public void setSharedAccess(String sharedAccess)
  {
    this.sharedAccess = sharedAccess;
  }

  public String getStatus()
  {
    return status;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public String getDefinition()
  {
    return definition;
  }

  public void setDefinition(String definition)
  {
    this.definition = definition;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String getComment()
  {
    return comment;
  }

  public void setComment(String comment)
  {
    this.comment = comment;
  }

  public String getFrequency()
  {
    return frequency;
  }

  public void setFrequency(String frequency)
  {
    this.frequency = frequency;
  }

  public String getLastCleaned()
  {
    return lastCleaned;
  }

  public void setLastCleaned(String lastCleaned)
  {
    this.lastCleaned = lastCleaned;
  }

  public String getMountTime()
  {
    return mountTime;
  }

  public void setMountTime(String mountTime)
  {
    this.mountTime = mountTime;
  }

 
}
