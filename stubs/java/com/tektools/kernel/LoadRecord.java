// Stand-in for the agent platform: what the loader knows of a loaded module.
package com.tektools.kernel;

import java.io.File;

public class LoadRecord
{
   private final File m_DataDirectory;

   LoadRecord(File dataDirectory)
   {
      m_DataDirectory = dataDirectory;
   }

   public File getDataDirectory()
   {
      return m_DataDirectory;
   }
}
