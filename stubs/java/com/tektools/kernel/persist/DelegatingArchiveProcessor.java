// Stand-in for the platform's server: hands every step to each delegate in order; an archive is licensed
// when a delegate says so.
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
         p.preamble(c);
   }

   public void process(Collectible c, File archive) throws Exception
   {
      for (ArchiveProcessor p : m_Delegates)
         p.process(c, archive);
   }

   public void postamble(Collectible c)
   {
      for (ArchiveProcessor p : m_Delegates)
         p.postamble(c);
   }
}
