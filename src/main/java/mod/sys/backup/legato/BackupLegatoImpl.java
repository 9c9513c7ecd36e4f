/*
 * Collects status from a backup server's command-line tools and turns it into saved XML and parsed
 * records. One path runs `mminfo` with fixed-width report formats. The reports are cut back into
 * fields by character offset: save sets by `exec_saveSetInfo`, volumes by `parseMediaUsageInfo`
 * then `parseMediaInfo`, incomplete save sets by `getIncompletorErrorSaveSet`. A second path,
 * `getResInfo`, reads resource settings either through an OS-specific `nsradmin` parser or from a
 * temporary copy of the resource file. The `get*Info(File)` methods write that copy out as XML.
 * Parsing progress for logs and query times is persisted between runs, so each run reads only what
 * came after the previous one.
 */
package mod.sys.backup.legato;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.text.TextPersistor;
import com.tektools.utils.ExternalCommand;
import com.tektools.utils.os.OSUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.GeneralStorageProfilerXmlSerializer;
import mod.sys.backup.util.OutputFileBackupHelper;
import mod.sys.backup.util.OutputFileUtil;
import mod.sys.backup.util.Writer;
import mod.sys.backup.util.XMLUtil;

import org.apache.log4j.Logger;

public class BackupLegatoImpl implements BackupInterface, DbFieldNames,
  Legato, LegatoLogConstants, BackupConstants {

    private static Logger m_logger = Logger.getLogger(BackupLegatoImpl.class.getName());
	private final String CN = "BackupLegatoImpl";
	// Opertions to backup res file as a last resort
	protected final static String _FILENAME_NSR_RES_ = "nsr.res";
	/**
	 * XML element names for the set and the item built by `getBackupDBInfo`.
	 */
	public final static String _TAG_MMDBINFOSET_ = "mmdbinfo_set";
    public final static String _TAG_MMDBINFO_ = "mmdbinfo";
	/**
	 * Bare executable name. The constructor and the static media readers join it to the server's
	 * bin directory to form the full command path.
	 */
	public final static String _CMD_MMINFO_ = "mminfo"; 
	//OperationsBacupHelpers start
	private static OutputFileBackupHelper ssetBuHelper_ = new OutputFileBackupHelper("lgtsset.out");
	/**
	 * One helper per XML output file; each `get*Info` method calls its helper's
	 * `backUpIfRequired(70, 5)` right after writing that file. The media helper is the exception:
	 * `getJukeboxInfo` builds it locally.
	 */
	private static OutputFileBackupHelper backupDBBuHelper_ = new OutputFileBackupHelper("lgtbackupdb.out");
	private static OutputFileBackupHelper poolBuHelper_ = new OutputFileBackupHelper("lgtpool.out");
	private static OutputFileBackupHelper scheduleBuHelper_ = new OutputFileBackupHelper("lgtschedule.out");
	private static OutputFileBackupHelper clientBuHelper_ = new OutputFileBackupHelper("lgtclient.out");
	private static OutputFileBackupHelper deviceBuHelper_ = new OutputFileBackupHelper("lgtdevice.out");
	private static OutputFileBackupHelper directiveBuHelper_ = new OutputFileBackupHelper("lgtdirective.out");
	private static OutputFileBackupHelper groupBuHelper_ = new OutputFileBackupHelper("lgtgroup.out");
	private static OutputFileBackupHelper versionBuHelper_ = new OutputFileBackupHelper("lgtversion.out");
	//OperationsBacupHelpers end
    private static File logDir_ = null;
    /**
     * Created by the constructor over the log directory. It carries the save-set start time, the
     * line offsets for the `messages` and daemon logs, and the daemon files still to parse.
     * `checkFailure` persists it with `writeToDisk`.
     */
    private LogParsingStatus logParsingStatus_;
    private long lastTimeQuery_;
    private String mminfo;
    /**
     * Static, so every instance and thread shares this one token list and the read position
     * `curPointer_` used by `nextToken`, `pushbackToken` and `hasMoreTokens`.
     */
    public static Vector tokens_ = new Vector();
    private static int curPointer_ = 0;
    /**
     * True when no saved status existed at construction, or when `readFromDisk` returned true.
     * `checkFailure` passes it to the `messages` parser and then clears it for the rest of the
     * object's life.
     */
    private boolean firstTimeMessageParsing = false;
    protected LegatoNsradminParser resInfoCmdParser = null;
    /**
     * Default window in days used by `getLastTimestamp` when no time is persisted. It is static,
     * so static callers see 3 until a constructor replaces it with the configured value.
     */
    private static int minLookBackMMinfoDays = 3;
    /**
     * A count of seconds, not days. `getMediaUsageInput` multiplies it by 1000 and never queries
     * further back than that many seconds before now.
     */
    private static int hidden_maxLastInProgressDays = 864000;
    /**
     * Base names passed to `OutputFileUtil.write2Harddrive`; each matches the file name given to
     * the corresponding backup helper above, without the `.out` suffix.
     */
    public static final String LEG_CLIENT_INFO_XML_FILE = "lgtclient";
    public static final String LEG_DEVICE_INFO_XML_FILE = "lgtdevice";
    public static final String LEG_POOL_INFO_XML_FILE = "lgtpool";
    public static final String LEG_BU_MEDIA_INFO_XML_FILE = "lgtmedia";
    public static final String LEG_BU_MEDIA_DB_INFO_XML_FILE = "lgtbackupdb";    
    public static final String LEG_SCHEDULE_INFO_XML_FILE = "lgtschedule";
    public static final String LEG_DIRECTIVE_INFO_XML_FILE = "lgtdirective";    
    public static final String LEG_GROUP_INFO_XML_FILE = "lgtgroup";
    public static final String LEG_VERSION_INFO_XML_FILE = "lgtversion";
    /**
     * Set when an `nsradmin` line ends in `version: \`, meaning the value continues on the next
     * line. Cleared once that next line is appended.
     */
    private boolean requiresAddionalLineParsing = false;
    /**
     * Accumulates every line that contains the version, plus its continuation line. It is an
     * outer-instance field that nothing resets, so text from earlier `getVersion` calls stays in
     * it.
     */
    private StringBuffer versionInformation = new StringBuffer();

    /**
     * Class dealing with Getting Legato Network device's version information
     */
    private class LegatoVersionCommand extends ExternalCommand {
        /**
         * Stays empty until a complete version line has been seen in the command's output.
         */
        private String version = "";

        private LegatoVersionCommand(String cmd) {
            super(new File(LegatoAgent.getLegatoNsradminDir(), 
                "nsradmin").getAbsolutePath(), new String[] { "-i", cmd });
        }

        /**
         * Called for each output line. For example, `version: \` followed by `NetWorker 7.4...`
         * gives `version` the value `NetWorker 7.4...`, and a single line `version: X` gives `X`.
         */
        protected void parseStdin(String line) {
            // The continuation marker is dropped before the line is appended. The remaining
            // `version:` part is added by the next check.
            if (line.indexOf("version: \\") != -1) {
                requiresAddionalLineParsing = true;
                line = line.substring(0, line.indexOf("\\"));
            }
            if (line.indexOf("version:") != -1) {
                versionInformation.append(line);
            }
            
            // A continuation line has no `version:` of its own, so it is appended only while the
            // flag is set, and only once.
            if (line.indexOf("version:") == -1 && requiresAddionalLineParsing) {
                versionInformation.append(line);
                requiresAddionalLineParsing = false;
            }
            
            // The version is extracted only when no continuation is pending. It takes the text
            // after the first `version:` (8 characters) in the buffer, trimmed.
            if (!requiresAddionalLineParsing && 
               (versionInformation.indexOf("version:") != -1)) {
                version = versionInformation.substring(versionInformation.
                  indexOf("version:") + 8).trim();
            }
        }
        public String getVersion() {
            return version;
        }
    }

    /**
     * Maps report column headers to character widths. For example, `volume` is 24, the same width
     * as `volume(24)` in the save-set report format.
     */
    static public final Hashtable fieldWidth_ = 
      new Hashtable();
    static {
        fieldWidth_.put("volume", new Integer(24));
        fieldWidth_.put("written", new Integer(7));
        fieldWidth_.put("(%)", new Integer(5));
        fieldWidth_.put("expires", new Integer(10));
        fieldWidth_.put("read", new Integer(8));
        fieldWidth_.put("mounts", new Integer(6));
        fieldWidth_.put("capacity", new Integer(10));
    }

    /**
     * Sets up the command path, log directory and parse status, and reads the configured look-back
     * limits. Any exception is logged and trapped rather than thrown, so the object is still
     * created, possibly with some fields unset.
     */
    public BackupLegatoImpl() {
        try {
            String dirStr = LegatoAgent.getLegatoLogDir();
            // On Windows the `mminfo` path is wrapped in double quotes. Other systems use the bare
            // path.
            if (OSUtils.isOSType("win"))
                mminfo = "\"" + LegatoAgent.getLegatoBinDir() + File.separator 
                  + _CMD_MMINFO_ + "\"";
            else
                mminfo = LegatoAgent.getLegatoBinDir() + File.separator 
                  + _CMD_MMINFO_;
            // Without a configured log directory, the current working directory is used.
            if (dirStr != null) {
                logDir_ = new File(dirStr);
            } else {
                logDir_ = new File(".");
            }
            logParsingStatus_ = new LogParsingStatus(logDir_);

            TextPersistor ps = Module.getPersistorProvider().
              getTextPersistor("status");
            // An empty `status` store means there is no earlier run to resume from, so message
            // parsing is treated as a first pass.
            if (ps.getSize() > 0) {
                firstTimeMessageParsing = logParsingStatus_.readFromDisk();
                m_logger.info("BackupLegatoImpl.constr() " + 
                  "firstTimeMessageParsing: " + firstTimeMessageParsing);
            } else {
                firstTimeMessageParsing = true;
            }

            ps.close();
            // These overwrite static fields. Every instance and the static media methods share the
            // values last loaded here.
            minLookBackMMinfoDays = LegatoAgent.getHidden_minLookBackMMinfoDays();
            m_logger.info("BackupLegatoImpl Min Look Backup for MMinfo " + 
              "days is " + minLookBackMMinfoDays);
            hidden_maxLastInProgressDays = LegatoAgent.
              getHidden_maxTimeToGoBackForInProgressJobs();
            m_logger.info("BackupLegatoImpl Max Time to go back For " +
              "Media is " + hidden_maxLastInProgressDays + " seconds ");
        } catch (Exception exception) {
            m_logger.info("BackupLegatoImpl.cstr() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
                 "BackupLegatoImpl Exception caught");
        }
    }

    /**
     * Lists save sets created since the last recorded save-set time. It returns a reader over the
     * command's standard output, or null if building or starting the command failed.
     */
    public Reader getSaveSetInput() throws IOException {
        try {
            String[] cmd = new String[5];
            cmd[0] = mminfo;
            cmd[1] = "-r"; 
            // The widths in this format define the fixed columns that `exec_saveSetInfo` cuts:
            // 24+16+12+12+48+20+48+20+10, with the group taking whatever follows offset 210.
            cmd[2] = "volume(24),ssid(16),level(12),sumsize(12),name" + 
              "(48),sscreate(20),client(48),sscomp(20),ssflags(10),group(32)";
            cmd[3] = "-t"; 
            // A stored time of 0 would become the epoch, making the `-t` filter cover all history.
            long lastTime = logParsingStatus_.getLastSaveSetTime();
            Date date = new Date();
            date.setTime(lastTime);
            // A four-digit year is used here. The media-usage query uses a two-digit year.
            SimpleDateFormat formatter = new SimpleDateFormat(
              "MM/dd/yyyy HH:mm:ss");
            String formatedDateStr = formatter.format(date);
            cmd[4] = formatedDateStr;
            Reader r = executeCmd(cmd);
            return r;
        } catch (Exception exception) {
            m_logger.info("BackupLegatoImpl.getSaveSetInput() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
               "BackupLegatoImpl.getSaveSetInput() Exception caught");
            m_logger.info("BackupLegatoImpl.getSaveSetInput() Can not " +
              "execute mminfo -r");
            return null;
        }
    }

    /**
     * Produces the long-form `-S` listing since the last save-set time. This is the key/value text
     * that `getIncompletorErrorSaveSet` reads.
     */
    public Reader getDebugSaveSet() throws IOException {
        try {
            String[] cmd = new String[4];
            cmd[0] = mminfo;
            cmd[1] = "-S"; 
            cmd[2] = "-t"; 
            long lastTime = logParsingStatus_.getLastSaveSetTime();
            Date date = new Date();
            date.setTime(lastTime);
            SimpleDateFormat formatter = new SimpleDateFormat(
              "MM/dd/yyyy HH:mm:ss");
            String formatedDateStr = formatter.format(date);
            cmd[3] = formatedDateStr;
            Reader r = executeCmd(cmd);
            return r;
        } catch (Exception exception) {
            m_logger.info("BackupLegatoImpl.getDebugSaveSet() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
	           "BackupLegatoImpl.getDebugSaveSet() Exception caught");
            return null;
        }
    }

    /**
     * The same fixed-width save-set report as the no-argument version, restricted by `-q
     * ssid=<ssid>` to one save set and still bounded by the last save-set time.
     */
    public Reader getSaveSetInput(String ssid) throws IOException {
        String[] cmd = new String[7];
        try {
            cmd[0] = mminfo;
            cmd[1] = "-q"; 
            cmd[2] = "ssid=" + ssid;
            cmd[3] = "-r"; 
            cmd[4] = "volume(24),ssid(16),level(12),sumsize(12),name" + 
              "(48),sscreate(20),client(48),sscomp(20),ssflags(10),group(32)";
            cmd[5] = "-t"; 
            long lastTime = logParsingStatus_.getLastSaveSetTime();
            Date date = new Date();
            date.setTime(lastTime);
            SimpleDateFormat formatter = new SimpleDateFormat(
              "MM/dd/yyyy HH:mm:ss");
            String formatedDateStr = formatter.format(date);
            cmd[6] = formatedDateStr;
            Reader r = executeCmd(cmd);
            return r;
        } catch (Exception exception) {
            m_logger.info("BackupLegatoImpl.getSaveSetInput() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
               "BackupLegatoImpl.getSaveSetInput() Exception caught");
            m_logger.info("BackupLegatoImpl.getSaveSetInput() can not " +
              "execute mminfo -r");
            return null;
        }
    }

    /**
     * Opens a local file, such as saved command output, in place of running a command. The caller
     * must close the returned reader.
     */
    public Reader getInput(String filename) throws IOException {
        File f = new File(filename);
        FileReader fr = new FileReader(f);
        return fr;
    }

    /**
     * File-based counterpart of the static `getMediaInfoInput()`, with the same ownership rule for
     * the returned reader.
     */
    protected Reader getMediaInfoInput(String filename) throws IOException {
        File f = new File(filename);
        FileReader fr = new FileReader(f);
        return fr;
    }

    /**
     * Static, so it builds the `mminfo` path itself instead of using the instance field. It
     * returns volume-level rows for all volumes with no time filter, or null on failure.
     */
    public static Reader getMediaInfoInput() throws IOException {
        try {
            String[] cmd = new String[4];

            if (OSUtils.isOSType("win"))
                cmd[0] = "\"" + LegatoAgent.getLegatoBinDir() 
                  + File.separator + _CMD_MMINFO_ + "\"";
            else
                cmd[0] = LegatoAgent.getLegatoBinDir() 
                  + File.separator + _CMD_MMINFO_; 

            // `-a` with `-r` yields one row per volume. This format has no save-set columns, so
            // `parseMediaInfo` leaves ssid, client and name empty.
            cmd[1] = "-a";
            cmd[2] = "-r";
            // Column offsets used by both media parsers: volume 0, volid 50, family 100, barcode
            // 110, type 160, capacity 185, written 210, read 235, %used 260, pool 280, olabel 320,
            // mounts 345, volretent 365, location 390, state 440, volaccess 460.
            cmd[3] = "volume(50), volid(50), family(10), barcode(50), type" +
              "(25), capacity" +
              "(25), written" +
              "(25), read" +
              "(25),  %used(20), pool" +
              "(40), olabel(25), mounts" +
              "(20), volretent(25),location(50)" + 
              ",state(20),volaccess(25)";

            Reader r = executeCmd(cmd);
            return r;
        } catch (Exception exception) {
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
               "BackupLegatoImpl.getMediaInfoInput() Exception caught");
            m_logger.info("BackupLegatoImpl.getMediaInfoInput() Can not " +
              "execute the mminfo -m");
            return null;
        }
    }
    
	public static Reader getMediaUsageInput() throws IOException {
		try {
			String[] cmd = new String[6];

			if (OSUtils.isOSType("win"))
				cmd[0] = "\"" + LegatoAgent.getLegatoBinDir() 
                    + File.separator + _CMD_MMINFO_ + "\"";
			else
				cmd[0] = LegatoAgent.getLegatoBinDir() + File.separator + 
                    _CMD_MMINFO_; 

		    // `-av` yields one row per volume and save-set pair. The format below therefore adds
		    // sumflags, sumsize, ssid, client, group and name after volaccess.
		    cmd[1] = "-av";
		    cmd[2] = "-r";
            // The added columns continue the offsets: sumflags 485, sumsize 491, ssid 499, client
            // 539, group 589, name 639 to end of line.
            cmd[3] = "volume(50), volid(50), family(10), barcode(50), type" +
              "(25), capacity" +
              "(25), written" +
              "(25), read" +
              "(25),  %used(20), pool" +
              "(40), olabel(25), mounts" +
              "(20), volretent(25),location(50)" + 
              ",state(20),volaccess(25)," + 
              "sumflags(6),sumsize(8),ssid(40),client(50),group(50),name(45)";
            // One minute is subtracted from the saved start, so rows written close to the previous
            // run are read again instead of being missed.
            long timestamp = getLastTimestamp("LGTmediausage")- 60000;
            long currentTime = System.currentTimeMillis();
            // The window is widened to at least `minLookbackTime()` milliseconds. For example, a
            // saved 10:00:00 minus one minute gives 09:59:00. At 10:05:00 with a one-hour minimum
            // the 6-minute gap is too small, so 09:05:00 is used.
            timestamp = ((currentTime - timestamp) > LegatoLogMonitor.
              minLookbackTime())? timestamp:(currentTime -LegatoLogMonitor.
              minLookbackTime());
            // The lower bound: the start is never earlier than `hidden_maxLastInProgressDays`
            // seconds before now, whatever the persisted time.
            long minTimestamp = 
              (currentTime - hidden_maxLastInProgressDays * 1000L);
            // Never look back further than hidden_maxLastInProgressDays
            // seconds
            if (timestamp < minTimestamp) timestamp = minTimestamp;
            m_logger.info("BackupLegatoImpl.getMediaUsageInput()..timestamp " + 
              "passed to mminfo cmd = " + timestamp);
            // A two-digit year is used, unlike the four-digit one in the save-set queries.
            SimpleDateFormat dateFormat = 
            new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            Date date = new Date(timestamp);
            StringBuffer sb1 = new StringBuffer(20);
            StringBuffer sb = dateFormat.format(date, sb1, new FieldPosition(0));
            String tOption = sb.toString();
            cmd[4] = "-t";
            cmd[5] = tOption;
            m_logger.info("BackupLegatoImpl.getMediaUsageInput() timestamp" +
              " string passed to mminfo = " + tOption);
            Reader r = executeCmd(cmd);
            // The saved time is taken after the command is started, not after its output is read.
            // The next call's window begins from this moment, minus the one-minute overlap.
            String nextExecutionTime = String.valueOf(System.currentTimeMillis());
            saveExecutionTime("LGTmediausage", nextExecutionTime);
            m_logger.info("BackupLegatoImpl.getMediaUsageInput()..Saved " +
              "timestamp to dat file Timestamp = " + nextExecutionTime);
            return r;
        } catch (Exception exception) {
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
               "BackupLegatoImpl.getMediaUsageInput() Exception caught");
            m_logger.info("BackupLegatoImpl.getMediaUsageInput() " +
              "Can not execute the mminfo -m");
            return null;
        }
    }

    /**
     * Builds one map of media records keyed by volume name plus ssid. Usage rows are parsed first
     * and plain volume rows second. Static and synchronized, so concurrent callers run these
     * commands and the persisted-time update one at a time.
     */
    public static synchronized Map getMediaInfo() {
        Reader rd1 = null;
        Reader rd2 = null;
        Map medias = new HashMap();

        try {
        	// The usage query must run before the plain query. A volume row has an empty ssid, so
        	// its key is the bare volume name, and it can only replace an earlier record with that
        	// same key.
        	rd1=getMediaUsageInput();
        	medias = parseMediaUsageInfo(rd1, medias);
        	rd2 = getMediaInfoInput();
            medias = parseMediaInfo(rd2, medias);
        } catch(Exception exception) {
            m_logger.warn("BackupLegatoImpl.getMediaInfo() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
               "BackupLegatoImpl.getMediaInfo() Exception caught");
        } finally {
			// Both readers are closed here whichever step failed. A close failure is logged and
			// does not hide the map built so far.
			if (rd1 != null) {
				try {
                    rd1.close();
				} catch (Exception e1) {
                    m_logger.warn("BackupLegatoImpl.getMediaInfo() " + 
                      "Exception caught");
                    m_logger.error(e1, e1);
				}
			}
            if (rd2 != null) {
                try {
                    rd2.close();
                } catch (Exception e1) {
                    m_logger.warn("BackupLegatoImpl.getMediaInfo() " + 
                      "Exception caught");
                    m_logger.error(e1, e1);
                }
            }
        }
        return medias;
    }
    
    /**
     * Safe to call before `getResInfo`. It does nothing when no command parser has been created.
     */
    public void stop() {
        if (resInfoCmdParser!=null)
            resInfoCmdParser.stopExec();
    }

    /**
     * Gathers every resource type. Windows uses `Win_nsradmin`; the listed Unix systems use
     * `Sun_nsradmin`; any other OS falls back to parsing a local copy of the resource file. Each
     * step logs its own failure without stopping the steps after it.
     */
    public void getResInfo() {
    	final String M = ".getResInfo(): ";
    	try {
           // Any OS not named here leaves the parser null, which chooses the file-copy branch
           // below.
           if (OSUtils.isOSType("win"))
               resInfoCmdParser =  new Win_nsradmin();
           else if (OSUtils.isOSType("sun") || OSUtils.isOSType("linux") || 
             OSUtils.isOSType("aix") || OSUtils.isOSType("hpux") || 
             OSUtils.isOSType("tru64"))
               resInfoCmdParser =  new Sun_nsradmin();
           else 
               resInfoCmdParser = null;
                      
           //Check if Legato Networker Server is available
           isLegatoNetworkerAvailable();
           
           Hashtable keyValues = null;
           // The maps returned by the `start*Cmd` calls are used only for their logged sizes here.
           // Each call is made in this fixed order, and a null result would throw and end the
           // remaining calls.
           if (resInfoCmdParser!=null) {
           	m_logger.debug("BackupLegatoImpl.getResInfo()");
           	
           	m_logger.debug("BackupLegatoImpl.getResInfo() Get Client Info");
           	// Before this point `isLegatoNetworkerAvailable` has blocked until a version could be
           	// read. On both branches, resource reads happen only once the server answers.
           	keyValues = resInfoCmdParser.startClientCmd();
           	m_logger.debug("BackupLegatoImpl.getResInfo() Got Client Info. "
                + "keyValues: " + keyValues.size());
           	
           	m_logger.debug("BackupLegatoImpl.getResInfo() Get Pool Info");
           	keyValues = resInfoCmdParser.startPoolCmd();
           	m_logger.debug("BackupLegatoImpl.getResInfo() Got Pool Info. " + 
                "keyValues: " + keyValues.size());

           	m_logger.debug("BackupLegatoImpl.getResInfo() Get Device Info");
           	keyValues = resInfoCmdParser.startDeviceCmd();
           	m_logger.debug("BackupLegatoImpl.getResInfo() Got Device Info. " + 
                "keyValues: " + keyValues.size());

           	m_logger.debug("BackupLegatoImpl.getResInfo() Get Schedule Info");
           	keyValues = resInfoCmdParser.startScheduleCmd();
           	m_logger.debug("BackupLegatoImpl.getResInfo() Got Schedule Info. "
                + "keyValues: " + keyValues.size());

           	m_logger.debug("BackupLegatoImpl.getResInfo() Get Directive Info");
           	keyValues = resInfoCmdParser.startDirectiveCmd();
           	m_logger.debug("BackupLegatoImpl.getResInfo() Got Directive " + 
                "Info. keyValues: " + keyValues.size());

           	m_logger.debug("BackupLegatoImpl.getResInfo() Get Jukebox Info");
           	keyValues = resInfoCmdParser.startJukeboxCmd();
           	m_logger.debug("BackupLegatoImpl.getResInfo() Got Jukebox Info" +
                ". keyValues: " + keyValues.size());

           	m_logger.debug("BackupLegatoImpl.getResInfo() Get Group Info");
           	keyValues = 
             resInfoCmdParser.startGroupCmd();
           	m_logger.debug("BackupLegatoImpl.getResInfo() Got Group Info" + 
                ". keyValues: " + keyValues.size());
            
            m_logger.debug("BackupLegatoImpl.getResInfo() About to Call" +
              " getVersionInfo");            
            keyValues = 
             resInfoCmdParser.startVersionCmd();
           	m_logger.debug("BackupLegatoImpl.getResInfo() Got Version Info" + 
                ". keyValues: " + keyValues.size());
           } else {
               // One copy of the resource file is made and shared by all the parsers below. The
               // copy path depends on OS and on whether `nsr.res` exists (see `copyResFile`).
               File resCopy = copyResFile(new File(LegatoAgent.getLegatoInstallDir()));
               m_logger.debug(CN+ M + "calling getSchedule");
               getSchedule(resCopy);
               m_logger.debug(CN + M + "calling getPoolInfo");
               getPoolInfo(resCopy);
               m_logger.debug(CN + M + "calling getClientInfo");
               getClientInfo(resCopy);
               m_logger.debug(CN + M + "calling getDeviceInfo");
               getDeviceInfo(resCopy);
               m_logger.debug(CN + M + "calling getDirectiveInfo");
               getDirectiveInfo(resCopy);
               m_logger.debug(CN + M + "calling getJukeboxInfo");
               getJukeboxInfo(resCopy);
               m_logger.debug(CN + M + "calling getGroupInfo");
               getGroupInfo(resCopy);
               m_logger.debug(CN + M + "calling getVersionInfo");
               getVersionInfo(resCopy);
           }
        } catch (Exception exception) {
            m_logger.info("BackupLegatoImpl.getResInfo() Exception caught--->" 
              + exception.getMessage());
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
                "BackupLegatoImpl.getResInfo() Exception caught");
        } 
    }
    
    /**
     * Extracts `NSR pool` records from the resource copy, serializes them with `id` as the key
     * attribute, and writes them as `lgtpool`. The schedule, client, device, directive and group
     * methods below follow the same steps with their own record type, tags and file.
     */
    public void getPoolInfo(File resCopy) {
    	try {
    		NsrFileParser nsrParser = new NsrFileParser();
        GeneralStorageProfilerXmlSerializer xs = 
          new GeneralStorageProfilerXmlSerializer("PoolInfomationSet", 
          "PoolInformation", "id");
    		// The third argument selects which record type is copied into the serializer; records
    		// of other types are passed over.
    		nsrParser.parseNsr(resCopy, xs, "NSR pool");
    		// The XML declaration is removed before writing, so the file holds only the document
    		// element.
    		String xmlStr = XMLUtil.removeInstruction(NsrFileParser.
          toXmlString(xs));
    		
    		OutputFileUtil.write2Harddrive(xmlStr, LEG_POOL_INFO_XML_FILE);
    		// The backup helper runs only after the new file has been written, and only if none of
    		// the earlier steps threw.
    		poolBuHelper_.backUpIfRequired(70, 5);
    	} catch (Exception exception) {
    	    m_logger.info("BackupLegatoImpl.getPoolInfo() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap("BackupLegatoImpl.getPoolInfo() Exception caught");
    	}
    }
    
    /**
     * Same steps as `getPoolInfo`, but for `NSR schedule` records written as `lgtschedule`.
     */
    public void getSchedule(File resCopy) {
        try {
        	NsrFileParser nsrParser = new NsrFileParser();
        	GeneralStorageProfilerXmlSerializer xs = 
              new GeneralStorageProfilerXmlSerializer(
              "ScheduleInformationSet", "ScheduleInformation", "id");
        	nsrParser.parseNsr(resCopy, xs, "NSR schedule");
        	String xmlStr = XMLUtil.removeInstruction(NsrFileParser.
              toXmlString(xs));
        	
            OutputFileUtil.write2Harddrive(xmlStr, 
              LEG_SCHEDULE_INFO_XML_FILE);
        	scheduleBuHelper_.backUpIfRequired(70, 5);
        } catch (Exception exception) {
        	m_logger.info("BackupLegatoImpl.getSchedule() Exception caught");
        	m_logger.error(exception, exception);
        	BackupUtil.sendBackupModuleDeviceStatusTrap(
              "BackupLegatoImpl.getSchedule() Exception caught");
        }
    }

    /**
     * Same steps as `getPoolInfo`, but for `NSR client` records written as `lgtclient`.
     */
    public void getClientInfo(File resCopy) {
    	try {
    		NsrFileParser nsrParser = new NsrFileParser();
    		GeneralStorageProfilerXmlSerializer xs = 
              new GeneralStorageProfilerXmlSerializer(
                "ClientInfomationSet", "ClientInformation", "id");
    		nsrParser.parseNsr(resCopy, xs, "NSR client");
    		String xmlStr = XMLUtil.removeInstruction(NsrFileParser.
              toXmlString(xs));
    		OutputFileUtil.write2Harddrive(xmlStr, LEG_CLIENT_INFO_XML_FILE);
    		clientBuHelper_.backUpIfRequired(70, 5);
    	} catch (Exception exception) {
    		m_logger.info("BackupLegatoImpl.getClientInfo() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
              "BackupLegatoImpl.getClientInfo() Exception caught");
    	}
    }
    
    /**
     * Same steps as `getPoolInfo`, but for `NSR device` records written as `lgtdevice`.
     */
    public void getDeviceInfo(File resCopy) {
    	try {
            NsrFileParser nsrParser = new NsrFileParser();
            GeneralStorageProfilerXmlSerializer xs = 
              new GeneralStorageProfilerXmlSerializer("DeviceInformationSet",
                "DeviceInformation", "id");
            nsrParser.parseNsr(resCopy, xs, "NSR device");
            String xmlStr = XMLUtil.removeInstruction(NsrFileParser.
              toXmlString(xs));
            OutputFileUtil.write2Harddrive(xmlStr, LEG_DEVICE_INFO_XML_FILE);
            deviceBuHelper_.backUpIfRequired(70, 5);
        } catch (Exception exception) {
            m_logger.info(CN + ".getDeviceInfo() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
              "BackupLegatoImpl.getDeviceInfo() Exception caught");
        } 
    }
    
    /**
     * Same steps as `getPoolInfo`, but for `NSR directive` records written as `lgtdirective`.
     */
    public void getDirectiveInfo(File resCopy) {
    	try {
    		NsrFileParser nsrParser = new NsrFileParser();
    		GeneralStorageProfilerXmlSerializer xs = 
              new GeneralStorageProfilerXmlSerializer(
                "DirectiveInformationSet", "DirectiveInformation", "id");
    		nsrParser.parseNsr(resCopy, xs, "NSR directive");
    		String xmlStr = XMLUtil.removeInstruction(NsrFileParser.
              toXmlString(xs));
    		OutputFileUtil.write2Harddrive(xmlStr, LEG_DIRECTIVE_INFO_XML_FILE);
    		directiveBuHelper_.backUpIfRequired(70, 5);
    	} catch (Exception exception) {
    		m_logger.info(CN + ".getDirectiveInfo() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
              "BackupLegatoImpl.getDirectiveInfo() Exception caught");
    	}
    }

    public void getJukeboxInfo(File resCopy) {
        StringWriter strWriter = null;
        try {
            NsrFileParser nsrParser = new NsrFileParser();
            // A null serializer is passed because results are read back from the parser through
            // `getMediaVolumes` rather than written during the parse.
            nsrParser.parseNsr(resCopy, null, "NSR jukebox");
            Map volumes = nsrParser.getMediaVolumes();
            m_logger.debug(CN + ".getJukeboxInfo() volumes Size -> " + 
              volumes.size());
            if (volumes != null && volumes.size() != 0) {
            	MediaInfoXmlSerializer mixs = new MediaInfoXmlSerializer();
            	Set keys = volumes.keySet();
            	Iterator iter = keys.iterator();
            	while (iter.hasNext()) {
            		String key = (String)iter.next();
            		MediaInfo media = (MediaInfo) volumes.get(key);
            		mixs.buildMediaInfo(media);
            	}
            	// The document is written to an in-memory `StringWriter` so that the XML
            	// declaration can be removed before the file is saved.
            	Writer xmlWriter = new Writer();
            	strWriter = new StringWriter();
            	xmlWriter.setOutput(strWriter);
            	xmlWriter.write(mixs.getDocument());
            	String xmlStr = XMLUtil.removeInstruction(strWriter.toString());
            	
            	// The media backup helper is created on each call rather than kept in a static
            	// field like the others.
            	OutputFileBackupHelper mediaBuHelper_ = new
                  OutputFileBackupHelper("lgtmedia.out");
            	OutputFileUtil.write2Harddrive(xmlStr, 
                  LEG_BU_MEDIA_INFO_XML_FILE);
            	mediaBuHelper_.backUpIfRequired(70, 5);
            }
        } catch (Exception exception) {
            m_logger.warn(CN + ".getJukeboxInfo() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
              "BackupLegatoImpl.getJukeboxInfo() Exception caught");
        } finally {
            if (strWriter != null) {
                try {
                    strWriter.close();
                } catch (IOException ioe) {
                    // ignore it
                }
            }
        }
    }
    
    /**
     * Same steps as `getPoolInfo`, but for `NSR group` records written as `lgtgroup`.
     */
    public void getGroupInfo(File resCopy) {
    	try {
    		NsrFileParser nsrParser = new NsrFileParser();
    		GeneralStorageProfilerXmlSerializer xs = 
              new GeneralStorageProfilerXmlSerializer("GroupInformationSet", 
              "GroupInformation", "id");
    		nsrParser.parseNsr(resCopy, xs, "NSR group");
    		String xmlStr = XMLUtil.removeInstruction(NsrFileParser.
              toXmlString(xs));
    		OutputFileUtil.write2Harddrive(xmlStr, LEG_GROUP_INFO_XML_FILE);
    		groupBuHelper_.backUpIfRequired(70, 5);
    	} catch (Exception exception) {
    		m_logger.info(CN + ".getGroupInfo() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
              "BackupLegatoImpl.getGroupInfo() Exception caught");
        }
    }
    
	/**
	 * Writes media-database details as `lgtbackupdb`. No resource file is needed, since a single
	 * object from `DatabaseWatcher.collectInfo()` becomes the only XML item.
	 */
	public void getBackupDBInfo() {
		try {
			GeneralStorageProfilerXmlSerializer xs = 
              new GeneralStorageProfilerXmlSerializer(_TAG_MMDBINFOSET_, 
                _TAG_MMDBINFO_, "id");
			// There is no need for parsing of any kind. The required info
            // is already in the LegatoMediaDatabaseInfo object returned
            // by collectInfo
			LegatoMediaDatabaseInfo mmdbinfo = DatabaseWatcher.collectInfo();
			// Exactly one item is added, so the resulting set always has one entry when this
			// succeeds.
			xs.addObject(mmdbinfo);
			String xmlStr = XMLUtil.removeInstruction(NsrFileParser.
              toXmlString(xs));
			OutputFileUtil.write2Harddrive(xmlStr, 
              LEG_BU_MEDIA_DB_INFO_XML_FILE);
			backupDBBuHelper_.backUpIfRequired(70, 5);
		} catch (Exception exception) {
			m_logger.info(CN + ".getBackupDBInfo() Exception caught");
			m_logger.error(exception, exception);
			BackupUtil.sendBackupModuleDeviceStatusTrap(
              "BackupLegatoImpl.getBackupDbInfo() Exception caught");
		}
	}
    
    /**
     * Same steps as `getPoolInfo`, but for records of the bare type `NSR` written as `lgtversion`.
     */
    public void getVersionInfo(File resCopy) {
    	try {
    		NsrFileParser nsrParser = new NsrFileParser();
    		GeneralStorageProfilerXmlSerializer xs = 
              new GeneralStorageProfilerXmlSerializer("VersionInformationSet", 
                "VersionInformation", "id");
    		// The type string `NSR` is exact, so it selects the server record rather than typed
    		// records such as `NSR pool`.
    		nsrParser.parseNsr(resCopy, xs, "NSR");
    		String xmlStr = XMLUtil.removeInstruction(NsrFileParser.
              toXmlString(xs));
    		OutputFileUtil.write2Harddrive(xmlStr, 
              LEG_VERSION_INFO_XML_FILE);
    		versionBuHelper_.backUpIfRequired(70, 5);
    	} catch (Exception exception) {
    		m_logger.info(CN + ".getVersionInfo() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
              "BackupLegatoImpl.getVersionInfo() Exception caught");
    	}
    }
    
    /**
     * Has no body; calling it does nothing.
     */
    public void getPoolAndScheduleInfo() {
    	
    }
    
    /**
     * Reads new lines from the `messages` log and then from the daemon log files. It records where
     * each stopped and persists that progress at the end, so the next call resumes there.
     */
    public void checkFailure() {
        try {
            File logDir = new File(LegatoAgent.getLegatoLogDir());
            File logFile =  new File(logDir, "messages");
            m_logger.debug(CN + ".checkFailure() ....");
            // Starts at the saved `messages` line offset. The first-pass flag lets the parser
            // treat a first run differently.
            LogFileParser legatoLogParser = new LogFileParser(logFile, 
              logParsingStatus_.getMsgLine(), firstTimeMessageParsing);
            legatoLogParser.readFile();
            // Cleared right after the `messages` parse, so every daemon parser below, and every
            // later call, receives false.
            firstTimeMessageParsing = false;
            // The new end offset is stored in memory at once but reaches disk only at
            // `writeToDisk`. If a daemon parse throws first, the offset is not saved.
            long endLine = legatoLogParser.getMsgEndLineNumber();
            logParsingStatus_.setMsgLine(endLine);
            Stack daemonFiles = logParsingStatus_.getDaemonFileListNeed2Parse();
            int cnt = 0;
            while (!daemonFiles.empty()) {
                File daemonFile = (File) daemonFiles.pop();
                int beginLine = 0;
                if (cnt == 0) {
                    beginLine = logParsingStatus_.getDaemonLine();
                }
                DaemonLogParser daemonParser = new DaemonLogParser(daemonFile, 
                  beginLine, firstTimeMessageParsing);
                daemonParser.readFile();
                // Only the file named `daemon.log` updates the saved daemon offset. Other daemon
                // files leave no position behind.
                if ("daemon.log".equals(daemonFile.getName())) {
                    logParsingStatus_.setDaemonLine(
                    daemonParser.getEndLineNumber());
                }
                cnt++;
            }
            // Persists both offsets and the file list state. It is reached only if every parse
            // above succeeded.
            logParsingStatus_.writeToDisk();
        } catch (Exception exception) {
            m_logger.info("BackupLegatoImpl.checkFailure() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
               "BackupLegatoImpl.checkFailure() Exception caught");
        }
    }

    /**
     * Returns the `daemon.log` entry in the configured log directory, or null when there is none.
     * It also returns null if listing the directory fails, since that is caught, logged and
     * trapped.
     */
    public File pickFile() {
        try {
            File logDirectory = new File(LegatoAgent.getLegatoLogDir());
            // `File.list()` returns null when the path is not a readable directory. The loop then
            // throws, and the catch turns that into a null result.
            String[] fileList = logDirectory.list();
            for (int i = 0; i < fileList.length; i++) {
                File f =  new File(logDirectory, fileList[i]);
                if (f.getName().equals("daemon.log")) {
                    long length = f.length();
                    return f;
                }
            }
            return null;
        } catch (Exception exception) {
            m_logger.info("BackupLegatoImpl.pickFile() Exception caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
               "BackupLegatoImpl.pickFile() Exception caught");
            return null;
        }
    }
    
    /**
     * Splits a line on spaces and tabs only, so runs of separators yield no empty tokens. For
     * example, `a  b\tc` gives [a, b, c].
     */
    protected Vector saveSetTokens(String lineStr) {
        Vector v = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(lineStr, " \t");
        while (tokenizer.hasMoreTokens()) {
            v.addElement(tokenizer.nextToken());
        }
        return v;
    }  

    /**
     * Cuts each row of the fixed-width save-set report into fields and passes a `SaveSet` per row
     * to the serializer. The caller keeps ownership of the reader, which is not closed here.
     */
    public void exec_saveSetInfo(Reader r, 
      SaveSetXmlSerializer xmlSerializer) {
        try {
            BufferedReader br = new BufferedReader(r);
            String line = null;
            while ((line = br.readLine()) != null) {
                String trimedLine = line.trim();
                // Header rows begin with the `volume` column title and are skipped. Every other
                // row must be at least 210 characters long, or `substring` throws an unchecked
                // exception that the `IOException` catch does not handle.
                if (trimedLine.startsWith("volume")) {
                    continue;
                }
                
                // The offsets follow the widths in the `-r` format: volume 0–24, ssid 24–40, level
                // 40–52, sumsize 52–64, name 64–112, sscreate 112–132, client 132–180, sscomp
                // 180–200, ssflags 200–210.
                String volume = line.substring(0, 24).trim();
                String ssid = line.substring(24, 40).trim();
                String level = line.substring(40, 52).trim();
                String size = line.substring(52, 64).trim();
                String name = line.substring(64, 112).trim();
                String createTime = line.substring(112, 132).trim();
                String client = line.substring(132, 180).trim();
                String compTime = line.substring(180, 200).trim();
                String ssflagStr = line.substring(200, 210);
                // Flags and group are not trimmed, so the padding from the fixed columns is kept
                // in the strings handed to `SaveSet`.
                String groupStr = line.substring(210);
                // The size text becomes megabytes through `mbSize`; for example, `512 KB` becomes
                // 0.5.
                float mbSize = mbSize(size);
                // An empty or short time string becomes 0 instead of failing (see `parseTimeStr`).
                long createTime_l = parseTimeStr(createTime);
                long compTime_l = parseTimeStr(compTime);
                SaveSet saveSet = new SaveSet(volume, ssid, level, client, 
                 mbSize, name, createTime_l, compTime_l, ssflagStr, groupStr);
                xmlSerializer.buildSaveSet(saveSet);
            }
        } catch (IOException exception) {
            m_logger.info("BackupLegatoImpl.exec_saveSetInfo() IOException caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
               "BackupLegatoImpl.exec_saveSetInfo() Exception caught");
        }
    }
    
	/**
	 * Parses `-av` rows into `MediaInfo` objects and adds them to the given map under volume name
	 * plus ssid, so a repeated key keeps only the last row. It returns the same map, or null after
	 * an `IOException`. The reader is always closed.
	 */
	public static Map parseMediaUsageInfo(Reader r, Map medias) {
		BufferedReader br = null;
		try {
			m_logger.info("BackupLegatoImpl.parseMediaUsageInfo() Started" + 
			  " parsing Media usage Info");
			br = new BufferedReader(r);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Header lines start with the `volume` column title. The medias count is logged
				// there and the line produces no record.
				if (line.trim().startsWith("volume")) {
					m_logger.debug("BackupLegatoImpl.parseMediaUsageInfo() medias " + 
                      "Size -> " + medias.size());
					continue;
				}
				m_logger.debug("BackupLegatoImpl.parseMediaUsageInfo() line -> " 
                  + line);
                // Offsets match the column widths in the `getMediaUsageInput` format. A row
                // shorter than 499 characters would throw on the fixed cuts before the ssid.
                String volumeName = line.substring(0, 50).trim();// volume
				String mediaId = line.substring(50, 100).trim(); // volid
				String family = line.substring(100, 110).trim();// family
				String barcode = line.substring(110, 160).trim();// barcode
				String type = line.substring(160, 185).trim();// type
				double capacity = byteSize(line.substring(185, 210).trim()); 
              // capacity
				double written = byteSize(line.substring(210, 235).trim()); 
              // written
				double read = byteSize(line.substring(235, 260).trim()); // read
				String perUsed = line.substring(260, 280).trim(); // %used
				String pool = line.substring(280, 320).trim(); // pool
				// `time2Milli` turns undefined or unparsable times into "0", so `oLabel` is 0 in
				// those cases instead of the parse failing.
				long oLabel = Long.parseLong(time2Milli(line.substring(320, 345)
                  .trim())); // olabel
				String mt = line.substring(345, 365).trim();
				// A blank mounts column means 0; a non-numeric one throws `NumberFormatException`,
				// which is not caught here.
				int mounts = 0;
				if (mt != null && mt.length() > 0)
					mounts = Integer.parseInt(mt);// mounts
				String volretent = line.substring(365, 390).trim(); 
              // volretent
				long expireDate = 0;
				// Retention words map to small codes: expired 1, undef 2, manual 3, expires 4,
				// forever 5. Any other text containing `/` is parsed as a date in milliseconds,
				// and anything else stays 0.
				if (volretent.equalsIgnoreCase("expired"))
					expireDate = 1;
				else if (volretent.equalsIgnoreCase("undef"))
					expireDate = 2;
				else if (volretent.equalsIgnoreCase("manual"))
					expireDate = 3;
				else if (volretent.equalsIgnoreCase("expires"))
					expireDate = 4;
				else if (volretent.equalsIgnoreCase("forever"))
					expireDate = 5;
				else if (!volretent.equals("") && volretent.indexOf('/') != -1) {
					// The date is read as `MM/dd/yy` by `parseDateStr`; a parse failure is logged
					// and gives 0.
					expireDate = parseDateStr(volretent);
				}
				m_logger.debug("BackupLegatoImpl.parseMediaUsageInfo() " + 
                  "expireDate: " + expireDate + ", " + "volretent: " + 
                  volretent);
				// The numeric code or date is passed on as a string in place of the original
				// retention text.
				volretent = String.valueOf(expireDate);
				String location = "";
				boolean wordwrap = false;
				// new entries
				long volAccess = 0;
				double sectionSize = 0;
				String state = "";
				String sumFlags = "";
				String section = "";
				String ssId = "";
				String ssName = "";
				String clientName = "";
				String groupName = "";

				// Location and state are read from fixed columns on the first line, before any
				// check for a wrapped row.
				location = line.substring(390, 440).trim();
				state = line.substring(440, 460).trim();// state
				// State and percent used are combined into one field. For example, `appendable`
				// with `45%` gives `appendable,45%`, and an empty state gives just `45%`.
				if (state != null && state.length() > 0)
					state = state + ",";
				state = state + perUsed;

				// Volume access time uses the same conversion as `olabel`; an undefined value
				// gives 0.
				volAccess = Long.parseLong(time2Milli(line.substring(460, 485)
                    .trim()));// volaccess
				sumFlags = line.substring(485, 491).trim();
				// Only the first character of the flags is kept as the section marker. This needs
				// a non-blank flags column, since an empty string makes `substring(0, 1)` throw.
				section = sumFlags.substring(0, 1);
				// The section size is converted to bytes by `byteSize`, which reads sizes written
				// as `<number> <unit>`.
				sectionSize = byteSize(line.substring(491, 499).trim()); 
              // sumsize
				if (line.length() >= 539) {
					// A row of at least 539 characters holds the full ssid column, and later
					// columns are read from the same line.
					ssId = line.substring(499, 539).trim();
					m_logger.debug("backupLegatoImpl.parseMediaUsageInfo." + 
                      "ssId-->" + ssId);
				} else {
					// A shorter row is treated as wrapped: the ssid is whatever follows offset
					// 499, and client, group and name are read from the next line.
					ssId = line.substring(499).trim();
					line = br.readLine();
					line = line.trim();
					// split by more than 3 spaces -
                    //so that strings with space are also taken
					String[] st = line.split("\\s{4,}");
					// Four or more spaces separate the parts, so names with single spaces stay
					// whole. Three parts give client, group and name.
					if (st.length == 3) {
						clientName = st[0].trim();
						groupName = st[1].trim();
						ssName = st[2].trim();
						m_logger.debug("backupLegatoImpl.parseMediaUsageInfo" + 
                          ".clientName-->" + clientName + "<--" + 
                          "<--groupName-->" + groupName + "<--ssName-->" + 
                          ssName);
						wordwrap = true;
					} else if (st.length == 2) {
						// Two parts give client and name; the group is left empty and receives the
						// default name below.
						clientName = st[0].trim();
						ssName = st[1].trim();
						m_logger.debug("backupLegatoImpl.parseMediaUsageInfo(2)" +
                          ".clientName-->" + clientName + "<--" + 
                          "<--groupName-->" + groupName + "<--ssName-->" + 
                          ssName);
						wordwrap = true;
					}
				}
				
				// Also used for a continuation line that splits into neither two nor three parts.
				// The fixed cuts then run against that continuation line.
				if (!wordwrap) {
					clientName = line.substring(539, 589).trim();
					groupName = line.substring(589, 639).trim();
					ssName = line.substring(639).trim();
				}				

				int slot = 0;
				String jukeboxName = "";
				// Default group name when none is reported
				if (groupName.equals("")) {
					// Rows with no group are all filed under this fixed name.
					groupName = "TT-Client-Initiated";
				}

				// Only this parser passes the client name through `BackupUtil.appendClientIP`.
				// `parseMediaInfo` passes the bare name.
				String clientNameWithIP = BackupUtil.appendClientIP(clientName);
				MediaInfo mediaInfo = new MediaInfo(volumeName, mediaId, family,
                  type, (long)capacity, written, read, state, pool, oLabel, 
                  mounts, volretent, volAccess, location, slot, jukeboxName, 
                  barcode, section, sectionSize, ssId, ssName, clientNameWithIP,
                  groupName);
				// Two save sets on one volume get different keys. A row with an empty ssid is
				// keyed by the volume name alone.
				String key = volumeName.trim() + ssId.trim();
				medias.put(key, mediaInfo);
				m_logger.debug("BackupLegatoImpl.parseMediaUsageInfo() medias " + 
                  "Size -> " + medias.size());
			}
			m_logger.info("BackupLegatoImpl.parseMediaUsageInfo() Completed "
              + "parsing Media usage Info medias Size -> " + medias.size());
			return medias;
		} catch (IOException exception) {
			m_logger.info("BackupLegatoImpl.parseMediaUsageInfo() IOException " +
              "caught");
			m_logger.error(exception, exception);
			BackupUtil.sendBackupModuleDeviceStatusTrap(
                 "BackupLegatoImpl.parseMediaUsageInfo() Exception caught");
		} finally {
			try {
				// This close runs on both paths. The value returned is the map on success and null
				// after an `IOException`.
				br.close();
			} catch (IOException ioe) {
			}
		}
		return null;
	}
    
    /**
     * Parses `-a` volume rows into the same map. Rows have no save-set columns, so each record
     * uses the volume name as its key and replaces any earlier record with that key. Records get a
     * numeric percentage set afterwards from `parsePercentage`.
     */
    public static Map parseMediaInfo(Reader r, Map medias) {
        BufferedReader br = null;
        try {
            m_logger.info("BackupLegatoImpl.parseMediaInfo() Started parsing Media Info");
            br = new BufferedReader(r);
            String line = null;
            while ((line = br.readLine()) != null) {
                if (line.trim().startsWith("volume")) {
                    m_logger.debug("BackupLegatoImpl.parseMediaInfo() medias Size -> " + 
                      medias.size());
                    continue;
                }
                m_logger.debug("BackupLegatoImpl.parseMediaInfo() line -> " + line);
                String volumeName = line.substring(0, 50).trim();//volume
                String mediaId = line.substring(50, 100).trim(); //volid
                String family = line.substring(100, 110).trim();//family
                String barcode = line.substring(110, 160).trim();//barcode
                String type = line.substring(160, 185).trim();//type
                double capacity = byteSize(line.substring(185, 210).trim()); //capacity
                double written = byteSize(line.substring(210, 235).trim()); //written
                double read = byteSize(line.substring(235, 260).trim()); //read
                String perUsed = line.substring(260, 280).trim(); //%used
                String pool = line.substring(280, 320).trim(); //pool
                long oLabel = Long.parseLong(time2Milli(line.substring(320, 345).trim())); //olabel
                String mt = line.substring(345, 365).trim();
                int mounts = 0;
                if(mt!=null && mt.length()>0)
                    mounts = Integer.parseInt(mt);//mounts
                String volretent = line.substring(365, 390).trim(); //volretent
                long expireDate = 0;
                if (volretent.equalsIgnoreCase("expired"))
                    expireDate = 1;
                else if (volretent.equalsIgnoreCase("undef"))
                    expireDate = 2;
                else if (volretent.equalsIgnoreCase("manual"))
                    expireDate = 3;
                else if (volretent.equalsIgnoreCase("expires"))
                    expireDate = 4;
                else if (volretent.equalsIgnoreCase("forever"))
                    expireDate = 5;
                else if (!volretent.equals("") && 
                          volretent.indexOf('/') != -1) {
                            expireDate = parseDateStr(volretent);
                }
                m_logger.debug("BackupLegatoImpl.parseMediaInfo() expireDate: "
                  + expireDate + ", " + "volretent: " + volretent);
                volretent = String.valueOf(expireDate);
                String location = "";
                boolean wordwrap = false;
                //new entries
                long volAccess = 0;
                double sectionSize = 0;
                String state = "";
                String sumFlags="";
                String section="";
                String ssId="";
                String ssName="";
                String clientName="";
                String groupName="";
                // A row of at least 440 characters holds the whole location column, so state and
                // access time are read from it below.
                if (line.length() >= 440) {
                	location = line.substring(390, 440).trim();
                } else {
                	location = line.substring(390).trim();
                	// A short row is treated as wrapped, and the rest of its fields are taken from
                	// the next line.
                	line = br.readLine();
                	StringTokenizer st = new StringTokenizer(line);
                	// Only a continuation line with exactly 9 whitespace tokens is used. Its first
                	// token is the state, and the next two are joined as the access date and time.
                	if (st.countTokens() == 9) {
                		state = st.nextToken().trim();// state
                		if (state != null && state.length() > 0)
                			state = state + ",";
                		state = state + perUsed;
                        // The two tokens are joined with a space to rebuild a `MM/dd/yy HH:mm:ss`
                        // value. For example, `06/01/07` and `10:15:00` give `06/01/07 10:15:00`.
                        volAccess = Long.parseLong(time2Milli(st.nextToken() + " " + st.nextToken()).trim());
                		wordwrap = true;
                	}
                }
                // Used both for full-width rows and for a continuation line without 9 tokens. In
                // the second case the fixed cuts run against the continuation line.
                if (!wordwrap) {
                	state = line.substring(440, 460).trim();
                    if (state != null && state.length() > 0)
                        state = state + ",";
                    state = state + perUsed;
                    volAccess = Long.parseLong(time2Milli(line.substring(460, 485).trim()));
                }
                int slot = 0;
                String jukeboxName = "";
                //Default group name when none is reported
                if (groupName.equals("")) {
                    // No group column exists in this format, so every volume record here gets the
                    // default group name.
                    groupName = "TT-Client-Initiated";
                }
                MediaInfo mediaInfo = new MediaInfo(volumeName, mediaId, family, type,
                  (long)capacity, written, read, state, pool, oLabel, mounts, volretent,
                  volAccess, location, slot, jukeboxName, barcode,
                  section, sectionSize, ssId, ssName, clientName, groupName);
                // The numeric percent is set separately from the combined state string. For
                // example, `45%` gives 45.0 and any text containing `full` gives 100.
                mediaInfo.setPercentage_(parsePercentage(perUsed));
                // The ssid is always empty here, so the key is just the trimmed volume name.
                String key = volumeName.trim() + ssId.trim();
                medias.put(key, mediaInfo);
                m_logger.debug("BackupLegatoImpl.parseMediaInfo() medias Size -> " + 
                  medias.size());
            }
            m_logger.info("BackupLegatoImpl.parseMediaInfo() Completed parsing Media Info medias Size -> " + medias.size());
            return medias;

        } catch (IOException exception) {
            m_logger.info("BackupLegatoImpl.parseMediaInfo() IOException caught");
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
               "BackupLegatoImpl.parseMediaInfo() Exception caught");
        } finally {
            try {
                br.close();
            } catch (IOException ioe) {
            }
        }
        return null;
    }
    
    /**
     * Has no body; calling it does nothing.
     */
    public void exec_configInfo() {
	    
	}
    /**
     * Starts the process and returns a reader over its standard output only. The process is not
     * waited on, and the caller must close the reader.
     */
    public static Reader executeCmd(String[] cmd) throws IOException {
        Process process = Runtime.getRuntime().exec(cmd);
        InputStream pin = process.getInputStream();
        return new InputStreamReader(pin);
    }

    /**
     * Converts a size with an optional B, KB, MB or GB unit to megabytes. For example, `512 KB`
     * gives 0.5, `2048KB` gives 2.0, and `3 GB` gives 3072. An empty string returns 0.
     */
    public static float mbSize(String inStr) {
        float size = 0;
        inStr = inStr.trim();
        if (inStr.equals("")) {
            return size;
        }
        StringTokenizer tokenizer = new StringTokenizer(inStr);
        String sizeStr = tokenizer.nextToken();
        String suffix = "";
        // With a space, the second token is the unit. Without one, the unit is found by scanning
        // for the first letter, as below.
        if (tokenizer.hasMoreTokens()) {
            suffix = tokenizer.nextToken();
        } else {
            // For `2048KB` the scan stops at index 4, giving `2048` and unit `KB`. A string with
            // no letter is treated as bytes: `100` gives 100/1048576.
            int index = 0;
            int len = inStr.length();
            while (index < len && 
                    !Character.isLetter(inStr.charAt(index))) {
                index++;
            }
            suffix = (index == len) ? "B" : inStr.substring(index);
            sizeStr = inStr.substring(0, index);
        }

        try {
            size = Long.parseLong(sizeStr);
        } catch (NumberFormatException exception) {
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
               "BackupLegatoImpl.mbSize() NumberFormatException caught");
            return size;
        }
        
        // A missing unit counts as bytes. Any unit other than the four listed leaves the number
        // unchanged.
        if ("B".equals(suffix) || "".equals(suffix)) {
            size = (float)(size / (1024.0 * 1024.0));
        } else if ("KB".equals(suffix)) {
            size = (float)(size / 1024.0);
        } else if ("MB".equals(suffix)) {
            // already in MB
        } else if ("GB".equals(suffix)) {
        	size = size * 1024;
        }
        return size;
    }
  
    /**
     * Converts `<number> <unit>` to bytes. For example, `3 GB` gives 3221225472. With no space
     * before the unit, as in `3GB`, the number does not parse, and the result is 0 after a trap.
     */
    public static long byteSize(String inStr) {
        long size = 0;
        inStr = inStr.trim();
        if (inStr.equals("")) {
            return size;
        }
        StringTokenizer tokenizer = new StringTokenizer(inStr);
        String sizeStr = tokenizer.nextToken();
        String suffix = "";
        if (tokenizer.hasMoreTokens()) {
            suffix = tokenizer.nextToken();
        }
        
        // Uses `long` arithmetic, so counts up to a few billion GB fit. An empty string returns 0
        // before parsing.
        try {
            size = Long.parseLong(sizeStr);
        } catch (NumberFormatException exception) {
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
                "BackupLegatoImpl.byteSize() NumberFormatException caught");
            return size;
        }
        if ("B".equals(suffix) || "".equals(suffix)) {
        	return size;
        } else if ("KB".equals(suffix)) {
            size = (long)(size * 1024.0);
        } else if ("MB".equals(suffix)) {
        	size = size * 1024L * 1024L;
        } else if ("GB".equals(suffix)) {
        	size = size * 1024L * 1024L * 1024L;
        }
        return size;
    }

    /**
     * Converts to gigabytes. It needs both a number and a unit token: a single token makes the
     * second `nextToken` throw `NoSuchElementException`, which is not caught. For example, `512
     * MB` gives 0.5, and any value in `B` gives 0.
     */
    public static float gbSize(String inStr) {
        float size = 0;
        StringTokenizer tokenizer = new StringTokenizer(inStr);
        String sizeStr = tokenizer.nextToken();
        String suffix = tokenizer.nextToken();
        try {
            size = Long.parseLong(sizeStr);
        } catch (NumberFormatException exception) {
            m_logger.info("BackupLegatoImpl.gbSize(): Exception caught-->" +
                exception.toString());
            m_logger.info("BackupLegatoImpl.gbSize(): returning " + size + 
                " because of the caught exception");
            BackupUtil.sendBackupModuleDeviceStatusTrap(
                "BackupLegatoImpl.gbSize() NumberFormatException caught");
            return size;
        }
        if ("B".equals(suffix)) {
            return 0;
        } else if ("KB".equals(suffix)) {
            size = size / (1024f * 1024);
        } else if ("MB".equals(suffix)) {
            size = size / 1024;
        } else if ("GB".equals(suffix)) {
        }
        return size;
    }

    /**
     * Picks the format by length. More than 8 characters uses date and time, exactly 8 uses
     * `MM/dd/yy`, and anything shorter returns 0. A parse failure is logged and also returns 0.
     */
    public static long parseTimeStr(String timeStr) {
        long time = 0;
        timeStr = timeStr.trim();
        SimpleDateFormat dateFormat;
        if (timeStr.length() > 8) {
            dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        } else if (timeStr.length() == 8) {
            dateFormat = new SimpleDateFormat("MM/dd/yy");
        } else {
            return time;
        }
       try {
           Date date = dateFormat.parse(timeStr);
           time = date.getTime();
       } catch (ParseException exception) {
            m_logger.error(exception, exception);
        }
        return time;
    }

    /**
     * Parses `MM/dd/yy` into epoch milliseconds. An empty string or an unparsable value gives 0;
     * the failure is logged but no trap is sent.
     */
    public static long parseDateStr(String dateStr) {
        long time = 0;
        dateStr = dateStr.trim();
        if (dateStr != null && dateStr.length() == 0) {
            return time;
        }
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("MM/dd/yy");
        try {
            Date date = dateFormat.parse(dateStr);
            time = date.getTime();
        } catch (ParseException exception) {
            m_logger.error(exception, exception);
        }
        return time;
    }

    /**
     * `45%` gives 45.0 and anything containing `full` gives 100. Text without a trailing `%`,
     * null, or an unparsable number gives 0.
     */
    public static float parsePercentage(String percStr) {
        float percentage = 0;
        if (percStr == null) {
            return 0;
        }
        percStr = percStr.trim();
        if (percStr.indexOf("full") != -1) {
            return 100;
        }
        if (percStr.endsWith("%")) {
            String substr = percStr.substring(0, percStr.length() - 1);
            try {
                Float floatObj = Float.valueOf(substr);
                percentage = floatObj.floatValue();
            } catch (NumberFormatException exception) {
                m_logger.error(exception, exception);
            }
            return percentage;
        } else {
            return percentage;
        }
    }

    public String getBackupPlatform() {
        return "Legato_networker";
    }

    /**
     * Integer form that also accepts a space before the sign: `45 %` gives 45. It needs an
     * integer, so `45.5%` fails, is trapped and returns 0. Only the exact word `full` maps to 100.
     */
    public int getPercentageValue(String perc) {
        try {
            String valueStr = perc.trim();
            if (valueStr.equals("full")) {
                return 100;
            }
            valueStr = valueStr.substring(0, valueStr.indexOf('%'));
            valueStr = valueStr.trim();
            return Integer.parseInt(valueStr);
        } catch (Exception exception) {
            m_logger.error(exception, exception);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
                "BackupLegatoImpl.getPercentageValue() Exception caught");
            return 0;
        }
    }

    /**
     * Splits a header line on whitespace, so fields come back in column order. Column widths are
     * not kept.
     */
    public Vector getFieldsNameInOrder(String fieldsNameStr) {
        Vector v = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(fieldsNameStr);
        while (tokenizer.hasMoreTokens()) {
            v.addElement(tokenizer.nextToken());
         }
        return v;
    }

    /**
     * Reads the `-S` listing and returns the save sets whose flags contain `i` or `I`. Each record
     * spans a header line and up to three indented lines. The return sits in `finally`, so the
     * vector collected so far is returned even when reading throws.
     */
    public static Vector getIncompletorErrorSaveSet(Reader rd) {
        Vector saveSets = new Vector();
        SaveSet saveSet = new SaveSet();
        BufferedReader br = null;
        try {
            br = new BufferedReader(rd);
            String line;
            while ((line = br.readLine()) != null) {
                // Indented lines are only read as part of a record, below. Finding one at the top
                // of the loop means it is skipped.
                if (line.startsWith(" ")) {
                    continue;
                }
                StringTokenizer tokenizer = new StringTokenizer(line, " ");

                if (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    // Each record starts with `ssid=`; the value may be joined (`ssid=123`) or be
                    // the next token (`ssid= 123`). A line without it keeps filling the previous
                    // `SaveSet`.
                    if (token.startsWith("ssid")) {
                        String ssidStr;
                        int index = token.indexOf('=');
                        if ((token.length() == (index + 1))) {
                            ssidStr = tokenizer.nextToken().trim();
                        } else {
                            ssidStr = token.substring(token.indexOf('=') + 1);
                        }
                        saveSet = new SaveSet();
                        saveSet.setSsid(ssidStr);
                    }
                }
                
                if (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    // The savetime clause is a date, a time, an optional AM/PM and then the
                    // seconds in parentheses. The seconds are all that is kept.
                    if (token.startsWith("savetime")) {
                        String date, amPmStr, secTime;
                        date = token;
                        token = tokenizer.nextToken();
                        String meridian = tokenizer.nextToken();
                        amPmStr = "AM";
                        secTime = "0";
                        // When no AM/PM marker follows, the third token is already the
                        // parenthesised seconds.
                        if (meridian.equals("AM") || meridian.equals("PM")) {
                            amPmStr = meridian;
                            secTime = tokenizer.nextToken();
                        } else {
                            secTime = meridian.trim();
                        }
                        // The enclosing parentheses are dropped: `(12345)` becomes `12345`, which
                        // is stored as the create time.
                        secTime = secTime.substring(1, secTime.length() - 1);
                        saveSet.setCreateTime(Long.parseLong(secTime));
                    }
                }

                // The next token is `client:name`, split at the first colon. A token without a
                // colon makes `indexOf` return -1, and `substring` then throws.
                if (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    int index = token.indexOf(':');
                    String client = token.substring(0, index);
                    String name = token.substring(index + 1);
                    saveSet.setClient(client);
                    saveSet.setName(name);
                }

                // The level line may come directly after the header or one line later. Only one
                // extra line is skipped.
                line = br.readLine();
                if (line.indexOf("level=") == -1)
                    line = br.readLine();
                tokenizer = new StringTokenizer(line, " ");
                if (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    if (token.startsWith("level")) {
                        String lvlStr;
                        lvlStr = token.substring(token.indexOf('=') + 1);
                        saveSet.setLevel(lvlStr);
                    }
                }

                if (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    if (token.startsWith("sflags")) {
                        String flagStr = token.substring(token.indexOf('=') + 1);
                        saveSet.setStatus(flagStr);

                        // The object is added when its flags are seen. Size and group are set
                        // afterwards on the same object, so the stored entry still receives them.
                        if (flagStr.indexOf('i') != -1 || flagStr.indexOf('I') != -1) {
                            saveSets.addElement(saveSet);
                        }
                    }
                }
               
                if (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    if (token.startsWith("size")) {
                        String value;
                        value = token.substring(token.indexOf('=') + 1);
                        long sizeLong = Long.parseLong(value);
                        // `size=` is in bytes, so `size=1048576` gives 1.0 MB.
                        saveSet.setMbSize((float)(sizeLong/(1024.0 * 1024.0)));
                    }
                }
             
                // Optional `create=` and `clientid=` lines are skipped, each at most once, before
                // the group line is checked.
                line = br.readLine();
                if (line.indexOf("create=") != -1)
                    line = br.readLine();
                if (line.indexOf("clientid=") != -1)
                    line = br.readLine();
                if (line.indexOf("group") != -1) {
                    String group;
                    int index = line.indexOf(';');
                    // The group is the text between the first `:` and the first `;` on the line,
                    // trimmed.
                    group = line.substring(line.indexOf(':') + 1, index).trim();
                    saveSet.setGroup(group);
                }
            }
        } catch (IOException e) {
            m_logger.error(e, e);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
                  "BackupLegatoImpl.getIncmpleteErrorSaveset() Exception caught");
        } finally {
            try  {
                if (br != null) br.close();
            } catch (IOException ioe) {
                m_logger.error(ioe, ioe);
            }
            try {
                if (rd != null) rd.close();
            } catch (IOException e) {
                m_logger.error(e, e);
            }
            // Whatever happened, return what was collected so far
            return saveSets;
        }
    }

    /**
     * Returns the token at the shared position and moves past it, or null once the list is used
     * up.
     */
    public static String nextToken() {
        if (curPointer_ >= tokens_.size()) {
            return null;
        }
        return (String) tokens_.elementAt(curPointer_++);
    }

    /**
     * Steps the shared position back by one, so the last token returned is read again. It is not
     * bounded below zero.
     */
    public static void pushbackToken() {
        --curPointer_;
    }

     /**
      * True only while at least two tokens remain from the current position. With 3 tokens and
      * position 2 it returns false, yet `nextToken` still returns the last one.
      */
     public static boolean hasMoreTokens() {
          if (curPointer_ < tokens_.size() - 1)
              return true;
          return false;
    }

    /**
     * Produces a local resource file for the file parsers. It copies `nsr.res` from the resource
     * directory, or, when that is absent, joins every file under `res/nsrdb` into `nsrdb.res`.
     * Static and synchronized because every caller shares the same fixed target file.
     */
    public static synchronized File copyResFile(File dir) {
        File resDir;
        // On NetWare the given directory is the resource directory itself; elsewhere it is its
        // `res` subdirectory.
        if (OSUtils.isOSType("netware")) {
            resDir = dir;
        } else {
            resDir = new File(dir, "res");
        }
        File nsrResFile = new File(resDir, _FILENAME_NSR_RES_);
        
        File destDir = null;
        String os = System.getProperty("os.name");
        // Unix systems use `/tmp`; all others use `C:\temp`. The directory is created if missing,
        // but the result of `mkdir` is not checked.
        if (OSUtils.isOSUnix()) {
            destDir = new File("/tmp");
        } else {
            destDir = new File("C:\\temp");
        }
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        // The fallback path returns `nsrdb.res` directly, so the `nsr.res` copy below is not
        // attempted.
        if (!nsrResFile.exists()) {
            m_logger.info("Can not find resource file " + 
              nsrResFile.getAbsolutePath() + ". Trying nsrdb subdirectory");

            // Concatenate all files under res/nsrdb into a fresh local
            // nsrdb.res file
            int dirCount = 0, fileCount = 0;
            long totFileSize = 0;
            // The target is deleted first because the pieces are appended. Without this, each run
            // would add to the previous run's output.
            File nsrdbFile = new File(destDir, "nsrdb.res");
            if (nsrdbFile.exists()) {
                m_logger.info("BackupLegatoImpl.copyResFile(): Deleting " + nsrdbFile.toString() +
                    "-->" + nsrdbFile.length());
                nsrdbFile.delete();
            }
            
            // The `nsrdb` path is always built under `res`, even on NetWare where the main lookup
            // used the directory itself.
            dir = new File(dir, "res");
            File nsrdbDir = new File(dir, "nsrdb");
            dir = nsrdbDir;
            String[] dirs = dir.list();
            m_logger.info("BackupLegatoImpl.copyResFile(): Number of dirs in " + dir.toString() +
                "-->" + dirs.length);
            for (int x = 0; x < dirs.length; x++) {
                File subDir = new File(dir, dirs[x]);
                // Only files inside subdirectories are appended. Files directly under `nsrdb` add
                // to the counts but are not copied.
                if (subDir.isDirectory()) {
                    dirCount++;
                    String[] allFiles = subDir.list();
                    m_logger.info("BackupLegatoImpl.copyResFile():   Num of files in " +
                        subDir.toString() + "-->" + allFiles.length);
                    for (int i = 0; i< allFiles.length; i++) {  
                        File file = new File(subDir, allFiles[i]);
                        fileCount++;
                        totFileSize += file.length();
                        copyFileContents(file, nsrdbFile, true);
                    }
                } else {
                    // This entry is counted in the logged totals, so those totals can exceed what
                    // was written to `nsrdb.res`.
                    m_logger.info("BackupLegatoImpl.copyResFile(): Non-standard directory structure encountered....need to verify");
                    fileCount++;
                    totFileSize += subDir.length();
                }
            }
            m_logger.info("BackupLegatoImpl.copyResFile(): Number of files copied-->" + fileCount);
            m_logger.info("BackupLegatoImpl.copyResFile(): Total size of files copied (bytes)-->" +
                totFileSize);
            m_logger.info("BackupLegatoImpl.copyResFile(): Size of " + nsrdbFile.toString() +
                " (bytes)-->" + nsrdbFile.length());
            // The file counts and byte totals are only logged; the caller receives just the joined
            // file.
            return nsrdbFile;
        }
        // An old copy is removed first so a failed copy cannot leave stale data under the same
        // name.
        File destFile = new File(destDir, _FILENAME_NSR_RES_);
        if (destFile.exists() && destFile.isFile()) {
            destFile.delete();
        }
        try {
            FileInputStream in = new FileInputStream(nsrResFile);
            FileOutputStream out = new FileOutputStream(destFile);
            byte[] buffer = new byte[8 * 1024];
            int count = 0;        
            // The first pass writes zero bytes because `count` starts at 0. After that, each chunk
            // read is written on the next pass, until `read` returns -1.
            do {
                out.write(buffer, 0, count);            
                count = in.read(buffer, 0, buffer.length);
            } while (count != -1);
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            m_logger.info(e.getMessage());
            BackupUtil.sendBackupModuleDeviceStatusTrap(
                 "BackupLegatoImpl.copyResFile() FileNotFoundException caught");
        } catch (IOException e) {
            m_logger.info(e.getMessage());
            BackupUtil.sendBackupModuleDeviceStatusTrap(
                 "BackupLegatoImpl.copyResFile() IOException caught");
        }
        return destFile;
    }
    
    // Utility function to copy contents of one file to another
    // Set append to TRUE to append contents from one file to another
    // Set append to FALSE to entirely overwrite contents from one file to another
    public static synchronized void copyFileContents(File fromFile, File toFile, boolean append) {
        try {
            // Copies line by line, so line endings are rewritten as the platform separator and a
            // final line without a newline gains one. The writer is flushed after every line.
            BufferedReader in = new BufferedReader(new FileReader(fromFile));
            BufferedWriter out = new BufferedWriter(new FileWriter(toFile.toString(), append));
            
            String line = null;
            while ((line = in.readLine()) != null) {
                out.write(line);
                out.newLine();
                out.flush();
                }
            in.close();
            out.close();
        } catch (Exception e) {
            m_logger.info("BackupLegatoImpl.copyFileContents(): Exception caught-->" + e.toString());
            BackupUtil.sendBackupModuleDeviceStatusTrap("BackupLegatoImpl.copyFileContents() Exception caught");
        }
    }

    /**
     * Returns epoch milliseconds as a string. Text with AM or PM is read on a 12-hour clock,
     * anything else on a 24-hour clock. `undefined`, `undef` or text that will not parse gives
     * "0".
     */
    private static String time2Milli(String time) {

        SimpleDateFormat dateFormat;
        // The pattern is chosen before the undefined check. That order does no harm, because the
        // check returns before any parsing.
        if (time.indexOf("AM") == -1 && time.indexOf("PM") == -1 )
            dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        else
            dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm:ss a");
        try {
            if ((time.equalsIgnoreCase("undefined")) || 
                (time.equalsIgnoreCase("undef")))
                // Undefined time is reported as zero
                return "0";

            Date d = (Date) dateFormat.parse(time);
            long t = d.getTime();
            return Long.toString(t);
        } catch (ParseException pe) {
            m_logger.info("BackupLegatoImpl.time2Milli() ParseException caught");
            m_logger.error(pe, pe);
        }
        return "0";
    }

    /**
     * Reads the first comma-separated value of the named store as epoch milliseconds. With no
     * stored value it falls back to now minus `minLookBackMMinfoDays` days; with the default 3,
     * that is 259200000 ms back.
     */
    private static long getLastTimestamp(String datFileName) {		
		// The `1000L` multiplier makes the whole product a `long`, so large day counts do not
		// overflow `int`.
		long timestamp = System.currentTimeMillis() - 
          minLookBackMMinfoDays * 1000L * 60L * 60L * 24L;
		
		TextPersistor ps = Module.getPersistorProvider().
          getTextPersistor(datFileName);
		try {
			if (ps.getSize() > 0) {
				String str = (String) ps.read();
				// Only the first field is used. Anything after the first comma is ignored.
				StringTokenizer st = new StringTokenizer(str, ",");
				if (st.hasMoreTokens()) {
					timestamp = Long.parseLong(st.nextToken());
				}
			}
		} catch (NoSuchElementException npSuElmExp) {
            m_logger.warn("BackupLegatoImpl.getLastTimestamp() Exception" +
              " caught ->" + npSuElmExp.getMessage());
            m_logger.error(npSuElmExp, npSuElmExp);
			BackupUtil.sendBackupModuleDeviceStatusTrap(
                "BackupLegatoImpl.getLastTimestamp() NoSuchElementException" +
                " caught");
		}finally {
			if(ps != null) {
				ps.close();
			}
		}
		return timestamp;
	}

	/**
	 * Overwrites the named store with the given text, which `getLastTimestamp` later reads back as
	 * its first comma-separated field.
	 */
	private static void saveExecutionTime(String datFileName, 
      String executionTime) {
		TextPersistor ps = Module.getPersistorProvider().
          getTextPersistor(datFileName);
		ps.write(executionTime);
		ps.close();
	}
    
    /**
     * Runs nsradmin with a command file to read the NetWorker version
     */
    private String getVersion() throws Exception {
      // Writes a short `nsradmin` script to a temp file that shows the type, version and name of
      // the server record. It runs the script and returns whatever version text
      // `LegatoVersionCommand` captured, which is empty if none was seen.
      File destDir = null;
      File tempVersionFile = null;
      
      if (OSUtils.isOSUnix()) {
          destDir = new File("/tmp");
          if (!destDir.exists()) {
            destDir.mkdir();
          }
          tempVersionFile = File.createTempFile("ttversion", ".txt", destDir);
          {
            PrintWriter out = new PrintWriter(new FileWriter(tempVersionFile));
            // On Linux and HP-UX the script ends without `quit`; all other systems append `quit`
            // after the print command.
            if (OSUtils.isOSType("linux") || OSUtils.isOSType("hpux")) {
              out.print("show type; version;name \n print type: NSR;\n");
            } else {
              out.print("show type; version;name \n print type: NSR; quit");
            }
            out.close();  
          }          
        }else{
          destDir  = new File("C:\\temp");
          if (!destDir.exists()) {
            destDir.mkdir();
          }
          tempVersionFile = File.createTempFile("ttversion", ".txt", destDir);
          {
            PrintWriter out = new PrintWriter(new FileWriter(tempVersionFile));
            out.print("show type; version;name \n print type: NSR; quit");
            out.close();  
          }      
        }
        // The full script path is passed as the `-i` argument.
        String cmd = destDir.getPath() + File.separator + 
                     tempVersionFile.getName();
        LegatoVersionCommand versionCmd = new LegatoVersionCommand(cmd);
        versionCmd.setDetailHidden(true);
        versionCmd.setReadStderr(true);
        // The temp file is deleted right after `startExec` returns. The version is read only after
        // that, from the parsed output.
        versionCmd.startExec("nsradmin");
        tempVersionFile.delete();
        String version = versionCmd.getVersion();
        return version;
    }
        
     /**
      * In case Legato Networker Server stopped, send trap and retry every 
      * 1 minute till a successful retrieval of 
      * Network Devices information.
      * If it is still nor available, after 30 minutes will check every 1 hour.
      */
     public void isLegatoNetworkerAvailable() throws Exception {
         // Reference point for the 30-minute limit. After that, the retry interval changes from
         // one minute to one hour.
         long startTime = System.currentTimeMillis();
         boolean isTrapSent = false;
           
         // Leaves the loop only once the extracted text parses as a number. Exceptions other than
         // `NumberFormatException`, such as I/O errors from `getVersion`, leave the method
         // instead.
         for (;;) {
             String legatoVersion = getVersion();
             m_logger.info("BackupLegatoImpl legatoVersion from nsradmin " + 
               "Command is " + legatoVersion);
             // For text containing `NetWorker `, the three characters starting ten after the word
             // are taken. For example, `NetWorker 7.4.Build` gives `7.4`. The text must go on at
             // least that far, or `substring` throws.
             if (legatoVersion.indexOf("NetWorker ") != -1) {
                 legatoVersion = legatoVersion.substring(
                   legatoVersion.indexOf("NetWorker") + 10, 
                   legatoVersion.indexOf("NetWorker") + 13).trim();
             } else if (legatoVersion.trim().startsWith("7.")) {
                 // A bare version such as `7.2.1` is cut to its first three characters, `7.2`. Any
                 // other text is parsed unchanged.
                 legatoVersion = legatoVersion.substring(0, 3);               
             } 
             try {
                 double version = Double.parseDouble(legatoVersion);
                 m_logger.info("BackupLegatoImpl legato version is " + version);
                 break;
             } catch (NumberFormatException exception) {
                 // Past 30 minutes, every failure sends a trap and waits an hour before the next
                 // attempt.
                 if (System.currentTimeMillis() > (startTime + (30 * 60 * 1000))) { 
                     
                   String errMessage = "BackupLegatoImpl: Unable to " + 
                               "retrieve Legato Networker version information." +
                               " Exception caught in " +
                               "BackupLegatoImpl.isLegatoNetworkerAvailable(): " +
                               exception.getMessage();
                   BackupUtil.sendBackupModuleDeviceStatusTrap(errMessage);
                   m_logger.info("BackupLegatoImpl: Issue in retrieving " + 
                                 "Legato Networker version information. " +
                                 "Will retry to retrieve in 1 hour.");
                   m_logger.error("BackupLegatoImpl: Unable to retrieve " + 
                                 "Legato Networker version information." +
                                 " Exception caught in " + 
                                 "BackupLegatoImpl.isLegatoNetworkerAvailable(): " +                                 exception, 
                                 exception);
                   Thread.sleep(3600000);
                   continue;
                 } else if (isTrapSent == false) {
                     // Within the first 30 minutes only the first failure sends a trap. Later
                     // failures in that period are logged only.
                     String errMessage = "BackupLegatoImpl: Unable to " + 
                                 "retrieve Legato Networker version information." +
                                 " Exception caught in " +
                                 "BackupLegatoImpl.isLegatoNetworkerAvailable(): " +
                                 exception.getMessage();
                     BackupUtil.sendBackupModuleDeviceStatusTrap(errMessage);
                     isTrapSent = true;
                 }
                 m_logger.info("BackupLegatoImpl: Issue in retrieving " + 
                               "Legato Networker version information. Will " + 
                               "retry to retrieve in 1 minute.");
                 m_logger.error("BackupLegatoImpl: Unable to retrieve Legato Networker " + 
                               "version information. Exception caught in " + 
                               "BackupLegatoImpl.isLegatoNetworkerAvailable(): " + 
                               exception, exception);
                 // Blocks the calling thread, so `getResInfo` waits here until a version is read.
                 Thread.sleep(60000);
             }
         }
     }
    
    /**
     * Runs a single resource collection from the command line. It deletes `legato.log` in the
     * working directory first, then pauses one second before exiting.
     */
    public static void main(String[] argv) 
      throws Exception {
        File logFile = new File("legato.log");
        if (logFile.exists()) {
            logFile.delete();
        }

        BackupLegatoImpl backimpl = new BackupLegatoImpl();

        backimpl.getResInfo();
        Thread.sleep(1000);
    }
}
