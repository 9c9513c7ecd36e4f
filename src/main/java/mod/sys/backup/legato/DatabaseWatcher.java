/*
 * Gathers disk-space figures for the volume holding the Legato install directory, plus media and
 * index database sizes, into a LegatoMediaDatabaseInfo. getMountPoint resolves that volume first:
 * the drive prefix on Windows, or the text before '(' in df output on Unix. collectInfo then takes
 * totals from an external ttDiskUsage program on Windows or from DFHandler on Unix, as a Data
 * object whose values it copies into float fields. Exceptions reaching its outer handlers make it
 * return null; a failed read of the program's output only leaves the sizes unset.
 */
package mod.sys.backup.legato;

import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;
import com.tektools.utils.os.OSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.DFHandler;
import mod.sys.backup.util.Data;
import mod.sys.backup.util.TimeoutInputStream;

import org.apache.log4j.Logger;

public class DatabaseWatcher implements DbFieldNames {
    private static Logger m_logger = Logger.getLogger(DatabaseWatcher.class
            .getName());
    /**
     * Appended to the module directory to form the Windows command; exec(String) splits on
     * whitespace, so the trailing space adds no argument.
     */
    public static final String IOSTAT = "ttDiskUsage ";
    private LegatoMediaDBSize legatoMediaDBSize_;
    private DFHandler dfHandler_;
 
    public static LegatoMediaDatabaseInfo collectInfo() {
        try {
            LegatoMediaDatabaseInfo databaseInfo_ = new LegatoMediaDatabaseInfo();
            // mp can be null or empty; on Windows equalsIgnoreCase(null) is false so no line
            // matches, and on Unix the length check skips DFHandler.
            String mp=getMountPoint(LegatoAgent.getLegatoInstallDir());
            databaseInfo_.name_ =  mp;
            // Stays null unless a source matches, and then the database sizes below are not
            // computed either, leaving only name_ set.
            Data data=null;
            if(OSUtils.isOSType("win")){
                Process iostat = null;
                InputStream is = null;
                TimeoutInputStream tis = null;
                InputStreamReader reader = null;
                BufferedReader br = null;

                try {
                    iostat = Runtime.getRuntime().exec(Module.getPath().getPath() +File.separator+IOSTAT);
                    is = iostat.getInputStream();
                    // wrap this inputStream so that an inputStream.read() will
                    // timeout
                    // after 10 seconds
                    tis = new TimeoutInputStream(is, 10000L);
                    reader = new InputStreamReader(tis);
                    br = new BufferedReader(reader);
                    for (String line; (line = br.readLine()) != null;) {
                        System.out.println(line);
                        /*Assuming that the output of ttDiskusage is in the following format
                        HARCP,220710,208265
                        H,601246,280477*/
                        StringTokenizer st = new StringTokenizer(line,",");
                        // Lines are expected as name,total,free, so total is read before free; a
                        // line with fewer fields throws, and the whole loop ends in the catch.
                        String mountPoint = st.nextToken();
                        //Find the mount point corresponding to the legato mm home
                        if(mountPoint.equalsIgnoreCase(mp)) {                            
                            //Match found so get the total avail space and free space on HD  
                            double totalMB = new Double(st.nextToken()).doubleValue();
                            double freeMB = new Double(st.nextToken()).doubleValue();
                            // For a matching line X,1000,250 this gives totalMB 1000 and freeMB
                            // 250; break keeps the first match and stops reading.
                            data = buildDataObject(mountPoint,totalMB, freeMB);
                            break;
                        }
                    }// for
                    
                } catch (Exception exception) {
                    // A line with too few fields or a non-numeric size ends the loop here before
                    // data is assigned, so the info is still returned with only name_ set.
                    m_logger.error(exception);
                } finally {
                    // Each close has its own try so one failure does not skip the rest; the
                    // process is destroyed last in case the program has not exited.
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException ioe) {
                    }
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException ioe) {
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException ioe) {
                    }

                    if (iostat != null) {
                        iostat.destroy();
                    }

                }
            }//isOSType(win)
            
            else if(OSUtils.isOSUnix()) {
                if(mp!=null && mp.length() > 0) {
                    data = DFHandler.getDFHandler().gatherUsageData(mp);                    
                }
            }
            
