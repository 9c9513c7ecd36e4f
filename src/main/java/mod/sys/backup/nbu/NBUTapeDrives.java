package mod.sys.backup.nbu;

import java.util.HashMap;
import java.util.Set;

/**
*  NBUTapeDrives
*  
*  @description : Collection of Netbackup Tape Drives keyed by drive index
*/
public class NBUTapeDrives {
	
	HashMap drives = new HashMap();
	
	public NBUTapeDrives(){}
	
	public void addDrive(NBUTapeDrive drive) {
		// Drives that share an index replace each other, and a null index is accepted as a key.
		drives.put(drive.getIndex(), drive);
	}
	
	public int getNumberTapaDrives(){
		return drives.size();
	}
	
	//Use index returns NBUTapeDrive
	public NBUTapeDrive getDrive(String key) {
		return (NBUTapeDrive)drives.get(key);	
	}
	
	//Use index returns NBUTapeDrive
	public NBUTapeDrive removeDrive(String key) {
		return (NBUTapeDrive)drives.remove(key);
	}
	
	public Set getKeys() {
		// Returns the live key set, so removing a key from it removes the drive from this
		// collection.
		return drives.keySet();
	}
}
