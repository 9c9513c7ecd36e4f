// Stand-in for the platform's server: loads container archives; the container inserts its data itself.
package com.tektools.datamodel.utils;

import com.tektools.datamodel.Container;
import com.tektools.kernel.persist.ArchiveProcessor;
import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.utils.Collectible;

import java.io.File;

public class DataModelArchiveProcessor implements ArchiveProcessor
{
   public boolean isLicensed(Collectible c, Object data)
   {
      return false;
   }

   /** Container archives. */
   public boolean takes(Collectible c)
   {
      return c.getFile().getName().endsWith(PersistorProvider.CONTAINER_SUFFIX);
   }

   public void preamble(Collectible c)
   {
   }

   /** Reads a container archive and calls its insertToDB. */
   public void process(Collectible c, File archive) throws Exception
   {
      if (archive.getName().endsWith(PersistorProvider.CONTAINER_SUFFIX))
         Container.read(archive).insertToDB(c);
   }

   public void postamble(Collectible c)
   {
   }
}
