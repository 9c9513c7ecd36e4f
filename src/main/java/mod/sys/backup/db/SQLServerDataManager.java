package mod.sys.backup.db;

import com.tektools.utils.CryptUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * This class will manage MS-SQL Server connections.
 */
public class SQLServerDataManager {
   private static final String CN = "SQLServerDataManager";

   private static Logger m_Logger =
      Logger.getLogger(SQLServerDataManager.class);

   private static final String JDBC_CLASS_NAME =
      "net.sourceforge.jtds.jdbc.Driver";

   private static final String DB_URL_PREFIX =
      "jdbc:jtds:sqlserver://";

   /**
    * The singleton
    */
   private static SQLServerDataManager singleton = null;

   /**
    * Loads the JDBC driver. Use getInstance() to obtain the manager.
    * 
    * @throws Exception when the driver is unable to be loaded
    */
   protected SQLServerDataManager() throws Exception {
      String MN = ".cstr()->";

      // The driver class is loaded once, when the singleton is constructed. Any failure is
      // rethrown wrapped, so getInstance fails and the next call tries again.
      try {
         // Load the driver
         Class.forName(JDBC_CLASS_NAME);
         m_Logger.info(CN + MN +
            "MS-SQL Server driver loaded successfully");
      }
      catch (Exception e) {
         m_Logger.error(CN + MN +
            "Unable to load MS-SQL Server driver", e);
         throw new Exception(e);
      }
   }

   /**
    * Returns the connection manager
    * 
    * @return the singleton instance
    * @throws Exception if the driver can't be loaded
    */
   public static synchronized SQLServerDataManager getInstance() throws Exception {
      // Synchronized lazy creation ensures that only one instance ever exists. singleton stays
      // null if the constructor throws.
      if (null == singleton) {
         singleton = new SQLServerDataManager();
      }
      return singleton;
   }

   /**
    * Grants out MS-SQL connections
    * 
    * @return connection to the MS-SQL database
    * @throws SQLException when an error occurs retrieving a connection
    */
   public synchronized Connection getConnection() throws SQLException {
      String MN = ".getConnection()->";
      String url = buildUrl();

      m_Logger.info(CN + MN + " Asked MS-SQL DB connection");
      // A new physical connection is opened on every call, with no pooling. Callers must pass it
      // to releaseConnection.
      Connection conn = DriverManager.getConnection(url);
      m_Logger.info(CN + MN + " Given MS-SQL DB connection");

      return(conn);
   }

   /**
    * Closes MS-SQL connections
    * 
    * @param conn connection to be closed
    */
   public synchronized void releaseConnection(Connection conn){
      String MN = ".releaseConnection()->";

      try{
         // A null connection is accepted, so callers can release from a finally block even when
         // getConnection failed.
         if(null == conn){
            m_Logger.info(CN + MN +
                  " Will not close null connection");
         } else {
            conn.close();
         }
      } catch (SQLException e) {
         m_Logger.info(CN + MN +
               " Exception encountered when closing connection " + e);
      }
   }

   /**
    * Tests database connections
    * 
    * @throws SQLException when the connection fails
    * @throws Exception when a connection manager cannot be obtained
    */
   public static void testDBConnection() throws SQLException, Exception {
      String MN = ".testDBConnection()->";

      m_Logger.info(CN + MN + " Testing DB connection");
      // This only proves that a connection can be opened. It opens and closes one connection of
      // its own.
      SQLServerDataManager sdm = SQLServerDataManager.getInstance();
      Connection conn = null;

      conn = sdm.getConnection();

      m_Logger.info(CN + MN + " MS-SQL Connection succeeded");
      sdm.releaseConnection(conn);
   }

   /**
    * Returns a String url which may be used to connect to a MS-SQL DB
    * 
    * @return the url which may be used in a getConnection call to MS-SQL
    */
   protected String buildUrl() {
      String MN = ".buildUrl()->";
      String url = null;

      String prefix = DB_URL_PREFIX;

      url = prefix +
            SQLServerDBParameters.getDBServerName() + ":" +
            SQLServerDBParameters.getDBPort() +
            "/" + SQLServerDBParameters.getDBName();

      // The credentials go into the URL as properties separated by ";". The trailing ";" lets the
      // domain property be appended directly after them.
      url += ";user=" +
            SQLServerDBParameters.getDBUserName() +
            ";password=" +
            CryptUtils.decrypt(SQLServerDBParameters.getDBPassword()) + ";";

      // append domain name, if it is present
      if ((SQLServerDBParameters.getWindowsDomainName().length() > 0)
          && !SQLServerDBParameters.getWindowsDomainName().equalsIgnoreCase("ttnull")
          && !SQLServerDBParameters.getWindowsDomainName().equalsIgnoreCase("")) {
         url += "domain=" + SQLServerDBParameters.getWindowsDomainName() + ";";
      }

      // This logs only at debug level, and logs the host, port, name, user and domain, never the
      // password.
      dumpUrlInfo();

      return(url);
  }

   /**
    * Logs the details of the url which is built to connect with
    */
   public void dumpUrlInfo(){
      String MN = ".dumpUrlInfo()->";
      String tab = "   ";

      m_Logger.debug(CN + MN + " Printing url info");

      m_Logger.debug(tab + "Host->" + SQLServerDBParameters.getDBServerName());
      m_Logger.debug(tab + "DBPort->" + SQLServerDBParameters.getDBPort());
      m_Logger.debug(tab + "DBName->" + SQLServerDBParameters.getDBName());
      m_Logger.debug(tab + "UserName->" + SQLServerDBParameters.getDBUserName());
      m_Logger.debug(tab + "domain->" + SQLServerDBParameters.getWindowsDomainName());
   }
}
