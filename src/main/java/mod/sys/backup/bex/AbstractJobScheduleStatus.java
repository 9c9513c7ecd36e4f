/*
 * Tracks backup jobs reported by a collecting subclass and keeps each in one of two maps:
 * m_allJobs holds jobs still being followed, and m_jobs_to_expDate holds finished job ids with an
 * expiry time. addBEXJob feeds m_allJobs. parseJobs reads each job's log, generates XML for what
 * changed and moves Successful or Failed jobs into the purge map. A timer task calls closeOutJobs
 * to drop purge entries whose expiry day has come. readDat and writeDat keep the start date of the
 * schedule query in the bexSchedule persistor, and the map-handling methods synchronize on the
 * instance so the timer thread and the collecting thread take turns.
 */
package mod.sys.backup.bex;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class AbstractJobScheduleStatus implements BEXConstants {

    /**
     * Job id to BEXJobDescriptor for jobs still followed; it is created by the first addBEXJob, so
     * parseJobs does nothing while it is null.
     */
    private Map m_allJobs=null;
    protected Timer jobPurgeTimer = null;
    /**
     * Job id to Long expiry time in milliseconds for finished jobs; addBEXJob ignores any id found
     * here, so a finished job is not tracked again while its entry lasts.
     */
    private Map m_jobs_to_expDate = null;
    /**
     * Waiting job name to start text; the subclass replaces it before each collection pass and
     * fills it while parsing command output.
     */
    protected Map m_waitingJobs = null;
    BEXJobDescriptor jobDesc;
    /**
     * Days the default query start lies before today; the constructor replaces it with the
     * configured value.
     */
    private int hidden_minLookBackDays = 3;

    private Logger m_Logger = Logger.getLogger( AbstractJobScheduleStatus.class.getName() );


    public AbstractJobScheduleStatus() {
        hidden_minLookBackDays = Bex.getHidden_minLookBackDays();
        m_Logger.info( "AbstractJobScheduleStatus Min Look Backup days is "
                       + hidden_minLookBackDays);
        jobPurgeTimer = new Timer();
        // The task runs on the timer's single thread at once and then every 50 seconds, but each
        // run first sleeps 50 minutes, so closeOutJobs is reached about every 50 minutes.
        jobPurgeTimer.scheduleAtFixedRate(new JobPurge(), 0, 50000);
        // The field starts null, so this always creates the purge map before any job can be added.
        if (m_jobs_to_expDate == null)
            m_jobs_to_expDate = new HashMap();

    }

    /**
    * Reads the start day for the schedule query from the bexSchedule
    * persistor; defaults to hidden_minLookBackDays days back.
    * Format is yyyy,mm,dd
    */
    protected String readDat(){
         // With 3 look-back days, 3*24*60*60 = 259200 is computed in int and times 1000L gives
         // 259200000 ms; only the last factor makes it long.
         long threeDaysBack = System.currentTimeMillis()- hidden_minLookBackDays*24*60*60*1000L;
         Calendar cal = Calendar.getInstance();
         cal.setTime(new Date(threeDaysBack));

         int yr = cal.get(Calendar.YEAR);
         // Calendar.MONTH is zero-based, so one is added to get 1 to 12.
         int mm = cal.get(Calendar.MONTH)+1;
         int dd = cal.get(Calendar.DATE);

         // allowable format yyyy,mm,dd
         String endDay = new String(yr+","+BackupUtil.zerofill(mm,2)+","
                                    +BackupUtil.zerofill(dd,2));

         DataPersistor schedDat = Module.getPersistorProvider()
                                    .getDataPersistor("bexSchedule");
         // A stored date replaces the default only when it has exactly three comma-separated
         // parts. Month and day are zero-filled, so a stored yyyy,5,7 comes back as yyyy,05,07,
         // and the year is used as stored. A non-numeric month or day makes parseInt throw out of
         // this method.
         if(schedDat.getSize() > 0){
            String tmp = (String)schedDat.read();
            StringTokenizer st = new StringTokenizer(tmp, ",");
            if (st.countTokens() == 3){

               String year = st.nextToken();
               String month = st.nextToken();
               month = BackupUtil.zerofill(Integer.parseInt(month), 2);
               String day = st.nextToken();
               day = BackupUtil.zerofill(Integer.parseInt(day), 2);

               endDay = new String(year+","+month+","+day);
            }
         }
         schedDat.close();

         return endDay;
     }

   /**
    * Writes the date three days back to the bexSchedule persistor
    * as yyyy,mm,dd
    */
    protected void writeDat(){
         // Called by parseJobs after a full pass, so the next readDat starts the query three days
         // before that pass, whatever the configured look-back days are.
         m_Logger.warn( "Saving the BexSchedule.dat" );
         // 259200000 - time to add in millisecs - 3 days
         long threeDaysBack = System.currentTimeMillis()-259200000;
         Calendar cal = Calendar.getInstance();
         cal.setTime(new Date(threeDaysBack));

         int yr = cal.get(Calendar.YEAR);
         int mm = cal.get(Calendar.MONTH)+1;
         int dd = cal.get(Calendar.DATE);

         // allowable format yyyy,mm,dd
         String endDay = new String(yr+","+BackupUtil.zerofill(mm,2)
                                    +","+BackupUtil.zerofill(dd,2));

         DataPersistor ps = Module.getPersistorProvider()
                              .getDataPersistor("bexSchedule");
         ps.write(endDay);
         ps.close();
     }


    // get the current date as yyyy,mm,dd
	protected String getCurrentDate(){
        // Gives the end of the query range in the same zero-filled yyyy,mm,dd form that readDat
        // returns.
        Calendar cal = Calendar.getInstance();
		 int yr = cal.get(Calendar.YEAR);
		 int month = cal.get(Calendar.MONTH)+ 1;
		 int day = cal.get(Calendar.DATE);
		 String currentDay = new String(yr+","+BackupUtil.zerofill(month, 2)
                                        +","+BackupUtil.zerofill(day, 2));
	return currentDay;
	}


   /**
    * Adds a job to m_allJobs, or updates the status and return code
    * of a known job that has not finished yet
    */
    protected synchronized void addBEXJob(String jobId, String jobName,
        String status, String startTime, String retCode){
        String logPrefix = "AbstractJobScheduleStatus.addBEXJob():";
        m_Logger.info("AbstractJobScheduleStatus.addBEXJob(): jobId: "+jobId+
                    " status: "+status+" retCode: "+retCode);

        if (m_allJobs == null)
            m_allJobs = new HashMap();

      // Ids already in the purge map are ignored completely, so a finished job reported again by a
      // later query is not tracked again until closeOutJobs removes its entry.
      if (!m_jobs_to_expDate.containsKey(jobId)) {
          if (m_allJobs.containsKey(jobId)) {
              BEXJobDescriptor job = (BEXJobDescriptor)m_allJobs.get(jobId);
              if (job != null) {
                  String jobStatus = job.getJobStatus();
                  // A known job already Successful or Failed keeps its status, and clearing its
                  // new-activity flag stops parseJobs from producing its activity and tape XML
                  // again. Any other known job takes the reported status and return code, while
                  // its name and start time stay as first recorded.
                  if (jobStatus.equals("Successful") ||
                      jobStatus.equals("Failed")) {
                      job.setNewActivity(false);
                  }
                  else {
                      job.setJobStatus(status);
                                              job.setRetCode(retCode);
                  }
              }
          }
          else {

              // A new job gets expiry 0, which parseJobs treats as not yet handled, and its start
              // time gets three zeros appended, so 123 becomes 123000.
              BEXJobDescriptor bexJob = new BEXJobDescriptor();
              bexJob.setJobID(jobId);

              bexJob.setJobStatus(status);
              bexJob.setExpireDate(0);
              bexJob.setJobName(jobName);
              bexJob.setStartTime(startTime+"000");
              bexJob.setRetCode(retCode);

          m_allJobs.put(jobId, bexJob);
          m_Logger.info("AbstractJobScheduleStatus.addBEXJob():"+
                  "Job Added to m_allJobs --> jobId: "+jobId+
                  " jobName = "+jobName+" status: "+status+" retCode: "+retCode);

          }
      }

    }

    /**
     * This TimerTask is the purging mechanism
     * for a finished job (both Successful and Failed)
     */
     class JobPurge extends TimerTask {
          /**
           * An interrupt during the sleep restores the interrupt flag and skips that purge; any
           * other exception is logged, and the timer keeps running.
           */
          @Override
          public void run() {
              try {
                Thread.sleep(3000000); //50 minutes
                m_Logger.info("AbstractJobScheduleStatus.BEXJobPurge Thread woke up");
                closeOutJobs();
                m_Logger.info("AbstractJobScheduleStatus.BEXJobPurge Thread about to sleep");
              }
              catch(InterruptedException ie){
                m_Logger.info("AbstractJobScheduleStatus.JobPurge InterruptedException caught "+ie);
                Thread.currentThread().interrupt();
              }
              catch(Exception e){
                  m_Logger.info("AbstractJobScheduleStatus.JobPurgeRunnable.run(): Exception caught sleeping: "+e.toString());
                  m_Logger.error(e);
              }
          }
      }

      /**
       * Responsible for canceling the JobPurgeTimer.
       */
      protected void shutDownJobPurgeTimer() {
          try {
              // Cancelling stops any further purge runs from starting; a run that is already
              // sleeping carries on until its sleep ends.
              jobPurgeTimer.cancel();
          }
          catch (Exception e) {
              m_Logger.info("Exception caught while trying to shut down BEX Job Purge Timer.");
              m_Logger.error(e);
          }
      }

   /**
    * Parses the job logs of the jobs in m_allJobs, generates their xmls
    * and moves finished jobs into the purge map
    */
    protected synchronized void parseJobs(){

        String keyName = null;
        try {
            // Jobs are handled one at a time in map order. The loop also stops when the calling
            // thread is interrupted, which leaves the rest of the jobs for the next pass.
            if (m_allJobs != null) {
                Set keys = m_allJobs.keySet();
                Iterator iter = keys.iterator();
                int jobsSize = keys.size();
                m_Logger.info("jobsSize: "+jobsSize);
                int jobsCounter=0;
                boolean generateXml = false;

                while (iter.hasNext() && !Thread.currentThread().isInterrupted()){
                    keyName = (String)(String)iter.next();

                    m_Logger.debug("keyName: "+keyName);
                    BEXJobDescriptor jobDesc = (BEXJobDescriptor)m_allJobs.get(keyName);
                    BEXJobLogParser jobParser = BEXJobLogParser.getInstance();

                    jobsCounter++;

                    m_Logger.debug("expDate: "+jobDesc.getExpireDate());
                    // a job with an expiry date has already been handled
                    if (jobDesc.getExpireDate() != 0)
                        continue;

                        m_Logger.debug("About to parse joblog: "+keyName);

                        // The status and job type checked below are read after this call, so what
                        // parseJobLog sets on the descriptor decides the branches.
                        jobParser.parseJobLog(keyName, jobDesc);

                        // A finished job gets an expiry 259200000 ms (three days) ahead, and a
                        // nonzero expiry makes any later pass skip it if it is still in the map.
                        if (jobDesc.getJobStatus().equals("Successful") ||
                            jobDesc.getJobStatus().equals("Failed")){
                            // 3 days
                            jobDesc.setExpireDate(System.currentTimeMillis()+259200000);
                            }

                        generateXml = true; // we just parsed a job so we can generate an xml

                        // If it is a clean job, set expiry and skip xml generation
                        if (jobDesc.getJobType().equals("drive_clean")) {
                              m_Logger.info("JobLog: "+keyName+" is ignored since it is a tape cleaning job");
                              // make sure the job will get purged as normal
                              jobDesc.setExpireDate(System.currentTimeMillis()+259200000);
                              generateXml = false;
                              // Forcing Successful makes the removal step at the end of this
                              // iteration move the cleaning job to the purge map, whatever status
                              // was parsed.
                              jobDesc.setJobStatus("Successful");
                        }

                    try {
                        // Each XML is produced only when its flag shows a change and the thread is
                        // not interrupted. The volser check reads the same new-activity flag, so
                        // activity XML and job-to-tape XML come together.
                        if (generateXml) {
                        m_Logger.info("Generating xmls");
                        BEXGenerateXML xmlGenerators = BEXGenerateXML.getInstance();

                        // Skip xml generation when the thread is interrupted, since it
                        // can hold up the shutdown for a considerable period of time

                            // If no change since last unloaded, dont bother making xml
                            if (checkForNewActivity(jobDesc)) {
                                if (!Thread.currentThread().isInterrupted()) {
                                    m_Logger.info("calling generateBEXActivityXML ");
                                    xmlGenerators.generateBEXActivityXML(jobDesc);
                                }
                             }
                             if (checkForNewException(jobDesc)) {
                                if (!Thread.currentThread().isInterrupted())
                                 xmlGenerators.generateBEXExceptionsXML(jobDesc);
                             }
                             if (checkForNewVolser(jobDesc)) {
                                if (!Thread.currentThread().isInterrupted())
                                 xmlGenerators.generateBEXJobToTapeXML(jobDesc);
                             }
                       }
                        // An exception skips this reset, which does no harm because every job that
                        // reaches the XML step sets the flag again when it is parsed.
                        generateXml=false; // reset to false for the next job
                    }catch(Exception e){
                            m_Logger.info("Exception caught while generating the BEX xmls");
                            m_Logger.error(e);
                    }

                    // If job is in progress, clear its exceptions list
                    if (jobDesc.getJobStatus().equals("In Progress")){
                       BEXJobExceptions exps = jobDesc.getJobExceptions();
                       if (exps != null && (exps.getNumberExceptions() > 0)){
                          exps.clearAllExceptions();
                          m_Logger.debug("AbstractJobStatusCmd.parseJobs(): All Exceptions cleared " +
                                       "from the In-Progress job");
                       }
                    }

                    // Removal goes through the iterator so the keySet iteration stays valid; the
                    // purge entry gets its own expiry time here, three days ahead.
                    if (jobDesc.getJobStatus().equals("Successful") ||
                          jobDesc.getJobStatus().equals("Failed")) {
                        iter.remove();
                        // place the finished job into the purge map
                        long expiryDate = System.currentTimeMillis()+259200000; //259200000
                        m_jobs_to_expDate.put(keyName, new Long(expiryDate));
                        m_Logger.info("Job added to purge-Map -->"+keyName);
                    }

                }
                // write out the schedule dat file
                if (!iter.hasNext())
                        writeDat();
            }
        }catch(Exception e){
                    // Any exception ends the rest of the pass, writeDat included, and is reported
                    // as a device status trap.
                    m_Logger.info("Exception caught");
                    m_Logger.error( "Exception caught : " , e );
                    BackupUtil.sendBackupModuleDeviceStatusTrap("AbstractJobScheduleStatus.parseJobs() Exception thrown");
        }

    }

    /**
     * Checks the purge-to-expiry job Map for entries expiring on the
     * current day and purges them
     */
    protected synchronized void closeOutJobs() {

        // An entry is purged when today's calendar day equals its expiry day, so the hour does not
        // matter. A job finishing at 10:00 on day D expires at 10:00 on D+3 and is purged by any
        // check on D+3, even one at 00:30. Entries with expiry 0 are never purged here.
        Set keys = m_jobs_to_expDate.keySet();
        Iterator iter = keys.iterator();

        while (iter.hasNext()) {

            String keyName = (String)(String)iter.next();
            long expTime = ((Long)m_jobs_to_expDate.get(keyName)).longValue();
            if (expTime != 0) {
                long currentTime = System.currentTimeMillis();
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(currentTime));
                int curyr = cal.get(Calendar.YEAR);
                int curmm = cal.get(Calendar.MONTH);
                int curdd = cal.get(Calendar.DATE);

                Calendar jobCal = Calendar.getInstance();
                jobCal.setTime(new Date(expTime));
                int jobExpyr = jobCal.get(Calendar.YEAR);
                int jobExpmm = jobCal.get(Calendar.MONTH);
                int jobExpdd = jobCal.get(Calendar.DATE);

                if (curyr == jobExpyr && curmm == jobExpmm && curdd == jobExpdd) {
                    iter.remove();
                    m_Logger.info("Job purged-->"+keyName);
                }

            }

        }

    }

    /**
     * The parameter shadows the field and is cast to HashMap for the generator. Any exception, a
     * failed cast included, is only logged.
     */
    protected synchronized void writeWaitingJobs(Map m_waitingJobs) {
        try{

                if (m_waitingJobs.size() > 0) {
                    BEXGenerateXML xmlGenerators = BEXGenerateXML.getInstance();
                    xmlGenerators.generateBEXWaitingJobsHTML((HashMap)m_waitingJobs);
                }
        }
        catch(Exception e){
            m_Logger.info("Exception caught");
            m_Logger.error(e);
        }

    }

    /**
     * True only for a non-null descriptor whose new-activity flag is set; addBEXJob clears that
     * flag for jobs already finished.
     */
    private boolean checkForNewActivity(BEXJobDescriptor jobDesc) {
        boolean isActivity = false;
        if (jobDesc != null && jobDesc.isNewActivity()) {
            isActivity = true;
        }
        m_Logger.info("isActivity: "+isActivity);
        return isActivity;
    }

    /**
     * Uses the exceptions object's own new-exception flag, and a descriptor without an exceptions
     * object gives false.
     */
    private boolean checkForNewException(BEXJobDescriptor jobDesc) {
        boolean isExceptions = false;
        if (jobDesc != null) {
            BEXJobExceptions jobExceptions = jobDesc.getJobExceptions();
            if (jobExceptions != null && jobExceptions.isNewException()) {
                isExceptions = true;
            }
        }
        m_Logger.info("isExceptions: "+isExceptions);
        return isExceptions;
    }

    /**
     * Reads the same new-activity flag as checkForNewActivity, so both always give the same answer
     * for a descriptor.
     */
    private boolean checkForNewVolser(BEXJobDescriptor jobDesc) {
        boolean isVolser = false;
        if (jobDesc != null && jobDesc.isNewActivity()) {
            isVolser = true;
        }
        m_Logger.info("isVolser: "+isVolser);
        return isVolser;
    }

}
