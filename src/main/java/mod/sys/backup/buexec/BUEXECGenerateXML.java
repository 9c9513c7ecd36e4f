package mod.sys.backup.buexec;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.XMLUtil;

import org.apache.log4j.Logger;

/**
 * Writes what is new in a Backup Exec job descriptor as the XML archives the server reads:
 * "buexecexceptions" (job / client / exception time, number, value) for the exceptions not yet
 * written, and "buexecbackupactivity" (backupActivity / job / set / Field) for the job's sets when
 * the job has new activity.
 */
public class BUEXECGenerateXML implements BUEXECConstants {

    /**
     * Created on first use by getInstance and reused by every later call.
     */
    static BUEXECGenerateXML singleton;

    private static Logger m_Logger = Logger.getLogger(BUEXECGenerateXML.class.getName());

    public static final String BEXEC_EXCEPTIONS_XML_FILE = "buexecexceptions";
    public static final String BEXEC_ACTIVITY_XML_FILE = "buexecbackupactivity";

    /**
     * Name of this backup server, written as the hostname of the activity document.
     */
    private String m_HostName = null;

    /**
     * Lazy singleton with no synchronization.
     */
    public static BUEXECGenerateXML getInstance() {
        if (singleton == null) {
            singleton = new BUEXECGenerateXML();
        }
        return singleton;
    }

    /**
     * Looks the name of this host up again; it stays as it was when the lookup fails.
     */
    public void refreshConfig() {
        try {
            // The name is replaced only when the lookup succeeds, so after a failed first lookup
            // it stays null.
            m_HostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException uhe) {
            m_Logger.error("BUEXECGenerateXML.refreshConfig() unable to determine the hostname", uhe);
            BackupUtil.sendBackupModuleDeviceStatusTrap("BUEXECGenerateXML.refreshConfig() UnknownHostException caught");
        }
    }

    /**
     * Writes the exceptions added since the last call, grouped by client, and advances the saved
     * sequence number past them. Numbers continue from the sequence number: with 2 already
     * written and 3 new, the new ones get 3, 4 and 5.
     *
     * @return true when a document was written
     */
    public boolean generateBEXECExceptionsXML(BUEXECJobDescriptor jobDesc) {
        BUEXECJobExceptions jobExceptions = jobDesc.getJobExceptions();
        if (jobExceptions == null) {
            return false;
        }
        int seqNum = jobExceptions.getSeqNum();
        int numExceptions = jobExceptions.getNumberExceptions();
        // seqNum counts exceptions already written. Nothing is written and seqNum stays as it is
        // when no exception was added, or when exceptions were removed so the list is no longer
        // than seqNum.
        if (numExceptions <= seqNum) {
            m_Logger.debug("BUEXECGenerateXML.generateBEXECExceptionsXML() No new exceptions for job: " + jobDesc.getJobName());
            return false;
        }

        // client -> exceptions of that client, in the order they were added
        Map clients = new LinkedHashMap();
        // seqNum doubles as the list index of the first exception not yet written.
        for (int i = seqNum; i < numExceptions; i++) {
            BUEXECException exception = jobExceptions.getException(i);
            if (exception == null) {
                continue;
            }
            String client = exception.getClientName();
            // An exception with no client name is grouped under the empty name instead of being
            // dropped.
            if (client == null) {
                client = "";
            }
            List exceptions = (List) clients.get(client);
            if (exceptions == null) {
                exceptions = new ArrayList();
                clients.put(client, exceptions);
            }
            exceptions.add(exception);
        }

        XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor(BEXEC_EXCEPTIONS_XML_FILE);
        xml.startDocument();
        xml.writeStartElement("backupExceptions");

        // A TreeMap keeps the attributes sorted by name.
        Map atts = new TreeMap();
        atts.put("name", jobDesc.getJobName());
        xml.writeStartElement("job", atts);

        Iterator ck = clients.keySet().iterator();
        while (ck.hasNext()) {
            String client = (String) ck.next();
            atts = new TreeMap();
            atts.put("name", BackupUtil.appendClientIP(client));
            xml.writeStartElement("client", atts);

            Iterator ek = ((List) clients.get(client)).iterator();
            while (ek.hasNext()) {
                BUEXECException exception = (BUEXECException) ek.next();
                atts = new TreeMap();
                atts.put("time", exception.getExceptionTime());
                // Numbers follow write order, which groups by client, not list order. With seqNum
                // 0 and new exceptions for clients A, B and A, the two A exceptions get 1 and 2
                // and the B exception gets 3.
                atts.put("number", String.valueOf(++seqNum));
                atts.put("value", XMLUtil.cleanForUnicodeCharacters(exception.getMessage()));
                xml.writeEmptyElement("exception", atts);
            }
            xml.writeEndElement("client");
        }

        xml.writeEndElement("job");
        xml.writeEndElement("backupExceptions");
        xml.endDocument();

        // Entries skipped as null still count, so they are not looked at again.
        jobExceptions.saveSeqNum(numExceptions);
        m_Logger.info("BUEXECGenerateXML.generateBEXECExceptionsXML() Written exceptions of job: " + jobDesc.getJobName());
        return true;
    }

