package parse.sys.backup.nbu;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * NBUCatalogContentHandler parses NetBackup catalog size content using SAX
 * callback methods and passes each dir block to the database handler to get
 * inserted into the database.
 */
public class NBUCatalogContentHandler extends DefaultHandler implements BuModuleConstants
{
	private static Logger m_Logger = Logger.getLogger(NBUCatalogContentHandler.class.getName());
    private NBUCatalogDatabaseHandler dbHandler = null;
    private Collectible m_Collectible;
    /**
     * Created at each Catalog start and shared by every dir block after it, so a field missing
     * from one dir keeps the value stored by an earlier dir.
     */
    private Map m_InsertFields = null;
    /**
     * Counts duplicate-key failures over the whole document; it is logged once, when the archive
     * element ends.
     */
    private int m_DuplicateEntries = 0;
    
    private long time;
    private long freeFiles;
    private long availMB;
    private long catFileCount;
    private long totalMB;
    private long usedFiles;
    private long catDirMB;
    private long freeMB;
    private String path;

    public NBUCatalogContentHandler(Collectible collectible)
    {
        this.dbHandler = NBUCatalogDatabaseHandler.getInstance();
		this.m_Collectible = collectible;
	}//end constructor()

    /**
     * Collects the Catalog timestamp and the Field values of the current dir block into the insert
     * map.
     */
    public void startElement(String url, String localName, String qname, Attributes attributes)
        	throws SAXException
    {
        try
        {
        	// Catalog
        	if (localName.equals("Catalog"))
        	{
        		// Only "Catalog" is matched case-sensitively here. A missing or non-numeric time
        		// attribute makes parseLong throw, which ends the parse.
        		this.time = Long.parseLong(attributes.getValue("time"));
	            this.m_InsertFields = new HashMap(); 
	            this.m_InsertFields.put("deviceId", new Integer(this.m_Collectible.getDeviceId()));
	            this.m_InsertFields.put("time", new Long(time));
			}//fi
        	if (localName.equalsIgnoreCase("Field"))
        	{
				// A Field before any Catalog start finds the map null, and a Field without a name
				// attribute fails here; both end the parse.
				String fieldName = attributes.getValue("name");
				// path, catFileCount and catDirMB are stored under the name as spelled in the
				// document, but the database handler reads exactly "path", "catFileCount" and
				// "catDirMB".
				if (fieldName.equalsIgnoreCase("path"))
				{
				   	// A Field without a value attribute is skipped and leaves the earlier value in
				   	// the map.
				   	if (attributes.getValue("value") != null)
				    {
	               		this.path = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	               		this.m_InsertFields.put(fieldName, this.path);
	           		}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("AvailMB"))
				{
					if (attributes.getValue("value") != null)
					{
						this.availMB = Long.parseLong(attributes.getValue("value"));
						this.m_InsertFields.put("availMB", new Long(this.availMB));
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("catFileCount"))
				{
	        		if (attributes.getValue("value") != null)
					{
	        			this.catFileCount = Long.parseLong(attributes.getValue("value"));
	        			this.m_InsertFields.put(fieldName, new Long(this.catFileCount));
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("TotalMB"))
				{
	        		if (attributes.getValue("value") != null)
					{
	        			this.totalMB = Long.parseLong(attributes.getValue("value"));
	        			this.m_InsertFields.put("totalMB", new Long(this.totalMB));
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("catDirMB"))
				{
	        		if (attributes.getValue("value") != null)
					{
	        			this.catDirMB = Long.parseLong(attributes.getValue("value"));
	        			this.m_InsertFields.put(fieldName, new Long(this.catDirMB));
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("FreeMB"))
				{
					if (attributes.getValue("value") != null)
					{
						this.freeMB = Long.parseLong(attributes.getValue("value"));
						this.m_InsertFields.put("freeMB", new Long(this.freeMB));
					}//fi
				}//fi
			}//fi
		}//end try
		catch(Exception e)
		{
			// Every failure, including bad numbers, becomes a SAXException so the parser stops.
			throw new SAXException(e);
		}//end catch
	}//end startElement()

	/**
     * Event handler invoked at the end of XML element. It stores the collected
     * fields of a dir block and updates the collection status at the end of
     * the archive.
     **/
    public void endElement(String url, String localName, String qname)
    	throws SAXException
    {
   	   	String insert = null;
        try
        {
		    if (localName.equalsIgnoreCase("archive"))
			{
				// Marks collection complete for this device under the nbu_catalog_size name once
				// the whole archive is read.
				this.dbHandler.updateCollectionStatus(this.m_Collectible.getDeviceId(), "nbu_catalog_size");
				if (this.m_DuplicateEntries > 0)
					this.m_Logger.info(this.m_DuplicateEntries + " duplicate entries found.Records were not inserted");
			}//fi 
			else if (localName.equalsIgnoreCase("dir")) 
			{
			    // One insert or update per dir end, using whatever fields the map holds at that
			    // point.
			    this.dbHandler.insertData(this.m_InsertFields);
			}//fi
        }//end try
        catch (SQLException se)            /*ignore duplicate key error, but report others by re-throwing*/
        {
        	// Duplicates are recognised only by the "Duplicate entry" text in the message. They
        	// are counted and parsing goes on; any other SQL error ends the parse.
        	if (se.getMessage().indexOf("Duplicate entry") != -1)
			{
            	this.m_DuplicateEntries++;
			}//fi
        	else
				throw new SAXException(se);
		}//end catch
		catch (Exception e)
        {
            throw new SAXException(e);
        }//end catch
    }//end endElement()
}//end class NBUCatalogContentHandler
