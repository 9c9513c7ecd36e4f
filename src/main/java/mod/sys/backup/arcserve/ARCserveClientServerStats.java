/*
 * Extends ARCserveBackupStats with a client server ID and a link to that server's backup summary;
 * both stay null until their setters are called.
 */
package mod.sys.backup.arcserve;

public class ARCserveClientServerStats extends ARCserveBackupStats
{
	String clientServerID;
	ARCserveBackupSummary serverSummary=null;
	
	public void setClientServerID(String clientServerID){
		this.clientServerID = clientServerID;
	}
	
	public void setClientServerBackupSummary(ARCserveBackupSummary summary){
		this.serverSummary = summary;
	}
	
	public String getClientServerID(){
		return clientServerID;
	}
	
	public ARCserveBackupSummary getClientServerBackupSummary(){
		return serverSummary;
	}
}//end ARCserveClientServerStats
