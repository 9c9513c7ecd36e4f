package mod.sys.backup.util;

import com.tektools.utils.os.OSUtils;

public class TekToolsSnmpTrapTypes
{
  // Trap type numbers
  public static final int DISK_UTILIZATION_EXCEEDED = 1;
  public static final int DISK_UTILIZATION_NORMAL = 2;
  public static final int PROCESS_DOWN = 3;
  public static final int PROCESS_UP = 4;
  public static final int OUTPUT_DIR_TOO_LARGE = 9;
  public static final int BAD_PDH_COUNTERS = 10;

  /** SNMP Trap number for HBA port status change. */
    public static final int HBA_PORT_STATUS_CHANGE = 10;

    /**
     * The snmp trap number for Windows system event should be unique within
     * one product. 
     * - The TekToolsSnmpTrap will send this trap number when it parses system
     *      event logs. Once a new event is found, this trap number will be set
     *      to send the trap to TM.  
     * 
     * Correct:
     *   - each type of error will have a specific number. 
     * Wrong: 
     *   - if all different types of errors share one number, then
     *      it is hard for TM to tell the difference. 
     * Error numbers are 11-15
     */

    public static final int TT_WINDOWS_EVENT_ERROR_NUM = 11;
    public static final int TT_WINDOWS_EVENT_WARNING_NUM = 12;
    public static final int TT_WINDOWS_EVENT_INFORMATION_NUM = 13;
    public static final int TT_WINDOWS_EVENT_SUCCESS_AUDIT_NUM = 14;
    public static final int TT_WINDOWS_EVENT_FAILURE_AUDIT_NUM = 15;
    /** The trap number to indicate an HBA port being UP */
    public static final int TT_HBA_PORT_UP = 20;
    /** The trap number to indicate an HBA port being DOWN */
    public static final int TT_HBA_PORT_DOWN = 21;
   /**
    * The trap number for broken date format. 
    * - The TekToolsSnmpTrap will send this trap number when it reads log. When it has an error
    *     trying to parse the data format of the file, it will send this
    *     trap number.   
    */
    public static final int TT_DATE_FORMAT_ERROR = 22;
   
    /** 
     * The trap number when the TekToolsSnmpTrap backup thread is alive
     * - The TekToolsSnmpTrap.backupThread send this trap number when the 
     * backup thread is alive.  
     */
    public static final int TT_TRAP_BACKUP_THREAD_ALIVE = 23;
    
    // Trap data ids
    public static final String TT_WINDOWS_EVENT_LOG_NAME_OID    	= "1.3.6.1.4.1.10089.5.61";
    public static final String TT_WINDOWS_EVENT_TYPE_OID        	= "1.3.6.1.4.1.10089.5.62";
    public static final String TT_WINDOWS_EVENT_DATE_TIME_OID   	= "1.3.6.1.4.1.10089.5.63";
    public static final String TT_WINDOWS_EVENT_SOURCE_OID      	= "1.3.6.1.4.1.10089.5.64";
    public static final String TT_WINDOWS_EVENT_CATEGORY_OID    	= "1.3.6.1.4.1.10089.5.65";
    public static final String TT_WINDOWS_EVENT_EVENTID_OID     	= "1.3.6.1.4.1.10089.5.66";
    public static final String TT_WINDOWS_EVENT_USER_OID        	= "1.3.6.1.4.1.10089.5.67";
    public static final String TT_WINDOWS_EVENT_COMPUTER_OID    	= "1.3.6.1.4.1.10089.5.68";
    public static final String TT_WINDOWS_EVENT_MESSAGE_OID     	= "1.3.6.1.4.1.10089.5.69";
    
    // XMLs Ready Trap Stuff
    public static final String XMLS_READY_TRAP_ENTERPRISE = "1.3.6.1.4.1.10089.10089";
    /**
     * Equals the last arc of XMLS_READY_TRAP_ENTERPRISE. The TRAP_RMAGENT_* OIDs below are .1 to
     * .5 under that same enterprise.
     */
    public static final int XMLS_READY_TRAP_NUMBER = 10089;
  
