package mod.sys.backup.nbu;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.StringUtil;

import org.apache.log4j.Logger;

/**
* <b>public class NBUScheduleType</b>
* <p>
* This class will parse the output of bppllist cmd and return the corrresponding 
* Schedule Type (full/incr) for a ScheduleName.
 */

public class NBUScheduleType implements NBUJobConstants{
	private Logger m_Logger;
	
	String m_NBUCmdDir = "";
	
	/**
	 * Trailing space matters: the command is built by plain string concatenation onto the bin
	 * directory and separator.
	 */
	String CMD = "bppllist -allpolicies -L ";

	/**
 	 *
 	 * Constructor
 	 */
	public NBUScheduleType(){
		m_Logger = Logger.getLogger(NBUScheduleType.class.getName());
		m_NBUCmdDir = NBU.getNBUBinDir();
	}
	
	/**Returns a HashMap containing PolicyName|ScheduleName as the key and ScheduleType as the value
	 * @return map of PolicyName|ScheduleName to ScheduleType
	 */
	public HashMap getScheduleType(){
		// Keys are "policy|schedule". A later schedule with the same policy and schedule name
		// overwrites the earlier entry.
		HashMap schedTypes = new HashMap();
		Process df = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
		String line = "";
		
		try{
			//Call bppllist to get the Policy and Schedule Information
			df = Runtime.getRuntime().exec(NBUUtil.commandLine(m_NBUCmdDir, CMD));
			m_Logger.info("NBUScheduleType.getScheduleType() Cmd: " + m_NBUCmdDir + File.separator + CMD) ;
			is = df.getInputStream();
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
			// The policy and schedule names carry over between lines. A Type line is keyed by the
			// most recent Policy Name and Schedule lines seen before it.
			String policyName = "";
			String scheduleName = "";
			String scheduleType = "";
			while ((line = br.readLine()) != null){
				// Stops reading if interrupted. The map built so far is still returned, and the
				// process is destroyed in finally.
				if(Thread.currentThread().isInterrupted()) {
					break;
				}
				// A parse failure on one line is logged and skipped, so one malformed line does
				// not discard the rest of the map.
				try{
					line = line.trim();
					if(line.startsWith("Policy Name:")){
						
						//Determine the Policyname 
						policyName = line.substring("Policy Name:".length()).trim();
					}	
					if(line.startsWith("Schedule:")){
					
						//Determine the schedule Name 
						scheduleName = line.substring("Schedule:".length()).trim();
					}					
					// A Type line only produces an entry after both names are set. If no Schedule
					// line came first, the key is built from empty strings.
					if(line.startsWith("Type:")){
						m_Logger.debug("NBUScheduleType.getScheduleType() LINE -> " + line) ;
						scheduleType = line.substring("Type:".length()).trim();
						/*
						 * The numeric NBU schedule type in parentheses is mapped back to
						 * full / incr / user backup / user archive. Unknown types use the
						 * schedule name itself as the type.
						 */
						String type = StringUtil.getStringBetweenStrings(scheduleType,"(",")");
						if(type.equals("0")){ //FULL
							scheduleType = "full";
						}else if(type.equals("1")){ //INDEX
							scheduleType = "incr";
						}else if(type.equals("2")){ //UBAK
							scheduleType = "user backup";
						}else if(type.equals("3")){ //UARC
							scheduleType = "user archive";
						}else if(type.equals("4")){ //INCR 
							scheduleType = "incr";
						}
						else{// Put out information to the logs, put the schedule Name as the type.
							m_Logger.info("NBUScheduleType.getScheduleType() New Backup Type " + scheduleType + " . ScheduleName added as the Schedule Type." );
							scheduleType = scheduleName;
						}				
						m_Logger.info("NBUScheduleType.getScheduleType() Adding to Map " + " "+ "KEY -> " + policyName + "|" + scheduleName + ", VALUE -> " + scheduleType);
						schedTypes.put(policyName+"|"+scheduleName,scheduleType);
					}
				}catch(Exception e) {
					m_Logger.info("NBUScheduleType.getScheduleType() Exception caught while parsing Line-> " + line);
					m_Logger.error(e);
				}
			}
		}catch(IOException ioe){
			m_Logger.info("NBUScheduleType.getScheduleType() IOException caught");
			m_Logger.error(ioe);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUScheduleType.getScheduleType() IOException caught");
		}catch(Exception ex){
			m_Logger.info("NBUScheduleType.getScheduleType() Exception caught while parsing " + line);
			m_Logger.error(ex);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUScheduleType.getScheduleType() Exception caught");
		}finally{
			try{
				if(br != null) br.close();
			}catch(IOException ioe){}
			try{
				if(reader != null) reader.close();
			}catch(IOException ioe){}
			try{
				if(is != null) is.close();
			}catch(IOException ioe){}
			
			// The process is destroyed before waitFor so the wait cannot block on a child that is
			// still writing. The exit code is then only logged at debug level, so a nonzero exit
			// still returns whatever was parsed.
			if(df != null){
				df.destroy();
				try {
				    df.waitFor();
				} catch (InterruptedException ie) {
				    // Restores the interrupt flag so callers can still see the interruption.
				    Thread.currentThread().interrupt();
				}
				
                if (df.exitValue() != 0) {
                    m_Logger.debug("Process executing command: " + m_NBUCmdDir + File.separator + CMD + " terminated with exit code: " + df.exitValue());
                }
			}
		}
		return schedTypes;
	}

