// Stand-in for the agent platform's trap sender: no SNMP manager is rebuilt here, each trap is logged.
package com.tektools.kernel.trap;

import com.tektools.kernel.config.ConfigurationException;

import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class TrapProvider
{
   private static final Logger m_Logger = Logger.getLogger(TrapProvider.class);

   public void sendTrap(String enterpriseOid, int specificTrap, String[] varBindOids, byte[] varBindTypes, String[] varBindValues)
         throws ConfigurationException, IOException
   {
      m_Logger.info("TRAP enterprise=" + enterpriseOid + " specific=" + specificTrap + " oids=" + Arrays.toString(varBindOids)
            + " types=" + Arrays.toString(varBindTypes) + " values=" + Arrays.toString(varBindValues));
   }
}
