// Stand-in for the agent platform: runs an operating system command to its end, handing each line of its
// output to parseStdin (and of its error output to parseStderr when asked to read it).
package com.tektools.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExternalCommand
{
   /** Prefix of an environment entry whose value is put before the current value of the variable. */
   public static final String PATH_SEPARATOR_PREFIX = "@path.separator@";

   private static final Logger m_Logger = Logger.getLogger(ExternalCommand.class);

   private String m_Command;
   private String[] m_Params;
   private final String[] m_Envs;
   private boolean m_DetailHidden;
   private boolean m_ReadStderr;
   private boolean m_CloseStdoutImmediately;
   private static boolean s_ProcessSupportLoaded;

   public ExternalCommand(String command, String[] params)
   {
      this(command, params, null);
   }

   public ExternalCommand(String command, String[] params, String[] envs)
   {
      m_Command = command;
      m_Params = params;
      m_Envs = envs;
   }

   protected void parseStdin(String line)
   {
   }

   protected void parseStderr(String line)
   {
   }

   public void setCommand(String command)
   {
      m_Command = command;
   }

   public void setCommandParams(String[] params)
   {
      m_Params = params;
   }

   /** Hides the arguments from the log, for instance when they hold a password. */
   public void setDetailHidden(boolean hidden)
   {
      m_DetailHidden = hidden;
   }

   public void setReadStderr(boolean read)
   {
      m_ReadStderr = read;
   }

   /** The output is not read: the command's output stream is closed at once and its end awaited. */
   public void setCloseStdoutImmediately(boolean close)
   {
      m_CloseStdoutImmediately = close;
   }

   public void startExec() throws IOException
   {
      startExec(m_Command);
   }

   /** Runs the command and returns when it has ended and all of its output is handled. */
   public void startExec(String name) throws IOException
   {
      List<String> argv = commandLine(m_Command, m_Params);
      m_Logger.debug(name + ": running " + (m_DetailHidden ? argv.get(0) : argv.toString()));
      ProcessBuilder pb = new ProcessBuilder(argv);
      applyEnvironment(pb.environment(), m_Envs);
      final Process p = start(pb, !m_ReadStderr);
      p.getOutputStream().close();
      Thread err = null;
      if (m_ReadStderr)
      {
         err = new Thread(() -> readLines(p.getErrorStream(), true), name + "-stderr");
         err.start();
      }
      if (m_CloseStdoutImmediately)
         p.getInputStream().close();
      else
         readLines(p.getInputStream(), false);
      try
      {
         if (err != null)
            err.join();
         int rc = p.waitFor();
         m_Logger.debug(name + ": ended with " + rc);
      }
      catch (InterruptedException e)
      {
         p.destroy();
         Thread.currentThread().interrupt();
      }
   }

   /**
    * Starts the process. The JDK loads its process support (and the file that discards output) for the OS
    * that os.name names; while a run stands in for another OS (-Dos.name), the first start sets the host's
    * own name (which Linux keeps in /proc/sys/kernel/ostype) for that time.
    */
   private static synchronized Process start(ProcessBuilder pb, boolean discardStderr) throws IOException
   {
      String osName = System.getProperty("os.name");
      File host = new File("/proc/sys/kernel/ostype");
      try
      {
         if (!s_ProcessSupportLoaded && host.isFile())
            System.setProperty("os.name", new String(Files.readAllBytes(host.toPath())).trim());
         pb.redirectError(discardStderr ? ProcessBuilder.Redirect.DISCARD : ProcessBuilder.Redirect.PIPE);
         Process p = pb.start();
         s_ProcessSupportLoaded = true;
         return p;
      }
      finally
      {
         System.setProperty("os.name", osName);
      }
   }

   private void readLines(InputStream in, boolean stderr)
   {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(in)))
      {
         String line;
         while ((line = r.readLine()) != null)
         {
            if (stderr)
               parseStderr(line);
            else
               parseStdin(line);
         }
      }
      catch (IOException e)
      {
         m_Logger.debug("reading command output: " + e);
      }
   }

   /**
    * The argument list: a command that names a file stays whole, any other is split at blanks outside
    * quotes; quotes around the command's parts and the parameters are dropped.
    */
   public static List<String> commandLine(String command, String[] params)
   {
      List<String> argv = new ArrayList<String>();
      if (new File(command).isFile())
         argv.add(command);
      else
      {
         StringBuilder cur = new StringBuilder();
         boolean quoted = false, any = false;
         for (char c : command.toCharArray())
         {
            if (c == '"')
            {
               quoted = !quoted;
               any = true;
            }
            else if (c == ' ' && !quoted)
            {
               if (any || cur.length() > 0)
                  argv.add(cur.toString());
               cur.setLength(0);
               any = false;
            }
            else
               cur.append(c);
         }
         if (any || cur.length() > 0)
            argv.add(cur.toString());
      }
      if (params != null)
         for (String p : params)
            if (p != null)
               argv.add(p.length() > 1 && p.startsWith("\"") && p.endsWith("\"") ? p.substring(1, p.length() - 1) : p);
      return argv;
   }

   /** Sets NAME=value entries; @path.separator@NAME=value puts the value before the variable's current value. */
   public static void applyEnvironment(Map<String, String> env, String[] envs)
   {
      if (envs == null)
         return;
      for (String e : envs)
      {
         if (e == null)
            continue;
         boolean prefix = e.startsWith(PATH_SEPARATOR_PREFIX);
         String entry = prefix ? e.substring(PATH_SEPARATOR_PREFIX.length()) : e;
         int eq = entry.indexOf('=');
         if (eq <= 0)
            continue;
         String name = entry.substring(0, eq), value = entry.substring(eq + 1);
         String old = env.get(name);
         env.put(name, prefix && old != null && old.length() > 0 ? value + File.pathSeparator + old : value);
      }
   }
}
