// Stand-in for the agent platform: the backend of a GenericParserModule, which forwards its parser callbacks here.
package com.tektools.agent.parser;

import org.apache.log4j.Logger;

public abstract class GenericParserSubModule implements GenericParserCallback
{
   private static final Logger m_Logger = Logger.getLogger(GenericParserSubModule.class);

   protected GenericParserModule m_GenericParserModule;
   protected ParserMgr m_ParserMgr;

   public GenericParserSubModule(GenericParserModule gpm, ParserMgr mgr)
   {
      m_GenericParserModule = gpm;
      m_ParserMgr = mgr;
      gpm.m_SubModule = this;
   }

   public abstract void startSubModule();

   public abstract void stopSubModule();

   public abstract void handleParsedData(Callback cb, String[] recordNames, boolean isParserFinished);

   public void handleErrorData(Callback cb, String line, Exception e)
   {
      m_Logger.error("Parser error of " + cb + " at line: " + line, e);
   }
}
