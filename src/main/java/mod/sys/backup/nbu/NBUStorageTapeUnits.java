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
*<b>NBUStorageTapeUnits</b>
*<p>
*Used to get the number of STUs and the information that goes with them.
*
 */

public class NBUStorageTapeUnits implements NBUConstants, NBUXMLFileNames{
	/**
	 * the logger for this class
	 */
	private Logger m_Logger;
	/**
	 * the command to call for STUs
	 */
	public static final String CMD = "bpstulist -l";
	/**
	 * the constructor for this class
	 */
	public NBUStorageTapeUnits(){
		m_Logger = Logger.getLogger(NBUStorageTapeUnits.class.getName());
	}
	
	/**
	 * used to gather the STUs from the system
	 * 
	 */
	public void gatherSTUInfo(){
		// The persistor is opened before the command runs; the document is finished on every
		// path, including an I/O failure.
		XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor("NBUSTU");
		xml.startDocument();
		
		Map atts = new HashMap();
		try{
			atts.put("hostname", InetAddress.getLocalHost().getHostName());
		}catch(UnknownHostException uhe){
			m_Logger.error("Unable to determine hostname",uhe);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUStoragetapeUnits UnknownHostException caught");
		}
		atts.put("os", OSUtils.getOSName());
		// The time is the collection moment in epoch milliseconds, not the time the units were
		// configured.
		atts.put("time", String.valueOf(System.currentTimeMillis()));
		
		xml.writeStartElement("STUs", atts);

		xml.writeStartElement("stus");		
		
		Process df = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
		String line = null;
		// Each output line is expected to describe one storage unit, made of whitespace-separated
		// tokens in fixed positional order.
		try{
			String nbuBinDir = NBU.getNBUBinDir();
			df = Runtime.getRuntime().exec(NBUUtil.commandLine(nbuBinDir, CMD));
			is = df.getInputStream();
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
			while ((line = br.readLine()) != null){
				try{
					// A blank line holds no unit, so it writes no stu element.
					if (line.trim().length() > 0)
						processUnit(line,xml);
				}catch(NoSuchElementException nsee){
					m_Logger.info("Line parsing when error occurred: " + line);
					m_Logger.error(nsee);
					BackupUtil.sendBackupModuleDeviceStatusTrap("NBUStorageTapeUnits NoSuchElementException caught");
					xml.writeEndElement("stu");
				}
			}
		}catch(NoSuchElementException nsee){
			m_Logger.info("Line parsing when error occurred: " + line);
			m_Logger.error(nsee);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUStorageTapeUnits NoSuchElementException caught");
		}catch(IOException ioe){
			m_Logger.error(ioe);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUStorageTapeUnits IOException caught");
			// On an I/O failure the closing elements and endDocument are written before returning.
			xml.writeEndElement("stus");
			xml.writeEndElement("STUs");
			xml.endDocument();
			return;
		}finally{
			try{
				if( br != null) br.close();
			}catch(IOException ioe){}
			try{
				if( reader != null) reader.close();
			}catch(IOException ioe){}
			try{
				if( is != null) is.close();
			}catch(IOException ioe){}
			// Unlike the schedule parser, the child process is only destroyed, not waited for.
			if( df != null) df.destroy();
		}
		
		xml.writeEndElement("stus");
		xml.writeEndElement("STUs");
		
		xml.endDocument();
	}
	
