// Stand-in for the platform's server: loads XML archives with the SAX handler the subclass gives for the
// archive (namespace-aware parsing).
package com.tektools.kernel.persist.xml;

import com.tektools.kernel.persist.ArchiveProcessor;
import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.utils.Collectible;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public abstract class SaxArchiveProcessor implements ArchiveProcessor
{
   /** The handler of the archive, or null when this processor does not load it. */
   public abstract ContentHandler createContentHandler(Collectible collectible);

   public boolean isLicensed(Collectible c, Object data)
   {
      return false;
   }

   /** XML archives. */
   public boolean takes(Collectible c)
   {
      return c.getFile().getName().endsWith(PersistorProvider.XML_SUFFIX);
   }

   public void preamble(Collectible c)
   {
   }

   /** Parses an XML archive with the handler of the collectible, when there is one. */
   public void process(Collectible c, File archive) throws Exception
   {
      if (!archive.getName().endsWith(PersistorProvider.XML_SUFFIX))
         return;
      ContentHandler handler = createContentHandler(c);
      if (handler == null)
         return;
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setNamespaceAware(true);
      XMLReader reader = f.newSAXParser().getXMLReader();
      reader.setContentHandler(handler);
      reader.parse(archive.toURI().toString());
   }

   public void postamble(Collectible c)
   {
   }
}
