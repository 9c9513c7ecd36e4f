// Stand-in for the agent platform: the parsed data of a callback, record name -> primary key -> data key -> value.
// Command and log parsers split their text by the definition in parsers/<callback name>.properties:
//   rules=<r1>,<r2>        rules tried in this order; a line goes to the first rule whose pattern it matches
//   <r>.record=<name>      record of the rule (default: the rule's name)
//   <r>.pattern=<regex>    searched in the line
//   <r>.fields=<dk>,<dk>   data key of each group of the pattern ("-" drops the group)
//   <r>.key=<template>     primary key: {dk} is a value of the line, {n} the line number, {block} the record number
//   <r>.class=<class>      object definition of the record
//   <r>.last=true          a line of the rule is the last line of its record (with records.end)
//   records.end=<regex>    records span lines up to a line that matches (handlers see them then); else each
//                          matched line is a record
//   records.clear=true     each record is handed on alone: the data is emptied when a parse begins and after
//                          each record has reached its handlers and module
//   stderr=true            lines of the command's error output are parsed too
package com.tektools.agent.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class Parser
{
   private static final Logger m_Logger = Logger.getLogger(Parser.class);
   private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");

   private final Map<String, Map<String, Map<String, String>>> m_Data = new LinkedHashMap<String, Map<String, Map<String, String>>>();
   private final Map<String, String> m_ObjectDefinitions = new LinkedHashMap<String, String>();
   private final ConfigParserSettings m_Settings = new ConfigParserSettings();
   private boolean m_Finished;
   private boolean m_DetailHidden;

   private final List<String[]> m_Rules = new ArrayList<String[]>(); // {record, fields, key, last}
   private final List<Pattern> m_Patterns = new ArrayList<Pattern>();
   private Pattern m_RecordEnd;
   private boolean m_ParseStderr;
   private boolean m_ClearRecords;
   private long m_LineNumber;
   private long m_BlockNumber;
   private boolean m_Pending;

   /** Loads the definition of the callback's parser; false when there is none. */
   protected boolean loadDefinition(String callbackName) throws Exception
   {
      InputStream in = Parser.class.getClassLoader().getResourceAsStream("parsers/" + callbackName + ".properties");
      if (in == null)
         return false;
      Properties p = new Properties();
      try
      {
         p.load(in);
      }
      finally
      {
         in.close();
      }
      for (String rule : p.getProperty("rules", "").split(","))
      {
         rule = rule.trim();
         if (rule.length() == 0)
            continue;
         String record = p.getProperty(rule + ".record", rule);
         m_Rules.add(new String[] { record, p.getProperty(rule + ".fields", ""), p.getProperty(rule + ".key", "{n}"),
               p.getProperty(rule + ".last", "false").trim() });
         m_Patterns.add(Pattern.compile(p.getProperty(rule + ".pattern")));
         addRecord(record);
         if (p.getProperty(rule + ".class") != null)
            setObjectDefinitionForRecord(record, p.getProperty(rule + ".class").trim());
      }
      if (p.getProperty("records.end") != null)
         m_RecordEnd = Pattern.compile(p.getProperty("records.end"));
      m_ParseStderr = Boolean.parseBoolean(p.getProperty("stderr", "false"));
      m_ClearRecords = Boolean.parseBoolean(p.getProperty("records.clear", "false"));
      return true;
   }

   protected boolean isParseStderr()
   {
      return m_ParseStderr;
   }

   /** Starts a parse: the line and record numbers begin again. */
   protected void begin()
   {
      recordHandedOn();
      m_Finished = false;
      m_LineNumber = 0;
      m_Pending = false;
   }

   /** Empties the data when the definition hands each record on alone. */
   void recordHandedOn()
   {
      if (m_ClearRecords)
         removeAllData();
   }

   /** Parses one line; true when a record is complete. */
   protected synchronized boolean parseLine(String line)
   {
      m_LineNumber++;
      if (m_RecordEnd != null && m_RecordEnd.matcher(line).find())
      {
         boolean complete = m_Pending;
         m_Pending = false;
         m_BlockNumber++;
         return complete;
      }
      for (int i = 0; i < m_Rules.size(); i++)
      {
         Matcher m = m_Patterns.get(i).matcher(line);
         if (!m.find())
            continue;
         String[] rule = m_Rules.get(i);
         Map<String, String> values = new LinkedHashMap<String, String>();
         String[] fields = rule[1].length() == 0 ? new String[0] : rule[1].split(",");
         for (int g = 0; g < fields.length && g < m.groupCount(); g++)
            if (!fields[g].trim().equals("-") && m.group(g + 1) != null)
               values.put(fields[g].trim(), m.group(g + 1));
         String pk = primaryKey(rule[2], values);
         for (Map.Entry<String, String> e : values.entrySet())
            addValue(rule[0], pk, e.getKey(), e.getValue(), false);
         if (m_RecordEnd == null)
            return true;
         m_Pending = !Boolean.parseBoolean(rule[3]);
         if (m_Pending)
            return false;
         m_BlockNumber++;
         return true;
      }
      return false;
   }

   /** Ends a parse; true when a record was still open. */
   protected boolean endOfInput()
   {
      boolean pending = m_Pending;
      m_Pending = false;
      m_BlockNumber++;
      return pending;
   }

   private String primaryKey(String template, Map<String, String> values)
   {
      Matcher m = PLACEHOLDER.matcher(template);
      StringBuffer sb = new StringBuffer();
      while (m.find())
      {
         String name = m.group(1);
         String v = name.equals("n") ? String.valueOf(m_LineNumber) : name.equals("block") ? String.valueOf(m_BlockNumber) : values.get(name);
         m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v));
      }
      m.appendTail(sb);
      return sb.toString();
   }

   public void setDetailHidden(boolean hidden)
   {
      m_DetailHidden = hidden;
   }

   protected boolean isDetailHidden()
   {
      return m_DetailHidden;
   }

   public boolean isParserFinished()
   {
      return m_Finished;
   }

   public void setIsParserFinished(boolean finished)
   {
      m_Finished = finished;
   }

   public ConfigParserSettings getConfigParserSettings()
   {
      return m_Settings;
   }

   public synchronized void addRecord(String recordName)
   {
      if (!m_Data.containsKey(recordName))
         m_Data.put(recordName, new LinkedHashMap<String, Map<String, String>>());
   }

   public void setObjectDefinitionForRecord(String recordName, String className) throws Exception
   {
      Class.forName(className);
      m_ObjectDefinitions.put(recordName, className);
   }

   /** The class name of the objects built from the record, or null. */
   public String getObjectDefinition(String recordName)
   {
      return m_ObjectDefinitions.get(recordName);
   }

   public synchronized void addValue(String recordName, String primaryKey, String dataKey, String value, boolean inject)
   {
      addRecord(recordName);
      Map<String, Map<String, String>> pks = m_Data.get(recordName);
      Map<String, String> dks = pks.get(primaryKey);
      if (dks == null)
         pks.put(primaryKey, dks = new LinkedHashMap<String, String>());
      dks.put(dataKey, value);
   }

   public void updateValue(String recordName, String primaryKey, String dataKey, String value)
   {
      addValue(recordName, primaryKey, dataKey, value, false);
   }

   /** The values of one primary key of a record, data key -> value; null when absent. */
   public synchronized Map<String, String> getValues(String recordName, String primaryKey)
   {
      Map<String, Map<String, String>> pks = m_Data.get(recordName);
      return pks == null ? null : pks.get(primaryKey);
   }

   /** The primary keys of a record. */
   public synchronized List<String> getPrimaryKeys(String recordName)
   {
      Map<String, Map<String, String>> pks = m_Data.get(recordName);
      return pks == null ? new ArrayList<String>() : new ArrayList<String>(pks.keySet());
   }

   public DataPath getValue(String dataKey)
   {
      return getValueOfFirstMatching(null, dataKey, null, null, false);
   }

   public synchronized DataPath getValue(String recordName, String primaryKey, String dataKey)
   {
      Map<String, String> dks = getValues(recordName, primaryKey);
      return dks == null || !dks.containsKey(dataKey) ? null : new DataPath(recordName, primaryKey, dataKey, dks.get(dataKey));
   }

   public synchronized DataPath getValueForPkDk(String primaryKey, String dataKey)
   {
      for (String rec : m_Data.keySet())
      {
         DataPath dp = getValue(rec, primaryKey, dataKey);
         if (dp != null)
            return dp;
      }
      return null;
   }

   /** The value of the data key for each primary key of the record that has it. */
   public synchronized DataPath[] getValueForAllPKs(String recordName, String dataKey)
   {
      List<DataPath> result = new ArrayList<DataPath>();
      for (String pk : getPrimaryKeys(recordName))
      {
         DataPath dp = getValue(recordName, pk, dataKey);
         if (dp != null)
            result.add(dp);
      }
      return result.toArray(new DataPath[result.size()]);
   }

   /** Every value, record by record, primary key by primary key. */
   public synchronized List getValueForAllDataKeys()
   {
      List result = new ArrayList();
      for (Map.Entry<String, Map<String, Map<String, String>>> r : m_Data.entrySet())
         for (Map.Entry<String, Map<String, String>> p : r.getValue().entrySet())
            for (Map.Entry<String, String> d : p.getValue().entrySet())
               result.add(new DataPath(r.getKey(), p.getKey(), d.getKey(), d.getValue()));
      return result;
   }

   public DataPath getValueOfFirstNonNull(String recordName, String dataKey)
   {
      return getValueOfFirstMatching(recordName, dataKey, null, null, true);
   }

   /**
    * The value of dataKey in the first primary key (of the record, or of any record when null) whose
    * matchDataKey holds matchValue; without a matchDataKey the first that has dataKey (with a non-null
    * value when nonNull).
    */
   public synchronized DataPath getValueOfFirstMatching(String recordName, String dataKey, String matchDataKey, String matchValue, boolean nonNull)
   {
      for (Map.Entry<String, Map<String, Map<String, String>>> r : m_Data.entrySet())
      {
         if (recordName != null && !recordName.equals(r.getKey()))
            continue;
         for (Map.Entry<String, Map<String, String>> p : r.getValue().entrySet())
         {
            Map<String, String> dks = p.getValue();
            if (!dks.containsKey(dataKey) || (nonNull && dks.get(dataKey) == null))
               continue;
            if (matchDataKey == null || (matchValue != null && matchValue.equals(dks.get(matchDataKey))))
               return new DataPath(r.getKey(), p.getKey(), dataKey, dks.get(dataKey));
         }
      }
      return null;
   }

   /** The records that hold data. */
   public synchronized String[] getNamesOfActiveRecords()
   {
      List<String> names = new ArrayList<String>();
      for (Map.Entry<String, Map<String, Map<String, String>>> r : m_Data.entrySet())
         if (!r.getValue().isEmpty())
            names.add(r.getKey());
      return names.toArray(new String[names.size()]);
   }

   public boolean isEmpty()
   {
      return getNamesOfActiveRecords().length == 0;
   }

   public synchronized void removeAllData()
   {
      for (Map<String, Map<String, String>> pks : m_Data.values())
         pks.clear();
   }

   /** Removes every value but those of the data keys; primary keys left without values go too. */
   public synchronized void removeAllDataExceptFor(String[] dataKeysToKeep)
   {
      List<String> keep = java.util.Arrays.asList(dataKeysToKeep == null ? new String[0] : dataKeysToKeep);
      for (Map<String, Map<String, String>> pks : m_Data.values())
      {
         for (Iterator<Map<String, String>> it = pks.values().iterator(); it.hasNext();)
         {
            Map<String, String> dks = it.next();
            dks.keySet().retainAll(keep);
            if (dks.isEmpty())
               it.remove();
         }
      }
   }

   public synchronized void removeDataKey(String recordName, String primaryKey, String dataKey)
   {
      Map<String, String> dks = getValues(recordName, primaryKey);
      if (dks != null)
         dks.remove(dataKey);
   }

   public synchronized void removePkMapForRecord(String recordName, String primaryKey)
   {
      Map<String, Map<String, String>> pks = m_Data.get(recordName);
      if (pks != null)
         pks.remove(primaryKey);
   }

   public void printData()
   {
      printData(Level.DEBUG_INT, "");
   }

   public void printData(int log4jLevel, String indent)
   {
      Level level = Level.toLevel(log4jLevel, Level.DEBUG);
      if (!m_Logger.isEnabledFor(level))
         return;
      for (Object dp : getValueForAllDataKeys())
         m_Logger.log(level, indent + (m_DetailHidden ? ((DataPath) dp).getDataKeyName() : dp));
   }
}
