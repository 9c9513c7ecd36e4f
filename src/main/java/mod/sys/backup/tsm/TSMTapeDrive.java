/*
 * Runs the dsmadmc command line with "q drive" in tab-separated mode and writes each four-column
 * output line as a drive record into the XML persistor named TSMTapeDrives. All of the work
 * happens inside the constructor, which builds the command, starts the process, reads its output
 * and calls buildXML once per matching line. The first buildXML call opens the document. The
 * finally block closes the streams, stops the process and, only if a record was written, closes
 * the elements and ends the document. Failures are logged and reported through a device status
 * trap keyed by the device identifier.
 */
package mod.sys.backup.tsm;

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
import mod.sys.backup.util.StringUtil;
import mod.sys.backup.util.XMLUtil;

import org.apache.log4j.Logger;

public class TSMTapeDrive {
	
   private static Logger m_Logger = Logger.getLogger(TSMTapeDrive.class.getName());

   public static final String CMD = "q drive";

   private String serverName;
   private File queryFilePath;
   private String serverCmd = " ";
   /**
    * Parsed in the constructor before the try block, so a non-integer identifier makes
    * Integer.parseInt throw out of the constructor before any command runs.
    */
   private int deviceid;
   private XmlPersistor xmlPersistor = null;
   /**
    * Set by the first buildXML call; the finally block checks it, so a run with no four-column
    * lines writes no document at all.
    */
   private boolean persistorInitialized = false;
   
   public TSMTapeDrive(TSMInstance tsmInstance) {
       this.serverName = tsmInstance.getInstanceName(); 
       this.queryFilePath = new File(tsmInstance.getDsmadmcPath());
       String tsmUser = tsmInstance.getUser();
       String tsmPassword = tsmInstance.getPassword();
       this.deviceid = Integer.parseInt(tsmInstance.getDeviceIdent().toString());
        /*
       * The server name parameter is always included in the command string to be executed.
       * The assumption is that the user entered the server name exactly as listed in the TSM server.
       */
        this.serverCmd = " -se=" + serverName + " ";

		Process df = null;
		InputStream is = null;
        Reader reader = null;
		BufferedReader br = null;
		String line = null;
		String query = null;
		
		String drive_name="";
		String library_name="";
		String device_type="";
		String on_line="";
				
		boolean startParsing = false;
        xmlPersistor = Module.getPersistorProvider().getXmlPersistor("TSMTapeDrives");
        
        // The whole query runs while holding the persistor's monitor, which the later notifyAll
        // call requires; other code synchronizing on the same persistor waits until the document
        // is finished.
        synchronized(xmlPersistor){
			try {
		        if(OSUtils.isOSUnix()){
				    query = this.queryFilePath + java.io.File.separator + "dsmadmc -" + "id=" + tsmUser + " -" + "password=" +  tsmPassword + " -TAB " + this.serverCmd + CMD;
		        } else {
				    query = "\"" + this.queryFilePath + java.io.File.separator + "dsmadmc\" -" + "id=" + tsmUser + " -" + "password=" +  tsmPassword + " -TAB " + this.serverCmd + CMD;
		        }
						
		        // The password is masked by replacing the exact "-password=" plus password text
		        // before logging.
		        m_Logger.info("TSMTapeDrive Thread: " + Thread.currentThread().getName() + " query ->" + StringUtil.replace(query, "-password=" +  tsmPassword, "-password=******"));
		      
				df = Runtime.getRuntime().exec(query, null, this.queryFilePath);
				is = df.getInputStream();
	            reader = new InputStreamReader(is);
				br = new BufferedReader(reader);
		        while ((line = br.readLine()) != null) {
		            line = line.trim();
		            m_Logger.debug("TSMTapeDrive() line: " + line);
		            
		            //4 tokens on a line - build xml
	                StringTokenizer st = new StringTokenizer(line, "\t");
	                // The line was trimmed first, which also strips outer tabs, and
	                // StringTokenizer drops empty tokens, so a row with an empty column yields
	                // three tokens and is skipped, as are headers and messages. For
	                // "LIB1\tDR01\tLTO\tYes", library_name is LIB1 and drive_name is DR01;
	                // buildXML takes the drive name first.
	                if  (st.countTokens() == 4) { //4 tokens on a line - build xml
	                    library_name = st.nextToken().trim();
	                    drive_name = st.nextToken().trim();
	                    device_type = st.nextToken().trim();
	                    on_line = st.nextToken().trim();
	                    
	                    buildXML(drive_name, library_name, device_type, on_line);
	                }	                		            
		    	} //End Loop while ((line = br.readLine()) != null)
			} catch (NoSuchElementException e) {
				m_Logger.warn("Line parsing when error occurred: "+line);
				m_Logger.error(e);		
				BackupUtil.sendBackupModuleDeviceStatusTrap(
						this.deviceid, 
						"NoSuchElementException thrown while parsing Tape Drive data");				
				// Returning from the catch still runs the finally block, so the streams are closed
				// and any started document is ended after an error.
				return;
			} catch (IOException e) {
				m_Logger.error(e);
				BackupUtil.sendBackupModuleDeviceStatusTrap(
						this.deviceid, 
						"IOException thrown while parsing Tape Drive data");				
				return;	
			} catch (Exception e) {
				m_Logger.error(e);
				BackupUtil.sendBackupModuleDeviceStatusTrap(
						this.deviceid, 
						"Exception thrown while parsing Tape Drive data");
				return;	
			} finally {
				try {
					if (br != null)
						br.close();
				} catch (IOException e) {
				}
				try {
					if (reader != null)
						reader.close();
				} catch (IOException ioe) {
				}
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}		    	
				
				// destroy is called before waitFor so the wait cannot hang on unread output; a
				// nonzero exit code is only logged at debug level.
				if (df != null) {
		  			df.destroy();
					try {
						df.waitFor();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					if (df.exitValue() != 0) {
						m_Logger.debug("Process executing command: " + StringUtil.replace(query, "-password=" +  tsmPassword, "-password=******") + " terminated with exit code: " + df.exitValue());
					}					
				}
				
                // Closes the elements in reverse order of opening, ends the document, then wakes
                // the threads waiting on the persistor.
                if (persistorInitialized) {
                    xmlPersistor.writeEndElement("tape_drives");
                    xmlPersistor.writeEndElement("tsmtapedrive");										    
                    xmlPersistor.endDocument();
                    xmlPersistor.notifyAll();
                }								    									
			}							
        }			
	}//end TSMTapeDrive
	   
