// Stand-in for the platform's server: one archive that an agent sent, as the server hands it to a processor.
package com.tektools.utils;

public interface Collectible
{
   int getDeviceId();

   String getHost();

   String getOsType();

   String getModuleType();

   String getDataType();

   void setDataType(String t);

   String getArchiveName();

   /** The archive file. */
   java.io.File getFile();

   Object getObject();

   void setObject(Object o);
}
