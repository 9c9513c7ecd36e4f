/*
 * Loads CommVault tape media details from the SQL Server database into the "tapeInfo" record of a
 * MockParser passed in by the caller. The constructor registers the record and its data object
 * class. getTapeInfo runs one query joining media with drive, library, media type, media side and
 * slot tables. It passes each row with a nonzero media id to addTapeInfoToParser. That method
 * converts times from seconds to milliseconds, strips "slot" from slot names and turns megabytes
 * into bytes before storing each field. Errors are logged and reported through a device status
 * trap, not thrown.
 */
package mod.sys.backup.commvault;

import com.tektools.agent.parser.mock.MockParser;
import com.tektools.kernel.Module;
import com.tektools.utils.StringUtils;

import data.sys.backup.BuModuleConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mod.sys.backup.db.SQLServerDataManager;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * Reads CommVault tape media info from the database into the parser : name, last written time,
 * creation time, expiration time, drive, library, media type, mounts, slot, written bytes, location
 */
public class CommVaultTapeInfoDataGatherer implements BuModuleConstants {

	private MockParser m_MockParser;
	private static final String CN = "CommVaultMediaGatherer";
	private static Logger m_Logger = Logger.getLogger(CommVaultTapeInfoDataGatherer.class.getName());

	public CommVaultTapeInfoDataGatherer(MockParser mediaMP) {
		m_MockParser = mediaMP;

		m_MockParser.addRecord("tapeInfo");

		try {
			m_MockParser.setObjectDefinitionForRecord("tapeInfo", "data.sys.backup.commvault.CommVaultTapeInfoDO");
		}
		catch (Exception e) {
			m_Logger.error(CN + ".cstr()-> Error setting object definition " +
					"data.sys.backup.buexec.BackupExecMissedJobsDO", e);
				// A failure to set the definition is logged and passed to
				// Module.redirectException, and the constructor still completes.
				Module.redirectException(e);
		}
	}

