/*
 * Stores ARCserve exception records and matches raw client strings to monitored host devices.
 * insertData adds a client device id to the caller's field map, replaces the raw client string
 * with the extracted name, and inserts the map into ent_bu_exceptions over a pooled connection.
 * getASVClientIdFromExceptions strips a bracketed IP, a backslash-separated prefix and stray
 * brackets from the client string, then looks up the host identity map by the upper-cased name and
 * then by IP. When neither lookup matches, it falls back to the parent device id held in the field
 * map.
 */
package parse.sys.backup.arcserve;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.Map;
import java.util.StringTokenizer;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;
import parse.sys.backup.utils.AddressFinder;

public class ArcServeExceptionsDatabaseHandler extends BackupDatabaseHandler
  implements BuModuleConstants, BackupConstants
{
  private ArcServeExceptionsDatabaseHandler m_ArcServeExcepionsDataInsertor;
  private static Logger m_Logger = Logger.getLogger(ArcServeActivityDatabaseHandler.class.
                                                    getName());

  private ArcServeExceptionsDatabaseHandler()
  {
    super();
  }

  /**
   * Creates a new handler.
   *
   * @return a new ArcServeExceptionsDatabaseHandler instance.
   */
  public static ArcServeExceptionsDatabaseHandler getInstance()
  {
    return new ArcServeExceptionsDatabaseHandler();
  }

  /**
   * The caller's map is changed in place. The device id is worked out from the raw client string
   * before clientName is replaced, so any IP text inside the string is still there for the lookup.
   */
  public void insertData(Map insertFields) throws SQLException ,
     IllegalAccessException, NoSuchFieldException  {
    String clientNamewithIP = (String)insertFields.get("clientName");
    int clientDevId = getClientIdFromExceptions(clientNamewithIP, insertFields);
    insertFields.put("clientDevId", new Integer(clientDevId));
    m_Logger.debug("ArcServeExceptionsDatabaseHandler.insertData() clientNameWithIP "+clientNamewithIP+" clientName->"+BackupUtil.extractClientName(clientNamewithIP));
    insertFields.put("clientName", BackupUtil.extractClientName(clientNamewithIP));
    DataManager dataMgr = DataManager.getInstance();
    DataConnection connection = null;
    try
    {
      connection = dataMgr.getConnection();
      String insert = dataMgr.buildSQLInsertStatement("ent_bu_exceptions", insertFields);
      String msg = "Insert stmt = " + insert;
      m_Logger.debug(msg);
      connection.executeUpdate(insert);
    }
    finally {
      // The connection is released even when building or running the insert throws.
      dataMgr.releaseConnection(connection);
    }

  }

    protected int getASVClientIdFromExceptions(String client, Map insertFields) {
    	String METHOD_NAME = "getASVClientIdFromExceptions";
    	// The parent device id is both the starting value and the final fallback, so the map must
    	// hold an Integer under "deviceId".
    	int clientDevId = ((Integer) insertFields.get("deviceId")).intValue();

    	client = client.trim();

        // Client strings longer than 100 characters are cut to their first 100 before parsing.
        if (client.length() > 100)
        {
          client = client.substring(0, 100);
        }
      try
      {

       if (client != null && client.length() > 0)
       {
    	   String orgClient = client;
    	   String clientIP = "";
         // For a string like "name (x)", the last bracket pair gives client "name" and clientIP
         // "x"; lastIndexOf means a string with several pairs uses the final one.
         if (client.indexOf("(") >= 0
             && client.indexOf(")") >= 0)
         {
        	 int firstbracket = client.lastIndexOf("(");
             int lastbracket = client.lastIndexOf(")");
             client = orgClient.substring(0, firstbracket).trim();
             clientIP = orgClient.substring(firstbracket + 1, lastbracket).trim();

         }
         else
         {
    			if(client.indexOf("\\") >= 0 ){
                       // The delimiter string is a backslash, so "PREFIX\NAME" keeps only
                       // "PREFIX", the text before the first backslash.
                       StringTokenizer tokenizer = new StringTokenizer(client ,"\\\\");
                       client =  tokenizer.nextToken().trim();
    			}
         }
        // A single bracket left over after the steps above is cut away, together with everything
        // after it.
        if (client.indexOf("(") >= 0)
        {
        	int firstbracket = client.lastIndexOf("(");
            client = client.substring(0, firstbracket).trim();
        }
        else if (client.indexOf(")") >= 0)
        {
        	int lastbracket = client.lastIndexOf(")");
            client = client.substring(0, lastbracket).trim();
        }

        if (client.indexOf("@") >= 0)
        {
           // Whenever an @ appears anywhere in the name, the first character is dropped; for
           // example, "@host" becomes "host".
           client = client.substring(1, client.length()).trim();
        }

    		    Map hosts = getHostsIdentity();
              if (client == null || client.length() == 0){
            		  client="UnKnown";
      	        }
                // When no IP was found in brackets, it is resolved from the client name with
                // AddressFinder.
                if (clientIP == null || clientIP.length() == 0){
                	clientIP=AddressFinder.getRemoteIP(client);

                }
              String clientName = client;
  			// With client mapping enabled, only the part before the first dot is used for the
  			// lookup, so "host.corp" is matched as "host".
  			if (isClientMapEnabled())
  			{
  				StringTokenizer tokenizer = new StringTokenizer(client, ".");
  				if (tokenizer.hasMoreTokens())
  					clientName = tokenizer.nextToken();
  			}

              String clientUpperCase = clientName.toUpperCase();
              // The upper-cased name is tried first; the IP is consulted only when the name lookup
              // leaves the id at 0.
              if (hosts.containsKey(clientUpperCase)){

                      clientDevId = ((Integer) hosts.get(clientUpperCase)).intValue();
              }

              if (clientDevId == 0){
                      if (hosts.containsKey(clientIP)){
                              clientDevId = ((Integer) hosts.get(clientIP)).intValue();
                      }
              }
       }
        if (clientDevId == 0)
          clientDevId = ((Integer) insertFields.get("deviceId")).intValue();
      }
      catch (SQLException se)
      {
    	  m_Logger.error(se);
      }
      catch (Exception e)
      {
    	  m_Logger.error(e);
      }
    return clientDevId;
  }



}
