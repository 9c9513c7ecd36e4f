/*
 * Writes the Backup Exec tape usage records and tape inventory records of one collectible into the
 * database, and keeps a rollup map on that collectible. insertToDB takes or builds the map, which
 * holds a "timeStamps" list and a "tapeClientAndGrpNames" list, and stores both lists in fields.
 * For a nonzero device id it then passes the container's BackupExecTapeUsageDO objects to
 * insertTapeUsageData and its BackupExecTapeInfoDO objects to insertTapeInfoData. The usage pass
 * inserts rows into ent_media_tape_usage and records each distinct tape, client id and group
 * triple in the shared list. The info pass inserts rows into ent_media_tape_info. Both passes
 * write through the inherited updateDbInsert.
 */
package data.sys.backup.buexec;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.BackupDBUtil;

import org.apache.log4j.Logger;

/**
 * A media collectible contains a list of 
 * BackupExecTapeUsageDO and BackupExecTapeInfoDO objects
 * to be inserted into the database. 
 *
 */
public class BackupExecMediaContainer extends Container implements BuModuleConstants {
	/**
	 * Generated SerialVersionUID
	 */
    
	private static final long serialVersionUID = -2604863735544307825L;
	// Class name
	private static final String CN = "BackupExecMediaContainer.java";

    // Logger for instance of this class
    private static Logger m_Logger = Logger.getLogger(BackupExecMediaContainer.class.getName());
    /**
     * Set at the start of insertToDB. insertTapeUsageData uses it to put the rollup map back onto
     * the collectible, so that helper relies on insertToDB having set it first.
     */
    protected Collectible m_Collectible;
	// Timestamps from the media objects used to rollup hourly
	// Must be a list to implement sort
    private List m_TimeStamps = null;

    /**
     * Rollup map shared with the collectible. After insertToDB, the two list fields below are the
     * same list objects the map holds under the keys "timeStamps" and "tapeClientAndGrpNames".
     */
    private Map rollupParam = null;
    private List tapeClientAndGrpNames = null;
    private List timeStamps = null;
	
    public BackupExecMediaContainer() {
        super();
    }
    
    public String getArchiveName() {
        return "buexecmedia";
    }
        
    /**
     * Returns false on every path; its work is inserting rows and updating the collectible's
     * rollup map. A null item does nothing.
     */
    public boolean insertToDB(Collectible item) {
        
        String logPrefix = "BackupExecMediaContainer.java.insertToDB()->";
        m_Collectible = item;
        
		if ( m_Collectible != null ){
			if (m_Collectible.getObject()!=null) {
			  // The collectible's object must be a HashMap; any other type makes this cast throw
			  // ClassCastException.
			  rollupParam = (HashMap) m_Collectible.getObject();
			  //if the list is not set yet create a new one and add it to the rollup parameters
			  if (tapeClientAndGrpNames==null) {
			  	 tapeClientAndGrpNames = new ArrayList();
				 rollupParam.put("tapeClientAndGrpNames", tapeClientAndGrpNames);			   
			}
				tapeClientAndGrpNames = (List) rollupParam.get("tapeClientAndGrpNames");
				// The timeStamps list is taken from the map as it is. Nothing in this class adds
				// to it; it is only sorted during the usage pass.
				timeStamps = (List) rollupParam.get("timeStamps");
			} else {
				// With no rollup map yet, a new one starts with two empty lists. It is put on the
				// collectible at the start of insertTapeUsageData, which runs only when the usage
				// list is not null.
				rollupParam = new HashMap();
				timeStamps = new ArrayList();
				rollupParam.put("timeStamps", timeStamps);
				tapeClientAndGrpNames = new ArrayList();
				rollupParam.put("tapeClientAndGrpNames", tapeClientAndGrpNames);
			}
		
	        int deviceID = m_Collectible.getDeviceId();
	        // A device id of 0 skips both inserts and only logs an error.
	        if (deviceID != 0) {
	            // Get all objects of type BackupExecTapeUsageDO stored in
	            // this container and call method to insert into database
	            List backupExecTapeUsageDOObjs = this
	                    .getAllDataObjects(BackupExecTapeUsageDO.class);
	            if (backupExecTapeUsageDOObjs != null)
	                this.insertTapeUsageData(backupExecTapeUsageDOObjs, new Integer(deviceID));
	            // Get all objects of type BackupExecTapeInfoDO stored in
	            // this container and call method to insert into database
	            List backupExecTapeInfoDOObjs = this
	                    .getAllDataObjects(BackupExecTapeInfoDO.class);
	            if (backupExecTapeInfoDOObjs != null)
	                this.insertTapeInfoData(backupExecTapeInfoDOObjs, new Integer(deviceID));
	        } else {
	            m_Logger
	                    .error("BackupExecMediaContainer.java.insertToDB()-> Error deviceId was 0, no media info will be inserted");
	        }
		}
        return false;
    }

