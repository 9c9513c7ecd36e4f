package mod.sys.backup.buexec;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;

import data.sys.backup.BuModuleConstants;

import org.apache.log4j.Logger;

/**
 * Polls the BackupExec database in a loop for missed jobs and forwards them through the generic
 * parser between sleeps.
 */
public class BUEXECMissedJobsMonitor implements Runnable, BUEXECConstants,
        BuModuleConstants {

    private final static String CN = "BUEXECMissedJobsMonitor";

    /** Logger **/
    private Logger m_Logger = Logger.getLogger(BUEXECMissedJobsMonitor.class
            .getName());

    private Thread m_ThreadRef = null;

    private boolean m_DoRun = true;

    // Polling Interval to poll the BackupExec DB for missed jobs info
    private long m_DBPollingIntervalSecs = 0;

    // reference to the Generic Parser Module. Used for forwarding parsed data
    // when done
    private GenericParserModule m_GPM;

    // reference to the callback object into the Generic Parser Module. Used for
    // forwarding parsed data when done
    private MockCallback m_MockCallBack;

    // BUEXEC-specific parser
    private MockParser m_MockParser;

    // last end poll time
    private long m_LastPollTime = 0;

    /**
     * set all references passed by the BUEXEC module. Set polling interval from
     * the Buexec settings
     * 
     * @param gpm
     *            Generic Parser module
     * @param mc
     *            MockCallback
     * @param mp
     *            BUEXEC-specific parser
     */
    public BUEXECMissedJobsMonitor(GenericParserModule gpm, MockCallback mc,
            MockParser mp) {
        this.m_GPM = gpm;
        this.m_MockCallBack = mc;
        this.m_MockParser = mp;

        this.m_DBPollingIntervalSecs = Buexec
                .getbackupExecDBMissedJobsPollingIntervalSecs();

    }

    /**
     * Continuously polls for missed jobs info
     */
    public void run() {
        String logPrefix = "BUEXECMissedJobsMonitor.run()->";
        m_ThreadRef = Thread.currentThread();

        /**
         * startTime and endTime are to define the time period during which data
         * is collected from BE DB. in MS
         */
        long startTime;
        long endTime;
        long startTimeOfThread;
        long endTimeOfThread;
        boolean retHandle;

        BUEXECMissedJobsGatherer buexecMissedJobsGatherer = new BUEXECMissedJobsGatherer(
                this.m_MockParser);

        while (m_DoRun) {
            /* Time the Thread execution */
            startTimeOfThread = System.currentTimeMillis();
            // 86400000 ms per day
            startTime = System.currentTimeMillis()
                    - (Buexec.getHidden_minLookBackDays() * 86400000L);
            endTime = System.currentTimeMillis();

            // get latest start time of poll            
            if (this.m_LastPollTime == 0) // first run 
            { 
                // Retrieve last end poll time
                this.m_LastPollTime = BUEXECUtil
                        .getLastDBPollTime("bexecMissedJobs");
                if (this.m_LastPollTime != 0)
                    startTime = this.m_LastPollTime;
            } else {
                // Each later pass starts at the previous end, and the query treats the end as
                // exclusive, so windows meet without overlap.
                startTime = this.m_LastPollTime;
            }

            retHandle =

            buexecMissedJobsGatherer.gatherMissedJobsData(startTime, endTime);

            // Clears the parser only after forwarding, so each batch is sent exactly once.
            if (retHandle) {
                // tell the parser we're done with parsing data
                this.m_MockParser.setIsParserFinished(true);
                this.m_GPM.handleParsedData(this.m_MockCallBack, new String[] {
                        "missedJobInfo" });
                this.m_GPM.handleParsedData(this.m_MockCallBack, new String[] {
                        "missedJobExceptionInfo" });
                this.m_MockParser.removeAllData();
            }

            // update last poll time      
            // The saved time advances only when the gather succeeded, so a failed window is
            // retried on the next pass.
            if (retHandle) {
                this.m_LastPollTime = endTime;
                BUEXECUtil.setLastDBPollTime(endTime,
                        "bexecMissedJobs");
            }

            /* Time the Thread execution */
            endTimeOfThread = System.currentTimeMillis();
            m_Logger.info(logPrefix + " Total execution time of thread "
                    + (endTimeOfThread - startTimeOfThread) + " ms");

            try {
                m_Logger.info(logPrefix + " Thread about to sleep for "
                        + (this.m_DBPollingIntervalSecs * 1000) + " ms");

                Thread.sleep((this.m_DBPollingIntervalSecs * 1000));
            } catch (InterruptedException e) {
                m_Logger.info(logPrefix + e.toString());
                // Restores the interrupt flag so the thread's owner still sees the interrupt.
                Thread.currentThread().interrupt();
                return; // stop execution because this thread was interrupted
            }
            m_Logger.info(logPrefix + " Thread woke up");
        }
    }

    /**
     * stop MissedJobs monitor thread by setting boolean to false and
     * interrupting m_ThreadRef
     */
    public void stopMissedJobsMonitorThread() {
        String logPrefix = "BUEXECMissedJobsMonitor.stopMissedJobsMonitorThread()->";
        m_Logger.info(logPrefix + " Stopping MissedJobs Monitor Thread");

        try {
            // The flag stops the loop after the current pass, and the interrupt wakes a sleeping
            // thread. Before run() starts, m_ThreadRef is null and only the flag is set.
            m_DoRun = false;
            if (m_ThreadRef != null) {
                m_Logger
                        .info(logPrefix
                                + " ThreadRef is not null. Will interrupt it");
                m_ThreadRef.interrupt();
            }
        } catch (Exception e) {
            m_Logger.info(logPrefix
                    + " Exception caught while trying to stop Thread");
            m_Logger.info(e);
        }

    }
}
