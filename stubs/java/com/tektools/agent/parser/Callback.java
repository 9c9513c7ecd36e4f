// Stand-in for the agent platform: the handle of a parser, named after its configured definition.
package com.tektools.agent.parser;

public interface Callback
{
   String getName();

   void setAlias(String alias);

   void setRepositoryId(String repositoryId);

   void setTime(long time);
}
