/*
 * Picks and runs one backup-product sub-module for this agent module. The constructor reads the
 * module.<type>.backupType option and builds the matching sub-module, first checking the OS family
 * for Backup Express, ARCserve, Backup Exec and eSilo. The value "na" builds no sub-module, and
 * any other unknown value throws ConfigurationException. The start and stop methods pass through
 * to the chosen sub-module and do nothing when there is none. Active-file queries are answered
 * only when the sub-module is Tsm. getDeviceClass maps the "tsm" device type to the TSMInstance
 * class.
 */
package mod.sys.backup;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;
import com.tektools.utils.UnsupportedPlatformException;
import com.tektools.utils.os.OSUtils;

import data.sys.backup.BuModuleConstants;

import java.util.Hashtable;
import java.util.Map;

import mod.sys.backup.arcserve.ArcServe;
import mod.sys.backup.bakbone.NetVaultAgent;
import mod.sys.backup.bex.Bex;
import mod.sys.backup.buexec.Buexec;
import mod.sys.backup.commvault.CommVault;
import mod.sys.backup.esilo.ESilo;
import mod.sys.backup.legato.LegatoAgent;
import mod.sys.backup.nbu.NBU;
import mod.sys.backup.tsm.TSMInstance;
import mod.sys.backup.tsm.Tsm;

import org.apache.log4j.Logger;

public class Backup extends GenericParserModule implements BuModuleConstants
{
   private Logger m_Logger = Logger.getLogger(Backup.class.getName());
   private static final String CN = "Backup";
   private final GenericParserSubModule m_GenericParserSubModule;
   private final String m_BackupType;
   /**
    * Held for the whole of REMOTE_queryActiveFiles, so concurrent remote calls on one instance run
    * their TSM queries one at a time.
    */
   private Object m_QueryActiveFilesLock = new Object();

   public Backup() throws Exception
   {
      GenericParserSubModule result = null;
      // The key is built from this module's getType(), so each module type reads its own
      // backupType entry; if the entry is absent, construction fails with ConfigurationException.
      String opt = Module.getOption("module." + getType() + ".backupType");
      if (opt == null)
      {
         throw new ConfigurationException("No 'backupType' option specified in configuration");
      }
      // Stored before the branch runs, so getParameterSyncNode returns the raw option, including
      // "na".
      m_BackupType = opt;
      if (opt.equals("bex"))
      {
         // Backup Express is accepted on six OS families; on any other, the exception is logged
         // and rethrown, so the module fails to construct instead of running without a sub-module.
         if (OSUtils.isOSType("aix") || OSUtils.isOSType("sun") || OSUtils.isOSType("linux") || OSUtils.isOSType("tru64") || OSUtils.isOSType("win") || OSUtils.isOSType("hpux"))
         {
            result = new Bex(this, this, m_ParserMgr);
         }
         else
         {
            UnsupportedPlatformException upe = new UnsupportedPlatformException();
            m_Logger.error("Not starting Backup Express -->" + upe.getMessage());
            throw upe;
         }
      }
      else if (opt.equals("arcserve"))
      {
         if (OSUtils.isOSType("win") || OSUtils.isOSType("netware") || OSUtils.isOSType("linux"))
         {
            result = new ArcServe(this, this, m_ParserMgr);
         }
         else
         {
            UnsupportedPlatformException upe = new UnsupportedPlatformException();
            m_Logger.error("Not starting Arcserve -->" + upe.getMessage());
            throw upe;
         }
      }
      else if (opt.equals("nbu"))
      {
         result = new NBU(this, this, m_ParserMgr);
      }
      else if (opt.equals("tsm"))
      {
         // Only the TSM branch registers the sub-module as the config conversion handler and
         // initializes devices from settings.tsm.Devices; the other branches skip both steps.
         Tsm tsm = new Tsm(this, this, m_ParserMgr);
         setConfigConversionHandler(tsm);
         initDevices("settings.tsm.Devices");
         result = tsm;
      }
      else if (opt.equals("legato"))
      {
         result = new LegatoAgent(this, this, m_ParserMgr);
      }
      else if (opt.equals("buexec"))
      {
         if (OSUtils.isOSType("win") || OSUtils.isOSType("netware"))
         {
            result = new Buexec(this, this, m_ParserMgr);
         }
         else
         {
            UnsupportedPlatformException upe = new UnsupportedPlatformException();
            m_Logger.error("Not starting Backup Exec -->" + upe.getMessage());
            throw upe;
         }
      }
      else if (opt.equals("netvault"))
      {
         result = new NetVaultAgent(this, this, m_ParserMgr);
      }
      else if (opt.equals("esilo"))
      {
         if (OSUtils.isOSType("win"))
         {
            // eSilo is constructed with one fewer argument than the other sub-modules.
            result = new ESilo(this, m_ParserMgr);
         }
         else
         {
            UnsupportedPlatformException upe = new UnsupportedPlatformException();
            m_Logger.error("Not starting Esilo -->" + upe.getMessage());
            throw upe;
         }
      }
      else if (opt.equals("commvault"))
      {
         result = new CommVault(this, this, m_ParserMgr);
      }
      else if (opt.equals("na"))
      {
         // result stays null here, so m_GenericParserSubModule is null, start and stop do nothing,
         // and active-file queries return an empty map.
         m_Logger.info("Not starting Backup Monitoring. Backup Type is set to NA");
      }
      else
      {
         throw new ConfigurationException("Backup type '" + opt + "' specified in configuration invalid");
      }
      // The final field is assigned once, after the branch has run; the error branches throw
      // before reaching this point.
      m_GenericParserSubModule = result;
   }

   public String getParameterSyncNode()
   {
      return m_BackupType;
   }

   /**
    * Starts the configured GenericParserSubModule, if any.
    */
   public void startGenericParserModule()
   {
      if (m_GenericParserSubModule != null)
         m_GenericParserSubModule.startSubModule();
   }

   /**
    * Stops the configured GenericParserSubModule, if any.
    */
   public void stopGenericParserModule()
   {
      if (m_GenericParserSubModule != null)
         m_GenericParserSubModule.stopSubModule();
   }

   /**
    * Returns a new Hashtable that Tsm.queryActiveFiles fills for nodeName; for any other
    * sub-module, or none, the map comes back empty, not null.
    */
   public Map REMOTE_queryActiveFiles(String nodeName) throws Exception
   {
      // to query active files on the target node name
      Map activeFilesMap = new Hashtable();
      synchronized (m_QueryActiveFilesLock)
      {
         // instanceof is false for null, so the "na" case also takes the ignore branch.
         if (m_GenericParserSubModule instanceof Tsm)
         {
            m_Logger.error("BackupA call was made to REMOTE_queryActiveFiles, nodeName -> " + nodeName);
            ((Tsm) m_GenericParserSubModule).queryActiveFiles(activeFilesMap, nodeName);
         }
         else
         {
            m_Logger.error("BackupA call was made to REMOTE_queryActiveFiles, for a non-TSM backup instance, will ignore.");

         }
      }
      return activeFilesMap;
   }
   
   protected String getDeviceClass(String type)
   {
      if (type == null)
         return null;

      // The match ignores case, so "TSM" and "tsm" both yield TSMInstance's class name; null or
      // any other type returns null.
      if (type.equalsIgnoreCase("tsm"))
      {
         return TSMInstance.class.getName();
      }
      return null;
   }
}
