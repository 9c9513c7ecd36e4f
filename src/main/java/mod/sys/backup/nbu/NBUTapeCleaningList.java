/*
 * Runs the NetBackup tape cleaning list command, reads its output line by line, and copies each
 * listed drive's mount time, frequency, last-cleaned value and comment onto the matching
 * NBUTapeDrive in a map the caller supplies. The constructor does all of the parsing, so the drive
 * objects are already updated when it returns, and hasData reports whether any data line was seen.
 * A line's drive is found by its first token, first as a key of the drives map and then through
 * the index-to-name map. buildXML runs afterwards, walking the same drives map and writing each
 * drive to an XML persistor.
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
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * Using command 'tpclean -L' ouptput, builds an XML representation
 * of the backup tape clean status.
 */
public class NBUTapeCleaningList implements NBUConstants, NBUXMLFileNames
{
  private Logger m_Logger = Logger.getLogger(NBUTapeCleaningList.class.getName());
  private StringBuffer xml = new StringBuffer();
  /**
   * Run from the NetBackup volume manager bin directory; the full command line is assembled by
   * NBUUtil.commandLine.
   */
  public final static String CMD = "tpclean -L";

  /**
   * Becomes true once any line other than a header has at least one token; cleared at the start of
   * the constructor.
   */
  private boolean hasData = false;
  
  /**
   * Scratch fields for the line being parsed; processLine clears them after each data line, which
   * matters most for comment because it is appended to rather than assigned.
   */
  private String driveName = null;
  private String type = null;
  private String mountTime = null;
  private String frequency = null;
  private String lastCleaned = null;
  private String comment = null;
  /**
   * Drive name to NBUTapeDrive, supplied by the caller; processLine changes these drive objects in
   * place and buildXML reads them back.
   */
  private Map drives;
  /**
   * Fallback lookup used when a line's first token is not a key of drives: it maps that token to a
   * drive name that is.
   */
  private Map indexToDriveName;
  
  /**
   * Runs the command and parses its standard output to the end before returning. On an IOException
   * it logs, sends a backup device-status trap and returns early, leaving any drives already
   * updated as they are; the finally block still closes the streams and destroys the process.
   */
  public NBUTapeCleaningList(Map drives, Map indexToDriveName)
  {
	      
    this.drives = drives;
    this.indexToDriveName = indexToDriveName;
    Process df = null;
    InputStream is = null;
    Reader reader = null;
    BufferedReader br = null;
    String line = null;
      
    hasData = false;
    try
    {
  
      // Get tpclean command list output
      String nbuBinDir = NBU.getNBUVMBinDir();
      System.out.println("NetBackup Tape Cleaning");
      df = Runtime.getRuntime().exec(NBUUtil.commandLine(nbuBinDir, CMD));
      
      m_Logger.info("NBUTapeCleaningList CMD -> " + nbuBinDir + File.separator + CMD);
      is = df.getInputStream();
      reader = new InputStreamReader(is);
      br = new BufferedReader(reader);
        
      driveName = null;
      type = "";
      mountTime = "";
      frequency = "";
      lastCleaned = "";
      comment = "";
      while((line = br.readLine()) != null)
      {
        processLine(line); 
      } 
    }
    catch (NoSuchElementException nsee)
    {
      m_Logger.info("Line parsing when error occurred: " + line);
      m_Logger.error(nsee);
      BackupUtil.sendBackupModuleDeviceStatusTrap("NBUTapeCleaningList NoSuchElementException caught");
      return;
    }
    catch (IOException ioe)
    {
      m_Logger.error(ioe);
      BackupUtil.sendBackupModuleDeviceStatusTrap("NBUTapeCleaningList IOException caught");
      return;
    }
    finally
    {
      // Each close has its own try so a failure on one still lets the others run and the process
      // be destroyed.
      try
      {
        if (br != null) br.close();
      }
      catch (IOException ioe) { }
      try
      {
        if (reader != null) reader.close();
      }
      catch (IOException ioe) { }
      try
      {
        if (is != null) is.close();
      }
      catch (IOException ioe) { }
      if (df != null)
        df.destroy();
    } 
  }
  
  /**
   * Parses one output line. Lines with a header or separator prefix are skipped; others are split
   * on spaces as drive name, type, mount time, frequency, two tokens joined as last cleaned, then
   * every remaining token plus a space as comment. For tokens d t m f x y z, lastCleaned is "x y"
   * and comment is "z ". If only one token follows frequency, countTokens is below 2, so
   * lastCleaned stays empty and that token becomes the comment. Any exception is logged and
   * trapped here, so later lines are still parsed.
   */
  private void processLine(String line)
  {
    try
    {
      m_Logger.debug("TapeCleaningList.processLine() line -> " + line);
      if (!line.startsWith("Drive Name") && 
          !line.startsWith("Comment") && 
          !line.startsWith("***") &&
          !line.startsWith("Drv"))
      {
        StringTokenizer st = new StringTokenizer(line, " ");
        // A blank or all-space line has no tokens and is ignored without setting hasData.
        if (st.hasMoreTokens())
        {
          hasData = true;
          driveName = st.nextToken().trim();
          if (st.hasMoreTokens())
            type = st.nextToken().trim();
          if (st.hasMoreTokens())
            mountTime = st.nextToken().trim();
          if (st.hasMoreTokens())
            frequency = st.nextToken().trim();
          if (st.countTokens() >= 2)
            lastCleaned = st.nextToken() + " " + st.nextToken();
          while (st.hasMoreTokens())
            comment += st.nextToken() + " ";
        
          if (driveName != null &&
              driveName.length() > 0)
          {
            NBUTapeDrive td = (NBUTapeDrive)drives.get(driveName);
            if (td == null){
            	System.out.println("td is null");
            	// Reuses driveName for the mapped name; a null result means no drive is updated
            	// for this line.
            	driveName=(String) indexToDriveName.get(driveName);
            	System.out.println("Drive name from indexToDriveName= "+ driveName);
            	if(driveName != null){
            		 td = (NBUTapeDrive)drives.get(driveName);
            		 System.out.println("td from drives map = " + td);
            	}
            	
            }
            // Copies the four cleaning values onto the shared drive object.
            if (td != null)
            {
              td.setMountTime(mountTime);
              td.setFrequency(frequency);  
              td.setLastCleaned(lastCleaned); 
              td.setComment(comment);
            }
          }
      
          // Cleared so values from this line cannot carry into the next one.
          driveName = null;
          type = "";
          mountTime = "";
          frequency = "";
          lastCleaned = "";
          comment = "";
        }
      }
    }
    catch (Exception e)
    {
      m_Logger.info("Line parsing when error occurred: " + line);
      m_Logger.error(e);
      BackupUtil.sendBackupModuleDeviceStatusTrap("NBUTapeCleaningList.processLine() Exception caught");
    }
  }
  
