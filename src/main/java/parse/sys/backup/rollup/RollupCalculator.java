package parse.sys.backup.rollup;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Computes how many monthly, weekly, daily and hourly periods a device's timestamps span, plus the
 * start fields of each span. The actual writing is left to writeSummaryData, which subclasses
 * override for each backup software type.
 */
public class RollupCalculator implements BuModuleConstants
{
	/**
	 * Every count method replaces this shared table with a new one, so it always holds whichever
	 * count ran last.
	 */
	protected Hashtable param;
	protected List timeStamps;
	protected String buSoftwareType;
	/**
	 * The hour at which a backup day starts. With the default 0, the month and week counts always
	 * move every timestamp one day back.
	 */
	protected int backupStartHour = 0;
	protected String javaTimeZoneId;	
	private final Logger m_Logger = Logger.getLogger(RollupCalculator.class.getName());
	/**
	 * These hold the elapsed milliseconds of each rollup step from the last performRollup call.
	 */
	protected long test_time_for_monthly;
	protected long test_time_for_weekly;
	protected long test_time_for_daily;
	protected long test_time_for_hourly;
	public RollupCalculator(String buSoftwareType)
	{
		this.buSoftwareType = buSoftwareType;
	}
	//perform rollup for a given set of timestamps
	public void performRollup(List timeStamps, int devId) throws SQLException
	{
		//get the CurrentTime 
		long startTime=System.currentTimeMillis();
		//write the monthly summary records
		writeMonthlyRecords(timeStamps, devId);
		//get the CurrentTime after the monthly records
		long endTimeForMonthly=System.currentTimeMillis();
		//time taken by the monthly rollup only
		test_time_for_monthly=endTimeForMonthly-startTime;
		//write the weekly summary records
		writeWeeklyRecords(timeStamps, devId);
		//get the CurrentTime after the weekly records
		long endTimeForWeekly=System.currentTimeMillis();
		//time taken by the weekly rollup only
		test_time_for_weekly=endTimeForWeekly-endTimeForMonthly;
		//write the daily summary records
		writeDailyRecords(timeStamps, devId);
		//get the CurrentTime after the daily records
		long endTimeForDaily=System.currentTimeMillis();
		//time taken by the daily rollup only
		test_time_for_daily=endTimeForDaily-endTimeForWeekly;
		//write the hourly summary records
		writeHourlyRecords(timeStamps, devId);
		//get the CurrentTime after the hourly records
		long endTimeForHourly=System.currentTimeMillis();
		//time taken by the hourly rollup only
		test_time_for_hourly=endTimeForHourly-endTimeForDaily;
	}
	protected void writeMonthlyRecords(List timeStamps, int devId) throws SQLException
	{
		//get number of loops for month
		Hashtable param=getMonthCount(timeStamps);
		writeSummaryData(param, "Monthly", devId);
	}
	protected void writeWeeklyRecords(List timeStamps, int devId) throws SQLException
	{
		//get number of loops for week
		Hashtable param=getWeekCount(timeStamps);
		writeSummaryData(param, "Weekly", devId);
	}
	protected void writeDailyRecords(List timeStamps, int devId) throws SQLException
	{
		//get number of loops for day
		Hashtable param=getDayCount(timeStamps);
		writeSummaryData(param, "Daily", devId);
	}
	protected void writeHourlyRecords(List timeStamps, int devId) throws SQLException
	{
		//get number of loops for hour
		Hashtable param=getHourCount(timeStamps);
		writeSummaryData(param, "Hourly", devId);
	}
	/**
	 * Expects a non-empty list of Long values in ascending order. An empty list makes get(0)
	 * throw. This method uses javaTimeZoneId, not a passed-in or default zone.
	 */
	public Hashtable getYearCount(List timeStamps)
	{
		param=new Hashtable();
		int lastIndex=timeStamps.size() -1;
		Long startTime=(Long)timeStamps.get(0);
		Long endTime=(Long)timeStamps.get(lastIndex);
		int [] result=RangeCalculator.convertDate(startTime.longValue(),javaTimeZoneId);
		int startYear =result[4];
		result=RangeCalculator.convertDate(endTime.longValue(),javaTimeZoneId);
		int endYear =result[4];
		String msg = "startYear = "+startYear + "endYear = " + endYear + "startTime = " + startTime + "endTime = " + endTime;
		m_Logger.debug(msg);
		// Counts every calendar year touched, inclusive. For example, 2019 to 2021 gives 3.
		int loopCount = (endYear - startYear) + 1;
		msg = "loopCount for years = " + loopCount;
		m_Logger.debug(msg);
		//put loop count as value in 'param' Hashtable
		param.put("loopCount",new Integer(loopCount));
		//put Start Year as value in 'param' Hashtable
		param.put("currentYear",new Integer(startYear));
		return param;
	}
	/**
	 * Uses the JVM default zone, not javaTimeZoneId.
	 */
	public Hashtable getMonthCount(List timeStamps)
	{
		return getMonthCount(timeStamps,TimeZone.getDefault().getID());
	}
	/**
	 * Counts month periods over an ascending list of Long timestamps. The loop does nothing on an
	 * empty list, and the later get(-1) then throws.
	 */
	public Hashtable getMonthCount(List timeStamps, String timeZoneId)
	{
		int monthCount = 1;
		int tStampCnt = 0;
		int daysOfMonth = 0;
		long aMonthAftr = 0;
		long firstTimeStamp =0;
		long backupStartTime = 0;
		//retrieve all elements from the ArrayList for Month loop count
		Iterator iter = timeStamps.iterator();
		while(iter.hasNext())
		{
			//get the next element from the ArrayList
			long time = ((Long)iter.next()).longValue();
			//if it is the first time stamp collected for a device
			if (tStampCnt == 0)
			{
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
				cal.setTime(new Date(time));
				cal.set(Calendar.HOUR_OF_DAY,backupStartHour);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.SECOND,0);
				cal.set(Calendar.MILLISECOND,0);	
				backupStartTime = cal.getTime().getTime();
				//shift the time stamp by one day
				if(time > backupStartTime && backupStartHour != 0)
					time += 86400000L;
				else
					time -= 86400000L;
				// The reported start year and month come from this shifted value, not from the raw
				// first timestamp.
				firstTimeStamp = time;
				//set to the 1st day of the corresponding month
				Calendar cal1 = Calendar.getInstance();
				cal1.clear();
				cal1.setTimeZone(TimeZone.getTimeZone(timeZoneId));
				cal1.setTime(new Date(time));
				cal1.set(Calendar.DAY_OF_MONTH,1);
				cal1.set(Calendar.HOUR_OF_DAY,backupStartHour);
				cal1.set(Calendar.MINUTE,0);
				cal1.set(Calendar.SECOND,0);
				cal1.set(Calendar.MILLISECOND,0);
				//get the maximum number of days in the corresponding month
				daysOfMonth = cal1.getActualMaximum(Calendar.DAY_OF_MONTH);
				//'aMonthAftr' is the 1st day of the month plus the number of days in that month
				aMonthAftr = cal1.getTime().getTime() + 86400000L * daysOfMonth;
			}
			//if it is not the first time stamp collected for a device
			else
			{
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
				cal.setTime(new Date(time));
				cal.set(Calendar.HOUR_OF_DAY,backupStartHour);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.SECOND,0);
				cal.set(Calendar.MILLISECOND,0);	
				backupStartTime = cal.getTime().getTime();
				//shift the time stamp by one day
				if(time > backupStartTime && backupStartHour != 0)
					time += 86400000L;
				else
					time -= 86400000L;
				//check for the current time value is greater than the value of 'aMonthAftr'
				if(time > aMonthAftr)//a new month has started
				{
					//increment the month count by 1
					monthCount++;
					//calculate the value for 'aMonthAftr' again
					Calendar cal1 = Calendar.getInstance();
					cal1.clear();
					cal1.setTimeZone(TimeZone.getTimeZone(timeZoneId));
					cal1.setTime(new Date(time));
					//get the maximum number of days in the corresponding month
					daysOfMonth = cal1.getActualMaximum(Calendar.DAY_OF_MONTH);
					//set the value of aMonthAftr
					aMonthAftr += 86400000L * daysOfMonth;
				}
			}
			//increment the element count by 1
			tStampCnt++;
		}
		//create the Hashtable to hold the values for the monthly summary
		param=new Hashtable();
		int lastIndex=timeStamps.size() -1;
		long startTime = firstTimeStamp;
		Long endTime=(Long)timeStamps.get(lastIndex);	
		int [] result=RangeCalculator.convertDate(startTime,timeZoneId);
		int startYear =result[4];
		int startMonth = result[3];
		result=RangeCalculator.convertDate(endTime.longValue(),timeZoneId);
		int endYear =result[4];
		int endMonth = result[3];
		String msg = "startYear = "+startYear + "endYear = " + endYear + "startMonth = " + startMonth + "endMonth = " + endMonth;
		m_Logger.debug(msg);
    	msg = "loopCount for months= " + monthCount;
    	m_Logger.debug(msg);
		//put loop count as value in 'param' Hashtable
		param.put("loopCount",new Integer(monthCount));
		//put Start Year as value in 'param' Hashtable
		param.put("currentYear",new Integer(startYear));
		//put Start Month as value in 'param' Hashtable
		param.put("currentMonth",new Integer(startMonth));	
		return param;
	}
	/**
	 * Uses the JVM default zone, not javaTimeZoneId.
	 */
	public Hashtable getWeekCount(List timeStamps)
	{
		return getWeekCount(timeStamps,TimeZone.getDefault().getID());
	}
	/**
	 * Counts week periods with the same day shift as the month count. The rules for an empty list
	 * are the same too.
	 */
	public Hashtable getWeekCount(List timeStamps, String timeZoneId)
	{
		int weekCount = 1;
		int tStampCnt = 0;
		long aWeekAftr =0;
		long firstTimeStamp =0;
		long backupStartTime = 0;
		//retrieve all elements from the ArrayList for Week loop count
		Iterator iter = timeStamps.iterator();
		
		while(iter.hasNext())
		{
			//get the next element from the ArrayList
			long time = ((Long)iter.next()).longValue();
			//if it is the first time stamp collected for a device
			if (tStampCnt == 0)
			{
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
				cal.setTime(new Date(time));
				cal.set(Calendar.HOUR_OF_DAY,backupStartHour);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.SECOND,0);
				cal.set(Calendar.MILLISECOND,0);	
				backupStartTime = cal.getTime().getTime();
				//shift the time stamp by one day
				if(time > backupStartTime && backupStartHour != 0)
					time += 86400000L;
				else
					time -= 86400000L;
				firstTimeStamp = time;
				//set to the 1st day of the corresponding week
				Calendar cal1 = Calendar.getInstance();
				cal1.clear();
				cal1.setTimeZone(TimeZone.getTimeZone(timeZoneId));
				cal1.setTime(new Date(time));
				// DAY_OF_WEEK 1 is Calendar.SUNDAY, so the week window is anchored on the Sunday
				// of the shifted first timestamp's week.
				cal1.set(Calendar.DAY_OF_WEEK,1);
				cal1.set(Calendar.HOUR_OF_DAY,backupStartHour);
				cal1.set(Calendar.MINUTE,0);
				cal1.set(Calendar.SECOND,0);
				cal1.set(Calendar.MILLISECOND,0);		
				
				//'aWeekAftr' is the 1st day of the week plus seven days
				aWeekAftr = cal1.getTime().getTime() + 604800000L;
				
			}
			//if it is not the first time stamp collected for a device
			else
			{
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
				cal.setTime(new Date(time));
				cal.set(Calendar.HOUR_OF_DAY,backupStartHour);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.SECOND,0);
				cal.set(Calendar.MILLISECOND,0);	
				backupStartTime = cal.getTime().getTime();
				//shift the time stamp by one day
				if(time > backupStartTime && backupStartHour != 0)
					time += 86400000L;
				else
					time -= 86400000L;
				//check for the current time value is greater than the value of 'aWeekAftr'
				if(time > aWeekAftr)//a new week has started
				{
					//increment the week count by 1
					weekCount++;
					//set the value of aWeekAftr
					aWeekAftr += 604800000L;
				}
			}
			//increment the element count by 1
			tStampCnt++;
		}
		//create the Hashtable to hold the values for the weekly summary
		param=new Hashtable();
		int lastIndex=timeStamps.size() -1;
		long startTime = firstTimeStamp;
		Long endTime=(Long)timeStamps.get(lastIndex);	
		int [] result=RangeCalculator.convertDate(startTime,timeZoneId);
		int startYear =result[4];
		int startMonth = result[3];
		int startWeek = result[2];
		int startDay = result[1];
		int startDayOfWeek = result[5];
		String msg1 = "START TIME FOR WEEKLY = "+startTime;
		m_Logger.debug(msg1);
		msg1 = "END TIME FOR WEEKLY = "+endTime;
		m_Logger.debug(msg1);
		result=RangeCalculator.convertDate(endTime.longValue(),timeZoneId);
		int endYear =result[4];
		int endMonth = result[3];
		int endWeek = result[2];
		int endDay = result[1];
		int endDayOfWeek = result[5];
		String msg = "startYear = "+startYear + " endYear = " + endYear + " startMonth = " + startMonth +" endMonth = " + endMonth ;
		msg+=" startWeek = " + startWeek + " endWeek = " + endWeek + " startDay = " + startDay + " endDay = " + endDay;
		msg+=" startDayOfWeek = " + startDayOfWeek + " endDayOfWeek = " + endDayOfWeek;
		m_Logger.debug(msg);
    	msg = "loopCount for weeks = " + weekCount;
    	m_Logger.debug(msg);
		//put loop count as value in 'param' Hashtable
		param.put("loopCount",new Integer(weekCount));
		//put Start Year as value in 'param' Hashtable
		param.put("currentYear",new Integer(startYear));
		//put Start Month as value in 'param' Hashtable
		param.put("currentMonth",new Integer(startMonth));	
		//put Start Week of Year as value in 'param' Hashtable
		param.put("currentWeekOfYear",new Integer(startWeek));
		return param;
	}
	/**
	 * Uses the JVM default zone, not javaTimeZoneId.
	 */
	public Hashtable getDayCount(List timeStamps)
	{
		return getDayCount(timeStamps,TimeZone.getDefault().getID());
	}
	/**
	 * Counts day periods. Only the first timestamp is shifted here. Later timestamps are compared
	 * raw against the day boundary.
	 */
	public Hashtable getDayCount(List timeStamps, String timeZoneId)
	{
		int dayCount =1;
		int tStampCnt =0; 
		long backupStartTime=0;
		long firstTimeStamp =0;
		long aDayAftr=0;
		long time;
		Iterator iter =timeStamps.iterator();
		//take the first timeStamp and calculate the last timeStamp of the day it is 
		//present into. Compare subsequent timeStamps with this last dayStamp value 
		//for getting all the elements in same Day of Month and also for getting an 
		//entirely new Day of Month
		while(iter.hasNext())
		{
			time = ((Long)iter.next()).longValue();
			if(tStampCnt == 0)
			{
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
				cal.setTime(new Date(time));	
				cal.set(Calendar.HOUR_OF_DAY,backupStartHour);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.SECOND,0);
				cal.set(Calendar.MILLISECOND,0);	
				backupStartTime = cal.getTime().getTime();
				// After the backup start hour (and only when that hour is nonzero), the first day
				// runs until the next day's start hour. Otherwise it ends at today's start hour.
				if(time > backupStartTime && backupStartHour != 0)
				{
					time += 86400000L;
					aDayAftr = backupStartTime + 86400000L;
				}
				else
					aDayAftr = backupStartTime;
				firstTimeStamp = time;
			}			
			else if(time > aDayAftr)
			{
				dayCount++;
				aDayAftr += 86400000L;
			}	
			tStampCnt++;
		}
		param = new Hashtable();
		int lastIndex=timeStamps.size() -1;
		long startTime = firstTimeStamp;
		Long endTime=(Long)timeStamps.get(lastIndex);
		int [] result=RangeCalculator.convertDate(startTime,timeZoneId);
		int startYear =result[4];
		int startMonth = result[3];
		int startDayOfYear = result[6];
		int startDayOfMonth = result[1];
		result=RangeCalculator.convertDate(endTime.longValue(),timeZoneId);
		int endYear =result[4];
		int endMonth = result[3];
		int endDayOfYear = result[6];
		int endDayOfMonth = result[1];
		// When more than one day was found, the count is raised to the day-of-year span plus 2 if
		// that is larger. For example, start day 10 and end day 12 give 4.
		if(dayCount > 1)
		{
			int count1 =0;
			if(endDayOfYear > startDayOfYear)
				count1 = endDayOfYear - startDayOfYear + 2;
			else if(endDayOfYear < startDayOfYear)
			{
				//check the number of days in the startYear
				Calendar cal1 = Calendar.getInstance();
				cal1.clear();
				cal1.setTimeZone(TimeZone.getTimeZone(timeZoneId));
				// Month values here are Calendar's zero-based months, and startMonth is passed as
				// it is.
				cal1.set(startYear,startMonth,1,0,0,0);	
				cal1.set(Calendar.MILLISECOND,0);	
				int noOfDaysInYear = cal1.getActualMaximum(Calendar.DAY_OF_YEAR);
				// This covers a span that wraps into the next year. For example, start day 364,
				// end day 2, and a 366 maximum give 366 - 364 + 2 + 2 = 6.
				count1 = noOfDaysInYear - startDayOfYear + endDayOfYear + 2;			
			}				
			else
				count1 = 1;
			if(count1 > dayCount)
				dayCount = count1;
			}	
		String msg = "startYear = "+startYear + " endYear = " + endYear + " startMonth = " + startMonth +" endMonth = " + endMonth ;
		msg+=" startDayOfYear = " + startDayOfYear + " endDayOfYear = " + endDayOfYear + " startDayOfMonth = " + startDayOfMonth + " endDayOfMonth = " + endDayOfMonth;
		m_Logger.debug(msg);
    	msg = "loopCount for days = " + dayCount;
    	m_Logger.debug(msg);
		param.put("loopCount",new Integer(dayCount));
		//put Start Year as value in 'param' Hashtable
		param.put("currentYear",new Integer(startYear));
		//put Start Month as value in 'param' Hashtable
		param.put("currentMonth",new Integer(startMonth));	
		//put Start Day of Year as value in 'param' Hashtable
		param.put("currentDayOfYear",new Integer(startDayOfYear));
		return param;
	}
	/**
	 * Uses the JVM default zone, not javaTimeZoneId.
	 */
	public Hashtable getHourCount(List timeStamps)
	{
		return getHourCount(timeStamps,TimeZone.getDefault().getID());
	}
	/**
	 * Uses the raw first and last timestamps with no backup hour shift. An empty list throws at
	 * get(-1).
	 */
	public Hashtable getHourCount(List timeStamps, String timeZoneId)
	{
		param=new Hashtable();
		int lastIndex=timeStamps.size() -1;
		Long startTime=(Long)timeStamps.get(0);
		Long endTime=(Long)timeStamps.get(lastIndex);	
		m_Logger.debug("getHourCount startTime : "+startTime + " endTime: " + endTime);
		int [] result=RangeCalculator.convertDate(startTime.longValue(),timeZoneId);
		int startYear =result[4];
		int startMonth = result[3];
		int startDayOfYear = result[6];
		int startDayOfMonth = result[1];
		int startHourOfDay = result[0];
		result=RangeCalculator.convertDate(endTime.longValue(),timeZoneId);
		int endYear =result[4];
		int endMonth = result[3];
		int endDayOfYear = result[6];
		int endDayOfMonth = result[1];
		int endHourOfDay = result[0];
		int currentYear = startYear;
		String msg = "startYear = "+startYear + " endYear = " + endYear + " startMonth = " + startMonth +" endMonth = " + endMonth ;
		msg += " startDayOfYear = " + startDayOfYear + " endDayOfYear = " + endDayOfYear + " startDayOfMonth = " + startDayOfMonth + " endDayOfMonth = " + endDayOfMonth;
		msg+=" startHourOfDay = " + startHourOfDay + " endHourOfDay = " + endHourOfDay;
		m_Logger.debug(msg);
		
		// For example, a span from 2019 to 2021 gives 3 years; all but the last are scanned for leap days.
		int yearCount =endYear - startYear + 1;
		//To know whether any of the year in question is a leap year or not
		int addDays = 0;
		for(int i=0;i<yearCount-1;i++)
		{
			Calendar cal=Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
			// Month 1 is February in Calendar's zero-based months. The getActualMaximum of
			// DAY_OF_YEAR is 366 only in a leap year. Fields not set here keep the current time's
			// values.
			cal.set(startYear,1,1,0,0,0);	
			int noOfDays =cal.getActualMaximum(Calendar.DAY_OF_YEAR);
			if(noOfDays ==366)
				addDays++;
			// startYear is advanced here, so currentYear keeps the original value for the table.
			startYear++;
		}
 		// This takes 365 days of hours per year, removes the days before the start and after the
 		// end, then removes the hours outside the start and end hours. For example, on day 10 of
 		// one year from hour 5 to hour 8: 8760 - (9 + 355) * 24 - (4 + 16) = 4.
 		int loopCount =yearCount*365*24 - ((startDayOfYear-1 + (365 - endDayOfYear))*24)-(startHourOfDay-1 + (24 - endHourOfDay ));
 		// Each leap year before the end year adds 24 hours.
 		loopCount += addDays*24;
 		msg = "loopCount for hours = " + loopCount + "addDays = "+addDays;
 		m_Logger.debug(msg);
		//put loop count as value in 'param' Hashtable
		param.put("loopCount",new Integer(loopCount));
		//put Start Year as value in 'param' Hashtable
		param.put("currentYear",new Integer(currentYear));
		//put Start Month as value in 'param' Hashtable
		param.put("currentMonth",new Integer(startMonth));	
		//put Start Day of Year as value in 'param' Hashtable
		param.put("currentDayOfYear",new Integer(startDayOfYear));
		//put the Current Day Of Month value in 'param' Hashtable
		param.put("currentDayOfMonth",new Integer(startDayOfMonth));	
		//put the current hour of the day in 'param' Hashtable
		param.put("currentHourOfDay",new Integer(startHourOfDay));	
		
		return param;
	}
	
	public void calculateTrending() throws SQLException
	{
		
	}
	/**
	 * Does nothing here. Subclasses write the records for the given unit ("Monthly", "Weekly",
	 * "Daily" or "Hourly") from the table's loopCount and start fields.
	 */
	protected void writeSummaryData(Hashtable param, String unit, int devId) throws SQLException
	{
		
	}
	public String getBuSoftwareType() {
		return buSoftwareType;
	}
	public void setBuSoftwareType(String buSoftwareType) {
		this.buSoftwareType = buSoftwareType;
	}
}
