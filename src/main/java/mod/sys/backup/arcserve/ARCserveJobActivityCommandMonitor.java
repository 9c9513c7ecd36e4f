package mod.sys.backup.arcserve;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.agent.parser.cmd.CommandCallback;
import com.tektools.agent.parser.cmd.CommandParser;
import com.tektools.datamodel.Container;
import com.tektools.datamodel.GenericDataModel;
import com.tektools.datamodel.GenericTekObject;
import com.tektools.utils.os.OSUtils;

import data.sys.backup.BuModuleConstants;
import data.sys.backup.arcserve.ARCserveActivityContainer;
import data.sys.backup.arcserve.ARCserveBackupTypeDO;
import data.sys.backup.arcserve.ARCserveExceptionContainer;
import data.sys.backup.arcserve.ARCserveExceptionDO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * This class is used to track "Job Activity" from ArcServe.
 * We use command line utility "ca_dbmgr" to print job activity (ArcServe DB itself).
 * @see DataHandler_JobList_Generic
 */
public class ARCserveJobActivityCommandMonitor implements ARCserveMonitor, BuModuleConstants
{
    /**
     * Runs ca_dbmgr on a loop. The first pass looks back the configured number of days, and every
     * later pass looks back one day.
     */
    private static final String CMD_CADBMGR = "ca_dbmgr";
    private static final Logger m_Logger = Logger.getLogger(ARCserveJobActivityCommandMonitor.class.getName());
    private static final String CN = "ARCserveJobActivityCommandMonitor";

    private Thread m_ThreadRef;
    private GenericParserCallback m_Gpc;
    private GenericParserModule m_Gpm;
    private ParserMgr m_ParserMgr;
    private CommandCallback m_CmdCB_Cadbmgr;
    private String[] m_Cadbmgr_Params;
    private DataHandler_JobList_Generic m_DH_JobList;
    private String m_CmdDir;
    private int minLookBackDays;
    private String m_InstallDir = ArcServe.getArcInstallDir();

    public ARCserveJobActivityCommandMonitor(GenericParserCallback gpc, GenericParserModule gpm, ParserMgr parserMgr) throws ParserNotFoundException
    {
        // Get ARCserve command directory
        m_CmdDir = ArcServe.getCmdDir();
        // Get number of days to look back for job activity info
        minLookBackDays = ArcServe.getHidden_minLookBackDays();

        initialize(gpc, gpm, parserMgr);
    }

