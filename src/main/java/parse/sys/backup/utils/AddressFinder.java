package parse.sys.backup.utils;

import java.net.UnknownHostException;

import mod.sys.backup.util.IPAddressFinder;

import org.apache.log4j.Logger;

/**
 * Resolves the host names of backup clients to their IP addresses.
 */
public class AddressFinder
{
    private static Logger m_Logger = Logger.getLogger( AddressFinder.class.getName() );

    /**
     * @param host a host name
     * @return the host's IP address, "" when the name is empty or cannot be resolved
     */
    public static String getRemoteIP( String host )
    {
        // Whitespace-only names count as empty.
        if( host == null || host.trim().length() == 0 )
            return "";

        try
        {
            return IPAddressFinder.getIP( host );
        }
        catch( UnknownHostException uhe )
        {
            // A failed lookup is logged only at debug level, and callers get "" just as for an
            // empty name.
            m_Logger.debug( "AddressFinder.getRemoteIP() unable to resolve " + host );
            return "";
        }
    }
}
