// Stand-in for the platform's server: builds statements whose data key columns (names starting with "dk") hold
// the id of the value in sys_dk_values (of the column's type in sys_dk_types) instead of the value.
package com.tektools.datamodel.datakey.dao.impl;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataKeyParentDaoImpl
{
   public DataKeyParentDaoImpl()
   {
   }

   public List buildSQLInsertStatementDK(String table, Map fields, boolean b) throws SQLException
   {
      List statements = new ArrayList();
      statements.add(DataManager.getInstance().buildSQLInsertStatement(table, withKeyIds(fields)));
      return statements;
   }

   public List buildSQLReplaceStatementDK(String table, Map fields, boolean b) throws SQLException
   {
      List statements = new ArrayList();
      statements.add(DataManager.getInstance().buildSQLReplaceStatement(table, withKeyIds(fields)));
      return statements;
   }

   /** The fields, with each data key value replaced by its id (registered when new). */
   private static Map withKeyIds(Map fields) throws SQLException
   {
      Map result = new LinkedHashMap(fields);
      DataManager dm = DataManager.getInstance();
      DataConnection con = dm.getConnection();
      try
      {
         for (Iterator it = fields.entrySet().iterator(); it.hasNext();)
         {
            Map.Entry e = (Map.Entry) it.next();
            String column = (String) e.getKey();
            if (column.startsWith("dk") && e.getValue() != null)
               result.put(column, Long.valueOf(keyId(con, column, e.getValue().toString())));
         }
      }
      finally
      {
         dm.releaseConnection(con);
      }
      return result;
   }

   private static long keyId(DataConnection con, String column, String value) throws SQLException
   {
      PreparedStatement type = con.prepareStatement("SELECT dkTypeId FROM sys_dk_types WHERE dkName=?");
      type.setString(1, column);
      ResultSet rs = type.executeQuery();
      if (!rs.next())
         throw new SQLException("No data key type for column " + column);
      int typeId = rs.getInt(1);
      PreparedStatement find = con.prepareStatement("SELECT dkId FROM sys_dk_values WHERE dkTypeId=? AND dkValue=?");
      find.setInt(1, typeId);
      find.setString(2, value);
      rs = find.executeQuery();
      if (rs.next())
         return rs.getLong(1);
      PreparedStatement insert = con.prepareStatement("INSERT INTO sys_dk_values (dkTypeId, dkValue) VALUES (?,?)");
      insert.setInt(1, typeId);
      insert.setString(2, value);
      insert.executeUpdate();
      rs = find.executeQuery();
      rs.next();
      return rs.getLong(1);
   }
}
