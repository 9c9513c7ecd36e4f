package mod.sys.backup.bex;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.Cmd_Hostname;
import mod.sys.backup.util.XMLUtil;

import org.apache.log4j.Logger;

/**
 * Writes what is new in a Backup Express job descriptor, and the media volumes, as the XML
 * archives the server reads: "bexbackupactivity" (bexJobs / job / task / Field), "bexexceptions"
 * (job / exception / Field), "bexjobtotape" (job / volser / Field) and "bexmedia" (bexmedia /
 * volume / Field). The jobs waiting to run are written to an HTML page.
 */
public class BEXGenerateXML implements BEXConstants {

    static BEXGenerateXML singleton;

    private static Logger m_Logger = Logger.getLogger(BEXGenerateXML.class.getName());

    public static final String BEX_ACTIVITY_XML_FILE = "bexbackupactivity";
    public static final String BEX_EXCEPTIONS_XML_FILE = "bexexceptions";
    public static final String BEX_JOB_TO_TAPE_XML_FILE = "bexjobtotape";
    public static final String BEX_MEDIA_XML_FILE = "bexmedia";
    public static final String BEX_WAITING_JOBS_HTML_FILE = "bexWaitingJobs.html";

    private String m_HostName = null;

    /**
     * Lazy singleton with no synchronization.
     */
    public static BEXGenerateXML getInstance() {
        if (singleton == null) {
            singleton = new BEXGenerateXML();
        }
        return singleton;
    }

    /**
     * Writes the job and those of its tasks that have new activity, and clears the activity
     * flags of the tasks. The job's own flag is left for generateBEXJobToTapeXML.
     *
     * @return true when a document was written
     */
    public boolean generateBEXActivityXML(BEXJobDescriptor jobDesc) {
        XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor(BEX_ACTIVITY_XML_FILE);
        xml.startDocument();

        Map atts = new TreeMap();
        atts.put("hostname", getHostname());
        xml.writeStartElement("bexJobs", atts);
        writeJobStart(xml, jobDesc, true);

        BEXJobTasks jobTasks = jobDesc.getJobTasks();
        if (jobTasks != null) {
            Set taskKeys = jobTasks.getKeys();
            Iterator tk = taskKeys.iterator();
            while (tk.hasNext()) {
                BEXTask task = jobTasks.getTask((String) tk.next());
                // Tasks without new activity are left out, but the job element has already been
                // written.
                if (!task.isNewActivity()) {
                    continue;
                }
                m_Logger.debug("BEXGenerateXML.generateBEXActivityXML() Writing task " + task.getTaskID()
                    + " of job " + jobDesc.getJobID() + " status: " + task.getTaskStatus());

                atts = new TreeMap();
                atts.put(BEX_XML_TASKID, getTaskID(task));
                xml.writeStartElement("task", atts);
                writeField(xml, BEX_XML_START_TIME, task.getStartTime());
                writeField(xml, BEX_XML_END_TIME, task.getEndTime());
                writeField(xml, BEX_XML_RUN_TIME, task.getRunTime());
                writeField(xml, BEX_XML_CLIENT, BackupUtil.appendClientIP(task.getClient()));
                writeField(xml, BEX_XML_SOURCE, XMLUtil.cleanForUnicodeCharacters(task.getDataSource()));
                writeField(xml, BEX_XML_VOLSER, task.getVolser());
                writeField(xml, BEX_XML_PARTITION, task.getPartition());
                writeField(xml, BEX_XML_DRIVE, task.getDrive());
                writeField(xml, BEX_XML_TOTAL_FILES, task.getTotalFiles());
                writeField(xml, BEX_XML_TOTAL_SIZE, task.getTotalSize());
                writeField(xml, BEX_XML_FILES_FAILED, task.getFilesFailed());
                writeField(xml, BEX_XML_TASK_STATUS, task.getTaskStatus());
                writeField(xml, BEX_XML_BACKUP_TYPE, task.getBackupType());
                writeField(xml, BEX_XML_TASK_STATE, task.getTaskState());
                writeField(xml, BEX_XML_DEST_CLIENT, task.getDestinationClient());
                writeField(xml, BEX_XML_DESTINATION, XMLUtil.cleanForUnicodeCharacters(task.getDestination()));
                writeField(xml, BEX_XML_DESTINATION_VOLSER, task.getDestinationVolser());
                writeField(xml, BEX_XML_MIGRATED_MB, task.getDataMigrated());
                writeField(xml, BEX_XML_DUPLICATED_MB, task.getDataDuplicated());
                xml.writeEndElement("task");

                // The flag is cleared only after the task's element has been written. An exception
                // thrown while writing leaves the flag set, so that task is written again on the
                // next call.
                task.setNewActivity(false);
            }
        }

        // This closes the job element opened in writeJobStart. A job with no new task activity is
        // still written, as a job element with no task children, and true is returned.
        xml.writeEndElement("job");
        xml.writeEndElement("bexJobs");
        xml.endDocument();
        m_Logger.info("BEXGenerateXML.generateBEXActivityXML() Written activity of job: " + jobDesc.getJobID());
        return true;
    }

