/*
 * Turns a SAX stream of job, client and exception elements into rows for the backup exceptions
 * table, one insert per closed exception element. A job start creates a fresh column map and
 * stores the device id and job name. Client and exception starts add to that same map, so a job
 * element must open before its client or exception elements. Closing an exception hands the map to
 * the database handler, which adds to it as well. Closing the archive element updates the device's
 * collection status and logs how many rows were rejected as duplicates.
 */
package parse.sys.backup.buexec;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BUEXECExceptionContentHandler extends DefaultHandler implements
																	BuModuleConstants
{
	private static Logger m_Logger = Logger.getLogger(BUEXECExceptionContentHandler.class.getName());
	
	private int number;
	private String jobName;
	private String client;
	private String value;
	private long time;
	
	private BUEXECExceptionDatabaseHandler dbHandler = null;
	
	private StringBuffer accumulator = null;
	
	/**
	 * Shared between callbacks and replaced only at each job start; values set by one exception
	 * stay in the map for later exceptions of the same job unless those exceptions set them again.
	 */
	private Map insertFields = null;
	
	/**
	 * Counts inserts rejected as duplicates over the whole parse; it is never reset.
	 */
	private int duplicateEntries = 0;
	
	private Collectible m_Collectible;
	
	private List m_TimeStamps = null;
	
	public BUEXECExceptionContentHandler(Collectible collectible)
	{
		dbHandler = BUEXECExceptionDatabaseHandler.getInstance();
		accumulator = new StringBuffer();
		m_Collectible = collectible;
		// The collectible's object is read as a timestamp list; when it is null, an empty list is
		// used.
		m_TimeStamps = (List)m_Collectible.getObject();
		if(m_TimeStamps == null)
			m_TimeStamps = new ArrayList();
	}
	
	public void startElement(String url, 
							String localName, 
							String qname,
							Attributes attributes) throws SAXException
	{
		try
		{
			accumulator.setLength(0);
			
			if(localName.equalsIgnoreCase("job"))
			{
				insertFields = new HashMap();
				
					insertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));
					
					if(attributes.getValue("name") != null)
					{
						jobName = (DataManager.getInstance()).normalizeSQLString(attributes.getValue("name"));
						insertFields.put("groupName",jobName);
					}
					
			}
			else if(localName.equalsIgnoreCase("client"))
			{
				if(attributes.getValue("name") != null)
				{
					client = (DataManager.getInstance()).normalizeSQLString(attributes.getValue("name"));
					insertFields.put("clientName",client);
				}
			}
			else if(localName.equalsIgnoreCase("exception"))
			{
				if(attributes.getValue("time") != null)
				{
					// A non-numeric time or number attribute throws here and is rethrown below as
					// a SAXException, which stops the parse.
					time = Long.parseLong(attributes.getValue("time"));
					insertFields.put("time",new Long(time));
				}
				if(attributes.getValue("number") != null)
				{
					number = Integer.parseInt(attributes.getValue("number"));
					insertFields.put("exceptionNum",new Integer(number));
				}
				
				if(attributes.getValue("value") != null)
				{
					value = (DataManager.getInstance()).normalizeSQLString(attributes.getValue("value"));
					insertFields.put("exceptionMessage",value);
				}
				
			}
		}
		catch(Exception e)
		{
			throw new SAXException(e);
		}
	}
	
	public void endElement(String url,String localName,
							String qname)
		throws SAXException
	{
		try
		{
			if(localName.equalsIgnoreCase("archive"))
			{
				dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(),"ent_bu_exceptions");
				if(duplicateEntries > 0)
				{
					m_Logger.info(duplicateEntries + " duplicate entries found.Records were not inserted");
				}
			}
			else if(localName.equalsIgnoreCase("exception"))
			{
				// Each exception element is inserted as soon as it closes, using whatever the map
				// holds at that moment.
				dbHandler.insertData(insertFields);
			}
		}
		catch(SQLException e)
		{
			// Only duplicate-key failures are absorbed, matched by the text "Duplicate entry" in
			// the message; any other SQL error aborts parsing.
			if(e.getMessage().indexOf("Duplicate entry") == -1)
			{
				throw new SAXException(e);
			}
			++duplicateEntries;
		}
		catch(Exception e)
		{
			throw new SAXException(e);
		}
	}
}
