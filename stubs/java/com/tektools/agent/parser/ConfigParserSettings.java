// Stand-in for the agent platform: aggregation settings of a parser. Data is not aggregated over time here.
package com.tektools.agent.parser;

public class ConfigParserSettings
{
   private boolean m_RollupOn;
   private long m_AggregationFreqInSecs;

   public void setIsRollupOn(boolean on)
   {
      m_RollupOn = on;
   }

   public void setAggregationFreqInSecs(long secs)
   {
      m_AggregationFreqInSecs = secs;
   }
}
