package data.sys.backup.tsm;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import java.util.Date;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

/**
 * This data object represents a particular Event from the TSM library
 */

public class TSMEventsDO extends DataModel implements TekObject 
{

	private static final long serialVersionUID = 6074701567179073696L;
	
	private Logger m_Logger = Logger.getLogger(TSMEventsDO.class.getName());
	
	private String nodeName;
	private String scheduleName;
	private String scheduleStartTime;
	private String actualStartTime;
	private String completedTime;
	private String status;
	private String result;
	
	private String bytes;
	
	private String activity;
	private String number;
	private String examined;
	private String afftected;
	private String failed;
	private String backupType;
	
	// Node Lan Free
	private String isNodeLanFree;
	private String sessionId;
	
	/**
	 * @see com.tektools.datamodel.TekObject#populateFrom(com.tektools.datamodel.TekObject)
	 */
	public DataModel populateFrom(TekObject obj) {
		// The node name gets the client IP appended after population, so getNodeName returns the
		// combined value, not the raw one.
		DataModel dm = populate(true, obj);
		String node = this.getNodeName();  //get the node name
		node = BackupUtil.appendClientIP(node);  //append the client IP to the node name
		this.setNodeName(node);
		return dm;
	}

	/**
	 * @see com.tektools.datamodel.TekObject#getKey()
	 */
	public String getKey() {
		// these objects don't require an ID
		return null;
	}

	
	/**
	 * @return the actualStartTime
	 */
	public String getActualStartTime() {
		return actualStartTime;
	}

	/**
	 * @param actualStartTime the actualStartTime to set
	 */
	public void setActualStartTime(String  actualStartTime) {
		this.actualStartTime = actualStartTime;
		long l = Long.parseLong(actualStartTime);		
		// A time more than one day after now is rejected with TTDateFormatError. The field is
		// already assigned by then, so it keeps the rejected value.
		if (Math.abs(l)-System.currentTimeMillis()>86400000/*1 day in millis*/)
			throw new TTDateFormatError("Invalid date format. actualStartTime : "+actualStartTime+"; Current Time : "+new Date(System.currentTimeMillis()).toString());	}

	/**
	 * @return the completedTime
	 */
	public String getCompletedTime() {
		return completedTime;
	}

	/**
	 * @param completedTime the completedTime to set
	 */
	public void setCompletedTime(String completedTime) {
		this.completedTime = completedTime;
	}

	/**
	 * @return the nodeName
	 */
	public String getNodeName() {
		return nodeName;
	}

	/**
	 * @param nodeName the nodeName to set
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * @return the scheduleName
	 */
	public String getScheduleName() {
		return scheduleName;
	}

	/**
	 * @param scheduleName the scheduleName to set
	 */
	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the bytes
	 */
	public String getBytes() {
		return bytes;
	}

	/**
	 * @param bytes the bytes to set
	 */
	public void setBytes(String bytes) {
		this.bytes = bytes;
	}

	/**
	 * @return the activity
	 */
	public String getActivity() {
		return activity;
	}

	/**
	 * @param activity the activity to set
	 */
	public void setActivity(String activity) {
		this.activity = activity;
	}

	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @return the examined
	 */
	public String getExamined() {
		return examined;
	}

	/**
	 * @param examined the examined to set
	 */
	public void setExamined(String examined) {
		this.examined = examined;
	}

	/**
	 * @return the afftected
	 */
	public String getAfftected() {
		return afftected;
	}

	/**
	 * @param afftected the afftected to set
	 */
	public void setAfftected(String afftected) {
		this.afftected = afftected;
	}

	/**
	 * @return the failed
	 */
	public String getFailed() {
		return failed;
	}

	/**
	 * @param failed the failed to set
	 */
	public void setFailed(String failed) {
		this.failed = failed;
	}

	public String getBackupType() {
		return backupType;
	}

	public void setBackupType(String backupType) {
		this.backupType = backupType;
	}

	public String getIsNodeLanFree() {
		return isNodeLanFree;
	}

	public void setIsNodeLanFree(String isNodeLanFree) {
		this.isNodeLanFree = isNodeLanFree;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getScheduleStartTime() {
		return scheduleStartTime;
	}

	public void setScheduleStartTime(String scheduleStartTime) {
		this.scheduleStartTime = scheduleStartTime;
	}
}
