// Stand-in for the agent platform: string helpers.
package com.tektools.utils;

import java.util.StringTokenizer;

public class StringUtils
{
   public static int getNumberOfTokens(String s, String delims)
   {
      return new StringTokenizer(s, delims).countTokens();
   }

   /** Trims the text and turns every run of white space into one blank. */
   public static String normalizeString(String s)
   {
      return s == null ? null : s.trim().replaceAll("\\s+", " ");
   }

   /** Replaces every occurrence of from, taken literally. */
   public static String replaceString(String s, String from, String to)
   {
      return s == null ? null : s.replace(from, to);
   }
}
