/*
 * Rolls up parsed Legato backup metadata into per-client daily rows of the ent_bu_client_summary
 * table for one backup server device. performRollup first works out the time zone and the
 * backup-window start hour, using system-wide values that per-device settings override, and stores
 * them in inherited fields. writeDailyRecords then turns the timestamps into a day count and
 * passes it to writeSummaryData. For each day, writeSummaryData computes the period range and
 * fetches client records from LegatoMetadata. For each client it deletes InActive rows, then
 * inserts a new row or updates a matching one. The two inherited fields must be set before
 * writeSummaryData runs, because every range calculation reads them.
 */
package parse.sys.backup.legato;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupClient;
import parse.sys.backup.rollup.BackupRangeCalculator;
import parse.sys.backup.rollup.RollupCalculator;

/**
 * The class
 * <code>LegatoClientSummaryCalculator</code> will read the Legato parsed metadata
 * and  will perform rollup for each Legato client and maintains its history in
 * the client summary table.
 */
public class LegatoClientSummaryCalculator extends RollupCalculator implements BuModuleConstants {

    private final Logger m_logger = Logger.getLogger(LegatoClientSummaryCalculator.class.getName());
    /**
     * Group names and ids passed unchanged to every LegatoMetadata.getLGTClientParam call; stays
     * null when the no-argument constructor is used.
     */
    private List clientGrpNameAndIds = null;

   /**
    * Constructor.
    */
    public LegatoClientSummaryCalculator() {
        // Passes the product name to RollupCalculator.
        super("Legato");
    }
    
       /**
 * Constructor that takes group names and group ids.
 * @param clientGrpNameAndIds
    */
    public LegatoClientSummaryCalculator(List clientGrpNameAndIds) {
        super("Legato");

        // The list is kept by reference, so later changes made by the caller are seen by later
        // rollups.
        this.clientGrpNameAndIds = clientGrpNameAndIds;
    }

    /**
      * Performs the daily roll-up for the given time stamps.
     *
     * @param timeStamps
     *        the list of time stamps
     * @param devId
     *        the id of the backup server device
     * @throws java.sql.SQLException
     *         in case there is error querying the table
     */
    @Override
    public void performRollup(List timeStamps, int devId) throws SQLException {

            CollectionDatabaseHandler cdbHandler = new CollectionDatabaseHandler();
        // The JVM default zone is only a fallback; a zone configured for the device replaces it
        // below.
        javaTimeZoneId = TimeZone.getDefault().getID();
            // Global backupStartTime setting; Integer.parseInt throws NumberFormatException if it
            // is not numeric.
            backupStartHour = Integer.parseInt(cdbHandler.getSSPValue("backupStartTime"));
            Map backupWindowDetails = cdbHandler.getBackupWindowDetails(devId);
            String deviceJavaTimeZoneString = (String)backupWindowDetails.get("backupServerTimeZoneId");
            String deviceBackupWindowStartHour = (String)backupWindowDetails.get("backupWindowStartTime");
            // Device-level values win over the global ones, e.g. a global start hour of 18 and a
            // device value of "20" gives 20.
            if (deviceJavaTimeZoneString != null) javaTimeZoneId = deviceJavaTimeZoneString;
            if (deviceBackupWindowStartHour != null) backupStartHour = new Integer(deviceBackupWindowStartHour).intValue();
        // Both inherited fields have been set above, and the range calculations in
        // writeSummaryData depend on them.
        writeDailyRecords(timeStamps, devId);
    }
    
    /**
     * Description: Writes the daily client summary data
     * @param timeStamps, the time stamps to roll up
     * @throws java.sql.SQLException, if there is any database related error.
     */
        @Override
        protected void writeDailyRecords (List timeStamps, int devId)
                throws SQLException {
        //add daily record
        Hashtable param = getDayCount(timeStamps, javaTimeZoneId);
        // Only the Daily unit is used from this class, so only the Daily branches of
        // writeSummaryData run here.
        writeSummaryData (param, "Daily", devId);
    }

