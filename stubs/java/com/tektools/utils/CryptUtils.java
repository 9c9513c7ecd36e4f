// Stand-in for the agent platform: the pair that stores passwords in settings in a non-plain form (Base64).
package com.tektools.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CryptUtils
{
   public static String encrypt(String s)
   {
      return s == null ? null : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
   }

   public static String decrypt(String s)
   {
      return s == null ? null : new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
   }
}
