/*
 * Carries the same schedule settings as NetbackupScheduleDO, field for field except id, in a plain
 * TekObject that does not extend DataModel. It has no populateFrom and no window logic. Each
 * method reads or writes one field, apart from getKey, which returns the name. Values are stored
 * as given, so nulls and unchecked formats pass straight through to whatever code reads them.
 */
package data.sys.backup.nbu;

import com.tektools.datamodel.TekObject;

/**
 * Implements TekObject directly with no superclass of its own, so only the fields declared here
 * make up its state.
 */
public class ScheduleTO implements TekObject{
	
	/**
	 * Source of the key: a schedule with the same name here and in NetbackupScheduleDO yields the
	 * same key from both.
	 */
	private String name;
	private Integer type;
	private Integer max_mpx;
	private Long frequency;
	/**
	 * Defaults to false, matching NetbackupScheduleDO, so an unset flag reads as false rather than
	 * null.
	 */
	private Boolean calendar = new Boolean(false);
	private Integer retention_period;
	private String include_dates;
	private String exclude_dates;
	private String days_of_week;
	/**
	 * Free-form text, like days_of_week and the include and exclude dates; nothing here parses or
	 * validates it.
	 */
	private String days_of_month;
	/**
	 * Weekday open values are offsets from midnight in seconds, and close values are durations in
	 * seconds counted from the open time. A null value for a weekday makes
	 * NetbackupScheduleDO.nextOpenWindow treat that day as having no window.
	 */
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
	
	
	
	/**
	 * residence and pools are single strings with no list handling here, even though pools is
	 * plural.
	 */
	private String residence;
	
	private String pools;
	
	private String retention_level;
	
	/**
	 * Held as a String rather than a Boolean like calendar, so any text is accepted.
	 */
	private String fail_on_error;
	

	/**
	 * Returns name unchanged; a null name gives a null key.
	 */
	public String getKey() {
		return name;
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



	public Integer getRetention_period() {
		return retention_period;
	}



	public void setRetention_period(Integer retention_period) {
		this.retention_period = retention_period;
	}



	/**
	 * Returned exactly as stored; no unit is applied in this class.
	 */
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



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}



	public Integer getMax_mpx() {
		return max_mpx;
	}



	public void setMax_mpx(Integer max_mpx) {
		this.max_mpx = max_mpx;
	}



	public String getRetention_level() {
		return retention_level;
	}



	public void setRetention_level(String retention_level) {
		this.retention_level = retention_level;
	}



	/**
	 * Integer code returned as stored; this class attaches no meaning to its values.
	 */
	public Integer getType() {
		return type;
	}



	public void setType(Integer type) {
		this.type = type;
	}
	
	

}
