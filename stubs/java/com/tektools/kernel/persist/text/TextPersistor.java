// Stand-in for the agent platform: a file that holds one text, written in one or more pieces between getting
// the persistor and closing it.
package com.tektools.kernel.persist.text;

import com.tektools.kernel.persist.Persistor;
import com.tektools.kernel.persist.PersistorEOFException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class TextPersistor implements Persistor
{
   private final String m_Identifier;
   private final File m_File;
   private boolean m_Writing;

   public TextPersistor(String identifier, File file)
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

   /** The stored text, or null when nothing is stored. */
   public Object read()
   {
      if (!m_File.exists())
         return null;
      try
      {
         return new String(Files.readAllBytes(m_File.toPath()), StandardCharsets.UTF_8);
      }
      catch (IOException e)
      {
         throw new PersistorEOFException(m_Identifier + ": " + e);
      }
   }

   /** Replaces what is stored with the text of the object; further writes before close add to it. */
   public void write(Object o)
   {
      try
      {
         Files.write(m_File.toPath(), String.valueOf(o).getBytes(StandardCharsets.UTF_8),
               m_Writing ? new StandardOpenOption[] { StandardOpenOption.APPEND } : new StandardOpenOption[0]);
         m_Writing = true;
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
      m_Writing = false;
   }
}
