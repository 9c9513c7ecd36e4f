package mod.sys.backup.nbu;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * Polls NetBackup job state on its own thread, started by the constructor, and keeps a table of
 * active jobs keyed by job id across cycles.
 */
public class NBUJobMonitor implements Runnable, NBUJobConstants
{
  /* Debug Logger */
  private Logger m_Logger = Logger.getLogger(NBUJobMonitor.class.getName());

  /* Parses the job activity */
  private NBUActivityParser activityParser;

  /* Parses the job problems */
  private NBUProblemParser problemsParser;

  /* Refresh interval, in seconds */
  private long m_RealTimeInterval = 60000; //Default

  /* Table of active jobs */
  private HashMap backupJobs = new HashMap();

  /* Table of schedule types */
  private HashMap scheduleTypes = new HashMap();

  /* Should we continue running Job monitor loop*/
  private boolean m_DoRun = false;

  private boolean isFirstLoop = true;

  private Thread m_ThreadRef = null;

  private long timeOfLastBUNotification = 0L;

  private NBUTapeDriveInfoRunnable m_NBUVmMediaParser = null;

  public NBUJobMonitor()
  {
    // Read before the thread starts so that the first cycle already uses the configured interval
    // rather than the field default.
    m_RealTimeInterval = NBU.getNBURealtimeInterval();
    m_DoRun = true;

    // Created here but only started after the first cycle's XML has been generated.
    m_NBUVmMediaParser = new NBUTapeDriveInfoRunnable();

    // Starting the thread inside the constructor means run() may begin before the constructor
    // returns, so every field run() needs is set above this point.
    m_ThreadRef = new Thread(this, "NBUJobMonitor"); // naming for debug
    m_ThreadRef.start();
  } // eom


