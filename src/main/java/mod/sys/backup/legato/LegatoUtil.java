/*
 * Provides static helpers for Legato log files. They read a daemon log's creation time from its
 * first line that starts with a digit, fetch file times by running the external ttListFileInfo
 * program, test whether a file looks like text, parse integers leniently and write an XML document
 * to a string. getFileTimes keeps the running process in the static find field. It also registers
 * a new LegatoUtil instance as an SCM event listener, so that event ID 1 destroys that process,
 * and removes the listener in its finally block. Each call to getFileTimes replaces both the
 * static instance and the static process reference.
 */
package mod.sys.backup.legato;

import com.tektools.kernel.Module;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import mod.sys.backup.util.GeneralStorageProfilerXmlSerializer;
import mod.sys.backup.util.SCMEvent;
import mod.sys.backup.util.SCMEventListener;
import mod.sys.backup.util.SCMEventManager;
import mod.sys.backup.util.Writer;

import org.apache.log4j.Logger;

public class LegatoUtil implements LegatoLogConstants,SCMEventListener 
{
	
	private static Logger m_logger = Logger.getLogger(mod.sys.backup.legato.LegatoUtil.class.getName());
	/**
	 * Replaced by each getFileTimes call and used as the listener that the same call registers and
	 * later removes.
	 */
	public static LegatoUtil instance = null;
	public static long getFileModifiedTime(String path)
	{
		// File.lastModified returns 0 when the file does not exist or cannot be read.
		return new File(path).lastModified();
	}
	
	public static void logErrorLine(String path, String line)
	{
		m_logger.info("LegatoUtil.logErrorLine() - File Creation Time Error. Path " + path);
		m_logger.info("LegatoUtil.logErrorLine() - File Creation Time Error. Line " + line);
		return;
	}
	
