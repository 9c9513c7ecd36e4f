/*
 * Writes one XML document through the persistor named ARCBackupActivity: a root carrying the local
 * hostname, then a session element for each session held by ARCserveSessions whose job and session
 * IDs match the ones passed in. The field-set string ("startSet", "statusSet" or "finishSet")
 * chooses which groups of Field elements each session gets, while on Windows or NetWare hosts most
 * groups are written whatever the set. Start, end and elapsed times are filled in from one another
 * when some are zero, and sizes and counts come from the session's backup summary when one exists.
 * Writing also changes shared state: an empty session status is set from the error and warning
 * flags, the summary is marked exported, and in one branch normalised times are stored back on the
 * session.
 */
package mod.sys.backup.arcserve;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;
import com.tektools.utils.os.OSUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mod.sys.backup.BackupConstants;

import org.apache.log4j.Logger;

/**
 * This class writes the ARCserve backup activity XML for a session
 * using the outputArcBackupActivity
 */
public class ArcBackupActivityOutputter implements ARCserveXMLConstants, BackupConstants {

    public static final int DEFAULT_OUTPUT_SIZE = 1064;
    /**
     * Name handed to the persistor provider to get the XML persistor that the whole document is
     * written through.
     */
    public static final String OUTPUT_FILE_NAME = "ARCBackupActivity";

    private static long lastStoredTime = 0;
    private static boolean readyForNextSet = true;
    private static boolean hasJobs = false;
    private static Map xmlFileMap = new HashMap();

    private static Logger m_Logger = Logger.getLogger(ArcBackupActivityOutputter.class.getName());

