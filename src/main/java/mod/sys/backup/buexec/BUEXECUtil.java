package mod.sys.backup.buexec;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.Persistor;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.utils.os.OSUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

/* Utility methods shared by the Backup Exec classes.
*/

public class BUEXECUtil implements BUEXECConstants 
{

    /**
    * the log4j logger
    */
    private static Logger m_Logger = Logger.getLogger(BUEXECUtil.class.getName());
   

    private static final String CN = "BUEXECUtil" ;
    /**
     * Instance field in a class whose methods are all static; nothing shown reads it.
     */
    private long numOfHrsSinceNotifications = 0L;
    

  /**
   * 
   * This method reads the "bexecJobs" data persistor, which holds the log statuses of the jobs. Each entry
   * has the job file name as the key and "jobName|status|logSize|modifiedTime" as the value. For each job a
   * new BUEXECJobDescriptor object is created. Jobs with the status Successful, Failed or NotStarted are
   * marked as not new; all other jobs are marked as new and not completed. Entries that do not have
   * exactly four fields are skipped.
   * 
   * @param outputDir the output directory (not used)
   * 
   * @return a HashMap which will have the information of all the jobs. Here job file is the Key and an object of
   * type BUEXECJobDescriptor is the value.
   */
   public static HashMap getJobListFiles (String outputDir)                     
   {
       m_Logger.debug("BUEXECUtil.getJobListFiles()....");
       
       HashMap jobListFiles = new HashMap() ;
       HashMap jobList = new HashMap();
       DataPersistor ps = null;
       
       try
       {
           ps = Module.getPersistorProvider().getDataPersistor("bexecJobs");
           
           if (ps.getSize() > 0)
           {
               jobListFiles = (HashMap) ps.read();
           }
           
           // The persistor is closed right after reading and closed again in the finally block, so
           // close() is called twice on the normal path.
           ps.close();
           
           Set keys = jobListFiles.keySet();
           Iterator sk = keys.iterator();
           
           while (sk.hasNext())
           {
                String key = (String) sk.next();
                String value= (String) jobListFiles.get(key);
                
                StringTokenizer st = new StringTokenizer(value,"|");
                String jobName = "";
                String status = "In Progress";
                long fileSize  = 0L;
                long fileModifiedTime = 0L;
                
                m_Logger.debug("BUEXECUtil.getJobListFiles() key -> "+ key  + " , value -> " + value);
                
                // Any entry without exactly four '|' separated fields is skipped; the remaining
                // entries are still read.
                if (st.countTokens() != 4)
                {
                    m_Logger.info("Skipping entry in BUEXECUtil.getJobListFiles() as the number of tokens was not the expected value");
                    continue;
                }
                
                jobName = st.nextToken().trim();
                status  = st.nextToken().trim();
                // A non-numeric size or time throws NumberFormatException here; the catch below
                // then returns only the jobs already added to jobList.
                fileSize = new Long(st.nextToken()).longValue();
                fileModifiedTime = new Long(st.nextToken()).longValue();

                BUEXECJobDescriptor job = new BUEXECJobDescriptor();
                job.setJobFileName(key);
                job.setJobName(jobName);
                job.setJobLogSize(fileSize);
                job.setJobModifiedTime(fileModifiedTime);

                if(status.equalsIgnoreCase("Successful") ||    
                  status.equalsIgnoreCase("Failed") ||
                  status.equalsIgnoreCase("NotStarted")) 
                {
                    job.setNewJob(false);
                }
                else
                {
                    job.setNewJob(true);
                    job.setJobCompletion(false);
                }
                
                job.setJobStatus(status);
                jobList.put(key,job);
                
           } //while loop
       
       }
       catch (Exception e)
       {
           m_Logger.info("BUEXECUtil.getJobListFiles(). Exeception caught");
           m_Logger.error(e);
           BackupUtil.sendBackupModuleDeviceStatusTrap("BUEXECUtil.getJobListFiles() Exception caught");           
       }
       finally
       {
            if (ps != null)
            {
                ps.close();
            	
            }
       }
       
       m_Logger.debug("BUEXECUtil.getJobListFiles() jobListFiles size: " + jobListFiles.size());
       
       // Returns the descriptor map, not the raw string map read from the persistor; on any
       // failure this is whatever was built before the exception, possibly empty.
       return jobList;
   } //getJobListFiles()
    



