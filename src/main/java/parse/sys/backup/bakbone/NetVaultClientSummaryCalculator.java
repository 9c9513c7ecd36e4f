/*
 * Rolls up BakBone NetVault client backup data into ent_bu_client_summary, one row per client,
 * group, instance and period. performRollup reads the configured backup start hour and hands off
 * to the inherited writeDailyRecords. writeSummaryData walks loopCount consecutive periods of the
 * given unit, and for each it computes the period bounds with BackupRangeCalculator and fetches
 * clients from NetVaultMetadata. Each client's row is then inserted or updated, after which the
 * year, month, week, day or hour counters are advanced. backupStartHour is inherited state that
 * both entry points set from the same setting before computing ranges.
 */
package parse.sys.backup.bakbone;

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
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupClient;
import parse.sys.backup.rollup.BackupRangeCalculator;
import parse.sys.backup.rollup.RollupCalculator;

public class NetVaultClientSummaryCalculator extends RollupCalculator
    implements BuModuleConstants
{
    private final Logger m_logger = Logger.getLogger(NetVaultClientSummaryCalculator.class.getName());

    public NetVaultClientSummaryCalculator()
    {
        // The label passed to the parent is the same os value written into and matched against
        // ent_bu_client_summary below.
        super("BakBone NetVault");
    }

    /**
     * Passes null through unchanged so that normalizeSQLString is only called on real text.
     */
    private static String sqlText(DataManager dataMgr, String value)
    {
        return value == null ? null : dataMgr.normalizeSQLString(value);
    }

    /**
     * backupStartHour has to be set before writeDailyRecords runs. A non-numeric backupStartTime
     * setting makes parseInt throw a NumberFormatException.
     */
    @Override
    public void performRollup(List timeStamps, int devId)
        throws SQLException
        {
          
            CollectionDatabaseHandler cdbHandler = new CollectionDatabaseHandler();
            backupStartHour = Integer.parseInt(cdbHandler.getSSPValue("backupStartTime"));
            
            writeDailyRecords(timeStamps, devId);
        }  
    
    /**
     * param must hold an Integer under loopCount, and may hold Integer values for the starting
     * year, month, week of year and day of year. A missing key leaves that counter at 0.
     */
    @Override
    protected void writeSummaryData(Hashtable param, String unit, int deviceId) 
        throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        // Taken before the try, so a failure to obtain it is not caught or logged here.
        DataConnection con = dataMgr.getConnection();
        try {
            int currentYear = 0;
            int currentMonth = 0;
            int currentWeekOfYear = 0;
            int currentDayOfYear = 0;
            int currentHourOfDay = 0;
            int currentDayOfMonth = 0;

            // A missing loopCount makes the cast yield null and intValue throw, which escapes the
            // catch blocks below.
            int loopCount = ((Integer) param.get("loopCount")).intValue();
            
            if (param.get("currentYear") != null) {
                currentYear = ((Integer) param.get("currentYear")).intValue();
            }
            if (param.get("currentMonth") != null) {
                currentMonth = ((Integer) param.get("currentMonth")).intValue();
            }
            if (param.get("currentWeekOfYear") != null) {
                currentWeekOfYear = ((Integer) param.get("currentWeekOfYear")).intValue();
            }
            if (param.get("currentDayOfYear") != null) {
                currentDayOfYear = ((Integer) param.get("currentDayOfYear")).intValue();
            }
            
            
            CollectionDatabaseHandler cdbHandler = new CollectionDatabaseHandler();
            // Read again here so that the ranges are right even when this method is called without
            // performRollup.
            backupStartHour = Integer.parseInt(cdbHandler.getSSPValue("backupStartTime"));
             m_logger.info("Backup start hour: " + backupStartHour); 
             m_logger.info("Unit: " + unit);
            
            // Each pass handles one period and then advances the counters, so loopCount periods
            // are written in order starting from the given one.
            for (int i = 0; i < loopCount; i++) {

                long[] range = null;
                if (unit.equalsIgnoreCase("Monthly")) {
                    range = BackupRangeCalculator.getMonthRange(currentYear, currentMonth, backupStartHour, 0);
                }
                else if (unit.equalsIgnoreCase("Weekly")) {
                    range = BackupRangeCalculator.getWeekRange(currentYear, currentWeekOfYear, backupStartHour, 0);
                }
                else if (unit.equalsIgnoreCase("Daily")) {
                    range = BackupRangeCalculator.getDayRange(currentYear, currentDayOfYear, backupStartHour, 0);
                }
                // The range array carries the query bounds in slots 0 and 1 and, in slot 2, the
                // time stamped on the summary row and matched on update.
                long from = range[0];
                long to = range[1];
                long startTime = range[2];

                String clientName = "";
                String groupName = "";
                String clientDevId = "";
                String groupId = "";

                m_logger.info("Calling NetVaultMetadata.getLGTClientParam(from,to,deviceid) on deviceid: " + deviceId);
                // Clients are fetched separately for every period, using that period's bounds.
                HashMap clients = NetVaultMetadata.getNetVaultClientParam(from, to, deviceId);
                m_logger.info("Total number of NetVault clients: " + clients.size());

                Set keys = clients.keySet();
                for (Iterator iter = keys.iterator(); iter.hasNext(); ) {

                    String clientAndGroup = (String) iter.next();
                    clientDevId = ""; groupName = ""; groupId = "";
                    BackupClient backupClient = (BackupClient) clients.get(clientAndGroup);
                    // Keys are read as clientDevId, group name and instance ID, with the last two
                    // passed through normalizeSQLString for use inside quoted SQL.
                    StringTokenizer tokenizer = new StringTokenizer(clientAndGroup, ",");

                    if (tokenizer.hasMoreTokens()) {
                        clientDevId = tokenizer.nextToken();
                    }
                    if (tokenizer.hasMoreTokens()) {
                        groupName = dataMgr.normalizeSQLString(tokenizer.nextToken());
                    }
                    if (tokenizer.hasMoreTokens()) {
                        groupId = dataMgr.normalizeSQLString(tokenizer.nextToken());
                    }

                    long clientStartTime = 0;
                    long clientEndTime = 0;
                    double backedupMB = 0;
                    String backupType = "";
                    String finalstatus = "";
                    String backupWindow = "";
                    String jobGroupId = "";
                    long successfulDuration = 0;
                    int exceptionCount = 0;

                    // Keys lacking a device ID or group name are skipped without a write.
                    if (clientDevId.equalsIgnoreCase("") || groupName.equalsIgnoreCase("")) {
                        continue;
                    }

                    clientStartTime = backupClient.getClientStartTime();
                    clientEndTime = backupClient.getClientEndTime();
                    long totalDuration = clientEndTime - clientStartTime;
                    // Negative spans are clamped to 0 so that no negative duration is stored;
                    // successfulDuration gets the same treatment below.
                    if (totalDuration < 0) {
                        totalDuration = 0;
                    }

                    backedupMB = backupClient.getBackedupAmount();
                    backupType = backupClient.getBackupType();
                    successfulDuration = backupClient.getActualDuration();
                    if (successfulDuration < 0) {
                        successfulDuration = 0;
                    }
                    exceptionCount = backupClient.getTotalExceptions();
                    clientName = backupClient.getClientName();
                    finalstatus = backupClient.getFinalStatus();
                    backupWindow = backupClient.getBackupWindow();

                    // A client without a name is not written at all, even though its other values
                    // were read.
                    if (clientName != null) {
                        // All text values are normalized before being spliced into quoted SQL, and
                        // null ones stay null.
                        clientName = sqlText(dataMgr, clientName);
                        backupType = sqlText(dataMgr, backupType);
                        finalstatus = sqlText(dataMgr, finalstatus);
                        backupWindow = sqlText(dataMgr, backupWindow);
                        // check whether a summary row already exists for this client and period
                        String query = "SELECT Time from ent_bu_client_summary WHERE "
                            + "Time=" + startTime + " AND DeviceId =" + deviceId + " AND clientDevId='"
                            + clientDevId + "'" + " AND clientGroup='" + groupName + "'" + " AND jobGroupId='" 
                            +  groupId + "'" +" AND os='BakBone NetVault'";

                        String msg = "select query = " + query;
                        m_logger.info("SQL query used to check if client exists in ent_bu_client_summary table");
                        m_logger.info(msg);
                        boolean found = false;
                        ResultSet rs1 = con.executeQuery(query);

                        // Only the presence of a row matters, and any number of matches counts as
                        // found.
                        while (rs1.next()) {
                            found = true;
                        }

                        if (found == false) {
                            m_logger.info("Client NOT found. Inserting NetVault client summary for: " + groupName + " Instance:" + groupId);
                            String insert = "INSERT INTO ent_bu_client_summary"
                                            + "(DeviceId, Time , os , clientGroup"
                                            + " , clientName, jobGroupID, clientStartTime"
                                            + ", clientEndTime, totalDuration, "
                                            + "successfulDuration, backupWindow" 
                                            + ", backedupAmount, backupType" 
                                            + ", totalExceptions, finalStatus"
                                            + ", clientDevId)" 
                                            + " VALUES( " + deviceId + ", " + startTime + ", 'BakBone NetVault'"
                                            + ", '" + groupName + "'" 
                                            + ", '" + clientName + "'" 
                                            + ", '" + groupId  +"'"
                                            + ", " + clientStartTime 
                                            + ", " + clientEndTime + ", " + totalDuration + ", " + successfulDuration 
                                            + ", '" + backupWindow + "'" + ", " + backedupMB + ", '" + backupType + "'" 
                                            + ", " + exceptionCount + ", '" + finalstatus + "'" + ", " + clientDevId + ")";
                            msg = "Inserting new NetVault Clients data into DB table: ent_bu_client_summary";
                            m_logger.info(msg);
                            msg = "Executing Client Rollup (INSERT) statement: " + insert;
                            m_logger.info(msg);
                            con.executeUpdate(insert);
                        } 
                        else {
                            m_logger.info("Client was found. Updating NetVault client summary for: " + groupName + " Instance:" + groupId);
                            // The update leaves clientName, os and the key columns as first
                            // inserted, and refreshes only timings, amounts, window, type,
                            // exception count and status.
                            String update = "update ent_bu_client_summary set " 
                                            + "clientStartTime=" + clientStartTime + ", "
                                            + "clientEndTime=" + clientEndTime + ", "
                                            + "totalDuration=" + totalDuration + ", "
                                            + "successfulDuration=" + successfulDuration + ", "
                                            + "backedupAmount=" + backedupMB + ", "
                                            + "backupWindow='" + backupWindow + "'" + ", "
                                            + "backupType='" + backupType + "'" + ", "
                                            + "totalExceptions=" + exceptionCount + ", " 
                                            + "finalStatus='" + finalstatus + "'"
                                            + " where Time=" + startTime + " AND DeviceId =" + deviceId + " AND clientDevId='"
                                            + clientDevId + "'" + " AND clientGroup='" + groupName + "'" + " AND jobGroupId='" 
                                            +  groupId + "'" +" AND os='BakBone NetVault'";
                            msg = "Updating NetVault Clients data in DB table: ent_bu_client_summary";
                            m_logger.info(msg);
                            msg = "Executing Client Rollup (UPDATE) statement: " + update;
                            m_logger.info(msg);
                            con.executeUpdate(update);
                        }

                    }
                }

                // Advancing happens even for periods where no client was written, so the loop
                // always moves forward by exactly one unit.
                if (unit.equalsIgnoreCase("Yearly")) {
                    currentYear++;
                }
                else if (unit.equalsIgnoreCase("Monthly")) {
                    currentMonth++;
                    if (currentMonth == 13) {
                        currentMonth = 1;
                        currentYear++;
                    }
                }
                else if (unit.equalsIgnoreCase("Weekly")) {
                    currentWeekOfYear++;
                    // Weeks wrap after week 52 to week 1 of the next year, so week 53 is never
                    // reached by this counter.
                    if (currentWeekOfYear == 53) {
                        currentWeekOfYear = 1;
                        currentYear++;
                    }
                }
                else if (unit.equalsIgnoreCase("Daily")) {
                    currentDayOfYear++;
                    Calendar cal = Calendar.getInstance();
                    // Calendar months are zero-based, so month 1 is February.
                    // getActualMaximum(DAY_OF_YEAR) still reports the whole year's length, for
                    // example 366 for 2024, so day 367 rolls over to day 1 of 2025.
                    cal.set(currentYear, 1, 1, 0, 0, 0);
                    int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);// 365 or 366
                    if (currentDayOfYear == (noOfDays + 1)) { // day of year is 1 based
                        currentDayOfYear = 1;
                        currentYear++;
                    }
                }
                else if (unit.equalsIgnoreCase("Hourly")) {
                    // Hours roll into the day counter at 24, and the day then gets the same year
                    // rollover check as Daily.
                    currentHourOfDay++;
                    if (currentHourOfDay == 24) {
                        currentHourOfDay = 0;
                        currentDayOfYear++;
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.set(currentYear, 1, 1, 0, 0, 0);
                    int noOfDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);// 365 or 366
                    if (currentDayOfYear == (noOfDays + 1)) { // day of year is 1 based
                        currentDayOfYear = 1;
                        currentYear++;
                    }
                }
            }
        }
        catch (SQLException sqle) {
            // SQL and cast errors are logged and swallowed, so the caller sees a normal return,
            // and periods after the failing one are not written.
            m_logger.error("Caught SQLException in LGTClientSummaryCalculator.writeSummaryData(): " + sqle);
        }
        catch (ClassCastException cce) {
            m_logger.error("Caught ClassCastException in LGTClientSummaryCalculator.writeSummaryData(): " + cce +
                           " LMsg: " + cce.getLocalizedMessage() +" Msg: " + cce.getMessage() + " Cause: " + cce.getCause() +" Class: " + cce.getClass());
        }
        finally {
            // Returns the connection even after an error or a swallowed exception.
            dataMgr.releaseConnection(con);
        }
    }
    
}
