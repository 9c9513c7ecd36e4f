package mod.sys.backup.util;

import java.util.Date;
import java.util.Observable;

import org.apache.log4j.Logger;

/**
 * This is a class for keeping track of a command, refreshing its value as specified,
 * and notifying observers of values that have changed (if any given).
 */

public abstract class AbstractManagedCommand extends Observable implements ManagedCommand, ExternalCommand
{
	// name of class
	private static final String CN = "AbstractManagedCommand";
	
    /**
     * The name associated with this command
     */
    private String m_Name;

    /**
     * Indicates whether this command is managed, or not.
     */
    private boolean m_IsManaged;
    
    /**
     * Indicates whether this cmd is in the middle of a refresh
     */
    private boolean m_IsInMiddleOfRefresh;
    
    /**
     * The number of times this command has been refreshed
     */
    private int m_RefreshCount;
    
    /**
     * The number of seconds between each refresh
     */
    private int m_RefreshFrequencyInSecs;
    
    /**
     * The minimum freq in secs allowed for this cmd
     */
	private int m_MinRefreshFrequencyInSecs;
	
	/**
	 * The maximum freq in secs allowed for this cmd
	 */
	private int m_MaxRefreshFrequencyInSecs;
    
    /**
     * The time taken (in ms) for the last refresh
     */
    private long m_TimeTakenForLastRefresh;
    
    /**
     * The average time (in ms) for the refresh
     */
    private float m_AvgRefreshTime;
     
    /**
     * The time of the last refresh (in MILLISECONDS).
     */
    private long m_LastRefreshTime;

    /**
     * A class that handles log4jlogging
     */
    private Logger m_Logger = Logger.getLogger(AbstractManagedCommand.class.getName());
    
    /**
     * Constructor
     * @param name The name of this command.
     * @param minRefreshInSecs
     * @param maxRefreshInSecs
     * @param refreshInSecs The number of seconds between each refresh, if managed.
     * @param isManaged Indicates whether this command is refreshed periodically.
     */
    public AbstractManagedCommand(String name,
                                  int minRefreshInSecs,
                                  int maxRefreshInSecs,
                                  int refreshInSecs,
                                  boolean isManaged)
    {
		// Only a managed command gets bounds, a frequency and registration with the command
		// manager; an unmanaged one keeps every number at zero.
		if (!isManaged) 
		{
			if (name == null) 
			{
				m_Name = "Unmanaged";
			}
			else 
			{
				m_Name = name;
			}
		}
		else 
		{
			// we do want to use a passed in name, even if BAD!!!
			if (name == null) 
			{
				m_Name = "Managed";
			}
			else 
			{
				m_Name = name;	
			}
			
			// The minimum must be in [5, 86400); anything else, including zero or a negative
			// value, falls back to 5.
			if (minRefreshInSecs >= 5 && minRefreshInSecs < 86400) 
			{
				m_MinRefreshFrequencyInSecs = minRefreshInSecs;
			} 
			else 
			{
				m_MinRefreshFrequencyInSecs = 5;
				m_Logger.info(CN + ".cstr(): Invalid min refresh frequency-->" + minRefreshInSecs);
				m_Logger.info(CN + ".cstr():    Min refresh must be >= 5 and < 86400");
				m_Logger.info(CN + ".cstr():    Setting min refresh to-->" + getMinRefreshFreqInSecs() + " seconds");
			}
	
			// The maximum must be in (5, 86400]; anything else falls back to 86400. Nothing checks
			// that min is not above max, so min 600 and max 60 are both kept.
			if (maxRefreshInSecs <= 86400 && maxRefreshInSecs > 5) 
			{
				m_MaxRefreshFrequencyInSecs = maxRefreshInSecs;
			} 
			else 
			{
				m_MaxRefreshFrequencyInSecs = 86400;
				m_Logger.info(CN + ".cstr(): Invalid max refresh frequency-->" + maxRefreshInSecs);
				m_Logger.info(CN + ".cstr():    Max refresh must be <= 86400 and > 5");
				m_Logger.info(CN + ".cstr():    Setting max refresh to-->" + getMaxRefreshFreqInSecs() + " seconds");
			}
	
			// The range is checked only after the bounds are fixed. An out-of-range request takes
			// the maximum, not the minimum: min 5, max 3600 and a request of 2 give 3600.
			if (refreshInSecs >= getMinRefreshFreqInSecs() && refreshInSecs <= getMaxRefreshFreqInSecs()) 
			{
				m_RefreshFrequencyInSecs = refreshInSecs;
			} 
			else 
			{
				m_RefreshFrequencyInSecs = getMaxRefreshFreqInSecs();
				m_Logger.info(CN + ".cstr(): Invalid refresh frequency-->" + refreshInSecs);
				m_Logger.info(CN + ".cstr():    Refresh must be >= " + getMinRefreshFreqInSecs() + " secs " +
							  "and <= " + getMaxRefreshFreqInSecs() + " secs");
				m_Logger.info(CN + ".cstr():    Setting refresh to-->" + getRefreshFreqInSecs() + " seconds");
			}

			m_IsManaged = true;
			// The command registers itself while still being constructed, so subclass fields are
			// not yet set when the manager first sees it.
			CmdMgrImpl.getCmdMgr().addManagedCommand(this);
			
		}
    }

