/*
 * Reads a job's text log and fills the given BUEXECJobDescriptor with job times, type, media,
 * drive, per-set records, counts, sizes and statuses, plus BUEXECException entries for error
 * lines. parseJobLog resumes after the line count saved in a text persistor keyed by the log's
 * file name, feeds each new line to parseLine, and saves the reached line, modification time and
 * creation time whenever parseLine reports the end of a section. parseLine tests keyword markers
 * in a fixed else-if order, so the first match wins. It keeps the current set ID, source, client,
 * level and set start time in instance fields across calls, so lines must arrive in file order and
 * one parser holds one job's context at a time. reparseJobLog replays the already-parsed prefix to
 * rebuild job and set fields without moving the saved position.
 */
package mod.sys.backup.buexec;

import com.tektools.agent.shared.netware.jni.AgentJNIWrapper;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.text.TextPersistor;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.Cmd_Hostname;
import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * Instance fields serve as the working context for the log being read. parseJobLog resets only
 * setSummary, jobSummary and verifyJob, so setID, setSource, client, type and setStartTime keep
 * values from an earlier call until a matching line replaces them.
 */
public class BUEXECJobLogParser implements BUEXECConstants {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	static BUEXECJobLogParser singleton = null;
	private static Logger m_Logger = Logger
			.getLogger(BUEXECJobLogParser.class.getName());
	/**
	 * Set from the module path in the constructor and again by refreshConfig. parseJobLog prefixes
	 * it to the per-log state name.
	 */
	String m_OutputDir = "";
	/**
	 * Date pattern passed to BUEXECUtil.convertToTimeInMilliSecs for job start and end lines. The
	 * set-level pattern below is used for set start and end lines.
	 */
	private String m_JobDateTimeFormat;
	private String m_SetDateTimeFormat;
	/**
	 * Descriptor of the log currently being parsed. parseJobLog assigns it before any parseLine
	 * call, and every branch of parseLine writes into it.
	 */
	BUEXECJobDescriptor jobDesc;
	BUEXECJobSet set;
	BUEXECJobSets jobSets;
	BUEXECException exception;
	BUEXECJobExceptions jobExceptions;
	String jlogFileName;
	String jobName;
	String jobStartTime;
	String jobType;
	String mediaLabel;
	String client;
	String setName;
	/**
	 * Key of the current set in the job's BUEXECJobSets. Set by "Backup set" header lines and "Set
	 * ... created" lines, and forced to "0" for failure placeholders. Most per-set branches look
	 * their set up by this key.
	 */
	String setID;
	String driveName;
	String setSource;
	String description;
	String type;
	/**
	 * Holds the raw text after the marker, then the converted millisecond string, which may be
	 * "-1". Exceptions take their timestamp from it and are only recorded while it is non-empty.
	 */
	String setStartTime;
	String setEndTime;
	String files;
	String directories;
	String totalSizeMB;
	String jobStatus;
	String jobEndTime;
	String message;
	boolean jobSummary = false;
	boolean setSummary = false;
	/**
	 * Becomes true on a "Job Operation - Verify" line. From then on most set and job branches are
	 * skipped, until parseJobLog clears it.
	 */
	boolean verifyJob = false;
	/**
	 * Local host name, or "localhost" when it cannot be resolved. Used as the client of
	 * placeholder failed sets and of 'netware' ##ERR## exceptions.
	 */
	private String m_hostName;
	/**
	 * Accumulates unrecognised lines, one per row. parseJobLog clears it after any line that
	 * parseLine did not flag as unknown. A "^ ^ ^ ^ ^" line turns the buffered text into a
	 * CRITICAL ERROR exception.
	 */
	StringBuffer buf = null;
	/**
	 * True when the last parsed line was blank or unrecognised, which tells parseJobLog to keep
	 * buf instead of clearing it.
	 */
	boolean isLineUnknown = false;

	public BUEXECJobLogParser() {
		m_OutputDir = Module.getPath().getAbsolutePath();
		m_JobDateTimeFormat = Buexec.getBackupExecJobDateTimeFormat();
		m_SetDateTimeFormat = Buexec.getBackupExecSetDateTimeFormat();
		buf = new StringBuffer();
		// A failed lookup still leaves a usable client name, so later placeholder sets never get a
		// null client.
		try {
			m_hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
			m_Logger.error("BUEXECJobXmlParser.cstr(): "
					+ "unable to determine the hostname", uhe);
			m_hostName = "localhost";
		}

	}

	public static BUEXECJobLogParser getInstance() {
		if (null == singleton)
			singleton = new BUEXECJobLogParser();

		return singleton;
	}

	/**
	 * Only the output directory is re-read. The date patterns keep the values read in the
	 * constructor.
	 */
	public void refreshConfig() {
		m_OutputDir = Module.getPath().getAbsolutePath();
	}

	public String getOutputDir() {
		return m_OutputDir;
	}

