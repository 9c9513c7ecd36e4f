// Stand-in for the platform's licence check: no licence can be had here, so it always refuses.
package com.tektools.utils.license;

import org.apache.log4j.Logger;

public class LicenseUtils
{
   private static final Logger m_Logger = Logger.getLogger(LicenseUtils.class);
   private static final LicenseUtils s_Instance = new LicenseUtils();

   public static LicenseUtils getInstance()
   {
      return s_Instance;
   }

   public boolean isBackupLicensed(String dataType, long l)
   {
      m_Logger.warn("No licence for backup data type '" + dataType + "': the archive is refused");
      return false;
   }
}
