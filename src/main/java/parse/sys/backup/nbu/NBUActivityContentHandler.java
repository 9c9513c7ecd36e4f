/*
 * Turns a SAX stream of backup activity XML into database rows for jobs and job fragments, and
 * collects rollup data for the collectible device. startElement gathers values into fields: job
 * values come from each Field element's name/value pair, and fragment values come from attributes.
 * endElement then acts on those values. At the end of a fragment it buffers a fragment map. At the
 * end of a job it inserts the job, may send a trap and run the failed-backup script, and then
 * inserts the buffered fragments under the returned key. At the end of the archive element it
 * sorts the collected timestamps and stores the rollup map back on the Collectible, so a later
 * handler built from it continues the same lists.
 */
package parse.sys.backup.nbu;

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
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import parse.sys.backup.utils.ExternalScripts;

public class NBUActivityContentHandler extends DefaultHandler implements BuModuleConstants {
    private static Logger m_Logger = Logger.getLogger(NBUActivityContentHandler.class.getName());

    /**
     * Data access for jobs, fragments, client ids and settings; getInstance creates a separate
     * handler for each content handler.
     */
    private NBUActivityDatabaseHandler dbHandler = null;

    /**
     * Gives the device id for every row, and carries the rollup map from one handler instance to
     * the next through getObject/setObject.
     */
    private Collectible m_Collectible;
    /**
     * End times of jobs and fragments seen during parsing, sorted at the end of the archive
     * element; it is the same list object as the "timeStamps" entry of rollupParam.
     */
    private List m_TimeStamps = null;
    private HashMap m_InsertFields = null;
    /**
     * Counts inserts rejected with a "Duplicate entry" SQL message; it is only logged at the end
     * of the archive element.
     */
    private int m_DuplicateEntries = 0;
    private double m_FragmentSize = -1.0;
    private String m_ClientIDWithIP; // ClientID
    private String m_strPolicy; // Policy Name
    private String m_ClientSchedule; // ClientSchedule
    private String m_JobGroupID; // Job GroupID
    private String m_JobType; // Job Type
    private String m_BuServerName; // BuServerName
    private String m_ScheduleType; // ScheduleType

    private String m_strSuccessful_direcotires;
    private String m_strFailed_directories;
    private String m_strTapeName;
    private String m_strStorageUnit;
    private String m_strMediaServer;
    private String m_strDriveName;
    private String m_strState;

    private int m_JobID; // Job Id
    private int m_Attempt; // Attempt
    private int m_ExitCode; // Job Status
    private int m_FragmentID = -1; // FragmentID
    private int m_copyID = -1;
    private int m_intDriveIndex; // Drive Index Name
    private int m_ClientDevId = 0;
    /**
     * Read from the "nbuJobStatusFlag" setting in the constructor; resetJobInfo sets it back to 0.
     */
    private int m_ExitCode1AsSuccess = 0;
    /**
     * Remains -1 until a netbackupClients element is started; job rows and the duplicate check use
     * it as the device key.
     */
    private int m_deviceid = -1;

    private long m_Time; // Job StartTime

    private long m_JobEndTime; // Job End Time
    private long m_fragmentStartTime; // Fragment StartTime
    private long m_fragmentEndTime; // Fragment End Time
    private long maxEndTime = 0;
    private long minEndTime = Long.MAX_VALUE;
    private long m_longJobQueuedTime;

    private float m_FragmentThroughput; // Fragment Throughput
    private float m_DriveThroughput;
    private boolean m_DuplicateClientFound = false;
    private boolean m_jobInsertionSuccessful = false;
    /**
     * Rollup state shared with the Collectible, with keys "timeStamps", "tapeClientAndGrpNames"
     * and "jobUniqueIds"; each value is a List that this handler appends to.
     */
    private Map rollupParam = null;
    private List tapeClientAndGrpNames = null;
    private List jobUniqueIds = null;
    /**
     * Fragment maps buffered for the job being parsed, written and cleared when the job element
     * ends.
     */
    private ArrayList jobFragments = null;
    Map m_InsertFieldsJob = null;
    Map m_InsertFieldsJobFragment = null;

    /**
     * Constructor
     * 
     * @param collectible
     *            - object
     */

