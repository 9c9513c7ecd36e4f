package data.sys.backup.tsm;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * One parsed TSM failed-event row; fields are strings, and the times must hold whole-number text
 * for the container to parse them.
 */
public class TSMFailedEventsDO extends DataModel implements TekObject {

	private static final long serialVersionUID = -5521924183767088039L;
	private Logger m_Logger = Logger.getLogger(TSMFailedEventsDO.class
			.getName());
	private String nodeName;
	private String scheduleName;
	private String actualStartTime;
	private String completedTime;
	private String status;
	private String schStart;

	/**
	 * Calls DataModel's populate method and appends the client IP to the node name
	 */
	public DataModel populateFrom(TekObject obj) {
		// The base populate must run first so the node name is filled before the client IP is
		// appended to it.
		DataModel dm = this.populate(true, obj);

		String node = getNodeName();
		node = BackupUtil.appendClientIP(node);
		setNodeName(node);
		return dm;
	}

	/**
	 * Returns the key
	 */
	public String getKey() {
		// No key is defined for these records.
		return null;
	}

	/**
	 * Returns the node name
	 * @return node name
	 */
	public String getNodeName() {
		return nodeName;
	}

	/**
	 * Sets the node name
	 * @param nodeName the nodename
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * Returns the schedule name
	 * @return the schedulename
	 */
	public String getScheduleName() {
		return scheduleName;
	}

	/**
	 * Sets the schedule name
	 * @param scheduleName the schedule name
	 */
	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	/**
	 * returns the actual start time
	 * @return the actual start time
	 */
	public String getActualStartTime() {
		return actualStartTime;
	}

	/**
	 * Sets the actual start time
	 * @param actualStartTime the start time
	 */
	public void setActualStartTime(String actualStartTime) {
		this.actualStartTime = actualStartTime;
	}

	/**
	 * Returns the completion time
	 * @return the completed time
	 */
	public String getCompletedTime() {
		return completedTime;
	}

	/**
	 * Sets the completed time
	 * @param completedTime the completed time
	 */
	public void setCompletedTime(String completedTime) {
		this.completedTime = completedTime;
	}

	/**
	 * Returns the status
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Sets the status
	 * @param status the status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the schedule start time
	 * @return the schstart
	 */
	public String getSchStart() {
		return schStart;
	}

	/**
	 * sets the schedule start time
	 * @param schStart the start time
	 */
	public void setSchStart(String schStart) {
		this.schStart = schStart;
	}
}
