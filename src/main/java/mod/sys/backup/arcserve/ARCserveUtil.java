package mod.sys.backup.arcserve;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.Persistor;
import com.tektools.kernel.persist.text.TextPersistor;
import com.tektools.utils.StringUtils;
import com.tektools.utils.os.OSUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.TTDateFormatError;

import org.apache.log4j.Logger;

/**
 * Utility class .
 */
public class ARCserveUtil implements ArcServeConstants{

    /** singleton instance */
    public static ARCserveUtil instance = null;
    public static  Process find = null;
    /** BrightStor Activity file name */
    public static final String AS_ACTIVITY_DAT = "Arcserve.dat";
     public static final String AS_NW_ACTIVITY_DAT = "ARCH$SVR.dat";
    private static Logger m_Logger = Logger.getLogger(ARCserveUtil.class.getName());
    private static final NumberFormat m_Nf =
        NumberFormat.getNumberInstance(Locale.getDefault());
    private static final ParsePosition m_ParsePosition = new ParsePosition(0);
    private static final String CN = "ARCserveUtil";

     /**
     * Finds and returns a list of job log files given the folder where they reside.
     *
     * @param string dir The directory containing the back up logs.
     * @return An ArrayList containing a list of all the job log files
     */
    static ArrayList getJobDatFiles( final String dir) {
         // Get all the .dat files matching identifier in the log file directory
         ArrayList datFiles = getDatFiles(dir);

         // An empty list is returned unchanged, so callers always get a list and never null.
         if (datFiles.isEmpty()) {
             return datFiles;
         }
         // Remove BrightStor activity files from the list of .dat files
         for (int i = 0; i < datFiles.size(); i++) {
             String datFile = (String) datFiles.get(i);
             // The platform decides which activity file name is excluded. On NetWare it is
             // AS_NW_ACTIVITY_DAT; everywhere else it is AS_ACTIVITY_DAT.
             if(OSUtils.isOSType("netware")){
                  if(datFile.compareTo(AS_NW_ACTIVITY_DAT) == 0){
                    datFiles.remove(i);
                    return datFiles;
                  }
             }else{
                  if (datFile.compareTo(AS_ACTIVITY_DAT) == 0){
                    datFiles.remove(i);
                    return datFiles;
                  }
             }     
         }
         return datFiles;
     }
 
     /**
      * Gets all .dat files in the source directory matching the identifier
      *
      * @param String     dir the Source directory
      * @return java.util.ArrayList - an array of logs file
      */
     static ArrayList getDatFiles(java.lang.String dir) {
         // The list starts empty. If neither platform check matches, persistors stays null and
         // this empty list is returned.
         ArrayList datFiles = new ArrayList();
         List persistors = null;
         // The identifier pattern depends on the OS. If both checks were true, the Windows pattern
         // would win because it is assigned last.
         if (OSUtils.isOSType("netware")) {
            persistors =  Module.getPersistorProvider().getDataPersistors("0.*");
         }
         if (OSUtils.isOSType("win")) {
             persistors =  Module.getPersistorProvider().getDataPersistors("J.*"); 
         }
         if (persistors != null) {
             for (Iterator iter = persistors.iterator(); iter.hasNext();) {
                 Persistor persistor = (Persistor)iter.next();
                 String prefix = persistor.getIdentifier();
                 if((prefix.indexOf(AS_NW_ACTIVITY_DAT) == -1)&&(prefix.indexOf(AS_ACTIVITY_DAT) == -1))
                     datFiles.add(persistor.getIdentifier());
             }
         }
         return datFiles;
     }

