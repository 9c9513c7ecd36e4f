// Stand-in for the platform's server: JDBC connections to the MariaDB database, from the system properties
// db.url, db.user and db.password (localhost defaults), and SQL text helpers.
package com.tektools.utils;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataManager
{
   private static final Logger m_Logger = Logger.getLogger(DataManager.class);
   private static final DataManager s_Instance = new DataManager();

   public static DataManager getInstance()
   {
      return s_Instance;
   }

   public DataConnection getConnection() throws SQLException
   {
      return new DataConnection(DriverManager.getConnection(
            System.getProperty("db.url", "jdbc:mysql://localhost:3306/backup?useSSL=false&characterEncoding=UTF-8"),
            System.getProperty("db.user", "backup"), System.getProperty("db.password", "backup")));
   }

   public void releaseConnection(DataConnection c)
   {
      if (c == null)
         return;
      try
      {
         c.close();
      }
      catch (SQLException e)
      {
         m_Logger.error("releaseConnection", e);
      }
   }

   /** Escapes the text for use inside single quotes; null stays null. */
   public String normalizeSQLString(String s)
   {
      return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
   }

   public String buildSQLInsertStatement(String table, Map fields)
   {
      return buildStatement("INSERT INTO ", table, fields);
   }

   public String buildSQLReplaceStatement(String table, Map fields)
   {
      return buildStatement("REPLACE INTO ", table, fields);
   }

   /** Column names are the map's keys; strings are quoted as they are given, numbers not, null is NULL. */
   private static String buildStatement(String verb, String table, Map fields)
   {
      StringBuilder cols = new StringBuilder(), vals = new StringBuilder();
      for (Iterator it = fields.entrySet().iterator(); it.hasNext();)
      {
         Map.Entry e = (Map.Entry) it.next();
         cols.append(cols.length() == 0 ? "" : ",").append(e.getKey());
         Object v = e.getValue();
         vals.append(vals.length() == 0 ? "" : ",").append(v == null ? "NULL" : v instanceof Number ? v.toString() : "'" + v + "'");
      }
      return verb + table + " (" + cols + ") VALUES (" + vals + ")";
   }
}
