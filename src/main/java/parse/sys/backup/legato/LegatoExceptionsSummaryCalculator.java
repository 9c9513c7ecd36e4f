/*
 * Recomputes per-client, per-group Legato exception totals over a run of consecutive monthly,
 * weekly or daily periods and stores them in the ent_bu_client_summary table. For each period,
 * BackupRangeCalculator supplies the time window, aligned to the configured backup start hour.
 * LegatoMetadata.getExceptionCount supplies the counts for that window. Only rows that already
 * exist for the period's start time, device, client, group and the "Legato" os are updated. Each
 * of those updates also bumps the BackupMonitorRefreshTime timestamp, and one pooled connection is
 * held for the whole call.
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
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import parse.sys.backup.rollup.BackupRangeCalculator;
import parse.sys.backup.rollup.RollupCalculator;
import parse.sys.backup.utils.BackupMonitorRefreshTime;

/**
 * This class will utilized to Calculate Summary Data of Exceptions and write 
 * the Calculated data into the "ent_bu_client_summary" table for Legato
 *
 */


public class LegatoExceptionsSummaryCalculator extends RollupCalculator implements BuModuleConstants
{
	private final Logger m_logger = Logger.getLogger(LegatoExceptionsSummaryCalculator.class.getName());
	 /**
	  * Passes "Legato" to RollupCalculator, the same value this class writes into the os column of
	  * every query.
	  */
	 public LegatoExceptionsSummaryCalculator()
	    {
	
	        super("Legato");
	    }
	 /**
		 * 
		 * @param Hashtable param : Hastable which holds values for loopCount,
		 *        currentYear,currentMonth,currentWeekOfYear,currentDayOfYear
		 * @param String unit : Units of summary i.e Daily, Monthly ,Weekly
		 */
	    
