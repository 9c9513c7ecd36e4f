/*
 * Serves as the base for eSilo data gatherers and holds the parser module, callback, mock parser
 * and config that subclasses use. It keeps the last poll time in ESILO.DAT under the module path
 * as one line, "ACTIVITY_LAST_POLL_TIME=<milliseconds>". It reads that file, creating it with 0
 * when absent, and rewrites it with a nonzero time. Its default getData walks the configured
 * history one calendar day at a time, calling the subclass's gatherData for each day's window.
 */
package mod.sys.backup.esilo.datagatherers;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;

import data.sys.backup.esilo.datamodel.constants.ESiloModuleConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import mod.sys.backup.esilo.misc.ESiloConfigInfo;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.rollup.RangeCalculator;

public abstract class ESiloDataGatherer implements ESiloModuleConstants {

    // Classs Constants
    private static final String CLASS_NAME_PREFIX = "ESiloDataGatherer: ";
    // Logging Variables
    private static Logger m_Logger = Logger.getLogger(ESiloDataGatherer.class.getName());
    protected GenericParserModule m_GPM = null;
    protected MockCallback m_MockCallback = null;
    protected MockParser m_MockParser = null;
    protected ESiloConfigInfo m_ESiloConfigInfo = null;
    protected long m_LastPollTime;
    /**
     * Shared result flag: true when the latest gatherData call found data to hand off.
     */
    protected boolean m_retDataToHandle = false;

    public ESiloDataGatherer(GenericParserModule gpm, MockCallback mc, MockParser mp,
            ESiloConfigInfo eSiloConfigInfo) {
        m_GPM = gpm;
        m_MockCallback = mc;
        m_MockParser = mp;
        m_ESiloConfigInfo = eSiloConfigInfo;
    }

    /**
     * When the file is absent, writes it with timestamp 0 and returns "0". getLastPollTime then
     * reads that value as a first run.
     */
    private String createDatFile() {
        long defaultTimestamp = 0L;
        Long lastTimestamp = null;

        try {
            File datFile = new File(Module.getPath().getAbsolutePath() + File.separator + "ESILO.DAT");
            if (datFile.exists()) {
                m_Logger.info("File ESILO.DAT exists.");
            } else {
                FileWriter fileWriter = new FileWriter(datFile);
                m_Logger.info("File ESILO.DAT does NOT exist. Creating new file with default timestamp to go back (MILLISEC) --> " + defaultTimestamp);
                lastTimestamp = new Long(defaultTimestamp);
                fileWriter.write("ACTIVITY_LAST_POLL_TIME" + "=" + lastTimestamp.toString());
                fileWriter.close();
                m_Logger.info("Finished writing new activity dat file with default timestamp: " + lastTimestamp.toString());
            }
        } catch (IOException ioe) {
            m_Logger.error("IOException caught in createDatFiles()+ " + ioe);
            BackupUtil.sendBackupModuleDeviceStatusTrap(CLASS_NAME_PREFIX + "IOException caught");
        } catch (ConfigurationException cee) {
            m_Logger.error(cee);
            Module.redirectException(cee);
        }
        return lastTimestamp.toString();
    }

    /**
     * Splits the first line on "=" and takes the second token. For example,
     * "ACTIVITY_LAST_POLL_TIME=1600000000000" yields 1600000000000. A line without that prefix is
     * logged and leaves actTimestamp as the empty string, which Long.parseLong rejects with a
     * NumberFormatException.
     */
    public long getLastPollTime() throws Exception {
        String actTimestamp = "";
        File f = new File(Module.getPath().getAbsolutePath() + File.separator + "ESILO.DAT");
        if (f.exists()) {
            BufferedReader br = new BufferedReader(new FileReader(f));

            String line = br.readLine();
            m_Logger.error("File ESILO.DAT exists with line: " + line);

            if (line != null && line != "" && line.startsWith("ACTIVITY_LAST_POLL_TIME")) {
                StringTokenizer st = new StringTokenizer(line, "=");
                while (st.hasMoreTokens()) {
                    actTimestamp = st.nextToken();
                    actTimestamp = st.nextToken().trim();
                }
            } else {
                m_Logger.error("Bad entry in file ESILO.DAT --> " + line);
            }

            br.close();
        } else {
            m_Logger.error("File ESILO.DAT was not found. Creating File");
            actTimestamp = createDatFile();
        }
        return Long.parseLong(actTimestamp);
    }