  /**
   * This method persists the job name, job status, job log size and file last modified time with 
   * the job (.dat) file name as the key. The jobs already persisted are written back together with the
   * job described by the job descriptor, if one has been passed to the method. If the job name is blank,
   * it retrieves the job name from the data persistor. If the job descriptor is not passed, then
   * this method writes the contents of the HashMap and persists the same.
   * 
   * @param jobDescriptor the job to add or update, may be null
   * @param outputDir the output directory, passed on to getJobListFiles
   * @param activeJobs the active jobs (not used)
   */
   public static void setJobListFile (BUEXECJobDescriptor jobDescriptor, String outputDir, HashMap activeJobs)                      
   {
       // Reads the current persisted jobs first, so the write below replaces the whole "bexecJobs"
       // contents with the old entries plus the passed job; jobs dropped by the reader's
       // four-field check are lost from the persistor.
       HashMap oldJobs = getJobListFiles(outputDir);   
       Collection col = oldJobs.values();
      
       try
       {
            //First we write the contents of the old hashMap to the persistor
           Iterator iter = col.iterator();
           while (iter.hasNext())
           {
               BUEXECJobDescriptor buJob    = (BUEXECJobDescriptor) iter.next();
               
               String fileName  = buJob.getJobFileName();
               String jobName  = buJob.getJobName();
               String status    = buJob.getJobStatus(); 
               long fileSize       = buJob.getJobLogSize();
               long fileModifiedTime            = buJob.getJobModifiedTime();
               // Replacing the value of a key that is already present is not a structural change,
               // so it does not break the iteration over values(). The map changes from
               // descriptors to "jobName|status|logSize|modifiedTime" strings, and the later get()
               // depends on that.
               oldJobs.put(fileName, jobName +"|" + status+"|" + fileSize + "|" + fileModifiedTime);                           
           }
           
           //if jobDescriptor is not null then its entry is added or updated
           if (jobDescriptor != null)
           {
               String fileName  = jobDescriptor.getJobFileName();
               String jobName = jobDescriptor.getJobName();
               
               m_Logger.debug("BUEXECUtil.setJobListFile() jobName ***** = " + jobName);
               
               // A blank name takes the stored name, the text before the first '|'. For example
               // "Nightly|Successful|2048|1700000000000" gives "Nightly". A null name throws
               // NullPointerException here and the job is not written.
               if (jobName.equalsIgnoreCase("") && oldJobs.containsKey(fileName))
               {
                   String jobInfo = (String) oldJobs.get(fileName);
                   m_Logger.debug("BUEXECUtil.setJobListFile() :- jobInfo ***** = " + jobInfo);
                   jobName = jobInfo.substring(0,jobInfo.indexOf("|"));
                   jobDescriptor.setJobName(jobName);
               }
                
               String status    = jobDescriptor.getJobStatus();
               long fileSize       = jobDescriptor.getJobLogSize();
               long fileModifiedTime            = jobDescriptor.getJobModifiedTime();
               
               // A job that still has no name and is "In Progress" is stored under its file name
               // as "NotStarted". On the next read that status marks it as not new.
               if (jobName.length() == 0 && jobName != null && status.equals("In Progress"))
               {
                   jobName = fileName;
                   status = "NotStarted";
               }
                                              
               m_Logger.debug("BUEXECUtil.setJobListFile() jobName, status, fileModifiedTime: " + jobName + "|" + status + "|" + fileModifiedTime);
               
               oldJobs.put(fileName, jobName +"|" + status+"|"+ fileSize + "|" + fileModifiedTime);      
           }
           
           
           // Nothing is written when the map is empty, so an empty job list never overwrites the
           // persistor.
           if (oldJobs.size() > 0)
           {
               DataPersistor ps = Module.getPersistorProvider().getDataPersistor("bexecJobs");          
               ps.write(oldJobs);
               ps.close();
           }
       }
       catch (Exception e)
       {
           m_Logger.info("BUEXECUtil.setJobListFile() Exception caught");
           m_Logger.error(e);
           BackupUtil.sendBackupModuleDeviceStatusTrap("BUEXECUtil.setJobListFiles() Exception caught");           
       }
    
   } //setJobListFile()
    
    

    
   
