// Stand-in for the agent platform: marker interface of classes that send SNMP traps.
package com.tektools.kernel.trap;

public interface SnmpTrapConstants
{
}
