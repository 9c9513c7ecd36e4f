/*
 * Sets up the eSilo backup sub-module. At construction it reads the MySQL connection, history
 * level and activity polling frequency options, and for a valid configuration with a positive
 * polling frequency it creates a mock callback, its mock parser and an ESiloActivityAnalyzer bound
 * to both. Analyzers are kept in a map keyed by their callback: startSubModule and stopSubModule
 * walk that map to start or stop each analyzer. handleParsedData refreshes the repository for the
 * given callback and then has the matching analyzer persist its container. Configuration must be
 * read before analyzers are built, since analyzers are created only from the list that reading
 * fills.
 */
package mod.sys.backup.esilo;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;
import com.tektools.kernel.Module;

import data.sys.backup.esilo.datamodel.constants.ESiloModuleConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import mod.sys.backup.esilo.analyzers.ESiloActivityAnalyzer;
import mod.sys.backup.esilo.analyzers.ESiloAnalyzer;
import mod.sys.backup.esilo.misc.ESiloConfigInfo;

import org.apache.log4j.Logger;

public class ESilo extends GenericParserSubModule implements ESiloModuleConstants
{
	private static final String			CLASS_NAME_PREFIX			= "ESilo: ";
	private Logger						m_Logger					= Logger.getLogger(ESilo.class.getName());
	/**
	 * Parsed configurations; only initConfiguration adds to it, and it adds at most one entry, so
	 * at most one analyzer is ever built.
	 */
	private ArrayList					m_ESiloConfigInfoList;

	//Key is callback object, value is the analyzer object.
	private HashMap						m_ESiloAnalyzers			= new HashMap();

	public ESilo(GenericParserModule gpm, ParserMgr mgr) throws Exception
	{
		super(gpm, mgr);
		// The list must exist before initConfiguration adds to it, and createMockCallbacksParsers
		// runs last because it builds analyzers only from the entries added there.
		m_ESiloConfigInfoList = new ArrayList();
		initConfiguration();
		createMockCallbacksParsers();
	} //end constructor

	/**
	 * Startup and shutdown of sub-module
	 */
	public final void startSubModule()
	{
		// Starts one thread per analyzer in the map; when configuration was missing or the
		// frequency was not positive, the map is empty and nothing starts.
		Set eSiloAnalyzersKeySet = m_ESiloAnalyzers.keySet();
		Iterator eSiloAnalyzersKeyIter = eSiloAnalyzersKeySet.iterator();
		while (eSiloAnalyzersKeyIter.hasNext())
		{
			MockCallback tmpESiloAnalyzerKey = (MockCallback) eSiloAnalyzersKeyIter.next();
			ESiloAnalyzer tmpESiloAnalyzer = (ESiloAnalyzer) m_ESiloAnalyzers.get(tmpESiloAnalyzerKey);
			if (tmpESiloAnalyzer != null)
			{
				tmpESiloAnalyzer.startAnalyzer();
			}
			else
			{
				m_Logger.error(CLASS_NAME_PREFIX + "Null returned for key -> " + tmpESiloAnalyzerKey.getName());
			}
		}
	} //startSubModule

	public final void stopSubModule()
	{
		// Only clears each analyzer's run flag, so threads finish their current gather and sleep
		// rather than stopping at once.
		Set eSiloAnalyzersKeySet = m_ESiloAnalyzers.keySet();
		Iterator eSiloAnalyzersKeyIter = eSiloAnalyzersKeySet.iterator();
		while (eSiloAnalyzersKeyIter.hasNext())
		{
			MockCallback tmpESiloAnalyzerKey = (MockCallback) eSiloAnalyzersKeyIter.next();
			ESiloAnalyzer tmpESiloAnalyzer = (ESiloAnalyzer) m_ESiloAnalyzers.get(tmpESiloAnalyzerKey);
			if (tmpESiloAnalyzer != null)
			{
				tmpESiloAnalyzer.stopAnalyzer();
			}
			else
			{
				m_Logger.error(CLASS_NAME_PREFIX + "Null returned for key -> " + tmpESiloAnalyzerKey.getName());
			}
		}
	} //stopSubModule

