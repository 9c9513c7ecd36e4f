/*
 * Holds shared string constants for NSR resources: type labels, attribute names, XML element
 * names, short command names and the output file names built from them. Every field is implicitly
 * public, static and final because it sits in an interface, so classes read them either qualified
 * by the interface name or inherited by implementing it. All values are compile-time constants, so
 * the compiler copies them into each class that uses them. After changing one, every class that
 * refers to it must be recompiled, or it keeps the old text.
 */
package mod.sys.backup.legato;

/**
 * legato about some string constant
 */
public interface Legato {

    // -----------------NSR const type ----------------//
    public static final String BU_LGT_TYPE_NSR_SCHEDULE_ = "NSR schedule";
    /**
     * Each type label is the word NSR, a space, then the resource kind, e.g. "NSR pool". The kinds
     * here (schedule, pool, client, device, group) match the five XML constant pairs further down
     * one for one. Strings compare by content with equals, case and spaces included, so any text
     * checked against these must match exactly.
     */
    public static final String BU_LGT_TYPE_NSR_POOL_ = "NSR pool";
    public static final String BU_LGT_TYPE_NSR_CLIENT_ = "NSR client";
    public static final String BU_LGT_TYPE_NSR_DEVICE_ = "NSR device";
    public static final String BU_LGT_TYPE_NSR_GROUP_ = "NSR group";