	/**
	 * Parses only the lines added since the last saved position. The descriptor's stored size and
	 * modification time decide whether the file changed at all.
	 */
	public void parseJobLog(File jobLog, BUEXECJobDescriptor jobDesc) {

		// A missing path or a directory returns before the descriptor or the saved position is
		// touched.
		if (!jobLog.isFile()) {
			return;
		}

		this.jobDesc = jobDesc;
		jlogFileName = jobDesc.getJobFileName();
		m_Logger.warn("BUEXECJobLogParser.parseJobLog() "
				+ "Parsing jlogFileName: " + jlogFileName + " jobName ***** = "
				+ jobDesc.getJobName());

		String datPath = m_OutputDir + File.separator + getLogDatName(jobLog) + ".txt";

		long modifiedTime = 0;
		long currentTime = 0;
		if (new File(datPath).isFile()) {
			modifiedTime = BackupUtil.getFileModifiedTime(datPath);
			currentTime = System.currentTimeMillis();
		}

		LineNumberReader lineReader = null;
		long lineNumber = 0;
		long lastLineParsed = 0;
		long currentModifiedTime = 0;
		modifiedTime = 0;
		boolean isReady = false;
		long creationTime = 0;

		try {
			long[] logInfo = getLogInfo(jobLog);
			lastLineParsed = logInfo[0];
			modifiedTime = logInfo[1];

			long currentLength = jobLog.length();
			currentModifiedTime = BackupUtil.getFileModifiedTime(jobLog
					.getPath());
			lineReader = new LineNumberReader(new FileReader(jobLog));
			creationTime = getFileCreationTime(jobLog.getPath());

			// Both the length and the saved modification time must match to skip the file. The
			// return still runs finally, which closes the reader and saves nothing because isReady
			// is false.
			if ((currentLength == jobDesc.getJobLogSize())
					&& (modifiedTime == currentModifiedTime)) {
				m_Logger.info("BUEXECJobLogParser.parseJobLog() "
						+ "No change in file: " + jobLog.getName());
				return;
			}
			setSummary = false;
			jobSummary = false;
			while (lineNumber < lastLineParsed) {
				lineNumber++;
				lineReader.readLine();
			}
			verifyJob = false;
			String line;
			while (((line = lineReader.readLine()) != null) && (true)) {
				lineNumber++;
				isReady = parseLine(line, lineReader);
				// Resynced from the reader because parseLine may consume a second line (the set
				// header after "Backup of"). Counting loop iterations alone would then fall behind
				// the real position.
				lineNumber = lineReader.getLineNumber();
				// Blank and unrecognised lines keep accumulating in buf. Any recognised line
				// empties it, so buf only ever holds the unknown run just before a "^ ^ ^ ^ ^"
				// marker.
				if (!isLineUnknown) {
					buf.setLength(0);
				}

				// True after a separator line, a job completion line or a non-backup job type. A
				// non-backup job marks the descriptor complete and stops reading; the finally
				// block still saves the position.
				if (isReady) {
					if (!jobDesc.isbackup()) {
						jobDesc.setJobCompletion(true);
						break;
					}
					// Saving after each finished section means that a later call resumes after it,
					// even if this pass later throws.
					if (lineNumber > lastLineParsed) {
						saveLogInfo(jobLog, lineNumber, currentModifiedTime,
								creationTime, jobDesc.getJobFileName());
						jobDesc.setNewActivity(true);
					}
				}
			}

			// Reached only when the loop ends without an exception. The stored size and time feed
			// the unchanged check on the next call, so a failed pass is retried in full.
			jobDesc.setJobLogSize(currentLength);
			jobDesc.setJobModifiedTime(currentModifiedTime);

		} catch (FileNotFoundException e) {
			m_Logger.info("BUEXECJobLogParser.parseJobLog() "
					+ "FileNotFoundException caught");
			m_Logger.error(e);
			BackupUtil
					.sendBackupModuleDeviceStatusTrap("BUEXECJobLogParser.parseJobLog() FileNotFoundException caught");
		} catch (IOException e) {
			m_Logger.info("BUEXECJobLogParser.parseJobLog() "
					+ "IOException caught");
			m_Logger.error(e);
			BackupUtil
					.sendBackupModuleDeviceStatusTrap("BUEXECJobLogParser.parseJobLog() IOException caught");
		} catch (Exception e) {
			m_Logger.info("BUEXECJobLogParser.parseJobLog() "
					+ "Error occured while parsing jlogFileName:" + jlogFileName);
			m_Logger.error(e);
			BackupUtil
					.sendBackupModuleDeviceStatusTrap("BUEXECJobLogParser.parseJobLog() Exception caught");
		} finally {
			try {
				if (lineReader != null) {
					lineReader.close();
				}
			} catch (IOException e) {
				m_Logger.error(e);
			}

			// Covers the break path and any exception thrown after a terminating line. isReady
			// reflects only the last line handled, so nothing is saved here unless that line ended
			// a section.
			if ((lineNumber > lastLineParsed) && isReady) {

				saveLogInfo(jobLog, lineNumber, currentModifiedTime,
						creationTime, jobDesc.getJobFileName());
				jobDesc.setNewActivity(true);
			}

			m_Logger.debug("BUEXECJobLogParser.parseJobLog() "
					+ "Completed Parsing job log: " + jlogFileName
					+ " jobName ***** = " + jobDesc.getJobName());
		}
	}

