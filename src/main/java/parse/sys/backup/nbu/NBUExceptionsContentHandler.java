/*
 * Turns exception records in a SAX stream into rows written through NBUExceptionsDatabaseHandler.
 * A "class" element starts a map holding deviceId and the class name as groupName, and a "client"
 * element replaces clientName and taskName. Field elements add number, type, severity, message and
 * time. When the "message" Field ends, the map is inserted and trimmed back to deviceId,
 * groupName, clientName and taskName, so the next record under the same client inherits them. At
 * the end of archive, the "ent_bu_exceptions" collection status is updated; duplicate-entry SQL
 * errors are counted and other errors are rethrown as SAXException.
 */
package parse.sys.backup.nbu;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NBUExceptionsContentHandler extends DefaultHandler implements BuModuleConstants
{
	private static Logger m_Logger = Logger.getLogger(NBUExceptionsContentHandler.class.getName());
	private NBUExceptionsDatabaseHandler dbHandler = null;
	private Collectible m_Collectible;
	private Map m_InsertFields = null;
	
	private int m_DuplicateEntries = 0;
	private long time;
        private long clientStartTime;
	private long exceptionNum;
	private int clientDevId;
	private String className;
	private String clientName;
	private String jobGroupID;
	private String exceptionType;
	private String exceptionSeverity;
	private String exceptionMessage;
   	/**
   	 * Set when a message Field starts and cleared after the insert, so only the end of that Field,
   	 * and not of any other Field, writes a row.
   	 */
   	private boolean m_boolIsMessageField = false;
   
   
	public NBUExceptionsContentHandler(Collectible collectible)
	{
	  dbHandler = NBUExceptionsDatabaseHandler.getInstance();
	  m_Collectible = collectible;
	}
	
	public void startElement(String url,String localName,String qname,Attributes attributes) throws SAXException
	{
		try
		{	
		   
			if(localName.equalsIgnoreCase("class"))
			{
                // A new map per class drops the client and record values left over from the
                // previous class.
                m_InsertFields = new HashMap();
                m_InsertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));
				if(attributes.getValue("name") != null)
				{
					className=DataManager.getInstance().normalizeSQLString(attributes.getValue("name"));
					
					m_InsertFields.put("groupName",className);
				}
			}
		else if(localName.equalsIgnoreCase("client"))
		    {
				// Both keys are removed first, so a client without a name or jobGroupID attribute
				// does not inherit the previous client's values.
				m_InsertFields.remove("clientName");
				m_InsertFields.remove("taskName");
				if(attributes.getValue("name") != null)
				{
					clientName=DataManager.getInstance().normalizeSQLString(attributes.getValue("name"));
					m_InsertFields.put("clientName",clientName);
				}
				if(attributes.getValue("jobGroupID") != null)
				{
					jobGroupID=DataManager.getInstance().normalizeSQLString(attributes.getValue("jobGroupID"));
					m_InsertFields.put("taskName",jobGroupID);
				}
			}
			else if(localName.equalsIgnoreCase("Field"))
			{
			   String fieldName = attributes.getValue("name");
			   if(fieldName.equalsIgnoreCase("number"))
			    {

					if(attributes.getValue("value") != null)
					{
						// A non-numeric number aborts the parse; the catch below logs it and
						// rethrows it as a SAXException.
						exceptionNum=Long.parseLong(attributes.getValue("value"));
						m_InsertFields.put("exceptionNum",(new Long(exceptionNum)));
					}
				}
				else if(fieldName.equalsIgnoreCase("type"))
				{
					if(attributes.getValue("value") != null)
					{
						exceptionType= DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put("exceptionType",exceptionType);
					}
				}
				else if(fieldName.equalsIgnoreCase("severity"))
				{
					if(attributes.getValue("value") != null)
					{
						exceptionSeverity= DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put("severity",exceptionSeverity);
					}
				}
			else if(fieldName.equalsIgnoreCase("message"))
				{
					if(attributes.getValue("value") != null)
					{
					    // the row is written when this message field ends
					    m_boolIsMessageField = true;
						exceptionMessage= DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
						m_InsertFields.put("exceptionMessage",exceptionMessage);
					    // clientName and jobGroupID are the last values read, so they may belong
					    // to an earlier client if the current one lacked those attributes.
					    m_Logger.info("NBUExceptionsContentHandler.startElement()  "
											  +"client:"+clientName+"   jobGroupID:"+jobGroupID+"    Message:"+exceptionMessage);
					}
				}
				else if(fieldName.equalsIgnoreCase("time"))
				{
					if(attributes.getValue("value") != null)
					{
						// The insert happens when the message Field ends, so a time Field must
						// come before message. If it comes after, it lands in the trimmed map and
						// is stored with the next record.
						time = Long.parseLong(attributes.getValue("value"));
       
						m_InsertFields.put("time",new Long(time));
					}
				}
			}
		}
		catch(Exception e)
		{
		    // String concatenation logs the exception's toString form before it is wrapped and
		    // rethrown.
		    m_Logger.info("NBUExceptionsContentHandler.startElement()  :"+  e.fillInStackTrace());
			throw new SAXException(e);
		}
	}

	public void endElement(String url,String localName,String qname) throws SAXException
	{
		try{
			if(localName.equalsIgnoreCase("archive"))
			{	
				dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(),"ent_bu_exceptions");
				if(m_DuplicateEntries > 0)
					m_Logger.info(m_DuplicateEntries+" duplicate entries found.Records were not inserted");
			}
			else if(localName.equalsIgnoreCase("Field") && m_boolIsMessageField == true )
			{
			   	// The insert runs before trimming, so the row carries every value read for this
			   	// record.
			   	dbHandler.insertData(m_InsertFields);
				Map nextFields = new HashMap(m_InsertFields);
				// For example, {deviceId=5, groupName=g, clientName=c, taskName=t,
				// exceptionNum=12, severity=s} becomes {deviceId=5, groupName=g, clientName=c,
				// taskName=t}.
				nextFields.keySet().retainAll(Arrays.asList(new String[]{"deviceId","groupName","clientName","taskName"}));
				m_InsertFields = nextFields;
				// Clearing the flag means the next record writes only when its own message Field
				// ends.
				m_boolIsMessageField = false;
			}
		}
		catch(SQLException se)
		{
		    m_Logger.info("NBUExceptionsContentHandler.endElement()  :"+  se.fillInStackTrace());
		   // The exception is logged before the check, so counted duplicates also appear in the
		   // log.
		   if(se.getMessage().indexOf("Duplicate entry") == -1)
						throw new SAXException(se);
		   else
			m_DuplicateEntries++;
		}
		catch(Exception e)
		{
		    m_Logger.info("NBUExceptionsContentHandler.endElement()  :"+  e.fillInStackTrace());
			throw new SAXException(e);
		}
	}
}
