// Stand-in for the agent platform: creates callbacks bound to parsers, runs command and log parsers to their
// end, and hands each parsed record to the callback's data handlers and then to its GenericParserCallback.
package com.tektools.agent.parser;

import com.tektools.agent.parser.cmd.CommandCallback;
import com.tektools.agent.parser.cmd.CommandParser;
import com.tektools.agent.parser.log.LogCallback;
import com.tektools.agent.parser.log.LogParser;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;
import com.tektools.kernel.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

public class ParserMgr
{
   private static final Logger m_Logger = Logger.getLogger(ParserMgr.class);

   private final Map<Callback, List<DataHandler>> m_Handlers = new ConcurrentHashMap<Callback, List<DataHandler>>();
   private final List<Parser> m_Running = new CopyOnWriteArrayList<Parser>();

   public CommandCallback createCommandCallback(GenericParserCallback gpc, String name)
   {
      CommandCallback cb = new CmdCb(gpc, name);
      bind((ParserCallback) cb, new CommandParser());
      return cb;
   }

   public LogCallback createLogCallback(GenericParserCallback gpc, String name)
   {
      LogCallback cb = new LogCb(gpc, name);
      LogParser p = new LogParser();
      bind((ParserCallback) cb, p);
      if (Module.getOption("log." + name + ".file") != null)
         p.setFileName(Module.getOption("log." + name + ".file"));
      return cb;
   }

   public MockCallback createMockCallback(GenericParserCallback gpc, String name)
   {
      MockCallback cb = new MockCb(gpc, name);
      ((ParserCallback) cb).m_Parser = new MockParser();
      return cb;
   }

   private static void bind(ParserCallback cb, Parser p)
   {
      try
      {
         if (p.loadDefinition(cb.getName()))
            cb.m_Parser = p;
         else
            m_Logger.warn("No parser definition for callback " + cb.getName());
      }
      catch (Exception e)
      {
         m_Logger.error("Parser definition of " + cb.getName(), e);
      }
   }

   /** The parser of the callback, or null when none is configured for its name. */
   public Parser getParser(Callback cb)
   {
      return ((ParserCallback) cb).m_Parser;
   }

   public CommandParser getCommandParser(CommandCallback cb)
   {
      return (CommandParser) getParser(cb);
   }

   public LogParser getLogParser(LogCallback cb)
   {
      return (LogParser) getParser(cb);
   }

   public MockParser getMockParser(MockCallback cb)
   {
      return (MockParser) getParser(cb);
   }

   void addDataHandler(Callback cb, DataHandler dh)
   {
      m_Handlers.computeIfAbsent(cb, k -> new CopyOnWriteArrayList<DataHandler>()).add(dh);
   }

   /** Runs the callback's command or log parser to its end. */
   public void startParser(final Callback cb)
   {
      final Parser p = getParser(cb);
      if (p == null || p instanceof MockParser)
      {
         m_Logger.warn("No parser to start for callback " + cb.getName());
         return;
      }
      p.begin();
      m_Running.add(p);
      Consumer<String> lines = line -> {
         synchronized (p)
         {
            try
            {
               if (p.parseLine(line))
                  dispatch(cb, p);
            }
            catch (RuntimeException e)
            {
               error(cb, line, e);
            }
         }
      };
      try
      {
         if (p instanceof CommandParser)
            ((CommandParser) p).run(lines);
         else
            ((LogParser) p).run(lines);
      }
      catch (Exception e)
      {
         error(cb, null, e);
      }
      finally
      {
         m_Running.remove(p);
      }
      if (p.endOfInput())
         dispatch(cb, p);
      p.setIsParserFinished(true);
      dispatch(cb, p);
   }

   private void error(Callback cb, String line, Exception e)
   {
      GenericParserCallback gpc = ((ParserCallback) cb).m_Gpc;
      if (gpc != null)
         gpc.handleErrorData(cb, line, e);
      else
         m_Logger.error(cb.getName() + ": " + line, e);
   }

   private void dispatch(Callback cb, Parser p)
   {
      List<DataHandler> handlers = m_Handlers.get(cb);
      if (handlers != null)
         for (DataHandler dh : handlers)
            dh.handleParsedData();
      GenericParserCallback gpc = ((ParserCallback) cb).m_Gpc;
      if (gpc != null)
         gpc.handleParsedData(cb, p.getNamesOfActiveRecords(), p.isParserFinished());
      p.recordHandedOn();
   }

   /** Parsers run to their end here, so there is nothing left to stop but to log the ones still running. */
   public void stopAllParsers()
   {
      for (Parser p : m_Running)
         m_Logger.info("Parser still running at stop: " + p);
   }

   /** A callback: its name, the parser bound to it and where its data goes. */
   public static class ParserCallback implements Callback
   {
      final GenericParserCallback m_Gpc;
      private final String m_Name;
      Parser m_Parser;
      private String m_Alias;
      private String m_RepositoryId;
      private long m_Time;

      ParserCallback(GenericParserCallback gpc, String name)
      {
         m_Gpc = gpc;
         m_Name = name;
      }

      public String getName()
      {
         return m_Name;
      }

      public void setAlias(String alias)
      {
         m_Alias = alias;
      }

      public String getAlias()
      {
         return m_Alias;
      }

      public void setRepositoryId(String repositoryId)
      {
         m_RepositoryId = repositoryId;
      }

      public String getRepositoryId()
      {
         return m_RepositoryId;
      }

      public void setTime(long time)
      {
         m_Time = time;
      }

      /** The time stamped on the callback, 0 when none. */
      public long getTime()
      {
         return m_Time;
      }

      public String toString()
      {
         return m_Name + (m_Alias == null ? "" : "(" + m_Alias + ")");
      }
   }

   private static final class CmdCb extends ParserCallback implements CommandCallback
   {
      CmdCb(GenericParserCallback gpc, String name)
      {
         super(gpc, name);
      }
   }

   private static final class LogCb extends ParserCallback implements LogCallback
   {
      LogCb(GenericParserCallback gpc, String name)
      {
         super(gpc, name);
      }
   }

   private static final class MockCb extends ParserCallback implements MockCallback
   {
      MockCb(GenericParserCallback gpc, String name)
      {
         super(gpc, name);
      }
   }
}
