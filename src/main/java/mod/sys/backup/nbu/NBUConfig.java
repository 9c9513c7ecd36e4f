/*
 * Runs the configuration command once and turns the first line of its output into Field elements
 * nested in Config and Configuration elements of one XML document. gatherConfigInfo starts the
 * document and both wrappers, calls processConfig with the same persistor, and then closes them.
 * processConfig writes only Fields, so after a parse or read failure inside it the wrappers are
 * still closed normally. Fields come from fourteen fixed token positions, and some zero or *NULL*
 * values are turned into words.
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
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * This class is used to get the configuration information for the master server.
 * 
 *
 */

public class NBUConfig implements NBUConstants, NBUXMLFileNames
{
	
	private Logger m_Logger = Logger.getLogger(NBUConfig.class.getName());
	
	/** the command to be executed */
	public static final String CMD = "bpconfig";
		
	/**
	 * Constructor for NBUConfig class.
	 */
	public NBUConfig()
	{
		
	}
	
	/**
	 * Calls the bpconfig command.
	 * @param xml 
	 */
	public void processConfig(XmlPersistor xml)
	{
		Process process = null;
        InputStream inputStream = null;
        Reader reader = null;
        BufferedReader br = null;
        String line = null;
        
        try {
        	
        	String nbuBinDir = NBU.getNBUBinDir();
        	// The command name here is fixed; it is not probed among .exe and bare file names.
        	process = Runtime.getRuntime().exec(NBUUtil.commandLine(nbuBinDir, CMD));
            inputStream = process.getInputStream();
            reader = new InputStreamReader(inputStream);
            br = new BufferedReader(reader);
            
            // bpconfig output is parsed from its first line only. If there is no output, line is
            // null and is tokenized as an empty line, so the first nextToken throws
            // NoSuchElementException.
            line = br.readLine();
            
            //Iterate through tokens.
            StringTokenizer st = new StringTokenizer(line == null ? "" : line);
            // Tokens are read in this order: email, wakeup, period, maxSim, tries, keepLogs, maxD,
            // compI, mmto, mmmto, post, reports, keeptir, pre. Any missing token throws
            // NoSuchElementException, and tokens past the fourteenth are ignored. The email token
            // is consumed even when *NULL* leaves its field out.
            String email = st.nextToken();
            if(!email.equals("*NULL*")){
            	Map emailAtts = new HashMap();
            	emailAtts.put("name","email");
            	emailAtts.put("value",email);
            	xml.writeStartElement("Field",emailAtts);
                xml.writeEndElement("Field");
            }
            
            Map wakeupAtts = new HashMap();
            wakeupAtts.put("name","wakeup");
            wakeupAtts.put("value",st.nextToken());
            xml.writeStartElement("Field",wakeupAtts);
            xml.writeEndElement("Field");

            Map timePerAtts = new HashMap();
            timePerAtts.put("name","period");
            timePerAtts.put("value",st.nextToken());
            xml.writeStartElement("Field",timePerAtts);
            xml.writeEndElement("Field");

            Map maxSimJobsPerClient = new HashMap();
            maxSimJobsPerClient.put("name","maxSim");
            maxSimJobsPerClient.put("value",st.nextToken());
            xml.writeStartElement("Field",maxSimJobsPerClient);
            xml.writeEndElement("Field");

            Map triesPerPeriodAtts = new HashMap();
            triesPerPeriodAtts.put("name","tries");
            triesPerPeriodAtts.put("value",st.nextToken());
            xml.writeStartElement("Field",triesPerPeriodAtts);
            xml.writeEndElement("Field");

            Map keepLogsAtts = new HashMap();
            keepLogsAtts.put("name","keepLogs");
            keepLogsAtts.put("value",st.nextToken());
            xml.writeStartElement("Field",keepLogsAtts);
            xml.writeEndElement("Field");

            Map maxDrivesAtts = new HashMap();
            maxDrivesAtts.put("name","maxD");
            maxDrivesAtts.put("value",st.nextToken());
            xml.writeStartElement("Field",maxDrivesAtts);
            xml.writeEndElement("Field");

            String compressInterval = st.nextToken();
            // 0 becomes no compression, and any other value is kept as given.
            if(compressInterval.equals("0")){
            	compressInterval = "no compression";
            }
            Map compInterAtts = new HashMap();
            compInterAtts.put("name","compI");
            compInterAtts.put("value",compressInterval);
            xml.writeStartElement("Field",compInterAtts);
            xml.writeEndElement("Field");

            String mmTimeout = st.nextToken();
            // For both timeouts 0 is written as unlimited, so "0" gives unlimited and "300" stays
            // 300.
            if(mmTimeout.equals("0")){
            	mmTimeout = "unlimited";
            }
            Map mmTimeOutAtts = new HashMap();
            mmTimeOutAtts.put("name","mmto");
            mmTimeOutAtts.put("value",mmTimeout);
            xml.writeStartElement("Field",mmTimeOutAtts);
            xml.writeEndElement("Field");

            String multimmTimeout = st.nextToken();
            if(multimmTimeout.equals("0")){
            	multimmTimeout = "unlimited";
            }
            Map multiMMTimeOutAtts = new HashMap();
            multiMMTimeOutAtts.put("name","mmmto");
            multiMMTimeOutAtts.put("value",multimmTimeout);
            xml.writeStartElement("Field",multiMMTimeOutAtts);
            xml.writeEndElement("Field");
            
            String postprocessImages = st.nextToken();
            // Only 0 maps to deferred; any other value, such as 1 or 7, maps to immediate.
            if(postprocessImages.equals("0")){
            	postprocessImages = "deferred";
            }else{
            	postprocessImages = "immediate";
            }
            Map postProcInterAtts = new HashMap();
            postProcInterAtts.put("name","post");
            postProcInterAtts.put("value",postprocessImages);
            xml.writeStartElement("Field",postProcInterAtts);
            xml.writeEndElement("Field");

            Map dispReportsAtts = new HashMap();
            dispReportsAtts.put("name","reports");
            dispReportsAtts.put("value",st.nextToken());
            xml.writeStartElement("Field",dispReportsAtts);
            xml.writeEndElement("Field");

            Map keepTIRInfoAtts = new HashMap();
            keepTIRInfoAtts.put("name","keeptir");
            keepTIRInfoAtts.put("value",st.nextToken());
            xml.writeStartElement("Field",keepTIRInfoAtts);
            xml.writeEndElement("Field");
            
            Map preProcInterAtts = new HashMap();
            preProcInterAtts.put("name","pre");
            preProcInterAtts.put("value",st.nextToken());
            xml.writeStartElement("Field",preProcInterAtts);
            xml.writeEndElement("Field");
        }
        catch (NoSuchElementException nsee) {
        	// Fields written before the failing token stay in the document, and closing the
        	// wrappers is left to gatherConfigInfo.
        	m_Logger.info("Line parsing when error occurred: " + line);
        	m_Logger.error(nsee);
        	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUConfig.processConfig() NoSuchElementException caught");
        	return;
        }
        catch (IOException ioe) {
        	m_Logger.error(ioe);
        	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUConfig.processConfig() IOException caught");
        	return;
        } finally {
        	try {
        		if (br != null) { br.close(); }
        	} catch (IOException ioe) {}
        	try {
        		if (reader != null) { reader.close(); }
        	} catch (IOException ioe) {}
        	try {
        		if (inputStream != null) { inputStream.close(); }
        	} catch (IOException ioe) {}
        	// The process is destroyed without waitFor or an exit-code check.
        	if (process != null) { process.destroy(); }
        }
	}
	
	/**
	 * Gather the configuration infromation for the master server and place
	 * it into an xml file.
	 * 
	 */
	public void gatherConfigInfo()
	{
		/* Get the XmlPersistor. */
		XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor(
				"NBUConfig");
		
		/* Start the document. */
		xml.startDocument();
		
		Map atts = new HashMap();
		// A failed hostname lookup here also sends a trap, and the document is still written
		// without the hostname attribute.
		try {
			atts.put("hostname",InetAddress.getLocalHost().getHostName());
		}
		catch (UnknownHostException uhe) {
			m_Logger.error("Unable to determine hostname", uhe);
        	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUConfig.gatherConfig(Info) UnknownHostException caught");
		}
		atts.put("os",OSUtils.getOSName());
		atts.put("time", String.valueOf(System.currentTimeMillis()));
		xml.writeStartElement("Config", atts);
		xml.writeStartElement("Configuration");
		
		// This call must stay between the Configuration start and end calls, because processConfig
		// writes bare Field elements and closes no wrapper itself.
		processConfig(xml);
		
		xml.writeEndElement("Configuration");
		xml.writeEndElement("Config");
		
		/* End the document. */
		xml.endDocument();
	}
	
}
