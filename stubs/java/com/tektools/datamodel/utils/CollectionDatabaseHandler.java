// Stand-in for the platform's server: settings of the server and of the devices, and the collection status.
package com.tektools.datamodel.utils;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CollectionDatabaseHandler
{
   private static final Logger m_Logger = Logger.getLogger(CollectionDatabaseHandler.class);

   public CollectionDatabaseHandler()
   {
   }

   /** The server setting (server_setup.ssValue of ssName), "" when it is not set. */
   public String getSSPValue(String name)
   {
      String value = null;
      DataManager dm = DataManager.getInstance();
      DataConnection con = null;
      try
      {
         con = dm.getConnection();
         PreparedStatement ps = con.prepareStatement("SELECT ssValue FROM server_setup WHERE ssName=?");
         ps.setString(1, name);
         ResultSet rs = ps.executeQuery();
         if (rs.next())
            value = rs.getString(1);
      }
      catch (SQLException e)
      {
         m_Logger.error("getSSPValue " + name, e);
      }
      finally
      {
         dm.releaseConnection(con);
      }
      return value == null ? "" : value;
   }

   /**
    * The backup window of the device: "backupServerTimeZoneId" (a Java time zone id) and "backupWindowStartTime"
    * (an hour), each null when the device does not set it.
    */
   public Map getBackupWindowDetails(int deviceId)
   {
      Map details = new HashMap();
      details.put("backupServerTimeZoneId", null);
      details.put("backupWindowStartTime", null);
      DataManager dm = DataManager.getInstance();
      DataConnection con = null;
      try
      {
         con = dm.getConnection();
         PreparedStatement ps = con.prepareStatement("SELECT backupServerTimeZoneId, backupWindowStartTime FROM devices WHERE DeviceId=?");
         ps.setInt(1, deviceId);
         ResultSet rs = ps.executeQuery();
         if (rs.next())
         {
            details.put("backupServerTimeZoneId", rs.getString(1));
            details.put("backupWindowStartTime", rs.getString(2));
         }
      }
      catch (SQLException e)
      {
         m_Logger.error("getBackupWindowDetails " + deviceId, e);
      }
      finally
      {
         dm.releaseConnection(con);
      }
      return details;
   }

   /** Records that the table was collected for the device now. */
   public void updateCollectionStatus(int deviceId, String table) throws SQLException
   {
      DataManager dm = DataManager.getInstance();
      DataConnection con = dm.getConnection();
      try
      {
         PreparedStatement ps = con.prepareStatement("REPLACE INTO collection_status (DeviceId, tableName, lastCollectionTime) VALUES (?,?,?)");
         ps.setInt(1, deviceId);
         ps.setString(2, table);
         ps.setLong(3, System.currentTimeMillis());
         ps.executeUpdate();
      }
      finally
      {
         dm.releaseConnection(con);
      }
   }
}
