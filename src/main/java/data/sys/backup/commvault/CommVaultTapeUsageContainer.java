package data.sys.backup.commvault;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This container is used to hold the data for the
 * commvault tapeUsage tab, under media usage
 *
 */
public class CommVaultTapeUsageContainer extends Container implements BuModuleConstants {

	
	private static final long serialVersionUID = -3294330975694435637L;
	private Logger m_Logger = Logger.getLogger( CommVaultTapeUsageContainer.class.getName() );
	private String CN = "CommVaultTapeUsageContainer";
	
	/**
	 * One map reused for every data object: it collects the fields of one ent_media_tape_usage
	 * row, getJobDetails adds to it, and it is cleared after each object.
	 */
	private Map 	insertFields_tapeusage;
	// list of TapeName|ClientDevid|Group Name keys kept in the collectible
	private List tapeClientAndGrpNames = null;
	// contains the tape and timestamp details
	private Map rollupParam = null;
	// contains all the mediafamily's lastwritten time in the order
	private List mediaTimeStamps	    = null;
	
	
	/**
	 * This method returns the archive name to proceed with
	 * @return String - Name of the Archive ( defined in the ArchivePack )
	 */
	public String getArchiveName() {
		return "commvaulttapeusage";
	}
	
    /**
     * This method will extract the data from the objects that have been
     * populated and insert them in the database.
     *
     * @return boolean  indicating success (true), or failure (false).
     */
    public boolean insertToDB( Collectible collectible ) {
    	
        boolean success   = false;
        DataManager dataManager = DataManager.getInstance();
        DataConnection connection = null;
        try {
            connection = dataManager.getConnection();

            // Device id
            int deviceid 				   = collectible.getDeviceId();
            List  tapeUsageDO			   = getAllDataObjects(CommVaultTapeUsageDO.class);
            
            // The collectible carries rollupParam from one run to the next, so the lists inside it
            // build up across runs.
            rollupParam = (Map) collectible.getObject();
            if(rollupParam == null){
            	rollupParam = new HashMap();	
            	mediaTimeStamps		= new ArrayList();
            	rollupParam.put("mediaTimeStamps", mediaTimeStamps);
            	
            	tapeClientAndGrpNames	= new ArrayList();
            	rollupParam.put("tapeClientAndGrpNames", tapeClientAndGrpNames);
            }else{
            	
            	if(rollupParam.get("tapeClientAndGrpNames") == null){
            		tapeClientAndGrpNames	= new ArrayList();
            		rollupParam.put("tapeClientAndGrpNames", tapeClientAndGrpNames);
            	}
            	
            	if(rollupParam.get("mediaTimeStamps") == null){
            		mediaTimeStamps		= new ArrayList();
            		rollupParam.put("mediaTimeStamps", mediaTimeStamps);
            	}
            	// The fields are bound to the very lists held in rollupParam, so whatever
            	// addTapeUsagebyJob adds lands in the map saved back below.
            	tapeClientAndGrpNames	= (List) rollupParam.get("tapeClientAndGrpNames");
            	mediaTimeStamps		= (List) rollupParam.get("mediaTimeStamps");	
            }

            /******************** Add tape usage details per tapeName and jobid *******************/
            success = addTapeUsagebyJob(deviceid,tapeUsageDO,dataManager,connection);
            
            // Stored back even when no row was inserted, so the gathered keys and timestamps are
            // kept for the next run.
            collectible.setObject(rollupParam);
            
        } catch (SQLException e) {
            m_Logger.error(CN + ".insertToDB() Exception caught ->", e );
        }finally {
	           
        	// Runs on success and failure alike, so the connection always goes back to the
        	// DataManager.
        	dataManager.releaseConnection( connection );
        }

        // False when there were no data objects, no row was inserted, or a non-duplicate
        // SQLException was caught above.
        return success;
    }
    
