package mod.sys.backup.nbu;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Holds per media server job counters, drive names by index and drive info objects. Each map is
 * locked on itself, so a call that touches two maps takes two separate locks and is not atomic
 * across them.
 */
public class NBUTapeDriveInfoStore{
		
	/**
	 * This singleton holds three synchronized maps.
	 * 
	 * 	Map:Active_jobs <Media Server,NBUActiveJobCount (or empty String when only registered)>
	 * 	Map:drive info <Drivename##tt##MediaServer,drive_object>
	 * 	Map:Drive map <MediaServerName&DriveIndex,Drive Name>
	 * 
	 * Each map is guarded by its own synchronized block.
	 */
	private static Map m_hashMediaServerJobCounter = null; //<Media Server,NBUActiveJobCount>
	private static Map m_hashMediaServerDriveIndex = null; //<MediaServerName&DriveIndex,Drive Name>
	private static Map m_hashMediaServerDriveNameDriveInfoObj=null; //<Drivename##tt##MediaServer,Object>
	
	
	/**
	 * Created eagerly during class initialisation, so getInstance never returns null and needs no
	 * locking.
	 */
	private static NBUTapeDriveInfoStore m_singleton = new NBUTapeDriveInfoStore();
	private Logger m_Logger = null;
	
	/**
	 * Period after the latest completed job during which a
	 * media server without active jobs is still not idle
	 * (5*60*1000 ms).
	 */
	private static int m_intFiveMinsInMs = 5*60*1000;
	
	/**
	 * This constructor is a private singleton initializing
	 * the maps.
	 * 
	 */
	private NBUTapeDriveInfoStore()
	{
		// The logger is named after NBU, not this class, so its output follows NBU's log
		// configuration.
		m_Logger = Logger.getLogger(NBU.class.getName());
		
		m_hashMediaServerJobCounter = Collections.synchronizedMap(new HashMap());
		m_hashMediaServerDriveIndex = Collections.synchronizedMap(new HashMap());
		m_hashMediaServerDriveNameDriveInfoObj = Collections.synchronizedMap(new HashMap());
	}
	
	/**
	 * Gets the single instance of this class.
	 * 
	 * @return m_singleton
	 */
	public static NBUTapeDriveInfoStore getInstance(){ return m_singleton;}
	
	/**
	 * This method gets the active job count from the hashmap.
	 * If it exists for the given MediaServer increments it 
	 * by 1 job, otherwise creates a new instance for the given
	 * Media Server and refreshes its drive info.
	 * 
	 * @param a_strMediaServer (String)
	 */
	public void updateJobStart(String a_strMediaServer)
	{
		synchronized(m_hashMediaServerJobCounter)
		{
			NBUActiveJobCount l_NBUVmJobIdCount = null;
			
			// A server registered through addMediaServer maps to an empty String, so the
			// instanceof test sends it down the new-counter path just like an unknown server.
			if(m_hashMediaServerJobCounter.get(a_strMediaServer) != null && (m_hashMediaServerJobCounter.get(a_strMediaServer) instanceof NBUActiveJobCount)){
				l_NBUVmJobIdCount = (NBUActiveJobCount)m_hashMediaServerJobCounter.get(a_strMediaServer);
			}
			
			// The first job on a server, or on one only registered, creates the counter and
			// triggers a drive info refresh instead of incrementing. That refresh runs while the
			// counter map is locked, so other callers of this map wait on the parse.
			if(l_NBUVmJobIdCount==null)
			{ l_NBUVmJobIdCount = new NBUActiveJobCount(); 
			NBUTapeDriveInfoParser.getInstance().updateDriveInfo(a_strMediaServer);}
			else
			{
				int l_jobcount = l_NBUVmJobIdCount.getNoOfActiveJobs();l_jobcount++;
				l_NBUVmJobIdCount.setNoOfActiveJobs(l_jobcount);
			}
			m_hashMediaServerJobCounter.put(a_strMediaServer, l_NBUVmJobIdCount); 
			
			m_Logger.info("NBUTapeDriveInfoStore.updateJobStart() : updating the Job Start for Media Server :"+a_strMediaServer);
			m_Logger.info("NBUTapeDriveInfoStore.updateJobStart() : Status Of the MediaServer :"+a_strMediaServer+"  "+l_NBUVmJobIdCount.writeobjInLog());
		}
	}
	
