// Stand-in for the agent platform (not the product's code): unchecked configuration error.
package com.tektools.kernel.config;

public class ConfigurationException extends RuntimeException
{
   public ConfigurationException()
   {
   }

   public ConfigurationException(String message)
   {
      super(message);
   }
}
