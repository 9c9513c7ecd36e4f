// Stand-in for the agent platform: holds the data models built from parsed objects, by model class, and
// is sent to the server as a serialized archive named getArchiveName(); the server calls insertToDB.
package com.tektools.datamodel;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class Container implements Serializable
{
   private static final long serialVersionUID = 1L;
   private static final Logger s_Logger = Logger.getLogger(Container.class);

   /** Data model class -> the TekObject classes it is built from. */
   private Map m_Definition = new LinkedHashMap();
   /** Data model class -> key -> data model; models without a key get a key of their own. */
   private final Map<Class, Map<Object, DataModel>> m_Data = new LinkedHashMap<Class, Map<Object, DataModel>>();
   private String m_DeviceIdent;

   public void useDefinition(Map definition)
   {
      m_Definition = definition;
   }

   public String getArchiveName()
   {
      return getClass().getSimpleName();
   }

   /** Whether data of the callback (name and alias) goes into this container. */
   public boolean isCallbackAllowed(String callbackName, String callbackAlias)
   {
      return true;
   }

   public boolean insertToDB(Collectible c)
   {
      return false;
   }

   /** The data models of the class, in the order they came in. */
   public List getAllDataObjects(Class c)
   {
      Map<Object, DataModel> models = m_Data.get(c);
      return models == null ? new ArrayList() : new ArrayList(models.values());
   }

   /** The name of the repository the container is registered in. */
   public String getDeviceIdent()
   {
      return m_DeviceIdent;
   }

   public void setDeviceIdent(String ident)
   {
      m_DeviceIdent = ident;
   }

   /** Licence of a device: none can be had here, so it always refuses. */
   public boolean checkIfDeviceIsLicensed(String ident)
   {
      s_Logger.warn("No licence for device " + ident + ": " + getArchiveName() + " is not stored");
      return false;
   }

   /** Inserts one row; a duplicate entry is logged and skipped. */
   public void updateDbInsert(String table, Map fields)
   {
      DataManager dm = DataManager.getInstance();
      DataConnection con = null;
      String sql = dm.buildSQLInsertStatement(table, fields);
      try
      {
         con = dm.getConnection();
         con.executeUpdate(sql);
      }
      catch (SQLException e)
      {
         s_Logger.error(getArchiveName() + ": " + sql, e);
      }
      finally
      {
         dm.releaseConnection(con);
      }
   }

   /**
    * Adds the TekObject to every data model class whose definition lists its class, stamped with the time
    * (when not 0); true when one took it.
    */
   public boolean add(TekObject obj, long time) throws ReflectiveOperationException
   {
      boolean added = false;
      for (Iterator it = m_Definition.entrySet().iterator(); it.hasNext();)
      {
         Map.Entry e = (Map.Entry) it.next();
         Class modelClass = (Class) e.getKey();
         for (Class c : (Class[]) e.getValue())
         {
            if (!c.isInstance(obj))
               continue;
            DataModel dm = ((DataModel) modelClass.getDeclaredConstructor().newInstance()).populateFrom(obj);
            if (dm == null)
               continue;
            if (time != 0)
               dm.setAggTime(time);
            Map<Object, DataModel> models = m_Data.computeIfAbsent(modelClass, k -> new LinkedHashMap<Object, DataModel>());
            Object key = dm.getKey();
            DataModel old = key == null ? null : models.get(key);
            if (old != null)
               old.populateFrom(obj);
            else
               models.put(key == null ? new Object[0] : key, dm);
            added = true;
         }
      }
      return added;
   }

   public boolean isEmpty()
   {
      return m_Data.isEmpty();
   }

   /** Writes the container as an archive for the server and empties it; an empty container is not sent. */
   public void persistContainer()
   {
      if (isEmpty())
         return;
      PersistorProvider pp = Module.getPersistorProvider();
      File f = pp.newArchiveFile(getArchiveName(), PersistorProvider.CONTAINER_SUFFIX);
      try (ObjectOutputStream out = new ArchiveOutputStream(new FileOutputStream(f)))
      {
         out.writeObject(this);
      }
      catch (IOException e)
      {
         s_Logger.error("persisting " + getArchiveName(), e);
         f.delete();
         return;
      }
      m_Data.clear();
   }

   /** Reads a container archive. */
   public static Container read(File f) throws IOException, ClassNotFoundException
   {
      try (ObjectInputStream in = new ArchiveInputStream(new FileInputStream(f)))
      {
         return (Container) in.readObject();
      }
   }

   /** Loggers held by containers and models travel by name. */
   private static final class LoggerName implements Serializable
   {
      private static final long serialVersionUID = 1L;
      final String m_Name;

      LoggerName(String name)
      {
         m_Name = name;
      }
   }

   private static final class ArchiveOutputStream extends ObjectOutputStream
   {
      ArchiveOutputStream(OutputStream out) throws IOException
      {
         super(out);
         enableReplaceObject(true);
      }

      protected Object replaceObject(Object obj)
      {
         return obj instanceof Logger ? new LoggerName(((Logger) obj).getName()) : obj;
      }
   }

   private static final class ArchiveInputStream extends ObjectInputStream
   {
      ArchiveInputStream(InputStream in) throws IOException
      {
         super(in);
         enableResolveObject(true);
      }

      protected Object resolveObject(Object obj)
      {
         return obj instanceof LoggerName ? Logger.getLogger(((LoggerName) obj).m_Name) : obj;
      }
   }
}
