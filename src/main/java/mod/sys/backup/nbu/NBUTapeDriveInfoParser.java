/*
 * Runs the vmoprcmd command with -xdraw for one media server and reads its standard output line by
 * line. Only lines of exactly 16 space-separated tokens are treated as drive rows. updateDriveInfo
 * only records each drive's index-to-name pair in NBUTapeDriveInfoStore. gatherTapeDriveInfo does
 * that too, then derives an Up or Down status and sends a trap for Down drives. It also sets
 * insert or update flags by comparing with the record already in the store, stores the new record,
 * and writes all rows to one XML document through generateTapeDriveInfoXML. Both command methods
 * are synchronized on the instance they are called on.
 */
package mod.sys.backup.nbu;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class NBUTapeDriveInfoParser implements NBUConstants, NBUXMLFileNames {
	private Logger m_Logger;

	
	
	/**
	 * Directory from NBU.getNBUVMBinDir(), set once in the constructor and passed with every
	 * command to NBUUtil.commandLine to build the process command line.
	 */
	String m_NBUCmdDir = "";

	/**
	 * The command is built as JOB_VM_MEDIA_1 + server + JOB_VM_MEDIA_2, so for a server mserv1 it
	 * reads "vmoprcmd -h mserv1 -xdraw"; the trailing and leading spaces of the two parts keep the
	 * host name a separate argument.
	 */
	public static final String JOB_VM_MEDIA_1 = "vmoprcmd -h ";

	public static final String JOB_VM_MEDIA_2 = " -xdraw";
	
	
	static NBUTapeDriveInfoParser singleton = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on later calls;
	 * the polling runnable reaches the parser only through here.
	 */
	public static NBUTapeDriveInfoParser getInstance()
	{
		if(singleton == null)
		{
			singleton = new NBUTapeDriveInfoParser();
		}
			
		return singleton;
	}
	
	public NBUTapeDriveInfoParser() {
		m_Logger = Logger.getLogger(NBUMediaList.class.getName());
		m_Logger.info("NBUVMMediaParser's constructor ");
		m_NBUCmdDir = NBU.getNBUVMBinDir();
	}

	/**
	 * Refreshes only the drive index-to-name mapping in NBUTapeDriveInfoStore for the given
	 * server, with no status, trap or XML work. Rows that do not have 16 tokens are skipped
	 * silently, and a failure on one row is logged before the loop moves to the next line.
	 */
	public synchronized void updateDriveInfo(String a_strMediaServer) {
		String cmd = JOB_VM_MEDIA_1	+ a_strMediaServer + JOB_VM_MEDIA_2;
		Process df = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
		String line = "";
		
		m_Logger.info("Inside NBUTapeDriveInfoParser.updateDriveInfo() Starting for the Media Server.........."+a_strMediaServer);

		ArrayList l_arrlistMedia = new ArrayList();
		try {
			m_Logger
					.info("NBUTapeDriveInfoParser.updateDriveInfo() before executing command Vm Cmd: "
							+ System.currentTimeMillis());
			// Only standard output is read; readLine blocks until the command writes a line or
			// closes its output.
			df = Runtime.getRuntime().exec(NBUUtil.commandLine(m_NBUCmdDir, cmd));
			m_Logger
					.info("NBUTapeDriveInfoParser.updateDriveInfo() after executing command Vm Cmd: "
							+ System.currentTimeMillis());

			is = df.getInputStream();
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
			while ((line = br.readLine()) != null) {
				try {
					StringTokenizer l_strToken = new StringTokenizer(line, " ");

					// StringTokenizer treats a run of spaces as one separator. The second token is
					// the drive index and the twelfth is the drive name, so tokens 1 and 3 to 11
					// are read only to advance the tokenizer.
					if (l_strToken.countTokens() == 16) {

						String l_strDriveIndex = "";
						String l_strDriveName = "";
						l_strToken.nextToken();
						l_strDriveIndex = l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strDriveName = l_strToken.nextToken();
						
						

						NBUTapeDriveInfoStore.getInstance()
								.updateMediaDriveName(a_strMediaServer,
										l_strDriveIndex.trim(),
										l_strDriveName);
					}

				} catch (Exception e) {
					m_Logger
							.error("NBUTapeDriveInfoParser.updateDriveInfo()  Exception while parsing:"
									+ e.fillInStackTrace());

				}
			}

		} catch (IOException ioe) {
			// An IOException from starting or reading the command ends the whole read and sends a
			// device status trap; per-row errors are caught inside the loop and never reach here.
			m_Logger
					.error("NBUTapeDriveInfoParser.updateDriveInfo()  IOException while Reading:"
							+ ioe.fillInStackTrace());
                        BackupUtil.sendBackupModuleDeviceStatusTrap("NBUTapeDriveInfoParser.updateDriveInfo() IOException caught"); 
		} catch (Exception e) {

			m_Logger
					.error("NBUTapeDriveInfoParser.updateDriveInfo()   Exception while Reading:"
							+ e.fillInStackTrace());
                        BackupUtil.sendBackupModuleDeviceStatusTrap("NBUTapeDriveInfoParser.updateDriveInfo() Exception caught"); 
		} finally {
			// Closes the buffered reader, the reader and the stream in turn, ignoring close
			// failures so the process cleanup below still runs.
			if (br != null) {
				try {
					br.close();
				} catch (IOException ioe) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
				}
			}
			// destroy stops the command if it is still running, and waitFor lets exitValue be
			// read; a nonzero exit code is only logged at debug level, and an interrupted wait
			// sets the thread's interrupt flag again.
			if (df != null) {
				df.destroy();
				try {
					df.waitFor();
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
				if (df.exitValue() != 0) {
					m_Logger.debug("updateDriveInfo Process executing command: "
							+ m_NBUCmdDir + java.io.File.separator
							+ cmd
							+ " terminated with exit code: "
							+ df.exitValue());
				}
			}
		}

	}

	/**
	 * Builds an NBUTapeDriveInfo for each drive row of one media server and keeps it in the store
	 * for the next call to compare against. The rows are collected for one XML document, written
	 * after the command's output is exhausted.
	 */
	public synchronized void gatherTapeDriveInfo(String a_strMediaServer) {
		String cmd = JOB_VM_MEDIA_1	+ a_strMediaServer + JOB_VM_MEDIA_2;
		Process df = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
		String line = "";

		m_Logger
				.info("Inside NBUTapeDriveInfoParser.gatherTapeDriveInfo() Starting for the Media Server.........."+a_strMediaServer);

		ArrayList l_arrlistMedia = new ArrayList();
		try {
			m_Logger
					.info("NBUTapeDriveInfoParser.gatherTapeDriveInfo() before executing command Vm Cmd: "
							+ System.currentTimeMillis());
			df = Runtime.getRuntime().exec(NBUUtil.commandLine(m_NBUCmdDir, cmd));
			m_Logger
					.info("NBUTapeDriveInfoParser.gatherTapeDriveInfo() after executing command Vm Cmd: "
							+ System.currentTimeMillis());

			is = df.getInputStream();
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
			while ((line = br.readLine()) != null) {
				try {
					StringTokenizer l_strToken = new StringTokenizer(line, " ");

					NBUTapeDriveInfo l_tapeDriveInfo = new NBUTapeDriveInfo();
					// Tokens 1 to 4 give version, drive index, drive type and control state, and
					// token 12 gives the drive name.
					if (l_strToken.countTokens() == 16) {
						String l_strVersion = l_strToken.nextToken();
						String l_strDriveIndex = l_strToken.nextToken();

						String l_strDriveType = l_strToken.nextToken();
						String l_strCtrl = l_strToken.nextToken();
						// tokens 5 to 11 are not used
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						String l_strDriveName = l_strToken.nextToken();
						// tokens 13 to 16 are not used
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();
						l_strToken.nextToken();

						NBUTapeDriveInfoStore.getInstance()
								.updateMediaDriveName(a_strMediaServer,
										l_strDriveIndex.trim(),
										l_strDriveName);

						String l_strJobIds = "";
						
						// Fetches the record stored by an earlier call for this drive name and
						// server; null means the drive has not been seen, which selects the insert
						// branch below.
						NBUTapeDriveInfo l_tapeDriveInfoPersisted = NBUTapeDriveInfoStore.getInstance().getTapeInfoDriveName(l_strDriveName, a_strMediaServer);
						
						// The drive counts as Down when the trimmed control token starts with DOWN
						// or Down (indexOf returns 0), or equals AVR or OPR in any case. Anything
						// else is Up: "DOWN-TLD" gives Down, but "down" gives Up.
						if (l_strCtrl.trim().indexOf("DOWN") != 0
								&& l_strCtrl.trim().indexOf("Down") != 0 && !l_strCtrl.trim().equalsIgnoreCase("AVR") && !l_strCtrl.trim().equalsIgnoreCase("OPR")) {
							
							l_tapeDriveInfo.setStatus("Up");
						} else {
							
							l_tapeDriveInfo.setStatus("Down");
							// The trap is sent on every call that reads the drive as Down, not
							// only when the status changes. An UnknownHostException from
							// getLocalHost is caught by the per-line handler, so that row is
							// neither stored nor listed.
							BackupUtil.sendTapedriveDownTrap(l_strDriveName,(InetAddress.getLocalHost()).getHostName(),a_strMediaServer);
						}
						
						
						l_tapeDriveInfo.setVersion(l_strVersion.trim());
						l_tapeDriveInfo.setDriveIndex(l_strDriveIndex.trim());
						l_tapeDriveInfo.setDriveType(l_strDriveType.trim());
						l_tapeDriveInfo.setDriveName(l_strDriveName.trim());
						// Jobs is always the empty string here.
						l_tapeDriveInfo.setJobs(l_strJobIds);
						
						// With no earlier record the flag is i and the start time is now.
						// Otherwise the start time carries over the earlier record's end time, and
						// the flag is u when the status is unchanged (ignoring case) or ui when it
						// changed. Example: an earlier Up record ending at 1000 and a Down reading
						// now give start 1000 and flag ui.
						if(l_tapeDriveInfoPersisted==null)
						{
							l_tapeDriveInfo.setInsertOrReplace("i");
							l_tapeDriveInfo.setStartTime(String.valueOf(System.currentTimeMillis()));
						}
						else
						{				
							l_tapeDriveInfo.setStartTime(l_tapeDriveInfoPersisted.getEndTime());
							if(l_tapeDriveInfo.getStatus().equalsIgnoreCase(l_tapeDriveInfoPersisted.getStatus()))
							{
								l_tapeDriveInfo.setInsertOrReplace("u");
							}
							else
							{
								l_tapeDriveInfo.setInsertOrReplace("ui");
							}
						}
						

						
						
						// The end time is now on every path, so the next call's start time for
						// this drive picks up this value.
						l_tapeDriveInfo.setEndTime(String.valueOf(System.currentTimeMillis()));
						
						// Stored under the same drive name and server used for the lookup above,
						// so the next call compares against this record.
						NBUTapeDriveInfoStore.getInstance().addTapeDriveInfo(l_strDriveName, a_strMediaServer, l_tapeDriveInfo);
						l_arrlistMedia.add(l_tapeDriveInfo);
						m_Logger
								.info("NBUTapeDriveInfoParser gatherMediaListInfo() adding :"
										+ "  :" + "   StartTime :" + l_tapeDriveInfo.getStartTime() + "  :   EndTime" + l_tapeDriveInfo.getEndTime()
										+ "  :   Version :" + l_strVersion
										+ "  :   DriveIndex:"
										+ l_strDriveIndex
										+ "  :   DriveType:" + l_strDriveType
										
										+ "  :   DriveName:"
										+ l_strDriveName
										+ "  :   JobIds:"
										+ l_strJobIds);
					} else {
						// Lines without 16 tokens, blank lines included, are logged and skipped
						// without a trap.
						m_Logger
								.error("NBUTapeDriveInfoParser.gatherTapeDriveInfo()  format error(Token count is != 16 ) for line :"
										+ line);
					}

				} catch (Exception e) {
					// Unlike updateDriveInfo, a row failure here also sends a device status trap;
					// reading then goes on with the next line.
					m_Logger
							.error("NBUTapeDriveInfoParser.gatherTapeDriveInfo()  Exception while parsing:"
									+ e.fillInStackTrace());
                                        BackupUtil.sendBackupModuleDeviceStatusTrap("NBUTapeDriveInfoParser.gatherTapeDriveInfo() Exception caught"); 
				}
			}
			// Reached only when the output ends without an IOException; an empty list still
			// produces a document with no rows.
			generateTapeDriveInfoXML(l_arrlistMedia, a_strMediaServer);
		} catch (IOException ioe) {
			m_Logger
					.error("NBUTapeDriveInfoParser.gatherTapeDriveInfo()  IOException while Reading:"
							+ ioe.fillInStackTrace());
                        BackupUtil.sendBackupModuleDeviceStatusTrap("NBUTapeDriveInfoParser.gatherTapeDriveInfo() IOException caught"); 
		} catch (Exception e) {

			m_Logger
					.error("NBUTapeDriveInfoParser.gatherTapeDriveInfo()   Exception while Reading:"
							+ e.fillInStackTrace());
                        BackupUtil.sendBackupModuleDeviceStatusTrap("NBUTapeDriveInfoParser.gatherTapeDriveInfo() Exception caught"); 
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ioe) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
				}
			}
			if (df != null) {
				df.destroy();
				try {
					df.waitFor();
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
				if (df.exitValue() != 0) {
					m_Logger.debug("Process executing command: "
							+ m_NBUCmdDir + java.io.File.separator
							+ cmd
							+ " terminated with exit code: "
							+ df.exitValue());
				}
			}
		}

	}

	/**
	 * Writes one XmlPersistor document named NBUtapeDriveInfo, with a tapedriveinfo element for
	 * each record in list order. Each element carries a hostname attribute and, for each column, a
	 * Field child with name and value attributes.
	 */
	public void generateTapeDriveInfoXML(ArrayList a_arrMediaVmList,
			String a_strMediaServer) {
		try {

			m_Logger
					.info("NBUTapeDriveInfoParser.generateTapeDriveInfoXML()   : MediaServer "
							+ a_strMediaServer);

			XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor("NBUtapeDriveInfo");
			xml.startDocument();
			Iterator l_iterVMList = a_arrMediaVmList.iterator();
			while (l_iterVMList.hasNext()) {
				NBUTapeDriveInfo l_tapeDriveInfo = null;
				// An element that is not an NBUTapeDriveInfo throws ClassCastException, which
				// stops the remaining rows and is logged without a trap.
				l_tapeDriveInfo = (NBUTapeDriveInfo) l_iterVMList.next();
				
				Map atts = new HashMap();
				// If the local host name cannot be resolved, the element is written with an empty
				// attribute map.
				try {
					atts.put("hostname",java.net.InetAddress.getLocalHost().getHostName());
				}

				catch (UnknownHostException uhe) {

					m_Logger.error("Unable to determine hostname", uhe);

				}
				
				
				
				xml.writeStartElement("tapedriveinfo", atts);

				
				
				Map startTimeatts = new HashMap();
				startTimeatts.put("name", "StartTime");
				// Prefixing "" turns a null start or end time into the text null.
				startTimeatts.put("value", ""+l_tapeDriveInfo.getStartTime());
				xml.writeStartElement("Field", startTimeatts);
				xml.writeEndElement("Field");
				
				Map endTimeatts = new HashMap();
				endTimeatts.put("name", "EndTime");
				endTimeatts.put("value", ""+l_tapeDriveInfo.getEndTime());
				xml.writeStartElement("Field", endTimeatts);
				xml.writeEndElement("Field");
								
				
				Map Versionatts = new HashMap();
				Versionatts.put("name", "Version");
				Versionatts.put("value",l_tapeDriveInfo.getVersion());
				xml.writeStartElement("Field", Versionatts);
				xml.writeEndElement("Field");
				
				
				Map Fieldatts = new HashMap();
				Fieldatts.put("name", "DriveIndex");
				Fieldatts.put("value",l_tapeDriveInfo.getDriveIndex());
				xml.writeStartElement("Field", Fieldatts);
				xml.writeEndElement("Field");
				
				

				// The map named DriveNameatts carries the MediaServer field and MediaServeratts
				// carries DriveName; the written names come from the put calls, not the variable
				// names.
				Map DriveNameatts = new HashMap();
				DriveNameatts.put("name", "MediaServer");
				DriveNameatts.put("value", a_strMediaServer);
                                 xml.writeStartElement("Field", DriveNameatts);
				xml.writeEndElement("Field");
				
				
				Map MediaServeratts = new HashMap();
				MediaServeratts.put("name", "DriveName");
				MediaServeratts.put("value",l_tapeDriveInfo.getDriveName() );
				xml.writeStartElement("Field", MediaServeratts );
				xml.writeEndElement("Field");				
				
				
				Map DriveTypeatts = new HashMap();
				DriveTypeatts.put("name", "DriveType");
				DriveTypeatts.put("value",l_tapeDriveInfo.getDriveType());
				xml.writeStartElement("Field", DriveTypeatts);
				xml.writeEndElement("Field");
				
				
				Map Ctrlatts = new HashMap();
				Ctrlatts.put("name", "Status");
				Ctrlatts.put("value",l_tapeDriveInfo.getStatus());
				xml.writeStartElement("Field", Ctrlatts);
				xml.writeEndElement("Field");
				
				
					Map Jobsratts = new HashMap();
					Jobsratts.put("name", "Jobs");
					Jobsratts.put("value", l_tapeDriveInfo.getJobs());
					xml.writeStartElement("Field", Jobsratts);
					xml.writeEndElement("Field");

					Map inserorUpdae = new HashMap();
					inserorUpdae.put("name", "InsertOrUpdate");
					inserorUpdae.put("value",l_tapeDriveInfo.getInsertOrReplace());
					xml.writeStartElement("Field", inserorUpdae);
					xml.writeEndElement("Field");
					
					
					// The host name is written again as a Field. This lookup has no local catch,
					// so an UnknownHostException here goes to the outer handler, which stops the
					// document and sends a trap.
					Map hostnameAtts = new HashMap();
					hostnameAtts.put("name", "hostname");
					hostnameAtts.put("value",java.net.InetAddress.getLocalHost().getHostName());
					xml.writeStartElement("Field", hostnameAtts);
					xml.writeEndElement("Field");
					

				xml.writeEndElement("tapedriveinfo");
				m_Logger
						.info("NBUTapeDriveInfoParser.generateTapeDriveInfoXML() generating XML for  :"
								+ " Version :"
								+ l_tapeDriveInfo.getVersion()
								+ "  :   DriveIndex:"
								+ l_tapeDriveInfo.getDriveIndex()
								+ "  :   DriveType:"
								+ l_tapeDriveInfo.getDriveType()

								+ "  :   Ctrl:" + l_tapeDriveInfo.getStatus()

								+ "  :   Start:"
								+ l_tapeDriveInfo.getStartTime()
								+ "  :   End:" + l_tapeDriveInfo.getEndTime()
								+ "  :   Jobs:" + l_tapeDriveInfo.getJobs()
								+ "  :   DriveName:"
								+ l_tapeDriveInfo.getDriveName()
								+ "  :   InsertOrUpdate:"
								+ l_tapeDriveInfo.getInsertOrReplace()
								);

			}
			// one document holds every drive row of the media server
			xml.endDocument();
		} catch (ClassCastException cce) {
			m_Logger
					.error("NBUTapeDriveInfoParser.generateTapeDriveInfoXML()   ClassCastException thrown "
							+ cce.fillInStackTrace());
		} catch (Exception e) {
			m_Logger
					.error("NBUTapeDriveInfoParser.generateTapeDriveInfoXML()   Exception thrown "
							+ e.fillInStackTrace());
                        BackupUtil.sendBackupModuleDeviceStatusTrap("NBUTapeDriveInfoParser.generateTapeDriveInfoXML() Exception caught"); 
		}
	}

}
