/*
 * Holds the statistics of one task as strings, starting from "0", "" or "NA" defaults. Setters for
 * run statistics raise newActivity, which stays true until setNewActivity clears it, while the
 * descriptive setters leave it alone. addVolPartitionDrive accumulates volsers, partitions and
 * distinct drives into three comma-joined strings, and addVolPartition collects BEXTapeInformation
 * entries in a separate list. dumpTask writes the main fields to the log.
 */
package mod.sys.backup.bex;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;

public class BEXTask {
	String jobID;
	String taskID;
	String startTime;
	String endTime;
	String runTime;
	String totalSize;
	String client;
	String dataSource;
	String volser = "";
	String partition;
	String totalFiles;
	String filesFailed;
	String taskStatus;
	String jobName;
	String backupType;
	/**
	 * Raw list of BEXTapeInformation entries appended by addVolPartition; setVolPartitions
	 * replaces the list reference.
	 */
	List volPartitions;
	String previousTaskId;
	String drive;
	/**
	 * Three comma-joined strings built by addVolPartitionDrive: index 0 holds volsers, 1
	 * partitions and 2 distinct drives. Each starts as "NA" until the first add.
	 */
	String[] volPartitionDriveArry;
	/**
	 * Drives already appended to index 2, so each drive name appears there only once per task.
	 */
	HashSet driveSetNoDup;
	
	// Flag to indicate whether it is a running activity or past activity
	boolean newActivity;
	
	/**
	 * Only stored and returned here; nothing in this class increments it.
	 */
	private int retryCounter;
	private String taskState;
	
	String destinationClient;
	String destination;
	String dataMigrated;
	String destinationVolser;
	String dataDuplicated;
	
	/**
	 * Numeric fields start as "0" so that dumpTask's Long.parseLong calls on startTime and endTime
	 * succeed for an untouched task; taskStatus starts as In Progress and newActivity as false.
	 */
	public BEXTask() {
		dataSource = "";
		client = "";
		runTime = "0";
		endTime = "0";
		startTime = "0";
		taskID = "0";
		jobID = "0";
		filesFailed = "0";
		totalFiles = "0";
		totalSize = "0";
		partition = "0";
		backupType = "";
		jobName = "";
		newActivity = false;
		taskStatus = "In Progress";
		volPartitions = new ArrayList();
		previousTaskId = "0";
		drive = "NA";
		volPartitionDriveArry = new String[] {"NA" , "NA", "NA"};
		driveSetNoDup = new HashSet();
		retryCounter = 0;
		taskState = "";
		destinationClient = "";
		destination = "";
		dataMigrated = "0";
		destinationVolser = "";
		dataDuplicated = "0";
	}
	
	public void setJobID(String jobID) {
		this.jobID = jobID;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
	/**
	 * This setter and the other statistics setters down to setTaskStatus also set newActivity to
	 * true, even when the value is unchanged; setJobID and setTaskID do not.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
		newActivity = true;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;		
		newActivity = true;
	}
	public void setRunTime(String runTime) {
		this.runTime = runTime;
		newActivity = true;
	}
	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;		
		newActivity = true;
	}
	public void setClient(String client) {
		this.client = client;
		newActivity = true;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
		newActivity = true;
	}
	public void setVolser(String volser) {
		this.volser = volser;
		newActivity = true;
	}
	public void setPartition(String partition) {
		this.partition = partition;
		newActivity = true;
	}
	public void setTotalFiles(String totalFiles) {
		this.totalFiles = totalFiles;		
		newActivity = true;
	}
	public void setFilesFailed(String filesFailed) {
		this.filesFailed = filesFailed;
		newActivity = true;
	}	
	
	/**
	 * The only method that can clear newActivity.
	 */
	public void setNewActivity(boolean indicator) {
		this.newActivity = indicator;
	}
	
	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
		newActivity = true;
		
	}
	
	public String getJobID() {
		return jobID;
	}

	public String getTaskID() {
		return taskID;
	}
	
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getRunTime() {
		return runTime;
	}
	public String getTotalSize() {
		return totalSize;
	}

	public String getClient() {
		return client;
	}
	public String getDataSource() {
		return dataSource;
	}
	public String getVolser() {
		return volser;
	}
	public String getPartition() {
		return partition;
	}
	public String getTotalFiles() {
		return totalFiles;
	}
	public String getFilesFailed() {
		return filesFailed;
	}
	public boolean isNewActivity() {
		return newActivity;
	}
	public String getTaskStatus() {
		return taskStatus;
	}
		
