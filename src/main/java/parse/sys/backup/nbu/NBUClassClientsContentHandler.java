/*
 * Turns a ClassClients XML stream into one database row per ClassClient element. startElement
 * reads the batch time from the ClassClients element and starts a fresh field map for each
 * ClassClient, stamped with the device id and that time. It then fills the map from the name and
 * value attributes of nested Field elements. endElement hands the map to
 * NBUClassClientsDatabaseHandler at the end of each ClassClient; at the end of archive it updates
 * the collection status and logs the duplicate count. The time field and the current map are
 * shared between the two callbacks, so a ClassClients element has to open before its clients.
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

/**
 * NBUClassClientsContentHandler parses NetBackup class client content using
 * SAX callback methods and passes each ClassClient block to the database
 * handler to get inserted into the database.
 */
public class NBUClassClientsContentHandler extends DefaultHandler implements BuModuleConstants
{
	private static Logger m_Logger = Logger.getLogger(NBUClassClientsContentHandler.class.getName());
    private NBUClassClientsDatabaseHandler dbHandler = null;
    private Collectible m_Collectible;
    private List m_TimeStamps = null;
    private Map m_InsertFields = null;
    /**
     * Counts rows whose write failed with a duplicate-key message; it is reported only when
     * archive ends.
     */
    private int m_DuplicateEntries = 0;
    
    /**
     * Batch timestamp, parsed per ClassClients element and copied into every ClassClient map that
     * follows. It stays 0 if no ClassClients element came first.
     */
    private long time;
    /**
     * These fields hold the last value seen for each field name; only the map is written to the
     * database.
     */
    private String client;
    private String hw;
    private String os;
    private String ver;
    private String policy;
    private String m_strMasterServer;
    private String m_strBackedupDirectories;
    private String m_strFollowNFS;
    private String m_strCrossMountPoints;
    private String m_strFullSchedule;
    private String m_strDiffSchedule;
    private String m_strRetentions;

    public NBUClassClientsContentHandler(Collectible collectible)
    {
        // getInstance returns a new object, so each content handler works with its own database
        // handler.
        this.dbHandler = NBUClassClientsDatabaseHandler.getInstance();
		this.m_Collectible = collectible;
	}//end constructor()

