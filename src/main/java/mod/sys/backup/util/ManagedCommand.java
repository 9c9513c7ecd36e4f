/*
 * Declares the refresh scheduling, timing statistics and naming operations that a periodically
 * refreshed external command exposes.
 */
package mod.sys.backup.util;

public interface ManagedCommand extends ExternalCommand {
	final static int MIN_FREQUENCY_IN_SECS = 5;
	/**
	 * 24 * 60 * 60 is 86,400 seconds, which is one day.
	 */
	final static int MAX_FREQUENCY_IN_SECS = 24 * 60 * 60;
	
	public int getRefreshFreqInSecs();
	public boolean setRefreshFreqInSecs( int seconds );
	public boolean isRefreshing();
	public long getNextRefreshTimeInMS();
	public long getAvgTimeToRefresh();
	public long getTimeTakenForLastRefreshInMS();
	public void refresh();
	public void updateData();
	public void logRefreshStats();
	public boolean isCommandManaged();
	public ManagedCommand getManagedCommand();
	public long getLastRefreshTimeInMS();
	public String getName();
	public int getMinRefreshFreqInSecs();
	public int getMaxRefreshFreqInSecs();
}
