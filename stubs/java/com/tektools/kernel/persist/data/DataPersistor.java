// Stand-in for the agent platform: a file that holds one serialized object, or a long value.
package com.tektools.kernel.persist.data;

import com.tektools.kernel.persist.Persistor;
import com.tektools.kernel.persist.PersistorEOFException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataPersistor implements Persistor
{
   private final String m_Identifier;
   private final File m_File;

   public DataPersistor(String identifier, File file)
   {
      m_Identifier = identifier;
      m_File = file;
   }

   public String getIdentifier()
   {
      return m_Identifier;
   }

   public long getSize()
   {
      return m_File.length();
   }

   public Object read()
   {
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(m_File)))
      {
         return in.readObject();
      }
      catch (IOException | ClassNotFoundException e)
      {
         throw new PersistorEOFException(m_Identifier + ": " + e);
      }
   }

   /** Replaces what is stored with the object. */
   public void write(Object o)
   {
      try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(m_File)))
      {
         out.writeObject(o);
      }
      catch (IOException e)
      {
         throw new PersistorEOFException(m_Identifier + ": " + e);
      }
   }

   /** Reads the long stored first. */
   public long readLong()
   {
      try (DataInputStream in = new DataInputStream(new FileInputStream(m_File)))
      {
         return in.readLong();
      }
      catch (IOException e)
      {
         throw new PersistorEOFException(m_Identifier + ": " + e);
      }
   }

   /** Appends a long to what is stored. */
   public void writeLong(long l)
   {
      try (DataOutputStream out = new DataOutputStream(new FileOutputStream(m_File, true)))
      {
         out.writeLong(l);
      }
      catch (IOException e)
      {
         throw new PersistorEOFException(m_Identifier + ": " + e);
      }
   }

   public void delete()
   {
      m_File.delete();
   }

   public void close()
   {
   }
}
