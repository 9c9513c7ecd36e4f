// Stand-in for the agent platform: handles the records of one callback as its parser parses them.
package com.tektools.agent.parser;

public abstract class DataHandler
{
   protected Parser m_Parser;
   protected ParserMgr m_ParserMgr;

   /** Binds the handler to the callback's parser; ParserNotFoundException when no parser is configured for it. */
   public DataHandler(GenericParserModule gpm, ParserMgr parserMgr, Callback cb, String name) throws ParserNotFoundException
   {
      m_ParserMgr = parserMgr;
      m_Parser = parserMgr.getParser(cb);
      if (m_Parser == null)
         throw new ParserNotFoundException("No parser configured for callback " + cb.getName() + " (" + name + ")");
      parserMgr.addDataHandler(cb, this);
   }

   /** Called for each parsed record, and once more when the parser has finished. */
   protected abstract void handleParsedData();

   public boolean canGPMRefreshRepository(Callback cb)
   {
      return true;
   }

   public boolean canGPMPersistContainer(Callback cb)
   {
      return true;
   }
}
