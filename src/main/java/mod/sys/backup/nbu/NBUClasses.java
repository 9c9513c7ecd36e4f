/*
 * Builds the set of class names once, in the constructor, by running a list command from the bin
 * directory and adding each output line as it stands to a HashSet. Duplicate lines collapse into
 * one entry and output order is lost. getClasses then hands out that set.
 */
package mod.sys.backup.nbu;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class NBUClasses implements NBUConstants
{
	private Logger m_Logger = Logger.getLogger(NBUClasses.class.getName());
	
	/** Store all the classes from bpcllist or bppllist. */
	private Set classes = new HashSet();
	
	private String CMD = null;
	
	/**
	 * Constructor for NBUClasses Class.
	 * Initializes the set of classes.
	 */
	public NBUClasses()
	{
		Process process = null;
        InputStream inputStream = null;
        Reader reader = null;
        BufferedReader br = null;
        String nbuBinDir = null;
        
        try {
        	nbuBinDir = NBU.getNBUBinDir();
        	// The probing order is the same as in NBUClassInfo, with .exe names before bare names
        	// and bpcllist before bppllist; no trailing space is kept because no arguments follow.
        	if (new File(nbuBinDir+File.separator+"bpcllist.exe").exists()) {
         		CMD = "bpcllist";
        	} else if (new File(nbuBinDir+File.separator+"bppllist.exe").exists()) {
         		CMD = "bppllist";
        	} else if (new File(nbuBinDir+File.separator+"bpcllist").exists()) {
         		CMD = "bpcllist";
        	} else if (new File(nbuBinDir+File.separator+"bppllist").exists()) {
         		CMD = "bppllist";
        	}
        	process = Runtime.getRuntime().exec(NBUUtil.commandLine(nbuBinDir, CMD));
            inputStream = process.getInputStream();
            reader = new InputStreamReader(inputStream);
            br = new BufferedReader(reader);
            
            String line = null;
            while ((line = br.readLine()) != null){
            	classes.add(line);
            }
        }
        catch (IOException ioe) {
        	// Lines added before the failure stay in the set, and the finally block still runs.
        	m_Logger.error(ioe);
        	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClasses IOException caught");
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
        	if (process != null) {
        		process.destroy();
        		try {
        			// waitFor after destroy gives exitValue a finished process to report; a
        			// nonzero code is only logged at debug level and leaves the set as it is.
        			process.waitFor();
        		} catch (InterruptedException ie) {
        			Thread.currentThread().interrupt();
        		}
            	if (process.exitValue() != 0) {
            		m_Logger.debug("Process executing command: "+nbuBinDir+File.separator+CMD+
            				" terminated with exit code: "+process.exitValue());
            	}
        	}
        }
	}
	
	/**
	 * Accessor for the classes.
	 * 
	 * @return Set the classes
	 */
	public Set getClasses(){
		// Returns the set the constructor filled, not a copy, so a caller's changes show through
		// this object.
		return classes;
	}
}