    /**
     * Overwrites the file only when it already exists and the time is nonzero. A poll that found
     * no rows therefore keeps the previous time.
     */
    public static void updateActivityDatFile(long maxTimeStamp) {
        try {
            File datFile = new File(Module.getPath().getAbsolutePath() + File.separator + "ESILO.DAT");
            m_Logger.info(" maxTimeStamp = " + maxTimeStamp);
            if (!datFile.exists() || maxTimeStamp == 0) {
                m_Logger.info("Either file ESILO.DAT not found or maxTimeStamp was zero.");
            } else {
                FileWriter fileWriter = new FileWriter(datFile);
                Long timestampValue = new Long(maxTimeStamp);
                fileWriter.write("ACTIVITY_LAST_POLL_TIME" + "=" + timestampValue.toString());
                fileWriter.close();
                m_Logger.info("Finished updating  ESILO.DAT file with timestamp: " + timestampValue.toString());
            }
        } catch (IOException ioe) {
            m_Logger.error("IOException caught in createDatFiles()+ " + ioe);
        }
    }

    /**
     * The history level is subtracted from the current time in milliseconds, giving the oldest
     * instant to fetch. RangeCalculator.getDayCount returns the number of days to walk and the
     * starting year, month, week and day of year. Any entry it omits stays 0.
     */
    public boolean getData() throws Exception {
        String METHOD_NAME = "getData";

        int currentYear = 0;
        int currentMonth = 0;
        int currentWeekOfYear = 0;
        int currentDayOfYear = 0;
        boolean isLastIteration = false;

        long endTime = System.currentTimeMillis();
        long range = m_ESiloConfigInfo.getHistoryLevel();
        long startTime = endTime - range;

        //Calculate the start dates with respect to the end dates.
        //In order to calc in iterate we need to know the number of loops for each section
        //(i.e. days, months and years)
        List timestamps = new ArrayList();

        timestamps.add(new Long(startTime));
        timestamps.add(new Long(endTime));
        Hashtable param = RangeCalculator.getDayCount(timestamps);
        int loopCount = ((Integer) param.get("loopCount")).intValue();
        if (param.get("currentYear") != null) {
            currentYear = ((Integer) param.get("currentYear")).intValue();
        }
        if (param.get("currentMonth") != null) {
            currentMonth = ((Integer) param.get("currentMonth")).intValue();
        }
        if (param.get("currentWeekOfYear") != null) {
            currentWeekOfYear = ((Integer) param.get("currentWeekOfYear")).intValue();
        }
        if (param.get("currentDayOfYear") != null) {
            currentDayOfYear = ((Integer) param.get("currentDayOfYear")).intValue();
        }

        long from = 0;
        long to = 0;
        long[] dayRange = null;
        
        
        for (int i = 0; i < loopCount; i++) {

            dayRange = null;
            
            dayRange = RangeCalculator.getDayRange(currentYear, currentDayOfYear);
            // One millisecond is taken off the day's lower bound because gatherData's query
            // excludes its start time. Without it, a report ending exactly on that bound would be
            // skipped.
            from = dayRange[0] - 1;
            to = dayRange[1];

            String msg = " About to get Data for period between " + new Date(from) + " and " + new Date(to);
            m_Logger.debug(CLASS_NAME_PREFIX + msg);

            // Each day's result replaces the flag, so the value returned is the one from the final
            // day.
            m_retDataToHandle = gatherData(from, to);
            m_Logger.info(CLASS_NAME_PREFIX + "m_retDataToHandle #5 ********** = " + m_retDataToHandle);

            currentDayOfYear++;

            // roll over to the next year once past its last day
            Calendar cal = Calendar.getInstance();
            // The month index 1 only picks a date inside currentYear. The day-of-year maximum is
            // 366 for 2020, so after day 366 of 2020 the walk continues at day 1 of 2021.
            cal.set(currentYear, 1, 1, 0, 0, 0);
            int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
            if ((currentDayOfYear) == (noOfDays + 1)) {
                currentDayOfYear = 1;
                currentYear++;
            }

        }
        return m_retDataToHandle;
    }

    /**
     * Subclasses fetch and hand off the data for the given window and return whether any was
     * found.
     */
    public abstract boolean gatherData(long startTime, long endTime);
}