    /**
     * Inserts all data in the backupExecTapeUsageObjs list into the database.
     * @param backupExecTapeUsageObjs List of all BackupExecTapeUsageDO type objectes
     */
    private void insertTapeUsageData(List backupExecTapeUsageObjs, Integer deviceID) {
        DataManager dataMgr = DataManager.getInstance();
        String MN = ".insertTapeUsageData()->";
        BackupDBUtil backupDBUtil = new BackupDBUtil();
        Iterator backupExecTapeUsageObjsIter = backupExecTapeUsageObjs.iterator();
        Map fieldsMap = new HashMap();
        int clientdevID = 0;
        // Puts the rollup map on the collectible before any row is inserted, so the collectible
        // carries it even when the usage list is empty.
        m_Collectible.setObject(rollupParam);
	    if(rollupParam.get("tapeClientAndGrpNames") != null)
		{
			m_Logger.info("timeStamps.size() *****"  + " = "  + timeStamps.size() + "tapeClientAndGrpNames.size()= " +
			tapeClientAndGrpNames.size() );
		}

        while (backupExecTapeUsageObjsIter.hasNext()) {
            BackupExecTapeUsageDO backupExecTapeUsageDOobj = (BackupExecTapeUsageDO) backupExecTapeUsageObjsIter.next();
            if (backupExecTapeUsageDOobj != null) {
                // Looks up the client's device id under the backup server's device id. The same
                // value goes into the clientDevId column and into the tape triple below.
                clientdevID = backupDBUtil.getClientId(backupExecTapeUsageDOobj.getClient(), 
                        deviceID.intValue());
                // One map is reused for every row, so it is cleared first to drop the previous
                // row's columns.
                fieldsMap.clear();
                fieldsMap.put("DeviceId", deviceID);
                // The row's Time column takes the job end time of the usage object.
                fieldsMap.put("Time", backupExecTapeUsageDOobj.getEndTime());
                fieldsMap.put("tapeName", backupExecTapeUsageDOobj.getTapeName());
                fieldsMap.put("barcode", backupExecTapeUsageDOobj.getBarcode());
                // Only the tape library name goes through normalizeSQLString; the other strings
                // are stored as the DO returns them.
                fieldsMap.put("tapeLibraryName", 
                        dataMgr.normalizeSQLString(backupExecTapeUsageDOobj.getTapeLibraryName()));
                fieldsMap.put("clientDevId", new Integer(clientdevID));
                fieldsMap.put("clientName", backupExecTapeUsageDOobj.getClient());
                fieldsMap.put("groupName", backupExecTapeUsageDOobj.getGroupName());
                fieldsMap.put("jobId", backupExecTapeUsageDOobj.getJobID());
                fieldsMap.put("jobName", backupExecTapeUsageDOobj.getJobName());
                fieldsMap.put("writtenBytes", new Double(backupExecTapeUsageDOobj.getWrittenBytes()));
                m_Logger.info("BackupExecMediaContainer.java.insertTapeUsageData()-> Added Media Usage Info to Map");
                // The row is inserted before the triple is checked, so a row is written for each
                // non-null usage object, even when its triple is already recorded.
                updateDbInsert("ent_media_tape_usage", fieldsMap);
                // Sorts the rollup timestamps and keeps the rollup map as the collectible's
                // object.
                Collections.sort(timeStamps);
                m_Collectible.setObject(rollupParam);
                // The triple joins tape name, client device id and group name with "|". For
                // example, tape T01, client id 42 and group Daily give T01|42|Daily, and a null
                // name appears as the text null.
                String tapeParam = backupExecTapeUsageDOobj.getTapeName() + "|" + clientdevID +
                                    "|" + backupExecTapeUsageDOobj.getGroupName();
		        m_Logger.debug("tapeParam = " + tapeParam + " tapeClientAndGrpNames = "+ tapeClientAndGrpNames);
		        
		        // The contains check keeps each triple only once in the shared list, however many
		        // usage objects repeat it.
		        if (!tapeClientAndGrpNames.contains(tapeParam))
		        {
		            tapeClientAndGrpNames.add(tapeParam);
		            m_Logger.debug("tapeName, clientDevId, group name found in bean file ***** = " + tapeParam );
		        }
            }
        }
    }
    
