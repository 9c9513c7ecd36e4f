/*
 * Holds the settings and status reported for one backup device as a plain mutable record. The
 * constructor sets only the name; every other value starts at the Java default until a setter or a
 * direct field write changes it. All fields are public, so callers can bypass the accessors. No
 * method checks, converts or links values: each getter returns its field and each setter stores
 * its argument unchanged.
 */
package mod.sys.backup.legato;

public class LegatoDeviceInfo
{
	/**
	 * These booleans start as false and are read only through their own getters, so an unset flag
	 * looks the same as an explicit false.
	 */
	public boolean	readOnly_;
	public int targetSession_, volume_block_size_;
	/**
	 * These two are boxed and stay null until their setters run, unlike the primitive numbers,
	 * which default to 0.
	 */
	public Integer volume_err_number_;
	public Float volume_default_cap_;
	public boolean cleanRequired_;
	/**
	 * Every string field except name_ is null until set; the code never parses or validates them,
	 * so dates and intervals stay in whatever text form the caller supplied.
	 */
	public String  mediaType_, name_, mediaFamily_, message_, volumeName_, volumePool_,
	volumeId_, cleanInterval_, dateLastCleaned_;
	public int accesses_, access_weight_;
	public boolean auto_media_management_;
	public String  autoDetectedId_, connectionMessage_, connection_process_id_, connection_status_;
	public String  description_, eventTag_,	hardWareId_;
	public boolean jukeboxDevice_;
	public String  logicName_, logicFamily_, logicType_, longVolumeId_;
	public String  operationArg_;
	public String  sharedDevice_;
	public String comment;
	public int maxSessions;
	public String parentJukeBox;
	public String dedicatedStorageNode;	
	public String tapeAlertCritical;	
	public String tapeAlertWarning;	
	public String tapeAlertInformation;
	
	public String hostName;
	
	/**
	 * maxConsecutiveErr_ and consecutiveErrors_ are separate values that nothing in this class
	 * compares or increments; any limit check has to happen in the caller.
	 */
	public int maxConsecutiveErr_;
	public boolean enabled_, ndmp_, writeEnabled_;
	public String  remoteUser_ ;
	public int   saveLockout_, saveMountTimeout_, consecutiveErrors_;

	/**
	 * The remote user accessors sit apart from the other pairs but work the same way, storing and
	 * returning remoteUser_ unchanged.
	 */
	public void setRemoteUser (String remoteUser) {remoteUser_ = remoteUser;}
	public String getRemoteUser() {return remoteUser_;}
	
	/**
	 * A device starts with only its name; for example, new LegatoDeviceInfo("drive1") has
	 * readOnly_ false, maxSessions 0 and volumeName_ null.
	 */
	public LegatoDeviceInfo(String name) {
		name_ = name;
	}
	
	public String getMediaType() { return mediaType_;	}
	public void	setMediaType(String mt) { mediaType_= mt;	}
	
	public boolean getEnabled() { return enabled_;	}
	public void	setEnabled(boolean b) {	enabled_ = b; }

	public boolean getReadOnly() { return readOnly_;	}
	public void	setReadOnly(boolean b) { readOnly_ = b;	}
	
	public int getTargetSession(){ return targetSession_;}
	public void setTargetSession(int ts) { targetSession_ = ts; }
	
	public String getMediaFamily() { return mediaFamily_;	}
	public int getConsecutiveErrors() { return consecutiveErrors_; }
	public void setConsecutiveErrors(int err) {consecutiveErrors_ = err;}
	
	public void	setMediaFamily(String mf) {	mediaFamily_ =	mf;	}
	public String getMessage() { return message_; }
	
	public void	setMessage(String m) { message_ = m; }
	public String getVolumeName() {	return volumeName_;	}
	
	public void	setVolumeName(String vn) { volumeName_ = vn;	}
	public boolean getWriteEnabled() { return writeEnabled_;	}
	
	public void	setWriteEnabled(boolean b) { writeEnabled_ = b;	}
	public String getVolumePool() { return volumePool_;	}
	
	public void	setVolumePool(String vp) { volumePool_ = vp;	}
	
	public String getVolumeId() { return volumeId_;	}
	public void	setVolumeId(String vi) { volumeId_ = vi;	}
	
	public int getVolume_block_size() {	return volume_block_size_; }
	public void	setVolume_block_size(int v) { volume_block_size_ = v;	}
	
	/**
	 * Unboxes the stored Float, so calling this before setVolume_default_cap (or after the field
	 * is set to null directly) throws NullPointerException.
	 */
	public float getVolume_default_cap() {	return volume_default_cap_.floatValue(); }
	/**
	 * Wraps the primitive in a Float so the boxed field becomes non-null; after this call, the
	 * getter is safe to use.
	 */
	public void	setVolume_default_cap(float c) { volume_default_cap_ = new Float(c); }
	
	/**
	 * Auto-unboxing applies here too: a null volume_err_number_ throws NullPointerException
	 * instead of returning 0.
	 */
	public int getVolume_err_number() { return volume_err_number_; }
	public void	setVolume_err_number(int n) { volume_err_number_ = new Integer(n); }
	