    @Override
    protected void writeSummaryData (Hashtable param, String unit, int deviceId)
        throws SQLException {

        final String METHOD_NAME = "writeSummaryData";
        DataManager dataMgr = DataManager.getInstance();
        // A single connection serves every query of the rollup and is released in the finally
        // block.
        DataConnection con = dataMgr.getConnection();
    
        try {
    
            //Determine the starting day, keep it as the current
            //day. The loop uses this as the first day
            //to loop and increment.
            int currentYear = 0;
            int currentMonth = 0;
            int currentWeekOfYear = 0;
            int currentDayOfYear = 0;
            int currentHourOfDay = 0;
            int loopCount = 0;
            int currentDayOfMonth=0;
            // loopCount must be present; the period keys default to 0 when absent.
            loopCount = ((Integer)param.get("loopCount")).intValue ();
            if (param.get ("currentYear") != null) {
                currentYear = ((Integer)param.get ("currentYear")).intValue ();
            }
            if (param.get ("currentMonth") != null) {
                currentMonth = ((Integer)param.get ("currentMonth")).intValue ();
            }
            if (param.get ("currentWeekOfYear") != null) {
                currentWeekOfYear = ((Integer)param.get ("currentWeekOfYear")).intValue ();
            }
            if (param.get ("currentDayOfYear") != null) {
                currentDayOfYear = ((Integer)param.get ("currentDayOfYear")).intValue ();
            }

            //loop for all the days and generate
            for (int i = 0; i < loopCount; i++) {
                //Calculate start and end times for the period
                final  String LGTCLIENT_INSERT_TEMPLATE = "INSERT INTO ent_bu_client_summary" +
                    "(DeviceId, Time , os , clientGroup , clientName" +
                    ", jobGroupID, clientStartTime, clientEndTime" +
                    ", totalDuration, successfulDuration, backupWindow" + 
                    ", backedupAmount, backupType, " +
                    "totalExceptions, finalStatus, clientDevId" + 
                    ") VALUES( "; 
                // Each fragment sits between two values. _5 opens the quote around backupWindow
                // and _6 closes it, and the later fragments pair up the same way. _10 starts the
                // WHERE clause with a parenthesis that is closed after the In Progress test.
                final  String LGTCLIENT_UPDATE_TEMPLATE = "update ent_bu_client_summary set " +
                    "clientStartTime" + "=", LGTCLIENT_UPDATE_TEMPLATE_1 = ", " + "clientEndTime" + "=", LGTCLIENT_UPDATE_TEMPLATE_2 = ", " +
                    "totalDuration" + "=", LGTCLIENT_UPDATE_TEMPLATE_3 = ", " + "successfulDuration" + "=", LGTCLIENT_UPDATE_TEMPLATE_4 = ", " +
                    "backedupAmount" + "=", LGTCLIENT_UPDATE_TEMPLATE_5 = ", " + "backupWindow" + "='",LGTCLIENT_UPDATE_TEMPLATE_6 ="', " +
                    "backupType" + "='", LGTCLIENT_UPDATE_TEMPLATE_7 = "', " + "totalExceptions" + "=",LGTCLIENT_UPDATE_TEMPLATE_8 = ", " + 
                    "finalStatus" + "='",LGTCLIENT_UPDATE_TEMPLATE_9 = "', " + "clientDevId" + "='", LGTCLIENT_UPDATE_TEMPLATE_10 = " where (Time=";
                // from and to bound the metadata query for the period; startTime becomes the Time
                // key of each row written.
                long from=0, to=0, startTime=0;

                long range[] = null;
                // Each unit picks its own range function, with every boundary shifted by
                // backupStartHour in javaTimeZoneId.
                if (unit.equalsIgnoreCase ("Monthly")) {
                    range = BackupRangeCalculator.getMonthRange (currentYear, currentMonth, backupStartHour, 0, javaTimeZoneId);
                }
                else if (unit.equalsIgnoreCase ("Weekly")) {
                    range = BackupRangeCalculator.getWeekRange (currentYear, currentWeekOfYear, backupStartHour, 0, javaTimeZoneId);
                }
                else if (unit.equalsIgnoreCase ("Daily")) {
                    range = BackupRangeCalculator.getDayRange (currentYear, currentDayOfYear, backupStartHour, 0, javaTimeZoneId);
                }
                // The calculator returns three values: range start, range end, and the Time value
                // stored for the period.
                from = range[0];
                to = range[1];
                startTime = range[2];
                String clientName="", groupName="", clientDevId="", groupId="";

                m_logger.debug("Calling LegatoMetadata.getLGTClientParam(from,to,deviceid) on deviceid: " + deviceId); 
                // Keys hold up to three '|'-separated tokens (client device id, group name, group
                // id) and map to BackupClient values.
                HashMap clients = LegatoMetadata.getLGTClientParam(from, to, deviceId,clientGrpNameAndIds);
                m_logger.debug("Total number of Legato clients: " + clients.size()); 
                String originalClientName;


                //iterate over the clients HashMap
                Set keys = clients.keySet();
                Iterator iter = keys.iterator();
                while(iter.hasNext()) {
                    String clientAndGroup = (String) iter.next();
                    // Reset for each key so that a key with fewer tokens does not keep the
                    // previous client's values.
                    clientDevId = ""; groupName = ""; groupId = "";
                    BackupClient backupClient = (BackupClient) clients.get(clientAndGroup);
                    // StringTokenizer skips empty tokens, so "abc||g" yields only "abc" and "g",
                    // and "g" is then taken as the group name.
                    StringTokenizer tokenizer = new StringTokenizer(clientAndGroup,"|");
                    if (tokenizer.hasMoreTokens()) {
                        clientDevId = tokenizer.nextToken();
                        clientDevId = dataMgr.normalizeSQLString(clientDevId);
                    }
                    if (tokenizer.hasMoreTokens()) {
                        groupName = tokenizer.nextToken();
                        groupName = dataMgr.normalizeSQLString(groupName);
                    }

                    if (tokenizer.hasMoreTokens()) {
                        groupId = tokenizer.nextToken();
                        groupId = dataMgr.normalizeSQLString(groupId);
                    }
                    long clientStartTime=0, clientEndTime=0;
                    long totalDuration = 0, successfulDuration = 0 ;
                    double backedupMB = 0;
                    int  exceptionCount=0;
                    String backupType = "", finalstatus = "", backupWindow = ""; 
                    String jobGroupId = "";

                    // A row is written only when both the device id and the group name are
                    // present; an empty group id is still accepted.
                    if(!clientDevId.equalsIgnoreCase("") && !groupName.equalsIgnoreCase("") )
                    {
                        clientStartTime = backupClient.getClientStartTime();
                        clientEndTime = backupClient.getClientEndTime();
                        // A negative span is clamped to zero, e.g. start 1000 and end 900 would
                        // give -100 and is stored as 0.
                        totalDuration  = clientEndTime - clientStartTime;
                        if(totalDuration < 0)
                        {
                            totalDuration = 0;
                        }
                        backedupMB  = backupClient.getBackedupAmount();
                        backupType  = backupClient.getBackupType();
                        successfulDuration = backupClient.getActualDuration();
                        if(successfulDuration < 0)
                        {
                            successfulDuration = 0;
                        }
                        exceptionCount = backupClient.getTotalExceptions();
                        clientName = backupClient.getClientName();
                        finalstatus = backupClient.getFinalStatus();

                        backupWindow = backupClient.getBackupWindow();
                        // A client with a null name is skipped entirely; the other strings are
                        // normalized only when non-null.
                        if(clientName != null)
                        {
                            clientName = dataMgr.normalizeSQLString(clientName);
                            if (backupWindow != null) {
                                backupWindow = dataMgr.normalizeSQLString(backupWindow);
                            }
                            if (backupType != null) {
                                backupType = dataMgr.normalizeSQLString(backupType);
                            }
                            if (finalstatus != null) {
                                finalstatus = dataMgr.normalizeSQLString(finalstatus);
                            }

                            //delete inactive clients
                            deleteInactiveClients(con, deviceId , clientDevId, groupName);

                            // A row matches on device, group, job group and the Legato os. It must
                            // also have either Time equal to the period start or an In Progress
                            // status. Finally its device id, its name, or the ttunknown
                            // placeholder name must match this client.
                            String query = "SELECT " + "Time" + ", " + "clientName" + " from ent_bu_client_summary WHERE " + "(" + "Time" + "=" + startTime +  " OR " + "finalStatus" + " = '" + "In Progress" + "' ) AND " + "DeviceId" + " =" + deviceId + " AND ("+ "clientDevId" + "='" + clientDevId +  "' OR "  + "clientName" +  "='" + clientName + "' OR " + "clientName" + "='" + "ttunknown') " + " AND " + "clientGroup" + "=" + "'" + groupName + "'" + " AND " + "jobGroupId" + "=" + "'" + groupId + "'" + " AND " + "os" + "=" + "'" + "Legato" + "'";
                            String msg = "select query = " + query;
                            m_logger.info(msg);
                            ResultSet rs1 = con.executeQuery(query);
                            boolean found = false;
                            originalClientName = "";
                            String updateClientName = " "; 
                            // When several rows match, originalClientName keeps the name from the
                            // last row read.
                            while(rs1.next())
                            {
                                found = true;
                                originalClientName = rs1.getString("clientName"); 
                            }
                            m_logger.info("originalClientName is : " + originalClientName + " and client name is : " + clientName);
                            // No matching row means this client has no row yet for this period, so
                            // a new row keyed by startTime is inserted.
                            if(!found)
                            {
                                final  String  insert = LGTCLIENT_INSERT_TEMPLATE + deviceId + ", " +
                                    startTime + ", '" + "Legato" + "'" + ", '" +
                                    groupName + "'" + "," + " '" + clientName + "'" + ", '" + groupId + "'" +
                                    ", " + clientStartTime  + ", " + clientEndTime + ", " + totalDuration + ", " +
                                    successfulDuration + ", '" + backupWindow + "'" +
                                    ", " + backedupMB + "," + " '" +  backupType + "'" + ", " + exceptionCount +
                                    ", '" + finalstatus + "'" + ", '" + clientDevId + "')";
                                m_logger.info("Inserting new Legato Clients data into DB table: " + "ent_bu_client_summary");
                                m_logger.info("Executing Client Rollup (INSERT) statement: " + insert);
                                con.executeUpdate (insert);
                            }
                            else
                            {
                                // A matched row that still carries the ttunknown placeholder also
                                // gets the real client name written.
                                if(originalClientName.equalsIgnoreCase("ttunknown"))
                                {
				    updateClientName = ", " + "clientName" + "='" + clientName + "' ";	
                                }

                                // The WHERE clause repeats the select's condition, so every
                                // matching row is updated. Time is not in the SET list, so an In
                                // Progress row from an earlier period keeps its original Time.
                                final String updatesql = LGTCLIENT_UPDATE_TEMPLATE +
                                    clientStartTime + LGTCLIENT_UPDATE_TEMPLATE_1 + clientEndTime + LGTCLIENT_UPDATE_TEMPLATE_2 +
                                    totalDuration + LGTCLIENT_UPDATE_TEMPLATE_3 + successfulDuration + LGTCLIENT_UPDATE_TEMPLATE_4 +
                                    backedupMB + LGTCLIENT_UPDATE_TEMPLATE_5 + backupWindow + LGTCLIENT_UPDATE_TEMPLATE_6 +
                                    backupType + LGTCLIENT_UPDATE_TEMPLATE_7 + exceptionCount + LGTCLIENT_UPDATE_TEMPLATE_8 +
                                    finalstatus + LGTCLIENT_UPDATE_TEMPLATE_9 + clientDevId + "'" + updateClientName + LGTCLIENT_UPDATE_TEMPLATE_10 +
                                    startTime + " OR " + "finalStatus" + " = " +"'" + "In Progress" + "' )" + " AND " + "DeviceId" +
                                    " =" + deviceId + " AND " + "("+ "clientDevId" + "='" + clientDevId + "' OR " +
                                    "clientName" + "=" + "'" + "ttunknown'" + " OR " + "clientName" + "='" + clientName + "')"  + " AND " +
                                    "clientGroup" + "=" + "'" + groupName + "'" + " AND " + "jobGroupId" + "=" + "'" + groupId + "'" +
                                    " AND " + "os" + "=" + "'" + "Legato" + "'";
                                m_logger.info("Updating Legato Clients data in DB table: " + "ent_bu_client_summary");
                                m_logger.info("Executing Client Rollup (UPDATE) statement: " + updatesql);
                                con.executeUpdate (updatesql);
                            }
                        }
                    }
                }
    
                // Moves the period counters on to the next period before the next pass of the
                // loop.
                if (unit.equalsIgnoreCase ("Yearly")) {
                    currentYear++;

                }
                else if (unit.equalsIgnoreCase ("Monthly")) {
                    // Month 12 advances to 13, which wraps to month 1 of the next year.
                    currentMonth++;
                    if (currentMonth == 13) {
                        currentMonth = 1;
                        currentYear++;
                    }
                }
                else if (unit.equalsIgnoreCase ("Weekly")) {
                    currentWeekOfYear++;
                    // Week 52 advances to 53, which wraps to week 1 of the next year.
                    if (currentWeekOfYear == 53) {
                        currentWeekOfYear = 1;
                        currentYear++;
                    }
                }
                else if (unit.equalsIgnoreCase ("Daily")) {
                    // The year length is read from a February calendar of currentYear. In a leap
                    // year getActualMaximum gives 366, so day 366 moves to 367 and wraps to day 1
                    // of the next year. In other years the wrap happens after day 365.
                    currentDayOfYear++;
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(TimeZone.getTimeZone(javaTimeZoneId));
                    cal.set(currentYear,Calendar.FEBRUARY,1,0,0,0);
                    int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                    if(currentDayOfYear == (noOfDays + 1)){
                        currentDayOfYear=1;
                        currentYear++;
                    }
                }
                
                else if (unit.equalsIgnoreCase ("Hourly")) {
                    // Hour 23 wraps to hour 0 and moves the day forward; the same year-length
                    // check then handles the year boundary.
                    currentHourOfDay++;
                    if (currentHourOfDay == 24) {
                        currentHourOfDay = 0;
                        currentDayOfYear++;
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(TimeZone.getTimeZone(javaTimeZoneId));
                    cal.set(currentYear,Calendar.FEBRUARY,1,0,0,0);
                    int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                    if(currentDayOfYear == (noOfDays + 1)){
                        currentDayOfYear=1;
                        currentYear++;
                    }
                }

            }
        }
        catch (SQLException sqle) {
            // Logged and rethrown, so the caller sees database failures after the connection has
            // been released.
            m_logger.error("Caught SQLException in LGTClientSummaryCalculator.writeSummaryData(): " + sqle);
            throw sqle;
        }
        catch (ClassCastException cce) {
            // A ClassCastException, for example from an unexpected value type in param, is logged
            // but not rethrown; the method returns normally and rows already written stay in
            // place.
            m_logger.error("Caught ClassCastException in LGTClientSummaryCalculator.writeSummaryData(): " +
            cce + " LMsg: " + cce.getLocalizedMessage() + " Msg: " + cce.getMessage() +
            " Cause: " + cce.getCause() + " Class: " + cce.getClass());
        }
        finally {
            // Runs on every path, including after a rethrown SQLException.
            dataMgr.releaseConnection(con);
        }
    }

    /**
     * Deletes this device's rows for one client device id and group whose finalStatus is InActive,
     * across all job groups and periods. It uses the caller's connection and leaves releasing it
     * to the caller.
     */
    private void deleteInactiveClients(DataConnection con,int deviceId,String clientDevId, String groupName) throws SQLException
    {

            final String METHOD_NAME = "deleteInactiveClients";

            //delete inactive clients
            String query_delete = "DELETE  from ent_bu_client_summary where " + "DeviceId" + " =" + deviceId + " AND " + "clientDevId" + "='" + clientDevId + "'" + " AND " + "clientGroup" + "=" + "'" + groupName + "'" + " AND " + "finalStatus" + "=" + "'" + "InActive" + "'";
            m_logger.info("Deleting inactive Legato Clients from DB table: " + "ent_bu_client_summary");
            m_logger.info("Executing Client Rollup (DELETE) statement: " + query_delete);
            // Any SQLException propagates to writeSummaryData, where it is logged and rethrown.
            con.executeUpdate(query_delete);


    }
}
