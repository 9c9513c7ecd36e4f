/*
 * Stores node name and IP address pairs collected for one device into tsm_node_name_info.
 * isCallbackAllowed admits callbacks whose alias is the device ident and whose name contains
 * tsm_node_name_info. insertToDB then checks the licence, opens a connection and passes every
 * GenericDataModel to insertNodeNameInfo. That method builds one row per tsmNodeNameInfo model and
 * replaces a loopback address with the device's address, looked up in the devices table on the
 * same connection.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.Container;
import com.tektools.datamodel.GenericDataModel;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TSMNodeNameInfoContainer extends Container implements BuModuleConstants 
{
	private Logger m_Logger=Logger.getLogger(TSMNodeNameInfoContainer.class.getName());
	private String CN="TSMNodeNameInfoContainer";
	private static final long serialVersionUID = -2747793304026588669L;
	/**
	 * Property names read from each model: NODENAME maps to nodeName and IPADDRESS to ipAddress,
	 * and no other property is read.
	 */
	private String[] nodeNameInfoProperties = {"NODENAME","IPADDRESS"};
    private static final String LOOPBACK_IP_ADDRESS = "127.0.0.1";
        
	/**
	 * For example, device ident 42 gives TSMNodeNameInfo_42.
	 */
	public String getArchiveName()
	{
		return("TSMNodeNameInfo_" + this.getDeviceIdent());
	}
                
    /**
     * The alias must equal the device ident and the callback name must contain tsm_node_name_info;
     * a mismatched or null alias is logged at debug level and refused.
     */
    public final boolean isCallbackAllowed(final String callbackName, final String callbackAlias) 
	{
        final String allowedName = getDeviceIdent();
        boolean retval=false;
                
        if (callbackAlias != null && callbackAlias.equals(allowedName))
        {
               if (callbackName.indexOf("tsm_node_name_info")!=-1)
                   retval=true;
        } 
        else
        {
            if (m_Logger.isDebugEnabled()) 
			{
				m_Logger.debug(CN + "(" + allowedName + ")" + " incoming callbackAlias (" + 
                    callbackAlias + ") does not match allowedName (" + allowedName + "), not adding data to container");
            }
        }        
        return retval;
	}

    public boolean insertToDB(Collectible collectible)
    {
        boolean success=false;
        boolean isLicensed=false;
        
        // The licence is checked on the raw ident string, and the ident is parsed only for a
        // licensed device, so an unlicensed non-numeric ident is logged and returns false rather
        // than throwing.
        isLicensed = checkIfDeviceIsLicensed(this.getDeviceIdent());
           if (isLicensed == true)
           {  
            int deviceid=Integer.parseInt(this.getDeviceIdent());

            DataManager dataManager=DataManager.getInstance();
            DataConnection connection = null;
            try
            {
               connection = dataManager.getConnection();
               List genericDO = getAllDataObjects(GenericDataModel.class);
                
                insertNodeNameInfo(dataManager, connection, deviceid, genericDO);
                    
                    // Reached only if insertNodeNameInfo threw no SQLException; the finally block
                    // releases the connection on both paths.
                    success=true;
            }
            catch(SQLException e)
            {
                m_Logger.error(CN + "(" + deviceid + ")" + "TSMNodeNameInfoContainer.insertToDB() Exception caught ->",e);
            }
            finally
            {
                dataManager.releaseConnection(connection);
            }
        }
           else
           {
             m_Logger.info(CN + ".insertToDB() " + "(" + this.getDeviceIdent() + ")" + " is not licensed");
           }
        return success;
    }
    
    private void deleteOldNodeNameInfo(DataConnection connection, int deviceId, String nodeName)throws SQLException
    {
        StringBuffer delete = new StringBuffer();
        delete.append("DELETE FROM tsm_node_name_info WHERE DeviceId = " + deviceId + " AND " + 
                                                            "nodeName" + " = '" + nodeName.replace("'", "''") +"'");
        m_Logger.info(CN + "(" + deviceId + ")" + "TSMNodeNameInfoContainer.deleteOldNodeNameInfo() delete query ->" + delete.toString());
                
        connection.executeUpdate(delete.toString());
    }
    
    /**
     * A null or empty list writes nothing, and the first SQLException stops the loop and
     * propagates to insertToDB.
     */
    private void insertNodeNameInfo(DataManager dataManager, DataConnection connection, int deviceid, List genericDO) throws SQLException
    {
    
       if ((genericDO!=null) && (genericDO.size() > 0))
       {       
           // Each matching model gets a fresh map and its own row.
           Map insertFields_tsmNodeNameInfo = new HashMap();
           insertFields_tsmNodeNameInfo.put("DeviceId", new Integer(deviceid));
            
           for(Iterator iter = genericDO.iterator(); iter.hasNext();)
           {
               GenericDataModel gdm= (GenericDataModel) iter.next();
               String gdoName = gdm.getDataModelName();
                
                // Models with other names, compared ignoring case, are logged at error level and
                // skipped.
                if (gdoName.equalsIgnoreCase("tsmNodeNameInfo"))
                {                
                    insertFields_tsmNodeNameInfo = new HashMap();
                    insertFields_tsmNodeNameInfo.put("DeviceId", new Integer(deviceid));
                    for (int x=0;(nodeNameInfoProperties!=null) && (x<nodeNameInfoProperties.length); x++)
                    {
                    String key=nodeNameInfoProperties[x];
                    String value=(String)gdm.getProperties(nodeNameInfoProperties[x]);
                    
                    if (value!=null)
                    {
                          if (key!=null && key.equalsIgnoreCase("NODENAME"))
                   	  insertFields_tsmNodeNameInfo.put("nodeName", value);

                          if (key!=null && key.equalsIgnoreCase("IPADDRESS"))
                          {
                              String ipAddress = value;   
                              // a loopback address is replaced by the device's registered address
                              if(ipAddress.equals(LOOPBACK_IP_ADDRESS))
                              {             
                                   // The lookup returns null when the device has no row or the
                                   // query fails, and that null is still put into the map.
                                   ipAddress = getIPAddressForDeviceID(connection, deviceid);   
                              }
                        
                       	    insertFields_tsmNodeNameInfo.put("ipAddress", ipAddress);
                          }
                     }
                    }                
                    // A row is written only when NODENAME was present; unlike the tsm_nodes path,
                    // no existing row is deleted first, so earlier rows for the same node are not
                    // removed here.
                    if (insertFields_tsmNodeNameInfo.get("nodeName")!=null)
                    {
                        String insert = dataManager.buildSQLInsertStatement("tsm_node_name_info",insertFields_tsmNodeNameInfo);
                        m_Logger.info(CN + "(" + deviceid + ")" + CN + "." + "insertClients() insert query ->" + insert);                
                        connection.executeUpdate(insert);
                    }
                }                                
                else
                {
                    m_Logger.error(CN + "Error, gdoName did not match expected value of -> " + 
                                    "tsmNodeNameInfo" + ", have we changed this lately?");
                }           
            }            
                   
           
           }
    } 

    /**
     * Returns deviceIPAddress from the first row of the devices query for this id, or null when
     * there is no row. Any exception is logged at error level and also yields null instead of
     * propagating.
     */
    private String getIPAddressForDeviceID(DataConnection connection, int deviceID)
    {
        String retIPAddress = null;
        String sql = "select deviceIPAddress from devices where DeviceId = " + deviceID;

        m_Logger.info(CN + "query = " + sql);
        
        try
        {
            ResultSet rs = connection.executeQuery(sql);
            
            if(rs.next() == true)
            {
                retIPAddress = rs.getString("deviceIPAddress");
            }
        }     
        catch(Exception e)
        {
            m_Logger.error(CN + " Unexpected exception caught: " , e);
        }
        
        return retIPAddress;
    }
}
