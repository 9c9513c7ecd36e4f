/*
 * Holds the details of one backup as strings: the ARCserve server, the client server and its IP,
 * data source, target, job ID, and start-gather, start and end times. Text fields start as empty
 * strings, and the job ID and times start as "0"; ARCserveClientServerStats extends it.
 */
package mod.sys.backup.arcserve;

public class ARCserveBackupStats
{
	String arcserveServer;
	String clientServer;
	String dataSource;
	String target = "";
	String jobID;
	String startGatherTime;
	String startTime;
	String endTime;
	String clientServerIP;
	
	/**
	 * Every field gets a non-null value here, so the getters return null only after a setter has
	 * stored one.
	 */
	public ARCserveBackupStats(){
		dataSource = "";
		clientServer = "";	
		arcserveServer = "";
		startTime="0";
		startGatherTime="0";
		jobID = "0";
		endTime="0";
		clientServerIP="";	
	}
	
	public void setARCserveServer(String arcserveServer){
		this.arcserveServer = arcserveServer;
	}
	public void setClientServer(String clientServer){
		this.clientServer = clientServer;
	}
	public void setDataSource(String dataSource){
		this.dataSource = dataSource;
	}
	public void setTarget(String target){
		this.target = target;
	}
	public void setJobID(String jobID){
		this.jobID = jobID;
	}
	public void setStartGatherTime(String startGatherTime){
		this.startGatherTime = startGatherTime;
	}
	public void setStartTime(String startTime){
		this.startTime = startTime;
	}
	
	public String getARCserveServer(){
		return arcserveServer;
	}
	public String getClientServer(){
		return clientServer;
	}
	public String getDataSource(){
		return dataSource;
	}
	public String getTarget(){
		return target;
	}
	public String getJobID(){
		return jobID;
	}
	public String getStartGatherTime(){
		return startGatherTime;
	}
	public String getStartTime(){
		return startTime;
	}
	public String getEndTime(){
		return endTime;
	}
	public void setEndTime(String endTime){
		this.endTime = endTime;
	}
	public String getClientServerIP(){
		return clientServerIP;
	}
	public void setClientServerIP(String clientServerIP){
		this.clientServerIP = clientServerIP;
	}

}//end ARCserveBackupStats
