// Stand-in for the agent platform: common view of the named persistors of a module.
package com.tektools.kernel.persist;

public interface Persistor
{
   String getIdentifier();
}
