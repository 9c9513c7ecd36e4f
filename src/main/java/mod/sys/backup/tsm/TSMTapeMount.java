/*
 * Serializable holder for volume, tape and library names plus mount and dismount times, with a
 * seconds figure derived from those two times.
 */
package mod.sys.backup.tsm;

import java.io.Serializable;

public class TSMTapeMount implements Serializable{
	private static final long serialVersionUID = -4603618713441680246L;
	private String volumeName="";
	private String tapeName="";
	private String libraryName="";
	private long mountTime = 0;
	private long dismountTime = 0;
	private long tapeUtilizedSeconds = 0;
	
	public TSMTapeMount() {
		
	}
	public String getLibraryName() {
		return libraryName;
	}
	public String getTapeName() {
		return tapeName;
	}
	public String getVolumeName() {
		return volumeName;
	}
	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}
	public void setTapeName(String tapeName) {
		this.tapeName = tapeName;
	}
	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}
	public long getDismountTime() {
		return dismountTime;
	}
	public long getMountTime() {
		return mountTime;
	}
	public void setDismountTime(long dismountTime) {
		this.dismountTime = dismountTime;
	}
	public void setMountTime(long mountTime) {
		this.mountTime = mountTime;
	}
	
	/**
	 * The value stored here is not what getTapeUtilizedSeconds returns; that getter recomputes
	 * from the two times on each call.
	 */
	public void setTapeUtilizedSeconds(long tapeUtilizedSeconds) {
		this.tapeUtilizedSeconds = tapeUtilizedSeconds;
	}
	/**
	 * Integer division truncates: a mount of 1,000,000 and a dismount of 1,125,900 give 125, a
	 * dismount before the mount gives a negative result, and unset times give 0.
	 */
	public long getTapeUtilizedSeconds() {
		//Seconds between mount and dismount, computed from the stored times
		return (dismountTime - mountTime)/1000;
	}
}