	/**
	 * Returns true only for a line that closes a section: a line containing "-------" that no
	 * earlier branch claims, a job completion line, or a non-backup job type. Markers are matched
	 * case-sensitively by indexOf in the order below. "Job Operation -", job completion, job end
	 * and "^ ^ ^ ^ ^" lines have no verifyJob guard and still apply after a verify operation
	 * starts.
	 */
	private boolean parseLine(String line, LineNumberReader lineReader) {
		// Cleared for every line so that only a blank line or the final fallback can make
		// parseJobLog keep buf.
		isLineUnknown = false;
		try {
			m_Logger.debug("BUEXECJobLogParser.parseLine() line: " + line);

			// parse the line only if something is in it
			if (line == null || line.length() <= 0)
				isLineUnknown = true;
			// A blank line returns false with isLineUnknown set, so any buffered error text
			// survives it.
			if (line == null || line.length() <= 0)
				return false;
			// get the jobname
			int s1;
			int s2;
			// Text after the marker, trimmed. For example, "Job name: Nightly" gives "Nightly".
			if ((s1 = line.indexOf("Job name:")) != -1) {
				jobName = line.substring(s1 + "Job name:".length(), line.length())
						.trim();
				jobDesc.setJobName(jobName);
				return false;
			}
			// get start time of the job
			else if (((s1 = line.indexOf("Job started:")) != -1 || (s1 = line
					.indexOf("Backup operation started:")) != -1)
					&& !verifyJob) {
				if (line.indexOf("Job started:") != -1) {
					jobStartTime = line.substring(s1 + "Job started:".length(),
							line.length()).trim();
				} else if (line.indexOf("Backup operation started:") != -1) {
					jobStartTime = line.substring(s1 + "Backup operation started:".length(),
							line.length()).trim();
				}
				String sTime = BUEXECUtil.convertToTimeInMilliSecs(
						jobStartTime, m_JobDateTimeFormat);
				if (sTime.equals("-1")) {
					jobDesc.setIsWrongDate(true);
				}
				jobDesc.setStartTime(sTime);
				return false;
			}
			// get job type if it is a job, not a verify job
			else if ((s1 = line.indexOf("Job type:")) != -1 && !verifyJob) {
				jobType = line.substring(s1 + "Job type:".length(), line.length())
						.trim();
				if (!jobType.equalsIgnoreCase("Backup")
						&& (OSUtils.isOSType("win"))) {
					jobDesc.setIsbackup(false);
					return true;
				}
				return false;
			} else if ((s1 = line.indexOf("Operation:")) != -1
					&& !verifyJob) {
				jobType = line.substring(
						s1 + "Operation:".length(), line.length()).trim();
				if (!jobType.equalsIgnoreCase("Backup")
						&& !jobType.equalsIgnoreCase("EJECT")
						&& (OSUtils.isOSType("netware"))) {
					jobDesc.setIsbackup(false);
					return true;
				}
				return false;
			}
			// get the drive name if it is a job, not a verify job
			else if ((s1 = line.indexOf("Drive Name:")) != -1 && !verifyJob) {
				driveName = line.substring(s1 + "Drive Name:".length(),
						line.length()).trim();
				jobDesc.setDriveName(driveName);
				return false;
			}
			// get the media label if it is a job, not a verify job
			else if (((s1 = line.indexOf("Media Label:")) != -1)
					&& !verifyJob) {
				mediaLabel = line.substring(s1 + "Media Label:".length(),
						line.length()).trim();
				jobDesc.setMediaLabel(mediaLabel);
				return false;
			} else if (((s1 = line.indexOf("Media Cartridge Label:")) != -1)
					&& !verifyJob) {
				mediaLabel = line.substring(s1 + "Media Cartridge Label:".length(),
						line.length()).trim();
				jobDesc.setMediaLabel(mediaLabel);
				return false;
			}
			// get the set source and client if it is a job, not a verify job
			else if ((s1 = line.indexOf("Backup of")) != -1
					&& !verifyJob) {
				if (OSUtils.isOSType("netware")) {
					setSource = line.substring(s1 + "Backup of".length()+1,
							line.length()).trim();
				} else {
					setSource = line.substring(s1 + "Backup of".length() + 2,
							line.lastIndexOf("\"")).trim();
				}
				m_Logger.debug("BUEXECJobLogParser.parseLine() setSource: "
						+ setSource);

				client = extractClient(setSource);

				// Consumes the following line as the set header. parseJobLog counts that line
				// through the reader's line number.
				String nextline = StringUtil.getNextLine(lineReader, true);
				// Outside 'netware', a next line without "Backup set" ends the branch with no set
				// created. On 'netware' a set is built anyway, keeping the previous setID and
				// setName.
				if (nextline.indexOf("Backup set") == -1) {
					if (!OSUtils.isOSType("netware"))
						return false;
				}

				if (!OSUtils.isOSType("netware")) {
					// The start offset reuses s1, the position of "Backup of" in the previous
					// line, plus the length of "Backup set". With both markers at column 0,
					// "Backup set #1 on media" yields "#1 on media", and the next line cuts setID
					// to "#1" before the first "on".
					setName = nextline.substring(s1 + "Backup set".length(),
							nextline.length()).trim();
					setID = setName.substring(0, setName.indexOf("on")).trim();
				}
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				if (jobSets == null) {
					jobSets = new BUEXECJobSets();
					set = new BUEXECJobSet();
				}
				if (setID != null) {
					BUEXECJobSet set = null;
					if (jobSets != null) {
						set = jobSets.getSet(setID);
					}
				}
				if (set == null) {
					set = new BUEXECJobSet();
				}
				// Outside 'netware' each header always gets a new BUEXECJobSet. The set is then
				// filled from the context fields, with its level taken from the last backup type
				// line, and registered both in the job's sets and by ID in the descriptor.
				if (!OSUtils.isOSType("netware")) {
					set = new BUEXECJobSet();
				}
				set.setSetID(setID);
				set.setSetName(setName);
				set.setSetSource(setSource);
				set.setClient(client);
				set.setLevel(type);
				jobSets.addSet(set);
				jobDesc.addJobSets(jobSets);
				jobDesc.addSet(setID, setID);
				return false;
			}
			// check for a media operation terminated by the user, a failed
			// media mount or an aborted Physical Volume Library operation
			else if (((s1 = line.indexOf("The media operation was terminated by the user")) != -1
					|| (s1 = line.indexOf("Media mount failed")) != -1 || (s1 = line
					.indexOf("User aborted a Physical Volume Library operation")) != -1)
					&& !verifyJob) {
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				if (jobSets == null) {
					jobSets = new BUEXECJobSets();
				}
				BUEXECJobSet set = jobSets.getSet(setID);
				if (set != null) {
					set.setSetStatus("Failed");
					return false;
				}

				set = new BUEXECJobSet();
				setID = "0";
				set.setSetID(setID);
				set.setSetName("");
				set.setSetSource(setSource);
				set.setClient(client);
				set.setLevel(type);
				set.setSetStatus("Failed");
				set.setStartTime(jobDesc.getStartTime());
				jobSets.addSet(set);
				jobDesc.addJobSets(jobSets);
				jobDesc.addSet(setID, setID);
				return false;
			}
			// get the description of the backup set
			else if (((s1 = line.indexOf("Backup set description:")) != -1 || (s1 = line
					.indexOf("Set description:")) != -1)
					&& !verifyJob) {
				// The marker is followed by a space and an opening quote, and the last character
				// is dropped, so Set description: "Weekly" gives Weekly.
				if (line.indexOf("Backup set description:") != -1) {
					description = line.substring(s1 + "Backup set description:".length() + 2,
							line.length() - 1).trim();
				} else if (line.indexOf("Set description:") != -1) {
					description = line.substring(
							s1 + "Set description:".length() + 2, line.length() - 1)
							.trim();
				}
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				BUEXECJobSet set = jobSets.getSet(setID);
				if (set != null) {
					set.addSetDescription(description);
				}
				return false;
			}

			// type of the backup set
			else if (((s1 = line.indexOf("Backup Type:")) != -1 || (s1 = line
					.indexOf("Backup method:")) != -1)
					&& !verifyJob) {
				// "Backup Type:" text ends at the first hyphen in the line, while "Backup method:"
				// takes the rest. For example, "Backup Type: FULL - files" gives FULL, which is
				// normalised to Full. NORMAL also becomes Full, INCREMENTAL becomes Incr,
				// Differential becomes Diff, and any other value is kept as written.
				if (line.indexOf("Backup Type:") != -1) {
					type = line.substring(s1 + "Backup Type:".length(),
							line.indexOf("-")).trim();
				} else if (line.indexOf("Backup method:") != -1) {
					type = line.substring(s1 + "Backup method:".length(), line.length())
							.trim();
				}
				if (type.equalsIgnoreCase("INCREMENTAL")) {
					type = "Incr";
				} else if (type.equalsIgnoreCase("FULL")) {
					type = "Full";
				} else if (type.equalsIgnoreCase("NORMAL")) {
					type = "Full";
				} else if (type.equalsIgnoreCase("Differential")) {
					type = "Diff";
				}
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				if (jobSets == null) {
					return false;
				}
				BUEXECJobSet set = jobSets.getSet(setID);
				if (set != null) {
					set.setLevel(type);
				}
				return false;
			}
			// job operation
			else if ((s1 = line.indexOf("Job Operation -")) != -1) {
				String operation = line.substring(s1 + "Job Operation -".length(),
						line.length()).trim();
				// check to see if the job is a verify job
				if (operation.equalsIgnoreCase("Verify")) {
					verifyJob = true;
				}
				return false;
			}
			// get set's start time
			else if (((s1 = line.indexOf("Backup started on")) != -1 || (s1 = line
					.indexOf("Backup set started:")) != -1)
					&& !verifyJob) {
				if (line.indexOf("Backup started on") != -1) {
					setStartTime = line.substring(s1 + "Backup started on".length(),
							line.length());
				} else if (line.indexOf("Backup set started:") != -1) {
					setStartTime = line.substring(
							s1 + "Backup set started:".length(), line.length());
				}

				setStartTime = BUEXECUtil.convertToTimeInMilliSecs(
						setStartTime, m_SetDateTimeFormat);
				if (setStartTime.equals("-1")) {
					jobDesc.setIsWrongDate(true);
				}

				if (setID != null) {
					BUEXECJobSets jobSets = jobDesc.getJobSets();
					if (jobSets == null) {
						return false;
					}
					BUEXECJobSet set = jobSets.getSet(setID);
					if (set != null) {
						if (OSUtils.isOSType("win")) {
							set.setStartTime(setStartTime);
							m_Logger.debug("BUEXECJobLogParser.parseLine()->"
									+ "The status of set " + set.getSetID()
									+ " belonging to job " + jobDesc.getJobName()
									+ " is " + set.getSetStatus());
							jobDesc.setNewActivity(true);
							set.setNewActivity(true);
							return false;
						}
					}
				}
				return false;
			}

			// get set's end time
			else if (((s1 = line.indexOf("Backup completed on")) != -1 || (s1 = line
					.indexOf("Backup set ended:")) != -1)
					&& !verifyJob) {

				// The descriptor's media label and drive are copied onto the set only when both
				// are known. A set already marked Failed by an earlier error line keeps that
				// status; otherwise it becomes Successful and is flagged with new activity.
				if (line.indexOf("Backup completed on") != -1) {
					setEndTime = line.substring(s1 + "Backup completed on".length(),
							line.length());
				} else if (line.indexOf("Backup set ended:") != -1) {
					setEndTime = line.substring(
							s1 + "Backup set ended:".length(), line.length());
				}
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				BUEXECJobSet set = jobSets.getSet(setID);
				if (set != null) {
					String sTime = BUEXECUtil.convertToTimeInMilliSecs(
							setEndTime, m_SetDateTimeFormat);
					if (sTime.equals("-1")) {
						jobDesc.setIsWrongDate(true);
					}
					set.setEndTime(sTime);
					if ((jobDesc.getMediaLabel() != null)
							&& (jobDesc.getDriveName() != null)) {
						set.setMediaLabel(jobDesc.getMediaLabel());
						set.setDriveName(jobDesc.getDriveName());
					}
					// possible errors can have occurred during the set
					// parsing, so don't update the status if it equals
					// failed
					if (!set.getSetStatus().equalsIgnoreCase(
							"Failed")) {
						set.setSetStatus("Successful");
						m_Logger.debug("BUEXECJobLogParser.parseLine()->"
								+ "Updating the status of set " + set.getSetID()
								+ " belonging to job " + jobDesc.getJobName()
								+ " to " + set.getSetStatus());
						jobDesc.setNewActivity(true);
						set.setNewActivity(true);
						return false;
					}
				}
				return false;
			}
			// get a new set
			else if (((s1 = line.indexOf("Set")) != -1)
					&& ((s2 = line.indexOf("created")) != -1)
					&& !verifyJob) {
				setID = line.substring(s1 + "Set".length(), s2)
						.trim();
				set = new BUEXECJobSet();
				set.setSetID(setID);
				set.setStartTime(setStartTime);
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				if (jobSets == null) {
					jobSets = new BUEXECJobSets();
				}
				jobSets.addSet(set);
				jobDesc.addJobSets(jobSets);
				jobDesc.addSet(setID, setID);
				return false;
			}
			// get the set's name
			else if ((s1 = line.indexOf("Set name:")) != -1 && !verifyJob) {
				// The same quote handling as descriptions: two characters are skipped after the
				// marker and the last character is dropped.
				setName = line.substring(s1 + "Set name:".length() + 2,
						line.length() - 1).trim();
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				BUEXECJobSet set = jobSets.getSet(setID);
				if (set != null) {
					set.setSetName(setName);
				}
				jobSets.addSet(set);
				jobDesc.addJobSets(jobSets);
				jobDesc.addSet(setID, setID);
				return false;
			}
			// get the total number of directories associated with a set
			else if ((s1 = line.indexOf("Total directories:")) != -1 && !verifyJob) {
				directories = line.substring(
						s1 + "Total directories:".length(), line.length()).trim();
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				if ((setID != null) && (jobSets != null)) {
					BUEXECJobSet set = jobSets.getSet(setID);
					if (set != null) {
						set.setDirectories(directories);
						return false;
					}
				}
				return false;
			}
			// get the total number of files with a set
			else if ((s1 = line.indexOf("Total files:")) != -1 && !verifyJob) {
				files = line
						.substring(s1 + "Total files:".length(), line.length())
						.trim();
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				BUEXECJobSet set = jobSets.getSet(setID);
				if (set != null) {
					set.setTotalFiles(files);
				}
				return false;
			}
			// get the total size of bytes associated with a set
			else if ((s1 = line.indexOf("Total bytes:")) != -1 && !verifyJob) {
				int s;

				if ((s = line.indexOf("(")) == -1) {
					s = line.length();
				}

				String totalSize = line.substring(
						s1 + "Total bytes:".length(), s).trim();
				totalSize = BUEXECUtil.stripCommaSeparator(totalSize);
				totalSizeMB = String.valueOf(Float.valueOf(totalSize)
						.floatValue() / 1.048576E06F);
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				BUEXECJobSet set = jobSets.getSet(setID);
				if (set != null) {
					set.setTotalSizeMB(totalSizeMB);
				}
				return false;
			}
			// get the drive used for the given set
			else if ((s1 = line.indexOf("Drive:")) != -1
					&& !verifyJob) {
				// Skips the marker plus two characters and drops the last one, with no trim. Only
				// on 'netware' does this line also flag the current set and the job with new
				// activity.
				driveName = line.substring(
						s1 + "Drive:".length() + 2,
						line.length() - 1);
				jobDesc.setDriveName(driveName);
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				if ((jobSets != null) && (setID != null)) {
					BUEXECJobSet set = jobSets.getSet(setID);
					if ((set != null) && (OSUtils.isOSType("netware"))) {
						m_Logger.debug("BUEXECJobLogParser.parseLine()->"
								+ "The status of set " + set.getSetID()
								+ " belonging to job " + jobDesc.getJobName()
								+ " is " + set.getSetStatus());
						jobDesc.setNewActivity(true);
						set.setNewActivity(true);
						return false;
					}
				}
				return false;
			}

			// get the media id
			else if ((s1 = line.indexOf("Media ID:")) != -1 && !verifyJob) {
				mediaLabel = line.substring(s1 + "Media ID:".length(),
						line.length()).trim();
				jobDesc.setMediaLabel(mediaLabel);
				return false;
			}

			// get the total number of files and directories associated with a set
			else if (((s1 = line.indexOf("Backed up")) != -1)
					&& line.indexOf("in use") == -1
					&& line.indexOf("file") != -1
					&& line.indexOf("filegroup") == -1 && !verifyJob) {

				// For Windows, extract the number of files and directories
				// from the line
				String file = "";
				if (line.indexOf("files in") != -1) {
					file = "files in";
				} else if (line.indexOf("file in") != -1) {
					file = "file in";
				}
				files = line.substring(s1 + "Backed up".length(),
						line.indexOf(file)).trim();

				int s3 = 0;
				if (line.indexOf("directory.") != -1) {
					s3 = line.indexOf("directory.");
				} else if (line.indexOf("directories.") != -1) {
					s3 = line.indexOf("directories.");
				}
				directories = line.substring(
						line.indexOf(file) + file.length(), s3).trim();
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				if ((setID != null) && (jobSets != null)) {
					BUEXECJobSet set = jobSets.getSet(setID);
					if (set != null) {
						set.setTotalFiles(files);
						set.setDirectories(directories);
						return false;
					}
				}
				return false;
			} else if (((s1 = line.indexOf("Could not connect to")) != -1)
					&& !verifyJob) {
				String clientName = null;
				String source = null;
				int s;
				if ((line.indexOf("\\") != -1)
						&& ((s = line.indexOf("The login credentials")) != -1)) {

					clientName = line.substring(s1
							+ "Could not connect to".length(),
							line.indexOf("\\"));
					source = line.substring(line.indexOf("\\") + 1, s - 2);
				} else if (line.indexOf(".") != -1) {
					clientName = line.substring(s1
							+ "Could not connect to".length(), line.indexOf("."));
					source = line.substring(line.indexOf(".") + 1,
							line.lastIndexOf("."));
				}

				if ((clientName != null) && (source != null)) {
					BUEXECJobSets jobSets = jobDesc.getJobSets();
					set = new BUEXECJobSet();
					set.setSetID("0");
					set.setSetName("Backup set #0");
					set.setClient(clientName);
					set.setSetSource(source);
					set.setSetStatus("Failed");
					set.setStartTime(jobDesc.getStartTime());
					// the startTime had a wrong date
					if (set.getStartTime().equals("0")) {
						set.setStartTime(jobDesc.getEndTime());
					}
					set.setEndTime(jobDesc.getEndTime());
					set.setNewActivity(true);
					if (jobSets == null) {
						jobSets = new BUEXECJobSets();
					}
					jobSets.addSet(set);
					jobDesc.addJobSets(jobSets);
					jobDesc.addSet(setID, setID);
					jobDesc.setNewActivity(true);

				}
				return false;
			} else if ((s1 = line.indexOf("Processed")) != -1
					&& !verifyJob) {
				// Byte count between "Processed" and the first "bytes", converted to MB the same
				// way as "Total bytes:".
				String totalSize = line.substring(
						s1 + "Processed".length(), line.indexOf("bytes"))
						.trim();
				totalSize = BUEXECUtil.stripCommaSeparator(totalSize);
				totalSizeMB = String.valueOf(Float.valueOf(totalSize)
						.floatValue() / 1.048576E06F);
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				if ((setID != null) && (jobSets != null)) {
					BUEXECJobSet set = jobSets.getSet(setID);
					if (set != null) {
						set.setTotalSizeMB(totalSizeMB);
						return false;
					}

				}
				return false;
			}

			// get the job status
			else if ((s1 = line.indexOf("Job completion status:")) != -1
					|| (s1 = line.indexOf("Job completed:")) != -1) {
				if (line.indexOf("Job completion status:") != -1) {
					jobStatus = line.substring(s1 + "Job completion status:".length(),
							line.length()).trim();
				} else if (line.indexOf("Job completed:") != -1) {
					jobStatus = line.substring(s1 + "Job completed:".length(),
							line.length()).trim();
				}
				// Any cancel, abort or error wording resets setID to "0". A failed placeholder set
				// on the local host is created only when the job has no sets yet.
				if ((line.indexOf("Canceled") != -1)
						|| (line.indexOf("Aborted") != -1)
						|| (line.indexOf("cancelled") != -1)
						|| (line.indexOf("With ERROR - Unknown Media Management Error") != -1)
						|| (line.indexOf("With ERROR") != -1)) {
					// Failed between sets
					setID = "0";
					BUEXECJobSets jobSets = jobDesc.getJobSets();
					if (jobSets == null) {
						set = new BUEXECJobSet();
						set.setSetID("0");
						set.setSetName("Backup set #0");
						set.setClient(m_hostName);
						set.setSetStatus("Failed");
						set.setStartTime(jobDesc.getStartTime());
						// the startTime had a wrong date
						if (set.getStartTime().equals("0")) {
							set.setStartTime(jobDesc.getEndTime());
						}
						set.setEndTime(jobDesc.getEndTime());
						set.setNewActivity(true);
						jobSets = new BUEXECJobSets();
						jobSets.addSet(set);
						jobDesc.addJobSets(jobSets);
						jobDesc.addSet(setID, setID);
						jobDesc.setNewActivity(true);

					}
				}
				// "With ERROR", "Aborted" and "Canceled" map to Failed, and "SUCCESSFULLY"
				// overrides them to Successful. Any other text, including lowercase "cancelled",
				// keeps the raw status text. The line completes the job and returns true, so the
				// position is saved.
				if (line.indexOf("With ERROR") != -1) {
					jobStatus = "Failed";
				} else if (line.indexOf("Aborted") != -1) {
					jobStatus = "Failed";
				} else if (line.indexOf("Canceled") != -1) {
					jobStatus = "Failed";
				}
				if (line.indexOf("SUCCESSFULLY") != -1) {
					jobStatus = "Successful";
				}

				jobDesc.setJobStatus(jobStatus);
				jobDesc.setJobCompletion(true);
				return true;
			} else if (((s1 = line.indexOf("Job ended:")) != -1 || (s1 = line
					.indexOf("Backup operation ended:")) != -1)
					) {
				if (line.indexOf("Job ended:") != -1) {
					jobEndTime = line.substring(s1 + "Job ended:".length(),
							line.length()).trim();
				} else if (line.indexOf("Backup operation ended:") != -1) {
					jobEndTime = line.substring(s1 + "Backup operation ended:".length(),
							line.length()).trim();
				}
				String eTime = BUEXECUtil.convertToTimeInMilliSecs(jobEndTime,
						m_JobDateTimeFormat);
				if (eTime.equals("-1")) {
					jobDesc.setIsWrongDate(true);
				}
				jobDesc.setEndTime(eTime);
				return false;
			} else if ((s1 = line.indexOf("^ ^ ^ ^ ^")) != -1) {
				// The exception list is created on first use and attached to the descriptor. Later
				// exception branches append to the same list.
				jobExceptions = jobDesc.getJobExceptions();
				if (jobExceptions == null) {
					jobExceptions = new BUEXECJobExceptions();
					jobDesc.setJobExceptions(jobExceptions);
				}

				// The buffered unknown lines form the message only when a set start time is known
				// and the buffer is not blank. The exception number is the count already held, so
				// the first one is "0".
				if ((setStartTime != null) && (setStartTime.length() > 0)
						&& (buf.toString().trim().length() > 0)) {
					exception = new BUEXECException();
					message = "CRITICAL ERROR: " + buf.toString();
					exception.setExceptionTime(setStartTime);
					exception.setSetID(setID);
					exception.setSource(setSource);
					exception.setMessage(message);
					exception.setMessageNumber(String.valueOf(jobExceptions
							.getNumberExceptions()));
					exception.setClientName(client);
					exception.setExceptionLevel("Error");
					jobExceptions.addException(exception);
				}
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				if ((setID != null) && (jobSets != null)) {

					BUEXECJobSet set = jobSets.getSet(setID);
					if (set != null) {
						set.setSetStatus("Failed");
					}
					return false;
				}
				return false;
			}else if ((line.indexOf("##ERR##") != -1)
					&& (OSUtils.isOSType("netware"))
					&& (setID == null)) {
				jobExceptions = jobDesc.getJobExceptions();
				if (jobExceptions == null) {
					jobExceptions = new BUEXECJobExceptions();
					jobDesc.setJobExceptions(jobExceptions);
				}

				exception = new BUEXECException();
				message = line;
				exception.setSetID("0");
				exception.setSource(setSource);
				exception.setMessage(message);
				exception.setExceptionTime(jobDesc.getStartTime());
				exception.setMessageNumber(String.valueOf(jobExceptions
						.getNumberExceptions()));
				if ((client == null) || client.equalsIgnoreCase("null")) {
					exception.setClientName(m_hostName);
				}
				exception.setExceptionLevel("Error");

				jobExceptions.addException(exception);
				return false;
			}

			// The set will be skipped, or no set could be
			// found
			else if (((s1 = line.indexOf("in use -")) != -1)
					|| ((s1 = line.indexOf("- skipped")) != -1)
					|| ((s1 = line.indexOf("Unable to attach to")) != -1)

			) {
				// add a failed set
				if ((s1 = line.indexOf("Unable to attach to")) != -1) {

					// Skips the marker and one character and drops the final character. The failed
					// placeholder "0" has zero size and starts and ends at the job start.
					// setStartTime is moved to the job start so that the exception below is
					// recorded.
					setSource = line.substring(
							s1 + "Unable to attach to".length() + 1, line.length() - 1)
							.trim();
					client = extractClient(setSource);
					set = new BUEXECJobSet();
					setID = "0";
					set.setSetID(setID);
					set.setSetName("");
					set.setSetSource(setSource);
					set.setClient(client);
					set.setSetStatus("Failed");
					set.setTotalSizeMB("0");
					setStartTime = jobDesc.getStartTime();
					set.setStartTime(setStartTime);
					set.setEndTime(jobDesc.getStartTime());
					BUEXECJobSets jobSets = jobDesc.getJobSets();
					if (jobSets == null) {
						jobSets = new BUEXECJobSets();
					}
					jobSets.addSet(set);
					jobDesc.addJobSets(jobSets);
					jobDesc.addSet(setID, setID);
				}
				jobExceptions = jobDesc.getJobExceptions();
				if (jobExceptions == null) {
					jobExceptions = new BUEXECJobExceptions();
					jobDesc.setJobExceptions(jobExceptions);
				}
				// All three kinds of line are logged at level "Client". They are recorded only
				// once a set start time exists.
				if ((setStartTime != null) && (setStartTime.length() > 0)) {
					exception = new BUEXECException();
					message = line;
					exception.setExceptionTime(setStartTime);
					exception.setSetID(setID);
					exception.setSource(setSource);
					exception.setMessage(message);
					exception.setMessageNumber(String.valueOf(jobExceptions
							.getNumberExceptions()));
					exception.setClientName(client);
					exception.setExceptionLevel("Client");
					jobExceptions.addException(exception);
				}
				return false;
			}

			// anything other than a separation line is kept as unknown text
			else if (line.indexOf("-------") == -1) {
				if (line.trim().indexOf("======") != -1) {
					return false;
				}
				if (line.indexOf("Canceled") != -1) {
					BUEXECJobSets jobSets = jobDesc.getJobSets();
					if (jobSets != null) {
						BUEXECJobSet set = jobSets.getSet(setID);
						if (set != null) {
							set.setSetStatus("Failed");
						}
					}
					return false;
				}
				// "##ERR##" log entries seen while the backup job is still
				// In Progress are treated as a set failure
				if (line.startsWith("##ERR##")) {
					BUEXECJobSets jobSets = jobDesc.getJobSets();
					if (jobSets != null && setID != null) {
						BUEXECJobSet set = jobSets.getSet(setID);
						if (set != null && set.getEndTime().equals("0") && jobDesc.getJobStatus().equals("In Progress")) {
							set.setSetStatus("Failed");
						}
					}
					return false;
				}
				isLineUnknown = true;
				buf.append(line.trim());
				buf.append('\n');
				return false;
			}
			// a separation line
			return true;
		} catch (Exception e) {
			// Any runtime failure inside a branch ends up here, for example substring bounds when
			// an expected marker is absent. The line is logged, a trap is sent and false is
			// returned, so parseJobLog moves on to the next line.
			m_Logger.warn("BUEXECJobLogParser.parseJobLog() "
					+ "Exception caught: " + line);
			m_Logger.error(e);
			BackupUtil
					.sendBackupModuleDeviceStatusTrap("BUEXECJobLogParser.parseLine() Exception caught");
		}
		return false;
	}