	public boolean getCleanRequired() { return cleanRequired_;	}
	public void	setCleanRequired(boolean b) { cleanRequired_ = b;	}
	
	/**
	 * The clean interval is kept as text and not parsed, so any format or unit is accepted as
	 * given.
	 */
	public String getCleanInterval() { return cleanInterval_; }
	public void	setCleanInterval(String ci) { cleanInterval_ = ci; }
	public String getDateLastCleaned() { return dateLastCleaned_; }
	
	public void	setDateLastCleaned(String dlc) { dateLastCleaned_ = dlc; }
	public int getAccesses() { return accesses_; }
	public void	setAccesses(int a) { accesses_ = a;	}
	
	public int getAccess_weight() {	return access_weight_;	}
	public void setAccess_weight(int aw) {	access_weight_ = aw; }
	
	public boolean getAuto_media_management() { return auto_media_management_; }
	public void	setAuto_media_management(boolean b) { auto_media_management_ = b; }

	public String getAutoDetectedId() { return autoDetectedId_; }
	public void	setAutoDetectedId(String d) { autoDetectedId_ = d; }
	
	public String getConnectionMessage() { return connectionMessage_; }
	public void	setConnectionMessage(String v) { connectionMessage_ = v; }

	public String getConnection_process_id() { return connection_process_id_; }
	public void	setConnection_process_id(String v) { connection_process_id_ = v; }

	public String getConnection_status() { return connection_status_; }
	public void	setConnection_status(String v) { connection_status_ = v;	}
	
	public String getDescription() { return description_;	}
	public void	setDescription(String v) { description_ = v; }

	public String getEventTag() { return eventTag_;	}
	public void	setEventTag(String v) {	eventTag_ = v; }

	public String getHardWareId() { return hardWareId_;	}
	public void	setHardWareId(String v) { hardWareId_ = v; }
	
	/**
	 * The jukebox flag and parentJukeBox are independent; setting one does not update the other.
	 */
	public boolean getJukeboxDevice() { return jukeboxDevice_; }
	public void	setJukeboxDevice(boolean v) { jukeboxDevice_ = v; }
	
	public String getLogicName() { return logicName_; }
	public void	setLogicName(String v) { logicName_ = v; }

	public String getLogicType() { return logicType_; }
	public void	setLogicType(String v) { logicType_ = v; }	
	
	public String getLogicFamily() { return logicFamily_; }
	public void setLogicFamily(String logicFamily) { logicFamily_ = logicFamily; }
	
	public String getLongVolumeId() { return longVolumeId_; }
	public void	setLongVolumeId(String v) { longVolumeId_ = v; }
	
	public int getMaxConsecutiveErr() {	return maxConsecutiveErr_; }
	public void	setMaxConsecutiveErr(int v) { maxConsecutiveErr_ = v; }

	public boolean getNdmp() { return ndmp_; }
	public void	setNdmp(boolean v) { ndmp_ = v; }
	
	public String getOperationArg() { return operationArg_;	}
	public void	setOperationArg(String v) { operationArg_ = v;	}
	
	public int getSaveLockout() { return saveLockout_; }
	public void	setSaveLockout(int v) { saveLockout_ = v;	}
	
	public int getSaveMountTimeout() { return saveMountTimeout_; }
	public void	setSaveMountTimeout(int v) { saveMountTimeout_ = v; }
	
	public String getSharedDevice() { return sharedDevice_;	}
	public void	setSharedDevice(String v) { sharedDevice_ = v; }
	
	public String getName() { return name_; }
	/**
	 * Replaces the name given to the constructor; nothing else in the object is keyed on it.
	 */
	public void	setName(String name) { name_ = name; }
	
	public String getComment() { return comment;}
	public void setComment(String iComment) {comment = iComment;}
	
	public int getMaxSessions() {return maxSessions;}
	public void setMaxSessions(int iMaxSessions) {maxSessions = iMaxSessions;}
	
	public String getParentJukeBox() {return parentJukeBox;}
	public void setParentJukeBox(String iParentJukeBox) {parentJukeBox = iParentJukeBox;}
	
	/**
	 * The three tape alert levels are stored as separate strings, with no ordering or parsing
	 * between them.
	 */
	public String getTapeAlertCritical() {return tapeAlertCritical;}
	public void setTapeAlertCritical(String iTapeAlertCritical) {tapeAlertCritical = iTapeAlertCritical;}
	
	public String getTapeAlertWarning() {return tapeAlertWarning;}
	public void setTapeAlertWarning(String iTapeAlertWarning) {tapeAlertWarning = iTapeAlertWarning;}
	
	public String getTapeAlertInformation() {return tapeAlertInformation;}
	public void setTapeAlertInformation(String iTapeAlertInformation) {tapeAlertInformation = iTapeAlertInformation;}
	
	public String getDedicatedStorageNode() {return dedicatedStorageNode;}
	public void setDedicatedStorageNode(String iDedicatedStorageNode) {
		dedicatedStorageNode = iDedicatedStorageNode;}
	
	/**
	 * The host name is separate from dedicatedStorageNode and remoteUser_; each keeps its own
	 * value.
	 */
	public String getHostName() {return hostName;}
	public void setHostName(String iHostName) {hostName = iHostName;}
}
