package parse.sys.backup.legato;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

/**
 * Queues SQL text in three lists and runs it as three batches on one connection. It also checks
 * for finished client-initiated records.
 */
public class LegatoSavesetSummaryDatabaseHandler extends BackupDatabaseHandler 
												implements BuModuleConstants {
	
	/** Handle to this class */
	private	LegatoSavesetSummaryDatabaseHandler	m_LegatoSavesetSummaryDatabaseHandler=null;
	
	/** Logger for this class **/	
	private static Logger m_logger=Logger.getLogger(LegatoSavesetSummaryDatabaseHandler.class.getName());

	/* Statement identifiers for database updates */
	private int iStmt2 = -1;
	private int iStmt4 = -1;
	private int iStmt6 = -1;

	/* Lists to hold batch statements to be executed */
	private LinkedList queue_BatchStatements2 = null;
	private LinkedList queue_BatchStatements4 = null;
	private LinkedList queue_BatchStatements6 = null;

	/*************************************************************************
		 * Name: LegatoSavesetSummaryDatabaseHandler
		 * Description: Constructor for the Legato saveset summary database handler
		 **************************************************************************/
	private LegatoSavesetSummaryDatabaseHandler() {
		// The queues belong to the instance. getInstance always returns a new instance, so
		// statements must be queued and executed through the same object.
		queue_BatchStatements2	= new LinkedList();
		queue_BatchStatements4	= new LinkedList();
		queue_BatchStatements6	= new LinkedList();
	}

	
	/*************************************************************************
	 * getInstance
	 * Description: Returns a new instance of this class 
     *
	 * @return LegatoSavesetSummaryDatabaseHandler
	 */	
	public static LegatoSavesetSummaryDatabaseHandler getInstance() {
		return new LegatoSavesetSummaryDatabaseHandler();
	}


	/*************************************************************************
     * executeBatchStatements
     *
     * Description: Executes the Batch Statements in list
     *
	 */	
	public void executeBatchStatements() throws SQLException {

		DataManager dataMgr = DataManager.getInstance();
		// Get the database connection	
		DataConnection con = dataMgr.getConnection();

		// Create variables to hold results of updates
		int[] iUpdateCount2 = null;				// Counts for batch 2
		int[] iUpdateCount4 = null;				// Counts for batch 4
		int[] iUpdateCount6 = null;				// Counts for batch 6

		try {						
			String query = null;

			/************************** DEAL WITH BATCH 2 **************************/
			// Get the statement identifier
			iStmt2 = con.getStatementIdentifier();

			// Get number of pending transactions
			m_logger.info("Number of statements in Batch2 = " + queue_BatchStatements2.size());
		
			// Loop through and add Batch Statements to the execution queue
			while (!queue_BatchStatements2.isEmpty()) {
				// Each queue is drained while its batch is filled, so a statement is handed to the
				// connection at most once, even if execution fails later.
				query = (String) queue_BatchStatements2.removeFirst();

				// Add statement to batch to be executed
				m_logger.info("Adding statement to batch2: " + query);
				// All three batches are filled before any of them runs. Statements inside a batch
				// keep the order in which they were queued.
				con.addBatch(query, iStmt2 );

			}

			/************************** DEAL WITH BATCH 4 **************************/
			// Get the statement identifier
			iStmt4 = con.getStatementIdentifier();

			// Get number of pending transactions
			m_logger.info("Number of statements in Batch4 = " + queue_BatchStatements4.size());
		
			// Loop through and add Batch Statements to the execution queue
			while (!queue_BatchStatements4.isEmpty()) {
				query = (String) queue_BatchStatements4.removeFirst();
		
				// Add statement to batch to be executed
				m_logger.info("Adding statement to batch4: " + query);
				con.addBatch(query, iStmt4 );
			}

			/************************** DEAL WITH BATCH 6 **************************/
			// Get the statement identifier
			iStmt6 = con.getStatementIdentifier();

			// Get number of pending transactions
			m_logger.info("Number of statements in Batch6 = " + queue_BatchStatements6.size());
		
			// Loop through and add Batch Statements to the execution queue
			while (!queue_BatchStatements6.isEmpty()) {
				query = (String) queue_BatchStatements6.removeFirst();
		
				// Add statement to batch to be executed
				m_logger.info("Adding statement to batch6: " + query);
				con.addBatch(query, iStmt6 );
			}

			// Execute the Statements in the batch
			m_logger.info("Executing Batch2. identifier = " + iStmt2);
			// The execution order is fixed: batch 2, then 4, then 6.
			iUpdateCount2 = con.executeBatch(iStmt2);

			m_logger.info("Executing Batch4. identifier = " + iStmt4);
			iUpdateCount4 = con.executeBatch(iStmt4);

			m_logger.info("Executing Batch6. identifier = " + iStmt6);
			iUpdateCount6 = con.executeBatch(iStmt6);

			// The identifiers are reset only after all three batches have run. After a failure
			// they keep their last values.
			m_logger.info("Resetting statement identifiers to -1");
			iStmt6 = -1;
			iStmt4 = -1;
			iStmt2 = -1;

		} catch (SQLException se) {
			// The exception is logged and not rethrown, so callers return normally after a failed
			// batch.
			m_logger.error("Caught SQLException in LegatoSavesetSummaryDatabaseHandler.executeBatchStatements(): " + se, se);
			return;

		} finally {
			m_logger.info("LegatoSavesetSummaryDatabaseHandler.executeBatchStatements() Releasing DataManager" );
			// Runs on every path, including the return in the catch above.
			dataMgr.releaseConnection(con);
		}
	}


	/*************************************************************************
     * addStatementToList2
     *
     * Description: Adds the Batch Statement to the list
     *
     * @param str_Statement is the query to be added
	 */	
	public void addStatementToList2(String str_Statement) {
		m_logger.info("Adding statement to Batch2: " + str_Statement);

		// Only queues the statement. Nothing reaches the database until executeBatchStatements is
		// called on this same instance.
		queue_BatchStatements2.add(str_Statement);
	}

	
	/*************************************************************************
     * addStatementToList4
     *
     * Description: Adds the Batch Statement to the list
     *
     * @param str_Statement is the query to be added
	 */	
	public void addStatementToList4(String str_Statement) {
		m_logger.info("Adding statement to Batch4: " + str_Statement);

		queue_BatchStatements4.add(str_Statement);
	}

	
	/*************************************************************************
     * addStatementToList6
     *
     * Description: Adds the Batch Statement to the list
     *
     * @param str_Statement is the query to be added
	 */	
	public void addStatementToList6(String str_Statement) {
		m_logger.info("Adding statement to Batch6: " + str_Statement);

		queue_BatchStatements6.add(str_Statement);
	}

	
	/*************************************************************************
     * buildInsertStatement
     *
     * Description: builds an insert statement
	 * @return the insert statement
	 */	
	public String buildInsertStatement(String strTableName, Map insertFields) {

		// Builds the statement text only; it is not executed here.
		String insert = DataManager.getInstance().buildSQLInsertStatement(strTableName, insertFields);

		return insert;
	}

	
	/*************************************************************************
     * checkRecordExistsForClientInitiatedBu
     *
     * Description: checks whether an entry that is no longer in progress exists in
     * 			leg_save_set_summary for client initiated backup
     *
     * @return boolean indicating whether record exists in leg_save_set_summary
	 */	
	public boolean checkRecordExistsForClientInitiatedBu(Map insertFields) throws SQLException  {
    	// Returns true only when a matching row exists and its status is not InProgress, compared
    	// without regard to case. No matching row gives false.
    	boolean recordExists = false;
    	DataManager dataManager = DataManager.getInstance();
    	DataConnection connection = null;
    	ResultSet rs = null;

        try {
  			// The map must hold deviceId as an Integer and time as a Long. A missing entry or
  			// another type throws while the query is built, and the finally still releases the
  			// connection.
  			connection = dataManager.getConnection();
			// Query the database
  			String query = "select savesetStatus from leg_save_set_summary where DeviceId =" +
  							((Integer)insertFields.get("deviceId")).intValue() + 
								" AND " + 
							"groupName" +
								"= '" +
							(String)insertFields.get("groupName") + 
  									"' AND " +
							"savesetID" +
								"= '" +
							(insertFields.get("savesetID")) + 
									"' AND " +
							"savesetClient" + "='" + 
							(String)insertFields.get("savesetClient") + "'" +
								" AND " +
							"time" + "= " +
							((Long)insertFields.get("time")).longValue();

  			String msg = "select query = " + query;
			m_logger.info(msg);
  			rs = connection.executeQuery(query);

  			// Only the first matching row is examined.
  			if (rs != null && rs.next()) {
				String status = rs.getString("savesetStatus");

  				// An entry that is still in progress does not count
  				if (status.equalsIgnoreCase("InProgress") ) {
  					recordExists = false;
  				} else {
  					recordExists = true;			
  				}
  				m_logger.info("checkRecordExistsForClientInitiatedBu() is " + recordExists);
  			}

        } finally {
        	// The result set is closed before the connection is released.
        	if (rs != null) {
        		rs.close();
        	}
    	    dataManager.releaseConnection(connection);
        }
        
        return recordExists;		// indicating whether record exists
	}
}
