/*
 * Reads tape media data from a SQL backup database for a time window and writes it, row by row,
 * into a shared MockParser under two records, mediaTapeUsage and mediaTapeInfo. The constructor
 * registers both records and their data object classes on that parser, so it must run before
 * either gather method writes values. Each gather method shifts the window bounds by the zone
 * offset and runs one joined query over media and job history, filtered on ModifiedDateTime. It
 * hands each row to a private add method that builds a composite key and writes one value per
 * attribute. Timestamps read back are shifted the other way and stored as epoch millisecond text,
 * and errors are logged and reported through a status trap rather than thrown.
 */
package mod.sys.backup.buexec;

import com.tektools.agent.parser.mock.MockParser;
import com.tektools.kernel.Module;
import com.tektools.utils.TimeConversions;

import data.sys.backup.BuModuleConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import mod.sys.backup.db.SQLServerDataManager;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/** This class has been created to gather media usage information

 * from the Backup Exec media DB. 

 *  

 * This DB contains information about all tapes that have been

 * used to store data on.

 */

public class BUEXECMediaGatherer implements BUEXECConstants, BuModuleConstants {

    /**
     * Prefix put before every log message so lines from this class can be told apart.
     */
    private static final String CN = "BUEXECMediaGatherer";
    /**
     * Client value written in place of a null or empty machine name in the tape usage record.
     */
    private static final String TT_UNKNOWN_CLIENT = "ttUknown"; 
    private static Logger m_Logger = Logger.getLogger(BUEXECMediaGatherer.class.getName()); 
    /**
     * Parser shared by all methods; the constructor registers the records that the add methods
     * later fill in.
     */
    private MockParser m_MockParser;

    /**

     * default cstr to set local variables with reference 

     * to MockParser

     * @param mp MockParser to add records and objects to

     */

    public BUEXECMediaGatherer (MockParser mp) {

        m_MockParser = mp;

        // Both record names are registered first, so the object definitions below and every later
        // addValue call have a record to refer to.
        m_MockParser.addRecord("mediaTapeUsage");
        m_MockParser.addRecord("mediaTapeInfo");
        
        try {

            m_MockParser.setObjectDefinitionForRecord("mediaTapeUsage", 
            "data.sys.backup.buexec.BackupExecTapeUsageDO");
            m_MockParser.setObjectDefinitionForRecord("mediaTapeInfo", 
            "data.sys.backup.buexec.BackupExecTapeInfoDO");
        } 
        catch (Exception e) {
            // A failed binding is logged and passed on to Module.redirectException, but the
            // constructor still completes and the gatherer stays usable.
            m_Logger.error(CN + ".cstr()-> Error setting object definition " +
                    "data.sys.backup.buexec.BackupExecTapeUsageDO", e);

            Module.redirectException(e);
        }

    }

    /** gathers the tape usage of the media modified within the

     * given time range and adds it to the mockparser.

     * 

     * @param startTime time in ms(since epoch) from where the 

     *        gatherer needs to gather data

     * @param endTime time in ms(since epoch) from where the 

     *        gatherer needs to stop gathering data

     * @return true if at least one row was gathered

     */

