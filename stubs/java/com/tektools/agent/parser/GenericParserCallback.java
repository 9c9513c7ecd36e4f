// Stand-in for the agent platform: receives the records of a parser as they are parsed.
package com.tektools.agent.parser;

public interface GenericParserCallback
{
   void handleParsedData(Callback cb, String[] recordNames, boolean isParserFinished);

   void handleErrorData(Callback cb, String line, Exception e);
}
