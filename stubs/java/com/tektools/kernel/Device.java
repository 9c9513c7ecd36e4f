// Stand-in for the agent platform: a device configured under the module's device options.
package com.tektools.kernel;

public abstract class Device
{
   private Object m_DeviceIdent;

   public Device()
   {
   }

   public Object getDeviceIdent()
   {
      return m_DeviceIdent;
   }

   void setDeviceIdent(Object ident)
   {
      m_DeviceIdent = ident;
   }
}