    /**
     * A lower number means a higher priority. XMLUtil declares the same three values, so change
     * both together.
     */
    public static final int HIGH_PRIORITY_XML = 1;
    public static final int MEDIUM_PRIORITY_XML = 5;
    public static final int LOW_PRIORITY_XML = 9;
  
    public static final String TRAP_RMAGENT_SERVER_IP_LIST = "1.3.6.1.4.1.10089.10089.1";
    public static final String TRAP_RMAGENT_PORT = "1.3.6.1.4.1.10089.10089.2";
    public static final String TRAP_RMAGENT_OS_NAME = "1.3.6.1.4.1.10089.10089.3";
    public static final String TRAP_RMAGENT_XML_PRIORITY = "1.3.6.1.4.1.10089.10089.4";
    public static final String TRAP_RMAGENT_AGENT_VERSION = "1.3.6.1.4.1.10089.10089.5";

    public static final String REAL_TIME_TRAP_ENTERPRISE = "1.3.6.1.4.1.10089.10090";
    /**
     * Equals the last arc of REAL_TIME_TRAP_ENTERPRISE.
     */
    public static final int REAL_TIME_TRAP_NUMBER = 10090;

    // 10090.5_ OIDs are for the Real Time Trap info
    public static final String REAL_TIME_TRAP_VERSION = "1.3.6.1.4.1.10089.10090.51";
    public static final String REAL_TIME_TRAP_STATUS_CODE = "1.3.6.1.4.1.10089.10090.52";
    public static final String REAL_TIME_TRAP_STATUS_CHANGE_FLAG = "1.3.6.1.4.1.10089.10090.53";
    public static final String REAL_TIME_TRAP_TIME = "1.3.6.1.4.1.10089.10090.54";
    public static final String REAL_TIME_TRAP_FILE_SYS_DATA = "1.3.6.1.4.1.10089.10090.55";
    /**
     * This one sits outside the .51 to .55 run used by the other real-time fields.
     */
    public static final String REAL_TIME_TRAP_REM_SQL_DATA = "1.3.6.1.4.1.10089.10090.60";

	/**
	 * The trap number for a configuration interval error.
	 */
	public static final int TT_CONF_INTERVAL_ERROR_TRAP_NUM = 16; 
	/**
	 * The trap number for a configuration interval warning.
	 */
	public static final int TT_CONF_INTERVAL_WARNING_TRAP_NUM = 17; 
    
    /*
     * The trap number for backup ID  Legato NetWorker
     * - The TekToolsSnmpTrap will send backup trap to TM for 
     * Legato NetWorker backup. 
     */
    public final static int BACKUP_LEGATO_NETWORKER = 101;
    
    
    // OIDs for actual SNMP traps
    public static final String OID_PREFIX = "1.3.6.1.4.1.10089.5";
    
    // the general OID for the trap sent
    public static final String TRAPS_ENTERPRISE = "1.3.6.1.4.1.10089.5"; 

     /**
      * Per-OS enterprise OIDs sit under TRAPS_ENTERPRISE as .1.N, with N from 1 to 6.
      * getTrapsEnterprise picks one at run time, so a new OS needs both a constant here and a
      * branch there.
      */
     public static final String WINDOWS_TRAPS_ENTERPRISE = "1.3.6.1.4.1.10089.5.1.1";
     public static final String SOLARIS_TRAPS_ENTERPRISE = "1.3.6.1.4.1.10089.5.1.2";
     public static final String NETWARE_TRAPS_ENTERPRISE = "1.3.6.1.4.1.10089.5.1.3";
     public static final String LINUX_TRAPS_ENTERPRISE = "1.3.6.1.4.1.10089.5.1.4";
     public static final String HPUX_TRAPS_ENTERPRISE = "1.3.6.1.4.1.10089.5.1.5";
     public static final String AIX_TRAPS_ENTERPRISE = "1.3.6.1.4.1.10089.5.1.6";