	/**
	 * @param line one line of the bpstulist -l output
	 * <pre>
	 * Label (MSDOS) MediaType subtype Host Host robot type robot number density conc. jobs init. MPX
	 * 
	 * Group maxMPX MediaServer id group id Path on demand only maxfrag Sec. Fragment size software Ndmp host
	 * 
	 * Shared disk options
	 * </pre>
	 */
	private void processUnit(String line,XmlPersistor xml){
		xml.writeStartElement("stu");
		
		// Tokens are consumed strictly in order. Adding or removing a nextToken call shifts every
		// field after it.
		StringTokenizer st = new StringTokenizer(line);
		Map labelAtts = new HashMap();
		labelAtts.put("name", "label");
		labelAtts.put("value", st.nextToken());
		xml.writeStartElement("Field", labelAtts);
		xml.writeEndElement("Field");
		
		String mediaType = NBUMediaTypes.getMediaType(st.nextToken());
		Map mediaTypeAtts = new HashMap();
		mediaTypeAtts.put("name", "media");
		mediaTypeAtts.put("value", mediaType);
		xml.writeStartElement("Field", mediaTypeAtts);
		xml.writeEndElement("Field");
		
		Map hostAtts = new HashMap();
		hostAtts.put("name", "host");
		hostAtts.put("value", st.nextToken());
		xml.writeStartElement("Field", hostAtts);
		xml.writeEndElement("Field");
		
		String robotType = NBURobotTypes.getRobotType(st.nextToken());
		// Robot number is read before the robot-type null check so that both tokens are consumed
		// in sequence. The value may be the literal text "null".
		String robotNum = st.nextToken();
		// The lookup result can be null or the string "null"; either is shown as "N/A".
		if(robotType == null || robotType.equals("null")){
			robotType = "N/A";
		}
		
		Map robotTypeAtts = new HashMap();
		robotTypeAtts.put("name", "robot");
		robotTypeAtts.put("value", robotType);
		xml.writeStartElement("Field", robotTypeAtts);
		xml.writeEndElement("Field");
		
		if(robotNum == null || robotNum.equals("null")){
			robotNum = "N/A";
		}
		
		Map robotNumAtts = new HashMap();
		robotNumAtts.put("name", "robotNo");
		robotNumAtts.put("value", robotNum);
		xml.writeStartElement("Field", robotNumAtts);
		xml.writeEndElement("Field");
		
		// An unknown density code is written as an empty value, so the field is always emitted.
		String density = NBUDensityTypes.getDensityType(st.nextToken());
		if(density == null){
			density = "";
		}
		if(density != null){
			Map densityAtts = new HashMap();
			densityAtts.put("name", "density");
			densityAtts.put("value", density);
			xml.writeStartElement("Field", densityAtts);
			xml.writeEndElement("Field");
		}
		
		Map concJobsAtts = new HashMap();
		concJobsAtts.put("name", "conjobs");
		concJobsAtts.put("value", st.nextToken());
		xml.writeStartElement("Field", concJobsAtts);
		xml.writeEndElement("Field");
		
		Map initMPXAtts = new HashMap();
		initMPXAtts.put("name", "iMPX");
		initMPXAtts.put("value", st.nextToken());
		xml.writeStartElement("Field", initMPXAtts);
		xml.writeEndElement("Field");
		
		String path = st.nextToken();
		// The path token may arrive quoted or unquoted; both placeholder forms become "N/A".
		if(path.equals("*NULL*") || path.equals("\"*NULL*\"")){
			path = "N/A";
		}
		Map pathAtts = new HashMap();
		pathAtts.put("name", "path");
		pathAtts.put("value", path);
		xml.writeStartElement("Field", pathAtts);
		xml.writeEndElement("Field");
		
		//Checks whether onDemOnly or not
		Map onDemOnlyAtts = new HashMap();
		onDemOnlyAtts.put("name", "onDemand");
		onDemOnlyAtts.put("value", NBUUtil.convertToBoolean(st.nextToken()));
		xml.writeStartElement("Field", onDemOnlyAtts);
		xml.writeEndElement("Field");
		
		Map maxMPXAtts = new HashMap();
		maxMPXAtts.put("name", "mMPX");
		maxMPXAtts.put("value", st.nextToken());
		xml.writeStartElement("Field", maxMPXAtts);
		xml.writeEndElement("Field");
		
		String maxFragSize = st.nextToken();
		// A maximum fragment size of 0 means no limit, so it is written as "unlimited".
		if(maxFragSize.equals("0")){
			maxFragSize = "unlimited";
		}
		Map maxFragSizeAtts = new HashMap();
		maxFragSizeAtts.put("name", "maxFragSize");
		maxFragSizeAtts.put("value", maxFragSize);
		xml.writeStartElement("Field", maxFragSizeAtts);
		xml.writeEndElement("Field");
		
		String ndmp = st.nextToken();
		if(ndmp.equals("*NULL*")){
			ndmp = "N/A";
		}
		Map ndmpAtts = new HashMap();
		ndmpAtts.put("name", "ndmphost");
		ndmpAtts.put("value", ndmp);
		xml.writeStartElement("Field", ndmpAtts);
		xml.writeEndElement("Field");
		
		xml.writeEndElement("stu");
	}
}
