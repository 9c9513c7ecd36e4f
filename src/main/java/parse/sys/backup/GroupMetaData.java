/*
 * Reads and writes the groups table and its link tables through static methods: look up one group
 * by name, create a group with all its memberships, and list a user's user-defined groups. Each
 * method takes a connection from DataManager, builds SQL as concatenated strings, logs and
 * rethrows SQLExceptions, and releases the connection in finally. addGroup is static synchronized,
 * so concurrent calls in one JVM are serialized around its duplicate-name check, insert and id
 * read-back.
 */
package parse.sys.backup;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class GroupMetaData implements BuModuleConstants {

	private static Logger m_Logger = Logger.getLogger(GroupMetaData.class.getName());

	/**
	 * Gets a group given a group name
	 * 
	 * @param groupName
	 * @return
	 * @throws SQLException
	 */
	public static Group getGroup(String groupName) throws SQLException {

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sqlString = new StringBuffer();
		int updatedRecords = 0;

		// Stays null when no row matches the name, which is what callers receive in that case.
		Group group = null;

		try {
			con = dataMgr.getConnection();
			sqlString.append("select * from groups where GroupName = '"
					+ dataMgr.normalizeSQLString(groupName) + "'");

			m_Logger.debug("About to execute query " + sqlString.toString());
			ResultSet rs = con.executeQuery(sqlString.toString());

			// The first three columns are read by position as id, name and user-defined flag; if
			// several rows match, the last one read wins.
			while (rs.next()) {
				group = new Group(rs.getInt(1), rs.getString(2), rs.getInt(3));
			}
		} catch (SQLException sqlEx) {
			m_Logger.error(sqlEx);
			throw sqlEx;
		} finally {
			m_Logger.debug("Closing DB connection.");
			dataMgr.releaseConnection(con);
		}
		return group;
	}

	/**
	 * Adds a new group and assigns the selected devices, users, file systems,
	 * backup clients, sub groups and shares to it.
	 * 
	 * @param newGroup
	 * @param selDevs
	 * @param selUsers
	 * @param selFileSystems
	 * @param selBackupClients
	 * @param selSubGrps
	 * @param selShares
	 * @return the id of the new group, or -1 if a group with that name already exists
	 * @throws SQLException
	 */
	public static synchronized int addGroup(Group newGroup, String[] selDevs,
			String[] selUsers, String[] selFileSystems, String[] selBackupClients, String[] selSubGrps, String[] selShares) throws SQLException {

		final String METHOD_NAME = "addGroup";
		m_Logger.debug("In addGroup");
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sqlString = new StringBuffer();
		int updatedRecords = 0;
		// Returned unchanged, as -1, when the name already exists or when the id read-back finds
		// no row.
		int groupId = -1;
		boolean throwExcep = false;

		try {
			con = dataMgr.getConnection();
			sqlString.append("select * from groups");

			m_Logger.debug("About to execute query " + sqlString.toString());
			ResultSet rs = con.executeQuery(sqlString.toString());

			// The duplicate check is done in Java against every group and ignores case, so adding
			// "sales" when "Sales" exists returns -1 without inserting; the early return still
			// passes through finally and releases the connection.
			while (rs.next()) {
				String grpName = rs.getString(2);
				if (grpName.equalsIgnoreCase(newGroup.getGroupName())) {
					m_Logger
							.info("Group Name already Exists. Exiting from method");
					return groupId;
				}
			}

			sqlString.setLength(0);

			// Only the name, charge back and the two frequencies come from newGroup; UserDefined
			// is always written as 1 and SuperGroupId as 0, whatever newGroup holds.
			sqlString
					.append("insert into groups"
							+ "(GroupName , UserDefined , SuperGroupId , chargeBack , serverBackupFrequency, clientBackupFrequency) values " + "('"
							+ dataMgr.normalizeSQLString(newGroup.getGroupName()) + "','" + 1 + "', '"
							+ 0 + "', " + newGroup.getChargeBack() + ", "+ newGroup.getServerBackupFrequency()+", " + newGroup.getClientBackupFrequency()+")");

			m_Logger.debug("About to execute query " + sqlString.toString());
			updatedRecords = con.executeUpdate(sqlString.toString());

			sqlString.setLength(0);

			// The new id is recovered by querying on the exact name; only the first matching row
			// is used.
			sqlString.append("select GroupId from groups where GroupName = '"
					+ dataMgr.normalizeSQLString(newGroup.getGroupName()) + "'");

			m_Logger.debug("About to execute query " + sqlString.toString());
			rs = con.executeQuery(sqlString.toString());

			if (rs.next()) {
				groupId = rs.getInt(1);
			}

			// assigning the admin users to the group.
			sqlString.setLength(0);
			sqlString.append("select UserID from user where IsAdmin = '1'");

			m_Logger.debug("About to execute query " + sqlString.toString());
			rs = con.executeQuery(sqlString.toString());

			// Every admin is linked to the group unless selUsers also lists them, because the
			// later selUsers loop inserts those users itself. With admins 1 and 5 and selUsers
			// {"5","7"}, this loop inserts user 1 and the later loop inserts 5 and 7, so each user
			// is linked once.
			while (rs.next()) {
				int userId = rs.getInt(1);

				boolean added = false;
				if (selUsers != null) {
					for (int i = 0; i < selUsers.length; i++) {
						// Integer.parseInt throws NumberFormatException on a non-numeric id, and
						// the catch below handles only SQLException, so that exception propagates
						// as is.
						if (Integer.parseInt(selUsers[i]) == userId) {
							added = true;
						}
					}
				}

				if (!added) {
					String insertString = "insert into usertogroups (UserId,GroupId) values ('"
							+ rs.getString(1) + "','" + groupId + "')";
					m_Logger.debug("About to execute query " + insertString);
					updatedRecords = con.executeUpdate(insertString);
				}
			}

			sqlString.setLength(0);

			// Each selected device is linked to the new group here; its link to the Unassigned
			// group is removed only near the end of the method.
			if (selDevs != null) {
				for (int i = 0; i < selDevs.length; i++) {
					sqlString
							.append("insert into devicetogroups(DeviceId,GroupId) values ('"
									+ Integer.parseInt(selDevs[i]) + "','" + groupId + "')");

					m_Logger.debug("About to execute query "
							+ sqlString.toString());
					updatedRecords = con.executeUpdate(sqlString.toString());
					
					sqlString.setLength(0);
				}
			}
			
			if(selBackupClients != null){
				for(int i=0; i<selBackupClients.length; i++){
					// Only the client's row with GroupId 4 is deleted, so memberships in other
					// backup groups remain alongside the new one.
					String delete = "delete from device_to_backupgroups WHERE DeviceId = "+Integer.parseInt(selBackupClients[i]) + " AND "+"GroupId" + " = '4'";
					
					m_Logger.debug("About to execute query " + delete);
					con.executeUpdate(delete);
					
					String insertString = "insert into device_to_backupgroups(DeviceId,GroupId) values ('"
						+ Integer.parseInt(selBackupClients[i]) + "','" + groupId + "')";
					m_Logger.debug("About to execute query " + insertString);
					updatedRecords = con.executeUpdate(insertString);
				}
			}

			sqlString.setLength(0);

			if (selSubGrps != null) {
				for (int i = 0; i < selSubGrps.length; i++) {
					// Each selected subgroup is re-parented by pointing its SuperGroupId at the
					// new group's id.
					sqlString.append("update groups set SuperGroupId = "
							+ groupId + " where " + "groupId" + " = "
							+ Integer.parseInt(selSubGrps[i]));

					m_Logger.debug("About to execute query "
							+ sqlString.toString());
					updatedRecords = con.executeUpdate(sqlString.toString());
					
					sqlString.setLength(0);
				}
			}

			sqlString.setLength(0);
			if (selUsers != null) {
				for (int i = 0; i < selUsers.length; i++) {
					sqlString
							.append("insert into usertogroups(UserId,GroupId) values ('"
									+ Integer.parseInt(selUsers[i]) + "','" + groupId + "')");

					m_Logger.debug("About to execute query "
							+ sqlString.toString());
					updatedRecords = con.executeUpdate(sqlString.toString());
					
					sqlString.setLength(0);
				}
			}

			sqlString.setLength(0);
			if (selFileSystems != null) {
				for (int i = 0; i < selFileSystems.length; i++) {
					
					String fileSys = selFileSystems[i];
					// Each entry holds comma-separated pairs of device id and file system id, and
					// two tokens are consumed per pass. For example, "12,/data,13,/home" yields
					// (12,/data) and then (13,/home); an odd token count makes the second
					// nextElement throw NoSuchElementException.
					StringTokenizer st = new StringTokenizer(fileSys, ",");
					
					while(st.hasMoreElements()){
						int devId = Integer.parseInt((String) st.nextElement());
						boolean found = false;
						String fileSystemId = (String) st.nextElement();
						String query = "select DeviceId,FileSystemId from filesystems_allocation";
						m_Logger.debug("About to execute query "
								+ query);
						// The whole filesystems_allocation table is re-read for every pair and
						// matched in Java on equal device id and case-insensitive file system id.
						// A match reassigns the existing row to the group; otherwise a new row is
						// inserted.
						ResultSet resultset = con.executeQuery(query);
						
						while(resultset.next()){
							int preDevId = resultset.getInt("DeviceId");
							String fsId = resultset.getString("FileSystemId");
							
							if(preDevId == devId && fileSystemId.equalsIgnoreCase(fsId)){
								found = true;
							}
						}
						
						if(found){
							sqlString
								.append("update filesystems_allocation set GroupId = '" + groupId + "' where " + "DeviceId" + " = '" + devId + "' AND "+ "FileSystemId" + " = '"+ DataManager.getInstance().normalizeSQLString(fileSystemId) +"'");
	
							m_Logger.debug("About to execute query "
									+ sqlString.toString());
							con.executeUpdate(sqlString.toString());
							
							sqlString.setLength(0);
						}else if(!found){
							sqlString
								.append("insert into filesystems_allocation(DeviceId,FileSystemId,GroupId) values ('"
									+ devId + "','" + DataManager.getInstance().normalizeSQLString(fileSystemId) + "', '" + groupId + "')");
	
							m_Logger.debug("About to execute query "
									+ sqlString.toString());
							con.executeUpdate(sqlString.toString());
								
							sqlString.setLength(0);
						}
					}
				}
			}
			sqlString.setLength(0);
			if (selShares != null) {
				for (int i = 0; i < selShares.length; i++) {
					
					String share = selShares[i];
					// Shares use the same pair format and the same table as file systems, with the
					// share name stored in the FileSystemId column.
					StringTokenizer st = new StringTokenizer(share, ",");
					
					while(st.hasMoreElements()){
						int devId = Integer.parseInt((String) st.nextElement());
						boolean found = false;
						String shareName = (String) st.nextElement();
						String query = "select DeviceId,FileSystemId from filesystems_allocation";
						m_Logger.debug("About to execute query "
								+ query);
						ResultSet resultset = con.executeQuery(query);
						
						while(resultset.next()){
							int preDevId = resultset.getInt("DeviceId");
							String fsId = resultset.getString("FileSystemId");
							
							if(preDevId == devId && shareName.equalsIgnoreCase(fsId)){
								found = true;
							}
						}
						
						if(found){
							sqlString
								.append("update filesystems_allocation set GroupId = '" + groupId + "' where " + "DeviceId" + " = '" + devId + "' AND "+ "FileSystemId" + " = '"+ DataManager.getInstance().normalizeSQLString(shareName) +"'");
	
							m_Logger.debug("About to execute query "
									+ sqlString.toString());
							con.executeUpdate(sqlString.toString());
							
							sqlString.setLength(0);
						}else if(!found){
							sqlString
								.append("insert into filesystems_allocation(DeviceId,FileSystemId,GroupId) values ('"
									+ devId + "','" + DataManager.getInstance().normalizeSQLString(shareName) + "', '" + groupId + "')");
	
							m_Logger.debug("About to execute query "
									+ sqlString.toString());
							con.executeUpdate(sqlString.toString());
								
							sqlString.setLength(0);
						}
					}
				}
			}
			
			// get the Unassigned group and remove the selected devices from it
			sqlString.setLength(0);
			if (selDevs != null) {
				// If several groups match "Unassigned", the last id read is kept; if none match,
				// unassignedId stays 0 and the deletes below target GroupId 0.
				sqlString.append("select * from groups where GroupName like \"Unassigned\"");
				
				m_Logger.debug("About to execute query "
						+ sqlString.toString());
				ResultSet results = con.executeQuery(sqlString.toString());
				
				int unassignedId = 0;
				while(results.next()){
					unassignedId = results.getInt(1);
				}
				
				sqlString.setLength(0);
				
				// Runs after the devices were linked above, so each selected device ends up in the
				// new group and out of Unassigned.
				for(int i=0; i<selDevs.length; i++){
					String delQuery = "delete from devicetogroups where " + "DeviceId" + " = " + Integer.parseInt(selDevs[i]) + " and " + "GroupId" + " = " +unassignedId;
					
					con.executeUpdate(delQuery);
				}
			}

			m_Logger.debug("Group Added");
			Date now = new Date();						
			
		} catch (SQLException sqlEx) {
			if (sqlEx.getMessage().indexOf("Duplicate entry") != -1) {
				m_Logger.error(sqlEx);
			}
			m_Logger.error(sqlEx);
			throw sqlEx;
		} finally {
			m_Logger.debug("Closing DB connection.");
			dataMgr.releaseConnection(con);
		}
		return groupId;
	}

	/**
	 * Gets all the groups owned by the user. Only user defined groups are
	 * returned.
	 * 
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public static List getGroupsForUser(int userId) throws SQLException {

		final String METHOD_NAME = "getGroupsForUser";
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sqlString = new StringBuffer();
		int updatedRecords = 0;

		List groups = new ArrayList();
		Group group = null;

		try {
			con = dataMgr.getConnection();
			// The join keeps only the user's memberships in groups whose UserDefined is non-zero
			// and sorts them by name. An empty list comes back when the user has none.
			sqlString
					.append("select u.UserId, g.* from groups as g, usertogroups as u "
							+ "where u.GroupId = g.GroupId and g.UserDefined <> 0 and UserId = "
							+ userId + " ORDER BY GroupName ASC");

			m_Logger.debug("About to execute query " + sqlString.toString());
			ResultSet rs = con.executeQuery(sqlString.toString());

			while (rs.next()) {
				// Column 1 is u.UserId, so the g.* columns start at position 2 with GroupId and
				// then GroupName; SuperGroupId and UserDefined are read by name.
				int grpId = rs.getInt(2);
				String groupName = rs.getString(3);
				int superGroupId = rs.getInt("SuperGroupId");
				int userDefined = rs.getInt("UserDefined");
				group = new Group(grpId, groupName, userDefined, superGroupId);

				groups.add(group);
			}

			sqlString.setLength(0);

		} catch (SQLException sqlEx) {
			m_Logger.error(sqlEx);
			throw sqlEx;
		} finally {
			m_Logger.debug("Closing DB connection.");
			dataMgr.releaseConnection(con);
		}
		return groups;
	}

}
