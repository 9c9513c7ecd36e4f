// Stand-in for the agent platform: what a container keeps of parsed objects. populateFrom copies a
// TekObject's bean properties into the model; models with equal non-null keys are one entry of a container.
package com.tektools.datamodel;

import com.tektools.agent.parser.ParserUtils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class DataModel implements Serializable
{
   private static final long serialVersionUID = 1L;
   private static final Logger m_Logger = Logger.getLogger(DataModel.class);

   /** Time of aggregation: when the model was filled, in ms since the epoch. */
   private long m_AggTime = System.currentTimeMillis();

   /** The key of the model in its container, or null when every model is an entry of its own. */
   public String getKey()
   {
      return null;
   }

   public DataModel populateFrom(TekObject obj)
   {
      return populate(true, obj);
   }

   /** Copies the properties of the object into this model: all of them when copyNulls, else the non-null ones. */
   public DataModel populate(boolean copyNulls, TekObject obj)
   {
      copy(this, obj, copyNulls);
      m_AggTime = System.currentTimeMillis();
      return this;
   }

   public static void copyProperties(Object dst, Object src)
   {
      copy(dst, src, true);
   }

   public Long getAggTime()
   {
      return Long.valueOf(m_AggTime);
   }

   void setAggTime(long time)
   {
      m_AggTime = time;
   }

   private static void copy(Object dst, Object src, boolean copyNulls)
   {
      if (src instanceof GenericTekObject)
      {
         for (Iterator it = ((GenericTekObject) src).m_Properties.entrySet().iterator(); it.hasNext();)
         {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() != null || copyNulls)
               ParserUtils.setProperty(dst, (String) e.getKey(), (String) e.getValue());
         }
         return;
      }
      try
      {
         BeanInfo info = Introspector.getBeanInfo(src.getClass(), Object.class);
         for (PropertyDescriptor pd : info.getPropertyDescriptors())
         {
            Method get = pd.getReadMethod();
            if (get == null)
               continue;
            get.setAccessible(true);
            Object v = get.invoke(src);
            if (v != null || copyNulls)
               ParserUtils.setProperty(dst, pd.getName(), v);
         }
      }
      catch (Exception e)
      {
         m_Logger.error("copying properties of " + src.getClass().getName(), e);
      }
   }
}