	public void handleParsedData(Callback cb, String[] recordNames, boolean isParserFinished)
	{
		if (m_Logger.isDebugEnabled())
		{
			m_Logger.debug(CLASS_NAME_PREFIX + "Callback -> " + cb.getName());
		}
		// The repository is refreshed for this callback before the analyzer's container is
		// persisted; a callback with no analyzer in the map still gets the refresh and then only
		// logs an error.
		m_GenericParserModule.refreshRepository(cb);
		ESiloAnalyzer tmpESiloAnalyzer = (ESiloAnalyzer) m_ESiloAnalyzers.get(cb);
		if (tmpESiloAnalyzer != null)
		{
			tmpESiloAnalyzer.persistContainer();
		}
		else
		{
			m_Logger.error(CLASS_NAME_PREFIX + "No ESilo analyzer was found to be associated with callback -> " + cb.getName());
		}
	} //end handleParsedData

	private void createMockCallbacksParsers()
	{
		Iterator eSiloInfoIter = m_ESiloConfigInfoList.iterator();
		while(eSiloInfoIter.hasNext())
		{
			ESiloConfigInfo tmpESiloConfigInfo = (ESiloConfigInfo)eSiloInfoIter.next();
			String mySqlHost = tmpESiloConfigInfo.getMySqlHost();
			String mySqlUsername = tmpESiloConfigInfo.getMySqlUsername();
			String mySqlPassword = tmpESiloConfigInfo.getMySqlPassword();
			String mySqlDatabase = tmpESiloConfigInfo.getMySqlDatabase();
			String mySqlPort = tmpESiloConfigInfo.getMySqlPort();
			long historyLevel = tmpESiloConfigInfo.getHistoryLevel();
			long activityPollingFreq = tmpESiloConfigInfo.getActivityPollingFreq();
			m_Logger.info(CLASS_NAME_PREFIX + "mySqlHost -> " + mySqlHost);
			m_Logger.info(CLASS_NAME_PREFIX + "mySqlUsername-> " + mySqlUsername);
			m_Logger.info(CLASS_NAME_PREFIX + "mySqlDatabase -> " + mySqlDatabase);
			m_Logger.info(CLASS_NAME_PREFIX + "mySqlPort -> " + mySqlPort);
			m_Logger.info(CLASS_NAME_PREFIX + "historyLevel -> " + historyLevel);
			m_Logger.info(CLASS_NAME_PREFIX + "activityPollingFreq -> " + activityPollingFreq);
			// A zero or negative frequency disables activity gathering for this configuration; a
			// positive value below 300000 ms is not raised to that minimum but replaced by 600000,
			// so 120000 becomes 600000 while 300000 and above pass unchanged.
			if (activityPollingFreq > 0)
			{
				if (activityPollingFreq < 300000L)
				{
					m_Logger.warn(CLASS_NAME_PREFIX + "Activity polling frequency was less than the minimum, will use default of 600000 milliseconds.");
					activityPollingFreq = 600000L;
				}
				// Each analyzer gets its own mock callback plus the parser the manager pairs with
				// it; that callback is the map key handleParsedData later uses to find this
				// analyzer.
				MockCallback tmpActivityMC = m_ParserMgr.createMockCallback(m_GenericParserModule, "ActivityAnalyzer");
				MockParser tmpActivityMP = m_ParserMgr.getMockParser(tmpActivityMC);
				tmpActivityMP.getConfigParserSettings().setIsRollupOn(false);
				tmpActivityMP.getConfigParserSettings().setAggregationFreqInSecs(0L);
				// A fresh ESiloConfigInfo is built so the analyzer receives the possibly replaced
				// polling frequency rather than the configured one.
				m_ESiloAnalyzers.put(tmpActivityMC, new ESiloActivityAnalyzer(m_GenericParserModule, this, tmpActivityMC, tmpActivityMP, new ESiloConfigInfo(mySqlHost, mySqlUsername, mySqlPassword, mySqlDatabase, mySqlPort,historyLevel, activityPollingFreq)));
			}
			else
			{
				m_Logger.warn(CLASS_NAME_PREFIX + "Activity info frequency <= 0, an activity analyzer will NOT be started ");
			}
		}
	} //end createMockCallbacksParsers