    // -----------------NSR const name ----------------//
    public static final String BU_LGT_NSR_TYPE_ = "type";
    /**
     * Attribute names are lower case with spaces between words, except for a few such as "Recycle
     * from other pools", "TapeAlert Critical", "client OS type", "CPUs" and "NetWorker version",
     * which carry capitals. An equals check against these is case sensitive, so the capitals must
     * be kept as they stand.
     */
    public static final String BU_LGT_NSR_NAME_ = "name";
    public static final String BU_LGT_NSR_VERSION_ = "version";
    public static final String BU_LGT_NSR_PERIOD_ = "period";
    public static final String BU_LGT_NSR_ACTION_ = "action";
    public static final String BU_LGT_NSR_AUTO_MEDIA_VERIFY_ = "auto media verify";
    public static final String BU_LGT_NSR_CLIENTS_ = "clients";
    public static final String BU_LGT_NSR_DEVICES_ = "devices";
    public static final String BU_LGT_NSR_ENABLED_ = "enabled";
    public static final String BU_LGT_NSR_GROUPS_ = "groups";
    public static final String BU_LGT_NSR_LABEL_TEMPLATE_ = "label template";
    public static final String BU_LGT_NSR_LEVELS_ = "levels";
    public static final String BU_LGT_NSR_POOL_TYPE_ = "pool type";
    public static final String BU_LGT_NSR_RECYCLE_FROM_OTHER_POOLS_ = "Recycle from other pools";
    public static final String BU_LGT_NSR_RECYCLE_TO_OTHER_POOLS_ = "Recycle to other pools";
    public static final String BU_LGT_NSR_SAVE_SETS_ = "save sets";
    public static final String BU_LGT_NSR_STORE_INDEX_ENTRIES_ = "store index entries";
    public static final String BU_LGT_NSR_VOLUME_TYPE_PREFERENCE_ = "volume type preference";
    public static final String BU_LGT_NSR_RESOURCE_IDENTIFIER_ = "resource identifier";
    public static final String BU_LGT_NSR_ACCESS_WEIGHT_ = "access weight";
    /**
     * The value here is plural, "accesses", although the constant name is singular; code that
     * looks up this attribute uses the plural text.
     */
    public static final String BU_LGT_NSR_ACCESS_ = "accesses";
    public static final String BU_LGT_NSR_AUTO_MEDIA_MANAGEMENT_ = "auto media management";
    public static final String BU_LGT_NSR_AUTODETECT_ID_ = "autodetect id";
    public static final String BU_LGT_NSR_CLEANING_INTERVAL_ = "cleaning interval";
    public static final String BU_LGT_NSR_CLEANING_REQUIRED_ = "cleaning required";
    public static final String BU_LGT_NSR_CONNECTION_MESSAGE_ = "connection message";
    public static final String BU_LGT_NSR_CONNECTION_PROCESS_ID_ = "connection process id";
    public static final String BU_LGT_NSR_CONNECTION_STATUS_ = "connection status";
    public static final String BU_LGT_NSR_CONSECUTIVE_ERRORS_ = "consecutive errors";
    public static final String BU_LGT_NSR_DATE_LAST_CLEANED_ = "date last cleaned";
    public static final String BU_LGT_NSR_DESCRIPTION_ = "description";
    public static final String BU_LGT_NSR_EVENT_TAG_ = "event tag";
    public static final String BU_LGT_NSR_HARDWARE_ID_ = "hardware id";
    public static final String BU_LGT_NSR_JUKEBOX_DEVICE_ = "jukebox device";
    public static final String BU_LGT_NSR_LOGICAL_FAMILY_ = "logical family";
    public static final String BU_LGT_NSR_LOGICAL_NAME_ = "logical name";
    public static final String BU_LGT_NSR_LOGICAL_TYPE_ = "logical type";
    public static final String BU_LGT_NSR_LONG_VOLUME_ID_ = "long volume id";
    public static final String BU_LGT_NSR_MAX_CONSECUTIVE_ERRORS_ = "max consecutive errors";
    public static final String BU_LGT_NSR_MEDIA_FAMILTY_ = "media family";
    public static final String BU_LGT_NSR_MEDIA_TYPE_ = "media type";
    public static final String BU_LGT_NSR_NDMP_ = "ndmp";
    public static final String BU_LGT_NSR_OPERATION_ARG_ = "operation arg";
    public static final String BU_LGT_NSR_REMOTE_USER_ = "remote user";
    public static final String BU_LGT_NSR_SAVE_LOCKOUT_ = "save lockout";
    public static final String BU_LGT_NSR_SAVE_MOUNT_TIMEOUT_ = "save mount timeout";
    public static final String BU_LGT_NSR_SHARED_DEVICES_ = "shared devices";
    public static final String BU_LGT_NSR_TARGET_SESSIONS_ = "target sessions";
    public static final String BU_LGT_NSR_VOLUME_BLOCK_SIZE_ = "volume block size";
    public static final String BU_LGT_NSR_VOLUME_DEFAULT_CAPACITY_ = "volume default capacity";
    public static final String BU_LGT_NSR_VOLUME_ERROR_NUMBER_ = "volume error number";
    public static final String BU_LGT_NSR_VOLUME_ID_ = "volume id";
    public static final String BU_LGT_NSR_VOLUME_NAME_ = "volume name";
    public static final String BU_LGT_NSR_VOLUME_POOL_ = "volume pool";
    public static final String BU_LGT_NSR_WRITE_ENABLED_ = "write enabled";
    public static final String BU_LGT_NSR_PARENT_JUKEBOX_ = "parent jukebox";
    /**
     * Holds "comment", the same text as BU_LGT_NSR_COMMENT_ at the end of the interface. Both are
     * interned literals, so they are equal under equals and under ==, and either can be used to
     * match that attribute.
     */
    public static final String BU_LGT_NSR_DEVICE_COMMENT_ = "comment";
    public static final String BU_LGT_NSR_MAX_SESSIONS_ = "max sessions";
    public static final String BU_LGT_NSR_DEDICATED_STORAGE_NODE_ = "dedicated storage node";
    public static final String BU_LGT_NSR_TAPE_ALERT_CRITICAL_ = "TapeAlert Critical";
    public static final String BU_LGT_NSR_TAPE_ALERT_WARNING_ = "TapeAlert Warning";
    public static final String BU_LGT_NSR_TAPE_ALERT_INFORMATION_ = "TapeAlert Information";
    /**
     * Same value, "hostname", as BU_LGT_NSR_HOSTNAME near the end; the two fields are
     * interchangeable wherever only the text matters.
     */
    public static final String BU_LGT_NSR_HOSTNAME_ = "hostname";
    public static final String BU_LGT_NSR_ALIASES_ = "aliases";
    public static final String BU_LGT_NSR_APPLICATION_INFORMATION_ = "application information";
    public static final String BU_LGT_NSR_ARCHIVE_SERVICES_ = "archive services";
    public static final String BU_LGT_NSR_ARCHIVE_USERS_ = "archive users";
    public static final String BU_LGT_NSR_BACKUP_COMMAND_ = "backup command";
    public static final String BU_LGT_NSR_BROWSE_POLICY_ = "browse policy";
    public static final String BU_LGT_NSR_CLIENT_OS_TYPE_ = "client OS type";
    public static final String BU_LGT_NSR_CLONE_STORAGE_NODES_ = "clone storage nodes";
    public static final String BU_LGT_NSR_CPUS_ = "CPUs";
    public static final String BU_LGT_NSR_DIRECTIVE_ = "directive";
    public static final String BU_LGT_NSR_ENABLER_IN_USE_ = "enabler in use";
    public static final String BU_LGT_NSR_EXECUTABLE_PATH_ = "executable path";
    /**
     * Singular "group" is a distinct attribute name from "groups" above; a lookup with one string
     * will not find an entry stored under the other.
     */
    public static final String BU_LGT_NSR_GROUP_ = "group";
    public static final String BU_LGT_NSR_INDEX_PATH_ = "index path";
    public static final String BU_LGT_NSR_LICENSED_APPLICATIONS_ = "licensed applications";
    public static final String BU_LGT_NSR_NETWORKER_VERSION_ = "NetWorker version";
    public static final String BU_LGT_NSR_OWNER_NOTIFICATION_ = "owner notification";
    public static final String BU_LGT_NSR_PARALLELISM_ = "parallelism";
    public static final String BU_LGT_NSR_PRIORITY_ = "priority";
    public static final String BU_LGT_NSR_REMOTE_ACCESS_ = "remote access";
    public static final String BU_LGT_NSR_RETENTION_POLICY_ = "retention policy";
    /**
     * Singular "save set" differs from "save sets" defined earlier, so the two fields are not
     * interchangeable when matching by text.
     */
    public static final String BU_LGT_NSR_SAVE_SET_ = "save set";
    public static final String BU_LGT_NSR_SCHEDULE_ = "schedule";
    public static final String BU_LGT_NSR_SERVER_NETWORK_INTERFACE_ = "server network interface";
    public static final String BU_LGT_NSR_STORAGE_NODES_ = "storage nodes";
    public static final String BU_LGT_NSR_AUTORESTART_ = "autorestart";
    public static final String BU_LGT_NSR_ATUOSTART_ = "autostart";
    public static final String BU_LGT_NSR_CLIENT_RETRIES_ = "client retries";
    public static final String BU_LGT_NSR_CLONE_POOL_ = "clone pool";
    public static final String BU_LGT_NSR_CLONES_ = "clones";
    public static final String BU_LGT_NSR_COMPLETION_ = "completion";
    public static final String BU_LGT_NSR_FORCE_INCREMENTAL_ = "force incremental";
    public static final String BU_LGT_NSR_INACTIVITY_TIMEOUT_ = "inactivity timeout";
    public static final String BU_LGT_NSR_INTERVAL_ = "interval";
    public static final String BU_LGT_NSR_LAST_START_ = "last start";
    public static final String BU_LGT_NSR_LEVEL_ = "level";
    public static final String BU_LGT_NSR_MIGRATION_CLONE_POOL_ = "migration clone pool";
    public static final String BU_LGT_NSR_OPTIONS_ = "options";
    public static final String BU_LGT_NSR_PRINTER_ = "printer";
    public static final String BU_LGT_NSR_SCHEDULE_TIME_ = "schedule time";
    public static final String BU_LGT_NSR_SAVEGRP_PARALLELISTM_ = "savegrp parallelism";
    public static final String BU_LGT_NSR_START_TIME_ = "start time";
    /**
     * The value has a space, "work list", while the field name runs the two words together.
     */
    public static final String BU_LGT_NSR_WORKLIST_ = "work list";


