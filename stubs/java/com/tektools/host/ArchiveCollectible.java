// Stand-in for the platform's server: one archive file of an agent's data directory, as a Collectible.
package com.tektools.host;

import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.utils.Collectible;

import java.io.File;

public class ArchiveCollectible implements Collectible
{
   private final File m_File;
   private final int m_DeviceId;
   private final String m_Host;
   private String m_DataType;
   private Object m_Object;

   public ArchiveCollectible(File file, int deviceId, String host)
   {
      m_File = file;
      m_DeviceId = deviceId;
      m_Host = host;
   }

   public File getFile()
   {
      return m_File;
   }

   public int getDeviceId()
   {
      return m_DeviceId;
   }

   public String getHost()
   {
      return m_Host;
   }

   public String getOsType()
   {
      return System.getProperty("os.name");
   }

   public String getModuleType()
   {
      return "backup";
   }

   public String getDataType()
   {
      return m_DataType;
   }

   public void setDataType(String t)
   {
      m_DataType = t;
   }

   public String getArchiveName()
   {
      return PersistorProvider.archiveName(m_File.getName());
   }

   public Object getObject()
   {
      return m_Object;
   }

   public void setObject(Object o)
   {
      m_Object = o;
   }
}
