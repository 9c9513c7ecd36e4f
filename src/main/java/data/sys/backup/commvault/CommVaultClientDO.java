package data.sys.backup.commvault;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import mod.sys.backup.util.BackupUtil;

public class CommVaultClientDO extends DataModel implements TekObject{
		private static final long serialVersionUID = 2343113561321082111L;
		private String  clientName;
		private String 	os;
		private String  active;
		
		/**
		 * After the generic populate, the client name is passed through appendClientIP, so callers
		 * see the changed name.
		 */
		public DataModel populateFrom(TekObject obj){
			DataModel dm = populate(true, obj);
			clientName = BackupUtil.appendClientIP(clientName);
			setClientName(clientName);
			return dm;
		}
		
		
         
		public String getKey(){
		
         	// Always null, so these objects have no key of their own.
         	return null;
         } 

		public  String getOs() {
        	return os;
		}
		
		public  String getActive() {
			return active;
		}
		
		/**
		 * @return Returns the clientName.
		 */
		public String getClientName() {
			return clientName;
		}
		/**
		 * @param clientName The clientName to set.
		 */
		public void setClientName(String clientName) {
			this.clientName = clientName;
		}
	/**
	* @param os The os to set.
	*/
	public void setOs(String os) {
		this.os = os;
	}
	
	/**
	* @param active The active to set.
	*/
	public void setActive(String active) {
		this.active = active;
	}
	
	
}
