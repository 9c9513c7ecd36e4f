/*
 * Turns a SAX stream of Legato media records into rows for three tables. Each MediaInfo element's
 * Field children are routed by name into one of three maps, and when that element closes the maps
 * go to LegatoMediaInfoDatabaseHandler.insertData. insertFields feeds ent_media_tape_info,
 * insertFields1 feeds ent_media_tape_usage and insertFields2 feeds leg_tape_info. A record that
 * carries a saveset name or id is written only as a usage row; otherwise only the tape and leg
 * rows are written. Three lists of timestamps and tape/client/group keys live in a map held by the
 * Collectible, so they keep growing across parses against the same Collectible, and the map is
 * stored back on it when the archive element closes.
 */
package parse.sys.backup.legato;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is the parser for backup media info
 */
public class LegatoMediaInfoContentHandler extends DefaultHandler implements BuModuleConstants
{

	/**
	 * These fields hold the last parsed value for the current record. Only time, media,
	 * lastWritten, savesetName, ssId, clientNameWithIP and groupName are read again, in endElement
	 * or in later elements.
	 */
	private String media, mounts, questionable, jukeboxName ;
	/**
	 * time holds the collection time from the latest MediaInfomation element and stays 0 until one
	 * is seen.
	 */
	private long time, expire_date;
	private double writtenBytes, readBytes, capacityBytes;
	private float used_percentage;
	private int slotNumber, storageNodeDeviceId;
	
	
	// ent_media_tape& leg_media_tape tables fields
	private String mediaId, barcode, mediaFamily, vendor, mediaType, status, pool;
	private long creationTime, firstMount, lastMount, expiration, lastWritten,
				lastRead, moveDate, returnDate;
           	private int numberMounts, maxMounts, locationType, partitions;
  	private String  location, containerID;
	

	// ent_media_tape_usage table fields
	private String savesetSection, ssId, savesetName, clientName, groupName,clientNameWithIP;
	private double savesetSectionSize;

	/**
	 * Row data for ent_media_tape_info, ent_media_tape_usage and leg_tape_info, in that order,
	 * keyed by the column names that DataManager's statement builders receive; all three are
	 * passed together to insertData.
	 */
	private Map insertFields = null;
	private Map insertFields1 = null;
	private Map insertFields2 = null;

	
	private Collectible m_Collectible = null;
	private int duplicateEntries  = 0;
	/**
	 * Map shared through the Collectible. Its three lists are the same objects as the list fields
	 * below, so adding to a field changes the map without putting the list in again.
	 */
	private Map rollupParam = null;
	private List tapeClientAndGrpNames = null;
	/**
	 * mediaTimeStamps gathers distinct non-zero lastWritten times of usage records, kept sorted.
	 * mediaCollectionTimestamps gathers distinct non-zero collection times from MediaInfomation.
	 * tapeClientAndGrpNames gathers distinct tape|clientDevId|group strings.
	 */
	private List mediaTimeStamps = null;
	private List mediaCollectionTimestamps = null;
	private StringBuffer accumulator = null;
	private LegatoMediaInfoDatabaseHandler dbHandler = null;
        private Logger m_Logger = Logger.getLogger(LegatoMediaInfoContentHandler.class.getName());
	
  
	/**
	 * Reuses whatever map the Collectible already carries and adds any of the three lists that are
	 * missing. The cast requires the stored object to be a HashMap or null; any other type throws
	 * ClassCastException here.
	 */
	public LegatoMediaInfoContentHandler(Collectible collectible) {
		accumulator = new StringBuffer();
		m_Collectible = collectible;
		dbHandler = LegatoMediaInfoDatabaseHandler.getInstance();
		insertFields = new HashMap();
		insertFields1 = new HashMap();
		insertFields2 = new HashMap();

		rollupParam =(HashMap) m_Collectible.getObject();
		if (rollupParam == null) {
			rollupParam = new HashMap();
			mediaTimeStamps = new ArrayList();
			rollupParam.put("mediaTimeStamps", mediaTimeStamps );
			tapeClientAndGrpNames = new ArrayList();
			rollupParam.put("tapeClientAndGrpNames", tapeClientAndGrpNames );
			mediaCollectionTimestamps = new ArrayList();
			rollupParam.put("mediaCollectionTimestamps", mediaCollectionTimestamps );
		} else {
			if (rollupParam.get("tapeClientAndGrpNames") == null) {
				tapeClientAndGrpNames = new ArrayList();
				rollupParam.put("tapeClientAndGrpNames", tapeClientAndGrpNames );
			}
			if (rollupParam.get("mediaTimeStamps") == null) {
				mediaTimeStamps = new ArrayList();
				rollupParam.put("mediaTimeStamps", mediaTimeStamps );
			}
			if (rollupParam.get("mediaCollectionTimestamps") == null) {
				mediaCollectionTimestamps = new ArrayList();
				rollupParam.put("mediaCollectionTimestamps", mediaCollectionTimestamps );
			}

			// Read back after the null checks so each field points at the list actually stored in
			// the map, whether it was just created or left there by an earlier parse.
			tapeClientAndGrpNames = (List) rollupParam.get("tapeClientAndGrpNames");
			mediaTimeStamps = (List) rollupParam.get("mediaTimeStamps" );
			mediaCollectionTimestamps = (List) rollupParam.get("mediaCollectionTimestamps");
		}
		
	}
	