    public NBUActivityContentHandler(Collectible collectible) {
        dbHandler = NBUActivityDatabaseHandler.getInstance();
        m_Collectible = collectible;
        // The stored object is cast to HashMap, so any other type on the Collectible throws
        // ClassCastException here.
        rollupParam = (HashMap) m_Collectible.getObject();

        // On the first run there is no rollup map, so empty lists are created and registered under
        // their keys. Otherwise the lists from the previous run are reused, so ids, tape keys and
        // timestamps keep accumulating.
        if (rollupParam == null) {
            // creating the object's
            rollupParam = new HashMap();
            m_TimeStamps = new ArrayList();

            rollupParam.put("timeStamps", m_TimeStamps);
            tapeClientAndGrpNames = new ArrayList();
            rollupParam.put("tapeClientAndGrpNames", tapeClientAndGrpNames);
            jobUniqueIds = new ArrayList();
            rollupParam.put("jobUniqueIds", jobUniqueIds);

        } else {
            jobUniqueIds = (List) rollupParam.get("jobUniqueIds");
            tapeClientAndGrpNames = (List) rollupParam.get("tapeClientAndGrpNames");
            m_TimeStamps = (List) rollupParam.get("timeStamps");
        }

        // The setting must be numeric text, otherwise Integer.parseInt throws
        // NumberFormatException and the handler is never built.
        m_ExitCode1AsSuccess = Integer.parseInt(dbHandler.getSSPValue("nbuJobStatusFlag"));
        jobFragments = new ArrayList();

    }

    /**
     * startElement of SAX parser
     */

