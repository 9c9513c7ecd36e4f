/*
 * Carries statistics for one backup fragment and logs them: IDs, size, throughputs, media, drive
 * and start/end times, mostly as strings. The constructor sets the IDs and size to "0", fragment
 * throughput to "0.0", media to "" and drive index to -1. Drive name, drive throughput and both
 * times stay null until their setters are called. The two logging methods write the same block and
 * differ only in whether the start and end times are included.
 */
package mod.sys.backup.nbu;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class NBUFragment
    implements Serializable
{
    String fragmentID;
    String copyID;
    String fragmentSize;
    String fragmentThroughput;
    String driveThroughput;
    private String MediaID;
    /**
     * The constructor sets this to -1, so a fragment reports -1 until setDriveIndex is called; the
     * setter accepts any int.
     */
    private int DriveIndex;
    private String DriveName;
    
    private String startTime;
    private String endTime;
    
    public String getDriveName() {
		return DriveName;
	}

	public void setDriveName(String driveName) {
		DriveName = driveName;
	}

	public int getDriveIndex() {
		return DriveIndex;
	}

	public void setDriveIndex(int driveIndex) {
		DriveIndex = driveIndex;
	}

	public String getMediaID() {
    	return MediaID;
    }

	public void setMediaID(String mediaID) {
		// null is turned into "", so getMediaID never returns null. The other setters store null
		// exactly as given.
		if ( mediaID == null )
		{
			mediaID = "";
		}
		MediaID = mediaID;
	}

	public NBUFragment() {
		fragmentID="0";
		copyID = "0";
		fragmentSize = "0";
		fragmentThroughput = "0.0";
		MediaID = "";
		DriveIndex = -1;
    }

    // PUBLIC SETTERS
    public void setFragmentID (String fragID) {
        fragmentID = fragID;
    }

    public void setCopyID (String thisCopy) {
        copyID = thisCopy;
    }

     public void setFragmentSize (String thisSize) {
        fragmentSize = thisSize;
    }

    public void setFragmentThroughput (String thisTP) {
        fragmentThroughput = thisTP;
    }

    public void setDriveThroughput (String thisTP) {
        driveThroughput = thisTP;
    }

    // PUBLIC GETTERS
    public String getFragmentID () {
        return fragmentID;
    }
    public String getCopyID () {
        return copyID;
    }
    public String getFragmentSize () {
        return fragmentSize;
    }
    public String getFragmentThroughput () {
        return fragmentThroughput;
    }
    public String getDriveThroughput () {
        return driveThroughput;
    }

    /**
     * Writes every field at info level, including the start and end times.
     */
    public void dumpBackupStats() {

        Logger logger = Logger.getLogger(NBUFragment.class.getName());
        String tab = "    ";
        logger.info ("=> Backup stats for fragment " + fragmentID);
        logger.info (tab + "Copy: " + copyID);
        logger.info (tab + "Fragment size: " + fragmentSize);
        logger.info (tab + "Fragment throughput: " + fragmentThroughput);
        logger.info (tab + "MediaID: " + MediaID);
        logger.info (tab + "DriveIndex: " + DriveIndex);
        // Concatenating an unset field prints the text "null"; for example, a fragment whose drive
        // name was never set logs "DriveName: null".
        logger.info (tab + "DriveName: " + DriveName);
        logger.info (tab + "DriveThroughput: " + driveThroughput);
        logger.info (tab + "StartTime: " + startTime);
        logger.info (tab + "Endtime: " + endTime);
    }
    
    /**
     * Writes the same lines as dumpBackupStats without the start and end times, so times that were
     * never set do not appear here.
     */
    public void printBackupStats() {

    	Logger logger = Logger.getLogger(NBUFragment.class.getName());
        String tab = "    ";
        logger.info ("=> Backup stats for fragment " + fragmentID);
        logger.info (tab + "Copy: " + copyID);
        logger.info (tab + "Fragment size: " + fragmentSize);
        logger.info (tab + "Fragment throughput: " + fragmentThroughput);
        logger.info (tab + "MediaID: " + MediaID);
        logger.info (tab + "DriveIndex: " + DriveIndex);
        logger.info (tab + "DriveName: " + DriveName);
        logger.info (tab + "DriveThroughput: " + driveThroughput);
       
    }

    /**
     * Returns null until setStartTime is called, because the constructor leaves both times unset.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String time) {
        startTime = time;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String time) {
        endTime = time;
    }
 
}