    //--NSR schedule info XML--//
    public static final String BU_LGT_NSR_XML_ROOT_SCHEDULE_INFORMATION_SET_ = "ScheduleInformationSet";
    /**
     * Each XML pair gives a set name and a name for one item in it. For schedule, device and
     * group, the item name is the set name without its trailing "Set", e.g.
     * "ScheduleInformationSet" and "ScheduleInformation".
     */
    public static final String BU_LGT_NSR_XML_ELE_SCHEDULE_INFORMATION_ = "ScheduleInformation";

    //--NSR pool info XML--//
    public static final String BU_LGT_NSR_XML_ROOT_POOL_INFORMATION_SET_ = "PoolInfomationSet";
    /**
     * XML element names are case sensitive, so any document read or written with these constants
     * must use each string character for character as written here.
     */
    public static final String BU_LGT_NSR_XML_ELE_POOL_INFORMATION_ = "PoolInformation";

    //--NSR client info XML--//
    public static final String BU_LGT_NSR_XML_ROOT_CLIENT_INFORMATION_SET_ = "ClientInfomationSet";
    public static final String BU_LGT_NSR_XML_ELE_CLIENT_INFORMATION_ = "ClientInformation";

    //--NSR device info XML--//
    public static final String BU_LGT_NSR_XML_ROOT_DEVICE_INFORMATION_SET_ = "DeviceInformationSet";
    public static final String BU_LGT_NSR_XML_ELE_DEVICE_INFORMATION_ = "DeviceInformation";