  @Override
  public void run()
  {
    boolean isActivity;
    boolean isExceptions;

    // Loaded once per thread, so schedule types added later are not seen until the monitor is
    // restarted.
    scheduleTypes = new NBUScheduleType().getScheduleType();
    m_Logger.info("NBUJobMonitor Map size -> " + scheduleTypes.size());

    // Initialize instances
    activityParser  = NBUActivityParser.getInstance();
    problemsParser  = NBUProblemParser.getInstance();

    long startTime = 0;
    long endTime = 0;

    while(m_DoRun)
    {
      /* Backup monitor heartbeat */
      timeOfLastBUNotification = BackupUtil.sendBackupMonitorAliveTrap(timeOfLastBUNotification);

      // Taken after the heartbeat so the sleep below only subtracts the time spent parsing,
      // generating and persisting.
      startTime = System.currentTimeMillis();

      /*
       *   Reload the persisted active jobs whenever the table is empty.
       */
       if(backupJobs == null || backupJobs.size() == 0)
         backupJobs = NBU.retrieveActiveJobs();

      /*
       *  Go through and add up all the job section blocks
       */
      activityParser.gatherJobActivity(backupJobs, scheduleTypes);

      /*
       *   Iterate through the set of active jobs, look for exceptions and continue on any exceptions
       */
      problemsParser.gatherJobExceptions(backupJobs);

      /*
       *  Generate the XML for the NBU activity and exceptions
       */
      NBUGenerateXML xmlGenerators = NBUGenerateXML.getInstance();
      // Both generators run on every pass; if either reports content, the clean-up block below
      // runs.
      isActivity  = xmlGenerators.generateNBUActivityXML(backupJobs);
      isExceptions = xmlGenerators.generateNBUExceptionsXML(backupJobs);


      // start the tape drive thread on the first pass only
      if (isFirstLoop  )
      {
        m_NBUVmMediaParser.startTapeDriveThread();
        isFirstLoop = false;
      } // end if

      // Clean-up only runs after a cycle that produced activity or exceptions, so with no output
      // the table is persisted unchanged.
      if (isExceptions || isActivity)
      {
        /*
         * Mark exit status <>0 entries as completed
         */
        markCompletedJobs();

        /*
         *  Removed any job from the map that is already finished
         */
        Set jobKeys = backupJobs.keySet();
        // Removal goes through the iterator, since removing through the map while iterating would
        // throw ConcurrentModificationException. An interrupt stops the sweep early and leaves the
        // remaining jobs for the next cycle.
        for(Iterator sk = jobKeys.iterator(); sk.hasNext()&&(!m_ThreadRef.isInterrupted()); )
        {
          String key = (String)sk.next();
          NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(key);

          if(jobDesc.isJobFinished())
          {
            m_Logger.info("NBUJobMonitor.run()" + " " + "Removed job: " + jobDesc.getJobID());
            sk.remove();
          }
        }


        /*
         *  Go through and remove the job exceptions where needed, leave the exp != 0 entries active
         */
        Set jKeys = backupJobs.keySet();
        // A second pass over the jobs that survived the first sweep. Here "-1" and "0" are the
        // only top-level exit statuses treated as not failed.
        for(Iterator sk = jKeys.iterator(); sk.hasNext()&&(!m_ThreadRef.isInterrupted()); )
        {
          String key = (String)sk.next();
          NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(key);

          if(jobDesc != null)
          {
            if(!jobDesc.getExitStatus().equals("-1") && !jobDesc.getExitStatus().equals("0"))
            {
              /* Clear out all exceptions*/
              NBUJobExceptions exp = jobDesc.getJobExceptions();
              if (exp != null) {
                exp.clearException();
                m_Logger.warn("NBUJobMonitor.run()" + " " + "All exceptions cleared for JobId: " + jobDesc.getJobID());
              }

              /*  There is a job that is not -1 and is not 0 at the top level in the job descriptor
               *       it is older then 2 days and it is a failed job, go ahead and remove the job
               *       from the active jobs list
               */
               NBUJobAttempts attempts = jobDesc.getJobAttempts();
               if(attempts != null)
               {
                 NBUBackupStats attempt = attempts.getCurrentAttempt();
                 if(attempt != null)
                 {

                   // Two days in milliseconds: 1000*60*60*24*2 = 172,800,000, which still fits in
                   // int arithmetic before being widened.
                   long twoDaysAgo = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 2);
                   // Throws NumberFormatException on a non-numeric start time, which is not caught
                   // here and would end the thread.
                   long jobStTime = Long.parseLong(attempt.getStartTime());

                   if(jobStTime <= twoDaysAgo)
                   {
                     m_Logger.info("NBUJobMonitor.run()" + " " + "Removed Failed job: " + jobDesc.getJobID());
                     sk.remove();
                   }
                 }
               }
            }
          }
        }
      }

      /*
       *   Persist active jobs
       */
      m_Logger.info("Saving active backup job mapping");
      // Persisted on every cycle, even when nothing changed, so a restart reloads the same table
      // through retrieveActiveJobs().
      NBU.persistActiveJobs(backupJobs);


      /*
       * Sleep for the rest of the refresh interval, taking off the time
       * elapsed during this read cycle
       */
      endTime = System.currentTimeMillis();
      // Sleeps for the remainder of the interval. For example, with an interval of 60 and a cycle
      // of 1,500 ms: 60,000 - 1,500 = 58,500 ms. If a cycle runs longer than the interval, the
      // modulo keeps only the overshoot, so a 61,500 ms cycle also sleeps 58,500 ms.
      long sleepInterval = (m_RealTimeInterval*1000) - Math.abs(((endTime - startTime) % (m_RealTimeInterval*1000)));

      m_Logger.info("NBUActivity Thread about to sleep");
      try
      {
        Thread.sleep(sleepInterval);
      }
      catch(InterruptedException e)
      {
        m_Logger.error(Thread.currentThread().getName()+" interrupted while waiting 10 seconds before next read was performed");
        // Restores the interrupt flag before returning so that the owner of this thread can still
        // see it.
        Thread.currentThread().interrupt();
        return;
      }
      m_Logger.info("NBUActivity Thread woke up");
    } // end while
  } // eom

  //Stop the module
  public void stopNBUJobs()
  {
    // The flag is cleared before the interrupt so that a thread woken out of its sleep, or between
    // cycles, does not start another pass.
    m_DoRun = false;
    m_ThreadRef.interrupt();

    // The tape drive parser is stopped as well, even if it was never started because no cycle had
    // completed.
    m_NBUVmMediaParser.stopNBUVmParser();
  }

  /*
   *   Mark as completed the successful jobs and, for each class/client,
   *   the jobs that do not belong to its most recent job group
   */
  private void markCompletedJobs()
  {
      /*
       *  Go through and mark the completed jobs (exit status or successful jobs)
       */
      try
      {
        // Builds a table of only the jobs that still have a non-empty, non-successful attempt exit
        // status. Jobs with no attempts, no current attempt or an empty exit status are left
        // untouched.
        Set jobKeys = backupJobs.keySet();

        int n = backupJobs.size();
        if (n == 0)
        {
          m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "No Jobs...returning...");
          return;
        }

        /* fill table */
        String[][] jobs = new String[n][3];   // class/client, jobgroup, job id
        int i = 0;
        for(Iterator sk = jobKeys.iterator(); sk.hasNext(); )
        {
          String key = (String)sk.next();
          NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(key);
          try
          {
            m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "key: " + key + "; jobID: " + jobDesc.getJobID());
            NBUJobAttempts attempts = jobDesc.getJobAttempts();
            if(attempts == null)
            {
              m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "\"attempts\" is null");
              /*
               * In holding mode, jobs won't be attempting.
               */
              m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "mark: not started: " + jobDesc.getJobID());
              continue;
            }

            NBUBackupStats attempt = attempts.getCurrentAttempt();
            if(attempt == null)
            {
              m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "\"attempt\" is null...continuing..");
              continue;
            }

            if(attempt.getExitStatus().equals(""))
            {
              m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "mark: in progress: " + jobDesc.getJobID());
              continue;
            }

            // The "-1" test on the attempt can never be true once it equals "0"; the test that
            // matters is on the job-level exit status.
            if(attempt.getExitStatus().equals("0") && !attempt.getExitStatus().equals("-1") && !jobDesc.getExitStatus().equals("-1"))
            {
              m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "mark: successful: " + jobDesc.getJobID());
              jobDesc.setJobCompletion(true);
              continue;
            }

            m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "active: " + jobDesc.getJobID());
            // The class and client are joined with a comma so that one string column can be sorted
            // and compared as a single key.
            jobs[i][0] = jobDesc.getClassID() + ',' + jobDesc.getClientID();
            jobs[i][1] = jobDesc.getJobGroupID();
            jobs[i][2] = jobDesc.getJobID();
            ++i;
          }
          catch(Exception e)
          {
            // A failure on one job skips only that job; i is not advanced, so the table stays
            // dense.
            m_Logger.info("NBUMonitor.markCompletedJobs()" + " " + "Exception caught while iterating through job keys at key: " + key + "; jobID: " + jobDesc.getJobID());
            m_Logger.error(e);
          }
        }

        /* only the active jobs remain in the table */
        n = i;
        if (n == 0)
        {
          return;
        }

        /* sort table by class/client */
        m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "sort: n: " + n);

        // Sorts column 0, the class/client key, over rows 1..n in qsort's 1-based terms, so that
        // jobs of the same class/client end up next to each other.
        qsort(jobs, 0, 1, n);
        m_Logger.error("NBUJobMonitor.markCompletedJobs()" + " " + "sorted: ");

        for(int q=0; q < n; q++ ) m_Logger.info("NBUJobMonitor.markCompletedJobs()" + "  " + jobs[q][0] + ' ' + jobs[q][1] + ' ' + jobs[q][2]);

        /* for each class/client, get most recent jobgroup (highest job id) let that remain active */
        for(i = 0; i < n; )
        {
          int k = i;  //Save where we start this from
          String classClient = jobs[i][0];

          int j;
          // Because the table is sorted, every match after i is contiguous, so k ends at the last
          // row of this class/client group.
          for(j = i + 1; j < n; ++j)
          {
            if (jobs[j][0].equals(classClient))
                ++k;   // group includes job j in ident (class/client)
          }

          /* determine highest job id of group */
          int m = i;     // init m (index of max job id)
          // Job ids are compared as integers rather than strings, so "100" ranks above "99". A
          // non-numeric id throws and ends the whole pass through the outer catch.
          int maxJobID = Integer.parseInt(jobs[i][2]);
          for(j = i + 1; j <= k; ++j)
          {
            int jobID = Integer.parseInt(jobs[j][2]);
            if (jobID > maxJobID)
            {
              m = j;
              maxJobID = jobID;
            }
          }
          m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "max job ID: " + maxJobID);

          String maxJobGroupID = jobs[m][1];
          m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "maxJobGroupID: "+maxJobGroupID);

          // filter jobs
          if( maxJobGroupID.equals("0,0") )
          {
            for(j = i; j <= k; ++j)
            {
              if (j != m)
              {
                NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(jobs[j][2]);
                if((jobDesc != null) && (!jobDesc.getExitStatus().equals("-1")))
                {
                  m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "mark 0,0 job: " + jobDesc.getJobID());
                  jobDesc.setJobCompletion(true);
                }
              }
            }
          }
          else
          {
            for(j = i; j <= k; ++j)
            {
              // Otherwise every job sharing the newest job's group id stays active. Jobs whose
              // job-level exit status is "-1" are never marked here.
              if (!jobs[j][1].equals(maxJobGroupID))
              {
                NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(jobs[j][2]);
                if((jobDesc != null) && (!jobDesc.getExitStatus().equals("-1")))
                {
                  m_Logger.debug("NBUJobMonitor.markCompletedJobs()" + " " + "mark " + jobDesc.getJobGroupID() + " job:" + jobDesc.getJobID());
                  jobDesc.setJobCompletion(true);
                }
              }
            }
          }

          // Jumps past the whole class/client group so each group is handled exactly once.
          i = k + 1;   // next group
        }
      }
      catch(Exception e)
      {
        m_Logger.info("NBUMonitor.markCompletedJobs()" + " Exception caught");
        m_Logger.error(e);

        // Any unexpected failure is reported as a device status trap instead of stopping the
        // monitor thread.
        BackupUtil.sendBackupModuleDeviceStatusTrap("NBUMonitor.markCompletedJobs() Exception caught");
      }
  }

  /*
      qsort - sort jobs by the given column (l and r are 1-based)
      ------------------
   */
  private void qsort(String[][] items, int col, int l, int r) throws Exception
  {
    int i = l;
    int j = r;

    // The pivot is the middle row, converted from 1-based to 0-based indexing. For example, l=1
    // and r=4 give items[1].
    String x = items[(l + r) / 2 - 1][col];

    do
    {
      while (items[i - 1][col].compareTo(x) < 0) i++;
      while (x.compareTo(items[j - 1][col]) < 0) j--;
      if (i <= j)
      {
         // Whole rows are swapped so that the class/client, group and job id always stay together.
         String[] w = items[i - 1];
         items[i - 1] = items[j - 1];
         items[j - 1] = w;
         i++;
         j--;
      }
    }
    while (!(i > j));
    if (l < j)
        qsort(items, col, l, j);
    if (i < r)
        qsort(items, col, i, r);
  }

  /**
   * Logs every job descriptor. Every value in backupJobs is assumed to be non-null.
   */
  private void dumpJobDescriptors()
  {
    Set jobKeys = backupJobs.keySet();

    m_Logger.info("<<<< Start debug info ....");
    for(Iterator sk = jobKeys.iterator(); sk.hasNext(); )
    {
      String key = (String)sk.next();
      NBUJobDescriptor jobDesc = (NBUJobDescriptor)backupJobs.get(key);

      jobDesc.dumpDescriptor();
    }
    m_Logger.info(".... End debug info >>>>");
  }



} // eoc
