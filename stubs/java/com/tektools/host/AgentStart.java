// Stand-in for the host program that loads the agent module (not the product's code): reads an options file,
// sets up the static module context, constructs the module, starts it on its own thread and stops it at shutdown.
//   java -cp ... com.tektools.host.AgentStart <options file>
// Options file: key=value lines ('#' starts a comment; a key may repeat). Host keys: module.class (default
// mod.sys.backup.Backup), module.type (default backup), module.path (default the options file's folder),
// module.dataDirectory (default <module.path>/data).
package com.tektools.host;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.kernel.trap.TrapProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AgentStart
{
   private static final Logger m_Logger = Logger.getLogger(AgentStart.class);

   public static void main(String[] args) throws Exception
   {
      if (args.length != 1)
      {
         System.err.println("usage: AgentStart <options file>");
         System.exit(2);
      }
      if (!Logger.getRootLogger().getAllAppenders().hasMoreElements())
      {
         BasicConfigurator.configure();
         Logger.getRootLogger().setLevel(Level.INFO);
      }
      final GenericParserModule module = load(new File(args[0]));
      final CountDownLatch stopped = new CountDownLatch(1);
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
         m_Logger.info("Stopping module " + Module.getType());
         module.stopGenericParserModule();
         m_Logger.info("Module " + Module.getType() + " stopped");
         stopped.countDown();
      }));
      Thread t = new Thread(module::startGenericParserModule, "module-" + Module.getType());
      t.start();
      m_Logger.info("Module " + Module.getType() + " started");
      stopped.await();
   }

   /** Sets up the module context from the options file and constructs the module. */
   public static GenericParserModule load(File optionsFile) throws Exception
   {
      Map<String, List<String>> options = readOptions(optionsFile);
      String type = value(options, "module.type", "backup");
      File path = new File(value(options, "module.path", optionsFile.getAbsoluteFile().getParent()));
      File data = new File(value(options, "module.dataDirectory", new File(path, "data").getPath()));
      Module.setContext(type, path, options, new PersistorProvider(data), new TrapProvider());
      // the JDBC drivers of the class path register before the module loads one by name: the SQL Server
      // stand-in comes ahead of jTDS
      DriverManager.getDrivers();
      String className = value(options, "module.class", "mod.sys.backup.Backup");
      try
      {
         return (GenericParserModule) Class.forName(className).getDeclaredConstructor().newInstance();
      }
      catch (InvocationTargetException e)
      {
         throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
      }
   }

   public static Map<String, List<String>> readOptions(File f) throws IOException
   {
      Map<String, List<String>> options = new LinkedHashMap<String, List<String>>();
      try (BufferedReader r = new BufferedReader(new FileReader(f)))
      {
         String line;
         while ((line = r.readLine()) != null)
         {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq <= 0)
               continue;
            options.computeIfAbsent(line.substring(0, eq).trim(), k -> new ArrayList<String>()).add(line.substring(eq + 1).trim());
         }
      }
      return options;
   }

   private static String value(Map<String, List<String>> options, String key, String dflt)
   {
      List<String> v = options.get(key);
      return v == null ? dflt : v.get(v.size() - 1);
   }
}