    //--NSR group info XML--//
    public static final String BU_LGT_NSR_XML_ROOT_GROUP_INFORMATION_SET_ = "GroupInformationSet";
    public static final String BU_LGT_NSR_XML_ELE_GROUP_INFORMATION_ = "GroupInformation";

    // -----------------NSR command name [inner file] ----------------//
    public static final String BU_LGT_SAVESET_INFO_ = "lgtsset";
    /**
     * Command names are short lower-case words with no spaces or extension; all but "qtapes" begin
     * with "lgt".
     */
    public static final String BU_LGT_MEDIA_INFO_ = "lgtmedia";
    public static final String BU_LGT_SCHEDULE_INFO_ = "lgtschedule";
    public static final String BU_LGT_POOL_INFO_ = "lgtpool";
    public static final String BU_LGT_DEVICE_INFO_ = "lgtdevice";
    public static final String BU_LGT_CLIENT_INFO_ = "lgtclient";
    public static final String BU_LGT_BACKUPDB_INFO_ = "lgtbackupdb";
    /**
     * qtapes is the only name in this block without a matching .out constant below.
     */
    public static final String BU_LGT_QUESTIONABLE_TAPES_ = "qtapes";
    public static final String BU_LGT_DIRECTIVE_INFO_ = "lgtdirective";
    public static final String BU_LGT_GROUP_INFO_ = "lgtgroup";
    public static final String BU_LGT_VERSION_INFO_ = "lgtversion";
    //save result from some command
    public static final String BU_LGT_SAVESET_INFO_OUT_ = "lgtsset" + ".out";
    /**
     * Each output name is the matching command name followed by ".out", e.g. "lgtsset" + ".out"
     * gives "lgtsset.out". Joining two literals is still a constant expression, so these stay
     * compile-time constants. They repeat the literal instead of referring to the command
     * constant, so editing a command name above does not change its output name; both must be
     * edited together.
     */
    public static final String BU_LGT_MEDIA_INFO_OUT_ = "lgtmedia" + ".out";
    public static final String BU_LGT_SCHEDULE_INFO_OUT_ = "lgtschedule" + ".out";
    public static final String BU_LGT_POOL_INFO_OUT_ = "lgtpool" + ".out";
    public static final String BU_LGT_DEVICE_INFO_OUT_ = "lgtdevice" + ".out";
    public static final String BU_LGT_CLIENT_INFO_OUT_ = "lgtclient" + ".out";
    public static final String BU_LGT_BACKUPDB_INFO_OUT_ = "lgtbackupdb" + ".out";
    public static final String BU_LGT_DIRECTIVE_INFO_OUT_ = "lgtdirective" + ".out";
    public static final String BU_LGT_GROUP_INFO_OUT_ = "lgtgroup" + ".out";
    public static final String BU_LGT_VERSION_INFO_OUT_ = "lgtversion" + ".out";

    // tt-mod const group
    public static final String TT_UNKNOWN_GROUP = "ttUnknown";

    /**
     * These last fields drop the trailing underscore the earlier ones carry. Several repeat values
     * defined above: "devices", "hostname" and "comment" each appear twice, so matching by text
     * treats the two fields of each pair as the same attribute.
     */
    public static final String BU_LGT_NSR_PHYSICAL_SLOTS = "physical slots";
    public static final String BU_LGT_NSR_CONTROL_PORT = "control port";
    /**
     * Equal to BU_LGT_NSR_DEVICES_; the two field names differ only by the final underscore, so
     * code can name either.
     */
    public static final String BU_LGT_NSR_DEVICES = "devices";
    public static final String BU_LGT_NSR_NUMBER_DEVICES = "number devices";
    public static final String BU_LGT_NSR_NUMBER_DRIVES = "number drives";
    public static final String BU_LGT_NSR_DEVICE_HARDWARE_IDS = "device hardware ids";
    public static final String BU_LGT_NSR_AVAILABLE_SLOTS = "available slots";
    public static final String BU_LGT_NSR_VOLUMES = "volumes";
    public static final String BU_LGT_NSR_VOLUME_IDS = "volume ids";
    public static final String BU_LGT_NSR_LOADED_VOLUMES = "loaded volumes";
    public static final String BU_LGT_NSR_LOADED_BAR_CODES = "loaded bar codes";
    public static final String BU_LGT_NSR_LOADED_SLOTS = "loaded slots";
    public static final String BU_LGT_NSR_HOSTNAME = "hostname";

    /**
     * Holds "comment", the same text as BU_LGT_NSR_DEVICE_COMMENT_.
     */
    public static final String BU_LGT_NSR_COMMENT_ = "comment";
}
