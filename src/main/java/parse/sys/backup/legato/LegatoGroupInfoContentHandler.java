package parse.sys.backup.legato;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for one group-information document. A single field map is reused for every
 * GroupInformation element.
 */
public class LegatoGroupInfoContentHandler extends DefaultHandler  
	implements BuModuleConstants
{
	private StringBuffer accumulator = null;
	
	private String groupname = null;
	private String autoStart = null;
	private String startTime = null;
	private String comment = null;
	private String interval = null;
	private long time = 0L;
	private Collectible m_Collectible;
	private LegatoGroupInfoDatabaseHandler dbHandler = null;
	private Map insertFields = null;
	private int duplicateEntries = 0;
	private Logger m_Logger = Logger.getLogger(LegatoGroupInfoContentHandler.class.getName());
	
	
	public LegatoGroupInfoContentHandler(Collectible collectible)
	{
		accumulator = new StringBuffer();
		m_Collectible = collectible;
		dbHandler = LegatoGroupInfoDatabaseHandler.getInstance();
		insertFields = new HashMap();
	}
	
	@Override
	public void startElement(String url, String localName, String qname,
					Attributes attributes)
	{
		accumulator.setLength(0);
		// deviceId is put on every element, so it is always present when a group is inserted.
		insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
		if(localName.equalsIgnoreCase("GroupInformationSet"))
		{
			// The time attribute is required. It is parsed outside the try block, so a missing or
			// bad value ends the parse.
			time = Long.parseLong(attributes.getValue("time"));
			insertFields.put("time",new Long(time));
			try
			{
				// All stored groups for the device are deleted before this document's groups are
				// inserted, so the table then holds only the current set. A failed delete is
				// logged and parsing goes on.
				dbHandler.deleteExistingGroups(String.valueOf(((Integer)insertFields.get("deviceId")).intValue()));
			}
			catch (NoSuchFieldException ne)
			{
				m_Logger.error(ne);
			}
			catch (SQLException se)
			{
				m_Logger.error(se);
			}
			catch (Exception e)
			{
				m_Logger.error(e);
			}
		}
		else if(localName.equalsIgnoreCase("GroupInformation"))
		{
			// Clears the previous group's values so that a group lacking a field does not inherit
			// one. deviceId and time are kept.
			insertFields.remove("groupname");
			insertFields.remove("autoStart");
			insertFields.remove("startTime");
			insertFields.remove("comment");
			insertFields.remove("interval_");
		}
		else if(localName.equalsIgnoreCase("Field"))
		{
			// Field names are matched without regard to case. Only interval keeps its trailing
			// underscore as the map key.
			String fieldName = attributes.getValue("name");
			if (fieldName.equalsIgnoreCase("name_"))
			{
				groupname = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
				insertFields.put("groupname",groupname);
			}
				if(fieldName.equalsIgnoreCase("autoStart_"))
				{
					autoStart = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("autoStart", autoStart);
				}
				if(fieldName.equalsIgnoreCase("startTime_"))
				{
					startTime = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("startTime", startTime);
				}
				if(fieldName.equalsIgnoreCase("comment_"))
				{
					comment = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("comment", comment);
				}
				if(fieldName.equalsIgnoreCase("interval_"))
				{
					interval = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
					insertFields.put("interval_", interval);
				}
				
		}
	}
	@Override
	public void endElement(String url, String localName,String qname)
	{
		String insert = null;
		try
		{
		if(localName.equalsIgnoreCase("archive"))
		{
			dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(),
												"leg_group_info");
			// Duplicate-key failures are counted rather than logged one by one, then reported once
			// at the end.
			if(duplicateEntries>0)
			{
				 m_Logger.info(duplicateEntries + " duplicate entries "
							+ "found. Records were not inserted");
			}
		}
		else if(localName.equalsIgnoreCase("GroupInformation"))
		{
			// Inserts the fields gathered since this group's start tag.
			dbHandler.insertData(insertFields);
		}
		
		}
		catch (SQLException se)
		{
			if (se.getMessage().indexOf("Duplicate entry") != -1)
				duplicateEntries++;
			else              
				m_Logger.error("Caught SQLException in LegatoGroupInfoContentHandler.endElement(): "
						+ se);
		}
		catch (Exception e)
		{
			 m_Logger.error("Caught Exception: " + e);
		}
		
	}

}
