// Stand-in for the agent platform: date formatting and parsing with SimpleDateFormat patterns.
package com.tektools.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeConversions
{
   public static String formatDate(long millis, String pattern)
   {
      return new SimpleDateFormat(pattern).format(new Date(millis));
   }

   public static long parseDate(String date, String pattern) throws ParseException
   {
      return new SimpleDateFormat(pattern).parse(date).getTime();
   }
}
