// Stand-in for the agent platform's module loader: one module is loaded here.
package com.tektools.kernel;

public class Loader
{
   public LoadRecord getLoadRecord(String moduleType)
   {
      return new LoadRecord(Module.getPersistorProvider().getDataDirectory());
   }
}
