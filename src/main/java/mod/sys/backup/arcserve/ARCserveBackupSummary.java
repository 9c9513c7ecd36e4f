/*
 * Collects one job's summary totals as strings: sessions, directories, files, databases, skips,
 * disk, database and media sizes, elapsed time, average throughput, errors and warnings, along
 * with the server, job ID and what the totals are for. Counts start at "0", throughput at "0.0",
 * and the server and totalsFor as empty text. Two flags sit beside the text: exported, and
 * seenAverageThroughputLine.
 */
package mod.sys.backup.arcserve;

public class ARCserveBackupSummary
{
	
	String arcserveServer;
	String jobID;
	/**
	 * The only field besides the server that starts empty rather than "0".
	 */
	String totalsFor = "";
	String totalSessions;
	String totalDirectories;
	String totalFiles;
	String totalDatabases;
	String totalSkips;
	String totalDiskSize;
	String totalDBSize;
	String totalMediaSize;
	String elapsedTime;
	String averageThroughput;
	String errors;
	String warnings;
	/**
	 * False from construction until setExported changes it; isExported reports it.
	 */
	boolean exported;
	/**
	 * False from construction; setSeenAverageThroughputLine sets it, even though that setter's
	 * parameter is named seenAverageThroughput.
	 */
	boolean seenAverageThroughputLine;
	
	public ARCserveBackupSummary(){
		arcserveServer = "";
		totalSessions = "0";
		jobID="0";	
		totalSkips = "0";
		totalDatabases = "0";
		totalFiles = "0";
		totalDirectories = "0";
		totalMediaSize = "0";
		totalDBSize = "0";
		totalDiskSize = "0";
		warnings = "0";
		errors = "0";
		elapsedTime = "0";
		// The only default written with a decimal part.
		averageThroughput = "0.0";
		exported = false; 
		seenAverageThroughputLine = false;
	}
	public void setARCserveServer(String arcserveServer){
		this.arcserveServer = arcserveServer;
	}
	public void setJobID(String jobID){
		this.jobID = jobID;
	}
	public void setTotalsFor(String totalsFor){
		this.totalsFor = totalsFor;
	}
	public void setTotalSessions(String totalSessions){
		this.totalSessions = totalSessions;
	}
	public void setTotalDirectories(String totalDirectories){
		this.totalDirectories = totalDirectories;
	}
	public void setTotalFiles(String totalFiles){
		this.totalFiles = totalFiles;
	}
	public void setTotalDatabases(String totalDatabases){
		this.totalDatabases = totalDatabases;
	}
	public void setTotalSkips(String totalSkips){
		this.totalSkips = totalSkips;
	}
	public void setTotalDiskSize(String totalDiskSize){
		this.totalDiskSize = totalDiskSize;
	}
	public void setTotalDBSize(String totalDBSize){
		this.totalDBSize = totalDBSize;
	}
	public void setTotalMediaSize(String totalMediaSize){
		this.totalMediaSize = totalMediaSize;
	}
	public void setElapsedTime(String elapsedTime){
		this.elapsedTime = elapsedTime;
	}
	public void setAverageThroughput(String averageThroughput){
		this.averageThroughput = averageThroughput;
	}
	public void setErrors(String errors){
		this.errors = errors;
	}
	public void setWarnings(String warnings){
		this.warnings = warnings; 
	}
	public void setExported(boolean exported){
		this.exported = exported;
	}
	
	public String getARCserveServer(){
		return arcserveServer;
	}
	public String getJobID(){
		return jobID;
	}
	public String getTotalsFor(){
		return totalsFor;
	}
	public String getTotalSessions(){
		return totalSessions;
	}
	public String getTotalDirectories(){
		return totalDirectories;
	}
	public String getTotalFiles(){
		return totalFiles;
	}
	public String getTotalDatabases(){
		return totalDatabases;
	}
	public String getTotalSkips(){
		return totalSkips;
	}
	public String getTotalDiskSize(){
		return totalDiskSize;
	}
	public String getTotalMediaSize(){
		return totalMediaSize;
	}
	public String getTotalDBSize(){
		return totalDBSize;
	}
	public String getElapsedTime(){
		return elapsedTime;
	}
	public String getAverageThroughput(){
		return averageThroughput;
	}
	public String getErrors(){
		return errors;
	}
	public String getWarnings(){
		return warnings;
	}
	public boolean isExported(){
		return exported;
	}	
	public boolean isSeenAverageThroughputLine(){
		return seenAverageThroughputLine;
	}
	public void setSeenAverageThroughputLine(boolean seenAverageThroughput){
		this.seenAverageThroughputLine = seenAverageThroughput;
	}
}//end ARCserveBackupSummary
