package data.sys.backup.commvault;

import com.tektools.agent.shared.bu.BackupExceptionDO;
import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;

import data.sys.backup.BuModuleConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.Cmd_Hostname;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

/**
* This Class is Data Object representing an exception Object . This exception is retrieved from the Collectible
*/
public class CommVaultExceptionDO extends BackupExceptionDO implements BuModuleConstants{
    private static final long serialVersionUID = -5245103898341244224L;
    private Logger m_Logger = Logger.getLogger(CommVaultExceptionDO.class.getName());
    private String exceptionTime;
    private String jobid;
    private String client;
    private String exceptionLevel = "Client";
    private String groupName;


    /**
     * Get Value for the key field
     * 
     * @return always null
     */
    @Override
	public String getKey() {
        return null;
    }

    /**
     * Derived fields are filled only when the collectible supplied an exceptionTime; otherwise
     * client, severity, log file, server type and group name stay as populated.
     */
    @Override
	public DataModel populateFrom(TekObject obj) {
        DataModel dm = this.populate(true, obj); // populate from the collectible
        if (exceptionTime != null) {
            calculateExceptionTimeMS(exceptionTime);
            // Runs before appendClientIP, which must see the client name parsed from the message
            // or the local hostname fallback.
            getClient(message);

            client = BackupUtil.appendClientIP(client);
            setClient(client);
            setSeverity("1");
            setLogFileName("JobManager.log");
            setServerType("8");

            // Needs jobid already populated; it looks up the storage-policy name for this job.
            calculateSP(jobid);
        }

        return dm;
    }

    /**
     * Getter Method for exceptionTime Field; the exceptionTime is returned in milliseconds
     * as a String
     * 
     * @return String Value representing the exceptionTime in milliseconds
     */
    public String getExceptionTime() {
        return exceptionTime;
    }


    /**
     * Setter Method for the exceptionTime Field
     * 
     * @param exceptionTime
     *            a String Datatype representing the exceptionTime
     */
    public void setExceptionTime(String exceptionTime) {
        this.exceptionTime = exceptionTime;
    }


    /**
     * @return the jobid
     */
    public String getJobid() {
        return jobid;
    }


    /**
     * @param jobid
     *            the jobid to set
     */
    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    /**
     * Sets the exceptionTime Field by converting and Calculating the value passed as argument.
     * 
     * @param datetime
     *            the time String representing the exception Time, without the year
     */
    private void calculateExceptionTimeMS(String datetime) {

        // Stays "0" when there are fewer than two tokens or parsing fails, so exceptionTime
        // becomes "0" rather than null.
        String startTime = "0";

        if (datetime != null && !datetime.equalsIgnoreCase("")) // check to avoid null pointer exception
        {

            StringTokenizer st = new StringTokenizer(datetime);
            String dateString = null;
            String timeString = null;
            if (st.countTokens() >= 2) {
                dateString = st.nextToken();
                timeString = st.nextToken();
                int year = getCurrentYear();

                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

                try {
                    Date date = dateFormat.parse(dateString + "/" + year + " " + timeString);
                    long time = date.getTime(); // convert date to milliseconds

                    long timeNow = System.currentTimeMillis();

                    if (time > timeNow) {
                        year = year - 1;

                        date = dateFormat.parse(dateString + "/" + year + " " + timeString);
                        time = date.getTime();
                    }

                    setDate(dateString + "/" + year);
                    setTime(timeString);
                    startTime = Long.toString(time);
                    // 86400000 ms is one day; a time more than a day beyond now raises
                    // TTDateFormatError, which is not caught here.
                    if (Math.abs(time) - System.currentTimeMillis() > 86400000L) {
                        throw new TTDateFormatError("Invalid date format. dateTime : " + time + "; Current Time : "
                                + new Date(System.currentTimeMillis()).toString());
                    }
                } catch (ParseException pe) {
                    m_Logger.error(pe);
                }
            }

            // Overwrites the raw date text with milliseconds, so getExceptionTime returns
            // milliseconds after population.
            exceptionTime = startTime;

            m_Logger.info("calculateTime() exceptionTime: " + exceptionTime);
        }
    }

    /**
     * @return int representing the Current Year
     */
    private int getCurrentYear() {
        Calendar calen = Calendar.getInstance();
        long timeNow = System.currentTimeMillis();
        Date dat = new Date(timeNow);
        calen.setTime(dat);
        int year = calen.get(Calendar.YEAR);
        return year;
    }

    /**
     * This method extracts the client from the exceptionMessage and sets it to client Field
     * 
     * @param exceptionMessage
     *            a String representing exceptionMessage passed to the data Object
     */
    private void getClient(String exceptionMessage) {

        if (exceptionMessage != null) {
            m_Logger.info(".extractClient() exceptionMessage: " + exceptionMessage);
            if (exceptionMessage.indexOf("Client [") != -1 && exceptionMessage.indexOf("] Application") != -1) {

                // 8 is the length of "Client [", so the name between the brackets is taken, e.g.
                // "Client [srv1] Application" yields "srv1".
                client = exceptionMessage.substring(exceptionMessage.indexOf("Client [") + 8,
                        (exceptionMessage.indexOf("] Application"))).trim();
            } else {
                Cmd_Hostname hostname = new Cmd_Hostname();
                client = hostname.getHostname(); // fall back to the local hostname
                // A message with no client marker is treated as a server-level exception on the
                // local host.
                setExceptionLevel("Server");

            }


            // Cuts anything after a stray "]" left inside the extracted name.
            if (client.indexOf("]") != -1) {
                client = client.substring(0, client.indexOf("]")).trim();
            }

        }
    }

    public String getExceptionLevel() {
        return exceptionLevel;
    }


    public void setExceptionLevel(String exceptionLevel) {
        this.exceptionLevel = exceptionLevel;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    private void calculateSP(String jobid) {
        if (jobid != null && jobid.length() > 0) {
            Map jobToSP = null;
            DataPersistor dp = Module.getPersistorProvider().getDataPersistor("jobToSP");
            // The persisted map is read only when non-empty; the persistor is closed either way.
            if (dp.getSize() > 0) {
                jobToSP = (Map) dp.read();
            }
            dp.close();

            if (jobToSP != null) {
                Set keys = jobToSP.keySet();
                for (Iterator iter = keys.iterator(); iter.hasNext();) {
                    String jobId = (String) iter.next();
                    if (jobId.equals(jobid)) {
                        groupName = (String) jobToSP.get(jobId);
                        setGroupName(groupName);
                        m_Logger.info("calculateSP() setting SP name: " + groupName + " for Job id: " + jobid);
                    }
                }
            }

        }
    }
}
