package mod.sys.backup.tsm;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.agent.parser.Parser;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.OptionConversionHandler;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Sub-module that drives every TSMInstance device of the generic parser module through start,
 * stop, parsed-data handling and file listing, and converts its special configuration options.
 */
public class Tsm extends GenericParserSubModule implements OptionConversionHandler
{
	private static Logger m_Logger = Logger.getLogger(Tsm.class.getName());
	private GenericParserCallback m_Gpc;

	public Tsm(GenericParserCallback gpc, GenericParserModule gpm, ParserMgr mgr) throws Exception
	{
		super(gpm, mgr);
		m_Gpc = gpc;
	}
	
	/**
	 * Converts a String option into the special type expected for it.
	 * 
	 * @param parameter The string name of the key in the configuration file
	 * @param value The string value, as loaded from the configuration file
	 * 
	 */
	public Object convertParameter(String parameter, String value) 
   	{
		// special case for 'oracleClientAssociations'
   		if (parameter.endsWith(".oracleClientAssociations") && !"ttnull".equalsIgnoreCase(value)) 
   		{
   			// The associations are read from a separate multi-valued option named after this
   			// parameter plus ".association", not from the value passed in.
   			String[] clients = Module.getMultiOption(parameter + ".association");
   			
   			if (clients != null) 
   			{
   				Map oracleClientAssociations = new HashMap();
	   			for (int i = 0; i < clients.length; i++) 
	   			{
					// Entries with no "|" or more than one "|" are dropped without any log; a
					// later duplicate key replaces the earlier value.
					String[] fields = clients[i].split("\\|");
					
					// entries are "key|value" pairs
					if (fields.length == 2) 
					{
						oracleClientAssociations.put(fields[0], fields[1]);
						m_Logger.debug(" Oracle client Key->" + fields[0] + ", Value->" + fields[1]);
					}
   				}

	   	   		// A present association option always yields a map, even an empty one; if the
	   	   		// option is missing, the lanFreeClients check is tried next and null is returned
	   	   		// in the end.
	   	   		return oracleClientAssociations;
	   	   }
		}
		
   		// special case for 'lanFreeClients'
   		if (parameter.endsWith(".lanFreeClients") && !"ttnull".equalsIgnoreCase(value)) 
   		{
   			// The option is read again by its full name rather than using the passed value, so
   			// both must refer to the same stored setting.
   			String clients = Module.getOption(parameter);
   			
   			if (clients != null && clients.length() > 0) 
   			{
   				Set lanFreeClients = new HashSet();
   				// For example "a|b|a" gives the set {a, b}; an empty field between two bars is
   				// kept as the empty string.
   				String[] fields = clients.split("\\|");
   				
   				for (int i=0; i<fields.length; i++) 
   				{
   					lanFreeClients.add(fields[i]);
   					m_Logger.debug(" LanFreeClient ->" + fields[i]);
   				}
   				
   				return lanFreeClients;
   			}
   		}
   		
   		// Null is returned for any other parameter, for "ttnull" in either case, and for an empty
   		// or missing option.
   		return null;
	}

	
	public void startSubModule()
	{
		try
		{
			// for each TSMInstance, initialize it, and start it
			Set devNames = m_GenericParserModule.getDeviceNames();
			Iterator nameIter = devNames.iterator();
			// Every device of the module is cast to TSMInstance, so a device of any other type
			// fails the cast.
			while (nameIter.hasNext())
			{
				String devName = (String)nameIter.next();
				TSMInstance instance = (TSMInstance)m_GenericParserModule.getDevice(devName);
				// An instance is initialized right before its start; the first exception ends the
				// loop, so later devices are neither initialized nor started.
				instance.initialize(m_Gpc, m_GenericParserModule, m_ParserMgr);
				instance.start();
			}
		}
		
		catch (Exception e)
		{
			m_Logger.error("Tsm.startSubModule() caught Exception ", e);
			Module.redirectException(e);
		}
	}
	
	public void stopSubModule()
	{
		Set devNames = m_GenericParserModule.getDeviceNames();
		Iterator nameIter = devNames.iterator();
		while (nameIter.hasNext())
		{
			String devName = (String)nameIter.next();
			TSMInstance instance = (TSMInstance)m_GenericParserModule.getDevice(devName);
			instance.stop(); 
		}
	}
	
	/**
	 *	This method is to handle parsed data.  We will go to our device instances
	 *	and give them a chance to refresh and persist their repositories, then
	 *	let them run their post parsing operations.
	 * 
	 */
	public void handleParsedData(Callback cb, String[] recordNames, boolean isParserFinished) 
	{
		if (m_Logger.isDebugEnabled()) 
		{
			Parser p = m_ParserMgr.getParser(cb);
			// The parser's full data is dumped only under debug logging, since printing it costs
			// time on every callback.
			p.printData(m_Logger.getEffectiveLevel().toInt(), "   ");
		}
		
		Set devNames = m_GenericParserModule.getDeviceNames();
		Iterator nameIter = devNames.iterator();
		while (nameIter.hasNext())
		{
			String devName = (String)nameIter.next();
			TSMInstance instance = (TSMInstance)m_GenericParserModule.getDevice(devName);
			
			// let the device handle the data just parsed
			if (instance.canGPMRefreshRepository(cb)) 
			{
				// post back to the generic parser module to get the repository
				m_GenericParserModule.refreshRepository(cb, instance.getRepositoryId());
			}
			
			// if asked, go through the persistence of the repo
			if (instance.canGPMPersistContainer(cb))
			{
				// allow normal persistence
				m_GenericParserModule.persistRepository(instance.getRepositoryId());
			}
			
			// let the instance perform post parsing here
			instance.postParsingOperations(cb, isParserFinished);
		}
	}
	
	/*
	 *  We will go through our instances and let each of them retrieve their
	 *  file system info.  Their names will be mapped into the given map.
	 *    So fileSystemGZFileMap is a map in which to add in (device ident, gzipped filename)
	 *  key, value pairs. 
	 */
	public void queryActiveFiles(Map fileSystemGZFileMap, String nodeName)
	{
		Set devNames = m_GenericParserModule.getDeviceNames();
		Iterator nameIter = devNames.iterator();
		while (nameIter.hasNext())
		{
			String devName = (String)nameIter.next();
			TSMInstance instance = (TSMInstance)m_GenericParserModule.getDevice(devName);
			
			// let the instance gather its file listing info
			instance.getFileListingInfoData(nodeName);
			
			// let the given map know about it
			// the file DataHandler_filelistinginfo writes, in the module's data directory
			fileSystemGZFileMap.put(instance.getDeviceIdent().toString(), new File(Module.getLoader().getLoadRecord(Module.getType()).getDataDirectory(), "TSMfilesys_ls_"+instance.getDeviceIdent()+".gz").getPath());
		}
	}
}
