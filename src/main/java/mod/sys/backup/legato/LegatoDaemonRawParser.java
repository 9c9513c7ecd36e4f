/*
 * Runs the backup server's log renderer over each queued daemon log and turns the rendered lines
 * into job, group, saveset and exception records. executeCommand peeks at each log path on the
 * stack and derives the renderer's start time from the saved checkpoint or a look-back window. It
 * then runs the command, persists the job state and timestamp checkpoint, and pops the path.
 * parseStdin passes each line it receives to parseDaemonRawOutput, which updates the shared
 * activeJobs map and the LegatoGroups statistics. Start lines open jobs, completion and alert
 * lines set outcomes and failed clients, "Error rendering message" lines become exceptions, and
 * runq exit lines close groups. Exceptions whose group is not yet known are parked per client
 * until a failed completion line lists that client.
 */
package mod.sys.backup.legato;

import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.kernel.persist.text.TextPersistor;
import com.tektools.utils.ExternalCommand;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupTrap;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.StringUtil;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

public class LegatoDaemonRawParser extends ExternalCommand implements LegatoLogConstants, LegatoXMLConstants, BackupConstants {

	private static Logger logger = Logger.getLogger(LegatoDaemonRawParser.class.getName());
	/**
	 * Shared instance, built on the first getInstance call and returned unchanged afterwards.
	 */
	static LegatoDaemonRawParser singleton = null;

	/**
	 * Set to the module's data directory by the constructor and by refreshConfig.
	 */
	String outputDir = "";
	String jobID, clientServer, outcome, exception;

	LegatoGroups groups = null;
	LegatoGroupStats jobStats;

	/**
	 * Exceptions whose savegroup could not be found when their line was parsed, grouped by client
	 * name; a client's set is drained and removed once a failed completion line lists that client.
	 */
	HashMap clientExceptions = new HashMap();	// Map(String client -> Set(LegatoException))
	/**
	 * Backup level per group and client, keyed by makeFailedClientKey ("-g <group> client
	 * <client>"); loaded from the LGTfcTypeMap persistor and written back after each change.
	 */
	HashMap failedClientType = new HashMap();

	/**
	 * Scratch reference to the parked exception set of the client being handled.
	 */
	HashSet unmatchedExceptions;

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; used both for the look-back start time and to reject
	 * timestamps more than a day ahead.
	 */
	final long TWENTY_FOUR_HOURS = 24*60*60*1000;
	final String UNKNOWN_STATUS  = "Unknown";
	String UNKNOWN_WARNING  = "Warning: Backup job has no activity within the last 24 hours. Status set to Unknown.";
	
    /**
     * Replaced by the configured format in the constructor and refreshConfig; getTimestamp may
     * append a time pattern to a date-only value, and the longer value then stays for later calls.
     */
    String m_dateTimeFormat = "MM/dd/yy HH:mm:ss";
    /**
     * Length of a formatted current time plus one separator; recomputed on every
     * getValidContinuedLine call.
     */
    int m_dateTimeLength = 0;
	
	/**
	 * These three are bound to the caller's objects at the start of each executeCommand call, and
	 * the per-line parser writes into them.
	 */
	LegatoParserState parserState = null;
	HashMap activeJobs = null;
	Stack daemonLogs = null;
	String legatoBinDir = "", legatoLogsDir = "";

	/**
	 * Epoch-milliseconds string of the latest timestamp parsed from a rendered line, or "0" when
	 * none has been; lines without their own time inherit it, and it is saved as the resume point
	 * after each log.
	 */
	String timeStampOneachLine = "0";
	private boolean isBUTrapsEnabled = false;
	
	/**
	 * Becomes true once any line has run through the whole of parseDaemonRawOutput.
	 */
	private boolean daemonDataParsed = false;

	/**
	 * Order matters: checkForSpecialErrorMessages stops at the first entry found in the line and
	 * picks the trap number from its index, so indexes 0-5 give 4, 6-16 give 1, 17-18 give 2 and
	 * 19-23 give 3. A line holding both "Failed" (index 7) and "Succeeded" (index 22) therefore
	 * gets trap 1.
	 */
	private final String[] trapMsgs = {"Cannot format database", "Cannot mount database", "Cannot scavenge",
									   "Cannot unmount database", "Fatal Media Database Error", "nsrd: shutting down",
									   "media critical", "Failed", "is getting full", "WISS error",
									   "writing.  Permission denied", "No such device or address", "Input/output error",
									   "Could not position", "is automatically disabled", "will expire in",
									   "Hostname(s) Unresolved", "nsrd: RAP error:", "savegroup info: restarting",
									   "savegroup info: starting", "nsrd: media event cleared:", "All Succeeded",
									   "Succeeded", "nsrd: server notice: started"};

	/**
	 * The last two lines handled, newest first; error lines look in them for a " -g <group>"
	 * option. They are cleared before each log is rendered.
	 */
	String prev1Line = "";
	String prev2Line = "";

	String exceptionTime = "0";
	/**
	 * Group for the current run of error lines; it stays in force across consecutive error lines
	 * and is re-derived only when the preceding line is not an error line.
	 */
	String savegroup = "";
	LegatoException legexception;
	LegatoGroupExceptions groupExceptions;

	/**
	 * Last completion line (trimmed form) that ended a group with failures; used to match a client
	 * from a later error line to that group.
	 */
	StringBuffer savegroupCompleteLine = new StringBuffer();
	/**
	 * Last line containing "savegroup alert:"; the fallback for client-to-group matching when no
	 * failed completion line is stored.
	 */
	StringBuffer savegroupAlertLine = new StringBuffer();
    /**
     * Set when the formatted start time has a third (AM/PM) token; it changes the -S argument
     * layout and turns off removeFirstID during parsing.
     */
    boolean meridian = false;