    /**
     * Writes the exceptions added since the last call and advances the saved sequence number past
     * them. Numbers continue from it: with 2 already written and 3 new, the new ones get 3, 4 and
     * 5. An exception without a client is reported against the backup server.
     *
     * @return true when a document was written
     */
    public boolean generateBEXExceptionsXML(BEXJobDescriptor jobDesc) {
        BEXJobExceptions jobExceptions = jobDesc.getJobExceptions();
        if (jobExceptions == null) {
            return false;
        }
        int seqNum = jobExceptions.getSeqNum();
        int numExceptions = jobExceptions.getNumberExceptions();
        // When there is nothing beyond the saved number, no document is opened. This includes a
        // count lower than the saved number.
        if (numExceptions <= seqNum) {
            return false;
        }

        XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor(BEX_EXCEPTIONS_XML_FILE);
        xml.startDocument();
        xml.writeStartElement("bexExceptions");
        writeJobStart(xml, jobDesc, false);

        // Only the exceptions at indexes seqNum to numExceptions - 1 are written. For example,
        // with seqNum 2 and 5 exceptions, indexes 2, 3 and 4 are written.
        for (int i = seqNum; i < numExceptions; i++) {
            BEXException exception = jobExceptions.getException(i);
            String client = exception.getClientName();
            // An exception with a null or empty client name is written against this server's
            // hostname.
            if (client == null || client.length() == 0) {
                client = getHostname();
            }
            xml.writeStartElement("exception");
            writeField(xml, BEX_XML_TIME, exception.getExceptionTime());
            writeField(xml, BEX_XML_CLIENT, BackupUtil.appendClientIP(client));
            writeField(xml, BEX_XML_EXCEPTION_LEVEL, exception.getExceptionLevel());
            // The pre-increment makes each number the exception's 1-based position, so index i is
            // written as i + 1. After the loop, seqNum equals numExceptions, which is the value
            // saved below.
            writeField(xml, BEX_XML_NUMBER, String.valueOf(++seqNum));
            writeField(xml, BEX_XML_MSGNUM, exception.getMessageNumber());
            writeField(xml, BEX_XML_SEVERITY, exception.getSeverity());
            writeField(xml, BEX_XML_MESSAGE, XMLUtil.cleanForUnicodeCharacters(exception.getMessage()));
            xml.writeEndElement("exception");
        }

        xml.writeEndElement("job");
        xml.writeEndElement("bexExceptions");
        xml.endDocument();

        // The sequence number is saved only after endDocument returns. If writing throws before
        // this point, the saved number stays where it was and the same exceptions are written
        // again on the next call.
        jobExceptions.saveSeqNum(seqNum);
        m_Logger.info("BEXGenerateXML.generateBEXExceptionsXML() Written exceptions of job: " + jobDesc.getJobID());
        return true;
    }