    public boolean gatherBuexecMediaTapeUsage (long startTime, long endTime) {
     
         // Method tag appended to CN in each log line from this method.
         final String MN = ".gatherBuexecMediaTapeUsage()->";

        boolean retHandle = false;
        m_Logger.info(CN + MN + " About to gather data");

        // The value returned by calculateZoneDSTOffsetInMs for that instant is subtracted before
        // formatting; if it returns 3,600,000, a start of T is written into the query as T minus
        // one hour. Row timestamps get the same offset added back, so both directions stay
        // consistent.
        startTime = startTime - BUEXECMissedJobsGatherer.calculateZoneDSTOffsetInMs(startTime);
    	// Formats a 12-hour clock time with an AM/PM marker, so the text is read as a date literal
    	// by the database.
    	String start = TimeConversions.formatDate(startTime,
    		"MM/dd/yyyy hh:mm:ss a");

       
        endTime = endTime - BUEXECMissedJobsGatherer.calculateZoneDSTOffsetInMs(endTime);
    	String end = TimeConversions.formatDate(endTime,
    		"MM/dd/yyyy hh:mm:ss a");
  
    	
        String query = null;
     
        // Media joins MediaSet by ID, then job history summary by media set name, then job history
        // detail by history ID, so one medium used by several jobs yields several rows. The window
        // is half-open: rows at exactly the start are included, rows at the end are not.
        query = "SELECT " +
                "m.MediaLabel," +
                "JHD.DataSizeBytes," +
                "JHD.SetName," +
	   			"JHD.EndTime," +
	   			"JHS.MachineName," +
	   			"JHS.JobName," +
	   			"JHS.JobID," +
	   			"JHD.barcode " +
	   			"FROM Media m " +
	   			"inner join MediaSet MS ON MS.MediaSetID=m.MediaSetID " +
	   			"inner JOIN JobHistorySummary JHS ON JHS.MediaSetName=MS.MediaSetName " +
	   			"inner JOIN JobHistoryDetail JHD ON JHS.JobHistoryID=JHD.JobHistoryID " +
	   			"where ModifiedDateTime >=" + "'" + start + "'" + " AND "
	   			+ "ModifiedDateTime" + " <" + "'" + end + "'";
    	
        m_Logger.info(CN + MN + "About to execute the query : " + query);

        SQLServerDataManager sqldm = null;
        Connection conn = null;
        
        try {

            sqldm = SQLServerDataManager.getInstance();
       
            conn = sqldm.getConnection();
            Statement stmt = conn.createStatement();
            // The result of executeQuery is not kept; the rows are fetched again below through
            // getResultSet on the same statement.
            stmt.executeQuery(query);
     
            m_Logger.info(CN + MN + "Executed the query");

            ResultSet rs = stmt.getResultSet();

           String medialabel = null;
           long datasizebytes = 0;
           String machinename = null;
           String setname = null; 
           String barcode= null;
           String jobname = null;
           String jobID =null;
           String endtime = null;
           long mediaStartTime = 0;
           long mediaEndTime = 0;
            // Column indexes below follow the SELECT order, 1 for MediaLabel through 8 for
            // barcode.
            while (rs.next () ) {

               medialabel = rs.getString(1);
               datasizebytes = rs.getLong(2);
               setname = rs.getString(3);
               // getTimestamp returns null for a null EndTime, such as a running job; that row is
               // skipped and the gather goes on with the next one.
               Timestamp endTs = rs.getTimestamp(4);
               if (endTs == null)
                   continue;
               endtime = endTs.toString();
               // Timestamp text from the row is parsed back to milliseconds, then the zone offset
               // is added, reversing the shift applied to the query bounds.
               mediaEndTime = TimeConversions.parseDate(endtime,"yyyy-MM-dd HH:mm:ss.S");
               mediaEndTime = mediaEndTime + BUEXECMissedJobsGatherer.calculateZoneDSTOffsetInMs(mediaEndTime);
               machinename = rs.getString(5);
               jobname = rs.getString(6);
               jobID = rs.getString(7);
               barcode = rs.getString(8);
              

               String tab = "   ";

               m_Logger.info(CN + MN +  " Printing the media usage info");
               
               m_Logger.info(tab + " GroupName = " + jobname );
               m_Logger.info(tab + " tapename = " + medialabel );
               m_Logger.info(tab + " clientName = " + machinename );
               m_Logger.info(tab + " WrittenBytes = " + datasizebytes );
              
               m_Logger.info(tab + " JobName = " + setname );
               m_Logger.info(tab + " JobID = " + jobID );
               m_Logger.info(tab + " Barcode = " + barcode );
              
        

               // The JobName column is passed as groupname and SetName as jobname, matching the
               // GroupName and JobName log labels above.
               addMediaTapeUsageToParser(medialabel,barcode,datasizebytes,mediaEndTime,machinename,jobname, jobID,setname);
              
               // Set only after a row is actually written, so rows skipped for a null EndTime do
               // not count toward the result.
               retHandle = true;
               
              

            

            }//while

            stmt.close();
            rs.close();
         

        } catch (SQLException e) {
            
            m_Logger.error(CN + MN + "SQL Exception caught ", e);
            m_Logger.error(CN + MN + "SQLException: " + e.getMessage());

            m_Logger.error(CN + MN + "SQLState:     " + e.getSQLState());

            m_Logger.error(CN + MN + "VendorError:  " + e.getErrorCode());
            m_Logger.error(CN + MN + "Bad Query:    " + query );

            // Failures are reported through a device status trap instead of being thrown;
            // retHandle keeps any true set before the failure, so rows already added still give a
            // true result.
            BackupUtil.sendBackupModuleDeviceStatusTrap(CN + ".gatherBuexecMediaTapeUsage() SQLException caught");
           
        } catch (Exception e) {

            m_Logger.error(CN + MN + "Exception caught ", e);
            BackupUtil.sendBackupModuleDeviceStatusTrap(CN + ".gatherBuexecMediaTapeUsage() Exception caught");

            
        }  finally {
            // Releasing in finally hands the connection back to the manager whether the query
            // succeeded or failed.
            sqldm.releaseConnection(conn);
        }

        return retHandle;

    }

  


