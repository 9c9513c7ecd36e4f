// Stand-in for the agent platform: base of an agent module. The host sets the static module context
// (type, path, options, persistor and trap providers) before it constructs the module.
package com.tektools.kernel;

import com.tektools.kernel.config.ConfigurationException;
import com.tektools.kernel.config.OptionConversionHandler;
import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.kernel.trap.TrapProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class Module
{
   private static final Logger m_Logger = Logger.getLogger(Module.class);

   private static String s_Type;
   private static File s_Path;
   private static Map<String, List<String>> s_Options;
   private static PersistorProvider s_PersistorProvider;
   private static TrapProvider s_TrapProvider;

   private OptionConversionHandler m_ConversionHandler;
   private final Map<String, Device> m_Devices = new LinkedHashMap<String, Device>();

   public Module()
   {
   }

   /** Sets the module context; the options map each key to its values in file order. */
   public static void setContext(String type, File path, Map<String, List<String>> options, PersistorProvider persistorProvider,
         TrapProvider trapProvider)
   {
      s_Type = type;
      s_Path = path;
      s_Options = options;
      s_PersistorProvider = persistorProvider;
      s_TrapProvider = trapProvider;
   }

   /** The last value of the key, or null when it is absent. */
   public static String getOption(String key)
   {
      List<String> values = s_Options == null ? null : s_Options.get(key);
      return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
   }

   /** All values of a repeated key, or null when it is absent. */
   public static String[] getMultiOption(String key)
   {
      List<String> values = s_Options == null ? null : s_Options.get(key);
      return values == null ? null : values.toArray(new String[values.size()]);
   }

   public static String getType()
   {
      return s_Type;
   }

   public static File getPath()
   {
      return s_Path;
   }

   public static PersistorProvider getPersistorProvider()
   {
      return s_PersistorProvider;
   }

   public static TrapProvider getTrapProvider()
   {
      return s_TrapProvider;
   }

   public static Loader getLoader()
   {
      return new Loader();
   }

   /** Hands a problem that the module did not let stop it to the kernel, which logs it. */
   public static void redirectException(Throwable t)
   {
      m_Logger.error("Exception redirected to the kernel", t);
   }

   protected void setConfigConversionHandler(OptionConversionHandler h)
   {
      m_ConversionHandler = h;
   }

   /**
    * Creates the devices listed by the repeated option <prefix> (device names). Each device's class is
    * getDeviceClass(<prefix>.<name>.type); every other option <prefix>.<name>.<property> sets the bean property.
    */
   protected void initDevices(String optionPrefix) throws Exception
   {
      String[] names = getMultiOption(optionPrefix);
      if (names == null)
         return;
      for (String name : names)
      {
         String base = optionPrefix + "." + name + ".";
         String className = getDeviceClass(getOption(base + "type"));
         if (className == null)
            throw new ConfigurationException("Device '" + name + "' has no supported type");
         Device device = (Device) Class.forName(className).getDeclaredConstructor().newInstance();
         device.setDeviceIdent(name);
         for (String key : s_Options.keySet())
         {
            if (!key.startsWith(base) || key.equals(base + "type") || key.substring(base.length()).contains("."))
               continue;
            setProperty(device, key, key.substring(base.length()), getOption(key));
         }
         m_Devices.put(name, device);
      }
   }

   private void setProperty(Device device, String key, String property, String value) throws Exception
   {
      String setterName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
      Method setter = null;
      for (Method m : device.getClass().getMethods())
         if (m.getName().equals(setterName) && m.getParameterTypes().length == 1)
            setter = m;
      if (setter == null)
         throw new ConfigurationException("Device option '" + key + "' has no property " + property);
      Class<?> t = setter.getParameterTypes()[0];
      Object v;
      if (t == String.class)
         v = value;
      else if (t == Integer.class)
         v = Integer.valueOf(value.trim());
      else if (t == Boolean.class)
         v = Boolean.valueOf(value.trim());
      else if (t == Float.class)
         v = Float.valueOf(value.trim());
      else
         v = m_ConversionHandler == null ? null : m_ConversionHandler.convertParameter(key, value);
      try
      {
         setter.invoke(device, v);
      }
      catch (InvocationTargetException e)
      {
         throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
      }
   }

   /** The device class of a device type; null when the type is not supported. */
   protected String getDeviceClass(String type)
   {
      return null;
   }

   public Set getDeviceNames()
   {
      return m_Devices.keySet();
   }

   public Device getDevice(String name)
   {
      return m_Devices.get(name);
   }
}
