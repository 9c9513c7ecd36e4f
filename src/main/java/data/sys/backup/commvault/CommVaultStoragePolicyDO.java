/*
 * Holds one storage policy name taken from a collectible. populateFrom fills it through the
 * inherited populate, and getKey returns null.
 */
package data.sys.backup.commvault;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

public class CommVaultStoragePolicyDO extends DataModel implements TekObject
{
    private static final long serialVersionUID = 1323525052530926495L;
    /**
     * A null name makes CommVaultStoragePolicyContainer skip this policy.
     */
    private String spName;


    public DataModel populateFrom(TekObject obj)
    {
        DataModel dm = this.populate(true, obj);
        return dm;
    }


    public String getKey()
    {
        return null;
    }


    public String getSpName()
    {
        return spName;
    }


    public void setSpName(String spName)
    {
        this.spName = spName;
    }
}
