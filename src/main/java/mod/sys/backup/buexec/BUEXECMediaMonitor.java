package mod.sys.backup.buexec;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;

import data.sys.backup.BuModuleConstants;

import org.apache.log4j.Logger;

/**
 * Polls the BackupExec database in a loop, gathering media usage and then media info, forwarding
 * results through the generic parser and sleeping between passes until stopped or interrupted.
 */
public class BUEXECMediaMonitor implements Runnable, BUEXECConstants,  BuModuleConstants {

    private final static String CN = "BUEXECMediaMonitor";

    /** Logger **/
    private Logger m_Logger = Logger.getLogger(BUEXECMediaMonitor.class
            .getName());

    private Thread m_ThreadRef = null;

    private boolean m_DoRun = true;

    // Polling Interval to poll the BackupExec DB for Media Info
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
    private long m_LastPollTime_MediaInfo = 0;
    
    private long m_LastPollTime_MediaUsage = 0;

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
    public BUEXECMediaMonitor(GenericParserModule gpm, MockCallback mc,
            MockParser mp) {
        this.m_GPM = gpm;
        this.m_MockCallBack = mc;
        this.m_MockParser = mp;

        this.m_DBPollingIntervalSecs = Buexec
                .getBackupExecDBmediaPollingIntervalSecs();

    }

    /**
     *  Continuously polls for media usage and media information data.
     */
    public void run() {
        String logPrefix = "BUEXECMediaMonitor.run()->";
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

        BUEXECMediaGatherer buexecMediaGatherer = new BUEXECMediaGatherer(
                this.m_MockParser);

        while (m_DoRun) {
        	/* Time the Thread execution */
        	startTimeOfThread = System.currentTimeMillis();
        	
        	/** Get Media Usage data for this interval **/
            // 86400000 ms per day
            startTime = System.currentTimeMillis()
                    - (Buexec.getHidden_minLookBackDays() * 86400000L);
            endTime = System.currentTimeMillis();
            
            // On the first pass the stored poll time is read back so a restart continues from the
            // last saved end time; if none is stored (0), the window falls back to the look-back
            // days, e.g. 2 days gives now minus 172800000 ms.
            if (this.m_LastPollTime_MediaUsage == 0) // first run 
            {
                // Retrieve last end poll time
            	this.m_LastPollTime_MediaUsage = BUEXECUtil.getLastDBPollTime("bexecMediaUsage");
                 if (this.m_LastPollTime_MediaUsage != 0)
                     startTime = this.m_LastPollTime_MediaUsage;
            } else {
                // Each later pass starts exactly where the previous pass ended, so consecutive
                // windows meet with no gap between them.
                startTime = this.m_LastPollTime_MediaUsage;
            }

            retHandle =

            buexecMediaGatherer.gatherBuexecMediaTapeUsage(startTime, endTime);

            // Both records are forwarded after either gather, and the parser data is cleared
            // afterwards so the next gather does not resend the same rows.
            if (retHandle) {
                // tell the parser we're done with parsing data
                this.m_MockParser.setIsParserFinished(true);
                
                
                this.m_GPM.handleParsedData(this.m_MockCallBack, new String[] {
                        "mediaTapeUsage" });
                this.m_GPM.handleParsedData(this.m_MockCallBack, new String[] {
                        "mediaTapeInfo" });
                this.m_MockParser.removeAllData();
            }

            // Save end poll time      
            // The end time is saved only when the gather succeeded, so a failed window is
            // retried on the next pass.
            if (retHandle) {
                this.m_LastPollTime_MediaUsage = endTime;
                BUEXECUtil.setLastDBPollTime(endTime, "bexecMediaUsage");
            }
            
            m_Logger.info(logPrefix + " Completed execution  of Media usage data gatherer ");
            
            
        	/** Get Media Info data for this interval **/
            startTime = System.currentTimeMillis()
                    - (Buexec.getHidden_minLookBackDays() * 86400000L);
            endTime = System.currentTimeMillis();
            
            // Same restart rule as media usage, tracked under its own key so the two windows
            // advance independently.
            if (this.m_LastPollTime_MediaInfo == 0) // first run 
            {
                // Retrieve last end poll time
            	this.m_LastPollTime_MediaInfo = BUEXECUtil.getLastDBPollTime("bexecMediaInfo");
                 if (this.m_LastPollTime_MediaInfo != 0)
                     startTime = this.m_LastPollTime_MediaInfo;
            } else {
                startTime = this.m_LastPollTime_MediaInfo;
            }

            retHandle =

            buexecMediaGatherer.gatherBuexecMediaTapeInfo(startTime, endTime);

            if (retHandle) {
                // tell the parser we're done with parsing data
                this.m_MockParser.setIsParserFinished(true);
                this.m_GPM.handleParsedData(this.m_MockCallBack, new String[] {
                        "mediaTapeUsage" });
                this.m_GPM.handleParsedData(this.m_MockCallBack, new String[] {
                        "mediaTapeInfo" });
                this.m_MockParser.removeAllData();
            }

            // Save end poll time      
            if (retHandle) {
                this.m_LastPollTime_MediaInfo = endTime;
                BUEXECUtil.setLastDBPollTime(endTime, "bexecMediaInfo");
            }
            
            /* Time the Thread execution */ 
            endTimeOfThread = System.currentTimeMillis();
            
            m_Logger.info(logPrefix + " Completed execution  of Media Info data gatherer ");
            m_Logger.info(logPrefix + " Total execution time of thread "+ (endTimeOfThread - startTimeOfThread) + " ms");
            
            try {
                m_Logger.info(logPrefix + " Thread about to sleep for "+ (this.m_DBPollingIntervalSecs*1000) + " ms");
                // The interval is in seconds; a value of 0 makes the loop poll again with no
                // pause.
                Thread.sleep((this.m_DBPollingIntervalSecs*1000));
            } catch (InterruptedException e) {
                m_Logger.info(logPrefix + e.toString()) ;
                // Restores the interrupt flag before leaving so the owner of the thread can still
                // see the interrupt.
                Thread.currentThread().interrupt();
                return ; // stop execution because this thread was interrupted
            }
            m_Logger.info(logPrefix + " Thread woke up");
        }
    }

    /**
     * stop media monitor thread by setting boolean to false and interrupting m_ThreadRef
     */
    public void stopMediaMonitorThread(){
        String logPrefix = "BUEXECMediaMonitor.stopMediaMonitorThread()->";    
        m_Logger.info(logPrefix + " Stopping Media Monitor Thread");
        
        try {
            // The flag ends the loop after the current pass; the interrupt cuts short a sleep
            // already in progress. If run() has not started yet, m_ThreadRef is null and only the
            // flag takes effect.
            m_DoRun = false;
            if (m_ThreadRef != null) {
                m_Logger.info(logPrefix + " ThreadRef is not null. Will interrupt it");
                m_ThreadRef.interrupt();
            }
        } catch (Exception e) {
            m_Logger.info(logPrefix + " Exception caught while trying to stop Thread");
            m_Logger.info(e);
        }  
        
    }
}
