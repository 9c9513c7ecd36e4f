package mod.sys.backup.commvault;

import com.tektools.agent.parser.mock.MockParser;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;

import data.sys.backup.BuModuleConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import mod.sys.backup.db.SQLServerDataManager;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * Gathers the tape media used by each persisted active job from the CommVault
 * database and adds it to the mock parser. Jobs whose media has been found
 * are removed from the persisted active jobs and job/storage policy maps.
 */
public class CommVaultTapeUsageDataGatherer implements BuModuleConstants {

	private MockParser m_MockParser;

	private final static String CN = "CommVaultMediaGatherer";

	private static Logger m_Logger = Logger
			.getLogger(CommVaultTapeUsageDataGatherer.class.getName());

	/**
	 * Constructor which sets up the mock parser and record
	 * 
	 * @param mediaMP
	 *            the parser the tape usage records are added to
	 */
	public CommVaultTapeUsageDataGatherer(MockParser mediaMP) {
		// The record has to be registered and given its object definition here, before
		// addMediaToParser adds any "tapeUsage" values to it.
		m_MockParser = mediaMP;
		m_MockParser.addRecord("tapeUsage");
		try {
			m_MockParser.setObjectDefinitionForRecord("tapeUsage",
					"data.sys.backup.commvault.CommVaultTapeUsageDO");
		} catch (Exception e) {
			m_Logger
					.error(
							"CommVaultMediaGatherer.cstr()-> Error setting object definition data.sys.backup.buexec.BackupExecMissedJobsDO",
							e);
			Module.redirectException(e);
		}
	}

	/**
	 * Method to get the Jobids that have been saved and get the media used for
	 * each of those jobid's.
	 * 
	 * @return true if media was found for at least one job
	 */
	public boolean getTapeUsageByJob() {

		SQLServerDataManager sqldm = null;
		Connection conn = null;
		String query = "";
		boolean retHandle = false;
		Map activeJobs = null;

		try {
			sqldm = SQLServerDataManager.getInstance();
			SQLServerDataManager.testDBConnection();
			m_Logger.info(CN + ".getTapeUsageByJob()" + " tested connection...");
			conn = sqldm.getConnection();
			activeJobs = getActiveJobs();
			if (activeJobs != null && activeJobs.size() > 0) {
				/**
				 * Now get the keys (jobids) and get the media information per
				 * each job id, update the mockparser with these values
				 */
				Set keys = activeJobs.keySet();
				Iterator iter = keys.iterator();
				String volumeName = "";
				String library = "";
				String barcode = "";
				String lastWrittenTime = "";
				while (iter.hasNext()) {
					String jobId = (String) iter.next();
					String value = (String) activeJobs.get(jobId);
					// Each persisted value is expected to hold "status|something". When there are
					// not exactly two fields, the status is left empty, but that only affects the
					// log line.
					String fields[] = value.split("\\|");

					String jobStatus = "";
					if (fields.length == 2) {
						jobStatus = fields[0];
					}
					m_Logger
							.info(CN
									+ ".getTapeUsageByJob()"
									+ " updated : About to get "
									+ "Media data for Jobid: "
									+ jobId + " status: " + jobStatus);

					query = "select distinct m.volumeName, j.jobid, l.libraryName,mm.barcode,mm.lastBackupTime"
							+ " from MMVolume m inner join JMjobresourcehistory j on "
							+ "j.volumeid = m.volumeid inner join mmmedia mm on "
							+ "j.mediaid = mm.mediaid inner join mmlibrary l on "
							+ "l.libraryid = mm.libraryid where j.jobid = ?";

					// The statement is prepared fresh for each job id, so the job id is bound as a
					// parameter and not concatenated into the SQL.
					PreparedStatement stmt = conn.prepareStatement(query);
					stmt.setString(1, jobId);
					stmt.executeQuery();
					m_Logger.info(CN + ".getTapeUsageByJob() "
							+ " Execute the query: " + query);

					ResultSet rs = stmt.getResultSet();
					int counter = 0;
					// A job may span several volumes. Every row with a non-empty volume name is
					// added.
					while (rs.next()) {
						volumeName = rs.getString(1);
						library = rs.getString(3);
						barcode = rs.getString(4);
						lastWrittenTime = rs.getString(5);
						counter++;
						if (volumeName != null && volumeName.length() > 0) {
							addMediaToParser(jobId, volumeName, library,
									barcode, lastWrittenTime);
							retHandle = true;
							/**
							 * Remove the jobid from activeJobs since it has
							 * been accounted for
							 */
							if (counter == 1) {
								// this jobid has been gathered, remove it
								iter.remove();
								m_Logger
										.info(CN
												+ ".getTapeUsageByJob()"
												+ " Jobid: "
												+ jobId
												+ " removed from ActiveJobs");
								// also remove the jobid from the Job/SP
								// persistence file
								removeJobIdFromJobSP(jobId);
							}
						}
					}

					stmt.close();
					rs.close();
				} // end while iterator has nexts
				// The map is written back only after every job has been tried. If an exception
				// occurs part way through, nothing is saved, so the jobs already handled are read
				// again on the next run, although removeJobIdFromJobSP may already have rewritten
				// jobToSP for some of them.
				saveActiveJobs(activeJobs);
			}
		} catch (SQLException e) {
			m_Logger.error(CN + " SQL Exception caught ", e);
			m_Logger.error(CN + " SQLException: " + e.getMessage());
			m_Logger.error(CN + " SQLState:     " + e.getSQLState());
			m_Logger.error(CN + " VendorError:  " + e.getErrorCode());
			m_Logger.error(CN + " Bad Query:    " + query);
			BackupUtil
					.sendBackupModuleDeviceStatusTrap("Exception thrown while parsing CommVaultMediaGatherer.getTapeUsageByJob()");
		} catch (Exception e) {
			m_Logger.error(CN + " Exception caught ", e);
			BackupUtil
					.sendBackupModuleDeviceStatusTrap("Exception thrown while parsing CommVaultMediaGatherer.getTapeUsageByJob()");
		} finally {
			// Close the connection
			if (sqldm != null) {
				// This releases only the connection taken from getConnection. testDBConnection
				// opens and closes its own connection first.
				sqldm.releaseConnection(conn);
			}
		}
		return retHandle;
	}

