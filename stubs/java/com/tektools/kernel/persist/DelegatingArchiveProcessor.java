// Stand-in for the platform's server: asks each delegate whether the archive is licensed (an archive is when a
// delegate says so) and hands its other steps to the delegates that take its kind of archive.
package com.tektools.kernel.persist;

import com.tektools.utils.Collectible;

import java.io.File;

public class DelegatingArchiveProcessor implements ArchiveProcessor
{
   private final ArchiveProcessor[] m_Delegates;

   public DelegatingArchiveProcessor(ArchiveProcessor[] delegates)
   {
      m_Delegates = delegates;
   }

   public boolean isLicensed(Collectible c, Object data)
   {
      for (ArchiveProcessor p : m_Delegates)
         if (p.isLicensed(c, data))
            return true;
      return false;
   }

   public void preamble(Collectible c)
   {
      for (ArchiveProcessor p : m_Delegates)
         if (p.takes(c))
            p.preamble(c);
   }

   public void process(Collectible c, File archive) throws Exception
   {
      for (ArchiveProcessor p : m_Delegates)
         if (p.takes(c))
            p.process(c, archive);
   }

   public void postamble(Collectible c)
   {
      for (ArchiveProcessor p : m_Delegates)
         if (p.takes(c))
            p.postamble(c);
   }
}
