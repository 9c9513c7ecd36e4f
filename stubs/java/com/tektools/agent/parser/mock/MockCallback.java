// Stand-in for the agent platform: the callback of a parser that code fills.
package com.tektools.agent.parser.mock;

import com.tektools.agent.parser.Callback;

public interface MockCallback extends Callback
{
}