            if(data!=null) {
                Double doubleObj = null;
                // A key is copied only when getData returns non-null, so an absent value leaves
                // its field at the default.
                if ((doubleObj = (Double) data.getData("TotalMB")) != null) {
                    databaseInfo_.diskspaceMb_ = doubleObj.floatValue();
                }
                if ((doubleObj = (Double) data.getData("FreeMB")) != null) {
                    databaseInfo_.freeDiskspaceMb_ = doubleObj.floatValue();
                }
                if ((doubleObj = (Double) data.getData("AvailMB")) != null) {
                    databaseInfo_.availablSpaceMb_ = doubleObj.floatValue();
                }                
                // The 1024f*1024f divisor converts to megabytes with float division, so fractions
                // survive: 1572864 gives 1.5.
                databaseInfo_.mediaDatabaseMb_ = LegatoMediaDBSize.getMMDBSize()/(1024f*1024f);
                databaseInfo_.indexDatabaseMb_ = LegatoMediaDBSize.getIndexDBSize()/(1024f*1024f);
            }            
            return databaseInfo_;
        } catch (ConfigurationException exception) {
            m_logger.error(exception);
            BackupUtil
                    .sendBackupModuleDeviceStatusTrap("DatabaseWatcher.collectInfo() ConfigurationException caught");
            
        }catch (Exception e){
            m_logger.error(e);
        }
 
        return null;
    }

    /**
     * On Windows returns the text before the first colon plus a colon and backslash, so e:\legato\
     * gives e:\, or null without a colon. On Unix returns the trimmed df output before its first
     * '(', an empty string if there is none, or null after an IOException; other OS types give
     * null.
     */
    public static String getMountPoint(String directory) {
        if(OSUtils.isOSType("win")) {
            //Assuming that the disc name from where legato is installed
            // Can be c:\Programs\Legato\Client\bin , e:\legato\
            //Get the disc name and return it
            
            if(directory.indexOf(':') != -1) {
                int posi = directory.indexOf(':');
                String discStr = directory.substring(0,posi) + ":\\";
                 return discStr;
            }
        }
        else if(OSUtils.isOSUnix()) {
            String cmd = "df "+directory;
            String diskStr = null;
            Runtime runtime = null;
            Process process = null;
            InputStream is = null;
            StringBuffer sb = null;
            try {
                runtime = Runtime.getRuntime();
                System.out.println(cmd);
                process = runtime.exec(cmd);                
                is = process.getInputStream();
                sb = new StringBuffer(); 
        
                char c = (char) 0xFFFF;
       
                // read() returns -1 at end of stream, which cast to char is 0xFFFF, so the loop
                // stops there; each byte is appended as one char without charset decoding.
                while ((c = (char) is.read()) != (char) 0xFFFF)
                    sb.append(c);
                String str = sb.toString();
                System.out.println(str);
                //Parsing the output string
                diskStr="";
                // For output starting /export (/dev/dsk/x) the result is /export.
                if(str.indexOf('(')!=-1){
                    diskStr= str.substring(0,str.indexOf('('));
                    diskStr = diskStr.trim();
                }
                return diskStr;
            } catch (IOException exception) {
                m_logger.error(exception);
                BackupUtil.sendBackupModuleDeviceStatusTrap("DatabaseWatcher.getMountPoint() IOException caught");
            }finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
                if (process != null) {
                    process.destroy();
                }
            }            
        }
        return null;

    }
    
    /**
     * Build a Data object from one line of results and return it to the caller.
     * @param mountPoint String mount point name
     * @param totalMB double Total disk space
     * @param freeMB double Total avail dis space
     * @return Resulting Data object from a single line of results.
     */
    protected static Data buildDataObject( String mountPoint, double totalMB, double freeMB ) {
        
        // Keys match the names collectInfo reads back; no AvailMB is added, so on Windows
        // availablSpaceMb_ stays unset.
        Data data = new Data( mountPoint );
        data.addData( "FreeMB", new Double( freeMB ) );
        data.addData( "TotalMB", new Double( totalMB ) );
        
        return data;
    }

    public static void main(String[] args) throws Exception {
    
    }

}
