package parse.sys.backup.rollup;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Calendar helpers of the rollups: splits a time into its calendar fields, gives the midnight and
 * the backup day of a time, and counts and bounds plain calendar days.
 */
public class RangeCalculator
{
	private static final Logger m_Logger = Logger.getLogger(RangeCalculator.class.getName());

	/**
	 * Returns {hourOfDay, dayOfMonth, weekOfYear, month (1 to 12), year, dayOfWeek (1 is Sunday),
	 * dayOfYear} of the time in the given zone.
	 */
	public static int[] convertDate(long time, String javaTimeZoneId)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(javaTimeZoneId));
		cal.setTimeInMillis(time);
		return new int[] {
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.WEEK_OF_YEAR),
				cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.YEAR),
				cal.get(Calendar.DAY_OF_WEEK),
				cal.get(Calendar.DAY_OF_YEAR)};
	}

	/**
	 * Returns the key (midnight) of the backup day the time belongs to, with the device's zone and
	 * backup start hour (server setting backupStartTime unless the device sets its own), the value
	 * the rollups store in their time column for that day. A time after the start hour belongs to
	 * the next day, as in RollupCalculator.getDayCount. Returns 0 when it cannot be worked out.
	 */
	public static long calculateMidnightTime(long time, int deviceId)
	{
		long midnightTime = 0L;
		try
		{
			CollectionDatabaseHandler cdbHandler = new CollectionDatabaseHandler();
			String javaTimeZoneId = TimeZone.getDefault().getID();
			int backupStartHour = Integer.parseInt(cdbHandler.getSSPValue("backupStartTime"));

			Map backupWindowDetails = cdbHandler.getBackupWindowDetails(deviceId);
			String deviceJavaTimeZoneString = (String) backupWindowDetails.get("backupServerTimeZoneId");
			String deviceBackupWindowStartHour = (String) backupWindowDetails.get("backupWindowStartTime");
			if (deviceJavaTimeZoneString != null)
				javaTimeZoneId = deviceJavaTimeZoneString;
			if (deviceBackupWindowStartHour != null)
				backupStartHour = Integer.parseInt(deviceBackupWindowStartHour);

			// The zone and start hour are resolved as in the rollups, so the key matches their
			// time column.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(javaTimeZoneId));
			cal.setTimeInMillis(time);
			// cal now holds the start hour on the same calendar day as the time.
			cal.set(Calendar.HOUR_OF_DAY, backupStartHour);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long dayTime = time;
			// For example, with start hour 18, 19:30 on day D moves to D+1 and gets key midnight
			// of D+1. 18:00 exactly and 17:00 stay in day D. With start hour 0 a time never moves.
			if (time > cal.getTimeInMillis() && backupStartHour != 0)
				dayTime += 86400000L;

			int[] result = convertDate(dayTime, javaTimeZoneId);
			// result[4] is the year and result[6] the day of year of the shifted time; range[2] is
			// that day's midnight key.
			long[] range = BackupRangeCalculator.getDayRange(result[4], result[6], backupStartHour, 0, javaTimeZoneId);
			midnightTime = range[2];
			m_Logger.debug("calculateMidnightTime() time: " + time + " deviceId: " + deviceId + " javaTimeZoneId: "
					+ javaTimeZoneId + " backupStartHour: " + backupStartHour + " midnightTime: " + midnightTime);
		}
		catch (Exception e)
		{
			// Any failure, such as a non-numeric start hour, is logged and 0 is returned.
			m_Logger.error("calculateMidnightTime() failed for time " + time + " deviceId " + deviceId, e);
		}
		return midnightTime;
	}

	/**
	 * Returns midnight of the calendar day of the time in the given zone.
	 */
	public static long getMidnightTime(long time, String javaTimeZoneId)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(javaTimeZoneId));
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Counts the calendar days an ascending list of Long times spans, in the JVM default zone,
	 * exactly as RollupCalculator.getDayCount does with start hour 0: loopCount, currentYear,
	 * currentMonth and currentDayOfYear.
	 */
	public static Hashtable getDayCount(List timeStamps)
	{
		// The calculator is built with no software type only to reach its day count.
		return new RollupCalculator(null).getDayCount(timeStamps);
	}

	/**
	 * Returns {first millisecond, last millisecond} of a calendar day in the JVM default zone.
	 */
	public static long[] getDayRange(int year, int dayOfYear)
	{
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
		long from = cal.getTimeInMillis();
		cal.add(Calendar.DAY_OF_YEAR, 1);
		// Unlike BackupRangeCalculator, to is the day's last millisecond, inclusive, so callers
		// compare with <= to rather than < to.
		long to = cal.getTimeInMillis() - 1;
		return new long[] {from, to};
	}
}
