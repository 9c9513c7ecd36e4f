// Stand-in for the agent platform: an object built from one parsed record (the record's object definition).
package com.tektools.datamodel;

public interface TekObject
{
}
