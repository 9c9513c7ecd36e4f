/*
 * Plain holder of one tape drive's string values: version, index, type, status, name, jobs, an
 * insert-or-replace value, and start and end times.
 */
package mod.sys.backup.nbu;

public class NBUTapeDriveInfo
{
  private String Version;
  private String DriveIndex;
  private String DriveType;
  private String status;
  private String DriveName;
  private String Jobs;
  private String insertOrReplace;
  private String startTime;
  private String endTime;
  
  /**
   * Sets nothing, so every field is null until its setter is called.
   */
  public NBUTapeDriveInfo()
  {
    
  }
  
  public String getStartTime()
  {
    return startTime;
  }
  
  /**
   * Stores the given value, whatever its parameter is named, as the start time returned by
   * getStartTime.
   */
  public void setStartTime(String snapShotTime)
  {
    this.startTime = snapShotTime;
  }
  
  public String getStatus()
  {
    return status;
  }
  
  public String getDriveIndex()
  {
    return DriveIndex;
  }
  
  public String getDriveName()
  {
    return DriveName;
  }
  
  public String getDriveType()
  {
    return DriveType;
  }
  
  public String getVersion()
  {
    return Version;
  }
  
  public void setStatus(String status)
  {
    this.status= status;
  }
  
  /**
   * Setters store values as given, with no trimming or checks; the fields keep their capitalised
   * names.
   */
  public void setDriveIndex(String driveIndex)
  {
    DriveIndex= driveIndex;
  }
  
  public void setDriveName(String driveName)
  {
    DriveName= driveName;
  }
  
  public void setDriveType(String driveType)
  {
    DriveType= driveType;
  }
  
  public void setVersion(String version)
  {
    Version= version;
  }
  
  
  public String getJobs()
  {
    return Jobs;
  }
  
  public void setJobs(String jobs)
  {
    Jobs= jobs;
    
  }
  public String getInsertOrReplace()
  {
    return insertOrReplace;
  }
  
  public void setInsertOrReplace(String insertOrReplace)
  {
    this.insertOrReplace= insertOrReplace;
    
  }
  
  public String getEndTime()
  {
    return endTime;
  }
  
  public void setEndTime(String endTime)
  {
    this.endTime= endTime;
    
  }

}
