/*
 * Writes NetBackup job and fragment records to the nbu_job and nbu_job_fragment tables, and reads
 * back status messages and job state. Each method takes its own connection from DataManager and
 * releases it in a finally block. insertJobInfo either replaces the job row found by jobID and
 * fkdeviceId or inserts a new one, and the ID it returns is the parent key that
 * insertJobFragmentInfo expects. A fragment write ends by copying a summed amount back onto that
 * parent job row. Every method catches exceptions, logs them and returns a default value (-1,
 * "N/A" or false) instead of throwing.
 */
package data.sys.backup.dao.impl;

import com.tektools.datamodel.datakey.dao.impl.DataKeyParentDaoImpl;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.dao.NBUActivityDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class NBUActivityDAOImpl extends DataKeyParentDaoImpl implements
		NBUActivityDAO {

	private static Logger m_Logger = Logger
			.getLogger(NBUActivityDAOImpl.class.getName());
	private static String CN = "NBUActivityDAOImpl";

	/**
	 * Renders a value as a literal for the queries built by string concatenation. Null becomes
	 * NULL and any Number is written bare. Anything else is single-quoted, with backslashes
	 * doubled and single quotes doubled, so the string ab'c becomes 'ab''c'.
	 */
	private static String toSqlLiteral(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Number) {
			return String.valueOf(value);
		}
		return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * Mutates the caller's map. When the row already exists, the map gets ID and the stored
	 * amount, plus the stored time when the stored exitCode is -1, so the replace keeps those
	 * values instead of the incoming ones. Returns -1 when no row ID could be read, because every
	 * exception is caught and logged here.
	 */
	public long insertJobInfo(Map jobInfo) {
		
		m_Logger.info(CN + " the JobInfo :"  + jobInfo);
		String query = null;
		String query1 = null;
		ResultSet rs1 = null;
		DataManager dataMgr = DataManager.getInstance();
		DataConnection connection = null;
		long uniqueId = -1;
		try {
			connection = dataMgr.getConnection();
			// The identifier ties the addBatch calls below to the single executeBatch call.
			int stmt1 = connection.getStatementIdentifier();
			
			query = " SELECT ID,exitCode,time,amount FROM "
					+ "nbu_job" + " WHERE " + "jobID" + "="
					+ toSqlLiteral(jobInfo.get("jobID")) + " AND " + "fkdeviceId" + "="
					+ toSqlLiteral(jobInfo.get("fkdeviceId"));

			String msg = "select query = " + query;
			m_Logger.info(msg);
			rs1 = connection.executeQuery(query);
			List lstSQL = new ArrayList();
			
			if (rs1.next()) {
				uniqueId = rs1.getLong("ID");
				jobInfo.put("ID", new Long(uniqueId));
				
				//Now check exitCode & time
				int exitCode = rs1.getInt("exitCode");
				// With a stored exitCode of -1 the stored time wins; any other stored code lets
				// the incoming time through.
				if (exitCode == -1) {
					jobInfo.put("time",
							new Long(rs1.getLong("time")));
				}

				double backedupAmount = rs1.getDouble("amount");
				jobInfo.put("amount", new Double(backedupAmount));
				
				// The DK builders return a list of statements, and all of them go into one batch.
				lstSQL = buildSQLReplaceStatementDK("nbu_job", jobInfo, false);
			} else {
				lstSQL = buildSQLInsertStatementDK("nbu_job", jobInfo, false);
			}

			Iterator lstIter = lstSQL.iterator();
			while (lstIter.hasNext()) {
				query1 = (String) lstIter.next();
				m_Logger.info(CN +" query = " + query1);

				connection.addBatch(query1, stmt1);
			}

			long lStart = System.currentTimeMillis();
			connection.executeBatch(stmt1);
			long lEnd = System.currentTimeMillis();

			m_Logger.info(CN
					+ " Datakey Stats: Time taken to insert nbu job details in "
					+ "is = " + (lEnd - lStart) + " ms" + "    "
					+ lstSQL.size() + " record(s) inserted/updated");
			
			
			// A new row's ID is not known until the row is written, so the same select runs again
			// after the batch to read it.
			if(uniqueId == -1){
				rs1 = connection.executeQuery(query);
				if(rs1.next()){
					uniqueId = rs1.getLong("ID");
				}
			}
			
			m_Logger.info(CN + " Returing the jobUniqueId  "	+ uniqueId + " for the jobid :" + jobInfo.get("jobID"));
			
			
		} catch (Exception e) {
			m_Logger.error(CN + " Exception in insertJobInfo"+ e.getMessage());
		} finally {
			dataMgr.releaseConnection(connection);
		}

		return uniqueId;
	}
		
	/**
	 * Returns the ID of the last existing fragment row that was replaced. It returns -1 when every
	 * fragment was inserted or when an error was caught, so -1 alone does not signal failure.
	 */
	public long insertJobFragmentInfo(long fkJobId, List jobFragments)throws SQLException {
		m_Logger.info(CN + " the jobFragments :" + jobFragments.size()  );
		String query = null;
		ResultSet rs1 = null;
		DataManager dataMgr = DataManager.getInstance();
		DataConnection connection = null;
		long uniqueId = -1;
		
		try {
			connection = dataMgr.getConnection();
			int stmt1 = connection.getStatementIdentifier();
			
			query = " SELECT ID FROM "	+ "nbu_job_fragment" + " WHERE fkNbuJobId=" + fkJobId;
			double jobamount = 0d;
			String msg = "select query = " + query;
			m_Logger.info(msg);
			rs1 = connection.executeQuery(query);
			List lstSQL = new ArrayList();
			
			// Once the job has any fragment row, each incoming fragment is matched by fragmentId
			// and copyId and is replaced or inserted on its own. Fragments with copyId and
			// fragmentId of 0 get no special handling in this branch.
			if (rs1.next()) {
				// Sometimes we may have the case where one NBU JOB inserts
				// multiple fragments.
				// Since nbu_jobs are processed case by case, we may anyway
				// receive
				// one of fragment messages of this job. To avoid inserting this
				// as duplicate record, existing fragments are replaced.
			
				m_Logger.info("Fragment record is already available for the fkJobid :" + fkJobId);
				// check for availability of records with the similar copyid &
				// fragmentid..
				// if yes...replace
				// otherwise insert.
	
				Iterator iteratorFrag = (Iterator) jobFragments.iterator();

				while (iteratorFrag.hasNext()) {
					Map jobFragmentInfo = (HashMap)iteratorFrag.next();
					// Each fragment map is mutated to carry the parent job's key.
					jobFragmentInfo.put("fkNbuJobId", new Long(fkJobId));
					
					String query2 = " SELECT ID FROM " + "nbu_job_fragment" + " WHERE fkNbuJobId=" + fkJobId
									+ " AND " + "fragmentId" + "=" + toSqlLiteral(jobFragmentInfo.get("fragmentId"))
									+ " AND " + "copyId" + "=" + toSqlLiteral(jobFragmentInfo.get("copyId"));

					msg = "select query2 = " + query2;
					
					m_Logger.info(msg);
					
					ResultSet rs2 = connection.executeQuery(query2);
					if (rs2.next()) {
						uniqueId = rs2.getLong(1);
						jobFragmentInfo.put("ID", new Long(uniqueId));
						lstSQL.addAll(buildSQLReplaceStatementDK("nbu_job_fragment",jobFragmentInfo, false));
					} else {
						lstSQL.addAll(buildSQLInsertStatementDK("nbu_job_fragment", jobFragmentInfo, false));
					}
				}
			} else {
				m_Logger.info("Fragment record is not found for the fkJobid :" + fkJobId + ", So adding a new record");
				// check if we arent getting multi stream job statistics .. if
				// so get the amount of it.. otherwise
				// just insert
				// a new record.
				
				Iterator iteratorFrag = (Iterator) jobFragments.iterator();

				while (iteratorFrag.hasNext()) {
					// need to check if copyid & fragmentid are both 0 if so, we
					// need to take the amount ..

					Map jobFragmentInfo = (HashMap)iteratorFrag.next();

					// | copyId | fragmentId | this data is not valid, since the
					// entire job is a multistream as of this info..
					// however, the "Amount" of this info is valid.
					if (jobFragmentInfo.get("copyId") != null
							&& jobFragmentInfo.get("copyId")
									.equals("0")
							&& jobFragmentInfo.get("fragmentId") != null
							&& jobFragmentInfo.get("fragmentId").equals(
									"0")) {
						// Only the String "0" for both copyId and fragmentId marks the multistream
						// summary row. That row is not stored; only its amount is kept, and the
						// amount must be a Double for this cast to succeed. If the cast fails, the
						// exception skips the batch, so nothing is written for the job.
						jobamount = ((Double)jobFragmentInfo.get("amount")).doubleValue();
						m_Logger.info(CN + "-->" + fkJobId + " Assinging the multi stream job's backedup amount :" + jobamount);
					} else {
						jobFragmentInfo.put("fkNbuJobId", new Long(fkJobId));
						// since, for the first time we are adding fragment record .. the ID field needs to be discarded
						if(jobFragmentInfo.containsKey("ID")) {
				              m_Logger.info(CN + "-->" + fkJobId  + " Removing ID field from jobFragmentInfo...");
				              // This is the job's first fragment write, so the ID is dropped to
				              // keep the insert from carrying a key.
				              jobFragmentInfo.remove("ID");
				        }
						lstSQL.addAll(buildSQLInsertStatementDK("nbu_job_fragment",jobFragmentInfo, false));
					}
				} // end of while ..

			}
			Iterator lstIter = lstSQL.iterator();
			while (lstIter.hasNext()) {
				query = (String) lstIter.next();
				m_Logger.info(CN +" query = " + query);
				connection.addBatch(query, stmt1);
			}

			long lStart = System.currentTimeMillis();
			connection.executeBatch(stmt1);
			long lEnd = System.currentTimeMillis();

			m_Logger.info(CN	+ " Datakey Stats: Time taken to insert nbu fragment details "
					+ "is = " + (lEnd - lStart) + " ms" + "    "
					+ lstSQL.size() + " record(s) inserted/updated");

			// sum the amounts of the copy 1 fragments of this job
			String query3 = "SELECT sum(amount) as Amount from nbu_job_fragment WHERE fkNbuJobId=" + fkJobId +
					" AND " + "copyId" + "=1";
			m_Logger.info(CN + " Executing " + query3);
			
			// When at least one copy 1 row exists, the sum of copy 1 amounts overrides the
			// multistream amount. SUM over no rows gives SQL NULL, which wasNull detects, so the
			// summary amount survives. For example, copy 1 fragments of 10 and 20 set the job
			// amount to 30, while with no copy 1 rows a summary row of 50 sets it to 50.
			rs1 = connection.executeQuery(query3);
			if(rs1.next()) {
				double fragmentAmount = rs1.getDouble("Amount");
				if(!rs1.wasNull()) {
					jobamount = fragmentAmount;
				}
			}
			
			//update the amount data back with the "Job"
			if(jobamount > 0) {
				// A total of zero or less leaves nbu_job.amount untouched. The parent row is
				// addressed by ID, the value insertJobInfo returned.
				String query4 = "UPDATE " + "nbu_job" + " SET amount=" + jobamount + " WHERE ID=" + fkJobId;
				m_Logger.info(CN + " Since Amount:" + jobamount + ">0 .... updating in job table: " + query4);
				connection.executeUpdate(query4);
			}
		} catch (Exception e) {
			m_Logger.error(CN + " Exception in insertJobFragmentInfo"
					+ e.getMessage());
			m_Logger.error(e.getMessage(), e);
		} finally {
			dataMgr.releaseConnection(connection);
		}

		return uniqueId;
	}
	
	/**
	 * Returns "N/A" when no row matches or the query fails. A matching row whose message is SQL
	 * NULL yields null, since ResultSet.getString returns null for it.
	 */
	public String getExceptionMsg(int exitCode)throws SQLException {
		m_Logger.info(CN + " the getExceptionMsg for exitCode:" + exitCode  );
		String query = null;
		ResultSet rs1 = null;
		DataManager dataMgr = DataManager.getInstance();
		DataConnection connection = null;
		String exceptionMsg = "N/A";
		
		try {
			connection = dataMgr.getConnection();
					
			query = " SELECT message FROM nbu_status_codes WHERE exitCode = "
					+ exitCode;

			String msg = CN + "  select query = " + query;
			
			m_Logger.info(msg);		
			rs1 = connection.executeQuery(query);
			if(rs1.next()){
				exceptionMsg = rs1.getString("message");
			}
        }catch(Exception e){
        	m_Logger.error(CN + " Exception in getExceptionMsg"+ e.getMessage());
        	m_Logger.error(e.getMessage(), e);

		} finally {
			dataMgr.releaseConnection(connection);
		}
		
		m_Logger.info(CN + " the getExceptionMsg exitCode:" + exitCode  + " returing the exception Message: " + exceptionMsg);
		return exceptionMsg;
	}
	
   /**
    * Returns true only when the job already has a row for this device with an exitCode above zero.
    * Rows with exitCode 0 or -1 do not count, and any caught error gives false.
    */
   public boolean isDuplicateJob(int jobid, int deviceid) throws SQLException {
		
	   m_Logger.info(CN + " the isDuplicateJob jobid:" + jobid  +  " deviceid :" + deviceid ); 
	   String query = null;
	   ResultSet rs1 = null;
	   DataManager dataMgr = DataManager.getInstance();
	   DataConnection connection = null;
       boolean flagtoReturn = false;
	   
	   try {
			connection = dataMgr.getConnection();
		    query = " SELECT ID FROM "	+ "nbu_job" + " WHERE " + "jobID" + "=" + jobid
					      + " and " + "fkdeviceId" + "=" + deviceid
					      + " AND " + "exitCode" + ">0";

			String msg = CN + "  select query = " + query;
			
			m_Logger.info(msg);		
			rs1 = connection.executeQuery(query);
			if(rs1.next()){
				flagtoReturn = true;
			}
      }catch(Exception e){
        	m_Logger.error(CN + " Exception in isDuplicateJob"+ e.getMessage());
        	m_Logger.error(e.getMessage(), e);
       } finally {
			dataMgr.releaseConnection(connection);
	   }
		
		m_Logger.info(CN + " the isDuplicateJob jobid:" + jobid + " deviceid :" + deviceid + " returning ..." + flagtoReturn  );
		return flagtoReturn;
	}

}