    /**
     * Writes one row per tape each task of the job wrote to, then clears the job's new activity
     * flag, since this is the last document written for a parse of the job.
     *
     * @return true when a document was written, false when the job wrote no tape
     */
    public boolean generateBEXJobToTapeXML(BEXJobDescriptor jobDesc) {
        boolean xmlGenerated = false;
        XmlPersistor xml = null;

        BEXJobTasks jobTasks = jobDesc.getJobTasks();
        if (jobTasks != null) {
            Set taskKeys = jobTasks.getKeys();
            Iterator tk = taskKeys.iterator();
            while (tk.hasNext()) {
                BEXTask task = jobTasks.getTask((String) tk.next());
                List tapes = task.getVolPartitions();
                // A task with no tape list adds no rows.
                if (tapes == null) {
                    continue;
                }
                for (int i = 0; i < tapes.size(); i++) {
                    BEXTapeInformation tape = (BEXTapeInformation) tapes.get(i);
                    // The persistor is opened at the first tape, so a job with no tapes opens no
                    // document. The job element is written once, before the first volser row.
                    if (xml == null) {
                        xml = Module.getPersistorProvider().getXmlPersistor(BEX_JOB_TO_TAPE_XML_FILE);
                        xml.startDocument();
                        xml.writeStartElement("bexJobToTape");
                        writeJobStart(xml, jobDesc, false);
                    }
                    String dateWritten = tape.getDateWritten();
                    if (dateWritten == null || dateWritten.length() == 0) {
                        // A tape with no date written is written with "0" rather than an empty
                        // value.
                        dateWritten = "0";
                    }
                    xml.writeStartElement(BEX_XML_VOLSER);
                    writeField(xml, BEX_XML_TIME, task.getStartTime());
                    writeField(xml, "jobID", jobDesc.getJobID());
                    writeField(xml, BEX_XML_JOB_NAME, jobDesc.getJobName());
                    writeField(xml, BEX_XML_CLIENT, task.getClient());
                    writeField(xml, BEX_XML_JOB_FILESYSTEM, XMLUtil.cleanForUnicodeCharacters(task.getDataSource()));
                    writeField(xml, BEX_XML_TASKID, getTaskID(task));
                    writeField(xml, BEX_XML_JOB_DATE_WRITTEN, dateWritten);
                    writeField(xml, BEX_XML_JOB_TAPE_RETENTION, jobDesc.getRetentionDays());
                    writeField(xml, BEX_XML_VOLSER, tape.getVolser());
                    writeField(xml, BEX_XML_PARTITION, tape.getPartition());
                    xml.writeEndElement(BEX_XML_VOLSER);
                }
            }
        }

        // The job and root elements are closed only when at least one row opened the document.
        if (xml != null) {
            xml.writeEndElement("job");
            xml.writeEndElement("bexJobToTape");
            xml.endDocument();
            xmlGenerated = true;
            m_Logger.info("BEXGenerateXML.generateBEXJobToTapeXML() Written tapes of job: " + jobDesc.getJobID());
        }

        // This flag is cleared even when false is returned, that is, when there are no tasks or no
        // tape lists, so the job does not count as new activity again.
        jobDesc.setNewActivity(false);
        return xmlGenerated;
    }