	public void reparseJobLog(File jobLog, BUEXECJobDescriptor jobDesc) {

		jlogFileName = jobDesc.getJobFileName();
		m_Logger.debug("BUEXECJobLogParser.reparseJobLog() "
				+ "Reparsing jlogFileName: " + jlogFileName);

		LineNumberReader lineReader = null;
		long lineNumber = 0;
		long lastLineParsed = 0;

		int s1 = 0; 
		try {
			lineReader = new LineNumberReader(new FileReader(jobLog));
			long[] logInfo = getLogInfo(jobLog);
			lastLineParsed = logInfo[0];

			m_Logger.debug("BUEXECJobLogParser.reparseJobLog() "
					+ "lineNumber: " + lineNumber + " lastLineParsed: "
					+ lastLineParsed);

			// move up to the point where one stopped parsing in the original
			// parse
			while (lineNumber < lastLineParsed) {
				lineNumber++;
				String line = lineReader.readLine();
				m_Logger.debug("BUEXECJobLogParser.reparseJobLog() " + "line: "
						+ line);

				// get the jobname
				if ((s1 = line.indexOf("Job name:")) != -1) {
					jobName = line.substring(s1 + "Job name:".length(),
							line.length()).trim();
					jobDesc.setJobName(jobName);
				}
				// get start time of the job
				if (((s1 = line.indexOf("Job started:")) != -1 || (s1 = line
						.indexOf("Backup operation started:")) != -1)
						&& !verifyJob) {
					if (line.indexOf("Job started:") != -1) {
						jobStartTime = line.substring(
								s1 + "Job started:".length(), line.length())
								.trim();
					} else if (line.indexOf("Backup operation started:") != -1) {
						jobStartTime = line.substring(
								s1 + "Backup operation started:".length(), line.length())
								.trim();
					}
					String sTime = BUEXECUtil.convertToTimeInMilliSecs(
							jobStartTime, m_JobDateTimeFormat);
					if (sTime.equals("-1")) {
						jobDesc.setIsWrongDate(true);
					}
					jobDesc.setStartTime(sTime);
				}
				if ((s1 = line.indexOf("Backup of")) != -1) {

					if (OSUtils.isOSType("netware")) {
						setSource = line.substring(s1+"Backup of".length() + 1,
								line.length()).trim();
					} else {
						setSource = line.substring(s1 + "Backup of".length()
								+ 2, line.lastIndexOf("\"")).trim();
					}
					client = extractClient(setSource);

					// Reads the set header line just as parseLine does. That line is not counted
					// in lineNumber here.
					String nextline = StringUtil.getNextLine(lineReader, true);
					if ((nextline.indexOf("Backup set") != -1)
							|| OSUtils.isOSType("netware")) {

						if (!OSUtils.isOSType("netware")) {
							setName = nextline.substring(
									s1 + "Backup set".length(),
									nextline.length()).trim();
							setID = setName.substring(0, setName.indexOf("on"))
									.trim();
						}
						BUEXECJobSets jobSets = jobDesc.getJobSets();
						if (jobSets == null) {
							jobSets = new BUEXECJobSets();
							set = new BUEXECJobSet();
						}
						if (setID != null) {
							BUEXECJobSet set = null;
							if (jobSets != null) {
								set = jobSets.getSet(setID);
							}
						}
						if (set == null) {
							set = new BUEXECJobSet();
						}
						if (!OSUtils.isOSType("netware")) {
							set = new BUEXECJobSet();
						}
						set.setSetID(setID);
						set.setSetName(setName);
						set.setSetSource(setSource);
						set.setClient(client);
						set.setLevel(type);
						jobSets.addSet(set);
						jobDesc.addJobSets(jobSets);
						jobDesc.addSet(setID, setID);
					}
				}
				// get set's start time
				if (((s1 = line.indexOf("Backup started on")) != -1 || (s1 = line
						.indexOf("Backup set started:")) != -1)
						&& !verifyJob) {
					if (line.indexOf("Backup started on") != -1) {
						setStartTime = line.substring(
								s1 + "Backup started on".length(), line.length());
					} else if (line.indexOf("Backup set started:") != -1) {
						setStartTime = line.substring(s1
								+ "Backup set started:".length(), line.length());
					}

					setStartTime = BUEXECUtil.convertToTimeInMilliSecs(
							setStartTime, m_SetDateTimeFormat);
					if (setStartTime.equals("-1")) {
						jobDesc.setIsWrongDate(true);
					}

					if (setID != null) {
						BUEXECJobSets jobSets = jobDesc.getJobSets();
						if (jobSets == null) {
							// With no sets to update, the end-time and job-end checks for this
							// line are skipped as well.
							continue;
						}
						BUEXECJobSet set = jobSets.getSet(setID);
						if (set != null) {
							set.setStartTime(setStartTime);
						}
					}
				}

				// get set's end time
				if (((s1 = line.indexOf("Backup completed on")) != -1 || (s1 = line
						.indexOf("Backup set ended:")) != -1)
						&& !verifyJob) {
					if (line.indexOf("Backup completed on") != -1) {
						setEndTime = line.substring(s1
								+ "Backup completed on".length(), line.length());
					} else if (line.indexOf("Backup set ended:") != -1) {
						setEndTime = line.substring(s1
								+ "Backup set ended:".length(), line.length());
					}
					BUEXECJobSets jobSets = jobDesc.getJobSets();
					BUEXECJobSet set = jobSets.getSet(setID);
					if (set != null) {
						String sTime = BUEXECUtil.convertToTimeInMilliSecs(
								setEndTime, m_SetDateTimeFormat);
						if (sTime.equals("-1")) {
							jobDesc.setIsWrongDate(true);
						}
						set.setEndTime(sTime);
					}
				}
				// get end time of the job
				if (((s1 = line.indexOf("Job ended:")) != -1 || (s1 = line
						.indexOf("Backup operation ended:")) != -1)
						) {
					if (line.indexOf("Job ended:") != -1) {
						jobEndTime = line.substring(
								s1 + "Job ended:".length(), line.length())
								.trim();
					} else if (line.indexOf("Backup operation ended:") != -1) {
						jobEndTime = line.substring(s1 + "Backup operation ended:".length(),
								line.length()).trim();
					}
					String eTime = BUEXECUtil.convertToTimeInMilliSecs(
							jobEndTime, m_JobDateTimeFormat);
					if (eTime.equals("-1")) {
						jobDesc.setIsWrongDate(true);
					}
					jobDesc.setEndTime(eTime);
				}
			}
		} catch (FileNotFoundException e) {
			m_Logger.warn("BUEXECJobLogParser.reparseJobLog() "
					+ "FileNotFoundException caught");
			m_Logger.error(e);
			BackupUtil
					.sendBackupModuleDeviceStatusTrap("BUEXECJobLogParser.reparseJobLog() FileNotFoundException caught");
		} catch (IOException e) {
			m_Logger.warn("BUEXECJobLogParser.reparseJobLog() "
					+ "IOException caught");
			m_Logger.error(e);
			BackupUtil
					.sendBackupModuleDeviceStatusTrap("BUEXECJobLogParser.reparseJobLog() FileNotFoundException caught");
		} catch (Exception e) {
			m_Logger.warn("BUEXECJobLogParser.reparseJobLog() "
					+ "Exception caught");
			m_Logger.error(e);
			BackupUtil
					.sendBackupModuleDeviceStatusTrap("BUEXECJobLogParser.reparseJobLog() FileNotFoundException caught");
		} finally {
			try {
				if (lineReader != null) {
					lineReader.close();
				}
			} catch (IOException e) {
				m_Logger.error(e);
			}
		}

	}