	    @Override
	    protected void writeSummaryData(Hashtable param, String unit, int deviceId)
	    throws SQLException
	    {
	    	String METHOD_NAME = "writeSummaryData";
	    	DataManager dataMgr = DataManager.getInstance();	 
	    	// The connection is taken before the try so the finally block can return it to the
	    	// pool even when a query or parse step throws.
	    	DataConnection con = dataMgr.getConnection();
	    	try
	    	{
	    		int currentYear = 0;
	    	    int currentMonth = 0;
	    	    int currentWeekOfYear = 0;
	    	    int currentDayOfYear = 0;
	    	    int currentHourOfDay = 0;
	    	    int currentDayOfMonth = 0;
	    	    // loopCount has no null check, so the caller must always supply it. The year,
	    	    // month, week and day values fall back to 0 when absent.
	    	    int loopCount = ((Integer)param.get("loopCount")).intValue();
	    	    if(param.get("currentYear") != null)
	            {
	                currentYear = ((Integer)param.get("currentYear")).intValue();
	            }
	            if(param.get("currentMonth") != null)
	            {
	                currentMonth = ((Integer)param.get("currentMonth")).intValue();
	            }
	            if(param.get("currentWeekOfYear") != null)
	            {
	                currentWeekOfYear = ((Integer)param.get("currentWeekOfYear")).intValue();
	            }
	            if(param.get("currentDayOfYear") != null)
	            {
	                currentDayOfYear = ((Integer)param.get("currentDayOfYear")).intValue();
	            }
	            CollectionDatabaseHandler cdbHandler = new CollectionDatabaseHandler();
	            
				// Sets the inherited backupStartHour from the backupStartTime setting. A value
				// that is not an integer makes parseInt throw and abort the whole run.
				backupStartHour=Integer.parseInt(cdbHandler.getSSPValue("backupStartTime"));
				// Each pass handles one period and then advances the year, month, week or day
				// counters, so loopCount is the number of consecutive periods processed.
				for(int i=0;i<loopCount; i++)
				{
					long range[] = null;
					if(unit.equalsIgnoreCase("Monthly"))
	    	        {
	    	            range = BackupRangeCalculator.getMonthRange(currentYear, currentMonth,backupStartHour,0);               
	    	        }
					else if(unit.equalsIgnoreCase("Weekly"))
	    	        {
	    	            range = BackupRangeCalculator.getWeekRange(currentYear, currentWeekOfYear,backupStartHour,0);               
	    	        }
					else if(unit.equalsIgnoreCase("Daily"))
	    	        {
	    	            range = BackupRangeCalculator.getDayRange(currentYear, currentDayOfYear, backupStartHour,0);                                          
	    	        }
					 // Only index 2 of the range, the period's start time, becomes the Time key of
					 // the summary row. The from and to values only bound the exception lookup.
					 long from = range[0];
					 long to = range[1];
					 long startTime = range[2];
					 String clientName = "";
					 String groupName = "";
					 // Keys are "client,group" strings and values are Integer exception counts for
					 // this device within the window.
					 HashMap clients = LegatoMetadata.getExceptionCount(from,to,deviceId);
					 
					 Set keys  = clients.keySet();
			          Iterator iter = keys.iterator();
			          while(iter.hasNext())
			          {
			            String clientAndGroup=(String)iter.next();
			            // Reset for every key so a key without a group cannot reuse the previous
			            // key's group name.
			            clientName = ""; groupName = "";
			            int exceptionCount=((Integer)clients.get(clientAndGroup)).intValue();
			            // StringTokenizer skips empty tokens, so a key "a,b,c" uses only "a" and
			            // "b", and ",g" yields client "g" with an empty group.
			            StringTokenizer tokenizer = new StringTokenizer(clientAndGroup, ",");
			            if(tokenizer.hasMoreTokens())
			              clientName=tokenizer.nextToken();
			            
			            if(tokenizer.hasMoreTokens())
			              groupName=tokenizer.nextToken();
			            
			            // Keys lacking either part are skipped, so nothing is written for them.
			            if((!clientName.equalsIgnoreCase("")) && (!groupName.equalsIgnoreCase("")) && (clientName!=null))
			            {
			              // Both names pass through normalizeSQLString before they are embedded in
			              // the quoted literals of the queries below.
			              String clientNameSQL = dataMgr.normalizeSQLString(clientName);
			              String groupNameSQL = dataMgr.normalizeSQLString(groupName);
			              
														String query = "select Time from "+ "ent_bu_client_summary" +" where "
														+ "Time" + "=" + startTime + " AND "
														+ "DeviceId" + " =" + deviceId + " AND "
														+ "clientName" + "='" + clientNameSQL	+ "'" + " AND "
														+ "clientGroup"	+ "='" + groupNameSQL + "'" + " AND "
														+ "os" + "='" + "Legato"+ "'";
			             
			              String msg = "select query = " +query;
			              m_logger.debug(msg);
			              boolean found = false;
			              // The select only checks whether a summary row already exists. When none
			              // is found, this code writes nothing for that client and group.
			              ResultSet rs1=con.executeQuery(query);
			              if(rs1.next())
			              {
			                // Overwrites totalExceptions rather than adding to it, so rerunning
			                // the same period leaves the same total.
			                String update="update "+"ent_bu_client_summary"+" set "
				                  			+ "totalExceptions"		+ "=" + exceptionCount
				                  			+ " where " + "Time"	+"="+startTime+" AND "
				                  			+ "DeviceId"  +" =" + deviceId + " AND "
				                  			+ "clientName"		+"='"+clientNameSQL+"'"+" AND "
				                  			+ "clientGroup"		+"='"+groupNameSQL+"'"+" AND "
				                  			+ "os"				+"='"+"Legato"+"'";
			                
			                msg = "Update stmt = "+ update;
			                m_logger.debug(msg);
			                con.executeUpdate(update);
				        // Bumped only after an actual update, so refresh time moves just when
				        // summary data changed.
				        BackupMonitorRefreshTime.setRefreshTime(System.currentTimeMillis());
			              }
			              
			            }
			          }
			          // Rollover example: month 12 plus 1 gives 13, which resets to month 1 and
			          // increments the year. Week 52 likewise rolls to week 1 of the next year.
			          if(unit.equalsIgnoreCase("Monthly"))
					    {
					      currentMonth=currentMonth+1;
					      if(currentMonth==13)
					      {
					        currentMonth=1;
					        currentYear=currentYear+1;
					      }
					    }
			          else if(unit.equalsIgnoreCase("Weekly"))
					    {
					      currentWeekOfYear=currentWeekOfYear+1;
					      if(currentWeekOfYear==53)
					      {
					        currentWeekOfYear=1;
					        currentYear=currentYear+1;
					      }
					    }
			          else if(unit.equalsIgnoreCase("Daily"))
					    {
					      currentDayOfYear=currentDayOfYear+1;
					      java.util.Calendar cal = Calendar.getInstance();
					      cal.set(currentYear,1,1,0,0,0);
					      // The actual day count of currentYear, 365 or 366, decides the wrap. In
					      // a 365-day year, day 366 becomes day 1 of the following year.
					      int noOfDays=cal.getActualMaximum(Calendar.DAY_OF_YEAR);
					      if(currentDayOfYear==(noOfDays+1))
					      {
					        currentDayOfYear=1;
					        currentYear=currentYear+1;
					      }
					    }
			          
					}
				
			    }
	    	finally
	    	{
	    		// Runs on success and on any exception, so each call returns exactly the
	    		// connection it took.
	    		dataMgr.releaseConnection(con);
	    	}
	    }
		  
}
