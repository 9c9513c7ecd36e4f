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
 * NBUClassIncludesContentHandler parses NetBackup class include/exclude
 * content using SAX callback methods and passes each ClassInclude block to
 * the database handler to get inserted into the database.
 */
public class NBUClassIncludesContentHandler extends DefaultHandler implements BuModuleConstants
{
	private static Logger m_Logger = Logger.getLogger(NBUClassIncludesContentHandler.class.getName());
    private NBUClassIncludesDatabaseHandler dbHandler = null;
    private Collectible m_Collectible;
    /**
     * Created at each ClassIncludes start and shared by every ClassInclude block, so a block
     * without a class Field keeps the previous className.
     */
    private Map m_InsertFields = null;
    private int m_DuplicateEntries = 0;
    
    private long time;
    private String className;
    private String include;
    private String exclude;
 
    public NBUClassIncludesContentHandler(Collectible collectible)
    {
        this.dbHandler = NBUClassIncludesDatabaseHandler.getInstance();
		this.m_Collectible = collectible;
	}//end constructor()

    public void startElement(String url, String localName, String qname, Attributes attributes)
        	throws SAXException
    {
        try
        {
        	// The time is reused for every ClassInclude after this header. A missing or
        	// non-numeric value ends the parse.
        	if (localName.equalsIgnoreCase("ClassIncludes"))
        	{
        		this.time = Long.parseLong(attributes.getValue("time"));
	            this.m_InsertFields = new HashMap(); 
	            this.m_InsertFields.put("deviceId", new Integer(this.m_Collectible.getDeviceId()));
	            this.m_InsertFields.put("time", new Long(time));
			}//fi
        	if (localName.equalsIgnoreCase("Field"))
        	{
				// A Field before the header finds the map null, and a Field without a name
				// attribute fails here; both end the parse.
				String fieldName = attributes.getValue("name");
				if (fieldName.equalsIgnoreCase("class"))
				{
				   	if (attributes.getValue("value") != null)
				    {
	               		this.className = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	               		// Stored under the key "className", the column the database handler
	               		// selects and updates by.
	               		this.m_InsertFields.put("className", this.className);
	           		}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("include"))
				{
	        		if (attributes.getValue("value") != null)
					{
	        			String inc = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	        			// Repeated include Fields in one block are joined with commas; for
	        			// example, values a and b give "a,b". Null or empty means nothing has been
	        			// collected yet.
	        			if ((this.include != null) && (this.include.length() > 0))
						{
	        				this.include = this.include + "," + inc;
						}//fi
	        			else
						{
		        			this.include = inc;
						}
	        			// The key is the name as spelled in the document, and the map entry is
	        			// replaced with the whole accumulated list each time.
	        			this.m_InsertFields.put(fieldName, this.include);
					}//fi
				}//fi
	        	else if (fieldName.equalsIgnoreCase("exclude"))
				{
					if (attributes.getValue("value") != null)
					{
	        			String exc= DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	        			// Same comma joining as include, kept in a separate list.
	        			if ((this.exclude != null) && (this.exclude.length() > 0))
						{
	        				this.exclude = this.exclude + "," + exc;
						}//fi
	        			else
						{
		        			this.exclude = exc;
						}
	        			this.m_InsertFields.put(fieldName, this.exclude);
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
     * fields of a ClassInclude block and updates the collection status at the
     * end of the archive.
     **/
    public void endElement(String url, String localName, String qname)
    	throws SAXException
    {
        try
        {
		    if (localName.equalsIgnoreCase("archive"))
			{
				this.dbHandler.updateCollectionStatus(this.m_Collectible.getDeviceId(), "nbu_class_includes");
				if (this.m_DuplicateEntries > 0)
					this.m_Logger.info(this.m_DuplicateEntries + " duplicate entries found.Records were not inserted");
			}//fi 
			else if (localName.equalsIgnoreCase("ClassInclude")) 
			{
			    // Insert must come before the reset so the block's own lists are saved.
			    this.dbHandler.insertData(this.m_InsertFields);
			    // Empty strings count as nothing collected, so the next block starts new lists.
			    // These resets run only after insertData returns normally; a duplicate-key
			    // exception skips them.
			    this.include = "";
			    this.exclude = "";
			    // Removing the keys keeps a block with no include or exclude Field from saving the
			    // previous block's lists.
			    this.m_InsertFields.remove("include");
			    this.m_InsertFields.remove("exclude");
			}//fi
        }//end try
        catch (SQLException se)            /*ignore duplicate key error, but report others by re-throwing*/
        {
        	// Duplicates are recognised only by the "Duplicate entry" text. They are counted and
        	// parsing goes on; any other SQL error ends the parse.
        	if (se.getMessage().indexOf("Duplicate entry") != -1)
			{
            	this.m_DuplicateEntries++;
			}//fi
        	else
				throw new SAXException(se);
		}
		catch(Exception e)
        {
            throw new SAXException(e);
        }//end catch
    }//end endElement()
}//end class NBUClassIncludesContentHandler