    public void startElement(String url, String localName, String qname, Attributes attributes)
        	throws SAXException
    {
        try
        {
        	// A ClassClients start also builds a map, but the next ClassClient replaces it before
        	// any row is written.
        	if (localName.equalsIgnoreCase("ClassClients"))
        	{
        		// A missing or non-numeric time attribute makes parseLong throw
        		// NumberFormatException. The catch below rethrows it as SAXException, which stops
        		// the parse.
        		this.time = Long.parseLong(attributes.getValue("time"));
	            this.m_InsertFields = new HashMap(); 
	            this.m_InsertFields.put("deviceId", new Integer(this.m_Collectible.getDeviceId()));
	            this.m_InsertFields.put("time", new Long(time));
			}//fi
        	if (localName.equalsIgnoreCase("ClassClient"))
        	{
	            // A new map per client keeps the previous client's fields out of this row.
	            this.m_InsertFields = new HashMap(); 
	            this.m_InsertFields.put("deviceId", new Integer(this.m_Collectible.getDeviceId()));
	            this.m_InsertFields.put("time", new Long(time));
			}//fi
        	if (localName.equalsIgnoreCase("Field"))
        	{
				// Field elements with names not listed below are ignored. A Field without a value
				// attribute is simply left out of the map.
				String fieldName = attributes.getValue("name");
				// Names match case-insensitively, but every branch stores the value under the name
				// as written in the document. The database handler reads the keys client, hw, os,
				// ver and policy, so those must arrive in that spelling.
				if (fieldName.equalsIgnoreCase("client"))
				{
				   	if (attributes.getValue("value") != null)
				    {
	               		this.client = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	               		this.m_InsertFields.put(fieldName, this.client);
	           		}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("hw"))
				{
					if (attributes.getValue("value") != null)
					{
						this.hw = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						this.m_InsertFields.put(fieldName, this.hw);
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("os"))
				{
	        		if (attributes.getValue("value") != null)
					{
	        			this.os = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	        			this.m_InsertFields.put(fieldName, this.os);
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("ver"))
				{
	        		if (attributes.getValue("value") != null)
					{
	        			this.ver = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	        			this.m_InsertFields.put(fieldName, this.ver);
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("policy"))
				{
	        		if (attributes.getValue("value") != null)
					{
	        			this.policy = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	        			this.m_InsertFields.put(fieldName, this.policy);
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("masterServer"))
				{
	        		// masterServer and the fields after it reach the table only through the
	        		// insert. The update branch of insertData rewrites just hw, os, ver and
	        		// policy.
	        		if (attributes.getValue("value") != null)
					{
	        			this.m_strMasterServer = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	        			this.m_InsertFields.put(fieldName, this.m_strMasterServer);
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("backedupDirectories"))
				{
	        		if (attributes.getValue("value") != null)
					{
	        			this.m_strBackedupDirectories = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	        			this.m_InsertFields.put(fieldName, this.m_strBackedupDirectories);
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("followNFS"))
				{
	        		if (attributes.getValue("value") != null)
					{
	        			this.m_strFollowNFS = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	        			this.m_InsertFields.put(fieldName, this.m_strFollowNFS);
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("fullSchedule"))
				{
	        		if (attributes.getValue("value") != null)
					{
	        			this.m_strFullSchedule = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	        			this.m_InsertFields.put(fieldName, this.m_strFullSchedule);
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("diffSchedule"))
				{
	        		if (attributes.getValue("value") != null)
					{
	        			this.m_strDiffSchedule = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	        			this.m_InsertFields.put(fieldName, this.m_strDiffSchedule);
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("retentions"))
				{
					if (attributes.getValue("value") != null)
					{
	        			this.m_strRetentions = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	        			this.m_InsertFields.put(fieldName, this.m_strRetentions);
					}//fi
				}//fi
			}//fi
		}//end try
		catch(Exception e)
		{
			throw new SAXException(e);
		}//end catch
	}//end startElement()

	/**
     * Event handler invoked at the end of XML element. It stores the collected
     * fields of a ClassClient block and updates the collection status at the
     * end of the archive.
     **/
    public void endElement(String url, String localName, String qname)
    	throws SAXException
    {
        try
        {
		    // Closes the run: the status for nbu_class_clients is updated and any duplicate total
		    // is logged.
		    if (localName.equalsIgnoreCase("archive"))
			{
				this.dbHandler.updateCollectionStatus(this.m_Collectible.getDeviceId(), "nbu_class_clients");
				if (this.m_DuplicateEntries > 0)
					this.m_Logger.info(this.m_DuplicateEntries + " duplicate entries found.Records were not inserted");
			}//fi 
			else if (localName.equalsIgnoreCase("ClassClient")) 
			{
			    // Writes the map built since this ClassClient opened. insertData either updates
			    // the row for this time, device and client, or inserts a new one.
			    this.dbHandler.insertData(this.m_InsertFields);
			}//fi
        }//end try
        catch(SQLException e)            /*ignore duplicate key error, but report others by re-throwing*/
        {
        	// A message containing Duplicate entry is counted, and parsing goes on with the next
        	// element. Any other SQLException ends the parse as a SAXException.
        	if (e.getMessage().indexOf("Duplicate entry") != -1)
			{
            	this.m_DuplicateEntries++;
			}//fi
        	else
				throw new SAXException(e);
		}
		catch (Exception e)
        {
            // Other failures, such as a missing key unboxed in insertData, also end the parse.
            throw new SAXException(e);
        }//end catch
    }//end endElement()
}//end class NBUClassClientsContentHandler
