// Stand-in for Microsoft SQL Server (which can't run here), not a part of jTDS: a JDBC driver for the
// jdbc:jtds:sqlserver://<host>:<port>/<database>;<properties> URL that SQLServerDataManager builds. Each
// database name is an in-memory H2 database in MSSQLServer mode that lives as long as the JVM; when a database
// is opened the first time, the SQL scripts named (comma separated) by the system property sqlserver.init are
// run in it: the tables the queries read, and the rows of a run. Host, port and credentials are not checked.
// Registered through META-INF/services ahead of jTDS, which stays the driver the code loads. T-SQL that H2 reads
// otherwise is turned into H2's form: a select item "alias = expression" becomes "expression AS alias", and
// date strings in SQL Server's mdy form ('05/07/2024 01:06:12 AM'), which SQL Server converts to datetime by
// itself, are handed on in ISO form.
package sqlserver;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

public class SqlServerDriver implements Driver
{
   private static final String PREFIX = "jdbc:jtds:sqlserver://";
   private static final Set<String> s_Opened = new HashSet<String>();
   private static final List<String> SQL_METHODS = Arrays.asList("prepareStatement", "prepareCall", "nativeSQL", "execute",
         "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");
   private static final Pattern ALIAS_ITEM = Pattern.compile("(?s)\\s*([A-Za-z_]\\w*)\\s*=(?!=)(.*)");
   private static final Pattern FROM = Pattern.compile("(?i)\\sFROM\\s");
   private static final Pattern MDY = Pattern.compile("'(\\d{1,2})/(\\d{1,2})/(\\d{4}) (\\d{1,2}):(\\d{2}):(\\d{2}) ?([AaPp][Mm])'");

   static
   {
      try
      {
         DriverManager.registerDriver(new SqlServerDriver());
      }
      catch (SQLException e)
      {
         throw new ExceptionInInitializerError(e);
      }
   }

   /** The H2 URL of the database the SQL Server URL names. */
   public static String h2Url(String url)
   {
      String rest = url.substring(PREFIX.length());
      int slash = rest.indexOf('/');
      String db = slash < 0 ? "master" : rest.substring(slash + 1).split(";", 2)[0];
      return "jdbc:h2:mem:" + db + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE";
   }

   public Connection connect(String url, Properties info) throws SQLException
   {
      if (!acceptsURL(url))
         return null;
      String h2 = h2Url(url);
      Connection c = DriverManager.getConnection(h2, "sa", "");
      synchronized (s_Opened)
      {
         if (s_Opened.add(h2))
            for (String script : System.getProperty("sqlserver.init", "").split(","))
            {
               if (script.trim().length() == 0)
                  continue;
               try (Reader r = new FileReader(script.trim()))
               {
                  RunScript.execute(c, r);
               }
               catch (java.io.IOException e)
               {
                  throw new SQLException("sqlserver.init: " + script, e);
               }
            }
      }
      return (Connection) tsql(c, Connection.class);
   }

   /** The connection or statement, with the SQL given to it turned from T-SQL into H2's form. */
   private static Object tsql(final Object target, Class<?> type)
   {
      return Proxy.newProxyInstance(SqlServerDriver.class.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
         if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(m.getName()))
            args[0] = aliases(isoDates((String) args[0]));
         try
         {
            Object r = m.invoke(target, args);
            return r instanceof Statement && Statement.class.isAssignableFrom(m.getReturnType()) ? tsql(r, m.getReturnType()) : r;
         }
         catch (InvocationTargetException e)
         {
            throw e.getCause();
         }
      });
   }

   /** The SQL with its mdy date strings in ISO form: '05/07/2024 01:06:12 PM' becomes '2024-05-07 13:06:12'. */
   static String isoDates(String sql)
   {
      Matcher m = MDY.matcher(sql);
      StringBuffer sb = new StringBuffer();
      while (m.find())
      {
         int h = Integer.parseInt(m.group(4)) % 12 + (m.group(7).equalsIgnoreCase("PM") ? 12 : 0);
         m.appendReplacement(sb, String.format("'%s-%02d-%02d %02d:%s:%s'", m.group(3), Integer.parseInt(m.group(1)),
               Integer.parseInt(m.group(2)), h, m.group(5), m.group(6)));
      }
      m.appendTail(sb);
      return sb.toString();
   }

   /** The SQL with each item "alias = expression" of its outer select list written "expression AS alias". */
   static String aliases(String sql)
   {
      Matcher select = Pattern.compile("(?is)^\\s*SELECT\\s").matcher(sql);
      if (!select.find())
         return sql;
      StringBuilder out = new StringBuilder(sql.substring(0, select.end()));
      int depth = 0, start = select.end(), i = start;
      boolean quoted = false;
      for (; i <= sql.length(); i++)
      {
         char ch = i < sql.length() ? sql.charAt(i) : ',';
         if (ch == '\'')
            quoted = !quoted;
         else if (!quoted && ch == '(')
            depth++;
         else if (!quoted && ch == ')')
            depth--;
         boolean from = !quoted && depth == 0 && FROM.matcher(sql).region(i, sql.length()).lookingAt();
         if (i == sql.length() || from || (!quoted && depth == 0 && ch == ','))
         {
            Matcher m = ALIAS_ITEM.matcher(sql.substring(start, i));
            out.append(m.matches() ? " " + m.group(2).trim() + " AS " + m.group(1) : sql.substring(start, i));
            if (i == sql.length() || from)
               break;
            out.append(',');
            start = i + 1;
         }
      }
      return out.append(sql.substring(Math.min(i, sql.length()))).toString();
   }

   public boolean acceptsURL(String url)
   {
      return url != null && url.startsWith(PREFIX);
   }

   /**
    * Always an empty array in this stub, unlike jTDS, which describes the connection properties it
    * supports, such as user and password.
    */
   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
   {
      return new DriverPropertyInfo[0];
   }

   public int getMajorVersion()
   {
      return 1;
   }

   public int getMinorVersion()
   {
      return 0;
   }

   public boolean jdbcCompliant()
   {
      return false;
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException
   {
      throw new SQLFeatureNotSupportedException();
   }
}
