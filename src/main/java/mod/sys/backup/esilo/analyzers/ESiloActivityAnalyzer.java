/*
 * Polls activity data for one eSilo configuration on its own thread. The constructor builds a
 * container for activity and exception records, stamps it with the configured MySQL host and
 * registers it with the parser module. run then adds the two records to the mock parser, binds
 * each to its data object class, and repeatedly asks an ESiloActivityDataGatherer for data and
 * sleeps for the polling frequency until the run flag inherited from ESiloAnalyzer is cleared.
 */
package mod.sys.backup.esilo.analyzers;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;
import com.tektools.kernel.Module;

import data.sys.backup.esilo.datamodel.containers.ESiloActivityContainer;
import data.sys.backup.esilo.datamodel.dmo.ESiloActivityDO;
import data.sys.backup.esilo.datamodel.dmo.ESiloExceptionsDO;

import java.util.HashMap;
import java.util.Map;

import mod.sys.backup.esilo.datagatherers.ESiloActivityDataGatherer;
import mod.sys.backup.esilo.misc.ESiloConfigInfo;

import org.apache.log4j.Logger;

public class ESiloActivityAnalyzer extends ESiloAnalyzer
{
	private static final String CLASS_NAME_PREFIX = "ESiloActivityAnalyzer: ";

	private Logger m_Logger = Logger.getLogger(ESiloActivityAnalyzer.class.getName());

	public ESiloActivityAnalyzer(GenericParserModule gpm, GenericParserSubModule gpsm, MockCallback mc, MockParser mp, ESiloConfigInfo eSiloConfigInfo)
	{
		super(gpm, gpsm, mc, mp, eSiloConfigInfo, "ESiloActivityAnalyzer");

		//mock parser stuff
		Map definition = new HashMap();
		// Each data object class maps to itself as its definition, one entry for activity rows and
		// one for exceptions.
		definition.put(ESiloActivityDO.class, new Class[]{ESiloActivityDO.class});
		definition.put(ESiloExceptionsDO.class, new Class[]{ESiloExceptionsDO.class});
		m_Container = new ESiloActivityContainer();
		((ESiloActivityContainer)m_Container).setM_hostIP(m_ESiloConfigInfo.getMySqlHost());
		System.out.println(" ((ESiloActivityContainer)m_Container)getM_hostIP = "+((ESiloActivityContainer)m_Container).getM_hostIP());
		m_Container.useDefinition(definition);
		// Registered once per analyzer at construction, not once per polling cycle.
		m_GPM.registerContainer(m_Container);
	}

	 /**
     * Grab activity data every m_FreqInMilliSec milliseconds while running.
     */
	public void run()
	{
		// Create the data gatherer that'll go out
		// and grab all the needed activity data from the database.
		ESiloActivityDataGatherer eSiloActivityDG = new ESiloActivityDataGatherer(m_GPM, m_MockCallback, m_MockParser, m_ESiloConfigInfo);

		// Records and their object definitions are set up on each thread start; a failure to set a
		// definition is logged and redirected, but polling still begins.
		m_MockParser.addRecord("esilo_activity_info");
		m_MockParser.addRecord("esilo_exceptions_info");

		//Set 'canned' object definitions for the records created above.
		try
		{
			m_MockParser.setObjectDefinitionForRecord("esilo_activity_info", "data.sys.backup.esilo.datamodel.dmo.ESiloActivityDO");
			m_MockParser.setObjectDefinitionForRecord("esilo_exceptions_info", "data.sys.backup.esilo.datamodel.dmo.ESiloExceptionsDO");
		}
		catch (Exception e)
		{
			m_Logger.error(CLASS_NAME_PREFIX + "Error setting object definition (" + Thread.currentThread().getName() + ").", e);
			Module.redirectException(e);
		}

		try
		{
			// The flag is checked only between cycles, so after stopAnalyzer the thread completes
			// its current gather and sleep first.
			while (m_ContinueRunning)
			{
				long threadExecutionStartTime = System.currentTimeMillis();
				m_Logger.info(CLASS_NAME_PREFIX + "Activity info gathering started ) -> ");
				boolean dataToHandle = false;
				dataToHandle |= eSiloActivityDG.getData();
				m_Logger.info(CLASS_NAME_PREFIX + "Total execution time for activity info gathering cycle ) -> " +
					(System.currentTimeMillis() - threadExecutionStartTime) + " milliseconds.");

				m_Logger.info(CLASS_NAME_PREFIX + "ESiloActivityAnalyzer thread about to sleep for -> " + m_FreqInMilliSec + " milliseconds.");
				// The sleep follows the gather, so cycles are spaced by gather time plus
				// frequency: a 2000 ms gather with a 600000 ms frequency starts the next cycle
				// about 602000 ms after the previous one began.
				Thread.sleep(m_FreqInMilliSec);
			}//end while()
		}
		catch (InterruptedException ie)
		{
			Thread currThread = Thread.currentThread();
			// Re-setting the interrupt status keeps it visible to whoever owns the thread; the
			// loop has already ended and the thread exits.
			currThread.interrupt();
			m_Logger.error(CLASS_NAME_PREFIX + currThread.getName() +
				" interrupted while in sleep of " + m_FreqInMilliSec + " ms.");
		}
		catch (Exception e)
		{
			// Any other exception from gathering ends the loop after logging, so polling stays
			// stopped until the analyzer is started again.
			m_Logger.error(e);
		}//end try catch
	} // end run


} // end class
