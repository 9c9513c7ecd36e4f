package data.sys.backup.commvault;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.BackupDBUtil;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
* This Class will be created, when an Agent sends its collectibles to the server
* and CommVaultExceptionContainer will populate the values for insertion into
* DB
*/
public class CommVaultExceptionContainer extends Container implements BuModuleConstants {
	/**
	 * Fixed serialization id, so stored or transmitted containers stay readable only while the
	 * serialized form is unchanged.
	 */
	private static final long serialVersionUID = 24090133132850874L;
	private Logger m_Logger = Logger.getLogger(CommVaultExceptionContainer.class.getName());
	private String CN = "CommVaultExceptionContainer";

	private Map insertFields_exceptions;

	private Map rollupParam = null;

	private List m_TimeStamps = null;

	/**
	 * This will represent the Archive folder in the Collectibles which will have
	 * all the Collectibles.
	 */
	@Override
	public String getArchiveName() {
		return "commvaultbackupexception";
	}

	/**
	 * Returns true only when every exception row was written or skipped as a duplicate; any other
	 * SQL failure is logged, returns false, and the connection is still released in the finally
	 * block.
	 */
	@Override
	public boolean insertToDB(Collectible collectible) {
		boolean success = false;
		DataManager dataManager = DataManager.getInstance();
		DataConnection connection = null;

		try {
			connection = dataManager.getConnection();

			// get device Id from collectible
			int deviceid = collectible.getDeviceId();

			List exceptionDO = getAllDataObjects(CommVaultExceptionDO.class);

			// The collectible's object carries rollup state between calls; a missing map is
			// replaced by a fresh one holding an empty "timeStamps" list so later code can rely on
			// that key.
			rollupParam = (HashMap) collectible.getObject();

			if (rollupParam == null) {
				rollupParam = new HashMap();
				m_TimeStamps = new ArrayList();
				rollupParam.put("timeStamps", m_TimeStamps);
			} else {
				m_TimeStamps = (List) rollupParam.get("timeStamps");
			}

			insertFields_exceptions = new HashMap();

			addException(dataManager, connection, exceptionDO, deviceid);

			success = true;

			// The rollup map is written back only on success, so a failed insert leaves the
			// collectible's previous object in place.
			collectible.setObject(rollupParam);
		} catch (SQLException e) {
			m_Logger.error(CN + ".insertToDB() Exception caught ->", e);
			return success;
		} finally {
			dataManager.releaseConnection(connection);
		} // end of try-catch
		return success;
	} // end of insertToDB method

	/**
	 * Inserts each exception data object with a message into the exceptions table.
	 * 
	 * @return true if at least one row was inserted
	 * 
	 * @throws SQLException
	 *             on any failure other than a duplicate entry
	 */
	private boolean addException(DataManager dataManager, DataConnection connection, List exceptionDO, int deviceid)
			throws SQLException {
		boolean result = false;

		// Null or empty input inserts nothing and returns false.
		if (exceptionDO != null && exceptionDO.size() > 0) {
			// exceptionNum numbers the non-null objects in list order starting at 1; it advances
			// even when a row is skipped for an empty message, so numbers can have gaps.
			int count = 1;
			for (Iterator iter = exceptionDO.iterator(); iter.hasNext();) {
				CommVaultExceptionDO expDO = (CommVaultExceptionDO) iter.next();
				insertFields_exceptions = new HashMap();
				if (expDO != null) {
					insertFields_exceptions.put("time", expDO.getExceptionTime());
					insertFields_exceptions.put("exceptionLevel", expDO.getExceptionLevel());
					insertFields_exceptions.put("deviceId", new Integer(deviceid));
					BackupDBUtil util =  new BackupDBUtil();
					insertFields_exceptions.put("clientName", BackupUtil.extractClientName(expDO.getClient()));
					// getClientId receives the same field map being built, so clientName must
					// already be in it at this point.
					insertFields_exceptions.put("clientDevId", new Integer(util.getClientId(expDO.getClient(), insertFields_exceptions)));
					insertFields_exceptions.put("exceptionNum", new Integer(count));
					insertFields_exceptions.put("exceptionMessage", dataManager.normalizeSQLString(expDO.getMessage()));
					insertFields_exceptions.put("groupId", expDO.getJobid());
					insertFields_exceptions.put("groupName", expDO.getGroupName());

					count++;

					// Objects without a message are never inserted, yet they still consumed an
					// exceptionNum above.
					if (expDO.getMessage() != null && expDO.getMessage().length() > 0) {
						try {
							String insertExp = dataManager.buildSQLInsertStatement("ent_bu_exceptions", insertFields_exceptions);
							String insertMsg = "Insert stmt = " + insertExp;
							m_Logger.info(insertMsg);
							connection.executeUpdate(insertExp);
							result = true;
						} catch (SQLException e) {
							String state = e.getSQLState();
							int error = e.getErrorCode();
							// SQLState "23000" with MySQL error 1062 is a duplicate-key violation;
							// only that case is tolerated, so re-sending the same exceptions does
							// not abort the batch.
							if ("23000".equals(state) && error == 1062) {
								// A duplicate entry is only logged and skipped.
								m_Logger.error(new StringBuilder().append(CN).append("(").append(deviceid).append(")")
										.append("Duplicate entry caught ->").toString(), e);
							} else {
								throw e;
							}
						}
					}
					insertFields_exceptions.clear();
				}
			}
		}
		return result;
	}// end of method
}
