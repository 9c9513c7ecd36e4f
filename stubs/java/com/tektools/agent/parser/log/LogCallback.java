// Stand-in for the agent platform: the callback of a log parser.
package com.tektools.agent.parser.log;

import com.tektools.agent.parser.Callback;

public interface LogCallback extends Callback
{
}