    @Override
    public void startElement(String url, String localName, String qname, Attributes attributes) throws SAXException
    {
        // Any failure, including number parsing of attribute values, is logged and rethrown as
        // SAXException, which stops the parse.
        try {
            if (localName.equalsIgnoreCase("netbackupClients")) {
                m_deviceid = m_Collectible.getDeviceId();
                m_InsertFields = new HashMap();
                // Seeds the map passed to getClientId with the device id; the clientID Field later
                // adds the client name to it.
                m_InsertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));

                if (attributes.getValue("hostname") != null) {
                    m_BuServerName = DataManager.getInstance().normalizeSQLString(attributes.getValue("hostname"));
                }

            } else if (localName.equalsIgnoreCase("Field")) {
                // Each Field carries its data as name/value attributes, and the names are matched
                // without regard to case.
                String fieldName = attributes.getValue("name");

                if (fieldName.equalsIgnoreCase("clientID")) {
                    if (attributes.getValue("value") != null) {
                        m_ClientIDWithIP = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
                        m_Logger.info("NBUActivityContentHandler.startElement() clientNameWithIP "+m_ClientIDWithIP+" ClientName-->"+BackupUtil.extractClientName(m_ClientIDWithIP));
                        // Only the client name that BackupUtil.extractClientName takes from the
                        // combined client value is stored, while m_ClientIDWithIP keeps the full
                        // value for traps and logs.
                        m_InsertFields.put("clientID", BackupUtil.extractClientName(m_ClientIDWithIP));

                    }

                } else if (fieldName.equalsIgnoreCase("classID")) {

                    // A value is taken only when it is present, not the text "null" in any case,
                    // and not empty; otherwise the field keeps whatever it held before.
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {
                        m_strPolicy = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
                    }

                } else if (fieldName.equalsIgnoreCase("jobGroupID")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {
                        m_JobGroupID = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
                    }
                } else if (fieldName.equalsIgnoreCase("clientSchedule")) {

                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {
                        m_ClientSchedule = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
                    }
                } else if (fieldName.equalsIgnoreCase("scheduleType")) {

                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {
                        m_ScheduleType = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
                    }
                } else if (fieldName.equalsIgnoreCase("jobID")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {

                        m_JobID = Integer.parseInt(attributes.getValue("value"));

                    }
                    // Runs even when jobID had no usable value. The client id it looks up comes
                    // from the client value and insert map gathered so far, so clientID must come
                    // before jobID within a job.
                    m_ClientDevId = getClientId(m_ClientIDWithIP, m_InsertFields);
                } else if (fieldName.equalsIgnoreCase("jobType")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {
                        m_JobType = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
                    }

                } else if (fieldName.equalsIgnoreCase("attempt")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {
                        m_Attempt = Integer.parseInt(attributes.getValue("value"));
                    }

                } else if (fieldName.equalsIgnoreCase("jobStartTime")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {
                        m_Time = Long.parseLong(attributes.getValue("value"));
                    }

                } else if (fieldName.equalsIgnoreCase("jobEndTime")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {
                        // An end time of 0 falls back to the start time: with jobStartTime 1500
                        // and jobEndTime 0, the value 1500 is stored and added to the timestamps.
                        // This depends on jobStartTime coming before jobEndTime.
                        m_JobEndTime = Long.parseLong(attributes.getValue("value"));
                        if(m_JobEndTime==0){
                            m_JobEndTime = m_Time;
                        }
                        m_TimeStamps.add(new Long(m_JobEndTime));

                    }

                } else if (fieldName.equalsIgnoreCase("jobStatus")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {
                        m_ExitCode = Integer.parseInt(attributes.getValue("value"));
                    }

                } else if (fieldName.equalsIgnoreCase("includeDirectory_Succeeded")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {
                        m_strSuccessful_direcotires = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));

                        // The placeholder "N/A" is stored as an empty string, and the same is done
                        // for failed directories below.
                        if (m_strSuccessful_direcotires.equals("N/A")) {
                            m_strSuccessful_direcotires = "";
                        }
                    }

                } else if (fieldName.equalsIgnoreCase("includeDirectory_Failed")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {

                        m_strFailed_directories = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));

                        if (m_strFailed_directories.equals("N/A")) {
                            m_strFailed_directories = "";
                        }
                    }

                } else if (fieldName.equalsIgnoreCase("StorageUnit")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {
                        m_strStorageUnit = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
                    }
                } else if (fieldName.equalsIgnoreCase("JobQueuedTime")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {
                        m_longJobQueuedTime = Long.parseLong(attributes.getValue("value"));
                    }

                } else if (fieldName.equalsIgnoreCase("MediaServer")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {

                        m_strMediaServer = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
                    }
                } else if (fieldName.equalsIgnoreCase("State")) {
                    if (attributes.getValue("value") != null && !attributes.getValue("value").equalsIgnoreCase("null") && !attributes.getValue("value").equalsIgnoreCase("")) {

                        m_strState = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
                    }
                    m_Logger.info("State value for Jobid:" + m_JobID + "     State:" + m_strState);
                }
                m_Logger.info("State value for Jobid:" + m_JobID + "    " + attributes.getValue("value"));
            } else if (localName.equalsIgnoreCase("fragment")) {

                // Fragment attributes that are absent leave the previous value in place;
                // resetFragmentInfo, called after each buffered fragment, is what clears them
                // between fragments.
                if (attributes.getValue("copyID") != null) {
                    m_copyID = Integer.parseInt(attributes.getValue("copyID"));
                }

                if (attributes.getValue("fragmentID") != null) {
                    m_FragmentID = Integer.parseInt(attributes.getValue("fragmentID"));
                }

                if (attributes.getValue("fragmentSize") != null) {
                    m_FragmentSize = Double.parseDouble(attributes.getValue("fragmentSize"));
                }

                if (attributes.getValue("fragmentThroughput") != null) {
                    m_FragmentThroughput = Float.parseFloat(attributes.getValue("fragmentThroughput"));
                }

                if (attributes.getValue("MediaID") != null) {
                    m_strTapeName = DataManager.getInstance().normalizeSQLString(attributes.getValue("MediaID"));
                }
                if (attributes.getValue("DriveIndex") != null) {
                    m_intDriveIndex = Integer.parseInt(attributes.getValue("DriveIndex"));
                }
                if (attributes.getValue("DriveName") != null) {
                    m_strDriveName = DataManager.getInstance().normalizeSQLString(attributes.getValue("DriveName"));
                }

                if (attributes.getValue("driveThroughput") != null) {
                    m_DriveThroughput = Float.parseFloat(attributes.getValue("driveThroughput"));
                }

                if (attributes.getValue("fragmentStartTime") != null) {

                    m_fragmentStartTime = Long.parseLong(attributes.getValue("fragmentStartTime"));
                }

                if (attributes.getValue("fragmentEndTime") != null) {

                    m_fragmentEndTime = Long.parseLong(attributes.getValue("fragmentEndTime"));
                }
                // A missing or zero fragment end time falls back to the job end time: with
                // jobEndTime 2000 and fragmentEndTime 0, the value 2000 is used. Every fragment
                // start adds one timestamp.
                if(m_fragmentEndTime==0){
                    m_fragmentEndTime = m_JobEndTime;
                }
                m_TimeStamps.add(new Long(m_fragmentEndTime));
            }else if (localName.equalsIgnoreCase("fragments")) {
                m_Logger.info("fragments info collected for clearing the ["+jobFragments+"] records");
                // Opening a fragments element drops any fragment maps buffered before it, so only
                // fragments inside this element reach the job insert.
                jobFragments.clear();
                m_Logger.info("fragments info collected for clearing the ["+jobFragments+"] records");
            }
        } catch (Exception e) {
            // For a failing Field, the raw name and value are logged so the offending input can be
            // found.
            if (localName.equals("Field")) {
                m_Logger.info("In the Start element ..name : " + attributes.getValue("name"));
                m_Logger.info("In the Start element ..value : " + attributes.getValue("value"));
            }
            m_Logger.info(e.getMessage(), e);
            throw new SAXException(e);
        }
    }

    /**
     * endElement of SAX parser
     */

    @Override
    public void endElement(String url, String localName, String qname) throws SAXException {

        m_DuplicateClientFound = false;

        try {
            // End of the whole document: collection status is updated for both tables, and the
            // rollup state is finalized.
            if (localName.equalsIgnoreCase("archive")) {
                dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "nbu_job");
                dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "nbu_job_fragment");

                // code will be executed while reaching the end of the file of the xml.
                m_Logger.info("m_Collectible.timestamps size -> " + m_TimeStamps.size());
                // Sorts the Long timestamps in ascending order, the order the rollup map passes
                // on.
                Collections.sort(m_TimeStamps);
                m_Logger.info("timeStamps: " + m_TimeStamps);

                m_Logger.info("jobUniqueIds: " + jobUniqueIds);
                m_Logger.info("tapeClientAndGrpNames: " + tapeClientAndGrpNames);

                // These entries already refer to the same list objects. Putting them again keeps
                // the map consistent if the keys were missing from a map received from an earlier
                // run.
                rollupParam.put("jobUniqueIds", jobUniqueIds);
                rollupParam.put("timeStamps", m_TimeStamps);
                rollupParam.put("tapeClientAndGrpNames", tapeClientAndGrpNames);

                // Saving the map lets the next handler built from this Collectible continue the
                // same lists.
                m_Collectible.setObject(rollupParam);

                if (m_DuplicateEntries > 0) {
                    m_Logger.info(m_DuplicateEntries + " duplicate entries found.Records were not inserted");
                }
            } else if (localName.equalsIgnoreCase("jobs")) {
                // Clears job and fragment state once the jobs element closes.
                resetJobInfo();
                resetFragmentInfo();

            } else if (localName.equalsIgnoreCase("job")) {
                m_Logger.info("jobs info collected for " + m_JobID);
                // The duplicate check runs before the insert, so a job that was already stored
                // sends no trap and runs no script even though it is inserted again.
                boolean isDuplicatejob = dbHandler.isDuplicateJob(m_JobID, m_deviceid);
                // The returned key identifies the stored job row; it is recorded in the rollup ids
                // and links the fragments.
                long jobQuiqueId = dbHandler.insertJobInfo(getJobInfo());

                // Keys are kept as strings and added only once, for example 42 becomes "42".
                if (!jobUniqueIds.contains("" + jobQuiqueId)) {
                    jobUniqueIds.add("" + jobQuiqueId);
                }
                // The status text depends on the exit code together with the policy and device, so
                // the same code can be classed differently per policy.
                String jobStatus = NBUPolicyTypes.getJobStatusMsg(m_ExitCode, m_strPolicy, m_Collectible.getDeviceId());

                // Only jobs that are new and classed "Failed" cause a notification. State
                // "Waiting-to-Retry" (trimmed, any case) sends the failing trap; any other state
                // sends the failed trap and also runs the failed-backup script.
                if (!isDuplicatejob && jobStatus != null && jobStatus.equalsIgnoreCase("Failed")) {
                    // Checking the existence of State Sting
                    if (m_strState != null && m_strState.trim().equalsIgnoreCase("Waiting-to-Retry")) {
                        BackupUtil.sendNbuBackupClientFailingTrap(m_JobID, BackupUtil.extractClientName(m_ClientIDWithIP), m_strPolicy, m_ClientSchedule, m_BuServerName,
                                m_strMediaServer, m_ExitCode, m_strState, m_JobEndTime, m_deviceid);
                        m_Logger.info(" NBUActivityDatabaseHandler.insertData() jobState ->" + m_strState);
                    } else {
                        BackupUtil.sendNbuBackupClientFailedTrap(m_JobID, BackupUtil.extractClientName(m_ClientIDWithIP), m_strPolicy, m_ClientSchedule, m_BuServerName, m_strMediaServer,
                                m_ExitCode, m_strState, m_JobEndTime, m_deviceid);
                        m_Logger.info(" NBUActivityDatabaseHandler.insertData()-> sending the failed trap");
                        // The message looked up for the exit code is logged and passed to the
                        // external script as its error text.
                        String exceptionMsg = dbHandler.getExceptionMsg(m_ExitCode);
                        m_Logger.info(" NBUActivityDatabaseHandler.insertData()-> Running Failed Backup Script for " + "Server:" + m_BuServerName + " Policy:" + m_strPolicy + " Client:+"
                                + BackupUtil.extractClientName(m_ClientIDWithIP) + " JobId :" + m_JobID + "  Exit code: " + m_ExitCode + " Error Message:" + exceptionMsg);

                        // Execute the failed backup script for it.
                        ExternalScripts.getInstance().runFailedBackupScript(m_BuServerName, m_strPolicy, BackupUtil.extractClientName(m_ClientIDWithIP),
                            m_JobEndTime, m_JobID + "", m_ExitCode + "", exceptionMsg);

                    }
                }

                // Fragments are written only when some were buffered. The buffer and fragment
                // fields are then cleared so the next job starts empty.
                if (jobFragments != null && jobFragments.size() > 0) {
                    dbHandler.insertJobFragments(jobQuiqueId, jobFragments);
                    jobFragments.clear();
                    m_Logger.info("Clearing the  jobFragments info for the Collected JobId:" + jobQuiqueId);
                    resetFragmentInfo();
                }
            } else if (localName.equalsIgnoreCase("fragment")) {
                // A fragment is recorded only when it has a tape name; fragments without one are
                // not buffered and are not reset here.
                if (m_strTapeName != null && !m_strTapeName.equals("")) {
                    // The key joins tape, client device id and policy with "|", for example tape
                    // "T1", client 7 and policy "P" give "T1|7|P". It is added to the rollup list
                    // only once.
                    String tapeParam = m_strTapeName + "|" + m_ClientDevId + "|" + m_strPolicy;
                    m_Logger.info("tapeParam = " + tapeParam + " tapeClientAndGrpNames = " + tapeClientAndGrpNames);
                    if (!tapeClientAndGrpNames.contains(tapeParam)) {
                        tapeClientAndGrpNames.add(tapeParam);
                        m_Logger.info("tapeName, clientDevId, group name found in xml ***** = " + tapeParam);
                    }
                    m_Logger.info(m_FragmentID + "  Fragment found for the job " + m_JobID);
                    HashMap l_hash = (HashMap) getFragmenInfo();
                    // HashMap equality compares all entries, so a second fragment with identical
                    // values is not buffered again.
                    if (!jobFragments.contains(l_hash)) {
                        jobFragments.add(l_hash);
                    }
                    resetFragmentInfo();
                }
            } else if (localName.equalsIgnoreCase("fragments")) {

            }

        } catch (SQLException e) {

            e.printStackTrace();
            // SQL errors whose message contains "Duplicate entry" are counted and parsing
            // continues; any other SQL error stops the parse as SAXException.
            if (e.getMessage().indexOf("Duplicate entry") == -1) {
                throw new SAXException(e);
            } else {
                m_DuplicateEntries++;
            }

        } catch (Exception e) {
            m_Logger.error("Exception in :" + e.getMessage(), e);
            throw new SAXException(e);
        }
    }

    /**
     * Get the Client Id
     * 
     * @param client
     * @param insertFields
     * @return int
     */

    public int getClientId(String client, Map insertFields) {

        // Resolves the client's device id through the database handler, using the client value and
        // the insert map built so far.
        return dbHandler.getClientId(client, insertFields);
    }

    /**
     * Builds the column map for one job row from the current job fields, creating a new map each
     * call.
     */
    private Map getJobInfo() {

        m_InsertFieldsJob = new HashMap();
        m_InsertFieldsJob.put("jobID", new Integer(m_JobID));
        m_InsertFieldsJob.put("fkdeviceId", new Integer(m_deviceid));
        // jobType must be numeric text. Otherwise, for example after resetJobInfo sets it to "",
        // new Integer throws NumberFormatException, which is rethrown as SAXException.
        m_InsertFieldsJob.put("jobType", new Integer(m_JobType));
        m_InsertFieldsJob.put("jobGroupID", m_JobGroupID);
        m_InsertFieldsJob.put("dkClient", BackupUtil.extractClientName(m_ClientIDWithIP));
        m_InsertFieldsJob.put("dkPolicy", m_strPolicy);
        m_InsertFieldsJob.put("dkClientSchedule", m_ClientSchedule);
        m_InsertFieldsJob.put("dkScheduleType", m_ScheduleType);
        m_InsertFieldsJob.put("dkStorageUnit", m_strStorageUnit);
        // The client device id is stored as a string, unlike the other numeric columns.
        m_InsertFieldsJob.put("clientDevID",""+m_ClientDevId);
        m_InsertFieldsJob.put("attempt", new Integer(m_Attempt));
        m_InsertFieldsJob.put("time", new Long(m_Time));
        m_InsertFieldsJob.put("jobEndTime", new Long(m_JobEndTime));
        m_InsertFieldsJob.put("exitCode", new Integer(m_ExitCode));
        m_InsertFieldsJob.put("successful_Directories", m_strSuccessful_direcotires);
        m_InsertFieldsJob.put("failed_Directories", m_strFailed_directories);

        m_Logger.info("m_InsertFieldsJob :" + m_InsertFieldsJob);
        return m_InsertFieldsJob;

    }

    /**
     * Builds the column map for one fragment. fkNbuJobId holds the job id from the XML, while the
     * insert call links fragments through the job key returned by insertJobInfo.
     */
    private Map getFragmenInfo() {
        m_InsertFieldsJobFragment = new HashMap();

        m_InsertFieldsJobFragment.put("fkNbuJobId", new Integer(m_JobID));
        m_InsertFieldsJobFragment.put("copyId", new Integer(m_copyID));
        m_InsertFieldsJobFragment.put("fragmentId", new Integer(m_FragmentID));
        m_InsertFieldsJobFragment.put("time", new Long(m_fragmentStartTime));
        m_InsertFieldsJobFragment.put("fragmentEndTime", new Long(m_fragmentEndTime));
        // The double fragment size is narrowed to float by new Float(double), so very large or
        // precise sizes lose digits.
        m_InsertFieldsJobFragment.put("amount", new Float(m_FragmentSize));
        m_InsertFieldsJobFragment.put("fragmentThroughput", new Float(m_FragmentThroughput));
        m_InsertFieldsJobFragment.put("driveThroughput", new Float(m_DriveThroughput));
        m_InsertFieldsJobFragment.put("dkDriveName", m_strDriveName);
        m_InsertFieldsJobFragment.put("dkMediaServer", m_strMediaServer);
        m_InsertFieldsJobFragment.put("dkTapeName", m_strTapeName);
        m_InsertFieldsJobFragment.put("driveIndex", new Integer(m_intDriveIndex));
        m_Logger.info("m_InsertFieldsJobFragment :" + m_InsertFieldsJobFragment);

        return m_InsertFieldsJobFragment;
    }

    /**
     * Puts job fields back to their empty values: -1 for ids and codes, "" for text and 0 for
     * times.
     */
    private void resetJobInfo() {
        m_ExitCode = -1;
        m_Attempt = -1;
        m_JobID = -1;
        m_strPolicy = "";
        m_ClientIDWithIP = "";
        m_ClientSchedule = "";
        m_JobGroupID = "";
        m_JobType = "";
        m_ScheduleType = "";
        m_strSuccessful_direcotires = "";
        m_strFailed_directories = "";
        m_strStorageUnit = "";
        m_strMediaServer = "";
        m_strState = "";
        m_ClientDevId = 0;
        m_ExitCode1AsSuccess = 0;
        m_JobEndTime = 0;
        m_Time = 0;
    }

    /**
     * Puts fragment fields back to their empty values so values from one fragment are not carried
     * into the next.
     */
    private void resetFragmentInfo() {
        m_intDriveIndex = -1;
        m_copyID = -1;
        m_FragmentID = -1;
        m_DriveThroughput = -1f;
        m_FragmentThroughput = -1f;
        m_FragmentSize = 0;
        m_fragmentEndTime = 0;
        m_fragmentStartTime = 0;
        m_strTapeName = "";
        m_strDriveName = "";
    }
}