    /**
     * This method is used to insert records into ent_media_tape_usage table
     * with the time the tape was last written, jobid and also the amount of data
     * written to the tape in that particular jobid
     * @param deviceid deviceid of the media agent
     * @param tapeUsageDO data object that is populated from the parser
     * @param dataManager dataManager object
     * @param connection connection object
     * @return true if at least one record was inserted
     * @throws SQLException on any database error other than a duplicate entry
     */
    private boolean addTapeUsagebyJob(int deviceid,List tapeUsageDO,DataManager dataManager,DataConnection connection) throws SQLException{
    	
    	boolean success	= false;
    	if(tapeUsageDO != null && tapeUsageDO.size() > 0){
    		insertFields_tapeusage		= new HashMap();
    		String jobId 				= "";
    		for (Iterator iter = tapeUsageDO.iterator(); iter.hasNext();) {
    			
    			CommVaultTapeUsageDO clDO = (CommVaultTapeUsageDO) iter.next();
    			if ( clDO != null) {
    				insertFields_tapeusage.put("DeviceId",new Integer(deviceid));
    				// This is only a default; getJobDetails replaces Time with the job's endTime
    				// when a commvault_jobs row matches.
    				insertFields_tapeusage.put("Time",new Long(System.currentTimeMillis()));
    				insertFields_tapeusage.put("barcode",clDO.getBarcode());
    				insertFields_tapeusage.put("tapeName",clDO.getTapeName());
    				insertFields_tapeusage.put("tapeLibraryName",clDO.getTapeLibraryName());
    				
    				// The string is parsed as a long; a null or non-numeric lastWrittenTime is
    				// treated as zero, so it is left out of the timestamps.
    				Long timeObj;
    				try {
    					timeObj = new Long(clDO.getLastWrittenTime());
    				} catch (NumberFormatException nfe) {
    					timeObj = new Long(0);
    				}
    				
					// The list stays ascending and without duplicates, and zero is left out. For
					// example, adding 300 to [100, 500] gives [100, 300, 500].
					if (!mediaTimeStamps.contains(timeObj) && timeObj.longValue() != 0) {
						mediaTimeStamps.add(timeObj);
						Collections.sort(mediaTimeStamps);
					}
    				jobId	= clDO.getJobId();
    				m_Logger.info(CN + ".addTapeUsageByJob() jobid: "+jobId);
    				
    				if (jobId != null && jobId.length() > 0) {
    					/******************** get the corresponding job informations for that particular jobid *******************/
    					getJobDetails(jobId);
    					String tapeName = (String) insertFields_tapeusage.get("tapeName");
    					String clientDevid = (String) insertFields_tapeusage.get("clientDevId");
    					String storagePolicy = (String) insertFields_tapeusage.get("groupName");
    					// Key like "T1|42|SP1"; a field that getJobDetails did not set shows up as
    					// "null" in the key.
    					String tapeParam = tapeName + "|" + clientDevid + "|" + storagePolicy;
    					m_Logger.info(CN + "tapeParam = " + tapeParam + " tapeClientAndGrpNames size " + tapeClientAndGrpNames);
    					/******************** collect the list of tapes/subclient/group names combination *******************/
    					if (!tapeClientAndGrpNames.contains(tapeParam)) {
    						tapeClientAndGrpNames.add(tapeParam);
    					}
						// Only jobs found in commvault_jobs set clientName, so objects whose job
						// is unknown are not inserted.
						if(insertFields_tapeusage.get("clientName") != null){
							try { 
								String insertExp = dataManager.buildSQLInsertStatement("ent_media_tape_usage", insertFields_tapeusage);
								String insertMsg = "Insert stmt = " + insertExp;
								m_Logger.info(insertMsg);
								connection.executeUpdate(insertExp);
								success = true;
							} catch (SQLException e) {
								String state = e.getSQLState();
								int error = e.getErrorCode();
								// bail out if it's anything but a duplicate entry
								if (!"23000".equals(state) || error != 1062) {
									throw e;
								} else {
									m_Logger.error(CN + "(" + deviceid + ")" + "Duplicate entry caught ->", e);
								}
							}
						}
    				} // end of if condition to check if jobid is null
    				// Without this, fields from one object would carry over into the next object's
    				// row.
    				insertFields_tapeusage.clear();
    			} // end of if condition to check null data object in the list
    		} // end of iteration 

    	}// end of if condition to check Tapes collected
    	return success;
    }// end of method
    
    /**
     * This method retrieves from the commvault_jobs information
     * for clientdevid , client name , groupName , backup job id and the size written to that job
     * which goes into ent_media_tape_usage table
     * @param jobId the backup job id to look up
     */
    private void getJobDetails(String jobId){
    	DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		try { 
			con = dataMgr.getConnection();
			// escape the job id before placing it inside the quoted literal
			String safeJobId = jobId.replace("\\", "\\\\").replace("'", "''");
			String query = 	"select * from commvault_jobs" + 
					" where DeviceId ="+((Integer)(insertFields_tapeusage.get("DeviceId"))).intValue() +
					" AND " + "jobid" + "='" + safeJobId + "'";

			String msg = "select query = " + query;
			m_Logger.info(msg);
			ResultSet rs = con.executeQuery( query );
			
			while (rs.next()) {
				insertFields_tapeusage.put("clientDevId", rs.getString("clientDevId"));
				insertFields_tapeusage.put("clientName", rs.getString("clientName"));
				insertFields_tapeusage.put("groupName", rs.getString("storagePolicy"));
				insertFields_tapeusage.put("jobId",new String(jobId));
				String size=rs.getString("size");
				 // convert MB to bytes
		    	  
				 if(size!=null && !size.equalsIgnoreCase("null") && size.length()>0){
		    		  // The size is stored in MB; for example "2.5" becomes 2.5 * 1024 * 1024 =
		    		  // 2621440.0.
		    		  size=String.valueOf( Double.parseDouble(size) * 1024 * 1024 ); 
		    	  }
		    	
				insertFields_tapeusage.put("writtenBytes", size );
				insertFields_tapeusage.put("Time",rs.getString("endTime"));
			}
			
		} catch (SQLException se) {
			// Errors are only logged, so the caller sees the map without job fields and skips the
			// insert.
			m_Logger.error(se);
		} finally {
			dataMgr.releaseConnection(con);
		}
    }


}
