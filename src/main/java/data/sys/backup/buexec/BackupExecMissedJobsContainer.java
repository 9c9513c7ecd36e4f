package data.sys.backup.buexec;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.BackupDBUtil;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * Inserts the BackupExecMissedJobsDO and BackupExecMissedJobsExceptionDO
 * objects of a missed jobs collectible into the database. The object of
 * the collectible holds the sorted list of job timestamps.
 * 
 */
public class BackupExecMissedJobsContainer extends Container implements BuModuleConstants {

	/**
	 * Generated serial version UID.
	 */
    private static final long serialVersionUID = -2604863735544307825L;

    // Class name
    private static final String CN = "BackupExecMissedJobsContainer";

    // Logger for instance of this class
    private static Logger m_Logger = Logger.getLogger(BackupExecMissedJobsContainer.class
            .getName());

    /**
     * Held in a field so insertMissedJobsData can write the sorted timestamps back to the
     * collectible.
     */
    protected Collectible m_Collectible;

    // Timestamps from the missed jobs objects used to rollup hourly
    // Must be a list to implement sort
    private List m_TimeStamps = null;

    public BackupExecMissedJobsContainer() {
        super();
    }

    public String getArchiveName() {
        return "buexecmissedjobs";
    }

    /**
     * Always returns false. A null item or a device id of 0 writes nothing.
     */
    public boolean insertToDB(Collectible item) {

        String logPrefix = CN + ".insertToDB()->";

        m_Collectible = item;

        // Set m_TimeStamps equal to the list of
        // timestamps contained in the collectible that
        // was read from the archive
        if (m_Collectible != null) {
            // The collectible's object must be a List, or null, for this cast to succeed.
            m_TimeStamps = (List) m_Collectible.getObject();
            if (m_TimeStamps == null) {
                // Starts an empty list when the collectible carries none, so adding to it below is
                // always possible.
                m_TimeStamps = new ArrayList();
            }

            int deviceID = m_Collectible.getDeviceId();
            if (deviceID != 0) {
                // Get all objects of type BackupExecMissedJobsDO stored in
                // this container and call method to insert into database
                List backupExecMissedJobsInfoObjs = 
                    this.getAllDataObjects(BackupExecMissedJobsDO.class);
                // Activity rows go in before exception rows, and only the activity rows add
                // timestamps.
                if (backupExecMissedJobsInfoObjs != null) {
                    this.insertMissedJobsData(backupExecMissedJobsInfoObjs, new Integer(deviceID));
                }

                // Get all objects of type BackupExecMissedJobsExceptionDO stored in
                // this container and call method to insert into database
                List backupExecMissedJobsExceptionObjs = 
                    this.getAllDataObjects(BackupExecMissedJobsExceptionDO.class);
                if (backupExecMissedJobsExceptionObjs != null) {
                    this.insertMissedJobsExceptionData(backupExecMissedJobsExceptionObjs, 
                            new Integer(deviceID));
                }
            } else {
                m_Logger
                        .error("BackupExecMissedJobsContainer.insertToDB()-> Error deviceId was 0, no missed job info will be inserted");
            }
        }

        return false;
    }