	/**
	 * This method gets the active job count from the hashmap.
	 * If it exists for the given MediaServer decrements it 
	 * by 1 job, records the completion time and re-puts the
	 * instance back to the Map. Otherwise nothing is done.
	 * 
	 * @param a_strMediaServer (String)
	 * @param a_intTimeStramp (long)
	 */
	public void updateJobComplete(String a_strMediaServer,long a_intTimeStramp)
	{
		// A completion for a server with no counter, or only an empty-String registration, is
		// ignored, so the timestamp is lost and the server stays not idle.
		synchronized(m_hashMediaServerJobCounter)
		{
			NBUActiveJobCount l_NBUVmJobIdCount = null;
			if(m_hashMediaServerJobCounter.get(a_strMediaServer) != null && (m_hashMediaServerJobCounter.get(a_strMediaServer) instanceof NBUActiveJobCount)){			
				l_NBUVmJobIdCount = (NBUActiveJobCount)m_hashMediaServerJobCounter.get(a_strMediaServer);
			}
			
			if(l_NBUVmJobIdCount!=null)
			{
				// Nothing stops the count from going below zero if completions outnumber starts,
				// and a negative count keeps isMediaServerIdle false.
				int l_jobcount = l_NBUVmJobIdCount.getNoOfActiveJobs();l_jobcount--;			
				l_NBUVmJobIdCount.setNoOfActiveJobs(l_jobcount);
				l_NBUVmJobIdCount.setLatestJobCompletedTime(a_intTimeStramp);
				m_hashMediaServerJobCounter.put(a_strMediaServer, l_NBUVmJobIdCount);
			m_Logger.info("NBUTapeDriveInfoStore.updateJobComplete() : updating the Job Complete for Media Server :"+a_strMediaServer+"  timestramp :"+a_intTimeStramp);
			m_Logger.info("NBUTapeDriveInfoStore.updateJobComplete() : Status Of the MediaServer :"+a_strMediaServer+"  "+l_NBUVmJobIdCount.writeobjInLog());
			}
		}
	}
	
	/**
	 * This method gets the active job count instance from 
	 * the Map for the given Media Server. If such instance
	 * exists gets the no of active jobs and the latest job
	 * complete time and based on that decides whether that
	 * media server is idle or not.
	 * 
	 * @param a_strMediaServer (String)
	 * @return boolean
	 */
	public boolean isMediaServerIdle(String a_strMediaServer)
	{
		synchronized(m_hashMediaServerJobCounter)
		{
			NBUActiveJobCount l_NBUVmJobIdCount = null;
			if(m_hashMediaServerJobCounter.get(a_strMediaServer) != null && (m_hashMediaServerJobCounter.get(a_strMediaServer) instanceof NBUActiveJobCount)){			
				l_NBUVmJobIdCount = (NBUActiveJobCount)m_hashMediaServerJobCounter.get(a_strMediaServer);
			}
			
			// Idle only when no jobs are active and the latest completion is more than five
			// minutes old. For example, with a completion at 1,000,000 ms, the server is idle once
			// the clock passes 1,300,000. A server that is unknown or only registered is never
			// idle.
			if(l_NBUVmJobIdCount != null && l_NBUVmJobIdCount.getLatestJobCompletedTime() < System.currentTimeMillis()-m_intFiveMinsInMs && l_NBUVmJobIdCount.getNoOfActiveJobs() ==0)
			{ return true; }
			else
			{ return false; }
		}
	}

	/**
	 * This method gets the all Media Server from the Map 
	 * which contains the name of the Media Server as key
	 * and returns a copy of them as a Set.
	 * 
	 * @return Set
	 */
	public Set getAllMediaServer(){
		synchronized (m_hashMediaServerJobCounter) {
			// Returns a copy taken under the lock, so callers can iterate without holding it. This
			// includes servers that were only registered.
			return new HashSet(m_hashMediaServerJobCounter.keySet());
		}		
	}
	