	/**
	 * Returns 0 for any file whose name does not start with "daemon" and for any read or parse
	 * failure. Otherwise it returns the value that LegatoDaemonLogParser.getTimestamp gives for
	 * the first line that starts with a digit, parsed as a long.
	 */
	public static long getCreationTime(String path)
	{
		
		//---------------------------------------------------------------------
		// Get the creation date from the first timestamped line of a daemon log
		//---------------------------------------------------------------------
		System.getProperty("os.name");
		
		long creationTime = 0;
		// When the path has no separator, the index is -1 and substring(0) tests the whole path;
		// for example, "/logs/daemon.raw" checks "daemon.raw".
		int index = path.lastIndexOf(File.separator);
		
		// check whether the file is a daemon file or not
		if(path.substring(index + 1).startsWith("daemon"))
		{
			m_logger.debug("LegatoUtil.getCreationTime() Valid daemon log file name : " + path.substring(index + 1));
			LineNumberReader dlineReader = null;
			String currentLine = null;
			
			try 
			{
				 
				dlineReader = new LineNumberReader(new FileReader(path));
				
				
				// Blank lines are skipped, and the loop stops at the first line whose first
				// character is a digit. If no such line exists, currentLine ends as null.
				while((currentLine = dlineReader.readLine() ) != null)
				{
					if(currentLine.length() <= 0 )
					{
						continue;
					}
					
					if(Character.isDigit(currentLine.charAt(0)))
					{
						break;
					}
				}
				
				String timestamp = LegatoDaemonLogParser.getInstance().getTimestamp(currentLine); 
				
				// Any exception from reading, from getTimestamp or from parsing leaves
				// creationTime at 0, after the path and current line are logged.
				creationTime = Long.parseLong(timestamp);
				
		    } 
		    
		    catch (IOException ioe) 
		    {
		    	logErrorLine(path, currentLine);
		    	m_logger.error(ioe);
			} 
			
		    catch (NumberFormatException nfe) 
			{
		    	logErrorLine(path, currentLine);
		    	m_logger.error(nfe);
			} 
			
		    catch (Exception e) 
			{
		    	logErrorLine(path, currentLine);
				m_logger.error(e);
			}
		    
		    finally 
		    {
		    	try 
		    	{
		    		if(dlineReader != null)
		    		{
		    			dlineReader.close();
		    		}
		    		
				} 
		    	
		    	catch (IOException ioe) 
				{
		    		m_logger.error(ioe);
				}
		    	
			}
		    
		}    
		
		else 
		{
			creationTime = 0;
		}
		
		// A result of 0 prints as the epoch date.
		m_logger.debug("LegatoUtil.getCreationTime() File : " + path + "; " + "Creation Time : " + new Date(creationTime).toString());
		
		return creationTime;
		
	}
	
        	
	/**
	 * Returns null if serializing throws; the exception is logged, not rethrown.
	 */
	public static String toXmlString(GeneralStorageProfilerXmlSerializer xs) {
		String xmlStr = null;
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			Writer writer = new Writer(true);
			writer.setOutput(bo, System.getProperty("file.encoding"));
			writer.write(xs.getDocument());
			byte[] bytes = bo.toByteArray();
			xmlStr = new String(bytes);
			bo.close();
		} catch(Exception e) {
			m_logger.info("LegatoNsrAdminParser.toXmlString() Exception caught -->" + e.getMessage());
			m_logger.error(e);
		}
		return (xmlStr);
	}
	/**
	 * Null or blank input gives 0, text that is not an integer gives -1, and surrounding spaces
	 * are trimmed; for example, " 42 " gives 42 and "4x" gives -1.
	 */
	public static int getInteger(String intStr)
	{
	   int value = 0;
	   if(intStr == null)
	   {
	   	return (value);
	   }
	   intStr = intStr.trim();
	   
	  
	   if(intStr.equals(""))
	   {
	   	return (value);
	   }
	   
	   try
	   {
	   	value = Integer.parseInt(intStr);
	   	return (value);
	   }
	   catch(Exception exception)
	   {
		  m_logger.error(exception);
	    return (-1);
	   }
	   
	}
	public static boolean isTextFile (File fileToCheck)
	{
		boolean text = true;
		BufferedReader br = null;
		try{
			br = new BufferedReader(new FileReader(fileToCheck));
			// An empty file is reported as not text.
			if(fileToCheck.length() == 0)
			{
				m_logger.info("isTextFile() fileToCheck.length() " + fileToCheck.length());
				text = false;
				return text;
			}
			// a zero byte within the first 1024 characters marks the file as binary
			for (int i=0;i<1024 && i < fileToCheck.length();i++){
            // FileReader decodes characters, so this checks up to 1024 decoded characters for a
            // NUL. At end of stream read returns -1, which counts as non-zero.
            text &= (br.read()!=0);
			}
		}catch (Exception e){
			// When an exception occurs, the result keeps whatever value it had reached, which is
			// true if no NUL was found before the failure.
			m_logger.info("LegatoUtil.isFileBinary() Exception caught while chking file " + fileToCheck.getAbsolutePath() + " : " + e.toString());
			m_logger.error(e);
        }finally{
    		if(br!=null){ 
    			try{
    				br.close();
    			}catch(IOException ioe){
    				m_logger.info("LegatoUtil.isFileBinary() IOException caught-->" + ioe.getMessage());
    				m_logger.error(ioe);
    			}catch(Exception e){
		    		m_logger.info("LegatoUtil.isFileBinary() Exception caught-->" + e.getMessage());
		    		m_logger.error(e);
		    	}
        	}
        }
        return text;
	}
	
	public static long[] getFileTimes(String path)
	{
      InputStream is = null;
      Reader reader = null;
      BufferedReader br = null;
      String line = null;
      StringTokenizer st = null;
      // Index 0, 1 and 2 hold the 6th, 7th and 8th tab-separated fields of the tool's output, in
      // milliseconds; they stay 0 on any failure.
      long []fileTimes = new long[3];
      fileTimes[2] = 0;
      fileTimes[1] = 0;
      fileTimes[0] = 0;
      SCMEventManager mgr = SCMEventManager.getInstance();
      instance = new LegatoUtil();
      mgr.addSCMEventListener(instance);
   
      try 
      {
    	  // Runs ttListFileInfo from the module directory, with the path in double quotes.
    	  find = Runtime.getRuntime().exec(
        		Module.getPath().getPath() + File.separator + "ttListFileInfo -norecurse -file=\"" + path + "\"");
      is = find.getInputStream();
      reader = new InputStreamReader(is);
      br = new BufferedReader(reader);
      
      // Only the first output line is read.
      if( (line = br.readLine()) != null)
      {
    	try 
    	{
		 // skip the first five tab separated fields, the next three are times in seconds
		 st = new StringTokenizer(line,"\t");
		 st.nextToken();
		 st.nextToken();
		 st.nextToken();
		 st.nextToken();
		 st.nextToken();
		 // Seconds are turned into milliseconds; for example, a field of 1200 becomes 1200000.
		 fileTimes[0] = Long.parseLong(st.nextToken()) * 1000;
		 fileTimes[1] = Long.parseLong(st.nextToken()) * 1000;
		 fileTimes[2] = Long.parseLong(st.nextToken()) * 1000;
		}
    	catch (NoSuchElementException nsee) {
    		m_logger.error(nsee);
    	}
    	catch (NumberFormatException nfe) {
    		m_logger.error(nfe);
    		m_logger.info(line);
    	}
      }
      }
      catch (IOException ioe) 
      {
    	  m_logger.error(ioe);
    	  // The finally block still closes the streams, ends the process and removes the listener
    	  // before this early return takes effect.
    	  return fileTimes;
      }
      finally
      {
    	  // Close streams explicitly
          try 
          {
  			if(br != null)	br.close();
  		  } 
          catch (IOException ioe) {}
          try 
          {
  			if(reader != null)	reader.close();
  		  } 
          catch (IOException ioe) {}
          try 
          {
  			if(is != null)	is.close();
  		  } 
          catch (IOException ioe) {}
    	  // The process is destroyed and then waited for, so that exitValue can be read without
    	  // IllegalThreadStateException.
    	  if(find != null)
    	  {
    	   find.destroy();
    	     // Waiting for the process to die.
    	     try 
    	     {
    	        find.waitFor();
    	     } 
    	     catch (InterruptedException ie) 
    	     {
    	        // Restores the interrupt flag that waitFor cleared.
    	        Thread.currentThread().interrupt();
    	     }
    	     int exitValue = find.exitValue();
			    
    	     if (!(exitValue == 0)) 
    	     {
    	        m_logger.debug("Process executing command: " + "ttListFileInfo -norecurse -file=\"" + path + "\"" + "terminated with exit code: " + find.exitValue());		    	    	
    	     }
    	     
    	  }
    	  // Removes the listener this call added, so later SCM events no longer reach it.
    	  mgr.removeSCMEventListener(instance);
      }	 
      
         return fileTimes;
	}
   
	@Override
	public void handleSCMEvent(SCMEvent event) 
	{
	    switch(event.getID())
	    {
	       // Event ID 1 destroys whatever process the static find field refers to at that moment.
	       case 1: 
	           if (find != null )
	           {
	        	   find.destroy();
	        	   m_logger.info("getFileTimes: Stopped ttFileListInfo process");                           
	           }
	           break;
	    }
	    
	 }
	
    /**
     * Holds the most recent ttListFileInfo process. It is shared by all callers and by
     * handleSCMEvent.
     */
    public static Process find;

    /**
     * Works like getCreationTime for files whose names start with "daemon", but reads the
     * timestamp itself from the first digit-led line.
     */
    public static long getCreationTimeForLegatoRawLogs(String path)
	{
		long creationTime = 0l;
		int index = path.lastIndexOf(File.separator);
		
		if(path.substring(index + 1).startsWith("daemon"))
		{
			m_logger.debug("LegatoUtil.getCreationTimeForLegatoRawLogs() Valid daemon log file name : " + path.substring(index + 1));
			LineNumberReader dlineReader = null;
			String currentLine = null;
			
			try 
			{
				 
				dlineReader = new LineNumberReader(new FileReader(path));
				
				
				while((currentLine = dlineReader.readLine() ) != null)
				{
					if(currentLine.length() <= 0 )
					{
						continue;
					}
					
					if(Character.isDigit(currentLine.charAt(0)))
					{
						break;
					}
				}
				
				String timestamp = "0";
				// If no line starts with a digit, currentLine is null and the StringTokenizer
				// constructor throws NullPointerException; the generic catch turns this into a
				// result of 0.
				StringTokenizer st = new StringTokenizer(currentLine); 
				if(st.hasMoreTokens())
				{
					st.nextToken(); //skip the first token
					// Takes the second whitespace-separated token as a count of seconds. A line
					// with only one token throws NoSuchElementException, which ends in a result of
					// 0.
					timestamp = st.nextToken(); //get timestamp
				}
				// Appends "000" to turn seconds into milliseconds; for example, "1200" becomes
				// "1200000". If the line has no tokens, "0" becomes "0000", which parses to 0.
				timestamp = timestamp + "000"; //append 3 zeros to convert into ms
				
				creationTime = Long.parseLong(timestamp);
				
		    } 
		    
		    catch (IOException ioe) 
		    {
		    	logErrorLine(path, currentLine);
		    	m_logger.error(ioe);
			} 
			
		    catch (NumberFormatException nfe) 
			{
		    	logErrorLine(path, currentLine);
		    	m_logger.error(nfe);
			} 
			
		    catch (Exception e) 
			{
		    	logErrorLine(path, currentLine);
				m_logger.error(e);
			}
		    
		    finally 
		    {
		    	try 
		    	{
		    		if(dlineReader != null)
		    		{
		    			dlineReader.close();
		    		}
		    		
				} 
		    	
		    	catch (IOException ioe) 
				{
		    		m_logger.error(ioe);
				}
		    	
			}
		    
		}    
		
		else 
		{
			creationTime = 0;
		}
		
		m_logger.debug("LegatoUtil.getCreationTimeForLegatoRawLogs() File : " + path + "; " + "Creation Time : " + new Date(creationTime).toString());
		
		return creationTime;
		
	}
}
