/*
 * Builds the daily media usage sums for a backup server. performRollup chooses the zone and backup
 * start hour, preferring the device's own settings over the JVM zone and the backupStartTime
 * setting. writeDailyRecords counts the backup days the time stamps span. For each such day,
 * writeSummaryData asks getMediaUsageClients for the bytes written per tape, client and group,
 * keeping only the combinations passed to the constructor, and upserts one row per combination.
 * The zone and start hour are inherited fields that the day ranges read, so they must be set
 * first.
 */
package parse.sys.backup.rollup;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import parse.sys.backup.MediaUsageClient;
import parse.sys.backup.utils.BackupMonitorRefreshTime;

/**
 * Daily media usage rollup: for each backup day the media times span, sums the bytes written
 * (ent_media_tape_usage rows whose lastWrittenTime, or Time when the row has none, lies in the day)
 * per tape, client and group, keeps the "tape|clientDevId|group" combinations of the archive just
 * processed, and writes one ent_media_tape_usage_sum row per combination and day.
 */
public class ClientMediaUsageSumCalculator extends RollupCalculator implements BuModuleConstants
{
	private final Logger m_Logger = Logger.getLogger(ClientMediaUsageSumCalculator.class.getName());

	/**
	 * Filters the query results: a group is written only if its "tape|clientDevId|group" string is
	 * in this list.
	 */
	private List tapeClientAndGrpNames = null;

	/**
	 * @param buSoftwareType backup software type
	 * @param tapeClientAndGrpNames "tapeName|clientDevId|groupName" entries
	 */
	public ClientMediaUsageSumCalculator(String buSoftwareType, List tapeClientAndGrpNames)
	{
		super(buSoftwareType);
		this.tapeClientAndGrpNames = tapeClientAndGrpNames;
	}

	/**
	 * @param timeStamps ascending Long times the media were last written
	 * @param devId the backup server's device id
	 */
	@Override
	public void performRollup(List timeStamps, int devId) throws SQLException
	{
		CollectionDatabaseHandler cbh = new CollectionDatabaseHandler();
		javaTimeZoneId = TimeZone.getDefault().getID();
		// A non-integer setting throws NumberFormatException before any day is written.
		backupStartHour = Integer.parseInt(cbh.getSSPValue("backupStartTime"));

		Map backupWindowDetails = cbh.getBackupWindowDetails(devId);
		String deviceJavaTimeZoneString = (String) backupWindowDetails.get("backupServerTimeZoneId");
		String deviceBackupWindowStartHour = (String) backupWindowDetails.get("backupWindowStartTime");
		if (deviceJavaTimeZoneString != null)
			javaTimeZoneId = deviceJavaTimeZoneString;
		if (deviceBackupWindowStartHour != null)
			backupStartHour = Integer.parseInt(deviceBackupWindowStartHour);

		m_Logger.info("ClientMediaUsageSumCalculator.performRollup() " + buSoftwareType + " Time Zone --> " + javaTimeZoneId
				+ " Backup Window Start Hour --> " + backupStartHour + " for deviceid --> " + devId);
		writeDailyRecords(timeStamps, devId);
	}

	@Override
	protected void writeDailyRecords(List timeStamps, int devId) throws SQLException
	{
		// loopCount is the number of backup days the stamps span, starting at currentYear and
		// currentDayOfYear.
		Hashtable param = getDayCount(timeStamps, javaTimeZoneId);
		writeSummaryData(param, "Daily", devId);
	}