    public void run()
    {
        // Loops until interrupted, alternating an alive trap, a job list query and a sleep.
        String logPrefix = CN + ".run():";

        // Always remember our thread reference
        m_ThreadRef = Thread.currentThread();

        try
        {
            // The thread reference must be set first, or isThreadRunnable returns false and the
            // loop never runs.
            while (true == this.isThreadRunnable())
            {
                // Inform BUM
                BackupUtil.sendBackupMonitorAliveTrap();
                m_Logger.debug(logPrefix + " sent BU monitor alive trap");

                // Now go and do work
                if (this.isThreadRunnable())
                {
                    m_Logger.info(logPrefix + " Gathering job list for the past " + minLookBackDays + " days");
                    this.getJobListData();
                }
                // Now go sleep for the configured activity frequency
                int sleepInMs = ArcServe.getArcserveActivityFreqSecs() * 1000;
                m_Logger.info(logPrefix + " thread about to sleep for " + sleepInMs + " ms");
                Thread.sleep(sleepInMs);
                m_Logger.info(logPrefix + " thread woke up");
                
                // reset look back period to 1 day
                minLookBackDays = 1;
            }
        }
        catch (InterruptedException ie)
        {
            m_Logger.error(logPrefix + " thread interrupted");
            // Restores the interrupt flag so callers up the stack can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Raw output from ca_dbmgr is never persisted directly. Only the job list handler's containers
     * are, and it decides which ones.
     */
    public boolean canGPMPersistContainer(Callback cb)
    {
        boolean retVal = false;

        if (cb.equals(this.m_CmdCB_Cadbmgr))
        {
            // Callback is from cadbmgr command
            // Don't allow cadbmgr to persist
            // Send data out from jobList DataHandler
            retVal = false;
        }
        else
        {
            // Callback is from jobList DataHandler
            // Ask jobList DataHandler if it can persist the container
            retVal = m_DH_JobList.canGPMPersistContainer(cb);
        }
        return retVal;
    }

    /**
     * Interrupting the thread ends the run loop either during its sleep or at the next
     * isThreadRunnable check.
     */
    public void stopArcServe()
    {
        try
        {
            if (null != m_ThreadRef)
            {
                m_Logger.warn("Stopping ARCserveJobActivityCommandMonitor Thread");
                m_ThreadRef.interrupt();
            }
        }
        catch (Exception e)
        {
            m_Logger.info("Exception caught while trying to stop ARCserveJobActivityCommandMonitor thread " + e.getMessage());
            m_Logger.error(e);
        }

    }

    private void initialize(GenericParserCallback gpc, GenericParserModule gpm, ParserMgr parserMgr) throws ParserNotFoundException
    {
        this.m_Gpc = gpc;
        this.m_Gpm = gpm;
        this.m_ParserMgr = parserMgr;

        // Must be created before the data handlers, which receive this callback.
        this.m_CmdCB_Cadbmgr = this.m_ParserMgr.createCommandCallback(this.m_Gpc, "arcserve_cadbmgr");

        // On platforms other than Windows and Linux, m_DH_JobList stays null and
        // canGPMPersistContainer throws for any other callback.
        if (OSUtils.isOSType("win"))
        {
            this.m_DH_JobList = new DataHandler_JobList_Windows(this.m_Gpm, this.m_ParserMgr, this.m_CmdCB_Cadbmgr);
        }
        else if (OSUtils.isOSType("linux"))
        {
            this.m_DH_JobList = new DataHandler_JobList_Linux(this.m_Gpm, this.m_ParserMgr, this.m_CmdCB_Cadbmgr);
        }

        // Set up container map for job activity job detail container
        Map jobdetail_definitions = new HashMap();
        jobdetail_definitions.put(GenericDataModel.class, new Class[] { GenericTekObject.class });
        jobdetail_definitions.put(ARCserveBackupTypeDO.class, new Class[] { ARCserveBackupTypeDO.class});

        // Instantiate the container and set the container map
        Container jobdetail_container = new ARCserveActivityContainer();
        jobdetail_container.useDefinition(jobdetail_definitions);

        // Ask GenericParserModule to register this container
        this.m_Gpm.registerContainer(jobdetail_container);

        // Set up container map for job activity exception container
        Map exception_definitions = new HashMap();
        exception_definitions.put(ARCserveExceptionDO.class, new Class[] { ARCserveExceptionDO.class });

        // Instantiate the container and set the container map
        Container exception_container = new ARCserveExceptionContainer();
        exception_container.useDefinition(exception_definitions);

        // Ask GenericParserModule to register this container
        this.m_Gpm.registerContainer(exception_container);

    } // end initialize()

    /**
     * Sets up and fires the ca_dbmgr command that lists the jobs of the look back period.
     */
    private void getJobListData()
    {
        String logPrefix = CN + ".getJobListData():";

        // Construct the command for job list
        this.m_Cadbmgr_Params = new String[] { "-show", "jobs", "-last", Integer.toString(this.minLookBackDays), "days" };
        CommandParser cp = this.m_ParserMgr.getCommandParser(this.m_CmdCB_Cadbmgr);
        cp.setFileName(this.m_CmdDir + File.separator + CMD_CADBMGR);
        cp.setParams(this.m_Cadbmgr_Params);
        if (OSUtils.isOSType("linux"))
        {
            // On Linux, ca_dbmgr needs the install lib directory on LD_LIBRARY_PATH and BAB_HOME
            // set to the install directory.
            cp.setEnvs(new String[] {"@path.separator@LD_LIBRARY_PATH="+m_InstallDir+File.separator+"lib","@path.separator@BAB_HOME="+m_InstallDir});
        }
        // Start the parser for job
        this.m_ParserMgr.startParser(this.m_CmdCB_Cadbmgr);

        // Printing the parsed data
        if (m_Logger.isDebugEnabled())
        {
            m_Logger.debug(logPrefix + "   Printing data ");
            cp.printData(m_Logger.getEffectiveLevel().toInt(), "   ");
        }
    }

    /**
     * True only after run has started on a thread that has not been interrupted.
     */
    private boolean isThreadRunnable()
    {
        boolean retVal = false;

        if (null != this.m_ThreadRef)
        {
            if (false == m_ThreadRef.isInterrupted())
            {
                retVal = true;
            }
        }
        return retVal;
    }

}
