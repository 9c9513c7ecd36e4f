package mod.sys.backup.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import mod.sys.backup.nbu.NBUConstants;

import org.apache.log4j.Logger;

/**
 * Singleton cache of df results per mount point, rerunning df at most once per refresh interval.
 */
public class DFHandler implements NBUConstants {
  private Logger m_Logger = Logger.getLogger(DFHandler.class.getName());
  
  public static final String CN  = "DFHandler";
  public static final String MNTTAB  = "/etc/mnttab";
  public static final String DF_G= "df -g ";
  /**
   * 512-byte blocks: 2048 make one MB, so 4096 blocks give 2.0 MB.
   */
  public static final int BLOCKS_PER_MB = 2048;
  public static final int BYTES_PER_MB = 1024*1024;
  private static DFHandler m_Singleton;
  
  private long m_RefreshFreqInMS;
  
  private Map m_LastUpdates; //contains 'fs':Long lastUpdate
  private Map m_FsData;// contains 'fs':Data data
  
  private DFHandler() {
    m_LastUpdates = new HashMap();
    m_FsData = new HashMap();
    //2 minute refresh frequency
    m_RefreshFreqInMS = 1000l*60*2;
  }
  
  /**
   * Only creation is synchronized; gatherUsageData uses plain HashMaps with no locking.
   */
  public static synchronized DFHandler getDFHandler() {
    if (m_Singleton == null) {
      m_Singleton = new DFHandler();
    }   
    return m_Singleton;
  }
  
  /**
   * This method gathers usage data for the FS specified by mountPoint, and 
   * returns a Data object with the following attributes:
   *  FreeMB, AvailMB, TotalMB, FreeFiles, UsedFiles
   */
  public Data gatherUsageData(String mountPoint) {
    Data retVal = null;
    
    Long lastUpdate = (Long)m_LastUpdates.get(mountPoint);
    long curTime = System.currentTimeMillis();
    boolean isUpdateRequired = false;
    
    if (lastUpdate != null) {
      long lastTime = lastUpdate.longValue();
      if ((curTime - lastTime) >= m_RefreshFreqInMS) {
        m_Logger.info(CN+".gatherUsageData(): Updating data for fs-->"+mountPoint);
        isUpdateRequired = true;
      }
    } else {
      //The fs has never been updated before.
      m_Logger.info(CN+".gatherUsageData(): New fs found.  Updating data-->"+mountPoint);
      isUpdateRequired = true;
    }
    
    if (isUpdateRequired) {
      Data data = updateFS(mountPoint);
      if (data == null) {
        m_Logger.error(CN+".gatherUsageData(): Problem getting data for fs-->"+mountPoint);
      } else {
        // Timestamp is stored only on success, so a failing fs is retried on every call while
        // stale data keeps being returned.
        m_LastUpdates.put(mountPoint, new Long(curTime));
        m_FsData.put(mountPoint, data);
      }
    }
    
    // Null if the fs never produced data.
    return ((Data)m_FsData.get(mountPoint));
  }
  
  /**
   * The FS data from the device is actually updated here.  Basically the "df -g" is run
   * and an attempt to pull out the data needed is performed.
   */
  private Data updateFS(String mountPoint) {
    Process df = null;
    BufferedReader br = null;
    try {
      // The C locale keeps df output in the English layout that the fixed token positions below
      // rely on. The mount point is passed as one argument, so a path with spaces stays whole.
      df = Runtime.getRuntime().exec(new String[] {"df", "-g", mountPoint}, new String[] {"LANG=C", "LC_ALL=C"});
      
      br = new BufferedReader(new InputStreamReader(df.getInputStream()));
      String line2 = null;
      String line3 = null;
      StringTokenizer st = null;
      double totalMB = 0;
      double freeMB = 0;
      double availMB = 0;
      long totalFiles = 0;
      long freeFiles = 0;   
       
      //We need to read three lines.  The first is skipped.
      br.readLine();
      //The 2nd line contains block counts and the total number of files
      line2 = br.readLine();
      //The 3rd line will contain inode information
      line3 = br.readLine();
      //Lets extract the 2nd lines data
      st = new StringTokenizer(line2);
      // Token positions follow the df -g layout; a changed format throws, caught below, and null
      // is returned.
      totalMB = new Double(st.nextToken()).doubleValue() / BLOCKS_PER_MB;
      //Skip the two tokens after the total block count
      st.nextToken();
      st.nextToken();
      freeMB = new Double(st.nextToken()).doubleValue() / BLOCKS_PER_MB;
      
      //Skip the two tokens after the free block count
      st.nextToken();
      st.nextToken();
      availMB = new Double(st.nextToken()).doubleValue() / BLOCKS_PER_MB;
      
      //Skip the token after the available block count
      st.nextToken();
      totalFiles = new Long(st.nextToken()).longValue();
      //Now the 3rd line
      st = new StringTokenizer(line3);
      //The first token is the # of free files
      freeFiles = new Long(st.nextToken()).longValue();
      
      //OK, build the Data object
      Data dataObj = buildDataObject(mountPoint, totalMB, freeMB, availMB, totalFiles, freeFiles);
      return dataObj;
    } catch (Exception e) {
      // Any parse or exec failure is reported only as null, with no exception logged.
      return null;
    } finally {
      //cleanup
      try {
        if (br != null) {
          br.close();
        }
      } catch (Exception e) {
        m_Logger.error(CN+".gatherUsageData(): Error closing input stream from df-->"+e.toString());
      }
      if (df != null) {
        // Kills df if it is still running so no child process is left behind.
        df.destroy();
      }
    }
  }
  
  /**
   * Builds a Data object with information about the fs that was updated
   */
  private Data buildDataObject(String mountPoint, 
      double totalMB, 
      double freeMB, 
      double availMB,
      long totalFiles,
      long freeFiles) {
    Data data = new Data(mountPoint);
    data.addData("FreeMB", new Double(freeMB));
    data.addData("AvailMB", new Double(availMB));
    data.addData("TotalMB", new Double(totalMB));
    data.addData("FreeFiles", new Long(freeFiles));
    // Used files are derived as total minus free inodes, e.g. 1000 - 250 = 750.
    data.addData("UsedFiles", new Long(totalFiles - freeFiles));
    
    return data;
  }


}