 /**
  * This method returns a Map which will have the identifiers of the job text persistors ("bexec.*",
  * except "bexecJobs") as the keys and a BUEXECJobDescriptor object as the value. The job file name of
  * each descriptor is the identifier without its first 5 and last 4 characters, and every descriptor
  * is marked as a new job.
  *
  * @param outputDir the output directory (only logged)
  *
  * @return a Map where the key is the persistor identifier and value is a BUEXECJobDescriptor object. 
  */
   public static Map getJobDatFiles (String outputDir)
   {
       Map jobDatFiles = null;
       Map jobDats = new HashMap();
       
       try
       {
           jobDatFiles = new HashMap();
           
           m_Logger.debug("BUEXECUtil.getJobDatFiles() outputDir: " + outputDir);
           

           List persistors = Module.getPersistorProvider().getTextPersistors("bexec.*");

           if (persistors != null)
           {
    	       Iterator iter1 = persistors.iterator();
               while (iter1.hasNext())
               {
            	   Persistor persistor = (Persistor) iter1.next();
                   
                   if(!persistor.getIdentifier().equals("bexecJobs"))
                   {
                       jobDatFiles.put(persistor.getIdentifier(), persistor.getIdentifier());  
                   }
               }            
           }        
           
           
           m_Logger.debug("BUEXECUtil.getJobDatFiles() jobDatFiles size: " + jobDatFiles.size());

           Set keys = jobDatFiles.keySet();
           Iterator iter = keys.iterator();
       
           while (iter.hasNext())
           {
               String jobFileName = (String) iter.next();
               String value = (String) jobDatFiles.get(jobFileName);               
               
               BUEXECJobDescriptor jobDesc = new BUEXECJobDescriptor();
               // Strips the first 5 characters (the length of "bexec") and the last 4 (e.g.
               // ".dat"): an identifier such as "bexec1234.dat" yields "1234". An identifier
               // shorter than 9 characters throws here, the catch ends the loop, and only the
               // descriptors built so far are returned.
               value=value.substring(5,value.length()-4);
               jobDesc.setJobFileName(value);
               jobDesc.setNewJob(true);
               jobDats.put(jobFileName,jobDesc);
           }
       } //try
       catch (Exception e)
       {
           m_Logger.info("BUEXECUtil.getJobDatFiles(). Exeception thrown");
           m_Logger.error(e);
           BackupUtil.sendBackupModuleDeviceStatusTrap("BUEXECUtil.getJobDataFiles() Exception caught"); 
       }
       return jobDats;
   } //getJobDatFiles()
        
   
   
