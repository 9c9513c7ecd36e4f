// Stand-in for the agent platform's native helper: the creation time of a file, from the file system.
package com.tektools.agent.shared.netware.jni;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

public class AgentJNIWrapper
{
   public AgentJNIWrapper()
   {
   }

   /** The creation time of the file in ms, or 0 when it can't be read. */
   public long getCreateTime(String path)
   {
      try
      {
         return Files.readAttributes(Paths.get(path), BasicFileAttributes.class).creationTime().toMillis();
      }
      catch (IOException e)
      {
         return 0;
      }
   }
}