    /**
     * Inserts all data in the backupExecTapeInfoObjs list into the database.
     * @param backupExecTapeInfoObjs List of all BackupExecTapeInfoDO type objects
     */
    private void insertTapeInfoData(List backupExecTapeInfoObjs, Integer deviceID) {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        String MN = ".insertTapeInfoData()->";
        Iterator backupExecTapeInfoObjsIter = backupExecTapeInfoObjs.iterator();
        Map fieldsMap = new HashMap();
        while (backupExecTapeInfoObjsIter.hasNext()) {
            BackupExecTapeInfoDO backupExecTapeInfoDOobj = 
                (BackupExecTapeInfoDO) backupExecTapeInfoObjsIter.next();
            if (backupExecTapeInfoDOobj != null) {
                    // Cleared on every row because the same map is reused, as in the usage pass.
                    fieldsMap.clear();
                    fieldsMap.put("DeviceId", deviceID);
                    // The time column holds the wall-clock time of the insert in milliseconds, not
                    // a time read from the DO. Rows written in one call can therefore differ by a
                    // few milliseconds.
                    fieldsMap.put("time", new Long(System.currentTimeMillis()));
                    fieldsMap.put("tapeName", backupExecTapeInfoDOobj.getTapeName());
                    fieldsMap.put("tapeId", backupExecTapeInfoDOobj.getTapeId());
                    fieldsMap.put("tapeDriveName", backupExecTapeInfoDOobj.getTapeDriveName());
                    fieldsMap.put("tapeLibraryName", 
                            dataMgr.normalizeSQLString(backupExecTapeInfoDOobj.getTapeLibraryName()));
                    fieldsMap.put("barcode", backupExecTapeInfoDOobj.getBarcode());
                    fieldsMap.put("mediaType", backupExecTapeInfoDOobj.getMediaType());
                    fieldsMap.put("pool", backupExecTapeInfoDOobj.getPool());
                    fieldsMap.put("mounts", new Integer(backupExecTapeInfoDOobj.getMounts()));
                    fieldsMap.put("creationTime", backupExecTapeInfoDOobj.getCreationTime());
                    fieldsMap.put("lastWrittenTime", backupExecTapeInfoDOobj.getLastWrittenTime());
                    fieldsMap.put("expirationTime", backupExecTapeInfoDOobj.getExpirationTime());
                    fieldsMap.put("slot", new Integer(backupExecTapeInfoDOobj.getSlot()));
                    fieldsMap.put("location", backupExecTapeInfoDOobj.getLocation());
                    fieldsMap.put("status", backupExecTapeInfoDOobj.getStatus());
                    fieldsMap.put("writtenBytes", new Double(backupExecTapeInfoDOobj.getWrittenBytes()));
                    m_Logger.info("BackupExecMediaContainer.java.insertTapeInfoData()-> Added Media Info Data to Map");
                    updateDbInsert("ent_media_tape_info", fieldsMap);
            }
        }
    }
}