	    public void startElement (String url,
				      String localName,
				      String qname,
				      Attributes attributes) {
		
		accumulator.setLength(0);
		// deviceId and time are put into all three maps at every element start, so the maps carry
		// them again after endElement clears them. Before the MediaInfomation branch runs, time
		// here is the value from the previous MediaInfomation, or 0 before the first.
		insertFields.put("deviceId",new Integer(m_Collectible.getDeviceId()));
		insertFields1.put("deviceId",new Integer(m_Collectible.getDeviceId()));
		insertFields2.put("deviceId",new Integer(m_Collectible.getDeviceId()));
		
		insertFields.put("time", new Long(time));
		insertFields1.put("time", new Long(time));
		insertFields2.put("time", new Long(time));

		
		if (localName.equalsIgnoreCase("MediaInfomation")) {
			// A time attribute that is not a valid long throws NumberFormatException out of the
			// parse.
			time = Long.parseLong(attributes.getValue("time"));
			insertFields.put("time", new Long(time));	
			insertFields1.put("time", new Long(time));
			insertFields2.put("time", new Long(time));

			Long timeObj = new  Long(time);
			// Zero times are skipped and repeats are ignored, so two documents both stamped 1200
			// add only one entry.
			if(!mediaCollectionTimestamps.contains(timeObj) && timeObj.longValue() != 0L){
					mediaCollectionTimestamps.add(timeObj);
			}
		}
		else if (localName.equalsIgnoreCase("MediaInfo")) {
			// A new record starts. savesetName and ssId are reset because endElement tests them to
			// choose which rows to write, and the usage map is emptied and seeded again.
			// insertFields and insertFields2 are not cleared here, so keys from an earlier record
			// stay until they are overwritten or endElement clears them.
			savesetName = "";
			ssId = "";
			insertFields1.clear();
			insertFields1.put("deviceId",new Integer(m_Collectible.getDeviceId()));
			insertFields1.put("time", new Long(time));
			media =attributes.getValue("volume");
			insertFields.put("tapeName", media);	
			insertFields1.put("tapeName", media);	
			insertFields2.put("tapeName", media);	
		}
		else if (localName.equalsIgnoreCase("Field")) {
			// Every if below compares Name case-insensitively and puts the parsed value into the
			// map or maps for its table. String values go through DataManager.normalizeSQLString
			// first; numeric values throw NumberFormatException on bad text.
			String fieldName =attributes.getValue("Name");

			if (fieldName.equalsIgnoreCase("Wr_bytes")) {
				writtenBytes =Double.parseDouble(attributes.getValue("value"));
				insertFields.put("writtenBytes", new Double(writtenBytes));	

			}//media table
			if (fieldName.equalsIgnoreCase("us_pc")) {
				used_percentage =Float.parseFloat(attributes.getValue("value"));
				insertFields2.put("usedPC", new Float(used_percentage));	

			}
			if (fieldName.equalsIgnoreCase("Rd_bytes")) {
				readBytes =Double.parseDouble(attributes.getValue("value"));
				insertFields2.put("readBytes", new Double(readBytes));	

			}
			if (fieldName.equalsIgnoreCase("cap_bytes")) {
				capacityBytes =Double.parseDouble(attributes.getValue("value"));
				insertFields2.put("capacityBytes", new Double(capacityBytes));	

			}
			if (fieldName.equalsIgnoreCase("questionable")) {
				questionable =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields2.put("questionable",questionable);	

			}
			if (fieldName.equalsIgnoreCase("slot")) {
				slotNumber =Integer.parseInt(attributes.getValue("value"));
					insertFields.put("slot", new Integer(slotNumber));

			}//media table
			// The jukebox name goes into all three maps under the key tapeLibraryName.
			if (fieldName.equalsIgnoreCase("jukebox")) {
				jukeboxName =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields.put("tapeLibraryName", jukeboxName);	
				insertFields1.put("tapeLibraryName", jukeboxName);	
				insertFields2.put("tapeLibraryName", jukeboxName);	

			}
			if (fieldName.equalsIgnoreCase("mediaId")) {
				mediaId =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields.put("tapeId", mediaId);	
				insertFields2.put("tapeId", mediaId);	
			}
			if (fieldName.equalsIgnoreCase("barcode")) {
				barcode =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields.put("barcode", barcode);	
				insertFields1.put("barcode", barcode);	
			}//media table
			if (fieldName.equalsIgnoreCase("mediaFamily")) {
				mediaFamily =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields2.put("mediaFamily", mediaFamily);	
			}//leg_media_tape
			if (fieldName.equalsIgnoreCase("vendor")) {
				vendor =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields2.put("vendor", vendor);            
			}//leg_media_tape
			if (fieldName.equalsIgnoreCase("mediaType")) {
				mediaType =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields.put("mediaType", mediaType);	

			}//media table
			if (fieldName.equalsIgnoreCase("status")) {
				status =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields.put("status", status);	
			}//media table
			if (fieldName.equalsIgnoreCase("pool")) {
				pool =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields.put("pool", pool);	

			}//media table
			if (fieldName.equalsIgnoreCase("creationTime")) {
				creationTime =Long.parseLong(attributes.getValue("value"));
				insertFields.put("creationTime", new Long(creationTime));	

			}//media table
			if (fieldName.equalsIgnoreCase("firstMount")) {
				firstMount =Long.parseLong(attributes.getValue("value"));
				insertFields2.put("firstMount", new Long(firstMount));	

			}//leg_media_tape
			if (fieldName.equalsIgnoreCase("lastMount")) {
				lastMount =Long.parseLong(attributes.getValue("value"));
				insertFields2.put("lastMount", new Long(lastMount));	
			}//leg_media_tape
			if (fieldName.equalsIgnoreCase("numberMounts")) {
				numberMounts =Integer.parseInt(attributes.getValue("value"));
				insertFields.put("mounts", new Integer(numberMounts));

			}//media table
			if (fieldName.equalsIgnoreCase("maxMounts")) {
				maxMounts =Integer.parseInt(attributes.getValue("value"));
				insertFields2.put("maxMounts", new Integer(maxMounts));	

			}//leg_media_tape
			if (fieldName.equalsIgnoreCase("expiration")) {
				// Expiration falls back to 0 when the value attribute is missing or not positive.
				// For example, value "-1" stores 0 and value "500" stores 500.
				if(attributes.getIndex("value") != -1 && Long.parseLong(attributes.getValue("value"))>0){
					expiration =Long.parseLong(attributes.getValue("value"));
					insertFields.put("expirationTime", new Long(expiration));
				}
				else{
					expiration = 0;
					insertFields.put("expirationTime", new Long(expiration));
				}
			}
			if (fieldName.equalsIgnoreCase("lastWritten")) {
				// Also kept in the field because endElement adds it to mediaTimeStamps when the
				// record is a usage row.
				lastWritten =Long.parseLong(attributes.getValue("value"));
				Long timeObj = new  Long(lastWritten);
				insertFields.put("lastWrittenTime", timeObj);	
				insertFields1.put("lastWrittenTime", timeObj);
			}
			if (fieldName.equalsIgnoreCase("lastRead")) {
				lastRead =Long.parseLong(attributes.getValue("value"));
				insertFields2.put("lastReadTime", new Long(lastRead));	

			}//leg_media_tape
			if (fieldName.equalsIgnoreCase("locationType")) {
				locationType =Integer.parseInt(attributes.getValue("value"));
				insertFields2.put("locationType", new Integer(locationType));	

			}//leg_media_tape
			
			if (fieldName.equalsIgnoreCase("location")) {
				location =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields.put("location", location);	

			}//media table
			
			
			if (fieldName.equalsIgnoreCase("SaveSetSectionSize")) {
				// The saveset section size becomes the usage row's writtenBytes, separate from the
				// tape's Wr_bytes in insertFields.
				savesetSectionSize =Double.parseDouble(attributes.getValue("value"));
				insertFields1.put("writtenBytes", new Double(savesetSectionSize));	

			}//ent_media_tape_usage
			
			if (fieldName.equalsIgnoreCase("ssid")) {
				ssId =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields1.put("jobId", ssId);	
			}//ent_media_tape_usage
			
			// A SaveSet or ssid value other than the empty string makes endElement write this
			// record as a usage row.
			if (fieldName.equalsIgnoreCase("SaveSet")) {
				savesetName =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields1.put("jobName", savesetName);
			}//ent_media_tape_usage
			
			// The full value is kept in clientNameWithIP for the client lookup in endElement,
			// while the usage row gets only the name that BackupUtil.extractClientName returns
			// from it.
			if (fieldName.equalsIgnoreCase("client")) {
				// This is the client name with IP
				clientNameWithIP =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				m_Logger.debug("LegatoMediaInfoContentHandler.startElement()  clientNameWithIP " + 
					clientNameWithIP);
				//fix the clientName from server which append w/ IP 
				insertFields1.put("clientName", BackupUtil.extractClientName(clientNameWithIP));
				m_Logger.debug("LegatoMediaInfoContentHandler.startElement()  clientName " + 
					BackupUtil.extractClientName(clientNameWithIP));
			}//ent_media_tape_usage
			
			if (fieldName.equalsIgnoreCase("group")) {
				groupName =DataManager.getInstance().
					normalizeSQLString (attributes.getValue("value"));
				insertFields1.put("groupName", groupName);	
			}//ent_media_tape_usage
			
		}
	    }