	/**
	 * The shell is /bin/sh on Linux, /usr/bin/sh on other Unix systems and "cmd /K" elsewhere. A
	 * failure while reading the stored level map is logged and reported by trap, and the parser
	 * keeps the empty map.
	 */
	public LegatoDaemonRawParser() throws Exception {
		super(OSUtils.isOSUnix() ? ( OSUtils.isOSType("linux")? "/bin/sh" : "/usr/bin/sh") : "cmd /K" , null);		
		outputDir = Module.getPath()+File.separator+"data";
		groups = LegatoGroups.getInstance();
		
		m_dateTimeFormat = LegatoAgent.getLegatoDateTimeFormat();
		
		try {
			
			DataPersistor dp   = Module.getPersistorProvider().getDataPersistor("LGTfcTypeMap");
			
			// The persisted map is read only when the store holds data, so a first run starts with
			// the empty HashMap.
			if(dp.getSize() > 0)
				failedClientType = (HashMap) dp.read();
			
			dp.close();
		} catch (Exception e) {
			logger.info("LegatoDaemonRawParser.cstr() Exception caught ");
			logger.error(e,e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoDaemonRawParser Exception caught");					
		}
		
		isBUTrapsEnabled = LegatoAgent.is_hidden_GHTrapsEnabled();
		logger.info("LegatoDaemonRawParser.cnstr Is BU traps enabled ->"+isBUTrapsEnabled);
		
		legatoBinDir  = LegatoAgent.getLegatoBinDir();
		legatoLogsDir = LegatoAgent.getLegatoLogDir();
	}

	/**
	 * Creates the instance lazily; the constructor can throw, in which case the field stays null
	 * and the next call tries again.
	 */
	public static LegatoDaemonRawParser getInstance() throws Exception{
		if (singleton==null)
			singleton = new LegatoDaemonRawParser();

		return singleton;
	}

	/**
	 * Processes every log on the stack, top first, binding the given state, stack and job map to
	 * this instance for the per-line parser. The stack is empty on normal return and the parser
	 * state is then 5.
	 */
	public void executeCommand(LegatoParserState parserState, Stack daemonLogs, HashMap activeJobs) throws Exception {
		this.parserState = parserState;
		this.activeJobs = activeJobs;
		this.daemonLogs = daemonLogs;

		while (!daemonLogs.isEmpty()) {
			// pick out top daemon log in stack, but don't remove it yet (in case nsr_render_log doesn't complete)
			String topDlogPath = (String) daemonLogs.peek();
			File topDlog = new File(topDlogPath);
			
			long dlogInfo[] = new long[3];
			// Slot 0 is the last saved line timestamp, slots 1 and 2 the log's creation and
			// modified times, all 0 when nothing is stored.
			dlogInfo = getLogInfo(topDlog);
			
			// A stored 0 or 1 means no usable resume point, so rendering starts the configured
			// number of look-back days before now; for 3 days that is now minus 259,200,000 ms.
			if ((dlogInfo[0] == 1) || (dlogInfo[0] == 0))
				dlogInfo[0] = System.currentTimeMillis() - (LegatoAgent.getHidden_minLookBackDaemonDays()*TWENTY_FOUR_HOURS);
			
			String dateTime = String.valueOf(dlogInfo[0]);
			SimpleDateFormat dateFormat = new SimpleDateFormat(m_dateTimeFormat);
			
			Date date = new Date(Long.parseLong(dateTime));
			
			StringBuffer buffer = new StringBuffer(20);
			
			// The start time is formatted with the configured pattern; the default "MM/dd/yy
			// HH:mm:ss" gives a date token and a time token, and a pattern ending in " a" adds the
			// AM/PM token.
			StringBuffer formatted = dateFormat.format(date, buffer, new FieldPosition(0));
			
			String tOption = formatted.toString();
			
			logger.info("LegatoDaemonRawParser tOption: "+ tOption );
			StringTokenizer tokenizer = new StringTokenizer(tOption);
			
			// A pattern that formats to fewer than two whitespace-separated tokens makes nextToken
			// throw NoSuchElementException here.
			String d = tokenizer.nextToken();
			String t = tokenizer.nextToken();
			String m = "";
			
			if(tokenizer.hasMoreTokens()){
				m = tokenizer.nextToken();
				meridian = true;
			}
			
			logger.info("LegatoDaemonRawParser  d: "+d+", t: "+t+", m: "+m);
			
			
			// init class variables every time nsr_render_log is called
			prev1Line = "";
			prev2Line = "";
			exceptionTime = "0";
			savegroup = "";
			legexception = null;
			groupExceptions = null;
			savegroupCompleteLine = new StringBuffer();
			savegroupAlertLine = new StringBuffer();
			
			String logFileName = topDlogPath;

			logger.info("logFileName: " + logFileName);

			String cmd = null;
			String logName = null;
			// On Windows and other non-Unix systems the executable and log paths are wrapped in
			// quotes so paths containing spaces reach the shell as single arguments; Unix paths
			// are passed bare.
			if (OSUtils.isOSType("win"))
			{
				 cmd = "\"" + legatoBinDir + File.separator + "nsr_render_log.exe" + "\"";
				 
				 logName = "\""+logFileName+"\"";
			}
			else if(OSUtils.isOSUnix())
			{
				 cmd = legatoBinDir + File.separator + "nsr_render_log";
				 
				 logName = logFileName;
				 
			}
			else	
			{
				 cmd = "\"" + legatoBinDir + File.separator + "nsr_render_log" +"\"";
				 
				 logName = "\""+logFileName+"\"";
			} 
			
				String[] params = null;
				
					// "-S" takes the start time as separate date and time arguments.
					params = new String[] {"-L", "english", "-S", d, t, "-a" , "-c", "-e", "-o", "-h", "-m", "-p", "-t", "-y", logName};		

					if(meridian){
						// With AM/PM the three tokens must stay together, so the whole formatted
						// string is quoted as one argument.
						String dateTimeM = "\""+tOption+"\"";
						
						// with AM/PM the date and time are passed as one quoted string
						params = new String[] {"-L", "english", "-S", dateTimeM, "-a" , "-c", "-e", "-o", "-h", "-m", "-p", "-t", "-y",  logName};		
					}
				
				logger.info("LegatoRawParser.executeCommand cmd: "+ cmd );
				for(int i = 0; i<params.length;i++)
					logger.info("params: "+params[i]);
				
				// Command and parameters must be set before startExec runs them.
				setCommand(cmd);
			
				setCommandParams(params);
				
				startExec();
				
			// Job descriptors and group statistics are persisted after every log, not only after
			// the last one.
			saveLegatoJobInfo(activeJobs, groups);

			// The resume point is written only when at least one rendered line produced a
			// timestamp, so a log with no dated lines keeps the previous checkpoint.
			if (!timeStampOneachLine.equals("0")) {
				logger.info("LegatoDaemonRawParser constr() About to save daemonRaw.dat file");
				saveLogInfo(Long.parseLong(timeStampOneachLine), LegatoUtil.getCreationTimeForLegatoRawLogs(logFileName), LegatoUtil.getFileModifiedTime(logFileName));
			}

			logger.info("LegatoDaemonRawParser ..finished parsing of "+logFileName );
			
			daemonLogs.pop();
			logger.info("LegatoDaemonRawParser completed parsing");			

			// State 5 marks that every queued daemon log has been rendered and parsed.
			if (daemonLogs.isEmpty()) {
				// we're done with all daemon logs
				parserState.setState(5);
				logger.info("LegatoDaemonRawParser daemon logs empty, set Parser state to done");
			}
			else
				logger.info("LegatoDaemonRawParser daemon logs not yet empty");
		}
		
	}

	/**
	 * Errors on one line are logged and reported by trap, and parsing goes on with the next line,
	 * so one malformed line does not stop the run.
	 */
	public void parseStdin(String line) {

		try {
			parseDaemonRawOutput(line);
		} catch(Exception e) {
			logger.info("LegatoRawParser.parseStdin(): Caught Exception at line: "+line);
			logger.error(e, e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoDaemonRawParser.parseStdin() Exception caught");
		}
	}
	
	/**
	 * Re-reads the output directory and date-time pattern; a configuration failure leaves the
	 * previous values and sends a status trap.
	 */
	public void refreshConfig() {
		try{
			outputDir = Module.getPath()+File.separator+"data";
			m_dateTimeFormat = LegatoAgent.getLegatoDateTimeFormat();
		}catch(ConfigurationException ce){
			logger.info("LegatoDaemonRawParser.cstr() ConfigException thrown by RMAgentProperties.getInstance(). Details: "+ce.getMessage());
			logger.error(ce,ce);
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoDaemonRawParser.refreshConfig() Exception caught");
		}
	}

	/**
	 * Checks each rendered line against every pattern group in turn (completion, start, shutdown,
	 * error, savegrp command, runq exit), so one line can update several records. Shared fields
	 * hold context between lines: the previous two lines, the current error group, the last
	 * completion and alert lines and the last timestamp.
	 */
	protected void parseDaemonRawOutput(String line) throws Exception {
		long lastLineParsed = parserState.getDlogLineNumber();
		long lineNumber = lastLineParsed;

		try {
			String savegp = "";

			lineNumber++;
			logger.info("LegatoDaemonRawParser.parseLog(): LINE about to read ->"+line);

			// figure out timestamp, or set to previous time otherwise

			if (line.length() == 0 || line.indexOf("Unable to render the following message") != -1) {
				return;
			}

			// Error lines carry no timestamp of their own and keep the last one seen.
			if (!line.startsWith("Error rendering message: *")) {
				if (!OSUtils.isOSType("linux") && !meridian) {
					// Outside Linux, when there is no AM/PM, the first token is stripped so the
					// line starts with its date.
					line = removeFirstID(line);
				}			
				String timestamp = getTimestamp(line);
				// An unparseable time returns "0", and the last good timestamp is then kept for
				// this line.
				if (!timestamp.equalsIgnoreCase("0")) 
					timeStampOneachLine = timestamp;
			}

			// save savegroup alert line

			if (line.indexOf("savegroup alert:") != -1) {
				savegroupAlertLine.setLength(0);
				savegroupAlertLine.append(line);
			}
			
			boolean aborted = false;
			// Trap matching runs on every line, before the pattern branches, and only when the
			// feature flag was on at construction.
			if(isBUTrapsEnabled)
			{
				BackupTrap trap = checkForSpecialErrorMessages(line,timeStampOneachLine);
				
				if(trap!=null) 
					BackupUtil.sendTrap(trap);
			}
			
			int start=0, end;
			// A completion line names a savegroup and contains "aborted," or "completed,", but not
			// " already running". The assignment inside the test makes aborted true only when
			// "aborted," is present; otherwise end comes from "completed,".
			if (((aborted = ((end = line.indexOf("aborted,")) != -1)) || (end = line.indexOf("completed,")) != -1) &&
					line.indexOf("savegroup") != -1 && line.indexOf(" already running") == -1)  {

				int index1 = 0;
				// When "nsrd savegroup" is embedded, getValidContinuedLine cuts the line back to
				// the timestamp that precedes it, so the group and time parsing below work on that
				// message alone.
				String line1 = line;
				if((index1 = line.indexOf("nsrd savegroup")) != -1)
					line1 = getValidContinuedLine(line,index1);

				if (line1.indexOf("aborted,") != -1) 
					end = line1.indexOf("aborted,");

				// End offsets are recomputed on the cut line; when both words occur, "completed,"
				// wins because it is checked last.
				if (line1.indexOf("completed,") != -1) 
					end = line1.indexOf("completed,");

				// Completion lines lacking either parenthesis are only recorded as previous lines;
				// the method returns here, so none of the later branches run for them.
				if (((line.indexOf('(') == -1) || (line.indexOf(')') == -1))) {
					prev2Line = prev1Line;
					prev1Line = line;
					return;
				} else {
					if (aborted)
						parserState.setState(3);
					else
						parserState.setState(2);

				}

				String savegrp ;
				// The group name lies between the "alert:" or "notice:" marker and the end word,
				// e.g. "savegroup alert: nightly completed, ..." gives "nightly". Without a marker
				// it is the text after the last colon before the end word.
				if (line1.indexOf("alert:") != -1) {
					start = line1.indexOf("alert:");			
					savegrp = line1.substring(start+6, end).trim();						
				}

				else if (line1.indexOf("notice:") != -1) {
					start = line1.indexOf("notice:");			
					savegrp = line1.substring(start+7, end).trim();						
				}

				else {
					for (start = end-1; start >= 0; start--)
						if (line1.charAt(start) == ':')
							break;

					savegrp = line1.substring(start+1, end).trim();
				}

				// Aborted lines can read "Group nightly aborted,", so the "Group " prefix is
				// removed to leave the bare name.
				if (aborted && savegrp.startsWith("Group ")) {
					savegrp = savegrp.substring("Group ".length()).trim();
				}

				parserState.setSaveGroup(savegrp);

				String timestamp = getTimestamp(line1);

				if (timestamp.equals("0")) {
					timestamp = timeStampOneachLine;
				}

				// The year is derived from the epoch timestamp and stored with it in the parser
				// state.
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(new Date(Long.parseLong(timestamp)));
				String year = String.valueOf(calendar.get(calendar.YEAR));

				parserState.setYear(year);
				parserState.setTimestamp(timestamp);

				// Add saveGroup/jobDescriptor info for notices and alerts
				LegatoJobDescriptor jobDesc = (LegatoJobDescriptor)activeJobs.get(savegrp);
								
				// A "savegroup notice:" line is "Successful", a "savegroup alert:" line is
				// "Failed", and anything else is "UNKNOWN".
				String jobStatus = getJobStatus(line1);
				logger.info(jobStatus + ": savegrp: " + savegrp + ", timestamp: " + timestamp);

				LegatoGroupStats groupStats;

				if (jobDesc != null) {
					logger.debug("LegatoDaemonLogParser.parseLog(): Line is: "+line);
					logger.debug("LegatoDaemonLogParser.parseLog(): jobDesc is not null");
					logger.debug("LegatoDaemonLogParser.parseLog(): jobID = " + jobDesc.getJobID());
					logger.debug("LegatoDaemonLogParser.parseLog(): startTime = " + jobDesc.getStartTime());
					// The job's ID and start time select the group statistics created by the
					// matching start line.
					groupStats = groups.findGroupStats(jobDesc.getJobID(), jobDesc.getStartTime());

					if (jobStatus.equals("Successful")) {
						logger.debug("LegatoDaemonLogParser.parseLog() Setting jobCompletion for group: "+savegrp+", and startTime: " + jobDesc.getStartTime());
						jobDesc.setJobCompletion(true);
					}
				} 
				else {
					groupStats = null;
					logger.info("LegatoDaemonLogParser.parseLog() Warning: Could not find jobDesc for group: "+savegrp);
					logger.info("LegatoDaemonLogParser.parseLog() Warning: Unable to set Job/Gp Completion flags or Outcome or Exceptions or Failed Clients!!!");
				}

				if (groupStats != null) {

					// Outcome and end time are set here only on the first completion; the failure
					// path below overwrites them anyway.
					if (groupStats.getEndTime().equals("0")) {
						groupStats.setOutcome(jobStatus);
						groupStats.setEndTime(timestamp);
					}

					if (jobStatus.equals("Successful")) {
						logger.debug("LegatoDaemonLogParser.parseLog() Setting gpCompletion for group: "+savegrp+", and startTime: " + jobDesc.getStartTime());
						groupStats.setGroupCompletion(true);
					}
					else {						
						// The list parsed from the line is stored on the group, and later
						// exception lines consult it through isFailedClient.
						ArrayList failedClients = getFailedClients(line1);
						groupStats.setFailedClientMap(failedClients);		// stored to determine whether to match exception with client

						// A failure caused only by unresolved hostnames still closes the job and
						// the group.
						if (hostNameFailureOnly(line)) {
							logger.debug("LegatoDaemonLogParser.parseLog() Hostname failure only...");
							logger.debug("LegatoDaemonLogParser.parseLog() Setting jobCompletion for group: "+savegrp+", and statTime: " + jobDesc.getStartTime());
							jobDesc.setJobCompletion(true);
							logger.debug("LegatoDaemonLogParser.parseLog() Setting gpCompletion for group: "+savegrp+", and startTime: " + jobDesc.getStartTime());
							groupStats.setGroupCompletion(true);
						}
						
						logger.info("Failed clients size: "+failedClients.size());

						for (int i = 0; i < failedClients.size(); i++) {
							String client = (String)failedClients.get(i);
							logger.debug("LegatoDaemonLogParser.parseLog() failed client: " + client + ", savegrp: " + savegrp);

							// Exceptions parked earlier for this client now get this group. When
							// the client is marked failed on the group, the exception's saveset is
							// set to Failed, or a zero-size Failed saveset is created. Every
							// exception is then added to the group's exception list.
							unmatchedExceptions = (HashSet)clientExceptions.get(client);

							if (unmatchedExceptions == null) {
								logger.debug("LegatoDaemonLogParser.parseLog() No unmatched exceptions...continuing..");
								continue;
							}

							Iterator ek = unmatchedExceptions.iterator();

							while (ek.hasNext()) {
								legexception = (LegatoException)ek.next();
								legexception.setSaveGroup(savegrp);
								
								if (groupStats.isFailedClient(legexception.getClient())) {
									logger.debug("LegatoDaemonLogParser.parseLog() Completion line - Group " + savegrp + ": Client " + legexception.getClient() + " is a failed client");

									LegatoGroupSavesets lgtGpSavesets = groupStats.getGroupSavesets();

									if (lgtGpSavesets == null) {
										logger.debug("LegatoDaemonLogParser.parseLog() Completion line - Checking to add failed savesets and LegatoGorupSavesets is null, adding LegatoGroupSavesets");
										lgtGpSavesets = new LegatoGroupSavesets();
										groupStats.setGroupSavesets(lgtGpSavesets);
									}

									LegatoSaveset lgtSaveset = lgtGpSavesets.getSaveset(legexception.getSaveset(), legexception.getClient(), legexception.getSaveGroup());

									if (lgtSaveset != null) {
										logger.debug("LegatoDaemonLogParser.parseLog() Completion line - Saveset got for group: " + legexception.getSaveGroup() + ", client: " + legexception.getClient() + ", name: " + legexception.getSaveset());
										logger.debug("LegatoDaemonLogParser.parseLog() Completion line - Updating saveset to Failed status");
										lgtSaveset.setStatus("Failed");
										lgtSaveset.finalize(true);
									}
									else {
										LegatoSaveset failedSaveSet = new LegatoSaveset();

										failedSaveSet.setName(legexception.getSaveset());
										failedSaveSet.setClient(legexception.getClient());
										failedSaveSet.setSaveGroup(legexception.getSaveGroup());
										failedSaveSet.setStatus("Failed");
										failedSaveSet.setStartTime(timeStampOneachLine);
										failedSaveSet.setEndTime(timeStampOneachLine);
										// The level comes from an earlier savegrp command line
										// recorded for this group and client, or is empty if none
										// was seen.
										String level = getBackupType(legexception.getSaveGroup(), legexception.getClient());
										failedSaveSet.setLevel(level != null ? level : "");
										failedSaveSet.setTotalSize("0");
										failedSaveSet.setNewActivity(true);
										failedSaveSet.finalize(true);

										lgtGpSavesets.addSaveset(failedSaveSet);	

										logger.debug("LegatoDaemonLogParser.parseLog(): Completion line - Added TTFailedSaveset....");
										logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tgroup\t: " + legexception.getSaveGroup());
										logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tclient\t: " + legexception.getClient());
										logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tname\t: " + legexception.getSaveset());
										logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tlevel\t: " + failedSaveSet.getLevel());
										logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tstTime\t: " + timeStampOneachLine);
										logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tendTime\t: " + timeStampOneachLine);

									}

									// The runq exit branch creates "unknown" savesets only for
									// clients returned by getUnmarkedFailedClients.
									groupStats.markFailedClient(legexception.getClient());	// mark failed client as being handled already
								}

								groupExceptions = groupStats.getGroupExceptions();

								if (groupExceptions == null) {
									groupExceptions = new LegatoGroupExceptions();
									groupStats.setGroupExceptions(groupExceptions);
								}

								groupExceptions.addException(legexception);									
								logger.debug("LegatoDaemonLogParser.parseLog(): Added exception to client: " + legexception.getClient());
								logger.debug("LegatoDaemonLogParser.parseLog(): Exception message: "+legexception.getMessage());

							}											// exception loop
							// Once attached, the client's parked set is removed so its exceptions
							// are not attached to another group.
							clientExceptions.remove(client);
						}												// failed client loop

						// The failed completion line is remembered so later error lines with no -g
						// option can still be matched by client.
						savegroupCompleteLine.setLength(0);
						savegroupCompleteLine.append(line1);
						savegp = savegrp;
						groupStats.setOutcome("Failed");
						groupStats.setEndTime(timestamp);

					}
				} 
				else {
					logger.info("LegatoDaemonLogParser.parseLog() Warning: Could not find gpStats for group: "+savegrp);
					logger.info("LegatoDaemonLogParser.parseLog() Warning: Unable to set Completion flag or Outcome or Exceptions or Failed Clients!!!");
				}

				// Recorded backup levels are dropped for groups that finished without real
				// failures, since no failed saveset will need them.
				if (jobStatus.equals("Successful") || hostNameFailureOnly(line1))
					removeFailedClientsInGroup(savegrp);

				prev2Line = prev1Line;
				prev1Line = line1;
			}

			// A start line names a savegroup and contains "info: starting" or "info: restarting".
			if (((start = line.indexOf("info: starting")) != -1 || (start = line.indexOf("info: restarting")) != -1) && line.indexOf("savegroup") != -1) {

				int index1 = 0;
				String line1 = line;
				if((index1 = line.indexOf("nsrd savegroup")) != -1)
					line1 = getValidContinuedLine(line,index1);

				// "starting snapshot group" without a following "(" is matched as a longer prefix,
				// so the words "snapshot group" stay out of the group name.
				if (line1.indexOf("info: starting snapshot group") != -1 && line1.indexOf("info: starting snapshot group (") == -1)
					start = line1.indexOf("info: starting snapshot group");
				else if(line1.indexOf("info: starting") != -1)
					start = line1.indexOf("info: starting");
				else if(line1.indexOf("info: restarting") != -1)
					start = line1.indexOf("info: restarting");

				parserState.setState(1);

				if (line1.indexOf("info: starting snapshot group") != -1 && line1.indexOf("info: starting snapshot group (") == -1)
					start = start + "info: starting snapshot group".length() +1;
				else if(line1.indexOf("info: starting") != -1)
					start = start + "info: starting".length() +1;
				else if(line1.indexOf("info: restarting") != -1)
					start = start + "info: restarting".length() +1;

				// The name runs from after the prefix and its space up to the character before
				// "(", e.g. "info: starting nightly (with 3 client(s))" gives "nightly".
				for (end = start+1; end < line1.length(); end++)
					if (line1.charAt(end) == '(')
						break;

				String savegrp = line1.substring(start, end-1).trim();

				parserState.setSaveGroup(savegrp);
				String timestamp = getTimestamp(line1);

				if (timestamp.equals("0")) {
					timestamp = timeStampOneachLine;
				}

				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(new Date(Long.parseLong(timestamp)));
				String year = String.valueOf(calendar.get(calendar.YEAR));

				parserState.setYear(year);
				parserState.setTimestamp(timestamp);

				// Add saveGroup/jobDescriptor info for starts
				LegatoJobDescriptor jobDesc = (LegatoJobDescriptor)activeJobs.get(savegrp);

				// A known group is reset for its new run: new start time, job not complete,
				// server-initiated. An unknown group gets a new descriptor whose job ID is the
				// group name.
				if (jobDesc != null) {
					logger.debug("LegatoDaemonLogParser.parseLog(): Line is: "+line1);
					logger.debug("LegatoDaemonLogParser.parseLog(): jobDesc is not null");
					logger.debug("LegatoDaemonLogParser.parseLog(): jobID = " + jobDesc.getJobID());
					logger.debug("LegatoDaemonLogParser.parseLog(): startTime = " + jobDesc.getStartTime());
					jobDesc.setStartTime(timestamp);
					jobDesc.setJobCompletion(false);
					jobDesc.setClientInitiated(false);
				} 
				else {
					logger.debug("LegatoDaemonLogParser.parseLog(): Line is: "+line1);
					logger.debug("LegatoDaemonLogParser.parseLog(): jobDesc is null!!!");
					logger.debug("LegatoDaemonLogParser.parseLog(): Adding jobDesc for group: " + savegrp);
					jobDesc = new LegatoJobDescriptor();
					jobDesc.setJobID(savegrp);
					jobDesc.setStartTime(timestamp);
					jobDesc.setClientInitiated(false);
					activeJobs.put(savegrp, jobDesc);
				}

				logger.debug("LegatoDaemonLogParser.parseLog(): Adding gpStats for group: " + savegrp + "; and time: " + timestamp);
				// Every start adds a fresh statistics entry keyed by group and start time, so each
				// run of a group is tracked on its own.
				LegatoGroupStats groupStats = new LegatoGroupStats();
				groupStats.setGroupID(savegrp);

				groupStats.setStartTime(timestamp);
				groups.addGroupStats(groupStats);

				prev2Line = prev1Line;
				prev1Line = line1;
			}

			// A server shutdown closes every open job. Groups still "In Progress" are marked
			// Failed at the last seen time, and every unfinished group is set complete.
			if (line.indexOf("nsrd shutting down") != -1) {
				logger.debug("LegatoDaemonLogParser.parseLog() Shutdown line : " + line);

				Set jobKeys = activeJobs.keySet();
				Iterator sk = jobKeys.iterator();

				while (sk.hasNext()) {
					String key = (String)sk.next();
					LegatoJobDescriptor lgtJobDesc= (LegatoJobDescriptor)activeJobs.get(key);
					LegatoGroupStats lgtGroupStats = groups.findGroupStats(lgtJobDesc.getJobID(), lgtJobDesc.getStartTime());
					if (!lgtJobDesc.isJobFinished())
						lgtJobDesc.setJobCompletion(true);

					if (lgtGroupStats != null && !lgtGroupStats.isGroupFinished()) {
						if (lgtGroupStats.getOutcome().equalsIgnoreCase("In Progress")) {
							lgtGroupStats.setOutcome("Failed");
							lgtGroupStats.setEndTime(timeStampOneachLine);
						}

						lgtGroupStats.setGroupCompletion(true);

					}
				}

				logger.debug("LegatoDaemonLogParser.parseLog() Set jobDescriptors and groupStats to completed status.");
			}

			if (line.startsWith("Error rendering message: *")) {

				// The exception time defaults to the last parsed line time.
				exceptionTime = timeStampOneachLine;
				if (!(prev1Line.equals("")) && !(prev1Line.startsWith("Error rendering message: *"))) {
					logger.debug("exceptionTime: " + exceptionTime);

					String groupLine = "";
					boolean groupOption = false;

					// The group option is searched in the older line first, then the newer one.
					if ((start = prev2Line.indexOf(" -g ")) != -1) {
						groupLine = prev2Line;
						groupOption = true;
					} else if ((start = prev1Line.indexOf(" -g ")) != -1) {
						groupLine = prev1Line;
						groupOption = true;
					}

					if (groupOption) {
						start = start + "-g".length() +1;

						// The name runs from after "-g " to the first space that is followed by
						// '-' and a letter, so "savegrp -g nightly -l full" gives "nightly".
						for (end = start+1; end < groupLine.length(); end++)
							if (groupLine.charAt(end) == ' ' &&
									groupLine.charAt(end+1) == '-' &&
									Character.isLetter(groupLine.charAt(end+2)) )
								break;

						savegroup = groupLine.substring(start, end).trim();
					} 
					else
						savegroup = "";	// reset

				}

				// The returned offset is into the line with the error prefix replaced and trimmed;
				// decodeException applies the same replacement, so both work on the same string. A
				// result of -1 means the line is ignored.
				int msgIndex = filterException(line);
				logger.info("Exception msgIndex: " + msgIndex);
				
				
				if(msgIndex!=-1)
				{
					String[] exceptionParts = decodeException(line,msgIndex);

				    if(exceptionParts!=null)         
					{
					    legexception = new LegatoException();
	
					    legexception.setClient(exceptionParts[0]);					
					    legexception.setSaveset(exceptionParts[1]);
					    legexception.setMessage(exceptionParts[2]);

					    if (!timeStampOneachLine.equals("0"))
					    	exceptionTime = timeStampOneachLine;

					    logger.info("Exception time: " + exceptionTime + ", savegroup: " + savegroup);

					    legexception.setExceptionTime(exceptionTime);

					    // no -g group option found: match the client against the last savegroup completion or alert line
					    if (savegroup.equals("") || savegroup.length() == 0) {
							if (savegroupCompleteLine != null && savegroupCompleteLine.length() > 0) {	
								// test to see if there is a matching clientID
								aborted = false;

								if ((aborted = ((end = savegroupCompleteLine.toString().indexOf("aborted,")) != -1)) || (end = savegroupCompleteLine.toString().indexOf("completed,")) != -1) {	
									for (start = end-1; start >= 0; start--)
										if (savegroupCompleteLine.toString().charAt(start) == ':')	
											break;

									savegp = savegroupCompleteLine.toString().substring(start+1, end).trim();

									if (aborted && savegp.startsWith("Group ")) {
										savegp = savegp.substring("Group ".length()).trim();
									}
								}

								ArrayList failedClients = getFailedClients(savegroupCompleteLine.toString());

								for (int i = 0; i < failedClients.size(); i++) {
									String client = ((String)failedClients.get(i)).trim();

									if (exceptionParts[0].equals(client)) {
										savegroup = savegp;
										break;
									}
								}
							} 
							else if (savegroupAlertLine != null && savegroupAlertLine.length() > 0) {

								// test to see if there is a matching clientID
								if (savegroupAlertLine.toString().indexOf("completed,") != -1) {
									savegp = savegroupAlertLine.toString().substring(savegroupAlertLine.toString().indexOf("savegroup alert:") + "savegroup alert:".length(), savegroupAlertLine.toString().indexOf("completed,")).trim();
								}
								else if (savegroupAlertLine.toString().indexOf("aborted,") != -1) {
									savegp = savegroupAlertLine.toString().substring(savegroupAlertLine.toString().indexOf("savegroup alert:") + "savegroup alert:".length(), savegroupAlertLine.toString().indexOf("aborted,")).trim();
								}

								ArrayList failedClients = getFailedClients(savegroupAlertLine.toString());

								for (int i = 0; i < failedClients.size(); i++) {
									String client = ((String)failedClients.get(i)).trim();

									if (exceptionParts[0].equals(client)) {
										savegroup = savegp;
										break;
									}
								}
							}
					    }

					    logger.debug("LegatoDaemonLogParser.parseLog() Exception: savegroup: " + savegroup + ", client: " + exceptionParts[0] + ", saveset: " + exceptionParts[1] + ", message: "+exceptionParts[2]+", exceptionTime: "+exceptionTime);

					    savegroup = savegroup.trim();
					    
					    // With a known group the exception goes straight to that run's statistics.
					    // With no group it is parked under its client for a later completion line.
					    if (!savegroup.equals("")) {
						    legexception.setSaveGroup(savegroup);
	
						    LegatoJobDescriptor jobDesc = (LegatoJobDescriptor)activeJobs.get(savegroup);
	
						    if (jobDesc != null) {
								LegatoGroupStats groupStats = groups.findGroupStats(savegroup, jobDesc.getStartTime());
	
								if (groupStats != null) {
						
									// The failed-saveset handling here matches the completion-line
									// path: reuse and fail the existing saveset, or add a
									// zero-size Failed one, then mark the client as handled.
									if (groupStats.isFailedClient(legexception.getClient())) {
										logger.debug("LegatoDaemonLogParser.parseLog() Exception line - Group " + savegroup + ": Client " + legexception.getClient() + " is a failed client");
	
										LegatoGroupSavesets lgtGpSavesets = groupStats.getGroupSavesets();
	
										if (lgtGpSavesets == null) {
											logger.debug("LegatoDaemonLogParser.parseLog() Exception line - Checking to add failed savesets and LegatoGorupSavesets is null, adding LegatoGroupSavesets");
												lgtGpSavesets = new LegatoGroupSavesets();
												groupStats.setGroupSavesets(lgtGpSavesets);
										}
	
										LegatoSaveset lgtSaveset = lgtGpSavesets.getSaveset(legexception.getSaveset(), legexception.getClient(), legexception.getSaveGroup());
	
										if (lgtSaveset != null) {
											logger.debug("LegatoDaemonLogParser.parseLog() Exception line - Saveset got for group: " + legexception.getSaveGroup() + ", client: " + legexception.getClient() + ", name: " + legexception.getSaveset());
											logger.debug("LegatoDaemonLogParser.parseLog() Exception line - Updating saveset to Failed status");
											lgtSaveset.setStatus("Failed");
											lgtSaveset.finalize(true);
										}
										else {
											LegatoSaveset failedSaveSet = new LegatoSaveset();
	
											failedSaveSet.setName(legexception.getSaveset());
											failedSaveSet.setClient(legexception.getClient());
											failedSaveSet.setSaveGroup(legexception.getSaveGroup());
											failedSaveSet.setStatus("Failed");
											failedSaveSet.setStartTime(timeStampOneachLine);
											failedSaveSet.setEndTime(timeStampOneachLine);
											String level = getBackupType(legexception.getSaveGroup(), legexception.getClient());
											failedSaveSet.setLevel(level != null ? level : "");
											failedSaveSet.setTotalSize("0");
											failedSaveSet.setNewActivity(true);
											failedSaveSet.finalize(true);
	
											lgtGpSavesets.addSaveset(failedSaveSet);	
	
											logger.debug("LegatoDaemonLogParser.parseLog(): Exception line - Added TTFailedSaveset....");
											logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tgroup\t: " + legexception.getSaveGroup());
											logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tclient\t: " + legexception.getClient());
											logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tname\t: " + legexception.getSaveset());
											logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tlevel\t: " + failedSaveSet.getLevel());
											logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tstTime\t: " + timeStampOneachLine);
											logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tendTime\t: " + timeStampOneachLine);

										}
	
										groupStats.markFailedClient(legexception.getClient());	// mark failed client as being handled already
	
									}
	
									groupExceptions = groupStats.getGroupExceptions();
	
									if (groupExceptions == null) {
										groupExceptions = new LegatoGroupExceptions();
										groupStats.setGroupExceptions(groupExceptions);											
									}
	
									groupExceptions.addException(legexception);
								} 
								else {
									logger.info("LegatoDaemonLogParser.parseLog() Warning: Could not find gpStats for group: "+savegroup);
									logger.info("LegatoDaemonLogParser.parseLog() Warning: There will be no association for this exception, and it will be lost!!!");
								}
						    }
						    else {
						    	LegatoGroupStats groupStats = null;
								logger.info("LegatoDaemonLogParser.parseLog() Warning: Could not find jobDesc for group: "+savegroup);
								logger.info("LegatoDaemonLogParser.parseLog() Warning: There will be no association for this exception, and it will be lost!!!");
						    }
					    }
					    else // hashmap tag for unmatched exceptions
					    {
					    	String client = exceptionParts[0];

							logger.info("unmatched exception: client: " + client + ", " + legexception.getMessage());
							// Exceptions for the same client accumulate in one set until a failed
							// completion line lists that client.
							unmatchedExceptions = (HashSet)clientExceptions.get(client);

							if (unmatchedExceptions == null) {
							    unmatchedExceptions = new HashSet();
							    unmatchedExceptions.add(legexception);
							    clientExceptions.put(client, unmatchedExceptions);
							    logger.info("Adding unmatched exception");
							}
							else
								unmatchedExceptions.add(legexception);
					    }
					}
				}
				prev2Line = prev1Line;
				prev1Line = line;
			}

			// Records the backup level for each group and client named on a savegrp command line.
			// The group runs to the next " -", the level runs to the next space, and the client
			// runs to a space or the end of the line. For "-g nightly -l incr ... client hostA"
			// the key "-g nightly client hostA" maps to "incr".
			if (((start = line.indexOf("savegrp: command")) != -1) || (start = line.indexOf("savegrp command")) != -1) {
				String 	grpname = null,
						level = "",
						client = null;

				// get group name
				if ((end = line.indexOf(" -g ")) != -1) {
					if (line.indexOf(" -", end+"-g".length()+2) != -1) {
						grpname = line.substring(end+"-g".length()+2, line.indexOf(" -", end+"-g".length()+2));
					}
				}

				// get level
				if ((end = line.indexOf(" -l ")) != -1) {
					level = line.substring(end+"-l".length()+2, line.indexOf(' ', end+"-l".length()+2));
				}

				// get client
				if ((end = line.indexOf(" client ")) != -1)	{
					// The client name ends at the next space, or at the end of the line.
					int clientEnd = line.indexOf(' ', end+"client".length()+2);
					client = line.substring(end+"client".length()+2, clientEnd != -1 ? clientEnd : line.length());
				}

				// A level is stored only when both group and client were found; a missing "-l"
				// stores an empty level.
				if (client != null && grpname != null) {
					level = level != null ? level.trim() : "";
					saveFailedClientBackupType(grpname.trim(),client.trim(),level);
				}
			}

			// A runq line reporting that a group exited marks its job and current run complete. An
			// unfinished run becomes Failed, and each failed client not yet handled gets a
			// placeholder saveset named "unknown".
			if (((start = line.indexOf("runq: NSR group")) != -1) || (start = line.indexOf("runq: nsr group")) != -1) {
				int index1 = 0;
				String line1 = line;

				if((index1 = line.indexOf("nsrd runq:")) != -1)
					line1 = getValidContinuedLine(line,index1);

				if (line.indexOf("runq: NSR group") != -1)
					start = line1.indexOf("runq: NSR group");
				if (line.indexOf("runq: nsr group") != -1)
					start = line1.indexOf("runq: nsr group");

				if ((end = line1.indexOf("exited")) != -1) {
					// 15 is the length of "runq: NSR group", so the name is the text between that
					// marker and "exited".
					String grpname = line1.substring(start+15, end).trim();

					if (grpname.equals(savegp) && (savegroupCompleteLine != null && savegroupCompleteLine.length() > 0 || savegroupAlertLine != null && savegroupAlertLine.length() > 0)) {
						savegroupCompleteLine.setLength(0);
						savegroupAlertLine.setLength(0);
						savegp = "";
					}

					LegatoJobDescriptor jobDesc = (LegatoJobDescriptor)activeJobs.get(grpname);

					if (jobDesc != null) {
						logger.debug("LegatoDaemonLogParser.parseLog() Setting jobCompletion for group: "+grpname+", and statTime: " + jobDesc.getStartTime());
						jobDesc.setJobCompletion(true);	// mark job completed

						LegatoGroupStats groupStats = groups.findGroupStats(jobDesc.getJobID(), jobDesc.getStartTime());

						if (groupStats != null) {
							logger.debug("LegatoDaemonLogParser.parseLog() Setting gpCompletion for group: "+grpname+", and statTime: " + groupStats.getStartTime());
							groupStats.setGroupCompletion(true);

							// An end time of "0" means no completion line was seen for this run,
							// so it is closed as Failed at this line's time.
							if (groupStats.getEndTime().equals("0")) {
								groupStats.setOutcome("Failed");
								String timestamp = getTimestamp(line1);

								if (timestamp.equals("0"))
									timestamp = timeStampOneachLine;

								groupStats.setEndTime(timestamp);
							}

							ArrayList failedClients = groupStats.getUnmarkedFailedClients();

							for (int i = 0; i < failedClients.size(); i++) {
								String client = (String)failedClients.get(i);
								logger.debug("LegatoDaemonLogParser.parseLog() runq: line - Group " + grpname + ": Client " + client + " is a failed client");
								LegatoGroupSavesets lgtGpSavesets = groupStats.getGroupSavesets();

								if (lgtGpSavesets == null) {
									logger.debug("LegatoDaemonLogParser.parseLog() Completion line - Checking to add failed savesets and LegatoGorupSavesets is null, adding LegatoGroupSavesets");
									lgtGpSavesets = new LegatoGroupSavesets();
									groupStats.setGroupSavesets(lgtGpSavesets);
								}

								LegatoSaveset failedSaveSet = new LegatoSaveset();

								failedSaveSet.setName("unknown");
								failedSaveSet.setClient(client);
								failedSaveSet.setSaveGroup(grpname);
								failedSaveSet.setStatus("Failed");
								failedSaveSet.setStartTime(timeStampOneachLine);
								failedSaveSet.setEndTime(timeStampOneachLine);
								String level = getBackupType(grpname, client);
								failedSaveSet.setLevel(level != null ? level : "");
								failedSaveSet.setTotalSize("0");
								failedSaveSet.setNewActivity(true);
								failedSaveSet.finalize(true);

								lgtGpSavesets.addSaveset(failedSaveSet);	

								logger.debug("LegatoDaemonLogParser.parseLog(): Completion line - Added unknown TTFailedSaveset....");
								logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tgroup\t: " + grpname);
								logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tclient\t: " + client);
								logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tname\t: " + "unknown");
								logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tlevel\t: " + failedSaveSet.getLevel());
								logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tstTime\t: " + timeStampOneachLine);
								logger.debug("\t\t\t\t\t\t\t\t\t\t\t\tendTime\t: " + timeStampOneachLine);

								groupStats.markFailedClient(client);
							}
						} else {
							logger.info("LegatoDaemonLogParser.parseLog() Warning: Could not find gpStats for group: "+grpname);
							logger.info("LegatoDaemonLogParser.parseLog() Warning: Unable to set Completion flag!");
						}
					}
					else {
						logger.info("LegatoDaemonLogParser.parseLog() Warning: Could not find jobDesc and gpStats for group: "+grpname);
						logger.info("LegatoDaemonLogParser.parseLog() Warning: Unable to set Completion flag!");
					}

					// Recorded levels for the group are no longer needed once it has exited.
					removeFailedClientsInGroup(grpname);
				}

				prev2Line = prev1Line;
				prev1Line = line1;
			}

			// Every line that gets here becomes the newest previous line. Branches above that
			// already shifted cause a second shift, so both slots then hold that line, the older
			// one in its trimmed form.
			prev2Line = prev1Line;
			prev1Line = line;
			
			// Each fully parsed line leaves the parser state at 5, replacing any state a branch
			// set above.
			parserState.setState(5);
			daemonDataParsed = true;
		} catch (Throwable e) {
			throw e;
		}

	}

	/**
	 * Returns the line from where the timestamp of the embedded message should start: one
	 * formatted date-time length plus a separator before lastIndex. With "MM/dd/yy HH:mm:ss" the
	 * length is 17 + 1 = 18, so a marker at 40 cuts from 22. Markers closer to the start return
	 * the line unchanged.
	 */
	private String getValidContinuedLine(String line,int lastIndex){

		String validLine = line.trim();

		SimpleDateFormat sdf = new SimpleDateFormat(m_dateTimeFormat);

		m_dateTimeLength = sdf.format(new Date()).length()+1;


		int firstIndex = 0;

		if(lastIndex > m_dateTimeLength){
			firstIndex = lastIndex - m_dateTimeLength;
			validLine = line.substring(firstIndex,line.length()).trim();
			logger.debug("LegatoDaemonLogparser.getValidContinuedLine() validLine 1 ->"+validLine);
			return validLine;
		}

		logger.debug("LegatoDaemonLogparser.getValidContinuedLine()  line 2 ->"+line);
		return line;
	}

	/**
	 * Stores "lastTimestamp,creationTime,modifiedTime" under daemonRaw; getLogInfo reads the
	 * fields back in this order.
	 */
	public synchronized void saveLogInfo(long lastLineRead, long creationTime, long modifiedTime) {
		logger.info("LegatoDaemonRawParser.saveLogInfo() lastLineRead: " + lastLineRead + ", creationTime: " + creationTime + ", modifiedTime: " + modifiedTime);
		TextPersistor ps = Module.getPersistorProvider().getTextPersistor("daemonRaw");
		ps.write(String.valueOf(lastLineRead));
		ps.write(",");
		ps.write(String.valueOf(creationTime));
		ps.write(",");
		ps.write(String.valueOf(modifiedTime));
		ps.close();
	}

	/**
	 * Job descriptors and group statistics go to separate stores; a null argument skips its store.
	 */
	public void saveLegatoJobInfo(HashMap activeJobs, LegatoGroups groups) {

		if (activeJobs != null) {
			logger.debug("LegatoDaemonLogParser.saveLegatoJobInfo(): activeJobs size-->"+activeJobs.size());
			DataPersistor ps = Module.getPersistorProvider().getDataPersistor("LGTactiveJobs");
			ps.write(activeJobs);
			ps.close();
		}

		if (groups != null) {
			logger.debug("LegatoDaemonLogParser.saveLegatoJobInfo(): groups size-->"+groups.size());
			DataPersistor ps = Module.getPersistorProvider().getDataPersistor("LGTgroups");
			ps.write(groups);
			ps.close();
		}
	}

	/**
	 * Missing fields stay 0, which executeCommand treats as having no resume point. A field that
	 * is not a number throws NumberFormatException, which this method does not catch.
	 */
	public synchronized long[] getLogInfo(File daemonLog) {
		long logInfo[] = new long[3];
		logInfo[2] = 0;
		logInfo[1] = 0;

		logInfo[0] = 0;
		TextPersistor ps = Module.getPersistorProvider().getTextPersistor("daemonRaw");
		logger.info("LeagtoRawParser.getLogInfo got textpersistor");
		try{
			if(ps != null && ps.getSize() > 0 ) {
				logger.info("LegatoDaemonRawParser.getLogInfo if blk");
				String str = (String) ps.read();

				if(str!=null) {
					StringTokenizer st = new StringTokenizer(str, ",");

					if(st.hasMoreTokens()) {
						logInfo[0] =  Long.parseLong(st.nextToken());
						logger.info("LegatoDaemonRawParser.getLogInfo logInfo[0]: "+logInfo[0]);
					}

					if(st.hasMoreTokens()) {
						logInfo[1] =  Long.parseLong(st.nextToken());
						logger.info("LegatoDaemonRawParser.getLogInfo logInfo[1]: "+logInfo[1]);
					}

					if(st.hasMoreTokens()) {
						logInfo[2] = Long.parseLong(st.nextToken());
						logger.info("LegatoDaemonRawParser.getLogInfo logInfo[2]: "+logInfo[2]);
					}
				}
			}
		}catch(NoSuchElementException npSuElmExp){
			logger.warn("LegatoDaemonLogParser.getLogInfo() Exception caught ->"+npSuElmExp.getMessage());
			logger.error(npSuElmExp,npSuElmExp);
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoDaemonRawParser.getLogInfo() NoSuchElementException caught");			
		}finally{
			if(ps != null)
				ps.close();
		}
		return logInfo;
	}
	
	
    /**
     * Returns the line's leading date and time as epoch milliseconds in a string, or "0" for a
     * null line, too few tokens or text that does not parse. The token count of the date-time
     * pattern decides how many leading tokens are read.
     */
    public String getTimestamp(String line) {


	    if(line == null){
    		logger.info("LegatoDaemonParser.getTimestamp() line is null");
    		return "0";
    	}
		StringTokenizer tokenizer = new StringTokenizer(line, " ");

		// A date-only pattern is completed on first use from the line's third token: "MM/dd/yy"
		// followed by a "PM" token becomes "MM/dd/yy hh:mm:ss a", otherwise " HH:mm:ss" is
		// appended. A line with fewer than three tokens makes nextToken throw here.
		if (m_dateTimeFormat.equals("MM/dd/yy") || m_dateTimeFormat.equals("dd/MM/yy")) {
			tokenizer.nextToken();
			tokenizer.nextToken();
			String meridiem = tokenizer.nextToken();

			if(meridiem.startsWith("AM") || meridiem.startsWith("PM"))
				m_dateTimeFormat += " hh:mm:ss a";
			else
				m_dateTimeFormat += " HH:mm:ss";
		}

        int expectedTokens = new StringTokenizer(m_dateTimeFormat, " ").countTokens();

    	tokenizer = new StringTokenizer(line, " ");


    	if(tokenizer.countTokens() < expectedTokens){
    		logger.info("LegatoDaemonParser.getTimestamp() Insufficient tokens for parsing date and time");
    		logger.debug("LegatoDaemonParser.getTimestamp() line: "+line);
    		return "0";
    	}

    	String timestamp="";
    	for(int i=0;i<expectedTokens;i++)
    		timestamp += tokenizer.nextToken()+" ";

		// a trailing AM/PM token means the configured format is missing the meridian
		if(m_dateTimeFormat.indexOf("a") == -1 && tokenizer.hasMoreTokens()){
			String meridian = tokenizer.nextToken().trim();

			if(meridian.equalsIgnoreCase("AM") || meridian.equalsIgnoreCase("PM")){
				logger.info("LegatoDaemonRawParser.getTimestamp() Invalid date format. Line : "+line+". Check the nsr_render_output and modify the dateformat , it is missing the meridian"	);
				throw new TTDateFormatError("Invalid date format. Line : "+line+". Check the nsr_render_output and modify the dateformat , it is missing the meridian");
			}			
		}
		
    	SimpleDateFormat dateFormat = new SimpleDateFormat(m_dateTimeFormat);

		// A time more than 86,400,000 ms ahead of now raises TTDateFormatError instead of
		// returning a value.
		try {
			Date d = dateFormat.parse(timestamp.trim());
			long t = d.getTime();
			// reject timestamps more than a day in the future
			if((t - System.currentTimeMillis()) > TWENTY_FOUR_HOURS)
				throw new TTDateFormatError("Invalid date format. Line : "+line+"; Current Time : "+new Date(System.currentTimeMillis()));
			return Long.toString(t);
		} catch (ParseException pe) {
			logger.error(pe,pe);
			return "0";
		}
	}


	private String getJobStatus(String line)
	{
		if (line.indexOf("savegroup notice:") != -1)
			return "Successful";
		else if (line.indexOf("savegroup alert:") != -1) {
			return "Failed";
		}

		return "UNKNOWN";
	}

	/**
	 * Returns the comma-separated names between "Failed:" and "Succeeded with warning(s):", or
	 * "Start time:" when there are no warnings. "Failed: hostA, hostB, Start time: ..." gives
	 * hostA and hostB, since StringTokenizer skips the empty token after the last comma. A missing
	 * marker, or a pointer to group completion details, gives an empty list.
	 */
	private ArrayList getFailedClients(String line) {
		logger.info("getFailedClients: "+line);
		ArrayList failedClients = new ArrayList();

		if(line.indexOf("Please see group completion details") != -1)
			return failedClients;

		// Check for Succeeded with warnings
		int end = line.indexOf("Succeeded with warning(s):");

		// If there are no warnings, check for Start time
		if (end == -1)
			end = line.indexOf("Start time:");
		// Check for Failed Clients
		int start = line.indexOf("Failed:");

		if (start != -1 && end != -1) {
			String clientList = line.substring(start+"Failed:".length(), end).trim();
			// Parse Failed Clients from comma-delimited list

			StringTokenizer st = new StringTokenizer(clientList, ",");

			while (st.hasMoreTokens())
			{
				String client = st.nextToken().trim();
				logger.info("  failed client: " + client);
				failedClients.add(client);
			}
		}

		return failedClients;
	}	

	

	/**
	 * Splits an error line into client, saveset and message. For "hostA:/data save: cannot open"
	 * with msgIndex at "save:", the client is "hostA", the saveset is the text from after the
	 * colon to one character before msgIndex ("/data"), and the message is "save: cannot open".
	 * Bad offsets or an empty saveset return null after a trap.
	 */
	private String[] decodeException(String line, int msgIndex)
	{
		String[] parts =  new String[3];
		line = StringUtil.replace(line, "Error rendering message: *", " ").trim();
	
		logger.info("decodeException() line: " + line + ", msgIndex: " + msgIndex);
	
			 try
		     {
		        parts[0] = "";
		        parts[1] = "";
		        parts[2] = "";
		
		        int colon = line.indexOf(":");
		        parts[0] = line.substring(0, colon).trim();
		
		        logger.info("decodeException() client: " + parts[0]);
		
		        parts[1] = line.substring(colon+1, msgIndex-1);
		
		        logger.info("decodeException() client: " + parts[1]);
		
		        parts[2] = line.substring(msgIndex);
		
		        logger.info("decodeException() client: " + parts[2]);
		
		        // for nsrexec, savefs or nsrnotesv messages only the first token is the saveset
		        if ((parts[2].indexOf("nsrexec:") != -1) || (parts[2].indexOf("savefs:") != -1) || (parts[2].indexOf("nsrnotesv:") != -1)) {
			        StringTokenizer st = new StringTokenizer(parts[1], " ");
			        parts[1] = st.nextToken();
		        }
		     }
			 catch (StringIndexOutOfBoundsException e)
			 {
			     logger.info("LegatoDaemonLogParser.decodeException() StringIndexOutOfBoundException caught");
				 logger.error(e, e);
				 BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoDaemonRawParser.decodeException() StringIndexOutOfBoundsException caught");
				 return null;
			 }
			 catch (NoSuchElementException nsex)
			 {
			     logger.info("LegatoDaemonLogParser.saveFailedClientType() NoSuchElementException caught");
				 logger.error(nsex, nsex);
				 BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoDaemonRawParser.decodeException() NoSuchElementException caught");
				 return null;
			 }
	
		return parts;
	}

	/**
	 * Returns where the message starts in the error line, trying markers in a fixed order and
	 * returning at the first match, or -1 when none matches. "nsrndmp_save:" is tested before
	 * "save:" because it contains it. For "MSSQL:" (with the I/O-aborted text) and "NOTES:" the
	 * result is 7 past the marker, just beyond the marker and its space.
	 */
	private int filterException(String line) {

		line = StringUtil.replace(line, "Error rendering message: *", " ").trim();

		int index;

		if ((index = line.indexOf("nsrndmp_save:")) != -1) {
			return index;
		}else if ((index = line.indexOf("NDMP Service Log:")) != -1) {
			return index;
		}else if ((index = line.indexOf("save:")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Data server halted:")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Tape server halted:")) != -1) {
			return index;
		}
		else if ((line.indexOf("MSSQL:") != -1) && (line.indexOf("995(The I/O operation has been aborted") != -1)) {
			index = line.indexOf("MSSQL:") + 7;
			return index;
		}
		else if (line.indexOf("NOTES:") != -1) {
			index = line.indexOf("NOTES:") + 7;
			return index;
		}
		else if ((index = line.indexOf("aborted")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("write:")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("I/O")) != -1) {
			return line.indexOf(" /") + 1;
		}
		else if ((index = line.indexOf("No such")) != -1) {
			index = line.indexOf(" ") + 1;
			String modline = line.substring(index, line.length());
			index = modline.indexOf(" ") + 3;
			return index;
		}
		else if ((index = line.indexOf("Internal system error")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Connection timed out")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Access violation")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Unknown host")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("unknown host")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Host ")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("MSSQL error:")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Connection refused")) != -1)	{
			return index;
		}
		else if ((index = line.indexOf("has been inactive")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("is being abandoned")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Cannot open")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Permission denied")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Cannot connect")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("1 retry attempted")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("2 retries attempted")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("! no output")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("savefs: Access is denied")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Backup: Cannot access nsr server")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Backup: RPC error,")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Unable to access the file")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("rcmdsrv nlm")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("nsrexec:")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("RPC error, Unable to send")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("can't end rec 1")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("(201)")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Backing up")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("HrBackupTruncateLogs")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("svmain.c(869)")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("svmain(930)")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Backup operation finished with errors")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Public folders that are not replicated")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Access is denied for")) != -1) {
			return index;
		}
		else if ((index = line.indexOf("Cannot determine status of backup process.  Use mminfo to determine job status.")) != -1) {
			return index;
		}

		return -1;
	}

	/**
	 * True only for an alert line whose unresolved-hostname count is above zero and whose
	 * failed-client count is exactly zero. "... 4 client(s), 2 Hostname(s) Unresolved, 0 Failed,
	 * ..." reads 2 and 0 and gives true. Both count fields are parsed with Integer.parseInt, which
	 * throws on non-numeric text.
	 */
	private boolean hostNameFailureOnly(String line)
	{
		int start=0, end;
		int hostNameFailureCnt = -1,
		    failedClientsCnt = -1;

		if ((end = line.indexOf("Hostname(s) Unresolved,")) != -1)
		{
			// Get hostname failure count, starting after the disabled clients count or the client(s) count
			if (line.indexOf("Clients Disabled,") != -1 || line.indexOf("Clients disabled,") != -1)
				start = (line.indexOf("Clients Disabled,") != -1 ? line.indexOf("Clients Disabled,") : line.indexOf("Clients disabled,")) + "Clients disabled,".length();
			else if (line.indexOf("client(s),") != -1)
				start = line.indexOf("client(s),") + "client(s),".length();

			int failedIdx = line.indexOf("Failed,");
			hostNameFailureCnt = Integer.parseInt(line.substring(start, end).trim());
			if (failedIdx != -1)
				failedClientsCnt = Integer.parseInt(line.substring(end + "Hostname(s) Unresolved,".length(), failedIdx).trim());
		}

		if (line.indexOf("savegroup alert:") != -1 && hostNameFailureCnt > 0 && failedClientsCnt == 0)
			return true;


		return false;
	}






	/**
	 * Returns the level recorded from a savegrp command line for this group and client, or null.
	 */
	private synchronized String getBackupType(String group, String client)
	{
		return (String)failedClientType.get(makeFailedClientKey(group, client));
	}

	/**
	 * The key format must match the "-g <group>" prefix test in removeFailedClientsInGroup.
	 */
	private synchronized String makeFailedClientKey(String group, String client)
	{
		return "-g "+group+" client "+client;
	}

	private synchronized void saveFailedClientBackupType(String group, String client, String buType)
	{
		String key = makeFailedClientKey(group, client);
		logger.debug("LegatoDaemonLogParser.saveFailedClientBackupType() key : " + key);
		failedClientType.put(key, buType);
		saveFailedClientType();
	}

	/**
	 * Removes, through the iterator to avoid a ConcurrentModificationException, every key that
	 * begins with "-g " plus the group name, then persists the map.
	 */
	private synchronized void removeFailedClientsInGroup(String group)
	{
		Set keyset = failedClientType.keySet();
		String key;
		Iterator iter = keyset.iterator();
		while (iter.hasNext())
		{
			key = (String)iter.next();
			if (key.startsWith("-g "+group))
				iter.remove();
		}

		saveFailedClientType();
	}

	/**
	 * The whole map is written only when it holds at least one entry.
	 */
	private synchronized void saveFailedClientType()
	{
		if (failedClientType != null && failedClientType.size() > 0)
		{
			DataPersistor dp   = Module.getPersistorProvider().getDataPersistor("LGTfcTypeMap");
			dp.write(failedClientType);
			dp.close();
		}
	}
	
	
	/**
	 * Drops the first whitespace-separated token and returns the text from the first occurrence of
	 * the second token, trimmed. A line with fewer than two tokens makes nextToken throw
	 * NoSuchElementException.
	 */
	private String removeFirstID(String line)
	{
		String modifiedLine = line;
		if(line == null)
			return modifiedLine;
		StringTokenizer st = new StringTokenizer(line);
		st.nextToken();
		int index= line.indexOf(st.nextToken());
		modifiedLine = line.substring(index).trim();
		return modifiedLine;
	}
	
	/**
	 * Returns a daemon-log trap for the first trapMsgs entry found in the line, carrying the
	 * matched text, the line, the trap number and the given timestamp. It returns null when no
	 * entry matches.
	 */
	private BackupTrap checkForSpecialErrorMessages(String line, String timeStamp)
	{
		String matchedFilter = "";
		boolean buildTrap = false;
		int trapNum = 0;
		BackupTrap trap = null;
		
		for(int i=0;i < trapMsgs.length ;i++)
		{
			// Compare the line with strings that we have to send traps
			if(line.indexOf(trapMsgs[i]) != -1)
			{
				buildTrap = true;
				matchedFilter = trapMsgs[i];
				logger.info("LegatoDaemonRawParser.checkForSpecialErrorMessages() matched pattern = "+matchedFilter);
				
				// Decide the trapNum based on the matched string
				if(i < 6)
				{
					trapNum = 4;
				}
				else if(i >= 6 && i < 17)
				{
					trapNum = 1;
				}
				else if(i >= 17 && i < 19)
				{
					trapNum = 2;
				}
				else if(i >= 19 && i < 25)
				{
					trapNum = 3;
				}
				break;
			}
		}//for
		
		// Build a daemon trap with the matched string
		if(buildTrap)
		{
			trap = new BackupTrap(matchedFilter, line, trapNum, timeStamp, "daemon log", 1);
		}
		
		return trap;
	}

	/**
	 * Reports whether any line has been fully parsed since this instance was created.
	 */
	public boolean isDaemonDataParsed() {
		return daemonDataParsed;
	}			
	
}
