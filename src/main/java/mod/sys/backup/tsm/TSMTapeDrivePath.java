/*
 * Runs dsmadmc with "q path" in tab-separated mode and records each five-column output line as a
 * path element in the XML persistor named TSMTapeDrivePath. The constructor does everything: it
 * assembles the command from the instance's path, user, password and server name, reads the
 * process output line by line, and passes matching rows to buildXML. buildXML starts the document
 * only when the first row arrives. The finally block releases the streams and process and closes
 * the document if one was opened. Any failure is logged, reported as a device status trap for the
 * instance's device identifier, and ends the run.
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

public class TSMTapeDrivePath {
	
   private static Logger m_Logger = Logger.getLogger(TSMTapeDrivePath.class.getName());

   /**
    * Appended last on the command line, after the -TAB and -se= options.
    */
   public static final String CMD = "q path";

   private String serverName;
   private File queryFilePath;
   private String serverCmd = " ";
   /**
    * Device identifier that every failure trap carries; it is parsed with Integer.parseInt outside
    * the try block, so a non-numeric value escapes the constructor as an exception.
    */
   private int deviceid;
   private XmlPersistor xmlPersistor = null;
   /**
    * Becomes true once buildXML has opened the document, and tells the finally block whether
    * closing elements are needed; output with no five-column rows leaves it false and produces no
    * document.
    */
   private boolean persistorInitialized = false;
   
   public TSMTapeDrivePath(TSMInstance tsmInstance) {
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
		
		String source_name="";
		String source_type = "";
		String destination_name= "";
		String destination_type = "";
		String on_line = "";
		
				
		boolean startParsing = false;
        xmlPersistor = Module.getPersistorProvider().getXmlPersistor("TSMTapeDrivePath");
        
        // Holding the persistor's monitor for the whole run lets notifyAll be called at the end
        // and keeps other code that locks the same persistor from reading it mid-document.
        synchronized(xmlPersistor){
			try {
		        if(OSUtils.isOSUnix()){
				    query = this.queryFilePath + java.io.File.separator + "dsmadmc -" + "id=" + tsmUser + " -" + "password=" +  tsmPassword + " -TAB " + this.serverCmd + CMD;
		        } else {
				    // On non-Unix hosts the executable path is quoted; Unix hosts get it unquoted.
				    query = "\"" + this.queryFilePath + java.io.File.separator + "dsmadmc\" -" + "id=" + tsmUser + " -" + "password=" +  tsmPassword + " -TAB " + this.serverCmd + CMD;
		        }
						
		        m_Logger.info("TSMTapeDrivePath Thread: " + Thread.currentThread().getName() + " query ->" + StringUtil.replace(query, "-password=" +  tsmPassword, "-password=******"));
		      
				// The command runs in the dsmadmc directory with this process's environment, since
				// the environment argument is null.
				df = Runtime.getRuntime().exec(query, null, this.queryFilePath);
				is = df.getInputStream();
	            reader = new InputStreamReader(is);
				br = new BufferedReader(reader);
		        while ((line = br.readLine()) != null) {
		            line = line.trim();
		            m_Logger.debug("TSMTapeDrivePath() line: " + line);
		            
		            //5 tokens on a line - build xml
	                StringTokenizer st = new StringTokenizer(line, "\t");
	                // Blank columns vanish because StringTokenizer skips empty tokens, so such a
	                // row counts fewer than five and is ignored along with headers and messages.
	                // For "LIB1\tLIBRARY\tDR01\tDRIVE\tYes", source_name is LIB1, source_type
	                // LIBRARY, destination_name DR01, destination_type DRIVE and on_line Yes.
	                if  (st.countTokens() == 5) { //5 tokens on a line - build xml
	                    source_name = st.nextToken().trim();
	                    source_type = st.nextToken().trim();
	                    destination_name = st.nextToken().trim();
	                    destination_type = st.nextToken().trim();
	                    on_line = st.nextToken().trim(); 
	                    
	                    buildXML(source_name, source_type, destination_name, destination_type, on_line);
	                }	                		            
		    	} //End Loop while ((line = br.readLine()) != null)
			} catch (NoSuchElementException e) {
				m_Logger.warn("TSMTapeDrivePath Line parsing when error occurred: "+line);
				m_Logger.error(e);		
				BackupUtil.sendBackupModuleDeviceStatusTrap(
						this.deviceid, 
						"NoSuchElementException thrown while parsing Tape Drive Path data");				
				// The finally block still runs after this return, so the streams, process and any
				// open document are handled on the error path too.
				return;
			} catch (IOException e) {
				m_Logger.error(e);
				BackupUtil.sendBackupModuleDeviceStatusTrap(
						this.deviceid, 
						"IOException thrown while parsing Tape Drive Path data");				
				return;	
			} catch (Exception e) {
				m_Logger.error(e);
				BackupUtil.sendBackupModuleDeviceStatusTrap(
						this.deviceid, 
						"Exception thrown while parsing Tape Drive Path");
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
				
				// The process is destroyed before waiting, so waitFor does not block on unread
				// output; a nonzero exit code is only logged.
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
				
                // Ends tape_drive_path and then the root element in reverse opening order,
                // finishes the document and wakes threads waiting on the persistor.
                if (persistorInitialized) {
                    xmlPersistor.writeEndElement("tape_drive_path");
                    xmlPersistor.writeEndElement("tsmtapedrivepath");										    
                    xmlPersistor.endDocument();
                    xmlPersistor.notifyAll();
                }								    									
			}							
        }			
	}//end TSMTapeDrivePath
	   
    /**
     * Synchronized on this instance, not on the persistor. The first call opens the document,
     * writes the tsmtapedrivepath root with hostname, millisecond time and serverName attributes,
     * and opens tape_drive_path. Each call then appends one path element with five field elements
     * in parameter order.
     */
    protected synchronized void buildXML(String source_name, 
    					String source_type,
    					String destination_name, 
    					String destination_type,
    					String on_line
    					) throws UnknownHostException {
        
	    //Verify XmlPersistor is initialized
	    if (!persistorInitialized) {
			xmlPersistor.startDocument();
	    	
	    	//record start time of generating xml document
	    	long time = System.currentTimeMillis();
	        
	    	Map atts = new HashMap();
	        // Host name lookup may throw UnknownHostException, which the constructor catches as an
	        // IOException; the run then ends with a trap.
	        atts.put("hostname", InetAddress.getLocalHost().getHostName());
	        atts.put("time", "" + time);
	        // Concatenating with "" stores a null server name as the text "null" rather than as
	        // null.
	        atts.put("serverName", "" + this.serverName);
	        xmlPersistor.writeStartElement("tsmtapedrivepath",atts);
	        
			atts.clear();
			atts.put("time", "" + time);
			atts.put("serverName", this.serverName);
	        xmlPersistor.writeStartElement("tape_drive_path");
	        persistorInitialized = true;
	    }
	    
 		//<path>
        xmlPersistor.writeStartElement("path");
            	
        // Elements
        XMLUtil.addEmptyFieldElement(xmlPersistor,"source_name",source_name);
        XMLUtil.addEmptyFieldElement(xmlPersistor,"source_type",source_type);
        XMLUtil.addEmptyFieldElement(xmlPersistor,"destination_name",destination_name);
        XMLUtil.addEmptyFieldElement(xmlPersistor,"destination_type",destination_type);
        XMLUtil.addEmptyFieldElement(xmlPersistor,"on_line",on_line);
        

        
        xmlPersistor.writeEndElement("path");     	                
    }//end buildXML    	
}
