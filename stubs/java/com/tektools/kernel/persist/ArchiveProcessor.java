// Stand-in for the platform's server: what the server hands each archive an agent sent to. The host calls
// isLicensed, then preamble, process and postamble.
package com.tektools.kernel.persist;

import com.tektools.utils.Collectible;

import java.io.File;

public interface ArchiveProcessor
{
   boolean isLicensed(Collectible collectible, Object data);

   void preamble(Collectible collectible);

   /** Loads the archive's content: an XML archive through its content handler, a container through insertToDB. */
   void process(Collectible collectible, File archive) throws Exception;

   void postamble(Collectible collectible);
}
