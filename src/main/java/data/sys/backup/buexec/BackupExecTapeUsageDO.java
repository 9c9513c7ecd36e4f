/*
 * Represents one use of a Backup Exec tape by a job, keyed by tape name and job id through getKey
 * and filled from a parsed instance of the same type through populateFrom. Several accessor pairs
 * carry names that differ from the fields they read and write, as noted beside them, so the
 * accessor name is what callers and property copying see. The start and end times are the only
 * fields that stay null rather than 0 or a null string until set.
 */
package data.sys.backup.buexec;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import org.apache.log4j.Logger;

public class BackupExecTapeUsageDO extends DataModel implements
		TekObject {
	
	private static final long serialVersionUID = -3347015082037920623L;

	private static final String CN = "BackupExecTapeUsageDO";
	
	private static Logger m_Logger = Logger.getLogger(BackupExecTapeUsageDO.class);
	
	private String Barcode = null;
	private double DataSizeBytes = 0;
	private String devicename = null;
	private String ChangerID = null;
	private String MachineName = null;
	/**
	 * Times are boxed Longs, so they stay null until set, unlike the numeric fields that start at
	 * 0.
	 */
	private Long startTime;
	private Long endTime;
	private String JobName = null;
	private String JobID = null;
	private String SetName = null;
	private int setnumber = 0;
	private String tapeName = null;

	
	/**
	 * Returns the key of this tape usage entry
	 * @return Key of the tape
	 */
	public String getKey(){
		// E.g. tape "T1" with job id "42" gives "T1|42"; an unset part appears as "null".
		return tapeName + "|" + JobID;
	}
	
	/**
	 * Method to copy all to-be-inserted data fields from a parsed BackupExecTapeUsageDO 
	 * object to this BackupExecTapeUsageDO object.
	 * 
	 * @param obj Parsed TekObject
	 * @return DataModel
	 */
	public DataModel populateFrom(TekObject obj){
		final String logPrefix = "BackupExecTapeUsageDO.populateFrom()->";
		
		if(obj instanceof BackupExecTapeUsageDO){
			BackupExecTapeUsageDO backupExecTapeUsageDO = (BackupExecTapeUsageDO)obj;
			copyProperties(this, backupExecTapeUsageDO);
		}else{
			// Other types are only logged; the fields are left as they were and this object is
			// returned.
			m_Logger.info("BackupExecTapeUsageDO.populateFrom()-> Received unexpected TekObject");
		}
		
		return this;
	}
	//Tape Name is part of the key
	public void setTapeName(String tapeName) {
		
			this.tapeName = tapeName;
		}
	public String getTapeName() {
		
			return this.tapeName;
		}
	public final Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		 this.startTime = startTime;
	}

	public final Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	
	
	public void setBarcode(String Barcode) {
		
			this.Barcode = Barcode;
		}
	public String getBarcode( ) {
		
			return this.Barcode;
		}
	
	/**
	 * The written-bytes accessors read and write DataSizeBytes.
	 */
	public void setWrittenBytes(double DataSizeBytes) {
		
			this.DataSizeBytes = DataSizeBytes ;
		}
	public double getWrittenBytes() {
		
			return this.DataSizeBytes;
		}
	
	/**
	 * The tape-library accessors store the value in ChangerID.
	 */
	public void setTapeLibraryName(String ChangerID) {
		this.ChangerID = ChangerID;	
	}
	public String getTapeLibraryName( ) {
		
			return this.ChangerID;
		}
	/**
	 * The client accessors map to MachineName.
	 */
	public void setClient( String MachineName) {
		
			this.MachineName = MachineName;
		}
	public String getClient( ) {
		
			return this.MachineName;
		}
	
	/**
	 * The group-name accessors map to JobName, while the job-name accessors further down map to
	 * SetName.
	 */
	public void setGroupName(String JobName) {
		
			this.JobName = JobName ;
		}
	public String getGroupName( ) {
		
			return this.JobName;
		}
	//JobId
	public void setJobID(String  JobID) {
		
			this.JobID = JobID;
		}
	public String getJobID( ) {
		
			return this.JobID;
		}
	
	public void setJobName(String  SetName) {
		
			this.SetName = SetName;
		}
	public String getJobName( ) {
		
			return this.SetName;
		}
	
}
