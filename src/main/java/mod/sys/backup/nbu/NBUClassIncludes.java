/*
 * For each policy name in the set given at construction, runs an include-listing command and
 * writes one ClassInclude element per policy into a single ClassIncludes XML document.
 * gatherClassIncludesInfo opens the document and root, calls processClass for each name in turn
 * and then closes both. processClass picks the command, collects lines beginning "INCLUDE " and
 * passes its lists to buildXML. The chosen command is kept in the CMD field between calls.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class NBUClassIncludes implements NBUConstants,
    NBUXMLFileNames {

  private Logger m_Logger = Logger.getLogger(NBUClassIncludes.class.getName());

  private Set    m_Classes = null;
  private String CMD       = null;
  public static final String CMD2 = "bpclexclude ";

  // Constructor
  public NBUClassIncludes(Set classes) {
    // The set is stored by reference and must be non-null before gatherClassIncludesInfo iterates
    // it.
    m_Classes = classes;
  }

  public void gatherClassIncludesInfo() {

    // The root element is always written; an empty policy set yields an empty ClassIncludes root.
    XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor("NBUClassIncludes");
    xml.startDocument();
    Map atts = new HashMap();
    try {
      atts.put("hostname", InetAddress.getLocalHost().getHostName());
    } catch (UnknownHostException uhe) {
      m_Logger.error("Unable to determine hostname", uhe);
      BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClassInclude UnknownHostException caught");
    }
    atts.put("os", OSUtils.getOSName());
    atts.put("time", String.valueOf(System.currentTimeMillis()));
    xml.writeStartElement("ClassIncludes", atts);

    Iterator iter = m_Classes.iterator();
    while (iter.hasNext()) {
      String bpClass = (String) iter.next();

      processClass(bpClass, xml);
    }

    xml.writeEndElement("ClassIncludes");
    xml.endDocument();
  }

  private void processClass(String bpClass, XmlPersistor xml) {

    List includes     = new ArrayList();
    List excludes     = new ArrayList();
    Process df = null;
    InputStream is = null;
    Reader reader = null;
    BufferedReader br = null;
    String line     = null;
    String nbuBinDir = null;

    try {
      nbuBinDir = NBU.getNBUBinDir();
      // The command name depends on which binary exists, checking the .exe forms first. If none is
      // found, CMD keeps the value from an earlier call.
      if (new File(nbuBinDir + File.separator + "bpclinclude.exe").exists()) {
            CMD = "bpclinclude ";
        } else if (new File(nbuBinDir + File.separator + "bpplinclude.exe").exists()) {
            CMD = "bpplinclude ";
        } else if (new File(nbuBinDir + File.separator + "bpclinclude").exists()) {
            CMD = "bpclinclude ";
        } else if (new File(nbuBinDir + File.separator + "bpplinclude").exists()) {
            CMD = "bpplinclude ";
        }
      df = Runtime.getRuntime().exec(NBUUtil.commandLine(nbuBinDir, CMD + bpClass + " -l"));
      is = df.getInputStream();
      reader = new InputStreamReader(is);
      br = new BufferedReader(reader);

      while ( (line = br.readLine()) != null) {
	if (line.startsWith("INCLUDE ")) {
	  // "INCLUDE " is 8 characters, so the rest of the line is taken and trimmed; for example
	  // "INCLUDE  /home " gives "/home".
	  String include = line.substring(8);
	  include = include.trim();
	  includes.add(include);
	}
      }

      // Check to see if any includes found for this class
      if (includes.size() == 0) {
	// The placeholder gives the policy at least one include field when the command succeeded but
	// listed nothing. After a caught failure the list may stay empty.
	m_Logger.info("No Includes reported by NetBackup for this Policy. Include set to TT_NONE");
	includes.add("TT_NONE");
      }
    } catch (NoSuchElementException nsee) {
      m_Logger.info("Line parsing when error occurred: " + line);
      m_Logger.error(nsee);
      BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClassIncludes NoSuchElementException caught");
    } catch (IOException ioe) {
      m_Logger.error(ioe);
      BackupUtil.sendBackupModuleDeviceStatusTrap("NBUClassIncludes IOException caught");
    } finally {
      try {
	if ( br != null ) br.close();
      } catch (IOException ioe) {
      }
      try {
	if ( reader != null ) reader.close();
      } catch (IOException ioe) {
      }
      try {
	if ( is != null ) is.close();
      } catch (IOException ioe) {
      }
      if ( df != null ) {
	df.destroy();
	try {
	  df.waitFor();
	} catch (InterruptedException ie) {
	  Thread.currentThread().interrupt();
	}
	if ( df.exitValue() != 0 ) {
	  m_Logger.debug("Process executing command: " + nbuBinDir + File.separator + CMD + bpClass + " -l" +
			 " terminated with exit code: " + df.exitValue());
	}
      }
    }

    // We dont use seperate exclusions
    if (excludes.size() == 0) {
      // The single empty entry is filtered out by buildXML, so this path never emits an exclude
      // Field.
      excludes.add("");
    }

    // Runs even after a caught failure, using whatever includes were collected.
    buildXML(bpClass, includes, excludes, xml);
  }

  /**
   * Writes the class field first, then one Field per non-empty include and then per non-empty
   * exclude, all inside a ClassInclude element. The caller must already have opened the
   * ClassIncludes root.
   */
  protected void buildXML(String bpClass, List includes, List excludes, XmlPersistor xml) {
      xml.writeStartElement("ClassInclude");
      Map classAtts = new HashMap();
      classAtts.put("name", "class");
      classAtts.put("value", bpClass);
      xml.writeStartElement("Field", classAtts);
      xml.writeEndElement("Field");
      Iterator iter = includes.iterator();
      while (iter.hasNext()) {
          String include=(String)iter.next();
          if (!include.equals("")) {
              Map includeAtts = new HashMap();
              includeAtts.put("name", "include");
              includeAtts.put("value", include);
              xml.writeStartElement("Field", includeAtts);
              xml.writeEndElement("Field");
          }
      }
      iter = null;
      iter = excludes.iterator();
      while (iter.hasNext()) {
          String exclude=(String)iter.next();
          if (!exclude.equals("")) {
              Map excludeAtts = new HashMap();
              excludeAtts.put("name", "exclude");
              excludeAtts.put("value", exclude);
              xml.writeStartElement("Field", excludeAtts);
              xml.writeEndElement("Field");
          }
      }
      iter = null;
      xml.writeEndElement("ClassInclude");
  }

}