    /**
     * Synchronized on this object, a different lock from the persistor monitor the constructor
     * holds. On the first call it starts the document and opens the root element with hostname,
     * time in milliseconds and serverName, then opens tape_drives. Each call then writes one drive
     * element with four field elements.
     */
    protected synchronized void buildXML(String drive_name, 
    					String library_name,
    					String device_type, 
    					String on_line
    					) throws UnknownHostException {
        
	    //Verify XmlPersistor is initialized
	    if (!persistorInitialized) {
			xmlPersistor.startDocument();
	    	
	    	//record start time of generating xml document
	    	long time = System.currentTimeMillis();
	        
	    	Map atts = new HashMap();
	        // Host name lookup can throw UnknownHostException, an IOException that the
	        // constructor's IOException handler catches; parsing then stops and a trap is sent.
	        atts.put("hostname", InetAddress.getLocalHost().getHostName());
	        atts.put("time", "" + time);
	        atts.put("serverName", this.serverName);
	        xmlPersistor.writeStartElement("tsmtapedrive",atts);
	        
			atts.clear();
			atts.put("time", "" + time);
			atts.put("serverName", this.serverName);
	        xmlPersistor.writeStartElement("tape_drives");
	        persistorInitialized = true;
	    }
	    
 		//<drive>
        xmlPersistor.writeStartElement("drive");
        
        // Elements
        XMLUtil.addEmptyFieldElement(xmlPersistor,"drive_name",drive_name);
        XMLUtil.addEmptyFieldElement(xmlPersistor,"library_name",library_name);
        XMLUtil.addEmptyFieldElement(xmlPersistor,"device_type",device_type);
        XMLUtil.addEmptyFieldElement(xmlPersistor,"on_line",on_line);
        
        xmlPersistor.writeEndElement("drive");         	                
    }//end buildXML    	
}
