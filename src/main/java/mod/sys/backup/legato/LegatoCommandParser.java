package mod.sys.backup.legato;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.kernel.persist.text.TextPersistor;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeMap;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.InteractiveExternalCommand;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

/**
 * Runs the mminfo saveset report through a long-lived shell, parses its fixed-width lines into
 * LegatoSaveset objects and merges them into the shared LegatoGroups (the live counterpart of
 * LegatoOfflineGatherer). The report starts at the time kept in LGTactivity, which is then moved
 * to the earliest start of a saveset still in progress. It also keeps the ssids already counted
 * as retries (LGTssids) and gives LegatoLogMonitor its day arithmetic.
 */
public class LegatoCommandParser extends InteractiveExternalCommand
		implements LegatoLogConstants, BackupConstants {

	private static final String CN = "LegatoCommandParser";
	private static Logger m_logger = Logger.getLogger(LegatoCommandParser.class.getName());

	private final String MMINFO = "mminfo";
	/**
	 * The column widths fix the offsets read in parseMMinfoOutput: client 0-50, group 50-100,
	 * sscreate 100-123 and so on; the name takes the rest of the line.
	 */
	private final String MMINFO_REPORT = "client(50),group(50),sscreate(23),sscomp(23),"
			+ "totalsize(40),level(20),ssflags(40),ssid(40),pssid(40),volume(50),location(50),"
			+ "volflags(10),ssbrowse(23),ssretent(23),copies(10),nfiles(9),name";

	private String m_mminfoBinPath = "";

	/** Savesets parsed from the latest report, keyed "group|client|name|startTime|ssid". */
	private TreeMap m_ParsedSavesets = new TreeMap();

	/** Job descriptors keyed by save group, shared with the daemon log parsers. */
	private HashMap m_ActiveJobs;

	/** SSIDs already counted as retries, keyed by the start time of their saveset. */
	private Map ssids = new HashMap();
	/** SSIDs counted since the last saveSSID. */
	private Map m_NewSsids = new HashMap();

	/** Epoch milliseconds as text: the start of the next report. */
	private String m_NextExecutionTime = "0";

	/** A date error met while parsing the output; it is thrown again from gatherSavesetInfo. */
	private TTDateFormatError m_DateFormatError = null;

	LegatoGroups groups = null;

	public LegatoCommandParser() throws Exception {
		// The shell stays open and each report is written into it, as in LegatoBootstrapMonitor.
		super(OSUtils.isOSUnix() ? (OSUtils.isOSType("linux") ? "/bin/sh"
				: "/usr/bin/sh") : "cmd /K", null);
		m_mminfoBinPath = LegatoAgent.getLegatoBinDir();
		groups = LegatoGroups.getInstance();

		DataPersistor dp = Module.getPersistorProvider().getDataPersistor(LEG_SSIDS);
		// An empty store keeps the empty map. A non-empty store must hold a HashMap, or the cast
		// fails and construction throws.
		if (dp.getSize() > 0) {
			ssids = (HashMap) dp.read();
		}
		dp.close();
		m_logger.info(CN + ".cstr() New " + CN + " constructed");
	}

	/**
	 * Runs the mminfo report, then merges each saveset into the group run it belongs to. Savesets
	 * of a group with no job descriptor, or of a client-initiated group started on another day,
	 * start a new client-initiated job and group. A saveset started before the current run of its
	 * group goes to the latest earlier run of that group.
	 */
	public void gatherSavesetInfo(HashMap activeJobs) {
		// Kept by reference: new client-initiated jobs are put into the caller's map.
		m_ActiveJobs = activeJobs;
		// Cleared each run; parseLine fills it while writeToProcess waits for the marker.
		m_ParsedSavesets = new TreeMap();
		m_DateFormatError = null;

		try {
			// Get the current time for the next report.
			m_NextExecutionTime = String.valueOf(System.currentTimeMillis());

			String cmd = formMMinfoCmd();
			m_logger.info(CN + ".gatherSavesetInfo() mminfo command: " + cmd);
			// Blocks until the TEKTOOLSDONE marker has been parsed.
			writeToProcess(cmd);

			// Only the first date error of the run is kept. Throwing it skips merging and saving
			// the time, so the next report covers the same window again.
			if (m_DateFormatError != null) {
				throw m_DateFormatError;
			}

			// Savesets are merged in order of their start time, so a new job starts at the
			// earliest saveset of its group.
			List parsedSavesets = new ArrayList(m_ParsedSavesets.values());
			// Compares instead of subtracting, so times far apart cannot overflow an int.
			Collections.sort(parsedSavesets, new Comparator() {
				public int compare(Object o1, Object o2) {
					long t1 = Long.parseLong(((LegatoSaveset) o1).getStartTime());
					long t2 = Long.parseLong(((LegatoSaveset) o2).getStartTime());
					return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
				}
			});

			m_logger.info(CN + ".gatherSavesetInfo(): m_ParsedSavesets size: " + parsedSavesets.size());
			m_logger.info(CN + ".gatherSavesetInfo(): Active Job's size : "
					+ (m_ActiveJobs == null ? 0 : m_ActiveJobs.size()));
			m_logger.info(CN + ".gatherSavesetInfo(): Group's size : "
					+ (groups == null ? 0 : groups.size()));

			Iterator ssIter = parsedSavesets.iterator();
			while (ssIter.hasNext()) {
				LegatoSaveset lgtSaveset = (LegatoSaveset) ssIter.next();
				try {
					// A saveset that fails to merge is logged and skipped. The others are still
					// merged and the time is still saved.
					mergeSaveset(lgtSaveset);
				} catch (Exception e) {
					m_logger.info(CN + ".gatherSavesetInfo() Exception caught while merging saveset. Group: "
							+ lgtSaveset.getSaveGroup() + ", Client: " + lgtSaveset.getClient()
							+ ", Name: " + lgtSaveset.getName());
					m_logger.error(e, e);
				}
			}

			// Reached only when nothing above threw. Otherwise the stored time stays and the same
			// window is reported again.
			saveExecutionTime(LEG_ACTIVITY, m_NextExecutionTime);
			m_logger.info(CN + ".gatherSavesetInfo() Saved next execution time: " + m_NextExecutionTime);
		} catch (Exception e) {
			m_logger.info(CN + ".gatherSavesetInfo() Exception caught trying to gather saveset info.");
			m_logger.error(e, e);
			BackupUtil.sendBackupModuleDeviceStatusTrap(CN + ".gatherSavesetInfo() Exception caught");
		}
	}

	/**
	 * Puts one parsed saveset into the saveset list of its group run.
	 */
	private void mergeSaveset(LegatoSaveset lgtSaveset) {
		long ssStart = Long.parseLong(lgtSaveset.getStartTime());
		LegatoGroupStats groupStats = null;

		LegatoJobDescriptor jobDesc = (LegatoJobDescriptor) m_ActiveJobs.get(lgtSaveset.getSaveGroup());

		// A saveset older than the group's current run cannot belong to it.
		if (jobDesc != null && ssStart < Long.parseLong(jobDesc.getStartTime())) {
			// The saveset belongs to an earlier run of the group.
			groupStats = findGroupRun(lgtSaveset.getSaveGroup(), ssStart);
			if (groupStats == null) {
				m_logger.info(CN + ".mergeSaveset(): No run of group " + lgtSaveset.getSaveGroup()
						+ " started before saveset " + lgtSaveset.getName() + " of client "
						+ lgtSaveset.getClient() + " (start " + lgtSaveset.getStartTime() + "). Skipping saveset.");
				return;
			}
		} else {
			// A client-initiated job covers one day; a saveset on another day starts a new job.
			// Only the day of the year is compared, so the same date in another year counts as the
			// same day.
			if (jobDesc == null || (jobDesc.isClientInitiated()
					&& getDayOfYear(ssStart) != getDayOfYear(Long.parseLong(jobDesc.getStartTime())))) {
				m_logger.info(CN + ".mergeSaveset(): No job of group " + lgtSaveset.getSaveGroup()
						+ " for this saveset in the daemon log, creating a client initiated job. Start Time: "
						+ lgtSaveset.getStartTime());
				jobDesc = new LegatoJobDescriptor();
				jobDesc.setJobID(lgtSaveset.getSaveGroup());
				jobDesc.setStartTime(lgtSaveset.getStartTime());
				jobDesc.setClientInitiated(true);
				// Replaces the group's old descriptor in the caller's map.
				m_ActiveJobs.put(lgtSaveset.getSaveGroup(), jobDesc);
			}

			// A group run is found by group ID and start time. A new run takes the first saveset's
			// end time and stays unfinished.
			groupStats = groups.findGroupStats(jobDesc.getJobID(), jobDesc.getStartTime());
			if (groupStats == null) {
				m_logger.info(CN + ".mergeSaveset(): Group stats is not available, adding a new group. SaveGroup: "
						+ lgtSaveset.getSaveGroup() + "; startTime: " + jobDesc.getStartTime());
				groupStats = new LegatoGroupStats();
				groupStats.setGroupID(jobDesc.getJobID());
				groupStats.setStartTime(jobDesc.getStartTime());
				groupStats.setEndTime(lgtSaveset.getEndTime());
				groupStats.setGroupCompletion(false);
				groupStats.setClientInitiated(jobDesc.isClientInitiated());
				groups.addGroupStats(groupStats);
			}
		}

		boolean clientInitiatedActivity = false;

		// If the group has finished, a saveset still in progress takes the group's outcome and end
		// time.
		if (groupStats.isGroupFinished() && lgtSaveset.getStatus().equals(BU_INPROGRESS)) {
			lgtSaveset.setStatus(groupStats.getOutcome());
			lgtSaveset.setEndTime(groupStats.getEndTime());
			m_logger.debug(CN + ".mergeSaveset(): Group " + groupStats.getGroupID()
					+ " has completed. Saveset status and end time set to: " + lgtSaveset.getStatus()
					+ ", " + new Date(Long.parseLong(lgtSaveset.getEndTime())));
		}

		LegatoGroupSavesets gpSavesets = groupStats.getGroupSavesets();
		if (gpSavesets == null) {
			gpSavesets = new LegatoGroupSavesets();
			groupStats.setGroupSavesets(gpSavesets);
		}

		// Keep the earliest start time of an in progress saveset.
		if (lgtSaveset.getStatus().equals(BU_INPROGRESS)
				&& (ssStart < Long.parseLong(m_NextExecutionTime))) {
			// For example, with the report run at 10:00 and a saveset still in progress since
			// 08:30, the next report starts from 08:30.
			m_NextExecutionTime = lgtSaveset.getStartTime();
		}

		LegatoSaveset oldSaveset = gpSavesets.getSaveset(lgtSaveset, groupStats.isClientInitiated());

		if (oldSaveset == null) {
			m_logger.debug(CN + ".mergeSaveset(): Saveset is new. Adding saveset. Group: "
					+ lgtSaveset.getSaveGroup() + ", Client: " + lgtSaveset.getClient()
					+ ", Name: " + lgtSaveset.getName() + ", Start Time: " + lgtSaveset.getStartTime());
			gpSavesets.addSaveset(lgtSaveset);
			clientInitiatedActivity = true;
		} else {
			// A finalized saveset keeps its final status whatever the new line says.
			if (oldSaveset.isFinalized()) {
				lgtSaveset.setStatus(oldSaveset.getStatus());
				lgtSaveset.finalize(true);
			}

			// The comparison comes after copying the status, so a finalized saveset that differs
			// only in status counts as unchanged.
			if (oldSaveset.equals(lgtSaveset)) {
				m_logger.debug(CN + ".mergeSaveset(): No change in saveset. Ignoring saveset.");
			} else {
				setRetryValues(lgtSaveset, oldSaveset);

				m_logger.debug(CN + ".mergeSaveset(): Existing saveset. Updating saveset. Group: "
						+ lgtSaveset.getSaveGroup() + ", Client: " + lgtSaveset.getClient()
						+ ", Name: " + lgtSaveset.getName() + ", Start Time: " + lgtSaveset.getStartTime());
				gpSavesets.updateSaveset(lgtSaveset, groupStats.isClientInitiated());
				clientInitiatedActivity = true;
			}
		}

		// New or updated activity of a client initiated group gives the group its outcome.
		if (groupStats.isClientInitiated() && clientInitiatedActivity && !groupStats.isGroupFinished()) {
			groupStats.setOutcome(lgtSaveset.getStatus());
			groupStats.setEndTime(lgtSaveset.getEndTime());
			m_logger.debug(CN + ".mergeSaveset(): Client Initiated Group Status Updated for "
					+ groupStats.getGroupID() + ", Start Time: " + groupStats.getStartTime());
		}

		// A failed saveset replaces the "unknown" saveset the daemon log gave its client.
		if (lgtSaveset.getStatus().equalsIgnoreCase(BU_FAILED)) {
			LegatoSaveset dummySaveset = gpSavesets.getSaveset("unknown", lgtSaveset.getClient(),
					lgtSaveset.getSaveGroup());
			if (dummySaveset != null) {
				gpSavesets.removeSaveset(dummySaveset.getName(), dummySaveset.getClient(),
						dummySaveset.getSaveGroup());
			}
		}

		groups.addGroupStats(groupStats);
	}

	/**
	 * Carries the retry attempts and the amount backed up by earlier attempts from the saveset
	 * already known to its new version, counting a retry when the ssid changed.
	 */
	private void setRetryValues(LegatoSaveset lgtSaveset, LegatoSaveset oldSaveset) {
		if (!lgtSaveset.getStatus().equalsIgnoreCase(BU_INPROGRESS)) {
			int retryCount = oldSaveset.getRetryAttempts();
			String backedupno = oldSaveset.getRetrybackedupnumber();

			// isLocationSame holds the result of hasLocationChanged, and isOtherParamsSame the
			// result of hasOtherParamsChanged, not their negations.
			boolean isLocationSame = oldSaveset.hasLocationChanged(lgtSaveset);
			boolean isOtherParamsSame = oldSaveset.hasOtherParamsChanged(lgtSaveset);

			// With an ssid not yet counted, the check below passes when the location changed or
			// when neither changed. It fails when only the other parameters changed.
			if (!ssids.containsValue(lgtSaveset.getSSID()) && !isLocationSame && !isOtherParamsSame) {
				isLocationSame = true;
			}

			// Retries are counted only for a saveset not older than the known one whose ssid has
			// not been counted yet.
			if (Long.parseLong(lgtSaveset.getStartTime()) >= Long.parseLong(oldSaveset.getStartTime())
					&& !ssids.containsValue(lgtSaveset.getSSID()) && isLocationSame) {
				// A further retry needs a new ssid, and neither the old nor the new ssid may have
				// been counted before.
				if (retryCount != 0) {
					if (!lgtSaveset.getSSID().equals(oldSaveset.getSSID())
							&& !ssids.containsValue(oldSaveset.getSSID().trim())
							&& !ssids.containsValue(lgtSaveset.getSSID())) {
						retryCount++;
						lgtSaveset.setRetryAttempts(retryCount);
						// The retry amount adds the old size to the earlier amount: old size 100.0
						// and amount "250.0" give 350.0.
						lgtSaveset.setRetrybackedupnumber(String.valueOf(
								Double.parseDouble(oldSaveset.getTotalSize()) + Double.parseDouble(backedupno)));
						rememberSSID(oldSaveset);
					} else {
						lgtSaveset.setRetryAttempts(retryCount);
						lgtSaveset.setRetrybackedupnumber(backedupno);
					}
				}

				// The check is on the text "0.0", which is what String.valueOf(double) gives for
				// zero; a stored "0" does not match.
				if (retryCount == 0 && backedupno.equals("0.0")) {
					// The first retry is counted only when the earlier saveset had finished.
					if (!oldSaveset.getStatus().equals(BU_INPROGRESS)) {
						retryCount++;
						lgtSaveset.setRetryAttempts(retryCount);
						lgtSaveset.setRetrybackedupnumber(String.valueOf(Double.parseDouble(oldSaveset.getTotalSize())));
						rememberSSID(oldSaveset);
					} else {
						// When the old saveset was still running, no attempt is counted and the
						// amount becomes this saveset's own size.
						lgtSaveset.setRetrybackedupnumber(lgtSaveset.getTotalSize());
					}
				}
			} else {
				// The same saveset seen again keeps the old values.
				lgtSaveset.setRetryAttempts(retryCount);
				lgtSaveset.setRetrybackedupnumber(backedupno);
			}
		} else {
			// An in progress saveset with a new ssid adds the old saveset's size to the retry
			// amount.
			if (!lgtSaveset.getSSID().equals(oldSaveset.getSSID())
					&& !ssids.containsValue(oldSaveset.getSSID().trim())) {
				int retryCount = oldSaveset.getRetryAttempts();
				String retryAmount = oldSaveset.getRetrybackedupnumber();
				// With no earlier attempt, only the old size counts: old size 40.0 gives 40.0
				// whatever amount was stored.
				if (retryCount == 0) {
					retryAmount = "0";
				}
				retryCount++;
				lgtSaveset.setRetryAttempts(retryCount);
				lgtSaveset.setRetrybackedupnumber(String.valueOf(
						Double.parseDouble(oldSaveset.getTotalSize()) + Double.parseDouble(retryAmount)));
				rememberSSID(oldSaveset);
			}
			// When no retry was counted here, the old counts carry over.
			if (lgtSaveset.getRetryAttempts() == 0) {
				lgtSaveset.setRetryAttempts(oldSaveset.getRetryAttempts());
			}
			if (lgtSaveset.getRetrybackedupnumber().equals("0.0")) {
				lgtSaveset.setRetrybackedupnumber(oldSaveset.getRetrybackedupnumber());
			}
		}
		m_logger.debug(CN + ".setRetryValues() Retry Amount is " + lgtSaveset.getRetrybackedupnumber()
				+ ", Retry Attempts: " + lgtSaveset.getRetryAttempts());
	}

	/**
	 * Records the ssid of a saveset counted as a retry, keyed by its start time ("start|ssid" when
	 * the start time is already taken).
	 */
	private void rememberSSID(LegatoSaveset oldSaveset) {
		String key = oldSaveset.getStartTime();
		// Two savesets that start at 1000 are stored under "1000" and "1000|<ssid>". A third with
		// the same start and ssid overwrites the second entry.
		if (ssids.containsKey(key)) {
			key = oldSaveset.getStartTime() + "|" + oldSaveset.getSSID();
		}
		ssids.put(key, oldSaveset.getSSID());
		// Holds only the ssids counted since the last saveSSID, so that call can add them to the
		// caller's pruned map.
		m_NewSsids.put(key, oldSaveset.getSSID());
	}

	/**
	 * The latest run of the group that started at or before the given time, or null.
	 */
	private LegatoGroupStats findGroupRun(String groupID, long time) {
		LegatoGroupStats run = null;
		// Starts at -1 so that a run starting at time 0 still qualifies.
		long runStart = -1;
		Iterator gk = groups.getKeys().iterator();
		while (gk.hasNext()) {
			LegatoGroupStats groupStats = groups.getGroupStats((String) gk.next());
			if (!groupStats.getGroupID().equals(groupID))
				continue;
			long start = Long.parseLong(groupStats.getStartTime());
			if (start <= time && start > runStart) {
				run = groupStats;
				runStart = start;
			}
		}
		return run;
	}

	/**
	 * Linux:: mminfo -av -r "..." -t "..." Windows:: "PATH NAME\\mminfo" -av -r "..." -t "..."
	 * The report starts at the time kept in LGTactivity, looking back at least the minimum look
	 * back time and never more than hidden_maxTimeToGoBackForInProgressJobs seconds.
	 */
	private String formMMinfoCmd() {
		long timestamp = getLastTimestamp(new File(LEG_ACTIVITY + ".dat"));
		long currentTime = System.currentTimeMillis();
		// Looks back at least minLookbackTime: a stored time 10 s ago with a 60 s minimum starts
		// the report 60 s ago.
		timestamp = ((currentTime - timestamp) > LegatoLogMonitor.minLookbackTime()) ? timestamp
				: (currentTime - LegatoLogMonitor.minLookbackTime());
		// The setting is in seconds. The cap is applied last, so it wins over the minimum look
		// back when both apply: 86400 gives 86 400 000 ms.
		long minTimestamp = currentTime - LegatoAgent.getHidden_maxTimeToGoBackForInProgressJobs() * 1000L;
		if (timestamp < minTimestamp)
			timestamp = minTimestamp;

		// Formatted in the default time zone with a two-digit year, the form time2Milli reads
		// back.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		StringBuffer sb = dateFormat.format(new Date(timestamp), new StringBuffer(20), new FieldPosition(0));
		String tOption = sb.toString();

		String mminfo;
		// For windows the whole path of mminfo is put in double quotes.
		if (OSUtils.isOSType("win"))
			mminfo = "\"" + m_mminfoBinPath + File.separator + MMINFO + "\"";
		else
			mminfo = m_mminfoBinPath + File.separator + MMINFO;

		return mminfo + " -av -r \"" + MMINFO_REPORT + "\" -t \"" + tOption + "\"";
	}

	/**
	 * Parses one line of the mminfo output; the TEKTOOLSDONE marker releases gatherSavesetInfo.
	 */
	public void parseLine(String line) {
		try {
			// Any line containing the marker ends the report, and nothing else on that line is
			// parsed.
			if (line.indexOf("TEKTOOLSDONE") >= 0) {
				m_logger.info(CN + ".parseLine(): DONE parsing mminfo.");
				this.signalDataIsReady();
			} else
				parseMMinfoOutput(line);
		} catch (TTDateFormatError e) {
			m_logger.info(CN + ".parseLine(): Invalid date at line: " + line);
			// Later date errors are only logged; lines after them are still parsed.
			if (m_DateFormatError == null)
				m_DateFormatError = e;
		} catch (Exception e) {
			m_logger.info(CN + ".parseLine(): Caught Exception at line: " + line);
			m_logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap(CN + ".parseLine() Exception caught");
		}
	}

	/**
	 * Parses one fixed-width line of the mminfo report into a LegatoSaveset kept in
	 * m_ParsedSavesets. Continuation lines of a saveset written to several volumes (pssid not 0)
	 * add their size to the saveset found under that pssid.
	 */
	private void parseMMinfoOutput(String line) {
		try {
			// Any line whose trimmed text starts with "client" is skipped along with the header.
			if (line == null || line.length() <= 0 || line.trim().startsWith("client")) {
				return;
			}

			line = line.trim();

			// Skips the echo of the command itself.
			if (line.indexOf(MMINFO_REPORT) != -1) {
				return;
			}
			if (line.indexOf(LEG_MMINFO_MESSAGE) != -1) {
				m_logger.info(CN + ".parseMMinfoOutput() media database not responding");
				return;
			}
			if (line.indexOf(LEG_MMINFO_NO_MATCH_MESSAGE) != -1) {
				m_logger.info(CN + ".parseMMinfoOutput() no matches found for the query");
				return;
			}
			if (line.indexOf(LEG_MMINFO_NOT_FOUND_ERROR_MESSAGE) != -1) {
				m_logger.info(CN + ".parseMMinfoOutput() " + LEG_MMINFO_NOT_FOUND_MESSAGE);
				return;
			}

			m_logger.debug(CN + ".parseMMinfoOutput(): line-->" + line);

			try {
				// Every line shorter than 501 characters throws in substring. It is logged by the
				// inner catch and skipped.
				String client = line.substring(0, 50).trim();
				String group = line.substring(50, 100).trim();
				// A saveset with no group ends up in "TT-Client-Initiated".
				if (group.length() == 0) {
					group = "ttUnknown";
				}
				String sscreate = line.substring(100, 123).trim();
				String sscomp = line.substring(123, 146).trim();
				String totalsize = line.substring(146, 186).trim();
				String level = line.substring(186, 206).trim();
				String ssflags = line.substring(206, 246).trim();
				String ssid = line.substring(246, 286).trim();
				String pssid = line.substring(286, 326).trim();
				String volume = line.substring(326, 376).trim();
				String location = line.substring(376, 426).trim();
				if (location.equals(""))
					location = "localhost";
				String volflags = line.substring(426, 436).trim();
				String ssbrowse = line.substring(436, 459).trim();
				String ssretent = line.substring(459, 482).trim();
				String copies = line.substring(482, 492).trim();
				String nfiles = line.substring(492, 501).trim();
				String name = line.substring(501).trim();

				// Drop a leading <...> prefix from the name
				if (name.startsWith("<"))
					name = name.substring(name.indexOf(">") + 1).trim();

				String startTime = time2Milli(sscreate);
				String endTime = time2Milli(sscomp);
				// Browse and retention times may lie in the future, so they skip the one-day
				// check.
				String browseTime = time2Milli(ssbrowse, false);
				String retentionTime = time2Milli(ssretent, false);

				if (group.equalsIgnoreCase("ttUnknown")) {
					group = "TT-Client-Initiated";
				}

				// An "undefined" completion time gives "0", so it and any end before the start
				// become the start time.
				if (Long.parseLong(endTime) < Long.parseLong(startTime)) {
					endTime = startTime;
				}

				// Convert bytes to megabytes.
				totalsize = String.valueOf(Float.parseFloat(totalsize) / 1.048576E06F);

				String status = ssflags;
				if (ssflags.indexOf("I") != -1) {
					status = BU_INPROGRESS;
				} else if (ssflags.indexOf("F") != -1) {
					if ((ssflags.indexOf("E") != -1) && (ssflags.indexOf("i") != -1))
						status = BU_FAILED;
					else
						status = BU_SUCCESSFUL;
				} else if ((ssflags.indexOf("E") != -1) && (ssflags.indexOf("i") != -1)) {
					status = BU_FAILED;
				}

				m_logger.debug(CN + ".parseMMinfoOutput(): ssid: " + ssid + ", pssid: " + pssid
						+ ", group: " + group + ", name: " + name + ", client: " + client
						+ ", status: " + status + ", level: " + level + ", stTime: " + sscreate
						+ ", endTime: " + sscomp + ", size: " + totalsize + ", volume: " + volume
						+ ", locn: " + location + ", ssflags: " + ssflags + ", volflags: " + volflags
						+ ", ssbrowse: " + ssbrowse + ", ssretent: " + ssretent + ", copies: " + copies
						+ ", nFiles: " + nfiles);

				LegatoSaveset lgtSaveset = null;
				String key;

				if (!pssid.equals("0")) {
					// A continuation line: the saveset written so far is kept under a key ending
					// in its last ssid, which is this line's pssid.
					String key1 = group + "|" + client + "|" + name + "|" + startTime + "|" + pssid;
					if (!(m_ParsedSavesets.headMap(key1)).isEmpty()) {
						lgtSaveset = (LegatoSaveset) m_ParsedSavesets.get(m_ParsedSavesets.headMap(key1).lastKey());
						if ((lgtSaveset != null) && (!(lgtSaveset.getSSID().equals(pssid)))) {
							lgtSaveset = null;
						}
					}

					if (lgtSaveset != null) {
						lgtSaveset.setTotalSize(String.valueOf(
								Float.parseFloat(lgtSaveset.getTotalSize()) + Float.parseFloat(totalsize)));
						if (Long.parseLong(endTime) > Long.parseLong(startTime)) {
							lgtSaveset.setEndTime(endTime);
						}
						lgtSaveset.setSSID(ssid);
						lgtSaveset.setPssID(pssid);
						m_ParsedSavesets.remove(m_ParsedSavesets.headMap(key1).lastKey());
					} else {
						key1 = group + "|" + client + "|" + name + "|" + startTime + "|" + ssid;
						lgtSaveset = (LegatoSaveset) m_ParsedSavesets.get(key1);
					}
				} else {
					key = group + "|" + client + "|" + name + "|" + startTime + "|" + ssid;
					if ((lgtSaveset = (LegatoSaveset) m_ParsedSavesets.get(key)) == null) {
						lgtSaveset = new LegatoSaveset(name, client, group, status,
								level, startTime, endTime, totalsize,
								volume, location, ssid, true, ssflags, volflags, browseTime,
								retentionTime, copies, nfiles);
					}
				}

				// Keep every volume of a saveset that spans volumes.
				if (lgtSaveset.getVolume().indexOf(volume) == -1) {
					lgtSaveset.setVolume(volume);
				}

				// Always keyed with this line's ssid, so a continued saveset moves to the key of
				// its latest part.
				key = group + "|" + client + "|" + name + "|" + startTime + "|" + ssid;
				m_ParsedSavesets.put(key, lgtSaveset);
			} catch (Exception e) {
				m_logger.info(CN + ".parseMMinfoOutput(): Exception caught while parsing mminfo at line: "
						+ line + ". Exception message: " + e.toString());
			}
		} catch (Exception e) {
			m_logger.info(CN + ".parseMMinfoOutput(): Exception caught while parsing mminfo");
			m_logger.error(e, e);
		}
	}

	/**
	 * Converts an mminfo time ("07/22/03 21:43:49" or "04/29/03 11:05:04 AM") into epoch
	 * milliseconds as text; "undefined" gives "0". A time more than a day ahead is a date format
	 * error.
	 */
	private String time2Milli(String time) {
		SimpleDateFormat dateFormat;
		// An AM or PM marker selects the 12-hour pattern.
		if (time.indexOf("AM") != -1 || time.indexOf("PM") != -1)
			dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm:ss a");
		else
			dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

		try {
			if (time.equalsIgnoreCase("undefined"))
				return "0";
			Date d = dateFormat.parse(time);
			long t = d.getTime();
			// 86400000 ms is 24 hours. Times up to a day ahead are accepted.
			if ((t - System.currentTimeMillis()) > 86400000L)
				throw new TTDateFormatError("Invalid date format. mminfo Time : " + time
						+ "; Current Time : " + new Date(System.currentTimeMillis()).toString());
			return Long.toString(t);
		} catch (ParseException pe) {
			// TTDateFormatError is unchecked, since no throws clause names it.
			throw new TTDateFormatError("Invalid dateformat: " + pe);
		}
	}

	/**
	 * Converts an mminfo browse or retention time: "forever" gives "1", "undefined" and "no time"
	 * give "0". With checkForFutureTimeStamp set, time2Milli(String) is used instead.
	 */
	private String time2Milli(String time, boolean checkForFutureTimeStamp) {
		if (checkForFutureTimeStamp)
			return time2Milli(time);

		SimpleDateFormat dateFormat;
		if (time.indexOf("AM") != -1 || time.indexOf("PM") != -1)
			dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm:ss a");
		else
			dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

		try {
			// "1" is not a real time: it stands for a retention or browse time of forever.
			if (time.equalsIgnoreCase("forever"))
				return "1";
			if (time.equalsIgnoreCase("undefined") || (time.indexOf("no time") != -1))
				return "0";
			Date d = dateFormat.parse(time);
			return Long.toString(d.getTime());
		} catch (ParseException pe) {
			throw new TTDateFormatError("Invalid dateformat: " + pe);
		}
	}

	/**
	 * Returns the first number kept in the text persistor named after the file (up to its first
	 * period), or 0 when nothing is kept.
	 */
	public long getLastTimestamp(File datFile) {
		long timestamp = 0;
		String datName = datFile.getName();
		int periodIndex = datName.indexOf('.');
		// For example, "activity.dat" is read from the persistor named "activity".
		if (periodIndex != -1)
			datName = datName.substring(0, periodIndex);

		TextPersistor ps = Module.getPersistorProvider().getTextPersistor(datName);
		try {
			if (ps.getSize() > 0) {
				String str = (String) ps.read();
				// Only the first comma-separated token is read: "12345,678" gives 12345. A
				// non-numeric token throws NumberFormatException out of this method; the finally
				// block only closes the persistor.
				StringTokenizer st = new StringTokenizer(str, ",");
				if (st.hasMoreTokens()) {
					timestamp = Long.parseLong(st.nextToken());
				}
			}
		} catch (NoSuchElementException npSuElmExp) {
			m_logger.warn(CN + ".getLastTimestamp() Exception caught ->" + npSuElmExp.getMessage());
			m_logger.error(npSuElmExp, npSuElmExp);
			BackupUtil.sendBackupModuleDeviceStatusTrap(CN + ".getLastTimestamp() NoSuchElementException caught");
		} finally {
			ps.close();
		}
		return timestamp;
	}

	private void saveExecutionTime(String datFileName, String executionTime) {
		TextPersistor ps = Module.getPersistorProvider().getTextPersistor(datFileName);
		ps.write(executionTime);
		ps.close();
	}

	/**
	 * Saves the ssids counted as retries: the given map (the saved ssids with the old ones already
	 * removed, or null when none were saved) plus those counted since the last save.
	 */
	public void saveSSID(Map savedSsids) {
		HashMap toSave = new HashMap();
		if (savedSsids != null)
			toSave.putAll(savedSsids);
		// New ssids are added last, so they win on equal keys.
		toSave.putAll(m_NewSsids);
		m_NewSsids.clear();
		// The in-memory map is replaced as well, so ssids the caller dropped stop counting as
		// retries.
		ssids = toSave;

		DataPersistor dp = Module.getPersistorProvider().getDataPersistor(LEG_SSIDS);
		dp.write(toSave);
		dp.close();
		m_logger.debug(CN + ".saveSSID() saved " + toSave.size() + " ssids");
	}

	/**
	 * The day of the year of the given time, in the default time zone.
	 */
	public int getDayOfYear(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Ranges from 1 to 366.
		return cal.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * [0] the start (00:00:00) and [1] the end (23:59:59) of the day of the given time, in the
	 * default time zone.
	 */
	public static long[] getDayStartAndEndTimes(long time) {
		long[] startEnd = new long[2];
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		// Milliseconds stay 0 for the end time too, so the end is 23:59:59.000 and the last 999 ms
		// of the day fall outside it.
		cal.set(Calendar.MILLISECOND, 0);
		startEnd[0] = cal.getTimeInMillis();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		startEnd[1] = cal.getTimeInMillis();
		return startEnd;
	}
}