	    /**
	     * Only the archive and MediaInfo closings do any work. Database errors and any other
	     * exception are logged and not rethrown, so the remaining records of the document are
	     * still processed.
	     */
	    public void endElement(String url,String localName,String qname) {
		String insert = null;
		try {	
			if (localName.equalsIgnoreCase("archive")) {
				// Writes the shared map back so the next parse on this Collectible sees the lists
				// gathered so far.
				m_Collectible.setObject(rollupParam);
				if (rollupParam.get("tapeClientAndGrpNames") != null) {
					m_Logger.info("mediaTimeStamps.size() ***** = "
					+mediaTimeStamps.size() +
					" tapeClientAndGrpNames.size()= "
					+ tapeClientAndGrpNames.size() +
					" mediaCollectionTimestamps.size() = "
					+ mediaCollectionTimestamps.size());
				
				}
				
				if (duplicateEntries > 0)
					m_Logger.info(duplicateEntries + " duplicate entries found. Records were not inserted");
			}
			else if (localName.equalsIgnoreCase("MediaInfo")) {
				m_Logger.info("About to call LegatoMediaInfoDatabaseHandler");
				// A record with neither a saveset name nor an id has no usage row: its usage map
				// is dropped and the tape and leg maps are written. Otherwise the tape and leg
				// maps are dropped and only the usage row is written, with the bookkeeping below.
				if (savesetName.equals("") && ssId.equals(""))
					insertFields1.clear();
				else {
					//clear insertFields already inserted if insertFields1 is not null
					insertFields.clear();
					insertFields2.clear();
					Long timeObj = new  Long(lastWritten);
					if(!mediaTimeStamps.contains(timeObj) && timeObj.longValue() != 0L){
						mediaTimeStamps.add(timeObj);
						// Sorted after each addition so the list stays in ascending time order.
						Collections.sort( mediaTimeStamps );
					}
					// The client device id is looked up from the full client string and the usage
					// map, then stored both in the row and in the combination key.
					int clientDevId = dbHandler.getClientId(clientNameWithIP, insertFields1);
					m_Logger.debug("LegatoMediaInfoContentHandler.endElement()  clientDevId  " + clientDevId +
						" and insertFields1 =" + insertFields1
					   );
					insertFields1.put("clientDevId", new Integer(clientDevId));
					//create unique client Group tape name combo
					String tapeParam = media + "|" + clientDevId + "|" +groupName;
					m_Logger.debug("ssId = " + ssId + "tapeParam = " + tapeParam + " tapeClientAndGrpNames = " +  tapeClientAndGrpNames);
					if(!tapeClientAndGrpNames.contains(tapeParam)  ) {
						tapeClientAndGrpNames.add(tapeParam);
						
						m_Logger.debug("tapeName, clientDevId, group name found in xml ***** = "
							+ tapeParam);
					}
				}
				// Called for both kinds of record; insertData skips any map that is empty.
				dbHandler.insertData(insertFields, insertFields1, insertFields2);
			}
			
		}catch (SQLException se) {
			m_Logger.error ("Caught SQLException in LegatoMediaInfoContentHandler.endElement(): "+ se);
		}catch (Exception e) {
			m_Logger.error ("Caught Exception: "+ e);
		}
	    }
	   
}
