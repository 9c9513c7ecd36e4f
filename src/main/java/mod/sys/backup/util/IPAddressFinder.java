package mod.sys.backup.util;

import com.tektools.utils.os.OSUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class IPAddressFinder {

	/**
	 * Get all the IP addresses for the current machine.
	 *
	 * @return A List of InetAddress objects that represent the
	 * IP addresses of the local machine.
	 * @throws IOException If there is a problem getting the IP
	 * addresses, this IOException will be thrown.
	 */
	public static List getAllIPs ( ) throws IOException {
		// The checks run in order and the first match wins; "sun", "sco" and "tru64" all share the
		// Solaris parser.
		if ( OSUtils.isOSType ( "sun" ) || OSUtils.isOSType ( "sco" ) || OSUtils.isOSType ( "tru64" ) ) {
			return getAllSolarisIPs();
		}
		else if ( OSUtils.isOSType ( "win" ) ) {
			return getAllWindowsIPs();
		}
		else if ( OSUtils.isOSType ( "netware" ) ) {
			return getAllNetwareIPs();
		}
		else if ( OSUtils.isOSType ( "linux" ) ) {
			return getAllLinuxIPs();
		}
		else if ( OSUtils.isOSType ( "hpux" ) ) {
			return getAllHPIPs();
		}
		else if ( OSUtils.isOSType ( "aix" ) ) {
			return getAllAIXIPs();
		}
		else {
			// An unrecognised OS yields null rather than an empty list, so callers must test for
			// null, as getHostName does.
			return null;
		}
	}

	/**
	 * Every whitespace-separated token of the lanscan output becomes a candidate interface name,
	 * with no filtering. getAllHPIPs then passes each one to getHPIP, which returns null for any
	 * name whose ifconfig output has no usable inet line.
	 */
	private static List getHPInterfaces() throws IOException {
		Process lanscan = null;
        List interfaces = new ArrayList();
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
        String command;

		try
		{
			command = "/usr/sbin/lanscan -i";

			// Runtime.exec splits the command string on whitespace, so the flag is passed as a
			// separate argument.
			lanscan = Runtime.getRuntime().exec( command );
			is = lanscan.getInputStream();
			reader = new InputStreamReader( is );
			br = new BufferedReader( reader );

			String line;

			while ( (line = br.readLine()) != null )
			{
				StringTokenizer st = new StringTokenizer( line );

				while ( st.hasMoreTokens() )
				{
                    String token = st.nextToken();
					interfaces.add(token);
				}
			}
		}
		catch( IOException ioe )
		{
			// Rethrowing lets the finally block release the streams and the process while the
			// caller still sees the failure.
			throw ioe;
		}
		finally
		{
			// Each close has its own try, so a failure closing one stream does not skip closing
			// the others or destroying the process.
			try
			{
				if ( br != null )
				{
					br.close();
				}
			}
			catch( IOException ioe )
			{
				// ignore - can't do anything about it
			}

			try
			{
				if ( reader != null )
				{
					reader.close();
				}
			}
			catch( IOException ioe )
			{
				// ignore - can't do anything about it
			}

			try
			{
				if ( is != null )
				{
					is.close();
				}
			}
			catch( IOException ioe )
			{
				// ignore - can't do anything about it
			}

			if ( lanscan != null )
			{
				// destroy ends the child process if it is still running, so no process is left
				// behind after its output has been read.
				lanscan.destroy();
			}
		}

		return interfaces;
	}

	/**
	 *
	 * @throws IOException If there is a problem getting the IP
	 * addresses, this IOException will be thrown.
     * @return An InetAddress object that represents the specific
     * interface.  If it does not exist, null is returned.
	 */
	private static InetAddress getHPIP( String netInterface ) throws IOException {
		Process ifconfig = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
        String command;

		try {
			// The interface name is appended unquoted, so the command is split into
			// "/usr/sbin/ifconfig" and the name.
			command = "/usr/sbin/ifconfig " + netInterface;

			ifconfig = Runtime.getRuntime().exec( command );
			is = ifconfig.getInputStream();
			reader = new InputStreamReader( is );
			br = new BufferedReader( reader );

			String line;

			while ( (line = br.readLine()) != null )
			{
				StringTokenizer st = new StringTokenizer( line );

				if ( st.hasMoreTokens() )
				{
					String token = st.nextToken();

					if ( token.equals( "inet" ) )
					{
                        try
                        {
                            String ip = st.nextToken();

                            // Loopback and unspecified addresses are skipped and scanning
                            // continues with the next line.
                            if ( ip.equals("127.0.0.1") || ip.equals("0.0.0.0") )
                            {
                                // throw this one out
                            }
                            else
                            {
                                // Only the first usable address is returned; the rest of the
                                // output is left unread, and the finally block still closes the
                                // streams and destroys the process.
                                return InetAddress.getByName(ip);
                            }
                        }
                        catch ( UnknownHostException uhe )
                        {
                            // An unresolvable address is printed, and the loop moves on to the
                            // next line.
                            uhe.printStackTrace();
                        }
					}
				}
			}
            // Reached when no inet line yields a usable address.
            return null;
		}
		catch( IOException ioe )
		{
			throw ioe;
		}
		finally
		{
			try
			{
				if ( br != null )
				{
					br.close();
				}
			}
			catch( IOException ioe )
			{
				// ignore - can't do anything about it
			}

			try
			{
				if ( reader != null )
				{
					reader.close();
				}
			}
			catch( IOException ioe )
			{
				// ignore - can't do anything about it
			}

			try
			{
				if ( is != null )
				{
					is.close();
				}
			}
			catch( IOException ioe )
			{
				// ignore - can't do anything about it
			}

			if ( ifconfig != null )
			{
				ifconfig.destroy();
			}
		}
	}

	/**
	 * Starts one ifconfig process for each token returned by getHPInterfaces, and keeps only the
	 * non-null results.
	 */
	protected static List getAllHPIPs() throws IOException {
		List results = new ArrayList();

        List interfaces = getHPInterfaces();

        Iterator iter = interfaces.iterator();

        while (iter.hasNext()) {
            String netInterface = (String)iter.next();

            InetAddress addr = getHPIP(netInterface);

            if (addr != null) {
                results.add(addr);
            }
        }

		return results;
	}

    /**
     * Parses the "inet addr:" style of ifconfig output, in which the address is glued to an
     * "addr:" prefix.
     */
    protected static List getAllLinuxIPs() throws IOException {
	  List results = new ArrayList();
	  Process ifconfig = null;
	  InputStream is = null;
	  Reader reader = null;
	  BufferedReader br = null;
	  String command;
	   try {

		// The -a flag asks ifconfig to list every interface, not only those that are up.
		command = "/sbin/ifconfig -a";

		ifconfig = Runtime.getRuntime().exec( command );
		is = ifconfig.getInputStream();
		reader = new InputStreamReader( is );
		br = new BufferedReader( reader );

		String line;

		while ( (line = br.readLine()) != null )
		{
			StringTokenizer st = new StringTokenizer( line );

			if ( st.hasMoreTokens() )
			{
				String token = st.nextToken();

				if ( token.equals( "inet" ) )
				{
					token = st.nextToken();

					if ( token.startsWith("addr:"))
					{
						try
						{
							String ip = token.substring("addr:".length());

							if ( ip.equals("127.0.0.1") || ip.equals("0.0.0.0") )
							{
								// throw this one out
							}
							else
							{
								results.add( InetAddress.getByName(ip) );
							}
						}
						catch ( UnknownHostException uhe )
						{
							uhe.printStackTrace();
						}
					}
				}
			}
		}
	   }
	  catch( IOException ioe )
	  {
		throw ioe;
	  }
	  finally
	  {
		try
		{
			if ( br != null )
			{
				br.close();
			}
		}
		catch( IOException ioe )
		{
			// ignore - can't do anything about it
		}
		
		try
		{
			if ( reader != null )
			{
				reader.close();
			}
		}
		catch( IOException ioe )
		{
			// ignore - can't do anything about it
		}
		
		try
		{
			if ( is != null )
			{
				is.close();
			}
		}
		catch( IOException ioe )
		{
			// ignore - can't do anything about it
		}
		
		if ( ifconfig != null )
		{
			ifconfig.destroy();
		}
	  }
		
	  return results;
    }

	protected static List getAllSolarisIPs() throws IOException
	{
		List results = new ArrayList();
		Process ifconfig = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
		String command;

		try
		{
			// The default path applies to the sun and tru64 types; only SCO replaces it below.
			command = "/usr/sbin/ifconfig -a";

			// on SCO ifconfig lives in /etc
			if ( OSUtils.isOSType( "sco" ) )
			{
				command = "/etc/ifconfig -a";
			}

			ifconfig = Runtime.getRuntime().exec( command );
			is = ifconfig.getInputStream();
			reader = new InputStreamReader( is );
			br = new BufferedReader( reader );

			String line;

			while ( (line = br.readLine()) != null )
			{
				StringTokenizer st = new StringTokenizer( line );

				if ( st.hasMoreTokens() )
				{
					String token = st.nextToken();

					if ( token.equals( "inet" ) )
					{
                        try
                        {
                            String ip = st.nextToken();

                            if ( ip.equals("127.0.0.1") || ip.equals("0.0.0.0") )
                            {
                                // throw this one out
                            }
                            else
                            {
                                results.add( InetAddress.getByName(ip) );
                            }
                        }
                        catch ( UnknownHostException uhe )
                        {
                            uhe.printStackTrace();
                        }
					}
				}
			}
		}
		catch( IOException ioe )
		{
			throw ioe;
		}
		finally
		{
			try
			{
				if ( br != null )
				{
					br.close();
				}
			}
			catch( IOException ioe )
			{
				// ignore - can't do anything about it
			}

			try
			{
				if ( reader != null )
				{
					reader.close();
				}
			}
			catch( IOException ioe )
			{
				// ignore - can't do anything about it
			}

			try
			{
				if ( is != null )
				{
					is.close();
				}
			}
			catch( IOException ioe )
			{
				// ignore - can't do anything about it
			}

			if ( ifconfig != null )
			{
				ifconfig.destroy();
			}
		}

		return results;
	}

	protected static List getAllAIXIPs() throws IOException {
        List results = new ArrayList();

        Cmd_ifconfig getIPsCmd = new Cmd_ifconfig();
        // A null list from getIPs gives an empty result rather than an error.
        List ips = getIPsCmd.getIPs();

        if (ips != null) {
            for (int x = 0; x < ips.size(); x++) {
                // Unlike the parsers, this call does not catch UnknownHostException, so one
                // unresolvable string aborts the whole call.
                results.add( InetAddress.getByName( (String)ips.get(x) ) );
            }
        }

        return results;
	}

	protected static List getAllWindowsIPs() throws IOException {
		List results = new ArrayList();
		Process ipconfig = null;
		InputStream is = null;
		Reader reader = null;
		BufferedReader br = null;
		String command;

		try
		{
			// The output is read as one address per line; each line is trimmed before it is
			// compared and resolved.
			command = "ttSysInfo -allipaddresses";

			ipconfig = Runtime.getRuntime().exec( command );
			is = ipconfig.getInputStream();
			reader = new InputStreamReader( is );
			br = new BufferedReader( reader );

			String line;

			while ( (line = br.readLine()) != null )
			{
                // Blank lines are skipped along with the two excluded addresses, so padding in the
                // output adds no entries.
                if ( line.trim().equals("") || line.trim().equals("0.0.0.0") || line.trim().equals("127.0.0.1") )
                {
                    // skip it
                }
                else
                {
    				try
                    {
                        String ip = line.trim();
                        results.add( InetAddress.getByName(ip) );
                    }
                    catch ( UnknownHostException uhe )
                    {
                        uhe.printStackTrace();
                    }
                }
			}
		}
		catch( IOException ioe )
		{
			throw ioe;
		}
		finally
		{
			try
			{
				if ( br != null )
				{
					br.close();
				}
			}
			catch( IOException ioe )
			{
				// ignore - can't do anything about it
			}

			try
			{
				if ( reader != null )
				{
					reader.close();
				}
			}
			catch( IOException ioe )
			{
				// ignore - can't do anything about it
			}

			try
			{
				if ( is != null )
				{
					is.close();
				}
			}
			catch( IOException ioe )
			{
				// ignore - can't do anything about it
			}

			if ( ipconfig != null )
			{
				ipconfig.destroy();
			}
		}

		return results;
	}

    protected static List getAllNetwareIPs() throws IOException {
        List results = new ArrayList();

        try
        {
            // Resolves the local host name to a single textual address, which the next line turns
            // back into InetAddress objects.
            String localIp = InetAddress.getLocalHost().getHostAddress();
            // Because localIp is a literal address, getAllByName returns just that address, so the
            // result has at most one entry.
            InetAddress[] allIPs = InetAddress.getAllByName(localIp);

            for (int i = 0; i < allIPs.length; i++) {
                String ip = allIPs[i].getHostAddress();

                if ( ip.equals("127.0.0.1") || ip.equals("0.0.0.0") ) {
                    // throw this one out
                }
                else {
                    results.add(allIPs[i]);
                }
            }
        }
        catch ( UnknownHostException e ) {
            throw e;
        }

        return results;
    }

    /**
	 * Get the IP addresses for the specified hostname.
	 *
	 * @return A string, containing the dotted-decimal representation of the IP address
	 */
	public static String getIP( String hostname ) throws UnknownHostException{
		String result;
		InetAddress addr = null;

		addr = InetAddress.getByName( hostname );

		// getAddress returns the raw bytes in network order; this formatting expects a four-byte
		// IPv4 address.
		byte[] ip = addr.getAddress();

		// Masking with 0xff turns each signed byte into 0 to 255; for example, the byte -64
		// becomes 192.
		result = ( ip[ 0 ] & 0xff ) + "." + ( ip[ 1 ] & 0xff ) + "." +
		( ip[ 2 ] & 0xff ) + "." + ( ip[ 3 ] & 0xff );

		return result;
	}

	/**
	 * Get the host name for the current machine.
	 *
	 * @return A string, containing the host name.
	 */
	public static String getHostName() {
		String result = "";

		try {
			// The host name comes from the first address in platform order, such as the first inet
			// line that ifconfig reports.
			List allIPs = getAllIPs();

			if ( allIPs != null && allIPs.size() > 0 ) {
				InetAddress firstIp = (InetAddress)allIPs.get(0);
				// getHostName may perform a reverse lookup, and it returns the textual address
				// when no name is found.
				result = firstIp.getHostName();
			}
		}
		catch( Exception e ) {
			// uninnovative way to ensure we return a blank string
			result = "";
		}

		return result;
	}

	/**
	 * Prints the host name, then each address on its own line, which is handy for checking the
	 * parser on a given platform.
	 */
	public static void main( String[] args ) {
		try {
			System.out.println (getHostName());

            List result = getAllIPs();

            Iterator iter = result.iterator();

            while (iter.hasNext()) {
                System.out.println(iter.next());
            }

		}
		catch( Exception e ) {
			e.printStackTrace( System.out );
			// Any failure exits with status 1 after printing the stack trace to standard output.
			System.exit( 1 );
		}
	}
}
