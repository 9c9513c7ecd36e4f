/*
 * Reports disk usage for the two NetBackup catalog directories as an XML document.
 * gatherConfigInfo opens the document and calls processDir once per directory. processDir uses
 * getMountPoint to find the volume holding the directory, then gets that volume's total and free
 * space: on Windows by parsing the output of a helper program, on Unix through DFHandler. It adds
 * the directory's size and file count and writes one dir element of name/value Field children. A
 * directory whose usage data cannot be found adds nothing to the document.
 */
package mod.sys.backup.nbu;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;
import com.tektools.utils.os.OSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.DFHandler;
import mod.sys.backup.util.Data;

import org.apache.log4j.Logger;

public class NBUCatalogWatcher
    implements
        NBUConstants,
        NBUXMLFileNames
{

	private Logger              m_Logger = Logger.getLogger( NBUCatalogWatcher.class.getName() );
    /**
     * The trailing space is trimmed when the program path is built but kept in the debug message.
     */
    public static final String  IOSTAT   = "ttDiskUsage ";

    /**
     * Writes nothing when no usage data is found, so the caller's document simply lacks a dir
     * element for this path.
     */
    protected void processDir( String dir, XmlPersistor xml)
    {
        Data data = null;
        final String mountPointOfDir = getMountPoint( dir );
        final String osName = System.getProperty( "os.name" );
        if ( osName.startsWith( "Windows" ) )
        {
            Process iostat = null;
            InputStream is = null;
            InputStreamReader reader = null;
            BufferedReader br = null;
            try
            {
                // The helper program is expected in the module directory; the trailing space in
                // IOSTAT is trimmed off the program path.
                iostat = Runtime.getRuntime().exec( new String[] { Module.getPath().getAbsolutePath() + File.separator + IOSTAT.trim() } );
                is = iostat.getInputStream();
                reader = new InputStreamReader( is );
                br = new BufferedReader( reader );
                String line;

                // Each output line: mountPoint,totalMB,freeMB
                while ( ( line = br.readLine() ) != null )
                {
                    final StringTokenizer st = new StringTokenizer( line, "," );
                    final String mountPoint = st.nextToken();
                    // A null mountPointOfDir (a Windows path without a drive colon) never matches,
                    // so data stays null. Only the first matching line is used.
                    if ( mountPoint.equalsIgnoreCase( mountPointOfDir ) )
                    {
                        // A missing field or a non-numeric value throws here and goes to the catch
                        // below, which leaves data null.
                        final double totalMB = new Double( st.nextToken() ).doubleValue();
                        final double freeMB = new Double( st.nextToken() ).doubleValue();
                        data = buildDataObject( mountPoint, totalMB, freeMB );
                        break;
                    }
                }
            }
            catch ( final Exception exception )
            {
                exception.printStackTrace();
                m_Logger.error( exception );
                BackupUtil.sendBackupModuleDeviceStatusTrap( "NBUCatalogWatcher Exception caught parsing IOSTAT" );
            }
            finally
            {
                try
                {
                    if (br != null)
                    {
                        br.close();
                    }
                }
                catch ( final IOException ioe )
                {
                    /* We are swallowing this exception */
                }
                try
                {
                    if (reader != null)
                    {
                        reader.close();
                    }
                }
                catch ( final IOException ioe )
                {
                    /* We are swallowing this exception */
                }
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                }
                catch ( final IOException ioe )
                {
                    /* We are swallowing this exception */
                }
                // destroy runs before waitFor, so a helper still running is killed and its exit
                // code is logged at debug level.
                if ( iostat != null )
                {
                    iostat.destroy();
                    try
                    {
                        iostat.waitFor();
                    }
                    catch ( final InterruptedException ie )
                    {
                        // Restores the interrupt flag so callers further up can still see the
                        // interruption.
                        Thread.currentThread().interrupt();
                    }
                    if ( iostat.exitValue() != 0 )
                    {
                        m_Logger.debug( "Process executing command: " + IOSTAT + " terminated with exit code: " + iostat.exitValue() );
                    }
                }
            }
        }
        else if ( OSUtils.isOSUnix() )
        {
            data = DFHandler.getDFHandler().gatherUsageData( dir );
        }
        if ( data != null )
        {
            // Integer division by 1048576 (2^20) truncates, e.g. 5767168 / 1048576 = 5, not 5.5.
            data.addData( "catDirMB", new Long( NBUUtil.getDirSize( dir ) / 1048576L ) );
            data.addData( "catFileCount", new Long( NBUUtil.getFileCount( dir ) ) );
            try
            {
                if ( data != null )
                {
                    Double doubleObj = null;
                    // Rewrites the Double megabyte values as Long, truncating the fraction (1023.9
                    // becomes 1023), so the XML shows whole numbers. Any key that is absent is
                    // skipped.
                    if ( (doubleObj = (Double)data.getData( "TotalMB" )) != null )
                    {
                        data.addData( "TotalMB", new Long( doubleObj.longValue() ) );
                    }
                    if ( (doubleObj = (Double)data.getData( "FreeMB" )) != null )
                    {
                        data.addData( "FreeMB", new Long( doubleObj.longValue() ) );
                    }
                    if ( (doubleObj = (Double)data.getData( "AvailMB" )) != null )
                    {
                        data.addData( "AvailMB", new Long( doubleObj.longValue() ) );
                    }
                }
            }
            catch ( final Exception e )
            {
                m_Logger.info("CatalogWatcher.processDir(). Exception caught");
                m_Logger.error( e );
                BackupUtil.sendBackupModuleDeviceStatusTrap( "NBUCatalogWatcher.processDir() Exception caught parsing IOSTAT" );
            }

            // Each data entry becomes an empty Field element with name and value attributes, in
            // the map's iteration order. The directory path is always written last as the "path"
            // field.
            xml.writeStartElement("dir");
            final Map map = data.getData();
            final Set entrySet = map.entrySet();
            final Iterator iter = entrySet.iterator();
            while ( iter.hasNext() )
            {
                final Map.Entry entry = (Map.Entry)iter.next();
                final String key = (String)entry.getKey();
                final Object value = entry.getValue();
                Map atts = new HashMap();
                atts.put("name", key);
                atts.put("value", value.toString());
                xml.writeStartElement("Field",atts);
                xml.writeEndElement("Field");
            }
            Map dirAtts = new HashMap();
            dirAtts.put("name","path");
            dirAtts.put("value",dir);
            xml.writeStartElement("Field",dirAtts);
            xml.writeEndElement("Field");
            xml.writeEndElement("dir");
            return;
        }
    }

    /**
     * Returns null when no mount point can be found. This covers a Windows path without a colon,
     * an OS that is neither Windows nor Unix, empty df output, and an IOException.
     */
    public static String getMountPoint( final String directory )
    {
        String discStr = null;
        final String osName = System.getProperty( "os.name" );
        if ( osName.startsWith( "Windows" ) )
        {
            if ( directory.indexOf( ':' ) != -1 )
            {
                final int posi = directory.indexOf( ':' );
                // Keeps the drive letter and adds a colon and backslash, e.g. "D:\NetBackup\db"
                // becomes "D:\". This must match the mount point form printed by the helper
                // program.
                discStr = directory.substring( 0, posi ) + ":\\";
                return discStr;
            }
        }
        else if ( OSUtils.isOSUnix() )
        {
        	// Used only in the debug message. The command itself is run with an argument array so
        	// that a directory containing spaces reaches df as one argument.
        	final String cmd = "df " + directory;
            Process process = null;
            InputStream is = null;
            Reader reader = null;
            BufferedReader br = null;
            String mountPoint;
    		try
    		{
    	        final Runtime runtime = Runtime.getRuntime();
                process = runtime.exec( new String[] { "df", directory } );
                is = process.getInputStream();
                final Logger logger = Logger.getLogger(NBUCatalogWatcher.class.getName() );
                reader = new InputStreamReader( is );
                br = new BufferedReader( reader );
        		String line = "";
        		final String DF_HEADER = "Filesystem";
        		// The first line after the df header holds the device name
        		while ( ( line = br.readLine() ) != null )
        		{
        			// Only the first non-header line is used, because the loop returns from inside
        			// it.
        			if ( line.startsWith( DF_HEADER ) )
        			{
        				continue;
        			}
                    logger.info( "mountpoint " + line );
                    String diskStr="";
                    // Text before '(' is taken when present, e.g. "/ (/dev/dsk/c0d0s0 ): ..."
                    // gives "/". Otherwise the first space-delimited field is taken, e.g.
                    // "/dev/sda1 ..." gives "/dev/sda1". A line with neither gives an empty
                    // string.
                    if(line.indexOf('(')!=-1)
                	    diskStr = line.substring( 0, line.indexOf( '(' ) );
                    else if(line.indexOf(" ")!=-1)
                	    diskStr = line.substring( 0, line.indexOf( ' ' ) );

                    mountPoint = diskStr.trim();
                    return mountPoint;
        		}
    		}
    		catch ( final IOException exception )
    		{
                final Logger logger = Logger.getLogger( NBUCatalogWatcher.class.getName() );
                logger.error( exception );
                BackupUtil.sendBackupModuleDeviceStatusTrap( "NBUCatalogWatcher.getMountPoint() IOException caught parsing mount point data" );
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
    			catch ( final IOException ioe )
    			{
    				/* We are swallowing this exception */
    			}
    			try
    			{
    				if ( reader != null )
    				{
    					reader.close();
    				}
    			}
    			catch ( final IOException ioe )
    			{
    				/* We are swallowing this exception */
    			}
    			try
    			{
    				if ( is != null )
    				{
    					is.close();
    				}
    			}
    			catch ( final IOException ioe )
    			{
    				/* We are swallowing this exception */
    			}
    			if ( process != null )
    			{
    				process.destroy();
    				try
    				{
    					process.waitFor();
    				}
    				catch ( final InterruptedException ie )
    				{
    					Thread.currentThread().interrupt();
    				}
    				// destroy was already called, so a nonzero code may mean the process was
    				// killed rather than that df failed.
    				if ( process.exitValue() != 0 )
    				{
                        final Logger logger = Logger.getLogger(NBUCatalogWatcher.class.getName());
                        logger.debug( "Process executing command: " + cmd + " terminated with exit code: " + process.exitValue() );
    				}
    			}
    		}
        }
        return null;
    }

    /**
     * The values stay Double here. processDir later converts them to Long after adding its own
     * fields.
     */
    protected static Data buildDataObject( final String mountPoint, final double totalMB, final double freeMB )
    {
        final Data data = new Data( mountPoint );
        data.addData( "FreeMB", new Double( freeMB ) );
        data.addData( "TotalMB", new Double( totalMB ) );
        return data;
    }

    public void gatherConfigInfo()
    {
        final String installDir = NBU.getNBUInstallDir();

        // Both catalog paths are built under the NetBackup install directory. They are not checked
        // for existence before processDir uses them.
        final String catDir1 = installDir + File.separator + "netbackup" + File.separator + "db";

        final String catDir2 = installDir + File.separator + "volmgr" + File.separator + "database";

        final XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor( "NBUCatalog" );
        // The document must be started before any element is written and ended only after both
        // directories are processed. The nesting is Catalog, then catalog, then zero to two dir
        // elements.
        xml.startDocument();
        final Map atts = new HashMap();
		try
		{
			atts.put("hostname", InetAddress.getLocalHost().getHostName());
		}
		catch( final UnknownHostException uhe )
		{
			// If the lookup fails the hostname attribute is omitted, but the document is still
			// written.
			m_Logger.error( "Unable to determine hostname", uhe );
            BackupUtil.sendBackupModuleDeviceStatusTrap( "NBUCatalogWatcher.gatherConfigInfo() UnknownHostException caught trying to get Hostname" );
		}
		atts.put("os",OSUtils.getOSName());
		// The time attribute is epoch milliseconds as a decimal string.
		atts.put("time",String.valueOf(System.currentTimeMillis()));
		xml.writeStartElement("Catalog",atts);
		xml.writeStartElement("catalog");
		processDir( catDir1, xml );
		processDir( catDir2, xml );
		xml.writeEndElement("catalog");
		xml.writeEndElement("Catalog");
		xml.endDocument();
    }

}
