// Stand-in for the platform's server: what the server hands each archive an agent sent to. The host calls
// isLicensed, then preamble, process and postamble.
package com.tektools.kernel.persist;

import com.tektools.utils.Collectible;

import java.io.File;

public interface ArchiveProcessor
{
   boolean isLicensed(Collectible collectible, Object data);

   /** True when this processor loads the collectible's kind of archive (its preamble, process and postamble run). */
   default boolean takes(Collectible collectible)
   {
      return true;
   }

   void preamble(Collectible collectible);

   /** Loads the archive's content: an XML archive through its content handler, a container through insertToDB. */
   void process(Collectible collectible, File archive) throws Exception;

   void postamble(Collectible collectible);
}