    /** adds a media tape usage set data to the mockparser with all 

     * the neccessary attributes 

     */

    private void addMediaTapeUsageToParser 
    (String mediaLabel,String barcode, long datasizebytes,long endtime,String machinename,
    		String groupname,String jobID,String jobname) 
            throws SQLException {

        final String MN = ".addMediaTapeUsageToParser()->";

        m_Logger.info(CN + MN + " Adding Media Usage Info to parser");
        // Key combines label and job ID, so label L1 with job 42 gives L1|42; repeated rows with
        // the same pair address the same record key.
        String pkName = mediaLabel + "|" + jobID;
        m_MockParser.addValue("mediaTapeUsage", pkName, "endTime", new Long(endtime).toString(), false);
        m_MockParser.addValue("mediaTapeUsage", pkName, "tapeName", mediaLabel , false);
        m_MockParser.addValue("mediaTapeUsage", pkName, "barcode", barcode, false);
        // Both null and the empty string fall back to the unknown client value, so the record
        // never stores a blank client.
        if(machinename == null || machinename.equalsIgnoreCase("")){
            m_MockParser.addValue("mediaTapeUsage", pkName, "client", TT_UNKNOWN_CLIENT, false);
            }else{
            m_MockParser.addValue("mediaTapeUsage", pkName, "client", machinename, false);
            }
        m_MockParser.addValue("mediaTapeUsage", pkName, "groupName", groupname , false);
        m_MockParser.addValue("mediaTapeUsage", pkName, "jobID", jobID, false);
        m_MockParser.addValue("mediaTapeUsage", pkName, "jobName", jobname, false);
        // Bytes are written as Double text, so 1024 is stored as 1024.0.
        m_MockParser.addValue("mediaTapeUsage", pkName, "writtenBytes", new Double(datasizebytes).toString(), false);

    }

    /** gathers the tape info of the media modified within the

     * given time range and adds it to the mockparser.

     * 

     * @param startTime time in ms(since epoch) from where the 

     *        gatherer needs to gather data

     * @param endTime time in ms(since epoch) from where the 

     *        gatherer needs to stop gathering data

     * @return true if at least one row was gathered

     */