	/**Returns the ScheduleType for the caller 
	 * @return the schedule type, or clientSchedule if none was found
	 */
	public String getNewScheduleType(String classID, String clientSchedule){
		Process df = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
		String line = "";
		String cmd = "";
		// The default is the caller's schedule name, which is returned unchanged if no matching
		// schedule with a Type line is found or the command fails.
		String scheduleType = clientSchedule;
		try{
			// The classID is passed through as the bppllist policy argument, concatenated into the
			// command string.
			cmd = "bppllist " + classID + " -L";
			//Call bppllist to get the Policy and Schedule Information
			df = Runtime.getRuntime().exec(NBUUtil.commandLine(m_NBUCmdDir, cmd));
			m_Logger.info("NBUScheduleType.getNewScheduleType() Cmd: " + m_NBUCmdDir + File.separator + cmd) ;
			is = df.getInputStream();
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
			String policyName = "";
			String scheduleName = "";
			while ((line = br.readLine()) != null){
				try{
					line = line.trim();
					if(line.startsWith("Policy Name:")){
						//Determine the Policyname 
						policyName = line.substring("Policy Name:".length()).trim();
					}	
					if(line.startsWith("Schedule:")){
						//Determine the schedule Name 
						scheduleName = line.substring("Schedule:".length()).trim();
						if(scheduleName.equals(clientSchedule)){							
							// Assumes the Type line comes immediately after the matching Schedule
							// line. If the output ends here, readLine returns null and the
							// NullPointerException is caught by the per-line handler.
							line = br.readLine().trim(); //This is the caller schedule line
							m_Logger.debug("NBUScheduleType.getNewScheduleType() LINE -> " + line) ;
							// If the next line is not a Type line, it is consumed without being
							// rechecked as a Policy Name or Schedule line, and scanning continues.
							if(line.startsWith("Type:")){
								scheduleType = line.substring("Type:".length()).trim();
								String type = StringUtil.getStringBetweenStrings(scheduleType,"(",")");
								if(type.equals("0")){ //FULL
									scheduleType = "full";
								}else if(type.equals("1")){ //INDEX
									scheduleType = "incr";
								}else if(type.equals("2")){ //UBAK
									scheduleType = "user backup";
								}else if(type.equals("3")){ //UARC
									scheduleType = "user archive";
								}else if(type.equals("4")){ //INCR 
									scheduleType = "incr";
								}
								else{// Put out information to the logs, put the schedule Name as the type.
									m_Logger.info("NBUScheduleType.getNewScheduleType() New Backup Type " + scheduleType + " . ScheduleName added as the Schedule Type." );
									scheduleType = scheduleName;
								}

								m_Logger.debug("NBUScheduleType.getNewScheduleType() SCHEDULE TYPE -> " + scheduleType);
								// Stops at the first match, so only the first schedule with this
								// name in the output is used.
								break;
							}
						}
					}				
				}catch(Exception e) {
					m_Logger.info("NBUScheduleType.getNewScheduleType() Exception caught while parsing Line-> " + line);
					m_Logger.error(e);
				}	
			}		
		}catch(IOException ioe){
			m_Logger.info("NBUScheduleType.getNewScheduleTypeFrom() IOException caught");
			m_Logger.error(ioe);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUScheduleType.getNewScheduleType() IOException caught");
		}catch(Exception ex){
			m_Logger.info("NBUScheduleType.getNewScheduleTypeFrom() Exception caught while parsing " + line );
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUScheduleType.getNewScheduleType() Exception caught");
			m_Logger.error(ex);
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
            
			if(df != null){
				df.destroy();
				try {
				    df.waitFor();
				} catch (InterruptedException ie) {
				    Thread.currentThread().interrupt();
				}
                
                if (df.exitValue() != 0) {
                    m_Logger.debug("Process executing command: " + m_NBUCmdDir + File.separator + cmd + " terminated with exit code: " + df.exitValue());
                }
			}
		}
		return scheduleType;
	}
}