	/**
	 * Forces completion and replaces any parsed status with "Unknown". Set records are left as
	 * they are.
	 */
	public void closeOutJob(BUEXECJobDescriptor jobDesc) {
		m_Logger.debug("BUEXECJobLogParser.closeOutJobs()");
		jobDesc.setJobCompletion(true);
		jobSets = jobDesc.getJobSets();
		if (jobSets == null)
			jobSets = new BUEXECJobSets();

		jobDesc.setJobStatus("Unknown");
		jobDesc.setJobCompletion(true);
	}

	/**
	 * "bexec" plus the file name cut at its first period; "bexec" itself has none. "j1.log" gives
	 * "bexecj1". On 'netware' the full name is kept, giving "bexecj1.log". This name matches the
	 * key built by getLogInfo.
	 */
	private String getLogDatName(File jobLog) {
		String logFile = "bexec" + jobLog.getName();
		int periodIndex = logFile.indexOf('.');
		if (OSUtils.isOSType("netware")) {
			periodIndex = logFile.length();
		}
		String datFile = logFile.substring(0, periodIndex);
		return datFile;
	}

	/**
	 * Tries three forms in order. "\\HOST\C$" gives HOST (two backslashes skipped, ending at the
	 * next one), "host.domain" gives host, and on 'netware' "SRV/VOL" gives SRV (up to the last
	 * slash). With no match it falls back to the command hostname, then to "tt_unknown_client", so
	 * the result is never null.
	 */
	private String extractClient(String setName) {
		String client = null;
		if (setName.indexOf("\\") != -1) {
			int beginIndex = setName.indexOf("\\") + 2;
			client = setName.substring(beginIndex, setName.indexOf("\\",
					beginIndex));
		} else if (setName.indexOf(".") != -1) {
			client = setName.substring(0, setName.indexOf("."));
		} else if (OSUtils.isOSType("netware")) {
			if (setName.indexOf('/') != -1) {
				int beginIndex = 0;
				int endIndex = setName.lastIndexOf('/');
				m_Logger.debug("setName -> "+setName+", beginIndex -> "+
								beginIndex+", endIndex -> "+endIndex);
				client = setName.substring(beginIndex,endIndex).trim();
			}
		}

		if (client == null) {
			Cmd_Hostname cmHost = new Cmd_Hostname();
			String hostName = cmHost.getHostname();
			if (hostName == null) {
				client = "tt_unknown_client";
			} else {
				client = hostName;
			}
		}
		m_Logger.debug("BUEXECJobLogParser.extractClient() "
				+ "CLIENT: " + client);
		return client;
	}

