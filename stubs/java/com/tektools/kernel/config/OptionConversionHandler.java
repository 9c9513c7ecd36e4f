// Stand-in for the agent platform: converts a device option that is not a plain String, Integer, Boolean or Float.
package com.tektools.kernel.config;

public interface OptionConversionHandler
{
   /** Returns the typed value of the option, or null when the handler does not handle it. */
   Object convertParameter(String parameter, String value);
}
