// Stand-in for the platform's server: the data key registry (data keys are values kept once in sys_dk_values).
package com.tektools.datamodel.datakey.dao;

public class DataKeyManager
{
   private static final DataKeyManager s_Instance = new DataKeyManager();

   public static DataKeyManager getInstance()
   {
      return s_Instance;
   }
}
