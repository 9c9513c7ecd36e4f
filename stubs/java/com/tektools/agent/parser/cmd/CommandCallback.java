// Stand-in for the agent platform: the callback of a command parser.
package com.tektools.agent.parser.cmd;

import com.tektools.agent.parser.Callback;

public interface CommandCallback extends Callback
{
}
