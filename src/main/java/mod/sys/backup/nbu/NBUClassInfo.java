/*
 * Runs a class-info command once for each class name in the set given to the constructor, and
 * writes what it reports as Field elements through one XmlPersistor. gatherClassInfo opens the
 * document and a ClassInfos root element, then calls processClass for each class. processClass
 * wraps that class's fields in a ClassInfo element, picks the branch for each output line by its
 * first token, and passes INFO lines to processInfo, which reads them as fixed positional tokens.
 * All three methods write into the same persistor, so every start and end call must stay paired
 * across them.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * This class is used to gather class information for each class.
 * process the -l output and store things
 * 
 */
public class NBUClassInfo implements NBUConstants, NBUXMLFileNames
{
	private Logger m_Logger = Logger.getLogger(NBUClassInfo.class.getName());
	
	/** Store the classes so we can get the class info */
	private Set m_Classes = null;
	
	/** The class info command found in the NBU bin directory */
	private String CMD = null;
	
	/**
	 * Constructor for NBUClassInfo Class.
	 * 
	 * @param classes
	 * 
	 */
	public NBUClassInfo(Set classes)
	{
		// The set is stored as given and is only read later, when gatherClassInfo runs, so any
		// change made to it before that call is seen.
		m_Classes = classes;	
	}
	
	/**
	 * Collect info on each class and write it to xml.
	 * 
	 */
	public void gatherClassInfo()
	{
        try{
    		/* Get the XmlPersistor. */
        	XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor(
					"NBUClassInfo");
			
			/* Start the document. */
			xml.startDocument();
			
			/* Get an iterator of the classes */
			Iterator iter = m_Classes.iterator();
					
			// The ClassInfos root is written only for a non-empty set, and the matching check
			// below must stay the same so the root is closed exactly when it was opened; an empty
			// set gives a document with no elements.
			if (m_Classes != null && m_Classes.size() > 0) {
				/** define the ClassInfo top level field */
				Map atts = new HashMap();
				// A failed hostname lookup is only logged, and the root is still written without
				// the hostname attribute.
				try {
					atts.put("hostname",InetAddress.getLocalHost().getHostName());
				}
				catch (UnknownHostException uhe) {
					m_Logger.error("Unable to determine hostname", uhe);
				}
				atts.put("os",OSUtils.getOSName());
				atts.put("time", String.valueOf(System.currentTimeMillis()));
				xml.writeStartElement("ClassInfos", atts);
			}
			
			/* Iterate through the classes */
			while (iter.hasNext()) {
				String bpClass = (String) (String) iter.next();
				// A read or parse failure for one class is caught inside processClass, so the loop
				// goes on to the next class.
				processClass(bpClass,xml);
			}
			
			if (m_Classes != null && m_Classes.size() > 0) {
				xml.writeEndElement("ClassInfos");
			}
				
			/* End the document. */
			xml.endDocument();
        } catch(Exception e){
            // Any exception reaching this point skips the closing of ClassInfos and endDocument,
            // and is logged and reported as a device status trap rather than rethrown.
            m_Logger.error(e);
        	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClassInfo Exception caught");
        }
	}
	
