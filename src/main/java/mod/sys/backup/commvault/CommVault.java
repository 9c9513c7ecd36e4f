/*
 * Runs a backup-data parser sub-module. startSubModule builds a fresh CommVaultConfigInfo, logs
 * it, and then creates, initializes and starts a CommVaultMonitor with the stored callback, parser
 * module and parser manager. Parsed data from callbacks refreshes the module's repository, and the
 * monitor decides when that repository is persisted. startSubModule must run before stopSubModule
 * or handleParsedData, because both use the monitor it creates.
 */
package mod.sys.backup.commvault;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.kernel.Module;

import org.apache.log4j.Logger;

public class CommVault extends GenericParserSubModule {
    private Logger m_Logger = Logger.getLogger(CommVault.class.getName());

	private CommVaultMonitor monitor;
	private GenericParserCallback m_gpc;

	/**
	 * Keeps the callback so startSubModule can hand it to the monitor.
	 */
	public CommVault(GenericParserCallback gpc, GenericParserModule gpm, ParserMgr mgr) throws Exception {
		super(gpm, mgr);
		this.m_gpc = gpc;
	}

	@Override
	public void startSubModule() {
		try {
			m_Logger.info("CommVault.startSubModule()");
			CommVaultConfigInfo config = new CommVaultConfigInfo(); //local to module config
			
			config.logInfo();
			monitor = new CommVaultMonitor(config);
			monitor.initialize(m_gpc, m_GenericParserModule, m_ParserMgr);
			monitor.start();
		} catch (Exception e) {
			m_Logger.error("CommVault.startSubModule() caught Exception ", e);
			// Failures are logged and passed to Module.redirectException rather than rethrown, so
			// the monitor may be left unset or unstarted.
			Module.redirectException(e);
		}
	}

	@Override
	public void stopSubModule() {
		m_ParserMgr.stopAllParsers();
		monitor.stop();
	}

	public void handleParsedData(Callback cb, String[] recordNames, boolean isParserFinished) {
		m_GenericParserModule.refreshRepository(cb, false);
		//Let the monitor decide if there's something to persist.
		if (monitor.canGPMPersistContainer(cb)) {
			m_GenericParserModule.persistRepository();
		}
	}

	public void handleErrorData(Callback cb, String line, Exception e) {
	    m_Logger.info("Commvault.handleErrorData() line ->" + line);

	    // Every line is already logged above. Lines containing "Error" are logged a second time,
	    // and nothing else is done with them.
	    if (line.indexOf("Error") != -1)
	    {
	        m_Logger.info("Commvault.handleErrorData() if blk line ->" + line);
	    }
	}
}