    // Trap data OIDs
    public static final String TRAP_TIME = "1.3.6.1.4.1.10089.5.41";
    /**
     * Data OIDs under OID_PREFIX use arcs 41 to 60 for trap fields, 61 to 69 for Windows event
     * fields, and 81 and 82 for HBA WWNs. A new field needs an arc not already taken.
     */
    public static final String TRAP_SERVER_NAME = "1.3.6.1.4.1.10089.5.42";

    public static final String TRAP_DISK_NAME = "1.3.6.1.4.1.10089.5.43";
    public static final String TRAP_DISK_HOST_NAME = "1.3.6.1.4.1.10089.5.44";
    public static final String TRAP_DISK_PERCENT_THRESHOLD = "1.3.6.1.4.1.10089.5.45";
    public static final String TRAP_DISK_PERCENT_FULL = "1.3.6.1.4.1.10089.5.46";

    public static final String TRAP_PROCESS_NAME = "1.3.6.1.4.1.10089.5.47";
    public static final String TRAP_PROCESS_STATUS = "1.3.6.1.4.1.10089.5.48";

    public static final String TRAP_CPU_HOST_NAME = "1.3.6.1.4.1.10089.5.49";
    public static final String TRAP_CPU_UTIL = "1.3.6.1.4.1.10089.5.50";
    
    public static final String TRAP_MEM_HOST_NAME = "1.3.6.1.4.1.10089.5.51";
    public static final String TRAP_MEM_UTIL = "1.3.6.1.4.1.10089.5.52";

    public static final String TRAP_OUT_DIR_SIZE_MB = "1.3.6.1.4.1.10089.5.53";
    public static final String TRAP_OUT_DIR_PATH = "1.3.6.1.4.1.10089.5.54";

    public static final String TRAP_HBA_WWN = "1.3.6.1.4.1.10089.5.81";
    public static final String TRAP_HBA_PORT_WWN = "1.3.6.1.4.1.10089.5.82";

    // private HBA OIDs
    public static final String TRAP_HBA_PREV_PORT_STATE = "1.3.6.1.4.1.10089.5.56";
    /**
     * Arcs 56 and 57 fall inside the 41 to 60 trap data run, even though they are grouped
     * separately here.
     */
    public static final String TRAP_HBA_CURRENT_PORT_STATE = "1.3.6.1.4.1.10089.5.57";

    // Misc OIDs
    public static final String TT_OS_STRING_OID = "1.3.6.1.4.1.10089.5.58";
    public static final String TT_PERF_CATEGORY_OID = "1.3.6.1.4.1.10089.5.59";
    public static final String TT_PERF_CATEGORY_UTIL_OID = "1.3.6.1.4.1.10089.5.60";
    
	/**
	 * System.getProperty returns null if os.name is unset. getTrapsEnterprise goes through OSUtils
	 * rather than this field.
	 */
	protected static final String OS_NAME = (String)System.getProperty("os.name");

	/**
	 * Checks run in this order and the first matching OS type wins. An OS matching none of them
	 * gets the generic TRAPS_ENTERPRISE.
	 */
	public static String getTrapsEnterprise(){
		if (OSUtils.isOSType("sun")){
			return SOLARIS_TRAPS_ENTERPRISE;
		}else if(OSUtils.isOSType("netware")){
			return NETWARE_TRAPS_ENTERPRISE;
		}else if(OSUtils.isOSType("win")){
			return WINDOWS_TRAPS_ENTERPRISE;
		}else if(OSUtils.isOSType("linux")){
			return LINUX_TRAPS_ENTERPRISE;
		}else if(OSUtils.isOSType("hpux")){
			return HPUX_TRAPS_ENTERPRISE;
		}
		else if(OSUtils.isOSType("aix")){
			return AIX_TRAPS_ENTERPRISE;
		}else{
			// Same value as OID_PREFIX, so a receiver sees the bare prefix instead of a .1.N OID
			// for an unrecognized OS.
			return TRAPS_ENTERPRISE;
		}
	}
   
}
