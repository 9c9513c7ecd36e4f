/*
 * Holds one backup schedule record and computes, from its per-weekday window fields, the next time
 * span in which the schedule is open. The fourteen mon_open through sun_close fields are the only
 * state nextOpenWindow reads, and a weekday counts only when both its open and close are set. The
 * other fields are plain boxed values filled through populateFrom and the inherited populate
 * logic, and getKey returns the name. nextOpenWindow keeps no state between calls and builds a new
 * array for each result, so it can be called repeatedly with advancing times.
 */
package data.sys.backup.nbu;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import java.util.Calendar;
import java.util.Date;

public class NetbackupScheduleDO extends DataModel implements TekObject{
	private static final long serialVersionUID = 8931575179137777962L;
	
	/**
	 * Numeric id, a field ScheduleTO does not have.
	 */
	private Integer id;
	private String name;
	private Integer type;
	private Integer max_mpx;
	private Long frequency;
	/**
	 * Starts as false rather than null, so getCalendar returns a non-null value until
	 * setCalendar(null) is called.
	 */
	private Boolean calendar = new Boolean(false);
	private Integer retention_period;
	private String include_dates;
	private String exclude_dates;
	private String days_of_week;
	private String days_of_month;
	private Long mon_open;
	private Long mon_close;
	private Long tue_open;
	private Long tue_close;
	private Long wed_open;
	private Long wed_close;
	private Long thu_open;
	private Long thu_close;
	private Long fri_open;
	private Long fri_close;
	private Long sat_open;
	private Long sat_close;
	private Long sun_open;
	private Long sun_close;
	private String residence;
	private String pools;
	private String retention_level;
	private String fail_on_error;
	/**
	 * Keys the schedule by name alone, so id does not affect the key.
	 */
	public String getKey() {
		return name;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Long getFrequency() {
		return frequency;
	}
	public void setFrequency(Long frequency) {
		this.frequency = frequency;
	}
	public Boolean getCalendar() {
		return calendar;
	}
	public void setCalendar(Boolean calendar) {
		this.calendar = calendar;
	}
	public Integer getRetention_period() {
		return retention_period;
	}
	public void setRetention_period(Integer retention_period) {
		this.retention_period = retention_period;
	}
	public String getDays_of_month() {
		return days_of_month;
	}	
	
	
	public void setDays_of_month(String days_of_month) {
		this.days_of_month = days_of_month;
	}
	public String getDays_of_week() {
		return days_of_week;
	}
	public void setDays_of_week(String days_of_week) {
		this.days_of_week = days_of_week;
	}
	public String getExclude_dates() {
		return exclude_dates;
	}
	public void setExclude_dates(String exclude_dates) {
		this.exclude_dates = exclude_dates;
	}
	public String getFail_on_error() {
		return fail_on_error;
	}
	public void setFail_on_error(String fail_on_error) {
		this.fail_on_error = fail_on_error;
	}
	public String getInclude_dates() {
		return include_dates;
	}
	public void setInclude_dates(String include_dates) {
		this.include_dates = include_dates;
	}
	public Integer getMax_mpx() {
		return max_mpx;
	}
	public void setMax_mpx(Integer max_mpx) {
		this.max_mpx = max_mpx;
	}
	public String getResidence() {
		return residence;
	}
	public void setResidence(String residence) {
		this.residence = residence;
	}
	public String getPools() {
		return pools;
	}
	public void setPools(String pools) {
		this.pools = pools;
	}
	public String getRetention_level() {
		return retention_level;
	}
	public void setRetention_level(String retention_level) {
		this.retention_level = retention_level;
	}
	public Long getFri_close() {
		return fri_close;
	}
	public void setFri_close(Long fri_close) {
		this.fri_close = fri_close;
	}
	public Long getFri_open() {
		return fri_open;
	}
	public void setFri_open(Long fri_open) {
		this.fri_open = fri_open;
	}
	public Long getMon_close() {
		return mon_close;
	}
	public void setMon_close(Long mon_close) {
		this.mon_close = mon_close;
	}
	public Long getMon_open() {
		return mon_open;
	}
	public void setMon_open(Long mon_open) {
		this.mon_open = mon_open;
	}
	public Long getSat_close() {
		return sat_close;
	}
	public void setSat_close(Long sat_close) {
		this.sat_close = sat_close;
	}
	public Long getSat_open() {
		return sat_open;
	}
	public void setSat_open(Long sat_open) {
		this.sat_open = sat_open;
	}
	public Long getSun_close() {
		return sun_close;
	}
	public void setSun_close(Long sun_close) {
		this.sun_close = sun_close;
	}
	public Long getSun_open() {
		return sun_open;
	}
	public void setSun_open(Long sun_open) {
		this.sun_open = sun_open;
	}
	public Long getThu_close() {
		return thu_close;
	}
	public void setThu_close(Long thu_close) {
		this.thu_close = thu_close;
	}
	public Long getThu_open() {
		return thu_open;
	}
	public void setThu_open(Long thu_open) {
		this.thu_open = thu_open;
	}
	public Long getTue_close() {
		return tue_close;
	}
	public void setTue_close(Long tue_close) {
		this.tue_close = tue_close;
	}
	public Long getTue_open() {
		return tue_open;
	}
	public void setTue_open(Long tue_open) {
		this.tue_open = tue_open;
	}
	public Long getWed_close() {
		return wed_close;
	}
	public void setWed_close(Long wed_close) {
		this.wed_close = wed_close;
	}
	public Long getWed_open() {
		return wed_open;
	}
	public void setWed_open(Long wed_open) {
		this.wed_open = wed_open;
	}	
	/**
	 * Finds the first schedule window, within the next 7 days, that ends after the given time.
	 * The per-day open value is an offset from the start of the day and the close value a
	 * duration, both in seconds.
	 * 
	 * @param time time in milliseconds
	 * @return [open, close] of the window in milliseconds, or null if there is none
	 */
	public long[] nextOpenWindow(long time) {
		// Uses the default time zone and locale, so the weekday and day start are those of the
		// JVM. Clearing hour, minute and second moves the calendar to the start of the local day
		// that contains time.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		
		// Looks at today, the six following days and today's weekday a week later, so a window
		// on today's weekday that has already ended today is still found next week.
		for (int i=0; i<8; i++) {
			// Reset on each pass so a weekday with no window never inherits the previous day's
			// values.
			long open = 0;
			long close = 0;
			// A null open or close for the weekday reached leaves close at zero, so the day is
			// treated as having no window.
			switch (c.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				if (mon_open != null && mon_close != null) { open = mon_open; close = mon_close; }
				break;
			case Calendar.TUESDAY:
				if (tue_open != null && tue_close != null) { open = tue_open; close = tue_close; }
				break;
			case Calendar.WEDNESDAY:
				if (wed_open != null && wed_close != null) { open = wed_open; close = wed_close; }
				break;
			case Calendar.THURSDAY:
				if (thu_open != null && thu_close != null) { open = thu_open; close = thu_close; }
				break;
			case Calendar.FRIDAY:
				if (fri_open != null && fri_close != null) { open = fri_open; close = fri_close; }
				break;
			case Calendar.SATURDAY:
				if (sat_open != null && sat_close != null) { open = sat_open; close = sat_close; }
				break;
			case Calendar.SUNDAY:
				if (sun_open != null && sun_close != null) { open = sun_open; close = sun_close; }
				break;
			}
			
			// A zero or negative duration counts as no window, the same as a missing value.
			if (close > 0) {
				// convert from seconds to milliseconds
				long midnight = c.getTimeInMillis();  
				// Worked case: time is Monday 10:00, mon_open is 79200 and mon_close is 28800.
				// open becomes Monday 22:00 and close is 22:00 plus 8 hours, Tuesday 06:00. Since
				// 10:00 is before close, the pair is returned on the first pass.
				open = midnight + open*1000;
				close = open + close*1000;
				// Only the end is compared, so a window already under way is returned with open
				// earlier than time. A window that ended at or before time is skipped and the scan
				// moves on to the next day.
				if (time < close)
					return new long[]{open, close};
			}
			// Adding a day keeps the cleared hour, minute and second fields, so the next pass
			// starts at that same cleared time on the following local day, even across a
			// daylight-saving change.
			c.add(Calendar.DATE, 1);
		}
				
		// no more window in next 7 days
		return null;
	}
	
	/**
	 * Same delegation as in the policy record: the inherited populate is called with false and its
	 * result is returned.
	 */
	@Override
	public DataModel populateFrom(TekObject obj) {		
		return super.populate(false, obj);
	}
	
	

}