    /**
     * This function writes an xml with the sessions matching the given job and
     * session IDs.
     * 
     * @param fieldSetString
     * @param jobString
     * @param sessionString
     */
    public static void outputArcBackupActivity(String fieldSetString, String jobString, String sessionString) {

        // Only IOException is caught, so a failing write or hostname lookup ends the output and is
        // just logged; a NumberFormatException from the time or size parsing below is not caught
        // here and reaches the caller.
        try {
            Map atts;
            long curTime = System.currentTimeMillis();

            XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor(OUTPUT_FILE_NAME);

            xml.startDocument();
            // Both flags are reset on every call, so after it returns hasJobs tells whether at
            // least one matching session was written.
            hasJobs = false;
            readyForNextSet = false;

            atts = new HashMap();
            //get hostname from inetaddress class
            atts.put("hostname", InetAddress.getLocalHost().getHostName());
            xml.writeStartElement("arcServeJobs", atts);
            ARCserveSessions sessions = ARCserveSessions.getInstance();
            Set sessionKeys = sessions.getKeys();
            Iterator sk;
            String jobId = "";
            String sessionId = "";
            String sessionstatus = "";
            m_Logger.info("***XML FOR JOB:" + jobString + " session:" + sessionString);
           
            // Every key is visited with no early exit, so each session whose job and session IDs
            // match gets its own session element.
            for (sk = sessionKeys.iterator(); sk.hasNext();) {
                String key = (String) sk.next();
                ARCserveSessionStats sessionStats = sessions.getSessionStats(key);
                m_Logger.debug("***XML sessionStats:" + sessionStats + " for key:" + key);
                if (sessionStats == null) {
                    continue;
                }
                sessionStats.getSessionBackupSummary();
                ARCserveBackupSummary sessionSummary = sessionStats.getSessionBackupSummary();
                jobId = sessionStats.getJobID();
                sessionId = sessionStats.getSessionID();
                m_Logger.debug("***XML passed job and session:" + jobString + "," + sessionString + " this job and session:" + jobId + "," + sessionId);
                // Both IDs must match and the comparison ignores case, so "JOB1" passed in matches
                // a stored "job1"; a null jobString or sessionString would throw
                // NullPointerException here.
                if (!jobString.equalsIgnoreCase(jobId) || !sessionString.equalsIgnoreCase(sessionId)) {
                    continue;
                }
                xml.writeStartElement("session");

                Map jobidAtts = new HashMap();
                jobidAtts.put("name", "jobID");
                jobidAtts.put("value", sessionStats.getJobID());
                // The jobID Field is the first child of every session element, whatever the field
                // set.
                xml.writeEmptyElement("Field", jobidAtts);

                // The status group is written for "startSet" or "statusSet" on any host and for
                // every set on NetWare; unlike the other groups, Windows alone does not force it.
                if (fieldSetString.equals("startSet") || fieldSetString.equals("statusSet") || OSUtils.isOSType("netware")) {

                    // Runs before the status is read so an empty status is replaced first; the
                    // change is made on the shared session object and stays after this call.
                    setSessionStatus(sessionStats);

                    Map statusAtts = new HashMap();
                    statusAtts.put("name", "sessionStatus");
                    statusAtts.put("value", sessionStats.getSessionStatus());
                    xml.writeEmptyElement("Field", statusAtts);
                    sessionstatus = sessionStats.getSessionStatus();

                } else {
                    // Only feeds the final log line, which therefore shows the status of the last
                    // matching session.
                    sessionstatus = "Not applicable for this XML";
                }

                // Any session ID starting with "-" is written as "0", so "-3" becomes "0"; other
                // IDs are written unchanged.
                if (sessionStats.getSessionID().startsWith("-")) {
                    Map idAtts = new HashMap();
                    idAtts.put("name", "sessionID");
                    idAtts.put("value", "0");
                    xml.writeEmptyElement("Field", idAtts);
                } else {
                    Map idAtts = new HashMap();
                    idAtts.put("name", "sessionID");
                    idAtts.put("value", sessionStats.getSessionID());
                    xml.writeEmptyElement("Field", idAtts);
                }

                // On Windows and NetWare the start time is written for every field set;
                // Long.parseLong throws if the stored start time is not numeric.
                if (fieldSetString.equals("startSet") || OSUtils.isOSType("win") || OSUtils.isOSType("netware")) {
                    //Without a start time the end time is used as start time.
                    if (Long.parseLong(sessionStats.getStartTime()) == 0) {
                        atts = new HashMap();
                        atts.put("name", "sessionStartTime");
                        atts.put("value", sessionStats.getEndTime());
                        xml.writeEmptyElement("Field", atts);
                    } 
                    else {
                        atts = new HashMap();
                        atts.put("name", "sessionStartTime");
                        atts.put("value", sessionStats.getStartTime());
                        xml.writeEmptyElement("Field", atts);
                    }
                }
                if (fieldSetString.equals("finishSet") || OSUtils.isOSType("netware") || OSUtils.isOSType("win")) {

                    if (sessionSummary != null) {
                        //An elapsed time of 0 is calculated from the start and end times.
                        String elapsedTime = sessionSummary.getElapsedTime();
                        // Example: start 1000 and end 1600 give "600"; an end of 0 is replaced by
                        // the start, giving "0". A start of 0 is not corrected in this branch, so
                        // start 0 and end 500 give "500".
                        if (elapsedTime.equals("0")) {
                            try {
                                long start = Long.parseLong(sessionStats.getStartTime());
                                long end = Long.parseLong(sessionStats.getEndTime());
                                if (end == 0) {
                                    end = start;
                                }
                                elapsedTime = Long.toString(end - start);
                            } catch (Exception e) {
                                elapsedTime = "0";
                                m_Logger.error(e);
                                m_Logger.debug("ArcBackupActivityOutputter.outputArcBackupActivity(): Error calculating elapsed time(1) Setting to-->" + elapsedTime);
                            }
                        }

                        // Marks the summary as exported on the shared summary object, visible to
                        // any other code holding it.
                        sessionSummary.setExported(true);
                        atts = new HashMap();
                        atts.put("name", "sessionElapsedTime");
                        atts.put("value", elapsedTime);
                        xml.writeEmptyElement("Field", atts);

                    } else {
                        //No summary: elapsed time is calculated from the start and end times.
                        String elapsedTime = "0";
                        try {
                            long start = Long.parseLong(sessionStats.getStartTime());
                            m_Logger.debug("ArcBackupActivityOutputter.outputArcBackupActivity() :- sessionStats.getStartTime() = " + sessionStats.getStartTime());
                            long end = Long.parseLong(sessionStats.getEndTime());
                            m_Logger.debug("ArcBackupActivityOutputter.outputArcBackupActivity() :- sessionStats.getEndTime() = " + sessionStats.getEndTime());
                            // Each missing time is taken from the other, so start 0 and end 900
                            // become 900 and 900 with elapsed "0", and both zero stay zero.
                            if (end == 0) {
                                end = start;
                            }if (start == 0) {
                                start = end;
                            }
                            elapsedTime = Long.toString(end - start);
                            // The normalised times are stored back on the session, so the later
                            // end-time logic and any later call see them.
                            sessionStats.setEndTime(new Long(end).toString());
                            sessionStats.setStartTime(new Long(start).toString());
                        } catch (Exception e) {
                            elapsedTime = "0";
                            m_Logger.error(e);
                            m_Logger.info("ArcBackupActivityOutputter.outputArcBackupActivity(): Error calculating elapsed time(2): Setting to-->" + elapsedTime);
                        }
                        atts = new HashMap();
                        atts.put("name", "sessionElapsedTime");
                        atts.put("value", elapsedTime);
                        xml.writeEmptyElement("Field", atts);
                    }
                }

                // Data source and target are written for "startSet" and, on Windows or NetWare,
                // for every set.
                if (fieldSetString.equals("startSet") || OSUtils.isOSType("netware") || OSUtils.isOSType("win")) {

                    atts = new HashMap();
                    atts.put("name", "dataSource");
                    atts.put("value", sessionStats.getDataSource());
                    xml.writeEmptyElement("Field", atts);

                    atts = new HashMap();
                    atts.put("name", "target");
                    atts.put("value", sessionStats.getTarget());
                    xml.writeEmptyElement("Field", atts);

                }

                if (fieldSetString.equals("finishSet") || OSUtils.isOSType("netware") || OSUtils.isOSType("win")) {

                    if (sessionSummary != null) {
                        String diskSize = sessionSummary.getTotalDiskSize();
                        String dbSize = sessionSummary.getTotalDBSize();
                        // Disk and database sizes are added as floats, e.g. "10" and "2.5" give
                        // "12.5"; when both are zero the sum reads "0.0" and the media size is
                        // used instead, except for a Restore.
                        String totalSize = String.valueOf(Float.valueOf(diskSize).floatValue() + Float.valueOf(dbSize).floatValue());
                        if (totalSize.equals("0.0") && !sessionStats.getBackupType().equalsIgnoreCase("Restore")) {
                            totalSize = sessionSummary.getTotalMediaSize();
                        }

                        String totalFiles = sessionSummary.getTotalFiles();
                        String totalDatabases = sessionSummary.getTotalDatabases();
                        // Files and databases are added as integers and written as sessionFiles,
                        // e.g. 120 files and 3 databases give "123"; Integer.valueOf throws on a
                        // non-integer.
                        String totalObjects = String.valueOf(Integer.valueOf(totalFiles).intValue() + Integer.valueOf(totalDatabases).intValue());

                        atts = new HashMap();
                        atts.put("name", "sessionDirectories");
                        atts.put("value", sessionSummary.getTotalDirectories());
                        xml.writeEmptyElement("Field", atts);

                        atts = new HashMap();
                        atts.put("name", "sessionFiles");
                        atts.put("value", totalObjects);
                        xml.writeEmptyElement("Field", atts);

                        atts = new HashMap();
                        atts.put("name", "sessionSkips");
                        atts.put("value", sessionSummary.getTotalSkips());
                        xml.writeEmptyElement("Field", atts);

                        atts = new HashMap();
                        atts.put("name", "sessionDiskSize");
                        atts.put("value", totalSize);
                        xml.writeEmptyElement("Field", atts);

                        atts = new HashMap();
                        atts.put("name", "sessionMediaSize");
                        atts.put("value", sessionSummary.getTotalMediaSize());
                        xml.writeEmptyElement("Field", atts);

                        //The later of start and end time is written as end time.
                        long start = Long.parseLong(sessionStats.getStartTime());
                        long end = Long.parseLong(sessionStats.getEndTime());
                        if (start > end) {
                            atts = new HashMap();
                            atts.put("name", "sessionEndTime");
                            atts.put("value", sessionStats.getStartTime());
                            xml.writeEmptyElement("Field", atts);
                        } else {
                            atts = new HashMap();
                            atts.put("name", "sessionEndTime");
                            atts.put("value", sessionStats.getEndTime());
                            xml.writeEmptyElement("Field", atts);
                        }

                    } else {
                        //No summary: the totals are written as 0.

                        atts = new HashMap();
                        atts.put("name", "sessionDirectories");
                        atts.put("value", "0");
                        xml.writeEmptyElement("Field", atts);

                        atts = new HashMap();
                        atts.put("name", "sessionFiles");
                        atts.put("value", "0");
                        xml.writeEmptyElement("Field", atts);

                        atts = new HashMap();
                        atts.put("name", "sessionSkips");
                        atts.put("value", "0");
                        xml.writeEmptyElement("Field", atts);

                        atts = new HashMap();
                        atts.put("name", "sessionDiskSize");
                        atts.put("value", "0");
                        xml.writeEmptyElement("Field", atts);

                        atts = new HashMap();
                        atts.put("name", "sessionMediaSize");
                        atts.put("value", "0");
                        xml.writeEmptyElement("Field", atts);

                        //On windows the end time is passed, elsewhere 0.
                        if (OSUtils.isOSType("win")) {
                            atts = new HashMap();
                            atts.put("name", "sessionEndTime");
                            atts.put("value",sessionStats.getEndTime());
                            xml.writeEmptyElement("Field", atts);
                        } else{
                            atts = new HashMap();
                            atts.put("name", "sessionEndTime");
                            atts.put("value", "0");
                            xml.writeEmptyElement("Field", atts);
                        }

                    }
                }

                if (fieldSetString.equals("startSet") || OSUtils.isOSType("netware") || OSUtils.isOSType("win")) {
                    // The raw client value is split into name and IP address and joined again by
                    // ARCserveUtil; an empty result is written as the marker "ttUnknown#tt#".
                    String client = sessionStats.getClientServer();
                    m_Logger.debug("ArcBackupActivityOutputter.outputArcBackupActivity clienName -->" + client);
                    List clientNameWithIP = ARCserveUtil.extractClientNameIPAddress(client);
                    client = ARCserveUtil.getClientNameAppendedWithIP(clientNameWithIP);
                    atts = new HashMap();
                    atts.put("name", "client");
                    if (client.equals("") || client == null || client.length() == 0) {
                        client = "ttUnknown#tt#";
                    }
                    atts.put("value", client);
                    xml.writeEmptyElement("Field", atts);

                    atts = new HashMap();
                    atts.put("name", "volume");
                    // The volume is written unchanged from the session stats.
                    atts.put("value", sessionStats.getVolume());
                    xml.writeEmptyElement("Field", atts);

                }

                // Set once a matching session has got this far, which is what callers reading
                // hasJobs rely on.
                hasJobs = true;
                atts = new HashMap();
                atts.put("name", "backupType");
                // backupType is written for every matching session whatever the field set, as the
                // last Field before the session element closes.
                atts.put("value", sessionStats.getBackupType());
                xml.writeEmptyElement("Field", atts);

                xml.writeEndElement("session");
            }

            // The root is closed and the document ended even when no session matched, leaving just
            // the hostname-bearing root element.
            xml.writeEndElement("arcServeJobs");
            xml.endDocument();
            // One summary line per call, naming the requested job, session and field set.
            m_Logger.info("*** Written JOB:" + jobString + " Session:" + sessionString + " XML-file:" + fieldSetString + " Status:" + sessionstatus);

        } catch (IOException ioe) {
            m_Logger.error(ioe);
        }

    }

    /**
     * Sets the status to Failed or Warning when no status is set yet.
     * 
     * @param sessionStats
     */
    private static void setSessionStatus(ARCserveSessionStats sessionStats) {

        // Only an empty status is replaced, and errors take precedence over warnings; with neither
        // flag set the status stays empty and is written that way.
        if (sessionStats.getSessionStatus().equals("")) {
            if (sessionStats.isErrorsPresent()) {
                sessionStats.setSessionStatus("Failed");
            } else if (sessionStats.isWarningPresent()) {
                sessionStats.setSessionStatus("Warning");
            }
        }
    }

}