	/**
	 * Method to get the persisted activeJobs map.
	 * 
	 * @return the active jobs, empty if nothing has been persisted
	 */
	private Map getActiveJobs() {
		Map activeJobs;

		DataPersistor dp = Module.getPersistorProvider().getDataPersistor(
				"activeJobs");
		// When nothing has been persisted yet, an empty map is returned instead of calling read,
		// so callers never get null from here.
		if (dp.getSize() > 0) {
			activeJobs = (Map) dp.read();
			m_Logger.info(CN + " readActiveJobs() map size: "
					+ activeJobs.size());
		} else {
			activeJobs = new HashMap();
		}
		dp.close();
		return activeJobs;
	}

	/**
	 * Method to add the media information to the parser
	 * 
	 * @param jobId
	 * @param tapeName
	 * @param tapeLibraryName
	 * @param barcode
	 * @param lastWrittenTime
	 *            last backup time in seconds
	 */
	private void addMediaToParser(String jobId, String tapeName,
			String tapeLibraryName, String barcode, String lastWrittenTime) {

		// The job id and the tape make the record key, so a job that wrote several tapes keeps a
		// record per tape.
		String pkName = jobId + "|" + tapeName;
		m_MockParser.addValue("tapeUsage", pkName, "tapeName", tapeName,
				false);
		m_MockParser.addValue("tapeUsage", pkName, "tapeLibraryName",
				tapeLibraryName, false);
		m_MockParser.addValue("tapeUsage", pkName, "barcode", barcode,
				false);
		m_MockParser.addValue("tapeUsage", pkName, "jobId", jobId, false);
		m_MockParser.addValue("tapeUsage", pkName, "lastWrittenTime",
				convertToMilliSecs(lastWrittenTime), false);
		m_Logger.info(CN + ".addMediaToParser()" + " tapeName: " + tapeName
				+ ", library: " + tapeLibraryName + ", barcode: " + barcode
				+ ", jobId: " + jobId);
	}

	/**
	 * Method to persist the activeJobs map with the jobids that have not yet
	 * been accounted for
	 * 
	 * @param activeJobs
	 */
	private void saveActiveJobs(Map activeJobs) {
		// A null map is skipped so that the persisted jobs are not overwritten.
		if (activeJobs == null) {
			return;
		}
		DataPersistor dp = Module.getPersistorProvider().getDataPersistor(
				"activeJobs");
		dp.write(activeJobs);
		dp.close();
	}

	/**
	 * Helper method to convert the time in UNIX time to Milliseconds, it first
	 * parses the string to a long and then multiplies it by 1000.
	 * 
	 * @param timeInSecs
	 * @return the time in milliseconds
	 */
	private String convertToMilliSecs(String timeInSecs) {
		long timeInMilli = 0;
		// "0" is short-circuited to 0. Any other value must parse as a long, for example
		// "1300000000" becomes 1300000000000. A null or non-numeric value throws here, and that
		// exception is caught in getTapeUsageByJob.
		if (!timeInSecs.equals("0")) {
			timeInMilli = Long.parseLong(timeInSecs) * 1000;
		}
		return String.valueOf(timeInMilli);
	}

	/**
	 * Method to remove the jobid from the jobToSP persistence so that it isn't
	 * accounted for multiple times
	 * 
	 * @param jobId
	 */
	private void removeJobIdFromJobSP(String jobId) {
		Map jobToSP = null;
		DataPersistor dp = Module.getPersistorProvider().getDataPersistor(
				"jobToSP");
		// Same rule as getActiveJobs: read only if something has been persisted, otherwise leave
		// the map alone and write nothing back.
		if (dp.getSize() > 0) {
			jobToSP = (Map) dp.read();
		}
		dp.close();

		if (jobToSP != null) {
			// iterate through the map and remove the matching jobid
			Set keys = jobToSP.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				String jobid = (String) iter.next();
				// The whole key set is scanned and the map is rewritten even when no key matched.
				if (jobid.equals(jobId)) {
					iter.remove();
					m_Logger.info(CN + ".removeJobIdFromJobSP()"
							+ " Removed JobID: " + jobId);
				}
			}
			DataPersistor spDp = Module.getPersistorProvider()
					.getDataPersistor("jobToSP");
			spDp.write(jobToSP);
			spDp.close();
		}
	}
}
