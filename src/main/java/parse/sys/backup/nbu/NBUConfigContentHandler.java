/*
 * Collects one configuration snapshot per device from a SAX stream and stores it through
 * NBUConfigDatabaseHandler. A "Config" start element reads the snapshot time and starts a fresh
 * column map holding time and deviceId. Each following "Field" element adds one named value:
 * numbers are parsed as int, and strings are passed through normalizeSQLString. When the "archive"
 * element ends, the map is written and the "nbu_config" collection status is updated. SQL errors
 * whose message contains "Duplicate entry" are counted, and every other failure is rethrown
 * wrapped in a SAXException.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NBUConfigContentHandler extends DefaultHandler implements BuModuleConstants
{
	private static Logger m_Logger = Logger.getLogger(NBUConfigContentHandler.class.getName());
	private NBUConfigDatabaseHandler dbHandler = null;
	private Collectible m_Collectible;
	private List m_TimeStamps = null;
	/**
	 * Maps column name to value for the snapshot being read. It stays null until a Config element
	 * starts, so a Field that comes before Config throws NullPointerException, which is then
	 * wrapped as a SAXException.
	 */
	private Map m_InsertFields = null;
	
	/**
	 * Counts SQL failures whose message mentions "Duplicate entry"; the total is only reported in
	 * the log at the end of archive.
	 */
	private int m_DuplicateEntries = 0;
	private long time;
	private int wakeup;
	private int period;
	private String email;
	private int maxSim;
	private int tries;
	private int keepLogs;
	private int maxD;
	private String compI;
	private String mmto;
	private String mmmto;
	private String post;
	private int reports;
	private int keeptir;
	private int pre;
   
	public NBUConfigContentHandler(Collectible collectible)
	{
	  // getInstance builds a new database handler on each call, so every content handler has its
	  // own.
	  dbHandler = NBUConfigDatabaseHandler.getInstance();
	  m_Collectible = collectible;
	}
	
	public void startElement(String url,String localName,String qname,Attributes attributes) throws SAXException
	{
		try
		{
			if(localName.equalsIgnoreCase("Config"))
			{
				// A missing or non-numeric time attribute makes Long.parseLong throw
				// NumberFormatException, which aborts the parse through the catch below.
				time = Long.parseLong(attributes.getValue("time"));
				// Each Config element replaces the map, so values from an earlier snapshot do not
				// carry over into the next one.
				m_InsertFields = new HashMap();
				m_InsertFields.put("time",new Long(time));
				m_InsertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));
			}
			if(localName.equalsIgnoreCase("Field"))
			{
				// A Field without a name attribute makes the equalsIgnoreCase call below throw
				// NullPointerException, which is wrapped as a SAXException.
				String fieldName = attributes.getValue("name");
				if(fieldName.equalsIgnoreCase("wakeup"))
				{
					// A Field with no value attribute leaves its key out of the map. insertData's
					// update branch unboxes every numeric column, so a missing key makes it throw
					// there, while the insert branch only builds from the keys that are present.
					if(attributes.getValue("value") != null)
					{
						// A value such as "3" is stored as Integer 3. A non-numeric value aborts
						// the whole document, unlike the drive handler, which stores 0 instead.
						wakeup=Integer.parseInt(attributes.getValue("value"));
						m_InsertFields.put(fieldName,(new Integer(wakeup)));
					}
				}
				else if(fieldName.equalsIgnoreCase("period"))
				{
					if(attributes.getValue("value") != null)
					{
						period=Integer.parseInt(attributes.getValue("value"));
						m_InsertFields.put(fieldName,(new Integer(period)));
					}
				}
				else if(fieldName.equalsIgnoreCase("email"))
				{
					if(attributes.getValue("value") != null)
					{
						// The string is normalized before it is stored because insertData places
						// string columns between single quotes in raw SQL text.
						email=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,email);
					}
				}
				else if(fieldName.equalsIgnoreCase("maxSim"))
				{
					if(attributes.getValue("value") != null)
					{
						maxSim=Integer.parseInt(attributes.getValue("value"));
						m_InsertFields.put(fieldName,(new Integer(maxSim)));
					}
				}
				else if(fieldName.equalsIgnoreCase("tries"))
				{
					if(attributes.getValue("value") != null)
					{
						tries=Integer.parseInt(attributes.getValue("value"));
						m_InsertFields.put(fieldName,(new Integer(tries)));
					}
				}
				else if(fieldName.equalsIgnoreCase("keepLogs"))
				{
					if(attributes.getValue("value") != null)
					{
						keepLogs=Integer.parseInt(attributes.getValue("value"));
						m_InsertFields.put(fieldName,(new Integer(keepLogs)));
					}
				}
				else if(fieldName.equalsIgnoreCase("maxD"))
				{
					if(attributes.getValue("value") != null)
					{
						maxD=Integer.parseInt(attributes.getValue("value"));
						m_InsertFields.put(fieldName,(new Integer(maxD)));
					}
				}
				else if(fieldName.equalsIgnoreCase("compI"))
				{
					if(attributes.getValue("value") != null)
					{
						compI=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,compI);
					}
				}
				else if(fieldName.equalsIgnoreCase("mmto"))
				{
					if(attributes.getValue("value") != null)
					{
						mmto=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,mmto);
					}
				}
				else if(fieldName.equalsIgnoreCase("mmmto"))
				{
					if(attributes.getValue("value") != null)
					{
						mmmto=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,mmmto);
					}
				}
				else if(fieldName.equalsIgnoreCase("post"))
				{
					if(attributes.getValue("value") != null)
					{
						post=DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put(fieldName,post);
					}
				}
				else if(fieldName.equalsIgnoreCase("reports"))
				{
					if(attributes.getValue("value") != null)
					{
						reports=Integer.parseInt(attributes.getValue("value"));
						m_InsertFields.put(fieldName,(new Integer(reports)));
					}
				}
				else if(fieldName.equalsIgnoreCase("keeptir"))
				{
					if(attributes.getValue("value") != null)
					{
						keeptir=Integer.parseInt(attributes.getValue("value"));
						m_InsertFields.put(fieldName,(new Integer(keeptir)));
					}
				}
				else if(fieldName.equalsIgnoreCase("pre"))
				{
					if(attributes.getValue("value") != null)
					{
						pre=Integer.parseInt(attributes.getValue("value"));
						m_InsertFields.put(fieldName,(new Integer(pre)));
					}
				}
			}
		}
		catch(Exception e)
		{
			// Wrapping the exception lets it pass the SAX signature; the parser then stops
			// delivering events for the rest of the document.
			throw new SAXException(e);
		}
	}

	public void endElement(String url,String localName,String qname) throws SAXException
	{
		try{
			// The row is written only when archive closes, not when Config closes. If a document
			// holds two Config elements, only the map from the second one reaches the database.
			if(localName.equalsIgnoreCase("archive"))
			{	
				dbHandler.insertData(m_InsertFields);
				// The status update runs only if insertData returned normally; a thrown
				// SQLException skips both this call and the duplicate log line.
				dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(),"nbu_config");
				if(m_DuplicateEntries > 0)
					m_Logger.info(m_DuplicateEntries+" duplicate entries found.Records were not inserted");
			}
		}
		catch(SQLException e)
		{
		  // Duplicates are recognized only by this substring of the driver's message; any other
		  // SQLException ends the parse.
		  if(e.getMessage().indexOf("Duplicate entry") == -1)
						throw new SAXException(e);
		  else
			m_DuplicateEntries++;
		}
		catch(Exception e)
		{
			throw new SAXException(e);
		}
	}
}
