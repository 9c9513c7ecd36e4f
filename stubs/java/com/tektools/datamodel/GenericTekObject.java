// Stand-in for the agent platform: a parsed record kept as its name and its data keys with their values.
package com.tektools.datamodel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class GenericTekObject implements TekObject, Serializable
{
   private static final long serialVersionUID = 1L;

   String m_Name;
   final Map m_Properties = new LinkedHashMap();

   public GenericTekObject()
   {
   }

   /** Sets the record name and the values of its data keys. */
   public void setRecord(String name, Map properties)
   {
      m_Name = name;
      m_Properties.putAll(properties);
   }
}
