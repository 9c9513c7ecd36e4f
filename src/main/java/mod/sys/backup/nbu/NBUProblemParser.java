package mod.sys.backup.nbu;

import com.tektools.agent.parser.ParserUtils;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.PersistorEOFException;
import com.tektools.kernel.persist.data.DataPersistor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import mod.sys.backup.util.BackupTrap;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class NBUProblemParser implements NBUJobConstants 
{
	private Logger m_Logger = Logger.getLogger(NBUProblemParser.class.getName());
	static NBUProblemParser singleton = null;
	String m_OutputDir = "";
	String m_NBUCmdDir = "";
	String jobID;
	String jobGroupID;
	String clientID;
	String severity;
	String type;
	String timestamp;
	String message;
	private int hidden_minLookBackExceptionDays = 3; 
	private boolean isBUTrapsEnabled = false;
	List m_TrapMsgStr = new ArrayList();
	List m_TrapMsgSev = new ArrayList();

	
	public NBUProblemParser() 
	{
		m_OutputDir 				= Module.getPath().getAbsolutePath();
		m_NBUCmdDir					= NBU.getNBUBinDir ();
		hidden_minLookBackExceptionDays = NBU.getHidden_minLookBackExceptionDays ();
		m_Logger.info("NBUProblemParser Min Look Back Days is " + hidden_minLookBackExceptionDays);
		isBUTrapsEnabled		=	NBU.is_hidden_GHTrapsEnabled();
		m_Logger.info("NBUProblemParser Is GH traps enabled -> " + isBUTrapsEnabled);
		loadTrapMessages();
	}

	public static NBUProblemParser getInstance() 
	{
		if ( singleton == null ) 
		{
			singleton = new NBUProblemParser();
		}

		return singleton;
	}

	/**
	 * Run nbu command bperror -problems -L -d lastTimestamp 
	 * and parse the output extracting the exceptions
	 * for each job ID.
	 * Save latest timestamp
	 */
	public void gatherJobExceptions(HashMap backupJobs) 
	{
		String lastTimestamp = "0";
		String cmd = formProblemsCmd ();
		Process process = null;
		InputStream inputStream = null;
		Reader reader = null;
		BufferedReader br = null;
		String line = "";
		try 
		{
			process = Runtime.getRuntime().exec(NBUUtil.commandLine(m_NBUCmdDir, cmd));
			m_Logger.info("NBUActivityParser.gatherJobExceptions() Exception Cmd: " +  m_NBUCmdDir + File.separator + cmd);

			inputStream = process.getInputStream();
					reader = new InputStreamReader(inputStream);
					br = new BufferedReader(reader);
			while( ((line = br.readLine()) != null) &&	(!Thread.currentThread().isInterrupted()) ) 
			{
				// 	05/02/04 08:59:50 C:? J:308 (Cstatus 6) from media server <server>
	    		//      Error bpbrm
	    		//
	    		// 05/02/04 08:55:02 C:<client> J:224 (Cstatus 1) from media server <server>
	    		//    unable to process request because the server resources are busy, please check the Throttle Bandwidth 
				//    host property or Max Jobs to verify the maximum number of jobs has not been exceeded. 

				// Skip empty lines
				while ( line.length() == 0 || line.equals(" ") ) 
				{
					line = br.readLine();
				}

				// A line whose first three tokens do not parse as a date yields "0" and is
				// skipped, but lastTimestamp is still overwritten with "0", so the finally block
				// saves nothing unless a later line parses.
				timestamp = lastTimestamp = getTimestamp ( line);

				if ( timestamp.equals("0") ) 
					continue;

				// "C:?" marks an entry with no known client: its message lines are joined up to
				// the next blank line, checked for traps and never attached to a job.
				if ( line.indexOf ( "C:?" ) != -1 )
				{
					// A "C:?" entry must be followed by at least one message line; end of output
					// here throws and ends the whole parse.
					message = br.readLine().trim();
					line = br.readLine();
					while ( line != null && line.length() != 0 )
					{
						message += " " + line.trim ();
						line = br.readLine();
					}
					m_Logger.info("Exception message = " + message);

					if (	isBUTrapsEnabled )
					{
						BackupTrap trap = checkForSpecialErrorMessages ( message, timestamp );
						if ( trap != null )
							BackupUtil.sendTrap(trap);
					}

					continue;
				}
				m_Logger.info("NBUProblemParser.gatherJobExceptions()  1st line: " + line);
	
				int index;
				clientID = "";
				// The client ID runs up to the next space, so a "C:" token at the very end of the
				// line makes indexOf return -1 and substring throw.
				if ((index = line.indexOf ( "C:")) != -1) 
				{
					index += "C:".length();
					int endIndex = line.indexOf ( ' ', index );
					clientID = line.substring ( index, endIndex );
				}

				jobID = "";
				if ((index = line.indexOf ( "J:")) != -1) 
				{
					index += "J:".length();
					int endIndex = line.indexOf ( ' ', index );
					jobID = line.substring ( index, endIndex );
				}

				jobGroupID = "";
				// The job group ID ends at ')', not at a space; it stays empty when the header has
				// no "U:" field.
				if ((index = line.indexOf ( "U:")) != -1) 
				{
					index += "U:".length();
					int endIndex = line.indexOf ( ')', index );
					jobGroupID = line.substring ( index, endIndex );
				}

				// Get exception type and severity
				line = br.readLine();
				String secondLine = line;
				secondLine = secondLine.trim ();
				// The second line must start with "<severity>(" and "<type>(" tokens, e.g.
				// "Warning(x) bptm(y)" gives severity "Warning" and type "bptm"; a token with no
				// '(' is taken whole.
				StringTokenizer st = new StringTokenizer( line, " ");
				String token = st.nextToken();
				index = token.indexOf('(');
				severity = (index == -1 ? token : token.substring (0, index)).trim ();

				token = st.nextToken();
				index = token.indexOf('(');
				type = (index == -1 ? token : token.substring (0, index)).trim ();
				
				// Get 3rd line with general message
				message = br.readLine().trim();
				m_Logger.debug("Error Message--> JobId: " + jobID + "   Message:" + message );
				// Keep reading lines until empty line is encountered
				line = br.readLine();
				while ( line != null && line.length() != 0 )
				{
					message += " " + line.trim ();
					line = br.readLine();
				}
				m_Logger.debug("3rd line  = " + message );
				// Trap matching uses the severity/type line plus the full joined message, so
				// filters such as "Warning" or "Error" can match the second line even when the
				// message text does not.
				String thirdLine = secondLine + " " + message;
				m_Logger.info("Entire exception message = " + thirdLine);

				// Check for possible error messages we should generate traps for
				if (	isBUTrapsEnabled )
				{
					BackupTrap trap = checkForSpecialErrorMessages ( thirdLine, timestamp );
					if ( trap != null )
					{
						trap.setMsg( thirdLine ) ; 
						BackupUtil.sendTrap(trap);
					}
				}

				// Messages over 1000 characters are cut to their first 100 characters plus
				// "......", so a 1500-character message is stored as about 106.
				if ( message != null && (message.length()  > 1000 ) )
				{
					message = message.substring(0,100).trim();
					message = message + "......" ;
				}

				// Check if such job has been already included
				NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get ( jobID );

				if ( jobDesc == null ) 
				{
					// Form the job descriptor and save it using the jobID as a key
					jobDesc = formJobDescriptor();
					backupJobs.put ( jobID, jobDesc );
				}

				// Add exception to the list of job exceptions
				NBUJobExceptions exceptions = jobDesc.getJobExceptions();
				if ( exceptions == null ) 
				{
					exceptions = new NBUJobExceptions();
					jobDesc.setJobExceptions ( exceptions );
				}
				NBUException exception = new NBUException ();

				exception.setExceptionTime ( timestamp );
				exception.setClient ( clientID );
				exception.setClassID ( jobDesc.getClassID() );
				exception.setType( type );
				exception.setSeverity( severity );
				exception.setMessage (message );
				m_Logger.debug("Error Message : extracted... JobId: " + jobID + "  ClientId" + clientID + "  Message:" + message );
				exceptions.addException ( exception );
			}
		} 
		catch (IOException ioe) 
		{
			m_Logger.error(ioe);
			BackupUtil.sendBackupModuleDeviceStatusTrap ( "NBUProblemParser IOException caught" );
		}
		catch ( Exception e) 
		{
			m_Logger.info("NBUProblemParser.gatherJobExceptions() Exception caught while parsing " + line );	
			m_Logger.error(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap ( "NBUProblemParser Exception caught" );
		}
		finally 
		{
			// Save timestamp
			if ( ! lastTimestamp.equals("0") )
				saveTimestamp ( lastTimestamp  );

			// Close br if any
			try 
			{
				if (br != null)
					br.close();
			} catch (IOException ioe) 
			{}

			// Close reader if any
			try 
			{
				if (reader != null)
					reader.close();
			} catch (IOException ioe) 
			{}

			// Close input stream if any
			try 
			{
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ioe) 
			{}

			// Destroy process if any
			if (process != null) 
			{
				// The process is destroyed before waitFor, so a nonzero exit value here can come
				// from the forced termination rather than from bperror itself.
				process.destroy();
				try 
				{
					process.waitFor();
				} catch (InterruptedException ie) 
				{
					Thread.currentThread().interrupt();
				}
				
				if (process.exitValue() != 0) 
				{
					m_Logger.debug("Process executing command: " +  m_NBUCmdDir + File.separator + cmd  + " terminated with exit code: " + process.exitValue());
				}
			}
		}
	}
	
	
	/**
	 * Form bperror cmd with option
	 * @return String representing the bperror command
	 */

	private String formProblemsCmd() 
	{
		String cmd = "bperror -problems -L";

		// Get timestamp of latest job
		long timestamp = getLastTimestamp() + 1000; // add 1 sec so it does not include the last exception already collected

		// Form parameter from timestamp
		// Get format of date & time
		SimpleDateFormat dateFormat =
			new SimpleDateFormat("MM/dd/yy HH:mm:ss" );
		// Convert timestamp to date object 
		Date date = new Date(timestamp);
			
		StringBuffer fieldBuffer = new StringBuffer(20);
		StringBuffer dateBuffer =  new StringBuffer(20);
			
		dateBuffer = dateFormat.format( date, fieldBuffer, new FieldPosition(0) );
		String dOption = dateBuffer.toString();

		return ( cmd + " -d " + dOption );
	}

	private NBUJobDescriptor formJobDescriptor() 
	{
		NBUJobDescriptor jobDesc = new NBUJobDescriptor();
		jobDesc.setJobID ( jobID );
		jobDesc.setJobGroupID ( jobGroupID );
		jobDesc.setClientID( clientID );
		jobDesc.setClassID ( "?" );
		jobDesc.setClientSchedule( "?" );
		return jobDesc;
	}
	/* Example of input line:
		04/28/04 15:28:12 C:<client> F:108 (Cstatus 6) from media server <server>
	    Warning bptm 
	    bptm can't write image to /dev/null - I/O error
	    for <image>,C1_FULL,2
    */

	/** Parse string looking for a timestamp
	 * @param line
	 * @return timestamp of given event in milliseconds
	 */
	private String getTimestamp(String line) 
	{
		StringTokenizer tokenizer = new StringTokenizer( line, " " );
		String date = tokenizer.nextToken();		
		String time = tokenizer.nextToken();	
		

		// Get meridiem if any
	    String meridiem = tokenizer.nextToken();	

		String timestamp = date + " " + time ;
		SimpleDateFormat dateFormat ;

		// Some bperror output uses a 12-hour clock; the third token decides between hh:mm:ss a and
		// HH:mm:ss parsing.
		if (  !(meridiem.startsWith("AM") || meridiem.startsWith("PM")) ) 
		{
			// The meridiem is not present
			dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		} 
		else 	
		{
			// The meridiem is present
			timestamp  += " " + meridiem;
			dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm:ss a" );
		}

		try 
		{
			// Convert string into Date object
			Date d = dateFormat.parse( timestamp );
			// Get corresponding number of milliseconds
			long t = d.getTime ();
			return Long.toString(t);
		} 
		catch ( ParseException pe) 
		{
			// No action, just return 0
			m_Logger.error(pe);
		}

		return "0";
	}

	/**
	 * Returns local midnight at the start of the day hidden_minLookBackExceptionDays ago; with 3
	 * days, a run at 14:00 on the 10th gives 00:00 on the 7th.
	 */
	private long getWeekagoTimestamp() 
	{
	    	SimpleDateFormat dateFormat =
							new SimpleDateFormat("MM/dd/yy HH:mm:ss" );
	    	StringBuffer fieldBuffer = new StringBuffer(20);
	    	StringBuffer dateBuffer =  new StringBuffer(20);
	    
			long currentTime = System.currentTimeMillis();
			// Subtract the configured look-back days
	    	long sevenDaysAgo = ( currentTime - (hidden_minLookBackExceptionDays * 86400000L) );
			// Convert timestamp to date object 
	   		Date date = new Date(sevenDaysAgo);
	    	dateBuffer = dateFormat.format( date, fieldBuffer, new FieldPosition(0) );
	    	String ts= dateBuffer.toString();
	    	
	    	StringTokenizer st = new StringTokenizer(ts," ");
	    	String dt = st.nextToken();
	    	ts = dt + " " + "00:00:00";

			try 
			{
				// Convert string into Date object
				Date d = dateFormat.parse( ts );
				// Get corresponding number of milliseconds
				long t = d.getTime ();
				return t;
			} 
			catch ( ParseException pe) 
			{
				// No action, just return 0
				m_Logger.error(pe);
			}
			return 0L;
	}
	

	/**
	 * 
	 * @return the last saved timestamp
	 */
	private long getLastTimestamp()
	{
		long timestamp = 0;
		try 
		{
			DataPersistor ps = (DataPersistor)
			Module.getPersistorProvider().getDataPersistor(
			"NBUproblems" );
			// With nothing stored yet, collection starts at the look-back midnight instead of at
			// epoch 0.
			if (ps.getSize()>0){
					String tmp = (String)ps.read();
					timestamp = ParserUtils.to_long(tmp);
			}else{
				timestamp = getWeekagoTimestamp();
				}
			ps.close();
		}
		catch (PersistorEOFException re)
		{
			m_Logger.error("EOF exception" + re.getMessage());
		}
		return timestamp;
	}

	/**
	 * 
	 * Save last timestamp record into the persist database
	 */
	private void saveTimestamp(String timestamp)
	{
	    		DataPersistor ps = (DataPersistor)
			Module.getPersistorProvider().getDataPersistor(
			"NBUproblems" );
	    			ps.write(timestamp);
	    			ps.close();
	    }

		//Check error message for special error messages which require a trap to be generated
		private BackupTrap checkForSpecialErrorMessages ( String line, String timeStamp )
		{
		String matchedFilter = "";
		boolean buildTrap = false;
		int trapNum = 1;
		
		BackupTrap trap = null;
		int nLen = m_TrapMsgStr.size();
		for ( int i = 0; i <nLen; i++)
		{
			matchedFilter=(String)m_TrapMsgStr.get( i);
			m_Logger.debug("matchedFilter   " + matchedFilter);
			// Find if this error message should have a trap
			if ( line.indexOf(matchedFilter)!= -1 || Pattern.compile(matchedFilter).matcher(line).find() )
			{
				buildTrap = true;
				Integer temp= (Integer) m_TrapMsgSev.get(i);
				if ( temp != null )
				{
					trapNum =temp.intValue();
					m_Logger.info("for the Exception  " +matchedFilter+ " trapNumber"+trapNum);					
				}
									
				break;
			
			}
		
		}
		
	    

		// If the error message was found in list we build trap
		if ( buildTrap )
		{
			trap = new BackupTrap ( matchedFilter, line, trapNum, timeStamp, "bperror command", 2 );
		}

		return trap;
	}
		
		
		
		/**
		 * The two lists are parallel: entry i of m_TrapMsgSev is the trap number for entry i of
		 * m_TrapMsgStr, so both must be added together and in the same order.
		 */
		private void loadTrapMessages()
		{
			m_TrapMsgStr.add("STATUS (\\d\\d+|[2-9])");
			m_TrapMsgSev.add(new Integer ( 1 ) );
			m_TrapMsgStr.add("no images were successfully processed");
			m_TrapMsgSev.add(new Integer ( 1 ) );
			m_TrapMsgStr.add("FTL");
			m_TrapMsgSev.add(new Integer ( 1 ) );
			m_TrapMsgStr.add("ERR (but not shrunk)" );		
			m_TrapMsgSev.add(new Integer ( 2 ) );
			m_TrapMsgStr.add("device manager daemon \\(ltid\\) may not be running" );		
			m_TrapMsgSev.add(new Integer ( 2 ) );
			m_TrapMsgStr.add("Warning");
			m_TrapMsgSev.add(new Integer ( 2 ) );
			m_TrapMsgStr.add("bpsched no drives up on storage unit");
			m_TrapMsgSev.add(new Integer ( 2 ) );
			m_TrapMsgStr.add("bptm no drives were found");
			m_TrapMsgSev.add(new Integer ( 2 ) );
			m_TrapMsgStr.add("bptm DOWN'ing drive");
			m_TrapMsgSev.add(new Integer ( 2 ) );
			m_TrapMsgStr.add("WRN - can't open file");
			m_TrapMsgSev.add(new Integer ( 2 ) );
			m_TrapMsgStr.add("I/O error");
			m_TrapMsgSev.add(new Integer ( 2 ) );
			m_TrapMsgStr.add("STATUS 1\\s"); 
			m_TrapMsgSev.add(new Integer ( 3 ) );
			m_TrapMsgStr.add("exceeded configured number of tries"); 
			m_TrapMsgSev.add(new Integer ( 3 ) );
			m_TrapMsgStr.add("exceeded the configured number of tries" ); 
			m_TrapMsgSev.add(new Integer ( 3 ) );	
			m_TrapMsgStr.add("because it has exceeded the configured number of tries" );		
			m_TrapMsgSev.add(new Integer ( 3 ) );
			
			// The broad "Error" and "Failed" filters are last, so any more specific filter listed
			// above wins.
			m_TrapMsgStr.add("Error");
			m_TrapMsgSev.add(new Integer ( 1 ) );
			m_TrapMsgStr.add("Failed");
			m_TrapMsgSev.add(new Integer ( 1 ) );
		}
	
	
}
