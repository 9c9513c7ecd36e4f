/*
 * Starts a background thread as soon as it is built, and that thread runs bpgetconfig -x
 * versioninfo from NBU.getNBUBinDir() about once a day. Each run takes the version from the
 * command output and writes it through the kernel XML persistor named "NBUVersionInfo" as one
 * VersionInfo element. If no output line matches, the version written is "N/A". stopNBUVersion
 * ends the loop by clearing the run flag and interrupting the sleep.
 */
package mod.sys.backup.nbu;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * This class is responsible for gathering the NetBackup Version information from
 * the NetBackup server using command bpgetconfig -x versioninfo
 */

public class NBUVersionInfo implements Runnable, NBUConstants, NBUXMLFileNames {
	private Logger m_Logger = Logger.getLogger(NetBackupRunnable.class.getName());
	/**
	 * Interval in seconds; run multiplies it by 1000, giving 86,400,000 ms.
	 */
	private long m_CollectionFreq = 86400;
	private boolean m_DoRun;
	private Thread m_ThreadRef = null;

	/**
	 * The CMD Bpgetconfig command.
	 */
	public static final String CMD = "bpgetconfig -x versioninfo";

	/**
	 * The thread starts here, so the first collection begins before the constructor returns.
	 */
	public NBUVersionInfo() {
		m_DoRun = true;
		m_ThreadRef = new Thread(this, "NBUVersionInfo");
		m_ThreadRef.start();
	}

	@Override
	public void run() {
		while (m_DoRun) {
			m_Logger.info("Execution of NetBackup Version Thread started...");
			gatherVersionInfo();
			m_Logger.info("Execution of NetBackup Version Thread ended...");
			try {
				long sleepInterval = m_CollectionFreq * 1000;
				m_Logger.info("Config thread about to sleep for: " + sleepInterval + " millisecs(1 Day)");
				Thread.sleep(sleepInterval);
			} catch (InterruptedException ie) {
				m_ThreadRef.interrupt();
				m_Logger.error(Thread.currentThread().getName()
						+ " interrupted while waiting 10 seconds before next read was performed");
				break;
			}
		}
	}

	private void gatherVersionInfo() {
		Process df = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
		String line = null;
		String nbuVersion = "N/A";
		try {
			String nbuBinDir = NBU.getNBUBinDir();
			m_Logger.info("NBUVersionInfo.gatherVersionInfo() cmd: " + nbuBinDir + File.separator + CMD);
			df = Runtime.getRuntime().exec(NBUUtil.commandLine(nbuBinDir, CMD));
			is = df.getInputStream();
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
			while ((line = br.readLine()) != null) {
				// Splitting on double quotes yields 11 tokens for a line with five quoted values
				// and text after the last quote. For example, a="1" b="2" c="3" d="4" e="5" />
				// gives tokens[9] = "5". When several lines match, the last one wins.
				String[] tokens = line.split("\"");
				if (tokens != null && tokens.length == 11) {
					nbuVersion = tokens[9].trim();
				}
			}

			// This runs only when reading the output did not throw, so an IOException leaves the
			// earlier persisted document in place.
			XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor("NBUVersionInfo");
			xml.startDocument();
			Map atts = new HashMap();
			atts.put("name", "version");
			atts.put("value", nbuVersion);
			xml.writeStartElement("VersionInfo", atts);
			xml.writeEndElement("VersionInfo");
			xml.endDocument();

			m_Logger.info("NBUGenerateXML.gatherVersionInfo() ");
			m_Logger.info("                  servername: N/A");
			m_Logger.info("                  version   : " + nbuVersion);
		} catch (NoSuchElementException nsee) {
			m_Logger.info("Version: Line parsing when error occurred: " + line);
			m_Logger.error(nsee);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUVersionInfo NoSuchElementException caught");
		} catch (IOException ioe) {
			m_Logger.error(ioe);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUVersionInfo Exception caught");
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
			}
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			if (df != null)
				df.destroy();
		}
	}

	/**
	 * Clearing m_DoRun alone would not end a sleep of up to a day, so the thread is interrupted as
	 * well.
	 */
	public void stopNBUVersion() {
		m_Logger.warn("Stopping NBUVersion Thread");
		m_DoRun = false;
		m_ThreadRef.interrupt();
		m_Logger.warn("NBUVersion Thread Stopped");
	}
}
