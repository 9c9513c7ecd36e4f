/*
 * Writes one XML exceptions document for each collected job except the one keyed "J0". Each
 * document lists the job's own exceptions and then those of every session that belongs to the job,
 * read from the shared job and session registries. Only exceptions past each list's saved sequence
 * number are written, and the advanced number is passed back through saveSeqNum. Each raw
 * exception is a "|"-separated string: its first part is parsed by ARCserveException and its
 * second names the client. The method returns true when at least one document was written.
 */
package mod.sys.backup.arcserve;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;
import com.tektools.utils.os.OSUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.XMLUtil;

import org.apache.log4j.Logger;

public class ARCserveGenerateXML implements ARCserveXMLConstants, BackupConstants
{
    static ARCserveGenerateXML singleton;

    public static ARCserveGenerateXML getInstance()
    {
        if (singleton == null)
        {
            singleton = new ARCserveGenerateXML();
        }
        return singleton;
    }

    /**
     * Shared registry instances, fetched once when this object is built.
     */
    ARCserveJobs jobs = ARCserveJobs.getInstance();
    ARCserveClientServers servers = ARCserveClientServers.getInstance();
    ARCserveSessions sessions = ARCserveSessions.getInstance();
    String outputDir = "";
    long timestamp;
    long lastTimestamp = 0;

    /**
     * Name passed to the persistor provider for every job's document.
     */
    public static final String AS_EXCEPTIONS_XML_FILE = "ARCExceptions";

    private static Logger m_Logger = Logger.getLogger(ARCserveGenerateXML.class.getName());

