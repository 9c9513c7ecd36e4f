// Stand-in for the agent platform: the module does not run on this operating system.
package com.tektools.utils;

public class UnsupportedPlatformException extends Exception
{
   public UnsupportedPlatformException()
   {
      super("Unsupported platform: " + System.getProperty("os.name"));
   }

   public UnsupportedPlatformException(String m)
   {
      super(m);
   }
}
