// Stand-in for the agent platform: base of the data objects of one backup exception.
package com.tektools.agent.shared.bu;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

public abstract class BackupExceptionDO extends DataModel implements TekObject
{
   private static final long serialVersionUID = 1L;

   protected String message;
   private String m_Date;
   private String m_Time;
   private String m_LogFileName;
   private String m_ServerType;
   private String m_Severity;

   public String getMessage()
   {
      return message;
   }

   public void setMessage(String s)
   {
      message = s;
   }

   public void setDate(String s)
   {
      m_Date = s;
   }

   public void setTime(String s)
   {
      m_Time = s;
   }

   public void setLogFileName(String s)
   {
      m_LogFileName = s;
   }

   public void setServerType(String s)
   {
      m_ServerType = s;
   }

   public void setSeverity(String s)
   {
      m_Severity = s;
   }
}
