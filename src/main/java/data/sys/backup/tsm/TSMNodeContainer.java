/*
 * Stores TSM node details collected for one device into the tsm_nodes table. isCallbackAllowed
 * admits callbacks whose alias is the device ident and whose name contains tsm_config. insertToDB
 * then checks the licence, opens a connection and hands every GenericDataModel held by the
 * container to insertNodes. For each model named tsmnodeInfo, insertNodes maps the listed TSM
 * properties to column values, deletes any existing row for that device and node name, and inserts
 * the new row. The connection is shared by these steps and released in insertToDB.
 */
package data.sys.backup.tsm;

import com.tektools.datamodel.Container;
import com.tektools.datamodel.GenericDataModel;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.BackupDBUtil;
import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class TSMNodeContainer extends Container implements BuModuleConstants
{
    private Logger m_Logger=Logger.getLogger(TSMNodeContainer.class.getName());
    private String CN="TSMNodeContainer";
    private static final long serialVersionUID = 1555395930684299267L;
    /**
     * Property names read from each model, in this order; only names listed here can reach the
     * insert, and NODE_NAME comes first so nodeName and clientDevId are set before any other
     * column.
     */
    private String[] nodesProperties = {"NODE_NAME","PLATFORM_NAME","DOMAIN_NAME","PWSET_TIME","INVALID_PW_COUNT","CONTACT","COMPRESSION","ARCHDELETE","BACKDELETE",
    "LOCKED", "LASTACC_TIME","REG_TIME","REG_ADMIN","LASTSESS_COMMMETH","LASTSESS_RECVD","LASTSESS_SENT", "LASTSESS_DURATION","LASTSESS_IDLEWAIT","LASTSESS_COMMWAIT",
             "LASTSESS_MEDIAWAIT","CLIENT_VERSION","CLIENT_RELEASE","CLIENT_LEVEL","CLIENT_SUBLEVEL","CLIENT_OS_LEVEL","OPTION_SET","AGGREGATION","URL","NODETYPE","PASSEXP","KEEP_MP",
            "MAX_MP_ALLOWED", "AUTO_FS_RENAME","VALIDATEPROTOCOL","TCP_NAME","TCP_ADDRESS","GUID","TXNGROUPMAX","DATAWRITEPATH","DATAREADPATH","SESSION_INITIATION","CLIENT_HLA","CLIENT_LLA"};

	/**
	 * The archive name is the fixed prefix plus the device ident, e.g. ident 42 gives TSMNodes_42.
	 */
	public String getArchiveName()
	{
		return("TSMNodes_" + this.getDeviceIdent());
	}

    /**
     * Admits a callback only when its alias equals this container's device ident and its name
     * contains tsm_config anywhere, e.g. alias 42 with name x_tsm_config_y on device 42. A
     * matching alias with any other name returns false without logging, while a mismatched or null
     * alias is logged at debug level.
     */
    public final boolean isCallbackAllowed(final String callbackName, final String callbackAlias)
	{
        final String allowedName = getDeviceIdent();
        boolean retval=false;

        if (callbackAlias != null && callbackAlias.equals(allowedName))
        {
               if (callbackName.indexOf("tsm_config")!=-1)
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

    /**
     * Returns true only when the device is licensed and insertNodes finishes without an
     * SQLException. An unlicensed device is logged at info level and nothing is written, and an
     * SQLException is logged and yields false.
     */
    public boolean insertToDB(Collectible collectible)
    {
        boolean success=false;
        boolean isLicensed=false;
        // The ident is parsed before the licence check, so a non-numeric ident throws
        // NumberFormatException out of this method instead of returning false.
        int deviceid=Integer.parseInt(this.getDeviceIdent());
           isLicensed = checkIfDeviceIsLicensed(String.valueOf(deviceid));

           if (isLicensed == true)
           {

            DataManager dataManager=DataManager.getInstance();
            DataConnection connection = null;
            try
            {
               connection = dataManager.getConnection();
               List genericDO = getAllDataObjects(GenericDataModel.class);

                insertNodes(dataManager, connection, deviceid, genericDO);

                    success=true;
            }
            catch(SQLException e)
            {
                m_Logger.error(CN + "(" + deviceid + ")" + "TSMNodeContainer.insertToDB() Exception caught ->",e);
            }
            finally
            {
                // Runs on success and on SQLException alike, so the connection is handed back
                // either way.
                dataManager.releaseConnection(connection);
            }
        }
       else {

           m_Logger.info(CN + ".insertToDB() " + "(" + deviceid + ")" + " is not licensed");
       }

        return success;
    }

    /**
     * Removes the device's existing row for this node, so the insert that follows leaves one row
     * per device and node name; single quotes in the name are doubled to keep the SQL literal
     * closed, e.g. a'b is sent as 'a''b'.
     */
    private void deleteOldNode(DataConnection connection, int deviceId, String node)throws SQLException
    {
        StringBuffer query = new StringBuffer();
       query.append("DELETE FROM tsm_nodes WHERE DeviceId=" + deviceId + " AND " + "nodeName" + "= '" + node.replace("'", "''")+"'");
        m_Logger.info(CN + "(" + deviceId + ")" + "TSMNodeContainer.deleteOldNodes() delete query ->" + query.toString());
        connection.executeUpdate(query.toString());
    }

    /**
     * Writes one tsm_nodes row per tsmnodeInfo model, and a null or empty list writes nothing. The
     * first SQLException stops the loop and propagates, and this code issues no rollback for
     * models already written.
     */
    private void insertNodes(DataManager dataManager,  DataConnection connection,int deviceid, List genericDO) throws SQLException
    {
        if ((genericDO!=null) && (genericDO.size() > 0))
           {
               // Each tsmnodeInfo model in the list gets a fresh map and its own row.
               Map insertFields_tsm_nodes = new HashMap();
               // One BackupDBUtil serves every model and is used only to resolve the client id
               // from the raw node name.
               BackupDBUtil util = new BackupDBUtil();
               insertFields_tsm_nodes.put("deviceId", new Integer(deviceid));

               for(Iterator iter = genericDO.iterator(); iter.hasNext();)
               {
                   GenericDataModel gdm= (GenericDataModel) iter.next();
                   String gdoName = gdm.getDataModelName();

                   // Model names are compared ignoring case, and models with any other name are
                   // skipped without logging.
                   if (gdoName.equalsIgnoreCase("tsmnodeInfo"))
                   {
                       insertFields_tsm_nodes = new HashMap();
                       insertFields_tsm_nodes.put("deviceId", new Integer(deviceid));
                       for (int x=0;(nodesProperties!=null) && (x<nodesProperties.length); x++)
                       {
                           String key=nodesProperties[x];
                        // A property absent from the model yields null and is skipped. Its column
                        // is left out of the insert.
                        String value=(String)gdm.getProperties(nodesProperties[x]);

                           if (value!=null)
                           {
                       // nodeName stores the client name that BackupUtil.extractClientName takes
                       // from the raw value. getClientId receives the raw value and the map, which
                       // at this point holds only deviceId because NODE_NAME is read first.
                       if (key!=null && key.equalsIgnoreCase("NODE_NAME")){
                           String nodeNameWithIP = value;
                           m_Logger.debug("TSMNodeContainer.insertClient() clientNameWithIP " + nodeNameWithIP +
                               " clientName ->" +
                               BackupUtil.extractClientName(nodeNameWithIP));
                           insertFields_tsm_nodes.put("nodeName", BackupUtil.extractClientName(nodeNameWithIP));
                           insertFields_tsm_nodes.put("clientDevId", new Integer(util.getClientId(value, insertFields_tsm_nodes)));
                       }
                       if (key!=null && key.equalsIgnoreCase("PLATFORM_NAME")) insertFields_tsm_nodes.put("platform",value);
                       if (key!=null && key.equalsIgnoreCase("DOMAIN_NAME")) insertFields_tsm_nodes.put("domainName",value);
                       if (key!=null && key.equalsIgnoreCase("PWSET_TIME")) insertFields_tsm_nodes.put("pwsetTime",value);
                       // INVALID_PW_COUNT becomes an Integer; a non-numeric value throws
                       // NumberFormatException, which insertToDB does not catch because it handles
                       // only SQLException.
                       if (key!=null && key.equalsIgnoreCase("INVALID_PW_COUNT")) insertFields_tsm_nodes.put("invalidPwCount",new Integer(value));
                       // CONTACT is the only value passed through dataManager.normalizeSQLString
                       // before it goes into the map.
                       if (key!=null && key.equalsIgnoreCase("CONTACT")) insertFields_tsm_nodes.put("contact",dataManager.normalizeSQLString(value));
                       if (key!=null && key.equalsIgnoreCase("COMPRESSION")) insertFields_tsm_nodes.put("compression",value);
                       if (key!=null && key.equalsIgnoreCase("ARCHDELETE")) insertFields_tsm_nodes.put("archDelete",value);
                       if (key!=null && key.equalsIgnoreCase("BACKDELETE")) insertFields_tsm_nodes.put("backDelete",value);
                       if (key!=null && key.equalsIgnoreCase("LOCKED")) insertFields_tsm_nodes.put("locked", value);
                       if (key!=null && key.equalsIgnoreCase("LASTACC_TIME")) insertFields_tsm_nodes.put("lastAccTime",value);
                       if (key!=null && key.equalsIgnoreCase("REG_TIME")) insertFields_tsm_nodes.put("regTime", value);
                       if (key!=null && key.equalsIgnoreCase("REG_ADMIN")) insertFields_tsm_nodes.put("regAdmin", value);
                       if (key!=null && key.equalsIgnoreCase("LASTSESS_COMMMETH")) insertFields_tsm_nodes.put("lastSessCom",value);
                       // LASTSESS_RECVD, LASTSESS_SENT and TXNGROUPMAX are parsed to Long and
                       // throw NumberFormatException on non-numeric text in the same way; every
                       // other property is stored as the raw string.
                       if (key!=null && key.equalsIgnoreCase("LASTSESS_RECVD")) insertFields_tsm_nodes.put("lastSessRec",new Long(value));
                       if (key!=null && key.equalsIgnoreCase("LASTSESS_SENT")) insertFields_tsm_nodes.put("lastSessSent",new Long(value));
                       if (key!=null && key.equalsIgnoreCase("LASTSESS_DURATION")) insertFields_tsm_nodes.put("lastSessDur",value);
                       if (key!=null && key.equalsIgnoreCase("LASTSESS_IDLEWAIT")) insertFields_tsm_nodes.put("lastSessIdWa",value);
                       if (key!=null && key.equalsIgnoreCase("LASTSESS_COMMWAIT")) insertFields_tsm_nodes.put("lastSuccComm",value);
                       if (key!=null && key.equalsIgnoreCase("LASTSESS_MEDIAWAIT")) insertFields_tsm_nodes.put("lastSessMdWa",value);
                       if (key!=null && key.equalsIgnoreCase("CLIENT_VERSION")) insertFields_tsm_nodes.put("clientVersion",value);
                       if (key!=null && key.equalsIgnoreCase("CLIENT_RELEASE")) insertFields_tsm_nodes.put("clientRelease",value);
                       if (key!=null && key.equalsIgnoreCase("CLIENT_LEVEL")) insertFields_tsm_nodes.put("clientLevel",value);
                       if (key!=null && key.equalsIgnoreCase("CLIENT_SUBLEVEL")) insertFields_tsm_nodes.put("clientSubLevel",value);
                       if (key!=null && key.equalsIgnoreCase("CLIENT_OS_LEVEL")) insertFields_tsm_nodes.put("clientOSLevel",value);
                       if (key!=null && key.equalsIgnoreCase("OPTION_SET")) insertFields_tsm_nodes.put("optionSet",value);
                       if (key!=null && key.equalsIgnoreCase("AGGREGATION")) insertFields_tsm_nodes.put("agg",value);
                       if (key!=null && key.equalsIgnoreCase("URL")) insertFields_tsm_nodes.put("url",value);
                       if (key!=null && key.equalsIgnoreCase("NODETYPE")) insertFields_tsm_nodes.put("nodeType", value);
                       if (key!=null && key.equalsIgnoreCase("PASSEXP")) insertFields_tsm_nodes.put("passExp",value);
                       if (key!=null && key.equalsIgnoreCase("KEEP_MP")) insertFields_tsm_nodes.put("keepMP",value);
                       if (key!=null && key.equalsIgnoreCase("MAX_MP_ALLOWED")) insertFields_tsm_nodes.put("maxMPAllowed",value);
                       if (key!=null && key.equalsIgnoreCase("AUTO_FS_RENAME")) insertFields_tsm_nodes.put("autoFsRena",value);
                       if (key!=null && key.equalsIgnoreCase("VALIDATEPROTOCOL")) insertFields_tsm_nodes.put("validPro", value);
                       if (key!=null && key.equalsIgnoreCase("TCP_NAME")) insertFields_tsm_nodes.put("tcpName", value);
                       if (key!=null && key.equalsIgnoreCase("TCP_ADDRESS")) insertFields_tsm_nodes.put("tcpAddress", value);
                       if (key!=null && key.equalsIgnoreCase("GUID")) insertFields_tsm_nodes.put("guid", value);
                       if (key!=null && key.equalsIgnoreCase("TXNGROUPMAX")) insertFields_tsm_nodes.put("txnGrpMax", new Long(value));
                       if (key!=null && key.equalsIgnoreCase("DATAWRITEPATH")) insertFields_tsm_nodes.put("dataWritePath", value);
                       if (key!=null && key.equalsIgnoreCase("DATAREADPATH")) insertFields_tsm_nodes.put("dataReadPath", value);
                       if (key!=null && key.equalsIgnoreCase("SESSION_INITIATION")) insertFields_tsm_nodes.put("sessInit", value);
                       if (key!=null && key.equalsIgnoreCase("CLIENT_HLA")) insertFields_tsm_nodes.put("clHla", value);
                       if (key!=null && key.equalsIgnoreCase("CLIENT_LLA")) insertFields_tsm_nodes.put("clLla", value);

                       }
                   }
                   // A model lacking NODE_NAME leaves nodeName unset, so it causes neither a
                   // delete nor an insert.
                   if (insertFields_tsm_nodes.get("nodeName")!=null)
                   {
                       // Delete and insert run on the same connection in this order; reversing
                       // them would remove the row just inserted.
                       deleteOldNode(connection,deviceid,(String)insertFields_tsm_nodes.get("nodeName"));

                       String insert = dataManager.buildSQLInsertStatement("tsm_nodes",insertFields_tsm_nodes);

                       m_Logger.info(CN + "(" + deviceid + ")" + CN + "." + "insertClients() insert query ->" + insert);
                       connection.executeUpdate(insert);
                   }
               }

               }
           }
    }


}
