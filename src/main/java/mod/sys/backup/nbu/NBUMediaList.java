/*
 * Runs the NetBackup bpmedialist -l command and turns each media line of its output into XML
 * written through a persistor. gatherMediaListInfo owns the document. It opens the document,
 * writes a medialist element tagged with host, OS and time, then a medias element, and passes each
 * non-blank output line to processMedia. processMedia reads the line's whitespace-separated tokens
 * in a fixed order and writes one media element of name/value Field children. It uses the pool map
 * given at construction to turn pool ids into names. Parse and I/O failures are logged and
 * reported by trap, and the wrapper elements and the document are closed in every case.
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
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * Class for handling the media list portion of the Real Time Monitor, this 
 *  portion will output media stats for each media known to the NetBackup server
 */
public class NBUMediaList implements NBUConstants, NBUXMLFileNames
{
    /** Debug Logger */
    private Logger m_Logger = Logger.getLogger(NBUMediaList.class.getName());

    /**
     * Run from the NetBackup bin directory through NBUUtil.commandLine; processMedia treats each
     * line of its output as one media.
     */
    public static final String CMD = "bpmedialist -l";
    
    /**
     * Maps pool ids to pool names for the pool Field; the constructor stores the caller's map
     * itself, so later changes to it show up in lookups.
     */
    private Map m_PoolMap;
    
    
    /**
     * Constructs a media list parser.
     *
     * @param poolMap Map of pool ids (String) to pool names (String).
     */
    public NBUMediaList(Map poolMap)
    {
        m_PoolMap = poolMap;
        
    } // eom
    
    
    /**
     * Runs the mediaList tool to gather info about the media known to
     *  the NetBackup server
     */    
    public void gatherMediaListInfo()
    {
        // Each call writes one complete document, from startDocument through endDocument.
        XmlPersistor xml  = Module.getPersistorProvider().getXmlPersistor("NBUMedia");
        
        // The document and its wrapper elements are opened before the command runs; they are
        // closed below even when the command fails.
        xml.startDocument();
        
        Map atts = new HashMap();
        try
        {
            // If the local host name can't be resolved, the hostname attribute is left out and the
            // document is still written.
            atts.put("hostname", InetAddress.getLocalHost().getHostName());
        }
        catch (UnknownHostException uhe)
        {
            m_Logger.error("Unable to determine hostname", uhe);
            BackupUtil.sendBackupModuleDeviceStatusTrap("NBUMediaList UnknownHostException caught trying to get hostname");
        }
        atts.put("os", OSUtils.getOSName());
        // Wall-clock milliseconds since the epoch, taken before the command runs.
        atts.put("time", String.valueOf(System.currentTimeMillis()));
        
        xml.writeStartElement("medialist", atts);
        xml.writeStartElement("medias");
        
        Process df = null;
        InputStream is = null;
        Reader reader = null;
        BufferedReader br = null;
        
        String line = null;
        try
        {
          /*
           * Execute command.
           */
          String nbuBinDir = NBU.getNBUBinDir();
        
            // Only the process's standard output is read below; an exec failure goes to the
            // IOException handler with no media elements written.
            df = Runtime.getRuntime().exec(NBUUtil.commandLine(nbuBinDir, CMD));

            is     = df.getInputStream();
            reader = new InputStreamReader(is);
            br     = new BufferedReader(reader);

            while((line = br.readLine()) != null)
            {
              try
              {
                // A blank line holds no media; an empty media element would have no mid.
                if (line.trim().length() > 0)
                  processMedia(line, xml);
              }
              catch(NoSuchElementException nsee)
              {
                // Close the media element left open by the short line and go on with the next line.
                xml.writeEndElement("media");
                // The raw line is logged so its token count can be checked against the 20 tokens
                // processMedia needs.
                m_Logger.info("Line parsing when error occurred: " + line);
                m_Logger.error(nsee);
                
                BackupUtil.sendBackupModuleDeviceStatusTrap("NBUMediaList NoSuchElementException caught");
              }
            }
        }
        catch(NoSuchElementException nsee)
        {
          // A line with too few tokens is handled in the loop above; the document is still closed
          // below.
          m_Logger.info("Line parsing when error occurred: " + line);
          m_Logger.error(nsee);
              
          BackupUtil.sendBackupModuleDeviceStatusTrap("NBUMediaList NoSuchElementException caught");
        }
        catch(IOException ioe)
        {
          // An IOException from exec or readLine ends the reading; media elements already written
          // stay in the document.
          m_Logger.error(ioe);
                                
          BackupUtil.sendBackupModuleDeviceStatusTrap("NBUMediaList IOException caught");
          // On an I/O failure the closing elements and endDocument() are still written below.
        }
        finally
        {
            // The reader, its wrapper and the stream are closed in reverse order of opening, each
            // in its own try, so a failing close does not skip the rest; close errors are ignored.
            try
            {
                if(br != null)
                    br.close();
            }
            catch(IOException ioe)
            {
            }
            
            try
            {
                if(reader != null)
                    reader.close();
            }
            catch(IOException ioe)
            {
            }
            
            try
            {
                if(is != null)
                    is.close();
            }
            catch(IOException ioe)
            {
            }
            
            // destroy runs after the streams are closed and ends the process if it is still
            // running.
            if(df != null)
                df.destroy();
        }
        
        xml.writeEndElement("medias");
        xml.writeEndElement("medialist");
        
        xml.endDocument();
    } // eom
        
    
    /**
     * Writes one media element whose Field children follow the fixed token order of a bpmedialist
     * -l line. Missing tokens throw NoSuchElementException, leaving this media element for the caller to close.
     */
    private void processMedia(String line, XmlPersistor xml)
    {
        xml.writeStartElement("media");
        
        // StringTokenizer splits on whitespace and drops empty tokens, so runs of spaces act as
        // one separator, but a value holding a space would shift every later field by one.
        StringTokenizer st = new StringTokenizer(line);
        
        Map mediaIdAtts = new HashMap();
        mediaIdAtts.put("name", "mid");
        // mid is the first token; a line that passed the caller's trim check always has at least
        // this one.
        mediaIdAtts.put("value", st.nextToken());
        xml.writeStartElement("Field", mediaIdAtts);
        xml.writeEndElement("Field");
        
        
        String partnerId = st.nextToken();
        // The literal *NULL* marks media with no partner and is written as N/A.
        if(partnerId.equals("*NULL*"))
            partnerId = "N/A";
        
        Map partnerIdAtts = new HashMap();
        partnerIdAtts.put("name", "pid");
        partnerIdAtts.put("value", partnerId);
        xml.writeStartElement("Field", partnerIdAtts);
        xml.writeEndElement("Field");
        
        
        Map versionAtts = new HashMap();
        versionAtts.put("name", "ver");
        versionAtts.put("value",  st.nextToken());
        xml.writeStartElement("Field", versionAtts);
        xml.writeEndElement("Field");
        
        
        // Density codes with no entry in NBUDensityTypes give null and are written as N/A.
        String density = NBUDensityTypes.getDensityType(st.nextToken());
        if (density == null)
          density = "N/A";
        
        Map densityAtts = new HashMap();
        densityAtts.put("name", "density");
        densityAtts.put("value", density);
        xml.writeStartElement("Field", densityAtts);
        xml.writeEndElement("Field");
        
        
        // The alloc, lw, exp and lr tokens (fifth to eighth) are each converted with
        // NBUUtil.convertTime and written as decimal longs.
        long allocTime = NBUUtil.convertTime(st.nextToken());
        
        Map timeAllocAtts = new HashMap();
        timeAllocAtts.put("name", "alloc");
        timeAllocAtts.put("value", String.valueOf(allocTime));
        xml.writeStartElement("Field", timeAllocAtts);
        xml.writeEndElement("Field");
        
        
        long lwTime = NBUUtil.convertTime(st.nextToken());
        
        Map lwTimeAtts = new HashMap();
        lwTimeAtts.put("name", "lw");
        lwTimeAtts.put("value", String.valueOf(lwTime));
        xml.writeStartElement("Field", lwTimeAtts);
        xml.writeEndElement("Field");
        
        
        long expTime = NBUUtil.convertTime(st.nextToken());
        
        Map expTimeAtts = new HashMap();
        expTimeAtts.put("name", "exp");
        expTimeAtts.put("value", String.valueOf(expTime));
        xml.writeStartElement("Field", expTimeAtts);
        xml.writeEndElement("Field");
        
        
        long lrTime = NBUUtil.convertTime(st.nextToken());
        
        Map lrTimeAtts = new HashMap();
        lrTimeAtts.put("name", "lr");
        lrTimeAtts.put("value", String.valueOf(lrTime));
        xml.writeStartElement("Field", lrTimeAtts);
        xml.writeEndElement("Field");
        
        
        // The ninth token is divided by 1024 with integer division, so 2048000 becomes 2000 and
        // 1500 becomes 1. A non-numeric token leaves the mb Field out but is still consumed,
        // keeping later tokens aligned.
        try
        {
            String tmp = st.nextToken();
            long l = Long.parseLong(tmp);
                     
            Map mbAtts = new HashMap();
            mbAtts.put("name", "mb");
            mbAtts.put("value", String.valueOf(l / 1024));
            xml.writeStartElement("Field", mbAtts);
            xml.writeEndElement("Field");
        }
        catch (NumberFormatException nfe)
        {
        }

        
        // ni, unexp and ret are tokens ten to twelve, copied unchanged.
        Map nimagesAtts = new HashMap();
        nimagesAtts.put("name", "ni");
        nimagesAtts.put("value", st.nextToken());
        xml.writeStartElement("Field", nimagesAtts);
        xml.writeEndElement("Field");
        
        
        Map unexpImagesAtts = new HashMap();
        unexpImagesAtts.put("name", "unexp");
        unexpImagesAtts.put("value", st.nextToken());
        xml.writeStartElement("Field", unexpImagesAtts);
        xml.writeEndElement("Field");
        
        
        Map retLevelAtts = new HashMap();
        retLevelAtts.put("name", "ret");
        retLevelAtts.put("value", st.nextToken());
        xml.writeStartElement("Field", retLevelAtts);
        xml.writeEndElement("Field");
        
        
        // Token thirteen is a pool id; an id missing from the map, or mapped to the text null, is
        // written as N/A.
        String volName = (String)m_PoolMap.get(st.nextToken());
        if(volName == null || volName.equals("null"))
            volName = "N/A";
        
        Map volNameAtts = new HashMap();
        volNameAtts.put("name", "pool");
        volNameAtts.put("value", volName);
        xml.writeStartElement("Field", volNameAtts);
        xml.writeEndElement("Field");
        
        
        Map noRestoresAtts = new HashMap();
        noRestoresAtts.put("name", "res");
        noRestoresAtts.put("value", st.nextToken());
        xml.writeStartElement("Field", noRestoresAtts);
        xml.writeEndElement("Field");
        
        
        String status = st.nextToken();
        // The status Field holds the NBUMediaStatus text built from token fifteen, not the raw
        // token.
        NBUMediaStatus ms = new NBUMediaStatus(status);

        Map statusAtts = new HashMap();
        statusAtts.put("name", "status");
        statusAtts.put("value", ms.toString());
        xml.writeStartElement("Field", statusAtts);
        xml.writeEndElement("Field");
        
                
        // hsize, ssize and loffset are tokens sixteen to eighteen, copied as read.
        Map hSizeAtts = new HashMap();
        hSizeAtts.put("name", "hsize");
        hSizeAtts.put("value", st.nextToken());
        xml.writeStartElement("Field", hSizeAtts);
        xml.writeEndElement("Field");
        
        
        Map sSizeAtts = new HashMap();
        sSizeAtts.put("name", "ssize");
        sSizeAtts.put("value", st.nextToken());
        xml.writeStartElement("Field", sSizeAtts);
        xml.writeEndElement("Field");
        
        
        Map lOffsetAtts = new HashMap();
        lOffsetAtts.put("name", "loffset");
        lOffsetAtts.put("value", st.nextToken());
        xml.writeStartElement("Field", lOffsetAtts);
        xml.writeEndElement("Field");
        
        
        /*
         * Skip an unused field
         */
        st.nextToken();
        
        
        // After the skipped nineteenth token, psize is token twenty, so a line needs at least 20
        // tokens. A shorter line throws NoSuchElementException after the Fields before the missing
        // token have been written.
        Map pSizeAtts = new HashMap();
        pSizeAtts.put("name", "psize");
        pSizeAtts.put("value", st.nextToken());
        xml.writeStartElement("Field", pSizeAtts);
        xml.writeEndElement("Field");
                
        
        // Tokens past the twentieth are ignored.
        xml.writeEndElement("media");
    } // eom
    
    
    
} // eoc