	/**
	 * Logs the task at info level. startTime and endTime must be decimal epoch milliseconds, or
	 * Long.parseLong throws NumberFormatException; a value of "0" prints as 0 rather than as the
	 * epoch date.
	 */
	public void dumpTask(){
	    Logger logger = Logger.getLogger(BEXTask.class.getName());
	    String tab = "    ";	
	    logger.info("=> Stats for task "+taskID+" <=");
	    logger.info(tab+"Job: "+jobID);
	    logger.info(tab+"Client (node): "+client);
	    logger.info(tab+"Data source: "+dataSource);
	    logger.info(tab+"Volser: "+volser);
	    logger.info(tab+"Partition: "+partition);
	    logger.info(tab+"Total size (KB): "+totalSize);	    
	    logger.info(tab+"Total Files: "+totalFiles);
	    logger.info(tab+"Files failed: "+filesFailed);
	    Date date = new Date(Long.parseLong(startTime));
	    logger.info(tab+"Start time: "+(!"0".equals(startTime) ? date.toString() : "0"));
	    date = new Date(Long.parseLong(endTime));
	    logger.info(tab+"End time: "+(!"0".equals(endTime) ? date.toString() : "0"));
	    logger.info(tab+"Run time (sec): "+runTime);
	    logger.info(tab+"Task Status: "+taskStatus);	    

	}

	public String getBackupType() {
		return backupType;
	}

	/**
	 * Unlike the statistics setters, this setter and the ones after it leave newActivity
	 * unchanged.
	 */
	public void setBackupType(String backupType) {
		this.backupType = backupType;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	/**
	 * Returns the list held by the task, so additions made through it change this task.
	 */
	public List getVolPartitions() {
		return volPartitions;
	}

	public void setVolPartitions(List volPartitions) {
		this.volPartitions = volPartitions;
	}
	
	public void addVolPartition(BEXTapeInformation tapeInfo)
	{
		volPartitions.add(tapeInfo);
	}

	public String getPreviousTaskId() {
		return previousTaskId;
	}

	public void setPreviousTaskId(String previousTaskId) {
		this.previousTaskId = previousTaskId;
	}

	public String getDrive() {
		return drive;
	}

	public void setDrive(String drive) {
		this.drive = drive;
	}
	
	/**
	 * adds volser, partition and drive to associated array elements.  The only way to
	 * associatedly relate the data is by array location!
	 *  
	 * @param volser
	 * @param partition
	 * @param drive
	 */
	public void addVolPartitionDrive(String volser, String partition, String drive) {
		// Both first slots still being "NA" marks the first call, which replaces the placeholders
		// instead of appending.
		if (volPartitionDriveArry[0].equals("NA") && volPartitionDriveArry[1].equals("NA")) {
			volPartitionDriveArry[0] = volser;
			volPartitionDriveArry[1] = partition;
			// The first drive is recorded in the set so that a repeat on a later call is
			// recognized.
			driveSetNoDup.add(drive);
			volPartitionDriveArry[2] = drive;
		} else {
			// Volsers and partitions are always appended, so their positions stay paired, but
			// drives are appended only when new. Trace: adding (V1,1,D1), (V2,2,D1) and (V3,3,D2)
			// gives "V1,V2,V3", "1,2,3" and "D1,D2", so drive positions do not line up with
			// volsers.
			volPartitionDriveArry[0] = volPartitionDriveArry[0] + "," + volser;
			volPartitionDriveArry[1] = volPartitionDriveArry[1] + "," + partition;			
			boolean addDriveToArry = driveSetNoDup.add(drive);
			
			if (addDriveToArry) {
				//only add drive if not already collected for this task.
				volPartitionDriveArry[2] = volPartitionDriveArry[2] + "," + drive;
			}
		}
	}
    /**
     * fetch the volPartitionDrive array, which should contain
     * volser, partition and drive.  Each field is separated with a comma
     * Order of fields:
     * 		1: volsers
     * 		2: partitions
     * 		3: drives
     * 
     * @return volPartitionDrive
     */
	public String[] getVolPartitionDrive() {
		// Returns the internal array itself, so changes made by a caller alter this task.
		return volPartitionDriveArry;
	}

	
	public int getRetryCounter() {
		return retryCounter;
	}

	public void setRetryCounter(int retryCounter) {
		this.retryCounter = retryCounter;
	}
	
	public String getTaskState() {
		return taskState;
	}

	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}
	
	public String getDestinationClient() {
		return destinationClient;
	}

	public void setDestinationClient(String destinationClient) {
		this.destinationClient = destinationClient;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getDataMigrated() {
		return dataMigrated;
	}

	public void setDataMigrated(String dataMigrated) {
		this.dataMigrated = dataMigrated;
	}

	public String getDestinationVolser() {
		return destinationVolser;
	}

	public void setDestinationVolser(String destinationVolser) {
		this.destinationVolser = destinationVolser;
	}

	public String getDataDuplicated() {
		return dataDuplicated;
	}

	public void setDataDuplicated(String dataDuplicated) {
		this.dataDuplicated = dataDuplicated;
	}

}
