// Stand-in for the agent platform: a module with a ParserMgr, repositories of containers and one
// GenericParserSubModule, to which it forwards parser callbacks. Parsed records become TekObjects of their
// record's object definition and go into the containers of the callback's repository.
package com.tektools.agent.parser;

import com.tektools.datamodel.Container;
import com.tektools.datamodel.GenericTekObject;
import com.tektools.datamodel.TekObject;
import com.tektools.kernel.Module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public abstract class GenericParserModule extends Module implements GenericParserCallback
{
   private static final Logger m_Logger = Logger.getLogger(GenericParserModule.class);
   private static final String DEFAULT_REPOSITORY = "";

   protected ParserMgr m_ParserMgr = new ParserMgr();
   GenericParserSubModule m_SubModule;
   private final Map<String, List<Container>> m_Repositories = new LinkedHashMap<String, List<Container>>();

   public GenericParserModule()
   {
      createRepository(DEFAULT_REPOSITORY);
   }

   public void handleParsedData(Callback cb, String[] recordNames, boolean isParserFinished)
   {
      if (m_SubModule != null)
         m_SubModule.handleParsedData(cb, recordNames, isParserFinished);
   }

   /** Hands records of a callback on, finished as its parser says. */
   public void handleParsedData(Callback cb, String[] recordNames)
   {
      Parser p = m_ParserMgr.getParser(cb);
      handleParsedData(cb, recordNames, p == null || p.isParserFinished());
   }

   public void handleErrorData(Callback cb, String line, Exception e)
   {
      if (m_SubModule != null)
         m_SubModule.handleErrorData(cb, line, e);
      else
         m_Logger.error("Parser error of " + cb + " at line: " + line, e);
   }

   public void registerContainer(Container c)
   {
      registerContainer(c, DEFAULT_REPOSITORY);
   }

   public void registerContainer(Container c, String repositoryId)
   {
      c.setDeviceIdent(DEFAULT_REPOSITORY.equals(repositoryId) ? null : repositoryId);
      repository(repositoryId).add(c);
   }

   /** Creates the repository of the name (if new) and returns its id. */
   public synchronized String createRepository(String name)
   {
      if (!m_Repositories.containsKey(name))
         m_Repositories.put(name, new CopyOnWriteArrayList<Container>());
      return name;
   }

   public void refreshRepository(Callback cb)
   {
      refreshRepository(cb, false);
   }

   public void refreshRepository(Callback cb, boolean flag)
   {
      String repositoryId = ((ParserMgr.ParserCallback) cb).getRepositoryId();
      refreshRepository(cb, flag, repositoryId == null ? DEFAULT_REPOSITORY : repositoryId);
   }

   public void refreshRepository(Callback cb, String repositoryId)
   {
      refreshRepository(cb, false, repositoryId);
   }

   /**
    * Moves the callback's parsed records, as objects, into the containers of the repository: a record that a
    * container takes leaves the parser, so it is handed on once. flag also persists them. Refreshes and persists
    * of the module's threads take turns, so an archive never holds half a refresh.
    */
   public synchronized void refreshRepository(Callback cb, boolean flag, String repositoryId)
   {
      ParserMgr.ParserCallback pcb = (ParserMgr.ParserCallback) cb;
      Parser p = m_ParserMgr.getParser(cb);
      if (p != null)
      {
         for (Object[] built : buildObjects(p))
         {
            TekObject obj = (TekObject) built[0];
            boolean taken = false;
            for (Container c : repository(repositoryId))
            {
               if (!c.isCallbackAllowed(cb.getName(), pcb.getAlias()))
                  continue;
               try
               {
                  taken |= c.add(obj, pcb.getTime());
               }
               catch (Exception e)
               {
                  m_Logger.error("Adding " + obj.getClass().getName() + " of " + cb + " to " + c.getArchiveName(), e);
               }
            }
            if (taken)
               p.removePkMapForRecord((String) built[1], (String) built[2]);
            else
               m_Logger.debug("No container of repository '" + repositoryId + "' takes " + obj.getClass().getName() + " of " + cb);
         }
      }
      if (flag)
         persistRepository(repositoryId);
   }

   /** The records of the parser that have an object definition, one object per primary key: {object, record, key}. */
   private List<Object[]> buildObjects(Parser p)
   {
      List<Object[]> objects = new ArrayList<Object[]>();
      for (String rec : p.getNamesOfActiveRecords())
      {
         String className = p.getObjectDefinition(rec);
         if (className == null)
            continue;
         for (String pk : p.getPrimaryKeys(rec))
         {
            Map<String, String> values = p.getValues(rec, pk);
            try
            {
               Object obj = Class.forName(className).getDeclaredConstructor().newInstance();
               if (obj instanceof GenericTekObject)
                  ((GenericTekObject) obj).setRecord(rec, values);
               else
                  for (Map.Entry<String, String> e : values.entrySet())
                     ParserUtils.setProperty(obj, e.getKey(), e.getValue());
               objects.add(new Object[] { obj, rec, pk });
            }
            catch (Exception e)
            {
               m_Logger.error("Building " + className + " of record " + rec + "/" + pk, e);
            }
         }
      }
      return objects;
   }

   public void persistRepository()
   {
      persistRepository(DEFAULT_REPOSITORY);
   }

   /** Sends every container of the repository that holds data to the server as an archive. */
   public synchronized void persistRepository(String repositoryId)
   {
      for (Container c : repository(repositoryId))
         c.persistContainer();
   }

   private synchronized List<Container> repository(String repositoryId)
   {
      createRepository(repositoryId);
      return m_Repositories.get(repositoryId);
   }

   public abstract void startGenericParserModule();

   public abstract void stopGenericParserModule();
}
