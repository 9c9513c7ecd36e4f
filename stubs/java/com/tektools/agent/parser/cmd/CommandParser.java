// Stand-in for the agent platform: parses the output of a command, line by line, by its definition.
package com.tektools.agent.parser.cmd;

import com.tektools.agent.parser.Parser;
import com.tektools.utils.ExternalCommand;

import java.io.IOException;
import java.util.function.Consumer;

public class CommandParser extends Parser
{
   private String m_Command;
   private String[] m_Params;
   private String[] m_Envs;

   public void setFileName(String command)
   {
      m_Command = command;
   }

   public void setParams(String[] params)
   {
      m_Params = params;
   }

   /** Entries NAME=value; @path.separator@NAME=value puts the value before the variable's current value. */
   public void setEnvs(String[] envs)
   {
      m_Envs = envs;
   }

   /** Runs the command to its end, handing each output line to the consumer. */
   public void run(final Consumer<String> lines) throws IOException
   {
      ExternalCommand cmd = new ExternalCommand(m_Command, m_Params, m_Envs)
      {
         protected void parseStdin(String line)
         {
            lines.accept(line);
         }

         protected void parseStderr(String line)
         {
            lines.accept(line);
         }
      };
      cmd.setReadStderr(isParseStderr());
      cmd.setDetailHidden(isDetailHidden());
      cmd.startExec(m_Command);
   }
}
