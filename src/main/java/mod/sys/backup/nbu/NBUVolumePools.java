/*
 * Runs the NetBackup volume manager command vmpool -listall, parses its text output pool by pool,
 * and writes each pool into the volume pools XML document. Each pool becomes a pool element inside
 * pools and VolPools, with six Field children: num, pool, descr, host, user and group. Labelled
 * lines fill per-pool variables, and a separator line or the end of output flushes them as one
 * pool. While writing, the method also fills a pool number to name map that getMap exposes, so
 * gatherVolumePoolsInfo must run before getMap returns anything useful.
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
import java.util.Map;
import java.util.NoSuchElementException;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class NBUVolumePools implements NBUConstants, NBUXMLFileNames
{

	private Logger m_Logger = Logger.getLogger(NBUVolumePools.class.getName());
    /**
     * Not run as is; NBUUtil.commandLine builds the full command from the volume manager bin
     * directory and this string.
     */
    public static final String CMD = "vmpool -listall";
    /**
     * Pool number to pool name, both as trimmed strings. A repeated pool number overwrites the
     * earlier name, and a pool with no number line is stored under a null key.
     */
    private Map volNumToName = new HashMap();
   
    /**
     * Writes the document opening and the host, OS and time attributes, then reads the command
     * output to its end. Streams and the process are closed before the elements and the document
     * are closed. Read failures are logged and trapped, not thrown, so callers always get a closed
     * document.
     */
    public void gatherVolumePoolsInfo()
    {
        XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor(NBU_VOLUME_POOLS_XML_FILE);
        xml.startDocument();

        Map atts = new HashMap();
        try
        {
            // If the lookup fails, the hostname attribute is simply absent; a trap is sent and the
            // rest of the document is still written.
            atts.put("hostname",InetAddress.getLocalHost().getHostName());
        }
        catch (UnknownHostException uhe)
        {
        	m_Logger.error("Unable to determine hostname",uhe);
        	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUVolumePools UnknownHostException caught");
        }
        atts.put("os",OSUtils.getOSName());
        // Milliseconds since the epoch at the start of gathering, not when the command finishes.
        atts.put("time", String.valueOf(System.currentTimeMillis()));

        xml.writeStartElement("VolPools", atts);

        xml.writeStartElement("pools");

        Process df = null;
        InputStream is = null;
        Reader reader = null;
        BufferedReader br = null;
        String line = null;
        try
        {
            String nbuBinDir = NBU.getNBUVMBinDir();
            df = Runtime.getRuntime().exec( NBUUtil.commandLine(nbuBinDir, CMD) );
            is = df.getInputStream();
            reader = new InputStreamReader(is);
            br = new BufferedReader(reader);
            
            // first check to see if we have any data (any lines that start with =====)
            // get:
            // 	pool number: 0
     		// 	pool name  : NetBackup
     		// 	description:
     		// 	pool host: -none-
     		// 	pool user: -none-
     		// 	pool group: -none-

            boolean hasData = false;
            String poolNum=null;
            String poolName=null;
            String poolDesc=null;
            String poolHost=null;
            String poolUser=null;
            String poolGroup=null;
            // A pool is written when the next ===== line arrives or the output ends, so output
            // must start each pool with that separator.
            do
            {
            	// At end of output readLine returns null; that null takes the separator branch
            	// below, so the last pool is flushed before the loop exits.
            	line = br.readLine();
            	// check if we have a new pool
            	if (line == null || line.startsWith("====="))
            	{
            		// A separator with no fields since the previous flush writes nothing. This
            		// covers the leading ===== line and runs of consecutive separators.
            		if (hasData)
            		{
            			// write out previous pool, provide defaults if values null
            			this.volNumToName.put(poolNum,poolName);
		            	xml.writeStartElement("pool");

		            	// num, pool and descr are written exactly as read, so a missing line
		            	// passes null as the value; only host, user and group get an N/A default
		            	// below.
		            	Map poolNumAtts = new HashMap();
		            	poolNumAtts.put("name","num");
		            	poolNumAtts.put("value",poolNum);
		            	xml.writeStartElement("Field",poolNumAtts);
		            	xml.writeEndElement("Field");
		            	
		            	Map poolNameAtts = new HashMap();
		            	poolNameAtts.put("name","pool");
		            	poolNameAtts.put("value",poolName);
		            	xml.writeStartElement("Field",poolNameAtts);
		            	xml.writeEndElement("Field");
		            	
		            	Map poolDescAtts = new HashMap();
		            	poolDescAtts.put("name","descr");
		            	poolDescAtts.put("value",poolDesc);
		            	xml.writeStartElement("Field",poolDescAtts);
		            	xml.writeEndElement("Field");
		            	
		            	Map poolHstAtts = new HashMap();
		            	poolHstAtts.put("name","host");
		            	if (poolHost == null)
		            		poolHost = "N/A";
		            	poolHstAtts.put("value",poolHost);
		            	xml.writeStartElement("Field",poolHstAtts);
		            	xml.writeEndElement("Field");
		            	
		            	Map poolUserAtts = new HashMap();
		            	poolUserAtts.put("name","user");
		            	if (poolUser == null)
		            		poolUser = "N/A";
		            	poolUserAtts.put("value",poolUser);
		            	xml.writeStartElement("Field",poolUserAtts);
		            	xml.writeEndElement("Field");

		            	Map poolGrpAtts = new HashMap();
		            	poolGrpAtts.put("name","group");
		            	if (poolGroup == null)
		            		poolGroup = "N/A";
		            	poolGrpAtts.put("value",poolGroup);
		            	xml.writeStartElement("Field",poolGrpAtts);
		            	xml.writeEndElement("Field");

		            	xml.writeEndElement("pool");

        			   
            			// then reset out variables for next pool
            			hasData = false;
            			// Reset so a field absent from the next pool does not inherit this pool's
            			// value.
            			poolNum=null;
            			poolName=null;
            			poolDesc=null;
            			poolHost=null;
            			poolUser=null;
            			poolGroup=null;
            			
            		}	
            	}
            	
            	else if (line.startsWith("pool number:"))
            	{
            		// "pool number:" is 12 characters, so index 13 also skips the one character
            		// expected after the colon. For example, "pool number: 0" gives "0".
            		poolNum = line.substring(13);
            		poolNum = trim(poolNum);
            		hasData = true;
            	}
            	else if (line.matches("pool name\\s*:.*"))
            	{
            		// A line such as "pool name  : NetBackup" is accepted; the value starts after
            		// the colon.
            		poolName = line.substring(line.indexOf(':') + 1);
            		poolName = trim(poolName);
            		hasData = true;
            	}
            	else if (line.startsWith("description:"))
            	{
            		// "description:" is 12 characters, so the value starts right after the colon
            		// and trim removes the leading spaces.
            		poolDesc = line.substring(12);
            		poolDesc = trim(poolDesc);
            		hasData = true;
            	}
            	else if (line.startsWith("pool host:"))
            	{
            		// "pool host:" is 10 characters; index 11 skips the colon and one following
            		// character. For example, "pool host: -none-" gives "-none-".
            		poolHost = line.substring(11);
            		poolHost = trim(poolHost);
            		hasData = true;
            	}
            	else if (line.startsWith("pool user:"))
            	{
            		// Same offset as the host line, because "pool user:" is also 10 characters.
            		poolUser = line.substring(11);
            		poolUser = trim(poolUser);
            		hasData = true;
            	}
            	else if (line.startsWith("pool group:"))
            	{
            		// group
            		poolGroup = line.substring(12);
            		// "pool group:" is 11 characters, so the substring at index 12 skips the colon
            		// and one character.
            		poolGroup = trim(poolGroup);
            		hasData = true;
            	}

            	} while (line != null); // End while

            }
            catch (NoSuchElementException nsee)
            {
            	// Logs the line that was being parsed at the moment of failure, which is null if
            	// the output had already ended.
            	this.m_Logger.info("Line parsing when error occurred: " + line);
            	m_Logger.error(nsee);
            	BackupUtil.sendBackupModuleDeviceStatusTrap("NBUVolumePools NoSuchElementException caught");
            }
            catch (IOException ioe)
            {
                // On a read failure the pools, VolPools and document elements are still closed
                // below.
                m_Logger.error(ioe);
                BackupUtil.sendBackupModuleDeviceStatusTrap("NBUVolumePools IOException caught");
                
            }
            finally
            {

                // Each close has its own try so that a failure on one stream does not skip closing
                // the others or destroying the process.
                try
                {
                    if (br != null)
                        br.close();
                }
                catch (IOException ioe)
                {
                    // do nothing
                }

                try
                {
                    if (reader != null)
                        reader.close();
                }
                catch (IOException ioe)
                {
                    // do nothing
                }

                try
                {
                    if ( is != null )
                        is.close();
                }
                catch (IOException ioe)
                {
                    // do nothing
                }

                // The process is destroyed whether the output was read fully or not.
                if (df != null)
                    df.destroy();
            }

            // Reached after a normal read and after a NoSuchElementException or IOException, so the
            // document is closed in all cases.
            xml.writeEndElement("pools");

            // Closed in reverse order of opening: pools, then VolPools, then the document.
            xml.writeEndElement("VolPools");

            xml.endDocument();

        }

    /**
     * Returns s with only leading ' ' characters removed; the loop is what changes the result, so
     * trailing whitespace and tabs stay. For example, "  NetBackup " becomes "NetBackup ". A null
     * s throws NullPointerException.
     */
    public String trim(String s)
    {
    	s.trim();
    	int loc = 0;
    	// skip leading spaces
    	while (loc < s.length() && s.charAt(loc)==' ')
    	{
    		loc++;
    	}
    	return s.substring(loc);
    }
    /**
     * Returns the live map field itself, so later gathers on this instance change what callers
     * already hold.
     */
    public Map getMap()
    {
    	return this.volNumToName;
    }
    
}