 /**
  * This method converts the date and time to milli seconds.
  * Users need to use this method to know the exact date and time of the success or failure of the job.
  * A trailing "." is removed from the date/time String first, with special handling for NetWare.
  * If the format is "ttnull" a legacy date format is chosen from the date/time String.
  * A TTDateFormatError is thrown if the String cannot be parsed or lies in the future.
  *
  * @param dateTimeStr the date time string
  * @param format the date format pattern, or "ttnull" to use the legacy formats
  * 
  * @return the converted time in milli secs String
  *
  */
public static String convertToTimeInMilliSecs (String dateTimeStr, String format) {

     String logPrefix ="BUEXECUtil.convertToTimeInMilliSecs()";
     
     dateTimeStr = dateTimeStr.trim();
     dateTimeStr = modifyDateTimeStr(dateTimeStr);
     SimpleDateFormat dateFormat;
     
     // "ttnull" is the marker for the legacy format choice; any other value is used directly as a
     // SimpleDateFormat pattern in the default locale.
     if (!format.equals("ttnull")) {
        dateFormat = new SimpleDateFormat(format,Locale.getDefault());
     } else {
        dateFormat = getLegacyDateFormat(dateTimeStr,Buexec.getBackupExecHiddenLegacyDateFormat());
     }
     
     m_Logger.debug("BUEXECUtil.convertToTimeInMilliSecs() dateTimeStr: " + dateTimeStr + " format: " + format + " locale: " + Locale.getDefault());
     
     try
     {
         // Parse the given date
         Date date = dateFormat.parse(dateTimeStr);
         long time = date.getTime();                
         
      // A time later than now is treated as a wrong format, for example day and month swapped. A
      // trap is sent and the parse is rejected.
      if (time > System.currentTimeMillis()) {
         BackupUtil.sendDateFormatErrorTrap();
         throw new TTDateFormatError("Invalid date/time format. "+ "Time in job log: " + dateTimeStr + " current time: " + (new java.util.Date(System.currentTimeMillis())).toString());     
      }
         
         return Long.toString(time);
     }
     catch (ParseException pe)
     {            
         
         // Parse failures are rethrown as TTDateFormatError; unlike the future-time case, no trap
         // is sent.
         throw new TTDateFormatError("Invalid date/time format: " + pe);         
         
     }
     
    
}


    private static String modifyDateTimeStr(String dateTimeStr){

           String logPrefix = "BUEXECUtil.modifyDateTimeStr()", startTimeIndex;

            m_Logger.debug("BUEXECUtil.modifyDateTimeStr() dateTimeStr before modifying:" + dateTimeStr);
            // Only one trailing '.' is removed. "12:00:00 PM." becomes "12:00:00 PM".
            if (dateTimeStr.endsWith("."))
                dateTimeStr = dateTimeStr.substring(0,dateTimeStr.lastIndexOf("."));
            if(OSUtils.isOSType("netware"))
                {
                    // a trailing 'a' or 'p' is replaced by " AM" or " PM"
                    int s1 = dateTimeStr.length()-1;
                    // Takes the last character. An empty string makes s1 equal to -1, and
                    // substring throws StringIndexOutOfBoundsException.
                    startTimeIndex=dateTimeStr.substring(dateTimeStr.length()-1, dateTimeStr.length());
                    if(startTimeIndex.indexOf('a')!=-1)
                    {
                        dateTimeStr = dateTimeStr.substring(0,s1);
                        dateTimeStr = dateTimeStr.concat(" AM");
                    }
                    else if(startTimeIndex.lastIndexOf('p')!=-1)
                    {
                        dateTimeStr = dateTimeStr.substring(0, s1);
                        dateTimeStr = dateTimeStr.concat(" PM");
                    }
                }
                 m_Logger.debug("BUEXECUtil.modifyDateTimeStr() dateTimeStr after modifying:" + dateTimeStr);
        return dateTimeStr;
      }


