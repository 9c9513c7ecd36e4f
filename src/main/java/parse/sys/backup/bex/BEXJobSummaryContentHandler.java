/*
 * Loads job summary records from a SAX stream into the bex_job_summary table, one row per job
 * element. startElement opens a fresh column map when a job element begins and fills it from the
 * job's jobID attribute and from its Field children; each Field names a column with its name
 * attribute and carries the data in its value attribute. endElement passes the map to the database
 * handler when the job closes. Rows the database rejects with a Duplicate entry message are
 * counted instead of failing the parse. When the enclosing archive element closes, the handler
 * records collection status, stores the time stamp list on the collectible and logs the duplicate
 * count.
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

public class BEXJobSummaryContentHandler   extends DefaultHandler
    implements BuModuleConstants
{
    private static Logger m_Logger = Logger.getLogger(BEXJobSummaryContentHandler.class.getName());

    private long time;
    private long endTime;
    private long runTime;
    private double totalTape;
    private String jobID;
    private String jobName;
    private String jobType;
    private String jobStatus;
    /**
     * getInstance builds a new object on each call, so this handler works with its own database
     * handler.
     */
    private BEXJobSummaryDatabaseHandler dbHandler = null;
    private StringBuffer accumulator=null;

    /**
     * Columns of the current job row. It is null until the first job element starts, so a Field
     * that comes before any job throws a NullPointerException, which the catch rethrows as a
     * SAXException.
     */
    private Map insertFields = null;

    /**
     * Counts inserts refused with a Duplicate entry message. The count is reported only when an
     * archive element closes.
     */
    private int duplicateEntries = 0;

    private Collectible m_Collectible;

    private java.util.List m_TimeStamps = null;

    public  BEXJobSummaryContentHandler(Collectible collectible)
    {
        dbHandler = BEXJobSummaryDatabaseHandler.getInstance();

        accumulator=new StringBuffer();

        m_Collectible = collectible;

        // The collectible's stored object must be a List or be null. Anything else makes this cast
        // throw ClassCastException from the constructor.
        m_TimeStamps = (java.util.List)m_Collectible.getObject();

        if (m_TimeStamps == null)
        {
            m_TimeStamps = new  java.util.ArrayList();
        }
    }


        /**
         * Matching uses localName, which SAX leaves empty when namespace processing is off. The
         * parser must therefore be namespace-aware, or no element matches. Element and field names
         * are compared ignoring case.
         */
        public void startElement(String url, String localName, String qname,Attributes attributes) throws SAXException
        {
            try
            {
                //refresh the word accumulator
                accumulator.setLength(0);

                 if( localName.equalsIgnoreCase("job") )
                 {
                    // A new map for each job keeps the columns of one job out of the next job's
                    // row.
                    insertFields = new java.util.HashMap();

                    insertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));

                    if(  attributes.getValue("jobID") != null)
                    {
                        jobID = DataManager.getInstance().normalizeSQLString( attributes.getValue("jobID") );

                        insertFields.put("jobID",jobID);
                    }
                 }
                 else  if( localName.equalsIgnoreCase("Field") )
                 {
                    String fieldName = attributes.getValue("name");

                    // A Field without a name attribute leaves fieldName null and throws here. A
                    // name that matches none of the branches is skipped, and a Field without a
                    // value adds no column. A later Field with the same name replaces the earlier
                    // value in the map.
                    if( fieldName.equalsIgnoreCase("jobID") )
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
                    else  if( fieldName.equalsIgnoreCase("jobType") )
                    {
                        if(  attributes.getValue("value") != null)
                        {
                            jobType = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                            insertFields.put(fieldName,jobType);
                        }

                    }
                    else  if( fieldName.equalsIgnoreCase("startTime") )
                    {
                        if(  attributes.getValue("value") != null)
                        {
                            // startTime is stored under the column key time. For example, value
                            // 1000 puts Long 1000 under time. A value that is not a whole number
                            // throws NumberFormatException, which the catch wraps.
                            time = Long.parseLong( attributes.getValue("value") );

                            insertFields.put("time",new Long(time));
                        }
                    }
                    else  if( fieldName.equalsIgnoreCase("endTime") )
                    {
                        if(  attributes.getValue("value") != null)
                        {
                            endTime = Long.parseLong( attributes.getValue("value") );

                            insertFields.put(fieldName,new Long(endTime));
                        }
                    }
                    else  if( fieldName.equalsIgnoreCase("runTime") )
                    {
                        if(  attributes.getValue("value") != null)
                        {
                            runTime = Long.parseLong( attributes.getValue("value") );

                            insertFields.put(fieldName,new Long(runTime));
                        }
                    }
                    else  if( fieldName.equalsIgnoreCase("totalTape") )
                    {
                        if(  attributes.getValue("value") != null)
                        {
                            // totalTape may be fractional. For example, 12.5 is stored as Double
                            // 12.5.
                            totalTape = Double.parseDouble( attributes.getValue("value") );

                            insertFields.put(fieldName,new Double(totalTape));
                        }
                    }
                    else  if( fieldName.equalsIgnoreCase("jobStatus") )
                    {
                        if(  attributes.getValue("value") != null)
                        {
                            jobStatus = DataManager.getInstance().normalizeSQLString( attributes.getValue("value") );

                            insertFields.put(fieldName,jobStatus);
                        }

                    }

                 }

            }
            catch (Exception e)
             {
                // Every failure in this method, including bad numbers and a missing map, reaches
                // the parser as a SAXException, and that stops the parse.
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
                    // Collection status is recorded by device id and by the table name this
                    // handler fills.
                    dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(),"bex_job_summary");

                    //Time stamps must be setted
                    m_Collectible.setObject(m_TimeStamps);

                    if (duplicateEntries > 0)
                    {
                        m_Logger.info(duplicateEntries+" duplicate entries found.Records were not inserted");
                    }
                }
                else if ( localName.equalsIgnoreCase("job") )
                {
                    // The insert runs when job closes, after all of that job's Field children have
                    // filled the map.
                    dbHandler.insertData(insertFields);
                }
            }
            catch (java.sql.SQLException e)
            {
                // Only a message containing Duplicate entry is tolerated: the row is skipped and
                // counted, and parsing continues with the next element. Any other SQL error ends
                // the parse.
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
