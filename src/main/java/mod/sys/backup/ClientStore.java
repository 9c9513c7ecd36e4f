package mod.sys.backup;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.PersistorEOFException;
import com.tektools.kernel.persist.data.DataPersistor;

import java.util.HashMap;

import org.apache.log4j.Logger;

import parse.sys.backup.utils.AddressFinder;

/**
 * This class is a sharable store across various backend sub parsers running
 * as from Backup, these backend sub parsers store a particular clientname and
 * the ip address resolved out of that at a common place to avoid multiple lookups
 * at different parsers
 *
 */
public class ClientStore
{
   /**
    * One process-wide map shared by every sub-parser. It is filled from the persisted copy at
    * class load, and all reads and writes inside this class go through synchronized methods.
    */
   private static HashMap mapClientNameIPAddress = null;
   private static ClientStore m_Ref = null;
   private static Logger m_Logger = null;
   private static String CN = null;

   // initialize static data at class load time
   static
   {
      // Built eagerly in the static initializer, so the first use of the class already triggers
      // the persisted-map load.
      m_Ref = new ClientStore();
   }
   //private constructor so that we dont want the client of this class to call it
   private ClientStore()
   {
      mapClientNameIPAddress = new HashMap();
      m_Logger = Logger.getLogger(ClientStore.class.getName());
      // The load runs before CN is assigned, so any log prefix built from CN during the load would
      // read "null".
      loadClientNameIPAddress();
      CN = "ClientStore";
   }

   // gets the instance of this class
   public static ClientStore getInstance()
   {
      return m_Ref;
   }
   // do not allow clients of this class to clone it
   public Object clone() throws CloneNotSupportedException
   {
      throw new CloneNotSupportedException();
   }
   /**
    * Resolves a name only once. An empty or null name, or a failed resolution, is not cached, so
    * the next call resolves it again.
    */
   private synchronized boolean addToClientNameIPMap(String clientName)
   {
      String logPrefix = CN+".addClientIP():";
      String clientIPAdress = null;
      boolean isAdded = false;

      if(clientName != null && !clientName.equals(""))
      {
         if(!mapClientNameIPAddress.containsKey(clientName))
         {
            //do the resolution
            clientIPAdress = AddressFinder.getRemoteIP(clientName);
            if(clientIPAdress != null && !clientIPAdress.equals(""))
            {
               m_Logger.debug(logPrefix+" Adding the clientName: "+clientName+" with the clientIPAdress: "+clientIPAdress+" to the map");
               mapClientNameIPAddress.put(clientName,clientIPAdress);
               isAdded = true;
            }
            else
            {
               m_Logger.debug(logPrefix+" Did not add the clientName: "+" "+clientName+" to the map as the clientIPAdress got from resolution is: "+clientIPAdress);
            }
         }
      }
      else
      {
         m_Logger.debug(logPrefix+" Not resolving the clientName to get clientIPAddress as clientName is: "+clientName);
      }
      return isAdded;
   }

   /**
    * Given the client name, returns the client IP address from the map. If the client
    * is not in the map yet, its address is resolved and added to the map; the clients
    * of this class have no direct access to the map.
    * @param clientName Name of the client, for which address needs to be returned
    * @return clientIPAddress a string value that has client IP address, empty if it could not be resolved
    */
   public synchronized String
   getClientIP(String clientName)
   {
      String logPrefix = CN+".getClientIP():";
      String clientIPAddress = "";
      m_Logger.debug(logPrefix+ " Getting client ipaddress for : "+clientName);
      boolean isPresent = false;
      if(!mapClientNameIPAddress.containsKey(clientName))
      {
         //set the response to true if it is added to the map
         m_Logger.debug(logPrefix+" clientName: "+ clientName+" not present in the map, will try adding to the map");
         isPresent = addToClientNameIPMap(clientName);
      }
      else
      {
         m_Logger.debug(logPrefix+" clientName: "+ clientName +" is present in the map!");
         isPresent = true;
      }
      if(isPresent)
      {
         clientIPAddress = (String) mapClientNameIPAddress.get(clientName);
      }
      return clientIPAddress;
   }

   /**
    * Loads previously saved ClientName and ip address map into memory
    * Note that failiure to load existing data shoudl *not* kill whole module.
    * So we catch excep and log it, but do not throw it.
    */
   private void loadClientNameIPAddress()
   {
      //load the contents of clientnameIPaddress
      try
      {
         if(m_Logger.isDebugEnabled())
         {
            m_Logger.debug("Loading client name and client ipaddress into map..");
         }

         DataPersistor dp = Module.getPersistorProvider().getDataPersistor(BackupConstants.CLIENT_NAME_IPADDRESS);
         if ((dp != null))
         {
            long l = dp.getSize();
            if (l > 0)
            {
               // The map read from disk replaces the empty one. An empty store (size 0) keeps the
               // fresh map, and an EOF is logged without stopping the module.
               mapClientNameIPAddress=(HashMap)dp.read();
            }
            dp.close();
         }
      }
      catch (PersistorEOFException re)
      {
        m_Logger.error("EOF exception" + re.getMessage());
      }
   }
   //write out the clientname IPaddress map to store for future
   public synchronized void
   persistClientNameIPAddress()
   {
      m_Logger.debug("Writing out the persisted values to the disk");
      DataPersistor dp = Module.getPersistorProvider().getDataPersistor(BackupConstants.CLIENT_NAME_IPADDRESS);
      dp.write(mapClientNameIPAddress);
      dp.close();
   }

}