	private void initConfiguration()
	{
		// All seven options are required; each is read as a raw string and checked for null before
		// any trimming or parsing.
		String mySqlHost = Module.getOption("settings.esilo.mySQLHost");
		String mySqlUsername = Module.getOption("settings.esilo.mySQLUsername");
		String mySqlPassword = Module.getOption("settings.esilo.mySQLPassword");
		String mySqlDatabase = Module.getOption("settings.esilo.mySQLDatabase");
		String mySqlPort = Module.getOption("settings.esilo.mySQLPort");
		String historyLevel = Module.getOption("settings.esilo.historyLevel");
		String activityPollingFreq = Module.getOption("settings.esilo.activityPollingFreq");

		// If any setting is missing from the module XML, no configuration
		// is added and no analyzer will be created.
		if (mySqlHost == null || mySqlUsername == null ||
			mySqlPassword == null || mySqlDatabase == null || mySqlPort == null ||
			historyLevel == null || activityPollingFreq == null)
		{
			m_Logger.error(CLASS_NAME_PREFIX + " MySQL information is missing. Please check module XML");
			m_Logger.error(CLASS_NAME_PREFIX + "mySqlHost -> " + mySqlHost);
			m_Logger.error(CLASS_NAME_PREFIX + "mySqlUsername-> " + mySqlUsername);
			m_Logger.error(CLASS_NAME_PREFIX + "mySqlDatabase -> " + mySqlDatabase);
			m_Logger.error(CLASS_NAME_PREFIX + "mySqlPort -> " + mySqlPort);
			m_Logger.error(CLASS_NAME_PREFIX + "historyLevel -> " + historyLevel);
			m_Logger.error(CLASS_NAME_PREFIX + "activityPollingFreq -> " + activityPollingFreq);
		}
		else
		{
			// Values are trimmed before logging and parsing, so whitespace around the option text
			// does not reach Long.parseLong; the password is the one value never logged.
			mySqlHost = mySqlHost.trim();
			mySqlUsername = mySqlUsername.trim();
			mySqlPassword = mySqlPassword.trim();
			mySqlDatabase = mySqlDatabase.trim();
			mySqlPort = mySqlPort.trim();
			historyLevel = historyLevel.trim();
			activityPollingFreq = activityPollingFreq.trim();
			m_Logger.info(CLASS_NAME_PREFIX + "mySqlHost -> " + mySqlHost);
			m_Logger.info(CLASS_NAME_PREFIX + "mySqlUsername-> " + mySqlUsername);
			m_Logger.info(CLASS_NAME_PREFIX + "mySqlDatabase -> " + mySqlDatabase);
			m_Logger.info(CLASS_NAME_PREFIX + "mySqlPort -> " + mySqlPort);
			m_Logger.info(CLASS_NAME_PREFIX + "historyLevel -> " + historyLevel);
			m_Logger.info(CLASS_NAME_PREFIX + "activityPollingFreq -> " + activityPollingFreq);
			// Long.parseLong throws NumberFormatException on a non-numeric history level or
			// frequency, and nothing here catches it, so the exception leaves the constructor.
			m_ESiloConfigInfoList.add(new ESiloConfigInfo(mySqlHost, mySqlUsername, mySqlPassword, mySqlDatabase, mySqlPort,
				Long.parseLong(historyLevel),
				Long.parseLong(activityPollingFreq)));
		}
	} //initConfiguration
} //end ESilo
