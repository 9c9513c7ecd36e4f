// Stand-in for the agent platform: conversions of parsed text.
package com.tektools.agent.parser;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class ParserUtils
{
   private static final Logger m_Logger = Logger.getLogger(ParserUtils.class);

   public static boolean to_boolean(String s)
   {
      return s != null && (s.trim().equalsIgnoreCase("true") || s.trim().equalsIgnoreCase("yes") || s.trim().equals("1"));
   }

   /** The number, or 0 when the text is none. */
   public static long to_long(String s)
   {
      try
      {
         return Long.parseLong(s.trim());
      }
      catch (RuntimeException e)
      {
         return 0;
      }
   }

   public static int to_int(String s)
   {
      return (int) to_long(s);
   }

   /** Calls the bean's setter of the property with the value converted to the setter's type; false when it can't. */
   public static boolean setProperty(Object bean, String property, Object value)
   {
      if (property == null || property.length() == 0)
         return false;
      String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
      for (Method m : bean.getClass().getMethods())
      {
         if (!m.getName().equals(name) || m.getParameterTypes().length != 1)
            continue;
         try
         {
            Object v = convert(value, m.getParameterTypes()[0]);
            if (v == null && (m.getParameterTypes()[0].isPrimitive() || value != null))
               continue;
            m.invoke(bean, v);
            return true;
         }
         catch (Exception e)
         {
            m_Logger.debug("can't set " + property + " of " + bean.getClass().getName() + " to " + value + ": " + e);
         }
      }
      return false;
   }

   /** The value as the type, or null when it does not convert. */
   private static Object convert(Object value, Class<?> t)
   {
      if (value == null || t.isInstance(value))
         return value;
      String s = value.toString().trim();
      try
      {
         if (t == String.class)
            return value.toString();
         if (t == Integer.class || t == int.class)
            return Integer.valueOf(s);
         if (t == Long.class || t == long.class)
            return Long.valueOf(s);
         if (t == Double.class || t == double.class)
            return Double.valueOf(s);
         if (t == Float.class || t == float.class)
            return Float.valueOf(s);
         if (t == Boolean.class || t == boolean.class)
            return Boolean.valueOf(s);
      }
      catch (NumberFormatException e)
      {
         return null;
      }
      return null;
   }
}
