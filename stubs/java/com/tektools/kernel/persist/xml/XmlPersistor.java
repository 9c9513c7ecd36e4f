// Stand-in for the agent platform: writes one XML archive for the server, wrapped in an <archive> element.
// The file is made at startDocument and complete at endDocument.
package com.tektools.kernel.persist.xml;

import com.tektools.kernel.persist.Persistor;
import com.tektools.kernel.persist.PersistorEOFException;
import com.tektools.kernel.persist.PersistorProvider;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlPersistor implements Persistor
{
   private static final Pattern SPECIAL = Pattern.compile("&(?!(amp|lt|gt|quot|apos|#\\d+|#x[0-9a-fA-F]+);)|[<>\"']");

   private final String m_Identifier;
   private final PersistorProvider m_Provider;
   private Writer m_Out;
   private long m_Size;

   public XmlPersistor(String identifier, PersistorProvider provider)
   {
      m_Identifier = identifier;
      m_Provider = provider;
   }

   public String getIdentifier()
   {
      return m_Identifier;
   }

   public long getSize()
   {
      return m_Size;
   }

   public void startDocument()
   {
      try
      {
         m_Out = new OutputStreamWriter(new FileOutputStream(m_Provider.newArchiveFile(m_Identifier, PersistorProvider.XML_SUFFIX)), StandardCharsets.UTF_8);
      }
      catch (IOException e)
      {
         throw new PersistorEOFException(m_Identifier + ": " + e);
      }
      write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<archive>");
   }

   public void endDocument()
   {
      if (m_Out == null)
         return;
      write("</archive>\n");
      close();
   }

   public void writeStartElement(String name)
   {
      write("<" + name + ">");
   }

   public void writeStartElement(String name, Map attributes)
   {
      write("<" + name + attributes(attributes) + ">");
   }

   public void writeEmptyElement(String name, Map attributes)
   {
      write("<" + name + attributes(attributes) + "/>");
   }

   public void writeEndElement(String name)
   {
      write("</" + name + ">");
   }

   /** Writes raw XML text. */
   public void write(String rawXml)
   {
      if (m_Out == null || rawXml == null)
         return;
      try
      {
         m_Out.write(rawXml);
         m_Size += rawXml.length();
      }
      catch (IOException e)
      {
         throw new PersistorEOFException(m_Identifier + ": " + e);
      }
   }

   public void close()
   {
      if (m_Out == null)
         return;
      try
      {
         m_Out.close();
      }
      catch (IOException e)
      {
         throw new PersistorEOFException(m_Identifier + ": " + e);
      }
      m_Out = null;
   }

   private static String attributes(Map attributes)
   {
      StringBuilder sb = new StringBuilder();
      if (attributes != null)
      {
         for (Iterator it = attributes.entrySet().iterator(); it.hasNext();)
         {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(' ').append(e.getKey()).append("=\"").append(escape(String.valueOf(e.getValue()))).append('"');
         }
      }
      return sb.toString();
   }

   /** Escapes what the XML text needs escaped; entities already in the value stay as they are. */
   private static String escape(String value)
   {
      Matcher m = SPECIAL.matcher(value);
      StringBuffer sb = new StringBuffer();
      while (m.find())
      {
         String c = m.group();
         String r = c.startsWith("&") ? "&amp;" : c.equals("<") ? "&lt;" : c.equals(">") ? "&gt;" : c.equals("\"") ? "&quot;" : "&apos;";
         m.appendReplacement(sb, Matcher.quoteReplacement(r));
      }
      m.appendTail(sb);
      return sb.toString();
   }
}
