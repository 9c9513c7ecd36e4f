package data.sys.backup.commvault;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

/**
 * The CommVault server version read from the job manager log by the commvault_serverversion
 * callback; CommVaultServerVersionContainer writes it to the device's vendorVersion.
 */
public class CommVaultServerVersionDO extends DataModel implements TekObject {

	private static final long serialVersionUID = 2363189556843742234L;
	/**
	 * Stays null until it is set or populated.
	 */
	private String version;

	public DataModel populateFrom(TekObject obj) {
		// Passes the flag true and adds no mapping of its own.
		DataModel dm = this.populate(true, obj);
		return dm;
	}

	/**
	 * No key is given for this object.
	 */
	public String getKey() {
		return null;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}
}