	/**
	 * This method sets the Media Server Name as key to the Map
	 * If it exists overrides. Value to the Map entry will be empty
	 * String 
	 *
	 * @param a_strMediaServer (String)
	 */
	public void addMediaServer(String a_strMediaServer){
		synchronized (m_hashMediaServerJobCounter) {
			// Replacing the value with "" discards any existing counter, so active job counts and
			// the completion time are lost.
			m_hashMediaServerJobCounter.put(a_strMediaServer, "");
		}
	}
	
	
	/**
	 * This method puts the Drive Name into the Map with
	 * "MediaServer&DriveIndex" as the key. If it exists
	 * overrides.
	 *
	 * @param a_strMediaServer (String)
	 * @param a_strDriveIndex (String)
	 * @param a_strDriveName (String)
	 */
	public void updateMediaDriveName(String a_strMediaServer,String a_strDriveIndex,String a_strDriveName)
	{
		synchronized(m_hashMediaServerDriveIndex){
			m_Logger.info("NBUTapeDriveInfoStore.updateMediaDriveName() : updating value for the key  :"+a_strMediaServer+"&"+a_strDriveIndex+"  value:"+a_strDriveName);
			m_hashMediaServerDriveIndex.put(a_strMediaServer+"&"+a_strDriveIndex, a_strDriveName);		
		}
	}
	/**
	 * This method gets the Drive Name from the Map with
	 * "MediaServer&DriveIndex" as key.
	 *
	 * @param a_strMediaServer (String)
	 * @param a_intDriveIndex (int) 
	 * @param a_jobId (String)
	 * @return String DriveName, or "N/A" if not found
	 */
	public String getDriveName(String a_strMediaServer,int a_intDriveIndex,String a_jobId)
	{
		synchronized(m_hashMediaServerDriveIndex){
			String l_strDriveName = "";
		
			 // The int index is turned into text for the key, so lookups match only if
			 // updateMediaDriveName stored the same decimal text, for example "3" but not "03".
			 l_strDriveName = (String)m_hashMediaServerDriveIndex.get(a_strMediaServer+"&"+a_intDriveIndex);
			 if(l_strDriveName==null){m_Logger.info("NBUTapeDriveInfoStore.getDriveName() : value not found for the MediaServer & DriveIndex  :"+a_strMediaServer+"&"+a_intDriveIndex);return "N/A";}
			 else {m_Logger.info("NBUTapeDriveInfoStore.getDriveName() : getting value for the key  :"+a_strMediaServer+"&"+a_intDriveIndex+"  value:"+l_strDriveName);return l_strDriveName;}
			}
	}
	
	/**
	 * This method puts the tape drive info into the Map with
	 * "DriveName##tt##MediaServer" as key.
	 *
	 * @param a_DriveName (String)
	 * @param a_strMediaServer (String)
	 * @param a_tapeDriveInfo (NBUTapeDriveInfo)
	 */
	public void addTapeDriveInfo(String a_DriveName, String a_strMediaServer, NBUTapeDriveInfo a_tapeDriveInfo)
	{
		synchronized(m_hashMediaServerDriveNameDriveInfoObj)
		{
			m_hashMediaServerDriveNameDriveInfoObj.put(a_DriveName+"##tt##"+a_strMediaServer, a_tapeDriveInfo);
			m_Logger.info("NBUTapeDriveInfoStore.addTapeDriveInfo() : adding a_tapeDriveInfo "+a_tapeDriveInfo+" to the Drivename :"+a_DriveName+"##tt##"+a_strMediaServer);
		}
	}
	
	/**
	 * This method gets the tape drive info from the Map with
	 * "DriveName##tt##MediaServer" as key.
	 *
	 * @param a_DriveName (String)
	 * @param a_strMediaServer (String)
	 * @return NBUTapeDriveInfo Object, or null if not found
	 */
	public NBUTapeDriveInfo getTapeInfoDriveName(String a_DriveName, String a_strMediaServer){
		synchronized(m_hashMediaServerDriveNameDriveInfoObj)
		{
			// Checks containsKey before get, so null is returned both for a missing key and for a
			// key stored with a null value.
			if(m_hashMediaServerDriveNameDriveInfoObj.containsKey(a_DriveName+"##tt##"+a_strMediaServer))
			{
				m_Logger.info("NBUTapeDriveInfoStore.getTapeInfoDriveName() : getting  for the Drivename :"+a_DriveName+"##tt##"+a_strMediaServer);
				return (NBUTapeDriveInfo)m_hashMediaServerDriveNameDriveInfoObj.get(a_DriveName+"##tt##"+a_strMediaServer);
			}
			return null;
		}

	}
}
