// Stand-in for the agent platform: no parser is configured for a callback.
package com.tektools.agent.parser;

public class ParserNotFoundException extends Exception
{
   public ParserNotFoundException()
   {
   }

   public ParserNotFoundException(String m)
   {
      super(m);
   }
}
