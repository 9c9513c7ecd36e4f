// Stand-in for the agent platform: the named persistors of a module, kept as files of its data directory.
// <id>.dat holds a DataPersistor, <id>.txt a TextPersistor; archives for the server are <id>.xml (XmlPersistor)
// and <archiveName>.container (a serialized Container), numbered <id>.<n>.xml while an earlier one is still there.
package com.tektools.kernel.persist;

import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.kernel.persist.text.TextPersistor;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PersistorProvider
{
   public static final String DATA_SUFFIX = ".dat";
   public static final String TEXT_SUFFIX = ".txt";
   public static final String XML_SUFFIX = ".xml";
   public static final String CONTAINER_SUFFIX = ".container";

   private final File m_DataDirectory;

   public PersistorProvider(File dataDirectory)
   {
      m_DataDirectory = dataDirectory;
      m_DataDirectory.mkdirs();
   }

   public File getDataDirectory()
   {
      return m_DataDirectory;
   }

   public DataPersistor getDataPersistor(String identifier)
   {
      return new DataPersistor(identifier, new File(m_DataDirectory, identifier + DATA_SUFFIX));
   }

   public TextPersistor getTextPersistor(String identifier)
   {
      return new TextPersistor(identifier, new File(m_DataDirectory, identifier + TEXT_SUFFIX));
   }

   public XmlPersistor getXmlPersistor(String identifier)
   {
      return new XmlPersistor(identifier, this);
   }

   /** The existing data persistors whose identifier matches the regular expression. */
   public List getDataPersistors(String identifierRegex)
   {
      List result = new ArrayList();
      for (String id : identifiers(identifierRegex, DATA_SUFFIX))
         result.add(getDataPersistor(id));
      return result;
   }

   /** The existing text persistors whose identifier matches the regular expression. */
   public List getTextPersistors(String identifierRegex)
   {
      List result = new ArrayList();
      for (String id : identifiers(identifierRegex, TEXT_SUFFIX))
         result.add(getTextPersistor(id));
      return result;
   }

   /** A file for a new archive: <id><suffix>, or <id>.<n><suffix> while the earlier ones still wait for the server. */
   public synchronized File newArchiveFile(String identifier, String suffix)
   {
      File f = new File(m_DataDirectory, identifier + suffix);
      try
      {
         for (int n = 1; !f.createNewFile(); n++)
            f = new File(m_DataDirectory, identifier + "." + n + suffix);
      }
      catch (java.io.IOException e)
      {
         throw new PersistorEOFException(identifier + ": " + e);
      }
      return f;
   }

   /** The archive name of an archive file, or null when the file is no archive. */
   public static String archiveName(String fileName)
   {
      for (String suffix : new String[] { XML_SUFFIX, CONTAINER_SUFFIX })
         if (fileName.endsWith(suffix))
            return fileName.substring(0, fileName.length() - suffix.length()).replaceFirst("\\.\\d+$", "");
      return null;
   }

   private List<String> identifiers(String identifierRegex, String suffix)
   {
      List<String> ids = new ArrayList<String>();
      Pattern p = Pattern.compile(identifierRegex);
      String[] names = m_DataDirectory.list();
      if (names != null)
      {
         java.util.Arrays.sort(names);
         for (String name : names)
         {
            if (!name.endsWith(suffix))
               continue;
            String id = name.substring(0, name.length() - suffix.length());
            if (p.matcher(id).matches())
               ids.add(id);
         }
      }
      return ids;
   }
}