	public boolean getTapeInfo() {
		m_Logger.info(CN + ".getTapeInfo() ");

		SQLServerDataManager sqldm = null;
		Connection conn = null;
		String query = "";
		boolean retHandle = false;
		// Starts at 1 and is appended to the tape name to form each row's key.
		int tapeCount = 1;
		try {
			sqldm = SQLServerDataManager.getInstance();
			SQLServerDataManager.testDBConnection();
			m_Logger.info(CN + ".getTapeInfo() tested connection...");
			conn = sqldm.getConnection();

			// The left joins keep media that lack a drive, library, type, side or slot, leaving
			// those columns null. One medium can still produce several rows when a joined table
			// holds several matches for its id, which is why keys carry a counter.
			query="select distinct mm.mediaid,mm.barcode,mm.lastBackupTime,mm.creationTime," +
					"mm.retentionexpireTime, d.driveName,l.AliasName,mt.mediatypeName," +
					"ms.numberofmounts, s.slotName,ms.physicalBytesmb,mm.medialocation " +
					"from mmmedia mm left join mmdrive d on mm.mediaid = d.mediaid left join mmlibrary l on mm.libraryid = " +
					"l.libraryid left join mmmediatype mt on mt.mediatypeid = mm.mediatypeid left join mmmediaside ms on ms.mediaid = " +
					"mm.mediaid left join mmslot s on s.mediaid = mm.mediaid";

			Statement stmt = conn.createStatement();
			stmt.executeQuery(query);
			m_Logger.info(CN + ".getTapeInfo()  Execute the query: " + query);
			ResultSet rs = stmt.getResultSet();

			String mediaid = "";
			String tapeName = "";
			String lastWrittenTime = "";
			String creationTime = "";
			String expirationTime = "";
			String tapeDriveName = "";
			String tapeLibraryName = "";
			String mediaType = "";
			String mounts = "";
			String slot = "";
			String writtenBytes = "";
			String location = "";

			while (rs.next()) {

				// put the values into local variables and validate as we go
				mediaid = rs.getString(1);
				tapeName = rs.getString(2);
				lastWrittenTime = rs.getString(3);
				creationTime = rs.getString(4);
				expirationTime = rs.getString(5);
				tapeDriveName = rs.getString(6);
				tapeLibraryName = rs.getString(7);
				mediaType = rs.getString(8);
				mounts = rs.getString(9);
				slot = rs.getString(10);
				writtenBytes = rs.getString(11);
				location = rs.getString(12);

				// Rows with media id "0" are skipped and do not consume a counter value.
				if (!mediaid.equals("0")) { // skip media with id 0
					m_Logger.info(CN + ".getTapeInfo() tapeName: " + tapeName);

					addTapeInfoToParser(tapeName, lastWrittenTime, creationTime,
										expirationTime, tapeDriveName, tapeLibraryName,
										mediaType, mounts, slot, writtenBytes, location,
										tapeCount);
					tapeCount ++; // counter keeps the primary keys unique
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
																								".getTapeInfo()");
		}
		catch (Exception e) {
			m_Logger.error(CN + " Exception caught ", e);
			BackupUtil.sendBackupModuleDeviceStatusTrap( "Exception thrown while parsing " + CN + 
																								".getTapeInfo()");
		}
		finally {
			if (sqldm != null) {
				sqldm.releaseConnection(conn);
			}
		}
		// True only if at least one row reached the parser.
		return retHandle;
	}

	private void addTapeInfoToParser(String tapeName, String lastWrittenTime, String creationTime,
					String expirationTime, String tapeDriveName, String tapeLibraryName,
					String mediaType, String mounts, String slot, String writtenBytes, String location,
					int tapeCount) {

			// For example, tape "T001" added as the third row gets the key "T0013".
			String pkName = tapeName+tapeCount;
			m_MockParser.addValue("tapeInfo", pkName, "tapeName", tapeName, false);
			m_MockParser.addValue("tapeInfo", pkName, "lastWrittenTime", convertToMilliSecs(lastWrittenTime), false);
			m_MockParser.addValue("tapeInfo", pkName, "creationTime", convertToMilliSecs(creationTime), false);
			String expTime = convertToMilliSecs(expirationTime);
			m_MockParser.addValue("tapeInfo", pkName, "expirationTime", expTime, false);
			m_MockParser.addValue("tapeInfo", pkName, "tapeDriveName", tapeDriveName, false);
			m_MockParser.addValue("tapeInfo", pkName, "tapeLibraryName", tapeLibraryName, false);
			m_MockParser.addValue("tapeInfo", pkName, "mediaType", mediaType, false);
			m_MockParser.addValue("tapeInfo", pkName, "mounts", mounts, false);
			//get rid of the word slot
			if (slot != null && slot.indexOf("slot") != -1) {
				slot = StringUtils.replaceString(slot, "slot", "");
			}
			m_MockParser.addValue("tapeInfo", pkName, "slot", slot, false);
			//Convert megabytes to bytes
			String bytes = null;
			if (writtenBytes != null) {
				// Megabytes times 1048576, e.g. "2.5" becomes "2621440.0"; a null column leaves
				// bytes null.
				bytes = String.valueOf((new Double(writtenBytes)).doubleValue() * (1024 * 1024));
			}
			m_MockParser.addValue("tapeInfo", pkName, "writtenBytes", bytes, false);
			m_MockParser.addValue("tapeInfo", pkName, "location", location, false);

			m_Logger.info(CN + ".addTapeInfoToParser() Added TapeName: " + tapeName);
	}
	/**
	 * converts secs to milli secs
	 */
	private String convertToMilliSecs(String timeInSecs) {
		long timeInMilli = 0;
		// "0" returns "0"; otherwise, for example, "1500000000" returns "1500000000000". A null
		// argument throws NullPointerException and non-numeric text throws NumberFormatException,
		// either of which ends getTapeInfo's loop through its generic catch.
		if(!timeInSecs.equals("0")) {
			timeInMilli = Long.parseLong(timeInSecs) * 1000;
		}
		return String.valueOf(timeInMilli);
	}

}