    public boolean gatherBuexecMediaTapeInfo (long startTime, long endTime) {
     
         // Method tag appended to CN in each log line from this method.
         final String MN = ".gatherBuexecMediaTapeInfo()->";

        boolean retHandle = false;
        m_Logger.info(CN + MN + " About to gather data");

        // Same bound shift as in the tape usage gatherer, so both queries see the same window for
        // the same input times.
        startTime = startTime - BUEXECMissedJobsGatherer.calculateZoneDSTOffsetInMs(startTime);
    	String start = TimeConversions.formatDate(startTime,
    		"MM/dd/yyyy hh:mm:ss a");

       
        endTime = endTime - BUEXECMissedJobsGatherer.calculateZoneDSTOffsetInMs(endTime);
    	String end = TimeConversions.formatDate(endTime,
    		"MM/dd/yyyy hh:mm:ss a");
  
    	
        String query = null;
     
        // Media is matched to devices by media type, with device pool membership supplying
        // DevicePoolID. Column 13 is total written bytes over total capacity bytes, times 100, and
        // is read into status below.
        query = "SELECT " +
                "m.MediaLabel," +
                "m.CreationDateTime, " +
                "m.ModifiedDateTime, " +
                "m.MediaID," +
                "JHS.DeviceName," +
                "JHD.barcode," +
                "m.MediaType," +
	   			"DPD.DevicePoolID," +
	   			"m.TotalMounts," +
	   			"m.RecycleDateTime," +
	   			"JHD.SlotNumber," +
	   			"m.locationID," +
	   			"(m.TotalWriteBytes/m.TotalCapacityBytes)*100, " +
	   			"m.TotalWriteBytes " +
	   			"FROM DevicePool_Device DPD " +
	   			"inner join Device d On d.DeviceId=DPD.DeviceId " + 
	   			"inner JOIN Media m On m. MediaType=d.MediaType " +
	   			"inner JOIN MediaSet MS on MS.MediaSetID=m.MediaSetID " + 
	   			"inner JOIN JobHistorySummary JHS ON JHS.MediaSetName=MS.MediaSetName " +
	   			"inner JOIN JobHistoryDetail JHD ON JHS.JobHistoryID=JHD.JobHistoryID " +
	   			"where ModifiedDateTime >=" + "'" + start + "'" + " AND "
	   			+ "ModifiedDateTime" + " <" + "'" + end + "'";
    	
        m_Logger.info(CN + MN + "About to execute the query : " + query);

        SQLServerDataManager sqldm = null;
        Connection conn = null;
        
        try {

            sqldm = SQLServerDataManager.getInstance();
       
            conn = sqldm.getConnection();
            Statement stmt = conn.createStatement();
            // As above, rows are read through getResultSet rather than the value returned here.
            stmt.executeQuery(query);
     
            m_Logger.info(CN + MN + "Executed the query");

            ResultSet rs = stmt.getResultSet();

           String medialabel = null;
           int mediaID = 0;
           String devicename = null;
           int changerID = 0;
           String barcode= null;
           int mediatype =0;
           int pool = 0;
           int mounts =0;
           String creationtime = null;
           String modifiedtime = null;
           String recycletime = null;
           int slotnumber = 0;
           int locationID = 0;
           float status = 0;
           float writtenbytes = 0;
           
           while (rs.next () ) {

               medialabel = rs.getString(1);
               // Nullable timestamps go through toEpochMs, so a missing creation, modified or
               // recycle time becomes null instead of failing the row.
               creationtime = toEpochMs(rs.getTimestamp(2));
               modifiedtime = toEpochMs(rs.getTimestamp(3));
               mediaID = rs.getInt(4);
               devicename = rs.getString(5);
               barcode = rs.getString(6);
              
               mediatype = rs.getInt(7);
    	   	   // Indexes 7 to 14 follow the SELECT order from MediaType through TotalWriteBytes.
    	   	   pool = rs.getInt(8);
    	   	   mounts = rs.getInt(9);
    	   	   recycletime = toEpochMs(rs.getTimestamp(10));
    	   	   slotnumber = rs.getInt(11);
    	   	   locationID = rs.getInt(12);
    	   	   // The written-to-capacity ratio times 100 is stored under the status attribute.
    	   	   status = rs.getFloat(13);
    	   	   writtenbytes = rs.getFloat(14);
               String tab = "   ";

               m_Logger.info(CN + MN +  " Printing the media tape info");
               
              
               m_Logger.info(tab + " tapename = " + medialabel );
               m_Logger.info(tab + " tapeDriveName = " + devicename );
               m_Logger.info(tab + " Mediatype = " + mediatype );
               m_Logger.info(tab + " WrittenBytes = " + writtenbytes );
        

               // Every row with a result is written, with no skip case here, unlike the usage
               // gatherer's null EndTime check.
               addMediaTapeInfoToParser(medialabel,mediaID,devicename,barcode,
            		   mediatype,pool,mounts,creationtime,modifiedtime,recycletime,slotnumber,locationID,status,writtenbytes);
              
               retHandle = true;
               
              

            

            }//while

            stmt.close();
            rs.close();
         

        } catch (SQLException e) {
            
            m_Logger.error(CN + MN + "SQL Exception caught ", e);
            m_Logger.error(CN + MN + "SQLException: " + e.getMessage());

            m_Logger.error(CN + MN + "SQLState:     " + e.getSQLState());

            m_Logger.error(CN + MN + "VendorError:  " + e.getErrorCode());
            m_Logger.error(CN + MN + "Bad Query:    " + query );

            BackupUtil.sendBackupModuleDeviceStatusTrap(CN + ".gatherBuexecMediaTapeInfo() SQLException caught");
           
        } catch (Exception e) {

            m_Logger.error(CN + MN + "Exception caught ", e);
            // A generic failure is reported through the same trap as a SQL failure, and the method
            // still returns the current retHandle.
            BackupUtil.sendBackupModuleDeviceStatusTrap(CN + ".gatherBuexecMediaTapeInfo() SQLException caught");

            
        }  finally {
            // The connection goes back to the manager even when the query or a row fails.
            sqldm.releaseConnection(conn);
        }

        return retHandle;

    }

  