	/**
	 * This creates the bpclinfo process and process the output, storing it in xml.
	 * 
	 * @param bpClass the class
	 * @param xml the xml persistor
	 */
	private void processClass(String bpClass, XmlPersistor xml)
	{
		// Every class gets its own ClassInfo element, and it is closed at the bottom even after a
		// parse error, and in the IOException handler before it returns early.
		xml.writeStartElement("ClassInfo");
		
		// The class name is written as the first Field before the command runs, so it appears even
		// when the run or parse fails.
		Map classAtts = new HashMap();
		classAtts.put("name","class");
		classAtts.put("value",bpClass);
		xml.writeStartElement("Field",classAtts);
		
		xml.writeEndElement("Field");
		
		Process process = null;
        InputStream inputStream = null;
        Reader reader = null;
        BufferedReader br = null;
        String line = null;
        
        try {
        	String nbuBinDir = NBU.getNBUBinDir();
        	// The .exe names are probed before the bare names, and within each pair bpclinfo wins
        	// over bpplinfo; the trailing space lets the class name be appended directly.
        	if (new File(nbuBinDir+File.separator+"bpclinfo.exe").exists()) {
         		CMD = "bpclinfo ";
        	} else if (new File(nbuBinDir+File.separator+"bpplinfo.exe").exists()) {
         		CMD = "bpplinfo ";
        	} else if (new File(nbuBinDir+File.separator+"bpclinfo").exists()) {
         		CMD = "bpclinfo ";
        	} else if (new File(nbuBinDir+File.separator+"bpplinfo").exists()) {
         		CMD = "bpplinfo ";
        	}

        	m_Logger.info(NBUClassInfo.class.getName()+" Excecuting -->   "+nbuBinDir+File.separator + CMD + bpClass + " -l");
            // For class daily the argument becomes "bpclinfo " + "daily" + " -l" = "bpclinfo daily
            // -l", passed with the bin directory to NBUUtil.commandLine; only standard output is
            // read.
            process = Runtime.getRuntime().exec(NBUUtil.commandLine(nbuBinDir, CMD + bpClass + " -l"));
            
            inputStream = process.getInputStream();
            reader = new InputStreamReader(inputStream);
            br = new BufferedReader(reader);
            
            new ArrayList();
            // Lines whose first token matches none of the keywords are skipped, but a blank line
            // has no first token, so nextToken throws and parsing of this class stops there.
            while ((line = br.readLine()) != null){
            	StringTokenizer st = new StringTokenizer(line); //Split on default whitespace chars
            	
            	String key = st.nextToken();
            	m_Logger.info(NBUClassInfo.class.getName()+" Key = "+key);
                if(key.equalsIgnoreCase("INFO")){ 
                	processInfo(st,xml);
                } else if(key.equalsIgnoreCase("KEY")){
                	// Passing "\n" switches the delimiter, so the token is the rest of the line
                	// with its leading space: "KEY my key" gives " my key", and a bare KEY throws.
                	// A value containing *NULL* anywhere writes no field.
                	key = st.nextToken("\n");
                	if(key.indexOf("*NULL*") == -1){
                		Map keyAtts = new HashMap();
                		keyAtts.put("name","key");
                		keyAtts.put("value",key);
                		xml.writeStartElement("Field",keyAtts);
                		xml.writeEndElement("Field");
                	}
                } else if(key.equalsIgnoreCase("BCMD")){
                	String bcmd = st.nextToken("\n");
                	// Unlike KEY, a *NULL* value is written as N/A instead of being dropped; the
                	// RCMD branch below does the same.
                	if(bcmd.indexOf("*NULL*") != -1){
                		bcmd = "N/A";
                	}
                	Map bcmdAtts = new HashMap();
                	bcmdAtts.put("name","bcmd");
                	bcmdAtts.put("value",bcmd);
                	xml.writeStartElement("Field",bcmdAtts);
                	xml.writeEndElement("Field");
                } else if(key.equalsIgnoreCase("RCMD")){
                	String rcmd = st.nextToken("\n");
                	if(rcmd.indexOf("*NULL*") != -1){
                		rcmd = "N/A";
                	}
                	Map rcmdAtts = new HashMap();
                	rcmdAtts.put("name","rcmd");
                	rcmdAtts.put("value",rcmd);	
                	xml.writeStartElement("Field",rcmdAtts);
                	xml.writeEndElement("Field");
                } else if(key.equalsIgnoreCase("RES")){
                	// A null result from NBUUtil.convertToCSV writes no residence field.
                	String res = NBUUtil.convertToCSV(st);
                	if(res!=null){
                		Map resAtts = new HashMap();
                		resAtts.put("name","residence");
                		resAtts.put("value",res);
                		xml.writeStartElement("Field",resAtts);
                		xml.writeEndElement("Field"); 
                	}                	
                } else if(key.equalsIgnoreCase("POOL")){
                	String pool = null;
                	// A POOL line with no value still gives a pool field, holding TT_NONE.
                	if(st.hasMoreTokens()){
                		pool = st.nextToken().trim();
                	} else {
                		pool = "TT_NONE";
                	}
                	if(pool!=null){
                		Map poolAtts = new HashMap();
                		poolAtts.put("name","pool");
                		poolAtts.put("value",pool);
                		xml.writeStartElement("Field",poolAtts);
                		xml.writeEndElement("Field");
                	}
                }
            }
        }
        catch (NoSuchElementException nsee) {
        	// line still holds the text being parsed, so the log shows the failing line; fields
        	// already written stay, and ClassInfo is closed after the finally block.
        	m_Logger.info("Line parsing when error occurred: " + line);
        	m_Logger.error(nsee);
        	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClassInfo.processClass() NoSuchElementException caught");
        }
        catch (IOException ioe) {
        	// This path returns before the closing call at the end of the method, so ClassInfo is
        	// closed here; the finally block still runs after the return.
        	m_Logger.error(ioe);
        	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClassInfo.processClass() IOException caught");
        	xml.writeEndElement("ClassInfo");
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
        	if (process != null) { process.destroy(); }
        }
        
		xml.writeEndElement("ClassInfo");     
	}

