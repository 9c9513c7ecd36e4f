/*
 * Holds one row of mminfo bootstrap output as strings: save-set id, timestamp, level, file, record
 * and volume. LegatoBootstrapMonitor creates one for each distinct ssid and timestamp pair and
 * keeps it in its map.
 */
package mod.sys.backup.legato;

import mod.sys.backup.BackupConstants;

public class LegatoBootstrapInfo implements BackupConstants {

	String timestamp;
	String level;
	String ssid;
	String file;
	String record;
	String volume;
	
	public LegatoBootstrapInfo(String ssid, String timestamp, String level, String file, String record, String volume){
		
		this.ssid 		= ssid;
		// The monitor passes the epoch-millisecond string from its date conversion here, or "0"
		// when the date was "undefined".
		this.timestamp 	= timestamp;
		this.level 		= level;
		this.file 		= file;
		this.record		= record;
		this.volume 	= volume;
	}

	public String getFile() {
		return file;
	}

	public String getLevel() {
		return level;
	}

	public String getRecord() {
		return record;
	}

	public String getSsid() {
		return ssid;
	}

	public String getVolume() {
		return volume;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
