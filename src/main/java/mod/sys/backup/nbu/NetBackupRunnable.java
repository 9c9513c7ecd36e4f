/*
 * Creating an instance reads the collection interval and the client version flag from NBU and at
 * once starts a thread named NBUConfiguration. Each pass of that thread runs every collector in a
 * fixed order and then sleeps for the interval. Order matters in two places: the class set is read
 * once and handed to both class collectors, and volume pools are gathered before the media list,
 * which receives their number to name map. stopNBUConfig clears the run flag and interrupts the
 * thread to end the loop.
 */
package mod.sys.backup.nbu;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * NetBackupRunnable class periodically gathers the non-realtime information related to the NetBackup software configuration
 */
public class NetBackupRunnable implements Runnable
{
    private Logger m_Logger = Logger.getLogger(NetBackupRunnable.class.getName());
    /**
     * The interval is in seconds, converted to milliseconds before sleeping; this default is
     * overwritten in the constructor.
     */
    private long m_NonRealtimeCollectionFreq = 86400;
    private boolean m_DoRun;
    private Thread m_ThreadRef = null;
	private boolean getClientVersion;

    public NetBackupRunnable()
    {
        m_NonRealtimeCollectionFreq = NBU.getNBUNonRealtimeInterval();
        m_DoRun = true;
		getClientVersion = NBU.getClientVersion();
        // The thread starts after getClientVersion is set, so its first pass takes the configured
        // clients path.
        m_ThreadRef = new Thread(this, "NBUConfiguration");
        m_ThreadRef.start();
    }

    @Override
    public void run()
    {
        // The flag is checked only between passes; a pass already running is not cut short by
        // clearing it.
        while (m_DoRun)
        {
        	m_Logger.info("Execution of NetBackup Configuration Thread started...");

            NBUCatalogWatcher cw = new NBUCatalogWatcher();
            cw.gatherConfigInfo();

            // One class set is read per pass and shared by the includes and info collectors below.
            Set classes = new NBUClasses().getClasses();

            NBUConfig config = new NBUConfig();
            config.gatherConfigInfo();

            NBUClassIncludes ci = new NBUClassIncludes(classes);
            ci.gatherClassIncludesInfo();

            NBUClassInfo cinfo = new NBUClassInfo(classes);
            cinfo.gatherClassInfo();

            NBUStorageTapeUnits stu = new NBUStorageTapeUnits();
            stu.gatherSTUInfo();

            NBUVolumePools vp = new NBUVolumePools();
            vp.gatherVolumePoolsInfo();

            // Depends on gatherVolumePoolsInfo having just filled the map; called earlier, the
            // media list would get an empty map.
            NBUMediaList ml = new NBUMediaList(vp.getMap());
            ml.gatherMediaListInfo();

            NBUMediaQuery mq = new NBUMediaQuery();
            mq.gatherMediaQueryInfo();

            NBUTapeDriveList td = new NBUTapeDriveList();
            // The drive list and its index to name mapping feed the cleaning list, which writes
            // the XML.
            NBUTapeCleaningList tp = new NBUTapeCleaningList(td.getDrives(), td.getIndexToDriveName());
            tp.buildXML();

            NBUClassClients cc = new NBUClassClients();
            // The flag read at construction chooses between the class clients and policy clients
            // paths for every pass.
            if(getClientVersion){

            cc.gatherClassClientsInfo();
            }
            else{
            	
            	cc.gatherPolicyClientsInfo();
            }
        	m_Logger.info("Execution of NetBackup Configuration Thread ended...");

            try
            {
                // Computed in long, so the default 86400 seconds gives 86,400,000 ms without
                // overflow.
                long sleepInterval = m_NonRealtimeCollectionFreq * 1000;
                m_Logger.info("Config thread about to sleep for: " + sleepInterval + " millisecs");
                Thread.sleep(sleepInterval);
            }
            catch (InterruptedException ie)
            {
                // Interrupt status is set again on this thread before break ends the loop, and
                // with it the thread.
                m_ThreadRef.interrupt();
                m_Logger.error(Thread.currentThread().getName() + " interrupted while waiting 10 seconds before " +
                        "next read was performed");
                break;
            }
        }
    }

    /**
     * Clears the loop flag, then interrupts so a sleeping thread wakes at once and exits through
     * the InterruptedException handler.
     */
    public void stopNBUConfig()
	{
		m_Logger.warn("Stopping NBUConfiguration Thread");
		m_DoRun = false;
		m_ThreadRef.interrupt();
		m_Logger.warn("NBUConfiguration Thread Stopped");
	}
}
