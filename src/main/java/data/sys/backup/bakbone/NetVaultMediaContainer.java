/*
 * Writes the single NetVault media record held in this container into the ent_media_master table.
 * insertToDB pulls the NetVaultMediaDO objects out of the container, copies one object's fields
 * into a map keyed by column name, deletes any rows already stored under that media label, and
 * then inserts the map as a new row. The delete runs on a connection borrowed from DataManager,
 * while the insert goes through the inherited updateDbInsert. Failures are logged and reported
 * only through the boolean result.
 */
package data.sys.backup.bakbone;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class NetVaultMediaContainer extends Container implements BuModuleConstants 
{
	private static final long serialVersionUID = 7563661380357819850L;
	private Logger m_Logger = Logger.getLogger(NetVaultMediaContainer.class.getName());
	/**
	 * Set by each insertToDB call and kept after it returns; the deviceId column is read from it.
	 */
	private Collectible m_Collectible = null; 
 
	public final String getArchiveName() 
	{
		return "netvault_media";
	}
	
	/**
	 * Returns true only when exactly one media object was found and both the delete and the insert
	 * finished without throwing; any exception, including a SQLException from the delete, is
	 * logged and gives false.
	 */
	public boolean insertToDB(Collectible collectible)
	{
		boolean result = false;
		m_Collectible = collectible;
		
		Map map_ent_media_master = new HashMap();
		
		m_Logger.info("*** Inserting NetVault media data into DB. ***");
		m_Logger.info("NetVault Master Server DeviceId = "+collectible.getDeviceId());
		
		try {
			List lst_NetVaultMediaDataObjects = null;
			NetVaultMediaDO mediaDO= null;
		
			lst_NetVaultMediaDataObjects = (List) getAllDataObjects(NetVaultMediaDO.class);
			// Zero media objects, or more than one, leaves the table untouched, because only a
			// single media object is mapped and the rest would be ignored.
			if (lst_NetVaultMediaDataObjects != null && lst_NetVaultMediaDataObjects.size() == 1)
			{
				mediaDO = (NetVaultMediaDO) lst_NetVaultMediaDataObjects.get(0);
				
				// now pull out the data stuff from the container
				map_ent_media_master.put("deviceId",new Integer(m_Collectible.getDeviceId()));
				map_ent_media_master.put("media", mediaDO.getMediaLabel());
				map_ent_media_master.put("time", new Long(System.currentTimeMillis()).toString()); // current time as the record timestamp
				map_ent_media_master.put("mediaId", mediaDO.getMediaId());
				map_ent_media_master.put("barcode", mediaDO.getBarcode());
				map_ent_media_master.put("vendor", mediaDO.getVendor());
				map_ent_media_master.put("mediaType", mediaDO.getType());
				// Primitive sizes, counts and times are boxed here so the map holds objects only;
				// String and object getters are stored as they are returned.
				map_ent_media_master.put("Wr_mb", new Double(mediaDO.getDataWritten()));
				map_ent_media_master.put("Rd_mb", new Double(mediaDO.getDataRead()));
				map_ent_media_master.put("status", mediaDO.getStatus());
				map_ent_media_master.put("expiration", new Long(mediaDO.getExpiry()));
				map_ent_media_master.put("lastWritten", new Long(mediaDO.getLastWrite()));
				map_ent_media_master.put("lastRead", new Long(mediaDO.getLastRead()));
				map_ent_media_master.put("slot", new Integer(mediaDO.getSlotPosition()));
				map_ent_media_master.put("libraryId", mediaDO.getLibraryId());
				map_ent_media_master.put("blockSize", new Long(mediaDO.getBlockSize()));
				map_ent_media_master.put("compression", mediaDO.getCompression());
				map_ent_media_master.put("controlServer", mediaDO.getControlServer());
				map_ent_media_master.put("dataSinceCleanMB", new Double(mediaDO.getDataSinceClean()));
				map_ent_media_master.put("driveId", mediaDO.getDriveId());
				map_ent_media_master.put("driveName", mediaDO.getDriveName());
				map_ent_media_master.put("errorsSinceClean", new Integer(mediaDO.getErrorsSinceClean()));
				map_ent_media_master.put("format", mediaDO.getFormat());
				map_ent_media_master.put("mediaGroup", mediaDO.getGroup());
				map_ent_media_master.put("jobId", mediaDO.getJobId());
				map_ent_media_master.put("jobInstance", mediaDO.getJobInstance());
				map_ent_media_master.put("lastCleaned",new Long(mediaDO.getLastCleaned()));
				map_ent_media_master.put("libraryName", mediaDO.getLibraryName());
				map_ent_media_master.put("libraryProduct", mediaDO.getLibraryProduct());
				map_ent_media_master.put("libraryStatus", mediaDO.getLibraryStatus());
				map_ent_media_master.put("logicalSlotPosition", mediaDO.getLogicalSlotPosition());
				map_ent_media_master.put("needsRecovery", mediaDO.getNeedsRecovery());
				map_ent_media_master.put("offsiteLocation", mediaDO.getOffsiteLocation());
				map_ent_media_master.put("readOnly", mediaDO.getReadOnly());
				map_ent_media_master.put("reUse", mediaDO.getReUse());
				map_ent_media_master.put("slotStatus", mediaDO.getSlotStatus());
				map_ent_media_master.put("spaceLeft", new Double(mediaDO.getSpaceLeft()));
				map_ent_media_master.put("spaceUsed", new Double(mediaDO.getSpaceUsed()));
				map_ent_media_master.put("unusable", mediaDO.getUnusable());
				map_ent_media_master.put("writeErrors", new Integer(mediaDO.getWriteErrors()));
				map_ent_media_master.put("writeProtected", mediaDO.getWriteProtected());
				
				// delete the existing rows for this label from the table ent_media_master.
				m_Logger.info("Deleteing NetVault Media data for Media --> "+map_ent_media_master.get("media"));
				// escape single quotes so the label stays a literal
				String escaped_media = String.valueOf(map_ent_media_master.get("media")).replace("'", "''");
				// Escaping doubles each quote, so a label AB'1 becomes AB''1 and the WHERE clause
				// still matches the label as a literal. Deleting first means each run replaces,
				// rather than adds to, the rows stored for that label.
				String delete_query = "DELETE  FROM ent_media_master WHERE media ='" + escaped_media + "'";
				deleteNetVaultMediaData(delete_query);

				// insert into media table
				m_Logger.info("Inserting NetVault Media data for Media --> "+map_ent_media_master.get("media"));
				insertNetVaultMediaData("ent_media_master",map_ent_media_master);
				
				// Reached only after the delete and the insert both returned, so a failed delete
				// skips the insert.
				result = true;
			}
			else 
			{
				m_Logger.info("No NetVaultMedia data inserted");
			} 
		} catch (Exception e) {
			// Catches everything from lookup, mapping, delete and insert, so callers never see an
			// exception, only false.
			m_Logger.error(e);
		}
		return result;
	}
	
	private void insertNetVaultMediaData(String str_TableName, Map insertFields)
	{
			// The table name and column map go straight to the inherited updateDbInsert.
			updateDbInsert(str_TableName, insertFields);
	}
	
	private void deleteNetVaultMediaData(String delete_query) throws SQLException
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;		
				
		try
		{	
			con = dataMgr.getConnection();
	
			m_Logger.info("Delete Query: "+delete_query);
			// Returns the number of rows removed, which is 0 when the label was not stored yet.
			int delete_count = con.executeUpdate(delete_query);
			m_Logger.info("Number of rows deleted: "+delete_count);
		}
		finally
		{
			// In the finally block, so the connection is handed back even when executeUpdate
			// throws.
			dataMgr.releaseConnection(con);
		}
	}
}
