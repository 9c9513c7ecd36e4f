// Stand-in for the agent platform: the operating system family, from the os.name property.
package com.tektools.utils.os;

public class OSUtils
{
   /** True when the OS belongs to the family: win, netware, linux, sun, aix, hpux, tru64 or sco. */
   public static boolean isOSType(String family)
   {
      return family.equals(getFamily());
   }

   public static boolean isOSUnix()
   {
      String f = getFamily();
      return !f.equals("win") && !f.equals("netware");
   }

   public static String getOSName()
   {
      return System.getProperty("os.name");
   }

   private static String getFamily()
   {
      String n = getOSName().toLowerCase().replace(" ", "");
      if (n.startsWith("windows"))
         return "win";
      if (n.startsWith("sunos") || n.startsWith("solaris"))
         return "sun";
      if (n.startsWith("hp-ux") || n.startsWith("hpux"))
         return "hpux";
      if (n.startsWith("osf") || n.startsWith("digital") || n.startsWith("tru64"))
         return "tru64";
      if (n.startsWith("sco") || n.startsWith("openserver") || n.startsWith("unixware"))
         return "sco";
      for (String f : new String[] { "netware", "linux", "aix" })
         if (n.startsWith(f))
            return f;
      return n;
   }
}