	/**
	 * Parses the tokens of an INFO line, storing them in xml.
	 * 
	 * @param st the tokens following the INFO key
	 * @param xml the xml persistor
	 */
	private void processInfo(StringTokenizer st, XmlPersistor xml)
	{	
		// Sixteen tokens are read strictly in order: clientType, followNFS, compress, pri, proxy,
		// encrypt, dr, maxJobsPerClass, crossMP, maxFragSize, active, TIR, blockInc, secInfo,
		// ifrfr, stream. A shorter line throws NoSuchElementException to processClass after the
		// earlier fields are written, and tokens past the sixteenth are ignored.
		String rawClientType = st.nextToken();

		Map clientTypeAtts = new HashMap();
		clientTypeAtts.put("name","clientType");
		clientTypeAtts.put("value",rawClientType);
		xml.writeStartElement("Field",clientTypeAtts);
		xml.writeEndElement("Field");
		
		Map folNFSMountsAtts = new HashMap();
		folNFSMountsAtts.put("name","followNFS");
		folNFSMountsAtts.put("value",NBUUtil.convertToBoolean(st.nextToken()));
		xml.writeStartElement("Field",folNFSMountsAtts);
		xml.writeEndElement("Field");

		Map clientCompressAtts = new HashMap();
		clientCompressAtts.put("name","compress");
		clientCompressAtts.put("value",NBUUtil.convertToBoolean(st.nextToken()));
		xml.writeStartElement("Field",clientCompressAtts);
		xml.writeEndElement("Field");

		Map priorityAtts = new HashMap();
		priorityAtts.put("name","pri");
		priorityAtts.put("value",st.nextToken());
		xml.writeStartElement("Field",priorityAtts);
		xml.writeEndElement("Field");

		// The proxy token is always consumed, even when *NULL* leaves the field out, so the later
		// positions stay aligned.
		String proxy = st.nextToken();
		if(!proxy.equals("*NULL*")){
			Map proxyClientAtts = new HashMap();
			proxyClientAtts.put("name","proxy");
			proxyClientAtts.put("value",proxy);
			xml.writeStartElement("Field",proxyClientAtts);
			xml.writeEndElement("Field");
		}
		
		Map clientEncryptAtts = new HashMap();
		clientEncryptAtts.put("name","encrypt");
		clientEncryptAtts.put("value",NBUUtil.convertToBoolean(st.nextToken()));
		xml.writeStartElement("Field",clientEncryptAtts);
		xml.writeEndElement("Field");

		Map disRecAtts = new HashMap();
		disRecAtts.put("name","dr");
		disRecAtts.put("value",st.nextToken());
		xml.writeStartElement("Field",disRecAtts);
		xml.writeEndElement("Field");
		
		Map maxJobsPerClsAtts = new HashMap();
		maxJobsPerClsAtts.put("name","maxJobsPerClass");
		maxJobsPerClsAtts.put("value",st.nextToken());
		xml.writeStartElement("Field",maxJobsPerClsAtts);
		xml.writeEndElement("Field");

		Map crsMntPtsAtts = new HashMap();
		crsMntPtsAtts.put("name","crossMP");
		crsMntPtsAtts.put("value",NBUUtil.convertToBoolean(st.nextToken()));
		xml.writeStartElement("Field",crsMntPtsAtts);
		xml.writeEndElement("Field");

		String maxFragSize = st.nextToken();
		// 0 is written as unlimited, and any other value, such as 2048, is written as given.
		if(maxFragSize.equals("0")){
			maxFragSize = "unlimited";
		}
		Map maxFragSizeAtts = new HashMap();
		maxFragSizeAtts.put("name","maxFragSize");
		maxFragSizeAtts.put("value",maxFragSize);
		xml.writeStartElement("Field",maxFragSizeAtts);
		xml.writeEndElement("Field");
		
		Map activeAtts = new HashMap();
		activeAtts.put("name","active");
		// This flag and the five after it go through NBUUtil.convertToReverseBoolean, while
		// followNFS, compress, encrypt and crossMP use convertToBoolean.
		activeAtts.put("value",NBUUtil.convertToReverseBoolean(st.nextToken()));
		xml.writeStartElement("Field",activeAtts);
		xml.writeEndElement("Field");
		
		Map colTirInfoAtts = new HashMap();
		colTirInfoAtts.put("name","TIR");
		colTirInfoAtts.put("value",NBUUtil.convertToReverseBoolean(st.nextToken()));
		xml.writeStartElement("Field",colTirInfoAtts);
		xml.writeEndElement("Field");

		Map blckIncrementAtts = new HashMap();
		blckIncrementAtts.put("name","blockInc");
		blckIncrementAtts.put("value",NBUUtil.convertToReverseBoolean(st.nextToken()));
		xml.writeStartElement("Field",blckIncrementAtts);
		xml.writeEndElement("Field");

		Map extSecInfoAtts = new HashMap();
		extSecInfoAtts.put("name","secInfo");
		extSecInfoAtts.put("value",NBUUtil.convertToReverseBoolean(st.nextToken()));
		xml.writeStartElement("Field",extSecInfoAtts);
		xml.writeEndElement("Field");
		
		Map indFileRestFromRawAtts = new HashMap();
		indFileRestFromRawAtts.put("name","ifrfr");
		indFileRestFromRawAtts.put("value",NBUUtil.convertToReverseBoolean(st.nextToken()));
		xml.writeStartElement("Field",indFileRestFromRawAtts);
		xml.writeEndElement("Field");

		Map streamingAtts = new HashMap();
		streamingAtts.put("name","stream");
		streamingAtts.put("value",NBUUtil.convertToReverseBoolean(st.nextToken()));
		xml.writeStartElement("Field",streamingAtts);
		xml.writeEndElement("Field");
		
	}
}
