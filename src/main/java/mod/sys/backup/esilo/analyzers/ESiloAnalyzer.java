/*
 * Base for eSilo analyzers, each running its own thread over a mock callback, parser, container
 * and configuration; subclasses supply run and assign m_Container, while startAnalyzer,
 * stopAnalyzer and persistContainer drive that thread and write the container.
 */
package mod.sys.backup.esilo.analyzers;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;
import com.tektools.datamodel.Container;

import data.sys.backup.esilo.datamodel.constants.ESiloModuleConstants;

import mod.sys.backup.esilo.misc.ESiloConfigInfo;

import org.apache.log4j.Logger;

public class ESiloAnalyzer implements Runnable, ESiloModuleConstants
{
	private static final String 		CLASS_NAME_PREFIX = "ESiloAnalyzer: ";
	private Logger 						m_Logger = Logger.getLogger(ESiloAnalyzer.class.getName());
	private Thread 						m_ThreadRef;
	protected String					m_AnalyzerName;
	protected GenericParserModule 		m_GPM;
	protected GenericParserSubModule 	m_GPSM;
	protected MockCallback 				m_MockCallback;
	protected MockParser 				m_MockParser;
	protected Container 				m_Container;
	protected boolean 					m_ContinueRunning;
	protected ESiloConfigInfo 			m_ESiloConfigInfo;
	/**
	 * Taken from the configuration's activity polling frequency and used by subclasses as the
	 * sleep between cycles.
	 */
	protected long 						m_FreqInMilliSec;

	public ESiloAnalyzer(GenericParserModule gpm, GenericParserSubModule gpsm, MockCallback mc, MockParser mp, ESiloConfigInfo eSiloConfigInfo, String analyzerName)
	{
		m_GPM = gpm;
		m_GPSM = gpsm;
		m_MockCallback = mc;
		m_MockParser = mp;
		m_ESiloConfigInfo = eSiloConfigInfo;
		m_AnalyzerName = analyzerName;
		m_FreqInMilliSec = eSiloConfigInfo.getActivityPollingFreq();
	}

	public void run()
	{
	}

	public void startAnalyzer()
	{
		// The flag is set before the thread starts so the first loop check in run sees true.
		m_ContinueRunning = true;
		m_ThreadRef = new Thread(this, m_AnalyzerName);
		m_ThreadRef.start();
		m_Logger.warn(CLASS_NAME_PREFIX + "Started thread -> " + m_ThreadRef.getName());
	}

	public void stopAnalyzer()
	{
		// startAnalyzer must have run first, since this reads the thread's name; stopping only
		// clears the flag and neither interrupts nor joins the thread.
		m_Logger.warn(CLASS_NAME_PREFIX + "Attempting to stop thread -> " + m_ThreadRef.getName());
		if (m_ContinueRunning == true)
		{
			m_ContinueRunning = false;
		}
	}

	public void persistContainer()
	{
		m_Logger.info(CLASS_NAME_PREFIX + "Persisting container -> " + m_Container.getClass().getName());
		// m_Container is null here unless a subclass constructor assigned it.
		m_Container.persistContainer();
	}
}
