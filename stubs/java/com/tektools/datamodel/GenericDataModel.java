// Stand-in for the agent platform: the data model of a GenericTekObject, its record name and properties.
package com.tektools.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenericDataModel extends DataModel
{
   private static final long serialVersionUID = 1L;

   private String m_DataModelName;
   private final Map m_Properties = new LinkedHashMap();

   public String getDataModelName()
   {
      return m_DataModelName;
   }

   public Map getProperties()
   {
      return m_Properties;
   }

   public Object getProperties(String name)
   {
      return m_Properties.get(name);
   }

   public DataModel populateFrom(TekObject obj)
   {
      if (!(obj instanceof GenericTekObject))
         return null;
      m_DataModelName = ((GenericTekObject) obj).m_Name;
      m_Properties.putAll(((GenericTekObject) obj).m_Properties);
      return this;
   }
}
