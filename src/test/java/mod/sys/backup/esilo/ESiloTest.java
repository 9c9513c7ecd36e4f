/*
 * Checks the backup backend that reads a MySQL reports database. setUp builds the tables and two
 * reports, starts the agent module with options that point at that database, runs one pass of its
 * activity analyzer and loads the archives it wrote for device 7501. The first test checks the
 * activity, exception and summary rows. The second adds a later report and checks that a second
 * pass brings in only that one. The connection, module and day are static and shared, and the
 * name-ascending method order runs the second test after the first.
 */
package mod.sys.backup.esilo;

import static org.junit.Assert.assertEquals;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.kernel.Module;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import mod.sys.backup.BackendRun;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * eSilo as the agent start builds it (on a Windows os.name) with its database on the stand-in's tables in the
 * database esilo_test: a pass of the activity analyzer reads the reports, day by day back to historyLevel on the
 * first pass, and the archives it writes are loaded behind the licence gate.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ESiloTest
{
   private static final int DEV = 7501;
   /**
    * Saved before setUp overrides os.name, so clean can restore it when the class ends.
    */
   private static final String OS_NAME = System.getProperty("os.name");
   /**
    * Today in UTC, fixed once; the report rows and the expected millis values are both built from
    * it, so they name the same days.
    */
   private static final LocalDate DAY = LocalDate.now(ZoneOffset.UTC);
   private static Connection s_ESilo;
   private static GenericParserModule s_Backup;

   @BeforeClass
   public static void setUp() throws Exception
   {
      // millis uses Timestamp.valueOf, which reads in the default zone; with UTC here its values
      // match the UTC dates of DAY.
      TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
      clean();
      // the JDK picks its Windows socket options only for an os.name that starts with "Windows"
      System.setProperty("os.name", "windows server 2019");
      String url = "jdbc:mysql://localhost:3306/";
      try (Connection con = DriverManager.getConnection(url, "backup", "backup"))
      {
         con.createStatement().executeUpdate("CREATE DATABASE IF NOT EXISTS esilo_test");
      }
      s_ESilo = DriverManager.getConnection(url + "esilo_test", "backup", "backup");
      Statement st = s_ESilo.createStatement();
      // Lines starting with -- are stripped first, then the script is split at each semicolon;
      // blank pieces, such as the one after the last semicolon, are skipped.
      for (String sql : new String(Files.readAllBytes(new File("stubs/esilo/schema.sql").toPath())).replaceAll("(?m)^--.*$", "").split(";"))
         if (sql.trim().length() > 0)
            st.executeUpdate(sql);
      // Rows that refer to others are deleted first: report_errors before reports, and reports
      // before user.
      for (String table : new String[] { "report_errors", "reports", "user" })
         st.executeUpdate("DELETE FROM " + table);
      st.executeUpdate("INSERT INTO user (id, username) VALUES (1, 'amorgan'), (2, 'bkeller')");
      report(201, 1, "Documents", 2, "21:00:00", "21:14:32", 734265344, 0);
      report(202, 2, "Full System", 1, "22:30:00", "23:41:07", 3221654321L, 1);
      st.executeUpdate("INSERT INTO report_errors (report_id, path, error) VALUES (202, 'C:/Users/bkeller/tmp/~lock.tmp', 'File is locked'),"
            + " (202, 'C:/Users/bkeller/mail.pst', 'Access denied')");
      File options = File.createTempFile("esilo", ".options");
      s_Backup = BackendRun.agent(options, "module.backup.backupType=esilo\nmodule.path=" + Files.createTempDirectory("esilo")
            + "\nsettings.esilo.mySQLHost=localhost\nsettings.esilo.mySQLPort=3306\nsettings.esilo.mySQLDatabase=esilo_test"
            + "\nsettings.esilo.mySQLUsername=backup\nsettings.esilo.mySQLPassword=YmFja3Vw\nsettings.esilo.historyLevel=259200000"
            + "\nsettings.esilo.activityPollingFreq=300000\n");
      // The first pass writes two archives; setUp fails here if it writes any other set.
      assertEquals(Arrays.asList("ESiloActivityInfo.1.container", "ESiloActivityInfo.container"), passAndLoad());
   }

   /** A report that ended the given number of days before today (UTC), its start and end times of day. */
   private static void report(int id, int user, String schedule, int daysAgo, String start, String end, long bytes, int errors) throws Exception
   {
      PreparedStatement ps = s_ESilo.prepareStatement("INSERT INTO reports (id, user_id, schedname, start_time, end_time, destpath, total_size,"
            + " have_errors, files_up2date, files_transferred) VALUES (?,?,?,?,?,?,?,?,?,?)");
      // E.g. daysAgo 2 gives the date two days before DAY plus a space, so start and end become
      // full datetime strings on that day.
      String day = DAY.minusDays(daysAgo) + " ";
      // files_up2date is 1000 plus the id and files_transferred is the id, so each report's counts
      // can be told apart: 1201 and 201 for report 201.
      Object[] values = { id, user, schedule, day + start, day + end, "/vault/" + schedule, bytes, errors, 1000L + id, id };
      for (int i = 0; i < values.length; i++)
         ps.setObject(i + 1, values[i]);
      ps.executeUpdate();
   }

   /** Runs one pass of the activity analyzer's thread, then loads the archives it wrote. */
   private static List<String> passAndLoad() throws Exception
   {
      s_Backup.startGenericParserModule();
      // Each live thread with the analyzer's name is handed to endAtSleep before the archives are
      // loaded, so the load sees what that pass wrote.
      for (Thread t : Thread.getAllStackTraces().keySet())
         if (t.getName().equals("ESiloActivityAnalyzer") && t.isAlive())
            BackendRun.endAtSleep(t);
      return BackendRun.load(DEV);
   }

   private static List<String> rows(String sql) throws Exception
   {
      // The replace is case-sensitive, so only the upper-case placeholder becomes 7501; column
      // names such as deviceId and DeviceId stay as they are.
      return BackendRun.rows(sql.replace("DEV", String.valueOf(DEV)));
   }

   private static long millis(int daysAgo, String time)
   {
      // E.g. millis(1, "23:41:07") is the epoch milliseconds of yesterday at 23:41:07 in the
      // default zone, which is UTC after setUp.
      return java.sql.Timestamp.valueOf(DAY.minusDays(daysAgo) + " " + time).getTime();
   }

   @AfterClass
   public static void clean() throws Exception
   {
      BackendRun.clean(DEV, new String[] { "ent_bu_activity", "ent_bu_exceptions", "ent_bu_client_summary", "ent_bu_group_summary",
            "ent_bu_server_summary", "collection_status" }, "amorgan", "bkeller");
      System.setProperty("os.name", OS_NAME);
   }

   @Test
   public void activityExceptionsAndRollups() throws Exception
   {
      // One row per report, ordered by end time: have_errors 0 gives Successful, total_size is in
      // MB (734265344 / 1048576 = 700.25), files_transferred becomes actFileCount and
      // files_up2date becomes actSkippedFiles.
      assertEquals(Arrays.asList(
            millis(2, "21:00:00") + "|201|Documents|amorgan|" + millis(2, "21:14:32") + "|Successful|700.25|/vault/Documents|201|1201",
            millis(1, "22:30:00") + "|202|Full System|bkeller|" + millis(1, "23:41:07") + "|Failed|3072.4089822769165|/vault/Full System|202|1202"),
            rows("SELECT actStartTime, actReferenceId, actReferenceName, actClientName, actEndTime, actStatus, actSize, actDestPath, actFileCount,"
                  + " actSkippedFiles FROM ent_bu_activity WHERE deviceId=DEV ORDER BY actEndTime"));
      // the errors of a report are numbered in the order the database gives them
      assertEquals(Arrays.asList(millis(1, "23:41:07") + "|bkeller|Full System|202|Access denied|C:/Users/bkeller/mail.pst",
            millis(1, "23:41:07") + "|bkeller|Full System|202|File is locked|C:/Users/bkeller/tmp/~lock.tmp"),
            rows("SELECT time, clientName, groupName, taskName, exceptionMessage, exceptionSource FROM ent_bu_exceptions"
                  + " WHERE DeviceId=DEV ORDER BY exceptionMessage"));
      assertEquals(Arrays.asList("1", "2"), rows("SELECT exceptionNum FROM ent_bu_exceptions WHERE DeviceId=DEV ORDER BY exceptionNum"));
      // totalExceptions counts each report's error rows: 0 for report 201 and 2 for report 202
      // (3221654321 / 1048576 = 3072.4089822769165 MB).
      assertEquals(Arrays.asList("Documents|amorgan|700.25|0|Successful", "Full System|bkeller|3072.4089822769165|2|Failed"),
            rows("SELECT clientGroup, clientName, backedupAmount, totalExceptions, finalStatus FROM ent_bu_client_summary"
                  + " WHERE DeviceId=DEV AND os='eSilo Backup' ORDER BY clientStartTime"));
      // Two group rows; 700.25 + 3072.4089822769165 = 3772.6589822769165, with one successful and
      // one failed report.
      assertEquals(Arrays.asList("2|3772.6589822769165|1|1"), rows("SELECT COUNT(*), SUM(backedupAmount), SUM(clientsSuccessful),"
            + " SUM(clientsFailed) FROM ent_bu_group_summary WHERE DeviceId=DEV"));
      assertEquals(Arrays.asList("3772.6589822769165|1|1"), rows("SELECT SUM(backedupAmount), SUM(clientsSuccessful), SUM(clientsFailed)"
            + " FROM ent_bu_server_summary WHERE DeviceId=DEV AND SummaryUnit='Daily'"));
   }

   /**
    * Name order runs this after activityExceptionsAndRollups, and it reuses the state that pass
    * left: ESILO.DAT, the loaded rows and reports 201 and 202.
    */
   @Test
   public void nextPassReadsTheReportsAfterTheLastEndTime() throws Exception
   {
      // ESILO.DAT keeps the latest end time (in the evening); the next pass reads only what ended after it
      assertEquals("ACTIVITY_LAST_POLL_TIME=" + millis(1, "23:41:07"),
            new String(Files.readAllBytes(new File(Module.getPath(), "ESILO.DAT").toPath())));
      // Ends at 23:52:10 yesterday, after the stored 23:41:07; 5767168 bytes is 5.5 MB.
      report(203, 1, "Documents", 1, "23:45:00", "23:52:10", 5767168, 0);
      assertEquals(Arrays.asList("ESiloActivityInfo.container"), passAndLoad());
      assertEquals(Arrays.asList("201|700.25", "202|3072.4089822769165", "203|5.5"),
            rows("SELECT actReferenceId, actSize FROM ent_bu_activity WHERE deviceId=DEV ORDER BY actEndTime"));
      // Report 203 has no error rows and the earlier reports are not read again, so the count
      // stays at two.
      assertEquals(Arrays.asList("2"), rows("SELECT COUNT(*) FROM ent_bu_exceptions WHERE DeviceId=DEV"));
   }
}