    public boolean generateASExceptionsXML()
    {
        String jobID = "";
        XmlPersistor xml;
        int numExceptions = 0;
        int seqNum = 0;
        String exceptionClient = "";
        boolean noExceptions;
        ARCserveSessionStats sessionStats;
        // Stays true until a job document is written, so the method returns false only when there
        // are no job keys or the only key is "J0".
        boolean noFiles = true;
        Set jobKeys = jobs.getKeys();
        Iterator jk = jobKeys.iterator();
        while (jk.hasNext())
        {
            String jkey = (String) jk.next();
            if (!jkey.equals("J0"))
            {
                // A fresh document is started for each job and ended before the next one, so
                // elements never span two jobs.
                xml = Module.getPersistorProvider().getXmlPersistor(AS_EXCEPTIONS_XML_FILE);
                xml.startDocument();
                ARCserveJobStats jobStats = jobs.getJobStats(jkey);
                jobID = jobStats.getJobID();
                Map jobidAtts = new HashMap();
                jobidAtts.put("jobID", jobID);
                xml.writeStartElement("arcServeSessions", jobidAtts);
                noExceptions = true;
                ARCserveSessionExceptions jobExceptions = jobStats.getJobExceptions();
                if (jobExceptions != null)
                {
                    seqNum = jobExceptions.getSeqNum();
                    numExceptions = jobExceptions.getNumberExceptions();
                    // Only entries past the saved sequence number are new. With seqNum 3 and 5
                    // exceptions, the loop handles indexes 3 and 4, numbers them "4" and "5", and
                    // leaves seqNum at 5.
                    if (numExceptions > seqNum)
                    {
                        noExceptions = false;
                        xml.writeStartElement("session");
                        jobidAtts = new HashMap();
                        // Job-level exceptions are written as a session with sessionID "0" and the
                        // job's start time.
                        jobidAtts.put("name", "sessionID");
                        jobidAtts.put("value", "0");
                        xml.writeEmptyElement("Field", jobidAtts);
                        jobidAtts = new HashMap();
                        jobidAtts.put("name", "startTime");
                        jobidAtts.put("value", jobStats.getStartTime());
                        xml.writeEmptyElement("Field", jobidAtts);
                        xml.writeStartElement("exceptions");
                        for (int i = seqNum; i < numExceptions; i++)
                        {
                            ARCserveException exception = new ARCserveException();
                            // Numbering starts at 1 and advances even when an entry is null or
                            // malformed and skipped, so skipped entries leave gaps in the written
                            // numbers.
                            exception.setNumber((new Integer(++seqNum)).toString());
                            exceptionClient = jobExceptions.getException(i);
                            if (exceptionClient != null)
                            {
                                // Text before the first "|" is the exception line and the next
                                // part is the client. Entries with fewer than two parts are
                                // skipped but still counted.
                                StringTokenizer st = new StringTokenizer(exceptionClient, "|");
                                if (st.countTokens() >= 2)
                                {
                                    exception.setExceptionStrings(st.nextToken());
                                    String client = st.nextToken();

                                    // The client text is split into name and IP, then rejoined by
                                    // the utility into the form written out.
                                    List clientNameAndIP = ARCserveUtil.extractClientNameIPAddress(client);
                                    client = ARCserveUtil.getClientNameAppendedWithIP(clientNameAndIP);
                                    exception.setClient(client);

                                    // need to distinguish between netware and other systems
                                    if (jobStats.getClientServer().equals("") && OSUtils.isOSType("netware"))
                                    {
                                        // When the job names no client server and the OS is
                                        // netware, the client is replaced with the fixed
                                        // placeholder "ttUnknown#tt#".
                                        exception.setClient("ttUnknown#tt#");
                                    }

                                    jobidAtts = new HashMap();
                                    jobidAtts.put("number", exception.getNumber());
                                    jobidAtts.put("exceptionId", exception.getExceptionId());
                                    jobidAtts.put("client", exception.getClient());
                                    // The message passes through cleanForUnicodeCharacters before
                                    // it is written as an attribute.
                                    jobidAtts.put("message1", XMLUtil.cleanForUnicodeCharacters(exception.getMessage()));
                                    xml.writeEmptyElement("exception", jobidAtts);
                                }
                            }
                        }
                        // The advanced count is handed back so that this list's reported position
                        // moves past the entries just handled.
                        jobExceptions.saveSeqNum(seqNum);

                        xml.writeEndElement("exceptions");
                        xml.writeEndElement("session");
                    }
                }

                // Every session is scanned for each job and sessions of other jobs are skipped, so
                // the work grows with jobs times sessions.
                Set sessionKeys = sessions.getKeys();
                Iterator sk = sessionKeys.iterator();
                while (sk.hasNext())
                {
                    String key = (String) sk.next();
                    sessionStats = sessions.getSessionStats(key);
                    if (sessionStats.getJobID().compareTo(jobID) != 0)
                    {
                        continue;
                    }

                    ARCserveSessionExceptions sessionExceptions = sessionStats.getSessionExceptions();
                    if (sessionExceptions == null)
                        continue;
                    seqNum = sessionExceptions.getSeqNum();
                    numExceptions = sessionExceptions.getNumberExceptions();
                    if (numExceptions > seqNum)
                    {
                        noExceptions = false;
                        xml.writeStartElement("session");

                        jobidAtts = new HashMap();
                        jobidAtts.put("name", "sessionID");
                        jobidAtts.put("value", sessionStats.getSessionID());
                        // A session ID of "-1" is written as "0", the same ID used for job-level
                        // exceptions.
                        if ("-1".equals(sessionStats.getSessionID()))
                            jobidAtts.put("value", "0");
                        xml.writeEmptyElement("Field", jobidAtts);
                        jobidAtts = new HashMap();
                        jobidAtts.put("name", "startTime");
                        jobidAtts.put("value", sessionStats.getStartTime());
                        xml.writeEmptyElement("Field", jobidAtts);
                        xml.writeStartElement("exceptions");
                        for (int i = seqNum; i < numExceptions; i++)
                        {
                            ARCserveException exception = new ARCserveException();
                            exception.setNumber((new Integer(++seqNum)).toString());
                            exceptionClient = sessionExceptions.getException(i);
                            // Unlike the job-level loop, an empty string is also skipped here,
                            // though its number is still used up.
                            if (exceptionClient != null && exceptionClient.length() > 0)
                            {
                                StringTokenizer st = new StringTokenizer(exceptionClient, "|");
                                if (st.countTokens() >= 2)
                                {
                                    exception.setExceptionStrings(st.nextToken());
                                    String client = st.nextToken();

                                    List clientNameAndIP = ARCserveUtil.extractClientNameIPAddress(client);
                                    client = ARCserveUtil.getClientNameAppendedWithIP(clientNameAndIP);
                                    exception.setClient(client);
                                    // Need to add client name
                                    //  from session exceptions.

                                    jobidAtts = new HashMap();
                                    jobidAtts.put("number", exception.getNumber());
                                    jobidAtts.put("exceptionId", exception.getExceptionId());

                                    // When the session has a client server other than null or the
                                    // literal text "null", that value replaces the client from the
                                    // exception line. It is split and rejoined the same way first.
                                    if ((sessionStats.getClientServer() != null) && (!sessionStats.getClientServer().equals("null")))
                                    {
                                        client = sessionStats.getClientServer();

                                        List sessionclientNameAndIP = ARCserveUtil.extractClientNameIPAddress(client);
                                        client = ARCserveUtil.getClientNameAppendedWithIP(sessionclientNameAndIP);

                                        jobidAtts.put("client", client);
                                    }
                                    else
                                    {
                                        jobidAtts.put("client", exception.getClient());
                                    }

                                    jobidAtts.put("message1", XMLUtil.cleanForUnicodeCharacters(exception.getMessage()));
                                    xml.writeEmptyElement("exception", jobidAtts);
                                }
                            }
                        }
                        sessionExceptions.saveSeqNum(seqNum);

                        xml.writeEndElement("exceptions");
                        xml.writeEndElement("session");
                    }
                }

                // The root element opened for this job is closed and the document ended before the
                // next job key is handled.
                xml.writeEndElement("arcServeSessions");
                xml.endDocument();
                m_Logger.info("*** Written Exceptions Xml for JOB: " + jobID);
                noFiles = false;
            }
        }
        return !noFiles;
    }
}
