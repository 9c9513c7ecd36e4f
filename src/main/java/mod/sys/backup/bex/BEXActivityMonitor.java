/*
 * Runs a background thread whose cycles query the backup scheduler through the syncui utility for
 * jobs between the stored start date and today. Each output line becomes a job passed to the
 * inherited addBEXJob or a waiting-job entry, and then the inherited parseJobs processes the jobs
 * and any waiting jobs are written out. Each cycle builds a new waiting-jobs map before the
 * command runs, because output parsing writes into it. On Windows the query is a batch file fed
 * from a command file, and elsewhere a shell here-document. stopBackupExp ends both the loop and
 * the inherited purge timer.
 */
package mod.sys.backup.bex;

import com.tektools.kernel.Module;
import com.tektools.utils.ExternalCommand;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.Cmd_Hostname;

import org.apache.log4j.Logger;

/**
 * BEXActivityMonitor class will execute sync ui utility and use the
 * results to update the job descriptors
 */
public class BEXActivityMonitor
   extends AbstractJobScheduleStatus implements Runnable {

      private String m_bexSyncuiDir;
      private String m_hostname;
      private String m_startDay;
      private String m_endDay;
      /**
       * Sleep between cycles in ms; the constructor overwrites it from configuration.
       */
      private long   m_realtimeInterval = 300000; //5 mins
      /**
       * Loop flag that stopBackupExp clears; the interrupt sent with it ends a sleep already in
       * progress.
       */
      private boolean m_DoRun = true;

      /**
       * The running collection thread; run sets it to null on exit, so stopBackupExp interrupts
       * only while it is set.
       */
      private Thread m_ThreadRef = null;

      /**
       * Value returned by the previous alive-trap call, passed into the next one.
       */
      private long timeOfLastBUNotification=0l;

      private static final String CN = "BEXActivityMonitor";

      private Logger m_Logger = Logger.getLogger( BEXActivityMonitor.class.getName() );

      /**
       * The superclass constructor has already started the purge timer before these fields are
       * read.
       */
      public BEXActivityMonitor() {

         m_bexSyncuiDir = Bex.getBexSyncuiDir();
         m_hostname = Bex.getBexHostname();
         m_realtimeInterval = Bex.getRealTimeCollectionFreq();

         // The thread starts after the directory, hostname and interval fields above are set, so
         // its first pass sees them.
         m_ThreadRef = new Thread( this, CN );
         m_ThreadRef.start();
      }


      /**
       * Calls readDat and getCurrentDate for the date range used
       *  in the sync utility. Waiting jobs are collected in a
       *  hash map for writing out to an html.
       */

      public void run() {

         String logPrefix = CN+".run()->";

         try {

            // Rebinding to the running thread keeps the interrupt checks in this loop and in
            // executeSyncuiScript aimed at the right thread.
            m_ThreadRef = Thread.currentThread();

            while ( m_DoRun && !m_ThreadRef.isInterrupted() )
            {
               timeOfLastBUNotification=BackupUtil.sendBackupMonitorAliveTrap(timeOfLastBUNotification);

               // The start comes from the persisted schedule or the look-back default, and the end
               // is today, both as yyyy,mm,dd.
               m_startDay = readDat();
               m_endDay = getCurrentDate();

               // extractJobInfo adds to this map while the command output is read, so it must
               // exist before executeSyncuiScript; waiting jobs therefore show only this cycle's
               // query.
               m_waitingJobs = new HashMap();

               // Get hostname with native call, if no name
               if(m_hostname == null || m_hostname.length() == 0 || m_hostname.equals("null")){
                 Cmd_Hostname cmHost = new Cmd_Hostname();
                 m_hostname= cmHost.getHostname();
               }

               m_Logger.info("m_hostname: "+m_hostname+" m_startDay: "+m_startDay+": m_endDay: "+m_endDay);

               executeSyncuiScript();

               // Jobs added from this cycle's command output are parsed in the same cycle.
               parseJobs();

               if (m_waitingJobs.size() > 0) {
                  writeWaitingJobs(m_waitingJobs);
               }

               m_Logger.info( logPrefix + "Thread about to sleep");
               try {
                  Thread.sleep( m_realtimeInterval );
               }
               catch(InterruptedException ie){
                  m_Logger.info( logPrefix + "Thread interrupted while sleeping: " + ie.toString() );
                  Thread.currentThread().interrupt();
                  break;
               }
               catch( Exception e ){
                  m_Logger.info( logPrefix + "Exception caught sleeping: "+e.toString() );
               }
               m_Logger.info( logPrefix + "Thread woke up");
            }

            m_ThreadRef = null;
         }
         catch ( Throwable e ){
            m_Logger.warn ( CN + ".run() thread encountered a fatal error: " + e.toString() );
            m_Logger.error( e );
         }
         finally{
            m_ThreadRef = null;
         }
      }


      /**
       * Stops the purge timer first, then clears the loop flag and interrupts the thread so a
       * sleep in progress ends at once.
       */
      public void stopBackupExp(){

        try {
           shutDownJobPurgeTimer();

           m_DoRun = false;
           if(m_ThreadRef !=null) {
            m_ThreadRef.interrupt();
           }
          }

          catch(Exception e){
             m_Logger.info("Exception caught while trying to stop BEX. Mesg: "+e.getMessage());
             m_Logger.error(e);
          }
      }

      /**
       * Generates and executes a script to run the sync ui.
       */
      private void executeSyncuiScript()
      {

         String logPrefix = CN+".executeSyncui():";

         // Skipped while stopping, so no new external command starts after stopBackupExp.
         if ( m_DoRun && !m_ThreadRef.isInterrupted() ){

             File   exeFile = new File(m_bexSyncuiDir, "syncui");
             File   scriptFile = null;
             File   schedFile;
             File   moduleDataDir = Module.getPersistorProvider().getDataDirectory();
             PrintWriter schedWriter = null;
             PrintWriter scriptWriter = null;
             BEXActivityCommand bexActivityCommand = null;
             try
             {
                // On Windows the three commands go into Sched.txt and syncui.bat redirects that
                // file into syncui; quoting the paths keeps any spaces in them intact.
                if(OSUtils.isOSType("win")){
                  schedFile = new File(moduleDataDir, "Sched.txt");
                  schedWriter = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(schedFile)));

                  // expected file contents:
                  // c s,[bsgsystem name],sssched    <- connects new node if necessary
                  // sched list,[start date],[end date]
                  // quit                <- disconnects node
                  schedWriter.println("c s," + m_hostname + "," + "sssched");
                  schedWriter.println("sched list," + m_startDay + "," + m_endDay);
                  schedWriter.println("quit");
                  schedWriter.close();

                  scriptFile = new File(moduleDataDir, "syncui.bat");
                  scriptWriter = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(scriptFile)));

                  scriptWriter.println("\"" + exeFile.getCanonicalPath()
                                       + "\" -s, < \"" + schedFile.getAbsolutePath() + "\" ");
                  scriptWriter.close();

                  bexActivityCommand = new BEXActivityCommand(scriptFile.getCanonicalPath(),
                                                                             null ,
                                                                             getEnvironmentVariables());
                }
                else{
                  // Elsewhere the commands are given as a here-document in syncui.sh, run through
                  // /bin/sh; the <<- form lets the shell strip leading tabs up to EOF.
                  scriptFile = new File(moduleDataDir, "syncui.sh");
                  scriptWriter = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(scriptFile)));
                  scriptWriter.println(exeFile.getCanonicalPath() + " -s, <<-EOF");
                  // expected file contents:
                  // c s,[bsgsystem name],sssched    <- connects new node if necessary
                  // sched list,[start date],[end date]
                  // quit                <- disconnects node
                  // EOF             <- delimiter for end of input to exe
                  scriptWriter.println("c s," + m_hostname + "," + "sssched");
                  scriptWriter.println("sched list," + m_startDay + "," + m_endDay);
                  scriptWriter.println("quit");
                  scriptWriter.println("EOF");
                  scriptWriter.close();

                  bexActivityCommand = new BEXActivityCommand("/bin/sh",
                                                                             new String[]{scriptFile.getCanonicalPath()} ,
                                                                             getEnvironmentVariables());
                }
                // Stderr lines are read too and go through the same parser as stdout; the times
                // taken before and after startExec give the logged duration.
                bexActivityCommand.setReadStderr(true);
                bexActivityCommand.setDetailHidden(true);
                m_Logger.info(logPrefix + " About to execute syncui");
                long start = System.currentTimeMillis();
                bexActivityCommand.startExec("syncui");
                long duration = System.currentTimeMillis() - start;
                m_Logger.info(logPrefix + " syncui took " + duration + " (ms) to complete");
             }
             catch ( IOException e )
             {
                  m_Logger.error("IOException encountered executing syncui", e);
                  BackupUtil.sendBackupModuleDeviceStatusTrap("BEXActivityMonitor.executeSyncuiScript() IOException thrown");
             }
             finally
             {
               // Closing again here covers writers left open when an IOException came before their
               // own close; closing a PrintWriter twice has no effect.
               if (scriptWriter != null){
                 scriptWriter.close();
               }
               if (schedWriter != null){
                 schedWriter.close();
               }	
             }
         }
      } // executeSyncui

      /**
       * An environment entry is passed only on win or sun OS types with a configured value;
       * otherwise null is passed to the command.
       */
      private String[] getEnvironmentVariables(){
        String[] envs = null;

        if((OSUtils.isOSType("win") ||
            OSUtils.isOSType("sun")) &&
            (Bex.getBexSsicmapiEnvVar() != null)){
              envs = new String[] {Bex.getBexSsicmapiEnvVar()};
        }

        return envs;
      }

      private class BEXActivityCommand
      extends ExternalCommand{

         private BEXActivityCommand(String cmd, String[] cmdParams, String[] envVars){
            super(cmd, cmdParams, envVars );
         }

         /**
          * Each output line is parsed as it is read.
          */
         public void parseStdin( String line){
               extractJobInfo(line);
         }

         public void parseStderr( String line){
               parseStdin(line);
         }


         private void extractJobInfo( String line) {
                  String logPrefix2 = "BEXActivityCommand.extractJobInfo():";
                  if (line != null && line.length() > 0) {
                     try {
                        m_Logger.debug(logPrefix2 + "line: "+line);
                        String retCode = "N/A";
                        StringTokenizer st = new StringTokenizer(line," ");
                        // Job lines have 8 to 11 space-separated fields, and 4 to 7 remain after
                        // type, name, month/day and time. With 6 or 7 remaining, two more are
                        // skipped, and then come status, owner, time and job number, plus a return
                        // code if one is left. So 11 or 9 fields yield a return code, and 10 or 8
                        // do not.
                        if (st.countTokens() == 8 || st.countTokens() == 9
                           || st.countTokens() == 10 || st.countTokens() == 11) {
                          st.nextToken(); //* type = B
                          String jobName = st.nextToken(); //* jobName
                          st.nextToken(); //* month/day
                          st.nextToken(); //* time

                          //this if is in case start date and time are not retrieved
                          if (st.countTokens() == 6 || st.countTokens() == 7) {
                              st.nextToken();
                              st.nextToken();
                          }

                          String status = st.nextToken(); //* status
                          st.nextToken();	//* owner
                          st.nextToken();	//* other time
                          String jobVal = st.nextToken();	//* job number

                          //Next token if exists could be return code
                          if (st.hasMoreTokens())
                              retCode = st.nextToken();

                          // A missing return code, or the literal text null, is stored as N/A.
                          if (retCode == null || retCode.equals("null"))
                            retCode = "N/A";
                          if (retCode.equals(""))
                            retCode = "N/A";

                          long jobID = 0l;
                          m_Logger.debug(logPrefix2 + "status: "+status);

                          // Check to make sure value is not ZERO or ABORTED
                          if (BackupUtil.isInteger(jobVal)) {
                              if (!jobVal.equals("000000000") && !status.equals("ABORTED")) {
                                jobID = new Long(jobVal).longValue();
                                //* this section converts from the ssi {COMPLETED, RUNNING, CANCELLED,
                                //* FAILED} to our set {Successful, In Progress, Failed}
                                if (status.equals("COMPLETED")) { //* successful
                                    status = "Successful";
                                }
                                // Statuses other than the four mapped ones are stored unchanged.
                                if (status.equals("RUNNING")) {
                                    status = "In Progress";
                                }
                                if (status.equals("FAILED")) {
                                    status = "Failed";
                                }
                                if (status.equals("CANCELLED")) { //* cancelled does not exist so make it failed
                                    status = "Failed";
                                }
                                //* remove the Base/Incr from the job name
                                try {
                                // A DIFR, INCR or BASE marker after the first character causes a
                                // cut at the last hyphen: NIGHTLY-INCR becomes NIGHTLY, and
                                // A-INCR-X becomes A-INCR.
                                if (jobName.indexOf("-") != -1) {
                                    if (jobName.indexOf("-DIFR") > 0 || jobName.indexOf("-INCR") > 0
                                            || jobName.indexOf("-BASE")  > 0) {
                                                jobName = jobName.substring(0,(jobName.lastIndexOf("-")));
                                            }
                                }

                                // The key is the job number in upper-case hex, so 255 gives FF,
                                // while its decimal text goes in as the start time, to which
                                // addBEXJob appends three zeros.
                                addBEXJob(Long.toHexString(jobID).toUpperCase(), jobName, status, Long.toString(jobID), retCode);
                                }
                                catch(Exception e) {
                                    m_Logger.info("Exception caught parsing line: "+line);
                                    m_Logger.info(e);
                                }

                              }
                            }
                        }
                      else if (st.countTokens() == 5 || st.countTokens() == 7) {
                          // Waiting lines have 5 or 7 fields, so 1 or 3 remain after four. With 3
                          // remaining, the two scheduled fields are skipped so that status is the
                          // last field. Both counts lie outside 8 to 11, so the two branches never
                          // overlap.
                          st.nextToken(); //* type is always W
                          String jobName = st.nextToken(); //* name of the job
                          String startMMDD = st.nextToken(); //* start month day
                          String startHHMM = st.nextToken(); //* start time
                          if (st.countTokens() == 3) {
                              st.nextToken(); //* scheduled day, UNUSED
                              st.nextToken(); //* scheduled time, UNUSED
                          }
                          String status = st.nextToken(); //* the status should always be WAITING in this section

                          // Only WAITING entries, in any case, are kept, mapped from job name to
                          // start day and time; a repeated name keeps the value from the last
                          // line.
                          if (status.equalsIgnoreCase("WAITING"))
                              m_waitingJobs.put(jobName, startMMDD+" "+startHHMM);
                      }
                     }catch(Exception e){
                         // A malformed line is logged and reported as a device status trap.
                         m_Logger.info("Exception caught parsing waiting jobs line: "+line);
                         m_Logger.info(e);
                         BackupUtil.sendBackupModuleDeviceStatusTrap("BEXActivityMonitor.extractJobInfo() Exception thrown");
                     }
                   }
         }
      }	 // BEXActivityCommand
}
