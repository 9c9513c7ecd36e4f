/*
 * Runs backup command-line tools, parses their text output into per-client records (client,
 * hardware, OS, version, policies) and writes them as a ClassClients XML document through an
 * XmlPersistor. There are two separate paths. gatherClassClientsInfo lists unique client names,
 * then runs one coverage query per client and writes each ClassClient element as soon as that
 * client is parsed. gatherPolicyClientsInfo reads one full policy listing, merges policy names
 * under a "client|hw|os" key in allClients, and then writes everything at once through the
 * no-argument buildXML. The haveData flag is shared by both paths, and each path closes its
 * process streams and destroys and waits for the process in finally blocks.
 */
package mod.sys.backup.nbu;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;
import com.tektools.utils.os.OSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class NBUClassClients implements NBUConstants,
	                                NBUXMLFileNames,
	                                NBUJobConstants {
	private Logger m_Logger          = Logger.getLogger(NBUClassClients.class.getName());
	private StringBuffer xml                 = new StringBuffer();
	/**
	 * Public and mutable: gatherClassClientsInfo swaps in the bpplclients form when bpclclients is
	 * absent, and that change stays for the life of the instance.
	 */
	public String        CMD                 = "bpclclients -allunique -l";
	/**
	 * Used as COVERAGE_CMD1 + client + COVERAGE_CMD2, so the trailing space here and the leading
	 * space in COVERAGE_CMD2 separate the client name from the options.
	 */
	public  String        COVERAGE_CMD1       = "bpcoverage -c ";
	public  String        COVERAGE_CMD2       = " -no_cov_header -hardware -no_hw_header";
	String               BPPLLIST_CMD        = "bppllist -allpolicies -L ";
	private String       m_nbuBinDir = "";
	/**
	 * Becomes true once any client record has been written or merged. It gates the no-argument
	 * buildXML and the per-block reset in gatherPolicyClientsInfo.
	 */
	private boolean      haveData    = false;

    // A Class client list
	private Set       clients;

	// Set of all clients from all classes
        private Map allClients;
	private boolean      m_getClientversion;

	// Constructor
	public NBUClassClients() {
        // clients holds the unique names from the first listing, so duplicate lines collapse.
        // allClients maps "client|hw|os" to a comma-separated list of policy names.
        clients = new HashSet();
	allClients = new HashMap();
	// This value, taken once here, is what gatherPolicyClientsInfo uses; gatherClassClientsInfo
	// reads NBU.getNBUBinDir() again on every call.
	m_nbuBinDir = NBU.getNBUBinDir();
	m_getClientversion = NBU.getClientVersion();
	}

	/**
	 * Two phases: collect client names from the listing command, then run a coverage query per
	 * name and append one ClassClient element per client to a single document.
	 */
	public void gatherClassClientsInfo() {

		Process df = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
		String line = null;
		String nbuBinDir      = null;

		try {
			nbuBinDir   = NBU.getNBUBinDir();
			// Fallback when the bpclclients binary is missing from the bin directory; the check
			// uses the bare name with no extension.
			if ( ! new File(nbuBinDir + File.separator + "bpclclients").exists()){
				CMD          = "bpplclients -allunique -l";
			}
			df = Runtime.getRuntime().exec(NBUUtil.commandLine(nbuBinDir, CMD));
			is = df.getInputStream();
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);

			// A line with fewer than four tokens throws NoSuchElementException, which ends the
			// whole read loop; names gathered before it are still processed below.
			while ((line=br.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				// only the second of the four tokens (the client name) is kept
				st.nextToken();
				String client = st.nextToken();
				st.nextToken();
				st.nextToken();

				clients.add(client);
			}
		} catch (NoSuchElementException nsee) {
			m_Logger.info("Line parsing when error occurred: " + line);
			m_Logger.error(nsee);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClassClients NoSuchElementException caught psring bpclclients");
		} catch (IOException ioe) {
			m_Logger.error(ioe);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClassClients IOException caught psring bpclclients");
			return;
		} finally {
			try {
				if ( br != null ) br.close();
			} catch (IOException ioe) {
			}
			try {
				if ( reader != null ) reader.close();
			} catch (IOException ioe) {
			}
			try {
				if ( is != null ) is.close();
			} catch (IOException ioe) {
			}
			// Destroying and then waiting ensures the process has ended before exitValue is read;
			// exitValue throws IllegalThreadStateException on a live process.
			if ( df != null ) {
				df.destroy();
				try {
					df.waitFor();
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
				if ( df.exitValue() != 0 ) {
					m_Logger.debug("Process executing command: "
									   +nbuBinDir+File.separator+CMD
									   +" terminated with exit code: "
									   +df.exitValue());
				}
			}
		}

		// The document is always started and ended, but the ClassClients root is opened only for a
		// non-empty set. The matching check at the end keeps start and end elements paired.
		XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor("NBUClassClients");
		xml.startDocument();
		if (clients != null && clients.size()>0) {
            Map atts = new HashMap();
            try {
                atts.put("hostname", InetAddress.getLocalHost().getHostName());
            } catch (UnknownHostException uhe) {
                m_Logger.error("Unable to determine hostname",uhe);
            }
            atts.put("os", OSUtils.getOSName());
            atts.put("time", String.valueOf(System.currentTimeMillis()));
            xml.writeStartElement("ClassClients",atts);
        }

		Iterator iter = clients.iterator();
		while (iter.hasNext()) {
			String client=(String)iter.next();
			// These defaults stay in the record when the coverage output lacks a field. policy
			// starts empty so names can be appended.
			String hw   = "N/A";
			String os   = "N/A";
			String version ="N/A";
			String policy="";

			try {
				nbuBinDir = NBU.getNBUBinDir();
				m_Logger.info("ClassClients Execute Coverage query ->" + nbuBinDir + File.separator +
							  COVERAGE_CMD1 + client + COVERAGE_CMD2);
				// One process per client, reusing the same df/is/reader/br variables. The finally
				// block below closes them on each iteration.
				df = Runtime.getRuntime().exec(NBUUtil.commandLine(nbuBinDir, COVERAGE_CMD1 + client + COVERAGE_CMD2));
				is = df.getInputStream();
				reader = new InputStreamReader(is);
				br = new BufferedReader(reader);

				while ((line = br.readLine()) != null) {
					m_Logger.debug(
							"ClassClients Coverage line -> " + line);
					// Reading stops on a refused connection, but the record is still written with
					// whatever values were already parsed, defaults included.
					if (line.indexOf("client connection refused") != -1) {
						break;
					}

					if (line.startsWith("CLIENT:")) {

						// The OS is the text between the first '(' and the last ')'; for example
						// "CLIENT: host1 (Solaris 10)" gives "Solaris 10".
						int s1 = line.indexOf("(");
						int s2 = line.lastIndexOf(")");
						if (s1 != -1 && s2 != -1) {
							os = line.substring(s1 + 1, s2);
						}
					}
					if (line.startsWith("VERSION:")) {
						// Takes everything after the 8 characters of "VERSION:" without trimming,
						// so a leading space is kept.
						int s1 = line.indexOf("VERSION:");
						if (s1 != -1) {
							version = line.substring(s1 + 8);
						}
					}

					// After a dashed line, the inner loop reads to the end of the stream, so the
					// outer loop ends right after it.
					int count=0;
					if (line.indexOf("------") != -1) {
						while ((line = br.readLine()) != null) {
							// Rows are read as pairs of tokens, a policy name then hw/os. For
							// example, "*pol1 sun4/Solaris pol2 x86/Linux" gives policy
							// "pol1,pol2" and hw "x86": the leading '*' is dropped and each later
							// pair overwrites hw. An odd token count throws and this client's
							// record is skipped.
							StringTokenizer st = new StringTokenizer(line," ");
							while (st.hasMoreTokens()){
								if (count > 0){
									policy += ",";
								}
								String policyName=st.nextToken();
								if (policyName.startsWith("*")) {
									policyName = policyName.substring(1, policyName.length()).trim();
								}
								policy += policyName;
								String hwOS = st.nextToken();
								if (hwOS.indexOf("/") != -1) {
									hw = hwOS.substring(0, hwOS.indexOf("/"));
								}
								count++;
							}
						}
					}
				}
				// Reached only when the whole coverage output was parsed without an exception;
				// only then is haveData set.
				buildXML(client, hw, os, version, policy, xml);
				haveData = true;
			} catch (NoSuchElementException nsee) {
				m_Logger.warn("Line parsing when error occurred: " + line);
				m_Logger.error(nsee);
				BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClassClients NoSuchElementException caught parsing bpcoverage");
			} catch (Exception e) {
				m_Logger.error(e);
				BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClassClients IOException caught parsing bpcoverage");
			} finally {
				try {
					if ( br != null ) br.close();
				} catch (IOException ioe) {
				}
				try {
					if ( reader != null ) reader.close();
				} catch (IOException ioe) {
				}
				try {
					if ( is != null ) is.close();
				} catch (IOException ioe) {
				}
				if ( df != null ) {
					df.destroy();
					try {
						df.waitFor();
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
					}
					if ( df.exitValue() != 0 ) {
						m_Logger.debug("Process executing command: "
										   +nbuBinDir+File.separator+COVERAGE_CMD1
										   +client+COVERAGE_CMD2
										   +" terminated with exit code: "
										   +df.exitValue());
					}
				}
			}
		}

		// Mirrors the earlier check so the end element is written only when the start element was.
		if (clients != null && clients.size() > 0) {
			xml.writeEndElement("ClassClients");
		}
		xml.endDocument();
	}

	/**
	 * Parses one full policy listing. A "Policy Name:" line sets the current policy, and each
	 * client line that follows adds that policy to the client's entry in allClients.
	 */
	public void gatherPolicyClientsInfo() {
			Process df            = null;
			InputStream is        = null;
			Reader reader         = null;
			BufferedReader br     = null;
			String line           = "";

			try {
				df = Runtime.getRuntime().exec(NBUUtil.commandLine(m_nbuBinDir, BPPLLIST_CMD));
				m_Logger.info("NBUClassClients.gatherPolicyClientsInfo() Cmd: " + m_nbuBinDir + File.separator +
							  BPPLLIST_CMD);
				is = df.getInputStream();
				reader = new InputStreamReader(is);
				br = new BufferedReader(reader);

				String  hw            = "N/A";
				String  client        = "";
				String  os            = "N/A";
				String  policy           = "";

				boolean isFirst = true;
				while ((line = br.readLine()) != null) {
					// The per-line try keeps one bad line from aborting the whole listing; the
					// error is printed to stdout and logged.
					try {
					line = line.trim();
					// The separator clears the per-block values only once haveData is already
					// true.
					if(line.startsWith("------------------")){
						if(haveData){
							client = ""; hw = "N/A"; os="N/A"; policy = "";
						}
					}
					// The current policy is kept until the next "Policy Name:" line and attached
					// to every client line in between.
					if(line.startsWith("Policy Name:")){
						policy = line.substring("Policy Name:".length()).trim();
					}
					// The substring skips the label and its colon. The first three tokens are
					// client, hw and os, and any further tokens are ignored. A repeated key
					// appends ",policy", so host1 found in policies A and then B maps to "A,B".
					if(line.startsWith("Client/HW/OS/Pri:")){
						String hwOsClLine = line.substring("Client/HW/OS/Pri".length()+1).trim();
						StringTokenizer st = new StringTokenizer(hwOsClLine," ");
						if(st.hasMoreTokens()){
							 if(hwOsClLine != null && hwOsClLine.length() > 0){
								client = st.nextToken();
								hw = st.nextToken();
								os     = st.nextToken();
								String p = "";
								if (allClients != null) {
									if (allClients.containsKey(client  + "|" + hw + "|" + os)) {
										p = (String) allClients.get(client  + "|" + hw + "|" + os);
										allClients.put(client  + "|" + hw + "|" + os, p + "," + policy);
									}
									else {
										allClients.put(client  + "|" + hw + "|" + os, policy);
									}
									 haveData = true;
								 }//allClients != null
							}//hwOsClLine != null && hwOsClLine.length() > 0
						}//if(st.hasMoreTokens())
					}// if(line.startsWith("Client/H"))
					// Here the token order is hw, os, client. The first pass uses the rest of the
					// label line, then further lines are read until one starts with "Include:",
					// each line merged the same way.
					if(line.startsWith("HW/OS/Client")){
						String hwOsClLine = line.substring("HW/OS/Client".length()+1).trim();
						do{
							StringTokenizer st = new StringTokenizer(hwOsClLine," ");
							if(st.hasMoreTokens()){
								 if(hwOsClLine != null && hwOsClLine.length() > 0){
									hw = st.nextToken();
									os = st.nextToken();
									client = st.nextToken();
									String p = "";
									if (allClients != null) {
										if (allClients.containsKey(client  + "|" + hw + "|" + os)) {
											p = (String) allClients.get(client  + "|" + hw + "|" + os);
											allClients.put(client  + "|" + hw + "|" + os, p + "," + policy);
										}
										else {
											allClients.put(client  + "|" + hw + "|" + os, policy);
										}
										 haveData = true;
									 }//allClients != null
								}//hwOsClLine != null && hwOsClLine.length() > 0
							}//if(st.hasMoreTokens())
						}while (!(hwOsClLine=br.readLine().trim()).startsWith("Include:"));
					}// if(line.startsWith("HW/OS/Client"))

						} // Try
						catch (Exception e) {
							System.out.println("NBUClassClients.gatherPolicyClientsInfo() " +
											   "Exception caught while parsing Line-> " +
											   line);
							e.printStackTrace();
							m_Logger.info("NBUClassClients.gatherPolicyClientsInfo() " +
										  "Exception caught while parsing Line-> " +
										  line);
							m_Logger.error(e);
						}
				}//while loop

				// The XML is written only when some client was merged, or haveData was already set
				// by the other path.
				if ( haveData ) {
					buildXML();
				}
			} catch (IOException ioe) {
				m_Logger.info("NBUClassClients.gatherPolicyClientsInfo() " +
							   "IOException caught");
				m_Logger.error(ioe);
				BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClassClients.gatherPolicyClientsInfo() IOException caught parsing bpplist");
			} catch (Exception ex) {
				m_Logger.info("NBUClassClients.gatherPolicyClientsInfo() " +
							  "Exception caught while parsing " +line);
				m_Logger.error(ex);
				BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClassClients.gatherPolicyClientsInfo() Exception caught parsing bpplist");
			} finally {
				try {
					if ( br != null ) br.close();
				} catch (IOException ioe) {
				}
				try {
					if ( reader != null ) reader.close();
				} catch (IOException ioe) {
				}
				try {
					if ( is != null ) is.close();
				} catch (IOException ioe) {
				}
				if ( df != null ) {
					df.destroy();
					try {
						df.waitFor();
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
					}
					if ( df.exitValue() != 0 ) {
						m_Logger.debug("Process executing command: "
										   +m_nbuBinDir+File.separator
											+BPPLLIST_CMD
										   +" terminated with exit code: "
										   +df.exitValue());
					}
				}
			}
	}


	/**
	 * Writes a complete document from allClients, one ClassClient per key in HashMap iteration
	 * order. Each key is split on '|' back into client, hw and os, and the merged policy list
	 * becomes the policy field.
	 */
	private void  buildXML() {

		if (haveData && allClients != null) {
			XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor("NBUClassClients");
			xml.startDocument();
			Map atts = new HashMap();
			try {
				atts.put("hostname", InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException uhe) {
				m_Logger.error("Unable to determine hostname",uhe);
			}
			atts.put("os", OSUtils.getOSName());
			atts.put("time", String.valueOf(System.currentTimeMillis()));
			xml.writeStartElement("ClassClients",atts);

			Set setKeys = allClients.keySet();
			String client = null, os = null, hw = null, p = null;
			m_Logger.info(allClients);
			Iterator keyIter = setKeys.iterator();
			while ( keyIter.hasNext() ) {
				String ckey = (String) keyIter.next();
				m_Logger.info("Key --" + ckey);
				p = (String)allClients.get(ckey);
				m_Logger.info("Policy --" + p);

				StringTokenizer st = new StringTokenizer(ckey,"|");
				client = st.nextToken();
				hw = st.nextToken();
				os = st.nextToken();

				m_Logger.info("NBUClassClients.BuildXML() CLIENT: "+ client +
							  ", HW: " + hw + ", OS: " + os + ", POLICY: " + p);
				xml.writeStartElement("ClassClient");
				Map clientAtts = new HashMap();
				clientAtts.put("name", "client");
				clientAtts.put("value", client);
				xml.writeStartElement("Field", clientAtts);
				xml.writeEndElement("Field");
				Map hardwareAtts = new HashMap();
				hardwareAtts.put("name", "hw");
				hardwareAtts.put("value", hw);
				xml.writeStartElement("Field", hardwareAtts);
				xml.writeEndElement("Field");
				Map osAtts = new HashMap();
				osAtts.put("name", "os");
				osAtts.put("value", os);
				xml.writeStartElement("Field", osAtts);
				xml.writeEndElement("Field");
				Map versionAtts = new HashMap();
				versionAtts.put("name", "ver");
				// The policy listing carries no client version, so this field is always "N/A" on
				// this path.
				versionAtts.put("value", "N/A");
				xml.writeStartElement("Field", versionAtts);
				xml.writeEndElement("Field");
				Map policyAtts = new HashMap();
				policyAtts.put("name", "policy");
				policyAtts.put("value", p);
				xml.writeStartElement("Field", policyAtts);
				xml.writeEndElement("Field");
				xml.writeEndElement("ClassClient");
			} // End while
			xml.writeEndElement("ClassClients");
			xml.endDocument();
		}
	}

	/**
	 * Writes one ClassClient with five name/value Field children. The caller must already have
	 * opened the ClassClients root on the same persistor.
	 */
	protected void buildXML(String client, String hw, String os, String version, String policy, XmlPersistor xml) {
		xml.writeStartElement("ClassClient");
		Map clientAtts = new HashMap();
		clientAtts.put("name", "client");
		clientAtts.put("value", client);
		xml.writeStartElement("Field", clientAtts);
		xml.writeEndElement("Field");
		Map hardwareAtts = new HashMap();
		hardwareAtts.put("name", "hw");
		hardwareAtts.put("value", hw);
		xml.writeStartElement("Field", hardwareAtts);
		xml.writeEndElement("Field");
		Map osAtts = new HashMap();
		osAtts.put("name", "os");
		osAtts.put("value", os);
		xml.writeStartElement("Field", osAtts);
		xml.writeEndElement("Field");
		Map versionAtts = new HashMap();
		versionAtts.put("name", "ver");
		versionAtts.put("value", version);
		xml.writeStartElement("Field", versionAtts);
		xml.writeEndElement("Field");
		Map policyAtts = new HashMap();
		policyAtts.put("name", "policy");
		policyAtts.put("value", policy);
		xml.writeStartElement("Field", policyAtts);
		xml.writeEndElement("Field");
		xml.writeEndElement("ClassClient");
	}

}
