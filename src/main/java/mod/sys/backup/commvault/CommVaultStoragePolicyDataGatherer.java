/*
 * Loads CommVault storage policy names from the SQL Server database into the "storagepolicy"
 * record of a MockParser passed in by the caller. The constructor registers the record and its
 * data object class. getStoragePolicyData then queries the archgroup table and adds one value for
 * each non-null name, keyed by the name itself. Database and other errors are logged and reported
 * through a device status trap rather than thrown to the caller.
 */
package mod.sys.backup.commvault;

import com.tektools.agent.parser.mock.MockParser;
import com.tektools.kernel.Module;

import data.sys.backup.BuModuleConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mod.sys.backup.db.SQLServerDataManager;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * Reads the CommVault storage policy names from the database into the parser.
 */
public class CommVaultStoragePolicyDataGatherer implements BuModuleConstants {

	private MockParser m_MockParser;
	private String CN = "CommVaultStoragePolicyDataGatherer";
	private Logger m_Logger = Logger.getLogger(CommVaultStoragePolicyDataGatherer.class.getName());

	public CommVaultStoragePolicyDataGatherer(MockParser mediaMP) {
		m_MockParser = mediaMP;

		// Registers the record before addSPToParser writes any values to it.
		m_MockParser.addRecord("storagepolicy");

		try {
			m_MockParser.setObjectDefinitionForRecord("storagepolicy",
					"data.sys.backup.commvault.CommVaultStoragePolicyDO");
		}
		catch (Exception e) {
			m_Logger.error(CN + ".cstr()-> Error setting object definition " +
					"data.sys.backup.commvault.CommVaultStoragePolicyDO", e);
				// A failure to set the definition is logged and passed to
				// Module.redirectException, and the constructor still completes.
				Module.redirectException(e);
		}
	}

	/**
	 * Returns true only if at least one non-null name was added; it returns false for an empty
	 * result or after any exception.
	 */
	public boolean getStoragePolicyData() {
		m_Logger.info(CN + ".getStoragePolicyData() ");
		SQLServerDataManager sqldm = null;
		Connection conn = null;
		String query = "";
		boolean retHandle = false;
		try {
			sqldm = SQLServerDataManager.getInstance();
			SQLServerDataManager.testDBConnection();
			conn = sqldm.getConnection();

			// Leaves out the CV_DEFAULT policy.
			query = "SELECT name FROM archgroup where name <> 'CV_DEFAULT'"; 
			Statement stmt = conn.createStatement();
			stmt.executeQuery(query);
			m_Logger.info(CN + ".getStoragePolicyData()  Execute the query: " + query);
			ResultSet rs = stmt.getResultSet();

			String spName = "";

			while (rs.next()) {

				// put the values into local variables and validate as we go
				spName = rs.getString(1);
				if (spName != null) {
					m_Logger.info(CN + ".getStoragePolicyData() spName: " + spName);
					addSPToParser(spName);
					retHandle = true;
				}
			}
			stmt.close();
			rs.close();
		}
		catch (SQLException e) {
			m_Logger.error(CN + " SQL Exception caught ", e);
			m_Logger.error(CN + " SQLException: " + e.getMessage());
			m_Logger.error(CN + " SQLState:     " + e.getSQLState());
			m_Logger.error(CN + " VendorError:  " + e.getErrorCode());
			m_Logger.error(CN + " Bad Query:    " + query);
			
			BackupUtil.sendBackupModuleDeviceStatusTrap( "SQLException thrown while parsing " + CN + 
																".getStoragePolicyData()");
		}
		catch (Exception e) {
			m_Logger.error(CN + " Exception caught ", e);
			BackupUtil.sendBackupModuleDeviceStatusTrap( "Exception thrown while parsing " + CN + 
					".getStoragePolicyData()");
		}
		finally {
			// Releases the connection on every path; sqldm is still null only if getInstance
			// itself threw.
			if (sqldm != null) {
				sqldm.releaseConnection(conn);
			}
		}
		return retHandle;
	}

	private void addSPToParser(String spName) {
		// The policy name is the primary key, so two rows with the same name share one key.
		String pkName = spName;
		m_MockParser.addValue("storagepolicy", pkName, "spName", spName, false);

		m_Logger.info(CN + ".addSPToParser() Added spName: " + spName);
	}
}