    /**
     * Writes all sets of a job that has new activity, so status changes of a set go out as well,
     * and clears the activity flags of the sets.
     * A job still "In Progress" with no set yet is written with a temporary set, setID "-1",
     * which the server deletes once a real set of the job arrives.
     *
     * @return true when a document was written
     */
    public boolean generateBEXECBackupActivity(BUEXECJobDescriptor jobDesc) {
        // Only the job flag is checked here. This method clears the set flags but never the job
        // flag.
        if (!jobDesc.isNewActivity()) {
            return false;
        }

        List sets = new ArrayList();
        BUEXECJobSets jobSets = jobDesc.getJobSets();
        if (jobSets != null) {
            Set setKeys = jobSets.getKeys();
            Iterator sk = setKeys.iterator();
            while (sk.hasNext()) {
                sets.add(jobSets.getSet((String) sk.next()));
            }
        }

        if (sets.isEmpty()) {
            // A start time of "0" means the job start has not been read yet, so no temporary set
            // is made for it.
            if (!jobDesc.getJobStatus().equals("In Progress") || jobDesc.getStartTime().equals("0")) {
                m_Logger.debug("BUEXECGenerateXML.generateBEXECBackupActivity() No sets to write for job: " + jobDesc.getJobName());
                return false;
            }
            sets.add(createInProgressSet(jobDesc));
        }

        // The host name is looked up only on first need. If the lookup fails it stays null and the
        // hostname attribute is left out.
        if (m_HostName == null) {
            refreshConfig();
        }

        XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor(BEXEC_ACTIVITY_XML_FILE);
        xml.startDocument();

        Map atts = new TreeMap();
        if (m_HostName != null) {
            atts.put("hostname", m_HostName);
        }
        xml.writeStartElement("backupActivity", atts);

        atts = new TreeMap();
        atts.put("name", jobDesc.getJobName());
        atts.put(BEXEC_XML_START_TIME, jobDesc.getStartTime());
        // The deduplication attribute appears only when the log gave a ratio.
        if (jobDesc.getDeDuplicationRatio() != null) {
            atts.put(BEXEC_XML_DEDUP_RATIO, jobDesc.getDeDuplicationRatio());
        }
        xml.writeStartElement("job", atts);

        for (int i = 0; i < sets.size(); i++) {
            BUEXECJobSet set = (BUEXECJobSet) sets.get(i);
            m_Logger.debug("BUEXECGenerateXML.generateBEXECBackupActivity() Writing set: " + set.getSetID()
                + " of job: " + jobDesc.getJobName() + " status: " + set.getSetStatus());

            xml.writeStartElement("set");
            // setID first: the server starts collecting the directory names of a set there
            writeField(xml, BEXEC_XML_SETID, set.getSetID());
            writeField(xml, BEXEC_XML_SET_NAME, XMLUtil.cleanForUnicodeCharacters(set.getSetName()));
            writeField(xml, BEXEC_XML_SET_SOURCE, XMLUtil.cleanForUnicodeCharacters(set.getSetSource()));
            writeField(xml, BEXEC_XML_SET_DESCRIPTION, XMLUtil.cleanForUnicodeCharacters(set.getSetDescription()));
            writeField(xml, BEXEC_XML_CLIENT, BackupUtil.appendClientIP(set.getClient()));
            writeField(xml, BEXEC_XML_START_TIME, set.getStartTime());
            writeField(xml, BEXEC_XML_END_TIME, set.getEndTime());
            writeField(xml, BEXEC_XML_STATUS, set.getSetStatus());
            writeField(xml, BEXEC_XML_LEVEL, set.getLevel());
            writeField(xml, BEXEC_XML_FILES, set.getTotalFiles());
            writeField(xml, BEXEC_XML_DIRECTORIES, set.getDirectories());
            writeField(xml, BEXEC_XML_TOTALSIZEMB, set.getTotalSizeMB());
            writeField(xml, BEXEC_XML_DRIVE, set.getDriveName());
            writeField(xml, BEXEC_XML_MEDIA_LABEL, set.getMediaLabel());
            // Directory names follow all fixed fields, one Field per name, all with the same field
            // name.
            Set directoryNames = set.getDirectoryNameSet();
            if (directoryNames != null) {
                Iterator dk = directoryNames.iterator();
                while (dk.hasNext()) {
                    writeField(xml, BEXEC_XML_DIRECTORY_NAME,
                        XMLUtil.cleanForUnicodeCharacters((String) dk.next()));
                }
            }
            xml.writeEndElement("set");

            // Flags are cleared set by set as each is written. The temporary in-progress set is
            // not kept in the job's sets, so clearing its flag has no lasting effect.
            set.setNewActivity(false);
        }

        xml.writeEndElement("job");
        xml.writeEndElement("backupActivity");
        xml.endDocument();
        m_Logger.info("BUEXECGenerateXML.generateBEXECBackupActivity() Written activity of job: " + jobDesc.getJobName());
        return true;
    }

    /**
     * Writes one Field element; a value that is not set is written as "".
     */
    private void writeField(XmlPersistor xml, String name, String value) {
        Map atts = new TreeMap();
        atts.put("name", name);
        // Every Field carries a value attribute, even when nothing is known.
        atts.put("value", value == null ? "" : value);
        xml.writeEmptyElement("Field", atts);
    }

    /**
     * The temporary set of a running job: setID "-1", "In Progress", started with the job, on this
     * backup server, with nothing counted yet.
     */
    private BUEXECJobSet createInProgressSet(BUEXECJobDescriptor jobDesc) {
        if (m_HostName == null) {
            refreshConfig();
        }
        BUEXECJobSet set = new BUEXECJobSet();
        set.setSetID("-1");
        // The client is this backup server, or "" when its name could not be found.
        set.setClient(m_HostName == null ? "" : m_HostName);
        set.setStartTime(jobDesc.getStartTime());
        set.setSetStatus("In Progress");
        if (jobDesc.getDriveName() != null) {
            set.setDriveName(jobDesc.getDriveName());
        }
        if (jobDesc.getMediaLabel() != null) {
            set.setMediaLabel(jobDesc.getMediaLabel());
        }
        return set;
    }
}
