// Stand-in for the platform's server: one JDBC connection, with scrollable results and numbered batches.
package com.tektools.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class DataConnection
{
   private final Connection m_Connection;
   private final Map<Integer, Statement> m_Batches = new HashMap<Integer, Statement>();

   DataConnection(Connection connection)
   {
      m_Connection = connection;
   }

   public ResultSet executeQuery(String sql) throws SQLException
   {
      return newStatement().executeQuery(sql);
   }

   public int executeUpdate(String sql) throws SQLException
   {
      try (Statement s = m_Connection.createStatement())
      {
         return s.executeUpdate(sql);
      }
   }

   /** A statement whose values are parameters; its results are scrollable. */
   public PreparedStatement prepareStatement(String sql) throws SQLException
   {
      return m_Connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
   }

   /** Opens a batch and returns its number. */
   public int getStatementIdentifier() throws SQLException
   {
      int id = m_Batches.size() + 1;
      m_Batches.put(id, newStatement());
      return id;
   }

   public void addBatch(String sql, int stmtId) throws SQLException
   {
      batch(stmtId).addBatch(sql);
   }

   public int[] executeBatch(int stmtId) throws SQLException
   {
      return batch(stmtId).executeBatch();
   }

   void close() throws SQLException
   {
      m_Connection.close();
   }

   private Statement batch(int stmtId) throws SQLException
   {
      Statement s = m_Batches.get(stmtId);
      if (s == null)
         throw new SQLException("No batch statement " + stmtId);
      return s;
   }

   private Statement newStatement() throws SQLException
   {
      return m_Connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
   }
}
