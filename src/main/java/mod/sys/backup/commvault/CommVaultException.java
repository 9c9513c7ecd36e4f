/*
 * Checked configuration error that CommVaultConfigInfo throws for a missing or invalid required
 * CommVault setting.
 */
package mod.sys.backup.commvault;

import com.tektools.kernel.config.ConfigurationException;

public class CommVaultException extends ConfigurationException {
	
	private static final long serialVersionUID = 5567919951835052551L;

	public CommVaultException(String message) {
		super(message);
	}

}
