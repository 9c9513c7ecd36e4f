/*
 * Reads a job log XML file with a SAX parser and copies what it finds onto a BUEXECJobDescriptor:
 * job name, type, status, start and end times, per-set records, exceptions and a deduplication
 * ratio. parseJobXml skips the file unless its size or modified time has grown past the values
 * stored after the last successful parse, and otherwise runs the parser with this object as both
 * content and error handler. startElement clears a shared text accumulator and sets the header,
 * set and verify flags. endElement reads the accumulated text and branches on the element name,
 * and the setID field ties later elements to the most recent set. Some error paths add a failed
 * set with ID "0", and a job start adds an "In Progress" placeholder set with ID "-1" that later
 * elements may update or remove.
 */
package mod.sys.backup.buexec;

import com.tektools.kernel.Module;
import com.tektools.utils.StringUtils;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.Cmd_Hostname;
import mod.sys.backup.util.RemoveInvalidXmlCharacterReader;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance keeps all parsing state in its fields between SAX callbacks. Only the accumulator
 * is renewed per document, so flags such as verifyJob and startSet, and values such as setID,
 * machineName and client, carry over if the same instance parses another file.
 */
public class BUEXECJobXmlParser extends DefaultHandler implements
		BUEXECConstants {

	private static Logger m_Logger = Logger.getLogger(BUEXECJobXmlParser.class
			.getName());
	// Job Log - Parser class
	
	String outputDir = "";

	/**
	 * Format used for job-level times ("Job started:" and "Job ended:"); m_SetDateTimeFormat below
	 * is used for set-level "Backup started on" and "Backup completed on" times.
	 */
	private String m_JobDateTimeFormat;
	private String m_SetDateTimeFormat;

	/**
	 * Descriptor being filled; replaced on each parseJobXml call that gets past the file check.
	 */
	BUEXECJobDescriptor jobDesc;

	/**
	 * Most recently created set; several branches declare a local named set that hides this field.
	 */
	BUEXECJobSet set;

	BUEXECException exception;

	BUEXECJobExceptions jobExceptions;

	/**
	 * Taken from the descriptor and used only in log messages.
	 */
	String jxmlFileName;

	String jobName;

	String jobStartTime;

	String jobType;

	String mediaLabel;

	/**
	 * Client derived from the set source when a backup_type element is handled; used for sets
	 * created later from description text and as the client name on exceptions.
	 */
	String client;

	String setName;

	/**
	 * Key of the current set, used by later elements to look it up in the descriptor's sets;
	 * parsed from description text (for example "#3") or forced to "0" for synthesized failed
	 * sets.
	 */
	String setID;

	String driveName;

	String setSource;

	String description;

	String type;

	String setStartTime;

	String setEndTime;

	String files;

	String directories;

	String totalSizeMB;

	String jobStatus;

	String jobEndTime;

	String message;

	String serverName;

	/**
	 * Machine name from the machine_name element; used as the client of synthesized failed sets
	 * and of a failed placeholder set, and as a fallback in extractClient.
	 */
	String machineName;
	
	String directoryName;

	String deDupRatio;
	
	/**
	 * True between the start and end of a header element.
	 */
	boolean jobSummary = false;

	boolean setSummary = false;

	/**
	 * True inside a verify element; while set, most set, time and status handling is skipped.
	 */
	boolean verifyJob = false;

	String value;

	private String m_hostName;

	/**
	 * startSet is true between a set start tag and its end tag; OperationErrors and error elements
	 * use it to choose between failing the current set and creating set "0".
	 */
	boolean startSet, endSet = false;

	/**
	 * Holds character data seen since the last start tag, so a parent's end tag sees only text
	 * from its last child's start onward, including that child's text.
	 */
	protected StringBuffer accumulator;

	XMLReader parser;
	
	/**
	 * Reused to hold the current set's directory-name collection while a name is added.
	 */
	private Set directorySet;
	/**
	 * Both flags come from Buexec settings read once in the constructor; this one enables
	 * directory_name handling.
	 */
	private boolean isGetDirectoryNames;
	
	/**
	 * When true, parseJobXml decodes the file as UTF-16 through a reader that filters characters
	 * before the parser sees them.
	 */
	private boolean isRemoveInvalidXmlChar;
	

	/**
	 * Reads configuration once per instance; changes to the Buexec settings after construction are
	 * not seen by this parser.
	 */
	public BUEXECJobXmlParser() {
		outputDir = Module.getPath().getAbsolutePath();
		m_JobDateTimeFormat = Buexec.getBackupExecJobDateTimeFormat();
		m_SetDateTimeFormat = Buexec.getBackupExecSetDateTimeFormat();
		isRemoveInvalidXmlChar = Buexec.isHidden_RemoveInvalidXMLChar();
		isGetDirectoryNames = Buexec.isHidden_GetDirectoryNames();
		
		try {
			m_hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
			m_Logger
					.error(
							"BUEXECJobXmlParser.cstr(): unable to determine the hostname",
							uhe);
			// Fallback client for synthesized sets when no machine name has been parsed.
			m_hostName = "localhost";
		}
	}

	
	public String getOutputDir() {
		return outputDir;
	}
	/**
	 * Parses job xml and stores job details into JobDescriptor
	 */
	public void parseJobXml(File jobXmlFile, BUEXECJobDescriptor jobDesc) {
		// A missing path or a directory returns at once and leaves the descriptor untouched.
		if (!jobXmlFile.isFile()) {
			return;
		}

		this.jobDesc = jobDesc;
		jxmlFileName = jobDesc.getJobFileName();
		m_Logger.info("BUEXECJobXmlParser.parseJobXml() Parsing jxmlFileName: "
				+ jxmlFileName);

		long fileSize = jobXmlFile.length();
		long modifiedTime = BackupUtil.getFileModifiedTime(jobXmlFile.getPath());

		// Reparses only when the file grew or was modified since the last successful parse. For
		// example, with a stored size of 2048 and time T, a file still at 2048 bytes and time T is
		// skipped, while one grown to 4096 bytes is parsed again from the start.
		if ((fileSize <= jobDesc.getJobLogSize())
				&& (modifiedTime <= jobDesc.getJobModifiedTime())) {
			m_Logger
					.info("BUEXECJobXmlParser.parseJobXml() No change in the log file: "
							+ jxmlFileName);
		} else {
			try {
				parser = new SAXParser();
				// do not resolve external entities or DTDs
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// This object receives both content callbacks and parse errors; the three error
				// callbacks only log.
				parser.setContentHandler(this);
				parser.setErrorHandler(this);

				InputSource xmlFile;
				// The default path hands raw bytes to the parser, which detects the encoding
				// itself; the filtering path fixes the decoding to UTF-16.
				if (!isRemoveInvalidXmlChar) {
					xmlFile = new InputSource(new FileInputStream(jobXmlFile));
					m_Logger.debug("BUEXECJobXmlParser.parseJobXml()- Not using the special reader to remove invalid xml characters when parsing:"
									+ jxmlFileName);
							
				}
				else {
					xmlFile = new InputSource(
							new RemoveInvalidXmlCharacterReader(new InputStreamReader(new FileInputStream(jobXmlFile), "UTF-16")));
					m_Logger.debug("BUEXECJobXmlParser.parseJobXml()- Using the special reader to remove invalid xml characters when parsing: "
									+ jxmlFileName);
				}

				parser.parse(xmlFile);

				// Now we successfully parsed the file store the file size and
				// modified time.
				// This will be used next time to determine if we need to parse
				// the file again.
				jobDesc.setJobLogSize(fileSize);
				jobDesc.setJobModifiedTime(modifiedTime);
			} catch (IOException ioe) {
				// Besides logging, an I/O failure sends a device status trap, and the size and
				// time are not stored, so the next call tries again.
				m_Logger
						.info("BUEXECJobXmlParser.parseJobXml() IOException caught while parsing: "
								+ jxmlFileName);
				m_Logger.error(ioe);
				BackupUtil
						.sendBackupModuleDeviceStatusTrap("BUEXECJobXmlParser.parseJobXml() IOException caught");
			} catch (SAXException saxe) {
				// A SAXException is logged at info level as an in-progress job; the stored size
				// and time stay unchanged, so the file is parsed again on the next call.
				m_Logger
						.info("BUEXECJobXmlParser.parseJobXml() Found for inprogress jobs in XML file : "
								+ jxmlFileName);
			}

		}
	}

	/**
	 * Created per document because startElement and characters assume the buffer exists.
	 */
	public void startDocument() {
		accumulator = new StringBuffer();
	}

	/**
	 * SAX may split one element's text across several calls, so chunks are appended rather than
	 * replacing earlier text.
	 */
	public void characters(char[] buffer, int start, int length) {
		accumulator.append(buffer, start, length);
	}

	public void startElement(String url, String localName, String qName,
			Attributes attributes) {
		// clear the accumulator on start element
		accumulator.setLength(0);

		// jobSummary and setSummary are only set and cleared here and in endElement.
		if (qName.equalsIgnoreCase("header")) {
			jobSummary = true;
		}

		// A set inside a verify element is ignored, so verify output never opens a set.
		if (qName.equalsIgnoreCase("set") && !verifyJob) {
			setSummary = true;
			startSet = true;
			endSet = false;
		}

		if (qName.equalsIgnoreCase("verify")) {
			verifyJob = true;
		}

		// Inside an open set, the current set is marked Failed. Outside one, set "0" is created as
		// Failed, with the machine name or local host as client. Its start time is taken from the
		// job start, falling back to the job end time when the start is "0".
		if (qName.equalsIgnoreCase("OperationErrors") && !verifyJob) {
			// We do not need to create this set if we already have a set
			if (startSet) {
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				if (jobSets != null) {
					BUEXECJobSet set = jobSets.getSet(setID);
					if (set != null) {
						set.setSetStatus("Failed");

					}
				}
			} else {
				// We need to create and add a new set for this operation error
				// messages.

				this.set = new BUEXECJobSet();
				setID = "0";
				this.set.setSetID("0");
				this.set.setSetName("Backup set #0");
				if (machineName != null && machineName.length() > 0)
					this.set.setClient(machineName);
				else
					this.set.setClient(m_hostName);
				this.set.setSetStatus("Failed");
				this.set.setStartTime(jobDesc.getStartTime());
				// For example, if the job start is "0" because no "Job started:" line was seen
				// yet, the set starts and ends at the job end time.
				if (this.set.getStartTime().equals("0"))
					this.set.setStartTime(jobDesc.getEndTime());
				this.set.setEndTime(jobDesc.getEndTime());
				this.set.setNewActivity(true);

				BUEXECJobSets jobSets = jobDesc.getJobSets();

				if (jobSets == null) {
					jobSets = new BUEXECJobSets();
				}

				jobSets.addSet(this.set);
				jobDesc.addJobSets(jobSets);
				jobDesc.addSet(setID, setID);
				jobDesc.setNewActivity(true);
			}
		}

		// Same handling as OperationErrors, except the machine name is first passed through
		// extractClient and the field itself is overwritten. For example, "fs1.lan" becomes "fs1"
		// for this and every later use.
		if (qName.equalsIgnoreCase("error") && !verifyJob) {
			// We do not need to create this set if we already have a set
			if (startSet) {
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				if (jobSets != null) {
					BUEXECJobSet set = jobSets.getSet(setID);
					if (set != null) {
						set.setSetStatus("Failed");

					}
				}
			} else {
				// We need to create and add a new set for this operation error
				// messages.

				this.set = new BUEXECJobSet();
				setID = "0";
				this.set.setSetID("0");
				this.set.setSetName("Backup set #0");
				if (machineName != null && machineName.length() > 0) {
					machineName = extractClient(machineName);
					this.set.setClient(machineName);
				} else
					this.set.setClient(m_hostName);
				this.set.setSetStatus("Failed");
				this.set.setStartTime(jobDesc.getStartTime());
				if (this.set.getStartTime().equals("0"))
					this.set.setStartTime(jobDesc.getEndTime());
				this.set.setEndTime(jobDesc.getEndTime());
				this.set.setNewActivity(true);

				BUEXECJobSets jobSets = jobDesc.getJobSets();

				if (jobSets == null) {
					jobSets = new BUEXECJobSets();
				}

				jobSets.addSet(this.set);
				jobDesc.addJobSets(jobSets);
				jobDesc.addSet(setID, setID);
				jobDesc.setNewActivity(true);
			}
		}
	}

	/**
	 * Every check below is independent, so one element can run several blocks; description,
	 * start_time and end_time each have two. An exception in any block skips the rest for that
	 * element, then is logged and sends a device status trap, and parsing goes on with the next
	 * element.
	 */
	public void endElement(String url, String localName, String qName) {
		try {
			
			// getValue keeps the trimmed text after the first colon, so "Job name: Nightly" stores
			// "Nightly".
			if (qName.equalsIgnoreCase("name")) {
				jobName = getValue(accumulator.toString().trim());
				jobDesc.setJobName(jobName);
			}

			if (qName.equalsIgnoreCase("header")) {
				jobSummary = false;
			}

			// Closing a set marks it complete and new, which flags the descriptor as having new
			// activity.
			if (qName.equalsIgnoreCase("set") && !verifyJob) {
				setSummary = false;
				endSet = true;
				startSet = false;

				BUEXECJobSets jobSets = jobDesc.getJobSets();

				if (jobSets != null) {
					BUEXECJobSet set = jobSets.getSet(setID);

					if (set != null) {
						jobDesc.setNewActivity(true);
						set.setNewActivity(true);
						set.setEndSetReached(true);
					}
				}
			}

			if (qName.equalsIgnoreCase("server") && !verifyJob) {

				serverName = accumulator.toString().trim();
				// Keeps the text after "Job server: ", so "Job server: SRV1" gives "SRV1". Without
				// the prefix, indexOf returns -1 and the substring starts at 11 (-1 + 12).
				serverName = serverName.substring(serverName
						.indexOf("Job server: ")
						+ "Job server: ".length(), serverName.length());

			}

			// get job time

			if (qName.equalsIgnoreCase("start_time") && !verifyJob) {
				String startTime = accumulator.toString().trim();

				// The job-level start time is converted with the job format. A result of "-1"
				// marks the descriptor as having a wrong date but is still stored as the start
				// time.
				if (startTime.indexOf("Job started:") != -1) {
					jobStartTime = startTime.substring(startTime
							.indexOf("Job started:")
							+ "Job started:".length(), startTime.length())
							.trim();
					String sTime = BUEXECUtil.convertToTimeInMilliSecs(jobStartTime,
							m_JobDateTimeFormat);
					if (sTime.equals("-1"))
						jobDesc.setIsWrongDate(true);
					jobDesc.setStartTime(sTime);
					// Add a placeholder set with set id -1 in status
					// 'In Progress' for the started job

					this.set = new BUEXECJobSet();
					String tempSetId = "-1";
					this.set.setSetID(tempSetId);
					this.set.setSetName("Backup set #"+tempSetId);
					this.set.setClient("ttunknown");
					this.set.setSetStatus("In Progress");
					this.set.setStartTime(jobDesc.getStartTime());
					this.set.setEndTime(jobDesc.getStartTime());
					this.set.setNewActivity(true);

					BUEXECJobSets jobSets = jobDesc.getJobSets();

					if (jobSets == null) {
						jobSets = new BUEXECJobSets();
					}

					jobSets.addSet(this.set);
					jobDesc.addJobSets(jobSets);
					jobDesc.addSet(tempSetId, tempSetId);
					jobDesc.setNewActivity(true);
					m_Logger.debug("BUEXECJobXmlParser.endElement(): Job started line seen. Added set with setID "+tempSetId+" for job: "+jobDesc.getJobName()+" job start time: "+jobDesc.getStartTime());
				}

			}

			if (qName.equalsIgnoreCase("type")) {
				jobType = getValue(accumulator.toString().trim());
				// Any type other than Backup, compared ignoring case, clears the backup flag and
				// removes the "-1" placeholder from both the sets collection and the descriptor's
				// ID map.
				if (!jobType.equalsIgnoreCase("Backup")) {
					jobDesc.setIsbackup(false);
					
					// Remove the fake set id now that we know the job type is something else
					String tempSetId = "-1";
					m_Logger.debug("BUEXECJobXmlParser.endElement(): Job type: "+jobType+". Will remove set with setID "+tempSetId+" for job: "+jobDesc.getJobName()+" job start time: "+jobDesc.getStartTime());
					removeSet(tempSetId);
				}
			}
			
			if (qName.equalsIgnoreCase("drive_name")) {
				driveName = getValue(accumulator.toString().trim());
				jobDesc.setDriveName(driveName);
			}

			if (qName.equalsIgnoreCase("media_label")) {
				mediaLabel = getValue(accumulator.toString().trim());
				jobDesc.setMediaLabel(mediaLabel);
			}

			if (qName.equalsIgnoreCase("machine_name")) {
				machineName = accumulator.toString().trim();
				// Only names containing a backslash go through StringUtils.replaceString, which is
				// passed a two-backslash pattern and an empty replacement.
				if (machineName.indexOf("\\") != -1) {
					machineName = StringUtils.replaceString(machineName, "\\\\", "");
				}

				m_Logger.debug("BackupExecJobXmlParser machineName: "+machineName);
			}

			if (qName.equalsIgnoreCase("set_resource_name")) {
				// Kept for the set created from the next description, for exception sources and
				// for extractClient.
				setSource = accumulator.toString().trim();
			}

			if (qName.equalsIgnoreCase("description") && !verifyJob) {
				String line = accumulator.toString().trim();
				// The set name is the text before "Backup set description:", and the ID lies
				// between "Backup set" and the first "on". For example, "Backup set #3 on media #1
				// Backup set description: ..." gives the ID "#3". The new set takes whatever
				// setSource and client are current at this point.
				if (line.indexOf("Backup set") != -1) {
					line.indexOf("Backup of");
					setName = line.substring(0, line
							.indexOf("Backup set description:"));
					setID = setName.substring(setName.indexOf("Backup set")
							+ "Backup set".length(), setName.indexOf("on"))
							.trim();
					this.set = new BUEXECJobSet();
					this.set.setSetID(setID);
					this.set.setSetName(setName);
					this.set.setSetSource(setSource);
					this.set.setClient(client);

					// Media label and drive name are copied to the set only when both are known
					// for the job.
					if (jobDesc.getMediaLabel() != null
							&& jobDesc.getDriveName() != null) {
						this.set.setMediaLabel(jobDesc.getMediaLabel());
						this.set.setDriveName(jobDesc.getDriveName());
					}

					BUEXECJobSets jobSets = jobDesc.getJobSets();

					if (jobSets == null) {
						jobSets = new BUEXECJobSets();
					}

					jobSets.addSet(this.set);
					jobDesc.addJobSets(jobSets);
					jobDesc.addSet(setID, setID);
				}

			}
			// get set description
			if (qName.equalsIgnoreCase("description") && !verifyJob) {
				description = getValue(accumulator.toString().trim());
				description = description.substring(1, description.length() - 1);

				BUEXECJobSets jobSets = jobDesc.getJobSets();

				BUEXECJobSet set = jobSets.getSet(setID);

				if (set != null) {
					set.addSetDescription(description);
				}
			}

			// get set type

			if (qName.equalsIgnoreCase("backup_type") && !verifyJob) {
				type = getValue(accumulator.toString().trim());

				// getValue has usually removed "Backup Type:" already; this covers text where the
				// label follows another colon.
				if (type.indexOf("Backup Type:") != -1) {
					type = type.substring("Backup Type:".length()).trim();
				}

				BUEXECJobSets jobSets = jobDesc.getJobSets();
				BUEXECJobSet set = jobSets.getSet(setID);

				if (set != null) {
					// Prefixes are case-sensitive and checked in order, so "FULL - All" maps to
					// Full and "INCREMENTAL" to Incr. An unmatched type leaves the set's level
					// unchanged.
					if (type.startsWith("INCREMENTAL")) {
						set.setLevel("Incr");
					} else if (type.startsWith("Incr"))
						set.setLevel("Incr");
					else if (type.startsWith("FULL")) {
						set.setLevel("Full");
					} else if (type.startsWith("Full"))
						set.setLevel("Full");
					else if (type.startsWith("NORMAL"))
						set.setLevel("Full");
					else if (type.startsWith("Differential"))
						set.setLevel("Diff");
					else if (type.startsWith("DIFFERENTIAL")) {
						set.setLevel("Diff");
					} else if (type.startsWith("Diff"))
						set.setLevel("Diff");
					else if (type.startsWith("DATABASE"))
						set.setLevel("Database");
					else if (type.startsWith("Copy"))
						set.setLevel("Copy");

					// extract client from the set source

					client = extractClient(setSource);

					set.setClient(client);
				}
			}

			// get set start time
			if (qName.equalsIgnoreCase("start_time") && !verifyJob) {
				String start_time = accumulator.toString().trim();
				// The set start is converted and stored only if the current set exists. A "-1"
				// result flags a wrong date, as for the job start.
				if (start_time.indexOf("Backup started on") != -1) {
					int s1 = start_time.indexOf("Backup started on");
					setStartTime = start_time.substring(s1
							+ "Backup started on".length(), start_time.length())
							.trim();
					BUEXECJobSets jobSets = jobDesc.getJobSets();
					if (jobSets != null) {
						BUEXECJobSet set = jobSets.getSet(setID);
						if (set != null) {
							setStartTime = BUEXECUtil.convertToTimeInMilliSecs(
									setStartTime, m_SetDateTimeFormat);
							if (setStartTime.equals("-1"))
								jobDesc.setIsWrongDate(true);
							set.setStartTime(setStartTime);
							m_Logger.debug("BUEXECJobXmlParser.endElement()-> The status of set "+set.getSetID()+" belonging to job "+jobDesc.getJobName()+" is "+set.getSetStatus());
							jobDesc.setNewActivity(true);
							set.setNewActivity(true);
						}
					}
				}
			}

			if (qName.equalsIgnoreCase("end_time") && !verifyJob) {

				String end_time = accumulator.toString().trim();

				if (end_time.indexOf("Backup completed on") != -1) {
					int s1 = end_time.indexOf("Backup completed on");
					setEndTime = end_time.substring(s1
							+ "Backup completed on".length(), end_time.length())
							.trim();

					BUEXECJobSets jobSets = jobDesc.getJobSets();

					if (jobSets != null) {
						BUEXECJobSet set = jobSets.getSet(setID);

						if (set != null) {
							String sTime = BUEXECUtil.convertToTimeInMilliSecs(
									setEndTime, m_SetDateTimeFormat);
							if (sTime.equals("-1"))
								jobDesc.setIsWrongDate(true);
							set.setEndTime(sTime);
							// A set already marked Failed stays Failed; any other status becomes
							// Successful once its completion time is seen.
							if (!set.getSetStatus().equalsIgnoreCase("Failed")) {
								set.setSetStatus("Successful");
								m_Logger.debug("BUEXECJobXmlParser.endElement()->Updating the status of set "+set.getSetID()+" belonging to job "+jobDesc.getJobName()+" to "+set.getSetStatus());
							}
						}
					}
				}

			}

			if (qName.equalsIgnoreCase("misc") && !verifyJob) {
				String line = accumulator.toString().trim();
				String file = "";

				// For "Backed up 120 files in 8 directories." the file marker is "files in", so
				// files is "120", and the directory count is the text between "files in" and
				// "directories.", which is "8". With no directory marker, s3 stays 0 and the
				// substring throws.
				int s1 = line.indexOf("Backed up");

				if (line.indexOf("files in") != -1)
					file = "files in";
				else if (line.indexOf("file in") != -1)
					file = "file in";
				else if (line.indexOf("file") != -1)
					file = "file";
				files = line.substring(s1 + "Backed up".length(),
						line.indexOf(file)).trim();

				int s3 = 0;
				if (line.indexOf("directory.") != -1)
					s3 = line.indexOf("directory.");
				else if (line.indexOf("directories.") != -1) {
					s3 = line.indexOf("directories.");
				}
				directories = line.substring(
						line.indexOf(file) + file.length(), s3).trim();
				BUEXECJobSets jobSets = jobDesc.getJobSets();

				if (jobSets != null) {

					BUEXECJobSet set = jobSets.getSet(setID);

					if (set != null) {
						set.setTotalFiles(files);
						set.setDirectories(directories);
					}
				}

			}

			if (qName.equalsIgnoreCase("new_processed_bytes") && !verifyJob) {
				String line = accumulator.toString().trim();

				int s1 = line.indexOf("Processed");

				// Takes the text between "Processed" and "bytes". The default locale decides which
				// separators the number format accepts, so "1,048,576" under a comma-grouping
				// locale parses to 1048576 and gives "1.0" after dividing by 1024 * 1024.
				String totalSize = line.substring(s1 + "Processed".length(),
						line.indexOf("bytes")).trim();
				m_Logger.info("BackupExecJobXmlParser.endElement() :-  Locale.getDefault() = "+Locale.getDefault());
				NumberFormat nf = NumberFormat.getNumberInstance(Locale
						.getDefault());
				totalSizeMB = new Float((nf.parse(totalSize)).floatValue()
						/ (1024 * 1024)).toString();

				BUEXECJobSets jobSets = jobDesc.getJobSets();

				if (jobSets != null) {

					BUEXECJobSet set = jobSets.getSet(setID);

					if (set != null) {
						set.setTotalSizeMB(totalSizeMB);
					}
				}
			}
			
			// Runs only when the directory-name setting is on. The text after the first
			// "Directory" is added to the set's collection, so repeated names collapse into one
			// entry.
			if(qName.equalsIgnoreCase("directory_name") && !verifyJob && isGetDirectoryNames)
			{
				directoryName = accumulator.toString().trim();
				
				directoryName = directoryName.substring(directoryName.indexOf("Directory")+"Directory".length());

				
				BUEXECJobSets jobSets = jobDesc.getJobSets();

				if (jobSets != null) {

					BUEXECJobSet set = jobSets.getSet(setID);

					if (set != null) {
						directorySet = (HashSet)set.getDirectoryNameSet();
						directorySet.add(directoryName);
						set.setDirectoryNameSet(directorySet);
					}
				}
			}

			// The job completion status is also checked under
			// OperationErrors and jobftr_jobcompl_shutdown
			if ((qName.equalsIgnoreCase("engine_completion_status")
					|| qName.equalsIgnoreCase("OperationErrors")
					|| qName.equalsIgnoreCase("jobftr_jobcompl_shutdown"))
					&& !verifyJob) {
				String value = accumulator.toString().trim();

				// Only text containing "Job completion status" is read. Any status containing
				// "Canceled" is normalized to exactly "Canceled" before it is stored and the job
				// is marked complete.
				if (value.indexOf("Job completion status") != -1) {
					jobStatus = getValue(accumulator.toString().trim());
					if (jobStatus.indexOf("Canceled") != -1)
						jobStatus = "Canceled";

					jobDesc.setJobStatus(jobStatus);
					jobDesc.setJobStatusRead(true);
					m_Logger.info("Setting Job Status (engine_completion_status): " + jobStatus);
					jobDesc.setJobCompletion(true);
					
					if (jobStatus.indexOf("Canceled") != -1) {
						
						BUEXECJobSets jobSets = jobDesc.getJobSets();

						// A failed set "0" is added when no sets exist, or when set "0" is missing
						// or not Failed. It is skipped only if a Failed set "0" is already
						// present.
						boolean addFailedSet = false;
						if (jobSets != null) {
							BUEXECJobSet buSet = jobSets.getSet("0");
							if (buSet == null
									|| buSet.getSetStatus().equals("Failed") == false) {
								addFailedSet = true;
							}
						}

						if (addFailedSet || jobSets == null) {

							this.set = new BUEXECJobSet();
							setID = "0";
							this.set.setSetID("0");
							this.set.setSetName("Backup set #0");
							if (machineName != null && machineName.length() > 0)
								this.set.setClient(machineName);
							else
								this.set.setClient(m_hostName);
							this.set.setSetStatus("Failed");
							this.set.setStartTime(jobDesc.getStartTime());
							if (this.set.getStartTime().equals("0"))
								this.set.setStartTime(jobDesc.getEndTime());
							this.set.setEndTime(jobDesc.getEndTime());
							this.set.setNewActivity(true);

							if (jobSets == null) {
								jobSets = new BUEXECJobSets();
							}

							jobSets.addSet(this.set);
							jobDesc.addJobSets(jobSets);
							jobDesc.addSet(setID, setID);
							jobDesc.setNewActivity(true);
						}
					}
					
					// Applies only to engine_completion_status and only when the job holds exactly
					// one set. If that set is the "-1" placeholder, it becomes Failed with the
					// machine name as client and the job end time as its end.
					if (jobStatus.equalsIgnoreCase("Failed") && qName.equalsIgnoreCase("engine_completion_status")) {
						BUEXECJobSets jobSets = jobDesc.getJobSets();
						if (jobSets != null && jobSets.getKeys().size() == 1) {
							BUEXECJobSet fakeSet = jobSets.getSet("-1");
							if (fakeSet != null) {
								fakeSet.setClient(machineName);
								fakeSet.setSetStatus("Failed");
								fakeSet.setEndTime(jobDesc.getEndTime());
								m_Logger.info("For Completed Job Name : "+jobDesc.getJobName()+ " Fake set In Progress is updated with actually client name..");
							} else {
								m_Logger.info("For Completed Job Name : "+jobDesc.getJobName()+ " Fake set In Progress is not found..");
							}
						}
					}
					// A successful job drops set "0" from both the sets collection and the
					// descriptor's ID map, each only if present.
					if (jobStatus.equalsIgnoreCase("Successful") 
							&& jobDesc!=null){
						
						BUEXECJobSets jobSets = jobDesc.getJobSets();
						if (jobSets!=null){
							if (jobDesc.getJobSets().getSet("0")!=null)
								jobDesc.getJobSets().removeSet("0");
							if(jobDesc.getSetId("0")!=null)
								jobDesc.removeSet("0");
						}
					}
				}
			}

			if (qName.equalsIgnoreCase("end_time") && !verifyJob) {
				String line = accumulator.toString().trim();

				// Uses the job-level format, like the job start, and flags a wrong date on "-1".
				if (line.indexOf("Job ended:") != -1) {
					jobEndTime = line.substring(line.indexOf("Job ended:")+ "Job ended:".length(),
							line.length()).trim();

					String eTime = BUEXECUtil.convertToTimeInMilliSecs(jobEndTime,
							m_JobDateTimeFormat);
					if (eTime.equals("-1"))
						jobDesc.setIsWrongDate(true);
					jobDesc.setEndTime(eTime);
				}

			}

			// Each listed element becomes one exception on the descriptor, and the descriptor's
			// exception list is created on first use.
			if (qName.equalsIgnoreCase("file_skipped")
					|| qName.equalsIgnoreCase("mount_failed")
					|| qName.equalsIgnoreCase("backed_up_corrupts")
					|| qName.equalsIgnoreCase("job_skipped_systemstate_files")
					|| qName.equalsIgnoreCase("rtd_accessdenied_dir")
					|| qName.equalsIgnoreCase("catalog_write_disk_full")
					|| qName.equalsIgnoreCase("user_tape_abort")
					|| qName.equalsIgnoreCase("file_open_error")
					|| qName.equalsIgnoreCase("dir_not_found")
					|| qName.equalsIgnoreCase("OperationErrors")
					|| qName.equalsIgnoreCase("Warning")
					|| qName.equalsIgnoreCase("empty_set_warning") || qName
					.equalsIgnoreCase("w2k_backup_no_aa_warning")
					&& !verifyJob) {
				String line = accumulator.toString().trim();

				jobExceptions = jobDesc.getJobExceptions();
				if (jobExceptions == null) {
					jobExceptions = new BUEXECJobExceptions();

					jobDesc.setJobExceptions(jobExceptions);
				}

				exception = new BUEXECException();

				message = line;

				// The exception time is the set start when one was seen, otherwise the job start
				// time.
				if (setStartTime == null || setStartTime.length() == 0)
					exception.setExceptionTime(jobDesc.getStartTime());
				else
					exception.setExceptionTime(setStartTime);
				exception.setSetID(setID);
				if (setSource == null)
					exception.setSource("Unknown");
				else
					exception.setSource(setSource);
				exception.setMessage(message);
				// The message number is the count from getNumberExceptions taken before this
				// exception is added.
				exception.setMessageNumber(String.valueOf(jobExceptions
						.getNumberExceptions()));
				// The client name falls back to the job server name when no client has been
				// derived yet.
				if (client == null)
					exception.setClientName(serverName);
				else
					exception.setClientName(client);
				exception.setExceptionLevel("Client");
				jobExceptions.addException(exception);
			}

			if (qName.equalsIgnoreCase("joblog")) {
				jobDesc.setNewActivity(true);
			}

			if (qName.equalsIgnoreCase("verify")) {
				verifyJob = false;
			}

			// These elements fail the current set; because the set-end handling never overwrites
			// Failed, the set stays failed.
			if ((qName.equalsIgnoreCase("corrupt_object")
					|| qName.equalsIgnoreCase("job_skipped_systemstate_files")
					|| qName.equalsIgnoreCase("rtd_accessdenied_dir")
					|| qName.equalsIgnoreCase("catalog_write_disk_full")
					|| qName.equalsIgnoreCase("user_tape_abort") || qName
					.equalsIgnoreCase("drive_error"))
					&& !verifyJob) {
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				if (jobSets != null) {

					BUEXECJobSet set = jobSets.getSet(setID);

					if (set != null) {
						set.setSetStatus("Failed");
					}
				}
			}

			if (qName.equalsIgnoreCase("errorDescription")) {
				String line = accumulator.toString().trim();
				// Only these three messages create the failed set "0", and this check does not
				// look at the verify flag.
				if (line.indexOf("A timeout occurred waiting for data from the agent during operation shutdown") != -1
						|| line.indexOf("Unable to attach") != -1
						|| line.indexOf("A backup or restore job is already in progress. Rerun your job after the current job has finished") != -1) {
					this.set = new BUEXECJobSet();
					setID = "0";
					this.set.setSetID("0");
					this.set.setSetName("Backup set #0");
					if (machineName != null && machineName.length() > 0)
						this.set.setClient(machineName);
					else
						this.set.setClient(m_hostName);
					this.set.setSetStatus("Failed");
					this.set.setStartTime(jobDesc.getStartTime());
					if (this.set.getStartTime().equals("0"))
						this.set.setStartTime(jobDesc.getEndTime());
					this.set.setEndTime(jobDesc.getEndTime());
					this.set.setNewActivity(true);

					BUEXECJobSets jobSets = jobDesc.getJobSets();

					if (jobSets == null) {
						jobSets = new BUEXECJobSets();
					}

					jobSets.addSet(this.set);
					jobDesc.addJobSets(jobSets);
					jobDesc.addSet(setID, setID);
					jobDesc.setNewActivity(true);
				}
			}

			// Detect Media Label and Drive Name
			if (qName.equalsIgnoreCase("display_contvcb") && !verifyJob) {
				String line = accumulator.toString().trim();
				// The set ID is the text from "#" to the first "on", matching IDs parsed from
				// description text such as "#3".
				int onPos = line.indexOf("on");
				String setId = line.substring(line.indexOf("#"), onPos).trim();
				BUEXECJobSets jobSets = jobDesc.getJobSets();
				BUEXECJobSet set = jobSets.getSet(setId);
				String mediaLabel1 = null;
				String driveName1 = null;
				if (set != null) {
					mediaLabel1 = set.getMediaLabel();
					driveName1 = set.getDriveName();
				}

				// When the job's label and drive differ from the set's, they are appended after a
				// comma, so a set can list several media.
				if (jobDesc.getMediaLabel() != null
						&& jobDesc.getDriveName() != null) {
					if (jobDesc.getMediaLabel().equals(mediaLabel1) == false) {
						mediaLabel1 += "," + jobDesc.getMediaLabel();
					}

					if (jobDesc.getDriveName().equals(driveName1) == false) {
						driveName1 += "," + jobDesc.getDriveName();
					}

					set.setDriveName(driveName1);
					set.setMediaLabel(mediaLabel1);
				}
			}
			
			//get the Deduplication Ratio from the job log XML			
			if(qName.equalsIgnoreCase("OstMessage") && !verifyJob){
				String value = accumulator.toString().trim();
				// For "dedup: 42%" the ratio stored is "42", the text between "dedup: " and the
				// first "%".
				if(value.indexOf("dedup: ")!=-1){
					deDupRatio = value.substring(value.indexOf("dedup: ") + "dedup: ".length(), value.indexOf("%"));
					m_Logger.info("BUEXECJobXmlParser :: Deduplication Ratio Value :: "+deDupRatio );
					jobDesc.setDeDuplicationRatio(deDupRatio);
				}
			}

		} catch (Exception e) {
			m_Logger.info("BUEXECJobXmlParser.endElement() Exception caught while parsing " + e.getMessage());
			m_Logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("BUEXECJobXmlParser.endElement() Exception caught");
		}

	}

	/**
	 * Returns the trimmed text after the first colon, or an empty string
	 * if there is none.
	 */
	private String getValue(String contents) {
		String value = "";
		if (contents.indexOf(":") != -1) {
			value = contents.substring(contents.indexOf(":") + 1, contents
					.length());
		} else {
			m_Logger.info("BUEXECJobXmlParser.getValue()-> Could not extract the value.");
		}

		return value.trim();
	}

	/**
	 * extract the client name from setName
	 */
	private String extractClient(String setName) {
		String client = null;

		// Checks run in order: backslash, then dot, then a NetWare slash, then the machine name,
		// then a DATABASE type.
		if (setName.indexOf("\\") != -1) {
			int c = setName.indexOf("\\", 0);
			// A leading backslash is read as the form \\server\F:, so two characters are skipped
			// and the name runs to the next backslash, giving "server".
			if (c == 0) {
				// \\server\F:
				client = setName.substring(setName.indexOf("\\") + 2, setName
						.length());
				if (client.indexOf("\\") != -1)
					client = client.substring(0, client.indexOf("\\"));
			} else if (setName.indexOf("\\") != -1)
				// server\F:
				client = setName.substring(0, setName.indexOf("\\"));
		} else if (setName.indexOf(".") != -1) {
			int s1 = setName.indexOf(".");
			client = setName.substring(0, s1);
		} else if (OSUtils.isOSType("netware")) {
			if (setName.indexOf('/') != -1) {

				int beginIndex = 0;
				int endIndex = setName.lastIndexOf('/');
				m_Logger.debug("setName -> " + setName + ", beginIndex -> "
						+ beginIndex + ", endIndex -> " + endIndex);
				client = setName.substring(beginIndex, endIndex).trim();
			}

		}

		else if (machineName != null && machineName.length() > 0) {
			client = machineName;
		} else if (type.startsWith("DATABASE")) {
			// For this case, take the client name from the set source
			if (setSource != null && setSource.length() > 0)
				client = setSource;
		}

		// When nothing matched, the host from Cmd_Hostname is used, and "tt_unknown_client" when
		// that returns null.
		if (client == null) {
			Cmd_Hostname cmHost = new Cmd_Hostname();
			String hostName = cmHost.getHostname();
			if (hostName == null)
				client = "tt_unknown_client";
			else {
				client = hostName;
			}
		}

		return client;
	}

	/**
	 * Each of the three error callbacks logs the message at info level and logs the whole
	 * exception at error level only when it has no message.
	 */
	public void warning(SAXParseException exception) {
		m_Logger.info("BUEXECJobXmlParser.warning() "
				+ exception.getMessage());

		if (exception.getMessage() == null)
			m_Logger.error(exception);
	}

	public void error(SAXParseException exception) {
		m_Logger.info("BUEXECJobXmlParser.error() "
				+ exception.getMessage());
		if (exception.getMessage() == null)
			m_Logger.error(exception);
	}

	public void fatalError(SAXParseException exception) {
		m_Logger.info("BUEXECJobXmlParser.fatalError() "
				+ exception.getMessage());

		if (exception.getMessage() == null)
			m_Logger.error(exception);
	}
	
	/**
	 * Removes a set from both the sets collection and the descriptor's ID map, each only if
	 * present; does nothing when no sets exist.
	 */
	private void removeSet(String setId) {
		BUEXECJobSets jobSets = jobDesc.getJobSets();
		if (jobSets != null) {
			if (jobDesc.getJobSets().getSet(setId)!= null)
				jobDesc.getJobSets().removeSet(setId);
			if(jobDesc.getSetId(setId)!= null)
				jobDesc.removeSet(setId);
		}
	}
}
