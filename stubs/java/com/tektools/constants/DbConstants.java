// Stand-in for the platform's database constants.
package com.tektools.constants;

public interface DbConstants
{
   String TS_COLUMN = "time";
}
