/*
 * Keeps a record of job list entries across runs and decides which job logs to parse.
 * handleParsedData first loads the persisted job map, then merges each parsed job row into it by
 * job id, in numeric id order. Next it clears the parser and calls the subclass's initialize, then
 * calls parseLog once for each job whose log has not yet been read. Last, it drops jobs older than
 * the three-day cutoff and writes the map back to disk. An interrupt stops further log parsing and
 * skips the write, so the work is retried on a later run.
 */
package mod.sys.backup.arcserve;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataHandler;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;

import data.sys.backup.BuModuleConstants;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public abstract class DataHandler_JobList_Generic extends DataHandler implements BuModuleConstants {

	private static final long serialVersionUID = -943081653819205554L;

	private static final String ARCSERVE_ACTIVE_JOBS_DAT_FILE = "arcserveActiveJobs";

	private static final String CN = "DH_JobList_Generic";

    /**
     * Job id to JobInfo; replaced on every handleParsedData call by readJobsInDatFile, so it is
     * only valid after that call.
     */
    protected Map m_JobsMap;

	private final String m_DateFormat = ArcServe.getArcDateFormat();
	
	protected final String m_CmdDir = ArcServe.getCmdDir();


    private static final Logger m_Logger = Logger.getLogger(DataHandler_JobList_Generic.class.getName());

	public DataHandler_JobList_Generic(GenericParserModule gpm,
			ParserMgr parserMgr, Callback cb, String name)
			throws ParserNotFoundException {

		super(gpm, parserMgr, cb, name);

		/* NOTE: super must be called first! */

	}

	/**
	 * Merges the parsed job rows into m_JobsMap, then drives parseLog for each job that still
	 * needs it, and finally persists the map.
	 */
	protected void handleParsedData() {

		String logPrefix = CN + ".handleParsedData():";
		
		// Must run before the merge below, because it replaces m_JobsMap with the copy on disk or
		// with an empty map.
		readJobsInDatFile();

		// Stays null when the parser has no jobId value, in which case the merge is skipped but
		// stored jobs are still processed.
		DataPath[] dpJobIdArry = null;

		DataPath dpJobIDRecordName = m_Parser.getValue("jobId");

		if (dpJobIDRecordName != null) {

			dpJobIdArry = m_Parser.getValueForAllPKs(dpJobIDRecordName
					.getRecordName(), "jobId");

		}

		if (dpJobIdArry != null) {

			/* Sort the job ids numerically */
			Arrays.sort(dpJobIdArry, new Comparator() {
				public int compare(Object dp1, Object dp2) {
					DataPath dpJob1 = (DataPath) dp1;
					DataPath dpJob2 = (DataPath) dp2;

					String jobId1 = dpJob1.getValue();
					String jobId2 = dpJob2.getValue();

					Integer job1 = new Integer(jobId1);
					Integer job2 = new Integer(jobId2);

					return job1.compareTo(job2);
				}
			});

			m_Logger
					.info(logPrefix
							+ " Getting the sorted array of Job Ids."
							+ "(array length:" + dpJobIdArry.length + ")");

			if (m_Logger.isDebugEnabled()) {
				for (int i = 0; i < dpJobIdArry.length; i++) {
					m_Logger.debug("\t\t\t" + "Job ID: "
							+ dpJobIdArry[i].getValue());
				}
			}

			for (int i = 0; i < dpJobIdArry.length; i++) {
				
				String status = "";
				long startTimeMs = 0L;
				long endTimeMs = 0L;				
				String jobType = "";
				
				String jobId = dpJobIdArry[i].getValue();

				// Each field is looked up under the primary key of that job's jobId row; a missing
				// field leaves the default of "" or 0.
				DataPath dpStatus = m_Parser.getValueForPkDk(dpJobIdArry[i].getPrimaryKeyName(), "status");
				if ( dpStatus != null && dpStatus.getValue() != null ) {
					status = dpStatus.getValue();
				}

				DataPath dpStartTime = m_Parser.getValueForPkDk(dpJobIdArry[i].getPrimaryKeyName(), "startTime");
				if ( dpStartTime != null && dpStartTime.getValue() != null ) {
					// The reformatted start time must parse as a long or Long.parseLong throws
					// NumberFormatException and stops the whole method.
					startTimeMs = Long.parseLong(ARCserveUtil.reformatCaDateTime(dpStartTime.getValue()));

				}
				DataPath dpJobType = m_Parser.getValueForPkDk(dpJobIdArry[i].getPrimaryKeyName(), "jobType");
				if ( dpJobType != null && dpJobType.getValue() != null ) {
					jobType = dpJobType.getValue();
				}
				
				DataPath dpEndTime = m_Parser.getValueForPkDk(dpJobIdArry[i].getPrimaryKeyName(), "endTime");
				if ( dpEndTime != null && dpEndTime.getValue() != null ) {
					endTimeMs = Long.parseLong(ARCserveUtil.reformatCaDateTime(dpEndTime.getValue()));
				}

				// A stored job keeps its final start time and its gathered flag; only type, end
				// time and status are refreshed, and a field missing from this output overwrites
				// the stored value with "" or 0.
				if (m_JobsMap.containsKey(jobId)) {
					
					JobInfo jobInfo  = (JobInfo) m_JobsMap.get(jobId);
					if ( m_Logger.isDebugEnabled() ) {
						m_Logger.debug(logPrefix + " Getting jobInfo from disk: " + jobInfo.toString() );
					}
					jobInfo.setJobType(jobType);
					jobInfo.setJobEndTime(endTimeMs);
					jobInfo.setJobStatus(status);

				} 
				else {
					JobInfo jobInfo = new JobInfo(jobId, status, startTimeMs, jobType, endTimeMs);
					if ( m_Logger.isDebugEnabled() ) {
						m_Logger.debug(logPrefix + " Adding new jobInfo: " + jobInfo.toString() );
					}
					m_JobsMap.put(jobId, jobInfo);
				}

			} // end for loop
		}

		// Clears the job list rows so they are not persisted through the parser, and so it is
		// empty before initialize and parseLog use it.
		m_Parser.removeAllData();
		

		/* call initialize() before attempting to parse the job logs */
		Map uMap =  Collections.unmodifiableMap(m_JobsMap);
		initialize();
		
		
    	Set s = uMap.keySet();
    	Iterator iter = s.iterator();
    	while ( iter.hasNext() == true  ) {
    		
    		String key = (String)iter.next();
    		JobInfo ji = (JobInfo)uMap.get(key);

    		if ( m_Logger.isDebugEnabled() ) {
    			m_Logger.debug(logPrefix + " From the map during iteration jobInfo: " + ji.toString() );
    		}  		
    		
			// m_JobStatus is transient, so a job read from disk has a null status unless this
			// run's output set it again.
			if ( ji.getJobStatus() == null ) {
				
				m_Logger.debug(logPrefix + 
						" Not parsing the log for Job ID : " + ji.getJobId() +
						" job status was " + ji.getJobStatus() + ". Job present in dat file but not in command output!");
					
			}
    		
			else if ( ji.getJobStatus().equals("N/A") || ji.isJobInfoGathered() ) {
				
				m_Logger.debug(logPrefix + 
						" Not parsing the log for Job ID : " + ji.getJobId() +
						" as either job info was gathered or job status is N/A (isJobInfoGathered:" + ji.isJobInfoGathered() + " and job status: " +
						ji.getJobStatus() + ")");
					
			}
			
			else {
	    		// Checked before each parseLog so that no further log is started once an interrupt
	    		// is pending.
	    		if ( Thread.currentThread().isInterrupted() ) {
	    			m_Logger.info(logPrefix + " Thread interrupted, will exit!");
	    			break;
	    		}
	    		
	    		parseLog(ji.getJobId());
	    		
	    		
	    		// The flag is set only when parseLog finished without an interrupt, so an
	    		// interrupted job is parsed again on a later run.
	    		if ( !Thread.currentThread().isInterrupted() ) {
	        		
	    			ji.setJobInfoGathered(true);
	    			if ( m_Logger.isDebugEnabled() ) {
	    				m_Logger.debug(logPrefix + " Printing updated jobInfo: " + ji.toString() );
	    			}
	    		}
			}			

    	}

		m_Logger
				.info(logPrefix
						+ " About to write out active jobs map to disk");
		saveActiveJobs();

	} // end handleParsedData()
	
	
	private void readJobsInDatFile() {
		
		String logPrefix = CN + ".readJobsInDatFile():";

		/**
		 * Reuse the active jobs map persisted on disk if there is one,
		 * otherwise start with a new map.
		 */


		DataPersistor dp = Module.getPersistorProvider().getDataPersistor(
				ARCSERVE_ACTIVE_JOBS_DAT_FILE);

		// An empty store, or a read that returns null, gives a new LinkedHashMap, which keeps the
		// jobs in insertion order.
		if (dp.getSize() > 0) {

			Object obj = dp.read();
			if (obj != null) {

				m_JobsMap = (Map) obj;
				m_Logger.info(logPrefix
						+ " Existing map found, map size: " + m_JobsMap.size());
			} else {
				m_JobsMap = new LinkedHashMap();
			}
		} 
		else {
			m_JobsMap = new LinkedHashMap();
			m_Logger.info(logPrefix
					+ " New map created, map size: " + m_JobsMap.size());
		}

		// Closed on every path after the size check, whether or not anything was read.
		dp.close();
		
	}

	private void saveActiveJobs() {

		/**
		 * If the thread has been interrupted, the active jobs are not written
		 * out to disk.
		 */
		if ( !Thread.currentThread().isInterrupted() ) {

			if ( m_JobsMap == null ) {
				return;
			}

			// Pruning runs before the write, so jobs past the cutoff never reach the disk copy.
			closeOutJobsInMap();

			DataPersistor dp = Module.getPersistorProvider().getDataPersistor(
					ARCSERVE_ACTIVE_JOBS_DAT_FILE);

			m_Logger.info(" m_JobsMap.size to write " + m_JobsMap.size());
			dp.write(m_JobsMap);

			dp.close();
		} 
		else {

			m_Logger
					.info(CN
							+ ".saveActiveJobs(): Not writing out active jobs to disk as thread was interrupted");

		}
		
	}

	/**
	 * We are storing all jobs for the last three days. Jobs started earlier
	 * get deleted from this map. Nothing is removed if the thread has been
	 * interrupted.
	 */
	private void closeOutJobsInMap() {
		
		
		String logPrefix =  CN + ".closeOutJobsInMap():";
		
		// Midnight at the start of the day three days back; a run at 14:30 gives a cutoff of 00:00
		// three calendar days earlier.
		long threeDaysTimestamp = getTimestamp(3);
		m_Logger.debug("3 daysBack: " + new Date(threeDaysTimestamp).toString());
		
    	if ( m_JobsMap != null &&  m_JobsMap.size() > 0 && !Thread.currentThread().isInterrupted() ) {
    		
    		Set keys = m_JobsMap.keySet();
    		Iterator iter = keys.iterator();
    		while ( iter.hasNext() ) {
    	 		
    			String jobId = (String)iter.next();
        		JobInfo jobInfo =  (JobInfo) m_JobsMap.get(jobId);
        		
        		if ( jobInfo != null ) {

	        		long jobStartTimeMs = jobInfo.getJobStartTime();
	        		m_Logger.debug(logPrefix + "Job ID: " + jobId + " jobStartTime: " + new Date(jobStartTimeMs).toString() );
	        		// Strictly earlier starts are removed; a job saved with start time 0 because
	        		// its row had no startTime is removed whenever the cutoff is positive.
	        		if ( jobStartTimeMs < threeDaysTimestamp) {
	        			// Removing through the iterator is what lets the map shrink during this
	        			// loop without a ConcurrentModificationException.
	        			iter.remove();
	        			m_Logger.debug(logPrefix + " Removed JobID from map :" + jobId);
	        				
	        		}
	        		
        		}
    			
    		}
    		
    	}
		
	}
	
	private long getTimestamp(int noOfDays) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

		StringBuffer sb1 = new StringBuffer(20);
		StringBuffer sb = new  StringBuffer(20);

		long noOfDaysAgo;
		long minLookBack;
		long currentTime = System.currentTimeMillis();

		// For 3 days this is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms.
		minLookBack = (new Long(noOfDays)).longValue() * 24 * 60 * 60 * 1000;
		
		noOfDaysAgo = currentTime - minLookBack;

		Date date = new Date(noOfDaysAgo);
		// Formatting and then keeping only the date token drops the time of day, so parsing it
		// with " 00:00:00" below gives local midnight of that day.
		sb = dateFormat.format(date, sb1, new FieldPosition(0));

		String ts = sb.toString();

		StringTokenizer st = new StringTokenizer(ts, " ");

		String dt = st.nextToken();
	
		ts = dt + " 00:00:00";

		try {

			// parse the timestamp to a date
			Date d = (Date) dateFormat.parse(ts);
			long t = d.getTime();
			return t;
		} 
		catch (ParseException pe) {
			m_Logger.error(pe);
			// A cutoff of 0 makes the start-time test in closeOutJobsInMap fail for every
			// non-negative start time, so no job is pruned on this run.
			return 0l;
		}

	}
    

	/**
	 * Implement in sub-classes
	 * 
	 * @param jobIdParameter -
	 *            String containing the Job IDs to parse log for
	 */
	protected abstract void parseLog( String jobIdParameter);
	
	/**
	 * implement in sub-classes to perform required initialization operations
	 */
	protected abstract void initialize();
	
	/**
	 * Implement this in sub-classes
	 * 
	 */
	public abstract boolean canGPMPersistContainer(Callback cb);


	
	/**
	 * Contains Job Information -- the Job Id, Job Status and the Job Start Time
	 * related values
	 * 
	 */
	protected static final class JobInfo implements Serializable {
		
		private static final transient long serialVersionUID = 8847680139041843334L;
		
		private final  String m_JobId;
		/**
		 * Status, type and end time are transient and are not persisted; after a read from disk
		 * they come back as null, null and 0 until handleParsedData sets them again.
		 */
		private transient String m_JobStatus;
		private final  long m_JobStartTime;

		private transient String m_JobType;
		private transient long m_JobEndTime;

		/**
		 * Persisted with the id and start time, so a job whose log was already parsed is skipped
		 * on later runs for as long as it stays in the map.
		 */
		private boolean m_JobInfoGathered = false;

		/**
		 * Constructor
		 * 
		 * @param jobId -
		 *            job id
		 * @param jobStatus -
		 *            job status
		 * @param jobStartTime -
		 *            job start time value as as milliseconds
		 * @param jobType -
		 *            job type
		 * @param jobEndTime -
		 *            job end time value as milliseconds
		 */
		private JobInfo(String jobId, String jobStatus, long jobStartTime, String jobType, long jobEndTime) {

			m_JobId = jobId;
			m_JobStatus = jobStatus;
			m_JobStartTime = jobStartTime;
			m_JobType = jobType;
			m_JobEndTime = jobEndTime;

		}

		// Getters//////////////////////////

		public final String getJobId() {

			return m_JobId;
		}
		
		public final String getJobStatus() {

			return m_JobStatus;
		}
		
		public final boolean isJobInfoGathered() {
			
			return m_JobInfoGathered;
		}

		public final long getJobStartTime() {
			
			return m_JobStartTime;
		}
		
		public final String getJobType() {
			
			return m_JobType;
		}
		
		public final long getJobEndTime() {
			
			return m_JobEndTime;
		}

		// Setters///////////////////////
		private final void setJobStatus(String jobStatus) {

			m_JobStatus = jobStatus;
		}

		private final void setJobType(String jobType) {

			m_JobType = jobType;
		}
		private final void setJobEndTime(long jobEndTime) {

			m_JobEndTime = jobEndTime;

		}
		
		private final void setJobInfoGathered(boolean jobInfoGathered) {
			
			m_JobInfoGathered = jobInfoGathered;
		}

		
		/**
		 * toString() overridden method
		 * 
		 * @return all job information fields, one per line
		 */
		public String toString() {

			// Each field starts on a new line indented by four tabs, so the values line up under
			// the debug log prefix.
			String eol = System.getProperty("line.separator") + "\t\t\t\t";

			String retVal =  eol + "Job Id : " + m_JobId + eol + "Job Status : "
					+  m_JobStatus + eol + "Job Start Time: " 
					+  m_JobStartTime + eol + "Job End Time: " 
					+  m_JobEndTime + eol + "Job Type: " 
					+  m_JobType + eol + "Job Info Gathered: "
					+ m_JobInfoGathered;
			
					return retVal;

		}

	} // End JobInfo Class
 

} // End DataHandler_JobList_Generic
