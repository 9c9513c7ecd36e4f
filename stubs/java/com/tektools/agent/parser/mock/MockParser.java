// Stand-in for the agent platform: a parser whose records are filled by code with addValue.
package com.tektools.agent.parser.mock;

import com.tektools.agent.parser.Parser;

public class MockParser extends Parser
{
}
