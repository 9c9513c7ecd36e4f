// Stand-in for the agent platform: the stored data of a persistor can't be read (unchecked).
package com.tektools.kernel.persist;

public class PersistorEOFException extends RuntimeException
{
   public PersistorEOFException()
   {
   }

   public PersistorEOFException(String m)
   {
      super(m);
   }
}