	/**
	 * @see ManagedCommand
	 */
	public long getAvgTimeToRefresh() 
	{
		// The float average is cut to whole milliseconds, so 12.9 ms reads as 12.
		return (long)m_AvgRefreshTime;
	}

	/**
	 * @see ManagedCommand
	 */
	public long getLastRefreshTimeInMS() 
	{
		return m_LastRefreshTime;
	}

	/**
	 * @see ManagedCommand
	 */
	public ManagedCommand getManagedCommand() 
	{
		ManagedCommand retVal = null;
		
		if (m_IsManaged) 
		{
			retVal = this;
		}
		
		return retVal;
	}

	/**
	 * @see ManagedCommand
	 */
	public long getNextRefreshTimeInMS() 
	{
		// The frequency is multiplied as an int before widening to long; 86400 * 1000 = 86,400,000
		// still fits. A command never refreshed has last time 0, so its next time is the frequency
		// in ms after the epoch.
		return (getLastRefreshTimeInMS() + (getRefreshFreqInSecs()*1000)); 
	}

	/**
	 * @see ManagedCommand
	 */
	public int getRefreshFreqInSecs() 
	{
		return m_RefreshFrequencyInSecs;
	}

	/**
	 * @see ManagedCommand
	 */
	public boolean isCommandManaged() 
	{
		return m_IsManaged;
	}

	/**
	 * @see ManagedCommand
	 */
	public boolean isRefreshing() 
	{
		return m_IsInMiddleOfRefresh;
	}