  public boolean hasData()
  {
    return hasData;
  }

  public String getXML()
  {
    return xml.toString();
  }
  
  /**
   * Writes nothing when drives is null or empty. Otherwise it opens a document on the persistor
   * named NBUDrive, with a Drives root carrying hostname, os and time, and writes one Drive per
   * non-null map value, each value as a Field with name and value attributes. mountTime and
   * frequency are written only when non-empty; every other Field is written even when empty.
   */
  protected void buildXML()
  {
    if (drives != null && !drives.isEmpty())
    {
      XmlPersistor xml = 
        Module.getPersistorProvider().getXmlPersistor("NBUDrive");
      xml.startDocument();
      Map atts = new HashMap();
      
      try
      {
        // If the local host name cannot be resolved the error is logged and the hostname attribute
        // is left out.
        atts.put("hostname", InetAddress.getLocalHost().getHostName());
      }
      catch (UnknownHostException uhe)
      {
        m_Logger.error("Unable to determine hostname", uhe);
      }
      atts.put("os", OSUtils.getOSName());
      atts.put("time", String.valueOf(System.currentTimeMillis()));

      xml.writeStartElement("Drives", atts);
    
      Set set = (Set)drives.keySet();
      Iterator iter = set.iterator();
      String driveName = null;
      NBUTapeDrive td;
      while (iter.hasNext())
      {
        driveName = (String)iter.next();
        td = (NBUTapeDrive)drives.get(driveName);
        if (td != null)
        {
          xml.writeStartElement("Drive");
          
          Map drNameAtts = new HashMap();
          drNameAtts.put("name", "driveName");
          drNameAtts.put("value", td.getDriveName());
          xml.writeStartElement("Field", drNameAtts);
          xml.writeEndElement("Field");

          Map drIndexAtts = new HashMap();
          drIndexAtts.put("name", "driveIndex");
          drIndexAtts.put("value", td.getIndex());
          xml.writeStartElement("Field", drIndexAtts);
          xml.writeEndElement("Field");

          Map drPathAtts = new HashMap();
          drPathAtts.put("name", "nonRewindDrivePath");
          drPathAtts.put("value", td.getNonRewindDrivePath());
          xml.writeStartElement("Field", drPathAtts);
          xml.writeEndElement("Field");
          
          Map drTypeAtts = new HashMap();
          drTypeAtts.put("name", "type");
          drTypeAtts.put("value", td.getType());
          xml.writeStartElement("Field", drTypeAtts);
          xml.writeEndElement("Field");
          
          Map drStatusAtts = new HashMap();
          drStatusAtts.put("name", "status");
          drStatusAtts.put("value", td.getStatus());
          xml.writeStartElement("Field", drStatusAtts);
          xml.writeEndElement("Field");
          
          Map drAccessAtts = new HashMap();
          drAccessAtts.put("name", "sharedAccess");
          drAccessAtts.put("value", td.getSharedAccess());
          xml.writeStartElement("Field", drAccessAtts);
          xml.writeEndElement("Field");
          
          Map drDefnAtts = new HashMap();
          drDefnAtts.put("name", "definition");
          drDefnAtts.put("value", td.getDefinition());
          xml.writeStartElement("Field", drDefnAtts);
          xml.writeEndElement("Field");
          
          if (td.getMountTime() != null && td.getMountTime().length() > 0)
          {
            Map drMountTimeAtts = new HashMap();
            drMountTimeAtts.put("name", "mountTime");
            drMountTimeAtts.put("value", td.getMountTime());
            xml.writeStartElement("Field", drMountTimeAtts);
            xml.writeEndElement("Field");
          }
          
          if (td.getFrequency() != null && td.getFrequency().length() > 0)
          {
            Map drFreqAtts = new HashMap();
            drFreqAtts.put("name", "frequency");
            drFreqAtts.put("value", td.getFrequency());
            xml.writeStartElement("Field", drFreqAtts);
            xml.writeEndElement("Field");
          }
          
          Map drCleanAtts = new HashMap();
          drCleanAtts.put("name", "lastCleaned");
          drCleanAtts.put("value", td.getLastCleaned());
          xml.writeStartElement("Field", drCleanAtts);
          xml.writeEndElement("Field");
          
          Map drCommentAtts = new HashMap();
          drCommentAtts.put("name", "comment");
          drCommentAtts.put("value", td.getComment());
          xml.writeStartElement("Field", drCommentAtts);
          xml.writeEndElement("Field");
          
          xml.writeEndElement("Drive");
        }
      }
      
      xml.writeEndElement("Drives");
      xml.endDocument();
    }
  }
}
