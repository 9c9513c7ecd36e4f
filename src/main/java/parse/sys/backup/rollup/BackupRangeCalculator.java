package parse.sys.backup.rollup;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Gives the time range of one backup day, week or month. A backup day starts at the backup start
 * hour: with a start hour h other than 0, day D runs from h:00 of day D-1 to h:00 of day D, so the
 * night's backups belong to the day they end on; with h = 0 day D is the calendar day. This is the
 * same split that RollupCalculator.getDayCount uses, which moves a time after the start hour to the
 * next day. Every method returns {from, to, periodKey}: from is inclusive, to is exclusive (queries
 * use "&gt;= from AND &lt; to"), and periodKey is midnight of the period's first calendar day, the
 * value rollups store in their time column. The fourth argument is the start minute (callers pass
 * 0). Without a zone the JVM default zone is used.
 */
public class BackupRangeCalculator
{
	/**
	 * @param year the year
	 * @param dayOfYear day of the year, 1 based
	 */
	public static long[] getDayRange(int year, int dayOfYear, int backupStartHour, int backupStartMinute)
	{
		return getDayRange(year, dayOfYear, backupStartHour, backupStartMinute, TimeZone.getDefault().getID());
	}

	public static long[] getDayRange(int year, int dayOfYear, int backupStartHour, int backupStartMinute, String javaTimeZoneId)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(javaTimeZoneId));
		// clear() drops the current time of day, so midnight is exactly 00:00:00.000 of the day.
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
		long midnight = cal.getTimeInMillis();
		long from;
		long to;
		// For example, with start hour 18, day D runs from 18:00 of D-1 to 18:00 of D, and its key
		// is midnight of D.
		if (backupStartHour == 0 && backupStartMinute == 0)
		{
			from = midnight;
			// Adding a calendar day rather than 86400000 ms gives 23- or 25-hour days across a
			// daylight saving change.
			cal.add(Calendar.DAY_OF_YEAR, 1);
			to = cal.getTimeInMillis();
		}
		else
		{
			cal.set(Calendar.HOUR_OF_DAY, backupStartHour);
			cal.set(Calendar.MINUTE, backupStartMinute);
			to = cal.getTimeInMillis();
			cal.add(Calendar.DAY_OF_YEAR, -1);
			from = cal.getTimeInMillis();
		}
		return new long[] {from, to, midnight};
	}

	/**
	 * The week starts on Sunday, the day RollupCalculator.getWeekCount anchors weeks on.
	 *
	 * @param weekOfYear week of the year as Calendar.WEEK_OF_YEAR gives it
	 */
	public static long[] getWeekRange(int year, int weekOfYear, int backupStartHour, int backupStartMinute)
	{
		return getWeekRange(year, weekOfYear, backupStartHour, backupStartMinute, TimeZone.getDefault().getID());
	}

	public static long[] getWeekRange(int year, int weekOfYear, int backupStartHour, int backupStartMinute, String javaTimeZoneId)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(javaTimeZoneId));
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.WEEK_OF_YEAR, weekOfYear);
		// Moving to Sunday can land in the previous year for week 1. The year and day of year are
		// read back from the calendar for that reason.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		long[] first = getDayRange(cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR), backupStartHour, backupStartMinute, javaTimeZoneId);
		// Six days on is Saturday. The calendar carries over into the next year when the week
		// spans a year end.
		cal.add(Calendar.DAY_OF_YEAR, 6);
		long[] last = getDayRange(cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR), backupStartHour, backupStartMinute, javaTimeZoneId);
		return new long[] {first[0], last[1], first[2]};
	}

	/**
	 * @param month the month, 1 (January) to 12
	 */
	public static long[] getMonthRange(int year, int month, int backupStartHour, int backupStartMinute)
	{
		return getMonthRange(year, month, backupStartHour, backupStartMinute, TimeZone.getDefault().getID());
	}

	public static long[] getMonthRange(int year, int month, int backupStartHour, int backupStartMinute, String javaTimeZoneId)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(javaTimeZoneId));
		cal.clear();
		cal.set(year, month - 1, 1);
		int firstDay = cal.get(Calendar.DAY_OF_YEAR);
		// For example, February of a leap year has firstDay 32 and 29 days, so lastDay is 32 + 29
		// - 1 = 60.
		int lastDay = firstDay + cal.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
		long[] first = getDayRange(year, firstDay, backupStartHour, backupStartMinute, javaTimeZoneId);
		long[] last = getDayRange(year, lastDay, backupStartHour, backupStartMinute, javaTimeZoneId);
		return new long[] {first[0], last[1], first[2]};
	}
}
