package mod.sys.backup.nbu;

/**
 * Job counter of one media server, kept by NBUTapeDriveInfoStore: the number of jobs running on
 * it and the time (epoch milliseconds) the latest of its jobs completed. A counter is created for
 * the first job seen on the server, so it starts at one active job and no completion.
 */
public class NBUActiveJobCount
{
	private int m_NoOfActiveJobs;
	private long m_LatestJobCompletedTime;

	public NBUActiveJobCount()
	{
		// Starts at 1 because the counter is created for the first job seen on the server.
		m_NoOfActiveJobs = 1;
		// 0 means none of the server's jobs has completed yet.
		m_LatestJobCompletedTime = 0L;
	}

	public int getNoOfActiveJobs()
	{
		return m_NoOfActiveJobs;
	}

	public void setNoOfActiveJobs(int noOfActiveJobs)
	{
		// Stored as given, with no lower bound.
		m_NoOfActiveJobs = noOfActiveJobs;
	}

	public long getLatestJobCompletedTime()
	{
		return m_LatestJobCompletedTime;
	}

	public void setLatestJobCompletedTime(long latestJobCompletedTime)
	{
		m_LatestJobCompletedTime = latestJobCompletedTime;
	}

	/**
	 * The counter as text for the log.
	 */
	public String writeobjInLog()
	{
		// A new counter logs as "NoOfActiveJobs: 1  LatestJobCompletedTime: 0".
		return "NoOfActiveJobs: " + m_NoOfActiveJobs + "  LatestJobCompletedTime: " + m_LatestJobCompletedTime;
	}
}
