/*
 * Turns NetBackup job and fragment rows into tape-usage, tape-info and drive-busy records in
 * reporting tables. peformTapeUsageCalc sums each job's fragment amounts per tape and passes them
 * to insertTapeUsage, which inserts or updates ent_media_tape_usage rows and enriches new rows
 * through getVolumeInfo and getMediaInfo. insertTapeInfo first clears a device's rows through
 * removeOldData, then writes one nbu_tape_info and one ent_media_tape_info row per tape name.
 * performTapeDriveUtil merges each fragment's time span with overlapping Busy spans of the same
 * drive in nbu_tape_drive_info. Each method that runs SQL takes its own connection from the
 * DataManager singleton and releases it in finally, so the only shared state is the logger.
 */
package parse.sys.backup.nbu;

import com.tektools.datamodel.datakey.dao.DataKeyManager;
import com.tektools.datamodel.datakey.dao.impl.DataKeyParentDaoImpl;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class NBUTapeUsageCalculator implements BuModuleConstants
{
	
	/**
	 * Shared by every static method; each message carries its method name by hand.
	 */
	private static Logger			m_Logger							= Logger.getLogger(NBUMediaDatabaseHandler.class.getName());
	/**
	 * Multiplier from megabytes to bytes, 1,048,576; for example a stored mb value of 3 becomes
	 * 3,145,728 bytes. Applied to summed fragment amounts and to the nbu_media mb column.
	 */
	public static final long		MB_TO_BYTES							= 1024L * 1024L;
	


	/**
	 * Reads one row per tape and job for the given nbu_job ids, keeps rows with a real tape name,
	 * and hands them to insertTapeUsage. The list must be non-empty, or the filter never closes
	 * its parenthesis. Returns the lastWrittenTime values of usage rows that insertTapeUsage newly
	 * inserted. If an SQLException reaches this method, it returns the empty list.
	 */
	public static List peformTapeUsageCalc(List m_jobUniqueIdList)
	{		
		// Tape Info list
		List tapeInfo = new ArrayList();
		List m_mediaTimeStamps = new ArrayList();
		m_Logger.info("In NBUTapeUsageCalculator.peformTapeUsageCalc() -- jobIds:"+m_jobUniqueIdList);
		int deviceId = -1;
		int jobid = -1;
		String client = "";
		String policy = "";
		String tapeName = "";
		String tapeLibraryName = "";
		String tapeDriveName = "";
		int clientDevId = -1;
		long time = 0;
		double writtenSize = 0;
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;

		try
		{
			// Joins the ids into a SQL IN list, closing the parenthesis after the last one; ids
			// [5, 9, 12] give " (5,9,12) ".
			StringBuffer l_strBuffFilter = new StringBuffer();
			l_strBuffFilter.append(" (");
			for(int i=0;i<m_jobUniqueIdList.size();i++)
			{
				if(i==m_jobUniqueIdList.size()-1)
				{
					l_strBuffFilter.append(m_jobUniqueIdList.get(i)).append(") ");
				}
				else
				{
					l_strBuffFilter.append(m_jobUniqueIdList.get(i)).append(",");
				}
				
			}
			
			
			m_Logger.info("In NBUTapeUsageCalculator.peformTapeUsageCalc()-----timestamp filter :"+l_strBuffFilter.toString());
			con = dataMgr.getConnection();
			
			// Each sys_dk_values join turns one key column into its text, restricted to that key's
			// dkTypeId. The tape and drive joins are inner joins on fragment columns, so jobs with
			// no matching fragment rows produce no rows. Grouping by tape key and jobID gives one
			// row per tape per job. mediaAmount is the sum of that job's fragment amounts on the
			// tape, and jobEndTime is the latest end time.
			String query = "SELECT fkdeviceId,jobID," +
					"\t   Client.dkValue as Client," +
					"\t   Policy.dkValue as Policy," +
					"\t   TapeName.dkValue as TapeName,"+
					"\t   DriveName.dkValue as DriveName,"+
					"clientDevID,max(jobEndTime) as jobEndTime,sum(a1.amount) as mediaAmount FROM nbu_job a " +
					"  left join nbu_job_fragment a1 on a1.`fkNbuJobId` = a.id "+
					" inner join sys_dk_values client \t\ton a.dkClient=client.dkId \t\tand client.dkTypeId=17"+
					"  inner join sys_dk_values Policy \t\ton a.dkPolicy=Policy.dkId \t\tand Policy.dkTypeId=18"+
					" inner join sys_dk_values TapeName \ton a1.dkTapeName=TapeName.dkId \tand TapeName.dkTypeId=21"+
					" inner join sys_dk_values DriveName \ton a1.dkDriveName=DriveName.dkId \tand DriveName.dkTypeId=23"+
					" where a.ID  in "+l_strBuffFilter.toString()+" and a1.dkTapeName IS NOT NULL and dkTapeName not in ('','N/A') group by a1.dkTapeName, jobID";
			
			String msg = "select query = " + query;
			m_Logger.info("In NBUTapeUsageCalculator.peformTapeUsageCalc() "+msg);
			ResultSet rs1 = con.executeQuery(query);

			// The locals declared above are overwritten on every row. tapeLibraryName is always
			// reset to empty here, because the library is filled from volume data only at insert
			// time.
			while (rs1.next())
			{
				deviceId = rs1.getInt("fkdeviceId");
				jobid = rs1.getInt("jobID");
				client = rs1.getString("Client");
				policy = rs1.getString("Policy");
				tapeName = rs1.getString("TapeName");
				tapeLibraryName = "";
				clientDevId = rs1.getInt("clientDevID");
				time = rs1.getLong("jobEndTime");
				writtenSize = rs1.getDouble("mediaAmount");
				tapeDriveName = rs1.getString("DriveName");
				// Treats a negative summed amount as zero written.
				if (writtenSize < 0.0D)
				{
					writtenSize = 0.0D;
				}
				// The SQL excludes empty and N/A key ids, but this check works on the resolved
				// text, so a null, blank or N/A name still skips the row.
				if ((tapeName != null) && (!tapeName.trim().equals("")) && (!tapeName.equals("N/A"))) {
				NBUTapeUsage l_tapeUsage = new NBUTapeUsage();
				l_tapeUsage.setDeviceId(deviceId);
				l_tapeUsage.setJobid(jobid);
				l_tapeUsage.setClient(client);
				l_tapeUsage.setPolicy(policy);
				l_tapeUsage.setTapeName(tapeName);
				l_tapeUsage.setTapeLibraryName(tapeLibraryName);
				l_tapeUsage.setClientDevId(clientDevId);
				// Stored in bytes; a sum of 2.5 MB is saved as 2,621,440.
				l_tapeUsage.setWrittenSize(writtenSize * MB_TO_BYTES);
				l_tapeUsage.setTime(time);
				l_tapeUsage.setTapeDriveName(tapeDriveName);
				
				tapeInfo.add(l_tapeUsage);
				m_Logger.info("In NBUTapeUsageCalculator.peformTapeUsageCalc()----- jobid:"+jobid+" : tapename:"+tapeName);
					}
			}
			
			m_Logger.info("In NBUTapeUsageCalculator.peformTapeUsageCalc()-----("+tapeInfo.size()+") Job's Tape information gathered");
			// Persisting starts only after every row has been read, so one connection is used for
			// the read and a separate one for the writes.
			m_mediaTimeStamps = insertTapeUsage(tapeInfo);
		}
		catch (SQLException sql)
		{
			m_Logger.info("In NBUTapeUsageCalculator.peformTapeUsageCalc() Exception -----: " + sql.getMessage());
			return m_mediaTimeStamps;
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		return m_mediaTimeStamps ;
	}

	

	/**
	 * For each gathered usage, keyed by tape, job and device: a new key is inserted; an existing
	 * row with the same time is left alone, whether or not the byte count matches; an existing row
	 * with an older time takes this usage's bytes and time; an existing row with a newer time is
	 * left unchanged. Only inserts add a timestamp to the result. The first SQLException ends the
	 * loop, so later usages are not processed in that call. Duplicate-key errors are not logged.
	 */
	private static List insertTapeUsage(List tapeInfo)
			throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		ArrayList m_mediaTimeStamps = new ArrayList();
		Iterator tape_iterator = tapeInfo.iterator();

		try
		{
			
			while (tape_iterator.hasNext())
			{
				NBUTapeUsage l_tapeUsage = (NBUTapeUsage) tape_iterator.next();
				
				// Looks up the stored usage for the same tape, job and device key. Quotes in the
				// tape name are doubled by escapeSqlString before they go into the literal.
				String query = "SELECT writtenBytes,Time from ent_media_tape_usage WHERE tapeName='" + escapeSqlString(l_tapeUsage.getTapeName()) + "' and jobId='" + l_tapeUsage.getJobid() +  "' and DeviceId="+ l_tapeUsage.getDeviceId();
				String msg = "select query = " + query;
				m_Logger.info("In NBUTapeUsageCalculator.peformTapeUsageCalc() "+msg);
				// Fetched before the branch, so every usage costs a volume lookup even though only
				// the insert path uses the robot number.
				NBUTapeVolumeInfo l_tapeVolumeInfo = getVolumeInfo(l_tapeUsage.getTapeName(),l_tapeUsage.getDeviceId());

				ResultSet rs1 = con.executeQuery(query);
				// Only the first matching row is compared; any further rows for the same key are
				// ignored.
				if (rs1.next())
				{
					double writtingBytes = rs1.getDouble("writtenBytes");
					long jobEndTime = rs1.getLong("Time");

					// Times are compared exactly. The byte comparison below only chooses which
					// message to log, because both branches continue without writing.
					if (jobEndTime == l_tapeUsage.getTime())
					{
						if (writtingBytes == l_tapeUsage.getWrittenSize())
						{
							m_Logger.info("In NBUTapeUsageCalculator.peformTapeUsageCalc() writtingMB == l_tapeUsage.getWrittenSize() ===>" + writtingBytes + "==" + l_tapeUsage.getWrittenSize() + "   Duplicate Entry for TapeId:" + l_tapeUsage.getTapeName() + " : JobId:" + l_tapeUsage.getJobid());
							continue;
						}
						m_Logger.info("In NBUTapeUsageCalculator.peformTapeUsageCalc() writtingMB != l_tapeUsage.getWrittenSize() ===>" + writtingBytes + "!=" + l_tapeUsage.getWrittenSize());
						continue;
					}

					// A later end time for the same key counts as new fragments. The per-job sum
					// already includes them, so it replaces the stored total and the time moves on.
					if (jobEndTime < l_tapeUsage.getTime())
					{
						// The stored value is replaced, not added to, because the new figure is
						// already the whole per-job sum for that tape.
						writtingBytes = l_tapeUsage.getWrittenSize();


							// Uses the same tape, job and device filter as the select, so only
							// that key's rows change.
							String update1 = "update ent_media_tape_usage set writtenBytes=" + writtingBytes + ", Time=" + l_tapeUsage.getTime() + " WHERE tapeName='" + escapeSqlString(l_tapeUsage.getTapeName()) + "' and jobId='" + l_tapeUsage.getJobid() +  "' and DeviceId="+ l_tapeUsage.getDeviceId();
							msg = "Update stmt = " + update1;
							m_Logger.info(msg);
							con.executeUpdate(update1);
						
						m_Logger.info("In NBUTapeUsageCalculator.peformTapeUsageCalc() Adding new Fragment WrittenMB : " + writtingBytes + " to " + l_tapeUsage.getTapeName() + " : JobId:" + l_tapeUsage.getJobid());
					}
				}
				else
				{
					// Insert path for an unseen key. tapeLibraryName is the volume's robot number
					// as text, which becomes "-1" when nbu_volumes has no row for the tape.
					// jobName is always the literal N/A.
					HashMap insertFields = new HashMap();
					insertFields.put("DeviceId", new Integer(l_tapeUsage.getDeviceId()));
					insertFields.put("Time", new Long(l_tapeUsage.getTime()));
					insertFields.put("tapeName", l_tapeUsage.getTapeName());
					insertFields.put("tapeLibraryName", "" + l_tapeVolumeInfo.getRobotNumber());
					insertFields.put("clientName", l_tapeUsage.getClient());
					insertFields.put("clientDevId", new Integer(l_tapeUsage.getClientDevId()));
					insertFields.put("groupName", l_tapeUsage.getPolicy());
					insertFields.put("jobId", "" + l_tapeUsage.getJobid());
					insertFields.put("jobName", "N/A");
					insertFields.put("writtenBytes", new Double(l_tapeUsage.getWrittenSize()));
					// Takes the tape's last-written time from nbu_media. getMediaInfo leaves it at
					// 0 when no media row exists.
					Long lastWrittenTime = new Long(getMediaInfo(l_tapeUsage.getTapeName(),l_tapeUsage.getDeviceId()).getLastWrittenTime());
					insertFields.put("lastWrittenTime", lastWrittenTime);
					// Added before the insert runs, so a timestamp is still returned when that
					// insert fails and ends the loop.
					m_mediaTimeStamps.add(lastWrittenTime);
					String insertQuery = dataMgr.buildSQLInsertStatement("ent_media_tape_usage", insertFields);
					m_Logger.debug("In NBUTapeUsageCalculator.peformTapeUsageCalc() Insert stmt = " + insertQuery);

					m_Logger.info("In NBUTapeUsageCalculator.peformTapeUsageCalc() Inserting new Fragment WrittenMB : " + l_tapeUsage.getWrittenSize() + " to " + l_tapeUsage.getTapeName() + " : JobId:" + l_tapeUsage.getJobid());

					con.executeUpdate(insertQuery);				
				}
				
			}
		}
		catch (SQLException sql)
		{
			if (sql.getMessage().indexOf("Duplicate entry") == -1)
				m_Logger.info("In NBUTapeUsageCalculator.peformEntTapeInfoCalc() Exception -----: " + sql.getMessage());
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		// Reports the size of the input list, not the number of rows inserted or updated.
		m_Logger.info("In NBUTapeUsageCalculator.peformTapeUsageCalc()-----("+tapeInfo.size()+") Job's Tape information gathered");
		return m_mediaTimeStamps;
	}
	
	/**
	 * Loads the nbu_media row for a tape name and device. Columns are mapped to a media info
	 * object, and only the first row is used. With no row, the strings stay empty, the numbers
	 * stay 0, and the mb amount is stored in bytes. On an SQLException during the query, it
	 * returns the object as constructed, with none of the setters applied. Only getConnection can
	 * throw out of this method.
	 */
	private static NBUTapeMediaInfo getMediaInfo(String tapeName, int DeviceId) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		NBUTapeMediaInfo l_tapeMediaInfo = new NBUTapeMediaInfo();
		String density = "";
		long createTime = 0;
		long lastReadTime = 0;
		long lastWrittenTime = 0;
		long expirationTime = 0;
		long totalAmountStored = 0;
		int numImages = 0;
		int numUnexpiredImages = 0;
		String retention = "";
		String partnerID = "";
		String status = "";
		
		try{
			String query = "SELECT  * from  nbu_media where mid='" + escapeSqlString(tapeName) + "'"+"  and DeviceId="+DeviceId;		
			String msg = "select query = " + query;
			m_Logger.info("In NBUTapeUsageCalculator.getMediaInfo() "+msg);
			
			ResultSet rs1 = con.executeQuery(query);
			if (rs1.next())
			{
				density = rs1.getString("density");
				createTime = rs1.getLong("alloc");
				lastReadTime = rs1.getLong("lr");
				lastWrittenTime = rs1.getLong("lw");
				totalAmountStored = rs1.getLong("mb");
				expirationTime = rs1.getLong("exp");
				numImages = rs1.getInt("ni");
				numUnexpiredImages = rs1.getInt("unexp");
				retention = rs1.getString("ret");
				partnerID = rs1.getString("pid");
				status =  rs1.getString("status");
				
			}			
			l_tapeMediaInfo.setDensity(density);
			l_tapeMediaInfo.setCreateTime(createTime);
			l_tapeMediaInfo.setLastReadTime(lastReadTime);
			l_tapeMediaInfo.setLastWrittenTime(lastWrittenTime);
			l_tapeMediaInfo.setExpirationTime(expirationTime);
			// A mb value of 10 is stored as 10,485,760 bytes.
			l_tapeMediaInfo.setTotalAmountStored(totalAmountStored*MB_TO_BYTES);
			l_tapeMediaInfo.setNumImages(numImages);
			l_tapeMediaInfo.setNumUnexpiredImages(numUnexpiredImages);
			l_tapeMediaInfo.setRetention(retention);
			l_tapeMediaInfo.setPartnerID(partnerID);
			l_tapeMediaInfo.setStatus(status);
		}catch (SQLException sql)
		{			
			m_Logger.info("In NBUTapeUsageCalculator.getMediaInfo() Exception -----: " + sql.getMessage());
			return l_tapeMediaInfo;
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		return l_tapeMediaInfo;
	}
	
	/**
	 * Loads the nbu_volumes row for a tape name and device in the same way as getMediaInfo. With
	 * no row, robotNumber and robotSlot stay at -1, the other numbers at 0 and the strings empty.
	 * On an SQLException during the query, no setters are applied to the returned object.
	 */
	private static NBUTapeVolumeInfo getVolumeInfo(String tapeName, int DeviceId) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		NBUTapeVolumeInfo l_tapeVolumeInfo = new NBUTapeVolumeInfo();
		String mediaType = "";
		long creationTime = 0;
		long firstMount = 0;
		long lastMounted = 0;
		long mounts = 0;
		long maxMounts = 0;
		String vgroup = "";
		String vpool = "";
		long assignedTime = 0;
		String robotType = "";
		int robotNumber = -1;
		int robotSlot = -1;
		String robotControlHost = "";
		
		try{
			String query = "SELECT  * from  nbu_volumes where mid='" + escapeSqlString(tapeName) + "'"+"  and DeviceId="+DeviceId;		
			String msg = "select query = " + query;
			m_Logger.info("In NBUTapeUsageCalculator.getVolumeInfo() "+msg);						
			ResultSet rs1 = con.executeQuery(query);
			if (rs1.next())
			{
				mediaType = rs1.getString("mediaType");
				creationTime = rs1.getLong("created");
				firstMount = rs1.getLong("firstMount");								
				lastMounted = rs1.getLong("lastMounted");
				mounts = rs1.getLong("mounts");
				maxMounts = rs1.getLong("maxMounts");
				vgroup =  rs1.getString("vgroup");
				vpool =  rs1.getString("vpool");
				assignedTime = rs1.getLong("assigned");
				robotType = rs1.getString("robotType");
				robotNumber = rs1.getInt("robotNumber");
				robotSlot = rs1.getInt("robotSlot");
				robotControlHost =  rs1.getString("robotControlHost");				
			}
			l_tapeVolumeInfo.setMediaType(mediaType);
			l_tapeVolumeInfo.setCreationTime(creationTime);
			l_tapeVolumeInfo.setFirstMount(firstMount);
			l_tapeVolumeInfo.setLastMounted(lastMounted);
			l_tapeVolumeInfo.setMounts(mounts);
			l_tapeVolumeInfo.setMaxMounts(maxMounts);
			l_tapeVolumeInfo.setVgroup(vgroup);
			l_tapeVolumeInfo.setVpool(vpool);
			l_tapeVolumeInfo.setAssignedTime(assignedTime);
			l_tapeVolumeInfo.setRobotType(robotType);
			l_tapeVolumeInfo.setRobotNumber(robotNumber);
			l_tapeVolumeInfo.setRobotSlot(robotSlot);
			l_tapeVolumeInfo.setRobotControlHost(robotControlHost);
					
		}catch (SQLException sql)
		{			
			m_Logger.info("In NBUTapeUsageCalculator.getVolumeInfo() Exception -----: " + sql.getMessage());
			return l_tapeVolumeInfo;
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		return l_tapeVolumeInfo;
	}
	
	
	
	/**
	 * Writes one nbu_tape_info row that combines the usage's device, time, tape and drive with
	 * media and volume details. The library name is the robot number as text. A failed insert,
	 * duplicate or otherwise, is caught, so the caller always continues.
	 */
	private static void peformNBUInfoCalc(NBUTapeUsage a_tapeUsage,NBUTapeMediaInfo a_tapeMedia,NBUTapeVolumeInfo a_tapeVolume)
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		m_Logger.info("In NBUTapeUsageCalculator.peformNBUInfoCalc(): calculating the NBU Tape info details");
		try
		{
			con = dataMgr.getConnection();
			HashMap insertFields = new HashMap();				
			// Tape usage info					
			insertFields.put("DeviceId", new Integer(a_tapeUsage.getDeviceId()));
			insertFields.put("time", new Long(a_tapeUsage.getTime()));
			insertFields.put("tapeName", a_tapeUsage.getTapeName());
			insertFields.put("tapeDriveName", a_tapeUsage.getTapeDriveName());
			insertFields.put("tapeLibraryName", "" + a_tapeVolume.getRobotNumber());
			
			//media info
			insertFields.put("density", a_tapeMedia.getDensity());
			insertFields.put("firstMount", new Long(a_tapeVolume.getFirstMount()));
			insertFields.put("lastMounted", new Long(a_tapeVolume.getLastMounted()));
			insertFields.put("maxMounts", new Long(a_tapeVolume.getMaxMounts()));
			insertFields.put("vgroup", a_tapeVolume.getVgroup());
			insertFields.put("assignedTime", new Long(a_tapeVolume.getAssignedTime()));
			insertFields.put("lastReadTime", new Long(a_tapeMedia.getLastReadTime()));
			// Image counts are ints widened to Long for the insert map.
			insertFields.put("numImages", new Long(a_tapeMedia.getNumImages()));
			insertFields.put("numUnexpiredImages", new Long(a_tapeMedia.getNumUnexpiredImages()));
			insertFields.put("robotType", a_tapeVolume.getRobotType());
			insertFields.put("robotControlHost", a_tapeVolume.getRobotControlHost());
			insertFields.put("retention", a_tapeMedia.getRetention());
			insertFields.put("partnerId", a_tapeMedia.getPartnerID());
			String insert = dataMgr.buildSQLInsertStatement("nbu_tape_info", insertFields);
			String msg = "Insert stmt = " + insert;
			m_Logger.info("In NBUTapeUsageCalculator.peformNBUInfoCalc():" + msg);
			
			con.executeUpdate(insert);				
		}
		catch (SQLException sql)
		{
			if (sql.getMessage().indexOf("Duplicate entry") == -1)
				m_Logger.info("In NBUTapeUsageCalculator.peformNBUInfoCalc() Exception -----: " + sql.getMessage());
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
	}
	
	/**
	 * Writes one ent_media_tape_info row for the tape. Both tapeLibraryName and location hold the
	 * robot number as text, and barcode is always N/A. writtenBytes is the media total already
	 * converted to bytes in getMediaInfo, not the job usage. Errors are caught here, as in
	 * peformNBUInfoCalc.
	 */
	private static void peformEntTapeInfoCalc(NBUTapeUsage a_tapeUsage,NBUTapeMediaInfo a_tapeMedia,NBUTapeVolumeInfo a_tapeVolume)
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		m_Logger.info("In NBUTapeUsageCalculator.peformEntTapeInfoCalc(): calculating the Enterprise Tape info details");
		try
		{
			con = dataMgr.getConnection();
			HashMap insertFields = new HashMap();				
			// Tape usage info					
			insertFields.put("DeviceId", new Integer(a_tapeUsage.getDeviceId()));
			insertFields.put("time", new Long(a_tapeUsage.getTime()));
			insertFields.put("tapeName", a_tapeUsage.getTapeName());
			insertFields.put("tapeDriveName", a_tapeUsage.getTapeDriveName());
			insertFields.put("tapeLibraryName", "" + a_tapeVolume.getRobotNumber());
			
			//media info
			insertFields.put("barcode", "N/A");
			insertFields.put("mediaType", a_tapeVolume.getMediaType());
			insertFields.put("pool", a_tapeVolume.getVpool());
			insertFields.put("mounts", new Long(a_tapeVolume.getMounts()));
			insertFields.put("creationTime", new Long(a_tapeVolume.getCreationTime()));
			insertFields.put("lastWrittenTime", new Long(a_tapeMedia.getLastWrittenTime()));
			insertFields.put("expirationTime", new Long(a_tapeMedia.getExpirationTime()));
			insertFields.put("slot", new Integer(a_tapeVolume.getRobotSlot()));
			insertFields.put("location", ""+a_tapeVolume.getRobotNumber());
			insertFields.put("status", a_tapeMedia.getStatus());
			insertFields.put("writtenBytes", new Double(a_tapeMedia.getTotalAmountStored()));
			String insert = dataMgr.buildSQLInsertStatement("ent_media_tape_info", insertFields);
			String msg = "Insert stmt = " + insert;
			m_Logger.info("In NBUTapeUsageCalculator.peformEntTapeInfoCalc():" + msg);
			con.executeUpdate(insert);				
		}
		catch (SQLException sql)
		{
			if (sql.getMessage().indexOf("Duplicate entry") == -1)
				m_Logger.info("In NBUTapeUsageCalculator.peformEntTapeInfoCalc() Exception -----: " + sql.getMessage());
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
	}
	
	/**
	 * Replaces a device's tape info. It deletes the device's existing rows in both info tables
	 * first, then inserts fresh rows for each usable tape name. Each tape gets a placeholder usage
	 * with job id -1, zero bytes, empty client, policy and drive, and the given time. Duplicate
	 * names in the list lead to repeated inserts, and any duplicate-key errors are not logged.
	 */
	public static void insertTapeInfo(List a_tapeNames,int a_deviceid,long a_time)
	{
		// Tape Info list
		List tapeInfo = new ArrayList();
		Iterator iter_tapnames = a_tapeNames.iterator();
		String tapeName = "";
		// Runs once, before any insert, so rows written during this call are not removed by it.
		removeOldData(a_deviceid);
		while(iter_tapnames.hasNext())
		{
			tapeName =(String)iter_tapnames.next();	
			
			
			// Skips null, blank and N/A names, the same rule peformTapeUsageCalc applies.
			if ((tapeName != null) && (!tapeName.trim().equals("")) && (!tapeName.equals("N/A"))) {
				NBUTapeUsage l_tapeUsage = new NBUTapeUsage();
				l_tapeUsage.setDeviceId(a_deviceid);
				l_tapeUsage.setJobid(-1);
				l_tapeUsage.setClient("");
				l_tapeUsage.setPolicy("");
				l_tapeUsage.setTapeName(tapeName);
				l_tapeUsage.setTapeLibraryName("");
				l_tapeUsage.setClientDevId(-1);
				l_tapeUsage.setWrittenSize(0.0);
				l_tapeUsage.setTime(a_time);
				l_tapeUsage.setTapeDriveName("");
				
				tapeInfo.add(l_tapeUsage);
				try{
					// Media and volume are read fresh for each tape. If either lookup throws, both
					// inserts are skipped for that tape and the loop moves on.
					NBUTapeMediaInfo l_tapeMediaInfo = getMediaInfo(l_tapeUsage.getTapeName(),a_deviceid);
					NBUTapeVolumeInfo l_tapeVolumeInfo = getVolumeInfo(l_tapeUsage.getTapeName(),a_deviceid);
					peformNBUInfoCalc(l_tapeUsage,l_tapeMediaInfo,l_tapeVolumeInfo);
					peformEntTapeInfoCalc(l_tapeUsage,l_tapeMediaInfo,l_tapeVolumeInfo);
				}catch (SQLException sql)
				{
					if (sql.getMessage().indexOf("Duplicate entry") == -1)
						m_Logger.info("In NBUTapeUsageCalculator.insertTapeInfo() Exception -----: " + sql.getMessage());
				}
					
				
				// Logged whether or not the inserts succeeded, since their errors are caught
				// inside the insert methods.
				m_Logger.info("In NBUTapeUsageCalculator.insertTapeInfo() Adding a Enterprise Media record from bpmedialist & Vmquery-----  tapename:"+tapeName);
					
			}
		}	
		
	}
	
	/**
	 * Deletes all ent_media_tape_info and nbu_tape_info rows for the device. If the first delete
	 * throws, the second is not attempted. The error is only logged, so insertTapeInfo goes on
	 * inserting.
	 */
	private static void removeOldData(int deviceId)
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try
		{
			con = dataMgr.getConnection();
			String deleteStmt1 = "DELETE FROM ent_media_tape_info WHERE DeviceId="+ deviceId;
			String msg = "DELETE stmt1 = " + deleteStmt1;
			m_Logger.debug(msg);
			con.executeUpdate(deleteStmt1);
			String deleteStmt2 = "DELETE FROM nbu_tape_info WHERE DeviceId="+ deviceId;
			String msg1 = "DELETE stmt2 = " + deleteStmt2;
			m_Logger.debug(msg1);
			con.executeUpdate(deleteStmt2);
		}
		catch (SQLException sql)
		{
			m_Logger.info("In NBUTapeUsageCalculator.removeOldData() Exception -----: " + sql.getMessage()+" problem while removing the old entries");
		}
		finally
		{
			if (con != null)
			{
				dataMgr.releaseConnection(con);
			}
		}
	}
	
	/**
	 * Records when tape drives were busy, one fragment at a time, for the given job ids. A
	 * fragment with no overlapping Busy record on its device, drive and media server gets its own
	 * record. Otherwise the overlapping records are deleted and replaced by one record spanning
	 * all of them, listing every job involved. Because records are rewritten as the loop runs,
	 * later fragments see merges made by earlier ones.
	 */
	public static void performTapeDriveUtil(List m_jobUniqueIdList){
		
		String PREFIX="Inside performTapeDriveUtil()   ";
		m_Logger.info(PREFIX+"   JobUniqueIds "+m_jobUniqueIdList);
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con1 = null;
		DataConnection con2 = null;
		String insert=null;
		String msg=null;
		String l_strFilter=null;
		
		// Builds the same IN list as peformTapeUsageCalc, so the id list again must be non-empty.
		StringBuffer l_strBuffFilter    = new StringBuffer();		
		l_strBuffFilter.append(" (");
		for(int i=0;i<m_jobUniqueIdList.size();i++)
		{
			if(i==m_jobUniqueIdList.size()-1)
			{
				l_strBuffFilter.append(m_jobUniqueIdList.get(i)).append(") ");
			}
			else
			{
				l_strBuffFilter.append(m_jobUniqueIdList.get(i)).append(",");
			}
			
		}
		
		try{			
			
			// No grouping here: each fragment with a media server and a named drive is one row,
			// carrying its own start time and end time.
			String query = "SELECT fkdeviceId,jobID,\t   "+
			"MediaServer.dkValue as MediaServer," + 
			"\t   DriveName.dkValue as DriveName,"+
			"driveIndex,a1.time,fragmentEndTime FROM nbu_job a   "+
			"left join nbu_job_fragment a1 on a1.`fkNbuJobId` = a.id "+
			" inner join sys_dk_values MediaServer\ton a1.dkMediaServer=MediaServer.dkId \tand MediaServer.dkTypeId=22"+
			" inner join sys_dk_values DriveName \ton a1.dkDriveName=DriveName.dkId \tand DriveName.dkTypeId=23 where a.ID  in "+l_strBuffFilter.toString()+" and  a1.dkMediaServer is not null and DriveName.dkValue  is not null and DriveName.dkValue not in ('','N/A')";
			m_Logger.info(PREFIX+"Executing the main Select query :"+query);
			con1 = dataMgr.getConnection();
			ResultSet l_result = con1.executeQuery(query);
			
			while(l_result.next()){
				int deviceId = l_result.getInt("fkdeviceId");
				int jobId = l_result.getInt("jobID");
				String DriveName = l_result.getString("DriveName");
				String MediaServer = l_result.getString("MediaServer");
				int DriveIndex = l_result.getInt("driveIndex");
				long startTime = l_result.getLong("a1.time");
				long endTime = l_result.getLong("fragmentEndTime");
				
				m_Logger.info(PREFIX+" deviceId:"+deviceId+"   jobId :"+jobId+"  DriveName:"+DriveName+"  MediaServer:"+MediaServer+"  startTime:"+startTime+"  endTime:"+endTime);
				
				// Busy records on the same drive whose time range overlaps this fragment
				l_strFilter =    "("+startTime+">=starttime"
							   + " and "+startTime+"<=endtime"
							   + ") or ("+endTime+">=starttime"
							   + " and "+endTime+"<=endtime"
							   + ") or ("+startTime+"<=starttime"
							   + " and "+endTime+">=endtime)";
				 
				// With a fragment from 100 to 200, a record from 150 to 300 matches the second
				// clause and one from 120 to 180 matches the third. One from 50 to 90 matches
				// none.
				String queryTapeUsage = "SELECT starttime"
										+",endtime"
										+",Jobs"
										+" from  nbu_tape_drive_info WHERE "
										+" ("+l_strFilter+")"
										+" AND deviceId="+deviceId
										+" AND DriveName='"+escapeSqlString(DriveName)+"'"
										+" AND MediaServer='"+escapeSqlString(MediaServer)+"'"
										+" AND Status='Busy'";
										
			
				m_Logger.info(PREFIX+"Executing the Select query :"+queryTapeUsage);
				try {
					// A fresh connection per fragment, released in the inner finally before the
					// next row.
					con2 = dataMgr.getConnection();
					ResultSet l_resultSet = con2.executeQuery(queryTapeUsage);
					// Counts rows by jumping to the last one; getRow gives 0 for an empty result.
					// beforeFirst below rewinds it before reading.
					l_resultSet.last();
					int resultCount=l_resultSet.getRow();
					m_Logger.info(PREFIX+" resultCount:"+resultCount);
					if(resultCount==0)
					{
						HashMap l_insertTapeDriveInfo = new HashMap();
						l_insertTapeDriveInfo.put("deviceId", new Integer(deviceId));
						l_insertTapeDriveInfo.put("Version", "");
						l_insertTapeDriveInfo.put("DriveIndex", new Integer(DriveIndex));
						l_insertTapeDriveInfo.put("DriveType", "");
						l_insertTapeDriveInfo.put("Status", "Busy");
						l_insertTapeDriveInfo.put("Jobs", ""+jobId);
						l_insertTapeDriveInfo.put("DriveName", DriveName);
						l_insertTapeDriveInfo.put("MediaServer", MediaServer);
						l_insertTapeDriveInfo.put("StartTime", new Long(startTime));
						l_insertTapeDriveInfo.put("EndTime", new Long(endTime));
						insert = dataMgr.buildSQLInsertStatement("nbu_tape_drive_info", l_insertTapeDriveInfo);
						msg = "Insert query :";
						m_Logger.info(PREFIX+"Executing the INSERT query :"+insert);
						int inserted = con2.executeUpdate(insert);
						m_Logger.info(PREFIX+"Successfully INSERTED "+insert+"     "+ inserted+" recordes inserted");
						
					}
					else if(resultCount>0){
						// Merge the overlapping records into one consolidated record
						l_resultSet.beforeFirst();
						// Starting from the fragment's own span, the merged span widens to the
						// earliest start and latest end. A fragment from 100 to 200 with records
						// from 50 to 120 and from 180 to 300 merges to 50 to 300.
						long startTimeMin=startTime;
						long endTimeMax=endTime;
						ArrayList allJobs=new ArrayList();
						allJobs.add(""+jobId);
						String l_strDeleteStartTime=null;
						String l_strDeleteEndTime=null;
						
						while(l_resultSet.next())
						{
							long prevStartTimeTemp=l_resultSet.getLong("starttime");
							long prevEndTimeTemp=l_resultSet.getLong("endtime");
							String l_strJobTemp=l_resultSet.getString("Jobs");
							
							 if(prevStartTimeTemp < startTimeMin){
							 	startTimeMin=prevStartTimeTemp;
							 }
							 if(prevEndTimeTemp > endTimeMax){
							 	endTimeMax=prevEndTimeTemp;
							 }
							
							// Jobs holds comma-separated ids. Each is parsed and re-rendered as
							// text, so " 7" cannot match; a non-numeric entry throws and ends the
							// whole run through the outer catch. The list keeps first-seen order
							// with no repeats.
							String jobIDs[] = l_strJobTemp.split(",");
							
							
							
							for (int i = 0; i < jobIDs.length; i++ )
							{
					            if(!allJobs.contains(""+Integer.parseInt(jobIDs[i]))){
					            	allJobs.add(""+Integer.parseInt(jobIDs[i]));
					            }
					        }
							// Collects every matched record's start and end times as comma lists
							// for the delete's IN filters.
							if(l_strDeleteStartTime==null){
								l_strDeleteStartTime = ""+prevStartTimeTemp;
							}else{
								l_strDeleteStartTime = l_strDeleteStartTime+","+prevStartTimeTemp;
							}
							
							if(l_strDeleteEndTime==null){
								l_strDeleteEndTime = ""+prevEndTimeTemp;
							}else{
								l_strDeleteEndTime = l_strDeleteEndTime+","+prevEndTimeTemp;
							}
		
							
						
							
							m_Logger.info(PREFIX+"startTimeMin :"+startTimeMin);
							m_Logger.info(PREFIX+"endTimeMax :"+endTimeMax);
							m_Logger.info(PREFIX+"allJobs :"+allJobs);
							m_Logger.info(PREFIX+"l_strJobTemp :"+l_strJobTemp);
							m_Logger.info(PREFIX+"l_strDeleteStartTime :"+l_strDeleteStartTime);
							m_Logger.info(PREFIX+"l_strDeleteEndTime :"+l_strDeleteEndTime);
							m_Logger.info(PREFIX+"endTimeMax :"+endTimeMax);
							
						}
						
						// Joins the collected job ids with commas for the delete filter; ids 4, 2
						// and 3 give "4,2,3".
						StringBuffer l_alljobsBuff1 =new StringBuffer();
						for(int i=0;i<allJobs.size();i++)
						{
							if(i==allJobs.size()-1)
							{
								l_alljobsBuff1.append(allJobs.get(i));
							}
							else
							{
								l_alljobsBuff1.append(allJobs.get(i)).append(",");
							}
							
						}
						// Removes rows on the same device, drive and media server whose start time
						// and end time appear among the collected values and whose Jobs value
						// matches one of the listed ids.
						String queryDelete = "DELETE FROM nbu_tape_drive_info"
								+" WHERE deviceId="+deviceId
								+" AND DriveName='"+escapeSqlString(DriveName)+"'"
								+" AND MediaServer='"+escapeSqlString(MediaServer)+"'"
								+" AND starttime in ("+l_strDeleteStartTime+")"
								+" AND endtime in ("+l_strDeleteEndTime+")"
								+" AND Jobs in ("+l_alljobsBuff1.toString()+")";
						m_Logger.info(PREFIX+"Before Executing     the Delete query :"+queryDelete);
						int deleted = con2.executeUpdate(queryDelete);
						m_Logger.info(PREFIX+"Successfully Executed the Delete query :"+queryDelete+"   "+deleted+" records deleted ");	
						 m_Logger.info(PREFIX+" Trying to Insert Consolidated new record ");
						 
						if(!allJobs.contains(""+jobId))
						allJobs.add(""+jobId);
						// Rebuilds the joined job list for the consolidated record, in the same
						// order as for the delete.
						StringBuffer l_alljobsBuff =new StringBuffer();
						for(int i=0;i<allJobs.size();i++)
						{
							if(i==allJobs.size()-1)
							{
								l_alljobsBuff.append(allJobs.get(i));
							}
							else
							{
								l_alljobsBuff.append(allJobs.get(i)).append(",");
							}
							
						}
						m_Logger.info("_alljobsBuff.toString():"+l_alljobsBuff.toString());
						// The consolidated row is always Busy and takes the earliest start, the
						// latest end and the merged job list. Its DriveIndex comes from the
						// current fragment.
						HashMap l_insertTapeDriveInfo = new HashMap();
						l_insertTapeDriveInfo.put("deviceId", new Integer(deviceId));
						l_insertTapeDriveInfo.put("Version", "");
						l_insertTapeDriveInfo.put("DriveIndex", new Integer(DriveIndex));
						l_insertTapeDriveInfo.put("DriveType", "");
						l_insertTapeDriveInfo.put("Status", "Busy");
						l_insertTapeDriveInfo.put("Jobs",  l_alljobsBuff.toString() );
						l_insertTapeDriveInfo.put("DriveName", DriveName);
						l_insertTapeDriveInfo.put("MediaServer", MediaServer);
						l_insertTapeDriveInfo.put("StartTime", new Long(startTimeMin));
						l_insertTapeDriveInfo.put("EndTime", new Long(endTimeMax));
						insert = dataMgr.buildSQLInsertStatement("nbu_tape_drive_info", l_insertTapeDriveInfo);
						msg = "Insert query :";
						m_Logger.info(PREFIX+"Executing the INSERT query :"+insert);
						int inserted = con2.executeUpdate(insert);
						m_Logger.info(PREFIX+"Successfully INSERTED "+insert+"     "+ inserted+" recordes inserted");	
						
					}
				}
				finally{
					 // Released per fragment, so the next iteration's getConnection does not pile
					 // up connections.
					 if(con2!=null){	
					 	 dataMgr.releaseConnection(con2);
						}
				}
			}
			
			
			
		}
		catch(Exception e){
			// Any exception, including a parse failure, stops the remaining fragments. Records
			// already merged stay as written.
			m_Logger.error(PREFIX+" Exception thrown "+e);
		}
		finally{
			if(con1!=null){	
		 	 dataMgr.releaseConnection(con1);
			}
		}
	}
	
	/**
	 * Doubles backslashes, then single quotes, for embedding in a quoted SQL literal: O'Brien\x
	 * becomes O''Brien\\x. A null input returns null, which string concatenation places in the
	 * query as the text null.
	 */
	private static String escapeSqlString(String value)
	{
		if (value == null)
		{
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Builds a sample nbu_job field map and asks DataKeyParentDaoImpl for the insert statements it
	 * would generate. Each statement is printed to standard output rather than run here, and a
	 * null result is logged as "null".
	 */
	public static void test() throws Exception{
		DataKeyManager dataKeyManager = DataKeyManager.getInstance();
		
	    HashMap lTempMapAttributename = new HashMap();
	    
	    Map m_InsertFieldsJob = new HashMap();
	    
	    m_InsertFieldsJob.put("jobID", new Integer(1));
	    m_InsertFieldsJob.put("fdDeviceId", new Integer(3));
	    m_InsertFieldsJob.put("jobType", new Integer(34));	    
	    m_InsertFieldsJob.put("jobgroupID", "34");	    
	    m_InsertFieldsJob.put("dkClient", "Client1"); 
	    m_InsertFieldsJob.put("dkPolicy", "Policy2"); 
		m_InsertFieldsJob.put("dkClientSchedule", "CS1");
		m_InsertFieldsJob.put("dkScheduleType", "ST1");
		m_InsertFieldsJob.put("dkStorageUnit", "SU11");
		m_InsertFieldsJob.put("clientdevid", "343");	    
	    m_InsertFieldsJob.put("attempt", new Integer(23));
	    m_InsertFieldsJob.put("time", new Long(34525345));
	    m_InsertFieldsJob.put("jobEndTime", new Long(345435));
	    m_InsertFieldsJob.put("exitcode", new Integer(3434));
    	
		DataKeyParentDaoImpl dd = new DataKeyParentDaoImpl();
		List a_list=dd.buildSQLInsertStatementDK("nbu_job", m_InsertFieldsJob,false);
		if(a_list == null){
			m_Logger.info("null");
		}else{
			Iterator lstIter = a_list.iterator();
			while(lstIter.hasNext()){
				System.out.println((String)lstIter.next());
			}
		}
		m_Logger.info("111");
	}
	
}