    /**
     * Writes the timestamp of the most recent job to Bright Stor Activity.dat file
     *
     * @param long     maxJobModTime The time stamp of the most recent modified
     *                 modified job log file.
     * @param String     outputDir  the output directory where Bright Stor Activity.dat
     *                 is stored.
     */
    public static void setActivityTxtFile(long maxJobModTime, String outputDir) {

        // Any failure is logged and swallowed, so the caller cannot tell whether the timestamp was
        // stored.
        try {

            TextPersistor ps = Module.getPersistorProvider().getTextPersistor("BrightStor");
            ps.write(new Long(maxJobModTime).toString());
            ps.close();
        } catch (Exception e) {
            m_Logger.info("ARCserveUtil.setActivityTxtFile() Exception caught");
            m_Logger.error(e);
        }
    }

  
    /**
     * Gets the timestamp of the most recent job from Bright Stor Activity.dat file
     * 
     * @param String     outputDir  the output directory where Bright Stor Activity.dat
     *                 is stored.
     * @return long   the timestamp of the most recent job
     */
    public static long getActivityTxtFile(String outputDir) {

        m_Logger.debug("ARCserveUtil.getActivityDatFile()....");
        TextPersistor ps = null;
        // 0 is returned when the store is empty or when reading or parsing fails, so callers see
        // "no previous job" in those cases.
        long lastModTime = 0;

        try {
            ps =  Module.getPersistorProvider().getTextPersistor("BrightStor");

            // The size is checked first so that an empty store is not handed to Long.parseLong.
            if (ps.getSize() > 0) {
                lastModTime = Long.parseLong((String)ps.read());
            }           
            ps.close();
        } catch (Exception e) {
            m_Logger.info(
                "ARCserveUtil.getActivityTxtFile(). Exeception caught");
            m_Logger.error(e);
        } finally {
            if (ps != null) {
                ps.close();
            }
        }

        m_Logger.debug("ARCserveUtil.getActivityDatFile() lastModTime: " + lastModTime);

        return lastModTime;
    }

    /**
     *  getCurrentYear- returns the current year.
     */
    public static int getCurrentYear() {

        Calendar calen = null;
        java.util.Date dat = null;
        long timeNow;
        calen = Calendar.getInstance();

        timeNow = System.currentTimeMillis();

        dat = new java.util.Date(timeNow);

        calen.setTime(dat);

        int year = calen.get(Calendar.YEAR);

        return year;
    }

    /*
     *  getFieldFromString - returns  the field specified from the input String.
     */
    public static String getFieldFromString(String line, int fieldNum) {

        // Fields are counted from 1. "NA" is returned when the line has fewer than fieldNum
        // tokens.
        String retField = "NA";

        StringTokenizer st = new StringTokenizer(line);

        if (st.countTokens() >= fieldNum) {

            for (int i = 1; i < fieldNum + 1; i++) {
                retField = st.nextToken();

                if (i == fieldNum) {
                    break;
                }
            }
        }

        // Everything from the first '.' onward is cut off, so "12.5" becomes "12". The default
        // "NA" has no dot and passes through unchanged.
        if (retField.indexOf(".") != -1) {
            retField = retField.substring(0, retField.indexOf("."));
        }

        return retField;
    }

    /** Gets a particular token from the given input  String*/
    public static String getTokenFromString(String line, int fieldNum) {

        // This is the same 1-based token lookup as getFieldFromString, but the token is returned
        // whole, with any dots kept.
        String retField = "NA";
        StringTokenizer st = new StringTokenizer(line);

        if (st.countTokens() >= fieldNum) {

            for (int i = 1; i < fieldNum + 1; i++) {
                retField = st.nextToken();
                if (i == fieldNum) {
                    break;
                }
            }
        }

        return retField;
    }