	/**
	 * @see ManagedCommand 
	 */
	public synchronized void refresh() 
	{
		// -------------- method variables ----------
		
		long curTime;		// the current time
		float oldAvg;		// old measure of the avg time to refresh
		long startTime;		// starting time
		long endTime;		// the ending time 
		
		// --------------- method code --------------
		
		// are we managed?
		if (m_IsManaged) 
		{
			// see if we need to do a refresh
			curTime = System.currentTimeMillis();
			startTime = curTime;
			endTime = 0;
			
			// The gap must be strictly greater than the frequency. With last time 0 the first call
			// always refreshes.
			if ((curTime-m_LastRefreshTime) > (getRefreshFreqInSecs()*1000)) 
			{
				// we tell the world we're in a refresh
				m_IsInMiddleOfRefresh = true;
				
				// tell the world to refresh their data
				updateData();
				
				// we're done, we're done
				endTime = System.currentTimeMillis();
				
				// setup the new times for the state of the command
				m_LastRefreshTime = endTime;
				// The old average times the old count gives the old total, so one new sample
				// updates the mean without storing history: count 2, average 100, new 160 gives
				// (200 + 160) / 3 = 120.
				oldAvg = ((float)m_RefreshCount)*m_AvgRefreshTime;
				m_TimeTakenForLastRefresh = (endTime-startTime);
				m_RefreshCount++;
				if (m_RefreshCount == 1) 
				{
					m_AvgRefreshTime = m_TimeTakenForLastRefresh;
				} 
				else 
				{
					// calculate the new avg
					m_AvgRefreshTime = ((oldAvg+(float)this.getTimeTakenForLastRefreshInMS())/((float)m_RefreshCount));
				}
			} 
			else 
			{
				// log that we couldn't refresh now ...
				m_Logger.info(CN + ".refresh(): Request was made to refresh, but times don't allow it.");
				// A rejected refresh is logged with full statistics, not silently dropped.
				logRefreshStats();
			}
			
			// we've finished our refresh
			m_IsInMiddleOfRefresh = false;
		}
		else {
			// log an error
			m_Logger.info(CN + ".refresh(): Refresh called, but this is not setup as a managed command");
		}
	}

	
	/*
	 *  (non-Javadoc)
	 * @see ManagedCommand
	 */
	public boolean setRefreshFreqInSecs(int freq) 
	{
		boolean retVal = false;
		
		// Only bounds fixed in the constructor are checked; on an unmanaged command both are 0, so
		// only 0 is accepted.
		if (freq >= getMinRefreshFreqInSecs() && freq <= getMaxRefreshFreqInSecs()) 
		{
			retVal = true;
			m_RefreshFrequencyInSecs = freq;
		}
		else 
		{
			m_Logger.info(CN + ".cstr(): Invalid refresh frequency (" + freq + ").  Refresh freq left as is-->" + getRefreshFreqInSecs());
		}
		
		return retVal;
	}

	
	/**
	 * @see ExternalCommand
	 */
	public String getName() 
	{
		return m_Name;
	}


	/**
	 * @see ManagedCommand
	 */
	public long getTimeTakenForLastRefreshInMS() 
	{
		return m_TimeTakenForLastRefresh;
	}


	/**
	 * @see ManagedCommand
	 */
	public int getMaxRefreshFreqInSecs() 
	{
		return m_MaxRefreshFrequencyInSecs;
	}


	/**
	 * @see ManagedCommand
	 */
	public int getMinRefreshFreqInSecs() 
	{
		return m_MinRefreshFrequencyInSecs;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see ManagedCommand#updateData()
	 */
	public abstract void updateData();
	
	
	/*
	 *  (non-Javadoc)
	 * @see ManagedCommand#logRefreshStats()
	 */
	public void logRefreshStats() 
	{
		long curTime = System.currentTimeMillis();
		m_Logger.info("AbstractManagedCommand.logRefreshStats(): Statistics for command-->" + getName());
		m_Logger.info("AbstractManagedCommand.logRefreshStats():    command to execute-->" + getCommandToExecute());
		m_Logger.info("AbstractManagedCommand.logRefreshStats():    current time (" + curTime + ")-->" + new Date(curTime));
		m_Logger.info("AbstractManagedCommand.logRefreshStats():    last refresh time (" + getLastRefreshTimeInMS() + ")-->" + new Date(getLastRefreshTimeInMS()));
		m_Logger.info("AbstractManagedCommand.logRefreshStats():    time taken for last refresh (ms)-->" + getTimeTakenForLastRefreshInMS());
		m_Logger.info("AbstractManagedCommand.logRefreshStats():    average time taken to refresh (ms)-->" + getAvgTimeToRefresh());
		m_Logger.info("AbstractManagedCommand.logRefreshStats():    refresh frequency (secs)-->" + getRefreshFreqInSecs());
		m_Logger.info("AbstractManagedCommand.logRefreshStats():    minimum acceptable refresh freq (secs)-->" + getMinRefreshFreqInSecs());
		m_Logger.info("AbstractManagedCommand.logRefreshStats():    maximum acceptable refresh freq (secs)-->" + getMaxRefreshFreqInSecs());
	}
	
}