	/**
	 * Writes the days of param (loopCount, currentYear, currentDayOfYear); only the "Daily" unit is
	 * used.
	 */
	@Override
	protected void writeSummaryData(Hashtable param, String unit, int deviceId) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		try
		{
			// All three values must be present; unlike the server summary rollup, a missing one
			// fails the cast here.
			int loopCount = ((Integer) param.get("loopCount")).intValue();
			int currentYear = ((Integer) param.get("currentYear")).intValue();
			int currentDayOfYear = ((Integer) param.get("currentDayOfYear")).intValue();

			for (int i = 0; i < loopCount; i++)
			{
				// The day's range ends before the next start hour, and range[2], midnight of the
				// day, is the key stored in time.
				long[] range = BackupRangeCalculator.getDayRange(currentYear, currentDayOfYear, backupStartHour, 0, javaTimeZoneId);
				long from = range[0];
				long to = range[1];
				long startTime = range[2];

				List clients = getMediaUsageClients(con, from, to, deviceId);
				for (Iterator iter = clients.iterator(); iter.hasNext();)
				{
					MediaUsageClient client = (MediaUsageClient) iter.next();
					// When the insert hits an existing key, the sums are replaced rather than
					// added, so rerunning a day gives the same writtenBytes.
					PreparedStatement ps = con.prepareStatement("INSERT INTO ent_media_tape_usage_sum"
							+ " (DeviceId, time, tapeName, clientDevId, groupName, clientName, tapeLibraryName, barcode, writtenBytes)"
							+ " VALUES (?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE clientName=VALUES(clientName),"
							+ " tapeLibraryName=VALUES(tapeLibraryName), barcode=VALUES(barcode), writtenBytes=VALUES(writtenBytes)");
					try
					{
					ps.setInt(1, client.getDeviceId());
					ps.setLong(2, startTime);
					ps.setString(3, client.getTapeName());
					ps.setInt(4, client.getClientDevId());
					ps.setString(5, client.getGroupName());
					ps.setString(6, client.getClientName());
					ps.setString(7, client.getTapeLibName());
					ps.setString(8, client.getBarcode());
					ps.setLong(9, client.getWrittenBytes());
					ps.executeUpdate();
					}
					finally
					{
						// The statement is closed even when the insert fails.
						ps.close();
					}
					m_Logger.info("Media usage of tape " + client.getTapeName() + " client " + client.getClientDevId() + " group "
							+ client.getGroupName() + " for " + startTime + ": " + client.getWrittenBytes() + " bytes");
					BackupMonitorRefreshTime.setRefreshTime(System.currentTimeMillis());
				}

				currentDayOfYear++;
				// This calendar uses the JVM zone, but only the year's length is read from it. For
				// example, after day 366 of a leap year, day 367 turns into day 1 of the next
				// year.
				Calendar cal = Calendar.getInstance();
				cal.set(currentYear, 1, 1, 0, 0, 0);
				int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
				if (currentDayOfYear == (noOfDays + 1))
				{
					currentDayOfYear = 1;
					currentYear++;
				}
			}
		}
		finally
		{
			// The connection is released even if a day's query or insert throws.
			dataMgr.releaseConnection(con);
		}
	}

	/**
	 * The bytes written in [from, to) per tape, client and group, for the combinations of
	 * tapeClientAndGrpNames.
	 */
	private List getMediaUsageClients(DataConnection con, long from, long to, int deviceId) throws SQLException
	{
		List clients = new ArrayList();
		// COALESCE uses lastWrittenTime and falls back to Time when it is null. MAX picks one
		// name, library and barcode per group.
		PreparedStatement ps = con.prepareStatement("SELECT tapeName, clientDevId, groupName, MAX(clientName), MAX(tapeLibraryName),"
				+ " MAX(barcode), SUM(writtenBytes) FROM ent_media_tape_usage WHERE DeviceId=?"
				+ " AND COALESCE(lastWrittenTime, Time) >= ? AND COALESCE(lastWrittenTime, Time) < ?"
				+ " GROUP BY tapeName, clientDevId, groupName");
		ResultSet rs = null;
		try
		{
		ps.setInt(1, deviceId);
		ps.setLong(2, from);
		ps.setLong(3, to);
		rs = ps.executeQuery();
		while (rs.next())
		{
			// clientDevId is read as text, so an entry looks like "T01|42|Weekly".
			String tapeParam = rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3);
			if (tapeClientAndGrpNames.contains(tapeParam))
			{
				// The constructor takes deviceId, group, client name, clientDevId, tape, library,
				// barcode and bytes in that order. The SUM arrives as a double and is truncated to
				// long.
				clients.add(new MediaUsageClient(deviceId, rs.getString(3), rs.getString(4), rs.getInt(2), rs.getString(1),
						rs.getString(5), rs.getString(6), (long) rs.getDouble(7)));
			}
		}
		}
		finally
		{
			// The nested finally closes the statement even if closing the result set throws.
			try
			{
				if (rs != null)
					rs.close();
			}
			finally
			{
				ps.close();
			}
		}
		m_Logger.debug("getMediaUsageClients() deviceId: " + deviceId + " from: " + from + " to: " + to + " clients: " + clients.size());
		return clients;
	}
}
