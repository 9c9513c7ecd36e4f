/*
 * Loads job-to-volume records from a SAX stream into the bex_job_to_volser table. A job element
 * opens a column map that holds the device id and the job's jobID and jobName attributes. Field
 * children then add columns by name, and the close of each volser element inserts one row from the
 * map as it stands at that point. The map is replaced only when the next job starts, so all rows
 * of one job share its columns, and a later Field overwrites an earlier value with the same name.
 * Duplicate failures are counted. When archive closes, the handler records collection status,
 * stores the time stamp list and logs the count.
 */
package parse.sys.backup.bex;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BEXJobtoVolserContentHandler   extends DefaultHandler
    implements BuModuleConstants
{
    private static Logger m_Logger = Logger.getLogger(BEXJobtoVolserContentHandler.class.getName());
    private int taskID;
    private long time;
    private long datewritten;
    private String jobID;
    private String jobName;
    private String client;
    private String filesystem;
    private String daystoexpiration;
    private String volser;
    private String partition;
    /**
     * getInstance builds a new object on each call, so this handler works with its own database
     * handler.
     */
    private BEXJobtoVolserDatabaseHandler dbHandler = null;
    private StringBuffer accumulator=null;

    /**
     * Columns of the current job. The map lives until the next job element starts and is reused
     * for every volser row inside that job.
     */
    private Map insertFields = null;

    /**
     * Counts inserts refused with a Duplicate entry message. The count is logged only when an
     * archive element closes.
     */
    private int duplicateEntries = 0;

    private Collectible m_Collectible;

    private java.util.List m_TimeStamps = null;

    public  BEXJobtoVolserContentHandler(Collectible collectible)
    {
        dbHandler = BEXJobtoVolserDatabaseHandler.getInstance();
        accumulator=new StringBuffer();
        m_Collectible = collectible;
        // The collectible's stored object must be a List or be null. Anything else makes this cast
        // throw ClassCastException.
        m_TimeStamps = (java.util.List)m_Collectible.getObject();

        if (m_TimeStamps == null)
        {
            m_TimeStamps = new java.util.ArrayList();
        }
    }


    /**
     * Matching uses localName, which SAX leaves empty unless namespace processing is on. A parser
     * that is not namespace-aware matches no element here. Names are compared ignoring case.
     */
    public void startElement(String url, String localName, String qname,Attributes attributes) throws SAXException
    {
        try
        {
            //refresh the word accumulator
            accumulator.setLength(0);

             if( localName.equalsIgnoreCase("job") )
             {
                insertFields = new java.util.HashMap();

                insertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));

                if(  attributes.getValue("jobID") != null)
                {
                    jobID = DataManager.getInstance().normalizeSQLString( attributes.getValue("jobID") );

                    insertFields.put("jobID",jobID);
                }

                // Unlike the summary handler, the job element can also supply jobName as an
                // attribute. A Field named jobName that comes later replaces this value.
                if(  attributes.getValue("jobName") != null)
                {
                    jobName = DataManager.getInstance().normalizeSQLString( attributes.getValue("jobName") );

                    insertFields.put("jobName",jobName);
                }
             }

             // This is a plain if rather than else if. An element named job never matches Field,
             // so the result is the same as a chain.
             if( localName.equalsIgnoreCase("Field") )
             {
                // A missing name attribute leaves fieldName null and throws. Names outside the
                // branches below are skipped, and a Field without a value adds no column.
                String fieldName = attributes.getValue("name");

                if( fieldName.equalsIgnoreCase("time") )
                {
                    if(  attributes.getValue("value") != null)
                    {
                        // A time value that is not a whole number throws NumberFormatException,
                        // which the catch turns into a SAXException.
                        time = Long.parseLong( attributes.getValue("value") );

                        insertFields.put("time",new Long(time));
                    }
                }
                else if( fieldName.equalsIgnoreCase("jobID") )
                {
                    if(  attributes.getValue("value") != null)
                    {
                        jobID = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                        insertFields.put(fieldName,jobID);
                    }
                }
                else  if( fieldName.equalsIgnoreCase("jobName") )
                {
                    if(  attributes.getValue("value") != null)
                    {
                        jobName = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                        insertFields.put(fieldName,jobName);
                    }

                }
                else  if( fieldName.equalsIgnoreCase("client") )
                {
                    if(  attributes.getValue("value") != null)
                    {
                        client = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                        insertFields.put(fieldName,client);
                    }
                }
                else  if( fieldName.equalsIgnoreCase("filesystem") )
                {
                    if(  attributes.getValue("value") != null)
                    {
                        filesystem = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                        insertFields.put(fieldName,filesystem);
                    }

                }
                else  if( fieldName.equalsIgnoreCase("taskID") )
                {
                    if(  attributes.getValue("value") != null)
                    {
                        // taskID must fit in an int. For example, 7 is stored as Integer 7, while
                        // 3000000000 is outside the int range and throws NumberFormatException.
                        taskID = Integer.parseInt( attributes.getValue("value") );

                        insertFields.put(fieldName,new Integer(taskID));
                    }
                }
                else  if( fieldName.equalsIgnoreCase("datewritten") )
                {
                    if(  attributes.getValue("value") != null)
                    {
                        datewritten = Long.parseLong( attributes.getValue("value") );

                        insertFields.put(fieldName,new Long(datewritten));
                    }
                }
                else  if( fieldName.equalsIgnoreCase("daystoexpiration") )
                {
                    if(  attributes.getValue("value") != null)
                    {
                        // daystoexpiration is stored as text and is not parsed as a number.
                        daystoexpiration = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                        insertFields.put(fieldName,daystoexpiration);
                    }

                }
                else  if( fieldName.equalsIgnoreCase("volser") )
                {
                    if(  attributes.getValue("value") != null)
                    {
                        volser = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                        insertFields.put(fieldName,volser);
                    }

                }
                else  if( fieldName.equalsIgnoreCase("partition") )
                {
                    if(  attributes.getValue("value") != null)
                    {
                        partition = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                        insertFields.put(fieldName,partition);
                    }

                }
             }
        }
        catch (Exception e)
        {
            throw new SAXException(e);
        }
    }

    public void endElement(String url, String localName, String qname) throws SAXException
    {
        String insert = null;

        try
        {
            if ( localName.equalsIgnoreCase("archive") )
            {
                dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(),"bex_job_to_volser");

                //Time stamps must be setted
                m_Collectible.setObject(m_TimeStamps);
                if (duplicateEntries > 0)
                {
                    m_Logger.info(duplicateEntries+" duplicate entries found.Records were not inserted");
                }
            }
            else if ( localName.equalsIgnoreCase("volser") )
            {
                // The insert runs when a volser element closes, not a job element. For example, a
                // job holding two volser elements, each with a Field named volser, yields two
                // rows. The rows share jobID and jobName and differ in volser.
                dbHandler.insertData(insertFields);
            }
        }
        catch (java.sql.SQLException e)
        {
            // Only a Duplicate entry message is tolerated: that row is skipped and counted. Any
            // other SQL error stops the parse.
            if (e.getMessage().indexOf("Duplicate entry") == -1)
            {
                throw new SAXException(e);
            }
            else
            {
                duplicateEntries++;
            }
        }
        catch(Exception e)
        {
            throw new SAXException(e);
        }
    }

    /**
     * Returns a fixed false. This handler performs no rollup.
     */
    protected boolean doRollup()
    {
        return false;
    }

}