    /**
     * Inserts all data in the backupExecMissedJobsInfoObjs list into the
     * database.
     * 
     * @param backupExecMissedJobsInfoObjs
     *            List of all BackupExecMissedJobsDO type objects
     */
    private void insertMissedJobsData(List backupExecMissedJobsInfoObjs, Integer deviceID) {

        // Timestamps are added to the list that came from the collectible, so values from earlier
        // runs stay in it.
        Iterator backupExecMissedJobsInfoObjsIter = backupExecMissedJobsInfoObjs.iterator();
        Map fieldsMap = new HashMap();
        DataManager dataMgr = DataManager.getInstance();
        BackupDBUtil util = new BackupDBUtil();

        while (backupExecMissedJobsInfoObjsIter.hasNext()) {
            BackupExecMissedJobsDO backupExecMissedJobsDObj = (BackupExecMissedJobsDO) backupExecMissedJobsInfoObjsIter.next();
            if (backupExecMissedJobsDObj != null) {
                // One map is reused for every row, so it is cleared to keep fields from the
                // previous row out.
                fieldsMap.clear();
                fieldsMap.put("DeviceId", deviceID);
                fieldsMap.put("Time", backupExecMissedJobsDObj.getStartTime());
                fieldsMap.put("setName", backupExecMissedJobsDObj.getSetName());
                fieldsMap.put("jobName", dataMgr.normalizeSQLString(backupExecMissedJobsDObj.getJobName()));
                
                //Strip off clientName/ip
                String clientNameWithIP = backupExecMissedJobsDObj.getClient();
                m_Logger.debug( CN + ".insertMissedJobsData() clientNameWithIP " +
                        clientNameWithIP + " clientName-> " +
                        BackupUtil.extractClientName(clientNameWithIP));
                // The stored client value is the extracted name, while getClientId below is given
                // the raw client string.
                fieldsMap.put("client", BackupUtil.extractClientName(clientNameWithIP));
                fieldsMap.put("endTime", backupExecMissedJobsDObj.getEndTime());
                fieldsMap.put("status", backupExecMissedJobsDObj.getStatus());
                fieldsMap.put("Level", backupExecMissedJobsDObj.getLevel());
                fieldsMap.put("files", backupExecMissedJobsDObj.getFiles());
                fieldsMap.put("directories", backupExecMissedJobsDObj.getDirectories());
                fieldsMap.put("totalSizeMB", backupExecMissedJobsDObj.getTotalSizeMB());
                fieldsMap.put("drive", backupExecMissedJobsDObj.getDrive());
                fieldsMap.put("mediaLabel", backupExecMissedJobsDObj.getMediaLabel());
                fieldsMap.put("setID", backupExecMissedJobsDObj.getSetID());
                fieldsMap.put("setDescription", backupExecMissedJobsDObj.getSetDescription());
                fieldsMap.put("setSource", backupExecMissedJobsDObj.getSetSource());
                
                //Get clientDevId and insert into map
                fieldsMap.put("clientDevId", 
                        new Integer(util.getClientId(backupExecMissedJobsDObj.getClient(), 
                                deviceID.intValue())));
                // Record the end time, or the start time when the end time is 0
                if (backupExecMissedJobsDObj.getEndTime().longValue() != 0) {
                    // getEndTime is unboxed here, so a null end time throws NullPointerException;
                    // a start time of 0 is not recorded.
                    m_TimeStamps.add(backupExecMissedJobsDObj.getEndTime());
                } else { 
                    if (backupExecMissedJobsDObj.getStartTime().longValue() != 0) {
                        m_TimeStamps.add(backupExecMissedJobsDObj.getStartTime());
                    }
                }
                this.updateDbInsert("bexec_activity", fieldsMap);
                // The list is sorted and stored back after every row, so the collectible always
                // holds an ascending list.
                Collections.sort(m_TimeStamps);
                m_Collectible.setObject(m_TimeStamps);
            }
        }
    }
 
    /**
     * Inserts all data in the backupExecMissedJobsExceptionObjs list into the
     * database.
     * 
     * @param backupExecMissedJobsExceptionObjs
     *            List of all BackupExecMissedJobsExceptionDO type objects
     */
    private void insertMissedJobsExceptionData(List backupExecMissedJobsExceptionObjs, 
            Integer deviceID) {

        Iterator backupExecMissedJobsExceptionObjsIter = backupExecMissedJobsExceptionObjs.iterator();
        Map fieldsMap = new HashMap();
        DataManager dataMgr = DataManager.getInstance();
        BackupDBUtil util = new BackupDBUtil();

        while (backupExecMissedJobsExceptionObjsIter.hasNext()) {
            BackupExecMissedJobsExceptionDO backupExecMissedJobsExceptionDO = 
            	(BackupExecMissedJobsExceptionDO) backupExecMissedJobsExceptionObjsIter.next();
            if (backupExecMissedJobsExceptionDO != null) {
                fieldsMap.clear();
                // This table uses the lower-case keys "deviceId" and "time", unlike the activity
                // rows.
                fieldsMap.put("deviceId", deviceID);
                fieldsMap.put("time", backupExecMissedJobsExceptionDO.getStartTime());
                // The job name is stored in the groupName column, after passing through
                // normalizeSQLString.
                fieldsMap.put("groupName", dataMgr.normalizeSQLString(backupExecMissedJobsExceptionDO.getJobName()));
          
                //Strip off client/ip from name
                String clientNameWithIP = backupExecMissedJobsExceptionDO.getClient();
                m_Logger.debug( CN + ".insertMissedJobsExceptionData() clientNameWithIP--> " + 
                        clientNameWithIP + 
                        "  clientName --> " + 
                        BackupUtil.extractClientName(clientNameWithIP));
                // The extracted name is stored, but getClientId below is given the raw client
                // string.
                fieldsMap.put("clientName", BackupUtil.extractClientName(clientNameWithIP));

                // Use util to go grab the clientDevId and insert that into the
                // map
                fieldsMap.put("clientDevId", 
                        new Integer(util.getClientId(backupExecMissedJobsExceptionDO.getClient(), 
                        deviceID.intValue())));
                
                fieldsMap.put("exceptionNum", backupExecMissedJobsExceptionDO.getExceptionNum());
                fieldsMap.put("exceptionMessage", backupExecMissedJobsExceptionDO.getExceptionMessage());
                
                this.updateDbInsert("ent_bu_exceptions", fieldsMap);
            }
        }
    }

}