    /**
     * Writes the jobs waiting to run (job name to "MMDD HHMM" start) as an HTML table, sorted by
     * job name, to the module's data directory; each call replaces the page.
     *
     * @return true when the page was written
     */
    public boolean generateBEXWaitingJobsHTML(HashMap waitingJobs) {
        File htmlFile = new File(Module.getPersistorProvider().getDataDirectory(), BEX_WAITING_JOBS_HTML_FILE);
        PrintWriter out = null;
        try {
            // FileOutputStream replaces any existing page. Only opening the file can throw the
            // IOException caught below, because PrintWriter does not throw on later write errors.
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(htmlFile), "UTF-8"));
            out.println("<html>");
            out.println("<head><title>Backup Express Waiting Jobs</title></head>");
            out.println("<body>");
            out.println("<h3>Backup Express jobs waiting on " + htmlEscape(getHostname()) + "</h3>");
            out.println("<table border=\"1\">");
            out.println("<tr><th>Job Name</th><th>Start (MMDD HHMM)</th></tr>");
            // Copying into a TreeMap sorts the rows by job name. Every key must be a non-null
            // String; a null key or a key of another type makes the copy throw. The values are
            // cast to String when a row is written.
            Map sortedJobs = new TreeMap(waitingJobs);
            Iterator jk = sortedJobs.keySet().iterator();
            while (jk.hasNext()) {
                String jobName = (String) jk.next();
                out.println("<tr><td>" + htmlEscape(jobName) + "</td><td>"
                    + htmlEscape((String) sortedJobs.get(jobName)) + "</td></tr>");
            }
            out.println("</table>");
            out.println("</body>");
            out.println("</html>");
            // The page is flushed before the success message is logged. The finally block closes
            // the writer on both paths.
            out.flush();
            m_Logger.info("BEXGenerateXML.generateBEXWaitingJobsHTML() Written " + waitingJobs.size()
                + " waiting job(s) to " + htmlFile.getPath());
            return true;
        } catch (IOException ioe) {
            m_Logger.error("BEXGenerateXML.generateBEXWaitingJobsHTML() Failed to write " + htmlFile.getPath(), ioe);
            return false;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Writes all volumes, stamped with the current time.
     *
     * @return true when a document was written
     */
    public boolean generateBEXMediaXML(BEXVolumes volumes) {
        XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor(BEX_MEDIA_XML_FILE);
        xml.startDocument();

        Map atts = new TreeMap();
        // This is milliseconds since the epoch, written as a decimal string.
        atts.put(BEX_XML_TIME, String.valueOf(System.currentTimeMillis()));
        xml.writeStartElement("bexmedia", atts);

        Set volumeKeys = volumes.getKeys();
        Iterator vk = volumeKeys.iterator();
        while (vk.hasNext()) {
            BEXVolume volume = volumes.getVolume((String) vk.next());
            atts = new TreeMap();
            atts.put(BEX_XML_VOLSER, volume.getVolser());
            xml.writeStartElement("volume", atts);
            writeField(xml, BEX_XML_JUKEBOX, volume.getJukebox());
            writeField(xml, BEX_XML_SLOT, volume.getSlot());
            writeField(xml, BEX_XML_POOL, volume.getPool());
            writeField(xml, BEX_XML_LAST_WRITTEN, volume.getLastWritten());
            writeField(xml, BEX_XML_STATUS, volume.getStatus());
            writeField(xml, BEX_XML_STATE, volume.getState());
            xml.writeEndElement("volume");
        }

        xml.writeEndElement("bexmedia");
        xml.endDocument();
        m_Logger.info("BEXGenerateXML.generateBEXMediaXML() Written " + volumes.getNumberVolumes() + " volume(s)");
        return true;
    }

    /**
     * Opens the job element. withStatus adds the job's times, status and return code, which the
     * activity document carries.
     */
    private void writeJobStart(XmlPersistor xml, BEXJobDescriptor jobDesc, boolean withStatus) {
        Map atts = new TreeMap();
        atts.put("jobID", jobDesc.getJobID());
        atts.put(BEX_XML_JOB_NAME, jobDesc.getJobName());
        if (withStatus) {
            atts.put(BEX_XML_START_TIME, jobDesc.getStartTime());
            atts.put(BEX_XML_END_TIME, jobDesc.getEndTime());
            atts.put(BEX_XML_STATUS, jobDesc.getJobStatus());
            atts.put("retCode", jobDesc.getRetCode());
        }
        xml.writeStartElement("job", atts);
    }

    /**
     * Tasks only known from a failure line carry the made-up ID "ttFake", which is written as 0.
     */
    private String getTaskID(BEXTask task) {
        String taskID = task.getTaskID();
        // A null task ID is also written as "0".
        if (taskID == null || taskID.startsWith(BU_BEX_FAKE_TASK)) {
            return "0";
        }
        return taskID;
    }

    /**
     * Writes one Field element; a value that is not set is written as "".
     */
    private void writeField(XmlPersistor xml, String name, String value) {
        Map atts = new TreeMap();
        atts.put("name", name);
        // The TreeMap hands "name" over before "value", since it keeps its keys in sorted order.
        atts.put("value", value == null ? "" : value);
        xml.writeEmptyElement("Field", atts);
    }

    /**
     * The backup server's name: settings.bex.hostname, or the hostname command when it is not set.
     * It is looked up once.
     */
    private String getHostname() {
        if (m_HostName == null) {
            String hostname = Bex.getBexHostname();
            // The literal text "null" counts as not set, the same as null or "".
            if (hostname == null || hostname.length() == 0 || hostname.equals("null")) {
                hostname = new Cmd_Hostname().getHostname();
            }
            // An empty result is cached as well, so the hostname command runs at most once per
            // instance.
            m_HostName = (hostname == null) ? "" : hostname;
        }
        return m_HostName;
    }

    private static String htmlEscape(String text) {
        if (text == null) {
            return "";
        }
        // The & must be replaced first; otherwise the & in the &lt; and &gt; entities would be
        // escaped again. These three characters are literal in a regex, so replaceAll matches them
        // as written.
        return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }
}