  /**
   * 
   * This method returns the simple date format based on different default locale and the log file
   * date and time format pattern we expect so that we can create and return only
   * one SimpleDateFormat object instead of writing that in different parts of the code
    * 
    * @param dateTimeStr The string holding date and time info
   * @param format the format
   * 
   * @return a SimpleDateFormat object
   *  
   */
    private static SimpleDateFormat getLegacyDateFormat(String dateTimeStr, String format)
    {
        m_Logger.debug("In BUEXECUtil.getLegacyDateFormat()");
        
        // If no branch below matches, for example on NetWare without AM/PM and with a format other
        // than the two known ones, this default-pattern formatter is returned and will probably
        // fail to parse.
        SimpleDateFormat dateFormat = new SimpleDateFormat();

        dateTimeStr = dateTimeStr.trim();
        
        if (dateTimeStr.endsWith("."))
        {
            dateTimeStr = dateTimeStr.substring(0, dateTimeStr.lastIndexOf("."));
                  
        }

        if (OSUtils.isOSType("netware"))
        {
            if ((dateTimeStr.indexOf("AM") == -1) && (dateTimeStr.indexOf("PM") == -1))
            {    
                if (format.equalsIgnoreCase("MM/dd/yy"))
                {              
                    dateFormat = new SimpleDateFormat("MM/dd/yy 'at' HH:mm:ss");
                    
                }
                else if (format.equalsIgnoreCase("dd/MM/yy"))
                {
                    dateFormat = new SimpleDateFormat("dd/MM/yy 'at' HH:mm:ss");
                    
                }            
            }
            else
            {    
                dateFormat = new SimpleDateFormat(format + " 'at' hh:mm:ss a");
                
            } //else
         
        }
        else
        {
            char ch =' ';
            
            if (dateTimeStr.length() > 4)
            {
                // The first character tells whether a weekday leads the string. It is a digit in
                // "13 January 2004" and a letter in a weekday-first string.
                ch = (dateTimeStr.charAt(0));
                
            }
    
                    
            // A comma after index 4 means a long form with words, such as a weekday and month
            // name. If the format is neither known pattern, the default formatter is kept.
            if (dateTimeStr.indexOf(",") > 4)
            {
                m_Logger.info("BackupExecUtil.timeInMilliSecs() :-  Locale.getDefault() = " +Locale.getDefault() + " TimeZone.getDefault() = " + TimeZone.getDefault().getID());
                
                if (format.equalsIgnoreCase("MM/dd/yy"))
                {              
                    dateFormat = new SimpleDateFormat("EEEEE, MMMMM dd, yyyy 'at' hh:mm:ss a",Locale.getDefault());
                    
                }
                
                if (format.equalsIgnoreCase("dd/MM/yy"))
                {
                    dateFormat = new SimpleDateFormat("EEEEE, dd MMMMM yyyy 'at' hh:mm:ss a",Locale.getDefault());
                    
                }
    
            }
            else if (dateTimeStr.indexOf(",") == -1 && dateTimeStr.indexOf("/") == -1)
            {
                m_Logger.info("BackupExecUtil.timeInMilliSecs() :-  Locale.getDefault() = " +Locale.getDefault() + " TimeZone.getDefault() = " + TimeZone.getDefault().getID());
                
                if (!Character.isLetter(ch))       //13 January 2004 at 12:00:00
                {
                    dateFormat = new SimpleDateFormat("dd MMMMM yyyy 'at' HH:mm:ss",Locale.getDefault());                    
                                    
                }
                else		//Tuesday 13 January 2004 at 12:00:00
                {
                    dateFormat = new SimpleDateFormat("EEEEE dd MMMMM yyyy 'at' HH:mm:ss",Locale.getDefault()); 
                    
                }
                
                
                dateFormat.setTimeZone(TimeZone.getDefault());   //sets the current timezone  on device to the dateFormat
                
                
                
                m_Logger.info("BackupExecUtil.timeInMilliSecs() :- Applied correct Locale and timezone settigns !");
    
            }
            else if ((dateTimeStr.indexOf("AM") == -1) && (dateTimeStr.indexOf("PM") == -1) && (dateTimeStr.indexOf("am") == -1) && (dateTimeStr.indexOf("pm") == -1))
            {    
                if (format.equalsIgnoreCase("MM/dd/yy"))
                {              
                    dateFormat = new SimpleDateFormat("MM/dd/yy 'at' HH:mm:ss");
                    
                }
                else if (format.equalsIgnoreCase("dd/MM/yy"))
                {
                    dateFormat = new SimpleDateFormat("dd/MM/yy 'at' HH:mm:ss");
                    
                }            
            }
            else if (dateTimeStr.indexOf("-") != -1)
            {   //date/time strings containing a dash
                dateFormat = new SimpleDateFormat("MM/dd/yyyy '-' MMM d yyyy 'at' hh:mm:ss a");
            }
            else
            {       
                if (format.equalsIgnoreCase("dd/MM/yy"))
                {
                    dateFormat = new SimpleDateFormat("dd/MM/yy 'at' hh:mm:ss a");
                    
                }
                else if (format.equalsIgnoreCase("MM/dd/yy"))
                {
                    dateFormat = new SimpleDateFormat("MM/dd/yy 'at' hh:mm:ss a");
                    
                }
                                    
            } //else		   
    
        }//else
        
        return dateFormat;
    
    } //getLegacyDateFormat()

    
   /**
    * This method strips the comma separator from a String and 
    * returns the String
    * 
    * @param number The String from which , need to be stripped
    *
    * @return String without the comma
    */    
    public static String stripCommaSeparator(String number)
    {
        // Splitting on ',' and joining the tokens removes every comma: "1,234,567" becomes
        // "1234567". A null argument throws.
        StringTokenizer tokenizer = new StringTokenizer (number, ",");
        StringBuffer sb = new StringBuffer();
        while (tokenizer.hasMoreTokens())
        {
        	sb.append(tokenizer.nextToken());
        }
        
        return sb.toString();
    } //stripCommaSeparator()
    
    
    
    
    /**
     * This method reads the data persistor to retrieve the last time the 
     * data base was polled ie. the last time backup, restore or duplicate job
     * was polled. The long value holds the number of milli seconds since 00:00:00 GMT, Jan 1, 1970
     *
     * @param datFileName the dat file name
     *
     * @return a long value which is the last time the data base was polled in milli seconds  
     */
    public static long getLastDBPollTime (String datFileName)
    {
        String logPrefix = "BUEXECUtil.getLastDBPollTime()->";
        
        long lastDBPollTime = 0L;
        DataPersistor dp = null;
       
        try
        {
            dp = Module.getPersistorProvider().getDataPersistor(datFileName);
            
            // A persistor with nothing stored returns 0, so the first poll covers everything from
            // the epoch onward.
            if (dp.getSize() > 0)
            {
                lastDBPollTime = dp.readLong();
            }    
        }
        catch (Exception e)
        {
            m_Logger.error(logPrefix + " Exception caught");
            m_Logger.error (e);
        }    
        finally
        {
            if (dp != null)
            {
                dp.close();
            }
        }
        
        return lastDBPollTime;
    } //getLastDBPollTime()

  

  /**
   * This method writes the last time the database was polled (either backup, restore or duplicate of a job) so that
   * these database transactions can be polled the next time. 
   *
   * @param lastDBPollTime the last poll time in milli seconds
   * @param datFileName the dat file name
   */
    public static void setLastDBPollTime (long lastDBPollTime, String datFileName)
    {
       String logPrefix = "BUEXECUtil.setLastDBPollTime()->";
       DataPersistor dp = null;
       
       try
       {
           dp = Module.getPersistorProvider().getDataPersistor(datFileName);
           
           if (dp.getSize() > 0)
           {
               // The old value is deleted first so that writeLong stores a single value, which
               // readLong then reads back from the start.
               dp.delete();
           }
           
           dp.writeLong(lastDBPollTime);
       }
       catch (Exception e)
       {
           m_Logger.error(logPrefix + " Exception caught");
           m_Logger.error (e);
       }
       finally
       {
          if (dp != null)
          {
              dp.close();
          }
       }

   } //setLastDBPollTime()

}