    /**
     * Determines if the given input string has the check count of fields.
     * @param  line - Input string
     * @param count - The number of fields to be checked for.
     * @return boolean -True if the string has count number of fields.
     *                 False otherwise
     */
    public static boolean stringHasCountFields(String line, int count) {

        // The check is "at least count" tokens, not exactly count. Tokens are split on whitespace.
        StringTokenizer st = new StringTokenizer(line);

        if (st.countTokens() >= count) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the time in milliseconds for a given date string
     * @param String startTime - Input time string
     * @param String dateFormat - The date format the time string is expected in
     * @return String - Time in milliseconds against the time given in the
     *               input string
     */
    public static String reformatStartTime(String startTime,
                                           String dateFormat) {

        SimpleDateFormat format = null;
        boolean isMeridianPresent = false;
        // The meridian flag matches AM/PM in upper or lower case anywhere in the string. It
        // decides between the 12-hour pattern with "a" and the pattern without it.
        if((startTime.indexOf("AM") != -1) || 
           (startTime.indexOf("PM") != -1) || 
           (startTime.indexOf("am") != -1) ||
            (startTime.indexOf("pm") != -1))
              isMeridianPresent = true;
        
        // For MM/dd/yy, the "at" form is tried first, then the number of ':'-separated pieces
        // picks between an hh:mm:ss pattern and an hh:mm pattern. Each is combined with the
        // meridian flag.
        if (dateFormat.equalsIgnoreCase("MM/dd/yy")) {
            if (startTime.indexOf("at") != -1) {
                format = new SimpleDateFormat("MM/dd/yy 'at' hh:mm a");
            }else if((StringUtils.getNumberOfTokens(startTime,":") == 3) && 
                     (!isMeridianPresent)){  
              format = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            }else if((StringUtils.getNumberOfTokens(startTime,":") == 3) && isMeridianPresent){
               format = new SimpleDateFormat("MM/dd/yy hh:mm:ss a");
            }else if((StringUtils.getNumberOfTokens(startTime,":") == 2) && isMeridianPresent){
               format = new SimpleDateFormat("MM/dd/yy hh:mm a");
            }else if((StringUtils.getNumberOfTokens(startTime,":") == 2) && !isMeridianPresent){
               format = new SimpleDateFormat("MM/dd/yy HH:mm");
            }
        } else if (dateFormat.equalsIgnoreCase("dd/MM/yy")) {
            // In the dd/MM/yy branch the meridian check comes before the "at" check, so a string
            // with both is parsed without the literal 'at'.
            if(isMeridianPresent)
                 format = new SimpleDateFormat("dd/MM/yy hh:mm a");
            else if (startTime.indexOf("at") != -1)
                format = new SimpleDateFormat("dd/MM/yy 'at' HH:mm");
            else
                format = new SimpleDateFormat("dd/MM/yy HH:mm");

        } else if (dateFormat.equalsIgnoreCase("yy/MM/dd")) {

            if ((startTime.indexOf("AM") != -1) ||
                (startTime.indexOf("PM") != -1) ||
                (startTime.indexOf("am") != -1) ||
                (startTime.indexOf("pm") != -1)) {
                format = new SimpleDateFormat("yy/MM/dd hh:mm a");
            } else if (startTime.indexOf("at") != -1) {
                format = new SimpleDateFormat("yy/MM/dd 'at' HH:mm");
            } else {
                format = new SimpleDateFormat("yy/MM/dd HH:mm");
            }
        }

        try {

            Date date = format.parse(startTime);

            long time = date.getTime();

             // A parsed time later than now is treated as a day/month mix-up, and the same string
             // is parsed again with the day and month swapped, except for yy/MM/dd, which has no
             // swapped form. If that is still in the future, a
             // trap is sent and a TTDateFormatError is thrown.
             if(time > System.currentTimeMillis() ){
            // Check for what results you get assuming it's in a different format 
            // e.g was MM/dd/yy, assume dd/MM/yy  

              if (!dateFormat.equalsIgnoreCase("yy/MM/dd"))
                  time = reArrangedStartTime(startTime, dateFormat, isMeridianPresent);
              if(time > System.currentTimeMillis() ){                  
                   BackupUtil.sendDateFormatErrorTrap();
                   throw new TTDateFormatError("Invalid reArrangedStartTime job log time: " + startTime + " current time: " + new Date(System.currentTimeMillis()).toString());
              } 
            }    
            // The result is epoch milliseconds as a decimal string.
            return Long.toString(time);

        } catch (ParseException pe) {

            // ParseException is turned into the unchecked TTDateFormatError, so callers only need
            // to handle one error type.
            throw new TTDateFormatError(
                "Invalid dateformat: " +
                pe);
        }
    }


    /**
     * Parses the start time with day and month swapped relative to the given date format.
     */
    public static long reArrangedStartTime(String startTime,String dateFormat, boolean isMeridianPresent) throws ParseException{

    long time = 0;
    SimpleDateFormat format = null;  
     // The patterns mirror those in reformatStartTime, with dd and MM swapped. Only the MM/dd/yy
     // and dd/MM/yy formats have a swapped form here.
     if (dateFormat.equalsIgnoreCase("MM/dd/yy")) {
        if (startTime.indexOf("at") != -1) {
             format = new SimpleDateFormat("dd/MM/yy 'at' hh:mm a");
        }else if((StringUtils.getNumberOfTokens(startTime,":") == 3) && 
                 (!isMeridianPresent)){  
               format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        }else if((StringUtils.getNumberOfTokens(startTime,":") == 3) && isMeridianPresent){
           format = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");
        }else if((StringUtils.getNumberOfTokens(startTime,":") == 2) && isMeridianPresent){
           format = new SimpleDateFormat("dd/MM/yy hh:mm a");
        }else if((StringUtils.getNumberOfTokens(startTime,":") == 2) && !isMeridianPresent){
           format = new SimpleDateFormat("dd/MM/yy HH:mm");
        }
     } else if (dateFormat.equalsIgnoreCase("dd/MM/yy")) {
         if(isMeridianPresent)
              format = new SimpleDateFormat("MM/dd/yy hh:mm a");
         else if (startTime.indexOf("at") != -1)
            format = new SimpleDateFormat("MM/dd/yy 'at' HH:mm");
         else
            format = new SimpleDateFormat("MM/dd/yy HH:mm");
     }                                                    
     try {
           Date date = format.parse(startTime);
           time = date.getTime();
            return time;
         } catch (ParseException pe) {
             throw new TTDateFormatError(
                 "Invalid dateformat  as reArrangedStartTime : " +
                 pe);   
            }

     }


    /**
     * Parses the start time using the configured CA date/time format.
     */
    public static String reformatCaDateTime(String startTime) {
        SimpleDateFormat dateFormat = null;
        try {
            // The pattern comes from ArcServe.getArcCaDateTimeFormat() each time this is called.
            // Here a future time is rejected right away; no swapped retry is attempted.
            dateFormat = new SimpleDateFormat(ArcServe.getArcCaDateTimeFormat());
            Date date = dateFormat.parse(startTime);
            long time = date.getTime();
            if(time > System.currentTimeMillis() ){
                                                  
                   BackupUtil.sendDateFormatErrorTrap();
                   throw new TTDateFormatError
                   ("Invalid CA dateformat job log time: " + startTime + " current time: " + new Date(System.currentTimeMillis()).toString());
              }    
            return Long.toString(time);
        } catch (ParseException pe) {
            throw new TTDateFormatError(
                "Invalid dateformat: " +
                pe);
        }
    }

    /**
    * This method extract the client name and its associated IP address if available. Distinct format found is
    * client_name(IP_address). Once extracted, it returns the client name and the client IP address as an array in a List.
    */
    public static ArrayList extractClientNameIPAddress(String client){
        // The list holds [name, ip] when an IP is found and [name] otherwise. It is empty when
        // client is null or "".
        ArrayList clientNameIP = new ArrayList();
        String clientIP = "";
        
        if(client != null && client.length() > 0){ 
            String orgClient = client;
                // format is <client name>(<client IP>)
                if(client.indexOf("(") >= 0 && client.indexOf(")") >= 0){
                   int firstbracket = client.lastIndexOf("(");
                   int lastbracket = client.lastIndexOf(")");
                   client = orgClient.substring(0, firstbracket).trim();
                   clientIP = orgClient.substring(firstbracket + 1, lastbracket).trim();
                // format is <client name>\...
                }else if(client.indexOf("\\") >= 0){
               // Only the part before the first backslash is kept as the name. No IP is taken from
               // this form.
               StringTokenizer tokenizer = new StringTokenizer(client, "\\\\");
               client = tokenizer.nextToken().trim();
                }

               // Remove any extra brackets from the client name in case of the paranthesis is not correctly placed.
               if(client.indexOf("(") >= 0){              
                   int firstbracket = client.lastIndexOf("(");
                   client = client.substring(0, firstbracket).trim();
               }else if(client.indexOf(")") >= 0){              
                   int lastbracket = client.lastIndexOf(")");
                   client = client.substring(0, lastbracket).trim();
               }  
               
               // Remove leading @ sign.
               if(client.indexOf("@") >= 0){
                        client = client.substring(1, client.length()).trim();
               }  
             
               if(!(clientIP.equals(""))){
                   clientNameIP.add(client);  
                   clientNameIP.add(clientIP);                  
               }else{
                   clientNameIP.add(client);                 
               }
           }  
         
           return clientNameIP;
    }
    
    
   /**
    * The list must be non-empty; get(0) is called on it. With two entries the IP from the log is
    * used directly. Otherwise BackupUtil.appendClientIP supplies the "#tt#" form.
    */
   public static String getClientNameAppendedWithIP(List clientNameAndIP){
           String clientNameWithIP = "";
           String clientName = "";
           String clientIP = "";
           // We have both client name and IP in the format <client_name#tt#client_IP>
           if(clientNameAndIP.size() == 2){
               // get the clientName and IP and append them together in the format <client_name#tt#client_IP>.
               clientName = (String)clientNameAndIP.get(0);
               clientIP = (String)clientNameAndIP.get(1);
               clientNameWithIP = clientName + "#tt#" + clientIP;
               m_Logger.debug("ARCserveUtil.getClientNameAppendWithIP() session exceptions: ClientNameWithIP-->" + clientNameWithIP);
           }else{            
               clientName = (String)clientNameAndIP.get(0);
               clientNameWithIP = BackupUtil.appendClientIP(clientName);
               m_Logger.debug("ARCserveUtil.getClientNameAppendWithIP()(appendClientIP()) ClientNameWithIP-->" + clientNameWithIP);
           }            
           return clientNameWithIP;
   }
   /**
    * Gets the elapsed time given the ARCServer elapsed time which is in hour, minute
    * and seconds.
    * @param time elapsed time in the format - 1h 2m 3s.\
    * @return elapsed time in milliseconds
    */
    public static String convertElapsedTime(String etime) {

        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        int index;
        long totalTime;

        // Each unit is optional, but the order must be h, then m, then s, because each match cuts
        // the string after its unit letter. For example, "1h 2m 3s" gives (3600 + 120 + 3) * 1000
        // = "3723000".
        index = etime.indexOf('h');

        if (index != -1) {
            hours = Integer.parseInt(etime.substring(0, index));
            etime = etime.substring(index + 1).trim();
        }

        index = etime.indexOf('m');

        if (index != -1) {
            minutes = Integer.parseInt(etime.substring(0, index));
            etime = etime.substring(index + 1).trim();
        }

        index = etime.indexOf('s');

        if (index != -1) {
            seconds = Integer.parseInt(etime.substring(0, index));
        }

        // The product is computed in int before it is widened to long. Totals above
        // Integer.MAX_VALUE milliseconds, about 596 hours, wrap around.
        totalTime = ((hours * 3600) + (minutes * 60) + seconds) * 1000;

        return Long.toString(totalTime);
    }

    /**
     * Finds the backup type of the ARCserver  Log. This can be one of the 
     * three types - Full, Incremental and Differential.
     * @param backupTypeString Input string from the Log which needs to be interpreted for
     * the backup type
     * @return a string indicating the backup type
     *
     */
    public static String interpretBackupType(String backupTypeString) {

        String retVal = "N/A";

        // "Full" is tested first, so a string containing both "Full" and "Incr" is reported as
        // Full. "Incr" also covers "Incremental", and "Diff" covers "Differential".
        if (backupTypeString.indexOf("Full") != -1) {
            retVal = "Full";
        } else if ((backupTypeString.indexOf("Incremental") != -1) ||
                   (backupTypeString.indexOf("Incr") != -1)) {
            retVal = "Incr";
        } else if ((backupTypeString.indexOf("Differential") != -1) ||
                   (backupTypeString.indexOf("Diff") != -1)) {
            retVal = "Diff";
        }

        return retVal;
    }

    /**
     * Removes any comma ("," separators in the number
     * @param String number - Input string to be stripped of comma separators
     * @return String - String without comma separators
     */
    public static String stripCommaSeparator(String number) {

        // Commas are dropped wherever they appear. For example, "1,234,567" becomes "1234567".
        StringTokenizer tokenizer = new StringTokenizer(number, ",");
        StringBuffer sb = new StringBuffer();

        while (tokenizer.hasMoreTokens()) {
            sb.append(tokenizer.nextToken());
        }

        return sb.toString();
    }


    /**
    *   Gets the size in MB.
    *   @param size - String containing the size in some units like MB/KB/bytes etc.
    *   return String - size in MB.
   */
    static String getMBSize(String size) {

        // "MB" and "KB" must be tested before the bare "B", because "B" also matches inside them.
        // For example, "2048 KB" gives 2048 / 1024 = "2.0".
        int unitIndex = size.indexOf("MB");

        if (unitIndex != -1) {

            String mbSize = size.substring(0, unitIndex).trim();

            mbSize = removeLocaleSpecificFormatting(mbSize);

            return mbSize;
        }

        unitIndex = size.indexOf("KB");

        if (unitIndex != -1) {

            String kbSize = size.substring(0, unitIndex).trim();

            kbSize = removeLocaleSpecificFormatting(kbSize);

            float mbValue = new Float(kbSize).floatValue() / (1024);

            return Float.toString(mbValue);
        }

        unitIndex = size.indexOf("B");

        if (unitIndex != -1) { // Size in bytes

            String bSize = size.substring(0, unitIndex).trim();

            bSize = removeLocaleSpecificFormatting(bSize);

            float mbValue = new Float(bSize).floatValue() / (1024 * 1024);

            return Float.toString(mbValue);
        }

        // "0" is returned when no unit is present at all.
        return "0";
    }

  
    /**
     * Extracts the client name and IP address.
     * @param  clientStr  client name and IP address extracted out of individual client log details. 
     * @return clientNameWithIP client name and IP address as a single string.
     */
    static String getClientNameWithIP(String clientStr) {
        String clientNameWithIP = "";               
        String clientIP="";
        String clientName = "";
        
        // With a '(' present, the IP is taken between the brackets, and anything after a ':' is
        // dropped. Without one, the whole string is the name and BackupUtil.appendClientIP is
        // used.
        if (clientStr.indexOf("(") != -1) {

                clientName = clientStr.substring(0, clientStr.indexOf("(")).trim();
      
                clientIP = clientStr.substring(clientStr.indexOf("(") + 1, 
                                 clientStr.indexOf(")")).trim();
                
                // In case the client ip has more parts ... ignore them 
                if(clientIP.indexOf(":") != -1)
                   // client_ip(port#:session#)
                    clientIP = clientIP.substring(0,clientIP.indexOf(":"));
                
               
          }else{
           clientName = clientStr;
          }               

        if(!(clientIP.equals(""))){
            clientNameWithIP = clientName + "#tt#" + clientIP; 
        }else 
            clientNameWithIP = BackupUtil.appendClientIP(clientName);      
            
        return clientNameWithIP;    
      
    }


    /**
     * Parses a locale formatted number and returns it without the locale formatting;
     * returns "0" if the whole string cannot be parsed.
     */
    static String removeLocaleSpecificFormatting(String number) {

        final String FUNC =  "removeLocaleSpecificFormatting():";

        // "0" is the result whenever the input is not entirely a number in the default locale.
        String retVal = "0";    //Default Value

        // The ParsePosition is shared static state. It must be reset here, because the previous
        // call leaves its index at the end of that call's input.
        m_ParsePosition.setIndex(0);
        try {

            Number n = m_Nf.parse(number, m_ParsePosition);
            // A partial parse counts as a failure. For example, "12abc" stops at index 2, which is
            // not its length of 5, so "0" is returned.
            if (number.length() != m_ParsePosition.getIndex() || n == null) {
                throw new ParseException(CN + "." + FUNC + 
                " Exception when parsing number " + number + " due to string length (" + number.length() + ") "
                + "and ParsePosition index (" + m_ParsePosition.getIndex() + ") mismatch ", 
                number.length());
            }

            retVal = m_Nf.parse(number).toString();

        } catch(ParseException pe) {
        
            m_Logger.error(CN + "." + FUNC + " Exception caught when parsing " +  number, pe);
           retVal = "0"; // Parse Error defaulting to 0    
           
           // The error is passed to Module after logging, while the method itself still returns
           // "0".
           Module.redirectException(pe); 
            
        }
        return retVal;
    }
}
