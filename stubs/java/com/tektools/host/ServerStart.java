// Stand-in for the platform's server (not the product's code): hands each archive of an agent's data directory
// to the archive processor, in the order isLicensed, preamble, process (content handler or insertToDB), postamble.
//   java -cp ... com.tektools.host.ServerStart <archive directory> <device id> <host>
// The database connection comes from the system properties db.url, db.user and db.password.
package com.tektools.host;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.ArchiveProcessor;
import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.kernel.trap.TrapProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ServerStart
{
   private static final Logger m_Logger = Logger.getLogger(ServerStart.class);

   public static void main(String[] args) throws Exception
   {
      if (args.length != 3)
      {
         System.err.println("usage: ServerStart <archive directory> <device id> <host>");
         System.exit(2);
      }
      if (!Logger.getRootLogger().getAllAppenders().hasMoreElements())
      {
         BasicConfigurator.configure();
         Logger.getRootLogger().setLevel(Level.INFO);
      }
      // The server side sends traps too (failed clients): they are logged like the agent's.
      Module.setContext("backup", new File(args[0]), new HashMap<String, List<String>>(), null, new TrapProvider());
      ArchiveProcessor processor = (ArchiveProcessor) Class.forName("parse.sys.backup.BackupArchiveProcessor")
            .getDeclaredConstructor().newInstance();
      List<File> archives = archives(new File(args[0]));
      m_Logger.info(archives.size() + " archive(s) in " + args[0]);
      for (File f : archives)
         process(processor, new ArchiveCollectible(f, Integer.parseInt(args[1]), args[2]));
   }

   /** The archives of the directory, oldest first. */
   public static List<File> archives(File dir)
   {
      List<File> result = new ArrayList<File>();
      File[] files = dir.listFiles();
      if (files != null)
         for (File f : files)
            if (PersistorProvider.archiveName(f.getName()) != null)
               result.add(f);
      result.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
      return result;
   }

   public static void process(ArchiveProcessor processor, ArchiveCollectible c)
   {
      if (!processor.isLicensed(c, null))
      {
         m_Logger.warn("Archive " + c.getFile().getName() + " (" + c.getArchiveName() + ", data type " + c.getDataType()
               + ") refused: not licensed");
         return;
      }
      try
      {
         processor.preamble(c);
         processor.process(c, c.getFile());
         processor.postamble(c);
      }
      catch (Exception e)
      {
         m_Logger.error("Archive " + c.getFile().getName(), e);
      }
   }
}
