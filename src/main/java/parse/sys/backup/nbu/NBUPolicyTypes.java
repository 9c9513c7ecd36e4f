package parse.sys.backup.nbu;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Turns the exit code of a NetBackup job into its status word (Successful, Warning, Failed or
 * In Progress). The server settings decide how the partial statuses count: nbuJobStatusFlag=1
 * counts exit code 1 (partially successful) as Successful instead of Warning,
 * nbuJobStatusFlag71=1 counts exit code 71 (none of the files in the file list exist) as
 * Successful instead of Failed, and nbuExcludeExitcode lists further exit codes (comma
 * separated) that count as Successful. The two flags do not apply to database policies, whose
 * category in nbu_policy_types (found through the policy's clientType in nbu_class_info) is
 * "Database".
 */
public class NBUPolicyTypes implements BuModuleConstants
{
    private static Logger m_Logger = Logger.getLogger( NBUPolicyTypes.class.getName() );

    private static final String CN = "NBUPolicyTypes";

    public static final String DATABASE_CATEGORY = "Database";

    /**
     * Returns INPROGRESS, SUCCESSFUL, STATUS_WARNING or FAILED for the exit code of a job of the
     * policy on the device.
     */
    public static String getJobStatusMsg(int exitCode, String policy, int deviceId) {

        // -1 is what the agent reports for an attempt that has not ended yet
        if ( exitCode < 0 )
            return INPROGRESS;
        // Exit code 0 is Successful without reading any setting.
        if ( exitCode == 0 )
            return SUCCESSFUL;

        CollectionDatabaseHandler cbh = new CollectionDatabaseHandler();
        // Tokens are split on commas and spaces, so "5, 6" matches exit codes 5 and 6. The list is
        // checked before the 1 and 71 rules, so it overrides them, even for database policies.
        StringTokenizer excluded = new StringTokenizer( cbh.getSSPValue( SSP_NBU_EXCLUDE_EXITCODE ), ", " );
        while ( excluded.hasMoreTokens() ) {
            if ( excluded.nextToken().equals( String.valueOf( exitCode ) ) )
                return SUCCESSFUL;
        }

        // The policy category is looked up only for codes 1 and 71; every other nonzero code is
        // Failed.
        if ( exitCode != 1 && exitCode != 71 )
            return FAILED;

        // An empty category, from an unknown policy or a failed lookup, counts as not Database, so
        // both flags still apply.
        boolean database = DATABASE_CATEGORY.equalsIgnoreCase( getPolicyCategory( policy, deviceId ) );
        if ( exitCode == 1 )
            return (!database && "1".equals( cbh.getSSPValue( NBU_JOB_STATUS_FLAG ).trim() ))
                    ? SUCCESSFUL : STATUS_WARNING;
        return (!database && "1".equals( cbh.getSSPValue( NBU_JOB_STATUS_FLAG_71 ).trim() ))
                ? SUCCESSFUL : FAILED;
    }

    /**
     * The category of the policy's type as last collected for the device, or "" when the policy or
     * its type is not known.
     */
    private static String getPolicyCategory(String policy, int deviceId) {

        String category = "";
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = dataMgr.getConnection();
            // Only the first row is read, and rows are ordered by time, newest first, so the
            // latest collected class info of the policy decides.
            ps = con.prepareStatement( "SELECT t.PolicyCategory FROM nbu_class_info c, nbu_policy_types t"
                    + " WHERE c.DeviceId=? AND c.className=? AND t.PolicyKey=c.clientType ORDER BY c.time DESC" );
            ps.setInt( 1, deviceId );
            ps.setString( 2, policy );
            rs = ps.executeQuery();
            if ( rs.next() && rs.getString( 1 ) != null )
                category = rs.getString( 1 );
        } catch ( SQLException se ) {
            // An SQL error is logged and the empty category is returned, so the job status is
            // still computed.
            m_Logger.error( CN + ".getPolicyCategory() policy:" + policy + " " + se.getMessage(), se );
        } finally {
            try {
                if ( rs != null )
                    rs.close();
            } catch ( SQLException se ) {
                m_Logger.error( CN + ".getPolicyCategory() policy:" + policy + " " + se.getMessage(), se );
            }
            try {
                if ( ps != null )
                    ps.close();
            } catch ( SQLException se ) {
                m_Logger.error( CN + ".getPolicyCategory() policy:" + policy + " " + se.getMessage(), se );
            }
            dataMgr.releaseConnection( con );
        }
        return category;
    }
}