	/**
	 * On 'netware' the time comes from AgentJNIWrapper.getCreateTime; elsewhere it is the first
	 * element of BackupUtil.getFileTimes.
	 */
	public static long getFileCreationTime(String path) {
		if (OSUtils.isOSType("netware")) {
			AgentJNIWrapper agJniWrapper = new AgentJNIWrapper();
			long ctime = agJniWrapper.getCreateTime(path);
			return ctime;
		} else {
			long[] fileTimes = BackupUtil.getFileTimes(path);
			return fileTimes[0];
		}
	}

	public long[] getLogInfo(File jobLog) {
		long[] logInfo = new long[3];

		logInfo[2] = 0;
		logInfo[1] = 0;
		logInfo[0] = 0;

		String logFile = jobLog.getName();
		int periodIndex = logFile.indexOf('.');
		String datFile = "bexec" + logFile.substring(0, periodIndex);
		if (OSUtils.isOSType("netware")) {
			periodIndex = 0;
			datFile = "bexec" + logFile;
		}

		TextPersistor ps = Module.getPersistorProvider().getTextPersistor(
				datFile);
		try {
			// The saved text is "line,modified,creation,fileName" as written by saveLogInfo. Only
			// the first three fields are parsed, so "57,1234,1200,j1.log" gives {57, 1234, 1200}.
			// A non-numeric field throws NumberFormatException, which parseJobLog's catch handles.
			if (ps.getSize() > 0) {
				String str = (String) ps.read();

				// the info may be a single line number
				// or line number and file date
				StringTokenizer st = new StringTokenizer(str, ",");

				logInfo[0] = Long.parseLong(st.nextToken());
				if (st.hasMoreTokens()) {
					logInfo[1] = Long.parseLong(st.nextToken());
				}
				if (st.hasMoreTokens()) {
					logInfo[2] = Long.parseLong(st.nextToken());
				}
			} else if (ps.getSize() == 0) {
				// An empty record is deleted, and the zeros above are returned.
				ps.delete();
			}
			ps.close();
		} catch (NoSuchElementException npSuElmExp) {
			m_Logger.warn("BUEXECJobLogParser.getLogInfo() Exception caught ->"
					+ npSuElmExp.getMessage());
			m_Logger.error(npSuElmExp);
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
		return logInfo;
	}

	/**
	 * Overwrites the record read by getLogInfo, using the same key built by getLogDatName. The
	 * trailing file name is stored but never read back.
	 */
	private void saveLogInfo(File jobLog, long lineNumber, long modifiedTime,
			long creationTime, String fileName) {
		m_Logger.debug("BUEXECJobLogParser.saveLogInfo()");

		String datPath = getLogDatName(jobLog);

		TextPersistor ps = Module.getPersistorProvider().getTextPersistor(
				datPath);
		ps.write(String.valueOf(lineNumber) + "," + String.valueOf(modifiedTime)
				+ "," + String.valueOf(creationTime) + "," + String.valueOf(fileName));
		ps.close();
	}
}