    /** the database's local time as epoch milliseconds text, as the tape usage end time; null stays null */
    private static String toEpochMs(Timestamp t) throws Exception {
        // Null is passed through so the caller can write a null attribute for a missing date.
        if (t == null)
            return null;
        // Parses the Timestamp's text form and adds the zone offset, the same conversion used for
        // the usage end time.
        long ms = TimeConversions.parseDate(t.toString(), "yyyy-MM-dd HH:mm:ss.S");
        return Long.toString(ms + BUEXECMissedJobsGatherer.calculateZoneDSTOffsetInMs(ms));
    }

    /** adds a media tape info set data to the mockparser with all 

     * the neccessary attributes 

     */

    private void addMediaTapeInfoToParser 
    (String mediaLabel,int mediaID, String devicename,String barcode,
    		int mediatype,int pool,int mounts,String creationtime,
    		String modifiedtime, String recycletime,int slotnumber, int locationID,
    		float status,float writtenbytes) 
            throws SQLException {

        final String MN = ".addMediaTapeInfoToParser()->";

        m_Logger.info(CN + MN + " Adding Media Tape Info to parser");
        // Key is label, device name and a constant 0, so label L1 on device D1 gives L1|D1|0; the
        // same medium seen on two devices yields two records.
        String pkName = mediaLabel + "|" + devicename + "|" + 0;
        m_MockParser.addValue("mediaTapeInfo", pkName, "tapeName", mediaLabel , false);
        // Integer values are written as decimal text, since every attribute is passed to the
        // parser as a string.
        m_MockParser.addValue("mediaTapeInfo", pkName, "tapeId", new Integer(mediaID).toString(), false);
        m_MockParser.addValue("mediaTapeInfo", pkName, "tapeDriveName", devicename, false);
        // Library name is always the constant text 0, matching the last part of the key above.
        m_MockParser.addValue("mediaTapeInfo", pkName, "tapeLibraryName", "0", false);
        m_MockParser.addValue("mediaTapeInfo", pkName, "mediaType", new Integer(mediatype).toString(), false);
        m_MockParser.addValue("mediaTapeInfo", pkName, "barcode", barcode, false);
        m_MockParser.addValue("mediaTapeInfo", pkName, "pool", new Integer(pool).toString(), false);
        m_MockParser.addValue("mediaTapeInfo", pkName, "mounts", new Integer(mounts).toString(), false);
        m_MockParser.addValue("mediaTapeInfo", pkName, "creationTime", creationtime, false);
        m_MockParser.addValue("mediaTapeInfo", pkName, "lastWrittenTime", modifiedtime, false);
        m_MockParser.addValue("mediaTapeInfo", pkName, "expirationTime", recycletime, false);
        // Float values go through Double text, so a status of 50 is stored as 50.0.
        m_MockParser.addValue("mediaTapeInfo", pkName, "status", new Double(status).toString(), false);
        m_MockParser.addValue("mediaTapeInfo", pkName, "slot", new Integer(slotnumber).toString(), false);
        m_MockParser.addValue("mediaTapeInfo", pkName, "location", new Integer(locationID).toString(), false);
        m_MockParser.addValue("mediaTapeInfo", pkName, "writtenBytes", new Double(writtenbytes).toString(), false);

    }
    
}
